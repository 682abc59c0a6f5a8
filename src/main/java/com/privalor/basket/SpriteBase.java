/*
 * Draws textured geometry from a snapshot through either a GL10 fixed-function path or a GL20
 * path, both taking their draw state from the snapshot. The GL20 path uses one shader program
 * shared by every instance: checkProgram activates and loads it on demand, then render binds
 * texture unit 0, the snapshot matrix and a colour with RGB multiplied by alpha, and feeds
 * two-float positions and texture coordinates as attributes 0 and 1 before drawing.
 */
package com.privalor.basket;

import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.Location;
import com.privalor.basket.resources.ShaderProgram;
import com.privalor.basket.resources.StringCodeLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;

import java.nio.ByteBuffer;

/**
 * A textured drawable. Subclasses fill a SpriteSnapshot in commitTo; render draws it with the
 * shared textured program, colour premultiplied by alpha.
 */
public class SpriteBase extends DrawableObject {

	/**
	 * Copy of what one draw needs, handed to the GL thread; mode, start and count pass straight to
	 * glDrawArrays.
	 */
	public static class SpriteSnapshot {
		/**
		 * Starts unlike any object stamp, so the first commit always fills the snapshot.
		 */
		public int datastamp = -1;
		public Matrix vertexMatrix;
		public ByteBuffer vertexBuffer;
		public ByteBuffer texcoordBuffer;
		public int mode;
		public int start;
		public int count;
		public Texture texture;
		public float red, green, blue, alpha;
	}

	/**
	 * Attribute 0 is the position, attribute 1 the texture coordinate.
	 */
	protected static class SpriteShaderProgram extends ShaderProgram {
		/**
		 * Looked up once after the program loads; until then they hold Java's default 0.
		 */
		private int uniform_texture, uniform_vmatrix, uniform_color;

		public SpriteShaderProgram(Location vShaderSrc, Location fShaderSrc, String[] attributes) {
			super(vShaderSrc, fShaderSrc, attributes);
		}

		@Override
		public void load(GLCommon gl) {
			// Runs only while shaderId is 0 and the context reports at least version 0x00020000,
			// which is what makes the GL20 cast below hold.
			if (shaderId == 0 && gl.glVersion() >= 0x00020000) {
				GL20 gl20 = (GL20) gl;
				super.load(gl);
				// Queried after super.load because they name uniforms in the program held by
				// shaderId.
				uniform_texture = gl20.glGetUniformLocation(shaderId, "u_texture");
				uniform_vmatrix = gl20.glGetUniformLocation(shaderId, "u_vmatrix");
				uniform_color = gl20.glGetUniformLocation(shaderId, "u_color");
			}
		}

		public void setUniformTexture(Texture texture) {
			// The sampler uniform is set to 0 to match this unit; changing one means changing the
			// other.
			GLHelper.gl20.glActiveTexture(GL20.GL_TEXTURE0);
			texture.bind();
			GLHelper.gl20.glUniform1i(uniform_texture, 0);
		}

		public void setUniformVertexMatrix(Matrix matrix) {
			// transpose is false because Matrix keeps its values column-major, as GL expects.
			GLHelper.gl20.glUniformMatrix4fv(uniform_vmatrix, 1, false, matrix.getBuffer());
		}

		public void setUniformColor(float r, float g, float b, float a) {
			GLHelper.gl20.glUniform4f(uniform_color, r, g, b, a);
		}
	}

	private static final String vShaderSrc = "precision mediump float;" +
			"uniform mat4 u_vmatrix;" +
			"attribute vec4 a_Position;" +
			"attribute vec2 a_texcoord;" +
			"varying vec2 v_texcoord;" +
			"void main()" +
			"{" +
			"\tgl_Position = u_vmatrix * a_Position;" +
			"\tv_texcoord = a_texcoord;" +
			"}";

	private static final String fShaderSrc = "precision mediump float;" +
			"uniform sampler2D u_texture;" +
			"uniform vec4 u_color;" +
			"varying vec2 v_texcoord;" +
			"void main()" +
			"{" +
			"\tgl_FragColor = texture2D(u_texture, v_texcoord) * u_color;" +
			"}";

	/**
	 * Attribute names are listed in index order, position then texture coordinate.
	 */
	protected static SpriteShaderProgram spriteShaderProgramWithTexture = new SpriteShaderProgram(
			new StringCodeLocation(vShaderSrc), new StringCodeLocation(fShaderSrc),
			new String[] { "a_Position", "a_texcoord" });

	@Override
	protected Object createSnapshotData() {
		return new SpriteSnapshot();
	}

	public boolean isOnScreen() {
		return true;
	}

	/**
	 * Compiles the shared program on first use (GL thread).
	 */
	protected void checkProgram(GL20 gl) {
		// Called on every GL20 render, so each step runs only while its flag reports it undone.
		if (!spriteShaderProgramWithTexture.isActived()) {
			spriteShaderProgramWithTexture.active();
		}
		if (!spriteShaderProgramWithTexture.isLoaded()) {
			spriteShaderProgramWithTexture.load(gl);
		}
	}

	@Override
	public void render(GL10 gl, Object snapshot) {
		SpriteSnapshot ss = (SpriteSnapshot) snapshot;
		gl.glLoadMatrixf(ss.vertexMatrix.getBuffer());
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		ss.texture.bind();
		// Premultiplied colour: red 1, green 0.5, blue 0, alpha 0.5 becomes (0.5, 0.25, 0, 0.5).
		gl.glColor4f(ss.red * ss.alpha, ss.green * ss.alpha, ss.blue * ss.alpha, ss.alpha);
		// An enabled colour array would take precedence over the constant colour just set.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		// Two floats per vertex, tightly packed (stride 0), for positions and texture coordinates
		// alike.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, ss.vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, ss.texcoordBuffer);
		gl.glDrawArrays(ss.mode, ss.start, ss.count);
	}

	@Override
	public void render(GL20 gl, Object snapshot) {
		SpriteSnapshot ss = (SpriteSnapshot) snapshot;
		// Precedes use so the program exists even on the first frame drawn.
		checkProgram(gl);
		SpriteShaderProgram prog = spriteShaderProgramWithTexture;
		prog.use(gl);
		prog.setUniformTexture(ss.texture);
		prog.setUniformVertexMatrix(ss.vertexMatrix);
		prog.setUniformColor(ss.red * ss.alpha, ss.green * ss.alpha, ss.blue * ss.alpha, ss.alpha);
		gl.glEnableVertexAttribArray(prog.getAttribLocation(0));
		gl.glEnableVertexAttribArray(prog.getAttribLocation(1));
		gl.glVertexAttribPointer(prog.getAttribLocation(0), 2, GL20.GL_FLOAT, false, 0, ss.vertexBuffer);
		gl.glVertexAttribPointer(prog.getAttribLocation(1), 2, GL20.GL_FLOAT, false, 0, ss.texcoordBuffer);
		gl.glDrawArrays(ss.mode, ss.start, ss.count);
	}
}
