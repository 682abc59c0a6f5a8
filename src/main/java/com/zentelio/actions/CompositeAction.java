/*
 * Base of actions that hold child actions, such as Sequence.
 */
package com.zentelio.actions;

import java.util.ArrayList;

public abstract class CompositeAction extends Action {
	protected final ArrayList<Action> actions = new ArrayList<Action>();
}
