// Stand-in for the app's servers: what the audit side keeps per user: audited tasks, appeals, the task centre's
// campaigns and who took them, released tasks and their comments. Built from the seed's "pocket" section; tasks that
// a run uploads come from the shared TaskStore (state "submitted"). One per State.
package stubserver.services;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.State;

public final class PocketStore {
    /** TaskStore states this area reads and writes. */
    public static final String SUBMITTED = "submitted";
    public static final String AUDITED = "audited";

    static final long HOUR = 3600_000L;
    static final long DAY = 24 * HOUR;
    /** An audit can be appealed within 48 hours (the app's rows hide the button after that). */
    static final long APPEAL_LIMIT = 48 * HOUR;
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final Map<State, PocketStore> STORES = new WeakHashMap<>();

    public static synchronized PocketStore of(State state) {
        return STORES.computeIfAbsent(state, PocketStore::new);
    }

    /** One finished audit of a user's task: kind line or station, the seed/upload fields, its result. */
    public static final class Audit {
        public final String kind;
        public final String user;
        /** lineId or taskStationId. */
        public final String taskId;
        public final String myId;
        public final JsonObject data;
        public final long submitTime;
        public final long auditTime;
        /** "" none, "0" waiting, "1" answered. */
        public String appealStatus = "";

        Audit(String kind, String user, String taskId, String myId, JsonObject data, long submitTime, long auditTime) {
            this.kind = kind;
            this.user = user;
            this.taskId = taskId;
            this.myId = myId;
            this.data = data;
            this.submitTime = submitTime;
            this.auditTime = auditTime;
        }

        /** 0 invalid, 1 partly valid, 2 valid. */
        public int result() {
            return (int) TaskStore.num(data, TaskStore.LINE.equals(kind) ? "status" : "validStatus");
        }
    }

    /** One appeal (openapi 200018). */
    public static final class Appeal {
        public final int id;
        public final String user;
        public final JsonObject data;
        public final long submitTime;
        public int status;
        public String remark = "";

        Appeal(int id, String user, JsonObject data, long submitTime) {
            this.id = id;
            this.user = user;
            this.data = data;
            this.submitTime = submitTime;
        }
    }

    /** A campaign a user took: its own start and end day. */
    public static final class Attendance {
        public final LocalDate start;
        public final LocalDate end;

        Attendance(LocalDate start, LocalDate end) {
            this.start = start;
            this.end = end;
        }
    }

    public final long startedAt = System.currentTimeMillis();
    public final List<Audit> audits = new ArrayList<>();
    public final List<Appeal> appeals = new ArrayList<>();
    /** Campaigns by host ("line", "station"), in seed order. */
    public final Map<String, List<JsonObject>> rewards = new HashMap<>();
    /** host + "/" + user + "/" + rewardId to the user's attendance. */
    public final Map<String, Attendance> attended = new HashMap<>();
    /** First time each submitted task (by my-id) was seen: its submit time in the lists. */
    public final Map<String, Long> submittedAt = new HashMap<>();
    /** My-ids that each user released, with the comments given afterwards. */
    public final Map<String, List<String>> released = new HashMap<>();
    public final List<JsonObject> comments = new ArrayList<>();
    private int nextAppealId = 1;

