/*
 * Speech bubble with a wrapping black label over a background image that grows with the text.
 */
package de.belrivex.uriw.component;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import de.belrivex.uriw.UrImpWar;

public class TutorialBubble extends Group {
	private final UrImpWar game;
	protected Image back;
	protected Label label;

	public TutorialBubble(UrImpWar game_) {
		game = game_;
		back = new Image(game.bubble);
		label = new Label("",game.blackFontStyle);
		label.setPosition(50f, 50f);
		label.setWrap(true);
		addActor(back);
		addActor(label);
		this.setTouchable(Touchable.enabled);
	}

	/**
	 * Call setWidth first, since the wrapped label's preferred height depends on its width. The
	 * background becomes 100 taller than that height, and the label's y moves to its middle.
	 */
	public void setText(String msg) {
		label.setText(msg);
		label.invalidate();
		back.setHeight(100f+label.getPrefHeight());
		setHeight(back.getHeight());
		label.setY(back.getHeight()/2f);
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		back.setWidth(width);
		label.setWidth(width-100f);
	}
}
