package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolHole;

public class LevelRule {

	public interface EventListener
	{
		void onRoundOver(int stick_count, int type);
		void setTurn(int turn);
		void resetHoles(PoolHole[] holes);
		void roundOverAndMyTurn();
	}
}
