/*
 * Builds a confirmation panel for selling a set of heroes. The constructor lays out fixed titles,
 * three value labels, a confirm button, a cancel button and a scrollable hero grid. init then
 * fills the grid and the labels for one sale: it looks each id up in ItemManager's hero map and
 * adds a non-interactive tile to the grid for each hero it finds. The dialog never acts on either
 * button itself, because the listener passed to init receives both clicks.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.ScrollHVGroup;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor.ButtonClickListener;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ItemHeroButtonActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogSellHeroConfirm extends IDialog {

	private ScrollHVGroup hero_container;
	private XButtonActor button_confirm, button_cancel;
	
	/**
	 * These labels start empty and are rewritten as plain numbers on every init call. They are
	 * right-aligned at x 400, beside the titles placed at x 250.
	 */
	private BitmapFontActor text_coin, text_card_count, text_card_3_star_count;
	
	public DialogSellHeroConfirm(float width, float height, SpriteBatch sprite_batch) {
		super(width, height, sprite_batch);
		
		TextureAtlas dialog = Textures.getInstance().getDialogAtlas();
		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
		
		ImageActor bk = new ImageActor(dialog.findRegion("rewardbg"));
		
		BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
		BitmapFont font_b = Textures.getInstance().getBitmapFont(1);
		
		BitmapFontActor title_dialog = new BitmapFontActor(font_a, LocaleManager.getString("DIALOG_SELL_HERO_CONFIRM"), HAlignment.CENTER);
		BitmapFontActor title_coin = new BitmapFontActor(font_a, LocaleManager.getString("SELL_COIN_GAINED"), HAlignment.RIGHT);
		BitmapFontActor title_card_count = new BitmapFontActor(font_a, LocaleManager.getString("SELL_HERO_COUNT"), HAlignment.RIGHT);
		BitmapFontActor title_card_3_star_count = new BitmapFontActor(font_a, LocaleManager.getString("SELL_HERO_3_STAR_COUNT"), HAlignment.RIGHT);
		
		text_coin = new BitmapFontActor(font_b, "", HAlignment.RIGHT);
		text_card_count = new BitmapFontActor(font_b, "", HAlignment.RIGHT);
		text_card_3_star_count = new BitmapFontActor(font_b, "", HAlignment.RIGHT);
		
		TextureRegion button_background = atlas.findRegion("btbgs");
		button_confirm = Textures.getInstance().createXButtonActor(button_background, 18, "btconfirm");
		button_confirm.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		// After init, confirm and cancel report to the same listener, so the caller has to tell
		// them apart by the actor it is handed.
		button_confirm.unique_id = 22;
		
		button_cancel = Textures.getInstance().createXButtonActor(button_background, 18, "btno");
		button_cancel.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_cancel.unique_id = 19;
		
		// The grid is clipped to 370 by 112 at (55, 330). Horizontal dragging is switched off, so
		// only vertical drags scroll it.
		hero_container = new ScrollHVGroup(3, 5);
		hero_container.setBound(55, 330, 370, 112);
		hero_container.setPosition(0, 0);
		hero_container.setScrollable(true);
		hero_container.setDragXEnabled(false);
		
		bk.setPosition(13.5f, 244.5f);
		title_dialog.setPosition(240, 575);
		title_coin.setPosition(250, 530);
		title_card_count.setPosition(250, 505);
		title_card_3_star_count.setPosition(250, 480);
		button_confirm.setPosition(273, 270);
		button_cancel.setPosition(131, 270);
		text_coin.setPosition(400, 530);
		text_card_count.setPosition(400, 505);
		text_card_3_star_count.setPosition(400, 480);
		
		addActor(bk);
		addActor(title_dialog);
		addActor(title_coin);
		addActor(title_card_count);
		addActor(title_card_3_star_count);
		addActor(text_coin);
		addActor(text_card_count);
		addActor(text_card_3_star_count);
		addActor(button_confirm);
		addActor(button_cancel);
		addActor(hero_container);
	}
	
	/**
	 * Call this before each showing. Clearing the grid first stops tiles from an earlier call
	 * piling up. Ids equal to -1 are skipped, and ids missing from the map are skipped without
	 * being counted. A repeated id is counted and shown once for each time it appears. An empty
	 * list leaves all three totals at 0.
	 */
	public void init(ArrayList<Long> hero_ids, ButtonClickListener click_listener) {
		hero_container.clear();
		
		button_cancel.setButtonClickListener(click_listener);
		button_confirm.setButtonClickListener(click_listener);
		
		HashMap<Long, Hero> id_map = ItemManager.getInstance().getHeroIdMap();
		
		ItemHeroButtonActor item;
		Hero hero;
		long total_coin = 0;
		int total_cnt = 0;
		int total_3_star_card_cnt = 0;
		int n = hero_ids.size();
		for (int i = 0; i < n; ++i) {
			// ignore empty
			if (hero_ids.get(i) == -1) {
				continue;
			}
			hero = id_map.get(hero_ids.get(i));
			if (hero != null) {
				// Any hero whose star value is above 1 adds one to this label; for example, star 2
				// and star 3 each count.
				if (hero.star > 1) {
					total_3_star_card_cnt++;
				}
				total_cnt++;
				// Each hero adds its sell price times its level, so price 50 at level 4 adds 200.
				// The running sum is kept in a long.
				total_coin += hero.price_sell * hero.level;
				
				// The tile is display only. With touch disabled it never handles taps itself, and
				// the grid can still be scrolled over it.
				item = new ItemHeroButtonActor(null, null, null);
				item.setTouchable(Touchable.disabled);
				item.setHero(hero);
				item.setWidthAndHeight(70, 70);
				item.setPadding(2, 2, 2, 2);
				hero_container.pushItem(item);
			}
		}
		text_coin.setText(""+total_coin);
		text_card_count.setText(""+total_cnt);
		text_card_3_star_count.setText(""+total_3_star_card_cnt);
	}

}
