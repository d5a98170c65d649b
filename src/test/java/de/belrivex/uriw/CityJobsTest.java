package de.belrivex.uriw;

import android.os.Handler;
import android.widget.ListView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;

import de.belrivex.uriw.component.StageDialog;
import de.belrivex.uriw.dialogs.BoostDialog;
import de.belrivex.uriw.dialogs.ConfirmationDialog;
import de.belrivex.uriw.dialogs.InfoDialog;
import de.belrivex.uriw.pojo.Flag;
import de.belrivex.uriw.pojo.House;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 2 to 5 of the city, at level 8 where the tutorial is over. */
public class CityJobsTest extends CityTest {

	private Flag flag(float dx, float dy) throws Exception {
		// This needs an exact float match; get() fails the test when no flag stands at that point.
		return flags().stream().filter(f -> f.dx == dx && f.dy == dy).findFirst().get();
	}

	private void hammer() {
		tapStage(870, 830);
		shown();
	}

	@Test
	public void buildsAHouseOnAFlagUnlessTooPoorTooLowOrFighting() throws Exception {
		cityOf(8, p -> p.put("wood", 20));
		// a press on the hammer dragged off it and let go elsewhere is no click
		Vector2 on = city().getStage().stageToScreenCoordinates(new Vector2(870, 830));
		Vector2 off = city().getStage().stageToScreenCoordinates(new Vector2(500, 600));
		InputProcessor input = Gdx.input.getInputProcessor();
		// A press on the hammer is followed by a drag to another point and a release there.
		input.touchDown((int) on.x, (int) on.y, 0, 0);
		input.touchDragged((int) off.x, (int) off.y, 0);
		input.touchUp((int) off.x, (int) off.y, 0, 0);
		// Thirty frames give a dialog time to appear if the release had counted as a click.
		frames(30);
		assertNull(find(StageDialog.class, a -> true));
		hammer();
		// tower, woodcutter and quarry have no requirements; the woodcutter needs 30 wood
		assertNotNull(label(msg("house2")));
		tap(label(msg("house3")));
		assertEquals(launcher.getString(R.string.tooFewResources), info());
		tap(label(msg("house4")));
		closed();
		// This is the flag of tile 24/25: 160 + 256 * 24 = 6304 across and 96 + 192 * 25 = 4896
		// up.
		tapFlag(flag(160 + 256 * 24, 96 + 192 * 25));
		// Both sides must be done: the server has the house and the client lists the main building
		// plus the quarry.
		until(() -> serverHouse(24, 25) != null && UrlandIW.getInstance().getHouses().size() == 2);
		assertEquals(4, serverHouse(24, 25).getInt("ht"));
		assertEquals(80, player().getInt("ore"));
		assertEquals(50, player().getInt("stone"));
		// The quarry took 10 of the 20 wood.
		assertEquals(10, player().getInt("wood"));

		// two houses need level 2; the quarry is still affordable
		change(p -> p.put("level", 1), () -> UrlandIW.getInstance().getLevel() == 1);
		hammer();
		tap(label(msg("house4")));
		assertEquals(launcher.getString(R.string.noBuildBecauseLevel), info());
		closed();
		// The refusal comes before any flag is placed.
		assertTrue(flags().isEmpty());

		change(p -> p.put("level", 8), () -> UrlandIW.getInstance().getLevel() == 8);
		hammer();
		tap(label(msg("house4")));
		closed();
		assertNotNull(label(msg("tapFlagBuild")));
		tapStage(870, 980); // sword
		// Confirming the sword starts a fight, and flags refuse to build while it lasts.
		click(showing(ConfirmationDialog.class), R.id.button);
		until(game::isCombat);
		tapFlag(flag(160 + 256 * 23, 96 + 192 * 25));
		assertEquals(launcher.getString(R.string.notDuringCombat), ShadowToast.getTextOfLatestToast());
		// The client still holds only the main building and the quarry.
		assertEquals(2, UrlandIW.getInstance().getHouses().size());
	}

