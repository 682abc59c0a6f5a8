/*
 * Builds and runs the pool game's menu layer: a main menu, two panels of game-start buttons that
 * slide in and out beside each other, a settings screen, table and cue-stick pickers, and a
 * high-score table. Every screen change goes through changeState, which queues the old state for
 * leaving and the new one for entering. tick then runs leavingState on one frame and enteringState
 * on the next, and finishEntering makes the new screen visible and sets state. onTouchDown sends
 * each touch, by state, to the button it hits, and the resulting clicks come back through
 * onButtonClick, which starts games on main, changes options or switches screens. Scores, wins,
 * losses and the chosen table and stick are kept in the "Highscore" shared preferences file.
 */
package com.brirenix.pool.scene;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;

import com.zenvonia.realmultiplayer.GoogleGameService;
import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.rules.RuleImplBase;
import com.brirenix.pool.rules.Vsai8Ball;
import com.brirenix.pool.rules.Vsai9Ball;
import com.brirenix.pool.rules.VsaiRuleBase;
import com.brirenix.pool.sprite.ButtonSprite;
import com.brirenix.pool.sprite.IntegerSprite;
import com.brirenix.pool.sprite.TileTextureFont;
import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zentelio.actions.MoveTo;
import com.zentelio.actions.interpolator.BackInterpolator;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetManager;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;

/**
 * Acts as the click handler for every button it creates, so all button ids below must stay
 * distinct.
 */
public class MenuScene extends Layer implements ButtonSprite.Handler
{
	/**
	 * Screen ids held by state, enteringstate, leavingstate and laststate, where -1 means no
	 * screen.
	 */
	public static final int STATE_MAINMENU = 0;
	public static final int STATE_SINGLE_MODE = 1;
	public static final int STATE_VSAI_MODE = 2;
	public static final int STATE_SETTING = 3;
	public static final int STATE_HIGHSCORE = 4;
	public static final int STATE_TABLE_CHOOSE = 5;
	public static final int STATE_STICK_CHOOSE = 6;

	/**
	 * Main-menu ids are given as BUTTON_ID_SINGLE_PLAY + i in the constructor, so they must stay 1
	 * to 6 in the order of its textmain array.
	 */
	public static final int BUTTON_ID_SINGLE_PLAY = 1;
	public static final int BUTTON_ID_VSAI = 2;
	public static final int BUTTON_ID_ARCADE_MODE = 3;
	public static final int BUTTON_ID_SETTING = 4;
	public static final int BUTTON_ID_MORE_GAMES = 5;
	public static final int BUTTON_ID_PLAY_GOOGLE_FRIENDS = 6;

	public static final int BUTTON_ID_BACK = 10;
	public static final int BUTTON_ID_RESETALL = 11;
	public static final int BUTTON_ID_SUBMIT = 12;
	public static final int BUTTON_ID_COIN = 13;
	public static final int BUTTON_ID_SHOP = 14;
	public static final int BUTTON_ID_PROFILE = 15;

	/**
	 * A table id minus BUTTON_ID_TABLE_ONE is the table index, and that button sits at x = index *
	 * 130 - 195.
	 */
	public static final int BUTTON_ID_TABLE_ONE = 120;
	public static final int BUTTON_ID_TABLE_TWO = 121;
	public static final int BUTTON_ID_TABLE_THREE = 122;
	public static final int BUTTON_ID_TABLE_FOUR = 123;

	public static final int BUTTON_ID_STICK_ONE = 130;
	public static final int BUTTON_ID_STICK_TWO = 131;
	public static final int BUTTON_ID_STICK_THREE = 132;
	public static final int BUTTON_ID_STICK_FOUR = 133;
	public static final int BUTTON_ID_STICK_FIVE = 134;

	public static final int BUTTON_ID_SINGLE_PRE = 200;
	public static final int BUTTON_ID_VSAI_NEXT = 201;

	/**
	 * The constructor gives button_single ids 101 to 104 and button_vsai ids 105 to 108 by loop
	 * index, so these values fix which button starts which game.
	 */
	public static final int BUTTON_ID_MODE8 = 103;
	public static final int BUTTON_ID_MODE9 = 104;

	public static final int BUTTON_ID_MODE8_PRACTICE = 101;
	public static final int BUTTON_ID_MODE9_PRACTICE = 102;

	public static final int BUTTON_ID_MODE8_VSAI = 105;
	public static final int BUTTON_ID_MODE9_VSAI = 106;
	public static final int BUTTON_ID_MODE8_2PLAYER = 107;
	public static final int BUTTON_ID_MODE9_2PLAYER = 108;

	/**
	 * One preferences file holds the 18 score values, the table choice and the stick choice.
	 */
	static final String PREFS_NAME = "Highscore";

	/**
	 * x,y pairs for the five check marks as resetPitchons reads them: pairs 0-1 music on/off, 2-3
	 * sound on/off, 4-6 difficulty 0 to 2, 7-8 aim line on/off, 9-10 auto rotation on/off.
	 */
	static float pitchonsPos[] =
	{ 32, 42, 160, 42, 32, -8, 160, -8, -75, -56, 32, -56, 160, -56, 32, 87, 160, 87, 32, -108, 160, -108 };

	/**
	 * Fourteen hit rectangles as left, top, right, bottom in layer-centred coordinates; rectangle
	 * i goes with pair i of touchResult.
	 */
	static float touchArea[] =
	{ 12, 32, 132, 69, 140, 32, 235, 69, 12, -18, 132, 19, 140, -18, 235, 19, -88, -66, 3, -29, 12, -66, 132, -29, 140,
			-66, 235, -29, -279, 112, -90, 200, -90, 112, 99, 200, 99, 112, 288, 200, 12, 77, 132, 114, 140, 77, 235,
			114, 12, -118, 132, -81, 140, -118, 235, -81 };
	/**
	 * Pairs of (action, value): action 0 music, 1 sound, 2 difficulty, 3 table picker, 4 high
	 * scores via 6, and so on as switched in processSettingTouch; for toggles a value of 0 means
	 * off. Example: a touch at (50, -40) falls only in rectangle 5 (12..132, -66..-29), whose pair
	 * (2, 1) sets difficulty to 1.
	 */
	static int touchResult[] =
	{ 0, 1, 0, 0, 1, 1, 1, 0, 2, 0, 2, 1, 2, 2, 3, 0, 6, 0, 4, 0, 5, 1, 5, 0, 7, 1, 7, 0 };

