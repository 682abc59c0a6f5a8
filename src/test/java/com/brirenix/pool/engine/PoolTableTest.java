package com.brirenix.pool.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brirenix.pool.rules.Vsai8Ball;
import com.brirenix.pool.rules.VsaiRuleBase;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Table physics on hand-placed balls. No scene is attached, so only the cue ball may drop.
 */
@RunWith(RobolectricTestRunner.class)
public class PoolTableTest {
	private PoolTable table;
	private PoolBall cue, ball;

	@Before
	public void setUp() {
		Util.context = RuntimeEnvironment.getApplication();
		VsaiRuleBase.not_ai_player_count = 2;
		table = new PoolTable(null, null);
		table.setRule(new Vsai8Ball());
		table.reset();
		for (PoolBall b : table.balls) {
			b.isAvailable = false;
			b.setVisible(false);
		}
		cue = place(0, -600, 0);
		ball = place(1, 0, 0);
		// Out of the way; without the 8 on the table the rule racks again at the end of a shot.
		place(8, 1000, 450);
	}

	private PoolBall place(int id, float x, float y) {
		PoolBall b = table.balls[id];
		b.isAvailable = true;
		b.setVisible(true);
		b.x = x;
		b.y = y;
		return b;
	}

	@Test
	public void straightHitPassesTheSpeedOn() {
		table.click(3000, 0, 0, 0);
		float before = 0;
		while (ball.vx == 0) {
			before = cue.vx;
			table.tick(2);
		}
		assertTrue(ball.vx > 0.95f * before);
		assertTrue(cue.vx < 0.05f * before);
		assertEquals(0, ball.vy, 1);
	}

	@Test
	public void aBallSlowsAndStops() {
		ball.isAvailable = false;
		table.click(1000, 0, 0, 0);
		for (int i = 0; i < 1000 && table.roundstate.state == 2; i++)
			table.tick(16);
		assertEquals(0, cue.vx, 0);
		assertEquals(0, cue.rvx, 0);
		// Skids 122 units, rolls on at 5/7 of the speed for 319 more.
		assertEquals(-600 + 441, cue.x, 10);
	}

	@Test
	public void aBallInAPocketDrops() {
		ball.isAvailable = false;
		cue.x = -1000;
		cue.y = -400;
		table.click(1500, 0, 0, MathUtil.atan2(-645 + 400, -1265 + 1000));
		for (int i = 0; i < 1000 && cue.isAvailable; i++)
			table.tick(2);
		assertSame(table.holes[0], cue.inHole);
		assertFalse(cue.isAvailable);
	}

	@Test
	public void aCushionReflects() {
		ball.isAvailable = false;
		cue.x = 0;
		cue.y = 200;
		table.click(2000, 0, 0, 60);
		float vx = 0, vy = 0;
		while (cue.vy > 0) {
			vx = cue.vx;
			vy = cue.vy;
			table.tick(2);
		}
		assertEquals(vx, cue.vx, 10);
		assertEquals(-0.75f * vy, cue.vy, 10);
		assertEquals(1, ((Vsai8Ball.GameRoundState) table.roundstate).blockcount);
	}

	@Test
	public void spinChangesThePathAfterContact() {
		// 0.64 s after the shot the cue ball has hit ball 1 (at about 0.17 s) and its spin has
		// turned it.
		table.click(3000, 0, 1, 0);
		for (int i = 0; i < 40; i++)
			table.tick(16);
		assertTrue("draw comes back", cue.vx < -500);
		// Right-hand side spin sends the ball to the right (+x) off a cushion straight ahead (-y).
		setUp();
		ball.isAvailable = false;
		table.click(2000, 1, 0, -90);
		while (cue.vy < 0)
			table.tick(2);
		assertTrue(cue.vx > 100);
	}
}
