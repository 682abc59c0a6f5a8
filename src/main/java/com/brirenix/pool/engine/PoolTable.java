package com.brirenix.pool.engine;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.rules.PoolRule;
import com.brirenix.pool.rules.RuleImplBase;
import com.brirenix.pool.scene.GameScene;
import com.privalor.basket.Layer;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Quaternion;
import com.privalor.basket.particle.StaticImageParticle;
import com.zentelio.proto.PoolProto;

import java.util.List;

/**
 * The table in table units (y down, cushion faces x -1225..1217, y -605..625), drawn at scalex
 * px per unit around (x, y). Speeds are units per second; a shot's strength is the cue ball's
 * speed.
 */
public class PoolTable extends WindowContainer {
	private static final float LEFT = -1225, RIGHT = 1217, TOP = -605, BOTTOM = 625;
	// Rails stop CORNER units short of a corner and SIDE units either side of a middle pocket.
	private static final float CORNER = 130, SIDE = 90;
	// Decelerations: sliding (cloth friction while the ball skids) and rolling.
	private static final float SLIDE = 2000, ROLL = 800;
	private static final float BALL_BOUNCE = 0.95f, CUSHION_BOUNCE = 0.75f;
	private static final float[] AI_ERROR = {3f, 1.5f, 0.5f};

	public PoolBall[] balls = new PoolBall[0];
	public PoolRule.RoundState roundstate;
	public StaticImageParticle shadows;
	public StaticImageParticle highlights;
	public float aiangle;
	public float aistrength;
	public boolean bAIActived;

	PoolHole[] holes = {
		new PoolHole(-1265, -645, 65), new PoolHole(-4, -660, 65), new PoolHole(1257, -645, 65),
		new PoolHole(-1265, 665, 65), new PoolHole(-4, 680, 65), new PoolHole(1257, 665, 65)
	};
	private PoolBlocker[] blockers = new PoolBlocker[18];

	private GameScene game;
	private PoolRule rule;
	private StaticImageParticle targets;
	private StaticImageParticle.ParticleSprite[] rings;
	private int lastAimBallIndex = -1;
	private float aitarget, aipower;
	private long aitime;
	private Quaternion turn = new Quaternion();

	public PoolTable(GameScene game, Layer layer)
	{
		super(64, layer);
		this.game = game;
		float mx = -4;
		int n = 0;
		blockers[n++] = new PoolBlocker(LEFT + CORNER, TOP, mx - SIDE, TOP);
		blockers[n++] = new PoolBlocker(mx + SIDE, TOP, RIGHT - CORNER, TOP);
		blockers[n++] = new PoolBlocker(LEFT + CORNER, BOTTOM, mx - SIDE, BOTTOM);
		blockers[n++] = new PoolBlocker(mx + SIDE, BOTTOM, RIGHT - CORNER, BOTTOM);
		blockers[n++] = new PoolBlocker(LEFT, TOP + CORNER, LEFT, BOTTOM - CORNER);
		blockers[n++] = new PoolBlocker(RIGHT, TOP + CORNER, RIGHT, BOTTOM - CORNER);
		// Middle pocket jaws run straight out past the pocket centre.
		for (int i = -1; i <= 1; i += 2)
		{
			blockers[n++] = new PoolBlocker(mx + i * SIDE, TOP, mx + i * SIDE, TOP - 120);
			blockers[n++] = new PoolBlocker(mx + i * SIDE, BOTTOM, mx + i * SIDE, BOTTOM + 120);
		}
		// Corner jaws run from the rail ends at 45 degrees, parallel to the pocket's diagonal.
		float[] c = {LEFT, TOP, -1, -1, RIGHT, TOP, 1, -1, LEFT, BOTTOM, -1, 1, RIGHT, BOTTOM, 1, 1};
		for (int i = 0; i < c.length; i += 4)
		{
			float fx = c[i], fy = c[i + 1], sx = c[i + 2], sy = c[i + 3];
			blockers[n++] = new PoolBlocker(fx - sx * CORNER, fy, fx - sx * CORNER + sx * 200, fy + sy * 200);
			blockers[n++] = new PoolBlocker(fx, fy - sy * CORNER, fx + sx * 200, fy - sy * CORNER + sy * 200);
		}
	}

