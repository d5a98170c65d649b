/*
 * Holds the game's process-wide client state and is the one place where server calls are issued
 * and their JSON replies are folded back into that state. Each public action builds a Volley
 * request and passes it through add, which tags it so cancel can drop all pending requests at
 * once. Each request's listener either logs the reply, runs a caller callback, or hands the reply
 * to parsePingResponse, which overwrites resources and replaces houses, units, missions and the
 * floor layout when they are present. onCreate must run first: it sets the static instance,
 * creates the queue, the world and the building and unit tables, starts the one-second clock that
 * advances serverTime between pings, and restores the chosen server. startGame then scatters
 * decoration and starts pinging, while credentials, device id and server choice live in one
 * SharedPreferences file, where an empty stored username makes login register a new account.
 */
package de.belrivex.uriw;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.appcoins.migrator.InitialSetup;
import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import de.belrivex.uriw.component.SkewImage;
import de.belrivex.uriw.dialogs.BoxContentDialog;
import de.belrivex.uriw.dialogs.InfoDialog;
import de.belrivex.uriw.dialogs.ProfileDialog;
import de.belrivex.uriw.network.BoostRequest;
import de.belrivex.uriw.network.BuildHouseRequest;
import de.belrivex.uriw.network.BuyItemRequest;
import de.belrivex.uriw.network.CallForEnemy;
import de.belrivex.uriw.network.ChangeName;
import de.belrivex.uriw.network.ChangePassword;
import de.belrivex.uriw.network.ContentRequest;
import de.belrivex.uriw.network.CustomJsonRequest;
import de.belrivex.uriw.network.FetchInventory;
import de.belrivex.uriw.network.FetchShop;
import de.belrivex.uriw.network.ForceTutorialTask;
import de.belrivex.uriw.network.KillUnitRequest;
import de.belrivex.uriw.network.ListServers;
import de.belrivex.uriw.network.LoginRequest;
import de.belrivex.uriw.network.NetworkResponse;
import de.belrivex.uriw.network.PickUnitRequest;
import de.belrivex.uriw.network.PickupRequest;
import de.belrivex.uriw.network.PingServerPlayer;
import de.belrivex.uriw.network.PlaceUnitRequest;
import de.belrivex.uriw.network.PveResult;
import de.belrivex.uriw.network.RankingRequest;
import de.belrivex.uriw.network.RegisterRequest;
import de.belrivex.uriw.network.RepairRequest;
import de.belrivex.uriw.network.SendGcmTokenRequest;
import de.belrivex.uriw.network.SendJsonRequest;
import de.belrivex.uriw.network.StartMissionRequest;
import de.belrivex.uriw.network.TrainRequest;
import de.belrivex.uriw.network.UnplaceUnitRequest;
import de.belrivex.uriw.network.UpgradeRequest;
import de.belrivex.uriw.network.UseItemRequest;
import de.belrivex.uriw.network.WinMissionRequest;
import de.belrivex.uriw.pojo.Building;
import de.belrivex.uriw.pojo.BuildingRequirement;
import de.belrivex.uriw.pojo.CombatPlay;
import de.belrivex.uriw.pojo.Enemy;
import de.belrivex.uriw.pojo.House;
import de.belrivex.uriw.pojo.InventoryItem;
import de.belrivex.uriw.pojo.Item;
import de.belrivex.uriw.pojo.Mission;
import de.belrivex.uriw.pojo.MissionEnvironment;
import de.belrivex.uriw.pojo.PlayerUnit;
import de.belrivex.uriw.pojo.ResourceCost;
import de.belrivex.uriw.pojo.ShopItem;
import de.belrivex.uriw.pojo.Troop;
import de.belrivex.uriw.pojo.Unit;
import de.belrivex.uriw.pojo.UnitCounter;
import de.belrivex.uriw.pojo.UrlandServer;
import de.belrivex.uriw.pojo.World;
import de.belrivex.uriw.util.MD5Util;
import de.belrivex.uriw.util.PingHandler;

import java.io.File;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hauptapplikationsklasse
 */
public class UrlandIW extends MultiDexApplication implements Response.ErrorListener {
	
    /**
     * Aktuelle Applikationsinstanz
     */
	private static UrlandIW mInstance;
	
	/**
	 * Request Queue um Web Requests zu senden
	 */
	private RequestQueue mRequestQueue;
	
	/**
	 * Aktuelle Weltinstanz
	 */
	private World world;
	
	/**
	 * Basis-URL des Servers
	 */
	public static final String ENDPOINT = System.getProperty("urlandiw.endpoint", "https://www.game-server.example/urlandiw/");
	
	/**
	 * Serverzeit (für Countdowns bzw. Timer)
	 */
	private long serverTime;
	
	/**
	 * Lokaler Zeitpunkt der letzten Serverzeit-Aktualisierung
	 */
	private long lastServerTime;
	
	/**
	 * Sessionkey zur Identifikation
	 */
	public String sessionkey = "";
	
	/**
	 * Server id as a decimal string; it starts as "1", is replaced by the stored "server"
	 * preference at the end of onCreate, and getServerId parses it, so a non-numeric value makes
	 * getServerId throw NumberFormatException.
	 */
	public String server = "1";
	
	/**
	 * Alle Bauwerke (statisch)
	 */
	public Map<Integer, Building> buildings = new HashMap<Integer, Building>();
	
	/**
	 * Alle Einheiten (statisch)
	 */
	public Map<Long, Unit> units = new HashMap<Long, Unit>();
	
	/**
	 * Alle Einheiten eines Spielers
	 */
	public Map<Long, PlayerUnit> playerUnits = new HashMap<Long, PlayerUnit>();
	
	/**
	 * Spielerlevel
	 */
	private int level;
	
	/**
	 * Gewonnene PvE-Kämpfe
	 */
	private int pve;
	
	/**
	 * Gewonnene PvP-Kämpfe
	 */
	private int pvp;

	/**
	 * Spielerressourcen
	 */
	private ResourceCost resources;

	/**
	 * Set from the "plombium" value of every ping reply, reading 0 when the reply lacks it.
	 */
	private int plombium;

	/**
	 * Spielerinventar
	 */
	private List<InventoryItem> inventory;

	/**
	 * Spielershop
	 */
	private List<ShopItem> shopItems;

	/**
	 * Copied from the "protected" value of each ping reply and returned by getProtected.
	 */
	private long protectedUntil;

	/**
	 * Spielergebäude
	 */
	private Map<Long, House> houses;
	
	/**
	 * House count at the last setupWalkables call; parsePingResponse recomputes walkable cells
	 * only when the new count differs, so a reply that changes houses without changing their
	 * number does not recompute them.
	 */
	private int oldHouseCount;

	/**
	 * Taken from the "gift" value of each ping reply, 0 when absent.
	 */
	private long giftTime;
	
	/**
	 * Shared server list, replaced by every listServers reply and null until the first reply
	 * arrives.
	 */
	public static List<UrlandServer> servers;
	
	/**
	 * Aktuelle Spieler ID
	 */
	private long playerId;

	/**
	 * Created in onCreate; buildHouse pauses and resumes it around its local changes, and
	 * startGame starts it.
	 */
	private PingHandler pingHandler;
	
	/**
	 * Single worker thread running the one-second serverTime tick from onCreate and the delayed
	 * gift notification in handleGcm, so those tasks never run at the same time as each other.
	 */
	private final ScheduledThreadPoolExecutor executor_ = new ScheduledThreadPoolExecutor(1);
	
	/**
	 * Decoded bitmaps keyed by the exact asset path passed to loadBitmapFromAssets; entries are
	 * never removed.
	 */
	private Map<String,Bitmap> cache = new HashMap<String,Bitmap>();

