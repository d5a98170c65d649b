/*
 * Square 150-unit button with a 100-unit icon centred on a background whose texture tracks press
 * and highlight state. Pressing shows the pressed texture. Releasing restores the default one,
 * plays the click sound and runs onclick only if the pointer was released over the button.
 * Highlighting switches between the yellow and black texture sets.
 */
package de.belrivex.uriw.component;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import de.belrivex.uriw.UrImpWar;

public class UrButton extends Group {
	private final Image background;
	private final Runnable onclick;
	private boolean down;
	protected UrImpWar game;
	private boolean highlighted;

	public UrButton(UrImpWar game_, Texture icon, Runnable onclick_) {
		onclick = onclick_;
		game = game_;
		Image imgIcon = new Image(icon);
		imgIcon.setSize(100f,100f);
		background = new Image(game_.getManager().get("data/blackbtn_default.png", Texture.class));
		background.setSize(150f,150f);
		addActor(background);
		addActor(imgIcon);
		down = false;
		highlighted = false;
		this.setTouchable(Touchable.enabled);

		// Centres the icon: (150 - 100) / 2 puts it 25 units in from each side.
		imgIcon.setPosition(background.getWidth()/2f-imgIcon.getWidth()/2f, background.getHeight()/2f-imgIcon.getHeight()/2f);
		addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				down = true;
				background.setDrawable(
						new TextureRegionDrawable(new TextureRegion(game.getManager().get("data/"+(highlighted?"yellowbtn":"blackbtn")+"_pressed.png",Texture.class)))
				);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				down = false;
				super.touchUp(event, x, y, pointer, button);
				background.setDrawable(
						new TextureRegionDrawable(new TextureRegion(game.getManager().get("data/"+(highlighted?"yellowbtn":"blackbtn")+"_default.png",Texture.class)))
				);
				// The click sound plays on every release, even when the pointer left the button
				// and onclick is skipped.
				game.getSoundManager().play(game.sfxclick);
				if (onclick != null && isOver(event.getListenerActor(), x, y)) {
					onclick.run();
				}
			}
		});

	}

	public void setHighlighted(boolean value) {
		highlighted = value;
		background.setDrawable(
				new TextureRegionDrawable(new TextureRegion(game.getManager().get("data/"+(highlighted?"yellowbtn":"blackbtn")+(down?"_pressed":"_default")+".png",Texture.class)))
		);
	}
}
