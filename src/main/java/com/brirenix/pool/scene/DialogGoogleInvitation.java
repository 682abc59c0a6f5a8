package com.brirenix.pool.scene;

import com.brirenix.pool.Main;
import com.zenvonia.realmultiplayer.GoogleGameService;

/**
 * Play with Google friends: invite them, or see the invitations; every button closes it.
 */
public class DialogGoogleInvitation extends DialogRating
{
	private static final int BUTTON_ID_INVITE = 0;
	private static final int BUTTON_ID_INVITATIONS = 1;

	public DialogGoogleInvitation()
	{
		super("Play with Google friends", "mistral22", "Invite friends", "Invitations");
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
