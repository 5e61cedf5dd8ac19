/*
 * Shows the player's friends screen as one paged, scrolling list that switches between three
 * sources: the cached friend map, search results, and incoming friend requests. Server replies
 * arrive in socketCallBack, which parses the protobuf response for the request's api and passes a
 * map to socketInitFriendList. That method filters the map, sorts it with FriendComparator and
 * calls showList, which builds at most 20 FriendItem rows for the current page. Row taps open a
 * friend detail dialog that reports back through manageFriend, and the reply to that call is
 * applied by confirmFriend; the fields type, page_index, friend_focus and friend_manage_type carry
 * state between a request and its reply.
 */
package com.ralvanix.cardgame.scene;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.RewardManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogFriendDetail;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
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
import com.ralvanix.cardgame.inter.FriendManageListener;
import com.ralvanix.cardgame.model.Friend;
import com.ralvanix.cardgame.model.FriendItem;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

/**
 * The stage registers itself as the listener for the scroll group, the socket replies, the
 * buttons, the row heads, the friend detail dialog and card map downloads, so every callback below
 * runs against the same fields.
 */
public class MainFriendStage extends GameStage implements ScrollVGroup.OnItemClickListener, Communication.SocketCallBack, ButtonActor.ButtonClickListener, FriendItem.HeadClickListener, FriendManageListener, DownloadZipThread.OnDownloadComplete, ScrollVGroup.PageChangeListener {

	/**
	 * Orders friends by level, highest first; friends with equal levels are ordered by login time,
	 * newest first, so Collections.sort puts the strongest and most recently active players on the
	 * first page.
	 */
	private static class FriendComparator implements Comparator<Friend> {

		@Override
		public int compare (Friend a, Friend b) {
			// The default of 1 places a after b; it is flipped to -1 only when a has the higher
			// level or, at equal levels, the later login time.
			int rec = 1;
			if (a.getLevel() != b.getLevel()) {
				if (a.getLevel() >= b.getLevel()) {
					rec = -1;
				}
			} else {
				// Equal login times at equal levels return 0, so the sort keeps such friends in
				// the order the map iteration produced them.
				if (a.getLoginTime() == b.getLoginTime()) {
					rec = 0;
				} else if (a.getLoginTime() >= b.getLoginTime()) {
					rec = -1;
				}
			}

			return rec;
		}
	}

	/**
	 * These three values do more than name the mode: they are stored in item_group.unique_id and
	 * in each FriendItem.unique_id, and the click callbacks compare against them to choose which
	 * map to look a friend up in.
	 */
	private static final int FRIEND_LIST = 0;
	private static final int FRIEND_SEARCH_LIST = 1;
	private static final int FRIEND_REQUEST_LIST = 2;

	/**
	 * Set by manageFriend before the request is sent, and read by confirmFriend when the api 6
	 * reply arrives to decide which list to update.
	 */
	private int friend_manage_type;

	/**
	 * The list mode currently shown; nextPage passes it back to showList so paging stays within
	 * the same list.
	 */
	private int type;
	/**
	 * Zero-based page of friend_show_list being shown; showList wraps it into range and writes the
	 * normalized value back.
	 */
	private int page_index;
	private FriendComparator comparator;
	/**
	 * Results of the last code search and the last request-list fetch, keyed by friend id; both
	 * stay null until the first matching reply, and confirmFriend removes entries from them after
	 * a successful manage call.
	 */
	private HashMap<String, Friend> friend_search_list;
	private HashMap<String, Friend> friend_recv_list;
	/**
	 * The filtered and sorted copy of whichever map is active; showList pages through it 20
	 * entries at a time.
	 */
	private ArrayList<Friend> friend_show_list;

	/**
	 * The friend the last manage call was about; confirmFriend does nothing while this is null.
	 */
	private Friend friend_focus;

