/*
 * Holds, in one lazily created instance, the rewards the server reports after a battle. setResult
 * stores the final totals and sums the listed rewards by type into hero coin, hero experience and
 * a hero card count. setStepResult does the same for the step figures, but it adds the listed
 * amounts onto the totals it is given. For PVP, it keeps the updated player record, and each
 * gained amount is that record's value minus what ItemManager holds, floored at zero. clear()
 * resets every figure, while dispose() drops the instance so the next getInstance builds a new
 * one.
 */
package com.ralvanix.cardgame.scene;

import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.model.AtkReward;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.utils.LogUtils;

import java.util.ArrayList;

public class GameReward {
	/**
	 * 战斗结束后服务器的奖励统计
	 */
	private static GameReward _instance = null;
	private long total_expr;//战斗所得经验
	private long total_coin;//战斗所得金币
	private long total_hero_exp;//战斗所得英雄经验
	private int total_hero_card;//战斗所得英雄卡牌数目
	private long total_hero_coin;//战斗所得金币
	private ArrayList<AtkReward> reward_list;//战斗后服务器奖励列表
	private ArrayList<AtkReward> step_reward_list;
	private long step_total_expr=0;
	private int step_total_card=0;
	private long step_total_coin=0;
	private CardProto.CCPlayer update_player;

	public static GameReward getInstance(){
		if(_instance == null){
			_instance = new GameReward();
		}
		return _instance;
	}
	
