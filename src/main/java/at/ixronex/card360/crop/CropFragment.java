package at.ixronex.card360.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picked photo to the card photo's shape, 2 wide by 3 high. The photo is shown whole
 * with the largest frame of that shape on it; the frame can be moved with a finger, and the
 * confirm button hands the framed part to the callback and closes the fragment.
 */
public class CropFragment extends Fragment {

    public interface CropImageCallback {
        void setCroppedImage(Uri imageUri);

        void setCroppedImage(Bitmap bitmap);
    }

    private static final String ARG_IMAGE_URI = "image_uri";
    private static final int RATIO_X = 2;
    private static final int RATIO_Y = 3;
    /**
     * Longest side the photo is decoded with; larger photos are scaled down by powers of two.
     */
    private static final int MAX_SIDE = 2048;

    /**
     * Lives only in this field, so a fragment the system recreates from saved state has none.
     */
    private CropImageCallback callback;
    private CropView cropView;

    public static CropFragment newInstance(Uri imageUri, CropImageCallback callback) {
        CropFragment fragment = new CropFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGE_URI, imageUri);
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop, container, false);

        cropView = new CropView(getContext());
        FrameLayout cropContainer = view.findViewById(R.id.fl_crop_container);
        cropContainer.addView(cropView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Uri imageUri = getArguments() != null ? getArguments().getParcelable(ARG_IMAGE_URI) : null;
        Bitmap image = loadImage(imageUri);
        if (image == null) {
            Toast.makeText(getContext(), R.string.crop_load_error, Toast.LENGTH_LONG).show();
        }
        cropView.setImage(image);

        view.findViewById(R.id.btn_crop_confirm).setOnClickListener(v -> onClickedConfirm());
        return view;
    }

    private void onClickedConfirm() {
        Bitmap cropped = cropView.crop();
        if (cropped == null) {
            return;
        }
        if (callback != null) {
            Uri croppedUri = store(cropped);
            if (croppedUri != null) {
                callback.setCroppedImage(croppedUri);
            }
            callback.setCroppedImage(cropped);
        }
        getParentFragmentManager().popBackStack();
    }

    /**
     * Reads the photo twice: first only its size, then scaled so that no side exceeds MAX_SIDE.
     * Returns null when the uri cannot be read or holds no image.
     */
    private Bitmap loadImage(Uri uri) {
        if (uri == null || getContext() == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the cropped photo as a JPEG into the cache directory; null if that fails.
     */
    private Uri store(Bitmap cropped) {
        if (getContext() == null) {
            return null;
        }
        File file = new File(getContext().getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpeg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the photo centred and as large as fits, darkens it outside the frame and moves the
     * frame with the finger, never past the photo's edges.
     */
    private static class CropView extends View {

        private final Paint shadePaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF imageRect = new RectF();
        private final RectF frame = new RectF();
        private Bitmap image;
        private float lastX;
        private float lastY;

        CropView(Context context) {
            super(context);
            shadePaint.setColor(Color.argb(160, 0, 0, 0));
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        void setImage(Bitmap image) {
            this.image = image;
            layoutImage();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            layoutImage();
        }

        private void layoutImage() {
            if (image == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
            float width = image.getWidth() * scale;
            float height = image.getHeight() * scale;
            imageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2,
                    (getWidth() + width) / 2, (getHeight() + height) / 2);

            // The largest frame of the card photo's shape that fits into the photo, centred.
            float frameWidth = Math.min(width, height * RATIO_X / RATIO_Y);
            float frameHeight = frameWidth * RATIO_Y / RATIO_X;
            frame.set(imageRect.centerX() - frameWidth / 2, imageRect.centerY() - frameHeight / 2,
                    imageRect.centerX() + frameWidth / 2, imageRect.centerY() + frameHeight / 2);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
                    dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
                    frame.offset(dx, dy);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (image == null) {
                return;
            }
            canvas.drawBitmap(image, null, imageRect, null);
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint);
            canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint);
            canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint);
            canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint);
            canvas.drawRect(frame, framePaint);
        }

        /**
         * Cuts the framed part out of the photo at the photo's own resolution. The size follows
         * from the photo alone, so the result always has the exact 2:3 shape; the frame's place
         * only sets where the cut starts. Null before the photo is loaded and laid out.
         */
        Bitmap crop() {
            if (image == null || imageRect.isEmpty()) {
                return null;
            }
            int width = Math.min(image.getWidth(), image.getHeight() * RATIO_X / RATIO_Y);
            int height = width * RATIO_Y / RATIO_X;
            float scale = image.getWidth() / imageRect.width();
            int left = Math.round((frame.left - imageRect.left) * scale);
            int top = Math.round((frame.top - imageRect.top) * scale);
            left = Math.max(0, Math.min(image.getWidth() - width, left));
            top = Math.max(0, Math.min(image.getHeight() - height, top));
            return Bitmap.createBitmap(image, left, top, width, height);
        }
    }
}