	public PoolRule.RoundState getRoundState()
	{
		return roundstate;
	}

	public void setRule(PoolRule rule)
	{
		this.rule = rule;
		roundstate = rule.createRoundState();
	}

	public void reset()
	{
		rule.resetRoundState(roundstate);
		int n = rule.getBallCount();
		balls = new PoolBall[n];
		for (int i = 0; i < n; i++)
		{
			balls[i] = new PoolBall(rule.getBallTexture(i));
			balls[i].id = i;
			balls[i].scale = rule.getBallRadius();
		}
		for (PoolHole h : holes)
			h.effect_type = 0;
		rule.resetBalls(balls, holes);

		// Shadows are the spark texture tinted black, rings the same tinted green.
		shadows = new StaticImageParticle(n, PoolHelper.loadTexture(R.drawable.spark));
		highlights = new StaticImageParticle(n, PoolHelper.loadTexture(R.drawable.spark));
		targets = new StaticImageParticle(2 * n, PoolHelper.loadTexture(R.drawable.spark));
		rings = new StaticImageParticle.ParticleSprite[2 * n];
		clear();
		addChild(shadows);
		for (PoolBall b : balls)
		{
			b.shadow = shadows.alloc();
			b.shadow.radiusx = b.shadow.radiusy = b.scale * 1.25f;
			b.shadow.red = b.shadow.green = b.shadow.blue = 0;
			b.highlight = highlights.alloc();
			b.highlight.radiusx = b.highlight.radiusy = b.scale;
			rings[2 * b.id] = targets.alloc();
			rings[2 * b.id + 1] = targets.alloc();
			rings[2 * b.id].red = rings[2 * b.id].blue = 0.3f;
			addChild(b);
		}
		addChild(highlights);
		addChild(targets);
		showTargets(true);
		bAIActived = false;
		lastAimBallIndex = -1;
	}

	public void newMatch()
	{
		rule.resetBalls(balls, holes);
		rule.newMatch(roundstate, balls, holes);
		roundstate.state = 1;
		showTargets(true);
		bAIActived = false;
	}

	public void resetScale()
	{
		// The table art is drawn at 0.26 px per unit in a 669 px wide window.
		scalex = scaley = windoww * 0.26f / 669;
		windowx = x - windoww / 2;
	}

	/**
	 * px, py: the cue's contact point on the ball face, -1..1, py > 0 below the centre (draw).
	 */
	public void click(float strength, float px, float py, float angle)
	{
		if (roundstate.state != 1)
			return;
		PoolBall b = balls[rule.getClickTarget(roundstate)];
		b.vx = strength * MathUtil.cos(angle);
		b.vy = strength * MathUtil.sin(angle);
		b.rvx = -1.5f * py * b.vx;
		b.rvy = -1.5f * py * b.vy;
		b.w = 0.5f * px * strength;
		rule.onClick(roundstate, balls);
		showTargets(false);
		bAIActived = false;
		SoundManager.getInstance().playSound(Main.SOUND_ID_HIT);
	}

	public void putFreeball()
	{
		roundstate.state = 1;
		rule.onPutFreeball(roundstate, balls, rule.getClickTarget(roundstate));
	}

	public void setBallPos(List<PoolProto.CCBall> list)
	{
		setBallPos(balls, list);
	}

	/**
	 * Puts each listed ball where the list says, at rest, on or off the table.
	 */
	public static void setBallPos(PoolBall[] balls, List<PoolProto.CCBall> list)
	{
		for (PoolProto.CCBall c : list)
		{
			PoolBall b = balls[c.getId()];
			b.reset();
			b.x = c.getX();
			b.y = c.getY();
			b.isAvailable = c.getIsAvailable();
			b.setVisible(b.isAvailable);
		}
	}

