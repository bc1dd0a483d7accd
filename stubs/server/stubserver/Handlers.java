// Stand-in for the handlers behind each path of the app's main web service and micro-services.
package stubserver;

import static stubserver.Api.date;
import static stubserver.Api.find;
import static stubserver.Api.list;
import static stubserver.Api.ms;
import static stubserver.Api.obj;
import static stubserver.Api.page;
import static stubserver.Api.style;
import static stubserver.Api.table;
import static stubserver.Api.value;
import static stubserver.Api.where;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

final class Handlers {

    private Handlers() {
    }

    static JsonNode route(Api.Call c) throws Exception {
        if (c.path.startsWith("autoink/")) {
            return AutoInk.route(c);
        }
        if (Pricing.route(c) instanceof ObjectNode out) {
            return out;
        }
        if (History.route(c) instanceof ObjectNode out) {
            return out;
        }
        // user, terms, settings
        if (c.m("POST user/email")) {
            JsonNode u = Api.userByName(c.p("username", ""));
            return obj().put("email", u == null ? "" : u.get("email").asText());
        }
        if (c.m("POST user/login")) {
            return login(c);
        }
        if (c.m("POST user/logout")) {
            table("sessions").remove(c.session.get("sid").asText());
            return obj();
        }
        if (c.m("POST user/accept_terms")) {
            table("terms").put(c.session.get("user_eid").asText(), obj().put("date", date(System.currentTimeMillis())));
            return obj().set("user", userJson(c.user()));
        }
        if (c.m("POST user/registration")) {
            table("push_tokens").put(c.session.get("user_eid").asText(), obj().put("type", c.p("type")).put("token", c.p("token")));
            return obj();
        }
        if (c.m("GET postal_code/lookup_address.json")) {
            ArrayNode matches = Api.JSON().createArrayNode();
            String zip = c.p("zip", "").replace(" ", "");
            for (JsonNode z : Api.data().path("postal_codes")) {
                if (z.path("zip").asText().replace(" ", "").equalsIgnoreCase(zip)) {
                    matches.add(z);
                }
            }
            return obj().set("matches", matches);
        }
        if (c.m("GET dealer/{}/physical_auction_locations") || c.m("PUT dealer/{}/physical_auction_locations")) {
            return auctionLocations(c);
        }
        if (c.m("GET dealer/{}/auction_events")) {
            return auctionEvents(c);
        }
        if (c.m("GET dealer/{}/groups")) {
            ArrayNode groups = Api.JSON().createArrayNode();
            for (JsonNode g : Api.data().path("groups")) {
                if (list(g.path("dealers")).stream().anyMatch(d -> d.asText().equals(c.seg.get(0)))) {
                    groups.addObject().put("group_eid", g.path("group_eid").asText()).put("group_name", g.path("group_name").asText())
                            .put("group_display_name", g.path("group_display_name").asText());
                }
            }
            return obj().set("dealer_groups", obj().set("groups", groups));
        }
        if (c.m("GET group/{}/dealers")) {
            JsonNode g = find(Api.data().path("groups"), "group_eid", c.seg.get(0));
            ArrayNode dealers = Api.JSON().createArrayNode();
            if (g != null) {
                g.path("dealers").forEach(d -> dealers.addObject().put("dealer_eid", d.asText())
                        .put("dealership_name", Api.dealer(d.asText()).path("dealership_name").asText()));
            }
            return obj().set("dealers", dealers);
        }
        if (c.m("GET original_data_sources")) {
            return obj().set("original_data_sources", Api.data().path("original_data_sources"));
        }
        if (c.m("GET generic_colors")) {
            return obj().set("generic_colors", Api.data().path("generic_colors"));
        }

        // vehicles: lists and sync
        if (c.m("GET appraisals") || c.m("GET trade/index")) {
            return appraisals(c);
        }
        if (c.m("GET vehicle/index")) {
            return inventory(c);
        }
        if (c.m("GET vin_style/pricing_drilldown_styles")) {
            return drilldownStyles(c);
        }
        if (c.m("GET trade/add_with_vin_style")) {
            return addAppraisal(c);
        }
        if (c.m("GET trade/edit") || c.m("GET vehicle/edit")) {
            return edit(c, c.path.startsWith("trade") ? "trades" : "inventory");
        }
        if (c.m("DELETE trade/remove") || c.m("GET trade/remove")) {
            ObjectNode t = table("trades").get(c.p("eid", ""));
            if (t == null) {
                return c.error("Appraisal not found");
            }
            t.put("active", 0).put("date_updated", date(System.currentTimeMillis()));
            return obj().put("eid", t.get("eid").asText());
        }
        if (c.m("POST dealer/{}/vehicle")) {
            return addInventory(c, c.seg.get(0), c.p("vin"), c.p("stock_number"), c.i("odometer", 0), c.p("vin_style_eid"));
        }
        if (c.m("GET vehicle/add_from_trade")) {
            return moveToInventory(c);
        }
        if (c.m("POST vehicle/{}/transfer")) {
            return transfer(c);
        }

        // auction mode vehicles
        if (c.m("GET physical_auction_vehicle")) {
            return auctionVehicles(c);
        }
        if (c.m("POST physical_auction_vehicle") || c.m("PUT physical_auction_vehicle/{}") || c.m("GET physical_auction_vehicle/{}")) {
            return auctionVehicle(c);
        }
        if (c.m("POST physical_auction_vehicle/{}/appraisal")) {
            return auctionToAppraisal(c);
        }
        if (c.m("POST physical_auction_vehicle/{}/book_configuration/{}") || c.m("PUT physical_auction_vehicle/{}/book_configuration/{}")) {
            ObjectNode conf = obj().put("eid", c.seg.get(0) + "-" + c.seg.get(1)).put("physical_auction_vehicle_eid", c.seg.get(0))
                    .put("original_data_source_eid", c.seg.get(1));
            c.r.json.fields().forEachRemaining(e -> conf.set(e.getKey(), e.getValue()));
            table("book_configurations").put(conf.get("eid").asText(), conf);
            return obj().set("book_configuration", conf);
        }

        // media
        if (c.m("GET media/reserve")) {
            ArrayNode media = Api.JSON().createArrayNode();
            for (int i = 0; i < Math.max(0, c.i("count", 1)); i++) {
                String eid = Api.id("M");
                table("reserved_media").put(eid, obj().put("eid", eid));
                media.addObject().put("eid", eid);
            }
            return obj().set("media_objects", obj().set("media", media));
        }
        if (c.m("POST media/upload")) {
            return upload(c);
        }
        if (c.m("GET media/index")) {
            String owner = c.p("trade_eid", c.p("vehicle_eid", c.p("physical_auction_vehicle_eid", "")));
            ArrayNode results = Api.JSON().createArrayNode();
            media(owner).forEach(m -> results.add(mediaJson(m)));
            return obj().set("media_index", obj().set("results", results));
        }
        if (c.m("GET media/edit")) {
            ObjectNode m = table("media").get(c.p("eid", ""));
            if (m == null) {
                return c.error("Photo not found");
            }
            m.put("active", !"0".equals(c.p("active", "1")));
            return obj().set("media_object", mediaJson(m));
        }
        if (c.m("GET media/get_media")) {
            ObjectNode byVehicle = obj();
            for (String eid : c.p("eid", "").split(",")) {
                ArrayNode names = byVehicle.putArray(eid);
                media(eid).forEach(m -> names.add(m.path("file_name").asText()));
            }
            return obj().set("vehicle_and_trade_eids", byVehicle);
        }

        // appraisal work: evaluation, condition report, recon, style confirmation, disclosures, documents
        if (c.m("GET appraisal/evaluation") || c.m("POST appraisal/evaluation")) {
            return evaluation(c);
        }
        if (c.m("GET condition_report/mini_cr") || c.m("POST condition_report/mini_cr")) {
            return conditionReport(c);
        }
        if (c.m("GET appraisal/style_confirmation_status") || c.m("POST appraisal/style_confirmation_status")) {
            ObjectNode t = table("trades").get(c.p("trade_eid", ""));
            if (t == null) {
                return c.error("Appraisal not found");
            }
            if (c.r.method.equals("POST") && c.p("vin_style_eid") != null) {
                Api.applyStyle(t, style(c.p("vin_style_eid")));
                t.put("style_confirmed", true);
            }
            return obj().put("style_confirmed", t.path("style_confirmed").asBoolean(false) ? 1 : 0);
        }
        if (c.m("GET recondition/estimate.json") || c.m("POST recondition/estimate.json")) {
            return recon(c);
        }
        if (c.m("GET recondition/estimate/summary")) {
            JsonNode e = table("recon").get(c.p("trade_eid", ""));
            int total = 0;
            if (e != null) {
                for (JsonNode d : e.path("deductions")) {
                    total += d.path("value").asInt();
                }
                for (JsonNode a : e.path("additions")) {
                    total -= a.path("value").asInt();
                }
            }
            return obj().set("estimate_recon_summary", obj().put("trade_eid", c.p("trade_eid")).put("total", total).put("is_valid", e != null));
        }
        if (c.m("GET appraisal/ca_disclosure") || c.m("POST appraisal/ca_disclosure")) {
            return disclosure(c);
        }
        if (c.path.startsWith("appraisal/acvtracker")) {
            return AcvTracker.route(c);
        }
        if (c.path.startsWith("pdf/") && c.r.method.equals("GET")) {
            return pdf(c);
        }
        if (c.m("GET dtv/valuations") || c.m("GET dtv/post_style") || c.m("GET dtv/post_equipment") || c.m("GET dtv/post_book_out")
                || c.m("GET valuation/dtv")) {
            return valuations(c);
        }
        if (c.m("GET mmr/valuations/ranges")) {
            ObjectNode ranges = obj();
            ArrayNode colors = ranges.putArray("color");
            Api.data().path("generic_colors").forEach(g -> colors.add(g.path("value").asText()));
            ranges.set("country", Api.data().path("mmr_countries"));
            ranges.putObject("grade").put("min", 10).put("max", 50);
            return ranges;
        }
        if (c.m("GET mmr/valuations/{}/{}") || c.m("PUT appraisal/{}/mmr") || c.m("PUT vehicle/{}/mmr")
                || c.m("PUT physical_auction_vehicle/{}/mmr")) {
            return mmr(c);
        }
        if (c.m("GET appraisal/recommendation") || c.m("POST appraisal/recommendation/request")
                || c.m("POST appraisal/recommendation/accept")) {
            return central(c);
        }
        JsonNode more = Exchange.route(c);
        more = more != null || c.messages.size() > 0 ? more : BuySell.route(c);
        if (more != null || c.messages.size() > 0) {
            return more;
        }
        if (c.m("GET ideal_inventory/recommendation.json")) {
            return trueScore(c);
        }

        // wish list and run lists
        if (c.m("GET dealer/{}/wish_list") || c.m("POST dealer/{}/wish_list") || c.m("PUT dealer/{}/wish_list/{}")
                || c.m("DELETE dealer/{}/wish_list/{}")) {
            return wishList(c);
        }
        if (c.m("GET vin_style_set/{}")) {
            return styleSet(c.seg.get(0));
        }
        if (c.path.startsWith("dealer/") && (c.path.contains("/run_list/") || c.path.endsWith("/buyer_recommendations"))) {
            return runLists(c);
        }
        if (c.path.startsWith("vehicleHistory/!v1!oauth!carfax!")) return CarfaxSignIn.route(c);
        return null;
    }

