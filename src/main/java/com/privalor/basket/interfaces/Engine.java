/*
 * Services the engine offers its objects: the shared matrix stack, the loading screen, texture
 * unloading and lifecycle control.
 */
package com.privalor.basket.interfaces;

import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.MatrixStack;

public interface Engine {
	public MatrixStack getMatrixStack();

	public void setLoading(Loading loading);

	public void unLoadTexture(Texture texture);

	public void pause();

	public void resume();

	public void destroy();
}
