package com.quavetia.app.transfer.page.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obmeza.app.clone.R;
import com.quavetia.app.AppHost;
import com.quavetia.app.base.bo.product.AppProduct;
import com.quavetia.app.base.enums.CashPayType;
import com.quavetia.app.base.errors.BizException;
import com.quavetia.app.base.user.service.UserServer;
import com.quavetia.app.base.user.view.LoginActivity;
import com.quavetia.app.transfer.MainActivity;
import com.quavetia.app.transfer.bo.OrderPayInfo;
import com.quavetia.app.transfer.bo.OrderStartInfo;
import com.quavetia.app.transfer.busyness.device.DeviceAuthManager;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.enums.AuthType;
import com.quavetia.app.transfer.page.session.ActivitySession;
import com.quavetia.app.transfer.page.uc.OrderHistoryActivity;
import com.quavetia.app.transfer.repo.SessionRepo;
import com.quavetia.app.transfer.service.transfer.TransferService;
import com.quavetia.app.transfer.utils.PayOrderUtil;
import com.quavetia.app.transfer.utils.SecurityUtil;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.backend.BackendStandIn;

/**
 * Issue 9: the paid-feature gate, the unlock screen and the order history, behind the purchase
 * check. The stand-in cannot sign start params, accounts or device authorisation, so nothing is
 * ever unlocked; the one exception to "no paid state" is a stand-in order set paid below.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseGateTest {
    /**
     * Shared by every test in the class. Its orders map is counted to prove no order was placed,
     * and written to set an order's state.
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() {
        backend = AppHost.backend();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when an assertion fails, so the host is shut down between tests
        // either way.
        AppHost.shutDown();
    }

    @Test
    public void paidTileWithoutUnlockOpensUnlockScreenAndSendsNothing() {
        // Gives the dashboard list a row to open; the gate is reached before any link to the peer
        // is needed.
        storeSession("peer-1");
        MainActivity main = mainScreen();
        main.findViewById(R.id.navigation_dashboard).performClick();
        // Polls until the list exists and has a row, because getChildAt(0) on an empty list
        // returns null and the click would throw.
        AppHost.waitFor(() -> main.findViewById(R.id.session_list) != null
                && ((RecyclerView) main.findViewById(R.id.session_list)).getChildCount() > 0);
        ((RecyclerView) main.findViewById(R.id.session_list)).getChildAt(0).performClick();
        // The row click starts the session screen, and AppHost.follow() hands it back.
        ActivitySession session = AppHost.follow();

        session.findViewById(R.id.input_object_switch).performClick();
        AppHost.idle();
        session.findViewById(R.id.input_obj_1_3).performClick();            // "应用"
        AppHost.idle();
        // Keeps the request so the picker's result can later be delivered to the session under the
        // same request intent.
        ShadowActivity.IntentForResult pick = shadowOf(session).getNextStartedActivityForResult();
        Activity picker = AppHost.follow();
        AppHost.waitFor(() -> ((RecyclerView) picker.findViewById(R.id.recyclerview)).getChildCount() > 0);
        picker.findViewById(R.id.btn_select_all).performClick();
        AppHost.idle();
        picker.findViewById(R.id.btn_select_sure).performClick();
        AppHost.idle();
        // The picker must finish with RESULT_OK, or the session would never reach the purchase
        // check.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Robolectric does not route results between activities by itself, so the picker's result
        // intent is fed into the session by hand.
        shadowOf(session).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppHost.idle();
        // Instead of a send, the gate starts ActivityAuthorizeGuide; the repo and view-model lists
        // are both checked, so nothing was stored or queued.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ActivityAuthorizeGuide.class.getName(), next.getComponent().getClassName());
        assertTrue(SessionRepo.get().getMessageList("peer-1").isEmpty());
        assertTrue(session.vModelSession.getMessageList().isEmpty());
    }

    @Test
    public void unlockScreenIsLockedAsksSignInAndHasNoProduct() {
        int orders = backend.orders.size();
        userTab().findViewById(R.id.opt_bar_1).performClick();
        ActivityAuthorizeGuide guide = AppHost.follow();
        AppHost.waitFor(() -> "找不到解锁产品\n请重新进入解锁页面".equals(errorTip(guide)));
        assertTrue(guide.findViewById(R.id.price_back).isShown());           // locked look
        assertFalse(guide.findViewById(R.id.unlocked_tip).isShown());
        closeErrorTip(guide);

        // VIP row: the agreement first, then sign-in, since no one is signed in
        guide.findViewById(R.id.auth_type_user_layout).performClick();
        AppHost.idle();
        // The agreement dialog is found under the tag "tag"; agreeing is what lets the VIP row
        // continue to sign-in.
        Fragment agreement = guide.getSupportFragmentManager().findFragmentByTag("tag");
        agreement.getView().findViewById(R.id.agreement_btn_agree).performClick();
        AppHost.idle();
        ShadowActivity.IntentForResult login = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The guide asks for the login result under request code 1000.
        assertEquals(1000, login.requestCode);

        // device row: no signed product, so no order
        guide.findViewById(R.id.auth_type_device_layout).performClick();
        AppHost.idle();
        assertEquals("找不到解锁产品\n请重新进入解锁页面", errorTip(guide));
        // No "order-dialog" fragment means the device row stopped before any payment choice.
        assertNull(guide.getSupportFragmentManager().findFragmentByTag("order-dialog"));
        assertEquals(orders, backend.orders.size());
    }

    @Test
    public void orderHistoryRechecksAtStandInAndUnlocksNothing() {
        refusedPhoneSignIn("13700137000");             // the kept token lets DTServer.buyVip place orders
        // Start time 1000 against 2000 makes this aliPay order the older one, so history shows it
        // second, at index 1.
        OrderPayInfo older = recordOrder(CashPayType.aliPay, 1000L);
        recordOrder(CashPayType.wx, 2000L);

        userTab().findViewById(R.id.opt_bar_5).performClick();
        OrderHistoryActivity history = AppHost.follow();
        RecyclerView rows = history.findViewById(R.id.history_list);
        AppHost.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("微信支付：", text(rows.getChildAt(0), R.id.cash_pay_type));   // newest first
        View row = rows.getChildAt(1);
        assertEquals("VIP解锁", text(row, R.id.prod_name));
        // The product was built with price 980, and the row shows it divided by 100 as "9.8".
        assertEquals("9.8", text(row, R.id.order_price));
        assertEquals("支付中", text(row, R.id.order_pay_state));

        // unpaid at the stand-in: five checks, then the tip
        row.findViewById(R.id.btn_check_order_state).performClick();
        // waitFor covers all the repeated state checks, since the tip only appears after the last
        // one.
        AppHost.waitFor(() -> "订单未完成\n请检查支付或联系客服".equals(errorTip(history)));
        assertLocked();
        closeErrorTip(history);

        // a final state other than complete is not applied either
        backend.orders.get(older.getOrderId()).state = "completeCancelPay";
        row.findViewById(R.id.btn_check_order_state).performClick();
        AppHost.waitFor(() -> "订单未完成\n请检查支付或联系客服".equals(errorTip(history)));
        closeErrorTip(history);

        // paid (set by the test): the apply step gets an unsigned account and refuses it
        backend.orders.get(older.getOrderId()).state = "complete";
        row.findViewById(R.id.btn_check_order_state).performClick();
        // Even a paid order does not unlock, because the account the apply step receives is
        // unsigned and refused.
        AppHost.waitFor(() -> "获取解锁信息失败\n请重试".equals(errorTip(history)));
        assertLocked();
        // The row keeps its paying state and its check button, so the order can be checked again.
        assertEquals("支付中", text(row, R.id.order_pay_state));
        assertTrue(row.findViewById(R.id.btn_check_order_state).isShown());
    }

    @Test
    public void deviceOrderTheServerRefusesFailsWithItsMessage() {
        AppProduct unknown = new Gson().fromJson("{\"id\":0,\"name\":\"本机解锁\",\"price\":980}", AppProduct.class);
        int orders = backend.orders.size();
        // A fixed ANDROID_ID is written to secure settings before the device order is built.
        Settings.Secure.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        try {
            // blockingGet declares no checked exceptions, so BizException is unchecked and
            // surfaces here directly from the Single.
            PayOrderUtil.startOrder(DeviceAuthManager.get(AppHost.app()),
                    new OrderStartInfo(unknown, AuthType.device, CashPayType.wx)).blockingGet();
            fail("a refused order was placed");
        } catch (BizException refused) {
            assertEquals("商品不存在", refused.getMessage());     // the stand-in's message for the unlock screen's tip
        }
        assertEquals(orders, backend.orders.size());
        assertLocked();
    }

    /**
     * Three separate signals, one each for account, VIP and device, all of which must stay unset.
     */
    static void assertLocked() {
        assertNull(UserServer.get().getAccount());
        assertFalse(UserServer.get().isVip());
        assertFalse(DeviceAuthManager.get(AppHost.app()).isDeviceAuthorized());
    }

    /**
     * Hosts TransferService, then launches the app and taps the positive button of the launch tip;
     * that tap is what starts MainActivity.
     */
    static MainActivity mainScreen() {
        AppHost.hostService(TransferService.class);
        AppHost.launch().findViewById(R.id.tip_action_positive).performClick();
        return AppHost.follow();
    }

    /**
     * Waits until opt_bar_1 is shown, since the tab content appears only after the click has been
     * processed.
     */
    static MainActivity userTab() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.navigation_notifications).performClick();
        AppHost.waitFor(() -> main.findViewById(R.id.opt_bar_1) != null && main.findViewById(R.id.opt_bar_1).isShown());
        return main;
    }

    /** A stored session with a peer that is not there; the tile path never needs the link. */
    static void storeSession(String id) {
        // A loopback address and port 1 are enough here; the remote and local codes are stored as
        // base64 of SecurityUtil.aesEncode output.
        Session session = new Session();
        session.setSessionId(id);
        session.setRemoteDeviceName("Peer");
        session.setRemoteDeviceBrand("Brand");
        session.setRemoteDeviceModel("Model");
        session.setRemoteName("Peer-Brand-Model");
        session.setRemoteIpLast("127.0.0.1");
        session.setRemotePort(1);
        session.setRemoteCode(SecurityUtil.base64(SecurityUtil.aesEncode(null, "remote-code-0001".getBytes(StandardCharsets.UTF_8))));
        session.setLocalCode(SecurityUtil.base64(SecurityUtil.aesEncode(null, "local-code-00001".getBytes(StandardCharsets.UTF_8))));
        session.setLocalIpLast("127.0.0.1");
        session.setCreateTime(System.currentTimeMillis());
        session.setLastAccessTime(System.currentTimeMillis());
        SessionRepo.get().insertSession(session);
    }

    /** A VIP order placed as the unlock screen does (PayOrderUtil) and recorded as startPay does. */
    static OrderPayInfo recordOrder(CashPayType payType, long startTime) {
        // Product id 7 priced 980, the VIP product whose price later shows as "9.8".
        AppProduct product = new Gson().fromJson("{\"id\":7,\"name\":\"VIP\",\"price\":980}", AppProduct.class);
        OrderPayInfo order = PayOrderUtil.startOrder(DeviceAuthManager.get(AppHost.app()),
                new OrderStartInfo(product, AuthType.user, payType)).blockingGet();
        // Overwritten after placing, so each test sets the history order itself instead of relying
        // on the clock.
        order.setStartTime(startTime);
        HistoryPayOrder history = new HistoryPayOrder();
        history.restore();
        history.saveOrder(order);
        return order;
    }

    /** A sign-in the app refuses still leaves it the stand-in's token (onAuthSuccess keeps it first). */
    static void refusedPhoneSignIn(String phone) {
        UserServer.get().requestPhoneCode(phone, "", null).blockingGet();
        try {
            // Expected to throw a NullPointerException; reaching the next line means an unsigned
            // account got through.
            UserServer.get().authByPhoneCode(phone, backend.codeFor(phone), null).blockingGet();
            fail("an unsigned account was accepted");
        } catch (NullPointerException refused) {
            // the mapper's null: LoginRepo refused the account
        }
    }

    /**
     * Returns null when no "error" dialog exists or its view is not yet created, so waitFor
     * predicates comparing against a tip just keep polling.
     */
    static String errorTip(FragmentActivity activity) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("error");
        if (dialog == null || dialog.getView() == null) return null;
        return text(dialog.getView(), R.id.error_message);
    }

    /** A tap on the error dialog closes it. */
    static void closeErrorTip(FragmentActivity activity) {
        // Expects the dialog to be present, and throws otherwise; the assertion then proves the
        // tap removed it.
        activity.getSupportFragmentManager().findFragmentByTag("error").getView().performClick();
        AppHost.idle();
        assertNull(errorTip(activity));
    }

    /**
     * Casts to TextView, so the id must name a text view inside parent.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
