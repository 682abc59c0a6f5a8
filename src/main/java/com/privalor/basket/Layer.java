package com.privalor.basket;

import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.util.MatrixStack;

/**
 * A scene root. Its children are in logical px with the origin at the screen centre and y growing
 * downwards; (centerx, centery) is the point shown at the centre (camera shake).
 */
public class Layer extends SimpleContainer {
	public float width, height;
	public float hwidth, hheight;
	public float centerx, centery;

	public Layer(int capacity) {
		super(capacity);
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		hwidth = width / 2;
		hheight = height / 2;
		setNeedRecommit();
	}

	/**
	 * Ticks only the children with pending actions (such as MenuScene's slides): the scenes tick
	 * the children they animate themselves, and ticking those again would double their speed.
	 */
	@Override
	public void tick(long dt) {
		for (int i = 0; i < arrUsed; i++) {
			if (children[i].hasActions()) {
				children[i].tick(dt);
			}
		}
	}

	/**
	 * Sets the frame projection from width and height (not hwidth, hheight: MenuScene sets only
	 * the former); postcommit pops it.
	 */
	@Override
	public void precommit(Engine engine, RenderQueueManager manager) {
		MatrixStack stack = engine.getMatrixStack();
		stack.push();
		stack.top().loadOrtho2D(centerx, centery, width, height);
	}
}
