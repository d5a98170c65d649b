/*
 * Energy bar placed near the stage's top right that shows the callback's moves against the world's
 * maximum as a filled bar plus a text label, and opens the stamina dialog when clicked. One shared
 * instance is created lazily by getInstance(game); getInstance() returns null until then. Position
 * is set whenever the viewer is put on a stage.
 */
package de.belrivex.uriw.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import de.belrivex.uriw.ICallback;
import de.belrivex.uriw.UrImpWar;

public class StaminaViewer extends Group {
	private static StaminaViewer instance;

	private final ICallback callback;
	private final UrImpWar game;
	private final String energyString;
	private final ShapeRenderer shapeRenderer;
	protected Texture bar;
	protected Label label;

	public StaminaViewer(UrImpWar game_) {
		callback = game_.getGoogleServices();
		game = game_;
		bar = new Texture(Gdx.files.internal("data/stamina.png"));
		shapeRenderer = new ShapeRenderer();
		setWidth(300);
		setHeight(54);
		this.setTouchable(Touchable.enabled);
		this.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				performClick();
			}
		});
		label = new Label("", game_.goldFontStyle);
		label.setFontScale(2f);
		label.setWidth(300f);
		label.setAlignment(Align.center);
		energyString = game.getMsg().get("energy");
	}

	public static StaminaViewer getInstance() {
		return instance;
	}

	public static StaminaViewer getInstance(UrImpWar game) {
		if (instance == null) {
			instance = new StaminaViewer(game);
		}
		return instance;
	}

	@Override
	public void act (float delta) {
		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (getStage() != null) {
			batch.draw(bar, getX(), getY(), getWidth(), getHeight());
			// The batch is ended so ShapeRenderer can draw the blended fill, then restarted for
			// the label. The fill is inset 11 from the left and 7 from the bottom and spans
			// width-19 by height-14.
			batch.end();
			shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
			shapeRenderer.setColor(0.4f,1f,0.4f,0.6f);
			// Fill ratio example: 30 moves of 60 gives 0.5, so with width 300 the bar is 140.5
			// wide.
			float ratio = (float)callback.getMoves()/callback.getWorld().getMaxMoves();
			shapeRenderer.rect(getX()+11f,getY()+7f,(getWidth()-19f)*ratio,getHeight()-14f);
			shapeRenderer.end();
			Gdx.gl.glDisable(GL20.GL_BLEND);
			batch.begin();
			String text = energyString + " " + Integer.toString(callback.getMoves()) + " / " + callback.getWorld().getMaxMoves();
			label.setText(text);
			// The label is drawn at full alpha whatever parentAlpha is.
			label.draw(batch,1f);

		}
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		Actor actor = super.hit(x, y, touchable);
		// When touchable, claims local points with x from 0 to the width and y greater than
		// -height up to 0, a strip below the actor's origin. Elsewhere it keeps the result of
		// Group.hit.
		if (x >= 0f && x <= getWidth() && y > -getHeight() && y <= 0f && touchable) {
			return this;
		}
		return actor;
	}

	public void performClick() {
		callback.openStaminaDialog();
	}

	@Override
	public void setStage(Stage stage) {
		super.setStage(stage);
		if (stage != null) {
			setX(getStage().getWidth() - getWidth() - 20f);
			setY(getStage().getHeight() - 170f);
			label.setPosition(getX(),getY()+30f);
		}
	}
}
