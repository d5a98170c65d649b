// Stand-in for Google Play services' InstanceIDListenerService: a plain service; the host or a test calls onTokenRefresh.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Nothing calls this here; Play services calls it when the token changes.
	 */
	public void onTokenRefresh() {
	}
}
