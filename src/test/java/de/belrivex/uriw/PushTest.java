/*
 * Sends push messages into the messaging services and checks what they cause. A Firebase gift
 * message opens a gift dialog. A GCM contentUpdate causes one "inventory.php content" request,
 * while a gift without an amount or a text that is not JSON changes nothing. A token refresh
 * starts RegistrationIntentService, which the test then runs itself so that the token reaches
 * player().
 */
package de.belrivex.uriw;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.messaging.RemoteMessage;

import de.belrivex.uriw.dialogs.GiftNotificationDialog;
import de.belrivex.uriw.gcm.GcmListenerService;
import de.belrivex.uriw.gcm.InstanceIDService;
import de.belrivex.uriw.gcm.MyFirebaseMessagingService;
import de.belrivex.uriw.gcm.RegistrationIntentService;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

	private int contentRequests() {
		return Collections.frequency(server.requests, "inventory.php content");
	}

	/**
	 * The JSON goes in the Bundle's "message" extra, sent on the topic "/topics/global".
	 */
	private void gcm(String message) {
		Bundle data = new Bundle();
		data.putString("message", message);
		Robolectric.setupService(GcmListenerService.class).onMessageReceived("/topics/global", data);
	}

	@Test
	public void pushesShowAGiftAndReloadTheContent() throws Exception {
		Robolectric.setupService(MyFirebaseMessagingService.class)
				.onMessageReceived(new RemoteMessage(Map.of("data", "{\"msgid\":\"giftNotification\",\"amount\":3,\"item\":2}"), null));
		waitFor(() -> dialog() instanceof GiftNotificationDialog);
		assertEquals("3x Supply chest", text(dialog(), R.id.detailName));

		int before = contentRequests();
		gcm("{\"msgid\":\"contentUpdate\",\"serverid\":1}");
		waitFor(() -> contentRequests() == before + 1);
		// a gift without its amount and a message that is no JSON change nothing
		Object gift = dialog();
		gcm("{\"msgid\":\"giftNotification\",\"item\":2}");
		gcm("contentUpdate");
		frames(30);
		// The same dialog object means no new gift dialog was opened.
		assertSame(gift, dialog());
		assertEquals(before + 1, contentRequests());
	}

	@Test
	public void aRefreshedTokenIsSentToTheServer() throws Exception {
		Robolectric.setupService(InstanceIDService.class).onTokenRefresh();
		// onTokenRefresh only starts the service; Robolectric does not run it, so the test builds
		// and runs it itself.
		Intent intent = shadowOf(launcher.getApplication()).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
		waitFor(() -> player().has("token"));
		assertEquals(InstanceID.getInstance(launcher).getToken("uriw", "GCM", null), player().getString("token"));
	}
}
