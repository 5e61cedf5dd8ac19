/*
 * Drives a libGDX profile hub: a root stage with home, hero, captain and member groups, a bottom
 * stage with a shared paged hero list, and seven sub-stages, switched by changeToStage, which
 * hides everything, shows one part and initializes a sub-stage on first use. notifyUIEvent stores
 * the list mode in hero_scroll_list.unique_id and clears the selection; showHeroList then flags
 * and sorts heroes, and showList paints one 20-row page. Item clicks toggle ids in hero_id_list
 * and hero_id_set and report totals to ui_listener; button clicks route through click. init must
 * run before changeToStage or hideAllStage, which use the groups it creates.
 */
package com.ralvanix.cardgame.scene.profile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.RewardManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.dialog.DialogSellHeroConfirm;
import com.ralvanix.cardgame.dialog.DialogSlot;
import com.ralvanix.cardgame.dialog.DialogSortHero;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.dialog.DialogWorldChat;
import com.ralvanix.cardgame.download.DownloadZipThread;
import com.ralvanix.cardgame.engine.BitmapFontInfo;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.ScrollHGroup;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ItemGroup;
import com.ralvanix.cardgame.engine.actor.ItemHeroButtonActor;
import com.ralvanix.cardgame.engine.actor.ItemImageActor;
import com.ralvanix.cardgame.engine.actor.ItemTextActor;
import com.ralvanix.cardgame.engine.actor.ItemTextFitWidthHeightActor;
import com.ralvanix.cardgame.engine.actor.ItemTextSpriteSequenceActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.SpriteButtonActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.Card;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.HeroItem;
import com.ralvanix.cardgame.model.Team;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.GameStage;
import com.ralvanix.cardgame.scene.MainMatchingStage;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Serves as the listener for its own buttons, the sub-stages' UI callbacks, hero-row head clicks,
 * list item and page events, team page swipes, socket replies, hero lock changes and card-map
 * downloads, so all of those flows meet in this one object and share its selection fields.
 */
