/*
 * Empty app-level Glide module; its annotation lets Glide generate the app's API.
 */
package com.prirara.funracecaractivitygames.customViews

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyGlideModule : AppGlideModule()
