/*
 * A touchable image sprite that holds one pointer motion at a time. While that motion is over it,
 * the sprite shows a pressed look. When the motion is released inside its bounds, it reports a
 * click to its handler. onMotionBegin claims the motion and onMotionMove switches the pressed look
 * by hit-testing each point. onMotionOver or onMotionCancel then releases the motion, and only a
 * release inside calls the handler.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.MotionService;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;

public class ButtonSprite extends ImageSprite implements Motionable {

	public interface Handler {
		public void onButtonClick(int buttonID);
	};

	public int id;
	public Handler handler;
	protected boolean touchable = true;
	protected float touch_rgb = 1.0f;

	public ButtonSprite(Texture texture) {
		super(texture);
	}

	public ButtonSprite(TextureRegion texture_region) {
		super(texture_region);
	}

	/**
	 * When disabled, the sprite is tinted to the given grey, and when enabled it goes back to its
	 * own red, green and blue. The grey is also kept in touch_rgb, which setInside uses as the
	 * pressed tint.
	 */
	public void setTouchable(boolean touchable, float non_touchable_rgb) {
		this.touchable = touchable;
		touch_rgb = non_touchable_rgb;
		if (!touchable) {

			setColor(touch_rgb, touch_rgb, touch_rgb, alpha);
		} else {
			setColor(red, green, blue, alpha);
		}
	}

	/**
	 * Changes only the hit-test flag and leaves the colour and touch_rgb as they are.
	 */
	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public boolean isInside(float x, float y) {
		boolean ret = false;
		if (isVisible() && touchable) {
			float dx = x - getX();
			float dy = y - getY();
			// The hit box is centred on the sprite position, with half-width and half-height
			// scaled by captureScale; for example, width 100 with captureScale 1.2 accepts |dx| <
			// 60.
			if (Math.abs(dx) < getWidth() / 2.0f * captureScale && Math.abs(dy) < getHeight() / 2.0f * captureScale) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * A value of -1 means no motion is held.
	 */
	int currentMotionId = -1;

	@Override
	public void onMotionBegin(int motionid, float touchX, float touchY) {
		// A second motion arriving while one is held is cancelled, so only the first pointer can
		// press the button.
		if (currentMotionId != -1) {
			MotionService.cancelMotion(motionid);
		} else {
			currentMotionId = motionid;
			setInside(true);
		}
	}

	public void setAlpha(float alpha) {
		if (isInside) {
			super.setAlpha(alpha * insideAlpha);
		} else {
			super.setAlpha(alpha * normalAlpha);
		}
	}

	protected boolean isInside = false;
	public float insideScale = 1.0f;
	public float insideAlpha = 1.0f;
	public float normalScale = 1.0f;
	public float normalAlpha = 1.0f;

	public void setInside(boolean inside) {
		// Without a texture region there is no source size to scale, so nothing changes.
		if (texture_region != null) {
			// Skips the work when the state is unchanged, unless the current alpha differs from
			// insideAlpha.
			if (inside != isInside || alpha != insideAlpha) {
				isInside = inside;
				if (isInside) {
					setColor(touch_rgb, touch_rgb, touch_rgb, insideAlpha);
					setSize(texture_region.getRegionSrcWidth() * insideScale, texture_region.getRegionSrcHeight() * insideScale);
				} else {
					setColor(red, green, blue, normalAlpha);
					setSize(texture_region.getRegionSrcWidth() * normalScale, texture_region.getRegionSrcHeight() * normalScale);
				}
			}
		}
	}

	public void onMotionOver(int motionid, float touchX, float touchY) {
		if (currentMotionId == motionid) {
			// The motion is released and the look reset before the hit test, so the handler runs
			// with the button already shown unpressed.
			currentMotionId = -1;
			setInside(false);

			if (isInside(touchX, touchY)) {
				if (handler != null) {
					handler.onButtonClick(id);
				}
			}

		}
	}

	public float captureScale = 1.0f;

	@Override
	public void onMotionMove(int motionid, float currentX, float currentY) {

		// Moves from any other motion are ignored.
		if (currentMotionId == motionid) {
			if (isInside(currentX, currentY)) {
				setInside(true);
			} else setInside(false);
		}

	}

	@Override
	public void onMotionCancel(int motionid) {
		if (currentMotionId == motionid) {
			currentMotionId = -1;
			setInside(false);
		}
	}
}
