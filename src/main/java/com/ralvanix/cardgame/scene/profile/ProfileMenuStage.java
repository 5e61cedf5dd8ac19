/*
 * Builds and drives a profile menu screen: a background, title, back button and a vertical scroll
 * list of five item buttons for Facebook, collect, options, more games and help. Item taps arrive
 * in onItemClick, which calls platform code through Gdx.app.doOtherStuff, opens dialogs or
 * notifies the UI listener. Dialog buttons come back through click, which routes on the button's
 * unique id and on the shared warning dialog's current warn type. Facebook ids come from the data
 * center through setFacebookId, which sends a bind request whose reply lands in socketCallBack.
 * init must run before show, because show fades in and updates actors that init creates.
 */
package com.ralvanix.cardgame.scene.profile;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.RewardManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogFacebookData;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ItemButtonActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.GameStage;
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.util.UUID;

public class ProfileMenuStage extends GameStage implements ButtonActor.ButtonClickListener, Communication.SocketCallBack, DMDataCenter.FacebookStateCallBackListener, ScrollVGroup.OnItemClickListener {
	
	/**
	 * Sizes button_setting and the loop in init; the five INDEX_ constants and the sprite names in
	 * init must stay within this count and in the same order.
	 */
	private static final int SETTING_COUNT = 5;
	private ItemButtonActor[] button_setting = new ItemButtonActor[SETTING_COUNT];
	private Actor title;
	private XButtonActor button_back;
	
	private ScrollVGroup item_group;
	
	/**
	 * True while the account counts as bound; it decides whether tapping the Facebook item starts
	 * a bind or pops the unbind warning.
	 */
	private boolean facebook_login = false;
	
	private Sprite facebook, facebook_unbind;
	
	private static final int INDEX_FACEBOOK = 0;
	private static final int INDEX_COLLECT = 1;
	private static final int INDEX_OPTIONS = 2;
	private static final int INDEX_MORE_GAMES = 3;
	private static final int INDEX_HELP = 4;
	
	public ProfileMenuStage(Scene scene, float width, float height, SpriteBatch batch) {
		super(scene, width, height, batch );
	}

	@Override
	public boolean keyUp(int keycode) {
		// The back key acts only outside the tutorial, where the step is -1, yet it returns true
		// in every case, so the key is consumed during the tutorial too.
		if(DoodleHelper.getInstance().getTutorialStep()==-1) {
			if(ui_listener!=null) ui_listener.notifyUIEvent(0, -1, -1L,-1L,-1L, null);
		}
		return true;
	}
	