	@Test
	public void openedBuildingUpgradesBoostsRepairsAndTrains() throws Exception {
		cityOf(8, p -> {
			JSONArray units = p.getJSONArray("units");
			for (int i = 0; i < 5; i++) units.put(unit(900 + i));
		}, house(3, 1, 23, 24), house(2, 1, 24, 25).put("h", 100), house(7, 1, 23, 25));
		// upgrade the woodcutter
		open(23, 24);
		tap(image("data/button_open.png"));
		until(() -> serverHouse(23, 24).getInt("a") == 1);
		assertEquals(40, player().getInt("wood"));
		closed();
		// boost it with a builder's hammer (15 minutes; the upgrade takes 2)
		change(p -> {}, () -> UrlandIW.getInstance().getHouse(1000L + 50 * 24 + 23).action == 1);
		open(23, 24);
		tap(image("data/button_boost.png"));
		BoostDialog boost = showing(BoostDialog.class);
		ListView boosts = boost.findViewById(R.id.trooplist);
		until(() -> boosts.getChildCount() == 1);
		assertTrue(boosts.getChildAt(0).findViewById(R.id.use_button).performClick());
		// The server counts the hammer as used.
		until(() -> player().getJSONObject("inv").getInt("1") == 1);
		// the upgrade is done: the boost dialog closes
		until(() -> serverHouse(23, 24).getInt("l") == 2 && showingNow(BoostDialog.class) == null);
		// Seventy frames of 16 ms, over a second, would let a still-posted progress check run
		// again.
		frames(70); // and its progress check stops
		// These private field names are read by reflection and must match BoostDialog's fields.
		Handler handler = ReflectionHelpers.getField(boost, "mHandler");
		assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(boost, "mRunnable")));
		closed();
		// repair the tower
		open(24, 25);
		tap(image("data/button_repair.png"));
		until(() -> serverHouse(24, 25).getInt("a") == 2);
		closed();
		// the repair ends between two pings: the tower keeps its level
		long tower = serverHouse(24, 25).getLong("id"), end = System.currentTimeMillis() + 1500;
		change(p -> serverHouse(24, 25).put("af", end), () -> UrlandIW.getInstance().getHouse(tower).actionFinished == end);
		// Sleeping instead of running frames keeps the client from pinging, so it learns of the
		// end only from its own clock.
		Thread.sleep(3500); // no frame, no ping: the client's clock passes the end
		frames(1);
		House repaired = UrlandIW.getInstance().getHouse(tower);
		// Action 0 means the repair is over, and level 1 shows that the repair did not raise the
		// level.
		assertEquals("0 1", repaired.action + " " + repaired.level);
		// the main building's repair costs 1 energy, as its dialog shows
		change(p -> p.put("energy", 3).put("ore", 100).put("stone", 100).put("wood", 100).getJSONArray("houses").getJSONObject(0).put("h", 100),
				() -> UrlandIW.getInstance().getResource().getEnergy() == 3);
		open(24, 24);
		tap(image("data/button_repair.png"));
		until(() -> serverHouse(24, 24).getInt("a") == 2);
		// The repair took 3 - 1 = 2.
		assertEquals(2, player().getInt("energy"));
		closed();
		// five units fill the housing: training is refused until a housing house is built
		open(23, 25);
		tap(label(msg("unit100")));
		assertEquals(launcher.getString(R.string.noTrainBecauseHousing), info());
		closed();
		// The fifth house is the main building, the three houses from cityOf, and the new housing
		// house.
		change(p -> p.getJSONArray("houses").put(house(8, 1, 22, 24)), () -> UrlandIW.getInstance().getHouses().size() == 5);
		open(23, 25);
		tap(label(msg("unit100")));
		until(() -> serverHouse(23, 25).getInt("a") == 5);
	}

	@Test
	public void readyHousesArePickedUpWithAWarningWhenTheStorageIsFull() throws Exception {
		cityOf(8, p -> p.put("wood", 50).put("stone", 100), house(3, 2, 23, 24).put("a", 4), house(4, 1, 23, 25).put("a", 4));
		tapHouse(23, 24);
		// Picking up the woodcutter adds 10 wood to the 50.
		until(() -> player().getInt("wood") == 60);
		// After the pick-up the house's action is back to 3.
		assertEquals(3, serverHouse(23, 24).getInt("a"));
		assertNull(showingNow(InfoDialog.class));
		tapHouse(23, 25);
		assertEquals(launcher.getString(R.string.storageExceeded), info());
		until(() -> serverHouse(23, 25).getInt("a") == 3);
		// Stone stays at 100: the full storage takes nothing, yet the house is still picked up.
		assertEquals(100, player().getInt("stone"));
	}

	@Test
	public void unitsArePlacedOnFreeFlagsBesideHousesAndUnassigned() throws Exception {
		cityOf(8, p -> p.getJSONArray("units").put(unit(901)).put(unit(902)), house(7, 1, 23, 24));
		open(24, 24);
		assertNotNull(label(game.getMsg().format("avail", "2")));
		tap(label(msg("unit100")));
		closed();
		// two spots on top of each house
		until(() -> flags().size() == 4);
		// This flag stands at 10 + 128 * 48 = 6154 across and 10 + 96 * 48 = 4618 up.
		tapFlag(flag(10 + 128 * 48, 10 + 96 * 48));
		until(() -> UrlandIW.getInstance().playerUnits.get(901L).action == 1);
		// The unit stands at 6144 = 128 * 48, which is the flag's point without its offset of 10.
		assertEquals(6144, player().getJSONArray("units").getJSONObject(0).getInt("x"));
		// the second unit gets the spots left
		open(24, 24);
		assertNotNull(label(game.getMsg().format("avail", "1")));
		tap(label(msg("unit100")));
		closed();
		// One of the four spots is taken, so three are left.
		until(() -> flags().size() == 3);
		tapFlag(flag(10 + 128 * 47, 10 + 96 * 48));
		until(() -> UrlandIW.getInstance().playerUnits.get(902L).action == 1);
		// tap the first unit where it stands before the main building and unassign it
		tapWorld(6144 + 52, 4618 + 47);
		tap(image("data/unassign.png"));
		until(() -> player().getJSONArray("units").getJSONObject(0).getInt("a") == 0
				&& UrlandIW.getInstance().playerUnits.get(901L).action == 0);
	}
}
