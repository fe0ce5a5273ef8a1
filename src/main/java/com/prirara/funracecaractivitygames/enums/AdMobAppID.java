/*
 * Collects one dotted, package-style string per app as compile-time constants. Fields declared in
 * an annotation type are implicitly public, static and final, and this one declares no elements,
 * so it only holds these values. Each value except urduqaida is com.prirara. followed by an app
 * suffix, and most of those suffixes reappear in AppName without the leading com.
 */
package com.prirara.funracecaractivitygames.enums;

public  @interface AdMobAppID {

    String mathSubtraction = "com.prirara.mathsubstraction";
    String Division = "com.prirara.mathdivision";
    String Multiplication = "com.prirara.mathmultiplication";
    String funracecaractivitygames = "com.prirara.funracecaractivitygames";
    String wordsearch = "com.prirara.wordsearch";
    String animaltriviaquiz = "com.prirara.animaltriviaquiz";
    String guessthepicture = "com.prirara.guessthepicture";
    /**
     * Letter case is part of each value and Java string equality tells case apart, so this capital
     * E has to stay, as do the mixed-case JourneytoSeaWorld and RikkyWordListKids.
     */
    String englishreadingcomprehension = "com.prirara.Englishreadingcomprehension";
    String englishgrammar = "com.prirara.englishgrammar";
    String learnalphabetswithfruits = "com.prirara.learnalphabetswithfruits";
    String birds = "com.prirara.birdskingdompark";
    String fruittest = "com.prirara.fruittest";
    String icecreamshop = "com.prirara.icecreamshop";
    String vegetableactivity = "com.prirara.vegetableactivity";
    String wordproblem = "com.prirara.mathwordproblem";
    String timeclock = "com.prirara.talkingclock";
    String animalcoloring = "com.prirara.animalscoloring";
    String FarmAnimalsPreschoolGames="com.prirara.farmanimalspreschoolgames";
    String mentalmath="com.prirara.mentalmathquiz";
    String JourneytoSeaWorld="com.prirara.JourneytoSeaWorld";
    String Animalpiano="com.prirara.animalpiano";
    /**
     * The field names here and in AppName do not always line up: this value matches
     * AppName.BabyZoo.
     */
    String VisitToZoo="com.prirara.visittozoo";
    String MathAddition="com.prirara.mathaddition";
    String RikkyWordListKids="com.prirara.RikkyWordListKids";
    String AnimalAbc="com.prirara.animalalphabets";
    String kindergartenbook="com.prirara.kindergartenactivities";
    String FirstPuzzleBook="com.prirara.firstpuzzlebook";
    String MyColoringAdventure="com.prirara.mycoloringadventure";
    String duckpiano="com.prirara.duckpiano";
    String worldnurseryrhymes="com.prirara.worldnurseryrhymes";
    String MathsMatch="com.prirara.mathsmatch";
    String preposition="com.prirara.preposition";
    String pronoun="com.prirara.pronoun";
    String country="com.prirara.countryapp";
    /**
     * The four rikkymaths entries, RikkyWordListKids, worldnurseryrhymes, fruittest, matchTest and
     * talkingclocktest have no matching value in AppName.
     */
    String rikkymathssubstraction="com.prirara.rikkymathssubstraction";
    String rikkymathsmultiplication="com.prirara.rikkymathsmultiplication";
    String rikkymathsaddition="com.prirara.rikkymathsaddition";
    String rikkymathsdivision="com.prirara.rikkymathsdivision";
    String christmasgames="com.prirara.christmasgames";
    /**
     * This one sits outside the com.prirara prefix that every other entry shares.
     */
    String urduqaida="com.urdukidsapps.learnurduqaida";

    String capp = "com.prirara.capp";
    String matchTest="com.prirara.matchTest";
    String verb = "com.prirara.verbs";
    String noun = "com.prirara.noun";
    String adjective="com.prirara.adjective";

    String shapestoddlerpreschoolfun="com.prirara.shapestoddlerpreschoolfun";
    String engComprehension="com.prirara.englishcomprehension";
    String talkingclocktest="com.prirara.talkingclocktest";
    String myfirstpicturebook="com.prirara.myfirstpicturebook";

    String generalknowledgequiz = "com.prirara.generalknowledgequiz";

}