	/**
	 * Distance from the ball in play along angle to where it first touches another ball or
	 * reaches a cushion.
	 */
	public float calcAimTarget(float angle)
	{
		PoolBall c = balls[rule.getClickTarget(roundstate)];
		float r = rule.getBallRadius();
		float dx = MathUtil.cos(angle), dy = MathUtil.sin(angle);
		float t = Float.MAX_VALUE;
		if (dx > 0)
			t = (RIGHT - r - c.x) / dx;
		if (dx < 0)
			t = (LEFT + r - c.x) / dx;
		if (dy > 0)
			t = Math.min(t, (BOTTOM - r - c.y) / dy);
		if (dy < 0)
			t = Math.min(t, (TOP + r - c.y) / dy);
		lastAimBallIndex = -1;
		for (PoolBall b : balls)
		{
			if (b == c || !b.isAvailable)
				continue;
			float wx = b.x - c.x, wy = b.y - c.y;
			float proj = wx * dx + wy * dy;
			float miss = 4 * r * r - (wx * wx + wy * wy - proj * proj);
			if (proj > 0 && miss > 0 && proj - MathUtil.sqrt(miss) < t)
			{
				t = proj - MathUtil.sqrt(miss);
				lastAimBallIndex = b.id;
			}
		}
		return t;
	}

	public int getLastAimBallIndex()
	{
		return lastAimBallIndex;
	}

	public int getAvailableBallCount()
	{
		int n = 0;
		for (PoolBall b : balls)
			if (b.isAvailable)
				n++;
		return n;
	}

	@Override
	public void tick(long ms)
	{
		PoolRule.RoundState rs = roundstate;
		if (rs.counttime && rs.state != 4)
		{
			rs.restTime -= ms;
			rs.roundTime += ms;
			rs.totalGameTime += ms;
			if (rs.restTime <= 0)
				rule.onTimeOver(rs, balls);
		}
		if (rs.state == 2)
		{
			// Sub-steps of at most 2 ms keep a ball at full speed moving less than a fifth of
			// its radius per step.
			int steps = (int) ((ms + 1) / 2);
			boolean moving = false;
			for (int i = 0; i < steps; i++)
				moving = step(ms * 0.001f / steps);
			if (!moving && rs.state == 2)
			{
				rule.onRoundOver(rs, balls, holes);
				if (rule.isPVPMode())
					game.resetPotBallList(balls);
				showTargets(true);
				bAIActived = false;
			}
		}
		for (PoolBall b : balls)
		{
			float a = b.isVisible() ? b.alpha : 0;
			b.shadow.x = b.x + b.scale * 0.2f;
			b.shadow.y = b.y + b.scale * 0.25f;
			b.shadow.alpha = 0.6f * a;
			b.highlight.x = b.x;
			b.highlight.y = b.y;
			b.highlight.alpha = 0.3f * a;
		}
		super.tick(ms);
	}

