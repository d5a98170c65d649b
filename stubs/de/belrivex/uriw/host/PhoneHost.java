// Stand-in for the phone: starts the game-server stand-in on 127.0.0.1, points the app at it, then launches
// AndroidLauncher under Robolectric (the app's host here) as a phone's launcher would and runs its main looper
// in real time, printing the app's log, until the process is stopped.
package de.belrivex.uriw.host;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import de.belrivex.uriw.AndroidLauncher;
import de.belrivex.uriw.server.GameServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneHost {

	public static void main(String[] args) {
		GameServer server = GameServer.start(0);
		System.setProperty("urlandiw.endpoint", server.endpoint());
		JUnitCore.main(PhoneHost.class.getName());
	}

	@Test
	public void run() throws InterruptedException {
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Robolectric.buildActivity(AndroidLauncher.class, launch).setup();
		while (true) {
			// Robolectric's clock moves only here, 16 ms per step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(16);
		}
	}
}
