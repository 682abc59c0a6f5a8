/*
 * Lobby screen with the player's bar, coin count, three contest buttons labelled with their entry
 * fee and prize, and a countdown to the free bonus. The bar is filled by the
 * ItemManager.ChangeListener callbacks once show() registers the scene. Choosing a contest checks
 * coins against fee, then sets contest_type and MatchingScene.scene_current before switching to
 * matching, which charges from the same fee table. The coin, shop and profile buttons pass their
 * ids on to the menu scene's handler.
 */
package com.brirenix.pool.scene;

import android.view.KeyEvent;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.sprite.BitmapFont;
import com.brirenix.pool.sprite.BitmapFontSprite;
import com.brirenix.pool.sprite.ButtonSprite;
import com.brirenix.pool.sprite.ProgressSprite;
import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetManager;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;

/**
 * The online lobby: the player's bar, the three contests and the free bonus.
 */
public class StageScene extends Layer implements ButtonSprite.Handler, ItemManager.ChangeListener
{
	/**
	 * These ids share one switch with the contest ids and MenuScene.BUTTON_ID_SHOP, so they must
	 * not equal any of them.
	 */
	private static final int BUTTON_ID_BONUS = 4;
	private static final int BUTTON_ID_BACK = 5;

	/**
	 * Package-private so MatchingScene charges the same amount; it is indexed by contest id - 1.
	 */
	static final int[] fee = { Var.CHIP_JUNIOR, Var.CHIP_MEDIUM, Var.CHIP_SENIOR };
	private static final int[] reward = { Var.CHIP_JUNIOR_REWARD, Var.CHIP_MEDIUM_REWARD, Var.CHIP_SENIOR_REWARD };

	private TextureAtlas icons = PoolHelper.loadTextureAtlas("gameendbutton.pack");
	/**
	 * Slots: 0 coin, 1 shop, 2 profile icon, 3 to 5 contests, 6 bonus, 7 back; onTouchDown tests
	 * each one.
	 */
	private ButtonSprite[] buttons = new ButtonSprite[8];
	private ButtonSprite button_icon;
	private BitmapFontSprite text_name, text_level, text_coin, text_bonus;
	private ProgressSprite bar_exp;
	/**
	 * A computed value is never below 0, so -1 forces the first tick to write the label.
	 */
	private int bonus_left = -1;