	/**
	 * One physics step of dt seconds; true while any ball on the table moves.
	 */
	private boolean step(float dt)
	{
		float r = rule.getBallRadius();
		boolean moving = false;
		for (PoolBall b : balls)
		{
			if (b.inHole != null)
			{
				// A potted ball slides into the pocket while it fades.
				b.x += (b.inHole.x - b.x) * Math.min(1, 8 * dt);
				b.y += (b.inHole.y - b.y) * Math.min(1, 8 * dt);
				continue;
			}
			if (!b.isAvailable)
				continue;
			// (rvx, rvy) is the speed the ball's spin would give it when rolling; while it
			// differs from (vx, vy) the ball skids, and friction brings them together (a solid
			// ball's spin changes 2.5 times as fast as its speed).
			float sx = b.vx - b.rvx, sy = b.vy - b.rvy;
			float slip = MathUtil.sqrt(sx * sx + sy * sy);
			if (slip > 3.5f * SLIDE * dt)
			{
				float f = SLIDE * dt / slip;
				b.vx -= f * sx;
				b.vy -= f * sy;
				b.rvx += 2.5f * f * sx;
				b.rvy += 2.5f * f * sy;
			}
			else
			{
				b.vx = b.rvx = b.vx - sx / 3.5f;
				b.vy = b.rvy = b.vy - sy / 3.5f;
				float v = MathUtil.sqrt(b.vx * b.vx + b.vy * b.vy);
				float f = v > ROLL * dt ? 1 - ROLL * dt / v : 0;
				b.vx = b.rvx = b.vx * f;
				b.vy = b.rvy = b.vy * f;
			}
			b.w -= Math.signum(b.w) * Math.min(Math.abs(b.w), 600 * dt);
			b.x += b.vx * dt;
			b.y += b.vy * dt;
			roll(b, b.rvx * dt, b.rvy * dt, b.w * dt);
			if (b.vx != 0 || b.vy != 0 || b.rvx != 0 || b.rvy != 0)
				moving = true;
		}
		for (int i = 0; i < balls.length; i++)
		{
			PoolBall a = balls[i];
			if (!a.isAvailable)
				continue;
			for (int j = i + 1; j < balls.length; j++)
			{
				PoolBall b = balls[j];
				float nx = b.x - a.x, ny = b.y - a.y;
				float d = MathUtil.sqrt(nx * nx + ny * ny);
				if (!b.isAvailable || d >= 2 * r || d == 0)
					continue;
				nx /= d;
				ny /= d;
				a.x -= nx * (2 * r - d) / 2;
				a.y -= ny * (2 * r - d) / 2;
				b.x += nx * (2 * r - d) / 2;
				b.y += ny * (2 * r - d) / 2;
				float vn = (a.vx - b.vx) * nx + (a.vy - b.vy) * ny;
				if (vn > 0)
				{
					// Equal masses swap their speeds along the line of centres; spin stays.
					vn *= (1 + BALL_BOUNCE) / 2;
					a.vx -= vn * nx;
					a.vy -= vn * ny;
					b.vx += vn * nx;
					b.vy += vn * ny;
					rule.onHitBall(roundstate, i, j, balls);
					SoundManager.getInstance().playSound(Main.SOUND_ID_COLLIDE);
				}
			}
		}
		for (PoolBall b : balls)
		{
			if (!b.isAvailable)
				continue;
			for (int k = 0; k < blockers.length; k++)
			{
				PoolBlocker bl = blockers[k];
				float ex = bl.x2 - bl.x1, ey = bl.y2 - bl.y1;
				float t = Math.max(0, Math.min(1, ((b.x - bl.x1) * ex + (b.y - bl.y1) * ey) / (ex * ex + ey * ey)));
				float nx = b.x - bl.x1 - t * ex, ny = b.y - bl.y1 - t * ey;
				float d = MathUtil.sqrt(nx * nx + ny * ny);
				if (d >= r || d == 0)
					continue;
				nx /= d;
				ny /= d;
				b.x += nx * (r - d);
				b.y += ny * (r - d);
				float vn = b.vx * nx + b.vy * ny;
				if (vn < 0)
				{
					float rvn = b.rvx * nx + b.rvy * ny;
					b.vx -= (1 + CUSHION_BOUNCE) * vn * nx;
					b.vy -= (1 + CUSHION_BOUNCE) * vn * ny;
					b.rvx -= (1 + CUSHION_BOUNCE) * rvn * nx;
					b.rvy -= (1 + CUSHION_BOUNCE) * rvn * ny;
					// Side spin grips the cushion: right-hand spin throws the ball to the right
					// of its way in.
					b.vx += 0.5f * b.w * ny;
					b.vy -= 0.5f * b.w * nx;
					b.w *= 0.5f;
					rule.onHitBlocker(roundstate, b.id, k, balls, blockers);
					SoundManager.getInstance().playSound(Main.SOUND_ID_COLLIDEEDGE);
				}
			}
			for (PoolHole h : holes)
			{
				float dx = b.x - h.x, dy = b.y - h.y;
				if (b.isAvailable && dx * dx + dy * dy < h.radius * h.radius)
				{
					b.inHole = h;
					b.isAvailable = false;
					b.prepareDisappear();
					rule.onPotBall(roundstate, b.id, balls, h);
					if (b.id != 0)
					{
						game.onPotBall(roundstate.currentPlayer, b);
						game.onBallIntoHole(roundstate.combo, b.x, b.y);
					}
					SoundManager.getInstance().playSound(Main.SOUND_ID_POT);
				}
			}
		}
		return moving;
	}

