/*
 * Callback that receives an action once it has completed.
 */
package com.zentelio.actions;

public interface OnActionCompleted {
	public void completed(Action action);
}
