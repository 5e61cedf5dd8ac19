/*
 * Builds the pre-battle screen where the player picks an ally, then passes the map and team
 * settings to the game scene and leaves for it. init creates the widgets once. show and a
 * successful refresh response both call socketInitFriendList, which filters and orders cached
 * players into friend_show_list. showPageList then pushes up to 20 FriendItem rows into the scroll
 * group. Clicking a row or a head checks for the hero's card image; if it is missing, the image is
 * downloaded and complete resumes the same action, using clicked_item and download_hero to know
 * which. Call setMapFighting or setMapFightingX before a battle starts, because startGame picks
 * its map path from map_id.
 */
package com.ralvanix.cardgame.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.CardGame;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.download.DownloadZipThread;
import com.ralvanix.cardgame.engine.BitmapFontInfo;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.SpriteButtonActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.Friend;
import com.ralvanix.cardgame.model.FriendItem;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.Team;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainSelectFriendStage extends GameStage 
	implements ScrollVGroup.OnItemClickListener, 
	FriendItem.HeadClickListener,
	ButtonActor.ButtonClickListener,
	DownloadZipThread.OnDownloadComplete,Communication.SocketCallBack
{
	/**
	 * 30*60*1000 = 1,800,000 ms. A player whose stored last-use time is less than this before now
	 * is left out of both the friend pass and the random pass.
	 */
	private final static int TIME_HALF_AN_HOUR=30*60*1000;//半个小时
	private Group root_group;
	private int map_type;
	private int map_big;
	private int map_small;
	private long map_id;
	private int map_background_id;
	/**
	 * Four font slots, matched by index to the four row texts built in addFriendItem: name, point
	 * bonus, hero level and player level. The two offset arrays below follow the same order.
	 */
	private BitmapFontInfo[] text_fonts=new BitmapFontInfo[4];
	private float[] text_font_offset_x={100,-63,-194,360};
	private float[] text_font_offset_y={69,27,25,69};
	private float item_level_offset_x=3,item_level_offset_y=6;
	/**
	 * One offset pair per texture region in regions_friends and regions_unknown, by the same
	 * index.
	 */
	private float[] region_offset_x={0,330,100};
	private float[] region_offset_y={0,51,8};
	private Sprite item_level_item_background;
	private TextureRegion[] regions_unknown;
	private TextureRegion[] regions_friends;
	private ScrollVGroup item_group;
	private XButtonActor button_skip;
	private SpriteButtonActor button_refresh;
	/**
	 * Start index into the level-filtered friend list, moved on each time the list is rebuilt.
	 * From -1 with 12 entries, the first call gives 4.
	 */
	private int last_friend_start=-1;
	private XButtonActor button_back;
	private ItemObject clicked_item;
	private Hero download_hero;
	private ArrayList<Friend> friend_show_list=new ArrayList<Friend>();
	/**
	 * Card pool used by getFriendCard when the default captain's card is not 1, 6, 11 or 16.
	 */
	private int[] card_xx={1,6,11,16,27,28,31,93,217,166,30,39};
	private FriendComparator friend_comparator=new FriendComparator();
	
	public MainSelectFriendStage(Scene parent,float width, float height,
			SpriteBatch sprite_batch) {
		super(parent,width, height, sprite_batch);
	}
	

	@Override
	public boolean keyUp(int keycode) {
		// While a tutorial step is set (not -1), key input is not consumed. Otherwise any released
		// key acts as the back button, but only when that button is visible and enabled.
		if(DoodleHelper.getInstance().getTutorialStep()!=-1)return false;
		if(button_back!=null && button_back.visible && button_back.touchable==Touchable.enabled){
			click(button_back,1,1);
		}
		return true;
	}
	@Override
	public void click(Actor clicked_actor, float offset_x, float offset_y) {
		if(clicked_actor==button_back){
		
			// Stage 8 is cast to MainBossTips and given the current map info before switching. If
			// that stage is null, nothing happens.
			MainBossTips st=(MainBossTips)(((MainScene)ui_listener).getStage(8));
			if(st!=null){
				st.setMapInfo(map_type,map_big,map_small,map_background_id,map_id);
				((MainScene)ui_listener).changeToStage(MainScene.STAGE_BOSS_TIPS,-1,-1L,null);
			}
			
		}else if(clicked_actor==button_skip){
			// Starts the battle with no ally.
			startGame(null);
		}else if(clicked_actor==button_refresh){
			// The reply arrives in socketCallBack, which dismisses dialog 18 before it parses
			// anything.
			DoodleHelper.getInstance().showDialogLoading(false);
			CardCommunication.getInstance().friendRandom(ItemManager.getInstance().getDefaultCaptainIndex(),this);
		}
	}
	@Override
	public void socketCallBack(Communication.RequestMessage request,
			Communication.ResponseMessage response) {
		try {
			// Done before parsing, so it also runs when the status is an error or the API number
			// differs.
			getScene().getLeaveSceneListener().dismissDialog(18);
			// Only API 15 is handled. A status of 0 is logged as an error and leaves the shown
			// list unchanged.
			if(request.api==15){
					CardProto.CCGetRandomPlayerResponse response_proto=CardProto.CCGetRandomPlayerResponse.parseFrom(response.content);
					CardProto.CCStatus status=response_proto.getStatus();
					if(status.getStatus()==0){
						LogUtils.out(" get random player request error: "+status.getErrorReason());
					}else{
						LogUtils.out("!!!refresh friend random list got!!!");
						DMDataCenter instance=DMDataCenter.getInstance();
						if(instance!=null){
							// The return value is ignored. The new list is stored next and then
							// read back with true to rebuild the rows.
							instance.getRandomPlayerList(false);
							instance.setFriendRandomList(response_proto.getFriendListList());
							socketInitFriendList(instance.getFriendList(), instance.getRandomPlayerList(true));
						}
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void init() {
		TextureAtlas ta=Textures.getInstance().getUITextureAtlas2();
		TextureAtlas ta3=Textures.getInstance().getUITextureAtlas();
		
		ImageActor bg=new ImageActor(ta.findRegion("bgmain"));
		bg.setPosition(0, 112);
		addActor(bg);
		
		SpriteActor bgy=new SpriteActor(ta.createSprite("bkfrag"));
		bgy.setPosition(7, 455);
		addActor(bgy);
		
		
		ImageActor ttbg=new ImageActor(ta.findRegion("ttbg"));
		ttbg.setPosition(0, 552);
		addActor(ttbg);
		
		root_group=new Group();
		addActor(root_group);
		
		// createActor can return a SpriteActor or another actor type, and each one needs a
		// different anchor position.
		Actor title=Textures.getInstance().createActor(32,"ttfriend");
		if(title instanceof SpriteActor)
			title.setPosition(0, 552);
		else
			title.setPosition(240,632);
		root_group.addActor(title);
		
		
		TextureRegion r1=ta3.findRegion("btbgs");
		button_back=Textures.getInstance().createXButtonActor(r1, 18,"btback");
		button_back.setButtonClickListener(this);
		button_back.setTouchColor(Var.touch_rgb,Var.touch_rgb,Var.touch_rgb);
		button_back.setPosition(15,573);
		root_group.addActor(button_back);
		
		button_skip=Textures.getInstance().createXButtonActor(r1, 18,"btskip");
		button_skip.setButtonClickListener(this);
		button_skip.setTouchColor(Var.touch_rgb,Var.touch_rgb,Var.touch_rgb);
		button_skip.setPosition(377,573);
		root_group.addActor(button_skip);
		
		XBitmapFontActor text_tips=new XBitmapFontActor(Textures.getInstance().getBitmapFont(3),LocaleManager.getString("FRIEND_TIME_LIMIT"),BitmapFont.HAlignment.CENTER);
		text_tips.setTextWidth(440);
		text_tips.setPosition(20,506);
		root_group.addActor(text_tips);
		
		button_refresh=new SpriteButtonActor(ta3.createSprite("btrefresh"));
		button_refresh.setTouchOffset(-15f,-5f);
		button_refresh.setWidthAndHeight(60,50);
		button_refresh.setTouchColor(Var.touch_rgb,Var.touch_rgb,Var.touch_rgb);
		button_refresh.setButtonClickListener(this);
		button_refresh.setPosition(427,468);
		root_group.addActor(button_refresh);
		
		item_group=new ScrollVGroup(3);
		// Only vertical dragging; showPageList enables the Y drag.
		item_group.setDragXEnabled(false);
		item_group.setBound(18f,137,444,318);
		item_group.setOnItemClickListener(this);
		root_group.addActor(item_group);
		
		String[] region_unknown_name=new String[]{"bkicon","iconfri","xfriend2"};
		String[] region_friends_name=new String[]{"bkfriend","iconfri","xfriend1"};
		regions_unknown=new TextureRegion[region_unknown_name.length];
		regions_friends=new TextureRegion[region_friends_name.length];
		// Both name arrays must have the same length, because one index fills both region arrays.
		for(int i=0;i<region_unknown_name.length;++i){
			regions_unknown[i]=ta3.findRegion(region_unknown_name[i]);
			regions_friends[i]=ta3.findRegion(region_friends_name[i]);
		}
		
		// Index 2 of both arrays is overwritten with regions from the text atlas, replacing the
		// lookups made in the loop above.
		TextureAtlas ta1=Textures.getInstance().getTextAtlas();
		regions_unknown[2]=ta1.findRegion("xfriend2");
		regions_friends[2]=ta1.findRegion("xfriend1");
		
		// The info objects must exist before their fields are set. Slot 1 is right-aligned, slot 2
		// centred, and slots 0 and 3 keep the default alignment.
		for(int i=0;i<text_fonts.length;++i){
			text_fonts[i]=new BitmapFontInfo();
		}
		BitmapFont font_a=Textures.getInstance().getBitmapFont(3);
		BitmapFont font_b=Textures.getInstance().getBitmapFont(4);
		text_fonts[0].font=font_a;
		text_fonts[1].font=font_b;
		text_fonts[1].alignment=BitmapFont.HAlignment.RIGHT;
		text_fonts[2].font=font_a;
		text_fonts[2].alignment=BitmapFont.HAlignment.CENTER;
		text_fonts[3].font=font_a;
		
		
		item_level_item_background=ta3.createSprite("itemlvbk");
	}
	
	
	public void setMapFighting(int map_type,int map_big,int map_small,int map_background_id){
		this.map_type=map_type;
		this.map_big=map_big;
		this.map_small=map_small;
		this.map_background_id=map_background_id;
		
		// -1 marks an ordinary map, which startGame checks. Calling setMapFightingX after this
		// method sets a real id instead; calling this method after setMapFightingX resets it.
		this.map_id=-1;
		LogUtils.out("SelectFriendScene type: "+map_type+" map_big:"+map_big+" map_small:"+map_small);
	}
	
	public void setMapFightingX(long map_id,int map_background_id){
		this.map_id=map_id;
		this.map_background_id=map_background_id;
	}

	@Override
	public void onItemClick(int scroll_stage_unique_id,int index,ItemObject item) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		
		// The row is cast to FriendItem and the ally is looked up by id. An unknown id only plays
		// the sound.
		Friend friend=DMDataCenter.getInstance().getAlly(((FriendItem)item).friend_id);
		if(friend!=null){
			clicked_item=item;
			// download_hero is cleared so that complete takes the row path, not the dialog path.
			download_hero=null;
			
			Hero hero=friend.getMainHero();
			// If the card image is missing, the method downloads it and returns. complete then
			// calls this method again with clicked_item; the image now exists, so the game starts.
			if(!Textures.getInstance().checkCardMapExist(0,hero.card_index)){
				Textures.getInstance().downloadCardMap(0, hero.card_index, this);
				return;
			}else{
				startGame(friend);
			}
		}
	}
	
	private void startGame(Friend friend){
		// The tutorial step is updated first. If the step then reads 252, it is reset to -1 before
		// the battle.
		DoodleHelper.getInstance().setTutorialStep(0,1);
		if(DoodleHelper.getInstance().getTutorialStep()==252){
			DoodleHelper.getInstance().setTutorialStep(-1,0);
		}
		
		Team tt=ItemManager.getInstance().getTeam(GamePreferences.getTeamIndex());
		GameScene scene=(GameScene)((CardGame)(getScene().getLeaveSceneListener())).getScene(Var.SCENE_GAME);
		// -1 selects the ordinary map setup. Any other id uses the activity map and sets the flag
		// that refreshes the activity list.
		if(map_id==-1){
			scene.setMapFighting(map_type,map_big,map_small,map_background_id);
		}else{
			scene.setMapFightingX(map_id,map_background_id);
			DoodleHelper.fetch_activity_list=true;//活动地图，需要刷新活动列表
		}
		
		//清空奖励数据
		GameReward.getInstance().clear();
		
		// Stores the ally's name, points and total exp. With no ally, the stored values are
		// cleared to null, 0 and 0, and the team is set with no helper hero and isFriend false.
		if(friend!=null){
			GamePreferences.setFriendName(friend.getFriendName());
			GamePreferences.setFriendFriendPoint(friend.friend_point);
			GamePreferences.setFriendTotalExp(friend.getTotalExp());
			scene.setTeam(tt.getCaptainId(),friend.getMainHero(),friend.getFriendId(),DMDataCenter.getInstance().isFriend(friend.getFriendId()),tt.getMember());
		}else{
			GamePreferences.setFriendName(null);
			GamePreferences.setFriendFriendPoint(0);
			GamePreferences.setFriendTotalExp(0);
			scene.setTeam(tt.getCaptainId(),null,null,false,tt.getMember());
		}
		
		// The scene change comes last, after the game scene has its map, team and rewards reset.
		getScene().setLeaveForScene(Var.SCENE_GAME,null,-1,-1,null);		
	}

	@Override
	public void click(int action_type,String friend_id, int touch_position) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		Friend friend=DMDataCenter.getInstance().getAlly(friend_id);
		// Only touch_position 1 reacts; other positions only play the sound.
		if(friend!=null && touch_position==1){
			Hero friend_main_hero=friend.getMainHero();
			if(friend_main_hero!=null){
				if(Textures.getInstance().checkCardMapExist(0,friend_main_hero.card_index))
				{
					DialogHeroInfo dialog=(DialogHeroInfo)getScene().getLeaveSceneListener().getDialog(1);
					dialog.init(friend_main_hero,false,false,null,-1L,null);
					getScene().getLeaveSceneListener().popDialog(dialog,false);
				}else{
					//去下载
					download_hero=friend_main_hero;
					clicked_item=null;
					Textures.getInstance().downloadCardMap(0, friend_main_hero.card_index, this);
				}
				
			}
		}
	}
	@Override
	public void complete(int download_type) {
		// Only download type 1 is handled. The work is posted with Gdx.app.postRunnable so that
		// the dialog or row action runs on the libGDX render thread.
		if(download_type==1){
			LogUtils.out("download completed call back!");
			if(download_hero!=null){
				Gdx.app.postRunnable(new Runnable(){
					@Override
					public void run() {
						DialogHeroInfo dialog=(DialogHeroInfo)getScene().getLeaveSceneListener().getDialog(1);
						dialog.init(download_hero,false,false,null,-1L,null);
						getScene().getLeaveSceneListener().popDialog(dialog,false);
					}
				});
			}else{
				Gdx.app.postRunnable(new Runnable(){
					@Override
					public void run() {
						// Replays the row click with placeholder id -1 and index 0; onItemClick
						// only reads the item.
						onItemClick(-1,0,clicked_item);
					}
				});
			}
		}
	}
	
	@Override
	public void show(int fight_mode,long map_id,Object callback_object,boolean back_from_front_state) {
		super.show(fight_mode,map_id,callback_object,back_from_front_state);
		Utils.addActorFadeInAction(root_group, true);
		
		DMDataCenter instance=DMDataCenter.getInstance();
		if(instance!=null){
			// The rows are rebuilt from cached data each time the stage is shown, which also moves
			// the friend window forward.
			socketInitFriendList(instance.getFriendList(),instance.getRandomPlayerList(true));
		}
	}

	private static class FriendComparator implements Comparator<Friend>{
		@Override
		public int compare(Friend object1, Friend object2) {
			// Sorts by total exp, highest first; equal exp compares as 0.
			if(object1.getTotalExp()==object2.getTotalExp())return 0;
			return object1.getTotalExp()>object2.getTotalExp()?-1:1;
		}
		
	}
	
	private int getFriendCard(int my_card_index){
		// Picks an ally card from the captain card. For example, captain 1 gives 6 or 11 at
		// random, 6 gives 1 or 11, and any unlisted card draws uniformly from card_xx.
		int card_index=6;
		if(my_card_index==1){
			card_index=MathUtils.randomBoolean()?6:11;
		}else if(my_card_index==6){
			card_index=MathUtils.randomBoolean()?1:11;
		}else if(my_card_index==11){
			card_index=MathUtils.randomBoolean()?6:1;
		}else if(my_card_index==16){
			card_index=MathUtils.randomBoolean()?6:11;
		}else{
			card_index=card_xx[MathUtils.random(0,card_xx.length-1)];
		}
		return card_index;
	}
	
	private void socketInitFriendList(ArrayList<Friend> friend_list,ArrayList<Friend> random_list){
		boolean found_one=false;
		friend_show_list.clear();
		// Both lists passed in are sorted in place, so the cached lists in DMDataCenter change
		// order.
		Collections.sort(friend_list,friend_comparator);
		Collections.sort(random_list,friend_comparator);
		
		
		String made_up_friend_id=null;
		
		int tutorial_step=DoodleHelper.getInstance().getTutorialStep();
		// During tutorial steps 10 and 11, a made-up player is shown first. Its id is kept so that
		// the random pass skips a player with the same id. It is not counted in total_friend.
		if(tutorial_step==10 || tutorial_step==11){
			int card_index=ItemManager.getInstance().getDefaultCaptainIndex();
			Friend friend=DMDataCenter.getInstance().addRandomPlayerMadeUp(getFriendCard(card_index));
			made_up_friend_id=friend.getFriendId();
			friend.friend_point=Utils.getFriendUsePoint(made_up_friend_id,false);
			
			friend.setIsFriend(false);
			friend_show_list.add(friend);
			found_one=true;
		}
		
		final long now=System.currentTimeMillis();
		//级别相近的好友，然后是陌生人
		int total_friend=0;
		if(friend_list!=null){
			int level=ItemManager.getInstance().getLevel();
			ArrayList<Friend> friend_x_list=new ArrayList<Friend>();
			for(int i=0,n=friend_list.size();i<n;++i){
				Friend friend=friend_list.get(i);
				if(friend!=null){
					int xlevel=friend.getLevel();
					// Keeps friends within 5 levels either way. At level 20 that is 15 to 25.
					if(xlevel-level<=5 && level-xlevel<=5){
						friend_x_list.add(friend);
					}
				}
			}
			
			ArrayList<Friend> list=friend_x_list;
			
			int n=list.size();
			// Moves the window by 5 while that still fits, otherwise by 1, and wraps to 0 at the
			// end. With 12 entries, starting from 4 the sequence is 9, 10, 11, 0. With 0 entries
			// it becomes 0.
			if(last_friend_start+5<n)last_friend_start+=5;
			else{
				++last_friend_start;
				if(last_friend_start>=n)last_friend_start=0;
			}
			// Takes up to 5 off-cooldown friends from the start index without wrapping. Near the
			// end of the list, fewer than 5 are added.
			for(int i=last_friend_start;i<n && total_friend<5;++i){
				Friend friend=list.get(i);
				if(friend!=null){
					String friendid=friend.getFriendId();
					long last_time=GamePreferences.getFriendUseTime(friendid);
					if(now-last_time>=TIME_HALF_AN_HOUR){
						friend.friend_point=Utils.getFriendUsePoint(last_time,friendid,true);
						friend.setIsFriend(true);
						friend_show_list.add(friend);
						found_one=true;
						++total_friend;
					}
				}
			}
		}
		
		if(random_list!=null){
			// Random players fill the list until friends and strangers together reach 10.
			for(int i=0,n=random_list.size();i<n && total_friend<10;++i){
				Friend friend=random_list.get(i);
				if(friend!=null){
					String friendid=friend.getFriendId();
					long last_time=GamePreferences.getFriendUseTime(friendid);
					if(now-last_time>=TIME_HALF_AN_HOUR 
							&& (made_up_friend_id==null || !made_up_friend_id.equals(friend.getFriendId()))){
						friend.friend_point=Utils.getFriendUsePoint(last_time,friendid,false);
						friend_show_list.add(friend);
						found_one=true;
						++total_friend;
					}
				}
			}
		}
		
		LogUtils.out("=== total friend:"+total_friend);
		
		// If nothing qualified, for example because everyone is on cooldown or the lists are
		// empty, a made-up player is added so at least one row appears.
		if(!found_one){
			LogUtils.out("==== add random friend made up!!!");
			//根据默认队长补一个虚构的玩家
			int card_index=ItemManager.getInstance().getDefaultCaptainIndex();
			Friend friend=DMDataCenter.getInstance().addRandomPlayerMadeUp(getFriendCard(card_index));
			friend.friend_point=Utils.getFriendUsePoint(friend.getFriendId(),false);
			friend.setIsFriend(false);
			friend_show_list.add(friend);
		}
		showPageList(0);
	}
	
	private void showPageList(int page_index){
		// 20 rows per page, rounded up, so 25 entries give 2 pages. An out-of-range index wraps
		// around, and an empty list gives 0 pages and no rows.
		int max_page_index=(friend_show_list.size()+20-1)/20;
		if(page_index<0)page_index=max_page_index-1;
		if(page_index>=max_page_index)page_index=0;
		
		
		item_group.setDragYEnable(true);
		
		int i=page_index*20;
		int size=friend_show_list.size();
		int j=0;
		
		// The group is cleared and re-initialised before the rows are pushed, so each call
		// replaces the previous page.
		item_group.clear();
		item_group.init();
		String friend_point_text=LocaleManager.getString("FRIEND_POINT");
		while(j<20 && i<size){
			Friend friend=friend_show_list.get(i);
			addFriendItem(friend,friend.friend_point,friend_point_text);
			++i;++j;
		}
	}
	
	private void addFriendItem(Friend friend,int friend_point,String friend_point_pre){
		if(friend!=null){
			FriendItem item=new FriendItem();
			item.init();
			item.friend_id=friend.getFriendId();
			item.setHeadClickListener(this);
			// The row background and label come from the friend or non-friend region set, based on
			// getIsFriend.
			if(friend.getIsFriend()){
				item.setTextureRegions(regions_friends,region_offset_x,region_offset_y);
			}else{
				item.setTextureRegions(regions_unknown,region_offset_x,region_offset_y);
			}
			item.setHeroLevelBK(item_level_item_background,item_level_offset_x,item_level_offset_y);
			item.setPadding(4,0,0,0);
			item.setWidthAndHeight(480,80);
			item.setBitmapFont(text_fonts,text_font_offset_x,text_font_offset_y);
			item.setHero(friend.getMainHero(),8,5);
			// The point text is shown only when the bonus is positive. Otherwise an empty string
			// keeps all four font slots filled.
			if(friend_point>0){
				item.setTexts(new String[]{friend.getFriendName(),"+"+friend_point+" "+friend_point_pre,
				"LV "+friend.getMainHero().level,"LV "+friend.getLevel()});
			}else{
				item.setTexts(new String[]{friend.getFriendName(),"","LV "+friend.getMainHero().level,"LV "+friend.getLevel()});
			}
			
			
			item_group.pushItem(item);
		}
	}
	
	
}
