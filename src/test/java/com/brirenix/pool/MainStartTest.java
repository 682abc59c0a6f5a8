package com.brirenix.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privalor.basket.RenderQueueManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Main starts: the GL thread's part is played on a thread of its own, the loading screen finishes
 * and the menu is drawn; touches reach the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
	private final ExecutorService glThread = Executors.newSingleThreadExecutor();
	private GLSurfaceView.Renderer renderer;
	private ActivityController<Main> controller;
	private Main main;

	private void gl(Runnable r) throws Exception {
		glThread.submit(r).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Robolectric's clock stands still unless the looper is idled for a while, and the engine's
	 * logic thread runs a frame only once 12 ms have passed on it.
	 */
	private void frame() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		gl(() -> renderer.onDrawFrame(null));
	}

	private static GLSurfaceView find(View v) {
		if (v instanceof GLSurfaceView)
			return (GLSurfaceView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GLSurfaceView g = find(((ViewGroup) v).getChildAt(i));
				if (g != null)
					return g;
			}
		return null;
	}

	private static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Starts Main and plays the GL thread until the loading screen is done.
	 */
	private void start() throws Exception {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		renderer = (GLSurfaceView.Renderer) field(GLSurfaceView.class, find(main.getWindow().getDecorView()), "mRenderer");
		gl(() -> renderer.onSurfaceCreated(null, null));
		gl(() -> renderer.onSurfaceChanged(null, 800, 480));
		long end = System.currentTimeMillis() + 20000;
		while ((Boolean) field(main.engine.getClass(), main.engine, "loadingResource") && System.currentTimeMillis() < end) {
			frame();
		}
		assertFalse("loading never finished", (Boolean) field(main.engine.getClass(), main.engine, "loadingResource"));
	}

	private void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	private void touch(int action, float x, float y) throws Exception {
		main.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
		frames(2);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		glThread.shutdownNow();
	}

	@Test
	public void loadsIntoTheMenu() throws Exception {
		start();
		frames(10);
		assertEquals(0, main.getCurrentSceneId());
		RenderQueueManager rqm = (RenderQueueManager) field(main.engine.getClass(), main.engine, "rqm");
		assertTrue("the menu drew nothing", rqm.getRenderingCount() > 0);
	}

	@Test
	public void ratingOpensTheMarketAndCloses() throws Exception {
		start();
		main.postRunnable(() -> main.showDialogX(7, true));
		frames(30);
		assertTrue(main.isDialogIsShowing(7));
		// "Rate" sits at (-100, 50) from the centre of the 800x480 screen.
		touch(MotionEvent.ACTION_DOWN, 300, 290);
		touch(MotionEvent.ACTION_UP, 300, 290);
		frames(30);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
		assertFalse(main.isDialogIsShowing(7));
	}
}
