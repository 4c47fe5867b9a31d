/*
 * Shows the home page as a RecyclerView of banners, and opening a tapped banner's web address
 * starts an ACTION_VIEW intent. It can also show a card above the list offering to install, update
 * or open an embedded app. A background task reads the installed version code of that app and
 * picks the card's action and text. A package broadcast receiver reruns the task when that app's
 * package is added, replaced or removed. The receiver is registered in onCreateView only when
 * CONTAINER_APP_IDS matches and an activity exists, and it is unregistered in onDestroy.
 */
package com.pririrex.dashboard.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.pririrex.dashboard.MainActivity;
import com.pririrex.dashboard.R;
import com.pririrex.dashboard.adapters.BannersAdapter;
import com.pririrex.dashboard.fragments.base.BasePageFragment;

public class HomeBannersFragment extends BasePageFragment implements BannersAdapter.BannersClickListener {

    /**
     * Package names checked in onCreateView; the card logic and the package receiver start only
     * when this array holds the id matched there.
     */
    private static final String[] CONTAINER_APP_IDS = {
    };

    /**
     * Used both to build the IntentFilter and to check actions in onReceive, so an action added
     * here is registered and accepted.
     */
    private static final String[] PACKAGE_EVENT_ACTIONS = {
            Intent.ACTION_PACKAGE_ADDED,
            Intent.ACTION_PACKAGE_REPLACED,
            Intent.ACTION_PACKAGE_REMOVED
    };

    private RecyclerView mRecyclerView;
    /**
     * Holds the layout's ViewStub until inflateCard replaces it with the inflated view, which is
     * why callers test instanceof ViewStub.
     */
    private View mCard;
    /**
     * Chosen by EmbeddedAppActionUpdater.onPostExecute and null before that runs.
     */
    private EmbeddedAppAction embeddedAppAction;

    /**
     * Non-null only after registration, so it also marks that the view was created before and the
     * card should be shown rather than hidden.
     */
    private PackageEventReceiver mPackageEventReceiver;

    /**
     * Each embedded app has install, open and update constants that share package ids and differ
     * in icon, title and hint; the get*Action methods map any constant to its sibling for the same
     * app.
     */
    private enum EmbeddedAppAction {
        INSTALL_PIPTEC_CLASSIC("com.example.piptecgreen", "com.example.piptecclassic", 0,
                R.drawable.app_ic_drawer_file_download_dark, R.string.text__install_piptec_classic,
                R.string.text__install_hint, R.string.text__installing_piptec_classic),
        OPEN_PIPTEC_CLASSIC("com.example.piptecgreen", "com.example.piptecclassic", 0,
                R.drawable.app_ic_drawer_launch_dark, R.string.text__open_piptec_classic,
                R.string.text__open_hint, R.string.text__installing_piptec_classic),
        UPDATE_PIPTEC_CLASSIC("com.example.piptecgreen", "com.example.piptecclassic", 0,
                R.drawable.app_ic_drawer_update_dark, R.string.text__update_piptec_classic,
                R.string.text__update_hint, R.string.text__installing_piptec_classic),
        INSTALL_MURDERED_OUT_MIDNIGHT("com.example.murderedout", "com.example.murderedoutmidnight", 0,
                R.drawable.app_ic_drawer_file_download_dark, R.string.text__install_murdered_out_midnight,
                R.string.text__install_hint, R.string.text__installing_murdered_out_midnight),
        OPEN_MURDERED_OUT_MIDNIGHT("com.example.murderedout", "com.example.murderedoutmidnight", 0,
                R.drawable.app_ic_drawer_launch_dark, R.string.text__open_murdered_out_midnight,
                R.string.text__open_hint, R.string.text__installing_murdered_out_midnight),
        UPDATE_MURDERED_OUT_MIDNIGHT("com.example.murderedout", "com.example.murderedoutmidnight", 0,
                R.drawable.app_ic_drawer_update_dark, R.string.text__update_murdered_out_midnight,
                R.string.text__update_hint, R.string.text__installing_murdered_out_midnight);

        public final String containerAppId;
        public final String embeddedAppId;
        public final int rawIdApkFile;
        @DrawableRes public final int resIcon;
        @StringRes public final int resTitle;
        @StringRes public final int resHint;
        @StringRes public final int resInstallingText;

