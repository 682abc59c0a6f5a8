package com.brirenix.pool.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.Start;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolTable;
import com.brirenix.pool.rules.RuleImplBase;
import com.brirenix.pool.rules.TutorialRule;
import com.brirenix.pool.rules.Vsai8Ball;
import com.brirenix.pool.sprite.ButtonSprite;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.sprites.ImageSprite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Offline games played to their end through the start example: menu buttons start them, the
 * player's shots are touches on the table and the strength bar, the computer plays its own turns.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
	private final Start s = new Start();
	private Main m;
	private GameScene g;
	private PoolTable t;
	private float spread;

	@Before
	public void setUp() throws Exception {
		// The computer's aim errors, its first player and the test's own aim error draw the same
		// numbers on every run.
		RuleImplBase.rand = new Random(1);
		s.start();
		m = s.main;
		m.guideShowed = true;
		Main.rated = true;
		g = m.game_scene;
		t = g.table;
	}

	@After
	public void tearDown() {
		s.stop();
	}

	private void menu(int button) throws Exception {
		m.postRunnable(() -> m.menu_scene.onButtonClick(button));
		s.frames(3);
	}

	private void until(BooleanSupplier done, int frames) throws Exception {
		for (int i = 0; i < frames && !done.getAsBoolean(); i++)
			s.frame();
		assertTrue(done.getAsBoolean());
	}

	private void tap(ButtonSprite b) throws Exception {
		s.run("tap " + (400 + b.x) + " " + (240 + b.y));
	}

	/**
	 * Turns the stick by a drag around the cue ball.
	 */
	private void aim(float angle) throws Exception {
		PoolBall c = t.balls[0];
		float bx = 400 + t.x + c.x * t.scalex, by = 240 + t.y + c.y * t.scaley;
		// A touch a quarter turn off the stick's current aim, on the side of the table's middle,
		// makes the stick follow the finger's direction; one near the stick's line (or opposite
		// it) would keep that offset, and the shot could go the other way.
		float now = g.getAimAngle();
		float a = now + ((bx - 373) * MathUtil.sin(now) > (by - 241) * MathUtil.cos(now) ? 90 : -90);
		s.touch(MotionEvent.ACTION_DOWN, bx + 20 * MathUtil.cos(a), by + 20 * MathUtil.sin(a));
		s.run("move " + (bx + 40 * MathUtil.cos(angle)) + " " + (by + 40 * MathUtil.sin(angle)));
		s.run("up " + (bx + 40 * MathUtil.cos(angle)) + " " + (by + 40 * MathUtil.sin(angle)));
	}

	/**
	 * Aims, then pulls the strength bar down by power of its length; frames run until the balls
	 * stop.
	 */
	private void shoot(float angle, float power) throws Exception {
		aim(angle);
		float top = 240 + g.strengthbar.getTop();
		s.run("drag 740 " + (top + 2) + " 740 " + (top + power * g.strengthbar.getHeight()));
		until(() -> t.roundstate.state != 2, 5000);
	}

	/**
	 * The player's turn, played as the computer would play it: the ball in hand is put on the
	 * computer's spot and confirmed by a tap on it, then the computer's shot is played by touches,
	 * off by up to spread / 2 degrees.
	 */
	private void play() throws Exception {
		PoolBall c = t.balls[0];
		if (t.roundstate.state == 3) {
			ai("placeBall");
			s.run("tap " + (400 + t.x + c.x * t.scalex) + " " + (240 + t.y + c.y * t.scaley));
		}
		assertEquals(1, t.roundstate.state);
		ai("planShot");
		shoot((Float) Start.field(PoolTable.class, t, "aitarget") + spread * (RuleImplBase.rand.nextFloat() - 0.5f), (Float) Start.field(PoolTable.class, t, "aipower") / g.rule.getMaxStrength());
	}

	private void ai(String name) throws Exception {
		Method method = PoolTable.class.getDeclaredMethod(name);
		method.setAccessible(true);
		method.invoke(t);
	}

	/**
	 * One turn: the player's by touches, the computer's by waiting until its balls stop.
	 */
	private void turn() throws Exception {
		if (g.rule.getPlayerType(t.roundstate.currentPlayer) == 0)
			play();
		else
			until(() -> t.roundstate.state == 2 || t.roundstate.state == 4, 3000);
		until(() -> t.roundstate.state != 2, 5000);
	}

	@Test
	public void timeModeEndsWhenTheTimeIsOverWithABestScore() throws Exception {
		m.menu_scene.difficulty = 2;
		menu(MenuScene.BUTTON_ID_MODE8);
		for (int i = 0; i < 30 && t.roundstate.playerScore[0] == 0; i++)
			play();
		until(() -> g.gameEndMenu.isVisible(), 20000);
		assertTrue(g.time_up_title.isVisible());
		assertTrue(g.newbest.isVisible());
		assertEquals(t.roundstate.playerScore[0], m.menu_scene.highscoreValue[2]);
		tap(g.button_game_end[1]);
		assertEquals(0, m.getCurrentSceneId());
	}

	@Test
	public void practiceClearsARackForHonorsAndANewRack() throws Exception {
		menu(MenuScene.BUTTON_ID_MODE9_PRACTICE);
		for (int i = 0; i < 100 && !g.honor.isVisible(); i++)
			play();
		int score = t.roundstate.playerScore[0];
		assertTrue(g.honor.isVisible());
		until(() -> t.roundstate.matchCount == 1, 500);
		assertEquals(score + 2000, t.roundstate.playerScore[0]);
		assertEquals(10, t.getAvailableBallCount());
		assertEquals(0, m.menu_scene.highscoreValue[3]);
	}

	@Test
	public void theComputerTakesItsTurnsAtEachDifficulty() throws Exception {
		for (int d = 0; d < 3; d++) {
			for (int nine = 0; nine < 2; nine++) {
				m.menu_scene.difficulty = d;
				menu(MenuScene.BUTTON_ID_MODE8_VSAI + nine);
				int computer = 0;
				for (int i = 0; i < 200 && t.roundstate.state != 4; i++) {
					if (t.roundstate.currentPlayer == 1)
						computer++;
					turn();
				}
				until(() -> g.gameEndMenu.isVisible(), 500);
				assertTrue(computer > 0);
				boolean won = t.roundstate.winner == 0;
				assertEquals(won, g.you_win_title.isVisible());
				assertEquals(!won, g.you_lose_title.isVisible());
				assertEquals(1, m.menu_scene.highscoreValue[(won ? 6 : 12) + nine * 3 + d]);
				tap(g.button_game_end[1]);
				assertEquals(0, m.getCurrentSceneId());
			}
		}
	}

	@Test
	public void twoPlayersPlayToAWinner() throws Exception {
		// Both sides aim with the computer's hardest aim error.
		spread = 1;
		for (int nine = 0; nine < 2; nine++) {
			menu(MenuScene.BUTTON_ID_MODE8_2PLAYER + nine);
			for (int i = 0; i < 200 && t.roundstate.state != 4; i++)
				play();
			until(() -> g.gameEndMenu.isVisible(), 500);
			assertEquals(t.roundstate.winner == 0, g.player_1_win_title.isVisible());
			assertEquals(t.roundstate.winner == 1, g.player_2_win_title.isVisible());
			tap(g.button_game_end[1]);
		}
	}

	@Test
	public void aFoulGivesTheOtherPlayerTheBallInHand() throws Exception {
		menu(MenuScene.BUTTON_ID_MODE8_2PLAYER);
		// A break too soft to reach the rack.
		shoot(0, 0.05f);
		assertEquals(3, t.roundstate.state);
		assertEquals(1, t.roundstate.currentPlayer);
		s.frames(2);
		assertTrue(g.freeball.isVisible());
		assertEquals("Player 1 fouled!", ShadowToast.getTextOfLatestToast());
		// Player 2 drags the ball towards the finger, then taps it where it stopped.
		PoolBall c = t.balls[0];
		float x = c.x;
		s.run("drag 150 300 150 320");
		assertTrue(c.x < x);
		s.run("tap " + (400 + t.x + c.x * t.scalex) + " " + (240 + t.y + c.y * t.scaley));
		assertEquals(1, t.roundstate.state);
		assertFalse(g.freeball.isVisible());
		play();
		assertTrue(c.x != x);
	}

	@Test
	public void theTutorialEndsInAGameAgainstTheComputer() throws Exception {
		m.guideShowed = false;
		menu(MenuScene.BUTTON_ID_MODE8_VSAI);
		assertTrue(g.rule instanceof TutorialRule);
		for (int i = 0; i < 6 && t.roundstate.state != 4; i++)
			play();
		until(() -> g.rule instanceof Vsai8Ball, 500);
		assertTrue(m.guideShowed);
		assertEquals(1, t.roundstate.state);
	}

	@Test
	public void arcadeLevelsAreWonAndLost() throws Exception {
		menu(MenuScene.BUTTON_ID_ARCADE_MODE);
		assertEquals(1, m.getCurrentSceneId());
		m.postRunnable(() -> m.level_scene.onButtonClick(10));
		m.postRunnable(() -> m.level_scene.onButtonClick(100));
		s.frames(3);
		assertEquals(3, m.getCurrentSceneId());
		assertEquals(9, g.level_cue_count.getValue());
		// Won, played again and won again, then on to level 2.
		for (int replay = 0; replay < 2; replay++) {
			for (int i = 0; i < 9 && t.roundstate.state != 4; i++)
				play();
			until(() -> g.gameEndMenu.isVisible() && g.button_game_end[1].isVisible(), 1000);
			assertTrue(g.level_complete_title.isVisible());
			int stars = 0;
			for (ImageSprite star : g.star_got)
				stars += star.isVisible() ? 1 : 0;
			// Score and stars are kept for the level list.
			int saved = m.getSharedPreferences("LEVEL_DATA", 0).getInt("SCORE_0", -1);
			assertEquals(t.roundstate.playerScore[0], saved % 100000000);
			assertEquals(saved / 100000000, stars);
			tap(g.button_game_end[replay == 0 ? 3 : 2]);
			assertFalse(g.gameEndMenu.isVisible());
			assertEquals(1, t.roundstate.state);
			assertEquals(9, g.level_cue_count.getValue());
		}
		assertEquals(-872, t.balls[0].x, 0);
		// Level 2 lost, continued with a free count and the cues back, lost again, then back to
		// the level list.
		spendTheCues();
		tap(g.button_game_end[2]);
		assertEquals(2, m.free_count);
		assertEquals(9, g.level_cue_count.getValue());
		spendTheCues();
		tap(g.button_game_end[1]);
		assertEquals(1, m.getCurrentSceneId());
	}

	private void spendTheCues() throws Exception {
		for (int i = 0; i < 9; i++)
			shoot(180, 0.03f);
		until(() -> g.gameEndMenu.isVisible(), 1000);
		assertTrue(g.level_failed_title.isVisible());
	}

	@Test
	public void theChosenTableStickAndAimLineAreShown() throws Exception {
		menu(MenuScene.BUTTON_ID_TABLE_THREE);
		menu(MenuScene.BUTTON_ID_STICK_TWO);
		m.menu_scene.show_aim_out_line = true;
		menu(MenuScene.BUTTON_ID_MODE8_PRACTICE);
		assertSame(PoolHelper.loadTexture(R.drawable.bg_table_2), ((ImageSprite) Start.field(GameScene.class, g, "bg")).getTexture());
		assertSame(PoolHelper.loadTextureAtlas("gameendbutton.pack").findRegion("stickx1"), Start.field(ImageSprite.class, g.stick, "texture_region"));
		// The rack's front ball is straight ahead: the line it would take shows.
		aim(0);
		assertTrue(g.outLine.isVisible());
		// Switched off, then the game played again from the pause menu: no line.
		m.menu_scene.show_aim_out_line = false;
		s.run("back");
		tap(g.button_game_pause[2]);
		aim(0);
		assertFalse(g.outLine.isVisible());
		assertTrue(g.aimLine.isVisible());
		// A drag on the contact point that ends while touch is off (as when a turn's time runs
		// out) leaves the next drag free: the small ball opens the preview, a drag moves the point.
		Method touchable = GameScene.class.getDeclaredMethod("setTouchable", boolean.class);
		touchable.setAccessible(true);
		s.run("tap 372 454");
		s.run("down 372 440");
		touchable.invoke(g, false);
		s.run("up 372 440");
		touchable.invoke(g, true);
		s.run("tap 372 454");
		s.run("drag 372 440 392 440");
		assertTrue((Float) Start.field(GameScene.class, g, "aimPx") > 0);
	}
}
