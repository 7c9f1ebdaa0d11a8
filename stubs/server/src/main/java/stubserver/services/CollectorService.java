// Stand-in for the app's servers: the subway fingerprint collector (http://collector.example/collection/hisData), which
// takes the body of com.data.carrier_v5's WrapData (short version, int count, records of int length + OfflineBuilder
// bytes: type, model, utdid, payload) and answers "true" when every record reads back.
package stubserver.services;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Log;
import stubserver.Request;
import stubserver.Response;
import stubserver.Router;
import stubserver.Service;
import stubserver.State;

public class CollectorService implements Service {
    public static final String HOST = "collector.example";

    /** Packets received per collection type (the task station id), since the last reset. */
    public static final Map<String, Integer> PACKETS = new LinkedHashMap<>();

    @Override
    public void register(Router router, State state) {
        PACKETS.clear();
        router.route(HOST, "/collection/hisData", this::hisData);
    }

    private Response hisData(Request req) {
        Map<String, Integer> got = new LinkedHashMap<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(req.body))) {
            in.readShort();
            int count = in.readInt();
            if (count <= 0) {
                return Response.text(200, "false");
            }
            for (int i = 0; i < count; i++) {
                byte[] rec = new byte[in.readInt()];
                in.readFully(rec);
                DataInputStream r = new DataInputStream(new ByteArrayInputStream(rec));
                String type = string(r);
                string(r);
                string(r);
                byte[] payload = new byte[r.readInt()];
                r.readFully(payload);
                if (r.available() != 0 || payload.length == 0) {
                    return Response.text(200, "false");
                }
                got.merge(type, 1, Integer::sum);
            }
            if (in.available() != 0) {
                return Response.text(200, "false");
            }
        } catch (IOException e) {
            return Response.text(200, "false");
        }
        got.forEach((k, v) -> PACKETS.merge(k, v, Integer::sum));
        Log.line("  collector ver=" + req.query.get("ver") + " packets " + got);
        return Response.text(200, "true");
    }

    private static String string(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readUnsignedShort()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
