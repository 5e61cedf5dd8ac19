/*
 * Keeps a line-up as hero ids: one captain id and five member slots, plus an optional friend held
 * as a Hero. Ids are looked up through the ItemManager singleton on every read, so the leader and
 * combat totals follow current hero data. setMember(long, int) refuses an id already in another
 * slot, and setCaptain removes the captain from the member slots.
 */
package com.ralvanix.cardgame.model;

import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.util.List;

public class Team {
    public boolean is_friend;

    private long captain_id;
    /**
     * -1 marks an empty slot, but the no-argument constructor leaves zeros. The totals treat both
     * as empty because they only count ids above 0.
     */
    private long member_id[] = new long[5];

    private int team_index;
    private String friend_doodle_id;
    private Hero friend;

    public Team() {

    }

    /**
     * Copies the captain and members only, not the friend. A null source leaves everything at its
     * defaults, the index included.
     */
    public Team(Team team, int team_index) {
        if (team != null) {
            this.captain_id = team.captain_id;
            for (int i = 0; i < 5; i++) {
                member_id[i] = team.member_id[i];
            }
            this.team_index = team_index;
        }
    }

    /**
     * Slots are cleared to -1 first, so those past the message's member count stay empty. Members
     * beyond five are ignored.
     */
    public Team(CardProto.CCTeam team) {
        captain_id = team.getCaptain().getHeroId();
        team_index = team.getTeamIndex();
        LogUtils.out("captain id:" + captain_id);
        clearMember();
        int size = team.getMemberCount();
        for (int i = 0; i < size && i < 5; i++) {
            member_id[i] = team.getMember(i).getHeroId();
        }
        if (team.hasFriend()) {
            friend = new Hero(team.getFriend());
        } else {
            friend = null;
        }
    }

    public void clearMember() {
        for (int i = 0; i < 5; i++) {
            member_id[i] = -1;
        }
    }

    /**
     * Adds the leader value of the captain and of every member id above 0 that resolves to a hero.
     * For example, a captain with 10 plus members with 5 and 7 gives 22. The friend is not
     * counted.
     */
    public int getTotalLeaderPoint() {
        int leader_point = 0;
        Hero captain = getCaptain();
        if (captain != null) {
            leader_point += captain.leader;
        }

        if (member_id != null) {
            for (int i = 0; i < member_id.length; i++) {
                if (member_id[i] > 0) {
                    Hero	hh = ItemManager.getInstance().getHeroById(member_id[i]);
                    if (hh != null) {
                        leader_point += hh.leader;
                    }
                }
            }
        }
        return leader_point;
    }

    /**
     * Same walk as getTotalLeaderPoint, but sums Utils.getCombat(hp_total, atk) instead.
     */
    public long getTeamCombat() {
        long combat = 0;
        Hero captain = getCaptain();
        if (captain != null) {
            combat += Utils.getCombat(captain.hp_total, captain.atk);
        }

        if (member_id != null) {
            for (int i = 0; i < member_id.length; i++) {
                if (member_id[i] > 0) {
                    Hero	hh = ItemManager.getInstance().getHeroById(member_id[i]);
                    if (hh != null) {
                        combat += Utils.getCombat(hh.hp_total, hh.atk);
                    }
                }
            }
        }
        return combat;
    }

    /**
     * An id unknown to ItemManager becomes -1, meaning no captain. A valid captain is cleared from
     * the member slots so no hero is counted twice.
     */
    public void setCaptain(long hero_id) {
        captain_id = hero_id;
        if (captain_id != -1 && ItemManager.getInstance().getHeroById(captain_id) == null) {
            captain_id = -1;
        }

        if (captain_id != -1) {
            for (int i = 0; i < member_id.length; i++) {
                if (member_id[i] != -1 && member_id[i] == captain_id) {
                    member_id[i] = -1;
                }
            }
        }
    }

