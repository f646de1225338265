/*
 * Two flags, set by the SurfaceView's callback and by start and stop, let startIfReady run the
 * camera only once a source has been asked for and a surface exists, whichever of the two comes
 * second. onLayout then sizes the single child from the camera's preview size and centres it, so
 * its edges can lie outside the view.
 */
package com.melvitra.android.library;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Shows the picture of a CameraSource in a SurfaceView. The camera starts once both the source is
 * given and the surface exists. The picture keeps its aspect ratio and fills the view; what
 * sticks out is cut off.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    /**
     * True from a start with a non-null source until the camera has started or stop runs; a start
     * made before the surface exists waits here.
     */
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;

    public CameraSourcePreview(Context context) {
        this(context, null);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                // A start requested earlier has been waiting for the surface and is carried out
                // now.
                startIfReady();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the flag is cleared and the camera is not stopped; since a successful start
                // cleared startRequested, a recreated surface restarts nothing until start is
                // called again.
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource) {
        this.cameraSource = cameraSource;
        // A null source clears the request, so startIfReady does nothing and onLayout falls back
        // to the full view size.
        startRequested = cameraSource != null;
        startIfReady();
    }

    /**
     * Stops the camera and lets go of the source; its owner releases it.
     */
    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
            cameraSource = null;
        }
        startRequested = false;
    }

    private void startIfReady() {
        if (!startRequested || !surfaceAvailable) {
            return;
        }
        try {
            cameraSource.start(surfaceView.getHolder());
            // Cleared only on success, so a later surfaceCreated does not start the camera twice;
            // requestLayout lets onLayout use the preview size that is now known.
            startRequested = false;
            requestLayout();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Could not start the camera.", e);
            // On failure stop drops the source and the request, so another attempt needs a new
            // start call.
            stop();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int viewWidth = right - left;
        int viewHeight = bottom - top;
        int pictureWidth = viewWidth;
        int pictureHeight = viewHeight;

        Size size = cameraSource == null ? null : cameraSource.getPreviewSize();
        if (size != null) {
            // The camera delivers landscape pictures; upright, width and height swap.
            boolean portrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            int sourceWidth = portrait ? size.getHeight() : size.getWidth();
            int sourceHeight = portrait ? size.getWidth() : size.getHeight();
            // The larger factor makes the picture cover both sides; e.g. a 1080x1800 portrait view
            // with a 1280x720 preview gives source 720x1280, scale max(1.5, 1.406) = 1.5 and
            // picture 1080x1920.
            float scale = Math.max((float) viewWidth / sourceWidth, (float) viewHeight / sourceHeight);
            pictureWidth = Math.round(sourceWidth * scale);
            pictureHeight = Math.round(sourceHeight * scale);
        }

        // A picture larger than the view gets a negative offset, cutting equal parts off both
        // sides; in the example above offsetY is (1800 - 1920) / 2 = -60.
        int offsetX = (viewWidth - pictureWidth) / 2;
        int offsetY = (viewHeight - pictureHeight) / 2;
        surfaceView.layout(offsetX, offsetY, offsetX + pictureWidth, offsetY + pictureHeight);
    }
}
