/*
 * Animated modal dialog. show() and dismiss() only reset a timeline; tick() then drives the scale,
 * the children's alpha and a dimming background sprite from the elapsed time. Showing grows the
 * panel from 90% to full size and fades the children in, calling init() once they are opaque.
 * Dismissing reverses this, and once the timeline passes 200 ms it hides the dialog and posts the
 * listener call with the dialog id. Pointer-0 touches go to the topmost hit Motionable child, and
 * key events dismiss the dialog when it is cancelable.
 */
package com.brirenix.pool.scene;

import android.view.KeyEvent;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.actions.interpolator.DecelerateInterpolator;

public class IDialog extends SimpleContainer implements Motionable {
	private int unique_id;
	/**
	 * When false, key and motion events have no effect, though onKeyEvent still reports them as
	 * consumed.
	 */
	public boolean touchable = true;
	protected boolean is_cancelable = true;
	private float target_alpha = 1.0f;
	protected float background_alpha;
	/**
	 * Milliseconds since the last show() or dismiss(); both animations read it starting from zero.
	 */
	protected float time_line;
	/** 對話窗消失的tl */
	protected static final float dialog_dismiss_tl = 150;
	/** decelerate的tl */
	protected static final float scale_decelerate_tl = 220;
	protected boolean is_dismissing = false;
	private IDialogDismissListener dialog_dismiss_listener;
	private DecelerateInterpolator scale_decelerate_interpolator = DecelerateInterpolator
			.$(2.5f);
	private DecelerateInterpolator alpha_decelerate_interpolator = DecelerateInterpolator
			.$(1.5f);
	/**
	 * Limits the full-opacity pass (children set to alpha 1, then init()) to one run each time the
	 * panel reaches alpha 1.
	 */
	private boolean is_alpha_one_setted = false;
	protected float panel_alpha;
	protected float width;
	protected float height;
	/** 背景的pic */
	protected ImageSprite background_sprite;

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		if (background_sprite != null)
			background_sprite.setSize(width, height);
	}

	/**
	 * Called once the panel has become fully opaque after showing.
	 */
	public void init() {
	}

	public IDialog(int capacity) {
		super(capacity);
		background_sprite = new ImageSprite(
				PoolHelper.loadTexture(R.drawable.heidi));
	}

	@Override
	public boolean isInside(float x, float y) {
		// Claims every point as inside, so when the dialog is hit-tested it covers everything
		// beneath it.
		return true;
	}

	public static interface IDialogDismissListener {
		public void dismiss(int id);
	}

	public void setDialogId(int id) {
		unique_id = id;
	}

	public int getDialogId() {
		return unique_id;
	}

	public void setIDialogDismissListener(IDialogDismissListener listener) {
		dialog_dismiss_listener = listener;
	}

	public void show() {
		// A visible dialog that is not leaving ignores repeat calls; one that is mid-dismiss
		// restarts the show animation from zero.
		if (visible && !is_dismissing)
			return;
		background_alpha = 0.0f;
		if (background_sprite != null)
			background_sprite.setAlpha(0.0f);
		is_dismissing = false;
		time_line = 0.0f;
		visible = true;

		// The first tick overwrites this zero scale with 0.9 or more.
		scaley = scalex = 0.0f;
	}

	public void dismiss() {
		// Repeat calls are ignored, so the dismiss timeline is not restarted.
		if (is_dismissing)
			return;
		is_dismissing = true;
		time_line = 0.0f;
	}

	public boolean isDismissing() {
		return is_dismissing;
	}

	public boolean isCancelable() {
		return is_cancelable;
	}

	public void setCancelable(boolean cancelable) {
		is_cancelable = cancelable;
	}

	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		if (!touchable)
			return true;
		// Returns false so a hidden or departing dialog passes the key on; otherwise the key is
		// consumed even when the dialog is not cancelable.
		if (!visible || is_dismissing) {
			return false;
		} else {
			if (is_cancelable)
				dismiss();
			return true;
		}
	}

	public void setAlphaTarget(float target) {
		target_alpha = target;
	}

	@Override
	public void tick(long elapsed) {
		if (!visible) {
			return;
		}
		if (is_dismissing) {
			// alpha
			background_alpha = target_alpha * (1 - time_line / dialog_dismiss_tl);
			if (background_alpha < 0) {
				background_alpha = 0;
			}
			time_line += elapsed;
			float scale_dialog_tl_mod = time_line / scale_decelerate_tl;
			float alpha_dialog_tl_mod = time_line / dialog_dismiss_tl;
			if (scale_dialog_tl_mod > 1) {
				scale_dialog_tl_mod = 1;
			}
			if (alpha_dialog_tl_mod > 1) {
				alpha_dialog_tl_mod = 1;
			}

			// The scale shrinks from 1.0 to 0.9 over 220 ms, while the panel alpha falls to 0 over
			// 150 ms.
			scaley = 1f - (scale_decelerate_interpolator
					.getInterpolation(scale_dialog_tl_mod) * 0.1f);
			scalex = scaley;
			panel_alpha = 1f - (alpha_decelerate_interpolator
					.getInterpolation(alpha_dialog_tl_mod));
			// Holds the dialog 50 ms past the fade before hiding it; the listener runs later
			// through postRunnable, not inside tick.
			if (time_line > dialog_dismiss_tl + 50) {
				visible = false;
				Main.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						dialog_dismiss_listener.dismiss(unique_id);
					}
				});
				return;
			}
		} else {
			// alpha
			background_alpha += 0.015f;
			if (background_alpha > target_alpha)
				background_alpha = target_alpha;
			time_line += elapsed;
			// Scale settles at 300 ms and alpha at 204 ms. At 102 ms, for example, the alpha input
			// is 0.5 and the scale input is 0.34.
			float scale_dialog_tl_mod = time_line / 300f;
			float alpha_dialog_tl_mod = time_line / 204f;
			if (scale_dialog_tl_mod > 1) {
				scale_dialog_tl_mod = 1;
			}
			if (alpha_dialog_tl_mod > 1) {
				alpha_dialog_tl_mod = 1;
			}

			scaley = 0.9f + (scale_decelerate_interpolator
					.getInterpolation(scale_dialog_tl_mod) * 0.1f);
			scalex = scaley;
			panel_alpha = alpha_decelerate_interpolator
					.getInterpolation(alpha_dialog_tl_mod);
		}
		// alpha effect
		if (panel_alpha != 1) {
			is_alpha_one_setted = false;
			for (int i = 0; i < arrUsed; i++) {
				if (children[i] == null)
					continue;
				children[i].setAlpha(panel_alpha);
			}
		} else {
			if (!is_alpha_one_setted) {
				is_alpha_one_setted = true;
				for (int i = 0; i < arrUsed; i++) {
					if (children[i] == null)
						continue;
					children[i].setAlpha(1f);
				}
				init();
			}
		}
		if (background_sprite != null)
			background_sprite.setAlpha(background_alpha);

		super.tick(elapsed);
	}

	public void commit(Engine engine, RenderQueueManager manager) {
		// The background is committed before the dialog's own drawing and its children, so it lies
		// under them.
		if (!visible || alpha == 0)
			return;
		if (background_sprite != null)
			background_sprite.commit(engine, manager);
		precommit(engine, manager);
		doCommit(engine, manager);
		for (int i = 0; i < arrUsed; i++) {
			children[i].commit(engine, manager);
		}
		postcommit(engine, manager);
	}

	private Motionable last_motion_target;

	@Override
	public void onMotionBegin(int pointerId, float x, float y) {
		if (!touchable)
			return;
		if (pointerId != 0) {
			return;
		}
		// A press cancels the child still held from the previous gesture, since release and cancel
		// leave it set.
		if (last_motion_target != null) {
			last_motion_target.onMotionCancel(pointerId);
			last_motion_target = null;
		}
		float xx = x - this.x;
		float yy = y - this.y;
		// Scans from the last child down, the reverse of the commit order, so the child drawn on
		// top gets the press; coordinates are made relative to the dialog.
		for (int i = arrUsed - 1; i >= 0; i--) {
			if (children[i] == null || !children[i].isVisible()
					|| !(children[i] instanceof Motionable))
				continue;
			Motionable m = (Motionable) children[i];
			if (m.isInside(xx, yy)) {
				m.onMotionBegin(pointerId, xx, yy);
				last_motion_target = m;
				break;
			}
		}
	}

	@Override
	public void onMotionMove(int pointerId, float x, float y) {
		if (!touchable)
			return;
		if (pointerId != 0) {
			return;
		}
		if (last_motion_target != null) {
			last_motion_target.onMotionMove(pointerId, x - this.x, y - this.y);
		}
	}

	@Override
	public void onMotionOver(int pointerId, float x, float y) {
		if (!touchable)
			return;
		if (pointerId != 0) {
			return;
		}
		if (last_motion_target != null) {
			last_motion_target.onMotionOver(pointerId, x - this.x, y - this.y);
		}
	}

	@Override
	public void onMotionCancel(int pointerId) {
		if (!touchable)
			return;
		if (pointerId != 0) {
			return;
		}
		if (last_motion_target != null) {
			last_motion_target.onMotionCancel(pointerId);
		}
	}
}
