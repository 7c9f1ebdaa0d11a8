/*
 * Runs the app under Robolectric as a user would start it. It optionally grants the requested
 * permissions, builds the launcher activity and follows the activities each screen starts, up to
 * five. It then prints the visible texts of the last screen and saves it as a PNG. nextScreen
 * advances the looper while real time passes for background threads, and printTexts walks the view
 * tree and fetches http pages shown in web views.
 */
package com.sh.paipai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Not a test: the README's "start the app" (./run-app.sh). Robolectric creates the Application,
 * then the manifest's launcher activity, follows the screens it opens (waiting as a user does), prints
 * the texts of the last one (and the text of the page a web view on it loaded) and saves it as
 * target/app-screen.png. With -Dapp.grant=true the requested permissions are
 * granted first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads the system property app.grant, so only -Dapp.grant=true grants.
        if (Boolean.getBoolean("app.grant")) {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // Grants every permission the manifest requests.
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Follows the screens the app opens as a user waits; stops on a screen that opens none in 5 s,
        // or that asks the system for something (an intent without a component: the permission prompt).
        for (int i = 0; intent != null && intent.getComponent() != null && i < 5; i++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup takes the activity through create, start and resume, as a launch would.
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            intent = nextScreen(app);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        // Lays out the window at exactly 1080×1920 px before drawing it into a bitmap of the same
        // size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // NATIVE graphics mode, set on the class, lets drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/app-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/app-screen.png");
    }

    /** Runs the main looper (and its clock) while the app's threads and the stub server answer, until the
     *  app starts an activity; null after 5 s. */
    private static Intent nextScreen(Application app) throws InterruptedException {
        // Fifty rounds, each advancing the looper clock by 100 ms and sleeping 100 ms of real
        // time, give about 5 s of both. The sleep lets the app's threads and the stub server
        // answer between rounds.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Takes the next started-activity intent recorded for the app, removing it from the
            // queue.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void printTexts(View view) {
        // An invisible view hides its whole subtree, so nothing below it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            System.out.println("  [page " + url + "]");
            // Only http(s) URLs are fetched; other loaded URLs are just printed in brackets.
            if (url != null && url.startsWith("http")) {
                try (InputStream in = new URL(url).openStream()) {
                    String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    // (?s) lets a tag span several lines. Tags become spaces and runs of
                    // whitespace collapse to one space.
                    System.out.println("  " + page.replaceAll("(?s)<[^>]*>", " ").replaceAll("\\s+", " ").trim());
                } catch (IOException e) {
                    System.out.println("  (page not loaded: " + e + ")");
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
