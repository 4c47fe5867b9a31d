package bratania.android.geohash12;

public final class R {
    private R() {
    }
}
