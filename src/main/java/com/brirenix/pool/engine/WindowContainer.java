package com.brirenix.pool.engine;

import com.privalor.basket.DrawableObject;
import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.opengl.GL20;

import java.nio.FloatBuffer;

/**
 * A container that draws its background and children only inside a windoww by windowh window
 * centred on (x, y), by scissoring: a drawable queued before them turns the scissor on and one
 * queued after turns it off.
 */
public class WindowContainer extends SimpleContainer {
	public float windoww, windowh;
	/**
	 * Left edge of the window in the parent's coordinates, updated on each commit.
	 */
	public float windowx;

	private Layer layer;

	private DrawableObject scissorOn = new DrawableObject() {
		@Override
		protected Object createSnapshotData() {
			return new int[4];
		}

		@Override
		protected boolean commitTo(Engine engine, Object data) {
			writeScissor(engine, (int[]) data);
			return true;
		}

		@Override
		public void render(GL20 gl, Object data) {
			int[] r = (int[]) data;
			gl.glEnable(GL20.GL_SCISSOR_TEST);
			gl.glScissor(r[0], r[1], r[2], r[3]);
		}
	};

	private DrawableObject scissorOff = new DrawableObject() {
		@Override
		public void render(GL20 gl, Object data) {
			gl.glDisable(GL20.GL_SCISSOR_TEST);
		}
	};

	public WindowContainer(int capacity, Layer layer) {
		super(capacity);
		this.layer = layer;
	}

	public boolean isInside(float x, float y) {
		return Math.abs(x - this.x) < windoww / 2 && Math.abs(y - this.y) < windowh / 2;
	}

	@Override
	public void commit(Engine engine, RenderQueueManager manager) {
		if (!visible || alpha == 0) {
			return;
		}
		windowx = x - windoww / 2;
		scissorOn.commit(engine, manager);
		super.commit(engine, manager);
		manager.add(scissorOff, null);
	}

	/**
	 * The window in surface px (x, y from the bottom-left, w, h), through the parent's matrix (to
	 * clip space; no rotation) and the layer's size in px (logical size / MotionService scale).
	 */
	private void writeScissor(Engine engine, int[] r) {
		FloatBuffer m = engine.getMatrixStack().top().getBuffer();
		float pw = layer.width / MotionService.xScale / 2;
		float ph = layer.height / MotionService.yScale / 2;
		float hw = Math.abs(m.get(0) * windoww / 2);
		float hh = Math.abs(m.get(5) * windowh / 2);
		float cx = m.get(0) * x + m.get(12);
		float cy = m.get(5) * y + m.get(13);
		r[0] = Math.round((cx - hw + 1) * pw);
		r[1] = Math.round((cy - hh + 1) * ph);
		r[2] = Math.round(hw * 2 * pw);
		r[3] = Math.round(hh * 2 * ph);
	}
}
