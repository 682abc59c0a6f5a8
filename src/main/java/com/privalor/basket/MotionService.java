/*
 * Collects touch input into a fixed table of ten points indexed by pointer id and hands it to game
 * logic once per logic frame. processMotionEvent and onLogicFrame share one lock. Between frames
 * each point counts presses and releases. The per-frame dispatch reports presses still held, sends
 * positions to the Motionable bound by startMotion, then reports releases and ends the bound
 * motion.
 */
package com.privalor.basket;

import android.view.MotionEvent;

import com.privalor.basket.interfaces.Motionable;

public class MotionService {

	public static final int MAX_MOTION_POINT_COUNT = 10;

	public static class MotionPoint {

		public float x, y;

		public float vx, vy;

		public float basex, basey;

		public float pressure;
		public long lastEventTime;
		/**
		 * Both counts cover events since the last onLogicFrame or ignoreTouchEvent, which reset
		 * them.
		 */
		public int downcount = 0, upcount = 0;

		public Motionable target = null;

		public boolean pressing = false;
	}

	private static MotionPoint[] points = new MotionPoint[MAX_MOTION_POINT_COUNT];

	private static Object lock = new Object();

	/**
	 * Raw event coordinates are multiplied by these before storage, so positions and velocities
	 * are in scaled units.
	 */
	public static float xScale = 1.0f;
	public static float yScale = 1.0f;

	/**
	 * Set to 5 only when the multi-pointer MotionEvent methods are found; it picks which wrapper
	 * is installed.
	 */
	private static int motionVersion = 0;
	private static wrapperInterface wrapper;

	public static interface Handler {
		public void onTouchDown(int pointerId);

		public void onTouchUp(int pointerId);
	}

	private static interface wrapperInterface {
		public void processMotionEvent(MotionEvent newEvent);
	}

	static {
		for (int i = 0; i < MAX_MOTION_POINT_COUNT; ++i) {
			points[i] = new MotionPoint();
		}
	}

	static {

		// multi-touch support is detected by reflection
		try {
			// getMethod throws rather than returning null when a method is missing, so the catch
			// leaves the level at 0 and the single-pointer wrapper is used.
			boolean b=MotionEvent.class.getMethod("getPointerCount")!=null;
			b=b&&MotionEvent.class.getMethod("getPointerId",int.class)!=null;
			b=b&&MotionEvent.class.getMethod("getX",int.class)!=null;
			b=b&&MotionEvent.class.getMethod("getY",int.class)!=null;

			if (b) {
				motionVersion = 5;
			}

		} catch (Exception e) {

		}

		if (motionVersion >= 5) {
			wrapper = new wrapperInterface() {

				@Override
				public void processMotionEvent(MotionEvent newEvent) {
					int pc = newEvent.getPointerCount();

					for (int i = 0; i < pc; ++i) {

						int pointerId = newEvent.getPointerId(i);

						if (pointerId < 0 || pointerId >= MAX_MOTION_POINT_COUNT)
							continue;

						float x = newEvent.getX(i) * xScale, y = newEvent.getY(i) * yScale;

						long now = newEvent.getEventTime();

						long elapsed = now - points[pointerId].lastEventTime;

						// Velocity needs the previous position, so it is computed before x and y
						// are overwritten; moving from x=100 to x=130 over 10 ms gives vx=3.0 per
						// ms, and an event with no elapsed time keeps the old velocity.
						if (elapsed > 0) // get v
						{
							points[pointerId].vx = (x - points[pointerId].x) / elapsed;
							points[pointerId].vy = (y - points[pointerId].y) / elapsed;
						}

						points[pointerId].lastEventTime = now;
						points[pointerId].x = x;
						points[pointerId].y = y;
						points[pointerId].pressure = newEvent.getPressure(i);
					}

					int action = newEvent.getAction();
					// The upper bits of the action carry the index of the pointer that went down
					// or up; that index is mapped to the pointer's id.
					int actionIndex = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
					int pointerId = newEvent.getPointerId(actionIndex);

					switch (action & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:

						if (pointerId < 0 || pointerId >= MAX_MOTION_POINT_COUNT)
							return;

						points[pointerId].downcount++;
						points[pointerId].pressing = true;
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
					case MotionEvent.ACTION_POINTER_UP:
						if (pointerId < 0 || pointerId >= MAX_MOTION_POINT_COUNT)
							return;
						points[pointerId].upcount++;
						points[pointerId].pressing = false;
						break;
					}

				}
			};
		} else {
			wrapper = new wrapperInterface() {

				@Override
				public void processMotionEvent(MotionEvent newEvent) {
						// Without multi-pointer support every event updates slot 0, and only down,
						// up and cancel change its press state.
						int pointerId=0;//single-touch

						float x = newEvent.getX() * xScale, y = newEvent.getY() * yScale;

						long now = newEvent.getEventTime();

						long elapsed = now - points[pointerId].lastEventTime;

						if (elapsed > 0) // get v
						{
							points[pointerId].vx = (x - points[pointerId].x) / elapsed;
							points[pointerId].vy = (y - points[pointerId].y) / elapsed;
						}

						switch (newEvent.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:

							points[pointerId].downcount++;
							points[pointerId].pressing = true;
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							points[pointerId].upcount++;
							points[pointerId].pressing = false;
							break;
						}

						points[pointerId].x = x;
						points[pointerId].y = y;
						points[pointerId].pressure = newEvent.getPressure();
						points[pointerId].lastEventTime = now;

				}
			};
		}

	}

