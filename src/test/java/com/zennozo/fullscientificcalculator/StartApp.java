package com.zennozo.fullscientificcalculator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Starts the app as the launcher does and presses the keys named in -Dkeys (their ids; c00..c43
 * and _00.._33 press a constant or a conversion on its pad). Prints the display markup and
 * MainActivity.answer, and saves target/screen.png and target/assets/display-now.html.
 * Run: mvn -q test -Dtest=StartApp -Dkeys="two addition three equals"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends android.app.Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(android.app.Activity.class);
        android.app.Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        KeyTestBase.press(activity, System.getProperty("keys", ""));
        ShadowLooper.idleMainLooper(); // lay the screen out again before it is drawn
        String page = shadowOf(MainActivity.webView).getLastLoadDataWithBaseURL().data;
        System.out.println("Display: " + page.replaceAll("(?s).*<div id=\"expression\">(.*?)</div>.*", "$1"));
        System.out.println("Answer line: " + page.replaceAll("(?s).*<div id=\"answer\">(.*?)</div>.*", "$1"));
        System.out.println("MainActivity.answer: " + MainActivity.answer);

        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream("target/assets/display-now.html")) {
            out.write(page.getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("Saved target/screen.png and target/assets/display-now.html");
    }
}
