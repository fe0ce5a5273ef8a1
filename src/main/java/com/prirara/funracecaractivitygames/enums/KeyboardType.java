/*
 * Holds two keyboard type labels, Alphabet and Numeric, as string constants.
 */
package com.prirara.funracecaractivitygames.enums;

public @interface KeyboardType {

    String ALPHABET = "Alphabet";
    String NUMERIC = "Numeric";

}
