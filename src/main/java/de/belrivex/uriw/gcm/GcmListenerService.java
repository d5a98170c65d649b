/*
 * Receives downstream messages from the GCM client library and passes their payload text to the
 * game singleton's handleGcm. The other callbacks only write an info log line through
 * sendNotification. The payload is read from the "data" key, falling back to "message" when that
 * key is absent.
 */
package de.belrivex.uriw.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import de.belrivex.uriw.UrImpWar;
import de.belrivex.uriw.UrlandIW;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	private Context context;

	private void sendNotification(String msg) {
		Log.i("UrlandIW", msg);
	}

	@Override
	public void onDeletedMessages() {
		sendNotification("Deleted messages on server");
	}

	@Override
	public void onMessageReceived(final String from, Bundle data) {
		try {
			String message = data.getString("data");
			if (message == null) {
				message = data.getString("message");
			}
			// Messages that arrive while UrlandIW has no instance are dropped, not queued.
			if (UrlandIW.getInstance() != null) {
				UrlandIW.getInstance().handleGcm(message);
			}
		} catch (Exception ex) {
			// Errors from reading or handling the message are swallowed and are logged only when
			// debugging is on.
			if (UrImpWar.doDebug) {
				Log.w("UrlandIW", ex.getMessage(), ex);
			}
		}
	}

	@Override
	public void onMessageSent(String msgId) {
		sendNotification("Upstream message sent. Id=" + msgId);
	}

	@Override
	public void onSendError(String msgId, String error) {
		sendNotification("Upstream message send error. Id=" + msgId + ", error"
				+ error);
	}

	public void setAppContext(Context appContext) {
		this.context = appContext;
	}

}
