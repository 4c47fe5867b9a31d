package com.pririrex.libs.app_db;

public final class R {
    private R() {}

    public static final class string {
        public static final int ad_d66f3be2__launcher_activity_provider__name = 2131886109;

        private string() {}
    }
}
