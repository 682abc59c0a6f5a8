/*
 * Manages modal dialogs as a fixed stack of up to 32 open dialogs plus a queue of pending ones.
 * showDialog either pushes a dialog at once or queues it when one is open and stacking is not
 * requested. tick shows the head of that queue only after the stack empties. The stage registers
 * as each shown dialog's dismiss listener, and dismiss(int) removes the matching entry and closes
 * the gap. Every open dialog is ticked and drawn bottom to top, while keys and touches reach only
 * the top one.
 */
package com.brirenix.pool.scene;

import android.view.KeyEvent;

import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.zentelio.utils.LogUtils;

import java.util.ArrayList;

public class DialogStage extends Layer implements IDialog.IDialogDismissListener
{
	/**
	 * Slots 0 to stack_top - 1 hold the open dialogs, bottom first, so the top dialog is at
	 * stack_top - 1.
	 */
	private final IDialog[] dialog_stack = new IDialog[32];
	private int stack_top = 0;
	/**
	 * Dialogs waiting for the stack to empty, shown first in, first out by tick.
	 */
	private final ArrayList<IDialog> pending_dialog_array = new ArrayList<IDialog>(10);

	public DialogStage()
	{
		super(0);
	}

	public boolean isDialogInStack(int dialogId)
	{
		for (int i = 0; i < stack_top; i++)
		{
			if (dialog_stack[i].getDialogId() == dialogId)
			{
				return true;
			}
		}
		return false;
	}

	public boolean isDialogInPendingArray(int dialogId)
	{
		for (int i = 0; i < pending_dialog_array.size(); i++)
		{
			IDialog d = pending_dialog_array.get(i);
			if (d != null && d.getDialogId() == dialogId)
			{
				return true;
			}
		}
		return false;
	}

	public void showDialog(final IDialog dlg, boolean go_stack)
	{
		if (dlg == null)
		{
			return;
		}
		if (stack_top > 0)
		{
			// A repeated request for the dialog already on top is ignored.
			if (dlg == dialog_stack[stack_top - 1])
			{
				return;
			}
		}
		dlg.setSize(this.width, this.height);
		if (go_stack)
		{
			dlg.setIDialogDismissListener(this);
			dlg.show();
			dialog_stack[stack_top++] = dlg;
		}
		else
		{
			if (stack_top <= 0)
			{
				dlg.setIDialogDismissListener(this);
				dlg.show();
				stack_top = 0;
				dialog_stack[stack_top++] = dlg;
			}
			else
			{
				// Non-stacking requests wait while any dialog is open.
				pending_dialog_array.add(dlg);
			}
		}
	}

	public void dismissDialogOnTop()
	{
		if (stack_top < 1)
			return;
		final IDialog dlg = dialog_stack[stack_top - 1];
		if (dlg != null)
		{
			dlg.dismiss();
		}
	}

	public IDialog getDialogOnTop()
	{
		if (stack_top < 1)
			return null;
		return dialog_stack[stack_top - 1];
	}

	public void dismissDialogIfOnTop(int dialogId)
	{
		if (stack_top < 1)
			return;
		final IDialog dlg = dialog_stack[stack_top - 1];
		if (dlg.getDialogId() == dialogId)
		{
			dlg.dismiss();
		}
	}

	public void dismissDialogIfInStack(int dialogId)
	{
		// Only the lowest matching open dialog is dismissed, but every matching queued dialog is
		// dropped.
		for (int i = 0; i < stack_top; i++)
		{
			IDialog dlg = dialog_stack[i];
			if (dlg.getDialogId() == dialogId)
			{
				dlg.dismiss();
				break;
			}
		}
		// also drop matching dialogs that are still waiting to be shown
		for (int i = 0; i < pending_dialog_array.size(); i++)
		{
			IDialog d = pending_dialog_array.get(i);
			if (d != null && d.getDialogId() == dialogId)
			{
				// i-- offsets the shift caused by remove so the next element is not skipped.
				pending_dialog_array.remove(i--);
			}
		}
	}

	public void clearDialogs()
	{
		LogUtils.out("===clear dialogs");
		pending_dialog_array.clear();
		// Only the count is reset; open dialogs are not dismissed, and later pushes overwrite
		// their slots.
		stack_top = 0;
	}

	public boolean hasDialogPoping()
	{
		// True while a dialog is on top and it is not in the middle of dismissing.
		return (stack_top > 0 && !dialog_stack[stack_top - 1].isDismissing());
	}

	@Override
	public void dismiss(int dialogId)
	{
		if (stack_top < 1)
			return;
		int index = -1;
		// Searching from the top finds the most recent dialog with that id. Entries above it shift
		// down one slot; e.g. removing index 1 of [A,B,C] leaves [A,C] with stack_top 2.
		for (int i = stack_top - 1; i >= 0; --i)
		{
			if (dialog_stack[i].getDialogId() == dialogId)
			{
				index = i;
				break;
			}
		}
		if (index == -1)
		{
			return;
		}
		dialog_stack[index] = null;
		--stack_top;
		for (int i = index; i < stack_top; ++i)
		{
			dialog_stack[i] = dialog_stack[i + 1];
		}
	}

	@Override
	public void tick(long realTime)
	{
		for (int i = 0; i < stack_top; ++i)
		{
			if (dialog_stack[i] != null)
			{
				dialog_stack[i].tick(realTime);
			}
		}
		// At most one pending dialog is shown per tick, and only when nothing is open; a null
		// entry is simply removed.
		if (stack_top <= 0 && pending_dialog_array.size() > 0)
		{
			final IDialog dlg = pending_dialog_array.get(0);
			if (dlg != null)
			{
				dlg.setIDialogDismissListener(this);
				dlg.show();
				stack_top = 0;
				dialog_stack[stack_top++] = dlg;
			}
			pending_dialog_array.remove(0);
		}
	}

	@Override
	public void commit(Engine engine, final RenderQueueManager manager)
	{
		if (!visible || alpha == 0)
			return;
		precommit(engine, manager);
		doCommit(engine, manager);
		// Open dialogs are drawn after the stage's own content, bottom first, so the top one is
		// drawn last.
		for (int i = 0; i < stack_top; i++)
		{
			if (dialog_stack[i] != null)
			{
				dialog_stack[i].commit(engine, manager);
			}
		}
		postcommit(engine, manager);
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent keyEvent)
	{
		// While any dialog is open, keys go only to the top dialog and are always reported as
		// handled.
		if (stack_top < 1)
		{
			return false;
		}
		final IDialog dlg = dialog_stack[stack_top - 1];
		dlg.onKeyEvent(keyCode, keyEvent);
		return true;
	}

	@Override
	public boolean onTouchDown(int pointerId)
	{
		if (stack_top < 1)
			return false;
		MotionService.MotionPoint point = MotionService.getPoint(pointerId);

		// Touch points are made relative to the stage centre before the hit test. The touch is
		// consumed whenever a dialog is open, even outside the top one, so nothing below receives
		// it.
		float local_x = point.x - width / 2.0f;
		float local_y = point.y - height / 2.0f;
		IDialog dlg = dialog_stack[stack_top - 1];
		if (dlg.isInside(local_x, local_y))
		{
			MotionService.startMotion(pointerId, dlg, width / 2.0f, height / 2.0f);
		}
		return true;
	}
}
