/*
 * Static helpers that wrap single GLES 2.0 calls, each followed by checkGlError. checkGlError logs
 * every pending error with the operation's name but neither throws nor returns it, so callers
 * learn of failures only from the log. The integer getters and genTexture write into the shared
 * one-element scratch array and return scratch[0] straight away. All calls act on whatever GL
 * context is current on the calling thread.
 */
package com.htc.ad.video;

import android.opengl.GLES20;

import com.htc.ad.common.Logger;

final class GlUtil {
  /**
   * Reused by every integer query so no array is allocated per call; its content is valid only
   * until the next helper writes it.
   */
  static private int scratch[] = new int[1];
  
  public static int getFramebufferBinding() {
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, scratch, 0);
    checkGlError("glGetIntegerv GL_FRAMEBUFFER_BINDING");
    return scratch[0];
  }

  /**
   * Returns GL_VALIDATE_STATUS, which is nonzero when the program can run with the current GL
   * state; when it is 0, getProgramInfoLog gives the reason.
   */
  public static int validateProgram(int programId) {
    GLES20.glValidateProgram(programId);
    checkGlError("glValidateProgram");

    GLES20.glGetProgramiv(programId, GLES20.GL_VALIDATE_STATUS, scratch, 0);
    checkGlError("glGetProgramiv GL_VALIDATE_STATUS");
    
    return scratch[0];
  }

  /**
   * Works on the framebuffer bound to GL_FRAMEBUFFER and attaches mip level 0 of a 2D texture, so
   * bindFramebuffer must come first.
   */
  public static void attachFramebufferTexture(int attachment, int textureId) {
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, attachment, GLES20.GL_TEXTURE_2D, textureId, 0);
    checkGlError("glFramebufferTexture2D texture");
  }

  public static void setViewport(int x, int y, int width, int height) {
    GLES20.glViewport(x, y, width, height);
    checkGlError("glViewport");
  }

  public static void checkGlError(String operation) {
    int error;
    // glGetError returns one flag per call, so the loop reads until GL_NO_ERROR, logging each code
    // and clearing all queued errors.
    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
      Logger.getInstance().e("htcAD", operation + ": glError " + error);
    }
  }

  public static void getViewport(int[] viewport) {
    GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
    checkGlError("glGetIntegerv GL_VIEWPORT");
  }

  public static int getRenderbufferBinding() {
    GLES20.glGetIntegerv(GLES20.GL_RENDERBUFFER_BINDING, scratch, 0);
    checkGlError("glGetIntegerv GL_RENDERBUFFER_BINDING");
    return scratch[0];
  }

  public static String getProgramInfoLog(int program) {
    String log =  GLES20.glGetProgramInfoLog(program);
    checkGlError("glGetProgramInfoLog");

    return log;
  }

  public static int getArrayBufferBinding() {
    GLES20.glGetIntegerv(GLES20.GL_ARRAY_BUFFER_BINDING, scratch, 0);
    checkGlError("glGetIntegerv GL_ARRAY_BUFFER_BINDING");
    return scratch[0];
  }

  public static void useProgram(int programId) {
    GLES20.glUseProgram(programId);
    checkGlError("glUseProgram");
  }

  public static int getElementArrayBufferBinding() {
    GLES20.glGetIntegerv(GLES20.GL_ELEMENT_ARRAY_BUFFER_BINDING, scratch, 0);
    checkGlError("glGetIntegerv GL_ELEMENT_ARRAY_BUFFER_BINDING");
    return scratch[0];
  }

  public static String getShaderInfoLog(int shaderId) {
    String log = GLES20.glGetShaderInfoLog(shaderId);
    checkGlError("glGetShaderInfoLog");

    return log;
  }

  public static int getCurrentProgram() {
    GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, scratch, 0);
    checkGlError("glGetIntegerv GL_CURRENT_PROGRAM");
    return scratch[0];
  }

  public static void bindFramebuffer(int framebufferId) {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
    checkGlError("glBindFramebuffer frameBuffer");
  }

  public static void bindRenderbuffer(int renderbufferId) {
    GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferId);
    checkGlError("glBindRenderbuffer renderbuffer");
  }
  
  /**
   * Tests the framebuffer currently bound to GL_FRAMEBUFFER; every status other than
   * GL_FRAMEBUFFER_COMPLETE yields false.
   */
  public static boolean isFramebufferComplete() {
    int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
    checkGlError("glCheckFramebufferStatus");
    
    return (GLES20.GL_FRAMEBUFFER_COMPLETE == status);
  }

  public static int genTexture() {
    GLES20.glGenTextures(1, scratch, 0);
    checkGlError("glGenTextures");
    
    return scratch[0];
  }
}