    // ---------------------------------------------------------------- user

    /** The user's name in the answer is the one the app signs in with: the token's e-mail, with "/environment" outside production. */
    private static JsonNode login(Api.Call c) {
        JsonNode claims = Idp.verify(c.p("id_token", ""), true);
        JsonNode user = claims == null ? null : Api.userByEid(claims.path("sub").asText());
        if (user == null) {
            c.status = 403;
            return c.error("Your sign-in could not be verified. Please sign in again.");
        }
        if (user.has("refusal")) {
            c.status = 403;
            c.messages.add(user.get("refusal"));
            return null;
        }
        c.session = Api.newSession(user);
        return obj().put("update_required", user.path("update_required").asBoolean())
                .put("update_suggested", user.path("update_suggested").asBoolean())
                .put("use_production_analytics", false).set("user", userJson(user)
                        .put("username", claims.path("email").asText() + (c.p("environment", "").isEmpty() ? "" : "/" + c.p("environment"))));
    }

    static ObjectNode userJson(JsonNode u) {
        ObjectNode out = obj().put("eid", u.get("eid").asText()).put("username", u.path("username").asText())
                .put("nickname", u.path("nickname").asText()).put("email", u.path("email").asText())
                .put("cellphone_number", u.path("cellphone_number").asText()).put("email_verified", 2)
                .put("default_dealer_eid", u.path("default_dealer_eid").asText());
        JsonNode accepted = table("terms").get(u.get("eid").asText());
        String terms = accepted != null ? accepted.get("date").asText() : u.path("terms_acknowledged").asText(null);
        if (terms == null) {
            out.putNull("terms_acknowledged");
        } else {
            out.put("terms_acknowledged", terms);
        }
        ObjectNode permissions = out.putObject("permissions");
        u.path("permissions").forEach(p -> permissions.put(p.asText(), 1));
        ArrayNode dealers = out.putArray("dealers");
        ArrayNode books = out.putArray("user_dealer_permissions");
        for (JsonNode d : u.path("dealers")) {
            ObjectNode dealer = Api.dealer(d.asText()).deepCopy();
            dealer.remove("favorite_auctions");
            dealers.add(dealer);
            books.addObject().put("dealer_eid", d.asText()).set("books", u.path("books").has(d.asText())
                    ? u.path("books").get(d.asText()) : Api.JSON().createArrayNode());
        }
        return out;
    }

    // ---------------------------------------------------------------- settings and auctions

    private static JsonNode auctionLocations(Api.Call c) {
        ObjectNode favorites = table("favorites").computeIfAbsent(c.seg.get(0), k -> obj().set("locations", Api.JSON().createArrayNode()));
        if (c.r.method.equals("PUT")) {
            favorites.set("locations", c.r.json.path("locations").deepCopy());
        }
        Set<String> chosen = list(favorites.get("locations")).stream().map(JsonNode::asText).collect(Collectors.toSet());
        Map<String, Map<String, List<JsonNode>>> tree = new TreeMap<>();
        for (JsonNode l : Api.data().path("auction_locations")) {
            tree.computeIfAbsent(l.path("country").asText(), k -> new TreeMap<>())
                    .computeIfAbsent(l.path("vendor").asText(), k -> new ArrayList<>()).add(l);
        }
        ArrayNode countries = Api.JSON().createArrayNode();
        tree.forEach((country, vendors) -> {
            ArrayNode vs = countries.addObject().put("name", country).putArray("vendors");
            vendors.forEach((vendor, locations) -> {
                ArrayNode ls = vs.addObject().put("name", vendor).putArray("locations");
                locations.forEach(l -> ls.addObject().put("name", l.path("name").asText())
                        .put("is_favorite", chosen.contains(l.path("name").asText())));
            });
        });
        return obj().set("countries", countries);
    }

    /** Upcoming sales at the dealer's favourite auctions within max_days_to_auction, by day. */
    private static JsonNode auctionEvents(Api.Call c) {
        Set<String> chosen = list(table("favorites").getOrDefault(c.seg.get(0), obj()).path("locations")).stream()
                .map(JsonNode::asText).collect(Collectors.toSet());
        int days = c.i("max_days_to_auction", 7);
        Map<String, Set<String>> byDate = new TreeMap<>();
        for (JsonNode v : Api.data().path("run_list")) {
            if (v.path("sale_in_days").asInt() <= days && chosen.contains(v.path("location").asText())) {
                byDate.computeIfAbsent(saleDate(v), k -> new java.util.TreeSet<>()).add(v.path("location").asText());
            }
        }
        ArrayNode results = Api.JSON().createArrayNode();
        byDate.forEach((d, locations) -> {
            ArrayNode ls = results.addObject().put("date", d).putArray("locations");
            locations.forEach(ls::add);
        });
        return obj().set("results", results);
    }

    static String saleDate(JsonNode runListEntry) {
        return date(System.currentTimeMillis() + runListEntry.path("sale_in_days").asLong() * 86400000L).substring(0, 10);
    }

    // ---------------------------------------------------------------- vehicles

    static List<ObjectNode> media(String owner) {
        List<ObjectNode> list = where(table("media"), m -> m.path("vehicle_eid").asText().equals(owner) && m.path("active").asBoolean());
        list.sort(Comparator.comparingInt(m -> m.path("rank").asInt()));
        return list;
    }

    static ObjectNode mediaJson(ObjectNode m) {
        ObjectNode out = obj().put("eid", m.get("eid").asText()).put("rank", m.path("rank").asInt())
                .put("active", m.path("active").asBoolean()).put("date_created", m.path("date_created").asText())
                .put("date_updated", m.path("date_created").asText());
        ObjectNode sizes = out.putObject("photos");
        for (String size : Arrays.asList("original", "320", "640", "1024")) {
            sizes.put(size, Api.base(m.path("host").asText()) + "/media/" + m.get("eid").asText() + "/" + size + ".jpg");
        }
        return out;
    }

    /** A vehicle as listed: its main photo attached. */
    private static ObjectNode listed(ObjectNode v) {
        ObjectNode out = v.deepCopy();
        List<ObjectNode> photos = media(v.get("eid").asText());
        if (!photos.isEmpty()) {
            out.set("media", mediaJson(photos.get(0)));
            out.put("main_picture_media_eid", photos.get(0).get("eid").asText());
        }
        out.put("number_pictures", photos.size());
        return out;
    }

    private static JsonNode appraisals(Api.Call c) {
        Set<String> dealers = c.dealers("dealer_eids");
        long since = c.p("trades_updated_after") == null ? -1 : Long.parseLong(c.p("trades_updated_after")) * 1000;
        long after = System.currentTimeMillis() - c.i("days_ago", 30) * 86400000L;
        boolean inactive = "1".equals(c.p("include_inactive_trades"));
        List<ObjectNode> list = Api.newestFirst(where(table("trades"), t -> dealers.contains(t.path("dealer_eid").asText())
                && ms(t.path("date_created").asText()) >= after && (t.path("active").asInt() == 1 || inactive)
                && ms(t.path("date_updated").asText()) >= since));
        boolean legacy = c.path.equals("trade/index");
        int size = legacy ? c.i("limit", 200) : c.i("page_size", 200);
        int start = legacy ? c.i("start", 0) : (Math.max(1, c.i("page", 1)) - 1) * size;
        ObjectNode page = page(list.stream().map(Handlers::listed).collect(Collectors.toList()), start, size);
        for (JsonNode t : page.get("results")) {
            if (t.path("active").asInt() == 1) {
                ((ObjectNode) t).set("appraisal_central", central(table("trades").get(t.get("eid").asText()), "appraisal/recommendation"));
            }
        }
        ObjectNode out = obj().put("server_time", System.currentTimeMillis() / 1000);
        out.set(legacy ? "trade_index" : "appraisals", page);
        out.set("dealer_salespeople", salespeople(dealers));
        return out;
    }

    private static ArrayNode salespeople(Set<String> dealers) {
        ArrayNode out = Api.JSON().createArrayNode();
        for (JsonNode s : Api.data().path("salespeople")) {
            if (dealers.contains(s.path("dealer_eid").asText())) {
                out.add(s);
            }
        }
        return out;
    }

    private static JsonNode inventory(Api.Call c) {
        Set<String> dealers = c.dealers("session_dealer_eid");
        int status = c.i("active", 1);
        Set<String> conditions = Arrays.stream(c.p("vehicle_condition_name", "").split(",")).map(String::toLowerCase)
                .collect(Collectors.toSet());
        long since = ms(c.p("vehicles_updated_after"));
        boolean sold = "1".equals(c.p("include_sold_vehicles"));
        List<ObjectNode> list = Api.newestFirst(where(table("inventory"), v -> dealers.contains(v.path("dealer_eid").asText())
                && v.path("active").asInt() == status && (conditions.contains("") || conditions.contains(
                v.path("vehicle_condition_name").asText().toLowerCase())) && (sold || !v.hasNonNull("date_sold"))
                && ms(v.path("date_updated").asText()) >= since));
        ObjectNode out = obj().put("server_time", date(System.currentTimeMillis()));
        List<ObjectNode> listed = new ArrayList<>();
        for (ObjectNode v : list) {
            ObjectNode out1 = aged(listed(v));
            String region = "1".equals(c.p("pricing_report")) ? region(v) : null;
            listed.add(region == null ? out1 : out1.put("pricing_report_recommendation", region));
        }
        out.set("vehicle_index", page(listed, c.i("start", 0), c.i("limit", 200)));
        return out;
    }

