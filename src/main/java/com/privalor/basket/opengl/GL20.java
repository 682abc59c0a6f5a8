package com.privalor.basket.opengl;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public interface GL20 extends GLCommon {
	public static final int GL_FRAGMENT_SHADER = 0x8B30;
	public static final int GL_VERTEX_SHADER = 0x8B31;

	public void glActiveTexture(int texture);

	public void glUseProgram(int program);

	public void glDeleteShader(int shader);

	public void glDeleteProgram(int program);

	public void glBindAttribLocation(int program, int index, String name);

	public int glGetAttribLocation(int program, String name);

	public int glGetUniformLocation(int program, String name);

	public void glUniform1i(int location, int x);

	public void glUniform4f(int location, float x, float y, float z, float w);

	public void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value);

	public void glEnableVertexAttribArray(int index);

	public void glDisableVertexAttribArray(int index);

	public void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr);

	/**
	 * As glVertexAttribPointer, starting byteOffset bytes into ptr whatever its position and limit.
	 */
	public void glVertexAttribPointerV(int index, int size, int type, boolean normalized, int stride, Buffer ptr, int byteOffset);

	/**
	 * Creates and compiles a shader of the given type; fails with the compile log.
	 */
	public int bglCompileShader(int type, String source);

	/**
	 * Creates a program from the two shaders and links it; fails with the link log.
	 */
	public int bglLinkProgram(int vertexShader, int fragmentShader);
}
