package com.privalor.basket.resources;

import com.privalor.basket.opengl.GLCommon;

/**
 * A GL object that HWResourceManager loads on the GL thread and resets when the context is lost.
 */
public interface HWResource {
	public boolean isLoaded();

	public void setUnloaded();

	public void load(GLCommon gl);

	public void onDeactive();
}
