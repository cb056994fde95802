/*
 * Copies the image held by an external OES texture into a caller-supplied texture by drawing a
 * full-viewport quad into a private framebuffer object. init builds the vertex buffer, shader
 * program, shader input locations and framebuffer. getTextureId lazily creates the external
 * texture the quad samples, and setWindowSize fixes the viewport size. Each draw saves the
 * caller's GL bindings and capability flags into the saved* fields, attaches the target, renders
 * with the given texture matrix and then puts the saved state back. Every call issues GLES20
 * commands, so all of them need the same current GL context; quit releases the objects.
 */
package com.htc.ad.video;

import android.content.res.AssetManager;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.htc.ad.common.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

class VideoTextureRender {
    private static final String TAG = "VideoSdk";

    private static final int VERTEX_COUNT = 4;
    /**
     * Each vertex is five floats, three for position and then two for texture, so consecutive
     * vertices are 5 * 4 = 20 bytes apart.
     */
    private static final int VERTEX_STRIDE = 5 * 4;
    private static final int POSITION_OFFSET = 0 * 4;
    private static final int POSITION_SIZE = 3;
    /**
     * First vertex index passed to glDrawArrays; 0 * 4 is 0, so drawing starts at the first
     * vertex.
     */
    private static final int START_OFFSET = 0 * 4;
    /**
     * Texture coordinates follow the three position floats, at byte 3 * 4 = 12 within each vertex.
     */
    private static final int TEXTURE_OFFSET = 3 * 4;

    /**
     * Positions pass through unchanged and each texture coordinate is multiplied by uSTMatrix.
     * aTextureCoord is fed only two floats, so GL fills z = 0 and w = 1, which lets the matrix's
     * last column act as a translation.
     */
    private static final String VERTEX_SHADER_SOURCE =
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * Sampling an external texture needs the GL_OES_EGL_image_external extension and the
     * samplerExternalOES type instead of sampler2D.
     */
    private static final String FRAGMENT_SHADER_SOURCE =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * The four corners of clip space are listed in triangle-strip order: bottom-left,
     * bottom-right, top-left, top-right. Triangles (0,1,2) and (1,2,3) therefore cover the whole
     * viewport. Texture (0,0) sits at the bottom-left and (1,1) at the top-right, before uSTMatrix
     * is applied.
     */
    private static final float[] QUAD_VERTICES = {
//         |        Vertex        |   |            Texture            |
              -1.0f, -1.0f, 0.0f,       0.0f, 0.0f,
               1.0f, -1.0f, 0.0f,       1.0f, 0.0f,

              -1.0f,  1.0f, 0.0f,       0.0f, 1.0f,
               1.0f,  1.0f, 0.0f,       1.0f, 1.0f,
    };

    /**
     * GL name of the external texture the quad samples; 0 means not yet created, which
     * getTextureId checks.
     */
    private int externalTexture;

    private GlBuffer vertexBuffer;

    private ShaderProgram shaderProgram;

    private int positionHandle;
    private int textureHandle;
    private int stMatrixHandle;
    private int samplerHandle;

    private GlFramebuffer frameBuffer;
    /**
     * Texture currently attached to frameBuffer's colour attachment, cached so that
     * bindRenderTarget attaches only when the target changes; 0 means none.
     */
    private int attachedTexture;

