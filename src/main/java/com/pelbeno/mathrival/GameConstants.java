package com.pelbeno.mathrival;

/**
 * Constants shared by the game screens.
 */
public class GameConstants {

    /**
     * Label of each difficulty level, indexed by the level that QuestionGenerator builds for
     * every operation (0 to 3). The face-to-face "difficulty" preference is an index into it.
     */
    public static final String[] difficultyLevels = {"Easy", "Medium", "Hard", "Expert"};
}
