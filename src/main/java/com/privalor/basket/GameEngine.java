/*
 * Runs an OpenGL game on two threads: the render thread, entered through the nested renderer, and
 * a logic thread started on the first surface creation. Each logic frame dispatches touches, ticks
 * the activity and, under the queue manager's monitor, clears and refills its back queue. Each
 * draw frame waits for that commit, swaps the queues and draws every queued item with its data.
 * After every surface creation, draw frames tick resource loading instead, until loading
 * completes. Pause, resume and destroy coordinate both threads through the static pause lock and
 * the queue's paused flag.
 */
package com.privalor.basket;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brirenix.pool.Main;
import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Loading;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLSurfaceView;
import com.privalor.basket.opengl.Renderer;
import com.privalor.basket.resources.HWResourceManager;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import javax.microedition.khronos.egl.EGLConfig;

public class GameEngine implements MotionService.Handler, Engine {
	static int renderFrameCount;
	static int logicFrameCount;

	static Object frameSwitchLock = new Object();

	private RenderQueueManager rqm = new RenderQueueManager();

	/**
	 * Set on every surface creation and cleared by the render thread when loading completes; while
	 * it is set, draw frames only load and logic frames only discard touches.
	 */
	private boolean loadingResource = false;

	private Loading loading;

	@Override
	public void setLoading(Loading l) {
		loading = l;
	}

	private class GameRenderer extends Renderer {

		@Override
		protected void onDrawFrame(GL10 gl) {
			drawFrame(gl);

		}

		@Override
		protected void onSurfaceChanged(GL10 gl, int width, int height) {
			GameEngine.this.onSurfaceChanged(gl, width, height);
		}

		@Override
		protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
			GameEngine.this.onSurfaceCreated(gl, config);
		}

		// renderer 2.0
		@Override
		protected void onDrawFrame(GL20 gl) {
			drawFrame(gl);

		}

		@Override
		protected void onSurfaceChanged(GL20 gl, int width, int height) {
			GameEngine.this.onSurfaceChanged(gl, width, height);
		}

		@Override
		protected void onSurfaceCreated(GL20 gl, EGLConfig config) {
			GameEngine.this.onSurfaceCreated(gl, config);
		}

