/*
 * Vertical scrolling list. Each child keeps the position it had when added, and tick() places it
 * at that position shifted up by relative_y, hiding it when it lies outside the window. A
 * pointer-0 drag moves the offset directly and measures a smoothed velocity. On release or cancel,
 * that velocity runs as a fling slowed by constant friction, and an offset past either end eases
 * back into range. A press goes to a hit Motionable child first; dragging takes over when no child
 * is hit or the finger strays from it.
 */
package com.brirenix.pool.scene;

import com.brirenix.pool.engine.WindowContainer;
import com.privalor.basket.DrawableObject;
import com.privalor.basket.Layer;
import com.privalor.basket.interfaces.Motionable;

import java.util.HashMap;

public class ScrollVContainer extends WindowContainer implements Motionable{


	public ScrollVContainer(int capacity, Layer layer) {
		super(capacity, layer);
	}
	
	@Override
	public void clear() {
		super.clear();
		running = false;
		auto_running = false;
		max_scrolly = 0;
		relative_y = 0;
		last_motion_target = null;
		childrenInitX.clear();
		childrenInitY.clear();
	}
	private boolean running = false;
	private boolean auto_running = false;
	private float max_scrolly;
	private float relative_y = 0;
	private Motionable last_motion_target;
	private HashMap<DrawableObject, Float> childrenInitX = new HashMap<DrawableObject, Float>();
	private HashMap<DrawableObject, Float> childrenInitY = new HashMap<DrawableObject, Float>();
	/**
	 * Overwritten by each addChild, so the visibility checks use the most recently added height
	 * for every child.
	 */
	private float item_height = 0;
	
	public void addChild(DrawableObject o,float height){
		if(o == null)return;
		super.addChild(o);
		item_height = height;
		childrenInitX.put(o, o.x);
		childrenInitY.put(o, o.y);
		// The largest offset that brings a child's far edge to the window edge at windowh/2. For
		// example, windowh 800, y 1000 and height 100 give 650.
		max_scrolly = Math.max(max_scrolly, o.y - windowh/2 + height/2);
	}
	
	@Override
	public void removeChild(DrawableObject o) {
		if(o == null)return;
		super.removeChild(o);
		childrenInitX.remove(o);
		childrenInitY.remove(o);
	}
	
	protected void forceScrollBound(){
		// Hard limits lie one window height past each end. Within them, an offset beyond
		// 0..max_scrolly only gets a small velocity back toward the range.
		if(relative_y > windowh + max_scrolly)
			relative_y = windowh + max_scrolly;
		if(relative_y < -windowh)
			relative_y = -windowh;
		if(relative_y > max_scrolly){
			last_vy = -0.01f;
		}else if(relative_y < 0){
			last_vy = 0.01f;
		}
	}


	protected float last_vy;
	private long lastTimeStamp;
	public void scrollDown() {
		running = true;
		// At 0.5 per ms against friction of 0.001 per ms², this fling stops after 500 ms, about
		// 125 units later.
		last_vy = 0.5f;
	}
	

	@Override
	public void tick(long elapsed) {
		if(running){
			// The velocity is reduced against its direction. When it reaches zero or flips sign
			// the fling ends, and an out-of-range offset starts the ease-back.
			float friction = last_vy < 0 ?0.001f * elapsed:-0.001f * elapsed;
			friction += last_vy;
			relative_y += elapsed * friction;
			if(friction * last_vy <= 0){
				running = false;
				if(relative_y < 0 || relative_y > max_scrolly){
				auto_running = true;
				}
			}else{
				last_vy = friction;
			}
		}
		
		if(auto_running){
			if(relative_y < 0 ){
				// Removes a fifth of the overshoot per tick, e.g. -100, -80, -64.
				relative_y = relative_y - relative_y / 5;
			}else if(relative_y > max_scrolly){
				relative_y = relative_y - (relative_y - max_scrolly) / 5;
			}else{
				auto_running = false;
			}
		}
		forceScrollBound();
		for(int i = 0; i < arrUsed; i++){
			// Every child must have been added through addChild(o, height), because the recorded
			// positions are unboxed for each index.
			float initx = childrenInitX.get(children[i]);
			float inity = childrenInitY.get(children[i]);
			children[i].setPosition(initx, inity - relative_y);
			if(inity - relative_y + item_height < -windowh/2){
				children[i].setVisible(false);
			}else if(inity - relative_y - item_height >  windowh/2){
				children[i].setVisible(false);
			} else{
				children[i].setVisible(true);
			}
		}

	}

