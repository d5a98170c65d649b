/*
 * Receives Firebase messages and passes their text to the game singleton's handleGcm. It takes the
 * notification body first and uses the "data" entry of the data map when the body is null or
 * empty.
 */
package de.belrivex.uriw.gcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.belrivex.uriw.UrlandIW;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String message = "";
		if (remoteMessage.getNotification() != null) {
			message = remoteMessage.getNotification().getBody();
		}
		try {
			if (message == null || "".equals(message)) {
				message = remoteMessage.getData().get("data");
			}
		} catch (Exception ex) {
			Log.i("UrlandIW", " Data: " + new JSONObject(remoteMessage.getData()).toString());
			Log.w("UrlandIW", ex.getMessage(), ex);
		}
		// Messages are dropped while no game instance exists; the message passed on may still be
		// null here.
		if (UrlandIW.getInstance() != null) {
			UrlandIW.getInstance().handleGcm(message);
		}

	}

	private void sendNotification(String message) {
	}
}
