/*
 * Shows the activity (event) map screen as two views that share one scrolling list: a top view
 * with one row per map group, and a detail view with the maps of one chosen group. The map list
 * comes from a server request made in show when the cached list is missing, flagged stale or older
 * than five minutes. The response is sorted and then drawn by showList. Clicking a group row
 * rebuilds the list as that group's detail view. Clicking a detail row checks strength and card
 * capacity before handing the chosen map to the boss-tips stage. init must run before show, since
 * showList and addMapItem use the actors, fonts and regions it creates.
 */
package com.ralvanix.cardgame.scene.map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogBuyStrength;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.BitmapFontInfo;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ItemGroup;
import com.ralvanix.cardgame.engine.actor.ItemImageActor;
import com.ralvanix.cardgame.engine.actor.ItemSpriteActor;
import com.ralvanix.cardgame.engine.actor.ItemTextActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.MapData;
import com.ralvanix.cardgame.model.MapItem;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.GameStage;
import com.ralvanix.cardgame.scene.MainBossTips;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.PoolManager;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class MapActivityStage extends GameStage implements
		ScrollVGroup.OnItemClickListener, ButtonActor.ButtonClickListener, Communication.SocketCallBack, ItemManager.StrengthRefreshListener {

	/**
	 * Values of map_kind, also stored in map_list.unique_id so onItemClick can tell which view a
	 * clicked row came from.
	 */
	private static final int STATE_BIG = 0;
	private static final int STATE_SMALLL = 1;

	/**
	 * One day in milliseconds. It decides whether a type 1 event shows a clock range or a day
	 * count, and it divides the remaining time into days.
	 */
	private static final long DAY_TIME = 24L * 3600L * 1000L;

    /**
     * When true, every row built by showList is made touchable, after all start-time, cooldown and
     * strength checks.
     */
    private static boolean ALL_OPEN = false;
    
    /**
     * X and Y offsets for the two regions in regions_small (frame and icon) on detail rows. Group
     * rows use region_offset_big_x in place of the X array.
     */
    private float[] region_offset_x = new float[] {
    	0f, 43f
    };
    
    private float[] region_offset_y = new float[] {
    	0f, 27f
    };

    private float[] region_offset_big_x = new float[] {
        	0f, 55f
        };
    
    private BitmapFontInfo[] fonts_sta;
    /**
     * Offsets for the four text slots of a row, in order: number, name, time, strength. Both font
     * arrays are indexed the same way.
     */
    private float[] font_offset_x = new float[] {
    	70f, 230f, 100f, 400f
    };
    private float[] font_offset_y = new float[] {
        	50f, 50f, 70f, 70f
        };
    
    /**
     * Same fonts as fonts_sta except that slot 3 (the strength cost) is red. It is used for rows
     * the player lacks strength for.
     */
    private BitmapFontInfo[] fonts_sta_un;
    
    public MapActivityStage(Scene scene, float viewportWidth,
			float viewportHeight, SpriteBatch batch) {
		super(scene, viewportWidth, viewportHeight, batch);
	}
    
    private ArrayList<MapData> map_data_list;
    
    /**
     * Group id of the detail view currently shown. It is set when a group row is clicked and
     * reused by refresh and showMapList.
     */
    private int map_big_id;
    /**
     * Taken from the Boolean passed to show. When true, show returns to the group view; when
     * false, it rebuilds the last view kind.
     */
    private boolean show_big = true;
    
    @Override
    public boolean keyUp(int keycode) {
    	// While a tutorial step is active (step other than -1), the key is consumed and nothing
    	// happens. Otherwise back closes the detail view, or the key passes on (false) when the
    	// back button is hidden.
    	boolean ret = true;
    	if (DoodleHelper.getInstance().getTutorialStep() == -1) {
    		if (button_back.visible) {
	    		click(button_back, 1, 1);
	    	} else {
	    		ret = false;
	    	}
    	}
    	return ret;
    }
    
    @Override
	public void click(Actor actor, float xx, float yy) {
    	
    	// Each click plays the button sound, including clicks on dialog buttons that only close a
    	// dialog.
    	AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);

    	if (actor == button_special) {
    		// The special button is gated at player level 10. Below that, a level-unlock notice
    		// actor is added instead, and showList tints the button.
    		if (ItemManager.getInstance().getLevel() >= 10) {
	    		ui_listener.notifyUIEvent(11, -1, -1, -1, -1, null);
	    	} else {
	    		Actor temp_actor = Utils.addUnlockActorInfo(0, 10);
	    		if (temp_actor != null) {
	    			addActor(temp_actor);
	    		}
	    	}
    	} else if (actor == button_normal) {
    		ui_listener.notifyUIEvent(9, -1, -1, -1, -1, null);
    	} else if (actor == button_back) {
    		showList(STATE_BIG, -1);
    	} else {
			// Any other actor is taken to be a button of the shared warning dialog, which is id
			// 17. Each branch closes that dialog.
			int button_id = ButtonUtils.getButtonUniqueId(actor);
			switch (button_id) {
				case 7:
					getScene().getLeaveSceneListener().dismissDialog(17);
					break;
				case 16:
					DialogWarning dialog = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
					// Warning type 24 sends the player to the main scene's profile stage before
					// the dialog closes.
					if (dialog.getWarnType() == 24) {
						MainScene main_scene = (MainScene) DoodleHelper.getInstance().getCardGame().getScene(Var.SCENE_MAIN);
						main_scene.changeToStage(MainScene.STAGE_PROFILE, 8, -1L, null);
					}
					getScene().getLeaveSceneListener().dismissDialog(17);
					break;
				case 17:
					getScene().getLeaveSceneListener().dismissDialog(17);
				default:
					break;
			}
    	}
    }
    
    private MapComparator comparator = new MapComparator();
    
    /**
     * Orders maps by type descending, then by start time and id ascending.
     */
    private static class MapComparator implements Comparator<MapData> {
  	  @Override
  	  public int compare(MapData a, MapData b) {
  		// Never returns 0, so maps with equal type, start time and id still get an order. Example:
  		// type 2 before type 1; within type 1, start 500 before start 900.
  		int i = 1;
  		if (a.type == b.type) {
  			if (a.time_start == b.time_start) {
  				i = a.id > b.id ? 1 : -1;
  			} else {
  				i = a.time_start > b.time_start ? 1 : -1;
  			}
  		} else {
  			i = a.type > b.type ? -1 : 1;  
  		}
  		return i;
  	  }
  	}
    
    
    @Override
	public void refresh() {
    	// Only the detail view is rebuilt, which re-reads strength and time for its rows. The
    	// group view is left as it is.
    	if (map_kind == STATE_SMALLL) {
    		showList(STATE_SMALLL, map_big_id);
    	}
	}
    
    private int map_kind;

	public void showList(int map_kind, int map_big_id) {
		PoolManager pool = PoolManager.getInstance();
		int i = 0;
		int n = 0;
		
		// Pooled MapItems are handed back to PoolManager before clearing. Other list items, such
		// as the header group and the description text, are simply dropped and built fresh each
		// time.
		ArrayList<ItemObject> list = map_list.getItemList();
		i = 0;
		n = list.size();
		for (; i < n; i++) {
			ItemObject item = list.get(i);
			if (item instanceof MapItem) {
				pool.releaseMapItem((MapItem) item);
			}
		}
		map_list.clear();
		map_list.init();
		
		this.map_kind = map_kind;
		
		// Marks the list with the view kind; onItemClick receives it back as
		// scroll_stage_unique_id.
		map_list.unique_id = map_kind;
		button_normal.visible = map_kind == STATE_BIG;
		button_special.visible = map_kind == STATE_BIG;
		button_activity.visible = map_kind == STATE_BIG;
		button_activity_bg.visible = button_activity.visible;
		if (ItemManager.getInstance().getLevel() < 10) {
			button_special.getColor().set(Var.touch_rxx, Var.touch_rxx, Var.touch_rxx, 1);
		} else {
			button_special.getColor().set(1, 1, 1, 1);
		}
		
		// Back shows only in the detail view. It sits at the same position as button_normal, which
		// is hidden there, so the two never show together.
		button_back.visible = map_list.unique_id == 1;
		
		if (map_data_list != null) {
			
			if (map_kind == STATE_BIG) {
				
				// Group ids already given a row, so each group appears once, from its first entry
				// in the sorted list.
				HashSet<Integer> map_set = new HashSet<Integer>();
				MapItem item;
				MapData data;
				int map_big;
				long server_time = ItemManager.getInstance().getCurrentTimeMills();
				
				i = 0;
				n = map_data_list.size();
				for (; i < n; i++) {
					data = map_data_list.get(i);
					// Digits of the id give the group. Example: id 123456789 → 123456789 %
					// 100000000 = 23456789 → / 100000 = 234.
					map_big = (int) ((data.id % 100000000L) / 100000L);
					
					
					if (!map_set.contains(map_big)) {
						
						map_set.add(map_big);
						
						item = addMapItem(true, map_big);
						
						item.setStartTime(data.time_start);
						// A group whose first map has not started yet is not touchable. It shows a
						// countdown in a third text slot; started groups get only two texts.
						if (server_time < data.time_start) {
							item.setTouchable(Touchable.disabled);
							item.setTexts(new String[] {
									"",
									data.name.substring(0, data.name.length() - 6),
									Utils.formatTimeInDay((int) (data.time_start - server_time))
							});
						} else {
							item.setTexts(new String[] {
									"",
									data.name.substring(0, data.name.length() - 6),
							});
						}
						if (ALL_OPEN) {
							item.setTouchable(Touchable.enabled);
						}
					}
				}
				
				Utils.addActorFadeInAction(button_activity, true);
				Utils.addActorFadeInAction(button_special, true);
				Utils.addActorFadeInAction(button_normal, true);
				Utils.addActorFadeInAction(button_activity_bg, true);
				
			} else {
				
				Calendar calendar = Calendar.getInstance();
		    	
		    	String sta = LocaleManager.getString("STA");
				
				MapItem item;
				MapData data;
				String time;
				
				LogUtils.out("==activity big:" + map_big_id);
				
				TextureAtlas text_atlas = Textures.getInstance().getTextAtlas();
				TextureAtlas ui_atlas = Textures.getInstance().getUITextureAtlas2();
				
				// Optional header art for the group. It is skipped entirely when the atlas has no
				// "mpx" region for this id.
				TextureRegion region = ui_atlas.findRegion("mpx" + map_big_id);
				if (region != null) {
					float rwidth = region.getRegionWidth();
					float rheight = region.getRegionHeight();
					
					ItemGroup map_activity_group = new ItemGroup();
					map_activity_group.setWidthAndHeight(rwidth, rheight - 20f);
					// Centres the image in the 444-wide list. Example: a 400-wide region gets 22
					// of padding on each side.
					map_activity_group.setPadding((444f - rwidth) / 2f, (444f - rwidth) / 2f, 0f, 5f);
					map_list.pushItem(map_activity_group);
					
					ItemImageActor map_activity_big = new ItemImageActor(region);
					map_activity_big.setTouchable(Touchable.disabled);
					map_activity_group.addActor(map_activity_big);
					
					ItemSpriteActor map_activity_text = new ItemSpriteActor(text_atlas.createSprite("mpt" + map_big_id));
					map_activity_text.setTouchable(Touchable.disabled);
					map_activity_text.setPosition(2f, 35f);
					map_activity_group.addActor(map_activity_text);
				}
				
				long server_time = ItemManager.getInstance().getCurrentTimeMills();
				
				i = 0;
				n = map_data_list.size();
				for (; i < n; i++) {
					data = map_data_list.get(i);
					int big_id = (int) ((data.id % 100000000L) / 100000L);
					// Only maps of the chosen group get rows; they keep the sorted order, type
					// descending and then start time.
					if (big_id == map_big_id) {
					    item = addMapItem(false, data.id);
						item.setMapData(data);
						
					    int type = data.type;
					    
					    LogUtils.out(data.type + "  " + data.time_start + "  " + (server_time - data.time_start));
					    
						// Type 1 maps show a time window and have no cooldown. Every other type is
						// limited by time since data.last_time.
						if (type == 1) {
							
							long time_gap = data.time_end - data.time_start;
							
							// Time text: a countdown if not yet started, "HH:MM ~ HH:MM" in local
							// time if the event lasts under a day, otherwise whole days left
							// rounded up.
							if (data.time_start > server_time) {
								item.setTouchable(Touchable.disabled);
								time = Utils.formatTimeInDay((int) (data.time_start - server_time));
							} else if (time_gap < DAY_TIME) {
								//show date
					    		calendar.setTimeInMillis(data.time_start);
						    	time = formatTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
						    	calendar.setTimeInMillis(data.time_end);
						    	time += " ~ " + formatTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
							} else {
								//show rest time
								long xtime = data.time_end - ItemManager.getInstance().getServerTime();
								xtime = xtime < 0 ? 0 : xtime;
								// Days left is truncated and then incremented. Example: 30 hours
								// left → 30/24 = 1 → 2 days; 0 left (clamped) → 1 day.
								int days = (int) (xtime / DAY_TIME);
								days += 1;
								// Locale 0 builds the English text directly; other locales fill
								// the DAYS_LEFT template.
								if (Textures.getInstance().getLocale() == 0) {
									time = "" + days + (days == 1 ? " day" : " days") + " left";
								} else {
									time = Utils.formatString(LocaleManager.getString("DAYS_LEFT"), new int[]{days});
								}
							}
							// Too little strength switches the row to the red-cost fonts and
							// disables it. The strength is checked again on click in onItemClick.
							if (data.strength_need_normal > ItemManager.getInstance().getStrength()) {
								item.setBitmapFont(fonts_sta_un, font_offset_x, font_offset_y);
								item.setTouchable(Touchable.disabled);
							}
							item.setTexts(new String[] {
									"-" + ((data.id % 100000L) / 100L),
									data.name,
									time,
									sta + data.strength_need_normal
							});
						} else {
							if (data.time_start > server_time) {
								item.setTouchable(Touchable.disabled);
								item.setTexts(new String[] {
										"-" + ((data.id % 100000L) / 100L),
										data.name,
										Utils.formatTimeInDay((int) (data.time_start - server_time)),
										sta + data.strength_need_normal
								});
							} else {
								item.setTexts(new String[] {
										"-" + ((data.id % 100000L) / 100L),
										data.name,
										"",
										sta + data.strength_need_normal
								});
							}
							
							
							// Cooldown of 28,800,000 ms, which is eight hours, since
							// data.last_time. While it runs, the row is disabled and text slot 2
							// shows the remaining time in seconds, formatted by formatTimeInHour.
							long time_passed = server_time - data.last_time;
							LogUtils.out("map activity time_passed: " + time_passed + "  " + 28800000);
							if (time_passed >= 28800000L) {
								item.setTouchable(Touchable.enabled);
							} else {
								item.setTouchable(Touchable.disabled);
								item.setTextIndex(Utils.formatTimeInHour((int)((28800000L - time_passed) / 1000L)), 2);
							}
							if (data.strength_need_normal > ItemManager.getInstance().getStrength()) {
								item.setBitmapFont(fonts_sta_un, font_offset_x, font_offset_y);
								item.setTouchable(Touchable.disabled);
							}
						}
						
						if (ALL_OPEN) {
							item.setTouchable(Touchable.enabled);
						}
					}
				}
				
				// Localised description for the group, appended as the last, non-touchable list
				// item.
				BitmapFont bitmap_font = Textures.getInstance().getBitmapFont(3);
				String desp = LocaleManager.getString("MAP_DESP_" + map_big_id);
				LogUtils.out(desp);
				ItemTextActor map_activity_desp = new ItemTextActor(bitmap_font, desp, 408f);
				map_activity_desp.setHAlignment(BitmapFont.HAlignment.CENTER);
				map_activity_desp.setPadding(18f, 18f, 15f, 50f);
				map_activity_desp.setTouchable(Touchable.disabled);
				map_list.pushItem(map_activity_desp);
				
				Utils.addActorFadeInAction(button_back, true);
			}
			// The list fades in only when map data exists. Without data, the list stays cleared
			// and hidden until the server response calls showMapList.
			Utils.addActorFadeInAction(map_list, true);
		}
	}
    
    private MapItem addMapItem(boolean big, int map_id) {
    	// Items come from a pool, so init and clearActions wipe any state and animations left from
    	// earlier use before the row is set up again.
    	MapItem item = PoolManager.getInstance().allocMapItem();
		item.init();
		item.clearActions();
		item.map_id = map_id;
		if (big) {
			// Group rows and detail rows share the same two regions and differ only in the X
			// offsets.
			item.setTextureRegions(regions_small, region_offset_big_x, region_offset_y);
		} else {
			item.setTextureRegions(regions_small, region_offset_x, region_offset_y);
		}
		item.setPadding(4f, 0f, 0f, 0f);
		item.setWidth(480f);
		item.setHeight(80f);
		
		// The lock region and new-mark sprite are shared by every row, not copied.
		item.lock = lock;
		item.sprite_new = sprite_new;
		
		// Starts with the normal fonts; showList may replace them with fonts_sta_un.
		item.setBitmapFont(fonts_sta, font_offset_x, font_offset_y);
		
		map_list.pushItem(item);
		return item;
    }
    
    /**
     * Zero-pads both parts. Example: formatTime(9, 5) → "09:05"; formatTime(14, 30) → "14:30".
     */
    private String formatTime(int hour, int minute) {
    	String result;
    	if (hour < 10) {
    		result = "0" + hour;
    	} else {
    		result = "" + hour;
    	}
    	result += ":";
    	if (minute < 10) {
    		result += "0" + minute;
    	} else {
    		result += minute;
    	}
    	return result;
    }
    
	// ========================== 
    // ======== events ========== 
    // ==========================
	
	
    @Override
	public void onItemClick(int scroll_stage_unique_id, final int index,
			ItemObject item) {
    	
    	AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
    	
    	// A click in the group view opens that group's detail view. Any other view id is treated
    	// as a click on a detail row.
    	if (scroll_stage_unique_id == STATE_BIG) {
    		final int map_id = ((MapItem) item).map_id;
    		map_big_id = map_id;
    		DoodleHelper.getInstance().setTutorialStep(0, 1);
    		// The rebuild is posted to run later on the render thread, so the list is not cleared
    		// and refilled while it is still dispatching this click.
    		Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					showList(STATE_SMALLL, map_id);
				}
			});
    		
    		if (!Textures.getInstance().checkCardMapExist(1, 1)) {
    			getScene().getLeaveSceneListener().popDialog(34, true);
    		}
    	} else {
    		MapData map_data = getMapData(((MapItem) item).map_id);
    		if (map_data == null) {
        		LogUtils.out("couldn't get map data from event table!");
        		return;
    		}
    		// If strength is too low, the buy-strength dialog opens. This stage registers as the
    		// strength refresh listener, so it can be notified once strength changes.
    		if (ItemManager.getInstance().getStrength() < map_data.strength_need_normal) {
    			//show dialog
    			DialogBuyStrength dialog = (DialogBuyStrength) getScene().getLeaveSceneListener().getDialog(29);
    			dialog.init(1);
    			ItemManager.getInstance().setStrengthRefreshListener(this);
    			getScene().getLeaveSceneListener().popDialog(dialog, true);
    			return;
    		}
    		// Entry is blocked once the current card count has reached the maximum.
    		if (ItemManager.getInstance().getMaxCards() <= ItemManager.getInstance().getCurrentCardCount()) {
    			getScene().getLeaveSceneListener().popDialog(24, true);
    			return;
    		}
    		
    		GamePreferences.setMapNameLastPlayed(map_data.name);
    		
    		// Stage 8 of the main scene is given the map's background and id, and UI event 21 then
    		// moves on.
    		MainBossTips main_boss_tips = (MainBossTips)((MainScene)getScene()).getStage(8);
    		main_boss_tips.setMapInfo(1, -1, -1, map_data.background_id, ((MapItem) item).map_id);
    		ui_listener.notifyUIEvent(21, -1, 0, 0, 0, null);
    		
		}
    	
    }
    
    private ScrollVGroup map_list;
    private XButtonActor button_normal;
    private XButtonActor button_special;
    private XButtonActor button_back;
    private XButtonActor button_activity;
    private ImageActor button_activity_bg;
    
    private Actor title;
    private Group root_group;
    
    private void showMapList() {
    	LogUtils.out("=====show activity stage: " + show_big);
    	// Chooses between the group view and the last detail view. Both read the cached
    	// map_data_list.
    	if (show_big) {
    		showList(STATE_BIG, -1);
    	} else {
    		showList(map_kind, map_big_id);
    	}
    }
    
    @Override
	public void show(int extra, long bubble, Object data, boolean show_action) {
    	
    	// show_big falls back to false when data is null or not a Boolean; the resulting exception
    	// is printed and ignored.
    	show_big = false;
    	try {
			Boolean ob = (Boolean)data;
			show_big = ob.booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	// Refetch if nothing is cached, the global flag asks for it, or over 300000 ms (five
    	// minutes) have passed since the last fetch. In that case the slide-in is dropped, and the
    	// list is drawn later by socketCallBack.
    	if (map_data_list == null ||
    			DoodleHelper.fetch_activity_list ||
    			System.currentTimeMillis() - GamePreferences.getLastFetchActivityListTime() > 300000L) {
    		show_action = false;
    		fetchActivityMaps();
    	} else {
    		showMapList();
    	}
		
    	// The tutorial with id 260 is shown once, the first time the stage opens.
    	if (!GamePreferences.isTutorialShowed(260)) {
    		DoodleHelper.getInstance().showTutorialInMainScene(260);
    	}
    	
    	// A slide-in happens only for a group-view open that needed no fetch. Other opens fade in
    	// the title, plus the top buttons when the group view is active.
    	if (show_action && show_big) {
    		Utils.addActorSlideInAction(root_group, true);
    	} else {
    		Utils.addActorFadeInAction(title, true);
    		if (map_kind == STATE_BIG) {
    			Utils.addActorFadeInAction(button_activity, true);
        		Utils.addActorFadeInAction(button_special, true);
        		Utils.addActorFadeInAction(button_normal, true);
        		Utils.addActorFadeInAction(button_activity_bg, true);
    		}
    	}
	}
    
    /**
     * Requests the activity map list from the server.
     */
    private void fetchActivityMaps() {
    	// A loading dialog shows while the request runs. The reply arrives in socketCallBack,
    	// which dismisses dialog 18 first.
    	DoodleHelper.getInstance().showDialogLoading(false);
    	CardCommunication.getInstance().activityMapListRequest(this);
	}
    
    /**
     * Linear search by id. It returns null when the list has not been fetched or no entry matches.
     */
    private MapData getMapData(int map_id) {
		if (map_data_list != null) {
			int i = 0;
			int n = map_data_list.size();
			MapData map_data;
			for (; i < n; i++) {
				map_data = map_data_list.get(i);
				if ((map_data != null) && (map_data.id == map_id)) {
					return map_data;
				}
			}
			return null;
		}
		return null;
	}

	@Override
	public void socketCallBack(Communication.RequestMessage request,
			Communication.ResponseMessage response) {
		
		try {
			getScene().getLeaveSceneListener().dismissDialog(18);
			
			// Api -2 opens the warning dialog with type 14, as does a failed api 24 reply that
			// handleSocketError does not handle.
			if (request.api == -2) {
				DialogWarning dialog = (DialogWarning) getScene().getLeaveSceneListener().getDialog(17);
				dialog.init(14, 0l, this);
				getScene().getLeaveSceneListener().popDialog(dialog, true);
			} else if (request.api == 24) {
				CardProto.CCFetchActivityMapDataResponse res = CardProto.CCFetchActivityMapDataResponse.parseFrom(response.content);
				
				CardProto.CCStatus status = res.getStatus();
				if (status.getStatus() == 0) {
					if (!DoodleHelper.getInstance().handleSocketError(request.api, status.getErrorReason())) {
						DialogWarning dialog = (DialogWarning) getScene().getLeaveSceneListener().getDialog(17);
						dialog.init(14, 0l, this);
						getScene().getLeaveSceneListener().popDialog(dialog, true);
					}
				} else {
					// On success, the list is rebuilt from the reply and passed to DMDataCenter,
					// then sorted with MapComparator before any view reads it.
					map_data_list = Utils.buildMapDataList(res.getMapDataList());
					DMDataCenter.getInstance().setMapActivityDataList(map_data_list);
					
					Collections.sort(map_data_list, comparator);
					
					showMapList();
					
					// The stale flag is cleared and the fetch time stored only after a successful
					// reply, so a failed fetch is retried on the next show.
					DoodleHelper.fetch_activity_list = false;
					GamePreferences.setLastFetchActivityListTime(System.currentTimeMillis());
				}
			}
		} catch (Exception e) {
			// Parse and UI errors are printed and swallowed; the stage keeps whatever list it had.
			e.printStackTrace();
		}
	}

	@Override
	public void init() {
		
		// Children are drawn in the order added, so the background goes first and the list and
		// buttons lie over it.
		root_group = new Group();
		addActor(root_group);
		
		TextureAtlas xatlas = Textures.getInstance().getUITextureAtlas2();
		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
		
		ImageActor bg = new ImageActor(xatlas.findRegion("bgmain"));
		bg.setPosition(0f, 112f);
		root_group.addActor(bg);
		
		ImageActor ttbg = new ImageActor(xatlas.findRegion("ttbg"));
		ttbg.setPosition(0f, 552f);
		root_group.addActor(ttbg);
		
		button_activity_bg = new ImageActor(atlas.findRegion("btbglive"));
		button_activity_bg.setPosition(366f, 620f);
		root_group.addActor(button_activity_bg);
		
		// The title is placed by its corner when it is a SpriteActor, otherwise at the screen
		// centre point.
		title = Textures.getInstance().createActor(32, "ttquest");
		if (title instanceof SpriteActor) {
			title.setPosition(0f, 552f);
		} else {
			title.setPosition(240f, 632f);
		}
		root_group.addActor(title);
		
		TextureAtlas animation_atlas = Textures.getInstance().getAnimationAtlas();
		
		button_normal = Textures.getInstance().createXButtonActor(animation_atlas.findRegion("btbg0"),
				18, "tnormal");
		button_normal.setDownTextureRegion(animation_atlas.findRegion("btbgx0"));
		button_normal.setDisableTextureRegion(animation_atlas.findRegion("btbgx0"));
		button_normal.setButtonClickListener(this);
		button_normal.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_normal.setPosition(15f, 573f);
		root_group.addActor(button_normal);
		
		button_special = Textures.getInstance().createXButtonActor(animation_atlas.findRegion("btbg1"),
				18, "thard");
		button_special.setDownTextureRegion(animation_atlas.findRegion("btbgx1"));
		button_special.setDisableTextureRegion(animation_atlas.findRegion("btbgx1"));
		button_special.setButtonClickListener(this);
		button_special.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_special.setPosition(377f, 573f);
		root_group.addActor(button_special);
		
		button_activity = Textures.getInstance().createXButtonActor(animation_atlas.findRegion("btbg2"),
				18, "tlive");
		button_activity.setDownTextureRegion(animation_atlas.findRegion("btbgx2"));
		button_activity.setDisableTextureRegion(animation_atlas.findRegion("btbgx2"));
		button_activity.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		// This button has no click listener and is not touchable, so it only marks the current
		// screen.
		button_activity.setTouchable(Touchable.disabled);
		button_activity.setPosition(377f, 633f);
		root_group.addActor(button_activity);
		
		button_back = Textures.getInstance().createXButtonActor(atlas.findRegion("btbgs"),
				18, "btback");
		button_back.setButtonClickListener(this);
		button_back.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_back.setPosition(15f, 573f);
		root_group.addActor(button_back);
		
		// The scroll list scrolls only vertically. Its unique_id stays -1 until showList sets the
		// view kind.
		map_list = new ScrollVGroup(2);
		map_list.setBound(18f, 137f, 444f, 402f);
		map_list.unique_id = -1;
		map_list.setOnItemClickListener(this);
		map_list.setDragXEnabled(false);
		map_list.setSideBar(atlas.findRegion("scrollbk"), null, 4f);
		map_list.setCamera(camera);
		root_group.addActor(map_list);
		
		
		sprite_new = atlas.createSprite("mpnew");
		
		int i = 0;
		
		BitmapFont font_a = Textures.getInstance().getBitmapFont(2);
		BitmapFont font_b = Textures.getInstance().getBitmapFont(3);
		
		// Slots 0 and 1 (number, name) use centred font 3; slot 2 (time) is left-aligned and slot
		// 3 (strength) right-aligned, both in font 2.
		fonts_sta = new BitmapFontInfo[4];
    	for (i = 0; i < 4; i++) {
    		fonts_sta[i] = new BitmapFontInfo();
    	}
    	fonts_sta[0].font = font_b;
    	fonts_sta[0].alignment = BitmapFont.HAlignment.CENTER;
    	
    	fonts_sta[1].font = font_b;
    	fonts_sta[1].alignment = BitmapFont.HAlignment.CENTER;
    	
    	fonts_sta[2].font = font_a;
    	fonts_sta[2].alignment = BitmapFont.HAlignment.LEFT;
    	
    	fonts_sta[3].font = font_a;
    	fonts_sta[3].alignment = BitmapFont.HAlignment.RIGHT;
    	
    	fonts_sta_un = new BitmapFontInfo[4];
    	for (i = 0; i < 4; i++) {
    		fonts_sta_un[i] = new BitmapFontInfo();
    	}
    	fonts_sta_un[0].font = font_b;
    	fonts_sta_un[0].alignment = BitmapFont.HAlignment.CENTER;
    	
    	fonts_sta_un[1].font = font_b;
    	fonts_sta_un[1].alignment = BitmapFont.HAlignment.CENTER;
    	
    	fonts_sta_un[2].font = font_a;
    	fonts_sta_un[2].alignment = BitmapFont.HAlignment.LEFT;
    	
    	fonts_sta_un[3].font = font_a;
    	fonts_sta_un[3].alignment = BitmapFont.HAlignment.RIGHT;
    	fonts_sta_un[3].setColor(1, 0, 0);
		
		
		// Frame and icon regions for each row, matched by index to the region offset arrays.
		String[] region_small = new String[] {
				"bkmap", "iconactivity"
		};
		regions_small = new TextureRegion[region_small.length];
		for (i = 0; i < region_small.length; i++) {
			regions_small[i] = atlas.findRegion(region_small[i]);
		}
		
		lock = atlas.findRegion("lock");
		
	}
    
    private TextureRegion lock;
    private TextureRegion[] regions_small;
    private Sprite sprite_new;
}
