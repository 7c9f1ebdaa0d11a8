// Stand-in for the app's servers: one HTTP request as read from the socket, with the app's decoders.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class Request {
    public final String method;
    /** The path with repeated slashes collapsed ("//ws/pp/..." becomes "/ws/pp/..."), without the query. */
    public final String path;
    /** The Host header's name, lower case, without port. */
    public final String host;
    public final Map<String, String> query;
    /** Header names are looked up without regard to case. */
    public final Map<String, String> headers;
    public final byte[] body;
    private Map<String, String> form;

    Request(String method, String target, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.headers = Collections.unmodifiableMap(headers);
        this.body = body;
        int q = target.indexOf('?');
        String p = q < 0 ? target : target.substring(0, q);
        this.path = p.replaceAll("/{2,}", "/");
        this.query = urlDecoded(q < 0 ? "" : target.substring(q + 1));
        String h = headers.getOrDefault("Host", "").toLowerCase();
        int colon = h.indexOf(':');
        this.host = colon < 0 ? h : h.substring(0, colon);
    }

    /** Reads one request; null at the end of the stream. Answers "Expect: 100-continue". */
    static Request read(InputStream in, OutputStream out) throws IOException {
        String first = line(in);
        while (first != null && first.isEmpty()) {
            first = line(in);
        }
        if (first == null) {
            return null;
        }
        String[] parts = first.split(" ");
        if (parts.length < 2) {
            throw new IOException("bad request line: " + first);
        }
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String l = line(in); l != null && !l.isEmpty(); l = line(in)) {
            int colon = l.indexOf(':');
            if (colon > 0) {
                headers.put(l.substring(0, colon).trim(), l.substring(colon + 1).trim());
            }
        }
        if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        byte[] body;
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            for (String size = line(in); size != null; size = line(in)) {
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                if (n == 0) {
                    while (true) {
                        String trailer = line(in);
                        if (trailer == null || trailer.isEmpty()) {
                            break;
                        }
                    }
                    break;
                }
                buf.write(in.readNBytes(n));
                line(in);
            }
            body = buf.toByteArray();
        } else {
            int n = Integer.parseInt(headers.getOrDefault("Content-Length", "0").trim());
            body = in.readNBytes(n);
        }
        return new Request(parts[0], parts[1], headers, body);
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                buf.write(c);
            }
        }
        if (c == -1 && buf.size() == 0) {
            return null;
        }
        return buf.toString(StandardCharsets.ISO_8859_1);
    }

    static Map<String, String> urlDecoded(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    public String header(String name) {
        return headers.get(name);
    }

    /** The body as text (UTF-8). */
    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Form fields of an url-encoded body (Volley's getParams), after the query's parameters. */
    public synchronized Map<String, String> form() {
        if (form == null) {
            form = new LinkedHashMap<>(query);
            String type = headers.getOrDefault("Content-Type", "");
            if (type.startsWith("application/x-www-form-urlencoded") || (type.isEmpty() && body.length > 0)) {
                form.putAll(urlDecoded(text()));
            }
        }
        return form;
    }

    /** A form field or query parameter; null when absent. */
    public String param(String name) {
        return form().get(name);
    }

    /** The value of one cookie of the Cookie header; null when absent. */
    public String cookie(String name) {
        String all = header("Cookie");
        if (all == null) {
            return null;
        }
        for (String pair : all.split(";")) {
            String p = pair.trim();
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1);
            }
        }
        return null;
    }

    /**
     * The params of a Volley PostRequest of module {@code module}: modules 1, 2, 3 and 400 send them
     * as plain fields, the others as Base64(RC4(JSON)) in one field (busContent, req_content, "").
     */
    public Map<String, String> moduleParams(int module) {
        if (Wire.plain(module)) {
            return form();
        }
        String enc = param(Wire.requestKey(module));
        if (enc == null) {
            throw new Refusal("missing field '" + Wire.requestKey(module) + "'");
        }
        return decoded(enc);
    }

    /** The openapi call's inner params: "encontent" decoded (JSON of EncontentUtil, or k=v pairs of encodeRC4_Dynamic). */
    public Map<String, String> encontent() {
        String enc = param("encontent");
        if (enc == null || enc.isEmpty()) {
            throw new Refusal("missing encontent");
        }
        return decoded(enc);
    }

    private static Map<String, String> decoded(String enc) {
        try {
            return Wire.jsonOrPairs(Wire.decode(enc));
        } catch (RuntimeException e) {
            throw new Refusal("undecodable content");
        }
    }

    /** A request that the stub server cannot read at all; answered 400 with the reason. */
    public static final class Refusal extends RuntimeException {
        public Refusal(String reason) {
            super(reason);
        }
    }
}
