/*
 * Holds a mutable snapshot of one player built from a protobuf CCPlayer. init copies the fields,
 * derives the level from total experience and parses the owned sticks. It then resets a stick or
 * icon selection that is out of range to 0.
 */
package com.zentelio.model;

import android.util.Log;

import com.brirenix.pool.scene.DialogShop;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.Var;

import java.util.HashSet;

public class Player {
	public String user_id;
	public String user_name;
	public long exp_total = 0;
	public int level = 1;
	public long coin = 0;
	public int wins = 0;
	public int win_junior = 0;
	public int win_medium = 0;
	public int win_senior = 0;
	public int total_junior = 0;
	public int total_medium = 0;
	public int total_senior = 0;	
	public int total_game = 0;
	public int icon_index = 0;
	public int stick_index = 0;
	/**
	 * Ids of owned sticks, filled by init from the server's #-separated list.
	 */
	public HashSet<Integer> sticks = new HashSet<Integer>();
	public long last_collect_time = 0;
	public boolean is_robot = false;
	
	public Player() {}
	
	public Player(PoolProto.CCPlayer player) {
		init(player);
	}
	
	/**
	 * Derives the level from exp_total instead of reading it from the message. It must be set
	 * before the stick check, which passes it to DialogShop.isLocked.
	 */
	public void init(PoolProto.CCPlayer player) {
		user_id = player.getUserId();
		user_name = player.getUserName();
		exp_total = player.getExpTotal();
		coin = player.getCoin();
		wins = player.getWins();
		total_game = player.getTotalGame();
		icon_index = player.getIconIndex();
		stick_index = player.getStickIndex();
		is_robot = player.getIsRobot();
		last_collect_time = player.getLastCollectTime();
		
		level = ItemManager.getLevelFromExp(exp_total);
		
		String st = player.getSticks();
		// For example, "0#3#5" yields {0, 3, 5}. Every piece must be an integer, otherwise
		// parseInt throws NumberFormatException. The set is cleared first so a repeated init keeps
		// no old sticks.
		String[] s_array = st.split("#");
		sticks.clear();
		for(int i=0; i<s_array.length; i++) {
			sticks.add(Integer.parseInt(s_array[i]));
		}
		
		// The selected stick falls back to 0 if it is not owned, is outside Var.stick_aim, or is
		// locked at this level.
		if(!sticks.contains(stick_index) || stick_index < 0 || stick_index >= Var.stick_aim.length || DialogShop.isLocked(stick_index, level)) {
			stick_index = 0;
		}
		if(icon_index < 0 || icon_index >= Var.MAX_ICON_INDEX) {
			icon_index = 0;
		}
		Log.w("tag", "player init, user_id=" + user_id + " user_name:" + user_name + " coin:" + coin + " total_game:" + total_game);
	}
	
	
}