	/**
	 * Turns the ball's texture as it rolls (dx, dy) and spins by w about the vertical.
	 */
	private void roll(PoolBall b, float dx, float dy, float w)
	{
		float d = MathUtil.sqrt(dx * dx + dy * dy + w * w);
		if (d == 0)
			return;
		float s = (float) Math.sin(-d / b.scale / 2) / d;
		turn.c = (float) Math.cos(-d / b.scale / 2);
		turn.x = -dy * s;
		turn.y = dx * s;
		turn.z = w * s;
		b.quat.mulWith(turn);
		Quaternion q = b.quat;
		float l = MathUtil.sqrt(q.c * q.c + q.x * q.x + q.y * q.y + q.z * q.z);
		q.c /= l;
		q.x /= l;
		q.y /= l;
		q.z /= l;
	}

	/**
	 * Pulses rings on the balls the player may aim at, when the rule shows them.
	 */
	private void showTargets(boolean show)
	{
		show = show && rule.showTargetSign(roundstate);
		for (PoolBall b : balls)
		{
			if (show && b.isAvailable && rule.isAvailableTarget(roundstate, balls, b.id))
			{
				if (b.aimtarget0 == null)
				{
					b.aimtarget0 = rings[2 * b.id];
					b.aimtarget1 = rings[2 * b.id + 1];
					b.aimtarget0.radiusx = b.aimtarget0.radiusy = 4 * b.scale;
					b.aimtarget0.alpha = 0;
				}
			}
			else
			{
				b.aimtarget0 = b.aimtarget1 = null;
				rings[2 * b.id].alpha = rings[2 * b.id + 1].alpha = 0;
			}
		}
	}

	/**
	 * The computer's turn (GameScene calls it for player type 1 only, never for a player on
	 * another device): places the ball in hand, turns the cue to its shot, pulls and shoots.
	 */
	public void tickAI(long ms)
	{
		if (!bAIActived)
		{
			bAIActived = true;
			aitime = 600;
			aistrength = 0;
			if (roundstate.state == 3)
				placeBall();
			else
			{
				planShot();
				int d = Math.max(0, Math.min(2, ((RuleImplBase) rule).difficulty));
				aitarget += (RuleImplBase.rand.nextFloat() * 2 - 1) * AI_ERROR[d];
				calcAimTarget(aiangle);
			}
			return;
		}
		aitime -= ms;
		if (aitime > 0)
			return;
		if (roundstate.state == 3)
		{
			putFreeball();
			bAIActived = false;
			return;
		}
		float d = (aitarget - aiangle) % 360;
		if (d > 180)
			d -= 360;
		if (d < -180)
			d += 360;
		if (Math.abs(d) > ms * 0.1f)
		{
			aiangle += Math.signum(d) * ms * 0.1f;
			return;
		}
		aiangle = aitarget;
		aistrength += ms * aipower / 500;
		if (aistrength >= aipower)
			click(aipower, 0, 0, aiangle);
	}

	/**
	 * Moves the ball in hand to the allowed spot with the best shot.
	 */
	private void placeBall()
	{
		PoolBall c = balls[rule.getClickTarget(roundstate)];
		float bx = c.x, by = c.y, best = -2;
		for (int i = -1; i < 72; i++)
		{
			if (i >= 0)
			{
				c.x = -1100 + i % 12 * 200;
				c.y = -500 + i / 12 * 200;
				rule.checkFreeballArea(roundstate, c);
			}
			if (rule.canPut(balls, c.id, c.x, c.y))
			{
				float score = planShot();
				if (score > best)
				{
					best = score;
					bx = c.x;
					by = c.y;
				}
			}
		}
		c.x = bx;
		c.y = by;
	}

