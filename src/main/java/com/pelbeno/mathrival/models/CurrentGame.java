/*
 * Serializable pairing of a match with the time its game screen started; the no-argument
 * constructor leaves both at their defaults.
 */
package com.pelbeno.mathrival.models;

import java.io.Serializable;

public class CurrentGame implements Serializable {
    public Match match;
    public long startGameScreenTime;

    public CurrentGame() {}

    public CurrentGame(Match match, long startGameScreenTime) {
        this.match = match;
        this.startGameScreenTime = startGameScreenTime;
    }
}
