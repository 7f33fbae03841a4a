/*
 * A process-wide singleton holding two separate friend collections: an ordered list of numeric ids
 * with no duplicates, and a map of friend users keyed by string id. Nothing here links the two, so
 * callers keep them consistent.
 */
package com.pelviro.bd.gourmet.manager;

import com.pelviro.bd.gourmet.model.CFriendUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendManager {
    private List<Integer> mFriendIds;
    private Map<String, CFriendUser> mMapFriends;

    private static class SingletonHolder {
        private static FriendManager instance = new FriendManager();
    }

    public static FriendManager getInstance() {
        return SingletonHolder.instance;
    }


    private FriendManager() {
        mFriendIds = new ArrayList<>();
        mMapFriends = new HashMap<>();
    }

    public boolean putFriendId(Integer id) {
        // indexOf compares with equals, so a different Integer with the same value counts as a
        // duplicate and returns false.
        int index = mFriendIds.indexOf(id);
        if (index < 0) {
            mFriendIds.add(id);
            return true;
        }
        return false;
    }

    public void removeFriendId(Integer id) {
        int index = mFriendIds.indexOf(id);
        if (index >= 0) {
            mFriendIds.remove(index);
        }
    }

    public List<Integer> getFriendIds() {
        // The live list is returned, so caller changes alter the stored ids.
        return mFriendIds;
    }


    public void putFriend(String id, CFriendUser friend) {
        mMapFriends.put(id, friend);
    }

    public void removeFriend(String id) {
        mMapFriends.remove(id);
    }

    public CFriendUser getFriend(String id) {
        return mMapFriends.get(id);
    }
}
