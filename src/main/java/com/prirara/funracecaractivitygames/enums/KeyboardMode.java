/*
 * Holds two keyboard layout labels as string constants: QWERTY and Alphabetical.
 */
package com.prirara.funracecaractivitygames.enums;

public @interface KeyboardMode {

    String QWERTY = "QWERTY";
    String ALPHABETICAL = "Alphabetical";

}
