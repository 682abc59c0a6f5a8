package com.brirenix.pool.scene;

import com.zentelio.model.Player;

public class DialogProfile extends IDialog
{
	public DialogProfile()
	{
		super(0);
	}

	public void init(Player player, boolean is_self)
	{
	}

	public void setUserName(String name)
	{
	}
}
