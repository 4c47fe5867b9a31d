package bratania.android.res;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Provides thread-safe ways to generate unique integers for an app.
 */
public final class Ids {

    /**
     * Creates instance of it is not recommended.
     */
    private Ids() {
        // Disallow creating instances.
    }//Ids-constructor

    /**
     * ID generator.
     */
    private static final AtomicInteger UID = new AtomicInteger(0);

    /**
     * Returns an unique ID that is <b>even</b> too.
     *
     * @throws RuntimeException wraps {@link InterruptedException} if current thread is interrupted. In this case,
     *                          {@link Thread#currentThread()} will be interrupted too.
     */
    public static final int newEvenUid() throws RuntimeException {
        int temp;
        do {
            temp = UID.getAndIncrement();
            // Odd values drawn here are consumed and lost, so mixing the three methods leaves
            // gaps; once the counter wraps to negative numbers, temp % 2 is -1 for odd values, so
            // this test still finds even ones.
            if (temp % 2 == 0) {
                return temp;
            }//if
        } while (!Thread.currentThread().isInterrupted());
        // Reached only when the thread was interrupted before an ID of the wanted parity came up;
        // the interrupt flag is left set.
        throw new RuntimeException(new InterruptedException());
    }//newEvenUid()

    /**
     * Returns an unique ID that is <b>odd</b> too.
     *
     * @throws RuntimeException wraps {@link InterruptedException} if current thread is interrupted. In this case,
     *                          {@link Thread#currentThread()} will be interrupted too.
     */
    public static final int newOddUid() throws RuntimeException {
        int temp;
        do {
            temp = UID.getAndIncrement();
            // For negative counter values after overflow, temp % 2 is -1 for odd values.
            if (temp % 2 != 0) {
                return temp;
            }//if
        } while (!Thread.currentThread().isInterrupted());
        throw new RuntimeException(new InterruptedException());
    }//newOddUid()

    /**
     * Returns an unique ID. This just returns the value by {@link AtomicInteger#getAndIncrement()}.
     */
    public static final int newUid() {
        // All three methods share one counter, so values are unique across them until the int
        // wraps around.
        return UID.getAndIncrement();
    }//newUid()
}//class Ids
