/*
 * Runs the hero evolve screen: pick a hero, fill its five material slots with other owned heroes,
 * then send an upgrade request and play the evolve animation. show() resets everything and enters
 * state 3. The surrounding UI reports the chosen hero through setHeroUpgradeId(), which fills the
 * two stat panels, auto-picks materials and enters state 4. Tapping a filled slot enters state 5,
 * and setHeroEat() writes the chosen hero into that slot. evolveHero() sends the request;
 * socketCallBack() passes the reply to onUpgradeResult(), which updates the inventory through
 * ItemManager.
 */
package com.ralvanix.cardgame.scene.profile;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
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
import com.ralvanix.cardgame.dialog.DialogFragmentFrom;
import com.ralvanix.cardgame.dialog.DialogSortHero;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.SpriteSequenceActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.Card;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.GameStage;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.ugly.HeroButtonActor;
import com.ralvanix.cardgame.ugly.HeroCardButtonActor;
import com.ralvanix.cardgame.ugly.TutorialImage;
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for its own buttons and for the warning dialogs it opens, and as the
 * socket callback for the upgrade request.
 */
public class ProfileUpgradeStage extends GameStage implements ButtonActor.ButtonClickListener, Communication.SocketCallBack{

	private Actor title_select, title_evolve, title_update;
	private ButtonActor button_evolve;
	private HeroCardButtonActor image_hero_evolve1;
	private HeroCardButtonActor image_hero_evolve2;
	
	/**
	 * The hero being evolved, or null after show() or an unknown id; most handlers in state 4 read
	 * it without a null check.
	 */
	private Hero hero_to_evolve = null;
	/**
	 * Hero ids chosen as materials, one per slot, with -1 meaning empty; clearHeroEat(true) resets
	 * all five to -1.
	 */
	private long hero_to_eat[] = new long[5];
	/**
	 * Snapshot of hero_to_eat taken when the request is sent; onUpgradeResult deletes exactly
	 * these ids from the inventory.
	 */
	private long hero_to_eat_copy[] = new long[5];
	/**
	 * Slot buttons parallel to hero_to_eat: index i shows and edits hero_to_eat[i].
	 */
	private HeroButtonActor button_to_add[] = new HeroButtonActor[5];
	
	private Group root_group = null;
	private XButtonActor button_back = null;
	
	/**
	 * In these four arrays, index 0 labels the current hero (left panel) and index 1 labels the
	 * evolved result (right panel).
	 */
	private BitmapFontActor[] hero_level = new BitmapFontActor[2];
	private BitmapFontActor[] hero_hp = new BitmapFontActor[2];
	private BitmapFontActor[] hero_atk = new BitmapFontActor[2];
	private BitmapFontActor[] hero_spd = new BitmapFontActor[2];

	private Sprite to_add_sprite;

	/**
	 * One of 3, 4 or 5 as listed at changeToState; the back button and slot clicks branch on it.
	 */
	private int state;
	private BitmapFontActor text_reason;
	/**
	 * Slot whose material is being replaced in state 5; it stays -1 until a filled slot is tapped,
	 * and setHeroEat writes into it.
	 */
	private int select_index = -1;
	/**
	 * These two flags settle the race between the 3.2 s tutorial timer and the server reply:
	 * whichever finishes second advances the tutorial to step 96.
	 */
	private boolean is_animation_time_up = false;
	private boolean is_socket_call_back = false;
	private XButtonActor button_hero_sort;
	private SpriteActor hero_sort;
	private Sprite hero_sort_type;
	private Sprite hero_sort_time;
	private Sprite hero_sort_star;
	private Sprite hero_sort_level;

	private TutorialImage tutorial_arrow;
	
	public ProfileUpgradeStage(Scene scene, float w, float h, SpriteBatch batch) {
		super(scene, w, h, batch);
	}