	/**
	 * Per-type bitmap cache filled lazily by getTroopImage.
	 */
	private Map<Long,Bitmap> troopImages = new HashMap<Long,Bitmap>();
	
	/**
	 * Maps a one-letter decoration code to a SkewImage of the matching texture from the game's
	 * asset manager, placed at the pixel position given; those textures must already be loaded.
	 * Codes "b" through "y" are handled, several sharing a category name such as "rock" or "weed",
	 * and any other code returns null.
	 */
	private SkewImage createDeco(String type, int x, int y) {
		SkewImage img = null;
		
		if (type.equals("b")) {
			img = new SkewImage("bigtree",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/bigtree01.png", Texture.class)), x, y);
		} else if (type.equals("c")) {
			img = new SkewImage("hole",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/hole05.png", Texture.class)), x, y);
		} else if (type.equals("d")) {
			img = new SkewImage("palm",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/palm01.png", Texture.class)), x, y);
		} else if (type.equals("e")) {
			img = new SkewImage("palm",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/palm02.png", Texture.class)), x, y);
		} else if (type.equals("f")) {
			img = new SkewImage("palm",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/palm06.png", Texture.class)), x, y);
		} else if (type.equals("g")) {
			img = new SkewImage("rock",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/rocks01.png", Texture.class)), x, y);
		} else if (type.equals("h")) {
			img = new SkewImage("rock",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/rocks02.png", Texture.class)), x, y);
		} else if (type.equals("i")) {
			img = new SkewImage("rock",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/rocks03.png", Texture.class)), x, y);
		} else if (type.equals("j")) {
			img = new SkewImage("rock",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/rocks04.png", Texture.class)), x, y);
		} else if (type.equals("k")) {
			img = new SkewImage("rock",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/rocks05.png", Texture.class)), x, y);
		} else if (type.equals("l")) {
			img = new SkewImage("weed",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/weed01.png", Texture.class)), x, y);
		} else if (type.equals("m")) {
			img = new SkewImage("bigtree",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/bigtree02.png", Texture.class)), x, y);
		} else if (type.equals("n")) {
			img = new SkewImage("weed",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/weed02.png", Texture.class)), x, y);
		} else if (type.equals("o")) {
			img = new SkewImage("weed",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/weed03.png", Texture.class)), x, y);
		} else if (type.equals("p")) {
			img = new SkewImage("weed",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/weed04.png", Texture.class)), x, y);
		} else if (type.equals("q")) {
			img = new SkewImage("weed",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/weed05.png", Texture.class)), x, y);
		} else if (type.equals("r")) {
			img = new SkewImage("weed",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/weed06.png", Texture.class)), x, y);
		} else if (type.equals("s")) {
			img = new SkewImage("bigtree",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/bigtree03.png", Texture.class)), x, y);
		} else if (type.equals("t")) {
			img = new SkewImage("bush",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/bush02.png", Texture.class)), x, y);
		} else if (type.equals("u")) {
			img = new SkewImage("bush",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/bush05.png", Texture.class)), x, y);
		} else if (type.equals("v")) {
			img = new SkewImage("grasses",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/grasses02.png", Texture.class)), x, y);
		} else if (type.equals("w")) {
			img = new SkewImage("grasses",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/grasses03.png", Texture.class)), x, y);
		} else if (type.equals("x")) {
			img = new SkewImage("bigtree",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/hemp01.png", Texture.class)), x, y);
		} else if (type.equals("y")) {
			img = new SkewImage("hole",new TextureRegion(AndroidLauncher.getInstance().getGame().getManager().get("data/hole02.png", Texture.class)), x, y);
		}		
		return img;
	}
	
	/**
	 * Builds a mission unit at full health, with health equal to maxHealth, owned by ownerId,
	 * which parseMissionEnvironment sets to 0 for enemies and to the player id for the player's
	 * own units. Codes "1" to "4" become types 1 to 4, and "a" and "b" become the berserk and
	 * defender troop types; for any other code setType is never called.
	 */
	private PlayerUnit createEnemy(long ownerId,String type,int health,int x,int y) {
		PlayerUnit unit = new PlayerUnit();
		unit.setMaxHealth(health);
		unit.setHealth(health);
		unit.dx = x;
		unit.dy = y;
		unit.setOwnerId(ownerId);
		if ("1".equals(type)) {
			unit.setType(1);
		} else if ("2".equals(type)) {
			unit.setType(2);
		} else if ("3".equals(type)) {
			unit.setType(3);
		} else if ("4".equals(type)) {
			unit.setType(4);
		} else if ("a".equals(type)) {
			unit.setType(Troop.TYPE_BERSERK);
		} else if ("b".equals(type)) {
			unit.setType(Troop.TYPE_DEFENDER);
		}
		return unit;
	}
	
	
	/**
	 * Codes "0" and "a" both yield a House(0) placed at x/y with full health and the given level;
	 * any other code is logged and null is returned.
	 */
	private House createHouse(String type,int health,int level,int x,int y) {
		House h = null;
		if ("0".equals(type))
			h = new House(0);
		else if ("a".equals(type))
			h = new House(0);
		else
			Log.w("UrlandIW", "Invalid housing type "+type);
		if (h!=null) {
			h.dx = x;
			h.dy = y;
			h.health = health;
			h.maxHealth = health;
			h.level = level;
		}
		return h;
	}
	
	/**
	 * Holt eine Instanz des globalen 
	 * Applikationsobjektes
	 * 
	 * @return Aktuelle Instanz des globalen 
	 * Applikationsobjektes
	 */
	public static synchronized UrlandIW getInstance() {
		// Set in onCreate, so this returns null before the application object has been created.
		return mInstance;
	}
	
	/**
	 * Initiales Laden der Dekoration. Die Dekoration
	 * wird anhand der Festlegung der Arbeitswelt
	 * zufällig erzeugt. Es handelt sich also nicht
	 * um veränderliche oder ausgesuchte Deko-Objekte
	 */
	private void loadDeco() {
		Random r = new Random();
		final int MAX_DECO = 1500;
		for (int i=0;i<MAX_DECO;i++) {
			// The position is drawn in pixels over the whole world, where one cell is 256 by 192
			// pixels, and the image joins the list of the cell containing it, which is created on
			// first use. If getMaxX() is 50, dx falls in 0..12799; dx 1000 and dy 500 land in cell
			// [2][3], since 500/192 is 2 and 1000/256 is 3.
			int dx = r.nextInt(getWorld().getMaxX()*256);
			int dy = r.nextInt(getWorld().getMaxY()*192);
			List<SkewImage> list = getWorld().getDeco()[dy/192][dx/256];
			if (list==null) {
				list = new LinkedList<>();
				getWorld().setDeco(dy/192, dx/256, list);
			}
			// Every letter in this string is one createDeco handles, so the random pick never adds
			// a null image.
			String types = "bcdefghijklmnopqrstuvwxy";
			int index = r.nextInt(types.length());
			list.add(createDeco(types.substring(index,index+1), dx, dy));
		}
	}
	
	/**
	 * Reads a house from a ping reply with short keys; missing keys default to 0, except the
	 * level, which defaults to 1. dx and dy arrive as cell coordinates and are scaled to pixels at
	 * the end, so a house at cell 3/2 ends up at 768/384.
	 */
	private House parseHouse(JSONObject h) {
		House house = new House();
		house.id = h.optLong("id");
		house.dx = h.optInt("dx");
		house.dy = h.optInt("dy");
		house.houseType = h.optInt("ht");
		house.action = h.optInt("a");
		house.actionParam1 = h.optLong("a1");
		house.actionParam2 = h.optLong("a2");
		house.maxHealth = h.optInt("mh");
		house.health = h.optInt("h");
		house.actionStarted = h.optLong("as");
		house.actionFinished = h.optLong("af");
		house.level = h.optInt("l",1);
		house.dx *= 256.0F;
		house.dy *= 192.0F;
		return house;
	}

	// Request in eine Anfrageschlange aufnehmen
	public <T> void add(Request<T> req) {
		// The common tag lets cancel() remove every request queued through this method in one
		// call.
		req.setTag("UrlandIW");
		getRequestQueue().add(req);
	}
	
	/**
	 * Only increments the local counter; the next ping reply overwrites it with the server's "pve"
	 * value.
	 */
	public void addPve() {
		pve++;
	}
	
	// Ein Haus mit einem Inventargegenstand beschleunigen
	public void boost(House house,InventoryItem item,final Runnable runnable) {
		// The callback runs only when the reply's status is "success"; a missing status counts as
		// "error", and any failure is silent.
		add(new BoostRequest(house,item,new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				String status = customJsonRequest.response.optString("status","error");
				if (status.equals("success")) {
					runnable.run();
				}
			}					
		}));
	}
	
	// Baut ein Haus des angegebenen Typs an der übergebenen Position
	public void buildHouse(int x,int y,int buildingType) {
		if (UrImpWar.doDebug) Log.i("UrlandIW", "Building house " + buildingType + " at " + x + "/" + y);
		// Pinging is paused while the house is inserted locally and its cost deducted, then
		// resumed once the request is queued. parsePingResponse replaces the whole houses map, so
		// this local entry lasts only until the next reply that carries city houses.
		pingHandler.stopPing();
		House house = new House();
		house.houseType = buildingType;
		// Cell coordinates become pixels at the same 256 by 192 scale parseHouse uses; for
		// example, cell 4/3 becomes 1024/576.
		house.dx = x*256;
		house.dy = y*192;
		house.level = 0;
		house.action = House.ACTION_UPGRADE;
		house.actionStarted = getServerTime();
		// The placeholder shows a one-minute build (60000 ms of server time) at half health, 100
		// of 200, and uses the current wall-clock millis as a temporary id.
		house.actionFinished = getServerTime()+60000;
		house.maxHealth = 200;
		house.health = 100;
		house.id = System.currentTimeMillis();
		houses.put(house.id,house);
		// buildingType must be a key of the buildings table (1 to 8 after onCreate), because its
		// cost is read from there and subtracted from the local resources at once.
		getResource().reduceBy(getBuilding(buildingType).getCost());
		// The reply is parsed like a ping reply, so the server's view of the city replaces the
		// placeholder house.
		add(new BuildHouseRequest(x,y,buildingType,new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				parsePingResponse(customJsonRequest.response);
			}					
		}));
		pingHandler.startPing();
	}
	
	// Dinge kaufen
	public void buyItem(final Integer amount,ShopItem item) {
		// The reply is only logged in debug mode; inventory and resources are not refreshed here.
		add(new BuyItemRequest(AndroidLauncher.getInstance(),amount,item.id,new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				if (UrImpWar.doDebug) Log.i("UrlandIW",customJsonRequest.response.toString());
			}					
		}));
	}
	
	 
	public void cacheImage(String url) {
	}
	
	public void cancel() {
		// Drops every pending request tagged in add; it needs the queue that onCreate creates.
		mRequestQueue.cancelAll("UrlandIW");
	}
	
	public void changeName(final String name,final Runnable runnable) {
		add(new ChangeName(AndroidLauncher.getInstance(),name,new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				// This endpoint reports success as "OK", while boost and useItem expect "success".
				// On success the name is stored in preferences before the callback and the
				// username refresh run.
				String status = customJsonRequest.response.optString("status","error");
				if (status.equals("OK")) {
					setUsername(name);
					runnable.run();
					AndroidLauncher.getInstance().getGame().refreshUsername();
				} else {
					InfoDialog.create(AndroidLauncher.getInstance(), getString(R.string.error), getString(R.string.couldNotChange));
				}
			}					
		}));
	}
	
	public void changePassword(Context ctx,final String password) {
		add(new ChangePassword(AndroidLauncher.getInstance(),password,new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				String status = customJsonRequest.response.optString("status","error");
				if (status.equals("OK")) {
					// The new password is stored only after the server answers "OK", so later
					// login signatures use the password the server accepted.
					setPassword(password);
				} else {
					InfoDialog.create(AndroidLauncher.getInstance(), getString(R.string.error), getString(R.string.couldNotChangePw));
				}
			}					
		}));
	}

	public int countPlayerUnits(long type) {
		// Counts units whose int type equals the given long type; three units of type 100 and one
		// of type 2 give 3 for type 100.
		int count = 0;
		for (PlayerUnit u : playerUnits.values()) {
			if (u.getType() == type)
				count++;
		}
		return count;
	}
	
	public void fetchInventory(AndroidLauncher ctx, final NetworkResponse nr) {
		add(new FetchInventory(ctx,new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				if (UrImpWar.doDebug) Log.i("UrlandIW",customJsonRequest.response.toString());
				try {
					// A reply without a "data" array yields an empty inventory rather than keeping
					// the old one.
					JSONArray items = customJsonRequest.response.optJSONArray("data");
					List<InventoryItem> inv = new LinkedList<InventoryItem>();
					if (items!=null) {
						for (int i=0;i<items.length();i++) {
							JSONObject o = items.getJSONObject(i);
							// The entry's "a" value is passed as the constructor's first argument
							// and also set as amount, while its "t" value selects the world item.
							InventoryItem toAdd = new InventoryItem(o.getInt("a"),getWorld().loadItem(o.getLong("t")),getString(R.string.lang));
							toAdd.amount = o.getInt("a");
							// The entry is kept only when the world knows an item under toAdd.id,
							// so items not loaded through requestContent are dropped.
							Item fullItem = getWorld().loadItem(toAdd.id);
							if (fullItem!=null) {
								inv.add(toAdd);
							}
						}
					}
					// The inventory is replaced as a whole; an exception while reading any entry
					// skips both this assignment and the nr callback, and is only logged.
					setInventory(inv);
					if (nr!=null)
						nr.onResponse(customJsonRequest);
				} catch (Exception e) {
					Log.w("UrlandIW",e.getMessage(),e);
				}
			}					
		}));
	}

	public void fetchShop(final NetworkResponse nr) {
		add(new FetchShop(new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				try {
					// Unlike fetchInventory, a missing "data" array throws here, which leaves
					// shopItems at its previous value.
					JSONArray items = customJsonRequest.response.getJSONArray("data");
					List<ShopItem> shop = new LinkedList<ShopItem>();
					for (int i=0;i<items.length();i++) {
						JSONObject o = items.getJSONObject(i);
						ShopItem toAdd = new ShopItem();
						toAdd.price = o.getInt("p");
						toAdd.id = o.getLong("t");
						Item fullItem = getWorld().loadItem(o.getLong("t"));
						if (fullItem!=null) {
							toAdd.group = fullItem.group;
							toAdd.image = fullItem.image;
							toAdd.openAction = fullItem.openAction;
							toAdd.openAmount = fullItem.openAmount;
							toAdd.name = fullItem.getName(getString(R.string.lang));
							toAdd.desc = fullItem.getDesc(getString(R.string.lang));
							shop.add(toAdd);
						}
					}
					// The shop list is swapped in only after every entry has parsed; entries whose
					// item the world does not know are left out.
					shopItems = shop;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs whether parsing succeeded or not, so nr must not be null.
				nr.onResponse(customJsonRequest);
			}					
		}));
	}
	
	public List<InventoryItem> findInventoryType(String type) {
		// Returns the inventory entries whose openAction equals type, in inventory order; the
		// inventory must have been fetched first, and a null type throws.
		List<InventoryItem> res = new LinkedList<>();
		for (InventoryItem ii : getInventory()) {
			if (type.equals(ii.openAction)) {
				res.add(ii);
			}
		}
		return res;
	}
	
	public void forceTutorialTask() {
		add(new ForceTutorialTask(new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				parsePingResponse(customJsonRequest.response);
			}					
		}));
	}
	
	public Collection<Unit> getAllUnits() {
		// Returns the live values view, so later puts into units show up in it.
		return units.values();
	}
	
	public Bitmap getBitmap(String name) {
		// Prefixes "data/", so getBitmap("x.png") reads and caches the asset "data/x.png".
		return loadBitmapFromAssets("data/"+name);
	}
	
	public Building getBuilding(Integer id) {
		return buildings.get(id);
	}
	
	// Geräte-ID aus den Einstellungen lesen
	 public String getDevice() {
		 // All preferences live in the private file "de.belrivex.uriw", and missing values read as
		 // "".
		 SharedPreferences prefs = getSharedPreferences("de.belrivex.uriw", Context.MODE_PRIVATE);
		 return prefs.getString("device", "");
	 }
	 
	public File getFile(String url) {
		return null;
	}

	public long getGiftTime() {
		return giftTime;
	}

	public House getHouse(Long id) {
		return getHouses().get(id);
	}

	public Map<Long, House> getHouses() {
		return houses;
	}

	public List<InventoryItem> getInventory() {
		return inventory;
	}
	
	public long getInventoryAmount(long id) {
		// Only the first entry with the id is counted, because the loop breaks after it; the
		// result is 0 when nothing matches, and a null inventory throws.
		long res = 0;
		for (InventoryItem ii : getInventory()) {
			if (ii.id==id) {
				res += ii.amount;
				break;
			}
		}
		return res;
	}

	public int getLevel() {
		return level;
	}

	public String getPassword() {
		// Read from the same file as the username; login and its signature depend on this value.
		SharedPreferences prefs = getSharedPreferences("de.belrivex.uriw", Context.MODE_PRIVATE);
		return prefs.getString("password", "");
	}

	
	public long getPlayerId() {
		return playerId;
	}
	
	public int getPlombium() {
		return plombium;
	}

	public String getPrefValue(String id,String def) {
		// Reads any string preference from the shared file, returning def when the key is absent.
		SharedPreferences prefs = getSharedPreferences("de.belrivex.uriw", Context.MODE_PRIVATE);
		return prefs.getString(id, def);
	}
	
	public long getProtected() {
		return protectedUntil;
	}

	public int getPve() {
		return pve;
	}

	public int getPvp() {
		return pvp;
	}

	
	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
	
	public ResourceCost getResource() {
		return resources;
	}
	
	public long getServerId() {
		return Long.parseLong(server);
	}
	
	public long getServerTime() {
		return serverTime;
	}

	public List<ShopItem> getShopItems() {
		return shopItems;
	}
	
	public Bitmap getTroopImage(long type) {
		// Only the berserk type has an image; it is decoded from resources once and then served
		// from troopImages, while every other type returns null.
		if (type == Troop.TYPE_BERSERK) { // Berserker
			if (troopImages.containsKey(new Long(type)))
				return troopImages.get(new Long(type));			
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.berserk);
			troopImages.put(new Long(type), bitmap);
			return bitmap;
		}
		return null;
	}

	public List<UnitCounter> getTroopList() {
		// Groups player units by type, creating a counter with amount 1 the first time a type is
		// seen; units of types 100, 100 and 2 give counters 100→2 and 2→1. The unit attached to a
		// counter is null for a type missing from units, and list order follows HashMap iteration.
		Map<Integer,UnitCounter> troops = new HashMap<>();
		for (PlayerUnit u : playerUnits.values()) {
			if (troops.containsKey(u.getType())) {
				troops.get(u.getType()).amount++;
			} else {
				UnitCounter uc = new UnitCounter();
				uc.amount = 1;
				uc.unit = getUnit((long)u.getType());
				troops.put(u.getType(), uc);
			}
		}
		return new LinkedList<>(troops.values());
	}

	
	public Unit getUnit(Long id) {
		return units.get(id);
	}
	
	// Benutzername vom Gerät erhalten
	public String getUsername() {
		SharedPreferences prefs = getSharedPreferences("de.belrivex.uriw", Context.MODE_PRIVATE);
		return prefs.getString("username", "");
	}
	
	public int getVersionNumber() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Log.w("UrlandIW", e.getMessage(),e);
			// Falls back to 1000 when the package information cannot be read.
			return 1000;
		}
	}
	
	public World getWorld() {
		return world;
	}
	
	public void handleGcm(String gcm) {
		if (UrImpWar.doDebug) Log.i("UrlandIW", gcm);
		// Parses the message and branches on "msgid": "syncPlayer" does nothing, and unknown ids
		// are ignored. Parse errors and missing keys are logged and end the handling.
		try {
			JSONObject obj = new JSONObject(gcm);
			String msgId = obj.getString("msgid");
			if ("syncPlayer".equals(msgId)) {
				
			} else if ("contentUpdate".equals(msgId)) {
				// The value is only read, so a "contentUpdate" message without "serverid" throws
				// and reloads nothing.
				obj.getLong("serverid");
				if (AndroidLauncher.instance!=null) {
					requestContent(AndroidLauncher.getInstance());
				}
			} else if ("giftNotification".equals(msgId)) {
				if (AndroidLauncher.getInstance()!=null) {
					// Amount and item are read with getInt and getLong, which throw when those
					// keys are missing, ending the handling.
					final Integer amount = obj.getInt("amount");
					final Long itemId = obj.getLong("item");
					final Item item = getWorld().loadItem(itemId);
					if (AndroidLauncher.getInstance()==null) {
						Runnable r = new Runnable() {
							@Override
							public void run() {
								AndroidLauncher.getInstance().giftNotification(amount,item);
							}
						};
						executor_.schedule(r, 60, TimeUnit.SECONDS);
					} else {
						AndroidLauncher.getInstance().giftNotification(amount,item);					
					}
				}
			}
		} catch (Exception e) {
			Log.w("UrlandIW",e.getMessage(),e);
		}
	}
	
	public void killUnitRequest(Integer unitId) {
		// The reply is ignored; local units change only with later pings.
		add(new KillUnitRequest(unitId,new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
			}					
		}));
	}	
	
	public void launchPOA() {
		// Starts the billing SDK's setup with this application and its context; onCreate calls
		// this before super.onCreate.
		InitialSetup.startPOA(this, this.getApplicationContext());
	}
	
	public void listServers(final NetworkResponse nr) {
		NetworkResponse listener = new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				List<UrlandServer> srv = new LinkedList<>();
				if (UrImpWar.doDebug) Log.i("UrlandIW", customJsonRequest.response.toString());
				JSONArray srvlist = customJsonRequest.response.optJSONArray("data");
				if (srvlist!=null) {
					for (int i=0;i<srvlist.length();i++) {
						// Entries lacking id or name are skipped silently, and a reply without
						// "data" leaves an empty server list.
						try {
							JSONObject o = srvlist.getJSONObject(i);
							UrlandServer s = new UrlandServer();
							s.id = o.getLong("id");
							s.name = o.getString("name");
							srv.add(s);
						} catch (Exception e) {
							// unimportant
						}
					}
				}
				// The static list is replaced before nr runs, so nr can read servers; nr must not
				// be null.
				servers = srv;
				nr.onResponse(customJsonRequest);
			}

		};
		add(new ListServers(listener));
	}
	
	public Bitmap loadBitmapFromAssets(String filename){
		// A filename that was already tried returns its cached value, including a null stored when
		// decodeStream could not decode the stream; a failed open stores nothing, so it is retried
		// on the next call.
		if (cache.containsKey(filename))
			return cache.get(filename);
		InputStream ims = null;
		Bitmap res = null;
		try {
			if (UrImpWar.doDebug) Log.i("UrlandIW","Loading data/"+filename);
            ims = getAssets().open(filename);
            res = BitmapFactory.decodeStream(ims);
            cache.put(filename, res);
		}catch(Exception ex){
			if (UrImpWar.doDebug) Log.i("UrlandIW",ex.getMessage(),ex);
		}finally{
			try{
				// The stream is closed in every case, and any failure while closing is ignored.
				if (ims!=null) {
					ims.close();
				}
			}catch(Exception ex){
			}
		}
		return res;
	}

	public void login(final AndroidLauncher ctx,final NetworkResponse listener) {
		// An empty stored username means this device has no account yet, so a new one is
		// registered with a fresh random device id and a random password.
		if (getUsername().equals("")) {
			final String device = UUID.randomUUID().toString();
			final StringBuffer npass = new StringBuffer();
			SecureRandom r = new SecureRandom();
			// Die Länge wird in jedem Durchlauf neu ausgewürfelt
			for (int i=0;i<r.nextInt(6)+6;i++) {
				// Each character is drawn with SecureRandom from a 62-character set of digits and
				// lower- and upper-case letters.
				int j = r.nextInt("0123456789qwertzuiopasdfghjklyxcvbnmQWERTZUIOPASDFGHJKLYXCVBNM".length());
				npass.append("0123456789qwertzuiopasdfghjklyxcvbnmQWERTZUIOPASDFGHJKLYXCVBNM".substring(j,j+1));
			}
			NetworkResponse nr = new NetworkResponse() {
				@Override
				public void onResponse(CustomJsonRequest customJsonRequest) {
					// Username, password and device id are stored only when the server returns a
					// non-empty username; otherwise nothing is saved and the next login registers
					// again. The caller's listener runs only on success.
					if (!"".equals(customJsonRequest.response.optString("username", ""))) {
						try {
							setUsername(customJsonRequest.response.getString("username"));
							setPassword(npass.toString());
							setDevice(device);
							UrlandIW.getInstance().sessionkey = customJsonRequest.response.optString("sessionkey");
							listener.onResponse(customJsonRequest);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						if (UrImpWar.doDebug) Log.i("UrlandIW", customJsonRequest.response.toString());
						InfoDialog.create(AndroidLauncher.getInstance(), getString(R.string.error), getString(R.string.serverNotAvail));
					}
				}					
			};
			// Registration sends the device id and the generated password as request parameters.
			add(new RegisterRequest(ctx,"register.php",nr,"device",device,"pass",npass.toString()));
		} else {
			// Later logins send the current time and a signature from MD5Util.createMD5 over that
			// time followed by the stored password; the password itself is not passed to
			// LoginRequest.
			String now = Long.toString(System.currentTimeMillis());
			String sign = MD5Util.createMD5(now+getPassword());
			add(new LoginRequest(getUsername(),now,sign,listener));			
		}
	}
	
	public boolean meetRequirements(BuildingRequirement[] reqs) {
		// Every requirement must be met by at least one house of its type at its level or higher,
		// and the first unmet requirement ends the search. An empty array returns true; a level-1
		// requirement is met by a level-2 house of that type but not by a level-0 one still being
		// built.
		boolean met = true;
		// Works on a copy of the current house values, so the check sees a snapshot of the map.
		List<House> houses = new LinkedList<>(getHouses().values());
		for (BuildingRequirement b : reqs) {
			boolean reqmet = false;
			for (House h : houses) {
				if ((h.houseType==b.getHouseType()) && (h.level>=b.getHouseLevel()))
					reqmet = true;
			}
			if (!reqmet) {
				met = false;
				break;
			}
		}
		return met;
	}
	
	// Daten anlegen, das ist der Entry-Point bei Spielstart
	@Override
	public void onCreate() {
		// The billing SDK context is set and its setup started before super.onCreate; then the
		// singleton and the Volley queue are created, and every other method relies on them.
		setApplicationContextSDK();
		launchPOA();
		super.onCreate();	
		mInstance = this;
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		world = new World();
		// The world grid is 50 by 50 cells; loadDeco and the layout parsing in parsePingResponse
		// use its size.
		world.init(50,50);

		// Building table keyed by building type 1 to 8, each with its cost and at most one
		// requirement; buildHouse and getBuilding read from it.
		buildings.put(1, new Building(1,new ResourceCost(5,0,150,100,100),new BuildingRequirement(11,House.QUARRY)));
		buildings.put(2, new Building(2,new ResourceCost(1,0,0,0,50)));
		buildings.put(3, new Building(3,new ResourceCost(1,0,0,10,30)));
		buildings.put(4, new Building(4,new ResourceCost(1,0,20,50,10)));
		buildings.put(5, new Building(5,new ResourceCost(1,0,30,30,50),new BuildingRequirement(1,House.QUARRY)));
		buildings.put(6, new Building(6,new ResourceCost(1,0,40,50,50),new BuildingRequirement(1,House.QUARRY)));
		buildings.put(7, new Building(7,new ResourceCost(1,0,55,55,40),new BuildingRequirement(1,House.OREMINE)));
		buildings.put(8, new Building(8,new ResourceCost(1,0,40,50,60),new BuildingRequirement(1,House.BARRACKS)));
		
		// Only unit type 100 is registered, so getUnit returns null for any other type.
		units.put(100L, new Unit(100,200,new ResourceCost(1, 0, 5, 5, 10),new BuildingRequirement(1,House.BARRACKS)));
		
		// After one second, and then every second, serverTime is advanced by the local time that
		// has passed, so countdowns keep running between pings.
		executor_.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				syncServerTimeStamp();
			}
		}, 1, 1, TimeUnit.SECONDS);
		