		@Override
		public void onSurfaceLost() {
			GameEngine.this.onSurfaceLost();
		}

	}

	private GLSurfaceView glView = null;
	public GameActivity activity = null;

	/**
	 * The view is created only on the first call, with a GLES 2 context, so attaching again reuses
	 * the same view and renderer.
	 */
	public void attachActivity(GameActivity a) {
		activity = a;
		Util.context = activity;

		if (glView == null) {
			glView = new GLSurfaceView(a);
			glView.setEGLContextClientVersion(2);
			glView.setRenderer(new GameRenderer());
		}

		a.setContentView(glView);
	}

	private MatrixStack matrix_stack = new MatrixStack();

	@Override
	public MatrixStack getMatrixStack() {
		return matrix_stack;
	}

	// renderer 1.0
	protected void drawFrame(GL10 gl) {
		Time.update();
		FPSCounter.onFrame();

		// Loading ends only when a tick returns false and the app reports a loading fraction of at
		// least 1.0; a finished tick at fraction 0.9 stays in this branch on the next frame.
		if (loadingResource) {
			boolean rs = HWResourceManager.loadResourceTick(gl,loading);

			if (!rs) {
				if (Main.app.GetLoadingFraction() >= 1.0f)
					{
					loadingResource = false;
					activity.onResourceLoaded(gl);
					}
			}
			return;
		}

		// waits for the logic thread to commit a new frame
		if (!rqm.Swap())
			return;
		// Unloads queued by logic code run here, on the render thread, after the swap and before
		// anything is drawn.
		rqm.unLoadTextureInRender();

		if (activity != null)
			activity.onDrawFrame(gl);

		Drawable[] list = rqm.getRenderingList();

		Object[] data = rqm.getRenderingData();

		int count = rqm.getRenderingCount();

		// Items draw in the order commit added them, each with its own data slot; only the first
		// count slots belong to this frame.
		for (int i = 0; i < count; ++i) {
			list[i].render(gl, data[i]);
		}

	}

	// renderer 2.0
	protected void drawFrame(GL20 gl) {
		Time.update();
		FPSCounter.onFrame();

		if (loadingResource) {
			boolean rs = HWResourceManager.loadResourceTick(gl,loading);

			if (!rs) {
				if (Main.app.GetLoadingFraction() >= 1.0f)
					{
					loadingResource = false;
					activity.onResourceLoaded(gl);
					}
			}
			return;
		}

		// waits for the logic thread to commit a new frame
		if (!rqm.Swap())
			return;
		rqm.unLoadTextureInRender();

		if (activity != null)
			activity.onDrawFrame(gl);

		Drawable[] list = rqm.getRenderingList();

		Object[] data = rqm.getRenderingData();

		int count = rqm.getRenderingCount();

		for (int i = 0; i < count; ++i) {
			list[i].render(gl, data[i]);
		}

	}

	private float surfaceWidth, surfaceHeight;

	public float getSurfaceWidth() {
		return surfaceWidth;
	}

	public float getSurfaceHeight() {
		return surfaceHeight;
	}

	// renderer 1.0
	protected void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.d("Basket", "w=" + width + " h=" + height);
		// The size is stored before the activity is notified, so the activity can read the new
		// dimensions through the getters.
		surfaceWidth = width;
		surfaceHeight = height;

		GLHelper.setGL(gl);
		gl.glViewport(0, 0, width, height);

		activity.onSurfaceChanged(gl, width, height);
	}

	// renderer 2.0
	protected void onSurfaceChanged(GL20 gl, int width, int height) {
		Log.d("Basket", "w=" + width + " h=" + height);
		surfaceWidth = width;
		surfaceHeight = height;

		GLHelper.setGL(gl);
		gl.glViewport(0, 0, width, height);

		activity.onSurfaceChanged(gl, width, height);
	}

	/**
	 * Touches are dispatched before tick so logic sees this frame's input. The back queue is then
	 * cleared and recommitted under the queue's monitor, where Clear marks a new frame ready and
	 * notifyAll wakes a render thread waiting in Swap.
	 */
	protected void onLogicFrame(long elapsed) {
		Time.updateLoop();
		FPSCounter.onLoop();

		// Presses made while loading are dropped so they are not replayed once loading ends.
		if (loadingResource) {
			MotionService.ignoreTouchEvent();
			return;
		}

		MotionService.onLogicFrame(this);

		if (activity != null) {

			activity.tick(elapsed);

		}

		synchronized (rqm) {

			rqm.Clear();

			if (activity != null)
				activity.commit(rqm);

			rqm.notifyAll();

		}

	}

	/**
	 * Start time of the latest logic frame; the next frame's elapsed time is measured from it.
	 */
	protected long lastTime = SystemClock.uptimeMillis();

	public long getFrameTime() {
		return lastTime;
	}

	protected Thread logicThread = null;

	protected void createLogicThread() {
		if (logicThread == null) {
			logicThread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (!finished) {

						long now = SystemClock.uptimeMillis();

						long elapsed = now - lastTime;

						// A frame runs only after more than 12 ms have passed; otherwise the loop
						// goes straight to the pause check and retries.
						if (elapsed > 12) {
							lastTime = now;

							onLogicFrame(elapsed);

							Thread.yield();

							now = SystemClock.uptimeMillis();
							elapsed = now - lastTime;

							// Pads each frame to 16 ms from its start: logic taking 5 ms sleeps 11
							// ms, and logic taking 16 ms or more does not sleep.
							if (elapsed < 16) {
								try {
									Thread.sleep(16 - elapsed);
								} catch (Exception e) {
								}
							}

						}

						// Blocks while paused; destroy clears paused and sets finished, so the
						// woken loop exits.
						synchronized (pauseLock) {
							while (paused) {
								try {
									pauseLock.wait();
								} catch (InterruptedException e) {
								}
							}
						}
					} //while(!finished)
				}
			});
			logicThread.start();
		}
	}

	/**
	 * Makes onEngineReady fire only on the first surface creation; destroy resets it.
	 */
	boolean engineReady = false;

	// renderer 1.0
	protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Every surface creation drops existing hardware resources and then restarts loading,
		// which puts drawFrame back in its loading branch.
		HWResourceManager.onDeviceLost();

		GLHelper.setGL(gl);
		createLogicThread();

		if (!engineReady) {
			engineReady = true;
			activity.onEngineReady(gl);
		}

		loadingResource = true;
		HWResourceManager.startLoadResource(gl,loading);
	}

	// renderer 2.0
	protected void onSurfaceCreated(GL20 gl, EGLConfig config) {
		HWResourceManager.onDeviceLost();

		GLHelper.setGL(gl);
		createLogicThread();

		if (!engineReady) {
			engineReady = true;
			activity.onEngineReady(gl);
		}

		loadingResource = true;
		HWResourceManager.startLoadResource(gl,loading);
	}

	protected void onSurfaceLost() {
		Log.w("Basket", "surface lost!");
		HWResourceManager.onDeviceLost();
	}

	/**
	 * requestFeature comes before attachActivity sets the content view, as Android requires for
	 * window features.
	 */
	public static GameEngine createFullScreen(GameActivity a) {
		a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		a.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		GameEngine engine = new GameEngine();

		engine.attachActivity(a);

		return engine;
	}

	public static GameEngine createPortraitFullScreen(GameActivity a) {
		a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		a.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		GameEngine engine = new GameEngine();

		engine.attachActivity(a);

		return engine;
	}

	public static GameEngine createLandscapeFullScreen(GameActivity a) {
		a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		a.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		GameEngine engine = new GameEngine();

		engine.attachActivity(a);

		return engine;
	}

	protected static Object pauseLock = new Object();
	public static boolean paused = false;

	protected boolean finished = false;

	@Override
	public void pause() {
		Log.d("Basket", "paused");

		if (glView != null)
			glView.onPause();

		synchronized (pauseLock) {
			paused = true;
		}

		// Notifying the queue's monitor wakes a render thread waiting in Swap, which then sees
		// paused and returns false.
		rqm.paused = true;
		synchronized (rqm) {
			rqm.notify();
		}

	}

	@Override
	public void resume() {
		Log.d("Basket", "resumed");
		if (glView != null)
			glView.onResume();
		rqm.paused = false;

		synchronized (pauseLock) {
			paused = false;
			pauseLock.notify();
		}

	}

	@Override
	public void destroy() {

		Log.d("Basket", "finished");

		// Clearing paused and setting finished under the lock lets a paused logic thread wake and
		// leave its loop; the content view becomes an empty View and hardware resources are
		// dropped.
		synchronized (pauseLock) {
			paused = false;
			finished = true;
			pauseLock.notify();

			engineReady = false;
			activity.setContentView(new View(activity));
			HWResourceManager.onDeviceLost();
			HWResourceManager.clearActive();

		}

	}

	@Override
	public void onTouchDown(int pointerId) {
		activity.onTouchDown(pointerId);
	}

	@Override
	public void onTouchUp(int pointerId) {
		activity.onTouchUp(pointerId);
	}

	/**
	 * Only queues the texture; it is unloaded on the render thread after the next swap.
	 */
	@Override
	public void unLoadTexture(Texture texture) {
		rqm.unLoadTexture(texture);
	}

}
