/*
 * An image sprite that grows in and shrinks out by a tenth of full size per tick, pulses its
 * alpha, and hides itself once fully shrunk. setEffect sets the texture and a random angle and
 * then shows the effect, and dismiss starts the shrink. The drawn size is square, based on the
 * region's source width.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;

public class HoleEffectSprite extends ImageSprite {

	private float scale = 1.0f;
	private boolean showing = false;
	private float scale_width;
	private int effect_type;

	public HoleEffectSprite(TextureRegion texture) {
		super(texture);
	}

	public void setEffect(int effect_type, TextureRegion texture) {
		setTextureRegion(texture);
		this.effect_type = effect_type;
		angle = (float) Math.random() * 360f;
		if (texture != null) scale_width = texture.getRegionSrcWidth();
		show();
	}

	public int getEffectType(){
		return effect_type;
	}

	public void dismiss() {
		showing = false;
	}

	public void show() {
		// Calling show while already showing does not restart the growth from zero.
		if (!showing) {
			scale = 0.0f;
			showing = true;
			setVisible(true);
		}
	}

	@Override
	public void tick(long timeSpan) {
		super.tick(timeSpan);
		if (showing) {
			// Ten ticks take the scale from 0 to 1.
			scale += 0.1f;
			if (scale > 1.0f) {
				scale = 1.0f;
			}
		} else {
			scale -= 0.1f;
			if (scale < 0.0f) {
				scale = 0.0f;
				setVisible(false);
			}
		}

		setSize(scale_width * scale, scale_width * scale);

		// pulse the alpha between 0.8 and 1.3
		alpha += alpha_accel;

		// The step reverses only after a bound is passed, so alpha can overshoot the bound by one
		// 0.01 step.
		if (alpha_accel > 0.0f && alpha > 1.3f) {
			alpha_accel = -0.01f;
		} else if (alpha_accel < 0.0f && alpha < 0.8f) {
			alpha_accel = 0.01f;
		}

		// effect type 5 keeps rotating
		if (effect_type == 5) {

			angle += 0.5f;
		}
		
		setNeedRecommit();

	}

	private float alpha_accel = 0.01f;
}
