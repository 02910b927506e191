/*
 * Serializable challenge between two users, holding its creation time, both users, a status and an
 * optional match id. The status is a free string, and the constants below give the values it
 * takes.
 */
package com.pelbeno.mathrival.models;

import java.io.Serializable;
import java.util.UUID;

public class Chalenge implements Serializable {

    public static final String WAITING = "WAITING";
    public static final String ACCEPTED = "ACCEPTED";
    public static final String REJECTED = "REJECTED";
    public static final String PLAYING = "PLAYING";
    public static final String SENDING = "SENDING";
    public static final String SENT = "SENT";
    public static final String RECEIVED = "RECEIVED";
    public static final String FINISHED = "FINISHED";

    public String id;
    public long timeInMillis;
    public User challenger;
    public User opponent;
    public String status;

    public String matchId;

    public Chalenge() {

    }


    /**
     * The id joins the creation time, a fixed separator and a random UUID. Two challenges made in
     * the same millisecond still get different ids. The no-argument constructor leaves id null.
     */
    public Chalenge(long timeInMillis, User challenger, User opponent, String status) {
        //generate id
        this.id =String.valueOf(timeInMillis)+"_?TCL?_"+UUID.randomUUID().toString();
        this.timeInMillis = timeInMillis;
        this.challenger = challenger;
        this.opponent = opponent;
        this.status = status;
    }

}
