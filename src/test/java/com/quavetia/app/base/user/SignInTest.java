/*
 * Drives sign-in through the real screens under Robolectric, with AppHost launching and following
 * activities and one BackendStandIn answering requests. Helpers reach the login screen (userTab,
 * loginScreen), start phone or WeChat sign-in, read the "error" dialog, capture the backend's
 * request log and forge WeChat's installation and reply intent. Tests chain them, then assert on
 * dialog text, started intents, backend state and UserServer. The backend is shared by the whole
 * class, and each test uses its own phone number.
 */
package com.quavetia.app.base.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeza.app.clone.R;
import com.obmeza.app.clone.wxapi.WXEntryActivity;
import com.quavetia.app.AppHost;
import com.quavetia.app.base.consts.Configs;
import com.quavetia.app.base.third.ThirdAbility;
import com.quavetia.app.base.third.wx.WxCBLogin;
import com.quavetia.app.base.user.service.UserServer;
import com.quavetia.app.base.user.view.LoginActivity;
import com.quavetia.app.base.user.view.PhoneLoginFragment;
import com.quavetia.app.base.user.view.PhoneLoginVerifyActivity;
import com.quavetia.app.transfer.MainActivity;
import com.quavetia.app.transfer.page.uc.UserInfoActivity;
import com.quavetia.app.transfer.service.transfer.TransferService;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import stubs.backend.BackendStandIn;

