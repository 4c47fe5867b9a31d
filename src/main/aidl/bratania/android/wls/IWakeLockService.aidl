package bratania.android.wls;

import bratania.android.wls.IWakeLockServiceEventListener;

/**
 * The binder of a {@link WakeLockService}.
 */
interface IWakeLockService {

    /**
     * Registers the listener, which is told the current state at once.
     */
    void registerEventListener(IWakeLockServiceEventListener listener);
}
