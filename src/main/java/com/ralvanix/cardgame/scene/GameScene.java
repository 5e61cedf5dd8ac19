/*
 * Runs one exploration run across a map, one step at a time. Pressing the go button sends a map
 * request. While it is pending, startCurrentStep loops a zoom animation on the top image. The
 * reply (api 2 in socketCallBack) goes through setCCBattleResult, which stores a result_type, and
 * when the animation finishes actionCompleted plays that result as a coin or card reward or as a
 * small-monster fight driven by the Versus object; a type 4 result is handed to the versus scene
 * as soon as it is stored. map_progress counts steps against MAX_PROGRESS, and at the limit the go
 * button gives way to a boss warning. Tutorial overlays and map story pages sit on the upper stage
 * and decide which buttons accept touches.
 */
package com.ralvanix.cardgame.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.junerking.skeleton.Armature;
import com.junerking.skeleton.Skeleton;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.CardGame;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogBuyStrength;
import com.ralvanix.cardgame.dialog.DialogGameExit;
import com.ralvanix.cardgame.dialog.DialogGameOptions;
import com.ralvanix.cardgame.dialog.DialogGamePaused;
import com.ralvanix.cardgame.dialog.DialogGamePickup;
import com.ralvanix.cardgame.dialog.DialogGameRelive;
import com.ralvanix.cardgame.dialog.DialogGameTie;
import com.ralvanix.cardgame.dialog.DialogLoadingX;
import com.ralvanix.cardgame.dialog.DialogSlot;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.BitmapWrapWidthActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ShapeRenderActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.SpriteButtonActor;
import com.ralvanix.cardgame.engine.actor.TextSpriteSequenceActor;
import com.ralvanix.cardgame.engine.actor.TextTextureRegionActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.engine.actor.XXButtonActor;
import com.ralvanix.cardgame.model.AtkItem;
import com.ralvanix.cardgame.model.AtkReward;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.MapData;
import com.ralvanix.cardgame.model.Round;
import com.ralvanix.cardgame.model.StoryNode;
import com.ralvanix.cardgame.model.Team;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.ugly.HeroDragableActor;
import com.ralvanix.cardgame.ugly.HeroHeadActor;
import com.ralvanix.cardgame.ugly.TutorialImage;
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.JavaUtils;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.PoolManager;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;

/**
 * Acts as the click and drag listener for its own buttons and hero cards, as the socket callback
 * for map replies, as the event listener of its Versus battle and as a tutorial step listener.
 */
