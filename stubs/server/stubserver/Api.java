// Stand-in for the app's main web service (legacy and REST), its iim/location micro-services and web pages.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Answers from the data file and from what the app has sent since start. Vehicles, media and every
 * other record are kept in tables of JSON objects in the shape the app reads; lists, counts, filters
 * and pages are computed from them. A handler returns the content; the x-dsi-restful header picks
 * the legacy envelope {"messages","content"} or the bare REST object.
 */
final class Api {

    private static JsonNode data;
    private static final Map<String, Map<String, ObjectNode>> tables = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private static final AtomicInteger sequence = new AtomicInteger(1000);

    private Api() {
    }

    static synchronized void reset(JsonNode file) {
        data = file;
        tables.clear();
        photos.clear();
        for (String table : Arrays.asList("trades", "inventory", "auction_vehicles")) {
            for (JsonNode seed : file.path(table)) {
                ObjectNode v = seed.deepCopy();
                JsonNode style = style(v.path("vin_style_eid").asText());
                long created = System.currentTimeMillis() - v.path("days_ago").asLong() * 86400000L;
                v.remove("days_ago");
                applyStyle(v, style);
                v.put("date_created", date(created)).put("date_updated", date(created));
                if (table.equals("inventory")) {
                    v.put("date_in_stock", date(created).substring(0, 10));
                }
                table(table).put(v.get("eid").asText(), v);
            }
        }
        for (JsonNode dealer : file.path("dealers")) {
            ArrayNode names = JSON().createArrayNode();
            dealer.path("favorite_auctions").forEach(names::add);
            table("favorites").put(dealer.get("eid").asText(), obj().set("locations", names));
        }
    }

    // ---------------------------------------------------------------- data helpers

    static JsonNode data() {
        return data;
    }

    static String base(String host) {
        return "https://" + host;
    }

    static void photo(String eid, byte[] bytes) {
        photos.put(eid, bytes);
    }

    static com.fasterxml.jackson.databind.ObjectMapper JSON() {
        return StubServers.JSON;
    }

    static ObjectNode obj() {
        return JSON().createObjectNode();
    }

    static Map<String, ObjectNode> table(String name) {
        return tables.computeIfAbsent(name, n -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    static String id(String prefix) {
        return prefix + sequence.incrementAndGet() + UUID.randomUUID().toString().substring(0, 6);
    }

    static String date(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date(ms));
    }

    static long ms(String date) {
        if (date == null || date.isEmpty()) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return date.matches("\\d+") ? Long.parseLong(date) * (date.length() > 11 ? 1 : 1000) : 0;
        }
    }

    static List<JsonNode> list(JsonNode array) {
        List<JsonNode> out = new ArrayList<>();
        array.forEach(out::add);
        return out;
    }

    static JsonNode find(JsonNode array, String field, String value) {
        for (JsonNode n : array) {
            if (n.path(field).asText().equalsIgnoreCase(value)) {
                return n;
            }
        }
        return null;
    }

    static JsonNode userByName(String name) {
        JsonNode u = find(data.path("users"), "email", name);
        return u != null ? u : find(data.path("users"), "username", name);
    }

    static JsonNode userByEid(String eid) {
        return find(data.path("users"), "eid", eid);
    }

    static JsonNode dealer(String eid) {
        return find(data.path("dealers"), "eid", eid);
    }

    static JsonNode style(String eid) {
        return find(data.path("styles"), "vin_style_eid", eid);
    }

    static String pattern(String vin) {
        return vin == null || vin.length() < 10 ? "" : vin.substring(0, 8) + "_" + vin.charAt(9);
    }

    static List<JsonNode> stylesForVin(String vin, String country) {
        return list(data.path("styles")).stream().filter(s -> s.path("vin_pattern").asText().equalsIgnoreCase(pattern(vin))
                && (country == null || country.isEmpty() || s.path("country").asText().equalsIgnoreCase(country)))
                .collect(Collectors.toList());
    }

    static ObjectNode drilldownStyle(JsonNode s) {
        return obj().put("country", s.path("country").asText()).put("style_name", s.path("style").asText())
                .put("vin_style_eid", s.path("vin_style_eid").asText()).put("make_name", s.path("make").asText())
                .put("model_name", s.path("model").asText()).put("trim_name", s.path("trim").asText())
                .put("year", s.path("year").asText());
    }

    static void applyStyle(ObjectNode v, JsonNode s) {
        if (s == null) {
            return;
        }
        v.put("vin_style_eid", s.path("vin_style_eid").asText()).put("style_eid", s.path("vin_style_eid").asText())
                .put("year", s.path("year").asInt()).put("make", s.path("make").asText()).put("model", s.path("model").asText())
                .put("trim", s.path("trim").asText()).put("style", s.path("style").asText())
                .put("body_style", s.path("body_style").asText());
        if (!v.has("country_abbrev")) {
            v.put("country_abbrev", s.path("country").asText());
        }
        if (!v.has("odometer_type")) {
            v.put("odometer_type", "CAN".equals(s.path("country").asText()) ? "K" : "Y");
        }
    }

