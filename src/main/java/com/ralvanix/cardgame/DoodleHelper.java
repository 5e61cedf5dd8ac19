/*
 * Holds process-wide game state and forwards UI requests to the CardGame app, through a singleton
 * that onCreate builds and dispose tears down. Screens register TutorialStepListener objects, and
 * setTutorialStep turns each step request into a current step, saves some steps through
 * GamePreferences and pushes accepted changes to every listener. Dialog, scene and connection
 * calls go to app_listener. The variants that post a Runnable through Gdx.app run later on the
 * render thread, while the Now variants run on the caller's thread. getInstance returns null until
 * onCreate runs and again after dispose.
 */
package com.ralvanix.cardgame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogLoading;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.scene.LoginScene;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.utils.LogUtils;

import java.util.ArrayList;

public class DoodleHelper {
	/**
	 * These static fields live outside the instance, so onCreate keeps their values; the
	 * constructor resets only battle_count.
	 */
	public static int SOCKET_RESTART_TIME = 0;
	public static boolean auto_battle = true;
	public static boolean fetch_activity_list = true;
	public static int pvp_random_player_count = 0;
	public static String upgrade_download_url;
	public static int battle_count = 0;
	
	/**
	 * isMapHasStory returns true only for these map ids, found by a linear search.
	 */
	public final static int[] story_map_id = {1000, 1001000, 2001000, 3001000, 4001000, 5001000, 6001000
		, 7001000, 8001000, 9001000, 10001000, 11001000, 12001000, 13001000, 14001000, 15001000, 16001000, 16099100};
	/**
	 * buy_count, buy_price and coin_ids each hold twelve entries, so one index picks one entry
	 * from each array; for example, index 6 gives 20, 1.99 and gems_199.
	 */
	public static int[] buy_count = {20000, 60000, 140000, 300000, 760000, 1550000
		, 20, 60, 140, 300, 760, 1550};
	public static float[] buy_price = {1.99f, 4.99f, 9.99f, 19.99f, 49.99f, 99.99f
		, 1.99f, 4.99f, 9.99f, 19.99f, 49.99f, 99.99f};
	public static String[] coin_ids = {"coin_199", "coin_499", "coin_999"
		, "coin_1999", "coin_4999", "coin_9999", "gems_199", "gems_499", "gems_999"
		, "gems_1999", "gems_4999", "gems_9999"};
	private static DoodleHelper _instance = null;
	public static final int MSG_COIN_199 = 100001;
	public static final int MSG_COIN_499 = 100002;
	public static final int MSG_COIN_999 = 100003;
	public static final int MSG_COIN_2499 = 100004;
	public static final int MSG_COIN_4999 = 100005;
	public static final int MSG_COIN_9999 = 100006;
	
	public static final int MSG_FOOD_199 = 100007;
	public static final int MSG_FOOD_499 = 100008;
	public static final int MSG_FOOD_999 = 100009;
	public static final int MSG_FOOD_2499 = 100010;
	public static final int MSG_FOOD_4999 = 100011;
	public static final int MSG_FOOD_9999 = 100012;

	
	private CardGame app_listener;
	private String unique_id;
	
	private int tutorial_step = 0; // -1: All tutorial over
	/**
	 * Listeners are kept in insertion order, and addTutorialStepListener adds each reference only
	 * once.
	 */
	private ArrayList<TutorialStepListener> tutorial_listener_list = new ArrayList<TutorialStepListener>();
	
	private long last_friend_list_fetch_time;
	private long last_message_list_fetch_time;
	private long last_pvp_battle_time;
	
	private EditTextResultListener edit_text_result_listener;
	
	public boolean download_checked = false;
	
	public static DoodleHelper getInstance(){
		return _instance;
	}

	private DoodleHelper(CardGame app){
		app_listener = app;
		battle_count = 0;
	}
	