        EmbeddedAppAction(String containerAppId, String embeddedAppId,
                          @RawRes int rawIdApkFile,
                          @DrawableRes int resIcon,
                          @StringRes int resTitle,
                          @StringRes int resHint,
                          @StringRes int resInstallingText) {
            this.containerAppId = containerAppId;
            this.embeddedAppId = embeddedAppId;
            this.rawIdApkFile = rawIdApkFile;
            this.resIcon = resIcon;
            this.resTitle = resTitle;
            this.resHint = resHint;
            this.resInstallingText = resInstallingText;
        }

        /**
         * For example, OPEN_PIPTEC_CLASSIC returns INSTALL_PIPTEC_CLASSIC; every current constant
         * has a case, so the trailing null only satisfies the compiler.
         */
        public EmbeddedAppAction getInstallAction() {
            switch (this) {
                case UPDATE_MURDERED_OUT_MIDNIGHT:
                case INSTALL_MURDERED_OUT_MIDNIGHT:
                case OPEN_MURDERED_OUT_MIDNIGHT:
                    return INSTALL_MURDERED_OUT_MIDNIGHT;
                case UPDATE_PIPTEC_CLASSIC:
                case INSTALL_PIPTEC_CLASSIC:
                case OPEN_PIPTEC_CLASSIC:
                    return INSTALL_PIPTEC_CLASSIC;
            }
            return null;
        }

        /**
         * Same grouping as getInstallAction, returning the app's open constant.
         */
        public EmbeddedAppAction getOpenAction() {
            switch (this) {
                case UPDATE_MURDERED_OUT_MIDNIGHT:
                case INSTALL_MURDERED_OUT_MIDNIGHT:
                case OPEN_MURDERED_OUT_MIDNIGHT:
                    return OPEN_MURDERED_OUT_MIDNIGHT;
                case UPDATE_PIPTEC_CLASSIC:
                case INSTALL_PIPTEC_CLASSIC:
                case OPEN_PIPTEC_CLASSIC:
                    return OPEN_PIPTEC_CLASSIC;
            }
            return null;
        }

        /**
         * Same grouping, returning the app's update constant.
         */
        public EmbeddedAppAction getUpdateAction() {
            switch (this) {
                case UPDATE_MURDERED_OUT_MIDNIGHT:
                case INSTALL_MURDERED_OUT_MIDNIGHT:
                case OPEN_MURDERED_OUT_MIDNIGHT:
                    return UPDATE_MURDERED_OUT_MIDNIGHT;
                case UPDATE_PIPTEC_CLASSIC:
                case INSTALL_PIPTEC_CLASSIC:
                case OPEN_PIPTEC_CLASSIC:
                    return UPDATE_PIPTEC_CLASSIC;
            }
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout supplies the list (android.R.id.list), the card stub (R.id.card) and the
        // moreApps view used below.
        View rootView = inflater.inflate(R.layout.fragment_recyclerview_bare, container, false);

        mRecyclerView = ButterKnife.findById(rootView, android.R.id.list);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The fragment is passed as the click listener so banner taps reach onBannerClick.
        BannersAdapter adapter = new BannersAdapter(getActivity(), this);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        Activity activity = getActivity();

        // Set only when CONTAINER_APP_IDS lists the id; it gates the version lookup, the receiver
        // and re-showing the card.
        boolean contains = false;

        for (String app : CONTAINER_APP_IDS) {
            if ("com.example.piptec".equals(app)) {
                contains = true;
                break;
            }
        }

        mCard = ButterKnife.findById(rootView, R.id.card);

        ButterKnife.findById(rootView, R.id.moreApps).setVisibility(View.VISIBLE);

        // First creation: keep the card hidden until the lookup decides what it shows; it stays
        // hidden if contains is false or there is no activity.
        if (mPackageEventReceiver == null) {
            mCard.setVisibility(View.GONE);

            if (contains && activity != null) {
                new EmbeddedAppActionUpdater().execute();

                mPackageEventReceiver = new PackageEventReceiver();

                IntentFilter ifilter = new IntentFilter();
                // Package broadcasts carry a package: URI, so without this data scheme the filter
                // would not match them.
                ifilter.addDataScheme("package");

                for (String action : PACKAGE_EVENT_ACTIONS) {
                    ifilter.addAction(action);
                }

                activity.registerReceiver(mPackageEventReceiver, ifilter);
            }
        } else if (contains) {
            if (mCard instanceof ViewStub) {
                mCard = inflateCard();
            } else {
                mCard.setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();

        // Only unregister what was registered, since unregistering an unknown receiver throws
        // IllegalArgumentException.
        if (mPackageEventReceiver != null && activity != null) {
            activity.unregisterReceiver(mPackageEventReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Casts assume the host activity is MainActivity; otherwise this throws
        // ClassCastException.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showChangelogIfNecessary(false);
            ((MainActivity) getActivity()).showTutorialIfNecessary();
        }
    }

    @Override
    public void onBannerClick(String websiteString) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(websiteString));
        startActivity(intent);
    }

    public View inflateCard() {
        // Requires mCard to still be the ViewStub; a second call would fail the cast.
        mCard = ((ViewStub) mCard).inflate();

        // The card's height is zero until it is laid out, so the margin is set from a layout
        // callback instead of right away.
        mCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Card was laid out, so adjust the recycler view list topMargin to accommodate
                // for its height
                mCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Runs once because the listener removes itself, so later layouts leave the margin
                // alone.
                ViewGroup.MarginLayoutParams lp =
                        (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
                // For example, a card measured 120 px tall gives the list a 120 px top margin, so
                // its first banner starts below the card.
                lp.topMargin = mCard.getMeasuredHeight();
                mRecyclerView.setLayoutParams(lp);
            }
        });

