/*
 * Keeps the local player's and the opponent's state in a single shared instance and keeps UI
 * listeners in step with it. It handles four server reply codes. Replies that carry a player go
 * through updatePlayerInfo, which works out coin and experience rewards from the previous
 * snapshot, replaces the stored player and pushes coin, level, experience, name and icon to each
 * registered ChangeListener. A name change takes two steps: changeUserName sends a request and
 * remembers the name, and the rename reply applies it. Level and progress come from the cumulative
 * exp_array thresholds.
 */
package com.zentelio.model;

import android.util.Log;

import com.brirenix.pool.Main;
import com.brirenix.pool.scene.DialogProfile;
import com.brirenix.pool.scene.DialogShop;
import com.zentelio.net.NetConnect;
import com.zentelio.net.NetManager;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Var;

import java.util.ArrayList;

public class ItemManager implements NetConnect.SocketCallBack {
	/**
	 * notifyChangeListeners calls all four methods in the order addCoin, addExp, setUserName,
	 * setIconIndex; notifyChangeIconIndex and notifyChangeUserName call only one of them.
	 */
	public static interface ChangeListener {
		public void addCoin(long coin);
		public void addExp(int level, long exp_current, long exp_to_next, float level_progress);
		public void setUserName(String user_name);
		public void setIconIndex(int icon_index);
	}
	
	public String googlePlayProfileName;
	public static final int MAX_LEVEL = 70;
	/**
	 * Cumulative experience thresholds: level L covers exp_array[L-1] up to but not including
	 * exp_array[L]. The 71 entries give indices 0 to MAX_LEVEL. Example: 35 exp lies in [10, 60),
	 * so it is level 2.
	 */
	public static final long[] exp_array = new long[] {
				0, 10, 60, 111, 163, 216, 299, 409, 547,
				701, 866, 1034, 1244, 1507, 1835, 2245, 2758, 3399,
				4200, 5201, 6452, 7802, 9328, 11052, 13000, 15202, 17690, 20501,
				23678, 27267, 31323, 35906, 41085, 46937, 53550, 61022, 69466, 79007,
				89789, 101972, 115739, 131296, 148875, 168739, 191185, 216549, 245211, 276452,
				310505, 347623, 388081, 432180, 480248, 532642,
				589752, 649717, 712681, 778793, 848210, 921098,
				995444, 1071277, 1148626, 1227522, 1307996, 1390080,
				1473805, 1559205, 1646313, 1735163, 1825790
			};
	
	/**
	 * Has 71 entries, the same length as exp_array, so a level from 1 to MAX_LEVEL can index it,
	 * with index 0 holding 0.
	 */
	public static final int[] reward_update = {				//升级奖励
		0,
		200, 200, 200, 200, 200, 200, 200, 200,
		500, 500, 500, 500, 500, 500, 500, 500, 500, 500,
		1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
		2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000,
		2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000,
		3500, 3500, 3500, 3500, 3500, 3500, 3500, 3500, 3500, 3500, 3500,
		3500, 3500, 3500, 3500, 3500, 3500, 3500, 3500, 3500, 3500, 3500};
								
	private static ItemManager _instance;
	
	/**
	 * Creates the instance lazily on the first call, resets the static opponent flags and
	 * registers the instance with NetManager so that accept and socketCallBack receive server
	 * replies.
	 */
	public static ItemManager getInstance() {
		if(_instance == null) {
			_instance = new ItemManager();
			is_oppo_robot = false;
			is_oppo_left = true;
			
			NetManager.getInstance().addRecvMsgListener(_instance);
		}
		return _instance;
	}
	
	/**
	 * Only drops the static reference. The next getInstance builds a new object with no player and
	 * resets is_oppo_robot and is_oppo_left.
	 */
	public static void dispose() {
		if(_instance != null) {
			_instance = null;
		}
	}
	
	private ArrayList<ChangeListener> listener_list = new ArrayList<ItemManager.ChangeListener>();
	
	private ItemManager() {}
	
	/**
	 * Adds the listener once, comparing by identity, then pushes the current state to it at once,
	 * even if it was already registered. With no player it gets coin 0, level 1, experience 100 of
	 * 100, progress 1 and an empty name.
	 */
	public void registerChangeListener(ChangeListener listener) {
		if(listener == null) {
			return;
		}
		boolean is_add = false;
		
		for(int i=0, size=listener_list.size(); i< size; i++) {
			ChangeListener listener2 = listener_list.get(i);
			if(listener2 != null) {
				if(listener == listener2) {
					is_add = true;
					break;
				}
			}
		}
		
		if(!is_add) {
			listener_list.add(listener);
		}
		
		if(user != null) {
			listener.addCoin(getCoin());
			listener.addExp(getLevel(), getExpCurrent(), getExpToNext(), getLevelProgress());
			listener.setUserName(getUserName());
		} else {
			listener.addCoin(0);
			listener.addExp(1, getExpCurrent(), getExpToNext(), getLevelProgress());
			listener.setUserName("");
		}
		listener.setIconIndex(getIconIndex(0));
	}
	
