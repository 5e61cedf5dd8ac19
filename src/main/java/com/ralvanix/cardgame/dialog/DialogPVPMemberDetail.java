/*
 * Shows another player's PVP team as a read-only panel: a captain portrait above a row of four
 * member portraits, each with a level badge, plus a summed combat figure. The constructor builds
 * every actor once and fixes its position and stacking order. initWithPlayer must then be called
 * with a name, a captain and a member array; it fills the texts, portraits and combat total and
 * stores the heroes. click reads those stored heroes to open the hero info dialog for the tapped
 * portrait, so it relies on initWithPlayer having run first.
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
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.TextSpriteSequenceActor;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.ugly.HeroButtonActor;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.Utils;

public class DialogPVPMemberDetail extends IDialog implements
        ButtonActor.ButtonClickListener {

    /**
     * Length of every per-member actor array and the bound of the member loops here, so the
     * team_member array passed to initWithPlayer must hold no more than this many entries.
     */
    private static final int MAX_PLAYER_TEAM_MEMBER_COUNT = 4;

    private BitmapFontActor text_friend_name;

    private BitmapFontActor text_level_captain;
    private BitmapFontActor[] text_level_member = new BitmapFontActor[MAX_PLAYER_TEAM_MEMBER_COUNT];
    private TextSpriteSequenceActor text_combat;

    private ImageActor[] bg_text_level_member = new ImageActor[MAX_PLAYER_TEAM_MEMBER_COUNT];
    private ImageActor bg_text_level_captain;

    private HeroButtonActor player_team_captain;

    private HeroButtonActor[] player_team_member = new HeroButtonActor[MAX_PLAYER_TEAM_MEMBER_COUNT];

    private BitmapFontActor text_combat_title;

    private ButtonActor button_close;

    /**
     * Heroes from the last initWithPlayer call, kept so click can pass the tapped hero to the info
     * dialog; both stay null until that call.
     */
    private Hero team_captain;

    private Hero[] team_member;

    public DialogPVPMemberDetail(float w, float h, SpriteBatch sprite_batch) {
        super(w, h, sprite_batch);
        TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
        TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();

        ImageActor background = new ImageActor(
                dialog_atlas.findRegion("optionsbg"));
        background.setWidthAndHeight(388, 280);

        BitmapFont font = Textures.getInstance().getBitmapFont(3);

        BitmapFontActor text_dialog_title = new BitmapFontActor(font,
                LocaleManager.getString("DIALOG_PVPMEMBER_DETAIL_TITLE"),
                HAlignment.CENTER);

        text_friend_name = new BitmapFontActor(font, "", HAlignment.CENTER);

        text_level_captain = new BitmapFontActor(font, "", HAlignment.CENTER);

        for (int i = 0; i < MAX_PLAYER_TEAM_MEMBER_COUNT; i++) {
            text_level_member[i] = new BitmapFontActor(font, "",
                    HAlignment.CENTER);
        }

        text_combat_title = new BitmapFontActor(font,
                LocaleManager.getString("COMBAT_TITLE"), HAlignment.RIGHT);
        // Combat total drawn from sprite frames, with the string giving the digit characters it
        // can show; right alignment keeps the number's right edge at x=385 however many digits it
        // has.
        text_combat = new TextSpriteSequenceActor(
                Textures.getInstance().getSpriteArr(9), "0123456789");
        text_combat.setAlignment(HAlignment.RIGHT);
        text_combat.setText("1235");

        button_close = new ButtonActor(atlas.findRegion("btclose2"));
        button_close.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_close.setButtonClickListener(this);

        TextureRegion tr_bg_text_level = atlas.findRegion("itemlvbk");
        TextureRegion tr_bg_hero_head = atlas.findRegion("itembk");

        bg_text_level_captain = new ImageActor(tr_bg_text_level);
        ImageActor[] hero_head_bk_member = new ImageActor[MAX_PLAYER_TEAM_MEMBER_COUNT];
        ImageActor hero_head_bk_captain = new ImageActor(tr_bg_hero_head);

        ImageActor text_combat_background = new ImageActor(
                atlas.findRegion("upbg"));

        for (int i = 0; i < MAX_PLAYER_TEAM_MEMBER_COUNT; i++) {
            bg_text_level_member[i] = new ImageActor(tr_bg_text_level);
            hero_head_bk_member[i] = new ImageActor(tr_bg_hero_head);
        }

        player_team_captain = new HeroButtonActor(null, null, null);
        player_team_captain.setWidthAndHeight(70, 70);
        // initWithPlayer replaces this card index with the shown hero's own card_index.
        player_team_captain.setCardIndex(false, false, 1);
        player_team_captain.setTouchColor(Var.touch_rgb, Var.touch_rgb,
                Var.touch_rgb);
        player_team_captain.setButtonClickListener(this);

        for (int i = 0; i < MAX_PLAYER_TEAM_MEMBER_COUNT; i++) {
            player_team_member[i] = new HeroButtonActor(null, null, null);
            player_team_member[i].setWidthAndHeight(70, 70);
            player_team_member[i].setTouchColor(Var.touch_rgb, Var.touch_rgb,
                    Var.touch_rgb);
            player_team_member[i].setButtonClickListener(this);
            player_team_member[i].setCardIndex(false, false, 1);
        }

        background.setPosition(46, 306);
        text_dialog_title.setPosition(240, 567);
        text_combat_title.setPosition(280, 350);
        text_combat.setPosition(385, 327);
        text_combat_background.setPosition(295, 325);
        button_close.setPosition(384, 533);
        text_friend_name.setPosition(240, 527);

        bg_text_level_captain.setPosition(220, 436);
        player_team_captain.setPosition(205, 436);
        text_level_captain.setPosition(248, 452);
        hero_head_bk_captain.setPosition(204, 435);

        // Each member column is 90 units wide from x=70; for i=3 the portrait sits at 340, its
        // badge at 355, the level text at 383 and the head frame at 339, one unit left and below
        // the portrait.
        for (int i = 0; i < MAX_PLAYER_TEAM_MEMBER_COUNT; i++) {
            bg_text_level_member[i].setPosition(70 + 90 * i + 20 - 5, 360);
            player_team_member[i].setPosition(70 + 90 * i, 360);
            text_level_member[i].setPosition(70 + 90 * i + 43, 376);
            hero_head_bk_member[i].setPosition(70 + 90 * i - 1, 359);
        }

        // Actors draw in the order they are added, so head frames go under portraits, level badges
        // over portraits, and all texts last so badges never hide them.
        addActor(background);
        addActor(button_close);
        addActor(text_dialog_title);

        addActor(hero_head_bk_captain);
        for (int i = 0; i < MAX_PLAYER_TEAM_MEMBER_COUNT; i++) {
            addActor(hero_head_bk_member[i]);
        }

        addActor(player_team_captain);
        for (int i = 0; i < MAX_PLAYER_TEAM_MEMBER_COUNT; i++) {
            addActor(player_team_member[i]);
        }

        for (int i = 0; i < MAX_PLAYER_TEAM_MEMBER_COUNT; i++) {
            addActor(bg_text_level_member[i]);
        }
        addActor(bg_text_level_captain);
        addActor(text_combat_background);
        addActor(text_friend_name);
        addActor(text_level_captain);
        for (int i = 0; i < MAX_PLAYER_TEAM_MEMBER_COUNT; i++) {
            addActor(text_level_member[i]);
        }
        addActor(text_combat_title);
        addActor(text_combat);
    }

    /**
     * Combat power is the sum of Utils.getCombat(hp_total, atk) over the captain and every
     * non-null member. For example, getCombat results of 500, 300 and 200 show as "1000".
     */
    public void initWithPlayer(String player_name, Hero team_captain,
            Hero[] team_member) {
        int combat_power = 0;
        this.team_captain = team_captain;
        this.team_member = team_member;
        text_friend_name.setText(player_name);
        // team_captain is read without a null check, so it must be non-null; only member slots may
        // be null.
        text_level_captain.setText("LV " + team_captain.level);
        // The second argument is true only when the hero has reached max_level.
        player_team_captain.setCardIndex(false,
                team_captain.level == team_captain.max_level, team_captain.card_index);

        combat_power += Utils.getCombat(team_captain.hp_total,
                team_captain.atk);

        for (int i = 0; i < team_member.length; i++) {
            Hero hh = team_member[i];
            // An empty slot hides its badge and level text, shows card index -1 and stops taking
            // touches, so click can never pass a null member to the info dialog.
            if (hh == null) {
                bg_text_level_member[i].setVisible(false);
                text_level_member[i].setVisible(false);
                player_team_member[i].setCardIndex(false,
                        false, -1);
                player_team_member[i].setTouchable(Touchable.disabled);
            } else {
                bg_text_level_member[i].setVisible(true);
                text_level_member[i].setVisible(true);
                text_level_member[i].setText("LV" + hh.level);
                player_team_member[i].setCardIndex(false,
                        hh.level == hh.max_level, hh.card_index);
                player_team_member[i].setTouchable(Touchable.enabled);

                combat_power += Utils.getCombat(hh.hp_total, hh.atk);
            }
        }
        // The total is set only after the loop, so every counted hero is included before display.
        text_combat.setText("" + combat_power);
    }

    /**
     * After the base dismiss, this also calls setTutorialStep(0, 1) every time the dialog closes.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        DoodleHelper.getInstance().setTutorialStep(0, 1);
    }

    /**
     * The button sound plays for every tap before the tapped actor is identified.
     */
    @Override
    public void click(Actor actor, float x, float y) {
        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
        if (actor == button_close) {
            dismiss();
        } else if (actor == player_team_captain) {
            // The same info dialog, index 1, is reused for both captain and members; init loads
            // the hero before popDialog shows it.
            DialogHeroInfo dialog = (DialogHeroInfo) DoodleHelper.getInstance()
                    .getDialog(1);
            dialog.init(team_captain, false, false, null, -1, null);
            DoodleHelper.getInstance().popDialog(dialog, true);
        } else {
            // The tapped actor is compared with each member portrait; the loop stops at the first
            // match, and an actor matching none only plays the sound.
            for (int i = 0; i < MAX_PLAYER_TEAM_MEMBER_COUNT; i++) {
                if (actor == player_team_member[i]) {
                    DialogHeroInfo dialog = (DialogHeroInfo) DoodleHelper
                            .getInstance().getDialog(1);
                    dialog.init(team_member[i], false, false, null, -1, null);
                    DoodleHelper.getInstance().popDialog(dialog, true);
                    break;
                }
            }
        }
    }
}
