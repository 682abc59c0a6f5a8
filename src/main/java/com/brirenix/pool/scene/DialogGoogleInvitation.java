package com.brirenix.pool.scene;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.sprite.BitmapFont;
import com.brirenix.pool.sprite.BitmapFontSprite;
import com.brirenix.pool.sprite.ButtonSprite;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;
import com.zenvonia.realmultiplayer.GoogleGameService;
import com.zentelio.utils.Utils;

/**
 * Play with Google friends: invite them, or see the invitations; every button closes it.
 */
public class DialogGoogleInvitation extends IDialog implements ButtonSprite.Handler
{
	private static final int BUTTON_ID_INVITE = 0;
	private static final int BUTTON_ID_INVITATIONS = 1;
	private static final int BUTTON_ID_CLOSE = 2;

	public DialogGoogleInvitation()
	{
		super(10);
		ImageSprite bg = new ImageSprite(PoolHelper.loadTexture(R.drawable.bgshop));
		bg.setSize(440, 240);
		addChild(bg);

		TextureAtlas ta = PoolHelper.loadTextureAtlas("matching.pack");
		BitmapFont font = PoolHelper.loadBitmapFont("mistral32.fnt", ta.findRegion("mistral32"));
		BitmapFont small = PoolHelper.loadBitmapFont("mistral22.fnt", ta.findRegion("mistral22"));
		addText(font, "Play with Google friends", 0, -50, 1);

		ButtonSprite close = Utils.bt(ta.findRegion("btclose"), BUTTON_ID_CLOSE, 1.4f, 1.2f, 3.0f, this);
		close.setPosition(190, -90);
		addChild(close);

		String[] labels = { "Invite friends", "Invitations" };
		for (int i = 0; i < 2; i++)
		{
			ButtonSprite bt = Utils.bt(ta.findRegion("bgcoin"), BUTTON_ID_INVITE + i, 1.0f, 1.1f, 1.0f, this);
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
		s.setColor(rgb, rgb, rgb, 1);
		addChild(s);
	}

	@Override
	public void onButtonClick(int buttonId)
	{
		if (buttonId == BUTTON_ID_INVITE)
		{
			Main.app.inviteFriends();
		}
		else if (buttonId == BUTTON_ID_INVITATIONS)
		{
			GoogleGameService.showInvitations();
		}
		dismiss();
	}
}
