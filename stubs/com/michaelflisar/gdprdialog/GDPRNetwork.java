// Stand-in for a GDPR consent dialog library (not served here): an ad network named in the dialog.
package com.michaelflisar.gdprdialog;

public class GDPRNetwork {

    private final String mName;

    public GDPRNetwork(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
