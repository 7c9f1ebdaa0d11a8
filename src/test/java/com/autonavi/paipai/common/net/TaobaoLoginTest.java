package com.autonavi.paipai.common.net;

import static org.junit.Assert.assertEquals;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.bean.responsecontent.ContentUserInfo;
import com.autonavi.paipai.common.entity.ResponseError;
import com.google.gson.JsonParser;
import com.sh.paipai.testing.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J4's chain after the Taobao sign-in (StartFirstActivity.loginByTaobao, which waits for the start screen's
 * build): the sign-in's auth code goes to the account centre, whose Taobao account then logs in to Boss.
 */
@RunWith(RobolectricTestRunner.class)
public class TaobaoLoginTest {

    @After
    public void signOut() {
        System.clearProperty("stub.taobao.topAuthCode");
    }

    @Test
    public void taobaoSignInLogsInTheBoundUser() throws Exception {
        StubServer.admin("reset");
        String code = JsonParser.parseString(StubServer.admin("taobao?account=tb_liming"))
                .getAsJsonObject().get("code").getAsString();
        System.setProperty("stub.taobao.topAuthCode", code);

        final Object[] answer = new Object[1];
        MemberSDK.getService(LoginService.class).auth(null, new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                AOSRequestManager.loginByTaobao(session.topAuthCode, new RequestCallBack<ContentUserInfo>() {
                    @Override
                    public void successCallBack(ContentUserInfo content) {
                        answer[0] = content;
                    }

                    @Override
                    public void failedCallBack(ResponseError error) {
                        answer[0] = error.msg;
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                answer[0] = msg;
            }
        });
        StubServer.waitFor(() -> answer[0] != null);

        ContentUserInfo content = (ContentUserInfo) answer[0];
        assertEquals("E0", content.code);
        EnterpriseDTO user = content.data.get(0);
        assertEquals("collector01", user.getUserName());
        assertEquals("tb_liming", user.getTaobaoAccount());
    }
}
