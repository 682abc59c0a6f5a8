/*
 * Draws the game's loading screen through either the fixed-function GL10 path or the shader-based
 * GL20 path. Both draw four layers: background, caption, progress track and a moving progress
 * knob. Every layer is the same unit quad from vertexBuffer, scaled and moved through a matrix
 * stack that starts from an orthographic projection of width by height. texcoordBuffer is
 * rewritten before each draw to choose the texture region. The load method for the matching GL
 * version must run before render, so both textures are uploaded and, on GL20, the shared static
 * shader as well.
 */
package com.brirenix.pool;

import com.privalor.basket.interfaces.Loading;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.HWResourceManager;
import com.privalor.basket.resources.Location;
import com.privalor.basket.resources.ShaderProgram;
import com.privalor.basket.resources.StringCodeLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

//画loading画面的
public class GameLoading implements Loading {

	private static final String fShaderSrcWithTexture = 		"precision mediump float;" +
			"uniform sampler2D u_texture;" +
			"varying vec2 v_texcoord;" +
			"void main()" +
			"{" +
			"\tgl_FragColor = texture2D(u_texture, v_texcoord);" +
			"}";


	public static final String vShaderSrcWithTexture = "precision mediump float;" +
			"uniform mat4 u_vmatrix;" +
			"attribute vec4 a_Position;" +
			"attribute vec2 a_texcoord;" +
			"varying vec2 v_texcoord;" +
			"void main()" +
			"{" +
			"\tgl_Position = u_vmatrix * a_Position;" +
			"\tv_texcoord = a_texcoord;" +
			"}";

	/**
	 * The attribute array fixes index 0 as a_Position and index 1 as a_texcoord, which
	 * render(GL20) relies on through getAttribLocation(0) and getAttribLocation(1). The field is
	 * static, so every instance shares one program object.
	 */
	protected static SpriteShaderProgram program = new SpriteShaderProgram(
			new StringCodeLocation(vShaderSrcWithTexture),
			new StringCodeLocation(fShaderSrcWithTexture),
			new String[] { "a_Position", "a_texcoord" });


	private Texture back = PoolHelper.loadTexture(R.drawable.bg_carpet);// 背景图

	private Texture loading = PoolHelper.loadTexture(R.drawable.loading);

	/**
	 * Each layer pushes once above the reset base and pops after drawing, so the stack never holds
	 * more than two levels and no layer's transform carries over to the next.
	 */
	MatrixStack stack = new MatrixStack(2);

	Matrix texcoordMatrix = new Matrix();
	/**
	 * Unit square centred on the origin, with corners in triangle-strip order (-0.5,-0.5),
	 * (-0.5,0.5), (0.5,-0.5), (0.5,0.5). Scaling it by w and h gives a w-by-h quad centred where
	 * the current matrix puts the origin.
	 */
	ByteBuffer vertexBuffer = Util.createFloatBuffer(new float[] {
			-0.5f, -0.5f, -0.5f,  0.5f,  0.5f,  -0.5f, 0.5f,  0.5f
	});   

	/**
	 * Both render methods overwrite this buffer through bglWriteRect2DPoint before every draw, so
	 * these starting values are replaced on the first frame.
	 */
	ByteBuffer texcoordBuffer = Util.createFloatBuffer(new float[] {
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f,  0.0f, 1.0f, 1.0f
	});   


	/**
	 * Projection size used by both render paths; it stays 800 by 480 until setSize is called.
	 */
	private float width = 800;
	private float height = 480;
	
	public void setSize(float w ,float h ){
		width = w;
		height = h ;
	}

	// 加载背景和loading纹理
	private void load(GLCommon gl){
		// The isLoaded checks let load be called repeatedly without uploading a texture twice.
		if (!back.isLoaded()) {
			back.load(gl);
		}
		if (!loading.isLoaded()) {
			loading.load(gl);
		}
	}

	public void load(GL10 gl) {
		load((GLCommon)gl);
	}

