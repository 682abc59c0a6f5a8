/*
 * Base for anything drawn: it keeps position and colour, runs timed actions on tick, and records
 * changes through a datastamp that snapshots compare against. commit calls precommit, doCommit and
 * postcommit in turn. doCommit asks commitTo to fill one of two snapshot objects and queues it,
 * and releaseData hands snapshots back, so at most two are out at once. Subclasses supply
 * createSnapshotData, commitTo and render; the defaults here produce nothing.
 */
package com.privalor.basket;

import android.util.Log;
import android.view.KeyEvent;

import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.zentelio.actions.Action;
import com.zentelio.utils.PooledLinkedList;

public class DrawableObject implements Drawable {
	public float x = 0.0f;
	public float y = 0.0f;
	public float red = 1.0f;
	public float green = 1.0f;
	public float blue = 1.0f;
	public float alpha = 1.0f;
	protected boolean visible = true;
	/**
	 * Bumped at most once per needRecommit check, so many changes between checks count as one.
	 */
	private int datastamp = 0;
	private boolean needChecked = false;
	protected PooledLinkedList<Action> actions = new PooledLinkedList<Action>(10);
	/**
	 * Created while this class's fields initialize, before any subclass fields are assigned, so an
	 * override must not rely on them.
	 */
	private Object snapshot0 = createSnapshotData();
	private Object snapshot1 = createSnapshotData();
	
	private int snapshotRest = 2;
	
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void setColor(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
		setNeedRecommit();
	}
	public void setAlpha(float alpha) {
		this.alpha = alpha;
		setNeedRecommit();
	}
	
	public static boolean forceNeedRecommit = false;
	/**
	 * Reports a change when the snapshot's stamp differs and copies the current stamp into it; the
	 * static forceNeedRecommit makes every object report true.
	 */
	public boolean needRecommit(SpriteBase.SpriteSnapshot snapshot) {
		needChecked = true;
		if(datastamp != snapshot.datastamp) {
			snapshot.datastamp = datastamp;
			return true;
		}
		return forceNeedRecommit;
	}
	public void setNeedRecommit() {
		if(needChecked) {
			datastamp++;
			needChecked = false;
		}
	}
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		setNeedRecommit();
	}
	public void setX(float x) {
		this.x = x;
		setNeedRecommit();
	}
	public void setY(float y) {
		this.y = y;
		setNeedRecommit();
	}
	public float getX() {
		return x;
	}
	public float getY() {
		return y;
	}
	public void move(float px, float py) {
		x += px;
		y += py;
		setNeedRecommit();
	}
	public void moveY(float py) {
		y += py;
		setNeedRecommit();
	}

	@Override
	public boolean onKeyEvent(int key, KeyEvent event) {
		return false;
	}
	
	@Override
	public boolean onTouchDown(int event) {
		return false;
	}
	
	@Override
	public void tick(long dt) {
		actions.iter();
		float deltaTime = dt * 0.001f;
		Action action;
		// Actions receive elapsed time in seconds; finished ones get finish() and are unlinked in
		// the same pass.
		while((action = actions.next()) != null) {
			action.act(deltaTime);
			if(action.isDone()) {
				action.finish();
				actions.remove();
			}
		}
	}
	
	public void action(Action action) {
		action.setTarget(this);
		actions.add(action);
	}
	
	public boolean hasActions() {
		actions.iter();
		return actions.next() != null;
	}
	
	public void clearActions() {
		actions.clear();
	}
	
	public boolean actionsDone() {
		Action action;
		actions.iter();
		while((action = actions.next()) != null) {
			if(!action.isDone()) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void commit(Engine engine, RenderQueueManager manager) {
		if(!visible) {
			return;
		}
		precommit(engine, manager);
		doCommit(engine, manager);
		postcommit(engine, manager);
	}
	
	protected void doCommit(Engine engine, RenderQueueManager manager) {
		// With both snapshots out, commitTo gets null and the object is queued without one.
		if(snapshotRest == 0) {
			if(commitTo(engine, null)) {
				manager.add(this, null);
			}
			return;
		}
		// Example: snapshotRest starts at 2, and two accepted commits take it to 0, with snapshot1
		// moved into snapshot0 and the second slot emptied each time.
		if(commitTo(engine, snapshot0)) {
			manager.add(this, snapshot0);
			snapshotRest--;
			snapshot0 = snapshot1;
			snapshot1 = null;
		}
	}
	
	protected boolean commitTo(Engine engine, Object snapshot) {
		return false;
	}
	
	public void precommit(Engine engine, RenderQueueManager manager) {
		
	}
	
	public void postcommit(Engine engine, RenderQueueManager manager) {
	}

	@Override
	public void releaseData(Object data) {
		if(data == null) {
			return;
		}
		// A returned snapshot fills snapshot0 when none were free, otherwise snapshot1; a release
		// while both are already free is only logged.
		if(snapshotRest > 1) {
			Log.e("Basket", "too many snapshot released??");
			return;
		}
		if(snapshotRest == 0) {
			snapshot0 = data;
		} else {
			snapshot1 = data;
		}
		snapshotRest++;
	}

	public void render(GL10 gl, Object snapshot) {
		
	}
	
	public void render(GL20 gl, Object snapshot) {
		
	}
	
	protected Object createSnapshotData() {
		return null;
	};

}