		pingHandler = new PingHandler(this);
		
		// A server choice saved by setServerId replaces the default "1".
		server = getPrefValue("server", server);
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		// Logs the Volley error and shows a short toast using the application context.
		Log.w("UrlandIW",error.getMessage(),error);
		Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();
	}

	// Aktuelle Weltumgebung deserialisieren
	public MissionEnvironment parseMissionEnvironment(JSONObject json) {
		// Parses a mission map in this order: the "floor" and "top" rows, houses, decoration,
		// enemies, spawn point, the player's own units, and kind. "floor" must be present, because
		// its length is read before the try; any later exception is logged and returns the
		// environment filled so far.
		MissionEnvironment env = new MissionEnvironment();
		
		JSONArray floor = json.optJSONArray("floor");
		int height = floor.length();
		try {
			// Width comes from the first row and height from the number of rows, so every row is
			// taken to be as long as the first.
			int width = floor.getString(0).length();
			env.setWidth(width);
			env.setHeight(height);
			char[][] map = new char[height][width];
			for (int i=0;i<floor.length();i++) {
				// Rows are stored bottom-up: with 10 rows, JSON row 0 goes to index 9 and row 9 to
				// index 0.
				map[height-i-1] = floor.getString(i).toCharArray();
			}
			env.setFloor(map);
			
			floor = json.optJSONArray("top");
			// The top layer has four times the resolution on each axis, so 10 rows of 12
			// characters give a 40 by 48 grid, and JSON row 0 lands at index 39.
			map = new char[height*4][width*4];
			for (int i=0;i<floor.length();i++) {
				map[height*4-i-1] = floor.getString(i).toCharArray();
			}
			env.setTop(map);
			List<House> houses = new LinkedList<>();
			floor = json.optJSONArray("houses");
			for (int i=0;i<floor.length();i++) {
				JSONObject o = floor.getJSONObject(i);
				// Houses read type "t", health "h" and coordinates, with the level defaulting to
				// 1.
				houses.add(createHouse(o.getString("t"), o.getInt("h"),o.optInt("l",1), o.getInt("x"), o.getInt("y")));
			}
			env.setHouses(houses);
			floor = json.optJSONArray("deco");
			for (int i=0;i<floor.length();i++) {
				JSONObject o = floor.getJSONObject(i);
				// Decoration of type "a" becomes a house with health 100 and joins the same list
				// already passed to setHouses; every other type goes to the environment's deco
				// list.
				if (o.getString("t").equals("a")) {
					houses.add(createHouse(o.getString("t"), 100,o.optInt("l",1), o.getInt("x"), o.getInt("y")));
				} else {
					env.getDeco().add(createDeco(o.getString("t"), o.getInt("x"), o.getInt("y")));
				}
			}
			floor = json.optJSONArray("enemies");
			for (int i=0;i<floor.length();i++) {
				JSONObject o = floor.getJSONObject(i);
				env.getUnits().add(createEnemy(0,o.getString("t"), o.getInt("h"), o.getInt("x"), o.getInt("y")));
			}
			// getInt throws when spawnX or spawnY is missing, which ends parsing before the
			// player's own units are read.
			env.setSpawnX(json.getInt("spawnX"));
			env.setSpawnY(json.getInt("spawnY"));
			floor = json.optJSONArray("units");
			for (int i=0;i<floor.length();i++) {
				JSONObject o = floor.getJSONObject(i);
				env.getUnits().add(createEnemy(getPlayerId(),o.getString("t"), o.getInt("h"), o.getInt("x"), o.getInt("y")));
			}
			env.setKind(json.optInt("kind",0));
			// Ids are assigned after every list is built: houses count from 1 and units continue
			// from there, so 3 houses and 2 units get ids 1 to 3 and 4 to 5.
			long id = 1;
			for (House h : houses) {
				h.id = id++;
			}
			for (PlayerUnit pu : env.getUnits()) {
				pu.setId(id++);
			}
		} catch (Exception e) {
			Log.w("UrlandIW",e.getMessage(),e);
		}
		return env;
	}
	
	// Anfragerückmeldung vom Pingserver deserialisieren
	public void parsePingResponse(JSONObject response) {
		// Scalar fields and resources are always overwritten, with missing values becoming 0
		// (level becomes 1). Houses, units, missions, layout and the "ga", "ge", "gs" and "gcm"
		// parts change only when present.
		if (UrImpWar.doDebug) Log.i("UrlandIW", response.toString());
		setServerTime(response.optLong("timestamp"));
		setGiftTime(response.optLong("gift"));
		setLevel(response.optInt("level",1));
		setPve(response.optInt("pve",0));
		setPvp(response.optInt("pvp",0));
		setProtected(response.optLong("protected"));
		// The player id is set before units are parsed, because parsePlayerUnit stamps each unit
		// with getPlayerId().
		playerId = response.optLong("pid");
		
		ResourceCost res = new ResourceCost();
		res.setWood(response.optInt("wood"));
		res.setOre(response.optInt("ore"));
		res.setStone(response.optInt("stone"));
		res.setGold(response.optInt("gold"));
		res.setEnergy(response.optInt("energy"));
		setResources(res);
		setPlombium(response.optInt("plombium"));
		// Houses come from the nested "city" object, and a reply without it keeps the current
		// houses.
		JSONObject city = response.optJSONObject("city");
		JSONArray items = null;
		if (city!=null)
			items = city.optJSONArray("houses");
		if (items!=null) {
			Map<Long,House> houses = new HashMap<Long,House>();
			for (int i=0;i<items.length();i++) {
				try {
					// A house that fails to parse is logged and left out of the new map.
					House house = parseHouse(items.getJSONObject(i));
					// Wenn Kampf läuft, vorherige Gesundheit beibehalten
					if (AndroidLauncher.getInstance().getGame().isCombat()) {
						House oldHouse = this.houses.get(house.id);
						if (oldHouse!=null) {
							house.health = oldHouse.health;
						}
					}
					houses.put(house.id, house);
				} catch (JSONException e) {
					Log.w("UrlandIW",e.getMessage(),e);					
				}
			}
			// The new map replaces the old one completely, so houses missing from the reply vanish
			// locally, including the placeholder from buildHouse.
			this.houses = houses;
			// Going from 5 to 6 houses triggers setupWalkables, while a reply with the same 5
			// houses does not.
			if (oldHouseCount!=this.houses.size()) {
				getWorld().setupWalkables(this.houses.values());
				oldHouseCount = this.houses.size();
			}
		}
		// Units, like houses, are replaced as a whole and keyed by id, so a duplicate id keeps the
		// last entry.
		items = response.optJSONArray("units");
		if (items!=null) {
			Map<Long,PlayerUnit> units = new HashMap<Long,PlayerUnit>();
			for (int i=0;i<items.length();i++) {
				try {
					PlayerUnit unit = parsePlayerUnit(items.getJSONObject(i));
					units.put(unit.getId(),unit);
				} catch (JSONException e) {
					Log.w("UrlandIW",e.getMessage(),e);					
				}			
			}
			this.playerUnits = units;
		}
		// Id, progress, validity, kind and required amount are required for each task; an entry
		// missing one is logged and skipped, and the rest default to 0.
		items = response.optJSONArray("tasks");
		if (items!=null) {
			List<Mission> quests = new LinkedList<Mission>();
			for (int i=0;i<items.length();i++) {
				try {
					JSONObject o = items.getJSONObject(i);
					Mission m = new Mission();
					m.id = o.getLong("id");
					m.progress = o.getInt("p");
					m.validUntil = o.getLong("v");
					m.kind = o.getInt("k");
					m.requiredAmount = o.getInt("ra");
					m.requiredItem = o.optLong("ri");
					m.cost = new ResourceCost(o.optInt("re"),o.optInt("rg"),o.optInt("ro"),o.optInt("rs"),o.optInt("rw"));
					m.rewardItem = o.optLong("w");
					m.taken = o.optLong("t");
					m.timer = o.optInt("timer");
					quests.add(m);
				} catch (JSONException e) {
					Log.w("UrlandIW",e.getMessage(),e);					
				}			
			}
			getWorld().setMissions(quests);
		}
		if (response.has("layout")) {
			String layout = response.optString("layout");
			for (int y=0;y<world.getMaxY();y++) {
				for (int x=0;x<world.getMaxX();x++) {
					// "layout" lists the cells row by row, getMaxX() characters per row; with 50
					// columns the cell at x 3, y 2 is index 103. The string must hold at least
					// getMaxX()*getMaxY() characters, or charAt throws.
					world.getFloor()[y][x] = layout.charAt(y*world.getMaxX()+x);
				}
			}
		}
		// The "ga", "ge" and "gs" lists go to the launcher only when it exists, and any parse
		// error silently drops the whole list.
		if (response.has("ga")) {
			try {
				JSONArray set = response.getJSONArray("ga");
				List<String> li = new LinkedList<>();
				for (int i=0;i<set.length();i++) {
					li.add(set.getString(i));
				}
				if (AndroidLauncher.instance!=null) {
					AndroidLauncher.instance.submitAchievements(li);
				}
			} catch (Exception e) {
				
			}
		}
		if (response.has("ge")) {
			try {
				JSONArray set = response.getJSONArray("ge");
				Map<String,Long> li = new HashMap<>();
				for (int i=0;i<set.length();i++) {
					JSONObject o = set.getJSONObject(i);
					li.put(o.getString("id"), o.getLong("v"));
				}
				if (AndroidLauncher.instance!=null) {
					AndroidLauncher.instance.submitEvents(li);
				}
			} catch (Exception e) {
				
			}
		}
		if (response.has("gs")) {
			try {
				JSONArray set = response.getJSONArray("gs");
				Map<String,Long> li = new HashMap<>();
				for (int i=0;i<set.length();i++) {
					JSONObject o = set.getJSONObject(i);
					li.put(o.getString("id"), o.getLong("v"));
				}
				if (AndroidLauncher.instance!=null) {
					AndroidLauncher.instance.submitScores(li);
				}
			} catch (Exception e) {
				
			}
		}
		// A nested "gcm" string is handled like a push message.
		if (response.has("gcm")) {
			try {
				handleGcm(response.getString("gcm"));
			} catch (Exception e) {
				
			}
		}
	}
	
	public PlayerUnit parsePlayerUnit(JSONObject j) {
		PlayerUnit unit = new PlayerUnit();
		// Missing keys read as 0; the owner is the current player id, so that id must already be
		// set.
		unit.setOwnerId(getPlayerId());
		unit.setId(j.optLong("id"));
		unit.setType(j.optInt("t"));
		unit.action = j.optInt("a");
		unit.setMaxHealth(j.optInt("mh"));
		unit.setHealth(j.optInt("h"));
		unit.dx = j.optInt("x");
		unit.dy = j.optInt("y");
		return unit;
	}
	
	// Truppe rekrutieren
	public void pickUnit(AndroidLauncher ctx,Unit unit,final NetworkResponse listener) {
		// The caller's listener gets the raw reply, and nothing local changes here.
		add(new PickUnitRequest(ctx,unit.getType(),listener));
	}
	
	// Abholanfrage für ein Haus senden
	public void pickup(House house) {
		// The reply is only logged; the house's state changes with later pings.
		add(new PickupRequest(house,new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				if (UrImpWar.doDebug) Log.i("UrlandIW",customJsonRequest.response.toString());
			}					
		}));
	}
	
	// Spielerstatus vom Server abfragen
	public void ping() {
		// The reply is applied through parsePingResponse, which is how the shared state gets
		// refreshed.
		add(new PingServerPlayer(new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				parsePingResponse(customJsonRequest.response);
			}					
		}));
	}

	// Truppe an der übergebenen Position platzieren
	public void placeUnit(AndroidLauncher ctx,int dx, int dy, PlayerUnit unit) {
		// The reply is applied before refreshUnits, so the game redraws from the updated
		// playerUnits map.
		add(new PlaceUnitRequest(ctx,unit.getId(),dx,dy,new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				parsePingResponse(customJsonRequest.response);
				AndroidLauncher.getInstance().getGame().refreshUnits();
			}					
		}));
	}
	
	// Anfrage um das Haus zu reparieren
	public void repair(House house) {
		// The reply is only logged; repair progress appears through later pings.
		add(new RepairRequest(house,new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				if (UrImpWar.doDebug) Log.i("UrlandIW",customJsonRequest.response.toString());
			}					
		}));
	}
	
	// Gegenstandsdaten vom Server laden
	public void requestContent(AndroidLauncher ctx) {
		// Loads the item catalogue into the world. Each entry is parsed on its own, so a bad entry
		// is printed and skipped while the rest still load.
		add(new ContentRequest(ctx,new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				JSONArray list = customJsonRequest.response.optJSONArray("data");
				if (list!=null) {
					for (int i=0;i<list.length();i++) {
						try {
							JSONObject obj = list.getJSONObject(i);
							Item item = new Item();
							item.id = obj.getLong("id");
							item.image = obj.optString("im");
							// An item without an image name gets a default; id 42 becomes
							// "item42.png".
							if (item.image==null || item.image.equals("")) {
								item.image = "item"+item.id+".png";
							}
							item.openAction = obj.optString("oa", "");
							item.openAmount = obj.optLong("am", 0);
							item.group = obj.optString("gr","");
							if (obj.has("content")) {
								JSONArray content = obj.getJSONArray("content");
								for (int j=0;j<content.length();j++) {
									JSONObject entry = content.getJSONObject(j);
									item.addContent(entry.getLong("what"), entry.getInt("amount"),entry.getBoolean("opt"));
								}
							}
							// The localized texts array "t" is required, and each text carries
							// language, name and description.
							JSONArray names = obj.getJSONArray("t");
							for (int j=0;j<names.length();j++) {
								JSONObject text = names.getJSONObject(j);
								item.addText(text.getString("l"), text.getString("n"), text.getString("d"));
							}
							getWorld().addItem(item);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}					
		}));
	}
	
	// Rangliste anfragen
	public void requestRanking(String rankingId,NetworkResponse listener) {
		// The caller's listener is passed straight to the request.
		add(new RankingRequest(rankingId,listener));
	}

	// Nachricht mit Kampfergebnis senden
	public void sendCombatResult(AndroidLauncher ctx,String enemies,NetworkResponse listener) {
		// Sends each current house's id and health, which during combat is the health kept locally
		// by parsePingResponse; the units array is sent empty.
		JSONArray houses = new JSONArray();
		JSONArray units = new JSONArray();
		Collection<House> hs = getHouses().values();
		for (House house : hs) {
			JSONObject j = new JSONObject(); 
			try {
				j.put("id",house.id);
				j.put("h",house.health);
				houses.put(j);
			} catch (Exception e) {
				//NOP
			}
		}
		add(new PveResult(ctx,listener,enemies,houses.toString(),units.toString()));
	}
	
	public void sendGcmToken(final String refreshedToken) {
		// The token is sent only once a session key exists; until then a new attempt is posted
		// every five seconds.
		if (sessionkey!=null && !"".equals(sessionkey)) {
			add(new SendGcmTokenRequest(refreshedToken,new NetworkResponse() {
				@Override
				public void onResponse(CustomJsonRequest customJsonRequest) {
				}					
			}));
		} else { // Try again in 5 seconds
			// new Handler() binds to the calling thread's Looper, so this branch needs a thread
			// that has one, such as the main thread.
			Handler handler = new Handler(); 
			handler.postDelayed(new Runnable() { 
			     public void run() { 
			    	 sendGcmToken(refreshedToken);
			     } 
			}, 5000); 
		}
	}

	public void sendPurchase(String kind,NetworkResponse listener) {
		// kind is logged in debug mode and handed to SendJsonRequest unchanged.
		if (UrImpWar.doDebug) Log.i("UrlandIW", "Sending "+kind);
		add(new SendJsonRequest(kind, listener));
	}

	public void sendWinMission(MissionEnvironment env) {
		JSONObject o = new JSONObject();
		Map<Long,Integer> troops = new HashMap<Long,Integer>();
		for (PlayerUnit u : env.getUnits()) {
			// Only units owned by the player with health above 0 are counted, grouped by type.
			if (u.getOwnerId()==getPlayerId() && u.getHealth()>0) {
				if (troops.containsKey(new Long(u.getType()))) {
					troops.put(new Long(u.getType()), troops.get(new Long(u.getType()))+1);
				} else {
					troops.put(new Long(u.getType()), 1);
				}
			}
		}
		try {
			int amount = 0;
			for (Map.Entry<Long,Integer> te : troops.entrySet()) {
				o.put("trtype"+amount, te.getKey());
				o.put("trcount"+amount, te.getValue());
				amount++;
			}
			// "trcount" is the number of distinct types, not of units: two type-1 survivors and
			// one type-2 give trtype0/trcount0, trtype1/trcount1 and trcount 2, with the pairs in
			// HashMap order.
			o.put("trcount",amount);
		} catch (Exception e) {
			
		}
		// The reply is ignored.
		add(new WinMissionRequest(env.getMission().id,o.toString(),new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
			}					
		}));
	}

	// Kontext für das Billing-SDK setzen
	public void setApplicationContextSDK() {
		WalletUtils.setContext(this.getApplicationContext());
	}
	public String setDevice(String device) {
		// commit() writes synchronously, so the value is saved when the method returns; the
		// argument is returned unchanged.
		getSharedPreferences( "de.belrivex.uriw", Context.MODE_PRIVATE).edit().putString("device", device).commit();
		return device;
	}

	public void setGiftTime(long gt) {
		giftTime = gt;
	}

	public void setInventory(List<InventoryItem> inventory) {
		this.inventory = inventory;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	// Speichert das Passwort am Gerät und liefert es zurück
	public String setPassword(String password) {
		getSharedPreferences( "de.belrivex.uriw", Context.MODE_PRIVATE).edit().putString("password", password).commit();
		return password;
	}

	public void setPlayerId(long id) {
		this.playerId = id;
	}

	public void setPlombium(int plombium) {
		this.plombium  = plombium;
	}

	public void setPrefValue(String id,String val) {
		getSharedPreferences( "de.belrivex.uriw", Context.MODE_PRIVATE).edit().putString(id, val).commit();
	}

	public void setProtected(long protectedUntil) {
		this.protectedUntil = protectedUntil;
	}
	
	public void setPve(int pve) {
		this.pve = pve;
	}
	
	public void setPvp(int pvp) {
		this.pvp = pvp;
	}

	public void setResources(ResourceCost resources) {
		this.resources = resources;
	}
	
	public void setServerId(long id) {
		// The choice is stored so that onCreate restores it on the next start.
		this.server = Long.toString(id);
		setPrefValue("server",this.server);
	}

	public synchronized void setServerTime(long time) {
		// Records the local clock at this moment as the base syncServerTimeStamp advances from;
		// both methods are synchronized, so a tick cannot interleave with this update.
		this.serverTime = time;
		lastServerTime = System.currentTimeMillis();
	}

	// Setzt den Benutzernamen am Gerät
	public String setUsername(String username) {
		getSharedPreferences( "de.belrivex.uriw", Context.MODE_PRIVATE).edit().putString("username", username).commit();
		return username;
	}

	public void startFight(AndroidLauncher ctx) {
		CallForEnemy cfe = new CallForEnemy(ctx,new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				// Asks the server for an opponent; "success" starts combat, and any other status
				// shows an error dialog.
				JSONObject res = customJsonRequest.response;
				String status = res.optString("status","");
				if (status.equals("success")) {
					// Energy is lowered locally at once, and the next ping overwrites it with the
					// server value.
					getResource().setEnergy(getResource().getEnergy()-5); // Costs 5 energy per call
					CombatPlay cp = new CombatPlay();
					
					try {
						JSONArray enemies = customJsonRequest.response.getJSONArray("enemies");
						for (int i=0;i<enemies.length();i++) {
							JSONObject enemy = enemies.getJSONObject(i); 
							// Enemies get negative ids by index, -1000, -999 and so on. A parse
							// error stops adding enemies, but combat still starts with those
							// already read.
							Enemy e = new Enemy(i-1000,enemy.getInt("t"),enemy.getInt("h"),enemy.getInt("x"),enemy.getInt("y"));
							cp.getEnemies().add(e);
						}
					} catch (Exception e) {
						Log.w("UrlandIW",e.getMessage(),e);
					}
					ctx.getGame().startCombat(cp);
				} else {
					InfoDialog.create(ctx, getString(R.string.error), getString(R.string.noCombat));
				}
			}					
		});
		add(cfe);
		
	}
	
	public void startGame() {
		// loadDeco needs the world and the game's decoration textures, so this must run after the
		// asset manager has loaded them; pinging starts afterwards.
		loadDeco();
		pingHandler.startPing();
	}
	
	public void startMission(Mission mission, HashMap<Integer, Integer> troopsSent, final NetworkResponse listener) {
		// troopsSent maps type to count; the pairs become trtypeN, with the type as a string, and
		// trcountN, and "trcount" holds the number of pairs, so {1:3, 4:2} gives trcount 2. A pair
		// that fails to serialize is skipped without advancing the index.
		JSONObject o = new JSONObject();
		int amount = 0;
		for (Map.Entry<Integer, Integer> te : troopsSent.entrySet()) {
			try {
				o.put("trtype"+amount, te.getKey().toString());
				o.put("trcount"+amount, te.getValue());
				amount++;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			o.put("trcount",amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		add(new StartMissionRequest(Long.toString(mission.id),o.toString(),listener));
	}	
	
	public synchronized void syncServerTimeStamp() {
		// Advances serverTime by the local milliseconds since the last update; set to 1000 at
		// local 5000, a tick at local 6020 makes it 2020.
		long spent = System.currentTimeMillis()-lastServerTime;
		serverTime += spent;
		lastServerTime = System.currentTimeMillis();
	}
	
	public void testLogin(ProfileDialog profileDialog,long id, final String username, String password,final Runnable ok,final Runnable nok) {
		// Checks the given credentials without storing them; the signature uses the given
		// password, and the extra true flag is passed on to LoginRequest.
		String now = Long.toString(System.currentTimeMillis());
		String sign = MD5Util.createMD5(now+password);
		add(new LoginRequest(username,now,sign,true,new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				// This reply uses "result", not "status". On success the dialog gets the username
				// and the reply's id, and ok runs even when the id is missing.
				String result = customJsonRequest.response.optString("result","error");
				if (result.equals("success")) {
					profileDialog.setNewUsername(username);
					try {
						profileDialog.setNewPlayer(customJsonRequest.response.getLong("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ok.run();
				} else {
					nok.run();
				}
			}					
		}));
	}
	
	// Truppe rekrutieren
	public void train(House house,Unit unit) {
		// The reply is only logged; the trained unit appears through later pings.
		add(new TrainRequest(house,unit,new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				if (UrImpWar.doDebug) Log.i("UrlandIW",customJsonRequest.response.toString());
			}					
		}));
	}
	
	// Entferne die Truppe vom Haus
	public void unassignUnit(PlayerUnit unit) {
		// The reply is applied through parsePingResponse so the unit's new state shows.
		add(new UnplaceUnitRequest(AndroidLauncher.getInstance(),unit.getId(),new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				parsePingResponse(customJsonRequest.response);
			}					
		}));
	}
	
	// Ein Haus ausbauen
	public void upgrade(House house) {
		// The reply is only logged; the upgrade appears through later pings.
		add(new UpgradeRequest(house,new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				if (UrImpWar.doDebug) Log.i("UrlandIW",customJsonRequest.response.toString());
			}					
		}));
	}

	// Ein Ding benutzen
	public void useItem(final Integer amount,final InventoryItem item) {
		add(new UseItemRequest(AndroidLauncher.getInstance(),amount,item.id,new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest customJsonRequest) {
				if (UrImpWar.doDebug) Log.i("UrlandIW",customJsonRequest.response.toString());
				String status = customJsonRequest.response.optString("status","");
				// Any status other than "success", including a missing one, shows an error dialog.
				if (!status.equals("success")) {
					InfoDialog.create(AndroidLauncher.getInstance(), getString(R.string.error), getString(R.string.couldNotUseItem));
				} else {
					if (customJsonRequest.response.has("data")) {
						List<InventoryItem> refs = new LinkedList<InventoryItem>();
						JSONArray refitems = customJsonRequest.response.optJSONArray("data");
						// An entry that fails to parse is skipped, so the list can be empty.
						for (int i=0;i<refitems.length();i++) {
							try {
								JSONObject refItem = refitems.getJSONObject(i);
								refs.add(new InventoryItem(refItem.getLong("a"),getWorld().loadItem(refItem.getLong("t")),getString(R.string.lang)));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// The dialog is created on the UI thread through the launcher, and errors
						// while showing it are logged.
						AndroidLauncher.getInstance().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									BoxContentDialog.showDialog(AndroidLauncher.getInstance(), amount, item, refs);
								} catch (Throwable e) {
									Log.e("Urland", e.getMessage(), e);
								}
							}
						});
					}
				}
			}					
		}));
	}
}
