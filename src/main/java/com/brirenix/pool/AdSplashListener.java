package com.brirenix.pool;

import android.app.Activity;
import android.content.Intent;

import com.baidu.mobads.SplashAdListener;
import com.zentelio.utils.LogUtils;

/**
 * Leaves the splash for Main once the splash ad is dismissed or fails, but only while the splash
 * is in front: otherwise its next onResume does it.
 */
public class AdSplashListener implements SplashAdListener
{
	private Activity activity;
	public boolean canJumpImmediately = false;

	public AdSplashListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAdDismissed()
	{
		jumpWhenCanClick();
	}

	@Override
	public void onAdFailed(String reason)
	{
		LogUtils.out("splash ad failed: " + reason);
		jumpWhenCanClick();
	}

	public void jumpWhenCanClick()
	{
		if (canJumpImmediately)
		{
			activity.startActivity(new Intent(activity, Main.class));
			activity.finish();
		}
		else
		{
			canJumpImmediately = true;
		}
	}
}