	/**
	 * Reads every value once before the loop so all listeners get the same snapshot; null entries
	 * are skipped.
	 */
	public void notifyChangeListeners() {
		ChangeListener listener;
		long coin = getCoin();
		int level = getLevel();
		long exp_current = getExpCurrent();
		long exp_to_next = getExpToNext();
		String user_name = user == null ? "" : user.user_name;
		float level_progress = getLevelProgress();
		int icon_index = getIconIndex(0);
		
		LogUtils.out("====notifyAll " + listener_list.size() + this);
		
		for(int i=0, size=listener_list.size(); i< size; i++) {
			listener = listener_list.get(i);
			LogUtils.out("notify listeners:" + listener);
			if(listener != null) {
				listener.addCoin(coin);
				listener.addExp(level, exp_current, exp_to_next, level_progress);
				listener.setUserName(user_name);
				listener.setIconIndex(icon_index);
			}
		}
	}
	
	public void notifyChangeIconIndex() {
		ChangeListener listener;
		int icon_index = getIconIndex(0);
		LogUtils.out("====notifyAll " + listener_list.size() + this);
		
		for(int i=0, size=listener_list.size(); i< size; i++) {
			listener = listener_list.get(i);
			LogUtils.out("notify listeners:" + listener);
			if(listener != null) {
				listener.setIconIndex(icon_index);
			}
		}
	}
	
	/**
	 * Pushes only the name; with no player an empty string is sent.
	 */
	public void notifyChangeUserName() {
		String user_name = user == null ? "" : user.user_name;
		LogUtils.out("=== notify change name: " + user_name);
		ChangeListener listener;
		for(int i=0, size=listener_list.size(); i< size; i++) {
			listener = listener_list.get(i);
			if(listener != null) {
				listener.setUserName(user_name);
			}
		}
	}
	
	/**
	 * user is the local player and is replaced whole by each updatePlayerInfo; oppo_user is set
	 * only by setOppoInfo.
	 */
	private Player user, oppo_user;
	/**
	 * Name sent by changeUserName; it is applied only when the rename reply (api 115) comes back
	 * without an error.
	 */
	private String user_name_new;
	private String unique_id;
	
	public String getUniqueId() {
		return unique_id;
	}
	
	/**
	 * Server time minus local time in milliseconds, set when updatePlayerInfo runs with api 1;
	 * getCurrentTime adds it to the local clock.
	 */
	private long time_gap = 0;
	
	public long getCurrentTime() {
		return System.currentTimeMillis() + time_gap;
	}
	
