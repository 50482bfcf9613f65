/*
 * Runs a loop that decodes one camera preview frame at a time. onStart creates a decode
 * HandlerThread and opens the first camera once the SurfaceView's surface is valid. requestFrame
 * asks the camera for a single preview frame, the frame's callback posts the bytes to the decode
 * thread, and decodeFrame runs zxing on them and then asks for the next frame. Codes that pass the
 * repeat check are posted to the main thread for the listener. The volatile mRunning flag, set by
 * onStart and cleared by onStop, ends the loop at whichever stage checks it next.
 */
package com.ke51.market.hardware.sunmi.t1mini.scan;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * 摄像头扫码 (the camera of Sunmi T1 mini / S2 devices, facing the customer): shows the camera
 * preview in the given SurfaceView and decodes its frames with zxing (QR and the usual 1D
 * codes). Each code read is handed to the listener on the main thread; the same code is not
 * handed again within 2 s. onStop releases the camera.
 */
public class SunmiScanner implements SurfaceHolder.Callback {
    private static final String TAG = "SunmiScanner";
    /**
     * Milliseconds in which the same text is not delivered again, counted from its last delivery.
     */
    private static final long REPEAT_INTERVAL = 2000;

    private final Context mContext;
    private final OnScanListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only on the decode thread, so one reader is enough for every frame.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    private SurfaceView mSurfaceView;
    private Camera mCamera;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    /**
     * Read from the camera callback, decode and main threads, so it is volatile.
     */
    private volatile boolean mRunning;
    /**
     * mLastResult and mLastResultTime are touched only in decodeFrame, so they need no lock.
     */
    private String mLastResult;
    private long mLastResultTime;

    public SunmiScanner(Context context, OnScanListener listener) {
        mContext = context;
        mListener = listener;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Limiting the formats means zxing tries fewer readers on each frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.ITF));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);
    }

    /**
     * Starts scanning into surfaceView; the camera opens once its surface exists.
     */
    public void onStart(SurfaceView surfaceView) {
        // A second onStart while scanning does nothing, so no second decode thread is created.
        if (mRunning) {
            return;
        }
        mRunning = true;
        mSurfaceView = surfaceView;
        mDecodeThread = new HandlerThread("SunmiScannerDecode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        // If the surface already exists, surfaceCreated will not be called for it, so the camera
        // is opened here.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            openCamera(holder);
        }
    }

    public void onStop() {
        // The flag is cleared first so that frame callbacks, decode runs and main-thread posts
        // already in flight drop their work.
        mRunning = false;
        if (mSurfaceView != null) {
            mSurfaceView.getHolder().removeCallback(this);
            mSurfaceView = null;
        }
        releaseCamera();
        if (mDecodeThread != null) {
            // Quitting the looper drops queued decode tasks; a decode already running finishes,
            // and its requestFrame returns because mRunning is false.
            mDecodeThread.quit();
            mDecodeThread = null;
            mDecodeHandler = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The mCamera check keeps the camera from being opened twice when onStart has already
        // opened it.
        if (mRunning && mCamera == null) {
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // mRunning stays set here, so a surface that is created again reopens the camera through
        // surfaceCreated.
        releaseCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            if (Camera.getNumberOfCameras() <= 0) {
                Log.w(TAG, "no camera");
                return;
            }
            mCamera = Camera.open(0);
            mCamera.setPreviewDisplay(holder);
            Camera.Parameters params = mCamera.getParameters();
            // Continuous focus is set only when the camera lists it, because setParameters throws
            // on an unsupported mode.
            if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(params);
            }
            mCamera.startPreview();
            // The first request starts the frame loop; each later request comes from decodeFrame.
            requestFrame();
        } catch (Exception e) {
            Log.e(TAG, "open camera failed", e);
            // A camera that opened but failed later in setup is released here as well.
            releaseCamera();
        }
    }

    /**
     * Shares the instance lock with requestFrame, so the camera cannot be released between
     * requestFrame's null check and its callback call.
     */
    private synchronized void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * One frame at a time: the next is asked for when the previous one is decoded.
     */
    private synchronized void requestFrame() {
        if (!mRunning || mCamera == null) {
            return;
        }
        // A one-shot callback delivers a single frame, so frames do not pile up while one is being
        // decoded.
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                final Camera.Size size;
                try {
                    // getParameters throws if the camera was released meanwhile; that frame is
                    // then dropped.
                    size = camera.getParameters().getPreviewSize();
                } catch (Exception e) {
                    return;
                }
                // The field is copied because onStop may set it to null on another thread.
                Handler decode = mDecodeHandler;
                if (decode == null || data == null || size == null) {
                    return;
                }
                decode.post(new Runnable() {
                    @Override
                    public void run() {
                        decodeFrame(data, size.width, size.height);
                    }
                });
            }
        });
    }

    private void decodeFrame(byte[] data, int width, int height) {
        Result result = null;
        try {
            // Only the first width×height bytes are read: the luminance plane of the camera's
            // default NV21 preview format.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // no code in this frame
        } finally {
            // The reader is reset after every frame, whether or not a code was found.
            mReader.reset();
        }
        if (result != null && mRunning) {
            final String text = result.getText();
            long now = System.currentTimeMillis();
            // For example, text "A" delivered at 0 ms and seen again at 1500 ms is dropped; seen
            // at 2100 ms it is delivered again; a different text is delivered at once.
            if (!text.equals(mLastResult) || now - mLastResultTime > REPEAT_INTERVAL) {
                mLastResult = text;
                mLastResultTime = now;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because onStop may run between the post and this run.
                        if (mRunning && mListener != null) {
                            mListener.onScanResult(text);
                        }
                    }
                });
            }
        }
        // The next frame is asked for whatever the result, so the loop continues until mRunning is
        // false or the camera is gone.
        requestFrame();
    }

    public interface OnScanListener {
        void onScanResult(String result);
    }
}
