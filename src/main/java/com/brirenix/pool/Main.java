/*
 * Runs the pool game as one landscape activity that builds the engine, every scene and the game
 * rules, then switches scenes in response to menus, server messages and arcade progress. A
 * background ConnectThread opens the server connection. tick then drains queued runnables and
 * server responses on the engine's tick thread, handing each response to the listeners that accept
 * its api code, and keeps a heartbeat that reconnects when replies stop. Work that touches Android
 * UI or the ad, billing or rating services is sent as a message to mHandler or posted with
 * runOnUiThread. A purchase is held in a pending field and sent to the server once connected or
 * logged in; it is consumed only after the server's update reply confirms it.
 */
package com.brirenix.pool;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvonia.realmultiplayer.BaseRealTimeGameActivity;
import com.doodlemobile.gamecenter.Platform;
import com.flurry.android.FlurryAgent;
import com.brirenix.pool.rules.LevelRule;
import com.brirenix.pool.rules.PVP8Ball;
import com.brirenix.pool.rules.PoolRule;
import com.brirenix.pool.rules.RuleImplBase;
import com.brirenix.pool.rules.Time8Ball1P;
import com.brirenix.pool.rules.Time9Ball1P;
import com.brirenix.pool.rules.TutorialRule;
import com.brirenix.pool.rules.VsaiRuleBase;
import com.brirenix.pool.scene.DialogBuyCoin;
import com.brirenix.pool.scene.DialogGoogleInvitation;
import com.brirenix.pool.scene.DialogProfile;
import com.brirenix.pool.scene.DialogRating;
import com.brirenix.pool.scene.DialogShop;
import com.brirenix.pool.scene.GameScene;
import com.brirenix.pool.scene.IDialog;
import com.brirenix.pool.scene.LevelScene;
import com.brirenix.pool.scene.MatchingScene;
import com.brirenix.pool.scene.MenuScene;
import com.brirenix.pool.scene.StageScene;
import com.brirenix.pool.util.Purchase;
import com.privalor.basket.GameEngine;
import com.privalor.basket.MotionService;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetConnect;
import com.zentelio.net.NetManager;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Var;
import com.tapjoy.TapjoyConnect;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Registered in onCreate as a NetManager receive listener, so it gets the responses whose api
 * passes accept. As the UnityAds listener it forwards each completed video to the one callback set
 * through SetUnityAdsPlayFinishCallBack.
 */
public class Main extends BaseRealTimeGameActivity implements NetConnect.SocketCallBack,IUnityAdsListener{

	/**
	 * Name of the SharedPreferences file behind every setting, counter and daily flag read or
	 * written here.
	 */
	static final String PREFS_NAME = "Setting";
	/**
	 * API_LEVEL is compared with this before each Platform ad call. Only devices above it create,
	 * pause, resume or destroy Platform, or get ad show and hide messages.
	 */
	public static int PLATFORM_API_LEVEL = 5;
	/**
	 * Read at the very start of onCreate, before the engine is created.
	 */
	public static float density;
    /**
     * Logical drawing width chosen by resize. The logical height is 480 unless widening the width
     * to 720 forces it taller.
     */
    public static float rwidth;
    public static float rheight;
    /**
     * Physical surface size in pixels from the latest resize, used to derive the touch scale.
     */
    public static int width;
    public static int height;  
    public static boolean rated=false;  
    public static boolean google_logined=false;
	/**
	 * Static handle to the running activity, assigned in onCreate after the engine is set up.
	 */
	public static Main app;
	public static int gameTimes = 0;
	/**
	 * Handed to the Platform handler together with the feature-view show message.
	 */
	private static final Rect FEATURE_VIEW_RECT_BOTTOM = new Rect(200, 400, 600, 480);
	/**
	 * Loaded from GamePreferences in onCreate and set after a qualifying purchase. It blocks the
	 * ad show calls, but not the hide calls.
	 */
	private boolean adFree = false;
	
	public LevelRule level_rule;
	public Time8Ball1P rule8;
	public Time9Ball1P rule9;
	public TutorialRule tutorial_rule;
	
	private DialogProfile dialog_profile;
	private DialogBuyCoin dialog_coins;
	private DialogShop dialog_shop;
	private DialogRating dialog_rating;
	private DialogGoogleInvitation dialog_google_invite;
	
	/**
	 * Start time used only to log how long scene construction takes in createScene.
	 */
	private long timeBegin=0;
	/**
	 * Stays -1 until the end of onCreate; GetLoadingFraction measures elapsed time from it.
	 */
	public long timeStart=-1;
	
	public GameLoading loading;
	
	//Menu
	public MenuScene menu_scene;
	public LevelScene level_scene;
	private StageScene stage_scene;
	
	//Game
	public GameScene game_scene;
	private MatchingScene matching_scene;
	
	public static final int EVENT_STAGE_BASE    = 0;
	public static final int EVENT_STAGE_ALL     = 0x04;
	public static final int EVENT_LEAVE_IN_GAME = 0x05;
	public static final int EVENT_BONUS         = 0x06;
	public static final int EVENT_BUTTON_SHOP   = 0x07;
	public static final int SOUND_ID_COLLIDE          = 0;
	public static final int SOUND_ID_COLLIDEEDGE      = 1;
	public static final int SOUND_ID_POT              = 2;
    public static final int SOUND_ID_HIT              = 3;
    public static final int SOUND_ID_HONOR            = 4;
    public static final int SOUND_ID_SHAKE            = 5;
    
	/**
	 * Created lazily on the UI thread the first time connect asks for a dialog, then reused.
	 */
	private ProgressDialog dialog_progress=null;
	/**
	 * Kept from the last connect call. It decides whether a failed connect raises the error toast
	 * and whether a login on the menu moves on to the stage scene.
	 */
	private boolean show_dialog=false;
	
	/**
	 * Filled by other code during a Google session. tick drains it only while
	 * NetManager.isGooglePlusPlaying is set and clears it on every other tick.
	 */
	public ConcurrentLinkedQueue<NetConnect.ResponseMessage> google_response_stack = new ConcurrentLinkedQueue<NetConnect.ResponseMessage>();
	/**
	 * Lets any thread queue work to run at the start of the next tick, in the order it was added.
	 */
	private ConcurrentLinkedQueue<Runnable> runnableList = new ConcurrentLinkedQueue<Runnable>(); 
	/**
	 * Non-null while a connect attempt runs; the thread clears it in its finally block so connect
	 * can start another.
	 */
	private ConnectThread connectThread;
	/**
	 * Countdown in milliseconds until the next heartbeat request; it is reset to 30000 each time
	 * one is sent.
	 */
	private long time_heart_beat=30000;
	private boolean is_heart_beating=false;
	/**
	 * Milliseconds since the last heartbeat reply while is_heart_beating is set; a reply with api
	 * 123 resets it to 0.
	 */
	private long time_heart_beat_response_last=0;
	/**
	 * Used as the difficulty of the next PVP rule built in startPVPGame; it is -1 until something
	 * sets it.
	 */
	public int contest_type=-1;
	
