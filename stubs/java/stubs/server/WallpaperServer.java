/*
 * Every request goes through handle, which parses the query, builds links from the request's Host
 * header, picks the answer by path, and turns a malformed number in the query or catalogue into a
 * 400 reply. The catalogue is read fully before the server starts, so lookups by id and paging
 * only read rows that no longer change. Votes are keyed by user id, source table and item id, so
 * the same user voting again on the same item replaces the earlier score.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the wallpaper web API that RetrofitClient calls (photos.php, getphoto.php,
 * submitvote.php, getvote.php) and for the images that its photo_src URLs name. It serves the
 * small catalogue in catalogue.tsv beside this class, keeps votes in memory per user and item, and
 * draws each image as one solid colour at the catalogue's size. It listens on this machine only.
 * Run alone: java -cp target/classes stubs.server.WallpaperServer [port], 8089 by default.
 */
public class WallpaperServer {

    private static final int DEFAULT_PER_PAGE = 20;

    private final HttpServer mServer;
    private final List<String[]> mPhotos = new ArrayList<>();
    private final Map<String, String> mVotes = new ConcurrentHashMap<>();
    private final Random mRandom = new Random();

    public static void main(String[] args) throws IOException {
        WallpaperServer server = new WallpaperServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in wallpaper server at " + server.url());
    }

    /**
     * Starts at once; port 0 takes a free port.
     */
    public WallpaperServer(int port) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                WallpaperServer.class.getResourceAsStream("catalogue.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    // id, source_table, name, width, height, colour
                    mPhotos.add(line.split("\t"));
                }
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String url() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        try {
            if (path.equals("/photos.php")) {
                sendJson(exchange, 200, photos(query, host));
            } else if (path.equals("/getphoto.php")) {
                String[] photo = query.containsKey("random_flag")
                        ? mPhotos.get(mRandom.nextInt(mPhotos.size()))
                        : find(query.get("photo_id"));
                sendJson(exchange, photo == null ? 404 : 200, photo == null ? "{}" : toJson(photo, host));
            } else if (path.equals("/submitvote.php")) {
                submitVote(exchange, query);
            } else if (path.equals("/getvote.php")) {
                String score = mVotes.get(voteKey(query));
                sendJson(exchange, score == null ? 404 : 200, score == null ? "{}"
                        : "{\"item_id\":" + quote(query.get("item_id")) + ",\"score\":" + quote(score) + "}");
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                String[] photo = find(path.substring("/images/".length(), path.length() - ".png".length()));
                if (photo == null) {
                    send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/png", image(photo));
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (NumberFormatException e) {
            send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * One page of the photos whose name holds the keyword (any case), from the offset on.
     */
    private String photos(Map<String, String> query, String host) {
        String keyword = query.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        String perPage = query.get("results_per_page");
        int limit = perPage == null ? DEFAULT_PER_PAGE : Integer.parseInt(perPage.trim());
        StringBuilder json = new StringBuilder("[");
        int matched = 0;
        for (String[] photo : mPhotos) {
            if (!photo[2].toLowerCase(Locale.ROOT).contains(keyword)) {
                continue;
            }
            if (matched >= offset && matched < offset + limit) {
                json.append(json.length() > 1 ? "," : "").append(toJson(photo, host));
            }
            matched++;
        }
        return json.append("]").toString();
    }

    /**
     * Stores a user's score of 1 to 10 for the item: "insert" the first time, "update" after.
     */
    private void submitVote(HttpExchange exchange, Map<String, String> query) throws IOException {
        String itemId = query.get("item_id");
        if (find(itemId) == null) {
            sendJson(exchange, 404, "{}");
            return;
        }
        String score = query.getOrDefault("score", "").trim();
        String action;
        if (query.getOrDefault("user_id", "").isEmpty()) {
            action = "A vote needs a user id";
        } else if (!score.matches("10|[1-9]")) {
            action = "Score must be a whole number from 1 to 10";
        } else {
            action = mVotes.put(voteKey(query), score) == null ? "insert" : "update";
        }
        sendJson(exchange, 200, "{\"item_id\":" + quote(itemId) + ",\"score\":" + quote(score)
                + ",\"action\":" + quote(action) + "}");
    }

    private static String voteKey(Map<String, String> query) {
        return query.getOrDefault("user_id", "") + "\n" + query.get("source_table") + "\n"
                + query.get("item_id");
    }

    private String[] find(String id) {
        for (String[] photo : mPhotos) {
            if (photo[0].equals(id)) {
                return photo;
            }
        }
        return null;
    }

    private static String toJson(String[] photo, String host) {
        return "{\"id\":" + quote(photo[0]) + ",\"name\":" + quote(photo[2]) + ",\"photo_src\":"
                + quote(host + "images/" + photo[0] + ".png") + ",\"source_table\":"
                + quote(photo[1]) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static byte[] image(String[] photo) throws IOException {
        BufferedImage image = new BufferedImage(Integer.parseInt(photo[3]), Integer.parseInt(photo[4]),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(Integer.parseInt(photo[5], 16)));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