public class GameScene extends Scene implements 
										ButtonActor.ButtonClickListener,
										HeroDragableActor.DragListener,
										Communication.SocketCallBack,
										Versus.EventListener,
										DoodleHelper.TutorialStepListener{
	/**
	 * Stored in warn_x_type before a warning or slot dialog opens. The shared warning click
	 * handler (unique ids 7 and 16) uses it to tell whether the dialog came from a failed revive.
	 */
	private static final int WARN_REVIVE = 1;
	private static final int WARN_SLOT = 2;
	/**
	 * Static and not final. It is reset to 6 at the start of a new run and overwritten by each
	 * server reply's max move count, so every instance shares the current value.
	 */
	private static int MAX_PROGRESS = 6;
	private Stage root_stage;
	private Stage effect_image_stage;
	private Stage effect_text_stage;
	private Stage upper_stage;
	private Stage result_stage;
	private Texture top_image_texture = null;
	private ImageActor top_image_back = null;
	private ImageActor top_image = null;
	private ImageActor bottombg;
	private ImageActor[] result_lock = new ImageActor[2];
	/**
	 * Six blinking highlights drawn just below the six player slots; they fade in and out on a
	 * 2-second cycle set up in init.
	 */
	private SpriteActor[] hero_bg_adjust = new SpriteActor[6];
	/**
	 * Indices 0 to 5 are the player's draggable slots and 6 to 11 the enemy slots, which are not
	 * touchable. exchangeHero swaps entries, so an index always matches the slot whose pos_x and
	 * pos_y entry the card sits at.
	 */
	private HeroDragableActor[] heros = new HeroDragableActor[12];
	private HeroDragableActor reward_card;
	/**
	 * Z index of the topmost player card, read after all twelve cards are added. dragged raises
	 * the held card to this value, and exchangeHero puts the other card just beneath it.
	 */
	private int max_z_order;
	private XXButtonActor button_go;
	private SpriteButtonActor boss_warning = null;
	private SpriteActor boss_warning_text = null;
	private ButtonActor button_pause;
	private SpriteButtonActor button_speed_up;
	private Sprite btspdup1;
	private Sprite btspdup2;
	private Sprite btspdup3;
	private Sprite btspdupauto;
	/**
	 * Percent shown in the progress text. update moves current_progress up by one per frame toward
	 * target_progress and snaps it down at once if the target is lower.
	 */
	private int current_progress;
	private int target_progress;
	/**
	 * Countdown seconds for a small-monster fight. time_total falls with scaled frame time, but
	 * update never lets it fall below time_target, which the battle sets through updateTime.
	 */
	private float time_total;
	private float time_target;
	private int total_card;
	/**
	 * total_coin is the true coin count. total_current_coin is the number on screen, which update
	 * eases toward it each frame.
	 */
	private long total_coin;
	private long total_current_coin;
	
	private TextSpriteSequenceActor text_progress;
	private BitmapFontActor text_card_count;
	private BitmapFontActor text_coin_count;
	private BitmapFontActor text_time_count_down;
	private ImageActor icon_time;
	private ImageActor icon_time_background;

	/**
	 * -1 means no server result is waiting. Values 1 to 5 come from the reply type in
	 * setCCBattleResult, and actionCompleted sets the field back to -1 once it has dispatched the
	 * result.
	 */
	private int result_type = -1;
	/**
	 * Amount carried by a coin-type (1) or type 2 result; it is shown as the floating "+count".
	 */
	private long result_count = 2;
	
	private Versus battle;
	private long hero_captain_id = -1;
	private long hero_friend_id = -1;
	private long friend_hero_id;
	private Team explore_team = new Team();
	
	private Group result_lose_group;
	private SpriteActor result_lose_text;	
	private SpriteActor result_lose_bg;	
	private XButtonActor result_lose_button_exit;
	private BitmapWrapWidthActor result_lose_text_update;
	private BitmapWrapWidthActor result_lose_text_slot;
	private XButtonActor result_lose_button_update;
	private XButtonActor result_lose_button_slot;
	private SpriteActor result_lose_update;
	private SpriteActor result_lose_slot;
	private ShapeRenderActor result_color_bg;
	
	private TutorialImage tutorial_arrow;
	private ImageActor tutorial_background;
	private Group tutorial_group;
	private ImageActor tutorial_girl;
	private SpriteActor tutorial_hand;
	private XBitmapFontActor tutorial_text;
	private ShapeRenderActor tutorial_shadow;
	private ButtonActor tutorial_button;
	
	private Group group_story;
	private ShapeRenderActor story_shadow;
	private ImageActor[] story_image = new ImageActor[2];
	private ImageActor story_background;
	private ImageActor[] story_heroes = new ImageActor[2];
	private XBitmapFontActor[] story_rpc_text = new XBitmapFontActor[2];
	private XBitmapFontActor[] story_text = new XBitmapFontActor[2];
	private SpriteActor story_tap_to_continue;
	
	/**
	 * Number in the background image path "images/map/c<id>.png", which loadResource and show both
	 * build.
	 */
	private int map_background_id = 1;
	private int map_progress;
	private int map_big;
	private int map_small;
	private int map_type;
	/**
	 * When set, stories use 99 in place of the small map id in their keys (see loadResource).
	 */
	private boolean is_map_small_last = false;
	private long map_id;
	/**
	 * Holds WARN_REVIVE or WARN_SLOT, or -1 before either dialog has been opened.
	 */
	private int warn_x_type = -1;
	
	/**
	 * 1 is a win, 0 a loss, and any other value is treated as a tie by showBattleResult.
	 */
	private int result_battle;
	private ArrayList<Hero> result_hero;
	private ArrayList<Round> result_round;
	private ArrayList<AtkReward> result_reward;
	
	/**
	 * Twelve head actors with a backing image each. update keeps each backing image 16 px to the
	 * right of its head's x while the head is visible.
	 */
	private ImageActor[] hero_step_down = new ImageActor[12];
	private HeroHeadActor[] hero_step = new HeroHeadActor[12];
	/**
	 * Seconds that processCard uses for the reward card: half of it to rise and fade in, all of it
	 * to hold, half to rise and fade out.
	 */
	private float reward_float_time = 1.2f;
	private String background_file_name = null;
	private boolean battle_relive = false;
	
	/**
	 * Resting place and scale of the map image. y is offset by half the texture height, which init
	 * measures.
	 */
	private float top_image_position_x = 230;
	private float top_image_position_y = 435;
	private float half_top_image_height;
	private float top_image_scale = 1.15f;
	/**
	 * Disabled while a story page has just appeared. The first tap on the shadow then only reveals
	 * the "tap to continue" prompt, and the next tap turns the page.
	 */
	private Touchable story_touchable = Touchable.disabled;

	/**
	 * Slot coordinates in the 480x800 layout: 0 to 5 are player slots in two rows, 6 to 11 enemy
	 * slots. processSmallMonster rewrites x for as many enemy entries as there are enemies so the
	 * group is centred.
	 */
	private float[] pos_x = new float[]{33, 170, 309, 34, 170, 309, 24, 164, 304, 24, 164, 304};
	private float[] pos_y = new float[]{216, 216, 216, 47, 47, 47, 530, 530, 530, 530, 530, 530};
	private int hero_step_max_z_order;
	/**
	 * update divides frame time by this value, so values below 1 speed the game up. For example,
	 * 0.6 turns a 1/60 s frame into about 0.028 s.
	 */
	private float time_scale = 1;
	
	/**
	 * Covers only the go, pause and speed-up buttons and the six player cards. Boss warning, story
	 * and result buttons keep their own touch state.
	 */
	private void disableAllButtons(Touchable touchable){
		button_go.setTouchable(touchable);
		button_pause.setTouchable(touchable);
		button_speed_up.setTouchable(touchable);
		
		for(int i = 0; i < 6; i++){
			heros[i].setTouchable(touchable);
		}
	}

	/**
	 * Locks or unlocks all input through the game's touch gate, the one the map reply
	 * (api 2) opens again, and the go button with it (a tutorial step may have disabled it).
	 */
	private void disableAllTouchableEvent(Touchable touchable){
		getLeaveSceneListener().disableTouch(touchable);
		button_go.setTouchable(touchable);
	}

	/**
	 * tutorial_hand is created only when the tutorial atlas exists in init, so without it every
	 * step is ignored here. Each known step picks which overlay shows and which single control
	 * stays touchable. Any other step, including the end of the tutorial, turns all buttons back
	 * on and hides the overlays.
	 */
	@Override
	public void onTutorialStepChanged(int step){
		LogUtils.out("tutorial gamescene step:" + step + "  " + tutorial_hand);
		if(tutorial_hand == null){
			//sometimes it's null
		}else{
			switch (step) {
			case 13:
				tutorial_group.setVisible(true);
				tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_7));
				tutorial_hand.setVisible(false);
				tutorial_arrow.setVisible(false);
				break;
			case 14:
				tutorial_group.setVisible(true);
				tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_8));
				tutorial_hand.setVisible(false);
				tutorial_arrow.setVisible(false);
				break;
			case 15:
				disableAllButtons(Touchable.disabled);
				// Only the card in slot 3 can be dragged in this step. exchangeHero moves the
				// tutorial on when it is swapped.
				heros[3].setTouchable(Touchable.enabled);
				tutorial_hand.setPosition(20, 80);
				tutorial_hand.setVisible(true);
				tutorial_hand.clearActions();
				// The hand starts at (20, 80) and moves by (165, 180) to (185, 260) and back. That
				// is about the span from slot 3 at (34, 47) to slot 1 at (170, 216), and each leg
				// takes 2 seconds, looping forever.
				tutorial_hand.addAction(
						Actions.forever(
								Actions.sequence(
										Actions.moveBy(165, 180, 2), 
										Actions.moveBy(-165, -180, 2))));
				tutorial_arrow.setVisible(false);
				tutorial_group.setVisible(false);
				break;
			case 16:
				tutorial_group.setVisible(true);
				tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_6));
				tutorial_hand.setVisible(false);
				tutorial_arrow.setVisible(false);
				break;
			case 17:
				disableAllButtons(Touchable.disabled);
				button_go.setTouchable(Touchable.enabled);
				tutorial_arrow.setOffsets(3, button_go, 8, 80, 20);
				tutorial_arrow.show();
				tutorial_group.setVisible(false);
				tutorial_hand.setVisible(false);
				break;
			case 18:
			case 21:
			case 22:
				disableAllButtons(Touchable.disabled);
				tutorial_arrow.setVisible(false);
				tutorial_group.setVisible(false);
				tutorial_hand.setVisible(false);
				break;
			case 19:
				tutorial_group.setVisible(true);
				tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_9));
				tutorial_hand.setVisible(false);
				tutorial_arrow.setVisible(false);
				break;
			case 20:
				// Gives drag back to the six player cards but leaves the go, pause and speed-up
				// buttons as the previous step set them.
				for(int i = 0; i < 6; i++){
					heros[i].setTouchable(Touchable.enabled);
				}
				break;
			case 360:
				tutorial_group.setVisible(true);
				tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_43));
				tutorial_hand.setVisible(false);
				tutorial_arrow.setVisible(false);
				break;
			case 361:
				disableAllButtons(Touchable.disabled);
				button_speed_up.setTouchable(Touchable.enabled);
				tutorial_arrow.setOffsets(3, button_speed_up, -24, 35, 20);
				tutorial_arrow.show();
				tutorial_group.setVisible(false);
				tutorial_hand.setVisible(false);
				break;
			default:
				disableAllButtons(Touchable.enabled);
				tutorial_hand.clearActions();
				tutorial_arrow.clearActions();
				tutorial_arrow.setVisible(false);
				tutorial_hand.setVisible(false);
				tutorial_group.setVisible(false);
				break;
			}
		}
	}

	/**
	 * Five stages share one sprite batch and are registered in a fixed order. The tutorial
	 * listener is added once here, so it lasts as long as the scene object.
	 */
	public GameScene(float width, float height, SpriteBatch sprite_batch){
		root_stage = new Stage(width, height, false, sprite_batch, false);
		effect_image_stage = new Stage(width, height, false, sprite_batch, false);
		effect_text_stage = new Stage(width, height, false, sprite_batch, false);
		upper_stage = new Stage(width, height, false, sprite_batch, false);
		result_stage = new Stage(width, height, false, sprite_batch, false);
	
		addStage(root_stage);
		addStage(effect_image_stage);
		addStage(effect_text_stage);
		addStage(upper_stage);
		addStage(result_stage);
		
		battle = new Versus(this, this, 1);
		DoodleHelper.getInstance().addTutorialStepListener(this, 0);
	}
	
	/**
	 * The go button is hidden only when progress equals MAX_PROGRESS exactly. Any other value,
	 * including one past it, shows it and makes it touchable.
	 */
	public void changeToStep(int step){
		map_progress = step;
		if(map_progress == MAX_PROGRESS){
			setButtonVisible(false);
		}else{
			setButtonVisible(true);
		}
	}
	
	/**
	 * Step animation: the map image snaps to full alpha, grows to 1.5 over 0.8 s while hopping up
	 * and down 30 px four times at 0.2 s each, then fades out over 0.6 s, about 1.4 s in all. At
	 * the end it returns to its resting place and scale and calls actionCompleted. That call
	 * starts this method again while result_type is still -1, so the animation repeats until the
	 * server reply has stored a result.
	 */
	public void startCurrentStep(){
		AudioController.getInstance().playSound(SoundContants.SOUND_STEP);
		// The fade-in starts only when the progress text is hidden or partly transparent, so a
		// fully shown label is not faded again.
		if(!text_progress.visible || text_progress.getColor().a < 1){
			Utils.addActorFadeInAction(text_progress, true);
		}
		Utils.addActorFadeOutAction(text_time_count_down, true);
		Utils.addActorFadeOutAction(icon_time_background, true);
		Utils.addActorFadeOutAction(icon_time, true);
		top_image.addAction(Actions.sequence(
				Actions.fadeIn(0.0f),
				Actions.parallel(
						Actions.scaleTo(1.5f, 1.5f, 0.8f),
						Actions.sequence(
							Actions.moveBy(0, 30, 0.2f), 
							Actions.moveBy(0, -30, 0.2f), 
							Actions.moveBy(0, 30, 0.2f), 
							Actions.moveBy(0, -30, 0.2f))),
				Actions.fadeOut(0.6f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						top_image.setPosition(top_image_position_x, top_image_position_y + half_top_image_height);
						top_image.setScale(top_image_scale);
						actionCompleted();
					}
				})));
	}
	
	/**
	 * Results of type 4 do not wait for the step animation: they go straight to the versus scene
	 * through processBigBoss.
	 */
	public void setResult(int type, long count, ArrayList<Hero> enemy, ArrayList<Round> round, ArrayList<AtkReward> reward, int result_battle){
		this.result_type = type;
		this.result_count = count;
		this.result_hero = enemy;
		this.result_round = round;
		this.result_reward = reward;
		this.result_battle = result_battle;
		
		if(result_type == 4){
			processBigBoss();
		}
	}
	
	/**
	 * Closes the loading dialog that revive opened, hides the result overlay and restarts the
	 * battle with the relive data. initBattleData is posted to run on the next frame instead of
	 * running now.
	 */
	public void setBattleReliveSLN(ArrayList<Hero> enemy, ArrayList<Round> round, ArrayList<AtkReward> reward, int result_battle){
		AudioController.getInstance().playSound(SoundContants.SOUND_BATTLE_REVIVE);
		AudioController.getInstance().playMusic(SoundContants.music_normal_battle);
		
		this.result_battle = result_battle;
		leave_scene_listener.dismissDialog(19);
		result_stage.visible = false;
		
		effect_image_stage.clear();
		effect_text_stage.clear();
		
		battle.setBattleReliveSLN(enemy, round, reward);
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				battle.initBattleData();
			}
		});
		
		effect_text_stage.clear();
		effect_image_stage.clear();
	}
	
	/**
	 * When a result is waiting, it restores the progress HUD and dispatches by type. Type 1 adds
	 * the count to total_coin before the floating coin shows. Type 2 only shows the floating
	 * amount. Type 5 may show a won card. Type 3 starts a small fight. Every dispatched result,
	 * including types whose follow-up runs later, clears result_type and moves map_progress on by
	 * one.
	 */
	public void actionCompleted(){
		if(result_type == -1){//start battle
			startCurrentStep();
		}else{
			if(!text_progress.visible || text_progress.getColor().a < 1){
				Utils.addActorFadeInAction(text_progress, true);
			}
			Utils.addActorFadeOutAction(text_time_count_down, true);
			Utils.addActorFadeOutAction(icon_time_background, true);
			Utils.addActorFadeOutAction(icon_time, true);

			switch(result_type){
			case 1:
				AudioController.getInstance().playSound(SoundContants.SOUND_EVENT);
				// Added here, when the reward is shown, because setCCBattleResult subtracted this
				// step's coins from total_coin, so update counts the number up to include them.
				total_coin += result_count;
				showRewardFloating(5, result_count, -1, true);
				break;
			case 2:
				AudioController.getInstance().playSound(SoundContants.SOUND_EVENT);
				showRewardFloating(6, result_count, -1, true);
				break;
			case 5:
				AudioController.getInstance().playSound(SoundContants.SOUND_EVENT);
				processCard();
				break;
			case 3:
				AudioController.getInstance().playMusic(SoundContants.music_normal_battle);
				processSmallMonster();
				break;
			default:
				break;
			}
			result_type = -1;
			map_progress++;
		}
	}
	
	/**
	 * Only the first reward is looked at, and only a type 3 reward that carries a hero shows a
	 * card. With reward_float_time 1.2, the card fades in and rises 40 px over 0.6 s, then
	 * addReward(0, 1, 0) adds one to the card counter. It holds for 1.2 s, rises and fades over
	 * another 0.6 s, and then the go button returns. Without such a reward the go button returns
	 * at once.
	 */
	private void processCard(){
		reward_card.visible = true;
		
		AtkReward reward = null;
		if(result_reward != null && result_reward.size() > 0){
			reward = result_reward.get(0);
		}
		if(reward != null && reward.hero != null){
			LogUtils.out("====+++" + reward + "  " + reward.type + "  " + reward.hero.card_index);
		}
		if(reward != null && reward.type == 3 && reward.hero != null){
			reward_card.setHero(reward.hero.card_index, reward.hero.level == reward.hero.max_level, -1);
			reward_card.setPosition(170, 490);
			reward_card.clearActions();
			// Alpha is cleared before the fade so the card starts hidden even if an earlier run
			// left it visible.
			reward_card.getColor().a = 0;
			reward_card.addAction(
					Actions.sequence(
							Actions.parallel(
									Actions.fadeIn(reward_float_time / 2),
									Actions.moveBy(0, 40, reward_float_time / 2)
							),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									addReward(0, 1, 0);
								}
							}),
							Actions.delay(reward_float_time),
							Actions.parallel(
									Actions.fadeOut(reward_float_time / 2),
									Actions.moveBy(0, 40, reward_float_time / 2)
							),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									showButtonGo();
								}
							})
					));
		}else{
			showButtonGo();
		}
	}
	
	/**
	 * With no enemies the step ends at once. Otherwise the HUD swaps the progress text for a
	 * 120-second countdown and the battle gets its data, the card arrays and positions.
	 */
	private void processSmallMonster(){
		if(small_monster_cnt <= 0){
			showButtonGo();
		}else{
			time_total = 120f;
			Utils.addActorFadeOutAction(text_progress, true);
			Utils.addActorFadeInAction(text_time_count_down, true);
			Utils.addActorFadeInAction(icon_time_background, true);
			Utils.addActorFadeInAction(icon_time, true);
			battle.setBattleSLN(hero_captain_id, hero_friend_id, result_hero, result_round, result_reward);
			
			// Centres the enemy row on x 240 with 140 px per card. With 3 enemies the offset is
			// -210, so the x values are 30, 170 and 310; with 2 enemies they are 100 and 240.
			float offset_x = -small_monster_cnt * 140 / 2;
			for(int i = 6, n = 6 + small_monster_cnt; i < n; i++){
				pos_x[i] = 140 * (i - 6) + 240 + offset_x;
			}
			
			// Versus gets its own array, so later reordering of heros by exchangeHero does not
			// reorder what was passed here.
			HeroDragableActor[] heros_x = new HeroDragableActor[12];
			for(int i = 0; i < 12; i++){
				heros_x[i] = heros[i];
			}
			
			battle.setExternData(heros_x, hero_step, hero_step_max_z_order, hero_step_down, null, effect_image_stage);
			// The same arrays are passed as both the normal and the big position tables.
			battle.setPosArray(pos_x, pos_y, pos_x, pos_y);
			battle.initBattleData();
		}
	}

	/**
	 * Only coins and cards are tallied on screen; the experience argument is not used here.
	 */
	@Override
	public void addReward(long coin, int card, long exp) {
		total_coin += coin;
		total_card += card;
	}
	
	/**
	 * Type 1 floats at a card slot, so pos must be a valid slot index 0 to 11. Types 5 and 6 float
	 * at the screen centre above enemy slot 7 and ignore pos. In each case the icon and the
	 * "+count" text drop 110 px over 1 s with a bounce and fade out. Only types 5 and 6 bring back
	 * the go button when their text finishes. Type 3 plays the "pick1" skeleton animation at the
	 * slot.
	 */
	@Override
	public void showRewardFloating(int reward_type, long count, int pos, boolean big){
		LogUtils.out("==== show reward: " + reward_type);
		switch(reward_type){
		case 1:{
			AudioController.getInstance().playSound(SoundContants.SOUND_COIN_TRADE);
			TextureRegion region_coin = Textures.getInstance().getRewardRegion(reward_type);
			if(region_coin != null){
				ImageActor reward = new ImageActor();
				reward.setPosition(pos_x[pos] + 67.2f, pos_y[pos] + 150);
				reward.setTextureRegion(region_coin);
				reward.setOrigin(region_coin.getRegionWidth() / 2, region_coin.getRegionHeight() / 2);
				reward.getColor().a = 0;
				
				reward.addAction(
						Actions.sequence(
								Actions.delay(0.2f),
								Actions.fadeIn(0.2f),
								Actions.moveBy(0, -110, 1, Interpolation.bounceOut),
								Actions.delay(0.5f),
								Actions.fadeOut(0.1f),
								Actions.removeActor()));
				// The count text is a pooled actor. Its final run action removes it from the stage
				// before handing it back to the pool, so a reused actor does not come back already
				// attached.
				final TextTextureRegionActor reward_count = PoolManager.getInstance().allocEffectTextTextureRegionActor(
						Textures.getInstance().getTextureRegionArr(8), "0123456789+,");
				reward_count.setPosition(pos_x[pos] + 67.2f, pos_y[pos] + 210);
				reward_count.getColor().a = 0;
				reward_count.setText("+" + count);
				reward_count.addAction(
						Actions.sequence(
								Actions.delay(0.2f),
								Actions.fadeIn(0.1f),
								Actions.moveBy(0, -110, 1, Interpolation.bounceOut),
								Actions.delay(0.5f),
								Actions.fadeOut(0.2f),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										reward_count.remove();
										PoolManager.getInstance().releaseEffectTextTextureRegionActor(reward_count);
									}
								})));
				effect_image_stage.addActor(reward);
				effect_image_stage.addActor(reward_count);
			}
			break;
		}
		case 5:{
			AudioController.getInstance().playSound(SoundContants.SOUND_COIN_TRADE);
			TextureRegion region_coin = Textures.getInstance().getRewardRegion(reward_type);
			if(region_coin != null){
				ImageActor reward = new ImageActor();
				reward.setPosition(242, pos_y[7] + 150);
				reward.setTextureRegion(region_coin);
				reward.setOrigin(region_coin.getRegionWidth() / 2, region_coin.getRegionHeight() / 2);
				reward.getColor().a = 0;
				
				reward.addAction(
						Actions.sequence(
								Actions.delay(0.2f),
								Actions.fadeIn(0.2f),
								Actions.moveBy(0, -110, 1, Interpolation.bounceOut),
								Actions.delay(0.5f),
								Actions.fadeOut(0.2f),
								Actions.removeActor()));
				final TextTextureRegionActor reward_count = PoolManager.getInstance().allocEffectTextTextureRegionActor(
						Textures.getInstance().getTextureRegionArr(8), "0123456789+,");
				reward_count.setPosition(240, pos_y[7] + 210);
				reward_count.setText("+" + count);
				reward_count.getColor().a = 0;
				reward_count.addAction(
						Actions.sequence(
								Actions.delay(0.2f),
								Actions.fadeIn(0.1f),
								Actions.moveBy(0, -110, 1, Interpolation.bounceOut),
								Actions.delay(0.5f),
								Actions.fadeOut(0.2f),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										showButtonGo();
										reward_count.remove();
										PoolManager.getInstance().releaseEffectTextTextureRegionActor(reward_count);
									}
								})));
				effect_image_stage.addActor(reward);
				effect_image_stage.addActor(reward_count);
			}
			break;
		}
		case 6:{
			AudioController.getInstance().playSound(SoundContants.SOUND_COIN_TRADE);
			TextureRegion region_coin = Textures.getInstance().getRewardRegion(reward_type);
			if(region_coin != null){
				ImageActor reward = new ImageActor();
				reward.setPosition(242, pos_y[7] + 150);
				reward.setTextureRegion(region_coin);
				reward.setOrigin(region_coin.getRegionWidth() / 2, region_coin.getRegionHeight() / 2);
				reward.getColor().a = 0;
				
				reward.addAction(
						Actions.sequence(
								Actions.delay(0.2f),
								Actions.fadeIn(0.2f),
								Actions.moveBy(0, -110, 1, Interpolation.bounceOut),
								Actions.delay(0.5f),
								Actions.fadeOut(0.2f),
								Actions.removeActor()));
				final TextTextureRegionActor reward_count = PoolManager.getInstance().allocEffectTextTextureRegionActor(
						Textures.getInstance().getTextureRegionArr(9), "0123456789+,");
				// Uses a different glyph set (9) and starts 20 px lower than the coin text of type
				// 5.
				reward_count.setPosition(240, pos_y[7] + 190);
				reward_count.setText("+" + count);
				reward_count.getColor().a = 0;
				reward_count.addAction(
						Actions.sequence(
								Actions.delay(0.2f),
								Actions.fadeIn(0.1f),
								Actions.moveBy(0, -110, 1, Interpolation.bounceOut),
								Actions.delay(0.5f),
								Actions.fadeOut(0.2f),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										showButtonGo();
										reward_count.remove();
										PoolManager.getInstance().releaseEffectTextTextureRegionActor(reward_count);
									}
								})));
				effect_image_stage.addActor(reward);
				effect_image_stage.addActor(reward_count);
			}
			break;
		}						
		case 3:{
			AudioController.getInstance().playSound(SoundContants.SOUND_COIN_TRADE);
			Skeleton skeleton = Textures.createSkeleton("skills/pick1.ExportJson");
			if(skeleton != null){
				Armature armature = skeleton.buildArmature("pick1");
				if(armature != null){
					armature.setTextureAtlas(Textures.getInstance().getAnimationAtlas());
					armature.animation.gotoAndPlay("Animation1", -1, -1, false, -2);
					armature.setPosition(pos_x[pos] + 67.2f, pos_y[pos] + 30);
					armature.setRemoveWhenCompleted(true);
					effect_image_stage.addActor(armature);
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Re-opens input, pops the go button from scale 0 to 1 in 0.2 s and slides the turn heads back
	 * to rest. Once progress has reached MAX_PROGRESS, the go button is replaced by the boss
	 * warning and map_progress is raised once more. That is why boss requests use map_progress -
	 * 1: with a maximum of 6, progress becomes 7 and the boss step is 6.
	 */
	private void showButtonGo(){
		disableAllTouchableEvent(Touchable.enabled);
		
		button_go.clearActions();
		button_go.setScale(0);
		button_go.visible = true;
		button_go.addAction(Actions.scaleTo(1, 1, 0.2f));
		if(!text_progress.visible || text_progress.getColor().a < 1){
			Utils.addActorFadeInAction(text_progress, true);
		}
		Utils.addActorFadeOutAction(text_time_count_down, true);
		Utils.addActorFadeOutAction(icon_time_background, true);
		Utils.addActorFadeOutAction(icon_time, true);
		for(int i = 0; i < 12; i++){
			hero_step[i].clearActions();
			hero_step[i].addAction(Actions.moveTo(0, 15, 0.2f));
			hero_step_down[i].addAction(Actions.moveTo(16, 0, 0.2f));
		}
		
		if(map_progress >= MAX_PROGRESS){
			effect_image_stage.clear();
			
			button_go.setVisible(false);
			button_go.clearActions();
				
			map_progress++;
			warningBigBoss();
			// In auto battle the boss warning, or below the limit the go button, is pressed
			// straight away. The go button is pressed only when no story is pending (step_story
			// below 0).
			if(DoodleHelper.auto_battle){
				click(boss_warning, 1, 1);
			}
		}else if(step_story < 0 && DoodleHelper.auto_battle){
			effect_image_stage.clear();
				
			button_go.setVisible(false);
			button_go.clearActions();
				
			click(button_go, 1, 1);
		}
	}
	
	/**
	 * A win (result_battle 1) just continues the run. Otherwise the result overlay opens once,
	 * guarded by its visibility: a loss (0) offers the relive dialog, and any other value is a
	 * tie. A tie sends a retreat request, zeroes the countdown and shows the tie dialog. The lose
	 * panel and buttons stay hidden until the player declines to revive.
	 */
	@Override
	public void showBattleResult(int star_count){
		AudioController.getInstance().playMusic(SoundContants.music_explore);
		
		if(result_battle == 1){
			showButtonGo();
		}else{
			if(!result_stage.visible){
				for(int i = 0; i < 12; i++){
					hero_step_down[i].setVisible(false);
					hero_step[i].setVisible(false);
				}
				result_stage.visible = true;
				result_color_bg.getColor().a = 0f;
				result_color_bg.addAction(Actions.alpha(0.7f, 0.2f));
				LogUtils.out("===battle result: " + result_battle);
				
				if(result_battle == 0){//lose
					AudioController.getInstance().playSound(SoundContants.SOUND_BATTLE_LOSE);
					DialogGameRelive dialog = (DialogGameRelive)leave_scene_listener.getDialog(21);
					dialog.setButtonClickListener(this);
					leave_scene_listener.popDialog(dialog, true);
					
					result_lose_bg.setVisible(false);
					result_lose_text.setVisible(false);
					result_lose_group.setVisible(false);
				}else{//tie
					// DoodleHelper.battle_count is shared and goes up on each tie or declined
					// loss. Every time it reaches a multiple of 3 a platform call is made; any
					// exception from it is only printed.
					if(++DoodleHelper.battle_count % 3 == 0){
						try{
							Gdx.app.doOtherStuff(12);
						}catch(Exception e){e.printStackTrace();}
					}
					
					CardCommunication.getInstance().mapRetreatRequest(1, ItemManager.getInstance());
					result_lose_group.setVisible(false);
					
					AudioController.getInstance().playSound(SoundContants.SOUND_BATTLE_LOSE);
					DialogGameTie dialog = (DialogGameTie)leave_scene_listener.getDialog(22);
					dialog.setButtonClickListener(this);
					time_target = time_total = 0;
					leave_scene_listener.popDialog(dialog, true);
					
					result_lose_bg.setVisible(false);
					result_lose_text.setVisible(false);
				}
			}
		}
	}
	
	/**
	 * Runs only after a loss. The lose buttons are dimmed and show a lock below level 7 for the
	 * upgrade button and below level 5 for the slot button. These are the same thresholds the
	 * click handler checks before acting on them.
	 */
	private void showBattleResultButtons(){
		if(result_battle == 0){
			if(++DoodleHelper.battle_count % 3 == 0){
				try{
					Gdx.app.doOtherStuff(12);
				}catch(Exception e){e.printStackTrace();}
			}
			Utils.addActorFadeInAction(result_lose_group, true);
			int level = ItemManager.getInstance().getLevel();
			if(level < 7){
				result_lose_button_update.getColor().set(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, 1);
				result_lock[0].setVisible(true);
			}else{
				result_lose_button_update.getColor().set(1, 1, 1, 1);
				result_lock[0].setVisible(false);
			}
			if(level < 5){
				result_lose_button_slot.getColor().set(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, 1);
				result_lock[1].setVisible(true);
			}else{
				result_lose_button_slot.getColor().set(1, 1, 1, 1);
				result_lock[1].setVisible(false);
			}
		}
	}
	
	/**
	 * Only skill types 1 and 2 show a number. A random extra r between 0 and 1 makes the number
	 * pop to 1.5 + r and settle at 0.8 + r/2; for r = 0.4 that is 1.9, then 1.0. A count of 0
	 * shows "MISS", item type 1 uses glyph set 5 with a minus sign, and item type 2 a plus sign.
	 * Big heroes use the big position tables and larger offsets.
	 */
	@Override
	public void showEffect(int skill_type, Object data, Hero hh, float[] pos_x, float[] pos_y, float[] pos_big_x, float[] pos_big_y){
		switch(skill_type){
		case 1:
		case 2:{
			final AtkItem item = (AtkItem)data;
			float max_scale = MathUtils.random();
			final TextSpriteSequenceActor effect = PoolManager.getInstance().allocEffectTextSpriteActor(
					Textures.getInstance().getSpriteArr(4), "0123456789IMS-+");
			effect.setGapX(-2);
			effect.setScale(0);
			if(item.count == 0){
				effect.setText("MISS");
			}else{
				if(item.type == 1){
					effect.setSprites(Textures.getInstance().getSpriteArr(5));
					effect.setText("-" + item.count);
				}else if(item.type == 2){
					effect.setText("+" + item.count);
				}
			}
			effect.setPosition(
					(hh.big ? pos_big_x[item.hero_pos] + 96 : pos_x[item.hero_pos] + 74.88f) , 
					(hh.big ? pos_big_y[item.hero_pos] + 130 : pos_y[item.hero_pos] + 101.399994f));
			effect.addAction(Actions.sequence(
					Actions.scaleTo(1.5f + max_scale, 1.5f + max_scale, 0.16f),
					Actions.scaleTo(0.8f + max_scale / 2, 0.8f + max_scale / 2, 0.14f),
					Actions.delay(0.5f),
					Actions.parallel(Actions.fadeOut(0.1f), Actions.scaleTo(0.3f, 0.3f, 0.1f)),
					Actions.removeActor(), 
					Actions.run(new Runnable() {
						
						@Override
						public void run() {
							// Runs after removeActor, so the pooled actor goes back to the pool
							// already detached from the stage.
							PoolManager.getInstance().releaseEffectTextSpriteActor(effect);
						}
					})));
			effect_text_stage.addActor(effect);
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void updateTime(float time){
		// Sets the floor for the countdown; update clamps time_total to it rather than jumping to
		// it.
		time_target = time;
	}

	/**
	 * The boss battle id is the map id with its last two digits replaced by map_progress - 1. The
	 * team is passed both as the Team and as the protocol team built from it, and the scene is
	 * left for the versus scene.
	 */
	private void processBigBoss(){
		LogUtils.out("justing bigger");
		VersusScene battle_scene = (VersusScene)((CardGame)leave_scene_listener).getScene(Var.SCENE_VERSUS);
		battle_scene.setBattleSLN(hero_captain_id, hero_friend_id, map_id / 100 * 100 + map_progress - 1, explore_team, Utils.buildCCTeamFromTeam(explore_team), result_hero, result_round, result_reward, result_battle);
		
		setLeaveForScene(Var.SCENE_VERSUS, null, -1, -1, null);
		
		AudioController.getInstance().stopSound(SoundContants.SOUND_BOSS_ALERT);
	}
	
	/**
	 * Both warning sprites pulse between alpha 1 and 0.5 every half second until clicked or the
	 * scene is shown again. The warning takes the go button's place, and tutorial step 18 moves on
	 * to 19 here.
	 */
	private void warningBigBoss(){
		LogUtils.out("warning big boss: " + map_progress + "  maxprogress:" + MAX_PROGRESS);
		AudioController.getInstance().playSound(SoundContants.SOUND_BOSS_ALERT, true);
		boss_warning.addAction(Actions.forever(Actions.sequence(
				Actions.alpha(1.0f, 0.5f), Actions.alpha(0.5f, 0.5f))));
		boss_warning_text.addAction(Actions.forever(Actions.sequence(
				Actions.alpha(1.0f, 0.5f), Actions.alpha(0.5f, 0.5f))));
		boss_warning.visible = true;
		boss_warning_text.visible = true;
		boss_warning.setTouchable(Touchable.enabled);
		
		button_go.visible = false;
		
		if(DoodleHelper.getInstance().getTutorialStep() == 18){
			DoodleHelper.getInstance().setTutorialStep(19, 0);
		}
	}

	private void setButtonVisible(boolean visible){
		button_go.visible = visible;
		button_go.setTouchable(Touchable.enabled);
		LogUtils.out("====set button visible: " + visible);
	}
	
	/**
	 * Frame time is scaled only while the result overlay is hidden, so result animations run at
	 * normal speed.
	 */
	@Override
	public void update(float delta){
		if(!result_stage.visible){
			delta /= time_scale;
		}
		super.update(delta);
		time_total -= delta;
		if(time_total < time_target){
			time_total = time_target;
		}
		text_time_count_down.setText(Utils.formatTime((int)time_total));
		
		
		// Eases the shown coin count toward the real one. While more than 40 behind it jumps a
		// fifth of the gap per frame, then 2 per frame. For 0 to 500 it goes 100, 180, 244 and so
		// on. The clamp below stops an overshoot such as a gap of 1 and snaps down when the total
		// drops.
		if(total_current_coin != total_coin){
			if(total_current_coin < total_coin){
				long xx = total_coin - total_current_coin;
				if(xx > 40){
					total_current_coin += xx / 5;
				}else{
					total_current_coin += 2;
				}
			}
			if(total_current_coin > total_coin){
				total_current_coin = total_coin;
			}
		}
		text_coin_count.setText("" + total_current_coin);
		text_card_count.setText("" + total_card);
		
		if(target_progress != current_progress){
			if(current_progress < target_progress){
				current_progress++;
			}else{
				current_progress = target_progress;
			}
		}
		text_progress.setText(current_progress + "%");
		
		for(int i = 0; i < 12; i++){
			if(hero_step[i].visible){
				hero_step_down[i].setPosition(((HeroHeadActor)hero_step[i]).x + 16, 0);
			}
		}
		
		// Called every frame so the turn heads are re-sorted after their positions change.
		battle.sortHeroStep();
	}
	
	/**
	 * Runs before init. It queues the map background and the game-over atlas, then reads how far
	 * the map's story has been shown. The story key puts the big map id in the millions and the
	 * small id, or 99 for the last small map, in the thousands: big 2 and small 3 give 2003000,
	 * and the last small map of big 2 gives 2099000. Maps of type 1 never show a story.
	 */
	@Override
	public void loadResource() {
		background_file_name = "images/map/c" + map_background_id + ".png";
		Textures.getInstance().loadTemporaryTexture(background_file_name);
		AssetManager am = Textures.getInstance().getAssetManager();
		if(!am.isLoaded("images/gameover.pack")){
			am.load("images/gameover.pack", TextureAtlas.class);
		}
		
		int map_story_id = (is_map_small_last ? 99 : map_small) * 1000 + 1000000 * map_big + 0;
		//show story
		if(map_type != 1){
			if(DoodleHelper.isMapHasStory(map_story_id)){
				step_story = GamePreferences.getStoryShowed(map_story_id);
			}
		}
		LogUtils.out("step story: " + map_story_id + "  " + step_story);
	}

	@Override
	public boolean showPreLoading(){
		return true;
	}
	
	/**
	 * Card textures are dropped only when leaving to the main or result scene, so a move to the
	 * versus scene keeps them loaded.
	 */
	@Override
	public void dispose(Scene next_scene){
		Textures.getInstance().unloadTemporaryTexture(background_file_name);
		if(next_scene instanceof MainScene || next_scene instanceof GameResultScene){
			Textures.getInstance().unloadAllCardTexture();
		}
	}
	
	/**
	 * -1 means no story to show and -2 means the story is over or skipped, which blocks
	 * onStoryStepChanged. A value of 0 or more is the page to resume at.
	 */
	private int step_story = -1;
	/**
	 * Which of the two alternating story actor sets (0 or 1) shows the current page, or -1 before
	 * the first page.
	 */
	private int step_last_index = -1;
	private String step_last_bg = null;
	private int step_last_card_index = -1;
	/**
	 * Ignores calls once the story is over, and any step not past the current one except 0. It
	 * looks up the page for the map key plus the step. With no page, the story fades out, the
	 * tutorial listeners are notified so a waiting tutorial can appear, and the story is marked
	 * done (-1) in preferences. Otherwise the new page goes into the other actor set, so the old
	 * image, hero and text fade out while the new ones fade in. Each page stays untappable until
	 * its scheduled runnable fires.
	 */
	public void onStoryStepChanged(int step){
		LogUtils.out("onstorystepchanged:" + step_story + "  " + step);
		if(step_story == -2 || (step != 0 && step_story >= step))return;
		step_story = step;
		Utils.clearAllActions(group_story, true);
		
		long xstep = (is_map_small_last ? 99 : map_small) * 1000 + 1000000 * map_big + step;
		StoryNode xnode = LocaleManager.getStoryNode(xstep);
		LogUtils.out("===onstorystepchanged: " + xstep + "  " + step_story + "  " + xnode);
		if(xnode == null){
			group_story.addAction(Actions.sequence(
					Actions.fadeOut(Var.time_fadein),
					Actions.visible(false),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							story_touchable = Touchable.enabled;
							Textures.getInstance().unloadAllStoryTextures();
						}
					})));
			step_story = -2;
			DoodleHelper.getInstance().notifyTutorialStepListeners();
			GamePreferences.setStoryShowed((is_map_small_last ? 99 : map_small) * 1000 + 1000000 * map_big, -1);
		}else{
			int step_now_index = 0;
			if(step_last_index != -1){
				step_now_index = 1 - step_last_index;
			}else{
				story_background.setVisible(false);
				story_heroes[0].setVisible(false);
				story_heroes[1].setVisible(false);
				story_image[0].setVisible(false);
				story_image[1].setVisible(false);
				story_text[0].setVisible(false);
				story_text[1].setVisible(false);
				story_rpc_text[0].setVisible(false);
				story_rpc_text[1].setVisible(false);
				story_tap_to_continue.setVisible(false);
			}
			
			// With no background the shadow drops to alpha 0.6, letting the map show through. A
			// background first fades in over an opaque shadow. The same background reuses the
			// image without a fade, and a different one cross-fades between the two image actors.
			if(xnode.bg == null){
				story_shadow.addAction(Actions.alpha(0.6f, Var.time_fadein));
				if(step_last_bg != null){
					Utils.addActorFadeOutAction(story_image[step_last_index], true);
				}
			}else{
				story_image[step_now_index].setTexture(Textures.getInstance().getStoryTexture(xnode.bg, true));
				if(step_last_bg == null){
					Utils.addActorFadeInAction(story_image[step_now_index], true);
					story_image[1 - step_now_index].setVisible(false);
					story_shadow.addAction(Actions.alpha(1.0f, Var.time_fadein));
				}else if(step_last_bg == xnode.bg){
					Utils.clearAllActions(story_image[step_now_index], true);
					story_image[step_now_index].setVisible(true);
					story_image[step_last_index].setVisible(false);
				}else{
					Utils.addActorFadeInAction(story_image[step_now_index], true);
					Utils.addActorFadeOutAction(story_image[step_last_index], true);
				}
			}
			
			// role_id picks whose card shows. 0 is the captain, 1 and 2 are team members, 3 is the
			// map's boss card, 4 is its first card drop, and -1 shows no one. The map data comes
			// from the activity table for map type 1 and from DataCenter otherwise.
			int card_index = -1;
			if(xnode.role_id == -1){
				story_heroes[0].setVisible(false);
				story_heroes[1].setVisible(false);
			}else{
				switch(xnode.role_id){
				case 0:
					card_index = explore_team.getCaptain().card_index;
					break;
				case 1:
					Hero hh = explore_team.getMemberHero(1);
					if(hh != null){
						card_index = hh.card_index;
					}
					break;
				case 2:
					hh = explore_team.getMemberHero(2);
					if(hh != null){
						card_index = hh.card_index;
					}
					break;
				case 3:
					MapData map_data = null;
					if(map_type != 1){
						map_data = DataCenter.getMapData(map_type, map_big, map_small);
					}else{
						map_data = DMDataCenter.getInstance().getMapActivityData((int)map_id);
					}
					if(map_data != null){
						card_index = map_data.boss_card_index;
					}
					break;
				case 4:
					map_data = null;
					if(map_type != 1){
						map_data = DataCenter.getMapData(map_type, map_big, map_small);
					}else{
						map_data = DMDataCenter.getInstance().getMapActivityData((int)map_id);
					}
					if(map_data != null){
						card_index = map_data.card_drop[0];
					}
					break;
				}
				Texture sprite = Textures.getInstance().getHeroCardSprite(card_index, true);
				story_heroes[step_now_index].setTexture(sprite);
				if(xnode.role_pos == 0){
					story_heroes[step_now_index].setPosition(10, 93);
				}else{
					story_heroes[step_now_index].setPosition(250, 94);
				}
				
				if(step_last_card_index == -1){
					Utils.addActorFadeInAction(story_heroes[step_now_index], true);
					story_heroes[1 - step_now_index].setVisible(false);
				}else if(step_last_card_index == card_index){
					Utils.clearAllActions(story_heroes[step_now_index], true);
					story_heroes[step_last_index].setVisible(false);
				}else{
					Utils.addActorFadeInAction(story_heroes[step_now_index], true);
					Utils.addActorFadeOutAction(story_heroes[step_last_index], true);
				}
			}
			// With no card the page is narration in the centred story text. With a card it is
			// speech in the left-aligned text over the dialogue background, which fades in only
			// when the previous page had no card.
			if(card_index == -1){
				if(xnode.text == null){
					story_text[step_now_index].setVisible(false);
				}else{
					story_text[step_now_index].setText(xnode.text);
					Utils.addActorFadeInAction(story_text[step_now_index], true);
				}
				Utils.addActorFadeOutAction(story_text[1 - step_now_index], true);
				Utils.addActorFadeOutAction(story_background, true);
				Utils.addActorFadeOutAction(story_rpc_text[0], true);
				Utils.addActorFadeOutAction(story_rpc_text[1], true);
			}else{
				if(xnode.text == null){
					story_rpc_text[step_now_index].setVisible(false);
					Utils.addActorFadeOutAction(story_background, true);
				}else{
					story_rpc_text[step_now_index].setText(xnode.text);
					Utils.addActorFadeInAction(story_rpc_text[step_now_index], true);
					if(step_last_card_index == -1){
						Utils.addActorFadeInAction(story_background, true);
					}
				}
				Utils.addActorFadeOutAction(story_rpc_text[1 - step_now_index], true);
				Utils.addActorFadeOutAction(story_text[0], true);
				Utils.addActorFadeOutAction(story_text[1], true);
			}
			step_last_card_index = card_index;
			step_last_index = step_now_index;
			step_last_bg = xnode.bg;
			story_touchable = Touchable.disabled;
			Utils.addActorFadeOutAction(story_tap_to_continue, true);
			// Until this runnable fires, a tap only unlocks the page early (see the story_shadow
			// branch of click). Then the prompt pulses between alpha 0.5 and 1 every half second.
			scheduleRunnable(5, new Runnable() {
				
				@Override
				public void run() {
					story_touchable = Touchable.enabled;
					story_tap_to_continue.clearActions();
					story_tap_to_continue.setVisible(true);
					story_tap_to_continue.getColor().a = 0;
					story_tap_to_continue.addAction(Actions.forever(Actions.sequence(
							Actions.alpha(0.5f, 0.5f),
							Actions.alpha(1, 0.5f))));
				}
			});
		}
	}
	
	/**
	 * Needs loadResource to have loaded background_file_name. Within a stage, later actors draw
	 * over earlier ones, so enemy cards are added before player cards and the player cards stay on
	 * top. max_z_order and hero_step_max_z_order are read after those adds for the same reason.
	 * Coordinates are for a 480x800 screen with y upward, hence values written as 800 minus a
	 * distance from the top.
	 */
	@Override
	public void init(){
		AssetManager am = Textures.getInstance().getAssetManager();
		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
		
		top_image_texture = am.get(background_file_name);
		half_top_image_height = top_image_texture.getHeight() / 2;
		top_image_back = new ImageActor(top_image_texture);
		top_image_back.setOrigin(top_image_texture.getWidth() / 2, top_image_texture.getHeight() / 2);
		top_image_back.setPosition(top_image_position_x, top_image_position_y + half_top_image_height);
		top_image_back.setScale(top_image_scale);
		top_image = new ImageActor(top_image_texture);
		top_image.setOrigin(top_image_texture.getWidth() / 2, top_image_texture.getHeight() / 2);
		top_image.setPosition(top_image_position_x, top_image_position_y + half_top_image_height);
		top_image.setScale(top_image_scale);
		
		bottombg = new ImageActor();
		bottombg.setPosition(0, 0);
		
		button_go = new XXButtonActor(atlas.findRegion("btbtcir"), atlas.createSprite("textgox"));
		button_go.setOrigin(60, 60);
		button_go.setButtonClickListener(this);
		button_go.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		
		button_pause = new ButtonActor(atlas.findRegion("btpaused"));
		button_pause.setButtonClickListener(this);
		button_pause.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		
		btspdup1 = atlas.createSprite("btspdup12");
		btspdup2 = atlas.createSprite("btspdup22");
		btspdup3 = atlas.createSprite("btspdup32");
		btspdupauto = atlas.createSprite("btspdupauto");
		button_speed_up = new SpriteButtonActor(btspdup1);
		button_speed_up.setButtonClickListener(this);
		button_speed_up.setPosition(15, 800 - 340);
		button_speed_up.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		
		button_pause.setPosition(480 - 46, 800 - 44);
		button_go.setPosition(337, 475);
		
		// Sized to the full 480x800 screen, with its touch area shifted by the given offset.
		boss_warning = new SpriteButtonActor(null);
		boss_warning.setButtonClickListener(this);
		boss_warning.setWidth(480);
		boss_warning.setHeight(800);
		boss_warning.setTouchOffset(-28, -160);
		boss_warning.setPosition(28, 800 - 210 - 10);
		
		boss_warning_text = new SpriteActor();
		boss_warning_text.setPosition(28, 800 - 210 - 10);
		
		Sprite hero_bg_sprite = Textures.getInstance().getHeroCardBgSprite(1);
		Sprite hero_bg_adjust_sprite = Textures.getInstance().getDialogAtlas().createSprite("adjustx");
		int i;
		for(i = 0; i < 12; i++){
			heros[i] = new HeroDragableActor(hero_bg_sprite, null, null);
			heros[i].setScale(0.7f);
			heros[i].setPosition(pos_x[i], pos_y[i]);
			if(i < 6){
				heros[i].setDragListener(this);
				hero_bg_adjust[i] = new SpriteActor(hero_bg_adjust_sprite);
				hero_bg_adjust[i].addAction(Actions.forever(Actions.sequence(
						Actions.fadeIn(1), Actions.fadeOut(1))));
				hero_bg_adjust[i].setPosition(pos_x[i], pos_y[i] - 7);
			}else{
				// Enemy cards never take touches; only the first six slots get the drag listener
				// and a highlight.
				heros[i].touchable = Touchable.disabled;
			}
		}
		// A single card actor reused by processCard to float a won card; it stays hidden until
		// then.
		reward_card = new HeroDragableActor(hero_bg_sprite, null, null);
		reward_card.setScale(0.7f);
		reward_card.setPosition(170, 530);
		
		root_stage.addActor(top_image_back);
		root_stage.addActor(top_image);
		root_stage.addActor(bottombg);
		for(i = 0; i < 6; i++){
			root_stage.addActor(hero_bg_adjust[i]);
		}
		for(i = 6; i < 12; i++){
			root_stage.addActor(heros[i]);
		}
		for(i = 0; i < 6; i++){
			root_stage.addActor(heros[i]);
		}
		max_z_order = heros[5].getZIndex();
		battle.setMaxHeroZIndex(max_z_order);
		
		ImageActor progressbg = new ImageActor(atlas.findRegion("batbg"));
		root_stage.addActor(progressbg);

		TextureRegion down_region = atlas.findRegion("batup");
		for(i = 0; i < 12; i++){
			hero_step_down[i] = new ImageActor(down_region);
			root_stage.addActor(hero_step_down[i]);
		}
		for(i = 0; i < 12; i++){
			hero_step[i] = new HeroHeadActor();
			hero_step[i].setScale(0.6f);
			root_stage.addActor(hero_step[i]);
		}
		hero_step_max_z_order = hero_step[11].getZIndex();
		
		upper_stage.addActor(button_go);
		upper_stage.addActor(reward_card);
		upper_stage.addActor(boss_warning);
		upper_stage.addActor(boss_warning_text);
		upper_stage.addActor(button_pause);
		upper_stage.addActor(button_speed_up);
		
		ImageActor icon_card = new ImageActor(atlas.findRegion("iconcard"));
		ImageActor icon_coin = new ImageActor(atlas.findRegion("iconcoin"));
		ImageActor background_text_card = new ImageActor(atlas.findRegion("bgname"));
		ImageActor background_text_coin = new ImageActor(atlas.findRegion("bgname"));
		background_text_card.setWidth(100);
		background_text_coin.setWidth(100);
		icon_card.setPosition(5, 800 - 35);
		icon_coin.setPosition(150, 800 - 35);
		background_text_card.setPosition(40, 800 - 35);
		background_text_coin.setPosition(185, 800 - 35);
		
		BitmapFont font_x = Textures.getInstance().getBitmapFont(1);
		text_card_count = new BitmapFontActor(font_x, "0", BitmapFont.HAlignment.RIGHT);
		text_card_count.setPosition(135, 800 - 13);
		
		text_coin_count = new BitmapFontActor(font_x, "0", BitmapFont.HAlignment.RIGHT);
		text_coin_count.setPosition(280, 800 - 13);
		
		text_time_count_down = new BitmapFontActor(font_x, "2:03", BitmapFont.HAlignment.RIGHT);
		text_time_count_down.setPosition(395, 800 - 13);

		icon_time = new ImageActor(atlas.findRegion("icontime"));
		icon_time.setPosition(313, 800 - 37);
		
		icon_time_background = new ImageActor(atlas.findRegion("bglogintext"));
		icon_time_background.setPosition(340,800 - 35);
		
		// Taken from the same effect pool as the damage numbers and kept for the scene's life.
		text_progress = PoolManager.getInstance().allocEffectTextSpriteActor(Textures.getInstance().getSpriteArr(7), "0123456789%");
		text_progress.setAlignment(BitmapFont.HAlignment.RIGHT);
		text_progress.setPosition(390, 800 - 34);
		
		upper_stage.addActor(icon_card);
		upper_stage.addActor(icon_coin);
		upper_stage.addActor(icon_time);
		upper_stage.addActor(icon_time_background);
		upper_stage.addActor(background_text_card);
		upper_stage.addActor(background_text_coin);
		upper_stage.addActor(text_card_count);
		upper_stage.addActor(text_coin_count);
		upper_stage.addActor(text_time_count_down);
		upper_stage.addActor(text_progress);
		
		reward_card.visible = false;
		
		result_color_bg = new ShapeRenderActor(0, 0, leave_scene_listener.getWidth(), leave_scene_listener.getHeight());
		result_color_bg.setColor(0, 0, 0, 0);
		result_color_bg.setShapeRenderer(leave_scene_listener.getShapeRenderer());
		
		result_lose_bg = new SpriteActor(null);
		result_lose_bg.setOrigin(174, 106);
		result_lose_bg.setPosition(86, 500);
		result_lose_text = new SpriteActor(null);
		result_lose_text.setOrigin(174, 106);
		result_lose_text.setPosition(86, 500);
		result_lose_update = new SpriteActor(atlas.createSprite("rupdate"));
		result_lose_slot = new SpriteActor(atlas.createSprite("rslot"));
		
		TextureRegion btbg = atlas.findRegion("btbg");
		result_lose_button_update = Textures.getInstance().createXButtonActor(btbg, 18, "bp1");
		result_lose_button_update.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		result_lose_button_update.setButtonClickListener(this);
		result_lose_button_slot = Textures.getInstance().createXButtonActor(btbg, 18, "bp2");
		result_lose_button_slot.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		result_lose_button_slot.setButtonClickListener(this);
		result_lose_button_exit = Textures.getInstance().createXButtonActor(atlas.findRegion("btbigy"), 18, "btexitbig");
		result_lose_button_exit.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		result_lose_button_exit.setButtonClickListener(this);
		
		font_x = Textures.getInstance().getBitmapFont(2);
		result_lose_text_update = new BitmapWrapWidthActor(font_x, LocaleManager.getString("RESULT_LOSE_UPDATE"), BitmapFont.HAlignment.LEFT);
		result_lose_text_slot = new BitmapWrapWidthActor(font_x, LocaleManager.getString("RESULT_LOSE_SLOT"), BitmapFont.HAlignment.LEFT);
		result_lose_text_update.setTextWidth(210);
		result_lose_text_slot.setTextWidth(210);
		
		TextureRegion lock_region = atlas.findRegion("mainlock");
		for(i = 0; i < 2; i++){
			result_lock[i] = new ImageActor(lock_region);
		}
		result_lock[0].setPosition(54, 152);
		result_lock[1].setPosition(280, 152);
		result_lose_text_update.setPosition(24, 290);
		result_lose_text_slot.setPosition(250, 290);
		
		result_lose_update.setPosition(17, 300);
		result_lose_slot.setPosition(243, 300);
		result_lose_button_update.setPosition(57, 155);
		result_lose_button_slot.setPosition(283, 155);
		result_lose_button_exit.setPosition(170, 75);
		
		result_lose_group = new Group();
		
		result_stage.addActor(result_color_bg);
		result_stage.addActor(result_lose_bg);
		result_stage.addActor(result_lose_text);
		result_stage.addActor(result_lose_group);
		result_lose_group.addActor(result_lose_update);
		result_lose_group.addActor(result_lose_slot);
		result_lose_group.addActor(result_lose_button_update);
		result_lose_group.addActor(result_lose_button_slot);
		result_lose_group.addActor(result_lose_button_exit);
		result_lose_group.addActor(result_lock[0]);
		result_lose_group.addActor(result_lock[1]);
		result_lose_group.addActor(result_lose_text_slot);
		result_lose_group.addActor(result_lose_text_update);
		
		// The tutorial overlay is built only if the tutorial atlas is loaded;
		// onTutorialStepChanged relies on this by checking tutorial_hand for null.
		TextureAtlas tutorial_atlas = Textures.getInstance().getTutorialAtlas();
		if(tutorial_atlas != null){
			tutorial_group = new Group();
			
			tutorial_shadow = new ShapeRenderActor(480, 800);
			tutorial_shadow.setColor(0, 0, 0, 0.6f);
			tutorial_shadow.setPosition(0, 0);
			tutorial_shadow.setShapeRenderer(leave_scene_listener.getShapeRenderer());

			tutorial_girl = new ImageActor(tutorial_atlas.findRegion("guidegirl"));
			tutorial_girl.setPosition(20, 153);
			
			tutorial_background = new ImageActor(tutorial_atlas.findRegion("guidebk"));
			tutorial_background.setPosition(7, 0);
			
			tutorial_text = new XBitmapFontActor(Textures.getInstance().getBitmapFont(1), "", BitmapFont.HAlignment.LEFT);
			tutorial_text.setTextWidth(400);
			tutorial_text.setPosition(40, 125);
			
			// A full-screen invisible button, so a tap anywhere on the tutorial text moves the
			// tutorial on.
			tutorial_button = new ButtonActor(null);
			tutorial_button.setWidthAndHeight(480, 800);
			tutorial_button.setPosition(0, 0);
			tutorial_button.setButtonClickListener(this);

			tutorial_group.addActor(tutorial_shadow);
			tutorial_group.addActor(tutorial_girl);
			tutorial_group.addActor(tutorial_background);
			tutorial_group.addActor(tutorial_text);
			tutorial_group.addActor(tutorial_button);
			
			tutorial_hand = new SpriteActor(atlas.createSprite("guidearrow"));
			upper_stage.addActor(tutorial_hand);
			tutorial_arrow = new TutorialImage(atlas.createSprite("guidearrow"));
			upper_stage.addActor(tutorial_arrow);
			upper_stage.addActor(tutorial_group);
			
			tutorial_group.setVisible(false);
			tutorial_arrow.setVisible(false);
			tutorial_hand.setVisible(false);
		}
		
		group_story = new Group();
		story_shadow = new ShapeRenderActor(480, 800);
		story_shadow.setColor(0, 0, 0, 1);
		story_shadow.setPosition(0, 0);
		// The story shadow covers the screen and doubles as the button that turns pages.
		story_shadow.setButtonClickListener(this);
		story_shadow.setShapeRenderer(leave_scene_listener.getShapeRenderer());
		
		font_x = Textures.getInstance().getBitmapFont(1);
		for(i = 0; i < 2; i++){
			story_image[i] = new ImageActor();
			story_image[i].setPosition(0, 360);
			story_heroes[i] = new ImageActor();
			story_heroes[i].setScale(1.2f);
			story_text[i] = new XBitmapFontActor(font_x, "", BitmapFont.HAlignment.CENTER);
			story_text[i].setTextWidth(440);
			story_text[i].setPosition(20, 200);
			story_rpc_text[i] = new XBitmapFontActor(font_x, "", BitmapFont.HAlignment.LEFT);
			story_rpc_text[i].setTextWidth(400);
			story_rpc_text[i].setPosition(40, 125);
		}
		
		story_background = new ImageActor();
		story_background.setPosition(7, 0);
		
		Sprite tap = Textures.getInstance().getTextAtlas().createSprite("tap");
		story_tap_to_continue = new SpriteActor(tap);
		story_tap_to_continue.setPosition(240 - tap.getRegionWidth() / 2, 40);
		
		upper_stage.addActor(group_story);
		group_story.addActor(story_shadow);
		group_story.addActor(story_image[0]);
		group_story.addActor(story_image[1]);
		group_story.addActor(story_background);
		group_story.addActor(story_heroes[0]);
		group_story.addActor(story_heroes[1]);
		group_story.addActor(story_text[0]);
		group_story.addActor(story_text[1]);
		group_story.addActor(story_rpc_text[0]);
		group_story.addActor(story_rpc_text[1]);
		group_story.addActor(story_tap_to_continue);
		
		group_story.setVisible(false);
	}

	/**
	 * Any released key opens the pause dialog, but only with no tutorial running (step -1), no
	 * result overlay, no step animation on the map image and the pause button touchable. The key
	 * counts as handled in every case.
	 */
	@Override
	public boolean keyUp(int keyCode) {
		Gdx.app.doOtherStuff(27);
		if(DoodleHelper.getInstance().getTutorialStep() == -1 && !result_stage.visible && top_image.getActions().size == 0 && button_pause.touchable == Touchable.enabled){
			DialogGamePaused dialog = (DialogGamePaused)leave_scene_listener.getDialog(6);
			dialog.setButtonClickListener(this);
			leave_scene_listener.popDialog(dialog, false);
		}
		return true;
	}

	/**
	 * Called on each entry. It sets the speed from preferences, turns off auto battle, loads the
	 * game-over sprites and clears old effects. activity_id -1 starts a fresh fight: all twelve
	 * slots are reset and the captain, members and friend are placed at their saved positions. Any
	 * other activity_id resumes after a battle through showBattleResult. The story then starts at
	 * page 0 if one is pending. Otherwise a fresh fight with no stored result either starts
	 * tutorial 360, if it was never shown, or re-announces the current tutorial step.
	 */
	@Override
	public void show(Object extra_data, int activity_id, long friend_id, Object extra_data_2) {
		super.show(extra_data, activity_id, friend_id, extra_data_2);
		
		DoodleHelper.auto_battle = false;
		adjustSpeed(GamePreferences.getSpeedDefault());
		AssetManager am = Textures.getInstance().getAssetManager();
		TextureAtlas atlas = (TextureAtlas)am.get("images/gameover.pack");
		result_lose_bg.setSprite(atlas.createSprite("over_defeat"));
		result_lose_text.setSprite(atlas.createSprite("ttlose"));
		result_lose_update.setSprite(atlas.createSprite("rupdate"));
		result_lose_slot.setSprite(atlas.createSprite("rslot"));
		bottombg.setTextureRegion(atlas.findRegion("bgbottom"));
		boss_warning.setNormalSprite(atlas.createSprite("bossbattle"));
		boss_warning_text.setSprite(atlas.createSprite("bossbattletext"));
		if(story_background != null){
			story_background.setTextureRegion(atlas.findRegion("guidebk"));
		}
		
		result_stage.visible = false;
		top_image_texture = (Texture)am.get("images/map/c" + map_background_id + ".png");
		top_image.setTexture(top_image_texture);
		top_image.setPosition(top_image_position_x, top_image_position_y + half_top_image_height);
		top_image.setScale(top_image_scale);
		top_image_back.setTexture(top_image_texture);
		top_image_back.setPosition(top_image_position_x, top_image_position_y + half_top_image_height);
		top_image_back.setScale(top_image_scale);
		top_image.clearActions();
		top_image.setColor(1, 1, 1, 1);
		boss_warning.clearActions();
		boss_warning_text.clearActions();
		boss_warning.visible = false;
		boss_warning_text.visible = false;
		
		effect_image_stage.clear();
		effect_text_stage.clear();
		
		ItemManager.getInstance().setReviveBuyDiamond(-1);
		if(activity_id == -1){//new fight
			int i;
			for(i = 0; i < 12; i++){
				heros[i].clearActions();
				heros[i].setHero(-1, false, -1);
				heros[i].getColor().set(1, 1, 1, 1);
				heros[i].setHPProgress(1, true);
				heros[i].setRotation(0);
				heros[i].visible = true;
				heros[i].setUserData(null);
				hero_step[i].setCardIndex(false, -1);
				
				hero_step[i].visible = false;
				hero_step_down[i].visible = false;
			}
			
			if(explore_team != null){
				Utils.arrangeTeamHeroPos(explore_team);
				Hero captain = explore_team.getCaptain();
				if(captain != null){
					GamePreferences.setHeroPos(captain.hero_id, captain.pos);
					LogUtils.out("===c" + captain.pos);
					heros[captain.pos].clearActions();
					// The third setHero argument marks the captain (1), a member (-1) or the
					// friend (2).
					heros[captain.pos].setHero(captain.card_index, captain.level == captain.max_level, 1);
					heros[captain.pos].setUserData(captain);
				}
				
				long member[] = explore_team.getMember();
				for(i = 0; i < member.length; i++){
					LogUtils.out("=== " + member[i]);
					if(member[i] != -1){
						Hero hh = ItemManager.getInstance().getHeroById(member[i]);
						if(hh != null){
							GamePreferences.setHeroPos(hh.hero_id, hh.pos);
							LogUtils.out("===c" + hh.pos);
							heros[hh.pos].clearActions();
							heros[hh.pos].setHero(hh.card_index, hh.level == hh.max_level, -1);
							heros[hh.pos].setUserData(hh);
						}
					}
				}
				
				Hero friend = explore_team.getFriend();
				if(friend != null){
					friend_hero_id = friend.hero_id;
					GamePreferences.setHeroFriendPos(friend.pos);
					LogUtils.out("===c" + friend.pos);
					heros[friend.pos].clearActions();
					heros[friend.pos].setHero(friend.card_index, friend.level == friend.max_level, 2);
					heros[friend.pos].setUserData(friend);
				}
			}
			
			current_progress = 0;
			battle_relive = false;
			Utils.addActorFadeInAction(text_progress, true);
			Utils.addActorFadeOutAction(text_time_count_down, true);
			Utils.addActorFadeOutAction(icon_time_background, true);
			Utils.addActorFadeOutAction(icon_time, true);
			
			battle.clear();
			
			AudioController.getInstance().playMusic(SoundContants.music_explore);
			
			button_go.clearActions();
			button_go.setColor(1, 1, 1, 1);
			button_go.setScale(1);
			
			LogUtils.out("====gamescene show: " + result_type + "  " + this);
			// A result already stored when a fresh fight begins is played right away with input
			// locked and the story skipped. Without one, all counters are reset and the go button
			// is shown.
			if(result_type != -1){
				disableAllTouchableEvent(Touchable.disabled);
				button_go.visible = false;
				actionCompleted();
				step_story = -2;
			}else{
				total_coin = total_current_coin = 0;
				total_card = 0;
				target_progress = current_progress = 0;
				map_progress = 0;
				MAX_PROGRESS = 6;
				
				showButtonGo();
			}
		}else{//resume
			battle.initHeroes();
			// The argument is not used; result_battle set earlier decides what the overlay shows.
			showBattleResult(0);
			step_story = -2;
		}
		
		// Clearing these makes the first story page start from a blank set of actors.
		step_last_bg = null;
		step_last_index = -1;
		step_last_card_index = -1;
		
		LogUtils.out("game scene show story step:" + step_story + "  " + group_story);
		if(step_story == 0){
			onStoryStepChanged(0);
		}else{
			group_story.clearActions();
			group_story.setVisible(false);
			
			if(activity_id == -1 && result_type == -1){
				int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
				LogUtils.out("show:" + tutorial_step + "  " + GamePreferences.isTutorialShowed(360));
				switch(tutorial_step){
				case -1:
					if(!GamePreferences.isTutorialShowed(360)){
						DoodleHelper.getInstance().setTutorialStep(360, 0);
					}
					break;
				default:
					DoodleHelper.getInstance().notifyTutorialStepListeners();
					break;
				}
			}
		}
	}
	
	/**
	 * Number of enemies in the current small fight. It is cleared for every reply, so non-fight
	 * steps never reuse an old count.
	 */
	private int small_monster_cnt = 0;
	
	/**
	 * Turns a step reply into scene state. Progress becomes the percent of completed steps, so
	 * step 2 of 6 gives 100 * 3 / 6 = 50, capped at 100. Run totals go to GameReward, and the
	 * step's share is stored by type. The counters then show the run totals minus this step's
	 * coins and cards, so the step's reward is added visibly when it plays. The coin display snaps
	 * to the new total so earlier coins are not counted up again.
	 */
	public void setCCBattleResult(CardProto.CCBattleResult res){
		MAX_PROGRESS = res.getMaxMoveCount();
		target_progress = (int)(100 * (((map_progress + 1) * 1f) / MAX_PROGRESS));
		if(target_progress > 100){
			target_progress = 100;
		}
		LogUtils.out("max_move_count: " + MAX_PROGRESS);
		
		GameReward.getInstance().setResult(res.getTotalExp(), res.getTotalCoin(), Utils.buildRewardFromCCReardList(res.getTotalRewardList()));
		if(DoodleHelper.getInstance().getTutorialStep() == 17){
			DoodleHelper.getInstance().setTutorialStep(18, 0);
		}

		small_monster_cnt = 0;
		int type = res.getType();

		LogUtils.out("game scene battle type:" + type);
		switch(type){
		case 1:{
			long count = res.getCount();
			setResult(1, count, null, null, null, 0);
			
			// Type 1 passes its count as the second argument of setStepResult and type 2 passes it
			// as the first.
			GameReward.getInstance().setStepResult(0, count, null);
			break;
		}
		case 2:{
			long count = res.getCount();
			setResult(2, count, null, null, null, 0);
			
			GameReward.getInstance().setStepResult(count, 0, null);
			break;
		}
		case 3:{
			LogUtils.out("small monster enemy list count:" + res.getEnemyListCount());
			// Enemies come first in the list, followed by the player's team; only the enemies are
			// counted in small_monster_cnt.
			ArrayList<Hero> heros = Utils.buildHeroListFromCCHeroList(res.getEnemyListList(), true);
			small_monster_cnt = heros.size();
			LogUtils.out("====small monster count: " + small_monster_cnt);
			heros.addAll(Utils.buildHeroArrayFromTeam(res.getTeamInfo(), true));
			ArrayList<Round> round_list = Utils.buildRoundListFromCCRoundList(res.getRoundListList());
			ArrayList<AtkReward> reward_list = Utils.buildRewardFromCCReardList(res.getRewardListList());
		
			GameReward.getInstance().setStepResult(0, 0, reward_list);
			setResult(3, 0, heros, round_list, reward_list, res.getBattleWin());
			break;
		}
		case 4:{
			ArrayList<Hero> heros = Utils.buildHeroListFromCCHeroList(res.getEnemyListList(), true);
			heros.addAll(Utils.buildHeroArrayFromTeam(res.getTeamInfo(), true));
			ArrayList<Round> round_list = Utils.buildRoundListFromCCRoundList(res.getRoundListList());
			ArrayList<AtkReward> reward_list = Utils.buildRewardFromCCReardList(res.getRewardListList());
			
			GameReward.getInstance().setStepResult(0, 0, reward_list);
			setResult(4, 0, heros, round_list, reward_list, res.getBattleWin());
			break;
		}
		case 5:{
			ArrayList<AtkReward> reward_list = Utils.buildRewardFromCCReardList(res.getRewardListList());
			
			GameReward.getInstance().setStepResult(0, 0, reward_list);
			setResult(5, 0, null, null, reward_list, 0);
			break;
		}
		default:
			break;
		}
		
		total_card = GameReward.getInstance().getTotaCard() - GameReward.getInstance().getStepCard();
		total_coin = GameReward.getInstance().getTotalCoin() - GameReward.getInstance().getStepCoin();
		total_current_coin = total_coin;
	}
	
	
	/**
	 * Only api 2 is handled. The touch gate reopens as soon as the reply is parsed. Status 0 is an
	 * error: the go button comes back, an unknown player triggers the connection-lost flow, a lack
	 * of strength opens the buy dialog, and any other error resends the same request. A good reply
	 * goes down the relive path when revive started it, and 10 diamonds are then taken off
	 * locally. A parse failure is only printed, so the gate stays as it was.
	 */
	@Override
	public void socketCallBack(Communication.RequestMessage request, Communication.ResponseMessage response) {
		try{
			switch(request.api){
			case 2://round result
				CardProto.CCMapResponse _res = CardProto.CCMapResponse.parseFrom(response.content);
				CardProto.CCStatus status = _res.getStatus();
				LogUtils.out("====game scene get map response: " + status.getStatus());
				int xstatus = status.getStatus();
				getLeaveSceneListener().disableTouch(Touchable.enabled);
				if(xstatus == 0){
					String err_reason = status.getErrorReason();
					LogUtils.out("===game scene map request error!" + err_reason);
					showButtonGo();
					if(err_reason != null){
						if(err_reason.equals("err_playerPid_not_exist")){
							DoodleHelper.getInstance().getCardGame().onConnectionLost();
							break;
						}else if(err_reason.equals("err_strength_not_enough")){
							DialogBuyStrength dialog = (DialogBuyStrength)getLeaveSceneListener().getDialog(29);
							dialog.init(1);
							getLeaveSceneListener().popDialog(dialog, true);
							break;
						}
					}
					request.resend();
				}else{
					if(!battle_relive){
						CardProto.CCBattleResult res = _res.getBattleResult();
						setCCBattleResult(res);
					}else{//relive
						CardProto.CCBattleResult res = _res.getBattleResult();
						ArrayList<Hero> heros = Utils.buildHeroListFromCCHeroList(res.getEnemyListList(), true);
						heros.addAll(Utils.buildHeroArrayFromTeam(res.getTeamInfo(), true));
						ArrayList<Round> round_list = Utils.buildRoundListFromCCRoundList(res.getRoundListList());
						ArrayList<AtkReward> reward_list = Utils.buildRewardFromCCReardList(res.getRewardListList());
						
						GameReward.getInstance().setResult(res.getTotalExp(), res.getTotalCoin(), Utils.buildRewardFromCCReardList(res.getTotalRewardList()));
						GameReward.getInstance().setStepResult(0, 0, reward_list);
						setBattleReliveSLN(heros, round_list, reward_list, res.getBattleWin());
						
						ItemManager.getInstance().addDiamond(-10);
					}
				}
				break;
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Actors are matched by identity first: go, story shadow, boss warning, pause, lose buttons,
	 * tutorial, speed-up and the six player cards. Anything else is routed by its button unique
	 * id, which is how dialog buttons reach this scene.
	 */
	@Override
	public void click(final Actor actor, float x, float y){
		LogUtils.out("click:" + actor);
		if(actor == button_go){//go button
			if(map_progress < MAX_PROGRESS){
				battle_relive = false;
				
				int type = -1;
				// Request type 1 is sent only on step 1, when tutorial 70 has been shown and
				// tutorial 350 has not; otherwise it is -1.
				if(GamePreferences.isTutorialShowed(70) && !GamePreferences.isTutorialShowed(350) && map_progress == 1){
					type = 1;
				}
				
				LogUtils.out("click button go:" + type);
				long transaction_id = System.currentTimeMillis();
				// The step id replaces the map id's last two digits with the progress: map
				// 100200300 at progress 3 asks for 100200303. Input is locked and the animation
				// started only if the request was actually sent.
				if(CardCommunication.getInstance().mapRequest(true, transaction_id, map_id / 100 * 100 + map_progress, type, Utils.buildCCTeamFromTeam(explore_team), false, this)){
					disableAllTouchableEvent(Touchable.disabled);
					effect_image_stage.clear();
					
					button_go.addAction(Actions.scaleTo(0, 0, 0.2f));
					startCurrentStep();
				}
			}else{
				// At or past the limit no request is sent. result_type is set to 4 after the
				// animation starts, which is early enough because the animation ends on a later
				// frame and then stops looping.
				effect_image_stage.clear();
				
				button_go.addAction(Actions.scaleTo(0, 0, 0.2f));
				startCurrentStep();
				result_type = 4;
			}
		}else if(actor == story_shadow){
			if(story_touchable == Touchable.disabled){
				story_touchable = Touchable.enabled;
				story_tap_to_continue.clearActions();
				story_tap_to_continue.setVisible(true);
				story_tap_to_continue.getColor().a = 0;
				story_tap_to_continue.addAction(Actions.forever(Actions.sequence(
						Actions.alpha(0.5f, 0.5f),
						Actions.alpha(1, 0.5f))));
			}else if(story_image[0] != null && story_image[0].getActions().size == 0){
				onStoryStepChanged(step_story + 1);
			}
		}else if(actor == boss_warning){
			AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
			battle_relive = false;
			boss_warning.clearActions();
			long transaction_id = System.currentTimeMillis();
			// Boss fights use map_progress - 1 because showButtonGo raised progress past the limit
			// before showing the warning.
			if(CardCommunication.getInstance().mapRequest(false, transaction_id, map_id / 100 * 100 + map_progress - 1, -1, Utils.buildCCTeamFromTeam(explore_team), false, this)){
				disableAllTouchableEvent(Touchable.disabled);
				if(DoodleHelper.getInstance().getTutorialStep() == 20){
					DoodleHelper.getInstance().setTutorialStep(21, 0);
				}
			}
		}else if(actor == button_pause){
			AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
			DialogGamePaused dialog = (DialogGamePaused)leave_scene_listener.getDialog(6);
			dialog.setButtonClickListener(this);
			leave_scene_listener.popDialog(dialog, false);
		}else if(actor == result_lose_button_update){
			if(ItemManager.getInstance().getLevel() >= 7){
				setLeaveForScene(Var.SCENE_MAIN, 0, 2, -1, null);
			}else{
				Actor temp_actor = Utils.addUnlockActorInfo(0, 7);
				if(temp_actor != null){
					result_stage.addActor(temp_actor);
				}
			}
		}else if(actor == result_lose_button_slot){
			if(ItemManager.getInstance().getLevel() >= 5){
				warn_x_type = WARN_SLOT;
				DialogSlot dialog = (DialogSlot)getLeaveSceneListener().getDialog(16);
				dialog.init(this, this, 2, 0);
				getLeaveSceneListener().popDialog(dialog, true);
			}else{
				Actor temp_actor = Utils.addUnlockActorInfo(0, 5);
				if(temp_actor != null){
					result_stage.addActor(temp_actor);
				}
			}
		}else if(actor == result_lose_button_exit){
			// Splits the map id back into its parts: 100200300 % 100000000 / 100000 gives big map
			// 2, and 100200300 / 100000000 gives type 1.
			setLeaveForScene(Var.SCENE_MAIN, 1, (int)(map_id % 100000000 / 100000), 1, (int)(map_id / 100000000));
		}else if(actor == tutorial_button){
			tutorial_group.setVisible(false);
			DoodleHelper.getInstance().setTutorialStep(0, 1);
		}else if(actor == button_speed_up){
			AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
			DoodleHelper.getInstance().setTutorialStep(0, 1);
			int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
			if(tutorial_step >= 360 && tutorial_step <= 364){
				GamePreferences.setTutorialShowed(360, true);
				DoodleHelper.getInstance().setTutorialStep(-1, 0);
			}
			
			// Cycles 0.85 → 0.6 → 0.3 → 0.85. Without the purchase, 0.6 goes back to 0.85 and
			// shows an unlock hint. Any other value, such as 1 or 0.3, goes to 0.85. The choice is
			// saved as the default for the next run.
			if(time_scale == 0.85f){
				time_scale = 0.6f;
			}else if(time_scale == 0.6f){
				if(GamePreferences.getPurchased()){
					time_scale = 0.3f;
				}else{
					time_scale = 0.85f;
					Actor xx = Utils.addUnlockActorInfo(1, 0);
					if(xx != null){
						effect_text_stage.addActor(xx);
					}
				}
			}else{
				time_scale = 0.85f;
			}
			
			GamePreferences.setSpeedDefault(time_scale);
			adjustSpeed(time_scale);
		}else{
			int i = 0;
			// Handles a dropped player card. If its top-left corner lies within 50 px of another
			// player card's, the two swap slots. Otherwise it slides back to its own slot in 0.08
			// s.
			for(i = 0; i < 6; i++){
				if(actor == heros[i]){
					for(int j = 0; j < 6; j++){
						if(i != j && JavaUtils.length(((HeroDragableActor)heros[i]).x, ((HeroDragableActor)heros[i]).y, ((HeroDragableActor)heros[j]).x, ((HeroDragableActor)heros[j]).y) <= 50){
							exchangeHero(i, j, true);
							
							return;
						}
					}
					
					heros[i].addAction(Actions.moveTo(pos_x[i], pos_y[i], 0.08f));
					AudioController.getInstance().playSound(SoundContants.SOUND_ARRANGE_CARD);
					return;
				}
			}
			
			AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
			int unique_id = ButtonUtils.getButtonUniqueId(actor);
			switch(unique_id){
			case 3:{
				leave_scene_listener.dismissDialog(6);
				DialogGameOptions dialog = (DialogGameOptions)leave_scene_listener.getDialog(7);
				leave_scene_listener.popDialog(dialog, false);
			}
				break;
			case 2:{
				leave_scene_listener.dismissDialog(6);
				DialogGamePickup dialog = (DialogGamePickup)leave_scene_listener.getDialog(10);
				dialog.init();
				leave_scene_listener.popDialog(dialog, false);
				break;
			}
			case 4:{
				leave_scene_listener.dismissDialog(6);
				// Leaving on the first step skips the exit confirmation.
				if(map_progress != 0){
					DialogGameExit dialog = (DialogGameExit)leave_scene_listener.getDialog(8);
					dialog.setButtonClickListener(this);
					leave_scene_listener.popDialog(dialog, false);
				}else{
					setLeaveForScene(Var.SCENE_MAIN, 1, (int)(map_id % 100000000 / 100000), 1, (int)(map_id / 100000000));
				}
				
				break;
			}
			case 5:{
				leave_scene_listener.dismissDialog(6);
				leave_scene_listener.dismissDialog(7);
				leave_scene_listener.dismissDialog(8);
				break;
			}
			case 6:{
				AudioController.getInstance().stopSound(SoundContants.SOUND_BOSS_ALERT);
				leave_scene_listener.dismissDialog(8);

				setLeaveForScene(Var.SCENE_MAIN, 1, (int)(map_id % 100000000 / 100000), 1, (int)(map_id / 100000000));
				break;
			}
			case 8:{
				LogUtils.out("===== button relive clicked!");
				revive();
				break;
			}
			// Declining to revive sends a retreat request, discards the run's rewards and plays
			// the lose panel. The panel scales up with an elastic ease over 0.5 s, and the buttons
			// appear 0.2 s later.
			case 9:{
				leave_scene_listener.dismissDialog(21);
				LogUtils.out("===== cancel relive clicked!");

				CardCommunication.getInstance().mapRetreatRequest(1, ItemManager.getInstance());
				GameReward.getInstance().clear();
				AudioController.getInstance().stopSound(SoundContants.SOUND_BOSS_ALERT);
				AudioController.getInstance().playSound(SoundContants.SOUND_BATTLE_LOSE);
				result_lose_group.setVisible(false);
				result_lose_text.visible = true;
				result_lose_bg.visible = true;
				result_lose_text.setScale(0f);
				result_lose_bg.setScale(0f);
				result_lose_text.addAction(Actions.scaleTo(1f, 1f, 0.5f, Interpolation.elasticOut));
				result_lose_bg.addAction(Actions.sequence(
						Actions.scaleTo(1f, 1f, 0.5f, Interpolation.elasticOut),
						Actions.delay(0.2f),
						Actions.run(new Runnable() {	
							@Override
							public void run() {
								showBattleResultButtons();
							}
						})));
				effect_image_stage.clear();
				effect_text_stage.clear();
				break;
			}
			// A tie ends the run in the reward scene, which is given the tie result, map id and
			// team.
			case 10:{
				leave_scene_listener.dismissDialog(22);
				LogUtils.out("===== confirm tie clicked!");
				GameReward.getInstance().clear();
				GameResultScene scene = (GameResultScene)((CardGame)leave_scene_listener).getScene(Var.SCENE_REWARD);
				scene.initRewardList(2, map_id, result_battle, Utils.buildCCTeamFromTeam(explore_team));
				setLeaveForScene(Var.SCENE_REWARD, null, -1, -1, null);
				
				AudioController.getInstance().stopSound(SoundContants.SOUND_BOSS_ALERT);
				effect_image_stage.clear();
				effect_text_stage.clear();
				break;
			}
			case 7:
			case 16:{
				DialogWarning dialog = (DialogWarning)getLeaveSceneListener().getDialog(17);
				int warn_type = dialog.getWarnType();
				
				// Only warning type 2 leaves for the main scene.
				if(warn_type == 2){//slotgame
					if(warn_x_type == WARN_REVIVE){//额外购买钻石
						ItemManager.getInstance().setReviveBuyDiamond(2);
					}
					setLeaveForScene(Var.SCENE_MAIN, 3, 1, -1, null);
				}
				
				leave_scene_listener.dismissDialog(21);
				leave_scene_listener.dismissDialog(17);
				break;
			}
			case 17:{
				getLeaveSceneListener().dismissDialog(17);
				break;
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * Expects the card at index i to have just been dropped on slot j. Both cards move to each
	 * other's slot, and their Hero pos fields and saved positions are updated; the friend's
	 * position is saved separately, matched by friend_hero_id. Swapping the array entries keeps
	 * each index tied to its slot. Only an animated swap plays the sound and moves tutorial step
	 * 15 on.
	 */
	private void exchangeHero(int i, int j, boolean show_action){
		heros[j].setZIndex(max_z_order - 1);
		if(show_action){
			heros[j].addAction(Actions.moveTo(pos_x[i], pos_y[i], 0.08f));
			heros[i].addAction(Actions.moveTo(pos_x[j], pos_y[j], 0.08f));
		}else{
			heros[j].setPosition(pos_x[i], pos_y[i]);
			heros[i].setPosition(pos_x[j], pos_y[j]);
		}
		if(heros[j].getUserData() != null){
			Hero hh = (Hero)heros[j].getUserData();
			hh.pos = i;
			if(hh.hero_id == friend_hero_id){
				GamePreferences.setHeroFriendPos(i);
			}else{
				GamePreferences.setHeroPos(hh.hero_id, i);
			}
		}
		if(heros[i].getUserData() != null){
			Hero hh = (Hero)heros[i].getUserData();
			hh.pos = j;
			if(hh.hero_id == friend_hero_id){
				GamePreferences.setHeroFriendPos(j);
			}else{
				GamePreferences.setHeroPos(hh.hero_id, j);
			}
		}
		HeroDragableActor temp = heros[i];
		heros[i] = heros[j];
		heros[j] = temp;
		if(show_action){
			AudioController.getInstance().playSound(SoundContants.SOUND_ARRANGE_CARD);
		}
		
		if(show_action && DoodleHelper.getInstance().getTutorialStep() == 15){
			DoodleHelper.getInstance().setTutorialStep(0, 1);
		}
		LogUtils.out("=== exchange:" + i + "  " + j);
	}

	/**
	 * Keeps the card being dragged on top. It finds the player card at max_z_order and swaps z
	 * with it. If none is at that value, card 0 is the one lowered.
	 */
	@Override
	public void dragged(Actor actor, float x, float y) {
		for(int i = 0; i < 6; i++){
			if(actor == heros[i]){
				int j = 0;
				for(int k  = 0; k < 6; k++){
					if(heros[k].getZIndex() == max_z_order){
						j = k;
						break;
					}
				}
				if(i != j){
					heros[i].setZIndex(max_z_order);
					heros[j].setZIndex(max_z_order - 1);
				}
				break;
			}
		}
	}
	
	/**
	 * A revive costs 10 diamonds, the amount socketCallBack takes off when the relive reply
	 * arrives. The loading dialog stays until setBattleReliveSLN dismisses it. battle_relive
	 * routes the reply down the relive path. Without enough diamonds a warning opens, marked as
	 * coming from revive.
	 */
	public void revive(){
		if(ItemManager.getInstance().getDiamond() >= 10){
			getLeaveSceneListener().dismissDialog(21);
			DialogLoadingX dialog_loading = (DialogLoadingX)leave_scene_listener.getDialog(19);
			dialog_loading.setDismissWhenFinished(false);
			leave_scene_listener.popDialog(dialog_loading, true);
			
			battle_relive = true;
			long transaction_id = System.currentTimeMillis();
			CardCommunication.getInstance().mapRequest(true, transaction_id, map_id / 100 * 100 + map_progress - 1, -1, Utils.buildCCTeamFromTeam(explore_team), true, this);
		}else{
			warn_x_type = WARN_REVIVE;
			DialogWarning dialog = (DialogWarning)getLeaveSceneListener().getDialog(17);
			dialog.init(2, 1, this);
			getLeaveSceneListener().popDialog(dialog, true);
		}
	}

	/**
	 * Matches exact float values: 0.6 and 0.3 get their own sprites, and every other speed,
	 * including 0.85 and 1, shows the first one.
	 */
	public void adjustSpeed(float speed){
		time_scale = speed;
		if(time_scale == 0.6f){
			button_speed_up.setNormalSprite(btspdup2);
		} else if(time_scale == 0.3f){
			button_speed_up.setNormalSprite(btspdup3);
		}else{
			button_speed_up.setNormalSprite(btspdup1);
		}
	}

	/**
	 * Builds the team from the protocol message and keeps the captain and friend ids for battle
	 * setup. With no friend the id is -1. With one, its use time is recorded under the friend id.
	 */
	public void setTeam(CardProto.CCTeam team){
		explore_team.setCaptain(team.getCaptain().getHeroId());
		explore_team.getCaptain().pos = team.getCaptain().getPos();
		explore_team.setMember(Utils.buildHeroListFromCCHeroList(team.getMemberList(), false));
		hero_captain_id = explore_team.getCaptainId();
		
		if(team.hasFriend()){
			explore_team.setFriend(Utils.buildHeroFromCCHero(team.getFriend()), team.getFriendId(), team.getIsFriend());
			hero_friend_id = explore_team.getFriend().hero_id;
			GamePreferences.setFriendUseTime(team.getFriendId());
		}else{
			explore_team.setFriend(null, null, false);
			hero_friend_id = -1;
		}
	}
	
	public void setTeam(long captain, Hero friend, String friend_doodle_id, boolean is_friend, long[] member){
		explore_team.setCaptain(captain);
		explore_team.setFriend(friend, friend_doodle_id, is_friend);
		explore_team.setMember(member);
		hero_captain_id = captain;
		hero_friend_id = (friend == null ? -1 : friend.hero_id);
		if(friend_doodle_id != null){
			GamePreferences.setFriendUseTime(friend_doodle_id);
		}
	}
	
	/**
	 * The last two digits of the map id give the starting progress, so 100200305 starts at step 5.
	 * A background id of 0 or less is looked up from the map id, and the toast appears only when
	 * starting from step 0.
	 */
	public void setMapFightingX(long map_id, int map_background_id){
		this.map_id = map_id;
		map_progress = (int)(map_id % 100);
		result_type = -1;
		if(map_background_id <= 0){
			this.map_background_id = DataCenter.getMapBackgroundId(map_id);
		}else{
			this.map_background_id = map_background_id;
		}
		map_big = DataCenter.getMapBigId(map_id);
		map_type = DataCenter.getMapType(map_id);
		map_small = DataCenter.getMapSmallId(map_id);
		is_map_small_last = DataCenter.isMapBigLast(map_type, map_big, map_small);
		LogUtils.out("*****fighting mapId******\n" + "mapid: " + map_id + 
				" map_big_id:" + map_big + 
				" backgroundid: " + map_background_id);
		if(map_progress == 0){
			Gdx.app.popToast(100028, map_id);
		}
	}
	
	/**
	 * Builds the map id as type × 100000000 + big × 100000 + small × 100 with progress 0: type 1,
	 * big 2, small 3 give 100200300.
	 */
	public void setMapFighting(int map_type, int map_big, int map_small, int map_background_id){
		map_progress = 0;
		map_id = map_type * 100000000L + map_big * 100000L + map_small * 100L;
		result_type = -1;
		this.map_background_id = map_background_id;
		this.map_big = map_big;
		this.map_type = map_type;
		this.map_small = map_small;
		is_map_small_last = DataCenter.isMapBigLast(map_type, map_big, map_small);
		LogUtils.out("*****fighting mapId******\n" + "mapid: " + map_id + 
				" map_big_id:" + map_big + 
				" backgroundid: " + map_background_id);
		Gdx.app.popToast(100028, map_id);
	}

}
