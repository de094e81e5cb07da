package com.renravia.gfruser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.renravia.gfruser.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (the host's part, run by `mvn -q test-compile exec:java`): starts the backend
 * stand-in, points the app at it, lets Robolectric create the manifest's Application, launches the
 * manifest's launcher activity and writes a screenshot and the screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        BackendStub server = BackendStub.start();
        server.applyToApp();
        Application app = RuntimeEnvironment.getApplication();
        // This is null if the manifest has no launcher activity, and the next line then throws
        // NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // let the first replies of the stand-in arrive and show
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Real time lets replies on other threads arrive, and the next idle runs their
            // callbacks. 100 rounds of 30 ms give about 3 s.
            Thread.sleep(30);
        }
        View root = activity.getWindow().getDecorView();
        // setup() has laid the window out; a zero width or height would make createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Can be changed with -Dstart.screenshot.
        File out = new File(System.getProperty("start.screenshot", "target/screenshots/start.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("STARTED " + app.getClass().getName() + " -> " + cls.getName() + " ; screenshot " + out);
        System.out.println("TEXTS " + AppTestBase.visibleTexts(root));
        server.stop();
    }
}
