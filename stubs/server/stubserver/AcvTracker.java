// Stand-in for the ACV tracker paths of the app's main web service: actual cash values paid for past trades like an appraisal.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

final class AcvTracker {

    private AcvTracker() {
    }

    /**
     * The data file's past trades (acv_history) of the appraisal's make and model in the region asked
     * for ("All of Canada" for every province), newest first; the summary keeps the three nearest in
     * mileage. count is every match in the region; trims are "All" and those of every match.
     */
    static JsonNode route(Api.Call c) {
        boolean summary = c.m("GET appraisal/acvtracker_summary");
        if (!summary && !c.m("GET appraisal/acvtracker")) {
            return null;
        }
        ObjectNode t = Api.table("trades").get(c.p("trade_eid", ""));
        if (t == null) {
            return c.error("Appraisal not found");
        }
        String region = c.p("region", "All of Canada");
        List<ObjectNode> items = new ArrayList<>();
        Set<String> trims = new TreeSet<>();
        ArrayNode trimList = Api.JSON().createArrayNode().add("All");
        for (JsonNode h : Api.data().path("acv_history")) {
            if (!h.path("make").asText().equals(t.path("make").asText()) || !h.path("model").asText().equals(t.path("model").asText())) {
                continue;
            }
            trims.add(h.path("trim").asText());
            if (!region.equals("All of Canada") && !region.equalsIgnoreCase(h.path("state_name").asText())) {
                continue;
            }
            int mileage = h.path("mileage").asInt();
            items.add(Api.obj().put("type", "trade").put("vin", h.path("vin").asText()).put("year", h.path("year").asText())
                    .put("make_name", h.path("make").asText()).put("trim", h.path("trim").asText()).put("mileage", String.valueOf(mileage))
                    .put("converted_mileage", String.format("%,d km", mileage)).put("odometer_type", "K").put("odometer_label", "km")
                    .put("odometer_difference", Math.abs(mileage - t.path("mileage").asInt())).put("value", h.path("value").asText())
                    .put("state_name", h.path("state_name").asText()).put("dealer", h.path("dealer").asText()).put("country", "CAN")
                    .put("date", Api.date(System.currentTimeMillis() - h.path("days_ago").asLong() * 86400000L).substring(0, 10))
                    .put("good_match", h.path("trim").asText().equals(t.path("trim").asText()) ? "1" : "0"));
        }
        items.sort(Comparator.comparing((ObjectNode i) -> i.get("date").asText()).reversed());
        ObjectNode out = Api.obj().put("count", items.size());
        if (summary) {
            items.sort(Comparator.comparingInt(i -> i.get("odometer_difference").asInt()));
            items = items.subList(0, Math.min(3, items.size()));
        }
        ArrayNode list = out.putArray("appraisals");
        items.forEach(list::add);
        trims.forEach(trimList::add);
        out.set("trims", trimList);
        return out;
    }
}