    /**
     * A unit's price against the local retail listings of its make and model (model year +-1) in the data file: half standard
     * deviations of their prices off their least-squares price-for-mileage line, -2..2; none with fewer than two listings.
     */
    private static String region(JsonNode v) {
        List<double[]> cars = new ArrayList<>();
        for (JsonNode l : Api.data().path("comparables")) {
            JsonNode s = style(l.path("vin_style_eid").asText());
            if (s != null && !l.path("wholesale").asBoolean() && !l.path("site").asText("").equals("ebay") && s.path("make").asText().equals(v.path("make").asText())
                    && s.path("model").asText().equals(v.path("model").asText()) && Math.abs(s.path("year").asInt() - v.path("year").asInt()) <= 1) {
                cars.add(new double[] {l.path("mileage").asDouble(), l.path("price").asDouble()});
            }
        }
        if (cars.size() < 2) {
            return null;
        }
        double mx = cars.stream().mapToDouble(x -> x[0]).average().orElse(0), my = cars.stream().mapToDouble(x -> x[1]).average().orElse(0);
        double sxy = cars.stream().mapToDouble(x -> (x[0] - mx) * (x[1] - my)).sum(), sxx = cars.stream().mapToDouble(x -> (x[0] - mx) * (x[0] - mx)).sum();
        double slope = sxx == 0 ? 0 : sxy / sxx, sd = Math.sqrt(cars.stream().mapToDouble(x -> (x[1] - my) * (x[1] - my)).sum() / (cars.size() - 1));
        double stds = (v.path("price_selling").asDouble() - (my + slope * (v.path("mileage").asDouble() - mx))) / Math.max(1, sd / 2);
        return String.valueOf((int) Math.max(-2, Math.min(2, stds > 0 ? Math.floor(stds) : Math.ceil(stds))));
    }

    /** An inventory unit with its age: whole days since it came into stock. */
    private static ObjectNode aged(ObjectNode v) {
        return v.put("age", (System.currentTimeMillis() - ms(v.path("date_in_stock").asText())) / 86400000L);
    }

    /** Styles the VIN decodes to, and the user's appraisals and inventory that already have the VIN. */
    private static JsonNode drilldownStyles(Api.Call c) {
        String vin = c.p("vin", "").toUpperCase();
        ArrayNode styles = Api.JSON().createArrayNode();
        Api.stylesForVin(vin, c.p("country")).forEach(s -> styles.add(Api.drilldownStyle(s)));
        Set<String> dealers = c.dealers("none");
        ObjectNode out = obj();
        out.set("pricing_drilldown_styles", styles);
        out.set("trade_index", page("1".equals(c.p("exclude_trade")) ? new ArrayList<>() : where(table("trades"),
                t -> t.path("vin").asText().equalsIgnoreCase(vin) && t.path("active").asInt() == 1
                        && dealers.contains(t.path("dealer_eid").asText())), 0, 200));
        out.set("vehicle_index", page("1".equals(c.p("exclude_inventory")) ? new ArrayList<>() : where(table("inventory"),
                v -> v.path("vin").asText().equalsIgnoreCase(vin) && dealers.contains(v.path("dealer_eid").asText())).stream()
                .map(v -> aged(v.deepCopy())).collect(Collectors.toList()), 0, 200));
        return out;
    }

    private static ObjectNode newVehicle(String prefix, JsonNode style, String vin, int mileage, String dealerEid) {
        long now = System.currentTimeMillis();
        JsonNode dealer = Api.dealer(dealerEid);
        ObjectNode v = obj().put("eid", Api.id(prefix)).put("vin", vin == null ? "" : vin.toUpperCase()).put("mileage", mileage)
                .put("dealer_eid", dealerEid).put("active", 1).put("date_created", date(now)).put("date_updated", date(now))
                .put("country_abbrev", dealer.path("address").path("country").path("abbrev").asText("USA"));
        Api.applyStyle(v, style);
        return v;
    }

    private static JsonNode addAppraisal(Api.Call c) {
        JsonNode style = style(c.p("vin_style_eid", ""));
        String dealerEid = c.p("dealer_eid", c.session.get("dealer_eid").asText());
        if (style == null || !c.dealers("none").contains(dealerEid)) {
            return c.error(style == null ? "Unknown style" : "You do not have access to that dealer");
        }
        JsonNode user = c.user();
        ObjectNode t = newVehicle("T", style, c.p("vin"), c.i("mileage", 0), dealerEid);
        String type = c.p("trade_type_name", "trade");
        t.put("trade_type_name", type.substring(0, 1).toUpperCase() + type.substring(1))
                .put("user_eid", user.get("eid").asText()).put("user_username", user.path("username").asText())
                .put("user_nickname", user.path("nickname").asText()).put("created_by_user_eid", user.get("eid").asText())
                .put("creator_username", user.path("username").asText()).put("creator_nickname", user.path("nickname").asText())
                .put("appraiser_username", user.path("username").asText()).put("appraiser_nickname", user.path("nickname").asText());
        for (String flag : Arrays.asList("sight_unseen", "rent_to_buy", "lease_return", "retail_eligible")) {
            t.put(flag, c.p(flag, "0"));
        }
        table("trades").put(t.get("eid").asText(), t);
        return withReports(c, obj().set("trade_object", t.deepCopy()), t, Set.of(dealerEid));
    }

    private static ObjectNode withReports(Api.Call c, ObjectNode out, JsonNode v, Set<String> dealers) {
        out.set("dealer_salespeople", salespeople(dealers));
        History.reports(c, out, v.path("dealer_eid").asText(), v.path("vin").asText(), Arrays.asList("autocheck", "carfax", "carproof")
                .stream().filter(r -> "1".equals(c.p("include_" + r))).collect(Collectors.toList()));
        return out;
    }

    /** Reads, or with _submitted=1 saves, one appraisal or inventory unit with its style's choices. */
    private static JsonNode edit(Api.Call c, String tableName) {
        ObjectNode v = table(tableName).get(c.p("eid", ""));
        if (v == null) {
            return c.error("Vehicle not found");
        }
        boolean trade = tableName.equals("trades");
        String key = trade ? "trade_style_optional_equipment" : "vehicle_style_optional_equipment";
        if ("1".equals(c.p("_submitted"))) {
            if (!trade && c.p("stock_number") != null && !where(table("inventory"), o -> o != v
                    && o.path("dealer_eid").asText().equals(v.path("dealer_eid").asText())
                    && o.path("stock_number").asText().equalsIgnoreCase(c.p("stock_number"))).isEmpty()) {
                c.error("Stock number already exists");
            return obj();
            }
            for (String f : Arrays.asList("odometer_type", "country_abbrev", "trim", "notes", "trade_type_name", "salesperson_eid",
                    "stock_number", "description", "exterior_color", "interior_color", "style_exterior_color_eid",
                    "style_interior_color_eid", "pricing_report_filter", "sight_unseen", "rent_to_buy", "lease_return", "retail_eligible")) {
                if (c.p(f) != null) {
                    v.put(f, c.p(f));
                }
            }
            for (String f : Arrays.asList("mileage", "selling_price", "price_retail", "price_selling", "active")) {
                if (c.p(f) != null) {
                    v.put(f, c.i(f, 0));
                }
            }
            if (c.p("vin_style_eid") != null && style(c.p("vin_style_eid")) != null) {
                Api.applyStyle(v, style(c.p("vin_style_eid")));
            }
            if (c.p("engine_eid") != null) {
                v.put("engine_eid", "<null>".equals(c.p("engine_eid")) ? null : c.p("engine_eid"));
            }
            if (c.p("transmission_attribute_value_eid") != null) {
                v.put("transmission_eid", c.p("transmission_attribute_value_eid"));
            }
            if (c.p("contact_name_first") != null || c.p("contact_name_last") != null) {
                v.set("contact_object", obj().put("name_first", c.p("contact_name_first", "")).put("name_last", c.p("contact_name_last", "")));
            }
            if (c.p("media_order") != null) {
                order(c.p("media_order"));
            }
            if (c.p("_submitted_style_optional_equipment") != null) {
                ArrayNode selected = Api.JSON().createArrayNode();
                String prefix = "style_optional_equipment_" + v.get("eid").asText() + "_";
                c.r.params.keySet().stream().filter(k -> k.startsWith(prefix)).forEach(k -> selected.add(k.substring(prefix.length())));
                v.set("_options", selected);
            }
            if (trade && c.p("trade_type_name") != null) {
                String type = c.p("trade_type_name");
                v.put("trade_type_name", type.substring(0, 1).toUpperCase() + type.substring(1));
            }
            v.put("date_updated", date(System.currentTimeMillis()));
        }
        JsonNode style = style(v.path("vin_style_eid").asText());
        ObjectNode out = obj();
        if (v.get("contact_object") instanceof ObjectNode contact) {
            v.put("contact_eid", contact.put("eid", contact.path("eid").asText("C-" + v.get("eid").asText())).get("eid").asText());
            out.set("contact_object", contact.deepCopy());
        }
        ObjectNode vehicle = v.deepCopy();
        vehicle.remove("_options");
        out.set(trade ? "trade_object" : "vehicle_object", vehicle);
        ArrayNode selected = out.putArray(key);
        if (style != null) {
            Set<String> chosen = list(v.path("_options")).stream().map(JsonNode::asText).collect(Collectors.toSet());
            ArrayNode options = Api.JSON().createArrayNode();
            style.path("options").forEach(o -> options.add(o.has("details") ? o : ((ObjectNode) o.deepCopy()).set("details", Api.JSON().createArrayNode())));
            options.forEach(o -> {
                if (chosen.contains(o.path("eid").asText())) {
                    selected.add(o);
                }
            });
            out.set("style_optional_equipment_index", obj().set("results", options));
            out.set("style_exterior_color_index", obj().set("results", style.path("colors").path("exterior")));
            out.set("style_interior_color_index", obj().set("results", style.path("colors").path("interior")));
            out.set("style_engine_index", obj().set("results", style.path("engines")));
            out.set("transmission_index", style.path("transmissions"));
        }
        return withReports(c, out, v, Set.of(v.path("dealer_eid").asText()));
    }

