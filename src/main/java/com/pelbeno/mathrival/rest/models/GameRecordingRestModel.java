/*
 * Response carrying one stored recording with its owner's profile. The recording arrives as a JSON
 * string and is parsed only when asked for.
 */
package com.pelbeno.mathrival.rest.models;

import com.google.gson.Gson;
import com.pelbeno.mathrival.models.GameplayRecording;
import com.pelbeno.mathrival.models.Match;
import com.pelbeno.mathrival.models.User;

import java.io.Serializable;

public class GameRecordingRestModel extends BaseRestModel {

    public GameRecording data;

    public static class GameRecording implements Serializable {
        public String userKey;
        public String name;
        public String picUrl;
        public String country;
        public int score;
        public String recordJson;

        /**
         * Parses recordJson again with Gson on every call, so each call returns a new object.
         */
        public GameplayRecording getRecord() {
            return new Gson().fromJson(recordJson, GameplayRecording.class);
        }

        /**
         * Always sets the match type to RANDOM_RECORD. When substitutePlayer is true, the given
         * player takes the side not held by the recording's user, and that side's score and status
         * are reset. When it is false, the match comes back with only the type changed.
         */
        public Match getMatch(boolean substitutePlayer, User player) {
            Match match = getRecord().match;
            match.type = "RANDOM_RECORD";
            if (substitutePlayer) {
                // Parses recordJson a second time just to read userKey. For example, if userKey is
                // "a" and u2.id is "a", the player replaces u1 with score 0 and PLAYING; otherwise
                // u2 is replaced the same way.
                if (match.u2.id.equals(getRecord().userKey)) {
                    match.u1 = player;
                    match.u1Score = 0;
                    match.u1Status = "PLAYING";
                } else {
                    match.u2 = player;
                    match.u2Score = 0;
                    match.u2Status = "PLAYING";
                }
            }
            return match;
        }
    }
}