	/**
	 * Makes at most two tries, closing any old connection before each and sleeping 100 ms after a
	 * failed one. The loop does not run at all if NetManager already reports a live connection.
	 */
	private class ConnectThread extends Thread{
		public void run(){
			try{
				int count=0;
				while(!NetManager.getInstance().getStatus() && count<2){
					try{
						NetManager.getInstance().Close_Connection(true);
					}catch(Exception e){
						e.printStackTrace();
					}
					
					boolean connect_status = NetManager.getInstance().Connect();
					if(!connect_status){
						count++;
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else
						break;
				}
				
				LogUtils.out("login scene connect count:"+count);
				
				// count reaches 2 only when both tries fail, since a success breaks out earlier.
				// The error toast is raised only when the caller asked for a dialog.
				if(count>=2 && show_dialog){
					connectFailed();
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try{
					// Cleared even after an exception, so a failed attempt never blocks later
					// connect calls.
					connectThread = null;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The engine and its loading screen are set up before super.onCreate runs, and the static
		// app handle is assigned afterwards.
		density = getResources().getDisplayMetrics().density;

		engine = GameEngine.createLandscapeFullScreen(this);

		engine.setLoading(loading = new GameLoading());
		super.onCreate(savedInstanceState);
		Log.w("tag","on create start");
		long timeBegin = System.currentTimeMillis();
		
		
		// The saved rotation flag is applied here and handed to the menu scene by createScene, so
		// savePreference can write it back.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		boolean auto_rotation = settings.getBoolean("rotation", false);
		setAutoRotation(auto_rotation);
		
	    app=this;
		GamePreferences.init(this);
		adFree = GamePreferences.isAdFree();
		ResourceFileManager.package_name=this.getPackageName();
		SoundManager.getInstance();
		
		// Billing is created only from API level 8; below that, shopping shows a toast instead of
		// reaching purchaseHelper.callBilling.
		purchaseHelper = new PurchaseHelper(this);
		try{ 
			if(API_LEVEL >= 8){
				purchaseHelper.createBilling();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		rule8 = new Time8Ball1P();
		rule9 = new Time9Ball1P();
		
		// Adds this activity to NetManager's listeners, so tick passes it every response whose api
		// passes accept (101 and 112).
		NetManager.getInstance().addRecvMsgListener(this);
		
		// createScene ends by calling loadPreference, so stored settings are applied only after
		// every scene exists.
		createScene(auto_rotation);
		
		// Sound loading is delayed by a second through mHandler, so it runs on the main thread
		// after onCreate has returned.
		mHandler.sendEmptyMessageDelayed(HANDLER_PREPARESOUND,1000);
		Log.w("tag","on create finish7 "+(System.currentTimeMillis()-timeBegin));
		try{ 
			// Platform is configured only above PLATFORM_API_LEVEL, and its creation is delayed 50
			// ms through HANDLER_PLATFORM_CREATE.
			if(Main.API_LEVEL>Main.PLATFORM_API_LEVEL){
				Platform.setFull_Admob_ID3("YOUR_ADMOB_FULLSCREEN_AD_UNIT_ID");
				Platform.setFaceBookADID("YOUR_FACEBOOK_AD_ID");
				Log.w("tag","on create finish8 "+(System.currentTimeMillis()-timeBegin));
				mHandler.sendEmptyMessageDelayed(HANDLER_PLATFORM_CREATE,50);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		Log.w("tag","on create finish8 "+(System.currentTimeMillis()-timeBegin));
		mHandler.sendEmptyMessageDelayed(HANDLER_TAPJOY,1000);
		Log.w("tag","on create finish9 "+(System.currentTimeMillis()-timeBegin));
		
		try {
			// The invitation popup is inflated once and laid over the whole game view, hidden
			// until shown elsewhere; an inflation failure is only printed.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			invitation_popup = inflater.inflate(R.layout.invitation_popup, null);
			invitation_popup.setVisibility(View.GONE);
			addContentView(invitation_popup, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.w("tag","on create finish10 "+(System.currentTimeMillis()-timeBegin));
		
		gameTimes=0;
	    // First connection attempt, made without a progress dialog, so a failure here shows no
	    // toast.
	    connect(false);
		Log.w("tag","on create finish "+(System.currentTimeMillis()-timeBegin));
		
		Log.w("tag", "==== UnityAds onCreate initialize111: "+Main.API_LEVEL);
		// UnityAds is started only from API level 9, with this activity registered as its
		// listener, which onUnityAdsFinish depends on.
		if(Main.API_LEVEL >= 9){
			try{
				UnityAds.initialize(this, "YOUR_UNITY_ADS_GAME_ID", this);
				UnityAds.setListener(this);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// Starts the clock that GetLoadingFraction measures against.
		timeStart = System.currentTimeMillis();
		Log.w("tag","on create finish "+(System.currentTimeMillis()-timeBegin));
		Log.w("tag", "==== UnityAds onCreate initialize222: "+Main.API_LEVEL);
	}


	/**
	 * Builds every scene on the calling thread, and game_scene starts with the timed nine-ball
	 * rule. The level and tutorial rules report their events to game_scene. loadPreference must
	 * stay after the scenes because it writes into menu_scene and game_scene, and the menu becomes
	 * current last.
	 */
	private void createScene(boolean auto_rotation){
		timeBegin=System.currentTimeMillis();
		menu_scene = new MenuScene(this);

		menu_scene.auto_rotation=auto_rotation;
		Log.w("tag","on create finish2 "+(System.currentTimeMillis()-timeBegin));
		
		game_scene = new GameScene(this);
		game_scene.setRule(rule9);
		
		Log.w("tag","on create finish3 "+(System.currentTimeMillis()-timeBegin));
		
		level_rule = new LevelRule();
		level_rule.setEventListener(game_scene);
		Log.w("tag","on create finish4 "+(System.currentTimeMillis()-timeBegin));
		tutorial_rule = new TutorialRule();
		tutorial_rule.setEventListener(game_scene);
		Log.w("tag","on create finish5 "+(System.currentTimeMillis()-timeBegin));

		level_scene = new LevelScene(this);
		matching_scene = new MatchingScene(this);
		stage_scene = new StageScene();
		Log.w("tag","on create finish6 "+(System.currentTimeMillis()-timeBegin));
		loadPreference();
		setCurrentDrawable(menu_scene);
	}
	/**
	 * Runs from HANDLER_PREPARESOUND, so the background music and each effect are registered about
	 * a second after onCreate, under the SOUND_ID_ slots declared above.
	 */
	public void PrepareSound(){
		SoundManager.setBgMusic(this,R.raw.bgmusic);
		SoundManager.setMusicVolume(0.5f);
		SoundManager.prepareSound(SOUND_ID_COLLIDE,this,R.raw.collide);
		SoundManager.prepareSound(SOUND_ID_COLLIDEEDGE,this,R.raw.collideedge);
		SoundManager.prepareSound(SOUND_ID_POT,this,R.raw.pot);
		SoundManager.prepareSound(SOUND_ID_HIT,this,R.raw.hit);
		SoundManager.prepareSound(SOUND_ID_SHAKE,this,R.raw.shake);
		SoundManager.prepareSound(SOUND_ID_HONOR,this,R.raw.honor);
	}
	/**
	 * Returns 1 at once when there is no network or the Platform small full-screen ad is ready.
	 * Otherwise it returns the fraction of 3000 ms elapsed since timeStart, so 1500 ms gives 0.5.
	 * The value is not capped: 4500 ms gives 1.5.
	 */
	public float GetLoadingFraction(){
		if(!CheckNetworkAccess() || Platform.isFullScreenSmallIsReady())
			return 1;
		else{
			return  1.0f*(System.currentTimeMillis()-timeStart)/3000.0f;
		}
	}
	/**
	 * Wi-Fi and mobile are checked separately. An exception during either lookup leaves any flag
	 * not yet read at false, so the result then reflects only what was read before.
	 */
	public boolean CheckNetworkAccess(){
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		   try{
			   ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			   NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			   haveConnectedWifi = networkInfo.isConnected();
		       networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		       haveConnectedMobile = networkInfo.isConnected();
		   }catch(Exception e){
			   e.printStackTrace();
		   }
	       return haveConnectedWifi || haveConnectedMobile;
	}
	
	/**
	 * The show call is posted to the UI thread and skipped when no video is ready; the result
	 * comes back through onUnityAdsFinish.
	 */
	public void ShowRewardVideoUnityAds(){
		 Log.w("tag", "show UnityAds video unity ads!");
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try{
						if(UnityAds.isReady())
							UnityAds.show(Main.this);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
    }
    
    /**
     * Any exception from the SDK counts as not ready.
     */
    public boolean isRewardVideoReady(){
    	boolean ready=false;
    	try{
    		ready=UnityAds.isReady();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return ready;
    }
    
    /**
     * Only one callback is held; a new one replaces the last, and the listener is registered again
     * each time.
     */
    private UnityAdsPlayFinishCallBack unityAdsPlayFinishCallBack;
    public void SetUnityAdsPlayFinishCallBack(UnityAdsPlayFinishCallBack callback){
    	unityAdsPlayFinishCallBack=callback;
		UnityAds.setListener(this);
		Log.w("tag", "set UnityAds CallBack = "+callback+"  mainApp="+app);
    }
	@Override
	public void onUnityAdsReady(String s) {
		Log.w("tag", "UnityAds onUnityAdsReady"+s);
	}
	@Override
	public void onUnityAdsStart(String s) {
		Log.w("tag", "onUnityAdsStart"+s);
	}
	@Override
	public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
		Log.w("tag", "UnityAds onUnityAdsFinish callback="+unityAdsPlayFinishCallBack+"  mainApp="+app);
		if(finishState == UnityAds.FinishState.COMPLETED){
			try{
				if(unityAdsPlayFinishCallBack != null)
					unityAdsPlayFinishCallBack.OnUnityAdsFinish();
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			Log.w("tag", "unity ads finish state error: "+s+" finishState= "+finishState);
		}
	}
	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
		Log.w("tag", "onUnityAdsError"+unityAdsError+s);
	}
	
	public interface UnityAdsPlayFinishCallBack{
    	public void OnUnityAdsFinish();
    }


	/**
	 * Each dialog is created on its first request, tagged with its id and cached, so later calls
	 * return the same instance. An id with no case gives null.
	 */
	@Override
	public IDialog getDialog(int dialog_id) {
		IDialog dialog=null;
		switch(dialog_id){
		case Var.DIALOG_PROFILE:
			if(dialog_profile==null){
				dialog_profile=new DialogProfile();
				dialog_profile.setDialogId(dialog_id);
			}
			dialog=dialog_profile;
			break;
		case Var.DIALOG_BUY_COINS:
			if(dialog_coins==null){
				dialog_coins=new DialogBuyCoin();
				dialog_coins.setDialogId(dialog_id);
			}
			dialog=dialog_coins;
			break;
		case Var.DIALOG_SHOP:
			if(dialog_shop==null){
				dialog_shop=new DialogShop(dialogStage);
				dialog_shop.setDialogId(dialog_id);
			}
			dialog=dialog_shop;
			break;
		case Var.DIALOG_RATING:
			if(dialog_rating==null){
				dialog_rating=new DialogRating();
				dialog_rating.setDialogId(dialog_id);
			}
			dialog=dialog_rating;
			break;	
		case Var.DIALOG_GOOGLE_INVITE:
			if(dialog_google_invite==null){
				dialog_google_invite=new DialogGoogleInvitation();
				dialog_google_invite.setDialogId(dialog_id);
			}
			dialog=dialog_google_invite;
			break;
		}
		return dialog;
	}
	/**
	 * The toast id becomes the handler message's what, so it must match a case in MyHandler. extra
	 * travels as msg.obj, which the opponent-breaking and foul-reason cases read.
	 */
	public void showToast(int TOAST_ID,Object extra){
		LogUtils.out("shot toast "+TOAST_ID);
		mHandler.sendMessage(mHandler.obtainMessage(TOAST_ID,extra));
	}
	
	public void showToastDelay(int TOAST_ID,Object extra,long time_delay){
		mHandler.sendMessageDelayed(mHandler.obtainMessage(TOAST_ID,extra),time_delay);
	}
	
	
	/**
	 * show_dialog is overwritten even while a thread is already running, so the latest caller
	 * decides how that attempt's failure or login is handled. A second thread never starts while
	 * one is active.
	 */
	public void connect(boolean showDialog){
		show_dialog=showDialog;
		LogUtils.out(" try to connect to server: "+connectThread);
		if(connectThread==null){
			if(showDialog){
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(dialog_progress==null){
							dialog_progress=new ProgressDialog(
									Main.this);
							dialog_progress.setMessage(getText(R.string.connecting));
						}
						dialog_progress.show();
					}
				});
			}
			connectThread = new ConnectThread();
			connectThread.start();
		}
	}
	
	
	@Override
	public boolean accept(int response_apicode) {
		return response_apicode==101 ||
			   response_apicode==112;
	}
	
	
	@Override
	public void socketCallBack(NetConnect.RequestMessage request,NetConnect.ResponseMessage response) throws Exception {
		if(response.api == 101){
			PoolProto.CCLoginResponse msg=PoolProto.CCLoginResponse.parseFrom(response.content);
			PoolProto.CCStatus status=msg.getStatus();
			// Any status but an error counts as a successful login.
			if(status.getStatus()==Var.STATUS_ERROR){
				String err_reason=status.getErrorReason();
				LogUtils.out("main login error:"+err_reason);
				hideProgressDialog();
			}else{
				ItemManager.getInstance().updatePlayerInfo(1, msg.getPlayer(),msg.getCurrTimestamp());
				// A purchase stored while the connection was down is sent for verification once
				// login succeeds.
				if(purchase!=null){
					sendPurchaseInfoToServerToVerifyAndConsume(purchase);
				}
				
				// A login that reports a new user while a PVP game is on screen ends that game and
				// goes to the stage scene.
				if(!msg.getOldUser() && getCurrentSceneId()==Var.SCENE_GAME){
					if(game_scene.rule instanceof PVP8Ball){
						showToast(Var.TOAST_SYSTEM_NOT_MATCH, null);
						gotoScene(Var.SCENE_STAGE);
					}
				}
				
				// A login started with a progress dialog from the menu closes the dialog and moves
				// to the stage scene; a silent reconnect does neither.
				if(getCurrentSceneId()==Var.SCENE_MENU && show_dialog){
					hideProgressDialog();
					gotoScene(Var.SCENE_STAGE);
				}
				
			}
		}else if(response.api == 112 && purchase!=null){
			PoolProto.CCUpdatePlayerResponse msg=PoolProto.CCUpdatePlayerResponse.parseFrom(response.content);
			PoolProto.CCStatus status=msg.getStatus();
			// Status 0 is only logged; credit is given only when the status is exactly 1.
			if(status.getStatus()==0){
				String err_reason=status.getErrorReason();
				LogUtils.out("main login error:"+err_reason);
			}else{
				if(status.getStatus()==1 && purchase!=null){
					try{
						LogUtils.out("purchase MainActivity socket callback!");
						try{
							Map<String,String> map=new HashMap<String,String>();
							map.put("purchase", purchase.getSku());
							FlurryAgent.logEvent("purchase", map);
						}catch(Exception e){
							e.printStackTrace();
						}
						
						try{
							String sku=purchase.getSku();
							// Every sku except those at indexes 0 and 6 turns ads off, and the
							// flag is saved through GamePreferences so it survives restarts.
							if(!sku.equals(PurchaseHelper.sku_ids[0]) 
									&& !sku.equals(PurchaseHelper.sku_ids[6])){
								adFree=true;
								GamePreferences.setAdFree(adFree);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						
						try{
							String sku=purchase.getSku();
							// Only the first six skus add to the FREEC count: a match at index 2
							// adds COUNT[2] to the stored total and saves it. Later skus add
							// nothing here.
							for(int i=0;i<6;i++){
								if(sku.equals(PurchaseHelper.sku_ids[i])){
									long total=loadCount();
									total+=PurchaseHelper.COUNT[i];
									saveCount(total);
									break;
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						
						
						// The pending purchase is cleared before consumption, so a second 112
						// reply cannot credit it again. The consume call runs on the UI thread.
						final Purchase consumed=purchase;
						purchase=null;
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								try{
									LogUtils.out("MainActivity start consume purchase!");
									purchaseHelper.consumeAsync(consumed);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						});
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The dismiss is posted to the UI thread, so this can be called from the connect thread or
	 * tick. It does nothing when no dialog is showing.
	 */
	public void hideProgressDialog(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try{
					if(dialog_progress!=null && dialog_progress.isShowing())
						dialog_progress.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Called from the connect thread and when a heartbeat send throws; both UI steps are posted to
	 * the UI thread.
	 */
	public void connectFailed(){
		hideProgressDialog();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Main.this, "network error!", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
	/**
	 * The runnable runs during the next tick, on the same thread that processes server responses,
	 * which keeps network requests in step with response handling.
	 */
	public void postRunnable(Runnable runnable){
		runnableList.add(runnable);
	}
	
	
	@Override
	public void tick(long timeSpan) {
		// Each tick runs in this order: queued runnables, the Google-session queue, NetManager
		// messages, the silence check on heartbeat replies, then the heartbeat countdown.
		super.tick(timeSpan);
		
		// Runnables are polled until the queue is empty, so one added during the drain also runs
		// this tick. An exception in one is printed and the rest still run.
		while(true){
			Runnable runnable=runnableList.poll();
			if(runnable==null)
				break;
			
			if(runnable!=null){
				try{
					runnable.run();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		
		}
		
		Map<NetConnect.SocketCallBack,NetConnect.SocketCallBack> listeners = NetManager.getInstance().getRecvListeners();
		NetConnect.ResponseMessage response = null;
		
		if(NetManager.isGooglePlusPlaying){
			try{
				while((response = google_response_stack.poll()) != null){
						LogUtils.out("====thread(render) proccess response:"+response.api);
						// api 401 closes the connection and calls kickOff; 123 is a heartbeat
						// reply and only resets the silence counter.
						if(response.api == 401){
							new RuntimeException().printStackTrace();
							NetManager.getInstance().Close_Connection(true);
							kickOff();
						}else if(response.api == 123){
							time_heart_beat_response_last=0;
						}else if(response.api == 102){
							int sceneId = getCurrentSceneId();
							PoolProto.CCMatchResponse _res = PoolProto.CCMatchResponse.parseFrom(response.content);
							// A match response starts a PVP game only when the game scene is not
							// already current.
							if(sceneId != Var.SCENE_GAME){
								startPVPGame(_res.getIsFirst(),_res.getBallPosList(),_res.getInitState(),_res.getInitCamp());
							}
						}else{
							// Every other Google-session response goes straight to game_scene,
							// without the accept check.
							game_scene.socketCallBack(null,response);
						}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			google_response_stack.clear();
		}
		
		
		
		// Every waiting response is drained. 401 and 123 are handled here and never reach the
		// listeners. Any other code goes to each listener whose accept returns true, and one
		// listener's exception does not stop the rest.
		while(((response = NetManager.getInstance().On_Message()) != null)){
			  LogUtils.out("====thread(render) proccess response:"+response.api);
			  if(response.api == 401){
				new RuntimeException().printStackTrace();
				NetManager.getInstance().Close_Connection(true);
				kickOff();
			  }else if(response.api == 123){
				time_heart_beat_response_last=0;
			  }else{
					for(NetConnect.SocketCallBack r:listeners.values()){
						try{
							if(r.accept(response.api)){
								r.socketCallBack(null,response);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
			  }
		}			
		
		// The counter keeps growing between beats until a 123 reply resets it, so it measures time
		// since the last reply. Beyond Var.TIME_HEART_BEAT_NOT_RESPONSE it closes the connection
		// and starts a reconnect without a dialog.
		if(is_heart_beating){
			time_heart_beat_response_last+=timeSpan;
			if(time_heart_beat_response_last > Var.TIME_HEART_BEAT_NOT_RESPONSE){
				LogUtils.out("heart beat long time no reponse!!");
				time_heart_beat_response_last=0;
				is_heart_beating=false;
				NetManager.getInstance().Close_Connection(true);
				connect(false);
			}
		}
		
		// Heartbeats go out only while connected and logged in with a unique id. Tick time counts
		// down from 30000 ms, so 16 ms ticks send one on the 1876th tick, the first time the
		// countdown drops below zero.
		if(NetManager.getInstance()!=null && NetManager.getInstance().getStatus()){
			if(ItemManager.getInstance()!=null && ItemManager.getInstance().getUniqueId()!=null){
				time_heart_beat-=timeSpan;
				if(time_heart_beat<0){
					try{
						NetManager.getInstance().heartBeatRequest(null);
					}catch(Exception e){
						e.printStackTrace();
						connectFailed();
					}
					time_heart_beat=30000;
					is_heart_beating=true;
					
				}
			}
		}
		
	}

	
	public void kickOff(){
		LogUtils.out(">>>>>>>>>>>>>>>>>>>>>>>> kick off <<<<<<<<<<<<<<<<<<<<<<<<<<");
	}
	
	
	/**
	 * One of Var's SCENE_ ids, or -1 for no known scene.
	 */
	public int getCurrentSceneId(){
		int id=-1;
		// Each check is an instanceof test in this order; a drawable matching none of them,
		// including the dialog stage, gives -1.
		if(currentDrawable!=null){
			if(currentDrawable instanceof MenuScene){
				id = Var.SCENE_MENU;
			}else if(currentDrawable instanceof GameScene){
				id = Var.SCENE_GAME;
			}else if(currentDrawable instanceof MatchingScene){
				id = Var.SCENE_MATCHING;
			}else if(currentDrawable instanceof LevelScene){
				id = Var.SCENE_LEVEL;
			}else if(currentDrawable instanceof StageScene){
				id = Var.SCENE_STAGE;
			}
		}
		return id;
	}
	
	@Override
	public void setCurrentDrawable(Drawable drawable) {
		// After the base switch, the scene's own show runs. The menu also hides the feature ad,
		// and the matching scene receives the last win flag from ItemManager.
		super.setCurrentDrawable(drawable);
		
		if(drawable instanceof MenuScene){
			hideFeatureGame();
			menu_scene.show();
		}else if(drawable instanceof StageScene){
			stage_scene.show();
		}else if(drawable instanceof MatchingScene){
			matching_scene.show(ItemManager.getInstance().is_win);
		}
	}

	/**
	 * Set by resize when touch coordinates must be scaled from the physical surface to the logical
	 * size.
	 */
	boolean needScale=false;
	/**
	 * Logical height is fixed at 480 and the width follows the aspect ratio, raised to at least
	 * 720. For 800x480 the size stays 800x480 with scale 1. For 1280x720 the width becomes 853.3
	 * and both scales are about 0.667. For 640x480 the width starts at 640, so it is raised to 720
	 * with height 540, giving both scales 1.125.
	 */
	void resize(int w, int h) {
		width = w;
		height = h;
		
	   if(h == 480){
			needScale = false;
	   }else{
		    needScale = true;
	   }
	    
	    	rheight = 480;
	    	rwidth = rheight/h*w;
	    	if(rwidth<720){
	    		needScale = true;
				rheight = 720/rwidth*rheight;
				rwidth = 720;
	    	}
        
			// Every scene and the dialog stage get the same logical size; any new scene needs a
			// setSize call added here.
			dialogStage.setSize(rwidth, rheight);
			
			loading.setSize(rwidth, rheight);
			menu_scene.setSize(rwidth, rheight);
			game_scene.setSize(rwidth, rheight);
			level_scene.setSize(rwidth, rheight);
			stage_scene.setSize(rwidth, rheight);
			matching_scene.setSize(rwidth, rheight);
	       
			if(needScale){
				MotionService.xScale=rwidth/width;
				MotionService.yScale=rheight/height;
			}else{
				MotionService.xScale=1;
				MotionService.yScale=1;
			}
			SpriteBase.forceNeedRecommit = true;
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		super.onSurfaceChanged(gl, w, h);
	    resize(w, h);
		Log.w("tag","on surface changed!!!!!");
	}
	
	public void onSurfaceChanged(GL20 gl, int w, int h){
		super.onSurfaceChanged(gl, w, h);
		resize(w, h);
		Log.w("tag","on surface changed!!!!!");
	}
	
	/**
	 * Only clears the colour buffer to transparent black; scene drawing happens elsewhere.
	 */
	public void onDrawFrame(GL10 gl) {
	      gl.glClearColor(0f, 0f, 0f, 0f);
	      gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }
	
    public void onDrawFrame(GL20 gl){
    	gl.glClearColor(0f, 0f, 0f, 0f);
	    gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }
    

	
	/**
	 * The dialog stage sees a touch first, and the current scene gets it only when no dialog
	 * consumes it or the stage is absent.
	 */
	public void onTouchDown(int index)
	{	
		if ( dialogStage==null || !dialogStage.onTouchDown(index)){
			if(currentDrawable!=null)
				currentDrawable.onTouchDown(index);
		}
	}
	

	/**
	 * While a Platform full-screen ad shows, any key hides it and is consumed. Otherwise only the
	 * back key is offered, first to the dialog stage and then to the current scene. Anything they
	 * do not consume falls through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(API_LEVEL>PLATFORM_API_LEVEL && 
				(Platform.isFullScreenSmallShowing() || Platform.isFullScreenShowing()) ){
			mHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
			return true;
		}else{
			LogUtils.out("on key up: "+keyCode+"  4");
			if ((KeyEvent.KEYCODE_BACK == keyCode) && ( ( dialogStage!=null && dialogStage.onKeyEvent(keyCode, event)) || (currentDrawable!=null && currentDrawable.onKeyEvent(keyCode, event)))){
				return true;
			}
			LogUtils.out("on key up2");
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * isPractice and not_ai_player_count are static, so setting them here affects every rule
	 * instance that reads them. The rule starts with no winner and takes contest_type as its
	 * difficulty.
	 */
	public void startPVPGame(boolean isFirst,List<PoolProto.CCBall> ballPosList,int init_state,int init_camp){
		RuleImplBase.isPractice = true;
		PVP8Ball rule=new PVP8Ball();
		rule.winner=-1;
		rule.difficulty=contest_type;
		rule.init_state=init_state;
		rule.init_camp=init_camp;
		rule.initBallPos(ballPosList,isFirst);
		VsaiRuleBase.not_ai_player_count=2;
		
		LogUtils.out("init state: "+init_state+"  init_camp:"+init_camp);
		startGame(rule);
	}
	
	/**
	 * The level table index applies only when the rule is level_rule; any other rule gets -1. The
	 * scene is started before it becomes current.
	 */
	public void startGame(PoolRule rule){
		game_scene.setRule(rule);
		if(rule==level_rule)
		    game_scene.setTables(level_scene.getTableIndex());
		else
			game_scene.setTables(-1);
		game_scene.start();
		setCurrentDrawable(game_scene);
	}
	
	/**
	 * SCENE_GAME and SCENE_LEVEL have no case and leave the scene unchanged; games start through
	 * startGame and the level scene through backToLevelLayer.
	 */
	public void gotoScene(int scene_id){
	    LogUtils.out("goto scene: "+scene_id);
		switch (scene_id) {
		case Var.SCENE_MENU:
			hideFeatureGame();
			setCurrentDrawable(menu_scene);
			break;
		case Var.SCENE_MATCHING:
			setCurrentDrawable(matching_scene);
			break;
		case Var.SCENE_STAGE:
			setCurrentDrawable(stage_scene);
			break;
		default:
			break;
		}
	}
	
	public void gotoInvitationStage(){
		showDialogX(Var.DIALOG_GOOGLE_INVITE,true);
	}
	
	private int arcade_stage;
	private int arcade_level;
	
	/**
	 * When the data fails to load, only a toast is shown and arcade_stage and arcade_level keep
	 * their previous values, so nextLevel and saveScore still refer to the last loaded level.
	 */
	public void startGameInArcadeMode(final int stage,final int level){
		String datas = LevelManager.getInstance().loadData(this, level, stage);
		boolean data_loaded = level_rule.init(stage, level, datas);
		if (data_loaded) {
			arcade_stage = stage;
			arcade_level = level;
			startGame(level_rule);
		
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(Main.this, "load data error..",
							Toast.LENGTH_LONG).show();
				}
			});
			
		}
	}
	
	/**
	 * Stage 0 levels below 11 use 25000/50000 for two and three stars, so 30000 gives 2.
	 * Elsewhere, tables with fewer than 11 balls use 35000/70000 and the rest use 50000/90000, so
	 * 60000 on a 15-ball table gives 2. Every score earns at least one star.
	 */
	public int saveScore(int score){
		int star_count=1;
		if(arcade_stage==0 && arcade_level<11){
			if(score>=50000){
				star_count=3;
			}else if(score>=25000){
				star_count=2;
			}else{
				star_count=1;
			}
		}else{
			int ball_count=level_rule.getBallCount();
			if(ball_count<11){
				if(score>=70000){
					star_count=3;
				}else if(score>=35000){
					star_count=2;
				}else{
					star_count=1;
				}
			}else{
				if(score>=90000){
					star_count=3;
				}else if(score>=50000){
					star_count=2;
				}else{
					star_count=1;
				}
			}
		}
		
		// Levels are saved zero-based, so arcade level 5 is stored at index 4.
		if(level_scene!=null)
			level_scene.saveScore(arcade_stage, arcade_level-1, score, star_count);
		return star_count;
	}

	
	public void nextLevel(){
		// Each stage has 30 levels. From level 30 only a toast shows; otherwise the next level
		// loads through startGameInArcadeMode, which keeps the current level if that fails.
		if (arcade_level + 1 > 30) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(Main.this,
							"You reached the max level of this stage.",
							Toast.LENGTH_LONG).show();
				}
			});
		} else {
			startGameInArcadeMode(arcade_stage, arcade_level + 1);
		}
	}
	
	public void backToLevelLayer(){
		// Shows the feature ad and rebuilds the table and level panel before the level scene
		// becomes current.
		showFeatureGame();
		level_scene.initTable();
		level_scene.initLevelPanel(level_scene.getTableIndex());
		setCurrentDrawable(level_scene);
	}
	
	private boolean focus = false;
	 @Override
	 public void onWindowFocusChanged(boolean hasFocus)
	 {
		  super.onWindowFocusChanged(hasFocus);
		  focus = hasFocus;
		  if(focus){
			  SoundManager.onResume();
		  }else{
			  SoundManager.onPause();
		  }
	 }
	
	@Override
	public void onStop() {
		// Settings are written on every stop, not only on exit.
		super.onStop();
		savePreference();
		FlurryAgent.onEndSession(this);
	}
	

	@Override
	public void onPause() {
		super.onPause();
		
		if(API_LEVEL>PLATFORM_API_LEVEL)
    	     Platform.onPause();
		
		// The game is paused only when the game scene is current.
		if(game_scene!=null && game_scene==currentDrawable){
			game_scene.pause();
		}
	
	}

	@Override
	public void onResume() {
		if(focus)
			SoundManager.onResume();
		if(API_LEVEL>PLATFORM_API_LEVEL)
    	     Platform.onResume();
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onDestroy() {
		// Shared singletons, billing and platform state are released. If the game scene is still
		// current and its round state is not 4, the first player's score is saved through the menu
		// scene.
		super.onDestroy();
		LogUtils.out("on destroy");
		GamePreferences.dispose();
		SoundManager.dispose();
		
		if(API_LEVEL>PLATFORM_API_LEVEL)
    	     Platform.onDestroy();
		
		NetManager.dispose();
		ItemManager.dispose();
		
		purchaseHelper.onDestroy();
		
		PoolHelper.onDestroy();
		
		if(game_scene!=null && game_scene==currentDrawable){
			if(game_scene.table.roundstate.state!=4)
			   menu_scene.saveScore(game_scene.table.roundstate.playerScore[0]);
		}
		System.gc();
	}

	public void setAimOutLineVisible(boolean show){
		if(game_scene!=null){
			game_scene.show_aim_out_line=show;
		}
	}
	
	public void setAutoRotation(boolean auto_rotation){
		try{
			// Sensor landscape is requested only from API level 9 with rotation on; otherwise
			// orientation is fixed landscape.
			if(auto_rotation && API_LEVEL>=9){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The key changes with each local calendar day, so a new day reads the default 0 and returns
	 * false until SetTodayFreeVideoCollected stores 1.
	 */
	public boolean IsTodayFreeVideoCollected(){
		String key="freeVideo"+GetCurrentDateString();
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		int value=settings.getInt(key, 0);
		return value==1;
	}
	
	public void SetTodayFreeVideoCollected(){
		String key="freeVideo"+GetCurrentDateString();
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		settings.edit().putInt(key, 1).commit();
	}
	
	private String GetCurrentDateString(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		String today = sdf.format(cal.getTime());
		Log.w("tag", "taday is "+ today);
		return today;
	}

	
	/**
	 * Must run after menu_scene and game_scene exist, since it writes into both. On the first open
	 * the flag is stored as false and rated is set false; on every later open rated becomes true
	 * whatever was stored. FREEC defaults to 3.
	 */
	public void loadPreference(){
		LogUtils.out("=pool master load preference");
		try{
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		    SoundManager.setMusicOn(settings.getBoolean("Music", false));
			SoundManager.setSoundOn(settings.getBoolean("Sound", true));
			rated=settings.getBoolean("rated", false);	
			menu_scene.difficulty=settings.getInt("Difficulty",0);
			menu_scene.show_aim_out_line=settings.getBoolean("ShowAimLine", false);
			game_scene.show_aim_out_line=menu_scene.show_aim_out_line;
			guideShowed=settings.getBoolean("Guided", false);
			guideVSOnlineShowed=settings.getBoolean("GuideVS", false);
			
			free_count   = settings.getLong("FREEC",3);
			
			menu_scene.resetPitchons();
			menu_scene.isFirstOpen=settings.getBoolean("isFirstOpen", true);
			google_logined = settings.getBoolean("GoogleGames", false);
			
			if(menu_scene.isFirstOpen){
				settings.edit().putBoolean("isFirstOpen", false).commit();
				rated=false;
			}else{
				rated=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	/**
	 * The FREEC count is not written here; saveCount stores it each time it changes.
	 */
	public void savePreference(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
	    SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("rated", rated);
	    editor.putBoolean("Sound", SoundManager.isSoundOn());
        editor.putBoolean("Music", SoundManager.isMusicOn());
		editor.putBoolean("Guided", guideShowed);
		editor.putBoolean("GuideVS", guideVSOnlineShowed);
		editor.putInt("Difficulty", menu_scene.difficulty);
		editor.putBoolean("ShowAimLine", menu_scene.show_aim_out_line);
        editor.putBoolean("rotation", menu_scene.auto_rotation);
        editor.putBoolean("GoogleGames", google_logined);
        editor.commit();
	}
	
	   private static final String chip ="chip";
	   /**
	    * Stores count XOR the hash of "chip", and XORing again on read restores it: count c is
	    * stored as c^h and read as (c^h)^h = c. A stored 0 reads as 0, and a decoded value that is
	    * negative or at least 10000000 also reads as 0.
	    */
	   public int getChipCount(){
			 SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			 int chip1=0;
			 int xp = settings.getInt("XP", 0);
			 if(xp!=0){
				 chip1 = xp ^ chip.hashCode();
				 if(chip1 < 0){
					 chip1=0;
				 }else if(chip1>=10000000){
					 chip1=0;
				 }
			 }
			 return chip1;
   }
   public void setChipCount(int count){
			 SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			 if(count==0){
				 settings.edit().putInt("XP", 0).commit();
			 }else{
				 settings.edit().putInt("XP", count ^ chip.hashCode()).commit();
			 }
	}
 
  public long free_count=0;
  /**
   * Rereads the stored count and refreshes free_count; without a stored value it gives 3.
   */
  public long loadCount(){
	 SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
	 free_count   = settings.getLong("FREEC",3);
	 return free_count;
 }
 
 public void saveCount(long count){
	 free_count=count;
	 SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
     SharedPreferences.Editor editor = settings.edit();
     editor.putLong("FREEC", free_count);
     editor.commit();
 }

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any other id yields null, so the system shows no dialog for it.
		Dialog dialog=null;
		switch(id){
		// This id belongs to the Android showDialog() numbering, which its handler message
		// triggers. It is separate from the IDialog ids used by getDialog and showDialogX.
		case Var.DIALOG_ORIGINAL_CHANGE_NAME:
			dialog=new DialogEditName(this);
			break;
		}
		return dialog;
	}
	
	
	
	public boolean guideShowed=false;
	public boolean guideVSOnlineShowed=false;

	
	/**
	 * Types from Var.CONTEST_JUNIOR to Var.CONTEST_SENIOR log a per-type event name; the other
	 * listed constants log fixed names, and any other value logs nothing.
	 */
	public void flurryLogEvent(int type){
		try{
			if(type>=Var.CONTEST_JUNIOR && type<=Var.CONTEST_SENIOR){
				FlurryAgent.logEvent("enterstage"+type);
			}else if(type==EVENT_STAGE_ALL){
				FlurryAgent.logEvent("entermatch");
			}else if(type==EVENT_LEAVE_IN_GAME){
				FlurryAgent.logEvent("leaveingame");
			}else if(type==EVENT_BONUS){
				FlurryAgent.logEvent("bonus");
			}else if(type==EVENT_BUTTON_SHOP){
				FlurryAgent.logEvent("buttonshop");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike CheckNetworkAccess, this looks only at the active network, and having no active
	 * network counts as disconnected.
	 */
	public boolean isNetworkAccess(){
		boolean isNetwork=false;
		try{
			ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mConnectivity.getActiveNetworkInfo();
			if(info!=null){
				isNetwork=info.isConnected();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isNetwork;
	}
	
	/**
	 * The purchase awaiting server confirmation. It is set by
	 * sendPurchaseInfoToServerToVerifyAndConsume and cleared only by a status-1 update reply.
	 */
	private Purchase purchase=null;
	/**
	 * Created while the activity is constructed, so it binds to the main thread's looper and every
	 * handleMessage runs on the UI thread.
	 */
	public Handler mHandler = new MyHandler();
	
	/**
	 * These ids share one switch with Var's toast and dialog ids, so a clash would not compile.
	 */
	private final int HANDLER_RATING=100;
	private final int HANDLER_FEATURE_VIEW_SHOW=101;
	private final int HANDLER_FEATURE_VIEW_HIDE=102;
	private final int HANDLER_MOREGAMES=103;
	private final int HANDLER_FULL_SCREEN_SMALL_SHOW=105;
	private final int HANDLER_FULL_SCREEN_SMALLEXIT_SHOW=106;
	private final int HANDLER_FULL_SCREEN_SMALL_HIDE=107;
	private final int HANDLER_TAPJOY=110;
	private final int HANDLER_PREPARESOUND=111;
	private final int HANDLER_PLATFORM_CREATE=112;
	
	private class MyHandler extends Handler{
          public void handleMessage(Message msg){
        	  // Every case runs inside one try, so a failing message is printed and the handler
        	  // keeps working. Except for the small full-screen show, the Platform cases forward
        	  // their codes only when Platform has an activity.
        	  try{
        		  Log.w("tag", "handleMessage" + msg.what);
	        	  switch(msg.what){
				  case Var.TOAST_ACCEPT_ERROR:
					  Toast.makeText(Main.this, "server error!", Toast.LENGTH_LONG).show();
					  break;
				  case Var.TOAST_MATCH_FAILED:
					  Toast.makeText(Main.this, "match failed!", Toast.LENGTH_LONG).show();
					  break;
				  case Var.TOAST_SHOOT_NOT_ACCEPTED:
					  Toast.makeText(Main.this, "data lost", Toast.LENGTH_LONG).show();
					  break;
				  case Var.TOAST_YOU_ARE_BREAKINGOFF:
					  Toast.makeText(Main.this, "Lucky, you are breaking!", Toast.LENGTH_LONG).show();
					  break;
				  case Var.TOAST_OPPO_ARE_BREAKINGOFF:
					  Toast.makeText(Main.this, msg.obj+" is breaking", Toast.LENGTH_LONG).show();
					  break;
				  case Var.TOAST_CONNECTION_IS_SLOW:
					  Toast.makeText(Main.this, "connection is slow, please wait...", Toast.LENGTH_SHORT).show();
					  break;
				  case Var.TOAST_FOULED_REASON:
					  Toast.makeText(Main.this, (String)msg.obj, Toast.LENGTH_LONG).show();
					  break;
				  case Var.DIALOG_ORIGINAL_CHANGE_NAME:
					  showDialog(Var.DIALOG_ORIGINAL_CHANGE_NAME);
					  break;	
				  case Var.TOAST_NO_NETWORK_ACCESS:
					  Toast.makeText(Main.this, "no network access!", Toast.LENGTH_LONG).show();
					  break;
				  case Var.TOAST_OPPO_LEFT_ROOM:
					  Toast.makeText(Main.this, "opponent has left this room", Toast.LENGTH_LONG).show();
					  break;
				  case Var.TOAST_OPPO_LEFT_ROOM_AFTER_GAME:
					  Toast.makeText(Main.this, ItemManager.getInstance().getOppoUserName()+" left room", Toast.LENGTH_SHORT).show();
					  break;
				  case Var.TOAST_OPPO_LEFT_ROOM_IN_GAME:
					  Toast.makeText(Main.this, ItemManager.getInstance().getOppoUserName()+" left room, you win!", Toast.LENGTH_LONG).show();
					  break;
				  case Var.TOAST_PURCHASE_NOT_SUPPORTED:
					  Toast.makeText(Main.this, "purchase is not supported.", Toast.LENGTH_LONG).show();
					  break;
				  case Var.TOAST_BONUS_NOT_READY:
					  Toast.makeText(Main.this, "Bonus is not ready!", Toast.LENGTH_LONG).show();
					  break;
				  case Var.TOAST_BUY_STICK_ERROR:
					  Toast.makeText(Main.this, "buy stick failed!", Toast.LENGTH_LONG).show();
					  break;
				  case Var.TOAST_SYSTEM_NOT_MATCH:
					  Toast.makeText(Main.this, "You have disconnected for 30 seconds, the match is over.", Toast.LENGTH_SHORT).show();
					  break;
				  case Var.TOAST_RECONNECT:
					  Toast.makeText(Main.this, "connection lost, trying to reconnect!", Toast.LENGTH_SHORT).show();
					  break;
				  case Var.TOAST_NO_GOOGLE_PLAY_SERVICES_INSTALLED:
					  Toast.makeText(Main.this, "Sorry, GooglePlayServices is not available!", Toast.LENGTH_LONG).show();
					  // msg.obj must be an Integer here, as the error code for the Play services
					  // dialog.
					  GooglePlayServicesUtil.showErrorDialogFragment(((Integer)msg.obj).intValue(), Main.app, -1);
					  break;

				case HANDLER_RATING:
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The store link is built from this app's package name; a failure to open
						// it, such as having no store app, shows a toast instead.
						String url = "market://details?id=" + getPackageName();
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(Main.this, "Market Not Work", Toast.LENGTH_LONG)
								.show();
					}
					break;
				case HANDLER_FEATURE_VIEW_SHOW:
					LogUtils.out("show feature view!");
					try {
						if (Platform.getActivity() != null) {
							Platform.getHandler(Main.this).sendMessage(Message.obtain(
									Platform.getHandler(Main.this), 5,
									FEATURE_VIEW_RECT_BOTTOM));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case HANDLER_FEATURE_VIEW_HIDE:
					try {
						if (Platform.getActivity() != null) {
							Platform.getHandler(Main.this).sendEmptyMessage(6);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case HANDLER_MOREGAMES:
					try {
						if (Platform.getActivity() != null) {
							Platform.getHandler(Main.this).sendEmptyMessage(2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case HANDLER_FULL_SCREEN_SMALL_SHOW:
					try {
						Platform.getHandler(Main.this).sendEmptyMessage(9);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case HANDLER_FULL_SCREEN_SMALLEXIT_SHOW:
					try {
						LogUtils.out("show full screen small exit!");
						if (Platform.getActivity() != null) {
							Message xmsg = Platform.getHandler(Main.this)
									.obtainMessage(17,
											Boolean.valueOf(true));
							Platform.getHandler(Main.this).sendMessage(xmsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case HANDLER_FULL_SCREEN_SMALL_HIDE:
					LogUtils.out("hide full screen small");
					try {

						if (Platform.getActivity() != null) {
							Platform.getHandler(Main.this).sendEmptyMessage(16);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case HANDLER_TAPJOY:
					try {
						TapjoyConnect.requestTapjoyConnect(Main.this,
								"YOUR_TAPJOY_APP_ID",
								"YOUR_TAPJOY_SECRET_KEY");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case HANDLER_PREPARESOUND:
					PrepareSound();
					break;
				case HANDLER_PLATFORM_CREATE:
					Platform.onCreate(Main.this, true);
					break;
				// purchase requests, one message per sku index
				case 100001:
				case 100002:
				case 100003:
				case 100004:
				case 100005:
				case 100006:
				case 100007:
				case 100008:
				case 100009:
				case 100010:
				case 100011:
				case 100012:
					// Message ids 100001 to 100012 map to sku indexes 0 to 11, so 100003 buys
					// sku_ids[2]; sku_ids must hold at least 12 entries.
					purchaseHelper.callBilling(PurchaseHelper.sku_ids[msg.what - 100001]);
					break;
				}
        	  }catch(Exception e){
        		  e.printStackTrace();
        	  }
          }
	}
	
	public boolean isFirstTime=true;
	
	public void shopping(int msg) {
		// msg is expected to be one of the purchase message ids; below API level 8 toast id 13 is
		// sent instead.
		if (API_LEVEL < 8) {
			showToast(13, null);
		} else {
			mHandler.sendEmptyMessage(msg);
		}
	}
	
	public void popOriginalDialog(int dialog_id){
		// The dialog id becomes the handler's what; only Var.DIALOG_ORIGINAL_CHANGE_NAME reaches
		// showDialog, which builds the dialog in onCreateDialog.
		mHandler.sendEmptyMessage(dialog_id);
	}
	
	public void showFeatureGame(){
		 // Ad display requests are dropped once ads are bought off or on devices at or below
		 // PLATFORM_API_LEVEL.
		 if(!adFree && API_LEVEL>PLATFORM_API_LEVEL)
			  mHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
	}
	
	/*
	 * 全屏广告显示
	 * */
	public void showFeatureScreen(long time_delay)
	{ 
		LogUtils.out("========show featureScenee: "+adFree+" "+API_LEVEL);
		if(!adFree && API_LEVEL>PLATFORM_API_LEVEL){
		   mHandler.sendMessageDelayed
				(mHandler.obtainMessage(HANDLER_FULL_SCREEN_SMALL_SHOW,null),time_delay);
		}
	}
	
	/*
	 * 全屏广告显示
	 * */
	public void showFeatureScreenExit()
	{
		if(!adFree && API_LEVEL>PLATFORM_API_LEVEL){
		   mHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALLEXIT_SHOW);
		}
	}
	
	/*
	 * 全屏广告显示
	 * */
	public void showFeatureScreen()
	{
		LogUtils.out("showFeatureScreen : "+adFree+"   "+Platform.isFullScreenSmallIsReady());
		if(!adFree && API_LEVEL>PLATFORM_API_LEVEL){
		  mHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_SHOW);
		}
	}
	
	//隐藏广告
	public void hideFeatureGame(){
		// Hiding does not check adFree, so ads already on screen can still be removed after a
		// purchase.
		if(API_LEVEL>PLATFORM_API_LEVEL)
		    mHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_HIDE);
	}
	
	//隐藏全屏广告
	public void hideFeatureScreen(){
		if(API_LEVEL>PLATFORM_API_LEVEL)
		    mHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
	}
	
	public void ratingGame(){
		mHandler.sendEmptyMessage(HANDLER_RATING);
	}
	
	public void showMoreGames() {
		mHandler.sendEmptyMessage(HANDLER_MOREGAMES);
	}
	
	
	/**
	 * The purchase is stored as pending whenever it has a sku, even while disconnected, so the
	 * next successful login sends it. When connected, the matching sku's COUNT and purchase
	 * details go to buyItemRequest on the next tick. The result is true in both cases and false
	 * only for a null purchase or sku.
	 */
	public boolean sendPurchaseInfoToServerToVerifyAndConsume(final Purchase purchase){
		if (purchase != null && purchase.getSku()!=null) {
				this.purchase=purchase;
				if (NetManager.getInstance().getStatus()) {
					final String purchaseSku=purchase.getSku();
					// A sku not found in sku_ids sends nothing, yet the purchase still stays
					// pending.
					for(int i=0;i<PurchaseHelper.sku_ids.length;i++){
						if(purchaseSku.equals(PurchaseHelper.sku_ids[i])){
							final int count = PurchaseHelper.COUNT[i];
							final String order_id=purchase.getOrderId();
					 		final String package_name=purchase.getPackageName();
					 		final String token=purchase.getToken();
					 		final String developer_payload=purchase.getDeveloperPayload();
					 		
					 		LogUtils.out("<<<<<purchase detail:>>>>>\n"+
					 				"order_id: "+order_id+"\n"+
					 				"package_name: "+package_name+"\n"+
					 				"sku: "+purchaseSku+"\n"+
					 				"developer payload: "+developer_payload);
					 		
							try{
								 postRunnable(new Runnable(){
									 @Override
									public void run() {
										try{
										      NetManager.getInstance().buyItemRequest(count, order_id, package_name, purchaseSku, token, developer_payload,null);											
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								 });
							}catch(Exception e){
								e.printStackTrace();
							}
					    	 break;
						}
					}
					return true;
				} else
					return true;
		} else {
			return false;
		}
	}
	
	private PurchaseHelper purchaseHelper;
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	        if (!purchaseHelper.handleActivityResult(requestCode, responseCode, intent)) {
	        	super.onActivityResult(requestCode, responseCode, intent);
	        } else {
	        	super.onActivityResult(requestCode, responseCode, intent);
	        }
	 }

}
