// Stand-in for the backend's Carfax sign-in calls: the code from the Carfax sign-in page is exchanged for tokens, refreshed and revoked.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

final class CarfaxSignIn {

    private CarfaxSignIn() {
    }

    /** Tokens are kept per refresh token for the signed-in user; a code is taken once, with the app's redirect address. */
    static JsonNode route(Api.Call c) {
        Map<String, ObjectNode> tokens = Api.table("carfax_tokens");
        if (c.m("GET vehicleHistory/!v1!oauth!carfax!callback")) {
            String code = c.p("code", "");
            // Any non-empty code not used before is accepted here without being exchanged with
            // Carfax, unlike the OAuth authorization-code flow, where the authorization server
            // checks each code.
            if (code.isEmpty() || Api.table("carfax_codes").containsKey(code) || !"inventoryplusmobileandroidcarfax://host".equals(c.p("redirect_uri"))) {
                return c.restError(400, 1, "invalid_grant");
            }
            Api.table("carfax_codes").put(code, Api.obj());
            return issue(c, tokens);
        }
        if (c.m("POST vehicleHistory/!v1!oauth!carfax!refresh")) {
            return tokens.remove(c.r.json.path("refreshToken").asText()) == null ? c.restError(401, 1, "invalid refresh token") : issue(c, tokens);
        }
        if (c.m("POST vehicleHistory/!v1!oauth!carfax!logout")) {
            tokens.remove(c.r.json.path("refreshToken").asText());
            return Api.obj();
        }
        return null;
    }

    private static JsonNode issue(Api.Call c, Map<String, ObjectNode> tokens) {
        ObjectNode t = Api.obj().put("carfax_access_token", Api.id("CFA-")).put("carfax_refresh_token", Api.id("CFR-"))
                .put("carfax_expires_at", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        tokens.put(t.get("carfax_refresh_token").asText(), t.deepCopy().put("user_eid", c.session.get("user_eid").asText()));
        return t;
    }
}
