// Stand-in for the game server (the .php files under /urlandiw/ that network/ calls): a small HTTP server on
// 127.0.0.1 that keeps its players in memory and answers each request from the player's state.
package de.belrivex.uriw.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.belrivex.uriw.pojo.House;
import de.belrivex.uriw.pojo.Mission;
import de.belrivex.uriw.pojo.Troop;
import de.belrivex.uriw.util.MD5Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer {

	// house actions as House.ACTION_*
	static final int IDLE = 0, UPGRADE = 1, REPAIR = 2, PRODUCE = 3, READY = 4, TRAIN = 5;
	// costs as in UrlandIW.onCreate, in ResourceCost order: energy, gold, ore, stone, wood
	static final String[] RES = {"energy", "gold", "ore", "stone", "wood"};
	static final int[][] COST = {null, {5, 0, 150, 100, 100}, {1, 0, 0, 0, 50}, {1, 0, 0, 10, 30}, {1, 0, 20, 50, 10},
			{1, 0, 30, 30, 50}, {1, 0, 40, 50, 50}, {1, 0, 55, 55, 40}, {1, 0, 40, 50, 60}};
	// requirement {house level, house type} per building type
	static final int[][] REQ = {null, {11, 4}, null, null, null, {1, 4}, {1, 4}, {1, 5}, {1, 7}};
	// the one unit type (100, berserk): health, cost, needs a barracks
	static final int UNIT = Troop.TYPE_BERSERK, UNIT_HEALTH = 200;
	static final int[] UNIT_COST = {1, 0, 5, 5, 10};
	static final int MINUTE = 60000, MAX_ENERGY = 50, ENERGY_EVERY = 3 * MINUTE, FIGHT_ENERGY = 5;

	public final Map<String, JSONObject> players = new LinkedHashMap<>();
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, JSONObject> sessions = new HashMap<>();
	private final HttpServer http;
	private long nextId = 1;

	private GameServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/urlandiw/", this::handle);
	}

	public static GameServer start(int port) {
		try {
			GameServer s = new GameServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.endpoint());
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String endpoint() {
		return "http://127.0.0.1:" + getPort() + "/urlandiw/";
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) {
		try {
			String file = ex.getRequestURI().getPath().substring("/urlandiw/".length());
			String body;
			try (InputStream in = ex.getRequestBody()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			}
			JSONObject req = body.isEmpty() ? new JSONObject() : new JSONObject(body);
			String action = req.optString("action", req.has("result") ? "result" : "");
			JSONObject res;
			synchronized (this) {
				res = answer(file, action, req);
			}
			int code = 200;
			if (res == null) {
				code = 403;
				res = new JSONObject().put("status", "error").put("result", "error");
			} else {
				requests.add(action.isEmpty() ? file : file + " " + action);
			}
			byte[] out = res.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(code, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** The answer to one request, null when it is refused (unknown file or session). */
	private JSONObject answer(String file, String action, JSONObject req) throws Exception {
		if (file.equals("register.php")) return register(req);
		if (file.equals("login.php")) return login(req);
		if (file.equals("servers.php")) return new JSONObject().put("data", new JSONArray()
				.put(new JSONObject().put("id", 1).put("name", "Urland"))
				.put(new JSONObject().put("id", 2).put("name", "Urland II")));
		JSONObject p = sessions.get(req.optString("sessionkey"));
		if (p == null) return null;
		tick(p);
		switch (file) {
		case "player.php": return player(p, action, req);
		case "house.php": return house(p, action, req);
		case "inventory.php": return inventory(p, action, req);
		case "combat.php": return combat(p, action, req);
		case "ranking.php": return ranking(action);
		case "change.php": return change(p, action, req);
		case "postBuy.php": return postBuy(p, req);
		}
		return null;
	}

	// ---- accounts

	private JSONObject register(JSONObject req) throws Exception {
		long id = nextId++;
		String name = "Hero" + id;
		while (players.containsKey(name)) name += "x";
		JSONObject p = new JSONObject().put("id", id).put("username", name).put("password", req.optString("pass"))
				.put("device", req.optString("device")).put("level", 1).put("pve", 0).put("pvp", 0).put("protected", 0)
				.put("wood", 100).put("ore", 100).put("stone", 100).put("gold", 0).put("energy", MAX_ENERGY)
				.put("plombium", 50).put("et", now()).put("mission", 1).put("tut", false)
				.put("inv", new JSONObject().put("1", 2).put("2", 1)) // welcome gift: two hammers, a chest
				.put("units", new JSONArray());
		JSONObject main = newHouse(House.MAINBUILDING, 24, 24); // the main building in the middle of the 50x50 world
		main.put("l", 1).put("mh", maxHealth(1)).put("h", maxHealth(1));
		idle(main);
		p.put("houses", new JSONArray().put(main));
		players.put(name, p);
		return new JSONObject().put("result", "success").put("username", name).put("sessionkey", session(p)).put("id", id);
	}

	private JSONObject login(JSONObject req) throws Exception {
		JSONObject p = players.get(req.optString("username"));
		if (p == null || !MD5Util.createMD5(req.optString("timestamp") + p.getString("password")).equals(req.optString("challenge")))
			return new JSONObject().put("result", "error");
		return new JSONObject().put("result", "success").put("sessionkey", session(p)).put("id", p.getLong("id"));
	}

	private String session(JSONObject p) {
		String key = UUID.randomUUID().toString();
		sessions.put(key, p);
		return key;
	}

	private JSONObject change(JSONObject p, String action, JSONObject req) throws Exception {
		if (action.equals("chuser")) {
			String n = req.optString("us").trim();
			if (n.length() < 4 || n.length() > 20 || players.containsKey(n)) return status("error");
			players.remove(p.getString("username"));
			players.put(n, p.put("username", n));
			return status("OK");
		}
		if (action.equals("chpass")) {
			String pw = req.optString("pw");
			if (pw.length() < 4 || pw.length() > 20) return status("error");
			p.put("password", pw);
			return status("OK");
		}
		return status("error");
	}

	private JSONObject postBuy(JSONObject p, JSONObject req) throws Exception {
		// a consumed plombium pack ("plomb50", "plomb110", ...) credits its amount
		String sku = new JSONObject(req.optString("json", "{}")).optString("productId");
		if (!sku.matches("plomb\\d+")) return status("error");
		add(p, "plombium", Integer.parseInt(sku.substring(5)));
		return status("success");
	}

	private JSONObject ranking(String action) throws Exception {
		List<JSONObject> list = new ArrayList<>(players.values());
		list.sort((a, b) -> b.optInt(action) - a.optInt(action));
		JSONArray data = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			JSONObject p = list.get(i);
			data.put(new JSONObject().put("id", p.getLong("id")).put("n", p.getString("username")).put("v", p.optInt(action)).put("p", i + 1));
		}
		return new JSONObject().put("data", data);
	}

	// ---- the player and the city

	/** The player's state as UrlandIW.parsePingResponse reads it. */
	private JSONObject state(JSONObject p, String status) throws Exception {
		JSONObject o = new JSONObject().put("status", status).put("timestamp", now()).put("pid", p.getLong("id"));
		for (String k : new String[] {"level", "pve", "pvp", "protected", "wood", "ore", "stone", "gold", "energy", "plombium"})
			o.put(k, p.get(k));
		o.put("city", new JSONObject().put("houses", p.getJSONArray("houses"))).put("units", p.getJSONArray("units"));
		JSONArray tasks = new JSONArray();
		// missions open with the tutorial's mission step (level 7) and stay open after it
		if (p.getBoolean("tut") || p.getInt("level") > 7) {
			tasks.put(new JSONObject().put("id", p.getLong("mission")).put("p", 0).put("v", now() + 1440 * MINUTE).put("k", Mission.DESTROYCRYSTALS)
					.put("ra", 0).put("ri", 0).put("re", FIGHT_ENERGY).put("rg", 0).put("ro", 0).put("rs", 0).put("rw", 20)
					.put("w", 2).put("t", 0).put("timer", 0));
		}
		return o.put("tasks", tasks);
	}

	private JSONObject player(JSONObject p, String action, JSONObject req) throws Exception {
		switch (action) {
		case "build": {
			int x = req.optInt("x"), y = req.optInt("y"), t = req.optInt("t");
			JSONArray houses = p.getJSONArray("houses");
			// the city's rule: no more houses than level + 1
			if (t < 1 || t >= COST.length || x < 0 || y < 0 || x >= 50 || y >= 50 || houses.length() > p.getInt("level")
					|| houseAt(p, x, y) != null || !meets(p, REQ[t]) || !pay(p, COST[t], 1))
				return state(p, "error");
			JSONObject h = newHouse(t, x, y);
			h.put("a", UPGRADE).put("as", now()).put("af", now() + MINUTE);
			houses.put(h);
			return state(p, "success");
		}
		case "placeunit":
		case "unplaceunit": {
			JSONObject u = find(p.getJSONArray("units"), req.optLong("id"));
			if (u == null) return state(p, "error");
			boolean place = action.equals("placeunit");
			u.put("a", place ? 1 : 0).put("x", place ? req.optInt("x") : 0).put("y", place ? req.optInt("y") : 0);
			return state(p, "success");
		}
		case "tutorial":
			p.put("tut", true);
			return state(p, "success");
		case "gcm":
			p.put("token", req.optString("token"));
			return status("success");
		}
		return state(p, "success"); // ping and load
	}

	private JSONObject house(JSONObject p, String action, JSONObject req) throws Exception {
		if (action.equals("pickunit")) {
			// an unassigned unit of the type, to be placed by the city
			for (JSONObject u : list(p.getJSONArray("units")))
				if (u.getInt("t") == req.optInt("type") && u.getInt("a") == 0) return new JSONObject(u.toString()).put("status", "success");
			return status("error");
		}
		JSONObject h = find(p.getJSONArray("houses"), req.optLong(action.equals("train") ? "where" : "id"));
		if (h == null) return status("error");
		int type = h.getInt("ht"), level = h.getInt("l"), a = h.getInt("a");
		boolean ok = false;
		switch (action) {
		case "upgrade":
			ok = (a == IDLE || a == PRODUCE) && level < 10 && pay(p, COST[type], level + 1);
			if (ok) h.put("a", UPGRADE).put("as", now()).put("af", now() + MINUTE * (level + 1));
			break;
		case "repair":
			// 1 energy, as the house's dialog shows, and the damaged share of the resources
			int[] repairCost = COST[type].clone();
			repairCost[0] = 1;
			ok = a != REPAIR && a != UPGRADE && h.getInt("h") < h.getInt("mh")
					&& pay(p, repairCost, level * (1 - h.getDouble("h") / h.getInt("mh")));
			if (ok) h.put("a", REPAIR).put("as", now()).put("af", now() + MINUTE);
			break;
		case "train":
			// housing: five units plus one per housing house
			int housing = 5;
			for (JSONObject o : list(p.getJSONArray("houses"))) if (o.getInt("ht") == House.HOUSING) housing++;
			ok = type == House.BARRACKS && a == IDLE && req.optInt("t") == UNIT && meets(p, new int[] {1, House.BARRACKS})
					&& p.getJSONArray("units").length() < housing && pay(p, UNIT_COST, 1);
			if (ok) h.put("a", TRAIN).put("a1", UNIT).put("as", now()).put("af", now() + MINUTE);
			break;
		case "pickup":
			if (ok = a == READY) {
				String r = type == House.WOODCUTTER ? "wood" : type == House.QUARRY ? "stone" : "ore";
				int max = 100;
				for (JSONObject o : list(p.getJSONArray("houses"))) if (o.getInt("ht") == House.WAREHOUSE) max += 100 * o.getInt("l");
				if (p.getInt(r) < max) p.put(r, Math.min(max, p.getInt(r) + level * 5));
				h.put("a", PRODUCE).put("as", now()).put("af", now() + MINUTE);
			}
			break;
		case "boost": {
			JSONObject item = itemOf(req.optLong("item"));
			long by = item == null || !"boost".equals(item.getString("oa")) ? 0 : item.getLong("am") * MINUTE;
			ok = by > 0 && h.optLong("af") > now() && take(p, req.optString("item"), 1);
			if (ok) h.put("af", h.getLong("af") - by).put("as", h.getLong("as") - by);
			break;
		}
		}
		return state(p, ok ? "success" : "error");
	}

	// ---- items

	/** The item catalogue as UrlandIW.requestContent reads it. */
	static JSONArray catalogue() throws Exception {
		return new JSONArray()
				.put(item(1, "hammer8.png", "boost", 15, "speed", null, "Builder's hammer", "Speeds up a building by 15 minutes",
						"Baumeisterhammer", "Beschleunigt ein Gebäude um 15 Minuten"))
				.put(item(2, "chest.png", "box", 0, "boxes", new JSONArray()
						.put(new JSONObject().put("what", 1).put("amount", 2).put("opt", false))
						.put(new JSONObject().put("what", 3).put("amount", 1).put("opt", false)),
						"Supply chest", "Holds two builder's hammers and a bundle of wood", "Nachschubkiste", "Enthält zwei Baumeisterhämmer und ein Holzbündel"))
				.put(item(3, "res_wood.png", "wood", 50, "resource", null, "Bundle of wood", "Brings 50 wood", "Holzbündel", "Bringt 50 Holz"));
	}

	static JSONObject item(long id, String im, String oa, long am, String gr, JSONArray content, String en, String enDesc, String de, String deDesc)
			throws Exception {
		JSONObject o = new JSONObject().put("id", id).put("im", im).put("oa", oa).put("am", am).put("gr", gr)
				.put("t", new JSONArray().put(new JSONObject().put("l", "en").put("n", en).put("d", enDesc))
						.put(new JSONObject().put("l", "de").put("n", de).put("d", deDesc)));
		return content == null ? o : o.put("content", content);
	}

	static JSONObject itemOf(long id) throws Exception {
		return find(catalogue(), id);
	}

	// the shop: item, price in plombium
	static final int[][] SHOP = {{1, 10}, {2, 25}, {3, 5}};

	private JSONObject inventory(JSONObject p, String action, JSONObject req) throws Exception {
		JSONObject inv = p.getJSONObject("inv");
		int amount = Math.max(1, req.optInt("amount", 1));
		switch (action) {
		case "content":
			return new JSONObject().put("data", catalogue());
		case "shop": {
			JSONArray data = new JSONArray();
			for (int[] s : SHOP) data.put(new JSONObject().put("t", s[0]).put("p", s[1]));
			return new JSONObject().put("data", data);
		}
		case "buy":
			for (int[] s : SHOP) {
				if (s[0] == req.optInt("id") && p.getInt("plombium") >= s[1] * amount) {
					add(p, "plombium", -s[1] * amount);
					inv.put(Integer.toString(s[0]), inv.optInt(Integer.toString(s[0])) + amount);
					return status("success");
				}
			}
			return status("error");
		case "use": {
			JSONObject item = itemOf(req.optLong("id"));
			if (item == null || !take(p, req.optString("id"), amount)) return status("error");
			if (item.has("content")) {
				// a box: its contents go to the inventory and are shown
				JSONArray data = new JSONArray();
				for (JSONObject c : list(item.getJSONArray("content"))) {
					String what = c.getString("what");
					inv.put(what, inv.optInt(what) + c.getInt("amount") * amount);
					data.put(new JSONObject().put("a", c.getInt("amount") * amount).put("t", c.getLong("what")));
				}
				return status("success").put("data", data);
			}
			if (item.getString("oa").matches("wood|ore|stone")) {
				add(p, item.getString("oa"), item.getInt("am") * amount);
				return status("success");
			}
			inv.put(req.optString("id"), inv.optInt(req.optString("id")) + amount); // boosts are used on a building
			return status("error");
		}
		}
		JSONArray data = new JSONArray();
		for (Iterator<String> it = inv.keys(); it.hasNext(); ) {
			String k = it.next();
			if (inv.getInt(k) > 0) data.put(new JSONObject().put("a", inv.getInt(k)).put("t", Long.parseLong(k)));
		}
		return new JSONObject().put("data", data);
	}

	// ---- fights and missions

	private JSONObject combat(JSONObject p, String action, JSONObject req) throws Exception {
		switch (action) {
		case "": {
			// an attack on the city: one enemy per level, walking in from the east of the main building
			if (p.getInt("energy") < FIGHT_ENERGY) return status("error");
			add(p, "energy", -FIGHT_ENERGY);
			JSONObject main = null;
			for (JSONObject h : list(p.getJSONArray("houses"))) if (h.getInt("ht") == House.MAINBUILDING) main = h;
			int mx = main == null ? 24 : main.getInt("dx"), my = main == null ? 24 : main.getInt("dy"), level = p.getInt("level");
			JSONArray enemies = new JSONArray();
			for (int i = 0; i < level; i++) {
				enemies.put(new JSONObject().put("t", i % 2 == 0 ? 2 : 1).put("h", 40 + 20 * level)
						.put("x", mx * 256 + 900 + 80 * i).put("y", my * 192 + 300 - 120 * (i % 3)));
			}
			return status("success").put("enemies", enemies);
		}
		case "kill": {
			// a defending unit died: placed units of the type go first
			JSONArray units = p.getJSONArray("units");
			int at = -1;
			for (int i = 0; i < units.length(); i++)
				if (units.getJSONObject(i).getInt("t") == req.optInt("type") && (at < 0 || units.getJSONObject(i).getInt("a") == 1)) at = i;
			if (at >= 0) units.remove(at);
			return status(at >= 0 ? "success" : "error");
		}
		case "result": {
			for (JSONObject o : list(new JSONArray(req.optString("houses", "[]")))) {
				JSONObject h = find(p.getJSONArray("houses"), o.getLong("id"));
				if (h != null) h.put("h", Math.max(0, Math.min(h.getInt("mh"), o.getInt("h"))));
			}
			if (req.getString("result").equals("win")) {
				add(p, "level", 1);
				add(p, "pvp", 1);
			} else {
				p.put("level", Math.max(1, p.getInt("level") - 1)).put("protected", now() + 60 * MINUTE);
			}
			return state(p, "success");
		}
		case "pve":
			return startMission(p, req);
		case "winMission": {
			JSONObject sent = p.optJSONObject("sent");
			if (sent == null || req.optLong("mission") != p.getLong("mission")) return status("error");
			// the surviving troops come home
			Map<Integer, Integer> back = troops(new JSONObject(req.optString("troops", "{}")));
			for (Iterator<String> it = sent.keys(); it.hasNext(); ) {
				String t = it.next();
				int n = Math.min(sent.getInt(t), back.getOrDefault(Integer.parseInt(t), 0));
				for (int i = 0; i < n; i++) p.getJSONArray("units").put(newUnit(Integer.parseInt(t)));
			}
			p.remove("sent");
			add(p, "pve", 1);
			add(p, "mission", 1);
			JSONObject inv = p.getJSONObject("inv");
			inv.put("2", inv.optInt("2") + 1); // the mission's reward
			return status("success");
		}
		}
		return status("error");
	}

	private JSONObject startMission(JSONObject p, JSONObject req) throws Exception {
		JSONArray tasks = state(p, "").getJSONArray("tasks");
		if (tasks.length() == 0 || req.optLong("mission") != tasks.getJSONObject(0).getLong("id")) return status("error");
		JSONObject task = tasks.getJSONObject(0);
		Map<Integer, Integer> troops = troops(new JSONObject(req.optString("troops", "{}")));
		int sum = 0;
		for (Map.Entry<Integer, Integer> e : troops.entrySet()) {
			int have = 0;
			for (JSONObject u : list(p.getJSONArray("units"))) if (u.getInt("t") == e.getKey()) have++;
			if (have < e.getValue()) return status("error");
			sum += e.getValue();
		}
		if (sum == 0 || !pay(p, new int[] {task.getInt("re"), task.getInt("rg"), task.getInt("ro"), task.getInt("rs"), task.getInt("rw")}, 1))
			return status("error");
		// the troops leave the city: unassigned ones first
		JSONObject sent = new JSONObject();
		JSONArray army = new JSONArray();
		for (Map.Entry<Integer, Integer> e : troops.entrySet()) {
			sent.put(e.getKey().toString(), e.getValue());
			for (int n = 0; n < e.getValue(); n++) {
				JSONArray units = p.getJSONArray("units");
				int at = -1;
				for (int i = 0; i < units.length(); i++)
					if (units.getJSONObject(i).getInt("t") == e.getKey() && (at < 0 || units.getJSONObject(i).getInt("a") == 0)) at = i;
				units.remove(at);
				army.put(new JSONObject().put("t", e.getKey() == UNIT ? "a" : "b").put("h", UNIT_HEALTH)
						.put("x", 300 + 70 * (army.length() % 5)).put("y", 300 + 60 * (army.length() / 5)));
			}
		}
		p.put("sent", sent);
		// the mission map: 10x10 tiles of grass, crystals to destroy, their guards, a few trees
		long m = p.getLong("mission");
		JSONArray floor = new JSONArray(), top = new JSONArray(), houses = new JSONArray(), enemies = new JSONArray();
		for (int i = 0; i < 10; i++) floor.put("0000000000");
		for (int i = 0; i < 40; i++) top.put("0000000000000000000000000000000000000000");
		for (int i = 0; i < 2 + m % 2; i++) {
			int x = 1400 + 300 * i, y = 1100 - 250 * i;
			houses.put(new JSONObject().put("t", "0").put("h", 300).put("l", 1).put("x", x).put("y", y));
			enemies.put(new JSONObject().put("t", Integer.toString(1 + i % 2)).put("h", 100).put("x", x - 150).put("y", y - 100));
		}
		JSONArray deco = new JSONArray().put(new JSONObject().put("t", "b").put("x", 700).put("y", 1500))
				.put(new JSONObject().put("t", "g").put("x", 2100).put("y", 400));
		return status("OK").put("kind", Mission.DESTROYCRYSTALS).put("floor", floor).put("top", top).put("houses", houses).put("deco", deco)
				.put("enemies", enemies).put("spawnX", 300).put("spawnY", 300).put("units", army);
	}

	/** The troops of a mission request: {"trtype0":..,"trcount0":..,"trcount":n}. */
	private static Map<Integer, Integer> troops(JSONObject o) {
		Map<Integer, Integer> m = new HashMap<>();
		for (int i = 0; i < o.optInt("trcount"); i++)
			if (o.optInt("trcount" + i) > 0) m.merge(o.optInt("trtype" + i), o.optInt("trcount" + i), Integer::sum);
		return m;
	}

	// ---- rules and helpers

	/** Timers that ran out: energy comes back, houses finish what they were doing. */
	private void tick(JSONObject p) throws Exception {
		long gain = (now() - p.getLong("et")) / ENERGY_EVERY;
		if (gain > 0) {
			if (p.getInt("energy") < MAX_ENERGY) p.put("energy", Math.min(MAX_ENERGY, p.getInt("energy") + gain));
			p.put("et", p.getLong("et") + gain * ENERGY_EVERY);
		}
		for (JSONObject h : list(p.getJSONArray("houses"))) {
			long af = h.optLong("af");
			if (af == 0 || af > now()) continue;
			int a = h.getInt("a");
			if (a == UPGRADE) {
				int l = h.getInt("l") + 1;
				h.put("l", l).put("mh", maxHealth(l)).put("h", maxHealth(l));
			} else if (a == REPAIR) {
				h.put("h", h.getInt("mh"));
			} else if (a == TRAIN) {
				p.getJSONArray("units").put(newUnit((int) h.getLong("a1")));
			} else if (a == PRODUCE) {
				h.put("a", READY).put("as", 0).put("af", 0);
				continue;
			}
			idle(h);
		}
	}

	/** A finished house: producers (woodcutter, quarry, ore mine) start producing. */
	private void idle(JSONObject h) throws Exception {
		int t = h.getInt("ht");
		boolean producer = t == House.WOODCUTTER || t == House.QUARRY || t == House.OREMINE;
		h.put("a", producer ? PRODUCE : IDLE).put("a1", 0).put("as", producer ? now() : 0).put("af", producer ? now() + MINUTE : 0);
	}

	private JSONObject newHouse(int type, int x, int y) throws Exception {
		return new JSONObject().put("id", nextId++).put("dx", x).put("dy", y).put("ht", type).put("l", 0).put("a", IDLE)
				.put("a1", 0).put("a2", 0).put("mh", maxHealth(0)).put("h", maxHealth(0)).put("as", 0).put("af", 0);
	}

	private JSONObject newUnit(int type) throws Exception {
		return new JSONObject().put("id", nextId++).put("t", type).put("a", 0).put("mh", UNIT_HEALTH).put("h", UNIT_HEALTH).put("x", 0).put("y", 0);
	}

	private static int maxHealth(int level) {
		return 100 * (level + 1);
	}

	private static JSONObject houseAt(JSONObject p, int x, int y) throws Exception {
		for (JSONObject h : list(p.getJSONArray("houses"))) if (h.getInt("dx") == x && h.getInt("dy") == y) return h;
		return null;
	}

	/** UrlandIW.meetRequirements: a house of the type at the level. */
	private static boolean meets(JSONObject p, int[] req) throws Exception {
		if (req == null) return true;
		for (JSONObject h : list(p.getJSONArray("houses"))) if (h.getInt("ht") == req[1] && h.getInt("l") >= req[0]) return true;
		return false;
	}

	/** Takes the cost (energy as is, the other resources times f) if the player has it all. */
	private static boolean pay(JSONObject p, int[] cost, double f) throws Exception {
		int[] due = new int[RES.length];
		for (int i = 0; i < RES.length; i++) {
			due[i] = i == 0 ? cost[0] : (int) (cost[i] * f);
			if (p.getInt(RES[i]) < due[i]) return false;
		}
		for (int i = 0; i < RES.length; i++) add(p, RES[i], -due[i]);
		return true;
	}

	private static boolean take(JSONObject p, String item, int amount) throws Exception {
		JSONObject inv = p.getJSONObject("inv");
		if (inv.optInt(item) < amount) return false;
		inv.put(item, inv.optInt(item) - amount);
		return true;
	}

	private static void add(JSONObject p, String key, long by) throws Exception {
		p.put(key, p.getLong(key) + by);
	}

	private static JSONObject find(JSONArray a, long id) throws Exception {
		for (JSONObject o : list(a)) if (o.getLong("id") == id) return o;
		return null;
	}

	private static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	private static JSONObject status(String s) throws Exception {
		return new JSONObject().put("status", s);
	}

	private static long now() {
		return System.currentTimeMillis();
	}
}