	/**
	 * Out-of-range ids fall back to point 0 instead of throwing.
	 */
	public static MotionPoint getPoint(int id) {
		if (id < 0 || id >= MAX_MOTION_POINT_COUNT)
			return points[0];

		return points[id];
	}

	public static void processMotionEvent(MotionEvent newEvent) {
		synchronized (lock) {
			wrapper.processMotionEvent(newEvent);
		}
	}

	/**
	 * Downs go first, so a handler that calls startMotion has its target moved in the same frame;
	 * a press released before this frame has pressing false and reports only onTouchUp.
	 */
	public static void onLogicFrame(Handler handler) {
		synchronized (lock) {

			for (int i = 0; i < MAX_MOTION_POINT_COUNT; ++i) {

				if (points[i].downcount > 0 && points[i].pressing)
					handler.onTouchDown(i);

				points[i].downcount = 0;
			}

			for (int i = 0; i < MAX_MOTION_POINT_COUNT; ++i) {

				if (!points[i].pressing)
					continue;

				if (points[i].target == null)
					continue;

				points[i].target.onMotionMove(i, points[i].x - points[i].basex, points[i].y - points[i].basey);

			}

			for (int i = 0; i < MAX_MOTION_POINT_COUNT; ++i) {

				// A release ends the bound motion with onMotionOver and unbinds it, so a new press
				// moves no target until startMotion is called again.
				if (points[i].upcount > 0 && !points[i].pressing) {
					handler.onTouchUp(i);
					if (points[i].target != null) {
						points[i].target.onMotionOver(i, points[i].x - points[i].basex, points[i].y - points[i].basey);

						points[i].target = null;
					}

				}

				points[i].upcount = 0;
			}

		}
	}

	/**
	 * Counts and press flags are cleared but bound targets are kept; they get no moves and no
	 * release until a new press.
	 */
	public static void ignoreTouchEvent() {
		synchronized (lock) {
			for (int i = 0; i < MAX_MOTION_POINT_COUNT; ++i) {
				points[i].downcount = 0;
			}

			for (int i = 0; i < MAX_MOTION_POINT_COUNT; ++i) {
				points[i].pressing = false;
			}

			for (int i = 0; i < MAX_MOTION_POINT_COUNT; ++i) {
				points[i].upcount = 0;
			}
		}
	}

	/**
	 * Binding a target cancels any previous one for that pointer; a base of 0 gives the target
	 * absolute coordinates.
	 */
	public static void startMotion(int pointerId, Motionable motion) {
		if (pointerId < 0 || pointerId >= MAX_MOTION_POINT_COUNT)
			return;

		if (points[pointerId].target != null) {
			points[pointerId].target.onMotionCancel(pointerId);
		}

		points[pointerId].target = motion;

		points[pointerId].basex = 0f;
		points[pointerId].basey = 0f;

		motion.onMotionBegin(pointerId, points[pointerId].x, points[pointerId].y);

	}

	/**
	 * With base (50, 50) and the pointer at (80, 60), onMotionBegin receives (30, 10), and later
	 * moves are offset the same way.
	 */
	public static void startMotion(int pointerId, Motionable motion, float basex, float basey) {
		if (pointerId < 0 || pointerId >= MAX_MOTION_POINT_COUNT)
			return;

		if (points[pointerId].target != null) {
			points[pointerId].target.onMotionCancel(pointerId);
		}

		points[pointerId].target = motion;

		points[pointerId].basex = basex;
		points[pointerId].basey = basey;

		motion.onMotionBegin(pointerId, points[pointerId].x - basex, points[pointerId].y - basey);
	}

	public static void cancelMotion(int pointerId) {
		if (pointerId >= 0 && pointerId < MAX_MOTION_POINT_COUNT && points[pointerId].target != null) {
			points[pointerId].target.onMotionCancel(pointerId);
			points[pointerId].target = null;
		}
	}

}
