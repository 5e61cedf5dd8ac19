/*
 * Builds and runs a shop screen with three panels: a main menu of six buttons over a scrolling
 * news box, a coin purchase grid and a diamond purchase grid. init must run first, because
 * changeToState, keyUp and click use the groups and button arrays that init creates. show picks
 * the starting panel through changeToState. click sends each touch to a panel switch, a purchase
 * request through Gdx.app.doOtherStuff, an unlock notice, or notifyUIEvent, which opens dialogs or
 * switches panel. The state field records the panel last shown, and keyUp uses it to go back to
 * the main menu.
 */
package com.ralvanix.cardgame.scene.shop;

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
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogBuyStrength;
import com.ralvanix.cardgame.dialog.DialogSlot;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ItemImageActor;
import com.ralvanix.cardgame.engine.actor.ItemTextActor;
import com.ralvanix.cardgame.engine.actor.NinePatchActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.TextActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.GameStage;
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

public class MainShopStage extends GameStage implements GameStage.UICallBack,
		ButtonActor.ButtonClickListener {

	/**
	 * Panel codes for changeToState; show passes its extra argument straight through, and the
	 * switch there has no default, so any other value leaves all three panels hidden.
	 */
	public static final int STATE_MAIN = 0;
	public static final int STATE_BUY_DIAMOND = 1;
	public static final int STATE_BUY_COIN = 2;
	
	/**
	 * Each purchase panel is a top-level group holding a fixed background plus an inner group
	 * (coin_group, diamond_group) whose contents fade in when the panel opens.
	 */
	private Group main_coin_group;
	private Group main_diamond_group;
	private Group main_shop_group;
	private Group coin_group;
	private Group diamond_group;
	
	/**
	 * Sizes the button arrays and also offsets the diamond purchase codes and price-table indexes
	 * past the six coin entries.
	 */
	private static final int MAX_BUTTONS = 6;
	/**
	 * Holds the last value given to changeToState; it stays zero, which is STATE_MAIN, until the
	 * first call.
	 */
	private int state;
	private ButtonActor[] coin_button = new ButtonActor[MAX_BUTTONS];
	private SpriteActor[] coin_icon = new SpriteActor[6];
	private TextActor[] coin_count = new TextActor[MAX_BUTTONS];
	private BitmapFontActor[] coin_price = new BitmapFontActor[MAX_BUTTONS];
	private ButtonActor[] diamond_button = new ButtonActor[MAX_BUTTONS];
	private SpriteActor[] diamond_icon = new SpriteActor[6];
	private TextActor[] diamond_count = new TextActor[MAX_BUTTONS];
	private BitmapFontActor[] diamond_price = new BitmapFontActor[MAX_BUTTONS];

	private XButtonActor button_coin_back;
	private XButtonActor button_diamond_back;
	private XButtonActor[] button_main = new XButtonActor[MAX_BUTTONS];
	private ImageActor[] button_lock = new ImageActor[MAX_BUTTONS];
	private ItemTextActor news_content;
	
	private Actor title_main, title_coin, title_diamond;
	
	/**
	 * Holds x,y pairs for the six main buttons and their lock overlays, read as pos[i*2] and
	 * pos[i*2+1]; for example, button 3 sits at (245, 218). The layout is two columns and three
	 * rows spaced 76 apart.
	 */
	private float[] pos = new float[] {
			24, 294, 
			245, 294,
			24, 218,
			245, 218,
			24, 142,
			245, 142
	};
	
	public MainShopStage(Scene scene, float width, float height,
						 SpriteBatch batch) {
		super(scene, width, height, batch);
	}

	/**
	 * Handles any key regardless of keycode: off the main panel it returns to main without
	 * animation and returns true to consume the key; on the main panel it returns false so the key
	 * passes on.
	 */
	public boolean keyUp(int keycode) {
		boolean tag = false;
		if (state != STATE_MAIN) {
			changeToState(STATE_MAIN, false);
			tag = true;
		}

		return tag;
	}

	/**
	 * Hides all three panels before showing one, so exactly one is visible for the three known
	 * states. Without animation the main group is not slid in; only its title fades.
	 */
	private void changeToState(int state, boolean animation) {
		this.state = state;
		main_shop_group.visible = false;
		main_coin_group.visible = false;
		main_diamond_group.visible = false;
		switch (state) {
		case STATE_MAIN:
			if (animation) 
				Utils.addActorSlideInAction(main_shop_group, true);
			else
				Utils.addActorFadeInAction(title_main, true);
			// The lock on buttons 2 and 3 is recomputed on every entry to the main panel, so a
			// level reached elsewhere takes effect the next time this panel opens; click applies
			// the same threshold of 5.
			if (ItemManager.getInstance().getLevel() < 5) {
				button_main[2].setColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, 1);
				button_main[3].setColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, 1);
				button_lock[2].setVisible(true);
				button_lock[3].setVisible(true);
			} else {
				button_main[2].setColor(1, 1, 1, 1);
				button_main[3].setColor(1, 1, 1, 1);
				button_lock[2].setVisible(false);
				button_lock[3].setVisible(false);
			}
			main_shop_group.visible = true;
			break;
		case STATE_BUY_COIN:
			main_coin_group.visible = true;
			Utils.addActorFadeInAction(coin_group, true);
			break;
		case STATE_BUY_DIAMOND:
			main_diamond_group.visible = true;
			Utils.addActorFadeInAction(diamond_group, true);
			break;
		}
	}

	/**
	 * Creates the three panel groups in the order main, coin, diamond. All of them stay visible
	 * until changeToState first runs, with later groups drawn over earlier ones.
	 */
	public void init() {
		TextureAtlas xatlas = Textures.getInstance().getUITextureAtlas2();
		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();

		main_shop_group = new Group();
		addActor(main_shop_group);
		
		ImageActor bg = new ImageActor(xatlas.findRegion("bgmain"));
		bg.setPosition(0, 112);
		main_shop_group.addActor(bg);
		
		ImageActor ttbg = new ImageActor(xatlas.findRegion("ttbg"));
		ttbg.setPosition(0, 552);
		main_shop_group.addActor(ttbg);
		
		// The title actor's type decides its placement: a SpriteActor goes at the title bar
		// origin, and any other actor goes at (240, 632).
		title_main = Textures.getInstance().createActor(32, "ttshop");
		if (title_main instanceof SpriteActor)
			title_main.setPosition(0, 552);
		else
			title_main.setPosition(240, 632);
		main_shop_group.addActor(title_main);
		
		// init menu button
		TextureRegion normal_region1 = atlas.findRegion("btbgb");
		TextureRegion normal_region2 = atlas.findRegion("btbgb2");
		for (int i = 0; i < MAX_BUTTONS; i++) {
			// Only button 3 gets the btbgb2 background; the other five use btbgb.
			if (i != 3) {
				button_main[i] = Textures.getInstance()
						.createXButtonActor(normal_region1, 18, "btshop"+i);
			} else {
				button_main[i] = Textures.getInstance()
						.createXButtonActor(normal_region2, 18, "btshop"+i);
			}
			// These ids run from 1 to 6. click still finds main buttons by comparing references
			// and maps index i to UI event i + 7.
			button_main[i].unique_id = i + 1;
			button_main[i].setButtonClickListener(this);
			button_main[i].setTouchColor(Var.touch_rgb, Var.touch_rgb,
					Var.touch_rgb);
			button_main[i].setPosition(pos[i*2], pos[i*2+1]);
			main_shop_group.addActor(button_main[i]);
		}

		//lock button
		TextureRegion region = atlas.findRegion("mainlock2");
		// All six lock overlays start hidden, and changeToState only ever toggles those at indexes
		// 2 and 3.
		for (int i = 0; i < MAX_BUTTONS; i++) {
			button_lock[i] = new ImageActor(region);
			button_lock[i].setPosition(pos[i*2], pos[i*2+1]);
			button_lock[i].setVisible(false);
			main_shop_group.addActor(button_lock[i]);
		}

		NinePatchActor news_background = new NinePatchActor(
				atlas.createPatch("shopback"), 431, 160);
		news_background.setPosition(24.5f, 371);
		main_shop_group.addActor(news_background);
		
		ImageActor scrollb = new ImageActor(atlas.findRegion("scrollb"));
		scrollb.setPosition(449, 375);
		main_shop_group.addActor(scrollb);
		
		// The news list scrolls vertically inside the nine-patch frame and holds an image followed
		// by news_content, whose text starts empty.
		ScrollVGroup news_group = new ScrollVGroup(1);
		news_group.setDragXEnabled(false);
		news_group.setBound(30, 375, 420, 153);
		news_group.setSideBar(atlas.findRegion("scrollbar"), null, 2);
		main_shop_group.addActor(news_group);
		
		{
			ItemImageActor temp_actor = new ItemImageActor(
					Textures.getInstance().getDialogAtlas().findRegion("news1"));
			news_group.pushItem(temp_actor);
	
			news_content = new ItemTextActor(
					Textures.getInstance().getBitmapFont(1),
					"", 416);
			
			news_group.pushItem(news_content);
		}

		// This one ad-free sprite is shared by the badge actors on both purchase grids.
		Sprite adsfree = atlas.createSprite("adfree");
		// init coin shop
		main_coin_group = new Group();
		addActor(main_coin_group);
		
		ImageActor bg1 = new ImageActor(xatlas.findRegion("bgmain"));
		bg1.setPosition(0, 112);
		main_coin_group.addActor(bg1);
		
		coin_group = new Group();
		main_coin_group.addActor(coin_group);
		
		ImageActor ttbg1 = new ImageActor(xatlas.findRegion("ttbg"));
		ttbg1.setPosition(0, 552);
		coin_group.addActor(ttbg1);
		
		title_coin = Textures.getInstance().createActor(32, "ttshop");

		if (title_coin instanceof SpriteActor)
			title_coin.setPosition(0, 552);
		else
			title_coin.setPosition(240, 632);
		coin_group.addActor(title_coin);
		
		button_coin_back = Textures.getInstance()
				.createXButtonActor(atlas.findRegion("btbgs"), 18, "btback");
		button_coin_back.setButtonClickListener(this);
		button_coin_back.setTouchColor(Var.touch_rgb, Var.touch_rgb,
				Var.touch_rgb);
		button_coin_back.setPosition(15, 573);
		coin_group.addActor(button_coin_back);

		TextureRegion normal_region = atlas.findRegion("bgitemshop");
		for (int i = 0; i < coin_button.length; i++) {
			coin_button[i] = new ButtonActor(normal_region);
			// Places tiles by column i%2 and row i/2; for example, i = 3 gives x = 22 + 225 = 247
			// and y = 405 - 130 = 275.
			coin_button[i].setPosition(22 + i%2*225, 405-(i/2)*130);
			coin_button[i].setButtonClickListener(this);
			coin_button[i].setTouchColor(Var.touch_rgb, Var.touch_rgb,
					Var.touch_rgb);
			coin_group.addActor(coin_button[i]);
		}
		for (int i = 0; i < coin_icon.length; i++) {
			coin_icon[i] = new SpriteActor(atlas.createSprite("c"+i));
			coin_icon[i].setPosition(32 + i%2*225, 455-(i/2)*130);
			coin_group.addActor(coin_icon[i]);
		}
		
		// The loop starts at 1, so the first tile in the grid gets no ad-free badge.
		for (int i = 1; i < coin_icon.length; i++) {
			SpriteActor adsx = new SpriteActor(adsfree);
			adsx.setPosition(32 + i%2*225, 413-(i/2)*130);
			coin_group.addActor(adsx);
		}

		BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
		BitmapFont font_b = Textures.getInstance().getBitmapFont(5);
		for (int i = 0; i < coin_count.length; i++) {
			// The coin labels read buy_count[0..5] and buy_price[0..5]; the diamond labels below
			// read entries 6 to 11 of the same tables.
			coin_count[i] = new TextActor(font_a, DoodleHelper.buy_count[i]
					+ " " + LocaleManager.getString("SHOP_COIN"),
					BitmapFont.HAlignment.RIGHT);
			coin_count[i].setTextWidth(100);
			coin_count[i].setPosition(165 + i%2*225, 519-(i/2)*130);
			coin_group.addActor(coin_count[i]);
		}
		for (int i = 0; i < coin_price.length; i++) {
			coin_price[i] = new BitmapFontActor(font_b, "$"
					+ DoodleHelper.buy_price[i], BitmapFont.HAlignment.RIGHT);
			coin_price[i].setPosition(210 + i%2*225, 445-(i/2)*130);
			coin_group.addActor(coin_price[i]);
		}

		// init diamond shop
		main_diamond_group = new Group();
		addActor(main_diamond_group);
		
		ImageActor bg2 = new ImageActor(xatlas.findRegion("bgmain"));
		bg2.setPosition(0, 112);
		main_diamond_group.addActor(bg2);
		
		diamond_group = new Group();
		main_diamond_group.addActor(diamond_group);
		
		ImageActor ttbg2 = new ImageActor(xatlas.findRegion("ttbg"));
		ttbg2.setPosition(0, 552);
		diamond_group.addActor(ttbg2);
		
		title_diamond = Textures.getInstance().createActor(32, "ttshop");
		if (title_diamond instanceof SpriteActor)
			title_diamond.setPosition(0, 552);
		else
			title_diamond.setPosition(240, 632);
		diamond_group.addActor(title_diamond);
		
		button_diamond_back = Textures.getInstance().createXButtonActor(
				atlas.findRegion("btbgs"), 18, "btback");
		button_diamond_back.setButtonClickListener(this);
		button_diamond_back.setTouchColor(Var.touch_rgb, Var.touch_rgb,
				Var.touch_rgb);
		button_diamond_back.setPosition(15, 573);
		diamond_group.addActor(button_diamond_back);

		normal_region = atlas.findRegion("bgitemshop");
		for (int i = 0; i < diamond_button.length; i++) {
			diamond_button[i] = new ButtonActor(normal_region);
			diamond_button[i].setPosition(22 + i%2*225, 405-(i/2)*130);
			diamond_button[i].setButtonClickListener(this);
			diamond_button[i].setTouchColor(Var.touch_rgb, Var.touch_rgb,
					Var.touch_rgb);
			diamond_group.addActor(diamond_button[i]);
		}
		for (int i = 0; i < diamond_icon.length; i++) {
			diamond_icon[i] = new SpriteActor(atlas.createSprite("d"+i));
			diamond_icon[i].setPosition(32 + i%2*225, 455-(i/2)*130);
			diamond_group.addActor(diamond_icon[i]);
		}
		
		// The loop is bounded by coin_icon.length, which matches diamond_icon.length since both
		// arrays hold 6 entries.
		for (int i = 1; i < coin_icon.length; i++) {
			SpriteActor adsx = new SpriteActor(adsfree);
			adsx.setPosition(32 + i%2*225, 413-(i/2)*130);
			diamond_group.addActor(adsx);
		}
		
		font_a = Textures.getInstance().getBitmapFont(3);
		font_b = Textures.getInstance().getBitmapFont(5);
		for (int i = 0; i < diamond_count.length; i++) {
			diamond_count[i] = new TextActor(font_a, DoodleHelper.buy_count[i+6]
					+ " " + LocaleManager.getString("SHOP_DIAMOND"),
					BitmapFont.HAlignment.RIGHT);
			diamond_count[i].setTextWidth(100);
			diamond_count[i].setPosition(165 + i%2*225, 519-(i/2)*130);
			diamond_group.addActor(diamond_count[i]);
		}
		for (int i = 0; i < diamond_price.length; i++) {
			diamond_price[i] = new BitmapFontActor(font_b, "$"
					+ DoodleHelper.buy_price[i+6], BitmapFont.HAlignment.RIGHT);
			diamond_price[i].setPosition(210 + i%2*225, 445-(i/2)*130);
			diamond_group.addActor(diamond_price[i]);
		}

	}

	/**
	 * Every click plays the button sound before routing. Back buttons leave for the stored revive
	 * scene when one is set (not -1); otherwise they return to the main panel.
	 */
	public void click(Actor actor, float x, float y) {

		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		if (actor == button_coin_back || actor == button_diamond_back) {
			int revive_scene = ItemManager.getInstance().getReviveScene();
			LogUtils.out("=====  " + revive_scene);
			if (revive_scene != -1) {
				getScene().setLeaveForScene(revive_scene, null,
						2, -1, null);
			} else {
				changeToState(STATE_MAIN, false);
			}
		} else {
			int level = ItemManager.getInstance().getLevel();
			for (int i = 0; i < MAX_BUTTONS; i++) {
				// Main button index i becomes event i + 7. Buttons 2 and 3 are gated at level 5:
				// below that they add the unlock info actor instead, if one is returned.
				if (actor == button_main[i] ) {
					if(i == 2 || i == 3) {
						if(level < 5) {
							Actor temp_actor = Utils.addUnlockActorInfo(0, 5);
							if(null != temp_actor) {
								addActor(temp_actor);
							}
						} else {
							notifyUIEvent(i + 7, -1, -1, -1, -1, null);
						}
					} else {
						notifyUIEvent(i + 7, -1, -1, -1, -1, null);
					}
					return;
				}
			}
			
			for (int i = 0; i < MAX_BUTTONS; i++) {
				if (actor == coin_button[i]) {
					// Purchase codes are 100001 to 100006 for coins and 100007 to 100012 for
					// diamonds; for example, diamond tile 2 sends 100001 + 2 + 6 = 100009.
					Gdx.app.doOtherStuff(100001 + i);
					return;
				} else if (actor == diamond_button[i]) {
					Gdx.app.doOtherStuff(100001 + i + MAX_BUTTONS);
					return;
				}
			}

			// Actors not matched above are told apart by unique id. These are the buttons of the
			// warning dialog (id 17), for which this stage is registered as listener.
			int button_id = ButtonUtils.getButtonUniqueId(actor);
			switch (button_id) {
			case 17: {
				getScene().getLeaveSceneListener().dismissDialog(17);
				break;
			}
			case 7:
			case 16: {
				// Dismisses the warning, then opens the coin panel for warn type 1 or the diamond
				// panel for warn type 2, with animation; any other type only closes the dialog.
				DialogWarning dialog = (DialogWarning) getScene().getLeaveSceneListener().getDialog(17);
				dialog.dismiss();
				int warn_type = dialog.getWarnType();
				if(warn_type == 1) {
					changeToState(STATE_BUY_COIN, true);
				} else if(warn_type == 2) {
					changeToState(STATE_BUY_DIAMOND, true);
				}
				break;
			}
			}
		}
	}

	/**
	 * The extra argument is taken as the panel state. Tutorial listeners are notified after the
	 * panel switch.
	 */
	public void show(int extra, long bubble, Object data, boolean animate) {
		AudioController.getInstance().playSound(SoundContants.SOUND_MENU_ANIMATION);
		changeToState(extra, animate);
		DoodleHelper.getInstance().notifyTutorialStepListeners();
	}

	/**
	 * Handles events 7 to 12 sent by the main buttons; any other id does nothing.
	 */
	public void notifyUIEvent(int unique_id, int event, long xx, long yy,
			long zz, Object data) {
		switch (unique_id) {
		case 7: {
			changeToState(STATE_BUY_COIN, false);
			break;
		}
		case 8: {
			changeToState(STATE_BUY_DIAMOND, false);
			break;
		}
		case 9: {
			// Both slot events reuse dialog 16, reinitialised with mode 1 or 2 and this stage as
			// listener before it is popped.
			DialogSlot dialog = (DialogSlot) getScene().getLeaveSceneListener().getDialog(16);
			dialog.init(this, getScene(), 1, 3);
			getScene().getLeaveSceneListener().popDialog(dialog, true);
			break;
		}
		case 10: {
			DialogSlot dialog = (DialogSlot) getScene().getLeaveSceneListener().getDialog(16);
			dialog.init(this, getScene(), 2, 3);
			getScene().getLeaveSceneListener().popDialog(dialog, true);
			break;
		}
		case 11: {
			// With full strength, warning type 4 is shown with this stage as listener; otherwise
			// the buy-strength dialog (29) opens.
			if (ItemManager.getInstance().isStrengthFull()) {
				DialogWarning dialog = (DialogWarning) getScene().getLeaveSceneListener().getDialog(17);
				dialog.init(4, 0, this);
				getScene().getLeaveSceneListener().popDialog(dialog, true);
			} else {
				DialogBuyStrength dialog = (DialogBuyStrength) getScene().getLeaveSceneListener().getDialog(29);
				dialog.init(0);
				getScene().getLeaveSceneListener().popDialog(dialog, true);
			}
			break;
		}
		case 12: {
			// At 200 or more max cards, warning 33 is shown through DoodleHelper with no listener;
			// below that, dialog 23 opens.
			if (ItemManager.getInstance().getMaxCards() >= 200) {
				DialogWarning dialog = (DialogWarning) DoodleHelper.getInstance()
						.getDialog(17);
				dialog.init(33, 1,
						null);
				DoodleHelper.getInstance().popDialog(dialog, true);
			} else {
				getScene().getLeaveSceneListener().popDialog(23, true);
			}
			break;
		}

		}
	}
}
