// Stand-in for the main web service's ideal-inventory buy/sell paths (stocking recommendations).
package stubserver;

import static stubserver.Api.list;
import static stubserver.Api.ms;
import static stubserver.Api.obj;
import static stubserver.Api.table;
import static stubserver.Api.where;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Per style set of the dealer's country: how many units to buy (positive) or sell (negative) to
 * meet the set's stocking target, from the dealer's active inventory; the vehicles to sell are the
 * longest in stock.
 */
final class BuySell {

    private BuySell() {
    }

    static JsonNode route(Api.Call c) {
        if (c.m("GET ideal_inventory/buy_sell.json")) {
            String dealerEid = c.p("dealer_eid", "");
            JsonNode dealer = Api.dealer(dealerEid);
            if (dealer == null || !c.dealers("none").contains(dealerEid)) {
                return c.error("Dealer not found");
            }
            String country = dealer.at("/address/country/abbrev").asText("USA");
            Map<String, List<JsonNode>> sets = new TreeMap<>();
            list(Api.data().path("styles")).stream().filter(s -> s.path("country").asText().equals(country))
                    .forEach(s -> sets.computeIfAbsent(s.path("vin_style_set_eid").asText(), k -> new java.util.ArrayList<>()).add(s));
            ArrayNode items = Api.JSON().createArrayNode();
            sets.forEach((set, styles) -> {
                int target = styles.stream().mapToInt(s -> s.path("stocking_target").asInt()).max().orElse(0);
                List<ObjectNode> held = units(dealerEid, set);
                List<ObjectNode> market = where(table("inventory"), v -> inSet(v, set));
                int buy = target - held.size();
                if (buy == 0) {
                    return;
                }
                JsonNode s = styles.get(0);
                int[] years = styles.stream().mapToInt(x -> x.path("year").asInt()).sorted().toArray();
                items.addObject().put("vin_style_set_eid", set).put("assumed_dealer_eid", dealerEid)
                        .put("dealership_name", dealer.path("dealership_name").asText())
                        .put("years_make_model", (years[0] == years[years.length - 1] ? "" + years[0] : years[0] + "-" + years[years.length - 1])
                                + " " + s.path("make").asText() + " " + s.path("model").asText())
                        .put("model", s.path("model").asText()).put("buy", String.valueOf(buy)).put("in_stock", String.valueOf(held.size()))
                        .put("days_supply", String.valueOf(target == 0 ? 0 : held.size() * 30 / target))
                        .put("source_vehicle_count", String.valueOf(market.size()))
                        .put("avg_profit", String.valueOf(Math.round(market.stream()
                                .mapToInt(v -> v.path("price_selling").asInt() - v.path("cost").asInt()).average().orElse(0))));
            });
            return obj().set("buy_sell_list", items);
        }
        if (c.m("GET ideal_inventory/vehicles_to_sell")) {
            String dealerEid = c.p("dealer_eid", "");
            if (!c.dealers("none").contains(dealerEid)) {
                return c.error("Dealer not found");
            }
            ArrayNode out = Api.JSON().createArrayNode();
            units(dealerEid, c.p("vin_style_set_eid", "")).stream().sorted(Comparator.comparingLong(v -> ms(v.path("date_created").asText())))
                    .limit(c.i("vehicles_to_sell", 0)).forEach(v -> out.addObject().put("stock_number", v.path("stock_number").asText()));
            return out;
        }
        return null;
    }

