package com.prirara.funracecaractivitygames.activities

/**
 * Main app activity uses just for landscape orientation
 */
class MainActivityLand : MainActivity()
