// Stand-in for the app's content server (content.evlalin.net), which can't be had here.
package com.evlalin.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the content server http://content.evlalin.net that ContentApi and ApiDataParser talk to
 * (the real one can't be had). Runs on loopback; the app reaches it through HttpSetup and the system
 * property content.server. Answers come from the data under stubs/data/server (classpath stubs/server/):
 * apps.json (apps, API key/secret, languages, city data, alert, required version), per app
 * app.json (the config), views.json (each view's data) and help.json, files/ (source files) and
 * images/ (plain placeholder PNGs). Data is read per request; where the system property content.data
 * names a folder, its files (same paths) are read first, so a run can serve other data.
 *
 * Requests: POST (or GET) form fields, multipart for /api/parse and /api/apply. Every /api call carries
 * api_key, timestamp, dpi, os, device, os_version, screen_width, screen_height, uid, hash, version; hash is
 * sha256 hex of "http://content.evlalin.net" + path + "_api_secret:" + secret + "_key:value" for each field
 * in sorted key order except hash, version, page and language (the client adds those after signing).
 * The key is any app's key (a build keeps its own key for every city it opens); a wrong key or hash gets 403
 * {"error": ..., "status": 403}, an unknown app or view 404. The app in the path is an app or one of its
 * language identifiers (havenstad-en); that language, or the language field where sent, picks the texts.
 * Lists page by PAGE_SIZE, pages from 0. Urls come out absolute on the host above, dates (written as
 * today[+-days][Thh:mm] in the data) as ISO 8601 relative to today.
 *
 * JSON envelopes (paths end in "/"):
 *   /api/app/{app}/            {"app": AppDto + "apps": [AppDataDto], "push": [view identifiers]}
 *       (AppDataDto: id, identifier, name, description, is_province, gan, country, latitude, longitude, icon)
 *   /api/help/{app}/           language; {"help": [HelpItemDto], "background": ImageDto}
 *   /api/cities/{app}/         language; {"apps": [AppDataDto]}
 *   /api/languages/{app}/      {"apps": [LanguageDataDto]}
 *   /api/alert/{app}/          {"alert": AlertDto or absent}
 *   /api/required/{app}/       {"version": "5.9.0", "url": ...}
 *   /api/push/{app}/           push_id; {"device_id": ..., "registered_push": true}
 *   /api/push_config/{app}/    identifiers (comma list); {"device_id", "registered_push", "push": [...]}
 *   /api/get/{app}/{view}/     view, page; by view type:
 *       locations, location, map/free_occupied  {"items": [VenueDto], "coupons": [CouponDto], "page", "last_page"}
 *       nieuws    {"items": [NewsItemDto], "coupons", "wedstrijd": MatchDto, "page", "last_page"}
 *       agenda    {"items": [AgendaItemDto], "coupons", "page", "last_page"}
 *       p2000     {"items": [P2000ItemDto], "coupons", "page", "last_page"}
 *       vacatures {"items": [VacatureDto], "page", "last_page"}
 *       wedstrijd {"items": [MatchDto], "coupons"};  contacten {"items": [ContactDto]}
 *       weer      {"current": WeatherDto, "forecast": [WeatherDto], "coupons"}
 *       map/apps  {"items": [CityAppItemDto]};  vandaag {"<view identifier>": that view's page 0, ...}
 *   /api/parse/{app}/{view}/   multipart: the fields above + file part "data"; reads the uploaded source
 *       (RSS for nieuws, weather JSON for weer, with field item: an article page whose text becomes that
 *       news item's content) and answers as /api/get.
 *   /api/apply/{app}/{view}/   multipart application (item, first_name, last_name, email, phone, comment,
 *       file part "cv"); kept in getApplications(); answers as /api/get plus "success": true.
 *   /images/..., /files/...    plain files;  /stream/...  an endless silent audio stream (radio views).
 */
public class ContentServer {
    private static final String HOST = "http://content.evlalin.net";
    private static final int PAGE_SIZE = 3;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Set<String> UNSIGNED = new HashSet<>(Arrays.asList("hash", "version", "page", "language"));
    private static final Set<String> PAGED = new HashSet<>(Arrays.asList("locations", "location", "map", "p2000", "nieuws", "agenda", "vacatures"));
    private static final Pattern DAY = Pattern.compile("today([+-]\\d+)?(?:T(\\d\\d):(\\d\\d))?");
    private static final String[] ABSOLUTE = {"/images/", "/files/", "/api/", "/stream/"};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, String[]> pushRegistrations = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> pushViews = new ConcurrentHashMap<>();
    private final Map<String, JsonElement> parsed = new ConcurrentHashMap<>();
    private final List<Map<String, String>> applications = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private ContentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(executor);
    }

    public static ContentServer start(int port) throws IOException {
        ContentServer contentServer = new ContentServer(port);
        contentServer.server.start();
        return contentServer;
    }

    public static void main(String[] args) throws IOException {
        ContentServer contentServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Content server stand-in on http://127.0.0.1:" + contentServer.getPort()
                + " (start the app with -Dcontent.server=http://127.0.0.1:" + contentServer.getPort() + ")");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The applications posted to /api/apply: every form field, plus "file:" + part name = file name. */
    public List<Map<String, String>> getApplications() {
        synchronized (applications) {
            return new ArrayList<>(applications);
        }
    }

    /** One request: the app named in the path, its language, the fields and uploaded files. */
    private static class Call {
        String path;
        String endpoint;
        String appId;
        String viewId;
        JsonObject app;
        String language;
        String fallback;
        Set<String> languages = new HashSet<>();
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        Map<String, String> fileNames = new HashMap<>();
    }

    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        if (path.startsWith("/stream/")) {
            // A radio stream: silent bytes at about 128 kbit/s until the listener hangs up
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            try {
                while (true) {
                    out.write(new byte[4096]);
                    out.flush();
                    Thread.sleep(250);
                }
            } catch (IOException | InterruptedException e) {
                exchange.close();
            }
            return;
        }
        try {
            if (path.startsWith("/images/") || path.startsWith("/files/")) {
                byte[] file = path.contains("..") ? null : read(path.substring(1));
                if (file == null) {
                    throw new Failure(404, "no file " + path);
                }
                send(exchange, 200, contentType(path), file);
                return;
            }
            String[] segments = path.split("/");
            if (segments.length < 4 || !"api".equals(segments[1]) || !path.endsWith("/")) {
                throw new Failure(404, "unknown path " + path);
            }
            Call call = new Call();
            call.path = path;
            call.endpoint = segments[2];
            call.appId = segments[3];
            call.viewId = segments.length > 4 ? segments[4] : null;
            readParams(exchange, call);
            findApp(call);
            checkSignature(call);
            JsonElement answer = finish(answer(call), call);
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(UTF8));
        } catch (Exception e) {
            int status = e instanceof Failure ? ((Failure) e).status : 500;
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e.getMessage()));
            error.addProperty("status", status);
            send(exchange, status, "application/json; charset=utf-8", gson.toJson(error).getBytes(UTF8));
        }
    }

    private JsonElement answer(Call call) throws Exception {
        String endpoint = call.endpoint;
        String base = call.app.get("identifier").getAsString();
        JsonObject answer = new JsonObject();
        if ("app".equals(endpoint)) {
            JsonObject config = config(call);
            answer.add("app", config);
            JsonArray push = pushViews.get(base + "|" + call.params.get("uid"));
            answer.add("push", push != null ? push : new JsonArray());
        } else if ("help".equals(endpoint)) {
            JsonElement help = load(base + "/help.json");
            return help != null ? help : answer;
        } else if ("cities".equals(endpoint)) {
            answer.add("apps", cities(false));
        } else if ("languages".equals(endpoint)) {
            answer.add("apps", call.app.get("languages"));
        } else if ("alert".equals(endpoint)) {
            answer.add("alert", call.app.has("alert") ? call.app.get("alert") : JsonNull.INSTANCE);
        } else if ("required".equals(endpoint)) {
            return call.app.get("required");
        } else if ("push".equals(endpoint)) {
            String key = base + "|" + call.params.get("uid");
            String[] old = pushRegistrations.get(key);
            String deviceId = old != null ? old[1] : "device-" + (pushRegistrations.size() + 1);
            pushRegistrations.put(key, new String[]{call.params.get("push_id"), deviceId});
            answer.addProperty("device_id", deviceId);
            answer.addProperty("registered_push", true);
        } else if ("push_config".equals(endpoint)) {
            String key = base + "|" + call.params.get("uid");
            JsonArray identifiers = new JsonArray();
            for (String identifier : String.valueOf(call.params.get("identifiers")).split(",")) {
                if (identifier.length() > 0 && !"null".equals(identifier)) {
                    identifiers.add(identifier);
                }
            }
            pushViews.put(key, identifiers);
            String[] registration = pushRegistrations.get(key);
            answer.addProperty("device_id", registration != null ? registration[1] : null);
            answer.addProperty("registered_push", registration != null);
            answer.add("push", identifiers);
        } else if ("get".equals(endpoint)) {
            return view(call, call.viewId, page(call));
        } else if ("parse".equals(endpoint)) {
            parseSource(call);
            return view(call, call.viewId, page(call));
        } else if ("apply".equals(endpoint)) {
            answer = view(call, call.viewId, page(call));
            Map<String, String> application = new TreeMap<>(call.params);
            application.put("app", call.appId);
            for (String part : call.fileNames.keySet()) {
                application.put("file:" + part, call.fileNames.get(part));
            }
            applications.add(application);
            answer.addProperty("success", true);
        } else {
            throw new Failure(404, "unknown endpoint " + endpoint);
        }
        return answer;
    }

    /*
     * ---------------------------------------------------------------------------------------------------
     * Config and views
     * ---------------------------------------------------------------------------------------------------
     */
    private JsonObject config(Call call) throws IOException {
        JsonObject config = load(call.app.get("identifier").getAsString() + "/app.json").getAsJsonObject();
        JsonElement defaults = config.remove("view_defaults");
        int[] order = {0};
        for (Map.Entry<String, JsonElement> entry : config.getAsJsonObject("views").entrySet()) {
            prepareView(entry.getKey(), entry.getValue().getAsJsonObject(), defaults, call.appId, order);
        }
        config.add("apps", cities(false));
        return config;
    }

    private void prepareView(String identifier, JsonObject view, JsonElement defaults, String appId, int[] order) {
        if (!view.has("identifier")) {
            view.addProperty("identifier", identifier);
        }
        if (defaults != null) {
            for (Map.Entry<String, JsonElement> entry : defaults.getAsJsonObject().entrySet()) {
                if (!view.has(entry.getKey())) {
                    view.add(entry.getKey(), entry.getValue());
                }
            }
        }
        if (!view.has("default_order")) {
            view.addProperty("default_order", ++order[0]);
        }
        view.addProperty("url", HOST + "/api/get/" + appId + "/" + identifier + "/");
        if (view.has("children")) {
            for (JsonElement child : view.getAsJsonArray("children")) {
                JsonObject childView = child.getAsJsonObject();
                prepareView(childView.get("identifier").getAsString(), childView, defaults, appId, order);
            }
        }
    }

    private static JsonObject findView(JsonObject views, String identifier) {
        for (Map.Entry<String, JsonElement> entry : views.entrySet()) {
            JsonObject view = entry.getValue().getAsJsonObject();
            if (entry.getKey().equals(identifier) || identifier.equals(text(view, "identifier"))) {
                return view;
            }
            if (view.has("children")) {
                JsonObject children = new JsonObject();
                for (JsonElement child : view.getAsJsonArray("children")) {
                    children.add(text(child.getAsJsonObject(), "identifier"), child);
                }
                JsonObject found = findView(children, identifier);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The answer for one view and page, from its data and what was parsed from its sources. */
    private JsonObject view(Call call, String identifier, int page) throws IOException {
        String base = call.app.get("identifier").getAsString();
        JsonObject view = identifier == null ? null
                : findView(load(base + "/app.json").getAsJsonObject().getAsJsonObject("views"), identifier);
        if (view == null) {
            throw new Failure(404, "unknown view " + identifier);
        }
        String type = text(view, "view_type").toLowerCase();
        String subtype = String.valueOf(text(view, "subview_type")).toLowerCase();
        JsonElement all = load(base + "/views.json");
        JsonObject data = all != null && all.getAsJsonObject().has(identifier) ? all.getAsJsonObject().getAsJsonObject(identifier) : new JsonObject();
        JsonObject answer = new JsonObject();
        if ("vandaag".equals(type)) {
            for (JsonElement subview : data.getAsJsonArray("views")) {
                answer.add(subview.getAsString(), view(call, subview.getAsString(), 0));
            }
            return answer;
        }
        if ("map".equals(type) && "apps".equals(subtype)) {
            answer.add("items", cities(true));
            return answer;
        }
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            answer.add(entry.getKey(), entry.getValue());
        }
        String key = base + "|" + identifier + "|";
        if (parsed.containsKey(key + "items")) {
            JsonArray items = parsed.get(key + "items").getAsJsonArray().deepCopy();
            if (answer.has("items")) {
                items.addAll(answer.getAsJsonArray("items"));
            }
            answer.add("items", items);
        }
        if (answer.has("items")) {
            for (JsonElement item : answer.getAsJsonArray("items")) {
                JsonElement content = parsed.get(key + "content:" + item.getAsJsonObject().get("id"));
                if (content != null) {
                    item.getAsJsonObject().add("content", content);
                }
            }
        }
        for (String part : new String[]{"current", "forecast"}) {
            if (parsed.containsKey(key + part)) {
                answer.add(part, parsed.get(key + part));
            }
        }
        if (PAGED.contains(type)) {
            JsonArray items = answer.has("items") ? answer.getAsJsonArray("items") : new JsonArray();
            JsonArray pageItems = new JsonArray();
            for (int i = page * PAGE_SIZE; i < Math.min(items.size(), (page + 1) * PAGE_SIZE); i++) {
                pageItems.add(items.get(i));
            }
            answer.add("items", pageItems);
            answer.addProperty("page", page);
            answer.addProperty("last_page", (page + 1) * PAGE_SIZE >= items.size());
        }
        return answer;
    }

    /** The cities (apps other than the master app) as AppDataDto, or as CityAppItemDto for map/apps. */
    private JsonArray cities(boolean asItems) throws IOException {
        JsonArray cities = new JsonArray();
        for (JsonElement element : apps()) {
            JsonObject app = element.getAsJsonObject();
            if (!app.has("city")) {
                continue;
            }
            JsonObject city = app.getAsJsonObject("city").deepCopy();
            city.add("identifier", app.get("identifier"));
            if (asItems) {
                city.add("info_text", city.get("description"));
                if (!city.has("screenshots")) {
                    city.add("screenshots", new JsonArray());
                }
            } else {
                city.remove("screenshots");
            }
            cities.add(city);
        }
        return cities;
    }

    /*
     * ---------------------------------------------------------------------------------------------------
     * Uploaded sources
     * ---------------------------------------------------------------------------------------------------
     */
    private void parseSource(Call call) throws Exception {
        if (call.files.isEmpty()) {
            throw new Failure(400, "no file uploaded");
        }
        byte[] file = call.files.values().iterator().next();
        String base = call.app.get("identifier").getAsString();
        String key = base + "|" + call.viewId + "|";
        JsonObject view = findView(load(base + "/app.json").getAsJsonObject().getAsJsonObject("views"), String.valueOf(call.viewId));
        String type = view != null ? text(view, "view_type").toLowerCase() : "";
        if (call.params.containsKey("item")) {
            // An article page: its <article> (or <body>) becomes the item's content
            String html = new String(file, UTF8);
            Matcher article = Pattern.compile("(?is)<article[^>]*>(.*?)</article>").matcher(html);
            Matcher body = Pattern.compile("(?is)<body[^>]*>(.*?)</body>").matcher(html);
            String content = article.find() ? article.group(1).trim() : body.find() ? body.group(1).trim() : html;
            parsed.put(key + "content:" + call.params.get("item"), new JsonPrimitive(content));
        } else if ("nieuws".equals(type)) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(file)).getElementsByTagName("item");
            JsonArray items = new JsonArray();
            for (int i = 0; i < nodes.getLength(); i++) {
                Element node = (Element) nodes.item(i);
                String guid = tag(node, "guid");
                JsonObject item = new JsonObject();
                item.addProperty("id", 5000000L + (guid.hashCode() & 0x7fffffL));
                item.addProperty("guid", guid);
                item.addProperty("title", tag(node, "title"));
                item.addProperty("url", tag(node, "link"));
                item.addProperty("description", tag(node, "description"));
                item.addProperty("category", tag(node, "category"));
                item.addProperty("author", tag(node, "author"));
                item.addProperty("date", ZonedDateTime.parse(tag(node, "pubDate"), DateTimeFormatter.RFC_1123_DATE_TIME)
                        .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
                items.add(item);
            }
            parsed.put(key + "items", items);
        } else if ("weer".equals(type)) {
            JsonObject source = JsonParser.parseString(new String(file, UTF8)).getAsJsonObject();
            if (source.has("list")) {
                JsonArray forecast = new JsonArray();
                for (JsonElement day : source.getAsJsonArray("list")) {
                    forecast.add(weather(source, day.getAsJsonObject()));
                }
                parsed.put(key + "forecast", forecast);
            } else {
                parsed.put(key + "current", weather(source, source));
            }
        } else {
            throw new Failure(400, "view " + call.viewId + " reads no source");
        }
    }

    private static JsonObject weather(JsonObject source, JsonObject entry) {
        String[][] fields = {{"temperature", "temp"}, {"temperature_min", "min"}, {"temperature_max", "max"},
                {"temperature_morning", "morn"}, {"temperature_day", "day"}, {"temperature_evening", "eve"},
                {"temperature_night", "night"}, {"description", "text"}, {"title", "text"}, {"icon", "icon"},
                {"date", "time"}, {"city", "city"}, {"country", "country"}};
        JsonObject weather = new JsonObject();
        for (String[] field : fields) {
            JsonElement value = entry.has(field[1]) ? entry.get(field[1]) : source.get(field[1]);
            if (value != null) {
                weather.add(field[0], value);
            }
        }
        weather.add("guid", weather.get("date"));
        weather.addProperty("id", 7000000L + (String.valueOf(weather.get("date")).hashCode() & 0x7fffffL));
        return weather;
    }

    private static String tag(Element element, String name) {
        NodeList nodes = element.getElementsByTagName(name);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
    }

    /*
     * ---------------------------------------------------------------------------------------------------
     * Requests: fields, app, signature
     * ---------------------------------------------------------------------------------------------------
     */
    private static void readParams(HttpExchange exchange, Call call) throws IOException {
        readForm(exchange.getRequestURI().getRawQuery(), call.params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (contentType.startsWith("multipart/form-data") && boundary.find()) {
            // Parts are split on the boundary; Latin-1 keeps every byte as one char
            String text = new String(body, LATIN1);
            for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
                Matcher name = Pattern.compile("(?i)name=\"([^\"]*)\"").matcher(headers);
                Matcher fileName = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                if (fileName.find()) {
                    call.files.put(name.group(1), content.getBytes(LATIN1));
                    call.fileNames.put(name.group(1), fileName.group(1));
                } else {
                    call.params.put(name.group(1), new String(content.getBytes(LATIN1), UTF8));
                }
            }
        } else {
            readForm(new String(body, UTF8), call.params);
        }
    }

    private static void readForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int split = pair.indexOf('=');
            String key = URLDecoder.decode(split < 0 ? pair : pair.substring(0, split), "UTF-8");
            params.put(key, split < 0 ? "" : URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
        }
    }

    /** Finds the app (or language app) named in the path and the language asked for. */
    private void findApp(Call call) throws IOException {
        for (JsonElement element : apps()) {
            for (JsonElement entry : element.getAsJsonObject().getAsJsonArray("languages")) {
                call.languages.add(text(entry.getAsJsonObject(), "language"));
            }
        }
        for (JsonElement element : apps()) {
            JsonObject app = element.getAsJsonObject();
            String pathLanguage = null;
            call.fallback = null;
            for (JsonElement entry : app.getAsJsonArray("languages")) {
                JsonObject languageApp = entry.getAsJsonObject();
                if (call.appId.equals(text(languageApp, "identifier"))) {
                    pathLanguage = text(languageApp, "language");
                }
                if (call.fallback == null || languageApp.get("is_default").getAsBoolean()) {
                    call.fallback = text(languageApp, "language");
                }
            }
            if (call.appId.equals(text(app, "identifier")) || pathLanguage != null) {
                call.app = app;
                String asked = call.params.get("language");
                call.language = call.languages.contains(asked) ? asked : pathLanguage != null ? pathLanguage : call.fallback;
                return;
            }
        }
        throw new Failure(404, "unknown app " + call.appId);
    }

    /** The key must be one of the apps' keys (a build keeps its key for every city it opens) and the hash must match. */
    private void checkSignature(Call call) throws Exception {
        JsonObject keyApp = null;
        for (JsonElement element : apps()) {
            if (element.getAsJsonObject().get("key").getAsString().equals(call.params.get("api_key"))) {
                keyApp = element.getAsJsonObject();
            }
        }
        if (keyApp == null) {
            throw new Failure(403, "unknown api_key");
        }
        StringBuilder signed = new StringBuilder(HOST + call.path + "_api_secret:" + text(keyApp, "secret"));
        for (String key : new TreeSet<>(call.params.keySet())) {
            if (!UNSIGNED.contains(key)) {
                signed.append('_').append(key).append(':').append(call.params.get(key));
            }
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(signed.toString().getBytes(UTF8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        if (!hex.toString().equals(call.params.get("hash"))) {
            throw new Failure(403, "wrong hash");
        }
    }

    private static int page(Call call) {
        try {
            return Math.max(0, Integer.parseInt(call.params.get("page")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /*
     * ---------------------------------------------------------------------------------------------------
     * Output: texts in the asked language, absolute urls, dates relative to today, image sizes
     * ---------------------------------------------------------------------------------------------------
     */
    private JsonElement finish(JsonElement element, Call call) throws IOException {
        if (element == null || element.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(finish(item, call));
            }
            return array;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.size() > 0 && call.languages.containsAll(object.keySet())) {
                // one text per language
                JsonElement text = object.has(call.language) ? object.get(call.language) : object.get(call.fallback);
                return finish(text != null ? text : object.entrySet().iterator().next().getValue(), call);
            }
            JsonObject result = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                result.add(entry.getKey(), finish(entry.getValue(), call));
            }
            JsonElement image = result.get("image");
            if (image != null && image.isJsonPrimitive() && image.getAsString().startsWith(HOST + "/images/") && !result.has("image_width")) {
                byte[] png = read(image.getAsString().substring(HOST.length() + 1));
                if (png != null && png.length > 24) {
                    int width = ((png[16] & 0xff) << 24) | ((png[17] & 0xff) << 16) | ((png[18] & 0xff) << 8) | (png[19] & 0xff);
                    int height = ((png[20] & 0xff) << 24) | ((png[21] & 0xff) << 16) | ((png[22] & 0xff) << 8) | (png[23] & 0xff);
                    result.addProperty("image_width", width);
                    result.addProperty("image_height", height);
                    result.add("thumbnail", image);
                    result.addProperty("thumbnail_width", width);
                    result.addProperty("thumbnail_height", height);
                }
            }
            return result;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (!primitive.isString()) {
            return primitive;
        }
        String value = primitive.getAsString().replace("{app}", call.appId);
        Matcher day = DAY.matcher(value);
        if (day.matches()) {
            LocalDate date = LocalDate.now().plusDays(day.group(1) != null ? Integer.parseInt(day.group(1)) : 0);
            ZonedDateTime time = date.atStartOfDay(ZoneId.systemDefault());
            if (day.group(2) != null) {
                time = time.withHour(Integer.parseInt(day.group(2))).withMinute(Integer.parseInt(day.group(3)));
            }
            return new JsonPrimitive(time.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        }
        for (String prefix : ABSOLUTE) {
            if (value.startsWith(prefix)) {
                return new JsonPrimitive(HOST + value);
            }
        }
        return new JsonPrimitive(value);
    }

    /*
     * ---------------------------------------------------------------------------------------------------
     * Data files and HTTP
     * ---------------------------------------------------------------------------------------------------
     */
    private JsonArray apps() throws IOException {
        return load("apps.json").getAsJsonObject().getAsJsonArray("apps");
    }

    private static JsonElement load(String name) throws IOException {
        byte[] data = read(name);
        return data != null ? JsonParser.parseString(new String(data, UTF8)) : null;
    }

    /** A data file: content.data/name where set, else the classpath resource stubs/server/name, else stubs/data/server/name. */
    private static byte[] read(String name) throws IOException {
        String folder = System.getProperty("content.data");
        InputStream in = folder != null && new File(folder, name).isFile() ? new FileInputStream(new File(folder, name))
                : ContentServer.class.getClassLoader().getResourceAsStream("stubs/server/" + name);
        if (in == null) {
            File file = new File("stubs/data/server/" + name);
            if (!file.isFile()) {
                return null;
            }
            in = new FileInputStream(file);
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && !value.isJsonNull() ? value.getAsString() : null;
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        } else if (path.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (path.endsWith(".xml")) {
            return "application/rss+xml; charset=utf-8";
        } else if (path.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
