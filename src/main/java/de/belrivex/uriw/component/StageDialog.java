/*
 * Modal dialog that slides in from above the stage over a black fader and slides out below when
 * hidden. show adds the fader and the dialog to the stage and registers for back presses. hide,
 * also reached via onBackPressed, unregisters, animates both out and removes them. Children go
 * into the wrapped Group.
 */
package de.belrivex.uriw.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import de.belrivex.uriw.UrImpWar;
import de.belrivex.uriw.screens.BackListener;
import de.belrivex.uriw.screens.StagedScreen;

public class StageDialog extends Container<Group> implements BackListener {
	protected final UrImpWar game;
	protected final StagedScreen context;
	private final Image fader;
	private Runnable onClose;
	protected Label caption;

	public StageDialog(UrImpWar game_, StagedScreen context_, String label) {
		super(new Group());
		game = game_;
		context = context_;
		this.setBackground(game_.diaback);
		// The fader starts fully transparent and touchable, sized to the stage at construction
		// time, so once shown it receives touches outside the dialog. data/black.png must already
		// be loaded in the asset manager.
		fader = new Image(game.getManager().get("data/black.png", Texture.class));

		fader.setWidth(context_.getStage().getWidth());
		fader.setHeight(context_.getStage().getHeight());
		fader.setTouchable(Touchable.enabled);
		Color color = fader.getColor();
		color.a = 0f;
		fader.setColor(color);

		if (label != null && !"".equals(label)) {
			Label.LabelStyle style = new Label.LabelStyle(game.font, Color.WHITE);
			caption = new Label(label, style);
			caption.setFontScale(3f);
			caption.setAlignment(Align.center);
		}
	}

	@Override
	public void addActor(Actor actor) {
		this.getActor().addActor(actor);
	}

	/**
	 * Scales a height to keep the aspect ratio: height 200 at width 400 becomes 150 at width 300.
	 */
	public float calcHeightFromWidth(float height, float fromWidth, float toWidth) {
		return toWidth / fromWidth * height;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (caption != null) {
			// The caption is not a child actor, so it is placed again on every draw: 100 units
			// below the top edge and 10 left of the dialog.
			caption.setY(getY()+getHeight()-100f);
			caption.setX(getX()-10f);
			caption.setWidth(getWidth());
			caption.draw(batch,parentAlpha);
		}
	}

	public Runnable getOnClose() {
		return onClose;
	}

	public void hide() {
		context.unregisterBackListener(this);
		fader.addAction(Actions.sequence(
				Actions.fadeOut(0.5f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						context.getStage().getActors().removeValue(fader,true);
					}
				})
		));
		this.addAction(
				Actions.sequence(
						Actions.moveTo(this.getX(), -this.getHeight() - 50, 0.3f, Interpolation.swingIn),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								context.getStage().getActors().removeValue(StageDialog.this, true);
							}
						})
				)
		);
		// onClose runs at once, before the slide and fade animations have finished.
		if (onClose != null) {
			onClose.run();
		}
	}

	@Override
	public boolean onBackPressed() {
		hide();
		return true;
	}

	public void setOnClose(Runnable onClose) {
		this.onClose = onClose;
	}

	public void show() {
		setY(context.getStage().getHeight() + 5);

		context.getStage().addActor(fader);
		fader.addAction(Actions.fadeIn(0.5f));
		context.getStage().addActor(this);
		// Must follow addActor, since getStage() is null until the dialog is on a stage. The slide
		// ends with the dialog centred vertically.
		this.addAction(
				Actions.moveTo(this.getX(), this.getStage().getHeight() / 2f - this.getHeight() / 2f, 0.5f, Interpolation.swingOut)
		);
		context.registerBackListener(this);
	}

	@Override
	public void sizeChanged () {
		super.sizeChanged();
		if (caption != null) {
			caption.setWidth(getWidth());
		}
	}
}
