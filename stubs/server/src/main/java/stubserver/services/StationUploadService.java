// Stand-in for the app's servers: the station task upload of collect-station-app.example (UpZipService STATION_UP_LOAD):
// coll/getUploadSize (how much of a zip the server holds, for a resume) and coll/uploadFile, coll/v2/uploadFile
// (multipart chunks). The last chunk rebuilds the zip, checks size, MD5 and contents (bs.json for this task, each
// photo it names under pics/) and records the task as submitted; coll/pics/<myId>/<picCode> answers a photo of a checked
// upload (the audited point task's result screen shows them).
package stubserver.services;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.Log;
import stubserver.Request;
import stubserver.Response;
import stubserver.Router;
import stubserver.Service;
import stubserver.State;
import stubserver.Wire;

public class StationUploadService implements Service {
    public static final String HOST = "collect-station-app.example";
    static final String PICS = "/services/coll/pics/";

    /** A zip being received: what the chunks announced and the bytes so far. */
    static final class Upload {
        String md5;
        long fileSize;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    }

    /** One checked upload: who sent it, for which task, and what bs.json said. */
    public static final class Submitted {
        public final String user;
        public final String zipName;
        public final String taskStationId;
        public final String myId;
        public final String taskType;
        public final boolean v2;
        public final JsonObject bs;
        public final List<String> pics;

        Submitted(String user, String zipName, String taskStationId, String myId, String taskType, boolean v2,
                  JsonObject bs, List<String> pics) {
            this.user = user;
            this.zipName = zipName;
            this.taskStationId = taskStationId;
            this.myId = myId;
            this.taskType = taskType;
            this.v2 = v2;
            this.bs = bs;
            this.pics = pics;
        }
    }

    /** Uploads checked since the last reset, for other areas (audit lists) to read. */
    public static final List<Submitted> SUBMITTED = new ArrayList<>();

