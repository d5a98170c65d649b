// Stand-in for Google Play services' GcmPubSub: without Play services a topic subscription does nothing.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

public class GcmPubSub {
	/**
	 * Returns a new object each call; Play services keeps one instance.
	 */
	public static GcmPubSub getInstance(Context context) {
		return new GcmPubSub();
	}

	public void subscribe(String token, String topic, Bundle extras) {
	}
}
