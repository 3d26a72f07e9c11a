/*
 * Routes every request through one handler to answer, which checks for a token POST first, then
 * the image path prefix, then the list path, and answers 404 to anything else; an exception there
 * becomes a 500 whose body is the exception's text. The server starts in the constructor, so start
 * both parses the JSON, turning a JSONException into an IOException, and begins serving. Token
 * POSTs are counted whether or not they carry the right fields, and tokenPosts reads that count
 * from any thread; stop halts the server at once.
 */
package promoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.soft.videovoicechanger.Splash_Exit.utils.AppConfig;

/**
 * Stands in for the promotion server at api.promo-server.example that AppConfig's URLs and
 * TokenRequestTask's URL name. It serves the lists it is started with:
 * {"privacy_link":..,"ac_link":..,"image_dir":..,"lists":{"<type>":[{"application_name",
 * "application_link","icon_link"[,"banner","desc"]}]}}
 * - GET baseUrl + type + "/" + appId: {"status":true,"privacy_link","ac_link","data":[..]}, or
 *   {"status":false} for a type it has no list for;
 * - POST of app_id and device_token to TokenRequestTask's URL: {"status":true} for this app;
 * - GET under imageBaseUrl's path: the files of image_dir.
 * It listens on port 80 of the address the host name resolves to (see stubs/hosts).
 */
public class PromoServer {

    private static final String TOKEN_PATH = "/api/promotion.AppList/Gstore/tools";

    private final HttpServer server;
    private final JSONObject config;
    private final AtomicInteger tokenPosts = new AtomicInteger();

    private PromoServer(JSONObject config) throws IOException {
        this.config = config;
        URI base = URI.create(AppConfig.baseUrl);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(base.getHost()), 80), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
                }
            }
        });
        server.start();
    }

    public static PromoServer start(String json) throws IOException {
        try {
            return new PromoServer(new JSONObject(json));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public int tokenPosts() {
        return tokenPosts.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath();
        String listPath = URI.create(AppConfig.baseUrl).getPath();
        String imagePath = URI.create(AppConfig.imageBaseUrl).getPath();
        JSONObject out = new JSONObject();
        if ("POST".equals(exchange.getRequestMethod()) && path.equals(TOKEN_PATH)) {
            tokenPosts.incrementAndGet();
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            out.put("status", AppConfig.appId.equals(form.get("app_id")) && !form.getOrDefault("device_token", "").isEmpty());
        } else if (path.startsWith(imagePath)) {
            File file = new File(config.optString("image_dir"), new File(path.substring(imagePath.length())).getName());
            if (!file.isFile()) {
                send(exchange, 404, new byte[0], "text/plain");
                return;
            }
            send(exchange, 200, Files.readAllBytes(file.toPath()), "image/png");
            return;
        } else if (path.startsWith(listPath) && path.endsWith("/" + AppConfig.appId)) {
            String type = path.substring(listPath.length(), path.length() - AppConfig.appId.length() - 1);
            JSONArray list = config.getJSONObject("lists").optJSONArray(type);
            out.put("status", list != null);
            if (list != null) {
                out.put("privacy_link", config.opt("privacy_link"));
                out.put("ac_link", config.opt("ac_link"));
                out.put("data", list);
            }
        } else {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        send(exchange, 200, out.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    /**
     * args[0]: a JSON file of the shape above. Serves until killed.
     */
    public static void main(String[] args) throws IOException {
        start(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
    }
}
