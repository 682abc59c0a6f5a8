/*
 * Shows an integer progress level as a row of segment images spaced 5 units apart. The first n
 * segments use the light region and the rest the normal one.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.DrawableObject;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;

public class StickProSprite extends DrawableObject {
	private int index_max;
	private ImageSprite[] progress;
	private TextureRegion region_normal, region_light;

	public StickProSprite(TextureRegion light, TextureRegion normal, int count) {
		this.index_max = count;
		this.region_normal = normal;
		this.region_light = light;
		progress = new ImageSprite[index_max];
		for (int i = 0; i < index_max; i++) {
			progress[i] = new ImageSprite(normal);
		}
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		for (int i = 0; i < index_max; i++) {
			progress[i].setPosition(x + i * 5, y);
		}
	}

	public void setAlpha(float a) {
		for (int i = 0; i < index_max; i++) {
			progress[i].setAlpha(a);
		}
	}

	/**
	 * With count 10, setProgress(3) lights segments 0 to 2 and sets 3 to 9 back to normal, so
	 * segments lit earlier are dimmed again.
	 */
	public void setProgress(int i) {
		// Out-of-range values dim every segment; count itself lights them all.
		if (i < 0 || i > index_max) {
			i = 0;
		}
		for (int j = 0; j < i; j++) {
			progress[j].setTextureRegion(region_light);
		}
		for (int j = i; j < index_max; j++) {
			progress[j].setTextureRegion(region_normal);
		}
	}

	/**
	 * Each segment is flagged before its commit, so all of them are queued again every time and
	 * pick up region and alpha changes.
	 */
	public void commit(Engine engine, RenderQueueManager renderQueueManager) {
		for (int i = 0; i < index_max; i++) {
			if (progress[i] != null) {
				progress[i].setNeedRecommit();
				progress[i].commit(engine, renderQueueManager);
			}
		}
	}

}
