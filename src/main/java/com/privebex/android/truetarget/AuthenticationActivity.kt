/*
 * Runs the login screen: the typed username is turned into build settings and, when needed,
 * resolved to an email, and then an MFA authorization is started through AuthorizationManager. A
 * local broadcast receiver drives the rest of the flow. A login request action launches the
 * authorization intent, a success action runs LoginTask with the id token, and an exception action
 * shows a session-expired alert. The fields buildSettings and authorizationManagerMFA are shared
 * state: both are set in handleLoginButton and read later by login(). On a successful login the
 * account data is stored, shortcuts are set up, an update prompt or the app's launch activity is
 * opened, and a periodic token refresh worker is scheduled.
 */
package com.privebex.android.truetarget

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ShortcutManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.privebex.android.helper.Alerts
import com.privebex.android.helper.DealerHelper
import com.privebex.android.helper.LoadingDialog
import com.privebex.android.helper.Prefs
import com.privebex.android.helper.ShortcutHelper
import com.privebex.android.helper.StringFormatHelper
import com.privebex.android.helper.UpdateHelper
import com.privebex.android.helper.Utils
import com.privebex.android.truetarget.domain.Authorization
import com.privebex.android.truetarget.domain.BuildSettings
import com.privebex.android.truetarget.domain.ReviewData
import com.privebex.android.truetarget.manager.AuthorizationManager
import com.privebex.android.truetarget.repository.db.FirebaseDatabaseRepository
import com.privebex.android.truetarget.task.GetEmailTask
import com.privebex.android.truetarget.task.LoginTask
import com.privebex.android.truetarget.worker.RefreshTokenWorker
import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.runBlocking

/**
 * The receiver only gets broadcasts between onResume and onPause, so the MFA steps that arrive as
 * broadcasts are handled only while this screen is in the foreground.
 */
class AuthenticationActivity : AppCompatActivity() {
    /**
     * Rebuilt from the raw username text on every login attempt; login() later reads baseUrl and
     * environment from it, and uses !! on it once the login succeeds.
     */
    private var buildSettings: BuildSettings? = null
    private var loginButton: Button? = null
    /**
     * Holds the last failure alert; it is only reassigned when a new alert is created, so a failed
     * creation leaves the earlier instance in place.
     */
    private var dialog: AlertDialog? = null

    private var workManager: WorkManager? = null

    /**
     * Set in onCreate, and code that uses context!! relies on that having run first.
     */
    private var context: Context? = null
    private var prefs: SharedPreferences? = null
    /**
     * Holds the last username entered, which setUserName shows on the next start; login() writes
     * it before the request is sent.
     */
    private var settingPrefs: SharedPreferences? = null
    /**
     * Cleared in full by clearCarfaxIfDifferentUser when a different user logs in.
     */
    private var carfaxPrefs: SharedPreferences? = null

    private var usernameText: EditText? = null

    private var inputManager: InputMethodManager? = null

    /**
     * A new instance is made on each login attempt; the receiver, resultLauncher and login() all
     * use whichever instance is current.
     */
    private var authorizationManagerMFA: AuthorizationManager? = null

    /**
     * Built once in onCreate, and registered and unregistered with the resume and pause lifecycle.
     */
    private var authIntentFilter: IntentFilter? = null

