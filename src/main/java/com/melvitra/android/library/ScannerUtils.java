package com.melvitra.android.library;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

/**
 * Scans QR codes with the back camera. Each detected code is handed to the given Handler as the
 * obj of a message; the camera picture is shown in the CameraSourcePreview.
 */
public class ScannerUtils {

    private static final int REQUEST_CODE_PLAY_SERVICES = 9001;

    private CameraSourcePreview preview;
    private CameraSource cameraSource;

    public void setPreview(CameraSourcePreview preview) {
        this.preview = preview;
    }

    /**
     * Builds a new camera source for QR codes, in the size of the screen, and drops any earlier
     * one.
     */
    public void createCameraSource(Activity activity, final Handler handler) {
        releasePreview();
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(activity)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() > 0) {
                    handler.obtainMessage(0, barcodes.valueAt(0)).sendToTarget();
                }
            }
        });

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        cameraSource = new CameraSource.Builder(activity, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(Math.max(metrics.widthPixels, metrics.heightPixels),
                        Math.min(metrics.widthPixels, metrics.heightPixels))
                .setAutoFocusEnabled(true)
                .build();
    }

    /**
     * Starts the camera in the preview. Without usable Google Play services the activity shows
     * the dialog that offers to fix them instead.
     */
    public void startCameraSource(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            Dialog dialog = availability.getErrorDialog(activity, status, REQUEST_CODE_PLAY_SERVICES);
            if (dialog != null) {
                dialog.show();
            }
            return;
        }
        if (cameraSource != null && preview != null) {
            preview.start(cameraSource);
        }
    }

    public void stopPreview() {
        if (preview != null) {
            preview.stop();
        }
    }

    /**
     * Stops the camera and frees it with its detector; createCameraSource builds new ones.
     */
    public void releasePreview() {
        stopPreview();
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }
}
