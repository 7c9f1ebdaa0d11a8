// Stand-in for the app's servers: finding and claiming tasks, from the shared TaskStore. Line host (module 100):
// queryBatchList, queryLineTaskList, getBusLineTrack, getCityByXY, bus/lockTask. Station host (module 200):
// task/v2/queryAllTask, task/queryAllTaskSug, task/queryTaskCountByXY, common/getAdCode, task/v2/lockTask.
package stubserver.services;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import stubserver.services.TaskStore.City;
import stubserver.services.TaskStore.Task;

public class TaskService implements Service {
    public static final String LINE_HOST = "collect-line-app.example";
    public static final String STATION_HOST = "collect-station-app.example";
    static final int LINE_MODULE = 100;
    static final int STATION_MODULE = 200;
    /** Radius of the map tab's query and of the nearby count, when the app sends none (km). */
    static final double MAP_RADIUS_KM = 10;
    static final double NEAR_RADIUS_KM = 3;
    static final long LOCK_DAYS = 3;

    private State state;
    private TaskStore store;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        this.store = TaskStore.of(state);
        router.route(LINE_HOST, "/services/lineQuery/queryBatchList", req -> line(req, this::queryBatchList));
        router.route(LINE_HOST, "/services/lineQuery/queryLineTaskList", req -> line(req, this::queryLineTaskList));
        router.route(LINE_HOST, "/services/lineQuery/getBusLineTrack", req -> line(req, this::getBusLineTrack));
        router.route(LINE_HOST, "/services/lineQuery/getCityByXY", req -> line(req, this::getCityByXY));
        router.route(LINE_HOST, "/services/bus/lockTask", req -> line(req, this::lockLine));
        router.route(STATION_HOST, "/services/task/v2/queryAllTask", req -> station(req, this::queryAllTask));
        router.route(STATION_HOST, "/services/task/queryAllTaskSug", req -> station(req, this::queryAllTaskSug));
        router.route(STATION_HOST, "/services/task/queryTaskCountByXY", req -> station(req, this::queryTaskCountByXY));
        router.route(STATION_HOST, "/services/common/getAdCode", req -> station(req, this::getAdCode));
        router.route(STATION_HOST, "/services/task/v2/lockTask", req -> station(req, this::lockStation));
    }

    @FunctionalInterface
    interface Call {
        JsonObject answer(Map<String, String> p, User u);
    }

    private Response line(Request req, Call call) {
        return handle(req, LINE_MODULE, call);
    }

    private Response station(Request req, Call call) {
        return handle(req, STATION_MODULE, call);
    }

    /** Decodes the module's params, checks the stoken (the app reads SYSTEM_ERROR_0001 as an ended login). */
    private Response handle(Request req, int module, Call call) {
        Map<String, String> p = req.moduleParams(module);
        Log.line("  params: " + p);
        User u = state.stokenUser(p.get("stoken"));
        if (u == null) {
            return Response.module(module, answer("0", "SYSTEM_ERROR_0001", "stoken无效或已过期"));
        }
        return Response.module(module, call.answer(p, u));
    }

    static JsonObject answer(String status, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject lineOk(JsonObject data) {
        JsonObject o = answer("1", "BUS_LINE_ALERT0000", "成功");
        o.add("data", data);
        return o;
    }

    static JsonObject stationOk(JsonObject data) {
        JsonObject o = answer("1", "BS_CODE0000", "成功");
        o.add("data", data);
        return o;
    }

    // ---------------------------------------------------------------- line host

    /** Batches of the user's city (all when the app sends no adcode). */
    private JsonObject queryBatchList(Map<String, String> p, User u) {
        String adcode = p.get("adcode");
        JsonArray list = new JsonArray();
        for (JsonObject b : store.batches()) {
            if (adcode == null || adcode.isEmpty() || TaskStore.sameCity(TaskStore.str(b, "adcode"), adcode)) {
                JsonObject row = b.deepCopy();
                row.remove("adcode");
                list.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", String.valueOf(list.size()));
        data.add("list", list);
        return lineOk(data);
    }

    /**
     * The line tab's paged list: open lines of the city (adcode), of the chosen batches (batchSeqs "A,C"), within
     * radius km of the point when given, sorted by descType (0 seed order, 1 distance, 2 price, 3 deadline, 4 stops).
     */
    private JsonObject queryLineTaskList(Map<String, String> p, User u) {
        double x = dbl(p.get("pointX"));
        double y = dbl(p.get("pointY"));
        Set<String> batches = new HashSet<>();
        for (String b : p.getOrDefault("batchSeqs", "").split(",")) {
            if (!b.trim().isEmpty()) {
                batches.add(b.trim());
            }
        }
        double radius = dbl(p.get("radius"));
        List<Task> found = new ArrayList<>();
        for (Task t : store.lines()) {
            if (t.isOpen() && TaskStore.inArea(t.adcode, p.get("adcode"))
                    && (batches.isEmpty() || batches.contains(TaskStore.str(t.data, "batchSeq")))
                    && (radius <= 0 || TaskStore.distance(x, y, t.x, t.y) <= radius * 1000)) {
                found.add(t);
            }
        }
        sortLines(found, p.getOrDefault("descType", "0"), x, y);
        List<Task> page = page(found, p.getOrDefault("page", p.get("pageIndex")), p.get("pageSize"));
        JsonArray list = new JsonArray();
        for (Task t : page) {
            list.add(lineRow(t, x, y));
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", String.valueOf(found.size()));
        data.add("list", list);
        return lineOk(data);
    }

    /** The track of a line (id = lineId) as x/y points. */
    private JsonObject getBusLineTrack(Map<String, String> p, User u) {
        Task t = store.line(p.get("id"));
        if (t == null) {
            return answer("0", "BUS_LINE_ERROR0004", "线路不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : TaskStore.array(t.data, "tracks")) {
            JsonObject point = new JsonObject();
            point.add("x", e.getAsJsonObject().get("x"));
            point.add("y", e.getAsJsonObject().get("y"));
            list.add(point);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", list.size());
        data.add("list", list);
        return lineOk(data);
    }

    /** The city around a point, with its districts in "child". */
    private JsonObject getCityByXY(Map<String, String> p, User u) {
        City c = store.cityAt(dbl(p.get("pointX")), dbl(p.get("pointY")));
        if (c == null) {
            return answer("0", "BUS_LINE_ERROR0010", "当前位置不在任务开放城市");
        }
        JsonObject city = cityJson(c.data);
        JsonArray child = new JsonArray();
        for (JsonElement d : TaskStore.array(c.data, "child")) {
            JsonObject district = cityJson(d.getAsJsonObject());
            if (!district.has("city")) {
                district.addProperty("city", TaskStore.str(c.data, "city"));
            }
            if (!district.has("province")) {
                district.addProperty("province", TaskStore.str(c.data, "province"));
            }
            child.add(district);
        }
        city.add("child", child);
        JsonObject data = new JsonObject();
        data.add("city", city);
        return lineOk(data);
    }

    private static JsonObject cityJson(JsonObject seed) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"adcode", "province", "city", "county"}) {
            if (seed.has(key)) {
                o.add(key, seed.get(key));
            }
        }
        return o;
    }

    /**
     * Claims a line for the stoken's user: status "1" with the task (BusLineTaskVO) the first time; the holder
     * claiming again gets code BUS_LINE_ALERT0001 with the same task; another user is refused.
     */
    private JsonObject lockLine(Map<String, String> p, User u) {
        Task t = store.line(p.get("lineId"));
        if (t == null) {
            return answer("0", "BUS_LINE_ERROR0004", "任务不存在");
        }
        TaskStore.Lock lock = store.lock(t, u.username);
        JsonObject o;
        if (lock == TaskStore.Lock.TAKEN) {
            Log.line("  line " + t.id + " is held by " + t.owner + ": refused to " + u.username);
            return answer("0", "BUS_LINE_ERROR0005", "该任务已被其他用户抢走，请选择其他任务");
        } else if (lock == TaskStore.Lock.ALREADY_YOURS) {
            o = answer("0", "BUS_LINE_ALERT0001", "您已抢到该任务");
        } else {
            o = answer("1", "BUS_LINE_ALERT0000", "抢单成功");
        }
        Log.line("  line " + t.id + " held by " + t.owner + " myId " + t.myId);
        JsonObject data = new JsonObject();
        data.add("taskInfo", lineTaskInfo(t));
        data.addProperty("nearTaskCount", countNear(store.lines(), TaskStore.num(t.data, "endStopPointX"),
                TaskStore.num(t.data, "endStopPointY")));
        o.add("data", data);
        return o;
    }

    /** The claimed line as the collection screens read it (BusLineTaskVO): stops with boards, and the track. */
    private JsonObject lineTaskInfo(Task t) {
        JsonObject d = t.data;
        JsonObject vo = new JsonObject();
        String taskLineId = t.id + "-" + t.myId;
        vo.addProperty("taskLineId", taskLineId);
        vo.addProperty("taskMyId", t.myId);
        vo.addProperty("lineId", t.id);
        vo.addProperty("lineName", TaskStore.str(d, "lineName"));
        vo.addProperty("lineKeyName", TaskStore.str(d, "lineName"));
        City c = store.cityAt(t.x, t.y);
        vo.addProperty("city", c == null ? "" : TaskStore.str(c.data, "city"));
        vo.addProperty("adcode", t.adcode);
        vo.addProperty("frontStation", TaskStore.str(d, "startStop"));
        vo.addProperty("terminalStation", TaskStore.str(d, "endStop"));
        vo.addProperty("price", TaskStore.num(d, "price"));
        vo.addProperty("addPrice", TaskStore.num(d, "addPrice"));
        vo.addProperty("length", TaskStore.num(d, "mileage"));
        vo.addProperty("isWhole", (int) TaskStore.num(d, "isWhole"));
        vo.addProperty("tips", TaskStore.str(d, "tips"));
        JsonArray stations = new JsonArray();
        for (JsonElement e : TaskStore.array(d, "stations")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject bo = new JsonObject();
            for (String key : new String[]{"taskStationId", "stationId", "stationName", "x", "y", "stationNum", "type",
                    "tips"}) {
                if (s.has(key)) {
                    bo.add(key, s.get(key));
                }
            }
            JsonObject board = new JsonObject();
            board.addProperty("taskBoardId", TaskStore.str(s, "taskStationId") + "-B");
            board.addProperty("boardId", TaskStore.str(s, "stationId") + "B");
            board.addProperty("boardName", TaskStore.str(s, "stationName"));
            board.add("locationFeature", s.has("locationFeature") ? s.get("locationFeature") : new JsonArray());
            bo.add("board", board);
            stations.add(bo);
        }
        vo.add("stations", stations);
        JsonArray tracks = new JsonArray();
        for (JsonElement e : TaskStore.array(d, "tracks")) {
            JsonObject tr = e.getAsJsonObject().deepCopy();
            tr.addProperty("taskLineId", taskLineId);
            tracks.add(tr);
        }
        vo.add("tracks", tracks);
        vo.addProperty("status", 0);
        vo.addProperty("timeStatus", 0);
        vo.addProperty("timeType", 1);
        vo.addProperty("startTime", t.lockedAt);
        vo.addProperty("endTime", t.lockedAt + LOCK_DAYS * TaskStore.DAY);
        vo.addProperty("remark", "");
        vo.addProperty("userName", t.owner);
        return vo;
    }

    // ---------------------------------------------------------------- station host

    /**
     * Tasks for the map (isList 0), the lists (isList 1, paged) and the nearby screen: product 0 both, 1 lines,
     * 2 stations (with packages); keyName in the name; taskType (lines: 1 recommended, 2 countdown, 3 ordinary;
     * stations: the task_type, 1 also 2 and 3); radius km, else 10 km on the map, else the adcode's area; orderby
     * (lines as descType; stations: 1 nearest, 2 highest price, 3 fewest boards, 4 newest).
     */
    private JsonObject queryAllTask(Map<String, String> p, User u) {
        double x = dbl(p.get("pointX"));
        double y = dbl(p.get("pointY"));
        String product = p.getOrDefault("product", "0");
        int taskType = (int) dbl(p.get("taskType"));
        String key = p.getOrDefault("keyName", "").trim();
        boolean isList = "1".equals(p.get("isList"));
        double radius = dbl(p.get("radius"));
        if (radius <= 0 && key.isEmpty() && !isList) {
            radius = MAP_RADIUS_KM;
        }
        String adcode = radius > 0 && key.isEmpty() ? null : p.get("adcode");
        String orderby = p.getOrDefault("orderby", "1");

        List<Task> lines = new ArrayList<>();
        if (!"2".equals(product)) {
            for (Task t : store.lines()) {
                if (t.isOpen() && matches(t, key, adcode, radius, x, y) && lineType(t, taskType)) {
                    lines.add(t);
                }
            }
            sortLines(lines, orderby, x, y);
        }
        List<Task> stations = new ArrayList<>();
        if (!"1".equals(product)) {
            List<Task> all = new ArrayList<>(store.packages());
            for (Task t : store.stations()) {
                if (t.parent == null) {
                    all.add(t);
                }
            }
            for (Task t : all) {
                if (t.isOpen() && matches(t, key, adcode, radius, x, y) && stationType(t, taskType)) {
                    stations.add(t);
                }
            }
            sortStations(stations, orderby, x, y);
        }
        int count = lines.size() + stations.size();
        if (isList) {
            lines = page(lines, p.get("page"), p.get("pageSize"));
            stations = page(stations, p.get("page"), p.get("pageSize"));
        }
        JsonArray linelist = new JsonArray();
        for (Task t : lines) {
            linelist.add(lineRow(t, x, y));
        }
        JsonArray stationlist = new JsonArray();
        for (Task t : stations) {
            JsonObject row = TaskStore.PACKAGE.equals(t.kind) ? TaskStore.packageRow(t) : TaskStore.stationRow(t);
            row.addProperty("clearDistance", Math.round(TaskStore.distance(x, y, t.x, t.y)));
            stationlist.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", count);
        data.add("linelist", linelist);
        data.add("stationlist", stationlist);
        return stationOk(data);
    }

    private static boolean matches(Task t, String key, String adcode, double radiusKm, double x, double y) {
        return (key.isEmpty() || t.name().contains(key)) && TaskStore.inArea(t.adcode, adcode)
                && (radiusKm <= 0 || TaskStore.distance(x, y, t.x, t.y) <= radiusKm * 1000);
    }

    private boolean lineType(Task t, int taskType) {
        boolean recommended = t.data.has("recommended") && t.data.get("recommended").getAsBoolean();
        switch (taskType) {
            case 1: return recommended;
            case 2: return TaskStore.num(t.data, "countDownDeadline") > System.currentTimeMillis();
            case 3: return !recommended;
            default: return true;
        }
    }

    private static boolean stationType(Task t, int taskType) {
        if (taskType <= 0) {
            return true;
        }
        int type = (int) TaskStore.num(t.data, "task_type");
        return taskType == 1 ? type >= 1 && type <= 3 : type == taskType;
    }

    /** Suggestions: names of open tasks of the area that hold keyName; product 0 both, 1 lines, 2 stations. */
    private JsonObject queryAllTaskSug(Map<String, String> p, User u) {
        String key = p.getOrDefault("keyName", "").trim();
        String product = p.getOrDefault("product", "0");
        String adcode = p.get("adcode");
        List<JsonObject> sugs = new ArrayList<>();
        Set<String> names = new LinkedHashSet<>();
        if (!key.isEmpty() && !"2".equals(product)) {
            for (Task t : store.lines()) {
                if (t.isOpen() && t.name().contains(key) && TaskStore.inArea(t.adcode, adcode)
                        && names.add("1|" + t.name())) {
                    String type = TaskStore.str(t.data, "lineTaskType");
                    sugs.add(sug("1", type.isEmpty() ? "1" : type, t.name()));
                }
            }
        }
        if (!key.isEmpty() && !"1".equals(product)) {
            List<Task> all = new ArrayList<>(store.packages());
            for (Task t : store.stations()) {
                if (t.parent == null) {
                    all.add(t);
                }
            }
            for (Task t : all) {
                if (t.isOpen() && t.name().contains(key) && TaskStore.inArea(t.adcode, adcode)
                        && names.add("2|" + t.name())) {
                    sugs.add(sug("2", "", t.name()));
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject s : page(sugs, p.get("page"), p.get("pageSize"))) {
            list.add(s);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", sugs.size());
        data.add("list", list);
        return stationOk(data);
    }

    private static JsonObject sug(String product, String lineTaskType, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("product", product);
        o.addProperty("lineTaskType", lineTaskType);
        o.addProperty("taskName", name);
        return o;
    }

    /** Open lines and station tasks within 3 km of a point (a finished line's end). */
    private JsonObject queryTaskCountByXY(Map<String, String> p, User u) {
        double x = dbl(p.get("pointX"));
        double y = dbl(p.get("pointY"));
        List<Task> stations = new ArrayList<>(store.packages());
        for (Task t : store.stations()) {
            if (t.parent == null) {
                stations.add(t);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("lineCount", countNear(store.lines(), x, y));
        data.addProperty("stationCount", countNear(stations, x, y));
        return stationOk(data);
    }

    /** The district (adcode) around a point. */
    private JsonObject getAdCode(Map<String, String> p, User u) {
        double x = dbl(p.get("pointX"));
        double y = dbl(p.get("pointY"));
        City c = store.cityAt(x, y);
        if (c == null) {
            return answer("0", "BS_CODE1010", "无法获取当前位置的区域代码");
        }
        String adcode = c.adcode();
        double best = Double.MAX_VALUE;
        for (JsonElement e : TaskStore.array(c.data, "child")) {
            JsonObject d = e.getAsJsonObject();
            double dist = TaskStore.distance(x, y, TaskStore.num(d, "x"), TaskStore.num(d, "y"));
            if (dist < best) {
                best = dist;
                adcode = TaskStore.str(d, "adcode");
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("adcode", adcode);
        return stationOk(data);
    }

    /**
     * Claims a station task (taskStationId), or a package with its station tasks (isPkg 1, taskStationId = pkgId,
     * code BS_CODE2000), for the stoken's user; the holder claiming again gets the same task; another user is
     * refused.
     */
    private JsonObject lockStation(Map<String, String> p, User u) {
        boolean isPkg = "1".equals(p.get("isPkg"));
        Task t = isPkg ? store.pkg(p.get("taskStationId")) : store.station(p.get("taskStationId"));
        if (t == null) {
            return answer("0", "BS_CODE1004", "任务不存在");
        }
        if (store.lock(t, u.username) == TaskStore.Lock.TAKEN) {
            Log.line("  " + t.kind + " " + t.id + " is held by " + t.owner + ": refused to " + u.username);
            return answer("0", "BS_CODE1005", "该任务已被其他用户抢走，请选择其他任务");
        }
        Log.line("  " + t.kind + " " + t.id + " held by " + t.owner + " myId " + t.myId);
        JsonObject data = new JsonObject();
        JsonObject o;
        if (isPkg) {
            JsonObject info = t.data.deepCopy();
            JsonArray list = new JsonArray();
            double price = 0;
            double addPrice = 0;
            for (Task c : t.children) {
                JsonObject child = stationTaskInfo(c);
                JsonArray lines = new JsonArray(); // the package screen stores a station's lines from its lineList
                for (JsonElement board : TaskStore.array(child, "boardList")) {
                    lines.addAll(TaskStore.array(board.getAsJsonObject(), "lineList"));
                }
                child.add("lineList", lines);
                list.add(child);
                price += c.price();
                addPrice += TaskStore.num(c.data, "addPrice");
            }
            info.add("stationList", list);
            info.addProperty("stationNum", t.children.size());
            info.addProperty("price", Math.round(price * 100) / 100.0);
            info.addProperty("addPrice", Math.round(addPrice * 100) / 100.0);
            info.addProperty("myId", Integer.parseInt(t.myId));
            info.addProperty("grabTime", t.lockedAt);
            info.addProperty("expireTime", t.lockedAt + LOCK_DAYS * TaskStore.DAY);
            data.add("taskInfo", info);
            o = answer("1", "BS_CODE2000", "抢占成功");
        } else {
            data.add("taskInfo", stationTaskInfo(t));
            o = answer("1", "BS_CODE0000", "抢单成功");
        }
        data.add("locationTypes", t.data.has("locationTypes") ? t.data.get("locationTypes")
                : TaskStore.array(t.parent == null ? new JsonObject() : t.parent.data, "locationTypes"));
        o.add("data", data);
        return o;
    }

    /** A claimed station task as the collection screens read it (StopTask with boardList / lineList). */
    private static JsonObject stationTaskInfo(Task t) {
        JsonObject info = t.data.deepCopy();
        info.addProperty("myId", Integer.parseInt(t.myId));
        info.addProperty("userName", t.owner);
        info.addProperty("taskStatus", 0);
        info.addProperty("grabTime", t.lockedAt);
        info.addProperty("expireTime", t.lockedAt + LOCK_DAYS * TaskStore.DAY);
        return info;
    }

    // ---------------------------------------------------------------- shared

    private JsonObject lineRow(Task t, double x, double y) {
        JsonObject o = TaskStore.lineRow(t);
        o.addProperty("recentlyStopRange", Math.round(TaskStore.distance(x, y, t.x, t.y)));
        o.addProperty("recentlyStopName", TaskStore.str(t.data, "startStop"));
        return o;
    }

    private static int countNear(Iterable<Task> tasks, double x, double y) {
        int n = 0;
        for (Task t : tasks) {
            if (t.isOpen() && TaskStore.distance(x, y, t.x, t.y) <= NEAR_RADIUS_KM * 1000) {
                n++;
            }
        }
        return n;
    }

    private static void sortLines(List<Task> lines, String order, double x, double y) {
        Comparator<Task> near = Comparator.comparingDouble(t -> TaskStore.distance(x, y, t.x, t.y));
        switch (order) {
            case "0": lines.sort(Comparator.comparingInt(t -> t.order)); break;
            case "2": lines.sort(Comparator.comparingDouble(TaskService::fullPrice).reversed().thenComparing(near));
                break;
            case "3": lines.sort(Comparator.comparingDouble(TaskService::deadline).thenComparing(near)); break;
            case "4": lines.sort(Comparator.comparingDouble((Task t) -> TaskStore.num(t.data, "stopNum")).reversed()
                    .thenComparing(near)); break;
            default: lines.sort(near);
        }
    }

    private static void sortStations(List<Task> stations, String order, double x, double y) {
        Comparator<Task> near = Comparator.comparingDouble(t -> TaskStore.distance(x, y, t.x, t.y));
        switch (order) {
            case "2": stations.sort(Comparator.comparingDouble(TaskService::fullPrice).reversed().thenComparing(near));
                break;
            case "3": stations.sort(Comparator.comparingDouble((Task t) -> TaskStore.num(t.data, "boardNum"))
                    .thenComparing(near)); break;
            case "4": stations.sort(Comparator.comparingInt((Task t) -> t.order).reversed()); break;
            default: stations.sort(near);
        }
    }

    private static double fullPrice(Task t) {
        JsonObject d = t.data;
        return TaskStore.num(d, "price") + TaskStore.num(d, "addPrice") + TaskStore.num(d, "exAddPrice")
                + TaskStore.num(d, "lvAddPrice") + TaskStore.num(d, "pushAwardPrice");
    }

    private static double deadline(Task t) {
        double countDown = TaskStore.num(t.data, "countDownDeadline");
        return countDown > 0 ? countDown : TaskStore.num(t.data, "expireTime");
    }

    /** One page (1-based; all when no page size is sent). */
    static <T> List<T> page(List<T> all, String page, String pageSize) {
        int size = (int) dbl(pageSize);
        if (size <= 0) {
            return all;
        }
        int from = (Math.max(1, (int) dbl(page)) - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static double dbl(String s) {
        if (s == null || s.trim().isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
