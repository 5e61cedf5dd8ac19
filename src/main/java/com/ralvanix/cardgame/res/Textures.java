/*
 * Central store for the game's atlases, fonts, sprites, textures and audio, held as a lazily
 * created singleton around one libGDX AssetManager. Callers queue bundles with the load methods,
 * let the manager finish, and then call the matching complete method to copy the loaded atlases
 * into fields. Several getters instead block on makeSureFileLoaded when their atlas field is still
 * null, so they also work before that step. Sprites, regions and fonts are cut from those atlases
 * on first request and cached in fields, so every caller gets the same object. Card and story
 * textures are loaded one at a time, recorded in two sets and released together by the unload
 * methods, while static maps keep atlases and skeletons across instances until dispose.
 */
package com.ralvanix.cardgame.res;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.junerking.skeleton.Skeleton;
import com.junerking.skeleton.SkeletonFactory;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.XFileHandleResolver;
import com.ralvanix.cardgame.dialog.DialogLoadingX;
import com.ralvanix.cardgame.download.DownloadZipThread;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.SpriteSequenceActor;
import com.ralvanix.cardgame.engine.actor.TextActor;
import com.ralvanix.cardgame.engine.actor.TextFitWidthHeightActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.engine.animation.XAnimation;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.SDCardUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class Textures {

	/**
	 * Created by getInstance and reset to null by dispose, so the next getInstance call builds a
	 * fresh instance with a new AssetManager.
	 */
	private static Textures _instance;

	/**
	 * Atlases built by createTextureAtlas are keyed by the exact path string and are not owned by
	 * the AssetManager. Being static, they outlive any one instance until dispose clears them.
	 */
	private static HashMap<String, TextureAtlas> _texture_atlas_map = new HashMap<String, TextureAtlas>();
	protected static HashMap<String, XAnimation> _animation_map = new HashMap<String, XAnimation>();
	protected static HashMap<String, Skeleton> _skeleton_map = new HashMap<String, Skeleton>();

	/**
	 * Paths shipped with the app. checkCardMapExist looks here before the SD card, and the same
	 * set is handed to the manager's file resolver.
	 */
	private HashSet<String> local_files;

	private static final int ANI_FIREBALL_ARR_SIZE = 8;
	private static final int ANI_UPDATE_ARR_SIZE = 10;
	private static final int ANI_UPGRADE_ARR_SIZE_1 = 12;
	private static final int ANI_UPGRADE_ARR_SIZE_2 = 12;
	private static final int ANI_LOADING = 7;
	private static final int ANI_PVP_WINS_SIZE = 10;
	private static final int ANI_TEXT_COMBAT_RED_SIZE = 10;
	private static final int ANI_TEXT_SIZE = 15;
	private static final int ANI_TEXT_COLLECT_SIZE = 11;
	private static final int ANI_TEXT_PERCENT_SIZE = 11;
	private static final int ANI_TEXT_DROP_SIZE = 12;
	/**
	 * Only slots 0 to 6 come from font_names. Slot 7 is the trajan60 font cut from the UI atlas,
	 * and slot 8 is a locale trajan32 font, which is why fonts has nine slots.
	 */
	private static final int FONT_COUNT = 7;

	public static final int TYPE_CARD = 0;
	public static final int TYPE_MAP = 1;

	public static final int LOCALE_EN = 0;
	public static final int LOCALE_KO = 1;
	public static final int LOCALE_JA = 2;

	/**
	 * Holds one of the LOCALE_ codes; LOCALE_EN switches button and label creation from fonts to
	 * prebuilt text sprites.
	 */
	private int locale = 0;
	/**
	 * Language code embedded in locale specific pack and font paths, for example
	 * images/fonts_ko.pack when it is "ko".
	 */
	private String localex = "";

	private String[] font_names = { "pl14", "pl18bold", "trajan14bold", "trajan18bold", "trajan18boldb", "trajan24bold", "trajan11" };
	private BitmapFont[] fonts = new BitmapFont[9];

	/**
	 * Names are relative to the sound folder; loadSound adds the "sound/" prefix, and
	 * initAudioController passes these bare arrays unchanged.
	 */
	private String[] sound_files = new String[] { "arrange.ogg", "arrow_hit.ogg", "battle_lose.ogg", "battle_win.ogg", "big_heal.ogg", "bloodsucking.ogg", "boss_alert.ogg",
			"burnt.ogg", "button.ogg", "chop.ogg", "disselect.ogg", "enhance_1.ogg", "enhance_2.ogg", "event.ogg", "evolve_1.ogg", "evolve_2.ogg", "fire_pillar.ogg",
			"fireball_blow.ogg", "footstep.ogg", "frozen.ogg", "get_rewards.ogg", "gotcha_1.ogg", "gotcha_2.ogg", "gotcha_3.ogg", "heal.ogg", "hero_death.ogg",
			"ice_piton.ogg", "iceball_blow.ogg", "icestorm.ogg", "menu_animation.ogg", "mie.ogg", "normal_magic.ogg", "normal_melee_physical.ogg", "player_lvlup.ogg",
			"poisoned.ogg", "revive.ogg", "smog.ogg", "strong_melee_physical.ogg", "stronger.ogg", "task_end.ogg", "trade.ogg", "weaken.ogg", };

	private String[] music_files = new String[] { "bgbossbattle.ogg", "bgexpolore.ogg", "bgmenu.ogg", "bgnormalbattle.ogg", "bgtitle.ogg" };

	// common
	private TextureAtlas dialog_atlas;
	private TextureAtlas mapnormal_atlas;
	private TextureAtlas mapspecial_atlas;
	private TextureAtlas font_pack;
	private TextureAtlas hero_head_pack;
	private TextureAtlas ui_pack;
	private TextureAtlas ui_pack2;
	private TextureAtlas animation_pack;
	/**
	 * Also supplies the images that createParticleEffect binds to each effect.
	 */
	private TextureAtlas ui_animation_atlas = null;
	private TextureAtlas loading_pack;
	private TextureAtlas text_atlas;

	/**
	 * Frame arrays filled on first request by getSpriteArr and then reused, so every actor built
	 * from them shares the same Sprite objects.
	 */
	private Sprite[] ani_update_arr = null;
	private Sprite[] ani_upgrade_arr_1 = null;
	private Sprite[] ani_upgrade_arr_2 = null;
	private Sprite[] ani_fireball_arr = null;

	private Sprite[] text_battle_green = null;
	private Sprite[] text_battle_red = null;
	private Sprite[] text_percent = null;
	private Sprite[] text_pvp_wins = null;
	private Sprite[] ani_loading = null;
	private Sprite[] text_combat_red = null;
	private Sprite[] text_collect = null;
	private TextureRegion[] text_drop_coin = null;
	private TextureRegion[] text_drop_exp = null;
	
	/**
	 * Type codes read by getSpriteArr and createSpriteSequenceActor; valid values run from 0 to
	 * 10.
	 */
	public static final int SPRITE_SEQUENCE_UPDATE = 0;
	public static final int SPRITE_SEQUENCE_UPGRADE_1 = 1;
	public static final int SPRITE_SEQUENCE_UPGRADE_2 = 2;
	public static final int SPRITE_SEQUENCE_FIREBALL = 3;
	public static final int SPRITE_TEXT_BATTLE_GREEN = 4;
	public static final int SPRITE_TEXT_BATTLE_RED = 5;
	public static final int SPRITE_LOADING = 6;
	public static final int SPRITE_TEXT_PERCENT = 7;
	public static final int SPRITE_TEXT_PVP_WINS = 8;
	public static final int SPRITE_TEXT_COMBAT_RED = 9;
	public static final int SPRITE_TEXT_COLLECT = 10;
	
	/**
	 * Read only by getTextureRegionArr. They reuse the values 8 and 9 from the SPRITE_ codes, so
	 * each code only has meaning for the method it is passed to.
	 */
	public static final int TEXTUREREGION_TEXT_DROP_COIN = 8;
	public static final int TEXTUREREGION_TEXT_DROP_EXP = 9;

	// UI
	private Sprite[] head_bg = new Sprite[6];
	private TextureRegion[] head_class = new TextureRegion[4];
	private Sprite head_frame, head_default, head_fragment;

	private TextureRegion blood_region = null;

	private Sprite[] mark_status = new Sprite[6];

	private Sprite[] card_bg = new Sprite[6];
	private Sprite[] hero_class = new Sprite[4];

	private Sprite hero_class_bg;
	private Sprite hero_update_bg;
	private Sprite hero_update_fore;
	private Sprite hero_fragment;
	private TextureRegion icon_captain;

	private TextureRegion icon_friend;

	private TextureRegion debug_region;

	private AssetManager manager;

	// card and story textures loaded on demand, unloaded together later
	private HashSet<String> story_texture_map = new HashSet<String>();
	/**
	 * A path is added only when the load call actually loaded it, so each recorded path is
	 * unloaded once by unloadAllCardTexture.
	 */
	private HashSet<String> card_texture_map = new HashSet<String>();

	public static Textures getInstance() {
		// No locking here, so the first call decides the single instance that every later call
		// shares.
		if (_instance == null)
			_instance = new Textures();
		return _instance;
	}

	/**
	 * Clears the static caches and disposes the manager, which releases every asset it loaded. The
	 * catch still lets the instance be dropped if disposal throws.
	 */
	public static void dispose() {
		try {
			_texture_atlas_map.clear();
			_animation_map.clear();
			_skeleton_map.clear();
			if (_instance != null)
				_instance.manager.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
		_instance = null;
	}

	/**
	 * Private so instances only come from getInstance.
	 */
	private Textures() {
		// get all local files
		local_files = new HashSet<String>();
		String[] locale_files = { "images/animation.png", "images/bigbg.png", "images/bigbg2.png", "images/dialog.png", "images/fonts_en.png", "images/fonts_zh.png",
				"images/fonts_zh2.png", "images/gameover.png", "images/herohead.png", "images/herohead2.png", "images/loading.png", "images/raffle.png",
				"images/texttitle_en.png", "images/texttitle_ja.png", "images/texttitle_ko.png", "images/texttitle_zh.png", "images/tutorial.png", "images/ui.png",
				"images/uiani.png", "images/map.png", "images/cards/000.png", "images/cards/001.png", "images/cards/006.png", "images/cards/011.png",
				"images/cards/016.png", "images/cards/021.png", "images/cards/022.png", "images/cards/023.png", "images/cards/024.png", "images/cards/025.png",
				"images/cards/026.png", "images/cards/027.png", "images/cards/028.png", "images/cards/031.png", "images/cards/035.png", "images/cards/036.png",
				"images/cards/039.png", "images/cards/043.png", "images/cards/047.png", "images/cards/051.png", "images/cards/055.png", "images/cards/059.png",
				"images/cards/063.png", "images/cards/064.png", "images/cards/093.png", "images/cards/166.png", "images/cards/217.png", "images/cards/317.png",
				"images/cards/318.png", "images/cards/319.png", "images/cards/320.png", "images/cards/321.png", "images/cards/322.png", "images/map/c5.png",
				"images/story/1.png", "images/story/2.png", "images/story/intro1.png", "images/story/intro2.png" };
		// Copies the fixed list into the set so lookups by path take constant time.
		for (int i = 0; i < locale_files.length; i++) {
			local_files.add(locale_files[i]);
		}
		manager = new AssetManager(new XFileHandleResolver(local_files));
	}

	/**
	 * Only the exact lower or upper case forms "en", "ko" and "ja" are recognized, so a value like
	 * "Ko" or null falls to the final branch. The returned code is what later pack and font paths
	 * use, so this must run before loadLoginSceneResource.
	 */
	public String setLocale(String lang) {
		LogUtils.out("=== locale:" + lang);
		if (lang != null && (lang.equals("en") || lang.equals("EN"))) {
			locale = LOCALE_EN;
			localex = "en";
		}
		else if (lang != null && (lang.equals("ko") || lang.equals("KO"))) {
			locale = LOCALE_KO;
			localex = "ko";
		}
		else if (lang != null && (lang.equals("ja") || lang.equals("JA"))) {
			locale = LOCALE_JA;
			localex = "ja";
		}
		else {
			locale = LOCALE_JA;
			localex = "en";
		}

		return localex;
	}

	public int getLocale() {
		return this.locale;
	}

	/**
	 * Returns the cached atlas for this path or builds one and caches it, so repeated calls share
	 * one atlas and its textures.
	 */
	public static TextureAtlas createTextureAtlas(String texture_atlas_name) {
		TextureAtlas result = _texture_atlas_map.get(texture_atlas_name);
		if (result == null) {
			result = new TextureAtlas(texture_atlas_name);
			_texture_atlas_map.put(texture_atlas_name, result);
		}
		return result;
	}

	/**
	 * Parses the XML file with the standard DOM parser and hands the document to XAnimation. Any
	 * parse or read failure is printed and the method returns null.
	 */
	public static XAnimation createAnimation(String animation_name) {
		XAnimation result = _animation_map.get(animation_name);
		if (result == null) {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				FileHandle file_handler = Gdx.files.internal(animation_name);
				Document doc = db.parse(file_handler.read());
				doc.normalize();
				// The second argument is the file's folder with its trailing slash, for example
				// "anim/hero/" for "anim/hero/run.xml". A name without a slash gives an empty
				// prefix.
				result = XAnimation.getCharData(doc, animation_name.substring(0, animation_name.lastIndexOf('/') + 1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static Skeleton createSkeleton(String skeleton_name) {
		Skeleton result = _skeleton_map.get(skeleton_name);
		if (result == null) {
			result = SkeletonFactory.parseSkeleton(skeleton_name);
			_skeleton_map.put(skeleton_name, result);
		}
		return result;
	}

	protected HashMap<String, ParticleEffect> _particle_effect = new HashMap<String, ParticleEffect>();

	/**
	 * The first load of a name parses the effect file once and keeps it as a template. Each call
	 * returns a new copy, so callers can start, move and free their own effect without touching
	 * the template or each other.
	 */
	public ParticleEffect createParticleEffect(String particle_name) {
		ParticleEffect result = _particle_effect.get(particle_name);
		if (result == null) {
			result = new ParticleEffect();
			// The effect's images come from the UI animation atlas, so that atlas must already be
			// assigned, normally by loadComplete or getUIAnimationAtlas.
			result.load(Gdx.files.internal(particle_name), ui_animation_atlas);
			_particle_effect.put(particle_name, result);
		}
		return new ParticleEffect(result);
	}

	/**
	 * In English the button shows a prebuilt text sprite named actor_name from the title atlas.
	 * Other locales draw the localized button string with a font instead.
	 */
	public XButtonActor createXButtonActor(TextureRegion background_region, int font_size, String actor_name) {
		XButtonActor result = new XButtonActor(background_region, null);
		if (locale == LOCALE_EN) {
			result.setActor(new SpriteActor(text_atlas.createSprite(actor_name)));
		}
		else {
			BitmapFont font;
			// Size 18 picks font slot 3 (trajan18bold), any other size picks slot 2
			// (trajan14bold).
			if (font_size == 18)
				font = getBitmapFont(3);
			else
				font = getBitmapFont(2);

			// The text may use the background width minus 8, for example 112 for a 120 pixel wide
			// region. With no background the width is 0.
			float actor_width = background_region != null ? 0.0f + background_region.getRegionWidth() - 8.0f : 0.0f;
			TextFitWidthHeightActor actor = new TextFitWidthHeightActor(font, LocaleManager.getButtonString(actor_name), true, actor_width, false, 0.0f);
			result.setActor(actor);
		}

		return result;
	}

	/**
	 * English again uses the title atlas sprite. In other locales size 18 gives a centered label
	 * with font 3, size 32 a label fitted to 160 wide with font 8, size 14 a centered label with
	 * font 2, and any other size returns null.
	 */
	public Actor createActor(int font_size, String actor_name) {
		if (locale == LOCALE_EN) {
			Actor actor = new SpriteActor(text_atlas.createSprite(actor_name));
			return actor;
		}

		LogUtils.out(actor_name + "  create actor :" + LocaleManager.getButtonString(actor_name));
		
		Actor actor = 
				font_size== 18? new TextActor(getBitmapFont(3),  LocaleManager.getButtonString(actor_name),  BitmapFont.HAlignment.CENTER) : 
				(font_size == 32 ? new TextFitWidthHeightActor(getBitmapFont(8), LocaleManager.getButtonString(actor_name), true, 160.0f, false, 0.0f) : 
				
				font_size == 14?new TextActor(getBitmapFont(2),  LocaleManager.getButtonString(actor_name),BitmapFont.HAlignment.CENTER) : null);
				
		return actor;
	}

	public AssetManager getAssetManager() {
		return manager;
	}
	
	public TextureRegion reward_coin_region;
	public TextureRegion reward_exp_region;
	public TextureRegion reward_card_region;
	
	/**
	 * Types 1 and 5 both map to the coin region and type 6 to the experience region; each is
	 * looked up once in the UI atlas and cached. Any other type returns null.
	 */
	public TextureRegion getRewardRegion(int type) {
		TextureRegion region = null;
		if (type == 1 || type == 5) {
			if (reward_coin_region == null)
				reward_coin_region = ui_pack.findRegion("rcoin");
			region = reward_coin_region;
		} else if (type == 6) {
			if (reward_exp_region == null)
				reward_exp_region = ui_pack.findRegion("rexp");
			region = reward_exp_region;
		}
		return region;
	}

	/**
	 * Only queues the assets that are not loaded yet; nothing is usable until the manager has
	 * finished and loadLoginComplete has run.
	 */
	public void loadLoginSceneResource() {
		if (!manager.isLoaded("images/ui.pack"))
			manager.load("images/ui.pack", TextureAtlas.class);
		if (!manager.isLoaded("images/loading.pack"))
			manager.load("images/loading.pack", TextureAtlas.class);
		if (!manager.isLoaded("images/texttitle_" + localex + ".pack"))
			manager.load("images/texttitle_" + localex + ".pack", TextureAtlas.class);
		if (!manager.isLoaded("images/fonts_" + localex + ".pack"))
			manager.load("images/fonts_" + localex + ".pack", TextureAtlas.class);
	}

	/**
	 * Must follow a finished load of loadLoginSceneResource, because get throws for an asset that
	 * is not loaded. The font pack queued there is fetched later by initFonts.
	 */
	public void loadLoginComplete() {
		ui_pack = manager.get("images/ui.pack");
		loading_pack = manager.get("images/loading.pack");
		text_atlas = manager.get("images/texttitle_" + localex + ".pack");
	}

	/**
	 * Queues the shared atlases for the main game, skipping any already loaded; loadComplete must
	 * only run once the manager reports that they are all loaded.
	 */
	public void loadCommonResource() {
		if (!manager.isLoaded("images/dialog.pack"))
			manager.load("images/dialog.pack", TextureAtlas.class);
		if (!manager.isLoaded("images/herohead.pack"))
			manager.load("images/herohead.pack", TextureAtlas.class);
		if (!manager.isLoaded("images/bigbg.pack"))
			manager.load("images/bigbg.pack", TextureAtlas.class);
		if (!manager.isLoaded("images/animation.pack"))
			manager.load("images/animation.pack", TextureAtlas.class);
		if (!manager.isLoaded("images/uiani.pack"))
			manager.load("images/uiani.pack", TextureAtlas.class);

		if (!manager.isLoaded("images/mapnormal.pack"))
			manager.load("images/mapnormal.pack", TextureAtlas.class);
		if (!manager.isLoaded("images/mapspecial.pack"))
			manager.load("images/mapspecial.pack", TextureAtlas.class);
	}

	/**
	 * Copies the atlases queued by loadCommonResource into their fields.
	 */
	public void loadComplete() {
		hero_head_pack = manager.get("images/herohead.pack");
		ui_pack2 = manager.get("images/bigbg.pack");
		animation_pack = manager.get("images/animation.pack");
		dialog_atlas = manager.get("images/dialog.pack");
		ui_animation_atlas = manager.get("images/uiani.pack");
		mapnormal_atlas = manager.get("images/mapnormal.pack");
		mapspecial_atlas = manager.get("images/mapspecial.pack");

		// Fonts are built last because slot 7 reads from the UI atlas, which loadLoginComplete
		// must already have assigned.
		initFonts();
	}

	/**
	 * Only queues the texture; callers must wait for the manager before getting it. Errors from
	 * the manager are printed rather than thrown.
	 */
	public void loadTemporaryTexture(String file_name) {
		try {
			if (!manager.isLoaded(file_name, Texture.class))
				manager.load(file_name, Texture.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unloading lowers the manager's reference count for the path, so it may stay loaded if other
	 * assets still depend on it. Errors, such as an unknown path, are printed.
	 */
	public void unloadTemporaryTexture(String file_name) {
		try {
			manager.unload(file_name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Generic form of loadTemporaryTexture for any asset type the manager can load.
	 */
	public <T> void loadTemporaryResource(String file_name, Class<T> type) {
		try {
			if (!manager.isLoaded(file_name, type))
				manager.load(file_name, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unloadTemporaryResource(String file_name) {
		try {
			manager.unload(file_name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String tutorial_pack_file_name = "images/tutorial.pack";

	/**
	 * With check false the tutorial atlas is always queued. With check true it is queued only
	 * while the tutorial is not yet finished.
	 */
	public void loadTutorialTexture(boolean check) {
		if (!check || !DoodleHelper.getInstance().isTutorialAllOver()) {
			if (!manager.isLoaded(tutorial_pack_file_name, TextureAtlas.class))
				manager.load(tutorial_pack_file_name, TextureAtlas.class);
		}
	}

	/**
	 * Returns null rather than throwing when the tutorial atlas has not been loaded.
	 */
	public TextureAtlas getTutorialAtlas() {
		return manager.isLoaded(tutorial_pack_file_name) ? manager.get(tutorial_pack_file_name, TextureAtlas.class) : null;
	}

	/**
	 * Queues every sound effect as Sound and every track as Music under the sound folder, skipping
	 * names already loaded.
	 */
	public void loadSound() {
		for (int i = 0; i < sound_files.length; i++) {
			String sound_name = "sound/" + sound_files[i];
			if (!manager.isLoaded(sound_name))
				manager.load(sound_name, Sound.class);
		}
		for (int i = 0; i < music_files.length; i++) {
			String music_name = "sound/" + music_files[i];
			if (!manager.isLoaded(music_name))
				manager.load(music_name, Music.class);
		}
	}

	/**
	 * Should run after the queued audio has finished loading, since the controller receives the
	 * manager and the bare file names.
	 */
	public void initAudioController() {
		AudioController.getInstance().init(manager, music_files, sound_files);
	}

	/**
	 * Builds the fonts only once, guarded by slot 0, so a later setLocale call does not rebuild
	 * them.
	 */
	public void initFonts() {
		// load font
		if (fonts[0] == null) {
			if (font_pack == null) {
				// May block until the locale font pack is loaded.
				font_pack = makeSureFileLoaded("images/fonts_" + localex + ".pack", TextureAtlas.class);
			}
			for (int i = 0; i < FONT_COUNT; i++) {
				// Each font pairs a region with a .fnt file of the same name, for example
				// "ko_pl14" and images/fonts/ko_pl14.fnt.
				TextureRegion region = font_pack.findRegion(localex + "_" + font_names[i]);
				fonts[i] = new BitmapFont(Gdx.files.internal("images/fonts/" + localex + "_" + font_names[i] + ".fnt"), region, false);
			}

			// Slot 8 stays null in English, which is fine because createActor only reads it for
			// other locales.
			if (locale != LOCALE_EN) {
				fonts[8] = new BitmapFont(Gdx.files.internal("images/fonts/" + localex + "_trajan32.fnt"), font_pack.findRegion(localex + "_trajan32"),
						false);
			}
			fonts[7] = new BitmapFont(Gdx.files.internal("images/fonts/" + "trajan60.fnt"), ui_pack.findRegion("trajan60"), false);
		}
	}

	/**
	 * Builds the fonts if needed. Any index outside 0 to 8 returns null, and slot 8 is also null
	 * in English.
	 */
	public BitmapFont getBitmapFont(int index) {
		initFonts();
		return index >= 0 && index < 9 ? fonts[index] : null;
	}

	/**
	 * Waits on the calling thread until the manager reports that every queued asset is loaded, not
	 * just this one, then returns the asset. Already loaded files return at once.
	 */
	private <T> T makeSureFileLoaded(String file_name, Class<T> type) {
		if (!manager.isLoaded(file_name)) {
			manager.load(file_name, type);
			while (!manager.update())
				;
		}
		return manager.get(file_name, type);
	}

	/**
	 * Both switch labels lead to the same block, so the if chain on type does the real dispatch.
	 * Each array is built once from its atlas, which is loaded on demand, and later calls return
	 * the same array. An unknown type returns null.
	 */
	public Sprite[] getSpriteArr(int type) {
		switch (type) {
		case TYPE_CARD:
		default:
			Sprite[] result = null;
			if (type == 0) {
				if (ui_animation_atlas == null)
					ui_animation_atlas = makeSureFileLoaded("images/uiani.pack", TextureAtlas.class);
				if (ani_update_arr == null) {
					ani_update_arr = new Sprite[ANI_UPDATE_ARR_SIZE];
					// Frame names start at 1, so the ten update frames are "ug1" to "ug10".
					for (int i = 0; i < ANI_UPDATE_ARR_SIZE; i++)
						ani_update_arr[i] = ui_animation_atlas.createSprite("ug" + (i + 1));
				}
				result = ani_update_arr;
			} else if (type == 1) {
				if (ui_animation_atlas == null)
					ui_animation_atlas = makeSureFileLoaded("images/uiani.pack", TextureAtlas.class);
				if (ani_upgrade_arr_1 == null) {
					ani_upgrade_arr_1 = new Sprite[ANI_UPGRADE_ARR_SIZE_1];
					for (int i = 0; i < ANI_UPGRADE_ARR_SIZE_1; i++)
						ani_upgrade_arr_1[i] = ui_animation_atlas.createSprite("evo" + (i + 1));
				}
				result = ani_upgrade_arr_1;
			} else if (type == 2) {
				if (ui_animation_atlas == null)
					ui_animation_atlas = makeSureFileLoaded("images/uiani.pack", TextureAtlas.class);
				if (ani_upgrade_arr_2 == null) {
					ani_upgrade_arr_2 = new Sprite[ANI_UPGRADE_ARR_SIZE_2];
					for (int i = 0; i < ANI_UPGRADE_ARR_SIZE_2; i++)
						ani_upgrade_arr_2[i] = ui_animation_atlas.createSprite("evo2" + (i + 1));
				}
				result = ani_upgrade_arr_2;
			} else if (type == 3) {
				if (animation_pack == null)
					animation_pack = makeSureFileLoaded("images/animation.pack", TextureAtlas.class);
				if (ani_fireball_arr == null) {
					ani_fireball_arr = new Sprite[ANI_FIREBALL_ARR_SIZE];
					for (int i = 0; i < ANI_FIREBALL_ARR_SIZE; i++)
						ani_fireball_arr[i] = animation_pack.createSprite("firestorm" + (i + 1));
				}
				result = ani_fireball_arr;
			} else if (type == SPRITE_TEXT_BATTLE_GREEN) {
				if (loading_pack == null)
					loading_pack = makeSureFileLoaded("images/loading.pack", TextureAtlas.class);
				if (text_battle_green == null) {
					text_battle_green = new Sprite[ANI_TEXT_SIZE];
					// Index i picks the i-th character, so slots 0 to 9 hold the digits and slots
					// 10 to 14 hold the letters i, m, s, x and y; slot 12, for example, uses
					// region "gs".
					String map_string = "0123456789imsxy";
					for (int i = 0; i < ANI_TEXT_SIZE; i++)
						text_battle_green[i] = loading_pack.createSprite("g" + map_string.charAt(i));
				}
				result = text_battle_green;
			} else if (type == SPRITE_TEXT_BATTLE_RED) {
				if (loading_pack == null)
					loading_pack = makeSureFileLoaded("images/loading.pack", TextureAtlas.class);
				if (text_battle_red == null) {
					text_battle_red = new Sprite[ANI_TEXT_SIZE];
					String map_string = "0123456789imsxy";
					for (int i = 0; i < ANI_TEXT_SIZE; i++)
						text_battle_red[i] = loading_pack.createSprite("r" + map_string.charAt(i));
				}
				result = text_battle_red;
			} else if (type == SPRITE_LOADING) {
				if (dialog_atlas == null)
					dialog_atlas = makeSureFileLoaded("images/dialog.pack", TextureAtlas.class);
				if (ani_loading == null) {
					ani_loading = new Sprite[ANI_LOADING];
					// Loading frames start at 0, so the seven names are "ld0" to "ld6".
					for (int i = 0; i < ANI_LOADING; i++)
						ani_loading[i] = dialog_atlas.createSprite("ld" + i);
				}
				result = ani_loading;
			} else if (type == SPRITE_TEXT_PERCENT) {
				if (loading_pack == null)
					loading_pack = makeSureFileLoaded("images/loading.pack", TextureAtlas.class);
				if (text_percent == null) {
					text_percent = new Sprite[ANI_TEXT_PERCENT_SIZE];
					// Slot 10 is the "x" glyph after the ten digits, region "xx".
					String map_string = "0123456789x";
					for (int i = 0; i < ANI_TEXT_PERCENT_SIZE; i++)
						text_percent[i] = loading_pack.createSprite("x" + map_string.charAt(i));
				}
				result = text_percent;
			} else if (type == SPRITE_TEXT_PVP_WINS) {
				if (loading_pack == null)
					loading_pack = makeSureFileLoaded("images/loading.pack", TextureAtlas.class);
				if (text_pvp_wins == null) {
					text_pvp_wins = new Sprite[ANI_PVP_WINS_SIZE];
					for (int i = 0; i < ANI_PVP_WINS_SIZE; i++)
						text_pvp_wins[i] = loading_pack.createSprite("w" + i);
				}
				result = text_pvp_wins;
			} else if (type == SPRITE_TEXT_COMBAT_RED) {
				if (ui_pack2 == null)
					ui_pack2 = makeSureFileLoaded("images/bigbg.pack", TextureAtlas.class);
				if (text_combat_red == null) {
					text_combat_red = new Sprite[ANI_TEXT_COMBAT_RED_SIZE];
					for (int i = 0; i < ANI_TEXT_COMBAT_RED_SIZE; i++)
						text_combat_red[i] = ui_pack2.createSprite("b" + i);
				}
				result = text_combat_red;
			} else if (type == SPRITE_TEXT_COLLECT) {
				if (loading_pack == null)
					loading_pack = makeSureFileLoaded("images/loading.pack", TextureAtlas.class);
				if (text_collect == null) {
					text_collect = new Sprite[ANI_TEXT_COLLECT_SIZE];
					String map_string = "0123456789x";
					for (int i = 0; i < ANI_TEXT_COLLECT_SIZE; i++)
						text_collect[i] = loading_pack.createSprite("c" + map_string.charAt(i));
				}
				result = text_collect;
			}
			return result;
		}
	}
	
	/**
	 * Works like getSpriteArr but returns shared atlas regions instead of new sprites. Slots 0 to
	 * 9 are digits and slots 10 and 11 are x and y; unknown types return null.
	 */
	public TextureRegion[] getTextureRegionArr(int type) {
		TextureRegion[] result = null;
		if (type == TEXTUREREGION_TEXT_DROP_COIN) {
			if (loading_pack == null)
				loading_pack = makeSureFileLoaded("images/loading.pack", TextureAtlas.class);
			if (text_drop_coin == null) {
				text_drop_coin = new TextureRegion[ANI_TEXT_DROP_SIZE];
				String map_string = "0123456789xy";
				for (int i = 0; i < ANI_TEXT_DROP_SIZE; i++)
					text_drop_coin[i] = loading_pack.findRegion("dc" + map_string.charAt(i));
			}
			result = text_drop_coin;
		} else if (type == TEXTUREREGION_TEXT_DROP_EXP) {
			if (loading_pack == null)
				loading_pack = makeSureFileLoaded("images/loading.pack", TextureAtlas.class);
			if (text_drop_exp == null) {
				text_drop_exp = new TextureRegion[ANI_TEXT_DROP_SIZE];
				String map_string = "0123456789xy";
				for (int i = 0; i < ANI_TEXT_DROP_SIZE; i++)
					text_drop_exp[i] = loading_pack.findRegion("de" + map_string.charAt(i));
			}
			result = text_drop_exp;
		} 
		return result;
	}

	/**
	 * Every sequence plays at 0.08 seconds per frame and stops on its last frame, so the ten-frame
	 * update effect lasts 0.8 seconds. The origins center the other effects, and only the loading
	 * spinner loops.
	 */
	public SpriteSequenceActor createSpriteSequenceActor(int type) {
		SpriteSequenceActor result = new SpriteSequenceActor();
		result.setStayOnLastFrame(true);
		result.setFrameTime(0.08f);
		switch (type) {
		case SPRITE_SEQUENCE_UPDATE: // 0
			ani_update_arr = getSpriteArr(SPRITE_SEQUENCE_UPDATE);
			result.setSpriteSheet(ani_update_arr);
			break;
		case SPRITE_SEQUENCE_UPGRADE_1: // 1
			ani_upgrade_arr_1 = getSpriteArr(SPRITE_SEQUENCE_UPGRADE_1);
			result.setOrigin(50, 54);
			result.setSpriteSheet(ani_upgrade_arr_1);
			break;
		case SPRITE_SEQUENCE_UPGRADE_2: // 2
			ani_upgrade_arr_2 = getSpriteArr(SPRITE_SEQUENCE_UPGRADE_2);
			result.setOrigin(50, 42);
			result.setSpriteSheet(ani_upgrade_arr_2);
			break;
		case SPRITE_SEQUENCE_FIREBALL:
			ani_fireball_arr = getSpriteArr(SPRITE_SEQUENCE_FIREBALL);
			result.setOrigin(51, 128);
			result.setSpriteSheet(ani_fireball_arr);
			break;
		case SPRITE_LOADING:
			ani_loading = getSpriteArr(SPRITE_LOADING);
			result.setSpriteSheet(ani_loading);
			result.setLoop(true);
			break;

		// Text types from getSpriteArr get no case here, so they return an actor with no frames.
		default:
			break;
		}

		return result;
	}

	/**
	 * The debug region is the "bgnews" region of the UI atlas, cut once and reused.
	 */
	public TextureRegion getDebugRegion() {
		if (ui_pack == null)
			ui_pack = makeSureFileLoaded("images/ui.pack", TextureAtlas.class);
		if (debug_region == null) {
			debug_region = ui_pack.findRegion("bgnews");
		}
		return debug_region;
	}

	public TextureAtlas getLoadingAtlas() {
		if (loading_pack == null)
			loading_pack = makeSureFileLoaded("images/loading.pack", TextureAtlas.class);
		return loading_pack;
	}

	public TextureAtlas getUIAnimationAtlas() {
		if (ui_animation_atlas == null)
			ui_animation_atlas = makeSureFileLoaded("images/uiani.pack", TextureAtlas.class);
		return ui_animation_atlas;
	}

	public TextureAtlas getUITextureAtlas() {
		if (ui_pack == null)
			ui_pack = makeSureFileLoaded("images/ui.pack", TextureAtlas.class);
		return ui_pack;
	}

	public TextureAtlas getUITextureAtlas2() {
		if (ui_pack2 == null)
			ui_pack2 = makeSureFileLoaded("images/bigbg.pack", TextureAtlas.class);
		return ui_pack2;
	}

	/**
	 * Unlike the lazy getters, this and the two map getters return whatever the load steps
	 * assigned, which is null until loadLoginComplete or loadComplete has run.
	 */
	public TextureAtlas getTextAtlas() {
		return text_atlas;
	}

	public TextureAtlas getMapNormalAtlas() {
		return mapnormal_atlas;
	}

	public TextureAtlas getMapSpecialAtlas() {
		return mapspecial_atlas;
	}

	public TextureAtlas getDialogAtlas() {
		if (dialog_atlas == null)
			dialog_atlas = makeSureFileLoaded("images/dialog.pack", TextureAtlas.class);
		return dialog_atlas;
	}

	public TextureAtlas getAnimationAtlas() {
		if (animation_pack == null)
			animation_pack = makeSureFileLoaded("images/animation.pack", TextureAtlas.class);
		return animation_pack;
	}

	/**
	 * Valid levels are 0 to 5; anything else returns null. Each level's sprite is built once with
	 * origin 0,0 and shared, so changes made by one caller show up for all.
	 */
	public Sprite getHeroHeadBgSprite(int level) {
		if (level < 0 || level >= 6)
			return null;

		if (hero_head_pack == null)
			hero_head_pack = makeSureFileLoaded("images/herohead.pack", TextureAtlas.class);

		if (head_bg[level] == null) {
			head_bg[level] = hero_head_pack.createSprite("hbg" + level);
			head_bg[level].setOrigin(0, 0);
		}
		return head_bg[level];
	}

	public Sprite getHeroHeadFrameSprite() {
		if (hero_head_pack == null)
			hero_head_pack = makeSureFileLoaded("images/herohead.pack", TextureAtlas.class);

		if (head_frame == null) {
			head_frame = hero_head_pack.createSprite("hxx");
			head_frame.setOrigin(0, 0);
		}

		return head_frame;
	}

	/**
	 * The index is zero padded to three digits and cut to the last three, so 7 gives "007" and
	 * 1234 gives "234". The head atlas must already be loaded. A new sprite is made per call,
	 * except that a missing head returns the shared "h0" sprite.
	 */
	public Sprite getHeroHeadSprite(int index) {

		String card_name = "000" + index;
		card_name = card_name.substring(card_name.length() - 3);

		Sprite result = hero_head_pack.createSprite(card_name);
		if (result == null) {
			if (head_default == null)
				head_default = hero_head_pack.createSprite("h0");
			result = head_default;
		}
		return result;
	}

	public Sprite getHeroFragmentSprite() {
		if (hero_head_pack == null)
			hero_head_pack = makeSureFileLoaded("images/herohead.pack", TextureAtlas.class);
		if (head_fragment == null) {
			head_fragment = hero_head_pack.createSprite("hfragment");
		}

		return head_fragment;
	}

	/**
	 * Out of range types fall back to class 0 instead of returning null. Uses the UI atlas, which
	 * must already be assigned.
	 */
	public TextureRegion getHeroHeadClass(int type) {
		if (type < 0 || type >= 4)
			type = 0;

		if (head_class[type] == null)
			head_class[type] = ui_pack.findRegion("cl" + type);
		return head_class[type];
	}

	/**
	 * Reads the dialog atlas without loading it, so getDialogAtlas or loadComplete must have run
	 * first.
	 */
	public TextureRegion getHeroHPRegion() {
		if (blood_region == null)
			blood_region = dialog_atlas.findRegion("blood");
		return blood_region;
	}

	/**
	 * All six marks are built together the first time slot 0 is empty; marks outside 0 to 5 return
	 * null.
	 */
	public Sprite getMark(int mark) {
		if (mark < 0 || mark >= 6)
			return null;

		if (mark_status[0] == null) {
			for (int i = 0; i < 6; i++)
				mark_status[i] = animation_pack.createSprite("mark" + i);
		}
		return mark_status[mark];
	}

	/**
	 * Types 0 and below return null, 1 returns the captain icon, and any higher value returns the
	 * friend icon.
	 */
	public TextureRegion getHeroCardIcon(int type) {
		if (type <= 0)
			return null;

		if (icon_captain == null)
			icon_captain = dialog_atlas.findRegion("iconcap");
		if (icon_friend == null)
			icon_friend = dialog_atlas.findRegion("iconfri");

		return type == 1 ? icon_captain : icon_friend;
	}

	/**
	 * Same 0 to 5 level rule and shared sprite caching as getHeroHeadBgSprite, but cut from the
	 * dialog atlas.
	 */
	public Sprite getHeroCardBgSprite(int level) {
		if (level < 0 || level >= 6)
			return null;

		if (card_bg[level] == null) {
			card_bg[level] = dialog_atlas.createSprite("bg" + level);
			card_bg[level].setOrigin(0, 0);
		}

		return card_bg[level];
	}

	public Sprite getHeroCardUpdateBgSprite() {
		if (hero_update_bg == null) {
			hero_update_bg = dialog_atlas.createSprite("bgx4");
			hero_update_bg.setOrigin(0, 0);
		}

		return hero_update_bg;
	}

	public Sprite getHeroCardFragmentSprite() {
		if (hero_fragment == null) {
			hero_fragment = dialog_atlas.createSprite("fragment");
			hero_fragment.setOrigin(0, 0);
		}

		return hero_fragment;
	}

	public Sprite getHeroCardUpdateForeSprite() {
		if (hero_update_fore == null) {
			hero_update_fore = dialog_atlas.createSprite("bgx8");
			hero_update_fore.setOrigin(0, 0);
		}

		return hero_update_fore;
	}

	public Sprite getHeroCardClassBgSprite() {
		if (hero_class_bg == null) {
			hero_class_bg = dialog_atlas.createSprite("bgx6");
			hero_class_bg.setOrigin(0, 0);
		}

		return hero_class_bg;
	}

	/**
	 * Out of range classes are clamped to 0. The region name appends the class to "bgx7", so class
	 * 2 reads "bgx72".
	 */
	public Sprite getHeroCardClassSprite(int _class) {
		if (_class < 0 || _class >= 4)
			_class = 0;

		if (hero_class[_class] == null) {
			hero_class[_class] = dialog_atlas.createSprite("bgx7" + _class);
			hero_class[_class].setOrigin(0, 0);
		}

		return hero_class[_class];
	}

	/**
	 * Card 0 with fallback enabled, so a failed load returns card 1 instead.
	 */
	public Texture getHeroCardSheep() {
		return getHeroCardSprite(0, true);
	}

	/**
	 * Loads the named story image synchronously and records it for unloadAllStoryTextures. A null
	 * name returns null.
	 */
	public Texture getStoryTexture(String story_bg_name, boolean use_fallback) {
		Texture result = null;
		if (story_bg_name != null) {
			String story_path = "images/story/" + story_bg_name;
			try {
				if (!manager.isLoaded(story_path, Texture.class)) {
					manager.load(story_path, Texture.class);
					while (!manager.update())
						;
					story_texture_map.add(story_path);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The fallback call passes false, so a missing intro1.png returns null instead of
				// recursing again.
				if (use_fallback)
					result = getStoryTexture("intro1.png", false);
				return result;
			}

			result = manager.get(story_path);
		}

		return result;
	}

	/**
	 * Pads the index and keeps the last seven characters, so 5 becomes images/cards/005.png and
	 * 123 becomes images/cards/123.png. A new load blocks until finished and is recorded for
	 * unloadAllCardTexture.
	 */
	public Texture getHeroCardSprite(int card_index, boolean use_fallback) {
		String card_name = "000" + card_index + ".png";
		try {
			card_name = "images/cards/" + card_name.substring(card_name.length() - 7);
			if (!manager.isLoaded(card_name, Texture.class)) {
				manager.load(card_name, Texture.class);
				while (!manager.update())
					;
				card_texture_map.add(card_name);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// With fallback the method retries once with card 1 and fallback off, so the recursion
			// stops after that retry.
			return use_fallback ? getHeroCardSprite(1, false) : null;
		}

		return manager.get(card_name);
	}

	/**
	 * Checks in order the bundled list, a loose PNG on the SD card, and then a zip on the SD card,
	 * which is unpacked. It returns true only once a file is present or the unpacking reports
	 * success.
	 */
	public boolean checkCardMapExist(int type, int id) {
		LogUtils.out("====check file exist: " + type);

		if (type == TYPE_CARD) {
			String card_name = "000" + id;
			// Same three-digit padding as getHeroHeadSprite, so id 16 is looked up as 016.png.
			card_name = card_name.substring(card_name.length() - 3);
			if (local_files.contains("images/cards/" + card_name + ".png")) {
				LogUtils.out("====unzipfile: 1");
				return true;
			}
			if (SDCardUtils.checkFileExits(SDCardUtils.SDCARD_DIR + card_name + ".png")) {
				LogUtils.out("====unzipfile: 2");
				return true;
			}
			if (SDCardUtils.checkFileExits(SDCardUtils.SDCARD_DIR + card_name + ".zip")) {
				if (DownloadZipThread.UnZipFile(card_name + ".zip")) {
					LogUtils.out("====unzipfile: " + card_name);
					return true;
				}
			}

			return false;
		}

		else {
			// Map names are not padded, so id 5 gives c5.
			String map_name = "c" + id;

			if (local_files.contains("images/map/" + map_name + ".png"))
				return true;

			if (SDCardUtils.checkFileExits(SDCardUtils.SDCARD_DIR + map_name + ".png"))
				return true;

			if (SDCardUtils.checkFileExits(SDCardUtils.SDCARD_DIR + map_name + ".zip"))
				return DownloadZipThread.UnZipFile(map_name + ".zip");

			return false;
		}
	}

	/**
	 * Shows dialog 19 as a loading dialog that cannot be canceled and stays open after finishing,
	 * then downloads the zip named as in checkCardMapExist on a new thread. The listener runs when
	 * DownloadZipThread reports completion.
	 */
	public void downloadCardMap(int type, int id, DownloadZipThread.OnDownloadComplete listener) {
		DialogLoadingX dialog = (DialogLoadingX) DoodleHelper.getInstance().getDialog(19);
		dialog.setCancelable(false);
		dialog.setDismissWhenFinished(false);
		DoodleHelper.getInstance().popDialog(19, true);
		if (type == TYPE_CARD) {
			String card_name = "000" + id;
			card_name = card_name.substring(card_name.length() - 3);
			new DownloadZipThread(1, card_name + ".zip", false, false).setOnDownloadCompleteListener(listener).start();
		} else {
			String url = "c" + id + ".zip";
			new DownloadZipThread(1, url, false, false).setOnDownloadCompleteListener(listener).start();
		}
	}

	/**
	 * Unloads each texture that getHeroCardSprite recorded. The set is cleared only after every
	 * unload returns, so an exception part way leaves it as it was.
	 */
	public void unloadAllCardTexture() {
		try {
			Iterator<String> itr = card_texture_map.iterator();
			while (itr.hasNext()) {
				String card_name = itr.next();
				manager.unload(card_name);
			}
			card_texture_map.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the recorded story images in the same way as unloadAllCardTexture.
	 */
	public void unloadAllStoryTextures() {
		try {
			Iterator<String> itr = story_texture_map.iterator();
			while (itr.hasNext()) {
				String story_name = itr.next();
				manager.unload(story_name);
			}
			story_texture_map.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
