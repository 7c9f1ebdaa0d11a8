// Stand-in for the app's servers: maps host + path (and openapi serviceids) to the handlers that the service classes register.
package stubserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;

public final class Router {
    /** Host of a route that answers on every host name. */
    public static final String ANY_HOST = "*";

    @FunctionalInterface
    public interface Handler {
        Response handle(Request req) throws Exception;
    }

    /** An openapi call (POST https://boss-manager.example/openapi) whose stoken named {@code user}. */
    @FunctionalInterface
    public interface OpenApiHandler {
        Response handle(Request req, State.User user) throws Exception;
    }

    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    private final Map<String, OpenApiHandler> openapi = new HashMap<>();

    /** One path on one host (or {@link #ANY_HOST}); any method. */
    public void route(String host, String path, Handler handler) {
        if (exact.put(host + " " + path, handler) != null) {
            throw new IllegalStateException("route registered twice: " + host + " " + path);
        }
    }

    /** Every path that starts with {@code pathPrefix} on one host (or {@link #ANY_HOST}). */
    public void prefix(String host, String pathPrefix, Handler handler) {
        if (prefixes.put(host + " " + pathPrefix, handler) != null) {
            throw new IllegalStateException("prefix registered twice: " + host + " " + pathPrefix);
        }
    }

    /** One openapi serviceid; the caller's stoken is checked before the handler runs. */
    public void openapi(String serviceid, OpenApiHandler handler) {
        if (openapi.put(serviceid, handler) != null) {
            throw new IllegalStateException("openapi serviceid registered twice: " + serviceid);
        }
    }

    public OpenApiHandler openapiHandler(String serviceid) {
        return openapi.get(serviceid);
    }

    /** One request at a time, so handlers read and change State without locks of their own. */
    synchronized Response dispatch(Request req) throws Exception {
        Handler h = exact.get(req.host + " " + req.path);
        if (h == null) {
            h = exact.get(ANY_HOST + " " + req.path);
        }
        if (h == null) {
            int bestLength = -1;
            for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                int sp = e.getKey().indexOf(' ');
                String host = e.getKey().substring(0, sp);
                String prefix = e.getKey().substring(sp + 1);
                if ((host.equals(req.host) || host.equals(ANY_HOST)) && req.path.startsWith(prefix)
                        && prefix.length() > bestLength) {
                    h = e.getValue();
                    bestLength = prefix.length();
                }
            }
        }
        if (h == null) {
            JsonObject o = new JsonObject();
            o.addProperty("code", "404");
            o.addProperty("message", "stub server has no endpoint " + req.host + req.path);
            return Response.json(404, o);
        }
        try {
            return h.handle(req);
        } catch (Request.Refusal r) {
            JsonObject o = new JsonObject();
            o.addProperty("code", "400");
            o.addProperty("message", r.getMessage());
            return Response.json(400, o);
        }
    }
}
