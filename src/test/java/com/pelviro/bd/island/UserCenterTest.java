/*
 * Opens the user center from the home screen and checks the account, nickname and grade it shows,
 * and that edits to the nickname and grade are sent and then shown again. The first test goes
 * through the nickname, grade and contact layers in turn on one open center, and the second
 * overrides the center info so that no grade is set.
 */
package com.pelviro.bd.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.pelviro.bd.island.layer.ContactLayer;
import com.pelviro.bd.island.layer.UserCenterLayer;
import com.pelviro.bd.island.layer.UserGradeLayer;
import com.pelviro.bd.island.layer.UserNickNameLayer;
import com.pelviro.coll.app.R;

import org.junit.Test;

import stubs.GameServer;

/**
 * The user center from the home's main_setting: the account, the nickname, the grade and the
 * contact.
 */
public class UserCenterTest extends IslandFlow {
    private static final String ISLAND = GameServer.ISLAND;

    @Test
    public void theCenterShowsTheAccountAndSavesTheNicknameAndTheGrade() {
        enterIsland();
        tap(view(R.id.main_setting));
        UserCenterLayer center = layer(UserCenterLayer.class);
        assertEquals("2001", texts(center.findViewById(R.id.user_account)));
        assertEquals("player 1001", texts(center.findViewById(R.id.user_nickname)));
        // The grade label is filled only after the center info arrives, so it is awaited rather
        // than read at once.
        idleUntil(() -> "二年级".equals(texts(center.findViewById(R.id.user_grade))));

        tap(center.findViewById(R.id.user_nickname_btn));
        EditText edit = layer(UserNickNameLayer.class).findViewById(R.id.user_nickname_edit);
        assertEquals("player 1001", edit.getText().toString());
        edit.setText("岛主");
        // The new name goes out through update/nickname, and the center's label changes without
        // the center being reopened.
        tap(layer(UserNickNameLayer.class).findViewById(R.id.user_nickname_confirm));
        idleUntil(() -> "修改成功".equals(toast()));
        assertEquals("岛主", server.calls(ISLAND, "island/playerInfo/update/nickname").get(0).param("nickname"));
        // 34: the center shows the new name.
        idleUntil(() -> "岛主".equals(texts(center.findViewById(R.id.user_nickname))));

        // The center-info calls are counted before the grade is chosen, so the test can show that
        // saving grade 3 causes exactly one more fetch.
        int centerCalls = server.calls(ISLAND, "island/playerInfo/getPlayerCenterInfo").size();
        tap(center.findViewById(R.id.user_grade_btn));
        tap(layer(UserGradeLayer.class).findViewById(R.id.user_grade_3));
        idleUntil(() -> "年级设置成功".equals(toast()));
        assertEquals("3", server.calls(ISLAND, "island/playerInfo/saveGrade").get(0).param("grade"));
        // 34: the center asks for the grade again and shows it.
        idleUntil(() -> "三年级".equals(texts(center.findViewById(R.id.user_grade))));
        assertEquals(centerCalls + 1, server.calls(ISLAND, "island/playerInfo/getPlayerCenterInfo").size());

        tap(center.findViewById(R.id.contact));
        assertNotNull(layer(ContactLayer.class).findViewById(R.id.qrcode_img));
    }

    @Test
    public void aPlayerWithoutAGradeSeesItUnset() {
        // The center info holds a grade object whose own grade is null, which the center shows as
        // 未设置.
        server.override(ISLAND, "island/playerInfo/getPlayerCenterInfo", GameServer.envelope("200", "ok",
                GameServer.obj("grade", GameServer.obj("grade", null))));
        enterIsland();
        tap(view(R.id.main_setting));
        // The test waits for a second center-info call and then allows 100 ms more, so the answer
        // has been applied before the label is read.
        idleUntil(() -> server.calls(ISLAND, "island/playerInfo/getPlayerCenterInfo").size() == 2);
        elapse(100);
        assertEquals("未设置", texts(layer(UserCenterLayer.class).findViewById(R.id.user_grade)));
    }
}
