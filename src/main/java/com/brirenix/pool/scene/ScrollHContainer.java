/*
 * Scrolls its children horizontally by moving its own x, and settles on one of the page positions
 * given to setIdealPos; page i is shown when x equals -ideal_pos[i]. A touch that starts on a
 * Motionable child goes to that child until the finger strays off it or jumps more than 4 units in
 * one step. From then on, the drag moves the container and tracks a smoothed velocity. On release
 * or cancel, getNearestTarget picks a page and tick eases x toward it, and each page selection is
 * reported to the listener.
 */
package com.brirenix.pool.scene;

import com.privalor.basket.SimpleContainer;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.sprites.ImageSprite;

public class ScrollHContainer extends SimpleContainer implements Motionable{
	private long lastTimeStamp;
	private float base_x;
	private float down_x;
	private float down_y;
	// current motion id
	private int current_motion_id;
	/**
	 * last_rx is the container x at the previous drag step, and last_vx is the smoothed drag
	 * velocity in units per millisecond; its sign sets the direction getNearestTarget searches.
	 */
	private float last_rx;
	private float last_vx;
	
	/**
	 * Child that received the current touch. It keeps getting the motion until cancelled, and only
	 * after that does the container drag.
	 */
	private Motionable last_motion_target;
	// page positions used to choose the nearest target. auto run to the near target.
	private float[] ideal_pos;
	// auto running param.
	private float target_pos;
	/**
	 * While true, tick moves x toward target_pos.
	 */
	private boolean auto_running = false;
	// current page index.
	private int page_index = 0;
	
	// bound.
	private float bound_x1;
	private float bound_x2;
	private float bound_y1;
	private float bound_y2;
	
	// page index change listener.
	private PageIndexChangeListener page_index_change_listener;
	
	/**
	 * A current_motion_id of -1 means no touch is being tracked.
	 */
	public ScrollHContainer(int capacity) {	
		super(capacity);
		current_motion_id = -1;
	}

	/**
	 * Stores the array itself. It must be set before init, paging or a released drag, since all of
	 * these index it.
	 */
	public void setIdealPos(float[] pos){
		this.ideal_pos = pos;
	}
	
	public void setBound(float bound_x1,float bound_y1,float bound_x2,float bound_y2){
		this.bound_x1 = bound_x1;
		this.bound_x2 = bound_x2;
		this.bound_y1 = bound_y1;
		this.bound_y2 = bound_y2;
	}
	
	@Override
	public void tick(long timeSpan) {
		super.tick(timeSpan);
		if(auto_running){
			// Each tick closes a tenth of the remaining gap: from x=-100 toward -800, x moves to
			// -170, then -233. Easing stops once x is within 1 unit of the target, leaving that
			// last fraction as is.
			x -= (x-target_pos)/10;
			if(Math.abs(x-target_pos) < 1)
				auto_running = false;
			setNeedRecommit();
		}
	}
	
	public void init(){
		init(0);
	}
	
	public void init(int page_index){
		this.page_index = page_index;
		// Jumps straight to the page, with no easing, and reports it.
		x = -ideal_pos[page_index];
		target_pos = - ideal_pos[page_index];
		auto_running = false;
		setNeedRecommit();
		if(page_index_change_listener != null)
			page_index_change_listener.pageIndexChange(this, page_index);
	}
	
	@Override
	public void setNeedRecommit() {
		// Passes the recommit request to every ImageSprite child; other children are skipped.
		for(int i=0;i<children.length;i++){
			if(children[i] instanceof ImageSprite)
				((ImageSprite) children[i]).setNeedRecommit();
		}
	}
	
	@Override
	public boolean isInside(float x, float y) {
		// Inclusive rectangle test against the values from setBound, in the caller's coordinates;
		// the scroll offset x is not applied.
		return !(x < bound_x1 || x > bound_x2 || y < bound_y1 || y > bound_y2);
	}
	
	/**
	 * When already on the last page, returns false and stays there, but still starts easing and
	 * notifies the listener.
	 */
	public boolean gotoNextPage(){
		boolean flag = true;
		auto_running = true;
		page_index++;
		if(page_index >= ideal_pos.length){
			page_index = ideal_pos.length - 1;
			flag = false;
		}
		target_pos = - ideal_pos[page_index];
		if(page_index_change_listener != null)
			page_index_change_listener.pageIndexChange(this, page_index);
		return flag;
	}
	
	public int getPageIndex(){
		return page_index;
	}
	
	public boolean gotoPrePage(){
		boolean flag = true;
		auto_running = true;
		page_index--;
		if(page_index < 0){
			page_index = 0;
			flag = false;
		}
		target_pos = - ideal_pos[page_index];
		if(page_index_change_listener != null)
			page_index_change_listener.pageIndexChange(this, page_index);
		return flag;
	}
	
	/**
	 * Fires the listener right away with the current page, so registering also refreshes whatever
	 * depends on the page.
	 */
	public void setPageIndexChangeListener(PageIndexChangeListener listener){
		this.page_index_change_listener = listener;
		if(page_index_change_listener != null)
			page_index_change_listener.pageIndexChange(this, page_index);
	}
	