    /** Book, market or auction value of a style for this mileage: the data value less 5 cents a mile past 12,000 a year. */
    static int value(JsonNode style, String book, int mileage) {
        if (style == null) {
            return 0;
        }
        int base = style.path("values").path(book).asInt();
        int expected = Math.max(0, (java.time.Year.now().getValue() - style.path("year").asInt()) * 12000);
        return base == 0 ? 0 : Math.max(500, base - (mileage - expected) / 20 / 25 * 25);
    }

    // ---------------------------------------------------------------- dispatch

    static void main(StubServers.Req r) throws Exception {
        ObjectNode session = session(r);
        String path = r.path;
        if (path.startsWith("/media/")) {
            byte[] photo = photos.get(path.substring(7, path.lastIndexOf('/')));
            if (photo == null) {
                r.send(404, "text/plain", new byte[0]);
            } else {
                r.send(200, "image/jpeg", photo);
            }
            return;
        }
        if (!path.startsWith("/webservice/")) {
            pages(r, session);
            return;
        }
        String rest = path.replaceFirst("^/webservice/[^/]+/", "");
        Call c = new Call(r, session, rest);
        boolean open = rest.equals("user/login") || rest.equals("user/email");
        JsonNode content = null;
        if (session == null && !open) {
            c.status = 401;
            c.error("Your session has ended. Please sign in again.");
        } else {
            synchronized (Api.class) {
                content = Handlers.route(c);
            }
        }
        if (c.pdf != null) {
            cookies(r, c.session);
            r.send(200, "application/pdf", c.pdf);
            return;
        }
        if (content == null && c.status == 200) {
            c.status = 404;
            c.error("No such call: " + r.method + " " + rest);
        }
        cookies(r, c.session);
        ObjectNode body;
        if ("1".equals(r.header("x-dsi-restful"))) {
            body = content instanceof ObjectNode ? (ObjectNode) content : obj();
            if (c.messages.size() > 0) {
                body.set("messages", c.messages);
            }
        } else {
            body = obj();
            body.set("messages", c.messages);
            body.set("content", content == null ? obj() : content);
        }
        r.json(c.status, body);
    }

    static void service(StubServers.Req r, String name) throws Exception {
        ObjectNode session = session(r);
        if (session == null) {
            r.json(401, obj().set("messages", obj().put("message", "not signed in")));
            return;
        }
        String prefix = "/api/" + (name.equals("iim") ? "analytics/iim" : "location") + "/";
        Call c = new Call(r, session, r.path.startsWith(prefix) ? r.path.substring(prefix.length()) : r.path);
        JsonNode content;
        synchronized (Api.class) {
            content = name.equals("iim") ? Handlers.iim(c) : Handlers.location(c);
        }
        r.json(content == null ? 404 : 200, content == null ? obj().put("message", "no such call") : content);
    }

    private static ObjectNode session(StubServers.Req r) {
        String sid = null;
        for (String h : Arrays.asList(r.header("Cookie"), r.header("Authorization"))) {
            if (h != null) {
                for (String part : h.split(";")) {
                    if (part.trim().startsWith("webservice_session=")) {
                        sid = part.trim().substring(19);
                    }
                    if (part.trim().startsWith("admin_session_")) {
                        sid = part.substring(part.lastIndexOf('&') + 1);
                    }
                }
            }
        }
        return sid == null ? null : table("sessions").get(sid);
    }

    private static void cookies(StubServers.Req r, ObjectNode session) {
        if (session != null) {
            r.cookie("webservice_session=" + session.get("sid").asText() + "; Path=/; Secure");
            r.cookie("session_eid;" + session.get("sid").asText() + ";user_eid;" + session.get("user_eid").asText()
                    + ";dealer_eid;" + session.get("dealer_eid").asText());
        }
    }

    static ObjectNode newSession(JsonNode user) {
        ObjectNode s = obj().put("sid", UUID.randomUUID().toString().replace("-", "")).put("user_eid", user.get("eid").asText())
                .put("dealer_eid", user.path("default_dealer_eid").asText());
        table("sessions").put(s.get("sid").asText(), s);
        return s;
    }

