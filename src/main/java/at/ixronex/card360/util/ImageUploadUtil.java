package at.ixronex.card360.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Builds the picture part of an image upload.
 */
public final class ImageUploadUtil {

    private static final String PART_NAME = "picture";
    private static final MediaType JPEG = MediaType.parse("image/jpeg");

    private ImageUploadUtil() {
    }

    /**
     * The bitmap as a JPEG file part with the given file name. Without a bitmap the part is empty,
     * which the server answers as a missing image.
     */
    public static MultipartBody.Part setupFileMultipartBody(Bitmap bitmap, String fileName) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        }
        return MultipartBody.Part.createFormData(PART_NAME, fileName, RequestBody.create(JPEG, jpeg.toByteArray()));
    }
}
