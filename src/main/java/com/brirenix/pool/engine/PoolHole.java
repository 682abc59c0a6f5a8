/*
 * A pocket on the table: its centre, a capture radius, and an effect code set for each pocket.
 */
package com.brirenix.pool.engine;

public class PoolHole {
	public float x;
	public float y;
	public float radius;
	
	/**
	 * 0 normal, 1 not available, 4 minus ball, 5 add cue.
	 */
	public int effect_type;
	
	public PoolHole(float x, float y, float radius)
	{
		this.x = x;
		this.y = y;
		this.radius = radius;
	}
	
	public float getX()
	{
		return x;
	}
	
	public float getY()
	{
		return y;
	}
}
