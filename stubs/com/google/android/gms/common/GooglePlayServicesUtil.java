// Stand-in for Google Play services' GooglePlayServicesUtil: Play services are not on this device
// (SERVICE_MISSING, not user-recoverable).
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static void showErrorNotification(int errorCode, Context context) {
	}
}
