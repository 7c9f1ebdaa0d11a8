// Stand-in for the app's servers: the task centre's reward campaigns (TaskCenterFragment): reward/list and
// reward/attend on the line host (module 100) and on the station host (module 200), for the stoken's user.
package stubserver.services;

import java.time.LocalDate;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.Log;
import stubserver.Request;
import stubserver.Response;
import stubserver.Router;
import stubserver.Service;
import stubserver.State;
import stubserver.State.User;
import stubserver.services.PocketStore.Attendance;

public class RewardService implements Service {
    private State state;
    private PocketStore pocket;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        this.pocket = PocketStore.of(state);
        router.route(TaskService.LINE_HOST, "/services/reward/list", req -> call(req, TaskStore.LINE, true));
        router.route(TaskService.LINE_HOST, "/services/reward/attend", req -> call(req, TaskStore.LINE, false));
        router.route(TaskService.STATION_HOST, "/services/reward/list", req -> call(req, TaskStore.STATION, true));
        router.route(TaskService.STATION_HOST, "/services/reward/attend", req -> call(req, TaskStore.STATION, false));
    }

    private Response call(Request req, String host, boolean list) {
        int module = TaskStore.LINE.equals(host) ? 100 : 200;
        Map<String, String> p = req.moduleParams(module);
        Log.line("  params: " + p);
        User u = state.stokenUser(p.get("stoken"));
        if (u == null) {
            return Response.module(module, TaskService.answer("0", "SYSTEM_ERROR_0001", "stoken无效或已过期"));
        }
        return Response.module(module, list ? list(host, u) : attend(host, u, p.get("rewardId")));
    }

    private static String ok(String host) {
        return TaskStore.LINE.equals(host) ? "BUS_LINE_ALERT0000" : "BS_CODE0000";
    }

    /** The user's level (Boss userLevel). */
    private static int level(User u) {
        return (int) TaskStore.num(u.boss, "userLevel");
    }

    private static boolean levelFits(JsonObject reward, int level) {
        String min = TaskStore.str(reward, "levelMin");
        String max = TaskStore.str(reward, "levelMax");
        return (min.isEmpty() || level >= TaskService.dbl(min)) && (max.isEmpty() || level <= TaskService.dbl(max));
    }

    /**
     * The campaigns in six groups for this user: taken ones are in progress until enough valid audits came in
     * (complete) or their time ran out (expired); untaken ones are not started, expired, beyond the user's level, or
     * available. Every group is sent, empty or not.
     */
    private JsonObject list(String host, User u) {
        String[] groups = {"availableRewards", "progressRewards", "levelLimitRewards", "noStartRewards",
                "completeRewards", "expireRewards"};
        JsonObject data = new JsonObject();
        for (String g : groups) {
            data.add(g, new JsonArray());
        }
        LocalDate today = PocketStore.today();
        for (JsonObject r : pocket.rewards.get(host)) {
            JsonObject row = row(r);
            Attendance a = pocket.attendance(host, u.username, TaskStore.str(r, "id"));
            String group;
            if (a != null) {
                int done = pocket.finished(host, u.username, a);
                row.addProperty("finishTaskNum", done);
                row.addProperty("taskBeginDate", a.start.format(PocketStore.DATE));
                row.addProperty("taskEndDate", a.end.format(PocketStore.DATE));
                group = done >= TaskStore.num(r, "needTaskNum") ? "completeRewards"
                        : today.isAfter(a.end) ? "expireRewards" : "progressRewards";
            } else if (today.isBefore(pocket.begin(r))) {
                group = "noStartRewards";
            } else if (today.isAfter(pocket.end(r))) {
                group = "expireRewards";
            } else if (!levelFits(r, level(u))) {
                group = "levelLimitRewards";
            } else {
                group = "availableRewards";
            }
            data.getAsJsonArray(group).add(row);
        }
        JsonObject o = TaskService.answer("1", ok(host), "成功");
        o.add("data", data);
        return o;
    }

    private JsonObject row(JsonObject r) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "name", "remark", "levelMin", "levelMax", "rewardType", "valid_day",
                "needTaskNum", "rewardMoney", "rewardExp"}) {
            if (r.has(key)) {
                row.add(key, r.get(key).deepCopy());
            }
        }
        row.addProperty("finishTaskNum", 0);
        row.addProperty("taskBeginDate", pocket.begin(r).format(PocketStore.DATE));
        row.addProperty("taskEndDate", pocket.end(r).format(PocketStore.DATE));
        return row;
    }

    /**
     * Takes a campaign that is open to the user now: the answer's data holds the start and end day. A failure has no
     * data (the line screens read a missing data as "not taken").
     */
    private JsonObject attend(String host, User u, String rewardId) {
        boolean line = TaskStore.LINE.equals(host);
        JsonObject r = pocket.reward(host, rewardId);
        LocalDate today = PocketStore.today();
        if (r == null) {
            return TaskService.answer("0", line ? "BUS_LINE_ERROR0030" : "BS_CODE3001", "奖励任务不存在");
        }
        if (pocket.attendance(host, u.username, rewardId) != null) {
            return TaskService.answer("0", line ? "BUS_LINE_ERROR0031" : "BS_CODE3002", "您已领取该奖励任务");
        }
        if (today.isBefore(pocket.begin(r)) || today.isAfter(pocket.end(r))) {
            return TaskService.answer("0", line ? "BUS_LINE_ERROR0032" : "BS_CODE3003", "不在活动期");
        }
        if (!levelFits(r, level(u))) {
            return TaskService.answer("0", line ? "BUS_LINE_ERROR0033" : "BS_CODE3004", "等级不足");
        }
        Attendance a = pocket.attend(host, u.username, r, today);
        Log.line("  " + u.username + " took " + host + " reward " + rewardId + ": " + a.start + " .. " + a.end);
        JsonObject data = new JsonObject();
        data.addProperty("startDate", a.start.format(PocketStore.DATE));
        data.addProperty("endDate", a.end.format(PocketStore.DATE));
        JsonObject o = TaskService.answer("1", ok(host), "领取成功");
        o.add("data", data);
        return o;
    }
}
