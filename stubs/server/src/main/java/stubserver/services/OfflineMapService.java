// Stand-in for the map SDK's server: a city's offline map file (GET https://offline-map.example/maps/<adcode>.dat),
// which the offline map manager stand-in (stubs/sdk/com/amap/api/maps/offlinemap) downloads. The file is made from
// the adcode: a first line naming it, then FILL bytes of a pattern of the adcode's digits.
package stubserver.services;

import java.nio.charset.StandardCharsets;

import stubserver.Log;
import stubserver.Request;
import stubserver.Response;
import stubserver.Router;
import stubserver.Service;
import stubserver.State;

public class OfflineMapService implements Service {
    public static final String HOST = "offline-map.example";
    /** Bytes after the first line: enough for the download to report its progress in steps. */
    static final int FILL = 256 * 1024;

    @Override
    public void register(Router router, State state) {
        router.prefix(HOST, "/maps/", this::map);
    }

    private Response map(Request req) {
        String name = req.path.substring("/maps/".length());
        if (!name.matches("\\d{6}\\.dat")) {
            return Response.text(404, "no offline map " + name);
        }
        String adcode = name.substring(0, 6);
        byte[] head = ("offline map " + adcode + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] file = new byte[head.length + FILL];
        System.arraycopy(head, 0, file, 0, head.length);
        for (int i = 0; i < FILL; i++) {
            file[head.length + i] = (byte) adcode.charAt(i % 6);
        }
        Log.line("  offline map " + adcode + ": " + file.length + " bytes");
        return new Response(200, "application/octet-stream", file);
    }
}
