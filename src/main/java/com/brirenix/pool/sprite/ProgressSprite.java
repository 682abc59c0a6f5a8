/*
 * Draws a horizontal progress bar as one textured rectangle whose right edge and right texture
 * coordinate move with a fill fraction. The setters store the size, region and fraction, and flag
 * the sprite for recommit. When the engine later calls commitTo and a rebuild is needed,
 * updateBuffer writes four vertices and texture coordinates into direct buffers. The snapshot is
 * then pointed at those buffers, along with the current matrix, texture and color. The left edge
 * always shows the region's first column, so the image is cropped rather than squashed.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

public class ProgressSprite extends SpriteBase {
	protected TextureRegion texture_region;

	protected ByteBuffer texcoordBuffer = Util.createFloatBuffer(8);
	public ByteBuffer vertexBuffer = Util.createFloatBuffer(8);

	protected float[] vertices = new float[8];
	protected float[] texcoords = new float[8];

	protected float region_height;
	protected float region_width;
	protected float u, v, v2, region_u_width;
	protected float angle = 0;

	/**
	 * Fill fraction, used as given by updateBuffer: 0.5 draws the left half of the region over the
	 * left half of the width.
	 */
	protected float percent;

	protected float width;
	protected float height;

	/**
	 * setTexture has already stored the new region's source size, and the full image dimensions
	 * then replace it.
	 */
	public ProgressSprite(Texture t) {
		setTexture(t);
		if (t != null) {
			width = t.getImageWidth();
			height = t.getImageHeight();
		}
	}

	public ProgressSprite(TextureRegion t) {
		setTextureRegion(t);
		if (t != null) {
			width = t.getRegionSrcWidth();
			height = t.getRegionSrcHeight();
		}
	}

	/**
	 * Only a different region object is stored, and a null region keeps the old size and texture
	 * coordinates.
	 */
	public void setTextureRegion(TextureRegion t) {
		if (texture_region != t) {
			texture_region = t;
			if (texture_region != null) {
				this.width = t.getRegionSrcWidth();
				this.height = t.getRegionSrcHeight();
				this.u = t.getU();
				this.v = t.getV();
				this.region_u_width = t.getU2() - t.getU();
				this.v2 = t.getV2();
			}
			setNeedRecommit();
		}
	}

	private void setVertices(int index, float x, float y, float u0, float v0) {
		// Each vertex holds two floats, so vertex 3 starts at array slot 6.
		index <<= 1;
		vertices[index + 0] = x;
		vertices[index + 1] = y;
		texcoords[index + 0] = u0;
		texcoords[index + 1] = v0;
	}

	/**
	 * Both byte buffers are limited to size * 4 bytes, so 8 floats expose 32 bytes.
	 */
	private void setVerticeTexCoord(int size) {
		vertexBuffer.clear();
		vertexBuffer.asFloatBuffer().put(vertices, 0, size);
		vertexBuffer.position(0);
		vertexBuffer.limit(size * 4);

		texcoordBuffer.clear();
		texcoordBuffer.asFloatBuffer().put(texcoords, 0, size);
		texcoordBuffer.position(0);
		texcoordBuffer.limit(size * 4);
	}

	public void setProgress(float p) {
		percent = p;
		setNeedRecommit();
	}

	void updateBuffer() {
		// With u = 0.2, region_u_width = 0.6 and percent 0.5, the right texture edge is 0.5.
		float u_ = u + region_u_width * percent;

		// Vertices go left edge at y then y + height, then right edge in the same order, which is
		// the order a triangle strip needs to form the rectangle from two triangles.
		setVertices(0, x, y, u, v);
		setVertices(1, x, y + height, u, v2);
		// The right edge is truncated to whole units while u_ is not: width 150 and percent 0.333
		// give 49.
		int index = (int) (width * percent);
		setVertices(2, x + index, y, u_, v);
		setVertices(3, x + index, y + height, u_, v2);
		setVerticeTexCoord(8);
	}

	/**
	 * A null texture only drops the region, with no recommit and no size change. Any other texture
	 * gets a fresh region covering it, which always differs from the stored one.
	 */
	public void setTexture(Texture texture) {
		if (texture == null) {
			this.texture_region = null;
			return;
		} else {
			setTextureRegion(new TextureRegion(texture));
		}
	}

	protected boolean commitTo(Engine engine, Object savedObj) {
		// Returns false to skip the sprite when it has no region or is off screen. An unchanged
		// sprite returns true and keeps the snapshot it already holds.
		if (texture_region != null && isOnScreen()) {

			SpriteSnapshot state = (SpriteSnapshot) savedObj;
			if (needRecommit(state) == false) {
				return true;
			}

			updateBuffer();

			MatrixStack stack = engine.getMatrixStack();
			if (state.vertexMatrix == null) {
				state.vertexMatrix = new Matrix();
			}

			// Push, copy and pop read the current top matrix without leaving changes on the shared
			// stack.
			stack.push();
			stack.top().copyTo(state.vertexMatrix);
			stack.pop();

			// The snapshot refers to this sprite's own buffers, and count 4 is the vertex count of
			// one strip rectangle.
			state.vertexBuffer = vertexBuffer;
			state.texcoordBuffer = texcoordBuffer;
			state.mode = GL10.GL_TRIANGLE_STRIP;
			state.texture = texture_region.getTexture();
			state.start = 0;
			state.count = 4;

			state.red = red;
			state.green = green;
			state.blue = blue;
			state.alpha = alpha;
			return true;

		} else {
			return false;
		}
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		setNeedRecommit();
	}

	public void setWidth(float width) {
		this.width = width;
		setNeedRecommit();
	}

	public void setHeight(float height) {
		this.height = height;
		setNeedRecommit();
	}

	public void setAngle(float angle) {
		this.angle = angle;
		setNeedRecommit();
	}

	public void rotate(float adjustAngle) {
		angle += adjustAngle;
		// Angles above 720 or below -360 fold into the range 0 to 360: 730 becomes 10 and -370
		// becomes 350.
		if (angle > 720 | angle < -360) {
			angle = (float) (angle - Math.floor(angle / 360) * 360);
		}
		setNeedRecommit();
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getTop() {
		return y;
	}

	public float getLeft() {
		return x;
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