	@Override
	public void init() {
		// Builds the actors only once, so later show() calls reuse the same actors and only reset
		// their content.
		if(!initialized) {
			initialized = true;
			
			TextureAtlas xatlas = Textures.getInstance().getUITextureAtlas2();
			ImageActor bg1 = new ImageActor(xatlas.findRegion("bgupdate"));
			bg1.setPosition(0, 112);
			addActor(bg1);
			SpriteActor bg2 = new SpriteActor(xatlas.createSprite("bgup"));
			bg2.setPosition(0, 112);
			addActor(bg2);

			TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
			xatlas = Textures.getInstance().getUITextureAtlas2();
			ImageActor ttbg = new ImageActor(xatlas.findRegion("ttbg"));
			ttbg.setPosition(0, 552);
			addActor(ttbg);

			TextureRegion normal_region = atlas.findRegion("btbgs");
			button_back = Textures.getInstance().createXButtonActor(normal_region, 18, "btback");
			button_back.setButtonClickListener(this);
			button_back.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			button_back.setPosition(15, 573);
			addActor(button_back);
			
			button_hero_sort = Textures.getInstance().createXButtonActor(normal_region, 18, "textorderby");
			button_hero_sort.setButtonClickListener(this);
			button_hero_sort.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			button_hero_sort.setPosition(377, 573);
			addActor(button_hero_sort);
			
			hero_sort_type = atlas.createSprite("stype");
			hero_sort_time = atlas.createSprite("stime");
			hero_sort_star = atlas.createSprite("sstar");
			hero_sort_level = atlas.createSprite("slevel");
			
			hero_sort = new SpriteActor(hero_sort_type);
			hero_sort.setPosition(396, 540);
			addActor(hero_sort);

			// the titles
			title_evolve = Textures.getInstance().createActor(32, "ttevolve");
			title_select = Textures.getInstance().createActor(32, "ttselectmaterial");
			title_update = Textures.getInstance().createActor(32, "ttenhance");
			addActor(title_evolve);
			addActor(title_select);
			addActor(title_update);
			
			// createActor may return a SpriteActor or another actor type, and each kind needs its
			// own anchor, so all three titles share the position chosen here.
			if(title_evolve instanceof SpriteActor) {
				title_select.setPosition(0, 552);
				title_evolve.setPosition(0, 552);
				title_update.setPosition(0, 552);
			} else {
				title_select.setPosition(240, 632);
				title_evolve.setPosition(240, 632);
				title_update.setPosition(240, 632);
			}
			
			// --------- top part --------------
			root_group = new Group();
			
			TextureRegion addbk = atlas.findRegion("itembk");
			// Slot backgrounds sit 84 px apart starting at x=32, so slot 4 starts at 32+4*84=368;
			// each button below sits 1 px inside its background.
			for (int i = 0; i < 5; i++) {
				ImageActor actor = new ImageActor(addbk);
				actor.setPosition(32+i*84, 151);
				root_group.addActor(actor);
			}
			
			to_add_sprite = atlas.createSprite("btadd");
			Sprite head_bg = Textures.getInstance().getHeroHeadBgSprite(0);
			for(int i = 0; i < 5; i++) {
				button_to_add[i] = new HeroButtonActor(head_bg, null, null);
				button_to_add[i].setPosition(32+i*84+1, 152);
				button_to_add[i].setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
				button_to_add[i].setButtonClickListener(this);
				root_group.addActor(button_to_add[i]);
			}
			
			// evolve & info bk
			button_evolve = new ButtonActor(Textures.getInstance().getTextAtlas().findRegion("btevolve"));
			button_evolve.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
			button_evolve.setButtonClickListener(this);
			button_evolve.setPosition(169, 359);
			root_group.addActor(button_evolve);

			// Only the left card gets a listener and an explicit 150x187 size, which makes it the
			// tap target for re-picking the hero; the right card is display only.
			image_hero_evolve1 = new HeroCardButtonActor(Textures.getInstance().getHeroCardBgSprite(1), null, Textures.getInstance().getHeroHPRegion());
			image_hero_evolve1.setScale(0.78f);
			image_hero_evolve1.setWidth(150);
			image_hero_evolve1.setHeight(187);
			image_hero_evolve1.setButtonClickListener(this);
			image_hero_evolve1.setPosition(21, 356);
			image_hero_evolve2 = new HeroCardButtonActor(Textures.getInstance().getHeroCardBgSprite(1), null, Textures.getInstance().getHeroHPRegion());
			image_hero_evolve2.setScale(0.78f);
			image_hero_evolve2.setPosition(300, 356);

			ImageActor trans = new ImageActor(atlas.findRegion("arrevolve"));
			trans.setPosition(199, 445);
			root_group.addActor(trans);
			root_group.addActor(image_hero_evolve1);
			root_group.addActor(image_hero_evolve2);
			
			ImageActor info_bk1 = new ImageActor(atlas.findRegion("evoinfo"));
			ImageActor info_bk2 = new ImageActor(atlas.findRegion("evoinfo"));
			info_bk1.setPosition(33, 228);
			info_bk2.setPosition(270, 228);
			root_group.addActor(info_bk1);
			root_group.addActor(info_bk2);
			
			// stat backgrounds and icons
			for(int i = 0; i < 2; i++) {
				ImageActor back = new ImageActor(atlas.findRegion("upbg"));
				// Each row is drawn twice, 237 px apart: the left panel background starts at x=80
				// and the right one at x=317, with the icon 30 px further left.
				back.setPosition(i*237+80, 310);
				root_group.addActor(back);
				ImageActor hp = new ImageActor(atlas.findRegion("iconhp"));
				hp.setPosition(i*237+50, 310);
				root_group.addActor(hp);
			}

			for(int i = 0; i < 2; i++) {
				ImageActor back = new ImageActor(atlas.findRegion("upbg"));
				back.setPosition(i*237+80, 280);
				root_group.addActor(back);
				ImageActor atk = new ImageActor(atlas.findRegion("iconatk"));
				atk.setPosition(i*237+50, 280);
				root_group.addActor(atk);
			}

			for(int i = 0; i < 2; i++) {
				ImageActor back = new ImageActor(atlas.findRegion("upbg"));
				back.setPosition(i*237+80, 250);
				root_group.addActor(back);
				ImageActor spd = new ImageActor(atlas.findRegion("iconspd"));
				spd.setPosition(i*237+50, 250);
				root_group.addActor(spd);
			}
			
			BitmapFont font_pl = Textures.getInstance().getBitmapFont(1);
			BitmapFont font_tarjanyell = Textures.getInstance().getBitmapFont(4);
			hero_level[0] = new BitmapFontActor(font_tarjanyell, "", BitmapFont.HAlignment.LEFT);
			hero_level[1] = new BitmapFontActor(font_tarjanyell, "", BitmapFont.HAlignment.RIGHT);
			hero_level[1].setColor(0, 1, 0, 1);
			hero_level[0].setPosition(182, 514);
			hero_level[1].setPosition(290, 445);
			root_group.addActor(hero_level[0]);
			root_group.addActor(hero_level[1]);

			text_reason = new BitmapFontActor(font_tarjanyell, "", BitmapFont.HAlignment.LEFT);
			text_reason.setPosition(40, 195);
			root_group.addActor(text_reason);
			
			// Right-aligned values end at x=182 for the current hero and at x=419 for the evolved
			// hero, one row above each background.
			for(int i = 0; i < 2; i++) {
				hero_hp[i] = new BitmapFontActor(font_pl, "", BitmapFont.HAlignment.RIGHT);
				hero_hp[i].setPosition(i*237+182, 330);
				root_group.addActor(hero_hp[i]);
			}

			for(int i = 0; i < 2; i++) {
				hero_atk[i] = new BitmapFontActor(font_pl, "", BitmapFont.HAlignment.RIGHT);
				hero_atk[i].setPosition(i*237+182, 300);
				root_group.addActor(hero_atk[i]);
			}

			for(int i = 0; i < 2; i++) {
				hero_spd[i] = new BitmapFontActor(font_pl, "", BitmapFont.HAlignment.RIGHT);
				hero_spd[i].setPosition(i*237+182, 270);
				root_group.addActor(hero_spd[i]);
			}
			
			// Kept inside root_group, so it hides along with the upgrade view; setHeroUpgradeId
			// positions it over the first empty required slot.
			tutorial_arrow = new TutorialImage(atlas.createSprite("guidearrow"));
			root_group.addActor(tutorial_arrow);
			
			addActor(root_group);
		}
	}
	
