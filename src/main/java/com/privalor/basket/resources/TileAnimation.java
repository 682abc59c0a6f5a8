/*
 * Plays a sprite animation whose frames are tiles cut from one grid in a texture. Texture
 * coordinates for every tile are built once into buffers when the texture is set. Each sprite gets
 * its own State from createState and advances it with tickState by elapsed time. commitWith then
 * fills a sprite snapshot with that frame's tile, drawn as a four-vertex triangle strip. When
 * frameIndices is given, it maps each frame number to a tile index, so tiles can repeat or come in
 * any order; otherwise frame i shows tile i.
 */
package com.privalor.basket.resources;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Animation;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.sprites.ImageSprite;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

public class TileAnimation implements Animation {
	private Texture texture;
	/**
	 * Gives the time each frame stays shown, in the same units as elapsedTime; its length is the
	 * frame count.
	 */
	private long[] frameIntervals;
	private int[] frameIndices;
	private ByteBuffer[] buffers;

	public TileAnimation(final Texture texture, 
			int tileWidth, int tileHeight,
			int row, int col, long[] frameIntervals) {
		setTexture(texture, tileWidth, tileHeight, row, col, frameIntervals, null);
	}
	
	public TileAnimation(final Texture texture, 
			int tileWidth, int tileHeight,
			int row, int col, long[] frameIntervals,
			int[] frameIndices) {
		
		setTexture(texture, tileWidth, tileHeight, row, col, frameIntervals, frameIndices);
	}
	
	public void setTexture(final Texture texture, 
			int tileWidth, int tileHeight, 
			int row, int col, long[] frameIntervals,
			int[] frameIndices) {
		this.texture = texture;
		this.frameIntervals = frameIntervals;
		this.frameIndices = frameIndices;
		
		initBuffer(tileWidth, tileHeight, row, col);
	}
	
	private void initBuffer(int tileWidth, int tileHeight,
			int row, int col) {
		// Tiles are stored row by row at index r*col + c. For example, a 64x32 texture with 16x16
		// tiles, 2 rows and 4 columns puts tile r=1, c=2 at index 6, with u from 0.5 to 0.75 and v
		// from 0.5 to 1.0.
		buffers = new ByteBuffer[row*col];
		float u, v, ou=0, ov=0;
		for(int r=0; r<row; r++) {
			v = (float)((r+1)*tileHeight) / (float)texture.height;
			for(int c=0; c<col; c++) {
				u = (float)((c+1)*tileWidth) / (float)texture.width;
				buffers[r*col + c] = Util.createFloatBuffer(
						new float[]{
								// u, v
								ou, ov,
								ou, v,
								u, ov, 
								u, v
						});
				// ou and ov carry the previous tile's far edge over as the next tile's near edge,
				// so tiles must sit edge to edge from the texture origin.
				ou = u;
			}
			ov = v;
			ou = 0;
		}
	}
	
	protected ByteBuffer getBuffer(int index) {
		return buffers[index];
	}
	
	/**
	 * Keeps the playback position outside the animation, so one TileAnimation can drive many
	 * sprites at once.
	 */
	private static class State {
		int curFrame = 0;
		long curFrameTime = 0;
		boolean repeat = true;
	}

	public Object createState() {
		return new State();
	}
	public void setRepeat(Object state, boolean repeat) {
		((State) state).repeat = repeat;
	}

	public boolean tickState(Object state_object, long elapsedTime) {
		State state = (State) state_object;
		// A finished non-repeating state stays on its end.
		if(state.curFrame >= frameIntervals.length)
			return false;
		state.curFrameTime += elapsedTime;
		// Loops so that a large step can skip several frames. For example, intervals {100, 50},
		// repeating, with 170 elapsed from the start: 170 leaves 70 on frame 1, then 20 wraps to
		// frame 0.
		while(state.curFrameTime >= frameIntervals[state.curFrame]) {
			state.curFrameTime -= frameIntervals[state.curFrame];
			state.curFrame++;
			if(state.curFrame >= frameIntervals.length) {
				if(state.repeat)
					state.curFrame = 0;
				else
					return false;
			}
		}
		return true;
	}
	public void restart(Object state_object) {
		State state = (State) state_object;
		state.curFrameTime = 0;
		state.curFrame = 0;
	}

	public boolean commitWith(Engine engine, Object state_object, Object snapshot_object) {
		// A finished non-repeating state has curFrame equal to the frame count, so the inner call
		// leaves the snapshot as it was.
		commitWith(engine, ((State) state_object).curFrame, snapshot_object);
		return true;
	}
	
	public boolean commitWith(Engine engine, int frameIndex, Object snapshot_object) {
		if(frameIndex >= frameIntervals.length)
			return false;
		SpriteBase.SpriteSnapshot snapshot = (SpriteBase.SpriteSnapshot) snapshot_object;
		if(snapshot.vertexMatrix == null) {
			snapshot.vertexMatrix = new Matrix();
		}
		// Captures the engine's current top matrix into the snapshot, allocating that matrix only
		// on first use.
		engine.getMatrixStack().top()
			.copyTo(snapshot.vertexMatrix);
		// All frames share ImageSprite's quad geometry; only the texture-coordinate buffer changes
		// per frame.
		snapshot.vertexBuffer = ImageSprite.vertexBuffer;
		if(frameIndices == null) {
			snapshot.texcoordBuffer = buffers[frameIndex];
		} else {
			snapshot.texcoordBuffer = buffers[frameIndices[frameIndex]];
		}
		snapshot.mode = GLCommon.GL_TRIANGLE_STRIP;
		snapshot.texture = texture;
		snapshot.start = 0;
		snapshot.count = 4;
		
		return true;
	}
}
