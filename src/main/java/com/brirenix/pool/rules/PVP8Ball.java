package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.brirenix.pool.engine.PoolTable;
import com.brirenix.pool.scene.GameScene;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetManager;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.Var;

import java.util.List;

/**
 * Eight-ball online. Player 0 is this device; player 1 is a player on another device, whose
 * turns come from the server, or the server's robot, which the table's AI plays here. After its
 * own shot a table tells the server the turn and the balls, and a table that ends the game claims
 * the result; the server's verdict wins.
 */
public class PVP8Ball extends Vsai8Ball
{
	/**
	 * The server's verdict while the balls still roll: 0 this player won, 1 lost, -1 none.
	 */
	public int winner = -1;
	public int init_state;
	public int init_camp;

	private List<PoolProto.CCBall> ball_pos;
	private boolean is_first;
	private LevelRule.EventListener listener;
	private float max_strength = 5000;

	public void initBallPos(List<PoolProto.CCBall> ball_pos, boolean is_first)
	{
		this.ball_pos = ball_pos;
		this.is_first = is_first;
	}

	public boolean isFirst()
	{
		return is_first;
	}

	public void setEventListener(LevelRule.EventListener listener)
	{
		this.listener = listener;
	}

	public void setMaxStrength(float strength)
	{
		max_strength = strength;
	}

	@Override
	public float getMaxStrength()
	{
		return max_strength;
	}

	@Override
	public boolean isPVPMode()
	{
		return true;
	}

	/**
	 * 1 lets the table's AI play the robot; 2 is a player on another device.
	 */
	@Override
	public int getPlayerType(int id)
	{
		return id == 0 ? 0 : ItemManager.is_oppo_robot ? 1 : 2;
	}

	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes)
	{
		if (ball_pos == null || ball_pos.isEmpty())
		{
			super.resetBalls(balls, holes);
			return;
		}
		PoolTable.setBallPos(balls, ball_pos);
	}

	@Override
	public void resetRoundState(RoundState rs)
	{
		super.resetRoundState(rs);
		rs.currentPlayer = is_first ? 0 : 1;
		if (init_state == 1 || init_state == 3)
			rs.state = init_state;
		if (init_camp >= 0 && init_camp <= 3)
			((GameRoundState) rs).campstate = init_camp;
	}

	/**
	 * A player on another device gets the turn from the server (api 106).
	 */
	@Override
	public void switchPlayer(PoolBall[] balls, RoundState rs)
	{
		super.switchPlayer(balls, rs);
		if (ItemManager.is_oppo_robot || NetManager.isGooglePlusPlaying)
			listener.setTurn(rs.currentPlayer);
	}

	@Override
	public void onRoundOver(RoundState rs, PoolBall[] balls, PoolHole[] holes)
	{
		if (winner != -1)
		{
			rs.currentPlayer = winner;
			setWin(rs);
			return;
		}
		GameRoundState rs2 = (GameRoundState) rs;
		int shooter = rs.currentPlayer;
		int camp = rs2.campstate;
		// Read before the per-shot fields are cleared.
		int reason = !balls[0].isAvailable ? Var.REASON_CUE_BALL
				: rs2.fouled || rs2.firsthit == -1 ? Var.REASON_NO_BALL_HITTED
				: camp == 0 ? Var.REASON_BREAKOFF : Var.REASON_NO_BALL_HIT_BLOCK;
		super.onRoundOver(rs, balls, holes);
		if (rs.lastFouledPlayer != -1)
			rs.lastFouledReason = reason;
		if (rs.state == 4)
		{
			NetManager.getInstance().win(rs.winner == 0);
			return;
		}
		if (camp < 2 && rs2.campstate >= 2)
			listener.onRoundOver(Var.ROUND_OVER_CAMP,
					rs2.campstate == 2 ? GameScene.TEXTURE_CAMP_SOLIDS : GameScene.TEXTURE_CAMP_STRIPES);
		else
			listener.onRoundOver(-1, -1);
		if (shooter == 0)
			NetManager.getInstance().exchangeTurn(rs.currentPlayer == 0, rs2.campstate, balls);
		listener.roundOverAndMyTurn();
	}

	@Override
	public void setWin(RoundState rs)
	{
		super.setWin(rs);
		roundOverWithWinner(rs);
	}

	@Override
	public void setLose(RoundState rs)
	{
		super.setLose(rs);
		roundOverWithWinner(rs);
	}

	private void roundOverWithWinner(RoundState rs)
	{
		listener.onRoundOver(rs.winner == 0 ? Var.ROUND_OVER_WIN : Var.ROUND_OVER_LOSE,
				rs.winner == 0 ? 0 : GameScene.TEXTURE_LOSE);
	}
}
