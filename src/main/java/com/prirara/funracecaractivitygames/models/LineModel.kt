/*
 * Holds a segment's start and end points twice, as plain and raw coordinates; every field is
 * mutable and defaults to zero.
 */
package com.prirara.funracecaractivitygames.models

class LineModel(

   var startX: Float = 0f,
   var startY: Float = 0f,
   var endX: Float = 0f,
   var endY: Float = 0f,
   var startRawX : Float = 0f,
   var startRawY : Float = 0f,
   var endRawX : Float = 0f,
   var endRawY : Float = 0f
)