    private PocketStore(State state) {
        JsonElement e = state.seed("pocket");
        JsonObject seed = e == null ? new JsonObject() : e.getAsJsonObject();
        for (JsonElement a : TaskStore.array(seed, "audited")) {
            JsonObject o = a.getAsJsonObject();
            String kind = TaskStore.str(o, "kind");
            audits.add(new Audit(kind, TaskStore.str(o, "user"),
                    TaskStore.str(o, TaskStore.LINE.equals(kind) ? "lineId" : "taskStationId"), TaskStore.str(o, "myId"),
                    o, hoursAgo(o, "submittedHoursAgo"), hoursAgo(o, "auditedHoursAgo")));
        }
        for (JsonElement a : TaskStore.array(seed, "appeals")) {
            JsonObject o = a.getAsJsonObject();
            Appeal ap = addAppeal(TaskStore.str(o, "user"), o, hoursAgo(o, "submittedHoursAgo"));
            ap.status = (int) TaskStore.num(o, "status");
            ap.remark = TaskStore.str(o, "remark");
            Audit audit = audit(ap.user, TaskStore.str(o, "taskMyId"));
            if (audit != null) {
                audit.appealStatus = String.valueOf(ap.status);
            }
        }
        JsonObject r = seed.has("rewards") ? seed.getAsJsonObject("rewards") : new JsonObject();
        for (String host : new String[]{TaskStore.LINE, TaskStore.STATION}) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement c : TaskStore.array(r, host)) {
                list.add(c.getAsJsonObject());
            }
            rewards.put(host, list);
        }
        for (JsonElement a : TaskStore.array(seed, "attended")) {
            JsonObject o = a.getAsJsonObject();
            JsonObject reward = reward(TaskStore.str(o, "host"), TaskStore.str(o, "rewardId"));
            if (reward != null) {
                attend(TaskStore.str(o, "host"), TaskStore.str(o, "user"), reward,
                        today().minusDays((long) TaskStore.num(o, "startDaysAgo")));
            }
        }
    }

    private long hoursAgo(JsonObject o, String key) {
        return startedAt - (long) (TaskStore.num(o, key) * HOUR);
    }

    // ---------------------------------------------------------------- audits and appeals

    /** The user's audit of the task held under {@code myId}; null if none. */
    public Audit audit(String user, String myId) {
        for (Audit a : audits) {
            if (a.user.equals(user) && a.myId.equals(myId)) {
                return a;
            }
        }
        return null;
    }

    /** A user's audits of one kind, newest first. */
    public List<Audit> audits(String user, String kind) {
        List<Audit> out = new ArrayList<>();
        for (Audit a : audits) {
            if (a.user.equals(user) && a.kind.equals(kind)) {
                out.add(a);
            }
        }
        out.sort((a, b) -> Long.compare(b.auditTime, a.auditTime));
        return out;
    }

    /** Records the audit of a submitted task of the TaskStore (run control): it leaves "under audit". */
    public Audit audit(TaskStore.Task t, JsonObject result) {
        JsonObject data = TaskStore.LINE.equals(t.kind) ? TaskStore.lineRow(t) : TaskStore.stationRow(t);
        for (Map.Entry<String, JsonElement> e : result.entrySet()) {
            data.add(e.getKey(), e.getValue());
        }
        Audit a = new Audit(t.kind, t.owner, t.id, t.myId, data, submitTime(t), System.currentTimeMillis());
        audits.add(a);
        t.state = AUDITED;
        return a;
    }

    public Appeal addAppeal(String user, JsonObject data, long time) {
        Appeal a = new Appeal(nextAppealId++, user, data, time);
        appeals.add(a);
        return a;
    }

    /** A user's appeals, newest first. */
    public List<Appeal> appeals(String user) {
        List<Appeal> out = new ArrayList<>();
        for (Appeal a : appeals) {
            if (a.user.equals(user)) {
                out.add(a);
            }
        }
        out.sort((a, b) -> Long.compare(b.submitTime, a.submitTime));
        return out;
    }

    // ---------------------------------------------------------------- tasks under audit

    /** The user's tasks of one kind ("line", or "station" with those of packages) that wait for their audit. */
    public List<TaskStore.Task> underAudit(TaskStore store, String user, String kind) {
        List<TaskStore.Task> out = new ArrayList<>();
        for (TaskStore.Task t : store.heldBy(user)) {
            if (t.kind.equals(kind) && SUBMITTED.equals(t.state)) {
                submitTime(t);
                out.add(t);
            }
        }
        out.sort((a, b) -> Long.compare(submittedAt.get(b.myId), submittedAt.get(a.myId)));
        return out;
    }

    public long submitTime(TaskStore.Task t) {
        return submittedAt.computeIfAbsent(t.myId, k -> System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- campaigns

    public JsonObject reward(String host, String id) {
        for (JsonObject r : rewards.getOrDefault(host, List.of())) {
            if (TaskStore.str(r, "id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    public LocalDate begin(JsonObject reward) {
        return today(startedAt).plusDays((long) TaskStore.num(reward, "beginDays"));
    }

    public LocalDate end(JsonObject reward) {
        return today(startedAt).plusDays((long) TaskStore.num(reward, "endDays"));
    }

    /** Takes a campaign from {@code start}: "1" campaigns last valid_day days from then, others until their end. */
    public Attendance attend(String host, String user, JsonObject reward, LocalDate start) {
        LocalDate end = "1".equals(TaskStore.str(reward, "rewardType"))
                ? start.plusDays(Math.max(1, (long) TaskStore.num(reward, "valid_day")) - 1) : end(reward);
        Attendance a = new Attendance(start, end);
        attended.put(host + "/" + user + "/" + TaskStore.str(reward, "id"), a);
        return a;
    }

    public Attendance attendance(String host, String user, String rewardId) {
        return attended.get(host + "/" + user + "/" + rewardId);
    }

    /** Valid or partly valid audits of the host's kind that the user got from the start day to the end day. */
    public int finished(String host, String user, Attendance a) {
        long from = a.start.atStartOfDay(zone()).toInstant().toEpochMilli();
        long to = a.end.plusDays(1).atStartOfDay(zone()).toInstant().toEpochMilli();
        int n = 0;
        for (Audit audit : audits) {
            if (audit.user.equals(user) && audit.kind.equals(host) && audit.result() > 0
                    && audit.auditTime >= from && audit.auditTime < to) {
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- releases

    public void released(String user, String myId) {
        released.computeIfAbsent(user, k -> new ArrayList<>()).add(myId);
    }

    public boolean hasReleased(String user, String myId) {
        return released.getOrDefault(user, List.of()).contains(myId);
    }

    // ---------------------------------------------------------------- time

    static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    static LocalDate today() {
        return LocalDate.now(zone());
    }

    static LocalDate today(long millis) {
        return Instant.ofEpochMilli(millis).atZone(zone()).toLocalDate();
    }

    static String time(long millis) {
        return Instant.ofEpochMilli(millis).atZone(zone()).format(TIME);
    }
}
