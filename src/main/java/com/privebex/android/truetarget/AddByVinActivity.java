/*
 * Collects a 17-character VIN, typed on an on-screen keyboard or pasted from the clipboard, and
 * returns it to the caller under EXTRA_VIN once it passes a standards check. Keyboard text and the
 * paste button both feed checkVin, which does nothing until exactly 17 characters are present; a
 * valid VIN goes to addVin, which sets RESULT_OK and finishes, and an invalid one raises an alert.
 * onResume refreshes the paste button from the clipboard and, unless auction mode or basic
 * inventory applies, shows the trade/purchase choice restored from the "sync.appraisal_type"
 * preference, which onRadioButtonClicked writes.
 */
package com.privebex.android.truetarget;

import DTVinScanner.DTVinScannerUtils;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.StringPatternUtils;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.slider.SlidingMenuBuilderConcrete;

public class AddByVinActivity extends OnlineActivity
{
	private static final String TAG = "AddByVinActivity";

	public static String EXTRA_VIN = "EXTRA_VIN";
	public static final String AUCTION_VEHICLE = "AUCTION_VEHICLE";

	private EditText vinEditText;
	private String partial;
	private Button pasteButton;

	private Context context;
	private SharedPreferences mPreferences;
	private RadioButton trade_radio;
	private RadioButton purchase_radio;

