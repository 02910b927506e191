/*
 * Holds two MediaPlayer fields and a static instance field; release stops both players, releases
 * them and detaches their completion listeners.
 */
package com.pelbeno.mathrival.util;

import android.media.MediaPlayer;

public class SoundManager {
    private MediaPlayer firstPlayer;
    private MediaPlayer secondPlayer;

    private static SoundManager instance = null;

    public void release() {
        // Only firstPlayer is checked, so secondPlayer must be set whenever firstPlayer is.
        if (firstPlayer != null) {
            firstPlayer.stop();
            secondPlayer.stop();

            firstPlayer.release();
            secondPlayer.release();

            firstPlayer.setOnCompletionListener(null);
            secondPlayer.setOnCompletionListener(null);
        }
    }
}
