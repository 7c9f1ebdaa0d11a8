// Stand-in for the app's servers: the task store that every task area shares (finding, claiming, collecting,
// uploading, my tasks, audit). Built from the seed's "tasks" section: cities, batches, line tasks, station tasks and
// station packages placed around a centre; keeps who holds each task, its my-id and its state. One per State.
package stubserver.services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.State;

public final class TaskStore {
    /** States of a task. Later areas may add their own (e.g. "submitted", "auditing", "audited"). */
    public static final String OPEN = "open";
    public static final String LOCKED = "locked";

    /** Kinds of a task. */
    public static final String LINE = "line";
    public static final String STATION = "station";
    public static final String PACKAGE = "package";

    static final double EARTH_RADIUS = 6378137.0;
    static final long DAY = 24 * 3600_000L;

    private static final Map<State, TaskStore> STORES = new WeakHashMap<>();

    /** The store of one state (made on first use, so a reset gives a fresh store). */
    public static synchronized TaskStore of(State state) {
        return STORES.computeIfAbsent(state, TaskStore::new);
    }

    /** One task: a bus line, a station (point or subway) task, or a station package. */
    public static final class Task {
        public final String kind;
        /** lineId, taskStationId or pkgId as text. */
        public final String id;
        /** The seed entry, with positions resolved to x (longitude) and y (latitude). */
        public final JsonObject data;
        public final double x;
        public final double y;
        public final String adcode;
        /** For a package: its station tasks; for a station task of a package: the package. */
        public final List<Task> children = new ArrayList<>();
        public Task parent;
        /** User name of the holder; null while open. */
        public String owner;
        /** The holder's task number (BusLineTaskVO.taskMyId / StopTask.myId); null while open. */
        public String myId;
        public String state = OPEN;
        public long lockedAt;
        /** Seed order, for stable lists. */
        final int order;

        Task(String kind, String id, JsonObject data, double x, double y, String adcode, int order) {
            this.kind = kind;
            this.id = id;
            this.data = data;
            this.x = x;
            this.y = y;
            this.adcode = adcode;
            this.order = order;
        }

        public boolean isOpen() {
            return owner == null;
        }

        public String name() {
            return PACKAGE.equals(kind) ? str(data, "name") : LINE.equals(kind) ? str(data, "lineName")
                    : str(data, "stationName");
        }

        public double price() {
            return num(data, "price");
        }
    }

    /** Result of a lock. */
    public enum Lock { LOCKED, ALREADY_YOURS, TAKEN }

    /** A city of the seed: the parent area with its districts. */
    public static final class City {
        public final JsonObject data;
        public final double x;
        public final double y;
        public final double radiusMetres;

        City(JsonObject data, double x, double y, double radiusMetres) {
            this.data = data;
            this.x = x;
            this.y = y;
            this.radiusMetres = radiusMetres;
        }

        public String adcode() {
            return str(data, "adcode");
        }
    }

    public final double centerX;
    public final double centerY;
    private final Map<String, Task> lines = new LinkedHashMap<>();
    private final Map<String, Task> stations = new LinkedHashMap<>();
    private final Map<String, Task> packages = new LinkedHashMap<>();
    private final List<City> cities = new ArrayList<>();
    private final List<JsonObject> batches = new ArrayList<>();
    private final long loadedAt = System.currentTimeMillis();
    private long nextMyId = 7001;

