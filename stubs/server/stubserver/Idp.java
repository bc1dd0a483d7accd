// Stand-in for the OpenID Connect identity providers (stage and prod issuers) the app signs in with.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Authorization-code flow with PKCE that approves the user named in login_hint without a password
 * page, refresh-token grant, end-session, discovery and keys. id tokens are RS256-signed with a key
 * made at start.
 */
final class Idp {

    static final int ID_TOKEN_LIFETIME = 3600;
    private static final String POLICY = "/b2c_1a_hrdsignin/v2.0";
    private static KeyPair keys;
    private static final Map<String, ObjectNode> codes = new ConcurrentHashMap<>();
    private static final Map<String, ObjectNode> refreshTokens = new ConcurrentHashMap<>();

    private Idp() {
    }

    static void reset() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        codes.clear();
        refreshTokens.clear();
    }

    static void handle(StubServers.Req r) throws Exception {
        String issuer = "https://" + r.host + "/" + r.host + POLICY;
        String prefix = "/" + r.host + POLICY + "/";
        String op = r.path.startsWith(prefix) ? r.path.substring(prefix.length()) : "";
        switch (op) {
            case ".well-known/openid-configuration": {
                ObjectNode doc = StubServers.JSON.createObjectNode().put("issuer", issuer)
                        .put("authorization_endpoint", issuer + "/oauth2/authorize")
                        .put("token_endpoint", issuer + "/oauth2/token")
                        .put("end_session_endpoint", issuer + "/oauth2/logout")
                        .put("jwks_uri", issuer + "/discovery/keys");
                doc.putArray("response_types_supported").add("code").add("id_token");
                doc.putArray("subject_types_supported").add("pairwise");
                doc.putArray("id_token_signing_alg_values_supported").add("RS256");
                doc.putArray("scopes_supported").add("openid").add("offline_access");
                doc.putArray("claims_supported").add("sub").add("email").add("name").add("nonce");
                r.json(200, doc);
                return;
            }
            case "discovery/keys": {
                RSAPublicKey key = (RSAPublicKey) keys.getPublic();
                ObjectNode jwks = StubServers.JSON.createObjectNode();
                jwks.putArray("keys").addObject().put("kty", "RSA").put("use", "sig").put("alg", "RS256").put("kid", "stub")
                        .put("n", b64(unsigned(key.getModulus()))).put("e", b64(unsigned(key.getPublicExponent())));
                r.json(200, jwks);
                return;
            }
            case "oauth2/authorize": {
                // The redirect_uri is taken as given and never checked against a registered list
                // for the client, whereas a real OpenID Connect provider redirects only to URIs
                // registered for that client.
                String redirect = r.p("redirect_uri", "");
                String join = redirect.contains("?") ? "&" : "?";
                String state = r.p("state") == null ? "" : "&state=" + enc(r.p("state"));
                JsonNode user = Api.userByName(r.p("login_hint", ""));
                if (user == null || !"code".equals(r.p("response_type"))) {
                    r.redirect(redirect + join + "error=access_denied&error_description="
                            + enc(user == null ? "unknown user" : "unsupported response_type") + state);
                    return;
                }
                String code = UUID.randomUUID().toString();
                codes.put(code, StubServers.JSON.createObjectNode().put("user", user.get("eid").asText())
                        .put("client_id", r.p("client_id", "")).put("nonce", r.p("nonce"))
                        .put("redirect_uri", redirect).put("challenge", r.p("code_challenge"))
                        .put("method", r.p("code_challenge_method", "plain")));
                r.redirect(redirect + join + "code=" + code + state);
                return;
            }
            case "oauth2/token":
                token(r, issuer);
                return;
            case "oauth2/logout": {
                JsonNode hint = r.p("id_token_hint") == null ? null : verify(r.p("id_token_hint"), false);
                if (hint != null) {
                    refreshTokens.values().removeIf(t -> t.get("user").asText().equals(hint.get("sub").asText()));
                }
                // The post_logout_redirect_uri is redirected to without checking that it is
                // registered, whereas a real provider follows only registered post-logout URIs.
                String back = r.p("post_logout_redirect_uri");
                if (back != null) {
                    r.redirect(back);
                } else {
                    r.html(200, "Signed out", "<p>You have been signed out.</p>");
                }
                return;
            }
            default:
                r.json(404, error("not_found", r.path));
        }
    }

    private static void token(StubServers.Req r, String issuer) throws Exception {
        ObjectNode grant;
        String clientId = r.p("client_id", "");
        if ("authorization_code".equals(r.p("grant_type"))) {
            grant = codes.remove(r.p("code", ""));
            // The client is identified only by comparing the client_id string; no client secret or
            // other client authentication is checked, which a real provider requires of
            // confidential clients.
            if (grant == null || !grant.get("redirect_uri").asText().equals(r.p("redirect_uri"))
                    || !grant.get("client_id").asText().equals(clientId) || !pkceMatches(grant, r.p("code_verifier"))) {
                r.json(400, error("invalid_grant", "code is unknown, used, or does not match"));
                return;
            }
        } else if ("refresh_token".equals(r.p("grant_type"))) {
            // Refresh tokens are matched only by value and client and never expire here, although
            // the response below states a lifetime of 86400 seconds, which a real provider
            // enforces.
            grant = refreshTokens.remove(r.p("refresh_token", ""));
            if (grant == null || !grant.get("client_id").asText().equals(clientId)) {
                r.json(400, error("invalid_grant", "refresh token is unknown or revoked"));
                return;
            }
            grant.remove("nonce");
        } else {
            r.json(400, error("unsupported_grant_type", r.p("grant_type")));
            return;
        }
        JsonNode user = Api.userByEid(grant.get("user").asText());
        if (user == null) {
            r.json(400, error("invalid_grant", "user no longer exists"));
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        ObjectNode claims = StubServers.JSON.createObjectNode().put("iss", issuer).put("sub", user.get("eid").asText())
                .put("aud", clientId).put("iat", now).put("nbf", now).put("exp", now + ID_TOKEN_LIFETIME).put("auth_time", now)
                .put("email", user.get("email").asText()).put("name", user.path("nickname").asText());
        claims.putArray("emails").add(user.get("email").asText());
        if (grant.hasNonNull("nonce")) {
            claims.put("nonce", grant.get("nonce").asText());
        }
        String refresh = UUID.randomUUID().toString();
        refreshTokens.put(refresh, StubServers.JSON.createObjectNode().put("user", user.get("eid").asText()).put("client_id", clientId));
        r.json(200, StubServers.JSON.createObjectNode().put("id_token", sign(claims)).put("token_type", "Bearer")
                .put("not_before", now).put("id_token_expires_in", ID_TOKEN_LIFETIME)
                .put("refresh_token", refresh).put("refresh_token_expires_in", 86400).put("scope", "openid offline_access"));
    }

    private static boolean pkceMatches(JsonNode grant, String verifier) throws Exception {
        if (!grant.hasNonNull("challenge")) {
            return true;
        }
        if (verifier == null) {
            return false;
        }
        // Any method other than S256 is compared as plain, whereas PKCE has the authorization
        // endpoint reject an unsupported code_challenge_method with invalid_request.
        String expected = "S256".equals(grant.get("method").asText())
                ? b64(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII))) : verifier;
        return expected.equals(grant.get("challenge").asText());
    }

    static String sign(JsonNode claims) throws Exception {
        String input = b64("{\"alg\":\"RS256\",\"typ\":\"JWT\",\"kid\":\"stub\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64(StubServers.JSON.writeValueAsBytes(claims));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(input.getBytes(StandardCharsets.US_ASCII));
        return input + "." + b64(signature.sign());
    }

    /** The claims of a token this provider signed, or null; checkExpiry also rejects expired ones. */
    static JsonNode verify(String jwt, boolean checkExpiry) {
        try {
            String[] parts = jwt.split("\\.");
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(keys.getPublic());
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (parts.length != 3 || !signature.verify(Base64.getUrlDecoder().decode(parts[2]))) {
                return null;
            }
            JsonNode claims = StubServers.JSON.readTree(Base64.getUrlDecoder().decode(parts[1]));
            return checkExpiry && claims.path("exp").asLong() < System.currentTimeMillis() / 1000 ? null : claims;
        } catch (Exception e) {
            return null;
        }
    }

    private static ObjectNode error(String code, String description) {
        return StubServers.JSON.createObjectNode().put("error", code).put("error_description", description);
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
