/*
 * Drives IndexActivity under Robolectric through each native flow the page can start, and checks
 * what reaches the page and the upload server. Pages.call makes a named native call with a
 * callback name and JSON params. next takes the screen that call started, and receiveResult plays
 * that screen's answer back. Pages.lastJs gives the last url or script the web view got, which
 * stays HOST until something is called back. Uploads go to a MockWebServer started fresh for each
 * test, and polling keeps the main looper running while OkHttp's threads answer.
 */
package com.dravolio.mujuren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebSettings;

import com.dravolio.mujuren.activity.IndexActivity;
import com.dravolio.mujuren.utils.AliPayUtil;
import com.dravolio.mujuren.utils.ReceiverUtil;
import com.dravolio.mujuren.utils.TencentUtil;
import com.dravolio.mujuren.utils.https.OkHttpApiManager;
import com.dravolio.mujuren.utils.scancode.ScanViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Pages.lastJs equal to this means nothing has been called back since the page loaded.
     */
    private static final String HOST = OkHttpApiManager.HOST_URL;
    /**
     * Fresh per test, so takeRequest sees only that test's uploads.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Each broadcast's data reaches the page as a quoted argument of the callback name held in the
     * util's static field. The names are set after the screen has registered, so they are read
     * when the broadcast arrives.
     */
    @Test
    public void homeLoadsHostAndRoutesLoginAndPayBroadcasts() {
        IndexActivity home = Pages.home();
        assertEquals(HOST, Pages.lastJs(home));
        TencentUtil.LoginCallbackJs = "onLogin";
        TencentUtil.PayCallbackJs = "onWxPay";
        AliPayUtil.PayCallbackJs = "onAliPay";
        String[][] cases = {{ReceiverUtil.RECEIVER_WX_LOGIN, "onLogin"},
                {ReceiverUtil.RECEIVER_WX_PAY, "onWxPay"}, {ReceiverUtil.RECEIVER_ALI_PAY, "onAliPay"}};
        for (String[] c : cases) {
            ReceiverUtil.sendBroadcast(home, c[0], c[0] + "-data");
            assertEquals("javascript:" + c[1] + "('" + c[0] + "-data');", Pages.lastJs(home));
        }
        // Mixed http content is never loaded.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, home.getWebview().getSettings().getMixedContentMode());
        home.getWebview().pushUrl(HOST + "/second");
        // After a pushed page, going back leaves HOST as the last url loaded.
        home.getWebview().pageBack(true);
        assertEquals(HOST, Pages.lastJs(home));
    }

    @Test
    public void untokenedBroadcastsAndBroadcastsAfterDestroyAreIgnored() {
        // setup runs the lifecycle through resume, so the receivers are registered before any
        // broadcast.
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        IndexActivity home = controller.get();
        // A second live screen shows that broadcasts still flow after the first one is destroyed.
        ActivityController<IndexActivity> other = Robolectric.buildActivity(IndexActivity.class).setup();
        AliPayUtil.PayCallbackJs = "onAliPay";
        // Same action and package, but sent directly rather than through
        // ReceiverUtil.sendBroadcast: the page gets nothing.
        home.sendBroadcast(new Intent(ReceiverUtil.RECEIVER_ALI_PAY).setPackage(home.getPackageName()).putExtra("DATA", "9000"));
        assertEquals(HOST, Pages.lastJs(home));
        controller.destroy();
        // The destroyed screen's receiver is gone, so its page stays at HOST while the second
        // screen gets the payment callback.
        ReceiverUtil.sendBroadcast(home, ReceiverUtil.RECEIVER_ALI_PAY, "9000");
        assertEquals(HOST, Pages.lastJs(home));
        assertEquals("javascript:onAliPay('9000');", Pages.lastJs(other.get()));
        other.destroy();
    }

    @Test
    public void scannedCodeReturnsToPageCallback() throws Exception {
        IndexActivity home = Pages.home();
        // "{}" is the params JSON; the callback name travels with the scanner's intent and comes
        // back in its result.
        Pages.call(home, "scanQRCode", "onScan", "{}");
        IntentForResult started = next(home);
        assertEquals(ScanViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(ScanViewActivity.SCANVIEW_REQUEST_CODE, started.requestCode);

        ScanViewActivity scan = Robolectric.buildActivity(ScanViewActivity.class, started.intent).setup().get();
        scan.handleResult(new Result("it's 1", null, null, BarcodeFormat.QR_CODE));
        // The 800 ms idle lets any delayed finish of the scanner run before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals("it's 1", result.getStringExtra(ScanViewActivity.SCANVIEW_RESULT_KEY));
        assertEquals("onScan", result.getStringExtra(ScanViewActivity.SCANVIEW_CALLBACK_KEY));

        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The apostrophe is escaped so the data stays inside the single-quoted JS string.
        assertEquals("javascript:onScan('it\\'s 1');", Pages.lastJs(home));
    }

    @Test
    public void albumPhotoIsReEncodedScaledAndUploaded() throws Exception {
        // The server's body is what the page receives, unchanged.
        server.enqueue(new MockResponse().setBody("{\"id\":7}"));
        IndexActivity home = Pages.home();
        Pages.call(home, "uploadPhoto", "onPhoto", params("ALBUM", "t1", false));
        IntentForResult pick = next(home);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        File png = new File(home.getCacheDir(), "a.png");
        // A 2600x100 PNG: BitmapUtils doubles the sample size while 2600 exceeds 1280 times it,
        // going 1, 2, 4, so the upload is 650x25.
        write(home, Uri.fromFile(png), image(2600, 100, Bitmap.CompressFormat.PNG));
        // An album pick answers with a file Uri in the result data.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        assertEquals("javascript:onPhoto('{\"id\":7}');", await(home));
        // The latest dialog shown must be closed once the answer is in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readString(StandardCharsets.ISO_8859_1);
        assertEquals("t1", part(body, "token"));
        // Scaled size and JPEG output show the PNG was decoded, scaled and re-encoded rather than
        // sent as is.
        assertUploadedImage(body, 650, 25);
    }

    @Test
    public void uploadAnsweredWithAnErrorStatusGivesTheErrorCode() throws Exception {
        // An error status with an empty body.
        server.enqueue(new MockResponse().setResponseCode(500));
        IndexActivity home = Pages.home();
        String[] answer = new String[2];
        // Called directly, without the page or a file.
        OkHttpApiManager.postRequest(home, server.url("/up").toString(), null, (code, msg, data) -> {
            answer[0] = code;
            answer[1] = data;
        });
        // At most 100 rounds of a 50 ms sleep and a 250 ms looper idle, so the wait gives up after
        // about 5 s of real time.
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // Joined with "|" so that a null data would print "null" and fail: on an error status the
        // code is CODE_ERROR and the data is an empty string.
        assertEquals(OkHttpApiManager.CODE_ERROR + "|", answer[0] + "|" + answer[1]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cameraPhotoWithEditUploadsCropResult() throws Exception {
        server.enqueue(new MockResponse().setBody("cropped"));
        IndexActivity home = Pages.home();
        // With edit true the camera result goes on to a crop screen.
        Pages.call(home, "uploadPhoto", "onCrop", params("CAMERA", "t2", true));
        IntentForResult camera = next(home);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        write(home, (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), image(40, 30, Bitmap.CompressFormat.JPEG));
        // No result data: the photo exists only in the file named by EXTRA_OUTPUT.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

        IntentForResult crop = next(home);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop screen gets the camera photo as its data Uri.
        assertNotNull(crop.intent.getData());
        write(home, (Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), image(8, 8, Bitmap.CompressFormat.JPEG));
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, null);

        assertEquals("javascript:onCrop('cropped');", await(home));
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readString(StandardCharsets.ISO_8859_1);
        assertEquals("t2", part(body, "token"));
        // The 8x8 crop output is uploaded, not the 40x30 camera photo; both are under 1280, so no
        // scaling happens.
        assertUploadedImage(body, 8, 8);
    }

    @Test
    public void albumVideoIsUploadedAsIs() throws Exception {
        server.enqueue(new MockResponse().setBody("v-ok"));
        IndexActivity home = Pages.home();
        Pages.call(home, "uploadVideo", "onVideo", params("ALBUM", "t3", false));
        IntentForResult pick = next(home);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());

        Uri mp4 = Uri.fromFile(new File(home.getCacheDir(), "clip.mp4"));
        // Arbitrary bytes, since videos are sent unchanged with no decoding.
        write(home, mp4, "video-bytes".getBytes(StandardCharsets.ISO_8859_1));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(mp4));

        assertEquals("javascript:onVideo('v-ok');", await(home));
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readString(StandardCharsets.ISO_8859_1);
        assertEquals("t3", part(body, "token"));
        assertEquals("video-bytes", part(body, "file"));
        // Video parts carry a wildcard type.
        assertTrue(body.contains("Content-Type: video/*"));
    }

    @Test
    public void cameraVideoUploadsRecording() throws Exception {
        server.enqueue(new MockResponse().setBody("rec-ok"));
        IndexActivity home = Pages.home();
        Pages.call(home, "uploadVideo", "onRec", params("CAMERA", "t4", false));
        IntentForResult camera = next(home);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        // The recording goes to the file the camera intent named.
        write(home, (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "recorded".getBytes(StandardCharsets.ISO_8859_1));
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertEquals("javascript:onRec('rec-ok');", await(home));
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readString(StandardCharsets.ISO_8859_1);
        assertEquals("recorded", part(body, "file"));
    }

    /**
     * Each flow is cancelled at one step; at the end no screen is waiting, the page got nothing
     * and the server got no request.
     */
    @Test
    public void cancelledResultsSendNothing() throws Exception {
        IndexActivity home = Pages.home();
        Pages.call(home, "scanQRCode", "onScan", "{}");
        shadowOf(home).receiveResult(next(home).intent, Activity.RESULT_CANCELED, null);
        Pages.call(home, "uploadPhoto", "onPhoto", params("ALBUM", "t5", true));
        shadowOf(home).receiveResult(next(home).intent, Activity.RESULT_CANCELED, null);
        // The camera answers OK with edit set, which starts the crop, and the crop is then
        // cancelled.
        Pages.call(home, "uploadPhoto", "onPhoto", params("CAMERA", "t5", true));
        IntentForResult camera = next(home);
        write(home, (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), image(40, 30, Bitmap.CompressFormat.JPEG));
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(home).receiveResult(next(home).intent, Activity.RESULT_CANCELED, null);
        Pages.call(home, "uploadVideo", "onVideo", params("ALBUM", "t5", false));
        shadowOf(home).receiveResult(next(home).intent, Activity.RESULT_CANCELED, null);
        // Picks whose content Uri gives no row, or no cursor at all, have no file to send.
        Uri noRow = Uri.parse("content://media/external/images/media/7");
        shadowOf(home.getContentResolver()).setCursor(noRow, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return false;
            }

            @Override
            public void close() {
            }
        });
        Pages.call(home, "uploadPhoto", "onPhoto", params("ALBUM", "t5", false));
        shadowOf(home).receiveResult(next(home).intent, Activity.RESULT_OK, new Intent().setData(noRow));
        Pages.call(home, "uploadVideo", "onVideo", params("ALBUM", "t5", false));
        shadowOf(home).receiveResult(next(home).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/8")));

        // Every started screen was taken by next, so a leftover would mean some flow went on after
        // a cancel.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertEquals(HOST, Pages.lastJs(home));
        // Waits briefly to show that no upload was made.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    /**
     * Builds the upload params the page would send, with host pointing at the mock server, e.g.
     * type ALBUM, edit false, token t1.
     */
    private String params(String type, String token, boolean edit) {
        return "{\"type\":\"" + type + "\",\"edit\":" + edit + ",\"host\":\"" + server.url("/up") + "\",\"token\":\"" + token + "\"}";
    }

    private static IntentForResult next(IndexActivity home) {
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    /**
     * A blank ARGB bitmap encoded in the given format; only its size matters.
     */
    private static byte[] image(int w, int h, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 100, out);
        return out.toByteArray();
    }

    /** Writes as the camera or crop app would; content://com.dravolio.xft/cache/.. is the cache dir. */
    private static void write(Activity host, Uri uri, byte[] bytes) throws Exception {
        File file = "file".equals(uri.getScheme()) ? new File(uri.getPath())
                : new File(host.getCacheDir(), uri.getPath().substring("/cache".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** The main looper runs while OkHttp's threads post the answer back (200 ms later). */
    private static String await(IndexActivity home) throws InterruptedException {
        String js = Pages.lastJs(home);
        for (int i = 0; i < 100 && HOST.equals(js); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            js = Pages.lastJs(home);
        }
        return js;
    }

    private static String part(String body, String name) {
        // Finds the part's header line by name and skips any further header lines up to the blank
        // line. It then takes the content lazily up to the next CRLF and boundary dashes; DOTALL
        // lets binary content span lines.
        Matcher m = Pattern.compile("name=\"" + name + "\"[^\r]*\r\n(?:[^\r]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Checks the file part's name prefix and type, then the JPEG start marker, then decodes it to
     * compare sizes.
     */
    private static void assertUploadedImage(String body, int w, int h) {
        assertTrue(body.contains("filename=\"ANDROID_") && body.contains("Content-Type: image/*"));
        // Turning ISO-8859-1 text back into bytes restores the binary exactly, since each char
        // came from one byte.
        byte[] file = part(body, "file").getBytes(StandardCharsets.ISO_8859_1);
        assertEquals(0xFF, file[0] & 0xFF);
        assertEquals(0xD8, file[1] & 0xFF);
        Bitmap uploaded = BitmapFactory.decodeByteArray(file, 0, file.length);
        assertEquals(w, uploaded.getWidth());
        assertEquals(h, uploaded.getHeight());
    }
}
