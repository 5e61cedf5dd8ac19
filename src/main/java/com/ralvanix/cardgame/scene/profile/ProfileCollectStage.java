/*
 * Shows the card collection as pages of up to 20 cells, along with a page label and a
 * collected-count percentage. init() builds the fixed UI once. show() resets to page 0 and calls
 * showItemList. That method recycles the previous page's items through item_pool, wraps the page
 * index at both ends, and updates the arrows, labels and the RewardManager count. Arrow clicks and
 * group drags both reach nextPage. Clicking a collected card opens the hero info dialog at once if
 * its card map exists. Otherwise it starts a download, and complete() opens the dialog afterwards.
 */
package com.ralvanix.cardgame.scene.profile;

import com.badlogic.gdx.Gdx;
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
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.data.RewardManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.download.DownloadZipThread;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.ScrollHVGroup;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.SpriteButtonActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.Card;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.HeroCollectionItem;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.GameStage;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;

public class ProfileCollectStage extends GameStage implements ButtonActor.ButtonClickListener, ScrollVGroup.PageChangeListener, ScrollVGroup.OnItemClickListener, DownloadZipThread.OnDownloadComplete
{ 
	private TextureRegion background;
	private XButtonActor button_back;
	private SpriteButtonActor hero_scroll_left, hero_scroll_right;
	
	private ScrollHVGroup item_group;
	/**
	 * Spare items from the outgoing page, reused by allocItem before any new item is created.
	 */
	private ArrayList<HeroCollectionItem> item_pool;
	private Sprite icon_default;
	private BitmapFontActor hero_scroll_total, hero_scroll_page;
	/**
	 * Zero-based current page. showItemList writes back the wrapped value, so nextPage always
	 * steps from a valid index.
	 */
	private int page_index;
	private Actor title;
	/**
	 * Card waiting on a download. complete() reads it later, so a second click before the download
	 * finishes changes which hero the dialog shows.
	 */
	private int download_card_index;
	
	public ProfileCollectStage(Scene scene, float width, float height,	SpriteBatch batch) 
	{
		super(scene, width, height, batch);
		
		item_pool 		= new ArrayList<HeroCollectionItem>();
		page_index 		= 0;
	}
	
	@Override
	public boolean keyUp( int keyCode )
	{	
		// The back key acts only when the tutorial step is -1, sending event 0 to the parent. The
		// key is reported as handled either way.
		if( DoodleHelper.getInstance().getTutorialStep() == -1 )
		{
			if( ui_listener != null )
			{
				ui_listener.notifyUIEvent(0, -1, -1, -1, -1, null );				
			}
		}
		return true;
	}
	
	@Override
	public void init() 
	{	
		TextureAtlas atlas_2 = Textures.getInstance().getUITextureAtlas2();
		TextureAtlas atlas 	 = Textures.getInstance().getUITextureAtlas();		
		
		//bg		
		ImageActor bg = new ImageActor( atlas_2.findRegion("bgcol") );
		bg.setPosition( 0, 112 );
		addActor( bg );
		
		//ttbg
		ImageActor ttbg = new ImageActor( atlas_2.findRegion("ttbg") );
		ttbg.setPosition( 0, 552 );
		addActor( ttbg );
		
		//title
		title = Textures.getInstance().createActor( 32, "ttcollection" );
		// createActor may return a SpriteActor, which sits on the title band at 0,552. Any other
		// actor type is placed at 240,632.
		if( title instanceof SpriteActor )
		{
			title.setPosition( 0, 552 );
		}
		else
		{
			title.setPosition( 240, 632 );
		}
		addActor( title );		
		
		//back
		button_back = Textures.getInstance().createXButtonActor(atlas.findRegion("btbgs"), 18, "btback" );
		button_back.setButtonClickListener(this);
		button_back.setTouchColor( Var.touch_rgb, Var.touch_rgb, Var.touch_rgb );
		button_back.setPosition( 15, 573 );		
		addActor( button_back );
	
		item_group = new ScrollHVGroup( 3, 5 );
		item_group.setBound( 18, 137, 444, 402 );
		item_group.setPaddingLeft( 13 );
		// Item clicks reach onItemClick, and page drags reach nextPage through the page-change
		// listener.
		item_group.setOnItemClickListener( this );
		item_group.setPageChangeListener(this);
		addActor( item_group );

		hero_scroll_left = new SpriteButtonActor( atlas.createSprite( "parrow" ) );
		hero_scroll_left.setButtonClickListener( this );
		hero_scroll_left.setWidthAndHeight( 30, 53 );
		hero_scroll_left.setTouchColor( Var.touch_rgb, Var.touch_rgb, Var.touch_rgb );
		hero_scroll_left.setPosition( 4, 320 );
		
		hero_scroll_right = new SpriteButtonActor( atlas.createSprite( "parrow" ) );
		hero_scroll_right.setButtonClickListener( this );
		hero_scroll_right.setWidthAndHeight( 30, 53 );
		hero_scroll_right.setTouchColor( Var.touch_rgb, Var.touch_rgb, Var.touch_rgb );
		// A negative X scale mirrors the same arrow sprite so it points right.
		hero_scroll_right.setScale( -1, 1 );
		hero_scroll_right.setPosition( 462, 320 );

		addActor( hero_scroll_left );
		addActor( hero_scroll_right );
		
		//page and total%
		BitmapFont font_a = Textures.getInstance().getBitmapFont( 3 );
		BitmapFont font_b = Textures.getInstance().getBitmapFont( 5 );
		
		hero_scroll_page  = new BitmapFontActor(font_a, "", BitmapFont.HAlignment.LEFT );
		hero_scroll_page.setPosition( 20, 156 );
		
		hero_scroll_total = new BitmapFontActor(font_b, "", BitmapFont.HAlignment.RIGHT );
		hero_scroll_total.setPosition( 458, 160 );
		
		addActor( hero_scroll_page );
		addActor( hero_scroll_total );
	
		background = atlas.findRegion("itembk");
		icon_default = atlas.createSprite("itemdefault");
	}
	