    private static void order(String mediaOrder) {
        String[] eids = mediaOrder.split(",");
        for (int i = 0; i < eids.length; i++) {
            ObjectNode m = table("media").get(eids[i].trim());
            if (m != null) {
                m.put("rank", i);
            }
        }
    }

    private static JsonNode addInventory(Api.Call c, String dealerEid, String vin, String stock, int mileage, String styleEid) {
        JsonNode style = style(styleEid == null ? "" : styleEid);
        if (style == null || !c.dealers("none").contains(dealerEid)) {
            return c.restError(400, 0, style == null ? "Unknown style" : "No access to dealer");
        }
        if (!where(table("inventory"), v -> v.path("dealer_eid").asText().equals(dealerEid) && v.path("active").asInt() >= 0
                && v.path("vin").asText().equalsIgnoreCase(vin)).isEmpty()) {
            return c.restError(409, 1, "A vehicle with this VIN is already in inventory");
        }
        if (stock != null && !where(table("inventory"), v -> v.path("dealer_eid").asText().equals(dealerEid)
                && v.path("stock_number").asText().equalsIgnoreCase(stock)).isEmpty()) {
            return c.restError(409, 2, "This stock number already exists");
        }
        ObjectNode v = newVehicle("V", style, vin, mileage, dealerEid);
        v.put("stock_number", stock).put("vehicle_condition_name", cond(c.p("condition", "Used")))
                .put("active", c.i("active", 1)).put("date_in_stock", v.get("date_created").asText().substring(0, 10))
                .put("other_make_name", v.path("make").asText());
        if (c.p("odometer_type") != null) {
            v.put("odometer_type", c.p("odometer_type"));
        }
        table("inventory").put(v.get("eid").asText(), v);
        return v.deepCopy();
    }

    private static String cond(String value) {
        for (String name : Arrays.asList("Demo", "Demo - CPO Eligible", "New", "Used", "Used - CPO Eligible", "Certified Pre-Owned")) {
            if (name.equalsIgnoreCase(value)) {
                return name;
            }
        }
        return "Used";
    }

    private static JsonNode moveToInventory(Api.Call c) {
        ObjectNode t = table("trades").get(c.p("trade_eid", ""));
        if (t == null) {
            return c.error("Appraisal not found");
        }
        String dealerEid = t.path("dealer_eid").asText();
        String vin = c.p("vin", t.path("vin").asText());
        if (!where(table("inventory"), v -> v.path("dealer_eid").asText().equals(dealerEid) && v.path("vin").asText().equalsIgnoreCase(vin)
                && !vin.isEmpty()).isEmpty()) {
            c.error("Duplicate VIN: this vehicle is already in inventory");
            return obj();
        }
        if (!where(table("inventory"), v -> v.path("dealer_eid").asText().equals(dealerEid)
                && v.path("stock_number").asText().equalsIgnoreCase(c.p("stock_number", ""))).isEmpty()) {
            c.error("Stock number already exists");
            return obj();
        }
        ObjectNode v = newVehicle("V", style(t.path("vin_style_eid").asText()), vin, t.path("mileage").asInt(), dealerEid);
        v.put("stock_number", c.p("stock_number")).put("active", c.i("active", 1)).put("vehicle_condition_name", cond(c.p("cond")))
                .put("cost", c.i("cost", 0)).put("price_retail", c.i("price_retail", 0)).put("price_selling", c.i("price_selling", 0))
                .put("trade_eid", t.get("eid").asText()).put("date_in_stock", v.get("date_created").asText().substring(0, 10));
        table("inventory").put(v.get("eid").asText(), v);
        t.put("vehicle_eid", v.get("eid").asText()).put("date_updated", date(System.currentTimeMillis()));
        media(t.get("eid").asText()).forEach(m -> m.put("vehicle_eid", v.get("eid").asText()));
        return obj().set("vehicle_object", v.deepCopy());
    }

    private static JsonNode transfer(Api.Call c) {
        ObjectNode v = table("inventory").get(c.seg.get(0));
        String to = c.p("receiving_dealer_eid", "");
        if (v == null || Api.dealer(to) == null) {
            return c.restError(400, 0, "Unknown vehicle or dealer");
        }
        ObjectNode record = obj().put("eid", Api.id("X")).put("date", date(System.currentTimeMillis()));
        c.r.params.forEach(record::put);
        table("transfers").put(record.get("eid").asText(), record);
        v.put("dealer_eid", to).put("date_updated", date(System.currentTimeMillis()));
        if (c.p("inbound_status") != null) {
            v.put("active", c.i("inbound_status", 1));
        }
        return obj().set("transfer", record);
    }

    private static JsonNode auctionVehicles(Api.Call c) {
        Set<String> dealers = c.dealers("dealer_eids");
        long after = System.currentTimeMillis() - c.i("days_ago", 30) * 86400000L;
        long since = c.p("server_time") == null ? -1 : Long.parseLong(c.p("server_time")) * 1000;
        boolean inactive = "1".equals(c.p("include_inactive"));
        List<ObjectNode> list = Api.newestFirst(where(table("auction_vehicles"), v -> dealers.contains(v.path("dealer_eid").asText())
                && ms(v.path("date_created").asText()) >= after && (v.path("active").asBoolean() || inactive)
                && ms(v.path("date_updated").asText()) >= since));
        int size = c.i("page_size", 200);
        ObjectNode page = page(list.stream().map(v -> auctionJson(v)).collect(Collectors.toList()),
                (Math.max(1, c.i("page", 1)) - 1) * size, size);
        page.put("server_time", System.currentTimeMillis() / 1000);
        return page;
    }

    private static ObjectNode auctionJson(ObjectNode v) {
        ObjectNode out = listed(v);
        ArrayNode confs = out.putArray("valuation_configurations");
        where(table("book_configurations"), b -> b.path("physical_auction_vehicle_eid").asText().equals(v.get("eid").asText()))
                .forEach(confs::add);
        return out;
    }

    private static JsonNode auctionVehicle(Api.Call c) {
        boolean create = c.r.method.equals("POST");
        ObjectNode v = create ? null : table("auction_vehicles").get(c.seg.get(0));
        if (!create && v == null) {
            return c.restError(400, 0, "Auction vehicle not found");
        }
        if (!c.r.method.equals("GET")) {
            JsonNode in = c.r.json == null ? obj() : c.r.json;
            String dealerEid = in.path("dealer_eid").asText(create ? c.session.get("dealer_eid").asText() : v.path("dealer_eid").asText());
            if (create) {
                JsonNode user = c.user();
                v = newVehicle("A", style(in.path("vin_style_eid").asText()), in.path("vin").asText(), in.path("odometer").asInt(), dealerEid);
                v.put("active", true).put("creator_eid", user.get("eid").asText()).put("creator_username", user.path("username").asText())
                        .put("creator_nickname", user.path("nickname").asText());
                table("auction_vehicles").put(v.get("eid").asText(), v);
            } else if (in.has("vin_style_eid") && style(in.path("vin_style_eid").asText()) != null) {
                Api.applyStyle(v, style(in.path("vin_style_eid").asText()));
            }
            for (String f : Arrays.asList("odometer_type", "generic_exterior_color_eid", "notes", "auction_location")) {
                if (in.hasNonNull(f)) {
                    v.put(f, in.get(f).asText());
                }
            }
            for (String f : Arrays.asList("selling_price", "price_retail", "cost")) {
                if (in.hasNonNull(f)) {
                    v.put(f, in.get(f).asInt());
                }
            }
            if (in.has("odometer")) {
                v.put("mileage", in.get("odometer").asInt()).put("odometer", in.get("odometer").asInt());
            }
            if (in.has("active")) {
                v.put("active", in.get("active").asInt() == 1);
            }
            if (in.has("media_order")) {
                order(list(in.get("media_order")).stream().map(JsonNode::asText).collect(Collectors.joining(",")));
            }
            v.put("date_updated", date(System.currentTimeMillis()));
        }
        return obj().set("physical_auction_vehicle", auctionJson(v));
    }

    private static JsonNode auctionToAppraisal(Api.Call c) {
        ObjectNode a = table("auction_vehicles").get(c.seg.get(0));
        if (a == null) {
            return c.restError(400, 0, "Auction vehicle not found");
        }
        JsonNode style = style(a.path("vin_style_eid").asText());
        JsonNode user = c.user();
        ObjectNode t = newVehicle("T", style, a.path("vin").asText(), a.path("mileage").asInt(), a.path("dealer_eid").asText());
        t.put("trade_type_name", "Purchase").put("user_eid", user.get("eid").asText()).put("user_username", user.path("username").asText())
                .put("user_nickname", user.path("nickname").asText()).put("created_by_user_eid", user.get("eid").asText())
                .put("selling_price", a.path("selling_price").asInt()).put("price_retail", a.path("price_retail").asInt());
        table("trades").put(t.get("eid").asText(), t);
        // the app reads an appraisal's advertised price from its evaluation, so the new appraisal's evaluation carries the prices
        table("evaluations").put(t.get("eid").asText(), obj().put("eid", Api.id("E")).put("trade_eid", t.get("eid").asText())
                .put("created_date", String.valueOf(System.currentTimeMillis() / 1000)).put("evaluated_value", "0").put("appraised_price", "0")
                .put("recondition_value", "0").put("selling_price", a.path("selling_price").asText("0"))
                .put("retail_price", a.path("price_retail").asText("0")).put("notes", ""));
        media(a.get("eid").asText()).forEach(m -> m.put("vehicle_eid", t.get("eid").asText()));
        a.put("trade_eid", t.get("eid").asText()).put("active", false).put("date_updated", date(System.currentTimeMillis()));
        ObjectNode out = obj().put("trade_eid", t.get("eid").asText());
        if ("1".equals(c.p("move_to_inventory"))) {
            ObjectNode v = newVehicle("V", style, a.path("vin").asText(), a.path("mileage").asInt(), a.path("dealer_eid").asText());
            v.put("stock_number", c.p("stock_number")).put("active", c.i("status", 1)).put("vehicle_condition_name", cond(c.p("condition")))
                    .put("trade_eid", t.get("eid").asText()).put("cost", a.path("cost").asInt())
                    .put("price_selling", a.path("selling_price").asInt()).put("price_retail", a.path("price_retail").asInt());
            table("inventory").put(v.get("eid").asText(), v);
            t.put("vehicle_eid", v.get("eid").asText());
            a.put("inventory_eid", v.get("eid").asText());
            out.put("vehicle_eid", v.get("eid").asText());
        }
        return out;
    }

