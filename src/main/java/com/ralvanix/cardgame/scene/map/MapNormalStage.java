/*
 * Drives the quest map screen, which has two views that share one layout. The big view draws every
 * chapter node on a horizontally scrolled picture, with dotted paths between them, and reveals
 * only the nodes the player's saved progress has reached. The small view lists the stages of one
 * chapter in a vertical scroll list. showList rebuilds whichever view is chosen. click and
 * onItemClick react to taps, and show picks the first view from its data argument. init must run
 * before any of these, because they all use the actors it creates.
 */
package com.ralvanix.cardgame.scene.map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogBuyStrength;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.BitmapFontInfo;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.ScrollXGroup;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ItemGroup;
import com.ralvanix.cardgame.engine.actor.ItemImageActor;
import com.ralvanix.cardgame.engine.actor.ItemNinePatchActor;
import com.ralvanix.cardgame.engine.actor.ItemSpriteButtonActor;
import com.ralvanix.cardgame.engine.actor.ItemTextActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.MapData;
import com.ralvanix.cardgame.model.MapItem;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.GameStage;
import com.ralvanix.cardgame.scene.MainBossTips;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.PoolManager;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;

/**
 * Works as the stage itself, as the tap listener for its buttons and map nodes, and as the item
 * listener for the stage list. It also registers itself with ItemManager when a strength purchase
 * dialog opens.
 */
public class MapNormalStage extends GameStage implements ScrollVGroup.OnItemClickListener, ButtonActor.ButtonClickListener, ItemManager.StrengthRefreshListener{
	/**
	 * Holds x,y pairs for the chapter nodes, offset from the map picture's origin. Chapter i reads
	 * pos[i*2] and pos[i*2+1]; for example, chapter 2 sits at 550.434, 198.424 before the 18/137
	 * shift applied in init.
	 */
	private static float pos[] = {507.674f, 38.9493f, 
		524.848f, 117.109f, 550.434f, 198.424f, 362.569f, 130.078f,
		264.369f, 44.4036f, 91.2598f, 9.3192f, 84.8633f, 138.872f, 
		210.58f, 239.656f, 248.66f, 339.64f, 436.152f, 342.537f,
		629.904f, 280.536f, 732.074f, 21.4425f, 1005.34f, 45.1298f,
		817.031f, 125.743f, 843.031f, 253.602f, 1006.01f, 172.638f,
		1016.53f, 310.382f};
	
	/**
	 * Each row holds x,y pairs for the dots drawn between two chapter nodes. Row 0 starts just
	 * above node 0 (507,38) and climbs toward node 1 (524,117), so row i lies on the path from
	 * node i to node i+1.
	 */
	private static float[][] pos_small = {
		{518.931f, 64.2265f, 523.487f, 82.8027f, 527.693f, 103.131f},
		{534.353f, 143.438f, 538.208f, 158.860f, 543.115f, 172.880f, 549.074f, 185.848f},
		{537.157f, 200.218f, 522.436f, 196.012f, 508.416f, 193.559f, 494.046f, 189.002f, 
		 477.923f, 183.745f, 462.852f, 178.487f, 448.482f, 171.828f, 434.532f, 166.430f, 
		 420.057f, 159.666f, 405.056f, 152.446f, 389.739f, 145.155f},
		{357.116f, 122.115f, 347.092f, 109.392f, 338.224f, 96.6688f, 328.200f, 85.1025f, 
		 316.634f, 73.9218f, 302.754f, 64.2832f, 289.260f, 55.4157f},
		{248.778f, 49.6326f, 233.742f, 46.5482f, 218.320f, 43.4639f, 201.742f, 37.2952f, 
		 185.549f, 31.5120f, 168.585f, 28.4277f, 152.393f, 24.1867f, 136.200f, 19.9457f, 
		 120.778f, 18.0180f},
		{90.9182f, 34.3205f, 82.4508f, 48.5244f, 79.0107f, 68.8899f, 79.1394f, 84.4087f, 
		 82.1641f, 102.551f, 87.6408f, 121.729f },
		{196.344f, 245.874f, 178.995f, 242.404f, 163.188f, 231.609f, 148.923f, 218.500f,
		 135.814f, 206.549f, 123.862f, 192.284f, 110.754f, 175.320f},
		{220.427f, 271.908f, 224.113f, 289.288f, 228.327f, 306.141f, 236.753f, 320.361f, 
		 244.653f, 332.474f},
		{274.410f, 347.484f, 287.576f, 345.640f, 303.075f, 342.405f, 319.176f, 341.615f, 
		 335.503f, 339.320f, 350.024f, 338.341f, 366.350f, 337.965f, 381.472f, 338.340f, 
		 395.880f, 338.377f, 411.530f, 339.316f, 424.959f, 341.8f},
		{462.611f, 354.273f, 477.287f, 360.482f, 493.093f, 365.562f, 511.720f, 369.514f,
		 528.090f, 366.127f, 541.073f, 354.273f, 558.007f, 347.499f, 574.941f, 341.854f, 
		 589.618f, 332.258f, 607.681f, 319.275f, 623.486f, 302.341f},
		{648.323f, 263.393f, 655.661f, 247.023f, 661.306f, 228.960f, 666.951f, 210.896f,
		 670.337f, 191.704f, 674.853f, 171.948f, 679.369f, 152.191f, 684.449f, 134.693f,
		 690.094f, 118.323f, 696.303f, 98.0017f, 704.770f, 79.3741f, 713.237f, 60.182f, 
		 722.269f, 44.3767f},
		{760.553f, 28.2075f, 781.024f, 29.4336f, 799.534f, 33.0279f, 820.288f, 36.1478f, 839.600f,
		 35.5169f, 863.178f, 31.0561f, 888.032f, 28.5070f, 912.885f, 25.0021f, 936.145f, 20.5412f, 
		 960.042f, 21.1786f, 980.435f, 26.5953f, 998.597f, 34.8797f},
		{995.092f, 55.5906f, 979.160f, 63.5564f, 958.768f, 70.5663f, 931.047f, 80.4438f, 906.194f,
		 90.0028f, 886.439f, 99.5617f, 866.365f, 111.988f, 846.896f, 121.229f},
		{827.524f, 155.131f, 833.036f, 170.680f, 838.198f, 186.580f, 841.830f,
		 203.435f, 844.061f, 220.323f, 845.017f, 238.485f},
		{875.318f, 253.644f, 893.894f, 235.769f, 910.367f, 219.295f, 927.542f, 204.925f,
		 946.819f, 191.256f, 965.395f, 180.741f, 987.827f, 174.432f},
		{993.785f, 191.256f, 982.219f, 202.472f, 976.260f, 219.996f, 977.662f, 237.521f, 
		 983.621f, 254.345f, 992.734f, 270.818f, 1002.20f, 285.539f, 1009.56f, 298.507f}
	};

