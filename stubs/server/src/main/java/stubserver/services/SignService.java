// Stand-in for the app's servers: the withdraw agreement (签约) and the real-name check. openapi 600002 starts an
// agreement and answers its sign code, a link that Alipay would open; the Alipay side is the page
// /stub/alipay/sign?code=... on the Boss host, whose visit completes the agreement (600001 then answers signed).
// 600003 cancels it; 300017 checks a name and an ID number and marks the user's real name verified.
package stubserver.services;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;

import stubserver.Log;
import stubserver.Request;
import stubserver.Response;
import stubserver.Router;
import stubserver.Service;
import stubserver.State;
import stubserver.State.User;

public class SignService implements Service {
    static final String ALIPAY_PAGE = "/stub/alipay/sign";
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern ALIPAY = Pattern.compile("^(1\\d{10}|[^@\\s]+@[^@\\s]+\\.[^@\\s]+)$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    private State state;
    private Wallet wallet;
    /** Agreements started by 600002 and not yet completed in Alipay, by sign code. */
    private final Map<String, Pending> pending = new HashMap<>();

    private static final class Pending {
        final String username;
        final JsonObject sign;

        Pending(String username, JsonObject sign) {
            this.username = username;
            this.sign = sign;
        }
    }

    @Override
    public void register(Router router, State state) {
        this.state = state;
        this.wallet = Wallet.of(state);
        router.openapi("600002", this::sign);
        router.openapi("600003", this::unsign);
        router.openapi("300017", this::realName);
        router.route(BossService.HOST, ALIPAY_PAGE, this::alipayPage);
    }

    /** A valid mainland ID number: 18 characters with its date and check character, or 15 digits with a date. */
    static boolean validId(String id) {
        if (id == null) {
            return false;
        }
        if (id.length() == 15) {
            return id.chars().allMatch(Character::isDigit) && validDate("19" + id.substring(6, 12));
        }
        if (id.length() != 18 || !id.substring(0, 17).chars().allMatch(Character::isDigit)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return validDate(id.substring(6, 14)) && Character.toUpperCase(id.charAt(17)) == ID_CHECK.charAt(sum % 11);
    }

    private static boolean validDate(String yyyyMMdd) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        try {
            return f.parse(yyyyMMdd).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static Response signAnswer(boolean ok, String code, String desc) {
        JsonObject d = new JsonObject();
        d.addProperty("status", ok ? 1 : 0);
        d.addProperty("desc", desc);
        if (code != null) {
            d.addProperty("signCode", code);
        }
        JsonObject o = BossService.answer(ok ? "E0" : "E1", ok, desc);
        o.add("data", d);
        return Response.json(o);
    }

    private static String link(String code) {
        return "https://" + BossService.HOST + ALIPAY_PAGE + "?code=" + code;
    }

    /** 600002 (encontent realName, idCardNo, alipayAccountNo, mobile, userName, sessionid). */
    private Response sign(Request req, User u) {
        Map<String, String> enc = BossService.encontentOf(req, u, "userName");
        String name = enc.getOrDefault("realName", "").trim();
        String id = enc.getOrDefault("idCardNo", "").trim();
        String alipay = enc.getOrDefault("alipayAccountNo", "").trim();
        String mobile = enc.getOrDefault("mobile", "").trim();
        if ("1".equals(str(u.sign, "signStatus"))) {
            // the signed user looks at the agreement again: its page, unchanged
            if (name.equals(str(u.sign, "realName")) && id.equals(str(u.sign, "idCardNo"))
                    && alipay.equals(str(u.sign, "alipayAccountNo"))) {
                String code = State.token(12);
                pending.put(code, new Pending(u.username, u.sign.deepCopy()));
                return signAnswer(true, link(code), "协议已签署");
            }
            return signAnswer(false, null, "已签约，请先解约");
        }
        if (name.length() < 2) {
            return signAnswer(false, null, "姓名不正确");
        }
        if (!validId(id)) {
            return signAnswer(false, null, "身份证号不正确");
        }
        if (!ALIPAY.matcher(alipay).matches()) {
            return signAnswer(false, null, "支付宝账号不正确");
        }
        if (!MOBILE.matcher(mobile).matches()) {
            return signAnswer(false, null, "手机号不正确");
        }
        JsonObject s = new JsonObject();
        s.addProperty("signStatus", "1");
        s.addProperty("realName", name);
        s.addProperty("mobile", mobile);
        s.addProperty("desc", "已签约");
        s.addProperty("idCardNo", id);
        s.addProperty("alipayAccountNo", alipay);
        String code = State.token(12);
        pending.put(code, new Pending(u.username, s));
        Log.line("  agreement of " + u.username + " waits for Alipay: " + link(code));
        return signAnswer(true, link(code), "请在支付宝完成签约");
    }

    /** The Alipay side: GET of a sign code completes its agreement (the user's sign status becomes "1"). */
    private Response alipayPage(Request req) {
        Pending p = pending.get(req.param("code") == null ? "" : req.param("code"));
        User u = p == null ? null : state.users.get(p.username);
        if (u == null) {
            return page(404, "签约链接无效或已过期");
        }
        if (!"1".equals(str(u.sign, "signStatus"))) {
            JsonObject s = p.sign.deepCopy();
            s.addProperty("signDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            for (String k : s.keySet()) {
                u.sign.add(k, s.get(k));
            }
            Log.line("  agreement of " + u.username + " signed in Alipay");
        } else if (!str(u.sign, "idCardNo").equals(str(p.sign, "idCardNo"))) {
            return page(409, "该账号已签署其他协议");
        }
        return page(200, "签约成功：" + str(u.sign, "realName") + "，支付宝账号 " + str(u.sign, "alipayAccountNo")
                + "，签约日期 " + str(u.sign, "signDate"));
    }

    private static Response page(int status, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付宝签约</title></head><body><p>"
                + text + "</p></body></html>";
        return new Response(status, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** 600003 (encontent userName, sessionid): ends the user's agreement. */
    private Response unsign(Request req, User u) {
        BossService.encontentOf(req, u, "userName");
        JsonObject d = new JsonObject();
        boolean signed = "1".equals(str(u.sign, "signStatus"));
        if (signed) {
            for (String k : u.sign.deepCopy().keySet()) {
                u.sign.remove(k);
            }
            u.sign.addProperty("signStatus", "0");
            u.sign.addProperty("desc", "已解约");
            pending.values().removeIf(p -> p.username.equals(u.username));
        }
        d.addProperty("status", signed ? 1 : 0);
        d.addProperty("desc", signed ? "解约成功" : "当前未签约");
        JsonObject o = BossService.answer(signed ? "E0" : "E1", signed, signed ? "解约成功" : "当前未签约");
        o.add("data", d);
        return Response.json(o);
    }

    /** 300017 (encontent username, name, idnumber, stoken, serviceid): the real-name check. */
    private Response realName(Request req, User u) {
        Map<String, String> enc = BossService.encontentOf(req, u, "username");
        String name = enc.getOrDefault("name", "").trim();
        String id = enc.getOrDefault("idnumber", "").trim();
        boolean ok = name.length() >= 2 && validId(id);
        if (ok) {
            Wallet.Account a = wallet.account(u.username);
            a.authStatus = Wallet.AUTH_VERIFIED;
            a.realName = name;
            a.idNumber = id;
        }
        return Response.json(BossService.answer(ok ? "E0" : "E1", ok, ok ? "实名认证成功" : "姓名或身份证号不正确"));
    }
}
