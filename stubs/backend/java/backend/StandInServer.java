// Stand-in for the app's REST backend, which can't be had: written from the app's calls alone
// (its Retrofit interfaces and models), not from the real server. It serves every endpoint the
// app calls at the root path of 127.0.0.1, keeps in memory what the app posts (see Store) and
// serves the seed data and placeholder images of stubs/backend/data.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start(int)} (0 picks a free port) in the same JVM, or run {@link #main}.
 * System properties: backend.port (main only, default 8080), backend.data (seed directory,
 * default stubs/backend/data), backend.statusSeconds (seconds per order status step, default 20).
 */
public class StandInServer {

    /** A request as the handlers see it: path parameters, query, body and the caller. */
    public static final class Req {
        final List<String> params = new ArrayList<>();
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final String body;
        JsonObject user;

        Req(String body) {
            this.body = body;
        }

        String p(int i) {
            return params.get(i);
        }

        /** The last non-empty value of a query key, or "" (shipment sends address twice). */
        String q(String key) {
            String found = "";
            for (String v : query.getOrDefault(key, List.of())) if (!v.isEmpty()) found = v;
            return found;
        }

        /** The JSON body; an empty body (body-less POST/PATCH) reads as {}. */
        JsonObject json() {
            if (body.isBlank()) return new JsonObject();
            try {
                JsonElement e = new JsonParser().parse(body);
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (JsonParseException ignored) {
            }
            throw Store.err(400, "Requisição inválida.");
        }
    }

    interface Handler {
        JsonElement run(Req r);
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.parts = path.split("/");
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Path data;
    private final List<Route> routes = new ArrayList<>();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        data = Paths.get(System.getProperty("backend.data", "stubs/backend/data"));
        store = new Store(data, url(), Integer.getInteger("backend.statusSeconds", 20));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        routes();
        http.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** What the server holds; tests read it through Store.snapshot() and Store.loginCode(). */
    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8080);
        StandInServer server = start(port);
        System.out.println("[backend] listening on " + server.url());
    }

    private void route(String method, String path, boolean auth, Handler handler) {
        routes.add(new Route(method, path, auth, handler));
    }

    /** Search and favorites come before restaurants/{id}; routes match in this order. */
    private void routes() {
        Store s = store;
        route("POST", "auth/login", false, s::login);
        route("POST", "auth/login/digits", false, s::loginDigits);
        route("POST", "auth/login/facebook", false, s::loginFacebook);
        route("POST", "user/register", true, r -> s.saveProfile(r, true));
        route("PUT", "user/profile", true, r -> s.saveProfile(r, false));
        route("POST", "user/device", true, s::device);
        route("GET", "user", true, r -> s.userJson(r.user));
        route("GET", "friends/email", true, s::friend);
        route("GET", "addresses", true, s::addresses);
        route("POST", "addresses", true, s::addAddress);
        route("GET", "addresses/cities", false, s::cities);
        route("DELETE", "addresses/{}", true, s::deleteAddress);
        route("PATCH", "addresses/{}/main", true, s::mainAddress);
        route("GET", "v1/CEP/{}", false, s::cep);
        route("GET", "restaurants", false, s::restaurants);
        route("GET", "restaurants/search", false, s::search);
        route("GET", "restaurants/favorites", true, s::favorites);
        route("GET", "restaurants/{}", false, s::restaurantDetail);
        route("GET", "restaurants/{}/ratings", false, s::ratings);
        route("PATCH", "restaurants/{}/favorite", false, s::favorite);
        route("GET", "restaurants/{}/shipment", true, s::shipment);
        route("POST", "restaurants/{}/orders", true, s::createOrder);
        route("PATCH", "restaurants/{}/orders/{}/rating", true, s::rate);
        route("GET", "cuisines", false, r -> s.cuisines());
        route("GET", "highlights", false, r -> s.highlights());
        route("GET", "highlights/{}", false, s::highlightProducts);
        route("GET", "coupons", true, s::coupons);
        route("POST", "coupons/{}", true, s::applyCoupon);
        route("GET", "cards", true, s::cards);
        route("POST", "cards", true, s::addCard);
        route("DELETE", "cards/{}", true, s::deleteCard);
        route("GET", "orders", true, s::orders);
        route("GET", "orders/pendencies", true, s::pendency);
        route("GET", "orders/pending/count", true, s::pendingCount);
        route("GET", "orders/split", true, s::split);
        route("POST", "orders/{}/pay", true, s::pay);
        route("GET", "faq", false, r -> s.faq());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String> path = new ArrayList<>();
            for (String seg : ex.getRequestURI().getRawPath().split("/")) {
                if (!seg.isEmpty()) path.add(URLDecoder.decode(seg.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
            if (ex.getRequestMethod().equals("GET") && path.size() == 2 && path.get(0).equals("img")) {
                image(ex, path.get(1));
                return;
            }
            Req req = new Req(body);
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    req.query.computeIfAbsent(k, key -> new ArrayList<>()).add(v);
                }
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            int status = 200;
            String json;
            synchronized (store) {
                try {
                    Route route = match(ex.getRequestMethod(), path, req);
                    if (route == null) throw Store.err(404, "Recurso não encontrado.");
                    req.user = store.userByToken(token);
                    if (route.auth && req.user == null) throw Store.err(401, "Sessão expirada. Faça login novamente.");
                    store.tick();
                    json = GSON.toJson(route.handler.run(req));
                } catch (Store.ApiError e) {
                    status = e.status;
                    json = GSON.toJson(Store.obj("display_message", e.getMessage()));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    status = 500;
                    json = GSON.toJson(Store.obj("display_message", "Erro interno no servidor."));
                }
            }
            send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Route match(String method, List<String> path, Req req) {
        for (Route route : routes) {
            if (!route.method.equals(method) || route.parts.length != path.size()) continue;
            List<String> params = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; i < route.parts.length && ok; i++) {
                if (route.parts[i].equals("{}")) params.add(path.get(i));
                else ok = route.parts[i].equals(path.get(i));
            }
            if (ok) {
                req.params.addAll(params);
                return route;
            }
        }
        return null;
    }

    private void image(HttpExchange ex, String name) throws IOException {
        Path file = data.resolve("img").resolve(name).normalize();
        if (!file.startsWith(data.resolve("img").normalize()) || !Files.isRegularFile(file)) {
            send(ex, 404, "application/json; charset=utf-8",
                    GSON.toJson(Store.obj("display_message", "Imagem não encontrada.")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (InputStream in = Files.newInputStream(file)) {
            send(ex, 200, "image/png", in.readAllBytes());
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
