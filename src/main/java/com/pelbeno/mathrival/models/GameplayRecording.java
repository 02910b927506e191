/*
 * Stores a played game as timed events, along with its players, match, score and stats. The replay
 * method plays the events back to a listener on the UI thread. The listener field is shared by
 * every replay thread and by the setter, and setting it to null silences any events still pending.
 */
package com.pelbeno.mathrival.models;

import android.app.Activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameplayRecording implements Serializable {

    /**
     * One recorded event: an offset in milliseconds, a type string and the score change it caused.
     */
    public static class GameEvent implements Serializable {
        public long happensAt; //in milliseconds
        public String eventType;
        public int scoreChange;

        public GameEvent(){}

        public GameEvent(long happensAt, String eventType, int scoreChange) {
            this.happensAt = happensAt;
            this.eventType = eventType;
            this.scoreChange = scoreChange;
        }
    }

    public List<GameEvent> gameEvents = new ArrayList<>();
    public String userKey;
    public String opponentKey;
    public Match match;
    public int score;
    public long playedOn;
    public long recordNum;
    public int accuracy;
    public int speed;

    public String matchId;

    private OnGameEventHappenListener onGameEventListener;

    public interface OnGameEventHappenListener{
        void onEventHappen(GameEvent event);
    }

    /**
     * Starts one thread per event, and each thread sleeps for the event's own offset measured from
     * this call, not from the previous event. For example, events at 500 and 1200 fire about 0.5 s
     * and 1.2 s after the call, and events with equal offsets may arrive in either order. The
     * threads are not kept, so pending events can only be stopped by clearing the listener.
     */
    public void replay(final Activity activity, final OnGameEventHappenListener onGameEventListener) {
        this.onGameEventListener = onGameEventListener;
        for (final GameEvent gameEvent : gameEvents) {
            new Thread(){
                @Override
                public void run() {
                    try {
                        Thread.sleep(gameEvent.happensAt);
                        // The first null check skips posting to the UI thread once the listener is
                        // cleared.
                        if (GameplayRecording.this.onGameEventListener != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Read once more here: it may have been cleared since the
                                    // check above.
                                    OnGameEventHappenListener listener = GameplayRecording.this.onGameEventListener;
                                    if (listener != null) {
                                        listener.onEventHappen(gameEvent);
                                    }
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        // An interrupted thread drops its event and only prints the stack trace.
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    public OnGameEventHappenListener getOnGameEventListener() {
        return onGameEventListener;
    }

    /**
     * Replacing the listener while a replay runs redirects the remaining events; null stops them.
     */
    public void setOnGameEventListener(OnGameEventHappenListener onGameEventListener) {
        this.onGameEventListener = onGameEventListener;
    }
}
