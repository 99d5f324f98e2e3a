/*
 * Stand-in for the app's two remote servers, which are not reachable here:
 *   - the API server https://api.example/Salmos_Proverbios/Salmos_Proverbios/api.php
 *     (+ images/<name>.png)
 *   - the promo server https://quotes.example/Devs/api/query_publicidad.php (+ img/<n>.png)
 * The API server answers each method_name the app's tasks post (the form fields of
 * NetworkHelper.buildRequest) with {"QUOTES_DIARY": [...]}: the quotes, home sections, categories,
 * app details or user asked for, or an entry whose "success" is "1", "0" or "-1" (not logged in)
 * and whose "msg" tells the outcome. The promo server answers {"estado": "1", "oficinas": [...]}
 * for a known zone ("texto"), else {"estado": "2"}. State is in memory, loaded once from data.json
 * at start (likes, views, reports, users and uploads change during the run and are forgotten
 * afterwards). Started for the unit tests and the start command by
 * com.galbebex.versiculos.ServerListener.
 *
 * HTTPS on -Dtest.server.host (default 127.0.0.1), port 443, PKCS12 key store with password
 * "changeit". The data file is -Dstandin.data (default stubs/server/data.json, relative to the
 * working directory); image files are read from the "images" folder next to it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs each request on a daemon thread from a cached pool. handle reads the query string, then
 * either a multipart or a URL-encoded body, into one parameter map, so a body field replaces a
 * query field of the same name. It then routes by path to the API, the promo lookup or an image
 * file, and answers 500 with the exception text if anything throws. API calls hold the server's
 * lock, so the in-memory lists change one request at a time. Listings filter quotes by type, sort
 * them and cut six per page; a like count is the stored count plus this run's liking devices.
 */
