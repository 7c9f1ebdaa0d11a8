// Stand-in for the app's servers: the wallet of each user, one per State. Rewards come from the user's audited tasks
// (seed section "wallet"); a reward is withdrawable until a withdraw asks for it, then being paid for withdrawDays,
// then paid. Also keeps the old (Gaode) wallet's amounts and the real-name status that the income statistics show.
package stubserver.services;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.State;

public final class Wallet {
    /** Cash-out states as the app names them (AOSRequestManager.BILL_DETAIL_STATUS_*). */
    public static final int CAN_WITHDRAW = 2;
    public static final int WITHDRAWING = 3;
    public static final int WITHDRAWN = 5;

    /** Real-name states (ContentIncomeStatistics.authStatus): 1 verified, 3 not verified. */
    public static final int AUTH_VERIFIED = 1;
    public static final int AUTH_NONE = 3;

    static final long DAY = 24 * 3600_000L;
    private static final Map<State, Wallet> STORES = new WeakHashMap<>();

    /** The wallet store of one state (made on first use, so a reset gives a fresh one). */
    public static synchronized Wallet of(State state) {
        return STORES.computeIfAbsent(state, Wallet::new);
    }

    /** One audited task that earned a reward. */
    public static final class Reward {
        public final String kind;
        public final String taskId;
        public final String title;
        public final double amount;
        public final long auditedAt;
        /** When a withdraw asked for it; 0 while not asked. */
        public long cashOutAt;

        Reward(String kind, String taskId, String title, double amount, long auditedAt, long cashOutAt) {
            this.kind = kind;
            this.taskId = taskId;
            this.title = title;
            this.amount = amount;
            this.auditedAt = auditedAt;
            this.cashOutAt = cashOutAt;
        }
    }

    /** One user's wallet. */
    public static final class Account {
        public final List<Reward> rewards = new ArrayList<>();
        /** The old wallet's amounts (ContentIncomeStatisticsEach keys), as strings. */
        public final JsonObject gd;
        public int authStatus;
        public String realName = "";
        public String idNumber = "";

        Account(JsonObject gd, int authStatus) {
            this.gd = gd;
            this.authStatus = authStatus;
        }
    }

    private final long withdrawDays;
    private final Map<String, Account> accounts = new LinkedHashMap<>();

    private Wallet(State state) {
        JsonElement e = state.seed("wallet");
        JsonObject seed = e == null ? new JsonObject() : e.getAsJsonObject();
        withdrawDays = seed.has("withdrawDays") ? seed.get("withdrawDays").getAsLong() : 7;
        long now = System.currentTimeMillis();
        JsonObject users = seed.has("users") ? seed.getAsJsonObject("users") : new JsonObject();
        for (Map.Entry<String, JsonElement> u : users.entrySet()) {
            JsonObject o = u.getValue().getAsJsonObject();
            Account a = new Account(gdWallet(o.has("gdWallet") ? o.getAsJsonObject("gdWallet") : new JsonObject()),
                    o.has("authStatus") ? o.get("authStatus").getAsInt() : AUTH_NONE);
            if (o.has("audited")) {
                for (JsonElement t : o.getAsJsonArray("audited")) {
                    JsonObject r = t.getAsJsonObject();
                    // a task that failed its audit earns nothing
                    if (r.has("passed") && !r.get("passed").getAsBoolean()) {
                        continue;
                    }
                    long audited = now - (long) (num(r, "auditedDaysAgo") * DAY);
                    long cashOut = r.has("cashOutDaysAgo") ? now - (long) (num(r, "cashOutDaysAgo") * DAY) : 0;
                    a.rewards.add(new Reward(str(r, "kind"), str(r, "taskId"), str(r, "title"), num(r, "reward"),
                            audited, cashOut));
                }
            }
            accounts.put(u.getKey(), a);
        }
    }

    /** The old wallet's six amounts, missing ones "0.00". */
    private static JsonObject gdWallet(JsonObject o) {
        JsonObject gd = new JsonObject();
        for (String k : new String[]{"available", "checking", "cashouting", "success", "freeze", "failure"}) {
            gd.addProperty(k, money(o.has(k) ? o.get(k).getAsDouble() : 0));
        }
        return gd;
    }

    /** The wallet of a user (an empty one for users the seed does not name). */
    public Account account(String username) {
        return accounts.computeIfAbsent(username, k -> new Account(gdWallet(new JsonObject()), AUTH_NONE));
    }

    /** The cash-out state of a reward now. */
    public int status(Reward r, long now) {
        if (r.cashOutAt == 0) {
            return CAN_WITHDRAW;
        }
        return now - r.cashOutAt < withdrawDays * DAY ? WITHDRAWING : WITHDRAWN;
    }

    /** The rewards of a user in one state, newest audit first. */
    public List<Reward> rewards(String username, int status) {
        long now = System.currentTimeMillis();
        List<Reward> out = new ArrayList<>();
        for (Reward r : account(username).rewards) {
            if (status(r, now) == status) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparingLong((Reward r) -> r.auditedAt).reversed());
        return out;
    }

    /** The sum of a user's rewards in one state; status 0 sums all. */
    public double sum(String username, int status) {
        long now = System.currentTimeMillis();
        double s = 0;
        for (Reward r : account(username).rewards) {
            if (status == 0 || status(r, now) == status) {
                s += r.amount;
            }
        }
        return round2(s);
    }

    /** Asks for every withdrawable reward of a user; returns the amount asked for (0 when nothing was withdrawable). */
    public double withdraw(String username) {
        long now = System.currentTimeMillis();
        double s = 0;
        for (Reward r : account(username).rewards) {
            if (status(r, now) == CAN_WITHDRAW) {
                r.cashOutAt = now;
                s += r.amount;
            }
        }
        return round2(s);
    }

    /** The old wallet's total: every amount it holds. */
    public static double gdTotal(Account a) {
        double t = 0;
        for (Map.Entry<String, JsonElement> e : a.gd.entrySet()) {
            t += Double.parseDouble(e.getValue().getAsString());
        }
        return round2(t);
    }

    public static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    public static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }
}
