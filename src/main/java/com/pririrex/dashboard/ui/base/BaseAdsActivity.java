/*
 * Supplies the ad unit IDs and the ad container to the ads base activity, and keeps the user's
 * GDPR consent in the default shared preferences. updateGDPRconsent asks the consent service about
 * the configured publisher ID. When the location is in the EEA or unknown and no choice is known
 * yet, it schedules the consent dialog five seconds later. The dialog's result arrives in
 * onConsentInfoUpdate, which writes the status back to ConsentInformation and sets the
 * personalized flag that isPersonalizedConsent reads. onResume and onPause track visibility, so a
 * dialog request made while paused is held until the next resume.
 */
package com.pririrex.dashboard.ui.base;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRDefinitions;
import com.michaelflisar.gdprdialog.GDPRLocation;
import com.michaelflisar.gdprdialog.GDPRSetup;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;
import com.pririrex.dashboard.R;
import com.pririrex.dashboard.config.Config;
import com.pririrex.dashboard.util.VersionCheck;

public abstract class BaseAdsActivity extends com.pririrex.ads.ui.BaseAdsActivity
        implements GDPR.IGDPRCallback {

    /**
     * Preference keys; is_under_eea is only written here, while personalized_consent is also read
     * by isPersonalizedConsent.
     */
    private static final String IS_UNDER_EEA_PREF = "is_under_eea";
    private static final String PERSONALIZED_CONSENT_PREF = "personalized_consent";

    /**
     * True between onResume and onPause; showGDPRrequest only opens the dialog while this is set.
     */
    private boolean mIsVisible;
    /**
     * Set when showGDPRrequest is called while the activity is not visible, and consumed on the
     * next resume.
     */
    private boolean mShouldShowGDPRrequest;

    @Override
    protected String getGoogleAdMobBannerAdUnitId() {
        return Config.get().googleAdMobBannerAdUnitId();
    }

    @Override
    protected String getGoogleAdMobInterstitialAdUnitId() {
        return Config.get().googleAdMobInterstitialAdUnitId();
    }

    @Override
    protected ViewGroup getAdViewContainer() {
        return findViewById(R.id.ad_view_container);
    }

    @Override
    protected boolean isPersonalizedConsent() {
        // Defaults to false, so until a consent is stored, ads are treated as non-personalized.
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(PERSONALIZED_CONSENT_PREF, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // re-initialize configuration on every resume
        VersionCheck.init(this);
        Config.setContext(this);
        mIsVisible = true;

        // This runs after mIsVisible is set to true, so showGDPRrequest opens the dialog instead
        // of deferring it again; the flag is then cleared.
        if (mShouldShowGDPRrequest) {
            showGDPRrequest();
            mShouldShowGDPRrequest = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsVisible = false;
    }

    // =============
    // CONSENT FORMS
    // =============

    @Override
    public void onConsentInfoUpdate(GDPRConsentState consentState, boolean canRequestAds) {
        // When ads cannot be requested, neither the stored status nor the preference changes.
        if (!canRequestAds) {
            return;
        }
        // Only PERSONAL_CONSENT counts as personalized; every other consent value maps to
        // NON_PERSONALIZED.
        boolean consentPersonalized = consentState.getConsent() == GDPRConsent.PERSONAL_CONSENT;
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        ConsentStatus status;
        if (consentPersonalized) {
            status = ConsentStatus.PERSONALIZED;
        } else {
            status = ConsentStatus.NON_PERSONALIZED;
        }
        consentInformation.setConsentStatus(status);
        // this sets if you should show ads non-personalized or personalized
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PERSONALIZED_CONSENT_PREF, consentPersonalized).apply();
    }

    protected void updateGDPRconsent() {
        String publishID = Config.get().googleAdMobPublisherId();
        // Without a publisher ID no consent request is made and the stored preferences stay as
        // they are.
        if (TextUtils.isEmpty(publishID)) {
            return;
        }
        String[] publisherIds = {publishID};
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(final ConsentStatus consentStatus) {
                final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(BaseAdsActivity.this).edit();
                // User's consent status successfully updated.
                // we only want to show the "show GDPR consent" dialog for EU users
                // so we simply add some logic based on the eea stuff
                boolean isUnderEEA = ConsentInformation.getInstance(BaseAdsActivity.this).isRequestLocationInEeaOrUnknown();
                // A location reported as unknown is handled the same as one inside the EEA.
                if (isUnderEEA) {
                    prefs.putBoolean(IS_UNDER_EEA_PREF, true).apply();
                    // UNKNOWN means no choice has been made yet, so the dialog is shown; a known
                    // status is stored directly as the personalized flag.
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        // call the UI only a few seconds later
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showGDPRrequest();
                            }
                        }, 5000);
                    } else {
                        prefs.putBoolean(PERSONALIZED_CONSENT_PREF, consentStatus == ConsentStatus.PERSONALIZED).apply();
                    }
                } else {
                    prefs.putBoolean(IS_UNDER_EEA_PREF, false).apply();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // On failure only a toast is shown; the stored preferences keep their previous
                // values.
                Toast.makeText(BaseAdsActivity.this, getString(R.string.couldnt_update_consent_status, errorDescription), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showGDPRrequest() {
        if (!mIsVisible) {
            mShouldShowGDPRrequest = true;
            return;
        }
        // The dialog's outcome comes back through this activity's IGDPRCallback methods, chiefly
        // onConsentInfoUpdate.
        GDPRSetup gdprSetup = new GDPRSetup(GDPRDefinitions.ADMOB);
        gdprSetup.withPrivacyPolicy(getString(R.string.privacy_policy_url));
        gdprSetup.withForceSelection(true);
        GDPR.getInstance().showDialog(this, gdprSetup, GDPRLocation.IN_EAA_OR_UNKNOWN);
    }

    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData data) {
    }
}
