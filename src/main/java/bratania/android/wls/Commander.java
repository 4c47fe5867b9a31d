package bratania.android.wls;

/**
 * A command that a {@link WakeLockService} runs, see {@link WakeLockService#executeCommand(Runnable)}.
 */
public abstract class Commander implements Runnable {
}
