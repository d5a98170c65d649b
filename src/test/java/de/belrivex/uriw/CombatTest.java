package de.belrivex.uriw;

import android.app.Dialog;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 6: defend the city. */
public class CombatTest extends AppTest {

	private static JSONObject house(long id, int type, int x, int y, int health) throws Exception {
		return new JSONObject().put("id", id).put("dx", x).put("dy", y).put("ht", type).put("l", 1).put("a", 0)
				.put("mh", health).put("h", health);
	}

	/** A level 2 city of three houses with the given energy, at the tutorial's second fight. */
	private void cityAtLevel2(int energy, int mainHealth, JSONObject... houses) throws Exception {
		// The main building gets the same health and maximum health, which is 1000 to hold or 20
		// to fall.
		player().put("level", 2).put("energy", energy).getJSONArray("houses").getJSONObject(0).put("h", mainHealth).put("mh", mainHealth);
		for (JSONObject h : houses) player().getJSONArray("houses").put(h);
		UrlandIW.getInstance().ping();
		// Three houses means the main building plus the two given here.
		waitFor(() -> UrlandIW.getInstance().getHouses().size() == 3);
		city().init(); // as on a start: the tutorial's step for level 2
		// This is the stage point of the tutorial bubble.
		tapStage(400, 330); // its bubble leads to the fight
	}

	private void tapSword() {
		tapStage(860, 970);
	}

	@Test
	public void towerAndPlacedUnitWinTheFight() throws Exception {
		// the tower stands by the enemies' way in, the unit by the main building: each can reach only one of the two enemies
		player().getJSONArray("units").put(new JSONObject().put("id", 900010).put("t", 100).put("a", 1).put("mh", 200).put("h", 200)
				.put("x", 6300).put("y", 4700));
		cityAtLevel2(50, 1000, house(900001, 2, 29, 25, 1000), house(900002, 8, 20, 20, 200));
		tapSword();
		waitFor(() -> launcher.getString(R.string.enemyBody).equals(bodyOfLatest()));
		click(dialog(), R.id.button);
		waitFor(() -> city().combatPlay != null);
		assertEquals(2, city().combatPlay.getEnemies().size());
		// One fight costs 50 - 45 = 5 energy, the amount the needEnergy message names.
		assertEquals(45, player().getInt("energy"));
		waitFor(() -> launcher.getString(R.string.winInfo).equals(bodyOfLatest()));
		assertNull(city().combatPlay);
		assertEquals(3, player().getInt("level"));
		// A win raises the level from 2 to 3 and counts one pvp win.
		assertEquals(1, player().getInt("pvp"));
		// the fight is over: the placed unit keeps its troop from frame to frame
		Object troop = UrlandIW.getInstance().playerUnits.get(900010L).troopAction;
		frames(2);
		// The same object shows that the placed unit's troop is not made anew each frame.
		assertSame(troop, UrlandIW.getInstance().playerUnits.get(900010L).troopAction);
	}

	@Test
	public void fightNeedsEnergyAndIsLostWhenTheMainBuildingFalls() throws Exception {
		// Energy 4 is below the 5 a fight costs, and a main building with 20 health falls quickly.
		cityAtLevel2(4, 20, house(900001, 8, 20, 20, 200), house(900002, 6, 20, 22, 200));
		// This marks where the requests of this test begin.
		int sent = server.requests.size();
		tapSword();
		waitFor(() -> launcher.getString(R.string.needEnergy, "5").equals(bodyOfLatest()));
		// The client refuses on its own and sends no combat request.
		assertFalse(server.requests.subList(sent, server.requests.size()).contains("combat.php"));
		click(dialog(), R.id.button);

		player().put("energy", 10);
		UrlandIW.getInstance().ping();
		waitFor(() -> UrlandIW.getInstance().getResource().getEnergy() == 10);
		tapSword();
		waitFor(() -> launcher.getString(R.string.enemyBody).equals(bodyOfLatest()));
		click(dialog(), R.id.button);
		waitFor(() -> launcher.getString(R.string.lostInfo).equals(bodyOfLatest()));
		assertTrue(server.requests.subList(sent, server.requests.size()).contains("combat.php result"));
		assertNull(city().combatPlay);
		assertEquals(1, player().getInt("level"));
		// A lost fight drops the level to 1 and sets protection to a time in the future.
		assertTrue(player().getLong("protected") > System.currentTimeMillis());
	}

	private String bodyOfLatest() {
		Dialog d = dialog();
		// This returns null until a dialog with a body shows, so waitFor keeps waiting instead of
		// failing.
		return d != null && d.isShowing() && d.findViewById(R.id.body) != null ? text(d, R.id.body) : null;
	}
}
