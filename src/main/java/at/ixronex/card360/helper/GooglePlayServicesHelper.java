/*
 * Tracks whether Google Play services are usable for one activity. The activity forwards its
 * onCreate, onResume, onActivityResult and onDestroy calls. Each create or resume re-checks
 * availability and shows the resolution dialog for recoverable errors. The dialog's result comes
 * back under REQUEST_CODE_PLAY_SERVICES_RESOLUTION.
 */
package at.ixronex.card360.helper;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayServicesHelper  {

	protected Activity mActivity;

	private boolean mGooglePlayServicesAvailable;
	public static final int REQUEST_CODE_PLAY_SERVICES_RESOLUTION = 9000;

	public GooglePlayServicesHelper(Activity activity) {
		mActivity = activity;
	}

	public void onCreate() {
		checkPlayServices();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_CODE_PLAY_SERVICES_RESOLUTION) {
			// Only the resolution request updates the flag here, and a later onResume check
			// overwrites it.
			mGooglePlayServicesAvailable = (Activity.RESULT_OK == resultCode);
		}

	}

	public void onResume() {
		checkPlayServices();
	}

	public void onDestroy() {
		// Releases the activity; no check may run after this, since it would pass a null activity.
		mActivity = null;
	}

	/**
	 * 
	 * @return true when Google Play Services are available
	 */
	public boolean isGooglePlayServicesAvailable() {
		return mGooglePlayServicesAvailable;
	}

	/**
	 * @return true when Google Play services are available
	 */
	public boolean checkPlayServices() {

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity, REQUEST_CODE_PLAY_SERVICES_RESOLUTION)
						.show();
			}
			mGooglePlayServicesAvailable = false;
		} else {

			mGooglePlayServicesAvailable = true;
		}

		return mGooglePlayServicesAvailable;
	}
}
