package com.brirenix.pool.scene;

import com.brirenix.pool.Main;
import com.privalor.basket.Layer;

public class MatchingScene extends Layer
{
	public static int scene_current;

	public MatchingScene(Main main)
	{
		super(0);
	}

	public void show(boolean is_win)
	{
	}
}
