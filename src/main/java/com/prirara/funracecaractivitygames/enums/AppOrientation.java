/*
 * Holds the two orientation labels, Portrait and Landscape, as string constants.
 */
package com.prirara.funracecaractivitygames.enums;

public @interface AppOrientation {

    String PORTRAIT = "Portrait";
    String LANDSCAPE = "Landscape";

}
