/*
 * Runs every EGL and GLES call on one dedicated HandlerThread, so the context is only ever current
 * on that thread. init posts the setup there and blocks the caller until the GL thread sets the
 * shared done flag under this object's monitor, reports an error, or the timeout passes. Setup
 * creates one recordable context, a window surface on the encoder input and an optional one on the
 * preview, then the external texture and the SurfaceTexture that the camera fills. Each
 * frame-available callback posts a render task to the same thread. release queues GL cleanup on
 * that thread ahead of quitting it.
 */
package com.evvoro.app;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The GL path of a video call: the camera draws into an external-OES SurfaceTexture, and every
 * camera frame is drawn on the GL thread into the encoder's input surface (with the camera
 * timestamp as presentation time) and, when one is given, into the local preview.
 */
public final class CameraGLRenderer {

    /**
     * This is the longest time init blocks its caller waiting for the GL thread; after that it
     * throws even if setup is still running.
     */
    private static final long INIT_TIMEOUT_MS = 3000L;
    /**
     * Positions pass through unchanged; texture coordinates are multiplied by the SurfaceTexture
     * transform so that orientation and crop of the camera buffer are applied in the shader.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                    + "}\n";
    /**
     * Sampling an external OES texture needs this extension and the samplerExternalOES type; a
     * plain sampler2D cannot read camera frames.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";
    /** A full-screen quad as a triangle strip: x, y, then s, t per vertex. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private final Surface encoderSurface;
    private final int width;
    private final int height;
    /**
     * Refilled from the SurfaceTexture on every frame before drawing, since the transform can
     * change between buffers.
     */
    private final float[] texMatrix = new float[16];
    /**
     * glVertexAttribPointer needs a direct buffer in native byte order: 16 floats times 4 bytes
     * gives 64 bytes. After put the position is at the end, which is why draw repositions it
     * before each use.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    private HandlerThread glThread;
    private Handler glHandler;

    /**
     * The EGL_NO_* sentinels mean "not created"; both the draw guard and teardown test against
     * them, and teardown restores them.
     */
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface encoderEgl = EGL14.EGL_NO_SURFACE;
    private EGLSurface previewEgl = EGL14.EGL_NO_SURFACE;
    /**
     * A value of 0 means no program exists, and teardown skips deleting it.
     */
    private int program;
    private int textureId;
    private SurfaceTexture cameraTexture;
    private Surface cameraSurface;

    /** width and height are the encoder's (and camera's) frame size. */
    public CameraGLRenderer(Surface encoderSurface, int width, int height) {
        this.encoderSurface = encoderSurface;
        this.width = width;
        this.height = height;
    }

