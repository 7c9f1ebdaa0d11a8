// Stand-in for the app's servers: the account centre (sns.amap.com, AOSRequestAccount): log in, SMS codes, register,
// reset password. Requests carry ent=2, keyt=3 and "in" (the native encrypt of "k=v&k=v" with channel, dip and sign).
package stubserver.services;

import java.util.Map;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.Log;
import stubserver.Request;
import stubserver.Response;
import stubserver.Router;
import stubserver.Service;
import stubserver.State;
import stubserver.State.User;
import stubserver.Wire;

public class AccountService implements Service {
    public static final String HOST = "sns.amap.com";
    static final String CHANNEL = "gongjiaopaipai";
    static final long OK = 1;
    static final long BAD_REQUEST = 2;
    static final long BAD_FORMAT = 3;
    static final long ALREADY_LOGGED_IN = 22;
    static final long PER_MINUTE = 10001;
    static final long PER_HOUR = 10002;
    static final long MOBILE_UNKNOWN = 10003;
    static final long WRONG_CODE = 10007;
    static final long EXISTS = 10021;
    static final long WRONG_PASSWORD = 10024;
    static final long LOCKED = 300022;
    static final int MAX_WRONG_PASSWORDS = 5;
    static final long HOUR = 3600_000L;
    static final long CODE_LIFE = 600_000L;
    private static final Pattern USER_ID = Pattern.compile("[A-Za-z0-9_.@-]{1,64}");
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.route(HOST, "/ws/pp/account/login/", this::login);
        router.route(HOST, "/ws/pp/verifycode/get/", this::getVerifyCode);
        router.route(HOST, "/ws/pp/verifycode/check/", this::checkVerifyCode);
        router.route(HOST, "/ws/pp/account/register", this::register);
        router.route(HOST, "/ws/pp/account/password/reset/", this::resetPassword);
    }

    /** An account-centre answer (ResponseAccount): code, result, timestamp, message. */
    public static JsonObject answer(long code, boolean result, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("result", result);
        o.addProperty("timestamp", System.currentTimeMillis() / 1000);
        o.addProperty("message", message);
        return o;
    }

    /** The profile of the login and register answers (ContentProfile). */
    public static JsonObject profile(User u) {
        JsonObject p = new JsonObject();
        p.addProperty("uid", u.uid);
        p.addProperty("username", u.username);
        p.addProperty("nickname", u.nickname);
        p.addProperty("avatar", u.avatar);
        p.addProperty("mobile", u.mobile);
        p.add("providers", new JsonArray());
        return p;
    }

    /** Answer with a new session: the cookie that PostRequest finds with "Set-Cookie.*?;". */
    public Response withSession(JsonObject body, User u) {
        return Response.json(body).header("Set-Cookie", "sessionid=" + state.newSession(u) + "; Path=/; HttpOnly");
    }

    /** The decrypted params, checked: ent=2, keyt=3, channel, dip, and sign = MD5 of channel + {@code signed} values. */
    static Map<String, String> params(Request req, String... signed) {
        if (!"2".equals(req.param("ent")) || !"3".equals(req.param("keyt")) || req.param("in") == null) {
            throw new AosRefusal("ent/keyt/in missing or unknown");
        }
        Map<String, String> p;
        try {
            p = Wire.pairs(Wire.decode(req.param("in"), Wire.AOS_KEY));
        } catch (IllegalArgumentException e) {
            throw new AosRefusal("in cannot be decrypted");
        }
        Log.line("  in: " + masked(p));
        if (!CHANNEL.equals(p.get("channel")) || p.get("dip") == null) {
            throw new AosRefusal("channel or dip missing");
        }
        checkSign(p, signed);
        return p;
    }

    static void checkSign(Map<String, String> p, String... signed) {
        StringBuilder text = new StringBuilder(CHANNEL);
        for (String key : signed) {
            text.append(p.getOrDefault(key, ""));
        }
        if (!Wire.aosSign(text.toString()).equals(p.get("sign"))) {
            throw new AosRefusal("sign does not match");
        }
    }

    private static String masked(Map<String, String> p) {
        return p.toString().replaceAll("(password)=[^,}]*", "$1=***");
    }

    private Response login(Request req) {
        Map<String, String> p;
        try {
            p = params(req, "userid", "password");
        } catch (AosRefusal r) {
            return Response.json(answer(BAD_REQUEST, false, r.getMessage()));
        }
        String userId = p.getOrDefault("userid", "");
        if (!USER_ID.matcher(userId).matches()) {
            return Response.json(answer(BAD_FORMAT, false, "用户名格式不正确"));
        }
        User u = state.user(userId);
        if (u == null) {
            return Response.json(answer(WRONG_PASSWORD, false, "用户名或密码不正确"));
        }
        java.util.List<Long> failed = State.list(state.failedLogins, u.username);
        if (State.recent(failed, HOUR) >= MAX_WRONG_PASSWORDS) {
            return Response.json(answer(LOCKED, false, "帐号或密码错误次数过多"));
        }
        if (!u.password.equals(p.get("password"))) {
            failed.add(System.currentTimeMillis());
            return Response.json(answer(WRONG_PASSWORD, false, "用户名或密码不正确"));
        }
        failed.clear();
        JsonObject o = answer(OK, true, "登录成功");
        o.add("profile", profile(u));
        o.addProperty("repwd", 0);
        return withSession(o, u);
    }

    private Response getVerifyCode(Request req) {
        Map<String, String> p;
        try {
            p = params(req, "code_type", "target_type", "target_value");
        } catch (AosRefusal r) {
            return Response.json(answer(BAD_REQUEST, false, r.getMessage()));
        }
        String type = p.getOrDefault("code_type", "");
        String mobile = p.getOrDefault("target_value", "");
        if (!"2".equals(p.get("target_type")) || !MOBILE.matcher(mobile).matches()) {
            return Response.json(answer(BAD_FORMAT, false, "手机号格式不正确"));
        }
        if ("2".equals(type) && state.userByMobile(mobile) == null) {
            return Response.json(answer(MOBILE_UNKNOWN, false, "手机未绑定"));
        }
        String key = mobile + "|" + type;
        java.util.List<Long> sent = State.list(state.smsSent, key);
        long now = System.currentTimeMillis();
        if (State.recent(sent, HOUR) > 0 && now - sent.get(sent.size() - 1) < 60_000L) {
            return Response.json(answer(PER_MINUTE, false, "超出每分钟最大请求数"));
        }
        if (sent.size() >= 5) {
            return Response.json(answer(PER_HOUR, false, "超出每小时最大请求数"));
        }
        String code = State.digits(4);
        sent.add(now);
        state.smsCodes.put(key, new State.Sms(code, now));
        Log.sms(mobile, code, type);
        return Response.json(answer(OK, true, "验证码已发送"));
    }

    /** Uses up the SMS code of (mobile, type) if it matches and is fresh. */
    boolean useCode(String mobile, String type, String code) {
        State.Sms sms = state.smsCodes.get(mobile + "|" + type);
        if (sms == null || System.currentTimeMillis() - sms.sentAt > CODE_LIFE || !sms.code.equals(code)) {
            return false;
        }
        state.smsCodes.remove(mobile + "|" + type);
        return true;
    }

    /** getVerifyCheck: plain form fields code_type, code, mobile, channel, sign = MD5(channel + code). */
    private Response checkVerifyCode(Request req) {
        Map<String, String> p = req.form();
        if (!CHANNEL.equals(p.get("channel"))) {
            return Response.json(answer(BAD_REQUEST, false, "channel missing"));
        }
        try {
            checkSign(p, "code");
        } catch (AosRefusal r) {
            return Response.json(answer(BAD_REQUEST, false, r.getMessage()));
        }
        if (!useCode(p.getOrDefault("mobile", ""), p.getOrDefault("code_type", ""), p.getOrDefault("code", ""))) {
            JsonObject o = answer(WRONG_CODE, false, "验证码不正确");
            o.addProperty("cnMessage", "验证码不正确");
            return Response.json(o);
        }
        return Response.json(answer(OK, true, "验证成功"));
    }

    private Response register(Request req) {
        Map<String, String> p;
        try {
            p = params(req, "username", "mobile", "password");
        } catch (AosRefusal r) {
            return Response.json(answer(BAD_REQUEST, false, r.getMessage()));
        }
        if (state.sessionUser(req.cookie("sessionid")) != null) {
            return Response.json(answer(ALREADY_LOGGED_IN, false, "该用户已经登录"));
        }
        String mobile = p.getOrDefault("mobile", "");
        String username = p.getOrDefault("username", "");
        String password = p.getOrDefault("password", "");
        if (username.isEmpty()) {
            username = mobile;
        }
        if (!USER_ID.matcher(username).matches() || !(mobile.isEmpty() || MOBILE.matcher(mobile).matches())) {
            return Response.json(answer(BAD_FORMAT, false, "用户名格式不正确"));
        }
        if (state.user(username) != null || state.userByMobile(mobile) != null) {
            return Response.json(answer(EXISTS, false, "手机号已被注册"));
        }
        if (password.length() < 4) {
            return Response.json(answer(BAD_REQUEST, false, "密码太短"));
        }
        if (!mobile.isEmpty() && !useCode(mobile, "1", p.getOrDefault("code", ""))) {
            return Response.json(answer(WRONG_CODE, false, "验证码不正确"));
        }
        User u = state.addUser(username, password, mobile, p.getOrDefault("nickname", ""));
        Log.line("  registered " + u.username);
        JsonObject o = answer(OK, true, "注册成功");
        o.add("profile", profile(u));
        o.addProperty("credit", 0);
        return withSession(o, u);
    }

    private Response resetPassword(Request req) {
        Map<String, String> p;
        try {
            p = params(req, "code", "target_value");
        } catch (AosRefusal r) {
            return Response.json(answer(BAD_REQUEST, false, r.getMessage()));
        }
        String mobile = p.getOrDefault("target_value", "");
        User u = state.userByMobile(mobile);
        if (u == null) {
            return Response.json(answer(MOBILE_UNKNOWN, false, "手机未绑定"));
        }
        String password = p.getOrDefault("password", "");
        if (password.length() < 4) {
            return Response.json(answer(BAD_REQUEST, false, "密码太短"));
        }
        if (!useCode(mobile, "2", p.getOrDefault("code", ""))) {
            return Response.json(answer(WRONG_CODE, false, "验证码不正确"));
        }
        u.password = password;
        state.failedLogins.remove(u.username);
        JsonObject o = answer(OK, true, "重置成功");
        o.addProperty("remain", 0);
        return Response.json(o);
    }

    /** A request the account centre refuses before looking at it (code 2). */
    static final class AosRefusal extends RuntimeException {
        AosRefusal(String reason) {
            super(reason);
        }
    }
}
