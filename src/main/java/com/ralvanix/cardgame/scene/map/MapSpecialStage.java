/*
 * Shows the special-mode map screen in two states: a horizontally scrolling world map of chapter
 * markers, and a vertical list of the levels in one chapter. init builds every actor once. show
 * picks the state from its Boolean data and calls showList, which reads the player's progress from
 * the user's map_special value and toggles visibility, sprites and animations. click switches
 * between the two states and handles the mode and warning-dialog buttons, while onItemClick checks
 * stamina and card capacity before handing the chosen level to the boss-tips stage. map_big_id and
 * last_touch_index carry the chosen chapter between these calls, and init must run before show or
 * showList.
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
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.PoolManager;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;

/**
 * Acts as click listener for its own buttons and for dialog buttons routed here, as item-click
 * listener for the level list, and as stamina-refresh listener while the buy-stamina dialog is
 * open.
 */
public class MapSpecialStage extends GameStage implements
		ScrollVGroup.OnItemClickListener, ButtonActor.ButtonClickListener,
		ItemManager.StrengthRefreshListener {

	private ImageActor button_activity_bg;
	private XButtonActor button_back;
	private XButtonActor button_next;
	/**
	 * One marker per chapter, placed from the x/y pairs in pos at index i*2 and i*2+1.
	 */
	private ItemSpriteButtonActor[] maps_big = new ItemSpriteButtonActor[DataCenter.MAP_BIG_COUNT];
	private ItemImageActor arrow_down;
	private TextureRegion lock;
	private ScrollXGroup map_big_list;
	private Sprite map_passed;
	private Sprite map_passed_un;

	// for small maps
	private ScrollVGroup map_small_list;
	private TextureRegion[] regions;
	/**
	 * Offsets handed to every MapItem together with regions in addMapItem.
	 */
	private float[] region_offset_x = { 0, 100, 200, 300 };
	private float[] region_offset_y = { 0, 12, 12, 12 };
	private Group root_group;
	private Sprite region_star_un;
	private BitmapFontInfo[] fonts_sta;
	private BitmapFontInfo[] fonts_sta_un;
	/**
	 * Text offsets handed to each MapItem along with fonts_sta or fonts_sta_un.
	 */
	private float[] font_offset_x = { 60, 230, 400, 340 };
	private float[] font_offset_y = { 50, 50, 70, 30 };

	// current map kind
	private static final int STATE_BIG = 0;
	private static final int STATE_SMALLL = 1;
	/**
	 * Last state passed to showList; show reads it to decide which buttons to fade in.
	 */
	private int map_kind;
	private XButtonActor button_activity;
	private XButtonActor button_normal;
	private Sprite region_star;
	private ItemNinePatchActor[] maps_big_name_background = new ItemNinePatchActor[DataCenter.MAP_BIG_COUNT];
	private ItemTextActor[] maps_big_name = new ItemTextActor[DataCenter.MAP_BIG_COUNT];
	private XButtonActor button_special;
	/**
	 * Path dots per chapter; only the first pos_small.length rows are filled by init, the rest
	 * stay null.
	 */
	private ItemSpriteButtonActor[][] maps_small = new ItemSpriteButtonActor[DataCenter.MAP_BIG_COUNT][];
	private Actor title;

	public MapSpecialStage(Scene scene, float width, float height,
			SpriteBatch batch) {
		super(scene, width, height, batch);
	}

	/**
	 * While no tutorial is running (step -1), the back key acts as the back button in the
	 * level-list state and is left unhandled (false) in the world-map state; during a tutorial the
	 * key is swallowed by returning true.
	 */
	@Override
	public boolean keyUp(int keyCode) {
		if (DoodleHelper.getInstance().getTutorialStep() == -1) {
			if (button_back.visible)
				click(button_back, 1, 1);
			else
				return false;
			return true;
		}
		return true;
	}

	@Override
	public void click(Actor actor, float x, float y) {
		// The sound plays for every click, including dialog buttons that arrive here.
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		if (actor == button_normal) {
			ui_listener.notifyUIEvent(9, -1, -1, -1, -1, null);
		} else if (actor == button_activity) {

			// The live/activity mode opens only from player level 20; below that an unlock hint
			// actor is added instead, and showList dims this button to match.
			if (ItemManager.getInstance().getLevel() >= 20) {
				ui_listener.notifyUIEvent(13, -1, -1, -1, -1, null);
			} else {

				Actor temp_actor = Utils.addUnlockActorInfo(0, 20);
				if (temp_actor != null) {
					addActor(temp_actor);
				}
			}
		} else if (actor == button_next) {
			// Advances to the next chapter, clamped so map_big_id never exceeds
			// MAX_MAP_DATA_BIG_COUNT - 1; showList leaves this button untouchable until the
			// current chapter is passed.
			map_big_id++;
			if (map_big_id >= DataCenter.MAX_MAP_DATA_BIG_COUNT) {
				map_big_id = DataCenter.MAX_MAP_DATA_BIG_COUNT - 1;
			}
			showList(STATE_SMALLL, map_big_id);
		} else if (actor == button_back) {
			showList(STATE_BIG, -1);
		} else {
			// A chapter marker press records the chapter, ends any tutorial step and defers the
			// switch to the level list with postRunnable, so the list is rebuilt on a later frame
			// rather than inside the current touch handling.
			for (int i = 0; i < DataCenter.MAP_BIG_COUNT; i++) {
				if (actor == maps_big[i]) {
					map_big_id = i;
					DoodleHelper.getInstance().setTutorialStep(-1, 0);

					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							showList(STATE_SMALLL, map_big_id);
						}
					});

					// Chapters after the first also need card map textures; when
					// checkCardMapExist(1, 1) reports them absent, dialog 34 is popped over the
					// list.
					if (map_big_id > 0)
					{
						if (!Textures.getInstance().checkCardMapExist(1, 1))
							getScene()
									.getLeaveSceneListener()
									.popDialog(34, true);
					}
					// Returning here keeps marker presses from falling through to the dialog
					// button ids below.
					return;
				}
			}

			// Any other actor is treated as a dialog button identified by ButtonUtils; all three
			// handled ids close dialog 17, and id 16 first moves the main scene to its profile
			// stage when the warning is of type 24.
			int button_id = ButtonUtils.getButtonUniqueId(actor);
			switch (button_id) {
			case 16:
				DialogWarning dialog = (DialogWarning) DoodleHelper
						.getInstance().getDialog(17);
				if (dialog.getWarnType() == 24) {
					((MainScene) DoodleHelper.getInstance().getCardGame()
							.getScene(Var.SCENE_MAIN)).changeToStage(MainScene.STAGE_PROFILE, 8, -1, null);
				}
				getScene().getLeaveSceneListener().dismissDialog(17);
				break;
			case 7:
				getScene().getLeaveSceneListener().dismissDialog(17);
				break;
			case 17:
				getScene().getLeaveSceneListener().dismissDialog(17);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void refresh() {
		// Rebuilds the level list only while it is shown, so values read from ItemManager, such as
		// stamina, are read again; the world map is left untouched.
		if (map_small_list.visible) {
			showList(STATE_SMALLL, map_big_id);
		}
	}

	/**
	 * Switches between the world-map state (STATE_BIG, extra ignored) and the level-list state
	 * (STATE_SMALLL, extra is the chapter index). Back and next share positions with the normal
	 * and special buttons, so only one pair is visible at a time.
	 */
	public void showList(int map_kind, int extra) {
		this.map_kind = map_kind;
		button_activity.visible = (map_kind == STATE_BIG);
		button_normal.visible = (map_kind == STATE_BIG);
		button_special.visible = (map_kind == STATE_BIG);
		button_back.visible = map_kind == STATE_SMALLL;
		button_next.visible = map_kind == STATE_SMALLL;
		button_activity_bg.visible = button_activity.visible;

		int level = ItemManager.getInstance().getLevel();

		// Below level 20 the activity button is tinted with Var.touch_rxx to show it is locked;
		// otherwise its color is reset to white.
		if (level < 20) {
			button_activity.getColor().set(Var.touch_rxx, Var.touch_rxx,
					Var.touch_rxx, 1.0f);
		} else {
			button_activity.getColor().set(1, 1, 1, 1);
		}

		LogUtils.out("user map speical:"
				+ ItemManager.getInstance().getUser().map_special);

		if (map_kind == STATE_BIG) {
			map_big_list.setVisible(true);
			map_small_list.setVisible(false);

			MapData[] map_data = DataCenter.map_data_big;
			// Progress is packed in map_special: the remainder modulo 100000000, divided by 100,
			// holds chapter*1000 + level index. For 200200500 that gives 200500 / 100 = 2005, so
			// chapter 2 and level index 5.
			int map_player_max = (ItemManager.getInstance().getUser().map_special % 100000000) / 100;
			int map_player_big_max = map_player_max / 1000;
			int map_player_small_max = map_player_max % 1000;

			// Progress past the last chapter is clamped to the last chapter with its full level
			// count, which the loop below renders as passed.
			if (map_player_big_max >= DataCenter.MAX_MAP_DATA_BIG_COUNT) {
				map_player_big_max = DataCenter.MAX_MAP_DATA_BIG_COUNT - 1;
				map_player_small_max = DataCenter.map_data_small_count[map_player_big_max];
			}

			LogUtils.out("====maplayerbigmax " + map_player_big_max);

			int i;
			// Everything is hidden first, so the loops below only need to reveal what the progress
			// allows.
			for (i = 0; i < DataCenter.MAP_BIG_COUNT; i++) {
				maps_big[i].setVisible(false);
				maps_big_name[i].setVisible(false);
				maps_big_name_background[i].setVisible(false);
				if (i < maps_small.length && maps_small[i] != null) {
					for (int j = 0; j < maps_small[i].length; j++) {
						maps_small[i][j].setVisible(false);
					}
				}
			}

			// Path dots are shown for every chapter before the current one; the null checks cover
			// rows that init never created.
			for (i = 0; i < map_player_big_max; i++) {
				if (i < maps_small.length && maps_small[i] != null) {
					for (int j = 0; j < maps_small[i].length; j++) {
						maps_small[i][j].setVisible(true);
					}
				}
			}

			// When the current chapter is finished and is not the last, the next chapter (i =
			// current + 1) becomes the new target: it gets the unpassed sprite, the bouncing
			// arrow, a name fade-in after 0.4 s, and the finished chapter's dots are revealed too.
			if (map_player_small_max == DataCenter.map_data_small_count[map_player_big_max]
					&& map_player_big_max != DataCenter.MAX_MAP_DATA_BIG_COUNT - 1) {
				i = map_player_big_max + 1;

				if (map_player_big_max < maps_small.length
						&& maps_small[map_player_big_max] != null) {
					for (int j = 0; j < maps_small[map_player_big_max].length; j++) {
						maps_small[map_player_big_max][j].setVisible(true);
					}
				}

				arrow_down.setPosition(pos[i * 2] + 18, pos[i * 2 + 1] + 207);
				maps_big_name_background[i].setVisible(true);
				maps_big_name[i].setVisible(true);
				maps_big[i].setVisible(true);

				maps_big[i].setForeSprite(map_passed_un);

				maps_big_name[i].setText(map_data[i].name);
				maps_big_name_background[i].setWidth(maps_big_name[i]
						.getWidth() + 10);

				maps_big_name_background[i].clearActions();
				maps_big_name[i].clearActions();

				maps_big_name_background[i].getColor().a = 0;
				maps_big_name[i].getColor().a = 0;

				maps_big_name_background[i].addAction(Actions.sequence(
						Actions.delay(0.4f), Actions.fadeIn(0.2f)));
				maps_big_name[i].addAction(Actions.sequence(Actions.delay(0.4f),
						Actions.fadeIn(0.2f)));

				// animation_map_id remembers the last chapter that bounced, so repeated showList
				// calls don't replay the bounce.
				if (animation_map_id != i) {
					animation_map_id = i;
					Utils.addActorBounceAction(maps_big[i], true);
				}
				// Focus moves to the new chapter only when unset or still on the chapter just
				// finished, so a focus set by onItemClick on an older chapter is kept.
				if (last_touch_index == -1 || last_touch_index == i - 1)
					last_touch_index = i;
			}

			// Walks from the current chapter back to the first. The current one is highlighted
			// only while it still has unplayed levels (index below its count); otherwise every
			// chapter in this loop gets the passed sprite and its attributes reset.
			for (i = map_player_big_max; i >= 0; i--) {
				maps_big_name_background[i].setVisible(true);
				maps_big_name[i].setVisible(true);
				maps_big[i].setVisible(true);
				maps_big_name[i].setText(map_data[i].name);
				maps_big_name_background[i].setWidth(maps_big_name[i]
						.getWidth() + 10);

				// The current chapter's name fades in after 1.0 s and 1.1 s, later than the
				// new-chapter case, and the arrow is placed 207 units above its marker.
				if (i == map_player_big_max
						&& map_player_small_max < DataCenter.map_data_small_count[map_player_big_max]) {
					maps_big_name_background[i].clearActions();
					maps_big_name[i].clearActions();

					maps_big_name_background[i].getColor().a = 0;
					maps_big_name[i].getColor().a = 0;

					maps_big_name_background[i].addAction(Actions.sequence(
							Actions.delay(1.0f), Actions.fadeIn(0.2f)));
					maps_big_name[i].addAction(Actions.sequence(
							Actions.delay(1.1f), Actions.fadeIn(0.2f)));

					if (animation_map_id != i) {
						animation_map_id = i;
						Utils.addActorBounceAction(maps_big[i], true);
					}

					arrow_down.setPosition(pos[i * 2] + 18, pos[i * 2 + 1]
							+ 207);

					// Only an unset focus is filled here.
					if (last_touch_index == -1)
						last_touch_index = i;

					maps_big[i].setForeSprite(map_passed_un);
				} else {
					maps_big[i].setForeSprite(map_passed);

					Utils.resetActorAttrs(maps_big_name_background[i]);
					Utils.resetActorAttrs(maps_big_name[i]);
					Utils.resetActorAttrs(maps_big[i]);
				}
			}

			// 重置lasttouchindex
			if (last_touch_index == -1)
				last_touch_index = maps_big.length - 1;

			// 重置位置
			map_big_list.setRelativeX(240 - (maps_big[last_touch_index]).x);

			// The preceding lines default an unset focus to the last marker and scroll the list so
			// the focused marker's x sits at 240. Tutorial steps 250–252 override that by
			// resetting the scroll to the first chapter and locking horizontal drag, so the
			// tutorial target stays in place.
			int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
			LogUtils.out("=<<<<<<>>>" + tutorial_step);
			if (tutorial_step >= 250 && tutorial_step < 253) {
				map_big_list.init(); // 重置
				map_big_list.setRelativeX(240 - (maps_big[0]).x);
				map_big_list.setDragXEnabled(false);
			} else {
				map_big_list.setDragXEnabled(true);
			}

			Utils.addActorFadeInAction(map_big_list, true);
			Utils.addActorFadeInAction(button_activity, true);
			Utils.addActorFadeInAction(button_special, true);
			Utils.addActorFadeInAction(button_normal, true);
			Utils.addActorFadeInAction(button_activity_bg, true);

			arrow_down.clearActions();
			arrow_down.getColor().a = 0;
			// The arrow fades in after 0.2 s, then bobs forever, 20 units down and back up every
			// 0.6 s; clearActions above keeps loops from earlier calls from stacking.
			arrow_down.addAction(Actions.sequence(Actions.delay(0.2f),
					Actions.fadeIn(Var.time_fadein),
					Actions.forever(Actions.sequence(Actions.moveBy(0, -20,
							0.3f), Actions.moveBy(0, 20, 0.3f)))));
		} else if (map_kind == STATE_SMALLL) {
			map_big_list.setVisible(false);
			map_small_list.setVisible(true);
			// reset list
			PoolManager pool = PoolManager.getInstance();
			// Items from the previous list go back to the pool before clear, since addMapItem
			// takes new ones from the same pool.
			ArrayList<ItemObject> list = map_small_list.getItemList();
			for (int i = 0; i < list.size(); i++) {
				MapItem item = (MapItem) list.get(i);
				pool.releaseMapItem(item);
			}
			map_small_list.clear();
			map_small_list.init();
			// Same packing as in the world-map state: chapter*1000 + level index.
			int map_normal = (ItemManager.getInstance().getUser().map_special % 100000000) / 100;
			int map_big = map_normal / 1000;
			int map_small = map_normal % 1000;

			MapData[] map_data = DataCenter.map_data_small[extra];

			// Next is touchable only when a later chapter is already reached, or when this chapter
			// is finished and isn't the last. With progress 2005 and five levels in chapter 2,
			// next is enabled on chapter 2.
			if (map_big > extra
					|| (map_big == extra
							&& map_big != DataCenter.MAX_MAP_DATA_BIG_COUNT - 1 && map_small == DataCenter.map_data_small_count[extra])) {

				button_next.setTouchable(Touchable.enabled);
			} else {
				button_next.setTouchable(Touchable.disabled);
			}

			String sta = LocaleManager.getString("STA");

			int strength = ItemManager.getInstance().getStrength();
			MapItem item;
			// Stars are stored per level under 200000000 + chapter*100000 + level*100, with a
			// 1-based level; chapter 2, level index 4 gives 200200500, the same layout as
			// map_special.
			long map_pre = 200000000L + extra * 100000L;
			// Rows are pushed from the last level down to the first.
			for (int i = DataCenter.map_data_small_count[extra] - 1; i >= 0; i--) {

				// A level is listed when it is unlocked: every level of a passed chapter, levels
				// up to the current index of the current chapter, and only the first level of a
				// later chapter. With progress 2005, chapter 2 lists indices 0–5 and chapter 3
				// lists index 0.
				if ((map_big >= extra || i == 0)
						&& (map_big != extra || i <= map_small)) {
					item = addMapItem(i + 1);

					// Levels whose elite stamina need exceeds the player's stamina switch to the
					// red stamina font set.
					if (strength < map_data[i].strength_need_elite) {
						item.setBitmapFont(fonts_sta_un, font_offset_x,
								font_offset_y);
					}

					// The frontier level (the first of a chapter not yet reached, or the current
					// index) is flagged new and shows no stars; a finished chapter, whose index
					// equals its count, has no such level.
					if ((map_big < extra && i == 0)
							|| (map_big == extra && i == map_small)) {
						item.is_new = true;
						item.setTexts(new String[] {
								(extra + 1) + "-" + (i + 1),
								map_data[i].name,
								sta + map_data[i].strength_need_elite });
					} else {
						item.setMapStar(region_star, region_star_un,
								GamePreferences.getMapStar((i + 1) * 100L
										+ map_pre));
						item.setTexts(new String[] {
								(extra + 1) + "-" + (i + 1),
								map_data[i].name,
								sta + map_data[i].strength_need_elite });
					}
				}
			}

			Utils.addActorFadeInAction(map_small_list, true);
			Utils.addActorFadeInAction(button_back, true);
		}
	}

	/**
	 * Takes a pooled MapItem, resets it and gives it the shared row look (480x80, background
	 * region, lock and new sprites, normal stamina fonts), then appends it to map_small_list. It
	 * relies on fields set in init, and callers override the fonts for unaffordable levels.
	 */
	private MapItem addMapItem(int map_id) {
		MapItem item = PoolManager.getInstance().allocMapItem();
		item.init();
		item.clearActions();
		item.map_id = map_id;
		item.setTextureRegions(regions, region_offset_x, region_offset_y);
		item.setPadding(4, 0, 0, 0);
		item.setWidth(480);
		item.setHeight(80);
		item.lock = lock;
		item.sprite_new = sprite_new;
		item.setBitmapFont(fonts_sta, font_offset_x, font_offset_y);
		map_small_list.pushItem(item);

		return item;
	}

	private Sprite sprite_new;

	/**
	 * Looks up the level by map_big_id and the item's 1-based map_id, then checks stamina first,
	 * then card capacity, and starts the level only if both pass.
	 */
	@Override
	public void onItemClick(int scroll_stage_unique_id, int index,
			ItemObject item) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);

		MapData map_data = DataCenter.getMapData(2,
				map_big_id, ((MapItem) item).map_id);

		int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
		// When stamina is short, a tutorial at step 251 is ended and the buy-stamina dialog opens,
		// with this stage registered as the strength refresh listener.
		if (ItemManager.getInstance().getStrength() < map_data.strength_need_elite) {
			if (tutorial_step == 251)
				DoodleHelper.getInstance().setTutorialStep(-1, 0);

			DialogBuyStrength dialog = (DialogBuyStrength) getScene()
					.getLeaveSceneListener().getDialog(29);
			dialog.init(1);
			ItemManager.getInstance().setStrengthRefreshListener(this);// 刷新体力
			getScene().getLeaveSceneListener().popDialog(dialog, true);
		} else if (ItemManager.getInstance().getMaxCards() <= ItemManager
				.getInstance().getCurrentCardCount()) {
			if (tutorial_step == 251)
				DoodleHelper.getInstance().setTutorialStep(-1, 0);
			getScene().getLeaveSceneListener().popDialog(24, true);
		} else {
			GamePreferences.setMapNameLastPlayed(map_data.name);

			// Remembering the chapter makes the world map focus on it the next time showList
			// builds STATE_BIG.
			last_touch_index = map_big_id;

			((MainBossTips) ((MainScene) getScene())
					.getStage(8)).setMapInfo(
					2, map_big_id, ((MapItem) item).map_id,
					map_data.background_id, -1);
			// The boss-tips stage (stage 8) is given the level and background before UI event 21
			// is raised.
			ui_listener.notifyUIEvent(21, -1,
					0, 0, 0, null);
		}
	}

	/**
	 * data must be a Boolean: another type or null makes the cast or unboxing throw, which is
	 * caught and leaves show_big false, so the level list of chapter extra is shown.
	 */
	@Override
	public void show(int extra, long bubble, Object data, boolean show_action) {
		boolean show_big = false;
		try {
			Boolean ob = (Boolean) data;
			show_big = ob;
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtils.out("=== " + show_big + "  " + data);

		// The first world-map visit starts tutorial 250 before the list is built.
		if (show_big) {
			if (!GamePreferences
					.isTutorialShowed(250)) {
				DoodleHelper.getInstance().showTutorialInMainScene(250);
			}
			showList(STATE_BIG, -1);
		} else {
			map_big_id = extra;
			showList(STATE_SMALLL, extra);
		}

		// The whole screen slides in only for the world map with show_action set; otherwise the
		// title fades in, and in the world-map state the mode buttons fade in again as well.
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
	 * Builds every actor once under root_group, so show can slide the whole screen in; showList
	 * later only toggles and updates these actors.
	 */
	@Override
	public void init() {
		String region_name[];
		int i;

		root_group = new Group();
		addActor(root_group);

		TextureAtlas xatlas = Textures.getInstance().getUITextureAtlas2();
		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();

		ImageActor bg = new ImageActor(xatlas.findRegion("bgmain"));
		bg.setPosition(0, 112);
		root_group.addActor(bg);

		ImageActor ttbg = new ImageActor(xatlas.findRegion("ttbg"));
		ttbg.setPosition(0, 552);
		root_group.addActor(ttbg);

		button_activity_bg = new ImageActor(atlas.findRegion("btbglive"));
		button_activity_bg.setPosition(366, 620);
		root_group.addActor(button_activity_bg);

		title = Textures.getInstance().createActor(32,
				"ttquest");

		// The title's position depends on the actor type createActor returns.
		if (title instanceof SpriteActor) {
			title.setPosition(0, 552);
		} else {
			title.setPosition(240, 632);
		}
		root_group.addActor(title);

		TextureAtlas animation_atlas = Textures.getInstance()
				.getAnimationAtlas();

		button_normal = Textures.getInstance().createXButtonActor(
				animation_atlas.findRegion("btbg0"),
				18, "tnormal");
		button_normal.setDownTextureRegion(animation_atlas
				.findRegion("btbgx0"));
		button_normal.setDisableTextureRegion(animation_atlas.findRegion("btbgx0"));
		button_normal.setButtonClickListener(this);
		button_normal.setTouchColor(Var.touch_rgb, Var.touch_rgb,
				Var.touch_rgb);
		button_normal.setPosition(15, 573);
		root_group.addActor(button_normal);

		button_special = Textures.getInstance().createXButtonActor(
				animation_atlas.findRegion("btbg1"),
				18, "thard");
		button_special.setDownTextureRegion(animation_atlas
				.findRegion("btbgx1"));
		button_special.setDisableTextureRegion(animation_atlas.findRegion("btbgx1"));
		button_special.setButtonClickListener(this);
		// The special button stays untouchable, so presses on it never reach click.
		button_special.setTouchable(Touchable.disabled);
		button_special.setTouchColor(Var.touch_rgb, Var.touch_rgb,
				Var.touch_rgb);
		button_special.setPosition(377, 573);
		root_group.addActor(button_special);

		// button 2
		button_activity = Textures.getInstance().createXButtonActor(
				animation_atlas.findRegion("btbg2"),
				18, "tlive");
		button_activity.setDownTextureRegion(animation_atlas
				.findRegion("btbgx2"));
		button_activity.setDisableTextureRegion(animation_atlas.findRegion("btbgx2"));
		button_activity.setButtonClickListener(this);
		button_activity.setTouchColor(Var.touch_rgb, Var.touch_rgb,
				Var.touch_rgb);
		button_activity.setPosition(377, 633);
		root_group.addActor(button_activity);

		// button back
		TextureRegion button_background = atlas.findRegion("btbgs");

		// Back and next share one background and sit at the normal and special buttons' positions;
		// showList shows one pair or the other.
		button_back = Textures.getInstance().createXButtonActor(
				button_background, 18, "btback");
		button_back.setButtonClickListener(this);
		button_back.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_back.setPosition(15, 573);
		root_group.addActor(button_back);

		button_next = Textures.getInstance().createXButtonActor(
				button_background, 18, "btnext");
		button_next.setButtonClickListener(this);
		button_next.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_next.setPosition(377, 573);
		root_group.addActor(button_next);

		// map list
		map_small_list = new ScrollVGroup(2);
		map_small_list.setDragXEnabled(false);
		map_small_list.setBound(18, 137, 444, 402);
		map_small_list.unique_id = -1;
		map_small_list.setOnItemClickListener(this);
		map_small_list.setSideBar(atlas.findRegion("scrollbk"), null, 4);
		map_small_list.setCamera(camera);
		root_group.addActor(map_small_list);

		map_big_list = new ScrollXGroup();
		map_big_list.setBound(18, 137, 444, 405);
		ItemGroup item_group = new ItemGroup();
		// The content is 552*2+3 = 1107 wide, so the drag bound 444 - 1107 = -663 lets it scroll
		// left by up to 663 units inside the 444-wide view.
		item_group.setWidthAndHeight(552 * 2 + 3, 401);
		item_group.setTouchBound(0, 0, 800 * 2, 800);

		TextureAtlas map_atlas = Textures.getInstance().getMapSpecialAtlas();

		ItemImageActor bg1 = new ItemImageActor(Textures.getInstance()
				.getUITextureAtlas2().findRegion("mp2"));
		bg1.setPosition(18, 132);
		item_group.addActor(bg1);

		ItemImageActor bg2 = new ItemImageActor(map_atlas.findRegion("mp0"));
		bg2.setPosition(118, 132);
		item_group.addActor(bg2);

		map_passed = map_atlas.createSprite("mpassed");
		map_passed_un = map_atlas.createSprite("mpassedun");

		// Markers sit at their pos pair offset by (18, 137), with a touch area reaching 50 units
		// beyond the sprite.
		for (i = 0; i < DataCenter.MAP_BIG_COUNT; i++) {
			maps_big[i] = new ItemSpriteButtonActor(null, map_passed);
			maps_big[i].setPosition(pos[i * 2] + 18, pos[i * 2 + 1] + 137);
			maps_big[i].setTouchBound(-50, -50, 100, 100);
			maps_big[i].setButtonClickListener(this);
			maps_big[i].setTouchColor(Var.touch_rgb, Var.touch_rgb,
					Var.touch_rgb);
			item_group.addActor(maps_big[i]);
		}

		Sprite mapx = atlas.createSprite("mpx");
		int m;
		// Only pos_small.length rows are built, each with one untouchable dot per x/y pair, offset
		// like the markers.
		for (i = 0; i < pos_small.length; i++) {
			m = pos_small[i].length / 2;
			maps_small[i] = new ItemSpriteButtonActor[m];
			for (int j = 0; j < m; j++) {
				maps_small[i][j] = new ItemSpriteButtonActor(null, mapx);
				maps_small[i][j].setPosition(pos_small[i][j * 2] + 18,
						pos_small[i][j * 2 + 1] + 137);
				maps_small[i][j].setTouchable(Touchable.disabled);
				item_group.addActor(maps_small[i][j]);
			}
		}

		NinePatch maps_name_background = map_atlas.createPatch("shadow");

		// Name backgrounds start at pos + 28; showList sets their width from the name text.
		for (i = 0; i < DataCenter.MAP_BIG_COUNT; i++) {
			maps_big_name_background[i] = new ItemNinePatchActor(
					maps_name_background, 100, 26);
			maps_big_name_background[i].setPosition(pos[i * 2] + 28,
					pos[i * 2 + 1] + 180);

			item_group.addActor(maps_big_name_background[i]);
		}
		BitmapFont font = Textures.getInstance().getBitmapFont(3);
		// Names are 300 wide, centered and shifted left by 150, so the text centre falls at pos +
		// 28.
		for (i = 0; i < DataCenter.MAP_BIG_COUNT; i++) {
			maps_big_name[i] = new ItemTextActor(font, "", 300);
			maps_big_name[i].setHAlignment(BitmapFont.HAlignment.CENTER);
			maps_big_name[i].setPosition(pos[i * 2] + 28 - 150,
					pos[i * 2 + 1] + 175);
			item_group.addActor(maps_big_name[i]);
		}

		// The arrow is positioned and animated by showList.
		arrow_down = new ItemImageActor(atlas.findRegion("arrdown"));
		item_group.addActor(arrow_down);

		map_big_list.addItem(item_group);
		map_big_list.setDragXMaxBound(444
				- item_group.getWidth(), 0);
		root_group.addActor(map_big_list);

		sprite_new = atlas.createSprite("mpnew");
		region_star = atlas.createSprite("mpstar0");
		region_star_un = atlas.createSprite("mpstar1");

		BitmapFont font_a = Textures.getInstance().getBitmapFont(2);
		BitmapFont font_b = Textures.getInstance().getBitmapFont(3);

		// Three fonts per row match the three texts set by showList; index 2 is the right-aligned
		// stamina text, shown red in the _un set.
		fonts_sta = new BitmapFontInfo[3];
		fonts_sta_un = new BitmapFontInfo[3];
		for (i = 0; i < 3; i++) {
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
		fonts_sta_un[2].setColor(1, 0, 0);
		fonts_sta_un[2].alignment = BitmapFont.HAlignment.RIGHT;

		// A single background region for each level row.
		region_name = new String[] { "bkmap" };
		regions = new TextureRegion[region_name.length];
		for (i = 0; i < region_name.length; i++) {
			regions[i] = atlas.findRegion(region_name[i]);
		}

		lock = atlas.findRegion("lock");
	}

	/**
	 * Chapter that last received the bounce animation; -1 until the first bounce.
	 */
	private int animation_map_id = -1;
	/**
	 * Chapter the world map scrolls to; -1 means unset, filled by showList or onItemClick.
	 */
	private int last_touch_index = -1;
	/**
	 * Chapter whose levels are listed; set by show, marker clicks and the next button.
	 */
	private int map_big_id = 0;

	/**
	 * 17 x/y pairs, one per chapter marker, in item_group coordinates before the (18, 137) offset.
	 */
	private static float pos[] = { 507.674f, 38.9493f, 524.848f, 117.109f,
			550.434f, 198.424f, 362.569f, 130.078f, 264.369f, 44.4036f,
			91.2598f, 9.3192f, 84.8633f, 138.872f, 210.58f, 239.656f, 248.66f,
			339.64f, 436.152f, 342.537f, 629.904f, 280.536f, 732.074f, 21.4425f,
			1005.34f, 45.1298f, 817.031f, 125.743f, 843.031f, 253.602f,
			1006.01f, 172.638f, 1016.53f, 310.382f, };
	
	/**
	 * One row of x/y pairs per chapter, giving the path dots drawn once that chapter is passed.
	 */
	private static float[][] pos_small = {
			{518.931f, 64.2265f ,523.487f, 82.8027f , 527.693f, 103.131f },
			{534.353f,143.438f,538.208f,158.860f,543.115f,172.880f,549.074f,185.848f},
			{537.157f,200.218f,522.436f,196.012f,508.416f,193.559f,494.046f,189.002f,477.923f,183.745f,462.852f,178.487f,448.482f,171.828f,434.532f,166.430f,420.057f,159.666f,405.056f,152.446f,389.739f,145.155f},
			{357.116f,122.115f,347.092f,109.392f,338.224f,96.6688f,328.200f,85.1025f,316.634f,73.9218f,302.754f,64.2832f,289.260f,55.4157f  },
			{248.778f,49.6326f,233.742f,46.5482f,218.320f,43.4639f,201.742f,37.2952f,185.549f,31.512f,168.585f,28.4277f,152.393f,24.1867f,136.200f,19.9457f,120.778f,18.018f  },
			{90.9182f,34.3205f,82.4508f,48.5244f,79.0107f,68.8899f,79.1394f,84.4087f,82.1641f,102.551f,87.6408f,121.729f  },
			{196.344f,245.874f,178.995f,242.404f,163.188f,231.609f,148.923f,218.500f,135.814f,206.549f,123.862f,192.284f,110.754f,175.32f  },
			{220.427f,271.908f,224.113f,289.288f,228.327f,306.141f,236.753f,320.361f,244.653f,332.474f  },
			{274.410f,347.484f,287.576f,345.640f,303.075f,342.405f,319.176f,341.615f,335.503f,339.320f,350.024f,338.341f,366.350f,337.965f,381.472f,338.340f,395.880f,338.377f,411.530f,339.316f,424.959f,341.800f  },
			{462.611f,354.273f,477.287f,360.482f,493.093f,365.562f,511.720f,369.514f,528.090f,366.127f,541.073f,354.273f,558.007f,347.499f,574.941f,341.854f,589.618f,332.258f,607.681f,319.275f,623.486f,302.341f },
			{648.323f,263.393f,655.661f,247.023f,661.306f,228.960f,666.951f,210.896f,670.337f,191.704f,674.853f,171.948f,679.369f,152.191f,684.449f,134.693f,690.094f,118.323f,696.303f,98.0017f,704.770f,79.3741f,713.237f,60.182f,722.269f,44.3767f   },
			{760.553f,28.2075f,781.024f,29.4336f,799.534f,33.0279f,820.288f,36.1478f,839.600f,35.5169f,863.178f,31.0561f,888.032f,28.507f,912.885f,25.0021f,936.145f,20.5412f,960.042f,21.1786f,980.435f,26.5953f,998.597f,34.8797f    },
			{995.092f,55.5906f,979.160f,63.5564f,958.768f,70.5663f,931.047f,80.4438f,906.194f,90.0028f,886.439f,99.5617f,866.365f,111.988f,846.896f,121.229f    },
			{827.524f,155.131f,833.036f,170.680f,838.198f,186.580f,841.830f,203.435f,844.061f,220.323f,845.017f,238.485f    },
			{875.318f,253.644f,893.894f,235.769f,910.367f,219.295f,927.542f,204.925f,946.819f,191.256f,965.395f,180.741f,987.827f,174.432f     },
			{993.785f,191.256f,982.219f,202.472f,976.260f,219.996f,977.662f,237.521f,983.621f,254.345f,992.734f,270.818f,1002.200f,285.539f,1009.560f,298.507f  },
			};

}
