/*
 * Owns one GL buffer object name: create generates it, getBufferId exposes it, and destroy deletes
 * it and resets the id to 0, so a second destroy does nothing.
 */
package com.htc.ad.video;

import android.opengl.GLES20;

class GlBuffer {
  private int bufferId;
  
  public boolean create() {
    int[] buffers = new int[1];
    GLES20.glGenBuffers(1, buffers, 0);
    GlUtil.checkGlError("glGenBuffers");
    
    bufferId = buffers[0];
    
    return true;
  }
  
  public void destroy() {
    if ( 0 != bufferId ) {
      int[] buffers = { bufferId };
      GLES20.glDeleteBuffers(1, buffers, 0);
      GlUtil.checkGlError("glDeleteBuffers");
      
      bufferId = 0;
    }
  }
  
  public int getBufferId() {
    return bufferId;
  }
}
