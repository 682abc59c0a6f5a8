/*
 * Drives the menu through Start taps and checks where each choice leads. Panels inside the menu
 * are read from menu_scene.state, and scene changes from getCurrentSceneId: 0 for the menu, 1 for
 * level select, 3 for the game, as the tests use them. The game scene's rule object or class is
 * checked too. Returns to the menu post gotoScene(0) and run a few frames. Settings and scores are
 * checked through SharedPreferences and by starting a fresh Start.
 */
package com.brirenix.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.brirenix.pool.rules.PoolRule;
import com.brirenix.pool.rules.RuleImplBase;
import com.brirenix.pool.rules.TutorialRule;
import com.brirenix.pool.rules.Vsai8Ball;
import com.brirenix.pool.rules.Vsai9Ball;
import com.brirenix.pool.rules.VsaiRuleBase;
import com.brirenix.pool.scene.GameScene;
import com.brirenix.pool.scene.LevelScene;
import com.brirenix.pool.scene.MenuScene;
import com.brirenix.pool.sprite.LevelButton;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.sprites.ImageSprite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The main menu and its screens, played through the start example's touches (screen px = layer
 * position + (400, 240)).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	Start s = new Start();

	@Before
	public void setUp() throws Exception {
		s.start();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	int state() {
		return s.main.menu_scene.state;
	}

	@Test
	public void loadsIntoTheMenu() throws Exception {
		// Private engine fields are read through Start.field. A false loadingResource and a
		// non-zero rendering count show that loading finished and the menu queued something to
		// draw.
		assertFalse((Boolean) Start.field(s.main.engine.getClass(), s.main.engine, "loadingResource"));
		assertEquals(0, s.main.getCurrentSceneId());
		assertEquals(MenuScene.STATE_MAINMENU, state());
		RenderQueueManager rqm = (RenderQueueManager) Start.field(s.main.engine.getClass(), s.main.engine, "rqm");
		assertTrue("the menu drew nothing", rqm.getRenderingCount() > 0);
	}

	/** Single play opens the VS panel; "next" slides to the practice and time 8-ball and 9-ball games. */
	@Test
	public void singlePlayChoicesReachTheGame() throws Exception {
		// The tap grid is column i % 2 and row i / 2. For i = 3 the tap is (274 + 239, 215 + 140)
		// = (513, 355), giving rule9 as a non-practice game. i = 0 and 1 are practice.
		PoolRule[] rules = { s.main.rule8, s.main.rule9, s.main.rule8, s.main.rule9 };
		for (int i = 0; i < 4; i++) {
			s.run("tap 79 287");
			assertEquals(MenuScene.STATE_VSAI_MODE, state());
			s.run("tap 721 264");
			assertEquals(MenuScene.STATE_SINGLE_MODE, state());
			s.run("tap " + (274 + 239 * (i % 2)) + " " + (215 + 140 * (i / 2)));
			assertEquals(3, s.main.getCurrentSceneId());
			assertSame(rules[i], s.main.game_scene.rule);
			assertEquals(i < 2, RuleImplBase.isPractice);
			s.main.postRunnable(() -> s.main.gotoScene(0));
			s.frames(4);
		}
	}

	/** VS computer 8-ball starts the tutorial the first time. */
	@Test
	public void vsComputerAndTwoPlayerChoicesReachTheGame() throws Exception {
		// Same grid without the "next" tap. not_ai_player_count is skipped for the tutorial at i =
		// 0; it must be 1 at i = 1 and 2 afterwards.
		Class<?>[] rules = { TutorialRule.class, Vsai9Ball.class, Vsai8Ball.class, Vsai9Ball.class };
		for (int i = 0; i < 4; i++) {
			s.run("tap 79 287");
			s.run("tap " + (274 + 239 * (i % 2)) + " " + (215 + 140 * (i / 2)));
			assertEquals(3, s.main.getCurrentSceneId());
			assertEquals(rules[i], s.main.game_scene.rule.getClass());
			if (i > 0)
				assertEquals(i < 2 ? 1 : 2, VsaiRuleBase.not_ai_player_count);
			s.main.postRunnable(() -> s.main.gotoScene(0));
			s.frames(4);
		}
	}

	/** The first table's level 1 has 3 stars saved: levels 1-4 are open, 5 is locked. */
	@Test
	public void arcadeLevelSelect() throws Exception {
		// Written before the arcade tap, so the level scene finds it when it opens.
		s.main.getSharedPreferences("LEVEL_DATA", 0).edit().putInt("SCORE_0", 300001234).commit();
		s.run("tap 405 294");
		assertEquals(1, s.main.getCurrentSceneId());
		s.run("tap 721 264");
		assertEquals(1, s.main.level_scene.getTableIndex());
		s.run("tap 79 264");
		// Forty frames let the slide back to table 0 finish before the index is read.
		s.frames(40);
		assertEquals(0, s.main.level_scene.getTableIndex());
		s.run("tap 400 263");
		SimpleContainer levels = (SimpleContainer) Start.field(LevelScene.class, s.main.level_scene, "level_selector");
		assertTrue(levels.isVisible());
		// Level 1, with its saved stars, must show a different third-star picture from level 2.
		assertNotSame(star(levels, 0), star(levels, 1));
		// isInside takes layer coordinates. (200, -70) is the screen tap at 600 170 on the locked
		// fifth level, which leaves scene 1. The tap at 300 170 is (-100, -70) and starts a game.
		assertTrue(((LevelButton) levels.getChild(3)).isInside(100, -70));
		assertFalse(((LevelButton) levels.getChild(4)).isInside(200, -70));
		s.run("tap 600 170");
		assertEquals(1, s.main.getCurrentSceneId());
		s.run("tap 300 170");
		assertEquals(3, s.main.getCurrentSceneId());
		assertSame(s.main.level_rule, s.main.game_scene.rule);
	}

	/** The third star's picture of the level button at index i. */
	static Object star(SimpleContainer levels, int i) throws Exception {
		// Index 2 of star_array is the third star.
		ImageSprite[] stars = (ImageSprite[]) Start.field(LevelButton.class, levels.getChild(i), "star_array");
		return Start.field(ImageSprite.class, stars[2], "texture_region");
	}

	@Test
	public void settingsAreKeptAcrossARestart() throws Exception {
		s.run("tap 70 440");
		assertEquals(MenuScene.STATE_SETTING, state());
		s.run("tap 472 290"); // music on
		s.run("tap 587 240"); // sound off
		s.run("tap 587 193"); // difficulty 2
		s.run("tap 472 335"); // aim line on
		s.run("tap 472 140"); // rotation on
		s.stop();
		// The switches live in statics: put them back so that only the saved settings can set them.
		SoundManager.setMusicOn(false);
		SoundManager.setSoundOn(true);
		s = new Start();
		s.start();
		assertTrue(SoundManager.isMusicOn());
		assertFalse(SoundManager.isSoundOn());
		// These values come only from the saved settings, since Start was rebuilt and the sound
		// statics were reset first.
		assertEquals(2, s.main.menu_scene.difficulty);
		assertTrue(s.main.game_scene.show_aim_out_line);
		assertTrue(s.main.menu_scene.auto_rotation);
		// Turning rotation on must leave the activity on sensor-driven landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, s.main.getRequestedOrientation());
	}

	@Test
	public void tableAndStickChoicesReachTheGame() throws Exception {
		s.run("tap 70 440");
		s.run("tap 216 396");
		assertEquals(MenuScene.STATE_TABLE_CHOOSE, state());
		s.run("tap 595 260");
		s.run("tap 75 446"); // back to the settings
		s.run("tap 593 396");
		assertEquals(MenuScene.STATE_STICK_CHOOSE, state());
		s.run("tap 620 244");
		s.main.postRunnable(() -> s.main.startGame(s.main.rule8));
		s.frames(4);
		assertEquals(3, Start.field(GameScene.class, s.main.game_scene, "lastTableIndex"));
		Object stick = Start.field(GameScene.class, s.main.game_scene, "stick");
		// assertSame compares by identity, so the game's stick must use the stickx2 region object
		// from the gameendbutton atlas.
		assertSame(PoolHelper.loadTextureAtlas("gameendbutton.pack").findRegion("stickx2"), Start.field(ImageSprite.class, stick, "texture_region"));
	}

	@Test
	public void highscoresAreReset() throws Exception {
		// The score is saved on the game thread before the highscore panel opens, so the panel
		// shows it.
		s.main.postRunnable(() -> s.main.menu_scene.saveScore(1234));
		s.run("tap 70 440");
		s.run("tap 405 396");
		assertEquals(MenuScene.STATE_HIGHSCORE, state());
		assertEquals(1234, s.main.menu_scene.getBestScore());
		s.run("tap 520 127");
		assertEquals(0, s.main.menu_scene.getBestScore());
		// A default of -1 would show if the key were gone; the reset must write 0 under HS0.
		assertEquals(0, s.main.getSharedPreferences("Highscore", 0).getInt("HS0", -1));
	}

	@Test
	public void moreGamesAndAdsGoToTheStandIns() throws Exception {
		s.run("tap 693 308");
		s.run("tap 79 287");
		// Both taps add log lines, and the checks read them from ShadowLog afterwards.
		String log = ShadowLog.getLogs().toString();
		assertTrue(log, log.contains("would show the small full-screen ad"));
		assertTrue(log, log.contains("would show the more-games page"));
		assertTrue(log, log.contains("would show the feature view"));
	}
}
