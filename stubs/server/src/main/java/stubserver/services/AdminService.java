// Stand-in for the app's servers: the run's own controls, on every host under /stub/admin/ (not the app's):
// version?ver=N[&force=true][&desc=TEXT], reset, expire?user=NAME.
package stubserver.services;

import com.google.gson.JsonObject;

import stubserver.Log;
import stubserver.Request;
import stubserver.Response;
import stubserver.Router;
import stubserver.Service;
import stubserver.State;
import stubserver.StubServer;

public class AdminService implements Service {
    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.route(Router.ANY_HOST, "/stub/admin/version", this::version);
        router.route(Router.ANY_HOST, "/stub/admin/reset", this::reset);
        router.route(Router.ANY_HOST, "/stub/admin/expire", this::expire);
    }

    /** Sets the version that the update check answers (ver above 446 shows the app's update dialog). */
    private Response version(Request req) {
        String ver = req.param("ver");
        if (ver != null) {
            state.app.addProperty("ver", Integer.parseInt(ver));
        }
        if (req.param("force") != null) {
            state.app.addProperty("forceUpgrade", Boolean.parseBoolean(req.param("force")));
        }
        if (req.param("desc") != null) {
            state.app.addProperty("desc", req.param("desc"));
        }
        Log.line("  app version now " + state.app);
        return Response.json(state.app);
    }

    /** Back to the seed file's state: seed users and passwords, no sessions, no SMS codes. */
    private Response reset(Request req) throws Exception {
        StubServer.reset();
        JsonObject o = new JsonObject();
        o.addProperty("reset", true);
        return Response.json(o);
    }

    /** Ends the sessions and stokens of one user, so the app's next call meets an expired login. */
    private Response expire(Request req) {
        String user = req.param("user");
        state.expire(user == null ? "" : user);
        JsonObject o = new JsonObject();
        o.addProperty("expired", user);
        return Response.json(o);
    }
}
