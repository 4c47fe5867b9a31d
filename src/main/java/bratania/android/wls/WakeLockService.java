package bratania.android.wls;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import bratania.android.res.intents.ServiceBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * A service that runs its commands on one worker thread ({@link #executeCommand(Runnable)}) or on the UI
 * thread ({@link #postToUiThread(Runnable)}), holding a partial wake lock while it lives unless
 * {@link #shouldUseWakeLock()} says no. Bound clients register an {@link IWakeLockServiceEventListener}
 * through {@link IWakeLockService} to be told the service state and its messages ({@link #sendMsg(Message)}).
 * When its last command ends, the service schedules its own stop.
 */
public class WakeLockService extends Service {

    private static final String CLASSNAME = WakeLockService.class.getName();

    /** The action to stop the service, unless a command is running. */
    public static final String ACTION_STOP_SELF = CLASSNAME + ".STOP_SELF";

    /** Service state: no command is running. */
    private static final int STATE_STOPPED = -1;
    /** Service state: some command is running. */
    private static final int STATE_RUNNING = 0;

    /**
     * Builds intents for a service.
     */
    public static class IntentBuilder extends ServiceBuilder {

        public IntentBuilder(Context context, Class<? extends Service> serviceClass, String action, Uri data) {
            super(context, new Intent(action, data, context, serviceClass));
        }
    }

    /**
     * Acquires a partial wake lock, released by the system after {@code timeout} milliseconds. Needs
     * permission {@link Manifest.permission#WAKE_LOCK}.
     *
     * @param id names the wake lock.
     */
    public static void acquirePartialWakeLock(Context context, String id, long timeout) {
        ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CLASSNAME + ":" + id).acquire(timeout);
    }

    /**
     * Posts UI commands and the stop check to the main thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final RemoteCallbackList<IWakeLockServiceEventListener> listeners = new RemoteCallbackList<>();
    /**
     * One thread, so submitted commands run one at a time, in order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private PowerManager.WakeLock wakeLock;
    /** Commands submitted or posted and not ended yet. Guarded by {@code this}. */
    private int commandCount = 0;
    /**
     * Read from the worker and UI threads, so volatile.
     */
    private volatile boolean destroyed = false;

    private final Runnable stopper = new Runnable() {
        @Override
        public void run() {
            // Checked again when run, since a command may have started after the stop was posted.
            if (getServiceState() == STATE_STOPPED) stopSelf();
        }
    };

    private final IWakeLockService.Stub binder = new IWakeLockService.Stub() {
        @Override
        public void registerEventListener(IWakeLockServiceEventListener listener) throws RemoteException {
            listeners.register(listener);
            // The new listener is told the current state at once, rather than waiting for the next
            // change.
            listener.onStateChanged(getServiceState());
        }
    };

    /**
     * @return {@code true} to hold a partial wake lock while the service lives.
     */
    protected boolean shouldUseWakeLock() {
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without the permission acquire would throw, so the lock is skipped.
        if (shouldUseWakeLock() &&
                checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
            wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CLASSNAME);
            wakeLock.acquire();
        }
    }

    /**
     * Handles {@link #ACTION_STOP_SELF}; any other intent that a subclass leaves here has nothing to
     * run, so the stop is scheduled when the service is idle.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A stop request does nothing while a command runs.
        if (intent != null && ACTION_STOP_SELF.equals(intent.getAction())) stopper.run();
        else if (getServiceState() == STATE_STOPPED) scheduleToStopSelf();
        // START_NOT_STICKY: a killed service is not restarted just to redeliver these intents.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Set first, so commands that end during shutdown do not schedule another stop.
        destroyed = true;
        // Interrupts the running command. Queued commands are not run.
        executor.shutdownNow();
        cancelScheduleToStopSelf();
        // After kill, broadcasts reach no listener.
        listeners.kill();
        try {
            // Released only if held, since releasing a lock that is not held throws.
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        } catch (Throwable t) {
            Log.e("WLS::AA65E7A2::12.16.0", t.getMessage(), t);
        }
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    protected boolean isDestroyed() {
        return destroyed;
    }

    /**
     * @return -1 when no command is running, 0 otherwise.
     */
    protected synchronized int getServiceState() {
        return commandCount > 0 ? STATE_RUNNING : STATE_STOPPED;
    }

    /**
     * Runs the command on the worker thread.
     */
    protected void executeCommand(Runnable command) {
        submitCommand(command);
    }

    /**
     * Runs the command on the worker thread.
     *
     * @return the future of the command, which can cancel it.
     */
    protected Future<?> submitCommand(Runnable command) {
        // Counted before the task is queued, so the task's end is always matched by this start in
        // the count.
        commandStarted();
        FutureTask<Void> task = new FutureTask<Void>(command, null) {
            @Override
            protected void done() {
                // Called once, whether the command ended or was cancelled.
                commandEnded();
            }
        };
        executor.execute(task);
        return task;
    }

    /**
     * Runs the command on the UI thread.
     */
    protected void postToUiThread(final Runnable command) {
        // Counted before posting. The finally below lowers the count even when the command throws.
        commandStarted();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } finally {
                    commandEnded();
                }
            }
        });
    }

    private void commandStarted() {
        synchronized (this) {
            // Only the change from 0 to 1 cancels the pending stop and notifies RUNNING. Listeners
            // are called outside the lock.
            if (commandCount++ > 0) return;
        }
        cancelScheduleToStopSelf();
        notifyStateChanged(STATE_RUNNING);
    }

    private void commandEnded() {
        synchronized (this) {
            // Only the change from 1 to 0 notifies STOPPED and schedules the stop. For example, if
            // two commands start and one ends, the count is 1 and nothing is sent.
            if (--commandCount > 0) return;
        }
        notifyStateChanged(STATE_STOPPED);
        if (!destroyed) scheduleToStopSelf();
    }

    /**
     * Stops the service soon, if it is still idle then. Subclasses may do it in another way, sending
     * {@link #ACTION_STOP_SELF} to the service.
     */
    protected void scheduleToStopSelf() {
        // Posted, not run, so the idle check comes after the work already queued on the main
        // thread.
        uiHandler.post(stopper);
    }

    /**
     * Cancels what {@link #scheduleToStopSelf()} scheduled.
     */
    protected void cancelScheduleToStopSelf() {
        uiHandler.removeCallbacks(stopper);
    }

    /**
     * @see bratania.android.res.intents.IntentBuilder#sendPostPendingIntents(Intent)
     */
    protected boolean sendPostPendingIntents(Intent intent) {
        return bratania.android.res.intents.IntentBuilder.sendPostPendingIntents(intent);
    }

    /**
     * Sends a message with the given {@link Message#what} to the registered listeners.
     */
    protected void sendMsg(int what) {
        // The message has no target handler; it only carries {@code what}.
        sendMsg(Message.obtain(null, what));
    }

    /**
     * Sends the message to the registered listeners.
     */
    protected void sendMsg(final Message msg) {
        broadcast(new ListenerCall() {
            @Override
            public void call(IWakeLockServiceEventListener listener) throws RemoteException {
                listener.onMessage(msg);
            }
        });
    }

    private void notifyStateChanged(final int newState) {
        broadcast(new ListenerCall() {
            @Override
            public void call(IWakeLockServiceEventListener listener) throws RemoteException {
                listener.onStateChanged(newState);
            }
        });
    }

    private interface ListenerCall {
        void call(IWakeLockServiceEventListener listener) throws RemoteException;
    }

    private void broadcast(ListenerCall call) {
        // beginBroadcast cannot be nested, so broadcasts from the worker, UI and binder threads
        // take turns.
        synchronized (listeners) {
            for (int i = listeners.beginBroadcast() - 1; i >= 0; i--) {
                try {
                    // A failing listener, such as one in a dead process, is logged, and the others
                    // are still called.
                    call.call(listeners.getBroadcastItem(i));
                } catch (Throwable t) {
                    Log.e("WLS::AA65E7A2::12.16.0", t.getMessage(), t);
                }
            }
            listeners.finishBroadcast();
        }
    }
}
