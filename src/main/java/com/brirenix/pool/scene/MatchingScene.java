/*
 * Drives both the opponent search and the after-game screen; show() chooses the layout from the
 * static scene_current, which callers set before the scene is entered. In search mode show()
 * starts the reel and sends a match request. socketCallBack takes the api 102 reply, fills in the
 * opponent, deducts the entry fee locally, gives the reel its stopping icon and parks the reply in
 * match. tick() starts the PVP game from that reply only once the reel reports STATE_DONE.
 * ItemManager coin changes refresh the reward line while the scene is registered as its listener.
 */
package com.brirenix.pool.scene;

import android.view.KeyEvent;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.sprite.BitmapFont;
import com.brirenix.pool.sprite.BitmapFontSprite;
import com.brirenix.pool.sprite.ButtonSprite;
import com.brirenix.pool.sprite.Wheel;
import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetConnect;
import com.zentelio.net.NetManager;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;

/**
 * Finding an opponent (scene_current 0): the player's card and the spinning opponent reel until
 * the server's match (api 102) stops it on the opponent, then the game. After a game (scene_current
 * 1): the result, the reward (updated when the server's verdict comes) and the opponent, play
 * again or back to the lobby.
 */
public class MatchingScene extends Layer implements ButtonSprite.Handler, NetConnect.SocketCallBack, ItemManager.ChangeListener
{
	/**
	 * Mode for the next show(): 0 is searching, 1 is a finished game. It is static so StageScene
	 * and the game can set it before switching scenes, and onKeyEvent reads it to choose which
	 * button Back acts on.
	 */
	public static int scene_current;

	private static final int BUTTON_ID_AGAIN = 0;
	private static final int BUTTON_ID_BACK = 1;
	private static final int BUTTON_ID_CANCEL = 2;

	private Main main;
	/**
	 * One atlas holds the rings, both player icons, the result banners and the two end-of-game
	 * buttons.
	 */
	private TextureAtlas icons = PoolHelper.loadTextureAtlas("gameendbutton.pack");
	private Wheel wheel;
	private ImageSprite icon_self, result_win, result_lose;
	private BitmapFontSprite text_status, text_self, level_self, text_oppo, level_oppo, text_reward;
	private ButtonSprite[] buttons = new ButtonSprite[3];
	/**
	 * Reply held between socketCallBack and tick; non-null means a game is waiting for the reel to
	 * stop.
	 */
	private PoolProto.CCMatchResponse match;

