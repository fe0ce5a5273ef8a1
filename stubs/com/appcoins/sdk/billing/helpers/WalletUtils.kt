// Stand-in for the AppCoins billing SDK's WalletUtils (com.appcoins.sdk.billing.helpers, not served
// by any registry). Only what App.kt calls: setContext(context). No AppCoins billing happens; the
// context is only kept.
package com.appcoins.sdk.billing.helpers

import android.content.Context

object WalletUtils {
    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun setContext(context: Context) {
        this.context = context
    }
}
