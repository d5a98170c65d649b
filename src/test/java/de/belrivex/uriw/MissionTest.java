/*
 * Drives the mission flow through the app's own views and gdx input. The @Before method edits
 * player(), then pings and waits until the units and a mission have arrived before setting up the
 * city. The helpers build on each other: openMission goes from the city button through the mission
 * list to the troop choice, and start then sends a troop count, dismisses the info dialog and
 * returns the live environment. The map helpers pan the camera with synthetic drags until a world
 * point is near the screen centre, then tap it. The tests cover a won mission, a refused and then
 * lost mission, and the order in which back presses act.
 */
package de.belrivex.uriw;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;

import de.belrivex.uriw.component.StageDialog;
import de.belrivex.uriw.dialogs.MissionsDialog;
import de.belrivex.uriw.pojo.House;
import de.belrivex.uriw.pojo.Mission;
import de.belrivex.uriw.pojo.MissionEnvironment;
import de.belrivex.uriw.pojo.PlayerUnit;
import de.belrivex.uriw.screens.CityScreen;
import de.belrivex.uriw.screens.MissionScreen;
import de.belrivex.uriw.util.GestureCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 7: missions; job 14: the back button. */
public class MissionTest extends AppTest {

	/** A level 8 player (missions open, the tutorial done) with three berserks at home. */
	@Before
	public void troops() throws Exception {
		// These edits reach the app only through the ping below, which is why the method waits for
		// its result.
		player().put("level", 8);
		for (int i = 0; i < 3; i++)
			player().getJSONArray("units").put(new JSONObject().put("id", 900020 + i).put("t", 100).put("a", 0).put("mh", 200).put("h", 200));
		UrlandIW.getInstance().ping();
		// Both conditions are needed: openMission reads the mission list, and start expects the
		// troops to be at home.
		waitFor(() -> UrlandIW.getInstance().playerUnits.size() == 3 && !UrlandIW.getInstance().getWorld().getMissions().isEmpty());
		city().init();
	}

