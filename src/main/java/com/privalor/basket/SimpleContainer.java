package com.privalor.basket;

import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.util.MatrixStack;

/**
 * A container whose children are placed relative to its (x, y) and scaled by scalex, scaley.
 */
public class SimpleContainer extends ContainerBase {
	public float scalex = 1;
	public float scaley = 1;

	public SimpleContainer(int capacity) {
		super(capacity);
	}

	@Override
	public void precommit(Engine engine, RenderQueueManager manager) {
		MatrixStack stack = engine.getMatrixStack();
		stack.push();
		stack.top().pushTranslate2D(x, y);
		stack.top().pushScale2D(scalex, scaley);
	}

	@Override
	public void postcommit(Engine engine, RenderQueueManager manager) {
		engine.getMatrixStack().pop();
	}
}
