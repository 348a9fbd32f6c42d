package com.evvoro.app;

/** Runnable forwarding to one of {@link CameraGLRenderer}'s tasks, chosen by {@code mode}. */
public final class CameraRenderRunnable implements Runnable {

    public final CameraGLRenderer renderer;
    public final int mode;

    public CameraRenderRunnable(CameraGLRenderer renderer, int mode) {
        this.renderer = renderer;
        this.mode = mode;
    }

    /**
     * Mode 0 releases GL resources and any other value draws a frame, both through the renderer's
     * own entry points.
     */
    @Override
    public void run() {
        if (mode == 0) {
            CameraGLRenderer.invokeReleaseGL(renderer);
        } else {
            CameraGLRenderer.invokeDrawFrame(renderer);
        }
    }
}