public class StandInServer {
    static final String API_BASE = "https://api.example/Salmos_Proverbios/Salmos_Proverbios/";
    static final String API_PATH = "/Salmos_Proverbios/Salmos_Proverbios/api.php";
    static final String IMAGES_PATH = "/Salmos_Proverbios/Salmos_Proverbios/images/";
    static final String PROMO_PATH = "/Devs/api/query_publicidad.php";
    static final String PROMO_IMAGES_PATH = "/Devs/api/img/";
    static final int PAGE_SIZE = 6;
    static final Pattern PART_NAME = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"");
    static final Pattern PART_FILENAME = Pattern.compile("(?i)\\bfilename=\"([^\"]*)\"");
    static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9_.-]+");

    /**
     * A quote as stored in data.json (counts are text there; Gson reads them into ints).
     */
    static class Quote {
        String id, quote, quote_image, quote_type, cid, date, featured, premium;
        int total_likes, total_views, total_downloads;
        transient Set<String> likedBy;

        int likes() { return total_likes + likedBy.size(); }
    }

    static class User { String user_id, name, email, password, phone; }

    /**
     * The whole of data.json.
     */
    static class Data {
        JsonObject app;
        List<JsonObject> categories;
        List<Quote> quotes;
        List<User> users;
        Map<String, JsonArray> promos;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Data data;
    private final Path imagesDir;
    private final List<Quote> pending = new ArrayList<>();           // uploads waiting for approval
    private final List<Map<String, String>> reports = new ArrayList<>();
    private HttpsServer http;
    private ExecutorService executor;

    private StandInServer(Path dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = gson.fromJson(r, Data.class);
        }
        for (Quote q : data.quotes) q.likedBy = new HashSet<>();
        imagesDir = dataFile.toAbsolutePath().getParent().resolve("images");
    }

    public static StandInServer start(String keystorePath) throws Exception {
        StandInServer s = new StandInServer(Paths.get(System.getProperty("standin.data", "stubs/server/data.json")));
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystorePath)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Initialises SunJSSE now, before Robolectric puts Conscrypt first (see ServerListener).
        ssl.createSSLEngine();
        s.http = HttpsServer.create(new InetSocketAddress(System.getProperty("test.server.host", "127.0.0.1"), 443), 0);
        s.http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in-server"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                parseMultipart(body, type, params, files);
            } else {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
            }
            if (path.equals(API_PATH)) {
                JsonObject answer = new JsonObject();
                synchronized (this) { answer.add("QUOTES_DIARY", api(params, files)); }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(PROMO_PATH)) {
                JsonObject answer = new JsonObject();
                JsonArray zone = data.promos.get(params.getOrDefault("texto", ""));
                answer.addProperty("estado", zone == null || zone.size() == 0 ? "2" : "1");
                if (zone != null && zone.size() > 0) answer.add("oficinas", zone.deepCopy());
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(IMAGES_PATH)) {
                sendFile(ex, path.substring(IMAGES_PATH.length()));
            } else if (path.startsWith(PROMO_IMAGES_PATH)) {
                sendFile(ex, "promo" + path.substring(PROMO_IMAGES_PATH.length()));
            } else {
                send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        Path file = imagesDir.resolve(name);
        if (!SAFE_NAME.matcher(name).matches() || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", ("No image " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, contentType(name), Files.readAllBytes(file));
        }
    }

    private static String contentType(String name) {
        String t = URLConnection.guessContentTypeFromName(name);
        return t == null ? "application/octet-stream" : t;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static void parseUrlEncoded(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /**
     * multipart/form-data by hand: ISO-8859-1 maps bytes 1:1 to chars, so string search is byte
     * search.
     */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, byte[]> files) {
        Matcher b = Pattern.compile("(?i)boundary=(\"?)([^\";]+)\\1").matcher(contentType);
        if (!b.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + b.group(2)))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd), content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = PART_NAME.matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (PART_FILENAME.matcher(head).find()) {
                files.put(name.group(1), bytes);
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- API methods

    private JsonArray api(Map<String, String> p, Map<String, byte[]> files) {
        String method = p.getOrDefault("method_name", "");
        String device = p.getOrDefault("device_id", "");
        int page = 1;
        try { page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "").trim())); } catch (NumberFormatException ignored) { }
        String cid = p.getOrDefault("cat_id", ""), search = p.getOrDefault("search_text", "");
        String kind = method.startsWith("text_") ? "text" : "image";

        switch (method) {
            case "get_app_details":
                return array(data.app.deepCopy(), status("1", "App details"));
            case "get_home": {
                JsonObject home = new JsonObject();
                home.add("featured_quotes", toJson(first(select("image", q -> "true".equals(q.featured), LATEST), 6), device));
                home.add("latest_quotes", toJson(first(select("image", q -> true, LATEST), 6), device));
                home.add("popular_quotes", toJson(first(select("image", q -> true, POPULAR), 6), device));
                home.add("top_liked_quotes", toJson(first(select("image", q -> true, TOP_LIKED), 6), device));
                home.add("text_quotes", toJson(first(select("text", q -> true, LATEST), 6), device));
                return array(home);
            }
            case "image_quotes_latest": case "text_quotes_latest":
                return toJson(page(select(kind, q -> cid.isEmpty() || cid.equals(q.cid), LATEST), page), device);
            case "image_quotes_popular": case "text_quotes_popular":
                return toJson(page(select(kind, q -> true, POPULAR), page), device);
            case "image_quotes_top_likes": case "text_quotes_top_likes":
                return toJson(page(select(kind, q -> true, TOP_LIKED), page), device);
            case "image_quotes_search": case "text_quotes_search": {
                String s = search.trim().toLowerCase(Locale.ROOT);
                return toJson(page(select(kind, q -> q.quote.toLowerCase(Locale.ROOT).contains(s)
                        || categoryName(q.cid).toLowerCase(Locale.ROOT).contains(s), LATEST), page), device);
            }
            case "get_category": {
                JsonArray out = new JsonArray();
                data.categories.forEach(c -> out.add(c.deepCopy()));
                return out;
            }
            case "get_text_single_quotes_id": {
                Quote q = findQuote(p.get("quote_id"));
                if (q == null) return array(status("0", "Quote not found"));
                q.total_views++;
                return array(toJson(q, device));
            }
            case "get_image_like": case "get_text_like": {
                Quote q = findQuote(p.get("quote_id"));
                if (q == null) return array(status("0", "Quote not found"));
                boolean wantLike = "1".equals(p.get("like"));
                if (wantLike) q.likedBy.add(device); else q.likedBy.remove(device);
                return array(wantLike ? status("1", "Liked") : status("0", "Unliked"));
            }
            case "quotes_report": {
                if (findUser(p.get("user_id")) == null) return array(status("-1", "Unauthorized access"));
                if (p.getOrDefault("report", "").trim().isEmpty()) return array(status("0", "Please write a report"));
                Map<String, String> r = new HashMap<>();
                for (String k : new String[] {"quote_id", "type", "user_id", "report"}) r.put(k, p.getOrDefault(k, ""));
                reports.add(r);
                return array(status("1", "Report sent"));
            }
            case "user_login": {
                String email = p.getOrDefault("email", "").trim();
                for (User u : data.users) {
                    if (u.email.equalsIgnoreCase(email) && u.password.equals(p.getOrDefault("password", ""))) {
                        return array(userJson(u, "Login successful"));
                    }
                }
                return array(status("0", "Email or password is incorrect"));
            }
            case "user_profile": {
                User u = findUser(p.get("user_id"));
                return array(u == null ? status("0", "User not found") : userJson(u, "User profile"));
            }
            case "user_profile_update": {
                User u = findUser(p.get("user_id"));
                if (u == null) return array(status("0", "User not found"));
                String email = p.getOrDefault("email", "").trim();
                for (User other : data.users) {
                    if (other != u && other.email.equalsIgnoreCase(email)) return array(status("0", "Email address already used"));
                }
                u.name = p.getOrDefault("name", "");
                u.email = email;
                u.phone = p.getOrDefault("phone", "");
                if (!p.getOrDefault("password", "").isEmpty()) u.password = p.get("password");
                return array(status("1", "Profile updated"));
            }
            case "upload_quote": {
                if (findUser(p.get("user_id")) == null) return array(status("-1", "Unauthorized access"));
                byte[] image = files.get("image");
                if (image == null || image.length == 0) return array(status("0", "Select an image"));
                return array(addPending(cid));
            }
            default:
                return array(status("0", "Unknown method"));
        }
    }

    static final Comparator<Quote> LATEST =
            Comparator.comparing((Quote q) -> q.date).reversed().thenComparing(q -> -Integer.parseInt(q.id));
    static final Comparator<Quote> POPULAR = Comparator.comparingInt((Quote q) -> -q.total_views).thenComparing(LATEST);
    static final Comparator<Quote> TOP_LIKED = Comparator.comparingInt((Quote q) -> -q.likes()).thenComparing(LATEST);

    private List<Quote> select(String kind, Predicate<Quote> filter, Comparator<Quote> order) {
        return data.quotes.stream().filter(q -> kind.equals(q.quote_type)).filter(filter).sorted(order).collect(Collectors.toList());
    }

    private static List<Quote> first(List<Quote> list, int n) {
        return list.subList(0, Math.min(n, list.size()));
    }

    /**
     * Page is 1-based; a page past the end is empty.
     */
    private static List<Quote> page(List<Quote> list, int page) {
        int from = (page - 1) * PAGE_SIZE;
        return from >= list.size() ? List.of() : list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
    }

    private JsonObject addPending(String cid) {
        int id = 1;
        for (Quote q : data.quotes) id = Math.max(id, Integer.parseInt(q.id) + 1);
        for (Quote q : pending) id = Math.max(id, Integer.parseInt(q.id) + 1);
        Quote q = new Quote();
        q.id = String.valueOf(id);
        q.quote = "";
        q.quote_type = "image";
        q.quote_image = API_BASE + "images/upload_" + id + ".png";
        q.cid = cid;
        q.date = LocalDate.now().toString();
        q.featured = "false";
        q.premium = "false";
        q.likedBy = new HashSet<>();
        pending.add(q);
        return status("1", "Image uploaded, waiting for approval");
    }

    private Quote findQuote(String id) {
        for (Quote q : data.quotes) if (q.id.equals(id)) return q;
        return null;
    }

    private User findUser(String id) {
        for (User u : data.users) if (u.user_id.equals(id)) return u;
        return null;
    }

    private String categoryName(String cid) {
        for (JsonObject c : data.categories) if (c.get("cid").getAsString().equals(cid)) return c.get("category_name").getAsString();
        return "";
    }

    private JsonArray toJson(List<Quote> quotes, String device) {
        JsonArray out = new JsonArray();
        for (Quote q : quotes) out.add(toJson(q, device));
        return out;
    }

    private JsonObject toJson(Quote q, String device) {
        JsonObject o = new JsonObject();
        o.addProperty("id", q.id);
        o.addProperty("quote", q.quote);
        o.addProperty("quote_image", q.quote_image);
        o.addProperty("quote_type", q.quote_type);
        o.addProperty("cid", q.cid);
        o.addProperty("category_name", categoryName(q.cid));
        o.addProperty("total_likes", String.valueOf(q.likes()));
        o.addProperty("total_views", String.valueOf(q.total_views));
        o.addProperty("total_downloads", String.valueOf(q.total_downloads));
        o.addProperty("already_liked", String.valueOf(q.likedBy.contains(device)));
        o.addProperty("premium", String.valueOf("true".equals(q.premium)));
        return o;
    }

    private static JsonObject userJson(User u, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.user_id);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("phone", u.phone);
        o.addProperty("success", "1");
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject status(String success, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonArray array(JsonObject... entries) {
        JsonArray a = new JsonArray();
        for (JsonObject e : entries) a.add(e);
        return a;
    }
}
