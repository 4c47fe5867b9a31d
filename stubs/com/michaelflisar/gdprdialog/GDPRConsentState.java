// Stand-in for a GDPR consent dialog library (not served here): the user's answer as reported to the callback.
package com.michaelflisar.gdprdialog;

public class GDPRConsentState {

    private final GDPRConsent mConsent;

    public GDPRConsentState(GDPRConsent consent) {
        mConsent = consent;
    }

    public GDPRConsent getConsent() {
        return mConsent;
    }
}
