/*
 * Runs a camera preview in a full-size child SurfaceView and decodes preview frames as QR codes
 * with zxing on a HandlerThread, posting a hit to the ScanResultCallback on the main thread. The
 * host calls onResume(Activity) and onPause() from its own lifecycle: onResume starts the decode
 * thread and opens the camera, and the preview starts there or in surfaceCreated, whichever finds
 * both camera and surface present. The volatile decoding flag gates frame handling, and busy lets
 * only one frame be decoded at a time, so frames that arrive meanwhile are dropped.
 */
package com.garrolia.qrcode;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the camera preview and decodes its frames (QR codes) with zxing on a worker thread; a
 * decoded code goes to the ScanResultCallback on the main thread.
 */
public class ScanLayout extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final SurfaceView surfaceView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScanResultCallback callback;
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private boolean hasSurface;
    private volatile boolean decoding;
    private volatile boolean busy;

    public ScanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScanResultCallback(ScanResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the camera; the preview starts once the surface exists.
     */
    public void onResume(Activity activity) {
        decodeThread = new HandlerThread("qrcode-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        try {
            // If the camera cannot be opened, camera stays null, so startPreview and
            // restartPreviewAndDecode do nothing.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
            return;
        }
        surfaceView.getHolder().addCallback(this);
        // When hasSurface is already set, surfaceCreated has already run and will not repeat for
        // this newly added callback, so the preview must start here.
        if (hasSurface) {
            startPreview(surfaceView.getHolder());
        }
    }

    public void onPause() {
        // Cleared first so that a decode still in flight sees it false and posts no result after
        // the pause.
        decoding = false;
        surfaceView.getHolder().removeCallback(this);
        if (camera != null) {
            // The frame callback is removed before release so that no frame reaches a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
    }

    /**
     * Scans again after a code was handed on and the callback stopped scanning.
     */
    public void restartPreviewAndDecode() {
        if (camera != null) {
            camera.setPreviewCallback(this);
            camera.startPreview();
            decoding = true;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            return;
        }
        // Rotates only the on-screen preview; the frame bytes handed to decode stay unrotated.
        camera.setDisplayOrientation(90);
        restartPreviewAndDecode();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (!decoding || busy || decodeHandler == null) {
            return;
        }
        // Set before posting so that frames arriving during a decode are dropped rather than
        // queued.
        busy = true;
        // The preview size is read for every frame so that decode gets the dimensions the bytes
        // were captured at.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, size.width, size.height);
                // busy clears even when nothing was found, so the next frame gets a try.
                busy = false;
                if (result != null && decoding) {
                    // Cleared on the worker so that no second hit is posted before the callback
                    // has run.
                    decoding = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback's return value decides whether scanning goes on; with
                            // no callback set, scanning stops.
                            decoding = callback != null && callback.handleDecode(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * The frame is NV21: its first width * height bytes are the luminance.
     */
    static Result decode(byte[] data, int width, int height) {
        try {
            // The crop window is the whole frame, so a code anywhere in view can be found.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // Any failure, including a frame with no code in it, yields null.
            return null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
