// Stand-in for the AdMob SDK (an ad service, not served here): load() calls back on the main thread
// (failing for an empty ad unit ID); show() shows nothing, it reports shown, then dismissed. An ad
// is shown once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {

    private static final String DOMAIN = "com.google.android.gms.ads";

    private FullScreenContentCallback mCallback;
    private boolean mShown;

    private InterstitialAd() {
    }

    /**
     * context and adRequest are not used in this stub, while the real SDK requests an ad over the
     * network with them.
     */
    public static void load(Context context, final String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID", DOMAIN));
                } else {
                    loadCallback.onAdLoaded(new InterstitialAd());
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback callback = mCallback;
        // With no callback set, this stub only marks the ad shown, while the real SDK still
        // displays the ad.
        if (callback == null) {
            mShown = true;
            return;
        }
        if (mShown) {
            callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown", DOMAIN));
            return;
        }
        mShown = true;
        callback.onAdShowedFullScreenContent();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
