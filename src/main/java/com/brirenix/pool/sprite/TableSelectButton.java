/*
 * A table-select button that draws label sprites over its own image. The labels are a stage title,
 * a stage index, level and star icons, and two texts showing unlocked levels out of 30 and stars
 * out of 90. When labels exist, the offset arrays place them relative to the button and need at
 * least six entries. setLevelUnLocked only rewrites the two texts, and setPosition and commit
 * place and send all six labels after the button itself.
 */
package com.brirenix.pool.sprite;

import com.brirenix.pool.scene.LevelScene;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;

public class TableSelectButton extends ButtonSprite {

	private int index;

	public TableSelectButton(TextureRegion button_normal, TextureRegion stage_title_stage, TextureRegion stage_index_region, TextureRegion level_region, TextureRegion star_region, int index, float[] offset_x, float[] offset_y, TileTextureFont tile_font_simple) {
		super(button_normal);
		this.index = index;
		this.offset_x = offset_x;
		this.offset_y = offset_y;
		// Only buttons with index below MAX_TABLE get labels. For the others every label field stays null,
		// so each use is guarded by the same index test or a null check.
		if (index < LevelScene.MAX_TABLE) {
			stage_index = new ImageSprite(stage_index_region);
			stage_pre = new ImageSprite(stage_title_stage);
			level_pre = new ImageSprite(level_region);
			star_pre = new ImageSprite(star_region);
			level_passed = new TextSprite(tile_font_simple);
			// This starting text stays until setLevelUnLocked replaces it.
			level_passed.setText("01/30");
			star_got = new TextSprite(tile_font_simple);
			star_got.setText("01/90");
		}

	}

	public void setLevelUnLocked(int level_unlocked, int star_get) {
		// level_passed is null exactly when index is MAX_TABLE or more.
		if (level_passed != null) {
			// Numbers are not padded; for example, 12 levels and 30 stars show "12/30" and
			// "30/90".
			level_passed.setText(level_unlocked + "/30");
			star_got.setText(star_get + "/90");
		}
	}

	private final float[] offset_x, offset_y;
	private ImageSprite stage_index;
	private ImageSprite stage_pre;
	private ImageSprite level_pre;
	private ImageSprite star_pre;
	private TextSprite level_passed;
	private TextSprite star_got;

	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		if (index < LevelScene.MAX_TABLE) {
			// Offset indices are 0 stage title, 1 stage index, 2 level icon, 3 star icon, 4 level
			// text and 5 star text; the text sprites take x and y directly.
			stage_pre.setPosition(offset_x[0] + x, offset_y[0] + y);
			stage_index.setPosition(offset_x[1] + x, offset_y[1] + y);
			level_pre.setPosition(offset_x[2] + x, offset_y[2] + y);
			star_pre.setPosition(offset_x[3] + x, offset_y[3] + y);
			level_passed.x = offset_x[4] + x;
			level_passed.y = offset_y[4] + y;
			star_got.x = offset_x[5] + x;
			star_got.y = offset_y[5] + y;
		}
	}

	@Override
	public void commit(Engine engine, RenderQueueManager renderQueueManager) {

		super.commit(engine, renderQueueManager);
		if (index < LevelScene.MAX_TABLE) {
			// Every label is marked for recommit and committed after the button, so it is resent
			// on each commit.
			stage_pre.setNeedRecommit();
			stage_pre.commit(engine, renderQueueManager);
			level_pre.setNeedRecommit();
			level_pre.commit(engine, renderQueueManager);
			star_pre.setNeedRecommit();
			star_pre.commit(engine, renderQueueManager);
			stage_index.setNeedRecommit();
			stage_index.commit(engine, renderQueueManager);
			level_passed.setNeedRecommit();
			level_passed.commit(engine, renderQueueManager);
			star_got.setNeedRecommit();
			star_got.commit(engine, renderQueueManager);

		}
	}
}
