/*
 * Stores an answer's icon, text and boolean result, and is Serializable.
 */
package com.prirara.funracecaractivitygames.models

import java.io.Serializable

data class Answers(val icon:String, val answer:String, val result:Boolean):Serializable
