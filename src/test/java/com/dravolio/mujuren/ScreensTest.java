/*
 * Robolectric tests for the third-party link screen, push notification handling, and the dialog
 * and window helpers of app screens. Push tests feed a JPush broadcast to JPushReceiver or run
 * JPushActionService directly. They then check that the link opens at once when a screen is up, or
 * that LaunchActivity starts and the link follows once a screen appears within 4 s. Dialog tests
 * use ShadowDialog's records to check which screen may show a dialog and that only one custom
 * dialog shows at a time.
 */
package com.dravolio.mujuren;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.dravolio.mujuren.activity.IndexActivity;
import com.dravolio.mujuren.activity.ThirdLinkActivity;
import com.dravolio.mujuren.activity.launch.LaunchActivity;
import com.dravolio.mujuren.component.dialog.CustomDialog;
import com.dravolio.mujuren.push.JPushActionService;
import com.dravolio.mujuren.push.JPushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String URL = "http://localhost/item?id=7";
    /**
     * Started activities and services are read from this application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the link screen the intent names and returns the url its WebView loaded. */
    private static String linkUrl(Intent i) {
        // The component is checked first, so an intent for another screen fails here rather than
        // being built as a link screen.
        assertEquals(ThirdLinkActivity.class.getName(), i.getComponent().getClassName());
        ThirdLinkActivity link = Robolectric.buildActivity(ThirdLinkActivity.class, i).setup().get();
        return shadowOf(link.getWebview()).getLastLoadedUrl();
    }

    private void push(String action, String extra) {
        Bundle b = new Bundle();
        b.putString(JPushInterface.EXTRA_EXTRA, extra);
        // Delivers the broadcast straight to a new receiver, with the payload under EXTRA_EXTRA as
        // JPush sends it.
        new JPushReceiver().onReceive(app, new Intent(action).putExtras(b));
    }

    private void runService(String extra) {
        Intent i = new Intent(app, JPushActionService.class).putExtra(JPushInterface.EXTRA_EXTRA, extra);
        // Creates the service and delivers one start command with flags 0 and startId 1. The main
        // looper is not advanced, so work posted for later stays pending.
        Robolectric.buildService(JPushActionService.class, i).create().startCommand(0, 1);
    }

    @Test
    public void jumpShowsUrlUnderTitleAndUpCloses() {
        // The intent is recorded on the application's shadow, where it is read next.
        ThirdLinkActivity.Jump(Pages.home(), "商城", URL);
        Intent i = shadowOf(app).getNextStartedActivity();
        ThirdLinkActivity link = Robolectric.buildActivity(ThirdLinkActivity.class, i).setup().get();
        assertEquals("商城", link.getTitle().toString());
        assertEquals(URL, shadowOf(link.getWebview()).getLastLoadedUrl());
        // The WebView is placed inside rl_body.
        assertEquals(link.findViewById(R.id.rl_body), link.getWebview().getParent());
        // An item that is not home/up returns false and leaves the screen open. The home/up item
        // returns true and finishes it.
        assertFalse(link.onOptionsItemSelected(new RoboMenuItem(R.id.rl_body)));
        assertFalse(link.isFinishing());
        assertTrue(link.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(link.isFinishing());
    }

    @Test
    public void pushTapOpensLinkAtOnceWhileAppRuns() {
        // A home screen is already running, so the service opens the link at once.
        Pages.home();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"url\":\"" + URL + "\"}");
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(JPushActionService.class.getName(), service.getComponent().getClassName());
        runService(service.getStringExtra(JPushInterface.EXTRA_EXTRA));
        assertEquals(URL, linkUrl(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void pushTapStartsAppThenOpensLinkAfter4s() {
        runService("{\"url\":\"" + URL + "\"}");
        // Deadline 4 s after the service ran. For example, at an uptime of 100 ms it is 4100, so
        // the first idle below runs up to 4099.
        long due = SystemClock.uptimeMillis() + 4000;
        assertEquals(LaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The home screen appears after the service but before the deadline.
        Pages.home();
        // One millisecond short of the deadline, nothing has opened yet, even with a screen up.
        ShadowLooper.idleMainLooper(due - 1 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The last millisecond reaches the deadline, and the link screen opens.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(URL, linkUrl(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void pushTapOpensNothingWhenNoScreenRegistersIn4s() {
        runService("{\"url\":\"" + URL + "\"}");
        assertEquals(LaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With no screen built, the full 4 s passes and no link screen is started.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void otherActionsAndUnreadableExtrasOnlyLog() {
        // Only a notification-opened action starts the service. A received message is ignored.
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "{\"url\":\"" + URL + "\"}");
        assertNull(shadowOf(app).getNextStartedService());
        // An extra that is not JSON opens nothing, even after 5 s, and is logged as an error under
        // the service's tag.
        runService("not json");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("JPushActionService").stream().anyMatch(l -> l.type == android.util.Log.ERROR));
    }

    private static void click(Dialog d, int id) {
        // The click's dismissal and listener work are posted to the main looper, so it is run to
        // idle before checks.
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneCustomDialogAtATimeWithItsListeners() {
        IndexActivity home = Pages.home();
        List<String> calls = new ArrayList<>();
        home.alertMessage("first", d -> calls.add("dismissed"));
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof CustomDialog && first.isShowing());
        assertEquals("first", ((TextView) first.findViewById(R.id.tv_dialog_message)).getText().toString());
        home.alertConfirm("second", null, null);
        // While the first custom dialog is showing, a second request is not shown at all.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        click(first, R.id.btn_dialog_negative);
        assertFalse(first.isShowing());
        // The negative button dismisses a message dialog and calls its dismiss listener.
        assertEquals("[dismissed]", calls.toString());
        DialogInterface.OnClickListener cancel = (d, w) -> calls.add("cancel " + w), ok = (d, w) -> calls.add("ok " + w);
        home.alertConfirm("third", cancel, ok);
        click(ShadowDialog.getLatestDialog(), R.id.btn_dialog_positive);
        home.alertConfirm("fourth", cancel, ok);
        click(ShadowDialog.getLatestDialog(), R.id.btn_dialog_negative);
        // Third and fourth, shown one after the other, bring the total to three.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        // Listeners get Android's button codes: -1 for BUTTON_POSITIVE and -2 for BUTTON_NEGATIVE.
        assertEquals("[dismissed, ok -1, cancel -2]", calls.toString());
    }

    @Test
    public void onlyNewestLiveScreenShowsDialogs() {
        IndexActivity older = Pages.home();
        IndexActivity newer = Pages.home();
        // Once a newer home screen exists, the older one shows no dialog.
        older.alertMessage("older");
        assertNull(ShadowDialog.getLatestDialog());
        newer.finish();
        // A finishing screen shows no dialog either, even the newest one.
        newer.alertMessage("finishing");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loadingFullScreenAndStatusColor() {
        IndexActivity home = Pages.home();
        home.showLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        home.hideLoading();
        assertFalse(loading.isShowing());
        home.switchFullScreen(true);
        // Only the FLAG_FULLSCREEN bit is compared, so other window flags do not affect the check.
        assertEquals(FLAG_FULLSCREEN, home.getWindow().getAttributes().flags & FLAG_FULLSCREEN);
        home.switchFullScreen(false);
        assertEquals(0, home.getWindow().getAttributes().flags & FLAG_FULLSCREEN);
        home.setStatusColor(android.R.color.holo_red_dark);
        // The color resource is resolved before it is compared with the status bar color.
        assertEquals(home.getColor(android.R.color.holo_red_dark), home.getWindow().getStatusBarColor());
    }
}
