/*
 * Loads the pay screen with different pay-type lists from the stub server and checks how they are
 * offered. One or two types fill the icon slots, and picking one opens a QR code of that type.
 * Three types go through a list whose confirm needs a checked row, and the list survives
 * recreation. An empty list toasts and closes the screen.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalretro.sdk.xunpay.R;
import com.jalretro.sdk.xunpay.XunPayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.pay.ui.PayListFragment;
import app.pay.ui.QRFragment;

/** One or two pay types as icons, three or more through PayListFragment, none closes. */
public class PayTypeChoiceTest extends PayFlow {
    @Test
    public void oneOrTwoTypesShowAsIcons() throws Exception {
        // A single type 2 fills only the first slot, with the second slot and the list button
        // gone.
        server.setPayTypes(2);
        startPayAndLoad();
        assertEquals(View.GONE, visibility(R.id.select_payments));
        assertEquals(View.GONE, visibility(R.id.payment_ways_2));
        assertEquals(R.drawable.pay_icon_wechat, icon(R.id.payment_ways_1));
        destroyActivities();

        // With types 1 and 2 the slots follow the server's order, and clicking the second opens a
        // QR code of type 2.
        server.setPayTypes(1, 2);
        startPayAndLoad();
        assertEquals(R.drawable.pay_icon_alipay, icon(R.id.payment_ways_1));
        assertEquals(R.drawable.pay_icon_wechat, icon(R.id.payment_ways_2));
        click(R.id.payment_ways_2);
        idleUntil(() -> qrView() != null && qrView().qrBitmap != null);
        assertEquals(2, qrView().payType);
    }

    @Test
    public void threeTypesAreChosenFromTheList() throws Exception {
        server.setPayTypes(1, 2, 1); // the SDK names and draws types 1 and 2
        startPayAndLoad();
        // Three types hide the icon row, so the choice goes through select_payments.
        assertEquals(View.GONE, visibility(R.id.payment_ways));
        click(R.id.select_payments);
        idleUntil(() -> shown(R.id.pay_list));
        PayListFragment list = (PayListFragment) pay.getSupportFragmentManager().findFragmentById(R.id.qr_fragment);
        ListView rows = list.payList;
        assertEquals(3, rows.getAdapter().getCount());

        // With no row checked confirm does nothing, and cancel hides the list and shows the order
        // layout again.
        click(R.id.confirm_button); // nothing checked yet: ignored
        click(R.id.cancel_button);
        idleUntil(list::isHidden);
        assertTrue(shown(R.id.sub_order_layout));

        click(R.id.select_payments);
        idleUntil(() -> shown(R.id.pay_list));
        list = (PayListFragment) pay.getSupportFragmentManager().findFragmentById(R.id.qr_fragment);
        // Row index 1 is the second type in the server's list, type 2, which the QR view then
        // carries.
        list.payList.setItemChecked(1, true);
        click(R.id.confirm_button);
        idleUntil(() -> qrView() != null && qrView().qrBitmap != null);
        assertTrue(pay.getSupportFragmentManager().findFragmentById(R.id.qr_fragment) instanceof QRFragment);
        assertEquals(2, qrView().payType);
        assertFalse(shown(R.id.pay_list));
    }

    @Test
    public void theListComesBackWhenTheScreenIsRecreated() throws Exception {
        server.setPayTypes(1, 2, 1);
        startPayAndLoad();
        click(R.id.select_payments);
        idleUntil(() -> shown(R.id.pay_list));
        XunPayActivity again = recreatePay();
        assertNotSame(pay, again);
        PayListFragment list = (PayListFragment) again.getSupportFragmentManager().findFragmentById(R.id.qr_fragment);
        assertEquals(3, list.payList.getAdapter().getCount());
    }

    @Test
    public void noTypeToastsAndCloses() throws Exception {
        // An empty type list ends the screen with a toast instead of offering any choice.
        server.setPayTypes();
        startPayAndLoad();
        assertTrue(pay.isFinishing());
        assertEquals("暂无可用的支付方式", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Gives the resource id the ImageView's drawable was created from, read through Robolectric's
     * shadow.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) pay.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
