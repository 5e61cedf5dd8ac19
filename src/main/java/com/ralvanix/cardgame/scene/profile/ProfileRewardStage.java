/*
 * Shows reward tasks in pages of 20 rows inside a vertically scrolling group, with left and right
 * arrows and a page label. init() creates the actors, sprites and fonts that later calls draw on,
 * so it must run before show(). show() fades in the header, shows the loading text and calls
 * initList, which refreshes each task's claimed and completed flags, sorts the list and shows page
 * 0. showList rebuilds the group from pooled RewardItem rows. Clicking a row claims it through
 * RewardManager and rebuilds page 0.
 */
package com.ralvanix.cardgame.scene.profile;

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
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.RewardManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.BitmapFontInfo;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.SpriteButtonActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.RewardItem;
import com.ralvanix.cardgame.model.TaskDaily;
import com.ralvanix.cardgame.model.TaskData;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.GameStage;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.PoolManager;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class ProfileRewardStage extends GameStage implements ButtonActor.ButtonClickListener, ScrollVGroup.OnItemClickListener,
		ScrollVGroup.PageChangeListener {
	private XButtonActor button_back;
	private Actor title;

	private BitmapFontInfo text_font_sta;
	private BitmapFontInfo[] text_fonts = new BitmapFontInfo[3];
	private TextureRegion item_background_normal;
	private TextureRegion item_background_daily;
	private Sprite button_claim;
	private Sprite button_claimed;
	private Sprite button_claim_bg;
	private Sprite icon_diamond, icon_coin;
	/**
	 * Text offsets are paired by index with text_fonts. Slot 0 holds the reward name, slot 1 the
	 * description and slot 2 the "x" count.
	 */
	private float[] text_font_offset_x = { 80, 80, 386 };
	private float[] text_font_offset_y = { 67, 37, 27 };
	/**
	 * Filled in init from the first 15 names in RewardManager.reward_icon_names. It is indexed by
	 * reward.type % 15.
	 */
	private Sprite[] reward_icon = new Sprite[15];
	private ScrollVGroup item_group;
	private Group hero_scroll_group;
	private SpriteButtonActor hero_scroll_left;
	private SpriteButtonActor hero_scroll_right;
	private BitmapFontActor text_loading_warning;
	private ImageActor hero_scroll_pagebg;
	private BitmapFontActor hero_scroll_page;

	/**
	 * Holds the page that is shown. nextPage adds a delta to it, and showList wraps the result and
	 * writes it back.
	 */
	private int page_index;

	public ProfileRewardStage(Scene parent, float width, float height, SpriteBatch small_batch) {
		super(parent, width, height, small_batch);
	}

	@Override
	public boolean keyUp(int keycode) {
		// The back key only sends the event when the tutorial step is -1. The method still returns
		// true, so the key is consumed during a tutorial as well.
		if (DoodleHelper.getInstance().getTutorialStep() == -1) {
			if (ui_listener != null) {
				ui_listener.notifyUIEvent(0, -1, -1, -1, -1, null);
			}
		}
		return true;
	}

	@Override
	public void click(Actor actor, float x, float y) {
		// The button sound plays for every click, including clicks from actors other than these
		// three.
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		if (actor == button_back) {
			ui_listener.notifyUIEvent(0, 0, 0, 0, 0, null);
		} else if (actor == hero_scroll_left) {
			nextPage(-1);
		} else if (actor == hero_scroll_right) {
			nextPage(1);
		}
	}

	private ArrayList<TaskData> reward_list;

	@Override
	public void init() {
		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();

		TextureAtlas xatlas = Textures.getInstance().getUITextureAtlas2();
		ImageActor bg = new ImageActor(xatlas.findRegion("bgmain"));
		bg.setPosition(0, 112);
		addActor(bg);

		ImageActor ttbg = new ImageActor(xatlas.findRegion("ttbg"));
		ttbg.setPosition(0, 552);
		addActor(ttbg);

		title = Textures.getInstance().createActor(32, "ttreward");
		// A SpriteActor title is placed at the banner's own origin, and any other actor type at a
		// point further right and higher.
		if (title instanceof SpriteActor) {
			title.setPosition(0, 552);
		} else {
			title.setPosition(240, 632);
		}
		addActor(title);

		TextureRegion normal_region = atlas.findRegion("btbgs");
		button_back = Textures.getInstance().createXButtonActor(normal_region, 18, "btback");
		button_back.setButtonClickListener(this);
		button_back.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_back.setPosition(15, 573);
		addActor(button_back);

		BitmapFont font = Textures.getInstance().getBitmapFont(1);
		text_loading_warning = new BitmapFontActor(font, "Loading...", BitmapFont.HAlignment.CENTER);
		text_loading_warning.setPosition(240, 380);
		addActor(text_loading_warning);

		item_group = new ScrollVGroup(3);
		item_group.setBound(18, 137, 444, 402);
		// Horizontal drag starts off. showList turns it on only when there is more than one page.
		item_group.setDragXEnabled(false);
		item_group.setPageChangeListener(this);
		item_group.setOnItemClickListener(this);
		item_group.setSideBar(atlas.findRegion("scrollbk"), null, 4);
		addActor(item_group);

		// page scroll
		hero_scroll_group = new Group();
		addActor(hero_scroll_group);

		hero_scroll_left = new SpriteButtonActor(atlas.createSprite("parrow"));
		hero_scroll_left.setButtonClickListener(this);
		hero_scroll_left.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		hero_scroll_left.setWidthAndHeight(50, 60);
		hero_scroll_left.setPosition(6, 320);
		Sprite flipped_arrow = atlas.createSprite("parrow");
		// Mirroring the same arrow sprite with a negative x scale makes the right-pointing arrow.
		flipped_arrow.setScale(-1, 1);
		hero_scroll_right = new SpriteButtonActor(flipped_arrow);
		hero_scroll_right.setButtonClickListener(this);
		hero_scroll_right.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		hero_scroll_right.setWidthAndHeight(50, 60);
		hero_scroll_right.setPosition(460, 320);

		hero_scroll_pagebg = new ImageActor(atlas.findRegion("pbb"));
		hero_scroll_pagebg.setPosition(18, 135);
		hero_scroll_page = new BitmapFontActor(Textures.getInstance().getBitmapFont(3), "", BitmapFont.HAlignment.CENTER);
		hero_scroll_page.setPosition(70, 156);

		hero_scroll_group.addActor(hero_scroll_left);
		hero_scroll_group.addActor(hero_scroll_right);
		hero_scroll_group.addActor(hero_scroll_pagebg);
		hero_scroll_group.addActor(hero_scroll_page);

		for (int i = 0; i < 15; i++) {
			reward_icon[i] = atlas.createSprite(RewardManager.reward_icon_names[i]);
		}

		// item background
		item_background_normal = atlas.findRegion("bkicon");
		item_background_daily = atlas.findRegion("bkfriend");

		// fonts
		for (int i = 0; i < 3; i++) {
			text_fonts[i] = new BitmapFontInfo();
		}

		BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
		BitmapFont font_b = Textures.getInstance().getBitmapFont(0);
		text_fonts[0].font = font_a;
		text_fonts[1].font = font_b;
		text_fonts[2].font = font_b;

		text_font_sta = new BitmapFontInfo();
		text_font_sta.font = font_a;

		button_claim = Textures.getInstance().getTextAtlas().createSprite("btclaim");
		button_claimed = atlas.createSprite("btclaimed");
		button_claim_bg = atlas.createSprite("btclaimbg");
		icon_diamond = atlas.createSprite("gicondiamond");
		icon_coin = atlas.createSprite("giconcoin");
	}

	/**
	 * Ids below 10000 are one-off rewards, claimed exactly when their id is in the given set. Ids
	 * of 10000 and up are daily tasks. A completed daily task whose time stamp is not today on the
	 * device clock is reset. Otherwise it counts as claimed when a TaskDaily entry for it exists
	 * and has today's stamp on the ItemManager clock. A daily task that is not completed keeps its
	 * claimed flag as it was.
	 */
	public void initList(HashSet<Integer> reward_claimed_set) {
		reward_list = RewardManager.getInstance().getRewardList();
		HashMap<Integer, TaskDaily> task_daily_list = RewardManager.getInstance().getRewardDailyList();
		long now = ItemManager.getInstance().getCurrentTimeMills();
		long now_local = System.currentTimeMillis();
		int n = reward_list.size();
		for (int i = 0; i < n; i++) {
			TaskData reward = reward_list.get(i);
			if (reward != null) {
				if (reward.id < 10000) {
					if (reward_claimed_set.contains(reward.id)) {
						reward.claimed = true;
					} else {
						reward.claimed = false;
					}
				} else {
					if (reward.completed) {
						if (Utils.isNotToday(now_local, reward.time_stamp)) {
							reward.completed = false;
							reward.claimed = false;
						} else {
							TaskDaily item = task_daily_list.get(reward.id);
							if (item != null && !Utils.isNotToday(item.time_stamp, now)) {
								reward.claimed = true;
							} else {
								reward.claimed = false;
							}
						}
					}
				}
			}
		}
		// Sorting runs after the flags are refreshed, because the comparator orders rows by those
		// flags.
		Collections.sort(reward_list, my_comparator);
		showList(0);
	}

	@Override
	public void nextPage(int page) {
		LogUtils.out("page index changed!");
		page_index += page;
		showList(page_index);
	}

	private void showList(int page_index) {
		int size = reward_list.size();
		// This is ceiling division, e.g. 45 tasks give (45 + 19) / 20 = 3 pages. An empty list
		// gives 0 pages, and the index then stays 0.
		int max_page_index = (size + 20 - 1) / 20;
		// Indexes wrap around. With 3 pages, -1 becomes 2 and 3 becomes 0, so nextPage can step
		// past either end.
		if (page_index < 0) {
			page_index = max_page_index - 1;
		}
		if (page_index >= max_page_index) {
			page_index = 0;
		}
		hero_scroll_group.setVisible(true);
		if (max_page_index <= 1) {
			item_group.setDragXEnabled(false);
			hero_scroll_right.visible = false;
			hero_scroll_left.visible = false;
		} else {
			item_group.setDragXEnabled(true);
			// The first page shows only the right arrow and the last page only the left one, even
			// though the index would wrap.
			if (page_index == 0) {
				hero_scroll_right.visible = true;
				hero_scroll_left.visible = false;
			} else if (page_index == max_page_index - 1) {
				hero_scroll_right.visible = false;
				hero_scroll_left.visible = true;
			} else {
				hero_scroll_right.visible = true;
				hero_scroll_left.visible = true;
			}
		}

		item_group.setDragYEnable(true);
		// The wrapped value is stored so that the next nextPage delta starts from the page that is
		// really shown.
		this.page_index = page_index;
		hero_scroll_page.setText(LocaleManager.getString("PAGE_PRE") + (page_index + 1) + "/" + max_page_index);

		item_group.clear();
		item_group.init();

		// reward list
		if (reward_list != null) {
			// The flags are refreshed again from the manager's current claimed set, so a claim
			// made in onItemClick shows on the rebuilt row. The list is not re-sorted here, so a
			// claimed row keeps its position until initList runs again.
			HashSet<Integer> reward_claimed_set = RewardManager.getInstance().getRewardClaimedSet();
			HashMap<Integer, TaskDaily> task_daily_list = RewardManager.getInstance().getRewardDailyList();
			long now = ItemManager.getInstance().getCurrentTimeMills();
			long now_local = System.currentTimeMillis();
			boolean initialized = RewardManager.getInstance().initialized();
			int j = 0;
			// j counts only non-null entries. A null inside the page is skipped without using one
			// of the 20 slots, so the page reaches further into the list.
			for (int i = page_index * 20; (j < 20 && i < size); i++) {
				TaskData reward = reward_list.get(i);
				if (reward != null) {
					j++;
					if (reward.id < 10000) {
						if (reward_claimed_set.contains(reward.id)) {
							reward.claimed = true;
						} else {
							reward.claimed = false;
						}
					} else {
						if (reward.completed) {
							if (Utils.isNotToday(now_local, reward.time_stamp)) {
								reward.completed = false;
								reward.claimed = false;
							} else {
								TaskDaily task_daily = task_daily_list.get(reward.id);
								if (task_daily != null && !Utils.isNotToday(task_daily.time_stamp, now)) {
									reward.claimed = true;
								} else {
									reward.claimed = false;
								}
							}
						}
					}

					// Rows come from PoolManager and are given it as their recycle pool, so a row
					// can go back to the pool when the group is cleared.
					RewardItem item = PoolManager.getInstance().allocRewardItem();
					item.setRecyclePool(PoolManager.getInstance());
					item.reward_id = reward.id;
					// Daily tasks (id 10000 or more) get the friend-style background, and the
					// others get the icon background.
					if (reward.id >= 10000) {
						item.setBackground(item_background_daily);
					} else {
						item.setBackground(item_background_normal);
					}
					item.setPadding(4, 0, 0, 0);
					item.setWidthAndHeight(444, 80);
					item.setBitmapFont(text_fonts, text_font_offset_x, text_font_offset_y);
					item.setButtonClaim(button_claim, button_claimed, button_claim_bg, 343, 32);
					item.setIconSprite(reward_icon[reward.type % 15], 9, 7);
					// Type 0 shows a diamond and type 1 a coin. Type 2 shows no icon and a
					// strength label instead. Any other value sets no currency icon.
					if (reward.reward_type == 0) {
						item.setIconDiamond(icon_diamond, 360, 7);
					} else if (reward.reward_type == 1) {
						item.setIconDiamond(icon_coin, 360, 7);
					} else if (reward.reward_type == 2) {
						item.setIconDiamond(null, 360, 7);
						item.setStaFont(text_font_sta, LocaleManager.getString("STRENGTH"), 334, 30);
					}

					// Rows have three states. A claimed row is touchable but not claimable and
					// shows no count. A row is claimable only when the manager is initialized and
					// the task is completed. Every other row is disabled, so its clicks never
					// reach onItemClick.
					if (reward.claimed) {
						item.setTouchable(Touchable.enabled);
						item.setClaimable(false);
						item.setTexts(new String[] { LocaleManager.getRewardName(reward.id), LocaleManager.getRewardDesp(reward.id) });
					} else if (initialized && reward.completed) {
						item.setTouchable(Touchable.enabled);
						item.setClaimable(true);
						item.setTexts(new String[] { LocaleManager.getRewardName(reward.id), LocaleManager.getRewardDesp(reward.id),
								("x" + reward.reward_count) });
					} else {
						item.setClaimable(false);
						item.setTouchable(Touchable.disabled);
						item.setTexts(new String[] { LocaleManager.getRewardName(reward.id), LocaleManager.getRewardDesp(reward.id),
								("x" + reward.reward_count) });
					}
					item_group.pushItem(item);
				}
			}

			// The fade-in, and hiding the loading text, happen only when a list exists. Otherwise
			// "Loading..." stays on screen.
			Utils.addActorFadeInAction(item_group, true);
			text_loading_warning.setVisible(false);
		}
	}

	@Override
	public void show(int from_scene_type, long lparam, Object data, boolean play_anim) {
		Utils.addActorFadeInAction(button_back, true);
		Utils.addActorFadeInAction(title, true);
		text_loading_warning.setVisible(true);

		initList(RewardManager.getInstance().getRewardClaimedSet());
		// Tutorial 210 is shown until the preferences record it as seen.
		if (!GamePreferences.isTutorialShowed(210)) {
			DoodleHelper.getInstance().showTutorialInMainScene(210);
		}
	}

	@Override
	public void onItemClick(int id, int index, ItemObject item) {
		// Any touchable row reaches here, and claimed rows are touchable too. The row is marked
		// unclaimable at once, then the claim goes to RewardManager by the stored id. The list is
		// rebuilt at page 0, whatever page was shown before.
		AudioController.getInstance().playSound(SoundContants.SOUND_CLAIM_REWARDS);
		RewardItem reward = (RewardItem) item;
		reward.setClaimable(false);
		RewardManager.getInstance().claimReward(reward.reward_id);
		showList(0);
	}

	private MyComparator my_comparator = new MyComparator();

	/**
	 * Unclaimed rows come before claimed ones, then completed rows before uncompleted ones, then
	 * ids above 10000 before ids below 10000, then ascending id. For example, with equal flags,
	 * 10005 sorts before 3, and 5 sorts before 9. An id of exactly 10000 skips the range step and
	 * is compared by value only.
	 */
	private static class MyComparator implements Comparator<TaskData> {
		@Override
		public int compare(TaskData lhs, TaskData rhs) {
			// The default of -1 is what remains for the final case, lhs.id < rhs.id, which puts
			// the smaller id first.
			int i = -1;
			if (lhs.claimed && !rhs.claimed) {
				i = 1;
			} else if ((!lhs.claimed && rhs.claimed) || (lhs.completed && !rhs.completed)) {
				i = -1;
			} else if ((!lhs.completed && rhs.completed)) {
				i = 1;
			} else if ((lhs.id > 10000 && rhs.id < 10000)) {
				i = -1;
			} else if ((lhs.id < 10000 && rhs.id > 10000)) {
				i = 1;
			} else if (lhs.id == rhs.id) {
				i = 0;
			} else if ((lhs.id >= rhs.id)) {
				i = 1;
			}
			return i;
		}
	}
}
