/*
 * Runs one pool match on screen. The constructor builds every HUD, menu and table sprite once,
 * setRule sets the board and input for the rule type, and start clears per-game UI, so a match
 * needs setRule before start. Each tick drains queued reward popups, plays the honor and star
 * animations, shows the end screen, and drives aiming visuals, the hint sequence and the online
 * turn timer. Touches go through onTouchDown, whose drag handlers write the shared aim angle,
 * contact point and strength that calcAimTarget and shoot read. Network callbacks replay the
 * opponent's actions on those same fields, and dialog answers from the UI thread come back through
 * lastButtonId, which tick replays as a button click.
 */
package com.brirenix.pool.scene;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.ResourceFileManager;
import com.brirenix.pool.engine.BallSprite;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.brirenix.pool.engine.PoolTable;
import com.brirenix.pool.rules.LevelRule;
import com.brirenix.pool.rules.PVP8Ball;
import com.brirenix.pool.rules.PoolRule;
import com.brirenix.pool.rules.RuleImplBase;
import com.brirenix.pool.rules.TimeRuleBase;
import com.brirenix.pool.rules.TutorialRule;
import com.brirenix.pool.rules.Vsai8Ball;
import com.brirenix.pool.rules.VsaiRuleBase;
import com.brirenix.pool.sprite.AimLine;
import com.brirenix.pool.sprite.BitmapFont;
import com.brirenix.pool.sprite.BitmapFontSprite;
import com.brirenix.pool.sprite.ButtonSprite;
import com.brirenix.pool.sprite.HoleEffectSprite;
import com.brirenix.pool.sprite.IntegerSprite;
import com.brirenix.pool.sprite.NinePatchSprite;
import com.brirenix.pool.sprite.PoolStick;
import com.brirenix.pool.sprite.ProgressCircleSprite;
import com.brirenix.pool.sprite.SaleButton;
import com.brirenix.pool.sprite.StrengthBar;
import com.brirenix.pool.sprite.TextRegionFontSprite;
import com.brirenix.pool.sprite.TextSprite;
import com.brirenix.pool.sprite.TileTextureFont;
import com.privalor.basket.DrawableObject;
import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.actions.Delay;
import com.zentelio.actions.FadeIn;
import com.zentelio.actions.FadeOut;
import com.zentelio.actions.RunnableAction;
import com.zentelio.actions.Sequence;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetConnect;
import com.zentelio.net.NetManager;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Layer for the match. It receives button clicks from every ButtonSprite it creates, round and pot
 * events from the table and level rule, and socket responses whose api code passes accept.
 */
public class GameScene extends Layer implements ButtonSprite.Handler,LevelRule.EventListener,NetConnect.SocketCallBack
{
	private static final int DIALOG_LEAVE_GAME=0;
    /**
     * Button ids handled by onButtonClick. Ids at or above BUTTON_ID_CHAT are chat list rows and
     * are handled before the switch, so these ids must stay below it.
     */
    private static final int BUTTON_ID_PAUSE = 1;
    private static final int BUTTON_ID_BACKTOMENU1=5;
    private static final int BUTTON_ID_NO = 12;
    private static final int BUTTON_ID_YES = 11;
	private static final int BUTTON_ID_ICON_LEFT = 13;
	private static final int BUTTON_ID_ICON_RIGHT = 14;
	private static final int BUTTON_ID_CHATGAME= 15;
	private static final int BUTTON_ID_GUIDE = 6;
	/**
	 * Shop button ids. onButtonClick maps each one to a product number by offset from
	 * BUTTON_SALE_0, so BUTTON_SALE_3 buys product 100004.
	 */
	private static final int BUTTON_SALE_0 = 100;
	private static final int BUTTON_SALE_1 = 101;
	private static final int BUTTON_SALE_2 = 102;
	private static final int BUTTON_SALE_3 = 103;
	private static final int BUTTON_SALE_4 = 104;
	private static final int BUTTON_SALE_5 = 105;

    /**
     * Indexes into reward_texture. Values 7 to 9 double as reward types in the pending queue and
     * show a centered banner. Types 0 to 5 in the queue are not these indexes: tick builds a fixed
     * layout for each of them.
     */
    public static final int TEXTURE_FOUL = 0;
    public static final int TEXTURE_CUE = 1;
    public static final int TEXTURE_NICE = 2;
    public static final int TEXTURE_GREAT = 3;
    public static final int TEXTURE_EXCELLENT = 4;
    public static final int TEXTURE_COMBO = 5;
    public static final int TEXTURE_BALL = 6;
	public static final int TEXTURE_LOSE = 7;
	public static final int TEXTURE_CAMP_SOLIDS=8;
	public static final int TEXTURE_CAMP_STRIPES=9;
	
	/**
	 * Layout of the chat phrase list: rows are ITEM_HEIGHT apart inside a window ITEM_WIDTH wide
	 * and WINDOW_HEIGHT tall.
	 */
	private static final int ITEM_WIDTH = 250;
	private static final int ITEM_HEIGHT = 50;
	private static final int WINDOW_HEIGHT = 300;
    /**
     * Board modes chosen by setRule from the rule's class. They decide which HUD board is shown
     * and which branch showGameEnd takes.
     */
    public static final int MODE_TIME = 1;
    public static final int MODE_VS = 2;
    public static final int MODE_LEVEL = 3;
    public static final int MODE_TUTORIAL = 4;
    private int mode = 0;
    /**
     * Gates aiming, shooting and the pause button in onTouchDown. Change it through setTouchable
     * so the strength bar and slow-connection notice follow it.
     */
    private boolean touchable = true;   // 是否可触摸
    public static final int REWARD_SLOW = 0;
    public static final int REWARD_FAST = 1;
    public static final int REWARD_LONG = 2;
    /**
     * Cap on live reward popups. Rewards that arrive while the container holds this many are
     * dropped, not delayed.
     */
    public static final int MAX_REWARD_CONTAINER_CAPACITY = 30;
    /**
     * Chat bubbles: index 0 is the left side (this player), index 1 the right side (the opponent).
     */
    private NinePatchSprite[] chat_bg = new NinePatchSprite[2];
    private BitmapFontSprite[] chat_text = new BitmapFontSprite[2];
    /**
     * Ids of balls added to the left pot row. start clears it.
     */
    private List<Integer> ballsPotList = new ArrayList<Integer>();
    private boolean paused = false;
    /**
     * The three end-menu stars. tick shows them one at a time after a level is passed.
     */
    ImageSprite[] star_got = new ImageSprite[3];
    /**
     * Seven strength segments used by the hint sequence, lit bottom-up as the demo strength rises.
     */
    ImageSprite[] pouler = new ImageSprite[7];
    private SaleButton[] button_sale = new SaleButton[6];
    /**
     * When true, calcAimTarget draws a second guide line from the ball being aimed at.
     * onBallIntoHole also uses it to decide whether to spray particles.
     */
    public boolean show_aim_out_line = false;
    /**
     * Index of the table texture now loaded. The constructor sets -1, so the first setTables call
     * always loads a texture.
     */
    private int lastTableIndex = 0;
    /**
     * Stars earned at the end of a level, set by resetStars. Until then it is -1.
     */
    private int star_count = -1;
    /**
     * Screen shake state for the new-best and win banners. The shake offsets centerx and centery
     * until shakeStrength falls to zero.
     */
    float shakeTime = 0;
    float shakeStrength = 5;
    /**
     * Triangle-wave alpha for the current player's highlight, with dalpha as its direction of +1
     * or -1.
     */
    float lastAlpha = 0;
    float dalpha = 1;
    /**
     * Final positions of the three stars in the end menu, indexed like star_got.
     */
    private float[] star_got_x = new float[]{77.5f, 106.5f, 135};
    private float[] star_got_y = new float[]{-51, -51, -51};

    /**
     * Milliseconds since the last reward popup left the queue. tick pops one only after more than
     * 500 ms.
     */
    private long pending_time = 0;
    /**
     * Shared timer and index. With the honor sprite visible they time its flight and hold the
     * honor type. In level mode honortype is the index of the star being animated, and honortime
     * times that star.
     */
    long honortime;
    int honortype;
    /**
     * Capacity of each chat queue and the limit used when queuing rewards. pending_reward_array
     * also holds ten entries.
     */
    private static final int LENGTH_PENDING = 10;
    /**
     * Fade durations in seconds for the strength bar frame and the aim arrows.
     */
    private float timeFadeIn = 0.3f;
    private float timeFadeOut = 0.3f;
    /**
     * Step, in table units, by which a dragged free ball moves toward the finger. It restarts at 5
     * and grows 10% per move while below 20.
     */
    public float dv;
    /**
     * Ball being placed as a free ball, picked on touch down in round state 3.
     */
    public PoolBall freeballtarget;
    /**
     * Remaining turn time in ms. timeCountDown turns it into the progress rings as a share of
     * timeCountingDownTotal.
     */
    private long timeCountingDown = 0;
    private long timeCountingDownTotal = 25 * 1000;
    /**
     * Milliseconds the slow-connection notice has been visible in online play. Past 60 s tick
     * abandons the match.
     */
    private long time_shoot_response = 0;
    /**
     * Pulse of the free video button: the scale moves by freeVideoScaleAccel each tick and bounces
     * between 0.95 and 1.05.
     */
    private float freeVideoScale = 1.0f;
    private float freeVideoScaleAccel = 0.01f;

    /**
     * False until the player touches the stick or strength bar during the hint sequence. While
     * false, tick sweeps the aim by itself.
     */
    private boolean touch_screened = false;
    /**
     * Turn (0 local, 1 opponent) received while the table was in state 2. roundOverAndMyTurn
     * applies it later; -1 means none is stored.
     */
    private int turn = -1;
    /**
     * Stick chosen by changeStick. -1 means none chosen yet, and calcAimTarget then hides the
     * online guide line.
     */
    private int stick_current_index = -1;
    /**
     * Set when the turn timer runs out in an online 8-ball game. setTurn reads it to force the
     * next player into free-ball state 3.
     */
    private boolean isOppoOverTime = false;
    /**
     * Thread-safe queue, so postRunnable can be called from any thread.
     */
    private ConcurrentLinkedQueue<Runnable> runnableList = new ConcurrentLinkedQueue<Runnable>();
    /**
     * last_rule is the rule that showGameEnd switches to after the tutorial. When it is null a
     * practice game against the computer is built.
     */
    public PoolRule rule, last_rule;
    /**
     * Hint-sequence flag. Set when the player grabs the strength bar; during the auto sweep it
     * also marks the 2 s hold at the left end.
     */
    private boolean aim_stable_for_time = false;
    /**
     * Per-tick angle step of the hint sequence's auto sweep: -0.2 sweeps down, +0.2 sweeps back
     * up.
     */
    private float aim_angle_accel = -0.2f;
    /**
     * Leave dialog, built on first use by showDialog and reused after that.
     */
    private Dialog dialogLeaveInGame;

    public void postRunnable(Runnable runnable) {
        runnableList.add(runnable);
    }

	/**
	 * Base id of the chat list rows. Row i gets BUTTON_ID_CHAT + i, and onButtonClick subtracts
	 * the base to get the phrase index.
	 */
	private static final int BUTTON_ID_CHAT = 500;
    /**
     * Minimum gap in ms between two online angle or strength updates.
     */
    private static final  long TIME_UPLOAD=50;
    /**
     * Length of one online turn in ms. Every turn change and shot resets timeCountingDown to it.
     */
    private static final  long TIME_OUT=25000;
    private static final int BUTTON_ID_CONTINUE=2;
    private static final int BUTTON_ID_BACKTOMENU=3;
    private static final int BUTTON_ID_REPLAY = 4;
    private static final int BUTTON_ID_END_CONTINUE = 8;
	private static final int BUTTON_ID_FreeVideo=9;
	private static final float time_delay = 1.6f;

	private Random random=new Random();

    /**
     * Table background. setTables swaps its texture.
     */
    private ImageSprite bg;
    private ImageSprite strengthBarBg; //力量条的背景框
    private ImageSprite btAimLeft;
    private ImageSprite btAimRight;
    private ImageSprite spritePBall;

    /**
     * One effect sprite per pocket. resetHoles adds the per-pocket pixel offsets when it places
     * them, and it places them only on its first call.
     */
    private HoleEffectSprite[] hole_effect = new HoleEffectSprite[6];
    private TextureRegion[] hole_effect_texture = new TextureRegion[3];
    private float[] effect_x_offset = new float[]{-1, -1, 0, 2, 0, 0};
    private float[] effect_y_offset = new float[]{4, 1, 1, -1, 0, 0};
    private boolean hole_effect_pos_setted = false;
    /**
     * Popup art indexed by the TEXTURE_ constants.
     */
    public TextureRegion[] reward_texture;
    /**
     * FIFO of reward types waiting to be shown. New entries go to the end, and tick takes entry 0
     * and shifts the rest down.
     */
    private int pending_reward_count = 0;
    private int[] pending_reward_array = new int[10];

    /**
     * Digit fonts: reward_font for popup counts such as "+1000", score_font for the timer and
     * score digits plus "-".
     */
    TileTextureFont reward_font;
    TileTextureFont score_font;

    /**
     * Time mode board: time left and score.
     */
    SimpleContainer score_board;

    IntegerSprite timeMinute; //分
    IntegerSprite timeSecond; //秒
    IntegerSprite score; //时间模式下玩家分数

    /**
     * Level board: cues left and score.
     */
    SimpleContainer level_board;
    IntegerSprite level_cue_count;
    IntegerSprite level_score;

    /**
     * Versus board: avatars, timer rings, turn highlight, pot rows and chat bubbles.
     */
    SimpleContainer vs_board;
    ImageSprite player_bg_right;
    ImageSprite player_bg_left;

    /**
     * Avatar art: [0] for the left human player, [1] for the right human player, [2] for any
     * computer player.
     */
    public TextureRegion[] playericons;

    ButtonSprite player_icon_left;
    ButtonSprite player_icon_right;
    ButtonSprite button_chat;
    private ImageSprite progress_bg_left; //计时显示
    private ImageSprite progress_bg_right; //计时显示
    private ProgressCircleSprite progress_left; //计时显示
    private ProgressCircleSprite progress_right; //计时显示
    ImageSprite flashleft;
    ImageSprite flashright;

    /**
     * Rows of potted or remaining balls under each avatar, filled by onPotBall.
     */
    SimpleContainer potballleft;
    SimpleContainer potballright;
    /**
     * Visible while a shot sent to the server has no answer yet.
     */
    private ImageSprite image_connection_is_slow;

    /**
     * Stake shown between the avatars in online play, scaled to 0.6 as a group.
     */
    private ImageSprite coin_center_bg;
    private ImageSprite coin_center;
    private BitmapFontSprite text_coin_center;

	private SimpleContainer container_center;

	ButtonSprite button_pause;
    public SimpleContainer gameAll;

    public PoolTable table;

    StrengthBar strengthbar;
    PoolStick stickShadow;
    PoolStick stick;
    AimLine aimLine;
	AimLine outLine;
	
    ImageSprite aimBall;
	public ImageSprite freeball;
    public ImageSprite freeball_na;
    ImageSprite aimPosition;

    /**
     * Cue ball preview for setting spin. bigPPosition marks the contact point at 100 px per unit
     * of aimPx and aimPy.
     */
    public ImageSprite bigPBall; //大的白球预览
	public ImageSprite bigPPosition;
	/**
	 * Honor badge. resetHonor starts its flight toward the score, and tick runs it.
	 */
	public TextureRegion honorsTexture;
    public ImageSprite honor;
	/**
	 * Online win banner. Its texture size is kept so the grow-in can scale relative to it.
	 */
	private ImageSprite result_win;
	private float result_win_width;
	private float result_win_height;
	private SimpleContainer reward_container;
	/**
	 * Scrollable list of chat phrases, opened by the chat button.
	 */
	private ScrollVContainer chat_container;

    public SimpleContainer pauseMenu;
    ButtonSprite[] button_game_pause;

    public SimpleContainer gameEndMenu;
    ImageSprite time_up_title;
    ImageSprite you_win_title;
    ImageSprite you_lose_title;
    ImageSprite player_1_win_title;
    ImageSprite player_2_win_title;
    ImageSprite level_complete_title; //level complete
    ImageSprite level_failed_title;
    ImageSprite level_score_bg; //level complete score bg
    IntegerSprite game_over_score; //score
    /**
     * Texture size of the new-best badge, used to zoom it from four times size down to normal.
     */
    private float width_newbest;
	private float height_newbest;
	public ImageSprite newbest;
    /**
     * Two textures for the continue button: continue_a in the three-button layout, continue_b in
     * the failed-level layout.
     */
    TextureRegion continue_a;
    TextureRegion continue_b;

	/**
	 * End menu buttons: [0] replay, [1] back to menu, [2] continue, [3] play again.
	 * setGameEndButton picks which are shown and where.
	 */
	ButtonSprite[] button_game_end; 
	/**
	 * Free video button textures for ready and not ready. tick switches between them.
	 */
	private TextureRegion freeVideoAdsReady;
	private TextureRegion freeVideoAdsReadyNo;
	ButtonSprite buttonFreeVideo; // free video
    StaticImageParticle particle;
    /**
     * Remaining free retries, shown as "(n)" beside the continue button.
     */
    private TextRegionFontSprite free_count;
	/**
	 * Shop panel, shown instead of the end menu when a failed level has no free retries left.
	 */
	private SimpleContainer panel_shop; // shop panel all
    ImageSprite poulerbg;	// pullerbg  strenth_bg icon
    private ImageSprite sprite_hand; // finger
    /**
     * Hint texts: region_a during the auto sweep, region_b when no ball is being aimed at,
     * region_c while showing strength.
     */
    TextureRegion region_a;
    TextureRegion region_b;
    TextureRegion region_c;
    ImageSprite upper_words; // txet hint  txt1 txt2 txt3

	/**
	 * Full-screen guide picture. While visible it replaces gameAll, and any touch or the back key
	 * closes it.
	 */
	public ImageSprite guideback; // guide is foreground
    public ButtonSprite button_guide;
	Main main;
    /**
     * Color used to dim the avatar and board of the player who is not on turn.
     */
    private static final  float color_dark = 0.7f;
    //////////////////////////////////////////////////////////////////
    //
    // button handler
    //
    //////////////////////////////////////////////////////////////////
    @Override
    public void onButtonClick(int id) {
        // Chat row: the phrase is sent to the opponent, queued in this player's bubble, and the
        // list closes.
        if (id >= BUTTON_ID_CHAT) {
            LogUtils.out("chat with id:" + (id - BUTTON_ID_CHAT));
            NetManager.getInstance().chat(id - BUTTON_ID_CHAT);
            showChat(id - BUTTON_ID_CHAT, true);
            chat_container.setVisible(false);
        } else {
            switch (id) {
                case BUTTON_ID_PAUSE:
                    pause();
                    break;

                case BUTTON_ID_CONTINUE:
                    resume();
                    break;


                case BUTTON_ID_BACKTOMENU:
                    // Android dialogs must be built on the UI thread. The answer comes back
                    // through lastButtonId, which tick replays.
                    main.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showConfirmDialog();
                        }
                    });
                    break;