    private static JsonNode upload(Api.Call c) {
        byte[] photo = c.r.files.get("media_0");
        String owner = c.p("trade_eid", c.p("vehicle_eid", c.p("physical_auction_vehicle_eid", "")));
        if (photo == null || owner.isEmpty()) {
            return c.error("A photo and its vehicle are required");
        }
        String eid = Api.id("M");
        ObjectNode m = obj().put("eid", eid).put("vehicle_eid", owner).put("rank", media(owner).size()).put("active", true)
                .put("date_created", date(System.currentTimeMillis())).put("host", c.r.host)
                .put("file_name", c.r.params.getOrDefault("media_0_filename", eid));
        table("media").put(eid, m);
        Api.photo(eid, photo);
        ArrayNode out = Api.JSON().createArrayNode().add(mediaJson(m));
        return obj().set("media_objects", out);
    }

    // ---------------------------------------------------------------- appraisal work

    private static JsonNode evaluation(Api.Call c) {
        String tradeEid = c.p("trade_eid", "");
        ObjectNode t = table("trades").get(tradeEid);
        if (t == null) {
            return c.error("Appraisal not found");
        }
        ObjectNode e = table("evaluations").get(tradeEid);
        if (c.r.method.equals("POST")) {
            e = obj().put("eid", e == null ? Api.id("E") : e.get("eid").asText()).put("trade_eid", tradeEid)
                    .put("created_date", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("evaluated_value", c.p("evaluated_value", "0"))
                    .put("appraised_price", String.valueOf(c.i("evaluated_value", 0) - c.i("recondition_value", 0)))
                    .put("recondition_value", c.p("recondition_value", "0")).put("selling_price", c.p("selling_price", "0"))
                    .put("retail_price", c.p("retail_price", "0")).put("notes", c.p("notes", ""));
            table("evaluations").put(tradeEid, e);
            t.put("evaluated_value", c.p("evaluated_value", "0")).put("date_updated", date(System.currentTimeMillis()));
        }
        return e == null ? obj() : obj().set("evaluation", e);
    }

    private static JsonNode conditionReport(Api.Call c) {
        String eid = c.p("eid", "");
        if (table("trades").get(eid) == null && table("inventory").get(eid) == null) {
            return c.restError(400, 0, "Vehicle not found");
        }
        if (c.r.method.equals("POST")) {
            ObjectNode cr = obj().put("last_edited", date(System.currentTimeMillis())).put("type", "CR")
                    .put("user_eid", c.session.get("user_eid").asText());
            for (String f : Arrays.asList("wheel_damage", "frame_damage", "glass_damage", "needs_tires", "needs_tires_count",
                    "mech_damage", "previous_paint", "condition_notes")) {
                if (c.p(f) != null) {
                    cr.put(f, c.p(f));
                }
            }
            table("condition_reports").put(eid, cr);
        }
        ObjectNode cr = table("condition_reports").get(eid);
        ObjectNode out = cr == null ? obj() : obj().put("last_edited", cr.path("last_edited").asText()).put("type", cr.path("type").asText())
                .put("user_eid", cr.path("user_eid").asText()).put("condition_notes", cr.path("condition_notes").asText(null));
        for (String[] item : CR_ITEMS) {
            ObjectNode i = out.putObject(item[0]).put("key", item[0]).put("label", item[1]).put("value", cr == null ? null : cr.path(item[0]).asText(null));
            if (item[0].equals("needs_tires")) {
                i.putObject("num_tires_needed").put("key", "needs_tires_count").put("label", "Number of tires")
                        .put("value", cr == null ? null : cr.path("needs_tires_count").asText(null));
            }
        }
        return out;
    }

    /** The mini condition report's questions: form key and label. */
    private static final String[][] CR_ITEMS = {{"previous_paint", "Previous Paint"}, {"frame_damage", "Frame Damage"},
            {"glass_damage", "Glass Damage"}, {"mech_damage", "Mechanical Damage"}, {"needs_tires", "Needs Tires"}, {"wheel_damage", "Wheel Damage"}};

    private static JsonNode recon(Api.Call c) {
        if (c.r.method.equals("POST")) {
            JsonNode in = c.r.json == null ? null : c.r.json.get("recondition_estimate");
            if (in == null || table("trades").get(in.path("trade_eid").asText()) == null) {
                return c.error("Appraisal not found");
            }
            table("recon").put(in.path("trade_eid").asText(), (ObjectNode) in.deepCopy());
            return obj().set("recondition_estimate", in);
        }
        ObjectNode e = table("recon").containsKey(c.p("trade_eid", "")) ? table("recon").get(c.p("trade_eid")).deepCopy()
                : obj().put("trade_eid", c.p("trade_eid")).put("note", "");
        for (String list : Arrays.asList("additions", "deductions")) {
            if (!e.has(list)) {
                e.putArray(list);
            }
            e.put("maximum_" + list, Api.data().path("recon_estimate").path("maximum_" + list).asText());
        }
        return obj().set("recondition_estimate", e);
    }

    /** One appraisal's disclosure answers (posted, else from the data file): null when none, else every field with its value or null. */
    private static JsonNode disclosure(Api.Call c) {
        String tradeEid = c.p("trade_eid", "");
        if (table("trades").get(tradeEid) == null) {
            return c.error("Appraisal not found");
        }
        if (c.r.method.equals("POST")) {
            ObjectNode posted = obj();
            Api.data().path("disclosure_fields").forEach(f -> posted.put(f.asText(), c.p(f.asText())));
            table("disclosures").put(tradeEid, posted);
        }
        return obj().set("disclosure", table("disclosures").computeIfAbsent(tradeEid, k -> {
            JsonNode seed = Api.data().path("disclosures").get(k);
            if (seed == null) {
                return null;
            }
            ObjectNode saved = obj();
            Api.data().path("disclosure_fields").forEach(f -> saved.set(f.asText(), seed.get(f.asText())));
            return saved;
        }));
    }

    private static JsonNode pdf(Api.Call c) {
        String eid = c.p("trade_eid", c.p("vehicle_eid", ""));
        ObjectNode v = table("trades").containsKey(eid) ? table("trades").get(eid) : table("inventory").get(eid);
        if (v == null) {
            return c.error("Vehicle not found");
        }
        List<String> lines = new ArrayList<>();
        lines.add(c.path.substring(4, c.path.length() - 4).replace('_', ' ').toUpperCase());
        lines.add(v.path("year").asText() + " " + v.path("make").asText() + " " + v.path("model").asText() + " " + v.path("trim").asText());
        lines.add("VIN " + v.path("vin").asText() + "   Odometer " + v.path("mileage").asText());
        JsonNode cr = table("condition_reports").get(eid);
        if (cr != null) {
            cr.fields().forEachRemaining(f -> lines.add(f.getKey() + ": " + f.getValue().asText()));
        }
        JsonNode answers = table("disclosures").get(eid);
        if (answers != null) {
            answers.fields().forEachRemaining(f -> {
                if (!f.getValue().isNull()) {
                    lines.add(f.getKey() + ": " + f.getValue().asText());
                }
            });
        }
        c.r.params.forEach((k, val) -> {
            if (!k.endsWith("_eid") && !k.startsWith("mobile_") && !k.startsWith("session_")) {
                lines.add(k + ": " + val);
            }
        });
        c.pdf = StubServers.pdf(lines);
        return obj();
    }

    /** Legacy TrueScore of a vehicle: its make and model held by the dealer and the market against their stocking targets, and the group's needs. */
    private static JsonNode trueScore(Api.Call c) {
        String eid = c.p("trade_eid", c.p("vehicle_eid", ""));
        ObjectNode v = table("trades").containsKey(eid) ? table("trades").get(eid) : table("inventory").get(eid);
        if (v == null) {
            return c.error("Vehicle not found");
        }
        String dealerEid = c.p("dealer_eid", v.path("dealer_eid").asText());
        String makeModel = v.path("make").asText() + " " + v.path("model").asText();
        List<ObjectNode> market = where(table("inventory"), o -> (o.path("make").asText() + " " + o.path("model").asText()).equals(makeModel));
        List<ObjectNode> dealer = market.stream().filter(o -> o.path("dealer_eid").asText().equals(dealerEid)).collect(Collectors.toList());
        int target = targets(o -> (o.path("make").asText() + " " + o.path("model").asText()).equals(makeModel));
        long dealers = market.stream().map(o -> o.path("dealer_eid").asText()).distinct().count();
        ObjectNode d = stats(dealer, target), m = stats(market, target * (int) Math.max(1, dealers));
        int dealerScore = (int) Math.round(d.path("score").asDouble() * 20), marketScore = (int) Math.round(m.path("score").asDouble() * 20);
        ObjectNode out = obj().put("dealer_score", dealerScore).put("market_score", marketScore)
                .put("dealer_days_supply", d.path("days_supply").asInt()).put("market_days_supply", m.path("days_supply").asInt())
                .put("dealer_profit_per_day", d.path("profit_per_day").asText()).put("market_profit_per_day", m.path("profit_per_day").asText())
                .put("true_score_recommendation_prefix", dealerScore >= 70 ? "Buy" : dealerScore >= 40 ? "Hold" : "Pass")
                .put("core_text", makeModel + ": " + d.path("inventory").asInt() + " in stock against a target of " + target);
        ObjectNode needs = out.putObject("group_needs_results");
        Set<String> group = new java.util.HashSet<>(List.of(dealerEid));
        Api.data().path("groups").forEach(g -> {
            if (list(g.path("dealers")).stream().anyMatch(x -> x.asText().equals(dealerEid))) {
                g.path("dealers").forEach(x -> group.add(x.asText()));
            }
        });
        Map<String, Integer> byBody = new TreeMap<>();
        Api.data().path("styles").forEach(s -> byBody.merge(s.path("body_style").asText(), s.path("stocking_target").asInt() * group.size(), Integer::sum));
        where(table("inventory"), o -> group.contains(o.path("dealer_eid").asText()) && o.path("active").asInt() == 1)
                .forEach(o -> byBody.merge(o.path("body_style").asText(), -1, Integer::sum));
        byBody.forEach((body, need) -> {
            if (need > 0) {
                needs.put(body, String.valueOf(need));
            }
        });
        return out;
    }

    /** Sum of the stocking targets of the data file's styles that a test picks. */
    private static int targets(java.util.function.Predicate<JsonNode> test) {
        int sum = 0;
        for (JsonNode s : Api.data().path("styles")) {
            sum += test.test(s) ? s.path("stocking_target").asInt() : 0;
        }
        return sum;
    }

    /**
     * Stocking figures of some units (inactive ones count as sold within the last 30 days): in stock, sales, turn rate, profit
     * per day, days supply, and a score of 0 to 5 that falls as the stock nears twice the target (null without a target or units).
     */
    private static ObjectNode stats(List<ObjectNode> units, int target) {
        long now = System.currentTimeMillis();
        int inStock = (int) units.stream().filter(u -> u.path("active").asInt() == 1).count();
        int sold = units.size() - inStock;
        double profit = units.stream().mapToDouble(u -> (u.path("price_selling").asInt() - u.path("cost").asInt())
                / (double) Math.max(1, (now - ms(u.path("date_created").asText())) / 86400000L)).average().orElse(0);
        ObjectNode out = obj().put("inventory", inStock).put("sales", sold).put("volume_per_month", sold)
                .put("turn_rate", Math.round(sold * 10.0 / Math.max(1, inStock)) / 10.0).put("profit_per_day", Math.round(profit))
                .put("days_supply", sold == 0 ? inStock * 30 : Math.round(inStock * 30f / sold));
        if (target > 0 || !units.isEmpty()) {
            out.put("score", Math.round(50 * Math.max(0, 1 - inStock / (2.0 * Math.max(1, target)))) / 10.0);
        }
        return out;
    }

    // ---------------------------------------------------------------- book values

    /** Pages of each book: the page's name, then its value types. */
    private static final Map<String, String[][]> PAGES = Map.of(
            "kbb", new String[][] {{"Trade", "TradeInExcellent", "TradeInVeryGood", "TradeInGood", "TradeInFair"}, {"Retail", "Retail",
                    "CertifiedPreOwned"}, {"Wholesale", "Wholesale"}, {"Private", "PrivatePartyExcellent", "PrivatePartyVeryGood",
                    "PrivatePartyGood", "PrivatePartyFair"}},
            "nada", new String[][] {{"Trade", "TradeInClean", "TradeInAverage", "TradeInRough"}, {"Retail", "Loan", "Retail"}},
            "galves", new String[][] {{"Trade", "Trade", "MarketReady"}},
            "blackbook", new String[][] {{"Trade", "TradeInClean", "TradeInAverage", "TradeInRough"}, {"Finance", "FinanceAdvance"},
                    {"Retail", "RetailExtraClean", "RetailClean", "RetailAverage", "RetailRough"},
                    {"Wholesale", "WholesaleExtraClean", "WholesaleClean", "WholesaleAverage", "WholesaleRough"}});

    /** Multiplier of a value type against the book's trade value. */
    private static double factor(String type, int index, int count) {
        double page = type.startsWith("Retail") ? 1.18 : type.startsWith("Certified") ? 1.25 : type.startsWith("Private") ? 1.1
                : type.startsWith("Wholesale") ? 0.95 : type.startsWith("Finance") || type.startsWith("Loan") ? 0.9
                : type.startsWith("MarketReady") ? 1.06 : 1.0;
        return page * (1 + ((count - 1) / 2.0 - index) * 0.05);
    }

    /** Drill-down levels of each book: the vehicle's year, make and model, then its series or trim and style. */
    private static final Map<String, List<String>> LEVELS = Map.of("kbb", List.of("year", "make", "model", "trim"),
            "galves", List.of("year", "make", "model", "style"), "nada", List.of("year", "make", "series", "style"),
            "blackbook", List.of("year", "make", "model", "series", "style"),
            "canadian_blackbook", List.of("year", "make", "model", "series", "style"));

    /**
     * Book values of appraisals and inventory (by eid, with the choices saved per vehicle and book) or of a VIN (the
     * dealer's auction vehicle of that VIN lends its style). A book decodes the VIN to its styles; when several match, the
     * style, and the engine, transmission and drivetrain when a style has several, wait for the user's choice.
     * A book's total (totalPrice, which the Bookout screen reads) is the first value of its first page (Trade), with the
     * selected options' adjustments.
     */
    private static JsonNode valuations(Api.Call c) {
        boolean byVin = c.path.equals("valuation/dtv");
        String eid = c.p("trade_eid", c.p("vehicle_eid", ""));
        JsonNode auction = where(table("auction_vehicles"), a -> a.path("vin").asText().equalsIgnoreCase(c.p("vin", ""))
                && a.path("dealer_eid").asText().equals(c.p("dealer_eid", ""))).stream().findFirst().orElse(null);
        ObjectNode v = byVin ? obj().put("vin", c.p("vin", "")).put("mileage", c.i("mileage", 0)).put("dealer_eid", c.p("dealer_eid", ""))
                .put("vin_style_eid", auction == null ? "" : auction.path("vin_style_eid").asText())
                : table("trades").containsKey(eid) ? table("trades").get(eid) : table("inventory").get(eid);
        if (v == null) {
            return c.error("Vehicle not found");
        }
        List<String> sources = c.p("sources") != null ? Arrays.asList(c.p("sources").split(",")) : List.of(c.p("source", "kbb"));
        JsonNode own = style(v.path("vin_style_eid").asText());
        List<JsonNode> candidates = Api.stylesForVin(v.path("vin").asText(), own == null ? null : own.path("country").asText());
        if (candidates.isEmpty() && own != null) {
            candidates = List.of(own);
        }
        ObjectNode out = obj();
        for (String source : sources) {
            ObjectNode choice = byVin ? obj().put("style", v.path("vin_style_eid").asText())
                    : table("book_choices").computeIfAbsent(eid + "|" + source, k -> obj());
            if (c.p("series_key") != null) {
                choice.put("series", c.p("series_key")).remove("style");
            }
            for (String key : Arrays.asList("style_key", "trim_key")) {
                if (c.p(key) != null) {
                    choice.put("style", c.p(key)).remove(Arrays.asList("drivetrain_key", "engine_key", "transmission_key"));
                }
            }
            for (String key : Arrays.asList("drivetrain_key", "engine_key", "transmission_key", "booked", "options")) {
                if (c.p(key) != null) {
                    choice.put(key, c.p(key));
                }
            }
            List<JsonNode> styles = candidates.stream().filter(s -> s.path("values").has(source)).collect(Collectors.toList());
            if (styles.isEmpty()) {
                out.putNull(source);
                continue;
            }
            JsonNode style = styles.size() == 1 ? styles.get(0) : styles.stream()
                    .filter(s -> s.path("vin_style_eid").asText().equals(choice.path("style").asText())).findFirst().orElse(null);
            String series = style != null ? style.path("trim").asText() : choice.path("series").asText(null);
            ObjectNode node = obj().put("source", source).put("vin", v.path("vin").asText()).put("odometer", v.path("mileage").asText())
                    .put("is_valid", "1").put("booked", choice.path("booked").asText("0")).put("dealer_eid", v.path("dealer_eid").asText())
                    .put("date_display", date(System.currentTimeMillis()).substring(0, 10));
            if (!byVin) {
                node.put(c.p("trade_eid") != null ? "trade_eid" : "vehicle_eid", eid);
            }
            JsonNode zip = find(Api.data().path("postal_codes"), "zip", Api.dealer(v.path("dealer_eid").asText()) == null ? ""
                    : Api.dealer(v.path("dealer_eid").asText()).at("/address/zip_code").asText());
            node.putObject("region").put("key", zip == null ? "" : zip.path("state").asText()).put("display", zip == null ? "" : zip.path("state").asText());
            out.set(source, node);
            ArrayNode drilldown = node.putArray("drilldown");
            for (String level : LEVELS.get(source)) {
                ObjectNode dd = drilldown.addObject().put("key_type", level).put("description", level.substring(0, 1).toUpperCase() + level.substring(1));
                ArrayNode values = dd.putArray("values");
                Map<String, String> keys = new java.util.LinkedHashMap<>();
                for (JsonNode s : styles) {
                    if (level.equals("style") && series != null && !s.path("trim").asText().equals(series)) {
                        continue;
                    }
                    String key = level.equals("style") || level.equals("trim") ? s.path("vin_style_eid").asText()
                            : s.path(level.equals("series") ? "trim" : level).asText();
                    keys.put(key, level.equals("style") ? s.path("style").asText() : s.path(level.equals("series") ? "trim" : level).asText());
                }
                keys.forEach((k, name) -> values.addObject().put("name", name).put("vehicle_book_key", k));
                String selected = level.equals("style") || level.equals("trim") ? (style == null ? null : style.path("vin_style_eid").asText())
                        : level.equals("series") ? series : keys.size() == 1 ? keys.keySet().iterator().next() : null;
                dd.put("selected_key", selected == null ? "" : selected);
                node.put(level + "_key", selected == null ? "" : selected);
            }
            node.putArray("messages");
            if (style == null) {
                continue;
            }
            Set<String> chosen = Arrays.stream(choice.path("options").asText("").split(",")).collect(Collectors.toSet());
            int optionAdjustment = 0;
            for (JsonNode o : style.path("options")) {
                optionAdjustment += chosen.contains(o.path("eid").asText()) ? o.path("msrp").asInt() / 4 : 0;
            }
            java.util.regex.Matcher drive = java.util.regex.Pattern.compile("\\b(4WD|AWD|RWD|FWD)\\b").matcher(style.path("style").asText());
            String drivetrain = drive.find() ? drive.group(1) : "FWD";
            JsonNode drivetrains = Api.JSON().createArrayNode().add(obj().put("eid", drivetrain).put("name", drivetrain));
            equipment(node, "drivetrains", drivetrains, choice.path("drivetrain_key").asText(null), true);
            equipment(node, "engines", style.path("engines"), choice.path("engine_key").asText(null), true);
            equipment(node, "transmissions", style.path("transmissions"), choice.path("transmission_key").asText(null), true);
            equipment(node, "options", style.path("options"), null, false).forEach(o -> {
                boolean on = chosen.contains(o.path("vehicle_book_key").asText());
                ((ObjectNode) o).put("is_selected", String.valueOf(on)).put("is_enabled", "true").put("is_in_conflict", "false")
                        .put("is_required", "false");
            });
            int trade = value(style, source, v.path("mileage").asInt());
            int base = style.path("values").path(source).asInt();
            ArrayNode pages = node.putArray("pages");
            String[][] pageTypes = PAGES.getOrDefault(source, PAGES.get("blackbook"));
            for (String[] types : pageTypes) {
                ArrayNode values = pages.addObject().put("name", types[0]).put("overview_value_type", types[0]).putArray("values");
                for (int i = 1; i < types.length; i++) {
                    int baseValue = (int) Math.round(base * factor(types[i], i - 1, types.length - 1) / 25) * 25;
                    int odometer = (int) Math.round((trade - base) * factor(types[i], i - 1, types.length - 1));
                    values.addObject().put("value_type", types[i]).put("base_value", String.valueOf(baseValue))
                            .put("odometer_adjustment", String.valueOf(odometer)).put("option_adjustment", String.valueOf(optionAdjustment))
                            .put("total_value", String.valueOf(baseValue + odometer + optionAdjustment)).put("display", "1");
                    if (!node.has("totalPrice")) {
                        node.put("totalPrice", String.valueOf(baseValue + odometer + optionAdjustment));
                    }
                }
            }
        }
        return out;
    }

    /** One kind of a style's equipment in a book's shape; a single item, or the chosen one, is selected. */
    private static ArrayNode equipment(ObjectNode node, String name, JsonNode items, String chosenKey, boolean single) {
        ArrayNode list = node.putArray(name);
        for (JsonNode o : items) {
            boolean on = single && (items.size() == 1 || o.path("eid").asText().equals(chosenKey));
            ObjectNode item = list.addObject().put("vehicle_book_key", o.path("eid").asText()).put("name", o.path("name").asText())
                    .put("is_selected", String.valueOf(on)).put("is_standard", "false").put("is_default_equipment", "false");
            ArrayNode values = item.putArray("book_value");
            for (String page : Arrays.asList("Trade", "Retail", "Wholesale", "Private", "Finance")) {
                values.addObject().put("value_type", page).put("name", o.path("name").asText())
                        .put("base_value", String.valueOf(o.path("msrp").asInt() / 4));
            }
            if (on) {
                node.put(name.substring(0, name.length() - 1) + "_key", o.path("eid").asText());
            }
        }
        return list;
    }

    /** MMR wholesale values of a vehicle for its saved region, grade and trim choice; the adjusted values follow the grade and the region's adjustment. */
    private static JsonNode mmr(Api.Call c) {
        boolean get = c.r.method.equals("GET");
        String kind = get ? c.seg.get(0) : c.path.split("/")[0];
        String eid = get ? c.seg.get(1) : c.seg.get(0);
        String tableName = kind.equals("vehicle") ? "inventory" : kind.equals("physical_auction_vehicle") ? "auction_vehicles" : "trades";
        ObjectNode v = table(tableName).get(eid);
        if (v == null) {
            return c.restError(400, 0, "Vehicle not found");
        }
        String regionName = Api.dealer(v.path("dealer_eid").asText()).at("/settings/manheim_mmr/dealer_region/name").asText("National");
        String region = "NA";
        for (JsonNode country : Api.data().path("mmr_countries")) {
            JsonNode r = find(country.path("regions"), "name", regionName);
            region = r == null ? region : r.path("id").asText();
        }
        String dealerRegion = region;
        ObjectNode config = table("mmr_configs").computeIfAbsent(eid, k -> obj().put("trim", v.path("trim").asText())
                .put("region", dealerRegion).put("grade", "35"));
        if (!get) {
            c.r.params.forEach((k, val) -> {
                if (Arrays.asList("trim", "region", "grade").contains(k)) {
                    config.put(k, val);
                }
            });
        }
        JsonNode style = style(v.path("vin_style_eid").asText());
        if (style == null) {
            return c.restError(400, 0, "Vehicle has no style");
        }
        ObjectNode out = obj().put(kind.equals("appraisal") || kind.equals("trade") ? "trade_eid" : kind + "_eid", eid);
        out.set("config", config);
        ArrayNode items = out.putArray("valuations").addObject().put("region", config.path("region").asText()).put("count", 1).putArray("items");
        List<JsonNode> trims = Api.stylesForVin(v.path("vin").asText(), style.path("country").asText());
        for (JsonNode s : trims.isEmpty() ? List.of(style) : trims) {
            int average = value(s, "mmr", v.path("mileage").asInt());
            int graded = (int) Math.round(average * (1 + (config.path("grade").asInt(35) - 35) * 0.004)
                    * (1 + Api.data().path("mmr_region_adjustment_percent").path(config.path("region").asText()).asInt() / 100.0) / 25) * 25;
            ObjectNode item = obj().put("bestMatch", s.path("trim").asText().equals(config.path("trim").asText())).put("averageGrade", 35)
                    .put("averageOdometer", v.path("mileage").asInt()).put("odometerUnits", "K".equals(v.path("odometer_type").asText()) ? "km" : "mi")
                    .put("currency", "CAN".equals(v.path("country_abbrev").asText()) ? "CAD" : "USD")
                    .put("href", "https://mmr.example/vehicles/" + s.path("vin_style_eid").asText());
            item.putObject("description").put("year", s.path("year").asInt()).put("make", s.path("make").asText())
                    .put("model", s.path("model").asText()).put("trim", s.path("trim").asText()).put("subSeries", s.path("style").asText());
            item.putObject("wholesale").put("below", average * 9 / 10).put("average", average).put("above", average * 11 / 10);
            ObjectNode adjusted = item.putObject("adjustedPricing");
            adjusted.putObject("wholesale").put("below", graded * 9 / 10).put("average", graded).put("above", graded * 11 / 10);
            adjusted.putObject("adjustedBy").put("Odometer", String.valueOf(average - s.path("values").path("mmr").asInt())).put("Color", "0");
            if (average > 0) {
                items.add(item);
            }
        }
        ((ObjectNode) out.get("valuations").get(0)).put("count", items.size());
        return out;
    }

    /**
     * Appraisal Central: ready once the appraisal has photos and a condition report; a request is
     * answered by the data file's central appraiser after response_after_seconds (system property
     * stub.central.seconds overrides it) with the book
     * trade value less the recondition estimate.
     */
    private static JsonNode central(Api.Call c) {
        String tradeEid = c.p("trade_eid", "");
        ObjectNode t = table("trades").get(tradeEid);
        if (t == null) {
            return c.error("Appraisal not found");
        }
        ObjectNode out = central(t, c.path);
        if (c.path.endsWith("/accept") && !out.path("recommendation").has("price")) {
            c.error("There is no recommendation to accept yet");
        }
        t.put("date_updated", date(System.currentTimeMillis()));
        return out;
    }

    private static ObjectNode central(ObjectNode t, String path) {
        String tradeEid = t.get("eid").asText();
        JsonNode appraiser = Api.data().path("central_appraiser");
        ObjectNode out = obj().put("enabled", true).put("modified", false).put("expired", false);
        ArrayNode missing = out.putArray("missing_items");
        ArrayNode ineligible = out.putArray("ineligible");
        if (Api.dealer(t.path("dealer_eid").asText()).at("/settings/subfeatures/appraisal_workflow/appraisal_central/enabled").asInt() != 1) {
            ineligible.add("Appraisal Central is not enabled for this dealer");
        }
        if (media(tradeEid).isEmpty()) {
            missing.add("photos");
        }
        if (table("condition_reports").get(tradeEid) == null) {
            missing.add("condition_report");
        }
        ObjectNode rec = table("central_requests").get(tradeEid);
        long now = System.currentTimeMillis() / 1000;
        if (path.endsWith("/request") && ineligible.isEmpty() && missing.isEmpty() && rec == null) {
            rec = obj().put("eid", Api.id("AC")).put("request_date", String.valueOf(now)).put("recommend_start_date", String.valueOf(now))
                    .put("central_appraiser_username", appraiser.path("username").asText())
                    .put("central_appraiser_nickname", appraiser.path("nickname").asText()).put("transfer_store", "")
                    .put("modified", false).put("expired", false);
            table("central_requests").put(tradeEid, rec);
        }
        String state = !ineligible.isEmpty() ? "ineligible" : !missing.isEmpty() && rec == null ? "items_missing" : rec == null ? "ready" : "pending";
        if (rec != null && now - rec.path("request_date").asLong() >= Long.getLong("stub.central.seconds", appraiser.path("response_after_seconds").asLong())) {
            if (!rec.has("price")) {
                int recon = table("evaluations").containsKey(tradeEid) ? table("evaluations").get(tradeEid).path("recondition_value").asInt() : 0;
                rec.put("price", value(style(t.path("vin_style_eid").asText()), "kbb", t.path("mileage").asInt()) - recon)
                        .put("response_date", String.valueOf(now)).put("appraisal_time", (int) (now - rec.path("request_date").asLong()))
                        .put("recommendation_notes", appraiser.path("notes").asText());
            }
            state = "complete";
        }
        if (path.endsWith("/accept") && rec != null && rec.has("price")) {
            rec.put("transfer_recommendation_accepted", "1");
        }
        out.put("appraisal_central_state", state);
        if (rec != null) {
            out.set("recommendation", rec.deepCopy());
        }
        return out;
    }

    // ---------------------------------------------------------------- wish list and run lists

    private static JsonNode wishList(Api.Call c) {
        String dealerEid = c.seg.get(0);
        if (!c.dealers("none").contains(dealerEid)) {
            return c.restError(403, 0, "No access to dealer");
        }
        if (c.r.method.equals("POST")) {
            JsonNode style = style(c.p("vin_style_eid", ""));
            if (style == null) {
                return c.restError(400, 0, "Unknown style");
            }
            JsonNode user = c.user();
            ObjectNode w = obj().put("eid", Api.id("W")).put("dealer_eid", dealerEid)
                    .put("vin_style_set_eid", style.path("vin_style_set_eid").asText())
                    .put("description", style.path("year").asText() + " " + style.path("make").asText() + " " + style.path("model").asText())
                    .put("expires", new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date(System.currentTimeMillis() + c.i("expires", 0) * 86400000L)))
                    .put("quantity", c.p("quantity", "1")).put("notes", c.p("notes", ""))
                    .put("user", user.path("nickname").asText());
            table("wish_list").put(w.get("eid").asText(), w);
            return w.deepCopy();
        }
        if (c.seg.size() > 1) {
            ObjectNode w = table("wish_list").get(c.seg.get(1));
            if (w == null || !w.path("dealer_eid").asText().equals(dealerEid)) {
                return c.restError(400, 0, "Wish list item not found");
            }
            if (c.r.method.equals("DELETE")) {
                table("wish_list").remove(c.seg.get(1));
                return obj();
            }
            w.put("notes", c.p("notes", w.path("notes").asText()));
            return w.deepCopy();
        }
        ArrayNode items = Api.JSON().createArrayNode();
        long today = System.currentTimeMillis() - 86400000L;
        where(table("wish_list"), w -> w.path("dealer_eid").asText().equals(dealerEid)
                && !new java.text.SimpleDateFormat("MM/dd/yyyy").parse(w.path("expires").asText(), new java.text.ParsePosition(0)).before(new java.util.Date(today)))
                .forEach(items::add);
        return obj().set("wish_list", items);
    }

