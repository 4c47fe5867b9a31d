package com.pririrex.libs.commons.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pririrex.libs.commons.R;

import bratania.android.fad7.Fad7;
import bratania.android.fad7.MessengerProvider;

/**
 * A {@link Fad7} that works as an activity picker, it will use
 * {@link android.content.Intent#ACTION_PICK_ACTIVITY}. You can send it an "intent-filter", or it will use the default "intent-filter".
 * <p/>
 * Note that this class will immediately call the activity picker when you show it.
 * <p/>
 * As soon as an activity is chosen, this dialog will invoke its messengers that were added via
 * {@link #addMessengerProviders(MessengerProvider)}. Your listener should
 * listen to {@link #MSG_OK} and retrieve the chosen activity via {@link #EXTRA_ACTIVITY_COMPONENT_NAME}.
 */
public class FragmentActivityPicker extends Fad7 {
  private static final String CLASSNAME = FragmentActivityPicker.class.getName();

  /**
   * Identifier of the message which contains the choosing result of this dialog.
   * <br><b>Value:</b> {@value}
   */
  public static final int MSG_OK = 0;

  private static final int REQ_PICK_ACTIVITY = 0;
  /**
   * Set in the arguments so that a recreated fragment does not launch the picker a second time.
   */
  private static final String EXTRA_CALLED_PICKER = CLASSNAME + ".CALLED_PICKER";
  public static final String EXTRA_ACTIVITY_COMPONENT_NAME = CLASSNAME + ".ACTIVITY_COMPONENT_NAME",
          EXTRA_INTENT_FILTER = CLASSNAME + ".INTENT_FILTER",
          EXTRA_ACTIVITY_CHOOSER_TITLE = CLASSNAME + ".ACTIVITY_CHOOSER_TITLE";

  /**
   * Creates new instance of this class.
   *
   * @param messengerProvider see {@link MessengerProvider}.
   * @param taskId            see {@link bratania.android.fad7.Fad7#getTaskId()}.
   */
  public FragmentActivityPicker(MessengerProvider<? extends Fad7> messengerProvider, int taskId) {
    this(messengerProvider, taskId, null, null);
  }

  /**
   * Default constructor. Use {@link #FragmentActivityPicker(MessengerProvider, int)}.
   */
  public FragmentActivityPicker() {
    super();
  }

  /**
   * Creates new instance of this class.
   *
   * @param messengerProvider see {@link MessengerProvider}.
   * @param taskId            see {@link bratania.android.fad7.Fad7#getTaskId()}.
   * @param intentFilter      the filter to pick the activity. Pass {@code null} if you don't want to specify. The
   *                          default is: "{@code new Intent(Intent.ACTION_MAIN) .addCategory(Intent.CATEGORY_LAUNCHER)}"
   * @param chooserTitle      the title of the activity chooser. Pass {@code null} or empty to use the default title.
   */
  public FragmentActivityPicker(@NonNull MessengerProvider<? extends Fad7> messengerProvider,
                                int taskId,
                                @Nullable Intent intentFilter,
                                @Nullable CharSequence chooserTitle) {
    this();

    addMessengerProviders(messengerProvider);
    setTaskId(taskId);
    // The dialog only shows a loading title while the system picker is on screen.
    setTitle(R.string.nw_commons__text__loading);

    // A null filter is stored as is and replaced with the launcher filter when the picker starts.
    getArguments().putParcelable(EXTRA_INTENT_FILTER, intentFilter);
    getArguments().putCharSequence(EXTRA_ACTIVITY_CHOOSER_TITLE, chooserTitle);
  }

  @NonNull
  @Override
  public AlertDialog onCreateDialog(Bundle savedInstanceState) {
    final AlertDialog dlg = super.onCreateDialog(savedInstanceState);
    // Not cancelable, so the dialog stays until the picker result arrives and dismisses it.
    dlg.setCancelable(false);
    dlg.setCanceledOnTouchOutside(false);
    dlg.setView(LayoutInflater.from(dlg.getContext()).inflate(R.layout.nw_commons__fragment_activity_picker, null));
    return dlg;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // If the picker was already launched, a recreated fragment just closes instead of launching it
    // again.
    if (getArguments().getBoolean(EXTRA_CALLED_PICKER)) {
      dismiss();
    } else {
      // Posted so the picker starts after the current lifecycle callback has finished.
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          Intent filterIntent = getArguments().getParcelable(EXTRA_INTENT_FILTER);
          if (filterIntent == null) {
            // Default filter: activities that appear in the launcher.
            filterIntent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER);
          }

          CharSequence chooserTitle = getArguments().getCharSequence(EXTRA_ACTIVITY_CHOOSER_TITLE);
          // Null and empty titles both fall back to the built-in string.
          if (TextUtils.isEmpty(chooserTitle)) {
            chooserTitle = getString(R.string.nw_commons__text__choose_activity);
          }

          final Intent intent = new Intent(Intent.ACTION_PICK_ACTIVITY);
          intent.putExtra(Intent.EXTRA_TITLE, chooserTitle);
          intent.putExtra(Intent.EXTRA_INTENT, filterIntent);

          // The result comes back in onActivityResult under this same request code.
          getArguments().putBoolean(EXTRA_CALLED_PICKER, true);
          startActivityForResult(intent, REQ_PICK_ACTIVITY);
        }
      });
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQ_PICK_ACTIVITY) {
      if (resultCode == Activity.RESULT_OK) {
        // The chosen component is put into the arguments before messengers run, so listeners of
        // MSG_OK can read it from there.
        getArguments().putParcelable(EXTRA_ACTIVITY_COMPONENT_NAME, data.getComponent());
        sendMessageToMessengerProviders(MSG_OK);
      }
      // The dialog closes on any result for this request, including cancel, which sends no
      // message.
      dismiss();
    }
  }
}
