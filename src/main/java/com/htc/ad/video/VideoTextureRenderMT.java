/*
 * Copies the image held by an external OES texture into a caller-supplied texture by drawing a
 * full-viewport quad into a private framebuffer object. Unlike an explicit init step, the vertex
 * buffer, shader program, input locations and framebuffer are built by prepareRender inside the
 * first draw. So they come into being on whichever thread issues that draw with its context
 * current. Each draw saves the caller's GL bindings and capability flags into the saved* fields,
 * attaches the target, renders with the given matrix and restores that state. getTextureId lazily
 * creates the sampled texture, setWindowSize sets the viewport, and quit releases everything.
 */
package com.htc.ad.video;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.htc.ad.common.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

class VideoTextureRenderMT {
    private static final String TAG = "VideoSdk";

    private static final int VERTEX_COUNT = 4;
    /**
     * Each vertex is three position floats followed by two texture floats: 5 * 4 = 20 bytes from
     * one vertex to the next.
     */
    private static final int VERTEX_STRIDE = 5 * 4;
    private static final int POSITION_OFFSET = 0 * 4;
    private static final int POSITION_SIZE = 3;
    /**
     * Passed to glDrawArrays as the first vertex index; 0 * 4 is 0.
     */
    private static final int START_OFFSET = 0 * 4;
    /**
     * Texture coordinates start 3 * 4 = 12 bytes into each vertex, after the position.
     */
    private static final int TEXTURE_OFFSET = 3 * 4;

    /**
     * Positions are used as clip-space coordinates directly, and texture coordinates go through
     * uSTMatrix. Only two floats feed aTextureCoord, so GL supplies z = 0 and w = 1, and the
     * matrix's fourth column translates.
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
     * The samplerExternalOES type and the GL_OES_EGL_image_external extension are what allow
     * sampling an external texture.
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
     * Strip order is bottom-left, bottom-right, top-left, top-right, forming triangles (0,1,2) and
     * (1,2,3) that fill clip space from -1 to 1. Texture (0,0) maps to the bottom-left and (1,1)
     * to the top-right before the matrix is applied.
     */
    private static final float[] QUAD_VERTICES = {
//         |        Vertex        |   |            Texture            |
              -1.0f, -1.0f, 0.0f,       0.0f, 0.0f,
               1.0f, -1.0f, 0.0f,       1.0f, 0.0f,

              -1.0f,  1.0f, 0.0f,       0.0f, 1.0f,
               1.0f,  1.0f, 0.0f,       1.0f, 1.0f,
    };

    /**
     * Name of the external texture sampled by the quad; 0 until getTextureId creates it.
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
     * Last texture attached to frameBuffer, compared in bindRenderTarget so an unchanged target is
     * not attached again; 0 means none.
     */
    private int attachedTexture;

    /**
     * Viewport dimensions for drawQuad; both are 0, a 0x0 viewport, until setWindowSize is called.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Set once the GL objects exist. quit() resets it, so a draw() after quit() builds them again.
     */
    private boolean prepared = false;

    /**
     * Captures the caller's bindings and flags into the saved* fields, then binds the private
     * framebuffer with renderTarget attached. It switches off each enabled capability that could
     * change the copied pixels. The handles it reads come from initLocations, which prepareRender
     * runs before this in draw.
     */
    private void bindRenderTarget(int renderTarget) {
        // Read before the private framebuffer is bound below, so the saved value is the caller's
        // binding.
        savedFramebuffer = GlUtil.getFramebufferBinding();
        savedActiveTexture = GlUtil.getRenderbufferBinding();
        savedTexture = GlUtil.getCurrentProgram();
        GlUtil.getViewport(savedViewport);
        savedArrayBuffer = GlUtil.getArrayBufferBinding();
        savedElementArrayBuffer = GlUtil.getElementArrayBufferBinding();
        GLES20.glGetIntegerv(GLES20.GL_ACTIVE_TEXTURE, savedTextureUnit, 0);
        // Slots 0 and 1 keep each attribute's prior enabled flag, which restoreState checks before
        // disabling.
        GLES20.glGetVertexAttribiv(positionHandle, GLES20.GL_VERTEX_ATTRIB_ARRAY_ENABLED, savedAttribArrays, 0);
        GLES20.glGetVertexAttribiv(textureHandle, GLES20.GL_VERTEX_ATTRIB_ARRAY_ENABLED, savedAttribArrays, 1);
        GlUtil.checkGlError("glGet active texture and vertex attrib arrays");

        GlUtil.bindFramebuffer(frameBuffer.getFramebufferId());

        // Example: repeated draws into texture 5 attach once, and a switch to texture 8 attaches
        // again. With attachedTexture still 0, a renderTarget of 0 is never attached.
        if (attachedTexture != renderTarget) {
            attachedTexture = renderTarget;
            GlUtil.attachFramebufferTexture(GLES20.GL_COLOR_ATTACHMENT0, attachedTexture);

            // Incompleteness is only logged; drawing continues regardless.
            if (!GlUtil.isFramebufferComplete()) {
                Logger.getInstance().i(TAG, "frame buffer is not complete after attaching texture");
            }
        }

        // Blend, depth test, stencil test, culling and polygon offset are each recorded and
        // disabled only when on, and restoreState re-enables exactly the recorded ones.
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

        // Depth writes are masked off only if they were on, and restoreState turns them back on in
        // the same case.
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
     * Clears the target to opaque white and draws the strip with externalTexture on unit 0 and
     * texMatrix as uSTMatrix. texMatrix needs at least 16 floats, read column-major because
     * transpose is false. The program, buffers and enabled attribute arrays are left for
     * restoreState to handle.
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
        // Because an array buffer is bound, the final argument is a byte offset into vertexBuffer:
        // 0 for position and 12 for texture coordinates, with stride 20.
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
        // The sampler reads unit 0, where the external texture was bound above.
        GLES20.glUniform1i(samplerHandle, 0);
        GlUtil.checkGlError("glUniform1i msTextureHandle");

        // Draw the quad as a triangle strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, START_OFFSET, VERTEX_COUNT);

        GlUtil.checkGlError("glDrawArrays");

        // Done drawing mesh.  Unbind the texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        // Waits for every issued command to finish, so the target texture is complete when draw
        // returns.
        GLES20.glFinish();
    }

