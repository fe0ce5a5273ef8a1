package com.prirara.funracecaractivitygames.callbacks

/**
 * Told once an explosion animation has finished; screens navigate from here.
 */
interface IExplosionAnimListener {
    /**
     * Called at most once per field, and at once when the view can't be drawn.
     */
    fun onAnimEnd()
}
