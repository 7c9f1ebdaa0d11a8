// Stand-in for the app's servers: everything the stub server knows, in memory, seeded from stubs/server/data/seed.json.
// Router runs one request at a time, so handlers use it without locks.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class State {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The whole seed file; an area with its own seed section reads it from here ({@link #seed(String)}). */
    public final JsonObject seed;
    /** Accounts by user name. */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** The current app version info (Bus_System/update/android.json): ver, min_ver, url, apkUrl, forceUpgrade, desc. */
    public final JsonObject app;
    /** Account-centre sessions: sessionid cookie value to user name. */
    public final Map<String, String> sessions = new HashMap<>();
    /** Boss tokens: stoken to user name. */
    public final Map<String, String> stokens = new HashMap<>();
    /** Times of wrong passwords per user name (login lock, code 300022). */
    public final Map<String, List<Long>> failedLogins = new HashMap<>();
    /** SMS codes that can still be used, by mobile + "|" + code_type. */
    public final Map<String, Sms> smsCodes = new HashMap<>();
    /** Times SMS codes were sent, by mobile + "|" + code_type (rate limits 10001 and 10002). */
    public final Map<String, List<Long>> smsSent = new HashMap<>();
    /** Last device report (openapi 200017) per user name. */
    public final Map<String, JsonObject> devices = new HashMap<>();
    /** Push binding (openapi 200012) per user name. */
    public final Map<String, JsonObject> pushBindings = new HashMap<>();
    private long nextUid = 100001;

    public static final class User {
        public final long uid;
        public String username;
        public String password;
        public String mobile;
        public String nickname;
        public String trueName;
        public String avatar;
        /** Fields of the Boss user (EnterpriseDTO) beyond the account's: entName, title, userLevel... */
        public final JsonObject boss;
        /** Agreement (签约) status, as openapi 600001 answers it: signStatus "1" signed / "0" not, realName... */
        public final JsonObject sign;

        User(long uid, JsonObject o) {
            this.uid = uid;
            username = str(o, "username");
            password = str(o, "password");
            mobile = str(o, "mobile");
            nickname = str(o, "nickname");
            trueName = str(o, "trueName");
            avatar = str(o, "avatar");
            boss = o.has("boss") ? o.getAsJsonObject("boss").deepCopy() : new JsonObject();
            sign = o.has("sign") ? o.getAsJsonObject("sign").deepCopy() : new JsonObject();
            if (!sign.has("signStatus")) {
                sign.addProperty("signStatus", "0");
            }
        }
    }

    public static final class Sms {
        public final String code;
        public final long sentAt;

        public Sms(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    private State(JsonObject seed) {
        this.seed = seed;
        this.app = seed.has("app") ? seed.getAsJsonObject("app").deepCopy() : new JsonObject();
        if (seed.has("users")) {
            for (JsonElement e : seed.getAsJsonArray("users")) {
                User u = new User(nextUid++, e.getAsJsonObject());
                users.put(u.username, u);
            }
        }
    }

    static State load(Path seedFile) throws IOException {
        return new State(JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    /** A copy of one section of the seed file (null when absent), for an area's own state. */
    public JsonElement seed(String section) {
        JsonElement e = seed.get(section);
        return e == null ? null : e.deepCopy();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The account whose user name or mobile is {@code id}; null if none. */
    public User user(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        User u = users.get(id);
        return u != null ? u : userByMobile(id);
    }

    public User userByMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    public User addUser(String username, String password, String mobile, String nickname) {
        JsonObject o = new JsonObject();
        o.addProperty("username", username);
        o.addProperty("password", password);
        o.addProperty("mobile", mobile);
        o.addProperty("nickname", nickname);
        if (seed.has("newUser")) {
            o.add("boss", seed.getAsJsonObject("newUser").get("boss"));
        }
        User u = new User(nextUid++, o);
        users.put(username, u);
        return u;
    }

    public String newSession(User u) {
        String id = token(16);
        sessions.put(id, u.username);
        return id;
    }

    /** The user of an account-centre session id; null if unknown. */
    public User sessionUser(String sessionId) {
        String name = sessionId == null ? null : sessions.get(sessionId);
        return name == null ? null : users.get(name);
    }

    public String newStoken(User u) {
        String t = token(16);
        stokens.put(t, u.username);
        return t;
    }

    /** The user of a Boss stoken; null if unknown or expired. */
    public User stokenUser(String stoken) {
        String name = stoken == null ? null : stokens.get(stoken);
        return name == null ? null : users.get(name);
    }

    /** Ends every session and stoken of one user (the app then shows its re-login screen). */
    public void expire(String username) {
        sessions.values().removeIf(username::equals);
        stokens.values().removeIf(username::equals);
    }

    /** Drops times older than {@code windowMs} and returns how many remain. */
    public static int recent(List<Long> times, long windowMs) {
        long now = System.currentTimeMillis();
        for (Iterator<Long> it = times.iterator(); it.hasNext(); ) {
            if (now - it.next() > windowMs) {
                it.remove();
            }
        }
        return times.size();
    }

    public static List<Long> list(Map<String, List<Long>> map, String key) {
        return map.computeIfAbsent(key, k -> new ArrayList<>());
    }

    public static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }

    public static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
