/*
 * A reusable modal that shows one of many warning or confirmation messages, chosen by an integer
 * type. The constructor builds a fixed layout once: a background, a title, content text, OK,
 * confirm, cancel and close buttons. Each use calls init, which stores the type, sends every
 * button's clicks to the caller's listener or back to this dialog, and hides all buttons except
 * close. The switch then fills in the texts and shows either OK alone or confirm together with
 * cancel. One instance can be re-initialised for any type, so a shared listener reads getWarnType
 * to tell which message produced a click.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.TextActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.Utils;

/**
 * Acts as its own default click listener, which plays the button sound and dismisses the dialog.
 */
public class DialogWarning extends IDialog implements ButtonActor.ButtonClickListener {

	private TextActor			dialog_title;
	private XBitmapFontActor	dialog_content;

	private XButtonActor		button_ok;
	private XButtonActor		button_confirm;
	private XButtonActor		button_cancel;

	private ButtonActor			button_close;
	
	/**
	 * Holds the type passed to the latest init call, and stays 0 until init runs.
	 */
	private int warn_type;

	public DialogWarning(float width, float height, SpriteBatch batch) {
		super(width, height, batch);

		TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();

		ImageActor background = new ImageActor(dialog_atlas.findRegion("optionsbg"));

		BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
		BitmapFont font_b = Textures.getInstance().getBitmapFont(1);

		dialog_title = new TextActor(font_a, "", BitmapFont.HAlignment.CENTER);
		dialog_title.setTextWidth(290);

		dialog_content = new XBitmapFontActor(font_b, "", BitmapFont.HAlignment.CENTER);
		dialog_content.setTextWidth(360);

		// OK uses the "btbgsb" region, while confirm and cancel share the "btbgs" region below.
		button_ok = Textures.getInstance().createXButtonActor(atlas.findRegion("btbgsb"), 18, "btok");
		button_ok.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		// Listeners can tell the buttons apart by unique_id: OK is 7, confirm is 16, and cancel
		// and close are both 17, so a listener keyed on this id treats close exactly like cancel.
		button_ok.unique_id = 7;

		TextureRegion button_background = atlas.findRegion("btbgs");
		button_confirm = Textures.getInstance().createXButtonActor(button_background, 18, "btconfirm");
		button_confirm.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_confirm.unique_id = 16;

		button_cancel = Textures.getInstance().createXButtonActor(button_background, 18, "btno");
		button_cancel.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_cancel.unique_id = 17;

		button_close = new ButtonActor(atlas.findRegion("btclose2"));
		button_close.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_close.unique_id = 17;
		// Only close gets a listener at construction; OK, confirm and cancel receive theirs only
		// in init.
		button_close.setButtonClickListener(this);

		// The positions are fixed coordinates. Cancel (x 131) and confirm (x 273) sit side by side
		// on one row, and OK (x 180) sits between them, slightly higher at y 365, because the two
		// button sets are never shown together.
		background.setPosition(46, 322);
		dialog_title.setPosition(240, 567);
		button_close.setPosition(384, 536);
		dialog_content.setPosition(60, 470);
		button_ok.setPosition(180, 365);
		button_confirm.setPosition(273, 360);
		button_cancel.setPosition(131, 360);

		// Adding order sets drawing order, so the background goes first and every other actor
		// draws on top of it.
		this.addActor(background);
		this.addActor(button_close);
		this.addActor(dialog_content);
		this.addActor(dialog_title);
		this.addActor(button_ok);
		this.addActor(button_confirm);
		this.addActor(button_cancel);
	}

	@Override
	public void click(Actor actor, float x, float y) {
		// Every button this is attached to behaves the same way: a sound, then dismissal,
		// whichever actor was clicked.
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		dismiss();
	}
	
	public int getWarnType(){
		return warn_type;
	}

