/*
 * Runs the whole client as the libGDX application: create builds the shared camera, sprite batch
 * and shape renderer, and each render frame polls at most one server message, keeps a 30-second
 * heartbeat, updates and draws the current scene, then draws the dialog stage on top. Scenes and
 * dialogs are created lazily by numeric id and cached in fields, so each is one reused instance. A
 * scene change goes through a single reusable transfer scene that stands in as current_scene
 * during the switch. Input is offered first to the dialog stage and reaches the scene only if not
 * consumed, all gated by the touchable flag. A lost connection or a kick-off message clears every
 * dialog and routes back to the login scene; create must run before render, because render relies
 * on dialog_stage built there.
 */
package com.ralvanix.cardgame;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.EffectManager;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.RewardManager;
import com.ralvanix.cardgame.data.Skill;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogBackToMain;
import com.ralvanix.cardgame.dialog.DialogBindFacebook;
import com.ralvanix.cardgame.dialog.DialogBuyMapClearCount;
import com.ralvanix.cardgame.dialog.DialogBuyPackage;
import com.ralvanix.cardgame.dialog.DialogBuyStrength;
import com.ralvanix.cardgame.dialog.DialogDailyReward;
import com.ralvanix.cardgame.dialog.DialogDownload;
import com.ralvanix.cardgame.dialog.DialogDownloadError;
import com.ralvanix.cardgame.dialog.DialogDownloadProgress;
import com.ralvanix.cardgame.dialog.DialogExit;
import com.ralvanix.cardgame.dialog.DialogExitNew;
import com.ralvanix.cardgame.dialog.DialogFacebookData;
import com.ralvanix.cardgame.dialog.DialogFragment;
import com.ralvanix.cardgame.dialog.DialogFragmentFrom;
import com.ralvanix.cardgame.dialog.DialogFriendDetail;
import com.ralvanix.cardgame.dialog.DialogGameExit;
import com.ralvanix.cardgame.dialog.DialogGameOptions;
import com.ralvanix.cardgame.dialog.DialogGamePaused;
import com.ralvanix.cardgame.dialog.DialogGamePickup;
import com.ralvanix.cardgame.dialog.DialogGameRelive;
import com.ralvanix.cardgame.dialog.DialogGameTie;
import com.ralvanix.cardgame.dialog.DialogGoogleInvite;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.dialog.DialogKickOff;
import com.ralvanix.cardgame.dialog.DialogLoading;
import com.ralvanix.cardgame.dialog.DialogLoadingX;
import com.ralvanix.cardgame.dialog.DialogMapClearResult;
import com.ralvanix.cardgame.dialog.DialogMenuAbout;
import com.ralvanix.cardgame.dialog.DialogMenuHelp;
import com.ralvanix.cardgame.dialog.DialogMenuLatestEvent;
import com.ralvanix.cardgame.dialog.DialogMessageDetail;
import com.ralvanix.cardgame.dialog.DialogNoNetwork;
import com.ralvanix.cardgame.dialog.DialogPVPMemberDetail;
import com.ralvanix.cardgame.dialog.DialogPackageFull;
import com.ralvanix.cardgame.dialog.DialogRate;
import com.ralvanix.cardgame.dialog.DialogReconnect;
import com.ralvanix.cardgame.dialog.DialogSellHeroConfirm;
import com.ralvanix.cardgame.dialog.DialogSlot;
import com.ralvanix.cardgame.dialog.DialogSortHero;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.dialog.DialogWorldChat;
import com.ralvanix.cardgame.engine.DialogStage;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.LeaveSceneListener;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.TransferScene;
import com.ralvanix.cardgame.model.InstantMessage;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.net.TcpClient;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.GameResultScene;
import com.ralvanix.cardgame.scene.GameReward;
import com.ralvanix.cardgame.scene.GameScene;
import com.ralvanix.cardgame.scene.LoginScene;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.scene.PVPGameScene;
import com.ralvanix.cardgame.scene.SlotScene;
import com.ralvanix.cardgame.scene.VersusScene;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.PoolManager;
import com.ralvanix.cardgame.utils.Utils;

public class CardGame implements ApplicationListener, LeaveSceneListener, InputProcessor, TcpClient.TcpCallBack
{    
	/**
	 * Virtual resolution of 480 by 800 shared by the camera, every scene and every dialog, and
	 * reported through getWidth and getHeight.
	 */
	public static final int WIDTH = 480;
	public static final int HEIGHT = 800;
	
	private OrthographicCamera camera;	
	public SpriteBatch sprite_batch;
	public ShapeRenderer shape_renderer;	
	
	/**
	 * The scene that receives update, render and unconsumed input; it is the transfer scene during
	 * a switch and can also be replaced directly through setScene.
	 */
	public Scene current_scene;		
	
	private XLoading xloading = null;
	
	/**
	 * Scene instances stay null until getScene first asks for their id, then are kept and reused
	 * for every later visit.
	 */
	public LoginScene login_scene = null;
	public MainScene main_scene = null;
	public GameScene game_scene = null;
	public VersusScene battle_scene = null;
	public GameResultScene reward_scene = null;
	public SlotScene slot_scene = null;
	public PVPGameScene pvp_scene = null;
	
	/**
	 * One instance serves every transition; gotoScene re-initialises it with the old and new
	 * scenes each time.
	 */
	private TransferScene transfer_scene = null;
	
