/*
 * Checks the launch screen, the new-feature guide and the tab item under Robolectric. launch()
 * stores a version, starts LaunchActivity as the launcher would, and answers the permission
 * request it opens by feeding back a result. Tests then move the main looper's clock with idle and
 * read which screen opened with next(). The stored new-feature version decides whether the guide
 * or home follows the delay. A first start stores the current version, which later tests in a
 * method rely on.
 */
package com.dravolio.mujuren;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dravolio.mujuren.activity.IndexActivity;
import com.dravolio.mujuren.activity.launch.LaunchActivity;
import com.dravolio.mujuren.activity.launch.NewFeatureActivity;
import com.dravolio.mujuren.component.tabpager.TabItem;
import com.dravolio.mujuren.component.tabpager.TabViewPager;
import com.dravolio.mujuren.utils.StorageUtil;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts from the launcher with stored as the stored version and answers the permission dialog. */
    private LaunchActivity launch(String stored, boolean grant) {
        // A null stored version leaves the key unset, as on a fresh install.
        if (stored != null) {
            StorageUtil.setString(app, StorageUtil.KEY_NEW_FEATURE_VERSION, stored);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        // The permission request shows up as an activity started for result. Clearing the started
        // activities drops it, so next() only sees screens opened afterwards.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(app).clearNextStartedActivities();
        String[] names = req.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so a denial only has to
        // set the first entry.
        int[] results = new int[names.length];
        if (grant) {
            shadowOf(app).grantPermissions(names);
        } else {
            results[0] = PackageManager.PERMISSION_DENIED;
        }
        // Hands the result back as the platform's permission screen would, with names and results
        // in the same order.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return a;
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private String next() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Returns null when nothing was started, otherwise the started component's class name.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void firstStartShowsBundledImageStoresVersionAndOpensGuideAfter3s() {
        LaunchActivity a = launch(null, true);
        ImageView image = a.findViewById(R.id.image_bg);
        assertEquals(R.mipmap.bg_launch_activity, shadowOf(image.getDrawable()).getCreatedFromResId());
        // A first start records the current version, "1.0".
        assertEquals("1.0", StorageUtil.getString(app, StorageUtil.KEY_NEW_FEATURE_VERSION));
        // At 2999 ms nothing has opened; 1 ms more reaches 3000 ms and the guide starts. The
        // launch screen finishes some time within the next 400 ms.
        idle(2999);
        assertNull(next());
        idle(1);
        assertEquals(NewFeatureActivity.class.getName(), next());
        assertFalse(a.isFinishing());
        idle(400);
        assertTrue(a.isFinishing());
    }

    @Test
    public void storedLaunchImageReplacesBundledOne() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 PNG served as the stored launch image URL.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.start();
        StorageUtil.setString(app, StorageUtil.KEY_NEW_LAUNCH_IMAGE, server.url("/launch.png").toString());
        ImageView image = launch("1.0", true).findViewById(R.id.image_bg);
        // Polls up to 250 times, 20 ms each, about 5 seconds: it sleeps for the loader's threads
        // and idles the main looper for its callbacks.
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle(20);
        }
        server.shutdown();
        assertTrue(image.getDrawable() instanceof GlideBitmapDrawable);
    }

    @Test
    public void storedVersionDecidesHomeOrGuideEvenWhenDenied() {
        // Even with the permission denied, a stored "1.0" leads to home.
        launch("1.0", false);
        idle(3400);
        assertEquals(IndexActivity.class.getName(), next());
        // An older stored "0.9" leads to the guide and is raised to "1.0".
        launch("0.9", true);
        idle(3400);
        assertEquals(NewFeatureActivity.class.getName(), next());
        assertEquals("1.0", StorageUtil.getString(app, StorageUtil.KEY_NEW_FEATURE_VERSION));
    }

    @Test
    public void backOrRotationDuringTheDelayOpensOneScreenAtMost() {
        // Back during the 3-second delay cancels it, so no screen opens.
        launch(null, true).onBackPressed();
        idle(3400);
        assertNull(next());
        // The first launch stored "1.0", so this screen heads for home. Recreating it partway must
        // still start home only once, which is why the second next() is null.
        Robolectric.buildActivity(LaunchActivity.class).setup().recreate();
        idle(3400);
        assertEquals(IndexActivity.class.getName(), next());
        assertNull(next());
    }

    @Test
    public void guideWithScrollingOffStaysOnADragOverAPage() {
        TabViewPager pager = Robolectric.buildActivity(NewFeatureActivity.class).setup().get().findViewById(R.id.vp_newfeature);
        // With scrolling turned off, a drag must leave the pager at scroll 0.
        pager.setScrollble(false);
        pager.getChildAt(0).setClickable(true);
        long t = SystemClock.uptimeMillis();
        for (float x : new float[]{300, 200, 100}) {
            // A down at x 300, then moves to 200 and 100, 10 ms apart, make a 200-pixel leftward
            // drag.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        assertEquals(0, pager.getScrollX());
    }

    @Test
    public void guideShowsEnterOnLastPageOnlyAndOpensHome() {
        NewFeatureActivity g = Robolectric.buildActivity(NewFeatureActivity.class).setup().get();
        ViewPager pager = g.findViewById(R.id.vp_newfeature);
        View enter = g.findViewById(R.id.btn_enter);
        // Two pages with one indicator each; the enter button shows only on the last page, index
        // 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) g.findViewById(R.id.indicators)).getChildCount());
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, enter.getVisibility());
        pager.setCurrentItem(0);
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(1);
        enter.performClick();
        assertEquals(IndexActivity.class.getName(), next());
        assertTrue(g.isFinishing());
    }

    @Test
    public void tabItemFollowsCheckedState() {
        TabItem item = new TabItem(app);
        // Before initialize the item holds a default title.
        assertEquals("标签", item.getTitle());
        ColorDrawable off = new ColorDrawable(Color.GRAY), on = new ColorDrawable(Color.RED);
        // setChecked swaps in the very drawable instances passed here and the matching text
        // colour.
        item.initialize("首页", off, on, Color.GRAY, Color.RED);
        ImageView icon = item.findViewById(R.id.tab_pager_icon);
        TextView title = item.findViewById(R.id.tab_pager_title);
        assertEquals("首页", item.getTitle());
        assertEquals("首页", title.getText().toString());
        item.setChecked(true);
        assertSame(on, icon.getDrawable());
        assertEquals(Color.RED, title.getCurrentTextColor());
        item.setChecked(false);
        assertSame(off, icon.getDrawable());
        assertEquals(Color.GRAY, title.getCurrentTextColor());
    }
}
