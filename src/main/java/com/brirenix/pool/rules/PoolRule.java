package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolBlocker;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.resources.Texture;

public interface PoolRule {

	/**
	 * state: 1 aiming, 2 shot running, 3 ball in hand, 4 game over. restTime is milliseconds in
	 * the time mode and cues left in the level and tutorial modes.
	 */
	class RoundState
	{
		public int state;
		public int roundCount;
		public int currentPlayer;
		public int winner;
		public int combo;
		public int[] playerScore;
		public boolean counttime;
		public int restTime;
		public int totalGameTime;
		public int roundTime;
		public int potInOneBreak;
		public int matchCount;
		public int lastFouledPlayer;
		public int lastFouledReason;
	}

	RoundState createRoundState();
	void resetRoundState(RoundState s);
	void resetBalls(PoolBall[] balls, PoolHole[] holes);
	int getBallCount();
	Texture getBallTexture(int id);
	float getBallRadius();
	float getMaxStrength();
	float getMinStrength();
	float getDefaultAimAngle();
	/**
	 * Also the mode: 1 time, 2 versus, 3 level, 4 tutorial.
	 */
	int getPlayerCount();
	/**
	 * 0 a player on this device, 1 the computer or the remote player.
	 */
	int getPlayerType(int id);
	void setCurrentPlayer(RoundState s, int player);
	boolean isPVPMode();
	int getClickTarget(RoundState s);
	boolean canPut(PoolBall[] balls, int id, float x, float y);
	void checkFreeballArea(RoundState s, PoolBall ball);
	boolean isAvailableTarget(RoundState s, PoolBall[] balls, int id);
	boolean showTargetSign(RoundState s);
	void onClick(RoundState s, PoolBall[] balls);
	void onHitBall(RoundState s, int id1, int id2, PoolBall[] balls);
	void onHitBlocker(RoundState s, int id, int blockerIndex, PoolBall[] balls, PoolBlocker[] blockers);
	boolean onPotBall(RoundState s, int id, PoolBall[] balls, PoolHole hole);
	void onRoundOver(RoundState s, PoolBall[] balls, PoolHole[] holes);
	void onTimeOver(RoundState s, PoolBall[] balls);
	void onPutFreeball(RoundState s, PoolBall[] balls, int id);
	void newMatch(RoundState s, PoolBall[] balls, PoolHole[] holes);
	void setWin(RoundState s);
}
