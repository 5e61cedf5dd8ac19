/*
 * Shows a friend's name and main hero (head, level, hp, attack and speed) with action buttons
 * chosen by a type code. The constructor builds every actor once. initWithFriend must be called
 * before use: it stores the friend and listener, fills the texts and picks the visible buttons.
 * click turns presses into FriendManageListener calls with action codes 1, 2 or 3, capacity
 * warnings, or a message to the friend. Delete opens warning dialog 17 with this dialog as its
 * listener, and any other actor reaching click is matched by its unique button id.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.inter.FriendManageListener;
import com.ralvanix.cardgame.model.Friend;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.ugly.HeroButtonActor;
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;

public class DialogFriendDetail extends IDialog implements ButtonActor.ButtonClickListener {
	/**
	 * Type codes for initWithFriend. Add shows only the add button, detail shows delete and mail,
	 * and request shows accept and reject. Any other value leaves every action button hidden.
	 */
	public static final int TYPE_ADD       = 0;
	public static final int TYPE_DETAIL    = 1;
	public static final int TYPE_REQUEST   = 2;
	
	private BitmapFontActor dialog_title, friend_name, text_hp, text_atk, text_speed, 
	text_level;
	private ButtonActor button_close;
	private XButtonActor button_delete, button_mail, button_add, button_accept, button_reject;
	private HeroButtonActor friend_head;
	/**
	 * Set by initWithFriend and used by every action in click.
	 */
	private Friend friend;
	private FriendManageListener friend_manage_listener;
	
	public DialogFriendDetail(float width, float height, SpriteBatch batch) {
		super(width, height, batch);
		TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
        TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
        
		ImageActor background = new ImageActor( dialog_atlas.findRegion("optionsbg") );
				
		BitmapFont font = Textures.getInstance().getBitmapFont(3);
		BitmapFont font_content = Textures.getInstance().getBitmapFont(0);
		
		dialog_title = new BitmapFontActor(font, LocaleManager.getString("DIALOG_FRIEND_DETAIL_TITLE"), BitmapFont.HAlignment.CENTER);
		friend_name = new BitmapFontActor(font, "", BitmapFont.HAlignment.LEFT);
		text_hp = new BitmapFontActor(font_content, "", BitmapFont.HAlignment.RIGHT);
		text_atk = new BitmapFontActor(font_content, "", BitmapFont.HAlignment.RIGHT);
		text_speed = new BitmapFontActor(font_content, "", BitmapFont.HAlignment.RIGHT);
		text_level = new BitmapFontActor(font, "", BitmapFont.HAlignment.CENTER);
		
		button_close = new ButtonActor( atlas.findRegion("btclose2") );
		button_close.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_close.setButtonClickListener(this);
		
		TextureRegion button_background = atlas.findRegion("btbgsb");
		TextureRegion button_background_small = atlas.findRegion("btbgs");
		ImageActor bg_text_level = new ImageActor( atlas.findRegion("itemlvbk"));
		
		button_delete = Textures.getInstance().createXButtonActor(button_background_small, 18, "btsdelete");
        button_delete.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_delete.setButtonClickListener(this);
        
        button_mail = Textures.getInstance().createXButtonActor(button_background_small, 18, "btsmail"); // button background
        button_mail.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_mail.setButtonClickListener(this);
        
        button_add = Textures.getInstance().createXButtonActor(button_background, 18, "btadd"); // button background
        button_add.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_add.setButtonClickListener(this);
		
        button_accept = Textures.getInstance().createXButtonActor(button_background, 18, "btaccept");
        button_accept.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_accept.setButtonClickListener(this);
        
        button_reject = Textures.getInstance().createXButtonActor(button_background, 18, "btreject");
        button_reject.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_reject.setButtonClickListener(this);
        
		// Starts on card index 1 until initWithFriend switches it to the friend's main hero.
		friend_head = new HeroButtonActor(null, null, null);
		friend_head.setCardIndex(false, false, 1);
		friend_head.setPosition(115, 414);
		
		bg_text_level.setPosition(130, 414);
		background.setPosition(46, 322);		
		dialog_title.setPosition(240, 567);		
		button_close.setPosition(384, 536);
		friend_name.setPosition(80, 520);
		button_mail.setPosition(110, 340);
		button_delete.setPosition(286, 340);
		button_add.setPosition(181, 340);
		button_accept.setPosition(95, 340);
		button_reject.setPosition(260, 340);
		
		addActor(background);
		addActor(button_add);
		addActor(button_close);
		addActor(button_delete);
		addActor(button_mail);
		addActor(button_accept);
		addActor(button_reject);
		addActor(dialog_title);
		
		// Icon rows go upward 30 apart: speed at y 410, attack at 440, hp at 470. These match the
		// stat texts placed at 430, 460 and 490 below.
		String [] icons = {"iconspd", "iconatk", "iconhp"};
		for(int i=0; i<3; i++)
		{
			ImageActor bk = new ImageActor(atlas.findRegion("upbg"));
			bk.setPosition(280, 410 + i * 30);
			addActor(bk);
			
			ImageActor icon = new ImageActor(atlas.findRegion(icons[i]));
			icon.setPosition(250, 410 + i * 30);
			addActor(icon);
		}
		
		text_hp.setPosition(383, 490);
		text_atk.setPosition(383, 460);
		text_speed.setPosition(383, 430);
		text_level.setPosition(158, 430);
		
		addActor(friend_head);
		addActor(bg_text_level); 
		addActor(friend_name);
		addActor(text_hp);
		addActor(text_atk);
		addActor(text_speed);
		addActor(text_level);
	}
	
	
	
	/**
	 * Called before each type is applied, so buttons shown by an earlier call do not stay visible.
	 */
	private void hideAllButtons() {
		button_reject.visible = false;
		button_accept.visible = false;
		button_add.visible = false;
		button_delete.visible = false;
		button_mail.visible = false;
	}



	/**
	 * Must run before the dialog is used, since click reads the friend and listener stored here.
	 * The dialog keeps both until the next call.
	 */
	public void initWithFriend(int type, FriendManageListener friend_manage_listener, Friend friend) 
	{
		this.friend_manage_listener = friend_manage_listener;
		this.friend = friend;
		
		LogUtils.out("=== friend detail type: " + type );
		
		Hero hh = friend.getMainHero();
		// Without a main hero, the level, stats and head are not updated and keep whatever an
		// earlier call set. The head's second argument is true when the hero's level equals its
		// max_level.
		if( hh != null ) {
			
			text_level.setText("LV " + hh.level);
			text_hp.setText("" + hh.hp);
			text_atk.setText("" + hh.atk);
			text_speed.setText("" + hh.speed);
			
			friend_head.setCardIndex(false, hh.max_level == hh.level, hh.card_index);
		}
		
		// Concatenating with "" makes a null name display as the text "null".
		friend_name.setText("" + friend.getFriendName());
        
        hideAllButtons();
        
        if( type == TYPE_ADD  ) {
        	button_add.visible = true;
        } else if( type == TYPE_DETAIL ) {
        	button_delete.visible = true;
        	button_mail.visible = true;
        } else if( type == TYPE_REQUEST ) {
        	button_reject.visible = true;
        	button_accept.visible = true;
        }
        
	}	
	

	@Override
	public void click(Actor actor, float x, float y) {
		// Every click plays the button sound before any branch runs.
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		if( actor == button_close ) { //close dialog
			dismiss();
		}
		else if( actor == button_delete ) {
			// Delete only opens warning dialog 17 with code 10 and this dialog as listener; no
			// listener call happens in this branch.
			DialogWarning dialog = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
	        dialog.init(10, 0L, this);
	        DoodleHelper.getInstance().popDialog(dialog, true);
		}
		else if( actor == button_add ) {
			// The dialog is dismissed before the capacity check, so a full friend list leaves only
			// the warning shown: code 22 with no listener.
			dismiss();
			// Room means the current friend count is strictly below getFriendsMax. For example, 49
			// of 50 sends the request, while 50 of 50 shows the warning.
			if( DMDataCenter.getInstance().getFriendCount() < ItemManager.getInstance().getFriendsMax() )
			{
				friend_manage_listener.manageFriend(friend, 1);				
			} else {
				DialogWarning dialog = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
		        dialog.init(22, -1L, null);
		        DoodleHelper.getInstance().popDialog(dialog, true);
			}
		}
		else if( actor == button_accept ) {
			// Same capacity rule as add, but action 2 goes to the listener.
			dismiss();
			if( DMDataCenter.getInstance().getFriendCount() < ItemManager.getInstance().getFriendsMax() )
			{
				friend_manage_listener.manageFriend(friend, 2);				
			} else {
				DialogWarning dialog = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
		        dialog.init(22, -1L, null);
		        DoodleHelper.getInstance().popDialog(dialog, true);
			}
		}
		else if( actor == button_reject ) {
			// Reject has no capacity check and sends action 3 before dismissing.
			friend_manage_listener.manageFriend(friend, 3);	
			dismiss();
		}
		else if( actor == button_mail ) {
			// The friend is set as focus before sending on both platform paths.
			friend_manage_listener.setFocusFriend( friend );
			// On desktop a fixed text is sent straight through CardCommunication to the friend's
			// id. Other platforms call popOriginalDialog with code 15, the friend's name and id.
			if( Gdx.app.getType() == Application.ApplicationType.Desktop )
			{
				CardCommunication.getInstance().friendMessage(friend.getFriendId(), "hello, I'm from desktop side. I'm from desktop side. I'm from desktop side. I'm from desktop side. I'm from desktop side.");
			} 
            else
            {
                Gdx.app.popOriginalDialog(15, friend.getFriendName(), friend.getFriendId());
            }
			dismiss();
		}
		else {
			// Actors that are none of this dialog's buttons are matched by unique button id, and
			// ids other than 16 and 17 are ignored.
			int button_id = ButtonUtils.getButtonUniqueId(actor);
			switch(button_id)
			{
				// Id 16 closes dialogs 12 and 17 at once, then sends action 3 for the stored
				// friend, the same code the reject button uses.
				case 16:
					DoodleHelper.getInstance().dismissDialogNow(12);
					DoodleHelper.getInstance().dismissDialogNow(17);
					
					friend_manage_listener.manageFriend(friend, 3);	
					
					
					break;
				
				// Id 17 only closes dialog 17 and makes no listener call.
				case 17:
					DoodleHelper.getInstance().dismissDialogNow(17);				
					break;	
			}
		}
	}

}
