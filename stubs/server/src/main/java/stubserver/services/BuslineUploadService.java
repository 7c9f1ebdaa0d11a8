// Stand-in for the app's servers: the line host's upload of a collected bus line (UpLineZipServiceHelper):
// upfile/getSize (how much of a zip the server holds, for the resume) and upfile/upload (one chunk of the zip in the
// app's own multipart form; the last chunk completes the file, which is checked by MD5 and by its busLine.json, a collected line's or a bus fan's check of one; a <user>_<time>_Documents.zip is the diagnostic upload, taken after its MD5 check).
package stubserver.services;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import stubserver.State.User;
import stubserver.Wire;

public class BuslineUploadService implements Service {
    public static final String LINE_HOST = "collect-line-app.example";
    /** A chunk taken, more to come. */
    static final String CHUNK_OK = "BUS_LINE_ALERT0007";
    /** The whole file taken and checked. */
    static final String DONE = "BUS_LINE_ALERT0011";
    /** The file put together doesn't match its MD5 or size: the app builds the zip again and sends it anew. */
    static final String BROKEN = "BUS_LINE_ERROR0020";
    static final String BAD_OFFSET = "BUS_LINE_ERROR0021";
    static final String BAD_CONTENT = "BUS_LINE_ERROR0030";
    static final String BAD_USER = "BUS_LINE_ERROR0031";
    /** One checked upload of a line: who sent it, for which task, and its busLine.json. */
    public static final class Submitted {
        public final String user;
        public final String zipName;
        public final String myId;
        public final String lineId;
        public final JsonObject line;

        Submitted(String user, String zipName, String myId, JsonObject line) {
            this.user = user;
            this.zipName = zipName;
            this.myId = myId;
            this.lineId = str(line, "lineId");
            this.line = line;
        }
    }

    /** Line uploads checked since the last reset, for other areas (audit lists) to read. */
    public static final List<Submitted> SUBMITTED = new ArrayList<>();

    private State state;
    /** Bytes received so far, by zip file name. */
    private final Map<String, ByteArrayOutputStream> parts = new HashMap<>();

    @Override
    public void register(Router router, State state) {
        this.state = state;
        SUBMITTED.clear();
        router.route(LINE_HOST, "/services/upfile/getSize", this::getSize);
        router.route(LINE_HOST, "/services/upfile/upload", this::upload);
    }

    private static JsonObject answer(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("status", code.contains("ALERT") ? "1" : "0");
        return o;
    }

    /** The zip name is <user>_<taskLineId>_<taskMyId>.zip: the user and the my-id, or null. */
    private static String[] nameParts(String fileName) {
        if (fileName == null || !fileName.endsWith(".zip")) {
            return null;
        }
        String base = fileName.substring(0, fileName.length() - 4);
        int first = base.indexOf('_');
        int last = base.lastIndexOf('_');
        if (first < 0 || last <= first) {
            return null;
        }
        return new String[]{base.substring(0, first), base.substring(last + 1)};
    }

    /** busContent = Base64(RC4(JSON{appVersion, stoken, zipFile})); the answer is plain JSON. */
    private Response getSize(Request req) {
        Map<String, String> p = req.moduleParams(100);
        Log.line("  params: " + p);
        User u = state.stokenUser(p.get("stoken"));
        if (u == null) {
            return Response.json(answer("SYSTEM_ERROR_0001", "Not login"));
        }
        String zipFile = p.get("zipFile");
        String[] name = nameParts(zipFile);
        if (name == null || !name[0].equals(u.username)) {
            return Response.json(answer(BAD_USER, "文件不属于当前用户"));
        }
        ByteArrayOutputStream got = parts.get(zipFile);
        long size = got == null ? 0 : got.size();
        JsonObject o = answer("BUS_LINE_ALERT0000", "");
        JsonObject data = new JsonObject();
        data.addProperty("fileSize", size);
        data.addProperty("status", got == null ? 0 : 1);
        data.addProperty("id", 0);
        data.addProperty("code", "");
        data.addProperty("response", "");
        o.add("data", data);
        Log.line("  " + zipFile + ": server holds " + size + " bytes");
        return Response.json(o);
    }