	/**
	 * Values for map_kind and the first argument of showList: 0 shows the chapter map and 1 shows
	 * one chapter's stage list.
	 */
	private static final int STATE_BIG = 0;
	private static final int STATE_SMALLL = 1;
	
	private float[] region_offset_x = {0,100,200,300};
    private float[] region_offset_y = {0,12,12,12};
    private float[] font_offset_x = {60,230,400,340};
    private float[] font_offset_y = {50,50,70,30};
	
	
	private TextureRegion[] regions;
	private TextureRegion lock;
	private Sprite sprite_new;
    private Sprite map_passed;
    private Sprite map_passed_un;
	
	private ScrollVGroup map_small_list;
	private ItemSpriteButtonActor[] maps_big = new ItemSpriteButtonActor[DataCenter.MAP_BIG_COUNT];
	private ItemSpriteButtonActor[][] maps_small = new ItemSpriteButtonActor[DataCenter.MAP_BIG_COUNT][];
	private ItemNinePatchActor[] maps_big_name_background = new ItemNinePatchActor[DataCenter.MAP_BIG_COUNT];
	private ItemTextActor[] maps_big_name = new ItemTextActor[DataCenter.MAP_BIG_COUNT];
	private ItemImageActor arrow_down;
	/**
	 * Records the chapter that last got the bounce animation, so repeated showList calls do not
	 * restart the bounce on the same node.
	 */
	private int animation_map_id = -1;
	private Sprite region_star;
	private Sprite region_star_un;
	private BitmapFontInfo[] fonts_sta_un;
	private BitmapFontInfo[] fonts_sta;
	
	private ScrollXGroup map_big_list;
	/**
	 * Holds the chapter that the big view scrolls to, with -1 meaning none has been chosen yet.
	 * onItemClick sets it to the chapter just played, and showList fills it in when it is unset.
	 */
	private int last_touch_index = -1;
	private XButtonActor button_special;
	private XButtonActor button_normal;
	private XButtonActor button_activity;
	private ImageActor button_activity_bg;
	private XButtonActor button_back;
	private XButtonActor button_next;
	private Actor title;
	
	/**
	 * Stores the view last built by showList, and show reads it afterwards.
	 */
	private int map_kind;
	/**
	 * Holds the chapter whose stages the small view lists. Chapter taps, the next button and show
	 * all change it.
	 */
	private int map_big_id = 0;
	
	private Group root_group;

	public MapNormalStage(Scene scene, float width,
			float height, SpriteBatch batch) {
		super(scene, width, height, batch);
	}

