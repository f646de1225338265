// Stand-in for the outside smart-image-picker library (no Maven registry here serves it), written
// from the app's use: the callback that ImagePicker hands the picked or captured image to.
package com.myhexaville.smartimagepicker;

import android.net.Uri;

public interface OnImagePickedListener {
    void onImagePicked(Uri imageUri);
}
