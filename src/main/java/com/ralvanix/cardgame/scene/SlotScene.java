/*
 * Runs a card-draw reveal: a slot-card server response becomes hero and fragment lists, is charged
 * against the player's friend points or diamonds, and is then revealed through timed animations
 * spread over three stages. setSlotStartStep puts slot_step at -1 so update idles. socketCallBack
 * parses and records the reward, and socketSlotResult then sets slot_step to 0. update then starts
 * the box animation and the light, and 1.1 seconds later it calls startShowResult, which deals the
 * cards and schedules the flash and the tap prompt. heros and hero_temp are parallel ten-slot
 * arrays read by click. init must run after loadResource's atlas is loaded, and show needs the
 * actors that init builds.
 */
package com.ralvanix.cardgame.scene;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.junerking.skeleton.Armature;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ShapeRenderActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.model.Fragment;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.ugly.HeroCardButtonActor;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class SlotScene extends Scene implements Communication.SocketCallBack,
        DoodleHelper.TutorialStepListener, ButtonActor.ButtonClickListener {
    /**
     * Drawn as an opaque full image by render; while it is null, render draws nothing at all,
     * stages included.
     */
    private Texture background;
    /**
     * Shuffled heroes from the last result; startShowResult reads it, so it must be set before
     * slot_step reaches 0.
     */
    private ArrayList<Hero> slot_list;
    /**
     * Fragments to reveal, with type 2 entries already removed by socketSlotResult; may be null,
     * which startShowResult treats as zero fragments.
     */
    private ArrayList<Fragment> fragment_list;
    /**
     * Box skeleton animation; show freezes it with time scale 0 and update releases it at scale 1.
     */
    private Armature effect;
    private SpriteActor light;
    /**
     * Starts at -100 so that the first tutorial notification, even -1, differs from it and is
     * handled.
     */
    private int tutorial_step = -100;
    /**
     * Seconds counted by update while slot_step is 1; startShowResult fires once it passes 1.1.
     */
    private float time_ecplised = 0f;
    /**
     * Reveal state machine: -1 waits for a result, 0 means a result has arrived and the animation
     * should start, 1 times the box opening, 2 means the cards have been dealt and update does
     * nothing more.
     */
    private int slot_step = 0;
    /**
     * For each card slot, the Hero or Fragment shown by heros at the same index, or null if the
     * slot is unused; click uses the runtime type to build the info dialog.
     */
    private Object[] hero_temp = new Object[10];
    /**
     * Ten reusable card actors created once in init and re-dressed for every reveal.
     */
    private HeroCardButtonActor[] heros = new HeroCardButtonActor[10];
    /**
     * Invisible 480x800 button that covers the screen; it only becomes visible after the reveal
     * finishes, so early taps do not leave the scene.
     */
    private ButtonActor button_tap_to_continue;
    private SpriteActor tap_to_continue;
    /**
     * Read in click: when the tutorial has finished and this is 3, the main scene is opened with 3
     * instead of 0.
     */
    private int stage_id;
    /**
     * Selects the cost taken after a successful result: 1 is 200 friend points, 2 is 50 diamonds,
     * 4 is 1800 friend points, 5 is 450 diamonds; any other value charges nothing.
     */
    private int slot_type;

    // tutorial group.
    private Group tutorial_group;
    private ShapeRenderActor tutorial_shadow;
    private ImageActor tutorial_girl;
    private ImageActor tutorial_background;
    private XBitmapFontActor tutorial_text;
    private ButtonActor tutorial_button;
    private String tutorial_pack_file_name = "images/tutorial.pack";

    // stages
    private Stage root_stage, effect_stage, tutorial_stage;

    /**
     * Creates the three stages on the shared batch and registers this scene for tutorial step
     * changes with id 0.
     */
    public SlotScene(float width, float height, SpriteBatch sprite_batch) {
        root_stage = new Stage(width, height, false, sprite_batch, false);
        effect_stage = new Stage(width, height, false, sprite_batch, false);
        tutorial_stage=new Stage(width,height, false, sprite_batch,false);
        addStage(root_stage);
        addStage(effect_stage);
        addStage(tutorial_stage);
        DoodleHelper.getInstance().addTutorialStepListener(this, 0);
    }

    @Override
    public void loadResource() {
        // Only queues loading; show later reads both assets with get, so they must have finished
        // loading by then.
        Textures.getInstance().loadTemporaryTexture("images/bgslot.jpg");
        AssetManager manager = Textures.getInstance().getAssetManager();
        // The atlas is queued only when absent, so a still-loaded atlas is not queued a second
        // time.
        if (!manager.isLoaded("images/raffle.pack"))
            manager.load("images/raffle.pack", TextureAtlas.class);
    }

    @Override
    public void show(Object extra_data, int extra, long bubble, Object data) {
        super.show(extra_data, extra, bubble, data);
        AssetManager manager = Textures.getInstance().getAssetManager();
        background = manager.get("images/bgslot.jpg");
        TextureAtlas atlas = manager.get("images/raffle.pack");

        // dispose unloads raffle.pack, so a later visit may have a new atlas instance; the
        // armature and light are rebound to it here.
        effect.setTextureAtlas(atlas);
        // Jumps to the start of Animation1, acts 0.1 seconds to pose its first frame, then sets
        // time scale 0 so the box stays still until update sets the scale to 1.
        effect.animation.gotoAndPlay("Animation1", -1, -1, false, -2);
        effect.act(0.1f);
        effect.setTimeScale(0f);
        light.setSprite(atlas.createSprite("light1"));
        // Clears card sprites and flash actors left from a previous reveal; the persistent actors
        // live on root_stage and are hidden separately.
        effect_stage.clear();
        hideAllHeroCards();
        effect.setVisible(true);
        light.setVisible(false);
    }


    @Override
    public void onTutorialStepChanged(int step) {
        if (tutorial_group != null && step != tutorial_step) {
            tutorial_step = step;
            switch (step) {
                case -1: // tutorial finished
                    tutorial_group.setVisible(false);
                    break;
                case 44:
                    // set guide text
                    tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_18));
                    tutorial_group.setVisible(true);
                    break;
                default:
                    tutorial_group.setVisible(false);
                    break;
            }
        }
    }

    /**
     * Puts the scene in the waiting state, so update idles until socketSlotResult sets slot_step
     * to 0. Stores the type that decides the charge and the stage id that click uses on exit.
     */
    public void setSlotStartStep(int type, int stage_id) {
        slot_type = type;
        this.stage_id = stage_id;
        slot_step = -1;
        time_ecplised = 0f;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if(slot_step==0){
            AudioController.getInstance().playSound(SoundContants.SOUND_SLOT_CARD_1);
            effect.setTimeScale(1.0f);
            light.setVisible(true);
            light.setScale(0.1f);
            light.getColor().a=0.0f;
            light.clearActions();
            LogUtils.out("====slot list:"+slot_list+"  step:"+slot_step);
            // The light timeline runs 1.0s delay, 0.1s fade-in, then 0.8s of turning 120 degrees
            // while growing to 3x. A single result stops there; several results keep turning 120
            // degrees every 0.8s until the flash hides the light.
            if (slot_list.size() == 1) {
                light.addAction(Actions.sequence(Actions.delay(1.0f), Actions.fadeIn(0.1f), Actions.parallel(Actions.rotateBy(120, 0.8f), Actions.scaleTo(3.0f, 3.0f, 0.8f))));
            } else {
                light.addAction(Actions.sequence(Actions.delay(1.0f), Actions.fadeIn(0.1f), Actions.parallel(Actions.rotateBy(120, 0.8f), Actions.scaleTo(3.0f, 3.0f, 0.8f)), Actions.forever(Actions.rotateBy(120, 0.8f))));
            }
            time_ecplised=0.0f;
            slot_step=1;
        }else if(slot_step==1){
            time_ecplised+=delta;
            // The 1.1s wait starts card dealing shortly after the light begins to fade in.
            if(time_ecplised>1.1f){
                slot_step=2;
                startShowResult();
            }
        }
    }

    @Override
    public void socketCallBack(Communication.RequestMessage request, Communication.ResponseMessage response) {
        try {
            if (request.api == 14) {
                LogUtils.out("===== socket slot callback! "+request.api);
                CardProto.CCSlotCardResponse _res = CardProto.CCSlotCardResponse.parseFrom(response.content);
                CardProto.CCStatus status = _res.getStatus();
                if (status.getStatus() == 0) {
                    LogUtils.out("slot card error: " + status.getErrorReason());
                    boolean finish=DoodleHelper.getInstance().handleSocketError(request.api,status.getErrorReason());
                    if(!finish){

                    }
                } else {
                    ArrayList<Hero> hero_list = Utils.buildHeroListFromCCHeroList(_res.getRewardHeroList(), false);
                    // Heroes enter the inventory before the shuffle, so the shuffle only changes
                    // the order in which they are revealed.
                    ItemManager.getInstance().addHero(hero_list);
                    Collections.shuffle(hero_list);
                    // This local list shadows the field; all fragments go to the inventory, and
                    // socketSlotResult filters what is displayed.
                    ArrayList<Fragment> fragment_list = new ArrayList<Fragment>();
                    int n = _res.getRewardFragmentCount();
                    for (int i = 0; i < n; i++) {
                        CardProto.CCFragment item = _res.getRewardFragment(i);
                        Fragment new_fragment = new Fragment(item);
                        fragment_list.add(new_fragment);
                    }
                    LogUtils.out("hero fragment:" + hero_list.size() + " " + fragment_list.size());
                    ItemManager.getInstance().addFragment(fragment_list);
                    switch (slot_type) {
                        case 1:
                            ItemManager.getInstance().addFriendPoint(-200);
                            break;
                        case 2:
                            ItemManager.getInstance().addDiamond(-50L);
                            break;
                        case 4:
                            ItemManager.getInstance().addFriendPoint(-1800);
                            break;
                        case 5:
                            ItemManager.getInstance().addDiamond(-450L);
                            break;
                    }
                    socketSlotResult(hero_list, fragment_list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the reveal lists and then sets slot_step to 0 as the last step, so the next update
     * starts the animation. Fragments of type 2 are dropped from the display only: for types 1, 2,
     * 1, two fragments are revealed. A null fragment list stays null.
     */
    public void socketSlotResult(ArrayList<Hero> slot_list, ArrayList<Fragment> fragment_list) {
        LogUtils.out("====slot socket call_back!!!!");
        this.slot_list = slot_list;
        if(fragment_list!=null){
            ArrayList<Fragment> x_fragment=new ArrayList<Fragment>();
            int n=fragment_list.size();
            for(int i=0;i<n;i++){
                Fragment item=fragment_list.get(i);
                if(item.type!=2){
                    x_fragment.add(item);
                }
            }
            this.fragment_list=x_fragment;
        }else{
            this.fragment_list=null;
        }

        slot_step = 0;
        LogUtils.out(this + "what is the fuck????" + slot_step);
    }

    /**
     * Uses the actors created in init, so it must not run before init.
     */
    private void hideAllHeroCards() {
        for (int i = 0; i < 10; i++) {
            heros[i].setVisible(false);
        }
        tap_to_continue.clearActions();
        tap_to_continue.setVisible(false);
        button_tap_to_continue.setVisible(false);
    }

    /**
     * Deals the result into card slots. With more than one item in total it uses the grid. The
     * loop fills at most ten slots and picks hero or fragment with MathUtils.random(1), which
     * returns 0 or 1, when both remain; otherwise it takes whichever is left. Heroes and fragments
     * each keep their own order, and only the interleaving is random. Example: 3 heroes and 2
     * fragments fill slots 0 to 4, and any items beyond ten are not shown.
     */
    public void startShowResult() {
        AudioController.getInstance().playSound(SoundContants.SOUND_SLOT_CARD_2);
        int n = slot_list.size();
        int m = 0;
        int flag;
        // Clears the slots of an earlier reveal so click cannot open a stale item.
        for (int k = 0; k < 10; k++) {
            hero_temp[k] = null;
        }
        if (fragment_list != null) {
            m = fragment_list.size();
        }
        if (n + m > 1) {
            for (int i = 0, ii = 0, jj = 0; i < 10; ) {
                Hero item = null;
                if (ii < n) {
                    item = slot_list.get(ii);
                }
                Fragment frag = null;
                if (jj < m) {
                    frag = fragment_list.get(jj);
                }
                if (item == null && frag == null)
                    break;
                if (item == null || frag == null) {
                    if (item != null) {
                        flag = 0;
                    } else {
                        flag = 1;
                    }
                } else {
                    flag = MathUtils.random(1);
                }
                if (flag == 0) {
                    ii++;
                    hero_temp[i] = item;
                    addHeroCard(item.card_index, i, false);
                } else {
                    jj++;
                    hero_temp[i] = frag;
                    addHeroCard(frag.card_index, i, true);
                }
                i++;
            }
            ShapeRenderActor flash_actor = new ShapeRenderActor(480, 800);
            flash_actor.getColor().a = 0f;
            flash_actor.setShapeRenderer(getLeaveSceneListener().getShapeRenderer());
            // Grid timeline: the flash peaks at 3.2s and hides the light, the prompt and exit
            // button appear at 3.3s, and addHeroCard makes the cards visible and touchable at
            // 3.4s.
            flash_actor.addAction(Actions.sequence(Actions.delay(3.2f), Actions.fadeIn(0.1f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            light.setVisible(false);
                        }
                    }), Actions.fadeOut(0.1f), Actions.removeActor()));
            effect_stage.addActor(flash_actor);
            tap_to_continue.addAction(
                    Actions.sequence(
                            Actions.delay(3.3f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    button_tap_to_continue.setVisible(true);
                                }
                            }),
                            Actions.visible(true),
                            Actions.forever(Actions.sequence(
                                    Actions.alpha(0.5f, 0.5f),
                                    Actions.alpha(1.0f, 0.5f)
                            ))
                    )
            );
        } else {
            // Single-item path, where n plus m is at most 1. Exactly one hero is shown large at
            // scale 1.5; otherwise m is 1 and the fragment is shown the same way. With no items at
            // all, only the effects and the prompt run.
            if (n == 1) {
                Hero item = slot_list.get(0);
                hero_temp[0] = item;
                heros[0].setHero(item.card_index, item.level == item.max_level, false);
                heros[0].setTouchable(Touchable.disabled);
                heros[0].setScale(1.5f);
                heros[0].setOrigin(96, 120);
                heros[0].setPosition(134, 400);
                // The card stays hidden and untouchable for 1.0s, which is when the flying card
                // sprite below finishes its 0.2, 0.3, 0.3 and 0.2 second steps and starts fading.
                heros[0].addAction(Actions.sequence(
                        Actions.delay(1.0f),
                        Actions.touchable(Touchable.enabled),
                        Actions.visible(true)));
            } else if (m > 0) {
                Fragment item = fragment_list.get(0);
                hero_temp[0] = item;
                heros[0].setHero(item.card_index, false, true);
                heros[0].setTouchable(Touchable.disabled);
                heros[0].setScale(1.5f);
                heros[0].setOrigin(96, 120);
                heros[0].setPosition(134, 400);
                heros[0].addAction(Actions.sequence(
                        Actions.delay(1.0f),
                        Actions.touchable(Touchable.enabled),
                        Actions.visible(true)));
            }
            SpriteActor card_sprite_actor = new SpriteActor(Textures.getInstance()
                    .getDialogAtlas().createSprite("xcard"));
            card_sprite_actor.getColor().a = 0.98f;
            card_sprite_actor.setScale(0.45f, 0f);
            card_sprite_actor.setOrigin(96, 0);
            card_sprite_actor.setPosition(134, 299);
            card_sprite_actor.addAction(Actions.sequence(
                    Actions.scaleTo(0.45f, 0.45f, 0.2f), Actions.moveBy(0, 40, 0.3f),
                    Actions.scaleTo(1.5f, 1.5f, 0.3f),
                    Actions.delay(0.2f), Actions.fadeOut(0.1f),
                    Actions.removeActor()));
            effect_stage.addActor(card_sprite_actor);

            ShapeRenderActor flash_actor = new ShapeRenderActor(480, 800);
            flash_actor.getColor().a = 0f;
            flash_actor.setShapeRenderer(getLeaveSceneListener().getShapeRenderer());
            // The flash comes earlier than in the grid path, at 0.8s, so the light vanishes before
            // the card appears at 1.0s.
            flash_actor.addAction(Actions.sequence(Actions.delay(0.8f), Actions.fadeIn(0.1f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            light.setVisible(false);
                        }
                    }), Actions.fadeOut(0.1f), Actions.removeActor()));
            effect_stage.addActor(flash_actor);
            tap_to_continue.addAction(
                    Actions.sequence(
                            Actions.delay(1.3f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // The single-card prompt also advances tutorial step 0, and
                                    // click advances it again on tap.
                                    DoodleHelper.getInstance().setTutorialStep(0, 1);
                                    button_tap_to_continue.setVisible(true);
                                }
                            }),
                            Actions.visible(true),
                            Actions.forever(Actions.sequence(
                                    Actions.alpha(0.5f, 0.5f),
                                    Actions.alpha(1.0f, 0.5f)
                            ))
                    )
            );
        }
    }

    /**
     * Places card i in a five-column grid, with x = column*85 - 25 and y = 540 - row*120. A card
     * sprite flies from (134, 299) to its slot, and each card starts 0.3s after the previous one.
     * Example for i = 7: column 2, row 1, so the card sits at (145, 420) and the sprite flies
     * toward y 487.
     */
    private void addHeroCard(int card_index, int i, boolean is_fragment) {
        heros[i].setHero(card_index, false, is_fragment);
        heros[i].setTouchable(Touchable.disabled);
        heros[i].setOrigin(96, 120);
        heros[i].setScale(0.45f);
        heros[i].setPosition(i % 5 * 85 - 25, 540 - i / 5 * 120);
        heros[i].addAction(Actions.sequence(
                Actions.delay(3.4f),
                Actions.touchable(Touchable.enabled),
                Actions.visible(true)));
        SpriteActor item = new SpriteActor(Textures.getInstance()
                .getDialogAtlas().createSprite("xcard"));
        item.getColor().a = 0.98f;
        item.setScale(0.45f, 0f);
        item.setOrigin(96, 0);
        item.setPosition(134, 299);
        item.addAction(Actions.sequence(
                Actions.delay(i * 0.3f),
                Actions.scaleTo(0.45f, 0.45f, 0.2f),
                Actions.moveTo(i % 5 * 85 - 25, 607 - i / 5 * 120, 0.3f),
                Actions.delay(i % 5 * 0.1f + (0.01f * (i / 5)) + 2.9f - i * 0.3f),
                Actions.fadeOut(0.1f), Actions.removeActor()));
        effect_stage.addActor(item);
    }

    @Override
    public void init() {
        TextureAtlas atlas = Textures.getInstance().getAssetManager()
                .get("images/raffle.pack");
        effect = Textures.createSkeleton("images/ani/box.ExportJson")
                .buildArmature("box");
        effect.setRemoveWhenCompleted(false);
        effect.setTextureAtlas(atlas);
        effect.setPosition(240, 400);
        root_stage.addActor(effect);
        light = new SpriteActor(atlas.createSprite("light1"));
        light.setPosition(86, 152);
        light.setOrigin(147, 134);
        root_stage.addActor(light);

        button_tap_to_continue = new ButtonActor(null);
        button_tap_to_continue.setWidthAndHeight(480, 800);
        button_tap_to_continue.setButtonClickListener(this);
        root_stage.addActor(button_tap_to_continue);

        for (int i = 0; i < 10; i++) {
            heros[i] = new HeroCardButtonActor(null, null, null);
            heros[i].setButtonClickListener(this);
            // Cards start untouchable; the reveal actions enable touch only when each card
            // appears.
            heros[i].touchable = Touchable.disabled;
            heros[i].setHPProgress(1.0f);
            root_stage.addActor(heros[i]);
        }
        Sprite tap_sprite = Textures.getInstance().getTextAtlas().createSprite("tap");
        tap_to_continue = new SpriteActor(tap_sprite);
        // Centers the prompt horizontally on the 480-wide screen.
        tap_to_continue.setPosition(240
                - tap_sprite.getRegionWidth() / 2, 120);
        root_stage.addActor(tap_to_continue);

        if (DoodleHelper.getInstance().getTutorialStep() != -1) {
            TextureAtlas tutorial_atlas = Textures.getInstance().getAssetManager().get(tutorial_pack_file_name);
            if (tutorial_atlas != null) {
                tutorial_group = new Group();
                // add a full control actor.
                tutorial_shadow = new ShapeRenderActor(480, 800);
                tutorial_shadow.setColor(0, 0, 0, 0.5f);
                tutorial_shadow.setPosition(0, 0);
                tutorial_shadow.setShapeRenderer(leave_scene_listener.getShapeRenderer());

                tutorial_girl = new ImageActor(tutorial_atlas.findRegion("guidegirl"));
                tutorial_girl.setPosition(20, 153);

                tutorial_background = new ImageActor(tutorial_atlas.findRegion("guidebk"));
                tutorial_background.setPosition(7, 0);

                tutorial_text = new XBitmapFontActor(Textures.getInstance()
                        .getBitmapFont(1), "", BitmapFont.HAlignment.LEFT);
                tutorial_text.setTextWidth(400);
                tutorial_text.setPosition(40, 125);

                // Full-screen button inside the overlay; tapping anywhere advances the tutorial
                // and hides the overlay.
                tutorial_button = new ButtonActor(null);
                tutorial_button.setWidthAndHeight(480, 800);
                tutorial_button.setPosition(0, 0);
                tutorial_button.setButtonClickListener(this);

                tutorial_group.addActor(tutorial_shadow);
                tutorial_group.addActor(tutorial_girl);
                tutorial_group.addActor(tutorial_background);
                tutorial_group.addActor(tutorial_text);
                tutorial_group.addActor(tutorial_button);
                tutorial_group.setVisible(false);
                tutorial_stage.addActor(tutorial_group);
            }
        }
    }

    @Override
    public void click(Actor actor, float xx, float yy) {
        if (actor == button_tap_to_continue) {
            int revive_scene=ItemManager.getInstance().getReviveScene();
            if(revive_scene!=-1){
                setLeaveForScene(revive_scene,null, 2,-1L,null);
            }else{
                DoodleHelper.getInstance().setTutorialStep(0, 1);
                if (DoodleHelper.getInstance().getTutorialStep() == -1) {// finished.
                    if (stage_id == 3)
                        setLeaveForScene(Var.SCENE_MAIN, 3, 0, 0L, null);
                    else
                        setLeaveForScene(Var.SCENE_MAIN, 0, 0, 0L, null);
                } else
                    setLeaveForScene(Var.SCENE_MAIN, 0, 0, 0L, null);
            }

        } else if (actor == tutorial_button) {
            DoodleHelper.getInstance().setTutorialStep(0, 1);
            tutorial_group.setVisible(false);
        } else {
            for (int i = 0; i < 10; i++) {
                // Slots whose hero_temp entry is null are ignored even if their actor is tapped.
                if (actor == heros[i] && hero_temp[i] != null) {
                    DialogHeroInfo dialog = (DialogHeroInfo) getLeaveSceneListener().getDialog(1);
                    if (hero_temp[i] instanceof Hero) {
                        dialog.init((Hero) hero_temp[i], true, false, null, -1L, null);
                    } else if (hero_temp[i] instanceof Fragment) {
                        dialog.init(new Hero(((Fragment) hero_temp[i]).card_index), true, false, null, -1L, null);
                    }
                    getLeaveSceneListener().popDialog(dialog, true);
                    break;
                }
            }
        }
    }

    @Override
    public void render(SpriteBatch batch) {
        if (background != null) {
            batch.setColor(1, 1, 1, 1);
            batch.setProjectionMatrix(camera.combined);
            batch.disableBlending();
            batch.begin();
            batch.draw(background, 0, 0);
            batch.end();
            batch.enableBlending();
            super.render(batch);
        }
    }

    @Override
    public void dispose(Scene scene_next) {
        Textures.getInstance().unloadTemporaryTexture("images/bgslot.jpg");
        Textures.getInstance().getAssetManager().unload("images/raffle.pack");
        Textures.getInstance().unloadAllCardTexture();
    }
}
