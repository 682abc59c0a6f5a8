/*
 * The cue-stick sprite. It is drawn as a quad rotated about the sprite position and pushed out by
 * distance, and dragging it turns the aim angle held by GameScene. onMotionBegin wraps the scene's
 * aim angle into 0..360 and stores angleBase, the offset between that angle and the touch
 * direction. Later moves add this offset, so the stick turns relative to where the finger started.
 * isInside always returns false.
 */
package com.brirenix.pool.sprite;

import com.brirenix.pool.scene.GameScene;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class PoolStick extends ImageSprite implements Motionable {

	public float distance;
	public ByteBuffer vertexBuffer;
	GameScene game;

	public PoolStick(TextureRegion texture_region, GameScene game) {
		super(texture_region);
		// A unit quad in triangle-strip order, x 0 to 1 and y -0.5 to 0.5, so after scaling, the
		// near end of the stick sits at the origin rather than its centre.
		vertexBuffer = Util.createFloatBuffer(new float[] { 0, -.5f,
				0, 0.5f, 1, -.5f, 1, 0.5f });
		distance = 0;
		this.game = game;

	}

	@Override
	public void setTextureRegion(TextureRegion texture_region) {
		if (this.texture_region != texture_region) {
			this.texture_region = texture_region;
			if (texture_region != null) {
				FloatBuffer texcoordBuffer = this.texcoordBuffer.asFloatBuffer();
				float u = texture_region.getU();
				float v = texture_region.getV();
				float u2 = texture_region.getU2();
				float v2 = texture_region.getV2();
				texcoordBuffer.put(u2);
				texcoordBuffer.put(v);
				texcoordBuffer.put(u2);
				texcoordBuffer.put(v2);
				texcoordBuffer.put(u);
				texcoordBuffer.put(v);
				texcoordBuffer.put(u);
				texcoordBuffer.put(v2);
				texcoordBuffer.position(0);
				width = texture_region.getRegionSrcWidth();
				height = texture_region.getRegionSrcHeight();
			}
			setNeedRecommit();
		}
	}
	
	@Override
	
	
	
	public boolean isInside(float x, float y) {
		return false;
	}
	
	protected boolean commitTo(Engine engine, Object snapshotObject) {
		boolean committed = false;
		MatrixStack matrixStack = engine.getMatrixStack();
		if (texture_region != null && isOnScreen()) {
			SpriteBase.SpriteSnapshot snapshot = (SpriteBase.SpriteSnapshot) snapshotObject;
			if (snapshot.vertexMatrix == null) {
				snapshot.vertexMatrix = new Matrix();
			}
			matrixStack.push();
			// Order: move to the sprite position, rotate by 180 - angle, slide out by distance
			// along the rotated axis, then scale the unit quad; with angle 0 the stick points away
			// from x, y toward negative x.
			matrixStack.top().pushTranslate2D(x, y);
			matrixStack.top().pushRotation2D(180.0f - angle);
			matrixStack.top().pushTranslate2D(distance, 0);
			matrixStack.top().pushScale2D(width, height);
			matrixStack.top().copyTo(snapshot.vertexMatrix);
			matrixStack.pop();
			snapshot.vertexBuffer = vertexBuffer;
			snapshot.texcoordBuffer = texcoordBuffer;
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
	
	public boolean isMotioning() {
		return currentMotionId != -1;
	}

	public int currentMotionId = -1;

	@Override
	public void onMotionBegin(int motionid, float touchX, float touchY) {
		currentMotionId = motionid;
		float angle = game.getAimAngle();
		// Wraps the angle into [0, 360); for example, -30 gives floor(-30/360) = -1 and becomes
		// 330.
		angle -= (float) Math.floor(angle / 360f) * 360f;
		game.setAimAngle(angle);
		angleBase = game.getAimAngle() - MathUtil.atan2(touchY, touchX);
		while (angleBase < 0) {
			angleBase += 360;
		}
		while (angleBase > 360) {
			angleBase -= 360;
		}

		// An offset is kept only within 15 of 0 or 360, or within 30 of 180. Any other offset is
		// reset to 0, so the stick snaps to the finger's direction.
		if (angleBase > 15 && angleBase < 150 || angleBase > 210 && angleBase < 345) {
			angleBase = 0;
		}

	}

	float angleBase;

	@Override
	public void onMotionOver(int motionid, float touchX, float touchY) {

		// The motion id is not checked, so any ending motion clears the held one.
		currentMotionId = -1;
	}

	@Override
	public void onMotionMove(int motionid, float currentX, float currentY) {
		// Moves do not check the motion id, and while the scene is not touchable they leave the
		// aim unchanged.
		if (game.isTouchable()) {
			float angle = MathUtil.atan2(currentY, currentX);
			game.setAimAngle(angleBase + angle);
		}
	}

	@Override
	public void onMotionCancel(int motionid) {
		// A cancel is handled like a release at the origin.
		onMotionOver(motionid, 0, 0);

	}

}
