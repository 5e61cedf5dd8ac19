/*
 * Runs one card battle on screen and then its result screens: the victory tally, the defeat and
 * revive choices, the draw dialog and an optional story sequence. The battle is staged by a Versus
 * instance, which draws into the actors built here and calls back through EventListener to add
 * rewards, float damage numbers and set the clock. setBattleSLN must run before loadResource, show
 * and init, because the story id and the result logic read the map fields it sets. Each frame,
 * update scales time, counts the top-bar and result numbers up toward their targets, and fires the
 * level-up panel. Clicks, socket replies and dialog buttons all go through click and
 * socketCallBack, which branch on result_battle, warn_x_type and the story step.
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
import com.ralvanix.cardgame.data.EffectManager;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.RewardManager;
import com.ralvanix.cardgame.data.Var;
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
import com.ralvanix.cardgame.engine.actor.ProgressBar;
import com.ralvanix.cardgame.engine.actor.ShapeRenderActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.SpriteButtonActor;
import com.ralvanix.cardgame.engine.actor.TextSpriteSequenceActor;
import com.ralvanix.cardgame.engine.actor.TextTextureRegionActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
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
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.PoolManager;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;

public class VersusScene extends Scene implements ButtonActor.ButtonClickListener, Communication.SocketCallBack, Versus.EventListener, DoodleHelper.TutorialStepListener {

	/**
	 * Values stored in warn_x_type to record which flow opened the current warning or slot dialog.
	 * socketCallBack deducts diamonds only for WARN_REVIVE, and the warning handler in click
	 * grants a revive purchase flag only for it.
	 */
	private static final int WARN_SLOT = 2;
	private static final int WARN_REVIVE = 1;

	/**
	 * Pixel offsets added to a card slot's origin to place floating numbers, rewards and pick-up
	 * animations near the card's centre. The big pair is used when the hero is drawn large and the
	 * small pair otherwise.
	 */
	private static final float card_x_offset_big = 96.0F;
	private static final float card_x_offset_small = 65.0F;
	private static final float card_y_offset_big = 120.0F;
	private static final float card_y_offset_small = 78.0F;

	private Stage root_stage;
	private Stage effect_text_stage;
	private Stage result_stage;
	private Stage effect_image_stage;
	private Stage effect_reward_stage;
	private Stage story_stage;

	private Texture background;
	private String background_file_name;
	/**
	 * One card actor per board slot. Index i is placed at pos_x[i], pos_y[i] in init and handed to
	 * battle, which moves and updates them.
	 */
	private HeroDragableActor[] hero_image = new HeroDragableActor[12];
	private BitmapFontActor text_card_count;
	private BitmapFontActor text_reward_coin;
	private BitmapFontActor text_reward_expr;
	private BitmapFontActor text_reward_level;
	private BitmapFontActor text_time_count_down;
	private BitmapFontActor text_coin_count;

	/**
	 * Three x,y pairs: star i uses star_pos[2*i] and star_pos[2*i+1], for both its empty
	 * background sprite and its filled sprite.
	 */
	private static float[] star_pos = { 140, 505, 206, 515, 280, 505 };

	private ButtonActor button_pause;
	private SpriteButtonActor button_speed_up;
	
	/**
	 * Normal sprites for the speed button, one per speed step; adjustSpeed picks between them.
	 */
	private Sprite btspdup1,btspdup2,btspdup3;
	
	private SpriteActor result_lose_bg;
	private SpriteActor result_lose_text;
	private Armature result_win;
	private SpriteActor result_lose_update;
	private SpriteActor result_lose_slot;
	private ImageActor[] result_lock = new ImageActor[2];
	private XButtonActor result_lose_button_update;
	private XButtonActor result_lose_button_slot;
	private XButtonActor result_lose_button_exit;
	private Group result_lose_group;
	private Group levelup_group;

	private BitmapWrapWidthActor result_lose_text_update;
	private BitmapWrapWidthActor result_lose_text_slot;
	private ShapeRenderActor result_color_bg;

	/**
	 * Head icons on the turn-order bar, one per board slot, with a matching marker in
	 * hero_step_down. update keeps each marker 16 pixels right of its head at y 0.
	 */
	private HeroHeadActor[] hero_step = new HeroHeadActor[12];
	private ImageActor[] hero_step_down = new ImageActor[12];
	/**
	 * Z index of the last head icon when init ran; passed to battle as the top layer for the
	 * turn-order bar.
	 */
	private int max_step_z_index;

	/**
	 * Player's total experience before this battle's reward. The level display always shows the
	 * level and progress of expr_base plus the experience counted so far.
	 */
	private long expr_base;

	private Group reward_game;

	private SpriteActor[] result_star_bg = new SpriteActor[3];
	private SpriteActor[] result_star = new SpriteActor[3];

	private SpriteActor touch_to_continue_game;
	private SpriteActor touch_to_continue_levelup;
	private BitmapFontActor text_levelup_leader_title;
	private BitmapFontActor text_levelup_strength_title;
	private BitmapFontActor text_levelup_friends_title;

	private ImageActor image_levelup_friends_arrow;
	private ImageActor image_levelup_leader_arrow;
	private ImageActor image_levelup_strength_arrow;

	private BitmapFontActor text_levelup_leader_new;
	private BitmapFontActor text_levelup_leader_old;
	private BitmapFontActor text_levelup_strength_new;
	private BitmapFontActor text_levelup_strength_old;
	private BitmapFontActor text_levelup_friends_new;
	private BitmapFontActor text_levelup_friends_old;
	private BitmapFontActor[] text_level_up = new BitmapFontActor[8];
	/**
	 * Final coin and experience of a won battle, taken from GameReward in showBattleResult.
	 * reward_exprl holds the same experience value but is counted by a separate counter that
	 * drives the level text and bar.
	 */
	private long reward_coin;
	private long reward_expr;
	private long reward_exprl;

	private ProgressBar text_reward_level_progress;

	/**
	 * Values counted up each frame toward reward_coin, reward_expr and reward_exprl while the
	 * reward panel is visible. showResultMapQuick jumps them straight to their targets.
	 */
	private long reward_current_coin;
	private long reward_current_expr;
	private long reward_current_exprl;

	/**
	 * Per-frame step for the counters, 1 plus a hundredth of the target. For 2500 coins the step
	 * is 26, so the count tops out after about 97 frames regardless of the reward size.
	 */
	private long reward_coin_add;
	private long reward_expr_add;

	/**
	 * Top-bar coin and card counters: the totals grow through addReward, and update moves the
	 * current values toward them by 10 coins and 1 card per frame, clamping at the total.
	 */
	private long reward_coin_current;
	private long reward_coin_total;
	private int reward_card_current;
	private int reward_card_total;
	private BitmapFontActor text_map_title_coin;
	private BitmapFontActor text_map_title_expr;
	private BitmapFontActor text_map_title;

	private int level_old;
	private int level_new;
	private boolean level_up = false;

	/**
	 * time_total is the shown countdown and falls by the scaled delta each frame, but never below
	 * time_target, which battle sets through updateTime. If time_target is 30, the clock stops at
	 * 30 until battle lowers it.
	 */
	private float time_total;
	private float time_target;

	private Versus battle;

	/**
	 * Divisor applied to frame delta while the result screen is hidden, so a smaller value plays
	 * the battle faster: at 0.6 a 0.016 second frame advances 0.0267 seconds. It starts at 1 and
	 * show replaces it with the saved default.
	 */
	private float time_scale = 1;

	private int map_big = -1;
	private int map_small = -1;
	
	/**
	 * True when the map is the last small map of its big map; story ids then use 99 in place of
	 * the small map number.
	 */
	private boolean is_map_small_last = false;

	/**
	 * Story actors come in pairs so that each step can fade the new actor in at one index while
	 * the previous step's actor at the other index fades out.
	 */
	private ImageActor[] story_image = new ImageActor[2];
	private ImageActor[] story_heroes = new ImageActor[2];
	private XBitmapFontActor[] story_rpc_text = new XBitmapFontActor[2];
	private XBitmapFontActor[] story_text = new XBitmapFontActor[2];
	private ShapeRenderActor story_shadow;
	private ImageActor story_background;
	private SpriteActor story_tap_to_continue;
	private Group group_story;
	/**
	 * Story progress: -1 means no story runs, 0 means a story is waiting to start after a win,
	 * larger values are the step on screen, and -2 means the story has finished during this visit.
	 */
	private int step_story = -1;
	private int step_last_index = -1;
	private String step_last_bg = null;
	private int step_last_card_index = -1;
	/**
	 * Gate for advancing the story by tap. It is disabled when a step starts and is enabled after
	 * the scheduled delay or on the first tap, whichever comes first.
	 */
	private Touchable story_touchable = Touchable.disabled;

	/**
	 * Outcome reported for the battle: 0 is a loss that offers a revive, 1 is a win, and any other
	 * value is handled as a draw.
	 */
	private int result_battle;
	private int scene_background_id;

	private int warn_x_type = 0;

	public VersusScene(float width, float height, SpriteBatch sprite_batch) {
		// Six stages share one sprite batch. They are registered in the order below, so the result
		// and story stages come after the board and effect stages.
		root_stage = new Stage(width, height, false, sprite_batch, false);
		effect_text_stage = new Stage(width, height, false, sprite_batch, false);
		result_stage = new Stage(width, height, false, sprite_batch, false);
		effect_image_stage = new Stage(width, height, false, sprite_batch, false);
		effect_reward_stage = new Stage(width, height, false, sprite_batch, false);
		story_stage = new Stage(width, height, false, sprite_batch, false);

		addStage(root_stage);
		addStage(effect_image_stage);
		addStage(effect_text_stage);
		addStage(effect_reward_stage);
		addStage(result_stage);
		addStage(story_stage);

		// One Versus instance is kept for the life of the scene and cleared for each battle in
		// setBattleSLN; this scene is both of its callback arguments.
		battle = new Versus(this, this, 0);

		DoodleHelper.getInstance().addTutorialStepListener(this, 0);
	}

	// ==========scene_param==============
	private long map_id;
	private int map_type;
	private Team explore_team;
	private CardProto.CCTeam explore_team_cc;

	/**
	 * Stores the map and team for a new battle and derives the map type, big and small ids from
	 * map_id through DataCenter. The round data and rewards go to battle, and both top-bar
	 * counters start at the reward collected before this step (total minus step). As a result,
	 * addReward during the battle makes the counters climb from there.
	 */
	public void setBattleSLN(final long hero_captain_id, final long hero_friend_id, final long map_id, Team exlore_team, CardProto.CCTeam explore_team_cc, ArrayList<Hero> hero_list, ArrayList<Round> round, ArrayList<AtkReward> reward, int result_battle) {
		LogUtils.out("===setBattleSLN: " + result_battle + "  " + explore_team_cc.getIsFriend());
		battle.clear();
		this.map_id = map_id;
		this.map_type = DataCenter.getMapType(map_id);
		this.map_big = DataCenter.getMapBigId(map_id);
		this.map_small = DataCenter.getMapSmallId(map_id);
		this.is_map_small_last = DataCenter.isMapBigLast(map_id);
		this.explore_team_cc = explore_team_cc;
		this.explore_team = exlore_team;
		this.result_battle = result_battle;

		battle.setBattleSLN(hero_captain_id, hero_friend_id, hero_list, round, reward);

		reward_card_total = GameReward.getInstance().getTotaCard() - GameReward.getInstance().getStepCard();
		reward_coin_total = GameReward.getInstance().getTotalCoin() - GameReward.getInstance().getStepCoin();
		reward_coin_current = reward_coin_total;
		reward_card_current = reward_card_total;
	}

	/**
	 * Restarts the fight after a revive or follow-up map request using the new enemies and rounds.
	 * It dismisses the loading dialog fetched as id 19, hides the result stage and drops leftover
	 * effects before handing the data to battle. initBattleData is posted to the next frame rather
	 * than called here.
	 */
	public void setBattleReliveSLN(ArrayList<Hero> enemy, ArrayList<Round> round, ArrayList<AtkReward> reward, int result_battle) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BATTLE_REVIVE);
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
	}

	@Override
	public void show(Object extra_data, int extra, long bubble, Object data) {
		super.show(extra_data, extra, bubble, data);

		adjustSpeed(GamePreferences.getSpeedDefault());
		AudioController.getInstance().playMusic(SoundContants.music_boss_battle);

		AssetManager manager = Textures.getInstance().getAssetManager();

		// Same file name that loadResource queued; it must have finished loading before show runs
		// or the get call fails.
		background = (Texture) manager.get("images/map/map" + scene_background_id + ".jpg");

		// init result
		TextureAtlas game_over_pack = (TextureAtlas) manager.get("images/gameover.pack");
		// These actors were built in init with placeholder or null sprites, and only now receive
		// sprites from the game-over atlas that loadResource queued.
		result_lose_bg.setSprite(game_over_pack.createSprite("over_defeat"));
		result_lose_text.setSprite(game_over_pack.createSprite("ttlose"));
		result_win.setTextureAtlas(game_over_pack);
		result_lose_update.setSprite(game_over_pack.createSprite("rupdate"));
		result_lose_slot.setSprite(game_over_pack.createSprite("rslot"));
		for (int i = 0; i < 3; i++) {
			result_star_bg[i].setSprite(game_over_pack.createSprite("star" + (i + 1) + "x"));
			result_star[i].setSprite(game_over_pack.createSprite("star" + (i + 1)));
		}
		
		if (story_background != null) {
			story_background.setTextureRegion(game_over_pack.findRegion("guidebk"));
		}

		// Hides the result stage and stops any animation left from a previous battle, so that
		// showBattleResult's visibility check starts from a hidden stage.
		result_stage.visible = false;
		result_win.clearActions();
		result_lose_bg.clearActions();
		result_lose_text.clearActions();
		result_color_bg.clearActions();

		// -1 clears any revive-purchase flag that a previous warning dialog set through
		// setReviveBuyDiamond(3).
		ItemManager.getInstance().setReviveBuyDiamond(-1);

		step_last_bg = null;
		step_last_index = -1;
		step_last_card_index = -1;

		// A new battle restarts the clock at 120 seconds. Otherwise the board heroes are rebuilt
		// and the result is shown with zero stars.
		if (extra == -1) {
			effect_image_stage.clear();
			effect_text_stage.clear();
			time_total = 120.0F;
			battle.initBattleData();
			DoodleHelper.getInstance().notifyTutorialStepListeners();
		} else {
			battle.initHeroes();
			showBattleResult(0);
		}
		
		group_story.setVisible(false);
	}

	/**
	 * Sets the touch state of the pause and speed buttons together; null checks allow a call
	 * before init has built them.
	 */
	private void disableAllButtons(Touchable touchable) {
		if (button_pause != null) {
			button_pause.setTouchable(touchable);
		}
		if (button_speed_up != null) {
			button_speed_up.setTouchable(touchable);
		}
	}

	/**
	 * Shows story step step and returns true, or returns false without changes when the story has
	 * finished (-2) or step would go backwards. It builds the node id from the map, looks the node
	 * up, crossfades the background, hero card and text between the two actor slots, and waits
	 * before accepting a tap. A missing node ends the story and shows the result buttons.
	 */
	public boolean onStoryStepChanged(int step) {
		if (step_story != -2 && (step == 0 || step_story < step)) {
			step_story = step;
			group_story.visible = true;

			int map_story_base = 1000000 * this.map_big;
			// Node id is big map times 1000000, plus the small map (or 99) times 1000, plus 100,
			// plus the step. For big 3, small 2 and step 4 this gives 3000000 + 2000 + 100 + 4 =
			// 3002104.
			long xstep = ((this.is_map_small_last  ? 99 : this.map_small) * 1000 + map_story_base + 100) + step;
			StoryNode xnode = LocaleManager.getStoryNode(xstep);
			LogUtils.out("===onstorystepchanged: " + step_story + "  " + xnode);

			// The first step number with no node ends the story. Its base id is saved with -1 so
			// that loadResource sets step_story to -1 on later visits and the story is not offered
			// again.
			if (xnode == null) {
				// step not exists!
				// story finished: mark it as shown
				map_story_base = 1000000 * this.map_big;
				GamePreferences.setStoryShowed((this.is_map_small_last  ? 99 : this.map_small) * 1000 + map_story_base + 100, -1);

				group_story.addAction(Actions.sequence(Actions.fadeOut(Var.time_fadein), Actions.run(new Runnable() {

					@Override
					public void run() {
						story_touchable = Touchable.enabled;
						// Result buttons appear only after the story has faded out, because the
						// victory flow skipped them while the story started.
						showBattleResultButtons();
					}
				}), Actions.visible(false)));

				step_story = -2;
			} else {
				// Slots alternate 0, 1, 0, and so on, with the first step of each visit at 0, so
				// that step_last_index always names the slot that is still on screen.
				int step_now_index = 0;
				if (step_last_index != -1) {
					step_now_index = 1 - step_last_index;
				}

				// A step with no background dims to a 0.6 shadow over the board and fades out any
				// earlier background. If the background is the same as the last step's, the slots
				// are swapped at once instead of crossfading.
				if (xnode.bg == null) {
					story_shadow.addAction(Actions.alpha(0.6F, Var.time_fadein));
					if (step_last_bg != null) {
						Utils.addActorFadeOutAction(story_image[step_last_index], true);
					}
				} else {
					story_image[step_now_index].setTexture(Textures.getInstance().getStoryTexture(xnode.bg, true));
					if (step_last_bg == null) {
						Utils.addActorFadeInAction(story_image[step_now_index], true);
						story_shadow.addAction(Actions.alpha(1, Var.time_fadein));
					} else {
						if (step_last_bg.equals(xnode.bg)) {
							Utils.clearAllActions(story_image[step_now_index], true);
							story_image[step_now_index].setVisible(true);
							story_image[step_last_index].setVisible(false);
						} else {
							Utils.addActorFadeInAction(story_image[step_now_index], true);
							Utils.addActorFadeOutAction(story_image[step_last_index], true);
						}
					}
				}

				Hero hh;
				int card_index = -1;
				Texture sprite;

				// set hero image
				if (xnode.role_id == -1) {
					// hide image
					story_heroes[step_now_index].setVisible(false);
				} else {
					// role_id 0 to 2 take the card of the team captain or member 1 or 2. Role 3
					// takes the map's boss_card_index and role 4 takes its first card_drop entry,
					// read from DMDataCenter when map_type is 1 and from DataCenter otherwise. If
					// an empty member or missing map data is found, card_index stays -1.
					switch (xnode.role_id) {
					case 0:
						card_index = explore_team.getCaptain().card_index;
						break;

					case 1:
						hh = explore_team.getMemberHero(1);
						if (hh != null) {
							card_index = hh.card_index;
						}
						break;

					case 2:
						hh = explore_team.getMemberHero(2);
						if (hh != null) {
							card_index = hh.card_index;
						}
						break;

					case 3:
						MapData map_data;
						if (map_type != 1) {
							map_data = DataCenter.getMapData(map_type, map_big, map_small);
						} else {
							map_data = DMDataCenter.getInstance().getMapActivityData((int) map_id);
						}
						if (map_data != null) {
							card_index = map_data.boss_card_index;
						}
						break;
					case 4:
						if (map_type != 1) {
							map_data = DataCenter.getMapData(map_type, map_big, map_small);
						} else {
							map_data = DMDataCenter.getInstance().getMapActivityData((int) map_id);
						}
						if (map_data != null) {
							card_index = map_data.card_drop[0];
						}
						break;
					}
					sprite = Textures.getInstance().getHeroCardSprite(card_index, true);
					story_heroes[step_now_index].setTexture(sprite);
					// role_pos 0 puts the hero card at the left, and any other value puts it at
					// the right.
					if (xnode.role_pos == 0) {
						story_heroes[step_now_index].setPosition(10, 93);	
					} else {
						story_heroes[step_now_index].setPosition(250, 94);	
					}					
				}

				// A repeat of the previous card swaps slots without a fade, so the same speaker
				// does not flicker between two lines.
				if (step_last_card_index == -1) {
					Utils.addActorFadeInAction(story_heroes[step_now_index], true);
				} else {
					if (step_last_card_index == card_index) {
						Utils.clearAllActions(story_heroes[step_now_index], true);
						story_heroes[step_last_index].setVisible(false);
					} else {
						Utils.addActorFadeInAction(story_heroes[step_now_index], true);
						Utils.addActorFadeOutAction(story_heroes[step_last_index], true);
					}
				}

				// set text
				if (card_index == -1) {
					if (xnode.text == null) {
						story_text[step_now_index].setVisible(false);
					} else {
						story_text[step_now_index].setText(xnode.text);
						Utils.addActorFadeInAction(story_text[step_now_index], true);
					}
					Utils.addActorFadeOutAction(story_text[1 - step_now_index], true);
					Utils.addActorFadeOutAction(story_background, true);
					
					// hide hero talk
					Utils.addActorFadeOutAction(story_rpc_text[0], true);
					Utils.addActorFadeOutAction(story_rpc_text[1], true);
				} else {
					if (xnode.text == null) {
						story_rpc_text[step_now_index].setVisible(false);
						Utils.addActorFadeOutAction(story_background, true);
					} else {
						story_rpc_text[step_now_index].setText(xnode.text);
						Utils.addActorFadeInAction(story_rpc_text[step_now_index], true);
						if (step_last_card_index == -1) {
							Utils.addActorFadeInAction(story_background, true);
						}
					}
					Utils.addActorFadeOutAction(story_rpc_text[1 - step_now_index], true);
					
					// hide narration text
					Utils.addActorFadeOutAction(story_text[0], true);
					Utils.addActorFadeOutAction(story_text[1], true);			
				}

				// These fields are remembered for the next step's crossfade decisions, and the tap
				// gate is closed until the scheduled runnable opens it.
				step_last_card_index = card_index;
				step_last_index = step_now_index;
				step_last_bg = xnode.bg;
				story_touchable = Touchable.disabled;
				Utils.addActorFadeOutAction(story_tap_to_continue, true);
		
				scheduleRunnable(5, new Runnable() {
					
					@Override
					public void run() {
						story_touchable = Touchable.enabled;
						story_tap_to_continue.clearActions();
						story_tap_to_continue.setVisible(true);
						story_tap_to_continue.getColor().a = 0;
						story_tap_to_continue.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5F, 0.5F), Actions.alpha(1, 0.5F))));
					}
				});
			}

			return true;
		}

		return false;
	}

	@Override
	public void onTutorialStepChanged(int step) {
		switch (step) {
		case -1:
			disableAllButtons(Touchable.enabled);
			break;

		case 21:
			disableAllButtons(Touchable.disabled);
			break;

		}
	}

	@Override
	public void addReward(long coin, int card, long exp) {
		reward_coin_total += coin;
		reward_card_total += card;
	}

	@Override
	public void showEffect(int skill_type, Object data, Hero hh, float[] pos_x, float[] pos_y, float[] pos_big_x, float[] pos_big_y) {
		switch (skill_type) {
		case 1:
		case 2:
			final AtkItem item = (AtkItem) data;
			float max_scale = MathUtils.random();
			final TextSpriteSequenceActor effect = PoolManager.getInstance().allocEffectTextSpriteActor(Textures.getInstance().getSpriteArr(4), "0123456789IMS-+");
			effect.setGapX(-2);
			effect.setScale(0);

			if (item.count == 0) {
				effect.setText("MISS");
			} else {
				if (item.type == 1) {
					effect.setSprites(Textures.getInstance().getSpriteArr(5));
					effect.setText("-" + item.count);
				} else if (item.type == 2) {
					effect.setText("+" + item.count);
				}
			}
			
			// item.hero_pos indexes the same slot arrays as the board. The big or small table is
			// chosen by the hero's big flag, and the big x offset gets 20 more pixels against 8
			// for small cards.
			effect.setPosition(hh.big ? pos_big_x[item.hero_pos] + card_x_offset_big + 20 : pos_x[item.hero_pos] + card_x_offset_small + 8, hh.big ? pos_big_y[item.hero_pos] + card_y_offset_big : pos_y[item.hero_pos] + card_y_offset_small);
			effect.addAction(Actions.sequence(Actions.scaleTo(1.5F + max_scale, 1.5F + max_scale, 0.16F), Actions.scaleTo(0.8F + max_scale / 2, 0.8F + max_scale / 2, 0.14F), Actions.delay(0.5F), Actions.parallel(Actions.fadeOut(0.1F), Actions.scaleTo(0.3F, 0.3F, 0.1F)), Actions.removeActor(), Actions.run(new Runnable() {

				@Override
				public void run() {
					PoolManager.getInstance().releaseEffectTextSpriteActor(effect);
				}
			})));
			effect_text_stage.addActor(effect);
			break;
		}
	}

	@Override
	public void showRewardFloating(int type, long count, int pos, boolean big) {
		LogUtils.out("==== show reward: " + type);
		if (type == 1) {
			final TextureRegion region = Textures.getInstance().getRewardRegion(type);
			if (region != null) {
				final ImageActor reward = new ImageActor();
				reward.setPosition(big ? pos_big_x[pos] + card_x_offset_big : pos_x[pos] + card_x_offset_small, big ? pos_big_y[pos] + card_y_offset_big + 40 : pos_y[pos] + card_y_offset_small + 40);
				reward.setTextureRegion(region);
				reward.setOrigin(region.getRegionWidth() / 2, region.getRegionHeight() / 2);
				reward.getColor().a = 0;
				reward.addAction(Actions.sequence(Actions.delay(0.2F), Actions.fadeIn(0.2F), Actions.moveBy(0, (big ? 1 : 0.7F) * -130.0F, 1.0F, Interpolation.bounceOut), Actions.delay(0.5F), Actions.fadeOut(0.1F), Actions.removeActor()));
				effect_reward_stage.addActor(reward);

				final TextTextureRegionActor reward_count = PoolManager.getInstance().allocEffectTextTextureRegionActor(Textures.getInstance().getTextureRegionArr(8), "0123456789+,");
				reward_count.setPosition((big ? pos_big_x[pos] + card_x_offset_big : pos_x[pos] + card_x_offset_small) - 5, big ? pos_big_y[pos] + card_y_offset_big + 100 : pos_y[pos] + card_y_offset_small + 100);
				reward_count.getColor().a = 0;
				reward_count.setText("+" + count);

				reward_count.addAction(Actions.sequence(Actions.delay(0.2F), Actions.fadeIn(0.1F), Actions.moveBy(0, (big ? 1 : 0.7F) * -130.0F, 1.0F, Interpolation.bounceOut), Actions.delay(0.5F), Actions.fadeOut(0.1F), Actions.run(new Runnable() {

					@Override
					public void run() {
						reward_count.remove();
						// The label is pooled and must be removed from the stage before it is
						// released, so it is not drawn while the pool reuses it.
						PoolManager.getInstance().releaseEffectTextTextureRegionActor(reward_count);
					}
				})));
				effect_reward_stage.addActor(reward_count);
			}

		} else if (type == 3) {
			Skeleton skeleton = Textures.createSkeleton("skills/pick1.ExportJson");
			if (skeleton != null) {
				Armature armature = skeleton.buildArmature("pick1");
				if (armature != null) {
					armature.setTextureAtlas(Textures.getInstance().getAnimationAtlas());
					armature.animation.gotoAndPlay("Animation1", -1, -1, false, -2);
					armature.setPosition(big ? pos_big_x[pos] + card_x_offset_big : pos_x[pos] + card_x_offset_small, big ? pos_big_y[pos] + card_y_offset_big - 80 : pos_y[pos] + card_y_offset_small - 48);
					armature.setScale(big ? 1 : 0.7F);
					armature.setRemoveWhenCompleted(true);
					armature.setTimeScale(0.9F);
					effect_reward_stage.addActor(armature);
				}
			}
		}
	}

	@Override
	public void updateTime(float time) {
		time_target = time;
	}

	@Override
	public void showBattleResult(int star_count) {
		
		// For a win on a map whose id divided by 100 is 16012 or 2016012, the scene sends a map
		// request for the next id (16012 gives 1601300), and its reply restarts the fight through
		// socketCallBack and setBattleReliveSLN. warn_x_type -1 keeps that reply from deducting
		// diamonds.
		int x_map_id = (int)(map_id/100);
		
		if (result_battle == 1 && (x_map_id == 16012 || x_map_id == 2016012)) {
			warn_x_type = -1;
			DialogLoadingX dialog_loading = (DialogLoadingX) (DialogLoadingX) leave_scene_listener.getDialog(19);
			dialog_loading.setDismissWhenFinished(false);
			leave_scene_listener.popDialog(dialog_loading, true);
			map_id = x_map_id * 100 + 100;
			long transaction_id = System.currentTimeMillis();
			CardCommunication.getInstance().mapRequest(true, transaction_id, map_id, -1, explore_team_cc, false, this);
		} else {
			if (!result_stage.visible) {

				// Turn-order heads and markers are hidden so they do not show through the result
				// overlay.
				for (int i = 0; i < 12; i++) {
					hero_step_down[i].setVisible(false);
					hero_step[i].setVisible(false);
				}

				result_stage.visible = true;
				result_color_bg.getColor().a = 0;
				result_color_bg.addAction(Actions.alpha(0.7F, 0.2F));

				LogUtils.out("===battle result: " + result_battle);
				if (result_battle == 0) {
					AudioController.getInstance().playSound(SoundContants.SOUND_BATTLE_LOSE);
					DialogGameRelive dialog = (DialogGameRelive) leave_scene_listener.getDialog(21);
					dialog.setButtonClickListener(this);
					leave_scene_listener.popDialog(dialog, true);
					result_lose_bg.visible = false;
					result_lose_text.visible = false;
					result_win.visible = false;
					result_lose_group.visible = false;
					levelup_group.visible = false;
					reward_game.visible = false;
				} else if (result_battle == 1) {

					if (++DoodleHelper.battle_count % 3 == 0) {
						try {
							Gdx.app.doOtherStuff(12);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Stars are stored under map_id with the last two digits zeroed. 1601300 and
					// 201601300 are moved back by 100, so those follow-up battles credit the map
					// that started them.
					long xxmap_id = map_id / 100 * 100;
					
					if (xxmap_id == 1601300L || xxmap_id == 201601300L) {
						xxmap_id -= 100;
					}

					// pop toast
					Gdx.app.popToast(100029, xxmap_id);

					if (star_count > GamePreferences.getMapStar(xxmap_id)) {
						GamePreferences.setMapStar(xxmap_id, star_count);
					}

					AudioController.getInstance().playSound(SoundContants.SOUND_BATTLE_WIN);

					LogUtils.out("=== test is map_big last " + xxmap_id + "  " + star_count + "  " + map_id + "  " + DataCenter.isMapBigLast(map_id));

					// map_id splits into type, big and small parts: 201601300 gives type 2
					// (÷100000000), big 16 (remainder ÷100000) and small 13 (remainder of 100000
					// ÷100).
					int map_type = (int) (map_id / 100000000L);
					int map_big_id = (int) (map_id % 100000000L / 100000L);
					int map_small_id = (int) (map_id % 100000L / 100L);

					// Reward progress is updated with map_id/100000 for the last map of a big map,
					// or with map_id/100 when the type is 1; other wins skip this update.
					if (DataCenter.isMapBigLast(map_type, map_big_id, map_small_id)) {
						RewardManager.getInstance().update(0, (int)(map_id / 100000L), null);
					} else if (map_type == 1) {
						RewardManager.getInstance().update(0, (int)(map_id / 100L), null);
					}
					ItemManager.getInstance().setMapBig(map_type, (int) map_id);

					CardCommunication.getInstance().mapRetreatRequest(2, ItemManager.getInstance());

					GamePreferences.saveBattleWin(map_type);
					GamePreferences.saveDailyBattleWin(map_type, ItemManager.getInstance().getCurrentTimeMills());
					
					RewardManager.getInstance().update(1, null, null);
					RewardManager.getInstance().update(11, null, null);
					
					reward_coin = GameReward.getInstance().getTotalCoin();
					reward_expr = GameReward.getInstance().getTotalExp();
					reward_exprl = reward_expr;

					reward_current_coin = 0;
					reward_current_expr = 0;
					reward_current_exprl = 0;

					// Counter steps and level figures are fixed here before the panel shows, so
					// update and setLevelUpInfo read stable values. level_up is set only when the
					// summed experience crosses into a higher level.
					reward_coin_add = 1 + reward_coin / 100;
					reward_expr_add = 1 + reward_expr / 100;

					expr_base = ItemManager.getInstance().getExpTotal();

					level_old = ItemManager.getInstance().getLevel();
					level_new = ItemManager.getLevelFromExp(expr_base + reward_expr);

					if (level_new > level_old) {
						level_up = true;
					} else {
						level_up = false;
					}

					result_lose_bg.setVisible(false);
					result_lose_text.setVisible(false);
					result_win.setVisible(true);
					result_lose_group.setVisible(false);
					levelup_group.setVisible(false);
					reward_game.setVisible(false);

					for (int i = 0; i < 3; i++) {
						result_star[i].setVisible(false);
					}

					result_win.animation.gotoAndPlay("show", -1, -1, false, -1);
					// The action on result_win blocks clicks on the overlay for this one-second
					// delay. After it, the stars appear and either the pending story (step 0) or
					// the result buttons follow; if the story has no first node, the buttons are
					// shown directly.
					result_win.addAction(Actions.sequence(Actions.delay(1.0F), Actions.run(new Runnable() {

						@Override
						public void run() {
							result_win.animation.gotoAndPlay("circle", -1, -1, true, -1);
							showStarCount(star_count);
							if (step_story == 0) {
								if (!onStoryStepChanged(0)) {
									showBattleResultButtons();
								}
							} else {
								showBattleResultButtons();
							}
						}
					})));
				} else {
					if (++DoodleHelper.battle_count % 3 == 0) {
						try {
							Gdx.app.doOtherStuff(12);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					CardCommunication.getInstance().mapRetreatRequest(1, ItemManager.getInstance());

					result_lose_bg.visible = false;
					result_lose_text.visible = false;
					result_win.visible = false;
					result_lose_group.visible = false;
					levelup_group.visible = false;
					reward_game.visible = false;

					AudioController.getInstance().playSound(SoundContants.SOUND_BATTLE_LOSE);
					DialogGameTie dialog = (DialogGameTie) leave_scene_listener.getDialog(22);
					dialog.setButtonClickListener(this);
					// A draw stops the clock at zero before the tie dialog opens.
					time_target = 0;
					time_total = 0;
					leave_scene_listener.popDialog(dialog, true);
				}
			}
		}
	}

	/**
	 * Star i appears 0.1 × i seconds after the previous one, shrinking from 1.5 to 1 as it fades
	 * in. Stars from star_count upward stay hidden as set in showBattleResult.
	 */
	private void showStarCount(final int star_count) {
		for (int i = 0; i < star_count; i++) {
			result_star[i].setScale(1.5F);
			result_star[i].clearActions();
			result_star[i].getColor().a = 0;

			result_star[i].addAction(Actions.sequence(Actions.delay(i * 0.1F), Actions.visible(true), Actions.parallel(Actions.scaleTo(1, 1, 0.08F), Actions.fadeIn(0.05F))));
		}
	}

	/**
	 * On a loss, shows the upgrade and slot choices, dimmed with a lock below levels 7 and 5.
	 * Otherwise it staggers the reward lines in 0.3 second steps, only the first time the panel
	 * opens. The tap prompt is held back when a level-up will follow, since the level-up panel
	 * brings its own prompt.
	 */
	private void showBattleResultButtons() {
		if (result_battle == 0) {
			if (++DoodleHelper.battle_count % 3 == 0) {
				try {
					Gdx.app.doOtherStuff(12);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Utils.addActorFadeInAction(result_lose_group, true);

			int level = ItemManager.getInstance().getLevel();
			if (level < 7) {
				result_lose_button_update.getColor().set(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, 1);
				result_lock[0].setVisible(true);
			} else {
				result_lose_button_update.getColor().set(1, 1, 1, 1);
				result_lock[0].setVisible(false);
			}

			if (level < 5) {
				result_lose_button_slot.getColor().set(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, 1);
				result_lock[1].setVisible(true);
			} else {
				result_lose_button_slot.getColor().set(1, 1, 1, 1);
				result_lock[1].setVisible(false);
			}

		} else {
			if (!reward_game.visible) {
				reward_game.setVisible(true);
				float time_delay = 0;
				float time_fadein = 0.3F;
				Utils.addActorFadeInAction(text_map_title_coin, true, time_delay, time_fadein);
				Utils.addActorFadeInAction(text_reward_coin, true, time_delay, time_fadein);

				time_delay += time_fadein;
				Utils.addActorFadeInAction(text_map_title_expr, true, time_delay, time_fadein);
				Utils.addActorFadeInAction(text_reward_expr, true, time_delay, time_fadein);

				time_delay += time_fadein;
				Utils.addActorFadeInAction(text_reward_level, true, time_delay, time_fadein);
				Utils.addActorFadeInAction(text_reward_level_progress, true, time_delay, time_fadein);

				time_delay += time_fadein;

				if (level_up) {
					levelup_group.setVisible(false);
					levelup_group.setY(0);
					touch_to_continue_game.clearActions();
					touch_to_continue_game.setVisible(false);
				} else {
					touch_to_continue_game.setVisible(false);
					touch_to_continue_game.clearActions();
					touch_to_continue_game.addAction(Actions.sequence(Actions.delay(time_delay), Actions.visible(true), Actions.forever(Actions.sequence(Actions.alpha(0.5F, 0.5F), Actions.alpha(1, 0.5F)))));
				}
			}
		}
	}

	/**
	 * Shows the level-up panel 140 pixels lower. The eight LEVEL UP letters drop in 0.1 seconds
	 * apart, and the leader, friends and strength rows fade in one time_fadein apart. It returns
	 * the delay reached after the last row; if the panel is already open, it finishes it at once
	 * instead.
	 */
	private float showLevelUP(float time_delay, float time_fadein) {
		if (levelup_group.visible) {
			showLevelUpQuick();
		} else {
			levelup_group.y = -140.0F;
			levelup_group.setVisible(true);

			for (int i = 0; i < 8; i++) {
				text_level_up[i].setVisible(true);
				text_level_up[i].clearActions();
				text_level_up[i].getColor().a = 0;
				text_level_up[i].setScale(2.5F);
				text_level_up[i].addAction(Actions.sequence(Actions.delay(i * 0.1F + time_delay), Actions.parallel(Actions.scaleTo(1, 1, 0.2F), Actions.fadeIn(0.2F))));
			}

			Utils.addActorFadeInAction(text_levelup_leader_title, true, time_delay, time_fadein);
			Utils.addActorFadeInAction(text_levelup_leader_new, true, time_delay, time_fadein);
			Utils.addActorFadeInAction(text_levelup_leader_old, true, time_delay, time_fadein);
			Utils.addActorFadeInAction(image_levelup_leader_arrow, true, time_delay, time_fadein);

			time_delay += time_fadein;
			Utils.addActorFadeInAction(text_levelup_friends_title, true, time_delay, time_fadein);
			Utils.addActorFadeInAction(text_levelup_friends_new, true, time_delay, time_fadein);
			Utils.addActorFadeInAction(text_levelup_friends_old, true, time_delay, time_fadein);
			Utils.addActorFadeInAction(image_levelup_friends_arrow, true, time_delay, time_fadein);

			time_delay += time_fadein;
			touch_to_continue_levelup.setVisible(false);
			touch_to_continue_levelup.clearActions();
			touch_to_continue_levelup.addAction(Actions.sequence(Actions.delay(time_delay), Actions.visible(true), Actions.forever(Actions.sequence(Actions.alpha(0.5F, 0.5F), Actions.alpha(1, 0.5F)))));

			Utils.addActorFadeInAction(text_levelup_strength_title, true, time_delay, time_fadein);
			Utils.addActorFadeInAction(text_levelup_strength_new, true, time_delay, time_fadein);
			Utils.addActorFadeInAction(text_levelup_strength_old, true, time_delay, time_fadein);
			Utils.addActorFadeInAction(image_levelup_strength_arrow, true, time_delay, time_fadein);
			time_delay += time_fadein;

			setLevelUpInfo();
			// The result panel's prompt is hidden while the level-up panel, with its own prompt,
			// is showing.
			touch_to_continue_game.visible = false;
		}
		return time_delay;
	}

	/**
	 * Finishes the reward panel at once: it stops the fade-ins, sets every counter to its target
	 * and shows the final level. It then either completes the level-up panel or shows the tap
	 * prompt.
	 */
	private void showResultMapQuick() {
		reward_game.clearActions();
		reward_game.setVisible(true);
		Utils.clearAllActions(text_map_title_coin, true);
		Utils.clearAllActions(text_map_title_expr, true);
		Utils.clearAllActions(text_reward_coin, true);
		Utils.clearAllActions(text_reward_expr, true);
		Utils.clearAllActions(text_reward_level, true);
		Utils.clearAllActions(text_reward_level_progress, true);

		reward_current_coin = reward_coin;
		reward_current_expr = reward_expr;
		reward_current_exprl = reward_exprl;

		int level = ItemManager.getLevelFromExp(expr_base + reward_current_exprl);
		text_reward_level.setText("LV " + level);
		text_reward_level_progress.setPercent(ItemManager.getLevelProgress(expr_base + reward_current_exprl));

		if (level_up || levelup_group.visible) {
			touch_to_continue_game.setVisible(false);

			showLevelUpQuick();
		} else {
			touch_to_continue_game.setVisible(true);
			levelup_group.setVisible(false);
		}
	}

	/**
	 * Puts the level-up panel in its end state without animation, keeping only the looping tap
	 * prompt.
	 */
	private void showLevelUpQuick() {
		levelup_group.y = -140.0F;
		levelup_group.setVisible(true);

		for (int i = 0; i < 8; i++) {
			text_level_up[i].setVisible(true);
			text_level_up[i].clearActions();
			text_level_up[i].getColor().a = 1;
			text_level_up[i].setScale(1);
		}

		Utils.clearAllActions(text_levelup_friends_new, true);
		Utils.clearAllActions(text_levelup_friends_old, true);
		Utils.clearAllActions(text_levelup_friends_title, true);
		Utils.clearAllActions(image_levelup_friends_arrow, true);

		Utils.clearAllActions(text_levelup_leader_title, true);
		Utils.clearAllActions(text_levelup_leader_new, true);
		Utils.clearAllActions(text_levelup_leader_old, true);
		Utils.clearAllActions(image_levelup_leader_arrow, true);

		Utils.clearAllActions(text_levelup_strength_title, true);
		Utils.clearAllActions(text_levelup_strength_new, true);
		Utils.clearAllActions(text_levelup_strength_old, true);
		Utils.clearAllActions(image_levelup_strength_arrow, true);

		Utils.clearAllActions(touch_to_continue_levelup, true);
		touch_to_continue_levelup.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5F, 0.5F), Actions.alpha(1, 0.5F))));

		setLevelUpInfo();
	}

	/**
	 * Fills each row with the old and new limit for level_old and level_new. A new value that
	 * differs from the old one uses font 4 and an unchanged value uses font 1, which marks the
	 * rows that improved.
	 */
	private void setLevelUpInfo() {
		BitmapFont font_a = Textures.getInstance().getBitmapFont(1);
		BitmapFont font_b = Textures.getInstance().getBitmapFont(4);
		int xold;
		int xnew;
		LogUtils.out("levelup _____level change: " + "level_old" + level_old + " " + "level_new" + level_new);
		xold = ItemManager.getMaxLeaderByLevel(level_old);
		xnew = ItemManager.getMaxLeaderByLevel(level_new);
		text_levelup_leader_old.setText("" + xold);
		text_levelup_leader_new.setText("" + xnew);

		if (xold == xnew) {
			text_levelup_leader_new.setBitmapFont(font_a);
		} else {
			text_levelup_leader_new.setBitmapFont(font_b);
		}

		xold = ItemManager.getMaxStrengthLimitByLevel(level_old);
		xnew = ItemManager.getMaxStrengthLimitByLevel(level_new);
		text_levelup_strength_old.setText("" + xold);
		text_levelup_strength_new.setText("" + xnew);

		if (xold == xnew) {
			text_levelup_strength_new.setBitmapFont(font_a);
		} else {
			text_levelup_strength_new.setBitmapFont(font_b);
		}

		xold = ItemManager.getMaxFriendsLimitByLevel(level_old);
		xnew = ItemManager.getMaxFriendsLimitByLevel(level_new);
		text_levelup_friends_old.setText("" + xold);
		text_levelup_friends_new.setText("" + xnew);

		if (xold == xnew) {
			text_levelup_friends_new.setBitmapFont(font_a);
		} else {
			text_levelup_friends_new.setBitmapFont(font_b);
		}
	}

	public void setBackgroundId(int id) {
		scene_background_id = id;
	}

	@Override
	public void loadResource() {
		// Also used by dispose to unload the same texture, so scene_background_id must not change
		// between load and dispose.
		background_file_name = "images/map/map" + scene_background_id + ".jpg";
		AssetManager manager = Textures.getInstance().getAssetManager();
		if (!manager.isLoaded(background_file_name)) {
			manager.load(background_file_name, Texture.class);
		}
		if (!manager.isLoaded("images/gameover.pack")) {
			manager.load("images/gameover.pack", TextureAtlas.class);
		}
		
		// The same story base id as onStoryStepChanged, without the step; it relies on
		// setBattleSLN having set the map fields. For maps of type 1, or maps without a story,
		// step_story keeps its previous value.
		int map_story_base = 1000000 * this.map_big;
		int map_story_id = (this.is_map_small_last  ? 99 : this.map_small)* 1000 + map_story_base + 100;
		if (map_type != 1 && DoodleHelper.isMapHasStory(map_story_id)) {
			step_story = GamePreferences.getStoryShowed(map_story_id);
		}
		LogUtils.out("load resource story id:" + map_story_id + "  story_step:" + step_story);
	}

	@Override
	public boolean showPreLoading() {
		return true;
	}

	@Override
	public void dispose(Scene next_scene) {
		super.dispose(next_scene);

		AssetManager manager = Textures.getInstance().getAssetManager();
		manager.unload(background_file_name);
		manager.unload("images/gameover.pack");
		if (next_scene instanceof MainScene || next_scene instanceof GameResultScene) {
			Textures.getInstance().unloadAllCardTexture();
		}
	}

	/**
	 * Twelve slot origins in three columns. Indices 0 to 5 sit on rows at y 210 and 45, and 6 to
	 * 11 on rows at y 455 and 610. The big tables shift the same slots for enlarged cards.
	 */
	private final float[] pos_x = { 34, 180, 322, 34, 180, 322, 34, 180, 322, 34, 180, 322 };
	private final float[] pos_y = { 210, 210, 210, 45, 45, 45, 455, 455, 455, 610, 610, 610 };

	private final float[] pos_big_x = { 14, 173, 342, 14, 173, 342, 0, 150, 293, 0, 150, 293 };
	private final float[] pos_big_y = { 180, 180, 180, 25, 25, 25, 450, 450, 450, 541, 541, 541 };

	@Override
	public void init() {
		int i;

		for (i = 0; i < 12; i++) {
			hero_image[i] = new HeroDragableActor(Textures.getInstance().getHeroCardBgSprite(1), null, Textures.getInstance().getHeroHPRegion());
			hero_image[i].setScale(0.7F);
			hero_image[i].touchable = Touchable.disabled;

			hero_image[i].setPosition(pos_x[i], pos_y[i]);
			root_stage.addActor(hero_image[i]);
		}

		// Cards are added before the icons and turn-order bar, and battle gets the last card's z
		// index as the highest layer for card actors.
		battle.setMaxHeroZIndex(hero_image[11].getZIndex());

		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
		ImageActor icon_card = new ImageActor(atlas.findRegion("iconcard"));
		ImageActor icon_coin = new ImageActor(atlas.findRegion("iconcoin"));

		ImageActor background_text_card = new ImageActor(atlas.findRegion("bgname"));
		ImageActor background_text_coin = new ImageActor(atlas.findRegion("bgname"));

		background_text_card.setWidth(100.0F);
		background_text_coin.setWidth(100.0F);

		ImageActor icon_time = new ImageActor(atlas.findRegion("icontime"));
		icon_time.setPosition(290.0F, 763.0F);

		ImageActor icon_time_background = new ImageActor(atlas.findRegion("bglogintext"));
		icon_time_background.setPosition(316.0F, 765.0F);

		icon_card.setPosition(5.0F, 765.0F);
		icon_coin.setPosition(150.0F, 765.0F);

		background_text_card.setPosition(40.0F, 765.0F);
		background_text_coin.setPosition(185.0F, 765.0F);

		root_stage.addActor(icon_card);
		root_stage.addActor(icon_coin);

		root_stage.addActor(icon_time);
		root_stage.addActor(icon_time_background);

		root_stage.addActor(background_text_card);
		root_stage.addActor(background_text_coin);

		BitmapFont font_x = Textures.getInstance().getBitmapFont(1);
		text_card_count = new BitmapFontActor(font_x, "0", BitmapFont.HAlignment.RIGHT);
		text_coin_count = new BitmapFontActor(font_x, "0", BitmapFont.HAlignment.RIGHT);
		text_time_count_down = new BitmapFontActor(font_x, "0", BitmapFont.HAlignment.RIGHT);

		// The counters are right-aligned and placed 25 pixels past the x of their background
		// strip, beside the card, coin and clock icons.
		text_card_count.setPosition(110 + 25, 765 + 22);
		text_coin_count.setPosition(255 + 25, 765 + 22);
		text_time_count_down.setPosition(345 + 25, 765 + 22);

		root_stage.addActor(text_card_count);
		root_stage.addActor(text_coin_count);
		root_stage.addActor(text_time_count_down);

		
		btspdup1 = atlas.createSprite("btspdup1");
		btspdup2 = atlas.createSprite("btspdup2");
		btspdup3 = atlas.createSprite("btspdup3");
		button_speed_up = new SpriteButtonActor(btspdup1);
		button_speed_up.setButtonClickListener(this);
		button_speed_up.setPosition(390, 762);
		button_speed_up.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		root_stage.addActor(button_speed_up);
		
		button_pause = new ButtonActor(atlas.findRegion("btpaused"));
		button_pause.setButtonClickListener(this);
		button_pause.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_pause.setPosition(434, 756);
		root_stage.addActor(button_pause);

		ImageActor progressbg = new ImageActor(atlas.findRegion("batbg"));
		root_stage.addActor(progressbg);

		TextureRegion down_region = atlas.findRegion("batup");

		for (i = 0; i < 12; i++) {

			hero_step_down[i] = new ImageActor(down_region);
			root_stage.addActor(hero_step_down[i]);
		}

		for (i = 0; i < 12; i++) {
			hero_step[i] = new HeroHeadActor();
			hero_step[i].setScale(0.6F);
			root_stage.addActor(hero_step[i]);
		}

		max_step_z_index = hero_step[11].getZIndex();

		// A full-screen dark layer that receives clicks on the result screen; click uses it to
		// skip animations or move on.
		result_color_bg = new ShapeRenderActor(0, 0, leave_scene_listener.getWidth(), leave_scene_listener.getHeight());
		result_color_bg.setColor(0, 0, 0, 0);
		result_color_bg.setShapeRenderer(leave_scene_listener.getShapeRenderer());
		result_color_bg.setButtonClickListener(this);

		result_lose_bg = new SpriteActor(null);
		result_lose_bg.setOrigin(174.0F, 106.0F);
		result_lose_bg.setPosition(86, 500);

		result_lose_text = new SpriteActor(null);
		result_lose_text.setOrigin(174.0F, 106.0F);
		result_lose_text.setPosition(86, 500);

		Skeleton skeleton = Textures.createSkeleton("images/ani/victory.ExportJson");
		result_win = skeleton.buildArmature("victory");
		result_win.setRemoveWhenCompleted(false);
		result_win.setTextureAtlas(atlas);
		result_win.setPosition(260, 600);
		result_win.setTimeScale(0.5F);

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

		result_lose_text_update.setTextWidth(210.0F);
		result_lose_text_slot.setTextWidth(210.0F);

		TextureRegion lock_region = atlas.findRegion("mainlock");
		for (i = 0; i < 2; i++) {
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
		result_stage.addActor(result_win);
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

		TextureAtlas loading_atlas = Textures.getInstance().getLoadingAtlas();
		BitmapFont font_b = Textures.getInstance().getBitmapFont(5);
		BitmapFont font_c = Textures.getInstance().getBitmapFont(3);
		BitmapFont font_d = Textures.getInstance().getBitmapFont(1);

		ImageActor title_background = new ImageActor(loading_atlas.findRegion("titlebgb"));
		text_map_title = new BitmapFontActor(font_b, LocaleManager.getString("BATTLE_TITLE_0"), BitmapFont.HAlignment.CENTER);
		text_map_title_coin = new BitmapFontActor(font_c, LocaleManager.getString("BATTLE_REWARD_COIN"), BitmapFont.HAlignment.LEFT);
		text_map_title_expr = new BitmapFontActor(font_c, LocaleManager.getString("BATTLE_REWARD_EXP"), BitmapFont.HAlignment.LEFT);
		text_reward_coin = new BitmapFontActor(font_d, "", BitmapFont.HAlignment.RIGHT);
		text_reward_expr = new BitmapFontActor(font_d, "", BitmapFont.HAlignment.RIGHT);
		text_reward_level = new BitmapFontActor(font_c, "", BitmapFont.HAlignment.LEFT);

		text_map_title_coin.setTextWidth(200.0F);
		text_map_title_expr.setTextWidth(200.0F);

		text_reward_level_progress = new ProgressBar(atlas.findRegion("lvbg2"), atlas.findRegion("lvlev"));
		text_reward_level_progress.setPercent(1.0F);
		text_reward_level_progress.setProgressOffset(10, 5);

		Sprite tap = Textures.getInstance().getTextAtlas().createSprite("tap");
		touch_to_continue_game = new SpriteActor(tap);
		touch_to_continue_game.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5F, 0.5F), Actions.alpha(1, 0.5F))));

		title_background.setPosition(0, 430);
		text_map_title.setPosition(240, 463);
		text_map_title_coin.setPosition(80, 400);
		text_reward_coin.setPosition(380, 400);
		text_map_title_expr.setPosition(80, 370);
		text_reward_expr.setPosition(380, 370);
		text_reward_level.setPosition(100, 312);
		text_reward_level_progress.setPosition(160, 292);
		touch_to_continue_game.setPosition(240 - tap.getRegionWidth() / 2, 150);

		reward_game = new Group();
		result_stage.addActor(reward_game);
		reward_game.addActor(title_background);
		reward_game.addActor(text_reward_level_progress);
		reward_game.addActor(text_map_title);
		reward_game.addActor(text_map_title_coin);
		reward_game.addActor(text_map_title_expr);
		reward_game.addActor(text_reward_coin);
		reward_game.addActor(text_reward_expr);
		reward_game.addActor(text_reward_level);
		reward_game.addActor(touch_to_continue_game);

		for (i = 0; i < 3; i++) {
			result_star_bg[i] = new SpriteActor();
			result_star[i] = new SpriteActor();

			result_star_bg[i].setPosition(star_pos[i * 2], star_pos[i * 2 + 1]);
			result_star[i].setPosition(star_pos[i * 2], star_pos[i * 2 + 1]);

			reward_game.addActor(result_star_bg[i]);
			reward_game.addActor(result_star[i]);
		}

		levelup_group = new Group();
		result_stage.addActor(levelup_group);

		BitmapFont font_a = Textures.getInstance().getBitmapFont(5);
		font_b = Textures.getInstance().getBitmapFont(3);
		font_c = Textures.getInstance().getBitmapFont(1);

		String xx = "LEVEL UP";
		float text_pos_x = 0;
		// Each character of LEVEL UP gets its own actor, placed 2 pixels after the width of the
		// one before, so showLevelUP can animate the letters one by one.
		for (i = 0; i < 8; i++) {
			text_level_up[i] = new BitmapFontActor(font_a, "" + xx.charAt(i), BitmapFont.HAlignment.LEFT);
			text_level_up[i].setPosition(170 + text_pos_x, 410);
			text_pos_x += text_level_up[i].getWidth() + 2.0F;
			levelup_group.addActor(text_level_up[i]);
		}

		text_levelup_leader_title = new BitmapFontActor(font_b, LocaleManager.getString("LEVELUP_LEADER_TITLE"), BitmapFont.HAlignment.LEFT);
		text_levelup_friends_title = new BitmapFontActor(font_b, LocaleManager.getString("LEVELUP_FRIENDS_TITLE"), BitmapFont.HAlignment.LEFT);
		text_levelup_strength_title = new BitmapFontActor(font_b, LocaleManager.getString("LEVELUP_STRENGTH_TITLE"), BitmapFont.HAlignment.LEFT);

		text_levelup_leader_new = new BitmapFontActor(font_c, "1", BitmapFont.HAlignment.LEFT);
		text_levelup_leader_old = new BitmapFontActor(font_c, "1", BitmapFont.HAlignment.RIGHT);
		text_levelup_friends_new = new BitmapFontActor(font_c, "1", BitmapFont.HAlignment.LEFT);
		text_levelup_friends_old = new BitmapFontActor(font_c, "1", BitmapFont.HAlignment.RIGHT);
		text_levelup_strength_new = new BitmapFontActor(font_c, "2", BitmapFont.HAlignment.LEFT);
		text_levelup_strength_old = new BitmapFontActor(font_c, "3", BitmapFont.HAlignment.RIGHT);

		TextureRegion arrow = atlas.findRegion("upgraarr");
		image_levelup_leader_arrow = new ImageActor(arrow);
		image_levelup_friends_arrow = new ImageActor(arrow);
		image_levelup_strength_arrow = new ImageActor(arrow);

		image_levelup_leader_arrow.setScale(0.7F);
		image_levelup_friends_arrow.setScale(0.7F);
		image_levelup_strength_arrow.setScale(0.7F);

		float yy = 360;
		text_levelup_leader_title.setPosition(80, yy);
		text_levelup_leader_old.setPosition(320, yy);
		text_levelup_leader_new.setPosition(380, yy);

		text_levelup_friends_title.setPosition(80, yy - 30);
		text_levelup_friends_old.setPosition(320, yy - 30);
		text_levelup_friends_new.setPosition(380, yy - 30);

		text_levelup_strength_title.setPosition(80, yy - 60);
		text_levelup_strength_old.setPosition(320, yy - 60);
		text_levelup_strength_new.setPosition(380, yy - 60);

		image_levelup_leader_arrow.setPosition(344, yy - 20);
		image_levelup_friends_arrow.setPosition(344, yy - 50);
		image_levelup_strength_arrow.setPosition(344, yy - 80);

		tap = Textures.getInstance().getTextAtlas().createSprite("tap");
		touch_to_continue_levelup = new SpriteActor(tap);
		touch_to_continue_levelup.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5F, 0.5F), Actions.alpha(1, 0.5F))));
		touch_to_continue_levelup.setPosition(240 - tap.getRegionWidth() / 2, yy - 150);

		levelup_group.addActor(text_levelup_leader_title);
		levelup_group.addActor(text_levelup_leader_new);
		levelup_group.addActor(text_levelup_leader_old);

		levelup_group.addActor(text_levelup_friends_title);
		levelup_group.addActor(text_levelup_friends_old);
		levelup_group.addActor(text_levelup_friends_new);

		levelup_group.addActor(text_levelup_strength_title);
		levelup_group.addActor(text_levelup_strength_new);
		levelup_group.addActor(text_levelup_strength_old);

		levelup_group.addActor(touch_to_continue_levelup);
		levelup_group.addActor(image_levelup_leader_arrow);
		levelup_group.addActor(image_levelup_friends_arrow);
		levelup_group.addActor(image_levelup_strength_arrow);

		// ==========================
		// story
		// ==========================
		group_story = new Group();
		// The full-screen story shadow also receives taps to advance the story.
		story_shadow = new ShapeRenderActor(480.0F, 800.0F);
		story_shadow.setColor(0, 0, 0, 1);
		story_shadow.setPosition(0, 0);
		story_shadow.setButtonClickListener(this);
		story_shadow.setShapeRenderer(leave_scene_listener.getShapeRenderer());

		font_x = Textures.getInstance().getBitmapFont(1);
		
		for (i = 0; i < 2; i++) {
			story_image[i] = new ImageActor();
			story_image[i].setPosition(0, 330);
			story_heroes[i] = new ImageActor();
			story_heroes[i].setScale(1.2F);

			story_text[i] = new XBitmapFontActor(font_x, "123", BitmapFont.HAlignment.CENTER);
			story_text[i].setTextWidth(440.0F);
			story_text[i].setPosition(20, 280);

			story_rpc_text[i] = new XBitmapFontActor(font_x, "", BitmapFont.HAlignment.LEFT);
			story_rpc_text[i].setTextWidth(400.0F);
			story_rpc_text[i].setPosition(40, 125);
		}

		story_background = new ImageActor();
		story_background.setPosition(7, 0);
		
		tap = Textures.getInstance().getTextAtlas().createSprite("tap");
		story_tap_to_continue = new SpriteActor(tap);
		story_tap_to_continue.setPosition(240 - tap.getRegionWidth() / 2, 40);

		story_stage.addActor(group_story);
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

		EffectManager.getInstance();
		// Turn-order markers and effects are drawn by battle into these shared arrays and stages;
		// null fills a slot this scene does not supply.
		battle.setExternData(hero_image, hero_step, max_step_z_index, hero_step_down, null, effect_image_stage);
		battle.setPosArray(pos_x, pos_y, pos_big_x, pos_big_y);
	}

	@Override
	public void update(float delta) {
		// Speed scaling stops once the result stage is visible, so result animations run at normal
		// speed.
		if (!result_stage.visible) {
			delta /= time_scale;
		}

		super.update(delta);

		time_total -= delta;

		if (time_total < time_target) {
			time_total = time_target;
		}

		text_time_count_down.setText(Utils.formatTime((int) time_total));

		if (reward_coin_current != reward_coin_total) {
			if (reward_coin_current < reward_coin_total) {
				reward_coin_current += 10;
			}

			if (reward_coin_current > reward_coin_total) {
				reward_coin_current = reward_coin_total;
			}
		}

		if (reward_card_current != reward_card_total) {
			if (reward_card_current < reward_card_total) {
				reward_card_current += 1;
			}

			if (reward_card_current > reward_card_total) {
				reward_card_current = reward_card_total;
			}
		}

		text_coin_count.setText("" + reward_coin_current);
		text_card_count.setText("" + reward_card_current);

		// A marker is moved only while its head is visible; hidden heads keep their markers where
		// they were.
		for (int i = 0; i < 12; i++) {
			if (hero_step[i].visible) {
				hero_step_down[i].setPosition(((HeroHeadActor) hero_step[i]).x + 16, 0);
			}
		}

		battle.sortHeroStep();

		if (reward_game.visible) {
			// Each counter waits until its own text has finished fading in, which staggers coin,
			// experience and level in the same 0.3 second steps as the panel.
			if (text_reward_coin.getActions().size == 0) {
				reward_current_coin += reward_coin_add;
			}

			if (reward_current_coin > reward_coin) {
				reward_current_coin = reward_coin;
			}

			text_reward_coin.setText("" + reward_current_coin);

			if (text_reward_expr.getActions().size == 0) {
				reward_current_expr += reward_expr_add;
			}

			if (reward_current_expr > reward_expr) {
				reward_current_expr = reward_expr;
			}

			text_reward_expr.setText("" + reward_current_expr);

			if (text_reward_level.getActions().size == 0) {
				reward_current_exprl += reward_expr_add;
			}

			if (reward_current_exprl > reward_exprl) {
				reward_current_exprl = reward_exprl;
			}

			int level = ItemManager.getLevelFromExp(expr_base + reward_current_exprl);

			// The level-up panel opens the first frame the counted level reaches level_new, and
			// not when the battle ends.
			if (level_up && level == level_new) {
				if (!levelup_group.visible) {
					showLevelUP(0, Var.time_fadein);
				}
			}

			text_reward_level.setText("LV " + level);
			text_reward_level_progress.setPercent(ItemManager.getLevelProgress(expr_base + reward_current_exprl));
		}
	}

	@Override
	public void socketCallBack(Communication.RequestMessage request, Communication.ResponseMessage response) {
		CardProto.CCMapResponse _res;
		try {
			if (request.api == 2) {
				_res = CardProto.CCMapResponse.parseFrom(response.content);

				CardProto.CCStatus status = _res.getStatus();
				if (status.getStatus() == 0) {
					String err_reason = status.getErrorReason();
					LogUtils.out("versus scene map request error:" + err_reason);
					if (err_reason != null && err_reason.equals("err_playerPid_not_exist")) {
						DoodleHelper.getInstance().getCardGame().onConnectionLost();
					} else {
						request.resend();
					}
				} else {
					CardProto.CCBattleResult res = _res.getBattleResult();

					ArrayList<Hero> heros = Utils.buildHeroListFromCCHeroList(res.getEnemyListList(), true);
					// The player's team is appended after the enemies into one hero list for
					// battle.
					heros.addAll(Utils.buildHeroArrayFromTeam(res.getTeamInfo(), true));

					ArrayList<Round> round_list = Utils.buildRoundListFromCCRoundList(res.getRoundListList());
					ArrayList<AtkReward> reward_list = Utils.buildRewardFromCCReardList(res.getRewardListList());

					GameReward.getInstance().setResult(res.getTotalExp(), res.getTotalCoin(), Utils.buildRewardFromCCReardList(res.getTotalRewardList()));
					GameReward.getInstance().setStepResult(0L, 0L, reward_list);

					setBattleReliveSLN(heros, round_list, reward_list, res.getBattleWin());
					
					// Diamonds are taken locally only when a revive started this request; the
					// follow-up request sets warn_x_type to -1 and is not charged.
					if (warn_x_type == WARN_REVIVE) {
						ItemManager.getInstance().addDiamond(-10L);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void click(Actor actor, float x, float y) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		if (actor == button_pause) {
			DialogGamePaused dialog = (DialogGamePaused) leave_scene_listener.getDialog(6);
			dialog.setButtonClickListener(this);
			leave_scene_listener.popDialog(dialog, false);
		} else if (actor == story_shadow) {
			// The first tap during a step's wait only shows the continue prompt; the next tap
			// advances, but not while story_image[0] still has a running action.
			if (story_touchable == Touchable.disabled) {
				story_touchable = Touchable.enabled;
				story_tap_to_continue.clearActions();
				story_tap_to_continue.setVisible(true);
				story_tap_to_continue.getColor().a = 0;
				story_tap_to_continue.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5F, 0.5F), Actions.alpha(1, 0.5F))));
				
			} else {
				// step actions
				if (story_image[0] != null && story_image[0].getActions().size == 0) {
					onStoryStepChanged(step_story + 1);
				}
			}
		} else if (actor == result_color_bg) {
			// On a win, taps are ignored during the victory delay. With a level-up pending, a tap
			// finishes the animations, and one more tap after the strength row settles clears
			// level_up. Without one, taps finish counting until experience reaches its target.
			// Only then does the scene move to the reward scene.
			if (result_battle == 1) {
				LogUtils.out("clicked:" + level_up);
				if (result_battle == 1 && result_win.getActions().size > 0) {
					return;
				} else {
					if (level_up) {
						if (levelup_group.visible) {
							if (text_levelup_strength_new.getActions().size == 0) {
								level_up = false;
							} else {
								showResultMapQuick();
								return;
							}
						} else {
							showResultMapQuick();
							return;
						}
					} else {
						if (reward_expr != reward_current_expr) {
							if (reward_game.visible) {
								showResultMapQuick();
							}
							return;
						}
					}
				}

				GameResultScene scene = (GameResultScene) ((CardGame) leave_scene_listener).getScene(Var.SCENE_REWARD);
				scene.initRewardList(2, map_id, result_battle, explore_team_cc);
				setLeaveForScene(Var.SCENE_REWARD, null, -1, -1L, null);
				effect_image_stage.clear();
				effect_text_stage.clear();
			}
		} else if (actor == result_lose_button_update) {
			// The upgrade and slot choices need levels 7 and 5, the same values that
			// showBattleResultButtons uses to lock them; below that an unlock notice is shown on
			// the result stage.
			if (ItemManager.getInstance().getLevel() >= 7) {
				setLeaveForScene(Var.SCENE_MAIN, 0, 2, -1L, null);
			} else {
				Actor temp_actor = Utils.addUnlockActorInfo(0, 7);
				if (temp_actor != null) {
					result_stage.addActor(temp_actor);
				}
			}
		} else if (actor == result_lose_button_slot) {
			if (ItemManager.getInstance().getLevel() >= 5) {
				warn_x_type = WARN_SLOT;
				DialogSlot dialog = (DialogSlot) getLeaveSceneListener().getDialog(16);
				dialog.init(this, this, 2, 0);
				getLeaveSceneListener().popDialog(dialog, true);
			} else {
				Actor temp_actor = Utils.addUnlockActorInfo(0, 5);
				if (temp_actor != null) {
					result_stage.addActor(temp_actor);
				}
			}
		} else if (actor == result_lose_button_exit) {
			// Returns to the main scene with the big map part and type part of map_id, as in the
			// exit confirmation (case 6).
			setLeaveForScene(Var.SCENE_MAIN, 1, (int) (map_id % 100000000L / 100000L), 1L, (int) (map_id / 100000000L));
		} else if (actor == button_speed_up) {
			// The speed button cycles 0.85, 0.6, 0.3. Reaching 0.3 needs
			// GamePreferences.getPurchased(); without it an unlock notice is shown and the speed
			// returns to 0.85. Any value other than 0.85 or 0.6, such as the starting 1, resets to
			// 0.85. The choice is saved as the default.
			if (time_scale == 0.85F) {
				time_scale = 0.6F;
			} else if (time_scale == 0.6F) {
				if (GamePreferences.getPurchased()) {
					time_scale = 0.3F;
				}else {
					Actor xx = Utils.addUnlockActorInfo(1, 0);
					if (xx != null) {
						effect_text_stage.addActor(xx);
					}
					time_scale = 0.85F;
				}
			} else {
				time_scale = 0.85F;
			}
			GamePreferences.setSpeedDefault(time_scale);
			adjustSpeed(time_scale);
		} else {
			int unique_id = ButtonUtils.getButtonUniqueId(actor);
			switch (unique_id) {
			// Cases 2 to 5 open the pickup, options or exit dialog over the pause dialog, or close
			// them all.
			case 2: {
				leave_scene_listener.dismissDialog(6);
				DialogGamePickup dialog = (DialogGamePickup) leave_scene_listener.getDialog(10);
				dialog.init();
				leave_scene_listener.popDialog(dialog, false);
				break;
			}

			case 3: {
				leave_scene_listener.dismissDialog(6);
				DialogGameOptions dialog_option = (DialogGameOptions) leave_scene_listener.getDialog(7);
				leave_scene_listener.popDialog(dialog_option, false);
				break;
			}

			case 4: {
				leave_scene_listener.dismissDialog(6);

				DialogGameExit dialog_exit = (DialogGameExit) leave_scene_listener.getDialog(8);
				dialog_exit.setButtonClickListener(this);
				leave_scene_listener.popDialog(dialog_exit, false);
				break;
			}

			case 5:
				leave_scene_listener.dismissDialog(6);
				leave_scene_listener.dismissDialog(7);
				leave_scene_listener.dismissDialog(8);
				break;

			case 6:
				leave_scene_listener.dismissDialog(8);
				setLeaveForScene(Var.SCENE_MAIN, 1, (int) (map_id % 100000000L / 100000L), 1L, (int) (map_id / 100000000L));
				break;

			case 8:
				LogUtils.out("===== button relive clicked!");
				revive();
				break;

			// Declining revive clears the rewards, reports the retreat and plays the defeat banner
			// with an elastic scale. The loss buttons appear half a second after the banner lands.
			case 9:
				leave_scene_listener.dismissDialog(21);
				LogUtils.out("===== cancel relive clicked!");
				GameReward.getInstance().clear();

				CardCommunication.getInstance().mapRetreatRequest(1, ItemManager.getInstance());

				AudioController.getInstance().playSound(SoundContants.SOUND_BATTLE_LOSE);

				result_lose_group.setVisible(false);
				result_win.visible = false;
				result_lose_group.setVisible(false);
				result_lose_text.visible = true;
				result_lose_bg.visible = true;

				result_lose_text.setScale(0);
				result_lose_bg.setScale(0);

				result_lose_text.addAction(Actions.scaleTo(1, 1, 0.5F, Interpolation.elasticOut));
				result_lose_bg.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.5F, Interpolation.elasticOut), Actions.delay(0.5F), Actions.run(new Runnable() {

					@Override
					public void run() {
						showBattleResultButtons();
					}
				})));
				effect_image_stage.clear();
				effect_text_stage.clear();
				break;

			case 10: {
				leave_scene_listener.dismissDialog(22);
				LogUtils.out("===== button tie clicked!");
				GameReward.getInstance().clear();
				GameResultScene scene = (GameResultScene) ((CardGame) leave_scene_listener).getScene(Var.SCENE_REWARD);
				scene.initRewardList(2, map_id, result_battle, explore_team_cc);
				setLeaveForScene(Var.SCENE_REWARD, null, -1, -1L, null);
				effect_image_stage.clear();
				effect_text_stage.clear();
				break;
			}

			// A warning of type 2 leaves for the main scene, and a revive is also flagged through
			// setReviveBuyDiamond(3). Both the revive dialog and the warning are closed either
			// way.
			case 7:
			case 16: {
				DialogWarning dialog = (DialogWarning) getLeaveSceneListener().getDialog(17);
				if (dialog.getWarnType() == 2) {
					if (warn_x_type == WARN_REVIVE) {
						ItemManager.getInstance().setReviveBuyDiamond(3);
					}
					setLeaveForScene(Var.SCENE_MAIN, 3, 1, -1L, null);
				}
				leave_scene_listener.dismissDialog(21);
				leave_scene_listener.dismissDialog(17);
				break;
			}

			case 17:
				getLeaveSceneListener().dismissDialog(17);
				break;
			}
		}
	}

	/**
	 * Asks the server to replay the map with a revive when the player has at least 10 diamonds,
	 * showing the loading dialog until socketCallBack answers. With fewer diamonds it opens the
	 * warning dialog of type 2 instead.
	 */
	public void revive() {
		warn_x_type = WARN_REVIVE;
		if (ItemManager.getInstance().getDiamond() >= 10) {
			leave_scene_listener.dismissDialog(21);

			DialogLoadingX dialog_loading = (DialogLoadingX) (DialogLoadingX) leave_scene_listener.getDialog(19);
			dialog_loading.setDismissWhenFinished(false);
			leave_scene_listener.popDialog(dialog_loading, true);

			long transaction_id = System.currentTimeMillis();
			CardCommunication.getInstance().mapRequest(true, transaction_id, map_id, -1, explore_team_cc, true, this);
		} else {
			DialogWarning dialog = (DialogWarning) getLeaveSceneListener().getDialog(17);
			dialog.init(2, 1L, this);
			getLeaveSceneListener().popDialog(dialog, true);
		}
	}

	/**
	 * Sets the speed and picks the button sprite. Only exact 0.6 and 0.3 get their own sprites,
	 * and every other value shows the first one.
	 */
	public void adjustSpeed(float speed) {
		time_scale = speed;
		

		if(time_scale == 0.6F){
			button_speed_up.setNormalSprite(btspdup2);
		}
		else if(time_scale == 0.3F){
			button_speed_up.setNormalSprite(btspdup3);
		}
		else{
			button_speed_up.setNormalSprite(btspdup1);
		}
		
	}

	@Override
	public boolean keyUp(int keyCode) {
		Gdx.app.doOtherStuff(27);
		if (DoodleHelper.getInstance().getTutorialStep() == -1 && !result_stage.visible && button_pause.touchable == Touchable.enabled && !leave_scene_listener.hasDialogPoping()) {
			click(button_pause, 1, 1);
		}

		return true;
	}
	
	@Override
	public void render(SpriteBatch sprite_batch) {
		sprite_batch.setColor(1, 1, 1, 1);
		sprite_batch.disableBlending();
		sprite_batch.begin();
		sprite_batch.draw(background, 0, 0);
		sprite_batch.end();
		sprite_batch.enableBlending();
		super.render(sprite_batch);
	}
	
}
