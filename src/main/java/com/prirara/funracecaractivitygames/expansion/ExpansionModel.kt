package com.prirara.funracecaractivitygames.expansion

/**
 * Model class holding expansion file parameters.
 *
 * @property publicKey Android App's public license key.
 * @property xAPKFileSize Full size of xAPK file.
 */
data class ExpansionModel(val publicKey: String? = null, val xAPKFileSize: Long = 0L)
