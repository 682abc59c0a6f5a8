/*
 * A two-ball tutorial with a cue ball and one object ball drawn with texture 8. restTime serves as
 * a star count, set to 6 on reset and on each new match. A round ends with state 4 once no object
 * ball is left. Losing the cue respots it and notifies the listener.
 */
package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.resources.Texture;

import java.util.Arrays;

public class TutorialRule extends RuleImplBase {

	public final static int INIT_STAR_COUNT = 6;
	
	/**
	 * Maps a ball index to a base texture id; only indexes 0 and 1 are valid.
	 */
	private int[] texture_id = new int[]{0, 8};
	
	private float[] ballsPos = new float[]{
		-705.0f,	0,
		1149.0f,	-532.0f,
	};
	
	private LevelRule.EventListener event_listener;

	public void setEventListener(LevelRule.EventListener l)
	{
		event_listener = l;
	}

	@Override
	public Texture getBallTexture(int id)
	{
		return super.getBallTexture(texture_id[id]);
	}
	
	@Override
	public boolean isAvailableTarget(RoundState s, PoolBall[] balls, int id) {
		if (id == 0) return false;
		return true;
	}
	
	@Override
	public boolean showTargetSign(RoundState s) {
		return true;
	}
	
	@Override
	public float getDefaultAimAngle() {
		return 0;
	}
	

	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes)
	{
		// All balls are first hidden and made unavailable, so any ball beyond the two placed below
		// stays out of play.
		for (int i=0;i<balls.length;i++)
		{
			
			balls[i].reset();
			balls[i].isAvailable = false;
			balls[i].setVisible(false);
		}
		
		for (int i=0;i<balls.length && i<ballsPos.length / 2;i++)
		{
			balls[i].x = ballsPos[i * 2];
			balls[i].y = ballsPos[i * 2 + 1];
			
			balls[i].isAvailable = true;
			balls[i].setVisible(true);
		}
	}

	@Override
	public int getBallCount() {
		return 2;
	}
	

	@Override
	public PoolRule.RoundState createRoundState() {
		// playerScore has getPlayerCount() = 4 entries, and only entry 0 is written.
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
		// Fill reuses the array made in createRoundState, which must already have been called.
		Arrays.fill(s.playerScore, 0);
		s.counttime = false;
		s.totalGameTime = 0;
		s.roundTime = 0;
		s.combo = 0;
		s.potInOneBreak = 0;
		s.matchCount = 0;
		s.restTime = INIT_STAR_COUNT;
	}

	@Override
	public void onClick(RoundState s, PoolBall[] balls) {
		s.state = 2;
	}

	@Override
	public void onRoundOver(RoundState s, PoolBall[] balls, PoolHole[] holes) {
		int restBalls = 0;
		for (int i=0;i<balls.length;i++)
		{
			if (balls[i].x < -1225.0f
				|| balls[i].x > 1217.0f ||
				balls[i].y < -605.0f ||
				balls[i].y > 625.0f )
			{
				balls[i].isAvailable = false;
				balls[i].setVisible(false);
			}
			
			// Index 0 is the cue ball and is not counted as a remaining ball.
			if (i > 0)
			{
				if (balls[i].isAvailable) restBalls++;
			}
		}
		
		s.state = 1;
		if (restBalls == 0)
			s.state = 4;
		
		if (balls[0].isAvailable == false)
		{
			putBall(s, balls, 0, -705.0f
					, 0, isPractice);
			
			if (event_listener != null)
				event_listener.onRoundOver(-2, 0);
		}
	}

	@Override
	public boolean onPotBall(RoundState s, int id, PoolBall[] balls,
			PoolHole hole) {
		if (id != 0)
		{
			s.combo++;
			s.potInOneBreak++;
			// The combo grows before scoring, so the first pot adds 1000, the second 2000 and so
			// on. A potted cue resets the combo.
			s.playerScore[0] += s.combo * 1000;
		}
		else
			s.combo = 0;
		return false;
	}


	@Override
	public void newMatch(RoundState s, PoolBall[] balls, PoolHole[] holes)
	{
		s.restTime = INIT_STAR_COUNT;
		s.matchCount++;
	}

	@Override
	public void checkFreeballArea(RoundState s, PoolBall ball) {
		// Clamps placement to the same bounds that onRoundOver uses to remove balls.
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
		return 4;
	}

	@Override
	public int getPlayerType(int id) {
		return 0;
	}
	
	@Override
	public void onHitBall(RoundState s, int id1, int id2, PoolBall[] balls) {

	}

}
