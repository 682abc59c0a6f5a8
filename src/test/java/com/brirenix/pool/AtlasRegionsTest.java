/*
 * Loads three texture atlases through PoolHelper and checks that every listed region name is
 * found. Missing names are collected first, so a single failure reports all of them. names()
 * builds each list from space-separated literals plus a numbered run. tearDown calls
 * PoolHelper.onDestroy after every test to release what the test loaded.
 */
package com.brirenix.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every region name the code asks of each atlas (literal and computed) resolves.
 */
@RunWith(RobolectricTestRunner.class)
public class AtlasRegionsTest {

	@After
	public void tearDown() {
		PoolHelper.onDestroy();
	}

	/**
	 * Both bounds are inclusive: names("a b", "stick", 0, 2) gives a, b, stick0, stick1, stick2.
	 * The list is copied into an ArrayList because the list from Arrays.asList is fixed-size and
	 * add would throw on it.
	 */
	private static List<String> names(String list, String prefix, int from, int to) {
		List<String> r = new ArrayList<String>(Arrays.asList(list.split(" ")));
		for (int i = from; i <= to; i++) {
			r.add(prefix + i);
		}
		return r;
	}

	private static void assertRegions(String pack, List<String> names) {
		// The context is set on every call, because Robolectric gives each test a fresh
		// application and the tests may run in any order.
		Util.context = RuntimeEnvironment.getApplication();
		TextureAtlas atlas = PoolHelper.loadTextureAtlas(pack);
		List<String> missing = new ArrayList<String>();
		for (String name : names) {
			if (atlas.findRegion(name) == null) {
				missing.add(name);
			}
		}
		// Comparing with an empty list, rather than asserting a boolean, makes a failure print
		// each missing region by name.
		assertEquals(pack + " lacks", new ArrayList<String>(), missing);
	}

	@Test
	public void menuButtonPack() {
		// The numbered run adds stagetitle0 through stagetitle7, eight names.
		List<String> n = names("btnext btpre btreset btsetting button_back button_xmode8ball button_xmode9ball"
				+ " pitch_background pitchon select_bg select_lock stage_title_level stage_title_stage star_a star_b"
				+ " title titlearcade titlesingle titlestick titletable"
				// MenuScene textmain, LevelScene tableb(i % 4) / tablebx
				+ " btsingle btvs btarcade btgame btgoogle tableb0 tableb1 tableb2 tableb3 tablebx"
				+ " table0 table1 table2 table3", "stagetitle", 0, 7);
		assertRegions("menu_button.pack", n);
	}

	@Test
	public void gameEndButtonPack() {
		// "(", ")" and the digits are single-character region names. The run adds stick0 through
		// stick34, 35 names.
		List<String> n = names("( ) 0 1 2 3 4 5 6 7 8 9 bg bgchatitem bgrect0 bgstrength board_bg_cue_left"
				+ " board_bg_player_left board_bg_player_right board_bg_scores board_bg_timeleft brightly_player_left"
				+ " brightly_player_right brokenlineball btaimleft btaimright btchat btpball button_end_backtomenu"
				+ " button_end_continue button_end_continuex button_end_playagain button_end_replay button_guide"
				+ " contactpoint_big contactpoint_small effect_add_cue effect_hole_not_available effect_minus_ball"
				+ " fobbidden freeball iconbg1 iconbg2 iconcoinb p1 p4 p9 pause pause2 pc player0 player1 player2"
				+ " rdballpre rdcombopre rdcuepre rdexcellent rdfoulpre rdgreat rdnice rdsolid rdstripe result_bg_score"
				+ " result_level_completed result_level_failed result_newbest result_player1_win result_player2_win"
				+ " result_timesup result_youlose result_youwin stickshadow textcon title ttadfree whitepool yahei22"
				+ " s0 s1 s2 s3 s4 s5 stickx0 stickx1 stickx2 stickx3 stickx4"
				+ " icon0 icon1 icon2 icon3 icon4 icon5 icon6 icon7 icon8 icon9 icon10", "stick", 0, 34);
		assertRegions("gameendbutton.pack", n);
		TextureAtlas atlas = PoolHelper.loadTextureAtlas("gameendbutton.pack");
		// bgchat and test are checked as nine-patches through createPatch and are not part of the
		// region list.
		assertNotNull(atlas.createPatch("bgchat"));
		assertNotNull(atlas.createPatch("test"));
	}

	@Test
	public void matchingPack() {
		// The run adds btstage1 through btstage3.
		List<String> n = names("arrow bgcoin btclose finger freevideo20 freevideo21 guideback honor_gold iconcoinb"
				+ " mistral22 mistral32 pouler1 pouler2 star_big text1 text2 text3 ttadfree ttcash barexp btaddcoin btbonus"
				+ " btbuy btrename btshop btuse prolight pronormal", "btstage", 1, 3);
		assertRegions("matching.pack", n);
	}
}