	private AlertDialog dialog;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		Log.v( TAG, "onCreate Start" );

		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_by_vin);
		Toolbar toolbar = findViewById(R.id.custom_toolbar);
		setSupportActionBar(toolbar);
		enableActionBarHomeMenu();
		context = this;
		mPreferences = Prefs.get(this);

		vinEditText = (EditText)findViewById(R.id.vin_edit_text);
		pasteButton = (Button)findViewById(R.id.paste_vin_button);
		pasteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// partial holds the cleaned clipboard text from getVINFromClipBoard; the
				// keyboard's 17-character cap does not apply here, and checkVin acts only if the
				// pasted text is exactly 17 long.
				vinEditText.setText(partial);
				checkVin();
			}
		});

		KeyboardView keyboardView = (KeyboardView) findViewById(R.id.vin_keyboard_view);
		// create the Keyboard
		keyboardView.setKeyboard(new Keyboard(this, R.layout.vin_keyboard));
		// attach a listener
		keyboardView.setOnKeyboardActionListener(new KeyboardListener());
		keyboardView.setVisibility(View.VISIBLE);

		trade_radio = findViewById(R.id.radio_trade);
		purchase_radio = findViewById(R.id.radio_purchase);

		Log.v( TAG, "onCreate End" );
	}

	@Override
	protected View inflateBinding(LayoutInflater inflater) {
		return inflater.inflate(R.layout.add_by_vin,null);
	}

	/**
	 * Only onText does any work: the text "DEL" removes the last character and any other text is
	 * appended.
	 */
	private class KeyboardListener implements KeyboardView.OnKeyboardActionListener
	{
		public void onKey(int primaryCode, int[] keyCodes)
		{
		}
		public void onPress(int primaryCode)
		{
		}
		public void onRelease(int primaryCode)
		{
		}

		public void onText(CharSequence text)
		{
			if (vinEditText == null || vinEditText.getText() == null)
				return;

			if (text.equals("DEL"))
			{
				Editable editable = vinEditText.getText();
				int charCount = editable.length();
				if( charCount > 0 )
					editable.delete(charCount - 1, charCount);
			}
			else if( vinEditText.getText().length() < 17 )
			{
				vinEditText.getText().append(text);
				checkVin();
			}
		}

		public void swipeDown()
		{
		}
		public void swipeLeft() {}

		public void swipeRight() {}

		public void swipeUp() {}
	};

	@Override
	protected void onResume()
	{
		super.onResume();

		RadioGroup radioGroup = findViewById(R.id.trade_purchase_selector);
		// In auction mode or with basic inventory the trade/purchase choice is hidden and the
		// stored preference is left untouched.
		if(dealerHelper.isAuctionModeOn() || dealerHelper.isAnyDealerBasicInventory())
		{
			radioGroup.setVisibility(View.GONE);
		}
		else
		{
			radioGroup.setVisibility(View.VISIBLE);
			String appraisalTypeStr = mPreferences.getString("sync.appraisal_type", null);
			// A missing preference defaults to "Trade" and is saved; any value other than "Trade"
			// or "Purchase" leaves both radios as they are.
			if (appraisalTypeStr == null) {
				mPreferences.edit().putString("sync.appraisal_type", "Trade").apply();
				trade_radio.setChecked(true);
			} else if (appraisalTypeStr.equals("Purchase")) {
				purchase_radio.setChecked(true);
			} else if (appraisalTypeStr.equals("Trade")) {
				trade_radio.setChecked(true);
			}
		}

		// The clipboard read is posted to a later main-thread message instead of running inside
		// onResume, and it repeats on every resume so the paste button reflects the current clip.
		new Handler().postDelayed(new Runnable()
		{
			@Override public void run()
			{
				getVINFromClipBoard();
			}
		}, 1);
	}

	public void getVINFromClipBoard()
	{
		String clipBoardText = readFromClipboard();
		if (clipBoardText != null && StringPatternUtils.VIN_PARTIAL_PATTERN.matcher(clipBoardText).matches())
		{
			// Whitespace is stripped only after the pattern match, so the pattern sees the raw
			// clip; the result is uppercased before display and paste.
			clipBoardText = clipBoardText.replaceAll("\\s+","");
			partial = clipBoardText.toUpperCase();
			pasteButton.setText(String.format("%s %s", getString(R.string.paste), partial));
			pasteButton.setEnabled(true);
		}
		else
		{
			// On no match partial keeps whatever it held before, but the button is disabled so
			// that value cannot be pasted.
			pasteButton.setText(String.format("%s %s", getString(R.string.paste), getString(R.string.na)));
			pasteButton.setEnabled(false);
		}
	}

	/**
	 * Returns the first item's text only when the primary clip is plain text or HTML, otherwise
	 * null. String.valueOf turns a null item text into the string "null", which then goes through
	 * the VIN pattern like any other text.
	 */
	public String readFromClipboard()
	{
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if (!clipboard.hasPrimaryClip())
		{
			return null;
		}

		ClipDescription clipDescription = clipboard.getPrimaryClipDescription();
		ClipData clipData = clipboard.getPrimaryClip();

		if(clipData == null || clipDescription == null)
		{
			return null;
		}

		if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) ||
				clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))
		{
			return String.valueOf(clipData.getItemAt(0).getText());
		}
		return null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Closes an invalid-VIN alert still showing from checkVin when the activity is destroyed.
		if( dialog != null )
			dialog.dismiss();
	}

	/**
	 * Input shorter or longer than 17 characters is ignored; a 17-character entry is uppercased
	 * before the standards check, so lower-case typing or pasting still validates.
	 */
	private void checkVin()
	{
		String vin = Utils.getEditTextString(vinEditText);		
		if( vin.length() == 17 )
		{
			vin = vin.toUpperCase();
			if(DTVinScannerUtils.isVinStandardsMet(vin))
				addVin(vin);			
			else
			{
				// Each failed check replaces the dialog field with a new alert; it cannot be
				// cancelled, so only OK closes it, and the entered VIN stays in the field.
				dialog = Alerts.getCustomAlert(context);
				dialog.setCancelable(false);
				TextView title = dialog.findViewById(R.id.alert_text);
				title.setText(R.string.invalid_vin);
				dialog.findViewById(R.id.custom_alert_negative_btn).setVisibility(View.GONE);
				((Button)dialog.findViewById(R.id.custom_alert_positive_btn)).setText(R.string.ok);
				dialog.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						dialog.dismiss();
					}
				});
			}	
		}		
	}

	private void addVin(String vin)
	{
		Intent intent = new Intent();
		intent.putExtra(EXTRA_VIN, vin);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void handleBackPressed()
	{
		// Back goes to the main activity through startMainActivity, and no RESULT_OK intent is set
		// on this path.
		startMainActivity();
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}

	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}

	/**
	 * Only the newly checked button writes the preference, so the uncheck event of the other radio
	 * changes nothing; the key is the one onResume reads.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();
		// Check which radio button was clicked
		switch(view.getId()) {
			case R.id.radio_trade:
				if (checked) {
					mPreferences.edit().putString("sync.appraisal_type", "Trade").apply();
				}
				break;

			case R.id.radio_purchase:
				if (checked) {
					mPreferences.edit().putString("sync.appraisal_type", "Purchase").apply();
				}
				break;
		}
	}
}