    private static void pages(StubServers.Req r, ObjectNode session) throws Exception {
        JsonNode user = session == null ? null : userByEid(session.get("user_eid").asText());
        switch (r.path) {
            case "/madmin":
                r.html(200, "Account administration", user == null ? "<p>Please sign in.</p>"
                        : "<p>Signed in as " + user.get("email").asText() + ". Plans are managed by your account administrator.</p>");
                return;
            case "/i/truetarget.html": {
                StringBuilder rows = new StringBuilder("<table>");
                for (ObjectNode v : table("inventory").values()) {
                    if (session != null && v.path("dealer_eid").asText().equals(session.get("dealer_eid").asText())) {
                        rows.append("<tr><td>").append(v.path("stock_number").asText()).append("</td><td>").append(v.path("year").asText())
                                .append(' ').append(v.path("make").asText()).append(' ').append(v.path("model").asText())
                                .append("</td><td>").append(v.path("price_selling").asText()).append("</td></tr>");
                    }
                }
                r.html(session == null ? 401 : 200, "Inventory", rows.append("</table>").toString());
                return;
            }
            case "/admin/appraisal/consumer_cr": {
                ObjectNode t = session == null ? null : table("trades").get(r.p("trade_eid", ""));
                JsonNode cr = t == null ? null : table("condition_reports").get(t.get("eid").asText());
                r.html(session == null ? 401 : t == null ? 404 : 200, "Consumer condition report", t == null ? "<p>Unknown appraisal.</p>"
                        : "<p>" + t.path("year").asText() + " " + t.path("make").asText() + " " + t.path("model").asText() + " "
                        + t.path("vin").asText() + ", " + t.path("mileage").asText() + " miles</p><p>"
                        + (cr == null ? "No condition report yet." : cr.path("condition_notes").asText()) + "</p>");
                return;
            }
            default:
                if (r.path.startsWith("/reports/")) {
                    String vin = r.path.substring(r.path.lastIndexOf('/') + 1);
                    JsonNode h = data.path("history").path(vin);
                    r.html(200, "Vehicle history " + vin, "<pre>" + h.toPrettyString() + "</pre>");
                } else {
                    r.html(r.path.equals("/") ? 200 : 404, r.path.equals("/") ? "Mobile service" : "Not found", "");
                }
        }
    }

    /** One API call: the request, its session, the messages and status of the answer. */
    static final class Call {
        final StubServers.Req r;
        ObjectNode session;
        final String path;
        final ArrayNode messages = JSON().createArrayNode();
        final List<String> seg = new ArrayList<>();
        int status = 200;
        byte[] pdf;

        Call(StubServers.Req r, ObjectNode session, String path) {
            this.r = r;
            this.session = session;
            this.path = path;
        }

        /** Matches "METHOD a/{}/b" against this call, collecting the {} segments in seg. */
        boolean m(String route) {
            String[] mp = route.split(" ", 2);
            if (!mp[0].equals(r.method) && !mp[0].equals("*")) {
                return false;
            }
            String[] want = mp[1].split("/");
            String[] got = path.split("/");
            if (want.length != got.length) {
                return false;
            }
            List<String> found = new ArrayList<>();
            for (int i = 0; i < want.length; i++) {
                if (want[i].equals("{}")) {
                    found.add(java.net.URLDecoder.decode(got[i], StandardCharsets.UTF_8));
                } else if (!want[i].equals(got[i])) {
                    return false;
                }
            }
            seg.clear();
            seg.addAll(found);
            return true;
        }

        String p(String name) {
            return r.p(name);
        }

        String p(String name, String def) {
            return r.p(name, def);
        }

        int i(String name, int def) {
            return r.i(name, def);
        }

        JsonNode user() {
            return userByEid(session.get("user_eid").asText());
        }

        /** Dealers this call is about: the named parameter, else the session's synced dealers, else all the user's. */
        Set<String> dealers(String param) {
            String list = p(param, p("session_dealer_eid", ""));
            Set<String> out = new HashSet<>();
            for (String d : list.split(",")) {
                if (!d.trim().isEmpty()) {
                    out.add(d.trim());
                }
            }
            if (out.isEmpty()) {
                user().path("dealers").forEach(d -> out.add(d.asText()));
            }
            out.retainAll(list(user().path("dealers")).stream().map(JsonNode::asText).collect(Collectors.toSet()));
            return out;
        }

        JsonNode error(String text) {
            messages.addObject().put("type", "error").put("value", text);
            return null;
        }

        JsonNode restError(int code, int reason, String text) {
            status = code;
            messages.addObject().put("reason_code", reason).put("message", text);
            return obj();
        }
    }

    /** Results of one page, with the counts the app pages by. */
    static ObjectNode page(List<? extends JsonNode> all, int start, int size) {
        ObjectNode page = obj().put("count", all.size()).put("start", start).put("limit", size)
                .put("page", size == 0 ? 1 : start / size + 1).put("page_size", size);
        ArrayNode results = page.putArray("results");
        all.stream().skip(start).limit(size).forEach(v -> results.add(v.deepCopy()));
        return page;
    }

    static <T extends JsonNode> List<T> where(Map<String, T> table, Predicate<T> test) {
        synchronized (table) {
            return table.values().stream().filter(test).collect(Collectors.toList());
        }
    }

    static List<ObjectNode> newestFirst(List<ObjectNode> list) {
        list.sort(Comparator.comparing((ObjectNode v) -> v.path("date_created").asText()).reversed());
        return list;
    }
}