	public float getRelativeY() {
		return relative_y;
	}
	
	public void setRelativeY(float y) {
		relative_y = y;
	}

	private float base_y;
	protected float last_ry;
	private float down_x;
	private float down_y;
	@Override
	public void onMotionBegin(int pointerId, float x, float y) {
		if(pointerId != 0){
			return;
		}
		if(last_motion_target != null){
			last_motion_target.onMotionCancel(pointerId);
			last_motion_target = null;
		}
		down_x = x;
		down_y = y;
		float xx = x - this.x;
		float yy = y - this.y;
		for(int i = 0; i < arrUsed; i++){
			if(children[i] == null || !children[i].isVisible() || !(children[i] instanceof Motionable))continue;
			Motionable m = (Motionable) children[i];
			if(m.isInside(xx,yy)){
				m.onMotionBegin(pointerId, xx, yy);
				last_motion_target = m;
				break;
			}
		}
		if(last_motion_target == null){
		lastTimeStamp = System.currentTimeMillis();
		base_y = y;
		last_vy = 0;
		last_ry = relative_y;
		running = false;
		auto_running = false;
		}
	}

	@Override
	public void onMotionMove(int pointerId, float x, float y) {
		if(pointerId != 0){
			return;
		}
		float dx = x - down_x;
		float dy = y - down_y;
		float xx = x - this.x;
		float yy = y - this.y;
		// Leaving the pressed child, or moving more than 6 vertically or 8 horizontally, cancels
		// that child and restarts the drag from the current point, so the list does not jump.
		if(last_motion_target != null && (!last_motion_target.isInside(xx, yy) || Math.abs(dy)>6 || Math.abs(dx) > 8)  ){
			last_motion_target.onMotionCancel(pointerId);
			last_motion_target = null;
			lastTimeStamp = System.currentTimeMillis();
			base_y = y;
			last_vy = 0;
			last_ry = relative_y;
			running = false;
			auto_running = false;
		}
		if(last_motion_target == null){
			updateDrag(y,System.currentTimeMillis());
		}else{
			last_motion_target.onMotionMove(pointerId, xx, yy);
		}
	}
	
	public void updateDrag(float y,long now_time) {
		relative_y -= y - base_y;
		base_y = y;
		long timeDiff = now_time - lastTimeStamp;
		// Blends 60% of the old velocity with 40% of the new sample; 20 units in 16 ms from rest
		// gives 0.5.
		if(timeDiff != 0) last_vy = 0.6f * last_vy + 0.4f * (relative_y - last_ry)/(timeDiff);
		last_ry = relative_y;
		lastTimeStamp += timeDiff;

	}

	@Override
	public void onMotionOver(int pointerId, float x, float y) {
		if(pointerId != 0){
			return;
		}
		if(last_motion_target != null){
			last_motion_target.onMotionOver(pointerId, x - this.x, y - this.y);
			return;
		}
		// A release applies the final movement, then flings with the measured velocity.
		updateDrag(y,System.currentTimeMillis());
		running = true;
	}

	@Override
	public void onMotionCancel(int pointerId) {
		if(pointerId != 0){
			return;
		}
		if(last_motion_target != null){
			last_motion_target.onMotionCancel(pointerId);
			return;
		}
		// A cancelled drag also ends in a fling instead of stopping.
		running = true;
	}


}