    /**
     * Sets up EGL and the camera texture on the renderer's GL thread and waits for it. preview is
     * the local preview window (a Surface or SurfaceTexture), or null for none. Returns the surface
     * the camera capture session draws into.
     */
    public Surface init(Object preview) {
        // The looper thread must exist before its Handler can be built and before the setup task
        // can be posted to it.
        glThread = new HandlerThread("CameraGL");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        // These single-element arrays are mutable slots that the GL thread fills and this thread
        // reads after waiting.
        RuntimeException[] error = new RuntimeException[1];
        boolean[] done = new boolean[1];
        glHandler.post(new DispatchTask(this, error, preview, done, 5));
        // invokeInit sets done[0] and calls notifyAll inside synchronized(r) on this same object,
        // so this loop sees the flag and wakes up.
        synchronized (this) {
            long deadline = System.currentTimeMillis() + INIT_TIMEOUT_MS;
            while (!done[0] && System.currentTimeMillis() < deadline) {
                try {
                    // wait(0) would block with no limit, so the remaining time is clamped to at
                    // least 1 ms. For example, if 0 ms remain, the wait is 1 ms and the loop then
                    // exits on the deadline check.
                    wait(Math.max(1L, deadline - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    // This restores the interrupt flag for the caller. Breaking out with done
                    // still false leads to the timeout exception unless an error was already
                    // recorded.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // A failure reported by the GL thread is thrown in preference to the generic timeout
        // message.
        if (error[0] != null) throw error[0];
        if (!done[0]) throw new IllegalStateException("camera GL init timed out");
        return cameraSurface;
    }

    /** Releases GL on its thread, then ends the thread; the camera surface is invalid after. */
    public void release() {
        Handler h = glHandler;
        // If init was never called, or release already ran, this returns without doing anything.
        if (h == null) return;
        // The message is posted before quitSafely, and quitSafely still handles messages that are
        // already due, so the cleanup runs before the thread ends.
        h.post(new CameraRenderRunnable(this, 0));
        glThread.quitSafely();
        glHandler = null;
    }

    public static void invokeInit(CameraGLRenderer r, RuntimeException[] error, Object preview, boolean[] done) {
        try {
            r.display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // eglInitialize writes the major version into version[0] and the minor version into
            // version[1].
            if (!EGL14.eglInitialize(r.display, version, 0, version, 1)) {
                throw new IllegalStateException("eglInitialize failed");
            }
            // 8-bit RGB, ES 2 rendering and EGL_RECORDABLE_ANDROID are requested; the recordable
            // flag lets a window surface feed a video encoder's input Surface.
            int[] attribs = {
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Only one matching config is asked for. A count of 0 means nothing matched, even when
            // the call itself succeeds.
            if (!EGL14.eglChooseConfig(r.display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                throw new IllegalStateException("no recordable EGL config");
            }
            r.context = EGL14.eglCreateContext(r.display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            int[] surfaceAttribs = {EGL14.EGL_NONE};
            // Both surfaces use the same config as the context, which is what allows one context
            // to be made current on either of them.
            r.encoderEgl = EGL14.eglCreateWindowSurface(r.display, configs[0], r.encoderSurface, surfaceAttribs, 0);
            if (preview != null) {
                r.previewEgl = EGL14.eglCreateWindowSurface(r.display, configs[0], preview, surfaceAttribs, 0);
            }
            // Making the encoder surface current here is required because every GL call below runs
            // against this context.
            if (r.context == EGL14.EGL_NO_CONTEXT || r.encoderEgl == EGL14.EGL_NO_SURFACE
                    || !EGL14.eglMakeCurrent(r.display, r.encoderEgl, r.encoderEgl, r.context)) {
                throw new IllegalStateException("EGL setup failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
            }
            r.program = createProgram();
            int[] tex = new int[1];
            GLES20.glGenTextures(1, tex, 0);
            r.textureId = tex[0];
            // External OES textures support only linear or nearest filtering and clamp-to-edge
            // wrapping, without mipmaps.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, r.textureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // The SurfaceTexture is attached to the texture while this context is current; later
            // updateTexImage calls must happen on this same thread and context.
            r.cameraTexture = new SurfaceTexture(r.textureId);
            // This sets the size of the buffers the camera produces, so frames match the encoder's
            // width and height.
            r.cameraTexture.setDefaultBufferSize(r.width, r.height);
            Handler h = r.glHandler;
            // Passing h makes the listener run on the GL looper, and each callback posts one
            // render task to that same thread.
            r.cameraTexture.setOnFrameAvailableListener(st -> h.post(new CameraRenderRunnable(r, 1)), h);
            r.cameraSurface = new Surface(r.cameraTexture);
        } catch (RuntimeException e) {
            error[0] = e;
        } finally {
            // This sits in finally so the waiting caller is woken whether setup succeeded or
            // threw.
            synchronized (r) {
                done[0] = true;
                r.notifyAll();
            }
        }
    }

    public static void invokeDrawFrame(CameraGLRenderer r) {
        // A task that arrives before setup finishes or after teardown does nothing.
        if (r.cameraTexture == null || r.encoderEgl == EGL14.EGL_NO_SURFACE) return;
        try {
            // The encoder surface is made current again each time because the preview pass of the
            // previous frame leaves the preview surface current.
            EGL14.eglMakeCurrent(r.display, r.encoderEgl, r.encoderEgl, r.context);
            // This latches the newest camera buffer into the texture, dropping any older ones not
            // yet drawn.
            r.cameraTexture.updateTexImage();
            r.cameraTexture.getTransformMatrix(r.texMatrix);
            r.draw(r.width, r.height);
            // The camera timestamp, in nanoseconds, becomes the encoded frame's presentation time;
            // it must be set before the swap that submits the frame.
            EGLExt.eglPresentationTimeANDROID(r.display, r.encoderEgl, r.cameraTexture.getTimestamp());
            EGL14.eglSwapBuffers(r.display, r.encoderEgl);
            if (r.previewEgl != EGL14.EGL_NO_SURFACE) {
                EGL14.eglMakeCurrent(r.display, r.previewEgl, r.previewEgl, r.context);
                int[] size = new int[2];
                // The preview size is queried on every frame, so a resized view is handled. The
                // frame is stretched to fill whatever size it has.
                EGL14.eglQuerySurface(r.display, r.previewEgl, EGL14.EGL_WIDTH, size, 0);
                EGL14.eglQuerySurface(r.display, r.previewEgl, EGL14.EGL_HEIGHT, size, 1);
                r.draw(size[0], size[1]);
                EGL14.eglSwapBuffers(r.display, r.previewEgl);
            }
        } catch (RuntimeException ignored) {
            // A frame that fails (surface gone during teardown) is skipped; release follows.
        }
    }

    public static void invokeReleaseGL(CameraGLRenderer r) {
        if (r.cameraTexture != null) {
            // The listener is removed first so no further render tasks are posted for a texture
            // that is about to be released.
            r.cameraTexture.setOnFrameAvailableListener(null);
            r.cameraTexture.release();
            r.cameraTexture = null;
        }
        if (r.cameraSurface != null) {
            r.cameraSurface.release();
            r.cameraSurface = null;
        }
        if (r.display != EGL14.EGL_NO_DISPLAY) {
            // Surfaces and the context are unbound before being destroyed.
            EGL14.eglMakeCurrent(r.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (r.program != 0) GLES20.glDeleteProgram(r.program);
            if (r.encoderEgl != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(r.display, r.encoderEgl);
            if (r.previewEgl != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(r.display, r.previewEgl);
            if (r.context != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(r.display, r.context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(r.display);
        }
        // The fields are reset so that a late render task stops at the guard in invokeDrawFrame.
        r.display = EGL14.EGL_NO_DISPLAY;
        r.context = EGL14.EGL_NO_CONTEXT;
        r.encoderEgl = EGL14.EGL_NO_SURFACE;
        r.previewEgl = EGL14.EGL_NO_SURFACE;
        r.program = 0;
    }

    private void draw(int viewWidth, int viewHeight) {
        // The viewport is the target surface's size: the encoder frame size or the current preview
        // size.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // The uniform and attribute locations are looked up by name on every draw rather than
        // cached.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        quad.position(0);
        // The stride is 16 bytes, four floats per vertex. Position reads floats 0 and 1, and
        // texture coordinates start at float offset 2.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        // Four vertices as a triangle strip make two triangles covering clip space from -1 to 1.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // A link failure throws with the program log. init then rethrows it to its caller through
        // the error slot.
        if (linked[0] == 0) throw new IllegalStateException("GL program: " + GLES20.glGetProgramInfoLog(program));
        return program;
    }

    /**
     * Compile errors come to light through the link status check in createProgram.
     */
    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
