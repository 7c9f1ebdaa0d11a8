/*
 * Feeds hand-written JSON bodies and Volley errors straight into PostBaseResListener. It captures
 * what reaches the RequestCallBack: the parsed bean, the raw text, or a ResponseError. Every
 * listener call clears the captured values first, so each assertion sees only the latest answer.
 * reqModule selects how the body is read, and isLogin decides whether an ended session starts
 * ReLoginActivity. failed checks the fixed shape every failure is expected to have.
 */
package com.autonavi.paipai.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.autonavi.paipai.common.bean.response.ResponseIsSign;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.ui.activity.ReLoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How an answer of the server reaches the screens: as the bean (or the text, for the string modules), as an ended
 *  login that opens the re-login screen, or as a failure with the message the screens toast. */
@RunWith(RobolectricTestRunner.class)
public class PostBaseResListenerTest {

    /** The sign status as the open API answers it (module 2: the body as it is). */
    private static final String SIGNED = "{\"code\":\"1\",\"result\":\"true\",\"success\":true,"
            + "\"data\":{\"signStatus\":\"1\",\"realName\":\"张三\",\"mobile\":\"13800138000\"}}";

    private Application app;
    private Object delivered;
    private ResponseError failure;

    @Before
    public void forgetStartedScreens() {
        app = RuntimeEnvironment.getApplication();
        // Without this, activities started by an earlier test would be read by
        // getNextStartedActivity below.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void aPlainBodyBecomesTheBeanExceptForTheStringModules() throws Exception {
        answer(listener(2, false), SIGNED);
        assertEquals("1", ((ResponseIsSign) delivered).data.signStatus);
        assertEquals("张三", ((ResponseIsSign) delivered).data.realName);

        answer(listener(3, false), SIGNED);
        // Comparing with the JSONObject's own text absorbs whatever key order and escaping
        // JSONObject applies.
        assertEquals(new JSONObject(SIGNED).toString(), delivered);
    }

    @Test
    public void anEndedLoginOpensReLoginUnlessTheCallIsTheLoginItself() throws Exception {
        answer(listener(2, false), "{\"code\":\"300009\",\"desc\":\"会话失效\"}");
        // Code 300009 at the top level fails the callback with the expired-account message and
        // starts the re-login screen.
        failed("账号过期");
        assertEquals(ReLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the code inside an id is no ended login
        answer(listener(2, false), "{\"code\":\"1\",\"data\":{\"userId\":\"300009\"}}");
        assertNull(failure);
        assertEquals(ResponseIsSign.class, delivered.getClass());

        // A different expired code on the login request itself fails the same way. No screen
        // opens, because isLogin is true.
        answer(listener(2, true), "{\"code\":\"SYSTEM_ERROR_0001\",\"desc\":\"Not login\"}");
        failed("账号过期");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyOrUnreadableAnswersAndLostConnectionsFailWithTheirMessage() throws Exception {
        // A null body fails without any parsing, with the same message as a body that lacks its
        // content.
        listener(2, false).onResponse(null);
        failed("返回值为空");

        // module 200 carries its content under resp_content: without it there is nothing to read
        answer(listener(200, false), SIGNED);
        failed("返回值为空");

        // data as a plain string cannot be bound to the bean's nested data object, so the answer
        // fails as a parse error.
        answer(listener(2, false), "{\"code\":\"1\",\"data\":\"已认证\"}");
        failed("JSON解析异常");

        // Volley errors arrive through onErrorResponse, and each error class maps to its own
        // message.
        listener(2, false).onErrorResponse(new NoConnectionError());
        failed("网络连接失败或找不到服务器");
        listener(2, false).onErrorResponse(new TimeoutError());
        failed("网络连接超时，请稍后重试");
    }

    private PostBaseResListener<ResponseIsSign> listener(int module, boolean isLogin) {
        delivered = null;
        failure = null;
        PostBaseResListener<ResponseIsSign> listener = new PostBaseResListener<>(ResponseIsSign.class, new RequestCallBack<Object>() {
            @Override
            public void successCallBack(Object result) {
                delivered = result;
            }

            @Override
            public void failedCallBack(ResponseError e) {
                failure = e;
            }
        }, isLogin);
        // The module is set after construction and takes effect, so it is read when the answer
        // arrives.
        listener.reqModule = module;
        return listener;
    }

    private static void answer(PostBaseResListener<?> listener, String body) throws Exception {
        listener.onResponse(new JSONObject(body));
    }

    private void failed(String message) {
        assertNull(delivered);
        assertEquals(message, failure.msg);
        // Every failure path is expected to carry code error and status -6, whatever its cause.
        assertEquals("error", failure.code);
        assertEquals(-6, failure.status);
    }
}
