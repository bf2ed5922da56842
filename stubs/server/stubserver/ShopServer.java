/*
 * Stand-in for the shop's backend, which can't be had: a small working server on this machine's
 * loopback, written from the app's callers (net/HttpCommunicator, protocol/ProtocolParse,
 * service/SocketService). One HTTP port serves every *.php protocol, the push host's
 * /getmessage.php, the update check, the apk download, pictures, the products' detail pages
 * (/more/) and the billing gateway's notify call /paynotify.php; one socket port serves
 * SocketService's push protocol. State lives in memory and is seeded from stubs/data/shop.json.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShopServer {
    /** The two exact bodies ProtocolParse turns into ParameterException (91) and ServerResponseException (92). */
    static final String BAD_PARAM = "{\"status\":1,\"reason\":91}";
    static final String SERVER_ERROR = "{\"status\":1,\"reason\":92}";

    private final HttpServer http;
    private final ServerSocket push;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    private final Shop shop;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();

    interface Handler {
        Object on(Req r) throws Exception;
    }

    /** Thrown by a handler for a missing or malformed form field: answered with {@link #BAD_PARAM}. */
    static final class Bad extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Bad(String field) {
            super(field);
        }
    }

    private ShopServer(int httpPort, int socketPort) throws IOException {
        shop = new Shop(Shop.dataDir());
        Accounts.register(shop, routes);
        Catalog.register(shop, routes);
        Orders.register(shop, routes);
        Services.register(shop, routes);
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        try {
            push = new ServerSocket(socketPort, 50, lo);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
    }

    public static ShopServer start(int httpPort, int socketPort) throws IOException {
        ShopServer s = new ShopServer(httpPort, socketPort);
        s.http.start();
        s.pool.execute(s::acceptPush);
        return s;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int socketPort() {
        return push.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        try {
            push.close();
        } catch (IOException ignored) {
        }
        for (Socket c : clients) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        pool.shutdownNow();
    }

    /**
     * The text of the last SMS or mail the shop sent to this phone number or mail address
     * (activation codes, reset passwords, reservation codes), or null. Stands in for the phone and
     * the mailbox.
     */
    public String lastSent(String to) {
        synchronized (shop) {
            return shop.outbox.get(to);
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = new HashMap<String, String>();
            Map<String, byte[]> files = new HashMap<String, byte[]>();
            parseQuery(ex.getRequestURI().getRawQuery(), form);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, form, files);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.ISO_8859_1), form);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + httpPort() : host);
            Req r = new Req(form, files, base);
            if (path.startsWith("/img/") || path.startsWith("/upload/")) {
                picture(ex, path);
            } else if (path.equals("/interface/Appupdate/appvel.ashx")) {
                String answer;
                synchronized (shop) {
                    answer = shop.updateCheck(r);
                }
                send(ex, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/download/")) {
                apk(ex, path.substring("/download/".length()));
            } else if (path.startsWith("/more/")) {
                String page;
                synchronized (shop) {
                    page = shop.morePage(path.substring("/more/".length()));
                }
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", String.valueOf(page).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/paynotify.php")) {
                String answer;
                synchronized (shop) {
                    answer = shop.payNotify(r.s("orderid"));
                }
                send(ex, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } else if (routes.containsKey(path)) {
                json(ex, call(routes.get(path), r));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            json(ex, SERVER_ERROR);
        } finally {
            ex.close();
        }
    }

    private String call(Handler h, Req r) {
        try {
            Object out;
            synchronized (shop) {
                out = h.on(r);
            }
            return String.valueOf(out);
        } catch (Bad e) {
            return BAD_PARAM;
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_ERROR;
        }
    }

    private void picture(HttpExchange ex, String path) throws IOException {
        byte[] png;
        String name = path.substring(path.lastIndexOf('/') + 1);
        synchronized (shop) {
            png = path.startsWith("/upload/") ? shop.uploads.get(name) : null;
        }
        if (png == null && path.startsWith("/img/") && name.matches("[\\w.-]+")) {
            Path f = shop.dir.resolve("img").resolve(name);
            png = Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
        }
        if (png == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", png);
        }
    }

    /** The update package, resumable: Range "bytes=a-b" (b may pass the end) gives 206; If-Match guards a resume. */
    private void apk(HttpExchange ex, String name) throws Exception {
        byte[] apk;
        synchronized (shop) {
            apk = name.equals(shop.apkName()) ? shop.apk() : null;
        }
        if (apk == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String etag = "\"" + Integer.toHexString(java.util.Arrays.hashCode(apk)) + "\"";
        ex.getResponseHeaders().set("ETag", etag);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        String ifMatch = ex.getRequestHeaders().getFirst("If-Match");
        if (range != null && ifMatch != null && !ifMatch.equals(etag) && !ifMatch.equals("*")) {
            send(ex, 412, "text/plain", new byte[0]);
            return;
        }
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, "application/vnd.android.package-archive", apk);
            return;
        }
        String[] ab = range.substring(6).split("-", -1);
        int from = Integer.parseInt(ab[0]);
        int to = ab[1].isEmpty() ? apk.length - 1 : (int) Math.min(Long.parseLong(ab[1]), apk.length - 1);
        if (from >= apk.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
        send(ex, 206, "application/vnd.android.package-archive",
                java.util.Arrays.copyOfRange(apk, from, to + 1));
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** application/x-www-form-urlencoded (and query strings), UTF-8 as UrlEncodedFormEntity writes it. */
    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /**
     * multipart/form-data as NetworkManager.uploadFile writes it: parts headed
     * {@code Content-Disposition: form-data;name="k"[;filename="k"]}, text parts first.
     */
    private static void parseMultipart(byte[] body, String type, Map<String, String> form, Map<String, byte[]> files) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        byte[] delim = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                    end -= 2;
                }
                byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
                String name = attr(head, "name");
                if (name != null) {
                    if (attr(head, "filename") != null) {
                        files.put(name, data);
                    } else {
                        form.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- push socket (SocketService) ----

    private void acceptPush() {
        while (!push.isClosed()) {
            try {
                Socket c = push.accept();
                clients.add(c);
                pool.execute(() -> talk(c));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * The app writes each request as one JSON object with no line end, so objects are cut out by
     * their braces. 901 SetPush {flag, resultid} is answered by 902, 905 HeartBeat by 906. The flag
     * is the app's stored push choice, 0 = receive (SettingActivity). While it is 0, each answer is
     * followed by one push message (904) the connection has not had yet. The app reads a single
     * line per read, so lines go out apart.
     */
    private void talk(Socket c) {
        java.util.Set<String> sent = new java.util.HashSet<String>();
        boolean wanted = false;
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8);
             OutputStream out = c.getOutputStream()) {
            for (String text; (text = nextObject(in)) != null;) {
                JSONObject req;
                try {
                    req = new JSONObject(text);
                } catch (Exception e) {
                    continue;
                }
                int protocol = req.optInt("Protocol", req.has("flag") ? 901 : 905);
                if (protocol == 901) {
                    wanted = req.optInt("flag") == 0;
                    line(out, new JSONObject().put("Protocol", 902).put("resultid", req.optInt("resultid"))
                            .put("status", 0));
                } else if (protocol == 905) {
                    line(out, new JSONObject().put("Protocol", 906));
                } else {
                    continue;
                }
                JSONArray messages;
                String sectime;
                synchronized (shop) {
                    messages = shop.pushMessages();
                    sectime = shop.data.optString("sectime");
                }
                for (int i = 0; wanted && i < messages.length(); i++) {
                    JSONObject m = messages.getJSONObject(i);
                    if (sent.add(m.optString("id"))) {
                        Thread.sleep(300);
                        line(out, new JSONObject().put("Protocol", 904).put("sectime", sectime)
                                .put("list", new JSONArray().put(m)));
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            clients.remove(c);
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void line(OutputStream out, JSONObject o) throws IOException {
        out.write((o.toString() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The next complete {...} on the stream (strings and escapes respected), or null at its end. */
    private static String nextObject(Reader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        boolean str = false;
        boolean esc = false;
        for (int ch; (ch = in.read()) >= 0;) {
            char c = (char) ch;
            if (depth == 0 && c != '{') {
                continue;
            }
            sb.append(c);
            if (str) {
                if (esc) {
                    esc = false;
                } else if (c == '\\') {
                    esc = true;
                } else if (c == '"') {
                    str = false;
                }
            } else if (c == '"') {
                str = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return sb.toString();
            }
        }
        return null;
    }
}
