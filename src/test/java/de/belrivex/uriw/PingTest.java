/*
 * Checks how server answers become app state. The static helpers build house, unit and
 * mission-entry JSON in the key shapes the parsers read. The first test lets 30 s of frames run
 * and counts player.php requests. The second calls parsePingResponse directly, once with a full
 * answer and once with a partial answer during a fight. The third calls parseMissionEnvironment
 * and traces how sent entries turn into houses, deco and units with ids.
 */
package de.belrivex.uriw;

import de.belrivex.uriw.pojo.CombatPlay;
import de.belrivex.uriw.pojo.House;
import de.belrivex.uriw.pojo.Mission;
import de.belrivex.uriw.pojo.MissionEnvironment;
import de.belrivex.uriw.pojo.PlayerUnit;
import de.belrivex.uriw.pojo.ResourceCost;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 13: the ping; the rules of UrlandIW.parsePingResponse and parseMissionEnvironment. */
public class PingTest extends AppTest {

	/**
	 * dx and dy are tile numbers: the parser scales them to 256 by 192 per tile, so 24 becomes
	 * 6144.0 and 4608.0.
	 */
	private static JSONObject house(long id, int type, int x, int y, int health) throws Exception {
		return new JSONObject().put("id", id).put("dx", x).put("dy", y).put("ht", type).put("mh", 400).put("h", health);
	}

	/**
	 * Unit x and y are world coordinates and are kept as they are: 2560 parses to 2560.0.
	 */
	private static JSONObject unit(long id, int action, int x, int y) throws Exception {
		return new JSONObject().put("id", id).put("t", 100).put("a", action).put("mh", 200).put("h", 150).put("x", x).put("y", y);
	}

	private static JSONObject at(String type, int health, int x, int y) throws Exception {
		return new JSONObject().put("t", type).put("h", health).put("x", x).put("y", y);
	}

	/**
	 * Each ping shows up as a request string "player.php".
	 */
	private int pings() {
		return Collections.frequency(server.requests, "player.php");
	}

	@Test
	public void everyFiveSecondsThePlayerIsRefreshed() throws Exception {
		JSONObject p = player();
		p.put("wood", 321).put("level", 8);
		p.getJSONArray("houses").put(house(900001, 2, 20, 20, 200));
		p.getJSONArray("units").put(unit(900010, 0, 0, 0)).put(unit(900011, 1, 2560, 2314));
		int before = pings();
		// 30000 / 16 = 1875 frames of 16 ms each.
		frames(30000 / 16); // 30 s of the main looper's clock
		UrlandIW app = UrlandIW.getInstance();
		assertEquals(321, app.getResource().getWood());
		assertEquals(8, app.getLevel());
		assertEquals(2, app.getHouses().size());
		assertEquals(2, app.playerUnits.size());
		assertEquals(1, app.getWorld().getMissions().size());
		int pings = pings() - before; // six, give or take one on its way at the start or the end
		// 30 s / 5 s = 6 pings, so 5 to 7 allows for one ping in flight at either end.
		assertTrue("pings: " + pings, pings >= 5 && pings <= 7);
	}

