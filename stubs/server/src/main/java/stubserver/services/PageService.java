// Stand-in for the app's servers: the web pages that the app's WebViews open under its page base
// boss-manager.example/buslamb/ (Urls.base_h5, Const.H5_URL, StatementActivity, AboutActivity, GradeActivity), the
// update page that the update answer names (seed.json app.url) and the real-name panel's privacy policy
// (RealNameInfoView): each answers a small page that names its path and shows the parameters the app sent. The release
// comment pages under buslamb/unlock/ are PocketService's.
package stubserver.services;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubserver.Request;
import stubserver.Response;
import stubserver.Router;
import stubserver.Service;
import stubserver.State;

public class PageService implements Service {
    static final String BASE = "/buslamb/";
    static final String PRIVACY_HOST = "privacy-policy.example";
    /** The pages that the app's URLs name, under the page base. */
    static final String[] PAGES = {
            "xsgl/paipai.html", "xsgl/privacy.html", "xsgl/index.html", "xsgl/second.html", "xsgl/newguide/index.html",
            "xsgl/gjpp/gjgf.html", "xsgl/gjzpp/gjgf.html", "xsgl/sl-scz/unfind.html", "xsgl/sl-scz/scz.html",
            "xsgl/sl-scz/cnj.html", "xsgl/sl-scz/tjz.html", "rule/rule_x1.html", "rule/rule_x2.html", "rddy/rddy.html",
            "level/rule.html", "gold/rule.html", "user/level.html", "download/index.html"};

    @Override
    public void register(Router router, State state) {
        for (String page : PAGES) {
            router.route(BossService.HOST, BASE + page, this::page);
        }
        router.route(PRIVACY_HOST, "/h5/publish/238/index.html", this::page);
    }

    private Response page(Request req) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>")
                .append(html(req.path)).append("</title></head><body><h3>").append(html(req.path)).append("</h3><ul>");
        for (Map.Entry<String, String> p : req.form().entrySet()) {
            sb.append("<li>").append(html(p.getKey())).append(" = ").append(html(p.getValue())).append("</li>");
        }
        sb.append("</ul></body></html>");
        return new Response(200, "text/html;charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}
