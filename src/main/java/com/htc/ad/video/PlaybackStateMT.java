/*
 * The same seven states with codes 0 to 6, used by VideoTextureMT, whose GetStatus returns
 * getCode; copyValues gives a fresh array the caller may change.
 */
package com.htc.ad.video;

public enum PlaybackStateMT {
  NOT_READY(0), 
  READY(1), 
  END(2), 
  PLAYING(3), 
  PAUSED(4), 
  STOPPED(5), 
  ERROR(6);

  private int code;
  private PlaybackStateMT(int code) {
    this.code = code;
  }

  public static PlaybackStateMT fromName(String name) {
    return Enum.valueOf(PlaybackStateMT.class, name);
  }

  public static PlaybackStateMT[] copyValues() {
    return PlaybackStateMT.values().clone();
  }

  public int getCode() {
    return code;
  }
  
}
