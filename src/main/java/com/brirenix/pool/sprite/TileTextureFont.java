package com.brirenix.pool.sprite;

import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

/**
 * Font whose glyphs are cells of a rows x cols grid in one texture, chars.charAt(i) in cell i
 * (row-major). Each glyph keeps its draw size and 8 texcoords in Util.writeRect2D order.
 */
public class TileTextureFont {
	private Texture texture;
	private String chars;
	private float[] widths;
	private float[] heights;
	private ByteBuffer[] buffers;

	TileTextureFont(Texture texture, String chars) {
		this.texture = texture;
		this.chars = chars;
		widths = new float[chars.length()];
		heights = new float[chars.length()];
		buffers = new ByteBuffer[chars.length()];
	}

	/**
	 * Cells of tileW x tileH, each drawn at that size.
	 */
	public TileTextureFont(Texture texture, int tileW, int tileH, int rows, int cols, String chars) {
		this(texture, tileW, tileH, tileH, tileW, rows, cols, chars);
	}

	/**
	 * Cells of tileW x tileH; the glyph is the drawW x drawH part at a cell's top-left, drawn at that
	 * size (drawW is also the advance).
	 */
	public TileTextureFont(Texture texture, int drawW, int drawH, int tileH, int tileW, int rows, int cols, String chars) {
		this(texture, chars);
		// The whole-image region gives the picture's size and its UV extent inside the texture.
		TextureRegion image = new TextureRegion(texture);
		float du = image.getU2() * tileW / image.getRegionSrcWidth();
		float dv = image.getV2() * tileH / image.getRegionSrcHeight();
		for (int i = 0; i < chars.length(); i++) {
			float u = (i % cols) * du;
			float v = (i / cols) * dv;
			setGlyph(i, drawW, drawH, u, v, u + du * drawW / tileW, v + dv * drawH / tileH);
		}
	}

	void setGlyph(int index, float w, float h, float u, float v, float u2, float v2) {
		widths[index] = w;
		heights[index] = h;
		buffers[index] = Util.createFloatBuffer(8);
		Util.writeRect2D(buffers[index], 0, u, v, u2 - u, v2 - v);
	}

	public Texture getTexture() {
		return texture;
	}

	/**
	 * -1 for a char the font lacks.
	 */
	public int getIndexOf(char c) {
		return chars.indexOf(c);
	}

	public float getWidth(int index) {
		return widths[index];
	}

	public float getHeight(int index) {
		return heights[index];
	}

	public ByteBuffer getBuffer(int index) {
		return buffers[index];
	}
}
