package com.htc.ad.video;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.graphics.SurfaceTexture.OnFrameAvailableListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.opengl.GLES20;
import android.view.Surface;

import com.htc.ad.common.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoTextureMT implements
    OnFrameAvailableListener,
    OnBufferingUpdateListener,
    OnCompletionListener,
    OnErrorListener,
    OnPreparedListener {
  private Activity unityActivity = null;
  private MediaPlayer mediaPlayer = null;
  /**
   * Target id handed to the renderer by UpdateVideoTexture and SetWindowSize; -1 until
   * SetUnityTexture sets it.
   */
  private int unityTexture = -1;
  /**
   * Texture fed by surfaceTexture; -1 means none, and both UnLoad and Destroy return it to -1, so
   * the next Load asks the renderer again.
   */
  private int textureId = -1;
  private SurfaceTexture surfaceTexture = null;
  private Surface surface = null;
  
  private int errorCode;
  private int extraErrorCode;
  private String dataSource;
  private int bufferedPercent = 0;
  private int currentPosition = 0;

  /**
   * Written by onFrameAvailable, possibly on another thread, hence volatile; only Load resets it,
   * so once a frame arrives it stays true.
   */
  public volatile boolean m_bIsFrameAvailable = false;
  
  PlaybackStateMT state = PlaybackStateMT.NOT_READY;
  private VideoTextureRenderMT renderer = new VideoTextureRenderMT();
  private float[] transformMatrix = new float[16];
  
  // Instances waiting for their texture update, keyed by instance id
  private static ConcurrentHashMap pendingUpdates = new ConcurrentHashMap();

  /**
   * Removing before updating gives at most one update per mark: marking an instance twice and
   * completing once runs one update, and a second completion with that id finds nothing and only
   * logs a warning.
   */
  public static void CompleteVideoTextureUpdate(int id) {
    VideoTextureMT vt = (VideoTextureMT) pendingUpdates.remove(Integer.valueOf(id));
    if (vt != null)
      vt.UpdateVideoTexture();
    else
      Logger.getInstance().w("htcAD", "VideoTextureMT.CompleteVideoTextureUpdate(), no corresponding instance?!");
  }

  public void Destroy() {
    if (textureId!= -1) {
      GLES20.glDeleteTextures(1, new int[] { textureId,}, 0);
      textureId = -1;
    }
    renderer.quit();
  }

  public int GetBufferedPercentage() {
    return bufferedPercent;
  }

  /**
   * Reads the player only in READY or PLAYING; in PAUSED, END or with no player it returns the
   * cached value, e.g. 8000 ms read during playback is still returned after Pause.
   */
  public int GetCurrentPosition() {
    if (mediaPlayer!= null)
      if (state == PlaybackStateMT.READY || state == PlaybackStateMT.PLAYING)
        currentPosition = mediaPlayer.getCurrentPosition();
      else
        Logger.getInstance().w("htcAD", "VideoTextureMT.GetCurrentPosition() invalid current state: " + state);
    
    return currentPosition;
  }

  public int GetDuration() {
    return (mediaPlayer!=null) ? mediaPlayer.getDuration() : -1;
  }

  public int GetError() {
    return errorCode;
  }

  public int GetErrorExtra() {
    return extraErrorCode;
  }

  /**
   * hashCode() doubles as the key MarkVideoTextureUpdate uses in pendingUpdates.
   */
  public int GetInstanceID() {
    return hashCode();
  }

  public int GetStatus() {
    return state.getCode();
  }

  public int GetVideoHeight() {
    return (mediaPlayer!=null) ? mediaPlayer.getVideoHeight() : 0;
  }

  public int GetVideoWidth() {
    return (mediaPlayer!=null) ? mediaPlayer.getVideoWidth() : 0;
  }

  public boolean IsFrameAvailable() {
    return m_bIsFrameAvailable;
  }

  /**
   * Returns true as soon as preparation begins, with READY coming later via onPrepared; returns
   * false when the source cannot be set. url must be non-null.
   */
  public boolean Load(String url, int useAudio) {
    Logger.getInstance().i("htcAD", "VideoTextureMT.Load(" + url + ", " + useAudio + ")");
    
    UnLoad();
    
    state = PlaybackStateMT.NOT_READY;
    
    dataSource = url;
    
    mediaPlayer = new MediaPlayer();
    
    mediaPlayer.reset();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    
    m_bIsFrameAvailable = false;
    
    // Matching the prefix "http" also admits https; these sources use the Uri overload with the
    // headers map and unityActivity as context.
    if (url.startsWith("http")) {
      try {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("rtsp_transport", "tcp");
        headers.put("max_analyze_duration", "500");
        mediaPlayer.setDataSource(unityActivity, Uri.parse(url), headers);
      } catch (Exception ex) {
        Logger.getInstance().e("htcAD", "VideoTextureMT.Load(), m_MediaPlayer.setDataSource(" + url + "), exception raised:"+ ex.getMessage());
        ex.printStackTrace();
        return false;
      }
    } else if (url.startsWith("file://")) {
      try {
        mediaPlayer.setDataSource(url);
      } catch (Exception ex) {
        Logger.getInstance().e("htcAD", "VideoTextureMT.Load(), m_MediaPlayer.setDataSource(" + url + "), exception raised:"+ ex.getMessage());
        ex.printStackTrace();
        return false;
      }
    } else {
      Logger.getInstance().w("htcAD", "VideoTextureMT.Load(), unsupported file " + url);
      return false;
    }
    
    // After UnLoad or Destroy textureId is -1, so the renderer supplies a new texture.
    if (textureId == -1)
      textureId = renderer.getTextureId();
    
    surfaceTexture = new SurfaceTexture(textureId);
    surfaceTexture.setOnFrameAvailableListener(this);
    
    surface = new Surface(surfaceTexture);
    
    // The listeners are registered before prepareAsync starts.
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
    mediaPlayer.setSurface(surface);
    mediaPlayer.prepareAsync();

    return true;
  }

  /**
   * A repeated put replaces the same entry, so several marks before one completion collapse into a
   * single pending update; the map holds the instance until CompleteVideoTextureUpdate removes it.
   */
  public void MarkVideoTextureUpdate() {
    pendingUpdates.put(GetInstanceID(), this);
  }
  
  public void Pause() {
    if (mediaPlayer != null){
      if (state == PlaybackStateMT.PLAYING) {
        mediaPlayer.pause();
        state = PlaybackStateMT.PAUSED;
      } else
        Logger.getInstance().w("htcAD", "VideoTextureMT.Pause() invalid current state: " + state);
    }
  }

  /**
   * Starts at startTime milliseconds from READY, PAUSED or END, so a finished video restarts with
   * Play(0); other states log a warning.
   */
  public void Play(int startTime) {
    if (mediaPlayer != null)
      if (state == PlaybackStateMT.READY || state == PlaybackStateMT.PAUSED || state == PlaybackStateMT.END) {
        mediaPlayer.seekTo(startTime);
        mediaPlayer.start();
        state = PlaybackStateMT.PLAYING;
      } else
        Logger.getInstance().w("htcAD", "VideoTextureMT.Play() invalid current state: " + state);
  }

  public void RePlay() {
    if (mediaPlayer != null)
      if (state == PlaybackStateMT.PAUSED) {
        mediaPlayer.start();
        state = PlaybackStateMT.PLAYING;
      } else {
        Logger.getInstance().w("htcAD", "VideoTextureMT.RePlay() invalid current state: " + state);
      }
  }

  public void Reset() {
    if (mediaPlayer!= null) {
      mediaPlayer.reset();
    }
    state = PlaybackStateMT.NOT_READY;
  }

  public void SeekTo(int time) {
    if (mediaPlayer != null) {
      if (state == PlaybackStateMT.READY ||  state == PlaybackStateMT.PLAYING)
        mediaPlayer.seekTo(time);
      else
        Logger.getInstance().w("htcAD", "VideoTextureMT.SeekTo() invalid current state: " + state);
    }
  }

  public void SetLooping(boolean loop) {
    if (mediaPlayer != null) {
      mediaPlayer.setLooping(loop);
    }
  }

  /**
   * Only stores the context for http sources; unlike VideoTexture, the renderer is not initialised
   * here.
   */
  public void SetUnityActivity(Activity activity) {
    Logger.getInstance().i("htcAD", "VideoTextureMT.SetUnityActivity(" + activity + ")");
    
    unityActivity = activity;
  }

  public void SetUnityTexture(int unityTextureId ) {
    unityTexture = unityTextureId;
    SetUnityTextureID(unityTexture);
  }

  public void SetUnityTextureID(Object tex ) {
  }
  
  public void SetVolume(float volume) {
    if (mediaPlayer != null)
      mediaPlayer.setVolume(volume, volume);
  }

  public void SetWindowSize() {
    // Uses the current video size, 0 by 0 until a player knows it, so it is meaningful from READY
    // on.
    renderer.setWindowSize(GetVideoWidth(), GetVideoHeight(), unityTexture);
  }

  /**
   * The state always becomes NOT_READY; a later UnLoad or Load still releases this player.
   */
  public void Stop() {
    if (mediaPlayer != null) {
      // stop runs only in these five states; NOT_READY, which includes a player still preparing,
      // and ERROR are logged instead.
      if (state == PlaybackStateMT.READY ||
          state == PlaybackStateMT.PLAYING ||
          state == PlaybackStateMT.PAUSED ||
          state == PlaybackStateMT.END ||
          state == PlaybackStateMT.STOPPED)
        mediaPlayer.stop();
      else
        Logger.getInstance().w("htcAD", "VideoTextureMT.Stop() invalid current state: " + state);
    }

    state = PlaybackStateMT.NOT_READY;
  }

  /**
   * Releases everything in any state. Exceptions from stop and release are logged so cleanup
   * continues.
   */
  public void UnLoad() {
    if (mediaPlayer != null) {
      try {
        mediaPlayer.stop();
      } catch (SecurityException se) {
        se.printStackTrace();
      } catch (IllegalStateException ise) {
        ise.printStackTrace();
      }

      try {
        mediaPlayer.release();
      } catch (SecurityException se) {
        se.printStackTrace();
      } catch (IllegalStateException ise) {
        ise.printStackTrace();
      }

      // From here, any callback carrying the released player fails every mp == mediaPlayer check.
      mediaPlayer = null;
      
      if (surface != null) {
        surface.release();
        surface = null;
      }
      if (surfaceTexture != null) {
        surfaceTexture.release();
        surfaceTexture = null;
      }

      if (textureId != -1) {
        GLES20.glDeleteTextures(1, new int[] { textureId,}, 0);
        textureId = -1;
      }
    }
  }

  /**
   * Does nothing until a frame has arrived, a player exists and state is PLAYING; updateTexImage
   * then latches the newest frame into textureId, which needs the GL context current.
   */
  public void UpdateVideoTexture() {
    if (m_bIsFrameAvailable && (mediaPlayer != null) && (state == PlaybackStateMT.PLAYING)) {
      surfaceTexture.updateTexImage();
      surfaceTexture.getTransformMatrix(transformMatrix);
      renderer.draw(transformMatrix, textureId, unityTexture);
    }
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    if (mp == mediaPlayer) {
      Logger.getInstance().i("htcAD", "VideoTextureMT.onBufferingUpdate(" + percent + ")");
      bufferedPercent = percent;
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    if (mp == mediaPlayer) {
      Logger.getInstance().i("htcAD", "VideoTextureMT.onCompletion()");
      state = PlaybackStateMT.END;
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    if (mp == mediaPlayer) {
      Logger.getInstance().e("htcAD", "VideoTextureMT.onError(" + what + ", " + extra + ")");
      errorCode = what;
      extraErrorCode = extra;
      state = PlaybackStateMT.ERROR;
      // Returning true marks the error handled, so onCompletion does not follow, and state stays
      // ERROR until Load, Stop or Reset.
      return true;
    }
    
    return false;
  }

  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    m_bIsFrameAvailable = true;
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    if (mp == mediaPlayer) {
      Logger.getInstance().i("htcAD", "VideoTextureMT.onPrepared()");
      state = PlaybackStateMT.READY;
      // Buffering updates are subscribed only after preparation and restart at 0, so the
      // percentage belongs to the current source.
      bufferedPercent = 0;
      mediaPlayer.setOnBufferingUpdateListener(this);
    }
  }
}
