// Stand-in for the outside smart-image-picker library (no Maven registry here serves it), written
// from the app's use in imageupload: pick an image from the gallery or take one with the camera,
// and hand its Uri to the listener.
package com.myhexaville.smartimagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the pick or capture intents from the fragment when one is given, else from the activity,
 * so their results and permission results come back there and must be passed on to
 * handleActivityResult and handlePermission. A camera picture goes to a file of the app's
 * FileProvider when the app declares one, otherwise to a new MediaStore entry.
 */
public class ImagePicker {

    private static final int REQUEST_PICK = 0x1a01;
    private static final int REQUEST_CAMERA = 0x1a02;
    private static final int REQUEST_PERMISSION = 0x1a03;
    private static final String FILE_PROVIDER = FileProvider.class.getName();

    private final Activity activity;
    private final Fragment fragment;
    private final OnImagePickedListener listener;

    // Where the camera writes the picture; read back when its result arrives.
    private Uri captureUri;
    private File captureFile;
    // The action that waits for the permission requested last.
    private Runnable pendingAction;

    public ImagePicker(Activity activity, Fragment fragment, OnImagePickedListener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
    }

    /** Opens a chooser of gallery apps, with the camera offered too when withCamera is true. */
    public void choosePicture(boolean withCamera) {
        if (withCamera && requestMissingPermissions(() -> choosePicture(true))) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(pick, null);
        if (withCamera) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent()});
        }
        start(chooser, REQUEST_PICK);
    }

    public void openCamera() {
        if (requestMissingPermissions(this::openCamera)) {
            return;
        }
        start(captureIntent(), REQUEST_CAMERA);
    }

    /** Passes the image of a successful pick or capture to the listener; other results are ignored. */
    public void handleActivityResult(int resultCode, int requestCode, Intent data) {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CAMERA) {
            return;
        }
        Uri picked = data != null ? data.getData() : null;
        if (resultCode != Activity.RESULT_OK) {
            discardCapture();
            return;
        }
        if (picked == null || picked.equals(captureUri)) {
            // The camera wrote into the prepared target.
            picked = captureUri;
            captureUri = null;
            captureFile = null;
        } else {
            // A gallery pick from the chooser leaves the prepared camera target unused.
            discardCapture();
        }
        if (picked != null) {
            listener.onImagePicked(picked);
        }
    }

    /** Runs the action that waited for this picker's permission request once all were granted. */
    public void handlePermission(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION || pendingAction == null) {
            return;
        }
        Runnable action = pendingAction;
        pendingAction = null;
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        action.run();
    }

    /** Requests the camera permissions not held yet and keeps action for handlePermission. */
    private boolean requestMissingPermissions(Runnable action) {
        List<String> needed = new ArrayList<>();
        needed.add(Manifest.permission.CAMERA);
        // Writing a new MediaStore entry needs the storage permission before Android 10.
        if (fileProviderAuthority() == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        pendingAction = action;
        String[] permissions = missing.toArray(new String[0]);
        if (fragment != null) {
            fragment.requestPermissions(permissions, REQUEST_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION);
        }
        return true;
    }

    private Intent captureIntent() {
        discardCapture();
        String authority = fileProviderAuthority();
        if (authority != null) {
            File dir = new File(activity.getFilesDir(), "images");
            dir.mkdirs();
            captureFile = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
            captureUri = FileProvider.getUriForFile(activity, authority, captureFile);
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "capture_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            captureUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        capture.setClipData(ClipData.newRawUri("", captureUri));
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return capture;
    }

    /** Removes a prepared camera target that received no picture. */
    private void discardCapture() {
        if (captureFile != null) {
            captureFile.delete();
        } else if (captureUri != null) {
            activity.getContentResolver().delete(captureUri, null, null);
        }
        captureFile = null;
        captureUri = null;
    }

    /** The authority of the app's own FileProvider, or null when its manifest declares none. */
    private String fileProviderAuthority() {
        try {
            ProviderInfo[] providers = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    if (FILE_PROVIDER.equals(provider.name)) {
                        return provider.authority.split(";")[0];
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
        }
        return null;
    }

    private void start(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
