/*
 * Draws a textured, lit, rotating ball as an engine sprite, with a fixed-function path and a
 * shader path. commitTo copies the current transform, orientation quaternion and colour into a
 * per-sprite Snapshot, and the matching render overload reads from that snapshot. The
 * fixed-function path draws a sphere mesh as one triangle strip and places a directional light
 * derived from the quaternion. The shader path draws a single quad and rebuilds the sphere per
 * fragment, rotating each surface point before mapping it to texture coordinates. Mesh buffers and
 * the shader program are static, built once in the class initializer and shared by all instances.
 */
package com.brirenix.pool.engine;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.math.Quaternion;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.Location;
import com.privalor.basket.resources.ShaderProgram;
import com.privalor.basket.resources.StringCodeLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

public class BallSprite extends SpriteBase {
	protected Texture texture;
	
	/**
	 * The array sizes in prepareBuffer match the mesh only for these values: 6*6+1 = 37 vertices
	 * (two poles plus five rings of seven) and 14*6 = 84 strip indices.
	 */
	public static final int BALL_LEVELS    = 6;
	public static final int BALL_LEVELNUM  = 6;

	protected static int pointCount;
	protected static int indexCount;
	protected static ByteBuffer indexBuffer;
	public static ByteBuffer vertexBuffer;
	public static ByteBuffer texcoordBuffer;
	
	/**
	 * These are the corners of a 2x2 square in strip order. The shader path draws only this quad,
	 * and the fragment shader cuts the ball out of it.
	 */
	protected static ByteBuffer vertexBufferForGL2 = Util.createFloatBuffer(new float[] {
		-1, -1,
		-1,  1,
		 1, -1,
		 1,  1
	});
	
	// builds the sphere mesh: two poles plus rings of (BALL_LEVELS + 1) vertices, drawn as a triangle strip
	private static void prepareBuffer () {
		pointCount = 6 * BALL_LEVELNUM + 1;
		float[] vb = new float[pointCount * 3];
		float[] tb = new float[pointCount * 2];
		short[] ib = new short[14 * (BALL_LEVELNUM)];
		
		// da and dd hold the sine and cosine of each step of 360/BALL_LEVELS around a ring. The
		// extra slot repeats index 0, so each ring ends with a seam vertex at its first position
		// whose texture u is 1 instead of 0.
		float[] dd = new float[BALL_LEVELS + 1];
		float[] da = new float[BALL_LEVELS + 1];
		
		for (int i = 0; i < BALL_LEVELS; i++) {
			da[i] = MathUtil.sin(i * 360f / BALL_LEVELS);
			dd[i] = MathUtil.cos(i * 360f / BALL_LEVELS);
		}
		da[BALL_LEVELS] = da[0];
		dd[BALL_LEVELS] = dd[0];
		
		int v = 0, t = 0;
		for (int i = 0; i <= BALL_LEVELS; i++) {
			// The south pole sits at y = -1 with texture v = 0. The north pole, at i ==
			// BALL_LEVELS, gets y = 1 and v = 1.
			if (i == 0) {
				vb[v++] = 0;
				vb[v++] = -1;
				vb[v++] = 0;
				
				tb[t++] = .5f;
				tb[t++] = 0;
				continue;
			} else
			if (i == BALL_LEVELS) {
				vb[v++] = 0;
				vb[v++] = 1;
				vb[v++] = 0;
				
				tb[t++] = .5f;
				tb[t++] = 1;
				continue;
			}
			
			// For i = 1, ycos = cos 150 ≈ -0.866; for i = 5, ycos = cos 30 ≈ 0.866. z_factor is
			// the ring radius, which keeps every vertex on the unit sphere.
			float ycos = MathUtil.cos(180f - 180f * i / BALL_LEVELS);
			float z_factor = MathUtil.sqrt(1 - ycos * ycos);
			for (int j = 0; j <= BALL_LEVELS; j++) {
				vb[v++] = -z_factor * da[j];
				vb[v++] = ycos;
				vb[v++] = -z_factor * dd[j];
				
				tb[t++] = j * (1f / BALL_LEVELS);
				tb[t++] = i * (1f / BALL_LEVELS);
			}
		}
		
		// The count comes from what was written: 2 poles + 5 rings × 7 = 37.
		pointCount = v / 3;
		
		int i = 0, last = 0, size = pointCount, cur = size - 1;
		for (int z = 0; z < BALL_LEVELS; z++) {
			// Each band pairs a lower row with an upper row. In the first band, the lower row is
			// the south pole (index 0); in the last band, the upper row is the north pole (size -
			// 1 = 36). The pole repeats for every j, forming a fan. For example, z = 5 gives
			// last_base = 29 and pairs 29..35 with 36.
			int last_base = z == 0 ? 0 : 1 + (z - 1) * (BALL_LEVELS + 1);
			int cur_base  = z + 1 == BALL_LEVELS ? size - 1 : 1 + (z + 0) * (BALL_LEVELS + 1);
			
			for (int j = 0; j <= BALL_LEVELS; j++) {
				int p = last_base + j;
				int q = cur_base  + j;
				
				// The seam vertex shares its position with its ring's first vertex, so the
				// triangles linking one band's end to the next band's start have zero area.
				ib[i++] = (short) (z == 0           ? last : p);
				ib[i++] = (short) (z + 1 == BALL_LEVELS ? cur  : q);
			}
		}
		
		// This is 2 × 7 × 6 = 84, the whole strip.
		indexCount = i;
		
		texcoordBuffer = Util.createFloatBuffer(tb);
		vertexBuffer = Util.createFloatBuffer(vb);
		indexBuffer  = Util.createShortBuffer(ib);
	}
	
