/*
 * Drives MainActivity and the screens it opens, using AppFlow helpers to launch, click, take the
 * next started activity and fetch the latest dialog. launch(false) is used where the agreement
 * gate must show, and launch(true) where the menu must already be showing. Acceptance is kept in
 * stored values read through CUtils.getLongData, so it survives into the next launch. Started
 * activities are taken from the shadow application's queue, and each read removes one entry.
 */
package com.pelviro.coll.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.Gravity;

import com.pelviro.bd.gourmet.GourmetActivity;
import com.pelviro.bd.island.LandActivity;
import com.pelviro.bd.monkey.MonkeyActivity;
import com.pelviro.coll.app.layer.SimpleLayer;
import com.pelviro.coll.app.layer.VipDetailLayer;
import com.pelviro.coll.app.util.CUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's own screens from its start: the agreement gate, the two documents, the menu and the
 * screens it opens.
 */
public class ShellTest extends AppFlow {
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void theAppStartsAtTheAgreement() {
        // A fresh launch shows the confirm button and none of the menu's buttons.
        MainActivity main = launch(false);
        assertNotNull(main.findViewById(R.id.btn_confirm));
        assertNull(main.findViewById(R.id.btn_monkey));
    }

    @Test
    public void confirmBeforeReadingBothDocumentsShowsTheToastAndStays() {
        MainActivity main = launch(false);
        click(main.findViewById(R.id.button_xy));
        // Only the agreement document is opened and closed, so the privacy document is still
        // unread.
        click(next(ProtocolXYActivity.class).findViewById(R.id.close));

        click(main.findViewById(R.id.btn_confirm));
        assertEquals("请先阅读用户协议和隐私说明", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        assertNull(main.findViewById(R.id.btn_monkey));
        // The stored isProtocol value stays 0, so the next launch returns to the gate.
        assertEquals(0, CUtils.getLongData(app(), "isProtocol"));
    }

    @Test
    public void readingBothDocumentsThenConfirmEntersTheMenuForGood() {
        MainActivity main = launch(false);
        click(main.findViewById(R.id.button_xy));
        ProtocolXYActivity xy = next(ProtocolXYActivity.class);
        click(xy.findViewById(R.id.close));
        assertTrue(xy.isFinishing());
        click(main.findViewById(R.id.button_sm));
        click(next(ProtocolSMActivity.class).findViewById(R.id.close));

        click(main.findViewById(R.id.btn_confirm));
        assertNotNull(main.findViewById(R.id.btn_monkey));
        // Confirming also shows a SimpleLayer dialog on the menu.
        assertTrue(latestDialog() instanceof SimpleLayer);

        // The next launch goes straight to the menu.
        assertNotNull(launch(false).findViewById(R.id.btn_monkey));
    }

    @Test
    public void exitFinishes() {
        MainActivity main = launch(false);
        click(main.findViewById(R.id.btn_exit));
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachGameButtonStartsItsGame() {
        MainActivity main = launch(true);
        // The two arrays are parallel: button i must start games[i].
        int[] buttons = {R.id.btn_monkey, R.id.btn_island, R.id.btn_gourmet};
        Class<?>[] games = {MonkeyActivity.class, LandActivity.class, GourmetActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main.findViewById(buttons[i]));
            // getNextStartedActivity removes the entry it returns, so each pass sees only its own
            // start.
            assertEquals(games[i].getName(),
                    shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aGameStartsOnlyOnceThePhonePermissionIsGranted() {
        // The permission is denied before launch, so a game click has to ask for it first.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = launch(true);
        String[] perms = {Manifest.permission.READ_PHONE_STATE};

        click(main.findViewById(R.id.btn_monkey));
        // The request uses code 301; the callback below is called with that same code to act as
        // the user's answer.
        assertEquals(301, shadowOf(main).getLastRequestedPermission().requestCode);
        assertOnlyThePermissionWasAsked();

        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main.onRequestPermissionsResult(301, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MonkeyActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeniedPermissionShowsTheToastAndStartsNothing() {
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = launch(true);
        click(main.findViewById(R.id.btn_island));
        main.onRequestPermissionsResult(301, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("运行需要正确获得权限", ShadowToast.getTextOfLatestToast());
        assertOnlyThePermissionWasAsked();
    }

    /**
     * The first queued start must be the system's permission request and the queue must then be
     * empty, proving no game was started.
     */
    private static void assertOnlyThePermissionWasAsked() {
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(app()).getNextStartedActivity().getAction());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void theMenuOpensTheFeatureVipAndConnect() {
        MainActivity main = launch(true);
        // The menu launch has already shown a SimpleLayer, which close dismisses.
        SimpleLayer feature = (SimpleLayer) latestDialog();
        assertTrue(feature.isShowing());
        click(feature.findViewById(R.id.close));
        assertTrue(!feature.isShowing());

        click(main.findViewById(R.id.main_feature));
        // main_feature shows a new dialog instance, not the one closed above.
        assertTrue(latestDialog() != feature && latestDialog().isShowing());
        // Dialogs are dismissed so that the next latestDialog check sees only the next click's
        // dialog.
        dismissDialogs();

        click(main.findViewById(R.id.main_vip));
        assertTrue(latestDialog() instanceof VipDetailLayer);
        dismissDialogs();

        click(main.findViewById(R.id.main_connect));
        next(ConnectActivity.class);
    }

    @Test
    public void connectLinksToHelpAndBothDocuments() {
        ConnectActivity connect = start(ConnectActivity.class, null);
        click(connect.findViewById(R.id.button_go1));
        Activity help = next(HelpActivity.class);
        assertNotNull(help.findViewById(R.id.qrcode_img));
        click(help.findViewById(R.id.close));
        assertTrue(help.isFinishing());

        click(connect.findViewById(R.id.button_go2));
        next(ProtocolSMActivity.class);
        // Opening the privacy document from here also stores a nonzero isProtocolSM.
        assertTrue(CUtils.getLongData(app(), "isProtocolSM") != 0);
        click(connect.findViewById(R.id.button_go3));
        next(ProtocolXYActivity.class);
        assertTrue(CUtils.getLongData(app(), "isProtocolXY") != 0);

        click(connect.findViewById(R.id.close));
        assertTrue(connect.isFinishing());
    }
}
