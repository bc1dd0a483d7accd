/*
 * Posts valuation requests to the "iim" service and maps the replies to valuation objects. Both
 * public methods pass their request object and a path from the caller to getIIMValuation. That
 * method serializes the object with Jackson, wraps it as an org.json JSONObject and POSTs it. Each
 * public method then maps the whole response body to its own valuation type, or returns null when
 * no response came back.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;

import com.privebex.android.truetarget.domain.iim.BuySell2Request;
import com.privebex.android.truetarget.domain.iim.BuySell2Valuation;
import com.privebex.android.truetarget.domain.iim.TrueScoreRequest;
import com.privebex.android.truetarget.domain.iim.TrueScoreValuation;
import com.privebex.android.truetarget.repository.RemoteIIMRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebIIMRepository extends WebRepository implements RemoteIIMRepository {

    public WebIIMRepository(Context context) {
        super(context);
    }

    @Override
    public BuySell2Valuation getBuySell2Data(BuySell2Request buySell2Request, String path) {
        WebServiceResponse webServiceResponse = getIIMValuation(buySell2Request, path);
        if (webServiceResponse != null) {
            // Maps the whole response body, not a named field, to BuySell2Valuation.
            return webServiceResponse.get(BuySell2Valuation.class);
        }
        return null;
    }

    @Override
    public TrueScoreValuation getTrueScoreData(TrueScoreRequest trueScoreRequest, String path) {
        WebServiceResponse webServiceResponse = getIIMValuation(trueScoreRequest, path);
        if (webServiceResponse != null) {
            return webServiceResponse.get(TrueScoreValuation.class);
        }
        return null;
    }

    private WebServiceResponse getIIMValuation(Object request, String path) {
        WebServiceRequest webServiceRequest = new WebServiceRequest(path, "iim");
        // A new ObjectMapper is made on each call. The object is written to a JSON string first
        // and then parsed into a JSONObject, the form addJson takes.
        ObjectMapper objectMapper = new ObjectMapper();
        JSONObject requestJson = null;
        // If serialization or parsing fails, the exception is only printed and requestJson stays
        // null; that null is still passed to addJson and posted.
        try {
            requestJson = new JSONObject(objectMapper.writeValueAsString(request));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        webServiceRequest.addJson(requestJson);
        WebServiceResponse webServiceResponse = webService.post(webServiceRequest, true);
        return webServiceResponse;
    }
}
