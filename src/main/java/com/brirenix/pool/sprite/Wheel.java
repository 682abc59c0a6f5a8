/*
 * Animates one reel of ten icon sprites that scrolls vertically and stops on a chosen icon. init
 * fills the reel with random icons, and start arms a spin. Each tick then moves current_pos, kept
 * within one wheel length, through a short wind-back, a constant-speed run and a slowing stop that
 * snaps to a card boundary. roll_length is the distance still to travel, and when three cards
 * remain the result icon is written into the slot where the reel will stop. commit turns
 * current_pos into y positions for four consecutive sprites.
 */
package com.brirenix.pool.sprite;

import com.brirenix.pool.engine.WindowContainer;
import com.privalor.basket.Layer;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Var;

import java.util.Random;

public class Wheel extends WindowContainer {
	
	public float offset_x;
	/**
	 * Part of current_pos past the last whole card, recomputed on every commit.
	 */
	public float offset_y;

	public float relative_y;
	public float current_pos = 0;
	public float roll_length;
	public float pre_speed;
	public float speed; //速度
	
	public static final int STATE_NONE = 0;
	public static final int STATE_PRE = 1;
	public static final int STATE_RUNNING = 2;
	public static final int STATE_REVERSE = 3;
	public static final int STATE_DONE = 4;
	
	public float ACCAL = 3;
	/**
	 * Icon index for each of the ten reel slots; sprite_arr holds the matching sprite per slot.
	 */
	public int[] arr = new int[10];
	private TextureRegion[] region_arr = null;
	private ImageSprite[] sprite_arr = null;
	
	/**
	 * -1 until init runs, then one of the STATE_ constants.
	 */
	int state = -1;
	
	int r_count = 0;
	
	private Random random = new Random();
	
	private int MAX_REGION_COUNT = 0;
	
	public Wheel(int capacity,Layer layer, TextureRegion[] region_arr) {
		super(capacity, layer);
		this.region_arr = region_arr;
		MAX_REGION_COUNT = region_arr.length;
		sprite_arr = new ImageSprite[10];
	}
	public void init() {
		state = STATE_NONE;
		current_pos = 0;
		clear();
		for(int i = 0; i < 10; i++) {
			// nextInt throws if region_arr is empty, and the container needs room for ten
			// children.
			arr[i] = random.nextInt(MAX_REGION_COUNT);
			sprite_arr[i] = allocSprite(arr[i]);
			addChild(sprite_arr[i]);
		}
	}
	public void setCurrentShowIcon(int type){
		current_pos = 0;
		arr[1] = type;
		removeChild(sprite_arr[1]);
		sprite_arr[1] = allocSprite(type);
		addChild(sprite_arr[1]);
	}
	public int getState() {
		return state;
	}
	
	private ImageSprite allocSprite(int i) {
		ImageSprite ret = new ImageSprite(region_arr[i]);
		// Parked far away until commit gives it a real position.
		ret.setPosition(-10000, -1000);
		return ret;
	}
	private int slot_result;
	public void start(float length, int w, int state) {
		slot_result = w;
		this.state = state;
		roll_length = length;
		speed = -Var.CARD_LENGTH * 9;
		// Wind-back speed is 3/8 to 5/8 of speed with the same sign, but PRE moves by -d, so the
		// reel first turns against its running direction.
		pre_speed = (3 + random.nextFloat() * 2) * speed / 8;
		r_count = 0;
	}
	public void setResult(int w) {
		slot_result = w;
		// Makes the stop target current_pos - roll_length equal to minus one wheel length, which
		// is position 0 after wrapping, at least a full turn ahead.
		roll_length = current_pos % Var.WHEEL_LENGTH + Var.WHEEL_LENGTH;
	}
	@Override
	public void tick(long dt) {
		super.tick(dt);
		float l = dt * 0.001f;
		if(state == STATE_PRE) {
			if(pre_speed < 0) {
				float d = l * pre_speed;
				changePos(-d);
				roll_length -= d;
				// Each second adds -speed to pre_speed, so a wind-back started at half of speed
				// lasts about half a second before RUNNING begins.
				pre_speed -= l * speed;
			} else {
				state = STATE_RUNNING;
			}
		} else if(state == STATE_RUNNING) {
			float d = l * speed;
			changePos(d);
			roll_length += d;
			if(roll_length <= Var.CARD_LENGTH * 3) {
				state = STATE_REVERSE;
				r_count = 0;
				// Card index of the stop target shifted by one wheel length plus a 2-unit
				// tolerance, plus one, wrapped mod 10; the next line folds a negative remainder
				// into 0..9.
				int slot = ((int)(current_pos - roll_length + Var.WHEEL_LENGTH + 2) / Var.CARD_LENGTH + 1)  % 10;
				slot = ((slot % 10) + 10) % 10;
				LogUtils.out("==== " + slot);
				arr[slot] = slot_result;
				if(sprite_arr[slot] != null) {
					removeChild(sprite_arr[slot]);
				}
				sprite_arr[slot] = allocSprite(slot_result);
				addChild(sprite_arr[slot]);
			}
		} 
		else if(state == STATE_REVERSE) {
			// Speed falls linearly to zero at r_count 42 and reverses after that, up to r_count 50
			// where it is -8/42 of speed, which gives a small bounce-back.
			float d = l * (speed - (speed * r_count / 42));
			changePos(d); 
			roll_length += d;
			// Ends once the remaining distance is no longer negative after at least 42 slowing
			// ticks; the last step is undone and the position is snapped down to a whole card.
			if(roll_length >= 0 && r_count >= 42) {
				changePos(- d); 
				roll_length -= d;
				
				current_pos = (int)((current_pos - roll_length + 2) / Var.CARD_LENGTH) * Var.CARD_LENGTH;
				state = STATE_DONE;
			} else {
				r_count ++;
				if(r_count > 50){
					r_count = 50;
				}
			}
		}
	}
	/**
	 * Wraps with a single add or subtract, so each step must be shorter than one wheel length.
	 */
	private void changePos(float f) {
		current_pos += f;
		if(current_pos < 0) {
			current_pos += Var.WHEEL_LENGTH;
		}
		if(current_pos > Var.WHEEL_LENGTH) {
			current_pos -= Var.WHEEL_LENGTH;
		}
	}
	@Override
	public void commit(Engine engine, RenderQueueManager manager) {
		super.commit(engine, manager);
		changePos(0);
		int idx = (int)(current_pos / Var.CARD_LENGTH);
		offset_y = current_pos - idx * Var.CARD_LENGTH;
		// Only the four slots from idx onward are placed, each one card length lower in y than the
		// one before; other sprites keep their last position.
		for(int i = 0; i < 4; i++) {
			int j = ((((i + idx) % 10) + 10) % 10);
			if(sprite_arr[j] != null) {
				sprite_arr[j].setPosition(0, y + offset_y - Var.CARD_LENGTH * i + relative_y);
			}
		}
	}
	
}