	// 同上，另外加载着色器
	public void load(GL20 gl) {
		load((GLCommon)gl);
		program.load(gl);
	}

	// 画游戏的loading图：背景、文字、进度条和进度块
	public void render(GL10 gl) {
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColor4f(1, 1, 1, 1);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// Every layer below starts from this freshly reset orthographic base.
		stack.reset();
		stack.top().loadOrtho2D(0, 0,width , height);

		// Set only once per frame, because all four layers share the same quad.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);

		// draw background
		stack.push();
		// The background is drawn at its own image size, not stretched to width and height.
		stack.top().pushScale2D(back.getImageWidth(), back.getImageHeight());
		gl.glLoadMatrixf(stack.top().getBuffer());
		back.bind();
		gl.bglWriteRect2DPoint(texcoordBuffer, 0, 0, back.getImageWidthProportion(), back.getImageHeightProportion());
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();

		// draw down words
		stack.push();
		stack.top().pushTranslate2D(0, -80);
		stack.top().pushScale2D(127, 49);
		gl.glLoadMatrixf(stack.top().getBuffer());
		loading.bind();
		gl.bglWriteRect2DPoint(texcoordBuffer, 0, 0.21875f, 0.49609375f, 0.765625f);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();

		// draw progress back
		stack.push();
		// No bind happens between the caption and this draw, so the progress track samples the
		// loading texture that is still bound.
		stack.top().pushScale2D(396, 24);
		gl.glLoadMatrixf(stack.top().getBuffer());
		gl.bglWriteRect2DPoint(texcoordBuffer, 0, 0, 0.98828125f, 0.1875f);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();

		// 取资源加载进度和游戏加载进度中较小的一个
		float t = (HWResourceManager.getLoadingFraction() - 0.5f);
		float t2 = (Main.app.GetLoadingFraction() - 0.5f);
		// Both fractions are shifted by -0.5 and the smaller is kept, so the knob follows
		// whichever loader is further behind. With fractions 0.25 and 0.8, t = -0.25, and times
		// 380 that gives -95. For fractions from 0 to 1 the knob's centre runs from -190 to +190,
		// inside the 396-wide track.
		t = t < t2 ? t : t2;

		// Only the upper end is clamped, so any fraction above 1 still stops the knob at +190.
		if (t > 0.5f) {
			t = 0.5f;
		}
		t *= 380;
		// draw progress front
		stack.push();
		stack.top().pushTranslate2D(t, 0);
		stack.top().pushScale2D(48, 48);
		gl.glLoadMatrixf(stack.top().getBuffer());
		gl.bglWriteRect2DPoint(texcoordBuffer, 0.50390625f, 0.21875f, 0.1875f, 0.75f);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();

		// Texturing and both client arrays are switched off again, so drawing after this call does
		// not inherit them.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	public void render(GL20 gl) {
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// The program must be current before any uniform is set, because glUniform calls write to
		// the active program.
		program.use(gl);

		stack.reset();
		stack.top().loadOrtho2D(0, 0,width, height);

		gl.glEnableVertexAttribArray(program.getAttribLocation(0));
		gl.glEnableVertexAttribArray(program.getAttribLocation(1));
		// Set once per frame, since every layer reuses vertexBuffer; the texcoord pointer is
		// re-set before each draw after the buffer is rewritten.
		gl.glVertexAttribPointer(program.getAttribLocation(0), 2, GL10.GL_FLOAT, false, 0, vertexBuffer);

		// draw background
		stack.push();
		stack.top().pushScale2D(back.getImageWidth(), back.getImageHeight());
		gl.bglWriteRect2DPoint(texcoordBuffer, 0, 0, back.getImageWidthProportion(), back.getImageHeightProportion());
		gl.glVertexAttribPointer(program.getAttribLocation(1), 2, GL10.GL_FLOAT, false, 0, texcoordBuffer);
		// The matrix is uploaded only after the layer's transforms are final, once for each draw.
		program.setUniformVertexMatrix(stack.top());
		program.setUniformTexture(back);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();

		// draw down words
		stack.push();
		stack.top().pushTranslate2D(0, -100);
		stack.top().pushScale2D(127, 49);
		gl.bglWriteRect2DPoint(texcoordBuffer, 0, 0.21875f, 0.49609375f, 0.765625f);
		gl.glVertexAttribPointer(program.getAttribLocation(1), 2, GL10.GL_FLOAT, false, 0, texcoordBuffer);
		program.setUniformVertexMatrix(stack.top());
		program.setUniformTexture(loading);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();

		// draw progress back
		stack.push();
		stack.top().pushScale2D(396, 24);
		gl.bglWriteRect2DPoint(texcoordBuffer, 0, 0, 0.98828125f, 0.1875f);
		gl.glVertexAttribPointer(program.getAttribLocation(1), 2, GL10.GL_FLOAT, false, 0, texcoordBuffer);
		// setUniformTexture is not called here or for the knob, so both layers sample the loading
		// texture left bound to unit 0 by the caption draw.
		program.setUniformVertexMatrix(stack.top());
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();

		// Same progress calculation as the GL10 path: the smaller fraction minus 0.5, capped at
		// 0.5, times 380.
		float t = HWResourceManager.getLoadingFraction() - 0.5f;
		float t2 = Main.app.GetLoadingFraction() - 0.5f;
		t = t < t2 ? t : t2;

		if (t > 0.5f) {
			t = 0.5f;
		}
		t *= 380;
		// draw progress front
		stack.push();
		stack.top().pushTranslate2D(t, 0);
		stack.top().pushScale2D(48, 48);
		gl.bglWriteRect2DPoint(texcoordBuffer, 0.50390625f, 0.21875f, 0.1875f, 0.75f);
		gl.glVertexAttribPointer(program.getAttribLocation(1), 2, GL10.GL_FLOAT, false, 0, texcoordBuffer);
		program.setUniformVertexMatrix(stack.top());
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();

		// Both attribute arrays are disabled again after the frame, so they are not left enabled
		// for other drawing.
		gl.glDisableVertexAttribArray(program.getAttribLocation(0));
		gl.glDisableVertexAttribArray(program.getAttribLocation(1));
	}