        return mCard;
    }

    /**
     * Yields the embedded app's version code, or -1 when it cannot be read.
     */
    private class EmbeddedAppActionUpdater extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // look up the installed version code of the embedded app, -1 if not installed
            Activity activity = getActivity();

            try {
                // Returns the version of the first constant whose container id matches; a
                // NameNotFoundException, raised when that package is not installed, ends the loop
                // and falls through to -1.
                for (HomeBannersFragment.EmbeddedAppAction a : HomeBannersFragment.EmbeddedAppAction.values()) {
                    if ("com.example.piptec".equals(a.containerAppId) && activity != null) {
                        PackageInfo info = activity.getPackageManager().getPackageInfo(a.embeddedAppId, 0);
                        return info.versionCode;
                    }
                }
            } catch (PackageManager.NameNotFoundException ignore) {
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer versionCode) {
            super.onPostExecute(versionCode);

            Activity activity = getActivity();
            // The task can finish after the fragment lost its activity, after the activity began
            // finishing, or after cancellation; the UI is left alone then.
            if (activity == null || activity.isFinishing() || isCancelled()) {
                return;
            }

            View card = mCard;
            if (card == null) {
                return;
            }

            // Cleared so an action from an earlier run is not kept if no constant matches.
            embeddedAppAction = null;

            for (EmbeddedAppAction a : EmbeddedAppAction.values()) {
                if ("com.example.piptec".equals(a.containerAppId)) {
                    // Example: -1 (not installed) or 0 picks install, 300 picks update, and 375 or
                    // more picks open.
                    if (versionCode <= 0) {
                        embeddedAppAction = a.getInstallAction();
                    } else if (versionCode < 375) {
                        embeddedAppAction = a.getUpdateAction();
                    } else {
                        embeddedAppAction = a.getOpenAction();
                    }
                    break;
                }
            }

            // Same stub-or-show choice as onCreateView, so the first result inflates the card.
            if (card instanceof ViewStub) {
                card = inflateCard();
            } else {
                card.setVisibility(View.VISIBLE);
            }

            ((TextView) card.findViewById(R.id.title)).setText(embeddedAppAction.resTitle);
            ((TextView) card.findViewById(R.id.subtitle)).setText(embeddedAppAction.resHint);
            ((ImageView) card.findViewById(R.id.icon)).setImageResource(embeddedAppAction.resIcon);
        }
    }

    /**
     * Reacts to package broadcasts by rerunning the version lookup for the embedded app.
     */
    private class PackageEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            for (String a : PACKAGE_EVENT_ACTIONS) {
                if (a.equals(action)) {
                    // For a URI such as package:com.example.x, the scheme-specific part is the
                    // bare package name.
                    String packageName = intent.getData().getSchemeSpecificPart();

                    if (TextUtils.isEmpty(packageName)) {
                        return;
                    }

                    for (EmbeddedAppAction a2 : EmbeddedAppAction.values()) {
                        // Only events for the embedded app's package trigger a refresh; other
                        // packages are ignored.
                        if ("com.example.piptec".equals(a2.containerAppId) && a2.embeddedAppId.equals(packageName)) {
                            new EmbeddedAppActionUpdater().execute();
                            break;
                        }
                    }

                    // Stops after the matching action, since each broadcast has one action.
                    break;
                }
            }
        }

    }

    @Override
    public int getTitle() {
        // String resource used as this page's title.
        return R.string.home;
    }
}