	/**
	 * Maps sort type 0–3 to its indicator sprite; any other value leaves the indicator unchanged.
	 */
	public void setHeroSort(int type, boolean should_reset) {
		if(type == 0) {
			hero_sort.setSprite(hero_sort_type);
		} else if(type == 1) {
			hero_sort.setSprite(hero_sort_time);
		} else if(type == 2) {
			hero_sort.setSprite(hero_sort_star);
		} else if(type == 3) {
			hero_sort.setSprite(hero_sort_level);
		}
	}
	
	// 3: select hero, 4: upgrade main view, 5: select material
	public void changeToState(int s) {
		// Any other value of s only updates state without changing visibility.
		state = s;
		switch(state) {
		case 3:
			title_select.setVisible(false);
			title_evolve.setVisible(false);
			Utils.addActorFadeInAction(title_update, true);
			Utils.addActorFadeInAction(button_back, true);
			Utils.addActorFadeInAction(button_hero_sort, true);
			Utils.addActorFadeInAction(hero_sort, true);
			// States 3 and 5 hide the whole upgrade panel while the hero list is shown and fade in
			// the title, back and sort controls.
			root_group.visible = false;
			break;
		case 4:
			title_select.setVisible(false);
			title_update.setVisible(false);
			// Clears pending fade actions so the upgrade view appears at once; the sort controls
			// are hidden because there is no list in this state.
			Utils.clearAllActions(title_evolve, true);
			Utils.clearAllActions(button_back, true);
			Utils.clearAllActions(root_group, true);
			root_group.setVisible(true);
			button_hero_sort.setVisible(false);
			hero_sort.setVisible(false);
			break;
		case 5:
			title_evolve.setVisible(false);
			title_update.setVisible(false);
			Utils.addActorFadeInAction(title_select, true);
			Utils.addActorFadeInAction(button_back, true);
			Utils.addActorFadeInAction(button_hero_sort, true);
			Utils.addActorFadeInAction(hero_sort, true);
			root_group.visible = false;
		}
	}
	