	@Override
	public void click(Actor actor, float x, float y) {
		// The click sound plays before any branch, so every tap routed here makes it, including
		// taps that only show an unlock hint.
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		if(actor == button_special){
			// The hard mode button stays tappable below level 10, although showList greys it out.
			// Below that level it only adds the unlock hint actor for level 10, when Utils returns
			// one.
			if(ItemManager.getInstance().getLevel() >= 10){
				ui_listener.notifyUIEvent(11, -1, -1, -1, -1, null);
			}else{
	    		Actor temp_actor = Utils.addUnlockActorInfo(0, 10);
	    		if(temp_actor != null){
	    			addActor(temp_actor);
	    		}
			}
		}else if(actor == button_next){
			// Advances one chapter and clamps at the last chapter index. Tapping next on the last
			// chapter therefore just rebuilds the same list.
			map_big_id++;
			if(map_big_id >= DataCenter.MAX_MAP_DATA_BIG_COUNT) map_big_id = DataCenter.MAX_MAP_DATA_BIG_COUNT-1;
			showList(1,map_big_id);
			// Using next also marks tutorial 460 as seen, so the stage list will not offer that
			// tutorial again.
			DoodleHelper.getInstance().setTutorialStep(0, 1);
			GamePreferences.setTutorialShowed(460, true);
			
		}else if(actor == button_activity){
			if(ItemManager.getInstance().getLevel() >= 20){
				ui_listener.notifyUIEvent(13,-1,0,-1,-1,null);
			}else{
	    		Actor temp_actor = Utils.addUnlockActorInfo(0, 20);
	    		if(temp_actor != null){
	    			addActor(temp_actor);
	    		}
			}
		}else{
			// Tests the chapter nodes before the back button and button ids, and the return after
			// a match keeps a node tap from reaching those checks.
			for(int i=0;i<DataCenter.MAP_BIG_COUNT;i++){
				if(actor == maps_big[i]){
					map_big_id = i;
					DoodleHelper.getInstance().setTutorialStep(0, 1);
					
					// Gdx.app.postRunnable runs the rebuild on the render thread before the next
					// frame, after this tap's handling has finished. Because the runnable reads
					// the field, it uses whatever map_big_id holds at that moment.
					Gdx.app.postRunnable(new Runnable(){
						@Override
						public void run() {
							showList(1,map_big_id);
						}});
					
					if(map_big_id > 0 && !Textures.getInstance().checkCardMapExist(1, 1)){
						getScene().getLeaveSceneListener().popDialog(34, true);
					}
					
					return;
				}
			}
			// Back returns to the chapter map, and -1 is passed because the big view ignores its
			// extra argument.
			if(actor == button_back){
				showList(0,-1);
			}else{
				int button_id = ButtonUtils.getButtonUniqueId(actor);
				switch(button_id){
				// Case 16 has no break. After the optional jump to the profile stage for warning
				// type 24, it falls through and dismisses dialog 17, the same way cases 7 and 17
				// do.
				case 16:
					DialogWarning dialog = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
					if(dialog.getWarnType() == 24){
						((MainScene)DoodleHelper.getInstance().getCardGame().getScene(Var.SCENE_MAIN)).
						changeToStage(MainScene.STAGE_PROFILE, 8, -1, null);
					}	
				case 7:
				case 17:
					getScene().getLeaveSceneListener().dismissDialog(17);
					break;
				}
			}
		}
	}

	@Override
	public boolean keyUp(int keyCode) {
		// When a tutorial step is active, the key is reported as handled without doing anything.
		// With no tutorial (-1) it acts like a back tap while back is visible, and otherwise
		// returns false so the key goes on to other handlers.
		boolean handled = true;
		if(DoodleHelper.getInstance().getTutorialStep() == -1){
			if(button_back.visible){
				click(button_back, 1, 1);
			}else{
				handled = false;
			}
		}
		return handled;
	}

	@Override
	public void refresh() {
		// Only the stage list is rebuilt, so its stamina colours and locks match the current
		// strength. The chapter map is left alone.
		if(map_small_list.visible){
			showList(1,map_big_id);
		}
	}
	
