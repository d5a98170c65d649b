/*
 * Base for screens drawn through a scene2d Stage with a fixed 960 by 1600 virtual size, which
 * StretchViewport stretches to the window. render clears to backgroundColor, then advances and
 * draws the stage, and resize keeps the viewport matched to the window. Back presses go to
 * registered listeners, and short-lived floating labels are tracked in onTopLabels until their
 * animation ends.
 */
package de.belrivex.uriw.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import de.belrivex.uriw.UrImpWar;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class StagedScreen extends ScreenAdapter {
	/**
	 * Asked in registration order; see onBackPressed.
	 */
	protected List<BackListener> backListeners = new LinkedList<BackListener>();

	protected Color backgroundColor = new Color(0, 0, 0, 1);

	protected final UrImpWar game;

	/**
	 * Each label removes itself when its one-second animation finishes.
	 */
	protected List<Label> onTopLabels = new LinkedList<Label>();

	protected Stage stage = new Stage(new StretchViewport(960, 1600));

	public StagedScreen(UrImpWar game) {
		this.game = game;
	}

	/**
	 * @return the active {@link Stage} in this screen.
	 */
	public Stage getStage() {
		return stage;
	}

	public void addDamageLabel(float x, float y, String text) {
		addOnTopLabel(new Label(text, game.redFontStyle), x, y);
	}

	/** Shows the label over the stage, rising and fading out for a second. */
	protected void addOnTopLabel(final Label label, float x, float y) {
		label.setPosition(x, y);
		// The fade and the 100-unit rise run together for one second; only after that does the run
		// step remove the label, so it stays in the list for the whole animation.
		label.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(1), Actions.moveBy(0, 100, 1)),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						onTopLabels.remove(label);
					}
				})));
		onTopLabels.add(label);
	}

	public boolean onBackPressed() {
		// Iterates over a copy so a listener may register or unregister listeners while being
		// notified; the first listener returning true ends the loop.
		List<BackListener> listeners = new LinkedList<BackListener>(backListeners);
		for (Iterator<BackListener> i = listeners.iterator(); i.hasNext(); ) {
			if (i.next().onBackPressed()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Empty hooks for subclasses to override.
	 */
	public void onEnd() {

	}

	public void onStart() {

	}

	public void registerBackListener(BackListener listener) {
		backListeners.add(listener);
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		// Clearing comes before act and draw so each frame starts from the background colour.
		Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		getStage().act(delta);
		getStage().draw();
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		if (getStage() != null) {
			getStage().getViewport().update(width, height);
		}
	}

	public void unregisterBackListener(BackListener backListener) {
		backListeners.remove(backListener);
	}
}
