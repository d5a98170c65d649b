/*
 * Checks that the first launch registers and builds the city with one house. It then grows the
 * player on the server side and starts a second activity, which must log in with the stored
 * password, get a new session key and load both houses.
 */
package de.belrivex.uriw;

import de.belrivex.uriw.screens.CityScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

	@Test
	public void firstStartRegistersThenLaterStartsLogIn() throws Exception {
		assertTrue(game.getScreen() instanceof CityScreen);
		assertEquals(player().getLong("id"), UrlandIW.getInstance().getPlayerId());
		assertEquals(1, UrlandIW.getInstance().getHouses().size());
		assertTrue(server.requests.contains("register.php"));

		// the server grew the city meanwhile; the next start logs in with the stored password and loads it
		JSONObject house = new JSONObject(player().getJSONArray("houses").getJSONObject(0).toString());
		player().getJSONArray("houses").put(house.put("id", 99).put("ht", 3).put("dx", 22));
		player().put("level", 2);
		server.requests.clear();
		String sessionkey = UrlandIW.getInstance().sessionkey;
		// game is replaced so that the waits below watch the new activity's game.
		game = Robolectric.buildActivity(AndroidLauncher.class).setup().get().getGame();
		waitFor(() -> game.getScreen() instanceof CityScreen);
		assertTrue(server.requests.contains("login.php"));
		assertTrue(server.requests.contains("player.php load"));
		assertFalse(sessionkey.equals(UrlandIW.getInstance().sessionkey));
		assertEquals(2, UrlandIW.getInstance().getHouses().size());
	}
}
