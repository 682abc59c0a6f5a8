/*
 * A level-select button that draws a two-digit level number, a lock icon while locked, and a row
 * of three stars on top of its own image. The offset arrays place these children relative to the
 * button: index 0 is the number and 1 to 3 are the stars, so each array needs at least four
 * entries. setUnlock drives touchable, which commit uses to choose between the number and the
 * lock.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;

public class LevelButton extends ButtonSprite {

	public LevelButton(TextureRegion button_region, TextureRegion star_a_region, TextureRegion star_b_region, TextureRegion lock_region, float[] offset_x, float[] offset_y, TileTextureFont tile_font_simple) {
		super(button_region);
		this.star_a_region = star_a_region;
		this.star_b_region = star_b_region;
		star_array = new ImageSprite[3];
		for (int i = 0; i < star_array.length; i++) {
			star_array[i] = new ImageSprite(star_a_region);
		}
		lock = new ImageSprite(lock_region);
		level_text = new IntegerSprite("", tile_font_simple, 2);
		this.offset_x = offset_x;
		this.offset_y = offset_y;

	}

	final float[] offset_x, offset_y;

	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		level_text.x = offset_x[0] + x;
		level_text.y = offset_y[0] + y;
		// The lock ignores the offsets and sits 12 units below the button position.
		lock.setPosition(x, y - 12);
		for (int i = 0; i < star_array.length; i++) {
			star_array[i].setPosition(offset_x[i + 1] + x, offset_y[i + 1] + y);
		}
	}

	public void setLevel(int level) {
		// Levels below 10 get a leading zero, so 7 becomes "07".
		if (level < 10) {
			level_text.setText("0" + level);
		} else {
			level_text.setText("" + level);
		}
		level_text.alpha = 1.3f;
	}

	private ImageSprite lock;
	private TextureRegion star_a_region;
	private TextureRegion star_b_region;
	private ImageSprite[] star_array;
	private IntegerSprite level_text;

	/**
	 * Unlocking also enables the inherited hit test, since isInside checks touchable.
	 */
	public void setUnlock(boolean unlock) {
		this.touchable = unlock;
		lock.setVisible(!unlock);
	}

	/**
	 * The count must be 0 to 3; the first count stars use star_b_region and the rest
	 * star_a_region.
	 */
	public void setStarCount(int count) {
		for (int i = 0; i < count; i++) {
			star_array[i].setTextureRegion(star_b_region);
		}
		for (int i = count; i < star_array.length; i++) {
			star_array[i].setTextureRegion(star_a_region);
		}
	}

	@Override
	public void commit(Engine engine, RenderQueueManager renderQueueManager) {
		super.commit(engine, renderQueueManager);

		// A locked button shows the lock in place of the level number.
		if (touchable) {
			level_text.commit(engine, renderQueueManager);
		} else {
			lock.setNeedRecommit();
			lock.commit(engine, renderQueueManager);
		}
		// Each star is marked for recommit before it is committed, so it is resent on every commit
		// even when unchanged.
		star_array[0].setNeedRecommit();
		star_array[0].commit(engine, renderQueueManager);
		star_array[1].setNeedRecommit();
		star_array[1].commit(engine, renderQueueManager);
		star_array[2].setNeedRecommit();
		star_array[2].commit(engine, renderQueueManager);
	}

}
