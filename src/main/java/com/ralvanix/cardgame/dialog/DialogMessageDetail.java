/*
 * Shows one InstantMessage in a reusable dialog whose actors are all built once in the
 * constructor; initWithMessage must run before the dialog is shown, because click reads message
 * and message_stage. Type 8 messages get a PVP layout with the enemy captain's portrait, level,
 * combat power and a replay button. Every other type shows its text inside a scroll group. click
 * routes each button: OK starts a PVP fight for type 8 after checking the saved PVP team, replies
 * for types 1 and 2, and otherwise passes the message to message_stage.msgStuff. Delete opens a
 * DialogWarning with this dialog as its listener, so the warning's buttons 16 and 17 come back
 * into the same click method.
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
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ItemTextActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.InstantMessage;
import com.ralvanix.cardgame.model.Team;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.MainMessageStage;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.scene.PVPGameScene;
import com.ralvanix.cardgame.ugly.HeroButtonActor;
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

public class DialogMessageDetail extends IDialog implements ButtonActor.ButtonClickListener {
	 
	/**
	 * Stage that opened the dialog; it receives msgStuff actions and focusMessage, and handles the
	 * replay response.
	 */
	private MainMessageStage message_stage;
	private InstantMessage message;
	 
	private BitmapFontActor dialog_title;
	private XBitmapFontActor text_defeat;
	private ScrollVGroup msg_container;
	private ItemTextActor msg_content;
	private ButtonActor button_close;
	private XButtonActor button_delete;
	private XButtonActor button_ok;
	private XButtonActor button_replay;
	
	/**
	 * Portrait of the enemy team captain, used only for type 8; clicking it opens dialog 46 with
	 * the enemy team details.
	 */
	private HeroButtonActor player_team_captain; 
	
	private ImageActor bg_text_level_captain;
	private ImageActor hero_head_bk_captain;
	private BitmapFontActor text_level_captain;
	private BitmapFontActor text_combat;
	
	public DialogMessageDetail(float width, float height, SpriteBatch batch){
		super(width, height, batch);
		
		TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
		
		ImageActor background = new ImageActor(dialog_atlas.findRegion("optionsbg"));
		
		BitmapFont font = Textures.getInstance().getBitmapFont(3);
		BitmapFont font_content = Textures.getInstance().getBitmapFont(0);
		BitmapFont font_d = Textures.getInstance().getBitmapFont(2);
		
		dialog_title = new BitmapFontActor(font, LocaleManager.getString("DIALOG_MESSAGE_DETAIL_TITLE"), BitmapFont.HAlignment.CENTER);
		
		text_defeat = new XBitmapFontActor(font_content, LocaleManager.getString("DIALOG_MESSAGE_PVP_CONTENT"), BitmapFont.HAlignment.CENTER);
		text_defeat.setTextWidth(360);
		
		// Holds exactly one item, msg_content; initWithMessage clears it and pushes that item
		// again for each new message.
		msg_container = new ScrollVGroup(1);
		msg_container.setBound(70, 408, 340, 112);
		
		// Its width of 340 matches the 340 width given to the container's bound.
		msg_content = new ItemTextActor(font_content, "", 340);
		
		msg_container.pushItem(msg_content);
		
		button_close = new ButtonActor(atlas.findRegion("btclose2"));
		button_close.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_close.setButtonClickListener(this);
		
		TextureRegion button_background = atlas.findRegion("btbgs");
		button_delete = Textures.getInstance().createXButtonActor(button_background, 18, "btsdelete");
		button_delete.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_delete.setButtonClickListener(this);
		
		button_ok = Textures.getInstance().createXButtonActor(button_background, 18, "btsok");
		button_ok.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_ok.setButtonClickListener(this);
		
		button_replay = Textures.getInstance().createXButtonActor(button_background, 18, "btreplay");
		button_replay.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_replay.setButtonClickListener(this);
		
		// Created with no card; the card is set by setCardIndex each time a type 8 message is
		// loaded.
		player_team_captain = new HeroButtonActor(null, null, null);
		player_team_captain.setWidthAndHeight(70, 70);
		player_team_captain.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		player_team_captain.setButtonClickListener(this);
		
		TextureRegion level_bk_region = atlas.findRegion("itemlvbk");
		TextureRegion head_bk_region = atlas.findRegion("itembk");

		bg_text_level_captain = new ImageActor(level_bk_region);
		hero_head_bk_captain = new ImageActor(head_bk_region);
		
		text_level_captain = new BitmapFontActor(font, "", BitmapFont.HAlignment.CENTER);
		text_combat = new BitmapFontActor(font_d, "", BitmapFont.HAlignment.LEFT);
		
		text_combat.setPosition(228, 430);
		
		background.setPosition(46, 322);
		dialog_title.setPosition(240, 567);
		button_close.setPosition(384, 536);
		msg_container.setPosition(0, 0);
		button_ok.setPosition(85, 340);
		button_replay.setPosition(195, 340);
		button_delete.setPosition(305, 340);
		
		text_defeat.setPosition(60, 503);
		bg_text_level_captain.setPosition(170, 403);
		player_team_captain.setPosition(155, 403);
		text_level_captain.setPosition(198, 419);
		hero_head_bk_captain.setPosition(154, 402);
		
		// Draw order follows the order in which actors are added, so the head frame sits under the
		// captain portrait, and the level badge and its text sit on top of the portrait.
		addActor(background);
		addActor(button_close);
		addActor(button_delete);
		addActor(button_ok);
		addActor(dialog_title);
		addActor(msg_container);
		addActor(button_replay);
		addActor(text_defeat);		
		addActor(hero_head_bk_captain);
		addActor(player_team_captain);
		addActor(bg_text_level_captain);
		addActor(text_level_captain);
		addActor(text_combat);
	}
	
	public void initWithMessage(MainMessageStage message_stage, InstantMessage message){
		this.message_stage = message_stage;
		this.message = message;
		
		dialog_title.setText(DMDataCenter.getMessageAuther(message));
		
		// types 1 and 2 come from a friend and can be replied to, type 8 is a PVP challenge
		if(message.type == 2
				|| message.type == 1){
			button_ok.setVisible(true);
			button_ok.setActor(Textures.getInstance().createActor(18,"btreply"));
			button_ok.setPosition(-155, -60);
			button_delete.setVisible(true);
		}
		else if(message.type == 8) {
			button_ok.setVisible(true);
			button_ok.setActor(Textures.getInstance().createActor(18,"btrevange"));
			button_ok.setPosition(-155, -60);
			button_delete.setVisible(true);
		}
		else {
			// For other types, an unread message shows only OK (using the "btsok" image at its own
			// offset) and hides delete; a message already read shows only delete.
			if( !GamePreferences.isMessageReaded(message.timestamp) ) {
				button_ok.setVisible(true);
				button_ok.setPosition(-45, -50);
				button_ok.setActor(Textures.getInstance().createActor(18,"btsok"));
				button_delete.setVisible(false);
			}
			else {
				button_ok.setVisible(false);
				button_delete.setVisible(true);
			}
		}
		
		// Each actor is set visible or hidden in both branches, because the same dialog instance
		// is reused and would otherwise keep the previous message's layout.
		if(message.type == 8){
			msg_container.setVisible(false);
			hero_head_bk_captain.setVisible(true);
			bg_text_level_captain.setVisible(true);
			text_level_captain.setVisible(true);
			text_defeat.setVisible(true);
			player_team_captain.setVisible(true);
			
			button_replay.setVisible(true);
			
			text_combat.setVisible(true);
			
			String title_combat = LocaleManager.getString("PVP_COMBAT_TITLE");
			
			// A captain at level 12 gives "LV 12"; the combat line joins the localized title and
			// combat_power with no separator.
			text_level_captain.setText("LV " + message.enemy_team_captain.level);
			text_combat.setText(title_combat + message.combat_power);
			
			// The middle flag is true only when the captain's level equals its max_level.
			player_team_captain.setCardIndex(false, 
					message.enemy_team_captain.level != message.enemy_team_captain.max_level ? false : true, 
					message.enemy_team_captain.card_index);
		}
		else {
			msg_container.setVisible(true);
			hero_head_bk_captain.setVisible(false);
			bg_text_level_captain.setVisible(false);
			text_level_captain.setVisible(false);
			text_defeat.setVisible(false);
			player_team_captain.setVisible(false);
			
			button_replay.setVisible(false);
			
			text_combat.setVisible(false);
			
			msg_content.setText(message.content);
			// Clearing and then pushing again leaves only the current text in the container.
			msg_container.clear();
			msg_container.pushItem(msg_content);
		}
	}

	@Override
	public void click(Actor actor, float x, float y) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		
		if(actor == button_close){
			dismiss();
		}
		else if(actor == button_ok){
			// The dialog closes before any action, so each of the three paths below runs with this
			// dialog already dismissed.
			dismiss();
			if(message.type == 8) {
				LogUtils.out("---- "+GamePreferences.getTeamPVPIndex());
				// The team is looked up by the saved PVP index; a null team, or one with no
				// captain, falls to the else branch, which shows warning 6 and sends the player to
				// the profile stage.
				Team pvp_team = ItemManager.getInstance().getTeam(GamePreferences.getTeamPVPIndex());
				Scene scene_current = DoodleHelper.getInstance().getSceneCurrent();
				if( pvp_team != null && pvp_team.getCaptain() != null ){
					// An illegal team shows warning 24; inside MainScene the stage changes in
					// place, and from any other scene it leaves for the main scene with the same
					// argument 10.
					if( !ItemManager.getInstance().teamLegal(pvp_team) ){
						DialogWarning dialog = ((DialogWarning)DoodleHelper.getInstance().getDialog(17));
						dialog.init(24, -1L,  null);
						DoodleHelper.getInstance().popDialog(dialog, true);
						
						if(scene_current instanceof MainScene){
							((MainScene)scene_current).changeToStage(MainScene.STAGE_PROFILE, 10, -1L, null);
						}
						else {
							scene_current.setLeaveForScene(Var.SCENE_MAIN, 0, 10, -1L, null);
						}
						
						return;
					}
					
					// Hero positions are arranged before the team is handed to the PVP scene.
					Utils.arrangeTeamHeroPos(pvp_team);
					
					GamePreferences.setFreePVPType(1);
					PVPGameScene pvp = ((PVPGameScene) DoodleHelper.getInstance().getScene(Var.SCENE_PVP));					 
					pvp.setTeam(pvp_team.getCaptainId(), pvp_team.getMember());
					// The sender's friend_id and the message timestamp go to the PVP scene
					// together with this player's unique id.
					pvp.setPVPTypeAndCost(DoodleHelper.getInstance().getUniqueId(), message.friend_id, 
							3, 0, message.timestamp);
					
					// The PVP scene is registered as rank listener before the rank request is
					// sent, then the current scene leaves for the PVP scene.
					ItemManager.getInstance().setRankListener(pvp);
					CardCommunication.getInstance().pvpGetRankByIdRequest(ItemManager.getInstance(), DoodleHelper.getInstance().getUniqueId());
					
					scene_current.setLeaveForScene(Var.SCENE_PVP, null, -1, -1L, null);
				}
				else {
					DialogWarning dialog = ((DialogWarning)DoodleHelper.getInstance().getDialog(17));
					dialog.init(6, -1L,  null);
					DoodleHelper.getInstance().popDialog(dialog, true);
					if(scene_current instanceof MainScene){
						((MainScene)scene_current).changeToStage(MainScene.STAGE_PROFILE, 10, -1L, null);
					}
					else {
						scene_current.setLeaveForScene(Var.SCENE_MAIN, 0, 10, -1L, null);
					}
					
					return;
				}
			}
			else if(message.type == 2 
					|| message.type == 1) {
				// On desktop a fixed text is sent straight to the friend; other platforms call
				// popOriginalDialog with 15, the author name and friend_id.
				if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
					CardCommunication.getInstance().friendMessage(message.friend_id, "hello, I'm from desktop side.");
				}
				else{
					Gdx.app.popOriginalDialog(15, 
						DMDataCenter.getMessageAuther(message), message.friend_id);
				}
			}
			else{
				// Any other type, such as an unread notice, is handed to msgStuff with code 20.
				message_stage.msgStuff(message, 20);
			}
		}
		else if(actor == button_delete){
			DialogWarning dialog = (DialogWarning) DoodleHelper.getInstance().getDialog(17);
			// Passing this dialog as the warning's listener makes the warning's buttons arrive in
			// the final else branch of this method.
			dialog.init(9, 0L, this);
			DoodleHelper.getInstance().popDialog(dialog, true);
		}
		else if(actor == button_replay){
			dismiss();
			// The message is focused on the stage first; its content is the argument of the replay
			// request, and message_stage handles the reply.
			message_stage.focusMessage(message);
			CardCommunication.getInstance().pvpGetReplayRequest(message.content, message_stage);
		}
		else if(actor == player_team_captain){
			DialogPVPMemberDetail dialog = (DialogPVPMemberDetail)DoodleHelper.getInstance().getDialog(46);
			// The detail dialog gets the enemy's name, captain and members from the message.
			dialog.initWithPlayer(message.enemy_name, message.enemy_team_captain, message.enemy_team_member);
			DoodleHelper.getInstance().popDialog(dialog, true);
		}
		else {
			// buttons of the delete confirmation warning
			int button_id = ButtonUtils.getButtonUniqueId(actor);
			switch (button_id) {
			
			case 16:{
				// Confirming closes warning 17 and dialog 11, then calls msgStuff with 22 for
				// types 1 and 2, 23 for type 8 and 21 for any other type.
				DoodleHelper.getInstance().dismissDialogNow(17);
				DoodleHelper.getInstance().dismissDialogNow(11);
				if(message.type == 2
						|| message.type == 1) {
					message_stage.msgStuff(message, 22);
				}
				else if(message.type == 8) {
					message_stage.msgStuff(message, 23);
				}
				else {	
					message_stage.msgStuff(message, 21);
				}	
			}
			break;
			
			case 17:{
				// Cancelling closes only the warning, so this dialog stays open.
				DoodleHelper.getInstance().dismissDialogNow(17);
			}
			break;
			
			}
		}

	}

}