	/**
	 * Rebuilds one of the two views. map_kind 0 lays out the chapter map from saved progress and
	 * ignores extra. map_kind 1 fills the list with the stages of chapter extra that the player
	 * may see. Both paths read progress from the same map_normal value and end by starting fade-in
	 * actions.
	 */
	public void showList(int map_kind, int extra){
		this.map_kind = map_kind;
		
		// The three mode buttons belong to the chapter map only, while back and next belong to the
		// stage list. Their background image follows the activity button's visibility.
		button_activity.visible = (map_kind == 0);
		button_special.visible = (map_kind == 0);
		button_normal.visible = (map_kind == 0);
		button_back.visible = (map_kind == 1);
		button_next.visible = (map_kind == 1);
		button_activity_bg.visible = button_activity.visible;
		final int level = ItemManager.getInstance().getLevel();
		// Below level 10 the hard button is tinted with the pressed colour, and below level 20 the
		// activity button is too, so locked modes look dim while staying tappable.
		if(level < 10){
			button_special.getColor().set(Var.touch_rxx,Var.touch_rxx,Var.touch_rxx,1.0f);
		}else{
			button_special.getColor().set(1.0f,1.0f,1.0f,1.0f);
		}
		if(level < 20){
			button_activity.getColor().set(Var.touch_rxx,Var.touch_rxx,Var.touch_rxx,1.0f);
		}else{
			button_activity.getColor().set(1.0f,1.0f,1.0f,1.0f);
		}
		
		
		if(map_kind == STATE_BIG){
			map_big_list.setVisible(true);
			map_small_list.setVisible(false);
			
			final MapData[] map_data = DataCenter.map_data_big;
			// progress is stored as big*1000+small above the two lowest digits
			final int map_player_max = (ItemManager.getInstance().getUser().map_normal%100000000)/100;
			int map_player_big_max = map_player_max/1000;
			int map_player_small_max = map_player_max%1000;
			// Once progress passes the last chapter, it is pinned to that chapter with its stage
			// count, so every node is later drawn as cleared.
			if(map_player_big_max >= DataCenter.MAX_MAP_DATA_BIG_COUNT){
				map_player_big_max = DataCenter.MAX_MAP_DATA_BIG_COUNT-1;
				map_player_small_max = DataCenter.map_data_small_count[map_player_big_max];
			}
			// Everything on the map starts hidden. The steps below then reveal the nodes up to the
			// player's progress, plus the dots that lead from each cleared chapter.
			for(int i=0;i<DataCenter.MAP_BIG_COUNT;i++){
				maps_big[i].setVisible(false);
				maps_big_name[i].setVisible(false);
				maps_big_name_background[i].setVisible(false);
				if(i < maps_small.length && maps_small[i] != null){
					for(int j=0;j<maps_small[i].length;j++){
						maps_small[i][j].setVisible(false);
					}
				}
			}
			// The dots after every chapter before the current one are shown, because those paths
			// have been walked.
			for(int i=0;i<map_player_big_max;i++){
				if(i < maps_small.length && maps_small[i] != null){
					for(int j=0;j<maps_small[i].length;j++){
						maps_small[i][j].setVisible(true);
					}
				}
			}
			// Reached when the current chapter's last stage is cleared and it is not the final
			// chapter. Chapter i = big+1 is then newly open, so it gets the dots leading to it,
			// the arrow, the unplayed sprite, names that fade in after about one second, and a
			// single bounce.
			if(map_player_small_max == DataCenter.map_data_small_count[map_player_big_max]
				&& map_player_big_max != DataCenter.MAX_MAP_DATA_BIG_COUNT-1){
				int i = map_player_big_max;
				i = i+1;
				if(map_player_big_max < maps_small.length && maps_small[map_player_big_max] != null){
					for(int j=0;j<maps_small[map_player_big_max].length;j++){
						maps_small[map_player_big_max][j].setVisible(true);
					}
				}
				arrow_down.setPosition(pos[i*2]+18,pos[i*2+1]+207);
				maps_big_name_background[i].setVisible(true);
				maps_big_name[i].setVisible(true);
				maps_big[i].setVisible(true);
				maps_big[i].setForeSprite(map_passed_un);
				maps_big_name[i].setText(map_data[i].name);
				maps_big_name_background[i].setWidth(maps_big_name[i].getWidth()+10);
				
				maps_big_name_background[i].clearActions();
				maps_big_name[i].clearActions();
				maps_big_name_background[i].getColor().a = 0;
				maps_big_name[i].getColor().a = 0;
				maps_big_name_background[i].addAction(Actions.sequence(Actions.delay(1f),Actions.fadeIn(0.2f)));
				maps_big_name[i].addAction(Actions.sequence(Actions.delay(1.1f),Actions.fadeIn(0.2f)));
				
				if(animation_map_id != i){
					animation_map_id = i;
					Utils.addActorBounceAction(maps_big[i],true);
				}
				// The view moves on to the new chapter only if the selection is unset or still on
				// the chapter just finished, so a chapter the player picked earlier is kept.
				if(last_touch_index == -1 || last_touch_index == i-1){
					last_touch_index = i;
				}
			}
			// Reveals the current chapter and every chapter before it. Chapters below the current
			// one, or a current one with all its stages cleared, use the cleared sprite with their
			// actions reset. Otherwise the current chapter keeps the unplayed sprite, fades its
			// name in and receives the arrow and the bounce.
			for(int i=map_player_big_max;i>=0;i--){
				maps_big_name_background[i].setVisible(true);
				maps_big_name[i].setVisible(true);
				maps_big[i].setVisible(true);
				maps_big_name[i].setText(map_data[i].name);
				maps_big_name_background[i].setWidth(maps_big_name[i].getWidth()+10);
				if(i != map_player_big_max  
					|| map_player_small_max >= DataCenter.map_data_small_count[map_player_big_max]){
					maps_big[i].setForeSprite(map_passed);
					Utils.resetActorAttrs(maps_big_name_background[i]);
					Utils.resetActorAttrs(maps_big_name[i]);
					Utils.resetActorAttrs(maps_big[i]);
				}else{
					maps_big_name_background[i].clearActions();
					maps_big_name[i].clearActions();
					maps_big_name_background[i].getColor().a = 0;
					maps_big_name[i].getColor().a = 0;
					maps_big_name_background[i].addAction(Actions.sequence(Actions.delay(0.4f),Actions.fadeIn(0.2f)));
					maps_big_name[i].addAction(Actions.sequence(Actions.delay(0.4f),Actions.fadeIn(0.2f)));
					if(animation_map_id != i){
						animation_map_id = i;
						Utils.addActorBounceAction(maps_big[i],true);
					}
					arrow_down.setPosition(pos[i*2]+18,pos[i*2+1]+207);
					if(last_touch_index == -1){
						last_touch_index = i;
					}
					
					maps_big[i].setForeSprite(map_passed_un);
				}
			}
			// When nothing else chose a chapter, the last node is used. This index also bounds the
			// maps_big lookup just below.
			if(last_touch_index == -1){
				last_touch_index = maps_big.length-1;
			}
			
			// Scrolls so the chosen node sits at x 240 in the list; a node at x 518 gives an
			// offset of -278.
			map_big_list.setRelativeX(240-maps_big[last_touch_index].x);
			
			final int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
			// During tutorial steps 0 to 30 the map is reset, pinned to the first chapter, and
			// cannot be dragged, which keeps the guided node in view.
			if(tutorial_step >= 0 && tutorial_step <= 30){
				map_big_list.init();
				map_big_list.setRelativeX(240-maps_big[0].x);
				map_big_list.setDragXEnabled(false);
			}else{
				map_big_list.setDragXEnabled(true);
			}
			
			Utils.addActorFadeInAction(map_big_list,true);
			Utils.addActorFadeInAction(button_activity,true);
			Utils.addActorFadeInAction(button_special,true);
			Utils.addActorFadeInAction(button_normal,true);
			Utils.addActorFadeInAction(button_activity_bg,true);
			
			arrow_down.clearActions();
			arrow_down.getColor().a = 0;
			// The arrow fades in after 0.2 s, then bobs down 20 and back up for as long as the
			// view shows, at 0.6 s per cycle. clearActions first stops an earlier bob from
			// stacking.
			arrow_down.addAction(Actions.sequence(Actions.delay(0.2f),Actions.fadeIn(Var.time_fadein),
				Actions.forever(
						Actions.sequence(
								Actions.moveBy(0,-20,0.3f),
								Actions.moveBy(0,20,0.3f)
								)
					)));
		}else if(map_kind == STATE_SMALLL){
			map_big_list.setVisible(false);
			map_small_list.setVisible(true);
			
			// Each old item goes back to the pool before the list is cleared, so addMapItem can
			// reuse instances instead of building new ones.
			PoolManager pool = PoolManager.getInstance();
			ArrayList<ItemObject> list = map_small_list.getItemList();
			for(int i=0;i<list.size();i++){
				MapItem item = (MapItem)list.get(i);
				pool.releaseMapItem(item);
			}
			map_small_list.clear();
			map_small_list.init();
			// This id reaches onItemClick as scroll_stage_unique_id.
			map_small_list.unique_id = map_kind;
			
			final int map_normal = (ItemManager.getInstance().getUser().map_normal%100000000)/100;
			final int map_big = map_normal/1000;
			final int map_small = map_normal%1000;
			final MapData[] map_data = DataCenter.map_data_small[extra];
			final String sta = LocaleManager.getString("STA");
			final int strength = ItemManager.getInstance().getStrength();
			
			// Next can be tapped only when the player has moved past this chapter, or has cleared
			// all its stages and it is not the last chapter. For example, with progress 2035 and
			// 35 stages in chapter 2, next is enabled on chapter 2.
			if(map_big > extra || (map_big == extra && map_small == DataCenter.map_data_small_count[extra] && map_big != DataCenter.MAX_MAP_DATA_BIG_COUNT-1)){
				button_next.setTouchable(Touchable.enabled);
			}else{
				button_next.setTouchable(Touchable.disabled);
			}
			// Base used to build star keys. For example, chapter index 2 and stage index 4 give
			// 200000 + 500 = 200500 for getMapStar.
			final long map_pre = extra*100000L;
			// Stages are added from the highest down, so the newest stage reached sits first in
			// the list.
			for(int i=DataCenter.map_data_small_count[extra]-1;i>=0;i--){
				// For a chapter the player has not entered yet, only its first stage shows. In the
				// current chapter, stages above the reached index are skipped; in earlier
				// chapters, every stage shows.
				if((map_big < extra && i != 0)
					|| (map_big == extra && i > map_small)
						){
				    continue;
				}
				
				MapItem item = addMapItem(i+1);
				
				
				// Replaces the default fonts with the set whose stamina text is red when current
				// strength is below this stage's cost. Unaffordable stages still show and can be
				// tapped, and onItemClick then offers a strength purchase instead.
				if(strength < map_data[i].strength_need_normal){
					item.setBitmapFont(fonts_sta_un,font_offset_x,font_offset_y);
				}
				
				// The stage the player has reached but not cleared is marked new and gets no
				// stars. Stages already played show their saved star count, and both cases label
				// the stage as chapter-stage numbered from 1, for example "3-5".
				if((map_big < extra && i == 0)
					||(map_big == extra && i == map_small)){
					item.is_new = true;
					item.setTexts(new String[]{
						(extra+1)+"-"+(i+1),map_data[i].name,sta+map_data[i].strength_need_normal});
				}else{
					item.setMapStar(region_star,region_star_un, 
						GamePreferences.getMapStar((i+1)*100L+map_pre));
					item.setTexts(new String[]{
						(extra+1)+"-"+(i+1),map_data[i].name,sta+map_data[i].strength_need_normal});
				}
			}
			
			Utils.addActorFadeInAction(map_small_list,true);
			Utils.addActorFadeInAction(button_back,true);
			
			// The stage list tutorial appears only when no tutorial is running, it has not been
			// seen, the first chapter is open and map_normal is at least 300. Decoded, 300 means
			// stage 3 of chapter index 0.
			if(DoodleHelper.getInstance().getTutorialStep() == -1
				&& !GamePreferences.isTutorialShowed(460)
				&& map_big_id == 0 && ItemManager.getInstance().getUser().map_normal >= 300){
				DoodleHelper.getInstance().showTutorialInMainScene(460);
			}
		}
	}
	
