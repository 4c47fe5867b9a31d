package com.pririrex.dashboard.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.pririrex.dashboard.R;

import java.util.ArrayList;

public class BannersAdapter extends RecyclerView.Adapter<BannersAdapter.MainViewHolder> implements View.OnClickListener {
  private final Context mContext;

  /**
   * Holds a banner drawable together with the url it links to
   */
  @SuppressWarnings("WeakerAccess")
  public static class BannerItem {
    public final Drawable drawable;
    public final String url;

    public BannerItem(Drawable drawable, String url) {
        this.drawable = drawable;
        this.url = url;
    }
  }

  private final ArrayList<BannerItem> mItems;
  private final BannersClickListener mCb;

  /**
   * ViewHolder for the Homepage Banners Items
   */
  @SuppressWarnings("WeakerAccess")
  public static class MainViewHolder extends RecyclerView.ViewHolder {
    final View content;
    final ImageView image;
    private final BannersClickListener mCb;

    public MainViewHolder(View v, BannersClickListener CB) {
      super(v);
      content = ButterKnife.findById(v, R.id.content);
      image = ButterKnife.findById(v, R.id.image__bgr);
      this.mCb = CB;
    }
  }

  /**
   * Interface for getting informed about clicks one the banners
   */
  public interface BannersClickListener {
    /**
     * Called when the user clicks on one of the banners
     * @param url The url for the banner
     */
    void onBannerClick(String url);
  }

  /**
   * Constructor for the "banner adapter"
   *
   * @param context Context to be used for retrieving the drawables and urls
   * @param CB BannersClickListener for callback
   */
  public BannersAdapter(Activity context, BannersClickListener CB) {
    this.mContext = context;
    Resources res = context.getResources();
    // Each index of the banner array pairs with the same index of homepage_urls, so homepage_urls
    // needs at least as many entries as the banner array or the second loop throws an index error.
    TypedArray t = res.obtainTypedArray(R.array.homepage_banners);
    int itemsSize;
    try {
        itemsSize = t.length();
        Drawable[] drawables = new Drawable[itemsSize];
        for (int i = 0; i < itemsSize; ++i) {
            // An empty slot leaves a null drawable, so that banner shows no image but keeps its
            // position and url.
            if (t.hasValue(i)) {
                drawables[i] = t.getDrawable(i);
            }
        }

        String[] strings = res.getStringArray(R.array.homepage_urls);
        ArrayList<BannerItem> items = new ArrayList<>(itemsSize);
        for (int i = 0; i < itemsSize; ++i) {
            items.add(new BannerItem(drawables[i], strings[i]));
        }
        mItems = items;
    } finally {
        t.recycle();
    }

    mCb = CB;
  }

  @NonNull
  @Override
  public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // create a new view
    int layout = getLayoutResourceForViewType();
    View v = LayoutInflater.from(parent.getContext())
        .inflate(layout, parent, false);

    return new MainViewHolder(v, mCb);
  }

  @Override
  public void onBindViewHolder(@NonNull final MainViewHolder holder, int position) {
    final BannerItem item = mItems.get(position);
    // The background and the image view of one item each get their own drawable.
    holder.content.setBackground(item.drawable);
    holder.image.setImageDrawable(item.drawable == null ? null : item.drawable.getConstantState().newDrawable());

    // A new listener is set on every bind so the click reports the url of the item currently
    // bound, not one from a recycled holder.
    holder.itemView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mCb.onBannerClick(item.url);
        }
    });
  }

  @Override
  public int getItemCount() {
    return mItems.size();
  }

  private int getLayoutResourceForViewType() {
    return R.layout.list_item_homepage_banner;
  }

    @Override
    public int getItemViewType(int position) {
      // Each position gets its own view type, so holders are never reused across positions.
      return position;
    }

    @Override
    public void onClick(View v) {
        // Only views whose tag is a String are opened; the tag is parsed as a URI for an
        // ACTION_VIEW intent.
        if (v.getTag() instanceof String) {
            try {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(
                        (String) v.getTag())));
            } catch (Exception e) {
                Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
