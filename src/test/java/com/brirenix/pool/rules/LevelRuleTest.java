/*
 * Exercises the arcade level rule without a table or scene. setUp lays out six holes and a
 * listener that records round ends and hole resets as int pairs, balls() builds a rack from the
 * level last accepted by init, and shot() plays one shot by calling onClick, onPotBall for each
 * pot, then onRoundOver, in that order. Tests then read cues left (restTime), score, combo, state,
 * winner and the recorded events. The rule never passes a turn here, so setTurn fails the test.
 */
package com.brirenix.pool.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirenix.pool.LevelManager;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Arcade levels: reading a level, the rule's decisions shot by shot, and every shipped level.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelRuleTest {

	// 4 cues; hole 0 not available, hole 1 minus one ball, hole 2 one cue more
	private static final String LEVEL = "4 1 4 5 0 0 0  0 -705 0  8 505 0  3 700 -200  11 900 150";

	/**
	 * Each entry is {stick_count, type} from onRoundOver, or {-9, hole 0's effect_type} from
	 * resetHoles, so a first element of -9 marks a hole reset.
	 */
	private final List<int[]> events = new ArrayList<>();
	private PoolHole[] holes;
	private LevelRule rule;

	@Before
	public void setUp() {
		Util.context = RuntimeEnvironment.getApplication();
		holes = new PoolHole[6];
		for (int i = 0; i < 6; i++)
			holes[i] = new PoolHole(-1265 + (i % 3) * 1261, i < 3 ? -645 : 665, 60);
		rule = new LevelRule();
		rule.setEventListener(new LevelRule.EventListener() {
			public void onRoundOver(int stick_count, int type) {
				events.add(new int[]{stick_count, type});
			}
			public void setTurn(int turn) {
				// Any turn change in a single-player level is a failure.
				throw new AssertionError();
			}
			public void resetHoles(PoolHole[] h) {
				events.add(new int[]{-9, h[0].effect_type});
			}
			public void roundOverAndMyTurn() {
			}
		});
	}

	private PoolBall[] balls() {
		// The count comes from the parsed level, so init must have succeeded before this is
		// called.
		PoolBall[] b = new PoolBall[rule.getBallCount()];
		for (int i = 0; i < b.length; i++) {
			b[i] = new PoolBall(rule.getBallTexture(i));
			b[i].id = i;
		}
		// Lays the balls out from the level and sets the hole effects; initReadsALevel shows it
		// also fires resetHoles.
		rule.resetBalls(b, holes);
		return b;
	}

	private PoolRule.RoundState start() {
		PoolRule.RoundState s = rule.createRoundState();
		rule.resetRoundState(s);
		return s;
	}

	/** One shot potting each id into the hole of the same position in pots. */
	private void shot(PoolRule.RoundState s, PoolBall[] b, int[] ids, int... pots) {
		rule.onClick(s, b);
		// State 2 means a shot is running; pots are only reported after this.
		assertEquals(2, s.state);
		for (int i = 0; i < ids.length; i++) {
			PoolBall ball = b[ids[i]];
			// The ball is left as the table would leave it after a pot: unavailable, linked to its
			// hole and sitting on the hole's centre.
			ball.isAvailable = false;
			ball.inHole = holes[pots[i]];
			ball.x = holes[pots[i]].x;
			ball.y = holes[pots[i]].y;
			rule.onPotBall(s, ids[i], b, holes[pots[i]]);
		}
		rule.onRoundOver(s, b, holes);
	}

	private int[] lastEvent() {
		return events.get(events.size() - 1);
	}

	@Test
	public void initReadsALevelAndRefusesBadData() {
		// The first two arguments are stage and level; the data string is parsed into balls, holes
		// and cues.
		assertTrue(rule.init(2, 5, LEVEL));
		assertEquals(4, rule.getBallCount());
		assertEquals(3, rule.getPlayerCount());
		PoolBall[] b = balls();
		assertEquals(-9, lastEvent()[0]);
		assertEquals(1, holes[0].effect_type);
		assertEquals(5, holes[2].effect_type);
		assertEquals(0, holes[5].effect_type);
		assertEquals(700, b[2].x, 0);
		assertEquals(150, b[3].y, 0);
		assertTrue(b[3].isAvailable && b[3].isVisible());
		// restTime holds the cues left, 4 for this level.
		assertEquals(4, start().restTime);

		String[] bad = {null, "", "6 0 0 0 0 0 0 0 -705 0", "6 0 0 0 0 0 0 0 -705 0 1 505",
				"6 0 0 0 0 0 0 0 -705 0 1 505 x", "6 0 0 0 0 0 0.5 0 -705 0 1 505 0"};
		// Covers null, empty, truncated, non-numeric and non-integer data.
		for (String d : bad)
			assertFalse(d, rule.init(0, 1, d));
		// the last good level stays for a replay
		assertEquals(4, rule.getBallCount());
	}

	@Test
	public void potsScoreWithComboAndClearingWins() {
		rule.init(0, 1, LEVEL);
		PoolBall[] b = balls();
		PoolRule.RoundState s = start();
		shot(s, b, new int[]{1}, 3);
		// One shot spends one cue (4 to 3) and the pot scores 1000.
		assertEquals(3, s.restTime);
		assertEquals(1000, s.playerScore[0]);
		assertEquals(0, lastEvent()[1]);
		// two in one shot keep the combo going: 2000 + 3000, NICE, the last cue spent
		s.restTime = 1;
		shot(s, b, new int[]{2, 3}, 4, 5);
		assertEquals(6000, s.playerScore[0]);
		assertEquals(0, s.restTime);
		assertEquals(2, lastEvent()[1]);
		assertEquals(0, s.winner);
		assertEquals(1, s.state);
	}

	@Test
	public void foulsAndRunningOutOfCuesLose() {
		rule.init(0, 1, LEVEL);
		PoolBall[] b = balls();
		PoolRule.RoundState s = start();
		shot(s, b, new int[]{1}, 3);
		// a miss spends a cue and breaks the combo
		shot(s, b, new int[0]);
		// Cues go 3 to 2 for the shot with no pot.
		assertEquals(2, s.restTime);
		assertEquals(0, s.combo);
		// ball 2 into the closed hole: back on its spot, no score, two cues: none left, lost
		shot(s, b, new int[]{2}, 0);
		assertTrue(b[2].isAvailable && b[2].inHole == null);
		assertEquals(700, b[2].x, 0);
		assertEquals(1000, s.playerScore[0]);
		// The closed-hole foul costs two cues, 2 to 0, which ends the level as lost (state 4,
		// winner -1).
		assertEquals(0, s.restTime);
		assertEquals(4, s.state);
		assertEquals(-1, s.winner);
		assertEquals(0, lastEvent()[0]);
		assertEquals(1, lastEvent()[1]);

		// the cue ball potted: respotted, two cues
		s = start();
		shot(s, b, new int[]{0}, 3);
		assertTrue(b[0].isAvailable);
		assertEquals(-705, b[0].x, 0);
		assertEquals(2, s.restTime);
		assertEquals(1, s.state);
	}

	@Test
	public void holeEffects() {
		rule.init(0, 1, LEVEL);
		PoolBall[] b = balls();
		PoolRule.RoundState s = start();
		// one cue more, shown at once
		shot(s, b, new int[]{1}, 2);
		// The second-last event is the hole effect, sent before the round-over event, so the extra
		// cue shows before the shot is settled.
		assertEquals(5, events.get(events.size() - 2)[1]);
		// 4 cues, minus 1 for the shot, plus 1 from the hole.
		assertEquals(4, s.restTime);
		// minus one ball: 2 potted takes 3 with it, which clears the table
		shot(s, b, new int[]{2}, 1);
		assertFalse(b[3].isAvailable);
		assertTrue(events.stream().anyMatch(e -> e[1] == 4));
		assertEquals(0, s.winner);
		// 1000 for the first pot and 2000 for ball 2.
		assertEquals(3000, s.playerScore[0]);
	}

	@Test
	public void everyShippedLevelLoads() {
		LevelManager m = LevelManager.getInstance();
		for (int stage = 0; stage < 7; stage++) {
			int balls = 0;
			// Levels 1 to 30 of each stage 0 to 6 must load and parse.
			for (int level = 1; level <= 30; level++) {
				String d = m.loadData(RuntimeEnvironment.getApplication(), level, stage);
				assertNotNull(stage + "/" + level, d);
				assertTrue(stage + "/" + level, rule.init(stage, level, d));
				PoolBall[] b = balls();
				// Within a stage the ball count never drops from one level to the next.
				assertTrue(rule.getBallCount() >= balls);
				balls = rule.getBallCount();
				for (int i = 0; i < b.length; i++)
					assertTrue(stage + "/" + level + " ball " + i, rule.canPut(b, i, b[i].x, b[i].y));
				// Each level gives at least one cue per object ball.
				assertTrue(start().restTime >= balls - 1);
			}
			// There is no level 31 and no stage 7.
			assertNull(m.loadData(RuntimeEnvironment.getApplication(), 31, stage));
		}
		assertNull(m.loadData(RuntimeEnvironment.getApplication(), 1, 7));
	}
}
