/*
 * Drives PVP8Ball from a rack built like a server message: 16 CCBall entries in a row at y = 300,
 * ball i at x = 60 * i - 705. shot() feeds the table's callbacks in order: onClick, the cue ball's
 * first contact, one cushion for that ball, the pots, then onRoundOver. The listener stores turn
 * changes and round ends as text, so tests check both the round state and what the screen would be
 * told. The static flags not_ai_player_count and is_oppo_robot are set before each test because
 * tests change them.
 */
package com.brirenix.pool.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.util.Util;
import com.zentelio.model.ItemManager;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.Var;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * PVP8Ball's decisions on a rack from the server, with the table's callbacks; the listener's calls
 * are recorded as text.
 */
@RunWith(RobolectricTestRunner.class)
public class PVP8BallTest {

	private final List<String> calls = new ArrayList<String>();
	/**
	 * Every pot in these tests goes into this one hole.
	 */
	private final PoolHole hole = new PoolHole(1257, 665, 60);
	private PVP8Ball rule;
	private PoolBall[] balls;

	@Before
	public void setUp() {
		Util.context = RuntimeEnvironment.getApplication();
		VsaiRuleBase.not_ai_player_count = 2;
		ItemManager.is_oppo_robot = false;
		rule = new PVP8Ball();
		rule.setEventListener(new LevelRule.EventListener() {
			public void onRoundOver(int stick_count, int type) {
				calls.add("round " + stick_count + " " + type);
			}

			public void setTurn(int turn) {
				calls.add("turn " + turn);
			}

			public void resetHoles(PoolHole[] holes) {
			}

			public void roundOverAndMyTurn() {
			}
		});
		List<PoolProto.CCBall> rack = new ArrayList<PoolProto.CCBall>();
		for (int i = 0; i < 16; i++) {
			// For example ball 5 sits at 60 * 5 - 705 = -405, as the first test checks.
			rack.add(PoolProto.CCBall.newBuilder().setId(i).setX(60 * i - 705).setY(300).setIsAvailable(true).build());
		}
		rule.initBallPos(rack, false);
		balls = new PoolBall[16];
		for (int i = 0; i < 16; i++) {
			balls[i] = new PoolBall(rule.getBallTexture(i));
			balls[i].id = i;
		}
		// Positions come from the rack given to initBallPos, so that call must come first.
		rule.resetBalls(balls, null);
	}

	private PoolRule.RoundState start(int player, int camp) {
		PoolRule.RoundState s = rule.createRoundState();
		rule.resetRoundState(s);
		// Player and camp are forced after the reset so each test starts from a chosen turn.
		s.currentPlayer = player;
		((Vsai8Ball.GameRoundState) s).campstate = camp;
		return s;
	}

	/** One shot of the current player: first contact, a cushion, then the pots. */
	private void shot(PoolRule.RoundState s, int first, int... pots) {
		rule.onClick(s, balls);
		rule.onHitBall(s, 0, first, balls);
		rule.onHitBlocker(s, first, 0, balls, null);
		for (int id : pots) {
			balls[id].isAvailable = false;
			rule.onPotBall(s, id, balls, hole);
		}
		rule.onRoundOver(s, balls, null);
	}

	@Test
	public void startsFromTheServersRackAndMatch() {
		assertEquals(60 * 5 - 705, balls[5].x, 0);
		// These are set before createRoundState and resetRoundState, which carry them into the new
		// state: state 3, camp 2, and player 1 to move, so isFirst is false.
		rule.init_state = 3;
		rule.init_camp = 2;
		PoolRule.RoundState s = rule.createRoundState();
		rule.resetRoundState(s);
		assertFalse(rule.isFirst());
		assertEquals(1, s.currentPlayer);
		assertEquals(3, s.state);
		assertEquals(2, ((Vsai8Ball.GameRoundState) s).campstate);
		assertTrue(rule.isPVPMode());
	}

	@Test
	public void theRobotIsPlayedHereAndAPlayerByTheServer() {
		assertEquals(0, rule.getPlayerType(0));
		assertEquals(2, rule.getPlayerType(1));
		PoolRule.RoundState s = start(0, 1);
		// Potting the cue ball is a foul: player 1 gets ball in hand, yet no setTurn call is made
		// while player 1 is type 2.
		shot(s, 3, 0);
		assertEquals(1, s.currentPlayer);
		assertEquals(3, s.state);
		assertEquals(Var.REASON_CUE_BALL, s.lastFouledReason);
		assertFalse(calls.contains("turn 1"));

		ItemManager.is_oppo_robot = true;
		assertEquals(1, rule.getPlayerType(1));
		s = start(0, 1);
		// With a robot opponent, the turn passing after a shot with no pot is sent as "turn 1".
		shot(s, 9);
		assertEquals(1, s.currentPlayer);
		assertTrue(calls.contains("turn 1"));
	}

	@Test
	public void aPotDecidesTheCamps() {
		PoolRule.RoundState s = start(0, 1);
		// Potting the 3 on an open table (camp 1) sets camp 2 and keeps the turn.
		shot(s, 3, 3);
		assertEquals(0, s.currentPlayer);
		assertEquals(2, ((Vsai8Ball.GameRoundState) s).campstate);
		assertEquals("round " + Var.ROUND_OVER_CAMP + " 8", calls.get(calls.size() - 1));
	}

	@Test
	public void theServersVerdictEndsTheRound() {
		PoolRule.RoundState s = start(0, 2);
		// A winner set on the rule ends the round when the shot ends, whatever was potted.
		rule.winner = 1;
		shot(s, 1, 1);
		assertEquals(4, s.state);
		assertEquals(1, s.winner);
		assertEquals("round " + Var.ROUND_OVER_LOSE + " 7", calls.get(calls.size() - 1));
	}
}