	@Test
	public void pingAnswerFillsThePlayer() throws Exception {
		UrlandIW app = UrlandIW.getInstance();
		// A 50x50 layout is sent row by row; index 50 + 3 is row 1, column 3, which is checked as
		// getFloor()[1][3].
		char[] layout = new char[50 * 50];
		Arrays.fill(layout, '0');
		layout[50 + 3] = 'A';
		JSONObject ping = new JSONObject().put("timestamp", 1000).put("pid", 77).put("level", 4).put("pve", 2).put("pvp", 3)
				.put("protected", 5000).put("wood", 11).put("ore", 12).put("stone", 13).put("gold", 14).put("energy", 15).put("plombium", 16)
				.put("city", new JSONObject().put("houses", new JSONArray().put(house(5, 1, 24, 24, 300).put("l", 2)).put(house(6, 2, 20, 21, 100))))
				.put("units", new JSONArray().put(unit(8, 1, 2560, 2314)).put(unit(9, 0, 0, 0)))
				.put("tasks", new JSONArray().put(new JSONObject().put("id", 7).put("p", 1).put("v", 9000).put("k", 1).put("ra", 0).put("ri", 0)
						.put("re", 5).put("rg", 1).put("ro", 2).put("rs", 3).put("rw", 4).put("w", 2).put("t", 0).put("timer", 60)))
				.put("layout", new String(layout));
		app.parsePingResponse(ping);
		assertEquals("77 4 2 3 5000 16", app.getPlayerId() + " " + app.getLevel() + " " + app.getPve() + " " + app.getPvp() + " " + app.getProtected()
				+ " " + app.getPlombium());
		ResourceCost r = app.getResource();
		assertEquals("11 12 13 14 15", r.getWood() + " " + r.getOre() + " " + r.getStone() + " " + r.getGold() + " " + r.getEnergy());
		House main = app.getHouse(5L), tower = app.getHouse(6L);
		assertEquals(2, app.getHouses().size());
		assertEquals("1 2 6144.0 4608.0 300 400", main.houseType + " " + main.level + " " + main.dx + " " + main.dy + " " + main.health + " " + main.maxHealth);
		// 20 * 256 = 5120 and 21 * 192 = 4032.
		assertEquals("2 1 5120.0 4032.0", tower.houseType + " " + tower.level + " " + tower.dx + " " + tower.dy); // no level sent: 1
		PlayerUnit placed = app.playerUnits.get(8L);
		assertEquals(2, app.playerUnits.size());
		// The owner is the pid from the same answer, 77.
		assertEquals("100 1 2560.0 2314.0 150.0 77", placed.getType() + " " + placed.action + " " + placed.getX() + " " + placed.getY() + " "
				+ placed.getHealth() + " " + placed.getOwnerId());
		Mission m = app.getWorld().getMissions().get(0);
		// id comes from "id", kind from "k", the timer from "timer" and the reward item from "w".
		assertEquals("7 1 60 2", m.id + " " + m.kind + " " + m.timer + " " + m.rewardItem);
		// Costs come from re, rg, ro, rs and rw in turn.
		assertEquals("5 1 2 3 4", m.cost.getEnergy() + " " + m.cost.getGold() + " " + m.cost.getOre() + " " + m.cost.getStone() + " " + m.cost.getWood());
		assertEquals('A', app.getWorld().getFloor()[1][3]);

		// an answer without the city, units and tasks keeps them; during a fight the houses keep their damage
		city().startCombat(new CombatPlay());
		main.health = 40;
		app.parsePingResponse(new JSONObject().put("level", 5).put("city", new JSONObject().put("houses", new JSONArray().put(house(5, 1, 24, 24, 300)))));
		assertEquals(5, app.getLevel());
		assertEquals(40, app.getHouse(5L).health);
		// A sent city still replaces the house list, so house 6 is gone.
		assertEquals(1, app.getHouses().size());
		assertEquals(2, app.playerUnits.size());
		assertEquals(1, app.getWorld().getMissions().size());
		city().endCombat();
	}

	@Test
	public void missionAnswerFillsTheEnvironment() throws Exception {
		UrlandIW app = UrlandIW.getInstance();
		JSONArray top = new JSONArray();
		// 8 rows of 12 characters, with 'A' only at the start of the first row sent; it is read
		// back at [7][0] because the rows are stored in reverse, like the floor.
		for (int i = 0; i < 8; i++) top.put(i == 0 ? "A00000000000" : "000000000000");
		MissionEnvironment env = app.parseMissionEnvironment(new JSONObject().put("kind", 1)
				.put("floor", new JSONArray().put("012").put("ABC")).put("top", top)
				.put("houses", new JSONArray().put(at("0", 300, 1400, 1100).put("l", 2)))
				.put("deco", new JSONArray().put(at("b", 0, 700, 1500)).put(at("a", 0, 100, 200)))
				.put("enemies", new JSONArray().put(at("1", 100, 1250, 1000)).put(at("2", 120, 1550, 750)))
				.put("spawnX", 300).put("spawnY", 310)
				.put("units", new JSONArray().put(at("a", 200, 300, 300)).put(at("b", 180, 370, 300))));
		// Two floor rows of 3 characters give a width of 3 and a height of 2.
		assertEquals("3x2 kind 1 spawn 300/310", env.getWidth() + "x" + env.getHeight() + " kind " + env.getKind() + " spawn " + env.getSpawnX() + "/" + env.getSpawnY());
		assertEquals("ABC", new String(env.getFloor()[0])); // the first row sent is the top one
		assertEquals("012", new String(env.getFloor()[1]));
		assertEquals('A', env.getTop()[7][0]);
		// Of the two deco entries only "b" stays deco.
		assertEquals(1, env.getDeco().size());
		StringBuilder houses = new StringBuilder();
		for (House h : env.getHouses()) houses.append(h.id + ":" + h.houseType + "/" + h.level + "/" + h.health + "@" + h.dx + "," + h.dy + " ");
		// Ids count up from 1 in order: houses, then crystals, then enemies and units. The crystal
		// gets level 1 and health 100 although it was sent with 0.
		assertEquals("1:0/2/300@1400.0,1100.0 2:0/1/100@100.0,200.0 ", houses.toString()); // the deco "a" is a crystal
		StringBuilder units = new StringBuilder();
		for (PlayerUnit u : env.getUnits())
			units.append(u.getId() + ":" + u.getType() + "/" + (int) u.getHealth() + "@" + u.getX() + "," + u.getY() + (u.getOwnerId() == app.getPlayerId() ? " own " : " enemy "));
		// Enemy types "1" and "2" become 1 and 2, and unit types "a" and "b" become 100 and 101;
		// only the units are owned by the player.
		assertEquals("3:1/100@1250.0,1000.0 enemy 4:2/120@1550.0,750.0 enemy 5:100/200@300.0,300.0 own 6:101/180@370.0,300.0 own ", units.toString());
	}
}
