/*
 * Draws one row of a reward list in three passes. render paints the background and icon, render2
 * the diamond icon and the claim or claimed button, and render1 the texts plus the label from
 * setStaFont. setClaimable sets whether the reward can be taken, and only then does touchDown
 * accept a press and mark the row pressed. An item given a PoolManager returns itself to that pool
 * in release.
 */
package com.ralvanix.cardgame.model;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.BitmapFontInfo;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.utils.PoolManager;

public class RewardItem extends ItemObject 
{
	private TextureRegion background;
	private Sprite icon_sprite;
	private Sprite icon_diamond;
	private float icon_offset_x = 0;
	private float icon_offset_y = 0;
	private float icon_dia_offset_x = 0;
	private float icon_dia_offset_y = 0;
	
	private BitmapFontInfo[] fonts;
	private float[] font_offset_x;
	private float[] font_offset_y;

	private Sprite button_claim_bg;
	private Sprite button_claim;
	private Sprite button_claimed;
	private float button_offset_x;
	private float button_offset_y;
	
	private BitmapFontInfo font_sta;
	private String font_sta_text;
	private float font_sta_offset_x = 0;
	private float font_sta_offset_y = 0;

	private PoolManager pool;
	
	private String[] texts;
	private boolean claimable = true;
	
	public int reward_id = -1;
	
	/**
	 * Runs init, so a new item starts not claimable even though the field is declared true.
	 */
	public RewardItem()
	{
		init();
	}
	
	public void init()
	{
		reward_id = -1;
		fonts = null;
		visible = true;
		touchable = Touchable.enabled;
		claimable = false;
		is_touching = false;
	}
	
	public void setBackground(TextureRegion b)
	{
		background = b;
	}
	
	public void setIconSprite(Sprite s, float offset_x, float offset_y)
	{
		icon_sprite = s;
		icon_offset_x = offset_x;
		icon_offset_y = offset_y;
	}
	
	public void setIconDiamond(Sprite button_diamond, float offset_x, float offset_y)
	{
		icon_diamond = button_diamond;
		icon_dia_offset_x = offset_x;
		icon_dia_offset_y = offset_y;
	}
	
	public void setButtonClaim(Sprite button, Sprite claimed, Sprite button_bg, float offset_x, float offset_y)
	{
		button_claim_bg = button_bg;
		this.button_claimed = claimed;
		this.button_claim = button;
		button_offset_x = offset_x;
		button_offset_y = offset_y;
	}

	public void setBitmapFont(BitmapFontInfo[] fonts, float[] offset_x, float[] offset_y)
	{
		this.fonts = fonts;
		this.font_offset_x = offset_x;
		this.font_offset_y = offset_y;
	}
	
	public void setStaFont(BitmapFontInfo f, String text, float offset_x, float offset_y)
	{
		this.font_sta = f;
		this.font_sta_text = text;
		this.font_sta_offset_x = offset_x;
		this.font_sta_offset_y = offset_y;
	}
	
	public void setTexts(String[] texts)
	{
		this.texts = texts;
	}
	
	public void setClaimable(boolean claim)
	{
		claimable = claim;
	}
	
	/**
	 * Takes the press only when claimable and sets is_touching so the render passes draw the
	 * pressed look; otherwise it returns false and changes nothing.
	 */
	@Override
	public boolean touchDown(float x, float y, int index)
	{
		if (claimable)
		{
			is_touching = true;
			return true;
		}
		return false;
	}
	
	@Override
	public void render(SpriteBatch batch, float x, float y, float alpha)
	{
		// Pressed rows use the grey Var.touch_rgb. Here the item color is not scaled by alpha, so
		// only transparency fades.
		if (is_touching)
		{
			batch.setColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, color.a * alpha);
		}
		else
		{
			batch.setColor(color.r, color.g, color.b, color.a * alpha);
		}
		
		if (background != null)
		{
			batch.draw(background, x, y);
		}
		
