package com.pririrex.libs.embedded_apk_installer;

/**
 * Library to show embedded apk installer process in a nice way.
 */
public final class EmbeddedApkInstaller {

    /**
     * Combined with the UUID to build names for temp directories and notification tags.
     */
    public static final String LIB_CODE_NAME = "EmbeddedApkInstaller";
    /**
     * Keeps those names from colliding with other apps or libraries.
     */
    public static final String UUID = "7edcc0e9-d4d5-4b06-a3a8-01817f8ace91";

    private EmbeddedApkInstaller() {
    }

}