    /**
     * Viewport size used by drawQuad; both stay 0 until setWindowSize runs, which gives a 0x0
     * viewport.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Records the caller's bindings and flags before changing anything. It then binds the private
     * framebuffer with renderTarget as colour attachment 0 and turns off each enabled fragment
     * test or effect that could alter the copied colours. This must run before drawQuad, and
     * restoreState undoes it from the values stored here.
     */
    private void bindRenderTarget(int renderTarget) {
        // These are read before bindFramebuffer below, so restoreState returns the caller's
        // framebuffer rather than the private one.
        savedFramebuffer = GlUtil.getFramebufferBinding();
        savedActiveTexture = GlUtil.getRenderbufferBinding();
        savedTexture = GlUtil.getCurrentProgram();
        GlUtil.getViewport(savedViewport);
        savedArrayBuffer = GlUtil.getArrayBufferBinding();
        savedElementArrayBuffer = GlUtil.getElementArrayBufferBinding();
        GLES20.glGetIntegerv(GLES20.GL_ACTIVE_TEXTURE, savedTextureUnit, 0);
        // The enabled flags of both attributes go to indices 0 and 1. restoreState can then turn
        // off again only those arrays that were off before drawQuad enabled them.
        GLES20.glGetVertexAttribiv(positionHandle, GLES20.GL_VERTEX_ATTRIB_ARRAY_ENABLED, savedAttribArrays, 0);
        GLES20.glGetVertexAttribiv(textureHandle, GLES20.GL_VERTEX_ATTRIB_ARRAY_ENABLED, savedAttribArrays, 1);
        GlUtil.checkGlError("glGet active texture and vertex attrib arrays");

        GlUtil.bindFramebuffer(frameBuffer.getFramebufferId());

        // Example: two draws into texture 7 attach it once, and a later draw into texture 9
        // attaches again. With attachedTexture at 0, a renderTarget of 0 skips attachment
        // entirely.
        if (attachedTexture != renderTarget) {
            attachedTexture = renderTarget;
            GlUtil.attachFramebufferTexture(GLES20.GL_COLOR_ATTACHMENT0, attachedTexture);

            // An incomplete framebuffer is only logged, and the draw still goes ahead.
            if (!GlUtil.isFramebufferComplete()) {
                Logger.getInstance().i(TAG, "frame buffer is not complete after attaching texture");
            }
        }

        // Each capability is recorded and disabled only if it was on, so the quad's sampled
        // colours land in the target unchanged; restoreState re-enables just the ones recorded as
        // on.
        blendEnabled = GLES20.glIsEnabled(GLES20.GL_BLEND);
        GlUtil.checkGlError("glIsEnabled GL_BLEND");

        if (blendEnabled) {
            GLES20.glDisable(GLES20.GL_BLEND);
            GlUtil.checkGlError("glDisable GL_BLEND");
        }

        depthTestEnabled = GLES20.glIsEnabled(GLES20.GL_DEPTH_TEST);
        GlUtil.checkGlError("glIsEnabled GL_DEPTH_TEST");

        if (depthTestEnabled) {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GlUtil.checkGlError("glDisable GL_DEPTH_TEST");
        }

        // Depth writes are handled the same way: they are switched off only if the mask was true.
        GLES20.glGetBooleanv(GLES20.GL_DEPTH_WRITEMASK, depthWriteMask, 0);
        GlUtil.checkGlError("glGetBooleanv GL_DEPTH_WRITEMASK");

        if (depthWriteMask[0]) {
            GLES20.glDepthMask(false);
            GlUtil.checkGlError("glDepthMask false");
        }

        stencilEnabled = GLES20.glIsEnabled(GLES20.GL_STENCIL_TEST);
        GlUtil.checkGlError("glIsEnabled GL_STENCIL_TEST");

        if (stencilEnabled) {
            GLES20.glDisable(GLES20.GL_STENCIL_TEST);
            GlUtil.checkGlError("glDisable GL_STENCIL_TEST");
        }

        cullFaceEnabled = GLES20.glIsEnabled(GLES20.GL_CULL_FACE);
        GlUtil.checkGlError("glIsEnabled GL_CULL_FACE");

        if (cullFaceEnabled) {
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            GlUtil.checkGlError("glDisable GL_CULL_FACE");
        }

        polygonOffsetEnabled = GLES20.glIsEnabled(GLES20.GL_POLYGON_OFFSET_FILL);
        GlUtil.checkGlError("glIsEnabled GL_POLYGON_OFFSET_FILL");

        if (polygonOffsetEnabled) {
            GLES20.glDisable(GLES20.GL_POLYGON_OFFSET_FILL);
            GlUtil.checkGlError("glDisable GL_POLYGON_OFFSET_FILL");
        }
    }

