// Stand-in for the backend's vehicle history reports (AutoCheck, Carfax, CarProof) and its Carfax report service.
package stubserver;

import static stubserver.Api.date;
import static stubserver.Api.obj;
import static stubserver.Api.table;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Year;
import java.util.Arrays;

/**
 * Reports are computed from the data file's history of a VIN (owners, accidents, score, use, service records). A dealer's
 * report of a VIN exists once run (legacy, on the dealer's AutoCheck, Carfax or CarProof account) or purchased (Carfax with
 * the user's Carfax sign-in); reading it again costs nothing.
 */
final class History {

    private static final int CARFAX_CHECKMARK = 1, CARFAX_ALERT = 4;

    private History() {
    }

    static JsonNode route(Api.Call c) {
        String path = c.path.replace("%21", "!");
        for (String kind : Arrays.asList("trade", "vehicle")) {
            for (String report : Arrays.asList("autocheck", "carfax", "carproof")) {
                if (c.m("GET " + kind + "/run_" + report)) {
                    ObjectNode v = table(kind.equals("trade") ? "trades" : "inventory").get(c.p("eid", ""));
                    return v == null ? failed(c, "Vehicle not found") : run(c, v.path("dealer_eid").asText(), v.path("vin").asText(), report);
                }
            }
        }
        if (c.m("GET vehiclehistory/autocheck") || c.m("GET vehiclehistory/carfax")) {
            return run(c, c.p("dealer_eid", ""), c.p("vin", ""), c.path.substring(15));
        }
        if (!path.startsWith("vehicleHistory/!v1!carfax!report!")) {
            return null;
        }
        String call = path.substring(19);
        if (call.equals("carfax!report!fetch") || call.equals("carfax!report!purchase")) {
            String access = String.valueOf(c.r.header("x-carfax-auth-token"));
            if (Api.where(table("carfax_tokens"), t -> t.path("carfax_access_token").asText().equals(access)
                    && t.path("carfax_expires_at").asLong() >= System.currentTimeMillis() / 1000).isEmpty()) {
                return c.restError(403, 0, "Carfax sign-in required");
            }
            String dealer = String.valueOf(c.r.header("x-ds-dealer-id"));
            ObjectNode out = obj();
            for (JsonNode vin : c.r.json.path("vins")) {
                String key = dealer + "|" + vin.asText() + "|carfax";
                JsonNode h = Api.data().path("history").path(vin.asText());
                if (h.isMissingNode()) {
                    out.putObject(vin.asText()).put("success", false).put("errorCode", "NO_REPORT_AVAILABLE")
                            .put("displayableErrorMessage", "CARFAX has no report for this VIN.");
                } else if (call.endsWith("purchase") || table("history_runs").containsKey(key)) {
                    table("history_runs").put(key, obj());
                    out.set(vin.asText(), pillars(c, vin.asText(), h));
                } else {
                    out.putObject(vin.asText()).put("success", false).put("errorCode", "NO_REPORT_IN_INVENTORY")
                            .put("displayableErrorMessage", "This CARFAX report is not in your inventory yet. Purchase it?");
                }
            }
            return out;
        }
        return null;
    }

    /** Runs a legacy report on the dealer's account: the reports of the VIN run so far, or an error message. */
    private static JsonNode run(Api.Call c, String dealerEid, String vin, String report) {
        JsonNode dealer = Api.dealer(dealerEid);
        String account = report.equals("autocheck") ? dealer == null ? "" : dealer.path("auto_check").asText()
                : report.equals("carfax") ? dealer == null ? "" : dealer.path("carfax_username").asText()
                : dealer == null ? "" : dealer.at("/settings/carproof/carproof_sid").asText();
        if (account.isEmpty()) {
            return failed(c, "This dealer has no " + report + " account.");
        }
        if (Api.data().path("history").path(vin).isMissingNode()) {
            return failed(c, "No " + report + " history was found for VIN " + vin + ".");
        }
        table("history_runs").put(dealerEid + "|" + vin + "|" + report + (report.equals("carproof") ? c.p("report", "4") : ""), obj());
        ObjectNode out = obj();
        reports(c, out, dealerEid, vin, Arrays.asList(report));
        return out;
    }

    /** An answer without the report, whose error message the app shows. */
    private static ObjectNode failed(Api.Call c, String text) {
        c.error(text);
        return obj();
    }