	/**
	 * state is -1 while a transition is pending, so onTouchDown matches no case and ignores
	 * touches until finishEntering runs.
	 */
	public int leavingstate = -1, enteringstate = -1;
	public int state = -1;
	public int laststate = -1;

	/**
	 * When set, the vs games start with not_ai_player_count 0 instead of 1; BUTTON_ID_SINGLE_PLAY
	 * clears it.
	 */
	boolean bIsEasterEggs = false;
	/**
	 * 0 or 1 for the games whose scores saveScore records, via p = rule * 3 + difficulty; -1 for
	 * the other games, so saveScore then stores nothing.
	 */
	int rule = 0;
	/**
	 * Lets tick call showFeatureScreen on its first frame only.
	 */
	private boolean isFeatureScreenShowed = false;

	public boolean isFirstOpen = false;

	/**
	 * Its isInside always returns false, so button scanning never picks it; onTouchDown starts it
	 * explicitly from the main-menu hotspot.
	 */
	private Motionable easterEggs = new Motionable()
	{

		@Override
		public void onMotionOver(int motionid, float dx, float dy)
		{
			// Example: offsets of (170, -150) pass, since |170 - 159| = 11 < 30 and |-150 + 143| =
			// 7 < 23, and the vs panel is entered with the flag set.
			if (Math.abs(dx - 159) < 30 && Math.abs(dy + 143) < 23)
			{
				bIsEasterEggs = true;
				changeState(MenuScene.STATE_VSAI_MODE);
			}
		}

		@Override
		public void onMotionMove(int motionid, float dx, float dy)
		{
		}

		@Override
		public void onMotionCancel(int motionid)
		{
		}

		@Override
		public void onMotionBegin(int motionid, float dx, float dy)
		{
		}

		@Override
		public boolean isInside(float x, float y)
		{
			return false;
		}
	};

	//game options
	public int difficulty = 0;
	/**
	 * Read by resetPitchons to place the check marks; difficulty, 0 to 2 from touchResult, is
	 * copied into every rule this class starts.
	 */
	public boolean show_aim_out_line = false;
	public boolean auto_rotation = false;

	Main main;
	SimpleContainer mainmenu;
	ButtonSprite button_main[];
	ImageSprite title;

	SimpleContainer single_mode;
	ButtonSprite button_single_pre;
	ButtonSprite button_single[];

	SimpleContainer vsai_mode;
	ButtonSprite button_vsai_next;
	ButtonSprite button_vsai[];
	ImageSprite difficultyback;

	ButtonSprite button_invitations;
	ButtonSprite button_invite;

	SimpleContainer setting;
	ImageSprite pitchons[];
	ImageSprite guide_arrow;

	SimpleContainer table_choose;
	ButtonSprite button_table[];
	ImageSprite pitchon_on_table;

	SimpleContainer stick_choose;
	ButtonSprite button_stick[];
	ImageSprite pitchon_on_stick;

	SimpleContainer highscore;
	ButtonSprite button_reset;

	IntegerSprite[] scores;

	/**
	 * Indexes 0-5 hold best scores, 6-11 wins and 12-17 losses, each block indexed by rule * 3 +
	 * difficulty and stored as HS0 to HS17.
	 */
	public int[] highscoreValue = new int[18];
	ButtonSprite button_back;

