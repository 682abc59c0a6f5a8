package com.privalor.basket.resources;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Regions read from a text .pack file in assets. Each page starts after a blank line (or at the
 * top) with its image file, relative to the .pack file, then header lines (size, format, filter,
 * repeat); each region is a name line followed by rotate, xy, size, optional split and pad, orig,
 * offset and index lines. Only xy, size and split are used: regions must be packed unrotated and
 * unstripped. Names are matched whole.
 */
public class TextureAtlas {
	public static class AtlasRegion extends TextureRegion {
		/**
		 * Nine-patch borders in px: left, right, top, bottom; null without a split line.
		 */
		int[] split;

		public AtlasRegion(Texture texture, float x, float y, float width, float height) {
			super(texture, x, y, width, height);
		}
	}

	private HashMap<String, AtlasRegion> regions = new HashMap<String, AtlasRegion>();

	public TextureAtlas(Context context, String packFile) {
		String dir = packFile.substring(0, packFile.lastIndexOf('/') + 1);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(packFile), "UTF-8"));
			Texture page = null;
			AtlasRegion region = null;
			String name = null;
			boolean pageNext = true;
			float x = 0, y = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int colon = line.indexOf(':');
				if (line.length() == 0) {
					pageNext = true;
				} else if (pageNext) {
					page = new Texture(context, dir + line);
					pageNext = false;
					name = null;
				} else if (colon < 0) {
					name = line;
				} else if (name != null) {
					// Lines before the first region name are the page header and are skipped.
					String key = line.substring(0, colon).trim();
					String[] v = line.substring(colon + 1).split(",");
					if (key.equals("xy")) {
						x = Float.parseFloat(v[0].trim());
						y = Float.parseFloat(v[1].trim());
					} else if (key.equals("size")) {
						region = new AtlasRegion(page, x, y, Float.parseFloat(v[0].trim()), Float.parseFloat(v[1].trim()));
						regions.put(name, region);
					} else if (key.equals("split")) {
						region.split = new int[4];
						for (int i = 0; i < 4; i++) {
							region.split[i] = Integer.parseInt(v[i].trim());
						}
					}
				}
			}
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException(packFile, e);
		}
	}

	/**
	 * The region with exactly this name, or null.
	 */
	public AtlasRegion findRegion(String name) {
		return regions.get(name);
	}

	/**
	 * A nine-patch over the named region, from its split line.
	 */
	public NinePatch createPatch(String name) {
		AtlasRegion region = regions.get(name);
		return new NinePatch(region, region.split[0], region.split[1], region.split[2], region.split[3]);
	}
}
