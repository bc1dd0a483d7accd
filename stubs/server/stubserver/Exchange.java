// Stand-in for the main web service's group-trade (Exchange) paths: listings, offers, counters, buy now.
package stubserver;

import static stubserver.Api.date;
import static stubserver.Api.find;
import static stubserver.Api.list;
import static stubserver.Api.obj;
import static stubserver.Api.table;
import static stubserver.Api.where;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Listings of the data file's exchange_listings (a dealer's inventory vehicle offered to the other
 * dealers of its group) and the offers made on them, kept as state. An offer is ONHOLD until the
 * seller accepts, declines (DECLINED) or counters it (COUNTERED); the buyer then accepts the counter
 * or declines it (COUNTER_DECLINED). Accepting, or buying now, sells the listing: the vehicle leaves
 * the seller's inventory and enters the buyer's.
 */
final class Exchange {

    private static final long DAY = 86400000L;

    private Exchange() {
    }

    static JsonNode route(Api.Call c) {
        if (c.m("GET auction/recommendations")) {
            String buyer = c.p("dealer_eid", c.session.get("dealer_eid").asText());
            ArrayNode out = Api.JSON().createArrayNode();
            listings().values().stream().filter(l -> l.path("status").asText().equals("LIVE") && !seller(l).equals(buyer)
                    && group(seller(l)) != null && group(seller(l)).equals(group(buyer))).forEach(l -> out.add(buyerView(l, buyer)));
            return obj().set("vehicles", out);
        }
        if (c.m("GET auctions/mine")) {
            Set<String> dealers = c.dealers("dealer_eid");
            ArrayNode out = Api.JSON().createArrayNode();
            listings().values().stream().filter(l -> dealers.contains(seller(l))).forEach(l -> {
                ArrayNode offers = out.addObject().put("host_auction_id", l.get("host_auction_id").asText())
                        .put("vehicle_eid", l.get("vehicle_eid").asText()).put("status", l.get("status").asText()).putArray("offers");
                offers(l).forEach(o -> offers.add(sellerView(o)));
            });
            return obj().set("auctions", out);
        }
        if (c.m("GET auction")) {
            return detail(c);
        }
        if (!c.r.method.equals("POST") || !c.path.startsWith("auction/")) {
            return null;
        }
        ObjectNode l = listings().get(c.p("host_auction_id", ""));
        if (l == null) {
            return c.error("Listing not found");
        }
        if (!l.path("status").asText().equals("LIVE")) {
            return c.error("This vehicle is no longer available");
        }
        if (c.m("POST auction/offer/make")) {
            int price = amount(c.p("offer"));
            String buyer = c.p("dealer_eid", "");
            if (price <= 0 || seller(l).equals(buyer) || !c.dealers("none").contains(buyer)) {
                return c.error("Enter a valid offer");
            }
            offers(l).stream().filter(o -> o.path("buyer_dealer_eid").asText().equals(buyer)
                    && o.path("offer_status").asText().matches("ONHOLD|COUNTERED")).forEach(o -> o.put("offer_status", "REPLACED"));
            long now = System.currentTimeMillis();
            ObjectNode o = obj().put("offer_id", Api.id("OF")).put("host_auction_id", l.get("host_auction_id").asText())
                    .put("buyer_dealer_eid", buyer).put("buyer_user_eid", c.session.get("user_eid").asText()).put("offer_price", price)
                    .put("offer_status", "ONHOLD").put("date", now);
            table("exchange_offers").put(o.get("offer_id").asText(), o);
            return obj().put("offer_id", o.get("offer_id").asText());
        }
        if (c.m("POST auction/buy_now")) {
            if (l.path("buy_now").asInt() <= 0) {
                return c.error("This vehicle has no buy now price");
            }
            return sell(c, l, c.p("dealer_eid", ""), c.session.get("user_eid").asText(), l.path("buy_now").asInt());
        }
        ObjectNode o = table("exchange_offers").get(c.p("offer_id", ""));
        if (o == null || !o.path("host_auction_id").asText().equals(l.get("host_auction_id").asText())) {
            return c.error("Offer not found");
        }
        boolean seller = c.path.startsWith("auction/offer/");
        if (!c.dealers("none").contains(seller ? seller(l) : o.path("buyer_dealer_eid").asText())
                || !o.path("offer_status").asText().equals(seller ? "ONHOLD" : "COUNTERED")) {
            return c.error("This offer can no longer be answered");
        }
        if (c.m("POST auction/offer/accept")) {
            return sell(c, l, o.path("buyer_dealer_eid").asText(), o.path("buyer_user_eid").asText(), o.path("offer_price").asInt());
        }
        if (c.m("POST auction/offer/reject")) {
            o.put("offer_status", "DECLINED");
            return obj();
        }
        if (c.m("POST auction/offer/counter")) {
            int price = amount(c.p("counter_offer"));
            if (price <= 0) {
                return c.error("Enter a valid counter offer");
            }
            o.put("offer_status", "COUNTERED").put("counter_price", price).put("date", System.currentTimeMillis());
            return obj();
        }
        if (c.m("POST auction/counter/accept")) {
            return sell(c, l, o.path("buyer_dealer_eid").asText(), o.path("buyer_user_eid").asText(), o.path("counter_price").asInt());
        }
        if (c.m("POST auction/counter/reject")) {
            o.put("offer_status", "COUNTER_DECLINED");
            return obj();
        }
        return null;
    }

