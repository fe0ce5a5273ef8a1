/*
 * Serializable holder for one carousel item, with required label text and optional type, ids,
 * description and image paths.
 */
package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/**
 * Not a data class, so equals and hashCode compare identity, and the two var category fields can
 * be set after construction.
 */
class CarouselModel(
        val itemText: String,
        val itemType: String?,
        val moduleId: String?,
        val itemDescText: String?,
        val imagePath: String?,
        val backgroundImage: String?,
        val lockedGroupId: String? = null, // To track which group locks this module
        var moduleQuizCategory: ModuleQuizCategory? = null,
        var moduleCategory: ModuleCategory? = null,
        val moduleVersion: Int? = null
) : Serializable
