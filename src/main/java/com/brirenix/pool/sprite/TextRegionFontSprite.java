package com.brirenix.pool.sprite;

import com.privalor.basket.resources.TextureRegion;

/**
 * Text drawn with one atlas region per char, side by side at each region's source size. All
 * regions must lie on the same page texture.
 */
public class TextRegionFontSprite extends TextSprite {

	public TextRegionFontSprite(TileTextureFont font) {
		super(font);
	}

	/**
	 * regions[i] draws chars.charAt(i).
	 */
	public void setRegion(TextureRegion[] regions, String chars) {
		TileTextureFont font = new TileTextureFont(regions[0].getTexture(), chars);
		for (int i = 0; i < regions.length; i++) {
			TextureRegion r = regions[i];
			font.setGlyph(i, r.getRegionSrcWidth(), r.getRegionSrcHeight(), r.getU(), r.getV(), r.getU2(), r.getV2());
		}
		setFont(font);
	}
}
