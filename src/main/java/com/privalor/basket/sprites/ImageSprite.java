/*
 * Draws a textured quad for a texture region. The region's UV corners are written into a
 * per-sprite texcoord buffer, and a shared unit-square vertex buffer is placed on screen by a
 * matrix built at commit time. Setters flag a recommit, and commitTo refills the SpriteSnapshot
 * with buffers, matrix, texture and color only when needRecommit reports a change.
 */
package com.privalor.basket.sprites;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class ImageSprite extends SpriteBase {

	/**
	 * Shared by every instance: a unit square centred on the origin in triangle-strip order
	 * (-0.5,-0.5), (-0.5,0.5), (0.5,-0.5), (0.5,0.5), so scaling by width and height gives the
	 * drawn size.
	 */
	public static ByteBuffer vertexBuffer = Util.createFloatBuffer(new float[] {
			-0.5f, -0.5f, -0.5f, 0.5f, 0.5f, -0.5f, 0.5f, 0.5f });

	/**
	 * Holds four (u,v) pairs, eight floats, in the same corner order as vertexBuffer.
	 */
	protected ByteBuffer texcoordBuffer = Util.createFloatBuffer(2 * 4);

	protected TextureRegion texture_region;
	protected float angle = 0.0f;
	protected float width;
	protected float height;

	public ImageSprite() {
	}

	public ImageSprite(Texture texture) {
		setTexture(texture);

		if (texture != null) {
			width = texture.getImageWidth();
			height = texture.getImageHeight();
		}
	}

	public ImageSprite(TextureRegion texture_region) {

		setTextureRegion(texture_region);

		if (texture_region != null) {
			width = texture_region.getRegionSrcWidth();
			height = texture_region.getRegionSrcHeight();
		}
	}

	public void setTextureRegion(TextureRegion texture_region) {
		// Passing the same region object again changes nothing and flags no recommit.
		if (this.texture_region != texture_region) {
			this.texture_region = texture_region;
			if (texture_region != null) {
				FloatBuffer fb = texcoordBuffer.asFloatBuffer();
				float left = texture_region.getU();
				float top = texture_region.getV();
				float right = texture_region.getU2();
				float bottom = texture_region.getV2();
				// The pairs follow the vertex order, so the top V goes with the y = -0.5 corners
				// and the left U with the x = -0.5 corners.
				fb.put(left);
				fb.put(top);
				fb.put(left);
				fb.put(bottom);
				fb.put(right);
				fb.put(top);
				fb.put(right);
				fb.put(bottom);
				// asFloatBuffer is a view over texcoordBuffer, so these writes land there;
				// rewinding the view only resets the view's own position.
				fb.position(0);

				width = texture_region.getRegionSrcWidth();
				height = texture_region.getRegionSrcHeight();
			}

			setNeedRecommit();
		}
	}

	public void SetScale(float scale) {
		if (this.texture_region != null) {
			// Scale is applied to the region's source size, not the current size; a 64x32 region
			// with scale 2 becomes 128x64.
			width = texture_region.getRegionSrcWidth() * scale;
			height = texture_region.getRegionSrcHeight() * scale;
			setNeedRecommit();
		}
	}

	public void setTexture(Texture texture) {
		if (texture == null) {
			texture_region = null;
		} else {
			setTextureRegion(new TextureRegion(texture));
		}
	}

	public void setTexcoordBuffer(ByteBuffer buffer) {
		Util.copyFloatBuffer(texcoordBuffer, 0, buffer, 0, 4 * 2);
	}

	@Override
	protected boolean commitTo(Engine engine, Object arg) {
		if (texture_region == null || !isOnScreen() || alpha <= 0)
			return false;
		SpriteSnapshot ss = (SpriteSnapshot) arg;

		// Nothing has changed since the last commit, so the snapshot already holds this sprite's
		// data and is reported drawable as it is.
		if (!needRecommit(ss))
			return true;

		MatrixStack stack = engine.getMatrixStack();

		if (ss.vertexMatrix == null) {
			ss.vertexMatrix = new Matrix();
		}

		stack.push();
		stack.top().pushTranslate2D(x, y);

		// Angles within 0.01 of zero skip the rotation step.
		if (angle > 0.01f || angle < -0.01f)
			stack.top().pushRotation2D(angle);

		stack.top().pushScale2D(width, height);

		stack.top().copyTo(ss.vertexMatrix);
		stack.pop();

		ss.vertexBuffer = vertexBuffer;
		ss.texcoordBuffer = texcoordBuffer;
		ss.mode = GLCommon.GL_TRIANGLE_STRIP;
		ss.texture = texture_region.getTexture();
		ss.start = 0;
		ss.count = 4;
		ss.red = red;
		ss.green = green;
		ss.blue = blue;
		ss.alpha = alpha;

		return true;
	}

	public void setSize(float w, float h) {
		this.width = w;
		this.height = h;
		setNeedRecommit();
	}

	public void setWidth(float w) {
		this.width = w;
		setNeedRecommit();
	}

	public void setHeight(float h) {
		this.height = h;
		setNeedRecommit();
	}

	public void setAngle(float a) {
		angle = a;
		setNeedRecommit();
	}

	public void rotate(float a) {
		angle += a;
		// Wraps only outside -360 to 720. For 730, floor(730/360) = 2, giving 730 - 720 = 10; for
		// -400, floor is -2, giving -400 + 720 = 320.
		if (angle > 360.0f * 2 || angle < -360.0f) {
			angle -= 360.0f * Math.floor(angle / 360.0f);
		}

		setNeedRecommit();
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * x and y are the centre, because the quad spans -0.5 to 0.5 before scaling.
	 */
	public float getTop() {
		return y - height / 2f;
	}

	public float getLeft() {
		return x - width / 2f;
	}

	public Texture getTexture() {
		if (texture_region == null) {
			return null;
		}
		return texture_region.getTexture();
	}

	public float getAlpha() {
		return alpha;
	}

	public float getAngle() {
		return angle;
	}

}
