/*
 * Drives the mine tab's pages in one run: the level page and the data its script asks for, the
 * about page with its rules and privacy pages, and the web guide. MineTab.open logs in and opens
 * the tab, and MineTab.tap turns each tap into the intent that is built into a screen. The loaded
 * helper reads which URL a screen's web view last loaded. The level data is checked through the
 * javascript: URL the app loads back into the page.
 */
package com.sh.collectiondata.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sh.collectiondata.h5.H5ContainerActivity;
import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.collectiondata.ui.activity.mine.AboutActivity;
import com.sh.collectiondata.ui.activity.mine.GradeActivity;
import com.sh.collectiondata.ui.activity.mine.StatementActivity;
import com.sh.paipai.R;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

/** The mine tab's pages: the level page and its data, about with rules and privacy, the web guide. */
@RunWith(RobolectricTestRunner.class)
public class MinePagesTest {

    /**
     * Idles the main looper first so that any loadUrl still queued runs, then returns the last URL
     * the web view loaded. After a bridge call, that URL is the javascript: call the app made, not
     * the page itself.
     */
    private static String loaded(android.app.Activity screen, int webViewId) {
        ShadowLooper.idleMainLooper();
        return shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void levelAboutRulesPrivacyAndGuidePagesOpen() throws Exception {
        MainTabActivity2 main = MineTab.open("collector01", "pass1234").get();

        // the level page, and the data its script asks the app for (openapi 100016)
        GradeActivity grade = Robolectric.buildActivity(GradeActivity.class, MineTab.tap(main, R.id.tv_level)).setup().get();
        assertTrue(loaded(grade, R.id.webview).endsWith("/user/level.html?username=collector01"));
        // The bridge object is reached by reflection, so the test relies only on the page name
        // "appeal" and a requestServer(String) method.
        Object js = shadowOf((WebView) grade.findViewById(R.id.webview)).getJavascriptInterface("appeal");
        Method request = js.getClass().getMethod("requestServer", String.class);
        // Lets invoke succeed even when the bridge's class or method is not public.
        request.setAccessible(true);
        request.invoke(js, "showLevel");
        // The answer comes back asynchronously, as a javascript:showLevel('…') URL that carries
        // the server's data. Waiting for that prefix proves the whole round trip happened.
        StubServer.waitFor(() -> loaded(grade, R.id.webview).startsWith("javascript:showLevel('"));
        String answer = loaded(grade, R.id.webview);
        assertTrue(answer, answer.contains("\"title\":\"LV3\"") && answer.contains("\"remain\":12.5"));

        // about: the account, then the rules and the privacy statement, read-only
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, MineTab.tap(main, R.id.lay_about)).setup().get();
        assertEquals("拍拍账号：collector01", ((TextView) about.findViewById(R.id.tv_userName)).getText().toString());
        about.findViewById(R.id.rl_rule).performClick();
        // getNextStartedActivity removes the intent it returns, so the privacy click further down
        // reads its own intent and not this one.
        Intent rules = shadowOf(about).getNextStartedActivity();
        StatementActivity rulePage = Robolectric.buildActivity(StatementActivity.class, rules).setup().get();
        assertTrue(loaded(rulePage, R.id.h5_webview).endsWith("buslamb/xsgl/paipai.html"));
        about.findViewById(R.id.rl_private).performClick();
        StatementActivity privacy = Robolectric.buildActivity(StatementActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        assertTrue(loaded(privacy, R.id.h5_webview).endsWith("buslamb/xsgl/privacy.html"));
        // The same StatementActivity class serves both pages; only the privacy intent gives it
        // this title.
        assertEquals(privacy.getString(R.string.statement_private),
                ((TextView) privacy.findViewById(R.id.tv_title_common)).getText().toString());

        // the beginners' web guide
        H5ContainerActivity guide = Robolectric.buildActivity(H5ContainerActivity.class,
                MineTab.tap(main, R.id.lay_guide)).setup().get();
        assertTrue(loaded(guide, R.id.wv_h5_container).endsWith("/xsgl/index.html"));
    }
}
