/*
 * Checks HWResourceManager's queued loading and its device-loss handling with one texture and one
 * shader program. A dynamic proxy for GL20 takes the place of a real GL context. setUp clears the
 * manager's state and then creates both resources; loadAll loads them by calling startLoadResource
 * and ticking until the manager reports that nothing is left. The Loading callback only counts how
 * often its GL20 load and render run.
 */
package com.privalor.basket.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.privalor.basket.interfaces.Loading;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.util.GLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/**
 * The loading screen's ticks load every queued resource; lost and unloaded ones behave.
 */
@RunWith(RobolectricTestRunner.class)
public class HWResourceLoadingTest {
	/**
	 * One sequence feeds the proxy's texture ids and its compiled and linked shader ids.
	 */
	private int nextId = 1;
	/**
	 * A GL20 that hands out ids and otherwise does nothing.
	 */
	private final GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
			(proxy, method, args) -> {
				switch (method.getName()) {
				case "glVersion":
					return 0x00020000;
				// glGenTextures writes the new id into the int array passed as its second
				// argument.
				case "glGenTextures":
					((int[]) args[1])[0] = nextId++;
					return null;
				case "bglCompileShader":
				case "bglLinkProgram":
					return nextId++;
				}
				// Every other call returns 0, false or null according to its return type. An int
				// or boolean method therefore never unboxes a null.
				Class<?> r = method.getReturnType();
				return r == int.class ? 0 : r == boolean.class ? false : null;
			});

	private int loads, renders;
	private final Loading loading = new Loading() {
		public void load(GL10 gl) {
		}

		public void load(GL20 gl) {
			loads++;
		}

		public void render(GL10 gl) {
		}

		public void render(GL20 gl) {
			renders++;
		}
	};

	private Texture texture;
	private ShaderProgram program;

	@Before
	public void setUp() {
		HWResourceManager.clearActive();
		HWResourceManager.onDeviceLost();
		texture = new Texture(RuntimeEnvironment.getApplication(), android.R.drawable.btn_star_big_on);
		program = new ShaderProgram(new StringCodeLocation("v"), new StringCodeLocation("f"), new String[] { "a" });
		program.active();
	}

	@After
	public void tearDown() {
		HWResourceManager.clearActive();
		HWResourceManager.onDeviceLost();
	}

	/**
	 * A false start means there is nothing to load and 0 ticks. Each tick that returns true counts
	 * one; the final false tick is not counted.
	 */
	private int loadAll() {
		int ticks = 0;
		if (HWResourceManager.startLoadResource(gl, loading)) {
			while (HWResourceManager.loadResourceTick(gl, loading)) {
				ticks++;
			}
		}
		return ticks;
	}

	@Test
	public void ticksLoadQueuedResources() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inScaled = false;
		int w = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
				android.R.drawable.btn_star_big_on, o).getWidth();
		// size known before any GL
		assertEquals(w, texture.getImageWidth(), 0);
		assertFalse(texture.isLoaded());

		// The two resources take two counted ticks. Loading.load ran once and render ran three
		// times.
		assertEquals(2, loadAll());
		assertTrue(texture.isLoaded());
		assertTrue(program.isLoaded());
		assertEquals(1f, HWResourceManager.getLoadingFraction(), 0);
		assertEquals(1, loads);
		assertEquals(3, renders);
	}

	@Test
	public void lostResourcesReloadAndUnloadedTexturesLeaveTheQueue() {
		loadAll();
		// After device loss both resources report unloaded.
		HWResourceManager.onDeviceLost();
		assertFalse(texture.isLoaded());
		assertFalse(program.isLoaded());

		// a bind on the GL thread loads it on the spot
		GLHelper.setGL(gl);
		texture.bind();
		assertTrue(texture.isLoaded());

		// An explicitly unloaded texture leaves the queue: the next device loss and loadAll bring
		// the program back, but not the texture.
		texture.unload(gl);
		HWResourceManager.onDeviceLost();
		loadAll();
		assertTrue(program.isLoaded());
		assertFalse(texture.isLoaded());

		program.unload(gl);
		assertFalse(program.isLoaded());
	}
}
