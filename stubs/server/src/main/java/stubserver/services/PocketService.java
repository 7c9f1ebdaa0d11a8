// Stand-in for the app's servers: the user's own tasks (TaskPocketActivity): to submit, under audit, audited, on the
// line host (module 100: lineQuery/queryUnSubmitTask, lineQuery/v2/task/unAuditedList, lineQuery/v2/task/auditedList,
// bus/unLockTask, bus/unLockComment) and the station host (module 200: task/unSubmitList, task/unAuditList,
// task/v2/auditedList, task/v2/unLockTask; 201: task/unLockComment); the two comment pages that follow a release
// (boss-manager.example/buslamb/unlock/...); run control /stub/admin/audit.
package stubserver.services;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stubserver.Log;
import stubserver.Request;
import stubserver.Response;
import stubserver.Router;
import stubserver.Service;
import stubserver.State;
import stubserver.State.User;
import stubserver.Wire;
import stubserver.services.PocketStore.Audit;
import stubserver.services.TaskStore.Task;

public class PocketService implements Service {
    static final String LINE_HOST = TaskService.LINE_HOST;
    static final String STATION_HOST = TaskService.STATION_HOST;
    static final String H5_HOST = BossService.HOST;

    private State state;
    private TaskStore store;
    private PocketStore pocket;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        this.store = TaskStore.of(state);
        this.pocket = PocketStore.of(state);
        router.route(LINE_HOST, "/services/lineQuery/queryUnSubmitTask", req -> call(req, 100, this::lineUnSubmit));
        router.route(LINE_HOST, "/services/lineQuery/v2/task/unAuditedList", req -> call(req, 100, this::lineUnAudited));
        router.route(LINE_HOST, "/services/lineQuery/v2/task/auditedList", req -> call(req, 100, this::lineAudited));
        router.route(LINE_HOST, "/services/bus/unLockTask", req -> call(req, 100, this::lineUnLock));
        router.route(LINE_HOST, "/services/bus/unLockComment", this::lineComment);
        router.route(STATION_HOST, "/services/task/unSubmitList", req -> call(req, 200, this::stationUnSubmit));
        router.route(STATION_HOST, "/services/task/unAuditList", req -> call(req, 200, this::stationUnAudited));
        router.route(STATION_HOST, "/services/task/v2/auditedList", req -> call(req, 200, this::stationAudited));
        router.route(STATION_HOST, "/services/task/v2/unLockTask", req -> call(req, 200, this::stationUnLock));
        router.route(STATION_HOST, "/services/task/unLockComment", req -> call(req, 201, this::stationComment));
        router.route(H5_HOST, "/buslamb/unlock/unLockComment.html", req -> page(req, false));
        // Urls.station.H5_UNLOCK_COMMENT has "buslamb//unlock": Request collapses the slashes.
        router.route(H5_HOST, "/buslamb/unlock/stationUnLockComment.html", req -> page(req, true));
        router.route(Router.ANY_HOST, "/stub/admin/audit", this::adminAudit);
    }

    @FunctionalInterface
    interface Call {
        JsonObject answer(Map<String, String> p, User u);
    }

    /** Decodes the module's params and checks the stoken (SYSTEM_ERROR_0001 is the app's ended login). */
    private Response call(Request req, int module, Call call) {
        Map<String, String> p = req.moduleParams(module);
        Log.line("  params: " + p);
        User u = state.stokenUser(p.get("stoken"));
        if (u == null) {
            return Response.module(module, TaskService.answer("0", "SYSTEM_ERROR_0001", "stoken无效或已过期"));
        }
        return Response.module(module, call.answer(p, u));
    }

    // ---------------------------------------------------------------- line host

    /** Lines the user holds and has not submitted (Busline rows), with the counts of the other two tabs. */
    private JsonObject lineUnSubmit(Map<String, String> p, User u) {
        JsonArray list = new JsonArray();
        for (Task t : store.heldBy(u.username)) {
            if (TaskStore.LINE.equals(t.kind) && TaskStore.LOCKED.equals(t.state)) {
                JsonObject row = TaskStore.lineRow(t);
                row.addProperty("expireTime", t.lockedAt + TaskService.LOCK_DAYS * TaskStore.DAY);
                list.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", list.size());
        data.addProperty("auditedCount", pocket.audits(u.username, TaskStore.LINE).size());
        data.addProperty("unAuditCount", pocket.underAudit(store, u.username, TaskStore.LINE).size());
        data.addProperty("systemTime", System.currentTimeMillis());
        data.add("list", list);
        return TaskService.lineOk(data);
    }

    /** Submitted lines waiting for their audit (status 0), paged. */
    private JsonObject lineUnAudited(Map<String, String> p, User u) {
        List<JsonObject> rows = new ArrayList<>();
        for (Task t : pocket.underAudit(store, u.username, TaskStore.LINE)) {
            JsonObject d = t.data;
            JsonObject row = new JsonObject();
            row.addProperty("taskLineId", t.id);
            row.addProperty("taskMyId", t.myId);
            row.addProperty("keyName", TaskStore.str(d, "lineName"));
            row.addProperty("frontStation", TaskStore.str(d, "startStop"));
            row.addProperty("terminalStation", TaskStore.str(d, "endStop"));
            row.addProperty("price", TaskStore.num(d, "price"));
            row.addProperty("isWhole", (int) TaskStore.num(d, "isWhole"));
            row.addProperty("submitTime", pocket.submitTime(t));
            row.addProperty("status", 0);
            rows.add(row);
        }
        return lineList(rows, p);
    }

    /** The user's audited lines, newest first, paged: result, price, reason, valid stops and track, appeal. */
    private JsonObject lineAudited(Map<String, String> p, User u) {
        List<JsonObject> rows = new ArrayList<>();
        for (Audit a : pocket.audits(u.username, TaskStore.LINE)) {
            JsonObject d = a.data;
            JsonObject row = new JsonObject();
            row.addProperty("taskLineId", a.taskId);
            row.addProperty("taskMyId", a.myId);
            row.addProperty("keyName", TaskStore.str(d, "lineName"));
            row.addProperty("frontStation", TaskStore.str(d, d.has("frontStation") ? "frontStation" : "startStop"));
            row.addProperty("terminalStation", TaskStore.str(d, d.has("terminalStation") ? "terminalStation" : "endStop"));
            row.addProperty("price", TaskStore.num(d, "price"));
            row.addProperty("isWhole", (int) TaskStore.num(d, "isWhole"));
            row.addProperty("submitTime", a.submitTime);
            row.addProperty("auditTime", a.auditTime);
            row.addProperty("status", a.result());
            row.addProperty("invalidDesc", TaskStore.str(d, "invalidDesc"));
            row.addProperty("validStationNum", (int) TaskStore.num(d, "validStationNum"));
            row.addProperty("validTrackLength", TaskStore.str(d, "validTrackLength"));
            row.addProperty("appealStatus", a.appealStatus);
            rows.add(row);
        }
        return lineList(rows, p);
    }

    private static JsonObject lineList(List<JsonObject> rows, Map<String, String> p) {
        JsonArray list = new JsonArray();
        TaskService.page(rows, p.get("page"), p.get("pageSize")).forEach(list::add);
        JsonObject data = new JsonObject();
        data.addProperty("count", rows.size());
        data.add("list", list);
        return TaskService.lineOk(data);
    }

    /**
     * Releases a line the user holds (lineId + myId): BUS_LINE_ALERT0010. A line that no longer stands under this
     * my-id (released, expired or taken again) answers BUS_LINE_ERROR0014, and the app drops its copy; a line held by
     * another user, or one already submitted, is refused and stays as it is.
     */
    private JsonObject lineUnLock(Map<String, String> p, User u) {
        Task t = store.line(p.get("lineId"));
        String myId = p.getOrDefault("myId", "");
        if (t == null) {
            return TaskService.answer("0", "BUS_LINE_ERROR0004", "任务不存在");
        }
        if (t.owner != null && !t.owner.equals(u.username)) {
            Log.line("  line " + t.id + " is held by " + t.owner + ": release refused to " + u.username);
            return TaskService.answer("0", "BUS_LINE_ERROR0021", "该任务不是您的任务，不能释放");
        }
        if (t.owner == null || !myId.equals(t.myId)) {
            return TaskService.answer("0", "BUS_LINE_ERROR0014", "该任务已释放");
        }
        if (!TaskStore.LOCKED.equals(t.state)) {
            return TaskService.answer("0", "BUS_LINE_ERROR0020", "任务已提交，不能释放");
        }
        store.release(t);
        pocket.released(u.username, myId);
        Log.line("  line " + t.id + " (myId " + myId + ") released by " + u.username);
        return TaskService.answer("1", "BUS_LINE_ALERT0010", "任务释放成功");
    }

    /**
     * The comment after releasing lines (lineId and myId: comma lists). The app reads this answer as a Gson String and
     * hands it on to the page, so the decoded content is a JSON string holding the JSON answer.
     */
    private Response lineComment(Request req) {
        Map<String, String> p = req.moduleParams(100);
        Log.line("  params: " + p);
        User u = state.stokenUser(p.get("stoken"));
        JsonObject answer = u == null ? TaskService.answer("0", "SYSTEM_ERROR_0001", "stoken无效或已过期")
                : comment(u, TaskStore.LINE, p.get("myId"), p, "BUS_LINE_ALERT0000", "BUS_LINE_ERROR0026");
        JsonObject body = new JsonObject();
        body.addProperty(Wire.responseKey(100), Wire.encode(new JsonPrimitive(answer.toString()).toString()));
        return Response.json(body);
    }

    // ---------------------------------------------------------------- station host

    /** The counts of the station tabs (the to-submit list itself is the app's own database) and the time. */
    private JsonObject stationUnSubmit(Map<String, String> p, User u) {
        JsonObject data = new JsonObject();
        data.addProperty("unAuditCount", pocket.underAudit(store, u.username, TaskStore.STATION).size());
        data.addProperty("auditedCount", pocket.audits(u.username, TaskStore.STATION).size());
        data.addProperty("systemTime", System.currentTimeMillis());
        return TaskService.stationOk(data);
    }

    /** Submitted station tasks waiting for their audit (TobeCommit rows), paged. */
    private JsonObject stationUnAudited(Map<String, String> p, User u) {
        List<JsonObject> rows = new ArrayList<>();
        for (Task t : pocket.underAudit(store, u.username, TaskStore.STATION)) {
            JsonObject d = t.data;
            JsonObject row = new JsonObject();
            row.addProperty("collType", (int) TaskStore.num(d, "collType"));
            row.addProperty("stationName", TaskStore.str(d, "stationName"));
            row.addProperty("lineNum", (int) TaskStore.num(d, "lineNum"));
            row.addProperty("realLineNum", (int) TaskStore.num(d, "collLineNum"));
            row.addProperty("collLineNum", (int) TaskStore.num(d, "collLineNum"));
            row.addProperty("collAddLineNum", 0);
            row.addProperty("taskStyle", (int) TaskStore.num(d, "taskStyle"));
            row.addProperty("submitTime", pocket.submitTime(t));
            rows.add(row);
        }
        JsonArray list = new JsonArray();
        TaskService.page(rows, p.get("page"), p.get("pageSize")).forEach(list::add);
        JsonObject data = new JsonObject();
        data.addProperty("count", rows.size());
        data.add("list", list);
        return TaskService.stationOk(data);
    }

    /**
     * The user's audited station tasks (Commited rows with detail), newest first: audited within startTime..endTime
     * (yyyy-MM-dd, both days included) and, when status is 0..2, of that result (0 invalid, 1 partly, 2 valid).
     */
    private JsonObject stationAudited(Map<String, String> p, User u) {
        long from;
        long to;
        try {
            from = day(p.get("startTime"), Long.MIN_VALUE, 0);
            to = day(p.get("endTime"), Long.MAX_VALUE, 1);
        } catch (DateTimeParseException e) {
            return TaskService.answer("0", "BS_CODE1002", "时间格式错误");
        }
        int status = (int) TaskService.dbl(p.getOrDefault("status", "-1"));
        if (p.getOrDefault("status", "").trim().isEmpty()) {
            status = -1;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Audit a : pocket.audits(u.username, TaskStore.STATION)) {
            if (a.auditTime < from || a.auditTime >= to || (status >= 0 && a.result() != status)) {
                continue;
            }
            JsonObject d = a.data;
            JsonObject detail = new JsonObject();
            detail.addProperty("stationName", TaskStore.str(d, "stationName"));
            detail.addProperty("taskStationId", (int) TaskService.dbl(a.taskId));
            detail.addProperty("myId", (int) TaskService.dbl(a.myId));
            detail.addProperty("taskStyle", (int) TaskStore.num(d, "taskStyle"));
            detail.addProperty("adcode", TaskStore.str(d, "adcode"));
            detail.addProperty("lineNum", (int) TaskStore.num(d, "lineNum"));
            detail.addProperty("realLineNum", (int) TaskStore.num(d, "realLineNum"));
            detail.addProperty("validLineNum", (long) TaskStore.num(d, "validLineNum"));
            detail.addProperty("validAddLineNum", (long) TaskStore.num(d, "validAddLineNum"));
            detail.addProperty("collAddLineNum", (int) TaskStore.num(d, "collAddLineNum"));
            // collType 0: the station exists and was collected; the result is in allPrice and the valid counts.
            detail.addProperty("collType", 0);
            detail.addProperty("allPrice", a.result() == 0 ? 0 : TaskStore.num(d, "money"));
            detail.addProperty("auditResult", TaskStore.str(d, "auditResult"));
            detail.addProperty("auditFinishTime", a.auditTime);
            detail.addProperty("submitTime", a.submitTime);
            detail.addProperty("appealStatus", a.appealStatus);
            JsonObject row = new JsonObject();
            row.add("detail", detail);
            // a point task's audit carries its result screen's data (version 1); others are read from detail
            row.addProperty("version", (int) TaskStore.num(d, "version"));
            if (d.has("invalidDetail")) {
                row.add("invalidDetail", d.get("invalidDetail"));
                row.add("stats", d.get("stats"));
            }
            row.addProperty("validStatus", a.result());
            row.addProperty("money", TaskStore.num(d, "money"));
            row.addProperty("auditTime", a.auditTime);
            row.addProperty("appealStatus", a.appealStatus);
            rows.add(row);
        }
        JsonArray list = new JsonArray();
        TaskService.page(rows, p.get("page"), p.get("pageSize")).forEach(list::add);
        JsonObject data = new JsonObject();
        data.addProperty("count", rows.size());
        data.add("list", list);
        return TaskService.stationOk(data);
    }

    /** Start of the day {@code text} plus {@code days} (epoch ms); {@code none} when no day is sent. */
    private static long day(String text, long none, int days) {
        if (text == null || text.trim().isEmpty() || "null".equals(text)) {
            return none;
        }
        return LocalDate.parse(text.trim(), PocketStore.DATE).plusDays(days).atStartOfDay(PocketStore.zone())
                .toInstant().toEpochMilli();
    }

    /**
     * Releases a station task the user holds (taskStationId + myId), or a package with its station tasks (isPkg 1,
     * taskStationId = pkgId): BS_CODE0000. One no longer held by the user answers BS_CODE2006 (the app drops its copy);
     * one held by another user, or already submitted, is refused.
     */
    private JsonObject stationUnLock(Map<String, String> p, User u) {
        boolean isPkg = "1".equals(p.get("isPkg"));
        Task t = isPkg ? store.pkg(p.get("taskStationId")) : store.station(p.get("taskStationId"));
        if (t == null) {
            return TaskService.answer("0", "BS_CODE1004", "任务不存在");
        }
        if (t.owner != null && !t.owner.equals(u.username)) {
            Log.line("  " + t.kind + " " + t.id + " is held by " + t.owner + ": release refused to " + u.username);
            return TaskService.answer("0", "BS_CODE2007", "该任务不是您的任务，不能释放");
        }
        if (t.owner == null || (!isPkg && !p.getOrDefault("myId", "").equals(t.myId))) {
            return TaskService.answer("0", "BS_CODE2006", "该任务已释放");
        }
        for (Task x : isPkg ? t.children : List.of(t)) {
            if (u.username.equals(x.owner) && !TaskStore.LOCKED.equals(x.state)) {
                return TaskService.answer("0", "BS_CODE2008", "任务已提交，不能释放");
            }
        }
        pocket.released(u.username, t.myId);
        for (Task c : t.children) {
            if (u.username.equals(c.owner)) {
                pocket.released(u.username, c.myId);
            }
        }
        store.release(t);
        Log.line("  " + t.kind + " " + t.id + " released by " + u.username);
        int mine = pocket.released.get(u.username).size();
        int open = 0;
        for (Task s : store.stations()) {
            open += s.isOpen() ? 1 : 0;
        }
        JsonObject data = new JsonObject();
        data.addProperty("taskReleaseCount", open);
        data.addProperty("myReleaseCount", mine);
        return TaskService.stationOk(data);
    }

    /** The comment after releasing station tasks (myIds: comma list); the app hands the answer to the page as text. */
    private JsonObject stationComment(Map<String, String> p, User u) {
        return comment(u, TaskStore.STATION, p.get("myIds"), p, "BS_CODE0000", "BS_CODE1006");
    }

    /** Keeps a release comment when the text is there and every my-id names a task this user released. */
    private JsonObject comment(User u, String kind, String myIds, Map<String, String> p, String ok, String bad) {
        String text = p.getOrDefault("userComment", "").trim();
        List<String> ids = new ArrayList<>();
        for (String id : (myIds == null ? "" : myIds).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        if (text.isEmpty()) {
            return TaskService.answer("0", bad, "请填写释放原因");
        }
        if (ids.isEmpty()) {
            return TaskService.answer("0", bad, "没有释放的任务");
        }
        for (String id : ids) {
            if (!pocket.hasReleased(u.username, id)) {
                return TaskService.answer("0", bad, "任务" + id + "不是您释放的任务");
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("user", u.username);
        c.addProperty("kind", kind);
        c.addProperty("myIds", String.join(",", ids));
        c.addProperty("comment", text);
        c.addProperty("deleteTime", p.getOrDefault("deleteTime", ""));
        pocket.comments.add(c);
        Log.line("  release comment kept: " + c);
        return TaskService.answer("1", ok, "感谢您的反馈");
    }

    // ---------------------------------------------------------------- pages and run control

    /**
     * The comment page after a release (the app's WebView names its bridge "appeal"): a text box whose button calls
     * appeal.unLockComment(..., "onCommented") and shows the answer; "back" calls appeal.back().
     */
    private Response page(Request req, boolean station) {
        String myIds = html(req.query.getOrDefault("myId", ""));
        String first = station ? myIds : html(req.query.getOrDefault("lineId", ""));
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>释放原因</title></head>"
                + "<body><h3>任务已释放，请告诉我们原因</h3>"
                + "<textarea id=\"comment\" maxlength=\"255\" rows=\"5\" style=\"width:100%\"></textarea>"
                + "<p><button onclick=\"send()\">提交</button> <button onclick=\"appeal.back()\">返回</button></p>"
                + "<p id=\"result\"></p><script>"
                + "function send(){appeal.unLockComment('" + first + "','" + myIds + "',"
                + "document.getElementById('comment').value,'onCommented');}"
                + "function onCommented(text){var r=JSON.parse(text);"
                + "document.getElementById('result').textContent=r.message;}"
                + "</script></body></html>";
        return new Response(200, "text/html;charset=UTF-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String html(String s) {
        return s.replaceAll("[^0-9A-Za-z,_-]", "");
    }

    /**
     * /stub/admin/audit?myId=N[&status=0|1|2][&desc=TEXT]: finishes the audit of a submitted task (line or station),
     * so it moves from "under audit" to "audited".
     */
    private Response adminAudit(Request req) {
        Task t = store.byMyId(req.param("myId"));
        if (t == null || !PocketStore.SUBMITTED.equals(t.state)) {
            JsonObject o = new JsonObject();
            o.addProperty("error", "no submitted task with myId " + req.param("myId"));
            return Response.json(404, o);
        }
        int status = req.param("status") == null ? 2 : Integer.parseInt(req.param("status"));
        String desc = req.param("desc") == null ? "" : req.param("desc");
        JsonObject result = new JsonObject();
        if (TaskStore.LINE.equals(t.kind)) {
            result.addProperty("status", status);
            result.addProperty("invalidDesc", desc);
            result.addProperty("validStationNum", status == 0 ? 0 : (int) TaskStore.num(t.data, "stopNum"));
            result.addProperty("validTrackLength", status == 0 ? "0" : TaskStore.str(t.data, "mileage"));
            if (status == 0) {
                result.addProperty("price", 0);
            }
        } else {
            result.addProperty("validStatus", status);
            result.addProperty("auditResult", desc);
            result.addProperty("realLineNum", (int) TaskStore.num(t.data, "lineNum"));
            result.addProperty("validLineNum", status == 0 ? 0 : (int) TaskStore.num(t.data, "lineNum"));
            result.addProperty("money", status == 0 ? 0 : t.price());
            StationUploadService.Submitted up = upload(t);
            if (up != null && up.v2) {
                result.addProperty("version", 1);
                result.add("invalidDetail", invalidDetail(t, up.bs, status, desc));
                JsonObject stats = new JsonObject();
                stats.addProperty("lineModifyTaskValid", status == 0 ? 0 : (int) TaskStore.num(t.data, "lineNum"));
                result.add("stats", stats);
            }
        }
        Audit a = pocket.audit(t, result);
        Log.line("  audited " + a.kind + " " + a.taskId + " myId " + a.myId + " of " + a.user + ": " + status);
        JsonObject o = new JsonObject();
        o.addProperty("audited", a.myId);
        o.addProperty("result", status);
        return Response.json(o);
    }

    /** The holder's last checked upload of a station task; null if none. */
    private static StationUploadService.Submitted upload(Task t) {
        StationUploadService.Submitted last = null;
        for (StationUploadService.Submitted s : StationUploadService.SUBMITTED) {
            if (s.user.equals(t.owner) && s.myId.equals(t.myId)) {
                last = s;
            }
        }
        return last;
    }

    /**
     * A point task's result as PointTaskResultActivity reads it: the station, the "no station" flag and the photos of
     * the upload (bs.json), the audit's result (invalid 0/1/2) and its reason.
     */
    private static JsonObject invalidDetail(Task t, JsonObject bs, int status, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("poiName", TaskStore.str(t.data, "stationName"));
        o.addProperty("taskStationId", t.id);
        o.addProperty("myId", Integer.parseInt(t.myId));
        o.addProperty("invalid", status);
        o.addProperty("collType", (int) TaskStore.num(bs, "collType"));
        JsonArray reasons = new JsonArray();
        if (!desc.isEmpty()) {
            reasons.add(desc);
        }
        o.add("invalidDesc", reasons);
        JsonObject sent = bs.has("pics") && bs.get("pics").isJsonObject() ? bs.getAsJsonObject("pics") : new JsonObject();
        JsonObject pics = new JsonObject();
        for (String side : new String[]{"forward", "reverse", "surrounding"}) {
            JsonArray urls = new JsonArray();
            for (JsonElement pic : TaskStore.array(sent, side)) {
                urls.add(StationUploadService.photoUrl(t.myId, TaskStore.str(pic.getAsJsonObject(), "picCode")));
            }
            pics.add(side, urls);
        }
        o.add("pics", pics);
        return o;
    }
}