	public MenuScene(Main main)
	{
		super(80);

		this.main = main;

		//background
		ImageSprite bg = new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_carpet));
		addChild(bg);

		// Most menu sprites below take their regions from this one atlas.
		TextureAtlas menu_buttons = PoolHelper.loadTextureAtlas("menu_button.pack");
		//main menu scene
		mainmenu = new SimpleContainer(8);
		mainmenu.setVisible(false);
		addChild(mainmenu);

		title = new ImageSprite(menu_buttons.findRegion("title"));
		title.setPosition(0, -150);
		mainmenu.addChild(title);

		int MAIN_BUTTON_COUNT = 6;
		button_main = new ButtonSprite[MAIN_BUTTON_COUNT];
		String textmain[] =
		{ "btsingle", "btvs", "btarcade", "btsetting", "btgame", "btgoogle" };
		// x,y pair i places button i; buttons 3 and 5 both start at (147, 20) and show() moves
		// button 3 elsewhere.
		float mainposition[] =
		{ -321, 47, -137, 75, 5, 54, 147, 20, 293, 68, 147, 20, };

		for (int i = 0; i < MAIN_BUTTON_COUNT; i++)
		{
			TextureRegion rr = menu_buttons.findRegion(textmain[i]);
			// The id comes from the loop index, so reordering textmain changes which action each
			// picture triggers.
			button_main[i] = Utils.bt(rr, BUTTON_ID_SINGLE_PLAY + i, 1.4f, 1.2f, 1.0f, this);
			button_main[i].setPosition(mainposition[i * 2], mainposition[i * 2 + 1]);

			mainmenu.addChild(button_main[i]);
		}

		//single mode scene
		ImageSprite bg1 = new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_single));
		bg1.setSize(608, 416);
		bg1.setPosition(0, -8);
		single_mode = new SimpleContainer(10);
		single_mode.setVisible(false);
		addChild(single_mode);
		single_mode.addChild(bg1);

		ImageSprite single_title = new ImageSprite(menu_buttons.findRegion("titlesingle"));
		single_title.setPosition(15, -130);
		single_mode.addChild(single_title);

		button_single_pre = Utils.bt(menu_buttons.findRegion("btpre"), 0, 1.2f, 1.3f, 3, this);
		button_single_pre.id = BUTTON_ID_SINGLE_PRE;
		button_single_pre.setPosition(-321.5f, 24);
		single_mode.addChild(button_single_pre);

		button_single = new ButtonSprite[4];
		button_single[0] = new ButtonSprite(menu_buttons.findRegion("button_xmode8ball"));
		button_single[1] = new ButtonSprite(menu_buttons.findRegion("button_xmode9ball"));
		button_single[2] = new ButtonSprite(menu_buttons.findRegion("button_xmode8ball"));
		button_single[3] = new ButtonSprite(menu_buttons.findRegion("button_xmode9ball"));

		for (int i = 0; i < 4; i++)
		{
			button_single[i].insideAlpha = 1.2f;
			button_single[i].handler = this;
			// Gives ids 101 to 104, so index 0..3 map to MODE8_PRACTICE, MODE9_PRACTICE, MODE8 and
			// MODE9.
			button_single[i].id = BUTTON_ID_MODE8_PRACTICE + i;
			single_mode.addChild(button_single[i]);
		}

		float single_bt_pos[] =
		{ -126, -25, 113, -25, -126, 115, 113, 115 };

		for (int i = 0; i < 4; i++)
		{
			button_single[i].setPosition(single_bt_pos[i * 2], single_bt_pos[i * 2 + 1]);
		}

		//vsai mode scene
		vsai_mode = new SimpleContainer(10);
		// Stays hidden once set up below; BUTTON_ID_SINGLE_PLAY is what makes it visible.
		addChild(vsai_mode);

		ImageSprite bg2 = new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_vsmode));
		bg2.setSize(608, 416);
		bg2.setPosition(0, -8);
		vsai_mode.addChild(bg2);

		button_vsai_next = Utils.bt(menu_buttons.findRegion("btnext"), 0, 1.2f, 1.3f, 3, this);
		button_vsai_next.id = BUTTON_ID_VSAI_NEXT;
		button_vsai_next.setPosition(321.5f, 24);
		vsai_mode.addChild(button_vsai_next);

		button_vsai = new ButtonSprite[4];
		button_vsai[0] = new ButtonSprite(menu_buttons.findRegion("button_xmode8ball"));
		button_vsai[1] = new ButtonSprite(menu_buttons.findRegion("button_xmode9ball"));
		button_vsai[2] = new ButtonSprite(menu_buttons.findRegion("button_xmode8ball"));
		button_vsai[3] = new ButtonSprite(menu_buttons.findRegion("button_xmode9ball"));

		for (int i = 0; i < 4; i++)
		{
			button_vsai[i].insideAlpha = 1.2f;
			button_vsai[i].handler = this;
			// Gives ids 105 to 108, so index 0..3 map to MODE8_VSAI, MODE9_VSAI, MODE8_2PLAYER and
			// MODE9_2PLAYER.
			button_vsai[i].id = BUTTON_ID_MODE8_VSAI + i;
			vsai_mode.addChild(button_vsai[i]);
		}

		float vsai_bt_position[] =
		{ -126, -25, 113, -25, -126, 115, 113, 115 };

		for (int i = 0; i < 4; i++)
		{
			button_vsai[i].setPosition(vsai_bt_position[i * 2], vsai_bt_position[i * 2 + 1]);
		}

		vsai_mode.setVisible(false);

		//setting scene
		ImageSprite bg3 = new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_setting));
		bg3.setSize(608, 417);
		bg3.setPosition(0, -8);
		setting = new SimpleContainer(6);
		setting.addChild(bg3);
		setting.setVisible(false);
		addChild(setting);

		pitchons = new ImageSprite[5];
		TextureRegion pitchon = menu_buttons.findRegion("pitchon");
		for (int i = 0; i < 5; i++)
		{
			pitchons[i] = new ImageSprite(pitchon);
			setting.addChild(pitchons[i]);
		}

		// Runs after pitchons is filled; the option fields still hold their defaults here, while
		// music and sound come from SoundManager.
		resetPitchons();

		// The guide arrow bobs vertically around the y last passed to setPosition.
		guide_arrow = new ImageSprite(PoolHelper.loadTextureAtlas("matching.pack").findRegion("arrow"))
		{
			private float offset;
			private float offset_speed = 0.2f;
			private float max_offset = 0;
			private float last_y;

			@Override
			public void setPosition(float xx, float yy)
			{
				// Storing the base y and restarting the bob means each repositioning starts
				// cleanly at offset 0.
				super.setPosition(xx, yy);
				last_y = yy;
				offset = 0;
				offset_speed = 0.2f;
			}

			@Override
			public void tick(long timeSpan)
			{
				// Trace: offset starts at 0 with speed 0.2, so the first tick reaches 0.2 >
				// max_offset 0, clamps to 0 and turns to -0.2; it then falls 0.2 per tick to -10
				// (about 50 ticks) and rises 0.3 per tick back to 0 (about 34 ticks). Motion is
				// per tick; timeSpan plays no part in it.
				offset += offset_speed;
				if (offset_speed > 0 && offset > max_offset)
				{
					offset = max_offset;
					offset_speed = -0.2f;
				}
				else if (offset_speed < 0 && offset < -10)
				{
					offset = -10;
					offset_speed = 0.3f;
				}

				// y is written directly rather than through setPosition, so last_y and the bob
				// state are not reset each tick.
				y = last_y + offset;
				super.tick(timeSpan);
				setNeedRecommit();
			}
		};
		guide_arrow.setPosition(-100, -60);
		addChild(guide_arrow);

		// table choose scene
		table_choose = new SimpleContainer(7);
		addChild(table_choose);
		table_choose.setVisible(false);

		ImageSprite table_title = new ImageSprite(menu_buttons.findRegion("titletable"));
		table_title.setPosition(15, -140);
		table_choose.addChild(table_title);

		float[] table_pos_x =
		{ -195, -65, 65, 195 };
		button_table = new ButtonSprite[4];
		for (int i = 0; i < 4; ++i)
		{
			// Region names are "table0" to "table3" by index.
			button_table[i] = Utils.bt(menu_buttons.findRegion("table" + i), BUTTON_ID_TABLE_ONE + i, 1.2f, 1.2f, 1, this);
			button_table[i].setPosition(table_pos_x[i], 20);
			table_choose.addChild(button_table[i]);
		}

		pitchon_on_table = new ImageSprite(menu_buttons.findRegion("pitchon"));
		// Restores the saved table; this reads preferences through main, which is why main is
		// assigned first. Example: a saved 2 gives x = 65, over the third table.
		pitchon_on_table.setPosition(_getTableChoosed() * 130 - 195, 20);
		table_choose.addChild(pitchon_on_table);

		// stick choose scene
		stick_choose = new SimpleContainer(12);
		addChild(stick_choose);
		stick_choose.setVisible(false);

		ImageSprite stick_title = new ImageSprite(menu_buttons.findRegion("titlestick"));
		stick_title.setPosition(15, -140);
		stick_choose.addChild(stick_title);

		TextureRegion tex_pitch_bg = menu_buttons.findRegion("pitch_background");

		// Ten buttons: 0-4 are stick pictures at x -85 and 5-9 are backgrounds at x 220 on the
		// same rows, each pair sharing id 130 + i so tapping either selects the same stick. Rows
		// sit at y = i * 52 - 100, that is -100, -48, 4, 56, 108.
		button_stick = new ButtonSprite[10];
		TextureAtlas gameEndButtons = PoolHelper.loadTextureAtlas("gameendbutton.pack");
		for (int i = 0; i < 5; ++i)
		{
			//stick
			button_stick[i] = new ButtonSprite(gameEndButtons.findRegion("stickx" + i));
			button_stick[i].handler = this;
			button_stick[i].id = BUTTON_ID_STICK_ONE + i;
			button_stick[i].setPosition(-85, i * 52 - 100);
			button_stick[i].insideScale = 1.2f;
			stick_choose.addChild(button_stick[i]);

			//pitch bg
			button_stick[5 + i] = new ButtonSprite(tex_pitch_bg);
			button_stick[5 + i].handler = this;
			button_stick[5 + i].id = BUTTON_ID_STICK_ONE + i;
			button_stick[5 + i].setPosition(220, i * 52 - 100);
			stick_choose.addChild(button_stick[5 + i]);
		}

		pitchon_on_stick = new ImageSprite(menu_buttons.findRegion("pitchon"));
		// The mark sits 6 above its row; a saved stick 3 gives y = 50 against the button's 56.
		pitchon_on_stick.setPosition(220, _getStickChoosed() * 52 - 106);
		stick_choose.addChild(pitchon_on_stick);

		//highscore scenes
		highscore = new SimpleContainer(16);
		addChild(highscore);
		highscore.setVisible(false);

		ImageSprite bg4 = new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_highscore));
		bg4.setSize(608, 430);
		bg4.setPosition(0, -9);
		highscore.addChild(bg4);

		button_reset = Utils.bt(menu_buttons.findRegion("btreset"), BUTTON_ID_RESETALL, 1.2f, 1.2f, 2f, this);
		button_reset.setPosition(120, -113);
		highscore.addChild(button_reset);

		float TITLE_X_START = -25;
		float TITLE_Y = -9;
		float TITLE_X_ACC = 98;
		float TITLE_Y_DIS = 51;

		int c = 0;
		// Twelve sprites in 4 rows of 3, filled row by row, so index = row * 3 + column: 0-5 show
		// best scores and 6-11 show "wins/losses". Example: index 5 is row 1, column 2, at x 171,
		// y 42.
		scores = new IntegerSprite[12];

		// The glyph string covers digits and the slash, which is all the score and "wins/losses"
		// text needs.
		TileTextureFont font = new TileTextureFont(PoolHelper.loadTexture(R.drawable.font_white_letter), 25, 45, 1, 11,
				"0123456789/");

		for (int i = 0; i < 4; ++i)
		{
			float y = TITLE_Y + i * TITLE_Y_DIS;
			for (int j = 0; j < 3; ++j)
			{
				float x = TITLE_X_START + j * TITLE_X_ACC;

				IntegerSprite s = scores[c++] = new IntegerSprite("", font, 20);
				s.x = x;
				s.y = y;
				s.anchor = 5;
				s.distance = -8;
				s.setFillZero(false);
				highscore.addChild(s);
			}
		}

		//back button
		button_back = Utils.bt(menu_buttons.findRegion("button_back"), BUTTON_ID_BACK, 1, 1.2f, 2.5f, this);
		button_back.setPosition(-325, 206);
		button_back.setVisible(false);
		addChild(button_back);

		// state is still -1 here, so leavingstate becomes -1 and the first tick goes straight to
		// entering the main menu.
		changeState(STATE_MAINMENU);

		// Must come after the score sprites are built, since it writes their text.
		_loadScore();
	}

	/**
	 * Restores buttons 5 and 3 to their places and button 3's texture, then places the arrow for
	 * the pending enteringstate with the same rules as changeState; with no transition pending,
	 * enteringstate is -1 and the arrow is hidden.
	 */
	public void show()
	{
		button_main[5].setVisible(true);
		button_main[5].setPosition(147, 20);

		button_main[3].setVisible(true);
		button_main[3].setPosition(-330, 200);
		button_main[3].setTextureRegion(PoolHelper.loadTextureAtlas("menu_button.pack").findRegion("btsetting"));

		int s = enteringstate;
		// The first guide, on the main menu and vs panel, takes priority; only once guideShowed is
		// true does the second guide point at the main menu.
		if (!main.guideShowed && (s == STATE_MAINMENU || s == STATE_VSAI_MODE))
		{
			guide_arrow.setVisible(true);
			if (s == STATE_MAINMENU)
			{
				guide_arrow.setPosition(-290, -93);
			}
			else
			{
				guide_arrow.setPosition(-110, -125);
			}
		}
		else if (!main.guideVSOnlineShowed && s == STATE_MAINMENU)
		{
			guide_arrow.setVisible(true);
			guide_arrow.setPosition(-145, -43);
		}
		else
		{
			guide_arrow.setVisible(false);
		}
	}

	@Override
	public void setSize(float width, float height)
	{
		this.width = width;
		this.height = height;
	}

	@Override
	public void tick(long timeSpan)
	{
		if (!isFeatureScreenShowed)
		{
			isFeatureScreenShowed = true;

			Main.app.showFeatureScreen();
		}

		// The branches exclude each other, so a change takes two frames. Example: settings to high
		// scores hides settings on one tick and shows the high-score table on the next.
		if (leavingstate != -1)
		{
			leavingState(leavingstate, timeSpan);
		}
		else if (enteringstate != -1)
		{
			enteringState(enteringstate, timeSpan);
		}
		else if (this.state != -1)
		{
			updateState(state, timeSpan);
		}

		// The arrow is ticked here only while visible, so its bob pauses when hidden.
		if (guide_arrow.isVisible())
		{
			guide_arrow.tick(timeSpan);
		}

		super.tick(timeSpan);
	}

	private void updateState(int state, long timeSpan)
	{
	}

	/**
	 * Hides the screen being left; the two game-start panels are not hidden here because the
	 * button handlers slide them with MoveTo actions.
	 */
	private void leavingState(int state, long timeSpan)
	{
		boolean bStillLeaving = false;
		switch (state)
		{
		case STATE_MAINMENU: {
			mainmenu.setVisible(false);
		}
			break;
		case STATE_SINGLE_MODE: {
			button_back.setVisible(false);
		}
			break;
		case STATE_VSAI_MODE: {
			button_back.setVisible(false);
		}
			break;
		case STATE_SETTING: {
			setting.setVisible(false);
			button_back.setVisible(false);
		}
			break;
		case STATE_HIGHSCORE: {
			button_back.setVisible(false);
			highscore.setVisible(false);
		}
			break;
		case STATE_TABLE_CHOOSE: {
			button_back.setVisible(false);
			table_choose.setVisible(false);
		}
			break;
		case STATE_STICK_CHOOSE: {
			button_back.setVisible(false);
			stick_choose.setVisible(false);
		}
			break;
		}

		if (!bStillLeaving)
		{
			finishLeaving();
		}

	}

	/**
	 * Entering has no animation and finishes at once; finishEntering does the showing.
	 */
	private void enteringState(int state, long timeSpan)
	{
		boolean bStillEntering = false;
		if (!bStillEntering)
		{
			finishEntering();
		}
	}

	@Override
	public boolean onTouchDown(int index)
	{
		// Coordinates are shifted so the layer centre is (0, 0), the same frame the sprites are
		// positioned in.
		MotionService.MotionPoint point = MotionService.getPoint(index);
		float x = point.x - this.width / 2;
		float y = point.y - this.height / 2;
		Motionable can_motion = null;

		switch (state)
		{
		case STATE_MAINMENU: {
			for (int i = 0; i < button_main.length; i++)
			{
				// Main-menu buttons count only while visible, so a hidden button is skipped.
				if (button_main[i].isVisible() && button_main[i].isInside(x, y))
				{
					can_motion = button_main[i];
					break;
				}
			}

			//easter eggs
			float xx = x + 229;
			float yy = y + 147;

			if (Math.abs(xx) < 24 && Math.abs(yy) < 24)
			{
				MotionService.startMotion(index, easterEggs, this.width / 2, this.height / 2);
				return true;
			}
		}
			break;
		case STATE_SINGLE_MODE:
			if (button_back.isInside(x, y))
			{
				can_motion = button_back;
			}
			else if (button_single_pre.isInside(x, y))
			{
				can_motion = button_single_pre;
			}
			else
			{
				for (int i = 0; i < button_single.length; i++)
				{
					if (button_single[i].isInside(x, y))
					{
						can_motion = button_single[i];
						break;
					}
				}
			}
			break;
		case STATE_VSAI_MODE:
			if (button_back.isInside(x, y))
			{
				can_motion = button_back;
			}
			else if (button_vsai_next.isInside(x, y))
			{
				can_motion = button_vsai_next;
			}
			else
			{
				for (int i = 0; i < button_vsai.length; i++)
				{
					if (button_vsai[i].isInside(x, y))
					{
						can_motion = button_vsai[i];

						break;
					}
				}
			}
			break;
		case STATE_SETTING:
			if (button_back.isInside(x, y))
			{
				can_motion = button_back;
			}
			else
			{
				// Settings rows act at once on touch down, not on release as buttons do.
				processSettingTouch(x, y);
			}
			break;
		case STATE_HIGHSCORE:
			if (button_back.isInside(x, y))
			{
				can_motion = button_back;
			}
			else if (button_reset.isInside(x, y))
			{
				can_motion = button_reset;
			}
			break;
		case STATE_TABLE_CHOOSE:
			if (button_back.isInside(x, y))
			{
				can_motion = button_back;
			}
			else
			{
				for (int i = 0; i < 4; ++i)
				{
					if (button_table[i].isInside(x, y))
					{
						can_motion = button_table[i];
						break;
					}
				}
			}
			break;
		case STATE_STICK_CHOOSE:
			if (button_back.isInside(x, y))
			{
				can_motion = button_back;
			}
			else
			{
				// Scans pictures and backgrounds alike, all ten entries.
				for (int i = 0; i < 10; ++i)
				{
					if (button_stick[i].isInside(x, y))
					{
						can_motion = button_stick[i];
						break;
					}
				}
			}
			break;
		}
		// Only one motion starts per touch; a touch on nothing is still consumed, since true is
		// returned.
		if (can_motion != null)
		{
			MotionService.startMotion(index, can_motion, this.width / 2, this.height / 2);
		}

		return true;
	}

	/**
	 * Moves each of the five marks to the pitchonsPos pair for the current value, reading music
	 * and sound back from SoundManager and the rest from fields.
	 */
	public void resetPitchons()
	{
		if (SoundManager.isMusicOn())
		{
			pitchons[0].setPosition(pitchonsPos[0], pitchonsPos[1]);
		}
		else
		{
			pitchons[0].setPosition(pitchonsPos[2], pitchonsPos[3]);
		}

		if (SoundManager.isSoundOn())
		{
			pitchons[1].setPosition(pitchonsPos[4], pitchonsPos[5]);
		}
		else
		{
			pitchons[1].setPosition(pitchonsPos[6], pitchonsPos[7]);
		}

		// difficulty must stay in 0..2 to index inside pitchonsPos; 2 reads indexes 12 and 13,
		// placing the mark at (160, -56).
		pitchons[2].setPosition(pitchonsPos[difficulty * 2 + 8], pitchonsPos[difficulty * 2 + 9]);

		if (show_aim_out_line)
		{
			pitchons[3].setPosition(pitchonsPos[14], pitchonsPos[15]);
		}
		else
		{
			pitchons[3].setPosition(pitchonsPos[16], pitchonsPos[17]);
		}

		if (auto_rotation)
		{
			pitchons[4].setPosition(pitchonsPos[18], pitchonsPos[19]);
		}
		else
		{
			pitchons[4].setPosition(pitchonsPos[20], pitchonsPos[21]);
		}
	}

	private int getSettingTouchType(float x, float y)
	{
		// Returns the first rectangle containing the point, or -1; comparisons are strict, so a
		// touch exactly on an edge misses.
		for (int i = 0; i < touchArea.length / 4; ++i)
		{
			if (x > touchArea[i * 4] && x < touchArea[i * 4 + 2] && y > touchArea[i * 4 + 1]
					&& y < touchArea[i * 4 + 3])
			{
				return i;
			}
		}

		return -1;
	}

	private void processSettingTouch(float x, float y)
	{
		int procType = getSettingTouchType(x, y);
		if (procType != -1)
		{
			// procType * 2 picks the action and procType * 2 + 1 its value from touchResult.
			switch (touchResult[procType * 2])
			{
			case 0: {
				// The mark follows because resetPitchons afterwards reads the flag back from
				// SoundManager.
				SoundManager.setMusicOn(touchResult[procType * 2 + 1] == 0 ? false : true);
			}
				break;
			case 1: {
				SoundManager.setSoundOn(touchResult[procType * 2 + 1] == 0 ? false : true);
			}
				break;
			case 2: {
				difficulty = touchResult[procType * 2 + 1];
			}
				break;
			case 3: // table set
			{
				changeState(STATE_TABLE_CHOOSE);
			}
				break;
			case 4: // stick set
			{
				changeState(STATE_STICK_CHOOSE);
			}
				break;
			case 5: {
				show_aim_out_line = touchResult[procType * 2 + 1] == 0 ? false : true;
				// The aim-line choice is passed to main here but is not saved by this branch.
				main.setAimOutLineVisible(show_aim_out_line);
			}
				break;
			case 6: // highscore
			{
				changeState(STATE_HIGHSCORE);
			}
				break;
			case 7: {
				boolean autoRotation = touchResult[procType * 2 + 1] == 0 ? false : true;

				// Only a real change is applied and saved, so tapping the option already selected
				// does nothing.
				if (autoRotation != auto_rotation)
				{
					auto_rotation = autoRotation;
					main.setAutoRotation(auto_rotation);
					main.savePreference();
				}
			}
				break;
			}
			// Runs after every hit, including hits that switch screens.
			resetPitchons();
		}
	}

	public void finishLeaving()
	{
		// Clearing this lets the next tick move on to entering.
		this.leavingstate = -1;
	}

	public void finishEntering()
	{
		// Promotes the queued screen to state and ends the transition.
		this.state = this.enteringstate;
		this.enteringstate = -1;

		switch (this.state)
		{
		// The main menu hides every other container and the back button, so returning here always
		// leaves only the main menu visible.
		case STATE_MAINMENU:
			Main.app.hideFeatureGame();
			mainmenu.setVisible(true);
			setting.setVisible(false);
			vsai_mode.setVisible(false);
			single_mode.setVisible(false);
			highscore.setVisible(false);
			table_choose.setVisible(false);
			stick_choose.setVisible(false);
			button_back.setVisible(false);
			break;
		case STATE_SINGLE_MODE:
			button_back.setVisible(true);
			break;
		case STATE_VSAI_MODE:
			Main.app.showFeatureGame();
			button_back.setVisible(true);
			break;
		case STATE_SETTING:
			Main.app.hideFeatureGame();
			setting.setVisible(true);
			button_back.setVisible(true);
			break;
		case STATE_HIGHSCORE:
			button_back.setVisible(true);
			highscore.setVisible(true);
			break;
		case STATE_TABLE_CHOOSE: {
			Main.app.showFeatureGame();
			button_back.setVisible(true);
			table_choose.setVisible(true);
		}
			break;
		case STATE_STICK_CHOOSE: {
			Main.app.showFeatureGame();
			button_back.setVisible(true);
			stick_choose.setVisible(true);
		}
			break;

		}
	}

	/**
	 * The current screen becomes both leavingstate and laststate, and state stays -1 until
	 * finishEntering. A second call before tick runs replaces the target and, since state is then
	 * -1, sets leavingstate to -1, so no hiding step runs for it.
	 */
	public void changeState(int state)
	{
		this.leavingstate = this.laststate = this.state;
		this.enteringstate = state;
		this.state = -1;
		LogUtils.out("==change State: " + state + "  " + main.guideVSOnlineShowed + "  " + main.guideShowed);
		if (!main.guideShowed && (enteringstate == STATE_MAINMENU || enteringstate == STATE_VSAI_MODE))
		{
			guide_arrow.setVisible(true);
			if (enteringstate == STATE_MAINMENU)
			{
				guide_arrow.setPosition(-290, -93);
			}
			else
			{
				guide_arrow.setPosition(-110, -125);
			}
		}
		else if (!main.guideVSOnlineShowed && enteringstate == STATE_MAINMENU)
		{
			guide_arrow.setVisible(true);
			guide_arrow.setPosition(-145, -43);
		}
		else
		{
			guide_arrow.setVisible(false);
		}
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent keyEvent)
	{
		// Outside the main menu the back key acts like the back button, including during a
		// transition when state is -1; on the main menu it returns false so the key is handled
		// elsewhere.
		if (keyCode == KeyEvent.KEYCODE_BACK && state != STATE_MAINMENU)
		{
			onButtonClick(BUTTON_ID_BACK);
			return true;
		}
		return false;
	}

	@Override
	public void onButtonClick(int bt)
	{
		LogUtils.out("menu scene onbuttonclick: " + bt);
		// Any click while the arrow shows hides it and saves preferences. A click other than
		// BUTTON_ID_SINGLE_PLAY or BUTTON_ID_MODE8_VSAI ends the first guide; those two leave
		// guideShowed false so the arrow keeps leading along them and BUTTON_ID_MODE8_VSAI starts
		// the tutorial.
		if (guide_arrow.isVisible())
		{
			if (!main.guideShowed && bt != BUTTON_ID_SINGLE_PLAY && bt != BUTTON_ID_MODE8_VSAI)
			{
				main.guideShowed = true;
			}
			else if (main.guideShowed && state == STATE_MAINMENU && !main.guideVSOnlineShowed)
			{
				main.guideVSOnlineShowed = true;
			}

			guide_arrow.setVisible(false);

			main.savePreference();
		}

		switch (bt)
		{
		case BUTTON_ID_SINGLE_PLAY: {
			// Opens the panel at its rest position and hides the other panel, clearing any
			// easter-egg flag first.
			bIsEasterEggs = false;
			changeState(STATE_VSAI_MODE);
			vsai_mode.setVisible(true);
			vsai_mode.setPosition(0, 0);
			single_mode.setVisible(false);
		}
			break;
		case BUTTON_ID_VSAI: {
			if (!main.isNetworkAccess())
			{
				main.showToast(Var.TOAST_NO_NETWORK_ACCESS, null);
			}
			else
			{
				String uid = ItemManager.getInstance().getUniqueId();
				// Goes to the stage scene only when NetManager reports true and a unique id
				// exists; otherwise it asks main to connect.
				if (NetManager.getInstance().getStatus() && !Utils.isNull(uid))
				{
					main.gotoScene(Var.SCENE_STAGE);
				}
				else
				{
					main.connect(true);
				}
			}
		}
			break;
		case BUTTON_ID_ARCADE_MODE: {
			main.backToLevelLayer();

		}
			break;
		case BUTTON_ID_SETTING: {
			changeState(STATE_SETTING);
		}
			break;
		case BUTTON_ID_MORE_GAMES: {
			main.showMoreGames();
		}

			break;
		case BUTTON_ID_PLAY_GOOGLE_FRIENDS:
			int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Main.app);
			Log.w("tag", " button click google play :" + code);
			// A successful check records that services exist, then either opens the invite dialog
			// at once or sets the flag that leads to the invite stage and signs in first; any
			// other result shows a toast with the code.
			if (code == ConnectionResult.SUCCESS)
			{
				Main.app.hasGooglePlayServices = true;
				if (Main.app.isGoogleClientConnected())
				{
					Main.app.showDialogX(Var.DIALOG_GOOGLE_INVITE, true);
				}
				else
				{
					//connect to sign in.
					GoogleGameService.shouldGotoInviteStage = true;
					// runOnUiThread runs the sign-in on the Android UI thread.
					Main.app.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							Main.app.signIn(true);
						}
					});

				}
			}
			else
			{
				Main.app.showToast(Var.TOAST_NO_GOOGLE_PLAY_SERVICES_INSTALLED, code);
			}
			break;

		case BUTTON_ID_BACK: {
			// From the second panel the back button reverses the slide of BUTTON_ID_VSAI_NEXT; the
			// picker and score screens return to settings; other screens return to the main menu.
			if (this.state == STATE_SINGLE_MODE)
			{
				vsai_mode.clearActions();
				vsai_mode.action(MoveTo.$(0, 0, 0.6f).setInterpolator(BackInterpolator.$(1, 1.2f)));

				single_mode.clearActions();
				single_mode.action(MoveTo.$(800, 0, 0.6f)
						.setInterpolator(BackInterpolator.$(1, 0.5f)));

				changeState(STATE_VSAI_MODE);
			}
			else if (this.state == STATE_TABLE_CHOOSE || this.state == STATE_STICK_CHOOSE
					|| this.state == STATE_HIGHSCORE)
			{
				changeState(STATE_SETTING);
			}
			else if (this.state != STATE_MAINMENU)
			{
				changeState(STATE_MAINMENU);
			}
		}
			break;
		// highscore buttons
		case BUTTON_ID_RESETALL: {
			// Zeroes all 18 stored values and their text, then saves; the table and stick choices
			// are left as they are.
			for (int i = 0; i < 6; ++i)
			{
				scores[i].setText("0");
			}

			for (int i = 6; i < 12; ++i)
			{
				scores[i].setText("0/0");
			}

			for (int i = 0; i < 18; ++i)
			{
				highscoreValue[i] = 0;
			}

			_saveScore();
		}
			break;
		case BUTTON_ID_COIN: {
			main.showDialogX(Var.DIALOG_BUY_COINS, true);
		}
			break;
		case BUTTON_ID_SHOP: {
			main.showDialogX(Var.DIALOG_SHOP, true);
		}
			break;
		case BUTTON_ID_PROFILE: {
			DialogProfile dialog = (DialogProfile) Main.app.getDialog(Var.DIALOG_PROFILE);
			dialog.init(ItemManager.getInstance().getSelf(), true);
			main.showDialogX(Var.DIALOG_PROFILE, true);
		}
			break;
		case BUTTON_ID_MODE8_PRACTICE: {
			// rule 0 or 1 makes saveScore record this game's score under rule * 3 + difficulty.
			rule = 0;
			changeState(MenuScene.STATE_MAINMENU);
			RuleImplBase.isPractice = true;
			main.rule8.difficulty = difficulty;
			main.startGame(main.rule8);
		}
			break;
		case BUTTON_ID_MODE9_PRACTICE: {
			rule = 1;
			changeState(MenuScene.STATE_MAINMENU);
			RuleImplBase.isPractice = true;
			main.rule9.difficulty = difficulty;
			main.startGame(main.rule9);
		}
			break;
		case BUTTON_ID_MODE8: {
			rule = 0;
			changeState(MenuScene.STATE_MAINMENU);
			RuleImplBase.isPractice = false;
			main.rule8.difficulty = difficulty;
			main.startGame(main.rule8);
		}
			break;
		case BUTTON_ID_MODE9: {
			rule = 1;
			changeState(MenuScene.STATE_MAINMENU);
			RuleImplBase.isPractice = false;
			main.rule9.difficulty = difficulty;
			main.startGame(main.rule9);
		}
			break;
		case BUTTON_ID_MODE8_VSAI: {
			// Before the first guide is done this starts main's tutorial rule instead of a game.
			if (main.guideShowed)
			{
				rule = -1;
				RuleImplBase.isPractice = true;
				changeState(MenuScene.STATE_MAINMENU);
				Vsai8Ball rule = new Vsai8Ball();
				rule.difficulty = difficulty;
				// 0 non-AI players with the easter-egg flag, otherwise 1.
				VsaiRuleBase.not_ai_player_count = bIsEasterEggs ? 0 : 1;
				main.startGame(rule);
			}
			else
			{
				rule = -1;
				changeState(MenuScene.STATE_MAINMENU);
				RuleImplBase.isPractice = true;
				main.startGame(main.tutorial_rule);
			}
		}
			break;
		case BUTTON_ID_MODE9_VSAI: {
			rule = -1;
			RuleImplBase.isPractice = true;
			changeState(MenuScene.STATE_MAINMENU);
			Vsai9Ball rule = new Vsai9Ball();
			rule.difficulty = difficulty;
			VsaiRuleBase.not_ai_player_count = bIsEasterEggs ? 0 : 1;
			main.startGame(rule);
		}
			break;
		case BUTTON_ID_MODE8_2PLAYER: {
			rule = -1;
			RuleImplBase.isPractice = true;
			changeState(MenuScene.STATE_MAINMENU);
			Vsai8Ball rule = new Vsai8Ball();
			rule.difficulty = difficulty;
			// 2 here against 0 or 1 in the vs branches.
			VsaiRuleBase.not_ai_player_count = 2;
			main.startGame(rule);
		}
			break;
		case BUTTON_ID_MODE9_2PLAYER: {
			rule = -1;
			RuleImplBase.isPractice = true;
			changeState(MenuScene.STATE_MAINMENU);
			Vsai9Ball rule = new Vsai9Ball();
			rule.difficulty = difficulty;
			VsaiRuleBase.not_ai_player_count = 2;
			main.startGame(rule);
		}
			break;

		case BUTTON_ID_STICK_ONE: {
			_setStickChoose(0);
		}
			break;
		case BUTTON_ID_STICK_TWO: {
			_setStickChoose(1);
		}
			break;
		case BUTTON_ID_STICK_THREE: {
			_setStickChoose(2);
		}
			break;
		case BUTTON_ID_STICK_FOUR: {
			_setStickChoose(3);
		}
			break;
		case BUTTON_ID_STICK_FIVE: {
			_setStickChoose(4);
		}
			break;

		case BUTTON_ID_TABLE_ONE: {
			_setTableChoose(0);
		}
			break;

		case BUTTON_ID_TABLE_TWO: {
			_setTableChoose(1);
		}
			break;
		case BUTTON_ID_TABLE_THREE: {

			_setTableChoose(2);
		}
			break;

		case BUTTON_ID_TABLE_FOUR: {
			_setTableChoose(3);
		}
			break;

		case BUTTON_ID_SINGLE_PRE: {
			// vsai_mode eases back to 0 while single_mode eases out to x 800 over 0.6 seconds;
			// clearActions first stops any slide still running.
			vsai_mode.clearActions();
			vsai_mode.action(MoveTo.$(0, 0, 0.6f).setInterpolator(BackInterpolator.$(1, 1.2f)));

			single_mode.clearActions();
			single_mode.action(MoveTo.$(800, 0, 0.6f).setInterpolator(BackInterpolator.$(1, 0.5f)));

			changeState(STATE_VSAI_MODE);
		}
			break;
		case BUTTON_ID_VSAI_NEXT: {
			vsai_mode.clearActions();
			vsai_mode.action(MoveTo.$(-800, 0, 0.6f)
					.setInterpolator(BackInterpolator.$(1, 0.5f)));

			// single_mode is made visible at x 800 before sliding to 0 while vsai_mode leaves to
			// -800, so the two panels swap.
			single_mode.setVisible(true);
			single_mode.clearActions();
			single_mode.setPosition(800, 0);
			single_mode.action(MoveTo.$(0, 0, 0.6f).setInterpolator(BackInterpolator.$(1, 1.2f)));

			changeState(STATE_SINGLE_MODE);
		}
			break;
		}
	}

	public void onWin(int rule, int difficulty)
	{
		// Wins sit at 6 + p and losses at 12 + p. Example: rule 1, difficulty 0 gives p = 3,
		// counting into index 9 and showing "wins/losses" in sprite 9.
		int p = rule * 3 + difficulty;
		++highscoreValue[6 + p];
		scores[6 + p].setText(String.format("%d/%d", highscoreValue[6 + p], highscoreValue[12 + p]));
		_saveScore();
	}

	/**
	 * Same index scheme as onWin, counting losses at 12 + p and refreshing the shared text.
	 */
	public void onLose(int rule, int difficulty)
	{
		int p = rule * 3 + difficulty;
		++highscoreValue[12 + p];
		scores[6 + p].setText(String.format("%d/%d", highscoreValue[6 + p], highscoreValue[12 + p]));
		_saveScore();
	}

	public boolean saveScore(int score)
	{
		boolean ret = false;
		// Scores are kept only when rule is 0 or 1; p outside 0..5 falls back to 0, and a score
		// equal to the best is not stored. Returns true only for a new best.
		if (rule >= 0)
		{
			int p = rule * 3 + difficulty;
			if (p < 0 || p >= 6)
				p = 0;

			if (score > highscoreValue[p])
			{
				highscoreValue[p] = score;
				scores[p].setText("" + score);
				_saveScore();
				ret = true;
			}
		}

		return ret;
	}

	private void _saveScore()
	{
		// Mode 0 is Android's private mode; all 18 values go out as HS0 to HS17 in one edit.
		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		for (int i = 0; i < 18; ++i)
		{
			editor.putInt("HS" + i, highscoreValue[i]);
		}

		// commit writes synchronously before returning.
		editor.commit();
	}

	private void _loadScore()
	{
		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME, 0);
		for (int i = 0; i < 18; ++i)
		{
			// Missing keys read as 0, so a first run shows all zeros.
			highscoreValue[i] = settings.getInt("HS" + i, 0);
		}

		for (int i = 0; i < 6; ++i)
		{
			scores[i].setText("" + highscoreValue[i]);
		}

		for (int i = 6; i < 12; ++i)
		{
			scores[i].setText(String.format("%d/%d", highscoreValue[i], highscoreValue[i + 6]));
		}
	}

	private int _getTableChoosed()
	{
		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME, 0);
		// Defaults to table 0 when nothing was saved.
		return settings.getInt("TABLE", 0);
	}

	private void _setTableChoose(int x)
	{
		// Moves the mark and saves at once, so the choice survives a restart.
		pitchon_on_table.setPosition(x * 130 - 195, 20);
		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME, 0);
		settings.edit().putInt("TABLE", x).commit();
	}

	private int _getStickChoosed()
	{
		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME, 0);

		return settings.getInt("STICK", 0);
	}

	private void _setStickChoose(int x)
	{
		// Same row formula as the constructor, 6 above the chosen button, saved at once.
		pitchon_on_stick.setPosition(220, x * 52 - 106);
		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME, 0);
		settings.edit().putInt("STICK", x).commit();
	}

	public int getBestScore()
	{
		// Best of the six best-score slots; 0 when none has been set.
		int max = highscoreValue[0];
		for (int i = 1; i < 6; ++i)
		{
			if (max < highscoreValue[i])
			{
				max = highscoreValue[i];
			}
		}

		return max;
	}
}
