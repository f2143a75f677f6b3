// Stand-in for the app's portal server (app.example, portal.example, errors.example), which can't be
// had here. A program of its own, run with the JDK alone:
//   java PortalServer.java SETTINGS_DIR KEYSTORE PASSWORD DATA_DIR [PORT]
// It answers over HTTPS what the app sends and keeps what arrives in DATA_DIR: bindings.txt,
// locations.log, errors.log and the uploaded files under storage/.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalServer {

    private static Path settingsDir;
    private static Path dataDir;

    public static void main(String[] args) throws Exception {
        settingsDir = Paths.get(args[0]);
        dataDir = Paths.get(args[3]);
        Files.createDirectories(dataDir.resolve("storage"));
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (var in = Files.newInputStream(Paths.get(args[1]))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = args.length > 4 ? Integer.parseInt(args[4]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", PortalServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("portal stand-in listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange ex) throws IOException {
        // taken from the raw target: a leading "//" would otherwise read as an authority
        String target = ex.getRequestURI().toString();
        String path = target.replaceAll("[?#].*", "").replaceAll("/{2,}", "/");
        String method = ex.getRequestMethod();
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (method.equals("GET") && path.equals("/")) {
                send(ex, 200, "text/html; charset=utf-8", "<html><head><title>太极</title></head><body>portal</body></html>");
            } else if (method.equals("GET") && path.equals("/api-infos/androidVersion")) {
                version(ex);
            } else if (method.equals("GET") && (path.startsWith("/apk/") || path.startsWith("/files/"))) {
                Path file = path.startsWith("/apk/") ? settingsDir.resolve(path.substring(5)) : dataDir.resolve("storage").resolve(path.substring(7));
                if (!Files.isRegularFile(file) || path.contains("..")) {
                    fail(ex, 404, "not found");
                } else {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
                }
            } else if (method.equals("POST") && path.startsWith("/eam/api-message/app/push/")) {
                bind(ex, path.endsWith("/bindUser"), text(body));
            } else if (method.equals("POST") && path.equals("/api-account/collectUserLocation")) {
                String json = text(body);
                if (field(json, "latitude") == null || field(json, "longitude") == null) {
                    fail(ex, 400, "latitude and longitude are required");
                    return;
                }
                append("locations.log", json);
                ok(ex, "null");
            } else if (method.equals("POST") && (path.equals("/api-storage/storage") || path.equals("/api-storage/storage/photo"))) {
                store(ex, body);
            } else if (method.equals("POST") && path.equals("/api-app/e")) {
                String json = text(body).trim();
                if (!json.startsWith("{") || !json.endsWith("}")) {
                    fail(ex, 400, "a JSON report is required");
                    return;
                }
                append("errors.log", json);
                ok(ex, "null");
            } else {
                fail(ex, 404, "no such API: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            fail(ex, 500, String.valueOf(e));
        }
    }

    private static void version(HttpExchange ex) throws IOException {
        Matcher cur = Pattern.compile("[?&]curVersion=(\\d+)(&|$)").matcher(ex.getRequestURI().toString());
        if (!cur.find()) {
            fail(ex, 400, "curVersion is required");
            return;
        }
        Properties latest = new Properties();
        try (Reader in = Files.newBufferedReader(settingsDir.resolve("versions.properties"), StandardCharsets.UTF_8)) {
            latest.load(in);
        }
        String obj = "{\"versionCode\":" + Integer.parseInt(latest.getProperty("versionCode"))
                + ",\"versionName\":" + quote(latest.getProperty("versionName"))
                + ",\"changeLog\":" + quote(latest.getProperty("changeLog"))
                + ",\"forceUpgrade\":" + Boolean.parseBoolean(latest.getProperty("forceUpgrade"))
                + ",\"apkUrl\":" + quote("https://app.example/apk/" + latest.getProperty("apkFile")) + "}";
        ok(ex, obj);
    }

    /**
     * Bindings are kept one a line as "cookie<TAB>cid"; unbinding removes the caller's line for that cid.
     */
    private static synchronized void bind(HttpExchange ex, boolean bind, String json) throws IOException {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String cid = field(json, "cid");
        if (cookie == null || cookie.isEmpty()) {
            fail(ex, 401, "no session cookie");
            return;
        }
        if (cid == null || cid.isEmpty()) {
            fail(ex, 400, "cid is required");
            return;
        }
        Path file = dataDir.resolve("bindings.txt");
        String line = cookie.replace('\t', ' ').replace('\n', ' ') + "\t" + cid;
        java.util.List<String> lines = Files.exists(file) ? new java.util.ArrayList<>(Files.readAllLines(file)) : new java.util.ArrayList<>();
        boolean changed = bind ? !lines.contains(line) && lines.add(line) : lines.remove(line);
        if (!bind && !changed) {
            fail(ex, 404, "cid is not bound to this user");
            return;
        }
        Files.write(file, lines);
        ok(ex, "null");
    }

    /**
     * Keeps the multipart part "file1" under storage/ and answers where it now lies.
     */
    private static void store(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!b.find()) {
            fail(ex, 400, "multipart form data is required");
            return;
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int next = indexOf(body, delimiter, at + delimiter.length);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"file1\"; filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                String fileName = UUID.randomUUID() + "-" + Paths.get(name.group(1)).getFileName();
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                Files.write(dataDir.resolve("storage").resolve(fileName), content);
                ok(ex, "{\"path\":" + quote("https://app.example/files/" + fileName) + "}");
                return;
            }
            at = next;
        }
        fail(ex, 400, "file1 is required");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * A top-level string or number of a flat JSON object, or null when it is missing.
     */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?[0-9.eE+-]+)").matcher(json);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1)) : null;
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    private static synchronized void append(String log, String line) throws IOException {
        Files.write(dataDir.resolve(log), (line.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void ok(HttpExchange ex, String obj) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", "{\"success\":true,\"obj\":" + obj + "}");
    }

    private static void fail(HttpExchange ex, int code, String message) throws IOException {
        send(ex, code, "application/json; charset=utf-8", "{\"success\":false,\"msg\":" + quote(message) + "}");
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