	/**
	 * Takes a pooled item, resets it, gives it the shared sprites, regions and default fonts, then
	 * appends it to the list. Callers may then override the fonts, texts and stars on the returned
	 * item.
	 */
	private MapItem addMapItem(int map_id){
		MapItem item = PoolManager.getInstance().allocMapItem();
		item.init();
		item.clearActions();
		item.map_id = map_id;
		item.setTextureRegions(regions,region_offset_x,region_offset_y);
		item.setPadding(4, 0, 0, 0);
		item.setWidth(480);
		item.setHeight(80);
		item.lock = lock;
		item.sprite_new = sprite_new;
		item.setBitmapFont(fonts_sta,font_offset_x,font_offset_y);
		
		map_small_list.pushItem(item);
		return item;
	}

	@Override
	public void onItemClick(int scroll_stage_unique_id, int index, ItemObject item) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		final boolean is_tutorial;
		// Tutorial step 2 always prices the first stage of the first chapter, whatever row was
		// tapped.
		if(DoodleHelper.getInstance().getTutorialStep() == 2){
			is_tutorial = true;
		}else{
			is_tutorial = false;
		}
		final MapData map_data;
		if(is_tutorial){
			map_data = DataCenter.getMapData(0,0,1);
		}else{
			map_data = DataCenter.getMapData(0,this.map_big_id,((MapItem)item).map_id);
		}
		
