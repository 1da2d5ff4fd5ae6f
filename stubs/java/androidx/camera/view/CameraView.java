/*
 * Stand-in for androidx.camera.view.CameraView (CameraX 1.0 alphas; the registry serves no
 * camera-view that still has it). It stands in for the device's camera: a plain
 * dark preview area; bindToLifecycle opens "the camera" until the owner is destroyed, and
 * takePicture writes a small real JPEG (120x160, uniform grey) to the output file on the given
 * executor and reports onImageSaved, or onError when the camera is not open, no lens is chosen or
 * the file can't be written.
 */
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.FrameLayout;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public class CameraView extends FrameLayout {

    /** The picture every capture gives: a 120x160 grey baseline JPEG. */
    private static final String PICTURE_JPEG = "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/2wBDAQkJCQwLDBgNDRgyIRwhMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjL/wAARCACgAHgDASIAAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAECAxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElKU1RVVldYWVpjZGVmZ2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq8vP09fb3+Pn6/9oADAMBAAIRAxEAPwC/RRRWpAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAf/9k=";

    private LifecycleOwner owner;
    private Integer lensFacing = CameraSelector.LENS_FACING_BACK;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.DKGRAY);
    }

    /** Opens the camera for as long as the owner lives. */
    public void bindToLifecycle(LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        owner = lifecycleOwner;
        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY && owner == source) {
                    owner = null;
                }
            }
        });
    }

    /** CameraSelector.LENS_FACING_FRONT or _BACK; null closes the camera until a lens is chosen again. */
    public void setCameraLensFacing(Integer lensFacing) {
        this.lensFacing = lensFacing;
    }

    public Integer getCameraLensFacing() {
        return lensFacing;
    }

    public void takePicture(final ImageCapture.OutputFileOptions outputFileOptions, Executor executor,
                            final ImageCapture.OnImageSavedCallback callback) {
        final boolean open = owner != null && lensFacing != null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!open) {
                    callback.onError(new ImageCaptureException(ImageCapture.ERROR_CAMERA_CLOSED,
                            "Camera is not bound to a lifecycle or has no lens", null));
                    return;
                }
                File file = outputFileOptions.getFile();
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(Base64.decode(PICTURE_JPEG, Base64.DEFAULT));
                } catch (IOException e) {
                    callback.onError(new ImageCaptureException(ImageCapture.ERROR_FILE_IO,
                            "Cannot write " + file, e));
                    return;
                }
                callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(file)));
            }
        });
    }
}
