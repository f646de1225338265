/*
 * Guards the activity's two file-download actions behind the external-storage write permission.
 * Each WithPermissionCheck method runs its action at once if the permission is already held.
 * Otherwise it stores the call's arguments in a static pending request and asks the system,
 * tagging the request with its own code. The activity must pass its permission result to
 * onRequestPermissionsResult. That method matches the code, runs the stored request on a grant,
 * calls onNeverAskAgain when a denial can no longer show a rationale, and clears the pending slot
 * in every case.
 */
package at.ixronex.card360.activities;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ExperienceActivityPermissionsDispatcher {

  private static final String[] PERMISSION_DOWNLOADFILE =
      new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Codes 0 and 1 let onRequestPermissionsResult tell the two flows apart, since both ask for the
   * same permission.
   */
  private static final int REQUEST_DOWNLOADFILE = 0;

  /**
   * Holds at most one waiting download. A second check made before the result arrives replaces the
   * first, so only the latest arguments run on a grant.
   */
  private static GrantableRequest PENDING_DOWNLOADFILE;

  private static final String[] PERMISSION_DOWNLOADFILEFROMBASE64 =
      new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_DOWNLOADFILEFROMBASE64 = 1;

  private static GrantableRequest PENDING_DOWNLOADFILEFROMBASE64;

  private ExperienceActivityPermissionsDispatcher() {
  }

  static void downloadFileWithPermissionCheck(ExperienceActivity target, String url,
      String mimetype, String userAgent, String contentDisposition) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOWNLOADFILE)) {
      target.downloadFile(url, mimetype, userAgent, contentDisposition);
    } else {
      // The arguments are saved so the download can resume once the asynchronous permission result
      // comes back.
      PENDING_DOWNLOADFILE = new ExperienceActivityDownloadFilePermissionRequest(target, url, mimetype, userAgent, contentDisposition);
      ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADFILE, REQUEST_DOWNLOADFILE);
    }
  }

  static void downloadFileFromBase64WithPermissionCheck(ExperienceActivity target,
      String url) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOWNLOADFILEFROMBASE64)) {
      target.downloadFileFromBase64(url);
    } else {
      PENDING_DOWNLOADFILEFROMBASE64 = new ExperienceActivityDownloadFileFromBase64PermissionRequest(target, url);
      ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADFILEFROMBASE64, REQUEST_DOWNLOADFILEFROMBASE64);
    }
  }

  static void onRequestPermissionsResult(ExperienceActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOWNLOADFILE:
        // A grant runs the stored download. A denial for which the rationale is no longer shown
        // means the user chose not to be asked again, so the activity is told.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_DOWNLOADFILE != null) {
            PENDING_DOWNLOADFILE.grant();
          }
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADFILE)) {
          target.onNeverAskAgain();
        }
        // Cleared after any outcome, so a later result for this code cannot replay an old
        // download.
        PENDING_DOWNLOADFILE = null;
        break;
      case REQUEST_DOWNLOADFILEFROMBASE64:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_DOWNLOADFILEFROMBASE64 != null) {
            PENDING_DOWNLOADFILEFROMBASE64.grant();
          }
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADFILEFROMBASE64)) {
          target.onNeverAskAgain();
        }
        PENDING_DOWNLOADFILEFROMBASE64 = null;
        break;
      // Results for any other request code are ignored here.
      default:
        break;
    }
  }

  /**
   * Captures one downloadFile call so that it can run after the permission dialog.
   */
  private static final class ExperienceActivityDownloadFilePermissionRequest implements GrantableRequest {

    /**
     * A weak reference keeps this static pending request from holding on to the activity. If the
     * activity is gone, proceed and grant do nothing.
     */
    private final WeakReference<ExperienceActivity> weakTarget;

    private final String url;

    private final String mimetype;

    private final String userAgent;

    private final String contentDisposition;

    private ExperienceActivityDownloadFilePermissionRequest(ExperienceActivity target,
        String url, String mimetype, String userAgent, String contentDisposition) {
      this.weakTarget = new WeakReference<>(target);
      this.url = url;
      this.mimetype = mimetype;
      this.userAgent = userAgent;
      this.contentDisposition = contentDisposition;
    }

    /**
     * Asks again with the same code, so the result returns to the same switch case.
     */
    @Override
    public void proceed() {
      ExperienceActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADFILE, REQUEST_DOWNLOADFILE);
    }

    @Override
    public void grant() {
      ExperienceActivity target = weakTarget.get();
      if (target == null) return;
      target.downloadFile(url, mimetype, userAgent, contentDisposition);
    }

    /**
     * Cancelling does nothing. The pending slot is only cleared when a result arrives.
     */
    @Override
    public void cancel() {
    }
  }

  /**
   * Same pattern as the download request above, but it carries only the url for
   * downloadFileFromBase64 and uses request code 1.
   */
  private static final class ExperienceActivityDownloadFileFromBase64PermissionRequest implements GrantableRequest {

    private final WeakReference<ExperienceActivity> weakTarget;

    private final String url;

    private ExperienceActivityDownloadFileFromBase64PermissionRequest(
        ExperienceActivity target, String url) {
      this.weakTarget = new WeakReference<>(target);
      this.url = url;
    }

    @Override
    public void proceed() {
      ExperienceActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADFILEFROMBASE64, REQUEST_DOWNLOADFILEFROMBASE64);
    }

    @Override
    public void grant() {
      ExperienceActivity target = weakTarget.get();
      if (target == null) return;
      target.downloadFileFromBase64(url);
    }

    @Override
    public void cancel() {
    }
  }
}