    /**
     * Runs the build steps once while prepared is false, in dependency order, since initLocations
     * queries the program from initProgram. prepared becomes true even when a step only logged a
     * failure, so a failed build is not retried until quit resets the flag.
     */
    private void prepareRender() {
        if (!prepared) {
            Logger.getInstance().i(TAG, "VideoTextureRenderMT.PrepareRender()");
            initVertexBuffer();
            initProgram();
            initLocations();
            initFrameBuffer();
            prepared = true;
        }
    }

    /**
     * Uploads QUAD_VERTICES into a static GL buffer: 20 floats * 4 bytes = 80 bytes. GL reads the
     * data from a direct native-order buffer, and position(0) rewinds it after put. A failed
     * create only logs, leaving vertexBuffer non-null.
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
     * Build failure is only logged, and the program object is kept for initLocations to query.
     */
    private void initProgram() {
        shaderProgram = new ShaderProgram();
        if (!shaderProgram.build(VERTEX_SHADER_SOURCE, FRAGMENT_SHADER_SOURCE)) {
            Logger.getInstance().e(TAG, "fail to create program");
        }
    }

    /**
     * Each lookup uses a name from the shader sources. A result of -1 is logged but stored, and
     * later calls pass it on as is.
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
     * Failure only logs, and frameBuffer stays non-null for bindRenderTarget.
     */
    private void initFrameBuffer() {
        frameBuffer = new GlFramebuffer();
        if (!frameBuffer.create()) {
            Logger.getInstance().e(TAG, "Could not create frame buffer object");
        }
    }

    /**
     * Creates the external texture on unit 0 with nearest minification, linear magnification and
     * clamp-to-edge wrapping, which suit external textures since they have no mipmaps. It then
     * unbinds the texture.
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
     * State saved by bindRenderTarget and read by restoreState. Each draw overwrites it, so the
     * two calls must stay paired within one draw.
     */
    private int[] savedViewport = new int[4];
    private int savedFramebuffer;
    /**
     * Receives the renderbuffer binding, and restoreState rebinds it as a renderbuffer.
     */
    private int savedActiveTexture;
    /**
     * Receives the current program id, and restoreState reapplies it with useProgram.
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
     * Returns bindings, viewport and active unit to their saved values, then re-enables only the
     * flags recorded as on. The external texture target is left unbound, as drawQuad left it.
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
        // A value of 0 means the array was off before drawQuad turned it on, so it is disabled
        // again; arrays that were already on stay on.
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
     * Releases the GL objects on the context's thread. prepared goes back to false, so a later draw
     * recreates them and attaches its target again. Resetting externalTexture to 0 makes the next
     * getTextureId() create a new texture without deleting the old one.
     */
    public void quit() {
        Logger.getInstance().i(TAG, "VideoTextureRenderMT.Quit()");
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
        prepared = false;
    }

    /**
     * Stores the size that drawQuad applies as the viewport on every draw.
     */
    public void setWindowSize(int width, int height, int orientation) {
        Logger.getInstance().i(TAG,
                String.format("VideoTextureRenderMT.SetWindowSize(%d, %d, %d)", width, height, orientation));
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * prepareRender must come first, since bindRenderTarget and drawQuad dereference the objects
     * it builds. bindRenderTarget then saves the caller's state before anything changes, and
     * restoreState uses what it saved.
     */
    public void draw(float[] texMatrix, int orientation, int renderTarget) {
        prepareRender();
        bindRenderTarget(renderTarget);
        drawQuad(texMatrix);
        restoreState();
    }

    /**
     * Creates the external texture on the first call, or the first call after quit, and returns
     * the same name otherwise. The message is logged on every call.
     */
    public int getTextureId() {
        Logger.getInstance().i(TAG, "VideoTextureRenderMT.InitExtTexture()");
        if (externalTexture == 0) {
            initExternalTexture();
        }
        return externalTexture;
    }
}
