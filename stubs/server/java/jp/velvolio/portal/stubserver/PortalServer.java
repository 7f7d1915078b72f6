/*
 * Stand-in for the portal's servers, which cannot be reached here: the API server
 * (url_api_base: app-version and v1/...), the image server (url_image_base), the weather JSON
 * server (url_weather_area_code, url_weather_alert), the quake JSONP feed and page that v1/access
 * points at, and the recommendation service that the Lift client calls (lift/...).
 * It listens on 127.0.0.1:18765 only and computes every answer per request from the JSON files in
 * stubs/server/data (read from the project directory, the working directory of Maven's runs).
 */
package jp.velvolio.portal.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;

public final class PortalServer {

    public static final int PORT = 18765;

    private static final String BASE = "http://127.0.0.1:" + PORT;
    private static final String IMAGE_BASE = BASE + "/images/";
    // 記事URLはポータルサイト上のパス。アプリはこの前置きを付けて開く (url_article_base)
    private static final String ARTICLE_BASE = "https://portal.velvolio.jp";
    private static final Path DATA = Paths.get("stubs", "server", "data");
    // 掲載期間などの日時は日本時間の yyyy/MM/dd HH:mm。この形式は文字列のまま大小比較できる
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
    private static final ZoneId TOKYO = ZoneId.of("Asia/Tokyo");
    private static final int TOP_COUNT = 8;

    private static final String REQUESTS = "requests";
    private static final String ERRORS = "errors";
    private static final String VERSION = "version";
    private static final String TITLE = "title";
    private static final String RESET = "reset";

    /**
     * Each class loader's copy caches the one control map here, so every copy drives the same
     * server, request list, error table and data.
     */
    private static Map<String, Object> sControl;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> errors = new ConcurrentHashMap<>();
    /**
     * Index 0 is latest_version and 1 is force_version. load fills both from portal.json and
     * setAppVersion overwrites them in place, so this array must never be replaced.
     */
    private final String[] version = new String[2];
    private JsonObject portal;
    private JsonObject daily;
    private JsonArray articles;
    private JsonArray flash;

    private PortalServer() {
    }

    /**
     * Starts the server once per JVM and returns at once; later calls do nothing. Its threads are
     * daemons, so it never keeps the JVM alive.
     */
    public static void start() {
        control();
    }

