// Local stand-in for the app's remote servers (config, watermark parse, music, film search, video CDN),
// used by the app's tests and by hand (main). Listens on 127.0.0.1 only and fetches loopback pages only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final Pattern VIDEO = Pattern.compile("<video\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern AUDIO = Pattern.compile("<audio\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern MP3 = Pattern.compile("https?://[^\\s\"'<>]*?\\.mp3\\b", Pattern.CASE_INSENSITIVE);
    private static final String JSON = "application/json; charset=utf-8";
    private static final String API = "/api/vatfs/resource_site_collect/";

    private final HttpServer server;
    private final ExecutorService pool;
    private final File docRoot;
    private final File dataDir;
    private volatile boolean configDown;

    private StubServer(HttpServer server, File docRoot, File dataDir) {
        this.server = server;
        this.docRoot = docRoot;
        this.dataDir = dataDir;
        // Several threads: the parse services fetch pages from this same server.
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the first free port 8000-8999; data files (config.json, catalogue.json) come from stubs/data. */
    public static StubServer start(File docRoot) throws IOException {
        return start(docRoot, new File("stubs/data"), 8000, 8999);
    }

    /** As start(docRoot), with data files from dataDir and the first free port of from..to. */
    public static StubServer start(File docRoot, File dataDir, int from, int to) throws IOException {
        for (int p = from; p <= to; p++) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), p), 0);
                return new StubServer(s, docRoot, dataDir);
            } catch (BindException e) {
                // taken: try the next port
            }
        }
        throw new IOException("no free port in " + from + "-" + to);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** While true, the config service answers 404. */
    public void setConfigDown(boolean down) {
        configDown = down;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Usage: StubServer [port]; serves stubs/data/www with data from stubs/data until killed. */
    public static void main(String[] args) throws Exception {
        int from = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        int to = args.length > 0 ? from : 8999;
        StubServer s = start(new File("stubs/data/www"), new File("stubs/data"), from, to);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/getwatermarkinfo.php")) {
                config(ex, q.get("version"));
            } else if (path.equals("/youku/watermark/jx.php")) {
                String page = signOk(q) ? fetchLoopback(q.get("url")) : null;
                String src = page == null ? null : firstGroup(VIDEO, page);
                send(ex, 200, JSON, src == null ? "{\"code\":\"0\"}"
                        : "{\"code\":\"1\",\"url\":" + quote(src.replace("playwm", "play")) + "}");
            } else if (path.equals("/bgm/dym.php")) {
                String page = signOk(q) ? fetchLoopback(q.get("url")) : null;
                String src = page == null ? null : firstGroup(AUDIO, page);
                if (src == null && page != null) {
                    Matcher m = MP3.matcher(page);
                    src = m.find() ? m.group() : null;
                }
                send(ex, 200, JSON, src == null ? "{\"code\":\"0\"}"
                        : "{\"code\":\"1\",\"music_url\":" + quote(src) + "}");
            } else if (path.equals(API + "search")) {
                search(ex, q.get("kw"));
            } else if (path.equals(API + "getVDetail")) {
                Map<?, ?> e = findVid(q.get("vid"));
                Object play = e == null ? null : e.get("playUrl");
                send(ex, 200, JSON, "{\"data\":{\"playUrl\":" + toJson(play instanceof Map ? play : new HashMap<>()) + "}}");
            } else if (path.equals("/redirect") && q.get("to") != null) {
                ex.getResponseHeaders().set("Location", q.get("to"));
                ex.sendResponseHeaders(302, -1);
            } else if (path.startsWith("/files/")) {
                file(ex, path.substring("/files/".length()));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ex.getResponseCode() == -1) {
                send(ex, 500, "text/plain; charset=utf-8", "error: " + e);
            }
        } finally {
            ex.close();
        }
    }

    private void config(HttpExchange ex, String version) throws IOException {
        if (configDown) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        Object row = ((Map<?, ?>) readData("config.json")).get(version);
        send(ex, 200, JSON, row instanceof Map ? "[" + toJson(row) + "]" : "[]");
    }

    private void search(HttpExchange ex, String kw) throws IOException {
        StringBuilder sb = new StringBuilder("{\"data\":{\"data\":[");
        for (Object o : (List<?>) readData("catalogue.json")) {
            Map<?, ?> e = (Map<?, ?>) o;
            if (kw != null && String.valueOf(e.get("name")).contains(kw)) {
                Map<String, Object> hit = new LinkedHashMap<>();
                for (String k : new String[] {"name", "label", "vid", "pic"}) {
                    hit.put(k, e.get(k));
                }
                sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(toJson(hit));
            }
        }
        send(ex, 200, JSON, sb.append("]}}").toString());
    }

    private Map<?, ?> findVid(String vid) throws IOException {
        for (Object o : (List<?>) readData("catalogue.json")) {
            if (((Map<?, ?>) o).get("vid").equals(vid)) {
                return (Map<?, ?>) o;
            }
        }
        return null;
    }

    private void file(HttpExchange ex, String rel) throws IOException {
        for (String part : rel.split("[/\\\\]")) {
            if (part.equals("..")) {
                send(ex, 403, "text/plain; charset=utf-8", "forbidden");
                return;
            }
        }
        File f = new File(docRoot, rel);
        if (!f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        String name = f.getName().toLowerCase();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        byte[] body = Files.readAllBytes(f.toPath());
        if (ext.equals("html")) {
            body = withBase(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        }
        String[][] types = {{"html", "text/html; charset=utf-8"}, {"mp4", "video/mp4"}, {"mp3", "audio/mpeg"},
            {"m3u8", "application/vnd.apple.mpegurl"}, {"ts", "video/mp2t"}, {"png", "image/png"}};
        String type = "application/octet-stream";
        for (String[] t : types) {
            if (t[0].equals(ext)) {
                type = t[1];
            }
        }
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (range.matches() && Long.parseLong(range.group(1)) < body.length) {
            int from = Integer.parseInt(range.group(1));
            int to = range.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(range.group(2)), body.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            send(ex, 206, type, Arrays.copyOfRange(body, from, to + 1));
            return;
        }
        send(ex, 200, type, body);
    }

    private String withBase(String s) {
        return s.replace("{base}", baseUrl());
    }

    private Object readData(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return new Parser(withBase(text)).value();
    }

    private static boolean signOk(Map<String, String> q) {
        String time = q.get("time");
        String sign = q.get("sign");
        return time != null && sign != null && md5(time + "watermark").equalsIgnoreCase(sign);
    }

    /** Body of a 127.0.0.1/localhost http page (following up to 5 loopback redirects), or null. */
    private static String fetchLoopback(String address) {
        try {
            URL url = new URL(address);
            for (int hop = 0; hop < 6; hop++) {
                String host = url.getHost();
                if (!url.getProtocol().equals("http") || !(host.equals("127.0.0.1") || host.equalsIgnoreCase("localhost"))) {
                    return null;
                }
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setInstanceFollowRedirects(false);
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                int code = c.getResponseCode();
                if (code / 100 == 3 && c.getHeaderField("Location") != null) {
                    url = new URL(url, c.getHeaderField("Location"));
                    c.disconnect();
                    continue;
                }
                if (code != 200) {
                    return null;
                }
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    byte[] b = new byte[8192];
                    for (int r; (r = in.read(b)) != -1 && buf.size() < (1 << 20); ) {
                        buf.write(b, 0, r);
                    }
                }
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // bad address or fetch failed: no page
        }
        return null;
    }

    private static String firstGroup(Pattern p, String text) {
        Matcher m = p.matcher(text);
        return m.find() ? m.group(1).replace("&amp;", "&") : null;
    }

    /** Query values URL-decoded; a value that does not decode is kept raw. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception e) {
                    // keep raw
                }
                q.putIfAbsent(k, v);
            }
        }
        return q;
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** JSON text of a Map, List or (any other value as) string; non-ASCII is written as \\uXXXX. */
    private static String toJson(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(quote(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            sb.append('[');
            for (Object v : (List<?>) o) {
                sb.append(sb.length() > 1 ? "," : "").append(toJson(v));
            }
            return sb.append(']').toString();
        }
        return quote(String.valueOf(o));
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** Tiny JSON reader for the data files: objects, arrays, strings; other values kept as their text. */
    private static final class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (more('}')) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                }
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (more(']')) {
                    l.add(value());
                }
                return l;
            }
            if (c == '"') {
                return string();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            return s.substring(start, i);
        }

        /** Before each member: false (and consumed) at the closing char, else skips a ',' if any. */
        private boolean more(char close) {
            ws();
            if (s.charAt(i) == close) {
                i++;
                return false;
            }
            if (s.charAt(i) == ',') {
                i++;
            }
            return true;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else {
                        int k = "bfnrt".indexOf(c);
                        c = k < 0 ? c : "\b\f\n\r\t".charAt(k);
                    }
                }
                sb.append(c);
            }
            return sb.toString();
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected '" + c + "' at " + (i - 1));
            }
        }

        private void ws() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}