	// 带纹理的精灵着色器：顶点矩阵 u_vmatrix 和纹理 u_texture 两个 uniform
	protected static class SpriteShaderProgram extends ShaderProgram{

		private int uniform_vmatrix;
		private int uniform_texture;

		public SpriteShaderProgram(Location vShaderSrc,
				Location fShaderSrc, String[] attributes) {
			super(vShaderSrc, fShaderSrc, attributes);
		}

		/**
		 * The shaderId check turns later calls into no-ops once loading has succeeded. The version
		 * check protects the GL20 cast below.
		 */
		public void load(GLCommon gl) {
			if (shaderId == 0) {
				// 仅在 GL 2.0 及以上加载
				if (gl.glVersion() >= 131072) {
					GL20 gl20 = (GL20) gl;
					super.load(gl);
					// The uniform locations can only be looked up after super.load has produced
					// shaderId.
					uniform_texture = gl20.glGetUniformLocation(shaderId, "u_texture");
					uniform_vmatrix = gl20.glGetUniformLocation(shaderId, "u_vmatrix");
				}
			}
		}

		/**
		 * Works on the global GLHelper.gl20 context. It binds the texture to unit 0 and points the
		 * u_texture sampler at unit 0.
		 */
		public void setUniformTexture(Texture texture) {
			GLHelper.gl20.glActiveTexture(GL20.GL_TEXTURE0);
			texture.bind();
			GLHelper.gl20.glUniform1i(uniform_texture, 0);
		}

		public void setUniformVertexMatrix(Matrix mat) {
			// Uploads one untransposed 4x4 matrix taken from the matrix's buffer.
			GLHelper.gl20.glUniformMatrix4fv(uniform_vmatrix, 1, false, mat.getBuffer());
		}

	}
}
