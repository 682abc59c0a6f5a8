/*
 * Shows short toasts on Main.app's UI thread and drops any toast requested within two seconds of
 * the last one shown.
 */
package com.zenvonia.realmultiplayer;

import android.app.Activity;
import android.widget.Toast;

import com.brirenix.pool.Main;

public class ToastUtils {
	
	public static void showText(final String text , final int delay) {
		final Activity context = Main.app;
		context.runOnUiThread(new Runnable() {
			public void run() {
				// lastToastTime starts at 0, so the first call always shows. It is read and
				// written only on the UI thread.
				if ((System.currentTimeMillis() - lastToastTime) > 2000L) {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
					lastToastTime = System.currentTimeMillis();
				}
			}
		});
	}

	private static long lastToastTime;
}
