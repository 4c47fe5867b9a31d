/*
 * Screen that drives one extract-and-install run of EmbeddedApkInstallerService and shows its
 * progress. It is opened with the service's extract action and a raw resource ID, binds the
 * service in onCreate, and registers a listener once connected. The first stopped state reported
 * triggers the real start request, and later messages update the loading view, show the failure
 * text or close the screen. The cancel button asks the service to cancel and closes at once.
 */
package com.pririrex.libs.embedded_apk_installer.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.pririrex.libs.commons.activities.BaseActivity;
import com.pririrex.libs.embedded_apk_installer.R;
import com.pririrex.libs.embedded_apk_installer.services.EmbeddedApkInstallerService;

import bratania.android.fad7.widgets.LoadingView;
import bratania.android.wls.IWakeLockService;
import bratania.android.wls.IWakeLockServiceEventListener;
import bratania.android.wls.ToastsService;

/**
 * The UI for the library.
 */
public class ActivityEmbeddedApkInstaller extends BaseActivity implements
        ServiceConnection {

    private static final String CLASSNAME = ActivityEmbeddedApkInstaller.class
            .getName();

    /**
     * @param context the context of the caller.
     * @param resIdApkFile   resource ID of the apk file, in raw resources.
     * @param notificationTitle optional title for notification.
     * @return the new intent.
     */
    public static final Intent newIntentToExtractAndInstallApkFile(
            Context context, int resIdApkFile,
            CharSequence notificationTitle) {
        // The intent carries the service's extract action even though it targets this activity,
        // because onCreate checks that action; the same extras are later forwarded to the service.
        return new Intent(EmbeddedApkInstallerService.ACTION_EXTRACT_AND_INSTALL_APK_FILE, null, context,
                ActivityEmbeddedApkInstaller.class)
                .putExtra(EmbeddedApkInstallerService.EXTRA_RES_ID_APK_FILE, resIdApkFile)
                .putExtra(EmbeddedApkInstallerService.EXTRA_NOTIFICATION_TITLE, notificationTitle);
    }

    /** Convenient method to start {@linkplain EmbeddedApkInstallerService#ACTION_EXTRACT_AND_INSTALL_APK_FILE}. */
    public static final void startToExtractAndInstallApkFile(Context context,
                                                             int resIdApkFile,
                                                             CharSequence notificationTitle) {
        // Opens the screen only; the service is started after the screen has bound to it and heard
        // its stopped state.
        context.startActivity(newIntentToExtractAndInstallApkFile(
                context, resIdApkFile, notificationTitle));
    }

    //+------------+
    //| OVERRIDDEN |
    //+------------+

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any other action closes the screen before binding, which is one reason onDestroy has to
        // tolerate a failed unbind.
        if (!EmbeddedApkInstallerService.ACTION_EXTRACT_AND_INSTALL_APK_FILE.equals(getIntent().getAction())) {
            finish();
            return;
        }

        // The extra is present whenever the intent came from newIntentToExtractAndInstallApkFile,
        // even with a null title, since putExtra still stores the key.
        if (getIntent().hasExtra(EmbeddedApkInstallerService.EXTRA_NOTIFICATION_TITLE))
            setTitle(getIntent().getCharSequenceExtra(EmbeddedApkInstallerService.EXTRA_NOTIFICATION_TITLE));

        setContentView(R.layout.nw__embedded_apk_installer__activity__embedded_apk_installer);

        //+ Bind the service
        bindService(new Intent(this, EmbeddedApkInstallerService.class),
                this, Context.BIND_AUTO_CREATE);

        // The loading view shows either a progress bar or the failure text, as the listener
        // callbacks decide.
        mLoadingView = findViewById(R.id.fad7_f5f48ccd__widget__loading_view);
        findViewById(R.id.nw__embedded_apk_installer__button__cancel).setOnClickListener(
                mButtonsOnClickListener);
    }

    @Override
    protected void onDestroy() {
        try {
            // unbindService throws when this activity never bound, as after an early finish on a
            // wrong action, so the error is only printed.
            unbindService(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        super.onDestroy();
    }

    /*///
     ** SERVICE CONNECTION **
     /*/

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // If registering the listener fails, the screen cannot follow the task, so it shows a
        // toast and closes.
        mEmbeddedApkInstallService = IWakeLockService.Stub.asInterface(service);
        try {
            mEmbeddedApkInstallService
                    .registerEventListener(mEmbeddedApkInstallerServiceEventListener);
        } catch (RemoteException e) {
            Log.e(CLASSNAME, e.getMessage(), e);
            ToastsService.startToShowShortToast(this, getString(R.string.nw__embedded_apk_installer__msg__failed_try_again));
            finish();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Called when the service's process goes away; no more events can arrive, so the screen
        // reports failure and closes.
        mEmbeddedApkInstallService = null;
        ToastsService.startToShowShortToast(this, getString(R.string.nw__embedded_apk_installer__msg__failed_try_again));
        finish();
    }

    /*///
    /* MEMBER FIELDS **
    /*/

    private LoadingView mLoadingView;

    /**
     * The bound {@link EmbeddedApkInstallerService}.
     */
    private IWakeLockService mEmbeddedApkInstallService;

    /**
     * Flips to true once, when the start request is sent, so a later stopped state is read as the
     * end of the work rather than as the moment to start.
     */
    private boolean mStartedService = false;

    /** Set when the task failed, so the stop that follows leaves the message on the screen. */
    private volatile boolean mFailed = false;

    /**
     * Callbacks from the service may arrive off the main thread, so every view change is posted
     * with runOnUiThread.
     */
    private final IWakeLockServiceEventListener mEmbeddedApkInstallerServiceEventListener = new IWakeLockServiceEventListener.Stub() {

        @Override
        public void onStateChanged(int newState) throws RemoteException {
            // Only the stopped state (-1) is handled; any other state is ignored.
            switch (newState) {
                // service stopped
                case -1:
                    // A second stop after the task was requested means the service finished its
                    // work; after a failure the screen stays open with the message.
                    if (mStartedService) {
                        if (!mFailed) finish();
                    } else {
                        // Sends the start request once, reusing the extras this screen was opened
                        // with; the resource ID falls back to 0 when absent.
                        mStartedService = true;
                        //+ Request to start the task
                        EmbeddedApkInstallerService.startToExtractAndInstallApkFile(
                                ActivityEmbeddedApkInstaller.this,
                                getIntent().getIntExtra(EmbeddedApkInstallerService.EXTRA_RES_ID_APK_FILE, 0),
                                getIntent().getCharSequenceExtra(EmbeddedApkInstallerService.EXTRA_NOTIFICATION_TITLE));
                    }
                    break;
            }
        }

        @Override
        public void onMessage(Message msg) throws RemoteException {
            switch (msg.what) {
                // The progress is a percentage in the message data; a negative value switches the
                // view to an indeterminate bar.
                case EmbeddedApkInstallerService.MSG_UPDATE_PROGRESS:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int progress = msg.getData().getInt(
                                    EmbeddedApkInstallerService.EXTRA_PROGRESS);
                            if (progress >= 0)
                                mLoadingView.showProgressBar(100, progress);
                            else
                                mLoadingView.showProgressBar();
                        }
                    });
                    break;

                // task finished / cancelled
                case -1:
                case -2:
                    // Closes without waiting for the service to stop.
                    ActivityEmbeddedApkInstaller.this.finish();
                    break;

                // task failed
                case -3:
                    // Written on the callback thread; the field is volatile so onStateChanged on
                    // another thread sees it.
                    mFailed = true;
                    // Posted to the UI thread, as the progress is.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingView.showTextView(R.string.nw__embedded_apk_installer__msg__failed_try_again);
                        }
                    });
                    break;
            }
        }
    };

    private final View.OnClickListener mButtonsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closes right away instead of waiting for the cancelled report from the service.
            if (v.getId() == R.id.nw__embedded_apk_installer__button__cancel) {
                EmbeddedApkInstallerService.startToCancelCurrentTask(ActivityEmbeddedApkInstaller.this);
                ActivityEmbeddedApkInstaller.this.finish();
            }
        }

    };

}