		if (icon_sprite != null)
		{
			icon_sprite.setColor(batch.getColor());
			icon_sprite.setPosition(x + icon_offset_x, y + icon_offset_y);
			icon_sprite.draw(batch);
		}
	}
	
	@Override
	public void render2(SpriteBatch batch, float x, float y, float alpha)
	{
		// The diamond icon appears when touch is disabled or the reward is claimable, drawn with
		// the color the sprite already holds.
		if ((touchable == Touchable.disabled || claimable) && icon_diamond != null)
		{
			icon_diamond.setPosition(x + icon_dia_offset_x, y + icon_dia_offset_y);
			icon_diamond.draw(batch);
		}

		// With touch enabled, a claimable row shows the claim button on its background, dimmed
		// while pressed; otherwise it shows the claimed badge, 10 left of and 23 below the button
		// position. setButtonClaim must have been called before this runs with touch enabled.
		if (touchable != Touchable.disabled)
		{
			if (claimable)
			{
				if (is_touching)
				{
					button_claim_bg.setColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, color.a * alpha);
					button_claim.setColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, color.a * alpha);
				}
				else
				{
					button_claim_bg.setColor(color.r, color.g, color.b, color.a * alpha);
					button_claim.setColor(color.r, color.g, color.b, color.a * alpha);
				}

				button_claim_bg.setPosition(button_offset_x + x, button_offset_y + y);
				button_claim_bg.draw(batch, alpha);
				
				button_claim.setPosition(button_offset_x + x, button_offset_y + y);
				button_claim.draw(batch, alpha);
			}
			else
			{
				button_claimed.setColor(color.r, color.g, color.b, color.a * alpha);
				button_claimed.setPosition(button_offset_x + x - 10.0f, button_offset_y + y - 23.0f);
				button_claimed.draw(batch, alpha);
			}
		}
	}
	
	@Override
	public void render1(SpriteBatch batch, float x, float y, float alpha)
	{
		if (fonts != null && texts != null && font_offset_x != null && font_offset_y != null)
		{
			float sum_alpha = alpha * color.a;
			// Every non-null font whose index also has a non-null text is drawn; texts beyond the
			// length of fonts are ignored.
			for (int i = 0; i < fonts.length; ++i)
			{
				if (fonts[i] == null)
				{
					continue;
				}
				
				if (i < texts.length && texts[i] != null)
				{
					if (touchable == Touchable.disabled || is_touching)
					{
						fonts[i].font.setColor(fonts[i].color_r * sum_alpha, 
								fonts[i].color_g * sum_alpha, 
								fonts[i].color_b * sum_alpha, sum_alpha);
					}
					else
					{
						fonts[i].font.setColor(fonts[i].color_r * sum_alpha, fonts[i].color_g * sum_alpha, fonts[i].color_b * sum_alpha, sum_alpha);
					}
					fonts[i].font.draw(batch, texts[i], 
							x + font_offset_x[i], y + font_offset_y[i]);
				}
			}
			
			// The setStaFont label follows the same condition as the diamond icon but is drawn
			// only when no diamond icon is set, right-aligned within a width of 50.
			if ((touchable == Touchable.disabled || claimable) && icon_diamond == null)
			{
				if (font_sta != null && font_sta_text != null)
				{
					font_sta.font.setColor(font_sta.color_r * sum_alpha, 
							font_sta.color_g * sum_alpha, 
							font_sta.color_b * sum_alpha, sum_alpha);
					font_sta.font.drawMultiLine(batch, font_sta_text, x + font_sta_offset_x, y + font_sta_offset_y, 50, BitmapFont.HAlignment.RIGHT);
				}
			}
		}
	}
	
	public void setRecyclePool(PoolManager pool)
	{
		this.pool = pool;
	}
	
	/**
	 * Hands the item back to the pool given by setRecyclePool; with no pool it does nothing.
	 */
	@Override
	public void release()
	{
		if (pool != null)
		{
			pool.releaseRewardItem(this);
		}
	}

}