    private static JsonNode styleSet(String setEid) {
        Map<String, ArrayNode> years = new TreeMap<>();
        for (JsonNode s : Api.data().path("styles")) {
            if (s.path("vin_style_set_eid").asText().equals(setEid)) {
                years.computeIfAbsent(s.path("year").asText(), k -> Api.JSON().createArrayNode()).add(s.path("style").asText());
            }
        }
        ObjectNode set = obj().put("vin_style_set_eid", setEid);
        ArrayNode yearStyles = set.putArray("year_styles");
        years.forEach((y, styles) -> yearStyles.addObject().put("year", y).set("styles", styles));
        return obj().set("vin_style_set", set);
    }

    /** A run-list entry of the data file in the app's shape. */
    private static ObjectNode runListJson(JsonNode e) {
        JsonNode s = style(e.path("vin_style_eid").asText());
        ObjectNode v = obj().put("year", s.path("year").asText()).put("make", s.path("make").asText())
                .put("model", s.path("model").asText()).put("trim", s.path("trim").asText()).put("style", s.path("style").asText())
                .put("vin", e.path("vin").asText()).put("mileage", e.path("mileage").asInt()).put("vin_style_set_eid",
                        s.path("vin_style_set_eid").asText()).put("odometer_type", "CAN".equals(s.path("country").asText()) ? "K" : "M")
                .put("condition", e.path("condition").asText()).put("vehicle_status", "available");
        v.putObject("exterior_color").put("factory", e.path("color").asText());
        ObjectNode auction = obj().put("sale_date", saleDate(e)).put("id", e.path("lot").asText())
                .put("current_price", e.path("current_price").asText()).put("bin_price", e.path("bin_price").asText())
                .put("lane_number", e.path("lane").asText()).put("run_number", e.path("run").asText());
        auction.putArray("location").add(e.path("location").asText());
        auction.putObject("seller").put("name", e.path("seller").asText()).put("state", e.path("state").asText());
        ObjectNode out = obj().put("$oid", e.path("lot").asText()).put("auction_host", e.path("vendor").asText())
                .put("auction_type", "physical").put("status", "upcoming").put("host_auction_id", e.path("lot").asText());
        out.set("physical_auction", auction);
        out.set("vehicle", v);
        return out;
    }

