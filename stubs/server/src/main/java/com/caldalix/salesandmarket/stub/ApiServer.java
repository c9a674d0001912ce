// Stands in for the app's API server: the /api/ endpoints and the /files/ media they point at.
package com.caldalix.salesandmarket.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

public class ApiServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Endpoint> mRoutes = new HashMap<>();
    private final List<String> mCalls = Collections.synchronizedList(new ArrayList<String>());
    private final State mState;
    private final Catalogue mCatalogue;
    private HttpServer mHttp;
    private ExecutorService mExecutor;
    private String mHost;

    private ApiServer(Catalogue catalogue) {
        mCatalogue = catalogue;
        mState = new State(catalogue);
        AccountApi.register(mRoutes);
        SettingApi.register(mRoutes);
        NewsApi.register(mRoutes);
        HomeApi.register(mRoutes);
        CourseApi.register(mRoutes);
        CourseOrderApi.register(mRoutes);
        PlayerApi.register(mRoutes);
        LiveApi.register(mRoutes);
        PeriodicalApi.register(mRoutes);
        CartApi.register(mRoutes);
        OrderApi.register(mRoutes);
        PayApi.register(mRoutes);
        AddressApi.register(mRoutes);
        WalletApi.register(mRoutes);
        ShopApi.register(mRoutes);
        ProfileApi.register(mRoutes);
        SearchApi.register(mRoutes);
        ShareApi.register(mRoutes);
        MessageApi.register(mRoutes);
        NoteApi.register(mRoutes);
        QuestionApi.register(mRoutes);
        WriterApi.register(mRoutes);
    }

    public static ApiServer start(int port, Path catalogue) throws IOException {
        ApiServer server = new ApiServer(Catalogue.load(catalogue));
        server.mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        server.mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.mHttp.createContext("/", server::serve);
        server.mHttp.setExecutor(server.mExecutor);
        server.mHttp.start();
        server.mHost = "http://127.0.0.1:" + server.port();
        return server;
    }

    public int port() {
        return mHttp.getAddress().getPort();
    }

    public String host() {
        return mHost;
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    public State state() {
        return mState;
    }

    public Catalogue catalogue() {
        return mCatalogue;
    }

    /** The code last sent to this phone for this type (1 quick login, 2 register, 3 password), or null. */
    public String lastSmsCode(String phone, int type) {
        synchronized (mState) {
            return mState.smsCode(phone, type);
        }
    }

    /** Every /api/ call so far, as "path?k=v&..." (query without the sign, then form fields and files), oldest first. */
    public List<String> calls() {
        synchronized (mCalls) {
            return new ArrayList<>(mCalls);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                serveApi(ex, path.substring("/api/".length()));
            } else if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, Reply.fail("服务器错误"));
        } finally {
            ex.close();
        }
    }

    /** An uploaded file, else media made from the name's extension. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        Call.Upload upload;
        synchronized (mState) {
            upload = mState.upload(name);
        }
        if (upload != null) {
            send(ex, 200, upload.contentType, upload.bytes);
            return;
        }
        byte[] body = Media.render(name);
        if (body == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, Media.contentType(name), body);
        }
    }

    /** The sign covers the query parameters in URL order; form fields of a POST are read but not signed. */
    private void serveApi(HttpExchange ex, String path) throws IOException {
        List<String[]> query = parseQuery(ex.getRequestURI().getRawQuery());
        List<String[]> form = new ArrayList<>();
        Map<String, Call.Upload> files = new HashMap<>();
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            readBody(ex, form, files);
        }
        String sign = null;
        List<String[]> params = new ArrayList<>();
        for (String[] p : query) {
            if ("sign".equals(p[0])) {
                sign = p[1];
            } else {
                params.add(p);
            }
        }
        String signed = Sign.of(params);
        params.addAll(form);
        mCalls.add(describe(path, params, files));
        Endpoint endpoint = mRoutes.get(path);
        if (endpoint == null) {
            System.err.println("[api-server] no endpoint " + path);
            sendJson(ex, 404, Reply.fail("接口不存在"));
            return;
        }
        if (sign == null || !sign.equalsIgnoreCase(signed)) {
            sendJson(ex, 200, Reply.fail("签名错误"));
            return;
        }
        Map<String, Object> reply;
        synchronized (mState) {
            try {
                reply = endpoint.handle(new Call(path, params, files, mState, mCatalogue));
            } catch (ApiError e) {
                reply = Reply.fail(e.getMessage());
            }
        }
        Object file = reply.get(Reply.FILE);
        if (file instanceof Call.Upload) {
            send(ex, 200, ((Call.Upload) file).contentType, ((Call.Upload) file).bytes);
            return;
        }
        sendJson(ex, 200, reply);
    }

    private static String describe(String path, List<String[]> params, Map<String, Call.Upload> files) {
        StringBuilder sb = new StringBuilder(path);
        for (String[] p : params) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(p[0]).append('=').append(p[1]);
        }
        for (Map.Entry<String, Call.Upload> f : files.entrySet()) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(f.getKey()).append("=<").append(f.getValue().fileName).append('>');
        }
        return sb.toString();
    }

    static List<String[]> parseQuery(String raw) {
        List<String[]> pairs = new ArrayList<>();
        if (raw == null || raw.isEmpty()) return pairs;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            pairs.add(new String[]{decode(k), decode(v)});
        }
        return pairs;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Form fields go to pairs; multipart file parts go to files. */
    private static void readBody(HttpExchange ex, List<String[]> pairs, Map<String, Call.Upload> files)
            throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) return;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            pairs.addAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
        } else if (type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, pairs, files);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void sendJson(HttpExchange ex, int status, Map<String, Object> reply) throws IOException {
        JsonElement tree = Boolean.TRUE.equals(reply.remove(Reply.RELATIVE)) ? GSON.toJsonTree(reply)
                : absolutize(GSON.toJsonTree(reply));
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(tree).getBytes(StandardCharsets.UTF_8));
    }

    /** Catalogue media paths ("/files/...", alone or comma-joined) leave as absolute URLs on this server's host. */
    private JsonElement absolutize(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), absolutize(entry.getValue()));
            }
            return copy;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) copy.add(absolutize(item));
            return copy;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/")) {
            return new JsonPrimitive(e.getAsString().replaceAll("(^|,)/files/", "$1" + Matcher.quoteReplacement(mHost) + "/files/"));
        }
        return e;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path catalogue = Paths.get(args.length > 1 ? args[1] : "stubs/server/catalogue.json");
        ApiServer server = start(port, catalogue);
        System.out.println(server.host());
        Thread.currentThread().join();
    }
}
