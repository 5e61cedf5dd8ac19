/*
 * Callback for friend actions. manageFriend passes a friend with an integer action code, and
 * setFocusFriend passes a single friend.
 */
package com.ralvanix.cardgame.inter;

import com.ralvanix.cardgame.model.Friend;

public interface FriendManageListener {
	public void manageFriend(Friend f, int type);
	public void setFocusFriend(Friend f);
}
