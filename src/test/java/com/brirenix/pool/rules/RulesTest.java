package com.brirenix.pool.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rule decisions on racks laid out by resetBalls, with the callbacks called in the table's order.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final PoolHole hole = new PoolHole(1257, 665, 60);

	@Before
	public void setUp() {
		Util.context = RuntimeEnvironment.getApplication();
		RuleImplBase.isPractice = false;
		VsaiRuleBase.not_ai_player_count = 2;
	}

	private static PoolBall[] rack(PoolRule r) {
		PoolBall[] b = new PoolBall[r.getBallCount()];
		for (int i = 0; i < b.length; i++) {
			b[i] = new PoolBall(r.getBallTexture(i));
			b[i].id = i;
		}
		r.resetBalls(b, null);
		return b;
	}

	private static PoolRule.RoundState start(PoolRule r) {
		PoolRule.RoundState s = r.createRoundState();
		r.resetRoundState(s);
		return s;
	}

	private void pot(PoolRule r, PoolRule.RoundState s, PoolBall[] b, int id) {
		b[id].isAvailable = false;
		b[id].x = hole.x;
		b[id].y = hole.y;
		r.onPotBall(s, id, b, hole);
	}

	/** One shot: the cue's first contact (none if 0), cushion contacts, pots, then rest. */
	private void shot(PoolRule r, PoolRule.RoundState s, PoolBall[] b, int first, int cushions, int... pots) {
		r.onClick(s, b);
		assertEquals(2, s.state);
		if (first > 0)
			r.onHitBall(s, 0, first, b);
		for (int i = 0; i < cushions; i++)
			r.onHitBlocker(s, first, i, b, null);
		for (int id : pots)
			pot(r, s, b, id);
		r.onRoundOver(s, b, null);
	}

	@Test
	public void eightBall() {
		Vsai8Ball r = new Vsai8Ball();
		PoolBall[] b = rack(r);
		for (PoolBall ball : b)
			assertTrue(ball.isAvailable && ball.x > -1225 && ball.x < 1217 && ball.y > -605 && ball.y < 625);
		assertNotSame(r.getBallTexture(1), r.getBallTexture(9));
		Vsai8Ball.GameRoundState s = (Vsai8Ball.GameRoundState) start(r);
		assertEquals(0, s.currentPlayer);
		assertEquals(0, r.getPlayerType(1));
		VsaiRuleBase.not_ai_player_count = 1;
		assertEquals(0, r.getPlayerType(0) + 1 - r.getPlayerType(1));
		VsaiRuleBase.not_ai_player_count = 0;
		assertEquals(1, r.getPlayerType(0));
		VsaiRuleBase.not_ai_player_count = 2;

		// a break that pots nothing and reaches the cushions only twice: ball in hand for player 1
		shot(r, s, b, 1, 2);
		assertEquals(3, s.state);
		assertEquals(1, s.currentPlayer);
		assertEquals(0, s.lastFouledPlayer);
		assertEquals(0, s.campstate);
		// the 8 on the break: re-racked, same shooter, still the break
		s.state = 1;
		shot(r, s, b, 1, 5, 8);
		assertTrue(b[8].isAvailable);
		assertEquals(1, s.currentPlayer);
		assertEquals(0, s.campstate);
		// a legal break with no pot: open table, turn passes
		shot(r, s, b, 1, 3);
		assertEquals(1, s.state);
		assertEquals(1, s.campstate);
		assertEquals(0, s.currentPlayer);
		// open table: player 0 pots a stripe and takes 9..15, keeping the turn
		shot(r, s, b, 12, 0, 12);
		assertEquals(3, s.campstate);
		assertEquals(0, s.currentPlayer);
		assertTrue(r.isAvailableTarget(s, b, 9));
		assertFalse(r.isAvailableTarget(s, b, 1));
		assertFalse(r.isAvailableTarget(s, b, 8));
		// a solid hit first is a foul
		shot(r, s, b, 2, 1);
		assertEquals(3, s.state);
		assertEquals(1, s.currentPlayer);
		// player 1 pots the cue ball: foul, cue back near (-705, 0) even with a ball on that spot
		s.state = 1;
		b[3].x = -705;
		b[3].y = 0;
		shot(r, s, b, 3, 1, 0);
		assertEquals(3, s.state);
		assertEquals(0, s.currentPlayer);
		assertTrue(b[0].isAvailable);
		assertEquals(0, b[0].y, 0);
		assertTrue(r.canPut(b, 0, b[0].x, b[0].y));
		assertFalse(r.canPut(b, 0, -705, 0));
		assertFalse(r.canPut(b, 0, -1200, 0));
		// the 8 after the own group is cleared wins
		s.state = 1;
		for (int i = 9; i <= 15; i++)
			b[i].isAvailable = false;
		assertTrue(r.isAvailableTarget(s, b, 8));
		shot(r, s, b, 8, 1, 8);
		assertEquals(4, s.state);
		assertEquals(0, s.winner);

		// the 8 potted early loses
		b = rack(r);
		r.resetRoundState(s);
		shot(r, s, b, 1, 3);
		shot(r, s, b, 8, 0, 8);
		assertEquals(4, s.state);
		assertEquals(0, s.winner);
		assertEquals(1, s.lastFouledPlayer);
	}

	@Test
	public void nineBall() {
		Vsai9Ball r = new Vsai9Ball();
		PoolBall[] b = rack(r);
		assertEquals(10, b.length);
		assertEquals(505, b[1].x, 0);
		assertTrue(r.getBallTexture(9) != null && r.getBallTexture(9) != r.getBallTexture(0));
		PoolRule.RoundState s = start(r);
		assertTrue(r.isAvailableTarget(s, b, 1));
		assertFalse(r.isAvailableTarget(s, b, 2));

		// a break with no pot and two cushions is a foul
		shot(r, s, b, 1, 2);
		assertEquals(3, s.state);
		assertEquals(1, s.currentPlayer);
		// a legal pot keeps the turn; the lowest ball is then the 2
		s.state = 1;
		shot(r, s, b, 1, 0, 1);
		assertEquals(1, s.state);
		assertEquals(1, s.currentPlayer);
		assertTrue(r.isAvailableTarget(s, b, 2));
		// hitting the 3 first while the 2 is on: foul, the 9 potted on it comes back to the foot spot
		shot(r, s, b, 3, 1, 9);
		assertEquals(3, s.state);
		assertEquals(0, s.currentPlayer);
		assertEquals(1, s.lastFouledPlayer);
		assertTrue(b[9].isAvailable);
		assertEquals(0, b[9].y, 0);
		// no pot and no cushion after a legal hit: foul
		s.state = 1;
		shot(r, s, b, 2, 0);
		assertEquals(3, s.state);
		assertEquals(1, s.currentPlayer);
		// a legal hit with no pot passes the turn
		s.state = 1;
		shot(r, s, b, 2, 1);
		assertEquals(1, s.state);
		assertEquals(0, s.currentPlayer);
		// the 9 in on a legal hit of the lowest ball wins
		shot(r, s, b, 2, 1, 9);
		assertEquals(4, s.state);
		assertEquals(0, s.winner);
	}

	@Test
	public void timeMode() {
		Time8Ball1P r = new Time8Ball1P();
		r.difficulty = 1;
		PoolBall[] b = rack(r);
		PoolRule.RoundState s = start(r);
		assertTrue(s.counttime);
		assertEquals(120000, s.restTime);

		// two pots in one shot: (0 + 100) << 1 and (30 + 100) << 1, each adding 240 s / 15
		shot(r, s, b, 3, 0, 3, 5);
		assertEquals(200 + 260, s.playerScore[0]);
		assertEquals(2, s.combo);
		assertEquals(120000 + 2 * 16000, s.restTime);
		// the combo runs across shots and breaks on a shot without a pot
		shot(r, s, b, 4, 0, 4);
		assertEquals(460 + 320, s.playerScore[0]);
		shot(r, s, b, 6, 1);
		assertEquals(0, s.combo);
		// a lost cue ball is put back on the table
		shot(r, s, b, 6, 1, 0);
		assertEquals(1, s.state);
		assertTrue(b[0].isAvailable);
		// a faster rack earns a larger bonus
		s.roundTime = 100000;
		int score = s.playerScore[0];
		r.addHonorScore(s, r.getHonorType(s));
		assertEquals(score + (2000 << 1), s.playerScore[0]);
		// time over during a shot waits for the rest, otherwise ends at once
		r.onClick(s, b);
		s.restTime = 0;
		r.onTimeOver(s, b);
		assertEquals(2, s.state);
		r.onRoundOver(s, b, null);
		assertEquals(4, s.state);
		s.state = 1;
		r.onTimeOver(s, b);
		assertEquals(4, s.state);

		// nine balls: the rack bonus is split over 9 pots
		Time9Ball1P r9 = new Time9Ball1P();
		b = rack(r9);
		s = start(r9);
		shot(r9, s, b, 1, 0, 1);
		assertEquals(100, s.playerScore[0]);
		assertEquals(120000 + 480000 / 9, s.restTime);
	}
}
