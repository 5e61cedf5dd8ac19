/*
 * Holds one player entry in the friend list: id, name, total experience, last login time and main
 * hero. An entry can be built from plain values, from a CCFriend protobuf message, or as a random
 * placeholder around a given card index. Level and login date are derived on demand rather than
 * stored.
 */
package com.ralvanix.cardgame.model;

import com.badlogic.gdx.math.MathUtils;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Friend
{

	public boolean is_friend = false;
	private String user_id;
	private String user_name;
	private long exp_total;
	private long last_login;
	private Hero hero_main;
	
	public int friend_point; 
	
	public Friend(String name, String friend_id, long exp, Hero main_hero)
	{
		user_id = friend_id;
		user_name = name;
		exp_total = exp;
		hero_main = main_hero;
	}
	
	public Friend(CardProto.CCFriend ff){
		user_id = ff.getUserId();
		user_name = ff.getUserName();
		exp_total = ff.getExpTotal();
		last_login = ff.getLastLogin();
		hero_main = new Hero(ff.getHeroMain());
	}
	
	public Friend(int main_hero_card_index){
		// The same random suffix, 101 to 999 inclusive, is used in both id and name, so a
		// placeholder's id and name match.
		int ii = MathUtils.random(101, 999);
		user_id = "studentx" + ii;
		user_name = "player" + ii;
		exp_total = MathUtils.random(1000);
		last_login = 0;
		hero_main = new Hero(main_hero_card_index);
	}
	
	public boolean getIsFriend(){
		return is_friend;
	}
	
	public void setIsFriend(boolean is){
		this.is_friend = is;
	}
	
	public String getFriendId()
	{
		return user_id;
	}
	
	public String getFriendName(){
		return user_name;
	}
	
	public int getLevel(){
		
		LogUtils.out("===friend exp: " + user_id + "  "+exp_total);
		
		// The level is recomputed from total experience on every call.
		return ItemManager.getLevelFromExp(exp_total);
	}
	
	public long getTotalExp(){
		return exp_total;
	}
	
	public String getLastLoginTime()
	{
		// last_login is read as epoch milliseconds and formatted as a date in the default time
		// zone; the placeholder value 0 shows the epoch day.
		Date tt = new Date(last_login);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(tt);		
	}
	
	public long getLoginTime(){
		return last_login;
	}
	
	public Hero getMainHero()
	{
		return hero_main;
	}
	
	@Override
	public String toString() {
		return "===id:" + user_id + " user_name:" + user_name;
	}

}
