package com.brirenix.pool.scene;

import com.privalor.basket.Layer;

public class StageScene extends Layer
{
	public StageScene()
	{
		super(0);
	}

	public void show()
	{
	}
}