    /** The listings, made from the data file on first use after each start. */
    static Map<String, ObjectNode> listings() {
        Map<String, ObjectNode> listings = table("exchange_listings");
        if (listings.isEmpty() && table("exchange_seeded").isEmpty()) {
            table("exchange_seeded").put("done", obj());
            for (JsonNode seed : Api.data().path("exchange_listings")) {
                ObjectNode l = seed.deepCopy();
                long created = System.currentTimeMillis() - l.path("days_ago").asLong() * DAY;
                l.remove("days_ago");
                l.remove("offers");
                l.put("status", "LIVE").put("created", created);
                listings.put(l.get("host_auction_id").asText(), l);
                for (JsonNode so : seed.path("offers")) {
                    ObjectNode o = ((ObjectNode) so.deepCopy()).put("offer_id", so.path("offer_id").asText(Api.id("OF"))).put("host_auction_id", l.get("host_auction_id").asText())
                            .put("offer_status", "ONHOLD").put("date", System.currentTimeMillis());
                    table("exchange_offers").put(o.get("offer_id").asText(), o);
                }
            }
        }
        return listings;
    }

    private static ObjectNode vehicle(JsonNode l) {
        return table("inventory").get(l.path("vehicle_eid").asText());
    }

    private static String seller(JsonNode l) {
        ObjectNode v = vehicle(l);
        return v == null ? "" : v.path("dealer_eid").asText();
    }

    private static JsonNode group(String dealerEid) {
        for (JsonNode g : Api.data().path("groups")) {
            if (list(g.path("dealers")).stream().anyMatch(d -> d.asText().equals(dealerEid))) {
                return g;
            }
        }
        return null;
    }

    private static List<ObjectNode> offers(JsonNode l) {
        List<ObjectNode> offers = where(table("exchange_offers"), o -> o.path("host_auction_id").asText().equals(l.get("host_auction_id").asText()));
        offers.sort(Comparator.comparingLong(o -> o.path("date").asLong()));
        return offers;
    }

