/*
 * Holds the game's shared constants and lookup tables: scene, contest, shot-type, round-result,
 * foul, toast and dialog codes, server error strings, stake amounts, chat phrases and per-stick
 * stats. Every member is static, so callers read values straight from the class without creating
 * it. VERSION, CARD_LENGTH, WHEEL_LENGTH and the two stick arrays are not final, so code can
 * reassign them at run time.
 */
package com.zentelio.utils;

public class Var
{
	public static final int SCENE_MENU = 0;
	public static final int SCENE_LEVEL = 1;
	public static final int SCENE_MATCHING = 2;
	public static final int SCENE_GAME = 3;
	public static final int SCENE_STAGE = 4;

	// version
	public static int VERSION = 2;

	/**
	 * Matches the 35 entries in each of stick_force and stick_aim, so valid indexes into those
	 * arrays run from 0 to 34.
	 */
	public static final int TOTAL_STICK_COUNT = 35;// 棍子数量
	public static final int TOTAL_STAGE_COUNT = 3;// 阶段数量

	public static final int STATUS_ERROR = 0;
	public static final int STATUS_OK = 1;

	public final static String ERR_STRENGTH_NOT_ENOUGH = "err_strength_not_enough";
	public final static String ERR_CASH_NOT_ENOUGH = "err_cash_not_enough";
	public final static String ERR_COIN_NOT_ENOUGH = "err_coin_not_enough";
	public final static String ERR_CHECKSUM_NOT_VALID = "err_checksum_not_valid";
	public final static String ERR_ACHIEVEMENT_NOT_VALID = "err_achievement_not_valid";
	public final static String ERR_EVENT_NOT_EXIST = "err_event_not_exist";
	public final static String ERR_FRIEND_ID_NOT_EXIST = "err_friendId_not_exist";
	public final static String ERR_FRIEND_IS_SELF = "err_friendId_is_self";
	public final static String ERR_PLAYER_LOGIN_OTHER_PLACE = "err_player_login_other_place";
	public final static String ERR_PLAYER_PID_NOT_EXIST = "err_playerPid_not_exist";

	// contest mode
	public final static int CONTEST_NONE = -1; // 表示玩家选中无比赛状态
	/**
	 * junior:初级
	 * medium:中级
	 * senior:高级
	 */
	public final static int CONTEST_JUNIOR = 1;
	public final static int CONTEST_MEDIUM = 2;
	public final static int CONTEST_SENIOR = 3;

	// 比赛级别对应底注
	public final static int CHIP_JUNIOR = 100;
	public final static int CHIP_MEDIUM = 1000;
	public final static int CHIP_SENIOR = 5000;
	/**
	 * Each reward is the stake doubled, less a tenth, in integer math evaluated left to right: 100
	 * * 2 = 200, * 9 = 1800, / 10 = 180. Medium gives 1800 and senior 9000. Multiplying before
	 * dividing means no remainder is lost for these stakes.
	 */
	public final static int CHIP_JUNIOR_REWARD = CHIP_JUNIOR * 2 * 9 / 10;
	public final static int CHIP_MEDIUM_REWARD = CHIP_MEDIUM * 2 * 9 / 10;
	public final static int CHIP_SENIOR_REWARD = CHIP_SENIOR * 2 * 9 / 10;

	public static final int ID_SELF = 0;
	public static final int ID_OPPO = 1;

	// 击球方式
	public static final int TYPE_ADJUST_ANGLE = 1;
	public static final int TYPE_ADJUST_SPIN = 2;
	public static final int TYPE_ADJUST_FREEBALL = 3;
	public static final int TYPE_ADJUST_STRENGTH = 4;
	public static final int TYPE_SHOOT = 5;
	public static final int TYPE_CHAT = 6;
	public static final int TYPE_ADJUST_SPIN_CLOSE = 7;
	public static final int TYPE_ADJUST_FREEBALL_PUT = 8;
	public static final int TYPE_WINNER_CLAIM = 9;

	// 局结束
	public static final int ROUND_OVER_WIN = 0;
	public static final int ROUND_OVER_LOSE = 1;
	public static final int ROUND_OVER_CAMP = 2;

	// 犯规原因
	public static final int REASON_CUE_BALL = 1;
	public static final int REASON_NO_BALL_HITTED = 2;
	public static final int REASON_NO_BALL_HIT_BLOCK = 3;
	public static final int REASON_BREAKOFF = 4;

