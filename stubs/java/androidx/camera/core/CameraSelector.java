/*
 * Stand-in for androidx.camera.core.CameraSelector (CameraX). The registry here serves no CameraX
 * that still has CameraView, so the camera is a plain stand-in; only the lens
 * constants the app passes to CameraView.setCameraLensFacing are kept, with CameraX's values.
 */
package androidx.camera.core;

public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    private CameraSelector() {
    }
}
