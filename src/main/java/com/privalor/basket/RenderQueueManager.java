/*
 * Double-buffers draw lists: the logic thread fills the back arrays, and the render thread swaps
 * them in and draws the front arrays. The object's monitor guards the swap, while a separate lock
 * guards queued texture unloads.
 */
package com.privalor.basket;

import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;

public class RenderQueueManager {

	private static final int MAX_QUEUE_COUNT = 2048;

	/**
	 * True means no new frame is ready; Clear sets it to false and Swap sets it back to true.
	 */
	private boolean bDirty = true;

	private Drawable[] backup = new Drawable[MAX_QUEUE_COUNT];
	private Drawable[] rendering = new Drawable[MAX_QUEUE_COUNT];

	private Object[] backupData = new Object[MAX_QUEUE_COUNT];

	private Object[] renderingData = new Object[MAX_QUEUE_COUNT];
	/**
	 * backup[]中的元素个数
	 */
	private int backupCount = 0;
	/**
	 * renderring[]中的元素个数
	 */
	private int renderingCount = 0;

	public boolean paused = false;

	private Texture[] unLoadTexture = new Texture[1000];
	private int unloadCount = 0;

	private byte[] lock = new byte[0];

	/**
	 * 把item及其数据加到backup[]中, 且其元素个数要加1
	 */
	public void add(Drawable item, Object data) {

		// The arrays are not grown, so at most 2048 items fit between Clears.
		backup[backupCount] = item;
		backupData[backupCount] = data;

		backupCount++;

	}

	public void unLoadTexture(Texture t)
	{
		synchronized (lock) {
			unLoadTexture[unloadCount++] = t;
		}
	}

	public void unLoadTextureInRender() {
		synchronized (lock) {
			for (int i = 0; i < unloadCount; ++i) {
				unLoadTexture[i].unload(GLHelper.gl);
			}

			unloadCount = 0;
		}
	}

	public void Clear() {//只有logic的thread会调用这个

		bDirty = false;

		// The back arrays hold the frame that was swapped out, so its data is released here, after
		// rendering has moved on.
		for (int i = 0; i < backupCount; ++i) {

			backup[i].releaseData(backupData[i]);

			backup[i] = null;
			backupData[i] = null;
		}

		backupCount = 0;

	}

	/**
	 * 
	 * 由render线程调用. 等待logic线程提交新的一帧, 然后交换backup和rendering
	 */
	public boolean Swap() {

		synchronized (this) {
			while (true)
			{
				if (!bDirty)
					break;

				try {
					wait();
				} catch (InterruptedException e) {
				}

				// Pause notifies this monitor, so a waiting render thread wakes, sees paused and
				// returns false.
				if (paused)
					return false;
			}

			bDirty = true;

			Drawable[] q = backup;
			backup = rendering;
			rendering = q;

			Object[] d = backupData;
			backupData = renderingData;
			renderingData = d;

			int t = backupCount;
			backupCount = renderingCount;
			renderingCount = t;

		}

		return true;

	}

	public Drawable[] getRenderingList()// render thread call
	{
		return rendering;
	}

	public Object[] getRenderingData()// render thread call
	{
		return renderingData;
	}

	public int getRenderingCount() {
		return renderingCount;
	}

}
