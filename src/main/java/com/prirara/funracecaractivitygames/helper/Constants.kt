package com.prirara.funracecaractivitygames.helper

import android.content.Context
import android.util.Log

import com.prirara.funracecaractivitygames.enums.AdMobAppID
import com.prirara.funracecaractivitygames.enums.AppName
import com.prirara.funracecaractivitygames.enums.InstallerId
import com.prirara.funracecaractivitygames.expansion.ExpansionModel
import com.prirara.funracecaractivitygames.models.AdMobIds

/**
 * Per-app configuration. The AdMob table is keyed by full package names (enums/AdMobAppID); the
 * other tables by the package name without its leading "com." (enums/AppName), so
 * "com.prirara.funracecaractivitygames" is looked up as "prirara.funracecaractivitygames".
 */
object Constants {

    private const val TAG = "Constants"

    // Google's public AdMob test ids; they serve test ads only.
    private const val TEST_ADMOB_APP_ID = "ca-app-pub-3940256099942544~3347511713"
    private const val TEST_BANNER_ID = "ca-app-pub-3940256099942544/6300978111"
    private const val TEST_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712"

    /** Content bundle shipped in the APK assets and unpacked by SplashActivity. */
    private const val DEFAULT_ZIP_FILE = "funRaceCarActivityGames.zip"

    /** Folder of this app on the content server; ends in "/". */
    private const val DEFAULT_APP_FOLDER = "funracecaractivitygames/"

    private val ADMOB_IDS: Map<String, AdMobIds> = mapOf(
        AdMobAppID.funracecaractivitygames to AdMobIds(
            null,
            TEST_BANNER_ID,
            TEST_INTERSTITIAL_ID,
            TEST_ADMOB_APP_ID
        )
    )

    /** The unlock-everything product. A package without an entry sells nothing. */
    private val IN_APP_PRODUCT_IDS: Map<String, String> = mapOf(
        AppName.funracecaractivitygames to "funracecaractivitygames_unlock_all"
    )

    private val ZIP_FILES: Map<String, String> = mapOf(
        AppName.funracecaractivitygames to DEFAULT_ZIP_FILE
    )

    private val APP_FOLDERS: Map<String, String> = mapOf(
        AppName.funracecaractivitygames to DEFAULT_APP_FOLDER
    )

    /**
     * Apps whose content comes as an APK expansion (OBB) file instead of the asset zip. This app
     * ships its content in the assets, so it has no entry.
     */
    val EXPANSION_APK_APPS_LIST: Map<String, ExpansionModel> = mapOf()

    /** Installers of stores without Google Play billing; their builds come unlocked. */
    private val FREE_INSTALLERS = setOf(
        InstallerId.AMAZON_APP_STORE,
        InstallerId.GALAXY_APPS,
        InstallerId.HUAWEI_APP_GALLERY
    )

    /**
     * Kept in memory only; it is false again after the process restarts.
     */
    private var interstitialIdAvailable = false

    /**
     * "com.prirara.funracecaractivitygames" becomes "prirara.funracecaractivitygames". A name
     * without the prefix is used unchanged.
     */
    private fun appKey(packageName: String): String = packageName.removePrefix("com.")

    /**
     * AdMob ids of [packageName] (a full package name). A package without an entry gets ids that
     * are all null, so no banner or interstitial is requested.
     */
    fun getAdMob(packageName: String): AdMobIds {
        // Looked up by the full package name, with no appKey, unlike the other tables.
        return ADMOB_IDS[packageName] ?: AdMobIds()
    }

    fun isInterstitialIdAvailabe(): Boolean {
        return interstitialIdAvailable
    }

    fun setInterstitialIdAvailabe(isAvailable: Boolean) {
        interstitialIdAvailable = isAvailable
    }

    /** Product id for billing; "" for a package that sells nothing. */
    fun getInAppProductID(packageName: String): String {
        // Callers tell "sells nothing" apart with isPurchaseNotIncluded, which checks the same
        // table.
        return IN_APP_PRODUCT_IDS[appKey(packageName)] ?: ""
    }

    /** True when [packageName] has no in-app product, so upgrade and restore are not offered. */
    fun isPurchaseNotIncluded(packageName: String): Boolean {
        return !IN_APP_PRODUCT_IDS.containsKey(appKey(packageName))
    }

    /** Asset zip name, ending in ".zip". The APK ships only this app's bundle. */
    fun getZipFile(packageName: String): String {
        // An unknown package falls back to this app's own zip.
        return ZIP_FILES[appKey(packageName)] ?: DEFAULT_ZIP_FILE
    }

    /** Server folder of the app, ending in "/". */
    fun getAppFolderName(packageName: String): String {
        // An unknown package falls back to this app's own folder.
        return APP_FOLDERS[appKey(packageName)] ?: DEFAULT_APP_FOLDER
    }

    /** Expansion settings of [packageName] (a full package name), or null when it has none. */
    fun getExpansionModelFromList(packageName: String): ExpansionModel? {
        // The "com." prefix is stripped like the other tables. The list is empty, so this is null
        // for every package.
        return EXPANSION_APK_APPS_LIST[appKey(packageName)]
    }

    /**
     * True only when the app was installed by a store without Google Play billing (Amazon,
     * Samsung, Huawei). Google Play, a sideload or an unknown installer counts as not free.
     */
    fun isFreeInstallerApp(context: Context): Boolean {
        // A sideloaded app has no installer and counts as not free.
        val installer = getInstallerPackageName(context) ?: return false
        return FREE_INSTALLERS.contains(installer)
    }

    /** True when the Samsung Galaxy Store installed the app; false for a missing installer. */
    fun isSamsungStoreApp(context: Context): Boolean {
        return getInstallerPackageName(context) == InstallerId.GALAXY_APPS
    }

    @Suppress("DEPRECATION")
    private fun getInstallerPackageName(context: Context): String? {
        return try {
            context.packageManager.getInstallerPackageName(context.packageName)
        } catch (e: Exception) {
            // IllegalArgumentException when the package is not known to the package manager
            Log.e(TAG, "getInstallerPackageName(): $e")
            null
        }
    }
}
