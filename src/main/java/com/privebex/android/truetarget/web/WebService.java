/*
 * Sends GET, POST, PUT and DELETE calls to the mobile web service through one shared OkHttp client
 * and an in-memory cookie jar, and turns each reply into a WebServiceResponse or null. Before
 * sending, most calls add dealer-filter and app-version parameters, refresh the login token when
 * it is near expiry, and attach fixed headers plus an optional session Authorization header.
 * Replies go through a legacy check or a REST check, and either check can log the user out when
 * the session cookie is missing or the server answers 401. All state is static: the singleton, the
 * client, the cookie jar, the Carfax preferences and the hybrid-Carfax flag. getInstance must run
 * before isHybridCarfax, because the constructor assigns carfaxPrefs.
 */
package com.privebex.android.truetarget.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.CookieManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.DeviceInfoHelper;
import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.BuildSettings;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.Session;
import com.privebex.android.truetarget.domain.carfax.CarfaxAuth;
import com.privebex.android.truetarget.manager.AuthorizationManager;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class WebService {

    private static final String CARFAX_AUTH_COOKIE = "carfax_auth";
    private static final String IS_HYBRID_CARFAX_COOKIE = "is_hybrid_carfax";
    private static final String SESSION_COOKIE = "webservice_session";
    /**
     * Action of the local broadcast that the GET path sends on a connect or read timeout, but only
     * when the caller passes doNotifyOnSocketTimeout.
     */
    public static final String SYNC_FAILURE_NOTIFICATION = "com.privebex.android.truetarget.web";
    private static final String TAG = "WebService";

    /**
     * Mutable through setBaseUrl; in this class it is read only by getLogoutUrl, which uses it as
     * the whole request URL.
     */
    public static String URL_HOST = "https://mobile.service.example";
    public static String URL_EXTENSION = "webservice";
    /**
     * Keeps the Context of the first getInstance call; contexts passed to later calls are ignored.
     */
    private static WebService instance;
    /**
     * Must be the TrueTargetApplication object itself, because showWebResponseLogs casts it
     * directly rather than through getApplicationContext.
     */
    private final Context context;
    private static OkHttpClient httpClientInstance;
    /**
     * Cached result that only getCarfaxCookieValues and isHybridCarfax(Dealer) change.
     */
    private static boolean isHybridCarfax;
    /**
     * Assigned in the constructor and written by getCarfaxCookieValues, so it is null until
     * getInstance has run once.
     */
    protected static SharedPreferences carfaxPrefs;

    public static WebService getInstance(Context context) {
        if (instance == null) {
            instance = new WebService(context);
        }
        return instance;
    }

    private WebService(Context context) {
        this.context = context;
        carfaxPrefs = context.getSharedPreferences("CarfaxAuth", Context.MODE_PRIVATE);
    }

    /**
     * Builds the client on first use and creates the cookie jar at the same time, so myCookieJar
     * stays null until the first request goes out. The client is limited to HTTP/1.1, and the
     * logging interceptor at level NONE logs nothing.
     */
    private static OkHttpClient getHttpClient() {
        if (httpClientInstance == null) {
            myCookieJar = new MyCookieJar();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            List<Protocol> protocols = new ArrayList<Protocol>();
            protocols.add(Protocol.HTTP_1_1);
            builder.protocols(protocols);
            builder.cookieJar(myCookieJar);

            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);
            builder.writeTimeout(60, TimeUnit.SECONDS);

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
            builder.addInterceptor(logging);

            httpClientInstance = builder.build();
        }

        return httpClientInstance;
    }

    /**
     * Every request shares it through the single client; getSessionCookie and
     * getCarfaxCookieValues read its list directly.
     */
    private static MyCookieJar myCookieJar;

    /**
     * Clears both the OkHttp jar and the WebView cookie store; before the first request only the
     * WebView store holds anything.
     */
    public static void clearCookies() {
        if (myCookieJar != null) {
            myCookieJar.clearCookies();
        }
        CookieManager.getInstance().removeAllCookies(null);
    }

    public WebServiceResponse get(WebServiceRequest requestParams) {
        return get(requestParams, false, false, null);
    }

    public WebServiceResponse get(WebServiceRequest requestParams, boolean usesRest) {
        return get(requestParams, false, usesRest, null);
    }

    public WebServiceResponse getVehicles(WebServiceRequest requestParams) {
        return get(requestParams, true, false, null);
    }

    /**
     * Passes URL_HOST as redirectUrl, so the request goes to the bare host and the path and query
     * of requestParams are ignored.
     */
    public WebServiceResponse getLogoutUrl(WebServiceRequest requestParams) {
        return get(requestParams, false, false, null, URL_HOST);
    }

    public WebServiceResponse get(WebServiceRequest requestParams, boolean doNotifyOnSocketTimeout, boolean usesRest) {
        return get(requestParams, doNotifyOnSocketTimeout, usesRest, null);
    }
    public WebServiceResponse get(WebServiceRequest requestParams, boolean doNotifyOnSocketTimeout, boolean usesRest, Map<String, String> customHeaders) {
        return get(requestParams, doNotifyOnSocketTimeout, usesRest, customHeaders, null);
    }

    /**
     * Only "vehicle/index" can end without a network call because of an empty dealer list; every
     * other path always gets a dealer parameter. redirectUrl, when set, replaces base, path and
     * query completely.
     */
    private WebServiceResponse get(WebServiceRequest requestParams, boolean doNotifyOnSocketTimeout, boolean usesRest, Map<String, String> customHeaders, String redirectUrl) {
        if(!isConnectedToNetwork(context))
            return null;

        // Starts as redirectUrl so the log line shows the URL actually used in both branches.
        String requestUrl = redirectUrl;
        WebServiceResponse wsResponse = null;

        // Inventory must not be fetched without dealers, so an empty sync list makes the call
        // return null before anything is sent.
        if (requestParams.getPath().equals("vehicle/index")){ // don't return inventory without a list of dealers
            if (!setupFilteryDealerQueryForInventory(requestParams)) {
                return null;
            }
        }
        else{
            setupFilterDealerQuery(requestParams);
        }

        addVersionInformation(requestParams);

        // Runs before the request is built and may block on a token refresh.
        loginToMaintainSession(context);

        Request.Builder builder;
        // The dealer and version parameters added above reach the server only in this branch,
        // through the query string.
        if (redirectUrl == null) {
            requestUrl = getRequestUrlWithPathParams(requestParams);
            builder = new Request.Builder().url(requestUrl).get();
        } else {
            builder = new Request.Builder().url(redirectUrl).get();
        }

        // The service-name flag decides whether the session cookie is sent as the Authorization
        // header.
        addHeaders(builder, usesRest, requestParams.isServiceNameSet(), customHeaders);

        try {
            Log.i(TAG, String.format("[GET] %s", requestUrl));
            // One call is executed per branch: REST replies go to the REST check; paths with
            // ".pdf" or the Carfax callback marker get the raw Response; all others are parsed by
            // the legacy check.
            wsResponse = usesRest ? checkRESTStatusAndParse(getHttpClient().newCall(builder.build()).execute(),requestParams.getPath(), requestParams.expectSessionOnResponse())
                    : requestParams.getPath().contains(".pdf") || requestParams.getPath().contains("!v1!oauth!carfax!callback") ? checkStatusAndReturnPDFData(getHttpClient().newCall(builder.build()).execute()) :
                    checkStatusAndParse(getHttpClient().newCall(builder.build()).execute(),requestParams.getPath());

        }
        catch (SocketTimeoutException syx) {
            /*
            * Notify the app in the case there's a connect or read timeout.
            * */
            if (doNotifyOnSocketTimeout) {
                // Sent only for timeouts; other IOExceptions fall through to the next catch and
                // are just logged.
                Intent intent = new Intent(SYNC_FAILURE_NOTIFICATION);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            Log.e(TAG, "Failed to execute GET or parse JSON because of SocketTimeoutException" + syx +
                    " request path: " + requestParams.getPath());
        }
        catch (IOException e) {
            // A failed call or parse leaves wsResponse null, the same result as an offline device.
            Log.e(TAG, "Failed to execute GET or parse JSON " + e);
        }

        return wsResponse;
    }

    /**
     * The format adds no separator: base B, path P and query Q give "BP?Q", so either the base
     * must end with a slash or the path must start with one.
     */
    protected String getRequestUrlWithPathParams(WebServiceRequest requestParams) {
        return String.format("%s%s?%s", requestParams.getWebServiceBaseUrl(), requestParams.getPath(), requestParams.getQueryString());
    }

    /**
     * Drops the query string; POST and PUT use this, so parameters on those calls reach the server
     * only through the request body.
     */
    protected String getRequestUrl(WebServiceRequest requestParams) {
        return String.format("%s%s", requestParams.getWebServiceBaseUrl(), requestParams.getPath());
    }

    /**
     * On 2xx the Response is stored unread, so the caller owns its body. Any other code returns an
     * empty WebServiceResponse, not null; a 404, for example, gives an object with no HTTP
     * response set.
     */
    private WebServiceResponse checkStatusAndReturnPDFData(Response response) {
        WebServiceResponse wsResponse = new WebServiceResponse();
        int code = (response.code());

        if (code > 199 && code < 300) {
            wsResponse.setHttpResponse(response);
        }

        return  wsResponse;
    }

    /**
     * Session check runs for 2xx and 401. Only 2xx and 403 are parsed, so a 401 with a valid
     * session, a 404 or a 500 returns null.
     */
    private WebServiceResponse checkStatusAndParse(Response response, String requestPath) throws IOException {
        WebServiceResponse wsResponse = null;
        int code = (response.code());

        // Check for valid session token before parsing response on certain responses.
        if(shouldVerifySession(code) && !verifySession(response.headers())) {
            // Reading the body with string() consumes it, which is harmless here because the
            // method returns null right after; verifySession has already logged out.
            Log.e("-BAD SESSION-", "LOGGING OUT. WEBCALL INFO:\n" +
                    "Path: " + requestPath + "\n" +
                    "Code: " + code + "\n" +
                    "Headers: " + response.headers().names().toString() + "\n" +
                    "Body: " + ((response.body() != null) ? response.body().string() : ""));
            return null;
        }

        if ((code > 199 && code < 300) || code == 403) {
            wsResponse = WebServiceResponse.parseResponse(response, requestPath, showWebResponseLogs());
        }

        return wsResponse;
    }

    /**
     * Checks the session only when the request expects one in its reply. Only 200 and 409 produce
     * a response, so any other code returns null, including other 2xx codes such as 204, and 409
     * is parsed like a success.
     */
    private WebServiceResponse checkRESTStatusAndParse(Response response, String requestPath, boolean expectSessionOnResponse) throws IOException {
        int code = (response.code());

        if (showWebResponseLogs()) {
            Log.v(TAG, "Response Code: " + code + " On: " + requestPath);
        }
        // Check for valid session token before parsing response on certain responses.
        if (expectSessionOnResponse && shouldVerifySession(code) && !verifySession(response.headers())) {
            Log.e("-BAD SESSION-", "LOGGING OUT. REST WEBCALL INFO:\n" +
                    "Path: " + requestPath + "\n" +
                    "Code: " + code + "\n" +
                    "Headers: " + response.headers().names().toString() + "\n" +
                    "Body: " + ((response.body() != null) ? Objects.requireNonNull(response.body()).string() : ""));
            return null;
        }

        switch (code) {
            case 200:
                WebServiceResponse wsResponse = WebServiceResponse.parseRESTResponse(response, requestPath, showWebResponseLogs());
                return wsResponse;
            case 400:
            case 403:
            case 500:
                Pair<String, String> error = WebServiceResponse.parseError(response);
                Log.e(TAG, "Error: " + code + "\n Message: " + error.first + "\n " +
                        "Description: " + error.second);
                break;
            case 401:
                // Logs out on every 401 that reaches this point, before the error body is read.
                logoutFromApp(context);
                error = WebServiceResponse.parseError(response);
                Log.e(TAG, "Error: " + code + "\n Message: " + error.first + "\n " +
                        "Description: " + error.second);
                break;
            case 409:
                wsResponse = WebServiceResponse.parseRESTResponse(response, requestPath, showWebResponseLogs());
                return wsResponse;
        }

        return null;
    }

    /**
     * Static so callers outside a request can keep the token fresh. Offline it does nothing.
     */
    public static void loginToMaintainSession(Context context) {
        if(!isConnectedToNetwork(context)){
            return;
        }

        SharedPreferences sharedPreferences = Prefs.get(context);
        boolean initialUserLoginTaskHasRun = true;
        // With no application context the first-login check counts as done, so neither the cookie
        // clear nor the forced refresh happens.
        if (context.getApplicationContext() != null) {
            initialUserLoginTaskHasRun = ((TrueTargetApplication) context.getApplicationContext()).initialLoginTaskHasRun();
        }

        // Before the first login task has run, old cookies are cleared so a previous session is
        // not reused.
        if (!initialUserLoginTaskHasRun) {
            clearCookies();
        }

        // A missing expiry defaults to 0, so with no stored expiry the refresh always runs.
        long session = sharedPreferences.getLong("account.id.token.expire.time", 0);
        // Refresh the token when it expires within a minute or on the first login
        if (System.currentTimeMillis()+60*1000 > session || !initialUserLoginTaskHasRun) {
            String username = sharedPreferences.getString("account.username", "");
            BuildSettings buildSettings = BuildSettings.getBuildSettings(username);

            // A new manager is built for each refresh, using the stored username and the client id
            // from BuildSettings for that username.
            AuthorizationManager authManager  =  new AuthorizationManager(context, username, buildSettings.getClientId());

            authManager.refreshToken();
        }
    }

    /**
     * A null context or null application context counts as offline, so every request method then
     * returns null.
     */
    private static boolean isConnectedToNetwork(Context context) {
        return context != null && context.getApplicationContext() != null && ((TrueTargetApplication)context.getApplicationContext()).isNetworkConnected();
    }

    private static void logoutFromApp(Context context) {
        if(context != null && context.getApplicationContext() != null) {
            ((TrueTargetApplication) context.getApplicationContext()).logout(R.string.logout_reason_session_termination);
        }
    }

    public WebServiceResponse post(WebServiceRequest requestParams) {
        return post(requestParams, false);
    }

    public WebServiceResponse post(WebServiceRequest requestParams, boolean usesRest) {
        return post(requestParams, usesRest, null);
    }

    /**
     * Unlike GET, PUT and DELETE, POST adds no dealer filter and does not refresh the token first.
     */
    public WebServiceResponse post(WebServiceRequest requestParams, boolean usesRest, Map<String, String> customHeaders) {
        if(!isConnectedToNetwork(context))
            return null;

        WebServiceResponse wsResponse = null;
        addVersionInformation(requestParams);

        //use getRequestUrl (withOutPathParams) for post requests!
        String requestUrl = getRequestUrl(requestParams);
        Request.Builder builder = new Request.Builder().url(requestUrl);
        builder.post(requestParams.getRequestBody(usesRest));
        addHeaders(builder, usesRest, requestParams.isServiceNameSet(), customHeaders);

        // Paths containing "media/upload" get no explicit Content-Type header.
        if (!requestParams.getPath().contains("media/upload")) {
            builder.addHeader("Content-Type", requestParams.getHttpEntityContentType());
        }

        try {
            Log.i(TAG, String.format("[POST] %s", requestUrl));
            wsResponse = usesRest ? checkRESTStatusAndParse(getHttpClient().newCall(builder.build()).execute(),requestParams.getPath(), requestParams.expectSessionOnResponse())
                    : checkStatusAndParse(getHttpClient().newCall(builder.build()).execute(),requestParams.getPath());
        }
        catch (IOException e) {
            Log.e(TAG, "failed to execute POST or parse JSON " + e);
        }

        return wsResponse;
    }

    public WebServiceResponse put(WebServiceRequest requestParams) {
        return put(requestParams, false);
    }

    /**
     * Unlike POST, this accepts no custom headers, and it always adds Content-Type.
     */
    public WebServiceResponse put(WebServiceRequest requestParams, boolean usesRest) {
        if(!isConnectedToNetwork(context))
            return null;

        WebServiceResponse wsResponse = null;
        setupFilterDealerQuery(requestParams);
        addVersionInformation(requestParams);

        loginToMaintainSession(context);

        String requestUrl = getRequestUrl(requestParams);
        Request.Builder builder = new Request.Builder().url(requestUrl).put(requestParams.getRequestBody(usesRest));

        addHeaders(builder, usesRest, requestParams.isServiceNameSet());
        builder.addHeader("Content-Type", requestParams.getHttpEntityContentType());

        try {
            Log.i(TAG, String.format("[PUT] %s", requestUrl));
            wsResponse = usesRest ? checkRESTStatusAndParse(getHttpClient().newCall(builder.build()).execute(),requestParams.getPath(), requestParams.expectSessionOnResponse())
                    : checkStatusAndParse(getHttpClient().newCall(builder.build()).execute(),requestParams.getPath());
        }
        catch (IOException e) {
            Log.e(TAG, "Failed to execute PUT or parse response " + e);
        }

        return wsResponse;
    }

    public WebServiceResponse delete(WebServiceRequest requestParams) {
        return delete(requestParams, false);
    }

    /**
     * DELETE sends no body, so its parameters go in the query string.
     */
    public WebServiceResponse delete(WebServiceRequest requestParams, boolean usesRest) {
        if(!isConnectedToNetwork(context))
            return null;

        WebServiceResponse wsResponse = null;

        setupFilterDealerQuery(requestParams);
        addVersionInformation(requestParams);

        loginToMaintainSession(context);

        //use getRequestUrlWithPathParams for delete requests!
        String requestUrl = getRequestUrlWithPathParams(requestParams);
        Request.Builder builder = new Request.Builder().url(requestUrl).delete();

        addHeaders(builder, usesRest, requestParams.isServiceNameSet());
        try {
            Log.i(TAG, String.format("[DELETE] %s", requestUrl));
            wsResponse = usesRest ? checkRESTStatusAndParse(getHttpClient().newCall(builder.build()).execute(),requestParams.getPath(), requestParams.expectSessionOnResponse())
                    : checkStatusAndParse(getHttpClient().newCall(builder.build()).execute(),requestParams.getPath());
        }
        catch (IOException e) {
            Log.e(TAG, "Failed to execute DELETE or parse response " + e);
        }

        return wsResponse;
    }

    /**
     * An instance method that writes the static host shared by every caller.
     */
    public void setBaseUrl(String baseUrl) {
        URL_HOST = baseUrl;
    }

    /**
     * Returns "name=value" of the session cookie, for example "webservice_session=abc" for value
     * abc, or null before the first request or when no such cookie is held.
     */
    public String getAuthHeader() {
        Cookie cookie = getSessionCookie();

        if (null != cookie) {
            String session_id = String.format("%s=%s", cookie.name(), cookie.value());
            Log.v(TAG, "cookie found");
            return session_id;
        } else {
            Log.v(TAG, "cookie not found");
        }
        return null;
    }

    /**
     * Each Set-Cookie value is split on '&' and ';' and read as key, value, key, value by
     * position. "session_eid&E1&user_eid&U1; Path=/" splits into five tokens, giving pairs
     * (session_eid,E1) and (user_eid,U1); the odd last token " Path=/" has no partner and is
     * skipped. An empty token is not used but still takes its slot. Without session_eid the result
     * is null.
     */
    public Session getSession(Headers headers) {
        Session accountSession = new Session();

        List<String> cookies = headers.values("Set-Cookie");

        for (String cookie : cookies) {
            String[] params = cookie.split("[&;]");
            for (int i = 0; i < (params.length-1); i=i+2) {
                String key = params[i].trim();
                String value = params[i+1].trim();
                if (!key.isEmpty() && !value.isEmpty()) {
                    switch (key) {
                        case "session_eid":
                            accountSession.setEid(value);
                            break;
                        case "user_eid":
                            accountSession.setUserEid(value);
                            break;
                        case "dealer_eid":
                            accountSession.setDealerEid(value);
                            break;
                    }
                }
            }
        }

        if (accountSession.getEid() == null) {
            return null;
        }

        return accountSession;
    }

    /**
     * Copies the jar's current list and returns the first cookie named webservice_session; null
     * before the client exists.
     */
    public Cookie getSessionCookie() {
        List<Cookie> cookies = new ArrayList<>();
        if (myCookieJar != null) {
            cookies.addAll(myCookieJar.cookies);
        }

        for (Cookie cookie : cookies) {
            if (cookie.name().equals(SESSION_COOKIE)) return cookie;
        }

        return null;
    }

    /**
     * Before the first login task has run, any headers pass. After it has run, a reply with no
     * session_eid logs out and returns false.
     */
    private boolean verifySession(Headers headers) {
        if (((TrueTargetApplication)context.getApplicationContext()).initialLoginTaskHasRun() && getSession(headers) == null) {
            logoutFromApp(context);
            return false;
        }

        return true;
    }

    /***
     * Adds the selected, unlocked dealers to all API requests through a param such that only inventory
     * associated with the dealers that the user chose to sync is returned.
     */
    private void setupFilterDealerQuery(WebServiceRequest requestParams) {
        // Both the preferences file and the key carry the user's eid. The list runs backwards so
        // that removing an entry does not shift indices still to be visited. An eid is trimmed
        // only for the lookup, and the kept entries are joined untrimmed: "A, B,C" with B locked
        // gives "A,C", while "A, B" with A locked gives " B".
        TrueTargetApplication application = (TrueTargetApplication)context.getApplicationContext();
        String syncDealerInventory = null;
        if (application != null && application.getUser_2() != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SettingsActivity" + application.getUser_2().getEid(), Context.MODE_PRIVATE);
            syncDealerInventory = sharedPreferences.getString("sync.dealers" + application.getUser_2().getEid(), Prefs.DEFAULT_SYNC_DEALERS);

            DealerHelper dealerHelper = new DealerHelper(context);
            if (syncDealerInventory != null) {
                List<String> syncDealers = new ArrayList<>(Arrays.asList(syncDealerInventory.split(",")));
                for (int i=syncDealers.size()-1; i>=0; i--) {
                    String dealerEid = syncDealers.get(i);
                    Dealer curDealer = dealerHelper.getDealer(dealerEid.trim());
                    if (curDealer.isLocked()) {
                        syncDealers.remove(i);
                    }
                }
                syncDealerInventory = TextUtils.join(",", syncDealers);
            }

        }
        // With no user the server is asked to clear its dealer filter. When every dealer is
        // locked, an empty string is still sent as session_dealer_eid.
        if (syncDealerInventory != null) {
            requestParams.addParams("session_dealer_eid", syncDealerInventory);
        } else {
            requestParams.addParams("clear_session_dealer_eid", "1");
        }
    }

    /***
     * Adds the selected dealers to inventory sync request through a param such that only inventory
     * associated with the dealers that the user chose to sync is returned.
     */
    private boolean setupFilteryDealerQueryForInventory(WebServiceRequest requestParams) {
        // Unlike setupFilterDealerQuery, this does not drop locked dealers; it returns false for a
        // null or blank list or when no user is set, and get then returns null.
        TrueTargetApplication application = (TrueTargetApplication)context.getApplicationContext();
        String syncDealerInventory = null;
        if (application != null && application.getUser_2() != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SettingsActivity" + application.getUser_2().getEid(), Context.MODE_PRIVATE);
            syncDealerInventory = sharedPreferences.getString("sync.dealers" + application.getUser_2().getEid(), Prefs.DEFAULT_SYNC_DEALERS);
            DealerHelper dealerHelper = new DealerHelper(context);
            syncDealerInventory = dealerHelper.removeCanadianPremierDealers(syncDealerInventory);
        }

        if (syncDealerInventory != null && !syncDealerInventory.trim().isEmpty()) {
            requestParams.addParams("session_dealer_eid", syncDealerInventory);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Added to every request: mobile_platform=android and mobile_app_version from
     * DeviceInfoHelper.
     */
    private void addVersionInformation(WebServiceRequest requestParams) {
        Map<String, String> versionParamSet = new HashMap<>();
        versionParamSet.put("mobile_platform", "android");
        DeviceInfoHelper infoHelper = new DeviceInfoHelper(context);
        versionParamSet.put("mobile_app_version", infoHelper.getAppVersionName());
        requestParams.addParamSet(versionParamSet);
    }

    /**
     * Gives "TrueTargetMobile Android V", where V is the app's version name.
     */
    private String getUserAgentString() {
        DeviceInfoHelper infoHelper = new DeviceInfoHelper(context);
        String versionName = infoHelper.getAppVersionName();
        String platform = String.format("%s %s", "Android", versionName);
        return String.format("TrueTargetMobile %s", platform);
    }

    private void addHeaders(Request.Builder builder, boolean usesRest, boolean addAuthorization) {
        addHeaders(builder, usesRest, addAuthorization, null);
    }

    /**
     * addHeader appends rather than replaces, so a custom header with the same name as a default
     * one is sent twice. Authorization is added only when requested and a session cookie exists,
     * and custom entries with a null key or value are skipped.
     */
    private void addHeaders(Request.Builder builder, boolean usesRest, boolean addAuthorization, Map<String, String> customHeaders) {
        if (builder != null) {
            builder.addHeader("x-dsi-restful", usesRest ? "1" : "0");
            builder.addHeader("Accept-Encoding", "gzip");
            builder.addHeader("User-Agent", getUserAgentString());

            if (addAuthorization) {
                String sessionAuth = getAuthHeader();
                if (sessionAuth != null) {
                    builder.addHeader("Authorization", sessionAuth);
                }
            }

            if(customHeaders != null) {
                for(Map.Entry<String, String> entry : customHeaders.entrySet()) {
                    if(entry.getKey() != null && entry.getValue() != null) {
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }

                }
            }
        }
    }

    /**
     * Casts the stored context itself, which is why getInstance must receive the application
     * object.
     */
    private boolean showWebResponseLogs() {
        return ((TrueTargetApplication) context).showWebResponseLogs();
    }

    /**
     * Holds the latest cookie of each name from responses that set cookies, for every host; a
     * cookie set again under the same name replaces the earlier one.
     * OkHttp skips saveFromResponse when a response sets none, so those responses leave the list
     * unchanged.
     */
    private static class MyCookieJar implements CookieJar {

        private List<Cookie> cookies = new ArrayList<>();

        /**
         * Builds a new list and swaps it in, so a list already returned by loadForRequest is never
         * changed afterwards. Only names are compared: with [a=1,b=2] held and [a=3] received, the
         * result is [b=2,a=3], whatever the domain, path or expiry.
         */
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            List<Cookie> merged = new ArrayList<>(this.cookies);
            for (Cookie cookie : cookies) {
                for (int i = merged.size() - 1; i >= 0; i--) {
                    if (merged.get(i).name().equals(cookie.name())) {
                        merged.remove(i);
                    }
                }
                merged.add(cookie);
            }
            this.cookies = merged;
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            if (cookies != null) {
                return cookies;
            }
            return new ArrayList<Cookie>();
        }

        /**
         * Replaces the list instead of clearing it, so a list handed out earlier keeps its
         * cookies.
         */
        public void clearCookies() {
            cookies = new ArrayList<>();
        }
    }

    /**
     * Sets isHybridCarfax from the is_hybrid_carfax cookie; when that cookie is absent, the
     * previous value stays. The carfax_auth cookie is URL-decoded, parsed as CarfaxAuth and
     * written back as JSON under CARFAX_AUTH_HYBRID. Any decode or parse failure is printed and
     * skipped.
     */
    private static void getCarfaxCookieValues(){
        List<Cookie> cookies = new ArrayList<>();
        if (myCookieJar != null) {
            cookies.addAll(myCookieJar.cookies);
        }
        String authCookieDecodedJson;
        for (Cookie cookie : cookies) {
            if (cookie.name().equals(IS_HYBRID_CARFAX_COOKIE)) {
                // parseBoolean gives true only for "true" in any letter case; any other value
                // gives false.
                isHybridCarfax = Boolean.parseBoolean(cookie.value());
            } else if (cookie.name().equals(CARFAX_AUTH_COOKIE)) {
                try {
                    // The URLDecoder overload that takes a Charset is available from API 33; older
                    // devices use Uri.decode instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        authCookieDecodedJson = URLDecoder.decode(cookie.value(), StandardCharsets.UTF_8);
                    } else {
                        authCookieDecodedJson = Uri.decode(cookie.value());
                    }

                    if (!authCookieDecodedJson.isEmpty()) {
                        ObjectMapper mapper = new ObjectMapper();
                        CarfaxAuth carfaxAuthResponse = mapper.readValue(authCookieDecodedJson,new TypeReference<CarfaxAuth>() {});
                        if(carfaxAuthResponse != null) {
                            String carfaxAuthCookies = mapper.writeValueAsString(carfaxAuthResponse);
                            carfaxPrefs.edit().putString("CARFAX_AUTH_HYBRID", carfaxAuthCookies).apply();
                        }
                    }
                } catch (Exception exception){
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * A null dealer, or one with the new Carfax integration enabled, gives false; otherwise the
     * value is read again from the current cookies.
     */
    public static boolean isHybridCarfax(Dealer currentDealer) {
        if (currentDealer !=null && !currentDealer.isCarfaxNewIntegrationEnabled()) {
            getCarfaxCookieValues();
        } else {
            isHybridCarfax = false;
        }
        return isHybridCarfax;
    }

    /**
     * && binds tighter than ||, so this is true for 200–299 or 401: 204 and 401 give true, while
     * 403 and 500 give false.
     */
    private boolean shouldVerifySession(int code) {
        return code >= 200 && code < 300 || code == 401;
    }

}
