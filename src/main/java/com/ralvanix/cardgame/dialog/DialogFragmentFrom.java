/*
 * Shows where a hero card or its fragment can be obtained: the card name, optional fragment
 * progress, and up to three map stages that drop it, each with a go button. The constructor builds
 * every actor once at a fixed layout. init must then be called with the scene and card before the
 * dialog is used. It fills the texts, looks up the drop list, toggles visibility, repositions rows
 * and enables each go button from the player's map progress. click relies on that state: a pressed
 * go button's row index picks the same index in map_drop_list, and the stored scene performs the
 * stage change.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.TextFitWidthHeightActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.Card;
import com.ralvanix.cardgame.model.DropMaps;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.ugly.HeroButtonActor;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;

import java.util.List;

public class DialogFragmentFrom extends IDialog implements ButtonActor.ButtonClickListener {

	// for choose from
	private BitmapFontActor[] text_from_level = new BitmapFontActor[3];
	/**
	 * These four arrays hold three row slots; index i across them forms one source row, which init
	 * fills from map_drop_list entry i or hides.
	 */
	private TextFitWidthHeightActor[] text_from_name = new TextFitWidthHeightActor[3];
	private XButtonActor[] button_go = new XButtonActor[3];
	private ImageActor[] level_background = new ImageActor[3];
	private BitmapFontActor title_dialog;
	private ButtonActor button_close;
	private HeroButtonActor hero_fragment;
	private BitmapFontActor text_card_name, text_progress_pre, text_progress;
	private XBitmapFontActor text_no_source;

	/**
	 * Reused on every init: DataCenter.getMapDropList fills it, and map_drop_list then refers to
	 * its list, or is null for six-star cards.
	 */
	private DropMaps map_drop = new DropMaps();
	private List<Integer> map_drop_list;

	/**
	 * Set by init and read only by click when a go button is pressed.
	 */
	private MainScene scene;

	public DialogFragmentFrom(float width, float height, SpriteBatch batch) {
		super(width, height, batch);

		TextureAtlas dialog = Textures.getInstance().getDialogAtlas();
		ImageActor bk = new ImageActor(dialog.findRegion("rewardbg"));
		bk.setWidthAndHeight(388, 314);

		BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
		BitmapFont font_b = Textures.getInstance().getBitmapFont(1);
		title_dialog = new BitmapFontActor(font_a, LocaleManager.getString("DIALOG_FRAGMENT_FROM_TITLE"), BitmapFont.HAlignment.CENTER);
		
		button_close = new ButtonActor(Textures.getInstance().getUITextureAtlas().findRegion("btclose2"));
		button_close.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_close.setButtonClickListener(this);
		
		Sprite head_bg = Textures.getInstance().getHeroHeadBgSprite(0);
		hero_fragment = new HeroButtonActor(head_bg, null, null);
		// Shows card index 1 until init calls setCardIndex with the requested card.
		hero_fragment.setCardIndex(true, true, 1);
		hero_fragment.setButtonClickListener(this);
		
		text_card_name = new BitmapFontActor(font_a, "", BitmapFont.HAlignment.LEFT);
		text_card_name.setPosition(160, 520);		
		text_progress_pre = new BitmapFontActor(font_a, LocaleManager.getString("FRAGMENT_PROGRESS"), BitmapFont.HAlignment.LEFT);
		text_progress_pre.setPosition(160, 484);		
		// init replaces this text for fragments and hides it otherwise.
		text_progress = new BitmapFontActor(font_b, "10/12", BitmapFont.HAlignment.LEFT);
		text_progress.setPosition(280, 484);
		text_no_source = new XBitmapFontActor(font_a, LocaleManager.getString("HERO_DROP_NO_TASK"), BitmapFont.HAlignment.CENTER);
		text_no_source.setTextWidth(320);
		text_no_source.setPosition(80, 380);
		
		TextureRegion bklevel = Textures.getInstance().getUITextureAtlas().findRegion("bglevel");
		TextureRegion btbk = Textures.getInstance().getUITextureAtlas().findRegion("btbks");
		// Initial row layout, one row every 50 units downward; init moves every row it shows, so
		// these positions last only until then for visible rows.
		for(int i=0; i<3; i++)
		{
			text_from_level[i] = new BitmapFontActor(font_a, "12-2", BitmapFont.HAlignment.CENTER);
			text_from_name[i] = new TextFitWidthHeightActor(font_a, "", true, 170, false, -1);
			button_go[i] = Textures.getInstance().createXButtonActor(btbk, 14, "btgototask");
			button_go[i].setTouchColor( Var.touch_rgb, Var.touch_rgb, Var.touch_rgb );
	        button_go[i].setButtonClickListener(this);
            
	        level_background[i] = new ImageActor(bklevel);
            
	        text_from_level[i].setPosition(110, 440 - i * 50 );
			text_from_name[i].setPosition(230, 440 - i * 50 );
			button_go[i].setPosition(320, 410 - i * 50 );
			level_background[i].setPosition(80, 410 - i * 50 );
		}
		
		bk.setPosition(46, 275);
		                     
		title_dialog.setPosition(240, 575);		
		button_close.setPosition(382, 542);		
		hero_fragment.setPosition(80, 460);		

        addActor( bk );
        addActor( title_dialog );
        addActor( button_close );
        for(int i=0; i<3; i++)
        {
        	addActor( level_background[i] );
        }
        addActor( hero_fragment );
        addActor( text_card_name );
        addActor( text_progress );
        addActor( text_progress_pre );
        addActor( text_no_source );
        for(int i=0; i<3; i++)
		{
			addActor( text_from_level[i] );
			addActor( text_from_name[i] );
        }
        for(int i=0; i<3; i++)
        {
            addActor( button_go[i] );
        }
	}

	@Override
	public void click(Actor actor, float x, float y) {
		// The close branch does not return; the loop below finds no match for the close button.
		if(actor == button_close) {
			dismiss();
		}
		
		for(int i=0; i<3; i++)
		{
			// Button i matches map_drop_list entry i, because init fills rows in list order and
			// hides rows past the list size.
			if( button_go[i] == actor ) {
				dismiss();
				
				
				int map_id = map_drop_list.get(i);
				// The chapter passed to the scene is the map id divided by 100000; for example, id
				// 300004 goes to chapter 3.
				scene.changeToStage( 1, (int)( map_id / 100000 ), 1, 0 );
				break;
			}			
		}
	}
	
	/**
	 * Must run before the dialog is used and before any go click. With is_fragment the fragment
	 * title is used and progress 3 with total 10 shows "3/10". Otherwise the progress texts are
	 * hidden and the hero title is used.
	 */
	public void init( MainScene scene, int card_index, boolean is_fragment, int progress, int total ) {
	
		text_card_name.setText( LocaleManager.getCardName(card_index) );	
		if(is_fragment) {
			text_progress.setText( progress + "/" + total );
			text_progress.setVisible(true);
			text_progress_pre.setVisible(true);
			title_dialog.setText( LocaleManager.getString("DIALOG_FRAGMENT_FROM_TITLE") );
		} else {
			text_progress.setVisible(false);
			text_progress_pre.setVisible(false);
			title_dialog.setText( LocaleManager.getString("DIALOG_HERO_FROM_TITLE") );
		}
		hero_fragment.setCardIndex( is_fragment, false, card_index);
        this.scene = scene;
		
        
		Card card = DataCenter.getCard(card_index);
		// Six-star cards get no drop list, which leads into the no-source branch below.
		if( card.star == 6 )
			map_drop_list = null;
		else {
			DataCenter.getMapDropList( card_index, map_drop );
			map_drop_list = map_drop.map_drop_list;
		}
		
		LogUtils.out("herofrom:" + map_drop.direct);
		
		if( map_drop_list != null )
		{
			for(int  i=0; i<map_drop_list.size(); i++) {
				LogUtils.out("herofrom:" + map_drop_list.get(i));
			}
		} else
			LogUtils.out("map drop list is null");
		
		// With no sources all three rows are hidden and a message shows instead: card indices up
		// to 20 get HERO_DROP_NO_TASK2, the rest HERO_DROP_NO_TASK. The early return skips the
		// progress and layout work below.
		if( map_drop_list == null || map_drop_list.size() == 0 )  {
			for(int i=0; i<3; i++)
			{
				text_from_level[i].visible = false;
				text_from_name[i].visible = false;
				button_go[i].visible = false;
				level_background[i].visible = false;
			}
			
			text_no_source.setVisible(true);
			
			if( card_index <= 20 ) {
				text_no_source.setText(LocaleManager.getString("HERO_DROP_NO_TASK2"));
			} else {
				text_no_source.setText(LocaleManager.getString("HERO_DROP_NO_TASK"));
			}
			
			return;
		}
		
		
		// The player's furthest normal map is map_normal modulo 100000000, divided by 100, then
		// split into chapter (thousands) and stage (last three digits). For example, map_normal
		// 200500 gives 2005, so chapter 2, stage 5.
		int map_player_max = (ItemManager.getInstance().getUser().map_normal % 100000000) / 100;
		int map_player_big_max = map_player_max / 1000;
		int map_player_small_max = map_player_max % 1000;
		// Progress past the last chapter is clamped to that chapter, with its full stage count
		// taken from map_data_small_count.
		if( map_player_big_max >= (int)DataCenter.MAX_MAP_DATA_BIG_COUNT ) {
			map_player_big_max = (int)DataCenter.MAX_MAP_DATA_BIG_COUNT - 1;
			map_player_small_max = DataCenter.map_data_small_count[map_player_big_max];
		}
		
		int size = map_drop_list.size();
		// The first row's y depends on how many rows show: 440 for three or more, 420 for two, 390
		// for one. Each later row sits 50 below.
		int yy = 440;
		if( size >= 3 )
			yy = 440;
		else if( size == 2) 
			yy = 420;
		else if( size == 1)
			yy = 390;
		for(int i=0; i<3; i++)
		{
			
			if( i >= size ) {
				text_from_level[i].visible = false;
				text_from_name[i].visible = false;
				button_go[i].visible = false;
				level_background[i].visible = false;
			}else {
				// Map ids split as chapter = id / 100000 and stage = id % 100000. For example, id
				// 300004 shows the label "4-5" and looks up map data with stage 5.
				int map_id = map_drop_list.get(i);
				int map_big = (int)(map_id / 100000);
				int map_small = (int)(map_id % 100000);
				
				text_from_level[i].visible = true;
				text_from_name[i].visible = true;
				button_go[i].visible = true;
				level_background[i].visible = true;
				
				
				text_from_level[i].setText( (map_big + 1) + "-" + ( map_small + 1 ) );
				text_from_name[i].setText( DataCenter.getMapData(0, map_big, map_small + 1).name );
				
				
				// A go button is touchable only for a reached map: an earlier chapter, or the same
				// chapter with a stage no higher than the player's. For a player at chapter 2
				// stage 5, ids 200005 and 100040 are enabled, while 200006 and 300000 are
				// disabled.
				if( map_player_big_max < map_big ) {
					button_go[i].setTouchable(Touchable.disabled);
				} else if( map_player_big_max > map_big ) {
					button_go[i].setTouchable(Touchable.enabled);
				} else if( map_player_small_max >= map_small ) {
					button_go[i].setTouchable(Touchable.enabled);
				} else {
					button_go[i].setTouchable(Touchable.disabled);
				}
				
				// Rows are placed from yy. With three rows (yy 440), each actor ends up 240 left
				// of and 400 below its constructor position.
				text_from_level[i].setPosition(-130, yy - i * 50 - 400 );
				text_from_name[i].setPosition(-10, yy - i * 50 - 400);
				button_go[i].setPosition(80, yy - i * 50 - 430 );
				level_background[i].setPosition(-160, yy - i * 50 -430 );
			}
		}
		
		// Rows exist here, so this hides the no-source message that an earlier init may have made
		// visible.
		if( size == 0 ) {
			text_no_source.setVisible(true);
		} else {
			text_no_source.setVisible(false);
		}
		
		
	}


}
