/*
 * Tests VideoTexture through a full life cycle on the shadow MediaPlayer. It loads a file,
 * prepares it, plays from a start position, reports buffering and seeks, and draws a frame into
 * the texture on UpdateVideoTexture. It then pauses, reaches the end and releases. It also checks
 * that unsupported or failing sources are refused and that calls made in a status that does not
 * allow them change nothing.
 */
package com.htc.ad.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoTextureTest extends VideoTestSupport {
    @Test
    public void loadPlayAndDrawIntoTheUnityTexture() {
        VideoTexture video = new VideoTexture();
        video.SetUnityActivity(unity);
        video.SetUnityTexture(42);
        assertTrue(video.Load(FILE, 1));
        idle(100);
        assertEquals(1, video.GetStatus());
        assertEquals(30000, video.GetDuration());
        // The shadow's width field is set directly, so GetVideoWidth has a known value, 1280, to
        // pass through.
        ReflectionHelpers.setField(shadowOf(player()), "videoWidth", 1280);
        assertEquals(1280, video.GetVideoWidth());
        video.SetWindowSize();

        // Play(5000) starts 5000 ms in; once the looper has run, the position reads 5000 and the
        // status 3.
        video.Play(5000);
        idle(0);
        assertEquals(3, video.GetStatus());
        assertEquals(5000, video.GetCurrentPosition());
        video.onBufferingUpdate(player(), 40);
        assertEquals(40, video.GetBufferedPercentage());
        video.onFrameAvailable(null);
        video.UpdateVideoTexture();
        Object renderer = ReflectionHelpers.getField(video, "renderer");
        assertEquals(42, (int) ReflectionHelpers.getField(renderer, "attachedTexture"));

        video.Pause();
        assertEquals(4, video.GetStatus());
        // RePlay, then SeekTo(20000) on a 30000 ms video: 10000 ms of idle time reaches the end,
        // which gives status 2, and Play(0) from there gives status 3 again.
        video.RePlay();
        video.SeekTo(20000);
        idle(0);
        assertEquals(20000, video.GetCurrentPosition());
        idle(10000);
        assertEquals(2, video.GetStatus());
        video.Play(0);
        assertEquals(3, video.GetStatus());

        video.UnLoad();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        video.Destroy();
        // Destroy sets textureId back to -1 and detaches the renderer, which then reports 0.
        assertEquals(-1, (int) ReflectionHelpers.getField(video, "textureId"));
        assertEquals(0, (int) ReflectionHelpers.getField(renderer, "attachedTexture"));
    }

    @Test
    public void loadRejectsOtherSourcesAndStatesThatDoNotAllowACallStay() {
        VideoTexture video = new VideoTexture();
        video.SetUnityActivity(unity);
        assertFalse(video.Load("rtsp://127.0.0.1/live", 1));
        assertFalse(video.Load("file:///data/broken.mp4", 1));
        assertTrue(video.Load(STREAM, 0));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        // Until the 100 ms preparation ends, Play, Pause and SeekTo leave status at 0; after it,
        // Pause and RePlay leave status at 1.
        video.Play(0);
        video.Pause();
        video.SeekTo(10);
        assertEquals(0, video.GetStatus());
        idle(100);
        video.Pause();
        video.RePlay();
        assertEquals(1, video.GetStatus());

        // The error listener sets status 6 and keeps both codes. Play in that status changes
        // nothing, Stop resets status to 0, and Reset returns the player to IDLE.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(6, video.GetStatus());
        assertEquals(MediaPlayer.MEDIA_ERROR_UNKNOWN, video.GetError());
        assertEquals(MediaPlayer.MEDIA_ERROR_IO, video.GetErrorExtra());
        video.Play(0);
        assertEquals(6, video.GetStatus());

        video.Stop();
        assertEquals(0, video.GetStatus());
        video.Reset();
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player()).getState());
        video.UnLoad();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
    }
}
