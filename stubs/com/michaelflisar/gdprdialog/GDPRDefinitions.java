// Stand-in for a GDPR consent dialog library (not served here): the known ad networks.
package com.michaelflisar.gdprdialog;

public final class GDPRDefinitions {

    public static final GDPRNetwork ADMOB = new GDPRNetwork("AdMob");

    private GDPRDefinitions() {
    }
}
