// Stand-in for the app's servers: the account centre's Taobao log-in (sns.amap.com /ws/pp/provider/login/taobao/), and the
// run control /stub/admin/taobao?account=NAME that plays the Taobao sign-in page: it hands out the one-time auth code
// that the sign-in SDK stand-in gives the app (system property stub.taobao.topAuthCode).
package stubserver.services;

import java.util.HashMap;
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

public class TaobaoLoginService implements Service {
    static final String PROVIDER = "taobao";
    static final long AUTH_CODE_LIFE = 600_000L;

    private State state;
    /** Auth codes handed out and not used yet: code to Taobao account and time. */
    private final Map<String, Grant> grants = new HashMap<>();
    /** Taobao account to the account-centre user name it is bound to (seed section "taobao", then new bindings). */
    private final Map<String, String> bindings = new HashMap<>();

    @Override
    public void register(Router router, State state) {
        this.state = state;
        JsonElement seed = state.seed("taobao");
        if (seed != null) {
            for (JsonElement e : seed.getAsJsonArray()) {
                JsonObject b = e.getAsJsonObject();
                bindings.put(b.get("account").getAsString(), b.get("username").getAsString());
            }
        }
        router.route(AccountService.HOST, "/ws/pp/provider/login/taobao/", this::login);
        router.route(Router.ANY_HOST, "/stub/admin/taobao", this::authorize);
    }

    /** The Taobao sign-in page: the person signed in as {@code account}; answers the auth code for the app. */
    private Response authorize(Request req) {
        String account = req.param("account");
        if (account == null || account.isEmpty()) {
            throw new Request.Refusal("account missing");
        }
        String code = State.token(8);
        grants.put(code, new Grant(account, System.currentTimeMillis()));
        Log.line("  taobao auth code for " + account);
        JsonObject o = new JsonObject();
        o.addProperty("account", account);
        o.addProperty("code", code);
        return Response.json(o);
    }

    /** loginAosByTaoBao: mode, key, code; sign = MD5(channel + code + mode). The code is used up. */
    private Response login(Request req) {
        Map<String, String> p;
        try {
            p = AccountService.params(req, "code", "mode");
        } catch (AccountService.AosRefusal r) {
            return Response.json(AccountService.answer(AccountService.BAD_REQUEST, false, r.getMessage()));
        }
        if (p.getOrDefault("key", "").isEmpty()) {
            return Response.json(AccountService.answer(AccountService.BAD_REQUEST, false, "缺少应用key"));
        }
        Grant g = grants.remove(p.getOrDefault("code", ""));
        if (g == null || System.currentTimeMillis() - g.issuedAt > AUTH_CODE_LIFE) {
            return Response.json(AccountService.answer(AccountService.BAD_REQUEST, false, "淘宝授权码无效或已过期"));
        }
        User u = state.users.get(bindings.getOrDefault(g.account, ""));
        if (u == null) {
            u = state.addUser("taobao_" + State.token(4), State.token(8), "", g.account);
            bindings.put(g.account, u.username);
            Log.line("  taobao account " + g.account + " bound to new user " + u.username);
        }
        JsonObject provider = new JsonObject();
        provider.addProperty("provider", PROVIDER);
        provider.addProperty("auth_id", Integer.toHexString(g.account.hashCode()));
        provider.addProperty("auth_username", g.account);
        JsonArray providers = new JsonArray();
        providers.add(provider);
        JsonObject profile = AccountService.profile(u);
        profile.add("providers", providers);
        JsonObject o = AccountService.answer(AccountService.OK, true, "登录成功");
        o.add("profile", profile);
        o.addProperty("repwd", 0);
        return Response.json(o).header("Set-Cookie", "sessionid=" + state.newSession(u) + "; Path=/; HttpOnly");
    }

    private static final class Grant {
        final String account;
        final long issuedAt;

        Grant(String account, long issuedAt) {
            this.account = account;
            this.issuedAt = issuedAt;
        }
    }
}
