/*
 * Drives the game screen through Start, which starts before and stops after each test, by feeding
 * taps in screen pixels and stepping frames. Scene id 3 is the game and 0 the menu, as the
 * assertions use them. Dialogs are opened with showDialogX on the game thread and checked with
 * isDialogShowing after some frames have run.
 */
package com.brirenix.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privalor.basket.GameEngine;
import com.zenvonia.realmultiplayer.NativeProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game screen's pause menu and the dialogs drawn by the engine, through the start example's
 * touches.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	Start s = new Start();

	@Before
	public void setUp() throws Exception {
		s.start();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	@Test
	public void pauseResumeAndBackToMenu() throws Exception {
		// These three taps follow MenuTest's single-play path to the third grid cell, a
		// non-practice rule8 game.
		s.run("tap 79 287");
		s.run("tap 721 264");
		s.run("tap 274 355");
		assertEquals(3, s.main.getCurrentSceneId());
		// The pause tap is used twice. After the first, 368 226 resumes. After the second, 368 286
		// raises an AlertDialog, and "yes" confirms it.
		s.run("tap 373 28");
		assertTrue(s.main.game_scene.paused());
		s.run("tap 368 226");
		assertFalse(s.main.game_scene.paused());
		s.run("tap 373 28");
		s.run("tap 368 286");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		s.run("yes");
		// Ten frames let the scene change reach the menu before its id is read.
		s.frames(10);
		assertEquals(0, s.main.getCurrentSceneId());
		// The activity in the background pauses the engine; back in front, it resumes it.
		s.controller.pause();
		assertTrue(GameEngine.paused);
		s.controller.resume();
		assertFalse(GameEngine.paused);
	}

	@Test
	public void ratingOpensTheMarketAndCloses() throws Exception {
		s.main.postRunnable(() -> s.main.showDialogX(7, true));
		s.frames(30);
		assertTrue(s.main.isDialogShowing(7));
		// "Rate" sits at (-100, 50) from the centre.
		s.run("tap 300 290");
		s.frames(30);
		Intent market = shadowOf(s.main).getNextStartedActivity();
		// The intent's data must be a market URI built from this app's own package name.
		assertEquals("market://details?id=" + s.main.getPackageName(), market.getDataString());
		assertFalse(s.main.isDialogShowing(7));
	}

	@Test
	public void coinsDialogGetsTheUnpaidAnswer() throws Exception {
		s.main.postRunnable(() -> s.main.showDialogX(4, true));
		s.frames(30);
		assertTrue(s.main.isDialogShowing(4));
		// The first pack sits at (-180, -20).
		s.run("tap 220 220");
		assertEquals("Purchase interrupted. If money charged, reopen the game.", ShadowToast.getTextOfLatestToast());
		s.run("tap 670 120");
		s.frames(30);
		assertFalse(s.main.isDialogShowing(4));
	}

	@Test
	public void spinnerIsOneDialogUntilTheActivityIsReplaced() throws Exception {
		// A second show while one is open reuses that dialog. Once Start is rebuilt, the new Main
		// must own the next one.
		NativeProgressDialog.show("a");
		android.app.Dialog spinner = ShadowDialog.getLatestDialog();
		NativeProgressDialog.show("b");
		assertSame(spinner, ShadowDialog.getLatestDialog());
		NativeProgressDialog.dismiss();
		assertFalse(spinner.isShowing());
		s.stop();
		s = new Start();
		s.start();
		NativeProgressDialog.show("c");
		assertSame(s.main, ShadowDialog.getLatestDialog().getOwnerActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
