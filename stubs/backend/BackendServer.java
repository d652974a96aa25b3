/*
 * Routes each HTTPS request by its Host header (port stripped) plus path to one answer builder,
 * after first checking that call's failure property; json, file and send turn a null answer into a
 * 404, and any RuntimeException in a builder becomes a 500 with no body. Most builders reread
 * their seed file on every call, so edits to the data apply without a restart. The phrase list,
 * however, is parsed once in start() and then shared: like() changes its likeUsers and likeCount
 * in place, and like(), phrasePage() and randomPhrase() all lock on the class. The GIF maker draws
 * frames over a template's cover and keeps the bytes in madeGifs under a counter-based id. It
 * answers only with the path, which a later made/ request reads back.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend hosts (app-host.example, api.service.example, api.example,
 * gif-list.example, sample-cdn.example, files.sample-cdn.example, emoji-api.example): one HTTPS
 * server on 127.0.0.1:443 that tells the calls apart by Host header and path, and computes every
 * answer from the seed data in stubs/backend/data/ (read relative to the working directory).
 * stubs/hosts points the hosts here and stubs/backend.p12 (password textemoji) holds the key and
 * the self-signed certificate the clients trust. Likes and made GIFs live for the server's life.
 * A test makes one call fail by setting the System property FAIL + call (host + path) to "500" (an
 * error page), "empty" (a 200 with no body) or "drop" (the connection closes unanswered).
 */
public class BackendServer {
    private static final String DATA = "stubs/backend/data/";
    private static final String FILES = "https://files.sample-cdn.example/";
    /** Set once a server runs in this JVM; a System property, since several class loaders may load this class. */
    private static final String STARTED = "backend.BackendServer.started";
    public static final String FAIL = "backend.BackendServer.fail:";
    private static final List<String> CLS_TYPES = Arrays.asList("oriClsList", "bgClsList", "stickerClsList");

    private static final Random random = new Random();
    private static final Map<String, byte[]> madeGifs = new ConcurrentHashMap<>();
    private static final AtomicInteger madeIds = new AtomicInteger();
    private static JsonArray phrases;

