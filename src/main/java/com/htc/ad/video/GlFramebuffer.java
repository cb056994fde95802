/*
 * Owns one GL framebuffer object name from create until destroy deletes it. An id of 0 means none
 * is held, so destroy before create, or a repeated destroy, makes no GL call.
 */
package com.htc.ad.video;

import android.opengl.GLES20;

class GlFramebuffer {
  private int framebufferId;
  
  public boolean create() {
    int[] framebuffers = new int[1];
    GLES20.glGenFramebuffers(1, framebuffers, 0);
    GlUtil.checkGlError( "glGenFramebuffers" );
    
    framebufferId = framebuffers[0];
    
    return true;
  }
  
  public void destroy() {
    if ( 0 != framebufferId ) {
      int[] framebuffers = { framebufferId };
      GLES20.glDeleteFramebuffers(1, framebuffers, 0);
      GlUtil.checkGlError( "glDeleteFramebuffers" );
      
      framebufferId = 0;
    }
  }
  
  public int getFramebufferId() {
    return framebufferId;
  }
}
