// Stand-in for the AdMob SDK (an ad service, not served here): an ad error with code, message, domain.
package com.google.android.gms.ads;

public class AdError {

    private final int mCode;
    private final String mMessage;
    private final String mDomain;

    public AdError(int code, String message, String domain) {
        mCode = code;
        mMessage = message;
        mDomain = domain;
    }

    /**
     * Only the message can be read back in this stub; the SDK's AdError also offers getCode and
     * getDomain.
     */
    public String getMessage() {
        return mMessage;
    }
}
