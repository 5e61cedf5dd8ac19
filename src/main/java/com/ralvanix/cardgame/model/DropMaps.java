/*
 * Pairs a direct flag, true by default, with an integer list that starts empty and is filled by
 * its users.
 */
package com.ralvanix.cardgame.model;

import java.util.ArrayList;
import java.util.List;

public class DropMaps {
	public boolean direct = true;
	public List<Integer> map_drop_list = new ArrayList<Integer>();
}