    /**
     * Starts the server once per JVM. A port already taken counts as "already serving". Its
     * threads are daemons, so it never holds the JVM open.
     */
    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        try {
            phrases = read("phrases.json").getAsJsonArray();
            char[] password = "textemoji".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/backend.p12")) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", BackendServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes the daemon mark of the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (BindException e) {
            // Another JVM serves on 443 already.
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty(STARTED, "true");
    }

    /**
     * Starts the server by hand and keeps running.
     */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend serving on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String call = host + path;
        String fail = System.getProperty(FAIL + call);
        try {
            if ("500".equals(fail)) {
                byte[] page = "<html><body>500 Internal Server Error</body></html>".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, page.length);
                ex.getResponseBody().write(page);
            } else if ("empty".equals(fail)) {
                ex.sendResponseHeaders(200, -1);
            } else if ("drop".equals(fail)) {
                return;
            } else if (call.equals("app-host.example/textemojiApi/update_check")) {
                json(ex, read("update.json"));
            } else if (call.equals("app-host.example/textemojiApi/getImageJson")) {
                json(ex, categories(q.get("type")));
            } else if (call.equals("app-host.example/textemojiApi/imageList")) {
                json(ex, images(q.get("type"), q.get("cid")));
            } else if (call.equals("app-host.example/textemojiApi/fontList")) {
                json(ex, read("fonts.json"));
            } else if (call.startsWith("app-host.example/textemojiApi/fonts/")) {
                file(ex, DATA + "fonts/" + path.substring("/textemojiApi/fonts/".length()));
            } else if (call.equals("api.service.example/waApi/text/random")) {
                json(ex, randomPhrase());
            } else if (call.equals("gif-list.example/gifmaker/gif.json")) {
                json(ex, gifTemplates());
            } else if (call.startsWith("gif-list.example/gifmaker/") && path.endsWith("/cover.png")) {
                file(ex, DATA + "gif/" + path.substring("/gifmaker/".length()));
            } else if (call.startsWith("gif-list.example/gifmaker/") && path.endsWith("/test.gif")) {
                JsonObject template = gifTemplate(path.split("/")[2]);
                send(ex, "image/gif", template == null ? null : makeGif(template, strings(template.getAsJsonArray("example"))));
            } else if (call.equals("api.example/gifmaker/api.php")) {
                json(ex, makeGif(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8))));
            } else if (call.startsWith("api.example/gifmaker/made/")) {
                send(ex, "image/gif", madeGifs.get(path.substring("/gifmaker/made/".length())));
            } else if (call.equals("sample-cdn.example/gifmaker/emojires.json")) {
                json(ex, emojiPacks());
            } else if (call.startsWith("files.sample-cdn.example/images/") || call.startsWith("files.sample-cdn.example/emojipics/")) {
                file(ex, DATA + path.substring(1));
            } else if (call.equals("emoji-api.example/emojiApi/albumListV2")) {
                json(ex, albumPage(intParam(q, "page", 1), intParam(q, "size", 15)));
            } else if (call.equals("emoji-api.example/emojiApi/bqbList")) {
                json(ex, albumImages(q.get("aid")));
            } else if (call.equals("api.example/textemojiApi/phlist")) {
                json(ex, phrasePage(intParam(q, "page", 1), intParam(q, "size", 10), q.get("sort")));
            } else if (call.equals("api.example/textemojiApi/likeph")) {
                json(ex, like(q.get("tid"), q.get("uid"), q.get("action")));
            } else {
                send(ex, null, null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    // ---------------- answers ----------------

    /** [{objectId, name, order, type}] of one category type; type is 0, 1 or 2 by CLS_TYPES. */
    private static JsonArray categories(String type) throws IOException {
        JsonArray list = read("categories.json").getAsJsonObject().getAsJsonArray(type);
        if (list == null) {
            return null;
        }
        JsonArray answer = new JsonArray();
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.remove("images");
            c.addProperty("type", CLS_TYPES.indexOf(type));
            answer.add(c);
        }
        return answer;
    }

    /** [{url, cls}] of one category's images. */
    private static JsonArray images(String type, String cid) throws IOException {
        JsonObject c = find(read("categories.json").getAsJsonObject().getAsJsonArray(type), "objectId", cid);
        if (c == null) {
            return null;
        }
        JsonArray answer = new JsonArray();
        for (String f : strings(c.getAsJsonArray("images"))) {
            JsonObject image = new JsonObject();
            image.addProperty("url", FILES + "images/" + f);
            image.addProperty("cls", cid);
            answer.add(image);
        }
        return answer;
    }

    private static synchronized JsonObject randomPhrase() {
        JsonObject answer = new JsonObject();
        answer.add("content", phrases.get(random.nextInt(phrases.size())).getAsJsonObject().get("content"));
        return answer;
    }

    /** [{name, cover, testPic, dir, example}]; the test picture is the GIF its example sentences make. */
    private static JsonArray gifTemplates() throws IOException {
        JsonArray list = read("gif.json").getAsJsonArray();
        for (JsonElement e : list) {
            JsonObject template = e.getAsJsonObject();
            String base = "https://gif-list.example/gifmaker/" + template.get("dir").getAsString();
            template.addProperty("cover", base + "/cover.png");
            template.addProperty("testPic", base + "/test.gif");
        }
        return list;
    }

    private static JsonObject gifTemplate(String dir) throws IOException {
        return find(read("gif.json").getAsJsonArray(), "dir", dir);
    }

    /** The maker: form type (a template dir) and data {"0": s0, "1": s1, ...}; answers {"path": ...}. */
    private static JsonObject makeGif(Map<String, String> form) throws IOException {
        JsonObject template = gifTemplate(form.get("type"));
        if (template == null) {
            return null;
        }
        JsonObject data = JsonParser.parseString(form.get("data")).getAsJsonObject();
        List<String> sentences = new ArrayList<>();
        for (int i = 0; data.has("" + i); i++) {
            sentences.add(data.get("" + i).getAsString());
        }
        String id = madeIds.incrementAndGet() + ".gif";
        madeGifs.put(id, makeGif(template, sentences));
        JsonObject answer = new JsonObject();
        answer.addProperty("path", "/made/" + id);
        return answer;
    }

    /** A looping 120x60 GIF, one frame a sentence: the template's cover with the sentence on it. */
    private static byte[] makeGif(JsonObject template, List<String> sentences) throws IOException {
        BufferedImage cover = ImageIO.read(new File(DATA + "gif/" + template.get("dir").getAsString() + "/cover.png"));
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        writer.setOutput(ios);
        writer.prepareWriteSequence(null);
        for (int i = 0; i < sentences.size(); i++) {
            BufferedImage frame = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = frame.createGraphics();
            g.drawImage(cover, 0, 0, 120, 60, null);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
            g.drawString(sentences.get(i), 4, 52);
            g.dispose();

            IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
            String format = meta.getNativeMetadataFormatName();
            IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
            IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
            control.setAttribute("disposalMethod", "none");
            control.setAttribute("userInputFlag", "FALSE");
            control.setAttribute("transparentColorFlag", "FALSE");
            control.setAttribute("delayTime", "100");
            control.setAttribute("transparentColorIndex", "0");
            root.appendChild(control);
            if (i == 0) {
                IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
                loop.setAttribute("applicationID", "NETSCAPE");
                loop.setAttribute("authenticationCode", "2.0");
                loop.setUserObject(new byte[]{1, 0, 0});
                IIOMetadataNode extensions = new IIOMetadataNode("ApplicationExtensions");
                extensions.appendChild(loop);
                root.appendChild(extensions);
            }
            meta.setFromTree(format, root);
            writer.writeToSequence(new IIOImage(frame, null, meta), null);
        }
        writer.endWriteSequence();
        ios.close();
        return out.toByteArray();
    }

    /** [{name, dir, count, files}] from the folders under emojipics/. */
    private static JsonArray emojiPacks() throws IOException {
        JsonArray list = read("emojires.json").getAsJsonArray();
        for (JsonElement e : list) {
            JsonObject pack = e.getAsJsonObject();
            String[] files = new File(DATA + "emojipics/" + pack.get("dir").getAsString()).list();
            Arrays.sort(files);
            JsonArray names = new JsonArray();
            for (String f : files) {
                names.add(f);
            }
            pack.addProperty("count", files.length);
            pack.add("files", names);
        }
        return list;
    }

    /** A page (1-based) of [{_id, name, createTime, imgList}], newest createTime first. */
    private static JsonArray albumPage(int page, int size) throws IOException {
        List<JsonObject> albums = objects(read("albums.json").getAsJsonArray());
        albums.sort(Comparator.comparing((JsonObject a) -> a.get("createTime").getAsString()).reversed());
        JsonArray answer = new JsonArray();
        for (JsonObject album : page(albums, page, size)) {
            JsonArray urls = new JsonArray();
            for (String f : strings(album.getAsJsonArray("images"))) {
                urls.add(FILES + "images/" + f);
            }
            album.remove("images");
            album.add("imgList", urls);
            answer.add(album);
        }
        return answer;
    }

    /** [{url}] of one album's images. */
    private static JsonArray albumImages(String aid) throws IOException {
        JsonObject album = find(read("albums.json").getAsJsonArray(), "_id", aid);
        if (album == null) {
            return null;
        }
        JsonArray answer = new JsonArray();
        for (String f : strings(album.getAsJsonArray("images"))) {
            JsonObject image = new JsonObject();
            image.addProperty("url", FILES + "images/" + f);
            answer.add(image);
        }
        return answer;
    }

    /** A page (1-based) of phrases: by likeCount (most liked, then newest, first) or else newest first. */
    private static synchronized JsonArray phrasePage(int page, int size, String sort) {
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject p) -> p.get("createdAt").getAsString()).reversed();
        Comparator<JsonObject> order = newest;
        if ("likeCount".equals(sort)) {
            order = Comparator.comparing((JsonObject p) -> p.get("likeCount").getAsInt()).reversed().thenComparing(newest);
        }
        List<JsonObject> list = objects(phrases.deepCopy());
        list.sort(order);
        JsonArray answer = new JsonArray();
        for (JsonObject p : page(list, page, size)) {
            answer.add(p);
        }
        return answer;
    }

    /** action 1 adds uid to the phrase's likeUsers, 0 removes it; likeCount follows. Answers the phrase. */
    private static synchronized JsonObject like(String tid, String uid, String action) {
        JsonObject phrase = find(phrases, "_id", tid);
        if (phrase == null) {
            return null;
        }
        JsonArray users = phrase.getAsJsonArray("likeUsers");
        JsonPrimitive user = new JsonPrimitive(uid);
        if ("1".equals(action) && !users.contains(user)) {
            users.add(user);
        } else if ("0".equals(action)) {
            users.remove(user);
        }
        phrase.addProperty("likeCount", users.size());
        return phrase.deepCopy();
    }

    // ---------------- helpers ----------------

    private static JsonElement read(String name) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(DATA + name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        if (list == null) {
            return null;
        }
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsString());
        }
        return list;
    }

    /** Items (page - 1) * size up to page * size; empty past the end. */
    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.min((page - 1) * size, list.size());
        return list.subList(from, Math.min(from + size, list.size()));
    }

    private static int intParam(Map<String, String> q, String key, int fallback) {
        return q.containsKey(key) ? Integer.parseInt(q.get(key)) : fallback;
    }

    /** Query or form fields; a part without '=' (e.g. Picasso's thumbnail suffix) gets "". */
    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String part : raw.split("&")) {
            String[] kv = part.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, JsonElement answer) throws IOException {
        send(ex, "application/json; charset=utf-8", answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange ex, String path) throws IOException {
        File f = new File(path);
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "font/ttf";
        send(ex, type, f.isFile() ? Files.readAllBytes(f.toPath()) : null);
    }

    /** Sends the body, or 404 when there is none. */
    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
