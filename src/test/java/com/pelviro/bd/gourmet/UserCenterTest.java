/*
 * Drives the account screen, opened by the home's settings button, against the GameServer. open()
 * sets the shared center field that layer(), gone() and count() read, so it runs first. layer()
 * taps a button and requires the tagged layer it adds, and count() counts such layers among the
 * content view's children. The tests check the shown account, the single contact layer, the
 * nickname length rules and the grade's save and reload.
 */
package com.pelviro.bd.gourmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelviro.coll.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screen (UserCenterActivity) from the home's avatar: the user id, the nickname
 * (UserNickNameLayer, 1 to 5 characters), the grade (UserGradeLayer) and the contact (ContactLayer).
 */
public class UserCenterTest extends GourmetFlow {
    private UserCenterActivity center;

    private UserCenterActivity open() {
        enter();
        click(game.findViewById(R.id.main_setting));
        center = next(UserCenterActivity.class);
        return center;
    }

    /** Opens the layer that the button shows in the screen's own view, by its tag. */
    private View layer(int button, String tag) {
        click(center.findViewById(button));
        // The two-argument layer call here is the inherited lookup by tag, not this method.
        View layer = layer(center, tag);
        assertNotNull(layer);
        return layer;
    }

    private boolean gone(String tag) {
        return layer(center, tag) == null;
    }

    @Test
    public void theScreenShowsTheAccountAndTheContact() {
        open();
        assertEquals("u10001", text(center, R.id.user_account));
        assertEquals("小厨师", text(center, R.id.user_nickname));
        assertEquals("一年级", text(center, R.id.user_grade));
        View contact = layer(R.id.contact, "ContactLayer");
        assertNotNull(contact.findViewById(R.id.qrcode_img));
        // A second tap stacks no second layer.
        click(center.findViewById(R.id.contact));
        assertEquals(1, count("ContactLayer"));
        click(contact.findViewById(R.id.close));
        playUntil(() -> gone("ContactLayer"));
    }

    /** The layers tagged tag in the screen's content. */
    private int count(String tag) {
        ViewGroup content = center.findViewById(android.R.id.content);
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            // Only direct children of the content view are counted, matched by tag equality.
            n += tag.equals(content.getChildAt(i).getTag()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theNicknameTakesOneToFiveCharacters() {
        open();
        View layer = layer(R.id.user_nickname_btn, "UserNickNameLayer");
        EditText edit = layer.findViewById(R.id.user_nickname_edit);
        // The edit gets the current nickname some time after the layer opens, hence the wait.
        playUntil(() -> edit.getText().toString().equals("小厨师"));

        // An empty name and a six-character one are each refused with a toast before any request
        // is sent.
        edit.setText("");
        click(layer.findViewById(R.id.user_nickname_confirm));
        assertEquals("修改失败，名字不能为空", ShadowToast.getTextOfLatestToast());
        edit.setText("六个字的昵称");
        click(layer.findViewById(R.id.user_nickname_confirm));
        assertEquals("名字过长", ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls(HOST, "food/playerInfo/update/nickname").isEmpty());

        // Five characters is the longest name that passes.
        edit.setText("五个字昵称");
        click(layer.findViewById(R.id.user_nickname_confirm));
        assertEquals("五个字昵称", called("food/playerInfo/update/nickname").param("nickname"));
        idleUntil(() -> text(center, R.id.user_nickname).equals("五个字昵称"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A successful save closes the nickname layer.
        playUntil(() -> gone("UserNickNameLayer"));
    }

    @Test
    public void aPickedGradeIsSavedAndTheScreenReloadsIt() {
        open();
        // The count before the pick, so the reload can be told apart from the screen's first
        // request.
        int centers = server.calls(HOST, "food/playerInfo/getPlayerCenterInfo").size();
        View layer = layer(R.id.user_grade_btn, "UserGradeLayer");
        click(layer.findViewById(R.id.user_grade_3));
        // The picked third grade is sent as the string 3.
        assertEquals("3", called("food/playerInfo/saveGrade").param("grade"));
        // The screen asks the server for the grade again and shows its answer.
        called("food/playerInfo/getPlayerCenterInfo", centers + 1);
        idleUntil(() -> "年级设置成功".equals(ShadowToast.getTextOfLatestToast()));
        playUntil(() -> gone("UserGradeLayer"));
        // The shown grade comes from the reload's answer, not from the pick.
        idleUntil(() -> "三年级".equals(text(center, R.id.user_grade)));
    }
}
