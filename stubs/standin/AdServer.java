/*
 * Stand-in for the ad server and its CDN, which can't be reached from here: a plain HTTP server on
 * 127.0.0.1 that answers from the request it got. An impression for a unit of its table has the
 * requested AdType as step "0"'s StepType and AdWidth/AdHeight, where set, as its file's size, and
 * a step "1" of type Url to open on a click; an unknown unit gets 404. A conversion gets 200 with a
 * VerificationToken and TrackingId made from the posted ImpressionId and StepId, or 403 for a unit
 * marked to refuse. /cdn/ serves placeholder files and /sharedcontent/close.png. Every impression
 * query and posted conversion is recorded for the host to read.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {

    /** The SDK's step types in the order of their serialized numbers, 1 first. */
    private static final List<String> STEP_TYPES =
            Arrays.asList("MobileBanner", "Interstitial", "MRect", "Url", "AppStorePageLink");

    /** Unit: format ("1" image, "2" html, "3" video), file, width, height, full screen, SendOn, refuses. */
    private static final Map<String, Object[]> UNITS = new LinkedHashMap<String, Object[]>();

    static {
        UNITS.put("banner-unit", new Object[]{"1", "banner.png", 320, 50, false, "0", false});
        UNITS.put("mrect-unit", new Object[]{"1", "mrect.png", 300, 250, false, "0", false});
        UNITS.put("interstitial-unit", new Object[]{"2", "interstitial.html", 320, 480, true, "1", false});
        UNITS.put("video-unit", new Object[]{"3", "video.mp4", 320, 480, true, "1", false});
        UNITS.put("missing-video-unit", new Object[]{"3", "missing.mp4", 320, 480, true, "1", false});
        UNITS.put("reward-unit", new Object[]{"2", "reward.html", 320, 480, true, "3", false});
        UNITS.put("refused-reward-unit", new Object[]{"2", "reward.html", 320, 480, true, "3", true});
    }

    /** Milliseconds between a banner's or MRect's refreshes. */
    public static final int REFRESH_INTERVAL_MS = 2000;
    /** Milliseconds until an interstitial unlocks its close button. */
    public static final int UNLOCK_TIMEOUT_MS = 3000;

    private static AdServer running;

    public final String baseUrl;
    public final List<Map<String, String>> impressions = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<JsonObject> conversions = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final AtomicInteger impressionCount = new AtomicInteger();

    private AdServer(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api/ads/v1/android/impression", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                impression(exchange);
            }
        });
        server.createContext("/api/ads/v1/android/conversion", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                conversion(exchange);
            }
        });
        HttpHandler files = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                file(exchange);
            }
        };
        server.createContext("/cdn/", files);
        server.createContext("/sharedcontent/", files);
        server.start();
    }

    /**
     * Starts the server on the port given (0: any free one) once; later calls return it.
     */
    public static synchronized AdServer start(int port) throws IOException {
        if (running == null) {
            running = new AdServer(port);
        }
        return running;
    }

    /**
     * The last impression query for this ad unit, or null.
     */
    public Map<String, String> lastImpression(String adUnitId) {
        synchronized (impressions) {
            for (int i = impressions.size() - 1; i >= 0; i--) {
                if (adUnitId.equals(impressions.get(i).get("AdUnitId"))) {
                    return impressions.get(i);
                }
            }
        }
        return null;
    }

    private void impression(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        impressions.add(query);
        String unit = query.get("AdUnitId");
        Object[] row = unit == null ? null : UNITS.get(unit);
        if (row == null) {
            send(exchange, 404, "text/plain", ("Unknown ad unit: " + unit).getBytes("UTF-8"));
            return;
        }
        int width = Integer.parseInt(query.containsKey("AdWidth") ? query.get("AdWidth") : "0");
        int height = Integer.parseInt(query.containsKey("AdHeight") ? query.get("AdHeight") : "0");
        JsonObject size = new JsonObject();
        size.addProperty("Width", width > 0 ? width : (Integer) row[2]);
        size.addProperty("Height", height > 0 ? height : (Integer) row[3]);
        JsonObject file = new JsonObject();
        file.addProperty("Url", baseUrl + "/cdn/" + row[1]);
        file.addProperty("FileName", (String) row[1]);
        file.add("Size", size);
        JsonArray files = new JsonArray();
        files.add(file);

        JsonObject first = new JsonObject();
        first.addProperty("Id", 1);
        first.addProperty("StepType", String.valueOf(STEP_TYPES.indexOf(query.get("AdType")) + 1));
        first.addProperty("Format", (String) row[0]);
        first.add("Files", files);
        first.addProperty("FullScreen", (Boolean) row[4]);
        first.addProperty("Orientation", "1");
        first.addProperty("SendOn", (String) row[5]);
        first.addProperty("SendConversion", true);
        first.addProperty("UnlockTimeout", UNLOCK_TIMEOUT_MS);
        first.addProperty("UnlockGlobalTimeout", UNLOCK_TIMEOUT_MS);
        JsonObject next = new JsonObject();
        next.addProperty("Id", 2);
        next.addProperty("StepType", "4");
        next.addProperty("TargetLink", baseUrl + "/landing/" + unit);
        next.addProperty("SendConversion", true);
        JsonObject steps = new JsonObject();
        steps.add("0", first);
        steps.add("1", next);

        JsonObject detail = new JsonObject();
        detail.addProperty("ImpressionId", unit + "-" + impressionCount.incrementAndGet());
        detail.addProperty("AdUnitId", unit);
        detail.addProperty("LineId", "line-" + unit);
        detail.addProperty("AssetId", "asset-" + unit);
        detail.addProperty("Cid", "campaign-" + unit);
        detail.addProperty("RefreshInterval", REFRESH_INTERVAL_MS);
        detail.add("AdSteps", steps);
        send(exchange, 200, "application/json", detail.toString().getBytes("UTF-8"));
    }

    private void conversion(HttpExchange exchange) throws IOException {
        JsonObject posted = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8"))
                .getAsJsonObject();
        conversions.add(posted);
        JsonObject detail = posted.getAsJsonObject("ImpressionDetail");
        Object[] row = UNITS.get(detail.get("AdUnitId").getAsString());
        if (row != null && (Boolean) row[6]) {
            send(exchange, 403, "text/plain", "Conversion refused".getBytes("UTF-8"));
            return;
        }
        String made = detail.get("ImpressionId").getAsString() + "-" + posted.get("StepId").getAsInt();
        JsonObject reply = new JsonObject();
        reply.addProperty("VerificationToken", "token-" + made);
        reply.addProperty("TrackingId", "tracking-" + made);
        send(exchange, 200, "application/json", reply.toString().getBytes("UTF-8"));
    }

    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.endsWith(".html")) {
            String page = "<html><body style=\"background:#1565C0;color:#FFFFFF\"><h1>" + name + "</h1></body></html>";
            send(exchange, 200, "text/html", page.getBytes("UTF-8"));
            return;
        }
        InputStream in = AdServer.class.getResourceAsStream(name);
        if (in == null) {
            send(exchange, 404, "text/plain", ("No file " + name).getBytes("UTF-8"));
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, count);
        }
        in.close();
        send(exchange, 200, name.endsWith(".mp4") ? "video/mp4" : "image/png", body.toByteArray());
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
