/*
 * Lays out a cue ball and fifteen object balls in a rack, shuffles which ball sits in which slot,
 * and copies the result into the balls. The static ballsPos array is built once and then changed
 * in place by every reset, so the flips and shuffles build on each other across games.
 * generateBallPos hands out that same array.
 */
package com.brirenix.pool.rules;

import android.util.Log;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.math.MathUtil;

public class Time8Ball1P extends TimeRuleBase {

	public static float[] ballsPos = new float[]{
		0,			0,
		-200,		0,
		0,			200,
		200,		0,
		0,			-200,
		-350,		0,
		350,		0,
		-500,		0,
		500,		0,
		-650,		0,
		650,		0,
		-800,		0,
		800,		0,
		-950,		0,
		950,		0,
		-1100,		0,
		1100,		0
	};
	
	static
	{
		ballsPos[0] = -705.0f;
		ballsPos[1] = 0;
		
		// rack the object balls in a triangle, with a small random jitter
		int index = 2;
		// Row spacing along x and the per-row y shift come from a ball diameter of 2*49.15, and
		// 98.3 separates balls within a row. Row i starts at space_p*i, which centers it.
		float space_r = MathUtil.cos(30) * 49.15f * 2;
		float space_p = -49.15f * MathUtil.sin(30) * 2;
		for (int i=0;i<5;i++)
		{
			for (int j=0;j<=i;j++)
			{
				float yoffset = 0;
				if (i%2 == 0)
				{
					// Even rows pull the outer balls back by their distance from the row's middle:
					// in row 4, j=0 and j=4 move -2, and j=2 stays put.
					yoffset = -Math.abs(j-i/2);
				}
				ballsPos[index++] = 505.0f + space_r * i + yoffset
						+ rand.nextFloat() * 1f - 0.5f;
				ballsPos[index++] = space_p * i + 0
						+ 98.3f * j
						+ rand.nextFloat() * 1f - 0.5f;
			}
		}
		
		// Slot n holds ball id n. Slot 5 is the middle of the third row (i=2, j=1), so swapPos(5,
		// 8) puts ball 8 at the rack's center.
		swapPos(5, 8);
		swapPos(2, 10);
		swapPos(6, 11);
		swapPos(7, 14);
	}
	
	

	/**
	 * 交换两个球的位置（不是id而是位置）
	 */
	public static void swapPos( int i , int j )
	{
		float temp = ballsPos[i * 2];
		ballsPos[i * 2] = ballsPos[j * 2];
		ballsPos[j * 2] = temp;
		
		temp = ballsPos[i * 2 + 1];
		ballsPos[i * 2 + 1] = ballsPos[j * 2 + 1];
		ballsPos[j * 2 + 1] = temp;
		
	}
	

	private static void resetBallsPos()
	{
		for (int i=1;i<=15;i++)
		{
			// Negating y mirrors the rack across the x axis, and because the array persists,
			// successive calls alternate between the two sides.
			ballsPos[i*2+1] = - ballsPos[i*2+1];
		}
		
		// On half the resets, balls 1–7 trade places with 9–15.
		if (rand.nextBoolean())
		{
			for (int i=1;i<=7;i++)
			{
				swapPos(i, i + 8);
			}
		}

		// Shuffles ids 1–7 among themselves and ids 9–15 among themselves, leaving ball 8 fixed.
		// For i=1, nextInt(1) is 0, so index equals i and nothing moves.
		for (int i=1;i<=7;i++)
		{
			int index = rand.nextInt(i) + 1;
			if (i != index)
			{
				swapPos(i, index);
			}
			
			index = rand.nextInt(i) + 1;
			if (i != index)
			{
				index += 8;
				swapPos(i + 8, index);
			}
		}
	}
	
	public static float[] generateBallPos()
	{
		resetBallsPos();
		return ballsPos;
	}
	

	public static void reset8BallBalls(PoolBall[] balls)
	{
		resetBallsPos();
		
		// This extra mirror changes only the balls, not ballsPos.
		boolean b = rand.nextBoolean();
		for (int i=0;i<balls.length&&i<ballsPos.length;i++)
		{
			balls[i].x = ballsPos[i * 2];
			balls[i].y = ballsPos[i * 2 + 1];
			
			if (b)
				balls[i].y = -balls[i].y;
			
			balls[i].reset();
			balls[i].isAvailable = true;
			balls[i].setVisible(true);
			Log.w("dis", "pos: " + balls[i].x + "  " + balls[i].y);
		}
	}

	
	public void resetBalls(PoolBall[] balls, PoolHole[] holes)
	{
		reset8BallBalls(balls);
	}

	@Override
	public int getBallCount() {
		return 16;
	}
	

	

}
