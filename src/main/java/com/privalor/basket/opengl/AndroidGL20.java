/*
 * Implements GL20 by forwarding each call to the static GLES20 method of the same name, with three
 * helpers of its own. glVertexAttribPointerV sets an attribute pointer at a byte offset without
 * moving the caller's buffer, and bglCompileShader and bglLinkProgram create, build and check a
 * shader or program, deleting it and throwing RuntimeException with the driver's log when the
 * status is GL_FALSE. bglWriteRect2DPoint delegates to Util.writeRect2D at offset 0.
 */
package com.privalor.basket.opengl;

import android.opengl.GLES20;

import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * GL20 over android.opengl.GLES20; use it on the GL thread only.
 */
public class AndroidGL20 implements GL20 {

	/**
	 * Always reports 2.0, the value SpriteShaderProgram.load compares against before casting to
	 * GL20.
	 */
	public int glVersion() {
		return 0x00020000;
	}

	public void glViewport(int x, int y, int width, int height) {
		GLES20.glViewport(x, y, width, height);
	}

	public void glScissor(int x, int y, int width, int height) {
		GLES20.glScissor(x, y, width, height);
	}

	public void glClearColor(float red, float green, float blue, float alpha) {
		GLES20.glClearColor(red, green, blue, alpha);
	}

	public void glClear(int mask) {
		GLES20.glClear(mask);
	}

	public void glEnable(int cap) {
		GLES20.glEnable(cap);
	}

	public void glDisable(int cap) {
		GLES20.glDisable(cap);
	}

	public void glBlendFunc(int sfactor, int dfactor) {
		GLES20.glBlendFunc(sfactor, dfactor);
	}

	public void glDrawArrays(int mode, int first, int count) {
		GLES20.glDrawArrays(mode, first, count);
	}

	public void glDrawElements(int mode, int count, int type, Buffer indices) {
		GLES20.glDrawElements(mode, count, type, indices);
	}

	public void glGenTextures(int n, int[] textures, int offset) {
		GLES20.glGenTextures(n, textures, offset);
	}

	public void glBindTexture(int target, int texture) {
		GLES20.glBindTexture(target, texture);
	}

	public void glTexParameterf(int target, int pname, float param) {
		GLES20.glTexParameterf(target, pname, param);
	}

	public void glDeleteTextures(int n, int[] textures, int offset) {
		GLES20.glDeleteTextures(n, textures, offset);
	}

	/**
	 * Offset 0 puts the rect at the start of b, as GLCommon documents.
	 */
	public void bglWriteRect2DPoint(ByteBuffer b, float x, float y, float width, float height) {
		Util.writeRect2D(b, 0, x, y, width, height);
	}

	public void glActiveTexture(int texture) {
		GLES20.glActiveTexture(texture);
	}

	public void glUseProgram(int program) {
		GLES20.glUseProgram(program);
	}

	public void glDeleteShader(int shader) {
		GLES20.glDeleteShader(shader);
	}

	public void glDeleteProgram(int program) {
		GLES20.glDeleteProgram(program);
	}

	public void glBindAttribLocation(int program, int index, String name) {
		GLES20.glBindAttribLocation(program, index, name);
	}

	public int glGetAttribLocation(int program, String name) {
		return GLES20.glGetAttribLocation(program, name);
	}

	public int glGetUniformLocation(int program, String name) {
		return GLES20.glGetUniformLocation(program, name);
	}

	public void glUniform1i(int location, int x) {
		GLES20.glUniform1i(location, x);
	}

	public void glUniform4f(int location, float x, float y, float z, float w) {
		GLES20.glUniform4f(location, x, y, z, w);
	}

	public void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value) {
		GLES20.glUniformMatrix4fv(location, count, transpose, value);
	}

	public void glEnableVertexAttribArray(int index) {
		GLES20.glEnableVertexAttribArray(index);
	}

	public void glDisableVertexAttribArray(int index) {
		GLES20.glDisableVertexAttribArray(index);
	}

	public void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr) {
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, ptr);
	}

	/**
	 * ptr must be a ByteBuffer; any other Buffer fails the cast with ClassCastException.
	 */
	public void glVertexAttribPointerV(int index, int size, int type, boolean normalized, int stride, Buffer ptr, int byteOffset) {
		// A view is moved, not the caller's buffer, which other threads may be reading.
		ByteBuffer view = ((ByteBuffer) ptr).duplicate();
		// clear resets the view's position to 0 and its limit to capacity, so byteOffset counts
		// from the buffer's start whatever its current limit; byteOffset 8 skips two floats.
		view.clear();
		view.position(byteOffset);
		// GLES20 reads from the buffer's position, which is why the offset is applied through the
		// view.
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, view);
	}

	public int bglCompileShader(int type, String source) {
		// The handle is created first so it can be deleted when compilation fails, leaving no
		// shader behind on the error path.
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		// Starts as success: the driver always overwrites it (a GL stand-in may not).
		int[] status = { GLES20.GL_TRUE };
		// Writes GL_COMPILE_STATUS into status[0]; only an explicit GL_FALSE counts as failure.
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == GLES20.GL_FALSE) {
			// The log is fetched before deletion, since it belongs to the shader object.
			String log = GLES20.glGetShaderInfoLog(shader);
			GLES20.glDeleteShader(shader);
			throw new RuntimeException("shader compile failed: " + log);
		}
		// The caller owns the returned shader handle and deletes it with glDeleteShader when done.
		return shader;
	}

	public int bglLinkProgram(int vertexShader, int fragmentShader) {
		// Links two shaders already compiled, for instance by bglCompileShader; they stay attached
		// and are not deleted here.
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		// Starts as GL_TRUE like the compile status, so only a reported GL_FALSE fails the link.
		int[] status = { GLES20.GL_TRUE };
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == GLES20.GL_FALSE) {
			// Read before glDeleteProgram, which frees the program along with its log.
			String log = GLES20.glGetProgramInfoLog(program);
			GLES20.glDeleteProgram(program);
			throw new RuntimeException("program link failed: " + log);
		}
		// The caller owns the returned program handle and deletes it with glDeleteProgram when
		// done.
		return program;
	}
}
