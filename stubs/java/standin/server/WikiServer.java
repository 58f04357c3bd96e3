/*
 * Serves imitation wiki API, item-repo zip and image responses on the loopback address, rereading
 * the data folder on each request so that edited files show up without a restart. start must run
 * before pointTheModHere or stop, because both use the server it creates.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jsoup.Jsoup;

/**
 * Stand-in for the three outside servers the mod talks to: the Fandom MediaWiki API ({@code /api.php}:
 * parse, query, opensearch and full-text search), the NEU item repo zip (any path ending in
 * {@code .zip}) and the wiki's images ({@code /images/<file>/...}). Everything is computed from the
 * files under its data folder: {@code wiki/pages/<Title>.html} (a page holding
 * {@code #REDIRECT [[Target]]} is a redirect; {@code {{server}}} in a page stands for this server),
 * {@code wiki/images/} and {@code neu/items/<ID>.json}.
 *
 * <p>Run: {@code WikiServer <port> [data folder, default stubs]}.
 */
public final class WikiServer {
    private static final Pattern REDIRECT = Pattern.compile("^#REDIRECT \\[\\[(.+?)]]");
    private static final Gson GSON = new Gson();
    private final Path data;
    private HttpServer http;

    public WikiServer(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        WikiServer server = new WikiServer(Path.of(args.length > 1 ? args[1] : "stubs"));
        System.out.println("stand-in wiki server on http://127.0.0.1:" + server.start(Integer.parseInt(args[0])));
    }