	/** Opens the missions from the city's button, picks the first and accepts it: the troop choice shows. */
	private MissionsDialog openMission() {
		// A hit test that finds no actor means the button is not laid out yet, and a tap at that
		// moment would miss.
		waitFor(() -> city().getStage().hit(75, 825, true) != null); // the missions button shows
		tapStage(75, 825);
		waitFor(() -> dialog() instanceof MissionsDialog);
		MissionsDialog d = (MissionsDialog) dialog();
		ListView list = d.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() > 0);
		// Selecting the first row fills the detail views; the two frames let them update before
		// their texts are read.
		list.performItemClick(list.getChildAt(0), 0, 0);
		frames(2);
		// Collecting every text under the root lets the check ignore which view shows which value.
		List<String> details = texts(d.findViewById(R.id.detailName).getRootView(), new ArrayList<>());
		for (String shown : new String[] {"Destroy the crystals", "Wood", "20", "Energy", "5", "Supply chest"})
			assertTrue(shown, details.contains(shown));
		click(d, R.id.ok_button);
		return d;
	}

	private EditText troopInput(MissionsDialog d) {
		ListView list = d.findViewById(R.id.trooplist);
		waitFor(() -> list.getChildCount() > 0);
		// Only the first row's amount field is filled.
		return list.getChildAt(0).findViewById(R.id.amountInput);
	}

	/** Sends the troops: the mission screen opens with its info. */
	private MissionEnvironment start(MissionsDialog d, String troops) {
		troopInput(d).setText(troops);
		click(d, R.id.yes_button);
		// The info dialog is read right after this, so the wait covers the screen switch and the
		// dialog.
		waitFor(() -> game.getScreen() instanceof MissionScreen && dialog().isShowing());
		assertEquals(launcher.getString(R.string.destroyCrystals), text(dialog(), R.id.body));
		// Closes the info dialog so that later taps reach the map.
		click(dialog(), R.id.button);
		return game.getMission();
	}

	/**
	 * Walks the tree depth-first and appends into the list it was given, so the result is in
	 * layout order.
	 */
	private static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView) into.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
		return into;
	}

	/**
	 * Dead units are left out even while they stay in the list, so counts drop as soon as health
	 * reaches 0; false yields every living unit not owned by the player.
	 */
	private List<PlayerUnit> units(boolean players) {
		List<PlayerUnit> list = new ArrayList<>();
		for (PlayerUnit u : game.getMission().getUnits())
			if ((u.getOwnerId() == UrlandIW.getInstance().getPlayerId()) == players && u.getHealth() > 0) list.add(u);
		return list;
	}

	/** Drags the map as a finger would until the point is on the screen, then taps it. */
	private void tapMap(float x, float y) {
		InputProcessor input = Gdx.input.getInputProcessor();
		for (int i = 0; i < 20; i++) {
			// project gives y counted from the bottom, while touch y counts from the top, hence
			// p.y - 960 below.
			Vector3 p = ((GestureCallback) game.getScreen()).getCamera().project(new Vector3(x, y, 0));
			float dx = 540 - p.x, dy = p.y - 960;
			// Stops once the point lies within 400 by 800 px of the centre (540, 960) of a
			// 1080x1920 screen.
			if (Math.abs(dx) < 400 && Math.abs(dy) < 800) break;
			// Each drag covers half the remaining offset, clamped to 300 px: dx 1000 drags from
			// 540 to 840.
			int toX = 540 + (int) Math.max(-300, Math.min(300, dx / 2)), toY = 960 + (int) Math.max(-300, Math.min(300, dy / 2));
			input.touchDown(540, 960, 0, 0);
			input.touchDragged(toX, toY, 0);
			input.touchUp(toX, toY, 0, 0);
			// The screen applies the drag before the next projection.
			frames(2);
		}
		// After 20 drags the tap happens even if the point is still off-centre.
		tapWorld(x, y);
	}

	/** Taps a unit where no other unit covers it, as a player picks one out of a crowd. */
	private void tapUnit(PlayerUnit u) {
		// Tries offsets 2, 17, 32, 47 and 62 on each axis, which gives 25 points inside the unit's
		// 64x64 box.
		for (float dx = 2; dx < 64; dx += 15) {
			for (float dy = 2; dy < 64; dy += 15) {
				float x = u.troopAction.getX() + dx, y = u.troopAction.getY() + dy;
				boolean free = true;
				for (PlayerUnit o : game.getMission().getUnits()) {
					float ox = o.troopAction.getX(), oy = o.troopAction.getY();
					// A point on the edge of another unit's box counts as covered.
					if (o != u && x >= ox && x <= ox + 64 && y >= oy && y <= oy + 64) free = false;
				}
				// If all 25 points are covered, nothing is tapped.
				if (free) {
					tapMap(x, y);
					return;
				}
			}
		}
	}

	/** Orders each troop that stands idle to attack the first enemy, as a player taps them; returns the enemies left. */
	private int orderAttacks() {
		for (PlayerUnit troop : units(true)) {
			// Enemies are re-read for each troop because earlier orders may already have killed
			// some.
			List<PlayerUnit> enemies = units(false);
			// A target of 0 means the troop has no order; busy troops are skipped so they are not
			// retargeted.
			if (troop.troopAction.target == 0 && !enemies.isEmpty()) {
				tapUnit(troop);
				tapUnit(enemies.get(0));
			}
		}
		// The returned count lets waitFor keep reissuing orders until enough enemies have fallen.
		return units(false).size();
	}

	@Test
	public void missionWithTwoTroopsIsWonWhenTheLastCrystalFalls() throws Exception {
		// Sends 2 of the 3 troops, so 1 stays home.
		MissionEnvironment env = start(openMission(), "2");
		assertEquals(1, player().getJSONArray("units").length());
		assertEquals(45, player().getInt("energy"));
		assertEquals(80, player().getInt("wood"));
		assertEquals(3, env.getHouses().size());
		assertEquals(3, units(false).size());
		assertEquals(2, units(true).size());
		for (PlayerUnit troop : units(true)) {
			Vector3 p = ((GestureCallback) game.getScreen()).getCamera().project(new Vector3(troop.troopAction.getX(), troop.troopAction.getY(), 0));
			assertTrue(p.x > 0 && p.x < 1080 && p.y > 0 && p.y < 1920); // the troops are on the screen
		}
		// Waits for the enemy count to reach 2, then 1, then 0; the copy into enemies gives the
		// lambda an effectively final value.
		for (int left = 2; left >= 0; left--) {
			int enemies = left;
			waitFor(() -> orderAttacks() <= enemies);
		}
		// This holds only once the dead guards have left the environment's list, not merely
		// dropped to 0 health.
		waitFor(() -> env.getUnits().size() == units(true).size()); // the guards are gone
		frames(30);
		assertTrue(game.getScreen() instanceof MissionScreen); // the crystals stand: the mission goes on
		assertFalse(dialog().isShowing()); // no "You win!"
		assertFalse(server.requests.contains("combat.php winMission"));
		for (House crystal : env.getHouses()) {
			// Orders are repeated for idle troops until the crystal's health falls below 1.
			waitFor(() -> {
				for (PlayerUnit troop : units(true)) {
					if (troop.troopAction.target == 0 && crystal.health > 0) {
						tapUnit(troop);
						// Aims 128, 96 into the crystal from its dx/dy corner, which is the middle
						// of a 256x192 tile.
						tapMap(crystal.dx + 128, crystal.dy + 96);
					}
				}
				return crystal.health < 1;
			});
		}
		waitFor(() -> dialog().isShowing() && launcher.getString(R.string.missionWon).equals(text(dialog(), R.id.body)));
		// Counted before leaving, because the survivors return home.
		int home = units(true).size();
		click(dialog(), R.id.button);
		waitFor(() -> game.getScreen() instanceof CityScreen && player().optInt("pve") == 1);
		assertEquals(2, player().getInt("mission"));
		// The unit that stayed home plus every survivor.
		assertEquals(1 + home, player().getJSONArray("units").length());
	}

	@Test
	public void missionNeedsTroopsAndIsLostWhenTheyFall() throws Exception {
		MissionsDialog d = openMission();
		// the troop list is laid out again (as when it scrolls): its rows keep one watcher each
		ListView list = d.findViewById(R.id.trooplist);
		// mListeners is TextView's private list of TextWatchers, read by reflection to count them.
		int watchers = ((List<?>) ReflectionHelpers.getField(troopInput(d), "mListeners")).size();
		for (int i = 0; i < 3; i++) {
			((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
			frames(1);
		}
		assertEquals(watchers, ((List<?>) ReflectionHelpers.getField(troopInput(d), "mListeners")).size());
		// Only requests made after this point are checked.
		int sent = server.requests.size();
		troopInput(d).setText("0");
		click(d, R.id.yes_button);
		assertEquals(launcher.getString(R.string.troopsRequired), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertFalse(server.requests.subList(sent, server.requests.size()).contains("combat.php pve"));

		MissionEnvironment env = start(d, "1");
		// Kind 0 makes showMissionInfo show nothing; the real kind is restored before play goes
		// on.
		env.setKind(0); // a mission without an info text shows none
		launcher.showMissionInfo();
		assertFalse(dialog().isShowing());
		env.setKind(Mission.DESTROYCRYSTALS);
		PlayerUnit troop = units(true).get(0);
		tapUnit(troop);
		tapMap(700, 500); // moves there
		// Waits until the troop is idle with its centre within 5 px of x 700.
		waitFor(() -> "idle".equals(troop.troopAction.getAction()) && Math.abs(troop.troopAction.getCenterX() - 700) < 5);
		House crystal = env.getHouses().get(0);
		tapUnit(troop);
		tapMap(crystal.dx + 128, crystal.dy + 96); // attacks the crystal, its guards strike back
		waitFor(() -> dialog().isShowing() && launcher.getString(R.string.missionLost).equals(text(dialog(), R.id.body)));
		// The crystal took damage before the troop fell.
		assertTrue(crystal.health < crystal.maxHealth);
		click(dialog(), R.id.button);
		waitFor(() -> game.getScreen() instanceof CityScreen);
		// 3 - 1 = 2: the fallen troop does not come back.
		assertEquals(2, player().getJSONArray("units").length());
		// A loss leaves the pve counter at 0, while a win raises it to 1.
		assertEquals(0, player().getInt("pve"));
	}

	@Test
	public void backLeavesTheMissionThenClosesTheStageDialogThenTheGame() throws Exception {
		start(openMission(), "1");
		launcher.onBackPressed();
		waitFor(() -> game.getScreen() instanceof CityScreen);
		// the city started a second time: a placed unit is unassigned once
		player().getJSONArray("units").put(new JSONObject().put("id", 900030).put("t", 100).put("a", 1).put("mh", 200).put("h", 200)
				.put("x", 6144).put("y", 4618));
		UrlandIW.getInstance().ping();
		// The unit must have a troopAction, meaning it stands on the map, before it can be tapped.
		waitFor(() -> UrlandIW.getInstance().playerUnits.containsKey(900030L) && UrlandIW.getInstance().playerUnits.get(900030L).troopAction != null);
		tapWorld(6144 + 20, 4618 + 20);
		tapStage(82, 280); // unassign
		// Action 0 means the unit is at home again.
		waitFor(() -> UrlandIW.getInstance().playerUnits.get(900030L).action == 0);

		// The tile at 24, 24 starts at 6144, 4608 with 256x192 tiles, so this taps at 6272, 4708.
		tapWorld(24 * 256 + 128, 24 * 192 + 100); // the main building
		waitFor(() -> stageDialog() != null);
		// The first back press only closes the stage dialog, and the screen stays in the city.
		launcher.onBackPressed();
		waitFor(() -> stageDialog() == null);
		assertTrue(game.getScreen() instanceof CityScreen);
		assertFalse(launcher.isFinishing());
		launcher.onBackPressed();
		assertTrue(launcher.isFinishing());
	}

	/**
	 * Searches only the stage's top-level actors and returns the first StageDialog found, or null
	 * if there is none.
	 */
	private StageDialog stageDialog() {
		for (Actor a : city().getStage().getActors()) if (a instanceof StageDialog) return (StageDialog) a;
		return null;
	}
}
