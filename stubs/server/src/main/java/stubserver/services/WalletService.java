// Stand-in for the app's servers: the wallet's openapi serviceids, answered from Wallet (the user's audited tasks):
// 100052 income statistics, 100016 level info (the level page's data), 600004 cash totals, 600005/600006/600007
// the withdrawable / being paid / paid lists, 600008 withdraw.
package stubserver.services;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.Log;
import stubserver.Request;
import stubserver.Response;
import stubserver.Router;
import stubserver.Service;
import stubserver.State;
import stubserver.State.User;

public class WalletService implements Service {
    private Wallet wallet;

    @Override
    public void register(Router router, State state) {
        wallet = Wallet.of(state);
        router.openapi("100052", this::incomeStatistics);
        router.openapi("100016", this::levelInfo);
        router.openapi("600004", this::cashTotal);
        router.openapi("600005", (req, u) -> cashList(req, u, Wallet.CAN_WITHDRAW));
        router.openapi("600006", (req, u) -> cashList(req, u, Wallet.WITHDRAWING));
        router.openapi("600007", (req, u) -> cashList(req, u, Wallet.WITHDRAWN));
        router.openapi("600008", this::withdraw);
    }

    private static String boss(User u, String key, String fallback) {
        return u.boss.has(key) ? u.boss.get(key).getAsString() : fallback;
    }

    /** 100052 (encontent username, sessionid): level, experience and gold, the old wallet's amounts, real-name status. */
    private Response incomeStatistics(Request req, User u) {
        BossService.encontentOf(req, u, "username");
        Wallet.Account a = wallet.account(u.username);
        JsonObject info = new JsonObject();
        info.addProperty("gold", boss(u, "gold", "0"));
        info.addProperty("maxexp", boss(u, "maxexp", "0"));
        info.addProperty("minexp", boss(u, "minexp", "0"));
        info.addProperty("experience", boss(u, "experience", "0"));
        info.addProperty("userLevel", boss(u, "userLevel", "1"));
        info.addProperty("isRepeatSign", "0");
        JsonObject total = a.gd.deepCopy();
        total.addProperty("total", Wallet.money(Wallet.gdTotal(a)));
        info.add("total", total);
        info.addProperty("authStatus", a.authStatus);
        JsonObject o = BossService.answer("E0", true, "");
        o.add("info", info);
        return Response.json(o);
    }

    /** 100016 (encontent username, source): the level page's data, a list of one ContentUserLevel. */
    private Response levelInfo(Request req, User u) {
        BossService.encontentOf(req, u, "username");
        long now = System.currentTimeMillis();
        double week = 0;
        double month = 0;
        for (Wallet.Reward r : wallet.account(u.username).rewards) {
            if (now - r.auditedAt < 7 * Wallet.DAY) {
                week += r.amount;
            }
            if (now - r.auditedAt < 30 * Wallet.DAY) {
                month += r.amount;
            }
        }
        JsonObject l = new JsonObject();
        l.addProperty("userName", u.username);
        l.addProperty("level", Integer.parseInt(boss(u, "userLevel", "1")));
        l.addProperty("title", "LV" + boss(u, "userLevel", "1"));
        l.addProperty("upperLimt", Integer.parseInt(boss(u, "maxexp", "0")));
        l.addProperty("lowerLimit", Integer.parseInt(boss(u, "minexp", "0")));
        l.addProperty("experience", Long.parseLong(boss(u, "experience", "0")));
        l.addProperty("exp", boss(u, "experience", "0"));
        l.addProperty("gold", Long.parseLong(boss(u, "gold", "0")));
        l.addProperty("weekTotal", Wallet.round2(week));
        l.addProperty("monthTotal", Wallet.round2(month));
        l.addProperty("allIncome", wallet.sum(u.username, 0));
        l.addProperty("taskIncome", wallet.sum(u.username, 0));
        l.addProperty("payed", wallet.sum(u.username, Wallet.WITHDRAWN));
        l.addProperty("nonpay", Wallet.round2(wallet.sum(u.username, Wallet.CAN_WITHDRAW)
                + wallet.sum(u.username, Wallet.WITHDRAWING)));
        l.addProperty("remain", wallet.sum(u.username, Wallet.CAN_WITHDRAW));
        JsonArray info = new JsonArray();
        info.add(l);
        JsonObject o = BossService.answer("E0", true, "");
        o.add("info", info);
        return Response.json(o);
    }

    /** 600004 (encontent userName, sessionid): the sums of the rewards by state and the old wallet's account. */
    private Response cashTotal(Request req, User u) {
        BossService.encontentOf(req, u, "userName");
        JsonObject d = new JsonObject();
        d.addProperty("waitCashOutSum", wallet.sum(u.username, Wallet.CAN_WITHDRAW));
        d.addProperty("cashOutIngSum", wallet.sum(u.username, Wallet.WITHDRAWING));
        d.addProperty("cashOutEdSum", wallet.sum(u.username, Wallet.WITHDRAWN));
        d.addProperty("cashOutSum", wallet.sum(u.username, 0));
        d.addProperty("flexibLeEmployAliPay", 1);
        d.addProperty("gdAccount", u.mobile);
        JsonObject o = BossService.answer("E0", true, "");
        o.add("data", d);
        return Response.json(o);
    }

    /** 600005-600007 (encontent userName, sessionid): the rewards in one state (the app sends no page). */
    private Response cashList(Request req, User u, int status) {
        BossService.encontentOf(req, u, "userName");
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonArray data = new JsonArray();
        for (Wallet.Reward r : wallet.rewards(u.username, status)) {
            JsonObject row = new JsonObject();
            row.addProperty("taskTitle", r.title);
            row.addProperty("cashOutSum", r.amount);
            row.addProperty("payFundTime", time.format(new Date(status == Wallet.CAN_WITHDRAW ? r.auditedAt : r.cashOutAt)));
            row.addProperty("cashOutStatus", status * 100);
            data.add(row);
        }
        JsonObject o = BossService.answer("E0", true, "");
        o.add("data", data);
        return Response.json(o);
    }

    /** 600008 (encontent userName, sessionid): asks for every withdrawable reward, to the signed Alipay account. */
    private Response withdraw(Request req, User u) {
        BossService.encontentOf(req, u, "userName");
        JsonObject d = new JsonObject();
        if (!"1".equals(u.sign.has("signStatus") ? u.sign.get("signStatus").getAsString() : "")) {
            d.addProperty("result", 0);
            d.addProperty("description", "未签约，无法提现");
        } else {
            double amount = wallet.withdraw(u.username);
            if (amount == 0) {
                d.addProperty("result", 0);
                d.addProperty("description", "没有可提现的金额");
            } else {
                Log.line("  withdraw " + u.username + " " + Wallet.money(amount) + " to "
                        + u.sign.get("alipayAccountNo"));
                d.addProperty("result", 1);
                d.addProperty("description", "已申请提现" + Wallet.money(amount) + "元");
            }
        }
        JsonObject o = BossService.answer("E0", true, "");
        o.add("data", d);
        return Response.json(o);
    }
}
