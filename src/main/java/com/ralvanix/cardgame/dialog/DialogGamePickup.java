/*
 * Shows the battle rewards gained but not yet settled: coin and experience differences, and a grid
 * of head icons for newly gained heroes. The constructor lays out fixed labels, ten empty slot
 * frames in two rows of five, and an empty group that holds hero icons over the frames. init fills
 * in the values from GameReward, subtracting the already-settled step amounts and skipping heroes
 * whose id appears in the step reward list. Until init runs, the amounts are empty strings and the
 * grid holds no icons. The close button plays the button sound and dismisses the dialog itself.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.model.AtkReward;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.GameReward;
import com.ralvanix.cardgame.ugly.HeroButtonActor;
import com.ralvanix.cardgame.utils.LocaleManager;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 已获得奖励对话框
 */
public class DialogGamePickup extends IDialog
{
	/**
	 * 金钱
	 */
	private BitmapFontActor text_coin;
	/**
	 * 经验
	 */
	private BitmapFontActor text_expr;
	/**
	 * 新获得的英雄
	 */
	private Group heroes;
	
	public DialogGamePickup(float width, float height, SpriteBatch batch)
	{
		super(width, height, batch);
        TextureAtlas dialog = Textures.getInstance().getDialogAtlas();
		
		ImageActor bk = new ImageActor(dialog.findRegion("rewardbg"));
		BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
		BitmapFont font_b = Textures.getInstance().getBitmapFont(1);
		BitmapFontActor title_dialog = new BitmapFontActor(font_a, LocaleManager.getString("DIALOG_PICKUP_TITLE"), BitmapFont.HAlignment.CENTER);
		// 右
		BitmapFontActor title_coin = new BitmapFontActor(font_a, LocaleManager.getString("PICKUP_COIN_GAINED"), BitmapFont.HAlignment.RIGHT);
		// Title labels are right-aligned at x 250 while their values are right-aligned at x 400,
		// giving two right-edged columns on rows 520, 490 and 460.
		BitmapFontActor title_expr = new BitmapFontActor(font_a, LocaleManager.getString("PICKUP_EXP_GAINED"), BitmapFont.HAlignment.RIGHT);
		BitmapFontActor title_card = new BitmapFontActor(font_a, LocaleManager.getString("PICKUP_CARD_GAINED"), BitmapFont.HAlignment.RIGHT);
		
		// 右
		text_coin = new BitmapFontActor(font_b, "", BitmapFont.HAlignment.RIGHT);
		text_expr = new BitmapFontActor(font_b, "", BitmapFont.HAlignment.RIGHT);
		ButtonActor button_close = new ButtonActor(Textures.getInstance().getUITextureAtlas().findRegion("btclose2"));
		button_close.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_close.setButtonClickListener(new ButtonActor.ButtonClickListener()
		{
			@Override
			public void click(Actor actor, float x, float y)
			{
				AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
				dismiss();
			}
		});

		bk.setPosition(13.5f, 244.5f);
		title_dialog.setPosition(240.0f, 575.0f);
		title_coin.setPosition(250.0f, 520.0f);
		title_expr.setPosition(250.0f, 490.0f);
		title_card.setPosition(250.0f, 460.0f);
		text_coin.setPosition(400.0f, 520.0f);
		text_expr.setPosition(400.0f, 490.0f);
		button_close.setPosition(422.0f, 542.0f);
		
		heroes = new Group();
		
		addActor(bk);
		addActor(title_dialog);
		addActor(title_coin);
		addActor(title_expr);
		addActor(title_card);
		addActor(text_coin);
		addActor(text_expr);
		addActor(button_close);
		// 添加默认框
		TextureRegion region = Textures.getInstance().getUITextureAtlas().findRegion("itembk");
		for (int i = 0; i < 10; ++i)
		{
			ImageActor item = new ImageActor(region);
			// Slot i sits at column i % 5 and row i / 5; for i = 7, x = 2*80+48 = 208 and y =
			// 360-80 = 280.
			item.setPosition(i % 5 * 80 + 48, 360 - i / 5 * 80);
			addActor(item);
		}
		// The hero group is added last so icons draw over the slot frames.
		addActor(heroes);
		// The group is never positioned, so its children's coordinates are dialog coordinates,
		// matching the frame formula.
		heroes.transform = false;
	}
	
	public void init()
	{
		GameReward game_reward = GameReward.getInstance();
		// 奖励金币和经验
		text_coin.setText(game_reward.getTotalCoin() - game_reward.getStepCoin() + ""); // 总金币减去已结算的金币
		// Same subtraction as coin: a total of 120 experience with 20 settled shows 100; the
		// arithmetic is done before + "" turns it into text.
		text_expr.setText(game_reward.getTotalExp() - game_reward.getStepExp() + "");
		// Removes icons from an earlier init so that repeated calls do not stack duplicates.
		heroes.clear();
		// 头像初始化
		ArrayList<AtkReward> hero_list = game_reward.getRewardList();
		// A null or empty reward list leaves the grid empty after the clear.
		if (hero_list != null && hero_list.size() != 0)
		{
			ArrayList<AtkReward> hero_step_list = game_reward.getStepRewardList();
			// Hero ids from settled type 3 entries go into a set, so the filter below needs only
			// one lookup per reward.
			HashSet<Long> hero_step_hero_id_set = new HashSet<Long>();
			// 已经结算过的英雄列表
			if (hero_step_list != null && hero_step_list.size() > 0)
			{
				for (int i = 0, n = hero_step_list.size(); i < n; ++i)
				{
					AtkReward item = hero_step_list.get(i);
					if (item != null && item.type == 3 && item.hero != null)
					{
						hero_step_hero_id_set.add(item.hero.hero_id);
					}
				}
			}
			
			// 新英雄添加头像按钮
			Sprite head_bg = Textures.getInstance().getHeroHeadBgSprite(0);
			// index counts only placed icons, so skipped entries leave no gaps in the grid.
			int index = 0;
			for (int i = 0, n = hero_list.size(); i < n; ++i)
			{
				AtkReward item = hero_list.get(i);
				if (item != null && item.type == 3 && item.hero != null 
						&& !hero_step_hero_id_set.contains(item.hero.hero_id))
				{
					HeroButtonActor hh = new HeroButtonActor(head_bg, null, null);
					// The second argument is true when the hero's level equals max_level.
					hh.setCardIndex(false, item.hero.level == item.hero.max_level, item.hero.card_index);
					// Same slot formula offset by (2, 1): index 6 lands at (130, 281), and index
					// 10 would start a third row at y 201, below the ten frames.
					hh.setPosition((index % 5 * 80 + 48) + 2, (360 - index / 5 * 80) + 1);
					heroes.addActor(hh);
					index ++;
				}
			}
		}
	}
}
