/*
 * Shows a title-less dialog that asks for a new user name and hands a trimmed, non-empty entry to
 * ItemManager through Main.app's runnable queue. show() clears the field and, shortly after the
 * window appears, focuses it and raises the soft keyboard. Both buttons hide the keyboard before
 * dismissing.
 */
package com.brirenix.pool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zentelio.model.ItemManager;

public class DialogEditName extends Dialog implements DialogInterface.OnCancelListener {
	private EditText edit_text;
	private Handler initHandler;

	public DialogEditName(Context context) {
		super(context, R.style.NobackDialogX);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestFeature has to run before setContentView, because the window rejects feature
		// requests once content is set.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_change_name);

		TextView title = (TextView) findViewById(R.id.dialog_name_title);
		title.setTextSize(16.0f);

		edit_text = (EditText) findViewById(R.id.dialog_edit_text);
		edit_text.setTextSize(16.0f);

		// A Handler made here posts to the looper of the thread running onCreate; show() uses it
		// for the delayed focus.
		initHandler = new Handler();
		findViewById(R.id.dialog_edit_button_yes).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (edit_text != null) {
							String user_name = edit_text.getText().toString()
									.trim();
							// Empty or all-space input skips the rename but still closes the
							// dialog. The rename runs later on Main.app's queue, and any exception
							// it throws is only printed.
							if (!user_name.equals(""))
								Main.app.postRunnable(new Runnable() {
									public void run() {
										try {
											ItemManager.getInstance()
													.changeUserName(user_name);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							closeKeyboard();
							dismiss();
						}
					}
				});

		findViewById(R.id.dialog_edit_button_no).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						closeKeyboard();
						dismiss();
					}
				});

	}

	@Override
	public void show() {
		// On first show, super.show() runs onCreate, so edit_text and initHandler exist before the
		// code below uses them.
		super.show();
		{
			if (edit_text != null)
				edit_text.setText("");
			// Focus and the keyboard request wait 100 ms, so they run after the dialog window is
			// up rather than during show().
			initHandler.postDelayed(new Runnable() {
				public void run() {
					try {
						// focus on edittext
						edit_text.requestFocus();
						openKeyboard();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 100);

		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dismiss();
	}

	private void openKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit_text, 0);
	}

	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
	}

}
