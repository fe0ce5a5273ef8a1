/*
 * Holds, as string constants, the package names of several app-store and Google Play installer
 * components, one per store package.
 */
package com.prirara.funracecaractivitygames.enums;

public @interface InstallerId {

    String GOOGLE_PLAY_VENDING = "com.android.vending";
    String GOOGLE_PLAY_FEEDBACK = "com.google.android.feedback";
    String GOOGLE_PLAY_PACKAGE_INSTALLER = "com.google.android.packageinstaller";
    String AMAZON_APP_STORE = "com.amazon.venezia";
    String GALAXY_APPS = "com.sec.android.app.samsungapps";
    String HUAWEI_APP_GALLERY = "com.huawei.appmarket";

}
