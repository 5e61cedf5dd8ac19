/*
 * Builds the settings dialog with two checkbox-style toggles for music and sound effects, plus a
 * close button. A single "check" sprite serves as the ticked image for both toggles, and a null
 * normal sprite marks a toggle as unticked over its checkbox frame. show reads the stored mute
 * flags from GamePreferences to set each tick. click flips the matching flag through
 * AudioController and updates the tick to match. Unlike the exit and pause dialogs, the close
 * button is handled here and dismisses the dialog directly.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.SpriteButtonActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;

/**
 * 设置界面
 * 
 */
public class DialogGameOptions extends IDialog implements ButtonActor.ButtonClickListener
{
	/**
	 * 选择框
	 */
	private Sprite check_sprite;
	/**
	 * 按钮-音乐
	 */
	private SpriteButtonActor button_music;
	/**
	 * 按钮-音效
	 */
	private SpriteButtonActor button_sound;
	/**
	 * 按钮-关闭
	 */
	private ButtonActor button_close;

	public DialogGameOptions(float width, float height, SpriteBatch batch)
	{
		super(width, height, batch);
        TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
        TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
		
		ImageActor background = new ImageActor(dialog_atlas.findRegion("optionsbg"));
		BitmapFont font = Textures.getInstance().getBitmapFont(3);
		// (230,568) 对齐
		BitmapFontActor dialog_title = new BitmapFontActor(font, LocaleManager.getString("DIALOG_OPTIONS"), BitmapFont.HAlignment.CENTER);
		// (110, 477)
		BitmapFontActor music_title = new BitmapFontActor(font, LocaleManager.getString("MUSIC"), BitmapFont.HAlignment.LEFT);
		// (110, 413)
		BitmapFontActor sound_title = new BitmapFontActor(font, LocaleManager.getString("SOUND"), BitmapFont.HAlignment.LEFT);

		// One sprite instance is shared by both toggles and reused in click and show to restore
		// the tick.
		check_sprite = atlas.createSprite("check");

		// 音乐开关
		button_music = new SpriteButtonActor(check_sprite);
		button_music.setButtonClickListener(this);
		// Both toggles get the same 40x40 size so they fit the checkbox frames placed at their
		// positions.
		button_music.setWidthAndHeight(40.0f, 40.0f);
		button_music.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		// 音效开关
		button_sound = new SpriteButtonActor(check_sprite);
		button_sound.setButtonClickListener(this);
		button_sound.setWidthAndHeight(40.0f, 40.0f);
		button_sound.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		// 关闭按钮
		button_close = new ButtonActor(atlas.findRegion("btclose2"));
		button_close.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_close.setButtonClickListener(this);

		background.setPosition(46.0f, 322.0f);
		dialog_title.setPosition(230.0f, 568.0f);
		button_music.setPosition(340.0f, 452.0f);
		button_sound.setPosition(340.0f, 380.0f);
		button_close.setPosition(384.0f, 536.0f);
		music_title.setPosition(110.0f, 477.0f);
		sound_title.setPosition(110.0f, 413.0f);
		addActor(background);
		// 背景框
		for (int i = 0; i < 2; ++i)
		{
			ImageActor back = new ImageActor(atlas.findRegion("checkbkx"));
			// For i = 0 and 1 this gives y 380 and 452, exactly under the sound and music toggles;
			// the frames are added before the toggles so the toggles draw on top.
			back.setPosition(340, 380 + 72 * i);
			addActor(back);
		}
		
		addActor(button_music);
		addActor(button_sound);
		addActor(button_close);
		addActor(dialog_title);
		addActor(music_title);
		addActor(sound_title);
	}

	@Override
	public void click(Actor actor, float x, float y)
	{
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);

		if (actor == button_close)
		{
			// Close is handled inside the dialog with no outer listener, unlike the other dialogs.
			dismiss();
		}
		else if (actor == button_music)
		{
			// The direction comes from the stored flag, not from the button: muted turns music on
			// and shows the tick, unmuted mutes it and clears the tick; the next click only flips
			// back if setMusicMute updates the flag GamePreferences reads.
			if (GamePreferences.isMusicMute())
			{
				AudioController.getInstance().setMusicMute(false);
				button_music.setNormalSprite(check_sprite);
			}
			else
			{
				AudioController.getInstance().setMusicMute(true);
				button_music.setNormalSprite(null);
			}
		}
		else if (actor == button_sound)
		{
			// Same toggle rule as music, using the sound-effect flag and setSoundMute.
			if (GamePreferences.isSoundMute())
			{
				AudioController.getInstance().setSoundMute(false);
				button_sound.setNormalSprite(check_sprite);
			}
			else
			{
				AudioController.getInstance().setSoundMute(true);
				button_sound.setNormalSprite(null);
			}
		}
	}

	@Override
	public void show()
	{
		// super.show runs first, then each tick is synced from the stored flags, so a change made
		// elsewhere since the last opening shows up every time.
		super.show();
		
		if (GamePreferences.isMusicMute())
		{
			button_music.setNormalSprite(null);
		}
		else
		{
			button_music.setNormalSprite(check_sprite);
		}
		
		if (GamePreferences.isSoundMute())
		{
			button_sound.setNormalSprite(null);
		}
		else
		{
			button_sound.setNormalSprite(check_sprite);
		}
	}
}