                // Restarts with the same rule object and hides the feature overlay.
                case BUTTON_ID_REPLAY:
                    main.startGame(rule);
                    main.hideFeatureGame();
                    break;

                case BUTTON_ID_END_CONTINUE:
                    // Player 0 as winner counts as passing the level.
                    boolean level_passed = false;
                    if (table.roundstate.winner == 0) {
                        level_passed = true;
                    }
                    if (mode == MODE_LEVEL && level_passed) {
                        main.nextLevel();
                    } else {
                        if (mode == MODE_LEVEL) {
                            // A failed level can be retried once per free count. The counter is
                            // spent and saved, the round is reset and the cue count goes back to
                            // the level's count. With no free counts the shop opens instead.
                            if (main.free_count > 0) {
                                main.free_count--;
                                main.saveCount(main.free_count);
                                PoolRule.RoundState state = table.roundstate;
                                rule.resetRoundState(state);
                                state.state = 2;
                                start();
                                table.tick(0);
                                rule.resetRoundState(state);
                                level_cue_count.setValue(table.roundstate.restTime);
                            } else {
                                gameEndMenu.setVisible(false);
                                panel_shop.setVisible(true);
                            }
                        }
                    }
                    break;

                // Back from the end menu. Unlike BUTTON_ID_YES, no score is saved here.
                case BUTTON_ID_BACKTOMENU1:
                    if (rule instanceof LevelRule) {
                        main.backToLevelLayer();
                    } else {
                        main.gotoScene(Var.SCENE_MENU);
                    }
                    break;

                // Confirmed leave from the pause menu. Outside level mode the player's score is
                // saved first, unless the game is practice.
                case BUTTON_ID_YES:
                    if (rule instanceof LevelRule) {
                        main.backToLevelLayer();
                    } else {
                        if (!TimeRuleBase.isPractice) {
                            main.menu_scene.saveScore(table.roundstate.playerScore[0]);
                        }
                        main.gotoScene(Var.SCENE_MENU);
                    }
                    break;

                // Avatar taps open the profile dialog for this player (left) or the opponent
                // (right).
                case BUTTON_ID_ICON_LEFT: {
                    DialogProfile dialog = (DialogProfile) Main.app.getDialog(Var.DIALOG_PROFILE);
                    dialog.init(ItemManager.getInstance().getSelf(), true);
                    Main.app.showDialogX(Var.DIALOG_PROFILE, true);
                }
                break;

                case BUTTON_ID_ICON_RIGHT: {
                    DialogProfile dialog = (DialogProfile) Main.app.getDialog(Var.DIALOG_PROFILE);
                    dialog.init(ItemManager.getInstance().getOppo(), false);
                    Main.app.showDialogX(Var.DIALOG_PROFILE, true);
                }
                break;

                case BUTTON_ID_NO:
                    break;

