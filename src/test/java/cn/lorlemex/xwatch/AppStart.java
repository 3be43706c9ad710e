/*
 * Boots the app under Robolectric as a launcher would: it starts SplashActivity with
 * BackendStandIn listening on the port from the SERVER_URL meta-data, then drives the main looper
 * while building each service and activity the app starts. The last activity built is reported by
 * class name and visible texts, and is rendered to a PNG. The backend is stopped in finally, even
 * when a step throws.
 */
package cn.lorlemex.xwatch;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cn.lorlemex.net.retrofitutil.DeviceUtil;
import cn.lorlemex.xwatch.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

import standin.backend.BackendStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the app as a phone does (the application class, then the launcher
 * SplashActivity) with the backend stand-in running where SERVER_URL points, follows the
 * activities and services the app starts, then prints the screen it lands on and writes a PNG of
 * it to target/start-screen.png. Not a test: run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the port of SERVER_URL is used; the host is not read.
        BackendStandIn backend = BackendStandIn.start(app,
                URI.create(DeviceUtil.getMetaData(app, "SERVER_URL")).getPort());
        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // 50 steps of 500 ms give the app about 25 seconds of main-looper time to move past
            // the splash screen.
            for (int step = 0; step < 50; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // A real pause lets background threads, such as network calls, post their replies
                // before the next idle.
                Thread.sleep(20);
                // Each step takes at most one started service and one started activity, so any
                // others wait for later steps.
                Intent service = shadowOf(app).getNextStartedService();
                if (service != null) {
                    Class<? extends Service> c = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                    // The service is created and sent one start command with start id 1, because
                    // Robolectric does not run started services on its own.
                    Robolectric.buildService(c, service).create().startCommand(0, 1);
                }
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    // The newest activity becomes the screen reported at the end; earlier ones are
                    // not destroyed.
                    screen = Robolectric.buildActivity(c, next).setup().get();
                }
            }
            System.out.println("Screen: " + screen.getClass().getName());
            System.out.println("Texts:  " + AppTestBase.visibleTexts(screen));
            View root = screen.getWindow().getDecorView();
            // Sized from the decor view after layout, and the native graphics mode makes draw
            // produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG:    " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }
}
