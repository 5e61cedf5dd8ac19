/*
 * A dialog for typing a friend code and passing it to the friend stage of the main scene on the
 * libGDX game thread. onCreate builds the view and buttons. Each time the dialog opens, init is
 * called after onCreate; it clears the field and shows the keyboard after 200 ms. Yes forwards
 * non-blank trimmed text, and every close path hides the keyboard before dismissing.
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
import com.ralvanix.cardgame.scene.MainFriendStage;
import com.ralvanix.cardgame.scene.MainScene;

public class DialogSearchFriend extends Dialog implements DialogInterface.OnCancelListener {
	private EditText edit_text;
	private Handler initHandler;

	public DialogSearchFriend(Context context) {
		super(context, R.style.NobackDialogX);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_search_friend);
		TextView tv = (TextView) findViewById(R.id.dialog_search_dialog_title);
		tv.setTextSize(13);
		tv = (TextView) findViewById(R.id.dialog_search_title);
		tv.setTextSize(13);
		edit_text = (EditText) findViewById(R.id.dialog_search_edit_text);
		edit_text.setTextSize(13);
		initHandler = new Handler();
		findViewById(R.id.dialog_search_button_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edit_text != null) {
					final String user_name = edit_text.getText().toString().trim();
					// Whitespace-only input is dropped, yet the dialog still closes.
					if (!user_name.equals("")) {
						// postRunnable runs the stage lookup on the render thread, where the scene
						// objects are used.
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								try {
									// scene 1 is the main scene, stage 4 its friend stage
									MainFriendStage stage = (MainFriendStage) ((MainScene) DoodleHelper.getInstance().getScene(
											1)).getStage(4);
									// If scene 1 or stage 4 is not of the cast type, the cast
									// throws and the catch discards the code without a search.
									stage.setSearchFriendCode(user_name);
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
		findViewById(R.id.dialog_search_button_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKeyboard();
				dismiss();
			}
		});
	}

	public void init() {
		if (edit_text != null) {
			edit_text.setText("");
		}
		// initHandler is set in onCreate, so init needs the dialog to have been created first.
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
		// Hides the keyboard before dismissing, as the two buttons do.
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
