/*
 * Image that swaps its texture region each frame from a looping animation, fires an optional
 * callback once after the first full cycle, and can be frozen on its first frame.
 */
package de.belrivex.uriw.component;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class AnimatedImage extends Image {

	protected Animation<TextureRegion> animation = null;
	protected float stateTime = 0;
	protected boolean finished = false;
	protected Runnable onFinish;

	/**
	 * Leaves the animation null, so act does nothing for this instance and stopAnimation cannot be
	 * used.
	 */
	public AnimatedImage(Texture texture) {
		super(texture);
		this.animation = null;
	}

	public AnimatedImage(Animation<TextureRegion> animation) {
		super(animation.getKeyFrame(0));
		this.animation = animation;
	}

	public void act(float delta) {
		if (animation != null) {
			if (!stopped) {
				stateTime += delta;
				((TextureRegionDrawable) getDrawable()).setRegion(animation.getKeyFrame(stateTime, true));
			}
			super.act(delta);
			// The display keeps looping, but isAnimationFinished turns true once stateTime passes
			// one full cycle, so onFinish runs once, after the first pass only.
			if (!finished && animation.isAnimationFinished(stateTime)) {
				finished = true;
				if (onFinish != null)
					onFinish.run();
			}
		}
	}

	public Runnable getOnFinish() {
		return onFinish;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setOnFinish(Runnable onFinish) {
		this.onFinish = onFinish;
	}

	private boolean stopped = false;
	
	/**
	 * While stopped, stateTime stays at 0, so an animation that has not finished never reports
	 * finished and onFinish does not fire afterwards.
	 */
	public void stopAnimation() {
		stopped = true;
		stateTime = 0.0f;
		((TextureRegionDrawable) getDrawable()).setRegion(animation.getKeyFrame(0, true));
	}

}
