/*
 * Shows the cue shop as a scrolling list with one row per stick, built once in the constructor.
 * init works out each row's state from ItemManager: the coins, the player level, which sticks are
 * owned and which one is in use. show calls init, and so does each Use click, so the rows follow
 * local changes. A Buy click first checks the coins on this device, then asks the server and
 * blocks touches until the answer.
 */
package com.brirenix.pool.scene;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.sprite.BitmapFont;
import com.brirenix.pool.sprite.BitmapFontSprite;
import com.brirenix.pool.sprite.ButtonSprite;
import com.brirenix.pool.sprite.ItemSprite;
import com.brirenix.pool.sprite.StickProSprite;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetManager;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;

/**
 * The cue shop: a scrolling row per stick with its force and aim; a stick unlocks at level index / 2
 * and costs STICK_PRICE * index coins, bought through the server (api 117). An owned stick can be
 * put in use.
 */
public class DialogShop extends IDialog implements ButtonSprite.Handler
{
	/**
	 * Stick i costs 500 * i, so stick 0 is free and stick 3 costs 1500.
	 */
	private static final int STICK_PRICE = 500;
	private static final int BUTTON_ID_CLOSE = 0;
	/**
	 * Buy ids are 100 + i and Use ids are 200 + i. The ranges stay apart only while
	 * TOTAL_STICK_COUNT is at most 100.
	 */
	private static final int BUTTON_ID_BUY = 100;
	private static final int BUTTON_ID_USE = 200;
	private static final float ROW_HEIGHT = 64;

	private BitmapFontSprite text_coin;
	private BitmapFontSprite[] text_price = new BitmapFontSprite[Var.TOTAL_STICK_COUNT];
	private ImageSprite[] lock = new ImageSprite[Var.TOTAL_STICK_COUNT];
	private ButtonSprite[] button_buy = new ButtonSprite[Var.TOTAL_STICK_COUNT];
	private ButtonSprite[] button_use = new ButtonSprite[Var.TOTAL_STICK_COUNT];

	public DialogShop(DialogStage stage)
	{
		super(10);
		ImageSprite bg = new ImageSprite(PoolHelper.loadTexture(R.drawable.bgshop));
		addChild(bg);

		TextureAtlas ta = PoolHelper.loadTextureAtlas("matching.pack");
		TextureAtlas sticks = PoolHelper.loadTextureAtlas("gameendbutton.pack");
		BitmapFont font = PoolHelper.loadBitmapFont("mistral22.fnt", ta.findRegion("mistral22"));
		BitmapFontSprite title = text(font, 0, -130, 5);
		title.setText("Cue Shop");
		addChild(title);
		ImageSprite coin = new ImageSprite(ta.findRegion("iconcoinb"));
		coin.setPosition(120, -130);
		addChild(coin);
		text_coin = text(font, 145, -142, 0);
		addChild(text_coin);
		ButtonSprite close = Utils.bt(ta.findRegion("btclose"), BUTTON_ID_CLOSE, 1.4f, 1.2f, 3.0f, this);
		close.setPosition(270, -120);
		addChild(close);

		ScrollVContainer list = new ScrollVContainer(Var.TOTAL_STICK_COUNT, stage);
		list.setPosition(0, 20);
		list.windoww = 580;
		list.windowh = 250;
		TextureRegion light = ta.findRegion("prolight");
		TextureRegion normal = ta.findRegion("pronormal");
		TextureRegion lock_region = PoolHelper.loadTextureAtlas("menu_button.pack").findRegion("select_lock");
		for (int i = 0; i < Var.TOTAL_STICK_COUNT; i++)
		{
			ItemSprite row = new ItemSprite(10, 560, ROW_HEIGHT);
			// Row i sits at y = i * 64 - 125 + 32, so row 0 is centred at -93, half a row below
			// the top of the 250-high window.
			row.setPosition(0, i * ROW_HEIGHT - list.windowh / 2 + ROW_HEIGHT / 2);
			ImageSprite stick = new ImageSprite(sticks.findRegion("stick" + i));
			stick.setPosition(-90, -14);
			row.addChild(stick);
			StickProSprite force = new StickProSprite(light, normal, Var.MAX_FORCE);
			force.setPosition(-180, 14);
			force.setProgress(Var.stick_force[i]);
			row.addChild(force);
			StickProSprite aim = new StickProSprite(light, normal, Var.MAX_AIM);
			aim.setPosition(-20, 14);
			aim.setProgress(Var.stick_aim[i]);
			row.addChild(aim);
			// The labels go at x -190 and -30, just left of the force bar at -180 and the aim bar
			// at -20.
			for (int j = 0; j < 2; j++)
			{
				BitmapFontSprite label = text(font, j * 160 - 190, 1, 2);
				label.setText(j == 0 ? "Force" : "Aim");
				row.addChild(label);
			}
			lock[i] = new ImageSprite(lock_region);
			lock[i].setPosition(150, 0);
			row.addChild(lock[i]);
			text_price[i] = text(font, 215, 0, 5);
			row.addChild(text_price[i]);
			button_buy[i] = Utils.bt(ta.findRegion("btbuy"), BUTTON_ID_BUY + i, 1.0f, 1.1f, 1.0f, this);
			button_buy[i].setPosition(225, 0);
			row.addChild(button_buy[i]);
			// Buy and Use share one spot; init shows at most one of them.
			button_use[i] = Utils.bt(ta.findRegion("btuse"), BUTTON_ID_USE + i, 1.0f, 1.1f, 1.0f, this);
			button_use[i].setPosition(225, 0);
			row.addChild(button_use[i]);
			list.addChild(row, ROW_HEIGHT);
		}
		addChild(list);
	}

