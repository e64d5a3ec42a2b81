/*
 * Sets up a reader limited to QR codes once, then on each resume builds a new camera manager and a
 * decode HandlerThread, starting the camera as soon as the preview surface exists. Frames move one
 * at a time: the camera hands one frame to decodeHandler, decodeFrame runs on that thread, and the
 * main thread either finishes with the text or asks for the next frame. onPause tears all of it
 * down, so each resume starts fresh.
 */
package com.soldetra.soldetra.ui.qrcode.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.qrcode.camera.ScanCameraManager;
import com.soldetra.soldetra.ui.qrcode.view.ViewfinderPointCallback;
import com.soldetra.soldetra.ui.qrcode.view.ViewfinderView;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code with the camera: preview frames are decoded by zxing on a worker thread until
 * one holds a code, whose text is returned as the result (extra EXTRA_RESULT) for
 * DeviceConnectionController.handleScanResult.
 */
public class QrScanActivity extends Activity implements SurfaceHolder.Callback {
    public static final String EXTRA_RESULT = "result";
    /**
     * MSG_FRAME goes to decodeHandler with arg1/arg2 as the preview width/height and obj as the
     * frame bytes; MSG_DECODED and MSG_RETRY go back to mainHandler.
     */
    private static final int MSG_FRAME = 1;
    private static final int MSG_DECODED = 2;
    private static final int MSG_RETRY = 3;

    private ScanCameraManager cameraManager;
    private ViewfinderView viewfinderView;
    private SurfaceView surfaceView;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onResume uses it to choose between
     * starting the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Used only on the decode thread, one frame at a time, and reset after every attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DECODED) {
                Intent data = new Intent();
                data.putExtra(EXTRA_RESULT, (String) msg.obj);
                setResult(RESULT_OK, data);
                finish();
            } else if (msg.what == MSG_RETRY && cameraManager != null) {
                // Requesting the next frame only after the last one was decoded keeps at most one
                // frame in flight. requestPreviewFrame does nothing once the preview has stopped.
                cameraManager.requestPreviewFrame(decodeHandler, MSG_FRAME);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        surfaceView = (SurfaceView) findViewById(R.id.qr_scan_preview);
        viewfinderView = (ViewfinderView) findViewById(R.id.qr_scan_viewfinder);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        // Hands the viewfinder to the decoder's result-point callback.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderPointCallback(viewfinderView));
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new manager on every resume, because onPause closes the driver of the old one.
        cameraManager = new ScanCameraManager(getApplicationContext());
        viewfinderView.setCameraManager(cameraManager);
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_FRAME) {
                    decodeFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        SurfaceHolder holder = surfaceView.getHolder();
        // If the surface outlived the pause, the camera can open now; otherwise surfaceCreated
        // opens it.
        if (hasSurface) {
            startCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // Drops a queued retry or result first, so none is handled against a camera that is
        // closing.
        mainHandler.removeCallbacksAndMessages(null);
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
        if (decodeThread != null) {
            // quit discards frames still queued on the decode thread, so none is decoded after the
            // camera is closed.
            decodeThread.quit();
            decodeThread = null;
        }
        // With no surface, the callback is removed here because the next onResume adds it again.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void startCamera(SurfaceHolder holder) {
        try {
            cameraManager.openDriver(holder);
            cameraManager.startPreview();
            // The first request starts the loop; decodeFrame and MSG_RETRY keep it going.
            cameraManager.requestPreviewFrame(decodeHandler, MSG_FRAME);
        } catch (IOException | RuntimeException e) {
            // No camera or no access to it: nothing is scanned.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Decodes one NV21 frame (worker thread). A found code is posted as the result; otherwise the
     * next frame is requested.
     */
    void decodeFrame(byte[] data, int width, int height) {
        // The source is cropped to the framing rectangle when the manager knows one, and otherwise
        // covers the whole frame.
        String text = decode(cameraManager.buildLuminanceSource(data, width, height));
        if (text != null) {
            mainHandler.obtainMessage(MSG_DECODED, text).sendToTarget();
        } else {
            mainHandler.sendEmptyMessage(MSG_RETRY);
        }
    }

    /**
     * The text of the QR code in the given luminance, or null when it holds none.
     */
    String decode(LuminanceSource source) {
        try {
            // Uses the QR-only hints set in onCreate. The reset in finally runs on success and
            // failure alike, so no state carries over to the next frame.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against starting the camera twice for the same surface.
        if (!hasSurface) {
            hasSurface = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, onResume waits for surfaceCreated instead of opening the camera at once.
        hasSurface = false;
    }
}
