package com.brirenix.pool.sprite;

import android.util.SparseArray;

import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;

/**
 * AngelCode BMFont text (.fnt) read from assets. Its glyph x/y are pixels inside page, an atlas
 * region. Offsets are taken y-down as the engine draws, which is what flip=true asks for (every
 * caller passes it).
 */
public class BitmapFont {
	public static class Glyph {
		public float width, height, xoffset, yoffset, xadvance;
		/** 8 texcoords in Util.writeRect2D order. */
		public ByteBuffer buffer;
	}

	private TextureRegion page;
	private SparseArray<Glyph> glyphs = new SparseArray<Glyph>();
	private float lineHeight;

	public BitmapFont(String fntAsset, TextureRegion page, boolean flip) {
		this.page = page;
		float du = (page.getU2() - page.getU()) / page.getRegionSrcWidth();
		float dv = (page.getV2() - page.getV()) / page.getRegionSrcHeight();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(Util.context.getAssets().open(fntAsset), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] t = line.trim().split("\\s+");
				if (t[0].equals("common")) {
					lineHeight = value(t, "lineHeight");
				} else if (t[0].equals("char")) {
					Glyph g = new Glyph();
					g.width = value(t, "width");
					g.height = value(t, "height");
					g.xoffset = value(t, "xoffset");
					g.yoffset = value(t, "yoffset");
					g.xadvance = value(t, "xadvance");
					g.buffer = Util.createFloatBuffer(8);
					Util.writeRect2D(g.buffer, 0, page.getU() + value(t, "x") * du, page.getV() + value(t, "y") * dv,
							g.width * du, g.height * dv);
					glyphs.put(value(t, "id"), g);
				}
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException("cannot read font " + fntAsset, e);
		}
	}

	private static int value(String[] tokens, String key) {
		for (String s : tokens) {
			if (s.startsWith(key) && s.length() > key.length() && s.charAt(key.length()) == '=') {
				return Integer.parseInt(s.substring(key.length() + 1));
			}
		}
		return 0;
	}

	/**
	 * null for a char the font lacks.
	 */
	public Glyph getGlyph(char c) {
		return glyphs.get(c);
	}

	public float getLineHeight() {
		return lineHeight;
	}

	public Texture getTexture() {
		return page.getTexture();
	}
}
