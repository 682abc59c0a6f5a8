package com.zenvonia.realmultiplayer;

import android.view.View;

import com.zentelio.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Google Play Games real-time play. Not connected yet: the client is never connected, so only the
 * game's other paths run.
 */
public class BaseRealTimeGameActivity extends BaseActivity
{
	protected View invitation_popup;
	public boolean hasGooglePlayServices = false;
	String mIncomingInvitationId;
	Map<String, String> mParticipantIDs2name = new HashMap<String, String>();

	public boolean isGoogleClientConnected()
	{
		return false;
	}

	public void signIn(boolean interactive)
	{
		LogUtils.out("Google Play Games sign-in is not available");
	}

	public void acceptInviteToRoom(String invitationId)
	{
		LogUtils.out("Google Play Games: no room to join for " + invitationId);
	}

	public void showInvitations()
	{
		LogUtils.out("Google Play Games: no invitations");
	}

	public void leaveRoom()
	{
		LogUtils.out("Google Play Games: no room to leave");
	}
}
