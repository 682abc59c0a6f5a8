/*
 * Applies eight-ball rules to a 16-ball rack in which balls 1–7 and 9–15 form the two groups and 8
 * is the black. The overridden hit, blocker and pot callbacks gather per-shot facts into
 * GameRoundState. onRoundOver then judges the shot from those facts: it decides fouls, wins and
 * losses, assigns groups, switches players and clears the per-shot fields. campstate drives every
 * legality check: 0 is the break, 1 an open table, and 2 or 3 mean the groups are set.
 */
package com.brirenix.pool.rules;

import android.util.Log;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolBlocker;
import com.brirenix.pool.engine.PoolHole;

import java.util.Arrays;

public class Vsai8Ball extends VsaiRuleBase
{
	/**
	 * The per-shot fields and pooledball8 are cleared after each judged shot, while campstate and
	 * foulCount carry over from shot to shot.
	 */
	public class GameRoundState extends RoundState
	{
		public boolean fouled;// 本杆是否犯规
		public int firsthit;// 本杆击中的第一个球
		public int firstpot;// 确定接触后落袋的第一个球
		public int potcount;// 本杆连续落袋球数
		public int blockcount;// 本杆撞击障碍的次数

		/**
		 * In state 2 player 0 owns 1–7, in state 3 player 1 owns 1–7, and the other player owns
		 * 9–15.
		 */
		public int campstate;// 比赛状态[0:开局, 1:第一个落袋, 2:玩家打花色, 3:Ai打花色]
		public boolean pooledball8;
		public int[] foulCount;// 每个玩家的犯规次数
	} // 游戏状态

	@Override
	public boolean showTargetSign(RoundState rs)
	{
		GameRoundState rs2 = (GameRoundState) rs;
		// The group target marker appears only once groups are assigned (state 2 or 3).
		return (rs2.campstate != 0 && rs2.campstate != 1);
	}

