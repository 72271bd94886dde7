/*
 * Stand-in for the servers that the code names (the AR service http://api.arservice.example and the
 * feed hosts): they can't be had here. One small HTTP (:80) and HTTPS (:443) server, listening where
 * the JVM's hosts file (stubs/server/hosts) points those names, computes each answer from the
 * request and the data files in stubs/server/data (campaigns.json, feeds.json). The licence check (serverkeys) always refuses.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** One answer: status, content type and body. */
    public static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        public Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Answer json(int status, JsonElement json) {
            return new Answer(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Answer error(int status, String message) {
            JsonObject json = new JsonObject();
            json.addProperty("error", String.valueOf(status));
            json.addProperty("message", message);
            return json(status, json);
        }
    }

    /** A request as a handler sees it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final byte[] body;
        final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            path = exchange.getRequestURI().getRawPath();
            query = exchange.getRequestURI().getRawQuery();
            body = exchange.getRequestBody().readAllBytes();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    public interface Handler {
        Answer handle(Request request) throws IOException;
    }

    private static final class Route {
        final String host;
        final String method;
        final String prefix;
        final Handler handler;

        Route(String host, String method, String prefix, Handler handler) {
            this.host = host;
            this.method = method;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    public static final String AR_HOST = "api.arservice.example";
    private static final Pattern METADATA = Pattern.compile("/v3\\.0/feeds/([^/]+)/metadata(?:/([^/]+)/([^/]+))?");
    private static final Pattern IMAGE = Pattern.compile("/media/(\\d{1,4})x(\\d{1,4})/([0-9a-fA-F]{6})\\.png");

    private static final List<Route> ROUTES = new ArrayList<>();
    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());
    private static boolean started;

    private StandInServer() {
    }

    /** Starts both servers once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        route(AR_HOST, "GET", "/v3.0/serverkeys/users",
                r -> Answer.error(403, "This licence key is not accepted"));
        route(AR_HOST, "GET", "/v3.0/feeds/", StandInServer::metadata);
        route(null, "GET", "/media/", StandInServer::image);
        route("api.feeds.example", "GET", "/v3.0/feedMetaData/", StandInServer::feedPage);
        route("api.vendor.example", "POST", "/v3.0/share/", StandInServer::shareLink);
        route("api.shared-feeds.example", "GET", "/v3.0/share/", StandInServer::sharedFeed);

        InetAddress address = InetAddress.getByName(AR_HOST);
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", StandInServer::serve);
        http.start();

        char[] password = System.getProperty("standin.keystore.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", StandInServer::serve);
        https.start();
        started = true;
    }

    /** Adds a route: a null host matches every host; the first matching route answers. */
    public static synchronized void route(String host, String method, String pathPrefix, Handler handler) {
        ROUTES.add(new Route(host, method, pathPrefix, handler));
    }

    /** The requests seen so far, as "METHOD scheme host path?query". */
    public static List<String> log() {
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    /** Reads a JSON data file of stubs/server/data. */
    public static JsonObject data(String name) throws IOException {
        String dir = System.getProperty("standin.data", "stubs/server/data");
        try (Reader in = Files.newBufferedReader(Paths.get(dir, name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Request request = new Request(exchange);
            LOG.add(request.method + " " + (exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http")
                    + " " + request.host + " " + request.path + (request.query == null ? "" : "?" + request.query));
            answer = Answer.error(404, "Not found");
            for (Route route : routes()) {
                if ((route.host == null || route.host.equals(request.host)) && route.method.equals(request.method)
                        && request.path.startsWith(route.prefix)) {
                    answer = route.handler.handle(request);
                    break;
                }
            }
        } catch (Exception e) {
            answer = Answer.error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static synchronized List<Route> routes() {
        return new ArrayList<>(ROUTES);
    }

    /** The campaign stored for the target in the path, or 404 when there is none. */
    private static Answer metadata(Request request) throws IOException {
        Matcher m = METADATA.matcher(request.path);
        if (!m.matches()) {
            return Answer.error(404, "Not found");
        }
        JsonElement campaign = data("campaigns.json").getAsJsonObject("targets").get(m.group(1));
        if (campaign == null) {
            return Answer.error(404, "No campaign for target " + m.group(1));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("message", "Campaign for target " + m.group(1));
        answer.add("data", campaign);
        return Answer.json(200, answer);
    }

    /** Feeds of feeds.json (newest first) updated before the cursor, at most "limit" of them. */
    private static Answer feedPage(Request request) throws IOException {
        String cursor = param(request.query, "cursor");
        String limit = param(request.query, "limit");
        int size = limit == null || limit.isEmpty() ? 20 : Integer.parseInt(limit);
        com.google.gson.JsonArray page = new com.google.gson.JsonArray();
        for (JsonElement feed : data("feeds.json").getAsJsonArray("feeds")) {
            String updatedAt = feed.getAsJsonObject().get("updatedAt").getAsString();
            if (page.size() < size && (cursor == null || cursor.isEmpty() || updatedAt.compareTo(cursor) < 0)) {
                page.add(feed);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", page);
        return Answer.json(200, answer);
    }

    /** The link that shares the feed named by the form field feedID: its id, base64url-coded. */
    private static Answer shareLink(Request request) throws IOException {
        String feedId = param(new String(request.body, StandardCharsets.UTF_8), "feedID");
        if (feed(feedId) == null) {
            return Answer.error(404, "No feed " + feedId);
        }
        JsonObject link = new JsonObject();
        link.addProperty("url", "https://links.example/" + java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(feedId.getBytes(StandardCharsets.UTF_8)));
        JsonObject answer = new JsonObject();
        answer.add("data", link);
        return Answer.json(200, answer);
    }

    /** The feed whose share token ends the path. */
    private static Answer sharedFeed(Request request) throws IOException {
        String token = request.path.substring("/v3.0/share/".length());
        JsonObject feed;
        try {
            feed = feed(new String(java.util.Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            feed = null;
        }
        if (feed == null) {
            return Answer.error(404, "No shared feed " + token);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", feed);
        return Answer.json(200, answer);
    }

    private static JsonObject feed(String id) throws IOException {
        for (JsonElement feed : data("feeds.json").getAsJsonArray("feeds")) {
            if (feed.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return feed.getAsJsonObject();
            }
        }
        return null;
    }

    /** A parameter of a query string or form body, decoded; null when absent. */
    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** A solid PNG of the size and colour that the path gives. */
    private static Answer image(Request request) throws IOException {
        Matcher m = IMAGE.matcher(request.path);
        if (!m.matches()) {
            return Answer.error(404, "Not found");
        }
        BufferedImage image = new BufferedImage(Math.max(1, Integer.parseInt(m.group(1))),
                Math.max(1, Integer.parseInt(m.group(2))), BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(m.group(3), 16);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Answer(200, "image/png", png.toByteArray());
    }
}
