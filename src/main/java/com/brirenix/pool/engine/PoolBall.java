/*
 * Holds a ball's motion and fade state on top of a sprite and animates it once per frame through
 * tick. A ball fades out only while it is unavailable and still visible. After scaleToZero it
 * loses a fixed 0.05 alpha per tick; otherwise it runs a timed fade whose length prepareDisappear
 * sets. The same tick also moves two aim-target sprites to the ball and pulses one of them.
 */
package com.brirenix.pool.engine;

import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.resources.Texture;

public class PoolBall extends BallSprite{
	public PoolHole inHole;
	boolean scale_to_zero = false;
	public boolean isAvailable = true;
	long disappearTime;
	
	public float vx;
	public float vy;
	public float rvx;
	public float rvy;
	public float w;
	
	public StaticImageParticle.ParticleSprite highlight;

	public StaticImageParticle.ParticleSprite shadow;
	
	public StaticImageParticle.ParticleSprite aimtarget0;
	
	public StaticImageParticle.ParticleSprite aimtarget1;
	
	public final static long DISAPPEAR_TIME = 500;
	
	public PoolBall(Texture t)
	{
		super(t);
	}
	
	public void reset()
	{
		vx = vy = 0;
		rvx = rvy = 0;
		w = 0;
		
		red = blue = green = 1f;
		scale_to_zero = false;
		alpha = 1f;
		inHole = null;
	}
	
	public void tick(long delta)
	{
		// Once the ball is hidden this branch stops running, so the fade never runs twice.
		if (isAvailable == false && isVisible())
		{
			if (scale_to_zero)
			{
				if (alpha - 0.05f < 0)
					setVisible(false);
				alpha -= 0.05f;
			}
			else
			{
				disappearTime -= delta;
				if (disappearTime < 0)
					setVisible(false);
				else
				{
					// Color and alpha fall linearly together: with 250 of 500 left, red, green,
					// blue and alpha are all 0.5.
					red = blue = green = alpha = (float)disappearTime / DISAPPEAR_TIME;
				}
			}
		}
		if (aimtarget0 != null && aimtarget1!=null) {
			aimtarget0.x = x;
			aimtarget0.y = y;
			aimtarget1.x = x;
			aimtarget1.y = y;
			// aimtarget1 follows the ball but is kept fully transparent.
			aimtarget1.alpha = 0;

			// A negative alpha marks the shrink-and-restart phase. Otherwise the ring shrinks by
			// 0.13 per time unit while fading in, down to 2*scale. Then alpha drops by 0.013 per
			// tick until it goes negative, and the cycle repeats. With delta 16, the radius loses
			// about 2.1 per tick.
			if (aimtarget0.alpha < 0) {
				if (aimtarget0.radiusx > 0) {
					aimtarget0.radiusx -= delta * 0.06f;
					aimtarget0.radiusy = aimtarget0.radiusx;
				} else {
					aimtarget0.radiusx = 4*scale;
					aimtarget0.radiusy = aimtarget0.radiusx;
					aimtarget0.alpha = 0;
				}
			}else{
				if (aimtarget0.radiusx > 2*scale) {
					aimtarget0.radiusx -= 0.13f * delta;
					aimtarget0.radiusy = aimtarget0.radiusx;
					aimtarget0.alpha+= delta * 0.0008f;
				}else{
					aimtarget0.alpha-= 0.013f;
				}
			}
		}
	}
	
	public void scaleToZero()
	{
		scale_to_zero = true;
	}

	public void prepareDisappear() {
		disappearTime = DISAPPEAR_TIME;
	}
	
}
