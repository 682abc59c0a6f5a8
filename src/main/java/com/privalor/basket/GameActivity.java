/*
 * Activity that drives one current Drawable and a DialogStage: tick and commit go to the current
 * drawable first and then to the dialog stage, so dialogs are queued after the scene. It creates
 * the engine in onCreate, pauses and resumes it with the activity lifecycle, and destroys it in
 * onDestroy. Dialog requests are filtered so that a dialog already stacked or pending is not shown
 * twice, and dialogs are looked up by id through getDialog.
 */
package com.privalor.basket;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.brirenix.pool.scene.DialogStage;
import com.brirenix.pool.scene.IDialog;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.zentelio.utils.LogUtils;

public class GameActivity extends Activity {

	protected Drawable currentDrawable = null;
	public Engine engine;
	protected DialogStage dialogStage = new DialogStage();
	
	
	public void setCurrentDrawable(Drawable currentDrawable) {
		this.currentDrawable = currentDrawable;
	}
	
	public void tick(long dt) {
		if(currentDrawable != null) {
			currentDrawable.tick(dt);
		}
		
		dialogStage.tick(dt);
	}
	
	public void commit(RenderQueueManager manager) {
		if(currentDrawable != null) {
			currentDrawable.commit(engine, manager);
		}
		dialogStage.commit(engine, manager);
	}
	
	//==========================================================================
	//==========================Dialog related functions========================
	
	public IDialog getDialog(int dialogId) {
		// Returns null, so showDialogX and popDialog(int) show nothing unless a subclass overrides
		// this.
		return null;
	}
	
	public boolean hasDialogPoping() {
		return dialogStage.hasDialogPoping();
	}
	
	public void clearDialogs() {
		dialogStage.clearDialogs();
	}
	
	public void showDialogX(int dialogId, boolean useAnimation) {
		if(dialogStage.isDialogInStack(dialogId)) {
			//already in stack
			return;
		}
		
		IDialog x = getDialog(dialogId);
		LogUtils.out("show dialog: " + dialogId);
		if(x != null) {
			popDialog(x, useAnimation);
		}
	}
	
	public void popDialog(IDialog x, boolean useAnimation) {
		if(x == null) {
			return;
		}
		
		int dialogId = x.getDialogId();

		// A dismissing dialog skips the duplicate checks, so it can be shown again while it is
		// still leaving the stack.
		if(!x.isDismissing()) {
			if(dialogStage.isDialogInStack(dialogId)) {
				//already in stack
				return;
			}
			if(dialogStage.isDialogInPendingArray(dialogId)) {
				//already in array
				return;
			}
		} 
		LogUtils.out("pop dialog:" + dialogId);
		dialogStage.showDialog(x, useAnimation);
	}
	
	public void popDialog(int dialogId, boolean animation) {
		IDialog x = getDialog(dialogId);
		popDialog(x, animation);
	}
	
	public boolean isDialogShowing(int dialogId) {
		return dialogStage.isDialogInStack(dialogId);
	}
	
	
	public void dismissDialogImmediately(int dialogId) {
		LogUtils.out("dismiss dialog immediately:" + dialogId);
		dialogStage.dismiss(dialogId);
	}
	
	public void onTouchDown(int event) {
	}
	
	public void onTouchUp(int event) {
	}
	
	public void onDrawFrame(GL10 gl) {
		
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Back faces are not culled, and blending uses ONE with ONE_MINUS_SRC_ALPHA, the
		// premultiplied-alpha form.
		gl.glDisable(GL10.GL_CULL_FACE);

		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);	
    	gl.glEnable(GL10.GL_BLEND);
	}
	
	
	public void onDrawFrame(GL20 gl) {
	}
	
	public void onSurfaceChanged(GL20 gl, int width, int height) {
		gl.glDisable(GL10.GL_CULL_FACE);

		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);	
    	gl.glEnable(GL10.GL_BLEND);
	}
	
	public void onResourceLoaded(GL10 gl) {
		
	}
	
	
	public void onResourceLoaded(GL20 gl) {
		
	}
	
	public void onEngineReady(GL10 gl) {
		
	}
	
	public void onEngineReady(GL20 gl) {
		
	}

	public void destroy() {
		// Nulling the field makes a second destroy do nothing.
		if(engine != null) {
			engine.destroy();
			engine = null;
		}
	}
	
	@Override
	public void onPause() {
		// Sound and the engine pause before the superclass call, while onResume resumes the engine
		// after it.
		SoundManager.onPause();
		if(engine != null)
			engine.pause();
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
		if(engine != null)
			engine.resume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(engine == null) {
			engine = GameEngine.createFullScreen(this);
		}
	}

	@Override
	public void onDestroy() {
		destroy();
		super.onDestroy();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is passed to MotionService and reported as consumed.
		MotionService.processMotionEvent(event);
		return true;
	}
	

}
