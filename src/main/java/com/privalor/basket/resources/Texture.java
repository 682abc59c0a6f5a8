package com.privalor.basket.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.util.GLHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image from a drawable resource or an asset file. Its size is read at construction, without
 * density scaling, so it is known before any GL context; the pixels go to GL on load, on the GL
 * thread. The texture is exactly the image size (no padding). A new texture is queued for the
 * loading screen.
 */
public class Texture implements HWResource {
	/**
	 * GL_LINEAR or GL_NEAREST, for both the min and mag filter.
	 */
	public static int texture_filter = GLCommon.GL_LINEAR;

	public int width, height;

	private Context context;
	private int resId;
	private String assetPath;
	private int textureId = 0;
	private boolean isActived;

	public Texture(Context context, int resId) {
		this.context = context;
		this.resId = resId;
		decode(true);
		active();
	}

	public Texture(Context context, String assetPath) {
		this.context = context;
		this.assetPath = assetPath;
		decode(true);
		active();
	}

	private Bitmap decode(boolean boundsOnly) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		opts.inJustDecodeBounds = boundsOnly;
		Bitmap bitmap;
		if (assetPath == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId, opts);
		} else {
			try {
				InputStream in = context.getAssets().open(assetPath);
				bitmap = BitmapFactory.decodeStream(in, null, opts);
				in.close();
			} catch (IOException e) {
				throw new RuntimeException(assetPath, e);
			}
		}
		width = opts.outWidth;
		height = opts.outHeight;
		return bitmap;
	}

	public void load(GLCommon gl) {
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		textureId = ids[0];
		gl.glBindTexture(GLCommon.GL_TEXTURE_2D, textureId);
		gl.glTexParameterf(GLCommon.GL_TEXTURE_2D, GLCommon.GL_TEXTURE_MIN_FILTER, texture_filter);
		gl.glTexParameterf(GLCommon.GL_TEXTURE_2D, GLCommon.GL_TEXTURE_MAG_FILTER, texture_filter);
		gl.glTexParameterf(GLCommon.GL_TEXTURE_2D, GLCommon.GL_TEXTURE_WRAP_S, GLCommon.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GLCommon.GL_TEXTURE_2D, GLCommon.GL_TEXTURE_WRAP_T, GLCommon.GL_CLAMP_TO_EDGE);
		Bitmap bitmap = decode(false);
		GLUtils.texImage2D(GLCommon.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		// Registered so onDeviceLost marks it unloaded.
		HWResourceManager.registerResource(this);
	}

	/**
	 * Deletes the GL texture and drops it from the manager's lists; a later bind loads it again.
	 */
	public void unload(GLCommon gl) {
		if (textureId != 0) {
			gl.glDeleteTextures(1, new int[] { textureId }, 0);
			textureId = 0;
		}
		HWResourceManager.unLoadResource(this);
		HWResourceManager.unLoadActive(this);
		isActived = false;
	}

	/**
	 * Binds on the GL thread, loading first if needed (textures made after the loading screen).
	 */
	public void bind() {
		if (textureId == 0) {
			load(GLHelper.gl20);
		}
		GLHelper.gl20.glBindTexture(GLCommon.GL_TEXTURE_2D, textureId);
	}

	public boolean isLoaded() {
		return textureId != 0;
	}

	public void setUnloaded() {
		textureId = 0;
	}

	public void active() {
		if (!isActived) {
			HWResourceManager.activeResource(this);
			isActived = true;
		}
	}

	public void onDeactive() {
		isActived = false;
	}

	public float getImageWidth() {
		return width;
	}

	public float getImageHeight() {
		return height;
	}

	public float getTextureWidth() {
		return width;
	}

	public float getTextureHeight() {
		return height;
	}

	/**
	 * The share of the texture the image covers: all of it, as there is no padding.
	 */
	public float getImageWidthProportion() {
		return 1;
	}

	public float getImageHeightProportion() {
		return 1;
	}
}
