/*
 * The main menu scene. It builds one foreground stage that holds the level, experience and
 * strength bars, the coin and diamond counters, the message button, the bottom navigation bar, the
 * upgrade and sell confirm panels, a scrolling news line and the tutorial overlay. Above that it
 * shows one of several content stages at a time through changeToStage. Content stages report back
 * through notifyUIEvent, which decides which bottom panel is visible. ItemManager pushes currency,
 * experience, news and daily-reward changes through the ChangeListener methods, and DoodleHelper
 * drives the tutorial overlay through onTutorialStepChanged. init must run before show and before
 * the callbacks, since they all use the actors it creates.
 */
package com.ralvanix.cardgame.scene;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.RewardManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogBindFacebook;
import com.ralvanix.cardgame.dialog.DialogDailyReward;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.NinePatchActor;
import com.ralvanix.cardgame.engine.actor.ProgressBar;
import com.ralvanix.cardgame.engine.actor.ShapeRenderActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.SpriteButtonActor;
import com.ralvanix.cardgame.engine.actor.TextActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.DailyReward;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.Team;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.map.MainMapStage;
import com.ralvanix.cardgame.scene.profile.MainProfileStage;
import com.ralvanix.cardgame.scene.shop.MainShopStage;
import com.ralvanix.cardgame.ugly.TutorialButton;
import com.ralvanix.cardgame.ugly.TutorialImage;
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.Formatter;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

