/*
 * Builds a panel with a title, two labelled buttons and a close button. The public constructor
 * fills it with the rating text, while subclasses pass their own title, label font and labels and
 * override onButtonClick. Here only the first button does anything before the dialog closes.
 */
package com.brirenix.pool.scene;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.sprite.BitmapFont;
import com.brirenix.pool.sprite.BitmapFontSprite;
import com.brirenix.pool.sprite.ButtonSprite;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.utils.Utils;

/**
 * Asks once for a rating: "rate" opens the market, "later" and close just dismiss.
 */
public class DialogRating extends IDialog implements ButtonSprite.Handler
{
	/**
	 * The two label buttons get ids 0 and 1 in the order of the labels, and close gets 2.
	 */
	private static final int BUTTON_ID_RATE = 0;
	private static final int BUTTON_ID_LATER = 1;
	private static final int BUTTON_ID_CLOSE = 2;

	public DialogRating()
	{
		this("Enjoy the game? Rate it!", "mistral32", "Rate", "Later");
	}

	/**
	 * A panel with a title, two buttons with the labels (in the named font) and a close button.
	 */
	protected DialogRating(String title, String labelFont, String... labels)
	{
		super(10);
		ImageSprite bg = new ImageSprite(PoolHelper.loadTexture(R.drawable.bgshop));
		bg.setSize(440, 240);
		addChild(bg);

		TextureAtlas ta = PoolHelper.loadTextureAtlas("matching.pack");
		BitmapFont font = PoolHelper.loadBitmapFont("mistral32.fnt", ta.findRegion("mistral32"));
		// The label font is loaded by name, so labelFont must name both a .fnt file and a region
		// in matching.pack.
		BitmapFont small = PoolHelper.loadBitmapFont(labelFont + ".fnt", ta.findRegion(labelFont));
		addText(font, title, 0, -50, 1);

		ButtonSprite close = Utils.bt(ta.findRegion("btclose"), BUTTON_ID_CLOSE, 1.4f, 1.2f, 3.0f, this);
		close.setPosition(190, -90);
		addChild(close);

		// Only labels[0] and labels[1] are read, so labels needs at least two entries; any further
		// ones are ignored.
		for (int i = 0; i < 2; i++)
		{
			ButtonSprite bt = Utils.bt(ta.findRegion("bgcoin"), BUTTON_ID_RATE + i, 1.0f, 1.1f, 1.0f, this);
			// The buttons sit at x -100 and 100, and each label is drawn on top of its button at
			// the same point.
			bt.setPosition(i * 200 - 100, 50);
			addChild(bt);
			addText(small, labels[i], i * 200 - 100, 50, 0);
		}
	}

	private void addText(BitmapFont font, String text, float x, float y, float rgb)
	{
		BitmapFontSprite s = new BitmapFontSprite(font);
		s.anchor = 5;
		s.setText(text);
		s.setPosition(x, y);
		// rgb 1 draws the title in white, and rgb 0 draws the labels in black.
		s.setColor(rgb, rgb, rgb, 1);
		addChild(s);
	}

	@Override
	public void onButtonClick(int buttonId)
	{
		if (buttonId == BUTTON_ID_RATE)
		{
			Main.app.ratingGame();
		}
		// Every button dismisses the dialog, including Later and close.
		dismiss();
	}
}