                case BUTTON_ID_CHATGAME:
                    chat_container.setVisible(true);
                    break;
                // The reward video callback adds one free retry and saves it. The label is clamped
                // to 0..999, so 1200 retries show as "(999)".
                case BUTTON_ID_FreeVideo: // show free video
                	Main.app.SetUnityAdsPlayFinishCallBack(new Main.UnityAdsPlayFinishCallBack()
                	{
						@Override
						public void OnUnityAdsFinish()
						{
							main.free_count += 1;
							main.saveCount(main.free_count);
		                    long count=main.free_count;
		                    if (count<0){
		                    	count=0;
		                    }	                    
		                    if (count>999){
		                    	count=999;
		                    }
		                    free_count.setText("("+count+")");
						}
                	});
            		Main.app.ShowRewardVideoUnityAds();
                	break;
                // Shows the guide picture. A touch or the back key restores gameAll.
                case BUTTON_ID_GUIDE: 
                	gameAll.setVisible(false);
                	guideback.setVisible(true);                	
                	break;
                case BUTTON_SALE_0:
                case BUTTON_SALE_1:
                case BUTTON_SALE_2:
                case BUTTON_SALE_3:
                case BUTTON_SALE_4:
                case BUTTON_SALE_5:
                    // Product number is 100001 plus the button's offset, so BUTTON_SALE_0 buys
                    // 100001 and BUTTON_SALE_5 buys 100006.
                    main.shopping(100001 + (id - BUTTON_SALE_0));
                    break;
                default:
                    break;
            }
        }
    }

	/**
	 * Loads the table background and the stick for the current rule, so rule must already be set.
	 * An index of -1 reads the saved choice. The index is taken modulo 4, so 6 selects table 2.
	 * The old texture is unloaded only when the index changes.
	 */
	public void setTables(int table_indx){
		int x=table_indx;
		if (x==-1){
			x=_getTableChoosed();
		}
		x=x%4;
		if (x!=lastTableIndex){						
			// lastTableIndex is -1 after construction, so it is mapped to 0 before the old texture
			// name is built.
			if (lastTableIndex>3 || lastTableIndex<0){
				lastTableIndex=0;
			}
			Log.w("tag","-==- "+lastTableIndex);
			int resid=ResourceFileManager.getResourceId(null,"drawable", "bg_table_"+lastTableIndex);
			Texture lastTexture=PoolHelper.loadTexture(resid);
			PoolHelper.unLoadTexture(resid);
			main.engine.unLoadTexture(lastTexture);
			resid=ResourceFileManager.getResourceId(null,"drawable", "bg_table_"+x);
			bg.setTexture(PoolHelper.loadTexture(resid));
			lastTableIndex=x;
		}
		stick_current_index = -1;
		// Online games take the stick from the player on turn: 0 when the strength bar is up, else
		// 1. Other games use the saved STICK choice.
		if (rule.isPVPMode()) {
			changeStick(strengthbar.isVisible() ?  0 : 1);
		} else {
	        TextureAtlas xatlas=PoolHelper.loadTextureAtlas("gameendbutton.pack");
	        TextureRegion region=xatlas.findRegion("stickx"+_getStickChoosed());
	        stick.setTextureRegion(region);		
		}

	}
    /**
     * Hides the level-mode parts of the end menu: titles, score, score box and stars.
     */
    private void hideArcadeGameEndSprites() {
        level_complete_title.setVisible(false);
        level_failed_title.setVisible(false);
        //無効にする、スター
        level_score_bg.setVisible(false);
        game_over_score.setVisible(false);
        for (int i = 0; i < 3; ++i) {
            star_got[i].setVisible(false);
        }
    }

    private void hideVsPlayerGameEndSprites() {
        player_1_win_title.setVisible(false);
        player_2_win_title.setVisible(false);
    }

    private void hideVsComputerGameEndSprites() {

        you_win_title.setVisible(false);

        you_lose_title.setVisible(false);
    }

    /**
     * Starts the new-best badge at four times size and quarter alpha. tick raises alpha by 0.002
     * per ms and sets size to base/alpha, so it shrinks to normal in about 350 ms.
     */
    private void resetNewBestIcon() {
        newbest.setWidth(width_newbest * 4);
        newbest.setHeight(height_newbest * 4);
        newbest.setAlpha(0.25f);
    }

    /**
     * Starts the honor badge at the table center and restarts its timer. tick flies it to the
     * score between 1 s and 2 s, then fades it out by 3 s. Each honor also counts toward the
     * feature screen.
     */
    private void resetHonor(int type) {
        this.honortype = type;
        honor.setTextureRegion(honorsTexture);
        honor.setX(table.x);
        honor.setY(table.y);
        honor.setVisible(true);
        honor.setAlpha(1.0f);
        honortime = 0;

        SoundManager.getInstance().playSound(Main.SOUND_ID_HONOR);

        CheckAndShowFeatureScreen(1);
    }

    /**
     * Records the stars earned and rewinds honortype to star 0 for tick's star animation. With
     * stars to show, every end button is hidden; tick brings up the three-button layout once the
     * last star lands.
     */
    private void resetStars(int star_count) {
        this.star_count = star_count;
        for (int i = 0; i < 3; ++i) {
            star_got[i].setVisible(false);
        }

        this.honortype = 0;
        if (star_count > 0) {
            button_game_end[1].setVisible(false);
            button_game_end[2].setVisible(false);
            button_game_end[3].setVisible(false);
            button_game_end[0].setVisible(false);
            buttonFreeVideo.setVisible(false);
        }
    }

    /**
     * Lays out the end menu. count 2 outside level mode shows replay and back. count 2 in level
     * mode shows back, replay, continue and the free video button with the retry count. Any other
     * count shows back, continue and play again.
     */
    private void setGameEndButton(int count, boolean level_mode) {
    	free_count.setVisible(false);
    	buttonFreeVideo.setVisible(false);
        if (count == 2) {
            if (!level_mode) {
                button_game_end[2].setVisible(false);
                button_game_end[3].setVisible(false);
                button_game_end[0].setVisible(true);
                button_game_end[1].setVisible(true);
                button_game_end[0].setPosition(-32, -10);
                button_game_end[1].setPosition(-32, 52);
            } else {
            	free_count.setVisible(true);
                // Retry label clamped to 0..999, as in the video callback.
                long count1=main.free_count;
                if (count1<0){
                	count1=0;
                }
                if (count1>999){
                	count1=999;
                }
                free_count.setText("("+count1+")");
                button_game_end[3].setVisible(false);
                button_game_end[0].setVisible(true);
                button_game_end[1].setVisible(true);
                button_game_end[2].setVisible(true);
            	buttonFreeVideo.setVisible(true);
                button_game_end[2].setTextureRegion(continue_b);
                button_game_end[0].setPosition(-32, -14);
                button_game_end[1].setPosition(-32, 46);
                button_game_end[2].setPosition(-32, 106);
                buttonFreeVideo.setPosition(200, 106);
            }

        } else {
            button_game_end[0].setVisible(false);
            button_game_end[1].setVisible(true);
            button_game_end[2].setVisible(true);
            button_game_end[3].setVisible(true);
            
            button_game_end[2].setTextureRegion(continue_a);
            
            button_game_end[2].setPosition(-32, 5);
            button_game_end[1].setPosition(-32, 65);
            button_game_end[3].setPosition(-32, 125);
        }
    }

    public boolean isTouchable() {
        return touchable;
    }

    /**
     * Turning touch on always hides the slow-connection notice, even when the flag does not
     * change. Turning it off hides the strength bar. Each real change logs a stack trace of the
     * caller.
     */
    private void setTouchable(boolean b) {
        if (b) {
            image_connection_is_slow.setVisible(false);
        }
        if (touchable != b) {
            (new RuntimeException("set touchable=" + b)).printStackTrace();
            touchable = b;
            if (!touchable) {
                showStrengthBar(false);
            }
        }
    }

    /**
     * Clears pending fades first, so fast toggles do not leave an old fade running. The bar itself
     * switches at once, while its frame and the aim arrows fade over 0.3 s.
     */
    public void showStrengthBar(boolean b) {
        strengthBarBg.clearActions();
        btAimLeft.clearActions();
        btAimRight.clearActions();
        strengthbar.setVisible(b);
        if (b) {
            strengthBarBg.action(FadeIn.$(timeFadeIn));
            btAimLeft.action(FadeIn.$(timeFadeIn));
            btAimRight.action(FadeIn.$(timeFadeIn));
        } else {
            strengthBarBg.action(FadeOut.$(timeFadeOut));
            btAimLeft.action(FadeOut.$(timeFadeOut));
            btAimRight.action(FadeOut.$(timeFadeOut));
        }
    }

	/**
	 * Builds every sprite once from the shared atlases and adds it to its container, then
	 * registers for network messages. Per-game state is set later by setRule and start.
	 */
	public GameScene(Main main)
	{
		super(32);
		this.main=main;
        TextureAtlas atlas = PoolHelper.loadTextureAtlas("gameendbutton.pack");
		// Forces the first setTables call to load a table texture.
		lastTableIndex = -1;
        bg = new ImageSprite();
        addChild(bg);
        strengthBarBg = new ImageSprite(atlas.findRegion("bgstrength"));
        strengthBarBg.setPosition(333.6f, 1);
        addChild(strengthBarBg);
        btAimLeft = new ImageSprite(atlas.findRegion("btaimleft"));
        btAimRight = new ImageSprite(atlas.findRegion("btaimright"));
        spritePBall = new ImageSprite(atlas.findRegion("btpball"));
        btAimLeft.setPosition(-146, 215);
        btAimRight.setPosition(95, 215);
        spritePBall.setPosition(-26, 214);
        addChild(btAimLeft);
        addChild(btAimRight);
        addChild(spritePBall);

        this.reward_texture = new TextureRegion[10];
        reward_texture[TEXTURE_FOUL] = atlas.findRegion("rdfoulpre");
        reward_texture[TEXTURE_CUE] = atlas.findRegion("rdcuepre");
        reward_texture[TEXTURE_NICE] = atlas.findRegion("rdnice");
        reward_texture[TEXTURE_GREAT] = atlas.findRegion("rdgreat");
        reward_texture[TEXTURE_EXCELLENT] = atlas.findRegion("rdexcellent");
        reward_texture[TEXTURE_COMBO] = atlas.findRegion("rdcombopre");
        reward_texture[TEXTURE_BALL] = atlas.findRegion("rdballpre");
        reward_texture[TEXTURE_LOSE] = atlas.findRegion("result_youlose");
        reward_texture[TEXTURE_CAMP_SOLIDS] = atlas.findRegion("rdsolid");
        reward_texture[TEXTURE_CAMP_STRIPES] = atlas.findRegion("rdstripe");

        // The character strings list the glyphs each font can draw: reward_font covers "+1000" and
        // "-2", score_font covers digits and the "--" practice display.
        reward_font = new TileTextureFont(PoolHelper.loadTexture(R.drawable.font_reward), 24, 40, 40, 30, 1, 12, "1234567890+-");
        score_font = new TileTextureFont(PoolHelper.loadTexture(R.drawable.font_big_letter), 16, 34, 34, 18, 1, 11, "0123456789-");

        score_board = new SimpleContainer(5);
        addChild(score_board);
        {
            ImageSprite bg;
            bg = new ImageSprite(atlas.findRegion("board_bg_scores"));
            bg.setPosition(184, -208);
            score_board.addChild(bg);

            bg = new ImageSprite(atlas.findRegion("board_bg_timeleft"));
            bg.setPosition(-222, -204);
            score_board.addChild(bg);

            // Two-digit minute and second fields of the time mode clock.
            timeMinute = new IntegerSprite("", score_font, 2);
            timeMinute.x = -190;
            timeMinute.y = -224;
            timeMinute.scalex = timeMinute.scaley = 0.9f;
            score_board.addChild(timeMinute);

            timeSecond = new IntegerSprite("", score_font, 2);
            timeSecond.x = -138;
            timeSecond.y = -224;
            timeSecond.scalex = timeSecond.scaley = 0.9f;
            score_board.addChild(timeSecond);

            score = new IntegerSprite("", score_font, 6);
            score.setFillZero(false);
            score.anchor = 2;
            score.x = 174;
            score.y = -224;
            score.scalex = score.scaley = 0.9f;
            score_board.addChild(score);
        }

        level_board = new SimpleContainer(5);
        addChild(level_board);
        {
            ImageSprite bg1 = new ImageSprite(atlas.findRegion("board_bg_scores"));
            bg1.setPosition(184, -208);
            level_board.addChild(bg1);

            ImageSprite bg12 = new ImageSprite(atlas.findRegion("board_bg_cue_left"));
            bg12.setPosition(-222, -204);
            level_board.addChild(bg12);

            // Cue counter that pulses on each new value: scale grows 0.1 per tick to 2.5, then
            // shrinks 0.1 per tick back to 0.8. From 0.8 the peak is 17 ticks away, so the pulse
            // speed follows the frame rate, not time.
            level_cue_count = new IntegerSprite("", score_font, 3) {
                private boolean is_scaling = false;

                @Override
                public void setValue(int value) {
                    super.setValue(value);
                    is_scaling = true;
                }

                @Override
                public void setValue(CharSequence value) {
                    super.setValue(value);
                    is_scaling = true;
                }

                @Override
                public void tick(long timeSpan) {
                    super.tick(timeSpan);

                    // grows after a value change, then shrinks back
                    if (is_scaling) {
                        scalex += 0.1f;
                        if (scalex > 2.5f) {
                            scalex = 2.5f;
                            is_scaling = false;
                        }

                        scaley = scalex;
                    } else {
                        scalex -= 0.1f;
                        if (scalex < 0.8f) {
                            scalex = 0.8f;
                        }
                        scaley = scalex;
                    }

                    setNeedRecommit();
                }
            };
            level_cue_count.setFillZero(false);
            level_cue_count.anchor = 5;
            level_cue_count.x = -154;
            level_cue_count.y = -205;
            level_cue_count.alpha = 1.3f;
            level_board.addChild(level_cue_count);

            level_score = new IntegerSprite("", score_font, 6);
            level_score.setFillZero(false);
            level_score.anchor = 2;
            level_score.x = 174;
            level_score.y = -226;
            level_board.addChild(level_score);
        }

        BitmapFont fontyahei = PoolHelper.loadBitmapFont("yahei22.fnt", atlas.findRegion("yahei22"));

        vs_board = new SimpleContainer(20);

        addChild(vs_board);
        player_bg_right = new ImageSprite(atlas.findRegion("board_bg_player_right"));
        player_bg_right.setPosition(169, -208);
        vs_board.addChild(player_bg_right);

        player_bg_left = new ImageSprite(atlas.findRegion("board_bg_player_left"));
        player_bg_left.setPosition(-222, -208);
        vs_board.addChild(player_bg_left);

        // Avatar art in the order described at playericons; setRule picks [2] for computer
        // players.
        playericons = new TextureRegion[]{
                atlas.findRegion("player1"),
                atlas.findRegion("player2"),
                atlas.findRegion("player0")
        };
        player_icon_left = Utils.bt(playericons[0], BUTTON_ID_ICON_LEFT, this);
        player_icon_left.captureScale = 1.2f;
        player_icon_right = Utils.bt(playericons[1], BUTTON_ID_ICON_RIGHT, this);
        player_icon_right.captureScale = 1.2f;
        button_chat = Utils.bt(atlas.findRegion("btchat"), BUTTON_ID_CHATGAME, this);
        button_chat.insideScale = 1.2f;
        button_chat.captureScale = 2.0f;


        progress_bg_left = new ImageSprite(atlas.findRegion("iconbg1"));
        progress_bg_right = new ImageSprite(atlas.findRegion("iconbg1"));

        progress_left = new ProgressCircleSprite(atlas.findRegion("iconbg2"));
        progress_right = new ProgressCircleSprite(atlas.findRegion("iconbg2"));
        progress_left.setProgress(0.0f);
        progress_right.setProgress(0.0f);

        flashleft = new ImageSprite(atlas.findRegion("brightly_player_left"));
        flashleft.setPosition(-222.5f, -208);
        flashright = new ImageSprite(atlas.findRegion("brightly_player_right"));
        flashright.setPosition(170.5f, -208);

        button_chat.setPosition(-200, -227);
        player_icon_left.setPosition(-335, -208);
        progress_bg_left.setPosition(-335, -208);
        progress_left.setPosition(-335, -208);

        player_icon_right.setPosition(282, -208);
        progress_bg_right.setPosition(282, -208);
        progress_right.setPosition(282, -208);

        vs_board.addChild(progress_bg_left);
		vs_board.addChild(progress_bg_right);
		vs_board.addChild(button_chat);
        vs_board.addChild(progress_left);
        vs_board.addChild(progress_right);
        vs_board.addChild(player_icon_left);
        vs_board.addChild(player_icon_right);


        vs_board.addChild(flashleft);
        vs_board.addChild(flashright);

        // enableLight and disableLight are field initializers, which Java runs before this
        // constructor body, so both exist here. They are added around the two pot rows so those
        // ball sprites are drawn with lighting and then lighting is switched off.
        vs_board.addChild(enableLight);

        potballleft = new SimpleContainer(20);
        potballleft.x = -300;
        potballleft.y = -208;
        vs_board.addChild(potballleft);
        potballright = new SimpleContainer(20);
        potballright.x = 246;
        potballright.y = -208;
        vs_board.addChild(potballright);

        vs_board.addChild(disableLight);

        // Bubble i sits at x = i*360 - 185, so the left one is at -185 and the right one at 175.
        // The placeholder text is replaced before a bubble is ever shown.
        for (int i = 0; i < 2; ++i) {
            chat_text[i] = new BitmapFontSprite(fontyahei);
            chat_text[i].setPosition(i * 360 - 185, -176);

            chat_text[i].setText("mayadk!!");
            chat_text[i].setColor(0, 0, 0, 1);

            chat_text[i].anchor = 5;
            chat_bg[i] = new NinePatchSprite(atlas.createPatch("bgchat"), i * 360 - 185, -180, 100, 40);
            vs_board.addChild(chat_bg[i]);
            vs_board.addChild(chat_text[i]);
        }

        // Slow-connection notice, shown by onRoundOver while a shot waits for the server.
        image_connection_is_slow = new ImageSprite(atlas.findRegion("textcon"));
        image_connection_is_slow.setPosition(200, 215);
        addChild(image_connection_is_slow);


        TextureAtlas matchingAtlas = PoolHelper.loadTextureAtlas("matching.pack");
        BitmapFont fontx = PoolHelper.loadBitmapFont("mistral22.fnt", matchingAtlas.findRegion("mistral22"));

        coin_center_bg = new ImageSprite(atlas.findRegion("bgrect0"));
        coin_center = new ImageSprite(atlas.findRegion("iconcoinb"));
        text_coin_center = new BitmapFontSprite(fontx);
        text_coin_center.anchor = 5;
        text_coin_center.setText("200");
        text_coin_center.setPosition(0, 27);
        coin_center.setPosition(0, -8);
		// Stake icon, background and amount grouped and scaled to 0.6.
		container_center = new SimpleContainer(3);
		container_center.setPosition(-23, -210);
		container_center.scaley=0.6f;
		container_center.scalex=0.6f;
		addChild(container_center);
		container_center.addChild(coin_center_bg);
		container_center.addChild(coin_center);
		container_center.addChild(text_coin_center);
        
        button_pause = new ButtonSprite(atlas.findRegion("pause2"));
        button_pause.setPosition(-27, -212);
        button_pause.id = BUTTON_ID_PAUSE;
        button_pause.handler = this;
        addChild(button_pause);

        gameAll = new SimpleContainer(40);
        addChild(gameAll);

        hole_effect_texture[0] = atlas.findRegion("effect_hole_not_available");
        hole_effect_texture[1] = atlas.findRegion("effect_minus_ball");
        hole_effect_texture[2] = atlas.findRegion("effect_add_cue");
        // Pocket effects go into gameAll before the table.
        for (int i = 0; i < 6; ++i) {
            hole_effect[i] = new HoleEffectSprite(hole_effect_texture[0]);
            gameAll.addChild(hole_effect[i]);
        }

        // Table offset and window size in screen units. Touches left of windowx + windoww start a
        // stick drag.
        table = new PoolTable(this, this);
        table.x = -27;
        table.y = 1;
        table.windoww = 669;
        table.windowh = 369;
        gameAll.addChild(table);

        strengthbar = new StrengthBar(PoolHelper.loadTexture(R.drawable.power), this);
        strengthbar.setPosition(335.5f, 10.5f);
        gameAll.addChild(strengthbar);

        stickShadow = new PoolStick(atlas.findRegion("stickshadow"), this);
        gameAll.addChild(stickShadow);

        stick = new PoolStick(atlas.findRegion("stick1"), this);
        gameAll.addChild(stick);

        aimLine = new AimLine(PoolHelper.loadTexture(R.drawable.brokenline));
        aimLine.setVisible(false);
        gameAll.addChild(aimLine);

		outLine = new AimLine(PoolHelper.loadTexture(R.drawable.brokenline));
		outLine.setVisible(false);
		gameAll.addChild(outLine);

        aimBall = new ImageSprite(atlas.findRegion("brokenlineball"));
        aimBall.setVisible(false);
        gameAll.addChild(aimBall);

		freeball = new ImageSprite(atlas.findRegion("freeball"));
		freeball.setVisible(false);
		gameAll.addChild(freeball);

        freeball_na = new ImageSprite(atlas.findRegion("fobbidden"));
        freeball_na.setVisible(false);
        gameAll.addChild(freeball_na);

        aimPosition = new ImageSprite(atlas.findRegion("contactpoint_small"));
        aimPosition.setVisible(true);
        gameAll.addChild(aimPosition);

        bigPBall = new ImageSprite(atlas.findRegion("whitepool"));
        bigPBall.setVisible(false);
        gameAll.addChild(bigPBall);

        bigPPosition = new ImageSprite(atlas.findRegion("contactpoint_big"));
        bigPPosition.setVisible(false);
        gameAll.addChild(bigPPosition);
        
        honorsTexture = matchingAtlas.findRegion("honor_gold");
        honor = new ImageSprite(honorsTexture);
        honor.setVisible(false);
        addChild(honor);

		TextureRegion texture_result_win = atlas.findRegion("result_youwin");

        result_win = new ImageSprite(texture_result_win);
        addChild(result_win);

		result_win_width = texture_result_win.getRegionSrcWidth();
		result_win_height = texture_result_win.getRegionSrcHeight();
		
        reward_container = new SimpleContainer(MAX_REWARD_CONTAINER_CAPACITY);
        addChild(reward_container);
        
        // ============ chat 
        chat_container = new ScrollVContainer(70, this);
        chat_container.y = -40;
        chat_container.x = -200;
        chat_container.windowh = WINDOW_HEIGHT;
        chat_container.windoww = ITEM_WIDTH;

        NinePatchSprite bgx = new NinePatchSprite(atlas.createPatch("test"), 252, 304);
        bgx.setPosition(-1, -1);
        chat_container.setBackground(bgx);

        TextureRegion bgitem = atlas.findRegion("bgchatitem");
        for (int i = 0; i < Var.chat.length; ++i) {
            ButtonSprite item = new ButtonSprite(bgitem);
            item.insideAlpha = 1.0f;
            item.insideScale = 1.2f;
            item.normalAlpha = 0.0f;
            item.captureScale = 1.3f;
            item.setColor(0, 0, 0, 0);
            item.handler = this;
            item.id = BUTTON_ID_CHAT + i;
            item.setPosition(0, (i * ITEM_HEIGHT) - 150 + ITEM_HEIGHT / 2);
            chat_container.addChild(item, ITEM_HEIGHT);
        }

        for (int i = 0; i < Var.chat.length; ++i) {
            BitmapFontSprite xx = new BitmapFontSprite(fontyahei);
            xx.anchor = 5;
            xx.setText(Var.chat[i]);
            xx.setPosition(0, (i * ITEM_HEIGHT) - 150 + ITEM_HEIGHT / 2 - 3);
            chat_container.addChild(xx, ITEM_HEIGHT);
        }

        addChild(chat_container);

        pauseMenu = new SimpleContainer(10);
        pauseMenu.setVisible(false);
        addChild(pauseMenu);

        ImageSprite pauseTitle = new ImageSprite(atlas.findRegion("pause"));
        pauseTitle.setPosition(-26, -82);
        pauseMenu.addChild(pauseTitle);

        // Pause menu buttons at y = i*60 - 14, that is -14, 46 and 106.
        button_game_pause = new ButtonSprite[3];

        button_game_pause[0] = new ButtonSprite(atlas.findRegion("button_end_continue"));
        button_game_pause[0].id = BUTTON_ID_CONTINUE;
        button_game_pause[1] = new ButtonSprite(atlas.findRegion("button_end_backtomenu"));
        button_game_pause[1].id = BUTTON_ID_BACKTOMENU;
        button_game_pause[2] = new ButtonSprite(atlas.findRegion("button_end_playagain"));
        button_game_pause[2].id = BUTTON_ID_REPLAY;

        for (int i = 0; i < 3; ++i) {
            button_game_pause[i].setPosition(-32, i * 60 - 14);
            button_game_pause[i].handler = this;
            button_game_pause[i].insideAlpha = 1.2f;
            button_game_pause[i].captureScale = 1.5f;
            pauseMenu.addChild(button_game_pause[i]);
        }

        // End menu with every title. The show* and hide* helpers pick which title is visible.
        gameEndMenu = new SimpleContainer(21);
        gameEndMenu.setVisible(false);
        addChild(gameEndMenu);

        time_up_title = new ImageSprite(atlas.findRegion("result_timesup"));
        time_up_title.setPosition(-32, -95);
        gameEndMenu.addChild(time_up_title);

        you_win_title = new ImageSprite(atlas.findRegion("result_youwin"));
        you_win_title.setPosition(-32, -100);
        gameEndMenu.addChild(you_win_title);
        you_win_title.setVisible(false);

        you_lose_title = new ImageSprite(atlas.findRegion("result_youlose"));
        you_lose_title.setPosition(-32, -100);
        gameEndMenu.addChild(you_lose_title);
        you_lose_title.setVisible(false);

        player_1_win_title = new ImageSprite(atlas.findRegion("result_player1_win"));
        player_1_win_title.setPosition(-32, -100);
        gameEndMenu.addChild(player_1_win_title);
        player_1_win_title.setVisible(false);

        player_2_win_title = new ImageSprite(atlas.findRegion("result_player2_win"));
        player_2_win_title.setPosition(-32, -100);
        gameEndMenu.addChild(player_2_win_title);
        player_2_win_title.setVisible(false);

        level_complete_title = new ImageSprite(atlas.findRegion("result_level_completed"));
        level_complete_title.setPosition(-32, -110);
        gameEndMenu.addChild(level_complete_title);
        level_complete_title.setVisible(false);

        level_failed_title = new ImageSprite(atlas.findRegion("result_level_failed"));
        level_failed_title.setPosition(-32, -100);
        gameEndMenu.addChild(level_failed_title);

        level_score_bg = new ImageSprite(atlas.findRegion("result_bg_score"));
        level_score_bg.setPosition(-32, -51);
        gameEndMenu.addChild(level_score_bg);
        level_score_bg.setVisible(false);

        game_over_score = new IntegerSprite("", score_font, 6); //score
        game_over_score.setFillZero(false);
        game_over_score.anchor = 0;
        game_over_score.x = -32 - 6;
        game_over_score.y = -68;
        gameEndMenu.addChild(game_over_score);

        // Stars start at their final slots; resetStars hides them before any end menu shows.
        for (int i = 0; i < 3; ++i) {
            star_got[i] = new ImageSprite(matchingAtlas.findRegion("star_big"));
            gameEndMenu.addChild(star_got[i]);
            star_got[i].setVisible(true);
        }

        star_got[0].setPosition(77.5f, -51);
        star_got[1].setPosition(106.5f, -51);
        star_got[2].setPosition(135, -51);

		TextureRegion regionx = atlas.findRegion("result_newbest");
        width_newbest = regionx.getRegionSrcWidth();
        height_newbest = regionx.getRegionSrcHeight();
        newbest = new ImageSprite(regionx);
        newbest.setPosition(198, -110);
        gameEndMenu.addChild(newbest);

        continue_a = atlas.findRegion("button_end_continue");
        continue_b = atlas.findRegion("button_end_continuex");

        // Replay appears twice, as [0] and [3], with different art for the two layouts in
        // setGameEndButton.
        button_game_end = new ButtonSprite[4];
        button_game_end[0] = new ButtonSprite(atlas.findRegion("button_end_replay"));
        button_game_end[0].id = BUTTON_ID_REPLAY;
        button_game_end[1] = new ButtonSprite(atlas.findRegion("button_end_backtomenu"));
        button_game_end[1].id = BUTTON_ID_BACKTOMENU1;
        button_game_end[2] = new ButtonSprite(atlas.findRegion("button_end_continue"));
        button_game_end[2].id = BUTTON_ID_END_CONTINUE;
        button_game_end[3] = new ButtonSprite(atlas.findRegion("button_end_playagain"));
        button_game_end[3].id = BUTTON_ID_REPLAY;
        
        freeVideoAdsReady = matchingAtlas.findRegion("freevideo20");
        freeVideoAdsReadyNo = matchingAtlas.findRegion("freevideo21");
        buttonFreeVideo = new ButtonSprite(freeVideoAdsReady);
        buttonFreeVideo.handler = this;
        buttonFreeVideo.captureScale = 1.5f;
        buttonFreeVideo.insideAlpha = 1.2f;
        buttonFreeVideo.id = BUTTON_ID_FreeVideo;

        for (int i = 0; i < 4; ++i) {
            button_game_end[i].handler = this;
            button_game_end[i].insideAlpha = 1.2f;
            button_game_end[i].captureScale = 1.5f;
            gameEndMenu.addChild(button_game_end[i]);
        }
        gameEndMenu.addChild(buttonFreeVideo);

        particle = new StaticImageParticle(50, PoolHelper.loadTexture(R.drawable.spark));
        particle.update = true;
        addChild(particle);
		
		// One region per character of "()0123456789", in the same order as the string passed to
		// setRegion.
		TextureRegion[] regions =new TextureRegion[]{
				atlas.findRegion("("),
				atlas.findRegion(")"),
				atlas.findRegion("0"),
				atlas.findRegion("1"),
				atlas.findRegion("2"),
				atlas.findRegion("3"),
				atlas.findRegion("4"),
				atlas.findRegion("5"),
				atlas.findRegion("6"),
				atlas.findRegion("7"),
				atlas.findRegion("8"),
				atlas.findRegion("9")
		};
		free_count = new TextRegionFontSprite(null);
		free_count.setRegion(regions, "()0123456789");
		free_count.x = 70;
		free_count.y = 96;
		gameEndMenu.addChild(free_count);


        TextureRegion bg = atlas.findRegion("bg");
        TextureRegion[] fonts = new TextureRegion[4];

        fonts[0] = atlas.findRegion("pc");
        fonts[1] = atlas.findRegion("p1");
        fonts[2] = atlas.findRegion("p4");
        fonts[3] = atlas.findRegion("p9");
        

        panel_shop = new SimpleContainer(13);
        ImageSprite title = new ImageSprite(atlas.findRegion("title"));
        title.setPosition(-25, -110);
        panel_shop.addChild(title);

       

        // Shop grid of two rows of three. The ad-free badge goes on every item except the first.
        float[] pos_x = new float[]{
        -200, 0, 200, -200, 0, 200
        };
        float[] pos_y = new float[]{-20, -20, -20, 90, 90, 90};
        
        String[] text = new String[]{"c1","c4","c9","c19","c49","c99"};
      
        for (int i = 0; i < 6; ++i) {
            button_sale[i] = new SaleButton(bg, atlas.findRegion("s" + i), fonts, "c149");
            button_sale[i].id = BUTTON_SALE_0 + i;
            button_sale[i].setText(text[i]);
            button_sale[i].insideScale = 1.1f;
            button_sale[i].handler = this;
            button_sale[i].setPosition(pos_x[i] - 25, pos_y[i]);
            panel_shop.addChild(button_sale[i]);
        }
        TextureRegion regionadfree = atlas.findRegion("ttadfree");
        for (int i = 1; i < 6; ++i) {
            ImageSprite free = new ImageSprite(regionadfree);
            free.setPosition(pos_x[i] + 10, pos_y[i] - 36);
            panel_shop.addChild(free);
        }
        addChild(panel_shop);

        for (int i = 0; i < 7; ++i) {
            pouler[i] = new ImageSprite(matchingAtlas.findRegion("pouler2"));
            pouler[i].setPosition(335.5f, i * 30 - 70);
            pouler[i].setVisible(false);
            addChild(pouler[i]);
        }
        poulerbg = new ImageSprite(matchingAtlas.findRegion("pouler1"));
        poulerbg.setPosition(335.5f, 10.5f);
        poulerbg.setVisible(false);
        addChild(poulerbg);

        sprite_hand = new ImageSprite(matchingAtlas.findRegion("finger"));
        sprite_hand.setVisible(false);
        addChild(sprite_hand);

        region_a = matchingAtlas.findRegion("text1");
        region_b = matchingAtlas.findRegion("text2");
        region_c = matchingAtlas.findRegion("text3");
        upper_words = new ImageSprite(region_a);
        upper_words.setPosition(0, -130);
        upper_words.setVisible(false);
        addChild(upper_words);

		guideback = new ImageSprite(matchingAtlas.findRegion("guideback"));
		guideback.setPosition(-39,58);
		guideback.setVisible(false);
		addChild(guideback);

		button_guide = new ButtonSprite(atlas.findRegion("button_guide"));
		button_guide.id=BUTTON_ID_GUIDE;
		button_guide.handler=this;
		button_guide.insideAlpha = 0.6f;
		button_guide.captureScale = 1.3f;
		button_guide.setPosition(332,-212);
		addChild(button_guide);

		// accept filters which responses reach socketCallBack.
		NetManager.getInstance().addRecvMsgListener(this);

	}

    /**
     * Resets per-game state and picks the board for the rule type. Rule subclasses are tested in
     * order, and anything not matched is treated as level mode with the level's cues.
     */
    public void setRule(PoolRule rule) {
        // Everything here is per game: touch is unlocked, the table is reset for the rule, stars
        // are cleared, and the aim goes back to the rule's default angle with a centered contact
        // point.
        this.rule = rule;
        setTouchable(true);
        table.setRule(rule);
        table.reset();
        outLine.setVisible(false);
        resetStars(0);
        aimAngle = rule.getDefaultAimAngle();
        aimPy = 0;
        aimPx = 0;
        show_aim_out_line = main.menu_scene.show_aim_out_line;
        upper_words.setVisible(false);
        button_guide.setVisible(true);
        isOppoOverTime = false;
        if (rule instanceof TimeRuleBase) {
            score_board.setVisible(true);
            vs_board.setVisible(false);
            level_board.setVisible(false);
            mode = MODE_TIME;
            for (int i = 0; i < 6; ++i) {
                hole_effect[i].setVisible(false);
            }
        } else if (rule instanceof VsaiRuleBase) {
            // Human players get their side's avatar; computer players get playericons[2].
            player_icon_left.setTextureRegion(rule.getPlayerType(0) == 0 ? playericons[0] : playericons[2]);
            player_icon_right.setTextureRegion(rule.getPlayerType(1) == 0 ? playericons[1] : playericons[2]);
            score_board.setVisible(false);
            vs_board.setVisible(true);
            level_board.setVisible(false);
            mode = MODE_VS;
            for (int i = 0; i < 6; ++i) {
                hole_effect[i].setVisible(false);
            }
        } else if (rule instanceof TutorialRule) {
            button_guide.setVisible(false);
            score_board.setVisible(false);
            vs_board.setVisible(false);
            level_board.setVisible(false);
            mode = MODE_TUTORIAL;
            for (int i = 0; i < 6; ++i) {
                hole_effect[i].setVisible(false);
            }
            // Starts the hint sequence's auto sweep until the player touches.
            touch_screened = false;
        } else {
            score_board.setVisible(false);
            vs_board.setVisible(false);
            level_board.setVisible(true);
            mode = MODE_LEVEL;
            // Level mode shows the level's cue allowance from the fresh round state.
            level_cue_count.setValue(table.roundstate.restTime);
        }
        sprite_hand.setVisible(false);
        button_chat.setVisible(false);
        // Online 8-ball: chat and timer rings on, saved avatars by icon index, pause button off,
        // and the strength bar only for the player who breaks.
        if (rule instanceof PVP8Ball) {
            button_chat.setVisible(true);
            TextureAtlas atlas = PoolHelper.loadTextureAtlas("gameendbutton.pack");
            player_icon_left.setTextureRegion(atlas.findRegion("icon" + ItemManager.getInstance().getIconIndex(0)));
            player_icon_right.setTextureRegion(atlas.findRegion("icon" + ItemManager.getInstance().getIconIndex(1)));
            image_connection_is_slow.setVisible(false);
            time_shoot_response = 0;
            progress_left.setVisible(true);
            progress_right.setVisible(true);
            progress_bg_left.setVisible(true);
            progress_bg_right.setVisible(true);
            PVP8Ball xrule = (PVP8Ball) rule;
            xrule.setEventListener(this);
            showStrengthBar(xrule.isFirst());
            button_pause.setVisible(false);
            container_center.setVisible(true);
            player_icon_right.setTouchable(true, 1.0f);
            // Stake label by contest type. Under a NetManager static flag the stake is 100, the
            // group is hidden and the opponent avatar cannot be tapped.
            if (Main.app.contest_type == Var.CONTEST_JUNIOR) {
                text_coin_center.setText("180");
            } else if (Main.app.contest_type == Var.CONTEST_MEDIUM) {
                text_coin_center.setText("1800");
            } else if (Main.app.contest_type == Var.CONTEST_SENIOR) {
                text_coin_center.setText("9000");
            } else if (NetManager.isGooglePlusPlaying) {
                text_coin_center.setText("100");
                player_icon_right.setTouchable(false, 1.0f);
                container_center.setVisible(false);
            }
            // With all 16 balls on the table, a toast says who breaks.
            if (table.getAvailableBallCount() == 16) {
                if (xrule.isFirst()) {
                    main.showToast(Var.TOAST_YOU_ARE_BREAKINGOFF, null);
                } else {
                    main.showToast(Var.TOAST_OPPO_ARE_BREAKINGOFF, ItemManager.getInstance().getOppoUserName());
                }
            }
            // Online games always ask for the guide line; calcAimTarget still hides it unless the
            // chosen stick allows it.
            show_aim_out_line = true;
        } else {
            progress_left.setVisible(false);
            progress_right.setVisible(false);
            progress_bg_left.setVisible(false);
            progress_bg_right.setVisible(false);
            showStrengthBar(true);
            button_pause.setVisible(mode != MODE_TUTORIAL);
            container_center.setVisible(false);
        }
        image_connection_is_slow.setVisible(false);
        time_shoot_response = 0;
        // -1 means no shot waits for a server answer.
        last_shoot_request_id = -1;
        pending_reward_count = 0;
    }

    @Override
    public void setSize(float width, float height) {
        // Rescales the table whenever the layer size changes.
        super.setSize(width, height);
        table.resetScale();
    }

    /**
     * Picks the stick of the player on turn (0 local, else 1), falling back to stick 0 for an
     * out-of-range index. Max strength is 4000 + force/10*2000, so force 10 gives 6000 and force 5
     * gives 5000. The cast needs a PVP8Ball rule, or a ClassCastException is thrown.
     */
    private void changeStick(int turn) {
        stick_current_index = ItemManager.getInstance().getStickIndex(turn == 0 ? 0 : 1);
        if (stick_current_index < 0 || stick_current_index >= Var.stick_aim.length) {
            stick_current_index = 0;
        }
        ((PVP8Ball)rule).setMaxStrength(4000 + Var.stick_force[stick_current_index] * 1.0f / 10.0f * 2000.0f);

        TextureAtlas x = PoolHelper.loadTextureAtlas("gameendbutton.pack");
        TextureRegion region = x.findRegion("stick" + stick_current_index);
        stick.setTextureRegion(region);
    }

    /**
     * Hands the turn to a player: only player 0 may touch and see the strength bar. The timer and
     * strength restart. In online play, an opponent time-out forces round state 3, the free-ball
     * state, and a toast names whose turn it is.
     */
    @Override
    public void setTurn(int turn) {
        rule.setCurrentPlayer(table.roundstate, turn);
        setTouchable(turn == 0);
        showStrengthBar(turn == 0);

        changeStick(turn);

        timeCountingDown = TIME_OUT;
        aimStrength = 0;

        if (rule.isPVPMode()) {
            String name = (turn == 0 ? "Your" : ItemManager.getInstance().getOppoUserName() + "'s");
            if (isOppoOverTime) {
                if (table.roundstate.state != 3) {
                    table.roundstate.state = 3;
                }
                isOppoOverTime = false;
            }
            Main.app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Main.app, name + " turn", Toast.LENGTH_SHORT).show();
                }
            });
        }

        isOppoOverTime = false;
    }

    // turns on lighting and BallSprite's vertex arrays for drawing the potted balls
    private DrawableObject enableLight = new DrawableObject() {
        @Override
        public void tick(long timeSpan) {
        }

        @Override
        public void commit(Engine engine, RenderQueueManager rqm) {
            // Queued with no data: render only sets GL state and draws nothing itself.
            rqm.add(this, null);
        }

        @Override
        public void releaseData(Object data) {
        }

        @Override
        public void render(GL10 gl, Object data) {
            gl.glEnable(GL10.GL_CULL_FACE);
            gl.glCullFace(1028); // GL_FRONT
            gl.glFrontFace(2304); // GL_CW
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnable(2896); // GL_LIGHTING
            gl.glEnable(GL10.GL_LIGHT0);
            gl.glLightf4(GL10.GL_LIGHT0, 4608, 0.5f, 0.5f, 0.5f, 1.0f); // GL_AMBIENT
            gl.glLightf4(GL10.GL_LIGHT0, 4609, 1.0f, 1.0f, 1.0f, 1.0f); // GL_DIFFUSE
            gl.glEnableClientState(32885); // GL_NORMAL_ARRAY
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, BallSprite.texcoordBuffer);
            gl.glNormalPointer(GL10.GL_FLOAT, 0, BallSprite.vertexBuffer);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, BallSprite.vertexBuffer);
        }

        @Override
        public void render(GL20 gl, Object data) {
        }
    };

    // turns lighting back off after the potted balls
    private DrawableObject disableLight = new DrawableObject() {
        @Override
        public void tick(long timeSpan) {
        }

        @Override
        public void commit(Engine engine, RenderQueueManager rqm) {
            rqm.add(this, null);
        }

        @Override
        public void releaseData(Object data) {
        }

        @Override
        public void render(GL10 gl, Object data) {
            gl.glDisableClientState(32885); // GL_NORMAL_ARRAY
            gl.glDisable(2896); // GL_LIGHTING
            gl.glDisable(GL10.GL_CULL_FACE);
        }

        @Override
        public void render(GL20 gl, Object data) {
        }
    };
    /**
     * Queues a phrase for one side's bubble. Ids out of range become -1 and show "...". A phrase
     * equal to the last queued one is dropped, and so is anything past ten queued. Display starts
     * only if the bubble is hidden; otherwise the running fade chain reaches it.
     */
    private void showChat(int id,boolean is_left){
        if (id < 0 || id >= Var.chat.length) {
            id = -1;
        }
        final int j=is_left ? 0 : 1;
        if (pending_chat_top[j]>0 && pending_chat[j][pending_chat_top[j]-1]==id){
            return;
        }
        if(pending_chat_top[j]>=LENGTH_PENDING){
            return;
        }
        if(pending_chat_top[j]<0){
            pending_chat_top[j]=0;
        }
        pending_chat[j][pending_chat_top[j]++]=id;
        if(!chat_bg[j].isVisible()){
            _showChatX(j);
        }
    }

    /**
     * Pops the queue head and shifts the rest down. Each bubble fades in 0.2 s, holds 1.6 s and
     * fades out 0.1 s, then this method runs again for the next entry. An empty queue hides the
     * bubble, which ends the chain.
     */
    private void _showChatX(final int j){
		LogUtils.out("=============show chat: "+pending_chat_top[j] +"  "+j);
        if(pending_chat_top[j]<=0){
            chat_text[j].setVisible(false);
            chat_bg[j].setVisible(false);
        }else {
            int index=pending_chat[j][0];
            pending_chat_top[j]--;
            for(int i=0;i<pending_chat_top[j];i++){
                pending_chat[j][i]=pending_chat[j][i+1];
            }
            chat_text[j].setVisible(true);
            chat_bg[j].setVisible(true);
            chat_text[j].clearActions();
            chat_bg[j].clearActions();
            if (index==-1){
                chat_text[j].setText("...");
            } else {
                chat_text[j].setText(Var.chat[index]);
            }
            float width=chat_text[j].getWidth()+34;
            chat_bg[j].setWidthAndHeight(width>100?width:100,42);
            chat_text[j].setAlpha(0);
            chat_bg[j].setAlpha(0);
            chat_text[j].action(Sequence.$(FadeIn.$(0.2f),Delay.$(1.6f),FadeOut.$(0.1f)));
            // the next pending message is shown once this one has faded out
            chat_bg[j].action(Sequence.$(FadeIn.$(0.2f),Delay.$(1.6f),FadeOut.$(0.1f),
                RunnableAction.$(new Runnable() {
                    @Override
                    public void run() {
                        _showChatX(j);
                    }
                })));
        }
    }

	/**
	 * Clears per-game UI: menus, banners, particles, screen shake, pot rows and chat queues. It
	 * reads rule, so setRule must come first. Online games then rebuild the pot rows from the ball
	 * positions.
	 */
	public void start(){
		resume();
        setTouchable(true);
        last_shoot_request_id = -1;
        timeCountingDown = TIME_OUT;
        free_count.setVisible(false);
        gameEndMenu.setVisible(false);
        panel_shop.setVisible(false);
        newbest.setVisible(false);
        result_win.setVisible(false);
		gameAll.setVisible(true);
        aimBall.setVisible(false);
        particle.clearAll();
        centerx = centery = 0;
        // Stops the forced recommit left on by an earlier shake.
        SpriteBase.forceNeedRecommit = false;

        potballleft.clear();
        potballright.clear();
        ballsPotList.clear();

        chat_container.setVisible(false);
        for (int i = 0; i < 2; i++) {
            chat_text[i].clearActions();
            chat_bg[i].clearActions();
            chat_text[i].setVisible(false);
            chat_bg[i].setVisible(false);
            pending_chat_top[i] = 0;
        }

        if (rule.isPVPMode()) {
            this.resetPotBallList(table.balls);
        }

	}

    /**
     * Back key. The guide closes first. During play it toggles pause. From the shop it returns to
     * the failed-level end menu. From the end menu it leaves the game. The key is always consumed.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        LogUtils.out("game scene on key back");
        if (guideback.isVisible()) {
            guideback.setVisible(false);
            gameAll.setVisible(true);
        } else if (!panel_shop.isVisible() && !gameEndMenu.isVisible()) {
            if (!paused) {
                pause();
            } else {
                resume();
            }
        } else if (panel_shop.isVisible()) {
            panel_shop.setVisible(false);
            gameEndMenu.setVisible(true);
            setGameEndButton(2, true);
        } else if (rule instanceof LevelRule) {
            main.backToLevelLayer();
        } else {
            main.gotoScene(Var.SCENE_MENU);
        }
        return true;
    }

    /**
     * Builds the leave dialog once on the UI thread. YES posts the scene change back to the game
     * thread, going to the menu or the stage scene depending on a NetManager static flag, and
     * tells the server the player left during the game. dialogId is not read.
     */
    public void showDialog(int dialogId) {
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogLeaveInGame == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(main);
                    builder.setTitle("Leave?");
                    builder.setMessage("Leave will result in lose.");
                    builder.setCancelable(true);
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Main.app.flurryLogEvent(5);
                            LogUtils.out("------leave: " + NetManager.isGooglePlusPlaying);
                            if (NetManager.isGooglePlusPlaying) {
                                Main.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        Main.app.gotoScene(Var.SCENE_MENU);
                                    }
                                });
                            } else {
                                Main.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        Main.app.gotoScene(Var.SCENE_STAGE);
                                    }
                                });
                            }
                            NetManager.getInstance().leave(Var.LEAVE_IN_GAME);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogLeaveInGame = builder.create();
                }
                if (!dialogLeaveInGame.isShowing()) {
                    dialogLeaveInGame.show();
                }
            }
        });
    }

    /**
     * Online games cannot pause: the leave dialog opens instead. Other games pause only when not
     * already paused, not ended (state 4) and not in the tutorial.
     */
    public void pause() {
        if (rule != null && rule.isPVPMode()) {
            showDialog(DIALOG_LEAVE_GAME);
        } else if (!paused && table.roundstate != null && table.roundstate.state != 4 && mode != MODE_TUTORIAL) {
            paused = true;
            gameAll.setVisible(false);
            pauseMenu.setVisible(true);
            main.showFeatureGame();
        }
    }

    /**
     * Hides the feature overlay even when the game was not paused.
     */
    public void resume() {
        if (paused) {
            paused = false;
            gameAll.setVisible(true);
            pauseMenu.setVisible(false);
        }
        main.hideFeatureGame();
    }

    public boolean paused() {
        return paused;
    }

    @Override
    public void tick(long timeSpan) {
        // Nothing advances while the layer is hidden. Containers with their own animations are
        // ticked by hand here.
        if (isVisible()) {
            if (chat_container !=null && chat_container.isVisible()) {
                chat_container.tick(timeSpan);
            }
            if (vs_board!=null && vs_board.isVisible()) {
                vs_board.tick(timeSpan);
            }
            
            // The strength bar fades keep running even while paused.
            strengthBarBg.tick(timeSpan);
            btAimRight.tick(timeSpan);
            btAimLeft.tick(timeSpan);

            // If the slow-connection notice stays up for 60 s, the match is abandoned: back to
            // the menu, and the connection is closed and reopened.
            if (rule instanceof PVP8Ball) {
                if (image_connection_is_slow.isVisible()) {
                    time_shoot_response += timeSpan;
                    if (time_shoot_response > 60 * 1000) {
                        Main.app.gotoScene(Var.SCENE_MENU);
                        Main.app.showToast(Var.TOAST_RECONNECT, null);
                        NetManager.getInstance().Close_Connection(true);
                        Main.app.connect(true);
                    }
                } else {
                    time_shoot_response = 0;
                }
            }
            particle.tick(timeSpan);
            reward_container.tick(timeSpan);
            if (level_board.isVisible()) {
                level_board.tick(timeSpan);
            }

            // Pops one queued reward once more than 500 ms have passed, so three queued rewards
            // show over about 1.5 s. Types 0 to 5 map to fixed layouts, and 7 to 9 to centered
            // banners; 6 and unknown types build nothing.
            pending_time += timeSpan;
            if (pending_reward_count > 0 && pending_time > 500) {
                pending_time = 0;
                int reward_type = pending_reward_array[0];
                pending_reward_count -= 1;
                for (int i = 0; i < pending_reward_count; ++i) {
                    pending_reward_array[i] = pending_reward_array[i + 1];
                }

                if (reward_container.getCount() < MAX_REWARD_CONTAINER_CAPACITY) { // 如果奖励数量超过30就不显示了
                    RewardSprite xx = null;
                    switch (reward_type) {
                        // Type 0: cue icon with "-1", placed left of center.
                        case 0: {
                            TextSprite count = new TextSprite(reward_font);
                            count.setText("-1");
                            count.scalex = count.scaley = 0.9f;
                            count.anchor = 5;
                            xx = new RewardSprite(reward_texture[TEXTURE_CUE], count, 50, 0, null, 0, 0);
                            xx.setPosition(-45, 0);
                        }
                        break;

                        // Type 1: foul banner with a cue icon and "-2".
                        case 1: {
                            TextSprite count = new TextSprite(reward_font);
                            count.setText("-2");
                            count.anchor = 5;

                            ImageSprite pre_count = new ImageSprite(reward_texture[TEXTURE_CUE]);
                            xx = new RewardSprite(reward_texture[TEXTURE_FOUL], count, 35, 40, pre_count, -20, 40);
                            xx.setPosition(table.x, -20);
                        }
                        break;

                        case 2:
                            xx = new RewardSprite(reward_texture[TEXTURE_NICE], null, 0, 0, null, 0, 0);
                            xx.setPosition(table.x, table.y);
                            break;

                        case 3:
                            xx = new RewardSprite(reward_texture[TEXTURE_GREAT], null, 0, 0, null, 0, 0);
                            xx.setPosition(table.x, table.y);
                            break;

                        // Type 4: excellent banner with a ball icon and "-1".
                        case 4: {
                            TextSprite count = new TextSprite(reward_font);
                            count.setText("-1");
                            count.anchor = 5;

                            ImageSprite pre_count = new ImageSprite(reward_texture[TEXTURE_BALL]);
                            xx = new RewardSprite(reward_texture[TEXTURE_EXCELLENT], count, 35, 60, pre_count, -20, 60);
                            xx.setPosition(table.x, -30);
                        }
                        break;

                        // Type 5: great banner with a cue icon and "+1".
                        case 5: {
                            TextSprite count = new TextSprite(reward_font);
                            count.setText("+1");
                            count.anchor = 5;

                            ImageSprite pre_count = new ImageSprite(reward_texture[TEXTURE_CUE]);
                            xx = new RewardSprite(reward_texture[TEXTURE_GREAT], count, 32, 60, pre_count, -23, 60);
                            xx.setPosition(table.x, -30);
                        }
                        break;

                        case TEXTURE_LOSE:
                        case TEXTURE_CAMP_SOLIDS:
                        case TEXTURE_CAMP_STRIPES:
                            xx = new RewardSprite(reward_texture[reward_type], null, 0, 0, null, 0, 0);
                            xx.setType(RewardSprite.TYPE_CENTER_SCREEN);
                            xx.setPosition(table.x, table.y);
                            break;

                        default:
                            break;
                    }
                    if (xx != null) {
                        reward_container.addChild(xx);
                    }
                }
            }
            // Honor flight. For 1 s the badge stays at the table center at 1.2 scale. From 1 s to
            // 2 s it moves linearly to the score and shrinks to 0.2; at 1.5 s it is halfway at 0.7
            // scale. After 2 s the honor score is added once, a new rack starts, and the badge
            // fades out by 3 s.
            if (honor.isVisible()) {
                honortime += timeSpan;
                if (honortime < 2000) {
                    long t = honortime - 1000;
                    if (t < 0) {
                        t = 0;
                    }
                    float p = t * 0.001f;
                    float mp = 1 - p;
                    honor.setX(table.x * mp + score.x * p);

                    honor.setY(table.y * mp + (score.y + 17) * p);
                    float scale = (1200 - t) * 0.001f;

                    honor.setWidth(honorsTexture.getRegionSrcWidth() * scale);
                    honor.setHeight(honorsTexture.getRegionSrcHeight() * scale);
                } else {
                    // honortype -1 marks the payout as done, so the later frames of the fade only
                    // change alpha.
                    if (honortype >= 0) {
                        if (rule instanceof TimeRuleBase) {
                            ((TimeRuleBase) rule).addHonorScore(table.roundstate, honortype);
                        }
                        honortype = -1;
                        table.newMatch();
                        outLine.setVisible(false);
                        aimAngle = rule.getDefaultAimAngle();
                        aimPy = 0;
                        aimPx = 0;
                        calcAimTarget();
                    }
                    float honorAlpha = (3000 - honortime) * 0.001f;
                    if (honorAlpha <= 0.0f) {
                        honor.setVisible(false);
                    } else {
                        honor.setAlpha(honorAlpha);
                    }
                }

                // Score catch-up: more than 200 behind adds timeSpan+7 per tick, less adds
                // timeSpan/20+1, above snaps down. With 16 ms ticks, 1000 behind adds 23 and 50
                // behind adds 1.
                int iscore = table.roundstate.playerScore[0];
                if (score.getValue() + 200 < iscore) {
                    score.setValue(score.getValue() + (int) timeSpan + 7);
                } else if (score.getValue() < iscore) {
                    score.setValue(score.getValue() + (int) timeSpan / 20 + 1);
                } else if (score.getValue() > iscore) {
                    score.setValue(iscore);
                }
            } else {
                // Level stars, one at a time with honortype as index. Each starts at the container
                // origin about ten times size, waits 200 ms, flies to its slot while shrinking,
                // then at 500 ms snaps to 23 px with ten sparks. After the last star the
                // three-button layout appears once, with the feature screen.
                if (mode == MODE_LEVEL && star_count > 0) {
                    if (honortype < star_count) {
                        if (!star_got[honortype].isVisible()) {
                            star_got[honortype].setVisible(true);
                            honortime = 0;
                        }
                        honortime += timeSpan;

                        if (honortime >= 500) {
                            star_got[honortype].setPosition(star_got_x[honortype], star_got_y[honortype]);
                            star_got[honortype].setWidth(23);
                            star_got[honortype].setHeight(23);

                            for (int i = 0; i < 10; i++) {
                                StaticImageParticle.ParticleSprite particle_sprite = particle.alloc();
                                if (particle_sprite == null) {
                                    break;
                                }

                                particle_sprite.x = star_got_x[honortype] + (random.nextFloat() - 0.5f) * 20;
                                particle_sprite.y = star_got_y[honortype];
                                particle_sprite.vx = (random.nextFloat() - 0.5f) * 4;
                                particle_sprite.vy = (random.nextFloat() - 0.5f) * 8;
                                particle_sprite.angle = 360 * random.nextFloat();
                                particle_sprite.radiusx = particle_sprite.radiusy = 10 + 5 * random.nextFloat();
                                particle_sprite.dismiss = 0.2f + 1.0f * random.nextFloat();
                                particle_sprite.alpha = 0.9f + 0.5f * random.nextFloat();
                                particle_sprite.red = 0.4f + 0.8f * random.nextFloat();
                                particle_sprite.blue = 0.4f + 0.8f * random.nextFloat();
                                particle_sprite.green = 0.4f + 0.8f * random.nextFloat();
                            }

                            honortype++;
                        } else {
                            long t = honortime - 200;
                            if (t < 0) {
                                t = 0;
                            }
                            // At t = 300 (honortime 500), p is about 1.0 and scale about 1, so the
                            // flight ends where the snap puts the star.
                            float p = t * 0.00333f;
                            star_got[honortype].setX(star_got_x[honortype] * p);
                            star_got[honortype].setY(star_got_y[honortype] * p);
                            float scale = (333 - t) * 0.03f;

                            star_got[honortype].setWidth(23 * scale);
                            star_got[honortype].setHeight(23 * scale);
                        }
                    } else {
                        if (button_game_end[1].isVisible() == false) {
                            setGameEndButton(3, false);
                            main.showFeatureGame();
                            CheckAndShowFeatureScreen(3);
                        }
                    }
                }

                // State 4 is the end of the game. The end screen waits until every reward popup
                // has gone.
                if (table.roundstate.state == 4) {
                    if (reward_container.getCount() == 0) {
                        if (gameEndMenu.isVisible() == false && panel_shop.isVisible() == false) {
                            showGameEnd(timeSpan);
                        } else {
                            // New-best badge: alpha and zoom as set by resetNewBestIcon, a sound
                            // at 0.95, then a shake of strength 20 that loses 0.02 per ms, about
                            // one second. The offsets move at the rate of shakeTime and pi/2 times
                            // it on the two axes.
                            if (newbest.isVisible()) {
                                float alpha = newbest.getAlpha();
                                if (alpha < 1.0f) {
                                    alpha += timeSpan * 0.002f;
                                    if (alpha >= 0.95f) {
                                        alpha = 1.0f;
                                        SoundManager.getInstance().playSound(Main.SOUND_ID_SHAKE);
                                    }
                                    newbest.setAlpha(alpha);
                                    newbest.setWidth(width_newbest / alpha);
                                    newbest.setHeight(height_newbest / alpha);
                                    shakeTime = 0.0f;
                                    shakeStrength = 20;
                                } else if (shakeStrength > 0) {
                                    shakeTime += timeSpan * 2.5f;
                                    centerx = MathUtil.sin((shakeTime * 1.5707964f)) * shakeStrength;
                                    centery = MathUtil.sin(shakeTime) * shakeStrength;
                                    shakeStrength -= timeSpan * 0.02f;
                                    SpriteBase.forceNeedRecommit = true;
                                } else {
                                    centery = centerx = 0;
                                }
                            }
                        }

                    }

                    // The video button pulses and is touchable only while a reward video is ready.
                    // Otherwise it shows the not-ready art at normal scale.
                    if (buttonFreeVideo.isVisible() == true) {
			            if (Main.app.isRewardVideoReady()){
			            	freeVideoScale += freeVideoScaleAccel;
			            	if (freeVideoScale > 1.05f && freeVideoScaleAccel > 0) {
			            		freeVideoScale = 1.05f;
			            		freeVideoScaleAccel = -0.005f;
			            	} else if (freeVideoScale < 0.95f && freeVideoScaleAccel < 0){
			            		freeVideoScale = 0.95f;
			            		freeVideoScaleAccel = 0.005f; 
			            	}
			            	
			            	buttonFreeVideo.setTextureRegion(freeVideoAdsReady);
			            	buttonFreeVideo.setTouchable(true);
			            	buttonFreeVideo.SetScale(freeVideoScale);
			            } else {
			            	buttonFreeVideo.setTextureRegion(freeVideoAdsReadyNo);
			            	buttonFreeVideo.setTouchable(false);
			            	buttonFreeVideo.SetScale(1.0f);
			            }
                    }

                } else {
					// The game does not advance while the guide picture or the pause menu is up.
					if (guideback.isVisible()) {
					} else if (!paused) {
						gameAll.tick(timeSpan);
						

						// Highlight the current player's side. The alpha runs a triangle wave of
						// 0.002 per ms, 500 ms each way.
						if (table.roundstate.currentPlayer == 0) {
							flashleft.setVisible(true);
							flashright.setVisible(false);
						} else {
							flashleft.setVisible(false);
							flashright.setVisible(true);
						}
						if (timeCountingDown >= 0) {
							float alpha = lastAlpha;
							alpha += dalpha * timeSpan * 0.002f;
							if (alpha < 0.0f) {
								alpha = 0.0f;
								dalpha = 1.0f;
							}
							if (alpha > 1.0f) {
								alpha = 1.0f;
								dalpha = -1.0f;
							}
							flashleft.setAlpha(alpha);
							flashright.setAlpha(alpha);
							lastAlpha = alpha;
						}

						// State 3, free ball: a computer player places it through tickAI, seeded
						// with the current aim angle. The marker covers five radii round the ball,
						// a forbidden sign shows where canPut refuses, and all aim visuals are
						// hidden.
						if (table.roundstate.state == 3) {
							if (rule.getPlayerType(table.roundstate.currentPlayer) == 1) {
								if (table.bAIActived == false) {
									table.aiangle = aimAngle;
								}
								table.tickAI(timeSpan);
							}
							int ind = rule.getClickTarget(table.roundstate);
							PoolBall ball0 = table.balls[ind];

							float ballx = table.x + ball0.x * table.scalex;
							float bally = table.y + ball0.y * table.scaley;
							float ballr = ball0.scale * table.scalex;

							freeball.setVisible(true);
							freeball.setPosition(ballx, bally);
							freeball.setSize(5 * ballr, 5 * ballr);

							freeball_na.setVisible(!rule.canPut(table.balls, ind, ball0.x, ball0.y));
							freeball_na.setPosition(ballx,bally);

							stick.setVisible(false);
							stickShadow.setVisible(false);
							aimLine.setVisible(false);
							aimBall.setVisible(false);
							outLine.setVisible(false);

						} else if (table.roundstate.state == 1) {
							freeball.setVisible(false);
							freeball_na.setVisible(false);
							boolean flag = true;
							int play_count = rule.getPlayerCount();
							if (play_count == 4) {
								// Auto sweep: the angle falls 0.2 per tick to -15.5, holds there
								// 2000 ms (borrowing honortime), rises to 10, then turns back. The
								// hand follows a point 300 px out along the aim, scaled by 0.8.
								if (touch_screened==false) {
									aimAngle += aim_angle_accel;
									if (aim_angle_accel < 0 && aimAngle < -15.5f) {
										aimAngle = -15.5f;
										if (aim_stable_for_time == false) {
											aim_stable_for_time = true;
											honortime = 2000;
										} else {
											honortime -= timeSpan;
											if (honortime < 0) {
												aim_stable_for_time = false;
												aim_angle_accel = 0.2f;
											}
										}
									} else if (aim_angle_accel > 0 && aimAngle > 10) {
										aimAngle = 10;
										aim_angle_accel = -0.2f;
									}
									calcAimTarget();
                                    sprite_hand.setVisible(true);
									sprite_hand.setPosition(0.8f * (MathUtil.cos(aimAngle) * 300 + table.x + table.balls[0].x * table.scalex) + 50,
											0.8f * (MathUtil.sin(aimAngle) * 300 + table.y + table.balls[0].y * table.scaley) + 20);
                                    poulerbg.setVisible(false);
                                    for (int i = 0; i < 7; ++i) {
                                        pouler[i].setVisible(false);
                                    }
                                    upper_words.setVisible(true);
                                    upper_words.setPosition(0,  region_a.getRegionSrcHeight()/2-230);
                                    upper_words.setTextureRegion(region_a);
								} else {
									sprite_hand.setVisible(false);
                                    poulerbg.setVisible(false);
                                    for (int i = 0; i < 7; ++i) {
                                        pouler[i].setVisible(false);
                                    }
									// After the first touch: with a ball being aimed at and the
									// bar not held, the hand walks up the strength bar. Strength
									// rises 20 per tick and wraps at the maximum. Segments lit =
									// share/0.14, clamped to 0..7, so half strength lights 3.
									int lastAimBallIndex = table.getLastAimBallIndex();
									if (lastAimBallIndex != -1) {
									if (aim_stable_for_time==false) {
										sprite_hand.setVisible(true);
										poulerbg.setVisible(true);
									
										
										aimStrength+=20;
										if (aimStrength >= rule.getMaxStrength()) {
											aimStrength = 0;
										}
                                        float percentage = aimStrength / rule.getMaxStrength();
										sprite_hand.setPosition(
												strengthbar.getX() + 50,
                                                (strengthbar.getY() - 50 + strengthbar.getHeight() * percentage));
										int count = (int) (percentage / 0.14f);
										if (count<0){
											count=0;
										}
										if (count > 7) {
											count = 7;
										}
										for (int i = 0; i < count; ++i) {
											pouler[i].setVisible(true);
										}
									}
                                    upper_words.setVisible(true);
                                    upper_words.setPosition(0,  region_c.getRegionSrcHeight()/2-230);
                                    upper_words.setTextureRegion(region_c);
									} else {
                                        upper_words.setVisible(true);
                                        upper_words.setPosition(0,  region_b.getRegionSrcHeight()/2-230);
                                        upper_words.setTextureRegion(region_b);
                                        if (!aim_stable_for_time) {
                                            aimStrength = 0;
                                        }
									}
								}
							} else if (play_count == 1) {
								int i = 1;
								while (i < table.balls.length) {
									if (table.balls[i].isAvailable) {
										break;
									}
									i++;
								}
								if (i == table.balls.length) {
									if (!honor.isVisible()) {
										resetHonor(((TimeRuleBase) rule).getHonorType(table.roundstate));
									}
								}
							} else if (play_count == 3) {
								int i = 1;
								while (i < table.balls.length) {
									if (table.balls[i].isAvailable || table.balls[i].isVisible()) {
										break;
									}
									i++;
								}
								if (i == table.balls.length) {
									table.roundstate.winner = 0;
									table.roundstate.state = 4;
									flag = false;
								}
								for (i = 1; i < table.balls.length; i++) {
									if (table.balls[i].isAvailable) {
										flag = true;
										break;
									}
								}
								if (i == table.balls.length) {
									flag = false;
								}
							}
							
							if (flag == false) {
								stick.setVisible(false);
								stickShadow.setVisible(false);
								aimLine.setVisible(false);
								aimBall.setVisible(false);
								outLine.setVisible(false);

							} else {
								// Recompute the aim only when the ghost ball is hidden, so an
								// unchanged aim is not recomputed every frame.
								if (aimBall.isVisible() == false) {
									calcAimTarget();
								}

								stick.setVisible(true);
								// The stick backs off with strength: (radius + strength/10)
								// screen-scaled. Radius 10 and strength 2000 give 210 * scalex.
								stickShadow.distance = stick.distance = (rule.getBallRadius() + aimStrength * 0.1f)
										* table.scalex;

								// A computer player's angle and strength come from tickAI. Once
								// its shot has moved the table to state 2, the turn timer, pending
								// shot and spin are cleared.
								int playerType = rule.getPlayerType(table.roundstate.currentPlayer);
								if (playerType == 1) {
									// 下次AI行动上次处理的角度
									if (table.bAIActived == false) {
										table.aiangle = aimAngle;
									}
									table.tickAI(timeSpan);
									if (aimAngle != table.aiangle) {
										aimAngle = table.aiangle;
										calcAimTarget();
									}
									aimStrength = table.aistrength;
									aimPy = 0;
									aimPx = 0;
									if (table.roundstate.state == 2) {
										timeCountingDown = TIME_OUT;
										aimStrength = 0;
										last_shoot_request_id = -1;
										image_connection_is_slow.setVisible(false);
										time_shoot_response = 0;
										aimPx = 0;
										aimPy = 0;
									}
								}
							}

						}
						// The turn timer runs only in online games and only outside states 2 and
						// 4. In those two states the stick and guides are hidden.
						if (table.roundstate.state != 4
							&& table.roundstate.state != 2) {
							if (rule.isPVPMode()) {
								this.timeCountDown(timeSpan);
							}
						} else {
							stick.setVisible(false);
							stickShadow.setVisible(false);
							aimLine.setVisible(false);
							aimBall.setVisible(false);
							outLine.setVisible(false);
						}

						// Contact dot inside the spin button: 16 px per unit, so aimPx 0.5 places
						// it at -18.5.
						aimPosition.setPosition(-26.5f + 16 * aimPx, 214.5f + 16 * aimPy);

						if (mode == MODE_TIME) {

							// restTime is in ms, so 125000 shows 2 minutes and 5 seconds; practice
							// shows "--".
							int rest = table.roundstate.restTime / 1000;
							
							if(TimeRuleBase.isPractice){
								timeMinute.setValue("--");
								timeSecond.setValue("--");
							}else{
								timeMinute.setValue(rest / 60);
								timeSecond.setValue(rest % 60);
							}
							
							
							int iscore = table.roundstate.playerScore[0];
							if (score.getValue() + 200 < iscore) {
								score.setValue(score.getValue() + (int) timeSpan + 7);
							} else if (score.getValue() < iscore) {
								score.setValue(score.getValue() + (int) timeSpan / 20 + 1);
							} else if (score.getValue() > iscore) {
								score.setValue(iscore);
							}
						}
					}
				}

                // Level score catch-up in tiers: more than 10000 behind adds timeSpan+5001, more
                // than 2000 adds timeSpan+501, else timeSpan/20+31, above snaps. With 16 ms ticks,
                // 3000 behind adds 517.
                if (mode == MODE_LEVEL) {
                    int iscore = table.roundstate.playerScore[0];
                    int current_score_show = level_score.getValue();
                    if (current_score_show + 10000 < iscore) {
                        level_score.setValue(current_score_show + (int) timeSpan + 5001);
                    } else if (current_score_show + 2000 < iscore) {
                        level_score.setValue(current_score_show + (int) timeSpan + 501);
                    } else if (current_score_show < iscore) {
                        level_score.setValue(current_score_show + (int) timeSpan / 20 + 31);
                    } else if (current_score_show > iscore) {
                        level_score.setValue(iscore);
                    }
                }
                // Dialog buttons write lastButtonId on the UI thread. The click runs here on the
                // game thread and the slot is cleared.
                if(lastButtonId>=0){
                    onButtonClick(lastButtonId);
                    lastButtonId=-1;
                }
				// One foul toast per foul in two-player rules, since lastFouledPlayer is cleared.
				// Online names the player and reason. Offline with two humans says Player 1 or 2;
				// otherwise a computer fouler reads "Computer" and a human one "You".
				if (table.roundstate.state != 4
						&& table.roundstate.lastFouledPlayer != -1
						&& rule.getPlayerCount() == 2) {
					if (rule.isPVPMode()) {
						final int player = table.roundstate.lastFouledPlayer;
						table.roundstate.lastFouledPlayer = -1;
						String s = player == 0 ? "You" : ItemManager
								.getInstance().getOppoUserName();
						int trueReason=table.roundstate.lastFouledReason;
						main.showToast(Var.TOAST_FOULED_REASON,s+" fouled, "+Utils.getFouledReason(trueReason));
					} else {
						final int player = table.roundstate.lastFouledPlayer;
						table.roundstate.lastFouledPlayer = -1;
						final int msgid;
						if (VsaiRuleBase.not_ai_player_count == 2) {
							msgid = (player == 0) ? 2 : 3;

						} else {
							msgid = (rule.getPlayerType(player) == 1) ? 0
									: 1;
						}

						main.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String xx;
								switch (msgid) {
									case 1:
										xx = "You fouled!";
										break;
									case 2:
										xx = "Player 1 fouled!";
										break;
									case 3:
										xx = "Player 2 fouled!";
										break;
									default:
										xx = "Computer fouled!";
										break;
								}
								Toast.makeText(main.getBaseContext(), xx,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}
	}

    /**
     * Runs each tick while the end menu is hidden, so branches that return early are tried again
     * next frame.
     */
    private void showGameEnd(long timeSpan) {
        // Tutorial end: marks the guide as seen, switches to last_rule or a new practice game
        // against the computer at menu difficulty with player 0 first, and queues a great popup
        // instead of showing an end menu.
        if (mode == MODE_TUTORIAL) {
            main.guideShowed = true;
            main.savePreference();
            if (last_rule == null) {
                RuleImplBase.isPractice = true;
                Vsai8Ball rule = new Vsai8Ball();
                rule.difficulty = main.menu_scene.difficulty;
                VsaiRuleBase.not_ai_player_count = 1;
                setRule(rule);
                table.getRoundState().currentPlayer = 0;
            } else {
                setRule(last_rule);
            }

            if (pending_reward_count < LENGTH_PENDING) {
                pending_reward_array[pending_reward_count++] = 3;
            }
            return;
        }
        if (mode == MODE_VS) {
            int winnertype = rule.getPlayerType(table.roundstate.winner);

            // Online: while this player's shot still waits for the server, the result waits too.
            if (rule.isPVPMode()) {
                if (table.roundstate.currentPlayer == 0 && last_shoot_request_id != -1) {
                    setTouchable(false);
                    return;
                }
                // Win banner grows in by 0.003 alpha per ms (about 233 ms from 0.25), then shakes
                // at strength 8, then leaves for the matching scene.
                if (winnertype == 0) {
                    float alpha = result_win.getAlpha();
                    if (alpha < 1.0f) {
                        alpha += timeSpan * 0.003f;
                        if (alpha >= 0.95f) {
                            alpha = 1.0f;
                            SoundManager.getInstance().playSound(Main.SOUND_ID_SHAKE);
                        }
                        result_win.setAlpha(alpha);
                        result_win.setWidth(result_win_width / alpha);
                        result_win.setHeight(result_win_height / alpha);
                        shakeTime = 0.0f;
                        shakeStrength = 8;
                    } else if (shakeStrength > 0) {
                        shakeTime += timeSpan * 2.5f;
                        centerx = MathUtil.sin((shakeTime * 1.5707964f)) * shakeStrength;
                        centery = MathUtil.sin(shakeTime) * shakeStrength;
                        // The shake decays 0.02 per ms, so strength 8 lasts about 400 ms. Over
                        // that time shakeTime, scaled by 2.5, reaches about 1000, so the jump to
                        // the matching scene at 3000 comes about two seconds after shaking stops.
                        shakeStrength -= timeSpan * 0.02f;
                        SpriteBase.forceNeedRecommit = true;
                    } else {
                        centery = centerx = 0;
                        shakeTime += timeSpan;
                        if (shakeTime > 3000) {
                            ItemManager.getInstance().is_win = true;
                            MatchingScene.scene_current = 1;
                            main.gotoScene(Var.SCENE_MATCHING);
                        }
                    }
                } else {
                    // A PVP loss leaves for the matching scene at once, without an end menu.
                    ItemManager.getInstance().is_win = false;
                    MatchingScene.scene_current = 1;
                    main.gotoScene(Var.SCENE_MATCHING);
                }
                return;
            } else {
                main.showFeatureGame();
                CheckAndShowFeatureScreen(2);
                time_up_title.setVisible(false);
                newbest.setVisible(false);
                hideArcadeGameEndSprites();
                // Against the computer, the win or loss is recorded by ball set (16 balls gives
                // set 0, else 1) and difficulty.
                if (VsaiRuleBase.not_ai_player_count != 2) {
                    int irule = 1;
                    if (rule.getBallCount() == 16) {
                        irule = 0;
                    }
                    int lvl = ((VsaiRuleBase) rule).difficulty;

                    if (winnertype == 0) {
                        main.menu_scene.onWin(irule, lvl);
                    } else {
                        main.menu_scene.onLose(irule, lvl);
                    }

                    hideVsPlayerGameEndSprites();
                    you_win_title.setVisible(winnertype == 0);
                    you_lose_title.setVisible(winnertype == 1);
                } else {
                    // Two humans: the title names the winning player.
                    hideVsComputerGameEndSprites();
                    player_1_win_title.setVisible(table.roundstate.winner == 0);
                    player_2_win_title.setVisible(table.roundstate.winner == 1);
                }
                setGameEndButton(2, false);
            }
        } else if (mode == MODE_LEVEL) {
            hideVsComputerGameEndSprites();
            hideVsPlayerGameEndSprites();
            time_up_title.setVisible(false);

            boolean level_passed = false;
            if (table.roundstate.winner == 0) {
                level_passed = true;
            }

            if (level_passed) {
                SoundManager.getInstance().playSound(Main.SOUND_ID_HONOR);
                level_complete_title.setVisible(true);
                level_failed_title.setVisible(false);
                level_score_bg.setVisible(true);
                game_over_score.setVisible(true);
                game_over_score.alpha = 1.5f;
                // Each unused cue adds 10000: 3 cues left with 25000 points gives 55000. saveScore
                // returns the star count that resetStars animates.
                if (table.roundstate.restTime > 0) {
                    table.roundstate.playerScore[0] += table.roundstate.restTime * 10000;
                }
                game_over_score.setValue(table.roundstate.playerScore[0]);
                int score_count = main.saveScore(table.roundstate.playerScore[0]);
                resetStars(score_count);
            } else {
                level_complete_title.setVisible(false);
                level_failed_title.setVisible(true);
                game_over_score.setVisible(false);
                level_score_bg.setVisible(false);
                resetStars(0);
                setGameEndButton(2, true);
                main.showFeatureGame();
                CheckAndShowFeatureScreen(3);
            }
        } else {
            // Time mode: one more score step, then the best score is saved unless practice, and
            // the new-best badge starts its zoom.
            main.showFeatureGame();
            CheckAndShowFeatureScreen(1);
            hideVsComputerGameEndSprites();
            hideVsPlayerGameEndSprites();
            hideArcadeGameEndSprites();
            time_up_title.setVisible(true);
            if (RuleImplBase.isPractice == false) {
                int iscore = table.roundstate.playerScore[0];
                if (score.getValue() + 200 < iscore) {
                    score.setValue(score.getValue() + (int) timeSpan + 7);
                } else if (score.getValue() < iscore) {
                    score.setValue(score.getValue() + (int) timeSpan / 20 + 1);
                } else if (score.getValue() > iscore) {
                    score.setValue(iscore);
                }
				boolean bNewBest = main.menu_scene.saveScore(iscore);
				newbest.setVisible(bNewBest);
				if (bNewBest) {
					resetNewBestIcon();
				}
            }
            setGameEndButton(2, false);
        }

        // The rating dialog shows once; Main.rated is saved so it does not come back.
        if (!Main.rated) {
            Main.rated = true;
            Main.app.savePreference();
            Main.app.showDialogX(Var.DIALOG_RATING, true);
        }

        gameAll.setVisible(false);
        gameEndMenu.setVisible(true);
    }

    /**
     * Feature screen pacing: mode 3 and online games add 1, others add 2, and every 2 points pay
     * for one showing if rated. Two failed levels make one showing; one time-mode game makes one.
     */
    private void CheckAndShowFeatureScreen(int mode) {
        if (mode == 3) {
            Main.gameTimes++;
        } else if (rule.isPVPMode()) {
            Main.gameTimes++;
        } else {
            Main.gameTimes += 2;
        }
        Log.w("tag", "--------check" + Main.gameTimes + "  " + Main.rated);
        if (Main.gameTimes >= 2) {
            Main.gameTimes -= 2;
            if (Main.rated) {
                main.showFeatureScreen();
            }
        }
    }

	/**
	 * Spin drag. onTouchDown starts it directly, so isInside is never used. The offset at touch
	 * down makes the point move 1 unit per 100 px from where it was, not jump to the finger.
	 */
	public Motionable pBallHandler = new Motionable() {
		float baseX;
		float baseY;

		@Override
		public boolean isInside(float x, float y) {
			return false;
		}

		@Override
		public void onMotionBegin(int motionid, float x, float y) {
			// Stays set during the drag, so a second finger does not start another.
			currentBallMotionId = motionid;
			baseX = aimPx - x / 100;
			baseY = aimPy - y / 100;
		}

		@Override
		public void onMotionOver(int motionid, float x, float y) {
			currentBallMotionId = -1;
			if (!isTouchable()) {
				bigPBall.setVisible(false);
				bigPPosition.setVisible(false);
			} else {
				// The end of a drag is sent once in PVP, with TYPE_ADJUST_SPIN_CLOSE, so the opponent's
				// preview closes.
				bigPBall.setVisible(false);
				bigPPosition.setVisible(false);
				if (rule.isPVPMode()) {
					NetManager.getInstance().pvp(Var.TYPE_ADJUST_SPIN_CLOSE, -1, aimPx, aimPy, 0, 0, null);
				}
			}
		}

		@Override
		public void onMotionMove(int motionid, float x, float y) {
			if (!isTouchable()) {
				bigPBall.setVisible(false);
				bigPPosition.setVisible(false);
			} else {
				aimPx = baseX + x / 100;
				aimPy = baseY + y / 100;
				if (aimPy > 1.0) {
					aimPy = 1;
				}
				if (aimPy < -1.0) {
					aimPy = -1;
				}
				// keep the contact point inside the unit circle
				float maxPx = MathUtil.sqrt(1 - aimPy * aimPy);
				if (aimPx > maxPx) {
					aimPx = maxPx;
				}
				if (aimPx < -maxPx) {
					aimPx = -maxPx;
				}
				bigPPosition.setPosition(aimPx * 100, aimPy * 100);
				if (rule.isPVPMode()) {
					// Every move is sent in online play, with no throttle.
					NetManager.getInstance().pvp(Var.TYPE_ADJUST_SPIN, -1, aimPx, aimPy, 0, 0, null);
				}
			}
		}

		@Override
		public void onMotionCancel(int motionid) {
			onMotionOver(motionid, 0, 0);
		}
	};

	/**
	 * Angle step per move event for the aim arrows, set to ±0.01 by isInAdjust on touch down. It
	 * grows 10% per move while below 0.1 in size, so it reaches 0.1 after about 25 moves.
	 */
	public float dAngle = 0;
	public Motionable adjustHandler = new Motionable() {
		@Override
		public boolean isInside(float x, float y) {
			return false;
		}

		@Override
		public void onMotionBegin(int motionid, float x, float y) {
		}

		@Override
		public void onMotionOver(int motionid, float x, float y) {
		}

		@Override
		public void onMotionMove(int motionid, float x, float y) {
			if (isTouchable()) {
				setAimAngle(aimAngle + dAngle);
				if (dAngle > -0.1 && dAngle < 0.1) {
					dAngle *= 1.1;
				}
			}

		}

		@Override
		public void onMotionCancel(int motionid) {
		}
	};
	/**
	 * True when the touch began within 2.5 radii of the free ball. A later move away clears it, so
	 * only a tap places the ball.
	 */
	public boolean freeballconfirming = false;
	Motionable freeBallMotionHandler = new Motionable() {
		@Override
		public boolean isInside(float x, float y) {
			return false;
		}

		@Override
		public void onMotionBegin(int motionid, float x, float y) {
		}

		@Override
		public void onMotionOver(int motionid, float x, float y) {
			if (freeballconfirming && isTouchable()) {
				// Release after a tap: the ball is placed only where canPut allows, and the
				// positions are sent in online play.
				if (rule.canPut(table.balls, freeballtarget.id,freeballtarget.x, freeballtarget.y)) {
					table.putFreeball();
					if (rule.isPVPMode()) {
						NetManager.getInstance().pvp(Var.TYPE_ADJUST_FREEBALL_PUT,-1, 0, 0, 0, 0, table.balls);
					}

				}
			}
			freeballconfirming = false;
		}

		@Override
		public void onMotionMove(int motionid, float x, float y) {
			if (isTouchable()) {
				PoolBall ball0 = freeballtarget;
				float ballx = table.x + ball0.x * table.scalex;
				float bally = table.y + ball0.y * table.scaley;
				float ballr = ball0.scale * table.scalex;
				float dx0 = x - ballx;
				float dy0 = y - bally;
				// 6.25 is 2.5 squared: a finger within 2.5 radii keeps the ball still and resets
				// the step to 5.
				if (dx0 * dx0 + dy0 * dy0 < ballr * ballr * 6.25f) {
					dv = 5;
				} else {
					freeballconfirming = false;
					// Outside that circle the ball steps toward the finger in table units. Step 5
					// grows 10% per move until it reaches 20, about 15 moves.
					float px = (x - table.x) / table.scalex;
					float py = (y - table.y) / table.scaley;

					dx0 = px - ball0.x;
					dy0 = py - ball0.y;
					float l = MathUtil.sqrt(dx0 * dx0 + dy0 * dy0);
					dx0 = dx0 / l;
					dy0 = dy0 / l;
					ball0.x += dv * dx0;
					ball0.y += dv * dy0;
					rule.checkFreeballArea(table.roundstate, ball0);
					if (dv < 20) {
						dv *= 1.1;
					}
					// Shadow and highlight are taken from the table pools on first drag and then
					// follow the ball.
					if (ball0.shadow == null) {
						ball0.shadow = table.shadows.alloc();
						ball0.shadow.radiusx = ball0.shadow.radiusy = ball0.scale * 1.25f;
					}
					if (ball0.highlight == null) {
						ball0.highlight = table.highlights.alloc();
						ball0.highlight.radiusx = ball0.highlight.radiusy = ball0.scale;
						ball0.highlight.alpha = 0.8f;
					}
					ball0.shadow.x = ball0.x + ball0.scale * 0.2f;
					ball0.shadow.y = ball0.y + ball0.scale * 0.25f;
					ball0.highlight.x=ball0.x;
					ball0.highlight.y=ball0.y;
					if (rule.isPVPMode()) {
						NetManager.getInstance().pvp(Var.TYPE_ADJUST_FREEBALL,-1, 0, 0, 0, 0, table.balls);
					}
				}

			}

		}

		@Override
		public void onMotionCancel(int motionid) {
		}
	};
	/**
	 * Id of the last shot request without an answer, -1 when none. While set, shots and strength
	 * changes are refused.
	 */
	private long last_shoot_request_id = -1;
	/**
	 * Per-side chat queues and their fill counts, used by showChat and _showChatX.
	 */
	private int[][] pending_chat = new int[2][LENGTH_PENDING];
	private int[] pending_chat_top = new int[2];

	/**
	 * Called when a round ends. Online: on this player's turn, touch unlocks unless a shot still
	 * waits, in which case the slow notice starts. Offline: the reward is queued, and the cue
	 * counter changes only when the count differs, since each setValue starts its pulse.
	 */
	@Override
	public void onRoundOver(int stick_count, final int type) {
        if (mode != MODE_TUTORIAL) {
            if (rule.isPVPMode()) {
                LogUtils.out("on round over " + table.roundstate.currentPlayer + "  " + last_shoot_request_id);
                if (table.roundstate.currentPlayer == 0) {
                    if (last_shoot_request_id == -1) {
						setTouchable(true);
                        showStrengthBar(true);
                    } else {
                        image_connection_is_slow.setVisible(true);
                        time_shoot_response = 0;
                    }
                }

				// A stick_count of 0 starts the win banner from four times size and quarter alpha;
				// showGameEnd grows it in.
				if (stick_count == 0) {
					result_win.setVisible(true);
					result_win.setWidth(result_win_width * 4);
					result_win.setHeight(result_win_height * 4);
					result_win.setAlpha(0.25f);

				} else if ((stick_count == 1 || stick_count == 2)
						&& pending_reward_count < LENGTH_PENDING) {
                    pending_reward_array[pending_reward_count++] = type;
                }
            } else {
                if (pending_reward_count < LENGTH_PENDING) {
                    pending_reward_array[pending_reward_count++] = type;
                }

                if (stick_count >= 0) {
                    if (stick_count != level_cue_count.getValue()) {
                        level_cue_count.setValue(stick_count);
                    }
                }
            }
        }
    }

    /**
     * The opponent is marked as gone even when the response reports an error.
     */
    private void handleLeaveRoomResponse(PoolProto.CCLeaveRoomResponse _res){
        PoolProto.CCStatus status = _res.getStatus();
        int xstatus = status.getStatus();

        ItemManager.is_oppo_left = true;

        if (_res.hasPlayer()) {
            ItemManager.getInstance().updatePlayerInfo(5, _res.getPlayer(), -1);
        }

        // On an error only the reason is logged.
        if (xstatus == Var.STATUS_ERROR) {
            String err_reason = status.getErrorReason();
            LogUtils.out("===GameScene leaveRoom response error reason:" + err_reason);
        } else {
            if (_res.hasType()) {
                int type = _res.getType();
                switch (type) {
                    // The opponent left during the game: this player becomes current and wins.
                    // touchable is set directly, so the notice and strength bar are left as they
                    // are.
                    case Var.LEAVE_IN_GAME:
                    case Var.LEAVE_LOST_CONNECTION:
                        // the opponent left: this player wins
                        table.roundstate.currentPlayer = 0;
                        touchable = true;
                        rule.setWin(table.roundstate);
                        main.showToast(Var.TOAST_OPPO_LEFT_ROOM_IN_GAME, null);
                        break;
                    case Var.LEAVE_AFTER_GAME:
                        // Leaving after the game only shows a toast 2.5 s later.
                        main.showToastDelay(Var.TOAST_OPPO_LEFT_ROOM_AFTER_GAME, null, 2500);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Opponent actions, ignored against a robot. Any response, error or not, clears the pending
     * shot and the slow notice first.
     */
    private void handlePVPResponse(PoolProto.CCPVPResponse _res) {
        if (!ItemManager.is_oppo_robot) {
            PoolProto.CCStatus status = _res.getStatus();
            last_shoot_request_id = -1;
            image_connection_is_slow.setVisible(false);
            time_shoot_response = 0;
            int xstatus = status.getStatus();
            if (xstatus == Var.STATUS_ERROR) {
                String err_reason = status.getErrorReason();
                LogUtils.out("===GameScene pvp response error reason:" + err_reason);
            } else {
                if (_res.hasType()) {
                    int type = _res.getType();
                    try {
                        // Only camps 2 and 3 are applied. The cast throws if the round state is
                        // not an online one, and the catch swallows that.
                        int camp = _res.getData().getCamp();
                        if (camp == 2 || camp == 3) {
                            ((PVP8Ball.GameRoundState) table.roundstate).campstate = camp;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // replays the opponent's action
                    rule.setCurrentPlayer(table.roundstate, 1);
                    // Each type mirrors one of the pvp codes this scene sends.
                    if (type == Var.TYPE_ADJUST_ANGLE) { // aim angle
                        PoolProto.CCGameData data = _res.getData();
                        // Receiving an angle forces state 1, so the opponent's stick is drawn even
                        // if this side was elsewhere.
                        aimAngle = data.getAimAngle();
                        table.roundstate.state = 1;
                        calcAimTarget();
                    } else if (type == Var.TYPE_ADJUST_SPIN) { // contact point
                        PoolProto.CCGameData data = _res.getData();
                        aimPx = data.getAimPx();
                        aimPy = data.getAimPy();
                        bigPBall.setVisible(true);
                        bigPPosition.setVisible(true);
                        bigPPosition.setPosition(aimPx * 100, aimPy * 100);
                    } else if (type == Var.TYPE_ADJUST_SPIN_CLOSE) { // contact point released
                        bigPBall.setVisible(false);
                        bigPPosition.setVisible(false);
                    } else if (type == Var.TYPE_ADJUST_FREEBALL) { // free ball moved
                        PoolProto.CCGameData data = _res.getData();
                        table.setBallPos(data.getBallPosList());
                        calcAimTarget();
                    } else if (type == Var.TYPE_ADJUST_FREEBALL_PUT) { // 放置自由球
                        PoolProto.CCGameData data = _res.getData();
                        table.setBallPos(data.getBallPosList());
                        calcAimTarget();
                        table.putFreeball();
                    } else if (type == Var.TYPE_ADJUST_STRENGTH) { // strength
                        PoolProto.CCGameData data = _res.getData();
                        aimStrength = data.getStrength();
                    } else if (type == Var.TYPE_SHOOT) { // shoot
                        timeCountingDown = TIME_OUT;
                        PoolProto.CCGameData data = _res.getData();
                        aimStrength = data.getStrength();
                        aimPx = data.getAimPx();
                        aimPy = data.getAimPy();
                        aimAngle = data.getAimAngle();
                        table.roundstate.state = 1;
                        table.setBallPos(data.getBallPosList());
                        calcAimTarget();
                        // Shot from the server: applied locally with no request sent back.
                        shoot(true);
                    }
                }
            }
        }
    }

	public float getAimAngle() {
		return aimAngle;
	}

	public float getAimStrength(){
		return aimStrength;
	}

	/**
	 * Angle updates go out at most once per 50 ms. Moves 20 ms apart send every third one. shoot
	 * sends the angle again unthrottled before each online shot.
	 */
	public void setAimAngle(float angle) {
		aimAngle = angle;
		calcAimTarget();
		if (rule.isPVPMode()) {
			long now = System.currentTimeMillis();
			if (now - lastAdjustAngleTime > TIME_UPLOAD) {
				lastAdjustAngleTime = now;
				NetManager.getInstance().pvp(Var.TYPE_ADJUST_ANGLE,-1, 0, 0, 0, aimAngle,
						null);
			}
		}
	}

	private long lastAdjustAngleTime = 0;
	private long lastAdjustStrengthTime = 0;
	/**
	 * While a shot waits for the server, strength is frozen and a toast shows. Only positive
	 * strengths are sent, throttled like the angle.
	 */
	public void setAimStrength(float strength) {
		if(last_shoot_request_id!=-1){
			main.showToast(Var.TOAST_CONNECTION_IS_SLOW, null);
		}else{
			aimStrength = strength;
			if (aimStrength > 0.00001f && rule.isPVPMode()) {
				long now = System.currentTimeMillis();
				if (now - lastAdjustStrengthTime > TIME_UPLOAD) {
					lastAdjustStrengthTime = now;
					NetManager.getInstance().pvp(Var.TYPE_ADJUST_STRENGTH, -1, 0, 0,
							aimStrength, 0, null);
				}
			}
		}
	}

	/**
	 * Redraws the aim for state 1 only. The target distance along the aim comes from the table. A
	 * ghost ball marks where the cue ball stops, and a line runs from 1.2 radii past the cue ball
	 * to 1.2 radii short of the ghost.
	 */
	public void calcAimTarget() {
		bigPBall.setVisible(false);
		bigPPosition.setVisible(false);
		if (table.roundstate.state == 1) {
			float t = table.calcAimTarget(aimAngle);
			aimTargetX = MathUtil.cos(aimAngle) * t;
			aimTargetY = MathUtil.sin(aimAngle) * t;

			PoolBall ball = table.balls[rule.getClickTarget(table.roundstate)];

			float ballx = table.x + ball.x * table.scalex;
			float bally = table.y + ball.y * table.scaley;
			float ballr = rule.getBallRadius() * table.scalex;

			stick.setPosition(ballx, bally);
			stick.setAngle(aimAngle);

			stickShadow.setVisible(true);
			stickShadow.setPosition(5 + ballx, 7 + bally);
			stickShadow.setAngle(aimAngle);
			Log.w("tag", "show aim line:"+show_aim_out_line);
			{
				aimBall.setVisible(true);
				float scale = ballr * 2;
				aimBall.setSize(scale, scale);
				aimBall.setPosition(aimTargetX * table.scalex + ballx, aimTargetY
						* table.scaley + bally);

				float cos = MathUtil.cos(aimAngle) * ballr * 1.2f;
				float sin = MathUtil.sin(aimAngle) * ballr * 1.2f;
				// The line is hidden when the ghost is within 2.4 radii along x. At angle 0 with
				// radius 10, a ghost 20 px away gives (20-24)*12 < 0.
				if ((aimBall.getX() - ballx - 2 * cos) * cos < 0) {
					aimLine.setVisible(false);
					outLine.setVisible(false);
				} else {
					aimLine.setVisible(true);
					aimLine.setLinePosition(cos + ballx,
							sin + bally, aimBall.getX() - cos,
							aimBall.getY() - sin);
				}
				// When show_aim_out_line is false, outLine keeps whatever visibility it had.
				if (show_aim_out_line) {
					int lastAimBallIndex = table.getLastAimBallIndex();
					if (rule.isPVPMode()
							&& (stick_current_index == -1 || Var.stick_aim[stick_current_index] <= 0)) {
						lastAimBallIndex = -1;

					}
					// Guide line from the ball being aimed at, along the ghost-to-ball direction.
					// It starts 1.3 radii past the ball's center and is scale*1.3 radii long.
					// Offline scale is 2; online it is stick_aim/2, so a stick value of 4 also
					// gives 2.
					if (lastAimBallIndex != -1) {
						PoolBall targetBall = table.balls[lastAimBallIndex];
						float ballxx = table.x + targetBall.x * table.scalex;
						float ballyy = table.y + targetBall.y * table.scaley;

						float lengthx = ballxx - aimBall.getX();
						float lengthy = ballyy - aimBall.getY();
						float length = MathUtil.sqrt(lengthx * lengthx +
								lengthy * lengthy);
						float ccos = (lengthx / length) * ballr * 1.3f;
						float ssin = (lengthy / length) * ballr * 1.3f;
						float outLineScale;
						if (rule.isPVPMode()) {
							outLineScale = Var.stick_aim[stick_current_index] * 4.0f
									/ 8.0f;
						} else {
							outLineScale = 2.0f;
						}
						outLine.setVisible(true);
						outLine.setLinePosition(ballxx + ccos,
								ballyy + ssin, ballxx
										+ ccos + ccos * outLineScale, ballyy
										+ ssin + ssin * outLineScale);
					} else {
						outLine.setVisible(false);
					}
				}
			}
		}
	}

	/**
	 * 64 px square round the spin button at (-28, 214).
	 */
	public boolean isInPBall(float x, float y) {
		return Math.abs(x + 28) < 32 && Math.abs(y - 214) < 32;
	}
	@Override
	public boolean onTouchDown(int index) {
		// Touch coordinates are taken relative to the layer center.
		MotionService.MotionPoint point = MotionService.getPoint(index);
		float x = point.x - hwidth;
		float y = point.y - hheight;
		
		// Checked in priority order: honor flight blocks input, then guide, chat list, shop, end
		// menu, play, and finally the pause menu. Touches are always consumed.
		if (honor.isVisible()) {

		} else if (guideback.isVisible()) {
			guideback.setVisible(false);
			gameAll.setVisible(true);
		} else if (chat_container.isVisible()) {
			if (chat_container.isInside(x, y)) {
				MotionService.startMotion(index, chat_container, hwidth,
						hheight);
			} else {
				chat_container.setVisible(false);
			}
		} else if (panel_shop.isVisible()) {
			for (int i = 0; i < 6; ++i) {
				if (button_sale[i].isInside(x, y)) {
					MotionService.startMotion(index, button_sale[i], hwidth,
							hheight);
				}
			}
		} else if (gameEndMenu.isVisible()) {
			Log.w("tag","buttonFreeVideo "+buttonFreeVideo.isVisible()+"  "+buttonFreeVideo.isInside(x, y));
			if (buttonFreeVideo.isVisible() && buttonFreeVideo.isInside(x, y)){
				MotionService.startMotion(index, buttonFreeVideo, hwidth,hheight);
			} else {
				for (int i = 0; i < button_game_end.length; ++i) {
					if (button_game_end[i].isVisible() && button_game_end[i].isInside(x, y)) {
						MotionService.startMotion(index, button_game_end[i], hwidth,hheight);
					}
				}	
			}
		} else if (!paused) {
			if (button_guide.isInside(x, y)) {
				MotionService.startMotion(index, button_guide, hwidth,hheight);
			} else {

				// Online chat and avatar taps return at once so they never also aim.
				if (rule != null && rule.isPVPMode()) {
					if (button_chat.isInside(x, y)) {
						MotionService.startMotion(index, button_chat, hwidth, hheight);
						return true;
					}
					if (player_icon_right.isInside(x, y)) {
						MotionService.startMotion(index, player_icon_right, hwidth, hheight);
						return true;
					}
					if (player_icon_left.isInside(x, y)) {
						MotionService.startMotion(index, player_icon_left, hwidth, hheight);
						return true;
					}
				}

				LogUtils.out("touchable: " + touchable);
				if (touchable) {
					if (button_pause.isInside(x, y)) {
						MotionService.startMotion(index, button_pause, hwidth,hheight);
					} else {
						// Free ball of a human player: a touch within 2.5 radii is a tap to
						// confirm; any touch starts the drag.
						if (table.roundstate.state == 3
								&& rule.getPlayerType(table.roundstate
								.currentPlayer) == 0) {
							PoolBall ball0 = table.balls[rule.getClickTarget(table.roundstate)];
							freeballtarget = ball0;
							float ballx = table.x + ball0.x * table.scalex;
							float bally = table.y + ball0.y * table.scaley;
							float ballr = ball0.scale * table.scalex;

							float dx = x - ballx;
							float dy = y - bally;
							if (dx * dx + dy * dy < ballr * ballr * 6.25f) {
								freeballconfirming = true;
							} else {
								freeballconfirming = false;
							}
							dv = 5;

							MotionService.startMotion(index, freeBallMotionHandler,
									hwidth, hheight);
						}
						if (table.roundstate.state == 1
								&& rule.getPlayerType(table.roundstate.currentPlayer) == 0) {
							// With the spin preview open, a touch drags the contact point; a touch
							// on the spin button opens it.
							if (bigPBall.isVisible()) {
								if (currentBallMotionId == -1) {
									MotionService.startMotion(index, pBallHandler);
								}
							} else if (isInPBall(x, y)) {
								bigPBall.setVisible(true);
								bigPPosition.setVisible(true);
								bigPPosition.setPosition(aimPx * 100, aimPy * 100);
							} else if (isInAdjust(x, y)) {
								MotionService.startMotion(index, adjustHandler);
							} else if (strengthbar.isInside(x, y)) {
								LogUtils.out("strengthbar is visible: " + strengthbar.isVisible());
								if (strengthbar.isVisible()) {
									MotionService.startMotion(index,
											strengthbar,
											strengthbar.getLeft() + hwidth,
											strengthbar.getTop() + hheight);
									aim_stable_for_time = true;
									touch_screened = true;
								}
							} else if (x < table.windoww + table.windowx && !stick.isMotioning()) {
								aim_stable_for_time = false;
								touch_screened = true;
								PoolBall ball = table.balls[rule.getClickTarget(table.roundstate)];
								MotionService.startMotion(index, stick, ball.x * table.scalex
										+ table.x + hwidth, ball.y
										* table.scaley + table.y + hheight);
							}
						}
					}
				}
			}
		} else {
			for (int i = 0, n = button_game_pause.length; i < n; ++i) {
				if (button_game_pause[i].isInside(x, y)) {
					MotionService.startMotion(index, button_game_pause[i], hwidth, hheight);
				}
			}
		}

		return true;
	}


	/**
	 * Aim arrows: a band below y = 190 where |x + 28| is between 64 and 204. x = 50 gives 78, the
	 * right arrow, and a +0.01 step.
	 */
	private boolean isInAdjust(float x, float y) {
		if (btAimLeft.isVisible()) {
			float offset = x + 28;
			float px = Math.abs(offset);
			if (y > 190 && px > 64 && px < 204) {
				if (offset > 0) {
					dAngle = 0.01f;
				} else {
					dAngle = -0.01f;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Nothing happens while paused. Offline and server shots run locally and reset strength and
	 * spin. A local online shot sends the angle, runs locally, then sends the shot with ball
	 * positions. A returned request id locks touch until the server answers, and while it is set
	 * further shots do nothing.
	 */
	public void shoot(boolean fromServer) {
		bigPBall.setVisible(false);
		bigPPosition.setVisible(false);
		if (!paused) {
			timeCountingDown = TIME_OUT;
			if (fromServer || rule.isPVPMode() == false) {
				table.click(aimStrength, aimPx, aimPy, aimAngle);
				last_shoot_request_id = -1;
				aimStrength = 0;
				aimPx = 0;
				aimPy = 0;
			} else {
				NetManager.getInstance().pvp(Var.TYPE_ADJUST_ANGLE,-1, 0, 0, 0,
						aimAngle, null);
				if (last_shoot_request_id == -1) {
					table.click(aimStrength, aimPx, aimPy, aimAngle);
					last_shoot_request_id = NetManager.getInstance().shoot(-1,
							aimPx, aimPy, aimStrength, aimAngle, table.balls);
					if (last_shoot_request_id != -1) {
						setTouchable(false);
					}
					aimStrength = 0;
					aimPx = 0;
					aimPy = 0;
				}
			}
		}
	}
	/**
	 * Online pot rows show the balls still to pot. Camp 2 puts 1 to 7 left and 9 to 15 right, camp
	 * 3 swaps them, and a side with none left shows the 8 ball. With camp 2 and only balls 3 and 5
	 * left, the left row shows 3 and 5. Other camp values leave both rows empty.
	 */
	public void resetPotBallList(PoolBall[] balls) {
		if(rule.isPVPMode()){
			int state = ((PVP8Ball.GameRoundState) table.roundstate).campstate;
			potballleft.clear();
			potballright.clear();
			if (state == 2) {
				int i = 1;
                boolean flag = false;
				for (; i <=7; i++) {
					boolean is_available = false;
					for (int j = 0; j < balls.length; j++) {
						if (balls[j].id == i) {
							is_available = balls[j].isAvailable;
							break;
						}
					}

                    if (is_available) {
                        onPotBall(0, i);
                        flag = true;
                    }
				}
                if (!flag) {
                    onPotBall(0, 8);
                }

                flag = false;
				for (i=9; i <=15; i++) {
					boolean is_available = false;
					for (int j = 0; j < balls.length; j++) {
						if (balls[j].id == i) {
							is_available = balls[j].isAvailable;
							break;
						}
					}

					if (is_available) {
						onPotBall(1, i);
                        flag = true;
					}
				}

                if (!flag) {
                    onPotBall(1, 8);
                }
			} else if (state == 3) {
                boolean flag = false;
				int i = 9;
				for (; i <=15; i++) {
					boolean is_available = false;
					for (int j = 0; j < balls.length; j++) {
						if (balls[j].id == i) {
							is_available = balls[j].isAvailable;
							break;
						}
					}

					if (is_available) {
						onPotBall(0, i);
                        flag = true;
                    }
				}
                if (!flag) {
                    onPotBall(0, 8);
                }
                flag = false;
				for (i = 1; i <= 7; i++) {
					boolean is_available = false;
					for (int j = 0; j < balls.length; j++) {
						if (balls[j].id == i) {
							is_available = balls[j].isAvailable;
							break;
						}
					}
					if (is_available) {
						onPotBall(1, i);
                        flag = true;
					}
				}
                if (!flag) {
                    onPotBall(1, 8);
                }
			}
		}
	}

    /**
     * Online games do not add rows here, since resetPotBallList rebuilds them. Against a robot,
     * each pot has a 20% chance of a random chat phrase 0 to 9 in the right bubble.
     */
    public void onPotBall(int currentPlayer, PoolBall ball) {
        if (rule.isPVPMode()) {
			if (ItemManager.is_oppo_robot && random.nextFloat() < 0.2f) {
				showChat(random.nextInt(10), false);
			}
        } else {
            onPotBall(currentPlayer, ball.id);
        }
	}
	/**
	 * Balls are spaced 100*scalex. The left row grows right and the right row grows left, so the
	 * third ball in the left row sits at 200*scalex. Only left-row ids go into ballsPotList.
	 */
	public void onPotBall(int currentPlayer, int id){
		float dx = 100 * table.scalex;
		SimpleContainer cont;
		if (currentPlayer == 0) {
			cont = potballleft;
			ballsPotList.add(id);
		} else {
			cont = potballright;
			dx = -dx;
		}
		float x = dx * cont.getCount();
		BallSprite b = new BallSprite(rule.getBallTexture(id));
		b.id = id;
		b.scale = rule.getBallRadius() * table.scalex;
		b.setNeedRecommit();
		b.x = x;
		cont.addChild(b);
	}

	/**
	 * Converts table units to screen. Sparks show only when show_aim_out_line is set. In level
	 * mode a popup shows 1000 per combo step, so combo 3 shows "+3000" with a "3" combo label
	 * beside it.
	 */
	public void onBallIntoHole(int combo, float x, float y) {
		float screenX = x * table.scalex + table.x;
		float screenY = y * table.scaley + table.y;
		if (show_aim_out_line) {
			for (int i = 0; i < 16; ++i) {
				StaticImageParticle.ParticleSprite particle_sprite = particle.alloc();
				if (particle_sprite == null) {
					break;
				}

				particle_sprite.x = screenX;
				particle_sprite.y = screenY;
				particle_sprite.vx = (random.nextFloat() - 0.5f) * 6;
				particle_sprite.vy = (random.nextFloat() - 0.5f) * 6;
				particle_sprite.angle = 360 * random.nextFloat();
				particle_sprite.radiusx = particle_sprite.radiusy = 10 + 5 * random.nextFloat();
				particle_sprite.dismiss = 0.2f + 1.0f * random.nextFloat();
				particle_sprite.alpha = 1.0f;
				particle_sprite.red = 0.4f + 0.8f * random.nextFloat();
				particle_sprite.blue = 0.4f + 0.8f * random.nextFloat();
				particle_sprite.green = 0.4f + 0.8f * random.nextFloat();
			}

		}

		if (mode == GameScene.MODE_LEVEL) {
			if (reward_container.getCount() < MAX_REWARD_CONTAINER_CAPACITY) {
				int value = 1000 * combo;
				TextSprite count = new TextSprite(reward_font);
				count.anchor = 5;
				count.scalex = count.scaley = 0.6f;
				count.setText("+" + value);
				RewardSprite x_sprite = new RewardSprite(null, count, 0, 0, null, 0, 0);
				x_sprite.setPosition(screenX, screenY);

                x_sprite.setType(RewardSprite.TYPE_HIT_BALL);
                reward_container.addChild(x_sprite);

                if (combo > 1) {
                    TextSprite count1 = new TextSprite(reward_font);
                    count1.anchor = 5;
                    count1.scalex = count1.scaley = 0.6f;
                    count1.setText("" + combo);

                    RewardSprite x_sprite1 = new RewardSprite(reward_texture[TEXTURE_COMBO], count1, -45, 0, null, 0, 0);
                    x_sprite1.setPosition(screenX + 10 + 5, screenY + 20 + 5);
                    x_sprite1.setType(RewardSprite.TYPE_HIT_BALL);
                    reward_container.addChild(x_sprite1);
                }
            }
        }
	}

	/**
	 * Called on the UI thread. Each button only records its id for tick to handle.
	 */
	public void showConfirmDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(main);
		alert.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				lastButtonId = BUTTON_ID_YES;
			}
		});

		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				lastButtonId = BUTTON_ID_NO;
			}
		});
		alert.setMessage(R.string.confirm_backtomenu);
		alert.setTitle(R.string.confirm_title);
		alert.show();
	}

	/**
	 * Saved table choice, 0 when none is saved.
	 */
	private int _getTableChoosed() {
		return main.getSharedPreferences(MenuScene.PREFS_NAME, 0).getInt(
				"TABLE", 0);
	}

	private int _getStickChoosed() {
		return main.getSharedPreferences(MenuScene.PREFS_NAME, 0).getInt(
				"STICK", 0);
	}

	/**
	 * Pending dialog button for tick, -1 when none.
	 */
	int lastButtonId=-1;
	/**
	 * Shared aim state. aimPx and aimPy are the contact point, kept inside the unit circle.
	 * aimStrength runs from 0 up to the rule's maximum. Shots and network messages read these.
	 */
	private float aimAngle;
	private float aimPx=0;
	private float aimPy=0;
	private float aimStrength=0;
	public float aimTargetX=0;
	public float aimTargetY=0;
	/**
	 * Id of the spin drag in progress, -1 when none.
	 */
	public int currentBallMotionId=-1;
	/**
	 * Popup that removes itself from reward_container when faded out. It draws an optional count
	 * and icon at fixed offsets, with its own alpha.
	 */
	private final class RewardSprite extends ImageSprite {


        public static final int TYPE_HIT_BALL = 1;
        public static final int TYPE_CENTER_SCREEN = 2;

        private float x_offset = 0;
		private float y_offset = 0;
        private long dur_time = 800;
        private int type = 0;
        private ImageSprite pre_count;
		private float xx, yy;
		private TextSprite count;

		public RewardSprite(TextureRegion texture, TextSprite count,
                            float x_offset, float y_offset,
                            ImageSprite pre_count,
                            float xx, float yy) {
            super(texture);
            this.count = count;
			this.pre_count = pre_count;
            this.x_offset = x_offset;
            this.y_offset = y_offset;
			this.xx = xx;
			this.yy = yy;
		}

		/**
		 * Lifetime in ms: 800 for type 0, 3000 for centered banners, 600 for any other type.
		 */
		public void setType(int type) {
			this.type = type;
			switch (type) {
				case 0:
                    dur_time = 800;
					break;
                case TYPE_CENTER_SCREEN:
                    dur_time = 3000;
					break;
				default:
                    dur_time = 600;
			}
		}

		@Override
		public void tick(long timeSpan) {
			// With under 500 ms left the popup rises 1 px per tick (1.5 for non-zero types). Under
			// 100 ms it also fades 0.02 per tick, so full alpha takes 50 more ticks before
			// removal.
			dur_time -= timeSpan;

			if (dur_time < 100) {
				alpha -= 0.02f;
				if (alpha < 0) {
					reward_container.removeChild(this);
                    return;
				}
			}

			if (dur_time < 500) {
				if(type==0){
					setY(y-1);
				}else{
					setY(y-1.5f);
				}
			}
		}

		@Override
		public void commit(Engine engine, RenderQueueManager rqm) {
			// Count and icon follow the popup each commit and share its alpha.
			super.commit(engine, rqm);
			if (count != null) {
				count.x = x + x_offset;
				count.y = y + y_offset;
				count.alpha = alpha;
				count.commit(engine, rqm);
			}
			if (pre_count != null) {
				pre_count.setPosition(x + xx, y + yy);
				pre_count.setAlpha(alpha);
				pre_count.commit(engine, rqm);
			}
		}
	}
	@Override
	public void resetHoles(PoolHole[] holes) {
		// Positions are computed on the first call only, with both coordinates scaled by
		// table.scalex.
		if (hole_effect_pos_setted == false) {
		  for (int i = 0; i < 6; ++i) {
			  hole_effect[i].setPosition(table.x + holes[i].getX() * table.scalex + effect_x_offset[i], table.y + holes[i].getY() * table.scalex + effect_y_offset[i]);
		  }
		  hole_effect_pos_setted = true;
		}
		// effect types: 1 hole not available, 4 minus ball, 5 add cue
		for (int i = 0; i < 6; ++i) {
			PoolHole hole = holes[i];
			if (hole.effect_type == 1) {
				hole_effect[i].setEffect(1, hole_effect_texture[0]);
				hole_effect[i].show();
			} else if (hole.effect_type == 4) {
				hole_effect[i].setEffect(4, hole_effect_texture[1]);
				hole_effect[i].show();
			} else if (hole.effect_type == 5) {
				hole_effect[i].setEffect(5, hole_effect_texture[2]);
				hole_effect[i].show();
			} else {
				hole_effect[i].dismiss();
			}
		}
	}
	
	/**
	 * Runs each tick in online play. At zero touch locks, and an online 8-ball game marks an
	 * opponent time-out. A robot opponent's turn switch goes through setTurn. Under a NetManager
	 * static flag the timer restarts and the rule switches player.
	 */
	public void timeCountDown(long timeSpan) {
		timeCountingDown -= timeSpan;

        if (timeCountingDown < 0) {
            timeCountingDown = 0;
            setTouchable(false);
			if (rule instanceof PVP8Ball) {
				isOppoOverTime = true;
			}
			if (ItemManager.is_oppo_robot && rule instanceof PVP8Ball) {
				setTurn(1 - table.roundstate.currentPlayer);
			}
			if(NetManager.isGooglePlusPlaying){
				timeCountingDown = TIME_OUT;
				((PVP8Ball) rule).switchPlayer(table.balls, table.roundstate);
			}
        }
        // Share of the turn used: 10000 ms left of 25000 gives 60. The current player's ring shows
        // it, the other ring stays full, and the idle side is dimmed to color_dark.
        float percent = 100 - timeCountingDown * 100.0f / timeCountingDownTotal;
        if (percent > 100) {
            percent = 100;
        }
		if (percent < 0) {
			percent = 0;
		}
        if (table.roundstate.currentPlayer == 0) {
            progress_left.setProgress(percent);
			progress_right.setProgress(100);
			player_icon_left.setColor(1, 1, 1, 1);
			player_icon_right.setColor(color_dark, color_dark, color_dark, 1);
			player_bg_left.setColor(1, 1, 1, 1);
			player_bg_right.setColor(color_dark, color_dark, color_dark, 1);
        } else {
            progress_right.setProgress(percent);
			progress_left.setProgress(100);
			player_icon_right.setColor(1, 1, 1, 1);
			player_icon_left.setColor(color_dark, color_dark,color_dark, 1);
			player_bg_right.setColor(1, 1, 1, 1);
			player_bg_left.setColor(color_dark, color_dark,color_dark, 1);
        }

    }

	/**
	 * Applies a turn stored by an exchange-turn response that came while the table was in state 2:
	 * first the turn, then ball positions, then camp. turn and ballPos are cleared afterwards.
	 */
	@Override
	public void roundOverAndMyTurn() {
		LogUtils.out("======= on round over! and my turn: " + turn);
		if (turn != -1) {
			setTurn(turn);
            timeCountingDown = TIME_OUT;
            aimStrength = 0;
			setTouchable(true);
			if (ballPos != null) {
				table.setBallPos(ballPos);
			}
			try {
				if (camp == 2 || camp == 3) {
					((PVP8Ball.GameRoundState) table.roundstate).campstate = camp;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			turn = -1;
			ballPos = null;
		}
	}
	private List<PoolProto.CCBall> ballPos;
	private int camp;

	/**
	 * Only these response codes reach socketCallBack.
	 */
	@Override
	public boolean accept(int response_apicode) {
		return response_apicode == 103
                 || response_apicode == 109
                || response_apicode == 118
				|| response_apicode == 105
                || response_apicode == 110
				|| response_apicode == 104
				|| response_apicode == 106;
	}

	@Override
	public void socketCallBack(NetConnect.RequestMessage request, NetConnect.ResponseMessage response) throws Exception {
        switch (response.api) {
            case 103:{
                handlePVPResponse(PoolProto.CCPVPResponse.parseFrom(response.content));
                break;
            }

            case 104: {
                handleLeaveRoomResponse(PoolProto.CCLeaveRoomResponse.parseFrom(response.content));
                break;
            }

            case 105: {
                // Win result: reward coins, experience and player info always apply. The game
                // outcome applies only while this scene is current: in states 1 and 3 the game
                // ends now with the right current player; otherwise the winner is stored on the
                // rule.
                PoolProto.CCWinResponse msg = PoolProto.CCWinResponse.parseFrom(response.content);
                PoolProto.CCStatus status = msg.getStatus();
                // On an error nothing is applied.
                if (status.getStatus() == Var.STATUS_ERROR) {
                    String err_reason = status.getErrorReason();
                    LogUtils.out("buy item error:" + err_reason);
                    break;
                }

				int rewardCoins = msg.getRewardCoin();
				ItemManager.getInstance().setReward(rewardCoins,
						msg.getRewardExp());
				ItemManager.getInstance().updatePlayerInfo(
						5, msg.getPlayer(), -1);

                int state = table.roundstate.state;
                LogUtils.out("win response received!  current table:" + state);
				// This is only applied while the game scene is current. Outside states 1 and 3 the winner
				// is stored on the rule; in states 1 and 3 the game is ended now with the matching
				// current player.
				if (main.getCurrentSceneId() == Var.SCENE_GAME) {
					if (state != 3
							&& state != 1) {
						((PVP8Ball) rule).winner = msg.getIsWin() ? 0 : 1;
					} else {
						table.roundstate.currentPlayer = (msg.getIsWin() ? 0 : 1);
						((PVP8Ball) rule).setWin(table.roundstate);
					}
				}
                break;
            }

            case 109: {
                // Camp and positions. Positions apply only when the list has entries, and camps
                // other than 2 or 3 reset to 1.
                PoolProto.CCPVPResponse _res = PoolProto.CCPVPResponse.parseFrom(response.content);
                PoolProto.CCStatus status = _res.getStatus();
                int xstatus = status.getStatus();
                if (xstatus == Var.STATUS_ERROR) {
                    String err_reason = status.getErrorReason();
                    LogUtils.out("===GameScene camp response error reason:" + err_reason);
                } else {
					if (_res.hasData()) {
						List<PoolProto.CCBall> ballPos = _res.getData().getBallPosList();
						if (ballPos != null && ballPos.size() > 0) {
							table.setBallPos(ballPos);
						}
						int camp = _res.getData().getCamp();
						LogUtils.out("========camp response : " + camp);
						try {
							if (camp == 2 || camp == 3) {
								((PVP8Ball.GameRoundState) table.roundstate).campstate = camp;
							} else {
								((PVP8Ball.GameRoundState) table.roundstate).campstate = 1;
							}


						} catch (Exception e) {
							e.printStackTrace();
						}
					}
                }
                break;
            }
            case 110: {


                // Shot answer, matched by transaction id so stale answers do nothing. A rejected
                // shot keeps touch locked with a toast. An accepted one unlocks only when it is
                // this player's turn and balls are not moving in state 2.
                PoolProto.CCShootResponse _res = PoolProto.CCShootResponse.parseFrom(response.content);
                PoolProto.CCStatus status = _res.getStatus();
                int xstatus = status.getStatus();

                LogUtils.out("============shoot_response " + xstatus + "  " + (last_shoot_request_id));
                if (xstatus == Var.STATUS_ERROR) {
                    String err_reason = status.getErrorReason();
                    LogUtils.out("===GameScene exchangeturn error reason:" + err_reason);
                } else {
                    long transaction_id = _res.getTransactionId();
                    boolean is_accept = _res.getIsAccept();
                    LogUtils.out("============shoot_response " + is_accept + "  " + transaction_id);
                    if (transaction_id == last_shoot_request_id) {
                        LogUtils.out("shoot responsed"+table.roundstate.currentPlayer+"  "+table.roundstate.state);
                        last_shoot_request_id = -1;
                        image_connection_is_slow.setVisible(false);
                        time_shoot_response = 0;
                        if (!is_accept) {
                            main.showToast(Var.TOAST_SHOOT_NOT_ACCEPTED, null);
							setTouchable(false);
						} else if (table.roundstate.currentPlayer == 0 && table.roundstate.state != 2) {
                            setTouchable(true);
                            showStrengthBar(true);
                        }
                    }
                }
                break;

            }

			case 106: {
				// Any exchange-turn answer clears the pending shot, even an error.
				last_shoot_request_id = -1;
				image_connection_is_slow.setVisible(false);
				time_shoot_response = 0;

				PoolProto.CCExchangeTurnResponse _res = PoolProto.CCExchangeTurnResponse.parseFrom(response.content);
				PoolProto.CCStatus status = _res.getStatus();
				int xstatus = status.getStatus();
				LogUtils.out(" game scene exchange turn: " + xstatus + "  " + (ItemManager.is_oppo_robot));
				if (xstatus == Var.STATUS_ERROR) {
					String err_reason = status.getErrorReason();
					LogUtils.out("===GameScene exchangeturn error reason:" + err_reason);
				} else {
					if (!ItemManager.is_oppo_robot && rule.isPVPMode()) { // only support PVP
						boolean isMyTurn = _res.getIsTurn();
						LogUtils.out("socket call back : exchange turn " + table.roundstate.state + "  " + isMyTurn);
						// State 2: the turn and data are stored for roundOverAndMyTurn. Otherwise
						// camp, turn and positions apply at once.
						if (table.roundstate.state == 2) {
							// applied by roundOverAndMyTurn once the balls stop
							turn = isMyTurn ? 0 : 1;
							if (_res.hasData()) {
								camp = _res.getData().getCamp();
								ballPos = _res.getData().getBallPosList();
							}else{
								camp = 0;
								ballPos = null;
							}
						} else {
							try {
								int camp = _res.getData().getCamp();
								if (camp == 2 || camp == 3) {
									((PVP8Ball.GameRoundState) table.roundstate).campstate = camp;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							setTurn(isMyTurn ? 0 : 1);
							timeCountingDown = TIME_OUT;
							aimStrength = 0;
							setTouchable(true);
							if (_res.hasData()) {
								table.setBallPos(_res.getData().getBallPosList());
								calcAimTarget();
							}
							turn = -1;
							ballPos = null;
						}
                        LogUtils.out("==========who's turn: " + turn);
                    }
				}
				break;
			}

			case 118: {
				// Opponent chat goes to the right bubble. One error reason starts the reconnect
				// path.
				PoolProto.CCUpdatePlayerResponse msg=PoolProto.CCUpdatePlayerResponse.parseFrom(response.content);
				PoolProto.CCStatus status = msg.getStatus();
				if (status.getStatus() == Var.STATUS_ERROR) {
					String err_reason = status.getErrorReason();
					LogUtils.out("chat reponse error:" + err_reason);
					if (err_reason != null
							&& err_reason
							.equals(Var.ERR_PLAYER_PID_NOT_EXIST)) {
						try {
							Main.app.connectFailed();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
                    final int chatId = msg.getType();
                    showChat(chatId, false);
				}
				break;
		  }
            default:
                break;
        }
    }

}