    private static JsonNode runLists(Api.Call c) {
        String dealerEid = c.path.split("/")[1];
        if (!c.dealers("none").contains(dealerEid)) {
            return c.restError(403, 0, "No access to dealer");
        }
        List<JsonNode> entries = list(Api.data().path("run_list"));
        String date = c.p("sale_date");
        String location = c.p("auction_location");
        entries.removeIf(e -> date != null && !saleDate(e).equals(date.substring(0, Math.min(10, date.length())))
                || location != null && !e.path("location").asText().equals(location));
        List<ObjectNode> vehicles = entries.stream().map(Handlers::runListJson).collect(Collectors.toList());
        if (c.path.endsWith("/run_list/drilldown")) {
            Map<String, Map<String, Set<String>>> tree = new TreeMap<>();
            vehicles.forEach(v -> tree.computeIfAbsent(v.at("/vehicle/year").asText(), k -> new TreeMap<>())
                    .computeIfAbsent(v.at("/vehicle/make").asText(), k -> new java.util.TreeSet<>()).add(v.at("/vehicle/model").asText()));
            ArrayNode results = Api.JSON().createArrayNode();
            tree.forEach((year, makes) -> {
                ArrayNode mm = results.addObject().put("year", year).putArray("makes_models");
                makes.forEach((make, models) -> {
                    ArrayNode ms = mm.addObject().put("make", make).putArray("models");
                    models.forEach(ms::add);
                });
            });
            return obj().set("results", results);
        }
        if (c.path.endsWith("/run_list/vehicle")) {
            String vin = c.p("vin", "");
            return vehicles.stream().filter(v -> v.at("/vehicle/vin").asText().equalsIgnoreCase(vin)).findFirst()
                    .map(v -> (JsonNode) obj().set("run_list_vehicle", v)).orElse(obj());
        }
        if (c.path.endsWith("/buyer_recommendations")) {
            Set<String> wanted = where(table("wish_list"), w -> w.path("dealer_eid").asText().equals(dealerEid)).stream()
                    .map(w -> w.path("vin_style_set_eid").asText()).collect(Collectors.toSet());
            vehicles.removeIf(v -> !wanted.contains(v.at("/vehicle/vin_style_set_eid").asText()));
        } else {
            String query = c.p("query", "").toLowerCase();
            vehicles.removeIf(v -> {
                JsonNode veh = v.get("vehicle");
                String text = (veh.path("year").asText() + " " + veh.path("make").asText() + " " + veh.path("model").asText() + " "
                        + veh.path("trim").asText() + " " + veh.path("vin").asText()).toLowerCase();
                for (String word : query.split("\\s+")) {
                    if (!text.contains(word)) {
                        return true;
                    }
                }
                for (String f : Arrays.asList("year", "make", "model")) {
                    if (c.p(f) != null && !c.p(f).equalsIgnoreCase(veh.path(f).asText())) {
                        return true;
                    }
                }
                return false;
            });
        }
        int size = Math.max(1, c.i("page_size", 50));
        return page(vehicles, (Math.max(1, c.i("page", 1)) - 1) * size, size);
    }