    public Hero getCaptain() {
        return captain_id == -1 ? null : ItemManager.getInstance().getHeroById(captain_id);
    }

    public long getCaptainId() {
        return captain_id;
    }

    public Team arrangeTeam() {
        Utils.arrangeTeamHeroPos(this);
        return this;
    }

    /**
     * Keeps the result of clone().init() rather than the passed hero. Null clears the friend but
     * still stores the doodle id and the flag.
     */
    public void setFriend(Hero friend, String doodle_id, boolean is_friend) {
        this.is_friend = is_friend;
        friend_doodle_id = doodle_id;
        if (friend == null) {
            this.friend = null;
        } else {
            this.friend = friend.clone().init();
        }
    }

    public Hero getFriend() {
        return friend;
    }

    public String getFriendDoodleId() {
        return friend_doodle_id;
    }

    public void setTeamIndex(int team_index) {
        this.team_index = team_index;
    }

    public int getTeamIndex() {
        return team_index;
    }

    /**
     * Returns the live array, so writes through it change the team and bypass the duplicate check.
     */
    public long[] getMember() {
        return member_id;
    }

    public void protectMember() {
        if (member_id != null) {
            ItemManager im = ItemManager.getInstance();
            for (int i = 0; i < member_id.length; i++) {
                im.protectHero(member_id[i], 2);
            }
        }
    }

    /**
     * Slots follow list positions, and null entries stay -1. More than five entries throws
     * ArrayIndexOutOfBoundsException, and duplicates are not checked.
     */
    public void setMember(List<Hero> member) {
        clearMember();
        if (member != null) {
            for (int i = 0; i < member.size(); i++) {
                Hero hh = member.get(i);
                if (hh != null) {
                    member_id[i] = hh.hero_id;
                }
            }
        }
    }

    /**
     * Returns false, leaving the array unchanged, for an index outside 0..4 or an id held by
     * another slot. With slot 0 holding 7, setMember(7,1) fails but setMember(7,0) succeeds.
     */
    public boolean setMember(long id, int index) {
        boolean		ok = true;

        if (index < 0 || index >= member_id.length) {
            ok = false;
        } else if (id != -1) {
            for (int i = 0; i < member_id.length; i++) {
                if (i != index && member_id[i] == id) {
                    return false;
                }
            }

            member_id[index] = id;
        } else {
            member_id[index] = -1;
        }

        return ok;
    }

    public long getMemeber(int index) {
        if (index < 0 || index >= member_id.length) {
            return -1;
        } else {
            return member_id[index];
        }
    }

    /**
     * Returns the index-th resolvable member, counting from 1 and skipping empty or unknown slots.
     * With slots [-1,4,9,-1,-1] where 4 and 9 resolve, index 2 gives hero 9 and index 0 or 1 gives
     * hero 4. Index 5 falls back to the last one found, 9, and finding none gives null.
     */
    public Hero getMemberHero(int index) {
        Hero hh = null;
        int	i = 0;
        int count = 0;

        for (i = 0, count = 0; i < member_id.length; i++) {
            Hero tmp_hh = ItemManager.getInstance().getHeroById(member_id[i]);
            if (tmp_hh != null) {
                hh = tmp_hh;
                count += 1;
                if (count >= index) {
                    break;
                }
            }
        }

        return hh;
    }

    public void getMember(long[] mem_copy) {
        if (mem_copy != null) {
            for (int i = 0; i < 5 && i < mem_copy.length; i++) {
                mem_copy[i] = member_id[i];
            }
        }
    }

    /**
     * Copies up to five ids and pads the rest with -1; null empties every slot.
     */
    public void setMember(long mem[]) {
        if (mem == null) {
            for (int i=0; i<5; i++) {
                member_id[i] = -1;
            }
        } else {
            int i;
            for (i=0; i<mem.length && i<5; i++) {
                member_id[i] = mem[i];
            }
            for (; i<5; i++) {
                member_id[i] = -1;
            }
        }
    }
}
