/*
 * Drives the web page's Native bridge actions on the home screen under Robolectric and checks what
 * each one leaves behind: JavaScript callbacks loaded into the WebView, toasts, started intents,
 * notifications and written files. Each test calls an action through Pages.call with an action
 * name, a callback name and JSON params. It then reads the outcome through Pages.lastJs or the
 * shadows, or polls with waitFor while download threads talk to a local MockWebServer. setUp
 * clears static fields on AppToast and LocationUtil and then builds a fresh home screen. Location
 * tests move the main looper's clock forward to reach the eight-second timeout.
 */
package com.dravolio.mujuren;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;

import com.dravolio.mujuren.activity.IndexActivity;
import com.dravolio.mujuren.activity.ThirdLinkActivity;
import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.component.dialog.AppToast;
import com.dravolio.mujuren.job.thread.DownloadJob;
import com.dravolio.mujuren.utils.LocationUtil;
import com.dravolio.mujuren.utils.ResourceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import cn.jpush.android.api.JPushInterface;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JsActionsTest {
    /**
     * The seven keys that getLocation's callback JSON must hold; the timeout test expects exactly
     * this many entries, so adding a key to the result means adding it here.
     */
    private static final String[] LOCATION_KEYS = {"Province", "City", "Region", "Address", "Latitude", "Longitude", "IP"};
    /**
     * Download tests enqueue responses before calling downloadFile, so each request finds its
     * answer waiting; server.url starts the server on first use.
     */
    private final MockWebServer server = new MockWebServer();
    private IndexActivity home;

    @Before
    public void setUp() {
        // Robolectric keeps app classes loaded between tests, so static fields survive from one
        // test to the next; clearing these makes each test start with them unset.
        ReflectionHelpers.setStaticField(AppToast.class, "TOAST_VIEW", null);
        // getLocationGivesTheFixAndItsAddress reads mLocClient back after its own getLocation
        // call, so it must start null here or that read could return an earlier test's client.
        ReflectionHelpers.setStaticField(LocationUtil.class, "mLocClient", null);
        ReflectionHelpers.setStaticField(LocationUtil.class, "mLocListener", null);
        // Built only after the static resets, so the new screen never sees leftovers from another
        // test.
        home = Pages.home();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, whether or not the test used the server.
        server.shutdown();
    }

    @Test
    public void dispatchRunsKnownActionsAndToastsBadJsonAndUnknownNames() throws Exception {
        // A known action with well-formed JSON reaches the named callback; the exact value is
        // checked in getJPushRegIdGivesThisInstallsId.
        Pages.call(home, "getJPushRegId", "cb", "{}");
        assertTrue(Pages.lastJs(home).startsWith("javascript:cb('"));
        // callRaw skips the JSON wrapping in Pages.call, so the bridge gets text it cannot parse;
        // the toast is a fixed prefix followed by that raw text.
        Pages.callRaw(home, "no json");
        assertEquals("数据异常: no json", ShadowToast.getTextOfLatestToast());
        // Well-formed JSON naming no known action gives a toast of a different prefix followed by
        // the action name, and no callback.
        Pages.call(home, "noSuchAction", "cb", "{}");
        assertEquals("找不到方法: noSuchAction", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitAppFinishesEveryScreen() throws Exception {
        // Opens a second screen from home; its started intent is used to build that screen, so two
        // activities are live at once.
        ThirdLinkActivity.Jump(home, "t", "http://localhost/link");
        BaseActivity link = Robolectric.buildActivity(ThirdLinkActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // exitApp is called from the second screen, yet both it and home must finish, not only the
        // caller.
        Pages.call(link, "exitApp", "cb", "{}");
        assertTrue(home.isFinishing() && link.isFinishing());
    }

    @Test
    public void getJPushRegIdGivesThisInstallsId() throws Exception {
        // The expected value is read straight from the push library. The second call uses another
        // callback name, which shows the name is put in on each call while the id stays the same.
        String id = JPushInterface.getRegistrationID(home);
        Pages.call(home, "getJPushRegId", "reg", "{}");
        assertEquals("javascript:reg('" + id + "');", Pages.lastJs(home));
        Pages.call(home, "getJPushRegId", "again", "{}");
        assertEquals("javascript:again('" + id + "');", Pages.lastJs(home));
    }

    @Test
    public void getLocationGivesTheFixAndItsAddress() throws Exception {
        LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // Enables GPS before the call so the request that getLocation makes has an enabled
        // provider to use.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Pages.call(home, "getLocation", "loc", "{}");
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("P");
        address.setLocality("C");
        address.setSubLocality("R");
        address.setAddressLine(0, "A 1");
        // Reaches, by reflection, the geocoder held by LocationUtil's static client and sets its
        // reply. This must come after getLocation, because mLocClient is null until that call
        // creates it.
        Shadow.<ShadowGeocoder>extract(ReflectionHelpers.getField(ReflectionHelpers.getStaticField(
                LocationUtil.class, "mLocClient"), "geocoder")).setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(113.25);
        // Delivering the fix sets off the reverse lookup and the callback; lastJs then idles the
        // main looper so the posted script loads.
        shadowOf(manager).simulateLocation(fix);
        Map<String, String> data = data(Pages.lastJs(home), "loc");
        // Joins six values with "|" to compare them in one assertion; the doubles 22.5 and 113.25
        // come back as the strings "22.5" and "113.25".
        assertEquals("P|C|R|A 1|22.5|113.25", String.join("|", data.get("Province"), data.get("City"),
                data.get("Region"), data.get("Address"), data.get("Latitude"), data.get("Longitude")));
        // IP must be present too, though its value isn't checked here.
        assertTrue(data.keySet().containsAll(Arrays.asList(LOCATION_KEYS)));
    }

    @Test
    public void getLocationWithoutFixGivesEmptyValuesAfterEightSeconds() throws Exception {
        Pages.call(home, "getLocation", "loc", "{}");
        // No provider is enabled, so no fix arrives; after 7 seconds the callback must still be
        // pending.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertFalse(Pages.lastJs(home).startsWith("javascript:loc"));
        // One more second reaches 8 seconds from the call, and the timeout answers with every key.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Map<String, String> data = data(Pages.lastJs(home), "loc");
        assertEquals(LOCATION_KEYS.length, data.size());
        for (String key : LOCATION_KEYS) {
            // Every key but IP must be empty; IP's value is left unchecked.
            assertTrue(key, key.equals("IP") || data.get(key).isEmpty());
        }
    }

    @Test
    public void getLocationSoonAfterAFixIsNotCutByTheEarlierTimeout() throws Exception {
        LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The first request is answered at once by a fix, so its callback is already loaded.
        Pages.call(home, "getLocation", "first", "{}");
        shadowOf(manager).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        assertTrue(Pages.lastJs(home).startsWith("javascript:first"));
        // Clears the cached locations so the second request can't be answered from them and has to
        // wait.
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setLastKnownLocation(provider, null);
        }
        // Worked timing: the second call comes 5 seconds after the first, and 3 more seconds makes
        // 8 since the first call but only 3 since the second. A callback now would mean the first
        // request's timer ended the second request.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Pages.call(home, "getLocation", "second", "{}");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(Pages.lastJs(home).startsWith("javascript:second"));
    }

    @Test
    public void openMapWithoutMapAppsToastsThatOnlyTheyAreSupported() throws Exception {
        // Coordinates and title go in as JSON strings inside Params.
        Pages.call(home, "openMap", "cb", "{\"longitude\":\"113.25\",\"latitude\":\"22.5\",\"title\":\"t\"}");
        // The expected toast text is given as escapes; Robolectric's package manager has no map
        // app installed, so this message appears and nothing is started.
        assertEquals("\u4ec5\u652f\u6301\u767e\u5ea6\u5730\u56fe\u548c\u9ad8\u5fb7\u5730\u56fe\u6253\u5f00\u5730\u5740\uff0c\u8bf7\u5b89\u88c5\u540e\u91cd\u8bd5\uff01",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void openLinkViewsTheUrl() throws Exception {
        // The full URL, query included, must reach the VIEW intent unchanged.
        Pages.call(home, "openLink", "cb", "{\"url\":\"http://localhost/page?a=1\"}");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://localhost/page?a=1"), started.getData());
    }

    @Test
    public void openAppNativeOpensSchemaWhenHandledElseDownloadUrl() throws Exception {
        // The same params are sent twice. With nothing registered for the schema, the first call
        // falls back to opening the download URL.
        String params = "{\"schemaUrl\":\"demo://open\",\"androidDownloadUrl\":\"http://localhost/demo.apk\"}";
        Pages.call(home, "openAppNative", "cb", params);
        assertEquals(Uri.parse("http://localhost/demo.apk"), shadowOf(home).getNextStartedActivity().getData());
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "demo.app";
        app.activityInfo.name = "demo.app.Main";
        // Registers an activity for VIEW on the schema URI, so the second call finds a handler and
        // opens the schema instead.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("demo://open")), app);
        Pages.call(home, "openAppNative", "cb", params);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.parse("demo://open"), started.getData());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
    }

    @Test
    public void saveScreenGivesThePathOfAnImageFile() throws Exception {
        Pages.call(home, "saveScreen", "shot", "{}");
        String js = Pages.lastJs(home);
        assertTrue(js, js.startsWith("javascript:shot('") && js.endsWith("');"));
        // Cuts off the callback prefix and the trailing three characters "');", which leaves the
        // path argument.
        String path = js.substring("javascript:shot('".length(), js.length() - 3);
        // The screenshot must sit under the app's SD-card folder and be a non-empty file.
        assertTrue(path.startsWith(ResourceUtil.getSDCardFileDirectory(home)) && new File(path).isFile());
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void downloadFileSavesWithProgressNotificationAndOpensIt() throws Exception {
        // As on Android 7 and later for this target: a file:// Uri leaving the app throws.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        // The finally block puts the VM policy back to LAX so the death penalty doesn't carry over
        // into later tests.
        try {
            server.enqueue(new MockResponse().setBody("hello"));
            Pages.call(home, "downloadFile", "cb", "{\"url\":\"" + server.url("/a.pdf") + "\",\"name\":\"a.pdf\"}");
            File file = new File(ResourceUtil.getSDCardFileDirectory(home), "a.pdf");
            NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
            // Polls until the body is written in full and at least one notification has been
            // posted.
            waitFor(() -> file.isFile() && "hello".equals(read(file)) && !shadowOf(notifications).getAllNotifications().isEmpty());
            // The channel id must match this exact string.
            assertEquals("defalut", shadowOf(notifications).getAllNotifications().get(0).getChannelId());
            // idled() advances the main looper 50 ms on each poll so work posted from the download
            // thread runs; it always returns true, so only the second condition decides.
            waitFor(() -> idled() && shadowOf(home).peekNextStartedActivity() != null);
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertTrue(opened.getData().toString().startsWith("content://com.dravolio.xft/"));
            assertEquals("application/pdf", opened.getType());
            // The download's thread ends with it.
            waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().equals(DownloadJob.class.getName()))));
        } finally {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
    }

    @Test
    public void downloadFinishedAfterLeavingHomeOpensFromTheNotification() throws Exception {
        // The body is delayed by 1 second so the download is still running when back is pressed.
        server.enqueue(new MockResponse().setBody("late").setBodyDelay(1, TimeUnit.SECONDS));
        Pages.call(home, "downloadFile", "cb", "{\"url\":\"" + server.url("/d.pdf") + "\",\"name\":\"d.pdf\"}");
        // Home finishes before the download ends, so the file has to be opened from the
        // notification.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Picks out the completion notification by its title text.
        Predicate<Notification> finished = n -> "文件下载完成".equals(n.extras.getString(Notification.EXTRA_TITLE));
        waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(finished));
        // Sending the notification's PendingIntent starts the viewer; the start is recorded on the
        // application because home is already finishing.
        shadowOf(notifications).getAllNotifications().stream().filter(finished).findFirst().get().contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getData().toString().startsWith("content://com.dravolio.xft/"));
        assertEquals("application/pdf", opened.getType());
    }

    @Test
    public void downloadFileOverAnExistingFileAsksFirst() throws Exception {
        server.enqueue(new MockResponse().setBody("new"));
        File file = new File(ResourceUtil.getSDCardFileDirectory(home), "b.txt");
        // A file of that name already exists, so downloadFile must ask before fetching.
        Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        Pages.call(home, "downloadFile", "cb", "{\"url\":\"" + server.url("/b.txt") + "\",\"name\":\"b.txt\"}");
        waitFor(() -> idled() && ShadowAlertDialog.getLatestAlertDialog() != null);
        // Zero requests show the dialog came before any network access.
        assertEquals(0, server.getRequestCount());
        // Confirming with the positive button lets the download run; the file then holds the new
        // body.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> idled() && shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("new", read(file));
    }

    @Test
    public void downloadFileFromAnUnreachableServerNotifiesTheFailure() throws Exception {
        // The URL is taken before shutdown, so it points at a port nothing listens on and the
        // connection fails.
        String url = server.url("/c.txt").toString();
        server.shutdown();
        Pages.call(home, "downloadFile", "cb", "{\"url\":\"" + url + "\",\"name\":\"c.txt\"}");
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(
                n -> "网络异常，文件下载失败".equals(n.extras.getString(Notification.EXTRA_TITLE))));
    }

    @Test
    public void downloadAnsweredWithAnErrorOrCutOffNotifiesTheFailure() throws Exception {
        // Two responses, a 404 and a body cut off midway; each of the two downloads below consumes
        // one of them.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        server.enqueue(new MockResponse().setBody("0123456789").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        Pages.call(home, "downloadFile", "cb", "{\"url\":\"" + server.url("/e.pdf") + "\",\"name\":\"e.pdf\"}");
        Pages.call(home, "downloadFile", "cb", "{\"url\":\"" + server.url("/f.pdf") + "\",\"name\":\"f.pdf\"}");
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both failures must post the failure notification, and no viewer may open.
        waitFor(() -> idled() && shadowOf(notifications).getAllNotifications().stream().filter(
                n -> "网络异常，文件下载失败".equals(n.extras.getString(Notification.EXTRA_TITLE))).count() == 2);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void downloadedFileOfAnUnlistedTypeOpensForViewing() throws Exception {
        server.enqueue(new MockResponse().setBody("x"));
        // An extension not in the app's list opens with the generic type that is asserted below.
        Pages.call(home, "downloadFile", "cb", "{\"url\":\"" + server.url("/g.xyz") + "\",\"name\":\"g.xyz\"}");
        waitFor(() -> idled() && shadowOf(home).peekNextStartedActivity() != null);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/*", opened.getType());
    }

    @Test
    public void downloadedApkOpensThroughTheFileProvider() throws Exception {
        server.enqueue(new MockResponse().setBody("apk"));
        Pages.call(home, "downloadFile", "cb", "{\"url\":\"" + server.url("/u.apk") + "\",\"name\":\"u.apk\"}");
        waitFor(() -> idled() && shadowOf(home).peekNextStartedActivity() != null);
        Intent started = shadowOf(home).getNextStartedActivity();
        // Opening a downloaded APK also finishes home.
        assertTrue(home.isFinishing());
        assertTrue(started.getData().toString().startsWith("content://com.dravolio.xft/"));
        assertEquals("application/vnd.android.package-archive", started.getType());
    }

    /**
     * The callback's JSON string argument parsed as a map.
     */
    private static Map<String, String> data(String js, String callback) {
        assertTrue(js, js.startsWith("javascript:" + callback + "('") && js.endsWith("');"));
        // The offset 13 counts "javascript:" (11 characters) plus "('" (2). For callback "loc" the
        // argument starts at index 16, and the trailing three characters "');" are dropped.
        return new Gson().fromJson(js.substring(callback.length() + 13, js.length() - 3),
                new TypeToken<Map<String, String>>() {
                }.getType());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Waits, at most 10 s, for what the download threads do. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 200 polls 50 ms apart, 10 seconds in all. The last call is asserted, so a
        // timeout fails the test instead of passing quietly.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * Advances the main looper's clock 50 ms so due tasks run; it is used inside waitFor
     * conditions and always yields true.
     */
    private static boolean idled() {
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        return true;
    }
}
