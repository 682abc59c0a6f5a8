/*
 * A power meter that draws only the filled fraction of its texture and turns vertical drags into
 * aim strength. The fraction is the scene's aim strength divided by the rule's maximum. A move
 * sets the strength from the touch y relative to the bar height, and a release shoots if the
 * strength is above the rule's minimum. A cancel resets the strength to zero, and while the scene
 * is not touchable any move or release zeroes it too.
 */
package com.brirenix.pool.sprite;

import com.brirenix.pool.scene.GameScene;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.sprites.ImageSprite;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

public class StrengthBar extends ImageSprite implements Motionable {
 
	GameScene game;
	
	public StrengthBar(Texture texture, GameScene game) {
		super (texture);		
		this.game = game;
	}
	
	@Override
	public boolean isInside(float x, float y) {
		float dx = x - this.x;
		float dy = y - this.y;
		
		// Accepts any point right of x - width, with no right bound, within half the height
		// vertically; at x 100 with width 40, any x above 60 hits.
		if (dx > -width && Math.abs(dy) * 2f < height) {
			return true;
		}
		return false;
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);	
		setNeedRecommit();
	}

	protected boolean commitTo(Engine engine, Object snapshotObject) {
		boolean committed = false;
		float percent =  (game.getAimStrength() / game.rule.getMaxStrength());		
		MatrixStack matrixStack = engine.getMatrixStack();
		// Zero or negative strength draws nothing.
		if (texture_region != null && isOnScreen() && !(percent <= 0)) {
			SpriteBase.SpriteSnapshot snapshot = (SpriteBase.SpriteSnapshot) snapshotObject;
			if (snapshot.vertexMatrix == null) {
				snapshot.vertexMatrix = new Matrix();
			}
			matrixStack.push();
			matrixStack.top().pushTranslate2D(x, y);
			if (angle > 0.01f || angle < -0.01f) {
				matrixStack.top().pushRotation2D(angle);
			}
			matrixStack.top().pushScale2D(width, height);
			matrixStack.top().copyTo(snapshot.vertexMatrix);
			matrixStack.pop();
			// The fraction is capped at a full bar before it shapes the buffers below.
			if (percent > 1) {
				percent= 1;
			}
			// Buffers are created once per snapshot and then rewritten in place on each commit.
			if (snapshot.vertexBuffer == null) {
				snapshot.vertexBuffer = Util.createFloatBuffer(8);
			}
			if (snapshot.texcoordBuffer == null) {
				snapshot.texcoordBuffer = Util.createFloatBuffer(8);
			}
			// only the filled part of the bar is drawn
			Util.writeRect2D(snapshot.vertexBuffer, 0, -0.5f, -0.5f, 1, percent);
			// The texture height sampled is source height times percent over texture height; a
			// region 200 tall in a 512 texture at 0.5 samples 100/512.
			Util.writeRect2D(snapshot.texcoordBuffer, 0, texture_region.getU(), texture_region.getV(), texture_region.getU2() - texture_region.getU(), (texture_region.getRegionSrcHeight() * percent) / texture_region.getTexture().getTextureHeight());
			snapshot.mode = GLCommon.GL_TRIANGLE_STRIP;
			snapshot.texture = texture_region.getTexture();
			snapshot.start = 0;
			snapshot.count = 4;
			snapshot.red = red;
			snapshot.green = green;
			snapshot.blue = blue;
			snapshot.alpha = alpha;
			committed = true;
		}
		return committed;
	}
	
	/**
	 * Beginning a drag changes nothing; strength moves only on the first move.
	 */
	@Override
	public void onMotionBegin(int motionid, float x, float y) {
	}

	@Override
	public void onMotionOver(int motionid, float x, float y) {
		if (!game.isTouchable()) {
			game.setAimStrength(0);
		} else {
			float strength = game.getAimStrength();
			// Strength must also be positive, so a zero or negative minimum cannot trigger a shot.
			if (strength > game.rule.getMinStrength() && strength > 0) {
				game.shoot(false);
			}
		}
	}

	@Override
	public void onMotionMove(int motionid, float x, float y) {
		if (!game.isTouchable()) {
			game.setAimStrength(0);
		} else {
			float y_adj = y;

			// Capping y at height keeps strength at most the maximum. Half the height gives half
			// the maximum, and the floor of -0.1 leaves a small negative that draws nothing.
			if (y_adj > height) {
				y_adj = height;
			}

			game.setAimStrength(Math.max(-0.1f, (y_adj / height) * game.rule.getMaxStrength()));
		}
	}

	@Override
	public void onMotionCancel(int motionid) {
		game.setAimStrength(0);
	}

}
