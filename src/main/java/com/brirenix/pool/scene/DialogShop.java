package com.brirenix.pool.scene;

public class DialogShop extends IDialog
{
	public DialogShop(DialogStage stage)
	{
		super(0);
	}

	public static boolean isLocked(int stick_index, int level)
	{
		return false;
	}
}
