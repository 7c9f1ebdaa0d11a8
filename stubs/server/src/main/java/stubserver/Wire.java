// Stand-in for the app's servers: the app's wire encodings (RC4 + Base64 text, the account centre's "in" field, the AOS sign, module envelopes).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Wire {
    /** com.autonavi.lib.security.Cryptor's key: busContent, req_content/resp_content, encontent. */
    public static final byte[] CRYPTOR_KEY = "paipai-stub-rc4-key".getBytes(StandardCharsets.UTF_8);
    /** stubs/native/NativeSignInterface.c's key, named by keyt=3: the account centre's "in". */
    public static final byte[] AOS_KEY = "paipai-stub-aos-key3".getBytes(StandardCharsets.UTF_8);

    private Wire() {
    }

    static byte[] rc4(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }

    /** Base64 of RC4 (Cryptor's key) of the UTF-8 text: Encrypt.endcodeJsonData, PublicUtil.encodeRC4_Dynamic. */
    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(rc4(CRYPTOR_KEY, text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Inverse of {@link #encode}; throws IllegalArgumentException on text that is not Base64. */
    public static String decode(String base64) {
        return decode(base64, CRYPTOR_KEY);
    }

    /** Base64-decoded, then RC4 with {@code key} ({@link #AOS_KEY} for the account centre's "in"). */
    public static String decode(String base64, byte[] key) {
        return new String(rc4(key, Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** PublicUtil.getAOSSign: lowercase hex MD5 of the UTF-8 text. */
    public static String aosSign(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "k=v&k=v" as the app writes it (no URL encoding): split at '&', then at the first '='. */
    public static Map<String, String> pairs(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            } else if (!pair.isEmpty()) {
                map.put(pair, "");
            }
        }
        return map;
    }

    /** Decoded content that is a JSON object (EncontentUtil, Encrypt) or "k=v&k=v" (encodeRC4_Dynamic). */
    public static Map<String, String> jsonOrPairs(String text) {
        String t = text.trim();
        if (!t.startsWith("{")) {
            return pairs(t);
        }
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(t).getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            map.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return map;
    }

    /** The form field that carries a Volley module's encoded params (PostRequest.getReqKey). */
    public static String requestKey(int module) {
        if (module == 200 || module == 201) {
            return "req_content";
        } else if (module == 100) {
            return "busContent";
        }
        return "";
    }

    /** The JSON field that carries a module's encoded answer (PostRequest.getResKey). */
    public static String responseKey(int module) {
        if (module == 200 || module == 201) {
            return "resp_content";
        } else if (module == 100) {
            return "busContent";
        }
        return "";
    }

    /** Modules 1, 2, 3 and 400 send and read plain JSON; all others wrap it. */
    static boolean plain(int module) {
        return module == 1 || module == 2 || module == 3 || module == 400;
    }

    /** An answer as module {@code module} reads it: plain, or {"<key>": encode(json)}. */
    public static JsonObject wrap(int module, JsonObject body) {
        if (plain(module)) {
            return body;
        }
        JsonObject o = new JsonObject();
        o.addProperty(responseKey(module), encode(body.toString()));
        return o;
    }
}
