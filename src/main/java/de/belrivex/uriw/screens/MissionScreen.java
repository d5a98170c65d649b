/*
 * Runs one mission battle on the mission environment that onStart takes from the game, so onStart
 * must run before render or tap. onStart wraps each unit in an RTSTroopAction and routes input
 * first to the stage and then to gestures. Each frame, render draws the visible floor and path
 * tiles, then a ground layer and a sprite layer in one sorted order, then health bars and the
 * stage. Taps select the player's units, send them at enemy units or houses, or move them. Damage,
 * unit removal and house destruction lead to checkEnd, which ends the mission at most once.
 */
package de.belrivex.uriw.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import de.belrivex.uriw.UrImpWar;
import de.belrivex.uriw.pojo.Enemy;
import de.belrivex.uriw.pojo.House;
import de.belrivex.uriw.pojo.Mission;
import de.belrivex.uriw.pojo.MissionEnvironment;
import de.belrivex.uriw.pojo.PlayerUnit;
import de.belrivex.uriw.pojo.RTSTroopAction;
import de.belrivex.uriw.pojo.UIElementIntf;
import de.belrivex.uriw.pojo.World;
import de.belrivex.uriw.util.GestureCallback;
import de.belrivex.uriw.util.UrlandGestureListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MissionScreen extends StagedScreen implements GestureCallback, GameHolder {

	/**
	 * The viewport is always 1600 world units high and 1600 * aspect wide; a 1080x1920 screen
	 * gives an aspect of 0.5625 and a width of 900.
	 */
	private final OrthographicCamera camera;
	private final UrlandGestureListener ugl;
	private final InputMultiplexer inputMultiplexer;
	private final SpriteBatch batch;
	private final ShapeRenderer shapeRenderer;
	/**
	 * Refilled and sorted by the elements' own compareTo every frame, and that order is the draw
	 * order.
	 */
	private final List<UIElementIntf> orderedElements = new LinkedList<UIElementIntf>();
	private MissionEnvironment env;
	private RTSTroopAction selected;
	/**
	 * Set by checkEnd so that the mission is won or lost only once; onStart clears it for the next
	 * mission.
	 */
	private boolean ended;
	private float cursorTimer = 0;

	public MissionScreen(UrImpWar war) {
		super(war);
		float aspect = Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();
		camera = new OrthographicCamera(1600 * aspect, 1600);
		camera.setToOrtho(false, 1600 * aspect, 1600);
		ugl = new UrlandGestureListener(this);
		inputMultiplexer = new InputMultiplexer();
		// The stage is added first, so UI widgets see a touch before the gesture detector does.
		inputMultiplexer.addProcessor(stage);
		inputMultiplexer.addProcessor(new GestureDetector(ugl));
		batch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();
	}

	private boolean isPlayers(Enemy e) {
		return e.getOwnerId() == game.getGoogleServices().getPlayerId();
	}

	/**
	 * For DESTROYCRYSTALS the mission is won when no house of type 0 has health left; for other
	 * kinds it is won when no unit with another owner is in the list. The win test runs first, so
	 * if the last units of both sides are gone at once, the player wins. Units count while they
	 * are in the list, whatever their health.
	 */
	private void checkEnd() {
		if (ended) return;
		boolean players = false, enemies = false, crystals = false;
		for (PlayerUnit u : env.getUnits()) {
			if (isPlayers(u)) players = true;
			else enemies = true;
		}
		for (House h : env.getHouses()) {
			if (h.houseType == 0 && h.health > 0) crystals = true;
		}
		if (env.getKind() == Mission.DESTROYCRYSTALS ? !crystals : !enemies) {
			ended = true;
			game.getGoogleServices().winMission(new Runnable() {
				@Override
				public void run() {
					game.notifyCityScreenOnWin();
					game.fadeThenEnd(MissionScreen.this, "menu");
				}
			});
		} else if (!players) {
			ended = true;
			game.getGoogleServices().looseMission(new Runnable() {
				@Override
				public void run() {
					game.fadeThenEnd(MissionScreen.this, "menu");
				}
			});
		}
	}

	/**
	 * The colour follows the fraction: 0.5 is orange, 0.7 is green and 0.2 is red. With w 64 and
	 * perc 0.5, the first 32 px are coloured and the last 32 px get the translucent dark green of
	 * the missing part.
	 */
	private void drawBar(float x, float y, float w, float perc, float alpha) {
		if (perc >= 0.66) {
			shapeRenderer.setColor(0, 1, 0, alpha);
		} else if (perc >= 0.33) {
			shapeRenderer.setColor(0.9f, 0.6f, 0, alpha);
		} else {
			shapeRenderer.setColor(1, 0, 0, alpha);
		}
		shapeRenderer.rect(x, y, w * perc, 10);
		shapeRenderer.setColor(0.1f, 0.5f, 0.1f, 0.5f);
		shapeRenderer.rect(x + w * perc, y, w - w * perc, 10);
	}

	@Override
	public void dealDamage(RTSTroopAction action) {
		// Every hit takes a fixed 20: health 30 drops to 10 and the unit lives, and the next hit
		// gives -10, so die() is called.
		Enemy enemy = action.targetTroop.enemy;
		enemy.setHealth(enemy.getHealth() - 20);
		action.targetTroop.getHit();
		if (enemy.getHealth() < 1) {
			action.targetTroop.die();
		}
	}

	@Override
	public OrthographicCamera getCamera() {
		return camera;
	}

	@Override
	public UrImpWar getGame() {
		return game;
	}

	@Override
	public House getHouse(long houseId) {
		return env.findHouse(houseId);
	}

	@Override
	public RTSTroopAction getUnit(Long id) {
		for (PlayerUnit u : env.getUnits()) {
			if (u.getId() == id) return u.troopAction;
		}
		return null;
	}

	@Override
	public World getWorld() {
		// a mission's map is its MissionEnvironment, not the city's World
		return null;
	}

	@Override
	public void handleDestroyHouse(House house) {
		checkEnd();
	}

	@Override
	public void onStart() {
		super.onStart();
		env = game.getMission();
		selected = null;
		ended = false;
		onTopLabels.clear();
		stage.clear();
		// Floor tiles are 256x192 world units, so a map 10 tiles wide and 8 high limits gestures
		// to 2560x1536.
		ugl.setMaxX(env.getWidth() * 256);
		ugl.setMaxY(env.getHeight() * 192);
		camera.position.set(env.getSpawnX(), env.getSpawnY(), 1f);
		Gdx.input.setInputProcessor(inputMultiplexer);
		// A new troop action replaces any that an earlier run of this screen left on the unit.
		for (PlayerUnit unit : env.getUnits()) {
			unit.troopAction = new RTSTroopAction(this, unit);
			unit.troopAction.setId(unit.getId());
		}
		game.getGoogleServices().showMissionInfo();
	}

	@Override
	public void removeUnit(RTSTroopAction troop) {
		env.getUnits().remove(troop.enemy);
		if (selected == troop) selected = null;
		checkEnd();
	}

	@Override
	public void render(float delta) {
		stage.act(delta);
		cursorTimer += delta;
		// Going from the end keeps the loop correct if a label's act removes it from the list.
		for (int a = onTopLabels.size() - 1; a >= 0; a--) {
			onTopLabels.get(a).act(delta);
		}
		camera.zoom = ugl.zoom;
		ugl.act(delta);
		camera.update();

		orderedElements.clear();
		orderedElements.addAll(env.getHouses());
		orderedElements.addAll(env.getDeco());
		orderedElements.addAll(env.getUnits());
		Collections.sort(orderedElements);

		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		// These are the visible floor tiles. With camera x 1000, zoom 1 and width 900, the range
		// is (1000-450)/256 = 2 to (1000+450)/256 = 5, clamped to the map.
		int minX = Math.max(0, (int) ((camera.position.x - camera.zoom * camera.viewportWidth / 2f) / 256));
		int maxX = Math.min(env.getWidth() - 1, (int) ((camera.position.x + camera.zoom * camera.viewportWidth / 2f) / 256));
		int minY = Math.max(0, (int) ((camera.position.y - camera.zoom * camera.viewportHeight / 2f) / 192));
		int maxY = Math.min(env.getHeight() - 1, (int) ((camera.position.y + camera.zoom * camera.viewportHeight / 2f) / 192));
		for (int y = minY; y <= maxY; y++) {
			for (int x = minX; x <= maxX; x++) {
				batch.draw(game.getBackground(env.getFloor()[y][x]), x * 256, y * 192);
			}
		}
		char[][] top = env.getTop();
		// The top grid is four times finer than the floor, with 64x48 cells. Its rows and columns
		// run from min*4 to max*4+3 and are cut to the array, and a null texture leaves a cell
		// empty.
		for (int y = minY * 4; y < Math.min(top.length, maxY * 4 + 4); y++) {
			for (int x = minX * 4; x < Math.min(top[y].length, maxX * 4 + 4); x++) {
				Texture t = game.getPath(top[y][x]);
				if (t != null) batch.draw(t, x * 64, y * 48);
			}
		}
		// The first pass draws the ground under every sprite: house floors, and a cursor under
		// each unit that is red for other owners, yellow for the selected unit and green for the
		// player's other units.
		for (UIElementIntf i : orderedElements) {
			if (i instanceof House) {
				batch.draw(game.getHouseFloor(((House) i).houseType), i.getX(), i.getY());
			} else if (i instanceof Enemy) {
				Enemy e = (Enemy) i;
				batch.draw((!isPlayers(e) ? game.cursor_red : selected == e.troopAction ? game.cursor_yellow : game.cursor_green).getKeyFrame(cursorTimer),
						e.troopAction.getCenterX() - 20, e.troopAction.getCentery() - 10, 40, 30);
			}
		}
		for (UIElementIntf i : orderedElements) {
			if (i instanceof House) {
				House house = (House) i;
				Texture texture = game.getHouse(house.houseType, house.level);
				// A width of 0 means the size is not known yet. It is taken from the texture here,
				// and the tap hit tests and the health bars use it.
				if (house.width == 0) {
					house.width = texture.getWidth();
					house.height = texture.getHeight();
				}
				if (house.health > 0) batch.draw(texture, i.getX(), i.getY());
			} else if (i instanceof Enemy) {
				Enemy e = (Enemy) i;
				// Units are updated in this draw loop, so they act once per frame in the sorted
				// order.
				e.troopAction.act(delta);
				e.troopAction.draw(batch, 1);
			} else if (i instanceof Image) {
				Image a = (Image) i;
				a.act(delta);
				a.draw(batch, 1);
			}
		}
		for (Label l : onTopLabels) {
			l.draw(batch, 1);
		}
		batch.end();

		// The health bars come after batch.end() because a SpriteBatch and a ShapeRenderer can't
		// both be drawing at once. A house shows a bar only when it is damaged and its health is
		// not negative.
		shapeRenderer.setProjectionMatrix(camera.combined);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		for (UIElementIntf i : orderedElements) {
			if (i instanceof House) {
				House h = (House) i;
				float perc = h.health / (float) h.maxHealth;
				if (perc >= 0 && perc < 1) drawBar(h.dx + 45, h.dy + h.height - 14, h.width - 60, perc, 0.7f);
			} else if (i instanceof Enemy) {
				Enemy e = (Enemy) i;
				float perc = e.getHealth() / e.getMaxHealth();
				if (perc >= 0) drawBar(e.troopAction.getX(), e.troopAction.getY() + 64 - 5, 64, perc, 0.9f);
			}
		}
		shapeRenderer.end();
		stage.draw();
	}

	@Override
	public void tap(Vector3 c) {
		// Units are tested before houses, and a unit that has no health or is playing "die" can't
		// be hit. Tapping an enemy with nothing selected does nothing, but the tap still ends
		// here.
		for (PlayerUnit unit : env.getUnits()) {
			RTSTroopAction a = unit.troopAction;
			if (c.x >= a.getX() && c.x <= a.getX() + a.getWidth() && c.y >= a.getY() && c.y <= a.getY() + a.getHeight()
					&& unit.getHealth() > 0 && !"die".equals(a.getAction())) {
				if (isPlayers(unit)) {
					selected = a;
				} else if (selected != null) {
					selected.attack(a.getCenterX(), a.getCentery(), unit.getId());
				}
				return;
			}
		}
		// With nothing selected, taps on houses or open ground are ignored.
		if (selected == null) return;
		for (House h : env.getHouses()) {
			if (h.health > 0 && c.x >= h.dx && c.x <= h.dx + h.width && c.y >= h.dy && c.y <= h.dy + h.height) {
				// The house's id is passed negated, while unit targets pass the positive unit id.
				selected.attack(c.x, c.y, -h.id);
				return;
			}
		}
		// The move starts from the unit's current position and goes to the tapped point.
		selected.moveUnit(selected.getId(), selected.getX(), selected.getY(), c.x, c.y, 0);
	}
}
