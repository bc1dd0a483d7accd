// Stand-in for the description writer behind the main web service's autoink paths.
package stubserver;

import static stubserver.Api.find;
import static stubserver.Api.list;
import static stubserver.Api.obj;
import static stubserver.Api.table;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

final class AutoInk {

    private AutoInk() {
    }

    static JsonNode route(Api.Call c) {
        if (!c.m("GET autoink/ink_form_json") && !c.m("GET autoink/generate_description")) {
            return null;
        }
        ObjectNode v = table("inventory").get(c.p("vehicle_eid", ""));
        if (v == null) {
            return c.error("Vehicle not found");
        }
        return c.path.endsWith("ink_form_json") ? form(v) : describe(c, v);
    }

    /** The form: the writer's voices, the features found on the vehicle (its chosen options, low mileage) and the rest to pick from. */
    private static JsonNode form(ObjectNode v) {
        JsonNode ink = Api.data().path("autoink");
        ObjectNode out = obj().put("has_intro", true).put("has_outro", true);
        out.set("default_voice", voice(find(ink.path("voices"), "name", ink.path("default_voice").asText())));
        ArrayNode voices = out.putArray("voices");
        ink.path("voices").forEach(x -> voices.add(voice(x)));
        out.putArray("vehicle").add(v.path("year").asText()).add(v.path("make").asText()).add(v.path("model").asText());
        Set<String> found = new LinkedHashSet<>();
        Set<String> chosen = list(v.path("_options")).stream().map(JsonNode::asText).collect(Collectors.toSet());
        List<String> others = new ArrayList<>();
        JsonNode style = Api.style(v.path("vin_style_eid").asText());
        for (JsonNode o : style == null ? Api.JSON().createArrayNode() : style.path("options")) {
            (chosen.contains(o.path("eid").asText()) ? found : others).add(o.path("name").asText());
        }
        int years = Math.max(1, java.time.Year.now().getValue() - v.path("year").asInt());
        if (v.path("mileage").asInt() < years * 12000) {
            found.add("Low Mileage");
        }
        ink.path("features").forEach(f -> others.add(f.asText()));
        others.removeAll(found);
        ArrayNode activated = out.putArray("activated_triggers");
        found.forEach(n -> activated.addObject().put("name", n));
        ArrayNode selectable = out.putArray("selectable_triggers");
        others.forEach(n -> selectable.addObject().put("name", n));
        return out;
    }

    private static ObjectNode voice(JsonNode voice) {
        return obj().put("eid", voice.path("eid").asText()).put("name", voice.path("name").asText());
    }

    /** The description in the chosen voice: its opener, a sentence for each chosen feature, its closer. */
    private static JsonNode describe(Api.Call c, ObjectNode v) {
        JsonNode voice = find(Api.data().path("autoink").path("voices"), "name", c.p("voice_name", ""));
        if (voice == null) {
            return c.error("Unknown description style");
        }
        List<String> parts = new ArrayList<>();
        if ("1".equals(c.p("include_intro"))) {
            parts.add(fill(voice.path("intro").asText(), v, ""));
        }
        for (String feature : c.p("selectable_names", "").split(",")) {
            if (!feature.trim().isEmpty()) {
                parts.add(fill(voice.path("feature").asText(), v, feature.trim()));
            }
        }
        if ("1".equals(c.p("include_outro"))) {
            parts.add(fill(voice.path("outro").asText(), v, ""));
        }
        ObjectNode out = obj().put("description", String.join(" ", parts));
        ArrayNode snippets = out.putArray("snippet_values");
        parts.forEach(p -> snippets.addObject().put("parsed", p));
        return out;
    }

    private static String fill(String text, ObjectNode v, String feature) {
        return text.replace("{year}", v.path("year").asText()).replace("{make}", v.path("make").asText())
                .replace("{model}", v.path("model").asText()).replace("{trim}", v.path("trim").asText())
                .replace("{miles}", String.format("%,d", v.path("mileage").asInt())).replace("{feature}", feature)
                .replace("{dealer}", Api.dealer(v.path("dealer_eid").asText()).path("dealership_name").asText());
    }
}
