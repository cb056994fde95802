/*
 * Stand-in for the BI server: answers init with its config from bi-config.json (whose url maps
 * each environment to a log endpoint on this server) and keeps every uploaded log line, gunzipped
 * when the package is compressed.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public final class BiServer extends StubServer {
    /** The environment and row count of each init request, as "environment/count". */
    public final List<String> inits = new CopyOnWriteArrayList<>();
    /** Each uploaded line, prefixed by the endpoint's suffix, as "s/{...}" or "f/{...}". */
    public final List<String> lines = new CopyOnWriteArrayList<>();
    /** How many packages each upload endpoint took. */
    public final List<String> packages = new CopyOnWriteArrayList<>();
    /** The config that init answers with; a test may change it as the real server would. */
    public volatile String config;

    public BiServer() throws IOException {
        config = resource("bi-config.json").replace("{{SERVER}}", base());
        server.createContext("/api/vrbi/v1/init/", exchange -> {
            String count = exchange.getRequestURI().getPath().substring("/api/vrbi/v1/init/".length()).replace("/", "");
            inits.add(new String(readBody(exchange), StandardCharsets.UTF_8) + "/" + count);
            answer(exchange, 200, config);
        });
        server.createContext("/api/vrbi/v1/log/", this::upload);
        server.start();
    }

    private void upload(HttpExchange exchange) throws IOException {
        String suffix = exchange.getRequestURI().getPath().substring("/api/vrbi/v1/log/".length());
        if (!suffix.equals("s/") && !suffix.equals("f/")) {
            answer(exchange, 404, "unknown endpoint");
            return;
        }
        byte[] body = readBody(exchange);
        if (body.length > 1 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        packages.add(suffix);
        for (String line : new String(body, StandardCharsets.UTF_8).split("\n")) {
            lines.add(suffix + line);
        }
        answer(exchange, 200, "{\"result\":\"ok\"}");
    }
}