    /**
     * The body as the app writes it: for each text field "Content-Disposition: form-data; name=k\r\nk=v\r\n" (v
     * URL-encoded), then "--boundary\r\n", two header lines of the document, its bytes, "\r\n--boundary--\r\n".
     */
    private Response upload(Request req) throws IOException {
        String type = req.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            throw new Request.Refusal("no boundary in Content-Type");
        }
        byte[] boundary = ("--" + type.substring(b + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = req.body;
        int start = indexOf(body, concat(boundary, "\r\n".getBytes(StandardCharsets.ISO_8859_1)), 0);
        if (start < 0) {
            throw new Request.Refusal("no document part");
        }
        Map<String, String> p = textFields(new String(body, 0, start, StandardCharsets.UTF_8));
        int dataStart = start + boundary.length + 2;
        for (int i = 0; i < 2; i++) {
            dataStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), dataStart) + 2;
        }
        byte[] end = concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), boundary, "--".getBytes(StandardCharsets.ISO_8859_1));
        int dataEnd = lastIndexOf(body, end);
        if (dataStart < 2 || dataEnd < dataStart) {
            throw new Request.Refusal("document part not closed");
        }
        Log.line("  params: " + p + ", " + (dataEnd - dataStart) + " bytes");

        User u = state.stokenUser(p.get("stoken"));
        if (u == null) {
            return Response.json(answer("SYSTEM_ERROR_0001", "Not login"));
        }
        String fileName = p.get("fileName");
        String[] name = nameParts(fileName);
        if (name == null || !name[0].equals(u.username) || !u.username.equals(p.get("userName"))) {
            return Response.json(answer(BAD_USER, "文件不属于当前用户"));
        }
        long offset = Long.parseLong(p.getOrDefault("fileOffset", "0"));
        ByteArrayOutputStream got = parts.computeIfAbsent(fileName, k -> new ByteArrayOutputStream());
        if (offset > got.size()) {
            return Response.json(answer(BAD_OFFSET, "上传位置与服务器不一致"));
        }
        if (offset < got.size()) {
            byte[] kept = java.util.Arrays.copyOf(got.toByteArray(), (int) offset);
            got.reset();
            got.write(kept);
        }
        got.write(body, dataStart, dataEnd - dataStart);
        if (!"1".equals(p.get("last"))) {
            return Response.json(answer(CHUNK_OK, "上传成功"));
        }

        byte[] file = got.toByteArray();
        parts.remove(fileName);
        String md5 = md5(file);
        long declared = Long.parseLong(p.getOrDefault("fileSize", "-1"));
        if (!md5.equalsIgnoreCase(p.getOrDefault("MD5", "")) || declared != file.length) {
            Log.line("  " + fileName + ": " + file.length + " bytes, md5 " + md5 + " does not match " + p.get("MD5")
                    + " / size " + declared);
            return Response.json(answer(BROKEN, "文件校验失败，请重新提交"));
        }
        if (fileName.endsWith("_Documents.zip")) {
            // UploadDocumentsActivity's diagnostic upload (the app's data folders of <user>_<time>_Documents.zip)
            Log.line("  " + fileName + ": diagnostic documents, " + file.length + " bytes, md5 ok");
            return Response.json(answer(DONE, "提交成功"));
        }
        JsonObject line = checkZip(file, name[1], u.username);
        if (line == null) {
            return Response.json(answer(BAD_CONTENT, "压缩包内容不完整"));
        }
        line.addProperty("zipBytes", file.length);
        line.addProperty("md5", md5);
        SUBMITTED.add(new Submitted(u.username, fileName, name[1], line));
        TaskStore.Task task = TaskStore.of(state).byMyId(name[1]);
        if (task != null && u.username.equals(task.owner)) {
            task.state = PocketStore.SUBMITTED;
        }
        Log.line("  " + fileName + ": complete, md5 ok, line " + str(line, "lineId") + ", "
                + line.getAsJsonArray("stations").size() + " stations, " + line.get("picFiles").getAsInt() + " photos"
                + (line.has("collResult") ? ", bus fan's check: collResult " + str(line, "collResult") + ", judgeWay "
                + str(line, "judgeWay") : ""));
        return Response.json(answer(DONE, "提交成功"));
    }

    /** busLine.json (Base64(RC4(JSON))) of this task and user, and every photo it names (a station's pics, a bus fan's
     *  busCollPicList) present in pics/; else null. */
    private static JsonObject checkZip(byte[] file, String myId, String userName) throws IOException {
        String json = null;
        Set<String> pics = new HashSet<>();
        Set<String> names = new HashSet<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                String n = e.getName();
                names.add(n);
                if (n.equals("busLine.json")) {
                    json = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                } else if (n.startsWith("pics/") && !e.isDirectory()) {
                    pics.add(n.substring("pics/".length()));
                }
            }
        }
        if (json == null) {
            Log.line("  zip without busLine.json: " + names);
            return null;
        }
        JsonObject line;
        try {
            line = JsonParser.parseString(Wire.decode(json.trim())).getAsJsonObject();
        } catch (RuntimeException e) {
            Log.line("  busLine.json undecodable");
            return null;
        }
        if (!myId.equals(str(line, "myId")) || !userName.equals(str(line, "userName")) || !line.has("stations")) {
            Log.line("  busLine.json of another task or user: myId " + str(line, "myId") + " user " + str(line, "userName"));
            return null;
        }
        // the photos named: each station's pics, or a bus fan's busCollPicList (BuslineFanUtil's busLine.json)
        List<JsonArray> picLists = new ArrayList<>();
        for (JsonElement s : line.getAsJsonArray("stations")) {
            if (s.getAsJsonObject().has("pics")) {
                picLists.add(s.getAsJsonObject().getAsJsonArray("pics"));
            }
        }
        if (line.has("busCollPicList")) {
            picLists.add(line.getAsJsonArray("busCollPicList"));
        }
        int named = 0;
        for (JsonArray list : picLists) {
            for (JsonElement pic : list) {
                String code = str(pic.getAsJsonObject(), "picCode");
                named++;
                if (!pics.contains(code)) {
                    Log.line("  photo " + code + " named in busLine.json is not in pics/");
                    return null;
                }
            }
        }
        line.addProperty("picFiles", pics.size());
        line.addProperty("picsNamed", named);
        return line;
    }

    private static Map<String, String> textFields(String text) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String l : text.split("\r\n")) {
            if (l.startsWith("Content-Disposition") || l.isEmpty()) {
                continue;
            }
            int eq = l.indexOf('=');
            if (eq > 0) {
                p.put(l.substring(0, eq), URLDecoder.decode(l.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[]... arrays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] a : arrays) {
            out.write(a, 0, a.length);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static int lastIndexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = data.length - pattern.length; i >= 0; i--) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
