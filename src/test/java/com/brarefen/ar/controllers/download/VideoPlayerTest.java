/*
 * Drives one VideoPlayer through a whole clip with Robolectric's ShadowMediaPlayer. The shadow is
 * given a 5000 ms clip for one URL and an IOException for another. The test then plays, starts,
 * pauses, resumes and lets the clip run out, checking the state field after each step. Progress
 * and error callbacks are both collected into one list, so their content and their order are
 * checked together.
 */
package com.brarefen.ar.controllers.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * The shadow player's preparation and completion are posted to the main looper, so every timed
     * step of the test advances through this idle.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsAVideoThroughItsStatesAndReportsProgressAndFailure() {
        String url = "http://api.arservice.example/media/clip.mp4", missing = "http://api.arservice.example/media/none.mp4";
        // MediaInfo(5000, 50) is a 5000 ms clip whose preparation takes 50 ms, so the 100 ms idle
        // below is long enough for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 50));
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("not found"));
        List<String> seen = new ArrayList<>();
        VideoPlayer player = new VideoPlayer(RuntimeEnvironment.getApplication(), new VideoPlayer.VideoPlayerListener() {
        }, progress -> seen.add("progress " + progress), code -> seen.add("error " + code));
        player.init();
        player.bindTexture(3);

        player.play(url);
        assertEquals(5, player.state);
        idle(100);
        assertEquals(4, player.state);
        player.start(0);
        assertEquals(3, player.state);
        idle(1000);
        player.updateTexImage();
        assertTrue(player.pause());
        assertEquals(1, player.state);
        // After 1000 ms of playback the position is at least 1000, and a further idle while paused
        // must leave it unchanged.
        int position = player.getPosition();
        assertTrue(String.valueOf(position), position >= 1000);
        idle(1000);
        assertEquals(position, player.getPosition());
        // start(-1) resumes playback, and the buffering update of 40 becomes "progress 40". The
        // 5000 ms that follow run past the clip's end, which is when the state becomes 0.
        player.start(-1);
        player.onBufferingUpdate(player.mediaPlayer, 40);
        idle(5000);
        assertEquals(0, player.state);

        player.play(missing);
        assertEquals(6, player.state);
        // The missing URL's IOException ends in state 6 and "error 12". Only these two entries
        // were collected over the whole run.
        assertEquals(Arrays.asList("progress 40", "error 12"), seen);
        player.release();
        assertEquals("", player.videoUrl);
    }
}