	/**
	 * Returns every non-null item of the outgoing page to item_pool. The cast relies on
	 * showItemList pushing only HeroCollectionItem objects.
	 */
	private void releaseItemList( ArrayList<ItemObject> item_list )
	{
		if( item_list != null )
		{
			int n = item_list.size();
			
			for ( int i = 0; i < n; i++ )
			{
				ItemObject item = item_list.get(i);				
				if( item != null )
				{
					item_pool.add((HeroCollectionItem)item);
				}
			}
		}	
	}
	
	/**
	 * Takes the first pooled item, or creates a new one when the pool is empty.
	 */
	private HeroCollectionItem allocItem()
	{
		HeroCollectionItem item = null;
		
		if( item_pool.size() == 0 )
		{
			item = new HeroCollectionItem();
		}
		else
		{
			item = item_pool.get(0);
			item_pool.remove(0);
		}
		
		return item;
	}
	
	@Override
	public void nextPage( int flag ) 
	{
		LogUtils.out( "page index changed!");
		// The arrows pass +1 or -1, and showItemList wraps out-of-range results. For example, page
		// 0 with flag -1 becomes the last page.
		page_index += flag;
		showItemList( page_index );
	}
	
	@Override
	public void onItemClick( int scroll_stage_unique_id, int index,	ItemObject item ) 
	{
		LogUtils.out( "=====onitemclick " +index );		
		
		// An index of -1 gives nothing to show, so the click is ignored. showItemList passes -1 to
		// setHero for cards not yet collected.
		int card_index = ((HeroCollectionItem)item).getCardIndex();

		//已经拥有
		if( card_index != -1 )
		{
			//如果地图准备就绪
			if( Textures.getInstance().checkCardMapExist( 0, card_index ) )
			{
				DialogHeroInfo dialog 	= (DialogHeroInfo)getScene().getLeaveSceneListener().getDialog( 1 );
				dialog.init( new Hero( card_index ), false, false, null, -1, null );		
				getScene().getLeaveSceneListener().popDialog( dialog, false);
			}
			else
			{
				// Kept for complete(), which runs once the download reports back.
				download_card_index = card_index;
				Textures.getInstance().downloadCardMap( 0, card_index, this );
			}
		}	
	}	
	
	@Override
	public void complete( int flag ) 
	{
		// Only flag 1 opens the dialog. postRunnable moves the dialog work onto the libGDX render
		// thread.
		if( flag == 1 )
		{
			Gdx.app.postRunnable(new Runnable()
			{	
				@Override
				public void run() {					
					DialogHeroInfo dialog 	= (DialogHeroInfo)getScene().getLeaveSceneListener().getDialog( 1 );
					dialog.init( new Hero( download_card_index ), false, false, null, -1, null );		
					getScene().getLeaveSceneListener().popDialog( dialog, false);		
			
				}	        
			});	
		} 
	}
	
