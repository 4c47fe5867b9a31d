package bratania.android.fad7;

import android.os.Messenger;

/**
 * Implemented by an activity or fragment that wants the messages of a {@link Fad7}: its button
 * clicks, item choices and life-cycle events. {@link Fad7} asks for the {@link Messenger} each time
 * it sends one, with itself as the dialog.
 *
 * @param <T> the dialog type
 */
public interface MessengerProvider<T extends Fad7> {

    /**
     * Asked again for every message, so the messenger may differ between messages.
     */
    Messenger getMessenger(T dialog);
}
