/*
 * A dialog that collects free text and hands it to DoodleHelper as the result of an edit-text
 * prompt. init must follow onCreate; it clears the field and opens the keyboard after 200 ms. Yes
 * passes the text on and closes the dialog, while no or cancel just close it, hiding the keyboard
 * first.
 */
package com.ralvanix.cardgame;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DialogSendMessage extends Dialog implements DialogInterface.OnCancelListener {
	private EditText edit_text;
	private Handler initHandler;

	public DialogSendMessage(Context context) {
		super(context, R.style.NobackDialogX);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_send_message);
		edit_text = (EditText) findViewById(R.id.dialog_send_message_text);
		edit_text.setTextSize(13);
		initHandler = new Handler();
		findViewById(R.id.dialog_send_msg_button_yes).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (edit_text != null) {
							// The text is neither trimmed nor checked, so an empty string is
							// passed on as a result.
							String text = edit_text.getText().toString();
							// This is called directly on the Android UI thread, not posted to the
							// game thread.
							DoodleHelper.getInstance().setEditTextDialogResult(text);
							closeKeyboard();
							dismiss();
						}
					}
				});
		findViewById(R.id.dialog_send_msg_button_no).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeKeyboard();
						dismiss();
					}
				});
	}

	public void init() {
		// There is no null check here: edit_text exists only after onCreate, so calling init
		// earlier throws.
		edit_text.setText("");
		initHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				edit_text.requestFocus();
				openKeyboard();
			}
		}, 200);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		closeKeyboard();
		dismiss();
	}

	private void openKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit_text, 0);
	}

	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
	}
}
