/*
 * An Android dialog that lets the player type a message to one friend and sends it from the libGDX
 * game thread. onCreate inflates the layout and wires the buttons. For each use, init must follow
 * it: it clears the field, sets the title from the friend's name and stores the friend id that the
 * send button reads later. Yes sends non-blank text through CardCommunication and shows a toast,
 * and both buttons hide the keyboard and close the dialog.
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
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.utils.LocaleManager;

public class DialogEditMessage extends Dialog implements DialogInterface.OnCancelListener {
	private EditText edit_text;
	private TextView dialog_title;
	private Handler initHandler;
	private String friend_id;

	public DialogEditMessage(Context context) {
		super(context, R.style.NobackDialogX);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_edit_message);
		dialog_title = (TextView) findViewById(R.id.dialog_edit_msg_title);
		dialog_title.setTextSize(13);
		TextView tv = (TextView) findViewById(R.id.dialog_edit_msg_dialog_title);
		tv.setTextSize(13);
		edit_text = (EditText) findViewById(R.id.dialog_edit_msg_edit_text);
		edit_text.setTextSize(13);
		initHandler = new Handler();
		findViewById(R.id.dialog_edit_msg_button_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edit_text != null) {
					// Text is trimmed, so input of only spaces counts as empty and sends nothing,
					// though the dialog still closes.
					final String user_name = edit_text.getText().toString().trim();
					if (!user_name.equals("")) {
						// postRunnable moves the send onto the game's render thread, and friend_id
						// and user_name are read when it runs there.
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								try {
									CardCommunication.getInstance().friendMessage(friend_id,
											user_name);
									Gdx.app.popToast(10002, null);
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
		findViewById(R.id.dialog_edit_msg_button_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKeyboard();
				dismiss();
			}
		});
	}

	public void init(String name, String friend_id) {
		if (edit_text != null) {
			edit_text.setText("");
		}
		if (dialog_title != null) {
			dialog_title.setText(LocaleManager.getString("EDIT_NAME") + name);
		}
		this.friend_id = friend_id;
		// initHandler exists only after onCreate, so init must come after the dialog is shown. The
		// 200 ms delay then focuses the field and raises the keyboard.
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