	private Group root_group;
	private ScrollVGroup item_group;
	private Group hero_scroll_group;// 英雄滚动组相关的控件
	private SpriteButtonActor hero_scroll_left;
	private SpriteButtonActor hero_scroll_right;
	private ImageActor bg_text_request_count;
	private BitmapFontActor hero_scroll_total;
	private ImageActor hero_scroll_totalbg;
	private BitmapFontActor hero_scroll_page;
	private ImageActor hero_scroll_pagebg;
	private BitmapFontActor text_request_count;
	private BitmapFontActor id_self;
	private ShapeRenderActor friend_not_found_bg;
	private XBitmapFontActor text_not_found;

	/**
	 * Holds the hero whose card map is being downloaded, so complete() can open its info dialog
	 * once the download finishes.
	 */
	private Hero download_friend_hero;
	private XButtonActor button_back;
	private XButtonActor button_search;
	private XButtonActor button_request;

	private static final int MAX_TEXT_FONT_COUNT = 4;

	private TextureRegion[] regions;
	private Sprite item_level_item_background;
	/**
	 * One font per row text, in the order given to FriendItem.setTexts: name, last login, main
	 * hero level and player level.
	 */
	private BitmapFontInfo[] text_fonts = new BitmapFontInfo[MAX_TEXT_FONT_COUNT];

	// cardlist item相关数据
	private float[] text_font_offset_x = {100, 82, -194, 360};
	private float[] text_font_offset_y = {69, 25, 25, 69};
	/**
	 * regions[0] ("bkfriend") is drawn at (0, 0) and regions[1] ("iconfri") at (330, 51) inside
	 * each row.
	 */
	private float[] region_offset_x = {0, 330};
	private float[] region_offset_y = {0, 51};
	private float item_level_offset_x = 3;
	private float item_level_offset_y = 6;

	public MainFriendStage (Scene scene, float view_width, float view_height, SpriteBatch batch) {
		super(scene, view_width, view_height, batch);

		comparator = new FriendComparator();
		// The search and request maps start as null and are filled only by socketInitFriendList,
		// which is why the click handlers for those lists depend on a reply having arrived first.
		friend_search_list = null;
		friend_recv_list = null;
		friend_show_list = new ArrayList<Friend>();

		friend_focus = null;
	}

