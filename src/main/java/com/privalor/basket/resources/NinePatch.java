package com.privalor.basket.resources;

/**
 * A region cut by left/right/top/bottom borders (px) into 3x3 patches; the corners keep their size
 * and the rest stretch.
 */
public class NinePatch {
	private TextureRegion region;
	private float left, right, top, bottom;
	private float[] vertices = new float[9 * 8];

	public NinePatch(TextureRegion region, float left, float right, float top, float bottom) {
		this.region = region;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public Texture getTexture() {
		return region.getTexture();
	}

	/**
	 * Lays out the patches to fill w by h from (x, y), with y growing upwards: (x, y) is the
	 * bottom-left corner.
	 */
	public void setPosition(float x, float y, float w, float h) {
		float tw = region.getTexture().getTextureWidth();
		float th = region.getTexture().getTextureHeight();
		float[] xs = { x, x + left, x + w - right, x + w };
		float[] ys = { y, y + bottom, y + h - top, y + h };
		float[] us = { region.getU(), region.getU() + left / tw, region.getU2() - right / tw, region.getU2() };
		// Texture v grows downwards, so the bottom row starts at v2.
		float[] vs = { region.getV2(), region.getV2() - bottom / th, region.getV() + top / th, region.getV() };
		int k = 0;
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				vertices[k++] = xs[col];
				vertices[k++] = ys[row];
				vertices[k++] = xs[col + 1] - xs[col];
				vertices[k++] = ys[row + 1] - ys[row];
				vertices[k++] = us[col];
				vertices[k++] = vs[row];
				vertices[k++] = us[col + 1] - us[col];
				vertices[k++] = vs[row + 1] - vs[row];
			}
		}
	}

	/**
	 * 8 floats per patch: x, y, w, h, then u, v, du, dv of the texture corner at (x, y) (dv is
	 * negative).
	 */
	public float[] getVertices() {
		return vertices;
	}
}
