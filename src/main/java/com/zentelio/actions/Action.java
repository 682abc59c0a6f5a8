package com.zentelio.actions;

import com.privalor.basket.DrawableObject;

public abstract class Action {
  protected OnActionCompleted listener = null;

  public abstract boolean isDone();

  /**
   * Notifies the listener but keeps it, so it can fire again.
   */
  public void finish() {
    if (listener != null) {
      listener.completed(this);
    }
  }

  /**
   * Notifies at most once, because the listener is cleared afterwards.
   */
  public void callActionCompletedListener(){
    if(listener!=null)
      listener.completed(this);
    listener = null;
  }

  public abstract void setTarget(DrawableObject obj);

  public abstract DrawableObject getTarget();

  public abstract void act(float delta);

  /** Sets an action completion listener that fires completed() when this action completes.
   * @return This action so method calls can be chained. */
  public Action setCompletionListener(OnActionCompleted listener) {
    this.listener = listener;
    return this;
  }

  public OnActionCompleted getCompletionListener() {
    return this.listener;
  }

  /**
   * Clears the listener so a pooled action starts without one.
   */
  public void reset() {
    this.listener = null;
  }

  public abstract Action copy();
}