	@Override
	public void init () {
		// Builds every actor once; show() and the list methods later only change their visibility
		// and text, so init must run before either of them.
		TextureAtlas xatlas = Textures.getInstance().getUITextureAtlas2();
		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();

		root_group = new Group();
		addActor(root_group);

		// 背景
		ImageActor bg = new ImageActor(xatlas.findRegion("bgmain"));
		bg.setPosition(0, 112);
		root_group.addActor(bg);
		ImageActor ttbg = new ImageActor(xatlas.findRegion("ttbg"));
		ttbg.setPosition(0, 552);
		root_group.addActor(ttbg);
		// 标题
		Actor ttmain = Textures.getInstance().createActor(32, "ttfriend");
		// Whatever createActor returns fixes the title's position: a SpriteActor sits at the
		// banner origin (0, 552), and any other actor is placed at (240, 632).
		if (ttmain instanceof SpriteActor) {
			ttmain.setPosition(0, 552);
		} else {
			ttmain.setPosition(240, 632);
		}
		root_group.addActor(ttmain);

		TextureRegion normal_region = atlas.findRegion("btbgs");
		// 好友申请列表按钮
		button_request = Textures.getInstance().createXButtonActor(normal_region, 18, "btrequest");
		button_request.setButtonClickListener(this);
		button_request.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_request.setPosition(377, 573);
		root_group.addActor(button_request);

		// 返回按钮，用于从好友申请列表回到好友列表或者从搜索列表回到好友列表
		button_back = Textures.getInstance().createXButtonActor(normal_region, 18, "btback");
		button_back.setButtonClickListener(this);
		button_back.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_back.setPosition(15, 573);
		root_group.addActor(button_back);
		// 添加好友申请数量背景
		bg_text_request_count = new ImageActor(atlas.findRegion("bgnum"));
		bg_text_request_count.setPosition(440, 605);
		root_group.addActor(bg_text_request_count);
		// 添加好友申请数量文字
		BitmapFont font_c = Textures.getInstance().getBitmapFont(1);
		text_request_count = new BitmapFontActor(font_c, "", BitmapFont.HAlignment.CENTER);
		text_request_count.setPosition(454, 629);
		root_group.addActor(text_request_count);

		// Sideways drag starts disabled and is enabled by showList only when there is more than
		// one page, so a single page cannot be swiped.
		item_group = new ScrollVGroup(3);
		item_group.setBound(18, 137, 444, 402);
		item_group.setOnItemClickListener(this);
		item_group.setPageChangeListener(this);
		item_group.setDragXEnabled(false);
		root_group.addActor(item_group);
		// 添加一个滚动条
		item_group.setSideBar(atlas.findRegion("scrollbk"), null, 4);

		// 指示当前列表是第几页的组件
		hero_scroll_group = new Group();
		root_group.addActor(hero_scroll_group);

		// 左右翻页按钮
		hero_scroll_left = new SpriteButtonActor(atlas.createSprite("parrow"));
		hero_scroll_left.setButtonClickListener(this);
		hero_scroll_left.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		hero_scroll_left.setWidthAndHeight(50, 60);
		hero_scroll_left.setPosition(6, 320);
		Sprite xx = atlas.createSprite("parrow");
		xx.setScale(-1, 1);
		hero_scroll_right = new SpriteButtonActor(xx);
		hero_scroll_right.setButtonClickListener(this);
		hero_scroll_right.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		hero_scroll_right.setWidthAndHeight(50, 60);
		hero_scroll_right.setPosition(460, 320);

		hero_scroll_pagebg = new ImageActor(atlas.findRegion("pbb"));
		hero_scroll_pagebg.setPosition(18, 135);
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

		// Semi-transparent black panel of 444 by 410 that covers the list area together with
		// text_not_found whenever friend_show_list is empty.
		friend_not_found_bg = new ShapeRenderActor(444, 410);
		friend_not_found_bg.setColor(0, 0, 0, 0.5f);
		friend_not_found_bg.setPosition(18, 130);
		friend_not_found_bg.setShapeRenderer(getScene().getLeaveSceneListener().getShapeRenderer());
		root_group.addActor(friend_not_found_bg);

		font_a = Textures.getInstance().getBitmapFont(2);
		font_b = Textures.getInstance().getBitmapFont(5);

		text_not_found = new XBitmapFontActor(font_b, LocaleManager.getString("NO_PLAYER_FOUND"), BitmapFont.HAlignment.CENTER);
		text_not_found.setTextWidth(400);

		id_self = new BitmapFontActor(font_a, "", BitmapFont.HAlignment.LEFT);

		// 搜索按钮
		button_search = Textures.getInstance().createXButtonActor(atlas.findRegion("btbgs"), 18, "btsearch");

		button_search.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_search.setButtonClickListener(this);
		button_search.setPosition(15, 573);
		// 显示自己ID
		ButtonActor button_id_self = new ButtonActor(atlas.findRegion("bgid"));
		button_id_self.setPosition(7, 540);

		text_not_found.setPosition(20, 380);
		id_self.setPosition(15, 558);
		root_group.addActor(text_not_found);
		root_group.addActor(button_id_self);
		root_group.addActor(button_search);
		root_group.addActor(id_self);

		// 设置item文字和其他一些数据
		String[] region_name = {"bkfriend", "iconfri"};

		// Row drawing resources are built once here and shared by every FriendItem that showList
		// creates.
		item_level_item_background = atlas.createSprite("itemlvbk");
		regions = new TextureRegion[region_name.length];
		for (int i = 0; i < region_name.length; i++) {
			regions[i] = atlas.findRegion(region_name[i]);
		}

		for (int i = 0; i < MAX_TEXT_FONT_COUNT; i++) {
			text_fonts[i] = new BitmapFontInfo();
		}

		BitmapFont font_a1 = Textures.getInstance().getBitmapFont(3);
		BitmapFont font_b1 = Textures.getInstance().getBitmapFont(4);
		BitmapFont font_c1 = Textures.getInstance().getBitmapFont(2);

		// Fonts 3 and 2 are reused across slots, and only slot 2 (main hero level) is centred; the
		// others keep BitmapFontInfo's default alignment.
		text_fonts[0].font = font_a1;
		text_fonts[1].font = font_c1;
		text_fonts[2].font = font_a1;
		text_fonts[3].font = font_b1;
		text_fonts[2].alignment = BitmapFont.HAlignment.CENTER;
	}

