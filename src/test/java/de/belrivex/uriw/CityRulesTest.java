package de.belrivex.uriw;

import de.belrivex.uriw.pojo.Building;
import de.belrivex.uriw.pojo.Flag;
import de.belrivex.uriw.screens.CityScreen;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CityRulesTest extends CityTest {

	/** The tutorial step init() picks for a player with these houses (the second one at its own level), wins and units. */
	private int step(int level, int houses, int secondLevel, int pve, int units) throws Exception {
		// The houses count includes the main building. The rest are woodcutters on tiles 20/20,
		// 21/20 and so on, and a count of 1 gives an empty array.
		JSONObject[] more = new JSONObject[houses - 1];
		for (int i = 0; i < more.length; i++) more[i] = house(3, i == 0 ? secondLevel : 1, 20 + i, 20);
		cityOf(level, p -> {
			p.put("pve", pve);
			for (int i = 0; i < units; i++) p.getJSONArray("units").put(unit(900 + i));
		}, more);
		// The private field is read by reflection, so renaming it breaks this test.
		Field f = CityScreen.class.getDeclaredField("tutorialStep");
		f.setAccessible(true);
		return f.getInt(city());
	}

	@Test
	public void tutorialStepFollowsLevelHousesWinsAndUnits() throws Exception {
		// level, houses, level of the second house, pve wins, units: step
		int[][] cases = {{1, 1, 1, 0, 0, 1}, {1, 2, 1, 0, 0, 6}, {2, 2, 1, 0, 0, 8}, {2, 3, 1, 0, 0, 10}, {3, 3, 1, 0, 0, 12},
				{3, 4, 1, 0, 0, 14}, {4, 4, 1, 0, 0, 15}, {4, 5, 1, 0, 0, 16}, {5, 5, 1, 0, 0, 18}, {5, 6, 1, 0, 0, 21},
				{5, 5, 2, 0, 0, 20}, {6, 6, 1, 0, 0, 22}, {6, 7, 1, 0, 0, 23}, {7, 7, 1, 0, 0, 24}, {7, 8, 1, 0, 0, 26},
				{7, 8, 1, 0, 2, 28}, {7, 8, 1, 1, 2, 31}, {8, 8, 1, 0, 0, 0}};
		for (int[] c : cases) {
			assertEquals("level " + c[0] + ", " + c[1] + " houses", c[5], step(c[0], c[1], c[2], c[3], c[4]));
		}
	}

	@Test
	public void buildFlagsStandOnFreeTilesAroundHousesInsideTheWorld() throws Exception {
		cityOf(8, p -> {}, house(3, 1, 25, 24), house(3, 1, 0, 0), house(3, 1, 49, 49));
		tapStage(870, 830); // hammer
		shown();
		tap(label(msg("house2")));
		Set<String> tiles = new TreeSet<>();
		for (Flag f : flags()) {
			// This maps a flag back to its tile, so 6304 gives (6304 - 160) / 256 = 24. add()
			// fails when two flags share a tile.
			assertTrue(tiles.add((int) (f.dx - 160) / 256 + "/" + (int) (f.dy - 96) / 192));
		}
		// The ring around 24/24 and 25/24 holds 10 tiles. The houses at 0/0 and 49/49 lose the
		// tiles that fall outside 0 to 49.
		assertEquals(new TreeSet<>(List.of("23/23", "24/23", "25/23", "26/23", "23/24", "26/24", "23/25", "24/25", "25/25", "26/25",
				"1/0", "0/1", "1/1", "48/48", "49/48", "48/49")), tiles);
	}

	@Test
	public void requirementsStorageAndHousingFollowTheHouses() throws Exception {
		cityOf(8, p -> {}, house(4, 1, 23, 24), house(5, 0, 23, 25), house(6, 2, 22, 24), house(6, 1, 22, 25), house(8, 1, 21, 24),
				house(8, 1, 21, 25));
		List<Integer> types = new ArrayList<>();
		for (Building b : launcher.listPossibleBuildings()) types.add(b.getHouseType());
		// a quarry at level 1 opens ore mine and warehouse; an ore mine still at level 0 does not open the barracks,
		// nor does a barracks-less city open housing; the main building needs a quarry at level 11
		assertEquals(List.of(2, 3, 4, 5, 6), types);
		assertEquals(100 + 200 + 100, launcher.getStorageMax());
		assertEquals(2, launcher.getMaxHousing());
	}
}
