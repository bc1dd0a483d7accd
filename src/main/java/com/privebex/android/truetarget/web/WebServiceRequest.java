/*
 * Collects the pieces of one HTTP request (a path, ordered string key/value pairs, file
 * attachments and an optional JSON object) and turns them into an OkHttp request body and a base
 * URL. Callers chain the add methods, each of which returns the same instance. The package-level
 * getRequestBody and getHttpEntityContentType then choose the body format by the same order: files
 * first, then a non-empty JSON object. The base URL comes from one of two schemes, chosen by
 * whether a service name was given at construction, and both schemes read WebService.URL_HOST.
 */
package com.privebex.android.truetarget.web;

import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceRequest {
    private static final String TAG = WebServiceRequest.class.getSimpleName();

    public static final String ECL_WEB_SERVICE_VERSION_1 = "v1";
    public static final String ECL_WEB_SERVICE_VERSION_LEGACY = "v1.5.12.0";

    private static final String SERVICE_URL_FORMAT = "https://%s.service.example/api/%s/";
    private static final String ECL_WEB_SERVICE_URL_FORMAT = "%s/%s/%s/";

    private final String path;
    /**
     * A list rather than a map, so repeated keys and insertion order carry through to the query
     * string and the form body; getParams collapses it to a map, where the last value of a
     * repeated key wins.
     */
    private final List<Pair<String, String>> postData;
    /**
     * Keyed by part name, so a second file under the same key replaces the first; any entry at all
     * makes the whole body multipart.
     */
    private final Map<String, File> fileParts;
    /**
     * Null until addJSONParam or addJson sets it; when it has keys, it outranks postData for
     * bodies that are not multipart.
     */
    private JSONObject json;

    /**
     * When non-null, the per-service URL scheme is used and expectSessionOnResponse returns false.
     */
    private String serviceName = null;

    /**
     * Read only by getEclWebServiceUrl, to pick the version segment.
     */
    private boolean isNewUrlVersion = false;

    /**
     * This form leaves serviceName null, so the request uses the ECL base URL.
     */
    public WebServiceRequest(String path) {
        this.path = path;

        this.postData = new LinkedList<Pair<String, String>>();
        this.fileParts = new HashMap<String, File>();
    }

    public WebServiceRequest(String path, String serviceName) {
        this.path = path;
        this.serviceName = serviceName;
        this.postData = new LinkedList<Pair<String, String>>();
        this.fileParts = new HashMap<String, File>();
    }

    /**
     * A null or empty key throws, but a null value is only logged and skipped. The JSON object is
     * created lazily, and an existing object with no keys is swapped for a fresh one. A
     * JSONException from put is logged and that key dropped, so the chain continues.
     */
    public WebServiceRequest addJSONParam(String param, Object val) {
        if (param == null || param.length() == 0) {
            throw new IllegalArgumentException("param[" + param + "] is null");
        }

        if (val == null) {
            Log.e(TAG, "Null Value. Skipping Key: " + param);
        } else {
            if (json == null || json.length() == 0) {
                json = new JSONObject();
            }
            try {
                json.put(param, val);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "JSON put Exception. Skipping Key: " + val);
            }
        }

        return this;
    }

    /**
     * Takes alternating key and value arguments: addParams("id", 7, "q", null) adds only id=7 and
     * logs the skipped q. Both sides go through String.valueOf. An odd count throws before
     * anything is added, but a null key throws only after the earlier pairs are already in
     * postData.
     */
    public WebServiceRequest addParams(Object... params) {
        if (params.length % 2 != 0) {
            throw new IllegalArgumentException("params length must be a multiple of 2");
        }

        for (int i = 0; i < params.length; i += 2) {
            if (params[i] == null) {
                throw new IllegalArgumentException("param[" + i + "] is null");
            }

            if (params[i + 1] == null) {
                Log.e(TAG, "Null Value. Skipping Key: " + params[i]);
            } else {
                postData.add(new Pair<String, String>(String.valueOf(params[i]), String.valueOf(params[i + 1])));
            }
        }

        return this;
    }

    /**
     * Unlike addParams, a null value throws instead of being skipped, and the entries added before
     * the bad one stay. Order follows the map's own iteration order.
     */
    public WebServiceRequest addParamSet(Map<?, ?> params) {
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            if (entry.getKey() == null) {
                throw new IllegalArgumentException("map contains a null key");
            }
            if (entry.getValue() == null) {
                throw new IllegalArgumentException("map contains a null value");
            }

            postData.add(new Pair<String, String>(String.valueOf(entry.getKey()), String.valueOf(entry.getValue())));
        }

        return this;
    }

    /**
     * Builds a new map on each call, so changes to it don't reach postData.
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        for (Pair<String, String> pair : postData) {
            params.put(pair.first, pair.second);
        }
        return params;
    }

    public WebServiceRequest addFile(String key, File val) {
        fileParts.put(key, val);

        return this;
    }

    public WebServiceRequest addJson(JSONObject jsonObject) {
        this.json = jsonObject;

        return this;
    }

    /**
     * Joins the pairs as k=v with & between them and percent-encodes each side with Uri.encode, so
     * [(a, "x y"), (b, "1")] gives a=x%20y&b=1. Only postData is used; the JSON object and files
     * are ignored.
     */
    public String getQueryString() {
        StringBuilder queryString = new StringBuilder();
        boolean needsDelimiter = false;
        for (Pair<String, String> param : postData) {
            if (needsDelimiter) {
                queryString.append("&");
            } else {
                needsDelimiter = true;
            }
            queryString.append(Uri.encode(param.first));
            queryString.append("=");
            queryString.append(Uri.encode(param.second));
        }
        return queryString.toString();
    }

    /**
     * With any file, the body is multipart: the pairs become form fields and the JSON object is
     * ignored. Otherwise a non-empty JSON object is sent as its text, with no media type given
     * here. Otherwise isRestEntity picks between a JSON object built from the pairs and a
     * URL-encoded form.
     */
    RequestBody getRequestBody(boolean isRestEntity) {
        if (fileParts.isEmpty()) {
            RequestBody requestBody = null;

            if (json != null && json.length() > 0) {
                requestBody = RequestBody.create(null, json.toString());
            } else {
                if (isRestEntity) {
                    JSONObject restJSONObj = new JSONObject();
                    for (Pair<String, String> param : postData) {
                        try {
                            // put overwrites, so for a repeated key only its last value reaches
                            // the JSON body.
                            restJSONObj.put(param.first, param.second);
                        } catch (JSONException jse) {
                            jse.printStackTrace();
                        }
                    }
                    // With no pairs, this sends the empty object {}.
                    requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), restJSONObj.toString());
                }
                else {
                    FormBody.Builder formBuilder = new FormBody.Builder();

                    for (Pair<String, String> param : postData) {
                        formBuilder.add(param.first, param.second);
                    }

                    requestBody = formBuilder.build();
                }
            }
            return requestBody;
        } else {
            return getMultipartEntity();
        }
    }

    /**
     * Decided from the files and the JSON object alone; isRestEntity is not an input here, so a
     * request with only pairs reports application/x-www-form-urlencoded.
     */
    String getHttpEntityContentType() {
        boolean hasFiles = !fileParts.isEmpty();
        boolean hasJson = json != null && json.length() > 0;

        return (hasFiles ? "multipart/form-data" : (hasJson ? "application/json" : "application/x-www-form-urlencoded"));
    }

    public String getPath() {
        return path;
    }

    /**
     * Each file's media type is read from a URL connection opened on its file URI. A file that
     * raises IOException there is logged and left out, so the body can hold fewer parts than
     * fileParts. The filename sent for each part is its absolute path.
     */
    private RequestBody getMultipartEntity() {
        final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        for (Pair<String, String> param : postData) {
            builder.addFormDataPart(param.first, param.second);
        }

        for (Map.Entry<String, File> entry : fileParts.entrySet()) {
            try {
                RequestBody body = RequestBody.create(MediaType.parse(entry.getValue().toURI().toURL().openConnection().getContentType()), entry.getValue());

                builder.addFormDataPart(entry.getKey(), entry.getValue().getAbsolutePath(), body);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        return builder.build();
    }

    public void setIsNewUrlVersion(boolean isNewUrlVersion) {
        this.isNewUrlVersion = isNewUrlVersion;
    }

    /**
     * The choice rests only on whether a service name was given.
     */
    protected String getWebServiceBaseUrl() {
        if (serviceName != null) {
            return getServiceUrl();
        } else {
            return getEclWebServiceUrl();
        }
    }

    protected String getServiceUrl() {
        // the host is built from the raw service name, the path from the mapped one
        String serviceName = this.serviceName;
        // Only iim gets a different path segment; every other name is used as-is for both the host
        // part and the path.
        if (serviceName.equals("iim")) {
            serviceName = "analytics/iim";
        }
        // The environment suffix comes from substrings of WebService.URL_HOST, tested in this
        // order, so a host containing both cloud and stage gets .dev. For example, iim on a stage
        // host formats with host part iim.stage and path analytics/iim.
        if (WebService.URL_HOST.contains("cloud") || WebService.URL_HOST.contains("dev")) {
            return String.format(SERVICE_URL_FORMAT, this.serviceName + ".dev", serviceName);
        }
        else if (WebService.URL_HOST.contains("stage")) {
            return String.format(SERVICE_URL_FORMAT, this.serviceName + ".stage", serviceName);
        }
        else if (WebService.URL_HOST.contains("qae")) {
            return String.format(SERVICE_URL_FORMAT, this.serviceName + ".qae", serviceName);
        }
        else if (WebService.URL_HOST.contains("cae")) {
            return String.format(SERVICE_URL_FORMAT, this.serviceName + ".cae", serviceName);
        }
        else {
            return String.format(SERVICE_URL_FORMAT, this.serviceName, serviceName);
        }
    }

    protected String getEclWebServiceUrl() {
        // Base URL is WebService.URL_HOST/WebService.URL_EXTENSION/version/
        return String.format(ECL_WEB_SERVICE_URL_FORMAT, WebService.URL_HOST, WebService.URL_EXTENSION, (isNewUrlVersion ? ECL_WEB_SERVICE_VERSION_1 : ECL_WEB_SERVICE_VERSION_LEGACY));
    }

    /**
     * True exactly when no service name was given, i.e. for requests that use the ECL URL scheme.
     */
    protected boolean expectSessionOnResponse() {
        return !isServiceNameSet();
    }

    protected boolean isServiceNameSet() {
        return serviceName != null;
    }
}