    /**
     * Clears the bound target to opaque white and draws the four-vertex strip, sampling
     * externalTexture through unit 0 with texMatrix as uSTMatrix. texMatrix must hold at least 16
     * floats in column-major order, because transpose is false. It leaves the attribute arrays
     * enabled and its program and buffers bound, and restoreState deals with those.
     */
    private void drawQuad(float[] texMatrix) {
        GlUtil.setViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GlUtil.checkGlError("glClearColor");
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GlUtil.checkGlError("glClear");

        GlUtil.useProgram(shaderProgram.getProgramId());

        //
        // Draw mesh.
        //
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer.getBufferId());
        GlUtil.checkGlError("glBindBuffer GL_ARRAY_BUFFER mVertexBuffer");
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GlUtil.checkGlError("glBindBuffer GL_ELEMENT_ARRAY_BUFFER 0");

        // Bind the video texture and the vertex attributes.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GlUtil.checkGlError("glActiveTexture");
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTexture);
        GlUtil.checkGlError("glBindTexture");
        // With an array buffer bound, the last argument is a byte offset into vertexBuffer rather
        // than a client pointer: 0 for position and 12 for texture, both with stride 20.
        GLES20.glVertexAttribPointer(positionHandle, POSITION_SIZE, GLES20.GL_FLOAT, false,
                VERTEX_STRIDE, POSITION_OFFSET);
        GlUtil.checkGlError("glVertexAttribPointer maPositionHandle");
        GLES20.glEnableVertexAttribArray(positionHandle);
        GlUtil.checkGlError("glEnableVertexAttribArray maPositionHandle");
        GLES20.glVertexAttribPointer(textureHandle, 2, GLES20.GL_FLOAT, false,
                VERTEX_STRIDE, TEXTURE_OFFSET);
        GlUtil.checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(textureHandle);
        GlUtil.checkGlError("glEnableVertexAttribArray maTextureHandle");
        // Set transform matrices
        GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, texMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv muSTMatrixHandle");
        // Points the sampler at unit 0, the unit the external texture was just bound to.
        GLES20.glUniform1i(samplerHandle, 0);
        GlUtil.checkGlError("glUniform1i msTextureHandle");

        // Draw the quad as a triangle strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, START_OFFSET, VERTEX_COUNT);

        GlUtil.checkGlError("glDrawArrays");

        // Done drawing mesh.  Unbind the texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        // glFinish blocks until all issued commands complete, so the target texture holds the
        // finished frame when draw returns.
        GLES20.glFinish();
    }

    /**
     * Uploads QUAD_VERTICES once into a static GL buffer of 20 floats * 4 bytes = 80 bytes. A
     * direct buffer in native byte order is used because GL reads that memory directly.
     * position(0) rewinds after put, so the upload starts at the first float. If create fails,
     * only an error is logged and vertexBuffer stays non-null.
     */
    private void initVertexBuffer() {
        // Initialize vertex data.
        vertexBuffer = new GlBuffer();
        if (vertexBuffer.create()) {
            final int sizeofFloat = Float.SIZE / Byte.SIZE;
            final int bufferSize = QUAD_VERTICES.length * sizeofFloat;
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bufferSize);
            byteBuffer.order(ByteOrder.nativeOrder());
            FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
            floatBuffer.put(QUAD_VERTICES).position(0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer.getBufferId());
            GlUtil.checkGlError("glBindBuffer mVertexBuffer");
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, bufferSize, floatBuffer,
                    GLES20.GL_STATIC_DRAW);
            GlUtil.checkGlError("glBufferData mTriangleVertices");
        } else {
            Logger.getInstance().e(TAG, "fail to create vertex buffer object");
        }
    }

    /**
     * A failed build is only logged; shaderProgram is kept, and initLocations then queries
     * whatever program id it reports.
     */
    private void initProgram() {
        shaderProgram = new ShaderProgram();
        if (!shaderProgram.build(VERTEX_SHADER_SOURCE, FRAGMENT_SHADER_SOURCE)) {
            Logger.getInstance().e(TAG, "fail to create program");
        }
    }

    /**
     * Looks up the four shader inputs by the names used in the shader sources. A result of -1 is
     * logged but still stored, and later GL calls receive it as is.
     */
    private void initLocations() {
        positionHandle = GLES20.glGetAttribLocation(shaderProgram.getProgramId(), "aPosition");
        GlUtil.checkGlError("glGetAttribLocation aPosition");
        if (positionHandle == -1) {
            Logger.getInstance().e(TAG, "Could not get attrib location for aPosition");
        }
        textureHandle = GLES20.glGetAttribLocation(shaderProgram.getProgramId(), "aTextureCoord");
        GlUtil.checkGlError("glGetAttribLocation aTextureCoord");
        if (textureHandle == -1) {
            Logger.getInstance().e(TAG, "Could not get attrib location for aTextureCoord");
        }

        stMatrixHandle = GLES20.glGetUniformLocation(shaderProgram.getProgramId(), "uSTMatrix");
        GlUtil.checkGlError("glGetUniformLocation uSTMatrix");
        if (stMatrixHandle == -1) {
            Logger.getInstance().e(TAG, "Could not get uniform location for uSTMatrix");
        }
        samplerHandle = GLES20.glGetUniformLocation(shaderProgram.getProgramId(), "sTexture");
        GlUtil.checkGlError("glGetUniformLocation sTexture");
        if (samplerHandle == -1) {
            Logger.getInstance().e(TAG, "Could not get uniform location for sTexture");
        }
    }

    /**
     * Failure is only logged; frameBuffer stays non-null, and bindRenderTarget binds whatever id
     * it reports.
     */
    private void initFrameBuffer() {
        frameBuffer = new GlFramebuffer();
        if (!frameBuffer.create()) {
            Logger.getInstance().e(TAG, "Could not create frame buffer object");
        }
    }

    /**
     * Creates the external texture on unit 0, sets its parameters and unbinds it again. External
     * textures take no mipmaps and require clamp-to-edge wrapping, hence these filter and wrap
     * settings.
     */
    private void initExternalTexture() {
        externalTexture = GlUtil.genTexture();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GlUtil.checkGlError("glActiveTexture");
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTexture);
        GlUtil.checkGlError("glBindTexture mTextureID");
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MIN_FILTER, (float)GL10.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MAG_FILTER, (float)GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_WRAP_S, (float)GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_WRAP_T, (float)GL10.GL_CLAMP_TO_EDGE);

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GlUtil.checkGlError("glBindTexture 0");
    }

    /**
     * Caller state captured by bindRenderTarget and read back by restoreState. Every draw
     * overwrites it, so these two calls must not be nested or interleaved.
     */
    private int[] savedViewport = new int[4];
    private int savedFramebuffer;
    /**
     * Holds the renderbuffer binding, which restoreState rebinds as a renderbuffer.
     */
    private int savedActiveTexture;
    /**
     * Holds the current program id, which restoreState restores through useProgram.
     */
    private int savedTexture;
    private int savedArrayBuffer;
    private int savedElementArrayBuffer;
    private int[] savedTextureUnit = new int[1];
    private int[] savedAttribArrays = new int[2];
    private boolean blendEnabled = false;
    private boolean depthTestEnabled = false;
    private boolean[] depthWriteMask = new boolean[1];
    private boolean stencilEnabled = false;
    private boolean cullFaceEnabled = false;
    private boolean polygonOffsetEnabled = false;

    /**
     * Restores bindings, viewport and active texture unit first, then re-enables only the flags
     * recorded as on. The external texture binding stays at 0, as drawQuad left it.
     */
    private void restoreState() {
        GlUtil.bindFramebuffer(savedFramebuffer);
        GlUtil.bindRenderbuffer(savedActiveTexture);
        GlUtil.useProgram(savedTexture);
        GlUtil.setViewport(
                savedViewport[0], savedViewport[1],
                savedViewport[2], savedViewport[3]);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, savedArrayBuffer);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, savedElementArrayBuffer);
        GLES20.glActiveTexture(savedTextureUnit[0]);
        // A value of 0 means the array was disabled before drawQuad enabled it, so it is switched
        // off again; arrays that were already enabled stay enabled.
        if (savedAttribArrays[0] == 0) GLES20.glDisableVertexAttribArray(positionHandle);
        if (savedAttribArrays[1] == 0) GLES20.glDisableVertexAttribArray(textureHandle);
        GlUtil.checkGlError("restore buffers, active texture and vertex attrib arrays");

        if (blendEnabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GlUtil.checkGlError("glEnable GL_BLEND");
        }

        if (depthTestEnabled) {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GlUtil.checkGlError("glEnable GL_DEPTH_TEST");
        }

        if (depthWriteMask[0]) {
            GLES20.glDepthMask(true);
            GlUtil.checkGlError("glDepthMask true");
        }

        if (stencilEnabled) {
            GLES20.glEnable(GLES20.GL_STENCIL_TEST);
            GlUtil.checkGlError("glEnable GL_STENCIL_TEST");
        }

        if (cullFaceEnabled) {
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GlUtil.checkGlError("glEnable GL_CULL_FACE");
        }

        if (polygonOffsetEnabled) {
            GLES20.glEnable(GLES20.GL_POLYGON_OFFSET_FILL);
            GlUtil.checkGlError("glEnable GL_POLYGON_OFFSET_FILL");
        }
    }

    /**
     * Builds every GL object except the external texture, in dependency order: initLocations needs
     * the program from initProgram. It must run with the context current and before the first
     * draw, because bindRenderTarget and drawQuad dereference frameBuffer, shaderProgram and
     * vertexBuffer. It returns 0 whatever failures were logged.
     */
    public int init(AssetManager assetManager) {
        Logger.getInstance().i(TAG, "VideoTextureRender.Init()");
        initVertexBuffer();
        initProgram();
        initLocations();
        initFrameBuffer();
        return 0;
    }

    /**
     * Releases the objects built by init and nulls them, so a second quit skips them; a draw after
     * quit needs init again. externalTexture is only set to 0, not passed to any delete here.
     * attachedTexture is reset so that the next draw attaches its target to the new framebuffer.
     */
    public void quit() {
        Logger.getInstance().i(TAG, "VideoTextureRender.Quit()");
        if (vertexBuffer != null) {
            vertexBuffer.destroy();
            vertexBuffer = null;
        }
        if (shaderProgram != null) {
            shaderProgram.release();
            shaderProgram = null;
        }
        if (frameBuffer != null) {
            frameBuffer.destroy();
            frameBuffer = null;
        }
        externalTexture = 0;
        attachedTexture = 0;
    }

    /**
     * Only width and height are stored; drawQuad uses them as the viewport on every draw.
     */
    public void setWindowSize(int width, int height, int orientation) {
        Logger.getInstance().i(TAG,
                String.format("VideoTextureRender.SetWindowSize(%d, %d, %d)", width, height, orientation));
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * The order is fixed: bindRenderTarget saves state before anything changes, and restoreState
     * reads what it saved.
     */
    public void draw(float[] texMatrix, int orientation, int renderTarget) {
        bindRenderTarget(renderTarget);
        drawQuad(texMatrix);
        restoreState();
    }

    /**
     * Creates the external texture on the first call and returns the same name until quit resets
     * it to 0. The log line is written on every call.
     */
    public int getTextureId() {
        Logger.getInstance().i(TAG, "VideoTextureRender.InitExtTexture()");
        if (externalTexture == 0) {
            initExternalTexture();
        }
        return externalTexture;
    }
}
