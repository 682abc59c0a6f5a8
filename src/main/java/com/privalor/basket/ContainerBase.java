/*
 * Holds child drawables in a fixed-size array, with arrUsed counting the filled prefix, and
 * forwards ticks, colour and recommit flags to them. commit hands the background to the render
 * queue first, then this object's own snapshot, then each child in array order, so insertion order
 * sets submission order.
 */
package com.privalor.basket;

import android.util.Log;

import com.privalor.basket.interfaces.Engine;

public class ContainerBase extends DrawableObject {
	protected DrawableObject[] children;
	protected int arrUsed;

	public ContainerBase(int capacity) {
		children = new DrawableObject[capacity];
		arrUsed = 0;
	}
	
	public void clear() {
		for(int i = 0; i < arrUsed; i++) {
			children[i] = null;
		}
		arrUsed = 0;
	}
	
	/**
	 * Passed on to children but not to the background.
	 */
	@Override
	public void setNeedRecommit() {
		super.setNeedRecommit();
		for(int i = 0; i < arrUsed; i++) {
			children[i].setNeedRecommit();
		}
	}
	
	protected DrawableObject background;
	public void setBackground(DrawableObject background) {
		this.background = background;
	}
	/**
	 * No bounds check: adding past the constructor's capacity throws
	 * ArrayIndexOutOfBoundsException. The same child can be added twice.
	 */
	public void addChild(DrawableObject sprite) {
		if(sprite == null) {
			return;
		}
		children[arrUsed++] = sprite;
	}
	
	/**
	 * Removes the first match by identity and shifts later children down, keeping their order; a
	 * child that is not present only logs and prints a stack trace.
	 */
	public void removeChild(DrawableObject sprite) {
		if(sprite == null) {
			return;
		}
		int i = 0;
		for(i = 0; i < arrUsed; i++) {
			if(children[i] == sprite) {
				break;
			}
		}
		if(i == arrUsed) {
			Log.e("Basket", "Try to remove child that not exist.");
			new Exception().printStackTrace();
			return;
		}
		
		arrUsed--;
		for(; i < arrUsed; i++) {
			children[i] = children[i + 1];
		}
	}
	
	@Override
	public void tick(long dt) {
		if(!visible) {
			return;
		}
		super.tick(dt);
		for(int i = 0; i < arrUsed; i++) {
			children[i].tick(dt);
		}
		
		if(background != null) {
			background.tick(dt);
		}
	}
	@Override
	public void setColor(float red, float green, float blue, float alpha) {
		for(int i = 0; i < arrUsed; i++) {
			children[i].setColor(red, green, blue, alpha);
		}
		if(background != null) {
			background.setColor(red, green, blue, alpha);
		}
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
		setNeedRecommit();
	}
	@Override
	public void setAlpha(float alpha) {
		for(int i = 0; i < arrUsed; i++) {
			children[i].setAlpha(alpha);
		}
		
		if(background != null) {
			background.setAlpha(alpha);
		}
		this.alpha = alpha;
		setNeedRecommit();
	}
	@Override
	public void commit(Engine engine, RenderQueueManager manager) {
		// Unlike the base class, full transparency also skips the whole subtree.
		if(!visible || alpha == 0) {
			return;
		}
		precommit(engine, manager);
		if(background != null) {
			background.commit(engine, manager);
		}
		doCommit(engine, manager);
		for(int i = 0; i < arrUsed; i++) {
			children[i].commit(engine, manager);
		}
		postcommit(engine, manager);
	}
	
	public int getCount() {
		return arrUsed;
	}
	
	public DrawableObject getChild(int i) {
		return children[i];
	}
	
}
