package de.belrivex.uriw;

import android.app.Dialog;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import de.belrivex.uriw.component.StageDialog;
import de.belrivex.uriw.dialogs.InfoDialog;
import de.belrivex.uriw.pojo.Flag;
import de.belrivex.uriw.screens.CityScreen;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the city's jobs: the player's state on the server, stage dialogs, flags. */
public abstract class CityTest extends AppTest {

	interface Change {
		/**
		 * The interface can throw, so lambdas may call JSON methods that throw checked exceptions.
		 */
		void apply(JSONObject player) throws Exception;
	}

	interface Check {
		boolean test() throws Exception;
	}

	protected void until(Check check) {
		waitFor(() -> {
			try {
				return check.test();
			} catch (Exception e) {
				// A JSON error fails the test instead of counting as not done.
				throw new AssertionError(e);
			}
		});
	}

	/**
	 * Puts the server's player at the level with the main building and these houses (no units, no wins unless the change
	 * adds them), pings until the client has read it and lets the city pick its tutorial step as at the start.
	 */
	protected void cityOf(int level, Change change, JSONObject... houses) throws Exception {
		// Only the first house, the main building, is kept.
		JSONArray all = new JSONArray().put(player().getJSONArray("houses").get(0));
		for (JSONObject h : houses) all.put(h);
		// The edit runs under the server object's monitor. This excludes only code that
		// synchronizes on the same object.
		synchronized (server) {
			player().put("level", level).put("houses", all).put("units", new JSONArray()).put("pve", 0);
			change.apply(player());
		}
		int units = player().getJSONArray("units").length(), pve = player().getInt("pve");
		UrlandIW app = UrlandIW.getInstance();
		app.ping();
		// The answer to the ping arrives over several frames, so all four values must match before
		// the city is set up again.
		waitFor(() -> app.getLevel() == level && app.getHouses().size() == all.length() && app.playerUnits.size() == units && app.getPve() == pve);
		// init() picks the tutorial step anew from the state that was just read.
		city().init();
	}

	/** Changes the player on the server and pings until done. */
	protected void change(Change change, Check done) throws Exception {
		synchronized (server) {
			change.apply(player());
		}
		UrlandIW.getInstance().ping();
		until(done);
	}

	protected static JSONObject house(int type, int level, int x, int y) throws Exception {
		// The id is 1000 + 50 * y + x, so 23/24 gives 2223; it is unique per tile while x is below
		// 50. Health is 100 * (level + 1), so level 1 gives 200.
		return new JSONObject().put("id", 1000 + 50 * y + x).put("dx", x).put("dy", y).put("ht", type).put("l", level).put("a", 0)
				.put("mh", 100 * (level + 1)).put("h", 100 * (level + 1)).put("as", 0).put("af", 0);
	}

	protected static JSONObject unit(long id) throws Exception {
		// The unit is of type 100, has full health of 200, stands at 0/0 and is unassigned.
		return new JSONObject().put("id", id).put("t", 100).put("a", 0).put("mh", 200).put("h", 200).put("x", 0).put("y", 0);
	}

	/** The house of the server's player at the tile. */
	protected JSONObject serverHouse(int x, int y) throws Exception {
		JSONArray houses = player().getJSONArray("houses");
		for (int i = 0; i < houses.length(); i++) {
			JSONObject h = houses.getJSONObject(i);
			if (h.getInt("dx") == x && h.getInt("dy") == y) return h;
		}
		return null;
	}

	protected String msg(String key) {
		return game.getMsg().get(key);
	}

	/** Taps the house at the tile (the city shows 23/24 to 24/25 free of buttons). */
	protected void tapHouse(int x, int y) {
		// Tile 23/24 gives the world point 6088/4758, inside the house's 256 by 192 tile.
		tapWorld(x * 256 + 200, y * 192 + 150);
	}

	/** Taps the house at the tile and waits until its dialog has moved in. */
	protected void open(int x, int y) {
		tapHouse(x, y);
		shown();
	}

	/** Waits until a stage dialog has moved in. */
	protected void shown() {
		waitFor(() -> {
			StageDialog d = find(StageDialog.class, a -> true);
			// No actions left means the dialog has finished moving in.
			return d != null && !d.hasActions();
		});
	}

	/** Waits until no stage dialog and no dialog's fader is left. */
	protected void closed() {
		// An actor as high as the stage is taken for a dialog's fader.
		waitFor(() -> find(Actor.class, a -> a instanceof StageDialog || a.getHeight() == city().getStage().getHeight()) == null);
	}

	/** Taps the middle of a stage actor. */
	protected void tap(Actor actor) {
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		tapStage(p.x, p.y);
	}

	protected void tapFlag(Flag flag) {
		// The offset moves the point from the flag's origin onto its image.
		tapWorld(flag.dx + 32, flag.dy + 45);
	}

	protected Label label(String text) {
		return find(Label.class, l -> l.getText().toString().equals(text));
	}

	protected Image image(String file) {
		Texture texture = game.getManager().get(file, Texture.class);
		return find(Image.class, i -> i.getDrawable() instanceof TextureRegionDrawable
				&& ((TextureRegionDrawable) i.getDrawable()).getRegion().getTexture() == texture);
	}

	protected <T extends Actor> T find(Class<T> type, Predicate<T> match) {
		return find(city().getStage().getRoot(), type, match);
	}

	@SuppressWarnings("unchecked")
	private <T extends Actor> T find(Group group, Class<T> type, Predicate<T> match) {
		for (Actor a : group.getChildren()) {
			// The search goes depth first and returns the first match in child order.
			if (type.isInstance(a) && match.test((T) a)) return (T) a;
			T found = a instanceof Group ? find((Group) a, type, match) : null;
			if (found != null) return found;
		}
		return null;
	}

	/** The dialog of the type that is showing. */
	protected <T extends Dialog> T showing(Class<T> type) {
		waitFor(() -> showingNow(type) != null);
		return showingNow(type);
	}

	protected <T extends Dialog> T showingNow(Class<T> type) {
		// getShownDialogs() keeps dialogs that were dismissed, so isShowing() filters them out.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return type.cast(d);
		return null;
	}

	/** The body of the info dialog shown, which is then closed. */
	protected String info() {
		InfoDialog dialog = showing(InfoDialog.class);
		String body = text(dialog, R.id.body);
		// The button closes the dialog, so the next step starts with none open.
		click(dialog, R.id.button);
		return body;
	}

	/** The flags the city shows. */
	@SuppressWarnings("unchecked")
	protected List<Flag> flags() throws Exception {
		Field f = CityScreen.class.getDeclaredField("flags");
		f.setAccessible(true);
		return (List<Flag>) f.get(city());
	}
}