    // ---------------------------------------------------------------- micro-services

    static JsonNode location(Api.Call c) {
        if (!c.m("GET country/{}/postalCode/{}")) {
            return null;
        }
        JsonNode z = find(Api.data().path("postal_codes"), "zip", c.seg.get(1));
        return z == null || !z.has("location") ? Api.obj() : z.get("location");
    }

    /**
     * Stats of the vehicles in each requested context (make and model, body style, or a market area around the dealers'
     * postal codes), from the dealer's units (dealerContext) or every dealer's units of the vehicleContext; without listed
     * contexts, one result per make, model and body style.
     */
    static JsonNode iim(Api.Call c) {
        JsonNode buySell = BuySell.iim(c);
        if (buySell != null) {
            return buySell;
        }
        if (!c.m("POST vehicle/stats") && !c.m("POST dealer/stats") && !c.m("POST vehicle/relationships")) {
            return null;
        }
        JsonNode in = c.r.json == null ? obj() : c.r.json;
        List<ObjectNode> units = where(table("inventory"), v -> in(v, in.path("dealerContext")) && in(v, in.path("vehicleContext")));
        Map<String, JsonNode> contexts = new java.util.LinkedHashMap<>();
        in.path("listByContexts").forEach(x -> contexts.put(x.path("name").asText(x.path("externalId").asText()), x));
        if (contexts.isEmpty()) {
            String type = in.path("listByContextType").asText("make_model_body_style");
            units.forEach(v -> contexts.putIfAbsent(key(v, type), obj().put("type", type).put("name", key(v, type))));
        }
        ArrayNode results = Api.JSON().createArrayNode();
        contexts.forEach((name, x) -> {
            List<ObjectNode> matched = units.stream().filter(v -> in(v, x)).collect(Collectors.toList());
            int dealers = (int) Math.max(1, matched.stream().map(v -> v.path("dealer_eid").asText()).distinct().count());
            ObjectNode stats = stats(matched, targets(s -> in(s, x) && in(s, in.path("vehicleContext"))) * dealers);
            ObjectNode result = results.addObject().put("name", x.hasNonNull("name") ? name : area(x)).put("type", x.path("type").asText());
            ArrayNode data = result.putArray("data");
            for (JsonNode agg : in.path("metricAggregations")) {
                JsonNode value = stats.get(agg.path("metric").asText());
                data.addObject().put("dataSet", agg.path("dataSet").asText()).put("metric", agg.path("metric").asText())
                        .put("aggregation", agg.path("aggregation").asText()).put("value", value == null ? null : value.asText());
            }
        });
        return obj().set("results", results);
    }

    /** The name of a unit or style in a context type, e.g. "Ford F-150" for make_model. */
    private static String key(JsonNode v, String type) {
        String mm = v.path("make").asText() + " " + v.path("model").asText();
        return type.equals("make_model") ? mm : type.equals("body_style") ? v.path("body_style").asText()
                : type.equals("make") ? v.path("make").asText() : mm + " " + v.path("body_style").asText();
    }

    /** Whether a unit (or a style, which matches any place) belongs to a context; a missing context holds everything. */
    private static boolean in(JsonNode v, JsonNode x) {
        String type = x.path("type").asText("");
        if (type.isEmpty()) {
            return true;
        }
        JsonNode dealer = Api.dealer(v.path("dealer_eid").asText());
        if (type.equals("dealer")) {
            return dealer != null && dealer.path("inv_id").asText().equals(x.path("externalId").asText());
        }
        String path = Map.of("metro_division", "/location/division/code", "metro_area", "/location/cbsa/code", "region",
                "/location/cbsa/csa/code", "state", "/state").get(type);
        if (path != null) {
            JsonNode zip = v.has("zip") ? v : dealer == null ? null : find(Api.data().path("postal_codes"), "zip",
                    dealer.path("address").path("zip_code").asText());
            return zip == null ? !v.has("dealer_eid") : zip.at(path).asText().equals(x.path("externalId").asText());
        }
        return key(v, type).equalsIgnoreCase(x.path("name").asText());
    }

    /** A market area's name: the city of a postal code in it, or the state. */
    private static String area(JsonNode x) {
        for (JsonNode z : Api.data().path("postal_codes")) {
            if (in(z, x)) {
                return z.path("city").asText();
            }
        }
        return x.path("externalId").asText();
    }
}
