/*
 * Stand-in for the Twitter API: gives a bearer token only for the Basic credentials it was set up
 * with, keeps the events posted with that token, and answers 400 when an event lacks a required
 * field.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TwitterServer extends StubServer {
    private static final String[] REQUIRED = {"id", "entity_id", "entity_type", "event_type", "application_type", "timestamp"};
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final List<Integer> eventAnswers = new CopyOnWriteArrayList<>();
    private final String credentials;
    private final String token = UUID.randomUUID().toString();

    public TwitterServer(String key, String secret) throws IOException {
        credentials = "Basic " + Base64.getEncoder().encodeToString((key + ":" + secret).getBytes(StandardCharsets.UTF_8));
        // This handler never checks the HTTP method or Content-Type, so a GET with the right
        // header and body also gets a token in this stub, unlike Twitter's oauth2/token endpoint,
        // which accepts only POST.
        server.createContext("/oauth2/token", exchange -> {
            boolean granted = credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    && new String(readBody(exchange), StandardCharsets.UTF_8).equals("grant_type=client_credentials");
            answer(exchange, granted ? 200 : 403, granted ? "{\"token_type\":\"bearer\",\"access_token\":\"" + token + "\"}"
                    : "{\"errors\":[{\"code\":99,\"message\":\"Unable to verify your credentials\"}]}");
        });
        server.createContext("/1.1/jot/partner_event", this::postEvents);
        server.start();
    }

    private void postEvents(HttpExchange exchange) throws IOException {
        int code = 200;
        if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            code = 401;
        } else {
            try {
                JSONArray batch = new JSONObject(new String(readBody(exchange), StandardCharsets.UTF_8)).getJSONArray("events");
                for (int i = 0; i < batch.length(); i++) {
                    for (String field : REQUIRED) {
                        if (!batch.getJSONObject(i).has(field)) {
                            code = 400;
                        }
                    }
                }
                for (int i = 0; code == 200 && i < batch.length(); i++) {
                    events.add(batch.getJSONObject(i).getString("id"));
                }
            } catch (JSONException e) {
                code = 400;
            }
        }
        eventAnswers.add(code);
        answer(exchange, code, code == 200 ? "{}" : "{\"errors\":[{\"code\":" + code + "}]}");
    }
}