    private final Map<String, Upload> uploads = new HashMap<>();
    /** Photos of checked uploads, by "<myId>/<picCode>". */
    private final Map<String, byte[]> photos = new HashMap<>();
    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        SUBMITTED.clear();
        router.route(HOST, "/services/coll/getUploadSize", this::uploadSize);
        router.route(HOST, "/services/coll/uploadFile", req -> uploadFile(req, false));
        router.route(HOST, "/services/coll/v2/uploadFile", req -> uploadFile(req, true));
        router.prefix(HOST, PICS, this::photo);
    }

    private static JsonObject answer(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private Response uploadSize(Request req) {
        Map<String, String> p = req.moduleParams(200);
        State.User u = state.stokenUser(p.get("stoken"));
        if (u == null) {
            return Response.module(200, answer("BS_CODE1001", "stoken错误"));
        }
        Upload up = uploads.get(u.username + "/" + p.get("zipName"));
        if (up == null || up.md5 == null) {
            return Response.module(200, answer("BS_CODE4001", "服务端没有该文件"));
        }
        JsonObject o = answer("BS_CODE0000", "");
        JsonObject data = new JsonObject();
        data.addProperty("md5", up.md5);
        data.addProperty("fileSize", up.bytes.size());
        o.add("data", data);
        return Response.module(200, o);
    }

    private Response uploadFile(Request req, boolean v2) throws Exception {
        Map<String, String> f = new LinkedHashMap<>();
        byte[] chunk = multipart(req, f);
        Log.line("  upload fields: " + f + (chunk == null ? " (no file part)" : " + " + chunk.length + " bytes"));
        State.User u = state.stokenUser(f.get("stoken"));
        if (u == null) {
            return Response.module(200, answer("BS_CODE1001", "stoken错误"));
        }
        String zipName = f.get("zipName");
        long offset = parseLong(f.get("fileOffset"));
        long fileSize = parseLong(f.get("fileSize"));
        if (zipName == null || chunk == null || offset < 0 || fileSize <= 0 || f.get("MD5") == null) {
            return Response.module(200, answer("BS_CODE4005", "上传参数不完整"));
        }
        String key = u.username + "/" + zipName;
        Upload up = uploads.get(key);
        if (offset == 0 || up == null || !f.get("MD5").equals(up.md5)) {
            up = new Upload();
            uploads.put(key, up);
        }
        up.md5 = f.get("MD5");
        up.fileSize = fileSize;
        if (offset != up.bytes.size()) {
            return Response.module(200, answer("BS_CODE4003", "文件偏移不一致，请重新上传"));
        }
        up.bytes.write(chunk);
        if (up.bytes.size() > fileSize) {
            uploads.remove(key);
            return Response.module(200, answer("BS_CODE4004", "文件大小不一致，请重新上传"));
        }
        if (!"1".equals(f.get("last"))) {
            return Response.module(200, answer("BS_CODE4002", "分片已接收"));
        }
        uploads.remove(key);
        byte[] zip = up.bytes.toByteArray();
        if (zip.length != fileSize || !md5(zip).equalsIgnoreCase(up.md5)) {
            return Response.module(200, answer("BS_CODE4004", "文件校验失败，请重新上传"));
        }
        String problem = check(zip, f, u, zipName, v2);
        if (problem != null) {
            return Response.module(200, answer("BS_CODE4004", problem));
        }
        return Response.module(200, answer("BS_CODE2003", "上传成功"));
    }

    /** Unzips the file, reads bs.json and checks it against the upload's fields; null when all is well. */
    private String check(byte[] zip, Map<String, String> f, State.User u, String zipName, boolean v2) throws Exception {
        String bsText = null;
        Map<String, byte[]> pics = new HashMap<>();
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                String name = e.getName().replace('\\', '/');
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                zin.transferTo(b);
                if (name.equals("bs.json") || name.endsWith("/bs.json")) {
                    bsText = b.toString(StandardCharsets.UTF_8);
                } else if (name.contains("pics/") && !e.isDirectory()) {
                    pics.put(name.substring(name.lastIndexOf('/') + 1), b.toByteArray());
                }
            }
        }
        if (bsText == null) {
            return "压缩包中没有bs.json";
        }
        JsonObject bs = readJson(bsText);
        if (bs == null) {
            return "bs.json无法解析";
        }
        if (!f.get("taskStationId").equals(str(bs, "taskStationId")) || !f.get("myId").equals(str(bs, "myId"))) {
            return "bs.json与上传任务不符";
        }
        if (bs.has("userName") && !u.username.equals(str(bs, "userName"))) {
            return "bs.json用户与登录用户不符";
        }
        List<String> named = new ArrayList<>();
        collectPicCodes(bs, named);
        for (String code : named) {
            if (!pics.containsKey(code) && pics.keySet().stream().noneMatch(p -> p.startsWith(code))) {
                return "照片缺失:" + code;
            }
        }
        SUBMITTED.add(new Submitted(u.username, zipName, f.get("taskStationId"), f.get("myId"), f.get("taskType"), v2,
                bs, named));
        for (Map.Entry<String, byte[]> pic : pics.entrySet()) {
            String file = pic.getKey();
            photos.put(f.get("myId") + "/" + (file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file),
                    pic.getValue());
        }
        TaskStore.Task task = TaskStore.of(state).byMyId(f.get("myId"));
        if (task != null && u.username.equals(task.owner)) {
            task.state = PocketStore.SUBMITTED;
        }
        if (bs.has("lines") && bs.get("lines").isJsonArray()) {
            for (JsonElement line : bs.getAsJsonArray("lines")) {
                JsonObject l = line.getAsJsonObject();
                if (l.has("subwayBaseInfo")) {
                    Log.line("  subway line " + str(l, "taskLineId") + " departures: " + str(l, "subwayBaseInfo")
                            + "; interval remark: " + str(l, "intervalRemark"));
                }
            }
        }
        Log.line("  upload checked: task " + f.get("taskStationId") + "/" + f.get("myId") + ", " + named.size()
                + " photos named, " + pics.size() + " in pics/");
        return null;
    }

    /** The address of a photo of a checked upload. */
    static String photoUrl(String myId, String picCode) {
        return "https://" + HOST + PICS + myId + "/" + picCode;
    }

    private Response photo(Request req) {
        byte[] jpeg = photos.get(req.path.substring(PICS.length()));
        return jpeg == null ? Response.text(404, "no photo " + req.path) : new Response(200, "image/jpeg", jpeg);
    }

    /** Every "picCode" anywhere in the document (photos of the task, its boards and lines). */
    private static void collectPicCodes(JsonElement el, List<String> out) {
        if (el.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                if (e.getKey().equals("picCode") && e.getValue().isJsonPrimitive()) {
                    out.add(e.getValue().getAsString());
                } else {
                    collectPicCodes(e.getValue(), out);
                }
            }
        } else if (el.isJsonArray()) {
            for (JsonElement x : (JsonArray) el) {
                collectPicCodes(x, out);
            }
        }
    }

    /** bs.json is PublicUtil.encode'd JSON; plain JSON is read too. */
    private static JsonObject readJson(String text) {
        String t = text.trim();
        try {
            if (!t.startsWith("{")) {
                t = Wire.decode(t);
            }
            return JsonParser.parseString(t).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** multipart/form-data: text fields into {@code fields}; returns the bytes of the part named "file". */
    static byte[] multipart(Request req, Map<String, String> fields) {
        String type = req.header("Content-Type");
        if (type == null || !type.startsWith("multipart/form-data")) {
            throw new Request.Refusal("expected multipart/form-data");
        }
        int bi = type.indexOf("boundary=");
        String boundary = type.substring(bi + 9).replace("\"", "").trim();
        byte[] body = req.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            String name = null;
            for (String h : headers.split("\r\n")) {
                if (h.toLowerCase().startsWith("content-disposition")) {
                    int ni = h.indexOf("name=\"");
                    name = h.substring(ni + 6, h.indexOf('"', ni + 6));
                }
            }
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            if ("file".equals(name)) {
                file = data;
            } else if (name != null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return file;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
