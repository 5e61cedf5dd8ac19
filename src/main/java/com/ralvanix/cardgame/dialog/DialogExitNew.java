/*
 * Builds an exit dialog with no background or message text: an image title from the text atlas and
 * three buttons in one row, all reporting clicks to this class. Showing it reports the current
 * team's captain to the server when connected, falling back to team 0 when the saved index has no
 * team. The overridden dismiss() adds a platform call, so every dismissal, from cancel or from the
 * more-games button, also calls Gdx.app.doOtherStuff(27).
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.Team;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.res.Textures;

public class DialogExitNew extends IDialog implements ButtonActor.ButtonClickListener {
	
	private SpriteActor dialog_title;
	
	private XButtonActor button_retry;
	private XButtonActor button_cancel;
	private XButtonActor button_moregame;
	
	
	public DialogExitNew(float width, float height, SpriteBatch sprite_batch) {
		super(width, height, sprite_batch);
	    
		final TextureAtlas text_atlas = Textures.getInstance().getUITextureAtlas();	 
		
		Sprite exitgame = Textures.getInstance().getTextAtlas().createSprite("exitgame");
		dialog_title = new SpriteActor(exitgame);
		
		final TextureRegion normal_region = text_atlas.findRegion("btbgsb");
		final TextureRegion read_region = text_atlas.findRegion("btbgr");
		button_retry = Textures.getInstance().createXButtonActor(normal_region, 18, "btexit");
		button_cancel = Textures.getInstance().createXButtonActor(normal_region, 18, "btcancel");
		button_moregame = Textures.getInstance().createXButtonActor(read_region, 18, "btmoregamex");

		
		button_retry.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_cancel.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_moregame.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_retry.setButtonClickListener(this);
		button_cancel.setButtonClickListener(this);
		button_moregame.setButtonClickListener(this);
		
		// layout
	
		button_retry.setPosition(50,75);
		button_cancel.setPosition(320,75);
		button_moregame.setPosition(185,75);
		// Subtracting half the region width centers the title image on x 240; a 200-wide region,
		// for example, starts at x 140.
		dialog_title.setPosition(240 - exitgame.getRegionWidth()/2, 670);
		
		
		// Added in drawing order, so the title image is drawn last.
		addActor(button_retry);
		addActor(button_cancel);
		addActor(button_moregame);
		addActor(dialog_title);
	}
	
	@Override
	public void show() {
		super.show();
		// An exception while looking up the team or uploading is printed, and the dialog stays
		// shown since super.show() already ran.
		try {
			if (CardCommunication.getInstance().getConnectionStatus()) {
				// 发送当前主力给后台
				int team_index = GamePreferences.getTeamIndex();
				Team tt = ItemManager.getInstance().getTeam(team_index);
				if (tt == null) {
					
					CardCommunication.getInstance().uploadMainHeroRequest(ItemManager.getInstance().getTeam(0).getCaptainId() );
				} else {
					CardCommunication.getInstance().uploadMainHeroRequest(tt.getCaptainId() );
				}
			}
		} catch (Exception xe) {
			xe.printStackTrace();
		}
	}
	
	@Override
	public void dismiss() {
		// Runs the base dismissal first, then the platform call; cancel and more-games both close
		// through this method, so both make this call.
		super.dismiss();
		Gdx.app.doOtherStuff(27);
	}
	
	@Override
	public void click(Actor actor, float x, float y) {
		// The sound plays before matching the actor, including on the exit path.
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		
		if (actor == button_retry) {
			Gdx.app.exit();
		} else if (actor == button_cancel) {
			this.dismiss();
		} else if (actor == button_moregame) {
			// This dismiss() already calls doOtherStuff(27), so this path calls it with 27 and
			// then with 7 below.
			this.dismiss();
			try {
				Gdx.app.doOtherStuff(7);
			} catch (Exception xe) {
				xe.printStackTrace();
			}
		}
	}
}