	/**
	 * Calling this again replaces the singleton: the old instance first loses its listeners and
	 * its app reference, so code still holding it sees a null app.
	 */
	public static void onCreate(CardGame app_listener){
		if(_instance != null){
			DoodleHelper.dispose();
		}
		_instance = new DoodleHelper(app_listener);
	}
	
	
	/**
	 * The instance reference is cleared even if releasing its fields throws.
	 */
	public static void dispose(){
		try{
			if(_instance != null){
				_instance.tutorial_listener_list.clear();
				_instance.app_listener = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		_instance = null;
	}
	
	public String getUniqueId(){
		return unique_id;
	}
	
	public void setUniqueId(String id){
		unique_id = id;
	}
	
	public static boolean isMapHasStory(int map_id){
		boolean found = false;
		for(int i=0; i<story_map_id.length; i++){
			if(story_map_id[i] == map_id){
				found = true;
				break;
			}
		}
		return found;
	}
	
	public int getTutorialStep(){
		return tutorial_step;
	}
	
	public void notifyTutorialStepListeners() {
		for(int i=0; i<tutorial_listener_list.size(); i++){
			tutorial_listener_list.get(i).onTutorialStepChanged(tutorial_step);
		}
	}
	
	/**
	 * An extra_data of 1 delivers the current step to the listener at once, before registration. A
	 * listener already in the list by reference is not added twice, but it still gets that
	 * immediate call.
	 */
	public void addTutorialStepListener(TutorialStepListener listener, int extra_data){
		if(extra_data==1 && listener != null){
			listener.onTutorialStepChanged(tutorial_step);
		}
		boolean listener_already_in = false;
		for(int i=0; i<tutorial_listener_list.size(); i++){
			if(tutorial_listener_list.get(i) == listener){
				listener_already_in = true;
				break;
			}
		}
		if(!listener_already_in){
			tutorial_listener_list.add(listener);
		}
	}
	
	public void setTutorialStepInit(int step){
		tutorial_step = step;
	}
	
	/**
	 * Treats step as absolute when extra_data is 0 or -10 and as an offset on the current step
	 * otherwise. For example, with tutorial_step 1, setTutorialStep(9, 2) computes 1 + 2 = 3,
	 * remaps it to 7, stores 7 and sends 7 to every listener.
	 */
	public void setTutorialStep(int step, int extra_data) {
		LogUtils.out("tutorial doodlehelper step:" + step + "  extra:" + extra_data);
		// The pair (-1, -1) ends the tutorial without calling any listener. A request for step 0
		// after the tutorial has ended leaves everything unchanged.
		if(step==-1 && extra_data==-1){
			tutorial_step = -1;
			//update tutorial to -1
		}else if(tutorial_step==-1 && step==0){
			//this is the first time, no other tutorials are checked, so we do not show tutorials.
		}else {
			if(extra_data != 0 && extra_data != -10){
				step = tutorial_step + extra_data;
			}
			if(step==3){
				step = 7;
			}
			// Early steps 0 to 2 are skipped to -1 once the player has any experience; if that
			// lookup throws, the computed step stands.
			if(step==2 || step==1 || step==0){
				//not first time playing, no other tutorial pages needed.
				try {
					if (ItemManager.getInstance().getExpTotal() != 0) {
						step = -1;
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			tutorial_step = step;
			
			// Only steps 18 and 21 are saved as they are. Reaching 30 saves -1 as the step, which
			// isTutorialAllOver checks.
			if(step==18 || step==21){
				GamePreferences.setTutorialStep(step);
			}else if(step==30){
				GamePreferences.setTutorialStep(-1);
				//finished;
			}
			// Each of these steps closes a tutorial segment, so the stored step and the value sent
			// to listeners both become -1; step 30 is saved above and then collapsed here too.
			if(step==30 || step==412 || step==81 || step==97||step==153
				|| step==211 || step==261 || step==201 || step==221|| step==234
				|| step==421 || step==462 || step==53){
				step = -1;
				tutorial_step = step;
			}
			
			for(int i=0; i<tutorial_listener_list.size(); i++){
				tutorial_listener_list.get(i).onTutorialStepChanged(step);
			}
			//update tutorial
			if(tutorial_step != step){
				for(int i=0; i<tutorial_listener_list.size(); i++){
					tutorial_listener_list.get(i).onTutorialStepChanged(tutorial_step);
				}
			}
		}	
	}
	
	/**
	 * True only when the saved step is -1 and every one of the fifteen listed tutorial ids has
	 * been marked shown.
	 */
	public boolean isTutorialAllOver(){
		return (GamePreferences.getTutorialStep()==-1 && GamePreferences.isTutorialShowed(40) && GamePreferences.isTutorialShowed(220) 
				&& GamePreferences.isTutorialShowed(230) && GamePreferences.isTutorialShowed(270) && GamePreferences.isTutorialShowed(70)
				&& GamePreferences.isTutorialShowed(90) && GamePreferences.isTutorialShowed(210) && GamePreferences.isTutorialShowed(200)
				&& GamePreferences.isTutorialShowed(250) && GamePreferences.isTutorialShowed(260) && GamePreferences.isTutorialShowed(150)
				&& GamePreferences.isTutorialShowed(350) && GamePreferences.isTutorialShowed(360) && GamePreferences.isTutorialShowed(410)
				&& GamePreferences.isTutorialShowed(420));
	}
	
	/**
	 * The main scene receives tutorial_id as passed, even when setTutorialStep stored a different
	 * value such as -1 or 7. A missing or non-MainScene scene is caught and logged.
	 */
	public void showTutorialInMainScene(int tutorial_id){
		try{
			setTutorialStep(tutorial_id, 0);
			MainScene main_scene = (MainScene)app_listener.getScene(Var.SCENE_MAIN);
			main_scene.onTutorialStepChanged(tutorial_id);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps an API code to a log label. Any code not listed returns null, which the log line in
	 * handleSocketError prints as "null".
	 */
	public String getApiName(int api){
		String name = null;
		switch(api){
		case 8:
			name = "sell hero:";
			break;
		case 19:
			name = "buy item:";
			break;
		case 29:
			name = "get gift card:";
			break;
		case 7:
			name = "retreat:";
			break;
		case 20:
			name = "get claim achievement:";
			break;
		case 16:
			name = "confirm system msg request error:";
			break;
		case 18:
			name = "friend request list:";
			break;
		case 24:
			name = "fetch activity map:";
			break;
		case 11:
			name = "team compose:";
			break;
		case 17:
			name = "friend name search:";
			break;
		}
		return name;
	}
	
	/**
	 * Only the reason err_playerPid_not_exist counts as handled: it calls onConnectionLost on the
	 * caller's thread and returns true. Null, empty or other reasons return false, leaving them to
	 * the caller.
	 */
	public boolean handleSocketError(int api, String err_reason) {
		boolean handled = false;
		LogUtils.out("error="+getApiName(api)+ err_reason);
		if(err_reason!=null && !err_reason.equals("")){
			try{
				if(err_reason.equals("err_playerPid_not_exist")){
					app_listener.onConnectionLost();
					handled = true;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return handled;
	}
	
	public CardGame getCardGame(){
		return app_listener;
	}
	
	public void disableTouch(Touchable enabled) {
		if(app_listener != null){
			app_listener.disableTouch(enabled);
		}
	}
	
	/**
	 * Unlike handleSocketError, this defers onConnectionLost to the render thread, so a non-render
	 * thread can call it.
	 */
	public void lostConnection() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				app_listener.onConnectionLost();
			}
		});
		
	}
	
	public long getLastFriendListFetchTime(){
		return last_friend_list_fetch_time;
	}
	
	public void setLastFriendListFetchTime(long time){
		last_friend_list_fetch_time = time;
	}
	
	public long getLastMessageListFetchTime(){
		return last_message_list_fetch_time;
	}
	
	public void setLastMessageListFetchTime(long time){
		last_message_list_fetch_time = time;
	}
	
	public long getLastPVPBattleTime(){
		return last_pvp_battle_time;
	}
	
	public void setLastPVPBattleTime(long time){
		last_pvp_battle_time = time;
	}
	
	public void setExitTextResultListener(EditTextResultListener listener){
		edit_text_result_listener = listener;
	}
	
	/**
	 * Null or empty text is dropped. Otherwise the listener field is checked now and read again
	 * when the posted Runnable runs on the render thread.
	 */
	public void setEditTextDialogResult(final String text){
		if(text==null || text.equals("")){
		}else{
			LogUtils.out("doodlehelper set edittext dialog result: "+text);
			if(edit_text_result_listener != null){
				Gdx.app.postRunnable(new Runnable(){
					@Override
					public void run() {
						edit_text_result_listener.setText(text);
					}
				});
			}
		}
	}
	
	/**
	 * Any failure, such as the login scene not being a LoginScene, is logged and this progress
	 * value is lost.
	 */
	public void downloadStatus(int progress){
		try{
			LoginScene login = (LoginScene)app_listener.getScene(Var.SCENE_LOGIN);
			login.downloadStatus(progress);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public IDialog getDialog(int dialog_id){
		if(app_listener != null){
			return app_listener.getDialog(dialog_id);
		}else{
			return null;
		}
	}
	
	public void popDialog(IDialog target, boolean show){
		if(app_listener != null){
			app_listener.popDialog(target, show);
		}
	}
	
	public void popDialog(int dialog_id, boolean show){
		if(app_listener != null){
			app_listener.popDialog(dialog_id, show);
		}
	}
	
	/**
	 * Dialog id 18 must be a DialogLoading for the cast to succeed; the flag is set before the
	 * dialog is shown.
	 */
	public void showDialogLoading(boolean dismiss_when_finished) {
		DialogLoading dialog = (DialogLoading)getDialog(18);
		dialog.setDismissWhenFinished(dismiss_when_finished);
		popDialog(dialog, true);
	}
	
	/**
	 * The dialog appears on a later render-thread frame; showDialogNow makes the same call
	 * synchronously.
	 */
	public void showDialog(final int dialog_id, final boolean immediately, final boolean auto_hide){
		Gdx.app.postRunnable(new Runnable(){
			@Override
			public void run() {
				app_listener.showDialog(dialog_id, immediately, auto_hide);
			}
		});
	}
	
	public void showDialogNow(int dialog_id, boolean immediately, boolean auto_hide) {
		app_listener.showDialog(dialog_id, immediately, auto_hide);
	}
	
	public void dismissDialog(final int dialog_id){
		Gdx.app.postRunnable(new Runnable(){
			@Override
			public void run() {
				app_listener.dismissDialog(dialog_id);
			}
		});
	}
	
	public void dismissDialogNow(int dialog_id){
		if(app_listener != null){
			app_listener.dismissDialog(dialog_id);
		}
	}
	
	public Scene getScene(int scene_id) {		
		return (app_listener == null)? null : app_listener.getScene(scene_id);
	}
	
	public Scene getSceneCurrent() {		
		return (app_listener == null)? null : app_listener.getCurrentScene();
	}
	
	
	public static interface EditTextResultListener {
		public abstract void setText(String result_text);
	}
	
	public static interface TutorialStepListener {
		public abstract void onTutorialStepChanged(int tutorial_step);
	}
	
}
