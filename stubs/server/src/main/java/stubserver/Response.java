// Stand-in for the app's servers: one HTTP answer; header names are written exactly as given ("Set-Cookie").
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Response {
    public final int status;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final byte[] body;

    public Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.body = body;
        headers.put("Content-Type", contentType);
    }

    public static Response json(JsonElement json) {
        return json(200, json);
    }

    public static Response json(int status, JsonElement json) {
        return new Response(status, "application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON answer as a Volley module reads it (see {@link Wire#wrap}). */
    public static Response module(int module, JsonObject body) {
        return json(Wire.wrap(module, body));
    }

    public static Response text(int status, String text) {
        return new Response(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public Response header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    void write(OutputStream out, boolean close) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        sb.append("Content-Length: ").append(body.length).append("\r\n");
        sb.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    /**
     * Only 200, 400 and 404 get their own reason phrase here; every other status is sent as
     * "Error" below 500 or "Server Error" from 500 up, where HTTP gives each status its own
     * phrase, such as 401 "Unauthorized" or 500 "Internal Server Error".
     */
    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            default: return status < 500 ? "Error" : "Server Error";
        }
    }
}
