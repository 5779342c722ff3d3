/*
 * Stand-in for the personal VPS that VpsSyncManager talks to, for local runs and tests.
 * Run: java stubs/VpsServer.java [port] [dataDir]   (defaults 8765, vps-data; listens on loopback)
 *   GET  /status        this machine's address, uptime/load, memory and disk of dataDir
 *   POST /backup        stores the body as dataDir/backup.json; GET returns it, 404 if none
 *   GET  /update        dataDir/update.json plus "apkUrl" for its "apkFile", 404 if none
 *   GET  /apk/<name>    the APK file dataDir/<name>, 404 if missing
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VpsServer {
    interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = start(port, Path.of(args.length > 1 ? args[1] : "vps-data"));
        System.out.println("VpsServer listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, Path dataDir) throws IOException {
        Path dir = Files.createDirectories(dataDir).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route(server, "/status", ex -> send(ex, 200, status(ex, dir)));
        route(server, "/backup", ex -> {
            Path f = dir.resolve("backup.json");
            if ("POST".equals(ex.getRequestMethod())) {
                Files.write(f, ex.getRequestBody().readAllBytes());
                send(ex, 200, "{\"saved\":" + Files.size(f) + "}");
            } else if (Files.isRegularFile(f)) {
                send(ex, 200, Files.readString(f));
            } else {
                send(ex, 404, "{\"error\":\"no backup\"}");
            }
        });
        route(server, "/update", ex -> {
            Path f = dir.resolve("update.json");
            if (!Files.isRegularFile(f)) {
                send(ex, 404, "{\"error\":\"no update\"}");
                return;
            }
            String manifest = Files.readString(f).trim();
            Matcher m = Pattern.compile("\"apkFile\"\\s*:\\s*\"([^\"]+)\"").matcher(manifest);
            if (!m.find()) throw new IOException("update.json has no apkFile");
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            String url = new URI("http", host, "/apk/" + m.group(1), null, null).toASCIIString();
            send(ex, 200, manifest.substring(0, manifest.lastIndexOf('}')) + ",\"apkUrl\":\"" + url + "\"}");
        });
        route(server, "/apk/", ex -> {
            Path f = dir.resolve(ex.getRequestURI().getPath().substring(5)).normalize();
            if (!dir.equals(f.getParent()) || !Files.isRegularFile(f)) {
                send(ex, 404, "{\"error\":\"no such apk\"}");
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, Files.size(f));
            try (OutputStream os = ex.getResponseBody()) {
                Files.copy(f, os);
            }
        });
        server.start();
        return server;
    }

    static void route(HttpServer server, String path, Handler handler) {
        server.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                send(ex, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
            }
        });
    }

    static String status(HttpExchange ex, Path dir) {
        var os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        String uptime;
        try {
            long s = (long) Double.parseDouble(Files.readString(Path.of("/proc/uptime")).split(" ")[0]);
            String[] load = Files.readString(Path.of("/proc/loadavg")).split(" ");
            uptime = String.format("up %dd %dh %dm, load average: %s %s %s",
                    s / 86400, s / 3600 % 24, s / 60 % 60, load[0], load[1], load[2]);
        } catch (IOException e) {
            uptime = String.format("load average: %.2f", os.getSystemLoadAverage());
        }
        long memTotal = os.getTotalMemorySize();
        long diskTotal = dir.toFile().getTotalSpace();
        return "{\"status\":\"online\",\"ip\":\"" + ex.getLocalAddress().getAddress().getHostAddress()
                + "\",\"uptime\":\"" + uptime
                + "\",\"memory\":\"" + size(memTotal - os.getFreeMemorySize()) + " / " + size(memTotal) + " used"
                + "\",\"disk\":\"" + size(diskTotal - dir.toFile().getUsableSpace()) + " / " + size(diskTotal) + " used\"}";
    }

    static String size(long bytes) {
        return String.format("%.1fG", bytes / 1073741824.0);
    }

    static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