	public DialogStage dialog_stage = null;
	
	/**
	 * Overwritten in the constructor with the value Utils.getLocale derives from the caller's
	 * string, and later passed to LocaleManager and Textures in create.
	 */
	private String locale = "en";
	
	/**
	 * Counts rendered frames; render folds it back so it never overflows an int.
	 */
	private int frame_count = 0;
	/**
	 * Seconds left until the next heartbeat request; render counts it down and resets it to 30.
	 */
	private float time_heart_beat = 30.0f;
	/**
	 * Seconds since the last news tip; starting at 40 against the threshold of 50 makes the first
	 * tip appear about 10 seconds after launch instead of 50.
	 */
	private float time_y = 40;
		
	/**
	 * Each dialog field is filled lazily by getDialog for its id and reused afterwards, so a
	 * dialog keeps its object state between shows.
	 */
	private DialogExit dialog_exit = null;
	private DialogExitNew dialog_exit_new = null;
	private DialogHeroInfo dialog_hero_info = null;	
	private DialogReconnect dialog_reconnect = null;
	private DialogGamePaused dialog_game_paused = null;	
	private DialogGameOptions dialog_game_options = null;
	private DialogGameExit dialog_game_exit = null;	
	private DialogGamePickup dialog_game_pickup = null;	
	private DialogMessageDetail dialog_mail_detail = null;		
	private DialogFriendDetail dialog_friend_detail = null;	
	private DialogWarning dialog_warning = null;
	private DialogSlot dialog_slot = null;	
	private DialogLoading dialog_loading = null;
	private DialogLoadingX dialog_loading_x = null;
	private DialogSortHero dialog_sort_hero = null;	
	private DialogGameRelive dialog_game_relive = null;
	private DialogGameTie dialog_game_tie = null;
	private DialogBuyStrength dialog_buy_strength = null;
	private DialogBuyPackage dialog_buy_package = null;
	private DialogPackageFull dialog_package_full = null;
	private DialogDailyReward dialog_daily_reward = null;
	private DialogMenuHelp dialog_menu_help = null;
	private DialogMenuAbout dialog_menu_about = null;
	private DialogMenuLatestEvent dialog_latest_event = null;
	private DialogBindFacebook dialog_bind_facebook = null;
	private DialogFacebookData dialog_facebook_data = null;
	private DialogFragment dialog_fragment = null;
	private DialogSellHeroConfirm dialog_sell_hero_confirm = null;
	
	private DialogDownload dialog_download = null; 
	private DialogDownloadError dialog_download_error = null;
	private DialogDownloadProgress dialog_download_progress = null;
	private DialogNoNetwork dialog_nonetwork = null;
	private DialogBackToMain dialog_back_to_main = null;
	private DialogGoogleInvite dialog_google_invite = null;
	
	private DialogFragmentFrom dialog_fragment_from = null;
	private DialogPVPMemberDetail dialog_pvp_member_detail = null;
	private DialogRate dialog_rate_game = null;
	private DialogKickOff dialog_kick_off = null;
	private DialogMapClearResult dialog_map_clear_result = null;
	private DialogBuyMapClearCount dialog_buy_mapclear_count = null;
	private DialogWorldChat dialog_world_chat = null;
	
	/**
	 * Set only when keyDown accepts a back or escape press, so keyUp acts only on releases that
	 * match an accepted press.
	 */
	private boolean key_down = false;
	
	/**
	 * Touchable.disabled blocks all key and touch forwarding; any other value lets input through.
	 */
	private Touchable touchable = Touchable.enabled;
	
	/**
	 * Each static manager is disposed before DoodleHelper is created, so state those classes hold
	 * from an earlier CardGame is released before this one registers itself.
	 */
	public CardGame(String locale)
	{
		this.locale = Utils.getLocale(locale);
		
        dispose();		
        
        DoodleHelper.onCreate(this);
        transfer_scene = new TransferScene();
	}

	/**
	 * Called once by libGDX after the graphics context exists; the renderer objects and scene
	 * objects are built here, not in the constructor, because they need that context.
	 */
	@Override
	public void create() 
	{        
        // Preferences are initialised first because the Facebook id and the tutorial step are both
        // read from them further down.
        GamePreferences.init();
        DMDataCenter.getInstance().setFacebookId(GamePreferences.getFacebookId(), false);     
        LocaleManager.load(locale);        
        
        // Textures and ItemManager are disposed again before use, so a restart inside one process
        // begins with fresh resources for the chosen locale.
        Textures.dispose();
        Textures.getInstance().setLocale(locale);     
		ItemManager.dispose();        
		// Registers this object as the TCP callback, which routes onConnectionLost and
		// onMessageReceived here.
		CardCommunication.getInstance().setCallBackListener(this);
		
		Skill.init();
		
		camera = new OrthographicCamera(WIDTH, HEIGHT);
        // Centering the camera at (240, 400) makes world coordinates run from 0 to 480
        // horizontally and 0 to 800 vertically, matching the scene sizes.
        camera.position.set(WIDTH / 2.0f, HEIGHT / 2.0f, 0);
        camera.update();        
        
		sprite_batch = new SpriteBatch();				
		xloading = new XLoading();		
		
		shape_renderer = new ShapeRenderer();
		// Projection and view are set separately so the shape renderer draws in the same world
		// coordinates as the camera.
		shape_renderer.setProjectionMatrix(camera.projection);
		shape_renderer.setTransformMatrix(camera.view);								
		
		// This object becomes the input processor, and catching the back key delivers Android back
		// presses to keyDown and keyUp instead of closing the app.
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);		
		
