package bratania.android.fad7;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.ArrayRes;
import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import bratania.android.fad7.utils.Themes;
import bratania.android.gi3.Gi3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * F-AD7 = F(ragment)-Alter-Dialog. A dialog as a {@link DialogFragment}. The class dynamically
 * creates {@link AlertDialog} from its arguments every time
 * {@link #onCreateDialog(Bundle)} is called. {@link AlertDialog}'s listeners are used for an internal purpose.
 * Developers may specify listeners via {@link Message} objects. Those listeners will be sent to messenger providers.
 * You can extend this class to add more content to your dialog but {@link AlertDialog.Builder} should be directly
 * manipulated in {@link #onCreateDialog(Bundle)}.
 * <p>
 * Ask you why some methods are {@code final}, remember that listeners on dialog, activity, fragment and so on are not
 * stored. Yes, they are lost after being destroyed and F-AD7 does not handle that case for you. You should handle them
 * yourself by using messengers and {@link android.os.Handler}. And you need to be careful with long running method.
 * Just use {@link IntentService} instead. Don't run long-running method on the main thread!
 * </p>
 */
public class Fad7 extends DialogFragment {
    /**
     * Screen sizes.
     */
    public static enum ScreenSize {
        /**
         * {@link Configuration#SCREENLAYOUT_SIZE_SMALL}.
         */
        SMALL(1F, 1F, 1F, 1F),
        /**
         * {@link Configuration#SCREENLAYOUT_SIZE_NORMAL}.
         */
        NORMAL(1F, 1F, 1F, 1F),
        /**
         * {@link Configuration#SCREENLAYOUT_SIZE_LARGE}.
         */
        LARGE(0.6F, 0.9F, 0.6F, 0.9F),
        /**
         * {@link Configuration#SCREENLAYOUT_SIZE_XLARGE}.
         */
        XLARGE(0.6F, 0.9F, 0.5F, 0.7F),
        /**
         * Others.
         */
        UNDEFINED(1F, 1F, 1F, 1F);

        public final float fixedHeightMajor;
        public final float fixedHeightMinor;
        public final float fixedWidthMajor;
        public final float fixedWidthMinor;

        ScreenSize(float fixedHeightMajor, float fixedHeightMinor, float fixedWidthMajor, float fixedWidthMinor) {
            this.fixedHeightMajor = fixedHeightMajor;
            this.fixedHeightMinor = fixedHeightMinor;
            this.fixedWidthMajor = fixedWidthMajor;
            this.fixedWidthMinor = fixedWidthMinor;
        }

        /**
         * Gets the current screen size from {@link Context}.
         *
         * @param context
         *            the context.
         * @return the current screen size.
         */
        public static ScreenSize getCurrent(@NonNull Context context) {
            switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    return SMALL;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    return NORMAL;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    return LARGE;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    return XLARGE;
                default:
                    return UNDEFINED;
            }
        }
    }// enum ScreenSize

    private static final String CLASSNAME = Fad7.class.getName();

    /**
     * Prefix of internal extras (for {@link #getSettings(Activity, Object)} and
     * {@link #setSettings(Activity, Bundle, Object)}).
     */
    protected static final String INTERNAL_PREFIX_EXTRA_SETTINGS = "Fad7.551f95ab-b3db-4126-abf6-3bf225ae97a9"
            + ".SETTINGS";

    /**
     * Invalid task id. Value: {@value}.
     */
    public static final int INVALID_TASK_ID = Integer.MIN_VALUE;

    /**
     * Use the app's icon.
     */
    public static final int EXTRA_ICON_APP_ICON = -1;

    /**
     * Invalid uid. Value: {@value}.
     */
    public static final int INVALID_UID = -1;

    /**
     * Extra: an {@link java.util.HashSet HashSet&lt;String&gt;} type. A set of messenger providers.
     *
     * @see #addMessengerProviderAsParentActivity(Bundle)
     * @see #addMessengerProviderAsSelf(Bundle)
     * @see #addMessengerProviderIds(Bundle, int[])
     * @see #addMessengerProviderIds(Bundle, String[])
     * @see #addMessengerProviders(MessengerProvider[])
     * @see #addMessengerProviders(Bundle, MessengerProvider[])
     */
    public static final String EXTRA_MESSENGER_PROVIDER_IDS = CLASSNAME + ".MESSENGER_PROVIDER_IDS",
            /**
             * Extra: an {@code int} type. The task id. Use this field when the dialog is launched from a
             * {@link android.app.Service Service} or some tasks or anything else that needs to know when the task has
             * done.
             *
             * @see #setTaskId(int)
             * @see #getTaskId()
             */
            EXTRA_TASK_ID = CLASSNAME + ".TASK_ID",
            /**
             * Extra: an {@link Integer} type. The icon to be used for the dialog. Use {@link #EXTRA_ICON_APP_ICON} to
             * set the app's icon.
             *
             * @see #setIcon(int)
             * @see #EXTRA_ICON_APP_ICON
             */
            EXTRA_ICON = CLASSNAME + ".ICON",
            /**
             * Extra: an {@link Integer} or a {@link CharSequence} type. The title for the dialog.
             *
             * @see #setTitle(int)
             * @see #setTitle(CharSequence)
             */
            EXTRA_TITLE = CLASSNAME + ".TITLE",
            /**
             * Extra: a {@link Boolean} type. Use {@link androidx.appcompat.widget.Toolbar Toolbar} for title.
             */
            EXTRA_USE_TOOLBAR_FOR_TITLE = CLASSNAME + ".USE_TOOLBAR_FOR_TITLE",
            /**
             * Extra: a {@link Boolean} type. Use action bar style for the {@link androidx.appcompat.widget.Toolbar
             * Toolbar}.
             *
             * @see #setUseActionBarStyleForToolbar()
             */
            EXTRA_USE_ACTION_BAR_STYLE_FOR_TOOLBAR = CLASSNAME + ".USE_ACTION_BAR_STYLE_FOR_TOOLBAR",
            /**
             * Extra: a {@link Integer} type. The layout resource to be inflated for the toolbar. Note that the
             * {@link androidx.appcompat.widget.Toolbar Toolbar} ID <i>must</i> be {@link R.id#fad7_f5f48ccd__toolbar}.
             */
            EXTRA_TOOLBAR_LAYOUT = CLASSNAME + ".TOOLBAR_LAYOUT",
            /**
             * Extra: an {@link Integer} type. The menu resource to be inflated for the toolbar.
             *
             * @see R.menu
             * @see R.id
             * @see #setToolbarMenu(int)
             */
            EXTRA_TOOLBAR_MENU = CLASSNAME + ".TOOLBAR_MENU",
            /**
             * Extra: an {@link Integer} or a {@link CharSequence} type. The message to be displayed in the dialog.
             *
             * @see #setMessage(int)
             * @see #setMessage(CharSequence)
             */
            EXTRA_MESSAGE = CLASSNAME + ".MESSAGE",
            /**
             * Extra: an {@link Integer} or a {@link String String[]} type. The array of items to be displayed in the
             * dialog as a list, using a {@link ListAdapter} that displays a mutually exclusive choice for the items.
             */
            EXTRA_SINGLE_CHOICE_ITEMS = CLASSNAME + ".SINGLE_CHOICE_ITEMS",
            /**
             * Extra: an {@link Integer} type. The index of the item to be checked initially.
             */
            EXTRA_SINGLE_CHOICE_ITEMS_CHECKED_ITEM = CLASSNAME + ".SINGLE_CHOICE_ITEMS_CHECKED_ITEM",
            /**
             * Extra: a {@link Message} type. Listener to be called when the radio button in the list is clicked. The
             * message's {@code arg1} is the index of the clicked item.
             */
            EXTRA_SINGLE_CHOICE_ITEMS_CLICK_LISTENER = CLASSNAME + ".SINGLE_CHOICE_ITEMS_CLICK_LISTENER",
            /**
             * Extra: an {@link Integer} or a {@link CharSequence} type. The title for the negative button.
             *
             * @see #setNegativeButton(int)
             * @see #setNegativeButton(CharSequence)
             */
            EXTRA_NEGATIVE_BUTTON_TITLE = CLASSNAME + ".NEGATIVE_BUTTON_TITLE",
            /**
             * Extra: a {@link Message} type. The listener to be called when the negative button is clicked.
             *
             * @see #sendMessageToMessengerProviders(String)
             * @see #sendMessageToMessengerProviders(String, int)
             */
            EXTRA_NEGATIVE_BUTTON_CLICK_LISTENER = CLASSNAME + ".NEGATIVE_BUTTON_CLICK_LISTENER",
            /**
             * Extra: a {@link Boolean} type. Enabled state of the negative button.
             */
            EXTRA_NEGATIVE_BUTTON_ENABLED = CLASSNAME + ".NEGATIVE_BUTTON_ENABLED";
    /**
     * Extra: an {@link Integer} or a {@link CharSequence} type. The title for the neutral button.
     *
     * @see #setNeutralButton(int)
     * @see #setNeutralButton(CharSequence)
     */
    public static final String EXTRA_NEUTRAL_BUTTON_TITLE = CLASSNAME + ".NEUTRAL_BUTTON_TITLE",
            /**
             * Extra: a {@link Message} type. The listener to be called when the neutral button is clicked.
             *
             * @see #sendMessageToMessengerProviders(String)
             * @see #sendMessageToMessengerProviders(String, int)
             */
            EXTRA_NEUTRAL_BUTTON_CLICK_LISTENER = CLASSNAME + ".NEUTRAL_BUTTON_CLICK_LISTENER",
            /**
             * Extra: a {@link Boolean} type. Enabled state of the neutral button.
             */
            EXTRA_NEUTRAL_BUTTON_ENABLED = CLASSNAME + ".NEUTRAL_BUTTON_ENABLED";
    /**
     * Extra: an {@link Integer} or a {@link CharSequence} type. The title for the positive button.
     *
     * @see #setPositiveButton(int)
     * @see #setPositiveButton(CharSequence)
     */
    public static final String EXTRA_POSITIVE_BUTTON_TITLE = CLASSNAME + ".POSITIVE_BUTTON_TITLE",
            /**
             * Extra: a {@link Message} type. The listener to be called when the positive button is clicked.
             *
             * @see #sendMessageToMessengerProviders(String)
             * @see #sendMessageToMessengerProviders(String, int)
             */
            EXTRA_POSITIVE_BUTTON_CLICK_LISTENER = CLASSNAME + ".POSITIVE_BUTTON_CLICK_LISTENER",
            /**
             * Extra: a {@link Boolean} type. Enabled state of the positive button.
             */
            EXTRA_POSITIVE_BUTTON_ENABLED = CLASSNAME + ".POSITIVE_BUTTON_ENABLED",
            /**
             * Extra: a {@link Message} type. The listener to be called when
             * {@link #onConfigurationChanged(Configuration)} is called. The extra
             * {@link #EXTRA_USE_FIXED_DIALOG_SIZE_FOR_LARGE_SCREENS} will be checked before this listener is called.
             *
             * @see #setOnConfigurationChangedListener(Message)
             */
            EXTRA_ON_CONFIGURATION_CHANGED_LISTENER = CLASSNAME + ".ON_CONFIGURATION_CHANGED_LISTENER",
            /**
             * Extra: a {@link Message} type. The listener to be called when {@link #onAttach(Context)} is called.
             *
             * @see #setOnAttachListener(Message)
             */
            EXTRA_ON_ATTACH_LISTENER = CLASSNAME + ".ON_ATTACH_LISTENER",
            /**
             * Extra: a {@link Message} type. The listener to be called when {@link #onDetach()} is called.
             *
             * @see #setOnDetachListener(Message)
             */
            EXTRA_ON_DETACH_LISTENER = CLASSNAME + ".ON_DETACH_LISTENER",
            /**
             * Extra: a {@link Message} type. The listener to be called when {@link #onCreate(Bundle)} is called.
             *
             * @see #setOnCreateListener(Message)
             */
            EXTRA_ON_CREATE_LISTENER = CLASSNAME + ".ON_CREATE_LISTENER",
            /**
             * Extra: a {@link Message} type. The listener to be called when {@link #onCreateDialog(Bundle)} is called.
             *
             * @see #setOnCreateDialogListener(Message)
             */
            EXTRA_ON_CREATE_DIALOG_LISTENER = CLASSNAME + ".ON_CREATE_DIALOG_LISTENER",
            /**
             * Extra: a {@link Message} type. The listener to be called when {@link #onActivityCreated(Bundle)} is
             * called.
             *
             * @see #setOnActivityCreatedListener(Message)
             */
            EXTRA_ON_ACTIVITY_CREATED_LISTENER = CLASSNAME + ".ON_ACTIVITY_CREATED_LISTENER",
            /**
             * Extra: a {@link Message} type. The listener to be called when {@link #onStart()} is called.
             *
             * @see #setOnStartListener(Message)
             */
            EXTRA_ON_START_LISTENER = CLASSNAME + ".ON_START_LISTENER",
            /**
             * Extra: a {@link Message} type. The listener to be called when {@link #onResume()} is called.
             *
             * @see #setOnResumeListener(Message)
             */
            EXTRA_ON_RESUME_LISTENER = CLASSNAME + ".ON_RESUME_LISTENER",
            /**
             * Extra: a {@link Message} type. The listener to be called when {@link #onPause()} is called.
             *
             * @see #setOnPauseListener(Message)
             */
            EXTRA_ON_PAUSE_LISTENER = CLASSNAME + ".ON_PAUSE_LISTENER",
            /**
             * Extra: a {@link Message} type. The listener to be called when {@link #onStop()} is called.
             *
             * @see #setOnStopListener(Message)
             */
            EXTRA_ON_STOP_LISTENER = CLASSNAME + ".ON_STOP_LISTENER",
            /**
             * Extra: a {@link Message} type. The listener to be called when {@link #onDismiss(DialogInterface)} is
             * called.
             *
             * @see #setOnDismissListener(Message)
             */
            EXTRA_ON_DISMISS_LISTENER = CLASSNAME + ".ON_DISMISS_LISTENER",
            /**
             * Extra: a {@link Message} type. The listener to be called when {@link #onCancel(DialogInterface)} is
             * called.
             *
             * @see #setOnCancelListener(Message)
             */
            EXTRA_ON_CANCEL_LISTENER = CLASSNAME + ".ON_CANCEL_LISTENER",
            /**
             * Extra: a {@link Message} type. The listener to be called when {@link #onDestroy()} is called.
             *
             * @see #setOnDestroyListener(Message)
             */
            EXTRA_ON_DESTROY_LISTENER = CLASSNAME + ".ON_DESTROY_LISTENER",
            /**
             * Extra: a {@link Boolean} type. Use fixed dialog size for large screens.
             *
             * @see #setUseFixedDialogSizeForLargeScreens(boolean)
             */
            EXTRA_USE_FIXED_DIALOG_SIZE_FOR_LARGE_SCREENS = CLASSNAME + ".USE_FIXED_DIALOG_SIZE_FOR_LARGE_SCREENS",
            /**
             * Extra: a {@link Boolean} type. Indicate that the initial buttons' states are updated.
             */
            EXTRA_UPDATED_INITIAL_BUTTONS_STATES = CLASSNAME + ".UPDATED_INITIAL_BUTTONS_STATES",

    /**
     * Extra: an {@link Integer} type. Uid.
     */
    EXTRA_UID = CLASSNAME + ".UID";

    /**
     * Message {@code what} sent when the negative button is clicked and no
     * {@link #EXTRA_NEGATIVE_BUTTON_CLICK_LISTENER} is set.
     * <p>
     * msg.arg1 = not used.
     * </p>
     * <p>
     * msg.arg2 = not used.
     * </p>
     * <p>
     * msg.obj = "{@code this}".
     * </p>
     * <p>
     * <b>Note:</b> {@link #EXTRA_TASK_ID} may be put in {@link #getArguments()} to verify in the context where the
     * message is sent.
     * </p>
     */
    public static final int MSG_NEGATIVE_BUTTON_CLICKED = -1;

    /**
     * Message {@code what} sent when the neutral button is clicked and no
     * {@link #EXTRA_NEUTRAL_BUTTON_CLICK_LISTENER} is set.
     * <p>
     * msg.arg1 = not used.
     * </p>
     * <p>
     * msg.arg2 = not used.
     * </p>
     * <p>
     * msg.obj = "{@code this}".
     * </p>
     * <p>
     * <b>Note:</b> {@link #EXTRA_TASK_ID} may be put in {@link #getArguments()} to verify in the context where the
     * message is sent.
     * </p>
     */
    public static final int MSG_NEUTRAL_BUTTON_CLICKED = -2;

    /**
     * Message {@code what} sent when the positive button is clicked and no
     * {@link #EXTRA_POSITIVE_BUTTON_CLICK_LISTENER} is set.
     * <p>
     * msg.arg1 = not used.
     * </p>
     * <p>
     * msg.arg2 = not used.
     * </p>
     * <p>
     * msg.obj = "{@code this}".
     * </p>
     * <p>
     * <b>Note:</b> {@link #EXTRA_TASK_ID} may be put in {@link #getArguments()} to verify in the context where the
     * message is sent.
     * </p>
     */
    public static final int MSG_POSITIVE_BUTTON_CLICKED = -3;

    /**
     * Like {@link androidx.appcompat.widget.Toolbar.OnMenuItemClickListener OnMenuItemClickListener} of
     * {@link androidx.appcompat.widget.Toolbar Toolbar}.
     * <p>
     * msg.arg1 = id of the clicked item.
     * </p>
     * <p>
     * msg.arg2 = not used.
     * </p>
     * <p>
     * msg.obj = this.
     * </p>
     * <p>
     * <b>Note:</b> {@link #EXTRA_TASK_ID} may be put in {@link #getArguments()} to verify in the context where the
     * message is sent.
     * </p>
     *
     * @see Menu#findItem(int) Menu.findItem(int)
     */
    public static final int MSG_TOOLBAR_MENU_ITEM_CLICKED = -4;

    /**
     * First message code available for user-defined messages.
     */
    public static final int MSG_FIRST_USER = 0;

    private static final AtomicInteger UID = new AtomicInteger(0);

    public static final String MESSENGER_PROVIDER_AS_PARENT_ACTIVITY = "PARENT_ACTIVITY", //
            MESSENGER_PROVIDER_AS_SELF = "SELF", //
            MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_ID = "FRAGMENT_ID:", //
            MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_TAG = "FRAGMENT_TAG:";

    private static final String MSG_ERROR_INVALID_MESSENGER_PROVIDER = "Invalid messenger provider";

    private static final String[] DIALOG_EXTRAS = {
            /* Titles */
            EXTRA_ICON, //
            EXTRA_TITLE, //
            EXTRA_MESSAGE, //
            EXTRA_SINGLE_CHOICE_ITEMS, //
            EXTRA_NEGATIVE_BUTTON_TITLE, //
            EXTRA_NEUTRAL_BUTTON_TITLE, //
            EXTRA_POSITIVE_BUTTON_TITLE, //
            /* Listeners */
            EXTRA_NEGATIVE_BUTTON_CLICK_LISTENER, //
            EXTRA_NEUTRAL_BUTTON_CLICK_LISTENER, //
            EXTRA_POSITIVE_BUTTON_CLICK_LISTENER, //
            EXTRA_ON_CREATE_DIALOG_LISTENER, //
            EXTRA_ON_DISMISS_LISTENER, //
            EXTRA_ON_CANCEL_LISTENER, //
            EXTRA_SINGLE_CHOICE_ITEMS_CHECKED_ITEM, //
            EXTRA_SINGLE_CHOICE_ITEMS_CLICK_LISTENER, //
            /* States */
            EXTRA_NEGATIVE_BUTTON_ENABLED, //
            EXTRA_NEUTRAL_BUTTON_ENABLED, //
            EXTRA_POSITIVE_BUTTON_ENABLED, //
            EXTRA_UPDATED_INITIAL_BUTTONS_STATES, //
            EXTRA_USE_TOOLBAR_FOR_TITLE, //
            };

    /**
     * Adds a messenger provider to listen to messages sent from this dialog. A messenger provider can be an
     * {@link Activity} or a {@link Fragment} or {@link android.app.Fragment}. If it's a fragment, it must have a
     * {@code tag} or an {@code id} other wise a {@link IllegalArgumentException} is thrown. If it's an
     * {@link android.app.Activity Activity} or a {@link Fragment Fragment}, we have methods
     * {@link #addMessengerProviderAsParentActivity()}, {@link #addMessengerProviderAsParentActivity(Bundle)},
     * {@link #addMessengerProviderAsSelf()} and {@link #addMessengerProviderAsSelf(Bundle)} for that.
     * <p>
     * For messenger providers that are {@link Fragment}s or {@link android.app.Fragment}s, if they have
     * {@code tag}s, they are placed as {@link #MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_TAG}{@code tag} in
     * {@link #EXTRA_MESSENGER_PROVIDER_IDS}. If they have {@code id}s, they are placed as
     * {@link #MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_ID}{@code id}.
     * </p>
     * <p>
     * If some {@code tag} or {@code id} is not valid, they will be ignored when get things back from this dialog. And
     * if there is no provider in the list, no message is sent back to messenger providers.
     * </p>
     *
     * @param reqArgs
     *            the arguments {@link Bundle} of this dialog.
     * @param providers
     *            provider list.
     * @see #getMessengersFromProviders()
     * @see MessengerProvider
     * @see #MESSENGER_PROVIDER_AS_PARENT_ACTIVITY
     * @see #MESSENGER_PROVIDER_AS_SELF
     * @see #MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_TAG
     * @see #MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_ID
     * @see #sendMessageToMessengerProviders(String)
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(int)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     * @see #sendMessageToMessengerProviders(Message)
     */
    @SuppressWarnings("unchecked")
    public static void addMessengerProviders(@NonNull Bundle reqArgs,
            @NonNull MessengerProvider<? extends Fad7>... providers) {
        // Reads back whatever set was stored before, so repeated calls merge providers instead of
        // replacing them. The set deduplicates, so adding the same provider twice stores one id.
        HashSet<String> ids = (HashSet<String>) reqArgs.getSerializable(EXTRA_MESSENGER_PROVIDER_IDS);
        if (ids == null)
            ids = new HashSet<>();
        for (MessengerProvider<? extends Fad7> provider : providers) {
            // An Activity provider is stored only as the marker for the parent activity. At send
            // time the dialog's current activity is used, not this instance, so a provider
            // activity that is not the dialog's host is never reached.
            if (provider instanceof Activity) {
                ids.add(MESSENGER_PROVIDER_AS_PARENT_ACTIVITY);
            } else if (provider instanceof Fragment) {
                Fragment fragment = (Fragment) provider;
                String tag = fragment.getTag();
                // A tag takes precedence over an id. A fragment that has both is stored only by
                // its tag.
                if (tag != null) {
                    ids.add(MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_TAG + tag);
                } else {
                    int id = fragment.getId();
                    // Fragment id 0 means the fragment has no id, so a fragment with neither a tag
                    // nor an id cannot be found again and is rejected.
                    if (id != 0) {
                        ids.add(MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_ID + id);
                    } else {
                        throw new IllegalArgumentException("Fragment id == 0");
                    }
                }
            } else if (provider instanceof android.app.Fragment) {
                android.app.Fragment fragment = (android.app.Fragment) provider;
                String tag = fragment.getTag();
                if (tag != null) {
                    ids.add(MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_TAG + tag);
                } else {
                    int id = fragment.getId();
                    if (id != 0) {
                        ids.add(MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_ID + id);
                    } else {
                        throw new IllegalArgumentException("Fragment id == 0");
                    }
                }
            } else {
                // Only Activity, support Fragment and framework Fragment providers can be turned
                // into ids. Any other MessengerProvider implementation fails here.
                throw new IllegalArgumentException("MessengerProvider is not supported: " + provider);
            }
        }

        // The set is put back even when it was only changed in place, so a freshly created set
        // reaches the bundle. The bundle stores it as a Serializable, so it must stay a HashSet of
        // Strings.
        reqArgs.putSerializable(EXTRA_MESSENGER_PROVIDER_IDS, ids);
    }

    /**
     * Adds the parent activity as a messenger provider.
     *
     * @param reqArgs
     *            the arguments {@link Bundle} of this dialog.
     * @see #EXTRA_MESSENGER_PROVIDER_IDS
     * @see #getMessengersFromProviders()
     * @see #MESSENGER_PROVIDER_AS_PARENT_ACTIVITY
     * @see #sendMessageToMessengerProviders(String)
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(int)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     * @see #sendMessageToMessengerProviders(Message)
     */
    @SuppressWarnings("unchecked")
    public static void addMessengerProviderAsParentActivity(@NonNull Bundle reqArgs) {
        HashSet<String> ids = (HashSet<String>) reqArgs.getSerializable(EXTRA_MESSENGER_PROVIDER_IDS);
        if (ids == null)
            ids = new HashSet<>();

        // This marker is resolved at send time against getActivity(). It adds a messenger only if
        // that activity implements MessengerProvider.
        ids.add(MESSENGER_PROVIDER_AS_PARENT_ACTIVITY);

        reqArgs.putSerializable(EXTRA_MESSENGER_PROVIDER_IDS, ids);
    }

    /**
     * Adds this dialog itself as a messenger provider.
     *
     * @param reqArgs
     *            the arguments {@link Bundle} of this dialog.
     * @see #EXTRA_MESSENGER_PROVIDER_IDS
     * @see #getMessengersFromProviders()
     * @see #MESSENGER_PROVIDER_AS_SELF
     * @see #sendMessageToMessengerProviders(String)
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(int)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     * @see #sendMessageToMessengerProviders(Message)
     */
    @SuppressWarnings("unchecked")
    public static void addMessengerProviderAsSelf(@NonNull Bundle reqArgs) {
        HashSet<String> ids = (HashSet<String>) reqArgs.getSerializable(EXTRA_MESSENGER_PROVIDER_IDS);
        if (ids == null)
            ids = new HashSet<>();

        // This marker adds a messenger only if this dialog's own class implements
        // MessengerProvider.
        ids.add(MESSENGER_PROVIDER_AS_SELF);

        reqArgs.putSerializable(EXTRA_MESSENGER_PROVIDER_IDS, ids);
    }

    /**
     * Adds messenger provider ids. See {@link #EXTRA_MESSENGER_PROVIDER_IDS}.
     *
     * @param reqArgs
     *            the arguments {@link Bundle} of this dialog.
     * @param tags
     *            tags of messenger providers (i.e.
     *            {@link Fragment#getTag() Fragment.getTag()}).
     * @see #EXTRA_MESSENGER_PROVIDER_IDS
     * @see #getMessengersFromProviders()
     * @see #MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_TAG
     * @see #sendMessageToMessengerProviders(String)
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(int)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     * @see #sendMessageToMessengerProviders(Message)
     * @see #addMessengerProviders(Bundle, MessengerProvider[])
     * @see #addMessengerProviderIds(Bundle, int[])
     */
    @SuppressWarnings("unchecked")
    public static void addMessengerProviderIds(@NonNull Bundle reqArgs, @NonNull String... tags) {
        HashSet<String> ids = (HashSet<String>) reqArgs.getSerializable(EXTRA_MESSENGER_PROVIDER_IDS);
        if (ids == null)
            ids = new HashSet<>();

        for (String tag : tags) {
            // Tags are not checked here. A null tag becomes the literal text "null" after the
            // prefix, and tags that match no fragment are skipped silently when messages are sent.
            ids.add(MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_TAG + tag);
        }

        reqArgs.putSerializable(EXTRA_MESSENGER_PROVIDER_IDS, ids);
    }

    /**
     * Adds messenger provider ids. See {@link #EXTRA_MESSENGER_PROVIDER_IDS}.
     *
     * @param reqArgs
     *            the arguments {@link Bundle} of this dialog.
     * @param ids
     *            ids of messenger providers (i.e.
     *            {@link Fragment#getId() Fragment#getId()}).
     * @see #EXTRA_MESSENGER_PROVIDER_IDS
     * @see #getMessengersFromProviders()
     * @see #MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_ID
     * @see #sendMessageToMessengerProviders(String)
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(int)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     * @see #sendMessageToMessengerProviders(Message)
     * @see #addMessengerProviders(Bundle, MessengerProvider[])
     * @see #addMessengerProviderIds(Bundle, String[])
     */
    @SuppressWarnings("unchecked")
    public static void addMessengerProviderIds(@NonNull Bundle reqArgs, @NonNull int... ids) {
        HashSet<String> tmpIds = (HashSet<String>) reqArgs.getSerializable(EXTRA_MESSENGER_PROVIDER_IDS);
        if (tmpIds == null)
            tmpIds = new HashSet<>();

        for (int id : ids) {
            // For example, id 5 is stored as "FRAGMENT_ID:5". At send time it is parsed back with
            // Integer.parseInt.
            tmpIds.add(MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_ID + id);
        }

        reqArgs.putSerializable(EXTRA_MESSENGER_PROVIDER_IDS, tmpIds);
    }

    /**
     * Gets the settings of this dialog. Settings are normally saved in {@link Activity} (by passing the activity's
     * {@link android.content.Intent Intent}).
     *
     * @param activity
     *            the {@link Activity}.
     * @param id
     *            the settings id of this dialog.
     * @return existing settings, or {@code null}.
     * @see #setSettings(Activity, Bundle, Object)
     * @see #getSettings()
     */
    @Nullable
    protected static Bundle getSettings(@NonNull Activity activity, @NonNull Object id) {
        // The key is the settings prefix, a dot and id.toString(). Two dialogs whose ids have the
        // same string form share one settings bundle.
        return activity.getIntent().getParcelableExtra(INTERNAL_PREFIX_EXTRA_SETTINGS + "." + id.toString());
    }

    /**
     * Set the settings for this dialog.
     *
     * @param activity
     *            the {@link Activity}.
     * @param settings
     *            settings to save.
     * @param id
     *            the settings id of this dialog.
     * @see #getSettings(Activity, Object)
     * @see #saveSettings(Bundle)
     */
    protected static void setSettings(@NonNull Activity activity, @NonNull Bundle settings, @NonNull Object id) {
        // Settings live in the activity's Intent extras. They stay as long as that Intent does and
        // are dropped when the activity gets a new Intent.
        activity.getIntent().putExtra(INTERNAL_PREFIX_EXTRA_SETTINGS + "." + id.toString(), settings);
    }

    /**
     * Generates a (new) uid.
     *
     * @return uid.
     */
    protected static final int newUid() {
        // The counter is per process and starts at 0 on each process start. After 2^31 calls it
        // wraps to negative values, and one of those can equal INVALID_UID (-1).
        return UID.getAndIncrement();
    }

    public Fad7() {
        // Every instance starts with a non-null arguments bundle. All getArguments() calls in this
        // class rely on that and never null-check it.
        setArguments(new Bundle());
    }

    /**
     * Shortcut of {@link #addMessengerProviders(MessengerProvider[])}.
     *
     * @param providers
     *            provider list.
     * @see #EXTRA_MESSENGER_PROVIDER_IDS
     * @see #getMessengersFromProviders()
     * @see #MESSENGER_PROVIDER_AS_PARENT_ACTIVITY
     * @see #MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_ID
     * @see #MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_TAG
     * @see #sendMessageToMessengerProviders(String)
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(int)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     * @see #sendMessageToMessengerProviders(Message)
     */
    public Fad7(@NonNull MessengerProvider<? extends Fad7>... providers) {
        // Leaves the task id unset in meaning: INVALID_TASK_ID is stored explicitly, and
        // getTaskId() returns the same value as when nothing was stored.
        this(INVALID_TASK_ID, providers);
    }

    /**
     * Shortcut of {@link #addMessengerProviders(MessengerProvider[])}.
     *
     * @param taskId
     *            the task id ({@link #setTaskId(int)}).
     * @param providers
     *            provider list.
     * @see #EXTRA_MESSENGER_PROVIDER_IDS
     * @see #getMessengersFromProviders()
     * @see #MESSENGER_PROVIDER_AS_PARENT_ACTIVITY
     * @see #MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_ID
     * @see #MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_TAG
     * @see #sendMessageToMessengerProviders(String)
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(int)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     * @see #sendMessageToMessengerProviders(Message)
     */
    public Fad7(int taskId, @NonNull MessengerProvider<? extends Fad7>... providers) {
        this();
        setTaskId(taskId);
        // Fragment providers must already carry a tag or a non-zero id when this constructor runs,
        // or addMessengerProviders throws.
        addMessengerProviders(providers);
    }

    /**
     * Made final so a subclass cannot swap in a null bundle. The class assumes the arguments are
     * always present.
     */
    @Override
    public final void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * Gets uid.
     *
     * @return uid.
     */
    public int getUid() {
        return getArguments().getInt(EXTRA_UID, INVALID_UID);
    }

    /**
     * Generates a (new) uid if none exists.
     */
    protected void generateNewUidIfNotExists() {
        // The uid is generated only once and kept in the arguments. It therefore survives state
        // restore, and the fragment tag built in show() stays stable.
        if (!getArguments().containsKey(EXTRA_UID))
            getArguments().putInt(EXTRA_UID, newUid());
    }

    /**
     * Sets task id. See {@link #EXTRA_TASK_ID}.
     *
     * @param taskId
     *            task id.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public final <T extends Fad7> T setTaskId(int taskId) {
        getArguments().putInt(EXTRA_TASK_ID, taskId);
        return (T) this;
    }

    /**
     * Gets the task id previously set by {@link #setTaskId(int)} or {@link #EXTRA_TASK_ID} in the arguments
     * {@link Bundle}.
     *
     * @return task id previously set.
     */
    public int getTaskId() {
        return getArguments().getInt(EXTRA_TASK_ID, INVALID_TASK_ID);
    }

    /**
     * A shortcut of {@link #addMessengerProviders(Bundle, MessengerProvider[])}.
     *
     * @param providers
     *            provider list.
     * @see #EXTRA_MESSENGER_PROVIDER_IDS
     * @see #getMessengersFromProviders()
     * @see #MESSENGER_PROVIDER_AS_PARENT_ACTIVITY
     * @see #MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_ID
     * @see #MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_TAG
     * @see #sendMessageToMessengerProviders(String)
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(int)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     * @see #sendMessageToMessengerProviders(Message)
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public final <T extends Fad7> T addMessengerProviders(@NonNull MessengerProvider<? extends Fad7>... providers) {
        addMessengerProviders(getArguments(), providers);
        return (T) this;
    }

    /**
     * Shortcut of {@link #addMessengerProviderAsParentActivity(Bundle)}.
     *
     * @see #EXTRA_MESSENGER_PROVIDER_IDS
     * @see #getMessengersFromProviders()
     * @see #MESSENGER_PROVIDER_AS_PARENT_ACTIVITY
     * @see #sendMessageToMessengerProviders(String)
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(int)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     * @see #sendMessageToMessengerProviders(Message)
     */
    @NonNull
    public final <T extends Fad7> T addMessengerProviderAsParentActivity() {
        addMessengerProviderAsParentActivity(getArguments());
        return (T) this;
    }

    /**
     * Shortcut of {@link #addMessengerProviderAsSelf(Bundle)}.
     *
     * @see #EXTRA_MESSENGER_PROVIDER_IDS
     * @see #getMessengersFromProviders()
     * @see #MESSENGER_PROVIDER_AS_SELF
     * @see #sendMessageToMessengerProviders(String)
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(int)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     * @see #sendMessageToMessengerProviders(Message)
     */
    @NonNull
    public final <T extends Fad7> T addMessengerProviderAsSelf() {
        addMessengerProviderAsSelf(getArguments());
        return (T) this;
    }

    /**
     * Shortcut of {@link #addMessengerProviderIds(Bundle, String[])}. Example of tags: {@code "tag1", "tag2"}.
     *
     * @param tags
     *            tags of messenger providers (i.e.
     *            {@link Fragment#getTag() Fragment.getTag()}).
     * @see #EXTRA_MESSENGER_PROVIDER_IDS
     * @see #getMessengersFromProviders()
     * @see #MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_TAG
     * @see #sendMessageToMessengerProviders(String)
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(int)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     * @see #sendMessageToMessengerProviders(Message)
     * @see #addMessengerProviders(MessengerProvider[])
     * @see #addMessengerProviderIds(int[])
     */
    @NonNull
    public final <T extends Fad7> T addMessengerProviderIds(@NonNull String... tags) {
        addMessengerProviderIds(getArguments(), tags);
        return (T) this;
    }

    /**
     * Shortcut of {@link #addMessengerProviderIds(Bundle, int[])}. Example of ids: {@code 1, 2}.
     *
     * @param ids
     *            ids of messenger providers (i.e.
     *            {@link Fragment#getId() Fragment#getId()}).
     * @see #EXTRA_MESSENGER_PROVIDER_IDS
     * @see #getMessengersFromProviders()
     * @see #MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_ID
     * @see #sendMessageToMessengerProviders(String)
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(int)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     * @see #sendMessageToMessengerProviders(Message)
     * @see #addMessengerProviders(MessengerProvider...)
     * @see #addMessengerProviderIds(String[])
     */
    @NonNull
    public final <T extends Fad7> T addMessengerProviderIds(@NonNull int... ids) {
        addMessengerProviderIds(getArguments(), ids);
        return (T) this;
    }

    /**
     * Gets the settings of this dialog. Settings are normally saved in {@link Activity}.
     *
     * @return existing settings, or {@code null} if {@link #getSettingsId()} returns {@code null}.
     * @see #getSettings(Activity, Object)
     * @see #setSettings(Activity, Bundle, Object)
     * @see #saveSettings(Bundle)
     */
    @Nullable
    protected Bundle getSettings() {
        Object id = getSettingsId();
        if (id == null)
            return null;

        // getActivity() must not be null here, so call this only while the fragment is attached.
        Bundle ret = getSettings(getActivity(), id);
        if (ret == null) {
            // When no settings exist yet, an empty bundle is created and registered at once. Later
            // writes into the returned bundle then land in the activity's Intent without another
            // save.
            ret = new Bundle();
            setSettings(getActivity(), ret, id);
        }
        return ret;
    }

    /**
     * Saves the settings of this dialog to somewhere. By default, a dialog directly save its settings to the passed
     * activity's {@link android.content.Intent Intent}, using {@link #setSettings(Activity, Bundle, Object)}. Please
     * take care of {@link android.os.Parcel#writeBundle(Bundle) Parcel.writeBundle(Bundle)}, to make sure that data is
     * <i>supported</i>. If you're not okay with this mechanism, you can save to somewhere else.
     *
     * @param settings
     *            settings to save.
     * @return "{@code this}".
     * @see #getSettings()
     */
    @NonNull
    @SuppressWarnings("unchecked")
    protected <T extends Fad7> T saveSettings(@NonNull Bundle settings) {
        Object id = getSettingsId();
        // When getSettingsId() returns null, nothing is saved and the call does nothing.
        if (id != null)
            setSettings(getActivity(), settings, id);
        return (T) this;
    }

    /**
     * Extra boolean value. Default: {@code false}.
     *
     * @param key
     *            key.
     * @return the value.
     */
    public boolean getBooleanValue(int key) {
        return false;
    }

    /**
     * Extra CharSequence value. Default: {@code null}.
     *
     * @param key
     *            key.
     * @return the value.
     */
    @Nullable
    public CharSequence getCharSequenceValue(int key) {
        return null;
    }

    /**
     * Extra double value. Default: {@code 0.0}.
     *
     * @param key
     *            key.
     * @return the value.
     */
    public double getDoubleValue(int key) {
        return 0;
    }

    /**
     * Extra float value. Default: {@code 0.0f}.
     *
     * @param key
     *            key.
     * @return the value.
     */
    public float getFloatValue(int key) {
        return 0;
    }

    /**
     * Extra int value. Default: {@code 0}.
     *
     * @param key
     *            key.
     * @return the value.
     */
    public int getIntValue(int key) {
        return 0;
    }

    /**
     * Extra long value. Default: {@code 0L}.
     *
     * @param key
     *            key.
     * @return the value.
     */
    public long getLongValue(int key) {
        return 0;
    }

    /**
     * Extra Parcelable value. Default: {@code null}.
     *
     * @param key
     *            key.
     * @return the value.
     */
    @Nullable
    public <T extends Parcelable> T getParcelableValue(int key) {
        return null;
    }

    /**
     * Extra Serializable value. Default: {@code null}.
     *
     * @param key
     *            key.
     * @return the value.
     */
    @Nullable
    public <T extends Serializable> T getSerializableValue(int key) {
        return null;
    }

    /**
     * This method is needed when using
     * {@link #setSettings(Activity, Bundle, Object)}/{@link #getSettings(Activity, Object)}. Returns {@code null} by
     * default, which stops saving/retrieving settings.
     *
     * @return id.
     */
    @Nullable
    protected Object getSettingsId() {
        return null;
    }

    /**
     * Extra String value. Default: {@code null}.
     *
     * @param key
     *            key.
     * @return the value.
     */
    @Nullable
    public String getStringValue(int key) {
        return null;
    }

    /**
     * Gets the theme for {@link AlertDialog.Builder}.
     *
     * @return resource id.
     */
    @StyleRes
    protected int getThemeForDialogBuilder() {
        return 0;
    }

    /**
     * Called when the back button is pressed. Returns {@code false} by default.
     *
     * @return {@code true} if the event has been handled.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Sets the icon.
     *
     * @param resId
     *            resource id.
     * @return "{@code this}".
     * @see #EXTRA_ICON
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setIcon(@DrawableRes int resId) {
        // A resource id of 0 clears the icon instead of storing 0.
        if (resId != 0)
            getArguments().putInt(EXTRA_ICON, resId);
        else
            getArguments().remove(EXTRA_ICON);

        updateIcon();

        return (T) this;
    }

    /**
     * Updates icon with the current {@link #getArguments()}.
     *
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    protected <T extends Fad7> T updateIcon() {
        // Before onCreateDialog has built the dialog, only the arguments change. The stored value
        // is applied when the dialog is created.
        if (dialog == null)
            return (T) this;

        int iconResId = getArguments().getInt(EXTRA_ICON, 0);
        switch (iconResId) {
            // EXTRA_ICON_APP_ICON (-1) cannot be a real resource id, so it is safe to use as the
            // marker for the application's own icon.
            case EXTRA_ICON_APP_ICON:
                Drawable appIcon = getContext().getApplicationInfo().loadIcon(getContext().getPackageManager());
                // When the toolbar is used as the custom title, the icon goes to its navigation
                // slot, because the dialog's own title area is replaced.
                if (toolbar != null)
                    toolbar.setNavigationIcon(appIcon);
                else
                    dialog.setIcon(appIcon);
                break;
            // Zero means no icon. The dialog keeps whatever icon it already had.
            case 0:
                break;
            default:
                if (toolbar != null)
                    toolbar.setNavigationIcon(iconResId);
                else
                    dialog.setIcon(iconResId);
                break;
        }// switch

        return (T) this;
    }

    /**
     * Sets the title.
     *
     * @param resId
     *            resource id.
     * @return "{@code this}".
     * @see #EXTRA_TITLE
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setTitle(@StringRes int resId) {
        if (resId != 0)
            getArguments().putInt(EXTRA_TITLE, resId);
        else
            getArguments().remove(EXTRA_TITLE);

        updateTitle();

        return (T) this;
    }

    /**
     * Sets the title.
     *
     * @param title
     *            the title.
     * @return "{@code this}".
     * @see #EXTRA_TITLE
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setTitle(CharSequence title) {
        if (title != null)
            getArguments().putCharSequence(EXTRA_TITLE, title);
        else
            getArguments().remove(EXTRA_TITLE);

        updateTitle();

        return (T) this;
    }

    /**
     * Updates title with the current {@link #getArguments()}.
     *
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    protected <T extends Fad7> T updateTitle() {
        if (dialog != null && getArguments().containsKey(EXTRA_TITLE)) {
            Object title = getArguments().get(EXTRA_TITLE);
            // A null title is possible when it was put in directly as a null CharSequence. In that
            // case the dialog keeps its current title.
            if (title == null) {
                /* Ignore */
            } else if (title instanceof CharSequence) {
                if (toolbar != null)
                    toolbar.setTitle((CharSequence) title);
                else
                    dialog.setTitle((CharSequence) title);
            } else if (title instanceof Integer) {
                if (toolbar != null)
                    toolbar.setTitle((int) title);
                else
                    dialog.setTitle((int) title);
            }
        }// if

        return (T) this;
    }

    /**
     * Sets dialog to use {@link androidx.appcompat.widget.Toolbar Toolbar} for the title.
     *
     * @param use
     *            use option.
     * @return "{@code this}".
     * @see #EXTRA_USE_TOOLBAR_FOR_TITLE
     * @see #setTitle(int)
     * @see #setTitle(CharSequence)
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setUseToolbarForTitle(boolean use) {
        // false removes the key instead of storing false. Either way, getBoolean(..., false) reads
        // it as off.
        if (use)
            getArguments().putBoolean(EXTRA_USE_TOOLBAR_FOR_TITLE, use);
        else
            getArguments().remove(EXTRA_USE_TOOLBAR_FOR_TITLE);
        return (T) this;
    }

    /**
     * Sets dialog to use {@link androidx.appcompat.widget.Toolbar Toolbar} for the title.
     *
     * @return "{@code this}".
     * @see #EXTRA_USE_TOOLBAR_FOR_TITLE
     * @see #setTitle(int)
     * @see #setTitle(CharSequence)
     * @see #setUseToolbarForTitle(boolean)
     */
    @NonNull
    public <T extends Fad7> T setUseToolbarForTitle() {
        return setUseToolbarForTitle(true);
    }

    /**
     * Sets dialog to use action bar style for the {@link androidx.appcompat.widget.Toolbar Toolbar}.
     *
     * @param use
     *            uses option.
     * @return "{@code this}".
     * @see #EXTRA_USE_ACTION_BAR_STYLE_FOR_TOOLBAR
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setUseActionBarStyleForToolbar(boolean use) {
        if (use)
            getArguments().putBoolean(EXTRA_USE_ACTION_BAR_STYLE_FOR_TOOLBAR, use);
        else
            getArguments().remove(EXTRA_USE_ACTION_BAR_STYLE_FOR_TOOLBAR);
        return (T) this;
    }

    /**
     * Shortcut of {@link #setUseActionBarStyleForToolbar(boolean)}.
     *
     * @return "{@code this}".
     * @see #EXTRA_USE_ACTION_BAR_STYLE_FOR_TOOLBAR
     */
    @NonNull
    public <T extends Fad7> T setUseActionBarStyleForToolbar() {
        return setUseActionBarStyleForToolbar(true);
    }

    /**
     * Shortcut of calling {@link #setUseToolbarForTitle(boolean) setUseToolbarForTitle()} and
     * {@link #setUseActionBarStyleForToolbar(boolean) setUseActionBarStyleForToolbar()}.
     *
     * @param use
     *            use option.
     * @return "{@code this}".
     * @see #setUseToolbarForTitle(boolean)
     * @see #setUseActionBarStyleForToolbar(boolean)
     */
    @NonNull
    public <T extends Fad7> T setUseToolbarAsActionBar(boolean use) {
        // Both setters return this, so the chained call changes the same dialog.
        return setUseToolbarForTitle(use).setUseActionBarStyleForToolbar(use);
    }

    /**
     * Shortcut of {@link #setUseToolbarAsActionBar(boolean)}.
     *
     * @return "{@code this}".
     * @see #setUseToolbarAsActionBar(boolean)
     */
    @NonNull
    public <T extends Fad7> T setUseToolbarAsActionBar() {
        return setUseToolbarAsActionBar(true);
    }

    /**
     * Sets layout resource for the toolbar.
     *
     * @param layoutRes
     *            the layout resource.
     * @return "{@code this}".
     * @see #EXTRA_TOOLBAR_LAYOUT
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setToolbarLayout(@LayoutRes int layoutRes) {
        if (layoutRes != 0)
            getArguments().putInt(EXTRA_TOOLBAR_LAYOUT, layoutRes);
        else
            getArguments().remove(EXTRA_TOOLBAR_LAYOUT);
        return (T) this;
    }

    /**
     * Sets the menu resource for the toolbar.
     *
     * @param menuRes
     *            the menu.
     * @return "{@code this}".
     * @see #EXTRA_TOOLBAR_MENU
     * @see #sendMessageToMessengerProviders(int)
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setToolbarMenu(@MenuRes int menuRes) {
        if (menuRes != 0)
            getArguments().putInt(EXTRA_TOOLBAR_MENU, menuRes);
        else
            getArguments().remove(EXTRA_TOOLBAR_MENU);
        return (T) this;
    }

    /**
     * Sets the message.
     *
     * @param resId
     *            resource id.
     * @return "{@code this}".
     * @see #EXTRA_MESSAGE
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setMessage(@StringRes int resId) {
        if (resId != 0)
            getArguments().putInt(EXTRA_MESSAGE, resId);
        else
            getArguments().remove(EXTRA_MESSAGE);

        updateMessage();

        return (T) this;
    }

    /**
     * Sets the message.
     *
     * @param text
     *            the message.
     * @return "{@code this}".
     * @see #EXTRA_MESSAGE
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setMessage(CharSequence text) {
        // Unlike setMessage(int), null is stored rather than removed. The key stays present, so
        // updateMessage later sets a null message on the dialog.
        getArguments().putCharSequence(EXTRA_MESSAGE, text);

        updateMessage();

        return (T) this;
    }

    /**
     * Updates message with the current {@link #getArguments()}.
     *
     * @return "{@code this}".
     * @see #EXTRA_MESSAGE
     */
    @NonNull
    @SuppressWarnings("unchecked")
    protected <T extends Fad7> T updateMessage() {
        if (dialog == null)
            return (T) this;

        if (getArguments().containsKey(EXTRA_MESSAGE)) {
            Object message = getArguments().get(EXTRA_MESSAGE);
            // A message stored as an Integer is treated as a string resource and resolved here.
            // This needs the fragment to be attached.
            if (message instanceof Integer)
                message = getString((int) message);
            // Any other stored type that is not a CharSequence throws ClassCastException here.
            dialog.setMessage((CharSequence) message);
        }

        return (T) this;
    }

    /**
     * Sets single mutually exclusive items.
     *
     * @param itemsRes
     *            array resource of the items.
     * @return "{@code this}".
     * @see #EXTRA_SINGLE_CHOICE_ITEMS
     * @see #EXTRA_SINGLE_CHOICE_ITEMS_CLICK_LISTENER
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setSingleChoiceItems(@ArrayRes int itemsRes, int checkedItem, Message listener) {
        // These three setters do not refresh a dialog that already exists. The items take effect
        // only the next time onCreateDialog runs.
        if (itemsRes != 0) {
            getArguments().putInt(EXTRA_SINGLE_CHOICE_ITEMS, itemsRes);
            // The checked index is not validated. -1 means no item is checked initially.
            getArguments().putInt(EXTRA_SINGLE_CHOICE_ITEMS_CHECKED_ITEM, checkedItem);
            getArguments().putParcelable(EXTRA_SINGLE_CHOICE_ITEMS_CLICK_LISTENER, listener);
        } else {
            removeExtras(EXTRA_SINGLE_CHOICE_ITEMS, //
                    EXTRA_SINGLE_CHOICE_ITEMS_CHECKED_ITEM, //
                    EXTRA_SINGLE_CHOICE_ITEMS_CLICK_LISTENER);
        }

        return (T) this;
    }

    /**
     * Sets single mutually exclusive items.
     *
     * @param items
     *            items.
     * @return "{@code this}".
     * @see #EXTRA_SINGLE_CHOICE_ITEMS
     * @see #EXTRA_SINGLE_CHOICE_ITEMS_CLICK_LISTENER
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setSingleChoiceItems(String[] items, int checkedItem, Message listener) {
        // A null or empty array clears the single-choice items together with their checked index
        // and listener.
        if (items != null && items.length > 0) {
            getArguments().putStringArray(EXTRA_SINGLE_CHOICE_ITEMS, items);
            getArguments().putInt(EXTRA_SINGLE_CHOICE_ITEMS_CHECKED_ITEM, checkedItem);
            getArguments().putParcelable(EXTRA_SINGLE_CHOICE_ITEMS_CLICK_LISTENER, listener);
        } else {
            removeExtras(EXTRA_SINGLE_CHOICE_ITEMS, //
                    EXTRA_SINGLE_CHOICE_ITEMS_CHECKED_ITEM, //
                    EXTRA_SINGLE_CHOICE_ITEMS_CLICK_LISTENER);
        }

        return (T) this;
    }

    /**
     * Sets negative button. Negative button will be enabled by default.
     *
     * @param title
     *            the title.
     * @return "{@code this}".
     * @see #EXTRA_NEGATIVE_BUTTON_TITLE
     */
    @NonNull
    public <T extends Fad7> T setNegativeButton(@StringRes int title) {
        return setNegativeButton(title, null);
    }

    /**
     * Sets negative button. Negative button will be enabled by default.
     *
     * @param title
     *            the title.
     * @param listener
     *            the listener.
     * @return "{@code this}".
     * @see #EXTRA_NEGATIVE_BUTTON_TITLE
     * @see #EXTRA_NEGATIVE_BUTTON_CLICK_LISTENER
     */
    @NonNull
    public <T extends Fad7> T setNegativeButton(@StringRes int title, Message listener) {
        return setNegativeButton(title, true, listener);
    }

    /**
     * Sets negative button.
     *
     * @param title
     *            the title.
     * @param enabled
     *            the button's state.
     * @return "{@code this}".
     * @see #EXTRA_NEGATIVE_BUTTON_TITLE
     * @see #EXTRA_NEGATIVE_BUTTON_CLICK_LISTENER
     */
    @NonNull
    public <T extends Fad7> T setNegativeButton(@StringRes int title, boolean enabled, Message listener) {
        if (title != 0) {
            // The enabled flag is applied only once, in onStart through updateInitialButtonsState.
            // Changing it later does not change the button on screen.
            getArguments().putInt(EXTRA_NEGATIVE_BUTTON_TITLE, title);
            getArguments().putBoolean(EXTRA_NEGATIVE_BUTTON_ENABLED, enabled);
            // Removing a stale listener makes clicks fall back to MSG_NEGATIVE_BUTTON_CLICKED,
            // instead of replaying an older message.
            if (listener != null)
                getArguments().putParcelable(EXTRA_NEGATIVE_BUTTON_CLICK_LISTENER, listener);
            else
                getArguments().remove(EXTRA_NEGATIVE_BUTTON_CLICK_LISTENER);
        } else {
            removeExtras(EXTRA_NEGATIVE_BUTTON_TITLE, EXTRA_NEGATIVE_BUTTON_ENABLED,
                    EXTRA_NEGATIVE_BUTTON_CLICK_LISTENER);
        }

        updateNegativeButton();

        return (T) this;
    }

    /**
     * Sets negative button. Negative button will be enabled by default.
     *
     * @param title
     *            the title.
     * @return "{@code this}".
     * @see #EXTRA_NEGATIVE_BUTTON_TITLE
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setNegativeButton(CharSequence title) {
        return setNegativeButton(title, null);
    }

    /**
     * Sets negative button. Negative button will be enabled by default.
     *
     * @param title
     *            the title.
     * @param listener
     *            the listener.
     * @return "{@code this}".
     * @see #EXTRA_NEGATIVE_BUTTON_TITLE
     * @see #EXTRA_NEGATIVE_BUTTON_CLICK_LISTENER
     */
    @NonNull
    public <T extends Fad7> T setNegativeButton(CharSequence title, Message listener) {
        return setNegativeButton(title, true, listener);
    }

    /**
     * Sets negative button.
     *
     * @param title
     *            the title.
     * @param enabled
     *            the button's state.
     * @return "{@code this}".
     * @see #EXTRA_NEGATIVE_BUTTON_TITLE
     * @see #EXTRA_NEGATIVE_BUTTON_CLICK_LISTENER
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setNegativeButton(CharSequence title, boolean enabled, Message listener) {
        // Unlike the int overload, a null title is stored as is. The key stays present, so
        // updateNegativeButton sets a button with a null label.
        getArguments().putCharSequence(EXTRA_NEGATIVE_BUTTON_TITLE, title);
        getArguments().putBoolean(EXTRA_NEGATIVE_BUTTON_ENABLED, enabled);
        if (listener != null)
            getArguments().putParcelable(EXTRA_NEGATIVE_BUTTON_CLICK_LISTENER, listener);
        else
            getArguments().remove(EXTRA_NEGATIVE_BUTTON_CLICK_LISTENER);

        updateNegativeButton();

        return (T) this;
    }

    /**
     * Updates negative button with the current {@link #getArguments()}.
     *
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    protected <T extends Fad7> T updateNegativeButton() {
        if (dialog != null && getArguments().containsKey(EXTRA_NEGATIVE_BUTTON_TITLE)) {
            Object title = getArguments().get(EXTRA_NEGATIVE_BUTTON_TITLE);
            // A title stored as an Integer is resolved as a string resource at the moment the
            // button is set.
            if (title instanceof Integer)
                title = getString((int) title);

            // Setting the button again replaces its earlier click handler.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, (CharSequence) title, //
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The check happens at click time, so the listener in the arguments
                            // when the button is clicked is the one used.
                            if (getArguments().containsKey(EXTRA_NEGATIVE_BUTTON_CLICK_LISTENER))
                                sendMessageToMessengerProviders(EXTRA_NEGATIVE_BUTTON_CLICK_LISTENER);
                            else
                                sendMessageToMessengerProviders(MSG_NEGATIVE_BUTTON_CLICKED);
                        }
                    });
        }// if

        return (T) this;
    }

    /**
     * Sets neutral button. Neutral button will be enabled by default.
     *
     * @param title
     *            the title.
     * @return "{@code this}".
     * @see #EXTRA_NEUTRAL_BUTTON_TITLE
     */
    @NonNull
    public <T extends Fad7> T setNeutralButton(@StringRes int title) {
        return setNeutralButton(title, null);
    }

    /**
     * Sets neutral button. Neutral button will be enabled by default.
     *
     * @param title
     *            the title.
     * @param listener
     *            the listener.
     * @return "{@code this}".
     * @see #EXTRA_NEUTRAL_BUTTON_TITLE
     * @see #EXTRA_NEUTRAL_BUTTON_CLICK_LISTENER
     */
    @NonNull
    public <T extends Fad7> T setNeutralButton(@StringRes int title, Message listener) {
        return setNeutralButton(title, true, listener);
    }

    /**
     * Sets neutral button.
     *
     * @param title
     *            the title.
     * @param enabled
     *            the button's state.
     * @return "{@code this}".
     * @see #EXTRA_NEUTRAL_BUTTON_TITLE
     * @see #EXTRA_NEUTRAL_BUTTON_CLICK_LISTENER
     */
    @NonNull
    public <T extends Fad7> T setNeutralButton(@StringRes int title, boolean enabled, Message listener) {
        if (title != 0) {
            getArguments().putInt(EXTRA_NEUTRAL_BUTTON_TITLE, title);
            getArguments().putBoolean(EXTRA_NEUTRAL_BUTTON_ENABLED, enabled);
            if (listener != null)
                getArguments().putParcelable(EXTRA_NEUTRAL_BUTTON_CLICK_LISTENER, listener);
            else
                getArguments().remove(EXTRA_NEUTRAL_BUTTON_CLICK_LISTENER);
        } else {
            removeExtras(EXTRA_NEUTRAL_BUTTON_TITLE, EXTRA_NEUTRAL_BUTTON_ENABLED,
                    EXTRA_NEUTRAL_BUTTON_CLICK_LISTENER);
        }

        updateNeutralButton();

        return (T) this;
    }

    /**
     * Sets neutral button. Neutral button will be enabled by default.
     *
     * @param title
     *            the title.
     * @return "{@code this}".
     * @see #EXTRA_NEUTRAL_BUTTON_TITLE
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setNeutralButton(CharSequence title) {
        return setNeutralButton(title, null);
    }

    /**
     * Sets neutral button. Neutral button will be enabled by default.
     *
     * @param title
     *            the title.
     * @param listener
     *            the listener.
     * @return "{@code this}".
     * @see #EXTRA_NEUTRAL_BUTTON_TITLE
     * @see #EXTRA_NEUTRAL_BUTTON_CLICK_LISTENER
     */
    @NonNull
    public <T extends Fad7> T setNeutralButton(CharSequence title, Message listener) {
        return setNeutralButton(title, true, listener);
    }

    /**
     * Sets neutral button.
     *
     * @param title
     *            the title.
     * @param enabled
     *            the button's state.
     * @return "{@code this}".
     * @see #EXTRA_NEUTRAL_BUTTON_TITLE
     * @see #EXTRA_NEUTRAL_BUTTON_CLICK_LISTENER
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setNeutralButton(CharSequence title, boolean enabled, Message listener) {
        // A null title is stored as is, and the neutral key stays present.
        getArguments().putCharSequence(EXTRA_NEUTRAL_BUTTON_TITLE, title);
        getArguments().putBoolean(EXTRA_NEUTRAL_BUTTON_ENABLED, enabled);
        if (listener != null)
            getArguments().putParcelable(EXTRA_NEUTRAL_BUTTON_CLICK_LISTENER, listener);
        else
            getArguments().remove(EXTRA_NEUTRAL_BUTTON_CLICK_LISTENER);

        updateNeutralButton();

        return (T) this;
    }

    /**
     * Updates neutral button with the current {@link #getArguments()}.
     *
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    protected <T extends Fad7> T updateNeutralButton() {
        if (dialog != null && getArguments().containsKey(EXTRA_NEUTRAL_BUTTON_TITLE)) {
            Object title = getArguments().get(EXTRA_NEUTRAL_BUTTON_TITLE);
            // A title stored as an Integer is resolved as a string resource here.
            if (title instanceof Integer)
                title = getString((int) title);

            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, (CharSequence) title, //
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When no listener message is stored, the fixed
                            // MSG_NEUTRAL_BUTTON_CLICKED code is sent instead.
                            if (getArguments().containsKey(EXTRA_NEUTRAL_BUTTON_CLICK_LISTENER))
                                sendMessageToMessengerProviders(EXTRA_NEUTRAL_BUTTON_CLICK_LISTENER);
                            else
                                sendMessageToMessengerProviders(MSG_NEUTRAL_BUTTON_CLICKED);
                        }
                    });
        }// if

        return (T) this;
    }

    /**
     * Sets positive button. Positive button will be enabled by default.
     *
     * @param title
     *            the title.
     * @return "{@code this}".
     * @see #EXTRA_POSITIVE_BUTTON_TITLE
     */
    @NonNull
    public <T extends Fad7> T setPositiveButton(@StringRes int title) {
        return setPositiveButton(title, null);
    }

    /**
     * Sets positive button. Positive button will be enabled by default.
     *
     * @param title
     *            the title.
     * @param listener
     *            the listener.
     * @return "{@code this}".
     * @see #EXTRA_POSITIVE_BUTTON_TITLE
     * @see #EXTRA_POSITIVE_BUTTON_CLICK_LISTENER
     */
    @NonNull
    public <T extends Fad7> T setPositiveButton(@StringRes int title, Message listener) {
        return setPositiveButton(title, true, listener);
    }

    /**
     * Sets positive button.
     *
     * @param title
     *            the title.
     * @param enabled
     *            the button's state.
     * @return "{@code this}".
     * @see #EXTRA_POSITIVE_BUTTON_TITLE
     * @see #EXTRA_POSITIVE_BUTTON_CLICK_LISTENER
     */
    @NonNull
    public <T extends Fad7> T setPositiveButton(@StringRes int title, boolean enabled, Message listener) {
        if (title != 0) {
            getArguments().putInt(EXTRA_POSITIVE_BUTTON_TITLE, title);
            getArguments().putBoolean(EXTRA_POSITIVE_BUTTON_ENABLED, enabled);
            if (listener != null)
                getArguments().putParcelable(EXTRA_POSITIVE_BUTTON_CLICK_LISTENER, listener);
            else
                getArguments().remove(EXTRA_POSITIVE_BUTTON_CLICK_LISTENER);
        } else {
            removeExtras(EXTRA_POSITIVE_BUTTON_TITLE, EXTRA_POSITIVE_BUTTON_ENABLED,
                    EXTRA_POSITIVE_BUTTON_CLICK_LISTENER);
        }

        updatePositiveButton();

        return (T) this;
    }

    /**
     * Sets positive button. Positive button will be enabled by default.
     *
     * @param title
     *            the title.
     * @return "{@code this}".
     * @see #EXTRA_POSITIVE_BUTTON_TITLE
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setPositiveButton(CharSequence title) {
        return setPositiveButton(title, null);
    }

    /**
     * Sets positive button. Positive button will be enabled by default.
     *
     * @param title
     *            the title.
     * @param listener
     *            the listener.
     * @return "{@code this}".
     * @see #EXTRA_POSITIVE_BUTTON_TITLE
     * @see #EXTRA_POSITIVE_BUTTON_CLICK_LISTENER
     */
    @NonNull
    public <T extends Fad7> T setPositiveButton(CharSequence title, Message listener) {
        return setPositiveButton(title, true, listener);
    }

    /**
     * Sets positive button.
     *
     * @param title
     *            the title.
     * @param enabled
     *            the button's state.
     * @return "{@code this}".
     * @see #EXTRA_POSITIVE_BUTTON_TITLE
     * @see #EXTRA_POSITIVE_BUTTON_CLICK_LISTENER
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setPositiveButton(CharSequence title, boolean enabled, Message listener) {
        // A null title is stored as is, and the positive key stays present.
        getArguments().putCharSequence(EXTRA_POSITIVE_BUTTON_TITLE, title);
        getArguments().putBoolean(EXTRA_POSITIVE_BUTTON_ENABLED, enabled);
        if (listener != null)
            getArguments().putParcelable(EXTRA_POSITIVE_BUTTON_CLICK_LISTENER, listener);
        else
            getArguments().remove(EXTRA_POSITIVE_BUTTON_CLICK_LISTENER);

        updatePositiveButton();

        return (T) this;
    }

    /**
     * Updates positive button with the current {@link #getArguments()}.
     *
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    protected <T extends Fad7> T updatePositiveButton() {
        if (dialog != null && getArguments().containsKey(EXTRA_POSITIVE_BUTTON_TITLE)) {
            Object title = getArguments().get(EXTRA_POSITIVE_BUTTON_TITLE);
            // A title stored as an Integer is resolved as a string resource here.
            if (title instanceof Integer)
                title = getString((int) title);

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, (CharSequence) title, //
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When no listener message is stored, the fixed
                            // MSG_POSITIVE_BUTTON_CLICKED code is sent instead.
                            if (getArguments().containsKey(EXTRA_POSITIVE_BUTTON_CLICK_LISTENER))
                                sendMessageToMessengerProviders(EXTRA_POSITIVE_BUTTON_CLICK_LISTENER);
                            else
                                sendMessageToMessengerProviders(MSG_POSITIVE_BUTTON_CLICKED);
                        }
                    });
        }

        return (T) this;
    }

    /**
     * Sets cancellable option.
     *
     * @param cancellable
     *            cancellable option.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setCancellable(boolean cancellable) {
        // Forwards to DialogFragment.setCancelable. The value is kept by the fragment itself, not
        // in the arguments.
        setCancelable(cancellable);
        return (T) this;
    }

    /**
     * Sets listener called when {@link #onConfigurationChanged(Configuration)} is called. See
     * {@link #EXTRA_ON_CONFIGURATION_CHANGED_LISTENER}.
     *
     * @param listener
     *            the listener.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setOnConfigurationChangedListener(Message listener) {
        if (listener != null)
            getArguments().putParcelable(EXTRA_ON_CONFIGURATION_CHANGED_LISTENER, listener);
        else
            getArguments().remove(EXTRA_ON_CONFIGURATION_CHANGED_LISTENER);
        return (T) this;
    }

    /**
     * Sets {@link #EXTRA_ON_ATTACH_LISTENER}.
     *
     * @param listener
     *            the listener.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setOnAttachListener(Message listener) {
        if (listener != null)
            getArguments().putParcelable(EXTRA_ON_ATTACH_LISTENER, listener);
        else
            getArguments().remove(EXTRA_ON_ATTACH_LISTENER);
        return (T) this;
    }

    /**
     * Sets {@link #EXTRA_ON_DETACH_LISTENER}.
     *
     * @param listener
     *            the listener.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setOnDetachListener(Message listener) {
        if (listener != null)
            getArguments().putParcelable(EXTRA_ON_DETACH_LISTENER, listener);
        else
            getArguments().remove(EXTRA_ON_DETACH_LISTENER);
        return (T) this;
    }

    /**
     * Sets {@link #EXTRA_ON_CREATE_LISTENER}.
     *
     * @param listener
     *            the listener.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setOnCreateListener(Message listener) {
        if (listener != null)
            getArguments().putParcelable(EXTRA_ON_CREATE_LISTENER, listener);
        else
            getArguments().remove(EXTRA_ON_CREATE_LISTENER);
        return (T) this;
    }

    /**
     * Sets {@link #EXTRA_ON_CREATE_DIALOG_LISTENER}.
     *
     * @param listener
     *            the listener.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setOnCreateDialogListener(Message listener) {
        if (listener != null)
            getArguments().putParcelable(EXTRA_ON_CREATE_DIALOG_LISTENER, listener);
        else
            getArguments().remove(EXTRA_ON_CREATE_DIALOG_LISTENER);
        return (T) this;
    }

    /**
     * Sets {@link #EXTRA_ON_ACTIVITY_CREATED_LISTENER}.
     *
     * @param listener
     *            the listener.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setOnActivityCreatedListener(Message listener) {
        if (listener != null)
            getArguments().putParcelable(EXTRA_ON_ACTIVITY_CREATED_LISTENER, listener);
        else
            getArguments().remove(EXTRA_ON_ACTIVITY_CREATED_LISTENER);
        return (T) this;
    }

    /**
     * Sets {@link #EXTRA_ON_START_LISTENER}.
     *
     * @param listener
     *            the listener.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setOnStartListener(Message listener) {
        if (listener != null)
            getArguments().putParcelable(EXTRA_ON_START_LISTENER, listener);
        else
            getArguments().remove(EXTRA_ON_START_LISTENER);
        return (T) this;
    }

    /**
     * Sets {@link #EXTRA_ON_RESUME_LISTENER}.
     *
     * @param listener
     *            the listener.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setOnResumeListener(Message listener) {
        if (listener != null)
            getArguments().putParcelable(EXTRA_ON_RESUME_LISTENER, listener);
        else
            getArguments().remove(EXTRA_ON_RESUME_LISTENER);
        return (T) this;
    }

    /**
     * Sets {@link #EXTRA_ON_PAUSE_LISTENER}.
     *
     * @param listener
     *            the listener.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setOnPauseListener(Message listener) {
        if (listener != null)
            getArguments().putParcelable(EXTRA_ON_PAUSE_LISTENER, listener);
        else
            getArguments().remove(EXTRA_ON_PAUSE_LISTENER);
        return (T) this;
    }

    /**
     * Sets {@link #EXTRA_ON_STOP_LISTENER}.
     *
     * @param listener
     *            the listener.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setOnStopListener(Message listener) {
        if (listener != null)
            getArguments().putParcelable(EXTRA_ON_STOP_LISTENER, listener);
        else
            getArguments().remove(EXTRA_ON_STOP_LISTENER);
        return (T) this;
    }

    /**
     * Sets {@link #EXTRA_ON_DISMISS_LISTENER}.
     *
     * @param listener
     *            the listener.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setOnDismissListener(Message listener) {
        if (listener != null)
            getArguments().putParcelable(EXTRA_ON_DISMISS_LISTENER, listener);
        else
            getArguments().remove(EXTRA_ON_DISMISS_LISTENER);
        return (T) this;
    }

    /**
     * Sets {@link #EXTRA_ON_CANCEL_LISTENER}.
     *
     * @param listener
     *            the listener.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setOnCancelListener(Message listener) {
        if (listener != null)
            getArguments().putParcelable(EXTRA_ON_CANCEL_LISTENER, listener);
        else
            getArguments().remove(EXTRA_ON_CANCEL_LISTENER);
        return (T) this;
    }

    /**
     * Sets {@link #EXTRA_ON_DESTROY_LISTENER}.
     *
     * @param listener
     *            the listener.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setOnDestroyListener(Message listener) {
        if (listener != null)
            getArguments().putParcelable(EXTRA_ON_DESTROY_LISTENER, listener);
        else
            getArguments().remove(EXTRA_ON_DESTROY_LISTENER);
        return (T) this;
    }

    /**
     * Sets {@link #EXTRA_USE_FIXED_DIALOG_SIZE_FOR_LARGE_SCREENS}.
     *
     * @param use
     *            use option.
     * @return "{@code this}".
     * @see #EXTRA_USE_FIXED_DIALOG_SIZE_FOR_LARGE_SCREENS
     * @see #adjustDialogSizeForLargeScreens(Window)
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setUseFixedDialogSizeForLargeScreens(boolean use) {
        // false is stored rather than removed. It is read with a default of false, so the effect
        // is the same.
        getArguments().putBoolean(EXTRA_USE_FIXED_DIALOG_SIZE_FOR_LARGE_SCREENS, use);
        return (T) this;
    }

    /**
     * Shows dialog.
     *
     * @param manager
     *            fragment manager.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T show(@NonNull FragmentManager manager) {
        // A uid must exist before the tag is built. Otherwise getUid() returns INVALID_UID and
        // every dialog would share the tag ending in ":-1".
        generateNewUidIfNotExists();
        // The tag has the form "<class name>:<uid>". A messenger provider added by tag could use
        // it to find this dialog.
        show(manager, CLASSNAME + ":" + getUid());
        return (T) this;
    }

    /**
     * Removes extras from arguments. For example, {@code removeExtras(EXTRA_TITLE, EXTRA_MESSAGE)};
     *
     * @param extras
     *            extras to remove.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T removeExtras(@NonNull String... extras) {
        Bundle args = getArguments();
        for (String extra : extras)
            args.remove(extra);

        return (T) this;
    }

    /**
     * Gets one of the buttons: {@link AlertDialog#BUTTON_POSITIVE BUTTON_POSITIVE},
     * {@link AlertDialog#BUTTON_NEUTRAL BUTTON_NEUTRAL}, {@link AlertDialog#BUTTON_NEGATIVE BUTTON_NEGATIVE} from
     * {@link AlertDialog AlertDialog}.
     *
     * @param whichButton
     *            which one to get.
     * @return one of the buttons: {@link AlertDialog#BUTTON_POSITIVE BUTTON_POSITIVE},
     *         {@link AlertDialog#BUTTON_NEUTRAL BUTTON_NEUTRAL}, {@link AlertDialog#BUTTON_NEGATIVE BUTTON_NEGATIVE}.
     */
    @Nullable
    public Button getButton(int whichButton) {
        if (dialog == null)
            return null;

        return dialog.getButton(whichButton);
    }

    /**
     * Gets toolbar.
     *
     * @return toolbar. It can be {@code null} if {@link #setUseToolbarForTitle(boolean)} is not set to {@code true}.
     */
    @Nullable
    public Toolbar getToolbar() {
        return toolbar;
    }

    private BroadcastReceiver gi3Receiver;

    private AlertDialog dialog;

    private Toolbar toolbar;

    private int screenOrientation;

    /**
     * Called when this fragment is attached to a context. {@link Fragment#onAttach(Context)} is called before this. It
     * just sends message to messengers.
     *
     * @param context
     *            the context.
     */
    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Sent after super.onAttach, so getActivity() and the fragment managers can resolve the
        // providers.
        sendMessageToMessengerProviders(EXTRA_ON_ATTACH_LISTENER);
    }

    /**
     * Called when this fragment is detached. {@link Fragment#onDetach()} is called before this. It just sends message
     * to messengers.
     */
    @CallSuper
    @Override
    public void onDetach() {
        super.onDetach();

        // Sent after super.onDetach. By then getActivity() can be null, so providers stored as the
        // parent-activity marker or found through the activity's fragment managers may not be
        // reached.
        sendMessageToMessengerProviders(EXTRA_ON_DETACH_LISTENER);
    }

    /**
     * After {@link Fragment#onCreate(Bundle)} is called, it checks to register GI3 receiver and then sends message to
     * messengers.
     */
    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the create listener is sent. A subclass receiver can therefore already
        // get broadcasts by the time providers hear about onCreate.
        checkToRegisterGi3Receiver();

        sendMessageToMessengerProviders(EXTRA_ON_CREATE_LISTENER);

        // Without any dialog extra the fragment does not show a dialog and acts as a plain
        // fragment. This lets a subclass supply its own view instead.
        boolean hasDialogExtras = false;
        for (String extra : DIALOG_EXTRAS)
            if (getArguments().containsKey(extra)) {
                hasDialogExtras = true;
                break;
            }

        // Decided from the arguments on every onCreate, including after a restore. Dialog extras
        // added after onCreate do not turn dialog mode on.
        setShowsDialog(hasDialogExtras);
    }

    /**
     * Gets context for dialog builder.
     *
     * @return the context for dialog builder.
     */
    protected Context getContextForDialogBuilder() {
        return getContext();
    }

    /**
     * Sends message to messengers, before {@link #dialog} is created.
     *
     * <p>
     * All extras data set to this dialog's arguments through public methods, such as {@link #setIcon(int)},
     * {@link #setTitle(int)}, will be used to modify the newly created dialog.
     * <p>
     * <br>
     *
     * By default, a dialog is capable of handling some things via its arguments, such as {@link #EXTRA_ICON},
     * {@link #EXTRA_TITLE}, {@link #EXTRA_MESSAGE}, {@link #EXTRA_SINGLE_CHOICE_ITEMS},
     * {@link #EXTRA_NEGATIVE_BUTTON_TITLE} and so on and so on.
     * </p>
     *
     * @param savedInstanceState
     *            bundle saved.
     * @return an {@link AlertDialog} instance.
     */
    @SuppressWarnings("deprecation")
    @CallSuper
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        // Sent before the builder runs, so a provider cannot see or change the dialog being built
        // from this message.
        sendMessageToMessengerProviders(EXTRA_ON_CREATE_DIALOG_LISTENER);

        Context context = getContextForDialogBuilder();

        AlertDialog.Builder builder;
        int theme = getThemeForDialogBuilder();
        // A theme of 0 means the context's default alert dialog theme is used.
        if (theme != 0)
            builder = new AlertDialog.Builder(context, theme);
        else
            builder = new AlertDialog.Builder(context);

        // The custom title must be set on the builder before create(). Inflating the toolbar also
        // sets the toolbar field, which the update methods below then prefer over the dialog's own
        // title.
        if (getArguments().getBoolean(EXTRA_USE_TOOLBAR_FOR_TITLE, false))
            builder.setCustomTitle(inflateToolbar());

        Object singleChoiceItems = getArguments().get(EXTRA_SINGLE_CHOICE_ITEMS);
        if (singleChoiceItems != null) {
            // Items stored as an Integer are read as a string array resource. Any other type that
            // is not String[] throws ClassCastException below.
            if (singleChoiceItems instanceof Integer)
                singleChoiceItems = getResources().getStringArray((Integer) singleChoiceItems);

            int checkedItem = getArguments().getInt(EXTRA_SINGLE_CHOICE_ITEMS_CHECKED_ITEM, -1);

            builder.setSingleChoiceItems((String[]) singleChoiceItems, checkedItem, //
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The choice is written back to the arguments. When the dialog is
                            // rebuilt, for example after a configuration change, the last chosen
                            // item stays checked.
                            getArguments().putInt(EXTRA_SINGLE_CHOICE_ITEMS_CHECKED_ITEM, which);
                            // arg1 carries the index of the clicked item.
                            sendMessageToMessengerProviders(EXTRA_SINGLE_CHOICE_ITEMS_CLICK_LISTENER, which);
                        }
                    });
        }

        // The dialog field must be set before the update methods run. Each of them does nothing
        // while the field is still null.
        dialog = builder.create();

        // Applies the values stored in the arguments to the new dialog. Button enabled states wait
        // until onStart, because AlertDialog creates its button views only once it is shown.
        updateIcon().updateTitle().updateMessage().updateNegativeButton().updateNeutralButton()
                .updatePositiveButton();

        // Sizing is only attempted on floating windows, and only LARGE and XLARGE screens are
        // changed.
        if (getArguments().getBoolean(EXTRA_USE_FIXED_DIALOG_SIZE_FOR_LARGE_SCREENS, false))
            adjustDialogSizeForLargeScreens(dialog);

        return dialog;
    }

    /**
     * Sends message to messengers, after {@link Fragment#onActivityCreated(Bundle)} is called.
     *
     * @param savedInstanceState
     *            bundle saved.
     */
    @CallSuper
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Remembers the orientation so onConfigurationChanged resizes only when the orientation
        // really changes.
        screenOrientation = getResources().getConfiguration().orientation;

        sendMessageToMessengerProviders(EXTRA_ON_ACTIVITY_CREATED_LISTENER);
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();

        sendMessageToMessengerProviders(EXTRA_ON_START_LISTENER);

        // The buttons exist only after the dialog has been shown, which DialogFragment does in
        // super.onStart. So this call must come after it.
        updateInitialButtonsState();
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();

        sendMessageToMessengerProviders(EXTRA_ON_RESUME_LISTENER);
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();

        sendMessageToMessengerProviders(EXTRA_ON_PAUSE_LISTENER);
    }

    @CallSuper
    @Override
    public void onStop() {
        super.onStop();

        sendMessageToMessengerProviders(EXTRA_ON_STOP_LISTENER);
    }

    /**
     * Called when configuration is changed. It will also handle screen orientation. See
     * {@link #EXTRA_USE_FIXED_DIALOG_SIZE_FOR_LARGE_SCREENS}. And of course, it sends message to messenger providers
     * too.
     *
     * @see #adjustDialogSizeForLargeScreens(Window)
     * @see #EXTRA_ON_CONFIGURATION_CHANGED_LISTENER
     * @see #setOnConfigurationChangedListener(Message)
     */
    @CallSuper
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Other configuration changes, such as a locale change, do not resize the dialog. The
        // listener message is still sent for them.
        if (getArguments().getBoolean(EXTRA_USE_FIXED_DIALOG_SIZE_FOR_LARGE_SCREENS, false)
                && newConfig.orientation != screenOrientation) {
            screenOrientation = newConfig.orientation;
            // This local getDialog() shadows the field of the same name. It reads the dialog the
            // fragment currently holds.
            Dialog dialog = getDialog();
            if (dialog != null)
                adjustDialogSizeForLargeScreens(dialog);
        }

        sendMessageToMessengerProviders(EXTRA_ON_CONFIGURATION_CHANGED_LISTENER);
    }

    @CallSuper
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        sendMessageToMessengerProviders(EXTRA_ON_DISMISS_LISTENER);
    }

    @CallSuper
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        sendMessageToMessengerProviders(EXTRA_ON_CANCEL_LISTENER);
    }

    /**
     * It checks to unregister GI3 receiver before {@code super} is called, then sends message to messenger providers.
     */
    @CallSuper
    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, while getContext() is still valid.
        checkToUnregisterGi3Receiver();

        super.onDestroy();

        // Sent after super.onDestroy. Providers found through fragment managers may already be
        // gone.
        sendMessageToMessengerProviders(EXTRA_ON_DESTROY_LISTENER);
    }

    /**
     * Inflates toolbar layout. This layout file must define:
     * <ul>
     * <li>{@link Toolbar Toolbar} component must have id {@link R.id#fad7_f5f48ccd__toolbar}</li>
     * <li>The returned view is what will be added to builder.</li>
     * </ul>
     * By default, it uses {@link Themes#inflateToolbar(Context, int, int, boolean)} to inflate toolbar.
     *
     * @return toolbar layout.
     */
    @SuppressWarnings("ConstantConditions")
    @NonNull
    @MainThread
    protected View inflateToolbar() {
        boolean styleAsActionBar = getArguments().getBoolean(EXTRA_USE_ACTION_BAR_STYLE_FOR_TOOLBAR, false);
        // A custom layout must contain a Toolbar with the library's toolbar id, or the lookup in
        // Themes cannot find it.
        int tbLayout = getArguments().getInt(EXTRA_TOOLBAR_LAYOUT, R.layout.fad7_f5f48ccd__toolbar);
        final View[] toolbarViews = Themes.inflateToolbar(getContext(), tbLayout,
                R.id.fad7_f5f48ccd__toolbar, styleAsActionBar);
        // By this convention index 1 is the Toolbar itself and index 0 is the root view that is
        // used as the custom title.
        toolbar = (Toolbar) toolbarViews[1];

        int tbMenu = getArguments().getInt(EXTRA_TOOLBAR_MENU, 0);
        if (tbMenu != 0) {
            // A menu id of 0 means no menu and no click handling.
            toolbar.inflateMenu(tbMenu);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // arg1 is the menu item's id, not its position.
                    sendMessageToMessengerProviders(MSG_TOOLBAR_MENU_ITEM_CLICKED, //
                            item.getItemId());
                    // Always reports the click as handled, so the toolbar does no default
                    // handling.
                    return true;
                }
            });
        }

        return toolbarViews[0];
    }

    /**
     * Updates buttons' state only one time. This method must be called during {@link #onStart()} method if overriding.
     * {@link AlertDialog} instance must be created first, so this must be called after {@link #dialog} is created.
     *
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    protected <T extends Fad7> T updateInitialButtonsState() {
        // The flag in the arguments survives rebuilds. Enabled states are applied only once for
        // the fragment's lifetime, so a later onStart does not overwrite changes a provider made
        // to the buttons.
        if (dialog != null && !getArguments().getBoolean(EXTRA_UPDATED_INITIAL_BUTTONS_STATES, false)) {
            String[] buttonExtras = {//
                    EXTRA_NEGATIVE_BUTTON_ENABLED, //
                    EXTRA_NEUTRAL_BUTTON_ENABLED, //
                    EXTRA_POSITIVE_BUTTON_ENABLED, //
                    };
            int[] buttons = {//
                    DialogInterface.BUTTON_NEGATIVE, //
                    DialogInterface.BUTTON_NEUTRAL, //
                    DialogInterface.BUTTON_POSITIVE, //
                    };

            // The two arrays line up by index: negative, neutral, positive.
            for (int i = 0; i < 3; ++i) {
                if (getArguments().containsKey(buttonExtras[i])) {
                    Button button = dialog.getButton(buttons[i]);
                    // A button that was never set has no view, so its enabled state is ignored.
                    if (button != null)
                        button.setEnabled(getArguments().getBoolean(buttonExtras[i]));
                }
            }

            // The flag is set even when no button had a stored state, so this loop runs at most
            // once.
            getArguments().putBoolean(EXTRA_UPDATED_INITIAL_BUTTONS_STATES, true);
        }

        return (T) this;
    }

    /**
     * <p>
     * Sends a prepared message, which has been put in the arguments, to all messenger providers. The message must
     * exist (non-{@code null}) otherwise this message won't be sent.
     * </p>
     * <p>
     * For complicated messages, callers can {@link #getArguments() get} arguments, manipulate it, put it back and then
     * call this method to send the updated message.
     * </p>
     *
     * @param extra
     *            extra's value.
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(Message)
     * @see #sendMessageToMessengerProviders(int)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     */
    @SuppressWarnings("unchecked")
    @NonNull
    protected <T extends Fad7> T sendMessageToMessengerProviders(@NonNull String extra) {
        return sendMessageToMessengerProviders(extra, 0);
    }

    /**
     * <p>
     * Sends a prepared message, which has been put in the arguments, to all messenger providers. The message must
     * exist (non-{@code null}) otherwise this message won't be sent.
     * </p>
     * <p>
     * For complicated messages, callers can {@link #getArguments() get} arguments, manipulate it, put it back and then
     * call this method to send the updated message.
     * </p>
     *
     * @param extra
     *            extra's value.
     * @param arg1
     *            parameter in the message.
     * @see #sendMessageToMessengerProviders(String)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(Message)
     * @see #sendMessageToMessengerProviders(int)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     */
    @SuppressWarnings("unchecked")
    @NonNull
    protected <T extends Fad7> T sendMessageToMessengerProviders(@NonNull String extra, int arg1) {
        return sendMessageToMessengerProviders(extra, arg1, 0);
    }

    /**
     * <p>
     * Sends a prepared message, which has been put in the arguments, to all messenger providers. The message must
     * exist (non-{@code null}) otherwise this message won't be sent.
     * </p>
     * <p>
     * For complicated messages, callers can {@link #getArguments() get} arguments, manipulate it, put it back and then
     * call this method to send the updated message.
     * </p>
     *
     * @param extra
     *            extra's value.
     * @param arg1
     *            parameter in the message.
     * @param arg2
     *            parameter in the message.
     * @see #sendMessageToMessengerProviders(String)
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(Message)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     * @see #sendMessageToMessengerProviders(int)
     */
    @SuppressWarnings("unchecked")
    @NonNull
    protected <T extends Fad7> T sendMessageToMessengerProviders(@NonNull String extra, final int arg1,
            final int arg2) {
        // The stored Message is changed in place. arg1 and arg2 stay on it in the arguments until
        // the next send overwrites them.
        Message msg = getArguments().getParcelable(extra);
        if (msg == null)
            return (T) this;

        msg.arg1 = arg1;
        msg.arg2 = arg2;

        return sendMessageToMessengerProviders(msg);
    }

    /**
     * <p>
     * Creates a new message with {@code what} then sends to all messenger providers immediately.
     * </p>
     *
     * @param what
     *            {@link android.os.Message#what what}.
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(Message)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     * @see #sendMessageToMessengerProviders(String)
     */
    @SuppressWarnings("unchecked")
    @NonNull
    protected <T extends Fad7> T sendMessageToMessengerProviders(int what) {
        return sendMessageToMessengerProviders(what, 0);
    }

    /**
     * <p>
     * Creates a new message with {@code what} then sends to all messenger providers immediately.
     * </p>
     *
     * @param what
     *            {@link android.os.Message#what what}.
     * @param arg1
     *            parameter in the message.
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(Message)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     * @see #sendMessageToMessengerProviders(String)
     */
    @SuppressWarnings("unchecked")
    @NonNull
    protected <T extends Fad7> T sendMessageToMessengerProviders(int what, int arg1) {
        return sendMessageToMessengerProviders(what, arg1, 0);
    }

    /**
     * <p>
     * Creates a new message with {@code what} then sends to all messenger providers immediately.
     * </p>
     *
     * @param what
     *            {@link android.os.Message#what what}.
     * @param arg1
     *            parameter in the message.
     * @param arg2
     *            parameter in the message.
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(Message)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     * @see #sendMessageToMessengerProviders(String)
     */
    @SuppressWarnings("unchecked")
    @NonNull
    protected <T extends Fad7> T sendMessageToMessengerProviders(int what, int arg1, int arg2) {
        // The message has no target Handler. It only carries the fields that are copied out to
        // each messenger.
        Message msg = Message.obtain(null, what);
        msg.arg1 = arg1;
        msg.arg2 = arg2;

        return sendMessageToMessengerProviders(msg);
    }

    /**
     * {@link Messenger#send(Message) Sends} the message {@code msg} to all {@link #EXTRA_MESSENGER_PROVIDER_IDS}.
     *
     * @param msg
     *            the message.
     * @see #sendMessageToMessengerProviders(String)
     * @see #sendMessageToMessengerProviders(String, int)
     * @see #sendMessageToMessengerProviders(String, int, int)
     * @see #sendMessageToMessengerProviders(int)
     * @see #sendMessageToMessengerProviders(int, int)
     * @see #sendMessageToMessengerProviders(int, int, int)
     * @see #getMessengersFromProviders()
     */
    @SuppressWarnings("unchecked")
    @NonNull
    protected <T extends Fad7> T sendMessageToMessengerProviders(Message msg) {
        // With no providers at all, the message is dropped and nothing is built.
        Collection<Messenger> messengers = getMessengersFromProviders();
        if (messengers == null || messengers.isEmpty())
            return (T) this;

        // The copy keeps the caller's message and the one stored in the arguments unchanged. obj
        // is set to this dialog so a receiver can tell which dialog sent it.
        Message outMsg = Message.obtain(msg);
        outMsg.obj = this;

        for (Messenger m : messengers) {
            try {
                // Each messenger gets its own copy, because a Message must not be sent twice. A
                // failing target is logged and skipped, so the others still get the message.
                m.send(Message.obtain(outMsg));
            } catch (RemoteException e) {
                /* The target may be dead; just log the error. */
                Log.e("FAD7_F5F48CCD_24.1.0", e.getMessage(), e);
            }
        }

        return (T) this;
    }

    /**
     * Gets messengers from {@link #EXTRA_MESSENGER_PROVIDER_IDS}.
     *
     * @return the messengers.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    protected Collection<Messenger> getMessengersFromProviders() {
        // An unknown id here, one that is not a marker and has neither prefix, throws
        // IllegalArgumentException and stops the whole send.
        HashSet<String> ids = (HashSet<String>) getArguments().getSerializable(EXTRA_MESSENGER_PROVIDER_IDS);
        if (ids == null || ids.isEmpty())
            return null;

        ArrayList<Messenger> ret = new ArrayList<>();
        // The label lets the inner search over fragment managers move straight to the next id once
        // a provider is found.
        fa: for (String id : ids) {
            if (MESSENGER_PROVIDER_AS_PARENT_ACTIVITY.equals(id)) {
                if (getActivity() instanceof MessengerProvider<?>)
                    ret.add(((MessengerProvider) getActivity()).getMessenger(this));
                continue;
            }

            if (MESSENGER_PROVIDER_AS_SELF.equals(id)) {
                if (this instanceof MessengerProvider<?>)
                    ret.add(((MessengerProvider) this).getMessenger(this));
                continue;
            }

            // Searched in this order: this fragment's own manager, its child manager, then the
            // activity's support manager. Each manager is used at most once.
            List<FragmentManager> fms = new ArrayList<>();
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null)
                fms.add(fragmentManager);
            fragmentManager = getChildFragmentManager();
            if (fragmentManager != null && !fms.contains(fragmentManager))
                fms.add(fragmentManager);
            if (getActivity() != null) {
                fragmentManager = getActivity().getSupportFragmentManager();
                if (fragmentManager != null && !fms.contains(fragmentManager))
                    fms.add(fragmentManager);
            }

            String tag = null;
            Integer fragmentId = null;

            if (id.startsWith(MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_TAG)) {
                tag = id.substring(MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_TAG.length());
            } else if (id.startsWith(MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_ID)) {
                // An id whose number cannot be parsed throws NumberFormatException.
                fragmentId = Integer.parseInt(id.substring(MESSENGER_PROVIDER_PREFIX_ID_FRAGMENT_ID.length()));
            } else {
                throw new IllegalArgumentException(MSG_ERROR_INVALID_MESSENGER_PROVIDER + ": " + id);
            }

            for (FragmentManager fm : fms) {
                Fragment fragment = null;

                if (tag != null)
                    fragment = fm.findFragmentByTag(tag);
                else if (fragmentId != null)
                    fragment = fm.findFragmentById(fragmentId);

                if (fragment == null)
                    continue;

                if (fragment instanceof MessengerProvider<?>) {
                    ret.add(((MessengerProvider) fragment).getMessenger(this));
                    // Takes only the first match. The same fragment is not added twice through a
                    // second manager.
                    continue fa;
                }

                /* A fragment was found but it is not a messenger provider. */
                break;
            }// for

            /*
             * If the support fragment managers could not help, find from the framework's fragment manager.
             */
            Object criteria = tag != null ? tag : fragmentId;
            // Ids not found in the support managers are tried in the framework fragment manager. A
            // miss there adds nothing.
            Messenger tmpMessenger = findMessengerFromOsFragmentManagers(criteria);
            if (tmpMessenger != null)
                ret.add(tmpMessenger);

        }// fa:

        // No resolved messengers gives null, not an empty list. Callers check for both.
        return ret.isEmpty() ? null : ret;
    }

    /**
     * Looks up a tag (String) or an id (Integer) in the activity's framework fragment manager.
     * Returns null when nothing matches or the match is not a MessengerProvider.
     */
    protected Messenger findMessengerFromOsFragmentManagers(@NonNull Object criteria) {
        List<android.app.FragmentManager> fms = new ArrayList<>();

        if (getActivity() != null) {
            android.app.FragmentManager fm = getActivity().getFragmentManager();
            if (fm != null && !fms.contains(fm))
                fms.add(fm);
        }

        for (android.app.FragmentManager fm : fms) {
            android.app.Fragment fragment = null;

            if (criteria instanceof String) {
                fragment = fm.findFragmentByTag((String) criteria);

            } else if (criteria instanceof Integer) {
                fragment = fm.findFragmentById((Integer) criteria);

            } else {
                throw new IllegalArgumentException(MSG_ERROR_INVALID_MESSENGER_PROVIDER + ": " + criteria);
            }

            if (fragment == null)
                continue;

            if (fragment instanceof MessengerProvider<?>) {
                return ((MessengerProvider) fragment).getMessenger(this);
            }

            // The first fragment that matches decides the result. A match that is not a provider
            // ends the search.
            return null;
        }

        return null;
    }

    /**
     * Sets activity result. This method shortcut for {@code getActivity().setResult(resultCode, data)}.
     *
     * @param resultCode
     *            result code.
     * @param data
     *            data.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    protected <T extends Fad7> T setActivityResult(int resultCode, Intent data) {
        // Needs the fragment to be attached. getActivity() is not null-checked here.
        getActivity().setResult(resultCode, data);
        return (T) this;
    }

    /**
     * Sets activity result. This method shortcut for {@code getActivity().setResult(resultCode, data)}.
     *
     * @param resultCode
     *            result code.
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    protected <T extends Fad7> T setActivityResult(int resultCode) {
        return setActivityResult(resultCode, null);
    }

    /**
     * Checks to see if this activity is finishing.
     *
     * @return {@code true} if this activity is finishing.
     * @see Activity#isFinishing()
     */
    protected boolean isActivityFinishing() {
        return getActivity().isFinishing();
    }

    /**
     * Finishes activity. This method shortcut for {@code getActivity().finish()}.
     *
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    protected <T extends Fad7> T finishActivity() {
        getActivity().finish();
        return (T) this;
    }

    /**
     * Finishes activity with result code and data. This method shortcut for {@code getActivity().finish()}.
     *
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    protected <T extends Fad7> T finishActivity(int result, Intent data) {
        setActivityResult(result, data);
        return finishActivity();
    }

    /**
     * Finishes activity with result code. This method shortcut for {@code getActivity().finish()}.
     *
     * @return "{@code this}".
     */
    @NonNull
    @SuppressWarnings("unchecked")
    protected <T extends Fad7> T finishActivity(int result) {
        return finishActivity(result, null);
    }

    /**
     * Gets activity as an instance of {@link androidx.appcompat.app.AppCompatActivity AppCompatActivity}. This method
     * will return {@code null} if {@link #getActivity() current activity} does not extend
     * {@link androidx.appcompat.app.AppCompatActivity AppCompatActivity}.
     *
     * @return the activity, or {@code null} if {@link #getActivity() current activity} does not extend
     *         {@link androidx.appcompat.app.AppCompatActivity AppCompatActivity}.
     */
    @Nullable
    protected AppCompatActivity getAppCompatActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity)
            return (AppCompatActivity) activity;
        return null;
    }

    /**
     * Gets activity (as an instance of {@link ActivityWithFragments}.
     *
     * @return activity, or {@code null} if {@link #getActivity() current activity} does not extend
     *         {@link ActivityWithFragments}.
     */
    @Nullable
    protected ActivityWithFragments getAwf() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActivityWithFragments)
            return (ActivityWithFragments) activity;
        return null;
    }

    /**
     * Checks to register GI3 receiver.
     *
     * @see #shouldUseGi3()
     */
    protected void checkToRegisterGi3Receiver() {
        IntentFilter filter = shouldUseGi3();
        if (filter == null)
            return;

        /* Double-check to make sure it's not existing, to avoid leaking. */
        checkToUnregisterGi3Receiver();

        gi3Receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String category = null;
                Set<String> categories = intent.getCategories();
                if (categories != null)
                    category = categories.iterator().next(); /* Just take the 1st one */

                onReceiveGi3Broadcast(this, context, intent, category, intent.getAction(), intent.getData());
            }
        };

        try {
            // A registration failure is logged and not thrown, so onCreate goes on without
            // broadcasts.
            Gi3.registerReceiver(getContext(), gi3Receiver, filter);
        } catch (Throwable t) {
            Log.e("FAD7_F5F48CCD_24.1.0", t.getMessage(), t);
        }
    }

    /**
     * Checks to unregister GI3 receiver.
     *
     * @see #shouldUseGi3()
     */
    protected void checkToUnregisterGi3Receiver() {
        BroadcastReceiver tmpReceiver = gi3Receiver;
        // The field is cleared before unregistering. A second call, or an exception below, cannot
        // try to unregister the same receiver twice.
        gi3Receiver = null;
        if (tmpReceiver != null) {
            try {
                // Unregisters with the plain Context, while registration went through Gi3. A
                // failure is logged and not thrown.
                getContext().unregisterReceiver(tmpReceiver);
            } catch (Throwable t) {
                Log.e("FAD7_F5F48CCD_24.1.0", t.getMessage(), t);
            }
        }
    }

    /**
     * If this method returns a non-{@code null} value, the method
     * {@link #onReceiveGi3Broadcast(BroadcastReceiver, Context, Intent, String, String, Uri)} will be called when a
     * GI3 broadcast is posted. It's created with
     * {@link #checkToRegisterGi3Receiver()}/{@link #checkToUnregisterGi3Receiver()}. By default,
     * it returns {@code null} to disable this feature. Subclasses need to override this method to change default
     * behavior.
     *
     * @return an {@link IntentFilter IntentFilter} or {@code null} to disable this feature (default).
     * @see IntentFilter
     */
    @Nullable
    protected IntentFilter shouldUseGi3() {
        return null;
    }

    /**
     * Called when a GI3 broadcast is posted.
     *
     * @param receiver
     *            the receiver.
     * @param context
     *            the context passed to the receiver.
     * @param intent
     *            the received intent.
     * @param category
     *            the first category of the intent, or {@code null}.
     * @param action
     *            the intent's action.
     * @param data
     *            the intent's data.
     */
    protected void onReceiveGi3Broadcast(BroadcastReceiver receiver, Context context, Intent intent, String category,
            String action, Uri data) {
        /* Override this method in its subclasses. */
    }

    /**
     * Fixes dialog's size for large screens.
     *
     * @param dialog
     *            the one needs to fix the size.
     */
    public static void adjustDialogSizeForLargeScreens(@NonNull Dialog dialog) {
        adjustDialogSizeForLargeScreens(dialog.getWindow());
    }

    /**
     * Fixes dialog's window sizes for large screens. The extra {@link #EXTRA_USE_FIXED_DIALOG_SIZE_FOR_LARGE_SCREENS}
     * should be set on the arguments {@link Bundle}} instead of calling this method.
     *
     * @param window
     *            the window.
     * @see #getArguments()
     * @see #EXTRA_USE_FIXED_DIALOG_SIZE_FOR_LARGE_SCREENS
     */
    public static void adjustDialogSizeForLargeScreens(@NonNull Window window) {
        // Windows that are not floating, such as full-screen dialog themes, keep their layout.
        if (!window.isFloating())
            return;

        ScreenSize currentScreenSize = ScreenSize.getCurrent(window.getContext());
        switch (currentScreenSize) {
            case LARGE:
            case XLARGE:
                DisplayMetrics displayMetrics = window.getContext().getResources().getDisplayMetrics();
                // Orientation comes from the pixel sizes, not from the configuration. A square
                // display counts as landscape.
                boolean isPortrait = displayMetrics.widthPixels < displayMetrics.heightPixels;
                // For example, an XLARGE portrait screen 1600 px wide gives 1600 × 0.7 = 1120 px.
                // Portrait uses the minor width factor and the major height factor.
                int dialogWidth = (int) (displayMetrics.widthPixels
                        * (isPortrait ? currentScreenSize.fixedWidthMinor : currentScreenSize.fixedWidthMajor));
                // For example, a LARGE landscape screen 1200 px high gives 1200 × 0.9 = 1080 px.
                // Casting to int truncates any fraction.
                int dialogHeight = (int) (displayMetrics.heightPixels
                        * (isPortrait ? currentScreenSize.fixedHeightMajor : currentScreenSize.fixedHeightMinor));
                window.setLayout(dialogWidth, dialogHeight);
                // SMALL, NORMAL and UNDEFINED screens keep their size, even though their factors
                // are 1.
                break;

        }// switch
    }

}
