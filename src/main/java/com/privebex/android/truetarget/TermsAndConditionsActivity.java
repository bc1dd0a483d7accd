/*
 * Shows the terms in the internal browser with an accept button and a menu that holds only logout,
 * and disables Back. Accepting sends the current user's eid through a task and shows a progress
 * dialog until it finishes or is cancelled. If the terms are accepted, the user is reloaded from
 * the database and the main screen starts; otherwise the user is logged out with a terms-specific
 * reason.
 */
package com.privebex.android.truetarget;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;

import com.privebex.android.truetarget.task.TermsAndConditionsTask;

public class TermsAndConditionsActivity extends InternalBrowserActivity {

	private static final String TAG = TermsAndConditionsActivity.class.getSimpleName();

	private Button acceptButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		acceptButton = findViewById(R.id.tc_accept_button);
		acceptButton.setVisibility(View.VISIBLE);
		// Each click starts a new acceptance task.
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				acceptTerms();
			}
		});

		hideActionBarHome();
		handleMenuCreation();

	}

	private void acceptTerms() {
		new TermsAndConditionsTask() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showOnlineProgressDialog(R.string.loading);
			}

			@Override
			protected void onPostExecute(Boolean accepted) {
				super.onPostExecute(accepted);
				dismissOnlineProgressDialog();
				// A false result logs the user out, so the user can never move past this screen
				// without accepting.
				if (accepted) {
					loadUserFromDB();
					startMainActivity();
				} else {
					getTrueTargetApp().logout(R.string.logout_reason_terms_and_condition);
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				dismissOnlineProgressDialog();
			}
		}.call(getUser_2().getEid());
	}


	@Override
	protected void handleBackPressed() {
		//Back navigation is disabled on this screen.
	}

	/**
	 * If the menu fails to inflate, the error is logged and the menu stays without the logout
	 * item.
	 */
	public void handleMenuCreation() {
			addMenuProvider(new MenuProvider() {
				@Override
				public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
					try {
						getMenuInflater().inflate(R.menu.action_bar_logout, menu);
					} catch (InflateException e) {
						Log.e(TAG, "InflateException: " + e);
					}
				}

				@Override
				public void onPrepareMenu(@NonNull Menu menu) {

				}

				@Override
				public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

					boolean consumeEvent = true;
					// Only the logout item is consumed; other items return false so that other
					// handlers can process them.
					if(menuItem.getItemId() == R.id.action_logout) {
						getTrueTargetApp().logout(null);
					}  else {
						consumeEvent = false;
					}
					return consumeEvent;
				}
				@Override
				public void onMenuClosed(@NonNull Menu menu) {

				}
			});
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return false;
	}
}
