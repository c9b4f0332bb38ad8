/*
 * Stand-in for the SDK's servers (see README): one HTTP server on 127.0.0.1 that answers every
 * endpoint the code calls, routed by Host and path, with replies computed from the request. The
 * code reaches it through settings only: the SDK's test-environment switch (plain-http test hosts)
 * and the JVM's http.proxyHost/http.proxyPort, which okhttp and HttpURLConnection follow.
 * Each area's endpoints are one Route class in this package, listed in ROUTES.
 */
package com.ixnevio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** One area's endpoints: answers a request it knows, or null. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    private static final List<Route> ROUTES = Arrays.asList(
            new WatchRoutes(),
            new LivePlayRoutes(),
            new CoreRoutes(),
            new WebRoutes(),
            new LogsRoutes(),
            new BridgeRoutes(),
            new GoLiveRoutes(),
            new PlayerRoutes()
    );

    /** Every request received, oldest first, for the tests to look at. */
    public static final List<Request> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once and points the JVM's HTTP proxy at it; returns its port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", StandInServer::serve);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            LongConnectionStandIn.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        return port;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            REQUESTS.add(request);
            reply = null;
            for (Route route : ROUTES) {
                reply = route.handle(request);
                if (reply != null) {
                    break;
                }
            }
            if (reply == null) {
                reply = new Reply(404, "text/plain", ("no stand-in for " + request.host + request.path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    public static final class Request {
        public final String method;
        /** Host without port, from the proxied absolute URI or the Host header. */
        public final String host;
        public final String path;
        public final Map<String, List<String>> headers;
        public final byte[] body;
        /** Query parameters and, for a form body, its fields. */
        public final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            URI uri = exchange.getRequestURI();
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            String h = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            path = uri.getPath();
            body = readAll(exchange.getRequestBody());
            parse(uri.getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static final class Reply {
        public final int code;
        public final String contentType;
        public final byte[] body;

        public Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