	/**
	 * Call init before each showing. The count argument is used only by type 7, and a null
	 * listener makes this dialog handle the clicks itself.
	 */
	public void init(int type, long count, ButtonActor.ButtonClickListener listener) {
		warn_type = type;
		
		// A non-null listener replaces this dialog on all four buttons, close included, so no
		// button runs the dialog's own dismissing click; closing the dialog is then left to the
		// listener.
		if (listener != null) {
			button_ok.setButtonClickListener(listener);
			button_cancel.setButtonClickListener(listener);
			button_confirm.setButtonClickListener(listener);
			button_close.setButtonClickListener(listener);
		} else {
			button_ok.setButtonClickListener(this);
			button_cancel.setButtonClickListener(this);
			button_confirm.setButtonClickListener(this);
			button_close.setButtonClickListener(this);
		}

		// Visibility is reset on every call because the instance is reused; without this, showing
		// type 9 and then type 1 would display confirm, cancel and OK all at once.
		button_ok.setVisible(false);
		button_cancel.setVisible(false);
		button_confirm.setVisible(false);
		button_close.setVisible(true);

		switch (type) {
		case 1:
			dialog_title.setText(LocaleManager.getString("DIALOG_WARN_COIN_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_WARN_COIN_CONTENT"));
			button_ok.setVisible(true);
			break;
		case 2:
			dialog_title.setText(LocaleManager.getString("DIALOG_WARN_DIAMOND_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_WARN_DIAMOND_CONTENT"));
			button_ok.setVisible(true);
			break;
		case 3:
			dialog_title.setText(LocaleManager.getString("DIALOG_WARN_FRIEND_POINT_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_WARN_FRIEND_POINT_CONTENT"));
			button_ok.setVisible(true);
			break;
		case 4:
			dialog_title.setText(LocaleManager.getString("DIALOG_WARN_STRENGTH_FULL_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_WARN_STRENGTH_FULL_CONTENT"));
			button_ok.setVisible(true);
			break;
		case 6:
			dialog_title.setText(LocaleManager.getString("DIALOG_WARN_NO_CAPTAIN_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_WARN_NO_CAPTAIN_CONTENT"));
			button_ok.setVisible(true);
			break;
		case 7:
			dialog_title.setText(LocaleManager.getString("DIALOG_WARN_3_MATERIAL_TITLE"));
			// A count of exactly 1 picks the "ONE" string and any other value picks "TWO", e.g.
			// count 3 formats the "TWO" text with {3}. The cast to int wraps values beyond the int
			// range.
			if (count == 1) {
				dialog_content.setText(Utils.formatString(LocaleManager.getString("DIALOG_WARN_3_MATERIAL_CONTENT_ONE"),
						new int[] { (int) count }));
			} else {
				dialog_content.setText(Utils.formatString(LocaleManager.getString("DIALOG_WARN_3_MATERIAL_CONTENT_TWO"),
						new int[] { (int) count }));
			}
			// Every type in the switch except 31 takes its title and content from LocaleManager;
			// each shows either OK alone or the confirm and cancel pair.
			button_ok.setVisible(true);
			break;
		case 8:
			dialog_title.setText(LocaleManager.getString("DIALOG_WARN_SERVER_ERROR_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_WARN_SERVER_ERROR_CONTENT"));
			button_ok.setVisible(true);
			break;
		case 9:
			dialog_title.setText(LocaleManager.getString("DIALOG_WARN_DELETE_MSG_CONFIRM_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_WARN_DELETE_MSG_CONFIRM_CONTENT"));
			// Types 9, 10, 13, 14, 15, 17, 18, 23, 24, 29, 31 and 32 show confirm and cancel, and
			// hide OK.
			button_confirm.setVisible(true);
			button_cancel.setVisible(true);
			break;
		case 10:
			dialog_title.setText(LocaleManager.getString("DIALOG_WARN_DELETE_FRIEND_CONFIRM_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_WARN_DELETE_FRIEND_CONFIRM_CONTENT"));
			button_confirm.setVisible(true);
			button_cancel.setVisible(true);
			break;
		case 12:
			dialog_title.setText(LocaleManager.getString("DIALOG_WARN_PVP_TIE_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_WARN_PVP_TIE_CONTENT"));
			button_ok.setVisible(true);
			break;
		case 13:
			dialog_title.setText(LocaleManager.getString("DIALOG_WARN_PVP_EXIT_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_WARN_PVP_EXIT_CONTENT"));
			button_confirm.setVisible(true);
			button_cancel.setVisible(true);
			break;
		case 14:
			dialog_title.setText(LocaleManager.getString("DIALOG_WARN_TIME_OUT_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_WARN_TIME_OUT_CONTENT"));
			button_confirm.setVisible(true);
			button_cancel.setVisible(true);
			break;
		case 15:
			dialog_title.setText(LocaleManager.getString("DIALOG_WARN_FACEBOOK_UNBIND_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_WARN_FACEBOOK_UNBIND_CONTENT"));
			button_confirm.setVisible(true);
			button_cancel.setVisible(true);
			break;
		case 17:
			dialog_title.setText(LocaleManager.getString("DIALOG_WARN_FACEBOOK_LOAD_DATA_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_WARN_FACEBOOK_LOAD_DATA_CONTENT"));
			button_confirm.setVisible(true);
			button_cancel.setVisible(true);
			break;
		case 18:
			dialog_title.setText(LocaleManager.getString("DIALOG_WARN_FACEBOOK_KEEP_DATA_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_WARN_FACEBOOK_KEEP_DATA_CONTENT"));
			button_confirm.setVisible(true);
			button_cancel.setVisible(true);
			break;
		case 19:
			dialog_title.setText(LocaleManager.getString("DIALOG_DOWNLOAD_SUCCESS_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_DOWNLOAD_SUCCESS_CONTENT"));
			button_ok.setVisible(true);
			break;
		case 20:
			dialog_title.setText(LocaleManager.getString("DIALOG_WARN_COMPOSE_SUCCESS_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_WARN_COMPOSE_SUCCESS_CONTENT"));
			button_ok.setVisible(true);
			break;
		case 21:
			dialog_title.setText(LocaleManager.getString("DIALOG_WARN_DECOMPOSE_SUCCESS_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_WARN_DECOMPOSE_SUCCESS_CONTENT"));
			button_ok.setVisible(true);
			break;
		case 22:
			dialog_title.setText(LocaleManager.getString("DIALOG_FRIEND_REACH_MAX_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_FRIEND_REACH_MAX_CONTENT"));
			button_ok.setVisible(true);
			break;
		case 23:
			dialog_title.setText(LocaleManager.getString("DIALOG_LP_EVOLVE_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_LP_EVOLVE_CONTENT"));
			button_confirm.setVisible(true);
			button_cancel.setVisible(true);
			break;
		case 24:
			dialog_title.setText(LocaleManager.getString("DIALOG_LP_MAP_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_LP_MAP_CONTENT"));
			button_confirm.setVisible(true);
			button_cancel.setVisible(true);
			break;
		case 28:
			dialog_title.setText(LocaleManager.getString("DIALOG_CLIENT_UPGRADE_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_CLIENT_UPGRADE_CONTENT"));
			button_ok.setVisible(true);
			// Type 28 also hides close, so OK is the only button left on screen.
			button_close.setVisible(false);
			break;
		case 29:
			dialog_title.setText(LocaleManager.getString("DIALOG_PVP_DIAMOND_COST_TITLE"));
			// The formatted values are the constant 10 and the current diamond count from
			// ItemManager. The count is read only at init time, so the text does not update while
			// the dialog stays open.
			dialog_content.setText(Utils.formatString(LocaleManager.getString("DIALOG_PVP_DIAMOND_COST_CONTENT"), new long[]{10, ItemManager.getInstance().getDiamond()}));
			button_confirm.setVisible(true);
			button_cancel.setVisible(true);
			break;
		case 30:
			dialog_title.setText(LocaleManager.getString("WARN_PVP_TIME_COOL_DOWN_TITLE"));
			dialog_content.setText(LocaleManager.getString("WARN_PVP_TIME_COOL_DOWN_CONTENT"));
			button_ok.setVisible(true);
			break;
		case 31:
			// These strings are hard-coded, not looked up through LocaleManager, so they stay the
			// same in every locale.
			dialog_title.setText("DANGEROUS");
			dialog_content.setText("Are you sure you want to clear all game data, this may reset this game!");
			button_confirm.setVisible(true);
			button_cancel.setVisible(true);
			break;
		case 32:
			dialog_title.setText(LocaleManager.getString("WARN_PVP_MORE_CHANCE_TITLE"));
			dialog_content.setText(LocaleManager.getString("WARN_PVP_MORE_CHANCE_CONTENT"));
			button_confirm.setVisible(true);
			button_cancel.setVisible(true);
			break;
		case 33:
			dialog_title.setText(LocaleManager.getString("WARN_PACKAGE_MEET_MAX_TITLE"));
			dialog_content.setText(LocaleManager.getString("WARN_PACKAGE_MEET_MAX_CONTENT"));
			button_ok.setVisible(true);
			break;
		// Unlisted types, such as 0, 5, 11, 16 and 25 to 27, change no text, so the title and
		// content from the previous init stay and only close is visible.
		default:
			break;
		}
	}
}
