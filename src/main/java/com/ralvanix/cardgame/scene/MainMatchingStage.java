/*
 * Runs the player-versus-player screen, which holds three panels on one stage: a self panel (rank,
 * free challenge count, a team carousel and up to three random opponents), a ladder panel paged
 * twenty ranks at a time, and a reward panel. changeToState picks which panel is visible and may
 * call fetchFromServer, which sends one of four requests with this stage as the callback.
 * socketCallBack parses each reply by its api code and passes it to initSelfInfo,
 * socketInitPVPList or socketInitReward, or switches the claim buttons directly. Fields such as
 * rank, free_count, team_index, rank_start and reward_response carry state between these calls,
 * while GamePreferences keeps counts, times and the chosen team across visits. init must run
 * before show or any callback, because it creates every actor the other methods touch. act
 * repaints the free-count or cooldown line on every frame.
 */
package com.ralvanix.cardgame.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.CardGame;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.dialog.DialogPVPMemberDetail;
import com.ralvanix.cardgame.dialog.DialogWarning;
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
import com.ralvanix.cardgame.engine.actor.ShapeRenderActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.SpriteButtonActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.FriendItem;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.PVPMemberData;
import com.ralvanix.cardgame.model.Team;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.net.Communication.RequestMessage;
import com.ralvanix.cardgame.net.Communication.ResponseMessage;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.proto.CardProto.CCClaimPVPRewardResponse;
import com.ralvanix.cardgame.proto.CardProto.CCGetPVPOpponentResponse;
import com.ralvanix.cardgame.proto.CardProto.CCGetPVPRankResponse;
import com.ralvanix.cardgame.proto.CardProto.CCGetPVPRewardDataResponse;
import com.ralvanix.cardgame.proto.CardProto.CCStatus;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.profile.MainProfileStage;
import com.ralvanix.cardgame.ugly.HeroButtonActor;
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One object serves as the listener for button clicks, socket replies, ladder row clicks, ladder
 * head clicks, download completion, ladder page flips and carousel page changes, so every event
 * lands in this class.
 */
