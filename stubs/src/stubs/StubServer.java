/*
 * Stand-in for the outside servers the app talks to (content server, myapps API, events service, weather feed).
 * One local HTTP server; the app reaches it through the JVM's http.proxyHost/http.proxyPort settings, and each
 * request is handed to the handler registered for the host named in the absolute request line (or the Host header).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    public static class Request {
        public String method, host, path, query;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, String> headers = new HashMap<String, String>();
        public byte[] body;

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply xml(String s) {
            return new Reply(200, "text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(String s) {
            return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static StubServer running;

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        register(new ContentServer(), "content-server.example");
        register(new MyAppsApi(), "myapps.example", "push.myapps.example");
        register(new EventsService(), "api.events-service.example", "api.events.example", "content-feed.example",
                "api.turisztikaiadatbazis.hu");
        register(new WeatherFeed(), "meteoline.hu");
        server.start();
    }

    /** Starts the server once per JVM and points the JVM's HTTP proxy settings at it. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.port()));
        System.setProperty("http.nonProxyHosts", "");
        return running;
    }

    /** Leaves the server up but sends no request to it: the app sees an unreachable network. */
    public static void unreachable() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Handler handler(String host) {
        return handlers.get(host);
    }

    /** The folder of a handler's data files: stubs/data/name, or under the stubs.data property. */
    public static File dataDir(String name) {
        return new File(System.getProperty("stubs.data", "stubs/data"), name);
    }

    private void register(Handler h, String... hosts) {
        for (String host : hosts) {
            handlers.put(host, h);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Request r = new Request();
        URI uri = ex.getRequestURI();
        r.method = ex.getRequestMethod();
        r.host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        if (r.host != null && r.host.contains(":")) {
            r.host = r.host.substring(0, r.host.indexOf(':'));
        }
        r.path = uri.getRawPath();
        r.query = uri.getRawQuery();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        r.body = readAll(ex.getRequestBody());
        parseForm(r.query, r.params);
        String type = r.headers.get("content-type");
        if (r.body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(r.bodyText(), r.params);
        }
        Reply reply;
        Handler h = handlers.get(r.host);
        try {
            reply = h == null ? new Reply(404, "text/plain", ("no host " + r.host).getBytes(StandardCharsets.UTF_8))
                    : h.handle(r);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply.body);
        os.close();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty() || !s.contains("=")) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
