// Stand-in of the app's backend server (the real one can't be had): the HTTP core. It binds to
// 127.0.0.1, reads form and multipart bodies, checks the request signature (dataKey) of signed
// /api routes, and answers in the app's envelope
// {"status":1,"msg":"","time":"<unix s>","data":…,"sign":"…"}, where sign (on signed calls)
// is HMAC-SHA256(server_secret, status + time + the request's dataKey).
// Each area of the app registers its own routes (SignIn, MainTabs, WebPages, ...).
//
// Alone:   javac -encoding UTF-8 -d target/server $(find stubs/server -name '*.java') && java -cp target/server stub.server.Server [port]
//          [--release <version> <forced|optional> <notes> <apk file>]
// In tests: Server s = Server.start(18080); ... s.smsCode(phone) ... s.release(...); s.stop();
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {

    /** A route: returns the call's data (a Map, a List or null), or for a page its HTML. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    private enum Kind {SIGNED, OPEN, PAGE}

    private static class Route {
        final Kind kind;
        final Handler handler;

        Route(Kind kind, Handler handler) {
            this.kind = kind;
            this.handler = handler;
        }
    }

    public final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;

    private Server(int port) throws IOException {
        SignIn.register(this);
        MainTabs.register(this);
        WebPages.register(this);
        Payments.register(this);
        CreditApplication.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    public static Server start(int port) throws IOException {
        Server server = new Server(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The SMS code last sent to phone and not used yet, or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /** Hands the stand-in a newer release of the app: the version check offers it, and its file is served. */
    public void release(String version, boolean force, String notes, byte[] file) {
        synchronized (store) {
            store.release = new Store.Release(version, force, notes, file);
        }
    }

    public static void main(String[] args) throws IOException {
        int release = Arrays.asList(args).indexOf("--release");
        Server server = start(args.length > 0 && release != 0 ? Integer.parseInt(args[0]) : 18080);
        if (release >= 0) {
            server.release(args[release + 1], "forced".equals(args[release + 2]), args[release + 3],
                    Files.readAllBytes(Paths.get(args[release + 4])));
        }
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.port());
    }

    /** A signed /api route: "type/method" is served at /api/type/method. */
    public void api(String route, Handler handler) {
        routes.put("/api/" + route, new Route(Kind.SIGNED, handler));
    }

    /** An unsigned call at path, e.g. /api/security/get_secret or /japi/mall/home.json. */
    public void open(String path, Handler handler) {
        routes.put(path, new Route(Kind.OPEN, handler));
    }

    /** A web page at path, or a file when the handler returns its bytes (a JPEG, or the app's .apk). */
    public void page(String path, Handler handler) {
        routes.put(path, new Route(Kind.PAGE, handler));
    }

    public static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Route route = routes.get(exchange.getRequestURI().getPath());
            if (route == null) {
                byte[] picture = store.picture(exchange.getRequestURI().getPath());
                if (picture != null) send(exchange, 200, "image/png", picture);
                else send(exchange, 404, "text/plain; charset=utf-8", "not found");
                return;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            Call call = new Call("http://" + (host != null ? host : "127.0.0.1:" + port()), store);
            readForm(exchange.getRequestURI().getRawQuery(), call);
            readBody(exchange, call);
            synchronized (store) {
                call.session = store.sessions.get(call.param("token"));
                if (route.kind == Kind.PAGE) {
                    try {
                        Object page = route.handler.handle(call);
                        if (page instanceof byte[]) send(exchange, 200, exchange.getRequestURI().getPath().endsWith(".apk")
                                ? "application/vnd.android.package-archive" : "image/jpeg", (byte[]) page);
                        else send(exchange, 200, "text/html; charset=utf-8", (String) page);
                    } catch (Fail fail) {
                        send(exchange, 400, "text/html; charset=utf-8", WebPages.html("出错了", WebPages.escape(fail.getMessage())));
                    }
                    return;
                }
                String time = now();
                Map<String, Object> answer = new LinkedHashMap<>();
                try {
                    if (route.kind == Kind.SIGNED) checkSignature(call);
                    Object data = route.handler.handle(call);
                    answer.put("status", 1);
                    answer.put("msg", "");
                    answer.put("time", time);
                    answer.put("data", data);
                    if (route.kind == Kind.SIGNED) {
                        answer.put("sign", Crypto.hmac(call.session.serverSecret, "1" + time + call.param("dataKey")));
                    }
                } catch (Fail fail) {
                    answer.clear();
                    answer.put("status", fail.status);
                    answer.put("msg", fail.getMessage());
                    answer.put("time", time);
                }
                send(exchange, 200, "application/json; charset=utf-8", Json.write(answer));
            }
        } catch (IOException e) {
            // The client went away (or the server is stopping): nothing to answer.
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", e.toString());
        } finally {
            exchange.close();
        }
    }

    /**
     * The app signs the text params sorted by name, "k1=v1&k2=v2…" without dataKey, with the
     * client_secret of its token's session.
     */
    private static void checkSignature(Call call) {
        if (call.session == null) throw new Fail(-1, "token无效，请重新获取");
        TreeMap<String, String> sorted = new TreeMap<>(call.params);
        sorted.remove("dataKey");
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (base.length() > 0) base.append('&');
            base.append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (!Crypto.hmac(call.session.clientSecret, base.toString()).equalsIgnoreCase(String.valueOf(call.param("dataKey")))) {
            throw new Fail(-2, "签名错误");
        }
    }

    private static void readBody(HttpExchange exchange, Call call) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        byte[] body = out.toByteArray();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), call);
        } else {
            readForm(new String(body, StandardCharsets.UTF_8), call);
        }
    }

    private static void readForm(String form, Call call) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            call.params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    /** Text parts become params, parts with a filename files. */
    private static void readMultipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(head);
            if (!name.find()) continue;
            if (head.contains("filename=")) call.addFile(name.group(1), content);
            else call.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
