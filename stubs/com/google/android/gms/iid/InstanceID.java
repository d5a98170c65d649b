// Stand-in for Google Play services' InstanceID: the app's instance id is a random UUID made once per process;
// getToken gives a token derived from it.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
	private static InstanceID instance;
	private final String id = UUID.randomUUID().toString();

	public static synchronized InstanceID getInstance(Context context) {
		if (instance == null) {
			instance = new InstanceID();
		}
		return instance;
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) {
		return id + ":" + scope;
	}
}
