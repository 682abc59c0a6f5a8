/*
 * Renders a single line of text from a tile font as one textured rectangle per character. setText
 * fills the per-character vertex and texture-coordinate buffers and measures width and height.
 * commitTo builds the transform from position, angle, scale and anchor, and stores it in the
 * snapshot with the buffers, color, texture and character count. The fixed-function and shader
 * render methods then draw the snapshot in batches. All instances share one index buffer for 32
 * rectangles, which is why drawing is split into batches of that size.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TextSprite extends SpriteBase {
	public static final int TEXT_ANCHOR_LEFT_TOP = 0;
	public static final int TEXT_ANCHOR_TOP = 1;
	public static final int TEXT_ANCHOR_RIGHT_TOP = 2;
	public static final int TEXT_ANCHOR_CENTER = 5;

	protected TileTextureFont font;
	protected Texture texture;

	protected ByteBuffer vertexBuffer = null;
	protected ByteBuffer texcoordBuffer = null;

	/**
	 * Set by setText: width is the laid-out line length and height the tallest glyph found.
	 */
	protected float width = 0, height = 0;
	public int anchor = TEXT_ANCHOR_LEFT_TOP;
	public float distance = 0;

	/**
	 * Number of characters in the buffers. It is -1 until setText runs, which keeps commitTo from
	 * drawing.
	 */
	int count = -1;
	public float angle = 0;
	public float scalex = 1;
	public float scaley = 1;

	public static final int MAX_SINGLE_DRAW_COUNT = 32;
	/**
	 * Holds six indices per rectangle for 32 rectangles, and every batch reuses it from its start.
	 */
	static ByteBuffer indexBuffer = ByteBuffer.allocateDirect(MAX_SINGLE_DRAW_COUNT * 6);
	static {
		indexBuffer.order(ByteOrder.nativeOrder());
		Util.writeRectsIndexBuffer(indexBuffer, MAX_SINGLE_DRAW_COUNT);
	}

	public TextSprite(TileTextureFont font) {
		setFont(font);
	}

	public void setFont(TileTextureFont font) {
		this.font = font;
		if (font != null) {
			this.texture = font.getTexture();
		}
	}

	public float getWidth() {
		return width;
	}

	/**
	 * Buffers are reallocated only when absent or too small for the new text. Shorter text reuses
	 * them, and only its first count characters are written.
	 */
	public void setText(CharSequence s) {
		if (vertexBuffer == null || this.count < s.length()) {
			vertexBuffer = Util.createFloatBuffer(s.length() * 4 * 2);
			texcoordBuffer = Util.createFloatBuffer(s.length() * 4 * 2);
		}
		this.count = s.length();
		float x = 0;
		height = 0;
		for (int i = 0; i < count; i++) {
			// distance is added before every character after the first, even unknown ones: widths
			// 10 and 12 with distance 2 put the second glyph at 12 and give width 24.
			if (i > 0) {
				x += distance;
			}
			int index = font.getIndexOf(s.charAt(i));
			// A character missing from the font gets a zero-size quad, so character i still maps
			// to slot i * 8 in both buffers.
			if (index < 0) {
				int offset = i * 4 * 2;
				Util.writeRect2D(texcoordBuffer, offset, 0, 0, 0, 0);
				Util.writeRect2D(vertexBuffer, offset, 0, 0, 0, 0);
			} else {
				float char_width = font.getWidth(index);
				float char_height = font.getHeight(index);
				int offset = i * 4 * 2;
				Util.copyFloatBuffer(texcoordBuffer, offset, font.getBuffer(index), 0, 8);
				Util.writeRect2D(vertexBuffer, offset, x, 0, char_width, char_height);
				x += char_width;
				if (this.height < char_height)
					this.height = char_height;
			}
		}
		width = x;
	}

	protected boolean commitTo(Engine engine, Object savedObj) {
		if (isVisible() && count > 0) {
			MatrixStack stack = engine.getMatrixStack();
			stack.push();
			stack.top().pushTranslate2D(x, y);
			stack.top().pushRotation2D(angle);
			stack.top().pushScale2D(scalex, scaley);
			// Anchor offsets shift the text by its measured size, so TEXT_ANCHOR_TOP with width 80
			// moves it 40 units left. Anchor values without a case act as left-top.
			switch (anchor) {
			case TEXT_ANCHOR_TOP:
				stack.top().pushTranslate2D(-width * 0.5f, 0);
				break;
			case TEXT_ANCHOR_RIGHT_TOP:
				stack.top().pushTranslate2D(-width, 0);
				break;
			case TEXT_ANCHOR_CENTER:
				stack.top().pushTranslate2D(-width * 0.5f, -height * 0.5f);
				break;
			case TEXT_ANCHOR_LEFT_TOP:
			default:
				break;
			}
			SpriteSnapshot state = (SpriteSnapshot) savedObj;
			if (state.vertexMatrix == null) {
				state.vertexMatrix = new Matrix();
			}
			stack.top().copyTo(state.vertexMatrix);
			state.vertexBuffer = vertexBuffer;
			state.texcoordBuffer = texcoordBuffer;
			state.red = red;
			state.green = green;
			state.blue = blue;
			state.alpha = alpha;
			state.texture = texture;

			// count is the character count, not a vertex count, and the render methods split it
			// into batches.
			state.count = count;

			// Popping after the copy leaves the shared stack as it was before this sprite.
			engine.getMatrixStack().pop();
			return true;
		} else {
			return false;
		}
	}

	public void render(GL10 gl, Object saved) {
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		SpriteSnapshot state = (SpriteSnapshot) saved;
		gl.glLoadMatrixf(state.vertexMatrix.getBuffer());
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		state.texture.bind();
		// Color is multiplied by alpha, so red 1 at alpha 0.5 is sent as 0.5.
		gl.glColor4f(state.red * state.alpha, state.green * state.alpha,
				state.blue * state.alpha, state.alpha);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		// characters are drawn in batches of MAX_SINGLE_DRAW_COUNT, then the remainder
		int num = state.count / MAX_SINGLE_DRAW_COUNT;
		int rema = state.count % MAX_SINGLE_DRAW_COUNT;
		int i = 0;
		// Each batch moves both pointers by 32 characters * 8 floats * 4 bytes = 1024 bytes, so
		// the shared indices, which start at 0, address that batch's quads. For 70 characters, two
		// full batches run at byte 0 and byte 1024.
		for (i = 0; i < num; i++) {
			int buffer_index = i * MAX_SINGLE_DRAW_COUNT * 4 * 2
					* (Float.SIZE >> 3);
			gl.glVertexPointerV(2, gl.GL_FLOAT, 0, state.vertexBuffer,
					buffer_index);
			gl.glTexCoordPointerV(2, gl.GL_FLOAT, 0, state.texcoordBuffer,
					buffer_index);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, MAX_SINGLE_DRAW_COUNT * 6,
					gl.GL_UNSIGNED_BYTE, indexBuffer);
		}
		// After the loop i equals num, so the remainder starts at the next batch: for 70
		// characters, 6 quads at byte 2048, drawn with 36 indices.
		if (rema > 0) {
			int buffer_index = i * MAX_SINGLE_DRAW_COUNT * 4 * 2
					* (Float.SIZE >> 3);
			gl.glVertexPointerV(2, gl.GL_FLOAT, 0, state.vertexBuffer,
					buffer_index);
			gl.glTexCoordPointerV(2, gl.GL_FLOAT, 0, state.texcoordBuffer,
					buffer_index);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, rema * 6, gl.GL_UNSIGNED_BYTE,
					indexBuffer);
		}
	}

	public void render(GL20 gl20, Object savedObj) {
		SpriteSnapshot state = (SpriteSnapshot) savedObj;
		checkProgram(gl20);
		SpriteShaderProgram prog = spriteShaderProgramWithTexture;
		prog.use(gl20);
		prog.setUniformTexture(state.texture);
		// A snapshot without a matrix is drawn with the identity transform.
		if (state.vertexMatrix != null) {
			prog.setUniformVertexMatrix(state.vertexMatrix);
		} else {
			prog.setUniformVertexMatrix(Matrix.IdentityMatrix);
		}
		prog.setUniformColor(state.red * state.alpha, state.green * state.alpha, state.blue * state.alpha, state.alpha);

		int num = state.count / MAX_SINGLE_DRAW_COUNT;
		int rema = state.count % MAX_SINGLE_DRAW_COUNT;
		int i = 0;
		gl20.glEnableVertexAttribArray(prog.getAttribLocation(0));
		gl20.glEnableVertexAttribArray(prog.getAttribLocation(1));
		// Batching matches the GL10 path, with attribute 0 taking positions and attribute 1
		// texture coordinates at the same byte offsets.
		for (i = 0; i < num; i++) {
			int buffer_index = i * MAX_SINGLE_DRAW_COUNT * 4 * 2
					* (Float.SIZE >> 3);
			gl20.glVertexAttribPointerV(prog.getAttribLocation(0), 2,
					gl20.GL_FLOAT, false, 0, state.vertexBuffer, buffer_index);
			gl20.glVertexAttribPointerV(prog.getAttribLocation(1), 2,
					gl20.GL_FLOAT, false, 0, state.texcoordBuffer, buffer_index);
			gl20.glDrawElements(gl20.GL_TRIANGLE_STRIP, MAX_SINGLE_DRAW_COUNT * 6,
					gl20.GL_UNSIGNED_BYTE, indexBuffer);
		}
		if (rema > 0) {
			int buffer_index = i * MAX_SINGLE_DRAW_COUNT * 4 * 2
					* (Float.SIZE >> 3);
			gl20.glVertexAttribPointerV(prog.getAttribLocation(0), 2,
					gl20.GL_FLOAT, false, 0, state.vertexBuffer, buffer_index);
			gl20.glVertexAttribPointerV(prog.getAttribLocation(1), 2,
					gl20.GL_FLOAT, false, 0, state.texcoordBuffer, buffer_index);
			gl20.glDrawElements(gl20.GL_TRIANGLE_STRIP, rema * 6,
					gl20.GL_UNSIGNED_BYTE, indexBuffer);
		}

	}
}
