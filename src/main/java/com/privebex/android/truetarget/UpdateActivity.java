/*
 * Tells the user that an update is required or suggested, based on the "required" and "suggested"
 * boolean extras of the starting intent. When required, the Not Now button is hidden and back is
 * ignored, so the screen cannot be dismissed. When only suggested, Not Now finishes with
 * RESULT_CANCELED. The update button opens the app's store page with a market: URL.
 */
package com.privebex.android.truetarget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * This class implements UI for informing the user that an update is required
 * or suggested. It shows a message and opens the Play Store page of the
 * application.
 */
public class UpdateActivity extends OnlineActivity
{
    public static final int    UPDATE         = 100;
    public static final String PLAY_STORE_URL = "market://details?id=com.privebex.android.truetarget";
    private boolean            updateRequired = false;
    private boolean            updateSuggested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update_app);
        TextView messageView = (TextView) findViewById(R.id.update_app_message);

        // Both flags are reset before the extras are read, so a missing intent or extra means
        // neither case applies.
        updateRequired = false;
        updateSuggested = false;

        Intent callingIntent = getIntent();

        if (callingIntent != null)
        {
            updateRequired = callingIntent.getBooleanExtra("required", false);
            updateSuggested = callingIntent.getBooleanExtra("suggested", false);
        }

        Button updateButton = (Button) findViewById(R.id.button_open_play_store);
        Button updateLaterButton = (Button) findViewById(R.id.button_not_now);

        // When neither flag is set, the message and the Not Now button keep their layout defaults,
        // and Not Now gets no listener.
        if (updateRequired)
        {
            messageView.setText(getResources().getString(R.string.force_update_message));
            updateLaterButton.setVisibility(View.GONE);
        } else if (updateSuggested)
        {
            messageView.setText(getResources().getString(R.string.nag_update_message));
            updateLaterButton.setVisibility(View.VISIBLE);
            updateLaterButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The new version can be ignored for now
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }

        updateButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The activity is not finished here, so when the user returns, this screen is
                // still shown.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URL));
                try
                {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e)
                {
                    // No installed app handles the market scheme; the screen stays as it is.
                }
            }
        });
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater)
    {
        View rootLayout = inflater.inflate(R.layout.update_app, null);
        return rootLayout;
    }

    @Override
    protected void handleBackPressed()
    {
        // Back is ignored while an update is required; otherwise the activity finishes without
        // setting a result, which Android reports as RESULT_CANCELED.
        if(!updateRequired)
            finish();
    }
}
