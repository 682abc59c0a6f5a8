package com.brirenix.pool;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privalor.basket.GameEngine;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * The start example: runs the game under Robolectric as a phone would. It plays the GL thread
 * (surface created, surface changed at 800x480, then a frame every 16 ms) and the touch screen,
 * from a small script given as arguments or in the property start.script (commands separated by
 * ';'), or else read from standard input a line at a time as it comes, in screen pixels:
 * tap X Y | down X Y | move X Y | up X Y | drag X1 Y1 X2 Y2 | back | wait FRAMES, and yes or no for
 * the buttons of the confirm dialog that is showing.
 * The game's own log lines go to standard output. Tests use it as their harness, without the
 * real-time pacing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	final ExecutorService glThread = Executors.newSingleThreadExecutor();
	GLSurfaceView.Renderer renderer;
	ActivityController<Main> controller;
	Thread waker;
	public Main main;

	public static void main(String[] args) throws Exception {
		// Robolectric loads this class again in its own class loader: the script goes through properties.
		if (args.length > 0) {
			System.setProperty("start.script", String.join(" ", args));
		}
		System.setProperty("start.realtime", "true");
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		start();
		LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		String script = System.getProperty("start.script");
		if (script != null) {
			lines.addAll(Arrays.asList((script + ";end").split(";")));
		} else {
			new Thread(() -> {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
					for (String line; (line = in.readLine()) != null;) {
						lines.add(line);
					}
				} catch (Exception e) {
				}
				lines.add("end");
			}).start();
		}
		for (String line; !"end".equals(line = lines.poll());) {
			if (line == null) {
				frame();
			} else if (!line.trim().isEmpty()) {
				run(line);
			}
		}
		stop();
	}

	public void run(String line) throws Exception {
		String[] w = line.trim().split("\\s+");
		float[] a = new float[w.length];
		for (int i = 1; i < w.length; i++) {
			a[i] = Float.parseFloat(w[i]);
		}
		switch (w[0]) {
		case "tap":
			touch(MotionEvent.ACTION_DOWN, a[1], a[2]);
			touch(MotionEvent.ACTION_UP, a[1], a[2]);
			break;
		case "down":
			touch(MotionEvent.ACTION_DOWN, a[1], a[2]);
			break;
		case "move":
			touch(MotionEvent.ACTION_MOVE, a[1], a[2]);
			break;
		case "up":
			touch(MotionEvent.ACTION_UP, a[1], a[2]);
			break;
		case "drag":
			touch(MotionEvent.ACTION_DOWN, a[1], a[2]);
			for (int i = 1; i <= 10; i++) {
				touch(MotionEvent.ACTION_MOVE, a[1] + (a[3] - a[1]) * i / 10, a[2] + (a[4] - a[2]) * i / 10);
			}
			touch(MotionEvent.ACTION_UP, a[3], a[4]);
			break;
		case "back":
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			frames(2);
			break;
		case "yes":
		case "no":
			// The game's confirm dialogs are Android's AlertDialogs: their buttons are touched here.
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			dialog.getButton(w[0].equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			frames(2);
			break;
		case "wait":
			frames((int) a[1]);
			break;
		default:
		}
		System.out.println("start: did '" + line.trim() + "', scene " + main.getCurrentSceneId());
	}

	/**
	 * Starts Main and plays the GL thread until the loading screen is done.
	 */
	public void start() throws Exception {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		renderer = (GLSurfaceView.Renderer) field(GLSurfaceView.class, find(main.getWindow().getDecorView()), "mRenderer");
		gl(() -> renderer.onSurfaceCreated(null, null));
		gl(() -> renderer.onSurfaceChanged(null, 800, 480));
		if (!Boolean.getBoolean("start.realtime")) {
			// The clock stands still while a frame runs, so the engine's logic thread would sleep out
			// each 16 ms frame on the wall clock: tests wake it to run at full speed.
			Thread logic = (Thread) field(GameEngine.class, main.engine, "logicThread");
			waker = new Thread(() -> {
				while (!Thread.interrupted()) {
					if (logic.getState() == Thread.State.TIMED_WAITING)
						logic.interrupt();
					LockSupport.parkNanos(100000);
				}
			});
			waker.setDaemon(true);
			waker.start();
		}
		for (int i = 0; i < 2000 && (Boolean) field(main.engine.getClass(), main.engine, "loadingResource"); i++) {
			frame();
		}
		frames(10);
	}

	public void stop() {
		if (waker != null) {
			waker.interrupt();
		}
		controller.pause().stop().destroy();
		glThread.shutdownNow();
	}

	void gl(Runnable r) throws Exception {
		glThread.submit(r).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Robolectric's clock stands still unless the looper is idled for a while, and the engine's
	 * logic thread runs a frame only once 12 ms have passed on it.
	 */
	public void frame() throws Exception {
		if (Boolean.getBoolean("start.realtime")) {
			Thread.sleep(16);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		gl(() -> renderer.onDrawFrame(null));
	}

	public void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	public void touch(int action, float x, float y) throws Exception {
		main.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
		frames(2);
	}

	static GLSurfaceView find(View v) {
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

	public static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
