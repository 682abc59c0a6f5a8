/*
 * Maps a pixel rectangle of a texture to normalised u, v coordinates, which NinePatch and atlas
 * regions draw from.
 */
package com.privalor.basket.resources;

/**
 * A pixel rect of a texture; u, v are normalised with v growing downwards (v < v2).
 */
public class TextureRegion {
	protected Texture texture;
	protected float u, v, u2, v2;
	protected float regionWidth, regionHeight;

	public TextureRegion(Texture texture) {
		// Whole image: the rectangle starts at 0,0 and spans the image size.
		this(texture, 0, 0, texture.getImageWidth(), texture.getImageHeight());
	}

	public TextureRegion(Texture texture, float x, float y, float width, float height) {
		this.texture = texture;
		regionWidth = width;
		regionHeight = height;
		// Divides by the texture size: x 32 with width 64 on a 128-wide texture gives u 0.25 and
		// u2 0.75.
		u = x / texture.getTextureWidth();
		v = y / texture.getTextureHeight();
		u2 = (x + width) / texture.getTextureWidth();
		v2 = (y + height) / texture.getTextureHeight();
	}

	public Texture getTexture() {
		return texture;
	}

	public float getU() {
		return u;
	}

	public float getV() {
		return v;
	}

	public float getU2() {
		return u2;
	}

	public float getV2() {
		return v2;
	}

	public float getRegionSrcWidth() {
		return regionWidth;
	}

	public float getRegionSrcHeight() {
		return regionHeight;
	}
}
