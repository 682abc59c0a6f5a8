package com.brirenix.pool.scene;

public class DialogGoogleInvitation extends IDialog
{
	public DialogGoogleInvitation()
	{
		super(0);
	}
}