public class MainProfileStage extends GameStage implements ButtonActor.ButtonClickListener, GameStage.UICallBack,
		HeroItem.HeadClickListener, ScrollVGroup.OnItemClickListener, ScrollVGroup.PageChangeListener,
		Communication.SocketCallBack, ScrollHGroup.PageIndexChangeListener, DialogHeroInfo.LockCallBack,
		DownloadZipThread.OnDownloadComplete {
	/**
	 * Mode ids for changeToStage, kept in id_stage; no mode uses 4. showMainNewsCount depends on
	 * this numeric order, since it returns true only for ids greater than STAGE_MEMBER, which are
	 * collect, matching, the two PVP modes and fragment.
	 */
	public static final int STAGE_MAIN = 0;
	public static final int STAGE_HERO = 1;
	public static final int STAGE_UPDATE = 2;
	public static final int STAGE_EVOLVE = 3;
	public static final int STAGE_REWARD = 5;
	public static final int STAGE_MENU = 6;
	public static final int STAGE_CAPTAIN = 7;
	public static final int STAGE_MEMBER = 8;
	public static final int STAGE_COLLECT = 9;
	public static final int STAGE_MATCHING = 10;
	public static final int STAGE_PVP_CAPTAIN = 11;
	public static final int STAGE_PVP_MEMBER = 12;
	public static final int STAGE_FRAGMENT = 13;

	/**
	 * Pixel offsets handed to HeroItem.setHero for every row's hero head in showList.
	 */
	public static final int HEAD_OFFSET_X = 7;
	public static final int HEAD_OFFSET_Y = 5;

	/**
	 * Sub-stages are built in the constructor, but each runs its own init only the first time
	 * changeToStage selects it.
	 */
	private ProfileUpgradeStage upgrade_stage = null;
	private ProfileUpdateStage update_stage = null;
	private ProfileCollectStage collect_stage = null;
	private MainMatchingStage main_matching_stage = null;
	private ProfileMenuStage setting_stage = null;
	private ProfileRewardStage reward_stage = null;
	private ProfileFragmentStage fragment_stage = null;

	/**
	 * Holds the shared hero scroll list and its page controls, so the list stays in place while
	 * the root stage swaps between the hero, captain and member groups.
	 */
	private Stage bottom_stage = null;
	private Stage root_stage = null;
	/**
	 * Last sub-stage shown by changeToStage; switching to one of this class's own groups leaves it
	 * pointing at the old sub-stage.
	 */
	private GameStage current_stage = null;
	/**
	 * Stays -1 until the first changeToStage, so keyUp and showMainNewsCount match no known mode
	 * before then.
	 */
	private int id_stage = -1;

	private Group profile_main_group = null; // 主页面的group
	private Actor title_main_home = null; // 左上方标题
	private XButtonActor[] button_main = new XButtonActor[6]; // 主页面六个主要按钮
	private ImageActor[] button_main_lock = new ImageActor[6]; // 锁
	/**
	 * Indexed [team page][slot]: slot 0 is the captain and slots 1 to 4 the members, matching
	 * button_team.
	 */
	private ItemTextActor[][] team_levels = new ItemTextActor[4][5];
	private ScrollHGroup team_scroll_list;
	/**
	 * Head buttons for every team page; click treats slot 0 of any page as the captain edit entry
	 * and slots 1 to 4 as member edit entries.
	 */
	private ItemHeroButtonActor[][] button_team = new ItemHeroButtonActor[4][5];
	private ItemTextActor[] text_leader_point = new ItemTextActor[4];
	private ItemTextSpriteSequenceActor[] text_combat_point = new ItemTextSpriteSequenceActor[4];
	private SpriteButtonActor team_go_left, team_go_right;
	/**
	 * Number of team pages the player may swipe through, set on each return to STAGE_MAIN from the
	 * player's level: 1 below level 20, then 2, 3 and 4 from levels 20, 30 and 40.
	 */
	private int max_team_count;

	private ImageActor bg_text_reward_warning;
	private BitmapFontActor text_reward_warning;
	private XButtonActor button_chat;

	/**
	 * Flat x,y pairs for the six home buttons: button i sits at (main_button_pos[2i],
	 * main_button_pos[2i+1]), so button 4 is at (172, 148), and its lock image is drawn 3 pixels
	 * left of and below that.
	 */
	private float[] main_button_pos = new float[] { 25, 226, 172, 226, 316, 226, 25, 148, 172, 148, 316, 148, };

	private Group profile_hero_group = null; // 武将信息
	private Actor title_hero = null, title_hero_sell = null; // 武将消息主页面：标题
	private SpriteActor hero_profile_sort;

	private XButtonActor button_sell_back; // 卖出武将的返回
	private XButtonActor button_hero_back; // 武将主页返回
	private XButtonActor button_profile_sort, button_captain_sort, button_member_sort;

	private Group profile_captain_group = null; // 队长页面
	private Group profile_member_group = null; // 队员页面

	private SpriteActor hero_captain_sort;
	private SpriteActor hero_member_sort;

	private Group hero_scroll_group;
	private SpriteButtonActor hero_scroll_left, hero_scroll_right;
	private ImageActor hero_scroll_pagebg;
	private ImageActor hero_scroll_totalbg;
	private BitmapFontActor hero_scroll_page;
	private BitmapFontActor hero_scroll_total;

	private Actor title_edit_team_captain;
	private Actor title_edit_team_member;
	private XButtonActor button_captain_back;
	private XButtonActor button_member_back;

	/**
	 * Offsets of the new badge and of the level background inside a hero row, passed to each
	 * HeroItem in showList.
	 */
	private float item_new_offset_x = 6, item_new_offset_y = 3;
	private float item_level_offset_x = 3, item_level_offset_y = 6;

	/**
	 * Keeps the id list given to sellHeros so that socketCallBack can delete exactly those heroes
	 * once the server accepts the sale.
	 */
	private ArrayList<Long> sell_hero_ids = null;

	/**
	 * Five-slot buffer reused for each member edit: the team's member ids are copied in and passed
	 * to list mode 10 as its preselection.
	 */
	private long[] member_ids = new long[5];

	/**
	 * X and y offsets of the four texture regions drawn in a hero row: the row background at 0,
	 * then three icons at 85, 185 and 285, the icons raised by 11.
	 */
	private float region_offset_x[] = new float[] { 0, 85, 85 + 100, 85 + 200, };
	private float region_offset_y[] = new float[] { 0, 11, 11, 11, };

	/**
	 * Offsets of the six text slots in a hero row when the evolve fonts are used; they match the
	 * normal offsets below except slot 5, which sits at (-60, 50) here instead of (-100, 48).
	 */
	private float[] text_font_offset_x = new float[] { 100, -308, -205, -100, -194, -60 };
	private float[] text_font_offset_y = new float[] { 69, 27, 27, 27, 25, 50 };

	private float[] text_font_normal_offset_x = new float[] { 100, -308, -205, -100, -194, -100 };
	private float[] text_font_normal_offset_y = new float[] { 69, 27, 27, 27, 25, 48 };

	/**
	 * Region sets for a hero row, picked in showList by list mode: sell for mode 2, materials for
	 * mode 8, evolvable for max-level heroes that can evolve in modes 3 and 6, and normal
	 * otherwise.
	 */
	private TextureRegion regions_sell[], regions_normal[], regions_evolvable[], regions_materials[];
	private BitmapFontInfo[] text_fonts;
	private BitmapFontInfo[] text_evove_fonts;
	private Sprite item_new, item_level_item_background;
	private Sprite check, lock, checkbk;

	/**
	 * Sort flag for heroes that must not be picked in the current mode; being -1, the lowest flag
	 * in use, it sends them to the end of every comparator's order and marks their rows locked in
	 * showList.
	 */
	private static int inf = -1;

	/**
	 * Page shown by showList after wrapping; nextPage and refreshLeaderPointList both start from
	 * it.
	 */
	private int page_index;
	/**
	 * Twenty HeroItem rows created on the first showList and then reset and refilled for every
	 * later page, so list rows are not rebuilt.
	 */
	private HeroItem[] hero_cache;

	private Sprite hero_sort_type;
	private Sprite hero_sort_time;
	private Sprite hero_sort_star;
	private Sprite hero_sort_level;
	/**
	 * Current order: 0 by type, 1 by time, 2 by star, 3 by level, as mapped in setHeroSort and
	 * showHeroList.
	 */
	private int sort_type;

	/**
	 * Label, number and extra of the last showHeroList call, with number replaced by the captain's
	 * leader value in mode 10; setHeroSort, nextPage and heroLockStatusChanged pass them back to
	 * showList, and setHeroSortFlag reads them directly.
	 */
	private long xx, yy, zz;
	/**
	 * Selected hero ids in click order; hero_id_set holds the same ids for constant-time checks,
	 * and the code updates both together.
	 */
	private ArrayList<Long> hero_id_list = new ArrayList<Long>();
	/**
	 * Heroes listed in the current mode, flagged and sorted; showList pages through it 20 at a
	 * time.
	 */
	private ArrayList<Hero> hero_list = new ArrayList<Hero>();
	private HashSet<Long> hero_id_set = new HashSet<Long>();

	private TypeComparator comparator_type = new TypeComparator();
	private StarComparator comparator_star = new StarComparator();
	private TimeComparator comparator_time = new TimeComparator();
	private LevelComparator comparator_level = new LevelComparator();
	/**
	 * Its unique_id is reused as the list mode, written by notifyUIEvent and read by showHeroList,
	 * showList, onItemClick and click.
	 */
	private ScrollVGroup hero_scroll_list;
	/**
	 * Whether rows get this object as head-click listener; saved by showHeroList and reused when
	 * heroLockStatusChanged redraws.
	 */
	private boolean head_clickable;
	/**
	 * Hero whose card map is being downloaded; complete calls click with it again when the
	 * download reports success.
	 */
	private long download_file_id;

	/**
	 * Builds the root and bottom stages and all seven sub-stages up front but no widgets; those
	 * come from init and from each sub-stage's own init.
	 */
	public MainProfileStage(Scene scene, float width, float height, SpriteBatch batch) {
		super(scene, width, height, batch);

		// 新建stage
		root_stage = new Stage(width, height, false, batch, false);
		bottom_stage = new Stage(width, height, false, batch, false);
		upgrade_stage = new ProfileUpgradeStage(scene, width, height, batch);
		update_stage = new ProfileUpdateStage(scene, width, height, batch);
		collect_stage = new ProfileCollectStage(scene, width, height, batch);
		main_matching_stage = new MainMatchingStage(scene, width, height, batch);
		setting_stage = new ProfileMenuStage(scene, width, height, batch);
		reward_stage = new ProfileRewardStage(scene, width, height, batch);
		fragment_stage = new ProfileFragmentStage(scene, width, height, batch);

		// Each sub-stage reports back through notifyUIEvent, so events such as 0 (back to home) or
		// 11 (back to matching) raised there are handled by this class.
		upgrade_stage.setUICallBackListener(this);
		update_stage.setUICallBackListener(this);
		collect_stage.setUICallBackListener(this);
		main_matching_stage.setUICallBackListener(this);
		setting_stage.setUICallBackListener(this);
		reward_stage.setUICallBackListener(this);
		fragment_stage.setUICallBackListener(this);

		// Item clicks on this list reach onItemClick, with the row's list mode as unique_id.
		hero_scroll_list = new ScrollVGroup(3); // 武将列表
		hero_scroll_list.setBound(18, 137, 444, 402);
		hero_scroll_list.setOnItemClickListener(this);
		hero_scroll_list.setPageChangeListener(this);
		bottom_stage.addActor(hero_scroll_list);

		// Stages are added in a fixed order, root first and the shared bottom stage last, after
		// every sub-stage.
		this.addStage(root_stage);
		this.addStage(upgrade_stage);
		this.addStage(update_stage);
		this.addStage(collect_stage);
		this.addStage(fragment_stage);
		this.addStage(main_matching_stage);
		this.addStage(setting_stage);
		this.addStage(reward_stage);
		this.addStage(bottom_stage);
	}

	/**
	 * Only the matching sub-stage is exposed; any other id gives null.
	 */
	public Stage getStage(int stage_id) {
		Stage stage = null;
		switch (stage_id) {
		case STAGE_MATCHING:
			stage = main_matching_stage;
			break;
		default:
			stage = null;
		}
		return stage;
	}

	/**
	 * Shows the icon for the sort type in the sort widget of the current mode, or hands the call
	 * to the update or evolve sub-stage. Types outside 0 to 3 change no icon and leave the list
	 * order alone, but are still stored.
	 */
	public void setHeroSort(int type, boolean xlist) {
		switch (id_stage) {
		case STAGE_HERO:
			if (type == 0) {
				hero_profile_sort.setSprite(hero_sort_type);
			} else if (type == 1) {
				hero_profile_sort.setSprite(hero_sort_time);
			} else if (type == 2) {
				hero_profile_sort.setSprite(hero_sort_star);
			} else if (type == 3) {
				hero_profile_sort.setSprite(hero_sort_level);
			}
			break;
		case STAGE_UPDATE:
			update_stage.setHeroSort(type, xlist);
			break;
		case STAGE_EVOLVE:
			upgrade_stage.setHeroSort(type, xlist);
			break;
		case STAGE_CAPTAIN:
		case STAGE_PVP_CAPTAIN:
			if (type == 0) {
				hero_captain_sort.setSprite(hero_sort_type);
			} else if (type == 1) {
				hero_captain_sort.setSprite(hero_sort_time);
			} else if (type == 2) {
				hero_captain_sort.setSprite(hero_sort_star);
			} else if (type == 3) {
				hero_captain_sort.setSprite(hero_sort_level);
			}
			break;
		case STAGE_MEMBER:
		case STAGE_PVP_MEMBER:
			if (type == 0) {
				hero_member_sort.setSprite(hero_sort_type);
			} else if (type == 1) {
				hero_member_sort.setSprite(hero_sort_time);
			} else if (type == 2) {
				hero_member_sort.setSprite(hero_sort_star);
			} else if (type == 3) {
				hero_member_sort.setSprite(hero_sort_level);
			}
			break;
		default:
			break;
		}

		// Stored even when xlist is false, so the next showHeroList sorts with it.
		sort_type = type;
		// With xlist the already flagged hero_list is only re-sorted and repainted from the first
		// page with the saved xx, yy and zz; flags are not recomputed before the sort.
		if (xlist) {
			if (type == 0) {
				Collections.sort(hero_list, comparator_type);
			} else if (type == 1) {
				Collections.sort(hero_list, comparator_time);
			} else if (type == 2) {
				Collections.sort(hero_list, comparator_star);
			} else if (type == 3) {
				Collections.sort(hero_list, comparator_level);
			}

			this.showList(0, true, xx, yy, zz);
		}
	}

	/**
	 * While the tutorial step is anything but -1 the key is ignored, and returning true reports it
	 * as handled.
	 */
	@Override
	public boolean keyUp(int keycode) {
		boolean flag = true;
		int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
		if (tutorial_step == -1) {
			// The hero, captain and member groups return to the home group; other modes, including
			// sub-stages, fall through to GameStage's handling.
			switch (id_stage) {
			case STAGE_CAPTAIN:
			case STAGE_HERO:
			case STAGE_MEMBER:
				this.changeToStage(STAGE_MAIN, true);
				break;
			default:
				flag = super.keyUp(keycode);
			}
		}
		return flag;
	}

	/**
	 * True for collect, matching, both PVP modes and fragment, the ids above STAGE_MEMBER; false
	 * before any mode is set since id_stage starts at -1.
	 */
	public boolean showMainNewsCount() {
		LogUtils.out("===idstage: " + id_stage);
		boolean flag = false;
		if (id_stage > STAGE_MEMBER) {
			flag = true;
		}
		return flag;
	}

	public int getStageId() {
		return this.id_stage;
	}

	/**
	 * Repeats the switch when show_action is true even if the mode is unchanged, so callers can
	 * force a refresh with animation; with the same mode and no action it does nothing.
	 */
	public void changeToStage(int id, boolean show_action) {
		LogUtils.out("===idstageold: " + id_stage + " new:" + id + "  action:" + show_action);
		if (id_stage != id || show_action) {
			// id_stage is updated before the switch, so branches below that test id_stage see the
			// new mode, and the nested changeToStage calls in the member branch overwrite it.
			id_stage = id;
			hideAllStage();

			root_stage.visible = true;
			bottom_stage.visible = true;
			GameStage next_stage = null;

			switch (id) {
			case STAGE_MAIN:
				hero_scroll_list.visible = false;
				hero_scroll_group.visible = false;

				profile_main_group.visible = true;
				if (show_action) {
					Utils.addActorSlideInAction(profile_main_group, true);
				}

				// All six buttons are first made touchable and unlocked, then the level checks
				// below tint and lock some; locked buttons stay touchable so click can show the
				// unlock hint.
				for (int i = 0; i < 6; i++) {
					this.button_main[i].setTouchable(Touchable.enabled);
					button_main_lock[i].setVisible(false);
				}

				// Button 1 opens at level 7, button 2 at level 5 and button 3 at level 20 or once
				// the fragment flag in GamePreferences is set; click checks the same limits under
				// unique ids 2, 3 and 4.
				int level = ItemManager.getInstance().getLevel();
				if (level < 7) {
					// A locked button is tinted with the same color used for its pressed state.
					button_main[1].getColor().set(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, 1.0f);
					button_main_lock[1].setVisible(true);
				} else {
					button_main[1].getColor().set(1.0f, 1.0f, 1.0f, 1f);
					button_main_lock[1].setVisible(false);
				}

				if (level < 5) {
					button_main[2].getColor().set(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, 1.0f);
					button_main_lock[2].setVisible(true);
				} else {
					button_main[2].getColor().set(1.0f, 1.0f, 1.0f, 1f);
					button_main_lock[2].setVisible(false);
				}

				if (level < 20 && !GamePreferences.getFragmentPrisonBreak()) {
					button_main[3].getColor().set(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, 1.0f);
					button_main_lock[3].setVisible(true);
				} else {
					button_main[3].getColor().set(1.0f, 1.0f, 1.0f, 1f);
					button_main_lock[3].setVisible(false);
				}

				// Example: at level 35 three pages are allowed, with ideal positions 0, 480 and
				// 960 and a drag range down to -960; below level 20 only page 0 shows and drag and
				// arrows are off.
				if (level >= 40) {
					max_team_count = 4;
					team_scroll_list.setIdealPos(new float[] { 0, 480, 480 * 2, 480 * 3, });
					team_scroll_list.setDragXEnabled(true);
					team_scroll_list.setDragXMaxBound(0, -480 * (max_team_count - 1));
					team_go_right.setVisible(true);
					team_go_left.setVisible(true);
				} else if (level >= 30) {
					max_team_count = 3;
					team_scroll_list.setIdealPos(new float[] { 0, 480, 480 * 2, });
					team_scroll_list.setDragXEnabled(true);
					team_scroll_list.setDragXMaxBound(0, -480 * (max_team_count - 1));
					team_go_right.setVisible(true);
					team_go_left.setVisible(true);
				} else if (level >= 20) {
					max_team_count = 2;
					team_scroll_list.setIdealPos(new float[] { 0, 480, });
					team_scroll_list.setDragXEnabled(true);
					team_scroll_list.setDragXMaxBound(0, -480 * (max_team_count - 1));
					team_go_right.setVisible(true);
					team_go_left.setVisible(true);
				} else {
					max_team_count = 1;
					team_scroll_list.setIdealPos(new float[] { 0, });
					team_scroll_list.setDragXEnabled(false);
					team_scroll_list.setDragXMaxBound(0, 0);
					team_go_right.setVisible(false);
					team_go_left.setVisible(false);
				}

				// The badge over the reward button is hidden for zero or negative counts and shows
				// the count otherwise.
				int warning_count = RewardManager.getInstance().getRewardWarningCount();
				LogUtils.out("====reward warning_count: " + warning_count);
				if (warning_count <= 0) {
					bg_text_reward_warning.setVisible(false);
					text_reward_warning.setVisible(false);
				} else {
					bg_text_reward_warning.setVisible(true);
					text_reward_warning.setVisible(true);
					text_reward_warning.setText("" + warning_count);
				}

				// Only the saved team's page is filled here; other pages are filled by
				// pageIndexChange as the player swipes to them. The saved index is used unclamped,
				// so it must be a valid team page from 0 to 3.
				int team_index = GamePreferences.getTeamIndex();
				initTeamInfo(team_index);
				initLeftRightTeamArrow(team_index);
				team_scroll_list.setPageIndex(team_index);

				ui_listener.notifyUIEvent(0, 0, 0, 0, 0, null);
				DoodleHelper.getInstance().notifyTutorialStepListeners();
				break;
			case STAGE_HERO:
				// With xlist false this only sets the icon and sort_type for the list that
				// notifyUIEvent builds below.
				this.setHeroSort(GamePreferences.getSortType(), false);
				profile_hero_group.visible = true;
				title_hero.setVisible(false);
				Utils.addActorFadeInAction(title_hero_sell, true);

				((MainScene) ui_listener).initCheckState();
				// Mode 2 lists heroes for selling with checkboxes; the MainScene cast just before
				// requires ui_listener to be a MainScene in this mode.
				notifyUIEvent(2, 0, 0, 0, 0, null);

				// Only the sell title and the sell back button are shown in this mode;
				// button_hero_back stays hidden.
				button_hero_back.visible = false;
				Utils.addActorFadeInAction(button_sell_back, true);
				Utils.addActorFadeInAction(hero_profile_sort, true);
				Utils.addActorFadeInAction(button_profile_sort, true);
				break;
			case STAGE_UPDATE:
				// These modes only record the saved sort type; the sub-stage draws its own content
				// once the common block at the end shows it.
				this.sort_type = GamePreferences.getSortType();
				next_stage = update_stage;
				break;
			case STAGE_EVOLVE: {
				this.sort_type = GamePreferences.getSortType();
				next_stage = upgrade_stage;

				// Entering evolve during tutorial steps 70 to 85 marks tutorial 70 as shown and
				// sets the step to -1.
				int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
				if (tutorial_step >= 70 && tutorial_step <= 85) {
					GamePreferences.setTutorialShowed(70, true);
					DoodleHelper.getInstance().setTutorialStep(-1, 0);
				}
			}
				break;
			case STAGE_REWARD:
				hero_scroll_list.setVisible(false);
				hero_scroll_group.visible = false;
				next_stage = reward_stage;
				break;
			case STAGE_MENU:
				hero_scroll_list.setVisible(false);
				hero_scroll_group.visible = false;
				next_stage = setting_stage;
				break;
			// Unlike reward and menu, fragment and collect leave hero_scroll_group's visibility as
			// it was.
			case STAGE_FRAGMENT:
				hero_scroll_list.setVisible(false);
				next_stage = fragment_stage;
				break;
			case STAGE_PVP_CAPTAIN:
			case STAGE_CAPTAIN:
				this.setHeroSort(GamePreferences.getSortType(), false);

				// id_stage already holds the new mode, so this picks the normal team or the PVP
				// team and tells ItemManager which one edits apply to.
				int member_team_index = -1;
				if (id_stage == STAGE_CAPTAIN) {
					member_team_index = GamePreferences.getTeamIndex();
					ItemManager.getInstance().setTeamModifyType(this, 0);
				} else {
					member_team_index = GamePreferences.getTeamPVPIndex();
					ItemManager.getInstance().setTeamModifyType(this, 1);
				}

				// Opens list mode 9 with the captain's hero id as label, the member id array as
				// preselection and the members' summed leader points as number; the captain's own
				// points are left out, so in showList a candidate is disabled when its leader plus
				// that sum passes the maximum. Example: members total 70 and max 100, a candidate
				// with 35 gives 105 and is disabled.
				Team tt = ItemManager.getInstance().getTeam(member_team_index);
				if (tt != null) {
					long[] member_id = tt.getMember();
					int lea_point = 0;
					for (int i = 0; i < member_id.length; i++) {
						if (member_id[i] != -1) {
							Hero hh = ItemManager.getInstance().getHeroById(member_id[i]);
							if (hh != null) {
								lea_point += hh.leader;
							}
						}
					}

					notifyUIEvent(9, 0, tt.getCaptain().hero_id, lea_point, 0, member_id);
				} else {
					// Without a team, label -1 marks no captain and no members are preselected.
					notifyUIEvent(9, 0, -1, 0, 0, null);
				}

				profile_captain_group.visible = true;
				Utils.addActorFadeInAction(title_edit_team_captain, true);
				Utils.addActorFadeInAction(button_captain_back, true);
				Utils.addActorFadeInAction(button_captain_sort, true);
				break;
			case STAGE_PVP_MEMBER:
			case STAGE_MEMBER:
				int captain_team_index = -1;
				if (id_stage == STAGE_MEMBER) {
					captain_team_index = GamePreferences.getTeamIndex();
					ItemManager.getInstance().setTeamModifyType(this, 0);
				} else {
					captain_team_index = GamePreferences.getTeamPVPIndex();
					ItemManager.getInstance().setTeamModifyType(this, 1);
				}
				Team t = ItemManager.getInstance().getTeam(captain_team_index);

				// Member editing needs an existing team; without one a warning is shown and the
				// mode falls back to home or matching, and return skips the list setup.
				if (t == null) {
					DialogWarning dialog_warning = (DialogWarning) this.getScene().getLeaveSceneListener()
							.getDialog(17);
					dialog_warning.init(6, -1, null);
					this.getScene().getLeaveSceneListener().popDialog(dialog_warning, true);

					if (id_stage == STAGE_MEMBER) {
						this.changeToStage(STAGE_MAIN, false);
					} else {
						this.changeToStage(STAGE_MATCHING, false);
					}
					return;
				}

				// During tutorial steps 40 to 52 the list is ordered by time regardless of the
				// saved sort type.
				int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
				if (tutorial_step >= 40 && tutorial_step <= 52) {
					this.setHeroSort(1, false);
				} else {
					this.setHeroSort(GamePreferences.getSortType(), false);
				}

				// Members are copied into the reused five-slot array and sent to list mode 10 with
				// the captain id as label; showHeroList replaces the number with the captain's
				// leader value.
				long captain_id = t.getCaptainId();
				long[] mem = t.getMember();
				for (int i = 0; i < mem.length; i++) {
					member_ids[i] = mem[i];
				}
				notifyUIEvent(10, 0, captain_id, 0, 0, member_ids);

				profile_member_group.visible = true;
				Utils.addActorFadeInAction(title_edit_team_member, true);
				Utils.addActorFadeInAction(button_member_back, true);
				Utils.addActorFadeInAction(button_member_sort, true);
				break;
			case STAGE_MATCHING:
				hero_scroll_list.visible = false;
				hero_scroll_group.visible = false;
				next_stage = main_matching_stage;
				break;
			case STAGE_COLLECT:
				hero_scroll_list.setVisible(false);
				next_stage = collect_stage;
				break;
			default:
				break;
			}

			// A sub-stage gets init once, on first selection, then becomes current and sends its
			// button clicks to this listener before being shown.
			if (next_stage != null) {
				LogUtils.out("next_stage: " + next_stage.initialized);
				if (!next_stage.initialized) {
					next_stage.init();
					next_stage.initialized = true;
				}

				current_stage = next_stage;
				current_stage.setButtonClickListener(this);
				current_stage.visible = true;
				current_stage.show(0, 0, null, show_action);
			}
		}
	}

	/**
	 * Clamps index into 0..max_team_count-1, then hides any arrow that would lead past either end.
	 * Example: with 3 pages, index 0 shows only the right arrow, 1 shows both and 2 shows only the
	 * left; with one page both are hidden.
	 */
	private void initLeftRightTeamArrow(int index) {
		int max = max_team_count;
		if (index < 0) {
			index = 0;
		} else if (index >= max) {
			index = max - 1;
		}

		if (max > 1) {
			if (index == 0) {
				team_go_left.setVisible(false);
				team_go_right.setVisible(true);
			} else if (index > 0 && index < max - 1) {
				team_go_left.setVisible(true);
				team_go_right.setVisible(true);
			} else {
				team_go_left.setVisible(true);
				team_go_right.setVisible(false);
			}
		} else {
			team_go_left.setVisible(false);
			team_go_right.setVisible(false);
		}
	}

	/**
	 * Hides the four root groups on top of GameStage's own hiding; they exist only after init.
	 */
	@Override
	public void hideAllStage() {
		super.hideAllStage();
		profile_hero_group.visible = false;
		profile_main_group.visible = false;
		profile_captain_group.visible = false;
		profile_member_group.visible = false;
	}

	/**
	 * Builds every widget once, guarded by initialized, so later calls do nothing.
	 */
	@Override
	public void init() {
		if (!this.initialized) {
			initialized = true;
			TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
			TextureAtlas xatlas = Textures.getInstance().getUITextureAtlas2();

			profile_main_group = new Group();

			root_stage.addActor(profile_main_group);

			ImageActor ttbg = new ImageActor(xatlas.findRegion("ttbg"));
			ttbg.setPosition(0, 552);
			this.profile_main_group.addActor(ttbg);

			// createActor may return a SpriteActor or another actor type; a sprite is placed at
			// (0, 552), anything else at (240, 632). The other titles follow the same rule.
			title_main_home = Textures.getInstance().createActor(32, "ttmain");
			if (title_main_home instanceof SpriteActor) {
				title_main_home.setPosition(0, 552);
			} else {
				title_main_home.setPosition(240, 632);
			}
			this.profile_main_group.addActor(title_main_home);

			ImageActor bg = new ImageActor(xatlas.findRegion("bgmain"));
			bg.setPosition(0, 112);
			this.profile_main_group.addActor(bg);

			TextureRegion normal_region = atlas.findRegion("btbg");
			// Home buttons get unique ids 1 to 6, which click's switch uses to tell them apart.
			for (int i = 0; i < 6; i++) {
				button_main[i] = Textures.getInstance().createXButtonActor(normal_region, 18, "bp" + i);
				button_main[i].unique_id = i + 1;
				button_main[i].setButtonClickListener(this);
				button_main[i].setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
				button_main[i].setPosition(main_button_pos[i * 2], main_button_pos[i * 2 + 1]);
				this.profile_main_group.addActor(button_main[i]);
			}

			TextureRegion lock_region = atlas.findRegion("mainlock");
			for (int i = 0; i < 6; i++) {
				button_main_lock[i] = new ImageActor(lock_region);
				button_main_lock[i].setPosition(main_button_pos[i * 2] - 3, main_button_pos[i * 2 + 1] - 3);
				this.profile_main_group.addActor(button_main_lock[i]);
			}

			// Four team pages, each 480 wide and placed at i * 480; the captain head is at x 38
			// and member j at 57 + 78j, so members sit at 135, 213, 291 and 369.
			team_scroll_list = new ScrollHGroup();
			for (int i = 0; i < 4; i++) {
				ItemGroup g = new ItemGroup();

				ItemImageActor bg_team = new ItemImageActor(xatlas.findRegion("bgteam"));
				bg_team.setPosition(17, 305);
				g.addActor(bg_team);

				Sprite head_bg = Textures.getInstance().getHeroHeadBgSprite(0);
				button_team[i][0] = new ItemHeroButtonActor(head_bg, null, null);
				button_team[i][0].setPosition(17 + 14 + 7, 386);
				button_team[i][0].setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
				button_team[i][0].setButtonClickListener(this);
				g.addActor(button_team[i][0]);

				for (int j = 1; j < 5; j++) {
					button_team[i][j] = new ItemHeroButtonActor(head_bg, null, null);
					button_team[i][j].setPosition(57 + 78 * j, 386);
					button_team[i][j].setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
					button_team[i][j].setButtonClickListener(this);
					g.addActor(button_team[i][j]);
				}

				ItemImageActor bgx = new ItemImageActor(atlas.findRegion("iconcap"));
				bgx.setPosition(17 + 13, 442 - 4 + 31);
				g.addActor(bgx);

				ItemTextActor text_team_level = null;
				BitmapFont font_a = Textures.getInstance().getBitmapFont(5);
				BitmapFont font_b = Textures.getInstance().getBitmapFont(3);
				BitmapFont font_c = Textures.getInstance().getBitmapFont(1);

				text_team_level = new ItemTextActor(font_b, "LV x", 400 - 337);
				text_team_level.setHAlignment(BitmapFont.HAlignment.CENTER);
				text_team_level.setPosition(17 + 14 + 7, 360);
				g.addActor(text_team_level);
				team_levels[i][0] = text_team_level;

				for (int j = 1; j < 5; j++) {
					text_team_level = new ItemTextActor(font_b, "LV x", 400 - 337);
					text_team_level.setHAlignment(BitmapFont.HAlignment.CENTER);
					text_team_level.setPosition(57 + 78 * j, 360 - 2);
					g.addActor(text_team_level);
					team_levels[i][j] = text_team_level;
				}

				// Page titles end in A to D, from i + 'A'.
				ItemTextActor text_team_title = new ItemTextActor(font_a, LocaleManager.getString("TEAM") + "-"
						+ (char) (i + 'A'), 400 - 290);
				text_team_title.setHAlignment(BitmapFont.HAlignment.CENTER);
				text_team_title.setPosition(110 + 75, 505);
				g.addActor(text_team_title);

				ItemTextFitWidthHeightActor item_leader_text = new ItemTextFitWidthHeightActor(font_b,
						LocaleManager.getString("LEADER"), true, 60, false, 0);
				item_leader_text.setPosition(17 + 66, 470 + 17);
				g.addActor(item_leader_text);

				ItemTextActor text_leader_point_title = new ItemTextActor(font_b,
						LocaleManager.getString("LEADER_POINT"), 400 - 200);
				text_leader_point_title.setHAlignment(BitmapFont.HAlignment.RIGHT);
				text_leader_point_title.setPosition(17 + 133, 470);
				g.addActor(text_leader_point_title);
				text_leader_point[i] = new ItemTextActor(font_c, "", 400 - 300);
				text_leader_point[i].setHAlignment(BitmapFont.HAlignment.RIGHT);
				text_leader_point[i].setPosition(17 + 328, 470);
				g.addActor(text_leader_point[i]);

				ItemTextActor text_team_combat_title = new ItemTextActor(font_b, LocaleManager.getString("COMBAT_TITLE"),
						400 - 200);
				text_team_combat_title.setHAlignment(BitmapFont.HAlignment.RIGHT);
				text_team_combat_title.setPosition(17 + 133, 316 + 5);
				g.addActor(text_team_combat_title);

				// The combat value is drawn from a sprite set of the ten digits, right-aligned
				// with gaps narrowed by 2 pixels.
				text_combat_point[i] = new ItemTextSpriteSequenceActor(Textures.getInstance().getSpriteArr(9),
						"0123456789");
				text_combat_point[i].setGapX(-2);
				text_combat_point[i].setAlignment(BitmapFont.HAlignment.RIGHT);
				text_combat_point[i].setPosition(450, 315);
				g.addActor(text_combat_point[i]);

				g.setPosition(i * 480, 0);
				g.unique_id = i;
				g.setWidthAndHeight(480, 800);
				team_scroll_list.addItem(g);
			}
			team_scroll_list.setBound(17, 305, 446, 235);
			// All four page positions are set here; changeToStage narrows them to the pages the
			// player's level allows.
			team_scroll_list.setIdealPos(new float[] { 0, 480, 480 * 2, 480 * 3, });
			team_scroll_list.setPageIndexChangeListener(this);

			team_go_left = new SpriteButtonActor(atlas.createSprite("parrow"));
			team_go_left.setButtonClickListener(this);
			team_go_left.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			team_go_left.setWidthAndHeight(50, 60);
			team_go_left.setPosition(6, 395);

			// This local xx shadows the field xx only inside init; scaling x by -1 mirrors the
			// arrow for the right button.
			Sprite xx = atlas.createSprite("parrow");
			xx.setScale(-1, 1);
			team_go_right = new SpriteButtonActor(xx);
			team_go_right.setButtonClickListener(this);
			team_go_right.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			team_go_right.setWidthAndHeight(50, 60);
			team_go_right.setPosition(460, 395);

			button_chat = new XButtonActor(atlas.findRegion("btbgs"), null);
			button_chat.setActor(new SpriteActor(atlas.createSprite("btchat")));
			button_chat.setButtonClickListener(this);
			button_chat.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			button_chat.setPosition(17 + 360, 573);

			bg_text_reward_warning = new ImageActor(atlas.findRegion("bgnum"));
			bg_text_reward_warning.setPosition(17 + 265, 194);

			text_reward_warning = new BitmapFontActor(Textures.getInstance().getBitmapFont(1), "",
					BitmapFont.HAlignment.CENTER);
			text_reward_warning.setPosition(17 + 281, 220);

			// These actors are children of the home group, so they hide and show with it.
			this.profile_main_group.addActor(team_scroll_list);
			this.profile_main_group.addActor(team_go_left);
			this.profile_main_group.addActor(team_go_right);
			this.profile_main_group.addActor(button_chat);
			this.profile_main_group.addActor(bg_text_reward_warning);
			this.profile_main_group.addActor(text_reward_warning);

			// The four sort icons are shared by the hero, captain and member sort widgets, which
			// all start on the type icon.
			hero_sort_type = atlas.createSprite("stype");
			hero_sort_time = atlas.createSprite("stime");
			hero_sort_star = atlas.createSprite("sstar");
			hero_sort_level = atlas.createSprite("slevel");

			profile_hero_group = new Group();

			root_stage.addActor(profile_hero_group);

			ImageActor bg1 = new ImageActor(xatlas.findRegion("bgmain"));
			bg1.setPosition(0, 112);
			this.profile_hero_group.addActor(bg1);

			ImageActor ttbg1 = new ImageActor(xatlas.findRegion("ttbg"));
			ttbg1.setPosition(0, 552);
			this.profile_hero_group.addActor(ttbg1);

			title_hero = Textures.getInstance().createActor(32, "tthero");
			if (title_hero instanceof SpriteActor) {
				title_hero.setPosition(0, 552);
			} else {
				title_hero.setPosition(240, 632);
			}

			title_hero_sell = Textures.getInstance().createActor(32, "ttsellhero");
			if (title_hero_sell instanceof SpriteActor) {
				title_hero_sell.setPosition(0, 552);
			} else {
				title_hero_sell.setPosition(240, 632);
			}

			this.profile_hero_group.addActor(title_hero);
			this.profile_hero_group.addActor(title_hero_sell);

			TextureRegion normal_region1 = atlas.findRegion("btbgs");
			button_sell_back = Textures.getInstance().createXButtonActor(normal_region1, 18, "btback");
			button_sell_back.setButtonClickListener(this);
			button_sell_back.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			button_sell_back.setPosition(15, 573);

			button_hero_back = Textures.getInstance().createXButtonActor(normal_region1, 18, "btback");
			button_hero_back.setButtonClickListener(this);
			button_hero_back.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			button_hero_back.setPosition(15, 573);

			button_profile_sort = Textures.getInstance().createXButtonActor(normal_region1, 18, "textorderby");
			button_profile_sort.setButtonClickListener(this);
			button_profile_sort.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			button_profile_sort.setPosition(377, 573);

			hero_profile_sort = new SpriteActor(hero_sort_type);
			hero_profile_sort.setPosition(396, 540);

			this.profile_hero_group.addActor(hero_profile_sort);

			this.profile_hero_group.addActor(button_sell_back);
			this.profile_hero_group.addActor(button_hero_back);
			this.profile_hero_group.addActor(button_profile_sort);

			profile_captain_group = new Group();

			root_stage.addActor(profile_captain_group);

			ImageActor bg2 = new ImageActor(xatlas.findRegion("bgmain"));
			bg2.setPosition(0, 112);
			this.profile_captain_group.addActor(bg2);

			ImageActor ttbg2 = new ImageActor(xatlas.findRegion("ttbg"));
			ttbg2.setPosition(0, 552);
			this.profile_captain_group.addActor(ttbg2);

			title_edit_team_captain = Textures.getInstance().createActor(32, "tteditteam");
			if (title_edit_team_captain instanceof SpriteActor) {
				title_edit_team_captain.setPosition(0, 552);
			} else {
				title_edit_team_captain.setPosition(240, 632);
			}
			this.profile_captain_group.addActor(title_edit_team_captain);

			normal_region1 = atlas.findRegion("btbgs");
			button_captain_back = Textures.getInstance().createXButtonActor(normal_region1, 18, "btback");
			button_captain_back.setButtonClickListener(this);
			button_captain_back.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			button_captain_back.setPosition(15, 573);
			this.profile_captain_group.addActor(button_captain_back);

			button_captain_sort = Textures.getInstance().createXButtonActor(normal_region1, 18, "textorderby");
			button_captain_sort.setButtonClickListener(this);
			button_captain_sort.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			button_captain_sort.setPosition(377, 573);

			hero_captain_sort = new SpriteActor(hero_sort_type);
			hero_captain_sort.setPosition(396, 540);

			this.profile_captain_group.addActor(button_captain_sort);
			this.profile_captain_group.addActor(hero_captain_sort);

			profile_member_group = new Group();

			root_stage.addActor(profile_member_group);

			ImageActor bg3 = new ImageActor(xatlas.findRegion("bgmain"));
			bg3.setPosition(0, 112);
			this.profile_member_group.addActor(bg3);

			ImageActor ttbg3 = new ImageActor(xatlas.findRegion("ttbg"));
			ttbg3.setPosition(0, 552);
			this.profile_member_group.addActor(ttbg3);

			title_edit_team_member = Textures.getInstance().createActor(32, "tteditteam");
			if (title_edit_team_member instanceof SpriteActor) {
				title_edit_team_member.setPosition(0, 552);
			} else {
				title_edit_team_member.setPosition(240, 632);
			}
			this.profile_member_group.addActor(title_edit_team_member);

			normal_region1 = atlas.findRegion("btbgs");
			button_member_back = Textures.getInstance().createXButtonActor(normal_region1, 18, "btback");
			button_member_back.setButtonClickListener(this);
			button_member_back.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			button_member_back.setPosition(15, 573);
			this.profile_member_group.addActor(button_member_back);

			button_member_sort = Textures.getInstance().createXButtonActor(normal_region1, 18, "textorderby");
			button_member_sort.setButtonClickListener(this);
			button_member_sort.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			button_member_sort.setPosition(377, 573);

			hero_member_sort = new SpriteActor(hero_sort_type);
			hero_member_sort.setPosition(396, 540);

			this.profile_member_group.addActor(button_member_sort);
			this.profile_member_group.addActor(hero_member_sort);

			// Page arrows and labels live on the bottom stage beside the hero list and are shown
			// and hidden as one group.
			hero_scroll_group = new Group();
			bottom_stage.addActor(hero_scroll_group);

			hero_scroll_left = new SpriteButtonActor(atlas.createSprite("parrow"));
			hero_scroll_left.setButtonClickListener(this);
			hero_scroll_left.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			hero_scroll_left.setWidthAndHeight(50, 60);
			hero_scroll_left.setPosition(6, 320);

			Sprite x = atlas.createSprite("parrow");
			x.setScale(-1, 1);
			hero_scroll_right = new SpriteButtonActor(x);
			hero_scroll_right.setButtonClickListener(this);
			hero_scroll_right.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			hero_scroll_right.setWidthAndHeight(50, 60);
			hero_scroll_right.setPosition(460, 320);

			hero_scroll_pagebg = new ImageActor(atlas.findRegion("pbb"));
			hero_scroll_pagebg.setPosition(35 - 17, 135);

			hero_scroll_totalbg = new ImageActor(atlas.findRegion("paa"));
			hero_scroll_totalbg.setPosition(345, 135);

			BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
			BitmapFont font_b = Textures.getInstance().getBitmapFont(5);

			hero_scroll_page = new BitmapFontActor(font_a, "", BitmapFont.HAlignment.CENTER);
			hero_scroll_page.setPosition(70, 156);

			hero_scroll_total = new BitmapFontActor(font_b, "", BitmapFont.HAlignment.CENTER);
			hero_scroll_total.setPosition(403, 160);

			hero_scroll_group.addActor(hero_scroll_left);
			hero_scroll_group.addActor(hero_scroll_right);
			hero_scroll_group.addActor(hero_scroll_pagebg);
			hero_scroll_group.addActor(hero_scroll_totalbg);
			hero_scroll_group.addActor(hero_scroll_page);
			hero_scroll_group.addActor(hero_scroll_total);

			item_level_item_background = atlas.createSprite("itemlvbk");
			item_new = atlas.createSprite("itemnew");

			font_a = Textures.getInstance().getBitmapFont(3);
			BitmapFont font_b1 = Textures.getInstance().getBitmapFont(0);
			BitmapFont font_c = Textures.getInstance().getBitmapFont(4);

			// Fonts for the six text slots of a hero row: name, three stat values, level, and slot
			// 5, which carries a lock reason or hint and is red in this set.
			text_fonts = new BitmapFontInfo[6];
			for (int i = 0; i < 6; i++) {
				text_fonts[i] = new BitmapFontInfo();
			}
			text_fonts[0].font = font_a;
			text_fonts[1].font = font_b1;
			text_fonts[2].font = font_b1;
			text_fonts[3].font = font_b1;
			text_fonts[4].font = font_a;
			text_fonts[5].font = font_b1;
			text_fonts[1].alignment = BitmapFont.HAlignment.RIGHT;
			text_fonts[2].alignment = BitmapFont.HAlignment.RIGHT;
			text_fonts[3].alignment = BitmapFont.HAlignment.RIGHT;
			text_fonts[4].alignment = BitmapFont.HAlignment.CENTER;
			text_fonts[5].setHAlignment(BitmapFont.HAlignment.RIGHT);
			text_fonts[5].setColor(1, 0, 0);

			// Variant used in modes 3 and 6; it differs in slot 5's font and, unlike text_fonts,
			// sets no color.
			text_evove_fonts = new BitmapFontInfo[6];
			for (int i = 0; i < 6; i++) {
				text_evove_fonts[i] = new BitmapFontInfo();
			}
			text_evove_fonts[0].font = font_a;
			text_evove_fonts[1].font = font_b1;
			text_evove_fonts[2].font = font_b1;
			text_evove_fonts[3].font = font_b1;
			text_evove_fonts[4].font = font_a;
			text_evove_fonts[5].font = font_c;
			text_evove_fonts[1].alignment = BitmapFont.HAlignment.RIGHT;
			text_evove_fonts[2].alignment = BitmapFont.HAlignment.RIGHT;
			text_evove_fonts[3].alignment = BitmapFont.HAlignment.RIGHT;
			text_evove_fonts[4].alignment = BitmapFont.HAlignment.CENTER;
			text_evove_fonts[4].alignment = BitmapFont.HAlignment.CENTER;
			text_evove_fonts[5].setHAlignment(BitmapFont.HAlignment.RIGHT);

			// The four sets share the two middle icons and differ only in their first or last
			// entry.
			String[] region_name_normal = new String[] { "bkhero", "iconhp", "iconatk", "iconlea", };
			String[] region_name_evolvable = new String[] { "bkevolve", "iconhp", "iconatk", "iconlea", };
			String[] region_name_sell = new String[] { "bkhero", "iconhp", "iconatk", "giconcoin", };
			String[] region_name_materials = new String[] { "bkhero", "iconhp", "iconatk", "giconexp", };

			// Every set has four entries, so one loop over region_name_normal's length fills all
			// four arrays.
			regions_sell = new TextureRegion[region_name_normal.length];
			regions_normal = new TextureRegion[region_name_normal.length];
			regions_evolvable = new TextureRegion[region_name_evolvable.length];
			regions_materials = new TextureRegion[region_name_materials.length];
			for (int i = 0; i < region_name_normal.length; i++) {
				regions_sell[i] = atlas.findRegion(region_name_sell[i]);
				regions_normal[i] = atlas.findRegion(region_name_normal[i]);
				regions_evolvable[i] = atlas.findRegion(region_name_evolvable[i]);
				regions_materials[i] = atlas.findRegion(region_name_materials[i]);
			}

			check = atlas.createSprite("check");
			lock = atlas.createSprite("lock");
			checkbk = atlas.createSprite("checkbk");

			hero_scroll_list.setSideBar(atlas.findRegion("scrollbk"), null, 4);
		}
	}

	/**
	 * Applies one touch mode to the six home buttons and the team pager together.
	 */
	public void disableAllButtons(Touchable touchable) {
		for (int i = 0; i < 6; i++) {
			this.button_main[i].setTouchable(touchable);
		}
		this.team_scroll_list.setTouchable(touchable);
	}

	/**
	 * The ids are stored even when empty, but no request is sent then; otherwise a loading dialog
	 * opens and the server reply is handled in socketCallBack.
	 */
	public void sellHeros(ArrayList<Long> ids) {
		sell_hero_ids = ids;

		if (ids == null || ids.size() == 0) {
			return;
		}
		DoodleHelper.getInstance().showDialogLoading(false);
		CardCommunication.getInstance().heroSell(ids, this);
	}

	/**
	 * team_index must be 0 to 3, the size of the team arrays. Member i - 1 fills slot i; a slot is
	 * blanked when the member array is too short, holds -1 or names an unknown hero. Example:
	 * members {12, -1} fill slot 1 with hero 12 and blank slots 2 to 4.
	 */
	public void initTeamInfo(int team_index) {
		Team team = ItemManager.getInstance().getTeam(team_index);
		if (team == null) { // 表示队伍未初始化
			for (int i = 0; i < 5; i++) {
				button_team[team_index][i].setCardIndex(false, false, -1);
				team_levels[team_index][i].setVisible(false);
			}
			text_leader_point[team_index].setText("0/" + ItemManager.getInstance().getMaxLeaderPoint());
			text_combat_point[team_index].setText("0");
		} else {
			// Leader points add up the captain and every known member and are shown against the
			// maximum, as in 45/100.
			int leader_point = 0;

			if (team.getCaptain() != null) {
				Hero hh = team.getCaptain();
				leader_point += hh.leader;
				// The second flag is true when the hero is at its max level.
				button_team[team_index][0].setCardIndex(false, hh.level == hh.max_level, hh.card_index);
				team_levels[team_index][0].setText("LV" + hh.level);
				team_levels[team_index][0].setVisible(true);
			}

			long[] member = team.getMember();
			for (int i = 1; i < 5; i++) {
				if (i <= member.length && member[i - 1] != -1) {
					Hero hh = ItemManager.getInstance().getHeroById(member[i - 1]);
					if (hh != null) {
						leader_point += hh.leader;
						button_team[team_index][i].setCardIndex(false, hh.level == hh.max_level, hh.card_index);
						team_levels[team_index][i].setText("LV" + hh.level);
						team_levels[team_index][i].setVisible(true);
					} else {
						button_team[team_index][i].setCardIndex(false, false, -1);
						team_levels[team_index][i].setVisible(false);
					}
				} else {
					button_team[team_index][i].setCardIndex(false, false, -1);
					team_levels[team_index][i].setVisible(false);
				}
			}
			text_leader_point[team_index].setText(leader_point + "/" + ItemManager.getInstance().getMaxLeaderPoint());
			text_combat_point[team_index].setText("" + team.getTeamCombat());

			// Each time a team page is filled, the team is also passed to RewardManager.update
			// with code 10.
			RewardManager.getInstance().update(10, team, null);
		}
	}

	public void setTeamCaptain(long hero_id) {
		ItemManager.getInstance().setTeamCaptain(hero_id, this.getScene());
	}

	public void setTeamMember(ArrayList<Long> ids) {
		ItemManager.getInstance().setTeamMember(ids, this.getScene());
	}

	/**
	 * Dialog 18 is dismissed on every reply; only api 8, the sale, is processed, and any exception
	 * is printed rather than passed on.
	 */
	@Override
	public void socketCallBack(Communication.RequestMessage request, Communication.ResponseMessage response) {
		try {
			this.getScene().getLeaveSceneListener().dismissDialog(18);

			if (request.api == 8) {
				CardProto.CCHeroSellResponse _res = CardProto.CCHeroSellResponse.parseFrom(response.content);
				CardProto.CCStatus status = _res.getStatus();
				// A status of 0 goes to the common error handler; otherwise the stored heroes are
				// deleted, any sale coin is added and the hero mode is redrawn with animation.
				if (status.getStatus() == 0) {
					DoodleHelper.getInstance().handleSocketError(request.api, status.getErrorReason());
				} else {
					ItemManager.getInstance().deleteHero(sell_hero_ids);

					if (_res.hasSellCoin()) {
						long sell_coin = _res.getSellCoin();
						ItemManager.getInstance().add(sell_coin, 0, 0);
					}

					changeToStage(STAGE_HERO, true);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * pre_index is the page now shown; it is saved as the team index, so later captain and member
	 * edits and the next return home use this team.
	 */
	@Override
	public void pageIndexChange(int group_id, int pre_index) {
		LogUtils.out("page index: : " + pre_index);
		GamePreferences.setTeamIndex(pre_index);

		initLeftRightTeamArrow(pre_index);
		initTeamInfo(pre_index);
	}

	/**
	 * Team head buttons on any page lead to captain or member editing; which team is edited comes
	 * from the saved team index, which pageIndexChange keeps equal to the page shown.
	 */
	@Override
	public void click(Actor actor, float x, float y) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);

		for (int j = 0; j < 4; j++) {
			if (actor == button_team[j][0]) {
				changeToStage(STAGE_CAPTAIN, true);
				return;
			} else {
				for (int i = 1; i < 5; i++) {
					if (actor == button_team[j][i]) {
						DoodleHelper.getInstance().setTutorialStep(0, 1);
						changeToStage(STAGE_MEMBER, true);
						return;
					}
				}
			}
		}

		// The three sort buttons share one dialog, which is given this stage before it pops.
		if (actor == button_profile_sort || actor == button_captain_sort || actor == button_member_sort) {
			DialogSortHero dialog_sort = (DialogSortHero) getScene().getLeaveSceneListener().getDialog(20);
			dialog_sort.setMainProfileStage(this);
			this.getScene().getLeaveSceneListener().popDialog(dialog_sort, false);
		} else if (actor == button_hero_back) {
			notifyUIEvent(0, -1, 0, 0, 0, null);
		} else if (actor == button_captain_back || actor == button_member_back) {
			// Team modify type 0, the normal team, returns home; otherwise event 11 returns to
			// matching.
			if (ItemManager.getInstance().getTeamModifyType() == 0) {
				this.notifyUIEvent(0, -1, 0, 0, 0, null);
			} else {
				this.notifyUIEvent(11, -1, 0, 0, 0, null);
			}
		} else if (actor == hero_scroll_left) {
			nextPage(-1);
		} else if (actor == hero_scroll_right) {
			nextPage(1);
		} else if (actor == team_go_left) {
			team_scroll_list.gotoPrePage();
		} else if (actor == team_go_right) {
			team_scroll_list.gotoNextPage();
		} else if (actor == button_chat) {
			DialogWorldChat dialog_world_chat = (DialogWorldChat) DoodleHelper.getInstance().getDialog(50);
			DoodleHelper.getInstance().popDialog(dialog_world_chat, false);
		} else if (actor == button_sell_back) {
			this.changeToStage(STAGE_MAIN, false);
		} else {
			// Other actors are told apart by unique id: 1 to 6 are the home buttons set in init,
			// the rest come from actors made elsewhere that use this listener.
			final int unique_id = ButtonUtils.getButtonUniqueId(actor);
			switch (unique_id) {
			case 1:
				DoodleHelper.getInstance().setTutorialStep(0, 1);
				changeToStage(STAGE_HERO, true);
				break;
			// The level gates repeat those of changeToStage; a locked button only adds an unlock
			// hint to the bottom stage, when Utils returns one.
			case 2: {
				if (ItemManager.getInstance().getLevel() >= 7) {
					DoodleHelper.getInstance().setTutorialStep(0, 1);
					changeToStage(STAGE_UPDATE, true);
				} else {
					Actor temp_actor = Utils.addUnlockActorInfo(STAGE_MAIN, 7);
					if (temp_actor != null) {
						bottom_stage.addActor(temp_actor);
					}
				}
			}
				break;
			case 3: {
				if (ItemManager.getInstance().getLevel() >= 5) {
					DoodleHelper.getInstance().setTutorialStep(0, 1);
					DialogSlot dialog_slot = (DialogSlot) this.getScene().getLeaveSceneListener().getDialog(16);
					dialog_slot.init(this, this.getScene(), 2, 0);
					this.getScene().getLeaveSceneListener().popDialog(dialog_slot, true);
				} else {
					Actor temp_actor = Utils.addUnlockActorInfo(STAGE_MAIN, 5);
					if (temp_actor != null) {
						bottom_stage.addActor(temp_actor);
					}
				}
			}
				break;
			case 4: {
				if (ItemManager.getInstance().getLevel() >= 20 || GamePreferences.getFragmentPrisonBreak()) {
					changeToStage(STAGE_FRAGMENT, true);
				} else {
					Actor temp_actor = Utils.addUnlockActorInfo(STAGE_MAIN, 20);
					if (temp_actor != null) {
						bottom_stage.addActor(temp_actor);
					}
				}
			}
				break;
			case 5:
				changeToStage(STAGE_REWARD, true);
				break;
			case 6:
				DoodleHelper.getInstance().setTutorialStep(0, 1);
				changeToStage(STAGE_MENU, true);
				break;
			// The warning type decides the follow-up: type 7 gives the selected heroes to the
			// update stage to eat, type 2 sends event 15 to ui_listener; the dialog is closed
			// either way.
			case 7:
			case 16: {
				final DialogWarning warning_dialog = (DialogWarning) this.getScene().getLeaveSceneListener()
						.getDialog(17);
				final int warn_type = warning_dialog.getWarnType();
				if (warn_type == 7) {
					update_stage.setHeroEat(hero_id_list);
				} else if (warn_type == 2) {
					this.ui_listener.notifyUIEvent(15, -1, -1, -1, -1, null);
				}
				this.getScene().getLeaveSceneListener().dismissDialog(17);
			}
				break;
			// Confirm action, read by the current mode and list mode: selling in the hero mode,
			// eating in the update mode, or setting members in either member mode.
			case 11: {
				LogUtils.out("=======current_stage:  " + this.id_stage + " " + this.current_stage);
				switch (this.id_stage) {
				case STAGE_HERO:
					// The sell confirm only opens while the list is visible in mode 2.
					if (hero_scroll_list.visible && hero_scroll_list.unique_id == 2) {
						DialogSellHeroConfirm dialog_confirm = (DialogSellHeroConfirm) this.getScene()
								.getLeaveSceneListener().getDialog(33);
						dialog_confirm.init(hero_id_list, this);
						this.getScene().getLeaveSceneListener().popDialog(dialog_confirm, true);
					}
					break;
				case STAGE_UPDATE:
					if (hero_scroll_list.visible && hero_scroll_list.unique_id == 8) {
						LogUtils.out("main profile stage clicked: "
								+ DoodleHelper.getInstance().getTutorialStep());
						if (DoodleHelper.getInstance().getTutorialStep() == 76) {
							update_stage.setHeroEat(hero_id_list);
							DoodleHelper.getInstance().setTutorialStep(77, 0);
						} else {
							// Outside tutorial step 76, heroes above two stars need confirming:
							// selected stars 1, 3 and 4 give bigger_count 2 and open warning type
							// 7, whose confirm reaches case 7, 16 or 17 and then eats; with no
							// such hero the eat goes ahead at once.
							int bigger_count = 0;
							int n2 = hero_id_list.size();
							for (int i = 0; i < n2; i++) {
								final long hero_id2 = hero_id_list.get(i);
								Hero hh2 = ItemManager.getInstance().getHeroById(hero_id2);
								if (hh2.star > 2) {
									bigger_count++;
								}
							}

							if (bigger_count == 0) {
								update_stage.setHeroEat(hero_id_list);
							} else {
								DialogWarning dialog_w = (DialogWarning) this.getScene().getLeaveSceneListener()
										.getDialog(17);
								dialog_w.init(7, bigger_count, this);
								this.getScene().getLeaveSceneListener().popDialog(dialog_w, true);
							}
						}
					}
					break;
				case STAGE_MEMBER:
				case STAGE_PVP_MEMBER:
					if (hero_scroll_list.visible && hero_scroll_list.unique_id == 10) {
						setTeamMember(hero_id_list);
						DoodleHelper.getInstance().setTutorialStep(0, 1);
					}
					break;
				}

			}
				break;
			// Both close dialog 30 and differ only in the second argument passed to
			// setTutorialStep, 1 or 3.
			case 14:
				this.getScene().getLeaveSceneListener().dismissDialog(30);
				DoodleHelper.getInstance().setTutorialStep(0, 1);
				break;
			case 15:
				this.getScene().getLeaveSceneListener().dismissDialog(30);
				DoodleHelper.getInstance().setTutorialStep(0, 3);
				break;
			case 17: {
				final DialogWarning warning_dialog = (DialogWarning) this.getScene().getLeaveSceneListener()
						.getDialog(17);
				final int warn_type = warning_dialog.getWarnType();
				if (warn_type == 7) {
					update_stage.setHeroEat(hero_id_list);
				}
				this.getScene().getLeaveSceneListener().dismissDialog(17);
			}
				break;
			case 19: {
				this.getScene().getLeaveSceneListener().dismissDialog(33);
			}
				break;
			// Confirms the sale in dialog 33 and sends the selection to sellHeros.
			case 22:
				this.getScene().getLeaveSceneListener().dismissDialog(33);
				sellHeros(hero_id_list);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * id_stage -1 means home, where the slide-in runs only when no dialog is popping; any other id
	 * is entered with animation.
	 */
	@Override
	public void show(int id_stage, long extra, Object data, boolean with_action) {
		AudioController.getInstance().playSound(SoundContants.SOUND_MENU_ANIMATION);
		if (id_stage == -1) {
			boolean with_action_flag = false;
			if (!this.getScene().getLeaveSceneListener().hasDialogPoping()) {
				with_action_flag = true;
			}
			this.changeToStage(STAGE_MAIN, with_action_flag);
		} else {
			this.changeToStage(id_stage, true);
		}
	}

	/**
	 * unique_id is the list mode of the clicked row, the one notifyUIEvent stored.
	 */
	@Override
	public void onItemClick(int unique_id, int index, ItemObject item) {
		switch (unique_id) {
		case 1: { // heroes list
			final long hero_id = ((HeroItem) item).hero_id;
			final Hero result = ItemManager.getInstance().getHeroById(hero_id);
			// When the hero's card map is missing it is downloaded first, and complete later
			// retries through click with download_file_id.
			if (Textures.getInstance().checkCardMapExist(0, result.card_index)) {
				DialogHeroInfo dialog_hero_info = (DialogHeroInfo) this.getScene().getLeaveSceneListener()
						.getDialog(1);
				dialog_hero_info.init(result, true, false, null, -1, null);
				this.getScene().getLeaveSceneListener().popDialog(dialog_hero_info, false);
			} else {
				download_file_id = hero_id;
				Textures.getInstance().downloadCardMap(0, result.card_index, this);
			}
		}
			break;
		// Toggles the hero and recomputes count and coin over the whole selection, coin summing
		// price_sell * level. Example: heroes with price 100 at level 3 and price 50 at level 10
		// give 800.
		case 2: { // sell items
			HeroItem ii = (HeroItem) item;
			if (ii.checked) {
				AudioController.getInstance().playSound(SoundContants.SOUND_DISSELECT);
				ii.checked = false;
				hero_id_set.remove(ii.hero_id);
				hero_id_list.remove(Long.valueOf(ii.hero_id));
			} else {
				AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
				ii.checked = true;
				this.addToHeroIdList(ii.hero_id);
			}
			HashMap<Long, Hero> id_map = ItemManager.getInstance().getHeroIdMap();
			long total_cnt = 0;
			long total_coin = 0;
			for (int i = 0; i < hero_id_list.size(); i++) {
				Hero hero = id_map.get(hero_id_list.get(i));
				if (hero != null) {
					total_cnt++;
					total_coin += hero.price_sell * hero.level;
				}
			}

			this.ui_listener.notifyUIEvent(2, -1, total_coin, total_cnt, 0, null);
		}
			break;
		// A max-level hero goes to evolve only if it can evolve, otherwise nothing opens; any
		// other hero goes to update. changeToStage runs before the setter because it initializes
		// the sub-stage on first use.
		case 3:
		case 6: {

			AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
			HeroItem ii = (HeroItem) item;
			Hero hh = ItemManager.getInstance().getHeroById(ii.hero_id);
			if (hh != null) {
				if (hh.level == hh.max_level) {
					if (hh.canEvolve()) {
						changeToStage(STAGE_EVOLVE, false);
						upgrade_stage.setHeroUpgradeId(ii.hero_id);
					}
				} else {
					changeToStage(STAGE_UPDATE, false);
					update_stage.setHeroUpdateId(hh.hero_id);

					int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
					// Entering update during tutorial steps 90 to 105 marks tutorial 90 as shown
					// and sets the step to -1.
					if (tutorial_step >= 90 && tutorial_step <= 105) {
						GamePreferences.setTutorialShowed(90, true);
						DoodleHelper.getInstance().setTutorialStep(-1, 0);
					}
				}
			}

			DoodleHelper.getInstance().setTutorialStep(0, 1);
		}
			break;
		case 5: // to eat heros
		{
			AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
			upgrade_stage.setHeroEat(((HeroItem) item).hero_id);
		}
			break;
		// Material selection: while the tutorial step is 75 or 76 deselecting is blocked, and
		// selecting at step 74 or 75 calls setTutorialStep(0, 1).
		case 8: {
			final HeroItem hhx = (HeroItem) item;

			int tutorial_step = DoodleHelper.getInstance().getTutorialStep();

			if (hhx.checked) {
				LogUtils.out("===unselect:" + hhx.hero_id + "  tutorial_step:" + tutorial_step);
				if (tutorial_step == 75 || tutorial_step == 76) {
					break;
				}

				AudioController.getInstance().playSound(SoundContants.SOUND_DISSELECT);
				hhx.checked = false;
				hero_id_set.remove(hhx.hero_id);
				hero_id_list.remove(Long.valueOf(hhx.hero_id));
			} else {
				AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
				hhx.checked = true;
				this.addToHeroIdList(hhx.hero_id);

				if (tutorial_step == 74 || tutorial_step == 75) {
					DoodleHelper.getInstance().setTutorialStep(0, 1);
				}
			}

			// Exp sums level * exp_eat over the selection and is reported also as coin; once five
			// are selected every unchecked row is disabled.
			HashMap<Long, Hero> id_map = ItemManager.getInstance().getHeroIdMap();
			long total_exp = 0;
			int card_selected = 0;
			for (int i = 0; i < hero_id_list.size(); i++) {
				Hero hero = id_map.get(hero_id_list.get(i));
				if (hero != null) {
					card_selected++;
					total_exp += hero.level * hero.exp_eat;
				}
			}
			long total_coin = total_exp;

			refreshLeaderPointList(0, hero_id_list.size() >= 5);

			this.ui_listener.notifyUIEvent(8, -1, total_exp, total_coin, card_selected, null);
		}
			break;
		case 9: { // set team captain;
			AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
			setTeamCaptain(((HeroItem) item).hero_id);
			break;
		}
		// At most five heroes can be checked; a click on an unchecked row is ignored once five are
		// selected.
		case 10: { // set team member;
			DoodleHelper.getInstance().setTutorialStep(0, 1);

			HeroItem hi = (HeroItem) item;
			LogUtils.out("==-=" + hi.checked + " " + hero_id_list.size());
			if (!hi.checked && hero_id_list.size() >= 5) {
				break;
			}

			if (hi.checked) {
				AudioController.getInstance().playSound(SoundContants.SOUND_DISSELECT);
				hi.checked = false;
				hero_id_set.remove(hi.hero_id);
				hero_id_list.remove(Long.valueOf(hi.hero_id));
			} else {
				AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
				hi.checked = true;
				this.addToHeroIdList(hi.hero_id);
			}
			// The leader total starts from yy, the captain's leader value saved by showHeroList,
			// then adds each selected member. Example: captain 20 with members 15 and 10 gives 45;
			// once four members are chosen every unchecked row is disabled.
			HashMap<Long, Hero> id_map = ItemManager.getInstance().getHeroIdMap();
			int total_leader = (int) yy;
			int total_count = 0;
			for (int i = 0; i < hero_id_list.size(); i++) {
				Hero hero = id_map.get(hero_id_list.get(i));
				if (hero != null) {
					total_count++;
					total_leader += hero.leader;
				}
			}
			refreshLeaderPointList(total_leader, total_count >= 4);
			this.ui_listener.notifyUIEvent(unique_id, -1, total_leader, total_count, 0, null);
			break;
		}
		}
	}

	/**
	 * With false, the selection and the current page's checks are cleared and zero totals sent.
	 * With true, every hero in hero_list, on all pages, is selected if its sort flag is 0 or more
	 * and it is not locked; totals go out with extra 1, and the current page's checks are then set
	 * from the selection.
	 */
	public void selectAll(boolean flag) {
		hero_id_list.clear();
		hero_id_set.clear();
		if (!flag) {
			ArrayList<ItemObject> list = hero_scroll_list.getItemList();
			int n = list.size();
			for (int i = 0; i < n; i++) {
				HeroItem item = (HeroItem) list.get(i);
				item.checked = false;
			}
			this.ui_listener.notifyUIEvent(2, -1, 0, 0, 0, null);
		} else {
			long total_cnt = 0;
			long total_coin = 0;
			int n = hero_list.size();
			for (int i = 0; i < n; i++) {
				Hero h = hero_list.get(i);
				if (h.sort_flag >= 0) {
					if (!h.locked) {
						if (!hero_id_set.contains(h.hero_id)) {
							hero_id_list.add(h.hero_id);
							hero_id_set.add(h.hero_id);
							total_cnt++;
							total_coin += h.price_sell * h.level;
						}
					}
				}
			}
			this.ui_listener.notifyUIEvent(2, -1, total_coin, total_cnt, 1, null);

			ArrayList<ItemObject> list = hero_scroll_list.getItemList();
			n = list.size();
			for (int i = 0; i < n; i++) {
				HeroItem item = (HeroItem) list.get(i);
				if (hero_id_set.contains(item.hero_id)) {
					item.checked = true;
				} else {
					item.checked = false;
				}
			}
		}
	}

	/**
	 * Keeps hero_id_list and hero_id_set in step by adding the id to both.
	 */
	private void addToHeroIdList(long hero_id) {
		int n = hero_id_list.size();
		for (int i = 0; i < n; i++) {
			long hx = hero_id_list.get(i);
			if (hx == hero_id) {
				break;
			}
		}
		hero_id_list.add(hero_id);
		hero_id_set.add(hero_id);
	}

	/**
	 * Head-click handler; the info dialog gets this as lock callback, so locking a hero there
	 * calls heroLockStatusChanged. During tutorial steps 40 to 60 it also calls setTutorialStep(0,
	 * 1).
	 */
	@Override
	public void click(long hero_id) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		Hero result = ItemManager.getInstance().getHeroById(hero_id);
		if (result != null) {
			int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
			if (tutorial_step >= 40 && tutorial_step <= 60) {
				DoodleHelper.getInstance().setTutorialStep(0, 1);
			}

			if (Textures.getInstance().checkCardMapExist(0, result.card_index)) {
				DialogHeroInfo dialog_hero_info = (DialogHeroInfo) this.getScene().getLeaveSceneListener()
						.getDialog(1);
				dialog_hero_info.init(result, true, false, this, -1, null);
				this.getScene().getLeaveSceneListener().popDialog(dialog_hero_info, false);
			} else {
				download_file_id = hero_id;
				Textures.getInstance().downloadCardMap(0, result.card_index, this);
			}
		}
	}

	/**
	 * Only flag 1 retries; postRunnable runs the retry on the libGDX render thread, whichever
	 * thread reports completion.
	 */
	@Override
	public void complete(int flag) {
		if (flag == 1) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					click(download_file_id);
				}
			});
		}
	}

	/**
	 * Repaints the current page with the saved arguments; hero_list is not rebuilt or re-sorted,
	 * but showList recomputes each shown hero's flag.
	 */
	@Override
	public void heroLockStatusChanged() {
		LogUtils.out("=== hero lock status changed!!!");
		this.showList(page_index, head_clickable, xx, yy, zz);
	}

	/**
	 * Every event stores its action type as the list mode and drops the current selection before
	 * acting, so a new list never inherits old checks.
	 */
	@Override
	public void notifyUIEvent(int action_type, int status_id, long label, long number, long extra, Object other) {
		hero_scroll_list.unique_id = action_type;
		hero_id_list.clear();
		hero_id_set.clear();
		LogUtils.out("====just do it: " + action_type);
		switch (action_type) {
		// Events 0, 4, 7 and 11 hide the list; 1, 2, 3, 5, 6, 8, 9 and 10 open it; 14, 17 and 18
		// forward the event or switch mode.
		case 0: { // back to main
			hero_scroll_list.visible = false;
			hero_scroll_group.visible = false;
			this.changeToStage(STAGE_MAIN, false);
		}
			break;
		case 1: {
			hero_scroll_list.visible = true;
			hero_scroll_group.visible = true;
			Utils.addActorFadeInAction(hero_scroll_list, true);
			Utils.addActorFadeInAction(hero_scroll_group, true);
			this.showHeroList(status_id, true, label, number, extra, null);

			this.ui_listener.notifyUIEvent(0, 0, 0, 0, 0, null);
		}
			break;
		case 2:
		case 3:
		case 5:
		case 6:
		case 8:
		case 9: {
			hero_scroll_list.visible = true;
			hero_scroll_group.visible = true;
			Utils.addActorFadeInAction(hero_scroll_list, true);
			Utils.addActorFadeInAction(hero_scroll_group, true);
			this.showHeroList(status_id, true, label, number, extra, other);
		}
			break;
		case 4:
		case 7: {
			hero_scroll_list.visible = false;
			hero_scroll_group.visible = false;
			this.ui_listener.notifyUIEvent(0, -1, 0, 0, 0, null);
		}
			break;
		case 10: {
			hero_scroll_list.visible = true;
			hero_scroll_group.visible = true;
			Utils.addActorFadeInAction(hero_scroll_list, true);
			Utils.addActorFadeInAction(hero_scroll_group, true);
			// Mode 10 always passes number 0; showHeroList replaces it with the captain's leader
			// value.
			this.showHeroList(status_id, true, label, 0, extra, other);
		}
			break;
		case 11:
			hero_scroll_list.visible = false;
			hero_scroll_group.visible = false;
			this.changeToStage(STAGE_MATCHING, false);
			this.ui_listener.notifyUIEvent(0, 0, 0, 0, 0, null);
			break;
		case 14:
			this.ui_listener.notifyUIEvent(14, 0, 0, 0, 0, null);
			break;
		case 17:
			this.changeToStage(STAGE_COLLECT, true);
			break;
		case 18:
			this.changeToStage(STAGE_MENU, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Stores label, number and extra in xx, yy and zz for later redraws, rebuilds the preselection
	 * from other, then rebuilds hero_list and shows its first page. to_lock only decides whether
	 * rows take head clicks.
	 */
	public void showHeroList(int status, boolean to_lock, long label, long number, long extra, Object other) {
		xx = label;
		yy = number;
		zz = extra;
		head_clickable = to_lock;
		int uid = hero_scroll_list.unique_id;
		LogUtils.out(" " + label + "  " + number + "  " + extra + "  " + other);
		hero_id_set.clear();
		hero_id_list.clear();
		// Modes 10, 8 and 5 take other as a long array; entries of 0 or less are skipped, mode 5
		// also skips the entry at index number, and modes 8 and 5 keep only unlocked, unprotected
		// heroes.
		if (uid == 10 || uid == 8 || uid == 5) {
			long[] ids = (long[]) other;
			for (int i = 0; i < ids.length; i++) {
				if (uid == 5 && i == number) {
					continue;
				}
				if (ids[i] > 0) {
					if (uid == 10) {
						addToHeroIdList(ids[i]);
					} else {
						Hero hh = ItemManager.getInstance().getHeroById(ids[i]);
						if (hh != null) {
							if (!hh.locked && hh.protect_level <= 0) {
								addToHeroIdList(ids[i]);
							}
						}
					}
				}
			}

			// In mode 10 label is the captain id, and its leader value becomes number and yy, so
			// totals start from the captain.
			if (uid == 10) {
				Hero hh = ItemManager.getInstance().getHeroById(label);
				if (hh != null) {
					number = hh.leader;
					yy = number;
				}
			}
		} else if (uid == 9) {
			if (other != null) {
				long[] ids = (long[]) other;
				for (int i = 0; i < ids.length; i++) {
					if (ids[i] > 0) {
						Hero hh = ItemManager.getInstance().getHeroById(ids[i]);
						if (hh != null) {
							addToHeroIdList(ids[i]);
						}
					}
				}
			}

		}

		hero_list.clear();

		int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
		long tutorial_captain_id = -1;
		LogUtils.out("==== tutorial step show hero list:" + tutorial_step);
		// At tutorial steps 72 or 92 the main role hero is pinned and every other hero blocked in
		// modes 3 and 6; if that hero no longer exists the matching tutorial is marked shown and
		// ended, and the list is built as outside the tutorial.
		if (tutorial_step == 72 || tutorial_step == 92) {
			tutorial_captain_id = ItemManager.getInstance().getMainRoleId();
			Hero hh = ItemManager.getInstance().getHeroById(tutorial_captain_id);
			if (hh == null) {
				if (tutorial_step == 72) {
					GamePreferences.setTutorialShowed(70, true);
				} else if (tutorial_step == 92) {
					GamePreferences.setTutorialShowed(90, true);
				}

				DoodleHelper.getInstance().setTutorialStep(-1, 0);
				tutorial_step = -1;
			}
			LogUtils.out("==== tuorial captain id:" + tutorial_captain_id);
		}

		ArrayList<Hero> x_hero_list = ItemManager.getInstance().getHeroList();
		int n = x_hero_list.size();
		for (int i = 0; i < n; i++) {
			Hero h = x_hero_list.get(i);
			if (h != null) {
				// Modes 5 and 8 leave out the hero given as label.
				if (uid == 5 || uid == 8) {
					if (h.hero_id == label) {
						continue;
					}
				}

				setHeroSortFlag(uid, tutorial_step, tutorial_captain_id, h);
				hero_list.add(h);
				LogUtils.out(h.hero_id + " " + h.card_index + "  " + h.sort_flag + "  " + h.protect_level + " "
						+ h.is_exp_card);
			}
		}

		LogUtils.out("sort_type: " + sort_type);
		// Collections.sort is stable, so heroes equal on every key keep ItemManager's order.
		if (sort_type == 0) {
			Collections.sort(hero_list, comparator_type);
		} else if (sort_type == 1) {
			Collections.sort(hero_list, comparator_time);
		} else if (sort_type == 2) {
			Collections.sort(hero_list, comparator_star);
		} else if (sort_type == 3) {
			Collections.sort(hero_list, comparator_level);
		}

		// The possibly replaced local number is passed here; showList reads its own parameters,
		// not the fields.
		this.showList(0, true, label, number, extra);
	}

	/**
	 * Flags, highest first in every comparator: 3 pins a hero to the top, 2 marks an evolvable
	 * max-level hero in modes 3 and 6, 0 is normal and -1 blocks. Tutorial rules win over the
	 * rest, then blocks for locked or protected heroes in modes 2, 8 and 5, exp cards in modes 3
	 * and 6, and the label hero in mode 8.
	 */
	private void setHeroSortFlag(int uid, int tutorial_step, long tutorial_captain_id, Hero h) {
		h.sort_flag = 0;
		if (tutorial_step == 74 && uid == 8) {
			if (h.card_index == 315 || h.card_index == 316) {
				h.sort_flag = 3;
			} else {
				h.sort_flag = -1;
			}
		} else {
			if (tutorial_captain_id != -1 && (uid == 6 || uid == 3)) {
				if (h.hero_id == tutorial_captain_id) {
					h.sort_flag = 3;
				} else {
					h.sort_flag = -1;
				}
			} else {
				if ((h.locked || h.protect_level > 0) && (uid == 2 || uid == 8 || uid == 5)) {
					h.sort_flag = inf;
				} else if (h.is_exp_card && (uid == 3 || uid == 6)) { // exp cards cannot be enhanced or evolved
					h.sort_flag = inf;
				} else if (uid == 8 && xx == h.hero_id) {
					// Mode 5 also blocks protected heroes, the label hero, any hero whose card
					// index differs from zz, and heroes already preselected.
					h.sort_flag = inf;
				} else if (uid == 5) {
					if (h.protect_level > 0 || h.hero_id == xx || h.card_index != zz
							|| hero_id_set.contains(h.hero_id)) {
						h.sort_flag = inf;
					}
				} else {
					if ((uid == 3 || uid == 6) && h.level == h.max_level) {
						if (!h.canEvolve()) {
							h.sort_flag = inf;
						} else {
							h.sort_flag = 2;
						}
					}

					// In mode 9 the current captain is pinned; in modes 10 and 8 preselected
					// heroes are pinned, and protect level 3 blocks a hero even when preselected.
					if (uid == 9) {
						if (xx != -1 && xx == h.hero_id) {
							h.sort_flag = 3;
						}
					} else if (uid == 10 || uid == 8) {
						if (hero_id_set.contains(h.hero_id)) {
							h.sort_flag = 3;
						}

						if (h.protect_level == 3) {
							h.sort_flag = -1;
						}
					}
				}
			}
		}
	}

	/**
	 * The parameters xx, yy and zz shadow the fields of those names, so here they are the values
	 * passed in, while setHeroSortFlag called below still reads the fields.
	 */
	public void showList(int index, boolean head_clickable, long xx, long yy, long zz) {
		int size = hero_list.size();
		// Pages of 20 rounded up: 45 heroes give 3 pages. An index of -1 wraps to the last page
		// and one past the end wraps to 0; with no heroes max_page_index is 0 and the label reads
		// 1/0.
		int max_page_index = (hero_list.size() + 20 - 1) / 20;
		if (index < 0) {
			index = max_page_index - 1;
		}

		if (index >= max_page_index) {
			index = 0;
		}

		if (max_page_index <= 1) {
			hero_scroll_list.setDragXEnabled(false);

			hero_scroll_right.visible = false;
			hero_scroll_left.visible = false;
		} else {
			hero_scroll_list.setDragXEnabled(true);
			if (index == 0) {
				hero_scroll_right.visible = true;
				hero_scroll_left.visible = false;
			} else if (index == max_page_index - 1) {
				hero_scroll_right.visible = false;
				hero_scroll_left.visible = true;
			} else {
				hero_scroll_right.visible = true;
				hero_scroll_left.visible = true;
			}
		}
		hero_scroll_list.setDragYEnable(true);

		this.page_index = index;
		hero_scroll_page.setText(LocaleManager.getString("PAGE_PRE") + (index + 1) + "/" + max_page_index);
		hero_scroll_total.setText(size + "/" + ItemManager.getInstance().getMaxCards());

		if (this.hero_cache == null) {
			this.hero_cache = new HeroItem[20];
			for (int i = 0; i < 20; i++) {
				this.hero_cache[i] = new HeroItem();
			}
		}

		for (int i = 0; i < 20; i++) {
			this.hero_cache[i].init();
		}
		hero_scroll_list.clear();
		hero_scroll_list.init();
		Utils.addActorFadeInAction(hero_scroll_list, true);
		int j = 0;
		int uid = hero_scroll_list.unique_id;
		int select_size = hero_id_list.size();

		int max_leader_point = ItemManager.getInstance().getMaxLeaderPoint();

		// Rebuilds the set from the list, skipping -1, so the lookups below match the
		// preselection.
		for (int i = 0; i < select_size; i++) {
			long id = hero_id_list.get(i);
			if (id != -1) {
				hero_id_set.add(id);
			}
		}

		long tutorial_captain_id = -1;
		boolean has_hero_new = false;

		int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
		// At tutorial steps 50, 72 or 92, and in mode 8 at steps 74 or 75, dragging is switched
		// off in both directions so the page stays fixed while only the rows enabled below can be
		// touched.
		if (tutorial_step == 50 || tutorial_step == 72 || tutorial_step == 92) {
			tutorial_captain_id = ItemManager.getInstance().getMainRoleId();
			hero_scroll_list.setDragYEnable(false);
			hero_scroll_list.setDragXEnabled(false);
		} else if (uid == 8 && (tutorial_step == 74 || tutorial_step == 75)) {
			hero_scroll_list.setDragYEnable(false);
			hero_scroll_list.setDragXEnabled(false);
		}
		LogUtils.out("===tutorial captain id: " + tutorial_captain_id + "  " + tutorial_step);

		String lock_reason_0 = LocaleManager.getString("LOCK_REASON_0");
		String reason_1 = LocaleManager.getString("ENHANCE_EVOLVABLE");

		// Heroes that are null or have no card data are skipped without using a cache row, so a
		// page can show fewer than 20 rows.
		for (int i = index * 20; (j < 20) && (i < size); i++) {
			Hero h = hero_list.get(i);
			if (h == null) {
				continue;
			}
			Card card = DataCenter.getCard(h.card_index);
			if (card == null) {
				continue;
			}
			HeroItem item = hero_cache[j++];
			item.hero_id = h.hero_id;

			// The new mark is shown once: it is cleared in preferences as the row is built, and
			// preferences are flushed at the end only if some mark was cleared.
			if (GamePreferences.getHeroNew(h.hero_id)) {
				GamePreferences.setHeroNew(h.hero_id, false);

				item.setNew(true);
				has_hero_new = true;
			} else {
				item.setNew(false);
			}

			if (head_clickable) {
				item.setHeadClickListener(this);
			}
			item.setTextureRegions(regions_normal, region_offset_x, region_offset_y);
			item.setPadding(4, 0, 0, 0);
			item.setWidth(480);
			item.setHeight(80);
			item.check = check;
			item.lock = lock;
			item.lockbk = checkbk;
			item.checkbk = checkbk;
			item.setNewSprite(item_new, item_new_offset_x, item_new_offset_y);
			item.setHeroLevelBK(item_level_item_background, item_level_offset_x, item_level_offset_y);
			item.setBitmapFont(text_fonts, text_font_normal_offset_x, text_font_normal_offset_y);
			item.setHero(h.card_index, h.max_level == h.level, HEAD_OFFSET_X, HEAD_OFFSET_Y);

			// Slot 3 shows the sale value in mode 2, the exp value in mode 8 and the leader value
			// otherwise.
			if (uid == 2) {
				item.setTextureRegions(regions_sell, region_offset_x, region_offset_y);
				item.setTexts(new String[] { card.name, "" + h.hp, "" + h.atk, "" + h.level * h.price_sell,
						"LV " + h.level, "", });
			} else if (uid == 8) {
				item.setTextureRegions(regions_materials, region_offset_x, region_offset_y);
				item.setTexts(new String[] { card.name, "" + h.hp, "" + h.atk, "" + h.level * h.exp_eat,
						"LV " + h.level, "", });
			} else {
				item.setTexts(new String[] { card.name, "" + h.hp, "" + h.atk, "" + h.leader, "LV " + h.level, "", });
			}

			// Flags are set again for each shown hero, so locks reflect the current selection and
			// tutorial step.
			setHeroSortFlag(uid, tutorial_step, tutorial_captain_id, h);

			LogUtils.out("== " + h.card_index + "  " + h.sort_flag);

			// In modes 3 and 6 blocked rows are locked without a lock mark or reason; max-level
			// heroes that cannot evolve stay listed but untouchable.
			if (uid == 3 || uid == 6) {// enhance/evolve list
				if (h.sort_flag == inf) {
					item.setText(5, "");
					item.locked = true;
					item.show_lock = false;
				} else if (h.level == h.max_level) {
					if (h.canEvolve()) {
						item.setTextureRegions(regions_evolvable, region_offset_x, region_offset_y);
						item.setBitmapFont(text_evove_fonts, text_font_offset_x, text_font_offset_y);
						item.setText(5, reason_1);
					} else {
						item.setBitmapFont(text_evove_fonts, text_font_offset_x, text_font_offset_y);

						item.setTouchable(Touchable.disabled);
						item.setText(5, "");
					}
				} else {
					item.setBitmapFont(text_evove_fonts, text_font_offset_x, text_font_offset_y);
					item.setText(5, "");
				}

			} else {
				// In other modes blocked rows show the lock reason and are dropped from the
				// selection, so they do not count toward the totals reported below.
				if (h.sort_flag == inf) {
					item.setText(5, lock_reason_0);
					item.show_lock = true;
					item.locked = true;

					if (hero_id_set.contains(h.hero_id)) {
						hero_id_set.remove(h.hero_id);
						hero_id_list.remove(Long.valueOf(h.hero_id));
					}
				}
			}

			// During the tutorial only the main role row in modes 3 and 6, and only cards 315 and
			// 316 in mode 8 at steps 74 or 75, stay touchable.
			if (tutorial_captain_id != -1 && (uid == 6 || uid == 3)) {
				if (h.hero_id == tutorial_captain_id) {
					item.touchable = Touchable.enabled;
				} else {
					item.touchable = Touchable.disabled;
				}
			}

			if ((tutorial_step == 74 || tutorial_step == 75) && uid == 8) {
				if (h.card_index == 315 || h.card_index == 316) {
					item.touchable = Touchable.enabled;
				} else {
					item.touchable = Touchable.disabled;
				}
			}

			// In mode 9 a candidate not already selected is disabled when its leader plus yy, the
			// members' sum, exceeds the maximum.
			if (uid == 9) {
				if (!hero_id_set.contains(h.hero_id)) {
					if (h.leader + yy > max_leader_point) {
						item.setTouchable(Touchable.disabled);
						item.setText(5, "");
					}
				}
			}

			// Check marks are set after the row is pushed: mode 10 locks the current captain's
			// row, mode 9 checks the current captain, and modes 2 and 8 show checks only on
			// unlocked rows.
			hero_scroll_list.pushItem(item);

			switch (uid) {
			case 3:
			case 6:
				item.show_check = false;
				break;
			case 8:
				if (!item.locked) {
					item.show_check = true;
				}

				if (hero_id_set.contains(h.hero_id)) {
					item.checked = true;
				}
				break;
			case 10:
				if (xx != -1 && xx == h.hero_id) {
					item.show_lock = true;
					item.show_check = false;
					item.touchable = Touchable.disabled;
					item.locked = true;
				} else {
					item.show_check = true;
					if (hero_id_set.contains(h.hero_id)) {
						item.checked = true;
					}
				}
				break;
			case 9:
				item.show_check = true;
				if (xx != -1 && xx == h.hero_id) {
					item.checked = true;
				}
				break;
			case 2:
				if (!item.locked) {
					item.show_check = true;
				}

				if (hero_id_set.contains(h.hero_id)) {
					item.checked = true;
				}
				break;
			}
		}

		// Reports totals for what is preselected, so the footer matches the restored checks. In
		// mode 8 the coin equals the exp total, as the enhance charges it.
		if (uid == 2) {
			HashMap<Long, Hero> id_map = ItemManager.getInstance().getHeroIdMap();
			long total_cnt = 0;
			long total_coin = 0;
			int n = hero_id_list.size();
			for (int i = 0; i < n; i++) {
				Hero hero = id_map.get(hero_id_list.get(i));
				if (hero != null) {
					total_cnt++;
					total_coin += hero.price_sell * hero.level;
				}
			}
			this.ui_listener.notifyUIEvent(2, -1, total_coin, total_cnt, 0, null);
		} else if (uid == 8) {
			HashMap<Long, Hero> id_map = ItemManager.getInstance().getHeroIdMap();
			long total_exp = 0;
			long total_coin = 0;
			int n = hero_id_list.size();
			for (int i = 0; i < n; i++) {
				long id = hero_id_list.get(i);
				Hero hh = id_map.get(id);
				if (hh != null) {
					total_exp += hh.level * hh.exp_eat;
					total_coin += hh.level * hh.exp_eat;
				}
			}
			refreshLeaderPointList(0, hero_id_list.size() >= 5);
			this.ui_listener.notifyUIEvent(8, -1, total_exp, total_coin, 0, null);
		} else if (uid == 10) {
			HashMap<Long, Hero> id_map = ItemManager.getInstance().getHeroIdMap();
			int total_leader = (int) yy;
			int total_count = 0;
			int n = hero_id_list.size();
			for (int i = 0; i < n; i++) {
				long id = hero_id_list.get(i);
				Hero hh = id_map.get(id);
				if (hh != null) {
					total_count++;
					total_leader += hh.leader;
				}
			}
			refreshLeaderPointList(total_leader, total_count >= 4);
			this.ui_listener.notifyUIEvent(uid, -1, total_leader, total_count, 0, null);
		} else {
			this.ui_listener.notifyUIEvent(0, -1, -1, -1, -1, null);
		}

		if (has_hero_new) {
			GamePreferences.flush();
		}
	}

	/**
	 * Pairs the current page's heroes with list rows by position and leaves locked rows alone; an
	 * unchecked row is disabled when to_max is set or when its leader plus leader_point exceeds
	 * the maximum. Example: max 100, leader_point 80 and a hero with 25 gives 105, so it is
	 * disabled.
	 */
	private void refreshLeaderPointList(int leader_point, boolean to_max) {
		int size = hero_list.size();

		int max_leader_point = ItemManager.getInstance().getMaxLeaderPoint();
		int j = 0;
		for (int i = page_index * 20; (j < 20) && (i < size); i++) {
			Hero h = hero_list.get(i);
			ItemObject item = hero_scroll_list.getItem(j++);
			if (item == null) {
				continue;
			}
			HeroItem hi = (HeroItem) item;
			if (hi.locked) {
				continue;
			}
			if (!hi.checked && to_max) {
				hi.setTouchable(Touchable.disabled);
			} else if (!hi.checked && h.leader + leader_point > max_leader_point) {
				hi.setTouchable(Touchable.disabled);
				hi.setText(5, "");
			} else {
				hi.setTouchable(Touchable.enabled);
				hi.setText(5, "");
			}
		}
	}

	/**
	 * Moves by type pages, -1 or 1 from the arrows; showList wraps, so the last page plus one goes
	 * to page 0, and stores the wrapped index back.
	 */
	@Override
	public void nextPage(int type) {
		LogUtils.out("page index changed!");
		page_index += type;
		showList(page_index, true, xx, yy, zz);
	}

	/**
	 * All four comparators sort descending: a higher sort flag always comes first, then the larger
	 * value of each key wins in turn, and 0 is returned only when every key is equal. Here the
	 * keys after the flag are level, star, then card index.
	 */
	private static class LevelComparator implements Comparator<Hero> {
		@Override
		public int compare(Hero h1, Hero h2) {
			int value = -1;
			if (h1.sort_flag != h2.sort_flag) {
				value = 1;
				if (h1.sort_flag >= h2.sort_flag) {
					value = -1;
				}
			} else {
				if (h1.level != h2.level) {
					value = 1;
					if (h1.level >= h2.level) {
						value = -1;
					}
				} else {
					if (h1.star != h2.star) {
						value = 1;
						if (h1.star >= h2.star) {
							value = -1;
						}
					} else {
						if (h1.card_index != h2.card_index) {
							value = 1;
							if (h1.card_index >= h2.card_index) {
								value = -1;
							}
						} else {
							value = 0;
						}
					}
				}
			}
			return value;
		}
	}

	/**
	 * After the flag, larger time stamps come first, then larger card index, then higher level.
	 */
	private static class TimeComparator implements Comparator<Hero> {
		@Override
		public int compare(Hero h1, Hero h2) {
			int value = -1;
			if (h1.sort_flag != h2.sort_flag) {
				value = 1;
				if (h1.sort_flag >= h2.sort_flag) {
					value = -1;
				}
			} else {
				if (h1.time_stamp != h2.time_stamp) {
					value = 1;
					if (h1.time_stamp >= h2.time_stamp) {
						value = -1;
					}
				} else {
					if (h1.card_index != h2.card_index) {
						value = 1;
						if (h1.card_index >= h2.card_index) {
							value = -1;
						}
					} else {
						if (h1.level != h2.level) {
							value = 1;
							if (h1.level >= h2.level) {
								value = -1;
							}
						} else {
							value = 0;
						}
					}
				}
			}
			return value;
		}
	}

	/**
	 * After the flag: star, type, card index, level, each larger value first.
	 */
	private static class StarComparator implements Comparator<Hero> {
		@Override
		public int compare(Hero h1, Hero h2) {
			int value = -1;
			if (h1.sort_flag != h2.sort_flag) {
				value = 1;
				if (h1.sort_flag >= h2.sort_flag) {
					value = -1;
				}
			} else {
				if (h1.star != h2.star) {
					value = 1;
					if (h1.star >= h2.star) {
						value = -1;
					}
				} else {
					if (h1.type != h2.type) {
						value = 1;
						if (h1.type >= h2.type) {
							value = -1;
						}
					} else {
						if (h1.card_index != h2.card_index) {
							value = 1;
							if (h1.card_index >= h2.card_index) {
								value = -1;
							}
						} else {
							if (h1.level != h2.level) {
								value = 1;
								if (h1.level >= h2.level) {
									value = -1;
								}
							} else {
								value = 0;
							}
						}
					}
				}
			}
			return value;
		}
	}

	/**
	 * After the flag: type, star, card index, level, each larger value first.
	 */
	private static class TypeComparator implements Comparator<Hero> {
		@Override
		public int compare(Hero h1, Hero h2) {
			int value = -1;
			if (h1.sort_flag != h2.sort_flag) {
				value = 1;
				if (h1.sort_flag >= h2.sort_flag) {
					value = -1;
				}
			} else {
				if (h1.type != h2.type) {
					value = 1;
					if (h1.type >= h2.type) {
						value = -1;
					}
				} else {
					if (h1.star != h2.star) {
						value = 1;
						if (h1.star >= h2.star) {
							value = -1;
						}
					} else {
						if (h1.card_index != h2.card_index) {
							value = 1;
							if (h1.card_index >= h2.card_index) {
								value = -1;
							}
						} else {
							if (h1.level != h2.level) {
								value = 1;
								if (h1.level >= h2.level) {
									value = -1;
								}
							} else {
								value = 0;
							}
						}

					}
				}
			}
			return value;
		}
	}

}
