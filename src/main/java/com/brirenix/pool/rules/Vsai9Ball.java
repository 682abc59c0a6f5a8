package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolBlocker;
import com.brirenix.pool.engine.PoolHole;

import java.util.Arrays;

/**
 * Nine-ball: the cue ball must first hit the lowest ball on the table; a legal pot keeps the turn,
 * a foul gives the other player ball in hand, and the 9 potted without a foul wins.
 */
public class Vsai9Ball extends VsaiRuleBase
{
	public class GameRoundState extends RoundState
	{
		public boolean breakshot;
		public boolean fouled;
		public boolean pooled9;
		public int firsthit;
		public int potcount;
		public int blockcount;
	}

	@Override
	public int getBallCount()
	{
		return 10;
	}

	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes)
	{
		Time9Ball1P.reset9BallBalls(balls);
	}

	@Override
	public boolean showTargetSign(RoundState rs)
	{
		return true;
	}

	@Override
	public boolean isAvailableTarget(RoundState rs, PoolBall[] balls, int number)
	{
		for (int i = 1; i < balls.length; i++)
		{
			if (balls[i].isAvailable)
				return number == i;
		}
		return false;
	}

	@Override
	public RoundState createRoundState()
	{
		GameRoundState rs = new GameRoundState();
		rs.playerScore = new int[getPlayerCount()];
		return rs;
	}

	@Override
	public void resetRoundState(RoundState rs)
	{
		rs.state = 1;
		rs.roundCount = 0;
		rs.currentPlayer = not_ai_player_count == 1 ? rand.nextInt(2) : 0;
		rs.winner = -1;
		rs.combo = 0;
		Arrays.fill(rs.playerScore, 0);
		rs.counttime = false;
		rs.totalGameTime = 0;
		rs.roundTime = 0;
		rs.potInOneBreak = 0;
		rs.matchCount = 0;
		rs.lastFouledPlayer = -1;

		GameRoundState rs2 = (GameRoundState) rs;
		rs2.breakshot = true;
		clearShot(rs2);
	}

	private void clearShot(GameRoundState rs2)
	{
		rs2.fouled = false;
		rs2.pooled9 = false;
		rs2.firsthit = -1;
		rs2.potcount = 0;
		rs2.blockcount = 0;
	}

	@Override
	public void onHitBall(RoundState rs, int id1, int id2, PoolBall[] balls)
	{
		GameRoundState rs2 = (GameRoundState) rs;
		if ((id1 == 0 || id2 == 0) && rs2.firsthit == -1)
		{
			rs2.firsthit = id1 == 0 ? id2 : id1;
			if (!isAvailableTarget(rs, balls, rs2.firsthit))
				rs2.fouled = true;
		}
	}

	@Override
	public void onHitBlocker(RoundState rs, int id, int blockerIndex, PoolBall[] balls, PoolBlocker[] blockers)
	{
		((GameRoundState) rs).blockcount++;
	}

	@Override
	public boolean onPotBall(RoundState rs, int id, PoolBall[] balls, PoolHole hole)
	{
		GameRoundState rs2 = (GameRoundState) rs;
		if (id == 0)
		{
			rs2.fouled = true;
			return false;
		}
		rs2.potcount++;
		if (id == 9)
			rs2.pooled9 = true;
		return !rs2.fouled;
	}

	@Override
	public void onRoundOver(RoundState rs, PoolBall[] balls, PoolHole[] holes)
	{
		for (int i = 0; i < balls.length; i++)
		{
			if (balls[i].x < -1225.0f || balls[i].x > 1217.0f || balls[i].y < -605.0f
					|| balls[i].y > 625.0f)
			{
				balls[i].isAvailable = false;
				balls[i].setVisible(false);
			}
		}
		rs.state = 1;
		GameRoundState rs2 = (GameRoundState) rs;

		// No contact, the cue ball lost, nothing potted and no cushion touched, or a break that
		// pots nothing and touches cushions fewer than 3 times.
		if (rs2.firsthit == -1 || !balls[0].isAvailable
				|| (rs2.potcount == 0 && rs2.blockcount < (rs2.breakshot ? 3 : 1)))
		{
			rs2.fouled = true;
		}
		rs2.breakshot = false;

		if (rs2.pooled9 && !rs2.fouled)
		{
			setWin(rs);
			return;
		}
		// A 9 potted on a foul or gone off the table comes back to the foot spot.
		if (!balls[9].isAvailable)
		{
			putBall(rs, balls, 9, 505.0f, 0, false);
		}

		if (rs2.fouled)
		{
			rs.lastFouledPlayer = rs.currentPlayer;
			if (!balls[0].isAvailable)
				putBall(rs, balls, 0, -705.0f, 0, true);
			rs.state = 3;
			switchPlayer(balls, rs);
		}
		else if (rs2.potcount == 0)
		{
			switchPlayer(balls, rs);
		}
		clearShot(rs2);
	}
}
