// Plain stand-in for the vendor HTTP(S) hosts the app names (msgserver.example messages,
// updates.example version file, feedback/log upload hosts). It serves what the app asks for
// from its own data files and records what it is sent. Run:
//   java HttpStandIn.java <data dir> <keystore.p12> <store password> <log file>
// The JVM under test resolves those host names to 127.0.0.1 through stubs/http-server/hosts.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.regex.*;
import javax.net.ssl.*;

public class HttpStandIn {
    static Path data;
    static PrintWriter log;

    public static void main(String[] args) throws Exception {
        data = Paths.get(args[0]);
        log = new PrintWriter(new FileWriter(args[3], true), true);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 16);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 16);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(args[1]), args[2].toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, args[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", HttpStandIn::handle);
        https.createContext("/", HttpStandIn::handle);
        http.start();
        https.start();
        log.println("listening on 127.0.0.1:80 and :443");
    }

    static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = ex.getRequestBody().readAllBytes();
        log.println(ex.getRequestMethod() + " " + host + path + (query == null ? "" : "?" + query)
                + " body=" + body.length);
        byte[] reply;
        int code = 200;
        if (path.equals("/api/v1/msg/pull")) {
            reply = pullMessages(query).getBytes(StandardCharsets.UTF_8);
        } else if (ex.getRequestMethod().equals("POST")) {
            Path dir = data.resolve("received");
            Files.createDirectories(dir);
            Files.write(dir.resolve(System.currentTimeMillis() + "-" + host + path.replace('/', '_')), body);
            reply = "{\"code\":0,\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
        } else {
            Path file = data.resolve(host + path).normalize();
            if (file.startsWith(data) && Files.isRegularFile(file)) {
                reply = Files.readAllBytes(file);
            } else {
                code = 404;
                reply = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.sendResponseHeaders(code, reply.length);
        ex.getResponseBody().write(reply);
        ex.close();
    }

    // Messages newer than ts from data/messages.json (one JSON object a line), with the newest ts.
    static String pullMessages(String query) throws IOException {
        long ts = 0;
        Matcher m = Pattern.compile("(?:^|&)ts=(-?\\d+)").matcher(query == null ? "" : query);
        if (m.find()) {
            ts = Long.parseLong(m.group(1));
        }
        StringBuilder msgs = new StringBuilder();
        long newest = ts;
        Path file = data.resolve("messages.json");
        for (String line : Files.exists(file) ? Files.readAllLines(file) : java.util.List.<String>of()) {
            Matcher t = Pattern.compile("\"msgTime\"\\s*:\\s*(\\d+)").matcher(line);
            if (line.isBlank() || !t.find() || Long.parseLong(t.group(1)) <= ts) {
                continue;
            }
            newest = Math.max(newest, Long.parseLong(t.group(1)));
            msgs.append(msgs.length() == 0 ? "" : ",").append(line.trim());
        }
        return "{\"statusCode\":200,\"data\":{\"ts\":" + newest + ",\"msg\":[" + msgs + "]}}";
    }
}
