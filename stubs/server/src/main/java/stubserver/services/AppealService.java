// Stand-in for the app's servers: appeals against an audit, on the Boss openapi: 200018 (appeal an audited task) and
// 200019 (the user's appeals, paged).
package stubserver.services;

import java.util.List;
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
import stubserver.services.PocketStore.Appeal;
import stubserver.services.PocketStore.Audit;

public class AppealService implements Service {
    private PocketStore pocket;

    @Override
    public void register(Router router, State state) {
        this.pocket = PocketStore.of(state);
        router.openapi("200018", this::appeal);
        router.openapi("200019", this::appeals);
    }

    /**
     * 200018 (encontent reason, userName, type GJXPP line / GJZPP station, dev, dataName, baseId, taskMyId, taskType):
     * an appeal against the audit of the user's task held under taskMyId, within 48 hours of the audit, once.
     */
    private Response appeal(Request req, User u) {
        Map<String, String> enc = BossService.encontentOf(req, u, "userName");
        String reason = enc.getOrDefault("reason", "").trim();
        String kind = "GJZPP".equals(enc.get("type")) ? TaskStore.STATION : TaskStore.LINE;
        Audit audit = pocket.audit(u.username, enc.getOrDefault("taskMyId", ""));
        if (reason.isEmpty()) {
            return Response.json(BossService.answer("E1", false, "请填写申诉理由"));
        }
        if (audit == null || !audit.kind.equals(kind)) {
            return Response.json(BossService.answer("E1", false, "没有找到该审核任务"));
        }
        if (!audit.appealStatus.isEmpty()) {
            return Response.json(BossService.answer("E3", false, "该任务已申诉"));
        }
        if (System.currentTimeMillis() - audit.auditTime > PocketStore.APPEAL_LIMIT) {
            return Response.json(BossService.answer("E4", false, "已超申诉时限，不能进行申诉"));
        }
        JsonObject data = new JsonObject();
        for (String key : new String[]{"type", "dataName", "baseId", "taskMyId", "taskType", "reason", "dev"}) {
            data.addProperty(key, enc.getOrDefault(key, ""));
        }
        Appeal a = pocket.addAppeal(u.username, data, System.currentTimeMillis());
        audit.appealStatus = "0";
        Log.line("  appeal " + a.id + " of " + u.username + " against " + audit.kind + " " + audit.taskId);
        JsonObject o = BossService.answer("E0", true, "申诉提交成功");
        o.addProperty("result", String.valueOf(a.id));
        return Response.json(o);
    }

    /** 200019 (encontent pageIndex, pageSize, userName): the user's appeals, newest first. */
    private Response appeals(Request req, User u) {
        Map<String, String> enc = BossService.encontentOf(req, u, "userName");
        List<Appeal> all = pocket.appeals(u.username);
        JsonArray info = new JsonArray();
        for (Appeal a : TaskService.page(all, enc.get("pageIndex"), enc.get("pageSize"))) {
            JsonObject d = a.data;
            JsonObject row = new JsonObject();
            row.addProperty("id", a.id);
            String baseId = TaskStore.str(d, "baseId");
            if (baseId.matches("\\d{1,9}")) {
                row.addProperty("baseId", Integer.parseInt(baseId));
            }
            row.addProperty("name", TaskStore.str(d, "dataName"));
            row.addProperty("type", TaskStore.str(d, "type"));
            row.addProperty("reason", TaskStore.str(d, "reason"));
            row.addProperty("content", TaskStore.str(d, "reason"));
            row.addProperty("remark", a.remark);
            row.addProperty("status", a.status);
            row.addProperty("submitTime", PocketStore.time(a.submitTime));
            row.addProperty("userName", a.user);
            info.add(row);
        }
        JsonObject o = BossService.answer("E0", true, "");
        o.add("info", info);
        return Response.json(o);
    }
}
