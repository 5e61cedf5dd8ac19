/*
 * Builds the confirmation dialog shown during battle, with a retreat button and a close button
 * that both report to this class's own click handler. The constructor loads two atlases and two
 * fonts, places the background, title, wrapped content text and buttons at fixed coordinates, and
 * adds them in drawing order. On a click, the button sound plays; the close button is passed
 * straight to the outer listener, while the retreat button first sends a retreat request and then
 * notifies that listener. setButtonClickListener must be called before the first click, because
 * click calls the stored listener directly.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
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
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;

/**
 * 战斗中点击退出按钮所提示的对话框
 * 
 */
public class DialogGameExit extends IDialog implements ButtonActor.ButtonClickListener
{
	/**
	 * 按钮
	 */
	private XButtonActor bt_confirm;
	/**
	 * 按钮回调
	 */
	private ButtonActor.ButtonClickListener button_click_listener;
	/**
	 * 关闭按钮
	 */
	private ButtonActor bt_close;

	public DialogGameExit(float width, float height, SpriteBatch batch)
	{
		super(width, height, batch);
        TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
        TextureAtlas text_atlas = Textures.getInstance().getUITextureAtlas();
		
		ImageActor background = new ImageActor(dialog_atlas.findRegion("optionsbg"));
		BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
		BitmapFont font_b = Textures.getInstance().getBitmapFont(1);
		// (240, 567) font_a
		BitmapFontActor dialog_title = new BitmapFontActor(font_a, LocaleManager.getString("DIALOG_RETREAT_TITLE"), BitmapFont.HAlignment.CENTER);
		// (70, 501) font_b
		XBitmapFontActor dialog_content = new XBitmapFontActor(font_b, LocaleManager.getString("DIALOG_RETREAT_CONTENT"), BitmapFont.HAlignment.LEFT);
		// Limits the content to a 340-unit text width; placed at x 70 below, it spans up to x 410.
		dialog_content.setTextWidth(340.0f);
		// 返回主场景
		bt_confirm = Textures.getInstance().createXButtonActor(text_atlas.findRegion("btbgsb"), 18, "btexit");
		bt_confirm.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		// The retreat button is tagged 6; the close button gets 5, the same id the pause dialog
		// gives its own close button.
		bt_confirm.unique_id = 6;
		// Both buttons report here rather than to the outer listener, so click can send the
		// retreat request before the outer listener hears of the press.
		bt_confirm.setButtonClickListener(this);
		// 关闭对话框
		bt_close = new ButtonActor(Textures.getInstance().getUITextureAtlas().findRegion("btclose2"));
		bt_close.unique_id = 5;
		bt_close.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		bt_close.setButtonClickListener(this);

		background.setPosition(46.0f, 322.0f);
		dialog_title.setPosition(240.0f, 567.0f);
		bt_close.setPosition(384.0f, 536.0f);
		dialog_content.setPosition(70.0f, 501.0f);
		bt_confirm.setPosition(181.0f, 360.0f);
		// Background is added first so every later actor draws over it.
		addActor(background);
		addActor(bt_close);
		addActor(dialog_title);
		addActor(dialog_content);
		addActor(bt_confirm);
	}


	@Override
	public void click(Actor actor, float x, float y)
	{
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		// The branch is chosen by identity; for the retreat button the request goes out before the
		// listener is told, so a listener that changes scene acts after the request is issued.
		if (actor == bt_close)
		{
			// Forwarded with fixed coordinates (1, 1) instead of the touch point; this dialog
			// never dismisses itself, so closing is up to the listener.
			button_click_listener.click(bt_close, 1.0f, 1.0f);
		}
		else if (actor == bt_confirm)
		{
			// 请求退出战斗场景
			CardCommunication.getInstance().mapRetreatRequest(1, ItemManager.getInstance());
			// 通知按钮回调
			button_click_listener.click(bt_confirm, 1.0f, 1.0f);
		}
	}

	/**
	 * 设置按钮回调
	 */
	public void setButtonClickListener(ButtonActor.ButtonClickListener listener)
	{
		// Replaces any earlier listener; this one listener receives the events of both buttons.
		button_click_listener = listener;
	}
}
