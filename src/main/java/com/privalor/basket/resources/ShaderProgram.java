/*
 * Wraps a GLSL program, built from a vertex source and a fragment source, as a resource that
 * HWResourceManager can queue, load and reset on device loss. load acts only on contexts reporting
 * 0x00020000 or higher and only when no program exists yet. It compiles, links, records the
 * attribute locations, and registers the program so that onDeviceLost can zero shaderId. use
 * refuses to run until a load has succeeded.
 */
package com.privalor.basket.resources;

import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.util.GLHelper;

public class ShaderProgram implements HWResource {
	protected int shaderId = 0;
	
	protected Location vShaderSrc, fShaderSrc;
	
	protected String[] attributes;
	protected int[] attributesIndex;
	
	public ShaderProgram(Location vShaderSrc, Location fShaderSrc, String[] attributes) {
		this.vShaderSrc = vShaderSrc;
		this.fShaderSrc = fShaderSrc;
		this.attributes = attributes;
		// Holds one cached location per name in attributes, at the same position, filled by load.
		attributesIndex = new int[attributes.length];
	}

	public boolean isLoaded() {
		return shaderId != 0;
	}
	
	public void setUnloaded() {
		shaderId = 0;
	}
	
	public void load(GLCommon gl) {
		if(shaderId == 0 && gl.glVersion() >= 0x00020000) {
			GL20 gl20 = (GL20) gl;
			int v, f;
			v = gl20.bglCompileShader(GL20.GL_VERTEX_SHADER, vShaderSrc.content());
			f = gl20.bglCompileShader(GL20.GL_FRAGMENT_SHADER, fShaderSrc.content());
			this.shaderId = gl20.bglLinkProgram(v, f);
			// The shader objects are only needed for linking, so they are deleted at once while
			// the linked program stays usable.
			gl20.glDeleteShader(v);
			gl20.glDeleteShader(f);
			
			for(int i=0; i<attributes.length; i++) {
				gl20.glBindAttribLocation(shaderId, i, attributes[i]);
			}
			for(int i=0; i<attributes.length; i++) {
				attributesIndex[i] = gl20.glGetAttribLocation(shaderId, attributes[i]);
			}
			
			HWResourceManager.registerResource(this);
		}
	}

	public void unload(GLCommon gl) {
		if(shaderId != 0 && gl.glVersion() >= 0x00020000) {
			((GL20) gl).glDeleteProgram(shaderId);
			shaderId = 0;
		}
	}
	
	public void use(GL20 gl20) {
		if(!isLoaded())
			throw new RuntimeException("must load before use!");
		gl20.glUseProgram(this.shaderId);
	}

	/**
	 * Stops the same program being queued twice; onDeactive clears it when the manager ends a
	 * pass.
	 */
	boolean isActived;
	public boolean isActived() {
		return isActived;
	}

	public void active() {
		if(!isActived) {
			HWResourceManager.activeResource(this);
			isActived = true;
		}
	}

	public void onDeactive() {
		isActived = false;
	}
	
	public int getAttribLocation(String name) {
		// Asks the driver on each call through the shared GLHelper context rather than reading the
		// cache.
		return GLHelper.gl20.glGetAttribLocation(shaderId, name);
	}
	public int getAttribLocation(int index) {
		return attributesIndex[index];
	}
}