    /**
     * The iim statistics Buy/Sell 2 asks for: the dealer's make-model-body-style groups of its
     * country's styles with their stocking deficiency (target less units in stock), the metro
     * market's score for each group, and each group's make-model parent.
     */
    static JsonNode iim(Api.Call c) {
        JsonNode in = c.r.json == null ? obj() : c.r.json;
        String context = in.at("/dealerContext/type").asText();
        boolean relations = c.m("POST vehicle/relationships");
        boolean dealerList = context.equals("dealer") && in.path("listByContextType").asText().equals("make_model_body_style");
        if (!relations && !(c.m("POST vehicle/stats") && (dealerList || context.equals("metro_area")))) {
            return null;
        }
        ArrayNode results = Api.JSON().createArrayNode();
        if (relations) {
            for (JsonNode x : in.path("listOfContexts")) {
                ObjectNode r = results.addObject().put("name", x.path("name").asText()).put("type", x.path("type").asText());
                list(Api.data().path("styles")).stream().filter(s -> group(s).equals(x.path("name").asText())).findFirst()
                        .ifPresent(s -> r.putArray("parent").addObject().put("type", "make_model")
                                .put("name", s.path("make").asText() + " " + s.path("model").asText()));
            }
            return obj().set("results", results);
        }
        String id = in.at("/dealerContext/externalId").asText();
        JsonNode dealer = list(Api.data().path("dealers")).stream().filter(d -> d.path("inv_id").asText().equals(id)).findFirst().orElse(null);
        List<ObjectNode> units = where(table("inventory"), v -> (dealerList
                ? dealer != null && v.path("dealer_eid").asText().equals(dealer.path("eid").asText()) : id.equals(metro(v.path("dealer_eid").asText()))));
        Map<String, Integer> targets = new TreeMap<>();
        if (dealerList && dealer != null) {
            String country = dealer.at("/address/country/abbrev").asText("USA");
            list(Api.data().path("styles")).stream().filter(s -> s.path("country").asText().equals(country))
                    .forEach(s -> targets.merge(group(s), s.path("stocking_target").asInt(), Math::max));
        } else {
            in.path("listByContexts").forEach(x -> targets.put(x.path("name").asText(), 0));
        }
        targets.forEach((name, target) -> {
            List<ObjectNode> all = units.stream().filter(v -> group(Api.style(v.path("vin_style_eid").asText())).equals(name))
                    .collect(java.util.stream.Collectors.toList());
            List<ObjectNode> held = all.stream().filter(v -> v.path("active").asInt() == 1).collect(java.util.stream.Collectors.toList());
            int[] profits = all.stream().mapToInt(v -> v.path("price_selling").asInt() - v.path("cost").asInt()).sorted().toArray();
            ObjectNode r = results.addObject().put("name", name).put("type", "make_model_body_style");
            ArrayNode data = r.putArray("data");
            for (JsonNode agg : in.path("metricAggregations")) {
                String metric = agg.path("metric").asText();
                String value = metric.equals("target_deficiency") ? String.valueOf(target - held.size())
                        : metric.equals("inventory") ? String.valueOf(held.size())
                        : metric.equals("profit") ? (profits.length == 0 ? null : String.valueOf(profits[profits.length / 2]))
                        : metric.equals("volume_per_month") ? String.valueOf(all.size() - held.size())
                        : metric.equals("score") ? String.valueOf(Math.min(100, held.size() * 25)) : null;
                data.addObject().put("dataSet", agg.path("dataSet").asText()).put("metric", metric)
                        .put("aggregation", agg.path("aggregation").asText()).put("value", value);
            }
        });
        return obj().set("results", results);
    }

    private static String metro(String dealerEid) {
        JsonNode d = Api.dealer(dealerEid);
        JsonNode z = d == null ? null : Api.find(Api.data().path("postal_codes"), "zip", d.at("/address/zip_code").asText());
        return z == null ? "" : z.at("/location/cbsa/code").asText();
    }

    private static String group(JsonNode style) {
        return style == null ? "" : style.path("make").asText() + " " + style.path("model").asText() + " " + style.path("body_style").asText();
    }

    private static boolean inSet(JsonNode v, String set) {
        JsonNode s = Api.style(v.path("vin_style_eid").asText());
        return v.path("active").asInt() == 1 && s != null && s.path("vin_style_set_eid").asText().equals(set);
    }

    private static List<ObjectNode> units(String dealerEid, String set) {
        return where(table("inventory"), v -> v.path("dealer_eid").asText().equals(dealerEid) && inSet(v, set));
    }
}
