/*
 * Playback states handed to callers as codes 0 to 6 through getCode; fromName accepts only an
 * exact constant name and throws IllegalArgumentException for any other.
 */
package com.htc.ad.video;

public enum PlaybackState {
  NOT_READY(0), 
  READY(1), 
  END(2), 
  PLAYING(3), 
  PAUSED(4), 
  STOPPED(5), 
  ERROR(6);

  private int code;
  private PlaybackState(int code) {
    this.code = code;
  }

  public static PlaybackState fromName(String name) {
    return Enum.valueOf(PlaybackState.class, name);
  }

  public static PlaybackState[] copyValues() {
    return PlaybackState.values().clone();
  }

  public int getCode() {
    return code;
  }
  
}