	@Override
	public void socketCallBack (Communication.RequestMessage request, Communication.ResponseMessage response) {
		// 处理socket消息返回，根据请求类型刷新列表
		try {

			// The loading dialog opened before each request is dismissed first, so it closes even
			// when parsing throws below.
			DoodleHelper.getInstance().dismissDialog(18);
			// api 201 不做处理
			if (request.api == 201) {
			} else {
				if (request.api == 17) {
					CardProto.CCSearchFriendResponse _res = CardProto.CCSearchFriendResponse.parseFrom(response.content);
					CardProto.CCStatus status = _res.getStatus();
					// A status of 0 marks a failed request. For search and manage replies,
					// returning early happens only when handleSocketError reports it handled the
					// error; otherwise processing continues with the parsed response.
					if (status.getStatus() == 0) {
						String err_reason = status.getErrorReason();
						LogUtils.out("friend search by code error:" + err_reason);
						if (DoodleHelper.getInstance().handleSocketError(request.api, err_reason)) {
							return;
						}
					}
					// Utils.buildFriendList receives the previous search map along with the new
					// friend data, and its result becomes the new friend_search_list.
					socketInitFriendList(FRIEND_SEARCH_LIST, Utils.buildFriendList(friend_search_list, _res.getFriendList()));
				} else if (request.api == 6) {

					CardProto.CCManageFriendResponse _res = CardProto.CCManageFriendResponse.parseFrom(response.content);
					CardProto.CCStatus status = _res.getStatus();
					if (status.getStatus() == 0) {
						String err_reason = status.getErrorReason();
						LogUtils.out("manage friend error:" + err_reason);
						if (DoodleHelper.getInstance().handleSocketError(6, err_reason)) {
							return;
						}
					}
					confirmFriend();
				} else if (request.api == 18) {
					CardProto.CCGetFriendAddListResponse _res = CardProto.CCGetFriendAddListResponse.parseFrom(response.content);
					CardProto.CCStatus status = _res.getStatus();
					// For the request list and friend list, an error status only reports the
					// error, and the list on screen is left as it was.
					if (status.getStatus() == 0) {
						String err_reason = status.getErrorReason();
						LogUtils.out(" get friend request list error: " + err_reason);
						DoodleHelper.getInstance().handleSocketError(request.api, err_reason);
					} else {
						socketInitFriendList(FRIEND_REQUEST_LIST, Utils.buildFriendList(friend_recv_list, _res.getRecvFriendListList()));
					}
				} else if (request.api == 9) {
					CardProto.CCGetFriendListResponse _res = CardProto.CCGetFriendListResponse.parseFrom(response.content);
					CardProto.CCStatus status = _res.getStatus();
					if (status.getStatus() == 0) {
						String err_reason = status.getErrorReason();
						LogUtils.out(" get friend list request error: " + err_reason);
						DoodleHelper.getInstance().handleSocketError(9, err_reason);
					} else {
						LogUtils.out("!!!friend list got!!!");
						// The data center takes the new list and returns the map that gets shown;
						// the fetch time is recorded last so show() can skip refetching for the
						// next five minutes.
						socketInitFriendList(FRIEND_LIST, DMDataCenter.getInstance().setFriendList(_res.getFriendListList()));

						Utils.addActorFadeInAction(button_search, true);
						Utils.addActorFadeInAction(button_request, true);

						DoodleHelper.getInstance().setLastFriendListFetchTime(System.currentTimeMillis());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void nextPage (int flag) {
		LogUtils.out("page index changed!");
		// 页码从0开始
		page_index += flag;
		showList(page_index, type);
	}

	/**
	 * Switches the header buttons and empty-state text for the given list mode, then renders one
	 * page of friend_show_list, or the empty state when it has no entries.
	 */
	public void showList (int page_index, int list_type) {
		if (list_type == FRIEND_LIST) { // 初始好友界面
			text_not_found.setText(LocaleManager.getString("NO_FRIENDS_FOUND"));
			// 从搜索界面进来返回好友界面
			button_back.setVisible(false);
			Utils.addActorFadeInAction(button_request, true);
			Utils.addActorFadeInAction(button_search, true);
		} else if (list_type == FRIEND_SEARCH_LIST) { // 搜索好友界面
			text_not_found.setText(LocaleManager.getString("NO_PLAYER_FOUND"));
			// Search and request modes hide the search button because button_back takes its place;
			// request mode also hides the request button.
			button_search.setVisible(false);
			Utils.addActorFadeInAction(button_back, true);
			Utils.addActorFadeInAction(button_request, true);

		} else if (list_type == FRIEND_REQUEST_LIST) { // 申请列表界面
			text_not_found.setText(LocaleManager.getString("NO_REQUEST_FOUND"));
			button_search.setVisible(false);
			button_request.setVisible(false);
			Utils.addActorFadeInAction(button_back, true);
		}

		if (friend_show_list.size() == 0) {
			// 在好友列表显示没有好友
			hero_scroll_group.setVisible(false);
			friend_not_found_bg.setVisible(true);
			text_not_found.setVisible(true);
		} else {
			int size = friend_show_list.size();
			int max_page_count = 20;
			// Ceiling division of the size by 20, for example 45 friends gives (45 + 19) / 20 = 3
			// pages.
			int max_page_index = (size + max_page_count - 1) / max_page_count;
			// Paging wraps around: with 3 pages, index -1 becomes 2 and index 3 becomes 0, so the
			// arrows cycle through the pages.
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
				// The arrows hide at the list ends; with 3 pages, page 0 shows only the right
				// arrow, page 2 only the left arrow, and page 1 both.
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
			// Writes the wrapped index back to the field, because nextPage has already stored the
			// unwrapped value.
			this.page_index = page_index;
			hero_scroll_pagebg.setVisible(true);
			hero_scroll_page.setVisible(true);
			hero_scroll_page.setText(LocaleManager.getString("PAGE_PRE") + (page_index + 1) + "/" + max_page_index);
			// The count shown against getFriendsMax appears only for the real friend list, for
			// example "45/50"; search and request results show the page label alone.
			if (list_type == FRIEND_LIST) {
				hero_scroll_totalbg.setVisible(true);
				hero_scroll_total.setVisible(true);
				hero_scroll_total.setText(size + "/" + ItemManager.getInstance().getFriendsMax());
			} else {
				hero_scroll_totalbg.setVisible(false);
				hero_scroll_total.setVisible(false);
			}

			// Old rows are dropped before the new page is pushed, so changing pages never stacks
			// rows.
			item_group.clear();
			item_group.init();
			int j = 0;
			String last_login = LocaleManager.getString("LAST_LOGIN_TIME");
			// i walks the global index from the first entry of the page while j counts rows, so
			// the last page may hold fewer than 20 rows.
			for (int i = page_index * max_page_count; j < max_page_count && i < size; i++, j++) {
				Friend friend = friend_show_list.get(i);

				FriendItem item = new FriendItem();
				item.init();

				// Each row carries the list mode so that head clicks can tell which map friend_id
				// belongs to.
				item.unique_id = list_type;
				item.friend_id = friend.getFriendId();
				item.setHeadClickListener(this);
				item.setTextureRegions(regions, region_offset_x, region_offset_y);
				item.setPadding(4, 0, 0, 0);
				item.setWidthAndHeight(480, 80);
				item.setBitmapFont(text_fonts, text_font_offset_x, text_font_offset_y);
				item.setHeroLevelBK(item_level_item_background, item_level_offset_x, item_level_offset_y);

				item.setHero(friend.getMainHero(), 7, 5);
				// The text order here must match text_fonts and the offset arrays set up in init.
				item.setTexts(new String[]{friend.getFriendName(), last_login + friend.getLastLoginTime(),
						"LV " + friend.getMainHero().level, "LV " + friend.getLevel()});

				item_group.pushItem(item);
			}
			friend_not_found_bg.setVisible(false);
			text_not_found.setVisible(false);

			Utils.addActorFadeInAction(item_group, true);
		}
	}

	/**
	 * Resets paging and the header, stores the map as the source for the given mode, rebuilds
	 * friend_show_list and shows page 0. When friend_list is null, the list stays cleared and
	 * showList is not called.
	 */
	private void socketInitFriendList (int type, HashMap<String, Friend> friend_list) {
		item_group.clear();
		item_group.init();
		Utils.addActorFadeInAction(item_group, true);
		friend_show_list.clear();
		this.type = type;
		page_index = 0;
		// 在好友列表的正常情况下才显示好友请求的数量
		bg_text_request_count.setVisible(true);
		text_request_count.setVisible(true);
		hero_scroll_totalbg.setVisible(false);
		hero_scroll_total.setVisible(false);
		hero_scroll_pagebg.setVisible(false);
		hero_scroll_page.setVisible(false);

		if (type == FRIEND_SEARCH_LIST) {
			// The passed map becomes the lookup source for later row clicks and for confirmFriend
			// in this mode.
			friend_search_list = friend_list;
			button_back.setVisible(true);
			button_request.setVisible(true);
		} else if (type == FRIEND_REQUEST_LIST) {
			friend_recv_list = friend_list;
			bg_text_request_count.setVisible(false);
			text_request_count.setVisible(false);
			button_back.setVisible(true);
			button_request.setVisible(false);
		} else {// FRIEND_LIST
			button_back.setVisible(false);
			button_request.setVisible(true);
			if (friend_list != null) {
				// Only the real friend list reports its size to RewardManager, and only when the
				// map is present.
				RewardManager.getInstance().update(3, friend_list.size(), null);
			}
		}

		if (friend_list != null) {
			// 显示申请好友的数量
			int request_count = DMDataCenter.getInstance().getRequestCount();
			text_request_count.setText("" + request_count);
			// The badge shows only a non-zero count; the request button sets the count to 0 before
			// fetching the request list.
			if (request_count == 0) {
				bg_text_request_count.setVisible(false);
				text_request_count.setVisible(false);
			}

			friend_show_list.clear();
			Set<String> keys = friend_list.keySet();
			Friend friend;
			for (String friend_id : keys) {
				friend = friend_list.get(friend_id);
				// Request entries for players already in the friend map are skipped, so accepting
				// someone never leaves them listed as a request.
				if (type == FRIEND_REQUEST_LIST) {
					if (DMDataCenter.getInstance().isFriend(friend_id)) {
						// 已经是好友的人出现在申请列表里时，在申请列表过滤掉
						LogUtils.out("===requestlist is already friend: " + friend_id);
						continue;
					}
				}

				// Entries with a null friend or an empty id are dropped before sorting.
				if (friend != null && !Utils.isNull(friend.getFriendId())) {
					friend_show_list.add(friend);
				}
			}
			// The scroll group's unique_id comes back as scroll_stage_unique_id in onItemClick,
			// and confirmFriend reads it to know which list to rebuild after a delete.
			item_group.unique_id = type;
			Collections.sort(friend_show_list, comparator);
			showList(0, type);
		}
	}

	/**
	 * Starts a search by friend code. The player's own code, a null code and codes shorter than 3
	 * characters are ignored without sending a request or showing the loader; the reply arrives as
	 * api 17.
	 */
	public void setSearchFriendCode (String code) {
		if (code != null) {
			String user_code = ItemManager.getInstance().getUserCode();
			if (code.equals(user_code)) {
				return;
			}
		}
		if (code == null || code.length() < 3) {
			return;
		}
		DoodleHelper.getInstance().showDialogLoading(false);
		CardCommunication.getInstance().friendCodeSearch(code, this);
		LogUtils.out("search friend:" + code);
	}

	@Override
	public void onItemClick (int scroll_stage_unique_id, int index, ItemObject item) {
		if (scroll_stage_unique_id == FRIEND_LIST) {
			// Friend list rows are looked up in the data center rather than a local map, so the
			// dialog shows the stored friend.
			Friend friend = DMDataCenter.getInstance().getFriend(((FriendItem) item).friend_id);
			if (friend != null) {
				DialogFriendDetail dialog = (DialogFriendDetail) getScene().getLeaveSceneListener().getDialog(12);
				dialog.initWithFriend(1, this, friend);
				getScene().getLeaveSceneListener().popDialog(dialog, false);
			}
		} else if (scroll_stage_unique_id == FRIEND_SEARCH_LIST) {
			Friend friend = friend_search_list.get(((FriendItem) item).friend_id);
			if (friend != null) {
				DialogFriendDetail dialog = (DialogFriendDetail) getScene().getLeaveSceneListener().getDialog(12);
				if (DMDataCenter.getInstance().isFriend(friend.getFriendId())) {
					dialog.initWithFriend(1, this, friend);
				} else {
					dialog.initWithFriend(0, this, friend);
				}
				getScene().getLeaveSceneListener().popDialog(dialog, false);
			}
		} else if (scroll_stage_unique_id == FRIEND_REQUEST_LIST) {
			Friend friend = friend_recv_list.get(((FriendItem) item).friend_id);
			if (friend != null) {
				DialogFriendDetail dialog = (DialogFriendDetail) getScene().getLeaveSceneListener().getDialog(12);
				if (DMDataCenter.getInstance().isFriend(friend.getFriendId())) {
					dialog.initWithFriend(1, this, friend);
				} else {
					dialog.initWithFriend(2, this, friend);
				}
				getScene().getLeaveSceneListener().popDialog(dialog, false);
			}
		}
	}

	@Override
	public void click (int unique_id, String friend_id, int touch_position) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		LogUtils.out(unique_id + "  " + touch_position);
		Friend friend = null;
		if (unique_id == FRIEND_LIST) {
			friend = DMDataCenter.getInstance().getFriend(friend_id);
		} else if (unique_id == FRIEND_SEARCH_LIST) {
			friend = friend_search_list.get(friend_id);
		} else if (unique_id == FRIEND_REQUEST_LIST) {
			friend = friend_recv_list.get(friend_id);
		}
		if (friend != null) {
			Hero friend_main_hero = friend.getMainHero();
			if (friend_main_hero != null) {
				if (Textures.getInstance().checkCardMapExist(0, friend_main_hero.card_index)) {
					DialogHeroInfo dialog = (DialogHeroInfo) getScene().getLeaveSceneListener().getDialog(1);
					dialog.init(friend_main_hero, false, false, null, -1L, null);
					getScene().getLeaveSceneListener().popDialog(dialog, false);
				} else {
					// The hero is kept in a field because the download reports completion through
					// complete() with only a task type.
					download_friend_hero = friend_main_hero;
					Textures.getInstance().downloadCardMap(0, friend_main_hero.card_index, this);
				}
			}
		}
	}

	@Override
	public void complete (int task_type) {
		if (task_type == 1) {
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run () {
					DialogHeroInfo dialog = (DialogHeroInfo) getScene().getLeaveSceneListener().getDialog(1);
					dialog.init(download_friend_hero, false, false, null, -1L, null);
					getScene().getLeaveSceneListener().popDialog(dialog, false);
				}
			});
		}
	}

	@Override
	public boolean keyUp (int keyCode) {
		// Outside the tutorial (step -1), a key release acts as a tap on button_back when it is
		// visible, and otherwise is left to other handlers; during the tutorial every key release
		// is consumed.
		if (DoodleHelper.getInstance().getTutorialStep() == -1) {
			if (button_back != null && button_back.visible) {
				click(button_back, 1, 1);
				return true;
			}
			return false;
		}
		return true;
	}

	@Override
	public void click (Actor actor, float x, float y) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		if (actor == button_search) {
			LogUtils.out("===========clicked id search ");
			// On desktop a fixed code is searched directly; on other platforms an input dialog is
			// opened instead.
			if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
				setSearchFriendCode("9O11DA");
			} else {
				Gdx.app.popOriginalDialog(14, null, null);
			}
		} else if (actor == button_request) {
			DoodleHelper.getInstance().showDialogLoading(false);
			// The request count is cleared before the request list is fetched, so the badge stays
			// hidden when the friend list is shown again.
			DMDataCenter.getInstance().setRequestCount(0);
			CardCommunication.getInstance().friendRequest(this);
		} else if (actor == button_back) {
			// 返回到好友列表
			socketInitFriendList(FRIEND_LIST, DMDataCenter.getInstance().getFriendMap());
		} else if (actor == hero_scroll_left) {
			nextPage(-1);
		} else if (actor == hero_scroll_right) {
			nextPage(1);
		}
	}

