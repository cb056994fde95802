/*
 * Compiles a vertex and a fragment shader from source and links them into one GL program. build
 * runs these steps in order and stops at the first failure, calling release to delete whatever was
 * created so far; the reason is logged from the GL info log. release deletes each nonzero id and
 * zeroes it, so it can follow a partial build or run repeatedly. getProgramId is 0 whenever no
 * linked program is held.
 */
package com.htc.ad.video;

import android.opengl.GLES20;

import com.htc.ad.common.Logger;

class ShaderProgram {
  protected int programId;
  protected int vertexShaderId;
  protected int fragmentShaderId;
  
  private boolean compileShader(int shaderId, String source) {
    boolean isSucceeded = false;
    
    GLES20.glShaderSource(shaderId, source);
    GLES20.glCompileShader(shaderId);
    final int[] compiled = new int[1];
    GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compiled, 0);
    // A compile status of 0 means failure; the shader's info log then carries the compiler
    // messages.
    if (compiled[0] == 0) 
      Logger.getInstance().e("htcAD", "fail to compile shader, " + GlUtil.getShaderInfoLog(shaderId));
    else
      isSucceeded = true;
    
    return isSucceeded;
  }
  
  private boolean linkProgram() {
    boolean isSucceeded = false;
    
    GLES20.glLinkProgram(programId);
    
    int[] linkStatus = new int[1];
    GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
    if (linkStatus[0] == 0)
      Logger.getInstance().e("htcAD", "fail to link program, " + GlUtil.getProgramInfoLog(programId));
    else
      isSucceeded = true;
    
    return isSucceeded;
  }
  
  
  public void release() {
    if (programId != 0) {
      GLES20.glDeleteProgram(programId);
      programId = 0;
    }
    
    if (vertexShaderId != 0) {
      GLES20.glDeleteShader(vertexShaderId);
      vertexShaderId = 0;
    }
    
    if (fragmentShaderId != 0) {
      GLES20.glDeleteShader(fragmentShaderId);
      fragmentShaderId = 0;
    }
  }
  
  public boolean build(String vertexShader, String fragmentShader) {
    boolean isSucceeded = false;
    
    vertexShaderId = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
    if (!compileShader(vertexShaderId, vertexShader))
      release();
    else {
      fragmentShaderId = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
      if (!compileShader(fragmentShaderId, fragmentShader))
        release();
      else {
        // Both shaders compiled, so the program is created and both are attached before linking;
        // attach errors are only logged.
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShaderId);
        GlUtil.checkGlError("glAttachShader mVertexShader");
        GLES20.glAttachShader(programId, fragmentShaderId);
        GlUtil.checkGlError("glAttachShader mFragmentShader");
        
        if (!linkProgram())
          release();
        else
          isSucceeded = true;
      }
    }
    
    return isSucceeded;
  }
  
  public int getProgramId() {
    return programId;
  }
}