	public final static int TOAST_ACCEPT_ERROR = 1;
	public final static int TOAST_MATCH_FAILED = 2;
	public final static int TOAST_SHOOT_NOT_ACCEPTED = 3;
	public final static int TOAST_YOU_ARE_BREAKINGOFF = 4;
	public final static int TOAST_OPPO_ARE_BREAKINGOFF = 5;
	public final static int TOAST_CONNECTION_IS_SLOW = 6;
	public final static int TOAST_FOULED_REASON = 7;
	public final static int TOAST_NO_NETWORK_ACCESS = 9;
	public final static int TOAST_OPPO_LEFT_ROOM = 10;
	public final static int TOAST_OPPO_LEFT_ROOM_AFTER_GAME = 11;
	public final static int TOAST_OPPO_LEFT_ROOM_IN_GAME = 12;
	public final static int TOAST_PURCHASE_NOT_SUPPORTED = 13;
	public final static int TOAST_BONUS_NOT_READY = 14;
	public final static int TOAST_BUY_STICK_ERROR = 15;
	public final static int TOAST_SYSTEM_NOT_MATCH = 16;
	public final static int TOAST_RECONNECT = 17;
	public final static int TOAST_NO_GOOGLE_PLAY_SERVICES_INSTALLED = 18;

	public final static int LEAVE_AFTER_GAME = 2;
	public final static int LEAVE_ME_ALONE = -1;
	public final static int LEAVE_IN_GAME = 1;
	public final static int LEAVE_LOST_CONNECTION = 3;

	public final static int TIME_HEART_BEAT_NOT_RESPONSE = 60000;
	public final static int MAX_CONNECT_TIMES = 2;

	/**
	 * Evaluates to 7200 at compile time.
	 */
	public final static int TIME_FREE_BONUS = 60 * 2 * 60;
	public static int CARD_LENGTH = 81;
	/**
	 * Computed once when the class is initialised, giving 810; because CARD_LENGTH is not final,
	 * reassigning it later does not update this value.
	 */
	public static int WHEEL_LENGTH = CARD_LENGTH * 10;

	/**
	 * The stick tables below stay within these caps: the largest value in stick_force is 8 and the
	 * largest in stick_aim is 9.
	 */
	public final static int MAX_FORCE = 10;
	public final static int MAX_AIM = 10;
	public final static int MAX_AIMX = 8;

	public final static int MAX_ICON_INDEX = 11;
	public final static int ICON_HEAD_SIZE = 36;

	public final static int DIALOG_LOADING = 1;
	public final static int DIALOG_RECONNECT = 2;
	public final static int DIALOG_PROFILE = 3;
	public final static int DIALOG_BUY_COINS = 4;
	public final static int DIALOG_NO_NETWORK = 5;
	public final static int DIALOG_SHOP = 6;
	public final static int DIALOG_RATING = 7;
	public final static int DIALOG_ORIGINAL_CHANGE_NAME = 8;
	public final static int DIALOG_GOOGLE_INVITE = 8;

	/**
	 * Chat phrases are addressed by position 0 to 20, as the trailing comments record. Inserting
	 * or removing an entry shifts every later index to a different phrase, so new phrases belong
	 * at the end.
	 */
	public static final String[] chat =
	{ "Hi", // 0
			"Well played", // 1
			"Nice shot", // 2
			"You're awesome!", // 3
			"Oops", // 4
			"That was silly!", // 5
			"Hahaha!", // 6
			"Nice cue", // 7
			"Thanks", // 8
			"Good game", // 9
			"Good luck", // 10
			"Watch and learn!", // 11
			"&*%#$@!", // 12
			"One more game?", // 13
			"Sorry gotta run", // 14
			"Bad network!", // 15
			"Best shot ever", // 16
			"May the force be with you!", // 17
			"You are so lucky!", // 18
			"You need a better cue!", // 19
			"Definitely!", // 20
	};

	/**
	 * Force rating per stick, indexed like stick_aim, so entry i of both arrays describes the same
	 * stick. Index 0 is 0 in both tables. For example, stick 17 has force 5 and aim 3, while stick
	 * 34 has force 8 and aim 9.
	 */
	public static int[] stick_force =
	{ 0, 1, 0, 2, 1, 2, 2, 3, 3, 1, 3, 2, 3, 4, 2, 4, 4, 5, 5, 4, 5, 6, 4, 6, 5, 6, 7, 7, 6, 7, 8, 6, 8, 7, 8 };
	/**
	 * Aim rating per stick; the values climb unevenly with the index, for instance 5 at stick 19
	 * but 4 at stick 30.
	 */
	public static int[] stick_aim =
	{ 0, 0, 1, 0, 2, 1, 2, 0, 1, 3, 2, 3, 3, 2, 4, 3, 4, 3, 4, 5, 5, 4, 6, 5, 6, 6, 5, 6, 7, 7, 4, 8, 7, 8, 9 };
}
