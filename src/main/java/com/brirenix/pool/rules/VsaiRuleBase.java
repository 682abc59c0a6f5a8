package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolBall;

/**
 * Two players at one table: player 0 on the left, player 1 on the right.
 */
public abstract class VsaiRuleBase extends RuleImplBase {

	/**
	 * Players on this device, counted from player 0; the others are the computer. 1 against the
	 * computer, 2 two players, 0 the computer against itself.
	 */
	public static int not_ai_player_count = 1;

	@Override
	public int getPlayerCount() {
		return 2;
	}

	@Override
	public int getPlayerType(int id) {
		return id < not_ai_player_count ? 0 : 1;
	}

	public void switchPlayer(PoolBall[] balls, RoundState rs) {
		rs.currentPlayer = 1 - rs.currentPlayer;
	}
}
