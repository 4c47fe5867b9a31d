package bratania.android.fad7;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import bratania.android.fad7.utils.Themes;
import bratania.android.res.intents.ActivityBuilder;

/**
 * An AppCompat activity that lays out what its own intent asks for, as {@link IntentBuilder} set
 * it: a toolbar used as the action bar (with home-as-up), padding, a layout, and the fragments to
 * add to the containers of that layout.
 * <p>
 * A subclass may change its intent through {@link #assignIntentBuilder()} before calling
 * {@code super.onCreate()}, and call {@link #loadFragments()} again after adding more fragments.
 * Back presses go first to its {@link Fad7} fragments, through {@link Fad7#onBackPressed()}.
 * </p>
 */
public class ActivityWithFragments extends AppCompatActivity {

    /**
     * Prefix of the extra keys, so they do not clash with other extras put in the same intent.
     */
    private static final String CLASSNAME = ActivityWithFragments.class.getName();

    /**
     * An {@link ArrayList} of {@link FragmentInfo}, in the order they were added.
     */
    public static final String EXTRA_FRAGMENT_INFO_LIST = CLASSNAME + ".FRAGMENT_INFO_LIST";

    private static final String EXTRA_USE_TOOLBAR_AS_ACTION_BAR = CLASSNAME + ".USE_TOOLBAR_AS_ACTION_BAR",
            EXTRA_HOME_AS_UP = CLASSNAME + ".HOME_AS_UP",
            EXTRA_PADDING = CLASSNAME + ".PADDING",
            EXTRA_LAYOUT_ID = CLASSNAME + ".LAYOUT_ID";

    /**
     * Padding around the layout.
     */
    public enum Padding {
        /**
         * {@code fad7_f5f48ccd__padding_large} on every side.
         */
        ALL
    }

    /**
     * A fragment class, and the id of the container view it goes in.
     */
    public static class FragmentInfo implements Parcelable {

        public final String className;
        public final int id;

        public FragmentInfo(@NonNull String className, @IdRes int id) {
            this.className = className;
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(className);
            dest.writeInt(id);
        }

        public static final Creator<FragmentInfo> CREATOR = new Creator<FragmentInfo>() {
            @Override
            public FragmentInfo createFromParcel(Parcel source) {
                return new FragmentInfo(source.readString(), source.readInt());
            }

            @Override
            public FragmentInfo[] newArray(int size) {
                return new FragmentInfo[size];
            }
        };
    }

    /**
     * Builds the intent of an {@link ActivityWithFragments}.
     */
    public static class IntentBuilder extends ActivityBuilder {

        public IntentBuilder(@NonNull Context context, @NonNull Class<? extends ActivityWithFragments> activityClass) {
            super(context, activityClass);
        }

        IntentBuilder(@NonNull Context context, @NonNull Intent intent) {
            super(context, intent);
        }

        /**
         * A toolbar above the layout becomes the action bar.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setUseToolbarAsActionBar() {
            getIntent().putExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, true);
            return (T) this;
        }

        /**
         * Shows the action bar's up button, which then acts as a back press.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setHomeAsUp(boolean homeAsUp) {
            getIntent().putExtra(EXTRA_HOME_AS_UP, homeAsUp);
            return (T) this;
        }

        /**
         * Each setter returns the builder as the type the caller asks for, so calls chain on
         * subclasses. Asking for a type the builder is not throws ClassCastException.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setPadding(Padding padding) {
            // The enum goes in as a Serializable. Enum constants keep their identity when read
            // back, so {@code onCreate} can compare with {@code ==}.
            getIntent().putExtra(EXTRA_PADDING, padding);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setLayoutId(@LayoutRes int layoutId) {
            getIntent().putExtra(EXTRA_LAYOUT_ID, layoutId);
            return (T) this;
        }

        /**
         * Adds a fragment, which {@link #loadFragments()} puts in the view {@code containerId}.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T addFragment(@NonNull Class<? extends Fragment> fragmentClass,
                @IdRes int containerId) {
            // The list is read back, appended to and stored again, so fragments keep the order
            // they were added in. A class added twice gets two entries.
            ArrayList<FragmentInfo> list = getIntent().getParcelableArrayListExtra(EXTRA_FRAGMENT_INFO_LIST);
            if (list == null)
                list = new ArrayList<>();
            list.add(new FragmentInfo(fragmentClass.getName(), containerId));
            getIntent().putParcelableArrayListExtra(EXTRA_FRAGMENT_INFO_LIST, list);
            return (T) this;
        }
    }

    public Context getContext() {
        return this;
    }

    /**
     * A builder over this activity's own intent: what it sets is read by {@link #onCreate(Bundle)}
     * and {@link #loadFragments()}.
     */
    @NonNull
    public IntentBuilder assignIntentBuilder() {
        return new IntentBuilder(this, getIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final boolean useToolbar = intent.getBooleanExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, false);
        final int layoutId = intent.getIntExtra(EXTRA_LAYOUT_ID, 0);
        final Object padding = intent.getSerializableExtra(EXTRA_PADDING);

        // With none of these set, no content view is made here.
        if (useToolbar || layoutId != 0 || padding != null) {
            final LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);

            Toolbar toolbar = null;
            if (useToolbar) {
                // The theme's own action bar gives way to the toolbar.
                supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                // The first view is the one added to the layout; the second is the toolbar within
                // it.
                final View[] views = Themes.inflateToolbar(this, R.layout.fad7_f5f48ccd__toolbar,
                        R.id.fad7_f5f48ccd__toolbar, true);
                toolbar = (Toolbar) views[1];
                root.addView(views[0]);
            }

            final FrameLayout body = new FrameLayout(this);
            if (padding == Padding.ALL) {
                final int p = getResources().getDimensionPixelSize(R.dimen.fad7_f5f48ccd__padding_large);
                body.setPadding(p, p, p, p);
            }
            // With height 0 and weight 1, the body takes all the height left below the toolbar.
            root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            if (layoutId != 0)
                getLayoutInflater().inflate(layoutId, body, true);

            // The toolbar is made the action bar only once it is in the content view.
            setContentView(root);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(intent.getBooleanExtra(EXTRA_HOME_AS_UP, false));
            }
        }

        // Runs after the content view is set, so the container ids can be found.
        loadFragments();
    }

    /**
     * Adds each fragment of {@link #EXTRA_FRAGMENT_INFO_LIST} whose container holds none yet, so it
     * can be called again after more fragments were added, and leaves restored fragments alone.
     */
    protected void loadFragments() {
        final ArrayList<FragmentInfo> list = getIntent().getParcelableArrayListExtra(EXTRA_FRAGMENT_INFO_LIST);
        if (list == null)
            return;

        final FragmentManager fm = getSupportFragmentManager();
        for (FragmentInfo info : list) {
            // After a re-creation the manager has restored the fragments, so these containers are
            // skipped. A container listed twice gets only its first fragment.
            if (fm.findFragmentById(info.id) != null)
                continue;
            // The fragment is made by class name, so it needs a public constructor with no
            // arguments.
            final Fragment fragment = fm.getFragmentFactory().instantiate(getClassLoader(), info.className);
            // commitNow, not commit, so the check above sees this fragment when the same container
            // comes up again.
            fm.beginTransaction().add(info.id, fragment).commitNow();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up button acts as a back press, so Fad7 fragments get it first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The fragment added last is asked first.
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            final Fragment fragment = fragments.get(i);
            // The first Fad7 that returns true takes the press. The activity handles it only if
            // none does.
            if (fragment instanceof Fad7 && ((Fad7) fragment).onBackPressed())
                return;
        }
        super.onBackPressed();
    }
}