    /** Adds the named reports of a VIN that the dealer has run to a vehicle's answer (trade/edit include_*). */
    static void reports(Api.Call c, ObjectNode out, String dealerEid, String vin, Iterable<String> names) {
        JsonNode h = Api.data().path("history").path(vin);
        String key = dealerEid + "|" + vin + "|";
        for (String name : names) {
            if (name.equals("autocheck") && table("history_runs").containsKey(key + name)) {
                int score = h.path("score").asInt();
                ObjectNode a = out.putObject("autocheck").put("accident_count", h.path("accidents").asInt())
                        .put("owner_count", h.path("owners").asInt()).put("score", score).put("low_end_score", score - 6)
                        .put("high_end_score", score + 5).put("uri", "/reports/autocheck/" + vin)
                        .put("age", Year.now().getValue() - Api.stylesForVin(vin, null).stream().mapToInt(st -> st.path("year").asInt())
                                .findFirst().orElse(Year.now().getValue()));
                ArrayNode good = a.putArray("pos_factors"), bad = a.putArray("neg_factors");
                (h.path("accidents").asInt() == 0 ? good : bad).add(h.path("accidents").asInt() == 0 ? "No accidents reported"
                        : h.path("accidents").asInt() + " accident(s) reported");
                (h.path("owners").asInt() == 1 ? good : bad).add(h.path("owners").asInt() == 1 ? "One owner" : h.path("owners").asInt() + " owners");
                (h.path("use").asText().equals("Personal") ? good : bad).add(h.path("use").asText() + " use");
            } else if (name.equals("carfax") && table("history_runs").containsKey(key + name)) {
                boolean accidents = h.path("accidents").asInt() > 0;
                ObjectNode f = out.putObject("carfax").put("has_carfax", true).put("status_flag", accidents ? CARFAX_ALERT : CARFAX_CHECKMARK)
                        .put("status_text", h.path("owners").asInt() == 1 ? "1-Owner" : h.path("owners").asInt() + " Owners")
                        .put("url", Api.base(c.r.host) + "/reports/carfax/" + vin);
                ArrayNode highlights = f.putArray("highlights");
                highlights.addObject().put("flag", accidents ? CARFAX_ALERT : CARFAX_CHECKMARK)
                        .put("text", accidents ? "Accident reported" : "No accidents reported");
                highlights.addObject().put("flag", CARFAX_CHECKMARK).put("text", h.path("service_records").asInt() + " service records");
            } else if (name.equals("carproof")) {
                ObjectNode types = obj();
                for (String type : Arrays.asList("2", "3", "4", "9")) {
                    if (table("history_runs").containsKey(key + "carproof" + type)) {
                        types.putObject(type).put("last_checked", date(System.currentTimeMillis()))
                                .put("expiration_date", date(System.currentTimeMillis() + 30 * 86400000L))
                                .put("report", Api.base(c.r.host) + "/reports/carproof" + type + "/" + vin);
                    }
                }
                if (types.size() > 0) {
                    out.putObject("carproof").set("reports", types);
                }
            }
        }
    }

    /** A purchased Carfax report of a VIN in the new service's shape: its four pillars and snapshot key. */
    private static ObjectNode pillars(Api.Call c, String vin, JsonNode h) {
        ObjectNode r = obj().put("success", true).put("classification", "VHR").put("snapshotKey", "SNAP-" + vin);
        r.putObject("expiresAt").put("unixMillis", String.valueOf(System.currentTimeMillis() + 30 * 86400000L));
        r.putObject("url");
        r.putObject("carfaxLink");
        ObjectNode p = r.putObject("fourPillars").put("fourPillarsEnabled", true);
        String icons = Api.base(c.r.host) + "/carfax/icons/";
        int owners = h.path("owners").asInt(), accidents = h.path("accidents").asInt(), records = h.path("service_records").asInt();
        p.putObject("owner").put("isOneOwner", owners == 1).put("iconUrl", icons + "owner.svg").put("position", 1)
                .put("iconText", owners == 1 ? "1-Owner" : owners + " Owners");
        p.putObject("accident").put("hasAccidents", accidents > 0).put("iconUrl", icons + "accident.svg").put("position", 2)
                .put("iconText", accidents == 0 ? "No Accidents Reported" : accidents + " Accident(s) Reported");
        p.putObject("useType").put("isPersonalUse", h.path("use").asText().equals("Personal")).put("iconUrl", icons + "use.svg")
                .put("position", 3).put("iconText", h.path("use").asText() + " Use");
        p.putObject("serviceRecord").put("recordCount", records).put("iconUrl", icons + "service.svg").put("position", 4)
                .put("iconText", records + " Service Records");
        return r;
    }
}