public class MainMatchingStage extends GameStage implements ButtonActor.ButtonClickListener, Communication.SocketCallBack, ScrollVGroup.OnItemClickListener, 
								FriendItem.HeadClickListener, DownloadZipThread.OnDownloadComplete, ScrollVGroup.PageChangeListener, ScrollHGroup.PageIndexChangeListener {
	/**
	 * Panel ids are kept in state, switched on by changeToState and keyUp, and also used by
	 * fetchFromServer to choose a request; any other value, such as -1, makes fetchFromServer send
	 * the claim request.
	 */
	private final static int STATE_SELF_INFO = 0;
	private final static int STATE_LEADER_BOARD = 1;
	private final static int STATE_REWARD = 2;
	/**
	 * Sizes the three opponent slots and also the three top-rank reward rows, so both sets of
	 * arrays share this count.
	 */
	private final static int PLAYER_RANDOM_COUNT = 3;
	
	/**
	 * text_free_count and text_cool_down sit in the same spot, and act shows only one of them at a
	 * time.
	 */
	private BitmapFontActor text_ranking,  text_free_count, text_cool_down;
	
	/**
	 * Tap target behind the free count. act makes it touchable only while the cooldown runs, and a
	 * tap opens warning dialog type 30.
	 */
	private ButtonActor text_free_count_background;
	/**
	 * The three panels. changeToState shows exactly one of them.
	 */
	private Group group_self, group_leaderboard, group_reward;
	/**
	 * Indexed by opponent slot 0..2, the same order as player_random_data_list.
	 */
	private BitmapFontActor[] player_random_text_name, player_random_text_rank, player_random_text_combat;
	private HeroButtonActor[] player_random_head;
	private XButtonActor[] player_random_button_challenge;
	private XButtonActor button_ladder, button_back, button_reward;
	/**
	 * team_go_* flip team_scroll_list one page; hero_scroll_* move the ladder window by 20 ranks.
	 */
	private SpriteButtonActor team_go_right, team_go_left, hero_scroll_left, hero_scroll_right;
	private ButtonActor button_refresh;
	/**
	 * Shown in place of the opponents when the opponent reply holds no players.
	 */
	private XBitmapFontActor text_rankno1;
	private ScrollVGroup scroll_list_leaderboard;
	private ScrollHGroup team_scroll_list;
	/**
	 * ladder_list is the current ladder window sorted by rank and stays null until the first
	 * ladder reply. player_random_data_list holds the opponents from api 33, in slot order.
	 */
	private ArrayList<PVPMemberData> ladder_list, player_random_data_list;
	
	/**
	 * The panel id last passed to changeToState.
	 */
	private int state;
	/**
	 * Captain whose card map is downloading; complete() opens its info dialog once the download
	 * ends.
	 */
	private Hero download_friend_hero;
	private Sprite item_level_item_background;
	
	
	/**
	 * init assigns title_b twice, so after init it refers to the reward panel's title actor.
	 */
	private Actor title_a, title_b;
	
	//team info
	private ItemTextActor[][] team_levels;
	/**
	 * Indexed [team][slot] for four teams; slot 0 is the captain and slots 1..4 are members.
	 */
	private ItemHeroButtonActor[][] button_team;
	private ItemTextActor[] text_leader_point;
	private ItemTextSpriteSequenceActor[] text_combat_point;
	
	//reward
	private BitmapFontActor text_title_rank, text_level_cur_title, text_level_cur_diamond, text_level_cur_coin,
								text_level_next_title, text_level_next_diamond, text_level_next_coin, text_warning_count,  
								text_level_cur_card, text_level_next_card;
	private HeroButtonActor hero_level_cur, hero_level_next;
	private ImageActor image_level_cur_diamond, button_claimed, image_level_next_diamond, image_level_cur_coin, image_level_next_coin,
									bg_text_warning_count;
	private XBitmapFontActor text_tips;
	private XButtonActor button_claim, button_more_chance;
	private HeroButtonActor[] hero_rank;
	private BitmapFontActor[] text_rank_diamond, text_rank_coin, text_rank_card;
	private ImageActor[] image_rank_diamond, image_rank_coin, image_rank;
	
	//scroll info
	private String text_pvp_free_count_title_pre, pvp_last_battle_time_pre;
	/**
	 * Per-column font and alignment settings plus x/y offsets, handed unchanged to every ladder
	 * row built in showList.
	 */
	private BitmapFontInfo[] text_fonts;
	/**
	 * Four region offsets, one per entry of the rank region arrays; the normal region array has
	 * only three entries.
	 */
	private float[] region_offset_x, region_offset_y, text_font_offset_x, text_font_offset_y;
	private float item_level_offset_x, item_level_offset_y;
	/**
	 * Row artwork: one set for ordinary ranks and one each for ranks 0, 1 and 2.
	 */
	private TextureRegion[] regions_normal, regions_rank1, regions_rank2, regions_rank3;
	private Group hero_scroll_group;
	private BitmapFontActor hero_scroll_page, hero_scroll_total;
	private ImageActor hero_scroll_pagebg, hero_scroll_totalbg;

	//logic
	private long pvp_last_battle_time;
	/**
	 * team_index is the selected carousel page, clamped to 0..max_team_count-1. max_team_count is
	 * set from player level in initSelfInfo. rank_start is the first ladder rank requested and
	 * moves in steps of 20 within 0..80.
	 */
	private int team_index, max_team_count, rank_start;
	/**
	 * Last reward reply; null until the first one arrives, which is why the reward hero taps check
	 * it first.
	 */
	private CCGetPVPRewardDataResponse reward_response;
	/**
	 * Opponent chosen by the last challenge press, used again when diamonds are spent on extra
	 * plays in case 16 of click.
	 */
	private PVPMemberData player_to_challenge;
	/**
	 * rank is one-based (server rank plus one). free_count caches getFreeCount for act and the
	 * label.
	 */
	private int rank, free_count;
	private MyComparator pvp_memeber_comparator;
	
	/**
	 * Orders ladder members by ascending rank; for example ranks 2, 0, 1 sort to 0, 1, 2.
	 */
	private static class MyComparator implements Comparator<PVPMemberData> {
		@Override
		public int compare(PVPMemberData a, PVPMemberData b) {
			// Uses comparisons rather than subtraction, so extreme rank values cannot overflow
			// int.
			return a.rank == b.rank ? 0 : a.rank < b.rank ? -1 : 1;
		}
	}
	
	/**
	 * Number of text columns per ladder row, matching the lengths of text_fonts and the two text
	 * offset arrays.
	 */
	private final static int MAX_TEXT_FONT_COUNT = 6;
	
	/**
	 * Only allocates arrays and sets defaults; no actors exist until init runs.
	 */
	public MainMatchingStage(Scene scene, float width, float height, SpriteBatch sprite_batch) {
		super(scene, width, height, sprite_batch);

		// Four teams of five heroes each, matching the four carousel pages built in init.
		team_levels = new ItemTextActor[4][5];
		button_team = new ItemHeroButtonActor[4][5];
		text_leader_point = new ItemTextActor[4];
		text_combat_point = new ItemTextSpriteSequenceActor[4];
		
		//self info
		player_random_head = new HeroButtonActor[PLAYER_RANDOM_COUNT];
		player_random_text_name = new BitmapFontActor[PLAYER_RANDOM_COUNT];
		player_random_text_rank = new BitmapFontActor[PLAYER_RANDOM_COUNT];
		player_random_text_combat = new BitmapFontActor[PLAYER_RANDOM_COUNT];
		player_random_button_challenge = new XButtonActor[PLAYER_RANDOM_COUNT];
		
		//scroll info
		region_offset_x = new float[]{0, 43, 130, 340};
		region_offset_y = new float[]{0, 27, 8, 10};
		
		text_fonts = new BitmapFontInfo[MAX_TEXT_FONT_COUNT];
		// Pixel offsets for the six text columns of a ladder row, in the same order as text_fonts.
		text_font_offset_x = new float[]{100, 82, -250, -194, -60, 130};
		text_font_offset_y = new float[]{69, 30, 30, 25, 69, 43};
		
		item_level_offset_x = 3;
		item_level_offset_y = 6;
		
		text_rank_diamond = new BitmapFontActor[PLAYER_RANDOM_COUNT];
		text_rank_coin = new BitmapFontActor[PLAYER_RANDOM_COUNT];
		text_rank_card = new BitmapFontActor[PLAYER_RANDOM_COUNT];
		image_rank_diamond = new ImageActor[PLAYER_RANDOM_COUNT];
		image_rank_coin = new ImageActor[PLAYER_RANDOM_COUNT];
		image_rank = new ImageActor[PLAYER_RANDOM_COUNT];
		hero_rank = new HeroButtonActor[PLAYER_RANDOM_COUNT];
		
		// Starts on team 0 with one team allowed and the ladder at rank 0, until initSelfInfo and
		// the ladder buttons change these.
		team_index = 0;
		max_team_count = 1;
		rank_start = 0;
		
		pvp_memeber_comparator = new MyComparator();
	}
	
	/**
	 * Acts only when state is STATE_REWARD: it sets the visibility of every reward-panel actor to
	 * show, and does nothing for other states. changeToState calls it with false so old reward
	 * data stays hidden until socketInitReward fills the panel.
	 */
	private void hideAll(int state, boolean show){
		if(state == STATE_REWARD){
			text_title_rank.visible = show;
			text_level_cur_title.visible = show;
			text_level_cur_diamond.visible = show;
			text_level_cur_coin.visible = show;
			text_level_cur_card.visible = show;

			text_level_next_title.visible = show;
			text_level_next_diamond.visible = show;
			text_level_next_coin.visible = show;
			text_level_next_card.visible = show;
			text_tips.visible = show;
			
			hero_level_cur.visible = show;
			hero_level_next.visible = show;
			
			image_level_cur_coin.visible = show;
			image_level_next_coin.visible = show;
			image_level_cur_diamond.visible = show;
			image_level_next_diamond.visible = show;
			button_claim.visible = show;
			button_claimed.visible = show;
			button_more_chance.visible = show;
			
			// Also covers the three top-rank rows.
			for(int i = 0; i < PLAYER_RANDOM_COUNT; i++){
				text_rank_diamond[i].visible = show;
				text_rank_coin[i].visible = show;
				text_rank_card[i].visible = show;
				hero_rank[i].visible = show;
				image_rank_diamond[i].visible = show;
				image_rank_coin[i].visible = show;
				image_rank[i].visible = show;
			}
		}
	}
	
	@Override
	public void init() {
		TextureAtlas xatlas = Textures.getInstance().getUITextureAtlas2();
		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
		Sprite head_bg = Textures.getInstance().getHeroHeadBgSprite(0);
		
		//self info
		group_self = new Group();
		addActor(group_self);
		
		ImageActor bg = new ImageActor(xatlas.findRegion("bgmain"));
		bg.setPosition(0, 112);
		group_self.addActor(bg);
		
		ImageActor bg2 = new ImageActor(xatlas.findRegion("bgteam"));
		bg2.setPosition(17, 305);
		group_self.addActor(bg2);
		
		ImageActor ttbg = new ImageActor(xatlas.findRegion("ttbg"));
		ttbg.setPosition(0, 552);
		group_self.addActor(ttbg);

		// createActor may return a SpriteActor or another actor type, and the two are placed
		// differently: a sprite at the title bar corner (0,552), anything else at (240,632).
		title_a = Textures.getInstance().createActor(32, "ttbattle");
		if(title_a instanceof SpriteActor){
			title_a.setPosition(0, 552);
		}
		else{
			title_a.setPosition(240, 632);
		}
		group_self.addActor(title_a);
		
		ImageActor text_rank_background = new ImageActor(atlas.findRegion("bgid"));
		text_rank_background.setPosition(7, 540);
		group_self.addActor(text_rank_background);
		
		// A ButtonActor rather than an image, so the free-count area can take taps during
		// cooldown.
		text_free_count_background = new ButtonActor(atlas.findRegion("bgid"));
		text_free_count_background.setPosition(309, 540);
		text_free_count_background.setButtonClickListener(this);
		group_self.addActor(text_free_count_background);
		
		TextureRegion normal_region = atlas.findRegion("btbgs");

		button_ladder = Textures.getInstance().createXButtonActor(normal_region, 18, "btpvpladder");
		button_ladder.setButtonClickListener(this);
		button_ladder.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_ladder.setPosition(15,  573);
		group_self.addActor(button_ladder);
		
		button_reward = Textures.getInstance().createXButtonActor(normal_region, 18, "btpvpreward");
		button_reward.setButtonClickListener(this);
		button_reward.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_reward.setPosition(377,  573);
		group_self.addActor(button_reward);
		
		bg_text_warning_count = new ImageActor(atlas.findRegion("bgnum"));
		bg_text_warning_count.setPosition(440, 605);
		group_self.addActor(bg_text_warning_count);
		
		BitmapFont font_c = Textures.getInstance().getBitmapFont(1);
		
		// "!" badge on the reward button; warningReward controls whether it is visible.
		text_warning_count = new BitmapFontActor(font_c, "!", HAlignment.CENTER);
		text_warning_count.setPosition(455, 630);
		group_self.addActor(text_warning_count);

		BitmapFont font_a = Textures.getInstance().getBitmapFont(5);
		BitmapFont  font_b = Textures.getInstance().getBitmapFont(3);
		font_c = Textures.getInstance().getBitmapFont(1);
		
		
		// Horizontal carousel with one 480 px page per team.
		team_scroll_list = new ScrollHGroup();
		
		// Each page is an ItemGroup with its own background, five head buttons, level labels, a
		// title, a leader point line and a combat number.
		for(int i = 0; i < 4; i++){
			ItemGroup item = new ItemGroup();
			ItemImageActor item_bg = new ItemImageActor(xatlas.findRegion("bgteam"));
			item_bg.setPosition(17, 305);
			item.addActor(item_bg);

			// The captain slot sits apart at x 38; member slots follow at a fixed step.
			button_team[i][0] = new ItemHeroButtonActor(head_bg, null, null);
			button_team[i][0].setPosition(38, 386);
			button_team[i][0].setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			button_team[i][0].setButtonClickListener(this);
			item.addActor(button_team[i][0]);
			
			for(int j = 1; j < 5; j++){ //5 heroes per team
				button_team[i][j] = new ItemHeroButtonActor(head_bg, null, null);
				// Member x is 57 + j*78: j=1 gives 135 and j=4 gives 369.
				button_team[i][j].setPosition(57 + j * 78, 386);
				button_team[i][j].setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
				button_team[i][j].setButtonClickListener(this);
				item.addActor(button_team[i][j]);
			}
			
			ItemImageActor bgx = new ItemImageActor(atlas.findRegion("iconcap"));
			bgx.setPosition(30, 469);
			item.addActor(bgx);
			
			team_levels[i][0] = new ItemTextActor(font_b, "LV x", 63);
			team_levels[i][0].setHAlignment(HAlignment.CENTER);
			team_levels[i][0].setPosition(38, 360);
			item.addActor(team_levels[i][0]);

			for(int j = 1; j < 5; j++){ //5 heroes per team
				team_levels[i][j] = new ItemTextActor(font_b, "LV x", 63);
				team_levels[i][j].setHAlignment(HAlignment.CENTER);
				team_levels[i][j].setPosition(57 + j * 78, 358);
				item.addActor(team_levels[i][j]);
			}
			
			// (char)(i + 65) letters the pages: i=0 gives "TEAM-A" and i=3 gives "TEAM-D".
			ItemTextActor title = new ItemTextActor(font_a, LocaleManager.getString("TEAM")  + "-" + (char)(i + 65), 110);
			title.setHAlignment(HAlignment.CENTER);
			title.setPosition(185, 505);
			item.addActor(title);
			
			ItemTextFitWidthHeightActor leader = new ItemTextFitWidthHeightActor(font_b, LocaleManager.getString("LEADER"), true, 60, false, 0);
			leader.setPosition(83, 487);
			item.addActor(leader);
			
			ItemTextActor text_leader_point_title = new ItemTextActor(font_b, LocaleManager.getString("LEADER_POINT"), 200);
			text_leader_point_title.setHAlignment(HAlignment.RIGHT);
			text_leader_point_title.setPosition(150, 470);
			item.addActor(text_leader_point_title);
			
			text_leader_point[i] = new ItemTextActor(font_c, "", 100);
			text_leader_point[i].setHAlignment(HAlignment.RIGHT);
			text_leader_point[i].setPosition(345, 470);
			item.addActor(text_leader_point[i]);
			
			ItemTextActor text_combat_point_title = new ItemTextActor(font_b, LocaleManager.getString("COMBAT_TITLE"), 200);
			text_combat_point_title.setHAlignment(HAlignment.RIGHT);
			text_combat_point_title.setPosition(150, 321);
			item.addActor(text_combat_point_title);
			
			// Draws the combat number with the sprites of sprite array 9, one per character of
			// "0123456789".
			text_combat_point[i] = new ItemTextSpriteSequenceActor(Textures.getInstance().getSpriteArr(9), "0123456789");
			text_combat_point[i].setGapX(-2);
			text_combat_point[i].setAlignment(HAlignment.RIGHT);
			text_combat_point[i].setPosition(450, 315);
			item.addActor(text_combat_point[i]);
			
			// Page i starts at x i*480 and carries id i, so page ids match team indices.
			item.setPosition(i * 480, 0);
			item.unique_id = i;
			item.setWidthAndHeight(480, 800);
			team_scroll_list.addItem(item);			
		}
		
		// The viewport has the same origin as the bgteam background, so one page fits inside it.
		team_scroll_list.setBound(17, 305, 446, 235);
		// Snap positions 0, 480, 960 and 1440, one per page; initSelfInfo replaces them according
		// to player level.
		float ideal_pos[] = new float[4];
		for(int i = 0; i < 4; i++){
			ideal_pos[i] = i * 480;
		}
		team_scroll_list.setIdealPos(ideal_pos);
		team_scroll_list.setPageIndexChangeListener(this);
		
		//left
		team_go_left = new SpriteButtonActor(atlas.createSprite("parrow"));
		team_go_left.setButtonClickListener(this);
		team_go_left.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		team_go_left.setWidthAndHeight(50, 60);
		team_go_left.setPosition(6, 395);
		
		// A horizontally mirrored copy of the same arrow sprite (scale -1, 1) serves as the right
		// arrow.
		Sprite xx = atlas.createSprite("parrow");
		xx.setScale(-1, 1);
		team_go_right = new SpriteButtonActor(xx);
		team_go_right.setButtonClickListener(this);
		team_go_right.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		team_go_right.setWidthAndHeight(50, 60);
		team_go_right.setPosition(460, 395);

		// Arrows are added after the carousel so they draw above it.
		group_self.addActor(team_scroll_list);
		group_self.addActor(team_go_left);
		group_self.addActor(team_go_right);
		
		font_a = Textures.getInstance().getBitmapFont(3);
		font_b = Textures.getInstance().getBitmapFont(5);
		BitmapFont  font_d = Textures.getInstance().getBitmapFont(2);
		
		text_ranking = new BitmapFontActor(font_d, "", HAlignment.LEFT);
		text_ranking.setPosition(20, 558);
		group_self.addActor(text_ranking);
		
		text_free_count = new BitmapFontActor(font_d, "", HAlignment.RIGHT);
		text_free_count.setPosition(455, 558);
		group_self.addActor(text_free_count);
		
		text_cool_down = new BitmapFontActor(font_d, "", HAlignment.LEFT);
		text_cool_down.setPosition(320, 558);
		group_self.addActor(text_cool_down);
		
		// Opponent columns are 140 px apart: label centers at x 95, 235 and 375.
		for(int i = 0; i < PLAYER_RANDOM_COUNT; i++){
			player_random_text_name[i] = new BitmapFontActor(font_a, "", HAlignment.CENTER);
			player_random_text_name[i].setPosition(95 + i * 140, 305);
			group_self.addActor(player_random_text_name[i]);
			
			player_random_text_rank[i] = new BitmapFontActor(font_d, "", HAlignment.CENTER);
			player_random_text_rank[i].setPosition(95 + i * 140, 210);
			group_self.addActor(player_random_text_rank[i]);
			
			player_random_text_combat[i] = new BitmapFontActor(font_d, "", HAlignment.CENTER);
			player_random_text_combat[i].setPosition(95 + i * 140, 195);
			group_self.addActor(player_random_text_combat[i]);
		}
		
		TextureRegion btbg = atlas.findRegion("btbgpvp");
		for(int i = 0; i < PLAYER_RANDOM_COUNT; i++){
			player_random_button_challenge[i] = Textures.getInstance().createXButtonActor(btbg, 14, "btchallenge");
			player_random_button_challenge[i].setButtonClickListener(this);
			player_random_button_challenge[i].setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			player_random_button_challenge[i].setPosition(56 + i * 140, 140);
			group_self.addActor(player_random_button_challenge[i]);
		}
		
		for(int i = 0; i < PLAYER_RANDOM_COUNT; i++){
			player_random_head[i] = new HeroButtonActor(head_bg, null, null);
			player_random_head[i].setPosition(60 + i * 140, 210);
			player_random_head[i].setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			player_random_head[i].setButtonClickListener(this);
			player_random_head[i].setCardIndex(false, false, 2);
			group_self.addActor(player_random_head[i]);
		}
		
		// Requests a new set of opponents through fetchFromServer.
		button_refresh = new ButtonActor(atlas.findRegion("btrefresh"));
		button_refresh.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_refresh.setButtonClickListener(this);
		button_refresh.setPosition(427, 270);
		group_self.addActor(button_refresh);
		
		// Text wraps within 400 px.
		text_rankno1 = new XBitmapFontActor(font_b, LocaleManager.getString("PVP_RANK1"), HAlignment.CENTER);
		text_rankno1.setTextWidth(400);
		text_rankno1.setPosition(40, 220);
		group_self.addActor(text_rankno1);
		
		//leaderboard
		group_leaderboard = new Group();
		addActor(group_leaderboard);
		
		ImageActor bg1 = new ImageActor(xatlas.findRegion("bgmain"));
		bg1.setPosition(0, 112);
		group_leaderboard.addActor(bg1);

		ImageActor ttbg1 = new ImageActor(xatlas.findRegion("ttbg"));
		ttbg1.setPosition(0, 552);
		group_leaderboard.addActor(ttbg1);
		
		title_b = Textures.getInstance().createActor(32, "ttbattle");
		if(title_b instanceof SpriteActor){
			title_b.setPosition(0, 552);
		}
		else{
			title_b.setPosition(240, 632);
		}
		group_leaderboard.addActor(title_b);
		
		// Item clicks go to onItemClick, page flips to nextPage, and horizontal drag starts
		// disabled.
		scroll_list_leaderboard = new ScrollVGroup(3);
		scroll_list_leaderboard.setBound(18, 137, 444, 402);
		scroll_list_leaderboard.setOnItemClickListener(this);
		scroll_list_leaderboard.setPageChangeListener(this);
		scroll_list_leaderboard.setDragXEnabled(false);
		scroll_list_leaderboard.setSideBar(atlas.findRegion("scrollbk"), null, 4);
		group_leaderboard.addActor(scroll_list_leaderboard);

		// Paging controls; showList makes the group visible once the first ladder page arrives.
		hero_scroll_group = new Group();
		group_leaderboard.addActor(hero_scroll_group);

		hero_scroll_left = new SpriteButtonActor(atlas.createSprite("parrow"));
		hero_scroll_left.setButtonClickListener(this);
		hero_scroll_left.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		hero_scroll_left.setWidthAndHeight(50, 60);
		hero_scroll_left.setPosition(6, 320);
		
		xx = atlas.createSprite("parrow");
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
		
		font_a = Textures.getInstance().getBitmapFont(3);
		font_b = Textures.getInstance().getBitmapFont(5);
		
		hero_scroll_page = new BitmapFontActor(font_a, "", HAlignment.CENTER);
		hero_scroll_page.setPosition(70, 156);
	
		hero_scroll_total = new BitmapFontActor(font_b, "", HAlignment.CENTER);
		hero_scroll_total.setPosition(403, 160);

		hero_scroll_group.addActor(hero_scroll_left);
		hero_scroll_group.addActor(hero_scroll_right);
		hero_scroll_group.addActor(hero_scroll_pagebg);
		hero_scroll_group.addActor(hero_scroll_totalbg);
		hero_scroll_group.addActor(hero_scroll_page);
		hero_scroll_group.addActor(hero_scroll_total);
		
		// Level badge background drawn behind each ladder row's hero level.
		item_level_item_background = atlas.createSprite("itemlvbk");
		for(int i = 0; i < MAX_TEXT_FONT_COUNT; i++){
			text_fonts[i] = new BitmapFontInfo();
		}

		font_a = Textures.getInstance().getBitmapFont(3);
		font_b = Textures.getInstance().getBitmapFont(4);
		font_c = Textures.getInstance().getBitmapFont(2);
		font_d = Textures.getInstance().getBitmapFont(7);
		
		// Maps fonts to the six text columns; columns 0 and 1 keep the default alignment of
		// BitmapFontInfo.
		text_fonts[0].font = font_a;
		text_fonts[1].font = font_c;
		text_fonts[2].font = font_c;
		text_fonts[3].font = font_a;
		text_fonts[4].font = font_b;
		text_fonts[5].font = font_d;
		text_fonts[2].alignment = HAlignment.RIGHT;
		text_fonts[3].alignment = HAlignment.CENTER;
		text_fonts[4].alignment = HAlignment.RIGHT;
		text_fonts[5].alignment = HAlignment.CENTER;
		
		// Ordinary rows use three regions. Rank rows use four: index 0 is a rank-specific
		// background, indexes 1 and 2 are shared with ordinary rows, and index 3 is the
		// pvp1/pvp2/pvp3 badge.
		String[] region_normal = {"bkicon", "iconactivity", "upbg"};
		regions_normal = new TextureRegion[region_normal.length];
		regions_rank1 = new TextureRegion[region_normal.length + 1];
		regions_rank2 = new TextureRegion[region_normal.length + 1];
		regions_rank3 = new TextureRegion[region_normal.length + 1];
		
		for(int i = 0; i < region_normal.length; i++){
			regions_normal[i] = atlas.findRegion(region_normal[i]);
		}

		TextureAtlas ui_ani_atlas = Textures.getInstance().getUIAnimationAtlas();
		regions_rank1[0] = ui_ani_atlas.findRegion("bg1st");
		regions_rank2[0] = ui_ani_atlas.findRegion("bg2st");
		regions_rank3[0] = ui_ani_atlas.findRegion("bg3st");
		regions_rank1[3] = atlas.findRegion("pvp1");
		regions_rank2[3] = atlas.findRegion("pvp2");
		regions_rank3[3] = atlas.findRegion("pvp3");
		// Starts at 1 because index 0 of the rank arrays was already filled with the rank
		// background.
		for(int i = 1; i < region_normal.length; i++){
			regions_rank1[i] = atlas.findRegion(region_normal[i]);
			regions_rank2[i] = atlas.findRegion(region_normal[i]);
			regions_rank3[i] = atlas.findRegion(region_normal[i]);
		}
	
		//reward
		group_reward = new Group();
		addActor(group_reward);
		
		ImageActor bg3 = new ImageActor(xatlas.findRegion("bgmain"));
		bg3.setPosition(0, 112);
		group_reward.addActor(bg3);
		
		ImageActor ttbg2 = new ImageActor(xatlas.findRegion("ttbg"));
		ttbg2.setPosition(0, 552);
		group_reward.addActor(ttbg2);

		title_b = Textures.getInstance().createActor(32, "ttbattle");
		if(title_b instanceof SpriteActor){
			title_b.setPosition(0, 552);
		}
		else{
			title_b.setPosition(240, 632);
		}
		group_reward.addActor(title_b);
		
		// Translucent black 444x410 panel at 50% alpha, drawn with the shape renderer taken from
		// the leave-scene listener.
		ShapeRenderActor reward_bg = new ShapeRenderActor(444, 410);
		reward_bg.setColor(0, 0, 0, 0.5f);
		reward_bg.setPosition(18, 130);
		reward_bg.setShapeRenderer(getScene().getLeaveSceneListener().getShapeRenderer());
		group_reward.addActor(reward_bg);
		
		font_a = Textures.getInstance().getBitmapFont(5);
		font_b = Textures.getInstance().getBitmapFont(3);
		font_c = Textures.getInstance().getBitmapFont(4);
		
		text_title_rank = new BitmapFontActor(font_a, "", HAlignment.CENTER);
		text_level_cur_title = new BitmapFontActor(font_a, "", HAlignment.LEFT);
		text_level_cur_diamond = new BitmapFontActor(font_a, "", HAlignment.LEFT);
		text_level_cur_coin = new BitmapFontActor(font_a, "", HAlignment.LEFT);
		// The card labels keep "x1"; the other placeholder texts are overwritten by
		// socketInitReward.
		text_level_cur_card = new BitmapFontActor(font_a, "x1", HAlignment.LEFT);

		
		text_level_next_title = new BitmapFontActor(font_b, "", HAlignment.LEFT);
		text_level_next_diamond = new BitmapFontActor(font_b, "x99", HAlignment.LEFT);
		text_level_next_coin = new BitmapFontActor(font_b, "x9999", HAlignment.LEFT);
		text_level_next_card = new BitmapFontActor(font_b, "x1", HAlignment.LEFT);
		
		text_tips = new XBitmapFontActor(font_c, "", HAlignment.CENTER);
		text_tips.setTextWidth(440);
		
		TextureRegion region_diamond = atlas.findRegion("icondiamond");
		TextureRegion region_coin = atlas.findRegion("iconcoin");
		image_level_cur_coin = new ImageActor(region_coin);
		image_level_cur_diamond = new ImageActor(region_diamond);
		
		image_level_next_coin = new ImageActor(region_coin);
		image_level_next_diamond = new ImageActor(region_diamond);
		
		hero_level_cur = new HeroButtonActor(head_bg, null, null);
		hero_level_cur.setButtonClickListener(this);
		hero_level_cur.setScale(0.6f);
		hero_level_cur.setCardIndex(false, false, 2);
		
		hero_level_next = new HeroButtonActor(head_bg, null, null);
		hero_level_next.setButtonClickListener(this);
		hero_level_next.setScale(0.6f);
		hero_level_next.setCardIndex(false, false,2);
		
		button_claimed = new ImageActor(atlas.findRegion("btclaimed"));
		button_claim = Textures.getInstance().createXButtonActor(Textures.getInstance().getAnimationAtlas().findRegion("btclaimx1"), 18, "btclaimx");
		button_claim.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_claim.setButtonClickListener(this);
		button_more_chance = Textures.getInstance().createXButtonActor(Textures.getInstance().getAnimationAtlas().findRegion("btclaimx2"), 18, "btchance");
		button_more_chance.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_more_chance.setButtonClickListener(this);
		 
		// A 0.4 tint dims the next-level and top-rank rows to 40% brightness, while the
		// current-level row keeps full color.
		float xx1 = 0.4f;
		for(int i = 0; i < PLAYER_RANDOM_COUNT; i++){
			text_rank_diamond[i] = new BitmapFontActor(font_b, "", HAlignment.LEFT);
			text_rank_coin[i] = new BitmapFontActor(font_b, "", HAlignment.LEFT);
			text_rank_card[i] = new BitmapFontActor(font_b, "x1", HAlignment.LEFT);
			image_rank_diamond[i] = new ImageActor(region_diamond);
			image_rank_coin[i] = new ImageActor(region_coin);
			image_rank[i] = new ImageActor(atlas.findRegion("pvp" + (i+1)));
			hero_rank[i] = new HeroButtonActor(head_bg, null, null);
			hero_rank[i].setButtonClickListener(this);
			hero_rank[i].setScale(0.6f);
			hero_rank[i].setCardIndex(false, false, 1);
			// Rows are 47 px apart: i=0 sits at y 245 and i=2 at y 151.
			image_rank_diamond[i].setPosition(123, 245 - i * 47);
			image_rank_coin[i].setPosition(225, 245 - i * 47);
			image_rank[i].setPosition(50, 245 - i * 47);
			hero_rank[i].setPosition(350, 240 - i * 47);
			text_rank_diamond[i].setPosition(150, 270 - i * 47);
			text_rank_coin[i].setPosition(255, 270 - i * 47);
			text_rank_card[i].setPosition(400, 270 - i * 47);
			
			image_rank_diamond[i].getColor().set(xx1, xx1, xx1, 1);
			image_rank_coin[i].getColor().set(xx1, xx1, xx1, 1);
			image_rank[i].getColor().set(xx1, xx1, xx1, 1);
			hero_rank[i].getColor().set(xx1, xx1, xx1, 1);
			text_rank_diamond[i].getColor().set(xx1, xx1, xx1, 1);
			text_rank_coin[i].getColor().set(xx1, xx1, xx1, 1);
			text_rank_card[i].getColor().set(xx1, xx1, xx1, 1);
		}
		
		text_title_rank.setPosition(240, 530);
		text_level_cur_title.setPosition(50, 490);
		text_level_cur_diamond.setPosition(100, 450);
		text_level_cur_coin.setPosition(200, 450);
		text_level_cur_card.setPosition(380, 450);
		image_level_cur_diamond.setPosition(73, 423);
		image_level_cur_coin.setPosition(170, 423);
		hero_level_cur.setPosition(330, 418);
		button_claimed.setPosition(200, 353);
		button_claim.setPosition(80, 353);
		button_more_chance.setPosition(260, 353);	
		text_tips.setPosition(20, 386);	
		text_level_next_title.setPosition(50, 350);	
		text_level_next_diamond.setPosition(120, 310);	
		text_level_next_coin.setPosition(240, 310);	
		text_level_next_card.setPosition(400, 310);	
		image_level_next_diamond.setPosition(93, 285);	
		image_level_next_coin.setPosition(210, 285);	
		hero_level_next.setPosition(350, 280);
		
		text_level_next_title.getColor().set(xx1, xx1, xx1, 1);	
		text_level_next_diamond.getColor().set(xx1, xx1, xx1, 1);	
		text_level_next_coin.getColor().set(xx1, xx1, xx1, 1);	
		text_level_next_card.getColor().set(xx1, xx1, xx1, 1);	
		image_level_next_diamond.getColor().set(xx1, xx1, xx1, 1);	
		image_level_next_coin.getColor().set(xx1, xx1, xx1, 1);	
		hero_level_next.getColor().set(xx1, xx1, xx1, 1);	
		
		// Text first, then icons, then heroes and buttons, so the tappable actors draw on top.
		group_reward.addActor(text_title_rank);
		group_reward.addActor(text_level_cur_title);
		group_reward.addActor(text_level_cur_diamond);
		group_reward.addActor(text_level_cur_coin);
		group_reward.addActor(text_level_cur_card);
		
		group_reward.addActor(text_level_next_title);
		group_reward.addActor(text_level_next_diamond);
		group_reward.addActor(text_level_next_coin);
		group_reward.addActor(text_level_next_card);
		group_reward.addActor(text_tips);
		
		for(int i = 0; i < PLAYER_RANDOM_COUNT; i++){
			group_reward.addActor(text_rank_diamond[i]);
			group_reward.addActor(text_rank_coin[i]);
			group_reward.addActor(text_rank_card[i]);
		}
		
		group_reward.addActor(image_level_cur_coin);
		group_reward.addActor(image_level_next_coin);
		group_reward.addActor(image_level_cur_diamond);
		group_reward.addActor(image_level_next_diamond);
		
		for(int i = 0; i < PLAYER_RANDOM_COUNT; i++){
			group_reward.addActor(image_rank_coin[i]);
			group_reward.addActor(image_rank_diamond[i]);
			group_reward.addActor(image_rank[i]);
		}
		
		for(int i = 0; i < PLAYER_RANDOM_COUNT; i++){
			group_reward.addActor(hero_rank[i]);
		}
		
		group_reward.addActor(hero_level_cur);
		group_reward.addActor(hero_level_next);
		group_reward.addActor(button_claimed);
		group_reward.addActor(button_claim);
		group_reward.addActor(button_more_chance);
		
		// The back button goes on the stage itself, not in a panel, so it stays available across
		// panels; changeToState hides it or fades it in.
		button_back = Textures.getInstance().createXButtonActor(atlas.findRegion("btbgs"), 18, "btback");
		button_back.setButtonClickListener(this);
		button_back.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_back.setPosition(15,  573);
		addActor(button_back);
		
	}
	
	/**
	 * Clamps team_index into 0..max_team_count-1, then shows the arrows that lead to existing
	 * pages. With max 3: index 0 shows right only, 1 shows both, 2 shows left only. With one team,
	 * both are hidden.
	 */
	private void initLeftRightTeamArrow(){
		if(team_index < 0){
			team_index = 0;
		}
		else if(team_index >= max_team_count){
			team_index = max_team_count - 1;
		}
		
		// Needed when max_team_count is 0 or less, because the upper clamp would then leave
		// team_index at -1.
		if(team_index < 0) {
			team_index = 0;
		}
		
		if(max_team_count > 1){
			if(team_index == 0){
				team_go_left.setVisible(false);
				team_go_right.setVisible(true);
			}
			else if(team_index > 0 && team_index < max_team_count - 1){
				team_go_left.setVisible(true);
				team_go_right.setVisible(true);
			}
			else {
				team_go_left.setVisible(true);
				team_go_right.setVisible(false);
			}
		}
		else{
			team_go_left.setVisible(false);
			team_go_right.setVisible(false);
		}
	}
	
	@Override
	public void pageIndexChange(int scroll_group_id, int index) {
		LogUtils.out("page index: : " + index);
		if(index < 0){
			index = 0;
		}
		else if(index >= max_team_count ){
			index = max_team_count  - 1;
		}
		team_index = index;
		GamePreferences.setTeamPVPIndex(team_index);
		initLeftRightTeamArrow();
		initTeamInfo();
	}
	
	/**
	 * Fills only the carousel page at team_index from ItemManager's team. Leader points are summed
	 * over captain and found members; for example, a captain with leader 10 and two members with 5
	 * each shows "20/max".
	 */
	public void initTeamInfo(){
		Team team = null;
		
		if(team_index < 0){
			team_index = 0;
		}
		
		team = ItemManager.getInstance().getTeam(team_index);
		if(team == null){
			// No team: every slot is blanked, levels are hidden, and both totals show zero.
			for(int i = 0; i < 5; i++){
				button_team[team_index][i].setCardIndex(false, false, -1);
				team_levels[team_index][i].setVisible(false);
			}
			
			text_leader_point[team_index].setText("0/" + ItemManager.getInstance().getMaxLeaderPoint());
			text_combat_point[team_index].setText("0");
		}
		else{
			int leader_point = 0;
			
			if(team.getCaptain() != null){
				Hero hh = team.getCaptain();
				leader_point += hh.leader;
				// The second argument is true when the hero is at max level.
				button_team[team_index][0].setCardIndex(false, hh.level == hh.max_level, hh.card_index);
				team_levels[team_index][0].setText("LV" + hh.level);
				team_levels[team_index][0].setVisible(true);
			}
			
			// Slot i reads member[i - 1]. An entry of -1, a hero id ItemManager cannot resolve, or
			// an array shorter than four leaves the slot blank.
			long[] member = team.getMember();
			for(int i = 1; i < 5; i++){
				// i <= member.length keeps member[i - 1] inside the array.
				if(i <= member.length && member[i - 1] != -1){
					Hero hh = ItemManager.getInstance().getHeroById(member[i - 1]);
					if(hh != null){
						leader_point += hh.leader;
						button_team[team_index][i].setCardIndex(false, hh.level == hh.max_level, hh.card_index);
						team_levels[team_index][i].setText("LV" + hh.level);
						team_levels[team_index][i].setVisible(true);
					}
					else{
						button_team[team_index][i].setCardIndex(false, false, -1);
						team_levels[team_index][i].setVisible(false);
					}
				}
				else{
					button_team[team_index][i].setCardIndex(false, false, -1);
					team_levels[team_index][i].setVisible(false);
				}
			}
			text_leader_point[team_index].setText(leader_point + "/" + ItemManager.getInstance().getMaxLeaderPoint());
			text_combat_point[team_index].setText("" + team.getTeamCombat());
		}
	}
	
	/**
	 * Records the panel, sets group visibility, and either fetches fresh data or reuses what is
	 * already shown.
	 */
	private void changeToState(int state, boolean fetch_from_server){
		this.state = state;

		switch(state){
			case STATE_SELF_INFO:
				group_self.setVisible(true);
				group_reward.setVisible(false);
				group_leaderboard.setVisible(false);
				button_back.setVisible(false);
				// When fetching, arrows stay hidden until initSelfInfo recomputes them; otherwise
				// only the reward badge is refreshed.
				if(fetch_from_server){
					team_go_left.setVisible(false);
					team_go_right.setVisible(false);
					fetchFromServer(state, 0, 0);
				}
				else{
					warningReward();
				}
			break;
			
			case STATE_LEADER_BOARD:
				group_self.setVisible(false);
				group_reward.setVisible(false);
				group_leaderboard.setVisible(true);
				// Back is faded in on the ladder and reward panels and hidden on the self panel.
				Utils.addActorFadeInAction(button_back, true);
				
				if(fetch_from_server){
					// Requests 20 entries from rank_start, so returning to the ladder with
					// button_ladder starts at rank 0.
					fetchFromServer(state, rank_start, 20);
				}
	
			break;
			
			case STATE_REWARD:
				// Hides the previous reward content before the new reply fills it.
				hideAll(state, false);
				
				group_self.setVisible(false);
				group_reward.setVisible(true);
				group_leaderboard.setVisible(false);		
				Utils.addActorFadeInAction(button_back, true);
				
				if(fetch_from_server){
					fetchFromServer(state, 0, 0);
				}
				
			break;
		}
	}
	
	@Override
	public void onItemClick(int scroll_group_id, int index, ItemObject item) {
		if(ladder_list != null){
			FriendItem friend_item = (FriendItem)item;
			PVPMemberData data = null;
			
			for(PVPMemberData member : ladder_list){
				if(member != null && member.user_id.equals(friend_item.friend_id)){
					data = member;
					break;
				}
			}
			
			if(data != null){
				DoodleHelper.getInstance().setTutorialStep(0, 1);
				
				DialogPVPMemberDetail dialog = ((DialogPVPMemberDetail)getScene().getLeaveSceneListener().getDialog(46));
				dialog.initWithPlayer(data.user_name, data.team_captain, data.team_member);
				getScene().getLeaveSceneListener().popDialog(dialog, true);
			}
		}
	}
	
	@Override
	public boolean keyUp(int keyCode) {
		if(DoodleHelper.getInstance().getTutorialStep() != -1){
			return true;
		}
		
		if(state == STATE_LEADER_BOARD && button_back != null && button_back.visible){
			if(button_back.touchable == Touchable.enabled){
				click(button_back, 1, 1);
			}
		}
		else if(state == STATE_REWARD && button_back != null && button_back.visible){
			if(button_back.touchable == Touchable.enabled){
				click(button_back, 1, 1);
			}
		}
		else if(ui_listener != null){
			ui_listener.notifyUIEvent(0, -1,  -1l, -1l, -1l, null);
		}
	
		return true;
	}
	
	/**
	 * Needs the selected team to exist and have a captain. It then arranges hero positions, stores
	 * the pvp type, hands team, rank, names, type and cost to the PVP scene, and leaves for it.
	 * Otherwise it shows warning dialog type 6.
	 */
	public void startMatchingOpponent(String pvp_name1, String pvp_name2, int pvp_type, int coin_cost){
		Team pvp_team = ItemManager.getInstance().getTeam(team_index);
		if(pvp_team != null && pvp_team.getCaptain() != null){
			
			Utils.arrangeTeamHeroPos(pvp_team);
			GamePreferences.setFreePVPType(pvp_type);
			// The cast requires the leave-scene listener to be a CardGame and scene Var.SCENE_PVP
			// to be a PVPGameScene.
			PVPGameScene pvp = (PVPGameScene)((CardGame)getScene().getLeaveSceneListener()).getScene(Var.SCENE_PVP);
			pvp.setTeam(pvp_team.getCaptainId(), pvp_team.getMember());
			pvp.setRank(rank);
			pvp.setPVPTypeAndCost(pvp_name1, pvp_name2, pvp_type, coin_cost, -1L);
			getScene().setLeaveForScene(Var.SCENE_PVP, null, -1, -1l, null);
		}
		else{
			DialogWarning dialog = ((DialogWarning)getScene().getLeaveSceneListener().getDialog(17));
			dialog.init(6, -1L, null);
			getScene().getLeaveSceneListener().popDialog(dialog, true);
		}
	}
	
	@Override
	public void socketCallBack(RequestMessage request, ResponseMessage response) {
		try{
			// api -2 shows warning type 14 and returns before any parsing.
			if(request.api == -2){
				DialogWarning dialog = (DialogWarning)getScene().getLeaveSceneListener().getDialog(17);
				dialog.init(14, 0L, this);
				getScene().getLeaveSceneListener().popDialog(dialog, true);
				return;
			}
			if(request.api == 33){
				CCGetPVPOpponentResponse res = CCGetPVPOpponentResponse.parseFrom(response.content);
				CCStatus status = res.getStatus();
				if(status.getStatus() == 0){
					DoodleHelper.getInstance().handleSocketError(request.api, status.getErrorReason());
				}
				else{
					// The rank passed on is the server's value; initSelfInfo adds one to it.
					player_random_data_list = Utils.buildPVPMemberListFromCCPVPTeamInfo(res.getTeamListList());
					initSelfInfo(res.getRank());
				}
			}
			else if(request.api == 34){
				CCGetPVPRankResponse res = CCGetPVPRankResponse.parseFrom(response.content);
				
				CCStatus status = res.getStatus();
				if(status.getStatus() == 0){
					DoodleHelper.getInstance().handleSocketError(request.api, status.getErrorReason());
				}
				else{
					ArrayList<PVPMemberData> list = Utils.buildPVPMemberListFromCCPVPTeamInfo(res.getTeamListList());
					socketInitPVPList(list);
				}
			}
			else if(request.api == 35){
				CCGetPVPRewardDataResponse res = CCGetPVPRewardDataResponse.parseFrom(response.content);
				
				CCStatus status = res.getStatus();
				if(status.getStatus() == 0){
					DoodleHelper.getInstance().handleSocketError(request.api, status.getErrorReason());
				}
				else{
					socketInitReward(res);
				}
			}
			else if(request.api == 38){
				// Claim reply. If handleSocketError reports the error as handled, the method
				// returns without changing the buttons. An "err_pvp_timestamp" error still records
				// the claim time. Every other path updates the player and hero when present, then
				// switches to the claimed badge.
				CCClaimPVPRewardResponse res = CCClaimPVPRewardResponse.parseFrom(response.content);
				
				CCStatus status = res.getStatus();
				if(status.getStatus() == 0){					
					String err_reason = status.getErrorReason();
					System.out.println("socket call back pvp claim reward claimed!!!" + err_reason);
					if(DoodleHelper.getInstance().handleSocketError(request.api, err_reason)){
						return;
					}
					else if(err_reason != null && err_reason.equals("err_pvp_timestamp")){
						LogUtils.out("pvp get reward error: " + err_reason);
						GamePreferences.setPVPRewardClaimed(ItemManager.getInstance().getCurrentTimeMills());
					}
				}
				else{
					GamePreferences.setPVPRewardClaimed(ItemManager.getInstance().getCurrentTimeMills());
				}

				// Applies the player update and reward hero whenever the reply carries them,
				// whatever the status.
				if(res.hasUpdatePlayer()){
					ItemManager.getInstance().updatePlayer(res.getUpdatePlayer());
				}
				
				if(res.hasRewardHero()){
					ItemManager.getInstance().addHero(Utils.buildHeroFromCCHero(res.getRewardHero()));
				}
				
				button_claim.visible = false;
				button_more_chance.visible = false;
				button_claimed.visible = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void complete(int flag) {
		if (flag == 1) {

			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					DialogHeroInfo dialog = ((DialogHeroInfo) getScene().getLeaveSceneListener().getDialog(1));
					dialog.init(download_friend_hero, false, false, null, -1L, null);
					getScene().getLeaveSceneListener().popDialog(dialog, false);
				}

			});
		}
	}

	@Override
	public void click(int unique_id, String friend_id, int touch_position) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		
		LogUtils.out(unique_id + "  " + touch_position);
		PVPMemberData data = null;
		for(PVPMemberData member : ladder_list){
			if(member != null && member.user_id != null ){
				if(member.user_id.equals(friend_id)){
					data = member;
					break;
				}
			}
		}
		
		if(data != null){
			Hero friend_main_hero = data.team_captain;
			if(friend_main_hero != null){
				if(Textures.getInstance().checkCardMapExist(0, friend_main_hero.card_index)){
					DialogHeroInfo dialog = ((DialogHeroInfo)getScene().getLeaveSceneListener().getDialog(1));
					dialog.init(friend_main_hero, false, false, null, -1, null);
					getScene().getLeaveSceneListener().popDialog(dialog, false);
				}
				else{
					download_friend_hero = friend_main_hero;
					Textures.getInstance().downloadCardMap(0, friend_main_hero.card_index, this);
					
				}
			}
		}
	}

	@Override
	public void click(Actor actor, float x, float y) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);

		// A captain slot opens profile stage 11 and a member slot opens stage 12; both casts
		// require ui_listener to be a MainProfileStage.
		for(int j = 0; j < 4; j++){
			if(actor == button_team[j][0]){
				ItemManager.getInstance().setTeamModifyType(ui_listener, 1);
				((MainProfileStage)ui_listener).changeToStage(11, true);
				return;
			}
			for(int i = 1; i < 5; i++){
				if(actor == button_team[j][i]){
					ItemManager.getInstance().setTeamModifyType(ui_listener, 1);
					((MainProfileStage)ui_listener).changeToStage(12, true);
					return;
				}
			}
		}
		
		// The current-level and next-level heroes show the reward card's info, but only after a
		// reward reply has arrived.
		if(actor == hero_level_cur){
			if(reward_response == null){
				return;
			}
			CardProto.pvp_reward_data data = reward_response.getCurrLevelReward();
			if(data.hasCardIndex()){
				DialogHeroInfo dialog = (DialogHeroInfo)DoodleHelper.getInstance().getDialog(1);
				dialog.init(new Hero(data.getCardIndex()), false, false, null, -1, null);
				DoodleHelper.getInstance().popDialog(dialog, true);
			}
			return;
		}
		else if(actor == hero_level_next){
			if(reward_response != null){
				CardProto.pvp_reward_data data = reward_response.getNextLevelReward();
				if(data.hasCardIndex()){
					DialogHeroInfo dialog = (DialogHeroInfo)DoodleHelper.getInstance().getDialog(1);
					dialog.init(new Hero(data.getCardIndex()), false, false, null, -1, null);
					DoodleHelper.getInstance().popDialog(dialog, true);
				}
			}
		}
		else{
			// Slot i maps to getRankOne, getRankTwo and getRankThree of the last reward reply.
			for(int i = 0; i < 3; i++){
				if(actor == hero_rank[i]){
					if(reward_response == null){
						return;
					}
					CardProto.pvp_reward_data data = null;
					if(i == 0){
						data = reward_response.getRankOne();
					}
					if(i == 1){
						data = reward_response.getRankTwo();
					}
					if(i == 2){
						data = reward_response.getRankThree();
					}
					if(data != null && data.hasCardIndex()){
						DialogHeroInfo dialog = (DialogHeroInfo)DoodleHelper.getInstance().getDialog(1);
						dialog.init(new Hero(data.getCardIndex()), false, false, null, -1, null);
						DoodleHelper.getInstance().popDialog(dialog, true);
					}
					return;
				}
			}
		}
		
		// Steps of 20 clamped to 0..80 give five windows (0, 20, 40, 60, 80) covering the top 100.
		if(actor == hero_scroll_left){
			rank_start -= 20;
			if(rank_start < 0){
				rank_start = 0;
			}
			fetchFromServer(STATE_LEADER_BOARD, rank_start, 20);
		}
		else if(actor == hero_scroll_right){
			rank_start += 20;
			if(rank_start > 80){
				rank_start = 80;
			}
			fetchFromServer(STATE_LEADER_BOARD, rank_start, 20);
		}
		else if(actor == button_ladder){
			rank_start = 0;
			DoodleHelper.getInstance().setTutorialStep(0, 1);
			changeToState(STATE_LEADER_BOARD, true);
		}
		else if(actor == button_back){
			DoodleHelper.getInstance().setTutorialStep(0, 1);
			// Back reuses the self panel as it is and only refreshes the reward badge.
			changeToState(STATE_SELF_INFO, false);
		}
		else if(actor == button_reward){
			DoodleHelper.getInstance().setTutorialStep(0, 1);
			changeToState(STATE_REWARD, true);
		}
		else if(actor == button_refresh){
			fetchFromServer(STATE_SELF_INFO, 0, 0);
		}
		else if(actor == button_more_chance){
			DialogWarning dialog = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
			dialog.init(32, -1L, this);
			DoodleHelper.getInstance().popDialog(dialog, true);
		}
		else if(actor == button_claim){
			// -1 is not a panel id, so fetchFromServer sends the claim request.
			fetchFromServer(-1, -1, -1);
		}
		else if(actor == team_go_left){
			team_scroll_list.gotoPrePage();
		}
		else if(actor == team_go_right){
			team_scroll_list.gotoNextPage();
		}
		else if(actor == text_free_count_background){
			DialogWarning dialog = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
			dialog.init(30, -1L, null);
			DoodleHelper.getInstance().popDialog(dialog, true);
		}
		else{
			DoodleHelper.getInstance().getTutorialStep();
			
			// Read once and used for the cooldown check below.
			long now =  ItemManager.getInstance().getCurrentTimeMills();
			for(int i = 0; i < PLAYER_RANDOM_COUNT; i++){
				if(actor == player_random_head[i]){
					PVPMemberData player = player_random_data_list.get(i);
					DialogPVPMemberDetail dialog = (DialogPVPMemberDetail)getScene().getLeaveSceneListener().getDialog(46);
					dialog.initWithPlayer(player.user_name, player.team_captain, player.team_member);
					getScene().getLeaveSceneListener().popDialog(dialog, true);
					return;
				}
				else if(actor == player_random_button_challenge[i]){
					player_to_challenge = player_random_data_list.get(i);
					
					DoodleHelper.getInstance().setTutorialStep(0, 1);
					// With no plays left, dialog 17 opens with type 32 and this stage as listener;
					// the answer comes back through case 16.
					if(getFreeCount() <= 0){
						DialogWarning dialog = (DialogWarning)getScene().getLeaveSceneListener().getDialog(17);
						dialog.init(32, -1L, this);
						getScene().getLeaveSceneListener().popDialog(dialog, true);
						return;
					}
					// Challenges only after 600000 ms (ten minutes) since the stored last battle
					// time; for example, 540000 ms after the last battle the warning appears
					// instead.
					if(now - GamePreferences.getPVPLastBattleTime() > 600000L){
						PVPMemberData player = player_random_data_list.get(i);
						// Starts the match with pvp type 2 and coin cost 0.
						startMatchingOpponent(DoodleHelper.getInstance().getUniqueId(), player.user_id, 2, 0);
					}
					else{
						DialogWarning dialog = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
						dialog.init(30, -1L, null);
						DoodleHelper.getInstance().popDialog(dialog, true);
					}
					
					return;
				}
			}
			
			// Any other actor is taken as a dialog button and identified by its unique id; only 16
			// and 17 are handled.
			int unique_id = ButtonUtils.getButtonUniqueId(actor);
			
			switch(unique_id){
				case 16:
					// The warn type is read before dismissing, so the branch knows which dialog
					// was answered.
					DialogWarning dialog = (DialogWarning)getScene().getLeaveSceneListener().getDialog(17);
					int warn_type = dialog.getWarnType();
					getScene().getLeaveSceneListener().dismissDialog(17);
					if(warn_type == 29){
						// Spends 10 diamonds through buyItem(2, -10, ...), adds 3 bought plays,
						// refreshes the label, then challenges player_to_challenge with coin cost
						// 10.
						if(ItemManager.getInstance().getDiamond() >= 10L){
							ItemManager.getInstance().buyItem(2, -10, null, null, null, null, null, true, null);
							int xfree_count = GamePreferences.getFreePVPBuyCount();
							xfree_count += 3;
							GamePreferences.setFreePVPBuyCount(xfree_count);
							
							free_count = getFreeCount();
							text_free_count.setText(text_pvp_free_count_title_pre + free_count);
							startMatchingOpponent(DoodleHelper.getInstance().getUniqueId(), player_to_challenge.user_id, 2, 10);
						}else{
							// With fewer than 10 diamonds, the same dialog is reopened as type 2;
							// confirming that one opens the shop.
							dialog.init(2, -1L, this);
							getScene().getLeaveSceneListener().popDialog(dialog, false);
						}
					}
					else if(warn_type == 2){
						((MainScene)getScene()).changeToStage(MainScene.STAGE_SHOP, 2, -1L, null);
					}
					else if(warn_type == 32){
						if(ItemManager.getInstance().getDiamond() >= 10L){
							ItemManager.getInstance().buyItem(2, -10, null, null, null, null, null, true, null);
							int xfree_count = GamePreferences.getFreePVPBuyCount();
							xfree_count += 3;
							GamePreferences.setFreePVPBuyCount(xfree_count);
							
							free_count = getFreeCount();
							// Backdates the last battle by 600000 + 10 ms so the cooldown is
							// already over. For example, now = 1,000,000 stores 399,990, and act
							// then sees 600,010 ms passed.
							pvp_last_battle_time = ItemManager.getInstance().getCurrentTimeMills() - 600000L - 10L;
							GamePreferences.setPVPLastBattleTime(pvp_last_battle_time);
							
							text_free_count.setText(text_pvp_free_count_title_pre + free_count);
							// Refetches opponents after buying plays this way.
							changeToState(STATE_SELF_INFO, true);
						}else{
							dialog.init(2, -1L, this);
							getScene().getLeaveSceneListener().popDialog(dialog, false);
						}
					}
				break;
				
				case 17:
					// Id 17 only dismisses the dialog.
					getScene().getLeaveSceneListener().dismissDialog(17);
				break;
			}
		}
	}
	
	/**
	 * The stored daily count resets to 3 when the stored time is not today, is clamped at 0, and
	 * then gets the bought count added. For example, -1 on the same day with 3 bought returns 0 +
	 * 3 = 3. The reset is not written back.
	 */
	private int getFreeCount() {
		int free_count;
		
		free_count = GamePreferences.getFreePVPCount();
		long time1 = GamePreferences.getFreePVPTime();
		long time2= ItemManager.getInstance().getCurrentTimeMills();
		
		LogUtils.out("get pvp free count timelast: " + time1 + "  currentTimes:" + time2);
		
		if(Utils.isNotToday(time1, time2)){
			free_count = 3;
		}
		
		if(free_count < 0){
			free_count = 0;
		}
		
		return free_count + GamePreferences.getFreePVPBuyCount();
	}
	
	/**
	 * Battles counted today, or 0 when the stored battle time falls on a different day than
	 * server_time.
	 */
	private int getPVPBattleCountToday(long server_time){
		int total_pvp_count = GamePreferences.getPVPBattleCountToday();
		long pvp_time = GamePreferences.getPVPBattleTimeToday();
		
		if(Utils.isNotToday(server_time, pvp_time)){
			total_pvp_count = 0;
		}
		
		return total_pvp_count;
	}
	
	/**
	 * Blanks the slots of the current team page only, hides the team arrows and all three opponent
	 * slots. Runs before every self fetch and again in initSelfInfo.
	 */
	public void clearSelfInfo(){
		for(int i = 0; i < 5; i++){
			button_team[team_index][i].setCardIndex(false, false, -1);
			team_levels[team_index][i].setVisible(false);
		}
		
		team_go_left.setVisible(false);
		team_go_right.setVisible(false);
		
		for(int i = 0; i < PLAYER_RANDOM_COUNT; i++){
			player_random_button_challenge[i].setVisible(false);
			player_random_head[i].setVisible(false);
			player_random_text_combat[i].setVisible(false);
			player_random_text_name[i].setVisible(false);
			player_random_text_rank[i].setVisible(false);
		}
	}
	
	/**
	 * Keeps the reply for later hero taps and fills the current-level, next-level and three
	 * top-rank sections. Any section missing from the reply has all its actors hidden.
	 */
	private void socketInitReward(CCGetPVPRewardDataResponse res){
		reward_response = res;
		text_title_rank.setVisible(true);
		text_title_rank.setText(LocaleManager.getString("PVP_RANK_TITLE") + " " + rank);
		
		if(res.hasCurrLevelReward()){
			CardProto.pvp_reward_data data = res.getCurrLevelReward();
			int rank_first = data.getRank(); //if bigger than 1000, it is a percentage
			int rank_last = -1;
			if(data.hasRankLast()){
				rank_last = data.getRankLast(); //if bigger than 1000, it is a percentage
			}
			
			// Example: rank 1010 with rankLast 1005 shows "(5%-10%)"; ranks below 1000 show the
			// plain rank through the formatted string.
			if(rank_first >= 1000){ //percent
				text_level_cur_title.setText(LocaleManager.getString("PVP_REWARD_RANK_CURRENT") + "(" + (rank_last - 1000) + "%-" + (rank_first - 1000) + "%)");
			}
			else{
				text_level_cur_title.setText(Utils.formatString(LocaleManager.getString("PVP_REWARD_RANK_CURRENTX"), new int[]{rank_first}));
			}
			
			text_level_cur_coin.setText("x" + data.getCoin());
			text_level_cur_diamond.setText("x" + data.getDiamond());
			
			text_level_cur_coin.setVisible(true);
			text_level_cur_diamond.setVisible(true);
			image_level_cur_coin.setVisible(true);
			image_level_cur_diamond.setVisible(true);
			text_level_cur_title.setVisible(true);
			
			if(data.hasCardIndex()){
				hero_level_cur.setCardIndex(false, false, data.getCardIndex());
				hero_level_cur.setVisible(true);
				text_level_cur_card.setVisible(true);
			}
			else{
				hero_level_cur.setVisible(false);
				text_level_cur_card.setVisible(false);
			}

			// Claimed today shows the claimed badge. Otherwise, a player not at rank 1 with fewer
			// than 3 battles today or no stored reward rank sees the tip with today's count.
			// Everyone else gets claim and more-chance, so rank 1 skips the battle requirement.
			boolean claimed = GamePreferences.getPVPRewardClaimed();
			long claimed_time = GamePreferences.getPVPRewardClaimedTime();
			
			LogUtils.out("pvp reward claim time:" + claimed_time);
			
			long server_time = ItemManager.getInstance().getCurrentTimeMills();
			int total_pvp_count = getPVPBattleCountToday(server_time);
			if(claimed && !Utils.isNotToday(claimed_time, server_time)){
				text_tips.setVisible(false);
				button_claimed.setVisible(true);
				button_claim.setVisible(false);
				button_more_chance.setVisible(false);
			}
			else if(rank != 1 && (total_pvp_count < 3 || GamePreferences.getPVPRankForReward() == -1)){
				text_tips.setVisible(true);
				text_tips.setText(Utils.formatString(LocaleManager.getString("TIPS_PVP_REWARD_A"), new int[]{total_pvp_count}));
				button_claimed.setVisible(false);
				button_claim.setVisible(false);
				button_more_chance.setVisible(false);
			}
			else{
				button_claimed.setVisible(false);
				button_claim.setVisible(true);
				button_more_chance.setVisible(true);
				text_tips.setVisible(false);
			}

		}
		else{
			button_claim.setVisible(false);
			button_more_chance.setVisible(false);
			button_claimed.setVisible(false);

			text_level_cur_card.setVisible(false);
			text_level_cur_coin.setVisible(false);
			text_level_cur_diamond.setVisible(false);
			image_level_cur_coin.setVisible(false);
			image_level_cur_diamond.setVisible(false);
			text_level_cur_title.setVisible(false);
			hero_level_cur.setVisible(false);
		}
		
		if(res.hasNextLevelReward()){
			CardProto.pvp_reward_data data = res.getNextLevelReward();
			int rank_first = data.getRank(); //if bigger than 1000, it is a percentage
			int rank_last = -1;
			if(data.hasRankLast()){
				rank_last = data.getRankLast(); //if bigger than 1000, it is a percentage
			}
			
			if(rank_first >= 1000){ //percent
				text_level_next_title.setText(LocaleManager.getString("PVP_REWARD_RANK_NEXT") + "(" + (rank_last - 1000) + "%-" + (rank_first - 1000) + "%)");
			}
			else{
				text_level_next_title.setText(Utils.formatString(LocaleManager.getString("PVP_REWARD_RANK_NEXTX"), new int[]{rank_first}));
			}
			
			text_level_next_coin.setText("x" + data.getCoin());
			text_level_next_diamond.setText("x" + data.getDiamond());
			
			text_level_next_coin.setVisible(true);
			text_level_next_diamond.setVisible(true);
			image_level_next_coin.setVisible(true);
			image_level_next_diamond.setVisible(true);
			text_level_next_title.setVisible(true);
			
			if(data.hasCardIndex()){
				text_level_next_card.setVisible(true);
				hero_level_next.setVisible(true);
				hero_level_next.setCardIndex(false, false, data.getCardIndex());
			}
			else{
				text_level_next_card.setVisible(false);
				hero_level_next.setVisible(false);
			}
		}
		else{
			text_level_next_card.setVisible(false);
			text_level_next_coin.setVisible(false);
			text_level_next_diamond.setVisible(false);
			image_level_next_coin.setVisible(false);
			image_level_next_diamond.setVisible(false);
			text_level_next_title.setVisible(false);
			hero_level_next.setVisible(false);
		}
		
		
		// The three top-rank blocks are the same except for index and getter.
		if(res.hasRankOne()){
			CardProto.pvp_reward_data data = res.getRankOne();
			text_rank_coin[0].setText("x" + data.getCoin());
			text_rank_diamond[0].setText("x" + data.getDiamond());
			
			text_rank_coin[0].setVisible(true);
			text_rank_diamond[0].setVisible(true);
			image_rank_coin[0].setVisible(true);
			image_rank_diamond[0].setVisible(true);
			image_rank[0].setVisible(true);
			
			if(data.hasCardIndex()){
				text_rank_card[0].setVisible(true);
				hero_rank[0].setVisible(true);
				hero_rank[0].setCardIndex(false, false, data.getCardIndex());
			}
			else{
				text_rank_card[0].setVisible(false);
				hero_rank[0].setVisible(false);
			}
		}
		else{
			text_rank_card[0].setVisible(false);
			text_rank_coin[0].setVisible(false);
			text_rank_diamond[0].setVisible(false);
			image_rank_coin[0].setVisible(false);
			image_rank_diamond[0].setVisible(false);
			image_rank[0].setVisible(false);
			hero_rank[0].setVisible(false);
		}
		
		if(res.hasRankTwo()){
			CardProto.pvp_reward_data data = res.getRankTwo();
			text_rank_coin[1].setText("x" + data.getCoin());
			text_rank_diamond[1].setText("x" + data.getDiamond());
			
			text_rank_coin[1].setVisible(true);
			text_rank_diamond[1].setVisible(true);
			image_rank_coin[1].setVisible(true);
			image_rank_diamond[1].setVisible(true);
			image_rank[1].setVisible(true);
			
			if(data.hasCardIndex()){
				text_rank_card[1].setVisible(true);
				hero_rank[1].setVisible(true);
				hero_rank[1].setCardIndex(false, false, data.getCardIndex());
			}
			else{
				text_rank_card[1].setVisible(false);
				hero_rank[1].setVisible(false);
			}
		}
		else{
			text_rank_card[1].setVisible(false);
			text_rank_coin[1].setVisible(false);
			text_rank_diamond[1].setVisible(false);
			image_rank_coin[1].setVisible(false);
			image_rank_diamond[1].setVisible(false);
			image_rank[1].setVisible(false);
			hero_rank[1].setVisible(false);
		}
		
		if(res.hasRankThree()){
			CardProto.pvp_reward_data data = res.getRankThree();
			text_rank_coin[2].setText("x" + data.getCoin());
			text_rank_diamond[2].setText("x" + data.getDiamond());
			
			text_rank_coin[2].setVisible(true);
			text_rank_diamond[2].setVisible(true);
			image_rank_coin[2].setVisible(true);
			image_rank_diamond[2].setVisible(true);
			image_rank[2].setVisible(true);
			
			if(data.hasCardIndex()){
				text_rank_card[2].setVisible(true);
				hero_rank[2].setVisible(true);
				hero_rank[2].setCardIndex(false, false, data.getCardIndex());
			}
			else{
				text_rank_card[2].setVisible(false);
				hero_rank[2].setVisible(false);
			}
		}
		else{
			text_rank_card[2].setVisible(false);
			text_rank_coin[2].setVisible(false);
			text_rank_diamond[2].setVisible(false);
			image_rank_coin[2].setVisible(false);
			image_rank_diamond[2].setVisible(false);
			image_rank[2].setVisible(false);
			hero_rank[2].setVisible(false);
		}
	}
	
	/**
	 * The parameter shadows the field. The list is stored, sorted ascending by rank in place, and
	 * page 0 is shown.
	 */
	private void socketInitPVPList(ArrayList<PVPMemberData> ladder_list){
		this.ladder_list = ladder_list;
		Collections.sort(ladder_list, pvp_memeber_comparator);
		showList(0);
	}
	
	@Override
	public void nextPage(int flag) {
		LogUtils.out("page index changed!");
		if(flag == 1){
			if(rank_start == 80){
				return;
			}
			rank_start += 20;
		}
		else if(flag == -1){
			if(rank_start == 0){
				return;
			}
			rank_start -= 20;
		}
		fetchFromServer(STATE_LEADER_BOARD, rank_start, 20);
	}
	
	/**
	 * Builds up to 20 rows starting at page_index*20. Out-of-range pages wrap: negative goes to
	 * the last page and too large goes to 0. For example, 20 entries give max_page_index 1.
	 */
	public void showList(int page_index){
		int size = ladder_list.size();
		int max_page_index = (size + 20 - 1) / 20 ;
		if(page_index < 0){
			page_index = max_page_index - 1;
		}
		if(page_index >= max_page_index){
			page_index = 0;
		}
		
		hero_scroll_group.setVisible(true);
			scroll_list_leaderboard.setDragXEnabled(true);

			// Arrow visibility follows rank_start: at 0 only right, at 80 only left.
			if(rank_start == 0){
				hero_scroll_right.visible = true;
				hero_scroll_left.visible = false;
			}
			else if(rank_start == 80){
				hero_scroll_right.visible = false;
				hero_scroll_left.visible = true;
			}
			else{
				hero_scroll_right.visible = true;
				hero_scroll_left.visible = true;
			}
			scroll_list_leaderboard.setDragYEnable(true);
			
			// For rank_start 40 the labels read "3/5" and "60/100".
			hero_scroll_page.setText(LocaleManager.getString("PAGE_PRE") + (rank_start / 20 + 1) + "/5");
		hero_scroll_total.setText((rank_start + 20) + "/100");
		
		// Clears old rows before init and the new pushes, so page changes never add rows on top of
		// the previous page.
		scroll_list_leaderboard.clear();
		
		scroll_list_leaderboard.init();
		
		String last_login = LocaleManager.getString("PVP_LADDER_WIN");
		PVPMemberData friend = null;
		for(int i = page_index * 20, j = 0; j < 20 && i < size; i++, j++){
			friend = ladder_list.get(i);
			
			FriendItem item = new FriendItem();
			item.init();
			
			item.friend_id = friend.user_id;
			item.setHeadClickListener(this);
			
			item.setPadding(4, 0.0f, 0.0f, 0.0f);

			item.setWidthAndHeight(480, 80);
			item.setBitmapFont(text_fonts, text_font_offset_x, text_font_offset_y);
			item.setHeroLevelBK(item_level_item_background, item_level_offset_x, item_level_offset_y);
			item.setHero(friend.team_captain, 7, 5);
			
			// Ranks are zero-based. Ranks 0..2 use the podium regions, whose badge shows the
			// place, so they get five texts. Other ranks get a sixth text with the one-based rank,
			// e.g. rank 7 shows "8".
			if(friend.rank >= 3){
				item.setTextureRegions(regions_normal, region_offset_x, region_offset_y);
				item.setTexts(new String[]{friend.user_name, last_login, "" + friend.wins, "LV " + friend.team_captain.level, "LV " + friend.level, "" + (friend.rank + 1)});
			}
			else{
				if(friend.rank == 0){
					item.setTextureRegions(regions_rank1, region_offset_x, region_offset_y);
				}
				else if(friend.rank == 1){
					item.setTextureRegions(regions_rank2, region_offset_x, region_offset_y);
				}
				else{
					item.setTextureRegions(regions_rank3, region_offset_x, region_offset_y);
				}
				item.setTexts(new String[]{friend.user_name, last_login, "" + friend.wins, "LV " + friend.team_captain.level, "LV " + friend.level});
			}
			scroll_list_leaderboard.pushItem(item);
		}
		
		Utils.addActorFadeInAction(scroll_list_leaderboard, true);
	}
	
	/**
	 * Records the fetch time (show reuses data within 300000 ms), stores the one-based rank and
	 * saves it for claiming, fills the opponent slots, sizes the carousel by player level,
	 * restores the saved team page, and updates the reward badge.
	 */
	public void initSelfInfo(int rank){
		DoodleHelper.getInstance().setLastPVPBattleTime(ItemManager.getInstance().getCurrentTimeMills());
		clearSelfInfo();
		// Server rank 0 becomes rank 1.
		this.rank = rank + 1;
		GamePreferences.setPVPRankForReward(this.rank);
		
		String title_combat = LocaleManager.getString("PVP_COMBAT_TITLE");
		String title_rank = LocaleManager.getString("PVP_RANK_TITLE");
		
		text_ranking.setVisible(true);
		text_ranking.setText(title_rank + " " + (rank + 1));
		
		text_free_count.setVisible(true);
		
		int size = player_random_data_list.size();
		DoodleHelper.pvp_random_player_count = size;
		// Only the first three opponents are shown, even if the reply holds more.
		for(int i = 0; i < size && i < PLAYER_RANDOM_COUNT; i++){
			PVPMemberData item = player_random_data_list.get(i);
			player_random_button_challenge[i].setVisible(true);
			player_random_head[i].setVisible(true);
			player_random_text_combat[i].setVisible(true);
			player_random_text_name[i].setVisible(true);
			player_random_text_rank[i].setVisible(true);
			
			Hero hh = item.team_captain;
			if(hh != null){
				player_random_head[i].setCardIndex(false, hh.level == hh.max_level, hh.card_index);
			}
			else{
				LogUtils.out("tell me why, why is the captain of this opponent is null.");
			}
			
			player_random_text_name[i].setText(item.user_name);
			player_random_text_rank[i].setText(title_rank + (item.rank + 1));
			player_random_text_combat[i].setText(title_combat + item.combat_power);
		}
		
		// With no opponents, refresh is hidden and the rank-one text appears instead.
		if(size <= 0){
			button_refresh.setVisible(false);
			text_rankno1.setVisible(true);
		}
		else{
			button_refresh.setVisible(true);
			text_rankno1.setVisible(false);
		}
		
		// Level decides the team count: 40 or more gives 4 pages with drag bound -1440, 30 gives 3
		// (-960), 20 gives 2 (-480); otherwise one page with drag off.
		int level = ItemManager.getInstance().getLevel();
		if(level >= 40){
			max_team_count = 4;
			float ideal_pos[] = new float[4];
			for(int i = 0; i < 4; i++){
				ideal_pos[i] = i * 480;
			}
			team_scroll_list.setIdealPos(ideal_pos);
			team_scroll_list.setDragXEnabled(true);
			team_scroll_list.setDragXMaxBound(0, -1440);
			
			team_go_right.setVisible(true);
			team_go_left.setVisible(true);
		}else if(level >= 30){
			max_team_count = 3;
			float ideal_pos[] = new float[3];
			for(int i = 0; i < 3; i++){
				ideal_pos[i] = i * 480;
			}
			team_scroll_list.setIdealPos(ideal_pos);
			team_scroll_list.setDragXEnabled(true);
			team_scroll_list.setDragXMaxBound(0, -960);
			
			team_go_right.setVisible(true);
			team_go_left.setVisible(true);
		}else if(level >= 20){
			max_team_count = 2;
			float ideal_pos[] = new float[2];
			ideal_pos[0] = 0;
			ideal_pos[1] = 480;
			team_scroll_list.setIdealPos(ideal_pos);
			team_scroll_list.setDragXEnabled(true);
			team_scroll_list.setDragXMaxBound(0, -480);
			
			team_go_right.setVisible(true);
			team_go_left.setVisible(true);
		}else{
			max_team_count = 1;
			float ideal_pos[] = new float[1];
			ideal_pos[0] = 0;
			team_scroll_list.setIdealPos(ideal_pos);
			team_scroll_list.setDragXEnabled(false);
			team_scroll_list.setDragXMaxBound(0, 0);
			
			team_go_left.setVisible(false);
			team_go_right.setVisible(false);
		}
		
		// Restores the saved team, then initLeftRightTeamArrow clamps it to the new count and
		// corrects the arrows set above, before the page is filled and scrolled to.
		team_index = GamePreferences.getTeamPVPIndex();
		initLeftRightTeamArrow();
		initTeamInfo();
		team_scroll_list.setPageIndex(team_index);
		LogUtils.out("====team index:" + team_index);
		warningReward();
	}

	/**
	 * Shows the badge when there are at least 3 battles today, a reward rank is stored, and no
	 * claim has been made today. The first time, it also triggers tutorial 410.
	 */
	private void warningReward() {
		long server_time = ItemManager.getInstance().getCurrentTimeMills();
		if(getPVPBattleCountToday(server_time) >= 3 && GamePreferences.getPVPRankForReward() != -1){
			boolean claimed = GamePreferences.getPVPRewardClaimed();
			long claimed_time = GamePreferences.getPVPRewardClaimedTime();
			if(!claimed || Utils.isNotToday(claimed_time, server_time)){
				bg_text_warning_count.setVisible(true);
				text_warning_count.setVisible(true);
				
				if(!GamePreferences.isTutorialShowed(410)){
					DoodleHelper.getInstance().showTutorialInMainScene(410);
				}
				
				return;
			}
		}
		bg_text_warning_count.setVisible(false);
		text_warning_count.setVisible(false);
	}
	
	
	@Override
	public void act(float delta){
		super.act(delta);
		
		
		// No free plays: the count is shown, the background is not tappable, and the buttons stay
		// at full color.
		if(free_count <= 0){
			text_free_count.setVisible(true);
			text_cool_down.setVisible(false);
			text_free_count_background.setTouchable(Touchable.disabled);
			
			for(int i = 0; i < PLAYER_RANDOM_COUNT; i++){
				player_random_button_challenge[i].getColor().set(1, 1, 1, 1);
			}
		}
		else{
			// Within 600000 ms of the last battle, the remaining time is shown; for example,
			// 240000 ms passed gives 360 seconds. The buttons are dimmed to touch_rgb and the
			// background becomes tappable.
			long now = ItemManager.getInstance().getCurrentTimeMills();
			long time_passed = now - pvp_last_battle_time;
			if(time_passed > 600000L){
				text_free_count.setVisible(true);
				text_cool_down.setVisible(false);
				text_free_count_background.setTouchable(Touchable.disabled);
				
				for(int i = 0; i < PLAYER_RANDOM_COUNT; i++){
					player_random_button_challenge[i].getColor().set(1, 1, 1, 1);
				}
				
			}
			else{
				text_free_count.setVisible(false);
				text_cool_down.setVisible(true);
				text_cool_down.setText(pvp_last_battle_time_pre + "  " + Utils.formatTime((int)(600000L - time_passed) / 1000));
				text_free_count_background.setTouchable(Touchable.enabled);
				for(int i = 0; i < PLAYER_RANDOM_COUNT; i++){
					player_random_button_challenge[i].getColor().set(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, 1);
				}
			}
		}
	}
	
	@Override
	public void show(int extra, long bubble, Object data, boolean show_action) {
		free_count = getFreeCount();
		text_pvp_free_count_title_pre = LocaleManager.getString("PVP_FREE_COUNT_TITLE");
		text_free_count.setText(text_pvp_free_count_title_pre + free_count);
		
		pvp_last_battle_time = GamePreferences.getPVPLastBattleTime();
		pvp_last_battle_time_pre = LocaleManager.getString("PVP_LAST_BATTLE_TIME_PRE") + ":";
		
		if(ItemManager.getInstance().getCurrentTimeMills() - DoodleHelper.getInstance().getLastPVPBattleTime() > 300000L){
			text_rankno1.setVisible(false);
			changeToState(STATE_SELF_INFO, true);
		}
		else{
			changeToState(STATE_SELF_INFO, false);
			team_index = GamePreferences.getTeamPVPIndex();
			initLeftRightTeamArrow();
			initTeamInfo();
			team_scroll_list.setPageIndex(team_index);
			
			if (show_action)
				Utils.addActorSlideInAction(group_self, true);
		}
	}

	/**
	 * Shows the loading dialog and sends one request per state; start and count are used only by
	 * the ladder request. The self request first clears the panel. Any other state claims with the
	 * stored one-based rank minus one, so a stored rank of 5 sends 4.
	 */
	public void fetchFromServer(int state, int start, int count) {
		DoodleHelper.getInstance().showDialogLoading(false);
		if(state == STATE_SELF_INFO){
			clearSelfInfo();
			CardCommunication.getInstance().pvpGetInfomationRequest(this);
		}
		else if(state == STATE_LEADER_BOARD){
			CardCommunication.getInstance().pvpGetLadderRequest(start, count, this);
		}
		else if(state == STATE_REWARD){
			CardCommunication.getInstance().pvpGetRewardRequest(this);
		}
		else{
			CardCommunication.getInstance().pvpClaimRewardByRankRequest(this, GamePreferences.getPVPRankForReward() - 1);
		}
		
	}
}
