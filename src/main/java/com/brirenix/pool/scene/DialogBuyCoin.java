/*
 * Builds a coin shop dialog: a background, a title, a close button and six purchase buttons in a
 * three-by-two grid. Each purchase button carries a coin icon, a count label and a price label.
 * Slot i uses positions_x[i] and positions_y[i] so its button, icon and labels line up. Clicking a
 * purchase button passes a product number derived from its id to Main.app.shopping, and the close
 * button dismisses the dialog.
 */
package com.brirenix.pool.scene;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.PurchaseHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.sprite.BitmapFont;
import com.brirenix.pool.sprite.BitmapFontSprite;
import com.brirenix.pool.sprite.ButtonSprite;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.utils.Utils;

public class DialogBuyCoin extends IDialog implements ButtonSprite.Handler
{
	/**
	 * Purchase button ids 0–5 equal their grid slot, and onButtonClick adds them to a base to form
	 * the product number.
	 */
	private static final int BUTTON_ID_BUY_0 = 0;
	private static final int BUTTON_ID_BUY_1 = 1;
	private static final int BUTTON_ID_BUY_2 = 2;
	private static final int BUTTON_ID_BUY_3 = 3;
	private static final int BUTTON_ID_BUY_4 = 4;
	private static final int BUTTON_ID_BUY_5 = 5;
	private static final int BUTTON_ID_CLOSE = 6;
	private static final int BUTTON_ID_ADDMONEY = 7;

	/**
	 * These are the whole-dollar parts of the shown prices. The constructor appends .99, so 4 is
	 * displayed as $4.99.
	 */
	private static final int[] price = { 1, 4, 9, 19, 49, 99 };

	private ButtonSprite[] buttons = new ButtonSprite[6];
	private ButtonSprite button_close;
	private ButtonSprite button_addmoney;

	private BitmapFontSprite[] text_count = new BitmapFontSprite[6];
	private BitmapFontSprite[] text_price = new BitmapFontSprite[6];

	public DialogBuyCoin()
	{
		super(40);
		ImageSprite bg = new ImageSprite(PoolHelper.loadTexture(R.drawable.bgshop));
		bg.setSize(600, 320);
		bg.setPosition(0, 10);
		addChild(bg);

		TextureAtlas ta = PoolHelper.loadTextureAtlas("matching.pack");
		{
			ImageSprite img = new ImageSprite(ta.findRegion("ttcash"));
			img.setPosition(0, -100);
			addChild(img);
		}
		button_close = Utils.bt(ta.findRegion("btclose"), 0, 1.4f, 1.2f, 3.0f, this);
		button_close.id = BUTTON_ID_CLOSE;
		button_close.setPosition(270, -120);
		addChild(button_close);

		button_addmoney = Utils.bt(ta.findRegion("btclose"), 0, 1.4f, 1.2f, 3.0f, this);
		button_addmoney.id = BUTTON_ID_ADDMONEY;
		button_addmoney.setPosition(270, 180);

		TextureAtlas.AtlasRegion btcoin_region = ta.findRegion("bgcoin");
		TextureAtlas.AtlasRegion coin_icon_region = ta.findRegion("iconcoinb");
		TextureAtlas.AtlasRegion text_free_region = ta.findRegion("ttadfree");
		// The grid has columns at x -180, 0 and 180, with the first row at y -20 and the second at
		// y 90.
		float[] positions_x = { -180, 0, 180, -180, 0, 180 };
		float[] positions_y = { -20, -20, -20, 90, 90, 90 };

		for (int i = 0; i < 6; i++)
		{
			buttons[i] = new ButtonSprite(btcoin_region);
			buttons[i].setPosition(positions_x[i], positions_y[i]);
			buttons[i].handler = this;
			buttons[i].insideScale = 1.1f;
			buttons[i].id = BUTTON_ID_BUY_0 + i;
			addChild(buttons[i]);
		}

		for (int i = 0; i < 6; i++)
		{
			ImageSprite img = new ImageSprite(coin_icon_region);
			img.setPosition(positions_x[i] + 38, positions_y[i] - 16);
			img.setSize(40, 38);
			addChild(img);
		}

		BitmapFont mistral32 = new BitmapFont("mistral32.fnt", ta.findRegion("mistral32"), true);
		BitmapFont mistral22 = new BitmapFont("mistral22.fnt", ta.findRegion("mistral22"), true);

		for (int i = 0; i < 6; i++)
		{
			text_count[i] = new BitmapFontSprite(mistral32);
			text_count[i].anchor = 5;
			// Counts are read from PurchaseHelper.COUNT starting at index 6, so slot i shows
			// COUNT[i + 6].
			text_count[i].setText(PurchaseHelper.COUNT[i + 6] + "");
			// The first slot's count label sits 6 units higher than the others, at y - 17 instead
			// of y - 11.
			if (i == 0)
			{
				text_count[i].setPosition(positions_x[i] - 25, positions_y[i] - 17);
			}
			else
			{
				text_count[i].setPosition(positions_x[i] - 25, positions_y[i] - 11);
			}
			addChild(text_count[i]);
		}

		for (int i = 0; i < 6; i++)
		{
			text_price[i] = new BitmapFontSprite(mistral22);
			text_price[i].anchor = 5;
			text_price[i].setText("$" + price[i] + ".99");
			text_price[i].setPosition(positions_x[i] + 10, positions_y[i] + 20);
			text_price[i].setColor(0, 0, 0, 1);
			addChild(text_price[i]);
		}

		// The free-label image is placed on slots 1 to 5 only; slot 0 has none.
		for (int i = 1; i < 6; i++)
		{
			ImageSprite img = new ImageSprite(text_free_region);
			img.setPosition(positions_x[i] - 36, positions_y[i] - 35);
			addChild(img);
		}
	}

	@Override
	public void show()
	{
		super.show();
		Main.app.hideFeatureGame();
	}

	@Override
	public void onButtonClick(int buttonId)
	{
		switch (buttonId)
		{
		case BUTTON_ID_BUY_0:
		case BUTTON_ID_BUY_1:
		case BUTTON_ID_BUY_2:
		case BUTTON_ID_BUY_3:
		case BUTTON_ID_BUY_4:
		case BUTTON_ID_BUY_5:
		{
			// Product numbers run from 100007 to 100012; e.g. button 2 requests 100009.
			Main.app.shopping(100007 + buttonId);
			break;
		}
		case BUTTON_ID_CLOSE:
		{
			dismiss();
			break;
		}
		}
	}
}
