package com.brirenix.pool.sprite;

import com.privalor.basket.util.Util;

/**
 * One line of BitmapFont text; draws and anchors like TextSprite, height is the font's line height.
 */
public class BitmapFontSprite extends TextSprite {
	private BitmapFont bitmapFont;

	public BitmapFontSprite(BitmapFont font) {
		super(null);
		bitmapFont = font;
		texture = font.getTexture();
	}

	@Override
	public void setText(CharSequence s) {
		if (vertexBuffer == null || this.count < s.length()) {
			vertexBuffer = Util.createFloatBuffer(s.length() * 4 * 2);
			texcoordBuffer = Util.createFloatBuffer(s.length() * 4 * 2);
		}
		this.count = s.length();
		float x = 0;
		for (int i = 0; i < count; i++) {
			BitmapFont.Glyph g = bitmapFont.getGlyph(s.charAt(i));
			int offset = i * 4 * 2;
			// A missing glyph keeps an empty quad so later chars stay at their offsets.
			if (g == null) {
				Util.writeRect2D(texcoordBuffer, offset, 0, 0, 0, 0);
				Util.writeRect2D(vertexBuffer, offset, 0, 0, 0, 0);
			} else {
				Util.copyFloatBuffer(texcoordBuffer, offset, g.buffer, 0, 8);
				Util.writeRect2D(vertexBuffer, offset, x + g.xoffset, g.yoffset, g.width, g.height);
				x += g.xadvance;
			}
		}
		width = x;
		height = bitmapFont.getLineHeight();
	}
}
