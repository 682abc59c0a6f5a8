/*
 * Container that forwards pointer motions to a single child. A motion begin goes to the first
 * visible Motionable child containing the point, and that child then receives the following move,
 * over and cancel events until the next begin. Coordinates are made local by subtracting the
 * container's position before forwarding.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.SimpleContainer;
import com.privalor.basket.interfaces.Motionable;

public class ItemSprite extends SimpleContainer implements Motionable {

	public ItemSprite(int _maxSize , float _width , float _height ) {
		super(_maxSize);
		width = _width;
		height = _height;
	}
	protected float width , height;
	public float getWidth() { return width; }
	public float getHeight() { return height; }

	private Motionable last_motion_target = null;

	@Override
	public void onMotionBegin(int id, float x, float y) {
		// A new begin cancels the previous target before searching again, so only one child holds
		// the motion at a time.
		if ( last_motion_target != null)
		{
			last_motion_target.onMotionCancel(id);
			last_motion_target = null ;
		}
		// convert to local coordinates and hand the motion to the first child hit
		x = x - this.x;
		y = y - this.y;
		for ( int i = 0 ;i < arrUsed ; i ++ )
		{
			if ( children[i] == null ) continue;
			if ( ! children[i].isVisible() ) continue;
			if ( children[i] instanceof Motionable )
			{
				Motionable motionable = ((Motionable)children[i]);
				if ( motionable.isInside(x, y) )
				{
					motionable.onMotionBegin(id, x, y);
					last_motion_target = motionable;
					return;
				}
			}
		}
	}

	@Override
	public void onMotionMove(int id, float x, float y) {
		if ( last_motion_target == null ) return;
		x = x - this.x;
		y = y - this.y;
		last_motion_target.onMotionMove(id, x, y);
	}

	@Override
	public void onMotionOver(int id, float x, float y) {
		if ( last_motion_target == null ) return;
		x = x - this.x;
		y = y - this.y;
		last_motion_target.onMotionOver(id, x, y);	
	}

	@Override
	public void onMotionCancel(int id) {
		if ( last_motion_target == null ) return;
		last_motion_target.onMotionCancel(id);

	}

	@Override
	public boolean isInside(float x, float y) {
		if ( !isVisible() ) return false;
		x = x - this.x;
		y = y - this.y;
		// The box is centred on the position: at x 50 with width 100, points with 0 < x < 100
		// count, and the edges themselves do not.
		return Math.abs(x) < width / 2 && Math.abs(y) < height / 2;
	}

}
