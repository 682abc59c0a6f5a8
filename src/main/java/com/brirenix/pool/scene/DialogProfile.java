/*
 * Shows one player's profile and, for the player on this device, lets them rename and pick an
 * icon. The constructor builds every sprite once, and init fills them from a Player, so one dialog
 * can show different players. setIcon swaps the large icon and moves the marker over the matching
 * button in the icon row. Picking an icon stores it in ItemManager, sends it to the server
 * together with the stick in use, and updates the display right away without waiting for an
 * answer.
 */
package com.brirenix.pool.scene;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.sprite.BitmapFont;
import com.brirenix.pool.sprite.BitmapFontSprite;
import com.brirenix.pool.sprite.ButtonSprite;
import com.brirenix.pool.sprite.ProgressSprite;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.model.ItemManager;
import com.zentelio.model.Player;
import com.zentelio.net.NetManager;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;

/**
 * A player's icon, name, level, coins and wins. For oneself also the rename button and the row of
 * icons to choose from, both kept by the server.
 */
public class DialogProfile extends IDialog implements ButtonSprite.Handler
{
	private static final int BUTTON_ID_CLOSE = 0;
	private static final int BUTTON_ID_RENAME = 1;
	/**
	 * Icon button i gets id 10 + i, so any id other than close and rename counts as an icon pick;
	 * id 13 picks icon 3.
	 */
	private static final int BUTTON_ID_ICON = 10;

	/**
	 * The large icon and every icon button look up their region here by "icon" plus the index.
	 */
	private TextureAtlas icons = PoolHelper.loadTextureAtlas("gameendbutton.pack");
	private ImageSprite icon, marker;
	private BitmapFontSprite text_name, text_level, text_coin, text_wins;
	private ProgressSprite bar_exp;
	private ButtonSprite button_rename;
	/**
	 * One button for each index from 0 to MAX_ICON_INDEX - 1.
	 */
	private ButtonSprite[] button_icons = new ButtonSprite[Var.MAX_ICON_INDEX];

	public DialogProfile()
	{
		super(30);
		addChild(new ImageSprite(PoolHelper.loadTexture(R.drawable.bgshop)));

		TextureAtlas ta = PoolHelper.loadTextureAtlas("matching.pack");
		BitmapFont font = PoolHelper.loadBitmapFont("mistral22.fnt", ta.findRegion("mistral22"));
		ImageSprite ring = new ImageSprite(icons.findRegion("iconbg1"));
		// Ring and icon share this position, so the icon sits inside the enlarged ring.
		ring.setPosition(-200, -60);
		ring.SetScale(1.5f);
		addChild(ring);
		icon = new ImageSprite(icons.findRegion("icon0"));
		icon.setPosition(-200, -60);
		addChild(icon);
		text_name = text(PoolHelper.loadBitmapFont("mistral32.fnt", ta.findRegion("mistral32")), -120, -125);
		text_level = text(font, -120, -80);
		ImageSprite bar_bg = new ImageSprite(ta.findRegion("barexp"));
		bar_bg.setPosition(15, -67);
		bar_bg.setColor(0.3f, 0.3f, 0.3f, 1);
		addChild(bar_bg);
		bar_exp = new ProgressSprite(ta.findRegion("barexp"));
		bar_exp.setPosition(-60, -72);
		addChild(bar_exp);
		ImageSprite coin = new ImageSprite(ta.findRegion("iconcoinb"));
		coin.setPosition(-100, -25);
		addChild(coin);
		text_coin = text(font, -75, -38);
		text_wins = text(font, -120, 0);

		ButtonSprite close = Utils.bt(ta.findRegion("btclose"), BUTTON_ID_CLOSE, 1.4f, 1.2f, 3.0f, this);
		close.setPosition(270, -120);
		addChild(close);
		button_rename = Utils.bt(ta.findRegion("btrename"), BUTTON_ID_RENAME, 1.0f, 1.1f, 1.0f, this);
		button_rename.setPosition(200, -60);
		addChild(button_rename);
		for (int i = 0; i < button_icons.length; i++)
		{
			ButtonSprite bt = Utils.bt(icons.findRegion("icon" + i), BUTTON_ID_ICON + i, 1.0f, 0.9f, 1.0f, this);
			bt.normalScale = 0.8f;
			bt.SetScale(0.8f);
			// Buttons are 50 apart from x -250, so icon i sits at x = i * 50 - 250; setIcon puts
			// the marker at that same x.
			bt.setPosition(i * 50 - 250, 90);
			addChild(bt);
			button_icons[i] = bt;
		}
		marker = new ImageSprite(PoolHelper.loadTextureAtlas("menu_button.pack").findRegion("pitchon"));
		addChild(marker);
	}

	private BitmapFontSprite text(BitmapFont font, float x, float y)
	{
		BitmapFontSprite s = new BitmapFontSprite(font);
		s.setText("");
		s.setPosition(x, y);
		addChild(s);
		return s;
	}

	public void init(Player player, boolean is_self)
	{
		// setIcon also moves the marker, so it already sits on the current icon when the row is
		// shown.
		setIcon(player.icon_index);
		text_name.setText(player.user_name);
		text_level.setText("Lv " + player.level);
		bar_exp.setProgress(ItemManager.getLevelProgress(player.exp_total));
		text_coin.setText("" + player.coin);
		text_wins.setText("Wins " + player.wins + " / " + player.total_game);
		// For another player's profile the rename button, the marker and the whole icon row stay
		// hidden.
		button_rename.setVisible(is_self);
		marker.setVisible(is_self);
		for (int i = 0; i < button_icons.length; i++)
		{
			button_icons[i].setVisible(is_self);
		}
	}

	private void setIcon(int index)
	{
		icon.setTextureRegion(icons.findRegion("icon" + index));
		// Keeps the icon at the ring's 1.5 scale.
		icon.SetScale(1.5f);
		marker.setPosition(index * 50 - 250, 125);
	}

	/**
	 * Changes only the shown name, leaving the other fields as init set them.
	 */
	public void setUserName(String name)
	{
		text_name.setText(name);
	}

	@Override
	public void onButtonClick(int id)
	{
		if (id == BUTTON_ID_CLOSE)
		{
			dismiss();
		}
		else if (id == BUTTON_ID_RENAME)
		{
			Main.app.popOriginalDialog(Var.DIALOG_ORIGINAL_CHANGE_NAME);
		}
		else
		{
			ItemManager im = ItemManager.getInstance();
			// The same index goes to ItemManager, to the server together with the stick now in
			// use, and to the display.
			im.setIconIndex(id - BUTTON_ID_ICON);
			NetManager.getInstance().updatePlayer(id - BUTTON_ID_ICON, im.getStickIndex(0));
			setIcon(id - BUTTON_ID_ICON);
		}
	}
}
