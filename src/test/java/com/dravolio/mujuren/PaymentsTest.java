/*
 * Robolectric tests for the home screen's payment, login and share calls. Each test opens the home
 * screen, makes a call or feeds an SDK answer, and checks what comes out: a JavaScript callback
 * loaded into the home WebView, a toast, a started intent or an HTTP request. TencentUtil's
 * callback names and AppToast's cached view are static, so they outlive a test and are cleared
 * before each one. Answers reach the page through the main looper, and some come from other
 * threads, so results are polled with awaitJs rather than read at once.
 */
package com.dravolio.mujuren;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.alipay.sdk.app.APayEntranceActivity;
import com.alipay.sdk.app.H5PayActivity;
import com.alipay.sdk.app.PayResultActivity;
import com.alipay.sdk.app.PayTask;
import com.dravolio.mujuren.activity.IndexActivity;
import com.dravolio.mujuren.component.dialog.AppToast;
import com.dravolio.mujuren.utils.TencentUtil;
import com.dravolio.mujuren.wxapi.WXEntryActivity;
import com.dravolio.mujuren.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedConstruction;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /**
     * Expected text of the toast shown when a WeChat call is made without the WeChat app. It is
     * compared as it stands, never built from parts.
     */
    private static final String INSTALL_WX = "\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef\u5e76\u767b\u5f55";

    @Before
    public void reset() {
        // Static state would otherwise carry over between tests. A stale TOAST_VIEW could hold a
        // view from an earlier test's activity, and a leftover callback name could satisfy or
        // break the assertNull checks below.
        ReflectionHelpers.setStaticField(AppToast.class, "TOAST_VIEW", null);
        TencentUtil.PayCallbackJs = null;
        TencentUtil.LoginCallbackJs = null;
    }

    /** Waits (bounded) for the home page's WebView to load a script starting with js. */
    private static String awaitJs(IndexActivity home, String js) throws InterruptedException {
        String last = null;
        // At most 100 rounds. Each round sleeps 50 ms of real time so background threads can post
        // their work, then runs 250 ms of the paused main looper. The worst case is about 5 s of
        // wall time. The last script is returned even if it never matched, so the caller's
        // assertEquals shows what was loaded instead.
        for (int i = 0; i < 100 && (last == null || !last.startsWith(js)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            last = Pages.lastJs(home);
        }
        return last;
    }

    @Test
    public void aliPayStatusReachesPage() throws Exception {
        IndexActivity home = Pages.home();
        // The app must be able to create the real PayTask, which reads the SDK's own resources.
        new PayTask(home);
        // ...and the SDK's activities that PayTask starts are declared.
        for (Class<?> activity : new Class<?>[]{H5PayActivity.class, PayResultActivity.class, APayEntranceActivity.class}) {
            // getActivityInfo throws NameNotFoundException for an activity missing from the
            // manifest, which fails the test here rather than inside PayTask.
            home.getPackageManager().getActivityInfo(new ComponentName(home, activity), 0);
        }
        // Mockito's construction mock is thread-local, so the pay thread's runnable runs on this thread.
        try (MockedConstruction<PayTask> pay = mockConstruction(PayTask.class, (m, c) ->
                when(m.payV2(anyString(), anyBoolean())).thenReturn(Collections.singletonMap("resultStatus", "6001")));
             MockedConstruction<Thread> t = mockConstruction(Thread.class, (m, c) -> doAnswer(i -> {
                 ((Runnable) c.arguments().get(0)).run();
                 return null;
             }).when(m).start())) {
            // Inside the mocks, every PayTask answers payV2 with resultStatus 6001, and
            // Thread.start() runs its constructor's Runnable inline. The order is therefore paid
            // synchronously on this thread.
            Pages.call(home, "aliPay", "onAli", "{\"key\":\"order\"}");
            // The page's "key" value "order" is passed to payV2 unchanged, with true as the second
            // argument.
            verify(pay.constructed().get(0)).payV2("order", true);
        }
        // The mocked status 6001 reaches the page quoted as a string argument of the callback
        // named in the call, onAli.
        assertEquals("javascript:onAli('6001');", awaitJs(home, "javascript:onAli"));
    }

    @Test
    public void wechatWithoutAppAsksToInstall() throws Exception {
        IndexActivity home = Pages.home();
        // The three WeChat calls, each with the JSON argument the page would pass.
        String[][] calls = {{"wechatPay", "{\"prepayid\":\"p1\"}"}, {"wechatLogin", "{}"},
                {"wechatShare", "{\"type\":\"session\",\"title\":\"t\",\"desc\":\"d\",\"url\":\"http://localhost/\"}"}};
        for (String[] call : calls) {
            // Both toast records are cleared on each round, so the latest toast read below belongs
            // to this call alone.
            ReflectionHelpers.setStaticField(AppToast.class, "TOAST_VIEW", null);
            ShadowToast.reset();
            Pages.call(home, call[0], "onWx", call[1]);
            // The call name is the assertion message, so a failure says which of the three calls
            // showed no install prompt.
            assertEquals(call[0], INSTALL_WX, ShadowToast.getTextOfLatestToast());
        }
        // A call refused for lack of the app leaves no pay or login callback waiting for an
        // answer.
        assertNull(TencentUtil.PayCallbackJs);
        assertNull(TencentUtil.LoginCallbackJs);
    }

    @Test
    public void wechatLoginAnswerFetchesTokenToPage() throws Exception {
        IndexActivity home = Pages.home();
        // Set as a page's wechatLogin call would leave it, so the answer has a callback to go to.
        TencentUtil.LoginCallbackJs = "onLogin";
        // WxApiHost is static and kept across tests, so it is saved here and restored in the
        // finally block.
        String host = TencentUtil.WxApiHost;
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"openid\":\"o1\"}"));
        server.start();
        try {
            // Points the token exchange at the mock server, whose single queued response is
            // {"openid":"o1"}.
            TencentUtil.WxApiHost = "http://localhost:" + server.getPort();
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = "c1";
            // An OK answer carrying code c1 makes the entry screen fetch the token. The body is
            // passed to onLogin verbatim inside single quotes.
            entry.onResp(resp);
            assertEquals("javascript:onLogin('{\"openid\":\"o1\"}');", awaitJs(home, "javascript:onLogin"));
            // takeRequest returns the one request the entry screen made. Its path and its appid,
            // secret and code query parameters must match the app's values and the code from the
            // answer.
            RecordedRequest req = server.takeRequest();
            assertEquals("/sns/oauth2/access_token", req.getRequestUrl().encodedPath());
            assertEquals(TencentUtil.WX_SHARE_APP_ID, req.getRequestUrl().queryParameter("appid"));
            assertEquals(TencentUtil.WX_SHARE_APP_SECRET, req.getRequestUrl().queryParameter("secret"));
            assertEquals("c1", req.getRequestUrl().queryParameter("code"));
            // The entry screen closes itself once the page has its answer.
            assertTrue(entry.isFinishing());
        } finally {
            TencentUtil.WxApiHost = host;
            server.shutdown();
        }
    }

    @Test
    public void wechatCancelToastsAndFinishes() {
        // No home screen is built, and a cancelled login still shows a toast and closes the entry
        // screen.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        assertEquals("操作取消", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatPayAnswerReachesPage() throws Exception {
        IndexActivity home = Pages.home();
        TencentUtil.PayCallbackJs = "onPay";
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        // -2 is the errCode passed through to the page as text.
        resp.errCode = -2;
        entry.onResp(resp);
        // After 100 ms of looper time the entry screen is still open. It finishes only after the
        // answer has reached the page, as the checks before and after awaitJs show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(entry.isFinishing());
        assertEquals("javascript:onPay('-2');", awaitJs(home, "javascript:onPay"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void qqShareStartsQq() throws Exception {
        IndexActivity home = Pages.home();
        Pages.call(home, "qqShare", "onQq", "{\"type\":\"SESSION\",\"title\":\"t\",\"desc\":\"d\",\"url\":\"http://localhost/\"}");
        // While nothing resolves the QQ send intent, a qqShare call starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        Intent qq = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mobileqq");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.tencent.mobileqq";
        info.activityInfo.name = "com.tencent.mobileqq.Share";
        // Registering a resolver for QQ's ACTION_SEND intent makes QQ count as installed.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(qq, info);
        for (String type : new String[]{"SESSION", "moments"}) {
            Pages.call(home, "qqShare", "onQq", "{\"type\":\"" + type + "\",\"title\":\"t\",\"desc\":\"d\",\"url\":\"http://localhost/\"}");
            Intent sent = shadowOf(home).getNextStartedActivity();
            assertEquals("com.tencent.mobileqq", sent.getPackage());
            assertEquals("t", sent.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("d\nhttp://localhost/", sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
