/*
 * Draws a sprite whose look comes from a pluggable Animation. setAnimation creates or restarts the
 * per-sprite state object, and tick advances that state unless the sprite is paused. commitTo
 * draws the animation under a translate, rotate and scale transform, then copies the sprite's
 * color into the snapshot passed as arg.
 */
package com.privalor.basket.sprites;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Animation;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.util.MatrixStack;

public class AnimationSprite extends SpriteBase {
	protected Object state = null;
	protected Animation animation = null;
	public int color = 0;
	protected boolean paused = false;

	public void setAnimation(Animation a) {
		animation = a;
		if (a != null) {
			// Only the first animation set creates a state object; later animations restart the
			// existing state rather than replacing it.
			if (state == null) {
				state = a.createState();
			} else {
				a.restart(state);
			}
		}
	}

	public void setPause(boolean pause) {
		paused = pause;
	}

	public AnimationSprite() {
	}

	public AnimationSprite(Animation a) {
		setAnimation(a);
	}

	@Override
	public void tick(long deltaMsec) {
		if (!paused && animation != null) {
			animation.tickState(state, deltaMsec);
		}
	}

	public float width, height, angle = 0.0f;

	@Override
	protected boolean commitTo(Engine engine, Object arg) {
		MatrixStack stack = engine.getMatrixStack();

		boolean retVal = false;

		if (animation != null && isOnScreen() && !(alpha <= 0)) {
			// Pushing first lets pop restore the caller's matrix, so the animation draws in a unit
			// space scaled to width by height around x, y.
			stack.push();
			stack.top().pushTranslate2D(x, y);
			stack.top().pushRotation2D(angle);
			stack.top().pushScale2D(width, height);
			retVal = animation.commitWith(engine, state, arg);
			stack.pop();

			SpriteSnapshot ss = (SpriteSnapshot) arg;
			ss.red = red;
			ss.green = green;
			ss.blue = blue;
			ss.alpha = alpha;
		}

		return retVal;
	}
}
