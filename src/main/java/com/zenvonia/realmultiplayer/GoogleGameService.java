/*
 * Static bridge between game code and the realtime multiplayer activity in Main.app. It buffers
 * incoming message bytes in a concurrent queue and holds flags for the sign-in and invitation
 * flow. Room and invitation actions are forwarded to the activity's UI thread after an API-level
 * check.
 */
package com.zenvonia.realmultiplayer;

import com.brirenix.pool.Main;

import java.util.concurrent.ConcurrentLinkedQueue;

public class GoogleGameService{
	static public boolean shouldupdate = true;
	
	static public void onRealTimeMessageReceived(byte[] messageData) {
		// The oldest messages are dropped first. Trimming stops at 1000, so after the add at most
		// 1001 messages are queued.
		while(messageDatas.size()>1000){
			messageDatas.poll();
		}
		messageDatas.add(messageData);
	}
	
	static public boolean shouldStartGameAfterSignIn(){
		return shouldStartGameAfterSignIn;
	}
	
	static public boolean shouldInviteFriend(){
		return is_invite_friend;
	}
	
	static public void leave_room(){
		BaseRealTimeGameActivity act = Main.app;
		act.leaveRoom();
	}
	
	/**
	 * Versions below minSupportAndroidVersion only get a toast. The invitation ID is read on the
	 * UI thread when the task runs, not at call time.
	 */
	static public void acceptInviteToRoom(){
		final BaseRealTimeGameActivity activity = Main.app;
		if(activity.getVersion()<minSupportAndroidVersion){
			ToastUtils.showText("Sorry! Your android version is not supported!",2);
		}
		else{
			activity.runOnUiThread(new Runnable() {
				public void run() {
						String invitationId = activity.mIncomingInvitationId;
						activity.acceptInviteToRoom(invitationId);
				}
			});
		}
	}
	
	
	static public void showInvitations(){
		final BaseRealTimeGameActivity activity = Main.app;
		if(activity.getVersion()<minSupportAndroidVersion){
			ToastUtils.showText("Sorry! Your android version is not supported!",2);
		}
		else{
			activity.runOnUiThread(new Runnable() {
				public void run() {
						activity.showInvitations();
				}
			});
		}
	}

	/**
	 * Compared against getVersion, which returns the API level stored by BaseActivity.
	 */
	public static int minSupportAndroidVersion = 8;
	
	/**
	 * A concurrent queue, so adds and polls from different threads need no extra locking.
	 */
	static public ConcurrentLinkedQueue<byte []>messageDatas= new ConcurrentLinkedQueue<byte[]>();
	
	public static boolean shouldStartGameAfterSignIn = false;
	static public boolean is_invite_friend = false;
	static public boolean shouldGotoInviteStage = false;
	
	public static boolean shouldShowInvitations = false;
	static public boolean bootFromInvitation = false;
	
	public static String getParticipantNameByID(String ID){
		BaseRealTimeGameActivity act = Main.app;
		return act.mParticipantIDs2name.get(ID);
	}
}
