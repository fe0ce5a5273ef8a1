/*
 * Holds app identifiers as string constants, mostly in pairs: a free value prirara.<suffix> and a
 * paid value that puts paid. in front of it. For example, MathSubtraction is
 * prirara.mathsubstraction and PaidMathSubtraction is paid.prirara.mathsubstraction. The suffixes
 * match AdMobAppID values with their leading com. removed, so the two types line up by value
 * rather than by field name. Fields of an annotation type are implicitly public, static and final,
 * and this one declares no elements.
 */
package com.prirara.funracecaractivitygames.enums;

public @interface AppName {

    String MathSubtraction = "prirara.mathsubstraction";
    String PaidMathSubtraction = "paid.prirara.mathsubstraction";
    String Division = "prirara.mathdivision";
    String PaidDivision = "paid.prirara.mathdivision";
    String Multiplication = "prirara.mathmultiplication";
    String PaidMultiplication = "paid.prirara.mathmultiplication";
    String funracecaractivitygames = "prirara.funracecaractivitygames";
    String Paidfunracecaractivitygames = "paid.prirara.funracecaractivitygames";
    String WordSearch = "prirara.wordsearch";
    String PaidWordSearch ="paid.prirara.wordsearch";
    String  GuessThePicture="prirara.guessthepicture";
    String  PaidGuessThePicture="paid.prirara.guessthepicture";
    /**
     * EnglishGrammar, DuckPiano and ChristmasGames have no Paid constant here, in the same way as
     * UrduQaida.
     */
    String EnglishGrammar = "prirara.englishgrammar";
    String GKQuiz = "prirara.generalknowledgequiz";
    String PaidGKQuiz = "paid.prirara.generalknowledgequiz";
    String TimeClock = "prirara.talkingclock";
    String PaidTimeClock = "paid.prirara.talkingclock";
    String Icecream = "prirara.icecreamshop";
    String PaidIcecream = "paid.prirara.icecreamshop";
    String Country = "prirara.countryapp";
    String PaidCountry = "paid.prirara.countryapp";
    String Birds = "prirara.birdskingdompark";
    String PaidBirds = "paid.prirara.birdskingdompark";
    String AnimalColoring = "prirara.animalscoloring";
    String PaidAnimalColoring= "paid.prirara.animalscoloring";
    /**
     * The field name and the suffix differ here: BabyZoo holds visittozoo, the value behind
     * AdMobAppID.VisitToZoo. JigsawPuzzle, CAlphabets, ShapeAndColor, PictureBook and GKQuiz
     * follow the same pattern.
     */
    String BabyZoo="prirara.visittozoo";
    String PaidBabyZoo = "paid.prirara.visittozoo";
    /**
     * The mixed case of JourneytoSeaWorld is kept in both the free value and the paid value.
     */
    String JourneyToSeaWorld="prirara.JourneytoSeaWorld";
    String PaidJourneyToSeaWorld="paid.prirara.JourneytoSeaWorld";
    String MentalMath = "prirara.mentalmathquiz";
    String PaidMentalMath = "paid.prirara.mentalmathquiz";
    String MathsMatch = "prirara.mathsmatch";
    String PaidMathsMatch = "paid.prirara.mathsmatch";
    String AnimalAbc="prirara.animalalphabets";
    String PaidAnimalAbc="paid.prirara.animalalphabets";
    String PictureBook = "prirara.myfirstpicturebook";
    String PaidPictureBook ="paid.prirara.myfirstpicturebook";
    String AnimalPiano="prirara.animalpiano";
    String PaidAnimalPiano ="paid.prirara.animalpiano";
    String FarmAnimals="prirara.farmanimalspreschoolgames";
    String PaidFarmAnimals="paid.prirara.farmanimalspreschoolgames";
    String MathAddition="prirara.mathaddition";
    String PaidMathAddition="paid.prirara.mathaddition";
    String JigsawPuzzle="prirara.firstpuzzlebook";
    String PaidJigsawPuzzle="paid.prirara.firstpuzzlebook";
    String DuckPiano="prirara.duckpiano";
    String AnimalQuiz="prirara.animaltriviaquiz";
    String PaidAnimalQuiz="paid.prirara.animaltriviaquiz";
    String KindergartenBook="prirara.kindergartenactivities";
    String PaidKindergartenBook="paid.prirara.kindergartenactivities";
    String ColoringBook="prirara.mycoloringadventure";
    String PaidColoringBook="paid.prirara.mycoloringadventure";
    /**
     * Here the two free constants come before their two paid counterparts, and further down
     * PaidVerb comes before Verb, so pairs have to be matched by value, not by position.
     */
    String Preposition="prirara.preposition";
    String Pronoun="prirara.pronoun";
    String PaidPreposition="paid.prirara.preposition";
    String PaidPronoun="paid.prirara.pronoun";


    String CAlphabets = "prirara.capp";
    String PaidCAlphabets = "paid.prirara.capp";
    String WordProblem="prirara.mathwordproblem";
    String PaidWordProblem="paid.prirara.mathwordproblem";

    String VegetableActivity="prirara.vegetableactivity";
    String PaidVegetableActivity="paid.prirara.vegetableactivity";

    /**
     * The capital E is part of the value in both constants and in
     * AdMobAppID.englishreadingcomprehension.
     */
    String EnglishReadingComprehension="prirara.Englishreadingcomprehension";
    String PaidEnglishReadingComprehension="paid.prirara.Englishreadingcomprehension";

    String EnglishComprehension="prirara.englishcomprehension";
    String PaidEnglishComprehension="paid.prirara.englishcomprehension";
    String learnalphabetswithfruits="prirara.learnalphabetswithfruits";
    String Paidlearnalphabetswithfruits="paid.prirara.learnalphabetswithfruits";

    String ChristmasGames="prirara.christmasgames";

    String Adjective="prirara.adjective";
    String PaidAdjective="paid.prirara.adjective";

    String Noun="prirara.noun";
    String PaidNoun="paid.prirara.noun";

    /**
     * This one has no paid counterpart and does not share the prirara prefix.
     */
    String UrduQaida="urdukidsapps.learnurduqaida";

    String PaidVerb="paid.prirara.verbs";
    String Verb="prirara.verbs";

    String ShapeAndColor="prirara.shapestoddlerpreschoolfun";
    String PaidShapeAndColor="paid.prirara.com.shapestoddlerpreschoolfun";


}
