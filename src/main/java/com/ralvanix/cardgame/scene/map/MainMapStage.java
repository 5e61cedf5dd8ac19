/*
 * Hosts three map sub-stages (normal, activity and special) and keeps exactly one visible at a
 * time. The chosen map is stored in GamePreferences, so a later show() without data reopens it.
 * The sub-stages report back through notifyUIEvent, which either switches maps or forwards certain
 * ids to this stage's own listener. init() only passes the call on to the three sub-stages.
 */
package com.ralvanix.cardgame.scene.map;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.scene.GameStage;
import com.ralvanix.cardgame.utils.LogUtils;

public class MainMapStage extends GameStage implements GameStage.UICallBack
{
	private MapNormalStage 		normal_stage;
	private MapSpecialStage 	special_stage;
	private MapActivityStage 	activity_stage;
	private int 				init_map;
	
	public MainMapStage(Scene scene, float width, float height, SpriteBatch batch) 
	{
		super(scene, width, height, batch);
		
		normal_stage = null;
		special_stage = null;
		activity_stage = null;
		init_map = -1;

		normal_stage = new MapNormalStage(scene, width, height, batch);
		special_stage = new MapSpecialStage(scene, width, height, batch);
		activity_stage = new MapActivityStage(scene, width, height, batch);
		
		normal_stage.setUICallBackListener(this);
		special_stage.setUICallBackListener(this);
		activity_stage.setUICallBackListener(this);
		
		addStage(normal_stage);
		addStage(special_stage);
		addStage(activity_stage);
		
		// The stored choice replaces the -1 set above, and show() falls back to it when no map is
		// passed.
		init_map = GamePreferences.getInitMap();
	}

	/**
	 * Saves map before anything else, then hides all three sub-stages and makes only the matching
	 * one visible. A map outside 0..2 is still saved but leaves every sub-stage hidden.
	 */
	private void changeToStage( int map, int map_big , long bubble, boolean change_to_big, boolean show_action)
	{		
		GamePreferences.setInitMap(map);
		this.init_map = map;
	
		normal_stage.visible = false;
		special_stage.visible = false;
		activity_stage.visible = false;
		
		LogUtils.out( "====change to map: "+map+"  "+map_big+" "+change_to_big+"  "+show_action);			
		
		// 0 = normal, 1 = activity, 2 = special
		switch( map )
		{
			case 0:
				normal_stage.visible = true;
				normal_stage.show(map_big, bubble, change_to_big, show_action);
				break;
			case 1:
				activity_stage.visible = true;
				activity_stage.show(map_big, bubble, change_to_big, show_action);
				break;
			case 2:
				special_stage.visible = true;
				special_stage.show(map_big, bubble, change_to_big, show_action);
				break;				
		}
	}
	
	@Override
	public void notifyUIEvent( int unique_id, int event, long bubble, long extra_y , long extra_z, Object extra ) 
	{	
		// Ids 9, 11 and 13 switch to normal (0), special (2) and activity (1), with map_big 0,
		// change_to_big true and no show animation.
		switch( unique_id )
		{
			case 9:
				changeToStage( 0, 0, bubble, true, false );
				break;
			case 11:
				changeToStage( 2, 0, bubble, true, false );
				break;
			case 13:
				changeToStage( 1, 0, bubble, true, false);
				break;
			case 19:
				// Passed up with fixed arguments, so the incoming event and bubble values are
				// dropped.
				ui_listener.notifyUIEvent(19, -1, 0, 0, 0, null);
				break;				
			case 21:
				ui_listener.notifyUIEvent(21, -1, 0, 0, 0, null);
				break;				
		}	
	}
	
	@Override	
	public void init() 
	{
		normal_stage.init();
		special_stage.init();
		activity_stage.init();		
	}

	@Override
	public void show(int extra, long bubble, Object data, boolean show_action) 
	{
		AudioController.getInstance().playSound(SoundContants.SOUND_MENU_ANIMATION);
		
		LogUtils.out("====main map stage extra: " + extra + "  bubble:" + bubble + "  data:" + data  );	
		
		int map = init_map;
		if( data != null )
		{
			try
			{
				// An Integer in data overrides the stored map. Any other type throws
				// ClassCastException, which is caught and logged, and map keeps init_map.
				map = (Integer) data;
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}	
		
		int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
		// Tutorial steps 0 through 12 pin the normal map. For example, step 5 gives map 0 whatever
		// data held.
		if( tutorial_step >= 0 && tutorial_step <=12 )
		{
			map = 0;
		}
		
		// extra becomes map_big, and change_to_big is true unless bubble equals 1. The sub-stage
		// always receives bubble 0.
		changeToStage( map, extra, 0, bubble != 1, true );		
	}

	@Override
	public void setButtonClickListener(ButtonActor.ButtonClickListener listener) {	

	}
}
