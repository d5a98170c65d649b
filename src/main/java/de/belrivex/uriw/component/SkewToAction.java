/*
 * Animates a SkewImage's skew from the value it has when the action begins to a target value, for
 * use in Actions.sequence chains. Instances come from the Actions pool, and the target must be a
 * SkewImage.
 */
package de.belrivex.uriw.component;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class SkewToAction extends TemporalAction {
	private float endX;
	private float startX;

	public static SkewToAction skewTo (float skew) {
		return skewTo(skew, 0, null);
	}

	public static SkewToAction skewTo (float skew, float duration) {
		return skewTo(skew, duration, null);
	}

	public static SkewToAction skewTo (float skew, float duration, Interpolation interpolation) {
		SkewToAction action = Actions.action(SkewToAction.class);
		action.setSkew(skew);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		return action;
	}

  @Override
  protected void begin () {
		startX = ((SkewImage) target).getSkew();
  }

	public float getSkew () {
		return endX;
	}

	public void  setSkew (float endX) {
		this.endX = endX;
	}

	/**
	 * Linear blend of start and target by the interpolated percent: start -0.07, target 0.035 and
	 * percent 0.5 give -0.0175.
	 */
	@Override
	protected void update (float percent) {
		((SkewImage) target).setSkew(startX + (endX - startX) * percent);
	}
}