	/**
	 * Returns true for replies 112, 115, 116 and 117 and false for every other api.
	 */
	@Override
	public boolean accept(int api) {
		if(api == 112 ||
		   api == 117 ||
		   api == 116 ||
		   api == 115) {
			return true;
		}
		return false;
	}
	@Override
	public void socketCallBack(NetConnect.RequestMessage request,
			NetConnect.ResponseMessage response) throws Exception {
		PoolProto.CCStatus status;
		String error_reason;
		
		// Player update replies. In this branch a nonzero status means success, and api minus 100
		// (12 or 16) tells updatePlayerInfo to compute rewards.
		if(response.api == 112 || response.api == 116) {
			PoolProto.CCUpdatePlayerResponse update_response = PoolProto.CCUpdatePlayerResponse.parseFrom(response.content);
			
			status = update_response.getStatus();
			LogUtils.out("========= collect money response: " + status.getStatus());
			if(status.getStatus() != 0) {
				updatePlayerInfo(response.api - 100, update_response.getPlayer(), -1);
			} else {
				error_reason = status.getErrorReason();
				LogUtils.out(" error:" + error_reason);
				// An unknown player id is passed to Main.app.connectFailed; any other error is
				// only logged.
				if(error_reason != null && error_reason.equals("err_playerPid_not_exist")) {
					try {
						Main.app.connectFailed();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if(response.api == 115) {
			PoolProto.CCXResponse rename_response = PoolProto.CCXResponse.parseFrom(response.content);
			
			status = rename_response.getStatus();
			// Rename reply. Any status other than Var.STATUS_ERROR applies the pending name. An
			// error with some other reason leaves the name unchanged.
			if(status.getStatus() == Var.STATUS_ERROR) {
				error_reason = status.getErrorReason();
				if(error_reason != null && error_reason.equals(Var.ERR_PLAYER_PID_NOT_EXIST)) {
					try {
						Main.app.connectFailed();
					} catch(Exception e) {
						e.printStackTrace();
					}
					
					return;
				}
			}
			else {
				setUserName(user_name_new);
			}
			
		}
		else if(response.api == 117) {
			PoolProto.CCUpdatePlayerResponse update_response = PoolProto.CCUpdatePlayerResponse.parseFrom(response.content);
			
			status = update_response.getStatus();
			
			LogUtils.out("========= buy stick response: " + status.getStatus());
			
			// The shop dialog is made touchable again before the status check, so it is re-enabled
			// on failure and on success. Status 0 shows an error toast. Otherwise the player is
			// replaced as api 17, which computes no reward, and the shop is refreshed.
			DialogShop d = (DialogShop) Main.app.getDialog(Var.DIALOG_SHOP);
			d.touchable = true;
			
			if(status.getStatus() == 0) {
				LogUtils.out("buy stick response: " + status.getErrorReason());
				Main.app.showToast(Var.TOAST_BUY_STICK_ERROR, null);
			} else {
				updatePlayerInfo(response.api - 100, update_response.getPlayer(), -1);
				d.init();
			}
		}
	}
	
	/**
	 * Last coin and experience gains stored by setReward and read back through getRewardCoin and
	 * getRewardExp.
	 */
	private int reward_coin;
	private int reward_exp;
	
	/**
	 * Needs a non-null user, since it compares against user.user_name. The profile dialog shows
	 * the new name at once, but user_name changes only when the api 115 reply arrives.
	 */
	public void changeUserName(String name) {
		if(name != null && !name.equals(user.user_name)) {
			LogUtils.out("change user name:" + name);
			DialogProfile d = (DialogProfile)Main.app.getDialog(Var.DIALOG_PROFILE);
			d.setUserName(name);
			
			user_name_new = name;
			NetManager.getInstance().changeUserName(name);
		}
	}
	
	/**
	 * Needs a non-null user; the rename reply calls it with the pending name.
	 */
	public void setUserName(String name) {
		user.user_name = name;
		notifyChangeUserName();
	}
	
	/**
	 * Order matters: the reward and level checks compare new_player with the old user, so they
	 * must run before user is replaced. serverTime is read only for api 1; the socket replies pass
	 * -1.
	 */
	public void updatePlayerInfo(final int api, final PoolProto.CCPlayer ccplayer, long serverTime) {
		Player new_player = new Player(ccplayer);
		unique_id = new_player.user_id;
		Log.w("tag", "unique id:" + unique_id);
		
		if(api == 1) {
			time_gap = serverTime - System.currentTimeMillis();
		}
		else if(api == 5) {
			if(user != null) {
				checkLevelUpdate(user.level, new_player.level);
			}
		}
		
		// Rewards are the differences from the previous snapshot, cast to int. Example: coin 1000
		// to 1250 and exp 50 to 80 give setReward(250, 30). If nothing changed, the previous
		// reward stays in place.
		if(api == 16 || 
		   api == 5 ||
		   api == 12) {
			if(user != null) {
				int coin_reward = (int) (new_player.coin - user.coin);
				int exp_reward = (int) (new_player.exp_total - user.exp_total);
				
				if(coin_reward != 0 || exp_reward != 0) {
					setReward(coin_reward, exp_reward);
				}
			}
		}
		
		user = new_player;
		
		// A pending Google Play name that differs from the server name is sent as a rename request
		// and set locally at once. It is then cleared so it is applied only once.
		if(googlePlayProfileName != null && !googlePlayProfileName.equals(user.user_name)) {
			changeUserName(googlePlayProfileName);
			user.user_name = googlePlayProfileName;
			googlePlayProfileName = null;
		}
		
		LogUtils.out ("UserId:" + unique_id + "  UserName:" + ccplayer.getUserName() + " stick_index:" + user.stick_index + "   icon_index:" + user.icon_index + " coin:" + ccplayer.getCoin());
		notifyChangeListeners();
	}
	
	private void checkLevelUpdate(int old_level, int new_level) {
	}
	
	public void setReward(int coin_reward, int exp_reward) {
		this.reward_coin = coin_reward;
		this.reward_exp = exp_reward;
	}
	
	public int getRewardCoin() {
		return reward_coin;
	}
	
	public int getRewardExp() {
		return reward_exp;
	}
	
	/**
	 * Seconds since the last collect, measured on the server-adjusted clock; returns -1 when no
	 * player is loaded.
	 */
	public int getCollectTimeElapsed() {
		if(user == null) {
			return -1;
		}
		return (int) ((getCurrentTime() - user.last_collect_time) / 1000);
	}
	
	public static boolean is_oppo_robot;
	
	public static boolean is_oppo_left;
	
	public boolean is_win;
	
	public long getCoin() {
		if (user == null)
			return 0;
		return user.coin;
	}
	
	/**
	 * Clamps the balance at 0, so spending more than the balance leaves 0 instead of a negative
	 * value. Listeners are notified only when a player exists.
	 */
	public void addCoin(int coin) {
		if(user == null)
			return;
		user.coin += coin;
		
		if(user.coin < 0) {
			user.coin = 0;
		}
		notifyChangeListeners();
	}
	
	/**
	 * Player 0 means the local user and any other value the opponent; a missing player gives 0.
	 * getIconIndex and getStickIndex follow the same rule.
	 */
	public int getWins(int player) {
		if(player == 0) {
			return user == null? 0 : user.wins;
		}
		return oppo_user == null? 0 : oppo_user.wins;
	}
	
	/**
	 * Listeners get the icon even when no player is loaded; in that case getIconIndex(0) sends 0.
	 */
	public void setIconIndex(int index) {
		if(user != null) {
			user.icon_index = index;
		}
		notifyChangeIconIndex();
	}
	
	public void setStickIndex(int index) {
		if(user != null) {
			user.stick_index = index;
		}
	}
	
	public int getIconIndex(int player) {
		if(player == 0) {
			return user == null? 0 : user.icon_index;
		}
		return oppo_user == null? 0 : oppo_user.icon_index;
	}
	
	public int getStickIndex(int player) {
		if(player == 0) {
			return user == null? 0 : user.stick_index;
		}
		return oppo_user == null? 0 : oppo_user.stick_index;
	}
	
	public boolean hasStick(int index) {
		return user == null? false : user.sticks.contains(index);
	}
	
	/**
	 * Also copies the opponent's robot flag into the static is_oppo_robot.
	 */
	public void setOppoInfo(PoolProto.CCPlayer player) {
		oppo_user = new Player(player);
		is_oppo_robot = oppo_user.is_robot;
	}
	
	public String getOppoUserId() {
		return oppo_user == null? null : oppo_user.user_id;
	}
	
	public String getOppoUserName() {
		return oppo_user == null? null : oppo_user.user_name;
	}
	
	public int getOppoLevel() {
		if(oppo_user == null) {
			return 0;
		}
		return oppo_user.level;
	}
	
	public String getUserName() {
		return user == null? null : user.user_name;
	}
	
	public Player getSelf() {
		return user;
	}
	
	public Player getOppo() {
		return oppo_user;
	}
	
	public int getLevel() {
		return user == null? 1 : user.level;
	}
	
	/**
	 * Fraction of the current level completed. Example: 35 exp at level 2 gives (35-10)/(60-10) =
	 * 0.5. No player, or MAX_LEVEL, gives 1.
	 */
	public float getLevelProgress() {
		if(user == null) {
			return 1f;
		}
		if(user.level == MAX_LEVEL) {
			return 1f;
		}
		int lv = getLevel();
		if(lv < 1) {
			lv = 1;
		}
		return (user.exp_total - exp_array[lv-1]) * 1.0f / (exp_array[lv] - exp_array[lv-1]);
	}
	
	/**
	 * Width of the current level's band, for example 60-10 = 50 at level 2. Returns a fixed 100
	 * when there is no player, at max level or below level 1.
	 */
	public long getExpToNext() {
		if(user == null) {
			return 100;
		}
		if(user.level == MAX_LEVEL || user.level < 1) {
			return 100;
		}
		return exp_array[user.level] - exp_array[user.level-1];
	}
	
	/**
	 * Experience gained inside the current level, for example 35-10 = 25 at level 2. Uses the same
	 * fallback of 100 as getExpToNext.
	 */
	public long getExpCurrent() {
		if(user == null) {
			return 100;
		}
		if(user.level == MAX_LEVEL || user.level < 1) {
			return 100;
		}
		return  user.exp_total - exp_array[user.level-1];
	}
	
	/**
	 * Returns the index of the first threshold above exp, which is the level: 0 exp gives 1 and 10
	 * gives 2. Negative exp gives 0. Exp at or beyond the last threshold gives MAX_LEVEL.
	 */
	public static int getLevelFromExp(long exp) {
		for(int i=0, len=exp_array.length; i<len; i++) {
			if(exp < exp_array[i]) {
				return i > MAX_LEVEL? MAX_LEVEL : i;
			}
		}
		return MAX_LEVEL;
	}
	
	/**
	 * Uses the same formula as the instance getLevelProgress but for any experience value; level 0
	 * from negative exp is clamped to 1.
	 */
	public static float getLevelProgress(long exp) {
		int lv = getLevelFromExp(exp);
		if(lv == MAX_LEVEL) {
			return 1f;
		}
		if(lv < 1) {
			lv = 1;
		}
		return (exp - exp_array[lv-1]) * 1.0f / (exp_array[lv] - exp_array[lv-1]);
	}
}
