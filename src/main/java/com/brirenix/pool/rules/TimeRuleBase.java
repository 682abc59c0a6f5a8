/*
 * Single-player timed rules. A countdown restTime starts at 120000 and grows with each potted
 * object ball by an amount that depends on difficulty and matchCount. Pots score with a combo
 * bonus. onRoundOver removes balls that left the table, respots the cue, and sets state 4 once the
 * time is used up. onClick sets state 2, and onTimeOver does not end the game while state is 2.
 */
package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;

public class TimeRuleBase extends RuleImplBase {
	
	
	/**
	 * Rows are indexed by difficulty and columns by matchCount; each entry is the bonus for
	 * potting a whole rack.
	 */
	public static int [][] addTime = new int[][]{{480, 180, 120, 90, 60, 30},
												{240, 180, 120, 90, 60, 30},
												{180, 90, 60, 45, 30, 15}};
	
	
	@Override
	public PoolRule.RoundState createRoundState() {
		RoundState rs = new RoundState();
		rs.playerScore = new int[getPlayerCount()];
		return rs;
	}

	@Override
	public void resetRoundState(RoundState s) {
		s.state = 1;
		s.roundCount = 0;
		s.currentPlayer = 0;
		s.winner = -1;
		s.combo = 0;
		s.playerScore = new int[]{0};
		s.counttime = !isPractice;
		// Uses the same unit as the *1000 bonus added in onPotBall.
		s.restTime = 120000;
		s.totalGameTime = 0;
		s.roundTime = 0;
		s.combo = 0;
		s.potInOneBreak = 0;
		s.matchCount = 0;
	}

	@Override
	public void onClick(RoundState s, PoolBall[] balls) {
		s.state = 2;
		s.counttime = !isPractice;
	}

	@Override
	public void onRoundOver(RoundState s, PoolBall[] balls, PoolHole[] holes) {
		for (int i=0;i<balls.length;i++)
		{
			// Any ball outside these bounds counts as off the table and is removed.
			if (balls[i].x < -1225.0f
				|| balls[i].x > 1217.0f ||
				balls[i].y < -605.0f ||
				balls[i].y > 625.0f )
			{
				balls[i].isAvailable = false;
				balls[i].setVisible(false);
			}
		}
		
		s.state = 1;
		if (balls[0].isAvailable == false)
		{
			if (isPractice) {
				s.state = 3;
			}
			// Respots the cue at (-705, 0), the cue position used by the rack layouts.
			putBall(s, balls, 0, -705.0f
					, 0, isPractice);
		}
		
		if (s.restTime <= 0)
			s.state = 4;
		
		s.counttime = !isPractice;
		// The combo survives only if at least one ball was potted during this shot.
		if (s.potInOneBreak == 0)
			s.combo = 0;
		s.potInOneBreak = 0;
	}

	@Override
	public void onTimeOver(RoundState s, PoolBall[] balls) {
		// A timeout during state 2 leaves the state alone; onRoundOver then sees restTime <= 0 and
		// sets state 4.
		if (s.state != 2)
			s.state = 4;
		s.counttime = false;
	}

	@Override
	public boolean onPotBall(RoundState s, int id, PoolBall[] balls, PoolHole hole) {
		if (id == 0) {
			return false;
		}

		// With combo 2 and difficulty 1: (60 + 100) << 1 = 320.
		s.playerScore[0] += (s.combo * 30 + 100) << difficulty;
		s.combo++;
		s.potInOneBreak++;
		
		if (s.matchCount < addTime[difficulty].length)
		{
			// The rack bonus is split across the object balls: at difficulty 0 and match 0 with 16
			// balls, 480*1000/15 = 32000 per pot. From the seventh match on, no time is added.
			s.restTime += addTime[difficulty][s.matchCount] *1000 /(balls.length-1);
		}

		
		return false;
	}
	
	@Override
	public void newMatch(RoundState s, PoolBall[] balls, PoolHole[] holes)
	{
		s.matchCount++;
	}

	@Override
	public void checkFreeballArea(RoundState s, PoolBall ball) {
		if (ball.x < -1225.0f) ball.x = -1225.0f;
		if (ball.x > 1217.0f)
			ball.x = 1217.0f;
		if (ball.y < -605.0f)
			ball.y = -605.0f;
		if (ball.y > 625.0f)
			ball.y = 625.0f;
	}
	
	@Override
	public int getPlayerCount() {
		return 1;
	}

	@Override
	public int getPlayerType(int id) {
		return 0;
	}
	
	public int getHonorType(RoundState state){
		// Reads and clears roundTime, so a second call returns 0.
		int record = state.roundTime;
		state.roundTime = 0;
		if(record > 300000) return 2;
		if(record > 180000) return 1;
		else return 0;
	}
	
	public void addHonorScore(RoundState state, int honor){
		int score = 0;
		switch(honor){
		case 2: score = 500; break;
		case 1: score = 1000; break;
		case 0: score = 2000; break;
		}
		// Honor 2 gives 500, honor 1 gives 1000, honor 0 gives 2000, and any other value gives 0.
		// The amount is then doubled per match and per difficulty level: honor 0, match 1,
		// difficulty 2 gives 2000<<1<<2 = 16000.
		state.playerScore[0] += score << state.matchCount << difficulty;
	}

}
