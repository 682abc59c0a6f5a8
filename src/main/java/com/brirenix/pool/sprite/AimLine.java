package com.brirenix.pool.sprite;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Dashed line from (x, y) to a second point: the texture is repeated along the line as a row of
 * quads (the last one cropped), as thick as the texture image is high.
 */
public class AimLine extends SpriteBase {
	private TextureRegion region;
	private ByteBuffer vertexBuffer;
	private ByteBuffer texcoordBuffer;
	private int tiles = 0;
	private int count = 0;
	private float angle = 0;

	public AimLine(Texture texture) {
		region = new TextureRegion(texture);
	}

	public void setLinePosition(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float length = MathUtil.sqrt(dx * dx + dy * dy);
		float tileW = region.getRegionSrcWidth();
		float h = region.getRegionSrcHeight();
		int n = (int) Math.ceil(length / tileW);
		if (vertexBuffer == null || tiles < n) {
			// 6 vertices (two triangles) of 2 floats per tile
			vertexBuffer = Util.createFloatBuffer(n * 12);
			texcoordBuffer = Util.createFloatBuffer(n * 12);
			tiles = n;
		}
		FloatBuffer vb = vertexBuffer.asFloatBuffer();
		FloatBuffer tb = texcoordBuffer.asFloatBuffer();
		for (int i = 0; i < n; i++) {
			float w = Math.min(tileW, length - i * tileW);
			quad(vb, i * tileW, -h / 2, w, h);
			quad(tb, region.getU(), region.getV(), (region.getU2() - region.getU()) * w / tileW, region.getV2() - region.getV());
		}
		count = n * 6;
		x = x1;
		y = y1;
		// pushRotation2D(a) turns +x to (cos a, -sin a), so the line direction (dx, dy) needs -atan2.
		angle = -MathUtil.atan2(dy, dx);
		setNeedRecommit();
	}

	private static void quad(FloatBuffer b, float x, float y, float w, float h) {
		b.put(x).put(y).put(x).put(y + h).put(x + w).put(y);
		b.put(x + w).put(y).put(x).put(y + h).put(x + w).put(y + h);
	}

	@Override
	protected boolean commitTo(Engine engine, Object arg) {
		if (count == 0)
			return false;
		SpriteSnapshot ss = (SpriteSnapshot) arg;
		if (!needRecommit(ss))
			return true;
		MatrixStack stack = engine.getMatrixStack();
		if (ss.vertexMatrix == null) {
			ss.vertexMatrix = new Matrix();
		}
		stack.push();
		stack.top().pushTranslate2D(x, y);
		stack.top().pushRotation2D(angle);
		stack.top().copyTo(ss.vertexMatrix);
		stack.pop();
		ss.vertexBuffer = vertexBuffer;
		ss.texcoordBuffer = texcoordBuffer;
		// GL_TRIANGLES
		ss.mode = 4;
		ss.texture = region.getTexture();
		ss.start = 0;
		ss.count = count;
		ss.red = red;
		ss.green = green;
		ss.blue = blue;
		ss.alpha = alpha;
		return true;
	}
}
