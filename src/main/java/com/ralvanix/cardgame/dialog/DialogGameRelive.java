/*
 * Builds the revive prompt: a title, centered content text, and confirm and cancel buttons on the
 * same optionsbg background and position as the exit dialog. The content is empty after
 * construction. On each show it is filled with the localized template, formatted with the player's
 * current diamond count from ItemManager, and the battle-lose sound plays. Button handling belongs
 * to the listener given to setButtonClickListener, which receives both buttons, with unique_id 8
 * for confirm and 9 for cancel.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.Utils;

/**
 * 复活界面
 */
public class DialogGameRelive extends IDialog
{

	/**
	 * 对话框标题
	 */
	private BitmapFontActor dialog_title;
	/**
	 * 对话框内容
	 */
	private XBitmapFontActor text_content;
	/**
	 * 按钮
	 */
	private XButtonActor button_confirm;
	/**
	 * 按钮
	 */
	private XButtonActor button_cancel;

	public DialogGameRelive(float width, float height, SpriteBatch batch)
	{
		super(width, height, batch);
        TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
        TextureAtlas text_atlas = Textures.getInstance().getUITextureAtlas();

		ImageActor background = new ImageActor(dialog_atlas.findRegion("optionsbg"));
		BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
		BitmapFont font_b = Textures.getInstance().getBitmapFont(1);
		// (240,567) 对齐
		dialog_title = new BitmapFontActor(font_a, LocaleManager.getString("DIALOG_REVIVE_TITLE"), BitmapFont.HAlignment.CENTER);
		// (70, 470)
		text_content = new XBitmapFontActor(font_b, "", BitmapFont.HAlignment.CENTER);
		// Same 340 width from x 70 as the exit dialog's content, but centered instead of
		// left-aligned.
		text_content.setTextWidth(340.0f);
		// 按钮
		TextureRegion button_background = text_atlas.findRegion("btbgs"); 
		// Both buttons share the btbgs region and differ only by their label name.
		button_confirm = Textures.getInstance().createXButtonActor(button_background, 18, "btconfirm");
		button_confirm.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_confirm.unique_id = 8;
		
		button_cancel = Textures.getInstance().createXButtonActor(button_background, 18, "btno");
		button_cancel.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_cancel.unique_id = 9;
		
		background.setPosition(46.0f, 322.0f);
		dialog_title.setPosition(240.0f, 567.0f);
		text_content.setPosition(70.0f, 470.0f);
		// Confirm at x 273 sits to the right of cancel at x 131, 142 units apart on the same row.
		button_confirm.setPosition(273.0f, 355.0f);
		button_cancel.setPosition(131.0f, 355.0f);
		
		addActor(background);
		addActor(dialog_title);
		addActor(text_content);
		addActor(button_confirm);
		addActor(button_cancel);
	}

	@Override
	public void show()
	{
		// super.show runs before the text is set, and the diamond count is read on every show, so
		// a balance that changed between openings is current.
		super.show();
		// The template is formatted with a one-element long array holding the diamond count.
		text_content.setText(Utils.formatString(LocaleManager.getString("DIALOG_REVIVE_CONTENT"), new long[]{ItemManager.getInstance().getDiamond()}));
		// The lose sound plays on every show, not only the first.
		AudioController.getInstance().playSound(SoundContants.SOUND_BATTLE_LOSE);
	}

	/**
	 * 设置按钮回调
	 */
	public void setButtonClickListener(ButtonActor.ButtonClickListener click_listener)
	{
		// Both buttons share one listener, which must tell them apart by identity or unique_id;
		// nothing in this class closes the dialog.
		button_confirm.setButtonClickListener(click_listener);
		button_cancel.setButtonClickListener(click_listener);
	}
}
