/*
 * Builds a fixed-layout end-of-game dialog with a background, a localized title, wrapped body text
 * and one confirm button, and plays a battle sound each time it is shown. The dialog handles no
 * clicks itself. The owner must pass a listener to setButtonClickListener, which hands it on to
 * the confirm button.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;

public class DialogGameTie extends IDialog{
	
	private XButtonActor button_confirm;
	
	public DialogGameTie(float width, float height, SpriteBatch batch)
	{  
		super(width, height, batch);
		
		TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
		TextureAtlas text_atlas = Textures.getInstance().getUITextureAtlas();

        ImageActor background = new ImageActor(dialog_atlas.findRegion("optionsbg"));
        
		BitmapFont font_a =Textures.getInstance().getBitmapFont(3);
		BitmapFont font_b =Textures.getInstance().getBitmapFont(1);
		
        BitmapFontActor dialog_title = new BitmapFontActor(font_a,  LocaleManager.getString("DIALOG_GAME_LOSE_TITLE"), BitmapFont.HAlignment.CENTER);
        XBitmapFontActor text_content = new XBitmapFontActor(font_b,  LocaleManager.getString("DIALOG_GAME_LOSE_CONTENT"), BitmapFont.HAlignment.CENTER);
        // Wraps the body text at 340 pixels; starting at x 70, it spans to x 410.
        text_content.setTextWidth(340);
        
		
		TextureRegion button_background = text_atlas.findRegion("btbgs");
		button_confirm = Textures.getInstance().createXButtonActor(button_background, 18, "btconfirm");
		button_confirm.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		// Gives the confirm button the number 10, so a listener shared with other buttons can tell
		// it apart by id rather than by reference.
		button_confirm.unique_id = 10;
		
        background.setPosition(46, 322);        
        dialog_title.setPosition(240, 567);
        text_content.setPosition(70, 470);
        button_confirm.setPosition(195, 355);

		// The background is added first because scene2d draws children in insertion order, so
		// later actors appear on top of it.
		this.addActor(background);
        this.addActor(button_confirm);
        this.addActor(dialog_title);
        this.addActor(text_content);
	}
	
	@Override
 	public void show(){
		// The sound plays on every show rather than once at construction, so reusing the same
		// dialog instance plays it again.
		super.show();
		AudioController.getInstance().playSound(SoundContants.SOUND_BATTLE_LOSE);
	}
	
	public void setButtonClickListener(ButtonActor.ButtonClickListener click_listener)
	{
		// Only the confirm button receives the listener; the background and text stay
		// non-interactive.
		this.button_confirm.setButtonClickListener(click_listener);
	}
}
