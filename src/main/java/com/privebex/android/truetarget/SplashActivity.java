/*
 * Shows the splash layout, then decides which screen to open next and closes itself. With a
 * network connection, launchApp starts a background thread that waits for the minimum splash time
 * and for any login in progress; authenticate starts the login with stored credentials. The shared
 * inAuth flag ties these together: the login callback or onActivityResult clears it, and the
 * waiting thread then posts loginIfAuthenticated to the main thread. Without a network connection,
 * the last user is restored from the local database and the next screen starts at once. onCreate
 * also sets the banner preference and runs a one-time cleanup of sold vehicles.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;

import androidx.appcompat.app.AppCompatActivity;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.UpdateHelper;
import com.privebex.android.truetarget.domain.Authorization;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.db.LocalDealerRepository;
import com.privebex.android.truetarget.repository.db.LocalUserRepository;
import com.privebex.android.truetarget.task.LoginTask;

public class SplashActivity extends AppCompatActivity {
	/**
	 * For example, if the layout inflates at time t, the next screen opens no earlier than t +
	 * 2000 ms.
	 */
	private static final long MIN_SPLASH_TIME = 2000l;	//in ms, launch activity 2 seconds minimum after img displayed
	private static final String TAG = "Splash";
	/**
	 * Clears the task stack so that Back from the next screen cannot return to the splash or
	 * earlier screens.
	 */
	private static final int INTENT_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
	private TrueTargetApplication app;
	/**
	 * Stays true while a login task or update prompt is outstanding; the polling thread in
	 * launchApp keeps waiting while it is set.
	 */
	private boolean inAuth;

	public SplashActivity() {
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences.Editor editor = getSharedPreferences("bannerPrefs", Context.MODE_PRIVATE).edit();
		editor.putBoolean("showBanner", true).apply();
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		app = (TrueTargetApplication) getApplication();
		// Set to true when inflation fails, so nothing is displayed and the minimum splash wait is
		// skipped.
		boolean disasterAverted;
		try {
			setContentView(R.layout.splash);
			disasterAverted = false;
		} catch (InflateException e) {
			Log.e(TAG, "InflateException: " + e);
			disasterAverted = true;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "OutOfMemoryError: " + e);
			disasterAverted = true;
		}

		// The flag is written whether or not a user exists, so the cleanup is tried on only one
		// launch.
		if (!Prefs.get(this).getBoolean("cleared_sold_vehicle", false)){
			if (app.getUser_2() != null) {
				app.deleteSoldVehiclesFromDatabase();
			}
			Prefs.get(this).edit().putBoolean("cleared_sold_vehicle", true).apply();
		}

		if (!Prefs.get(this).getBoolean("cleared_sold_vehicle", false)){
			if (app.getUser_2() != null) {
				app.deleteSoldVehiclesFromDatabase();
			}
			Prefs.get(this).edit().putBoolean("cleared_sold_vehicle", true).apply();
		}
		if (app.isNetworkConnected()) {
			long launchTime = System.currentTimeMillis();
			// If the layout failed to load, launchTime stays at now and only the login wait
			// applies.
			if (!disasterAverted) launchTime += MIN_SPLASH_TIME;
			launchApp(launchTime);
			// Returns true only when a login task was actually started, so the thread stops
			// waiting on login when no credentials are stored.
			inAuth = authenticate();
		} else {
			// Offline path: it depends on the username saved by an earlier login, and the user is
			// rebuilt with its dealers from the local database.
			String userName = Prefs.get(this).getString("account.username", null);
			if (userName != null) {
				User user = Repository.getInstance(LocalUserRepository.class, this).getUserByUsername(userName);
				if (user != null) {
					user.setDealers(Repository.getInstance(LocalDealerRepository.class, this).getDealers());
					// Production analytics are used only when every stored dealer is a production
					// dealer.
					app.setAnalyticsToProduction(DealerHelper.allAreProductionDealers(user.getDealers()));
					app.setUser(user);
				}
				// A username with no matching local user still goes to authentication, with the
				// stack cleared.
				Intent intent = new Intent(this, user != null ? app.getLaunchActivity() : AuthenticationActivity.class);
				intent.setFlags(INTENT_FLAGS);
				startActivity(intent);
			} else {
				startActivity(new Intent(this, AuthenticationActivity.class));
			}
			finish();
		}
	}

	/**
	 * Polls every 100 ms until the time has passed and inAuth is false, ignoring interruptions.
	 * The Handler is created on the calling (main) thread, so the posted launch runs on the UI
	 * thread.
	 */
	private void launchApp(final long launchTime) {
		final Handler launchHandler = new Handler();
		final Runnable launch = this::loginIfAuthenticated;
		new Thread() {			
			@Override
			public void run() {
				while(inAuth || System.currentTimeMillis() < launchTime) {
					try {
						sleep(100);
					} catch (InterruptedException ignored) {
					}
				}				
				launchHandler.post(launch);
			}
		}.start();
	}

	private boolean authenticate() {
		SharedPreferences sharedPreferences = Prefs.get(this);
		LoginTask task = new LoginTask() {
			@Override
			protected void onPostExecute(Authorization authorization) {
				super.onPostExecute(authorization);

				// Marking the initial login as run is needed because loginIfAuthenticated opens
				// the main launch screen only when this flag and a user are both set.
				if (authorization.isAllowed()) {
					Log.v(TAG, "authenticate User is allowed.");
					app.setInitialLoginTaskHasRun(true);
					app.setUser(authorization.getUser());
					updateRegionSettings(app);
					updateDealerSyncSettings(app);
					app.setAnalyticsToProduction(authorization.useProductionAnalytics());
				} else {
					app.setUser(null);
				}

				// A null intent means no update prompt is needed. Otherwise inAuth stays true
				// until the prompt returns through onActivityResult.
				Intent intent = UpdateHelper.promptUserToUpdateIntent(SplashActivity.this,
						authorization.isUpdateRequired(), authorization.isUpdateSuggested());
				if (intent != null) {
					SplashActivity.this.startActivityForResult(intent, 100);
				} else {
					inAuth = false;
				}
			}
		};

		String baseUrl = sharedPreferences.getString("account.base.url", null);
		String appVariant = sharedPreferences.getString("account.environment", null);
		String idToken = sharedPreferences.getString("account.id.token", null);

		// All three stored values are required; if any is missing, no task runs and the caller
		// sees false.
		if (idToken != null && baseUrl != null && appVariant != null) {
			task.call(idToken, baseUrl, appVariant);
			return true;
		}
		return false;
	}

	// continue the login flow when the update prompt is cancelled
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a cancelled result for request 100 releases the wait; any other result leaves
		// inAuth set.
		if(requestCode == 100 && resultCode == RESULT_CANCELED) {
			inAuth = false;
		}
	}

	/**
	 * Users whose authorization failed, or who have no initial login, go to the authentication
	 * screen instead.
	 */
	private void loginIfAuthenticated() {
		inAuth = false;
		Intent intent;
		if (app.getUser_2() != null && app.initialLoginTaskHasRun()) {
			intent = new Intent(this, app.getLaunchActivity());
		} else {
			intent = new Intent(this, AuthenticationActivity.class);
		}
		intent.setFlags(INTENT_FLAGS);
		startActivity(intent);
		finish();
	}
}
