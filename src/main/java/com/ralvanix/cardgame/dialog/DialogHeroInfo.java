/*
 * Shows one hero's details in a reusable dialog. The constructor builds every actor once with
 * empty text, and init fills in stars, evolve status, three skill rows, description, stats and
 * card image from a Hero. The dialog listens to its own buttons. Lock toggles are written to
 * GamePreferences and tracked so that dismiss notifies the LockCallBack only if the lock state
 * really differs. After 20 toggles in one showing it opens warning dialog 17; button ids 16 and 17
 * are then handled here, and 16 clears local data and leaves for the login scene.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.RewardManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.BitmapWrapWidthActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.SpriteButtonActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XXButtonActor;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.ugly.HeroCardButtonActor;
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;

import java.util.UUID;

public class DialogHeroInfo extends IDialog implements ButtonActor.ButtonClickListener{

    private Hero hh;

	private BitmapFontActor[] skills = new BitmapFontActor[3];
	private XBitmapFontActor[] skills_content = new XBitmapFontActor[3];
	private ImageActor[] icon_star = new ImageActor[7];
	/**
	 * offset_y raises the stat panel, its rows and the lock button by 50 pixels. offset_x is the
	 * shared x of the five right-aligned stat values.
	 */
	private float offset_y = 50;
	private float offset_x = 441;
	/**
	 * Counts lock toggles since the last show. show resets it to 0, and from 20 on every further
	 * toggle opens the warning again.
	 */
	private int lock_click_count = 0;
	
	/**
	 * True when the lock state differs from the one init loaded. Each toggle flips it, so two
	 * toggles leave it false and no callback fires.
	 */
	private boolean changed = false;
	public interface LockCallBack{
		public void heroLockStatusChanged();
	}
	
	private LockCallBack lock_call_back_listener;
	
	private Sprite sprite_evo;
	private Sprite sprite_un_evo;
	private SpriteActor image_evolable;

	public DialogHeroInfo(float width, float height, SpriteBatch sprite_batch) 
	{
		super(width, height, sprite_batch);

        TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();

        ImageActor background1 = new ImageActor(dialog_atlas.findRegion("diabottom"));
        ImageActor background2 = new ImageActor(dialog_atlas.findRegion("diainfo"));
        ImageActor background3 = new ImageActor(dialog_atlas.findRegion("diatop"));
        
        background1.setPosition(19, 7);
        // Shifted up by offset_y, so this panel lands at y 419.
        background2.setPosition(288, 369+offset_y);
        background3.setPosition(3, 723);
      
        addActor(background1);
        addActor(background2);
        addActor(background3);
        
        // The rows run bottom to top in the same order as the stat values set below. i=0 (leader)
        // sits lowest, with its icon at y 441, and i=4 (level) sits highest, at y 573.
        String[] xx = new String[]{"iconlea", "iconspd","iconatk","iconhp","prelvx"};
        for(int i=0; i < 5; i++){
        	ImageActor icon = new ImageActor(atlas.findRegion(xx[i]));
            ImageActor text_bk = new ImageActor(atlas.findRegion("upbg"));
            icon.setPosition(308, 391+i*33+offset_y);
            text_bk.setPosition(338, 390+i*32+offset_y);
            this.addActor(text_bk);
            this.addActor(icon);
        }

        TextureRegion region = atlas.findRegion("iconstar");
        // Stars are laid out right to left: star 0 at x 310, star 6 at x 172. init shows the first
        // hh.star of them, so the visible stars grow leftward from x 310.
        for(int i=0; i < 7; i++){
            icon_star[i] = new ImageActor(region);
            icon_star[i].setPosition(310-i*23, 762);
            addActor(icon_star[i]);
        }

        //可进化
        ImageActor bg_evolable = new ImageActor(atlas.findRegion("textevobg"));
        // Uses the unshifted y 369, below the stat rows, which start at y 440; the evolve text
        // sprite is placed at the same spot on top of it.
        bg_evolable.setPosition(288, 369);
	    addActor(bg_evolable);
        
        TextureAtlas text_atlas = Textures.getInstance().getTextAtlas();
        sprite_evo = text_atlas.createSprite("textevo");
        sprite_un_evo = text_atlas.createSprite("textnotevo");
        
        // Starts with the evolvable sprite; init switches between the two sprites for each hero.
        image_evolable = new SpriteActor(sprite_evo);
        image_evolable.setPosition(288, 369);
		addActor(image_evolable);

		BitmapFont font_a =Textures.getInstance().getBitmapFont(3);
		BitmapFont font_b =Textures.getInstance().getBitmapFont(1);
		BitmapFont font_c =Textures.getInstance().getBitmapFont(0);
		BitmapFont font_d =Textures.getInstance().getBitmapFont(2);
        
        // Vertical offsets of the three skill rows. Titles land at y 330, 254 and 172, and each
        // body text sits 30 pixels below its title.
        float[] x_height = new float[]{0, 76, 158};
        for(int i=0; i < 3; i++){       
			String str = LocaleManager.getString("SKILL_TITLE_" + i);
    		BitmapFontActor skill_pre =  new BitmapFontActor(font_a, str, BitmapFont.HAlignment.LEFT);
	        skill_pre.setPosition(40, 330-x_height[i]);
	        this.addActor(skill_pre);
	        
	        // Right-aligned at x 440 on the same line as its title; init writes the skill name
	        // here.
	        skills[i] =  new BitmapFontActor(font_b, "", BitmapFont.HAlignment.RIGHT);
	        skills[i].setPosition(440, 329-x_height[i]);
	        this.addActor(skills[i]);
        }
        
        for(int i=0; i < 3; i++){       
        	skills_content[i] =  new XBitmapFontActor(font_c, "", BitmapFont.HAlignment.LEFT);
        	skills_content[i].setTextWidth(420);
        	skills_content[i].setPosition(41,300-x_height[i]);
            this.addActor(skills_content[i]);
        }
        
		hero_name = new BitmapFontActor(font_a, "", BitmapFont.HAlignment.LEFT);
        hero_name.setPosition(20, 760);
        this.addActor(hero_name);
        
        hero_number =  new BitmapFontActor(font_a, "", BitmapFont.HAlignment.LEFT);
        hero_number.setPosition(20, 784);
        this.addActor(hero_number);
                
        hero_desp =  new BitmapWrapWidthActor(font_d, "", BitmapFont.HAlignment.LEFT);
        hero_desp.setTextWidth(400);
        hero_desp.setPosition(43, 72);
        this.addActor(hero_desp);
        
        BitmapFont font = Textures.getInstance().getBitmapFont(1);
        hero_level = new BitmapFontActor(font, "", BitmapFont.HAlignment.RIGHT);
        hero_hp = new BitmapFontActor(font, "", BitmapFont.HAlignment.RIGHT);
        hero_atk = new BitmapFontActor(font, "", BitmapFont.HAlignment.RIGHT);
        hero_spd = new BitmapFontActor(font, "", BitmapFont.HAlignment.RIGHT);
        hero_leader = new BitmapFontActor(font, "", BitmapFont.HAlignment.RIGHT);
        
        hero_leader.setPosition(offset_x,  413+offset_y);
        hero_spd.setPosition(offset_x,  445+offset_y);
        hero_atk.setPosition(offset_x,  477+offset_y);
        hero_hp.setPosition(offset_x,  509+offset_y);
        hero_level.setPosition(offset_x,  541+offset_y);
        
        addActor(hero_level);
        addActor(hero_hp);
        addActor(hero_spd);
        addActor(hero_atk);
        addActor(hero_leader);
        
        hero_image = new HeroCardButtonActor(Textures.getInstance().getHeroCardBgSprite(1), null,
        										Textures.getInstance().getHeroHPRegion());
        hero_image.setPosition(0, 365);
        // With the origin at the bottom-left, the 1.5 scale enlarges the card up and to the right
        // from (0, 365).
        hero_image.setOrigin(0, 0);
        hero_image.setScale(1.5f);
        addActor(hero_image);
    
        button_close  =  new XXButtonActor(atlas.findRegion("btbgss"), atlas.createSprite("btclose"));
        button_close.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_close.setButtonClickListener(this);
        button_close.setPosition(420, 740);
        addActor(button_close);
        
        sprite_lock = atlas.createSprite("btlock");
        button_lock = new XXButtonActor(atlas.findRegion("btlockbg"), sprite_lock);
        button_lock.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_lock.setButtonClickListener(this);
        // At y 630 (580 + offset_y), above the level row at 591.
        button_lock.setPosition(405, 580+offset_y);
        addActor(button_lock);
        
        // Made visible by init only when a MainRoleSelectListener is passed.
        button_select = new SpriteButtonActor(Textures.getInstance().getTextAtlas().createSprite("btbgselect"));
        button_select.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_select.setButtonClickListener(this);
        button_select.setPosition(289, 630);
        addActor(button_select);
	}
	
	@Override
 	public void show(){
		super.show();
		// Resets the toggle count on each show so the threshold of 20 counts per showing; init
		// does not reset it.
		lock_click_count = 0;
	}
	
	@Override
	public void dismiss(){
		// The callback runs after the base dismiss, and only when changed is true, that is, after
		// an odd number of toggles since init.
		super.dismiss();
		
		//回调函数
		if(changed  && lock_call_back_listener != null){
			lock_call_back_listener.heroLockStatusChanged();
		}
	}

    @Override
    public void click(Actor actor, float x, float y) {
        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
        if (actor == button_lock) {
        	
        	// initLock flips the field and updates the button sprite. The new value is then copied
        	// onto the Hero, so any caller holding the same Hero object sees it.
        	initLock(!locked);
        	hh.locked = locked;
        	
        	// Flipping rather than setting true means toggling back to the original state cancels
        	// the pending callback.
        	changed = !changed;
        	
        	lock_click_count += 1;
        	LogUtils.out("lock hero :" +  hh.hero_id  + "  status:" + locked + "  " + lock_click_count);
        	// Stored on every toggle under hero_id; init reads it back for owned heroes with
        	// hero_id >= 0.
        	GamePreferences.setHeroLock(hh.hero_id, locked);
        	
        	// For example, the 20th toggle in one showing opens the warning. The count keeps
        	// rising, so the 21st and 22nd toggles open it as well.
        	if(lock_click_count >= 20){
        		((DialogWarning)DoodleHelper.getInstance().getDialog(17)).init(31, -1, this);
        		DoodleHelper.getInstance().showDialog(17, true, false);
        	}
        	
        } else if(actor == button_close){
        	dismiss();
        }else if(actor == button_select){
        	// Dismiss runs first, so a pending lock callback fires before roleSelected.
        	dismiss();
        	if(role_select_listener != null){
        		role_select_listener.roleSelected(role_id);
        	}
        }else{
        	// Any other actor is identified by its numeric id; ids other than 16 and 17 do nothing
        	// beyond the sound.
        	int button_id = ButtonUtils.getButtonUniqueId(actor);
            switch (button_id) {
                case 16: {//提交
                	try{
	                	// Closes this dialog and the warning, calls clear on the preferences, data
	                	// center and reward manager, and stores a fresh random UUID. It then
	                	// closes the connection and switches to the login scene. Any exception is
	                	// printed, and the remaining steps are skipped.
	                	dismiss();
	                	DoodleHelper.getInstance().dismissDialog(17);
	                  	GamePreferences.clear();
	                    DMDataCenter.getInstance().clear();
	                    RewardManager.getInstance().clear();
	                    GamePreferences.setUUID(UUID.randomUUID().toString());

	                    CardCommunication.getInstance().Close_Connection(true,true);
	                    DoodleHelper.getInstance().getCardGame().getCurrentScene().setLeaveForScene(Var.SCENE_LOGIN, null, -100000, -1, null);
                	}catch(Exception e){
                		e.printStackTrace();
                	}
                }break;
                
                case 17:{//取消
                	// Closes only the warning. This dialog stays open and the toggle count is
                	// kept, so the next toggle shows the warning again.
                	DoodleHelper.getInstance().dismissDialog(17);
                }break;
            }
        }
    }
	
	private BitmapFontActor hero_name;
	private BitmapFontActor hero_number;
	private BitmapWrapWidthActor hero_desp;
	private BitmapFontActor hero_level;
	private BitmapFontActor hero_hp;
	private BitmapFontActor hero_atk;
	private BitmapFontActor hero_spd;
	private BitmapFontActor hero_leader;
	
	private HeroCardButtonActor hero_image;
	private XXButtonActor button_close;
	
	private Sprite sprite_lock;
	private XXButtonActor button_lock;
	private SpriteButtonActor button_select;
	
	private boolean locked = false;	
	/**
	 * The parameter shadows the field and is stored first, so click can read the new value right
	 * after the call. When unlocked, setActors is called with null instead of setting the lock
	 * sprite.
	 */
	private void initLock(boolean locked){
		this.locked = locked;
    	if(locked)
    		button_lock.setActor(sprite_lock);
    	else
    		button_lock.setActors(null);
	}
	
	private long role_id;
	private MainRoleSelectListener role_select_listener;
	public interface MainRoleSelectListener{
		public void roleSelected(long role_id);
	}
	
	public void init(Hero hh, boolean my_own, boolean is_fragment, LockCallBack lock_call_back_listener, long role_id, MainRoleSelectListener listener){		
		// Returns without changing anything when hh is null, leaving the previous hero, listeners
		// and changed flag in place.
		if (hh == null) {
			return;
		}
		this.role_id = role_id;
		this.role_select_listener = listener; 
		if(role_select_listener != null){
			button_select.setVisible(true);
		}else{
			button_select.setVisible(false);
		}
		// Cleared here so that a callback is owed only for toggles made after this init.
		changed = false;
		this.lock_call_back_listener = lock_call_back_listener;
		
		// For heroes that are not owned, the lock button is hidden and hh.locked is used as given.
		// For owned heroes with hero_id >= 0, the stored preference overrides it.
		if(!my_own){
	        button_lock.setVisible(false);
		}else{
			button_lock.setVisible(true);
			
			if(hh.hero_id >= 0){
				hh.locked = GamePreferences.getHeroLock(hh.hero_id);
			}
		}
		this.hh = hh;
		initLock(hh.locked);
        // All seven stars are hidden first so a previous hero's stars don't remain. star must be
        // at most 7, or the next loop indexes past the array; 0 or less shows none.
        for(int i=0; i < 7; i++){
            icon_star[i].setVisible(false);
        }
        
        int star = hh.star;
        for(int i=0; i < star; i++){
        	icon_star[i].setVisible(true);
        }
        
        if(hh.canEvolve()){
        	image_evolable.setSprite(sprite_evo);
        }else{
        	image_evolable.setSprite(sprite_un_evo);
        }
                
        // The active skill row is always filled. The passive and captain rows are blanked when
        // their type is 0 or less; for example, skill_passive_type 0 gives an empty second row.
        skills[0].setText( LocaleManager.getSkillString("SKILL_ACTIVE_NAME_"+hh.getCard().skill_active_type));
        skills_content[0].setText( LocaleManager.getSkillString("SKILL_ACTIVE_DESP_"+hh.getCard().skill_active_type));
        
        if (hh.getCard().skill_passive_type <= 0) {
			skills[1].setText("");
			skills_content[1].setText("");
		} else {
			skills[1].setText(LocaleManager.getSkillString("SKILL_PASSIVE_NAME_"+ hh.getCard().skill_passive_type));
			skills_content[1].setText(LocaleManager.getSkillString("SKILL_PASSIVE_"+ hh.getCard().skill_passive_type));
		}
        
        if (hh.getCard().skill_captain_type <= 0) {
			skills[2].setText("");
			skills_content[2].setText("");
		} else {
			skills[2].setText(LocaleManager.getSkillString("SKILL_CAPTAIN_NAME_"+ hh.getCard().skill_captain_type));
			skills_content[2].setText(LocaleManager.getSkillString("SKILL_CAPTAIN_"+ hh.getCard().skill_captain_type));
		}
        
        // Concatenating with "" turns a null description or name into the text "null" instead of
        // passing null to setText.
        hero_desp.setText( ""+hh.getCard().desp);
        hero_name.setText(""+ hh.getCard().name);
        hero_number.setText( "NO."+hh.card_index);
                
        // The second argument is true only at max level, for example level 30 of 30, whose level
        // text then reads "30/30".
        hero_image.setHero(hh.card_index,  hh.level == hh.max_level, is_fragment);
        hero_level.setText(  hh.level +"/" + hh.max_level);
        hero_hp.setText( ""+hh.hp);
        hero_atk.setText( ""+hh.atk);
        hero_spd.setText(""+ hh.speed);
        hero_leader.setText(""+hh.leader);
	}

}
