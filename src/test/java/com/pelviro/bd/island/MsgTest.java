/*
 * Opens the friend messages from the home's main_msg and checks that the list shows both friends'
 * words, each with its time, while the empty text stays hidden.
 */
package com.pelviro.bd.island;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.pelviro.bd.island.layer.MsgLayer;
import com.pelviro.coll.app.R;

import org.junit.Test;

/**
 * The friend messages from the home's main_msg.
 */
public class MsgTest extends IslandFlow {
    @Test
    public void theMessagesListTheFriendsWords() {
        enterIsland();
        tap(view(R.id.main_msg));
        MsgLayer msgs = layer(MsgLayer.class);
        ListView list = msgs.findViewById(R.id.listView);
        // The list fills once the messages arrive, so it is polled until two data rows exist.
        idleUntil(() -> rows(list) == 2);
        assertEquals(View.INVISIBLE, msgs.findViewById(R.id.txt_empty).getVisibility());
        // A row's texts are joined with spaces: the words, then the time.
        assertEquals("小明给你点了赞 2026-12-01 10:00", texts(row(list, "小明")));
        assertEquals("你的宠物很可爱 2026-12-02 11:30", texts(row(list, "宠物")));
    }
}