	public int id;
	public float scale = 1;
	
	public BallSprite () {
	}
	
	public BallSprite (Texture texture) {
		setTexture(texture);
	}
	
	/**
	 * The texture is compared by reference, and a recommit is requested only when the texture
	 * actually changes.
	 */
	public void setTexture (Texture texture) {
		if (this.texture != texture) {
			this.texture = texture;
			setNeedRecommit();
		}
	}
	
	public Texture getTexture () {
		return texture;
	}
	
	/**
	 * This holds one commit's values, so render works from the transform, colour and orientation
	 * fixed at commit time.
	 */
	private static class Snapshot {
		Matrix matrix = new Matrix();
		float red, green, blue, alpha;
		Quaternion quat = new Quaternion();
	}

	@Override
	protected Object createSnapshotData () {
		return new Snapshot();
	}
	
	/**
	 * Caches the shader's uniform locations after linking. The setters write through
	 * GLHelper.gl20, so they are called after program.use.
	 */
	protected static class SpriteShaderProgram extends ShaderProgram {
		private int uniform_texture, uniform_vmatrix, uniform_ballMatrix, uniform_color;
		boolean withTexture;

		public SpriteShaderProgram (Location vertexProgram,
				Location fragmentProgram, String[] attribs,
				boolean withTexture) {
			super(vertexProgram, fragmentProgram, attribs);
			this.withTexture =  withTexture;
		}
		
		@Override
		public void load (GLCommon gl) {
			// Loads only while no shader id exists yet, and only when the reported version passes
			// the check guarding the GL20 cast.
			if (shaderId == 0 && gl.glVersion() >= 131072) {
				GL20 gl20 = (GL20)gl;
				super.load(gl);
				
				if (withTexture) {
					uniform_texture = gl20.glGetUniformLocation(shaderId, "u_texture");
				}
				uniform_vmatrix = gl20.glGetUniformLocation(shaderId, "u_vmatrix");
                uniform_ballMatrix = gl20.glGetUniformLocation(shaderId, "u_ballMatrix");
                uniform_color = gl20.glGetUniformLocation(shaderId, "u_Color");
			}
		}
		
		public void setUniformTexture (Texture texture) {
			if(withTexture) {
				GLHelper.gl20.glActiveTexture(GL10.GL_TEXTURE0);
				texture.bind();
				
				// the sampler reads from texture unit 0
				GLHelper.gl20.glUniform1i(uniform_texture, 0);
			}
		}
		
		public void setUniformVertexMatrix (Matrix matrix) {
			GLHelper.gl20.glUniformMatrix4fv(uniform_vmatrix, 1, false, matrix.getBuffer());
		}

		public void setUniformBallMatrix (Matrix matrix) {
			GLHelper.gl20.glUniformMatrix4fv(uniform_ballMatrix, 1, false, matrix.getBuffer());
		}

		public void setUniformColor (float r, float g, float b, float a) {
			GLHelper.gl20.glUniform4f(uniform_color, r, g, b, a);
		}
	}
	
	protected static SpriteShaderProgram program = null;

	
	@Override
	protected boolean commitTo (Engine e, Object data) {
		// An invisible sprite returns false and leaves the snapshot untouched.
		if (isVisible() == false) return false;

		Snapshot self = (Snapshot) data;
		
		// The ball is placed by translating and scaling the engine stack's top matrix. x, y and
		// the colour fields come from SpriteBase.
		e.getMatrixStack().top().copyTo(self.matrix);
		self.matrix.pushTranslate2D(x, y);
		self.matrix.pushScale2D(scale, scale);
		
		self.quat.copyFrom(quat);
		self.red   = red;
		self.blue  = blue;
		self.green = green;
		self.alpha = alpha;
		return true;
	}

	/**
	 * quat is the orientation copied at each commit. lightDir and rotation are scratch objects
	 * reused on every render.
	 */
	Quaternion quat = new Quaternion();
	Quaternion lightDir = new Quaternion();
	Matrix rotation = new Matrix();