		// login scene
		gotoScene(0, null, -100000, -1, null);					
		// The dialog stage shares the sprite batch with the scenes; it must exist before the first
		// render, which calls hasDialogPoping, act and draw on it every frame.
		dialog_stage = new DialogStage(WIDTH, HEIGHT, sprite_batch);
		
		RewardManager.create();			
		
		// Restores the saved tutorial step into the helper; onConnectionLost later resets it to
		// -1.
		DoodleHelper.getInstance().setTutorialStep(GamePreferences.getTutorialStep(), 0);
		
		LogUtils.out(" userid = " + DoodleHelper.getInstance().getUniqueId());
	}			
	
	/**
	 * LeaveSceneListener callback; the transfer scene is handed this object as its listener, so it
	 * can call back here to install a scene as current.
	 */
	@Override
	public void setScene(Scene scene)
	{
		current_scene = scene;
	}
	
	/**
	 * Delegates the request to the current scene, which decides when to leave; nothing happens
	 * when no scene is set.
	 */
	public void setLeaveForScene(int id, Object extra_data, int extra, long bubble, Object data)
	{
		LogUtils.out("go to scene:" + id);
		if (current_scene != null)
		{
			current_scene.setLeaveForScene(id, extra_data, extra, bubble, data);
		}
	}

	/**
	 * Maps the numeric target 0 to 6 onto the scene constants and fetches the cached scene; an
	 * unknown number leaves next_scene null and nothing changes.
	 */
	@Override
	public void gotoScene(int arg, Object extra_data, int extra, long bubble, Object data) 
	{
		LogUtils.out("==== next_scene: " + arg);
		
		Scene next_scene = null;																					
				
		switch (arg)
		{
			case 0:			
				next_scene = getScene(Var.SCENE_LOGIN);
				break;
				
			case 1:
				next_scene = getScene(Var.SCENE_MAIN);										
				break;							
				
			case 2:
				next_scene = getScene(Var.SCENE_GAME);												
				break;

			case 3:
				next_scene = getScene(Var.SCENE_VERSUS);												
				break;

			case 4:
				next_scene = getScene(Var.SCENE_REWARD);												
				break;

			case 5:
				next_scene = getScene(Var.SCENE_SLOT);												
				break;

			case 6:
				next_scene = getScene(Var.SCENE_PVP);												
				break;
				
			default:break;
		}
		
		// A transition only starts when the target differs from current_scene, so asking for the
		// scene already shown is ignored; the transfer scene then takes over as current_scene,
		// receiving the outgoing and incoming scenes plus the extra arguments.
		if (next_scene != null && next_scene != current_scene)
		{
			transfer_scene.initWithScene(current_scene, next_scene, extra_data, extra, bubble, data);
			transfer_scene.setLeaveSceneListener(this);
			current_scene = transfer_scene;							
		}			
	}
	
	/**
	 * Runs once per frame: clear screen, handle one network message, heartbeat, news tip timer,
	 * scene update and draw, then dialogs on top.
	 */
	@Override
	public void render() 
	{	
		float delta = Gdx.graphics.getDeltaTime();
		
		frame_count++;
		// Folding back to 100000 rather than 0 keeps the counter large and positive while staying
		// well below Integer.MAX_VALUE.
		if (frame_count > 10000000) frame_count = 100000;				
		
		Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // check message        
		Communication.ResponseMessage response = CardCommunication.getInstance().On_Message();
		if (response != null)
		{
			// Any failure while decoding or dispatching is caught and printed, so a bad payload
			// does not stop the frame from rendering.
			try
			{
				LogUtils.out("====render received response:" + response.api);
				
				switch (response.api)
				{
				    // Routed to the PVP scene only if it has been created; otherwise the message
				    // is dropped.
				    case 132:
				    	if (pvp_scene != null) pvp_scene.socketCallBack(null, response);
				    	break;
				    	
				    case 201:
				    {
				        InstantMessage msg;
				        // The content bytes are parsed as a protobuf instant message; types 1 and
				        // 2 are stored as talk messages, type 7 pops a toast with the content, and
				        // any other type is ignored.
				        CardProto.CCInstantMessage ccMessage = CardProto.CCInstantMessage.parseFrom(response.content);
				        switch (ccMessage.getType())
				        {
				            case 1: 
			            	    msg = new InstantMessage(ccMessage);
				                LogUtils.out("received instantmessage friend send: " + msg);
				                DMDataCenter.getInstance().addTalkMessage(msg);
				                break;

				            case 2:
				            	msg = new InstantMessage(ccMessage);
				                LogUtils.out("received instantmessage friend recv: " + msg);
				                DMDataCenter.getInstance().addTalkMessage(msg);
				                break;

				            case 7:
				            	LogUtils.out("received instantmessage friend point");
								Gdx.app.popToast(7, ccMessage.getContent());
				                break;
				        }
				        
				        break;		    
				    }
				    
				    // Kick-off: the stack trace is printed only for logging, the connection is
				    // closed with a separate try so a close failure does not prevent kickOff, and
				    // kickOff then returns the player to login.
				    case 401:
				    	new RuntimeException().printStackTrace();
				    	LogUtils.out(">>>>>>>>>>>>>>>>>>>>>>>> kick off <<<<<<<<<<<<<<<<<<<<<<<<<<");
				    	try
				    	{
				    		CardCommunication.getInstance().Close_Connection(true, true);				    		
				    	}
				    	catch (Exception e)
				    	{
				    		e.printStackTrace();
				    	}
				    	
				    	kickOff();					
				    	
				    	break;
				}
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}			
		}

		// The heartbeat only counts down while the connection reports an open status and the
		// helper has a unique id, so nothing is sent before login completes.
		if (CardCommunication.getInstance() != null && CardCommunication.getInstance().getStatus())
        {
			if (DoodleHelper.getInstance() != null && DoodleHelper.getInstance().getUniqueId() != null)
			{
				time_heart_beat -= delta;
	        	// Once the countdown passes zero a heartbeat is sent; at 60 frames per second that
	        	// is roughly every 1800 frames.
	        	if (time_heart_beat < 0)
		        {
	        		try
	        		{
	        			CardCommunication.getInstance().heartBeatRequest(null);
	        		}
	        		catch (Exception e)
	        		{
	        			// A failed send is treated as a lost connection, which clears dialogs and
	        			// returns to login.
	        			e.printStackTrace();
	        			onConnectionLost();
	        		}
		            
		            // Reset happens whether the send succeeded or failed, so the next attempt is
		            // 30 seconds later.
		            time_heart_beat = 30.0f;
		        }
			}        	
        }
        
        time_y += delta;
        // Every 50 seconds of accumulated frame time a random localized tip is pushed into
        // ItemManager as news.
        if (time_y > 50)
        {
        	time_y = 0;
			ItemManager.getInstance().setNews(LocaleManager.getRandomTips());
        }

		if (current_scene != null)
		{
			// While a dialog is popping, the scene is still drawn but not updated, which freezes
			// its logic behind the dialog.
			if (!dialog_stage.hasDialogPoping())
			{
				current_scene.update(delta);
			}
			current_scene.render(sprite_batch);
        }
        
        // Dialogs are acted and drawn after the scene so they always appear on top.
        dialog_stage.act(delta);
        dialog_stage.draw();
	}

	@Override
	public void resize(int width, int height) 
	{
		
	}

	@Override
	public void pause() 
	{
		
	}

	@Override
	public void resume() 
	{
		
	}

	/**
	 * Called by libGDX on exit and by the constructor; every static manager is released inside one
	 * try, so an exception from one stops the remaining calls but is only printed.
	 */
	@Override
	public void dispose() 
	{
		try
		{
			AudioController.dispose();
			
			Skill.dispose();
			CardCommunication.dispose();	
			GameReward.dispose();
			EffectManager.dispose();
			PoolManager.dispose();
			
			ItemManager.dispose();
			Textures.dispose();				
			
			DMDataCenter.dispose();
			DoodleHelper.dispose();
			
			LogUtils.out("dispose all!!!!!!!!");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Draws the loading indicator with the shared batch and camera; nothing is drawn before create
	 * has built xloading.
	 */
	@Override
	public void renderLoading() 
	{
		if (xloading != null)
		{
			xloading.render(sprite_batch, camera);
		}		
	}
	
	public Scene getCurrentScene()
	{
		return current_scene;
	}
		
	/**
	 * Numeric ids 0 to 6 map to login, main, game, versus, result, slot and PVP scenes; each is
	 * built once with the virtual size and shared batch, given the shared camera, and cached; any
	 * other id returns null.
	 */
	public Scene getScene(int scene_id) 
	{
		Scene scene = null;
		
		switch (scene_id)
		{
			case 0:
				if (login_scene == null)
				{
					login_scene = new LoginScene(WIDTH, HEIGHT, sprite_batch);
					login_scene.setCamera(camera, true);
				}
				scene = login_scene;
				break;
				
			case 1:
				if (main_scene == null)
				{
					main_scene = new MainScene(WIDTH, HEIGHT, sprite_batch);
					main_scene.setCamera(camera, true);					
				}
				scene = main_scene;
				break;							
				
			case 2:
				if (game_scene == null)
				{
					game_scene = new GameScene(WIDTH, HEIGHT, sprite_batch);
					game_scene.setCamera(camera, true);			
				}
				scene = game_scene;
				break;

			case 3:
				if (battle_scene == null)
				{
					battle_scene = new VersusScene(WIDTH, HEIGHT, sprite_batch);
					battle_scene.setCamera(camera, true);
				}
				scene = battle_scene;
				break;

			case 4:
				if (reward_scene == null)
				{
					reward_scene = new GameResultScene(WIDTH, HEIGHT, sprite_batch);
					reward_scene.setCamera(camera, true);
				}
				scene = reward_scene;
				break;

			case 5:
				if (slot_scene == null)
				{
					LogUtils.out("==== new slotscene " + slot_scene);
					slot_scene = new SlotScene(WIDTH, HEIGHT, sprite_batch);
					slot_scene.setCamera(camera, true);
				}
				scene = slot_scene;
				break;

			case 6:
				if (pvp_scene == null)
				{
					pvp_scene = new PVPGameScene(WIDTH, HEIGHT, sprite_batch);
					pvp_scene.setCamera(camera, true);
				}
				scene = pvp_scene;
				break;
				
			default:break;
		}
		
		return scene;				
	}

	@Override
	public float getWidth() 
	{		
		return WIDTH;
	}

	@Override
	public float getHeight() 
	{
		return HEIGHT;
	}	

	@Override
	public ShapeRenderer getShapeRenderer() 
	{		
		return shape_renderer;		
	}
	
	/**
	 * Used by scenes to learn whether input and update are currently blocked by a dialog.
	 */
	@Override
	public boolean hasDialogPoping()
	{
		return dialog_stage.hasDialogPoping();
	}
	
	/**
	 * Skips the request if that id is already in the dialog stack, so one dialog is never stacked
	 * twice by this path.
	 */
	public void showDialog(int dialog_id, boolean immediately, boolean auto_hide)
	{
		if (!dialog_stage.isDialogInStack(dialog_id))
		{
			// getDialog runs before the loading checks so that dialogs 18 and 19 already exist
			// when setDismissWhenFinished is called on them.
			IDialog dialog = getDialog(dialog_id);
			LogUtils.out("show dialog: " + dialog_id);
			// For the two loading dialogs, auto_hide decides whether they close on their own when
			// finished; other ids ignore the flag.
			if (dialog_id == 18)
			{
				dialog_loading.setDismissWhenFinished(auto_hide);
			}
			else if (dialog_id == 19)
			{
				dialog_loading_x.setDismissWhenFinished(auto_hide);
			}
			
			if (dialog != null)
			{
				popDialog(dialog, immediately);
			}
		}		
	}
	
	/**
	 * Every shown dialog receives the shared camera and shape renderer just before the stage shows
	 * it.
	 */
	@Override
	public void popDialog(IDialog dialog, boolean immediately)
	{
		if (dialog != null)
		{
			int id = dialog.getDialogId();

			// download error, download and reconnect dialogs are shown only once at a time
			if (dialog.isDismissing() || (id != 35 && id != 34 && id != 4))
			{
			}
			else if (dialog_stage.isDialogInStack(id) || dialog_stage.isDialogInPendingArray(id))
			{
				return;
			}

			LogUtils.out("pop dialog:" + id);
			dialog.setCamera(camera);
			dialog.setShapeRenderer(shape_renderer);
			dialog_stage.showDialog(dialog, immediately);
		}
	}	
	
	/**
	 * Fetches or lazily builds the dialog by id; an unknown id gives null, which the overload
	 * ignores.
	 */
	@Override
	public void popDialog(int dialog_id, boolean immediately)
	{	
		IDialog dialog = getDialog(dialog_id);
		popDialog(dialog, immediately);
	}
	
	/**
	 * Each id builds its dialog once, stores the same number in unique_id, and some are made
	 * non-cancelable; ids without a case, such as 3, 5, 9, 13 to 15, 40, 43 and 44, return null.
	 */
	@Override
	public IDialog getDialog(int dialog_id)
	{
		IDialog dialog = null;
		
		switch (dialog_id)
		{
			case 1:
				if (dialog_hero_info == null)
				{
					dialog_hero_info = new DialogHeroInfo(WIDTH, HEIGHT, sprite_batch);
					dialog_hero_info.unique_id = 1;
				}
				dialog = dialog_hero_info;
				break;
			
			case 2:
				if (dialog_exit == null)
				{
					dialog_exit = new DialogExit(WIDTH, HEIGHT, sprite_batch);
					dialog_exit.unique_id = 2;
				}				
				dialog = dialog_exit;
				break;
				
			case 4:
				if (dialog_reconnect == null)
				{
					dialog_reconnect = new DialogReconnect(WIDTH, HEIGHT, sprite_batch);
					dialog_reconnect.unique_id = 4;
					dialog_reconnect.setCancelable(false);
				}
				dialog = dialog_reconnect;
				break;
				
			case 6:
				if (dialog_game_paused == null)
				{
					dialog_game_paused = new DialogGamePaused(WIDTH, HEIGHT, sprite_batch);
					dialog_game_paused.unique_id = 6;
				}
				dialog = dialog_game_paused;
				break;								
				
			case 7:
				if (dialog_game_options == null)
				{
					dialog_game_options = new DialogGameOptions(WIDTH, HEIGHT, sprite_batch);
					dialog_game_options.unique_id = 7;
				}
				dialog = dialog_game_options;
				break;
				
			case 8:
				if (dialog_game_exit == null)
				{
					dialog_game_exit = new DialogGameExit(WIDTH, HEIGHT, sprite_batch);
					dialog_game_exit.unique_id = 8;
				}
				dialog = dialog_game_exit;
				break;

			case 10:
				if (dialog_game_pickup == null)
				{
					dialog_game_pickup = new DialogGamePickup(WIDTH, HEIGHT, sprite_batch);
					dialog_game_pickup.unique_id = 10;
				}				
				dialog = dialog_game_pickup;
				break;
				
			case 11:
				if (dialog_mail_detail == null)
				{
					dialog_mail_detail = new DialogMessageDetail(WIDTH, HEIGHT, sprite_batch);
					dialog_mail_detail.unique_id = 11;
				}
				dialog = dialog_mail_detail;
				break;
				
			case 12:
				if (dialog_friend_detail == null)
				{
					dialog_friend_detail = new DialogFriendDetail(WIDTH, HEIGHT, sprite_batch);
					dialog_friend_detail.unique_id = 12;
				}
				dialog = dialog_friend_detail;
				break;
				
			case 16:
				if (dialog_slot == null)
				{
					dialog_slot = new DialogSlot(WIDTH, HEIGHT, sprite_batch);
					dialog_slot.unique_id = 16;
				}
				dialog = dialog_slot;
				break;
				
			case 17:
				if (dialog_warning == null)
				{
					dialog_warning = new DialogWarning(WIDTH, HEIGHT, sprite_batch);
					dialog_warning.unique_id = 17;
					dialog_warning.setCancelable(true);
				}
				dialog = dialog_warning;
				break;
				
			case 18:
				if (dialog_loading == null)
				{
					dialog_loading = new DialogLoading(WIDTH, HEIGHT, sprite_batch);
					dialog_loading.unique_id = 18;
					dialog_loading.setCancelable(false);
				}
				dialog = dialog_loading;
				break;
				
			case 19:
				if (dialog_loading_x == null)
				{
					dialog_loading_x = new DialogLoadingX(WIDTH, HEIGHT, sprite_batch);
					// The loading dialog with id 19 is the only one given an alpha target, 0.6.
					dialog_loading_x.setAlphaTarget(0.6f);
					dialog_loading_x.unique_id = 19;
					dialog_loading_x.setCancelable(false);
				}
				dialog = dialog_loading_x;
				break;				
				
			case 20:
				if (dialog_sort_hero == null)
				{
					dialog_sort_hero = new DialogSortHero(WIDTH, HEIGHT, sprite_batch);
					dialog_sort_hero.unique_id = 20;
				}
				dialog = dialog_sort_hero;
				break;					
				
			case 21:
				if (dialog_game_relive == null)
				{
					dialog_game_relive = new DialogGameRelive(WIDTH, HEIGHT, sprite_batch);
					dialog_game_relive.unique_id = 21;
					dialog_game_relive.setCancelable(false);
				}
				dialog = dialog_game_relive;
				break;
				
			case 22:
				if (dialog_game_tie == null)
				{
					dialog_game_tie = new DialogGameTie(WIDTH, HEIGHT, sprite_batch);
					dialog_game_tie.unique_id = 22;
					dialog_game_tie.setCancelable(false);
				}
				dialog = dialog_game_tie;
				break;
				
			case 23:
				if (dialog_buy_package == null)
				{
					dialog_buy_package = new DialogBuyPackage(WIDTH, HEIGHT, sprite_batch);
					dialog_buy_package.unique_id = 23;
				}
				dialog = dialog_buy_package;
				break;
				
			case 24:
				if (dialog_package_full == null)
				{
					dialog_package_full = new DialogPackageFull(WIDTH, HEIGHT, sprite_batch);
					dialog_package_full.unique_id = 24;
				}
				dialog = dialog_package_full;
				break;
				
			case 25:
				if (dialog_daily_reward == null)
				{
					dialog_daily_reward = new DialogDailyReward(WIDTH, HEIGHT, sprite_batch);
					dialog_daily_reward.setCancelable(false);
					dialog_daily_reward.unique_id = 25;
				}
				dialog = dialog_daily_reward;
				break;
				
			case 26:
				if (dialog_latest_event == null)
				{
					dialog_latest_event = new DialogMenuLatestEvent(WIDTH, HEIGHT, sprite_batch);
					dialog_latest_event.unique_id = 26;
				}
				dialog = dialog_latest_event;
				break;
				
			case 27:
				if (dialog_menu_about == null)
				{
					dialog_menu_about = new DialogMenuAbout(WIDTH, HEIGHT, sprite_batch);
					dialog_menu_about.unique_id = 27;
				}
				dialog = dialog_menu_about;
				break;
				
			case 28:
				if (dialog_menu_help == null)
				{
					dialog_menu_help = new DialogMenuHelp(WIDTH, HEIGHT, sprite_batch);
					dialog_menu_help.unique_id = 28;
				}
				dialog = dialog_menu_help;
				break;
				
			case 29:
				if (dialog_buy_strength == null)
				{
					dialog_buy_strength = new DialogBuyStrength(WIDTH, HEIGHT, sprite_batch);
					dialog_buy_strength.unique_id = 29;
				}
				dialog = dialog_buy_strength;
				break;
				
			case 30:
				if (dialog_bind_facebook == null)
				{
					dialog_bind_facebook = new DialogBindFacebook(WIDTH, HEIGHT, sprite_batch);
					dialog_bind_facebook.unique_id = 30;
					dialog_bind_facebook.setCancelable(false);
				}
				dialog = dialog_bind_facebook;
				break;
				
			case 31:
				if (dialog_facebook_data == null)
				{
					dialog_facebook_data = new DialogFacebookData(WIDTH, HEIGHT, sprite_batch);
					dialog_facebook_data.unique_id = 31;
				}
				dialog = dialog_facebook_data;
				break;	
				
			case 32:
				if (dialog_fragment == null)
				{
					dialog_fragment = new DialogFragment(WIDTH, HEIGHT, sprite_batch);
					dialog_fragment.unique_id = 32;
				}
				dialog = dialog_fragment;
				break;
				
			case 33:
				if (dialog_sell_hero_confirm == null)
				{
					dialog_sell_hero_confirm = new DialogSellHeroConfirm(WIDTH, HEIGHT, sprite_batch);
					dialog_sell_hero_confirm.unique_id = 33;
				}
				dialog = dialog_sell_hero_confirm;
				break;					
				
			case 34:
				if (dialog_download == null)
				{
					dialog_download = new DialogDownload(WIDTH, HEIGHT, sprite_batch);
					dialog_download.unique_id = 34;
					dialog_download.setCancelable(false);
				}
				dialog = dialog_download;
				break;
				
			case 35:
				if (dialog_download_error == null)
				{
					dialog_download_error = new DialogDownloadError(WIDTH, HEIGHT, sprite_batch);
					dialog_download_error.unique_id = 35;
					dialog_download_error.setCancelable(false);
				}
				dialog = dialog_download_error;
				break;
				
			case 36:
				if (dialog_download_progress == null)
				{
					dialog_download_progress = new DialogDownloadProgress(WIDTH, HEIGHT, sprite_batch);
					dialog_download_progress.unique_id = 36;
					dialog_download_progress.setCancelable(false);
				}
				dialog = dialog_download_progress;
				break;
				
			case 37:
				if (dialog_nonetwork == null)
				{
					dialog_nonetwork = new DialogNoNetwork(WIDTH, HEIGHT, sprite_batch);
					dialog_nonetwork.unique_id = 37;
					dialog_nonetwork.setCancelable(false);
				}
				dialog = dialog_nonetwork;
				break;
				
			case 38:
				if (dialog_back_to_main == null)
				{
					dialog_back_to_main = new DialogBackToMain(WIDTH, HEIGHT, sprite_batch);
					dialog_back_to_main.unique_id = 38;
				}
				dialog = dialog_back_to_main;
				break;
				
			case 39:
				if (dialog_rate_game == null)
				{
					dialog_rate_game = new DialogRate(WIDTH, HEIGHT, sprite_batch);
					dialog_rate_game.unique_id = 39;
				}
				dialog = dialog_rate_game;
				break;
				
			case 41:
				if (dialog_exit_new == null)
				{
					dialog_exit_new = new DialogExitNew(WIDTH, HEIGHT, sprite_batch);
					dialog_exit_new.unique_id = 41;
				}
				dialog = dialog_exit_new;
				break;
				
			case 42:
				if (dialog_google_invite == null)
				{
					dialog_google_invite = new DialogGoogleInvite(WIDTH, HEIGHT, sprite_batch);
					dialog_google_invite.unique_id = 42;
				}
				dialog = dialog_google_invite;
				break;
				
			case 45:
				if (dialog_fragment_from == null)
				{
					dialog_fragment_from = new DialogFragmentFrom(WIDTH, HEIGHT, sprite_batch);
					dialog_fragment_from.unique_id = 45;
				}
				dialog = dialog_fragment_from;
				break;

			case 46:
				if (dialog_pvp_member_detail == null)
				{
					dialog_pvp_member_detail = new DialogPVPMemberDetail(WIDTH, HEIGHT, sprite_batch);
					dialog_pvp_member_detail.unique_id = 46;
					dialog_pvp_member_detail.setCancelable(false);
				}
				dialog = dialog_pvp_member_detail;
				break;
				
			case 47:
				if (dialog_kick_off == null)
				{
					dialog_kick_off = new DialogKickOff(WIDTH, HEIGHT, sprite_batch);
					dialog_kick_off.unique_id = 47;
					dialog_kick_off.setCancelable(false);
				}
				dialog = dialog_kick_off;
				break;

			case 48:
				if (dialog_map_clear_result == null)
				{
					dialog_map_clear_result = new DialogMapClearResult(WIDTH, HEIGHT, sprite_batch);
					dialog_map_clear_result.unique_id = 48;
				}
				dialog = dialog_map_clear_result;
				break;

			case 49:
				if (dialog_buy_mapclear_count == null)
				{
					dialog_buy_mapclear_count = new DialogBuyMapClearCount(WIDTH, HEIGHT, sprite_batch);
					dialog_buy_mapclear_count.unique_id = 49;
				}
				dialog = dialog_buy_mapclear_count;
				break;

			case 50:
				if (dialog_world_chat == null)
				{
					dialog_world_chat = new DialogWorldChat(WIDTH, HEIGHT, sprite_batch);
					dialog_world_chat.unique_id = 50;
				}
				dialog = dialog_world_chat;
				break;

		}
		
		return dialog;
	}
	
	/**
	 * True only while the dialog is in the stage's stack; a dialog waiting in the pending queue
	 * does not count.
	 */
	public boolean isDialogIsShowing(int dialog_id)
	{
		return dialog_stage.isDialogInStack(dialog_id);
	}
	
	/**
	 * Dismisses through the stage only if the dialog is in the stack, while
	 * dismissDialogImmediately calls the stage's dismiss directly.
	 */
	@Override
	public void dismissDialog(int dialog_id)
	{
		LogUtils.out("dismiss dialog if in stack:" + dialog_id);
		dialog_stage.dismissDialogIfInStack(dialog_id);		
	}
	
	@Override
	public void dismissDialogImmediately(int dialog_id)
	{
		LogUtils.out("dismiss dialog immediately:" + dialog_id);
		dialog_stage.dismiss(dialog_id);		
	}	
	
	/**
	 * Incoming server data is read by polling in render, so this callback does nothing.
	 */
	@Override
	public void onMessageReceived(int api, byte[] msg) 
	{		
	}

	/**
	 * Dialogs are cleared before switching so nothing from the old session stays on top of login.
	 */
	@Override
	public void onConnectionLost() 
	{
		LogUtils.out("card game connection lost!");
		
		dialog_stage.clearDialogs();
		// gotoScene(0) builds login_scene through getScene if needed, so the next line can call it
		// without a null check.
		gotoScene(0, null, -1, -1, null);	
		login_scene.onLostConnection(-1, null);
		try
		{
			// Tutorial step -1 is stored in the helper; a failure there is printed and does not
			// undo the return to login.
			DoodleHelper.getInstance().setTutorialStep(-1, 0);		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public DialogStage getDialogStage() 
	{
		return dialog_stage;
	}	
	
	/**
	 * Same route as a lost connection but passes 401, the kick-off message code, both as the scene
	 * extra and to the login scene.
	 */
	private void kickOff()
	{
		try
		{
			dialog_stage.clearDialogs();
			gotoScene(0, null, 401, -1, null);
			login_scene.kickOff(401);		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	 /**
	  * Only back and escape are handled; the dialog stage gets them first and the scene only if
	  * the stage returns false, and the event is always reported as handled.
	  */
	 @Override
	 public boolean keyDown(int keyCode) 
	 {		 
		 if (touchable != Touchable.disabled)
		 {
			 if (keyCode == Keys.BACK || keyCode == Keys.ESCAPE)
			 {
				 key_down = true;
				 
				 boolean result = dialog_stage.keyDown(keyCode);				 				
				 if (!result && current_scene != null) current_scene.keyDown(keyCode);
			 }
		 }
		 
		 return true;
	 }

	 /**
	  * Handles a release only after a matching accepted press; a stray release returns false and
	  * nothing else happens.
	  */
	 @Override
	 public boolean keyUp(int keyCode) 
	 { 		
		 LogUtils.out("========== key up =========="+ keyCode + " " + key_down);
		 
		 if (!key_down) return false;
		 else key_down = false;
		 
		 if (touchable == Touchable.disabled) return true;
		 if (keyCode != Keys.BACK && keyCode != Keys.ESCAPE) return true;						 
		 
		 boolean result = dialog_stage.keyUp(keyCode);
		 // The scene is asked only if the dialog stage did not consume the key, because of
		 // short-circuit evaluation.
		 result = result || (current_scene != null && current_scene.keyUp(keyCode));				
		 
		 // When neither the dialogs nor the scene handle back, the platform is asked for action
		 // 19, which the log labels as showing the exit dialog.
		 if (!result && current_scene != null)
		 {
			 try
			 {
				 LogUtils.out(" show exit dialog!");
				 if (keyCode == Keys.BACK || keyCode == Keys.ESCAPE)
				 {
					 Gdx.app.doOtherStuff(19);
				 }
			 }
			 catch (Exception e)
			 {
				 e.printStackTrace();
			 }
		 }		 
		 
		 return true;
	 }

	 @Override
	 public boolean keyTyped(char character) 
	 { 		 
		 if (touchable != Touchable.disabled)
		 {
			 boolean result = dialog_stage.keyTyped(character);				  			 
			 if (!result && current_scene != null) current_scene.keyTyped(character);
		 }
		          
		 return true;
	 }
	
	 /**
	  * Called by scenes or dialogs to block or restore all input forwarding handled below.
	  */
	 @Override
	 public void disableTouch(Touchable touchable)
	 {
		 this.touchable = touchable;
		 
		 LogUtils.out("=== card game disable touch event: " + touchable);
	 }

	 @Override
	 public boolean touchDown(int screenX, int screenY, int pointer, int button)
	 {
		 // Only the first pointer is forwarded, so extra fingers in multi-touch are swallowed; the
		 // dialog stage gets the event first and the scene only if the stage did not consume it.
		 if (pointer == 0 && touchable != Touchable.disabled)
		 {
			 boolean result = dialog_stage.touchDown(screenX, screenY, pointer, button);
			 if (!result && current_scene != null) current_scene.touchDown(screenX, screenY, pointer, button);
		 }		 
		 
		 return true;
	 }

	 @Override
	 public boolean touchUp(int screenX, int screenY, int pointer, int button)
	 {
		 if (pointer == 0 && touchable != Touchable.disabled)
		 {
			 boolean result = dialog_stage.touchUp(screenX, screenY, pointer, button);
			 if (!result && current_scene != null) current_scene.touchUp(screenX, screenY, pointer, button);
		 }
		 
		 return true;
	 }

	 @Override
	 public boolean touchDragged(int screenX, int screenY, int pointer)
	 {
		 if (pointer == 0 && touchable != Touchable.disabled)
		 {
			 boolean result = dialog_stage.touchDragged(screenX, screenY, pointer);
			 if (!result && current_scene != null) current_scene.touchDragged(screenX, screenY, pointer);
		 }		 
		 
		 return true;
	 }

	 /**
	  * Mouse movement and scrolling are not forwarded; returning false leaves them unhandled.
	  */
	 @Override
	 public boolean mouseMoved(int screenX, int screenY)
	 {
		 return false;
	 }

	 @Override
	 public boolean scrolled(int amount)
	 {		
		 return false;
	 }	
}