	@Override
	public boolean keyUp(int keycode) {
		// Back key is ignored during a tutorial (step other than -1) and always consumed; it
		// replays a back-button click only when that button is visible and touchable, otherwise it
		// sends UI event 0 directly.
		if(DoodleHelper.getInstance().getTutorialStep() == -1) {
			if(button_back != null && button_back.visible) {
				if(button_back.touchable == Touchable.enabled) {
					click(button_back, 1, 1);
				}
			} else {
				if(ui_listener != null)
					ui_listener.notifyUIEvent(0, -1, -1, -1, -1, null);
			}
		}
		return true;
	}
	
	@Override
	public void click(Actor actor, float x, float y) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		// Back steps out one level: material selection returns to the upgrade view, the upgrade
		// view returns to hero selection with the current hero id (or -1), and hero selection
		// sends event 0.
		if(actor == button_back) {
			if(state == 5) {
				ui_listener.notifyUIEvent(4, -1, 0, 0, 0, null);
				changeToState(4);
			} else if(state == 4) {
				ui_listener.notifyUIEvent(3, 0, (hero_to_evolve == null) ? -1 : hero_to_evolve.hero_id, -1, -1, null);
				changeToState(3);
			} else {
				ui_listener.notifyUIEvent(0, -1, 0, 0, 0, null);
			}
		} else if(actor == image_hero_evolve1) {
			ui_listener.notifyUIEvent(3, 0, (hero_to_evolve == null) ? -1 : hero_to_evolve.hero_id, -1, -1, null);
			changeToState(3);
		} else if(actor == button_hero_sort) {
			// The sort dialog is handed the listener cast to MainProfileStage, so this stage only
			// works when hosted by that stage.
			DialogSortHero dialog = (DialogSortHero) getScene().getLeaveSceneListener().getDialog(20);
			dialog.setMainProfileStage((MainProfileStage) ui_listener);
			getScene().getLeaveSceneListener().popDialog(dialog, false);
		} else if(actor == button_evolve) {
			// During tutorial steps 90–109 the leader point check is skipped; otherwise a failing
			// check shows warning type 23, whose confirm button (id 16 below) still calls
			// evolveHero.
			int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
			if(tutorial_step >= 90 && tutorial_step < 110
					|| !ItemManager.getInstance().leaderPointProblem(hero_to_evolve)) {
				evolveHero();
			} else {
				DialogWarning dialog = (DialogWarning) DoodleHelper.getInstance().getDialog(17);
				dialog.init(23, -1, this);
				DoodleHelper.getInstance().popDialog(dialog, true);
			}
		} else {
			// Slot taps are handled only when a hero with a card is loaded; each matching slot
			// returns, so slot clicks never reach the dialog-button switch below.
			Card evolve_card = null;
			if(hero_to_evolve != null)
				evolve_card = hero_to_evolve.getCard();
			if(evolve_card != null) {
				for(int i = 0; i < 5; i++) {
					if(actor == button_to_add[i]) {
						// A slot with no required material (-1) does nothing. A filled slot opens
						// material selection with the current picks, and an empty required slot
						// opens the dialog showing where that card is obtained.
						if(evolve_card.evolve_card[i] != -1) {
							if(hero_to_eat[i] != -1) {
								select_index = i;
								ui_listener.notifyUIEvent(5, 0, hero_to_evolve.hero_id, i, evolve_card.evolve_card[i], hero_to_eat);
								changeToState(5);
								return;
							} else {
								DialogFragmentFrom dialog = (DialogFragmentFrom) getScene().getLeaveSceneListener().getDialog(45);
								dialog.init((MainScene)getScene(), evolve_card.evolve_card[i], false, -1, -1);
								getScene().getLeaveSceneListener().popDialog(dialog, false);
							}
						}
						return;
					}
				}
			}
			
			// The remaining clicks come from dialogs opened with this stage as listener: ids 7 and
			// 17 only close dialog 17, and id 16 confirms according to its warn type.
			int button_id = ButtonUtils.getButtonUniqueId(actor);
			switch(button_id) {
			case 7:
			case 17:
				getScene().getLeaveSceneListener().dismissDialog(17);
				break;
			case 16:
			{
				DialogWarning dialog = (DialogWarning) getScene().getLeaveSceneListener().getDialog(17);
				int warn_type = dialog.getWarnType();
				if(warn_type == 1) {
					((MainScene)getScene()).changeToStage(MainScene.STAGE_SHOP, 2, -1, null);
				} else if(warn_type == 23) {
					evolveHero();
				}
				getScene().getLeaveSceneListener().dismissDialog(17);
				break;
			}
			}
		}
	}

	@Override
	public void socketCallBack(Communication.RequestMessage request, Communication.ResponseMessage response) {
		try {
			// Re-enables touch first, undoing the block set by evolveHero before the request was
			// sent.
			DoodleHelper.getInstance().disableTouch(Touchable.enabled);
			if(request.api == 4) {
				CardProto.CCHeroUpgradeResponse _res = CardProto.CCHeroUpgradeResponse.parseFrom(response.content);
				CardProto.CCStatus status = _res.getStatus();
				// A status of 0 marks failure; the failure result is shown only when
				// handleSocketError does not take over the error itself.
				if(status.getStatus() == 0) {
					String err_reason = status.getErrorReason();
					LogUtils.out("=== upgrade hero error: " + err_reason);
					if(!DoodleHelper.getInstance().handleSocketError(request.api, err_reason)) {
						if(err_reason != null && err_reason.equals("err_select_hero_not_exist")) {
						}
						onUpgradeResult(null, false);
					}
				} else {
					// On success the response carries the upgraded hero, which replaces the old
					// one in the inventory.
					onUpgradeResult(new Hero(_res.getUpgradeHero()), true);
				}
			}
		} catch (Exception e) {
			// Parse or handling errors are printed and swallowed, so no result handler runs in
			// that case.
			e.printStackTrace();
		}
	}
	
	private void evolveHero() {
		// Blocks touch on the scene for the whole animation; onUpgradeResult lifts this block
		// again.
		getScene().getLeaveSceneListener().disableTouch(Touchable.disabled);
		
		for(int i = 0; i < 5; i++) {
			// The copy matters because the success path resets hero_to_eat through
			// clearHeroEat(true).
			hero_to_eat_copy[i] = hero_to_eat[i];
			LogUtils.out("=== upgrade eat materials:" + hero_to_eat[i]);
		}

		// add animation effect
		for(int i = 0; i < 5; i++) {
			// Only slots with a positive id get the absorb effect; -1 marks an empty slot.
			if(hero_to_eat[i] > 0) {
				SpriteSequenceActor item = Textures.getInstance().createSpriteSequenceActor(0);
				item.setStayOnLastFrame(false);
				item.setPosition(((HeroButtonActor)button_to_add[i]).x - 33, ((HeroButtonActor)button_to_add[i]).y - 37);
				root_group.addActor(item);
			}
		}
		
		SpriteSequenceActor item = Textures.getInstance().createSpriteSequenceActor(1);
		item.setPosition(60, 380);
		item.setScale(3.64f);
		// At 1 s this effect fades, plays the first sound and clears the slot images while keeping
		// the ids, which are still needed for the request and the copy.
		item.addAction(Actions.sequence(Actions.delay(1f), Actions.fadeOut(0.1f), Actions.run(new Runnable() {
			
			@Override
			public void run() {
				AudioController.getInstance().playSound(SoundContants.SOUND_EVOLVE_1);
				clearHeroEat(false);
			}
		}), Actions.removeActor()));
		root_group.addActor(item);
		
		item = Textures.getInstance().createSpriteSequenceActor(2);
		item.setPosition(325, 390);
		item.setScale(5.12f);
		item.start(false);
		final SpriteSequenceActor item2 = item;
		// The second effect starts paused, restarts at 1.1 s with the second sound, and is removed
		// at about 2.3 s.
		item2.addAction(Actions.sequence(Actions.delay(1.1f), Actions.run(new Runnable() {
			
			@Override
			public void run() {
				AudioController.getInstance().playSound(SoundContants.SOUND_EVOLVE_2);
				item2.start(true);
			}
		}), Actions.delay(1.1f), Actions.fadeOut(0.1f), Actions.removeActor()));
		root_group.addActor(item2);
		// Dims the current card from 0.8 s to 1.1 s, and brightens the grey result card at 2.0–2.2
		// s, timed with the flash at 2.2 s.
		image_hero_evolve1.addAction(Actions.sequence(Actions.delay(0.8f), Actions.color(new Color(0.5f, 0.5f, 0.5f, 1), 0.3f)));
		image_hero_evolve2.addAction(Actions.sequence(Actions.delay(2f), Actions.color(Color.WHITE, 0.2f)));
		
		SpriteActor item1 = new SpriteActor(Textures.getInstance().getDialogAtlas().createSprite("xcard"));
		item1.getColor().a = 0;
		item1.setScale(0.72f, 0.72f);
		item1.setOrigin(96, 0);
		item1.setPosition(279, 362);
		item1.addAction(Actions.sequence(Actions.delay(2.2f), Actions.fadeIn(0.1f), Actions.fadeOut(0.1f), Actions.removeActor()));
		root_group.addActor(item1);
		
		// If this call leaves the tutorial at step 95, it waits 3.2 s so the animation can finish
		// before step 96; the timer advances only if the reply has already arrived, otherwise
		// onUpgradeResult does it.
		DoodleHelper.getInstance().setTutorialStep(0, 1);
		if(DoodleHelper.getInstance().getTutorialStep() == 95) {
			GamePreferences.setTutorialShowed(90, true);
			is_animation_time_up = false;
			getScene().scheduleRunnable(3.2f, new Runnable() {
				@Override
				public void run() {
					if(is_socket_call_back) {
						DoodleHelper.getInstance().setTutorialStep(96, 0);
					} else {
						is_animation_time_up = true;
					}
				}
			});
		}
		
		DoodleHelper.getInstance().disableTouch(Touchable.disabled);
		// Sends the hero id, the id of the evolved card and the slot ids; ids that are still -1
		// are sent as they are.
		CardCommunication.getInstance().heroUpgrade(hero_to_evolve.hero_id, DataCenter.getCard(hero_to_evolve.card_index).evolve_id, hero_to_eat, this);
	}
	
	public void onUpgradeResult(Hero hero, boolean success) {
		// Re-enables scene touch before showing either outcome.
		getScene().getLeaveSceneListener().disableTouch(Touchable.enabled);
		
		// upgrade hero & remove materials
		if(!success) { // upgrade failed
			LogUtils.out("===upgrade hero failed!!!");
			// On failure the stage shows warning 8, moves tutorial step 95 back to 90, and reloads
			// the same hero so the slots and the auto-pick are rebuilt from the current inventory.
			DialogWarning dialog = (DialogWarning) getScene().getLeaveSceneListener().getDialog(17);
			dialog.init(8, 0, this);
			getScene().getLeaveSceneListener().popDialog(dialog, true);
			
			if(DoodleHelper.getInstance().getTutorialStep() == 95) {
				DoodleHelper.getInstance().setTutorialStep(90, 0);
			}
			
			setHeroUpgradeId(hero_to_evolve.hero_id);
		} else {
			LogUtils.out("===upgrade hero success!!!");
			// The tutorial advances here only if the 3.2 s timer has already fired; otherwise the
			// timer does it when it runs.
			if(is_animation_time_up && DoodleHelper.getInstance().getTutorialStep() == 95) {
				DoodleHelper.getInstance().setTutorialStep(96, 0);
			}
			// Replaces the hero first, then removes the materials listed in the snapshot, before
			// the live slot array is cleared.
			ItemManager.getInstance().replaceHero(hero);
			ItemManager.getInstance().deleteHero(hero_to_eat_copy);
			(hero_to_evolve) = hero;
			clearHeroEat(true);
			// Blanks the left panel (level hidden, stats 0) and disables evolve, so a second
			// upgrade needs the hero to be picked again.
			setProperty(0, -1, 0, 0, 0, 0);
			
			button_evolve.setTouchable(Touchable.disabled);
			
			is_socket_call_back = true;
		}
	}
	
	private void setProperty(int order, int level, int maxlevel, long hp, int atk, int spd) {
		// Passing -1 as the level hides the label; for example, level 30 of 30 shows "LV 30/30".
		if(level == -1) {
			hero_level[order].setVisible(false);
		} else {
			hero_level[order].setVisible(true);
			hero_level[order].setText("LV " + level + "/" + maxlevel);
		}
		hero_hp[order].setText(hp + "");
		hero_atk[order].setText(atk + "");
		hero_spd[order].setText(spd + "");
	}

	public void setHeroUpgradeId(long id) {
		LogUtils.out("hero upgrade id: " + id);
		// An id missing from the map leaves hero_to_evolve null and only disables the evolve
		// button; no state change happens.
		HashMap<Long, Hero> hero_map = ItemManager.getInstance().getHeroIdMap();
		hero_to_evolve = hero_map.get(id);
		
		if(hero_to_evolve == null) {
			button_evolve.touchable = Touchable.disabled;
		} else {
			// The target is the card named by the hero card's evolve_id; if that card is missing,
			// nothing on screen changes.
			Card hcard = DataCenter.getCard(DataCenter.getCard(hero_to_evolve.card_index).evolve_id);
			if(hcard != null) {
				image_hero_evolve1.getColor().a = 1;
				
				setProperty(0, hero_to_evolve.level, hero_to_evolve.max_level, hero_to_evolve.hp, hero_to_evolve.atk, hero_to_evolve.speed);
				// The result panel shows a fresh level 1 with the target card's base stats and the
				// level cap for its star count.
				setProperty(1, 1, DataCenter.MAX_CARD_LEVEL[hcard.star], hcard.init_hp, hcard.init_atk, hcard.init_speed);
				
				// Yellow marks a hero at its level cap, red one below it; the left card image gets
				// the same flag.
				if(hero_to_evolve.level == hero_to_evolve.max_level) {
					hero_level[0].setColor(1, 1, 0, 1);
				} else {
					hero_level[0].setColor(1, 0, 0, 1);
				}

				image_hero_evolve1.setHero(hero_to_evolve.card_index, (hero_to_evolve.level == hero_to_evolve.max_level), false);
				image_hero_evolve2.setHero(hcard.card_id, false, false);
				image_hero_evolve2.setColor(0.5f, 0.5f, 0.5f, 1);

				Card base = hero_to_evolve.getCard();

				// Clears the old picks before auto-filling, so every slot starts at -1.
				clearHeroEat(true);

				// Each slot shows the card it requires and starts tinted; an auto-filled slot is
				// turned full white.
				for(int i = 0; i < 5; i++) {
					button_to_add[i].setCardIndex(false, false, base.evolve_card[i]);
					button_to_add[i].setColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, 1);
				}

				ArrayList<Hero> hero_list = ItemManager.getInstance().getHeroList();
				
				int flag = -1; // -1: no blocked material; 1: material protected; 2: material locked
				
				// Auto-pick: each other owned hero goes into the first empty slot requiring its
				// card. For example, with required cards {12, 12, -1, -1, -1} and two free heroes
				// of card 12, the first hero fills slot 0 and the second fills slot 1.
				for(int i = 0, n = hero_list.size(); i < n; i++) {
					Hero item = hero_list.get(i);
					if(item == null || item.hero_id == hero_to_evolve.hero_id) continue;
					
					for(int j = 0; j < 5; j++) {
						// The inner break means one hero fills at most one slot, and a blocked
						// hero stops being checked for the remaining slots.
						if(base.evolve_card[j] != -1 && hero_to_eat[j] == -1 && item.card_index == base.evolve_card[j]) {
							LogUtils.out("====get eat hero id:" + item.protect_level);
							// Protect levels 0 or below, or exactly 3, may be eaten, unless the
							// hero is locked. Blocked heroes set flag, and the last blocked hero
							// found decides the reason shown.
							if(item.protect_level <= 0 || item.protect_level == 3) {
								// choose
								if(item.locked) {
									flag = 2;
									break;
								}
								hero_to_eat[j] = item.hero_id;
								button_to_add[j].setColor(1, 1, 1, 1);
								break;
							} else {
								flag = 1;
								break;
							}
						}
					}
				}
				Touchable touchable;
				// Evolve is allowed only at the level cap and with every required slot filled; the
				// loop below disables it at the first empty required slot.
				if(hero_to_evolve.level == hero_to_evolve.max_level) {
					touchable = Touchable.enabled;
				} else {
					touchable = Touchable.disabled;
				}
				LogUtils.out("===" + hero_to_evolve.level + "  " + hero_to_evolve.max_level);
				
				tutorial_arrow.setVisible(false);
				for(int i = 0; i < 5; i++) {
					LogUtils.out("=== " + base.evolve_card[i] + "  " + hero_to_eat[i]);
					if(base.evolve_card[i] == -1 || hero_to_eat[i] != -1) continue;
					touchable = Touchable.disabled;
					tutorial_arrow.setOffsets(3, button_to_add[i], -18, 40, 20);
					tutorial_arrow.setVisible(true);
					break;
				}
				
				// The reason text appears whenever evolve stays disabled; flag -1 shows reason 0
				// even when the cause is that the hero is below its level cap.
				if(touchable == Touchable.enabled) {
					text_reason.setVisible(false);
				} else {
					text_reason.setVisible(true);
					if(flag == -1) {
						text_reason.setText(LocaleManager.getString("UPGRADE_REASON_0"));
					} else if(flag == 2) {
						text_reason.setText(LocaleManager.getString("UPGRADE_REASON_1"));
					} else if(flag == 1) {
						text_reason.setText(LocaleManager.getString("UPGRADE_REASON_2"));
					}
				}
				
				button_evolve.setTouchable(touchable);

				// Notifies the listener first, then switches to the upgrade view.
				ui_listener.notifyUIEvent(4, -1, -1, -1, -1, null);
				changeToState(4);
			}
		}
	}
	
	public void clearHeroEat(boolean clear_ids) {
		// Always resets every slot image to the add sprite; the ids are cleared only when
		// clear_ids is true, which lets the animation hide the slots while the request still uses
		// the ids.
		for(int i = 0; i < 5; i++) {
			button_to_add[i].setCardIndex(false, false, -1);
			button_to_add[i].setBackgroundSprite(to_add_sprite);
		}
		if(clear_ids) {
			for(int i = 0; i < 5; i++) {
				hero_to_eat[i] = -1;
			}
		}
	}

	public void setHeroEat(long id) {
		// A hero that ItemManager refuses to let be eaten is only logged, and the screen stays in
		// material selection.
		if(!ItemManager.getInstance().canHeroBeEat(id)) {
			LogUtils.out("upgrade eat material: the hero id protected!");
		} else {
			Hero hero = ItemManager.getInstance().getHeroById(id);
			if(hero != null) {
				// An unknown id leaves the slot unchanged, but the screen still returns to the
				// upgrade view.
				hero_to_eat[select_index] = hero.hero_id;
			}
			ui_listener.notifyUIEvent(4, -1, 0, 0, 0, null);
			changeToState(4);
		}
	}
	
	@Override
	public void show(int extra, long bubble, Object data, boolean show_action) {
		// Applies the saved sort type and resets to an empty selection before entering hero
		// selection.
		super.show(extra, bubble, data, show_action);
		
		setHeroSort(GamePreferences.getSortType(), false);
		
		hero_to_evolve = null;
		// Values -1 and -2 are passed to setHero for the two cards, so no hero is chosen on either
		// side.
		image_hero_evolve1.setHero(-1, false, false);
		image_hero_evolve2.setHero(-2, false, false);
		button_evolve.setTouchable(Touchable.disabled);
		clearHeroEat(true);

		// Tutorial listeners are notified after the stage is in state 3, so they see the reset
		// state.
		ui_listener.notifyUIEvent(3, 0, 0, 0, 0, null);
		changeToState(3);
		
		DoodleHelper.getInstance().notifyTutorialStepListeners();
	}

}
