/*
 * Declares an empty final class with no fields or methods.
 */
package bratania.android.jrae;

public final /* synthetic */ class KeyStores$$ExternalSyntheticBackportWithForwarding0 {
}
