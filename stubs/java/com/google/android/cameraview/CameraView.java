/* Stand-in for Google's CameraView, a device: start() opens the camera and reports it to the
 * callbacks; takePicture() hands the callbacks the bytes of the image file that the system
 * property "cameraview.image" names (nothing is taken when it is unset or unreadable). */
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    public static final String IMAGE_PROPERTY = "cameraview.image";
    private static final String TAG = "CameraView";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Callback> mCallbacks = new ArrayList<>();
    private boolean mOpened;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void start() {
        mOpened = true;
        mHandler.post(() -> {
            for (Callback callback : mCallbacks) callback.onCameraOpened(this);
        });
    }

    /**
     * Unlike the library's view, which closes the camera and calls onCameraClosed on its
     * callbacks, this stub only marks the camera as closed and notifies no callback.
     */
    public void stop() {
        mOpened = false;
    }

    public void takePicture() {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (!mOpened) return;
        if (path == null) {
            Log.w(TAG, "no picture: system property " + IMAGE_PROPERTY + " is unset");
            return;
        }
        try {
            byte[] data = Files.readAllBytes(Paths.get(path));
            mHandler.post(() -> {
                for (Callback callback : mCallbacks) callback.onPictureTaken(this, data);
            });
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public abstract static class Callback {

        public void onCameraOpened(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }
}
