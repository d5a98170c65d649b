// Stand-in for Google Play services' GoogleApiAvailability: Play services are not on this device,
// so every check answers SERVICE_MISSING, which the user cannot resolve.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}

	public boolean isUserResolvableError(int errorCode) {
		return false;
	}

	public void showErrorNotification(Context context, int errorCode) {
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
		return new Dialog(activity);
	}
}
