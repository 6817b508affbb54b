/*
 * Loads the seed catalogue and lists from JSON files in a directory, rewriting every string that
 * starts with /img/ into a URL under the given base, and keeps them and everything posted
 * afterwards as in-memory JSON trees. Each handler reads a Req's JSON body, query values or path
 * parts, validates them, changes the shared trees and returns JSON, or throws ApiError with a
 * status and a Portuguese message. A single counter supplies the ids for users, addresses, cards,
 * orders, order lines, pendencies and ratings. Login takes two calls: login stores a six-digit
 * code, then loginDigits trades it for a token, creating a user whose terms stays "1" until
 * saveProfile runs with register. Orders with friends stay at status 1 until pay has marked every
 * pendency paid, and orders from 2 to 4 advance only when tick runs, which snapshot does first.
 */
package backend;

import backend.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The seed data and everything the app posts, kept in memory as JSON trees. StandInServer calls
 * the handlers while holding this object's lock; tests read it through snapshot() and loginCode().
 */
public class Store {

    /** A non-2xx answer; its message is the display_message the app shows. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String display) {
            super(display);
            this.status = status;
        }
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final ZoneId BRT = ZoneId.of("America/Sao_Paulo");
    private static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
    private static final String[] PRIVATE_USER = {"facebookId", "devices", "favorites", "usedCoupons", "appliedCoupon"};

    private final long stepMillis;
    private final SecureRandom random = new SecureRandom();

    // Seed data
    private final JsonObject brands;
    private final Map<Integer, JsonObject> complements = new HashMap<>();
    private final Map<String, JsonObject> restaurants = new LinkedHashMap<>();
    private final Map<Integer, JsonObject[]> products = new LinkedHashMap<>(); // id -> {product, restaurant, menu}
    private final JsonArray cuisines;
    private final JsonArray highlights;
    private final JsonArray coupons;
    private final JsonObject faq;
    private final JsonObject cities;
    private final JsonArray ceps;

    // What the app posts
    private final JsonArray users = new JsonArray();
    private final JsonArray addresses = new JsonArray();
    private final JsonArray cards = new JsonArray();
    private final JsonArray orders = new JsonArray();
    private final JsonArray pendencies = new JsonArray();
    private final Map<String, JsonArray> ratings = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, JsonObject> codes = new LinkedHashMap<>();
    private final Map<String, Integer> couponUses = new LinkedHashMap<>();
    private int seq;

    Store(Path data, String base, int statusSeconds) throws IOException {
        stepMillis = statusSeconds * 1000L;
        JsonObject catalog = read(data, "restaurants.json", base).getAsJsonObject();
        brands = catalog.getAsJsonObject("payments");
        for (JsonElement e : catalog.getAsJsonArray("complements")) {
            JsonObject c = e.getAsJsonObject();
            for (JsonElement it : c.getAsJsonObject("menu").getAsJsonArray("items")) it.getAsJsonObject().addProperty("quantity", 0);
            complements.put(i(c, "id"), c);
        }
        for (JsonElement e : catalog.getAsJsonArray("restaurants")) {
            JsonObject r = e.getAsJsonObject();
            restaurants.put(s(r, "id"), r);
            JsonObject table = new JsonObject();
            for (String day : DAYS) {
                JsonArray items = new JsonArray();
                if (!r.getAsJsonArray("closedOn").contains(new JsonPrimitive(day))) {
                    for (JsonElement h : r.getAsJsonArray("hours")) {
                        items.add(obj("openAt", h.getAsJsonArray().get(0), "closeAt", h.getAsJsonArray().get(1)));
                    }
                }
                table.add(day, items);
            }
            r.add("timeTable", table);
            for (JsonElement m : r.getAsJsonArray("menus")) {
                for (JsonElement p : m.getAsJsonObject().getAsJsonArray("items")) {
                    if (!p.getAsJsonObject().has("complements")) p.getAsJsonObject().add("complements", new JsonArray());
                    products.put(i(p.getAsJsonObject(), "id"), new JsonObject[]{p.getAsJsonObject(), r, m.getAsJsonObject()});
                }
            }
            ratings.put(s(r, "id"), r.has("ratings") ? r.getAsJsonArray("ratings") : new JsonArray());
        }
        cuisines = read(data, "cuisines.json", base).getAsJsonArray();
        highlights = read(data, "highlights.json", base).getAsJsonArray();
        coupons = read(data, "coupons.json", base).getAsJsonArray();
        faq = read(data, "faq.json", base).getAsJsonObject();
        cities = read(data, "cities.json", base).getAsJsonObject();
        ceps = read(data, "ceps.json", base).getAsJsonArray();
    }

    /** Reads a seed file; strings starting with /img/ become URLs on this server. */
    private static JsonElement read(Path dir, String name, String base) throws IOException {
        try (Reader in = Files.newBufferedReader(dir.resolve(name), StandardCharsets.UTF_8)) {
            return images(new JsonParser().parse(in), base);
        }
    }

