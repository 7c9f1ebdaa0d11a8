/*
 * Logs a test session in through the app's own AOSRequestManager.login against the running stub
 * server, then stores the user as the app's login screen does. login blocks until the callback
 * answers and fails the test on an error or on any code other than E0. lastSmsCode reads SMS codes
 * from the stub server's log.
 */
package com.sh.paipai.testing;

import android.app.Application;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.PrefsManager;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.bean.responsecontent.ContentUserInfo;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.AOSRequestManager;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.PublicUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A logged-in app for tests, against the running stub server (./run-tests.sh starts it): the app's own
 * login code (AOSRequestManager.login: account centre, then the Boss loginService), and the user stored as
 * GaoDeLoginActivity stores it. Seed users: collector01/pass1234 (signed), collector02/word5678 (not
 * signed), busfan03/fans9012 (bus fan).
 */
public final class AppSession {
    private AppSession() {
    }

    /** Logs in as {@code user} and stores the session as GaoDeLoginActivity does; returns the stored user. */
    public static EnterpriseDTO login(String user, String password) {
        // A one-element array lets the anonymous callback hand back its result. It holds either
        // the ContentUserInfo or the ResponseError.
        final Object[] answer = new Object[1];
        AOSRequestManager.login(user, password, new RequestCallBack<ContentUserInfo>() {
            @Override
            public void successCallBack(ContentUserInfo info) {
                answer[0] = info;
            }

            @Override
            public void failedCallBack(ResponseError e) {
                answer[0] = e;
            }
        });
        // Blocks until one of the two callbacks has run.
        StubServer.waitFor(() -> answer[0] != null);
        if (answer[0] instanceof ResponseError) {
            throw new AssertionError("login of " + user + " failed: " + ((ResponseError) answer[0]).msg);
        }
        ContentUserInfo info = (ContentUserInfo) answer[0];
        // Only "E0" counts as success; any other code fails the test with the server's message.
        if (!"E0".equals(info.code)) {
            throw new AssertionError("login of " + user + " refused: " + info.message);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Marks the first returned user as not a TaoBao login, then sets the login flag, stores
        // the user and saves the token, in that order.
        info.data.get(0).setTaoBaoLogin(false);
        PrefsManager.isLogin(app, true);
        ConApplication.saveUserInfo(info.data.get(0));
        PublicUtil.saveStoken();
        // Returns the user as ConApplication reads it back after storing, not the raw response
        // object.
        return ConApplication.getUserInfo();
    }

    /** The last SMS code that the stub server sent to {@code mobile} (its log, where a phone would get it); null if none. */
    public static String lastSmsCode(String mobile) {
        // Quotes the number so that any special characters in it match literally. Every log line
        // is scanned, so the last matching line's code wins.
        Pattern p = Pattern.compile("SMS " + Pattern.quote(mobile) + " code=(\\d+)");
        String code = null;
        for (String line : StubServer.log()) {
            Matcher m = p.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }
}
