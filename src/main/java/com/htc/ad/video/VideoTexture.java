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

public class VideoTexture implements
    OnFrameAvailableListener,
    OnBufferingUpdateListener,
    OnCompletionListener,
    OnErrorListener,
    OnPreparedListener {
  private Activity unityActivity = null;
  private MediaPlayer mediaPlayer = null;
  /**
   * Target texture id passed to the renderer by UpdateVideoTexture and SetWindowSize; -1 until
   * SetUnityTexture stores one.
   */
  private int unityTexture = -1;
  /**
   * Texture the SurfaceTexture streams into; -1 means none, and UnLoad and Destroy reset it, so
   * the next Load fetches another.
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
   * Set by onFrameAvailable, which can run on another thread, hence volatile; only Load clears it,
   * so after the first frame it stays true.
   */
  public volatile boolean m_bIsFrameAvailable = false;
  
  PlaybackState state = PlaybackState.NOT_READY;
  private VideoTextureRender renderer = new VideoTextureRender();
  private float[] transformMatrix = new float[16];

  /**
   * Deletes the streaming texture and quits the renderer; the player and surfaces are released by
   * UnLoad, not here.
   */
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
   * Queries the player only in READY or PLAYING; otherwise it logs and returns the cached value,
   * e.g. a last read of 12000 ms during playback keeps returning 12000 while PAUSED.
   */
  public int GetCurrentPosition() {
    if (mediaPlayer!= null)
      if (state == PlaybackState.READY || state == PlaybackState.PLAYING)
        currentPosition = mediaPlayer.getCurrentPosition();
      else
        Logger.getInstance().w("htcAD", "VideoTexture.GetCurrentPosition() invalid current state: " + state);
    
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
   * True means preparation has started, not that the video is ready, which onPrepared reports
   * later; false means the source was refused. url must be non-null.
   */
  public boolean Load(String url, int useAudio) {
    Logger.getInstance().i("htcAD", "VideoTexture.Load(" + url + ", " + useAudio + ")");
    
    // Releases any previous player and its surfaces.
    UnLoad();
    
    state = PlaybackState.NOT_READY;
    
    dataSource = url;
    
    mediaPlayer = new MediaPlayer();
    
    mediaPlayer.reset();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
   

    m_bIsFrameAvailable = false;
    
    // The prefix also matches https; such sources use the Uri overload with the headers map and
    // unityActivity as context.
    if (url.startsWith("http")) {
      try {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("rtsp_transport", "tcp");
        headers.put("max_analyze_duration", "500");
        mediaPlayer.setDataSource(unityActivity, Uri.parse(url), headers);
      } catch (Exception ex) {
        Logger.getInstance().e("htcAD", "VideoTexture.Load(), m_MediaPlayer.setDataSource(" + url + "), exception raised:"+ ex.getMessage());
        ex.printStackTrace();
        return false;
      }
    } else if (url.startsWith("file://")) {
      try {
        mediaPlayer.setDataSource(url);
      } catch (Exception ex) {
        Logger.getInstance().e("htcAD", "VideoTexture.Load(), m_MediaPlayer.setDataSource(" + url + "), exception raised:"+ ex.getMessage());
        ex.printStackTrace();
        return false;
      }
    } else {
      Logger.getInstance().w("htcAD", "VideoTexture.Load(), unsupported file " + url);
      return false;
    }

    // textureId is -1 after UnLoad or Destroy, so a fresh texture is requested from the renderer.
    if(textureId == -1)
          textureId = renderer.getTextureId();
    
    surfaceTexture = new SurfaceTexture(textureId);
    surfaceTexture.setOnFrameAvailableListener(this);
    
    surface = new Surface(surfaceTexture);
    
    // The listeners are set before prepareAsync, so no early callback is missed.
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
    mediaPlayer.setSurface(surface);
    mediaPlayer.prepareAsync();

    return true;
  }

  public void Pause() {
    if (mediaPlayer != null){
      if (state == PlaybackState.PLAYING) {
        mediaPlayer.pause();
        state = PlaybackState.PAUSED;
      } else
        Logger.getInstance().w("htcAD", "VideoTexture.Pause() invalid current state: " + state);
    }
  }

  /**
   * Seeks to startTime in milliseconds, then starts; accepted from READY, PAUSED or END, so
   * Play(0) after END replays from the start.
   */
  public void Play(int startTime) {
    if (mediaPlayer != null)
      if (state == PlaybackState.READY || state == PlaybackState.PAUSED || state == PlaybackState.END) {
        mediaPlayer.seekTo(startTime);
        mediaPlayer.start();
        state = PlaybackState.PLAYING;
      } else
        Logger.getInstance().w("htcAD", "VideoTexture.Play() invalid current state: " + state);
  }

  public void RePlay() {
    if (mediaPlayer != null)
      if (state == PlaybackState.PAUSED) {
        mediaPlayer.start();
        state = PlaybackState.PLAYING;
      } else {
        Logger.getInstance().w("htcAD", "VideoTexture.RePlay() invalid current state: " + state);
      }
  }

  public void Reset() {
    if (mediaPlayer!= null) {
      mediaPlayer.reset();
    }
    state = PlaybackState.NOT_READY;
  }

  public void SeekTo(int time) {
    if (mediaPlayer != null) {
      if (state == PlaybackState.READY ||  state == PlaybackState.PLAYING)
        mediaPlayer.seekTo(time);
      else
        Logger.getInstance().w("htcAD", "VideoTexture.SeekTo() invalid current state: " + state);
    }
  }

  public void SetLooping(boolean loop) {
    if (mediaPlayer != null) {
      mediaPlayer.setLooping(loop);
    }
  }

  /**
   * Stores the context for http sources and initialises the renderer from its assets, so it is
   * called before Load.
   */
  public void SetUnityActivity(Activity activity) {
    Logger.getInstance().i("htcAD", "VideoTexture.SetUnityActivity(" + activity + ")");
    
    unityActivity = activity;
    
    renderer.init( unityActivity.getAssets());
  }

  public void SetUnityTexture(int unityTextureId ) {
    unityTexture= unityTextureId;
    SetUnityTextureID(unityTexture);
  }

  public void SetUnityTextureID(Object tex ) {}
  
  public void SetVolume(float volume) {
    if (mediaPlayer != null) {
      mediaPlayer.setVolume(volume, volume);
    }
  }

  /**
   * Uses the current video size, 0 by 0 without a player or before the size is known, so it fits
   * once state is READY.
   */
  public void SetWindowSize(){
    renderer.setWindowSize(GetVideoWidth(), GetVideoHeight(), unityTexture);
  }

  /**
   * The state always becomes NOT_READY, even if stop was skipped. A later UnLoad or Load still
   * releases this player.
   */
  public void Stop() {
    if (mediaPlayer != null){
      // stop is issued only in these five states; NOT_READY, which covers a player still
      // preparing, and ERROR are just logged.
      if (state == PlaybackState.READY ||
          state == PlaybackState.PLAYING ||
          state == PlaybackState.PAUSED ||
          state == PlaybackState.END ||
          state == PlaybackState.STOPPED)
        mediaPlayer.stop();
      else
        Logger.getInstance().w("htcAD", "VideoTexture.Stop() invalid current state: " + state);
    }
    
    state = PlaybackState.NOT_READY;
  }

  /**
   * Releases the player, the surfaces and the GL texture in any state. The exceptions from stop
   * and release are logged so cleanup can continue.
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
      
      // From here, any callback carrying the old player fails the mp == mediaPlayer checks, which
      // ignore events from a player a later Load replaced.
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
   * Acts only after a frame has arrived, with a player, in PLAYING; a frame that came while PAUSED
   * is latched on the first update after resuming. updateTexImage needs the GL context current.
   */
  public void UpdateVideoTexture() {

    if (m_bIsFrameAvailable && (mediaPlayer != null) && (state == PlaybackState.PLAYING)) {
      surfaceTexture.updateTexImage();
      // The matrix can change from frame to frame, so it is read after every updateTexImage into
      // the reused transformMatrix.
      surfaceTexture.getTransformMatrix(transformMatrix);
      renderer.draw(transformMatrix, textureId, unityTexture);
    }
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    if (mp == mediaPlayer) {
      Logger.getInstance().i("htcAD", "VideoTexture.onBufferingUpdate(" + percent + ")");
      bufferedPercent = percent;
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    if (mp == mediaPlayer) {
      Logger.getInstance().i("htcAD", "VideoTexture.onCompletion()");
      state = PlaybackState.END;
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    if (mp == mediaPlayer) {
      Logger.getInstance().e("htcAD", "VideoTexture.onError(" + what + ", " + extra + ")");
      errorCode = what;
      extraErrorCode = extra;
      state = PlaybackState.ERROR;
      // Returning true marks the error handled, so the player does not follow with onCompletion,
      // and state stays ERROR until Load, Stop or Reset.
      return true;
    }
    return false;
  }

  @Override
  public void onFrameAvailable(SurfaceTexture texture) {
    m_bIsFrameAvailable = true;
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    if (mp == mediaPlayer) {
      Logger.getInstance().i("htcAD", "VideoTexture.onPrepared()");
      state = PlaybackState.READY;
      
      // Buffering updates are subscribed only now and start from 0, so bufferedPercent reflects
      // the current source.
      bufferedPercent = 0;
      mediaPlayer.setOnBufferingUpdateListener(this);
    }
  }
}