	/**
	 * Only setResult and setStepResult assign the lists, so if either is still null, the exception
	 * is caught and _instance is dropped anyway. The stored lists are the ones the callers passed
	 * in, so clearing them here also empties the callers' lists.
	 */
	public static void dispose(){
		try {
			if(_instance != null){
				_instance.reward_list.clear();
				_instance.step_reward_list.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		_instance = null;
	}
	
	private GameReward(){
		
	}
	
	public void clear(){
		this.total_expr = 0;
		this.total_coin = 0;
		this.total_hero_exp = 0;
		this.total_hero_card = 0;
		this.total_hero_coin = 0;
		if(reward_list != null)reward_list.clear();
		this.step_total_card = 0;
		this.step_total_coin = 0;
		this.step_total_expr = 0;
		if(step_reward_list != null)step_reward_list.clear();
		this.update_player = null;
	}
	
	public void setPVPUpdatePlayerInfo(CardProto.CCPlayer update_player){
		this.update_player = update_player;
		if(update_player != null){
			// Logs only the experience difference against ItemManager; it does not change
			// ItemManager.
			LogUtils.out("pvp total exp added:"+(update_player.getExpTotal()-ItemManager.getInstance().getExpTotal()));
		}
	}
	
	public CardProto.CCPlayer getPVPUpdatePlayerInfo(){
		return update_player;
	}
	
	public int getPVPBattleTotal(){
		return (update_player == null)?0:(update_player.getWinTimes() + update_player.getLoseTimes());
	}
	
	public int getPVPWinTimes(){
		return (update_player == null)?0:(update_player.getWinTimes());
	}
	
	public int getPVPLoseTimes(){
		return (update_player == null)?0:(update_player.getLoseTimes());
	}
	
	/**
	 * Example: a server coin of 1500 against a local 1200 gives 300. If ItemManager already holds
	 * 1500 or more, the result is 0, never negative. The diamond, friend point and experience
	 * getters below follow the same rule.
	 */
	public long getPVPGainedCoin(){
		long temp = 0;
		if(update_player != null){
			temp = update_player.getCoin()-ItemManager.getInstance().getCoin();
			if( temp > 0 ){
				return temp;
			}
		}
		return 0;
	}
	
	public long getPVPGainedDiamond(){
		long temp = 0;
		if(update_player != null){
			temp = update_player.getDiamond()-ItemManager.getInstance().getDiamond();
			if( temp > 0 ){
				return temp;
			}
		}
		return 0;
	}
	
	public long getPVPGainedFriendPoint(){
		long temp = 0;
		if(update_player != null){
			temp = update_player.getFriendPoint()-ItemManager.getInstance().getFriendPoint();
			if( temp > 0 ){
				return temp;
			}
		}
		return 0;
	}
	
	public long getPVPGainedExp(){
		long temp = 0;
		if(update_player != null){
			temp = update_player.getExpTotal()-ItemManager.getInstance().getExpTotal();
			if( temp> 0 ){
				return temp;
			}
		}
		return 0;
	}
	
	public void setResult(long total_expr, long total_coin,
			ArrayList<AtkReward> reward_list) {
		this.total_expr = total_expr;
		this.total_coin = total_coin;
		LogUtils.out("reward:\n-----------coin:"+total_coin+"\n-----------expr:"+total_expr);
		// Resetting the hero totals keeps a second call from adding onto the first call's sums.
		this.total_hero_exp = 0;
		this.total_hero_coin = 0;
		this.total_hero_card = 0;
		this.reward_list = reward_list;
		if(reward_list != null){
			int size = reward_list.size();
			for(int idx=0; idx<size; idx++){
				AtkReward reward = reward_list.get(idx);
				// Type 1 adds its count to hero coin, type 2 adds to hero experience, and type 3
				// adds one card whatever its count; any other type is ignored. Example: (1,50),
				// (2,30), (3,5), (3,1) gives coin 50, experience 30 and 2 cards.
				if(reward.type == 1){
					this.total_hero_coin += reward.count;
				}
				else if(reward.type == 2){
					this.total_hero_exp += reward.count;
				}
				else if(reward.type == 3){
					this.total_hero_card ++;
				}
			}
		}
		LogUtils.out("-----------hero card:"+this.total_hero_card);
		LogUtils.out("-----------hero coin:"+this.total_hero_coin);
		LogUtils.out("-----------hero expr:"+this.total_hero_exp);
		LogUtils.out("");
	}
	public long getTotalExp(){
		// Battle experience plus the hero experience summed from the reward list.
		return this.total_expr + this.total_hero_exp;
	}
	public long getTotalCoin(){
		return this.total_coin + this.total_hero_coin;
	}
	public int getTotaCard(){
		return this.total_hero_card;
	}
	
	public ArrayList<AtkReward> getRewardList(){
		return this.reward_list;
	}
	
	public void setStepResult(long total_expr, long total_coin,
			ArrayList<AtkReward> reward_list) {
		this.step_total_expr = total_expr;
		this.step_total_coin = total_coin;
		this.step_reward_list = reward_list;
		// Only the card count restarts at zero; coin and experience start from the totals passed
		// in.
		this.step_total_card = 0;
		LogUtils.out("step reward:\n-----------coin:"+total_coin+"\n-----------expr:"+total_expr);
		if(reward_list != null){
			int size = reward_list.size();
			for(int idx=0; idx<size; idx++){
				AtkReward reward = reward_list.get(idx);
				if(reward.type == 1){
					// Example: a total_coin of 100 with a reward (1,20) leaves step coin at 120,
					// whereas setResult would keep the two apart and add them only in
					// getTotalCoin.
					this.step_total_coin += reward.count;
				}
				else if(reward.type == 2){
					this.step_total_expr += reward.count;
				}
				else if(reward.type == 3){
					this.step_total_card ++;
				}
			}
		}
		LogUtils.out("-----------step hero card:"+this.step_total_card);
		LogUtils.out("-----------step hero coin:"+this.step_total_coin);
		LogUtils.out("-----------step hero expr:"+this.step_total_expr);
		LogUtils.out("");
	}
	public long getStepExp(){
		return this.step_total_expr;
	}
	public long getStepCoin(){
		return this.step_total_coin;
	}
	public int getStepCard(){
		return this.step_total_card;
	}
	
	public ArrayList<AtkReward> getStepRewardList(){
		return this.step_reward_list;
	}
}
