/*
 * Stand-in for androidx.camera.core.ImageCapture (CameraX). Only the parts the app
 * uses with CameraView.takePicture: OutputFileOptions (a file to write), OutputFileResults, the saved
 * callback and the error codes (CameraX's values). The capture itself is done by the CameraView
 * stand-in.
 */
package androidx.camera.core;

import android.net.Uri;

import java.io.File;

public final class ImageCapture {
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_CAPTURE_FAILED = 2;
    public static final int ERROR_CAMERA_CLOSED = 3;
    public static final int ERROR_INVALID_CAMERA = 4;

    private ImageCapture() {
    }

    /** Where a captured picture is written. */
    public static final class OutputFileOptions {
        private final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    /** The result of a saved picture: the Uri of the written file. */
    public static class OutputFileResults {
        private final Uri savedUri;

        public OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    /** Called on the executor given to takePicture, once per capture. */
    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }
}
