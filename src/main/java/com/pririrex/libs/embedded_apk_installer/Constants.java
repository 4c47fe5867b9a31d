/*
 * Holds the MIME type that the platform maps to the apk extension, for the install intent.
 */
package com.pririrex.libs.embedded_apk_installer;

import android.webkit.MimeTypeMap;

public class Constants {

    public static final String MIME_TYPE_APK = MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk");

    private Constants() {
    }

}
