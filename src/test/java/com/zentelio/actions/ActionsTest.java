/*
 * Runs actions on plain DrawableObjects by calling tick, and reads alpha and position after each
 * tick. tick takes milliseconds while durations are in seconds: the first 100 ms tick of a 0.25 s
 * fade gives 0.4. The tests cover a Sequence with a completion listener, a runnable that replaces
 * its target's actions mid-tick, a MoveTo under a back interpolator, and the interpolators' end
 * points.
 */
package com.zentelio.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privalor.basket.DrawableObject;
import com.zentelio.actions.interpolator.BackInterpolator;
import com.zentelio.actions.interpolator.DecelerateInterpolator;
import com.zentelio.actions.interpolator.Interpolator;

import org.junit.Test;

public class ActionsTest {
	private static final float EPS = 1e-4f;

	@Test
	public void sequenceRunsChildrenInOrderThroughTick() {
		final DrawableObject obj = new DrawableObject();
		final int[] ran = new int[1];
		final int[] completed = new int[1];
		obj.setAlpha(0);
		obj.action(Sequence.$(FadeIn.$(0.25f), Delay.$(0.25f), FadeOut.$(0.25f),
				RunnableAction.$(new Runnable() {
					public void run() {
						ran[0]++;
					}
				})).setCompletionListener(new OnActionCompleted() {
					public void completed(Action action) {
						completed[0]++;
					}
				}));

		// Time left over when a child ends is not passed on. Fade in ends on tick 3, the delay
		// takes ticks 4 to 6, and fade out gives 0.6, 0.2 and 0 on ticks 7 to 9.
		float[] expected = { 0.4f, 0.8f, 1, 1, 1, 1, 0.6f, 0.2f, 0 };
		for (int i = 0; i < expected.length; i++) {
			obj.tick(100);
			assertEquals("alpha after tick " + (i + 1), expected[i], obj.alpha, EPS);
			assertEquals(0, ran[0]);
			assertTrue(obj.hasActions());
		}
		// The runnable and the completion listener fire once, on tick 10, after fade out has
		// ended. Later ticks find no action left.
		obj.tick(100);
		assertEquals(1, ran[0]);
		assertEquals(1, completed[0]);
		assertFalse(obj.hasActions());
		obj.tick(100);
		assertEquals(1, ran[0]);
	}

	@Test
	public void runnableMayReplaceTheActionsOfItsOwnTarget() {
		final DrawableObject obj = new DrawableObject();
		final int[] ran = new int[1];
		obj.action(Sequence.$(RunnableAction.$(new Runnable() {
			public void run() {
				ran[0]++;
				obj.clearActions();
				obj.setAlpha(0);
				obj.action(Sequence.$(FadeIn.$(0.25f)));
			}
		})));
		// The runnable clears and replaces the sequence that is running it. The new FadeIn does
		// not advance in that same tick, so alpha is 0.4 after the next 100 ms and 1 after 200
		// more.
		obj.tick(100);
		assertEquals(1, ran[0]);
		assertTrue(obj.hasActions());
		obj.tick(100);
		assertEquals(0.4f, obj.alpha, EPS);
		obj.tick(200);
		assertEquals(1, obj.alpha, EPS);
		assertFalse(obj.hasActions());
		assertEquals(1, ran[0]);
	}

	@Test
	public void moveToWithBackInterpolatorOvershootsAndEndsOnTarget() {
		DrawableObject obj = new DrawableObject();
		obj.setPosition(100, 50);
		// Over 0.6 s, x passes below 0 within the first five ticks and lands exactly on (0, 0) on
		// the sixth.
		obj.action(MoveTo.$(0, 0, 0.6f).setInterpolator(BackInterpolator.$(1, 1.2f)));
		float minX = 100;
		for (int i = 0; i < 5; i++) {
			obj.tick(100);
			minX = Math.min(minX, obj.x);
		}
		assertTrue("overshoots past the end point", minX < 0);
		obj.tick(100);
		assertEquals(0, obj.x, 0);
		assertEquals(0, obj.y, 0);
		assertFalse(obj.hasActions());
	}

	@Test
	public void interpolatorsMapEndPointsAndShape() {
		Interpolator[] all = { BackInterpolator.$(0, 1.2f), BackInterpolator.$(1, 0.5f),
				DecelerateInterpolator.$(1.5f), DecelerateInterpolator.$(2.5f).copy() };
		for (Interpolator in : all) {
			assertEquals(0, in.getInterpolation(0), EPS);
			assertEquals(1, in.getInterpolation(1), EPS);
		}
		// With first argument 1 the back curve passes 1 at 0.8; with 0 it dips below 0 at 0.2.
		// Decelerate is ahead of linear at the midpoint.
		assertTrue(BackInterpolator.$(1, 1.2f).getInterpolation(0.8f) > 1);
		assertTrue(BackInterpolator.$(0, 1.2f).getInterpolation(0.2f) < 0);
		assertTrue(DecelerateInterpolator.$(1.5f).getInterpolation(0.5f) > 0.5f);
	}
}
