/*
 * Stand-in for androidx.camera.core.ImageCaptureException (CameraX): the error a
 * capture reports through ImageCapture.OnImageSavedCallback.onError.
 */
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    /** One of ImageCapture.ERROR_*. */
    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
