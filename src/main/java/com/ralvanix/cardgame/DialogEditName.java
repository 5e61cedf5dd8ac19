/*
 * A dialog for entering a new player name, which is handed to ItemManager on the libGDX game
 * thread. onCreate builds the view and buttons. Each time the dialog is shown, init is called
 * after onCreate; it clears the field and opens the keyboard after 200 ms. Every way of closing
 * goes through the overridden dismiss, which also posts a tutorial-step update to the game thread.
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
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.ralvanix.cardgame.data.ItemManager;

public class DialogEditName extends Dialog implements DialogInterface.OnCancelListener {
	private EditText edit_text;
	private Handler initHandler;

	public DialogEditName(Context context) {
		super(context, R.style.NobackDialogX);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_change_name);
		TextView tv = (TextView) findViewById(R.id.dialog_name_dialog_title);
		tv.setTextSize(13);
		tv = (TextView) findViewById(R.id.dialog_name_title);
		tv.setTextSize(13);
		edit_text = (EditText) findViewById(R.id.dialog_edit_text);
		edit_text.setTextSize(13);
		initHandler = new Handler();
		findViewById(R.id.dialog_edit_button_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edit_text != null) {
					// Blank or whitespace-only input changes nothing, but the dialog still closes.
					final String user_name = edit_text.getText().toString().trim();
					if (!user_name.equals("")) {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								try {
									// Exceptions from the rename are caught on the game thread and
									// only printed.
									ItemManager.getInstance().changeUserName(user_name);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
					closeKeyboard();
					dismiss();
				}
			}
		});
		findViewById(R.id.dialog_edit_button_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKeyboard();
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		// Both buttons and onCancel end here, so setTutorialStep(0, 1) is posted on every close,
		// whether or not a name was accepted.
		super.dismiss();
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				DoodleHelper.getInstance().setTutorialStep(0, 1);
			}
		});
	}

	public void init() {
		if (edit_text != null) {
			edit_text.setText("");
		}
		// initHandler is created in onCreate, so calling init before the dialog exists throws a
		// NullPointerException.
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