    private static JsonElement images(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(images(m.getValue(), base));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int k = 0; k < a.size(); k++) a.set(k, images(a.get(k), base));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/img/")) {
            return new JsonPrimitive(base + e.getAsString().substring(1));
        }
        return e;
    }

    // ---- Helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            o.add((String) kv[k], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    static double d(JsonObject o, String key) {
        return number(s(o, key), 0);
    }

    static int i(JsonObject o, String key) {
        return (int) Math.round(d(o, key));
    }

    static boolean b(JsonObject o, String key) {
        return s(o, key).equals("true");
    }

    static double number(String text, double fallback) {
        try {
            return Double.parseDouble(text.replace(',', '.'));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String digits(String text) {
        return text.replaceAll("\\D", "");
    }

    /** Lower case without accents, for searching. */
    static String norm(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    static ApiError err(int status, String display) {
        return new ApiError(status, display);
    }

    static JsonObject message(String display) {
        return obj("message", display, "display_message", display, "user", false);
    }

    static JsonObject without(JsonObject o, String... keys) {
        JsonObject copy = o.deepCopy();
        for (String k : keys) copy.remove(k);
        return copy;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static List<JsonObject> mine(JsonArray list, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list) if (s(e.getAsJsonObject(), "userId").equals(s(user, "id"))) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject own(JsonArray list, JsonObject user, String id) {
        JsonObject o = find(list, "id", id);
        return o != null && s(o, "userId").equals(s(user, "id")) ? o : null;
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    // ---- For tests

    /** A deep copy of everything posted so far: users, tokens, codes, addresses, cards, orders... */
    public synchronized JsonObject snapshot() {
        tick();
        JsonObject tok = new JsonObject();
        tokens.forEach(tok::addProperty);
        JsonObject cds = new JsonObject();
        codes.forEach(cds::add);
        JsonObject rts = new JsonObject();
        ratings.forEach(rts::add);
        JsonObject uses = new JsonObject();
        couponUses.forEach(uses::addProperty);
        return obj("users", users, "tokens", tok, "codes", cds, "addresses", addresses, "cards", cards, "orders", orders,
                "pendencies", pendencies, "ratings", rts, "couponUses", uses).deepCopy();
    }

    /** The code last sent to this e-mail and not used yet, or null. */
    public synchronized String loginCode(String email) {
        JsonObject c = codes.get(email.trim().toLowerCase(Locale.ROOT));
        return c == null ? null : s(c, "code");
    }

    // ---- Users and login

    JsonObject userByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : find(users, "id", id);
    }

    JsonObject userJson(JsonObject u) {
        JsonObject o = without(u, PRIVATE_USER);
        JsonArray list = new JsonArray();
        for (JsonObject a : mine(addresses, u)) list.add(without(a, "userId"));
        o.add("adresses", list);
        return o;
    }

    private static String fullName(JsonObject u) {
        return (s(u, "firstName") + " " + s(u, "lastName")).trim();
    }

    /** A user whose registration is still to be completed: terms is non-null until user/register. */
    private JsonObject newUser(String email, String facebookId) {
        JsonObject u = obj("id", nextId(), "firstName", "", "lastName", "", "document", "", "email", email, "ddd", "",
                "number", "", "image", "", "status", 1, "pushNotification", true, "smsNotification", false,
                "emailNotification", true, "terms", "1", "facebookId", facebookId, "devices", new JsonArray(),
                "favorites", new JsonArray(), "usedCoupons", new JsonArray(), "appliedCoupon", "");
        users.add(u);
        return u;
    }

    private JsonObject issueToken(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(u, "id"));
        return obj("token", token, "user", userJson(u));
    }

    JsonElement login(Req r) {
        String email = s(r.json(), "user").toLowerCase(Locale.ROOT);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err(400, "E-mail inválido.");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(email, obj("code", code, "expiresAt", iso(System.currentTimeMillis() + 15 * 60_000)));
        System.out.println("[backend] login code for " + email + ": " + code);
        System.out.flush();
        return message("Enviamos um código para " + email + ".");
    }

    JsonElement loginDigits(Req r) {
        JsonObject body = r.json();
        String email = s(body, "user").toLowerCase(Locale.ROOT);
        JsonObject code = codes.get(email);
        if (code == null) throw err(404, "E-mail não encontrado. Solicite um novo código.");
        if (Instant.parse(s(code, "expiresAt")).isBefore(Instant.now())) {
            codes.remove(email);
            throw err(401, "Código expirado. Solicite um novo código.");
        }
        if (!s(code, "code").equals(s(body, "pass"))) throw err(401, "Código inválido.");
        codes.remove(email);
        JsonObject u = find(users, "email", email);
        return issueToken(u != null ? u : newUser(email, ""));
    }

    JsonElement loginFacebook(Req r) {
        JsonObject body = r.json();
        String id = s(body, "facebookId");
        if (id.isEmpty() || s(body, "facebookToken").isEmpty()) {
            throw err(401, "Não foi possível entrar com o Facebook.");
        }
        JsonObject u = find(users, "facebookId", id);
        return issueToken(u != null ? u : newUser("", id));
    }

    /** user/register completes a new user (terms becomes null); user/profile edits the same keys. */
    JsonElement saveProfile(Req r, boolean register) {
        JsonObject body = r.json(), u = r.user;
        String first = s(body, "firstName"), last = s(body, "lastName"), doc = digits(s(body, "document"));
        String ddd = digits(s(body, "ddd")), number = digits(s(body, "number"));
        if (first.isEmpty() || last.isEmpty()) throw err(400, "Informe nome e sobrenome.");
        if (doc.length() != 11 && doc.length() != 14) throw err(400, "CPF/CNPJ inválido.");
        if (ddd.length() != 2 || number.length() < 8 || number.length() > 9) throw err(400, "Telefone inválido.");
        for (JsonElement e : users) {
            if (e != u && s(e.getAsJsonObject(), "document").equals(doc)) throw err(400, "CPF/CNPJ já cadastrado.");
        }
        u.addProperty("firstName", first);
        u.addProperty("lastName", last);
        u.addProperty("document", doc);
        u.addProperty("ddd", ddd);
        u.addProperty("number", number);
        u.addProperty("image", s(body, "image"));
        if (body.has("emailNotification")) u.addProperty("emailNotification", b(body, "emailNotification"));
        if (register) {
            u.add("terms", JsonNull.INSTANCE);
            return message("Cadastro realizado com sucesso!");
        }
        return message("Dados atualizados com sucesso!");
    }

    JsonElement device(Req r) {
        String arn = s(r.json(), "arn");
        if (arn.isEmpty()) throw err(400, "Dispositivo inválido.");
        JsonArray devices = r.user.getAsJsonArray("devices");
        if (!devices.contains(new JsonPrimitive(arn))) devices.add(arn);
        System.out.println("[backend] device " + arn + " registered for user " + s(r.user, "id") + " " + s(r.user, "email"));
        return new JsonObject();
    }

    JsonElement friend(Req r) {
        String email = r.q("email").toLowerCase(Locale.ROOT);
        JsonObject f = email.isEmpty() ? null : find(users, "email", email);
        if (f == null || !s(f, "terms").isEmpty()) throw err(404, "Usuário não encontrado.");
        if (f == r.user) throw err(400, "Informe o e-mail de um amigo, não o seu.");
        JsonObject user = obj("id", s(f, "id"), "firstName", s(f, "firstName"), "lastName", s(f, "lastName"),
                "email", s(f, "email"), "status", 1, "adresses", new JsonArray());
        return obj("user", user, "id", s(f, "id"), "name", fullName(f), "email", s(f, "email"));
    }

    // ---- Addresses, CEP, cities, shipment

    JsonElement addresses(Req r) {
        JsonArray list = userJson(r.user).getAsJsonArray("adresses");
        return obj("adresses", list);
    }

    JsonElement addAddress(Req r) {
        JsonObject body = r.json();
        for (String key : new String[]{"alias", "street", "number", "city", "uf"}) {
            if (s(body, key).isEmpty()) throw err(400, "Preencha todos os campos obrigatórios do endereço.");
        }
        String cep = digits(s(body, "cep")), uf = s(body, "uf").toUpperCase(Locale.ROOT), id = nextId();
        JsonObject known = find(ceps, "cep", cep);
        addresses.add(obj("id", id, "userId", s(r.user, "id"), "alias", s(body, "alias"), "cep", cep,
                "street", s(body, "street"), "number", s(body, "number"), "complement", s(body, "complement"),
                "district", known != null ? s(known, "bairro") : s(body, "district"), "city", s(body, "city"),
                "state", uf, "uf", uf, "reference", s(body, "reference"), "main", mine(addresses, r.user).isEmpty()));
        return message("Endereço cadastrado com sucesso!");
    }

    private JsonObject ownAddress(JsonObject u, String id) {
        JsonObject a = own(addresses, u, id);
        if (a == null) throw err(404, "Endereço não encontrado.");
        return a;
    }

    /** Deleting the main address makes the oldest remaining one main. */
    JsonElement deleteAddress(Req r) {
        JsonObject a = ownAddress(r.user, r.p(0));
        addresses.remove(a);
        List<JsonObject> rest = mine(addresses, r.user);
        if (b(a, "main") && !rest.isEmpty()) rest.get(0).addProperty("main", true);
        return new JsonObject();
    }

    JsonElement mainAddress(Req r) {
        JsonObject a = ownAddress(r.user, r.p(0));
        for (JsonObject o : mine(addresses, r.user)) o.addProperty("main", o == a);
        return message("Endereço principal atualizado.");
    }

    JsonElement cep(Req r) {
        JsonObject c = find(ceps, "cep", digits(r.p(0)));
        if (c == null) throw err(404, "CEP não encontrado.");
        return obj("addressCep", c);
    }

    JsonElement cities(Req r) {
        JsonArray list = cities.getAsJsonArray(r.q("uf").toUpperCase(Locale.ROOT));
        return obj("cities", list != null ? list : new JsonArray());
    }

    /** The restaurant's fee in its own city; otherCityFee is added for any other city. */
    private static double shipmentFee(JsonObject rest, JsonObject address) {
        boolean sameCity = norm(s(address, "city")).equals(norm(s(rest, "city")))
                && s(address, "state").equalsIgnoreCase(s(rest, "state"));
        return money(d(rest, "shipment") + (sameCity ? 0 : d(rest, "otherCityFee")));
    }

    JsonElement shipment(Req r) {
        JsonObject rest = restaurant(r.p(0));
        return obj("shipment", shipmentFee(rest, ownAddress(r.user, r.q("address"))));
    }

    // ---- Restaurants, cuisines, highlights, search, favourites, ratings

    private JsonObject restaurant(String id) {
        JsonObject rest = restaurants.get(id);
        if (rest == null) throw err(404, "Restaurante não encontrado.");
        return rest;
    }

    /** Open now (America/Sao_Paulo) by the timetable; closeAt before openAt runs past midnight. */
    private static boolean isOpen(JsonObject rest) {
        ZonedDateTime now = ZonedDateTime.now(BRT);
        String day = DAYS[now.getDayOfWeek().getValue() % 7];
        String hm = String.format("%02d:%02d", now.getHour(), now.getMinute());
        for (JsonElement e : rest.getAsJsonObject("timeTable").getAsJsonArray(day)) {
            String open = s(e.getAsJsonObject(), "openAt"), close = s(e.getAsJsonObject(), "closeAt");
            boolean in = open.compareTo(close) <= 0 ? hm.compareTo(open) >= 0 && hm.compareTo(close) <= 0
                    : hm.compareTo(open) >= 0 || hm.compareTo(close) < 0;
            if (in) return true;
        }
        return false;
    }

    /** The average of the ratings given, one decimal; null while there are none. */
    private Double rating(String id) {
        double sum = 0;
        int n = 0;
        for (JsonElement e : ratings.get(id)) {
            double rate = d(e.getAsJsonObject(), "rate");
            if (rate >= 1) {
                sum += rate;
                n++;
            }
        }
        return n == 0 ? null : Math.round(sum / n * 10) / 10.0;
    }

    private static boolean isFavorite(JsonObject u, String id) {
        return u != null && u.getAsJsonArray("favorites").contains(new JsonPrimitive(id));
    }

    private JsonObject restaurantJson(JsonObject rest, JsonObject u) {
        String id = s(rest, "id");
        JsonArray list = new JsonArray();
        for (JsonElement c : rest.getAsJsonArray("cuisines")) {
            JsonObject cuisine = find(cuisines, "id", c.getAsString());
            list.add(obj("id", c.getAsString(), "description", s(cuisine, "description")));
        }
        return obj("id", id, "name", s(rest, "name"), "telephone", s(rest, "telephone"), "description", s(rest, "description"),
                "distance", d(rest, "distance"), "grade", null, "open", isOpen(rest), "value", i(rest, "value"),
                "logo", s(rest, "logo"), "favorite", isFavorite(u, id), "shipment", d(rest, "shipment"), "cuisines", list,
                "rangeIn", 0, "rating", rating(id), "minTime", i(rest, "minTime"), "maxTime", i(rest, "maxTime"),
                "timeTable", rest.get("timeTable"));
    }

    private JsonObject productJson(JsonObject[] hit, JsonObject u) {
        JsonObject p = hit[0];
        JsonArray list = new JsonArray();
        for (JsonElement c : p.getAsJsonArray("complements")) list.add(complements.get(c.getAsInt()).deepCopy());
        return obj("id", i(p, "id"), "title", s(p, "title"), "description", s(p, "description"), "logo", s(p, "logo"),
                "price", d(p, "price"), "promotion", p.has("promo") ? obj("id", i(p, "id"), "newPrice", d(p, "promo")) : null,
                "menu", obj("title", s(hit[2], "title"), "restaurant", restaurantJson(hit[1], u)),
                "complements", list, "quantity", 1, "observation", "");
    }

    /** Matches a cuisine id or description, e.g. from "[1, Pizza]". */
    private boolean hasCuisine(JsonObject rest, Set<String> wanted) {
        for (JsonElement c : rest.getAsJsonArray("cuisines")) {
            JsonObject cuisine = find(cuisines, "id", c.getAsString());
            if (wanted.contains(norm(c.getAsString())) || wanted.contains(norm(s(cuisine, "description")))) return true;
        }
        return false;
    }

    JsonElement restaurants(Req r) {
        String cuisine = r.q("cuisine");
        JsonArray list = new JsonArray();
        for (JsonObject rest : restaurants.values()) {
            if (cuisine.isEmpty() || hasCuisine(rest, Set.of(norm(cuisine)))) list.add(restaurantJson(rest, r.user));
        }
        return list;
    }

    /**
     * Text matches restaurant name, description and cuisines, and dish title and description.
     * deliveryTime below 90 keeps maxTime up to it; deliveryFee below 20 keeps shipment up to it.
     * orderBy: 1 distance, 2 best rated, 3 price scale, 4 delivery time, 5 delivery fee.
     */
    JsonElement search(Req r) {
        String text = norm(r.q("searchBy"));
        double maxTime = number(r.q("deliveryTime"), 90), maxFee = number(r.q("deliveryFee"), 20);
        Set<String> wanted = new HashSet<>();
        for (String c : r.q("cuisines").replaceAll("[\\[\\]]", "").split(",")) if (!norm(c).isEmpty()) wanted.add(norm(c));
        List<JsonObject> found = new ArrayList<>();
        JsonArray dishes = new JsonArray();
        for (JsonObject rest : restaurants.values()) {
            if (maxTime < 90 && i(rest, "maxTime") > maxTime) continue;
            if (maxFee < 20 && d(rest, "shipment") > maxFee) continue;
            if (!wanted.isEmpty() && !hasCuisine(rest, wanted)) continue;
            JsonObject json = restaurantJson(rest, r.user);
            StringBuilder words = new StringBuilder(s(json, "name") + " " + s(json, "description"));
            for (JsonElement c : json.getAsJsonArray("cuisines")) words.append(' ').append(s(c.getAsJsonObject(), "description"));
            if (norm(words.toString()).contains(text)) found.add(json);
            for (JsonObject[] hit : products.values()) {
                if (hit[1] == rest && norm(s(hit[0], "title") + " " + s(hit[0], "description")).contains(text)) dishes.add(productJson(hit, r.user));
            }
        }
        Comparator<JsonObject> order = null;
        switch (r.q("orderBy")) {
            case "1": order = Comparator.comparingDouble(o -> d(o, "distance")); break;
            case "2": order = Comparator.comparingDouble(o -> -d(o, "rating")); break;
            case "3": order = Comparator.comparingInt(o -> i(o, "value")); break;
            case "4": order = Comparator.comparingInt(o -> i(o, "maxTime")); break;
            case "5": order = Comparator.comparingDouble(o -> d(o, "shipment")); break;
            default:
        }
        if (order != null) found.sort(order);
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return obj("search", obj("restaurants", list, "dishes", dishes));
    }

    JsonElement restaurantDetail(Req r) {
        JsonObject rest = restaurant(r.p(0));
        JsonArray promos = new JsonArray(), menus = new JsonArray(), payments = new JsonArray();
        for (JsonElement m : rest.getAsJsonArray("menus")) {
            JsonArray items = new JsonArray();
            for (JsonElement p : m.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject json = productJson(products.get(i(p.getAsJsonObject(), "id")), r.user);
                items.add(json);
                if (p.getAsJsonObject().has("promo")) promos.add(json);
            }
            menus.add(obj("id", i(m.getAsJsonObject(), "id"), "title", s(m.getAsJsonObject(), "title"), "items", items));
        }
        for (JsonElement brand : rest.getAsJsonArray("payments")) {
            payments.add(obj("id", brand.getAsInt(), "description", s(brands, brand.getAsString())));
        }
        return obj("payments", payments, "timeTable", rest.get("timeTable"), "menuPromotion", promos, "menus", menus,
                "restaurant", restaurantJson(rest, r.user));
    }

    JsonElement ratings(Req r) {
        restaurant(r.p(0));
        JsonArray list = new JsonArray();
        for (JsonElement e : ratings.get(r.p(0))) if (d(e.getAsJsonObject(), "rate") >= 1) list.add(without(e.getAsJsonObject(), "orderId"));
        JsonArray newest = new JsonArray();
        for (int k = list.size() - 1; k >= 0; k--) newest.add(list.get(k));
        return obj("totalRatings", newest.size(), "ratings", newest);
    }

    JsonElement favorites(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject rest : restaurants.values()) if (isFavorite(r.user, s(rest, "id"))) list.add(restaurantJson(rest, r.user));
        return obj("favorites", list);
    }

    /** Sets (not toggles) the favourite; without a user (the automatic call) nothing is stored. */
    JsonElement favorite(Req r) {
        String id = s(restaurant(r.p(0)), "id");
        JsonObject body = r.json();
        if (!body.has("favorite")) throw err(400, "Informe se o restaurante é favorito.");
        if (r.user == null) return message("Entre na sua conta para salvar favoritos.");
        JsonArray favorites = r.user.getAsJsonArray("favorites");
        boolean on = b(body, "favorite");
        favorites.remove(new JsonPrimitive(id));
        if (on) favorites.add(id);
        return message(on ? "Restaurante adicionado aos favoritos." : "Restaurante removido dos favoritos.");
    }

    JsonElement cuisines() {
        return cuisines;
    }

    JsonElement highlights() {
        JsonArray list = new JsonArray();
        for (JsonElement h : highlights) list.add(without(h.getAsJsonObject(), "products"));
        return list;
    }

    JsonElement highlightProducts(Req r) {
        JsonObject h = find(highlights, "id", r.p(0));
        if (h == null) throw err(404, "Destaque não encontrado.");
        JsonArray list = new JsonArray();
        for (JsonElement id : h.getAsJsonArray("products")) list.add(productJson(products.get(id.getAsInt()), r.user));
        return list;
    }

    JsonElement faq() {
        return faq;
    }

    // ---- Coupons

    /** Why this user can't use the coupon now, or null. qttLimit counts uses by all users. */
    private String couponProblem(JsonObject c, JsonObject u) {
        String id = s(c, "id"), expires = s(c, "expiresAt");
        if (!expires.isEmpty() && Instant.parse(expires).isBefore(Instant.now())) return "Cupom expirado.";
        if (u.getAsJsonArray("usedCoupons").contains(new JsonPrimitive(id))) return "Você já utilizou este cupom.";
        if (i(c, "qttLimit") > 0 && couponUses.getOrDefault(id, 0) >= i(c, "qttLimit")) return "Cupom esgotado.";
        return null;
    }

    /** Lists only the coupons this user can still apply (not expired, used or sold out). */
    JsonElement coupons(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : coupons) {
            if (couponProblem(e.getAsJsonObject(), r.user) != null) continue;
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("used", false);
            list.add(c);
        }
        return obj("coupons", list);
    }

    private JsonObject usableCoupon(String id, JsonObject u) {
        JsonObject c = find(coupons, "id", id);
        if (c == null) throw err(404, "Cupom não encontrado.");
        String problem = couponProblem(c, u);
        if (problem != null) throw err(400, problem);
        return c;
    }

    JsonElement applyCoupon(Req r) {
        JsonObject c = usableCoupon(r.p(0), r.user);
        r.user.addProperty("appliedCoupon", s(c, "id"));
        return message("Cupom aplicado!");
    }

    // ---- Cards

    private static boolean luhn(String number) {
        int sum = 0;
        for (int k = 0; k < number.length(); k++) {
            int n = number.charAt(number.length() - 1 - k) - '0';
            if (k % 2 == 1) n = n * 2 > 9 ? n * 2 - 9 : n * 2;
            sum += n;
        }
        return sum % 10 == 0;
    }

    /** Lower-case names the app has icons for; Elo cards use the "cielo" icon. */
    private static String brand(String number) {
        if (number.matches("(4011|4312|4389|4514|4576|5041|5066|5067|509|6277|6362|6363|650|6516|6550).*")) return "cielo";
        if (number.matches("(606282|3841).*")) return "hipercard";
        if (number.startsWith("4")) return "visa";
        if (number.matches("(5[1-5]|2[2-7]).*")) return "mastercard";
        if (number.matches("3[47].*")) return "amex";
        return "outro";
    }

    JsonElement cards(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject c : mine(cards, r.user)) list.add(without(c, "userId"));
        return list;
    }

    /** Keeps brand, last digits, holder and due date; never the number or the CVV. */
    JsonElement addCard(Req r) {
        JsonObject body = r.json();
        String number = digits(s(body, "cardNumber")), due = digits(s(body, "dueDate")), cvv = digits(s(body, "cvv"));
        String holder = s(body, "holderName");
        if (holder.isEmpty()) throw err(400, "Informe o nome impresso no cartão.");
        if (number.length() < 13 || number.length() > 19 || !luhn(number)) throw err(400, "Número do cartão inválido.");
        int month = due.length() == 4 ? Integer.parseInt(due.substring(0, 2)) : 0;
        if (month < 1 || month > 12) throw err(400, "Validade inválida. Use MM/AA.");
        if (YearMonth.of(2000 + Integer.parseInt(due.substring(2)), month).isBefore(YearMonth.now(BRT))) throw err(400, "Cartão vencido.");
        if (cvv.length() < 3 || cvv.length() > 4) throw err(400, "CVV inválido.");
        String brand = brand(number), last = number.substring(number.length() - 4);
        String id = nextId();
        cards.add(obj("id", id, "userId", s(r.user, "id"), "brand", brand, "lastDigits", last, "holderName", holder,
                "dueDate", due, "cardNumber", null, "cvv", null));
        return message("Cartão cadastrado com sucesso!");
    }

    JsonElement deleteCard(Req r) {
        JsonObject c = own(cards, r.user, r.p(0));
        if (c == null) throw err(404, "Cartão não encontrado.");
        cards.remove(c);
        return new JsonObject();
    }

    // ---- Orders

    /** Orders move on by themselves: 2 → 3 → 4 → 5, one step every statusSeconds. */
    void tick() {
        long now = System.currentTimeMillis();
        for (JsonElement e : orders) {
            JsonObject o = e.getAsJsonObject();
            int status = i(o, "status");
            if (status < 2 || status > 4) continue;
            long since = o.get("statusSince").getAsLong();
            long steps = stepMillis <= 0 ? 5 : (now - since) / stepMillis;
            if (steps <= 0) continue;
            int next = (int) Math.min(5, status + steps);
            o.addProperty("status", String.valueOf(next));
            o.addProperty("statusSince", stepMillis <= 0 ? now : since + (next - status) * stepMillis);
        }
    }

    private static JsonObject publicOrder(JsonObject o) {
        return without(o, "userId", "statusSince", "address");
    }

    /**
     * One bag line priced here from the menu: the promotion or price, plus the complement items
     * (pizza menus charge each flavour by its share of the count), times quantity.
     */
    private JsonObject orderLine(JsonObject rest, JsonObject line) {
        String itemId = s(line, "itemId").isEmpty() && line.has("product") && line.get("product").isJsonObject()
                ? s(line.getAsJsonObject("product"), "id") : s(line, "itemId");
        JsonObject[] hit = products.get((int) number(itemId, -1));
        if (hit == null || hit[1] != rest) throw err(400, "Item indisponível neste restaurante.");
        JsonObject p = hit[0];
        int qty = i(line, "quantity");
        if (qty < 1) throw err(400, "Quantidade inválida para " + s(p, "title") + ".");
        Map<Integer, Integer> adds = new LinkedHashMap<>();
        if (line.has("itemAdd") && line.get("itemAdd").isJsonArray()) {
            for (JsonElement a : line.getAsJsonArray("itemAdd")) {
                if (i(a.getAsJsonObject(), "quantity") > 0) adds.merge(i(a.getAsJsonObject(), "id"), i(a.getAsJsonObject(), "quantity"), Integer::sum);
            }
        }
        double unit = p.has("promo") ? d(p, "promo") : d(p, "price");
        JsonArray lineAdds = new JsonArray();
        for (JsonElement ce : p.getAsJsonArray("complements")) {
            JsonObject c = complements.get(ce.getAsInt()), menu = c.getAsJsonObject("menu");
            int count = 0;
            for (JsonElement it : menu.getAsJsonArray("items")) count += adds.getOrDefault(i(it.getAsJsonObject(), "id"), 0);
            if (count < i(c, "min") || (i(c, "max") > 0 && count > i(c, "max"))) {
                throw err(400, "Escolha de " + i(c, "min") + " a " + i(c, "max") + " opções em " + s(menu, "title") + " (" + s(p, "title") + ").");
            }
            for (JsonElement e : menu.getAsJsonArray("items")) {
                JsonObject it = e.getAsJsonObject();
                Integer q = adds.remove(i(it, "id"));
                if (q == null) continue;
                double price = d(it, "price");
                unit += b(menu, "pizza") ? (q == count ? price : price / count * q) : price * q;
                lineAdds.add(obj("id", nextId(), "quantity", String.valueOf(q), "item", obj("id", s(it, "id"),
                        "title", s(it, "title"), "description", s(it, "description"), "price", String.valueOf(price), "status", "")));
            }
        }
        if (!adds.isEmpty()) throw err(400, "Complemento indisponível para " + s(p, "title") + ".");
        unit = money(unit);
        return obj("id", nextId(), "observation", s(line, "observation"), "quantity", String.valueOf(qty),
                "finalPrice", money(unit * qty), "unitPrice", unit, "item", obj("id", s(p, "id"), "title", s(p, "title"),
                        "description", s(p, "description"), "price", String.valueOf(unit), "status", ""), "itemOrderAdds", lineAdds);
    }

    /**
     * Total = lines + shipment (0 with a free-shipment coupon) - coupon discount. With friends the
     * order waits (status 1) for one pendency per friend, each a share of total / (friends + 1).
     */
    JsonElement createOrder(Req r) {
        JsonObject u = r.user, body = r.json(), rest = restaurant(r.p(0));
        if (!s(body, "restaurantId").isEmpty() && !s(body, "restaurantId").equals(r.p(0))) {
            throw err(400, "Os itens da sacola são de outro restaurante.");
        }
        if (!isOpen(rest)) throw err(400, "Restaurante fechado no momento.");
        JsonArray items = body.has("items") && body.get("items").isJsonArray() ? body.getAsJsonArray("items") : new JsonArray();
        if (items.size() == 0) throw err(400, "Sua sacola está vazia.");
        JsonObject address = own(addresses, u, s(body, "addressId"));
        if (address == null) throw err(400, "Selecione um endereço de entrega.");
        JsonArray lines = new JsonArray();
        double subtotal = 0;
        for (JsonElement e : items) {
            JsonObject line = orderLine(rest, e.getAsJsonObject());
            subtotal += d(line, "finalPrice");
            lines.add(line);
        }
        subtotal = money(subtotal);
        double shipment = shipmentFee(rest, address), discount = 0;
        String couponId = s(body, "couponId");
        if (!couponId.isEmpty()) {
            JsonObject c = usableCoupon(couponId, u);
            if (subtotal < d(c, "minValue")) throw err(400, "O pedido não atinge o valor mínimo do cupom.");
            if (b(c, "shipmentFeeFree")) shipment = 0;
            discount = i(c, "discount");
        }
        double total = money(Math.max(0, subtotal + shipment - discount));
        JsonArray friends = new JsonArray();
        if (body.has("friendsId") && body.get("friendsId").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("friendsId")) {
                String id = e.isJsonPrimitive() ? e.getAsString().trim() : "";
                if (id.isEmpty() || id.equals("null") || friends.contains(new JsonPrimitive(id))) continue;
                JsonObject f = find(users, "id", id);
                if (f == null || !s(f, "terms").isEmpty()) throw err(400, "Amigo não encontrado.");
                if (f == u) throw err(400, "Você não pode dividir o pedido com você mesmo.");
                friends.add(id);
            }
        }
        double share = money(total / (friends.size() + 1));
        JsonObject pay = body.has("payment") && body.get("payment").isJsonObject() ? body.getAsJsonObject("payment") : new JsonObject();
        JsonObject payment;
        switch (s(pay, "method")) {
            case "inappCard":
                String cardId = s(pay.has("inappCard") && pay.get("inappCard").isJsonObject() ? pay.getAsJsonObject("inappCard") : null, "cardId");
                if (own(cards, u, cardId) == null) throw err(400, "Selecione um cartão cadastrado.");
                payment = obj("method", "inappCard", "cardId", cardId, "amount", share);
                break;
            case "creditCard":
                int brand = (int) number(s(pay, "brand"), 0);
                if (brand < 3 || brand > 10) throw err(400, "Selecione a bandeira do cartão.");
                payment = obj("method", "creditCard", "brand", String.valueOf(brand), "amount", share);
                break;
            case "cash":
                double change = d(pay, "changeFor");
                if (change > 0 && change < share) throw err(400, "O troco deve ser para um valor maior que o total.");
                payment = obj("method", "cash", "changeFor", change, "amount", share);
                break;
            default:
                throw err(400, "Escolha uma forma de pagamento.");
        }
        String id = nextId();
        long now = System.currentTimeMillis();
        JsonObject order = obj("id", id, "status", friends.size() == 0 ? "2" : "1", "rate", null, "comment", "",
                "shipment", String.valueOf(shipment), "finalPrice", total, "cep", s(address, "cep"), "street", s(address, "street"),
                "number", s(address, "number"), "complement", s(address, "complement"), "district", s(address, "district"),
                "city", s(address, "city"), "state", s(address, "state"), "createdAt", iso(now),
                "restaurant", restaurantJson(rest, u), "itemOrders", lines, "minTime", i(rest, "minTime"),
                "maxTime", i(rest, "maxTime"), "restaurantId", r.p(0), "addressId", s(address, "id"), "subtotal", subtotal,
                "discount", discount, "couponId", couponId, "payment", payment, "friendsId", friends,
                "splitPaymentPart", share, "address", without(address, "userId"), "userId", s(u, "id"), "statusSince", now);
        orders.add(order);
        for (JsonElement f : friends) {
            pendencies.add(obj("id", nextId(), "orderId", id, "userId", f.getAsString(), "splitPaymentPart", share, "paid", false, "cardId", ""));
        }
        if (!couponId.isEmpty()) {
            u.getAsJsonArray("usedCoupons").add(couponId);
            couponUses.merge(couponId, 1, Integer::sum);
            u.addProperty("appliedCoupon", "");
        }
        return obj("order", publicOrder(order));
    }

    /** Newest first. */
    JsonElement orders(Req r) {
        JsonArray list = new JsonArray();
        List<JsonObject> own = mine(orders, r.user);
        for (int k = own.size() - 1; k >= 0; k--) list.add(publicOrder(own.get(k)));
        return obj("id", s(r.user, "id"), "name", fullName(r.user), "orders", list);
    }

    /** The caller's oldest unpaid share of a split order, or {"id":null} when they owe nothing. */
    JsonElement pendency(Req r) {
        for (JsonObject p : mine(pendencies, r.user)) {
            if (b(p, "paid")) continue;
            JsonObject o = find(orders, "id", s(p, "orderId"));
            return obj("id", s(p, "id"), "orderId", s(o, "id"), "finalPrice", d(o, "finalPrice"),
                    "splitPaymentPart", d(p, "splitPaymentPart"), "qttFriends", o.getAsJsonArray("friendsId").size(),
                    "shipment", (int) Math.round(d(o, "shipment")), "minTime", i(o, "minTime"), "maxTime", i(o, "maxTime"),
                    "address", o.get("address"), "itemOrders", o.get("itemOrders"));
        }
        return obj("id", null);
    }

    /** Pays the caller's share; the order goes on (status 2) once every share is paid. */
    JsonElement pay(Req r) {
        JsonObject p = own(pendencies, r.user, r.p(0));
        if (p == null) throw err(404, "Pendência não encontrada.");
        if (b(p, "paid")) throw err(400, "Esta parte do pedido já foi paga.");
        String cardId = String.valueOf((long) number(s(r.json(), "cardId"), -1));
        if (own(cards, r.user, cardId) == null) throw err(400, "Selecione um cartão cadastrado.");
        p.addProperty("paid", true);
        p.addProperty("cardId", cardId);
        p.addProperty("paidAt", iso(System.currentTimeMillis()));
        JsonObject o = find(orders, "id", s(p, "orderId"));
        boolean all = true;
        for (JsonElement e : pendencies) {
            if (s(e.getAsJsonObject(), "orderId").equals(s(o, "id")) && !b(e.getAsJsonObject(), "paid")) all = false;
        }
        if (all && s(o, "status").equals("1")) {
            o.addProperty("status", "2");
            o.addProperty("statusSince", System.currentTimeMillis());
        }
        return obj("order", publicOrder(o));
    }

    /** The caller's orders still on their way (status 1 to 4). */
    JsonElement pendingCount(Req r) {
        int n = 0;
        for (JsonObject o : mine(orders, r.user)) if (i(o, "status") >= 1 && i(o, "status") <= 4) n++;
        return obj("count", n);
    }

    JsonElement split(Req r) {
        double total = number(r.q("finalTotalPrice"), Double.NaN), people = number(r.q("qttFriends"), Double.NaN);
        if (Double.isNaN(total) || Double.isNaN(people)) throw err(400, "Não foi possível dividir o pedido.");
        return obj("splitPendency", money(total / Math.max(1, (int) people)));
    }

    JsonElement rate(Req r) {
        JsonObject o = own(orders, r.user, r.p(1));
        if (o == null || !s(o, "restaurantId").equals(r.p(0))) throw err(404, "Pedido não encontrado.");
        if (!s(o, "status").equals("5")) throw err(400, "Só é possível avaliar pedidos entregues.");
        if (!o.get("rate").isJsonNull()) throw err(400, "Este pedido já foi avaliado.");
        JsonObject body = r.json();
        int rate = i(body, "rate");
        String comment = s(body, "comment");
        if (rate < 1 || rate > 5) throw err(400, "Dê uma nota de 1 a 5 estrelas.");
        if (comment.length() > 300) throw err(400, "O comentário pode ter até 300 caracteres.");
        o.addProperty("rate", rate);
        o.addProperty("comment", comment);
        String last = s(r.user, "lastName"), name = s(r.user, "firstName") + (last.isEmpty() ? "" : " " + last.charAt(0) + ".");
        ratings.get(r.p(0)).add(obj("id", nextId(), "user", obj("name", name.isBlank() ? "Cliente" : name), "rate", rate,
                "createdAt", iso(System.currentTimeMillis()), "comment", comment, "answer", null, "orderId", s(o, "id")));
        return message("Avaliação enviada. Obrigado!");
    }
}