	private void getNearestTarget(){
		// nearest_ahead is the nearest distance in the drag direction and nearest_len the nearest
		// overall. If nearest_ahead is still above 1000000 afterwards, no page lay ahead.
		float nearest_ahead = 10000000,nearest_len = 1000000,nearest_pos = 0;
		int nearest_index = 0;
		int n = ideal_pos.length;
		for(int i=0;i<n;i++){
			// Distance of the current offset from page i. When dragging left, pages with
			// -ideal_pos[i] less than x lie ahead.
			float len = Math.abs(ideal_pos[i] + x);
			if(len < nearest_len){
				nearest_len = len;
				nearest_index = i;
				nearest_pos = -ideal_pos[i];
			}
			// Example with pages {0, 800}: at x=-100 after a leftward drag, page 1 (len 700) is
			// chosen even though page 0 is only 100 away. With last_vx 0, neither branch runs and
			// the nearest page wins.
			if(last_vx < 0 && -ideal_pos[i] < x){
				len = x + ideal_pos[i];
				if(len < nearest_ahead){
					nearest_ahead = len;
					page_index = i;
					target_pos = - ideal_pos[i];
				}
			}else if(last_vx > 0 && -ideal_pos[i] > x){
				len = -ideal_pos[i] - x;
				if(len < nearest_ahead){
					nearest_ahead = len;
					page_index = i;
					target_pos = - ideal_pos[i];
				}
			}
		}
		// no page in the direction of motion: fall back to the closest one
		if(nearest_ahead > 1000000){
			target_pos = nearest_pos;
			page_index = nearest_index;
		}
		if(page_index_change_listener != null)
			page_index_change_listener.pageIndexChange(this, page_index);
	}
	
	@Override
	public void onMotionBegin(int motionid, float x, float y) {
		// A second finger is ignored while one is tracked.
		if(current_motion_id != -1)
			return;
		current_motion_id = motionid;
		// if last child is selected. release it.
		if(last_motion_target != null){
			// The child from the previous touch is still referenced after onMotionOver, so it is
			// cancelled here before the new touch is handed out.
			last_motion_target.onMotionCancel(motionid);
			last_motion_target = null;
		}
		auto_running = false;
		base_x = x;
		down_x = x;
		down_y = y;
		last_vx = 0;
		last_rx = this.x;
		// Children are hit-tested in container-local coordinates, and only the first Motionable
		// that contains the point receives the touch.
		float xx = x - this.x;
		float yy = y - this.y;
		for(int i=0;i<children.length;i++){
			if(children[i] instanceof Motionable){
				Motionable child = (Motionable)children[i];
				if(child.isInside(xx, yy)){
					child.onMotionBegin(motionid, xx, yy);
					last_motion_target = child;
					break;
				}
			}
		}
	}

	@Override
	public void onMotionMove(int motionid, float x, float y) {
		if(motionid != current_motion_id)
			return;
		float dx = x - down_x;
		float dy = y - down_y;
		down_x = x;
		down_y = y;
		float delta_x = 0.0F;
		float xx = x - this.x;
		float yy = y - this.y;
		// A child loses the touch once the finger leaves it or moves more than 4 units along
		// either axis in one step, which turns a tap into a drag.
		if(last_motion_target != null && 
				(!last_motion_target.isInside(xx, yy)
					|| Math.abs(dy) > 4
					|| Math.abs(dx) > 4)){
			last_motion_target.onMotionCancel(motionid);
			last_motion_target = null;
		}
		if(last_motion_target == null){
			delta_x = x - base_x;
			this.x += delta_x;
			base_x = x;
			// timeSpan counts from the previous drag step, and the += sets lastTimeStamp to the
			// current time. The velocity keeps 60% of its old value and adds 40% of this step's
			// speed.
			long timeSpan = System.currentTimeMillis() - lastTimeStamp;
			if(timeSpan != 0)
				last_vx = last_vx * (0.6F) + (this.x - last_rx) / (float)timeSpan * (0.4F);
			last_rx = this.x;
			lastTimeStamp+=timeSpan;
			setNeedRecommit();
		}else{
			last_motion_target.onMotionMove(motionid, xx, yy);
		}
	}

	@Override
	public void onMotionOver(int motionid, float x, float y) {
		if(motionid != current_motion_id)
			return;
		current_motion_id = -1;
		auto_running = true;
		// The target page is picked before the child hears the release, so a handler reached
		// through the child already sees the updated page index.
		getNearestTarget();
		if(last_motion_target != null)
			last_motion_target.onMotionOver(motionid, x-this.x, y - this.y);
	}

	@Override
	public void onMotionCancel(int motionid) {
		if(motionid != current_motion_id)
			return;
		current_motion_id = -1;
		auto_running = true;
		getNearestTarget();
		if(last_motion_target != null)
			last_motion_target.onMotionCancel(motionid);
	}
	
	/**
	 * Receives the page index after every page selection, even when the index did not change.
	 */
	public interface PageIndexChangeListener{
		public void pageIndexChange(ScrollHContainer container,int page_index);
	}
}
