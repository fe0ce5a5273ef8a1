package com.prirara.funracecaractivitygames.enums

/**
 * Each constant's quizType number selects the fragment listed below; LEARN is 0 and REVIEW is 3.
 */
enum class QuizType(val quizType: Int) {

    /**
     * 3 - Review Card fragment
     * 2 - Score Fragment
     * 0 - Learn Fragment
     * 1 - Quiz Fragment
     */

    LEARN(0), QUIZ(1), SCORES(2), REVIEW(3)
}
