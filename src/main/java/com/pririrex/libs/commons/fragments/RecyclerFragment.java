/*
 * Hosts a RecyclerView beside a message text and a progress bar, and switches between them using
 * the adapter's item count and the message text. setAdapter registers an observer on the adapter
 * so that each full data-set change reruns updateUI. With items, the list shows; with no items and
 * no message, the progress bar shows; otherwise the message shows. The layout manager is built
 * after the view is created and rebuilt when the screen orientation changes, unless a subclass
 * turns that off. The nested adapter takes its item count from a Cursor and can merge change
 * notifications through a delayed handler message.
 */
package com.pririrex.libs.commons.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririrex.libs.commons.R;

import bratania.android.fad7.Fad7;

/**
 * Like {@link androidx.fragment.app.ListFragment}, but for {@link RecyclerView}.
 *
 */
public abstract class RecyclerFragment extends Fad7 {
  /**
   * Use this adapter instead of {@link RecyclerView.Adapter}.
   *
   * @param <T> the type of {@link RecyclerView.ViewHolder} this adapter will use.
   */
  public static abstract class BaseCursorAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    /**
     * Delay, in milliseconds, before a smooth data set update is delivered.
     */
    private static final long MIN_PERIOD_DATA_SET_SMOOTH_UPDATE = 250;
    /**
     * The only message code the handler acts on; it is also checked to find out whether an update
     * is already pending.
     */
    private static final int MSG_UPDATE_DATA_SET = 0;

    private final Context context;
    private Cursor cursor;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the adapter, so the
     * delayed notifyDataSetChanged runs on that thread.
     */
    private final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == MSG_UPDATE_DATA_SET) {
          notifyDataSetChanged();
        }
      }
    };

    public BaseCursorAdapter(Context context) {
      this.context = context;
    }

    @Override
    public int getItemCount() {
      // A null cursor counts as an empty list.
      return cursor == null ? 0 : cursor.getCount();
    }

    public Context getContext() {
      return context;
    }

    /**
     * Swaps the underlying {@link Cursor}, and closes the old cursor. Note that it also calls {@link #notifyDataSetChanged()}.
     *
     * @param newCursor the new cursor.
     */
    public synchronized void changeCursor(Cursor newCursor) {
      if (cursor != null && cursor != newCursor) {
        // The cursor already held is kept open when it is passed again.
        cursor.close();
      }

      cursor = newCursor;

      notifyDataSetChanged();
    }

    /**
     * Returns the current {@link Cursor}.
     *
     * @return the current Cursor.
     */
    public Cursor getCursor() {
      return cursor;
    }

    /**
     * Smoothly {@link #notifyDataSetChanged()}.
     */
    public void smoothNotifyDataSetChanged() {
      // Calls made while an update is pending fold into it. For example, three calls within 250 ms
      // yield one notifyDataSetChanged about 250 ms after the first call.
      if (!handler.hasMessages(MSG_UPDATE_DATA_SET)) {
        handler.sendEmptyMessageDelayed(MSG_UPDATE_DATA_SET, MIN_PERIOD_DATA_SET_SMOOTH_UPDATE);
      }
    }
  }

  private View contentView;
  private RecyclerView recyclerView;
  private TextView textMessage;
  private ProgressBar progressBar;
  /**
   * The orientation seen last, compared in onConfigurationChanged so that the layout manager is
   * rebuilt only when the orientation really differs.
   */
  private int screenOrientation;

  @LayoutRes
  protected int getLayoutResourceId() {
    return R.layout.nw_commons__fragment__recycler;
  }

  protected RecyclerView.LayoutManager newLayoutManager() {
    return new LinearLayoutManager(getContext());
  }

  /**
   * Each call installs a fresh instance from newLayoutManager; before onCreateView has stored the
   * recycler view, nothing happens.
   */
  protected void updateLayoutManager() {
    final RecyclerView v;
    if ((v = recyclerView) != null) {
      v.setLayoutManager(newLayoutManager());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    screenOrientation = getResources().getConfiguration().orientation;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View v = inflater.inflate(getLayoutResourceId(), container, false);
    contentView = v.findViewById(R.id.nw_commons__fragment__recycler__content);
    recyclerView = v.findViewById(R.id.nw_commons__fragment__recycler__recycler);
    textMessage = v.findViewById(R.id.nw_commons__fragment__recycler__text__message);
    progressBar = v.findViewById(R.id.nw_commons__fragment__recycler__progress_bar);
    return v;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Runs after onCreateView has looked up the views, so the recycler view exists here.
    updateLayoutManager();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // A configuration change that keeps the same orientation leaves the current layout manager in
    // place.
    if (shouldUpdateLayoutManagerWhenScreenOrientationChanged() && screenOrientation != newConfig.orientation) {
      screenOrientation = newConfig.orientation;
      updateLayoutManager();
    }
  }

  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  /**
   * Attaches the {@link RecyclerView.Adapter} to {@link #getRecyclerView()}, and registers adapter's data observer.
   */
  public void setAdapter(RecyclerView.Adapter<?> adapter) {
    RecyclerView.Adapter oldAdapter;
    // Moving the observer from the old adapter to the new one stops a replaced adapter from
    // calling updateUI. This method requires onCreateView to have run, since recyclerView is used
    // without a check.
    if ((oldAdapter = recyclerView.getAdapter()) != null) {
      oldAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
    }
    if (adapter != null) {
      adapter.registerAdapterDataObserver(mAdapterDataObserver);
    }
    recyclerView.setAdapter(adapter);
    // Registering the observer does not fire it, so the visibility is refreshed here at once.
    updateUI();
  }

  public void showProgressBar() {
    // Does nothing until onCreateView has found both the content view and the progress bar.
    if (contentView != null && progressBar != null) {
      contentView.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  public void hideProgressBar() {
    if (contentView != null && progressBar != null) {
      progressBar.setVisibility(View.GONE);
      contentView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Both setEmptyText overloads need the views to exist, since textMessage is used without a null
   * check.
   */
  public void setEmptyText(int resId) {
    textMessage.setText(resId);
    updateUI();
  }

  public void setEmptyText(@Nullable CharSequence text) {
    textMessage.setText(text);
    updateUI();
  }

  protected void updateUI() {
    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
    // For example, an adapter holding 3 items shows the list even when a message is set. With 0
    // items and an empty message, the progress bar shows.
    if ((adapter != null && adapter.getItemCount() != 0)) { // We prioritize the Adapter.
      hideProgressBar();
      textMessage.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    } else if (TextUtils.isEmpty(textMessage.getText())) {
      showProgressBar();
    } else {
      hideProgressBar();
      recyclerView.setVisibility(View.GONE);
      textMessage.setVisibility(View.VISIBLE);
    }
  }

  protected boolean shouldUpdateLayoutManagerWhenScreenOrientationChanged() {
    // Subclasses return false to keep one layout manager across orientation changes.
    return true;
  }

  /**
   * Only onChanged is overridden, so range notifications such as notifyItemInserted do not rerun
   * updateUI.
   */
  private final RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
    @Override
    public void onChanged() {
      updateUI();
    }
  };
}
