/*
 * Describes one fill-in-the-blank item: its original text, missing text, letter choices and style,
 * plus working state that Java serialization skips.
 */
package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/**
 * After deserialization the Transient fields hold zero or null, because their default values are
 * not applied again.
 */
data class Blank
/**
 * fields with Transient are not serialized
 */
(val orignalText:String, val missingText:String,val letters: ArrayList<String>
 , val style: TextStyle,@Transient var charactersPopulated:Int =0,
 @Transient var blankInputs:ArrayList<String>? = null,@Transient var blankPosition:Int = 0
 ,@Transient var blankIndices:HashMap<Int,Int>? = null):Serializable
