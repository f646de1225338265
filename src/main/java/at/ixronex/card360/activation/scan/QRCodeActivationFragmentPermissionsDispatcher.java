/*
 * Ties the camera permission to QRCodeActivationFragment. checkCameraPermissionWithPermissionCheck
 * calls the fragment's checkCameraPermission at once if the permission is held, otherwise it
 * requests it under its own request code. The fragment forwards the permission result to
 * onRequestPermissionsResult, which calls checkCameraPermission when every result was granted and
 * onCameraPermissionDenied otherwise.
 */
package at.ixronex.card360.activation.scan;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class QRCodeActivationFragmentPermissionsDispatcher {

    /**
     * Matched in onRequestPermissionsResult to tell this request apart from others.
     */
    private static final int REQUEST_CHECKCAMERAPERMISSION = 4;

    private static final String[] PERMISSION_CHECKCAMERAPERMISSION = new String[]{"android.permission.CAMERA"};

    private QRCodeActivationFragmentPermissionsDispatcher() {
    }

    static void checkCameraPermissionWithPermissionCheck(@NonNull QRCodeActivationFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKCAMERAPERMISSION)) {
            target.checkCameraPermission();
        } else {
            target.requestPermissions(PERMISSION_CHECKCAMERAPERMISSION, REQUEST_CHECKCAMERAPERMISSION);
        }
    }

    static void onRequestPermissionsResult(@NonNull QRCodeActivationFragment target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CHECKCAMERAPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkCameraPermission();
                } else {
                    target.onCameraPermissionDenied();
                }
                break;
            // Results for other request codes are ignored.
            default:
                break;
        }
    }
}