	private static BitmapFontSprite text(BitmapFont font, float x, float y, int anchor)
	{
		BitmapFontSprite s = new BitmapFontSprite(font);
		s.anchor = anchor;
		s.setText("");
		s.setPosition(x, y);
		return s;
	}

	public static boolean isLocked(int stick_index, int level)
	{
		// Integer division makes sticks pair up: sticks 4 and 5 both unlock at level 2.
		return stick_index / 2 > level;
	}

	@Override
	public void show()
	{
		// Runs init first, so the rows show current coins and ownership when the dialog opens.
		init();
		super.show();
		Main.app.hideFeatureGame();
	}

	/**
	 * Shows the coins and each stick as locked (its level), for sale (its price), owned (Use) or
	 * in use.
	 */
	@Override
	public void init()
	{
		ItemManager im = ItemManager.getInstance();
		text_coin.setText("" + im.getCoin());
		int level = im.getLevel();
		int selected = im.getStickIndex(0);
		for (int i = 0; i < Var.TOTAL_STICK_COUNT; i++)
		{
			boolean locked = isLocked(i, level);
			boolean owned = im.hasStick(i);
			lock[i].setVisible(locked);
			// A locked stick shows the level it needs, a stick for sale shows its price, the stick
			// in use shows "In use", and any other owned stick shows nothing.
			text_price[i].setText(locked ? "Lv " + i / 2 : owned ? (i == selected ? "In use" : "") : "" + STICK_PRICE * i);
			// A price moves to x 140 so it sits left of the Buy button at 225.
			text_price[i].setPosition(locked ? 215 : owned ? 225 : 140, 0);
			button_buy[i].setVisible(!locked && !owned);
			button_use[i].setVisible(!locked && owned && i != selected);
		}
	}

	@Override
	public void onButtonClick(int id)
	{
		if (id == BUTTON_ID_CLOSE)
		{
			dismiss();
		}
		else if (id >= BUTTON_ID_USE)
		{
			ItemManager im = ItemManager.getInstance();
			im.setStickIndex(id - BUTTON_ID_USE);
			// Sends the icon already chosen together with the new stick.
			NetManager.getInstance().updatePlayer(im.getIconIndex(0), id - BUTTON_ID_USE);
			init();
		}
		else if (ItemManager.getInstance().getCoin() < STICK_PRICE * (id - BUTTON_ID_BUY))
		{
			// If the coins fall short of the price, the coin purchase dialog opens instead of the
			// server request.
			Main.app.showDialogX(Var.DIALOG_BUY_COINS, true);
		}
		else
		{
			// ItemManager makes the shop touchable again on the answer (api 117).
			touchable = false;
			NetManager.getInstance().buyStick(id - BUTTON_ID_BUY);
		}
	}
}