		// Checks stamina first, then card space, then starts. When strength is too low, the buy
		// dialog opens and this stage is registered for strength refreshes; when the card count
		// has reached the maximum, dialog 24 opens instead.
		if(ItemManager.getInstance().getStrength() < map_data.strength_need_normal){
			DialogBuyStrength dialog = (DialogBuyStrength)getScene().getLeaveSceneListener().getDialog(29);
			dialog.init(1);
			ItemManager.getInstance().setStrengthRefreshListener(this);
			getScene().getLeaveSceneListener().popDialog(dialog, true);
		}else if(ItemManager.getInstance().getMaxCards() <= ItemManager.getInstance().getCurrentCardCount()){
	    	getScene().getLeaveSceneListener().popDialog(24, true);
		}else{
			GamePreferences.setMapNameLastPlayed(map_data.name);
			// Saves this chapter so the next build of the chapter map scrolls back to it.
			last_touch_index = map_big_id;
			DoodleHelper.getInstance().setTutorialStep(0, 1);
			// Stage 8 of the main scene receives the chosen chapter, stage and background before
			// UI event 21 fires.
			MainBossTips main_boss_tips = ((MainBossTips)((MainScene)getScene()).getStage(8));
			main_boss_tips.setMapInfo(0, this.map_big_id, ((MapItem)item).map_id, 
					map_data.background_id, -1);
			ui_listener.notifyUIEvent(21, -1, 0, 0, 0,null);
		}
		
		
	}

	@Override
	public void show(int extra, long bubble, Object data, boolean show_action) {
		// data is expected to be a Boolean. A null value or any other type throws inside the try,
		// is printed, and leaves show_big false, which opens the stage list for chapter extra.
		boolean show_big = false;
		try{
			Boolean ob = (Boolean)data;
			show_big = ob;
		}catch(Exception e){e.printStackTrace();}
		if(show_big){
			showList(STATE_BIG,-1);
		}else{
			map_big_id = extra;
			showList(STATE_SMALLL,extra);
		}
		
		// The whole screen slides in only when an animation is requested and the map is shown.
		// Otherwise just the title fades, along with the mode buttons if the map view is active.
		if(show_action == true && show_big == true){
			Utils.addActorSlideInAction(root_group,true);
		}else{
			Utils.addActorFadeInAction(title,true);
			if(map_kind == STATE_BIG){
				Utils.addActorFadeInAction(button_activity,true);
				Utils.addActorFadeInAction(button_special,true);
				Utils.addActorFadeInAction(button_normal,true);
				Utils.addActorFadeInAction(button_activity_bg,true);
			}
		}

	}

	
	@Override
	public void init() {
		// Actors are added to root_group in drawing order, so those added later appear on top of
		// earlier ones.
		root_group = new Group();
		addActor(root_group);
		TextureAtlas xatlas = Textures.getInstance().getUITextureAtlas2();
		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
		
		ImageActor bg = new ImageActor(xatlas.findRegion("bgmain"));
		bg.setPosition(0,112);
		root_group.addActor(bg);
		
		ImageActor ttbg = new ImageActor(xatlas.findRegion("ttbg"));
		ttbg.setPosition(0,552);
		root_group.addActor(ttbg);
		
		button_activity_bg = new ImageActor(atlas.findRegion("btbglive"));
		button_activity_bg.setPosition(366,620);
		root_group.addActor(button_activity_bg);

		title = Textures.getInstance().createActor(32,"ttquest");
		// The title's position depends on the type of actor createActor returns. A SpriteActor is
		// placed at the header origin, and any other actor at 240,632.
		if(title instanceof SpriteActor){
			title.setPosition(0,552);
		}else{
			title.setPosition(240,632);
		}
		root_group.addActor(title);
		
		
		TextureAtlas animation_atlas = Textures.getInstance().getAnimationAtlas();
		button_normal = Textures.getInstance().createXButtonActor(
				animation_atlas.findRegion("btbg"+0),18,"tnormal");
		button_normal.setDisableTextureRegion(animation_atlas.findRegion("btbgx"+0));
		button_normal.setButtonClickListener(this);
		button_normal.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		// The normal mode button cannot be tapped, so click never sees it.
		button_normal.setTouchable(Touchable.disabled);
		button_normal.setPosition(15,573);
		root_group.addActor(button_normal);
	
		button_special = Textures.getInstance().createXButtonActor(
				animation_atlas.findRegion("btbg"+1),18,"thard");
		button_special.setDownTextureRegion(animation_atlas.findRegion("btbgx"+1));
		button_special.setDisableTextureRegion(animation_atlas.findRegion("btbgx"+1));
		button_special.setButtonClickListener(this);
		button_special.setTouchColor(Var.touch_rxx,Var.touch_rxx,Var.touch_rxx);
		button_special.setPosition(377,573);
		root_group.addActor(button_special);
		
		button_activity = Textures.getInstance().createXButtonActor(
				animation_atlas.findRegion("btbg"+2),18,"tlive");
		button_activity.setDownTextureRegion(animation_atlas.findRegion("btbgx"+2));
		button_activity.setDisableTextureRegion(animation_atlas.findRegion("btbgx"+2));
		button_activity.setButtonClickListener(this);
		button_activity.setTouchColor(Var.touch_rxx,Var.touch_rxx,Var.touch_rxx);
		button_activity.setPosition(377,633);
		root_group.addActor(button_activity);
		
		
		TextureRegion button_background = atlas.findRegion("btbgs");
		button_back = Textures.getInstance().createXButtonActor(
				button_background,18,"btback");
		button_back.setButtonClickListener(this);
		button_back.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		// Back shares its spot with normal, and next shares its spot with special. showList keeps
		// only one of each pair visible.
		button_back.setPosition(15,573);
		root_group.addActor(button_back);
		
		button_next = Textures.getInstance().createXButtonActor(
				button_background,18,"btnext");
		button_next.setButtonClickListener(this);
		button_next.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_next.setPosition(377,573);
		root_group.addActor(button_next);
		
  
		map_small_list = new ScrollVGroup(2);
		map_small_list.setDragXEnabled(false);
		map_small_list.setBound(18,137,426+18,402);
		map_small_list.unique_id = -1;
		map_small_list.setOnItemClickListener(this);
		map_small_list.setSideBar(atlas.findRegion("scrollbk"),null,4);
		map_small_list.setScrollable(true);
		map_small_list.setCamera(camera);
		root_group.addActor(map_small_list);
		

		map_big_list = new ScrollXGroup();
		map_big_list.setBound(18,137,426+18,405);
		// Every map actor lives in this one wide group, and the horizontal list scrolls it. The
		// touch bound is larger than the group so taps anywhere on the scrolled picture reach it.
		final ItemGroup item_group = new ItemGroup();
		item_group.setWidthAndHeight(1107,401);
		item_group.setTouchBound(0,0,1600,800);
		
		TextureAtlas map_atlas = Textures.getInstance().getMapNormalAtlas();
		
		ItemImageActor bg1 = new ItemImageActor(Textures.getInstance().getUITextureAtlas2().findRegion("mp1"));
		bg1.setPosition(18,132);
		item_group.addActor(bg1);
		
		ItemImageActor bg2 = new ItemImageActor(map_atlas.findRegion("mp0"));
		bg2.setPosition(118,132);
		item_group.addActor(bg2);
		
		map_passed = map_atlas.createSprite("mpassed");
		map_passed_un = map_atlas.createSprite("mpassedun");
		
		for(int i=0;i<DataCenter.MAP_BIG_COUNT;i++){
			maps_big[i] = new ItemSpriteButtonActor(null,map_passed);
			maps_big[i].setPosition(18+pos[i*2],137+pos[i*2+1]);
			// Widens each node's tap area 50 units past its origin on the left and bottom, making
			// small nodes easier to hit.
			maps_big[i].setTouchBound(-50,-50,100,100);
			maps_big[i].setButtonClickListener(this);
			maps_big[i].setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			item_group.addActor(maps_big[i]);
		}
		
		Sprite mapx = atlas.createSprite("mpx");
		// maps_small gets one row for each row of pos_small, so maps_small must have at least that
		// many slots. Dots cannot be tapped, so taps go on to the nodes below them.
		for(int i=0;i<pos_small.length;i++){
			int m = pos_small[i].length/2;
			maps_small[i] = new ItemSpriteButtonActor[m];
			for(int j=0;j<m;j++){
				maps_small[i][j] = new ItemSpriteButtonActor(null,mapx);
				maps_small[i][j].setPosition(pos_small[i][j*2]+18,
						pos_small[i][j*2+1]+137);
				maps_small[i][j].setTouchable(Touchable.disabled);
				item_group.addActor(maps_small[i][j]);
			}
		}
		
		NinePatch maps_name_background = map_atlas.createPatch("shadow");
		for(int i=0;i<DataCenter.MAP_BIG_COUNT;i++){
			maps_big_name_background[i] = new ItemNinePatchActor(maps_name_background,100,26);
			maps_big_name_background[i].setPosition(pos[i*2]+28,pos[i*2+1]+180);
			item_group.addActor(maps_big_name_background[i]);
		}
		
		BitmapFont font = Textures.getInstance().getBitmapFont(3);
		for(int i=0;i<DataCenter.MAP_BIG_COUNT;i++){
			maps_big_name[i] = new ItemTextActor(font,"",300);
			maps_big_name[i].setHAlignment(BitmapFont.HAlignment.CENTER);
			// The name text box is 300 wide and centred, and moving it left by 150 puts its centre
			// at pos+28. The background starts at pos+28 and showList resizes it to the text width
			// plus 10.
			maps_big_name[i].setPosition(pos[i*2]+28-150,pos[i*2+1]+175);
			item_group.addActor(maps_big_name[i]);
		}
		
		arrow_down = new ItemImageActor(atlas.findRegion("arrdown"));
		// The arrow is added last so it is drawn above the nodes. showList sets its position each
		// time it builds the map.
		item_group.addActor(arrow_down);
		
		map_big_list.addItem(item_group);
		// Scrolling is limited so the 1107-wide map never leaves a gap in the 444-wide window.
		// Drag x therefore stays between -663 and 0.
		map_big_list.setDragXMaxBound(444-item_group.getWidth(),0);
		root_group.addActor(map_big_list);
		
		
		sprite_new = atlas.createSprite("mpnew");
		region_star = atlas.createSprite("mpstar0");
		region_star_un = atlas.createSprite("mpstar1");
		BitmapFont font_a = Textures.getInstance().getBitmapFont(2);
		BitmapFont font_b = Textures.getInstance().getBitmapFont(3);
		// Each stage item uses three text fields, filled by setTexts as label, name and stamina
		// cost. The first two are centred and the cost is right-aligned.
		fonts_sta = new BitmapFontInfo[3];
		fonts_sta_un = new BitmapFontInfo[3];
		for(int i=0;i<fonts_sta.length;i++){
			fonts_sta[i] = new BitmapFontInfo();
			fonts_sta_un[i] = new BitmapFontInfo();
		}
		fonts_sta[0].font = font_b;
		fonts_sta[0].alignment = BitmapFont.HAlignment.CENTER;
		fonts_sta[1].font = font_b;
		fonts_sta[1].alignment = BitmapFont.HAlignment.CENTER;
		fonts_sta[2].font = font_a;
		fonts_sta[2].alignment = BitmapFont.HAlignment.RIGHT;
		
		fonts_sta_un[0].font = font_b;
		fonts_sta_un[0].alignment = BitmapFont.HAlignment.CENTER;
		fonts_sta_un[1].font = font_b;
		fonts_sta_un[1].alignment = BitmapFont.HAlignment.CENTER;
		fonts_sta_un[2].font = font_a;
		// Only the stamina field differs in this second set: it is red, marking stages the player
		// cannot afford.
		fonts_sta_un[2].setColor(1, 0, 0);
		fonts_sta_un[2].alignment = BitmapFont.HAlignment.RIGHT;
		
		String[] region_name = new String[]{
				"bkmap",
		};
		
		regions = new TextureRegion[region_name.length];
		for(int i=0;i<region_name.length;i++){
			regions[i] = atlas.findRegion(region_name[i]);
		}
		lock = atlas.findRegion("lock");
		
	}

}