    private static int amount(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean expired(JsonNode o) {
        return System.currentTimeMillis() > o.path("date").asLong() + 2 * DAY;
    }

    private static ObjectNode sellerView(ObjectNode o) {
        String status = o.path("offer_status").asText();
        return obj().put("offer_id", o.get("offer_id").asText()).put("buyer_dealer_eid", o.path("buyer_dealer_eid").asText())
                .put("dealer_name", Api.dealer(o.path("buyer_dealer_eid").asText()).path("dealership_name").asText())
                .put("buyer_user_eid", o.path("buyer_user_eid").asText()).put("offer_price", o.path("offer_price").asInt())
                .put("offer_status", status).put("status", status)
                .put("counter_status", status.equals("COUNTERED") ? "ONHOLD" : status.equals("COUNTER_DECLINED") ? "DECLINED" : "")
                .put("counter_price", o.path("counter_price").asText("")).put("expired", expired(o) ? 1 : 0)
                .put("offer_date", date(o.path("date").asLong())).put("expires", date(o.path("date").asLong() + 2 * DAY));
    }

    /** A listing as the buying dealer sees it: the vehicle, its seller, and the state of this dealer's latest offer. */
    private static ObjectNode buyerView(ObjectNode l, String buyer) {
        ObjectNode v = vehicle(l);
        JsonNode seller = Api.dealer(seller(l));
        JsonNode style = Api.style(v.path("vin_style_eid").asText());
        boolean km = "K".equals(v.path("odometer_type").asText());
        ObjectNode out = obj().put("eid", v.get("eid").asText()).put("vin", v.path("vin").asText()).put("dealer_eid", seller(l))
                .put("year", v.path("year").asInt()).put("make", v.path("make").asText()).put("model", v.path("model").asText())
                .put("trim", v.path("trim").asText()).put("style", v.path("style").asText()).put("mileage", v.path("mileage").asInt())
                .put("odometer_type", km ? "K" : "M").put("odometer_type_label", km ? "km" : "mi")
                .put("dealership_name", seller.path("dealership_name").asText()).put("trade_fee", l.path("trade_fee").asInt())
                .put("condition", v.path("vehicle_condition_name").asText().equals("Certified Pre-Owned") ? "Certified Preowned" : "Preowned")
                .put("wishlist", style != null && where(table("wish_list"), w -> w.path("dealer_eid").asText().equals(buyer)
                        && w.path("vin_style_set_eid").asText().equals(style.path("vin_style_set_eid").asText())).size() > 0 ? 1 : 0);
        ArrayNode media = out.putArray("media");
        Handlers.media(v.get("eid").asText()).forEach(m -> media.add(Handlers.mediaJson(m)));
        double miles = miles(seller, Api.dealer(buyer));
        ObjectNode distance = out.putObject("dealer").putObject("distance");
        if (miles >= 0) {
            distance.put("miles", String.valueOf(Math.round(miles))).put("kilometers", String.valueOf(Math.round(miles * 1.609)));
        }
        List<ObjectNode> offers = offers(l);
        ObjectNode a = out.putObject("auction").put("_id", l.get("host_auction_id").asText())
                .put("host_auction_id", l.get("host_auction_id").asText()).put("vehicle_eid", v.get("eid").asText())
                .put("dealer_eid", seller(l)).put("auction_host", "grouptrade").put("auction_type", "exchange")
                .put("status", l.get("status").asText()).put("created_on", l.path("created").asLong() / 1000)
                .put("number_views", l.path("views").asInt()).put("buy_now", l.path("buy_now").asInt())
                .put("start_now", l.path("start_now").asInt()).put("bid_increment_value", l.path("bid_increment_value").asInt())
                .put("group_name", group(seller(l)).path("group_display_name").asText()).put("group_display_type", "group");
        ArrayNode bids = a.putArray("bids");
        int highest = 0;
        for (ObjectNode o : offers) {
            bids.addObject().put("buyer_user_eid", o.path("buyer_user_eid").asText()).put("buyer_dealer_eid", o.path("buyer_dealer_eid").asText())
                    .put("bidPrice", o.path("offer_price").asText()).put("bid_time", o.path("date").asLong() / 1000).put("status", o.path("offer_status").asText());
            highest = Math.max(highest, o.path("offer_price").asInt());
        }
        ObjectNode data = a.putObject("offer_data").put("bid_count", offers.size());
        if (highest > 0) {
            data.put("highest_bid", String.valueOf(highest));
        }
        ArrayNode events = a.putArray("events");
        ObjectNode mine = offers.stream().filter(o -> o.path("buyer_dealer_eid").asText().equals(buyer)
                && !o.path("offer_status").asText().equals("REPLACED")).reduce((x, y) -> y).orElse(null);
        if (mine != null) {
            String status = mine.path("offer_status").asText();
            data.put("offer_id", mine.get("offer_id").asText()).put("updated", date(mine.path("date").asLong()))
                    .put("expires", date(mine.path("date").asLong() + 2 * DAY)).put("expired", expired(mine) ? 1 : 0);
            if (status.equals("ONHOLD")) {
                data.putObject("offer").put("price", mine.path("offer_price").asText());
            } else if (status.equals("COUNTERED")) {
                data.putObject("counter_offer").put("price", mine.path("counter_price").asText());
                a.putObject("countered_bid").put("counterStatus", "ONHOLD").put("countered_bid", mine.path("offer_price").asText())
                        .put("counterPrice", mine.path("counter_price").asText()).put("buyer_user_eid", mine.path("buyer_user_eid").asText());
            } else if (status.equals("DECLINED")) {
                a.putObject("rejected_bid").put("status", status).put("bidPrice", mine.path("offer_price").asText())
                        .put("buyer_user_eid", mine.path("buyer_user_eid").asText()).put("buyer_dealer_eid", buyer);
                events.addObject().put("actor_user_eid", mine.path("buyer_user_eid").asText())
                        .put("field_name", "auction/offer_declined_buyer").put("message", "Offer declined by the seller");
            }
        }
        JsonNode cr = table("condition_reports").get(v.get("eid").asText());
        ObjectNode report = cr != null ? ((ObjectNode) cr.deepCopy()).put("type", "CR") : l.has("disclosure") ? (ObjectNode) l.get("disclosure").deepCopy() : obj();
        if (cr == null) {
            report.put("type", "SD");
        }
        a.set("condition_report", report.put("vehicle_eid", v.get("eid").asText()));
        return out;
    }

    /** Straight-line miles between two dealers' postal codes, or -1 when one is unknown. */
    private static double miles(JsonNode a, JsonNode b) {
        JsonNode za = a == null ? null : find(Api.data().path("postal_codes"), "zip", a.at("/address/zip_code").asText());
        JsonNode zb = b == null ? null : find(Api.data().path("postal_codes"), "zip", b.at("/address/zip_code").asText());
        if (za == null || zb == null || !za.has("lat") || !zb.has("lat")) {
            return -1;
        }
        double la1 = Math.toRadians(za.get("lat").asDouble()), la2 = Math.toRadians(zb.get("lat").asDouble());
        double dl = Math.toRadians(zb.get("lng").asDouble() - za.get("lng").asDouble());
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(h));
    }

