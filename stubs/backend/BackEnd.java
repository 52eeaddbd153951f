/*
 * Stand-in for the back end, which can't be had here. HTTPS on port 443 of this machine, with the
 * key of stubs/backend.p12, which the test JVM also trusts; stubs/hosts points
 * api.notify-host.example at it. It prints each call it gets and answers from the request.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackEnd {
    /** Path and query of each call, in the order they came. */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    private final HttpsServer server;

    private BackEnd(HttpsServer server) {
        this.server = server;
    }

    public static BackEnd start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        BackEnd backEnd = new BackEnd(server);
        server.createContext("/api/NotificationItemRedirect/", exchange -> {
            Map<String, String> query = backEnd.receive(exchange);
            backEnd.answer(exchange, query.get("callback") + "(" + query.get("id") + ")");
        });
        server.createContext("/api/Geofence/", exchange -> {
            Map<String, String> query = backEnd.receive(exchange);
            backEnd.answer(exchange, query.get("identifier"));
        });
        server.start();
        return backEnd;
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, String> receive(HttpExchange exchange) {
        String call = exchange.getRequestURI().toString();
        System.out.println("back end got: " + call);
        calls.add(call);
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
