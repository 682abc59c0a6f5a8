/*
 * Feeds synthetic MotionEvents to MotionService and records, in one log string, every callback it
 * makes to a Handler and a Motionable. Each frame call feeds one event, then runs onLogicFrame
 * with the handler. The handler's onTouchDown binds the pointer to the target through startMotion,
 * with base point (100, 50). The static scales a test sets are put back to 1 after it.
 */
package com.privalor.basket;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.privalor.basket.interfaces.Motionable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MotionServiceTest {
	private final StringBuilder log = new StringBuilder();

	private final Motionable target = new Motionable() {
		public void onMotionBegin(int id, float x, float y) {
			log.append("begin " + id + " " + x + " " + y + ";");
		}

		public void onMotionMove(int id, float x, float y) {
			log.append("move " + id + " " + x + " " + y + ";");
		}

		public void onMotionOver(int id, float x, float y) {
			log.append("over " + id + " " + x + " " + y + ";");
		}

		public void onMotionCancel(int id) {
			log.append("cancel " + id + ";");
		}

		public boolean isInside(float x, float y) {
			return true;
		}
	};

	private final MotionService.Handler handler = new MotionService.Handler() {
		public void onTouchDown(int pointerId) {
			log.append("down " + pointerId + ";");
			MotionService.startMotion(pointerId, target, 100, 50);
		}

		public void onTouchUp(int pointerId) {
			log.append("up " + pointerId + ";");
		}
	};

	/**
	 * One logic frame per event, so the log shows which callbacks each single event produced.
	 */
	private void frame(int action, long time, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
		MotionService.processMotionEvent(e);
		e.recycle();
		MotionService.onLogicFrame(handler);
	}

	@After
	public void resetScale() {
		MotionService.xScale = 1;
		MotionService.yScale = 1;
	}

	@Test
	public void touchReachesMotionableRelativeToBaseAndScaled() {
		MotionService.xScale = 0.5f;
		MotionService.yScale = 2f;
		// Coordinates are scaled first and then made relative to the base: x is 300 × 0.5 − 100 =
		// 50 and y is 40 × 2 − 50 = 30. The down frame logs down, begin and a move at the same
		// point. On release, up is logged before over, at 340 × 0.5 − 100 = 70.
		frame(MotionEvent.ACTION_DOWN, 10, 300, 40);
		frame(MotionEvent.ACTION_MOVE, 20, 320, 45);
		frame(MotionEvent.ACTION_UP, 30, 340, 50);
		assertEquals("down 0;begin 0 50.0 30.0;move 0 50.0 30.0;"
				+ "move 0 60.0 40.0;up 0;over 0 70.0 50.0;", log.toString());
		// A move after release reaches no target, so the log is unchanged.
		frame(MotionEvent.ACTION_MOVE, 40, 360, 60);
		assertEquals("no target after release", "down 0;begin 0 50.0 30.0;move 0 50.0 30.0;"
				+ "move 0 60.0 40.0;up 0;over 0 70.0 50.0;", log.toString());
	}
}