/**
 * Issue 8: sign-in from the User tab against the backend stand-in. The stand-in cannot sign an
 * account (SafeData), so every sign-in ends in the app's own refusal and the user stays signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Set once in startBackend; tests and helpers such as refusedPhoneSignIn read issued codes,
     * accounts and tokens from it.
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() {
        backend = AppHost.backend();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails; each test launches the app again through its helpers.
        AppHost.shutDown();
    }

    @Test
    public void phoneSignInSendsCodeAndRefusesUnsignedAccount() throws Exception {
        LoginActivity login = loginScreen();
        tile(login, 1).performClick();                              // "其他手机号"
        // Idling lets the tile click's screen change land before the phone field is looked up.
        AppHost.idle();
        EditText phone = login.findViewById(R.id.login_input_phone);

        // Ten digits with the agreement unticked: the expected result is the format error, and the
        // captured log must hold no verify request.
        phone.setText("1380013800");
        String requests = standInRequests(() -> {
            login.findViewById(R.id.phone_login_btn).performClick();
            AppHost.idle();
        });
        assertEquals("手机号格式错误", errorTip(login));
        assertFalse(requests.contains("/api/user/auth/phone/verify"));   // nothing was sent

        ((CheckBox) login.findViewById(R.id.contract_check_btn)).setChecked(true);
        // Eleven digits with the agreement ticked pass the checks, so the click opens the verify
        // screen that follow() returns.
        phone.setText("13800138000");
        login.findViewById(R.id.phone_login_btn).performClick();
        PhoneLoginVerifyActivity verify = AppHost.follow();
        // codeFor gives the code the backend issued for this number; null would mean the code
        // request never reached it.
        String code = backend.codeFor("13800138000");
        assertNotNull(code);

        // Each of the six boxes takes one character; for a code 123456, i = 2 puts "3" in the
        // third box. The code needs at least six characters or substring throws.
        for (int i = 0; i < 6; i++) {
            EditText box = verify.codeBoxList.get(i);
            assertTrue(box.isEnabled());                            // one box takes input at a time
            box.setText(code.substring(i, i + 1));
        }
        // Waits until the verify screen's error dialog shows the failure text, since the auth
        // answer arrives off the click.
        AppHost.waitFor(() -> "验证失败".equals(errorTip(verify)));
        assertTrue(backend.outbox.get("13800138000").used);         // the stand-in accepted the code
        // Advancing the main looper one second lets the screen's delayed reset run: boxes empty,
        // the first enabled again, the screen still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (EditText box : verify.codeBoxList) {
            assertEquals("", box.getText().toString());
        }
        assertTrue(verify.codeBoxList.get(0).isEnabled());
        assertFalse(verify.isFinishing());
        assertNull(UserServer.get().getAccount());
    }

    @Test
    public void weChatSignInHandsSendAuthToWeChatAndRefusesUnsignedAccount() throws Exception {
        LoginActivity login = loginScreen();
        ((CheckBox) login.findViewById(R.id.contract_check_btn)).setChecked(true);
        View weChatButton = login.findViewById(R.id.phone_login_btn);

        // No WeChat on this phone: the SDK's sendReq returns false and starts nothing.
        weChatButton.performClick();
        AppHost.idle();
        assertEquals("未安装微信", errorTip(login));
        // No intent was queued, so nothing left the app.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        assertTrue(ThirdAbility.wxCenter.loginCallbackMap.isEmpty());

        // With WeChat installed the request goes to it, and WeChat answers WXEntryActivity.
        installWeChat();
        weChatButton.performClick();
        AppHost.idle();
        // The intent meant for WeChat; its extras carry the SendAuth request, rebuilt next to
        // check scope and state.
        Intent toWeChat = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendAuth.Req request = new SendAuth.Req(toWeChat.getExtras());
        assertEquals("snsapi_userinfo", request.scope);

        // WeChat's reply echoes the request's state with a code; WXEntryActivity passes it on and
        // finishes at once.
        Activity entry = AppHost.start(weChatAuthAnswer(request.state, "wx-code-1"));
        assertTrue(entry.isFinishing());
        // The refusal of the unsigned account shows on the login screen as a service error.
        AppHost.waitFor(() -> "登录服务异常".equals(errorTip(login)));
        // authByWeChat sent the configured app id and WeChat's code to the stand-in
        assertTrue(backend.accounts.containsKey("wechat:" + Configs.configParam.wxAppId + ":wx-code-1"));
        assertNull(UserServer.get().getAccount());
    }

    @Test
    public void weChatErrorAnswerEndsTheSignInWithAnError() throws Exception {
        LoginActivity login = weChatSignInStarted();
        // weChatSignInStarted left the WeChat intent unread, so getNextStartedActivity returns it
        // here.
        SendAuth.Req request = new SendAuth.Req(shadowOf(AppHost.app()).getNextStartedActivity().getExtras());

        // An ERR_COMM reply carries no code.
        AppHost.start(weChatAuthAnswer(request.state, null, BaseResp.ErrCode.ERR_COMM));
        AppHost.waitFor(() -> "登录服务异常".equals(errorTip(login)));
        // The auth-wx fragment, present while the sign-in pends, is gone once it ends.
        assertNull(login.getSupportFragmentManager().findFragmentByTag("auth-wx"));
    }

    @Test
    public void rotatingDuringWeChatSignInDropsItAndItsLoadingDialog() throws Exception {
        LoginActivity login = weChatSignInStarted();
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("auth-wx"));
        // The callback this tap registered, taken before rotation so its observers can be checked
        // after it.
        WxCBLogin pending = ThirdAbility.wxCenter.loginCallbackMap.values().iterator().next();

        // recreate destroys login and returns the new instance, as a rotation does.
        LoginActivity rotated = AppHost.recreate(login);
        assertFalse(pending.singleSrc.hasObservers());              // the old screen waits no more
        assertNull(rotated.getSupportFragmentManager().findFragmentByTag("auth-wx"));
    }

    @Test
    public void rotatingKeepsPhoneSignInAndDoesNotReopenALeftVerifyScreen() {
        LoginActivity login = loginScreen();
        PhoneLoginVerifyActivity verify = sendPhoneCode(login, "13700137000");
        verify.finish();                                            // the user backs out
        // Destroying the backed-out verify screen completes its lifecycle before the rotation.
        AppHost.destroy(verify);

        LoginActivity rotated = AppHost.recreate(login);
        // Both the phone fragment and the typed number survive recreation.
        assertTrue(rotated.getSupportFragmentManager().findFragmentById(R.id.root_frame) instanceof PhoneLoginFragment);
        assertEquals("13700137000", ((EditText) rotated.findViewById(R.id.login_input_phone)).getText().toString());
        // No intent queued: the recreated login does not start the verify screen again.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void leavingVerifyWhileItsRequestPendsDropsTheRequest() {
        PhoneLoginVerifyActivity verify = sendPhoneCode(loginScreen(), "13600136000");
        String code = backend.codeFor("13600136000");
        for (int i = 0; i < 6; i++) {
            verify.codeBoxList.get(i).setText(code.substring(i, i + 1));
        }
        // the answer can reach the main thread only once it runs again
        verify.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppHost.destroy(verify);
        // authRequest is the pending auth call's Disposable; leaving and destroying the screen is
        // expected to have disposed it.
        assertTrue(verify.authRequest.isDisposed());
    }

    @Test
    public void alipaySignInHandsStandInParamsToAlipaySdkAndStaysSignedOut() throws Exception {
        LoginActivity login = loginScreen();
        ((CheckBox) login.findViewById(R.id.contract_check_btn)).setChecked(true);

        // Only requests made while the lambda runs are logged; waiting for any error dialog keeps
        // the capture open until the flow ends.
        String requests = standInRequests(() -> {
            tile(login, 0).performClick();                          // "支付宝登录"
            AppHost.waitFor(() -> errorTip(login) != null);
        });
        // The params request ran and the backend answered 200 with code 0.
        assertTrue(requests.contains("GET /api/user/auth/third/alipay/params -> 200 code=0"));
        // the SDK cannot authorise without the Alipay app; AliCenter's failure shows as a service error
        assertEquals("登录服务异常", errorTip(login));
        // No request to the auth route itself: the flow stops at the SDK.
        assertFalse(requests.contains("GET /api/user/auth/third/alipay ->"));
        assertNull(UserServer.get().getAccount());
    }

    @Test
    public void profileWithoutAccountSignsOutAtStandInAndCloses() {
        MainActivity main = userTab();
        assertEquals("点击登录", ((TextView) main.findViewById(R.id.nike_name)).getText().toString());
        // Signs in below the UI so the backend holds a token that the app kept despite refusing
        // the account.
        String token = refusedPhoneSignIn("13900139000");
        assertTrue(backend.tokens.containsKey(token));

        // About -> privacy -> "userId" -> the collected phone row opens the profile
        main.findViewById(R.id.opt_bar_7).performClick();
        // Each follow() returns the screen the previous click started.
        AppHost.follow().findViewById(R.id.privacy_collect_layout).performClick();
        AppHost.follow().findViewById(R.id.item_user_id).performClick();
        RecyclerView rows = AppHost.follow().findViewById(R.id.privacy_item_list);
        // Rows appear only after the list is filled, so the search waits for the phone row.
        AppHost.waitFor(() -> rowNamed(rows, "手机号") != null);
        rowNamed(rows, "手机号").findViewById(R.id.btn_look_detail).performClick();
        UserInfoActivity profile = AppHost.follow();

        // The profile finds no account, signs out and finishes; waiting for isFinishing lets the
        // sign-out reach the backend first.
        AppHost.waitFor(profile::isFinishing);
        assertFalse(backend.tokens.containsKey(token));             // logged out at the stand-in
        assertNull(UserServer.get().loginRepo.getToken());
        assertNull(UserServer.get().getAccount());
    }

    /**
     * Hosts TransferService, agrees on the first screen, follows to MainActivity and opens the
     * third tab, waiting until its user header is shown.
     */
    static MainActivity userTab() {
        AppHost.hostService(TransferService.class);
        AppHost.launch().findViewById(R.id.tip_action_positive).performClick();
        MainActivity main = AppHost.follow();
        main.findViewById(R.id.navigation_notifications).performClick();
        // The header can be found before it is visible, so both checks are needed.
        AppHost.waitFor(() -> main.findViewById(R.id.user_header_layout) != null
                && main.findViewById(R.id.user_header_layout).isShown());
        return main;
    }

    /** The signed-out header of the User tab opens the login screen. */
    static LoginActivity loginScreen() {
        userTab().findViewById(R.id.user_header_layout).performClick();
        return AppHost.follow();
    }

    /** The login screen with the agreement ticked and WeChat installed, after tapping WeChat sign-in. */
    private static LoginActivity weChatSignInStarted() throws Exception {
        LoginActivity login = loginScreen();
        ((CheckBox) login.findViewById(R.id.contract_check_btn)).setChecked(true);
        installWeChat();
        login.findViewById(R.id.phone_login_btn).performClick();
        AppHost.idle();
        return login;
    }

    /** Phone sign-in with the agreement ticked: the number is sent and its verify screen opens. */
    static PhoneLoginVerifyActivity sendPhoneCode(LoginActivity login, String phone) {
        tile(login, 1).performClick();                              // "其他手机号"
        AppHost.idle();
        ((CheckBox) login.findViewById(R.id.contract_check_btn)).setChecked(true);
        ((EditText) login.findViewById(R.id.login_input_phone)).setText(phone);
        login.findViewById(R.id.phone_login_btn).performClick();
        return AppHost.follow();
    }

    /** The text of the error dialog the screen added last under the tag "error", or null. */
    static String errorTip(FragmentActivity activity) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("error");
        // Also null while the dialog is added but its view not yet created, so waitFor checks keep
        // polling.
        if (dialog == null || dialog.getView() == null) return null;
        return ((TextView) dialog.getView().findViewById(R.id.error_message)).getText().toString();
    }

    /**
     * Children of the other-login-type row by index: the tests use 0 for Alipay and 1 for another
     * number. An index past the last child gives null.
     */
    static View tile(Activity login, int index) {
        return ((ViewGroup) login.findViewById(R.id.other_login_type_layout)).getChildAt(index);
    }

    /**
     * Searches only rows currently laid out as children, so a row scrolled out of view is not
     * found; each row needs a val_name label. contentEquals compares with the CharSequence that
     * getText returns.
     */
    static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.val_name);
            if (name.contentEquals(label.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** A sign-in the app refuses still leaves it the stand-in's token (onAuthSuccess keeps it first). */
    static String refusedPhoneSignIn(String phone) {
        // blockingGet waits for the code request so codeFor finds the code.
        UserServer.get().requestPhoneCode(phone, "", null).blockingGet();
        try {
            // A normal return reaches fail; the expected refusal is a NullPointerException, and
            // any other exception fails the test.
            UserServer.get().authByPhoneCode(phone, backend.codeFor(phone), null).blockingGet();
            fail("an unsigned account was accepted");
        } catch (NullPointerException refused) {
            // the mapper's null: LoginRepo refused the account
        }
        // The token remains in loginRepo after the refusal; the profile test later checks that it
        // is cleared.
        return UserServer.get().loginRepo.getToken();
    }

    /** The phone has WeChat, signed with the certificate the SDK checks for. */
    static void installWeChat() throws Exception {
        // Reads the SDK's private static signature by reflection so the fake package carries the
        // certificate the SDK compares; get(null) because the field is static.
        java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        // After this the PackageManager reports com.tencent.mm as installed.
        shadowOf(AppHost.app().getPackageManager()).installPackage(weChat);
    }

    /** WeChat's answer to a SendAuth request, as WeChat starts <package>.wxapi.WXEntryActivity. */
    static Intent weChatAuthAnswer(String state, String code) {
        // ERR_OK marks a successful answer.
        return weChatAuthAnswer(state, code, BaseResp.ErrCode.ERR_OK);
    }

    /**
     * Builds the intent WeChat sends back: the response in a Bundle plus the SDK's message extras,
     * whose checksum covers the content, SDK version and package.
     */
    static Intent weChatAuthAnswer(String state, String code, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = state;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        String content = "weixin://sendresp?appid=" + Configs.configParam.wxAppId;
        // setClassName with the app's context targets the app's own WXEntryActivity.
        return new Intent().setClassName(AppHost.app(), WXEntryActivity.class.getName())
                .putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                // the message checksum of WeChat's channel (the SDK's own routine)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
    }

    /** The stand-in's request log ("METHOD path -> status code=N" lines) while action runs. */
    static String standInRequests(Runnable action) throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Keeps the real System.out so finally restores it even when action throws.
        PrintStream out = System.out;
        // Autoflush sends every println straight to the buffer; any other output printed during
        // action is captured as well.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        // The backend logs requests only while action runs.
        backend.log = true;
        try {
            action.run();
        } finally {
            backend.log = false;
            System.setOut(out);
        }
        return new String(log.toByteArray(), StandardCharsets.UTF_8);
    }
}