    private TaskStore(State state) {
        JsonElement e = state.seed("tasks");
        JsonObject seed = e == null ? new JsonObject() : e.getAsJsonObject();
        JsonObject center = seed.has("center") ? seed.getAsJsonObject("center") : new JsonObject();
        centerX = num(center, "x");
        centerY = num(center, "y");
        int order = 0;
        for (JsonElement c : array(seed, "cities")) {
            JsonObject o = c.getAsJsonObject();
            double[] p = place(o);
            cities.add(new City(o, p[0], p[1], num(o, "radiusKm") * 1000));
        }
        for (JsonElement b : array(seed, "batches")) {
            batches.add(b.getAsJsonObject());
        }
        for (JsonElement l : array(seed, "lines")) {
            JsonObject o = l.getAsJsonObject();
            resolveLine(o);
            Task t = new Task(LINE, str(o, "lineId"), o, num(o, "startStopPointX"), num(o, "startStopPointY"),
                    str(o, "adcode"), order++);
            lines.put(t.id, t);
        }
        for (JsonElement p : array(seed, "packages")) {
            JsonObject o = p.getAsJsonObject();
            double[] at = place(o);
            o.addProperty("centerX", at[0]);
            o.addProperty("centerY", at[1]);
            o.addProperty("x", at[0]);
            o.addProperty("y", at[1]);
            Task t = new Task(PACKAGE, str(o, "pkgId"), o, at[0], at[1], str(o, "adcode"), order++);
            packages.put(t.id, t);
        }
        for (JsonElement s : array(seed, "stations")) {
            JsonObject o = s.getAsJsonObject();
            double[] at = place(o);
            o.addProperty("x", at[0]);
            o.addProperty("y", at[1]);
            for (JsonElement board : array(o, "boardList")) {
                JsonObject b = board.getAsJsonObject();
                double[] bp = b.has("at") ? place(b) : at;
                b.remove("at");
                b.addProperty("x", String.valueOf(bp[0]));
                b.addProperty("y", String.valueOf(bp[1]));
                for (JsonElement line : array(b, "lineList")) {
                    line.getAsJsonObject().addProperty("currentStationX", bp[0]);
                    line.getAsJsonObject().addProperty("currentStationY", bp[1]);
                }
            }
            Task t = new Task(STATION, str(o, "taskStationId"), o, at[0], at[1], str(o, "adcode"), order++);
            stations.put(t.id, t);
            String pkg = str(o, "pkgId");
            if (!pkg.isEmpty() && packages.containsKey(pkg)) {
                t.parent = packages.get(pkg);
                t.parent.children.add(t);
            }
        }
    }

    /** x/y of an entry: "x"/"y" as given, or "at": [metres east, metres north] of the seed's centre. */
    private double[] place(JsonObject o) {
        if (o.has("at")) {
            JsonArray a = o.getAsJsonArray("at");
            o.remove("at");
            return offset(centerX, centerY, a.get(0).getAsDouble(), a.get(1).getAsDouble());
        }
        return new double[]{num(o, "x"), num(o, "y")};
    }

    /** A line's stops: positions, order, roles (1 start, 2 pass, 3 end); its track runs through them. */
    private void resolveLine(JsonObject o) {
        JsonArray stops = array(o, "stations");
        JsonArray tracks = new JsonArray();
        double mileage = 0;
        double[] last = null;
        int n = stops.size();
        for (int i = 0; i < n; i++) {
            JsonObject s = stops.get(i).getAsJsonObject();
            double[] p = place(s);
            s.addProperty("x", p[0]);
            s.addProperty("y", p[1]);
            s.addProperty("stationNum", i + 1);
            s.addProperty("type", i == 0 ? 1 : i == n - 1 ? 3 : 2);
            s.addProperty("taskStationId", str(o, "lineId") + "-" + (i + 1));
            if (!s.has("stationId")) {
                s.addProperty("stationId", "S" + str(o, "lineId") + (i + 1));
            }
            if (last != null) {
                // three track points between stops, so the drawn trace follows the line
                for (int k = 1; k <= 3; k++) {
                    addTrack(tracks, last[0] + (p[0] - last[0]) * k / 4, last[1] + (p[1] - last[1]) * k / 4);
                }
                mileage += distance(last[0], last[1], p[0], p[1]);
            }
            addTrack(tracks, p[0], p[1]);
            last = p;
        }
        o.add("tracks", tracks);
        if (n > 0) {
            JsonObject first = stops.get(0).getAsJsonObject();
            JsonObject end = stops.get(n - 1).getAsJsonObject();
            o.addProperty("startStop", str(first, "stationName"));
            o.addProperty("endStop", str(end, "stationName"));
            o.addProperty("startStopPointX", num(first, "x"));
            o.addProperty("startStopPointY", num(first, "y"));
            o.addProperty("endStopPointX", num(end, "x"));
            o.addProperty("endStopPointY", num(end, "y"));
            o.addProperty("stopNum", n);
            o.addProperty("mileage", Math.round(mileage / 10) / 100.0);
        }
        if (!o.has("startStopAdcode")) {
            o.addProperty("startStopAdcode", str(o, "adcode"));
        }
        if (!o.has("endStopAdcode")) {
            o.addProperty("endStopAdcode", str(o, "adcode"));
        }
        if (o.has("countDownHour")) {
            // the countdown started half-way before the server started
            long hours = o.get("countDownHour").getAsLong();
            o.addProperty("countDownDeadline", loadedAt + hours * 3600_000L / 2);
        }
        o.addProperty("expireTime", loadedAt + 30 * DAY);
    }