	@Override
	public void setFocusFriend (Friend friend_focus) {
		this.friend_focus = friend_focus;
	}

	@Override
	public void manageFriend (Friend friend, int friend_manage_type) {
		DoodleHelper.getInstance().showDialogLoading(false);
		this.friend_manage_type = friend_manage_type;
		friend_focus = friend;
		CardCommunication.getInstance().friendManage(friend.getFriendId(), friend_manage_type, this);
	}

	/**
	 * Applies a successful manage reply according to friend_manage_type. Type 1 shows a toast and
	 * drops the friend from the search results; type 2 moves the friend from the request map into
	 * the data center; type 3 deletes the friend and rebuilds whichever list is on screen.
	 */
	private void confirmFriend () {
		if (friend_focus != null) {
			if (friend_manage_type == 1) {
				Gdx.app.popToast(10001, null);

				if (friend_search_list != null && friend_focus != null) {
					friend_search_list.remove(friend_focus.getFriendId());
				}

				socketInitFriendList(FRIEND_SEARCH_LIST, friend_search_list);
			} else if (friend_manage_type == 2) {
				if (friend_recv_list != null && friend_focus != null) {
					friend_recv_list.remove(friend_focus.getFriendId());
				}
				DMDataCenter.getInstance().addFriend(friend_focus);
				socketInitFriendList(FRIEND_REQUEST_LIST, friend_recv_list);
			} else if (friend_manage_type == 3) {
				DMDataCenter.getInstance().deleteFriend(friend_focus);
				// The choice is based on the list currently on screen rather than on type, so a
				// delete made from search results stays in the search view.
				if (item_group.unique_id == FRIEND_SEARCH_LIST) {
					socketInitFriendList(FRIEND_SEARCH_LIST, friend_search_list);
				} else if (item_group.unique_id == FRIEND_LIST) {
					socketInitFriendList(FRIEND_LIST, DMDataCenter.getInstance().getFriendMap());
				} else {
					// FRIEND_REQUEST_LIST
					if (friend_recv_list != null && friend_focus != null) {
						friend_recv_list.remove(friend_focus.getFriendId());
					}
					socketInitFriendList(FRIEND_REQUEST_LIST, friend_recv_list);
				}
			}
		}
	}

