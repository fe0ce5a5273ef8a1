package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/**
 * The manifest's "defaultXYHtmlButtons" object. No screen reads its members, so none are mapped:
 * Gson accepts any JSON object here and skips its keys.
 */
class DefaultXYHtmlButtons : Serializable
