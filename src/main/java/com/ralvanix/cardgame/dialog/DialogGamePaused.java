/*
 * Builds the pause menu: a background with continue, settings and exit buttons stacked 70 units
 * apart, plus a close button in the corner. The dialog handles no clicks itself.
 * setButtonClickListener hands one outside listener to all four buttons, which it can tell apart
 * by identity or by unique_id 2 to 5. Until that method is called, this class sets no listener on
 * the buttons.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.res.Textures;

/**
 * 暂停对话框界面
 * 
 */
public class DialogGamePaused extends IDialog
{
	/**
	 * 继续按钮
	 */
	private XButtonActor button_pickup;
	/**
	 * 设置按钮
	 */
	private XButtonActor button_options;
	/**
	 * 退出按钮
	 */
	private XButtonActor button_exit;
	/**
	 * 关闭按钮
	 */
	private ButtonActor button_close;

	public DialogGamePaused(float width, float height, SpriteBatch batch)
	{
		super(width, height, batch);
        TextureAtlas dialog = Textures.getInstance().getDialogAtlas();
        TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
		
		ImageActor bk = new ImageActor(dialog.findRegion("pausebg"));
		// One background region is shared by the three text buttons, each built with its own label
		// name.
		TextureRegion button_bk = atlas.findRegion("btbgsb");
		// 继续
		button_pickup = Textures.getInstance().createXButtonActor(button_bk, 18, "ppickup");
		button_pickup.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_pickup.unique_id = 2;
		// 设置
		button_options = Textures.getInstance().createXButtonActor(button_bk, 18, "poptions");
		button_options.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_options.unique_id = 3;
		// 退出
		button_exit = Textures.getInstance().createXButtonActor(button_bk, 18, "btexit");
		button_exit.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_exit.unique_id = 4;
		// 关闭按钮
		button_close = new ButtonActor(atlas.findRegion("btclose2"));
		button_close.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		// Close gets id 5, the same id the exit dialog gives its close button.
		button_close.unique_id = 5;

		bk.setPosition(128.0f, 280.0f);
		// Button rows step down by 70 (450, 380, 310) in the order continue, settings, exit.
		button_pickup.setPosition(181.0f, 450.0f);
		button_options.setPosition(181.0f, 380.0f);
		button_exit.setPosition(181.0f, 310.0f);
		button_close.setPosition(302.0f, 522.0f);
		addActor(bk);
		addActor(button_pickup);
		addActor(button_options);
		addActor(button_exit);
		addActor(button_close);
	}

	/**
	 * 设置按钮回调
	 */
	public void setButtonClickListener(ButtonActor.ButtonClickListener listener)
	{
		// Every button gets the same listener, and calling again replaces it on all four.
		button_options.setButtonClickListener(listener);
		button_pickup.setButtonClickListener(listener);
		button_exit.setButtonClickListener(listener);
		button_close.setButtonClickListener(listener);
	}
}
