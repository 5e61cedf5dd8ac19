/*
 * Offers a one-card or ten-card summon paid with one of two currencies, and once the checks pass
 * it sends the summon request and moves the current scene to the slot scene. init picks the
 * currency mode and the texts. click checks card capacity and balance in order, then either opens
 * a warning or capacity dialog through DoodleHelper or hands a request code to SlotScene and
 * CardCommunication. As a tutorial step listener, the dialog also locks everything except the
 * one-card button during one tutorial step and points an arrow at it; that button then sends its
 * own request code with no balance or capacity check.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.DoodleHelper.TutorialStepListener;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor.ButtonClickListener;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.SlotScene;
import com.ralvanix.cardgame.ugly.TutorialImage;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

public class DialogSlot extends IDialog implements ButtonClickListener, TutorialStepListener {

	/**
	 * The mode set by init: 2 uses the diamond texts and checks, and 1 uses the friend point ones.
	 * click overwrites this field with the request code it sends, so init must run again before
	 * the next showing.
	 */
	private int type;
	private int stage_id;
	
	private Scene scene;
	private ButtonActor button_close;
	private XButtonActor button_slot_one;
	private XButtonActor button_slot_ten;
	private BitmapFontActor dialog_title, friend_point;
	private TutorialImage tutorial_arrow;
	
	private XBitmapFontActor dialog_content;
	
	/**
	 * This is handed to the warning dialogs, so their buttons report to whoever called init rather
	 * than to this dialog.
	 */
	private ButtonClickListener button_click_listener;
	
	/**
	 * -100 means no tutorial step is active. onTutorialStepChanged stores -1 or 43 here, and click
	 * compares against these values.
	 */
	private int tutorial_step = -100;
	
	public DialogSlot(float width, float height, SpriteBatch sprite_batch) {
		super(width, height, sprite_batch);
		
		
		TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
		
		ImageActor background = new ImageActor(dialog_atlas.findRegion("optionsbg"));
		
		BitmapFont font = Textures.getInstance().getBitmapFont(3);
		dialog_title = new BitmapFontActor(font, "", HAlignment.CENTER);
		
		BitmapFont font_b = Textures.getInstance().getBitmapFont(1);
		dialog_content = new XBitmapFontActor(font_b, "", HAlignment.CENTER);
		dialog_content.setTextWidth(340);
		
		friend_point = new BitmapFontActor(font_b, "friend point!", HAlignment.CENTER);
		
		
		button_close = new ButtonActor(atlas.findRegion("btclose2"));
		button_close.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_close.setButtonClickListener(this);

		
		TextureRegion button_background = atlas.findRegion("btbgsbb");
		button_slot_one = Textures.getInstance().createXButtonActor(button_background, 14, "btslotone");
		button_slot_one.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_slot_one.setButtonClickListener(this);
		
		button_slot_ten = Textures.getInstance().createXButtonActor(button_background, 14, "btslotten");
		button_slot_ten.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_slot_ten.setButtonClickListener(this);
		
		
		background.setPosition(46, 322);
		dialog_title.setPosition(240, 567);
		dialog_content.setPosition(70, 475);
		friend_point.setPosition(230, 361);
		button_close.setPosition(384, 536);
		
		addActor(background);
		addActor(button_close);
		addActor(button_slot_one);
		addActor(button_slot_ten);
		addActor(dialog_title);
		addActor(dialog_content);
		addActor(friend_point);
		
		tutorial_arrow = new TutorialImage(atlas.createSprite("guidearrow"));
		addActor(tutorial_arrow);
		// Registration comes after tutorial_arrow is created, so the null check in
		// onTutorialStepChanged passes once a step arrives.
		DoodleHelper.getInstance().addTutorialStepListener(this, 0);
	}
	
	/**
	 * Buttons are re-enabled before the listeners are notified, so a current tutorial step can
	 * lock them again. Reversing the order would undo the tutorial lock.
	 */
	public void show() {
		super.show();
		disableAllButtons(Touchable.enabled);
		DoodleHelper.getInstance().notifyTutorialStepListeners();
	}
	
	/**
	 * Despite its name, this applies the given value to all three buttons, so it also enables
	 * them.
	 */
	private void disableAllButtons(Touchable touch_able) {
		button_close.setTouchable(touch_able);
		button_slot_one.setTouchable(touch_able);
		button_slot_ten.setTouchable(touch_able);
	}

	/**
	 * Step -1 treats the buttons and arrow as if no tutorial were running, but keeps tutorial_step
	 * at -1, which skips the first capacity check in click. Step 43 restricts input to the
	 * one-card button. Every other step resets tutorial_step to -100.
	 */
	@Override
	public void onTutorialStepChanged(int step) {
		LogUtils.out("tutorial dialog slot step :" + step + "  " + tutorial_arrow);
		// Repeated notifications for the same step reapply that step's state.
		if (tutorial_arrow != null) {
			tutorial_step = step;
			switch (step) {
			case -1:
				disableAllButtons(Touchable.enabled);
				tutorial_arrow.setVisible(false);
				break;
			// Only the one-card button stays touchable and the dialog cannot be cancelled, so the
			// player has to take the tutorial summon.
			case 43:
				disableAllButtons(Touchable.disabled);
				button_slot_one.setTouchable(Touchable.enabled);
				tutorial_arrow.setOffsets(3, button_slot_one, 20, 30, 20);
				tutorial_arrow.show();
				setCancelable(false);
				break;
			default :
				tutorial_step = -100;
				disableAllButtons(Touchable.enabled);
				tutorial_arrow.setVisible(false);
				break;
			}
		}
	}
	
	/**
	 * Sets the listener, scene, stage id and mode before showing. Type 2 selects the diamond texts
	 * and hides the friend point label. Any other value uses the friend point texts and shows the
	 * current balance. Button and text positions differ slightly between the two modes.
	 */
	public void init(ButtonClickListener button_click_listener, Scene scene, int type, int stage_id) {
		this.button_click_listener = button_click_listener;
		this.scene = scene;
		this.stage_id = stage_id;
		
		this.type = type;
		if (type == 2) {
			dialog_title.setText(LocaleManager.getString("DIALOG_DIAMOND_SUMMON_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_DIAMOND_SUMMON_CONTENT"));
			button_slot_one.setPosition(-160, -38);
			button_slot_ten.setPosition(10, -38);
			dialog_content.setPosition(-170, 75);
			friend_point.setVisible(false);
		} else {
			dialog_title.setText(LocaleManager.getString("DIALOG_FRIEND_POINT_SUMMON_TITLE"));
			dialog_content.setText(LocaleManager.getString("DIALOG_FRIEND_POINT_SUMMON_CONTENT"));
			button_slot_one.setPosition(-160, -37);
			button_slot_ten.setPosition(10, -37);
			dialog_content.setPosition(-170, 72);
			// Formats the localized label followed by the balance, so a balance of 350 shows the
			// label text and then 350.
			friend_point.setText(Utils.formatString(LocaleManager.getString("FRIEND_POINT") + " %d", new int[]{ItemManager.getInstance().getFriendPoint()}));
			friend_point.setVisible(true);
		}
	}
	
	/**
	 * The order of checks matters: close comes first, then a card-capacity check that runs only
	 * outside any tutorial step, and then the per-button balance checks.
	 */
	@Override
	public void click(Actor actor, float x, float y) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		if (actor == button_close) {
			dismiss();
		} else if (tutorial_step == -100 && ItemManager.getInstance().getMaxCards() <= ItemManager.getInstance().getCurrentCardCount()) {
			// This branch is reached when the player already holds as many cards as allowed or
			// more, for example 100 of 100, on either summon button.
			dismiss();
			DoodleHelper.getInstance().showDialog(24, true, false);
		} else if (actor == button_slot_one) {
			// The negative steps are -1 and -100. Step 43 takes the tutorial branch below instead.
			if (tutorial_step < 0) {
				// A short balance dismisses this dialog and opens the warning dialog with the
				// caller's listener. Any mode other than 1 or 2 skips both balance checks.
				if (type == 1 && ItemManager.getInstance().getFriendPoint() < 200) {
					dismiss();
					DialogWarning dialog_waring = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
					dialog_waring.init(3, 20L, button_click_listener);
					DoodleHelper.getInstance().popDialog(dialog_waring, true);
				} else if (type == 2 && ItemManager.getInstance().getDiamond() < 50) {
					dismiss();
					DialogWarning dialog_waring = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
					dialog_waring.init(2, 10L, button_click_listener);
					DoodleHelper.getInstance().popDialog(dialog_waring, true);
				} else if (ItemManager.getInstance().getCurrentCardCount() >= ItemManager.getInstance().getMaxCards()) {
					// Unlike the earlier capacity check, this one also runs at step -1, and it
					// leaves this dialog open.
					DoodleHelper.getInstance().popDialog(24, true);
				}  else {
					disableAllButtons(Touchable.disabled);
					// Any mode other than 1 is sent as request code 2.
					type = (type == 1 ? 1 : 2);
					SlotScene slot_scene = (SlotScene)DoodleHelper.getInstance().getScene(Var.SCENE_SLOT);
					slot_scene.setSlotStartStep(type, stage_id);	
					CardCommunication.getInstance().slotCardRequest(type, slot_scene);
					scene.setLeaveForScene(Var.SCENE_SLOT, null, -1, -1, null);
					dismiss();
				}
			} else {
				// In the tutorial summon, request code 6 is sent with no balance or capacity
				// check.
				disableAllButtons(Touchable.disabled);
				type = 6;
				SlotScene slot_scene = (SlotScene)DoodleHelper.getInstance().getScene(Var.SCENE_SLOT);
				slot_scene.setSlotStartStep(type, stage_id);	
				CardCommunication.getInstance().slotCardRequest(type, slot_scene);
				scene.setLeaveForScene(Var.SCENE_SLOT, null, -1, -1, null);
				dismiss();
			}
		} else if (actor == button_slot_ten) {
			// A ten-card summon needs 1800 friend points or 450 diamonds, and capacity must fit
			// all ten cards. For example, holding 91 of 100 fails because 91 + 10 exceeds 100.
			if (type == 1 && ItemManager.getInstance().getFriendPoint() < 1800) {
				dismiss();
				DialogWarning dialog_waring = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
				dialog_waring.init(3, 200L, button_click_listener);
				DoodleHelper.getInstance().popDialog(dialog_waring, true);
			} else if (type == 2 && ItemManager.getInstance().getDiamond() < 450) {
				dismiss();
				DialogWarning dialog = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
				dialog.init(2, 100L, button_click_listener);
				DoodleHelper.getInstance().popDialog(dialog, true);
			} else if (ItemManager.getInstance().getCurrentCardCount() + 10 > ItemManager.getInstance().getMaxCards()) {
				DoodleHelper.getInstance().popDialog(24, true);
			} else {
				disableAllButtons(Touchable.disabled);
				// Request code 4 is sent for friend points and 5 for any other mode.
				type = (type == 1 ? 4 : 5);
				SlotScene slot_scene = (SlotScene)DoodleHelper.getInstance().getScene(Var.SCENE_SLOT);
				slot_scene.setSlotStartStep(type, stage_id);	
				CardCommunication.getInstance().slotCardRequest(type, slot_scene);
				scene.setLeaveForScene(Var.SCENE_SLOT, null, -1, -1, null);
				dismiss();
			}
		}
		
	}

}
