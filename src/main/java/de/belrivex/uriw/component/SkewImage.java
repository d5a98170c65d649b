/*
 * Shows a texture region that can lean sideways: draw shears it horizontally by skew when skew is
 * non-zero and uses the normal Image drawing at zero. animateWeather picks a random sway for a
 * weather code and queues it as SkewToAction steps. Those steps change skew through setSkew over
 * time, so each draw shows the value the running action last set. The name given at construction
 * decides whether the stronger sways are allowed.
 */
package de.belrivex.uriw.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import de.belrivex.uriw.pojo.UIElementIntf;

/**
 * Ein Image, dass waagerecht geschert werden kann.
 * 
 * 
 */
public class SkewImage extends Image implements UIElementIntf {
	protected Rectangle block;
	private Affine2 affine = new Affine2();
	/**
	 * Horizontal shear factor; any non-zero value moves the top edge by skew times the height.
	 */
	protected float skew = 0.0f;
	protected boolean isAnimateable = false;

	public SkewImage(String name, TextureRegion img) {
		super(img);
		// name must not be null; a name without one of these five prefixes gets only the sways
		// that have no isAnimateable test.
		isAnimateable = name.startsWith("weed") ||
				name.startsWith("palm") ||
				name.startsWith("bigtree") ||
				name.startsWith("bush") ||
				name.startsWith("hemp");
	}

	public SkewImage(String name, TextureRegion img, int x, int y) {
		this(name,img);
		this.setX(x);
		this.setY(y);
	}

	/**
	 * Queues one action per call for weather codes 0, 1 and 2, and nothing for other codes. Each
	 * else-if draws its randomBoolean before testing isAnimateable. So in weather 0 an animateable
	 * image takes the branches with chances 1/2, 1/4, 1/8 and 1/16 and waits in the remaining
	 * 1/16, while any other image sways with chance 1/2 and otherwise waits.
	 */
	public void animateWeather(int weather) {
		// Every sequence leans left first and ends at skew 0. The fallback delay lasts 1 to under
		// 6 seconds and keeps isAnimating true meanwhile.
		if (weather == 0) {
			if (MathUtils.randomBoolean()) {
				this.addAction(Actions.sequence(
						SkewToAction.skewTo(-0.025f, 0.5f, Interpolation.sineOut),
						SkewToAction.skewTo(0.0f, 0.5f, Interpolation.sine)
				));
			} else if (MathUtils.randomBoolean() && isAnimateable) {
				this.addAction(Actions.sequence(
						SkewToAction.skewTo(-0.07f, 0.5f, Interpolation.sineOut),
						SkewToAction.skewTo(0.035f, 0.5f, Interpolation.sine),
						SkewToAction.skewTo(0.0f, 0.5f, Interpolation.sine)
				));
			} else if (MathUtils.randomBoolean() && isAnimateable) {
				this.addAction(Actions.sequence(
						SkewToAction.skewTo(-0.06f, 0.5f, Interpolation.sineOut),
						SkewToAction.skewTo(0.025f, 0.5f, Interpolation.sine),
						SkewToAction.skewTo(0.0f, 0.5f, Interpolation.sine)
				));
			} else if (MathUtils.randomBoolean() && isAnimateable) {
				this.addAction(Actions.sequence(
						SkewToAction.skewTo(-0.04f, 0.3f, Interpolation.sineOut),
						SkewToAction.skewTo(0.015f, 0.5f, Interpolation.sine),
						SkewToAction.skewTo(-0.025f, 0.5f, Interpolation.sine),
						SkewToAction.skewTo(0.0f, 0.4f, Interpolation.sine)
				));
			} else {
				//null Action
				this.addAction(Actions.delay(1+MathUtils.random(5f)));
			}
		} else if (weather == 1) {
			// In weather 1 the first two branches skip the isAnimateable test, so every image
			// sways with chance at least 3/4. The fallback wait is 1 to under 3 seconds.
			if (MathUtils.randomBoolean()) {
				this.addAction(Actions.sequence(
						SkewToAction.skewTo(-0.025f, 0.5f, Interpolation.sineOut),
						SkewToAction.skewTo(0.0f, 0.5f, Interpolation.sine)
				));
			} else if (MathUtils.randomBoolean()) {
				this.addAction(Actions.sequence(
						SkewToAction.skewTo(-0.025f, 0.3f, Interpolation.sineOut),
						SkewToAction.skewTo(0.015f, 0.3f, Interpolation.sine),
						SkewToAction.skewTo(-0.025f, 0.3f, Interpolation.sineOut),
						SkewToAction.skewTo(0.015f, 0.3f, Interpolation.sine),
						SkewToAction.skewTo(0.0f, 0.5f, Interpolation.sine)
				));
			} else if (MathUtils.randomBoolean() && isAnimateable) {
				this.addAction(Actions.sequence(
						SkewToAction.skewTo(-0.10f, 0.5f, Interpolation.sineOut),
						SkewToAction.skewTo(-0.030f, 0.5f, Interpolation.sine),
						SkewToAction.skewTo(-0.10f, 0.5f, Interpolation.sineOut),
						SkewToAction.skewTo(0.0f, 0.5f, Interpolation.sine)
				));
			} else if (MathUtils.randomBoolean() && isAnimateable) {
				this.addAction(Actions.sequence(
						SkewToAction.skewTo(-0.06f, 0.5f, Interpolation.sineOut),
						SkewToAction.skewTo(0.015f, 0.5f, Interpolation.sine),
						SkewToAction.skewTo(-0.025f, 0.5f, Interpolation.sine),
						SkewToAction.skewTo(0.0f, 0.5f, Interpolation.sine)
				));
			} else if (MathUtils.randomBoolean() && isAnimateable) {
				this.addAction(Actions.sequence(
						SkewToAction.skewTo(-0.04f, 0.3f, Interpolation.sineOut),
						SkewToAction.skewTo(0.015f, 0.5f, Interpolation.sine),
						SkewToAction.skewTo(-0.025f, 0.5f, Interpolation.sine),
						SkewToAction.skewTo(0.0f, 0.4f, Interpolation.sine)
				));
			} else {
				//null Action
				this.addAction(Actions.delay(1+MathUtils.random(2f)));
			}
		} else if (weather == 2) {
			// Weather 2 repeats the sways, chances and wait of weather 0.
			if (MathUtils.randomBoolean()) {
				this.addAction(Actions.sequence(
						SkewToAction.skewTo(-0.025f, 0.5f, Interpolation.sineOut),
						SkewToAction.skewTo(0.0f, 0.5f, Interpolation.sine)
				));
			} else if (MathUtils.randomBoolean() && isAnimateable) {
				this.addAction(Actions.sequence(
						SkewToAction.skewTo(-0.07f, 0.5f, Interpolation.sineOut),
						SkewToAction.skewTo(0.035f, 0.5f, Interpolation.sine),
						SkewToAction.skewTo(0.0f, 0.5f, Interpolation.sine)
				));
			} else if (MathUtils.randomBoolean() && isAnimateable) {
				this.addAction(Actions.sequence(
						SkewToAction.skewTo(-0.06f, 0.5f, Interpolation.sineOut),
						SkewToAction.skewTo(0.025f, 0.5f, Interpolation.sine),
						SkewToAction.skewTo(0.0f, 0.5f, Interpolation.sine)
				));
			} else if (MathUtils.randomBoolean() && isAnimateable) {
				this.addAction(Actions.sequence(
						SkewToAction.skewTo(-0.04f, 0.3f, Interpolation.sineOut),
						SkewToAction.skewTo(0.015f, 0.5f, Interpolation.sine),
						SkewToAction.skewTo(-0.025f, 0.5f, Interpolation.sine),
						SkewToAction.skewTo(0.0f, 0.4f, Interpolation.sine)
				));
			} else {
				//null Action
				this.addAction(Actions.delay(1+MathUtils.random(5f)));
			}
		}
	}