	public StageScene()
	{
		super(40);
		addChild(new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_carpet)));

		TextureAtlas ta = PoolHelper.loadTextureAtlas("matching.pack");
		BitmapFont font = PoolHelper.loadBitmapFont("mistral22.fnt", ta.findRegion("mistral22"));

		ImageSprite ring = new ImageSprite(icons.findRegion("iconbg1"));
		ring.setPosition(-340, -195);
		addChild(ring);
		// Takes MenuScene's profile id, so the default case forwards its clicks.
		button_icon = Utils.bt(icons.findRegion("icon0"), MenuScene.BUTTON_ID_PROFILE, 1.0f, 1.1f, 1.2f, this);
		button_icon.setPosition(-340, -195);
		text_name = text(font, -300, -225, 0);
		text_level = text(font, -300, -198, 0);
		ImageSprite bar_bg = new ImageSprite(ta.findRegion("barexp"));
		bar_bg.setPosition(-165, -185);
		bar_bg.setColor(0.3f, 0.3f, 0.3f, 1);
		addChild(bar_bg);
		bar_exp = new ProgressSprite(ta.findRegion("barexp"));
		bar_exp.setPosition(-240, -190);
		addChild(bar_exp);

		ImageSprite coin = new ImageSprite(ta.findRegion("iconcoinb"));
		coin.setPosition(30, -200);
		addChild(coin);
		text_coin = text(font, 55, -212, 0);

		buttons[0] = Utils.bt(ta.findRegion("btaddcoin"), MenuScene.BUTTON_ID_COIN, 1.0f, 1.1f, 1.2f, this);
		buttons[0].setPosition(200, -200);
		buttons[1] = Utils.bt(ta.findRegion("btshop"), MenuScene.BUTTON_ID_SHOP, 1.0f, 1.1f, 1.2f, this);
		buttons[1].setPosition(320, -200);
		buttons[2] = button_icon;
		// Slots 3 to 5 and the three-entry fee and reward tables fit only while TOTAL_STAGE_COUNT
		// is at most 3; x comes out as -220, 0 and 220.
		for (int i = 0; i < Var.TOTAL_STAGE_COUNT; i++)
		{
			ButtonSprite bt = Utils.bt(ta.findRegion("btstage" + (i + 1)), Var.CONTEST_JUNIOR + i, 1.0f, 1.05f, 1.0f, this);
			bt.setPosition(i * 220 - 220, 10);
			buttons[3 + i] = bt;
		}
		buttons[6] = Utils.bt(ta.findRegion("btbonus"), BUTTON_ID_BONUS, 1.0f, 1.1f, 1.2f, this);
		buttons[6].setPosition(0, 160);
		buttons[7] = Utils.bt(PoolHelper.loadTextureAtlas("menu_button.pack").findRegion("button_back"), BUTTON_ID_BACK, 1, 1.2f, 2.5f, this);
		buttons[7].setPosition(-325, 206);
		for (int i = 0; i < buttons.length; i++)
		{
			addChild(buttons[i]);
		}
		for (int i = 0; i < Var.TOTAL_STAGE_COUNT; i++)
		{
			text(font, i * 220 - 220, 10, 5).setText("Entry " + fee[i]);
			text(font, i * 220 - 220, 50, 5).setText("Win " + reward[i]);
		}
		text_bonus = text(font, 0, 205, 5);
	}

	private BitmapFontSprite text(BitmapFont font, float x, float y, int anchor)
	{
		BitmapFontSprite s = new BitmapFontSprite(font);
		s.anchor = anchor;
		s.setText("");
		s.setPosition(x, y);
		addChild(s);
		return s;
	}

	public void show()
	{
		Main.app.flurryLogEvent(Main.EVENT_STAGE_ALL);
		// Registering lets ItemManager fill the name, level, progress, coin and icon through the
		// callbacks below.
		ItemManager.getInstance().registerChangeListener(this);
	}

	@Override
	public void addCoin(long coin)
	{
		text_coin.setText("" + coin);
	}

	@Override
	public void addExp(int level, long exp_current, long exp_to_next, float level_progress)
	{
		text_level.setText("Lv " + level);
		bar_exp.setProgress(level_progress);
	}

	@Override
	public void setUserName(String user_name)
	{
		text_name.setText(user_name);
	}

	@Override
	public void setIconIndex(int icon_index)
	{
		button_icon.setTextureRegion(icons.findRegion("icon" + icon_index));
	}

	@Override
	public void tick(long timeSpan)
	{
		super.tick(timeSpan);
		// Seconds until the bonus, shown as h:mm:ss; "Ready!" once two hours have passed.
		int left = Math.max(0, Var.TIME_FREE_BONUS - ItemManager.getInstance().getCollectTimeElapsed());
		// The label is rebuilt only when the whole-second count changes, not on every frame.
		if (left != bonus_left)
		{
			bonus_left = left;
			text_bonus.setText(left == 0 ? "Ready!" : String.format("%d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
		}
	}

	@Override
	public void onButtonClick(int id)
	{
		switch (id)
		{
		case Var.CONTEST_JUNIOR:
		case Var.CONTEST_MEDIUM:
		case Var.CONTEST_SENIOR:
			Main.app.flurryLogEvent(id);
			// With too few coins a buy dialog opens and the scene stays.
			if (ItemManager.getInstance().getCoin() < fee[id - 1])
			{
				Main.app.showDialogX(Var.DIALOG_BUY_COINS, true);
			}
			else
			{
				Main.app.contest_type = id;
				// Mode 0 makes MatchingScene.show() start a search rather than show a result.
				MatchingScene.scene_current = 0;
				Main.app.gotoScene(Var.SCENE_MATCHING);
			}
			break;
		case BUTTON_ID_BONUS:
			// The same elapsed-time test as the countdown; the bonus itself is claimed from the
			// server.
			if (ItemManager.getInstance().getCollectTimeElapsed() < Var.TIME_FREE_BONUS)
			{
				Main.app.showToast(Var.TOAST_BONUS_NOT_READY, null);
			}
			else
			{
				Main.app.flurryLogEvent(Main.EVENT_BONUS);
				NetManager.getInstance().collect();
			}
			break;
		case BUTTON_ID_BACK:
			Main.app.gotoScene(Var.SCENE_MENU);
			break;
		// Shop logs its event and then falls through; the coin and profile ids go straight to the
		// menu scene's handler.
		case MenuScene.BUTTON_ID_SHOP:
			Main.app.flurryLogEvent(Main.EVENT_BUTTON_SHOP);
		default:
			Main.app.menu_scene.onButtonClick(id);
		}
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The Back key behaves like the on-screen back button.
			onButtonClick(BUTTON_ID_BACK);
		}
		return true;
	}

	@Override
	public boolean onTouchDown(int motionid)
	{
		MotionService.MotionPoint point = MotionService.getPoint(motionid);
		float x = point.x - hwidth;
		float y = point.y - hheight;
		for (int i = 0; i < buttons.length; i++)
		{
			if (buttons[i].isInside(x, y))
			{
				MotionService.startMotion(motionid, buttons[i], hwidth, hheight);
				break;
			}
		}
		return true;
	}
}