public class MainScene extends Scene implements ButtonActor.ButtonClickListener, GameStage.UICallBack,
		ItemManager.ChangeListener, DoodleHelper.TutorialStepListener {
	/**
	 * Full-screen image taken from the loading atlas in init. render draws it with blending off,
	 * underneath every stage.
	 */
	private TextureRegion background;
	private MainProfileStage profile_stage;
	private MainFriendStage friend_stage;
	private MainSelectFriendStage friend_select_stage;
	private MainShopStage shop_stage;
	private MainMapStage map_stage;
	/**
	 * The content stage shown last by changeToStage. showNews and keyUp compare against it. It
	 * stays null until changeToStage is first called with an id its switch handles.
	 */
	private GameStage current_stage;
	private ButtonActor button_profile, button_map, button_pvp, button_shop, button_friend;
	private SpriteButtonActor button_msg;
	/**
	 * button_user_name has no image; it is only a 160x80 touch area over the name and level
	 * corner. It and button_change_name both lead to the same rename handling in click.
	 */
	private ButtonActor button_user_name, button_change_name, button_icon_coin, button_icon_diamond;

	/**
	 * Kept from showDailyReward until update pops the daily reward dialog with it.
	 */
	private DailyReward daily_reward;

	/**
	 * The bottom navigation bar. It takes turns with main_upgrade and main_sell in the same screen
	 * area; hideAllGroup hides all three, and notifyUIEvent or changeToStage then shows one.
	 */
	private Group main_buttons;

	/**
	 * Upgrade confirm panel. Its placeholder texts and the confirm button's id and listener are
	 * set again each time notifyUIEvent shows it (cases 8 and 10).
	 */
	private Group main_upgrade = null;
	private SpriteButtonActor main_upgrade_bt_confirm = null;
	private BitmapFontActor main_upgrade_text1 = null;
	private BitmapFontActor main_upgrade_text2 = null;
	private BitmapFontActor main_upgrade_total_coin = null;
	private BitmapFontActor main_upgrade_total_exp = null;

	private Group main_sell = null;
	private BitmapFontActor main_sell_text1 = null;
	private BitmapFontActor main_sell_text2 = null;
	private BitmapFontActor main_sell_total_coin = null;
	private BitmapFontActor main_sell_total_exp = null;

	/**
	 * Badge backgrounds. showNews turns each one on or off together with its matching count text.
	 */
	private ImageActor bg_text_reward_count;
	private ImageActor bg_text_request_count;
	private ImageActor bg_text_mail_count;
	private ImageActor bg_user_name;

	private XButtonActor main_sell_button_confirm = null;
	private SpriteActor main_sell_selectall = null;
	private SpriteButtonActor main_sell_button_selectall = null;
	/**
	 * The check mark placed on the select-all box while selectall is true. Otherwise the button's
	 * normal sprite is null, so only the checkbk image under it shows.
	 */
	private Sprite check_sprite;
	private BitmapFontActor text_diamond, text_coin, text_time_remain, text_exp_to_next, text_user_name, text_level,
			text_reward_count, text_request_count, text_mail_count;
	private BitmapFontActor text_news;

	private ProgressBar progress_level, progress_strength;

	/**
	 * Stored by showNewsNotification and read by showNews. If they arrive before init they are
	 * only stored.
	 */
	private int news_main_count = 0;
	private int news_mail_count = 0;
	private int news_request_count = 0;

	/**
	 * A plain scene2d Stage, added after all content stages. It owns the HUD, the bottom panels
	 * and the tutorial overlay, and changeToStage makes it visible again after hiding the stages.
	 */
	private Stage fore_stage;

	/**
	 * These tutorial actors exist only when the tutorial atlas is present. Otherwise
	 * tutorial_group stays null and onTutorialStepChanged returns at once.
	 */
	private Group tutorial_group;
	private ImageActor tutorial_background, tutorial_girl;
	private XBitmapFontActor tutorial_text;
	private ButtonActor tutorial_button;
	private ButtonActor tutorial_focus_button;
	/**
	 * tutorial_focus outlines the area the current step points at. tutorial_focus_button is a
	 * full-screen invisible button, shown only on steps where a tap anywhere moves the tutorial
	 * on.
	 */
	private TutorialButton tutorial_focus;
	private TutorialImage tutorial_arrow;

	/**
	 * The step last applied to the overlay. It starts at -100, so the first step notified is
	 * always applied, and a repeat notification of the same step changes nothing.
	 */
	private int tutorial_step = -100;
	private boolean selectall = false;

	/**
	 * Reused every frame: update has ItemManager fill this object instead of building a new one.
	 */
	private ItemManager.MsgStrength msg_strength = new ItemManager.MsgStrength();

	/**
	 * True means no daily reward is waiting. showDailyReward sets it to false when a reward
	 * arrives, and update sets it back to true once the dialog has popped.
	 */
	private boolean daily_bonus_checked = true;

	/**
	 * Ids used by changeToStage and getStage. Ids its switch does not handle, such as 2 and
	 * STAGE_OTHER, leave the current stage on screen.
	 */
	public static final int STAGE_PROFILE = 0;
	public static final int STAGE_MAP = 1;
	public static final int STAGE_SHOP = 3;
	public static final int STAGE_FRIEND = 4;
	public static final int STAGE_MESSAGE = 5;
	public static final int STAGE_OTHER = 6;
	public static final int STAGE_SELECT_FRIEND = 7;
	public static final int STAGE_BOSS_TIPS = 8;

	private MainMessageStage message_stage;

	private MainBossTips boss_tips_stage;

	/**
	 * Creates every content stage up front, but init for all stages except the profile stage waits
	 * until changeToStage first shows them. The shop and message stages get no UI callback
	 * listener, so only the other five can call back into notifyUIEvent and the other UICallBack
	 * methods.
	 */
	public MainScene(float screen_width, float screen_height, SpriteBatch sprite_batch) {
		super();

		profile_stage = new MainProfileStage(this, screen_width, screen_height, sprite_batch);
		friend_stage = new MainFriendStage(this, screen_width, screen_height, sprite_batch);
		shop_stage = new MainShopStage(this, screen_width, screen_height, sprite_batch);
		map_stage = new MainMapStage(this, screen_width, screen_height, sprite_batch);

		message_stage = new MainMessageStage(this, screen_width, screen_height, sprite_batch);
		friend_select_stage = new MainSelectFriendStage(this, screen_width, screen_height, sprite_batch);
		boss_tips_stage = new MainBossTips(this, screen_width, screen_height, sprite_batch);
		fore_stage = new Stage(screen_width, screen_height, false, sprite_batch, false);

		profile_stage.setUICallBackListener(this);
		friend_stage.setUICallBackListener(this);
		friend_select_stage.setUICallBackListener(this);
		map_stage.setUICallBackListener(this);
		boss_tips_stage.setUICallBackListener(this);

		// Stages are registered in this order, and the foreground stage comes last.
		addStage(profile_stage);
		addStage(friend_stage);
		addStage(shop_stage);
		addStage(map_stage);
		addStage(message_stage);
		addStage(friend_select_stage);
		addStage(boss_tips_stage);

		addStage(fore_stage);

		// Registering here means a tutorial step can be notified before init has built the
		// overlay. The null check on tutorial_group at the top of onTutorialStepChanged covers
		// that case.
		DoodleHelper.getInstance().addTutorialStepListener(this, 1);
	}

	@Override
	public void init() {
		// The profile stage is built directly here. The other stages are built lazily in
		// changeToStage through their initialized flag.
		profile_stage.init();

		// =========fore stage init area==================//
		TextureAtlas atlas0 = Textures.getInstance().getLoadingAtlas();
		// Most HUD regions come from the UI atlas. Only the background comes from the loading
		// atlas.
		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
		background = atlas0.findRegion("bgmain");

		// ------top panel userinfo area-------------//
		Actor prelv = Textures.getInstance().createActor(14, "prelv");
		// createActor can return either a TextActor or another actor type for the same key. Each
		// of the three labels gets its own coordinates for each kind, and text labels also get a
		// 40px text width.
		if (prelv instanceof TextActor) {
			prelv.setPosition(30, 790);
		} else {
			prelv.setPosition(5, 775);
		}

		Actor preexp = Textures.getInstance().createActor(14, "preexp");
		if (preexp instanceof TextActor) {
			((TextActor) preexp).setTextWidth(40);
			preexp.setPosition(24, 761);
		} else {
			preexp.setPosition(5, 741);
		}

		Actor prestr = Textures.getInstance().createActor(14, "prestr");
		if (prestr instanceof TextActor) {
			((TextActor) prestr).setTextWidth(40);
			prestr.setPosition(24, 730);
		} else {
			prestr.setPosition(5, 710);
		}

		// An image-less button used as a 160x80 tap area at (60,720) over the name and level, so
		// tapping that corner opens rename just like the rename icon.
		button_user_name = new ButtonActor(null);
		button_user_name.setWidthAndHeight(160F, 80F);
		button_user_name.setButtonClickListener(this);
		button_user_name.setPosition(60, 720);
		fore_stage.addActor(button_user_name);

		fore_stage.addActor(prelv);
		fore_stage.addActor(prestr);
		fore_stage.addActor(preexp);
		// The same background region frames both bars and also backs the coin, diamond and name
		// fields below.
		TextureRegion progressbk = atlas.findRegion("lvbg");

		// The two bars differ only in their fill region, and both use the same 4,4 offset for the
		// fill inside the frame.
		progress_level = new ProgressBar(progressbk, atlas.findRegion("lvlev"));
		progress_strength = new ProgressBar(progressbk, atlas.findRegion("lvstr"));
		progress_level.setPosition(45, 740);
		progress_strength.setPosition(45, 710);
		progress_level.setProgressOffset(4, 4);
		progress_strength.setProgressOffset(4, 4);

		// All three icon buttons tint to Var.touch_rgb while pressed and report to click in this
		// scene.
		button_change_name = new ButtonActor(atlas.findRegion("iconrename"));
		button_change_name.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_change_name.setButtonClickListener(this);

		button_icon_coin = new ButtonActor(atlas.findRegion("iconcoinm"));
		button_icon_coin.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_icon_coin.setButtonClickListener(this);

		button_icon_diamond = new ButtonActor(atlas.findRegion("icondiam"));
		button_icon_diamond.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_icon_diamond.setButtonClickListener(this);

		ImageActor msgbk = new ImageActor(atlas.findRegion("btmsgbg"));

		// The bar background, squashed to half width, serves as the backdrop behind the coin and
		// diamond counters.
		ImageActor coinbg = new ImageActor(progressbk);
		ImageActor diamondbg = new ImageActor(progressbk);
		coinbg.setScale(0.5f, 1);
		diamondbg.setScale(0.5f, 1);

		// This rename icon position is only the starting point; setUserName moves the icon to
		// follow the width of the name.
		button_change_name.setPosition(173, 772);
		button_icon_coin.setPosition(242, 741);
		button_icon_diamond.setPosition(242, 711);
		msgbk.setPosition(379, 698);
		coinbg.setPosition(282, 740);
		diamondbg.setPosition(282, 710);

		fore_stage.addActor(progress_level);
		fore_stage.addActor(progress_strength);
		fore_stage.addActor(coinbg);
		fore_stage.addActor(diamondbg);
		fore_stage.addActor(button_change_name);
		fore_stage.addActor(button_icon_coin);
		fore_stage.addActor(button_icon_diamond);
		fore_stage.addActor(msgbk);

		// Drawn at the same spot as msgbk, so the button sits on its background plate.
		button_msg = new SpriteButtonActor(atlas.createSprite("btmsg"));
		button_msg.setPosition(379, 698);
		button_msg.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_msg.setButtonClickListener(this);
		fore_stage.addActor(button_msg);

		bg_text_mail_count = new ImageActor(atlas.findRegion("bgnum"));
		bg_text_mail_count.setPosition(395, 721);
		fore_stage.addActor(bg_text_mail_count);

		// Name backdrop. setUserName rescales its X to fit the current name.
		bg_user_name = new ImageActor(progressbk);
		bg_user_name.setScale(0.5f, 1);
		bg_user_name.setPosition(90, 770);
		fore_stage.addActor(bg_user_name);

		BitmapFont font_a = Textures.getInstance().getBitmapFont(1);
		BitmapFont font_c = Textures.getInstance().getBitmapFont(0);
		BitmapFont font_d = Textures.getInstance().getBitmapFont(4);

		// Every counter starts empty. addCoin, addDiamond, addExp, setUserName and update fill
		// them in.
		text_diamond = new BitmapFontActor(font_a, "", BitmapFont.HAlignment.RIGHT);
		text_coin = new BitmapFontActor(font_a, "", BitmapFont.HAlignment.RIGHT);
		// text_time_remain shows the strength refill timer and count, rewritten every frame by
		// update. text_exp_to_next shows the current/next experience set by addExp.
		text_time_remain = new BitmapFontActor(font_c, "", BitmapFont.HAlignment.CENTER);
		text_exp_to_next = new BitmapFontActor(font_c, "", BitmapFont.HAlignment.CENTER);
		text_user_name = new BitmapFontActor(font_a, "", BitmapFont.HAlignment.LEFT);
		text_mail_count = new BitmapFontActor(font_a, "", BitmapFont.HAlignment.CENTER);
		text_level = new BitmapFontActor(font_d, "", BitmapFont.HAlignment.LEFT);

		text_diamond.setPosition(376, 730);
		text_coin.setPosition(376, 760);
		text_time_remain.setPosition(135, 736);
		text_exp_to_next.setPosition(135, 766);
		text_level.setPosition(60, 795);
		text_user_name.setPosition(100, 793);
		text_mail_count.setPosition(410, 746);
		fore_stage.addActor(text_diamond);
		fore_stage.addActor(text_coin);
		fore_stage.addActor(text_time_remain);
		fore_stage.addActor(text_exp_to_next);
		fore_stage.addActor(text_user_name);
		fore_stage.addActor(text_mail_count);
		fore_stage.addActor(text_level);

		// -------ui event pannel area -------------//

		TextureAtlas atlas2 = Textures.getInstance().getUITextureAtlas2();
		// The bottom bar background comes from the second UI atlas, while its buttons come from
		// the first.
		ImageActor buttons_bg = new ImageActor(atlas2.findRegion("bmbg"));
		button_profile = new ButtonActor(atlas.findRegion("btmmain"));
		button_map = new ButtonActor(atlas.findRegion("btmmap"));
		button_pvp = new ButtonActor(atlas.findRegion("btmbattle"));
		button_shop = new ButtonActor(atlas.findRegion("btmshop"));
		button_friend = new ButtonActor(atlas.findRegion("btmfriend"));

		button_profile.setButtonClickListener(this);
		button_map.setButtonClickListener(this);
		button_pvp.setButtonClickListener(this);
		button_shop.setButtonClickListener(this);
		button_friend.setButtonClickListener(this);

		button_profile.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_map.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_pvp.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_friend.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_shop.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);

		// The five buttons sit about 94px apart along y=23. The label loop below uses the same
		// pitch.
		button_profile.setPosition(18, 23);
		button_map.setPosition(112, 23);
		button_pvp.setPosition(206, 23);
		button_shop.setPosition(298, 23);
		button_friend.setPosition(394, 23);

		// The bar's background is added first, so the buttons, badges and labels draw over it.
		main_buttons = new Group();
		main_buttons.addActor(buttons_bg);
		main_buttons.addActor(button_profile);
		main_buttons.addActor(button_map);
		main_buttons.addActor(button_pvp);
		main_buttons.addActor(button_shop);
		main_buttons.addActor(button_friend);

		// The reward badge sits over the HOME button's corner, and the request badge at x=438 sits
		// over the FRIEND button's corner.
		bg_text_reward_count = new ImageActor(atlas.findRegion("bgnum"));
		bg_text_reward_count.setPosition(62, 68);
		main_buttons.addActor(bg_text_reward_count);

		bg_text_request_count = new ImageActor(atlas.findRegion("bgnum"));
		bg_text_request_count.setPosition(438, 68);
		main_buttons.addActor(bg_text_request_count);

		BitmapFont font = Textures.getInstance().getBitmapFont(3);
		// These are localization keys passed to LocaleManager.getString, not the text shown on
		// screen.
		String[] labels = { "HOME", "TASK", "BATTLE", "STORE", "FRIEND" };
		for (int i = 0; i < 5; i++) {
			BitmapFontActor actor = new BitmapFontActor(font, LocaleManager.getString(labels[i]),
					BitmapFont.HAlignment.CENTER);
			// Label i goes at 51 + i*94, so the x positions are 51, 145, 239, 333 and 427, one
			// under each button.
			actor.setPosition(51 + i * 94, 23);
			main_buttons.addActor(actor);
		}

		BitmapFont font_c1 = Textures.getInstance().getBitmapFont(1);
		text_reward_count = new BitmapFontActor(font_c1, "", BitmapFont.HAlignment.CENTER);
		text_reward_count.setPosition(78, 94);
		main_buttons.addActor(text_reward_count);

		// The starting text is replaced by showNews whenever the badge is made visible.
		text_request_count = new BitmapFontActor(font_c1, "12", BitmapFont.HAlignment.CENTER);
		text_request_count.setPosition(454, 94);
		main_buttons.addActor(text_request_count);

		// The bar is added to the foreground stage before the upgrade and sell panels, which share
		// its area.
		fore_stage.addActor(main_buttons);

		// ======init upgrade panel============================//

		main_upgrade = new Group();

		// The upgrade panel stacks a background, a confirm button, two 380px shadow strips, two
		// left labels and two right-aligned values ending at x=390. Its placeholder strings are
		// overwritten in notifyUIEvent.
		ImageActor buttons_bg1 = new ImageActor(atlas.findRegion("bgconfirm"));
		// No listener is set here. notifyUIEvent hands this button to profile_stage with unique id
		// 11 each time it shows the panel.
		main_upgrade_bt_confirm = new SpriteButtonActor(atlas.createSprite("btconfirm"));
		main_upgrade_bt_confirm.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		BitmapFont font_a1 = Textures.getInstance().getBitmapFont(3);
		main_upgrade_text1 = new BitmapFontActor(font_a1, "Choose", BitmapFont.HAlignment.LEFT);
		main_upgrade_text2 = new BitmapFontActor(font_a1, "Total", BitmapFont.HAlignment.LEFT);

		BitmapFont font1 = Textures.getInstance().getBitmapFont(1);
		main_upgrade_total_coin = new BitmapFontActor(font1, "1234", BitmapFont.HAlignment.RIGHT);
		main_upgrade_total_exp = new BitmapFontActor(font1, "2345", BitmapFont.HAlignment.RIGHT);

		NinePatchActor bgtext1 = new NinePatchActor(atlas.createPatch("shadow"), 380, 25);
		NinePatchActor bgtext2 = new NinePatchActor(atlas.createPatch("shadow"), 380, 25);

		main_upgrade_bt_confirm.setPosition(397, 24);
		bgtext1.setPosition(15, 62);
		bgtext2.setPosition(15, 24);

		main_upgrade_text1.setPosition(15, 85);
		main_upgrade_text2.setPosition(15, 47);
		main_upgrade_total_coin.setPosition(390, 85);
		main_upgrade_total_exp.setPosition(390, 47);

		main_upgrade.addActor(buttons_bg1);
		main_upgrade.addActor(main_upgrade_bt_confirm);
		main_upgrade.addActor(bgtext1);
		main_upgrade.addActor(bgtext2);
		main_upgrade.addActor(main_upgrade_text1);
		main_upgrade.addActor(main_upgrade_text2);
		main_upgrade.addActor(main_upgrade_total_coin);
		main_upgrade.addActor(main_upgrade_total_exp);

		fore_stage.addActor(main_upgrade);

		// ===========================sell panel========================

		main_sell = new Group();

		// The sell panel has the same layout, but its strips and values stop at 270/280 to leave
		// room for the select-all box at 330 and the sell button at 375.
		ImageActor buttons_bg2 = new ImageActor(atlas.findRegion("bgconfirm"));
		// Like the upgrade confirm, this button gets its listener (profile_stage) and id 11 only
		// in notifyUIEvent case 2.
		main_sell_button_confirm = Textures.getInstance().createXButtonActor(atlas.findRegion("btbgsell"), 18,
				"btsellx");
		main_sell_button_confirm.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);

		// Only the check sprite is kept here; click places it on or removes it from the select-all
		// button.
		check_sprite = atlas.createSprite("check");
		// A 40x40 button with no sprite, laid over the checkbk image at the same position. Its
		// normal sprite is the only thing that shows the checked state.
		main_sell_button_selectall = new SpriteButtonActor(null);
		main_sell_button_selectall.setWidthAndHeight(40, 40);
		main_sell_button_selectall.setButtonClickListener(this);
		main_sell_button_selectall.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		// The "select all" caption sprite, taken from the text atlas and placed just left of the
		// box.
		main_sell_selectall = new SpriteActor(Textures.getInstance().getTextAtlas().createSprite("btselectall"));

		font_a1 = Textures.getInstance().getBitmapFont(3);
		main_sell_text1 = new BitmapFontActor(font_a1, "Choose", BitmapFont.HAlignment.LEFT);
		main_sell_text2 = new BitmapFontActor(font_a1, "Total", BitmapFont.HAlignment.LEFT);

		font1 = Textures.getInstance().getBitmapFont(1);
		main_sell_total_coin = new BitmapFontActor(font1, "1234", BitmapFont.HAlignment.RIGHT);
		main_sell_total_exp = new BitmapFontActor(font1, "2345", BitmapFont.HAlignment.RIGHT);

		NinePatchActor bgtext11 = new NinePatchActor(atlas.createPatch("shadow"), 270, 25);
		NinePatchActor bgtext21 = new NinePatchActor(atlas.createPatch("shadow"), 270, 25);

		ImageActor bgcheck = new ImageActor(atlas.findRegion("checkbk"));

		main_sell_button_confirm.setPosition(375, 24);
		main_sell_button_selectall.setPosition(330, 24);
		bgcheck.setPosition(330, 24);
		main_sell_selectall.setPosition(293, 40);
		bgtext11.setPosition(15, 62);
		bgtext21.setPosition(15, 24);

		main_sell_text1.setPosition(15, 85);
		main_sell_text2.setPosition(15, 47);
		main_sell_total_coin.setPosition(280, 85);
		main_sell_total_exp.setPosition(280, 47);

		main_sell.addActor(buttons_bg2);
		main_sell.addActor(main_sell_button_confirm);
		main_sell.addActor(bgcheck);
		main_sell.addActor(bgtext11);
		main_sell.addActor(bgtext21);
		main_sell.addActor(main_sell_button_selectall);
		main_sell.addActor(main_sell_selectall);
		main_sell.addActor(main_sell_text1);
		main_sell.addActor(main_sell_text2);
		main_sell.addActor(main_sell_total_coin);
		main_sell.addActor(main_sell_total_exp);

		fore_stage.addActor(main_sell);

		// ==============news actor==================//

		ImageActor bg_text_news = new ImageActor(atlas.findRegion("bgnews"));
		// The news strip runs across the full 480px width at y=114, just above the bottom bar.
		bg_text_news.setWidthAndHeight(480, 22);
		bg_text_news.setPosition(0, 114);
		fore_stage.addActor(bg_text_news);

		font1 = Textures.getInstance().getBitmapFont(0);
		text_news = new BitmapFontActor(font1, "", BitmapFont.HAlignment.LEFT);
		// x=240 is where the news text rests. showNewsDynamic restarts it off screen and brings it
		// back to this spot.
		text_news.setPosition(240f, 133);
		fore_stage.addActor(text_news);

		TextureAtlas tutorial_atlas = Textures.getInstance().getTutorialAtlas();
		// Every tutorial actor below depends on this atlas. Without it, none of the fields from
		// tutorial_group on are set.
		if (tutorial_atlas != null) {

			tutorial_group = new Group();

			// The focus highlight is given the 480x800 screen size that all full-screen actors in
			// this scene use. Its bounds here are replaced by every step that shows it.
			tutorial_focus = new TutorialButton(atlas.createPatch("tutorial"), atlas.findRegion("checkbkx"));
			tutorial_focus.setScreenWidthAndHeight(480, 800);
			tutorial_focus.setWidthAndHeight(200, 200);
			tutorial_focus.setPosition(100, 200);

			// A full-screen, image-less button. When it is visible, a tap anywhere reaches click
			// and moves the tutorial on one step.
			tutorial_focus_button = new ButtonActor(null);
			tutorial_focus_button.setWidthAndHeight(480, 800);
			tutorial_focus_button.setPosition(0, 0);
			tutorial_focus_button.setButtonClickListener(this);

			// A black layer at 60% alpha behind the tutorial dialog. It draws with the shape
			// renderer from the scene listener, not with the sprite batch.
			ShapeRenderActor tutorial_bk = new ShapeRenderActor(480, 800);
			tutorial_bk.setColor(0, 0, 0, 0.6f);
			tutorial_bk.setPosition(0, 0);
			tutorial_bk.setShapeRenderer(leave_scene_listener.getShapeRenderer());

			// The guide figure and the dialog background are the only regions taken from the
			// tutorial atlas itself.
			tutorial_girl = new ImageActor(tutorial_atlas.findRegion("guidegirl"));
			tutorial_girl.setPosition(20, 153);

			tutorial_background = new ImageActor(tutorial_atlas.findRegion("guidebk"));
			tutorial_background.setPosition(7, 0);

			tutorial_text = new XBitmapFontActor(Textures.getInstance().getBitmapFont(1), "",
					BitmapFont.HAlignment.LEFT);
			tutorial_text.setTextWidth(430);
			tutorial_text.setPosition(25, 125);

			// Added last to tutorial_group and covering the whole screen, so a tap anywhere while
			// the dialog shows closes it through click.
			tutorial_button = new ButtonActor(null);
			tutorial_button.setWidthAndHeight(480, 800);
			tutorial_button.setPosition(0, 0);
			tutorial_button.setButtonClickListener(this);

			// The dim layer is added first so the figure, dialog and text draw over it.
			tutorial_group.addActor(tutorial_bk);
			tutorial_group.addActor(tutorial_girl);
			tutorial_group.addActor(tutorial_background);
			tutorial_group.addActor(tutorial_text);
			tutorial_group.addActor(tutorial_button);

			// The arrow's target and offsets are set per step with setOffsets before show().
			tutorial_arrow = new TutorialImage(atlas.createSprite("guidearrow"));

			// Added in this order so the dialog group is last, over the focus highlight, the tap
			// catcher and the arrow.
			fore_stage.addActor(tutorial_focus);
			fore_stage.addActor(tutorial_focus_button);
			fore_stage.addActor(tutorial_arrow);
			fore_stage.addActor(tutorial_group);
		}

		// Registered after every actor exists, so the change callbacks can update the counters and
		// bars built above.
		ItemManager.getInstance().registerChangeListener(this);
	}

	/**
	 * Maps a step number to one of three overlay layouts. Dialog steps show tutorial_group with a
	 * localized text and wait for tutorial_button. Tap steps show the focus rectangle with the
	 * full-screen tutorial_focus_button. Pointer steps show the focus rectangle and the arrow with
	 * tutorial_focus_button hidden, so the full-screen catcher does not take the tap. Some steps
	 * first check a level or other condition, or switch stages. Steps not listed hide everything.
	 */
	@Override
	public void onTutorialStepChanged(int step) {
		LogUtils.out("tutorial main scene step:" + step + "  " + this);
		// This is reached when the tutorial atlas is missing, or when DoodleHelper notifies before
		// init.
		if (tutorial_group == null) {
			return;
		}
		// Repeated notifications of the same step, such as the one from show(), leave the overlay
		// as it is.
		if (tutorial_step == step) {
			return;
		} else {
			tutorial_step = step;
		}
		// Where cases share a body (for example 7/25/52, 8/26, 9/27, 10/28, 11/29, 72/92), the
		// different step numbers get an identical layout.
		switch (tutorial_step) {
		// Dialog layout: the text is set, the focus and arrow are hidden, and the group is shown.
		// Moving on depends on tutorial_button in click.
		case 2:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_2));
			tutorial_arrow.setVisible(false);

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		// Tap layout around the bottom bar's map button (button_map at x=112). The full-screen
		// catcher is shown, so a tap anywhere moves on.
		case 3:
			tutorial_arrow.setVisible(false);
			tutorial_focus.setBounds(97, 0, 99, 109);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(true);
			tutorial_group.setVisible(false);
			break;

		case 4:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_3));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 5:
			tutorial_focus.setBounds(0, 700, 240, 40);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(true);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 6:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_4));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		// Pointer layout on the same map button rectangle. tutorial_focus_button stays hidden, so
		// the catcher is not the one that moves the tutorial on.
		case 7:
		case 25:
		case 52:
			tutorial_arrow.setOffsets(3, null, 92, 100, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(97, 0, 99, 109);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		// This same arrow and rectangle come back at step 251.
		case 8:
		case 26:
			tutorial_arrow.setOffsets(3, null, 193, 200, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(173, 140, 160, 120);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		// Focus rectangle across nearly the whole width (18 to 462) at y=456.
		case 9:
		case 27:
			tutorial_arrow.setOffsets(2, null, 200, 400, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(18, 456, 444, 85);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 10:
		case 28:
			tutorial_arrow.setOffsets(3, null, 190, 200, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(181, 155, 117, 48);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		// Steps 11 and 29 show the same localized dialog text.
		case 11:
		case 29:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_5));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 12:
			tutorial_arrow.setOffsets(2, null, 200, 316, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(18, 370, 444, 85);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 21:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_10));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 22:
			tutorial_arrow.setOffsets(2, button_user_name, 20, -40, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(0, 760, 240, 35);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 24:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_11));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		// Level gate for the step-40 tutorial. Below level 5 the overlay is cleared and the
		// tutorial ends; the same pattern recurs at steps 70, 90, 150 and 270 with other
		// thresholds.
		case 40:
			if (ItemManager.getInstance().getLevel() >= 5) {
				tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_17));

				tutorial_focus.setVisible(false);
				tutorial_focus_button.setVisible(false);
				tutorial_arrow.setVisible(false);
				tutorial_group.setVisible(true);
			} else {
				tutorial_group.setVisible(false);
				tutorial_arrow.setVisible(false);
				tutorial_focus.setVisible(false);
				tutorial_focus_button.setVisible(false);
				// setTutorialStep(-1, 0) is posted to run later through Gdx.app.postRunnable, not
				// called from inside this listener callback.
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						DoodleHelper.getInstance().setTutorialStep(-1, 0);
					}
				});
			}
			break;

		// Marks tutorial 40 as shown, then switches to the profile stage with extra 0 before
		// placing the arrow, so the arrow points at that stage's content.
		case 42:
			GamePreferences.setTutorialShowed(40, true);
			changeToStage(STAGE_PROFILE, 0, -1, null);

			tutorial_arrow.setOffsets(3, null, 334, 280, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(313, 225, 144, 73);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 46:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_12));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);

			changeToStage(STAGE_PROFILE, 0, -1, null);
			break;

		case 47:
			tutorial_focus.setBounds(184, 463, 273, 25);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(true);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 48:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_12));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 49:
			// skip ahead unless the default team has a captain, room for 10 more leader points and exactly two members
			Team team = ItemManager.getInstance().getTeam(GamePreferences.getTeamIndex());
			if (team == null || team.getCaptain() == null
					|| team.getTotalLeaderPoint() + 10 > ItemManager.getInstance().getMaxLeaderPoint()) {
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						GamePreferences.setTutorialShowed(40, true);
						DoodleHelper.getInstance().setTutorialStep(0, 3);
					}
				});
			} else {
				// Counts only the member ids that ItemManager resolves to a Hero. For example,
				// three ids of which two resolve give membercount 2, so the pointer is shown; any
				// other count skips ahead the same way as the branch above.
				int membercount = 0;
				long[] member_ids = team.getMember();
				for (int i = 0; i < member_ids.length; i++) {
					Hero item = ItemManager.getInstance().getHeroById(member_ids[i]);
					if (item != null) {
						membercount += 1;
					}
				}
				// Both skip branches do the same thing: they mark tutorial 40 as shown and call
				// setTutorialStep(0, 3) from a posted runnable.
				if (membercount != 2) {
					Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							GamePreferences.setTutorialShowed(40, true);
							DoodleHelper.getInstance().setTutorialStep(0, 3);
						}
					});
				} else {
					// Pointer layout used only when the team passed all three checks above.
					tutorial_arrow.setOffsets(3, null, 270, 430, 20);
					tutorial_arrow.show();
					tutorial_focus.setBounds(128, 379, 318, 84);
					tutorial_focus.setVisible(true);
					tutorial_focus_button.setVisible(false);
					tutorial_group.setVisible(false);
				}
			}

			break;

		case 50:
			tutorial_arrow.setOffsets(3, null, 200, 320, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(17, 295, 445, 85);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 51:
			tutorial_arrow.setOffsets(3, null, 372, 90, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(390, 15, 80, 83);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		// Same gate as step 40, with a level threshold of 7.
		case 70:
			if (ItemManager.getInstance().getLevel() >= 7) {
				tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_26));

				tutorial_focus.setVisible(false);
				tutorial_focus_button.setVisible(false);
				tutorial_arrow.setVisible(false);
				tutorial_group.setVisible(true);
			} else {
				tutorial_group.setVisible(false);
				tutorial_arrow.setVisible(false);
				tutorial_focus.setVisible(false);
				tutorial_focus_button.setVisible(false);
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						DoodleHelper.getInstance().setTutorialStep(-1, 0);
					}
				});
			}
			break;

		// Like step 42, this switches to the profile stage first and then points at a 144x73 area,
		// here at x=169.
		case 71:
			changeToStage(STAGE_PROFILE, 0, -1, null);

			tutorial_arrow.setOffsets(3, null, 190, 280, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(169, 225, 144, 73);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 72:
		case 92:
			tutorial_arrow.setOffsets(3, null, 200, 480, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(17, 455, 445, 85);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 73:
			tutorial_arrow.setOffsets(3, null, 15, 300, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(25, 220, 90, 90);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 74:
			tutorial_arrow.setOffsets(3, null, 200, 500, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(17, 455, 445, 85);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 75:
			tutorial_arrow.setOffsets(3, null, 200, 400, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(17, 375, 445, 85);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 76:
			tutorial_arrow.setOffsets(3, null, 372, 90, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(390, 15, 80, 83);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 77:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_27));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 78:
			tutorial_arrow.setOffsets(3, null, 310, 220, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(293, 150, 156, 73);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 80:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_28));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		// Same gate pattern, with a level threshold of 8.
		case 90:

			if (ItemManager.getInstance().getLevel() >= 8) {
				tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_29));

				tutorial_focus.setVisible(false);
				tutorial_focus_button.setVisible(false);
				tutorial_arrow.setVisible(false);
				tutorial_group.setVisible(true);
			} else {
				tutorial_group.setVisible(false);
				tutorial_arrow.setVisible(false);
				tutorial_focus.setVisible(false);
				tutorial_focus_button.setVisible(false);
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						DoodleHelper.getInstance().setTutorialStep(-1, 0);
					}
				});
			}
			break;

		case 91:
			changeToStage(STAGE_PROFILE, 0, -1, null);

			tutorial_arrow.setOffsets(3, null, 190, 280, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(169, 225, 144, 73);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 93:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_30));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 94:
			tutorial_arrow.setOffsets(3, null, 175, 420, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(169, 359, 132, 62);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 96:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_31));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		// This step continues only at level 10 or higher and when DMDataCenter has no account id
		// stored. Otherwise it ends the tutorial with a posted setTutorialStep(-1, 0).
		case 150:
			if (ItemManager.getInstance().getLevel() >= 10
					&& DMDataCenter.getInstance().getFacebookId() == null) {
				tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_32));

				tutorial_focus.setVisible(false);
				tutorial_focus_button.setVisible(false);
				tutorial_arrow.setVisible(false);
				tutorial_group.setVisible(true);
			} else {
				tutorial_group.setVisible(false);
				tutorial_arrow.setVisible(false);
				tutorial_focus.setVisible(false);
				tutorial_focus_button.setVisible(false);
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						DoodleHelper.getInstance().setTutorialStep(-1, 0);
					}
				});

			}
			break;

		// Marks tutorial 150 as shown and opens the profile stage with extra 6 before pointing at
		// the 316x67 area at (81,458).
		case 152:
			GamePreferences.setTutorialShowed(150, true);
			changeToStage(STAGE_PROFILE, 6, -1, null);

			tutorial_arrow.setOffsets(3, null, 190, 478, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(81, 458, 316, 67);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		// Steps 200, 210, 220, 230, 250 and 260 each mark their own number as shown as soon as
		// they are displayed.
		case 200:
			GamePreferences.setTutorialShowed(200, true);
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_33));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 210:
			GamePreferences.setTutorialShowed(210, true);
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_34));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 220:
			GamePreferences.setTutorialShowed(220, true);
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_35));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		// Switches to the friend stage before showing the dialog, so this step and the steps after
		// it lay their rectangles over that stage.
		case 230:
			GamePreferences.setTutorialShowed(230, true);
			changeToStage(STAGE_FRIEND, -1, -1, null);

			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_36));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		// Tap layout at (15,573,89,47); steps 277, 281 and 288 point at the same rectangle with
		// the arrow.
		case 231:
			tutorial_arrow.setVisible(false);
			tutorial_focus.setBounds(15, 573, 89, 47);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(true);
			tutorial_group.setVisible(false);
			break;

		case 232:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_37));
			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 233:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_38));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 250:
			GamePreferences.setTutorialShowed(250, true);
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_40));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 251:
			tutorial_arrow.setOffsets(3, null, 193, 200, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(173, 140, 160, 120);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		// Besides the usual dialog setup, this step also sets tutorial_button visible.
		case 260:
			GamePreferences.setTutorialShowed(260, true);
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_41));

			tutorial_button.setVisible(true);
			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			LogUtils.out("-----justing bigger!");
			break;

		case 270:
			if (ItemManager.getInstance().getLevel() >= 15) {
				tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_45));

				tutorial_focus.setVisible(false);
				tutorial_focus_button.setVisible(false);
				tutorial_arrow.setVisible(false);
				tutorial_group.setVisible(true);
			} else {
				tutorial_group.setVisible(false);
				tutorial_arrow.setVisible(false);
				tutorial_focus.setVisible(false);
				tutorial_focus_button.setVisible(false);
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						DoodleHelper.getInstance().setTutorialStep(-1, 0);
					}
				});
			}
			break;

		case 271:
			tutorial_arrow.setOffsets(3, null, 190, 80, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(190, 0, 99, 109);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 272:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_46));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 273:
			tutorial_focus.setBounds(18, 308, 444, 234);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(true);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 274:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_47));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 275:
			tutorial_focus.setBounds(18, 130, 444, 180);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(true);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 276:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_48));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 277:
			tutorial_arrow.setOffsets(3, null, 10, 600, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(15, 573, 89, 47);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 278:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_50));
			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 279:
			tutorial_arrow.setOffsets(2, null, 200, 400, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(17, 455, 445, 85);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 281:
			tutorial_arrow.setOffsets(3, null, 10, 600, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(15, 573, 89, 47);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 282:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_51));
			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 283:
			tutorial_arrow.setOffsets(3, null, 367, 600, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(377, 573, 89, 47);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 284:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_52));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 285:
			tutorial_focus.setBounds(18, 112, 444, 430);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(true);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 286:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_53));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 287:
			tutorial_focus.setBounds(18, 318, 444, 224);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(true);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 288:
			tutorial_arrow.setOffsets(3, null, 10, 600, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(15, 573, 89, 47);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		case 289:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_55));
			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		// The PVP pointer step. It is shown only when GamePreferences.getPVPRankForReward() is
		// above 3 and DoodleHelper.pvp_random_player_count is positive. For example, rank 2 marks
		// tutorial 270 as shown and ends the tutorial.
		case 290:
			LogUtils.out("tutorial pvp :" + GamePreferences.getPVPRankForReward());
			if (GamePreferences.getPVPRankForReward() > 3 && DoodleHelper.pvp_random_player_count > 0) {
				tutorial_arrow.setOffsets(3, null, 326, 180, 20);
				tutorial_arrow.show();
				tutorial_focus.setBounds(336, 140, 82, 34);
				tutorial_focus.setVisible(true);
				tutorial_focus_button.setVisible(false);
				tutorial_group.setVisible(false);
			} else {
				// Marking 270 here stops checkTutorial from starting the level-15 tutorial again.
				GamePreferences.setTutorialShowed(270, true);

				tutorial_focus.setVisible(false);
				tutorial_focus_button.setVisible(false);
				tutorial_group.setVisible(false);
				tutorial_arrow.setVisible(false);
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						DoodleHelper.getInstance().setTutorialStep(-1, 0);
					}
				});
			}
			break;

		case 410:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_54));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 420:
			GamePreferences.setTutorialShowed(420, true);
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_42));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		// Pointer step that also marks tutorial 410 as shown, using the rectangle at (377,573)
		// that 283 and 461 also use.
		case 411:
			GamePreferences.setTutorialShowed(410, true);
			tutorial_arrow.setOffsets(3, null, 367, 600, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(377, 573, 89, 47);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;
		case 460:
			tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_11));

			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_group.setVisible(true);
			break;

		case 461:
			tutorial_arrow.setOffsets(3, null, 367, 600, 20);
			tutorial_arrow.show();
			tutorial_focus.setBounds(377, 573, 89, 47);
			tutorial_focus.setVisible(true);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			break;

		// Any step without a case, including -1, hides every overlay part.
		default:
			tutorial_focus.setVisible(false);
			tutorial_focus_button.setVisible(false);
			tutorial_group.setVisible(false);
			tutorial_arrow.setVisible(false);
			break;
		}
	}

	/**
	 * Nothing is loaded here; init takes its atlases and fonts from the Textures singleton.
	 */
	@Override
	public void loadResource() {

	}

	/**
	 * extra_data carries the stage id to open, and extrax, bubble and data are passed on to
	 * changeToStage. After switching, it refreshes the news badges, starts the menu music and
	 * registers with ItemManager.
	 */
	@Override
	public void show(Object extra_data, int extrax, long bubble, Object data) {
		super.show(extra_data, extrax, bubble, data);
		// Re-sends the current step to every listener. Because of the repeat check in
		// onTutorialStepChanged, this overlay only changes if the step differs from the last one
		// applied.
		DoodleHelper.getInstance().notifyTutorialStepListeners();

		int level = ItemManager.getLevelFromExp(135000L);
		LogUtils.out("level: " + level + " " + ItemManager.getMaxLeaderByLevel(level));

		// If extra_data is null or not an Integer, the unboxing throws, the exception is
		// swallowed, and extra stays -1.
		int extra = -1;
		try {
			extra = ((Integer) extra_data);
		} catch (Exception e) {

		}
		LogUtils.out("=== " + extra + "  " + extrax + "  " + bubble);
		// -1 becomes 0 (STAGE_PROFILE). So show(null, …) opens the profile stage, while show(3, …)
		// opens the shop.
		if (extra == -1) {
			extra = 0;
			changeToStage(extra, extrax, bubble, data);
		} else {
			changeToStage(extra, extrax, bubble, data);
		}

		// Takes fresh counts from RewardManager and DMDataCenter; showNews then applies them
		// against the stage just opened.
		showNewsNotification(RewardManager.getInstance().getRewardWarningCount(),
				DMDataCenter.getInstance().getSysMessageCount(), DMDataCenter.getInstance().getRequestCount());
		AudioController.getInstance().playMusic(SoundContants.music_menu);
		ItemManager.getInstance().notifyMe(this);

	}

	/**
	 * Hides the three bottom groups; each caller then turns on the one it needs.
	 */
	private void hideAllGroup() {
		main_buttons.visible = false;
		main_upgrade.visible = false;
		main_sell.visible = false;

	}

	/**
	 * Called by content stages. unique_id picks a bottom panel or a stage switch. Since
	 * hideAllGroup runs first, an id with no case here leaves all three bottom groups hidden.
	 */
	@Override
	public void notifyUIEvent(int unique_id, int event_type, long value, long coin, long index, Object data) {
		hideAllGroup();
		switch (unique_id) {
		case 0:
			main_buttons.visible = true;
			break;

		case 2:
			main_sell_text1.setText(LocaleManager.getString("SEN_NUM_HERO"));
			main_sell_total_coin.setText("" + coin);

			main_sell_text2.setText(LocaleManager.getString("SEN_TOTAL_COINS"));
			main_sell_total_exp.setText("" + value);
			// Id 11 with profile_stage as listener sends the sell confirm tap to the profile
			// stage, not to click here.
			main_sell_button_confirm.unique_id = 11;
			main_sell_button_confirm.setButtonClickListener(profile_stage);
			main_sell.visible = true;
			main_buttons.visible = false;
			// In this case coin carries the selected hero count (shown under SEN_NUM_HERO) and
			// value the coin total. With zero heroes the sell button is disabled and the
			// select-all box is cleared, so a new selection starts unchecked.
			if (coin <= 0) {
				main_sell_button_confirm.setTouchable(Touchable.disabled);
				initCheckState();
			} else {
				main_sell_button_confirm.setTouchable(Touchable.enabled);
			}
			break;

		case 8:
			main_upgrade_text1.setText(LocaleManager.getString("SEN_TOTAL_COIN"));
			main_upgrade_total_coin.setText("" + coin);

			main_upgrade_text2.setText(LocaleManager.getString("SEN_TOTAL_EXP"));
			main_upgrade_total_exp.setText("" + value);
			main_upgrade_bt_confirm.unique_id = 11;
			main_upgrade_bt_confirm.setButtonClickListener(profile_stage);
			main_upgrade.visible = true;
			main_buttons.visible = false;
			// During tutorial step 13 the upgrade confirm cannot be tapped.
			if (DoodleHelper.getInstance().getTutorialStep() == 13) {
				main_upgrade_bt_confirm.setTouchable(Touchable.disabled);
			} else {
				main_upgrade_bt_confirm.setTouchable(Touchable.enabled);
			}
			break;
		// Team leader panel: coin is the hero count, and value is shown against the maximum leader
		// points. For example, value 35 with a maximum of 60 reads "35 / 60".
		case 10:
			main_upgrade_text1.setText(LocaleManager.getString("SEN_NUM_HERO"));
			main_upgrade_total_coin.setText("" + coin);

			main_upgrade_text2.setText(LocaleManager.getString("SEN_TOTAL_LEADER"));
			main_upgrade_total_exp.setText("" + value + " / " + ItemManager.getInstance().getMaxLeaderPoint());
			main_upgrade_bt_confirm.unique_id = 11;
			main_upgrade_bt_confirm.setButtonClickListener(profile_stage);
			main_upgrade.visible = true;
			break;

		// Extras 2 and 1 open the same shop views that the coin and diamond icons open in click.
		case 14:
			LogUtils.out("change to shop coin stage.");
			changeToStage(STAGE_SHOP, 2, 0, null);
			break;

		case 15:
			LogUtils.out("change to shop diamond stage.");
			changeToStage(STAGE_SHOP, 1, 0, null);
			break;

		// Cases 19 to 21 bring the bottom bar back before switching stages.
		case 19:
			main_buttons.visible = true;
			changeToStage(STAGE_SELECT_FRIEND, 0, 0, null);
			break;

		case 20:
			main_buttons.visible = true;
			changeToStage(STAGE_PROFILE, 0, 0, null);
			break;

		case 21:
			main_buttons.visible = true;
			changeToStage(STAGE_BOSS_TIPS, 0, 0, null);
			break;

		default:
			break;
		}
	}

	/**
	 * Only the friend, select-friend, profile and boss-tips stages can be looked up here; every
	 * other id returns null.
	 */
	public Stage getStage(int stage_id) {
		return stage_id == MainScene.STAGE_FRIEND ? friend_stage
				: stage_id == MainScene.STAGE_SELECT_FRIEND ? friend_select_stage
						: stage_id == MainScene.STAGE_PROFILE ? profile_stage : stage_id == MainScene.STAGE_BOSS_TIPS
								? boss_tips_stage : null;
	}

	/**
	 * Shows the content stage for id. Every handled id except STAGE_PROFILE also resets the bottom
	 * groups to the plain navigation bar. An unknown id only updates the battle button tint and
	 * keeps the current stage.
	 */
	public void changeToStage(int id, int extra, long bubble, Object data) {

		GameStage next_stage = null;
		switch (id) {
		// The profile stage leaves the bottom groups as they are.
		case STAGE_PROFILE:
			next_stage = profile_stage;
			break;

		case STAGE_FRIEND:
			hideAllGroup();
			main_buttons.visible = true;
			next_stage = friend_stage;
			break;

		case STAGE_SELECT_FRIEND:
			hideAllGroup();
			main_buttons.visible = true;
			next_stage = friend_select_stage;
			break;

		case STAGE_SHOP:
			hideAllGroup();
			main_buttons.visible = true;
			next_stage = shop_stage;
			break;

		case STAGE_MAP:
			hideAllGroup();
			main_buttons.visible = true;
			next_stage = map_stage;
			break;

		case STAGE_MESSAGE:
			hideAllGroup();
			main_buttons.visible = true;
			next_stage = message_stage;
			break;

		case STAGE_BOSS_TIPS:
			hideAllGroup();
			main_buttons.visible = true;
			next_stage = boss_tips_stage;
			break;

		// next_stage stays null here, so the block below is skipped.
		default:
			break;
		}

		// the battle button is dimmed until level 15
		if (ItemManager.getInstance().getLevel() < 15) {
			button_pvp.getColor().set(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, 1);
		} else {
			button_pvp.getColor().set(1, 1, 1, 1);
		}

		LogUtils.out("=== change to stage:" + next_stage);
		if (next_stage != null) {
			// After every stage is hidden, the foreground stage is explicitly made visible again.
			hideAllStage();
			fore_stage.visible = true;

			// Runs each stage's init only once, the first time it is shown.
			if (!next_stage.initialized) {
				next_stage.initialized = true;
				next_stage.init();
			}

			// current_stage is set before show so that showNews and keyUp see the new stage.
			current_stage = next_stage;
			current_stage.visible = true;
			current_stage.show(extra, bubble, data, true);

			// Every switch refreshes the news counts and checks whether a level-based tutorial
			// should start.
			ItemManager.getInstance().notifyNewsCount();
			checkTutorial();
		}
	}

	/**
	 * Back and other key releases are handled only when no tutorial is running (step -1). The
	 * stage gets the key first. If it does not use it, any stage other than profile returns to
	 * profile. On the profile stage an unused key returns false to the caller.
	 */
	@Override
	public boolean keyUp(int keyCode) {
		boolean ret = false;
		if (DoodleHelper.getInstance().getTutorialStep() == -1 && current_stage != null) {
			if (current_stage.keyUp(keyCode)) {
				ret = true;
			} else if (current_stage != profile_stage) {
				changeToStage(STAGE_PROFILE, -1, -1, null);
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Starts at most one level-based tutorial per call, in priority order: 40 (level 5), 70 (7),
	 * 90 (8, after 70), 150 (10), 270 (15). flag stops the lower entries once one has started. It
	 * does nothing while a tutorial is running.
	 */
	public void checkTutorial() {
		if (DoodleHelper.getInstance().getTutorialStep() == -1) {
			int level = ItemManager.getInstance().getLevel();
			boolean flag = false;
			// The first condition's !flag is always true here; it matches the form of the checks
			// below.
			if (!flag && level >= 5 && !GamePreferences.isTutorialShowed(40)) {

				// When DoodleHelper's download check is not done, dialog 34 is shown instead and
				// flag stays false, so lower entries may still start in the same call.
				if (!DoodleHelper.getInstance().download_checked) {
					DoodleHelper.getInstance().showDialogNow(34, true, false);
				} else {
					DoodleHelper.getInstance().showTutorialInMainScene(40);
					flag = true;
				}
			}

			// If gift card 2 is not yet marked as received, it tries ItemManager.getGiftCard(70).
			// When that returns false the tutorial is marked as shown and never offered. When it
			// returns true nothing starts in this call.
			if (!flag && level >= 7 && !GamePreferences.isTutorialShowed(70)) {

				if (!GamePreferences.getGiftCardGetted(2)) {
					if (!ItemManager.getInstance().getGiftCard(70)) {
						GamePreferences.setTutorialShowed(70, true);
					}
				} else {
					DoodleHelper.getInstance().showTutorialInMainScene(70);
					flag = true;
				}
			}

			// Works like the 70 entry with gift card 1, but it is only considered after tutorial
			// 70 has been marked as shown.
			if (!flag && level >= 8 && GamePreferences.isTutorialShowed(70) && !GamePreferences.isTutorialShowed(90)) {

				if (!GamePreferences.getGiftCardGetted(1)) {
					if (!ItemManager.getInstance().getGiftCard(90)) {
						GamePreferences.setTutorialShowed(90, true);
					}
				} else {
					DoodleHelper.getInstance().showTutorialInMainScene(90);
					flag = true;
				}
			}

			// Step 150's own condition, no stored account id, is checked later inside
			// onTutorialStepChanged.
			if (!flag && level >= 10 && !GamePreferences.isTutorialShowed(150)) {
				DoodleHelper.getInstance().showTutorialInMainScene(150);
				flag = true;
			}

			// The last entry, so it does not need to set flag.
			if (!flag && level >= 15 && !GamePreferences.isTutorialShowed(270)) {
				DoodleHelper.getInstance().showTutorialInMainScene(270);
			}
		}
	}

	/**
	 * Clears the select-all state and removes the check mark without telling profile_stage.
	 */
	public void initCheckState() {
		selectall = false;
		main_sell_button_selectall.setNormalSprite(null);
	}

	/**
	 * Handles every button that has this scene as listener, matched by identity. Anything
	 * unmatched, such as buttons inside dialogs opened with this scene as listener, falls through
	 * to a switch on its ButtonUtils unique id.
	 */
	@Override
	public void click(Actor actor, float press_x, float press_y) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		// While ItemManager reports a revive scene other than -1, every tap leaves for that scene
		// instead of doing its normal action.
		int revive_scene = ItemManager.getInstance().getReviveScene();
		if (revive_scene != -1) {
			setLeaveForScene(revive_scene, null, 2, -1, null);
		} else if (actor == button_profile) {
			changeToStage(STAGE_PROFILE, 0, 0, null);
		} else if (actor == button_map) {

			// The map needs a default team with a captain. Without one, warning dialog 17 is set
			// up with (6, 1, null).
			Team map_team = ItemManager.getInstance().getDefaultTeam();
			if (map_team == null || map_team.getCaptain() == null) {
				DialogWarning dialog = (DialogWarning) getLeaveSceneListener().getDialog(17);
				dialog.init(6, 1, null);
				getLeaveSceneListener().popDialog(dialog, true);
			} else {
				// A team the rules reject opens warning type 24 with this scene as listener. Its
				// buttons come back through the unique-id switch below, where id 16 then opens the
				// profile stage with extra 8.
				boolean legal = ItemManager.getInstance().teamLegal(map_team);
				if (!legal) {

					DialogWarning dialog = (DialogWarning) getLeaveSceneListener().getDialog(17);
					dialog.init(24, -1, this);
					getLeaveSceneListener().popDialog(dialog, true);
				} else {
					// The tutorial step moves on before the map stage is shown.
					DoodleHelper.getInstance().setTutorialStep(0, 1);

					changeToStage(STAGE_MAP, 0, 0, null);
				}
			}

		} else if (actor == main_sell_button_selectall) {
			// Toggles the check mark and passes the new state to the profile stage's selection.
			selectall = !selectall;
			if (selectall) {
				main_sell_button_selectall.setNormalSprite(check_sprite);
			} else {
				main_sell_button_selectall.setNormalSprite(null);
			}
			profile_stage.selectAll(selectall);
		} else if (actor == button_shop) {
			changeToStage(STAGE_SHOP, 0, 0, null);

			DoodleHelper.getInstance().setTutorialStep(0, 1);
		} else if (actor == button_icon_coin) {
			changeToStage(STAGE_SHOP, 2, -1, null);
		} else if (actor == button_icon_diamond) {
			changeToStage(STAGE_SHOP, 1, -1, null);
		} else if (actor == button_pvp) {
			// At level 15 and above, battle opens the profile stage with extra 10. Below that, the
			// unlock info actor from Utils is added to the foreground stage when one is returned.
			if (ItemManager.getInstance().getLevel() >= 15) {
				changeToStage(STAGE_PROFILE, 10, 0, null);
				DoodleHelper.getInstance().setTutorialStep(0, 1);
			} else {
				// The level 15 passed here matches the level where the battle button stops being
				// dimmed in changeToStage.
				Actor temp_actor = Utils.addUnlockActorInfo(0, 15);
				if (temp_actor != null) {
					fore_stage.addActor(temp_actor);
				}
			}
		} else if (actor == button_friend) {
			changeToStage(STAGE_FRIEND, -1, -1, null);
		} else if (actor == button_msg) {
			changeToStage(STAGE_MESSAGE, -1, -1, null);
		} else if (actor == button_user_name || actor == button_change_name) {

			LogUtils.out("===========clicked id self ");
			// When step 22 is waiting for this tap, Android moves to step 23 and every other
			// platform to 24.
			if (DoodleHelper.getInstance().getTutorialStep() == 22) {
				if (Gdx.app.getType() == Application.ApplicationType.Android) {
					DoodleHelper.getInstance().setTutorialStep(23, 0);
				} else {
					DoodleHelper.getInstance().setTutorialStep(24, 0);
				}
			}
			// On desktop the name is first set to "Desktop!!" followed by a number from
			// MathUtils.random(1000), from 0 to 1000.
			if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
				ItemManager.getInstance().changeUserName("Desktop!!" + MathUtils.random(1000));
			}
			// On every platform the tap then ends here with dialog 13.
			Gdx.app.popOriginalDialog(13, null, null);

		} else if (actor == tutorial_button) {
			// Closes the dialog and advances by setTutorialStep(0, 2) on step 40, or by (0, 1) on
			// other steps.
			tutorial_group.setVisible(false);
			if (tutorial_step == 40) {
				DoodleHelper.getInstance().setTutorialStep(0, 2);
			} else {
				DoodleHelper.getInstance().setTutorialStep(0, 1);
			}
			// If the new step is 151, dialog 30 opens with this scene as listener. Its two buttons
			// return here as ids 14 and 15.
			if (DoodleHelper.getInstance().getTutorialStep() == 151) {
				DialogBindFacebook dialog = (DialogBindFacebook) getLeaveSceneListener().getDialog(30);
				dialog.setButtonClickListener(this);
				getLeaveSceneListener().popDialog(dialog, true);
			}
			checkTutorial();
		} else if (actor == tutorial_focus_button) {
			if (tutorial_step == 40) {
				DoodleHelper.getInstance().setTutorialStep(0, 2);
			} else {
				DoodleHelper.getInstance().setTutorialStep(0, 1);
			}
			checkTutorial();
		} else {
			// Ids 7, 16 and 17 come from warning dialog 17; 14 and 15 come from dialog 30.
			int unique_id = ButtonUtils.getButtonUniqueId(actor);
			switch (unique_id) {
			case 7:
				getLeaveSceneListener().dismissDialog(17);
				break;

			// Only warning type 24, the rejected-team warning, redirects to the profile stage with
			// extra 8 before the dialog closes.
			case 16:
				DialogWarning dialog = (DialogWarning) DoodleHelper.getInstance().getDialog(17);

				if (dialog.getWarnType() == 24) {
					((MainScene) (DoodleHelper.getInstance().getCardGame().getScene(Var.SCENE_MAIN)))
							.changeToStage(STAGE_PROFILE, 8, -1, null);
				}
				getLeaveSceneListener().dismissDialog(17);
				break;

			// Id 14 opens the profile stage with extra 6 and keeps the tutorial moving. Id 15
			// opens the plain profile stage and ends the tutorial with -1. Both mark tutorial 150
			// as shown.
			case 14:
				changeToStage(STAGE_PROFILE, 6, 0, null);

				getLeaveSceneListener().dismissDialog(30);

				DoodleHelper.getInstance().setTutorialStep(0, 1);
				GamePreferences.setTutorialShowed(150, true);
				break;

			case 15:
				changeToStage(STAGE_PROFILE, 0, 0, null);

				getLeaveSceneListener().dismissDialog(30);

				DoodleHelper.getInstance().setTutorialStep(-1, 0);
				GamePreferences.setTutorialShowed(150, true);
				break;

			case 17:
				getLeaveSceneListener().dismissDialog(17);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Each frame this may pop the daily reward dialog and then redraws the strength bar and timer
	 * text.
	 */
	@Override
	public void update(float delta) {
		super.update(delta);

		// The reward dialog waits until the scene is not leaving and leave_alpha has reached 0. It
		// then pops once, and the flag stops it from popping again.
		if (!leave_scene && !daily_bonus_checked) {
			if (leave_alpha <= 0) {
				DialogDailyReward dialog = (DialogDailyReward) getLeaveSceneListener().getDialog(25);
				dialog.init(daily_reward);
				getLeaveSceneListener().popDialog(dialog, false);

				daily_bonus_checked = true;
			}
		}
		// When current is at or above the maximum, only "current/max" and a full bar are shown. A
		// maximum of 0 with current 0 also takes this branch, so the division below never sees a
		// zero maximum.
		ItemManager.getInstance().getStrength(msg_strength);
		if (msg_strength.current >= msg_strength.max_strength) {
			text_time_remain.setText(msg_strength.current + "/" + msg_strength.max_strength);
			progress_strength.setPercent(1);

		} else {
			// time_left is in milliseconds and is formatted in whole seconds. For example, 95000
			// ms with 7/20 strength shows the formatted 95 seconds followed by "  7/20".
			String str = Formatter.formatTime(msg_strength.time_left / 1000L, false) + "  " + msg_strength.current + "/"
					+ msg_strength.max_strength;
			text_time_remain.setText(str);

			// Float division keeps the fraction: 7 and 20 give 0.35, where integer division would
			// give 0.
			float percent = (float) (msg_strength.current * 1.0f / (msg_strength.max_strength * 1.0f));
			progress_strength.setPercent(percent);
		}
	}

	/**
	 * Each badge shows only with a positive count and hides while the player is on the stage that
	 * count belongs to. The reward badge on the profile stage is the exception: it shows there
	 * only if profile_stage.showMainNewsCount() allows it.
	 */
	private void showNews() {
		if (news_main_count > 0) {
			// On any stage other than profile, a positive reward count always shows its badge.
			if (current_stage == profile_stage && !profile_stage.showMainNewsCount()) {
				bg_text_reward_count.setVisible(false);
				text_reward_count.setVisible(false);
			} else {

				bg_text_reward_count.setVisible(true);
				text_reward_count.setVisible(true);
				text_reward_count.setText("" + news_main_count);
			}
		} else {
			bg_text_reward_count.setVisible(false);
			text_reward_count.setVisible(false);
		}

		// Pending requests are hidden on the friend stage, where they are listed.
		if (news_request_count > 0) {
			if (current_stage == friend_stage) {
				bg_text_request_count.setVisible(false);
				text_request_count.setVisible(false);
			} else {
				bg_text_request_count.setVisible(true);
				text_request_count.setVisible(true);
				text_request_count.setText("" + news_request_count);
			}
		} else {
			bg_text_request_count.setVisible(false);
			text_request_count.setVisible(false);
		}

		// The mail badge is hidden only while the message stage is open.
		if (news_mail_count > 0) {
			if (current_stage != message_stage) {
				bg_text_mail_count.setVisible(true);
				text_mail_count.setVisible(true);
				text_mail_count.setText("" + news_mail_count);
			} else {
				bg_text_mail_count.setVisible(false);
				text_mail_count.setVisible(false);
			}
		} else {
			bg_text_mail_count.setVisible(false);
			text_mail_count.setVisible(false);
		}
	}

	/**
	 * Draws the opaque background with blending off, then turns blending back on before the stages
	 * draw, since they include translucent actors such as the 60% tutorial dim layer.
	 */
	@Override
	public void render(SpriteBatch sprite_batch) {
		sprite_batch.setProjectionMatrix(camera.combined);
		sprite_batch.setColor(1, 1, 1, 1);
		sprite_batch.disableBlending();
		sprite_batch.begin();
		sprite_batch.draw(background, 0, 0);
		sprite_batch.end();
		sprite_batch.enableBlending();
		super.render(sprite_batch);
	}

	/**
	 * Shows the total passed in as formatted by Formatter.format.
	 */
	@Override
	public void addCoin(long target_money) {
		text_coin.setText(Formatter.format(target_money));
	}

	@Override
	public void addDiamond(long target_diamond) {
		LogUtils.out("--- main scene notified:" + target_diamond);
		text_diamond.setText(Formatter.format(target_diamond));
	}

	/**
	 * Updates the level number, the "current/next" experience text and the level bar fill in one
	 * call.
	 */
	@Override
	public void addExp(int level, long exp_current, long exp_to_next, float progress) {
		text_level.setText("" + level);
		text_exp_to_next.setText(exp_current + "/" + exp_to_next);
		progress_level.setPercent(progress);
	}

	/**
	 * A null reward means nothing is waiting, so update never pops the dialog; a non-null reward
	 * makes update pop it once.
	 */
	@Override
	public void showDailyReward(DailyReward daily_reward) {
		this.daily_reward = daily_reward;
		if (daily_reward == null) {
			daily_bonus_checked = true;
		} else {
			daily_bonus_checked = false;
		}
		LogUtils.out("daily reward:-=-=-  " + daily_reward);
	}

	/**
	 * Counts are stored even before init. Once the badges exist, showNews applies them at once.
	 */
	@Override
	public void showNewsNotification(int news_main_count, int news_mail_count, int request_count) {

		this.news_main_count = news_main_count;
		this.news_mail_count = news_mail_count;
		this.news_request_count = request_count;
		// bg_text_reward_count is null until init, so early calls only store the counts.
		if (bg_text_reward_count != null) {
			showNews();
		}
	}

	/**
	 * Restarts the news animation: the text is placed at x=720, beyond the 480px screen. It swings
	 * in to 240 over one second, waits half a second, then slides 1200px left over 30 seconds,
	 * ending at x=-960.
	 */
	@Override
	public void showNewsDynamic(String news) {
		if (text_news != null) {
			// Clearing the running actions stops the previous news scroll before the new text
			// starts its own sequence.
			text_news.clearActions();

			text_news.setText(news);
			text_news.setPosition(720, 133);

			text_news.addAction(Actions.sequence(Actions.moveTo(240f, 133, 1.0f, Interpolation.swingOutX),
					Actions.delay(0.5f), Actions.moveBy(-1200f, 0, 30f)));
		}
	}

	/**
	 * Sets the name and resizes its backdrop and rename icon from the text width.
	 */
	@Override
	public void setUserName(String user_name) {
		text_user_name.setText(user_name);

		float text_width = text_user_name.getWidth();

		// Scale X is (23 + width) / 188. For example, a 100px name gives 123/188, about 0.65.
		bg_user_name.setScaleX((23 + text_width) / (39 + 149f));
		// The rename icon sits at x = width - 55 + 173. For example, a 100px name puts it at 218;
		// a name 55px wide leaves it at its init position of 173.
		button_change_name.setPosition(text_width - 55 + 173, 772);

	}

	/**
	 * After the base cleanup, every card texture is unloaded through the Textures singleton.
	 */
	@Override
	public void dispose(Scene scene_next) {
		super.dispose(scene_next);
		Textures.getInstance().unloadAllCardTexture();
	}
}
