// Stand-in for a GDPR consent dialog library (not served here): what the dialog offers.
package com.michaelflisar.gdprdialog;

public class GDPRSetup {

    private final GDPRNetwork[] mNetworks;
    private String mPolicyLink;
    private boolean mForceSelection;

    public GDPRSetup(GDPRNetwork... networks) {
        mNetworks = networks;
    }

    public GDPRSetup withPrivacyPolicy(String policyLink) {
        mPolicyLink = policyLink;
        return this;
    }

    public GDPRSetup withForceSelection(boolean forceSelection) {
        mForceSelection = forceSelection;
        return this;
    }

    GDPRNetwork[] getNetworks() {
        return mNetworks;
    }

    String getPolicyLink() {
        return mPolicyLink;
    }

    boolean isForceSelection() {
        return mForceSelection;
    }
}
