/*
 * Checks the game's three font kinds against shipped resources under Robolectric. The first is a
 * tile font cut from a grid of equal cells, the second a bitmap font parsed from a .fnt file into
 * an atlas page, and the third a font made of separate atlas regions. Each test reads glyph
 * texture coordinates back through floats, then measures the sprites that lay text out with those
 * glyphs. setUp gives Util the application context before any resource is loaded, and tearDown
 * calls PoolHelper.onDestroy after each test.
 */
package com.brirenix.pool.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class FontsTest {

	@Before
	public void setUp() {
		Util.context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		PoolHelper.onDestroy();
	}

	/**
	 * Reads eight floats, the four (u, v) pairs of one glyph quad, through a float view that keeps
	 * the byte order already set on the buffer.
	 */
	private static float[] floats(ByteBuffer b) {
		float[] a = new float[8];
		b.asFloatBuffer().get(a);
		return a;
	}

	@Test
	public void tileFontLaysOutText() {
		// 8-argument form: 18x34 cells drawn at 16x34
		TileTextureFont big = new TileTextureFont(PoolHelper.loadTexture(R.drawable.font_big_letter), 16, 34, 34, 18, 1, 11, "0123456789-");
		assertEquals(5, big.getIndexOf('5'));
		assertEquals(10, big.getIndexOf('-'));
		// A character that is not in the glyph string gives -1 rather than an index.
		assertEquals(-1, big.getIndexOf(' '));
		assertEquals(16f, big.getWidth(3), 0);
		assertEquals(34f, big.getHeight(3), 0);
		// each glyph is the 16 px left part of its 18 px cell; the 11 cells cover the whole picture
		TextureRegion image = new TextureRegion(big.getTexture());
		// Cell 1 starts one eleventh of the way along U, so element 0 of glyph 1 is U2 / 11. With
		// 11 cells of 18 px the row is 198 px wide, so glyph 0's 16 px right edge sits at U2 × 16
		// / 198.
		assertEquals(image.getU2() / 11, floats(big.getBuffer(1))[0], 1e-6f);
		assertEquals(image.getU2() * 16 / 198, floats(big.getBuffer(0))[4], 1e-6f);
		// The glyph's V reaches the picture's full V2, since the cells take the whole height of
		// the image.
		assertEquals(image.getV2(), floats(big.getBuffer(0))[3], 1e-5f);

		// 6-argument form: 25x45 cells drawn at 25x45
		TileTextureFont white = new TileTextureFont(PoolHelper.loadTexture(R.drawable.font_white_letter), 25, 45, 1, 11, "0123456789/");
		assertEquals(25f, white.getWidth(10), 0);
		assertEquals(45f, white.getHeight(10), 0);

		// unknown ' ' padding takes no room
		IntegerSprite number = new IntegerSprite("", big, 4);
		number.setFillZero(false);
		number.setValue(42);
		// Only '4' and '2' are drawn, so the width is 2 × 16 px = 32.
		assertEquals(32f, number.getWidth(), 0);
	}

	@Test
	public void bitmapFontParsesShippedFnt() {
		TextureAtlas atlas = PoolHelper.loadTextureAtlas("gameendbutton.pack");
		TextureRegion page = atlas.findRegion("yahei22");
		// The yahei22 page is one region of the gameendbutton atlas, so the font's coordinates
		// must fall inside that region rather than spanning the whole texture.
		BitmapFont font = PoolHelper.loadBitmapFont("yahei22.fnt", page);
		assertTrue(font.getLineHeight() > 0);
		for (char c : "Hi mayadk!.'?".toCharArray()) {
			assertNotNull("glyph " + c, font.getGlyph(c));
		}
		// texcoords are inside the page region
		float[] t = floats(font.getGlyph('H').buffer);
		for (int i = 0; i < 8; i += 2) {
			assertTrue(t[i] >= page.getU() && t[i] <= page.getU2());
			assertTrue(t[i + 1] >= page.getV() && t[i + 1] <= page.getV2());
		}
		BitmapFontSprite text = new BitmapFontSprite(font);
		text.setText("Hi");
		assertTrue(text.getWidth() > 0);
		// The width of "Hi" is exactly the two glyphs' xadvance added together, with nothing else
		// between them.
		assertEquals(font.getGlyph('H').xadvance + font.getGlyph('i').xadvance, text.getWidth(), 1e-4f);

		TextureAtlas matching = PoolHelper.loadTextureAtlas("matching.pack");
		for (String name : new String[] { "mistral22", "mistral32" }) {
			// Each mistral font is built directly with the three-argument constructor and must
			// carry the digits, the dollar sign and the point.
			BitmapFont mistral = new BitmapFont(name + ".fnt", matching.findRegion(name), true);
			for (char c : "$0123456789.".toCharArray()) {
				assertNotNull(name + " glyph " + c, mistral.getGlyph(c));
			}
		}
	}

	@Test
	public void regionFontPutsRegionsSideBySide() {
		TextureAtlas atlas = PoolHelper.loadTextureAtlas("gameendbutton.pack");
		TextureRegion[] regions = { atlas.findRegion("("), atlas.findRegion(")"), atlas.findRegion("3") };
		TextRegionFontSprite text = new TextRegionFontSprite(null);
		// Regions pair with the characters of "()3" by position, so "(3)" uses regions 0, 2 and 1.
		// The width is the three source widths added.
		text.setRegion(regions, "()3");
		text.setText("(3)");
		float w = regions[0].getRegionSrcWidth() + regions[1].getRegionSrcWidth() + regions[2].getRegionSrcWidth();
		assertEquals(w, text.getWidth(), 1e-4f);
	}
}
