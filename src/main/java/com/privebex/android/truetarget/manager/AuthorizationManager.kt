/*
 * Runs an OpenID Connect authorization-code login through AppAuth, stores the resulting tokens in
 * shared preferences and refreshes them later. startMFALoginProcess fetches the issuer's discovery
 * document in the background, builds an AuthorizationRequest from it and sends MFA_LOGIN_REQUEST
 * as a local broadcast. The receiver of that broadcast then calls getAuthRequestIntent, launches
 * the login, and passes the returned intent to handleAuthorizationResponse, which exchanges the
 * code for tokens and broadcasts success or an exception. refreshToken reloads the serialized
 * AuthState from preferences, requests fresh tokens and reruns LoginTask, or logs out. A
 * preference flag blocks overlapping refreshes until logoutFromApp or the completed LoginTask
 * clears it.
 */
package com.privebex.android.truetarget.manager

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.privebex.android.helper.Prefs
import com.privebex.android.helper.UpdateHelper
import com.privebex.android.truetarget.R
import com.privebex.android.truetarget.TrueTargetApplication
import com.privebex.android.truetarget.domain.Authorization
import com.privebex.android.truetarget.task.LoginTask

import java.util.Date

import kotlinx.coroutines.runBlocking

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationRequest.Prompt
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.NoClientAuthentication
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenResponse

import org.json.JSONException

/**
 * userName is sent as the login hint only when it is non-empty, and clientId identifies the app in
 * every authorization request.
 */
