package bratania.android.wls;

import android.os.Message;

/**
 * Receives the state changes and messages of a {@link WakeLockService}.
 */
interface IWakeLockServiceEventListener {

    /**
     * @param newState -1 when no command is running, 0 while some command runs.
     */
    void onStateChanged(int newState);

    void onMessage(in Message msg);
}