	@Override
	public void show (int extra, long bubble, Object data, boolean show_action) {
		AudioController.getInstance().playSound(SoundContants.SOUND_MENU_ANIMATION);
		text_not_found.setVisible(false);
		hero_scroll_left.setVisible(false);
		hero_scroll_right.setVisible(false);
		// 刷新界面，重新获取好友列表
		if (id_self != null) {
			id_self.setText(LocaleManager.getString("MY_ID") + ItemManager.getInstance().getUserCode());
		}
		// 距离超过好友上次刷新时间超过5分钟 重新刷新列表
		long last_fetch_friend_list = DoodleHelper.getInstance().getLastFriendListFetchTime();
		// The first visit gets a fetch time of 0 unless one was stored earlier, so the difference
		// is large and the list is requested.
		if (System.currentTimeMillis() - last_fetch_friend_list > 300000L) {
			DoodleHelper.getInstance().showDialogLoading(false);
			item_group.clear();
			item_group.init();
			CardCommunication.getInstance().playerFriendRequest(this);
		} else {
			socketInitFriendList(FRIEND_LIST, DMDataCenter.getInstance().getFriendMap());
			Utils.addActorSlideInAction(root_group, true);
		}
		// Tutorial 230 is shown once, the first time this screen appears before it has been marked
		// as shown.
		if (!GamePreferences.isTutorialShowed(230)) {
			DoodleHelper.getInstance().showTutorialInMainScene(230);
		}
	}
}