	@Override
	public void click(Actor button, float offsetX, float offsetY) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		if(button==button_back) {
			if(ui_listener!=null) ui_listener.notifyUIEvent(0, -1, -1L,-1L,-1L, null);
		} else {
			// Ids 1, 2, 16, 17 and 7 belong to buttons of dialogs that were given this stage as
			// their listener.
			int button_id = ButtonUtils.getButtonUniqueId(button);
			switch(button_id) {
				case 1:
				{
					// Dialog 17 is reused for every warning; the first init argument sets the warn
					// type that case 16 reads back. Here it is 17, and case 2 sets 18.
					DialogWarning dialog = (DialogWarning)getScene().getLeaveSceneListener().getDialog(17);
					dialog.init(17, 0L, this);
					getScene().getLeaveSceneListener().popDialog(dialog, true);
				}
				break;
				case 2:
				{
					DialogWarning dialog = (DialogWarning)getScene().getLeaveSceneListener().getDialog(17);
					dialog.init(18, 0L, this);
					getScene().getLeaveSceneListener().popDialog(dialog, true);
				}
				break;
				case 16:
				{
					// Confirm routes on which warning is showing; for example, after case 2 set
					// type 18, confirming takes the recover branch.
					switch(((DialogWarning)getScene().getLeaveSceneListener().getDialog(17)).getWarnType()) {
						case 17:
							getScene().getLeaveSceneListener().dismissDialog(17);
							getScene().getLeaveSceneListener().dismissDialog(31);
							GamePreferences.clear();
							DMDataCenter.getInstance().clear();
							RewardManager.getInstance().clear();
							// The id is read after the clears and written to both the preferences
							// and the data center, so the login scene starts with that id in
							// place.
							String id = DMDataCenter.getInstance().getFacebookId();
							GamePreferences.setFacebookId(id);
							DMDataCenter.getInstance().setFacebookId(id, false);
							CardCommunication.getInstance().Close_Connection(true, true);
							getScene().setLeaveForScene(Var.SCENE_LOGIN, null, -100000,-1L,null);
							break;
						case 18:
							getScene().getLeaveSceneListener().dismissDialog(31);
							getScene().getLeaveSceneListener().dismissDialog(17);
							
							// Loading dialog 19 and disabled touch stay up until socketCallBack
							// dismisses them when the reply arrives.
							DoodleHelper.getInstance().showDialog(19, true, false);
							getScene().getLeaveSceneListener().disableTouch(Touchable.disabled);
							CardCommunication.getInstance().facebookRecover(DMDataCenter.getInstance().getFacebookId(), 1, this);
							break;
						// Type 15 is the unbind warning. Preferences are cleared before the fresh
						// random UUID is stored, because the reverse order would wipe the new
						// UUID.
						case 15:
							Gdx.app.doOtherStuff(2);
							getScene().getLeaveSceneListener().dismissDialog(17);
							GamePreferences.clear();
							GamePreferences.setUUID(UUID.randomUUID().toString());
							DMDataCenter.getInstance().setFacebookId(null, false);
							DMDataCenter.getInstance().clear();
							RewardManager.getInstance().clear();
							CardCommunication.getInstance().Close_Connection(true, true);
							getScene().setLeaveForScene(Var.SCENE_LOGIN, null, -100000,-1L,null);
							break;
					}
				}
				break;
				case 17:
					getScene().getLeaveSceneListener().dismissDialog(17);
					break;
				case 7:
					getScene().getLeaveSceneListener().dismissDialog(17);
					// Restores the data center's Facebook id from the value saved in preferences
					// before returning to login.
					DMDataCenter.getInstance().setFacebookId(GamePreferences.getFacebookId(), false);
					getScene().setLeaveForScene(Var.SCENE_LOGIN, null, -100000,-1L,null);
					break;
			}
		}
	}
	
	/**
	 * Requires init to have run, because both the Facebook button and its two sprites are created
	 * there.
	 */
	private void initFacebookStatus(boolean facebook_login) {
		this.facebook_login = facebook_login;
		if(this.facebook_login) {
			button_setting[INDEX_FACEBOOK].setForeFrame(facebook_unbind);
		} else {
			button_setting[INDEX_FACEBOOK].setForeFrame(facebook);
		}
	}
	
	@Override
	public void setFacebookId(String facebook_id) {
		LogUtils.out("profile menu setfacebook id:" + facebook_id);
		if(facebook_id==null) {
			DialogWarning dialog = (DialogWarning)getScene().getLeaveSceneListener().getDialog(17);
			dialog.init(15, 0L, this);
			getScene().getLeaveSceneListener().popDialog(dialog, true);
		} else {
			DoodleHelper.getInstance().showDialogLoading(false);
			CardCommunication.getInstance().facebookBind(facebook_id, 1, this);
		}
	}
	
	@Override
	public void socketCallBack(Communication.RequestMessage request_msg, Communication.ResponseMessage respone_msg) {
		try {
			// Dialogs and touch are restored first, for any reply, so the loading state never
			// outlives a response. Parse errors fall through to the catch and are only printed.
			getScene().getLeaveSceneListener().dismissDialog(19);
			getScene().getLeaveSceneListener().dismissDialog(18);
			getScene().getLeaveSceneListener().disableTouch(Touchable.enabled);
			if(request_msg.api==26) {
				CardProto.CCBindFacebookResponse res = CardProto.CCBindFacebookResponse.parseFrom(respone_msg.content);
				CardProto.CCStatus status = res.getStatus();
				// Status 0 means failure: a missing player pid is treated as a lost connection,
				// and any other error pops dialog 31.
				if(status.getStatus()==0) {
					//bind 失败
					String err_reason = status.getErrorReason();
					if(err_reason!=null && err_reason.equals("err_playerPid_not_exist")) {
						DoodleHelper.getInstance().getCardGame().onConnectionLost();
					} else {
						LogUtils.out("facebook bind error: " + status.getErrorReason());
						DialogFacebookData dialog = (DialogFacebookData)getScene().getLeaveSceneListener().getDialog(31);
						dialog.init(this);
						getScene().getLeaveSceneListener().popDialog(dialog, true);
					}
				} else {
					//成功
					//记录到本地
					GamePreferences.setFacebookId(DMDataCenter.getInstance().getFacebookId());
					// A successful bind also marks tutorial 150 as shown, so that tutorial does
					// not appear again.
					GamePreferences.setTutorialShowed(150, true);
					initFacebookStatus(true);
				}
			} else if(request_msg.api==27) {
				// Api 27 answers the recover request sent in click; failures other than a missing
				// player are only logged.
				CardProto.CCReBindFacebookResponse res = CardProto.CCReBindFacebookResponse.parseFrom(respone_msg.content);
				CardProto.CCStatus status = res.getStatus();
				if(status.getStatus()==0) {
					//失败
					LogUtils.out("facebook recover error: " + status.getErrorReason());
					String err_reason = status.getErrorReason();
					if(err_reason!=null && err_reason.equals("err_playerPid_not_exist")) {
						DoodleHelper.getInstance().getCardGame().onConnectionLost();
					}
				} else {
					//成功
					GamePreferences.setFacebookId(DMDataCenter.getInstance().getFacebookId());
					initFacebookStatus(true);
					// Recovery success is additionally shown as toast 10003.
					Gdx.app.popToast(10003, null);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void init() {
		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
		TextureAtlas xatlas = Textures.getInstance().getUITextureAtlas2();
		TextureAtlas text_atlas = Textures.getInstance().getTextAtlas();
		// Background and title band are placed in stage coordinates at y 112 and y 552.
		ImageActor bg = new ImageActor(xatlas.findRegion("bgmain"));
		bg.setPosition(0, 112);
		addActor(bg);
		ImageActor ttbg = new ImageActor(xatlas.findRegion("ttbg"));
		ttbg.setPosition(0, 552);
		addActor(ttbg);
		
		// title
		title = Textures.getInstance().createActor(32, "ttmenu");
		// createActor can return different actor types; a SpriteActor title sits at the band's
		// origin, and any other type is placed at (240, 632).
		if(title instanceof SpriteActor) {
			title.setPosition(0, 552);
		}
		else {
			title.setPosition(240, 632);	
		}

		addActor(title);
		
		// back button
		button_back = Textures.getInstance().createXButtonActor(atlas.findRegion("btbgs"), 18, "btback");
		button_back.setButtonClickListener(this);
		button_back.setTouchColor(Var.touch_rgb,Var.touch_rgb, Var.touch_rgb);
		button_back.setPosition(15, 573);
		addActor(button_back);
	
		// Horizontal dragging is off, and this stage receives item clicks whose index equals the
		// push order below.
		item_group = new ScrollVGroup(1);
		item_group.setBound(18, 137, 444, 402);
		item_group.setOnItemClickListener(this);
		item_group.setSideBar(atlas.findRegion("scrollbk"), atlas.findRegion("scrollbg"), 20);
		item_group.setDragXEnabled(false);
		addActor(item_group);
				
		Sprite normal_region = atlas.createSprite("btbgl");
		// The order of these sprite names must match the INDEX_ constants, because onItemClick
		// dispatches on the push index.
		String[] args = new String[]{"btfb", "btcollect", "btoptions", "btmoregame", "bthelp"};
		for(int i=0; i<SETTING_COUNT; i++) {
			button_setting[i] = new ItemButtonActor(normal_region,
					text_atlas.createSprite(args[i]));
			// The first and last items get 17 instead of the usual values in their third and
			// fourth padding arguments.
			if(i==INDEX_FACEBOOK) {
				button_setting[INDEX_FACEBOOK].setPadding(65, 65, 17, 0); 
			} else if(i==INDEX_HELP) {
				button_setting[INDEX_HELP].setPadding(65, 65, 10, 17);
			} else{
				button_setting[i].setPadding(65, 65, 10, 0);	
			}
			button_setting[i].setTouchColor(Var.touch_rgb,Var.touch_rgb, Var.touch_rgb);
			item_group.pushItem(button_setting[i]);
		}
		
		// Both Facebook faces are built here; initFacebookStatus switches the first button between
		// them.
		facebook = text_atlas.createSprite("btfb");
		facebook_unbind = text_atlas.createSprite("btfbun");
		
	}

	
	@Override
	public void onItemClick(int unique_scroll_id, int index, ItemObject itemObj) {
		// When unbound, Android asks platform code 1 to log in, while other platforms set the
		// fixed id directly with the flag true. When bound, the tap pops unbind warning 15.
		if(index==INDEX_FACEBOOK) {
			try {
				if(!facebook_login) {
					if(Gdx.app.getType()==Application.ApplicationType.Android) {
						Gdx.app.doOtherStuff(1);
					}
					else {
						// non-Android builds bind a fixed test id
						DMDataCenter.getInstance().setFacebookId("100000000000000", true);
					}
				} else {
					DialogWarning dialog = (DialogWarning)getScene().getLeaveSceneListener().getDialog(17);
					dialog.init(15, 0L, this);
					getScene().getLeaveSceneListener().popDialog(dialog, true);
				}
				int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
				// Tutorial steps 150 to 160 inclusive end here: for example, step 155 is marked
				// shown and reset to -1, which also frees the back key in keyUp.
				if(tutorial_step>=150 && tutorial_step<=160) {
					//完成教程
					GamePreferences.setTutorialShowed(150, true);
					DoodleHelper.getInstance().setTutorialStep(-1, 0);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(index==INDEX_COLLECT) {
			// Collect is handled outside this stage through UI event 17.
			ui_listener.notifyUIEvent(17, 0, 0L, 0L, 0L, null);
		}
		else if(index==INDEX_OPTIONS) {
			// Options and help open the prebuilt dialogs 7 and 28.
			getScene().getLeaveSceneListener().popDialog(7, true);
		}
		else if(index==INDEX_HELP) {
			getScene().getLeaveSceneListener().popDialog(28, true);
		}
		else if(index==INDEX_MORE_GAMES) {
			try {
				// More games is handed to platform code 7; any exception it throws is caught and
				// printed.
				Gdx.app.doOtherStuff(7);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void show( int from_scene, long startT, Object params, boolean is_player_animation) {
		Utils.addActorFadeInAction(title, true);
		Utils.addActorFadeInAction(item_group, true);
		Utils.addActorFadeInAction(button_back, true);
		DMDataCenter.getInstance().setFacebookStateCallBackListener(this);
		facebook_login = DMDataCenter.getInstance().isFacebookLogined();
		initFacebookStatus(facebook_login);
		DoodleHelper.getInstance().notifyTutorialStepListeners();
	}
}
