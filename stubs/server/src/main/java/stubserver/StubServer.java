// Stand-in for the app's servers: listens on 127.0.0.1 (TLS on 443, plain HTTP on 80), reads HTTP/1.1 requests
// and hands them to the Router built from every Service in package stubserver.services.
package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class StubServer {
    private static final String SERVICES = "stubserver.services";
    private static Path seedFile;
    private static volatile Router router;
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-conn");
        t.setDaemon(true);
        return t;
    });

    /**
     * Arguments: --seed FILE --log FILE --keystore FILE.p12 --password PW [--bind 127.0.0.1]
     * [--https-port 443] [--http-port 80] (a port 0 is not opened).
     */
    public static void main(String[] args) throws Exception {
        String bind = "127.0.0.1";
        String keystore = null;
        String password = "changeit";
        int httpsPort = 443;
        int httpPort = 80;
        Path log = Paths.get("server.log");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--seed": seedFile = Paths.get(args[i + 1]); break;
                case "--log": log = Paths.get(args[i + 1]); break;
                case "--keystore": keystore = args[i + 1]; break;
                case "--password": password = args[i + 1]; break;
                case "--bind": bind = args[i + 1]; break;
                case "--https-port": httpsPort = Integer.parseInt(args[i + 1]); break;
                case "--http-port": httpPort = Integer.parseInt(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        if (seedFile == null) {
            throw new IllegalArgumentException("--seed is required");
        }
        Log.open(log);
        reset();
        InetAddress address = InetAddress.getByName(bind);
        List<Thread> listeners = new ArrayList<>();
        if (httpsPort > 0) {
            if (keystore == null) {
                throw new IllegalArgumentException("--keystore is required for TLS");
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(keystore))) {
                ks.load(in, password.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            SSLServerSocket ss = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(httpsPort, 50, address);
            listeners.add(listen(ss, "https"));
        }
        if (httpPort > 0) {
            listeners.add(listen(new ServerSocket(httpPort, 50, address), "http"));
        }
        Log.line("stub server listening on " + bind + " https:" + httpsPort + " http:" + httpPort);
        for (Thread t : listeners) {
            t.join();
        }
    }

    /** Builds a fresh State from the seed file and a Router with every service; used at start and by /stub/admin/reset. */
    public static synchronized void reset() throws Exception {
        State state = State.load(seedFile);
        Router r = new Router();
        for (Service s : services()) {
            s.register(r, state);
        }
        router = r;
        Log.line("state loaded from " + seedFile + ": " + state.users.size() + " users");
    }

    private static Thread listen(ServerSocket ss, String name) {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = ss.accept();
                    POOL.execute(() -> serve(s));
                } catch (IOException e) {
                    Log.line(name + " accept failed: " + e);
                }
            }
        }, "stub-" + name);
        t.start();
        return t;
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(60_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (true) {
                Request req = Request.read(in, out);
                if (req == null) {
                    return;
                }
                Response resp;
                try {
                    resp = router.dispatch(req);
                } catch (Exception e) {
                    Log.line("ERROR " + req.method + " " + req.host + req.path + ": " + e);
                    resp = Response.text(500, String.valueOf(e));
                }
                Log.line(req.method + " " + req.host + req.path + " " + describe(req) + " -> " + resp.status + " "
                        + resp.headers.getOrDefault("Set-Cookie", "") + " " + abbreviate(resp));
                // Only an explicit "Connection: close" ends the connection here; the request
                // line's HTTP version is never read, so an HTTP/1.0 request without "Connection:
                // keep-alive" is also kept open, where HTTP/1.0 closes such a connection after the
                // answer.
                boolean close = "close".equalsIgnoreCase(req.header("Connection"));
                resp.write(out, close);
                if (close) {
                    return;
                }
            }
        } catch (SocketTimeoutException e) {
            // idle keep-alive connection
        } catch (Exception e) {
            Log.line("connection ended: " + e);
        }
    }

    private static String describe(Request req) {
        String type = req.headers.getOrDefault("Content-Type", "");
        if (type.startsWith("multipart/")) {
            return "[multipart " + req.body.length + " bytes]";
        }
        return masked(req.form().toString());
    }

    private static String abbreviate(Response resp) {
        String t = resp.headers.getOrDefault("Content-Type", "").startsWith("application/json")
                || resp.headers.getOrDefault("Content-Type", "").startsWith("text/") ? resp.bodyText()
                : "[" + resp.body.length + " bytes]";
        return t.length() > 2000 ? t.substring(0, 2000) + "..." : t;
    }

    static String masked(String text) {
        return text.replaceAll("(password|newpassword|oldpassword)=[^,&}]*", "$1=***");
    }

    /** Every class in package stubserver.services that implements Service, by name. */
    private static List<Service> services() throws Exception {
        List<String> names = new ArrayList<>();
        String dir = SERVICES.replace('.', '/');
        URI where = StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI();
        File base = new File(where);
        if (base.isDirectory()) {
            try (Stream<Path> files = Files.list(base.toPath().resolve(dir))) {
                files.map(p -> p.getFileName().toString())
                        .filter(n -> n.endsWith(".class") && !n.contains("$"))
                        .forEach(n -> names.add(SERVICES + "." + n.substring(0, n.length() - 6)));
            }
        } else {
            try (JarFile jar = new JarFile(base)) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    String n = e.nextElement().getName();
                    if (n.startsWith(dir + "/") && n.endsWith(".class") && !n.contains("$")
                            && n.indexOf('/', dir.length() + 1) < 0) {
                        names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                    }
                }
            }
        }
        names.sort(null);
        List<Service> list = new ArrayList<>();
        for (String n : names) {
            Class<?> c = Class.forName(n);
            if (Service.class.isAssignableFrom(c) && !c.isInterface()) {
                list.add((Service) c.getDeclaredConstructor().newInstance());
            }
        }
        return list;
    }
}
