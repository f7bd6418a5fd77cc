/*
 * Plain stand-in for Play services Vision's CameraSource. There is no camera device here, so the
 * real library is not used: the frames are read from the image file named by the system property
 * "pulse.camera.image", about five times a second, and run through the detector on a worker
 * thread. What the detector finds is handed to its processor on the main thread.
 */
package com.google.android.gms.vision;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Feeds camera frames to a detector.
 */
public class CameraSource {

    private static final String TAG = "CameraSource stand-in";
    private static final long FRAME_INTERVAL_MS = 200;

    private final Context context;
    private final Detector<?> detector;
    private final boolean autoFocusEnabled;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Thread frameThread;

    private CameraSource(Builder builder) {
        context = builder.context;
        detector = builder.detector;
        autoFocusEnabled = builder.autoFocusEnabled;
    }

    /**
     * Starts sending frames to the detector; throws SecurityException without the CAMERA
     * permission. Does nothing if already started.
     */
    public synchronized CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (context.checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Camera permission is not granted");
        }
        if (frameThread != null) {
            return this;
        }
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reportedMissing = false;
                while (frameThread == Thread.currentThread()) {
                    String path = System.getProperty("pulse.camera.image");
                    Bitmap bitmap = path != null ? readImage(path) : null;
                    if (bitmap != null) {
                        detectAndDeliver(detector, new Frame.Builder().setBitmap(bitmap).build());
                    } else if (!reportedMissing) {
                        Log.i(TAG, "No camera image: set pulse.camera.image to a readable image file");
                        reportedMissing = true;
                    }
                    try {
                        Thread.sleep(FRAME_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "CameraSource frames");
        frameThread = thread;
        thread.start();
        return this;
    }

    /**
     * Stops sending frames.
     */
    public synchronized void stop() {
        Thread thread = frameThread;
        frameThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Stops sending frames and releases the detector.
     */
    public synchronized void release() {
        stop();
        detector.release();
    }

    /**
     * Returns the image in the file, or null if it can't be read as one.
     */
    private static Bitmap readImage(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Runs the detector on the frame here and hands its items to the processor on the main thread,
     * unless the source has been stopped meanwhile.
     */
    private <T> void detectAndDeliver(final Detector<T> target, Frame frame) {
        final SparseArray<T> items = target.detect(frame);
        final Thread thread = Thread.currentThread();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (frameThread == thread) {
                    target.receiveDetections(items);
                }
            }
        });
    }

    /**
     * Builds a CameraSource.
     */
    public static class Builder {

        private final Context context;
        private final Detector<?> detector;
        private boolean autoFocusEnabled;

        public Builder(Context context, Detector<?> detector) {
            this.context = context;
            this.detector = detector;
        }

        /**
         * Sets whether the camera focuses by itself.
         */
        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            this.autoFocusEnabled = autoFocusEnabled;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(this);
        }
    }
}
