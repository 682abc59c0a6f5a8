/*
 * Places a cue ball and nine object balls in a diamond, built once into a static array. On each
 * reset it shuffles slots 2–8 and copies the layout into the balls, leaving ball 1 at the front
 * and ball 9 in the center. It has its own rand and swapPos, separate from those used by the
 * 8-ball rules.
 */
package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.resources.Texture;

import java.util.Random;

public class Time9Ball1P extends TimeRuleBase {

	private final static float[] ballsPos = new float[]{
		0,			0,
		-200,		0,
		0,			200,
		200,		0,
		0,			-200,
		-350,		0,
		350,		0,
		-500,		0,
		500,		0,
		-650,		0
	};
	
	static {
		ballsPos[0] = -705.0f;
		ballsPos[1] = 0;
		
		// rack the nine balls in a diamond
		int index = 2;
		float space_r = MathUtil.cos(30) * 49.15f * 2;
		float space_p = -49.15f * MathUtil.sin(30) * 2;
		for (int i=0;i<5;i++)
		{
			for (int j=0;j<=i;j++)
			{
				// Skipping the ends of row 3 and all but the middle of row 4 leaves rows of 1, 2,
				// 3, 2 and 1, which is nine balls.
				if ( i == 3 && (j == 0 || j==i ))
					continue;
				
				if ( i == 4 && j != 2 )
					continue;
				
				ballsPos[index++] = 505.0f + space_r * i;
				ballsPos[index++] = space_p * i + 0
						+ 98.3f * j;
			}
		}

		// Slot 5 is the middle of row 2 (i=2, j=1), the diamond's center, so ball 9 moves there
		// and its back-tip slot goes to ball 5.
		swapPos(5, 9);
		// resetBallsPos depends on this assignment. The later declaration of rand has no
		// initializer, so it does not reset this value.
		rand = new Random();
	}
	
	private static void swapPos( int i , int j )
	{
		float temp = ballsPos[i * 2];
		ballsPos[i * 2] = ballsPos[j * 2];
		ballsPos[j * 2] = temp;
		
		temp = ballsPos[i * 2 + 1];
		ballsPos[i * 2 + 1] = ballsPos[j * 2 + 1];
		ballsPos[j * 2 + 1] = temp;
		
	}
	
	static Random rand;
	private static void resetBallsPos()
	{
		for (int i=2;i<=8;i++)
		{
			// index falls in 2..i, so only slots 2–8 are shuffled. For i=2 it is always 2, so no
			// swap happens.
			int index = rand.nextInt(i-1) + 2;
			if (i != index)
			{
				swapPos(i, index);
			}
		}
	}
	
	public static void reset9BallBalls(PoolBall[] balls)
	{
		resetBallsPos();
		
		for (int i=0;i<balls.length&&i<ballsPos.length;i++)
		{
			balls[i].x = ballsPos[i * 2];
			balls[i].y = ballsPos[i * 2 + 1];
			
			balls[i].reset();
			balls[i].isAvailable = true;
			balls[i].setVisible(true);
		}
	}

	
	public void resetBalls(PoolBall[] balls, PoolHole[] holes)
	{
		reset9BallBalls(balls);
	}

	@Override
	public int getBallCount() {
		return 10;
	}

	@Override
	public Texture getBallTexture(int id)
	{
		if (id == 0) return ballWhite;
		return balls[id - 1];
	}

}