    /**
     * Registered as a property initializer so the launcher exists before the activity starts,
     * which registerForActivityResult requires. The receiver launches it for the MFA login
     * request. An OK result with a manager present passes the returned data and the prefs to the
     * manager; any other outcome, such as a cancel, shows the token error alert.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK &&
                authorizationManagerMFA != null
            ) {
                // If prefs is null the response is dropped without any alert.
                prefs?.let {
                    authorizationManagerMFA?.handleAuthorizationResponse(result.data, it)
                }
            } else {
                context?.let {
                    Alerts.showAlert(
                        it.getString(R.string.login), it.getString(
                            R.string.login_token_msg_error
                        ), this
                    )
                }
            }
        }

    /**
     * Used for the update prompt after a successful login. Only a cancelled result moves on, so
     * other result codes leave the user on this screen.
     */
    private val resultUpdateLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_CANCELED) {
                val app: TrueTargetApplication = application as TrueTargetApplication
                // When the application already holds user_2, the user goes to the launch activity;
                // otherwise this login screen is restarted.
                val intent = if (app.user_2 != null) {
                    Intent(this, app.launchActivity)
                } else {
                    Intent(this, AuthenticationActivity::class.java)
                }
                // A new task with clear-top removes activities above the target, and finish() then
                // drops this screen.
                intent.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            }
        }

    /**
     * The order of steps matters: prefs, settingPrefs and the username field must be ready before
     * setUserName reads them.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.authentication)
        context = this@AuthenticationActivity
        //get the prefs
        prefs = Prefs.get(context!!)
        settingPrefs = getSharedPreferences("SettingsActivity", MODE_PRIVATE)
        carfaxPrefs = getSharedPreferences("CarfaxAuth", MODE_PRIVATE)

        workManager = WorkManager.getInstance(context!!)

        supportActionBar?.hide()

        // Lets the window extend past the screen edges, so the layout can draw under the system
        // bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // Get inputs
        usernameText = findViewById(R.id.login_username)
        inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Prefills the field from settingPrefs and opens the keyboard when the field is empty.
        setUserName()
        findViewById<View>(R.id.login_help).setOnClickListener { view: View? ->
            this@AuthenticationActivity.customerSupport()
        }
        findViewById<View>(R.id.privacyPolicy).setOnClickListener { v: View? ->
            Utils.launchPrivacyPolicy(this@AuthenticationActivity)
        }

        // Clear the stored credentials when started for a null user
        if (intent != null && intent.hasExtra("null_user") && intent.getBooleanExtra(
                "null_user", false
            )
        ) {
            // Only the main prefs are cleared here. The username shown in the field comes from
            // settingPrefs, so it still appears.
            prefs?.edit()?.remove("account.username")
                ?.remove("account.password")
                ?.apply()
        }

        // Back is replaced by going to the home screen, so this activity is not finished by back.
        addBackPressedCallback()

        //Initializing loginButton of type Button
        loginButton = findViewById(R.id.loginButton)
        loginButton?.setOnClickListener {
            handleLoginButton()
        }
        // The IME action and the Enter key both trigger the same guarded login path as the button.
        usernameText?.setOnEditorActionListener { v, actionId, event ->
            handleReturnKey(actionId, event)
        }

        // Intent Filters
        authIntentFilter = IntentFilter()
        // These three actions are the only ones mfaAuthReceiver handles.
        authIntentFilter?.addAction("com.privebex.android.truetarget.mfa_login_request")
        authIntentFilter?.addAction("com.privebex.android.truetarget.mfa_auth_exception")
        authIntentFilter?.addAction("com.privebex.android.truetarget.mfa_auth_success")

        (application as TrueTargetApplication).resetLogoutFlag()
    }

    override fun onResume() {
        super.onResume()
        //Register broadcast receiver
        if (authIntentFilter != null) {
            // LocalBroadcastManager delivers only to receivers registered at send time, so
            // broadcasts sent while paused are not seen here.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                mfaAuthReceiver, authIntentFilter!!
            )
        }
    }

    override fun onPause() {
        super.onPause()
        //Unregister receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mfaAuthReceiver)
    }

    private fun handleLoginButton() {
        // prevent multiple login button clicks
        if (loginButton != null && !loginButton!!.isEnabled) {
            return
        } else {
            loginButton?.isEnabled = false
        }
        // If usernameText is null, toString() on the null text gives the string "null", which is
        // then passed in.
        buildSettings = BuildSettings.getBuildSettings(usernameText?.text.toString())
        if (!isNetworkConnected()) {
            loginButton?.isEnabled = true
            return
        }
        val username = buildSettings?.userName ?: ""
        // A non-email username is resolved to an email against the base URL and environment. When
        // the lookup returns null, the login button is re-enabled.
        if (!Utils.isEmailFormat(username)) {
            // The result arrives asynchronously in onPostExecute, so the review check below runs
            // before the email is known.
            val task: GetEmailTask = object : GetEmailTask() {
                override fun onPostExecute(email: String?) {
                    super.onPostExecute(email)
                    if (email != null) {
                        if (Utils.isEmailFormat(email)) {
                            setAuthorizationManager(email)
                            updateUserNameField(email)
                        } else {
                            // A non-email result leaves the button disabled until the alert's OK
                            // re-enables it.
                            val message: String = getString(R.string.login_username_error)
                            showSingleButtonAlertDialog(message)
                        }
                    } else {
                        loginButton?.isEnabled = true
                    }
                }
            }
            // Empty strings are passed when the base URL or environment is missing.
            task.call(
                username, buildSettings?.baseUrl ?: "", buildSettings?.environment
                    ?: ""
            )
        } else {
            setAuthorizationManager(username)
        }

        // check play store users is active
        isActivePlayStoreReview()
    }

    /**
     * Replaces any earlier manager and starts MFA for the given environment. The button is enabled
     * again right away, so the guard only covers the time until MFA starts.
     */
    private fun setAuthorizationManager(username: String) {
        val clientId: String = buildSettings?.clientId ?: ""
        authorizationManagerMFA = AuthorizationManager(
            this,
            username, clientId
        )
        authorizationManagerMFA!!.startMFALoginProcess(buildSettings?.environment ?: "")
        loginButton?.isEnabled = true
    }

    /**
     * A soft keyboard sends a null event with DONE or UNSPECIFIED. A hardware key counts only on
     * ENTER key-down, so the matching key-up does not start a second login. Returning true
     * consumes the action.
     */
    private fun handleReturnKey(
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        val imeActionReached = event == null && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
        val keyCodeEnter = event != null && (event.keyCode == KeyEvent.KEYCODE_ENTER) && event.action == KeyEvent.ACTION_DOWN
        if (imeActionReached || keyCodeEnter) {
            handleLoginButton()
            return true
        }
        return false
    }

    /**
     * A default ReviewData(false, 100) is written first, so REVIEW_DATA always has a value even
     * when the remote read yields null. A non-null result then overwrites it, and the lookup is
     * keyed by the raw text in the field.
     */
    private fun isActivePlayStoreReview() {
        FirebaseDatabaseRepository().run {
            val defaultReviewData = ReviewData(false, 100)
            saveReviewDataToPrefs(defaultReviewData)
            readIsActive(FirebaseDatabaseRepository.OnResultListener { data ->
                data?.run {
                    saveReviewDataToPrefs(data)
                }
            }, usernameText?.text.toString())
        }
    }

    /**
     * Stored as Gson JSON under REVIEW_DATA in the main prefs.
     */
    private fun saveReviewDataToPrefs(reviewData: ReviewData) {
        val gson = Gson()
        val data = gson.toJson(reviewData)
        prefs?.edit()?.putString("REVIEW_DATA", data)?.apply()
    }

    private fun setUserName() {
        if (usernameText != null) {
            usernameText!!.setText(settingPrefs?.getString("account.username", ""))
        }
        this.setTextViewFocus()
    }

    private fun updateUserNameField(email: String) {
        var userName: String? = email
        val environment: String? = buildSettings?.environment
        if (environment != null) {
            if (environment.isNotEmpty()) {
                userName = "$email/$environment"
            }
        } else {
            userName = null
        }
        usernameText?.setText(userName)
    }

    /**
     * Shows the no-internet alert when offline; the caller also re-enables the button.
     */
    private fun isNetworkConnected(): Boolean {
        val app = application as TrueTargetApplication
        if (!app.isNetworkConnected()) {
            val message: String = getString(R.string.inventory_requires_internet)
            showSingleButtonAlertDialog(message)
            return false
        }
        return true
    }

    /**
     * The alert cannot be cancelled and the negative button is hidden, so only OK closes it; OK
     * also re-enables the login button. Nothing is shown if getCustomAlert returns null.
     */
    private fun showSingleButtonAlertDialog(message: String) {
        val alert = Alerts.getCustomAlert(context)
        if (alert != null) {
            alert.setCancelable(false)
            val alert_text: TextView = alert.findViewById(R.id.alert_text)
            alert_text.text = message
            alert.findViewById<View>(R.id.custom_alert_negative_btn).visibility = View.GONE

            val positiveButton: Button = alert.findViewById(R.id.custom_alert_positive_btn)
            positiveButton.setText(R.string.ok)
            alert.findViewById<View>(R.id.custom_alert_positive_btn).setOnClickListener {
                loginButton?.isEnabled = true
                alert.dismiss()
            }
        }
    }

    /**
     * For request code 100, a cancel goes to the same place as resultUpdateLauncher does, but this
     * screen is not finished here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 100 && resultCode == RESULT_CANCELED) {
            val app: TrueTargetApplication = application as TrueTargetApplication
            val newIntent = if (app.user_2 != null) {
                Intent(this, app.launchActivity)
            } else {
                Intent(this, AuthenticationActivity::class.java)
            }
            newIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(newIntent)
        }
    }

    /**
     * The LoginTask is built first and only run after the id token, base URL and environment have
     * been checked below. Its callbacks show a loading dialog, store the username, and then either
     * finish the login or show an alert for the rejection reason.
     */
    private fun login() {
        //Get app
        val app = application as TrueTargetApplication
        val username = Utils.getEditTextString(usernameText as TextView)

        //Create the login task with callback
        val task = object : LoginTask() {
            val loadingDialog =
                LoadingDialog(this@AuthenticationActivity)

            override fun onPreExecute() {
                super.onPreExecute()
                loadingDialog.showDialog()
                // The username is saved before the request, so it prefills the next start even if
                // the login is rejected.
                val editor: SharedPreferences.Editor? = settingPrefs?.edit()
                editor?.putString("account.username", username)?.apply()
            }

            override fun onPostExecute(auth: Authorization) {
                loadingDialog.dismissDialog()
                if (auth.isAllowed) {
                    // The !! uses in the prefs block that follows rely on login() running only
                    // after task.call received a non-null idToken from the current manager, along
                    // with non-null settings. That block also resets every sync date to 0 for the
                    // new session.
                    app.setInitialLoginTaskHasRun(true)

                    // Set the user and other items in the app
                    app.setUser(auth.user)


                    // Save the username
                    prefs?.edit()?.putString("account.username", username)
                        ?.putString("account.id.token", authorizationManagerMFA!!.idToken)
                        ?.putString("account.base.url", buildSettings!!.baseUrl)
                        ?.putString("account.environment", buildSettings!!.environment)
                        ?.putLong("appraisals.sync_date", 0)
                        ?.putLong("appraisals.sync_date_server", 0)
                        ?.putLong("inventory.sync_date", 0)
                        ?.putLong("inventory.sync_date_server", 0)
                        ?.putLong("buysell.sync_date", 0)?.apply()
                    // Dealer defaults and region settings are applied after the reset account
                    // values above.
                    setDefaultSyncDealers(app)

                    // Update the region settings for the newly authenticated user
                    updateRegionSettings(app)
                    updateDealerSyncSettings(app)
                    app.setAnalyticsToProduction(auth.useProductionAnalytics())

                    // Shortcuts are rebuilt for the new user and point at the app's launch
                    // activity.
                    val shortcutManager =
                        getSystemService(SHORTCUT_SERVICE) as ShortcutManager
                    ShortcutHelper(shortcutManager, DealerHelper(this@AuthenticationActivity))
                        .setupShortcuts(
                            this@AuthenticationActivity.applicationContext,
                            app.launchActivity
                        )

                    // Returns null when no update is needed or suggested. A non-null intent is
                    // sent through resultUpdateLauncher, which navigates only when it gets a
                    // cancel result.
                    val intent = UpdateHelper.promptUserToUpdateIntent(
                        this@AuthenticationActivity,
                        auth.isUpdateRequired,
                        auth.isUpdateSuggested
                    )

                    if (intent != null) {
                        // Carfax data is cleared on both branches before the next screen opens.
                        clearCarfaxIfDifferentUser(auth.user.username)
                        resultUpdateLauncher.launch(intent)
                    } else {
                        // The block contains no suspending calls, so it simply runs synchronously
                        // on the current thread.
                        runBlocking {
                            // clear Carfax Inventory if User is different
                            clearCarfaxIfDifferentUser(auth.user.username)

                            // Load the inventory activity
                            val loadIntent = Intent(
                                this@AuthenticationActivity,
                                app.launchActivity
                            )
                            loadIntent.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

                            startActivity(loadIntent)
                            // Removes the login screen from the back stack. The refresh worker is
                            // scheduled after both branches.
                            finish()
                        }
                    }

                    // start the refresh token worker to request for refresh token after expired_interval
                    startRefreshTokenWorker()
                } else {
                    //Create the alert box
                    if (!isFinishing) {
                        // An alert is only made while the activity is not finishing, and a failure
                        // is logged rather than thrown.
                        try {
                            dialog = Alerts.getCustomAlert(this@AuthenticationActivity)
                        } catch (e: Exception) {
                            Log.e(TAG, "Caught exception: $e")
                        }
                    }

                    //If the alert box is defined
                    val alertDialog = dialog
                    if (alertDialog != null) {
                        alertDialog.setCancelable(false)
                        val alert_text: TextView = alertDialog.findViewById(R.id.alert_text)
                        // The rejection reason's value is shown. A type of "admin_error", matched
                        // without regard to case, gets Cancel and Edit Plan buttons, where Edit
                        // Plan calls openMAdmin; any other type gets a single OK.
                        alert_text.text = auth.reason.value
                        Log.d(TAG, "LOGIN_ERROR: ${auth.reason}")
                        if (auth.reason.type.equals(
                                "admin_error", true
                            )
                        ) {
                            // Show Cancel button
                            val negativeButton: Button =
                                alertDialog.findViewById(R.id.custom_alert_negative_btn)
                            negativeButton.setText(R.string.cancel)
                            alertDialog.findViewById<View>(R.id.custom_alert_negative_btn)
                                .setOnClickListener { alertDialog.dismiss() }

                            // Show Edit Plan button
                            val positiveButton: Button =
                                alertDialog.findViewById(R.id.custom_alert_positive_btn)
                            positiveButton.text = this@AuthenticationActivity.getString(R.string.edit_plan)
                            alertDialog.findViewById<View>(R.id.custom_alert_positive_btn)
                                .setOnClickListener {
                                    alertDialog.dismiss()
                                    app.openMAdmin(this@AuthenticationActivity as Activity)
                                }
                        } else {
                            //Regular alert
                            alertDialog.findViewById<View>(R.id.custom_alert_negative_btn).visibility =
                                View.GONE
                            val positiveButton: Button =
                                alertDialog.findViewById(R.id.custom_alert_positive_btn)
                            positiveButton.text = getString(R.string.ok)
                            alertDialog.findViewById<View>(R.id.custom_alert_positive_btn)
                                .setOnClickListener { alertDialog.dismiss() }
                        }
                    }
                }
                // The base class callback runs after all handling above.
                super.onPostExecute(auth)
            }
        }

        //Validate the inputs
        val idToken = authorizationManagerMFA?.idToken
        val baseUrl = buildSettings?.baseUrl
        val environment = buildSettings?.environment
        // If any value is missing, a token error alert is shown and focus returns to the field;
        // the login button state is left unchanged.
        if (idToken != null && baseUrl != null && environment != null) {
            task.call(idToken, baseUrl, environment)
        } else {
            Alerts.showAlert(
                getString(R.string.login_token_title_error),
                getString(R.string.login_token_msg_error), this
            )
            setTextViewFocus()
        }
    }

    /**
     * Compares the stored CARFAX_INV_USER, which defaults to "", with the username and clears the
     * whole store when they differ. For example, a stored "user1" with a login as "user2" clears
     * it, while the same name keeps it.
     */
    fun clearCarfaxIfDifferentUser(username: String) {
        if (carfaxPrefs?.getString("CARFAX_INV_USER", "") != username) {
            carfaxPrefs?.edit()?.clear()?.apply()
        }
    }

    //-------------- Helper functions --------------//

    private fun setTextViewFocus() {
        // The keyboard is only requested when the field is empty, so a prefilled username does not
        // bring it up.
        usernameText?.requestFocus()
        if (usernameText?.text.toString().isEmpty()) {
            inputManager?.showSoftInput(usernameText, 1)
        }
    }

    /**
     * A non-cancellable alert shows the formatted support number. Call opens the dialer through
     * ACTION_DIAL, which does not place the call itself.
     */
    private fun customerSupport() {
        //Create the alert box
        val helpAlert = Alerts.getCustomAlert(context)
        if (helpAlert != null) {
            helpAlert.setCancelable(false)
            val phoneNumber = getString(R.string.support_contact_number)

            val alertText: TextView = helpAlert.findViewById(R.id.alert_text)
            alertText.text = StringFormatHelper.formatPhoneNumber("(%s) %s-%s", phoneNumber)
            alertText.gravity = Gravity.CENTER

            val negativeButton: Button = helpAlert.findViewById(R.id.custom_alert_negative_btn)
            negativeButton.setText(R.string.cancel)
            helpAlert.findViewById<View>(R.id.custom_alert_negative_btn)
                .setOnClickListener { helpAlert.dismiss() }

            val positiveButton: Button = helpAlert.findViewById(R.id.custom_alert_positive_btn)
            positiveButton.text = getString(R.string.call)
            helpAlert.findViewById<View>(R.id.custom_alert_positive_btn)
                .setOnClickListener { //Call customer support
                    startActivity(
                        Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:$phoneNumber")
                        )
                    )
                    helpAlert.dismiss()
                }
        }
    }

    private fun addBackPressedCallback() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPressed()
            }
        })
    }

    /**
     * Sends the user to the home screen, leaving this activity in its task instead of closing it.
     */
    private fun handleBackPressed() {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startActivity(startMain)
    }

    /**
     * Schedules only when no matching work is active. The interval is read in seconds, with -1
     * when absent. Values under 900 seconds are skipped, since WorkManager's smallest periodic
     * interval is 15 minutes; for example, 3600 refreshes hourly. The UPDATE policy changes an
     * existing unique request instead of replacing it.
     */
    private fun startRefreshTokenWorker() {
        if (!isWorkScheduled()) {
            val expiresInterval = prefs?.getLong("account.id.token.expire.interval", -1)
            if (expiresInterval != null && expiresInterval >= 900L) {
                val refreshTokenWork =
                    PeriodicWorkRequest.Builder(
                        RefreshTokenWorker::class.java,
                        expiresInterval,
                        TimeUnit.SECONDS
                    ).build()
                workManager?.enqueueUniquePeriodicWork(
                    "RefreshTokenWorker", ExistingPeriodicWorkPolicy.UPDATE, refreshTokenWork
                )
            }
        }
    }

    /**
     * Blocks on the future's get(). Each entry overwrites the flag, so only the last entry's state
     * counts; ENQUEUED, RUNNING and BLOCKED count as scheduled. Any exception leaves it false.
     */
    private fun isWorkScheduled(): Boolean {
        val statuses = WorkManager.getInstance(this).getWorkInfosForUniqueWork(
            "RefreshTokenWorker"
        )
        // Reflects the state of the last work info in the list
        var running = false
        try {
            val workInfoList: List<WorkInfo>? = statuses.get()
            workInfoList?.let {
                for (i in it) {
                    val state: WorkInfo.State = i.state
                    running = state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.RUNNING || state == WorkInfo.State.BLOCKED
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return running
    }

    //AppAuth flow: Receives the response from mfa service
    private val mfaAuthReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Each action maps to one step of the MFA flow. The login request launches the manager's
        // intent only when a manager and an intent exist.
        override fun onReceive(context1: Context, intent: Intent) {
            when (intent.action) {
                "com.privebex.android.truetarget.mfa_login_request" -> {
                    authorizationManagerMFA?.getAuthRequestIntent()?.let {
                        resultLauncher.launch(it)
                    }
                }
                "com.privebex.android.truetarget.mfa_auth_success" -> {
                    login()
                }
                "com.privebex.android.truetarget.mfa_auth_exception" -> {
                    Alerts.showAlert(
                        getString(R.string.session_expired),
                        getString(R.string.session_expired_msg),
                        this@AuthenticationActivity
                    )
                }
            }
        }
    }
}
