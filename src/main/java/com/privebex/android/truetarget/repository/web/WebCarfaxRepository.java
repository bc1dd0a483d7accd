/*
 * Talks to the vehicle-history service for Carfax. It trades an OAuth code for tokens, refreshes
 * and revokes tokens, and fetches or buys reports. Token calls send their values as request or
 * JSON parameters. The report calls instead pass the access token and the dealer and user ids as
 * headers through the shared getCarfax helper, which posts the VIN in a JSON body. Every request
 * here sets the new URL version flag.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;

import com.privebex.android.truetarget.domain.carfax.CarfaxAuth;
import com.privebex.android.truetarget.domain.carfax.CarfaxReport;
import com.privebex.android.truetarget.repository.RemoteCarfaxRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebCarfaxRepository extends WebRepository implements RemoteCarfaxRepository {

    public WebCarfaxRepository(Context context) {
        super(context);
    }

    @Override
    public CarfaxAuth getCarfaxTokens(String code, String state) {
        WebServiceRequest request = new WebServiceRequest("vehicleHistory/!v1!oauth!carfax!callback");
        request.setIsNewUrlVersion(true);
        request.addParams("code", code);
        request.addParams("state", state);
        request.addParams("redirect_uri", "inventoryplusmobileandroidcarfax://host");

        Map<String, String> headers = new HashMap<>();
        // The Accept header asks for a JSON body, which the response.get calls below read the
        // tokens from.
        headers.put("Accept", "application/json");

        CarfaxAuth carfaxAuth = new CarfaxAuth();
        WebServiceResponse response = webService.get(request, false, true, headers);
        if (response != null) {
            String accessToken = response.get("carfax_access_token", String.class, null);
            String refreshToken = response.get("carfax_refresh_token", String.class, null);
            String expiresAt = response.get("carfax_expires_at", String.class, null);

            // Fall back to response headers when the body lacks the tokens
            if (response.getHttpResponse() != null) {
                if (accessToken == null) {
                    accessToken = response.getHttpResponse().header("x-carfax_access_token");
                }
                if (refreshToken == null) {
                    refreshToken = response.getHttpResponse().header("x-carfax_refresh_token");
                }
                if (expiresAt == null) {
                    expiresAt = response.getHttpResponse().header("x-carfax_expires_at");
                }
            }
            carfaxAuth.setAccessToken(accessToken);
            carfaxAuth.setRefreshToken(refreshToken);
            carfaxAuth.setExpiresAt(expiresAt);
        }
        return carfaxAuth;
    }

    @Override
    public CarfaxAuth postRefreshToken(String refreshToken) {
        WebServiceRequest request = new WebServiceRequest("vehicleHistory/!v1!oauth!carfax!refresh");
        request.setIsNewUrlVersion(true);
        request.addJSONParam("refreshToken", refreshToken);

        WebServiceResponse response = webService.post(request, true);
        if (response != null) {
            return response.get(CarfaxAuth.class);
        } else {
            return null;
        }
    }

    @Override
    public CarfaxReport fetchCarfax(String accessToken, String carfaxDealerId, String dsUserId, String vin, boolean force) {
        // The force flag is appended to the path as query text, so true gives
        // "...fetch?force=true".
        return getCarfax("vehicleHistory/!v1!carfax!report!fetch?force=" + force, accessToken,
                carfaxDealerId, dsUserId, vin);
    }

    @Override
    public CarfaxReport purchaseCarfax(String accessToken, String carfaxDealerId, String dsUserId, String vin) {
        return getCarfax("vehicleHistory/!v1!carfax!report!purchase", accessToken, carfaxDealerId, dsUserId, vin);
    }

    /**
     * fetchCarfax and purchaseCarfax differ only in the path passed here. The report is looked up
     * in the response with the VIN as its key and then stamped with that VIN. Null comes back
     * either when there is no response or when the response has no entry for the VIN.
     */
    private CarfaxReport getCarfax(String url, String accessToken, String carfaxDealerId, String dsUserId, String vin) {
        WebServiceRequest request = new WebServiceRequest(url);
        request.setIsNewUrlVersion(true);

        Map<String, String> headers = new HashMap<>();
        headers.put("x-carfax-auth-token", accessToken);
        headers.put("x-ds-dealer-id", carfaxDealerId);
        headers.put("x-ds-user-id", dsUserId);

        // The body is built as text around the VIN and then parsed into a JSONObject. If parsing
        // throws, the stack trace is printed and the request is still posted, without that JSON.
        String jsonString = "{\"vins\": [\n" + vin + "]}";

        try {
            request.addJson(new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebServiceResponse response = webService.post(request, true, headers);

        if (response != null) {
            CarfaxReport report = response.get(vin, CarfaxReport.class, null);
            if (report != null) {
                report.setVin(vin);
            }
            return report;
        } else {
            return null;
        }
    }

    @Override
    public void logout(String refreshToken) {
        WebServiceRequest request = new WebServiceRequest("vehicleHistory/!v1!oauth!carfax!logout");
        request.setIsNewUrlVersion(true);
        request.addJSONParam("refreshToken", refreshToken);

        // The response is not examined, so the caller gets no sign of whether the logout took
        // effect.
        webService.post(request, true);
    }
}