	public MatchingScene(Main main)
	{
		super(30);
		this.main = main;
		addChild(new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_carpet)));
		ImageSprite panel = new ImageSprite(PoolHelper.loadTexture(R.drawable.bgshop));
		addChild(panel);

		TextureAtlas ta = PoolHelper.loadTextureAtlas("matching.pack");
		BitmapFont font = PoolHelper.loadBitmapFont("mistral22.fnt", ta.findRegion("mistral22"));
		// i is -1 and then 1, so one ring sits behind each player's icon at x -150 and +150.
		for (int i = -1; i <= 1; i += 2)
		{
			ImageSprite ring = new ImageSprite(icons.findRegion("iconbg1"));
			ring.setPosition(i * 150, 0);
			addChild(ring);
		}
		icon_self = new ImageSprite(icons.findRegion("icon0"));
		icon_self.setPosition(-150, 0);
		addChild(icon_self);

		// Region i is "icon" + i, so the reel can show any player's icon by its index.
		TextureRegion[] regions = new TextureRegion[Var.MAX_ICON_INDEX];
		for (int i = 0; i < regions.length; i++)
		{
			regions[i] = icons.findRegion("icon" + i);
		}
		// The reel shows its slot 1 at relative_y - CARD_LENGTH, here the centre of the window.
		wheel = new Wheel(10, this, regions);
		wheel.setPosition(150, 0);
		wheel.relative_y = Var.CARD_LENGTH;
		wheel.windoww = 64;
		wheel.windowh = 64;
		addChild(wheel);

		result_win = new ImageSprite(icons.findRegion("result_youwin"));
		result_win.setPosition(0, -110);
		addChild(result_win);
		result_lose = new ImageSprite(icons.findRegion("result_youlose"));
		result_lose.setPosition(0, -110);
		addChild(result_lose);

		text_status = text(font, 0, -110);
		text_status.setText("Finding an opponent...");
		text(PoolHelper.loadBitmapFont("mistral32.fnt", ta.findRegion("mistral32")), 0, 0).setText("VS");
		text_self = text(font, -150, 50);
		level_self = text(font, -150, 78);
		text_oppo = text(font, 150, 50);
		level_oppo = text(font, 150, 78);
		text_reward = text(font, 0, -65);

		buttons[BUTTON_ID_AGAIN] = Utils.bt(icons.findRegion("button_end_playagain"), BUTTON_ID_AGAIN, 1.0f, 1.1f, 1.0f, this);
		buttons[BUTTON_ID_AGAIN].setPosition(-110, 120);
		buttons[BUTTON_ID_BACK] = Utils.bt(icons.findRegion("button_end_backtomenu"), BUTTON_ID_BACK, 1.0f, 1.1f, 1.0f, this);
		buttons[BUTTON_ID_BACK].setPosition(110, 120);
		buttons[BUTTON_ID_CANCEL] = Utils.bt(PoolHelper.loadTextureAtlas("menu_button.pack").findRegion("button_back"), BUTTON_ID_CANCEL, 1, 1.2f, 2.5f, this);
		buttons[BUTTON_ID_CANCEL].setPosition(-325, 206);
		// All three buttons are added here; show() then decides which ones are visible.
		for (int i = 0; i < buttons.length; i++)
		{
			addChild(buttons[i]);
		}

		// Registered once for the scene's life; accept() lets only api 102 replies reach
		// socketCallBack.
		NetManager.getInstance().addRecvMsgListener(this);
	}

	private BitmapFontSprite text(BitmapFont font, float x, float y)
	{
		BitmapFontSprite s = new BitmapFontSprite(font);
		s.anchor = 5;
		s.setText("");
		s.setPosition(x, y);
		addChild(s);
		return s;
	}

	/**
	 * is_win only matters in result mode, where it picks which banner is shown.
	 */
	public void show(boolean is_win)
	{
		ItemManager im = ItemManager.getInstance();
		// From here addCoin refreshes the reward text whenever coins change.
		im.registerChangeListener(this);
		boolean result = scene_current == 1;
		icon_self.setTextureRegion(icons.findRegion("icon" + im.getIconIndex(0)));
		text_self.setText(im.getUserName());
		level_self.setText("Lv " + im.getLevel());
		result_win.setVisible(result && is_win);
		result_lose.setVisible(result && !is_win);
		text_status.setVisible(!result);
		text_reward.setVisible(result);
		buttons[BUTTON_ID_AGAIN].setVisible(result);
		buttons[BUTTON_ID_BACK].setVisible(result);
		buttons[BUTTON_ID_CANCEL].setVisible(!result);
		// Resetting the reel and dropping any held reply means a reply from an earlier search
		// cannot start a game after the screen is shown again.
		wheel.init();
		match = null;
		if (result)
		{
			// Result mode leaves the reel still on the opponent's icon, index 1, while the
			// player's own uses index 0.
			wheel.setCurrentShowIcon(im.getIconIndex(1));
			text_oppo.setText(im.getOppoUserName());
			level_oppo.setText("Lv " + im.getOppoLevel());
		}
		else
		{
			text_oppo.setText("?");
			level_oppo.setText("");
			// Spins until the match sets the result.
			wheel.start(Var.WHEEL_LENGTH * 1000, 0, Wheel.STATE_PRE);
			// The request carries the contest the lobby chose; its reply arrives in
			// socketCallBack.
			NetManager.getInstance().match(main.contest_type);
		}
	}

	@Override
	public void tick(long timeSpan)
	{
		super.tick(timeSpan);
		wheel.tick(timeSpan);
		// Waiting for STATE_DONE lets the reel finish stopping on the opponent before the game
		// replaces this scene.
		if (match != null && wheel.getState() == Wheel.STATE_DONE)
		{
			PoolProto.CCMatchResponse m = match;
			// Clearing match before startPVPGame means a later tick cannot start the same game a
			// second time.
			match = null;
			main.startPVPGame(m.getIsFirst(), m.getBallPosList(), m.getInitState(), m.getInitCamp());
		}
	}

	@Override
	public boolean accept(int apiCode)
	{
		return apiCode == 102;
	}

	@Override
	public void socketCallBack(NetConnect.RequestMessage request, NetConnect.ResponseMessage response) throws Exception
	{
		PoolProto.CCMatchResponse res = PoolProto.CCMatchResponse.parseFrom(response.content);
		// On an error nothing is charged: the player gets a toast and goes back to the lobby.
		if (res.getStatus().getStatus() == Var.STATUS_ERROR)
		{
			main.showToast(Var.TOAST_MATCH_FAILED, null);
			main.gotoScene(Var.SCENE_STAGE);
			return;
		}
		// A match that comes after the search was left is given up at once.
		if (main.getCurrentSceneId() != Var.SCENE_MATCHING || scene_current != 0)
		{
			NetManager.getInstance().leave(Var.LEAVE_IN_GAME);
			return;
		}
		ItemManager im = ItemManager.getInstance();
		im.setOppoInfo(res.getPlayer());
		// The reward comes with the verdict (api 105); the server has taken the entry fee.
		im.setReward(0, 0);
		// Uses the same contest_type - 1 index that StageScene used to check the player's coins;
		// for example contest_type 2 deducts fee[1].
		im.addCoin(-StageScene.fee[main.contest_type - 1]);
		// Cleared for the new opponent, so Play again is allowed until the flag is set once more.
		ItemManager.is_oppo_left = false;
		text_oppo.setText(im.getOppoUserName());
		level_oppo.setText("Lv " + im.getOppoLevel());
		// Once matched, Cancel is hidden; because onKeyEvent checks visibility, Back is ignored
		// until the game starts.
		buttons[BUTTON_ID_CANCEL].setVisible(false);
		// The reel now runs toward this icon, and tick watches for the stop.
		wheel.setResult(im.getIconIndex(1));
		match = res;
	}

	@Override
	public void addCoin(long coin)
	{
		ItemManager im = ItemManager.getInstance();
		// The coin argument is ignored: the line shows the reward stored in ItemManager, which
		// stays 0 and 0 from socketCallBack until the verdict sets it.
		text_reward.setText("+" + im.getRewardCoin() + " coins  +" + im.getRewardExp() + " exp");
	}

	/**
	 * This screen shows no experience, name or icon updates.
	 */
	@Override
	public void addExp(int level, long exp_current, long exp_to_next, float level_progress)
	{
	}

	@Override
	public void setUserName(String user_name)
	{
	}

	@Override
	public void setIconIndex(int icon_index)
	{
	}

	@Override
	public void onButtonClick(int id)
	{
		if (id == BUTTON_ID_AGAIN)
		{
			// If the opponent has gone, the player gets a toast and stays on the result screen.
			if (ItemManager.is_oppo_left)
			{
				main.showToast(Var.TOAST_OPPO_LEFT_ROOM, null);
			}
			else
			{
				// Switching to search mode and calling show() again restarts the reel and sends a
				// new request with the same contest_type.
				scene_current = 0;
				show(false);
			}
		}
		else
		{
			// A game with a Google friend (no contest) ends in the menu; its room is left by
			// then, and the game server has no part in it.
			boolean google = main.contest_type == Var.CONTEST_NONE;
			if (!google)
				NetManager.getInstance().leave(id == BUTTON_ID_BACK ? Var.LEAVE_AFTER_GAME : Var.LEAVE_ME_ALONE);
			main.gotoScene(google ? Var.SCENE_MENU : Var.SCENE_STAGE);
		}
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event)
	{
		// Back maps to the button of the current mode and acts only while that button is visible.
		ButtonSprite b = buttons[scene_current == 1 ? BUTTON_ID_BACK : BUTTON_ID_CANCEL];
		if (keyCode == KeyEvent.KEYCODE_BACK && b.isVisible())
		{
			onButtonClick(b.id);
		}
		// Returns true for every key, including ones it ignores.
		return true;
	}

	@Override
	public boolean onTouchDown(int motionid)
	{
		MotionService.MotionPoint point = MotionService.getPoint(motionid);
		// Touch points are shifted by half the layer size to match the centre-based button
		// positions.
		float x = point.x - hwidth;
		float y = point.y - hheight;
		for (int i = 0; i < buttons.length; i++)
		{
			if (buttons[i].isInside(x, y))
			{
				// The first button under the touch takes over the motion.
				MotionService.startMotion(motionid, buttons[i], hwidth, hheight);
				break;
			}
		}
		return true;
	}
}
