/*
 * Animated flag placed on a grid cell. The two factories differ only in cell size and margin. Each
 * starts the timer at a random point within the animation's length, so flags begin on different
 * frames.
 */
package de.belrivex.uriw.pojo;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class Flag extends UIElement {

	public Animation<TextureRegion> animation;
	public float timer;

	public static Flag create(Animation<TextureRegion> animation, int y, int x) {
		Flag f = new Flag();
		// Example: x 1 and y 2 give dx 416 and dy 480.
		f.dx = 160 + 256 * x;
		f.dy = 96 + 192 * y;
		f.timer = MathUtils.random(animation.getAnimationDuration());
		f.animation = animation;
		return f;
	}

	public static Flag createSmall(Animation<TextureRegion> animation, int y, int x) {
		Flag f = new Flag();
		// Example: x 1 and y 2 give dx 138 and dy 202.
		f.dx = 10 + 128 * x;
		f.dy = 10 + 96 * y;
		f.timer = MathUtils.random(animation.getAnimationDuration());
		f.animation = animation;
		return f;
	}

	@Override
	public float compareX() {
		return dx + 15;
	}

	@Override
	public float compareY() {
		return dy + 38;
	}

}
