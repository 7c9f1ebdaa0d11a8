// Stand-in for the app's servers: the Boss host (boss-manager.example): loginService (serviceid 10002), the openapi
// dispatcher (serviceid + stoken + encontent), the update check, and openapi 600001 (sign status), 200017 (device
// report), 200012 (push binding). Other areas add openapi serviceids with router.openapi(...).
package stubserver.services;

import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.Log;
import stubserver.Request;
import stubserver.Response;
import stubserver.Router;
import stubserver.Service;
import stubserver.State;
import stubserver.State.User;

public class BossService implements Service {
    public static final String HOST = "boss-manager.example";
    /** Current app's versionCode: an update is offered when the server's "ver" is above it. */
    static final int APP_VERSION = 446;

    private State state;
    private Router router;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        this.router = router;
        router.route(HOST, "/loginService", this::loginService);
        router.route(HOST, "/openapi", this::openapi);
        router.route(HOST, "/Bus_System/update/android.json", this::update);
        router.openapi("600001", this::signStatus);
        router.openapi("200017", this::reportDevice);
        router.openapi("200012", this::bindPush);
    }

    /** An openapi answer in the app's common shape: code ("E0" = done), desc, success. */
    public static JsonObject answer(String code, boolean success, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("desc", desc);
        o.addProperty("message", success ? "" : desc);
        o.addProperty("success", success);
        return o;
    }

    /** The openapi call's encontent, with its user name ({@code nameKey}) checked against the stoken's user. */
    public static Map<String, String> encontentOf(Request req, User u, String nameKey) {
        Map<String, String> enc = req.encontent();
        Log.line("  encontent: " + enc);
        if (!u.username.equals(enc.get(nameKey))) {
            throw new WrongUser();
        }
        return enc;
    }

    private Response openapi(Request req) throws Exception {
        String serviceid = req.param("serviceid");
        Router.OpenApiHandler h = router.openapiHandler(serviceid);
        if (h == null) {
            return Response.json(404, answer("E9", false, "stub server has no openapi serviceid " + serviceid));
        }
        User u = state.stokenUser(req.param("stoken"));
        if (u == null) {
            // The app reads this code as an expired login (PostBaseResListener) and opens its re-login screen.
            return Response.json(answer("SYSTEM_ERROR_0001", false, "stoken无效或已过期"));
        }
        try {
            return h.handle(req, u);
        } catch (WrongUser e) {
            return Response.json(answer("E2", false, "用户名与登录用户不符"));
        }
    }

    /** loginService: serviceid 10002 with the account centre's sessionid; answers the Boss user (EnterpriseDTO). */
    private Response loginService(Request req) {
        if (!"10002".equals(req.param("serviceid"))) {
            return Response.json(answer("E9", false, "unknown serviceid " + req.param("serviceid")));
        }
        User u = state.sessionUser(req.param("sessionid"));
        if (u == null) {
            JsonObject o = answer("E1", false, "会话无效，请重新登录");
            o.add("data", new JsonArray());
            return Response.json(o);
        }
        JsonObject dto = new JsonObject();
        for (Map.Entry<String, JsonElement> e : u.boss.entrySet()) {
            dto.add(e.getKey(), e.getValue().deepCopy());
        }
        dto.addProperty("success", "true");
        dto.addProperty("code", "E0");
        dto.addProperty("userName", u.username);
        dto.addProperty("trueName", u.trueName);
        dto.addProperty("mobile", u.mobile);
        dto.addProperty("avatar", u.avatar);
        dto.addProperty("stoken", state.newStoken(u));
        dto.addProperty("secretkey", State.token(8));
        String taobao = req.param("taobaoAccount");
        if (taobao != null && !taobao.isEmpty()) {
            dto.addProperty("taobaoaccount", taobao);
        }
        JsonObject o = answer("E0", true, "登录成功");
        JsonArray data = new JsonArray();
        data.add(dto);
        o.add("data", data);
        return Response.json(o);
    }

    /** UPGRADE_URL: the version info kept in State.app (seed "app"; /stub/admin/version changes it). */
    private Response update(Request req) {
        JsonObject o = state.app.deepCopy();
        o.addProperty("code", "BS_CODE0000");
        if (!o.has("ver")) {
            o.addProperty("ver", APP_VERSION);
        }
        return Response.json(o);
    }

    /** 600001: the agreement status of the stoken's user (encontent userName, sessionid). */
    private Response signStatus(Request req, User u) {
        encontentOf(req, u, "userName");
        JsonObject o = answer("E0", true, "");
        o.add("data", u.sign.deepCopy());
        return Response.json(o);
    }

    /** 200017: the phone the user works on (encontent phoneModel, phoneBrand, systemVersion, userName, adcode, imei...). */
    private Response reportDevice(Request req, User u) {
        Map<String, String> enc = encontentOf(req, u, "userName");
        JsonObject device = new JsonObject();
        enc.forEach(device::addProperty);
        device.addProperty("reportedAt", System.currentTimeMillis());
        state.devices.put(u.username, device);
        JsonObject o = answer("E0", true, "上报成功");
        o.add("data", new JsonArray());
        return Response.json(o);
    }

    /** 200012: binds the push registration id (encontent bindid) to the user; an empty id is not bound. */
    private Response bindPush(Request req, User u) {
        Map<String, String> enc = encontentOf(req, u, "username");
        String bindId = enc.getOrDefault("bindid", "");
        boolean bound = !bindId.isEmpty() && !enc.getOrDefault("key", "").isEmpty();
        if (bound) {
            JsonObject b = new JsonObject();
            enc.forEach(b::addProperty);
            state.pushBindings.put(u.username, b);
        }
        JsonObject o = answer(bound ? "E0" : "E1", bound, bound ? "绑定成功" : "缺少bindid或key");
        o.addProperty("success", String.valueOf(bound));
        JsonObject item = new JsonObject();
        item.addProperty("bindSuccess", bound);
        JsonArray data = new JsonArray();
        data.add(item);
        o.add("data", data);
        return Response.json(o);
    }

    /** The encontent names another user than the stoken's. */
    static final class WrongUser extends RuntimeException {
    }
}