    /** Starts on that port of this machine (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Points the mod's settings at this server (before the mod's classes first read them). */
    public void pointTheModHere() {
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        System.setProperty("skybook.wikiApi", base + "/api.php");
        System.setProperty("skybook.neuRepoZip", base + "/neu/master.zip");
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/api.php")) {
                String base = "http://" + ex.getRequestHeaders().getFirst("Host");
                send(ex, 200, "application/json", api(q, base).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".zip")) {
                byte[] zip = neuZip();
                String etag = '"' + sha1(zip) + '"';
                ex.getResponseHeaders().set("ETag", etag);
                if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) send(ex, 304, null, null);
                else send(ex, 200, "application/zip", zip);
            } else if (path.startsWith("/images/") && Files.isRegularFile(image(path))) {
                send(ex, 200, Files.probeContentType(image(path)), Files.readAllBytes(image(path)));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private String api(Map<String, String> q, String base) throws IOException {
        Map<String, String> pages = pages();
        String action = q.getOrDefault("action", "");
        if (action.equals("opensearch")) {
            String prefix = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
            JsonArray titles = new JsonArray();
            pages.keySet().stream().filter(t -> !isRedirect(pages, t) && t.toLowerCase(Locale.ROOT).startsWith(prefix))
                    .limit(Long.parseLong(q.getOrDefault("limit", "10"))).forEach(titles::add);
            // The description and URL arrays are always empty here, whereas MediaWiki's opensearch
            // fills the URL array with a link to each title.
            return GSON.toJson(List.of(q.getOrDefault("search", ""), titles, List.of(), List.of()));
        }
        JsonObject root = new JsonObject();
        if (action.equals("query") && q.containsKey("srsearch")) {
            JsonArray hits = new JsonArray();
            search(pages, q.get("srsearch")).stream().limit(Long.parseLong(q.getOrDefault("srlimit", "10")))
                    .forEach(t -> hits.add(GSON.toJsonTree(Map.of("ns", 0, "title", t))));
            root.add("query", GSON.toJsonTree(Map.of("search", hits)));
        } else if (action.equals("query")) {
            String title = resolve(pages, q.getOrDefault("titles", ""));
            JsonObject page = new JsonObject();
            page.addProperty("ns", 0);
            page.addProperty("title", title);
            if (title.isEmpty()) page.addProperty("invalid", true);
            else if (!pages.containsKey(title)) page.addProperty("missing", true);
            JsonArray list = new JsonArray();
            list.add(page);
            root.add("query", GSON.toJsonTree(Map.of("pages", list)));
        } else if (action.equals("parse")) {
            String title = resolve(pages, q.getOrDefault("page", ""));
            if (title.isEmpty()) return error("invalidtitle");
            if (!pages.containsKey(title)) return error("missingtitle");
            String html = pages.get(title).replace("{{server}}", base);
            JsonObject parse = new JsonObject();
            parse.addProperty("title", title);
            // MediaWiki's revid is a revision number, but here it comes from the HTML's hash, so
            // it changes only when the page text does.
            parse.addProperty("revid", Integer.toUnsignedLong(html.hashCode()));
            parse.addProperty("displaytitle", "<span class=\"mw-page-title-main\">" + title + "</span>");
            parse.addProperty("text", html);
            root.add("parse", parse);
        } else {
            return error("badvalue");
        }
        return root.toString();
    }

    /** Titles whose page holds every word of the search, most hits first (a title hit counts ten). */
    private static List<String> search(Map<String, String> pages, String words) {
        Map<String, Integer> score = new LinkedHashMap<>();
        for (Map.Entry<String, String> page : pages.entrySet()) {
            if (isRedirect(pages, page.getKey())) continue;
            String title = page.getKey().toLowerCase(Locale.ROOT);
            String text = Jsoup.parse(page.getValue()).text().toLowerCase(Locale.ROOT);
            int total = 0;
            for (String word : words.toLowerCase(Locale.ROOT).split("\\s+")) {
                int hits = count(text, word) + 10 * count(title, word);
                if (hits == 0) {
                    total = 0;
                    break;
                }
                total += hits;
            }
            if (total > 0) score.put(page.getKey(), total);
        }
        return score.keySet().stream().sorted(Comparator.comparing(score::get).reversed()).toList();
    }

    private static int count(String text, String word) {
        int n = 0;
        for (int i = text.indexOf(word); i >= 0 && !word.isEmpty(); i = text.indexOf(word, i + 1)) n++;
        return n;
    }

    /** MediaWiki's title normalisation, then one redirect; empty for an invalid title. */
    private static String resolve(Map<String, String> pages, String raw) {
        String title = raw.replace('_', ' ').trim().replaceAll(" +", " ");
        if (title.isEmpty() || title.matches(".*[#<>\\[\\]|{}].*")) return "";
        title = title.substring(0, 1).toUpperCase(Locale.ROOT) + title.substring(1);
        // The redirect is followed even when the request has no redirects parameter, whereas
        // MediaWiki's query and parse follow one only when that parameter is given.
        Matcher redirect = REDIRECT.matcher(pages.getOrDefault(title, ""));
        return redirect.find() ? redirect.group(1) : title;
    }

    private static boolean isRedirect(Map<String, String> pages, String title) {
        return REDIRECT.matcher(pages.get(title)).find();
    }

    private static String error(String code) {
        // The error holds only a code, whereas MediaWiki also adds an info text.
        return GSON.toJson(Map.of("error", Map.of("code", code)));
    }

    private Map<String, String> pages() throws IOException {
        Map<String, String> pages = new TreeMap<>();
        try (Stream<Path> files = Files.list(data.resolve("wiki/pages"))) {
            for (Path f : files.toList()) {
                String name = f.getFileName().toString();
                pages.put(name.substring(0, name.length() - 5).replace('_', ' '), Files.readString(f));
            }
        }
        return pages;
    }

    private Path image(String path) {
        return data.resolve("wiki/images").resolve(path.substring("/images/".length()).split("/")[0]);
    }

    /** The NEU repo as its archive is laid out: one top folder holding items/<ID>.json. */
    private byte[] neuZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> items = Files.list(data.resolve("neu/items"))) {
            for (String dir : List.of("NotEnoughUpdates-REPO-master/", "NotEnoughUpdates-REPO-master/items/")) {
                zip.putNextEntry(entry(dir));
                zip.closeEntry();
            }
            for (Path item : items.sorted().toList()) {
                zip.putNextEntry(entry("NotEnoughUpdates-REPO-master/items/" + item.getFileName()));
                zip.write(Files.readAllBytes(item));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static ZipEntry entry(String name) {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0); // the same files give the same zip, and so the same ETag
        return entry;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String sha1(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
