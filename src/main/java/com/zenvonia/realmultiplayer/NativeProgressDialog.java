/*
 * Shows and hides a single spinner progress dialog from any thread by posting the work to
 * Main.app's UI thread.
 */
package com.zenvonia.realmultiplayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.brirenix.pool.Main;
import com.zentelio.utils.LogUtils;

/**
 * One shared spinner dialog, created on the first show with Main.app as its context and reused
 * afterwards, until Main.app is another activity.
 */
public class NativeProgressDialog {

	private static ProgressDialog pd;

	public static void show(String message) {
		// Cancelable, with no action run on cancel.
		show(message, null,true);
	}

	public static void show(final String message, final Runnable runnable ,final boolean isCancelable ) {
		
		try {
			final Activity context = Main.app;
			context.runOnUiThread(new Runnable() {
				public void run() {
					try{
						if (pd == null || pd.getOwnerActivity() != Main.app) {
							pd = new ProgressDialog(Main.app);
							pd.setOwnerActivity(Main.app);
							pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							pd.setCanceledOnTouchOutside(false);
						}
						// The cancel listener is replaced on every show, so only the latest
						// runnable runs when the user cancels.
						pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								if(runnable!=null){
									runnable.run();
								}
							}
						});
						pd.setMessage(message);
						pd.setCancelable(isCancelable);
						pd.show();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Logged at once on the calling thread, before the posted task has shown anything.
		LogUtils.out("NativeProgressDialog: " + message);
	}

	public static void dismiss() {
		final Activity context = Main.app;
		context.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// The isShowing check makes dismiss harmless when nothing is showing; pd is
					// kept so the next show can reuse it.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
