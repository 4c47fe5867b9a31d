package bratania.android.jrae;

public final class R {
    private R() {
    }
}