    /**
     * Every request received since the start or the last reset, as path and query, oldest first.
     */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        return new ArrayList<>((List<String>) control().get(REQUESTS));
    }

    /**
     * Makes the path (no query, e.g. "/v1/articles/top") answer the given HTTP status; 0 lets it
     * answer normally again.
     */
    @SuppressWarnings("unchecked")
    public static void setErrorStatus(String path, int status) {
        Map<String, Integer> errors = (Map<String, Integer>) control().get(ERRORS);
        if (status == 0) {
            errors.remove(path);
        } else {
            errors.put(path, status);
        }
    }

    /**
     * Sets what app-version/android answers (the app compares both with its own version).
     */
    public static void setAppVersion(String latestVersion, String forceVersion) {
        String[] version = (String[]) control().get(VERSION);
        version[0] = latestVersion;
        version[1] = forceVersion;
    }

    /**
     * Changes the title of the article or flash article with this id in the served data.
     */
    @SuppressWarnings("unchecked")
    public static void setArticleTitle(int id, String title) {
        ((BiConsumer<Integer, String>) control().get(TITLE)).accept(id, title);
    }

    /**
     * Reads the data files again, forgets error statuses and the request list, and answers the
     * version from the data again.
     */
    public static void reset() {
        ((Runnable) control().get(RESET)).run();
    }

    /**
     * Robolectric loads test classes anew in each sandbox, so this class can exist several times
     * in one JVM. The copy on the system class path holds the one server; the others take its
     * control map, whose values are JDK types every copy can use.
     */
    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Object> control() {
        if (sControl == null) {
            Class<?> shared;
            try {
                shared = Class.forName(PortalServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            } catch (ClassNotFoundException e) {
                // The system loader cannot see this class, so this copy launches the server
                // itself.
                shared = PortalServer.class;
            }
            if (shared == PortalServer.class) {
                sControl = new PortalServer().launch();
            } else {
                try {
                    java.lang.reflect.Method method = shared.getDeclaredMethod("control");
                    method.setAccessible(true);
                    // Calling control on the system copy launches the server the first time; the
                    // map it returns is the very object that copy holds.
                    sControl = (Map<String, Object>) method.invoke(null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return sControl;
    }

    private Map<String, Object> launch() {
        load();
        final HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        } catch (IOException e) {
            // If the bind fails, sControl stays null, so every later static call tries to launch
            // again and throws again.
            throw new IllegalStateException("port " + PORT + " is in use", e);
        }
        server.createContext("/", this::handle);
        // サーバーのディスパッチャスレッドは起動したスレッドのデーモン属性を継ぐので、デーモンスレッドから起動する
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            // Joining the starter makes start return only after server.start has returned.
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        Map<String, Object> control = new HashMap<>();
        control.put(REQUESTS, requests);
        control.put(ERRORS, errors);
        control.put(VERSION, version);
        control.put(TITLE, (BiConsumer<Integer, String>) this::changeTitle);
        control.put(RESET, (Runnable) () -> {
            // load rereads the files, which also undoes setArticleTitle and setAppVersion.
            load();
            errors.clear();
            requests.clear();
        });
        return control;
    }

    /**
     * load, changeTitle and route all lock this object, so a request never sees data half reloaded
     * or half retitled.
     */
    private synchronized void load() {
        portal = read("portal.json");
        daily = read("daily.json");
        JsonObject data = read("articles.json");
        articles = data.getAsJsonArray("articles");
        flash = data.getAsJsonArray("flash");
        JsonObject appVersion = portal.getAsJsonObject("app_version");
        version[0] = appVersion.get("latest_version").getAsString();
        version[1] = appVersion.get("force_version").getAsString();
    }

    private static JsonObject read(String name) {
        try (Reader reader = Files.newBufferedReader(DATA.resolve(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA.resolve(name).toAbsolutePath(), e);
        }
    }

    private synchronized void changeTitle(int id, String title) {
        for (JsonArray list : new JsonArray[]{articles, flash}) {
            for (JsonElement article : list) {
                if (article.getAsJsonObject().get("id").getAsInt() == id) {
                    article.getAsJsonObject().addProperty("title", title);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no article " + id);
    }

    /*************************************************************************
     *
     *                    routing
     *
     * *************************************************************************/

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            // A request is recorded before the error check, so requests() lists failed calls too,
            // with the query still encoded.
            requests.add(exchange.getRequestURI().toString());
            Integer error = errors.get(path);
            if (error != null) {
                // An injected status matches the path alone, whatever the query, and its body has
                // no result.
                sendJson(exchange, error, status(error, null));
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            try {
                // Integer.parseInt(null) also throws NumberFormatException, so a missing offset,
                // limit or genre_id answers 400.
                route(exchange, path, query);
            } catch (NumberFormatException e) {
                // 数値パラメータの欠落・不正
                sendJson(exchange, 400, status(400, null));
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized void route(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.equals("/app-version/android")) {
            JsonObject body = new JsonObject();
            body.addProperty("latest_version", version[0]);
            body.addProperty("force_version", version[1]);
            sendJson(exchange, 200, body);
        } else if (path.equals("/v1/information") || path.equals("/v1/emergency")) {
            // substring(4) drops "/v1/", leaving the name of the portal.json array: information or
            // emergency.
            sendJson(exchange, 200, status(200, inWindow(portal.getAsJsonArray(path.substring(4)))));
        } else if (path.equals("/v1/composition-tmp")) {
            JsonArray result = inWindow(portal.getAsJsonArray("composition"));
            for (JsonElement entry : result) {
                imageUrl(entry.getAsJsonObject(), "image");
            }
            sendJson(exchange, 200, status(200, result));
        } else if (path.equals("/v1/sidemenu")) {
            JsonObject sidemenu = portal.getAsJsonObject("sidemenu").deepCopy();
            for (JsonElement appeal : sidemenu.getAsJsonArray("appeal")) {
                imageUrl(appeal.getAsJsonObject(), "image");
            }
            JsonArray result = new JsonArray();
            result.add(sidemenu);
            sendJson(exchange, 200, status(200, result));
        } else if (path.equals("/v1/articles/top")) {
            sendJson(exchange, 200, top());
        } else if (path.equals("/v1/articles/flash")) {
            sendJson(exchange, 200, status(200, page(list(flash, 0), query, "0")));
        } else if (path.equals("/v1/articles/genre")) {
            List<JsonObject> genre = list(articles, Integer.parseInt(query.get("genre_id")));
            sendJson(exchange, 200, status(200, page(genre, query, "1")));
        } else if (path.equals("/v1/access")) {
            sendJson(exchange, 200, status(200, access()));
        } else if (path.startsWith("/v1/fortune/")) {
            fortune(exchange, path.substring("/v1/fortune/".length()));
        } else if (path.equals("/quake/latest.json")) {
            quake(exchange, query.get("callback"));
        } else if (path.equals("/quake/")) {
            JsonObject quake = daily.getAsJsonObject("quake");
            String html = "<html><body><h1>地震情報</h1><p>" + quake.get("date").getAsString() + "</p><p>"
                    + quake.get("desc").getAsString() + "</p></body></html>";
            send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/weather/area/") && path.endsWith(".json")) {
            weatherArea(exchange, path.substring("/weather/area/".length(), path.length() - 5));
        } else if (path.startsWith("/weather/alert/") && path.endsWith(".json")) {
            JsonElement warning = daily.getAsJsonObject("weather_alerts").get(path.substring("/weather/alert/".length(), path.length() - 5));
            if (warning == null) {
                sendJson(exchange, 404, status(404, null));
            } else {
                JsonObject body = new JsonObject();
                body.addProperty("result", String.valueOf(warning.getAsBoolean()));
                sendJson(exchange, 200, body);
            }
        } else if (path.startsWith("/images/")) {
            send(exchange, 200, "image/png", png(path, 120, 90));
        } else if (path.equals("/lift/request")) {
            sendJson(exchange, 200, lift(query.get("url")));
        } else if (path.equals("/lift/click")) {
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (path.equals("/lift/beacon")) {
            send(exchange, 200, "image/png", png(path, 1, 1));
        } else {
            sendJson(exchange, 404, status(404, null));
        }
    }

    /*************************************************************************
     *
     *                    answers
     *
     * *************************************************************************/

    private static JsonObject status(int status, JsonElement result) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        if (result != null) {
            body.add("result", result);
        }
        return body;
    }

    /**
     * 掲載期間 (post_start_date 〜 post_end_date) 内のものだけを返す
     */
    private static JsonArray inWindow(JsonArray entries) {
        String now = LocalDateTime.now(TOKYO).format(DATE);
        JsonArray result = new JsonArray();
        for (JsonElement entry : entries) {
            JsonObject object = entry.getAsJsonObject();
            if (object.get("post_start_date").getAsString().compareTo(now) <= 0
                    && now.compareTo(object.get("post_end_date").getAsString()) <= 0) {
                result.add(object.deepCopy());
            }
        }
        return result;
    }

    private static void imageUrl(JsonObject object, String name) {
        object.addProperty(name, IMAGE_BASE + object.get(name).getAsString());
    }

    /**
     * The articles of one genre in data order (newest first); genre 0 gives the whole list.
     */
    private static List<JsonObject> list(JsonArray source, int genreId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement article : source) {
            if (genreId == 0 || article.getAsJsonObject().get("genre_id").getAsInt() == genreId) {
                list.add(article.getAsJsonObject());
            }
        }
        return list;
    }

    private String genreName(int genreId) {
        return portal.getAsJsonObject("genres").get(String.valueOf(genreId)).getAsString();
    }

    /**
     * 主要タブはジャンルを問わず新しい順の先頭8件、ジャンルタブはそのジャンルの先頭8件
     */
    private JsonObject top() {
        JsonArray tabs = new JsonArray();
        for (JsonElement element : portal.getAsJsonArray("tabs")) {
            JsonObject tab = element.getAsJsonObject();
            JsonObject category = new JsonObject();
            category.add("category_id", tab.get("category_id"));
            category.add("category_name", tab.get("category_name"));
            List<JsonObject> list;
            if (tab.has("genre_id")) {
                int genreId = tab.get("genre_id").getAsInt();
                JsonObject genre = new JsonObject();
                genre.addProperty("id", genreId);
                genre.addProperty("name", genreName(genreId));
                category.add("genre", genre);
                list = list(articles, genreId);
            } else {
                list = list(articles, 0);
                // The main tab sorts newest first; a genre tab keeps data order.
                list.sort((a, b) -> b.get("post_start_date").getAsString().compareTo(a.get("post_start_date").getAsString()));
            }
            JsonArray topArticles = new JsonArray();
            for (JsonObject article : list.subList(0, Math.min(TOP_COUNT, list.size()))) {
                JsonObject item = article.deepCopy();
                item.addProperty("genre_name", genreName(article.get("genre_id").getAsInt()));
                item.addProperty("article_type", 1);
                if (!item.has("mark_type")) {
                    item.addProperty("mark_type", 4);
                }
                topArticles.add(item);
            }
            category.add("articles", topArticles);
            JsonArray categories = new JsonArray();
            categories.add(category);
            JsonObject result = new JsonObject();
            result.add("tab_id", tab.get("tab_id"));
            result.add("tab_name", tab.get("tab_name"));
            result.add("categories", categories);
            tabs.add(result);
        }
        JsonObject body = status(200, tabs);
        body.add("block_id", portal.get("block_id"));
        return body;
    }

    /**
     * offset から最大 limit 件。リストの終わりでは limit より少なくなる (アプリはそれで終端と判断する)
     */
    private static JsonArray page(List<JsonObject> list, Map<String, String> query, String articleType) {
        int offset = Integer.parseInt(query.get("offset"));
        int limit = Integer.parseInt(query.get("limit"));
        if (offset < 0 || limit < 0) {
            throw new NumberFormatException();
        }
        JsonArray result = new JsonArray();
        // Example: 20 articles, offset 16 and limit 8 give items 16 to 19, four rows; an offset
        // past the end gives an empty array.
        for (int i = offset; i < Math.min(list.size(), offset + limit); i++) {
            JsonObject item = list.get(i).deepCopy();
            item.remove("mark_type");
            item.addProperty("article_type", articleType);
            String hash = item.get("hash_timestamp").getAsString();
            String filler = "filler_" + item.get("genre_id").getAsInt() + "_" + item.get("sub_genre_id").getAsInt() + "_";
            for (String size : new String[]{"s", "m", "l"}) {
                item.addProperty(size + "_thumbnail", IMAGE_BASE + hash + "_" + size + ".jpg");
                item.addProperty(size + "_filler", filler + size);
            }
            item.add("updated_date", item.get("post_start_date"));
            result.add(item);
        }
        return result;
    }

    private static JsonObject access() {
        JsonObject quake = new JsonObject();
        quake.addProperty("json_url", BASE + "/quake/latest.json");
        quake.addProperty("lp_url", BASE + "/quake/");
        JsonObject result = new JsonObject();
        result.addProperty("timestamp", System.currentTimeMillis());
        result.addProperty("device", "android");
        result.add("quake", quake);
        return result;
    }

    /**
     * 成功は status 0 (アプリは 0 以外をデータなしとみなす)。星座コード 1〜12 以外は 404
     */
    private void fortune(HttpExchange exchange, String code) throws IOException {
        for (JsonElement element : daily.getAsJsonArray("fortune")) {
            JsonObject fortune = element.getAsJsonObject();
            if (fortune.get("code").getAsString().equals(code)) {
                JsonObject result = new JsonObject();
                result.add("astro_name", fortune.get("astro_name"));
                result.add("rank", fortune.get("rank"));
                sendJson(exchange, 200, status(0, result));
                return;
            }
        }
        sendJson(exchange, 404, status(404, null));
    }

    /**
     * JSONP: callback(...) で包む。callback が無ければ JSON のまま
     */
    private void quake(HttpExchange exchange, String callback) throws IOException {
        JsonObject quake = daily.getAsJsonObject("quake").deepCopy();
        quake.addProperty("url", BASE + "/quake/");
        String json = gson.toJson(quake);
        if (callback == null) {
            sendJson(exchange, 200, quake);
        } else {
            send(exchange, 200, "application/javascript; charset=UTF-8",
                    (callback + "(" + json + ");").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void weatherArea(HttpExchange exchange, String areaCode) throws IOException {
        JsonElement area = daily.getAsJsonObject("weather_areas").get(areaCode);
        if (area == null) {
            sendJson(exchange, 404, status(404, null));
            return;
        }
        JsonObject body = area.getAsJsonObject().deepCopy();
        body.addProperty("image", IMAGE_BASE + "weather/" + body.get("image").getAsString() + ".png");
        sendJson(exchange, 200, body);
    }

    /**
     * 尋ねられた記事と同じジャンルの他の記事を新しい順に。記事が分からなければ (レコメンドなし) 広告を返す
     */
    private JsonObject lift(String url) {
        JsonObject asked = null;
        for (JsonObject article : list(articles, 0)) {
            if ((ARTICLE_BASE + article.get("url").getAsString()).equals(url)) {
                asked = article;
            }
        }
        // Flash is searched after articles, so a URL found in both resolves to the flash entry.
        for (JsonObject article : list(flash, 0)) {
            if ((ARTICLE_BASE + article.get("url").getAsString()).equals(url)) {
                asked = article;
            }
        }
        JsonObject lift = portal.getAsJsonObject("lift");
        JsonArray items = new JsonArray();
        if (asked != null) {
            for (JsonObject article : list(articles, asked.get("genre_id").getAsInt())) {
                if (items.size() == lift.get("count").getAsInt()) {
                    break;
                }
                int id = article.get("id").getAsInt();
                // The asked article is skipped, so it is never recommended to itself.
                if (id == asked.get("id").getAsInt()) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.add("title", article.get("title"));
                item.add("lead", article.get("short_body"));
                item.addProperty("category", genreName(article.get("genre_id").getAsInt()));
                item.addProperty("site", "portal.velvolio.jp");
                item.addProperty("published_at", LocalDateTime.parse(article.get("post_start_date").getAsString(), DATE)
                        .atZone(TOKYO).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
                item.addProperty("url", BASE + "/lift/click?id=" + id);
                item.addProperty("ld_url", ARTICLE_BASE + article.get("url").getAsString());
                item.addProperty("image_url", IMAGE_BASE + article.get("hash_timestamp").getAsString() + "_m.jpg");
                item.addProperty("is_article", 1);
                // Scores fall by a tenth per item: 1.0, 0.9, 0.8 and so on.
                item.addProperty("score", BigDecimal.ONE.subtract(BigDecimal.valueOf(items.size(), 1)));
                // 本物はプロトコル相対 (//…) だが、アプリは記事ページ (https) のスキームを付ける。http しか話さない
                // このサーバーに https で来るとリクエスト行が読み終わらずサーバー全体が止まるので、http で返す
                item.addProperty("beacon_url", BASE + "/lift/beacon?id=" + id);
                items.add(item);
            }
        }
        // Ads are served when the URL matches no article or when its genre has no other article.
        if (items.size() == 0) {
            JsonArray ads = lift.getAsJsonArray("ads");
            for (int i = 0; i < ads.size(); i++) {
                JsonObject ad = ads.get(i).getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("title", ad.get("title"));
                item.add("advertising_subject", ad.get("advertising_subject"));
                item.addProperty("url", BASE + "/lift/click?ad=" + (i + 1));
                item.add("ld_url", ad.get("ld_url"));
                item.addProperty("image_url", IMAGE_BASE + ad.get("image").getAsString());
                item.addProperty("is_article", 0);
                item.addProperty("beacon_url", BASE + "/lift/beacon?ad=" + (i + 1));
                items.add(item);
            }
        }
        JsonObject body = new JsonObject();
        body.add("items", items);
        return body;
    }

    /**
     * 小さな単色の PNG。色はパスから決まる
     */
    private static byte[] png(String path, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A String's hash is fixed, so the same path always gets the same colour; only the hue
        // varies.
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /*************************************************************************
     *
     *                    HTTP
     *
     * *************************************************************************/

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                // A pair without "=" or with an empty name is dropped; a repeated name keeps its
                // last value.
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // A length of -1 tells HttpServer there is no body, as for the empty click answer.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
