/*
 * Shows the player's card fragments as a paged, scrollable list and lets them combine enough
 * fragments of one card into a hero. showList turns ItemManager's fragment map into sorted
 * XFragment summaries, and showItemList fills the ScrollVGroup with pooled FragmentItem rows,
 * twenty per page. Tapping a row opens either the compose dialog or a dialog about where to get
 * more fragments. Confirming compose checks the coin balance, sends fragmentCompose, and
 * socketCallBack applies the server's reply and rebuilds the list. Tapping a row's head opens hero
 * info, downloading the card image first when it is not present, and the card_index and
 * download_hero fields carry state from each request to its callback.
 */
package com.ralvanix.cardgame.scene.profile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogFragment;
import com.ralvanix.cardgame.dialog.DialogFragmentFrom;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.download.DownloadZipThread;
import com.ralvanix.cardgame.engine.BitmapFontInfo;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ShapeRenderActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.SpriteButtonActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.Card;
import com.ralvanix.cardgame.model.FragmentItem;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.HeroItem;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.GameStage;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

public class ProfileFragmentStage extends GameStage implements
		ButtonActor.ButtonClickListener, ScrollVGroup.PageChangeListener,
		ScrollVGroup.OnItemClickListener, Communication.SocketCallBack,
		HeroItem.HeadClickListener, DownloadZipThread.OnDownloadComplete {
	/**
	 * Number of text slots per row; text_fonts, text_font_offset_x and text_font_offset_y are
	 * indexed in parallel over these slots.
	 */
	private final static int MAX_TEXT_FONT_COUNT = 4;
	private TextureRegion[] regions;
	private BitmapFontInfo[] text_fonts = new BitmapFontInfo[MAX_TEXT_FONT_COUNT];
	private float[] text_font_offset_x = { 100, 82, 165, -60 };
	private float[] text_font_offset_y = { 69, 30, 30, 30 };
	/**
	 * Offsets paired by index with the entries of regions when they are handed to each row.
	 */
	private float[] region_offset_x = { 0, 330 };
	private float[] region_offset_y = { 0, 51 };

	private float head_offset_x = 7;
	private float head_offset_y = 6;
	private float fragment_offset_x = 5;
	private float fragment_offset_y = 8;
	/**
	 * Index 0 holds the composable label and index 1 the not-composable one; rows pick between
	 * them with setComposable(0) or setComposable(1).
	 */
	private Sprite[] composable_region = new Sprite[2];

	private float composable_offset_x = 297;
	private float composable_offset_y = 10;

	private XButtonActor button_back;
	private XButtonActor button_fragment_back;
	private Actor title_fragment;
	private SpriteButtonActor hero_scroll_left;
	private SpriteButtonActor hero_scroll_right;
	private ScrollVGroup item_group;
	private BitmapFontActor hero_scroll_page;
	/**
	 * Rows returned by releaseFragmentItemList and reused by allocFragmentItem, so paging does not
	 * build new rows each time.
	 */
	private ArrayList<FragmentItem> item_pool = new ArrayList<FragmentItem>();

	/**
	 * Sorted summaries for every page; showList rebuilds this list and showItemList slices it into
	 * pages.
	 */
	private ArrayList<XFragment> xfragment_list = new ArrayList<XFragment>();
	private ShapeRenderActor fragment_not_found_bg;
	private XBitmapFontActor fragment_not_found_text;
	private XFragmentComparator xfragment_compator = new XFragmentComparator();

	private Sprite fragment_mark;

	/**
	 * Card whose compose request is in flight; the compose button sets it before fragmentCompose,
	 * and socketCallBack reads it to delete that card's fragments.
	 */
	private int card_index;

	/**
	 * Current page, kept in range by showItemList after every change.
	 */
	private int page_index = 0;
	private int stage_id = 0;
	/**
	 * Hero kept while its card image downloads, so that complete can show it afterwards.
	 */
	private Hero download_hero;

	public ProfileFragmentStage(Scene parent, float width, float height,
			SpriteBatch batch) {
		super(parent, width, height, batch);
	}

	@Override
	public void init() {
		TextureAtlas xatlas = Textures.getInstance().getUITextureAtlas2();
		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();

		ImageActor bg = new ImageActor(xatlas.findRegion("bgmain"));
		bg.setPosition(0, 112);
		this.addActor(bg);

		SpriteActor bgx = new SpriteActor(xatlas.createSprite("bgfrag"));
		bgx.setPosition(0, 112);
		addActor(bgx);

		ImageActor ttbg = new ImageActor(xatlas.findRegion("ttbg"));
		ttbg.setPosition(0, 552);
		addActor(ttbg);

		// createActor may return a SpriteActor or another actor type, and each kind is placed at
		// its own position.
		title_fragment = Textures.getInstance().createActor(32, "ttfragment");
		if (title_fragment instanceof SpriteActor) {
			title_fragment.setPosition(0, 552);
		} else {
			title_fragment.setPosition(240, 632);
		}

		addActor(title_fragment);

		button_back = Textures.getInstance().createXButtonActor(
				atlas.findRegion("btbgs"), 18, "btback");
		button_back.setButtonClickListener(this);
		button_back.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_back.setPosition(15, 573);
		addActor(button_back);

		button_fragment_back = Textures.getInstance().createXButtonActor(
				atlas.findRegion("btbgs"), 18, "btback");
		button_fragment_back.setButtonClickListener(this);
		button_fragment_back.setTouchColor(Var.touch_rgb, Var.touch_rgb,
				Var.touch_rgb);
		button_fragment_back.setPosition(15, 573);
		addActor(button_fragment_back);

		item_group = new ScrollVGroup(3);
		// The height 510 - 108 leaves room below the list for the page indicator at y 135.
		item_group.setBound(18, 65 + 72, 444, 510 - 108);
		item_group.setOnItemClickListener(this);
		item_group.setPageChangeListener(this);
		item_group.setSideBar(atlas.findRegion("scrollbk"), null, 4);
		addActor(item_group);

		ImageActor hero_scroll_pagebg = new ImageActor(atlas.findRegion("pbb"));
		hero_scroll_pagebg.setPosition(18, 65 + 70);
		addActor(hero_scroll_pagebg);

		hero_scroll_left = new SpriteButtonActor(atlas.createSprite("parrow"));
		hero_scroll_left.setButtonClickListener(this);
		hero_scroll_left.setWidthAndHeight(30, 53);
		hero_scroll_left
				.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		hero_scroll_left.setPosition(18 - 14, 255 + 65);

		hero_scroll_right = new SpriteButtonActor(atlas.createSprite("parrow"));
		hero_scroll_right.setButtonClickListener(this);
		hero_scroll_right.setWidthAndHeight(30, 53);
		hero_scroll_right.setTouchColor(Var.touch_rgb, Var.touch_rgb,
				Var.touch_rgb);
		// A horizontal scale of -1 mirrors the shared arrow sprite so that this button points
		// right.
		hero_scroll_right.setScale(-1, 1);

		hero_scroll_right.setPosition(462, 255 + 65);

		addActor(hero_scroll_left);
		addActor(hero_scroll_right);

		fragment_not_found_bg = new ShapeRenderActor(444, 510 - 100);
		fragment_not_found_bg.setColor(0, 0, 0, 0.5f);
		fragment_not_found_bg.setPosition(18, 65 + 65);
		// Borrows the shape renderer held by the scene's leave-scene listener to draw the
		// half-transparent panel.
		fragment_not_found_bg.setShapeRenderer(getScene()
				.getLeaveSceneListener().getShapeRenderer());
		fragment_not_found_text = new XBitmapFontActor(Textures.getInstance()
				.getBitmapFont(5),
				LocaleManager.getString("NO_FRAGMENT_FOUND"),
				BitmapFont.HAlignment.CENTER);
		fragment_not_found_text.setTextWidth(440);
		fragment_not_found_text.setPosition(20, 380);
		addActor(fragment_not_found_bg);
		addActor(fragment_not_found_text);

		hero_scroll_page = new BitmapFontActor(Textures.getInstance()
				.getBitmapFont(3), "",
				BitmapFont.HAlignment.CENTER);
		hero_scroll_page.setPosition(70, 91 + 65);
		addActor(hero_scroll_page);

		String[] region_name = { "bkicon" };

		regions = new TextureRegion[region_name.length];
		for (int i = 0; i < region_name.length; i++) {
			regions[i] = atlas.findRegion(region_name[i]);
		}

		// The BitmapFontInfo objects must exist before the fonts and alignment below are assigned
		// to them.
		for (int i = 0; i < MAX_TEXT_FONT_COUNT; i++) {
			text_fonts[i] = new BitmapFontInfo();

		}

		BitmapFont font_a = Textures.getInstance().getBitmapFont(2);
		BitmapFont font_b = Textures.getInstance().getBitmapFont(3);
		BitmapFont font_c = Textures.getInstance().getBitmapFont(4);
		text_fonts[0].font = font_b;
		text_fonts[1].font = font_a;
		text_fonts[2].font = font_c;
		text_fonts[3].font = font_c;
		// Slot 3 is the only right-aligned text; the other slots keep the default alignment of
		// BitmapFontInfo.
		text_fonts[3].alignment = BitmapFont.HAlignment.RIGHT;

		fragment_mark = atlas.createSprite("mark");

		TextureAtlas text_atlas = Textures.getInstance().getTextAtlas();
		composable_region[0] = text_atlas.createSprite("textcomp");
		composable_region[1] = text_atlas.createSprite("textcompun");

		ready_region[0] = text_atlas.createSprite("textinteam");
		ready_region[1] = text_atlas.createSprite("textlock");
	}

	@Override
	public void nextPage(int flag) {
		LogUtils.out("page index changed!");
		// flag is +1 or -1 from the arrow buttons and may move past either end; showItemList wraps
		// the index back into range.
		page_index += flag;
		showItemList(stage_id, page_index);
	}

	@Override
	public void onItemClick(int scroll_stage_unique_id, int index,
			ItemObject item) {
		LogUtils.out("=====onitemclick " + index);
		FragmentItem fragment_item = (FragmentItem) item;
		if (fragment_item != null) {
			// This local shadows the card_index field, so browsing rows never disturbs a compose
			// request that is in flight.
			int card_index = fragment_item.card_index;
			Card card = DataCenter.getCard(card_index);
			int total_card_fragment_count = ItemManager.getInstance()
					.getCardFragmentCount(card_index);

			// Stars other than 4, 5 or 6 leave total_need at 15, the same as the list shows.
			int total_need = 15;
			if (card.star == 4) {
				total_need = 15;
			} else if (card.star == 5) {
				total_need = 30;
			} else if (card.star == 6) {
				total_need = 50;
			}

			// For example, a 5-star card with 32 fragments gives 32 >= 30, so the compose dialog
			// opens; with 12 fragments the other dialog opens instead.
			boolean composable = total_card_fragment_count >= total_need ? true
					: false;
			if (composable) {
				DialogFragment dialog = (DialogFragment) getScene()
						.getLeaveSceneListener().getDialog(32);
				// Inside this branch the count already reaches total_need, so the last argument
				// always evaluates to 0.
				dialog.init(this, card_index, -1, total_card_fragment_count >= total_need ? 0 : total_need
						- total_card_fragment_count);
				getScene().getLeaveSceneListener().popDialog(dialog, false);
			} else {
				DialogFragmentFrom dialog = (DialogFragmentFrom) getScene()
						.getLeaveSceneListener().getDialog(45);
				// Passes the current count and the amount needed, for example 12 and 30, so the
				// dialog can show the progress.
				dialog.init((MainScene) getScene(), card_index, true,
						total_card_fragment_count, total_need);
				getScene().getLeaveSceneListener().popDialog(dialog, false);
			}
		}
	}

	/**
	 * 释放物品列表，回收到item_pool中
	 */
	private void releaseFragmentItemList(ArrayList<ItemObject> item_list) {
		// Null entries are skipped; every other item is assumed to be a FragmentItem.
		if (item_list != null) {
			int n = item_list.size();
			for (int i = 0; i < n; i++) {
				ItemObject item = item_list.get(i);
				if (item != null) {
					// This runs before item_group.clear() in showItemList, so the rows shown on
					// the old page are collected for reuse.
					item_pool.add((FragmentItem) item);
				}
			}
		}
	}

	/**
	 * 得到一个item
	 */
	private FragmentItem allocFragmentItem() {
		FragmentItem item;
		// Reuses the oldest pooled row when one exists and builds a new one only when the pool is
		// empty.
		if (item_pool.size() == 0) {
			item = new FragmentItem();
		} else {
			item = item_pool.get(0);
			item_pool.remove(0);
		}

		return item;
	}

	private void changeStage(int stage_id) {
		// Hides the main back button and fades in the fragment title and its own back button, then
		// rebuilds the list.
		button_back.setVisible(false);

		Utils.addActorFadeInAction(title_fragment, true);
		Utils.addActorFadeInAction(button_fragment_back, true);
		showList(stage_id);
	}

	@Override
	public boolean keyUp(int keyCode) {
		// A key release of any kind sends UI event 0 and returns true, which marks the key as
		// consumed.
		if (ui_listener != null) {
			ui_listener.notifyUIEvent(0, -1, -1, -1, -1, null);
		}

		return true;
	}

	public void showList(int stage_id) {
		HashMap<Integer, Long> fragment_map = ItemManager.getInstance()
				.getFragmentMap();
		Set<Integer> fragment_key_set = fragment_map.keySet();
		xfragment_list.clear();

		for (int card_key : fragment_key_set) {
			int card_index = card_key;
			long count = fragment_map.get(card_index);
			// Only cards with a positive fragment count that DataCenter can resolve get a row.
			if (count > 0) {
				Card card = DataCenter.getCard(card_index);
				if (card != null) {
					XFragment item = new XFragment();
					item.name = card.name;
					item.card_index = card_key;
					item.star = card.star;
					// The long count is narrowed to int for display and for comparison with
					// total_need.
					item.count = (int) count;
					// Needs are 15 fragments by default, 30 for 5 stars and 50 for 6 stars, the
					// same values onItemClick uses.
					item.total_need = 15;
					if (card.star == 5) {
						item.total_need = 30;
					} else if (card.star == 6) {
						item.total_need = 50;
					}
					if (item.count >= item.total_need) {
						item.composable = true;
					} else {
						item.composable = false;
					}
					xfragment_list.add(item);
				}
			}
		}
		// Sorting happens before paging, so each page takes the next twenty entries in comparator
		// order.
		Collections.sort(xfragment_list, xfragment_compator);
		showItemList(0, 0);
	}

	private Sprite[] ready_region = new Sprite[2];

	private void showItemList(int stage_id, int page_index) {
		// Old rows must reach the pool before clear() empties the group.
		releaseFragmentItemList(item_group.getItemList());

		item_group.clear();
		item_group.init();
		item_group.unique_id = stage_id;

		// 20 fragments per page
		int size = xfragment_list.size();
		// Rounds up to whole pages: 45 fragments give (45 + 19) / 20 = 3 pages, and 0 fragments
		// give 0 pages.
		final int max_page_index = (size + 19) / 20;
		// Wraps around at both ends: with 3 pages, index 3 becomes 0 and index -1 becomes 2. With
		// 0 pages, any index of 0 or more becomes 0.
		if (page_index >= max_page_index) {
			page_index = 0;
		} else if (page_index < 0) {
			page_index = max_page_index - 1;
		}

		// With one page or none, dragging and both arrows are turned off; otherwise an arrow shows
		// only where a further page exists.
		if (max_page_index <= 1) {
			item_group.setDragXEnabled(false);
			hero_scroll_right.visible = false;
			hero_scroll_left.visible = false;
		} else {
			item_group.setDragXEnabled(true);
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

		LogUtils.out("profile fragment max_page_index:" + max_page_index);
		// Saves the wrapped index so that the next nextPage call steps from a valid page.
		this.page_index = page_index;
		hero_scroll_page
				.setText(LocaleManager.getString("PAGE_PRE") + (page_index + 1)
						+ "/" + max_page_index);
		// An empty list overwrites the page text with 0/0 and shows the panel saying no fragments
		// were found.
		if (size == 0) {
			hero_scroll_page.setText(LocaleManager.getString("PAGE_PRE")
					+ "0/0");
			fragment_not_found_bg.setVisible(true);
			fragment_not_found_text.setVisible(true);
		} else {
			String progress_pre = LocaleManager.getString("FRAGMENT_PROGRESS");
			// i walks the global list from the page start while j counts up to twenty rows; page 1
			// of 45 entries covers i = 20 to 39.
			for (int i = page_index * 20, j = 0; j < 20 && i < size; j++, i++) {
				XFragment fragment = xfragment_list.get(i);

				FragmentItem item = allocFragmentItem();
				item.setTextureRegions(regions, region_offset_x, region_offset_y);

				item.setHeadClickListener(this);
				item.setPadding(4, 0, 0, 0);
				item.setWidthAndHeight(480, 80);
				item.setBitmapFont(text_fonts, text_font_offset_x,
						text_font_offset_y);
				item.setHero(fragment.card_index, head_offset_x, head_offset_y);
				item.setFragmentMark(fragment_mark, fragment_offset_x,
						fragment_offset_y);
				item.setComposable(composable_region, composable_offset_x,
						composable_offset_y);
				item.card_index = fragment.card_index;
				item.is_fragment = true;
				// The three strings are the card name, the progress label and a count such as
				// 32/30.
				item.setTexts(new String[] {
						fragment.name,
						progress_pre,
						fragment.count + "/" + fragment.total_need });

				if (fragment.composable) {
					item.setComposable(0);
				} else {
					item.setComposable(1);
				}

				item_group.pushItem(item);
			}
			// The panel is hidden only when at least one row was actually pushed onto the group.
			if (item_group.getItemCount() > 0) {
				fragment_not_found_bg.setVisible(false);
				fragment_not_found_text.setVisible(false);
			} else {
				fragment_not_found_bg.setVisible(true);
				fragment_not_found_text.setVisible(true);
			}
			Utils.addActorFadeInAction(item_group, true);
		}
	}

	@Override
	public void click(long unique_id) {
		// The head listener passes the card index as unique_id.
		int card_index = (int) unique_id;

		// If the card image is already present, hero info opens at once; otherwise the image is
		// downloaded and complete opens the dialog later.
		if (Textures.getInstance().checkCardMapExist(0, card_index)) {
			DialogHeroInfo dialog = (DialogHeroInfo) getScene()
					.getLeaveSceneListener().getDialog(1);
			dialog.init(new Hero(card_index), false, true, null, -1, null);
			getScene().getLeaveSceneListener().popDialog(dialog, false);
		} else {
			download_hero = new Hero(card_index);
			Textures.getInstance().downloadCardMap(0, card_index, this);
		}
	}

	@Override
	public void complete(int flag) {
		// Only flag 1 opens the dialog; any other value does nothing.
		if (flag == 1) {
			// postRunnable runs the dialog work on the libGDX render thread instead of on the
			// thread that calls complete.
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					DialogHeroInfo dialog = (DialogHeroInfo) getScene()
							.getLeaveSceneListener().getDialog(1);
					dialog.init(download_hero, false, false, null, -1, null);
					getScene().getLeaveSceneListener().popDialog(dialog, false);

				}
			});

		}

	}

	@Override
	public void click(Actor actor, float x, float y) {
		// The button sound plays for every click, including clicks that match no case below.
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		if (actor == button_back) {
			ui_listener.notifyUIEvent(0, -1, 0, 0, 0, null);
		} else if (actor == button_fragment_back) {
			ui_listener.notifyUIEvent(0, -1, 0, 0, 0, null);
		} else if (actor == hero_scroll_left) {
			nextPage(-1);
		} else if (actor == hero_scroll_right) {
			nextPage(1);
		} else {
			// Buttons inside dialogs that were given this stage as their listener are told apart
			// by their unique id.
			int button_id = ButtonUtils.getButtonUniqueId(actor);
			switch (button_id) {
			case 7: {
				((MainScene) getScene()).changeToStage(MainScene.STAGE_SHOP, 2, -1, null);

				getScene().getLeaveSceneListener().dismissDialog(17);

				break;
			}
			case 17: {
				getScene().getLeaveSceneListener().dismissDialog(17);
				break;
			}
			case 11: {
				DialogFragment dialog = (DialogFragment) getScene()
						.getLeaveSceneListener().getDialog(32);
				int card_index = dialog.getCardIndex();
				// Cost depends on the star rating: 4 stars cost 20000, 5 stars 50000 and 6 stars
				// 100000; any other rating costs 0.
				int star = DataCenter.getCard(card_index).star;
				long coin_cost = 0;
				if (star == 4) {
					coin_cost = 20000L;
				} else if (star == 5) {
					coin_cost = 50000L;
				} else if (star == 6) {
					coin_cost = 100000L;
				}

				// When coin falls short, the warning dialog is given the required cost and this
				// stage as its listener, and no request is sent.
				if (ItemManager.getInstance().getCoin() < coin_cost) {
					DialogWarning dialog_warning = (DialogWarning) getScene()
							.getLeaveSceneListener().getDialog(17);
					dialog_warning.init(1, coin_cost, this);
					getScene().getLeaveSceneListener().popDialog(dialog_warning,
							true);
				} else {
					// The field is set before the request so socketCallBack knows which card's
					// fragments to remove.
					this.card_index = card_index;
					// Shows dialog 19 and blocks touch input until socketCallBack turns touch back
					// on.
					DoodleHelper.getInstance().showDialog(19, true, false);
					DoodleHelper.getInstance().disableTouch(Touchable.disabled);

					CardCommunication.getInstance().fragmentCompose(card_index,
							this);
				}

				// The compose dialog is dismissed in both branches, whether the request was sent
				// or not.
				getScene().getLeaveSceneListener().dismissDialog(32);
				break;
			}
			case 12: {
				getScene().getLeaveSceneListener().dismissDialog(32);
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void socketCallBack(Communication.RequestMessage request,
			Communication.ResponseMessage response) {
		// Touch and the waiting dialog are restored in their own try block, so a failure here
		// still lets the response be handled.
		try {
			DoodleHelper.getInstance().getCardGame().disableTouch(Touchable.enabled);
			DoodleHelper.getInstance().dismissDialogNow(19);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			// Only api 30, the fragment combine reply, is handled; other replies are ignored.
			if(request.api == 30) {
				CardProto.CCCombineFragmentResponse res = CardProto.CCCombineFragmentResponse
						.parseFrom(response.content);

				CardProto.CCStatus status = res.getStatus();
				// Status 0 is logged with its reason and leaves local data unchanged.
				if (status.getStatus() == 0) {
					LogUtils.out("compose fragment error:" + status.getErrorReason());
				} else {
					// On success the card's fragments are removed, the returned hero is added and
					// coin is set to the server's value, then the success warning opens and
					// changeStage(0) rebuilds the list without those fragments.
					ItemManager.getInstance().deleteFragment(card_index);
					ItemManager.getInstance().addHero(Utils.buildHeroFromCCHero(res.getRetHero()));
					ItemManager.getInstance().setCoin(res.getRetCoin());
					
					DialogWarning dialog_warning = (DialogWarning) getScene()
							.getLeaveSceneListener().getDialog(17);
					dialog_warning.init(20, -1, null);
					getScene().getLeaveSceneListener().popDialog(dialog_warning,
							true);
					changeStage(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void show(int key, long flag, Object obj, boolean ease_in) {
		super.show(key, flag, obj, ease_in);
		// Resetting the page before changeStage keeps every visit starting on the first page.
		page_index = 0;
		changeStage(0);

		// Tutorial 420 is shown only until preferences record it as seen.
		if (!GamePreferences.isTutorialShowed(420)) {
			DoodleHelper.getInstance().showTutorialInMainScene(420);
		}

	}

	/**
	 * Composable fragments first, then higher star, then lower card index.
	 */
	private static class XFragmentComparator implements Comparator<XFragment> {

		@Override
		public int compare(XFragment first, XFragment second) {
			// The initial value is always replaced by one of the branches below.
			int ret = -1;

			// For example, a composable 4-star card sorts before a non-composable 6-star card,
			// because composability is compared before stars.
			if (first.composable && !second.composable) {
				ret = -1;
			} else if (!first.composable && second.composable) {
				ret = 1;
			} else {
				if (first.star > second.star) {
					ret = -1;
				} else if (first.star < second.star) {
					ret = 1;
				} else {
					// Equal stars fall back to card index, so two different cards never compare as
					// equal.
					if (first.card_index == second.card_index) {
						ret = 0;
					} else if (first.card_index < second.card_index) {
						ret = -1;
					} else {
						ret = 1;
					}
				}
			}
			return ret;
		}

	}

	/**
	 * Per-card row data built in showList: the card's name, star rating, fragment count, the count
	 * it needs and whether it can be composed now.
	 */
	private static class XFragment {
		int star;
		int count;
		String name;
		int card_index;
		boolean composable;
		int total_need;
	}
}