	/**
	 * Picks a pot for the ball in play: a legal ball, a pocket it can reach with nothing in the
	 * way, the easiest cut. Sets aitarget and aipower; returns the shot's score, 0 for a plain hit
	 * on a legal ball, -1 when none is found.
	 */
	private float planShot()
	{
		PoolBall c = balls[rule.getClickTarget(roundstate)];
		float r = rule.getBallRadius();
		// Distance a ball sent at speed v without spin covers, per v squared.
		float k = 12 / (49 * SLIDE) + 25 / (98 * ROLL);
		float best = -1;
		aitarget = aiangle;
		aipower = rule.getMaxStrength() * 0.8f;
		for (PoolBall b : balls)
		{
			if (b == c || !b.isAvailable || !rule.isAvailableTarget(roundstate, balls, b.id))
				continue;
			for (PoolHole h : holes)
			{
				float ux = h.x - b.x, uy = h.y - b.y;
				float d2 = MathUtil.sqrt(ux * ux + uy * uy);
				ux /= d2;
				uy /= d2;
				float dx = b.x - 2 * r * ux - c.x, dy = b.y - 2 * r * uy - c.y;
				float d1 = MathUtil.sqrt(dx * dx + dy * dy);
				float cos = (dx * ux + dy * uy) / d1;
				if (cos < 0.25f || !isClear(b, h.x - 50 * ux, h.y - 50 * uy, c, r))
					continue;
				float angle = MathUtil.atan2(dy, dx);
				calcAimTarget(angle);
				float score = cos / (1 + (d1 + d2) / 2000);
				if (lastAimBallIndex == b.id && score > best)
				{
					best = score;
					aitarget = angle;
					aipower = 1.2f * MathUtil.sqrt(((d2 + 300) / (cos * cos) + d1) / k);
				}
			}
		}
		for (int a = 0; a < 360 && best < 0; a++)
		{
			calcAimTarget(a);
			if (lastAimBallIndex > 0 && rule.isAvailableTarget(roundstate, balls, lastAimBallIndex))
			{
				best = 0;
				aitarget = a;
			}
		}
		aipower = Math.max(rule.getMinStrength() * 2, Math.min(rule.getMaxStrength(), aipower));
		return best;
	}

	/**
	 * True when ball b can roll to (ex, ey) touching no cushion and no ball but b and c.
	 */
	private boolean isClear(PoolBall b, float ex, float ey, PoolBall c, float r)
	{
		for (PoolBall o : balls)
		{
			if (o != b && o != c && o.isAvailable && dist(o.x, o.y, b.x, b.y, ex, ey) < 2 * r)
				return false;
		}
		// A ball resting on a cushion is r from it; allow for rounding.
		r -= 1;
		for (PoolBlocker bl : blockers)
		{
			float a1 = (ex - b.x) * (bl.y1 - b.y) - (ey - b.y) * (bl.x1 - b.x);
			float a2 = (ex - b.x) * (bl.y2 - b.y) - (ey - b.y) * (bl.x2 - b.x);
			float a3 = (bl.x2 - bl.x1) * (b.y - bl.y1) - (bl.y2 - bl.y1) * (b.x - bl.x1);
			float a4 = (bl.x2 - bl.x1) * (ey - bl.y1) - (bl.y2 - bl.y1) * (ex - bl.x1);
			if (a1 * a2 < 0 && a3 * a4 < 0
				|| dist(bl.x1, bl.y1, b.x, b.y, ex, ey) < r || dist(bl.x2, bl.y2, b.x, b.y, ex, ey) < r
				|| dist(b.x, b.y, bl.x1, bl.y1, bl.x2, bl.y2) < r || dist(ex, ey, bl.x1, bl.y1, bl.x2, bl.y2) < r)
				return false;
		}
		return true;
	}

	/**
	 * Distance from (px, py) to the segment (ax, ay)-(bx, by).
	 */
	private static float dist(float px, float py, float ax, float ay, float bx, float by)
	{
		float ex = bx - ax, ey = by - ay;
		float t = Math.max(0, Math.min(1, ((px - ax) * ex + (py - ay) * ey) / (ex * ex + ey * ey)));
		float dx = px - ax - t * ex, dy = py - ay - t * ey;
		return MathUtil.sqrt(dx * dx + dy * dy);
	}
}
