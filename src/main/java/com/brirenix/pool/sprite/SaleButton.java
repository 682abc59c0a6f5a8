/*
 * Combines a button with a background image and a price text sprite that follow the button's
 * position and are committed right after it.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;

public class SaleButton extends ButtonSprite {
	private ImageSprite buy_count;
	private TextRegionFontSprite price;
	static float[] offset_x = { 0 };
	static float[] offset_y = { 0 };

	public SaleButton(TextureRegion btn_up, TextureRegion btn_bg, TextureRegion[] textures, String text) {
		super(btn_up);
		this.buy_count = new ImageSprite(btn_bg);
		this.price = new TextRegionFontSprite(null);
		this.price.setRegion(textures, text);
	}

	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// The children are placed at fixed offsets from the given point, so they stay aligned only
		// when the button is moved through this method.
		if (this.buy_count != null)
			this.buy_count.setPosition(x - 30, y - 17);
		if (this.price != null) {
			this.price.x = x - 29;
			this.price.y = y + 13;
		}
	}

	public void setText(String text) {
		if (price != null) {
			price.setText(text);
		}
	}

	public void commit(Engine engine, RenderQueueManager renderQueueManager) {
		// The children are committed after the button. Each is flagged first, so it is queued
		// again on every commit even when unchanged.
		super.commit(engine, renderQueueManager);

		if (buy_count != null) {
			buy_count.setNeedRecommit();
			buy_count.commit(engine, renderQueueManager);
		}

		if (price != null) {
			price.setNeedRecommit();
			price.commit(engine, renderQueueManager);
		}

	}

}
