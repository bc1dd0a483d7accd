/*
 * Jackson reads and writes the three token fields. Each JsonAlias lets the same class parse both
 * the camelCase names and the carfax_* names, while writing always uses the camelCase names.
 */
package com.privebex.android.truetarget.domain.carfax;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Carfax OAuth tokens. Stored as JSON in the "CarfaxAuth" preferences; also read from the refresh
 * response and the hybrid auth cookie, which may use the callback's carfax_* names. expiresAt is
 * epoch time as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarfaxAuth {

    @JsonAlias("carfax_access_token")
    private String accessToken;

    @JsonAlias("carfax_refresh_token")
    private String refreshToken;

    @JsonAlias("carfax_expires_at")
    private String expiresAt;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    /**
     * True once an access token is held.
     */
    @JsonIgnore
    public boolean isAuthenticated() {
        return accessToken != null && !accessToken.isEmpty();
    }
}