	@Override
	public void render (GL10 gl, Object data) {
		Snapshot self = (Snapshot) data;
		
		// The light direction is the snapshot quaternion with its components swapped and one
		// negated, then multiplied by that quaternion.
		lightDir.c = self.quat.z;
		lightDir.x = -self.quat.y;
		lightDir.y = self.quat.x;
		lightDir.z = self.quat.c;
		lightDir.mulWith(self.quat);
		
		// The quaternion is conjugated in place, so the mesh gets the inverse of the rotation used
		// for lightDir.
		self.quat.getConjugate(self.quat);
		self.quat.getMatrix(rotation);
		self.matrix.multiWith(rotation);
		
		gl.glLoadMatrixf(self.matrix.getBuffer());
		texture.bind();
		
		// A w of 0 makes LIGHT0 directional. Colour is premultiplied by alpha, so red 1 at alpha
		// 0.5 is sent as 0.5.
		gl.glLightf4(GL10.GL_LIGHT0, GL10.GL_POSITION, lightDir.x, lightDir.y, lightDir.z, 0);
		gl.glColor4f(self.red * self.alpha, self.green * self.alpha, self.blue * self.alpha, self.alpha);
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
	}

	@Override
	public void render (GL20 gl, Object data) {
		checkProgram(gl);
		program.use(gl);
		program.setUniformTexture(texture);
		
		Snapshot self = (Snapshot) data;
		program.setUniformVertexMatrix(self.matrix);
		// Unlike the GL10 path, the shader receives the unconjugated quaternion's matrix and
		// applies it to points on the ball surface.
		self.quat.getMatrix(rotation);
		program.setUniformBallMatrix(rotation);
		program.setUniformColor(self.red * self.alpha, self.green * self.alpha, self.blue * self.alpha, self.alpha);
		
		gl.glEnableVertexAttribArray(program.getAttribLocation(0));
		gl.glVertexAttribPointer(program.getAttribLocation(0), 2, GL10.GL_FLOAT, false, 0, vertexBufferForGL2);
		gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
	}

	
	@Override
	protected void checkProgram (GL20 gl) {
		// The shared program is activated, then loaded, on first use by any ball.
		if (program.isActived() == false) {
			program.active();
		}
		if (program.isLoaded() == false) {
			program.load(gl);
		}
	}


    /**
     * The vertex shader passes the quad's xy, in -1..1, through as v_ballPosition.
     */
    private final static String vShaderSrc = "" +
			"precision mediump float;" +
            "uniform mat4 u_vmatrix;" +
            "attribute vec4 a_Position;" +
            "varying vec2 v_ballPosition;" +
            "void main(){" +
            "\t gl_Position = u_vmatrix * a_Position;" +
            "\t v_ballPosition = a_Position.xy;" +
            "}";
    /**
     * r is the squared distance from the quad centre, and fragments past 0.9 are discarded, so the
     * edge falls at about 0.95. Each kept point is lifted to z = sqrt(1 - r), shaded by 0.7*z +
     * 0.3 and rotated. u comes from the angle about y, mirrored around 0.5 by the sign of x, and v
     * is acos(-y)/pi. For example, the centre under identity rotation gives full brightness and
     * texcoord (0.5, 0.5).
     */
    private final static String fShaderSrc = "" +
            "precision mediump float;" +
            "uniform sampler2D u_texture;" +
            "uniform mat4 u_ballMatrix;" +
            "uniform vec4 u_Color;" +
            "varying vec2 v_ballPosition;" +
            "void main(){" +
            "\t float r = dot(v_ballPosition.xy, v_ballPosition.xy);" +
            "\t if (r > 0.9){" +
            "\t\tdiscard;" +
            "\t } else {" +
            "\t\tvec4 realP = vec4(v_ballPosition.x, v_ballPosition.y, sqrt(1.0 - r), 1.0);" +
            "\t\tfloat lightv = dot(realP.xyz, vec3(0.0, 0.0, 1.0)) * 0.7 + 0.3;" +
            "\t\trealP = u_ballMatrix * realP;" +
			"\t\tvec2 texcoord = vec2(acos(clamp(realP.z/ sqrt(max(1.0 - realP.y * realP.y, 0.0)), -1.0, 1.0)) / 6.283185307179586476925286766559" +
			"\t\t\t\t\t,acos(-realP.y) / 3.1415926535897932384626433832795);" +
            "\t\ttexcoord.x = texcoord.x * (1.0 - step(realP.x, 0.0)*2.0) + 0.5;" +
            "\t\tvec4 retColor = texture2D(u_texture, texcoord);" +
			"\t\tgl_FragColor = u_Color * vec4(lightv * retColor.xyz, retColor.w); " +
            "\t }" +
            "}";

	static {
		// The mesh is built before any instance exists. The program is only constructed here;
		// checkProgram loads it lazily.
		prepareBuffer();
		program = new SpriteShaderProgram(new StringCodeLocation(vShaderSrc), new StringCodeLocation(fShaderSrc), new String[]{"a_Position"}, true);
	}
}
