/*
 * Shared fixture for the video tests. It builds a set-up activity to hand to the players, records
 * every MediaPlayer the shadow creates, and registers decoder info for two playable sources and
 * one that fails. Subclasses then drive loading and playback and advance the main looper with
 * idle.
 */
package com.htc.ad.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The game's activity and the device's decoder for the video tests. */
abstract class VideoTestSupport {
    static final String FILE = "file:///data/ADData/1trailer.mp4";
    static final String STREAM = "http://127.0.0.1/assets/trailer.mp4";
    final List<MediaPlayer> players = new ArrayList<>();
    final Activity unity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The device's decoder: each data source has a 30 s video that takes 100 ms to prepare. */
    @Before
    public void registerMedia() {
        // The create listener is what lets player() return the newest MediaPlayer, which tests
        // inspect after Load, Reset or UnLoad.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILE), new ShadowMediaPlayer.MediaInfo(30000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(30000, 100));
        // Setting this source throws IOException, so tests can check that Load returns false for
        // it.
        ShadowMediaPlayer.addException(DataSource.toDataSource("file:///data/broken.mp4"), new IOException("unreadable"));
    }

    static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    MediaPlayer player() {
        return players.get(players.size() - 1);
    }
}