	/**
	 * Orders by compareY, then by compareX, both descending. For example, y 50 against y 30 gives
	 * offsets 60 and 40 and returns -1, so this sorts first; equal offsets give 0. The argument
	 * must be a UIElementIntf.
	 */
	@Override
	public int compareTo(Object o) {
		int result = -1;
		UIElementIntf that = (UIElementIntf) o;
		if (this.compareY() > that.compareY()) {
			result = -1;
		} else if (this.compareY() < that.compareY()) {
			result = 1;
		} else if (this.compareX() > that.compareX()) {
			result = -1;
		} else if (this.compareX() < that.compareX()) {
			result = 1;
		} else {
			result = 0;
		}

		return result;
	}

	@Override
	public float compareX() {
		return this.getX() + 20;
	}

	@Override
	public float compareY() {
		return this.getY() + 10;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Expects a TextureRegionDrawable and draws its region over the actor's full size at
		// (getX(), getY()). shear(skew, 0) maps (x, y) to (x + skew*y, y), so the bottom edge
		// stays put: skew -0.07 and height 100 move the top edge 7 units left.
		if (skew != 0.0f) {
			Color color = getColor();
			batch.setColor(color.r,color.g,color.b,color.a*parentAlpha);
			affine.setToTranslation(getX(), getY());
			affine.shear(skew, 0f);
			batch.draw(((TextureRegionDrawable)(this.getDrawable())).getRegion(), getWidth(), getHeight(), affine);
		} else {
			super.draw(batch,parentAlpha);
		}
	}

	public Rectangle getBlock() {
		return block;
	}

	public float getSkew() {
		return skew;
	}

	public boolean isAnimating() {
		return (this.getActions().size > 0);
	}

	public void setBlock(Rectangle bdrect) {
		block = bdrect;
	}

	public void setSkew(float skew) {
		this.skew = skew;
	}
}
