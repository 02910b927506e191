/*
 * Match model with per-side users, scores and statuses, a type, a status, a winner and a question
 * list. It inherits key from BaseModel and nests serializable Choice and Question types plus a
 * Reaction entry.
 */
package com.pelbeno.mathrival.models;

import java.io.Serializable;
import java.util.List;

public class Match extends BaseModel {

    public String id;
    public String u1Status;
    public String u2Status;
    public User u1;
    public User u2;

    public String type;
    public long createTime;
    public int u1Score;
    public int u2Score;
    public String status;
    public String winner;
    public List<Question> questions;
    public int me;

    /**
     * An answer option with jawaban text and a benar flag. The no-argument constructor leaves them
     * null and false.
     */
    public static class Choice implements Serializable{
        public String jawaban;
        public boolean benar;

        public Choice(){}

        public Choice(String jawaban, boolean benar) {
            this.jawaban = jawaban;
            this.benar = benar;
        }
    }

    /**
     * A question holding its soal text, a type, a maxPoint value and its Choice options.
     */
    public static class Question implements Serializable{
        public String soal;
        public String type;
        public int maxPoint;
        public List<Choice> choices;
    }

    /**
     * Reaction entry with an int type and a long time, collected by MatchReactions.
     */
    public static class Reaction {
        public int reactionType;
        public long reactionAt;
    }



}
