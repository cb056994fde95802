/*
 * Tests VideoTextureMT. A frame is drawn into the game's texture only by a MarkVideoTextureUpdate
 * followed by the static CompleteVideoTextureUpdate for the same instance id. The texture attached
 * first stays attached until the video is unloaded and loaded again. Load, playback calls and
 * player errors move GetStatus through fixed values.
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
public class VideoTextureMTTest extends VideoTestSupport {
    /**
     * Reads the texture id that the private renderer last attached; it reads 0 before any draw.
     */
    private static int attached(VideoTextureMT video) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(video, "renderer"), "attachedTexture");
    }

    @Test
    public void markedUpdateDrawsOnceIntoTheUnityTexture() {
        VideoTextureMT video = new VideoTextureMT();
        video.SetUnityActivity(unity);
        video.SetUnityTexture(7);
        assertTrue(video.Load(STREAM, 1));
        idle(100);
        assertEquals(1, video.GetStatus());
        video.Play(1000);
        idle(0);
        assertEquals(1000, video.GetCurrentPosition());
        video.onFrameAvailable(null);

        // With no MarkVideoTextureUpdate before it, this call draws nothing, so the attached id
        // stays 0.
        VideoTextureMT.CompleteVideoTextureUpdate(video.GetInstanceID());
        assertEquals(0, attached(video));
        video.MarkVideoTextureUpdate();
        VideoTextureMT.CompleteVideoTextureUpdate(video.GetInstanceID());
        assertEquals(7, attached(video));
        // Changing the texture after it is attached does not move the renderer: the next completed
        // update still reports 7.
        video.SetUnityTexture(8);
        VideoTextureMT.CompleteVideoTextureUpdate(video.GetInstanceID());
        assertEquals(7, attached(video));

        video.Pause();
        assertEquals(4, video.GetStatus());
        video.RePlay();
        idle(30000);
        assertEquals(2, video.GetStatus());
        video.UnLoad();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
        video.Destroy();

        // After UnLoad and Destroy, a fresh Load attaches the texture set last, 8.
        assertTrue(video.Load(STREAM, 1));
        idle(100);
        video.Play(0);
        video.onFrameAvailable(null);
        video.MarkVideoTextureUpdate();
        VideoTextureMT.CompleteVideoTextureUpdate(video.GetInstanceID());
        assertEquals(8, attached(video));
    }

    @Test
    public void loadRejectsOtherSourcesAndStatesThatDoNotAllowACallStay() {
        VideoTextureMT video = new VideoTextureMT();
        video.SetUnityActivity(unity);
        assertFalse(video.Load("content://media/1", 1));
        assertFalse(video.Load("file:///data/broken.mp4", 1));
        assertTrue(video.Load(FILE, 0));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        // Play and RePlay made before the 100 ms preparation ends are ignored, so status stays 0.
        video.Play(0);
        video.RePlay();
        assertEquals(0, video.GetStatus());
        idle(100);
        video.Pause();
        assertEquals(1, video.GetStatus());
        // An error from the player sets status 6 and keeps its code for GetError; Reset brings
        // status back to 0.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals(6, video.GetStatus());
        assertEquals(MediaPlayer.MEDIA_ERROR_SERVER_DIED, video.GetError());
        video.Reset();
        assertEquals(0, video.GetStatus());
    }
}
