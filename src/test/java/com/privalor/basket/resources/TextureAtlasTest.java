/*
 * Builds a TextureAtlas from a two-page .pack text and checks region lookup, texture coordinates
 * and a nine-patch. The pack is written into a temporary zip together with both PNG pages, and the
 * zip is opened through a fresh AssetManager. The context wrapper hands that AssetManager to the
 * atlas, so every file is read from the zip. tearDown clears HWResourceManager's active state
 * after the test.
 */
package com.privalor.basket.resources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A two-page .pack: regions by exact name with their page's coordinates, and a nine-patch from a
 * split.
 */
@RunWith(RobolectricTestRunner.class)
public class TextureAtlasTest {
	/**
	 * Page 1 (64x32) holds btn at (2, 4) with size 16x8, and the split region 9 at (32, 0) with
	 * size 32x32. Page 2 (16x16) holds other, 8x8 at the origin. A blank line and an image name
	 * start each page.
	 */
	private static final String PACK = "\n"
			+ "page.png\n"
			+ "size: 64,32\n"
			+ "format: RGBA8888\n"
			+ "filter: Linear,Linear\n"
			+ "repeat: none\n"
			+ "btn\n"
			+ "  rotate: false\n"
			+ "  xy: 2, 4\n"
			+ "  size: 16, 8\n"
			+ "  orig: 16, 8\n"
			+ "  offset: 0, 0\n"
			+ "  index: -1\n"
			+ "9\n"
			+ "  rotate: false\n"
			+ "  xy: 32, 0\n"
			+ "  size: 32, 32\n"
			+ "  split: 4, 6, 8, 2\n"
			+ "  pad: 0, 0, 0, 0\n"
			+ "  orig: 32, 32\n"
			+ "  offset: 0, 0\n"
			+ "  index: -1\n"
			+ "\n"
			+ "page2.png\n"
			+ "size: 16,16\n"
			+ "format: RGBA8888\n"
			+ "filter: Linear,Linear\n"
			+ "repeat: none\n"
			+ "other\n"
			+ "  rotate: false\n"
			+ "  xy: 0, 0\n"
			+ "  size: 8, 8\n"
			+ "  orig: 8, 8\n"
			+ "  offset: 0, 0\n"
			+ "  index: -1\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		HWResourceManager.clearActive();
	}

	/**
	 * A blank ARGB_8888 PNG of the size the pack declares for its page.
	 */
	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * A context whose assets are ui/test.pack and its two page images.
	 */
	private Context context() throws Exception {
		File zip = tmp.newFile("assets.zip");
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
		String[] names = { "assets/ui/test.pack", "assets/ui/page.png", "assets/ui/page2.png" };
		byte[][] data = { PACK.getBytes("UTF-8"), png(64, 32), png(16, 16) };
		for (int i = 0; i < names.length; i++) {
			z.putNextEntry(new ZipEntry(names[i]));
			z.write(data[i]);
			z.closeEntry();
		}
		z.close();
		// AssetManager's no-argument constructor and addAssetPath are reached by reflection. The
		// zip's entries under assets/ then open by paths such as ui/test.pack.
		final AssetManager assets = AssetManager.class.getConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	@Test
	public void regionsAndPatch() throws Exception {
		TextureAtlas atlas = new TextureAtlas(context(), "ui/test.pack");

		TextureAtlas.AtlasRegion btn = atlas.findRegion("btn");
		// For btn, u = 2/64, v = 4/32, u2 = (2 + 16)/64 and v2 = (4 + 8)/32, and the source size
		// is 16x8.
		assertArrayEquals(new float[] { 2 / 64f, 4 / 32f, 18 / 64f, 12 / 32f, 16, 8 },
				new float[] { btn.getU(), btn.getV(), btn.getU2(), btn.getV2(), btn.getRegionSrcWidth(), btn.getRegionSrcHeight() }, 1e-6f);
		// Lookup uses the whole name, so a prefix finds nothing, and neither does a pack key such
		// as size.
		assertNull(atlas.findRegion("bt"));
		assertNull(atlas.findRegion("size"));

		TextureAtlas.AtlasRegion other = atlas.findRegion("other");
		// other covers 8 of page 2's 16 px, so u2 = 0.5, and it is on a different texture from
		// page 1's btn.
		assertEquals(0.5f, other.getU2(), 0);
		assertNotSame(btn.getTexture(), other.getTexture());

		NinePatch patch = atlas.createPatch("9");
		// The 9 region lies on page 1, the same texture as btn.
		assertEquals(btn.getTexture(), patch.getTexture());
		patch.setPosition(0, 0, 100, 50);
		float[] v = patch.getVertices();
		// Nine slices × 8 floats = 72; each slice holds x, y, width, height, u, v, u span and v
		// span. Split 4, 6, 8, 2 gives left 4, right 6, top 8 and bottom 2. On 100x50 the centre
		// slice is 100 − 4 − 6 = 90 wide and 50 − 8 − 2 = 40 high at (4, 2). Its u starts at (32 +
		// 4)/64 and its v at (32 − 2)/32. The v spans are negative.
		assertEquals(72, v.length);
		// bottom-left patch: 4 x 2 at the origin, from the region's bottom-left texel corner up
		assertArrayEquals(new float[] { 0, 0, 4, 2, 32 / 64f, 1, 4 / 64f, -2 / 32f }, slice(v, 0), 1e-6f);
		// centre patch stretches
		assertArrayEquals(new float[] { 4, 2, 90, 40, 36 / 64f, 30 / 32f, 22 / 64f, -22 / 32f }, slice(v, 4), 1e-6f);
		// top-right patch: 6 x 8 in the corner
		assertArrayEquals(new float[] { 94, 42, 6, 8, 58 / 64f, 8 / 32f, 6 / 64f, -8 / 32f }, slice(v, 8), 1e-6f);
	}

	/**
	 * Copies the eight floats of the given slice out of the 72.
	 */
	private static float[] slice(float[] v, int patch) {
		float[] r = new float[8];
		System.arraycopy(v, patch * 8, r, 0, 8);
		return r;
	}
}
