/*
 * Logs the player in and prepares game data and textures before play, driven by two state machines
 * advanced once per frame in update. The server machine connects on a background thread, sends the
 * login request, checks versions, may download zip data, and then initialises player data. The
 * texture machine loads common assets, checks downloadable files and waits for the network side.
 * When both are done the scene shows either main-role selection, whose confirmation goes back
 * through socketCallBack, or a full-screen start button whose tap calls startGame to choose the
 * next scene. Connection failures are stored in a small message slot and turned into dialogs by
 * handleMessage, but only once textures have loaded.
 */
package com.ralvanix.cardgame.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.CardGame;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.dialog.DialogKickOff;
import com.ralvanix.cardgame.dialog.DialogNoNetwork;
import com.ralvanix.cardgame.dialog.DialogReconnect;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.download.DownloadManager;
import com.ralvanix.cardgame.download.DownloadZipThread;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ProgressBar;
import com.ralvanix.cardgame.engine.actor.ShapeRenderActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.model.AtkReward;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.Round;
import com.ralvanix.cardgame.model.Team;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.ugly.HeroDragableActor;
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LoginScene extends Scene implements ButtonActor.ButtonClickListener, Communication.SocketCallBack, DialogReconnect.RetryListener, DoodleHelper.TutorialStepListener, DialogHeroInfo.MainRoleSelectListener, DownloadZipThread.OnDownloadComplete {
	/**
	 * Server-side states. update compares state_server with >= STATE_INIT_DATA, so these values
	 * must stay in ascending order of progress.
	 */
	private static final int STATE_LOGIN_TO_SERVER = 0;
	private static final int STATE_WAIT_LOGIN = 1;
	private static final int STATE_DOWNLOAD_DATA = 2;
	private static final int STATE_INIT_DATA = 3;
	private static final int STATE_DATA_READY = 4;
	
	/**
	 * Texture-side states live in a separate variable, state_texture, so their values may overlap
	 * the server ones. The order matters because update tests > STATE_TEXTURE_DOWNLOAD and >=
	 * STATE_TEXTURE_READY.
	 */
	private static final int STATE_TEXTURE_PREPARE = 3;
	private static final int STATE_TEXTURE_LOAD = 4;
	private static final int STATE_TEXTURE_DOWNLOAD = 5;
	private static final int STATE_TEXTURE_READY = 6;
	private static final int STATE_IDLE = 7;
	private int state_server;
	private int state_texture;
	/**
	 * Reset to 0 in show. update increments it first, so the early-return branch runs only on the
	 * first frame after a reset.
	 */
	private int frame_count;
	private Stage 			root_stage;
	private Group 			select_main_role_group;

	private ButtonActor button_start;
	private ImageActor touch_to_start;
	private ProgressBar loading;
	private ImageActor loadingstar;

	private ImageActor loadtext;

	/**
	 * Read back from the progress bar each frame and advanced by 0.002 while the loading shadow is
	 * visible. Starting from 0, it therefore reaches 1 after 500 frames and then stays clamped.
	 */
	private float loading_progress;
	private float loading_star_time;
	
	private int loading_star_index = 0;
	/**
	 * Animation frames for the loading star, cycled every 0.1 s by update.
	 */
	private TextureRegion[] loading_star_region = new TextureRegion[5]; 
	
	//select hero
	private HeroDragableActor[] button_role = new HeroDragableActor[4];
	private BitmapFontActor[] role_names = new BitmapFontActor[4];
	private ArrayList<Hero> role_hero_list = null;
	/**
	 * Hero ids parallel to button_role by index, filled by showSelectRole and read when a role
	 * button is tapped.
	 */
	private long[] role_id_list = new long[4];
	private SpriteActor role_selected;
	
	private ShapeRenderActor background_shadow;
	private ButtonActor button_select;
	private long role_id;
	
	/**
	 * Two-by-two grid of role slots. Names are drawn at x + 116 and y - 5, and the selection
	 * marker at y - 7.
	 */
	private float[] role_pos_x = {15, 240, 15, 240};
	private float[] role_pos_y = {430, 430, 120, 120};
	private float role_offset_y = 0;

	private static final int MAX_ROLE_SELECT = 4;
	
	/**
	 * Kept from the last successful login response. It is used by initPlayerData, the role list
	 * and startGame, and retryConnect clears it.
	 */
	private CardProto.CCLoginResponse 		login_msg;
	
	private Group 				tutorial_group;
	private ShapeRenderActor 	tutorial_shadow;
	private XBitmapFontActor 	tutorial_text;
	private ImageActor 			tutorial_background;
	private ImageActor 			tutorial_girl;
	private ButtonActor 		tutorial_button;
	private ShapeRenderActor loading_shadow;
	/**
	 * A pending-message stack for handleMessage, with message_top as the count. Only index 0 is
	 * ever written, so at most one message is pending and a newer one replaces it.
	 */
	private Communication.RequestMessage[] message_content = new Communication.RequestMessage[10];
	private int[] message_queue = new int[10];
	private int message_top = 0;
	
	/**
	 * Stored as fields because complete() runs after socketCallBack has returned and still needs
	 * these values for DataCenter.init and the saved picture version.
	 */
	private int data_version, data_card_version_server, data_map_version_server;
	/**
	 * Keeps the upgrade-info call in the texture-ready step to once per scene instance.
	 */
	private boolean info_showed = false;
	
	/**
	 * Reuses the given SpriteBatch when one is provided. It also registers this scene with
	 * DoodleHelper for tutorial step changes, which arrive in onTutorialStepChanged.
	 */
	public LoginScene(float width, float height, SpriteBatch batch){
		
		if(batch != null)		
			root_stage = new Stage(width, height, false, batch, false);
		else
			root_stage = new Stage(width, height, false, false);
		
		this.addStage(root_stage);
		DoodleHelper.getInstance().addTutorialStepListener(this, 0);
		
	}
	
	@Override
	public void loadResource()
	{
		// Card textures are unloaded before the login resources and tutorial textures are loaded.
		Textures.getInstance().unloadAllCardTexture();
		Textures.getInstance().loadLoginSceneResource();
		Textures.getInstance().loadTutorialTexture(true);
	}
	
	@Override
	public void dispose(Scene scene_next)
	{
		super.dispose(scene_next);
		Textures.getInstance().unloadAllCardTexture();
	}
	
	@Override
	public void show(Object extra_data, int extra, long extra2, Object extra3)
	{
		super.show(extra_data, extra, extra2, extra3);
		// The extra values 401, 1 and -1 are the same codes handleMessage reacts to. For them the
		// state machines are left as they were, and for any other value frame counting,
		// network_done and both machines restart from the beginning.
		if(extra != 401 && extra != 1 && extra != -1) 
		{
			frame_count = 0;
			network_done = false;
			state_texture = STATE_TEXTURE_PREPARE;
			state_server = STATE_LOGIN_TO_SERVER;
			showLoadingBarVisible(true);
		}
		
	}
	
	/**
	 * Sets button_start visible again because showLoadingBarVisible returns early when the bar is
	 * already hidden, and would then not show the button.
	 */
	public void ready()
	{
		showLoadingBarVisible(false);
		button_start.visible = true;
	}
	
	@Override
	public void onTutorialStepChanged(int step) {
		LogUtils.out("==== tutorial login step:"+step);

		// tutorial_group is only built in init when the tutorial atlas exists, and this listener
		// can be called before init.
		if(tutorial_group == null) return;
		switch(step) {
		case 0: 
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_0));
			tutorial_group.setVisible(true);
			break;
		case 1: 
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_1));
			tutorial_group.setVisible(true);
			break;
		default: 
			tutorial_group.setVisible(false);
			break;
		}
	}
	private void showLoadingBarVisible(boolean show) {
		// update calls this every frame while loading. The early return keeps those repeated calls
		// from restarting the fade animations.
		if(show == loading.visible)return;
		if(show) {
			// On show, the bar is reset to 0 and each part starts at alpha 0 and fades in over 0.2
			// s. The shadow only rises to alpha 0.5.
			loading.setPercent(0);
			loading_progress = 0;
			loading_shadow.getColor().a = 0;
			loading_shadow.addAction(Actions.alpha(0.5f, 0.2f));
			
			loadingstar.getColor().a = 0;
			loadingstar.addAction(Actions.fadeIn(0.2f));
			
			loading.getColor().a = 0;
			loading.addAction(Actions.fadeIn(0.2f));

			loadtext.getColor().a = 0;
			loadtext.addAction(Actions.fadeIn(0.2f));
			
			loading_shadow.visible = true;
			loadingstar.visible = true;
			loadtext.visible = true;
			loading.visible = true;
		} else {
			
			// Pending fade-ins are cleared first so they cannot run against the hide sequences
			// added below.
			loading_shadow.clearActions();
			loadingstar.clearActions();
			loadtext.clearActions();
			loading.clearActions();
			
			loading_shadow.addAction(Actions.sequence(Actions.delay(0.5f), Actions.fadeOut(0.2f), Actions.visible(false)));
			// The star slides to x = 440, the end of the bar, while the bar animates from its
			// current progress to full over 0.5 s. The other parts wait the same 0.5 s, then
			// everything fades for 0.2 s and is hidden.
			loadingstar.addAction(Actions.sequence(Actions.moveTo(440, 60, 0.5f), Actions.fadeOut(0.2f), Actions.visible(false)));
			loadtext.addAction(Actions.sequence(Actions.delay(0.5f), Actions.fadeOut(0.2f), Actions.visible(false)));
			loading.addAction(Actions.sequence(Actions.progress(loading_progress, 1.0f, 0.5f), Actions.fadeOut(0.2f), Actions.visible(false)));
		}
		// The start prompt and the start button are shown exactly when the loading bar is hidden.
		// Hiding also passes Touchable.enabled to DoodleHelper.disableTouch.
		touch_to_start.visible = !show;
		button_start.visible = show ? false : true;
		if(!show)DoodleHelper.getInstance().disableTouch(Touchable.enabled);
	}
	
	@Override
	public void init() {
		// Builds the whole actor tree once. Every overlay starts hidden, and update's first frame
		// brings up the loading bar.
		Textures.getInstance().loadLoginComplete();
		TextureAtlas loading_atlas = Textures.getInstance().getLoadingAtlas();
		TextureAtlas ui_atlas = Textures.getInstance().getUITextureAtlas();
		TextureAtlas text_atlas = Textures.getInstance().getTextAtlas();

		ImageActor background = new ImageActor(loading_atlas.findRegion("bglogin"));
		background.setPosition(0, 0);
		root_stage.addActor(background);
		
		//title of game
		SpriteActor background_title = new SpriteActor(text_atlas.createSprite("title"));
		background_title.setPosition(84, 568);
		root_stage.addActor(background_title);
		
		//button start
		button_start = new ButtonActor((TextureRegion) null);
		button_start.setButtonClickListener(this);
		button_start.setWidthAndHeight(480, 800);
		button_start.setPosition(0,0);
		root_stage.addActor(button_start);
		
		//touch to start
		TextureRegion region = text_atlas.findRegion("touchtostart");
		touch_to_start = new ImageActor(region);
		touch_to_start.setPosition(240 - region.getRegionWidth()/2, 180);
		touch_to_start.addAction(Actions.forever(Actions.sequence(Actions.fadeIn(.5f), Actions.fadeOut(.5f))));
		root_stage.addActor(touch_to_start);

		loading_shadow = new ShapeRenderActor(480, 800);
		loading_shadow.setColor(0, 0, 0, 0.2f);
		loading_shadow.setPosition(0, 0);
		// The shape renderer is shared from leave_scene_listener. The same is done for both
		// overlays below.
		loading_shadow.setShapeRenderer(leave_scene_listener.getShapeRenderer());
		root_stage.addActor(loading_shadow);
		
		select_main_role_group = new Group();
		root_stage.addActor(select_main_role_group);
		
		//background_shadow

		background_shadow = new ShapeRenderActor(480, 800);
		background_shadow.setColor(0, 0, 0, 0.6f);
		background_shadow.setPosition(0, 0);
		background_shadow.setShapeRenderer(leave_scene_listener.getShapeRenderer());
		select_main_role_group.addActor(background_shadow);
		
		//select
		ImageActor select_hero_title = new ImageActor(text_atlas.findRegion("ttselect"));
		select_hero_title.setPosition(0, 720);
		select_main_role_group.addActor(select_hero_title);
		
	
		button_select = new ButtonActor(ui_atlas.findRegion("btconfirm"));
		button_select.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_select.setButtonClickListener(this);
		button_select.setPosition(398, 10);
		button_select.shrink = true;
		select_main_role_group.addActor(button_select);
		
		role_selected = new SpriteActor(ui_atlas.createSprite("mainselect"));
		role_selected.setScale(1.2f, 1.23f);
		select_main_role_group.addActor(role_selected);
		
		for(int i = 0; i < MAX_ROLE_SELECT; i ++) {
			// The role buttons start empty and get their heroes in showSelectRole. Dragging is
			// turned off so they act only as tap targets.
			button_role[i] = new HeroDragableActor(null, null, null);
			button_role[i].setButtonClickListener(this);
			button_role[i].setScale(1.2f);
			button_role[i].setPosition(role_pos_x[i], role_pos_y[i] + role_offset_y);
			button_role[i].setTouchColor(0.8f, 0.8f, 0.8f);
			button_role[i].setDragable(false);
			select_main_role_group.addActor(button_role[i]);
		}
		
		BitmapFont font = Textures.getInstance().getBitmapFont(3);
		
		for(int i = 0; i < MAX_ROLE_SELECT; i ++) {
			role_names[i] = new BitmapFontActor(font, "", BitmapFont.HAlignment.CENTER);
			role_names[i].setPosition(role_pos_x[i] + 116, role_pos_y[i] - 5 + role_offset_y);
			select_main_role_group.addActor(role_names[i]);
		}

		loading = new ProgressBar(loading_atlas.findRegion("loadingbg"), loading_atlas.findRegion("loadingx"));
		loading.setDirection(0);
		loading.setPosition(8, 70);
		loading.setProgressOffset(11, 10);
		root_stage.addActor(loading);
		
		for(int i = 0; i < 5;i ++)
			loading_star_region[i] = loading_atlas.findRegion("loadingg"+i);
		
		// The star starts on the first animation frame, and update moves it along the bar every
		// frame.
		loadingstar = new ImageActor(loading_star_region[0]);
		
		loadingstar.setPosition(9, 40);
		root_stage.addActor(loadingstar);
		region = text_atlas.findRegion("tloading");
		loadtext = new ImageActor(region);
		loadtext.setPosition(240 - region.getRegionWidth()/2, 110);
		root_stage.addActor(loadtext);
		

		TextureAtlas tutorial_atlas = Textures.getInstance().getTutorialAtlas();
		// The tutorial overlay exists only when its atlas has loaded. Later code checks
		// tutorial_group and tutorial_girl for null because of this.
		if(tutorial_atlas != null) {
			tutorial_group = new Group();
			tutorial_shadow = new ShapeRenderActor(480, 800);
			tutorial_shadow.setColor(0, 0, 0, 0.6f);
			tutorial_shadow.setPosition(0, 0);
			tutorial_shadow.setShapeRenderer(leave_scene_listener.getShapeRenderer());
			tutorial_girl = new ImageActor(tutorial_atlas.findRegion("guidegirl"));
			tutorial_girl.setPosition(20, 153);
			
			tutorial_background = new ImageActor(tutorial_atlas.findRegion("guidebk"));
			tutorial_background.setPosition(7, 0);
			
			tutorial_text = new XBitmapFontActor(Textures.getInstance().getBitmapFont(1), "", BitmapFont.HAlignment.CENTER);
			tutorial_text.setTextWidth(440);
			tutorial_text.setPosition(20, 80);
			// Full-screen catcher for tutorial taps. click advances the tutorial step when it is
			// pressed.
			tutorial_button = new ButtonActor(null);
			tutorial_button.setWidthAndHeight(480, 800);
			tutorial_button.setPosition(0, 0);
			tutorial_button.setButtonClickListener(this);
			
			
			tutorial_group.addActor(tutorial_shadow);
			tutorial_group.addActor(tutorial_girl);
			tutorial_group.addActor(tutorial_background);
			tutorial_group.addActor(tutorial_text);
			tutorial_group.addActor(tutorial_button);
			tutorial_group.setVisible(false);
			
			root_stage.addActor(tutorial_group);
		}
		
		select_main_role_group.visible = false;
		role_selected.visible = false;
		button_start.visible = false;
		touch_to_start.visible = false;
		// Resets the server machine so the first update after init starts a fresh connection.
		state_server = STATE_LOGIN_TO_SERVER;
	}
	
	/**
	 * A null list means no role has to be chosen. It marks the network side done, so the
	 * texture-ready step can call ready(), and it hides the selection group.
	 */
	public void showSelectRole(ArrayList<Hero> role_list) 
	{
		if(role_list == null)
		{
			//no roles
			network_done = true;
			select_main_role_group.visible = false;
			return;
		}
		button_start.visible = false;
		touch_to_start.visible = false;
		
		// At most four roles are shown. For example, with six heroes only the first four appear,
		// and with two heroes slots 2 and 3 are hidden.
		int count = role_list.size();
		if(count > MAX_ROLE_SELECT)
			count = MAX_ROLE_SELECT;
		
		select_main_role_group.visible = true;
		select_main_role_group.getColor().a = 0;
		// During the tutorial the group stays at alpha 0. It is faded in later from click, when
		// the tutorial button is tapped at step 1.
		if (tutorial_girl == null || DoodleHelper.getInstance().getTutorialStep() == -1) {
			select_main_role_group.addAction(Actions.fadeIn(0.2f));
		}
		
		role_selected.visible = false;
		
		role_hero_list = role_list;
		Hero hero;

		for(int i = 0; i < count;i ++) {
			hero = role_list.get(i);
			role_names[i].setText(hero.getCard().name);
			role_names[i].setColor(1f, 1f, 1f,1f);
			button_role[i].getColor().set(1f, 1f, 1f, 1f);
			button_role[i].setHero(hero.card_index, false, -1);
			button_role[i].setTouchable(Touchable.enabled);

			button_role[i].setPosition(role_pos_x[i], role_pos_y[i] + role_offset_y);
			button_role[i].visible = true;
			
			role_id_list[i] = hero.hero_id;
		}
		for(int i = count; i < MAX_ROLE_SELECT; i ++) {
			button_role[i].visible = false;
		}

		// The confirm button stays hidden until a role is tapped in click.
		button_select.setVisible(false);
	}
	
	/**
	 * err starts positive and is set to -2 for an error status or any exception. The error reason
	 * "err_playerPid_not_exist" instead calls onConnectionLost and returns without further
	 * handling. Afterwards a failed login (api 1) is queued as a reconnect message, other failed
	 * requests are resent, and a successful role selection (api 10) sets network_done.
	 */
	@Override
	public void socketCallBack(Communication.RequestMessage req, Communication.ResponseMessage resp) {
		int err = 1;
		try {
			// api 10 answers the role confirmation sent by roleSelected. For every team, the
			// captain is stored with protect level 4 and becomes the main role, members get
			// protect level 2, and the team is added. The tutorial step preference is then set to
			// 2 and the start button shown.
			if(req.api == 10) 
			{
				CardProto.CCMainHeroResponse msg = CardProto.CCMainHeroResponse.parseFrom(resp.content);
				CardProto.CCStatus status = msg.getStatus();
				if(status.getStatus() == 0)//error
				{
					String err_reason;
					LogUtils.out(" select main role error: "+status.getErrorReason());
					err_reason = status.getErrorReason();
					if(err_reason != null && err_reason.equals("err_playerPid_not_exist"))
					{
						DoodleHelper.getInstance().getCardGame().onConnectionLost();
						return;
					}
					else
						err = -2;
				}
				else 
				{
					
					List<CardProto.CCTeam> team_list = msg.getCurrTeamList();
					int count = team_list.size();
					for(int i = 0; i < count; i ++) {
						CardProto.CCTeam ccteam = team_list.get(i);
						Team team = new Team(ccteam);
						Hero captain = Utils.buildHeroFromCCHero(ccteam.getCaptain());
						captain.protect_level = 4;
						GamePreferences.setHeroProtectLevel(captain.hero_id, captain.protect_level);
						ItemManager.getInstance().setMainRoleId(captain.hero_id);
						ItemManager.getInstance().addHero(captain);
						//protect team
						
						ArrayList<Hero> hero_list = Utils.buildHeroListFromCCHeroList(ccteam.getMemberList(), false);
						
						for(int j = 0; j < hero_list.size(); j ++) {
							ItemManager.getInstance().protectHero(hero_list.get(j).hero_id, 2);
						}
						ItemManager.getInstance().addHero(hero_list);

						ItemManager.getInstance().addTeam(team);
					}
					
					if(DoodleHelper.getInstance().getTutorialStep() != 2) GamePreferences.setTutorialStep(2);
					ready();
				}
			}
			else if(req.api == 1)
			{
				// api 1 answers the login sent from update's background thread.
				CardProto.CCLoginResponse msg = CardProto.CCLoginResponse.parseFrom(resp.content);
				CardProto.CCStatus status = msg.getStatus();
				if(status.getStatus() == 0)//error
				{
					LogUtils.out("login error:"+msg.getStatus().getErrorReason());
					String err_reason;
					err_reason = status.getErrorReason();
					if(err_reason != null && err_reason.equals("err_playerPid_not_exist"))
					{
						DoodleHelper.getInstance().getCardGame().onConnectionLost();
						return;
					}
					else
						err = -2;
				}
				else
				{
					login_msg = msg;
					int version;
					LogUtils.out("version:"+msg.getServerVersion()+" "+GamePreferences.getClientVersion());
					DoodleHelper.upgrade_download_url = msg.getDataUrl();
					// A server version newer than the client opens warning dialog 17 with type 28,
					// which cannot be cancelled. state_server stays at WAIT_LOGIN, so loading goes
					// no further. click's case 7 reacts to that warning type.
					if(msg.getServerVersion() > GamePreferences.getClientVersion())
					{
						//need upgrade
						DialogWarning dialog;
						
						dialog = (DialogWarning)this.getLeaveSceneListener().getDialog(17);
						dialog.init(28, -1, this);

						dialog.setCancelable(false);
						this.getLeaveSceneListener().popDialog(dialog, true);
						
					}
					else
					{
						LogUtils.out("data version: "+msg.getDataVersion() + ": "+GamePreferences.getDataPicVersion() + " "+msg.getDataUrl());
						int data_card_version_server = msg.getDataCardVersion();
						this.data_card_version_server = data_card_version_server;
						// Card data is fetched only when the server version is above 2 and above
						// the stored one. For example, server 5 with stored 3 downloads card.zip
						// and stores 5 when complete fires, while server 2 never downloads. The
						// local copy exists so the callback can capture it.
						if(data_card_version_server > 2 && data_card_version_server > GamePreferences.getDataCardVersion())
						{
							new DownloadZipThread(1, "card.zip", false, false).setOnDownloadCompleteListener(new DownloadZipThread.OnDownloadComplete() {
								
								@Override
								public void complete(int flag) {
									GamePreferences.setDataCardVersion(data_card_version_server);
								}
							}).run();
						}
						int data_map_version_server = msg.getDataMapVersion();
						this.data_map_version_server = data_map_version_server;
						// The same rule applies to map data: the version must be above 2 and above
						// the stored one, and mapnormal.zip is stored on completion.
						if(data_map_version_server > 2 && data_map_version_server > GamePreferences.getDataMapVersion())
						{
							new DownloadZipThread(1, "mapnormal.zip", false, false).setOnDownloadCompleteListener(new DownloadZipThread.OnDownloadComplete() {
								
								@Override
								public void complete(int flag) {
									GamePreferences.setDataMapVersion(data_map_version_server);
								}
							}).run();
						}
						
						version = msg.getDataVersion();
						// Picture data above version 1 and newer than the saved one is fetched
						// through checksum.zip with this scene as listener. complete() then does
						// the data init and saves the version. Otherwise init happens now, dialogs
						// 18 and 4 are dismissed, and update moves on through STATE_INIT_DATA.
						if(version > 1 && version > GamePreferences.getDataPicVersion())//need download
						{
							data_version = version;
							state_server = STATE_DOWNLOAD_DATA;
							new DownloadZipThread(1, "checksum.zip", false, true).setOnDownloadCompleteListener(this).run();
						}
						else
						{
							//init data
							DataCenter.init(data_card_version_server, data_map_version_server);
							state_server = STATE_INIT_DATA;
							//dismiss warning and reconnect dialogs
							getLeaveSceneListener().dismissDialog(18);
							getLeaveSceneListener().dismissDialog(4);
						}
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			err = -2;
		}
		
		// Negative err means failure. A login failure goes to the reconnect dialog path, while
		// other APIs simply resend the same request.
		if(err < 0)
		{
			if(req.api == 1)
			{
				onLostConnection(1, req);
			}
			else
			{
				req.resend();
			}
		}
		else
		{
			if(req.api == 10) network_done = true;
		}
	}

	/**
	 * Set when role selection succeeds or showSelectRole(null) runs. The texture-ready step waits
	 * for it before calling ready().
	 */
	private boolean network_done = false;
	@Override
	public void complete(int flag) {
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				LogUtils.out("download data completed!");
				//init data
				DataCenter.init(data_card_version_server, data_map_version_server);
				GamePreferences.saveDataPicVersion(data_version);

				state_server = STATE_INIT_DATA;
			}
		});
	}
	
	@Override
	public void click(Actor actor, float x, float y) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		// At tutorial step 0 the overlay stays up. At step 1 it is hidden and the role group, held
		// at alpha 0 by showSelectRole, fades in. Both cases then call setTutorialStep(0, 1).
		if(actor == tutorial_button) {
			int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
			if(tutorial_step != 0) tutorial_group.setVisible(false);
			if(tutorial_step == 1) {
				select_main_role_group.getColor().a = 0;
				select_main_role_group.addAction(Actions.fadeIn(0.2f));
			}
			DoodleHelper.getInstance().setTutorialStep(0, 1);
		} else if(actor == button_start)
		{
			startGame();
		} else if(actor == button_select) {
			roleSelected(role_id);
		} else {
			// Tapping a role dims every other slot to 0.6 grey and highlights the tapped one. It
			// also remembers its hero id, moves the marker and opens hero info dialog 1 with this
			// as listener. The confirm button is then shown and made touchable again.
			for(int i = 0; i < MAX_ROLE_SELECT; i ++)
			{
				if(actor != button_role[i]) {
					role_names[i].setColor(0.6f, 0.6f, 0.6f,1f);
					button_role[i].getColor().set(0.6f, 0.6f, 0.6f, 1f);
				} else {
					role_names[i].setColor(1f, 1f, 1f,1f);
					button_role[i].getColor().set(1f, 1f, 1f, 1f);
					role_id = role_id_list[i];
					role_selected.visible = true;
					role_selected.setPosition(role_pos_x[i], role_pos_y[i] - 7 + role_offset_y);
					
					DialogHeroInfo dialog = (DialogHeroInfo) leave_scene_listener.getDialog(1);

					dialog.init(role_hero_list.get(i), false, false, null, role_id_list[i], this);
					leave_scene_listener.popDialog(dialog, true);
					button_select.visible = true;
					button_select.touchable = Touchable.enabled;
				}
			}
			// Any actor that is not a role button falls through to the unique-id switch. Id 7
			// calls doOtherStuff(23) only while warning dialog 17 has type 28, the upgrade warning
			// set in socketCallBack.
			int button_id = ButtonUtils.getButtonUniqueId(actor);
			switch(button_id)
			{
			case 7:
			{
				DialogWarning dialog = (DialogWarning)getLeaveSceneListener().getDialog(17);
				if(dialog.getWarnType() == 28)
				{
					Gdx.app.doOtherStuff(23);
				}
				break;
			}
			default:
				break;
			}
		}
		
	}
	/**
	 * A login response with a transaction, a map and a battle result resumes that battle. Types 1,
	 * 2, 3 and 5 go to GameScene, and type 4 goes to VersusScene with its rebuilt heroes, rounds
	 * and rewards. An exception sends the player to the main scene instead.
	 */
	private void startGame() {
		if(login_msg != null && login_msg.getTransactionId() > 0 && login_msg.getMapId() > 0 && login_msg.hasBattleResult())
		{
			//enter combat scene
			if(DoodleHelper.getInstance().getTutorialStep() == 0) {
				GamePreferences.setTutorialStep(-1);
				DoodleHelper.getInstance().setTutorialStep(-1, 0);
			}
			boolean status = false;
			try
			{
				long map_id = login_msg.getMapId();
				CardProto.CCBattleResult res = login_msg.getBattleResult();
				int type = res.getType();
				LogUtils.out("====loginresponse  mapid: "+map_id+"  battle_type:"+type);
				switch(type)
				{
				case 1:
				case 2:
				case 3:
				case 5:
					GameScene battle_scene = (GameScene)((CardGame)this.leave_scene_listener).getScene(Var.SCENE_GAME);
					battle_scene.setMapFightingX(map_id, -1);

					battle_scene.setTeam(res.getTeamInfo());
					battle_scene.setCCBattleResult(res);
					this.setLeaveForScene(Var.SCENE_GAME, null, -1, -1, null);
					break;
				case 4:
				{
					// The enemies come first, followed by the player's team, all built with the
					// true flag.
					ArrayList<Hero> result_hero = Utils.buildHeroListFromCCHeroList(res.getEnemyListList(), true);//build enemy list
					result_hero.addAll(Utils.buildHeroArrayFromTeam(res.getTeamInfo(), true));	
					ArrayList<Round> result_round = Utils.buildRoundListFromCCRoundList(res.getRoundListList());	
					ArrayList<AtkReward> result_reward = Utils.buildRewardFromCCReardList(res.getRewardListList());
					VersusScene battle_scene_new = (VersusScene)((CardGame)this.leave_scene_listener).getScene(Var.SCENE_VERSUS);
					
					GameReward.getInstance().setResult(res.getTotalExp(), res.getTotalCoin(), Utils.buildRewardFromCCReardList(res.getTotalRewardList()));
					GameReward.getInstance().setStepResult(0, 0, result_reward);
					
					long id = res.getTeamInfo().hasFriend()? res.getTeamInfo().getFriend().getHeroId() : -1;
					battle_scene_new.setBattleSLN(res.getTeamInfo().getCaptain().getHeroId(), id, map_id, new Team(res.getTeamInfo()), res.getTeamInfo(), result_hero, result_round, result_reward, res.getBattleWin());
					this.setLeaveForScene(Var.SCENE_VERSUS, null, -1, -1, null);
					break;
				}
				default:
					break;
				}
				status = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			if(!status)
			{
				this.setLeaveForScene(Var.SCENE_MAIN, null, -1, -1, null);
			}
		}
		else
		{
			// With no battle to resume, tutorial step 0 moves to step 2 for a player with zero
			// experience and ends the tutorial (-1) otherwise. Then the main scene opens.
			if(DoodleHelper.getInstance().getTutorialStep() == 0)
			{
				if(ItemManager.getInstance().getExpCurrent() == 0)
					DoodleHelper.getInstance().setTutorialStep(2, 0);
				else DoodleHelper.getInstance().setTutorialStep(-1, 0);
			}
			this.setLeaveForScene(Var.SCENE_MAIN, null, -1, -1, null);
		}
	}
	//called when a main role is confirmed
	@Override
	public void roleSelected(long role_id) {
		// The disabled confirm button guards against sending twice. All buttons stay disabled
		// until the api 10 response arrives in socketCallBack.
		if(button_select.touchable == Touchable.disabled) return;
		CardCommunication.getInstance().selectRole(role_id, this);
		button_select.touchable = Touchable.disabled;
		for(int i = 0; i <MAX_ROLE_SELECT; i ++) {
			button_role[i].touchable = Touchable.disabled;
		}
		showLoadingBarVisible(true);
		select_main_role_group.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.visible(false)));
	}
	
	/**
	 * Overwrites the single slot, so only the latest lost request is kept. handleMessage turns it
	 * into a reconnect dialog.
	 */
	public void onLostConnection(int api, Communication.RequestMessage msg)
	{
		LogUtils.out("login scene on lost connection: "+message_top+"  "+state_texture);
		message_content[0] = msg;
		message_queue[0] = api;
		message_top = 1;
	}
	
	/**
	 * Stores only a type code. The request slot keeps whatever message was there before.
	 */
	public void kickOff(int val)
	{
		message_top = 0;
		message_queue[0] = val;
		message_top ++;
	}
	
	@Override
	public void retryConnect(Communication.RequestMessage msg, int scene_type) {
		if(scene_type == -1)//connect failed
		{
			select_main_role_group.setVisible(false);
			button_select.touchable = Touchable.enabled;
			button_select.visible = false;
			button_start.visible = false;
			login_msg = null;
			state_server = STATE_LOGIN_TO_SERVER;
			LogUtils.out("==========retry connect!");
		}
	}
	
	@Override
	public void update(float delta) {
		super.update(delta);
		int result;
		frame_count ++;
		loading_progress = loading.getPercent();
		if(loading_shadow.visible)
		{
			loading_progress += 0.002f;
			if(loading_progress >= 1) loading_progress = 1;
			loading.setPercent(loading_progress);
			
			loading_star_time -= delta;
			if(loading_star_time < 0)
			{
				loading_star_time = 0.1f;
				loading_star_index ++;
				loading_star_index %= 5;
				loadingstar.setTextureRegion(loading_star_region[loading_star_index]);
			}
		}
		// The star follows the bar: progress 0.5 puts it at x = 220.
		loadingstar.setPosition(loading_progress*440, 60);
		if(frame_count < 2) 
		{
			showLoadingBarVisible(true);
			return;
		}
		switch(state_server)
		{
		// Runs for a single frame per login attempt. It starts the connection thread and moves
		// straight on to WAIT_LOGIN, whose result arrives in socketCallBack. With no network,
		// dialog 37 is shown and the state is left unchanged.
		case STATE_LOGIN_TO_SERVER:
			network_done = false;
			showLoadingBarVisible(true);
			//connect & send get list request
			ItemManager.getInstance().clearUsrInfo();		
			
			if(!Gdx.app.checkNetwork()) 
			{
				LogUtils.out("------no network");
				DialogNoNetwork dialog;
				dialog = (DialogNoNetwork) getLeaveSceneListener().getDialog(37);
				dialog.init(this);

				getLeaveSceneListener().popDialog(dialog, true);
				break;
			}
			
			// Makes up to two attempts, closing any old connection before each one and sleeping
			// 100 ms after a failure. If both attempts fail, connectFailed is posted to the render
			// thread. On success, login is sent with this scene as callback.
			new Thread()
			{
				@Override
				public void run()
				{
					final int Retry_Max = 2;
					boolean status;
					int count = 0;
					while(count < Retry_Max)
					{
						try {
							CardCommunication.getInstance().Close_Connection(true, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						status = CardCommunication.getInstance().Connect();
						if(status) break;
						count ++;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					LogUtils.out("login scene connect count:"+count);
					if(count >= Retry_Max)
					{
						Gdx.app.postRunnable(new Runnable() {
							
							@Override
							public void run() {
								connectFailed();								
							}
						});
					}
					else
					{
						CardCommunication.getInstance().login(LoginScene.this);
					}
				}
			}.start();
			

			state_server = STATE_WAIT_LOGIN;
			break;
		case STATE_WAIT_LOGIN:
			break;
		case STATE_DOWNLOAD_DATA:
			showLoadingBarVisible(true);
			break;
		case STATE_INIT_DATA:
			// Waits until textures are ready. A result of -1 from initPlayerData leads to role
			// selection from the login hero list. Otherwise a player at level 5 or above whose
			// files are still unchecked is sent back to the texture download step.
			if(state_texture >= STATE_TEXTURE_READY) {
				result = ItemManager.getInstance().initPlayerData(login_msg);
				showLoadingBarVisible(false);
					if(result != -1) {
						if(!DoodleHelper.getInstance().download_checked && state_texture > STATE_TEXTURE_DOWNLOAD && ItemManager.getInstance().getLevel() >= 5) {
							state_texture = STATE_TEXTURE_DOWNLOAD;
						}
					}
				// Runs 0.5 s later, which matches the first step of the hide animations started
				// just above.
				this.scheduleRunnable(0.5f, new Runnable() {
					
					@Override
					public void run() {
						if(result == -1)
						{						
							ArrayList<Hero> role_list = new ArrayList<Hero>();
							for(int i = 0; i < login_msg.getHeroListCount(); i ++)
								role_list.add(new Hero(login_msg.getHeroList(i)));
							
							DoodleHelper.getInstance().setTutorialStepInit(0);
							DoodleHelper.getInstance().setTutorialStep(0, 0);
							DoodleHelper.getInstance().notifyTutorialStepListeners();
							showSelectRole(role_list);
						}
						else
						{
							showSelectRole(null);
							if(state_texture >= STATE_TEXTURE_READY) ready();
						}
					}
				});
				((CardGame)this.getLeaveSceneListener()).getDialogStage().clearDialogs();
				message_top = 0;
				state_server = STATE_DATA_READY;
			}
			break;
		case STATE_DATA_READY:
			break;
		}
		
		switch(state_texture)
		{
		// Assets are only queued here. LOAD then polls AssetManager.update() until it reports
		// completion, and render polls it as well.
		case STATE_TEXTURE_PREPARE:
			Textures.getInstance().loadCommonResource();
			Textures.getInstance().loadSound();
			state_texture = STATE_TEXTURE_LOAD;
			break;
		case STATE_TEXTURE_LOAD:
			if(Textures.getInstance().getAssetManager().update())
			{
				
				Textures.getInstance().loadComplete();

				Textures.getInstance().initAudioController();
				AudioController.getInstance().playMusic(SoundContants.music_loading);
				state_texture = STATE_TEXTURE_DOWNLOAD;
			}
			break;
		case STATE_TEXTURE_DOWNLOAD:
			// Waits until the server side has reached data init. download_file_check_index is -100
			// before any check and after the dialog, -2 when a download is needed, -1 when done,
			// and a file index while checking. For example, once download_checked is true, -100
			// becomes -1 and textures become ready on the same frame.
			if(state_server >= STATE_INIT_DATA)
			{
				if(!DoodleHelper.getInstance().download_checked && (GamePreferences.isTutorialShowed(40) || ItemManager.getInstance().getLevel() >= 5)) {
					DoodleHelper.getInstance().download_checked = true;
					if(!DownloadManager.getInstance().loadDownloadTaskFromFile()) {
							LogUtils.out(">>>>>>>>>>>>>>>need to download file<<<<<<<<<<<<<<<<<");
							download_file_check_index = -2;
					} else {
						//check whether those files downloaded or not
						download_file_check_index = 0;
						LogUtils.out(">>>>>>>>>>start check files!z<<<<<<<<<<<");
					}
				} else if(download_file_check_index == -100)download_file_check_index = -1;
				// Checks at most four files per frame so the check is spread over several frames.
				for(int k = 0; k < 4; k ++ ) {
					if(download_file_check_index >= 0)
						download_file_check_index = DownloadManager.getInstance().checkFile(download_file_check_index);
					if(download_file_check_index < 0) break;
				}
				LogUtils.out("LoginScene download file index:"+download_file_check_index);
					
				if(download_file_check_index == -2) {
					DoodleHelper.getInstance().showDialog(34, true, false);
					download_file_check_index = -100;
				}
				if(download_file_check_index == -1) {
					state_texture = STATE_TEXTURE_READY;
				}
			}
			// Queued connection messages are handled only from this state on, so no dialog appears
			// while assets are still loading.
			handleMessage();
			break;
		case STATE_TEXTURE_READY:
			//server status
			if(network_done) {
				DMDataCenter.getInstance().init();
				ready();
				button_select.visible = false;
				state_texture = STATE_IDLE;

				try {
					if(!info_showed) {
						info_showed = true;
						int info_show_count = GamePreferences.getUpgradeInfoShowedCount();
						if(info_show_count < 3) {
							GamePreferences.setUpgradeInfoShowedCount(info_show_count + 1);
							Gdx.app.doOtherStuff(24);
						} else Gdx.app.doOtherStuff(25);
					}
				} catch(Exception e) {e.printStackTrace();}
			}
			handleMessage();
			break;
		case STATE_IDLE:
			handleMessage();
			break;
		}
		return ;
	}
	private int download_file_check_index = -100;
	/**
	 * Pops the top entry each time it is called. Types 1 and -1 open reconnect dialog 4 with the
	 * failed request, 401 opens kick-off dialog 47, and any other type is dropped.
	 */
	private void handleMessage() {
		if(message_top > 0)
		{
			int msg_type = message_queue[message_top-1];
			Communication.RequestMessage msg = message_content[message_top -1];
			switch(msg_type)
			{
			case 1:
			case -1:
			{
				DialogReconnect dialog;
				
				dialog = (DialogReconnect)this.leave_scene_listener.getDialog(4);
				dialog.init(msg, -1, this);
				leave_scene_listener.popDialog(dialog, true);
			}
				break;
			case 401:
				DialogKickOff dialog = (DialogKickOff)this.leave_scene_listener.getDialog(47);
				leave_scene_listener.popDialog(dialog, true);
				break;
			}
			message_top --;
		}
	}
	/**
	 * Pending dialogs and messages are cleared first. The reconnect dialog gets a null request,
	 * and its retry comes back through retryConnect with -1.
	 */
	public void connectFailed() {
		((CardGame)this.leave_scene_listener).dialog_stage.clearDialogs();
		message_top = 0;
		DialogReconnect dialog;
		
		dialog = (DialogReconnect)this.leave_scene_listener.getDialog(4);
		dialog.init(null, -1, this);
		leave_scene_listener.popDialog(dialog, true);
	}
	public void downloadStatus(int status) {
		LogUtils.out("download failed!");
	}
	
	@Override
	public void render(SpriteBatch batch)
	{
		super.render(batch);
		// An extra asset-loading step each frame while textures load. Exceptions are only logged.
		if(state_texture == STATE_TEXTURE_LOAD )
		{
			try
			{
				Textures.getInstance().getAssetManager().update();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
