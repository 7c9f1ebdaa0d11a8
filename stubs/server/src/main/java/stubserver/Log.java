// Stand-in for the app's servers: the stub server's log (target/stub-server/server.log), one line per event.
package stubserver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class Log {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    private static PrintStream out = System.out;

    private Log() {
    }

    static void open(Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        out = new PrintStream(new FileOutputStream(file.toFile(), true), true, StandardCharsets.UTF_8);
    }

    public static synchronized void line(String text) {
        out.println(LocalDateTime.now().format(TIME) + " " + text);
    }

    /** An SMS that a phone would receive: "SMS <mobile> code=<code> type=<code_type>". */
    public static void sms(String mobile, String code, String type) {
        line("SMS " + mobile + " code=" + code + " type=" + type);
    }
}
