// Stand-in for a GDPR consent dialog library (not served here): the user's answer.
package com.michaelflisar.gdprdialog;

public enum GDPRConsent {
    NON_PERSONAL_CONSENT_ONLY,
    PERSONAL_CONSENT
}
