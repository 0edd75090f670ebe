package com.dravolio.mujuren;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dravolio.mujuren.activity.IndexActivity;
import com.dravolio.mujuren.activity.launch.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.OsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app under Robolectric. It plays only the host's part: Android's launcher, the
 * system's permission dialog (which grants what is asked) and the passing of time. It starts the
 * app twice, as on a first start and on the next one, prints which screen each start opened and the
 * URL the home screen's WebView loaded, and writes a PNG of each screen under target/screens/.
 * The PNGs need Robolectric's native graphics, whose runtime holds libraries for some machines
 * only; elsewhere the start keeps the default graphics and draws none.
 */
@RunWith(AppStart.Runner.class)
public class AppStart {
    static final boolean DRAWS = AppStart.class.getClassLoader().getResource("native/"
            + (OsUtil.isMac() ? "mac" : OsUtil.isWindows() ? "windows" : "linux") + "/"
            + System.getProperty("os.arch").replace("amd64", "x86_64").replace("arm64", "aarch64") + "/") != null;

    /** Robolectric's runner, with native graphics where the native runtime has this machine's library. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, defaultInjector().bind(Properties.class, graphics()).build());
        }

        private static Properties graphics() {
            Properties properties = new Properties(System.getProperties());
            properties.setProperty("robolectric.graphicsMode", DRAWS ? "NATIVE" : "LEGACY");
            return properties;
        }
    }

    @Test
    public void start() throws Exception {
        if (!DRAWS) {
            System.out.println("No native graphics for " + System.getProperty("os.name") + " " + System.getProperty("os.arch") + ": no screen PNGs drawn");
        }
        launch("first-start");
        launch("next-start");
    }

    private void launch(String name) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        shoot(launch, name + "-launch");
        answerPermissionDialog(launch);
        ShadowLooper.idleMainLooper(3400, java.util.concurrent.TimeUnit.MILLISECONDS);

        Intent next = shadowOf(launch).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        // Glide decodes the pictures on its own threads, then hands them to the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        System.out.println("[" + name + "] opened " + screenClass.getSimpleName() + "; launch screen finished: " + launch.isFinishing());
        if (screen instanceof IndexActivity) {
            System.out.println("[" + name + "] home WebView loaded " + shadowOf(((IndexActivity) screen).getWebview()).getLastLoadedUrl());
        }
        shoot(screen, name + "-" + screenClass.getSimpleName());
    }

    /** Grants every permission asked, as the user would in the system dialog. */
    private void answerPermissionDialog(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
        String[] names = request == null ? null : request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (names == null) {
            return;
        }
        shadowOf(activity).getNextStartedActivityForResult();
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        shadowOf(activity.getApplication()).grantPermissions(names);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    private void shoot(Activity activity, String name) throws Exception {
        if (!DRAWS) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + name + "] screen saved to " + file.getPath());
    }
}
