// Stand-in for the AppCoins Proof-of-Attention (PoA) setup (com.appcoins.migrator.InitialSetup,
// not served by any registry). Only what App.kt calls: startPOA(application, context). No PoA
// registration happens; the call is only logged.
package com.appcoins.migrator

import android.content.Context
import android.util.Log

object InitialSetup {
    @JvmStatic
    fun startPOA(application: Context, context: Context) {
        Log.d("AppCoinsPoA", "PoA not started (AppCoins SDK not included) for ${context.packageName}")
    }
}