	@Override
	public int getBallCount()
	{
		// One cue ball at index 0 plus object balls 1 to 15.
		return 16;
	}

	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes)
	{
		Time8Ball1P.reset8BallBalls(balls);
	}

	@Override
	public boolean isAvailableTarget(RoundState rs, PoolBall[] balls, int number)
	{
		GameRoundState rs2 = (GameRoundState) rs;
		switch (rs2.campstate)
		{
		case 0:
			return number != 0;// 开局,非母球
		case 1:
		{
			if (number == 8)
			{ // 如果要打黑8，前面必须没有其他未落袋的球
				// On an open table the black is legal only when every other object ball is gone;
				// e.g. with ball 3 still available, aiming at 8 returns false.
				for (int ball_number = 1; ball_number <= 15; ball_number++)
				{
					if (ball_number != 8 && balls[ball_number].isAvailable)
						return false;
				}
				return true;
			}
			else
			{
				return (number != 0);
			}
		}
		default:
		{
			// True when the shooter owns 1–7, that is player 0 in state 2 or player 1 in state 3.
			boolean isplayerCamp = (rs2.campstate == 2 && rs2.currentPlayer == 0) || (rs2.campstate == 3 && rs2.currentPlayer == 1);
			if (number == 8)
			{ // 如果要打黑8,前面必须没有己方的球
				// Seven consecutive balls from 1 or from 9 cover 1–7 or 9–15.
				int ball_number = isplayerCamp ? 1 : 9;
				for (int i = 0; i < 7; i++)
				{
					if (balls[ball_number + i].isAvailable)
						return false;
				}
				return number != 0;
			}
			else
			{
				return isplayerCamp ? (1 <= number && number <= 7) : (9 <= number && number <= 15);
			}
		}
		}
	}

	@Override
	protected boolean isUnderlineFreeball(RoundState rs)
	{
		GameRoundState rs2 = (GameRoundState) rs;
		return (rs2.campstate == 0);
	}

	@Override
	public void checkFreeballArea(RoundState rs, PoolBall b)
	{
		GameRoundState rs2 = (GameRoundState) rs;
		// During the break the cue ball is held to x between -1225 and -612.5. Afterwards it may
		// go anywhere within the same bounds onRoundOver uses to detect balls that left the table.
		if (rs2.campstate == 0)
		{
			// 开局限制母球区域
			if (b.x < -1225.0f)
				b.x = -1225.0f;
			if (b.x > -612.5f)
				b.x = -612.5f;
			if (b.y < -605.0f)
				b.y = -605.0f;
			if (b.y > 625.0f)
				b.y = 625.0f;
		}
		else
		{
			// 限制母球区域
			if (b.x < -1225.0f)
				b.x = -1225.0f;
			if (b.x > 1217.0f)
				b.x = 1217.0f;
			if (b.y < -605.0f)
				b.y = -605.0f;
			if (b.y > 625.0f)
				b.y = 625.0f;

		}
	}

	@Override
	public RoundState createRoundState()
	{
		GameRoundState rs = new GameRoundState();
		// Both per-player arrays are sized by getPlayerCount so currentPlayer can index them.
		rs.playerScore = new int[getPlayerCount()];
		rs.foulCount = new int[getPlayerCount()];
		return rs;
	}

	@Override
	public void resetRoundState(RoundState rs)
	{
		rs.state = 1;
		rs.roundCount = 0;
		// With exactly one human player the breaker is chosen at random between 0 and 1; otherwise
		// player 0 breaks.
		rs.currentPlayer = not_ai_player_count == 1 ? rand.nextInt(2) : 0;
		rs.winner = -1;
		rs.combo = 0;
		Arrays.fill(rs.playerScore, 0);
		rs.counttime = false;
		rs.totalGameTime = 0;
		rs.roundTime = 0;
		rs.combo = 0;
		rs.potInOneBreak = 0;
		rs.matchCount = 0;
		rs.lastFouledPlayer = -1;

		GameRoundState rs2 = (GameRoundState) rs;
		rs2.campstate = 0;
		rs2.fouled = false;
		rs2.firsthit = -1;
		rs2.firstpot = -1;
		rs2.potcount = 0;
		rs2.blockcount = 0;
		rs2.pooledball8 = false;
		Arrays.fill(rs2.foulCount, 0);
	}

	@Override
	public void onRoundOver(RoundState rs, PoolBall[] balls, PoolHole[] holes)
	{
		int i;
		// A ball outside the table bounds counts as gone, the same as a potted one, and is hidden.
		for (i = 0; i < balls.length; i++)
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

		boolean c_decided = false;
		if (rs2.campstate == 0)
		{
			// A break that pots nothing and touches blockers fewer than three times is a foul.
			if (rs2.potcount == 0 && rs2.blockcount < 3)
			{
				rs2.fouled = true;
			}
			// 检测黑8是否在桌面
			if (!balls[8].isAvailable)
			{
				// If the black is off the table after the break, the balls are reset and the shot
				// data cleared. Returning here skips foul counting and the player switch, so the
				// same player breaks again.
				Log.d("Pool", "Ball8 not available, reset balls.");
				resetBalls(balls, null);
				rs2.fouled = false;
				rs2.firsthit = -1;
				rs2.firstpot = -1;
				rs2.potcount = 0;
				rs2.blockcount = 0;
				rs2.pooledball8 = false;
				return;
			}
			if (!rs2.fouled)
			{
				rs2.campstate = 1;
			}
			// c_decided stops the group assignment below from running on the break shot itself,
			// even if campstate has just become 1.
			c_decided = true;
		}

		// A potted black ends the game. The shooter wins only with no foul and potcount at most 1;
		// an illegal black was already marked fouled by onPotBall, so it loses.
		if (rs2.pooledball8)
		{
			// 如果落袋黑8，并且没有犯规，则赢
			if (rs2.potcount <= 1 && !rs2.fouled)
			{
				// 赢
				setWin(rs2);
			}
			else
			{
				// 输
				rs.lastFouledPlayer = rs.currentPlayer;
				setLose(rs2);
			}
			return;
		}
		// A black that left the table without being potted also loses the game.
		if (!balls[8].isAvailable)
		{
			rs.lastFouledPlayer = rs.currentPlayer;
			setLose(rs2);
			return;
		}


		if (!c_decided && rs2.campstate == 1 && rs2.potcount > 0 && !rs2.fouled)
		{
			// 根据第一个落袋的球分配双方花色
			int c = rs2.currentPlayer == 0 ? 2 : 3;
			Log.d("Pool", "rs.currentPlayer=" + rs2.currentPlayer + ", rs.firstpot=" + rs2.firstpot);
			if (rs2.firstpot > 8)
			{
				c = 5 - c;
			}
			Log.d("Pool", "Camp decided, " + (c == 2 ? "player" : "ai") + " pot color balls");
			rs2.campstate = c;
		}

		// A shot with no legal pot and no blocker contact is a foul.
		if (rs2.potcount == 0 && rs2.blockcount == 0)
		{
			rs2.fouled = true;
		}

		// A shot that touches no ball leaves firsthit at -1 and is also a foul.
		if (rs2.firsthit == -1)
		{
			rs2.fouled = true;
		}

		// Consecutive fouls accumulate per player; a clean shot resets that player's count to
		// zero.
		if (rs2.fouled)
		{
			rs.lastFouledPlayer = rs.currentPlayer;
			rs2.foulCount[rs2.currentPlayer]++;
		}
		else
		{
			rs2.foulCount[rs2.currentPlayer] = 0;
		}

		// 母球落袋时重新摆放
		if (!balls[0].isAvailable)
		{
			// The cue ball is re-placed at (-705, 0). Setting fouled after the count above only
			// affects the turn change; a pocketed cue ball was already marked fouled by onPotBall.
			putBall(rs, balls, 0, -705.0f, 0.0f, true);
			rs2.fouled = true;
		}

		// A foul hands the table over with state 3. A clean shot keeps the shooter at the table
		// only if something legal was potted.
		if (rs2.fouled)
		{
			Log.d("Pool", "Player fouled!");
			rs2.state = 3;
			switchPlayer(balls, rs2);
		}
		else
		{
			if (rs2.potcount == 0)
			{
				switchPlayer(balls, rs2);
			}
		}
		// Per-shot fields return to their defaults so the next shot's callbacks start fresh.
		rs2.fouled = false;
		rs2.firsthit = -1;
		rs2.firstpot = -1;
		rs2.potcount = 0;
		rs2.blockcount = 0;
		rs2.pooledball8 = false;
	}

	@Override
	public void onPutFreeball(RoundState rs, PoolBall[] balls, int ball_number)
	{
		GameRoundState rs2 = (GameRoundState) rs;
		if (rs2.campstate == 0)
		{
			// Placing the cue ball by hand during the break phase opens the table.
			rs2.campstate = 1;
		}
	}

	@Override
	public void newMatch(RoundState rs, PoolBall[] balls, PoolHole[] holes)
	{
		GameRoundState rs2 = (GameRoundState) rs;
		// Clears only the rule-specific fields; the shared round fields are reset in
		// resetRoundState.
		rs2.campstate = 0;
		rs2.fouled = false;
		rs2.firsthit = -1;
		rs2.firstpot = -1;
		rs2.potcount = 0;
		rs2.blockcount = 0;
		rs2.pooledball8 = false;
		Arrays.fill(rs2.foulCount, 0);
	}

	@Override
	public void onHitBall(RoundState rs, int id1, int id2, PoolBall[] balls)
	{
		// Only contacts involving the cue ball matter, and id1 is made the other ball's number.
		if ((id1 == 0) || (id2 == 0))
		{
			GameRoundState rs2 = (GameRoundState) rs;
			if (id1 == 0)
				id1 = id2;
			// Only the shot's first contact is recorded, since firsthit starts at -1. Striking an
			// illegal target first is a foul.
			if (rs2.firsthit <= 0)
			{
				rs2.firsthit = id1;
				if (!isAvailableTarget(rs, balls, rs2.firsthit))
				{
					rs2.fouled = true;
				}
			}
		}
	}

	@Override
	public void onHitBlocker(RoundState rs, int ball_number, int blockerIndex, PoolBall[] balls, PoolBlocker[] blockers)
	{
		GameRoundState rs2 = (GameRoundState) rs;
		rs2.blockcount++;
	}

	@Override
	public boolean onPotBall(RoundState rs, int ball_number, PoolBall[] balls, PoolHole ph)
	{
		boolean potgood = false;
		GameRoundState rs2 = (GameRoundState) rs;
		if (ball_number != 0)
		{
			// firstpot keeps the first object ball potted, legal or not, for group assignment.
			if (rs2.firstpot < 0)
				rs2.firstpot = ball_number;

			// Only legal targets raise potcount and make the return value true.
			if (isAvailableTarget(rs, balls, ball_number))
			{
				potgood = true;
				rs2.potcount++;
			}

			// A potted black is always flagged so onRoundOver ends the game; if it was not yet a
			// legal target, the shot is also a foul.
			if (ball_number == 8)
			{
				if (!isAvailableTarget(rs, balls, ball_number))
				{
					rs2.fouled = true;
				}
				rs2.pooledball8 = true;
			}
		}
		else
		{
			// Potting the cue ball is a foul.
			rs2.fouled = true;
		}
		return potgood;
	}
}
