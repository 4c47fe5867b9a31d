/*
 * Adds ads to an activity once its content exists: onPostCreate puts a banner in the subclass's
 * container and, on a fresh start only, starts an interstitial load whose listener shows the ad.
 * onDestroy releases that loader. Both requests come from newAdRequest, which asks the subclass
 * for consent each time it builds one.
 */
package com.pririrex.ads.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pririrex.ads.util.InterstitialAdLoader;

/**
 * Activity base of the ads library: once the content is set it puts a banner into the subclass's
 * ad container (when it has one) and loads an interstitial, shown as soon as it has loaded.
 * Requests are non-personalized unless the subclass reports personalized consent.
 */
public abstract class BaseAdsActivity extends AppCompatActivity {

    /**
     * Set only when an interstitial load was started; it stays null after a recreation or when the
     * unit ID is empty, which is why onDestroy checks it.
     */
    private InterstitialAdLoader mInterstitialAdLoader;

    protected abstract String getGoogleAdMobBannerAdUnitId();

    protected abstract String getGoogleAdMobInterstitialAdUnitId();

    protected abstract ViewGroup getAdViewContainer();

    protected abstract boolean isPersonalizedConsent();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // onPostCreate runs after onCreate, so the subclass's content view, and with it the
        // container, is already in place here.
        ViewGroup container = getAdViewContainer();
        String bannerAdUnitId = getGoogleAdMobBannerAdUnitId();
        // TextUtils.isEmpty covers both null and empty IDs, so a subclass returns either one to
        // have no banner.
        if (container != null && !TextUtils.isEmpty(bannerAdUnitId)) {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(bannerAdUnitId);
            container.addView(adView);
            adView.loadAd(newAdRequest());
        }

        // one interstitial per fresh start, not on every recreation
        String interstitialAdUnitId = getGoogleAdMobInterstitialAdUnitId();
        if (savedInstanceState == null && !TextUtils.isEmpty(interstitialAdUnitId)) {
            mInterstitialAdLoader = new InterstitialAdLoader(this, interstitialAdUnitId, newAdRequest(),
                    new InterstitialAdLoader.SimpleListener() {
                        @Override
                        public void onAdLoaded(boolean success) {
                            // An ad that finishes loading after the activity began finishing is
                            // dropped instead of shown.
                            if (success && !isFinishing()) {
                                mInterstitialAdLoader.showAd(BaseAdsActivity.this);
                            }
                        }

                        @Override
                        public void onAdClosed(boolean userViewed) {
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        if (mInterstitialAdLoader != null) {
            mInterstitialAdLoader.cleanup();
        }
        super.onDestroy();
    }

    protected AdRequest newAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Without personalized consent the AdMob adapter gets the extra npa=1, which asks for
        // non-personalized ads; with consent the request carries no extras.
        if (!isPersonalizedConsent()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
