package com.pelbeno.mathrival;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelbeno.mathrival.activities.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import recordingserver.RecordingServer;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game in its host (see README): the recording-server stand-in, then MathGameApp and
 * MainActivity as a player's launch does, and writes what the screen shows to target/main-screen.png.
 * Not a regular test (its name ends in no "Test"); run it with -Dtest=StartGame.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartGame extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Uses the fixed default port, so the run fails if another process holds it.
        RecordingServer server = RecordingServer.start(RecordingServer.DEFAULT_PORT);
        System.setProperty("mathrival.api.url", server.getBaseUrl());
        try {
            MainActivity activity = launch(MainActivity.class);
            View screen = activity.getWindow().getDecorView();
            // Under w360dp-h640dp-xhdpi (2 px per dp), the decor view is 720 x 1280 px.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            assertTrue(file.length() > 0);
            System.out.println("Screenshot of the main screen: " + file.getAbsolutePath());
        } finally {
            // Stopped even when drawing or writing fails, so the port is freed.
            server.stop();
        }
    }
}
