// Stand-in for the backend's market pricing: local retail, eBay and Auction-Net comparables, price histories and watch lists.
package stubserver;

import static stubserver.Api.date;
import static stubserver.Api.obj;
import static stubserver.Api.style;
import static stubserver.Api.table;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Pricing {

    private Pricing() {
    }

    static JsonNode route(Api.Call c) {
        for (String kind : Arrays.asList("trade", "vehicle")) {
            for (String source : Arrays.asList("local_retail", "ebay", "auction_net")) {
                if (c.m("GET " + kind + "/{}/" + source + "/comparables")) {
                    return comparables(c, table(kind.equals("trade") ? "trades" : "inventory").get(c.seg.get(0)), source);
                }
            }
        }
        if (c.m("GET analytic/price_history")) {
            ObjectNode out = obj();
            for (JsonNode l : Api.data().path("comparables")) {
                if (l.path("vin").asText().equals(c.p("analytic_vehicle_dimension_id"))) {
                    ArrayNode changes = out.putArray(l.path("site").asText("").equals("ebay") ? "Ebay" : "AutoTrader");
                    l.path("history").forEach(h -> changes.addObject().put("date", day(h.get(0).asInt())).put("price", h.get(1).asInt()));
                }
            }
            return out;
        }
        if (c.m("GET watch_list_vin/add") || c.m("GET watch_list_vin/remove")) {
            return watch(c, "watched_vins", c.p("vin"));
        }
        if (c.m("GET watch_list_dealer/add") || c.m("GET watch_list_dealer/remove")) {
            return watch(c, "watched_dealers", c.p("autotrader_dealer_id", c.p("ebay_id")));
        }
        return null;
    }

    private static String day(int daysAgo) {
        return date(System.currentTimeMillis() - daysAgo * 86400000L).substring(0, 10);
    }

    /** Adds a VIN or a dealer to the user's watch list, or removes it. */
    private static ObjectNode watch(Api.Call c, String list, String key) {
        if (key == null) {
            c.error("Nothing to watch");
            return obj();
        }
        String id = c.session.get("user_eid").asText() + "|" + key;
        if (c.path.endsWith("/add")) {
            table(list).put(id, obj().put("key", key));
        } else {
            table(list).remove(id);
        }
        return obj().put("key", key).put("watched", table(list).containsKey(id));
    }

    /**
     * Listings of the vehicle's make and model within a model year: local retail ones within local_distance (default 100) and
     * eBay ones from the data file, with the report over those that pass the filter; or Auction-Net sales.
     */
    private static ObjectNode comparables(Api.Call c, ObjectNode v, String source) {
        if (v == null) {
            return (ObjectNode) c.restError(400, 0, "Vehicle not found");
        }
        boolean wholesale = source.equals("auction_net");
        int distance = c.i("local_distance", 100);
        List<String[]> filters = new ArrayList<>();
        for (String f : c.p("filter", "").split(",")) {
            if (f.contains(":")) {
                filters.add(new String[] {f.substring(0, f.lastIndexOf(':')), f.substring(f.lastIndexOf(':') + 1)});
            }
        }
        String user = c.session.get("user_eid").asText();
        ArrayNode cars = Api.JSON().createArrayNode();
        List<JsonNode> passed = new ArrayList<>();
        int index = 0;
        for (JsonNode l : Api.data().path("comparables")) {
            index++;
            JsonNode s = style(l.path("vin_style_eid").asText());
            if (s == null || l.path("wholesale").asBoolean() != wholesale || !s.path("make").asText().equals(v.path("make").asText())
                    || !s.path("model").asText().equals(v.path("model").asText()) || Math.abs(s.path("year").asInt() - v.path("year").asInt()) > 1
                    || !wholesale && (source.equals("ebay") != l.path("site").asText("").equals("ebay")
                    || source.equals("local_retail") && l.path("distance").asInt() > distance)) {
                continue;
            }
            ObjectNode car = obj().put("vin", l.path("vin").asText()).put("year", s.path("year").asInt()).put("make", s.path("make").asText())
                    .put("model", s.path("model").asText()).put("trim", s.path("trim").asText()).put("mileage", l.path("mileage").asInt())
                    .put("price", l.path("price").asInt()).put("color", l.path("color").asText());
            if (wholesale) {
                car.put("date_sale", day(l.path("sold_days_ago").asInt())).put("sale_type", l.path("sale_type").asText())
                        .put("region", l.path("region").asText());
            } else {
                String site = source.equals("ebay") ? "ebay" : "autotrader";
                car.put("features_trim", s.path("trim").asText()).put("features_drivetrain", s.path("style").asText().contains("4WD") ? "4WD" : "FWD")
                        .put("features_transmission", s.path("transmissions").path(0).path("name").asText()).put("distance", l.path("distance").asInt())
                        .put("analytic_vehicle_dimension_id", l.path("vin").asText()).put("analytic_style_dimension_id", index)
                        .put("watched_vin", table("watched_vins").containsKey(user + "|" + l.path("vin").asText()))
                        .put("watched_dealer", table("watched_dealers").containsKey(user + "|" + l.path("dealer_id").asText()))
                        .put(site + "_price", l.path("price").asInt()).put(site + "_days_in_stock", l.path("days").asInt())
                        .put(site + "_dealership_name", l.path("dealer").asText()).put(site + "_dealership_id", l.path("dealer_id").asText())
                        .put(site + "_link_url", Api.base(c.r.host) + "/listings/" + l.path("vin").asText());
                car.set("features", l.path("features"));
                ArrayNode others = car.putArray("other_listing_urls");
                l.path("other").forEach(o -> others.addObject().put("source_name", o.path("source").asText())
                        .put("link_url", Api.base(c.r.host) + "/listings/" + l.path("vin").asText()).put("days_in_stock", o.path("days").asInt()));
            }
            cars.add(car);
            if (filters.stream().allMatch(f -> passes(car, f[0], Integer.parseInt(f[1].trim())))) {
                passed.add(car);
            }
        }
        double days = passed.stream().mapToInt(x -> x.path(source.equals("ebay") ? "ebay_days_in_stock" : "autotrader_days_in_stock").asInt())
                .average().orElse(0);
        int[] miles = passed.stream().mapToInt(x -> x.path("mileage").asInt()).sorted().toArray();
        ObjectNode report = obj().put("market_days_supply", Math.round(days)).put("median_mileage", miles.length == 0 ? 0 : miles[miles.length / 2])
                .put("distance", distance);
        ObjectNode out = obj();
        ObjectNode top = out.putObject(wholesale ? "auction_net_comparables" : source + "_comparables");
        top.set(wholesale ? "pricing_report" : "filtered_pricing_report", report);
        top.set("cars", cars);
        if (wholesale) {
            top.put("radius", 0);
        } else {
            ObjectNode args = top.putObject("args").put(source.equals("ebay") ? "ebay_distance" : "local_distance", distance);
            ArrayNode applied = args.putArray("pricing_report_filter");
            filters.forEach(f -> applied.addObject().put("name", f[0]).put("value", Integer.parseInt(f[1].trim())));
        }
        return out;
    }

    /** Whether a listing passes a filter such as "Trim LX" = 1 (must be), "Navigation" = -1 (must not be); 0 has no say. */
    private static boolean passes(JsonNode car, String name, int value) {
        String[] words = name.split("\\s+", 2);
        String field = words.length == 2 ? Arrays.asList("trim", "drivetrain", "transmission").contains(words[0].toLowerCase())
                ? "features_" + words[0].toLowerCase() : null : null;
        boolean has = field != null ? car.path(field).asText().equalsIgnoreCase(words[1])
                : Api.list(car.path("features")).stream().anyMatch(f -> f.asText().equalsIgnoreCase(name));
        return value == 0 || has == value > 0;
    }
}
