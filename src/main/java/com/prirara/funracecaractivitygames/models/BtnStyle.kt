/*
 * Holds a button's image, text and TextStyle, which Gson fills from the image, text and style
 * keys.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

data class BtnStyle(@SerializedName("image")val image:String,
                    @SerializedName("text")val text:String,
                    @SerializedName("style")val style:TextStyle)
