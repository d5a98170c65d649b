package de.belrivex.uriw;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import de.belrivex.uriw.screens.CityScreen;
import de.belrivex.uriw.screens.StagedScreen;
import de.belrivex.uriw.server.GameServer;
import de.belrivex.uriw.util.GestureCallback;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app as a player does: AndroidLauncher under Robolectric, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final GameServer server = GameServer.start(0);

	static {
		// This is set in the static block, so the property exists before any @Before launch of any
		// subclass runs.
		System.setProperty("urlandiw.endpoint", server.endpoint());
	}

	protected AndroidLauncher launcher;
	protected UrImpWar game;

	@Before
	public void launch() {
		launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		game = launcher.getGame();
		// setup() returns before the server has answered. Tests start only once the city screen
		// shows and the resources have arrived.
		waitFor(() -> game.getScreen() instanceof CityScreen && UrlandIW.getInstance().getResource() != null);
	}

	/** Runs frames, and lets the server's answers arrive, until done. */
	protected void waitFor(BooleanSupplier done) {
		// The limit is one minute of wall time, not a count of frames, so slow server answers
		// still fit in it.
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			// This fails the test instead of looping forever when the condition never comes true.
			assertTrue("timed out", System.currentTimeMillis() < end);
			frames(1);
		}
	}

	protected void frames(int count) {
		for (int i = 0; i < count; i++) {
			// This moves the main looper's clock on by one 16 ms frame and runs the callbacks that
			// fall due in it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			try {
				// The short sleep lets other threads, such as the server's, run between frames.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected CityScreen city() {
		return (CityScreen) game.getScreen("menu");
	}

	/** The player as the server keeps it. */
	protected JSONObject player() {
		return server.players.get(UrlandIW.getInstance().getUsername());
	}

	/** A touch on the screen, delivered to the game's input processor. */
	protected void touch(float x, float y) {
		InputProcessor input = Gdx.input.getInputProcessor();
		input.touchDown((int) x, (int) y, 0, 0);
		input.touchUp((int) x, (int) y, 0, 0);
		// Two frames let the effects of the tap run before the caller checks them.
		frames(2);
	}

	/** A touch on a point of the current screen's stage (buttons, stage dialogs). */
	protected void tapStage(float x, float y) {
		Vector2 screen = ((StagedScreen) game.getScreen()).getStage().stageToScreenCoordinates(new Vector2(x, y));
		touch(screen.x, screen.y);
	}

	/** A touch on a point of the city's or mission's map. */
	protected void tapWorld(float x, float y) {
		Vector3 screen = ((GestureCallback) game.getScreen()).getCamera().project(new Vector3(x, y, 0));
		// project() counts y from the bottom and touch events count it from the top, so y is
		// flipped against the screen height.
		touch(screen.x, Gdx.graphics.getHeight() - screen.y);
	}

	protected Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	protected void click(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		assertTrue(view.performClick());
		frames(2);
	}
}
