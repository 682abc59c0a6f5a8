package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.resources.Texture;

import java.util.Arrays;

/**
 * Arcade levels. A level is one line of numbers: the cue count, the effect of each of the 6
 * holes, then a ball number (texture) and x y per ball, the cue ball first. restTime counts the
 * cues left.
 */
public class LevelRule extends RuleImplBase {

	public interface EventListener
	{
		void onRoundOver(int stick_count, int type);
		void setTurn(int turn);
		void resetHoles(PoolHole[] holes);
		void roundOverAndMyTurn();
	}

	private EventListener event_listener;

	private int[] data;

	public void setEventListener(EventListener l)
	{
		event_listener = l;
	}

	/**
	 * Keeps the level and answers true if datas holds the cue count, 6 hole effects and at least
	 * two balls.
	 */
	public boolean init(int stage, int level, String datas)
	{
		if (datas == null) return false;
		String[] tokens = datas.trim().split("\\s+");
		if (tokens.length < 13 || (tokens.length - 7) % 3 != 0) return false;
		int[] d = new int[tokens.length];
		try
		{
			for (int i=0;i<d.length;i++)
				d[i] = Integer.parseInt(tokens[i]);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		data = d;
		return true;
	}

	@Override
	public int getBallCount() {
		return (data.length - 7) / 3;
	}

	@Override
	public Texture getBallTexture(int id) {
		return super.getBallTexture(data[7 + id * 3]);
	}

	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes) {
		for (int i=0;i<balls.length;i++)
		{
			balls[i].reset();
			balls[i].x = data[8 + i * 3];
			balls[i].y = data[9 + i * 3];
			balls[i].isAvailable = true;
			balls[i].setVisible(true);
		}
		for (int i=0;i<6;i++)
			holes[i].effect_type = data[1 + i];
		event_listener.resetHoles(holes);
	}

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
		Arrays.fill(s.playerScore, 0);
		s.counttime = false;
		s.totalGameTime = 0;
		s.roundTime = 0;
		s.combo = 0;
		s.potInOneBreak = 0;
		s.matchCount = 0;
		s.restTime = data[0];
	}

	/**
	 * A pot scores 1000 * combo. Hole 4 also takes away the last object ball still on the table,
	 * hole 5 gives a cue. The cue ball and anything potted in hole 1 score nothing and break the
	 * combo; onRoundOver puts them back.
	 */
	@Override
	public boolean onPotBall(RoundState s, int id, PoolBall[] balls, PoolHole hole) {
		if (id == 0 || hole.effect_type == 1)
		{
			s.combo = 0;
			return false;
		}
		s.combo++;
		s.potInOneBreak++;
		s.playerScore[0] += s.combo * 1000;
		if (hole.effect_type == 4)
		{
			for (int i=balls.length-1;i>0;i--)
			{
				if (balls[i].isAvailable)
				{
					balls[i].isAvailable = false;
					balls[i].scaleToZero();
					event_listener.onRoundOver(s.restTime, 4);
					break;
				}
			}
		}
		else if (hole.effect_type == 5)
		{
			s.restTime++;
			event_listener.onRoundOver(s.restTime, 5);
		}
		return true;
	}

	/**
	 * Every shot spends a cue, a foul (cue ball lost, or a ball in hole 1) two. No object ball
	 * left wins (GameScene ends the game once the last one has faded out); no cue left loses.
	 */
	@Override
	public void onRoundOver(RoundState s, PoolBall[] balls, PoolHole[] holes) {
		boolean foul = false;
		int restBalls = 0;
		for (int i=0;i<balls.length;i++)
		{
			PoolBall b = balls[i];
			if (b.x < -1225.0f || b.x > 1217.0f || b.y < -605.0f || b.y > 625.0f)
			{
				b.isAvailable = false;
				b.setVisible(false);
			}
			if (!b.isAvailable && (i == 0 || b.inHole != null && b.inHole.effect_type == 1))
			{
				foul = true;
				putBall(s, balls, i, data[8 + i * 3], data[9 + i * 3], false);
			}
			if (i > 0 && b.isAvailable) restBalls++;
		}
		s.restTime = Math.max(0, s.restTime - (foul ? 2 : 1));
		if (s.potInOneBreak == 0)
			s.combo = 0;
		int type = foul ? 1 : s.potInOneBreak >= 3 ? 3 : s.potInOneBreak == 2 ? 2 : 0;
		s.potInOneBreak = 0;
		s.state = 1;
		if (restBalls == 0)
			s.winner = 0;
		else if (s.restTime == 0)
			s.state = 4;
		event_listener.onRoundOver(s.restTime, type);
	}

	@Override
	public boolean showTargetSign(RoundState s) {
		return true;
	}

	@Override
	public int getPlayerCount() {
		return 3;
	}

	@Override
	public int getPlayerType(int id) {
		return 0;
	}
}
