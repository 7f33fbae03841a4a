package com.pelviro.bd.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.pelviro.bd.island.view.CustomDialog;
import com.pelviro.coll.app.R;

import org.junit.Test;

/**
 * The instance list and a run on the map, from the menu's island button.
 */
public class RunTest extends IslandPlay {

    @Test
    public void theTaskListAsksTheGradeFirstThenStartsARunOrOffersGems() {
        View tasks = taskList();
        assertEquals("开通特权每日免费3次", texts(tasks.findViewById(R.id.task_free_tip)).replace("|", ""));
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.task_vip_take).getVisibility());
        assertTrue(texts(tasks), texts(tasks).contains("迷雾森林|") && texts(tasks).contains("火山岛|50|"));

        closeGuideAndChooseGrade();
        assertEquals(1, server.calls(ISLAND, "island/playerGuide/saveGuide").size());
        assertEquals("3", server.calls(ISLAND, "island/playerInfo/saveGrade").get(0).param("grade"));

        ListView list = tasks.findViewById(R.id.listView);
        tapRow(list, 2);
        CustomDialog gems = (CustomDialog) latestDialog();
        assertTrue(texts(gems.getWindow().getDecorView()).contains("宝石不足"));
        click(gems.findViewById(R.id.btn_confirm));
        next(PurchaseActivity.class);

        tapRow(list, 1);
        RiskActivity risk = next(RiskActivity.class);
        assertEquals(1, risk.getIntent().getIntExtra("playerInstanceId", 0));
    }
}