    private void addTrack(JsonArray tracks, double x, double y) {
        JsonObject t = new JsonObject();
        t.addProperty("order", tracks.size() + 1);
        t.addProperty("type", 0);
        t.addProperty("x", x);
        t.addProperty("y", y);
        tracks.add(t);
    }

    // ---------------------------------------------------------------- look-ups

    public Task line(String lineId) {
        return lineId == null ? null : lines.get(lineId);
    }

    public Task station(String taskStationId) {
        return taskStationId == null ? null : stations.get(taskStationId);
    }

    public Task pkg(String pkgId) {
        return pkgId == null ? null : packages.get(pkgId);
    }

    public Collection<Task> lines() {
        return Collections.unmodifiableCollection(lines.values());
    }

    /** Station tasks, those of packages included. */
    public Collection<Task> stations() {
        return Collections.unmodifiableCollection(stations.values());
    }

    public Collection<Task> packages() {
        return Collections.unmodifiableCollection(packages.values());
    }

    public List<City> cities() {
        return Collections.unmodifiableList(cities);
    }

    public List<JsonObject> batches() {
        return Collections.unmodifiableList(batches);
    }

    /** The task that a user holds under a my-id; null if none. */
    public Task byMyId(String myId) {
        for (Map<String, Task> m : List.of(lines, stations, packages)) {
            for (Task t : m.values()) {
                if (myId != null && myId.equals(t.myId)) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Every task that a user holds, lines first. */
    public List<Task> heldBy(String user) {
        List<Task> out = new ArrayList<>();
        for (Map<String, Task> m : List.of(lines, stations, packages)) {
            for (Task t : m.values()) {
                if (user != null && user.equals(t.owner)) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /** The city whose area holds the point (nearest centre within its radius); null if none. */
    public City cityAt(double x, double y) {
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City c : cities) {
            double d = distance(x, y, c.x, c.y);
            if (d <= c.radiusMetres && d < bestDistance) {
                best = c;
                bestDistance = d;
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- locks

    /**
     * Claims a task (a package with its station tasks) for a user: an open task gets the user, a new my-id and
     * state "locked"; the holder claiming again gets ALREADY_YOURS; anyone else gets TAKEN and nothing changes.
     */
    public Lock lock(Task t, String user) {
        if (t.owner != null) {
            return t.owner.equals(user) ? Lock.ALREADY_YOURS : Lock.TAKEN;
        }
        for (Task c : t.children) {
            if (c.owner != null && !c.owner.equals(user)) {
                return Lock.TAKEN;
            }
        }
        take(t, user);
        for (Task c : t.children) {
            if (c.owner == null) {
                take(c, user);
            }
        }
        return Lock.LOCKED;
    }

    private void take(Task t, String user) {
        t.owner = user;
        t.myId = String.valueOf(nextMyId++);
        t.state = LOCKED;
        t.lockedAt = System.currentTimeMillis();
    }

    /** Gives a task (and a package's station tasks) back: open again, no holder. */
    public void release(Task t) {
        t.owner = null;
        t.myId = null;
        t.state = OPEN;
        t.lockedAt = 0;
        for (Task c : t.children) {
            release(c);
        }
    }

    // ---------------------------------------------------------------- JSON of a task

    /** A line as the lists read it (Busline): without its stations and track. */
    public static JsonObject lineRow(Task t) {
        JsonObject o = t.data.deepCopy();
        o.remove("stations");
        o.remove("tracks");
        o.remove("recommended");
        o.remove("lineTaskType");
        if (t.myId != null) {
            o.addProperty("myId", t.myId);
        }
        return o;
    }

    /** A station task as the lists read it (StopTask): without its boards and lines. */
    public static JsonObject stationRow(Task t) {
        JsonObject o = t.data.deepCopy();
        o.remove("boardList");
        o.remove("lineList");
        o.remove("locationTypes");
        if (t.myId != null) {
            o.addProperty("myId", Integer.parseInt(t.myId));
        }
        return o;
    }

    /** A package as the lists and the map read it (StopTask with pkgId, name and its open station tasks in "list"). */
    public static JsonObject packageRow(Task t) {
        JsonObject o = t.data.deepCopy();
        JsonArray list = new JsonArray();
        double price = 0;
        double addPrice = 0;
        for (Task c : t.children) {
            list.add(stationRow(c));
            price += c.price();
            addPrice += num(c.data, "addPrice");
        }
        o.add("list", list);
        o.addProperty("stationNum", t.children.size());
        o.addProperty("price", Math.round(price * 100) / 100.0);
        o.addProperty("addPrice", Math.round(addPrice * 100) / 100.0);
        return o;
    }

    // ---------------------------------------------------------------- helpers

    /** Metres between two points given as longitude, latitude. */
    public static double distance(double x1, double y1, double x2, double y2) {
        double lat1 = Math.toRadians(y1);
        double lat2 = Math.toRadians(y2);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(x2 - x1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** The point {@code east} and {@code north} metres from (x, y). */
    public static double[] offset(double x, double y, double east, double north) {
        double dy = Math.toDegrees(north / EARTH_RADIUS);
        double dx = Math.toDegrees(east / (EARTH_RADIUS * Math.cos(Math.toRadians(y))));
        return new double[]{round6(x + dx), round6(y + dy)};
    }

    private static double round6(double v) {
        return Math.round(v * 1e6) / 1e6;
    }

    /** Same city: municipalities (11, 12, 31, 50) by their first two digits, others by the first four. */
    public static boolean sameCity(String a, String b) {
        if (a == null || b == null || a.length() < 4 || b.length() < 4) {
            return true;
        }
        if (a.startsWith("11") || a.startsWith("12") || a.startsWith("31") || a.startsWith("50")) {
            return a.substring(0, 2).equals(b.substring(0, 2));
        }
        return a.substring(0, 4).equals(b.substring(0, 4));
    }

    /** Whether a task's adcode lies in the area of {@code filter}: a city (xx0000 / xxxx00) or a district. */
    public static boolean inArea(String taskAdcode, String filter) {
        if (filter == null || filter.isEmpty()) {
            return true;
        }
        if (taskAdcode == null || taskAdcode.isEmpty()) {
            return false;
        }
        if (filter.endsWith("0000")) {
            return taskAdcode.startsWith(filter.substring(0, 2));
        }
        if (filter.endsWith("00")) {
            return taskAdcode.startsWith(filter.substring(0, 4));
        }
        return taskAdcode.equals(filter);
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsDouble();
        } catch (RuntimeException ex) {
            return 0;
        }
    }
}
