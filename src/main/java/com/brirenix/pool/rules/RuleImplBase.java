package com.brirenix.pool.rules;

import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolBlocker;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.resources.Texture;

import java.util.Random;

/**
 * Defaults shared by every rule. Bounds are the table's cushion faces: x -1225..1217, y
 * -605..625; the head string is x = -612.5.
 */
public abstract class RuleImplBase implements PoolRule {

	public static boolean isPractice;
	public static Random rand = new Random();
	
	public int difficulty;
	
	protected Texture ballWhite;
	protected Texture[] balls = new Texture[15];
	
	private static final int[] BALL_RES = new int[]{
		R.drawable.ball_1, R.drawable.ball_2, R.drawable.ball_3, R.drawable.ball_4, R.drawable.ball_5,
		R.drawable.ball_6, R.drawable.ball_7, R.drawable.ball_8, R.drawable.ball_9, R.drawable.ball_10,
		R.drawable.ball_11, R.drawable.ball_12, R.drawable.ball_13, R.drawable.ball_14, R.drawable.ball_15
	};
	
	public RuleImplBase()
	{
		ballWhite = PoolHelper.loadTexture(R.drawable.ball_0);
		for (int i=0;i<balls.length;i++)
			balls[i] = PoolHelper.loadTexture(BALL_RES[i]);
	}

	@Override
	public int getBallCount() {
		return 16;
	}

	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes) {
	}

	@Override
	public Texture getBallTexture(int id) {
		if (id == 0) return ballWhite;
		return balls[id - 1];
	}

	@Override
	public float getBallRadius() {
		// Half the rack spacing of 98.3.
		return 49.15f;
	}

	@Override
	public float getMaxStrength() {
		return 5000;
	}

	@Override
	public float getMinStrength() {
		return 100;
	}

	@Override
	public float getDefaultAimAngle() {
		return 0;
	}

	@Override
	public void setCurrentPlayer(RoundState s, int player) {
		s.currentPlayer = player;
	}

	@Override
	public boolean isPVPMode() {
		return false;
	}

	@Override
	public int getClickTarget(RoundState s) {
		return 0;
	}

	/**
	 * A spot is free when the whole ball lies inside the cushions and touches no other ball on
	 * the table.
	 */
	@Override
	public boolean canPut(PoolBall[] balls, int id, float x, float y) {
		float r = getBallRadius();
		if (x - r < -1225.0f || x + r > 1217.0f || y - r < -605.0f || y + r > 625.0f)
			return false;
		for (int i=0;i<balls.length;i++)
		{
			if (i == id || !balls[i].isAvailable) continue;
			float dx = balls[i].x - x;
			float dy = balls[i].y - y;
			if (dx * dx + dy * dy < 4 * r * r)
				return false;
		}
		return true;
	}

	@Override
	public void checkFreeballArea(RoundState s, PoolBall ball) {
		float right = isUnderlineFreeball(s) ? -612.5f : 1217.0f;
		if (ball.x < -1225.0f) ball.x = -1225.0f;
		if (ball.x > right)
			ball.x = right;
		if (ball.y < -605.0f)
			ball.y = -605.0f;
		if (ball.y > 625.0f)
			ball.y = 625.0f;
	}

	/**
	 * True when the ball in hand must stay behind the head string.
	 */
	protected boolean isUnderlineFreeball(RoundState s) {
		return false;
	}

	@Override
	public boolean isAvailableTarget(RoundState s, PoolBall[] balls, int id) {
		return id != 0;
	}

	@Override
	public boolean showTargetSign(RoundState s) {
		return false;
	}

	@Override
	public void onClick(RoundState s, PoolBall[] balls) {
		s.state = 2;
	}

	@Override
	public void onHitBall(RoundState s, int id1, int id2, PoolBall[] balls) {
	}

	@Override
	public void onHitBlocker(RoundState s, int id, int blockerIndex, PoolBall[] balls, PoolBlocker[] blockers) {
	}

	@Override
	public void onTimeOver(RoundState s, PoolBall[] balls) {
	}

	@Override
	public void onPutFreeball(RoundState s, PoolBall[] balls, int id) {
	}

	@Override
	public void newMatch(RoundState s, PoolBall[] balls, PoolHole[] holes) {
	}

	@Override
	public void setWin(RoundState s) {
		s.winner = s.currentPlayer;
		s.state = 4;
	}

	public void setLose(RoundState s) {
		s.winner = 1 - s.currentPlayer;
		s.state = 4;
	}

	/**
	 * Puts ball id back on the table, still, at (x, y) or, if that spot is taken, at the nearest
	 * free spot along x. The state is left to the caller; freeball tells that the player will
	 * place the ball next.
	 */
	protected void putBall(RoundState s, PoolBall[] balls, int id, float x, float y, boolean freeball) {
		PoolBall b = balls[id];
		b.reset();
		b.isAvailable = true;
		b.setVisible(true);
		// Tries x + 2r, x - 2r, x + 4r, x - 4r ...
		for (int i=1;!canPut(balls, id, x, y);i++)
			x += (i % 2 == 1 ? i : -i) * 2 * getBallRadius();
		b.x = x;
		b.y = y;
	}
}
