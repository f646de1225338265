/*
 * Runs a camera or gallery click only once its permission is held. The check methods call the
 * click handler directly when the permission is granted, and otherwise ask the fragment to request
 * it. The answer returns through onRequestPermissionsResult, which matches the request code and
 * reruns that click only when verifyPermissions accepts the grant results.
 */
package at.ixronex.card360.imageupload;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class ImageUploadFragmentPermissionsDispatcher {

  private static final String[] PERMISSION_ONCLICKEDCAMERA = new String[]{"android.permission.CAMERA"};

  /**
   * Request codes 2 and 3 tell the two requests apart in the result, so they must not clash with
   * other request codes the fragment handles.
   */
  private static final int REQUEST_ONCLICKEDCAMERA = 2;

  private ImageUploadFragmentPermissionsDispatcher() {
  }

  static void onClickedCameraWithPermissionCheck(@NonNull ImageUploadFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONCLICKEDCAMERA)) {
      target.onClickedCamera();
    } else {
      target.requestPermissions(PERMISSION_ONCLICKEDCAMERA, REQUEST_ONCLICKEDCAMERA);
    }
  }

  private static final String[] PERMISSION_ONCLICKEDGALLERY = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

  private static final int REQUEST_ONCLICKEDGALLERY = 3;

  static void onClickedGalleryWithPermissionCheck(@NonNull ImageUploadFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONCLICKEDGALLERY)) {
      target.onClickedGallery();
    } else {
      target.requestPermissions(PERMISSION_ONCLICKEDGALLERY, REQUEST_ONCLICKEDGALLERY);
    }
  }

  static void onRequestPermissionsResult(@NonNull ImageUploadFragment target, int requestCode, @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ONCLICKEDCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.onClickedCamera();
        }
        break;
      case REQUEST_ONCLICKEDGALLERY:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.onClickedGallery();
        }
        break;
      default:
        break;
    }
  }
}