	private void showItemList( int page_index )
	{
		// Old items go back to the pool before the group is cleared, so allocItem can reuse them
		// below.
		releaseItemList( item_group.getItemList() );		
		item_group.clear();		
		item_group.init();
		
		ArrayList<Card> card_list 	= DataCenter.getCardsList();
		int size					= card_list.size();
		
		if( size == 0 )
		{
			// With no cards the group stays empty, while the labels, arrows and reward count keep
			// their previous state.
			return;
		}
		
		// Ceiling division by 20 cards per page. For example, 45 cards give (45+19)/20 = 3 pages.
		int max_page_index 			= ( size + 20 -1 ) /20;
		
		// Wraps around: past the last page goes to page 0, and below zero goes to the last page.
		if( page_index >= max_page_index )
		{
			page_index = 0;
		}
		else if( page_index < 0 )
		{
			page_index = max_page_index - 1;
		}

		//disable scroll!
		if( max_page_index <= 1 )
		{
			item_group.setDragXEnabled( false );
			
			hero_scroll_right.visible 	= false;
			hero_scroll_left.visible 	= false;			
		}
		else
		{
			item_group.setDragXEnabled( true );
			
			if( page_index == 0 )
			{
				hero_scroll_right.visible 	= true;
				hero_scroll_left.visible 	= false;				
			}
			else if( page_index == ( max_page_index - 1 ) )
			{
				hero_scroll_right.visible 	= false;
				hero_scroll_left.visible 	= true;				
			}
			else
			{
				hero_scroll_right.visible 	= true;
				hero_scroll_left.visible 	= true;
			}
		}
		
		this.page_index = page_index;
		hero_scroll_page.setText( LocaleManager.getString( "PAGE_PRE" ) + (page_index + 1) +"/"+max_page_index );
		
		Sprite[] sprites = Textures.getInstance().getSpriteArr( 10 );
		
		// i is the offset into the card list and j the slot on the page. For example, page 2
		// starts at card 40 and stops after 20 slots or at the end of the list. A null card uses
		// up a slot without adding a cell.
		int i = page_index * 20;
		int j = 0;
		
		for( ; j < 20 && i < size; j++, i++ )
		{
			Card card = card_list.get( i );			
			if( card != null )
			{
				HeroCollectionItem item = allocItem();
				
				item.setIconDefaultSprite( background, icon_default, 0, 0 );
				item.setPadding( 2, 2, 2, 2 );
				item.setSprites(sprites, "0123456789x", "x"+card.card_id, BitmapFont.HAlignment.CENTER, -2, 35, 3 );
				
				// Only collected cards pass their id, and all others pass -1.
				item.setHero(  GamePreferences.getCardCollection( card.card_id ) ? card.card_id : -1 , 1.5f, 1.5f );

				item.setWidthAndHeight( 81, 87 );	
				item_group.pushItem( item );		
			}			
		}

		int achieve_count = 0;
		// Counts collected cards across the whole list, not just the current page.
		for( int k = 0; k < size; k++ )
		{
			Card card = card_list.get( k );
			if( card != null )
			{
				if( GamePreferences.getCardCollection( card.card_id ) )
				{
					achieve_count++;
				}								
			}
		}
		
		RewardManager.getInstance().update(4, achieve_count, null);		
		// The percentage truncates toward zero. For example, 7 of 45 gives 700/45 = 15.55, shown
		// as 15%.
		hero_scroll_total.setText( achieve_count + "/"+size + "("+( (int)(achieve_count * 100 * 1.0f/size) )+"%)" );

		Utils.addActorFadeInAction( item_group, true );
	}

	@Override
	public void click( Actor actor, float x, float y )
	{
		AudioController.getInstance().playSound( SoundContants.SOUND_BUTTON );
		
		if( actor == button_back )
		{
			ui_listener.notifyUIEvent(18, -1, 0, 0, 0, null );
		}
		else if( actor == hero_scroll_left )
		{
			nextPage( -1 );
		}
		else if( actor == hero_scroll_right )
		{
			nextPage( 1 );
		}	
	}
	
	@Override
	public void show(int extra, long bubble, Object data, boolean show_action) 
	{			
		// Always reopens on the first page.
		page_index = 0;			
		showItemList( page_index  );				

		Utils.addActorFadeInAction( title, true );
		Utils.addActorFadeInAction( button_back, true );
		
		LogUtils.out(""+GamePreferences.isTutorialShowed( 200 ) );
		// Starts tutorial 200 whenever preferences report it as not yet shown.
		if( !GamePreferences.isTutorialShowed( 200 ) )
		{
			DoodleHelper.getInstance().showTutorialInMainScene( 200 );
		}
		
	}
	
}