class AuthorizationManager constructor(private val context: Context,
                                       private val userName: String,
                                       private val clientId: String) {
    private val prefs: SharedPreferences = Prefs.get(context)
    /**
     * Stays null until discovery succeeds, so getAuthRequestIntent returns null if it is called
     * before MFA_LOGIN_REQUEST has been broadcast.
     */
    private var authRequest: AuthorizationRequest? = null
    /**
     * Starts as an empty string and changes only in saveAuthInfoToPrefs, after a token exchange or
     * a refresh.
     */
    var idToken: String? = ""
        private set
    /**
     * The cast throws at construction if the application object is not a TrueTargetApplication.
     */
    private val app = context.applicationContext as TrueTargetApplication

    fun startMFALoginProcess(environment: String) {
        // The callback runs once discovery finishes; if it fails, finishServiceDiscovery does
        // nothing and no broadcast is sent.
        AuthorizationServiceConfiguration.fetchFromIssuer(
                Uri.parse(getIssuerUrl(environment))
        ) { serviceConfiguration, ex -> finishServiceDiscovery(serviceConfiguration, ex) }
    }

    fun getAuthRequestIntent(): Intent? {
        var requestIntent: Intent? = null
        authRequest?.let {
            // A short-lived service is created only to build the intent and is disposed straight
            // after.
            val authService = AuthorizationService(context)
            requestIntent = authService.getAuthorizationRequestIntent(it)
            authService.dispose()
        }
        return requestIntent
    }

    /**
     * The request is built only when a configuration arrived and no exception was reported.
     */
    private fun finishServiceDiscovery(config: AuthorizationServiceConfiguration?, ex: AuthorizationException?) {
        if (config != null && ex == null) {
            try {
                val builder = AuthorizationRequest.Builder(
                        config,
                        clientId,
                        ResponseTypeValues.CODE,
                        Uri.parse(REDIRECT_URL))
                builder.setScope(SCOPE)
                // Prompt.LOGIN asks the server to re-authenticate the user even if a session
                // already exists.
                builder.setPrompt(Prompt.LOGIN)
                if (userName.isNotEmpty()) {
                    builder.setLoginHint(userName)
                }
                authRequest = builder.build()

                val localBroadcastManager = LocalBroadcastManager.getInstance(context)
                // Listeners use this broadcast as the signal that authRequest is ready.
                val intent = Intent(MFA_LOGIN_REQUEST)
                localBroadcastManager.sendBroadcast(intent)
            } catch (e: IllegalArgumentException) {
                // If the builder rejects its input, nothing is broadcast and authRequest keeps its
                // earlier value.
                Log.e("AuthorizationManager", "Error creating AuthorizationRequest: ${e.message}")
            }
        }
    }

    /**
     * The prefs parameter shadows the field: the end-session endpoint goes to the store passed in,
     * while saveAuthInfoToPrefs writes to the field's store.
     */
    fun handleAuthorizationResponse(data: Intent?, prefs: SharedPreferences) {
        if (data != null) {
            val resp = AuthorizationResponse.fromIntent(data)
            if (resp != null) {
                val authService = AuthorizationService(context)
                authService.performTokenRequest(
                        resp.createTokenExchangeRequest(), NoClientAuthentication.INSTANCE) { tokenResponse, ex ->
                    val intent: Intent?
                    if (ex != null)
                        // A failed exchange broadcasts MFA_AUTH_EXCEPTION; if both the response
                        // and the exception are null, nothing is broadcast.
                        intent = Intent(MFA_AUTH_EXCEPTION)
                    else if (tokenResponse != null) {
                        // Combines the authorization response with any exception carried in the
                        // same intent, then adds the new tokens.
                        val authState = AuthState(resp, AuthorizationException.fromIntent(data))
                        authState.update(tokenResponse, null)

                        // save the end_session_endpoint, if the configuration has one
                        authState.authorizationServiceConfiguration?.endSessionEndpoint?.let { endSessionEndpoint ->
                            prefs.edit().let {
                                it.putString("account.end.session.endpoint", endSessionEndpoint.toString())
                                it.apply()
                            }
                        }

                        saveAuthInfoToPrefs(tokenResponse, authState)
                        intent = Intent(MFA_AUTH_SUCCESS)
                    } else
                        intent = null

                    intent?.let { LocalBroadcastManager.getInstance(context).sendBroadcast(it) }

                    // Disposed inside the callback so the service stays alive until the token
                    // request has finished.
                    authService.dispose()
                }
            }
        }
    }

    fun refreshToken() {
        // An earlier refresh is still in progress, so this call exits without touching the flag.
        if (prefs.getBoolean("account.refresh.token.in.progress", false))
            return

        prefs.edit().putBoolean("account.refresh.token.in.progress", true).apply()

        // A missing, empty or unparsable stored state leads to a null authState and then to the
        // logout at the end of this method.
        val stateJson = prefs.getString("account.authstate", "") ?: ""
        val authState =
                if (stateJson.isNotEmpty()) {
                    try {
                        AuthState.jsonDeserialize(stateJson)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        null
                    }
                } else
                    null

        authState?.let { oldAuthState ->
            oldAuthState.lastAuthorizationResponse?.let { authorizationResponse ->
                val authService = AuthorizationService(context)
                authService.performTokenRequest(
                        oldAuthState.createTokenRefreshRequest(),
                        NoClientAuthentication.INSTANCE) { tokenResponse, ex ->

                    var refreshFailed = true
                    // A refresh counts as successful only when the response carries an ID token.
                    tokenResponse?.idToken?.let { // success!
                        val newAuthState = AuthState(authorizationResponse, tokenResponse, null)
                        val baseUrl = prefs.getString("account.base.url", null)
                        val environment = prefs.getString("account.environment", null)
                        saveAuthInfoToPrefs(tokenResponse, newAuthState)

                        // idToken was just set by saveAuthInfoToPrefs, and LoginTask needs it
                        // together with the stored base URL and environment.
                        idToken?.let { token ->
                            if (baseUrl != null && environment != null) {
                                refreshFailed = false
                                // Both the in-progress flag and the service are released only
                                // after LoginTask finishes.
                                object : LoginTask() {
                                    override fun onPostExecute(auth: Authorization) {
                                        super.onPostExecute(auth)
                                        handleLoginTask(auth)
                                        prefs.edit().putBoolean("account.refresh.token.in.progress", false).apply()
                                        authService.dispose()
                                    }
                                }.call(token, baseUrl, environment)
                            }
                        }
                    }
                    // Reached with refreshFailed still true when the response had no ID token or
                    // when the base URL or environment was missing.
                    if (refreshFailed) {
                        runBlocking {
                            authService.dispose()
                            logoutFromApp()
                        }
                    }
                }
                // The let blocks are inlined, so this return leaves refreshToken itself and skips
                // the immediate logout below.
                return // skip logout below
            }
        }

        logoutFromApp()
    }

    /**
     * Clears the refresh flag as well, so a later refreshToken call is not blocked.
     */
    internal fun logoutFromApp() {
        app.logout(R.string.logout_reason_session_termination)
        prefs.edit().putBoolean("account.refresh.token.in.progress", false).apply()
    }

    /**
     * A disallowed authorization logs out; an allowed one may start the update prompt when
     * UpdateHelper returns an intent.
     */
    internal fun handleLoginTask(auth: Authorization) {
        app.setInitialLoginTaskHasRun(true)
        if (auth.isAllowed()) {
            UpdateHelper.promptUserToUpdateIntent(context,
                    auth.isUpdateRequired, auth.isUpdateSuggested)?.let {
                context.startActivity(it)
            }
        } else
            logoutFromApp()
    }

    /**
     * Returns seconds: "3600" becomes 3540, "900" stays 900 because it is not above 900, and a
     * missing or non-numeric value gives -1.
     */
    private fun getTokenDuration(additionalParameters: Map<String, String>): Long {
        var tokenDuration: Long = -1
        if (additionalParameters["id_token_expires_in"] != null) {
            try {
                val tokenDurationStr = additionalParameters.get("id_token_expires_in")
                if (tokenDurationStr != null) {
                    tokenDuration = tokenDurationStr.toLong()
                    if (tokenDuration > 60 * 15)
                        tokenDuration -= 60 // shorten the duration by one minute
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return tokenDuration
    }

    /**
     * Returns milliseconds: not_before 1000 and a duration of 3540 give 4,540,000. A missing or
     * bad not_before gives 0, and a duration of -1 puts expiry one second after not_before.
     */
    private fun getTokenExpirationTime(additionalParameters: Map<String, String>, tokenExpirationDuration: Long): Long {
        var tokenExpirationTime: Long = 0
        if (additionalParameters["not_before"] != null) {
            try {
                val notBefore = additionalParameters["not_before"] // seconds after midnight on 1/1/1970 UTC
                tokenExpirationTime = notBefore!!.toLong() + tokenExpirationDuration
                tokenExpirationTime = Date(tokenExpirationTime * 1000).time // convert seconds to milliseconds
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return tokenExpirationTime
    }

    private fun saveAuthInfoToPrefs(tokenResponse: TokenResponse, authState: AuthState) {
        // Caches the token in memory before persisting it, so callers such as refreshToken can
        // read it right away.
        idToken = tokenResponse.idToken
        val tokenDuration = getTokenDuration(tokenResponse.additionalParameters)
        val tokenExpirationTime = getTokenExpirationTime(tokenResponse.additionalParameters, tokenDuration)
        prefs.edit()
                .putLong("account.id.token.expire.time", tokenExpirationTime) // save as millisecond UTC time
                .putLong("account.id.token.expire.interval", tokenDuration) // how long the token is valid for
                .putString("account.authstate", authState.jsonSerializeString())
                .putString("account.id.token", idToken)
                .apply()
    }

    // Route to the appropriate issuer given the TT environment variable
    private fun getIssuerUrl(environment: String): String {
        var url = ""

        when {
            // The startsWith("c") test already covers cae, cloud and c16, so every environment
            // beginning with c goes to stage.
            environment.equals("cae", ignoreCase = true) ||
                    environment.equals("dev", ignoreCase = true) ||
                    environment.equals("cloud", ignoreCase = true) ||
                    environment.equals("c16", ignoreCase = true) ||
                    environment.startsWith("c", ignoreCase = true) ||
                    environment.equals("lv", ignoreCase = true) ||
                    environment.equals("saws", ignoreCase = true) ||
                    environment.equals("qae", ignoreCase = true) -> url = ISSUER_URL_STAGE

            else -> url = ISSUER_URL_PROD // if in doubt, default to prod, not stage
        }

        return url
    }

    /**
     * Issuer addresses, OAuth parameters and the local broadcast action names that listeners must
     * register for.
     */
    companion object {
        const val ISSUER_URL_STAGE = "https://idp-stage.example/idp-stage.example/b2c_1a_hrdsignin/v2.0"
        const val ISSUER_URL_PROD = "https://idp-prod.example/idp-prod.example/b2c_1a_hrdsignin/v2.0"
        const val REDIRECT_URL = "com.privebex.android.truetarget://oauth2redirect/"
        /**
         * offline_access asks for a refresh token, and refreshToken relies on that token.
         */
        const val SCOPE = "openid offline_access"
        const val MFA_LOGIN_REQUEST = "com.privebex.android.truetarget.mfa_login_request"
        const val MFA_AUTH_SUCCESS = "com.privebex.android.truetarget.mfa_auth_success"
        const val MFA_AUTH_EXCEPTION = "com.privebex.android.truetarget.mfa_auth_exception"
    }
}
