/*
 * Builds a confirmation dialog for a hero card that shows a fragment image, a localized title, a
 * prompt and a coin-cost line, with confirm and cancel buttons. The constructor creates every
 * actor with empty text. init() fills the text, picks the coin cost from the card's star rating,
 * points the fragment actor at the card, and hands both buttons to a caller-supplied listener.
 * That listener tells the buttons apart by unique_id 11 and 12 and can read back the card index
 * and hero id through the getters. init() has to run before showing, or the labels stay empty.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.ugly.HeroFragmentActor;
import com.ralvanix.cardgame.utils.LocaleManager;

public class DialogFragment extends IDialog {

	private BitmapFontActor dialog_title;
	private XBitmapFontActor dialog_content_a;
	private XBitmapFontActor dialog_content_b;
	
	private XButtonActor button_confirm;
	private XButtonActor button_cancel;
	
	private Sprite fragment_sprite;
	
	private HeroFragmentActor hero_fragment_actor;
	
	/**
	 * Both are set only by init() and read by the listener through the getters; before init() they
	 * hold 0.
	 */
	private int card_index;
	private long hero_id;
	
	public long getHeroId() {
		return this.hero_id;
	}
	
	public int getCardIndex() {
		return this.card_index;
	}
	
	public DialogFragment(float width, float height, SpriteBatch batch) {
		super(width, height, batch);
		
		final TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
		final TextureAtlas text_atlas = Textures.getInstance().getUITextureAtlas();
		
		ImageActor background = new ImageActor(dialog_atlas.findRegion("optionsbg"));
				
		final BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
		
		// Title and both content lines start empty and get their text in init().
		dialog_title = new BitmapFontActor(font_a, "", BitmapFont.HAlignment.CENTER);
		dialog_content_a = new XBitmapFontActor(font_a, "", BitmapFont.HAlignment.CENTER);
		dialog_content_a.setTextWidth(340);

		// 需要
		dialog_content_b = new XBitmapFontActor(font_a, "", BitmapFont.HAlignment.CENTER);
		dialog_content_b.setTextWidth(340);
		final TextureRegion button_background = text_atlas.findRegion("btbgs");

		
		// confirm
		button_confirm = Textures.getInstance().createXButtonActor(button_background, 18, "btconfirm");
		button_confirm.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_confirm.unique_id = 11;
		
		// cancel
		button_cancel = Textures.getInstance().createXButtonActor(button_background, 18, "btno");
		button_cancel.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_cancel.unique_id = 12;
		
		
		fragment_sprite = Textures.getInstance().getUITextureAtlas().createSprite("mark");
		hero_fragment_actor = new HeroFragmentActor(fragment_sprite, 0, 3);
		
		// layout 
		background.setPosition(46, 322);
		dialog_title.setPosition(240, 567);
		dialog_content_a.setPosition(70, 515);
		dialog_content_b.setPosition(70, 420);
		hero_fragment_actor.setPosition(205, 430);
		
		// Confirm sits on the right at x 273 and cancel on the left at x 131, both at y 355.
		button_confirm.setPosition(273, 355);
		button_cancel.setPosition(131, 355);
		// Background is added first so it is drawn beneath the buttons, fragment image and text.
		addActor(background);
		addActor(button_confirm);
		addActor(button_cancel);
		addActor(hero_fragment_actor);
		addActor(dialog_title);
		addActor(dialog_content_a);
		addActor(dialog_content_b);
	}

	
	/**
	 * Stores the card and hero for the listener, then rebuilds all text; calling it again for
	 * another card overwrites the earlier values and listener.
	 */
	public void init(ButtonActor.ButtonClickListener listener, int card_index, long hero_id, int count) {
		this.card_index = card_index;
		this.hero_id = hero_id;
		button_confirm.setButtonClickListener(listener);
		button_cancel.setButtonClickListener(listener);
		hero_fragment_actor.setCardIndex(card_index);
		// 升阶
		long coin_cost = 0;
		// The cost depends only on star: 4 gives 20000, 5 gives 50000, 6 gives 100000, and any
		// other rating keeps 0.
		int star = DataCenter.getCard(card_index).star;
		if (star == 4) {
			coin_cost = 20000;
		} else if (star == 5) {
			coin_cost = 50000;
		} else if (star == 6) {
			coin_cost = 100000;
		}
		dialog_title.setText(LocaleManager.getString("DIALOG_FRAGMENT_TITLE_A"));
		dialog_content_a.setText(LocaleManager.getString("DIALOG_FRAGMENT_CONTENT_AA"));
		// The cost is appended as a number to the localized label, so a 5-star card shows the
		// label followed by 50000.
		dialog_content_b.setText(LocaleManager.getString("UPDATE_TITLE_COIN") + coin_cost);
		// Sets the same sprite made in the constructor again, after setCardIndex has switched the
		// actor to the new card.
		hero_fragment_actor.setFrameSprite(fragment_sprite);
	}

}
