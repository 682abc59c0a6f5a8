package com.privalor.basket.particle;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.sprites.ImageSprite;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

/**
 * A fixed pool of particles drawing one texture. Owners set the fields of what alloc() returns;
 * with update on, tick moves each particle by (vx, vy) per tick and fades it out over dismiss
 * seconds per unit of alpha, freeing it at zero. Particles with alpha <= 0 are not drawn.
 */
public class StaticImageParticle extends SpriteBase {
	public static class ParticleSprite {
		public float x, y, vx, vy;
		/**
		 * Degrees.
		 */
		public float angle;
		/**
		 * Half the drawn width and height.
		 */
		public float radiusx, radiusy;
		public float dismiss;
		public float alpha, red, green, blue;
		boolean live;
	}

	private static class Snapshot {
		int count;
		Matrix[] matrices;
		float[] colors;
	}

	private static ByteBuffer texcoordBuffer = Util.createFloatBuffer(new float[] { 0, 0, 0, 1, 1, 0, 1, 1 });

	public boolean update = false;
	private ParticleSprite[] particles;
	private Texture texture;

	public StaticImageParticle(int capacity, Texture texture) {
		this.texture = texture;
		particles = new ParticleSprite[capacity];
		for (int i = 0; i < capacity; i++) {
			particles[i] = new ParticleSprite();
		}
	}

	/**
	 * A free particle reset to white, opaque and still, or null when all are in use.
	 */
	public ParticleSprite alloc() {
		for (ParticleSprite p : particles) {
			if (!p.live) {
				p.live = true;
				p.x = p.y = p.vx = p.vy = p.angle = 0;
				p.red = p.green = p.blue = p.alpha = 1;
				return p;
			}
		}
		return null;
	}

	public void clearAll() {
		for (ParticleSprite p : particles) {
			p.live = false;
		}
	}

	@Override
	public void tick(long dt) {
		if (!update) {
			return;
		}
		float t = dt * 0.001f;
		for (ParticleSprite p : particles) {
			if (p.live) {
				p.x += p.vx;
				p.y += p.vy;
				p.alpha -= t / p.dismiss;
				if (p.alpha <= 0) {
					p.live = false;
				}
			}
		}
	}

	@Override
	protected Object createSnapshotData() {
		return new Snapshot();
	}

	/**
	 * Owners move particles without a recommit call, so every commit copies all of them.
	 */
	@Override
	protected boolean commitTo(Engine engine, Object data) {
		Snapshot s = (Snapshot) data;
		if (s.matrices == null) {
			s.matrices = new Matrix[particles.length];
			for (int i = 0; i < particles.length; i++) {
				s.matrices[i] = new Matrix();
			}
			s.colors = new float[particles.length * 4];
		}
		MatrixStack stack = engine.getMatrixStack();
		s.count = 0;
		for (ParticleSprite p : particles) {
			if (!p.live || p.alpha <= 0) {
				continue;
			}
			float a = p.alpha > 1 ? 1 : p.alpha;
			Matrix m = s.matrices[s.count];
			stack.top().copyTo(m);
			m.pushTranslate2D(p.x, p.y);
			m.pushRotation2D(p.angle);
			m.pushScale2D(p.radiusx * 2, p.radiusy * 2);
			s.colors[s.count * 4] = p.red * a;
			s.colors[s.count * 4 + 1] = p.green * a;
			s.colors[s.count * 4 + 2] = p.blue * a;
			s.colors[s.count * 4 + 3] = a;
			s.count++;
		}
		return s.count > 0;
	}

	@Override
	public void render(GL20 gl, Object data) {
		Snapshot s = (Snapshot) data;
		checkProgram(gl);
		SpriteShaderProgram prog = spriteShaderProgramWithTexture;
		prog.use(gl);
		prog.setUniformTexture(texture);
		gl.glEnableVertexAttribArray(prog.getAttribLocation(0));
		gl.glEnableVertexAttribArray(prog.getAttribLocation(1));
		gl.glVertexAttribPointer(prog.getAttribLocation(0), 2, GL20.GL_FLOAT, false, 0, ImageSprite.vertexBuffer);
		gl.glVertexAttribPointer(prog.getAttribLocation(1), 2, GL20.GL_FLOAT, false, 0, texcoordBuffer);
		for (int i = 0; i < s.count; i++) {
			prog.setUniformVertexMatrix(s.matrices[i]);
			prog.setUniformColor(s.colors[i * 4], s.colors[i * 4 + 1], s.colors[i * 4 + 2], s.colors[i * 4 + 3]);
			gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
		}
	}
}