    private static JsonNode detail(Api.Call c) {
        String vehicleEid = c.p("vehicle_eid", "");
        ObjectNode l = listings().values().stream().filter(x -> x.path("vehicle_eid").asText().equals(vehicleEid)).findFirst().orElse(null);
        if (l == null) {
            return c.error("Listing not found");
        }
        l.put("views", l.path("views").asInt() + 1);
        ObjectNode v = vehicle(l);
        JsonNode seller = Api.dealer(seller(l));
        JsonNode zip = find(Api.data().path("postal_codes"), "zip", seller.at("/address/zip_code").asText());
        JsonNode style = Api.style(v.path("vin_style_eid").asText());
        ObjectNode a = obj().put("group_name", group(seller(l)).path("group_display_name").asText()).put("group_display_type", "group");
        ObjectNode address = a.putObject("dealer_address");
        if (zip != null) {
            address.put("city", zip.path("city").asText()).putObject("state").put("abbrev", zip.path("state").asText());
        }
        ObjectNode d = a.putObject("vehicle").put("mileage", v.path("mileage").asInt()).put("dealership_name", seller.path("dealership_name").asText());
        ArrayNode options = d.putArray("optional_equipment");
        if (style != null) {
            style.path("options").forEach(o -> options.addObject().put("name", o.path("name").asText()));
            JsonNode engine = find(style.path("engines"), "eid", v.path("engine_eid").asText());
            d.put("engine_name", (engine != null ? engine : style.path("engines").path(0)).path("name").asText());
            JsonNode ext = find(style.at("/colors/exterior"), "eid", v.path("style_exterior_color_eid").asText());
            if (ext != null) {
                d.putObject("exterior_color").put("generic", ext.path("generic").asText()).put("factory", ext.path("factory").asText());
            }
        }
        JsonNode in = buyerView(l, c.p("dealer_eid", "")).get("auction");
        a.set("condition_report", in.get("condition_report"));
        ObjectNode out = obj().put("in_live_event", 0);
        out.set("auction", a);
        return out;
    }

    /** Sells a listing: the seller's vehicle goes out of stock and a copy enters the buyer's inventory. */
    private static JsonNode sell(Api.Call c, ObjectNode l, String buyer, String buyerUser, int price) {
        if (buyer.isEmpty() || buyer.equals(seller(l)) || Api.dealer(buyer) == null) {
            return c.error("Unknown buyer");
        }
        long now = System.currentTimeMillis();
        offers(l).forEach(o -> o.put("offer_status", o.get("offer_id").asText().equals(c.p("offer_id", "")) ? "ACCEPTED"
                : o.path("offer_status").asText().matches("ONHOLD|COUNTERED") ? "CLOSED" : o.path("offer_status").asText()));
        ObjectNode v = vehicle(l);
        ObjectNode bought = v.deepCopy().put("eid", Api.id("V")).put("dealer_eid", buyer).put("active", 1).put("cost", price)
                .put("stock_number", "X" + l.get("host_auction_id").asText().replaceAll("\\D", ""))
                .put("date_created", date(now)).put("date_updated", date(now)).put("date_in_stock", date(now).substring(0, 10));
        table("inventory").put(bought.get("eid").asText(), bought);
        v.put("active", 0).put("date_sold", date(now)).put("date_updated", date(now));
        l.put("status", "SOLD").put("winner_dealer_eid", buyer).put("winner_user_eid", buyerUser).put("price", price)
                .put("winner_vehicle_eid", bought.get("eid").asText());
        return obj().put("winner_vehicle_eid", bought.get("eid").asText());
    }
}
