/*
 * Drives the hero enhancement screen, where one hero is fed up to five other heroes in exchange
 * for coins. `init` builds the widgets once. `show` resets everything and enters state 6. Picking
 * a hero through `setHeroUpdateId` enters state 7, and tapping an empty slot enters state 8 so
 * that `ui_listener` can collect material ids, which come back through `setHeroEat`. The upgrade
 * button plays the absorb animation and sends `heroUpdate`. `socketCallBack` then routes the reply
 * to `onUpdateHeroResult`, which refreshes the hero and deletes the eaten ones.
 */
package com.ralvanix.cardgame.scene.profile;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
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
import com.ralvanix.cardgame.data.RewardManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogSortHero;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor.ButtonClickListener;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ParticleActor;
import com.ralvanix.cardgame.engine.actor.ProgressBar;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.SpriteSequenceActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.Card;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication.RequestMessage;
import com.ralvanix.cardgame.net.Communication.ResponseMessage;
import com.ralvanix.cardgame.net.Communication.SocketCallBack;
import com.ralvanix.cardgame.proto.CardProto.CCHeroUpdateResponse;
import com.ralvanix.cardgame.proto.CardProto.CCStatus;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.GameStage;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.ugly.HeroButtonActor;
import com.ralvanix.cardgame.ugly.HeroCardButtonActor;
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.PoolManager;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ProfileUpdateStage extends GameStage implements
		ButtonClickListener, SocketCallBack {

	/**
	 * Duration in seconds of each half of the blink cycle built by `generateActions` and
	 * `generateActionsFore`, so one full fade-out-and-in loop lasts 1.6 seconds.
	 */
	private final static float time_alpha = 0.8f;

	/**
	 * Hero being enhanced; null until `setHeroUpdateId` finds the id in `ItemManager`'s map.
	 */
	private Hero hero_to_update;

	/**
	 * One material hero id per slot, with -1 marking an empty slot; the upgrade click only
	 * animates slots that are not -1.
	 */
	private long[] hero_to_eat = new long[5];
	/**
	 * Snapshot of `hero_to_eat` taken when the request is sent; `onUpdateHeroResult` deletes these
	 * ids after `setHeroUpdateId` has already reset `hero_to_eat` to -1.
	 */
	private long[] hero_to_eat_copy = new long[5];
	private HeroButtonActor[] button_to_add = new HeroButtonActor[5];
	private XButtonActor button_hero_sort, button_back;
	private ButtonActor button_update;
	private HeroCardButtonActor button_hero;
	private SpriteActor hero_sort;

	/**
	 * Index 0 of each pair shows the hero's current value and index 1 shows the blue preview after
	 * eating; preview actors live in `upgrade_group`.
	 */
	private BitmapFontActor[] hero_level = new BitmapFontActor[2];
	private BitmapFontActor[] hero_hp = new BitmapFontActor[2];
	private BitmapFontActor[] hero_atk = new BitmapFontActor[2];
	private BitmapFontActor[] hero_speed = new BitmapFontActor[2];
	private BitmapFontActor exp_needed;
	private BitmapFontActor text_coin_cost, text_exp_gain;
	private BitmapFontActor title_coin, title_expx;
	private ImageActor icon_arr;
	private ProgressBar[] level_progress = new ProgressBar[2];

	private Group root_group;
	private Group upgrade_group = new Group();

	private Sprite hero_sort_type, hero_sort_time, hero_sort_star,
			hero_sort_level;
	private Sprite sprite_button_add;

	/**
	 * Holds the last value passed to `changeToState` (6, 7 or 8); the back button uses it to step
	 * 8 to 7 to 6.
	 */
	private int state = 0;
	private boolean particle_start = false;
	/**
	 * Set once a hero-update reply arrives; it stops `addParticle` from rescheduling itself.
	 */
	private boolean socket_call_back = false;
	private boolean is_socket_call_back = false; // 服务器将结果返回
	/**
	 * `is_socket_call_back` and `is_animation_time_up` let whichever finishes second, the reply or
	 * the 2.2 second timer, advance tutorial step 79 to 80.
	 */
	private boolean is_animation_time_up = false; // 动画播放完成

	/**
	 * Coin price of the current material set, equal to the total experience it yields.
	 */
	private long total_coin_cost = 0;

	private Actor title_enhance, title_select;

	/**
	 * Slot layout: slot i sits at x = xx + xxx * i and y = yy, so slot 0 is at (32, 232) and slot
	 * 4 at (368, 232).
	 */
	private static float xx = 32, yy = 232, xxx = 84;

	public ProfileUpdateStage(Scene scene, float width, float height,
			SpriteBatch batch_x) {
		super(scene, width, height, batch_x);

	}

	@Override
	public void init() {
		// Guard so that showing the stage again reuses the actors instead of adding duplicates.
		if (!initialized) {
			initialized = true;

			TextureAtlas xatlas = Textures.getInstance().getUITextureAtlas2();
			ImageActor bg1 = new ImageActor(
					xatlas.findRegion("bgupdate"));

			bg1.setPosition(0, 112);
			addActor(bg1);

			SpriteActor bg2 = new SpriteActor(xatlas.createSprite("bgug"));
			bg2.setPosition(0, 112);
			addActor(bg2);

			TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
			xatlas = Textures.getInstance().getUITextureAtlas2();

			// top bar
			ImageActor ttbg = new ImageActor(xatlas.findRegion("ttbg"));
			ttbg.setPosition(0, 552);
			addActor(ttbg);

			// title and back/sort button
			title_enhance = Textures.getInstance().createActor(
					32, "ttenhance");
			title_select = Textures.getInstance().createActor(
					32, "ttselectmaterial");
			addActor(title_enhance);
			addActor(title_select);

			// The title's position depends on which actor type `createActor` returned: a
			// `SpriteActor` goes to (0, 552), anything else to (240, 632).
			if (title_enhance instanceof SpriteActor) {
				title_select
						.setPosition(0, 552);
				title_enhance.setPosition(0, 552);
			} else {
				title_select
						.setPosition(240, 632);
				title_enhance
						.setPosition(240, 632);
			}

			// back
			TextureRegion normal_region = atlas.findRegion("btbgs");

			button_back = Textures.getInstance().createXButtonActor(
					normal_region, 18, "btback");
			button_back.setButtonClickListener(this);
			button_back.setTouchColor(Var.touch_rgb, Var.touch_rgb,
					Var.touch_rgb);
			button_back.setPosition(15, 573);
			addActor(button_back);

			// sort
			button_hero_sort = Textures.getInstance().createXButtonActor(
					normal_region, 18, "textorderby");
			button_hero_sort.setButtonClickListener(this);
			button_hero_sort.setTouchColor(Var.touch_rgb, Var.touch_rgb,
					Var.touch_rgb);
			button_hero_sort.setPosition(377, 573);
			addActor(button_hero_sort);

			// four sort image
			hero_sort_type = atlas.createSprite("stype");
			hero_sort_time = atlas.createSprite("stime");
			hero_sort_star = atlas.createSprite("sstar");
			hero_sort_level = atlas.createSprite("slevel");
			hero_sort = new SpriteActor(hero_sort_type);
			hero_sort.setPosition(396, 540);
			addActor(hero_sort);

			// `root_group` holds the whole per-hero panel so that `changeToState` can hide or
			// restore it as one unit.
			root_group = new Group();
			normal_region = atlas.findRegion("itembk");
			for (int i = 0; i < 5; i++) {
				ImageActor actor = new ImageActor(normal_region);
				actor.setPosition(xx + xxx * i, yy);
				root_group.addActor(actor);
			}

			sprite_button_add = atlas.createSprite("btadd");
			for (int i = 0; i < 5; i++) {
				button_to_add[i] = new HeroButtonActor(sprite_button_add, null,
						null);
				// Offset by one pixel so the add button sits inside its slot frame drawn above.
				button_to_add[i].setPosition(xx + xxx * i + 1, yy + 1);
				button_to_add[i].setTouchColor(Var.touch_rgb, Var.touch_rgb,
						Var.touch_rgb);
				button_to_add[i].setButtonClickListener(this);
				root_group.addActor(button_to_add[i]);
			}

			button_update = new ButtonActor(Textures.getInstance()
					.getTextAtlas().findRegion("btupgrade"));
			button_update.setTouchColor(Var.touch_rgb, Var.touch_rgb,
					Var.touch_rgb);
			button_update.setButtonClickListener(this);
			button_update.setPosition(293, 150);
			root_group.addActor(button_update);

			button_hero = new HeroCardButtonActor(Textures.getInstance()
					.getHeroCardBgSprite(0), null, Textures.getInstance()
					.getHeroHPRegion());
			button_hero.setButtonClickListener(this);
			button_hero.setScale(0.95f);
			button_hero.setPosition(17, 316);
			root_group.addActor(button_hero);

			ImageActor bg = new ImageActor(atlas.findRegion("upgrainfo"));
			bg.setPosition(190, 319);
			root_group.addActor(bg);

			BitmapFont font_yell = Textures.getInstance().getBitmapFont(
					3);
			BitmapFont font_blue = Textures.getInstance().getBitmapFont(
					4);
			BitmapFont font_pl = Textures.getInstance().getBitmapFont(
					1);

			title_coin = new BitmapFontActor(font_yell,
					LocaleManager.getString("UPDATE_TITLE_COIN"),
					HAlignment.LEFT);
			title_expx = new BitmapFontActor(font_yell,
					LocaleManager.getString("UPDATE_TITLE_EXP"),
					HAlignment.LEFT);
			text_coin_cost = new BitmapFontActor(font_pl, "", HAlignment.RIGHT);
			text_exp_gain = new BitmapFontActor(font_pl, "", HAlignment.RIGHT);

			title_coin.setPosition(50, 210);
			title_expx.setPosition(50, 180);
			text_coin_cost.setPosition(280, 210);
			text_exp_gain.setPosition(280, 180);

			ImageActor icon_hp = new ImageActor(atlas.findRegion("iconhp"));
			ImageActor icon_atk = new ImageActor(atlas.findRegion("iconatk"));
			ImageActor icon_speed = new ImageActor(atlas.findRegion("iconspd"));

			hero_level[0] = new BitmapFontActor(font_yell, "", HAlignment.LEFT);
			hero_level[1] = new BitmapFontActor(font_blue, "", HAlignment.LEFT);

			hero_hp[0] = new BitmapFontActor(font_pl, "", HAlignment.RIGHT);
			hero_hp[1] = new BitmapFontActor(font_blue, "", HAlignment.LEFT);

			hero_atk[0] = new BitmapFontActor(font_pl, "", HAlignment.RIGHT);
			hero_atk[1] = new BitmapFontActor(font_blue, "", HAlignment.LEFT);

			hero_speed[0] = new BitmapFontActor(font_pl, "", HAlignment.RIGHT);
			hero_speed[1] = new BitmapFontActor(font_blue, "", HAlignment.LEFT);

			icon_hp.setPosition(210, 415);
			icon_atk.setPosition(210, 385);
			icon_speed.setPosition(210, 355);

			hero_level[0].setPosition(220, 502);
			hero_level[1].setPosition(320, 502);

			hero_hp[0].setPosition(342, 438);
			hero_hp[1].setPosition(350, 438);

			hero_atk[0].setPosition(342, 408);
			hero_atk[1].setPosition(350, 408);

			hero_speed[0].setPosition(342, 378);
			hero_speed[1].setPosition(350, 378);
			
			level_progress[0] = new ProgressBar(atlas.findRegion("lvbg"),
					atlas.findRegion("lvstr"));
			level_progress[0].setPosition(210, 450);
			level_progress[0].setProgressOffset(4, 2);
			level_progress[0].setPercent(0.5f);
			root_group.addActor(level_progress[0]);

			level_progress[1] = new ProgressBar(atlas.findRegion("lvbg"),
					atlas.findRegion("lvstr"));
			// The blue preview bar sits exactly over the current bar at (210, 450); their opposite
			// blink phases make the two alternate on screen.
			level_progress[1].setPosition(210, 450);
			level_progress[1].setProgressOffset(4, 2);
			level_progress[1].setPercent(0.5f);
			level_progress[1].setColor(0f, 0f, 1f, 1f);
			upgrade_group.addActor(level_progress[1]);

			exp_needed = new BitmapFontActor(Textures.getInstance()
					.getBitmapFont(6), "", HAlignment.CENTER);
			exp_needed.setPosition(300, 475);

			icon_arr = new ImageActor(atlas.findRegion("upgraarr"));
			icon_arr.setPosition(275, 482);

			upgrade_group.addActor(icon_arr);

			root_group.addActor(icon_hp);
			root_group.addActor(icon_atk);
			root_group.addActor(icon_speed);

			for (int i = 0; i < 3; i++) {

				ImageActor bk = new ImageActor(atlas.findRegion("upbg"));
				bk.setPosition(240, i * 30 + 355);
				root_group.addActor(bk);
			}

			root_group.addActor(title_coin);
			root_group.addActor(title_expx);

			root_group.addActor(hero_level[0]);
			root_group.addActor(hero_hp[0]);
			root_group.addActor(hero_atk[0]);
			root_group.addActor(hero_speed[0]);

			root_group.addActor(text_coin_cost);
			root_group.addActor(text_exp_gain);

			upgrade_group.addActor(hero_level[1]);
			upgrade_group.addActor(hero_hp[1]);
			upgrade_group.addActor(hero_atk[1]);
			upgrade_group.addActor(hero_speed[1]);

			// `upgrade_group` is nested in `root_group`, so hiding it hides only the preview while
			// hiding `root_group` hides both.
			root_group.addActor(upgrade_group);

			root_group.addActor(exp_needed);

			addActor(root_group);

		}
	}

	/**
	 * Swaps the sort indicator sprite for sort types 0 to 3; any other value leaves the current
	 * sprite, and `xlist` is not read.
	 */
	public void setHeroSort(int sort_type, boolean xlist) {
		if (sort_type == 0) {
			hero_sort.setSprite(hero_sort_type);
		} else if (sort_type == 1) {
			hero_sort.setSprite(hero_sort_time);
		} else if (sort_type == 2) {
			hero_sort.setSprite(hero_sort_star);
		} else if (sort_type == 3) {
			hero_sort.setSprite(hero_sort_level);
		}
	}

	/**
	 * Plays one upgrade burst at (110, 430) from a pooled actor. It repeats itself every 0.4
	 * seconds only while `particle_start` is true and no reply has been recorded in
	 * `socket_call_back`.
	 */
	public void addParticle() {
		ParticleActor particle = PoolManager.getInstance()
				.allocEffectParticleActor(
						Textures.getInstance().createParticleEffect(
								"images/particles/upgrade"));
		particle.setPosition(110, 430);
		particle.reset();
		particle.getParticle().setDuration(300);
		particle.start();
		root_group.addActor(particle);

		if (!socket_call_back && particle_start) {
			getScene().scheduleRunnable(0.4f, new Runnable() {
				@Override
				public void run() {
					addParticle();
				}
			});
		}
	}

	/**
	 * Switches the screen mode. States 6 and 8 hide the panel and fade in the header with the
	 * enhance or select title respectively. State 7 clears actions on the panel and hides the sort
	 * controls. Each case also resets the particle flags.
	 */
	private void changeToState(int state) {

		this.state = state;

		switch (state) {
		case 6:
			particle_start = false;
			socket_call_back = false;
			root_group.visible = false;
			title_enhance.setVisible(true);
			title_select.setVisible(false);

			Utils.addActorFadeInAction(button_hero_sort, true);
			Utils.addActorFadeInAction(title_enhance, true);
			Utils.addActorFadeInAction(button_back, true);
			Utils.addActorFadeInAction(hero_sort, true);
			break;
		case 7:
			particle_start = false;
			socket_call_back = false;
			Utils.clearAllActions(root_group, true);
			// 此时我们把select title 设为透明
			Utils.clearAllActions(title_enhance, true);
			title_select.setVisible(false);

			button_hero_sort.setVisible(false);
			hero_sort.setVisible(false);
			break;
		case 8:
			particle_start = false;
			socket_call_back = false;
			root_group.visible = false;
			title_select.setVisible(true);
			title_enhance.setVisible(false);

			Utils.addActorFadeInAction(button_hero_sort, true);
			Utils.addActorFadeInAction(title_select, true);
			Utils.addActorFadeInAction(button_back, true);
			Utils.addActorFadeInAction(hero_sort, true);
			break;
		}
	}

	/**
	 * Resets to an empty screen on every show: no hero, no materials, update disabled and preview
	 * hidden. It then reports event 6 to the listener and enters state 6, with the sort icon taken
	 * from preferences.
	 */
	@Override
	public void show(int extra, long bubble, Object data, boolean show_action) {
		super.show(extra, bubble, data, show_action);
		setHeroSort(GamePreferences.getSortType(), false);

		total_coin_cost = 0;
		button_hero.setHero(-1, false, false);
		hero_to_update = null;
		button_update.setTouchable(Touchable.disabled);
		setHeroEat(null);
		particle_start = false;
		upgrade_group.visible = false;
		ui_listener.notifyUIEvent(6, 0, 0, 0, 0,
				null);
		changeToState(6);

		DoodleHelper.getInstance().notifyTutorialStepListeners();
	}

	/**
	 * Handles server replies; only api 3, the hero update, is processed. Touch is re-enabled
	 * first, since the click handler disabled it before sending.
	 */
	@Override
	public void socketCallBack(RequestMessage request,
			ResponseMessage response) {

		try {
			DoodleHelper.getInstance().disableTouch(Touchable.enabled);
			if (request.api == 3) {
				CCHeroUpdateResponse _res = CCHeroUpdateResponse
						.parseFrom(response.content);
				CCStatus status = _res.getStatus();
				socket_call_back = true;
				particle_start = false;
				// A status of 0 means failure. `handleSocketError` gets first chance, and only
				// when it returns false does this screen show its own dialog and report failure.
				if (status.getStatus() == 0) {
					String err_reason = status.getErrorReason();
					
					if (!DoodleHelper.getInstance().handleSocketError(request.api, err_reason)) {
						LogUtils.out("=== update hero error: " + err_reason);
	
						if (err_reason != null) {
							if (err_reason.equals("err_coin_not_enough")) {
								DialogWarning dialog = (DialogWarning) getScene()
										.getLeaveSceneListener()
										.getDialog(17);
								// Passes -1 as the amount here, unlike the pre-check in `click`,
								// which passes `total_coin_cost`.
								dialog.init(1,
										-1, this);
								getScene().getLeaveSceneListener().popDialog(
										dialog, true);
							} else if (err_reason
									.equals("err_select_hero_not_exist")) {
	
							}
						}
	
						onUpdateHeroResult(null, false);
					}
				} else {
					// On success the coin balance is overwritten with the server's value rather
					// than reduced locally.
					ItemManager.getInstance().setCoin(_res.getUpdateCoin());

					if (_res.hasUpdateHero()) {
						Hero hh = new Hero(_res.getUpdateHero());
						onUpdateHeroResult(hh, true);
					} else {
						onUpdateHeroResult(null, true);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the outcome of an upgrade request. On failure the hero is reloaded, which also
	 * clears the material slots, and warning type 8 is shown. On success the returned hero
	 * replaces the stored one, the snapshot ids are deleted from inventory and the panel is
	 * refreshed.
	 */
	public void onUpdateHeroResult(Hero hh, boolean success) {
		LogUtils.out("update hero success? " + success);
		GamePreferences.setTutorialShowed(70, true);

		// If the 2.2 second timer already expired while waiting, this reply is the later event and
		// moves the tutorial from 79 to 80.
		if (is_animation_time_up
				&& DoodleHelper.getInstance().getTutorialStep() == 79) {
			DoodleHelper.getInstance().setTutorialStep(
					80, 0);
		}

		if (!success) {
			// Reads `hero_to_update` before anything reassigns it, so the id is that of the hero
			// the request was sent for.
			setHeroUpdateId(hero_to_update.hero_id);
			DialogWarning dialog = (DialogWarning) getScene()
					.getLeaveSceneListener().getDialog(17);
			dialog.init(8, 0, this);
			getScene().getLeaveSceneListener().popDialog(dialog, true);
			getScene().getLeaveSceneListener().disableTouch(Touchable.enabled);
		} else {
			if (hh != null) {
				hero_to_update = hh;
				ItemManager.getInstance().replaceHero(hh);
			}

			// Uses the copy because `setHeroUpdateId` on the next line resets `hero_to_eat`
			// through `setHeroEat(null)`.
			ItemManager.getInstance().deleteHero(hero_to_eat_copy);
			setHeroUpdateId(hero_to_update.hero_id);
			getScene().getLeaveSceneListener().disableTouch(Touchable.enabled);

			// Set after the tutorial check above, so the pending 2.2 second timer sees it and
			// advances the step itself.
			is_socket_call_back = true;

			// 完成升级任务
			RewardManager.getInstance().update(
					13, null, null);
		}
	}

	/**
	 * Index 0 writes the current stats directly. Any other index writes the preview, with stats
	 * shown as gains prefixed by "+", and starts blinking so that the current bar fades out while
	 * the preview fades in. For example, level 5 with max_level 5 is shown as "LV5(MAX)".
	 */
	public void setProperty(int index, int level, int max_level, long hp,
			int atk, int speed, float progress) {
		if (index == 0) {
			level_progress[0].setPercent(progress);
			hero_level[0].setText("LV"
					+ level
					+ ((level == max_level) ? "(MAX)" : ""));
			hero_hp[0].setText("" + hp);
			hero_atk[0].setText("" + atk);
			hero_speed[0].setText("" + speed);
		} else {
			level_progress[1].setVisible(true);
			hero_level[1].setVisible(true);
			hero_hp[1].setVisible(true);
			hero_atk[1].setVisible(true);
			hero_speed[1].setVisible(true);

			// Clearing before adding keeps repeated calls from stacking several blink loops on the
			// same actor.
			level_progress[1].clearActions();
			hero_level[1].clearActions();
			hero_hp[1].clearActions();
			hero_atk[1].clearActions();
			hero_speed[1].clearActions();

			level_progress[0].addAction(generateActionsFore());
			
			level_progress[1].addAction(generateActions());
			hero_level[1].addAction(generateActions());
			hero_hp[1].addAction(generateActions());
			hero_atk[1].addAction(generateActions());
			hero_speed[1].addAction(generateActions());

			level_progress[1].setPercent(progress);
			hero_level[1].setText("LV"
					+ level
					+ ((level == max_level) ? "(MAX)" : ""));
			hero_hp[1].setText("+" + hp);
			hero_atk[1].setText("+" + atk);
			hero_speed[1].setText("+" + speed);

		}
	}

	/**
	 * Loads a hero by id and shows its current stats and card. A hero at max level is flagged on
	 * the card, and the experience-needed text is hidden when `getExpToNextLevel` returns 0. An
	 * unknown id sets `hero_to_update` to null and leaves the rest of the screen untouched.
	 */
	public void setHeroUpdateId(long id) {
		hero_to_update = ItemManager.getInstance().getHeroIdMap().get(id);

		if (hero_to_update != null) {
			LogUtils.out("====update hero id:" + id);
			setProperty(0, hero_to_update.level, hero_to_update.max_level,
					hero_to_update.hp, hero_to_update.atk,
					hero_to_update.speed, hero_to_update.level_progress);

			long exp_to_next_level = hero_to_update.getExpToNextLevel();
			if (exp_to_next_level == 0) {
				exp_needed.setVisible(false);
			} else {
				exp_needed.setVisible(true);
				exp_needed.setText(LocaleManager
						.getString("UPDATE_EXP_TO_NEXT_LEVEL")
						+ " "
						+ exp_to_next_level);
			}
			button_hero.setHero(hero_to_update.card_index,
					hero_to_update.level == hero_to_update.max_level, false);
			button_hero.addAction(Actions.fadeIn(0.2f));
			setHeroEat(null);
			// Moving to state 7 also tells the listener with event 7, keeping both sides on the
			// same mode.
			ui_listener.notifyUIEvent(7, -1, 0, 0,
					0, null);
			changeToState(7);
		}
	}

	/**
	 * Returns 0 when no hero is selected.
	 */
	public int getUpdateHeroLevel() {
		return hero_to_update == null ? 0 : hero_to_update.level;
	}

	/**
	 * Returns all five slots to the blinking add button and hides the preview values. With
	 * `clear_ids` false the ids survive, which the upgrade animation needs because the request is
	 * sent after the slots are cleared visually.
	 */
	public void clearHeroEat(boolean clear_ids) {
		for (int i = 0; i < 5; i++) {
			button_to_add[i].setCardIndex(false, false, -1);
			button_to_add[i].setBackgroundSprite(sprite_button_add);
			button_to_add[i].clearActions();
			button_to_add[i].addAction(generateActions());
		}

		if (clear_ids) {
			for (int i = 0; i < 5; i++) {
				hero_to_eat[i] = -1;
			}
		}

		level_progress[0].clearActions();
		// Blinking may have stopped the current bar mid-fade, so its alpha is restored to fully
		// opaque.
		level_progress[0].getColor().a = 1f;
	
		level_progress[1].setVisible(false);
		level_progress[1].clearActions();
		
		hero_level[1].setVisible(false);
		hero_level[1].clearActions();

		hero_hp[1].setVisible(false);
		hero_hp[1].clearActions();

		hero_atk[1].setVisible(false);
		hero_atk[1].clearActions();

		hero_speed[1].setVisible(false);
		hero_speed[1].clearActions();

		text_coin_cost.setText("0");
		text_exp_gain.setText("0");

	}

	/**
	 * Fills the slots from a list of material ids and previews the result. Null disables upgrading
	 * and hides the preview. An empty list shows the preview but keeps the button disabled. It
	 * reads `hero_to_update`, so a hero must have been set first.
	 */
	public void setHeroEat(ArrayList<Long> ids) {
		clearHeroEat(true);
		total_coin_cost = 0;

		if (ids == null) {
			button_update.setTouchable(Touchable.disabled);
			upgrade_group.visible = false;
		} else {
			LogUtils.out("setHeroEat:" + ids.size());
			HashSet<Long> hero_id_set = new HashSet<Long>();

			if (ids.size() == 0) {
				button_update.setTouchable(Touchable.disabled);
			} else {
				button_update.setTouchable(Touchable.enabled);
			}
			upgrade_group.visible = true;

			HashMap<Long, Hero> hero_map = ItemManager.getInstance()
					.getHeroIdMap();

			long total_exp = 0;
			// Only the first five entries are read, and entry i always goes to slot i. A duplicate
			// id or a hero that `canHeroBeEat` rejects therefore leaves its slot empty at -1.
			for (int i = 0; i < ids.size() && i < 5; i++) {
				long id = ids.get(i);
				if (!hero_id_set.contains(id)) {
					hero_id_set.add(id);
					Hero hero = hero_map.get(id);
					LogUtils.out(" hero eat:" + id + "  " + hero);
					if (hero != null
							&& ItemManager.getInstance().canHeroBeEat(id)) {
						// Experience per material is its level times `exp_eat`; for example,
						// heroes at level 3 with `exp_eat` 10 and level 2 with 25 give 30 + 50 =
						// 80 experience.
						total_exp += hero.level * hero.exp_eat;
						button_to_add[i].getColor().a = 1;
						button_to_add[i].setCardIndex(false, hero.level == hero.max_level, hero.card_index);
						button_to_add[i].clearActions();
						hero_to_eat[i] = hero.hero_id;
					} else {
						LogUtils.out("update : eating a hero protected! " + id);
					}
				}
			}

			// The coin cost equals the experience gained, so the example set above costs 80 coins.
			total_coin_cost = total_exp;
			text_coin_cost.setText("" + total_coin_cost);
			text_exp_gain.setText("" + total_exp);

			Card hcard = DataCenter.getCard(hero_to_update.card_index);
			// Old and new levels come from the same curve, `rule_exp`, and the same cap taken from
			// the card's star count, differing only by the added experience.
			int level_old = Utils.getLevel(hcard.rule_exp,
					hero_to_update.exp_total,
					DataCenter.MAX_CARD_LEVEL[hcard.star]);
			int level_new = Utils.getLevel(hcard.rule_exp,
					hero_to_update.exp_total + total_exp,
					DataCenter.MAX_CARD_LEVEL[hcard.star]);

			// The arrow and preview level appear only when the materials cross at least one level
			// boundary.
			if (level_old == level_new) {
				icon_arr.setVisible(false);
				hero_level[1].setVisible(false);
			} else {
				icon_arr.setVisible(true);
				hero_level[1].setVisible(true);
			}

			LogUtils.out("====levelchange: " + level_old
					+ "  " + level_new + "  "
					+ hcard.rule_hp + "  " +  Utils.getVarRL(hcard.rule_hp) * (level_new - level_old));

			// Each stat gain is the per-level increment from `getVarRL` times the levels gained,
			// truncated by the cast; zero levels gained gives +0.
			long hp = (long) (Utils.getVarRL(hcard.rule_hp) * (level_new - level_old));
			int atk = (int) (Utils.getVarRL(hcard.rule_atk) * (level_new - level_old));
			int speed = (int) (Utils.getVarRL(hcard.rule_speed) * (level_new - level_old));

			setProperty(1, level_new, hero_to_update.max_level, hp, atk, speed,
					Utils.getLevelProgress(hcard.rule_exp, hero_to_update.exp_total + total_exp, level_new, hero_to_update.max_level));

			ui_listener.notifyUIEvent(7, -1, 0, 0,
					0, null);
			changeToState(7);
		}
	}

	/**
	 * Back key handling, active only when the tutorial step is -1. It imitates a back-button tap
	 * when that button is visible and touchable, otherwise it sends event 0. It always consumes
	 * the key.
	 */
	@Override
	public boolean keyUp(int keyCode) {

		if (DoodleHelper.getInstance().getTutorialStep() == -1) {
			if (button_back != null && button_back.visible) {
				if (button_back.touchable == Touchable.enabled) {
					click(button_back, 1, 1);
				}
			} else {
				if (ui_listener != null) {
					ui_listener.notifyUIEvent(
							0, -1, -1, -1, -1,
							null);
				}
			}
		}
		return true;
	}

	@Override
	public void click(Actor actor, float x, float y) {

		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);

		// Tapping the hero card returns to state 6 and hands the listener the current hero id (or
		// -1) and the slot ids.
		if (actor == button_hero) {
			ui_listener.notifyUIEvent(6, 0,
					hero_to_update == null ? -1 : hero_to_update.hero_id, 0, 0,
					hero_to_eat);
			changeToState(6);
		} else if (actor == button_back) {
			if (state == 8) {
				ui_listener.notifyUIEvent(7, -1, 0,
						0, 0, null);
				changeToState(7);
			} else if (state == 7) {
				ui_listener.notifyUIEvent(6, 0,
						hero_to_update == null ? -1 : hero_to_update.hero_id, 0,
						0, hero_to_eat);
				changeToState(6);
			} else {
				ui_listener.notifyUIEvent(0, -1,
						0, 0, 0, null);
			}
		} else if (actor == button_hero_sort) {
			DialogSortHero dialog = (DialogSortHero) getScene()
					.getLeaveSceneListener()
					.getDialog(20);
			// The dialog needs the listener as a `MainProfileStage`, so this stage must be hosted
			// by one.
			dialog.setMainProfileStage((MainProfileStage) ui_listener);
			getScene().getLeaveSceneListener().popDialog(dialog, false);
		} else if (actor == button_update) {

			int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
			LogUtils.out("click button update: " + tutorial_step);
			// During tutorial steps 71 to 79 the coin check is skipped and the cost is charged
			// through `buyItem` instead.
			if (tutorial_step > 70 && tutorial_step < 80) {
				ItemManager.getInstance().buyItem(1, (int) total_coin_cost, null, null, null, null, null, false, null);
			} else {
				if (ItemManager.getInstance().getCoin() < total_coin_cost) {
					DialogWarning dialog = (DialogWarning) getScene()
							.getLeaveSceneListener()
							.getDialog(17);
					dialog.init(1,
							total_coin_cost, this);
					getScene().getLeaveSceneListener().popDialog(dialog, true);

					// Running out of coins during tutorial steps 70 to 85 marks step 70 shown and
					// ends the tutorial.
					if (tutorial_step >= 70 && tutorial_step <= 85) {
						GamePreferences.setTutorialShowed(70, true);
						DoodleHelper.getInstance().setTutorialStep(-1, 0);
					}
					return;
				}
			}

			// Input is blocked, both globally and on the button, until the reply arrives;
			// `socketCallBack` and `onUpdateHeroResult` re-enable it.
			getScene().getLeaveSceneListener().disableTouch(Touchable.disabled);
			button_update.setTouchable(Touchable.disabled);
			AudioController.getInstance().playSound(
					SoundContants.SOUND_ENHANCE_1);

			for (int i = 0; i < 5; i++) {
				if (hero_to_eat[i] != -1) {
					SpriteSequenceActor item = Textures.getInstance()
							.createSpriteSequenceActor(0);
					item.setPosition(button_to_add[i].x - 33,
							button_to_add[i].y - 37);
					item.setStayOnLastFrame(true);
					root_group.addActor(item);
					// All filled slots share one timeline: 1.2 seconds of absorb frames, then the
					// slots clear, then 0.2 seconds moving to the card and a 0.2 second fade. Only
					// slot 0 plays the second sound, so it is heard once.
					if (i == 0) {
						item.addAction(Actions.sequence(Actions.delay(1.2f),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										clearHeroEat(false);
									}
								}), Actions.moveTo(30, 380, 0.2f), Actions
										.run(new Runnable() {
											@Override
											public void run() {
												AudioController
														.getInstance()
														.playSound(
																SoundContants.SOUND_ENHANCE_2);
											}
										}), Actions.fadeOut(0.2f), Actions
										.removeActor()));
					} else {
						item.addAction(Actions.sequence(Actions.delay(1.2f),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										clearHeroEat(false);
									}
								}), Actions.moveTo(30, 380, 0.2f), Actions
										.fadeOut(0.2f), Actions.removeActor()));
					}
				}
			}
			// Particles start at 1.4 seconds, when the material sprites reach the hero card.
			getScene().scheduleRunnable(1.4f, new Runnable() {
				@Override
				public void run() {
					addParticle();
				}
			});
			{
				for (int i = 0; i < 5; i++) {
					// Snapshot for `onUpdateHeroResult`, whose later reset of the slots would
					// otherwise lose which heroes were sent.
					hero_to_eat_copy[i] = hero_to_eat[i];
					LogUtils.out("===update eat materials: " + hero_to_eat[i]);
				}
				DoodleHelper.getInstance().setTutorialStep(0, 1);

				// The step is read after the `setTutorialStep(0, 1)` call above, so this branch
				// depends on what that call leaves as the current step.
				if (DoodleHelper.getInstance().getTutorialStep() == 79) {
					is_animation_time_up = false;
					getScene().scheduleRunnable(2.2f, new Runnable() {
						@Override
						public void run() {
							if (is_socket_call_back) {
								DoodleHelper.getInstance().setTutorialStep(
										80, 0);
							} else {
								is_animation_time_up = true;
							}
						}
					});
				}

				socket_call_back = false;
				DoodleHelper.getInstance().disableTouch(Touchable.disabled);
				CardCommunication.getInstance().heroUpdate(
						hero_to_update.hero_id, hero_to_eat, this);
			}
		} else {
			// A tap on any add slot, once a hero is chosen, opens material selection in state 8
			// with the current ids.
			if (hero_to_update != null) {
				for (int i = 0; i < 5; i++) {
					if (actor == button_to_add[i]) {
						if (DoodleHelper.getInstance().getTutorialStep() == 73) {
							DoodleHelper.getInstance().setTutorialStep(
									74, 0);
						}

						ui_listener.notifyUIEvent(
								8, 0,
								hero_to_update.hero_id, 0, 0, hero_to_eat);
						changeToState(8);
						return;
					}
				}
			}

			// Remaining taps come from dialogs this stage registered as listener for. Id 7 follows
			// warn type 1 to stage 3 before dismissing dialog 17; id 17 only dismisses it.
			int button_id = ButtonUtils.getButtonUniqueId(actor);
			switch (button_id) {
			case 7:
				DialogWarning dialog = (DialogWarning) getScene()
						.getLeaveSceneListener().getDialog(
								17);
				int warn_type = dialog.getWarnType();
				if (warn_type == 1) {
					((MainScene) getScene()).changeToStage(
							3, 2, -1, null);
				}
				getScene().getLeaveSceneListener().dismissDialog(
						17);
				break;
			case 17:
				getScene().getLeaveSceneListener().dismissDialog(
						17);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Endless blink starting visible: fade to transparent, then back to opaque.
	 */
	private Action generateActions() {
		return Actions.forever(Actions.sequence(Actions.alpha(0f, time_alpha), Actions.alpha(1f, time_alpha)));
	}

	/**
	 * Opposite phase to `generateActions`: fade to opaque, then to transparent, so paired actors
	 * alternate.
	 */
	private Action generateActionsFore() {
		return Actions.forever(Actions.sequence(Actions.alpha(1f, time_alpha), Actions.alpha(0f, time_alpha)));
	}

}
