/*
 * Stand-in for the ad servers: the config endpoint (answered from ad-config.json), the ad service
 * (ads picked from ad-inventory.json), the asset host (with Range), and the tracker and profile
 * endpoints, whose hits it keeps for tests to read.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdServer extends StubServer {
    public final List<String> adRequests = new CopyOnWriteArrayList<>();
    public final List<String> trackerHits = new CopyOnWriteArrayList<>();
    public final List<String> profiles = new CopyOnWriteArrayList<>();
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    /** When set, the asset host answers every request with the whole file, as a server without Range support. */
    public volatile boolean rangeIgnored;
    private final Map<String, byte[]> assets = new ConcurrentHashMap<>();
    private final String config;
    private final JSONObject inventory;

    public AdServer() throws IOException, JSONException {
        config = resource("ad-config.json");
        inventory = new JSONObject(resource("ad-inventory.json").replace("{{SERVER}}", base()));
        JSONObject sizes = inventory.getJSONObject("assets");
        for (Iterator<String> names = sizes.keys(); names.hasNext(); ) {
            String name = names.next();
            byte[] data = new byte[sizes.getInt(name)];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (name.hashCode() + i);
            }
            assets.put(name, data);
        }
        server.createContext("/api/adconfig/v1/get/", exchange -> answer(exchange, 200, config));
        server.createContext("/api/adservice/v1/ad/", this::serveAds);
        server.createContext("/api/adprofile/v1/add/", exchange -> {
            profiles.add(new String(readBody(exchange), StandardCharsets.UTF_8));
            answer(exchange, 200, "{\"result\":\"ok\"}");
        });
        server.createContext("/assets/", this::serveAsset);
        server.createContext("/track/", exchange -> {
            trackerHits.add(exchange.getRequestURI().toString());
            answer(exchange, 200, "ok");
        });
        server.start();
    }

    public byte[] asset(String name) {
        return assets.get(name);
    }

    /** Takes an asset off the host, so that its downloads fail. */
    public void dropAsset(String name) {
        assets.remove(name);
    }

    private void serveAds(HttpExchange exchange) throws IOException {
        adRequests.add(exchange.getRequestURI().toString());
        String pid = exchange.getRequestURI().getPath().substring("/api/adservice/v1/ad/".length());
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        try {
            JSONObject placement = inventory.getJSONObject("placements").optJSONObject(pid);
            if (placement == null) {
                answer(exchange, 404, "{\"error\":\"unknown placement\"}");
                return;
            }
            JSONArray slot = placement.optJSONArray(query.get("adtype"));
            int count = Integer.parseInt(query.get("count"));
            JSONArray items = new JSONArray();
            for (int i = 0; slot != null && i < slot.length() && i < count; i++) {
                items.put(inventory.getJSONObject("ads").getJSONObject(slot.getString(i)));
            }
            answer(exchange, 200, new JSONObject().put("ad_items", items).toString());
        } catch (JSONException | RuntimeException e) {
            answer(exchange, 400, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    private void serveAsset(HttpExchange exchange) throws IOException {
        byte[] data = assets.get(exchange.getRequestURI().getPath().substring("/assets/".length()));
        if (data == null) {
            answer(exchange, 404, "not found");
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || rangeIgnored) {
            answer(exchange, 200, data);
            return;
        }
        ranges.add(range);
        // Only the start offset is read from the Range header. Any end offset or second range is
        // ignored, so every 206 reply runs to the asset's last byte. A server following HTTP Range
        // rules would instead stop at the requested end.
        int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= data.length) {
            answer(exchange, 416, "range not satisfiable");
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        byte[] part = new byte[data.length - from];
        System.arraycopy(data, from, part, 0, part.length);
        answer(exchange, 206, part);
    }
}
