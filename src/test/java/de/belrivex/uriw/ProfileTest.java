/*
 * Drives the profile dialog, opened by the stage button at 125, 125, and checks both the app's
 * stored values and server.players. clickFor waits for a dialog that is both new and of the given
 * type, so a dialog still showing cannot satisfy the wait. The account and server switches end in
 * an app restart. restart() intercepts that restart by installing a SecurityManager that records
 * and refuses System.exit, then checks the alarm that relaunches AndroidLauncher.
 */
package de.belrivex.uriw;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.uriw.dialogs.ConfirmationDialog;
import de.belrivex.uriw.dialogs.InfoDialog;
import de.belrivex.uriw.dialogs.ProfileDialog;
import de.belrivex.uriw.dialogs.PwChangeDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

	private Dialog open() {
		tapStage(125, 125);
		waitFor(() -> dialog() instanceof ProfileDialog);
		return dialog();
	}

	private void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	/** Clicks a view and waits for the next dialog of the type. */
	private Dialog clickFor(Dialog dialog, int id, Class<?> type) {
		// Comparing with the previous dialog stops an InfoDialog that is already showing from
		// ending the wait.
		Dialog before = dialog();
		click(dialog, id);
		waitFor(() -> dialog() != before && type.isInstance(dialog()));
		return dialog();
	}

	/** Enters a name in the profile and asks for it; the answer's text. */
	private String changeName(Dialog profile, String name) {
		type(profile, R.id.namefield, name);
		return text(clickFor(profile, R.id.chnamebutton, InfoDialog.class), R.id.body);
	}

	/** Enters a password twice in the password dialog and asks for it; true if the dialog closed. */
	private boolean changePassword(Dialog dialog, String password, String again) {
		type(dialog, R.id.pw1, password);
		type(dialog, R.id.pw2, again);
		click(dialog, R.id.ok_button);
		// An accepted change closes the dialog; a refused one leaves it open with a toast.
		return !dialog.isShowing();
	}

	/** Runs a click that restarts the app: the restart's System.exit is refused here, and its status returned. */
	private int restart(Runnable click) {
		List<Integer> exits = new ArrayList<>();
		// The previous manager is restored in finally, so later tests run without the exit trap.
		SecurityManager host = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission lets the finally block set the previous manager
			// back.
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				// Throwing keeps the test JVM alive; only the first recorded status is returned.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click.run();
		} catch (SecurityException e) {
			// the app's own catch calls System.exit(-1) after the first exit was refused
		} finally {
			System.setSecurityManager(host);
		}
		// the launcher is started again by an alarm
		AlarmManager alarms = (AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE);
		assertEquals(AndroidLauncher.class.getName(),
				shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		// Throws IndexOutOfBoundsException if the click never tried to exit.
		return exits.get(0);
	}

	@Test
	public void nameAndPasswordChange() throws Exception {
		Dialog profile = open();
		// "Abc" has 3 characters, one short of the minimum of 4.
		assertEquals(launcher.getString(R.string.errorNameLength), changeName(profile, "Abc"));
		assertEquals(launcher.getString(R.string.changeSuccess), changeName(profile, "Sir Lancelot"));
		assertTrue(server.players.containsKey("Sir Lancelot"));
		assertEquals("Sir Lancelot", UrlandIW.getInstance().getUsername());

		Dialog password = clickFor(open(), R.id.chpassbutton, PwChangeDialog.class);
		assertFalse(changePassword(password, "secret1", "secret2"));
		assertEquals(launcher.getString(R.string.pwDontMatch), ShadowToast.getTextOfLatestToast());
		assertTrue(changePassword(password, "secret1", "secret1"));
		// The new password arrives in the app later, so the test waits, then checks the server's
		// copy.
		waitFor(() -> UrlandIW.getInstance().getPassword().equals("secret1"));
		assertEquals("secret1", player().getString("password"));
	}

	@Test
	public void namesAndPasswordsNeed4To20Characters() throws Exception {
		String name = player().getString("username");
		Dialog profile = open();
		// 21 characters is one over the maximum of 20.
		assertEquals(launcher.getString(R.string.errorNameLength), changeName(profile, "Abcdefghijklmnopqrstu"));
		// Trimmed to 20 characters and accepted; the old name leaves server.players, so the player
		// is renamed rather than added.
		assertEquals(launcher.getString(R.string.changeSuccess), changeName(profile, " Abcdefghijklmnopqrst "));
		assertTrue(server.players.containsKey("Abcdefghijklmnopqrst"));
		assertFalse(server.players.containsKey(name));

		Dialog password = clickFor(open(), R.id.chpassbutton, PwChangeDialog.class);
		// 3 and 21 characters lie just outside 4 to 20.
		for (String wrong : new String[] {"abc", "abcdefghijklmnopqrstu"}) {
			assertFalse(changePassword(password, wrong, wrong));
			assertEquals(launcher.getString(R.string.invalidPwLength), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(changePassword(password, "abcd", "abcd"));
		waitFor(() -> UrlandIW.getInstance().getPassword().equals("abcd"));
		assertEquals("abcd", player().getString("password"));
	}

	@Test
	public void switchingTheAccountNeedsItsPasswordAndRestarts() throws Exception {
		// The copy made through toString shares no objects with the current player.
		JSONObject other = new JSONObject(player().toString()).put("id", 900001).put("username", "Percival").put("password", "grail");
		server.players.put("Percival", other);
		Dialog profile = open();
		type(profile, R.id.emailfield, "Percival");
		type(profile, R.id.switchpass, "holy");
		click(profile, R.id.switchaccount);
		// A wrong password only shows a toast, with no confirmation dialog.
		waitFor(() -> launcher.getString(R.string.invalidLoginData).equals(ShadowToast.getTextOfLatestToast()));
		type(profile, R.id.switchpass, "grail");
		click(profile, R.id.switchaccount);
		waitFor(() -> dialog() instanceof ConfirmationDialog);
		assertEquals(launcher.getString(R.string.reallySwitch), text(dialog(), R.id.body));
		assertEquals(0, restart(() -> dialog().findViewById(R.id.button).performClick()));
		assertEquals("Percival", UrlandIW.getInstance().getUsername());
		assertEquals("grail", UrlandIW.getInstance().getPassword());
		assertEquals(900001, UrlandIW.getInstance().getPlayerId());
	}

	@Test
	public void switchingTheServerStoresItAndRestarts() throws Exception {
		ListView servers = open().findViewById(R.id.serverlist);
		// Rows are read with getChildAt, so they must be laid out as well as counted by the
		// adapter.
		waitFor(() -> servers.getAdapter().getCount() == 2 && servers.getChildCount() == 2);
		assertEquals("Urland II", ((TextView) servers.getChildAt(1).findViewById(R.id.sl_txtHeader)).getText().toString());
		servers.performItemClick(servers.getChildAt(0), 0, 0); // the current server: stays
		assertTrue(dialog().isShowing());
		// Picking the second server restarts with status 0 and stores its id "2".
		assertEquals(0, restart(() -> servers.performItemClick(servers.getChildAt(1), 1, 1)));
		assertEquals("2", UrlandIW.getInstance().getPrefValue("server", ""));
	}
}
