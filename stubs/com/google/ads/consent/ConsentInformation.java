// Stand-in for Google's ad consent SDK (an ad consent service, not served here). It keeps the
// status that is set in the app's private preferences (UNKNOWN until one is set), always reports
// the request location as in the EEA or unknown, and answers an update request on the main thread:
// with the kept status, or with a failure when there is no network connection or no publisher ID.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static final String PREFS_NAME = "mobileads_consent";
    private static final String STATUS_KEY = "consent_status";

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private ConsentInformation(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(mPrefs.getString(STATUS_KEY, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        mPrefs.edit().putString(STATUS_KEY, consentStatus.name()).apply();
    }

    /**
     * This stub always gives true, unlike the SDK, which answers from the location the consent
     * server last reported.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void requestConsentInfoUpdate(final String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
                if (publisherIds == null || publisherIds.length == 0) {
                    listener.onFailedToUpdateConsentInfo("No publisher IDs");
                } else if (network == null || !network.isConnected()) {
                    listener.onFailedToUpdateConsentInfo("No network connection");
                } else {
                    listener.onConsentInfoUpdated(getConsentStatus());
                }
            }
        });
    }
}
