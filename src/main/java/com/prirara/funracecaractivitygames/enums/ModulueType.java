/*
 * Holds four module type labels as string constants; BLANK's value is the plural Blanks.
 */
package com.prirara.funracecaractivitygames.enums;

public @interface ModulueType {

    String HTML = "Html";
    String QUIZ = "Quiz";
    String BLANK = "Blanks";
    String MATCHING = "Matching";


}
