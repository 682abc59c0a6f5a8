package com.brirenix.pool;

import android.util.SparseArray;

import com.brirenix.pool.sprite.BitmapFont;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.Util;

import java.util.HashMap;

/**
 * Shared textures (by drawable id), atlases and fonts (by asset name). Its first use comes before
 * Main.app is set, so resources are read through Util.context.
 */
public final class PoolHelper {
	private static SparseArray<Texture> textures = new SparseArray<Texture>();
	private static HashMap<String, TextureAtlas> atlases = new HashMap<String, TextureAtlas>();
	private static HashMap<String, BitmapFont> fonts = new HashMap<String, BitmapFont>();

	private PoolHelper() {
	}

	public static Texture loadTexture(int resId) {
		Texture texture = textures.get(resId);
		if (texture == null) {
			texture = new Texture(Util.context, resId);
			textures.put(resId, texture);
		}
		return texture;
	}

	/**
	 * Forgets the cached texture; the caller unloads it from GL itself.
	 */
	public static void unLoadTexture(int resId) {
		textures.remove(resId);
	}

	public static TextureAtlas loadTextureAtlas(String assetName) {
		TextureAtlas atlas = atlases.get(assetName);
		if (atlas == null) {
			atlas = new TextureAtlas(Util.context, assetName);
			atlases.put(assetName, atlas);
		}
		return atlas;
	}

	public static BitmapFont loadBitmapFont(String fntAsset, TextureRegion page) {
		BitmapFont font = fonts.get(fntAsset);
		if (font == null) {
			font = new BitmapFont(fntAsset, page, true);
			fonts.put(fntAsset, font);
		}
		return font;
	}

	public static void onDestroy() {
		textures.clear();
		atlases.clear();
		fonts.clear();
	}
}
