/*
 * Runs on the IntentService worker thread to fetch an instance token and subscribe it to topics.
 * Without a "channel" bundle extra, the token is sent to the game server and subscribed to the
 * current TOPICS list. With one, TOPICS is replaced by the given comma-separated channels plus
 * "global", and the token is not sent. The outcome is stored under "sentTokenToServer" in the
 * default shared preferences, and a local "registrationComplete" broadcast goes out after success
 * or failure.
 */
package de.belrivex.uriw.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import de.belrivex.uriw.R;
import de.belrivex.uriw.UrlandIW;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

	/**
	 * Static and reassigned in onHandleIntent, so a channel list also replaces the default for
	 * later runs in the same process.
	 */
	private static String[] TOPICS = {"global"};

	public RegistrationIntentService() {
		super("UrlandIW");
	}

	private void sendRegistrationToServer(String token) {
		UrlandIW.getInstance().sendGcmToken(token);
	}

	private void subscribeTopics(String token) throws IOException {
		GcmPubSub pubSub = GcmPubSub.getInstance(this);
		for (String topic : TOPICS) {
			// Each topic gets the "/topics/" prefix, so "global" becomes "/topics/global"; an
			// IOException skips the remaining topics and lands in the failure branch.
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String topics = "";
		try {
			Bundle bundle = intent.getBundleExtra("channel");
			if (bundle != null && bundle.containsKey("channel")) {
				topics = bundle.getString("channel");
				// Example: channel "eu,de" becomes "eu,de,global", which splits into three topics.
				topics = topics + ",global";
			}
		} catch (Exception ex) {
			Log.i("UrlandIW", ex.getMessage(), ex);
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String token;
		try {
			synchronized ("UrlandIW") {
				InstanceID instanceID = InstanceID.getInstance(this);
				token = instanceID.getToken(getString(R.string.app_id),
						"GCM", null);
				if ("".equals(topics)) {
					sendRegistrationToServer(token);
				} else {
					TOPICS = topics.split(",");
				}
				subscribeTopics(token);
				sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
			}
		} catch (Exception e) {
			Log.i("UrlandIW", "Failed to complete token refresh", e);
			sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
			// On failure without a channel, an empty token is still sent to the server.
			if ("".equals(topics)) {
				sendRegistrationToServer("");
			}
		}
		Intent registrationComplete = new Intent("registrationComplete");
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}
}
