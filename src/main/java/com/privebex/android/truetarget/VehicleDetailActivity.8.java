package com.privebex.android.truetarget;

import DTVinScanner.DTVinScannerUtils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.IOUtils;
import com.privebex.android.helper.LoadingDialog;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.StringPatternUtils;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.dialog.OnChangeListener;
import com.privebex.android.truetarget.domain.AppraisalTransition;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.EstimateReconSummary;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.MoveAppraisalToInventoryResult;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.domain.output.OutputVehicle;
import com.privebex.android.truetarget.task.GetConditionReportPDFTask;
import com.privebex.android.truetarget.task.GetDisclosurePDFTask;
import com.privebex.android.truetarget.task.MoveAppraisalTask;
import com.privebex.android.truetarget.task.ReconEstimateSummaryTask;
import com.privebex.android.truetarget.task.RequestAppraisalCentralRecommendationTask;
import com.privebex.android.truetarget.task.SavePDFTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.truetarget.web.WebService;
import com.privebex.android.truetarget.web.WebServiceResponse;

import java.io.File;
import java.util.ArrayList;

public class VehicleDetailActivity extends OnlineActivity {
  private enum NextStep {
    NONE, START_CAR_PROOF_ACTIVITY
  }

  enum NUMBER_ENTRY_TYPE {
    ADVERTISED_PRICE, MILEAGE, RETAIL_PRICE
  }

  private Vehicle vehicle;
  private AppraisalVehicle appraisalVehicle;
  private InventoryVehicle inventoryVehicle;
  private UserPermissionHelper userPermissionHelper;
  private ViewHolder ui;
  private Context context;
  private ProgressDialog loadingDialog;
  private OnChangeListener emailListener;
  private LoadingDialog loading;
  private Button transferInventoryButton;
  private Button bookout_button;
  private Button viewDocumentsSection;
  private Button email_section;
  private boolean isAppraisal;

  private SharedPreferences oneTimeHintPrefs;
  private SharedPreferences preferences;
  AlertDialog alertDialog;
  private static String pdfTitle;

  /**
   * Vehicle Won
   * 
   */

  private void initVehicleWonTask() {
    final AppraisalTransition transition = new AppraisalTransition(getTrueTargetApp().getCurrentAppraisal());

    String fVin = StringFormatHelper.formatVIN(transition.getVin().toUpperCase());
    String vin = transition.getVin();
    String stock = null;

    // Stock number is the last 8 characters of the VIN, e.g. a 17-character VIN gives substring(9,
    // 17). It stays null when the VIN is shorter than 8 or fails the VIN standards, and then the
    // stock check below is skipped.
    if ((vin.isEmpty() || DTVinScannerUtils.isVinStandardsMet(vin.toUpperCase())) && vin.length() >= 8) {
      // last 8 characters only for Stock Number
      stock = vin.substring(vin.toUpperCase().length() - 8, vin.toUpperCase().length());
    }

    transition.setStockNumber(stock);

    boolean flag = true;
    String ex = "";

    result: {

      // Validation runs on the formatted, upper-cased VIN, while the stock number above is cut
      // from the raw VIN.
      if (fVin.length() <= 0 || !DTVinScannerUtils.isVinStandardsMet(fVin.toUpperCase())) {
        ex = ex.concat(" VIN");
        flag = false;
      }

      if (stock != null) {
        if (stock.length() <= 0 || !StringPatternUtils.isStockValid(stock.toUpperCase())) {
          // Field names are joined into one message suffix, so if both fail the alert reads the
          // prefix followed by " VIN, Stock#".
          ex = ex.concat(ex.isEmpty() ? " Stock#" : ", Stock#");
          flag = false;
        }
      }

      break result;
    }

    if (flag == false) {
      Alerts.showAlert(this.getString(R.string.invalid_input_alert_title), this.getString(R.string.invalid_input_alert_message_prefix) + ex, this);
    } else {

      new MoveAppraisalTask() {

        @Override
        protected void onPreExecute() {
          super.onPreExecute();
          loading.showDialog();
        }

        @Override
        protected void onPostExecute(MoveAppraisalToInventoryResult result) {
          super.onPostExecute(result);
          loading.dismissDialog();
          if (result != null) {
            // Duplicate stock is checked before duplicate VIN, so only one error is shown. Neither
            // case touches the current vehicle or the sync state.
            if (result.isDuplicateStock()) {
              Alerts.showErrorAlert(result.getDuplicateStockMessage(), VehicleDetailActivity.this);
              return;
            } else if (result.isDuplicateVin()) {
              Alerts.showErrorAlert(result.getDuplicateVinMessage(), VehicleDetailActivity.this);
              return;
            } else {
              InventoryVehicle inventoryVehicle = result.getInventoryVehicle();

              // carry the appraisal's details over to the new inventory vehicle
              inventoryVehicle.setCondition(transition.getCondition());
              inventoryVehicle.setMake(transition.getAppraisal().getMake());
              inventoryVehicle.setCountryAbbrev(transition.getAppraisal().getCountryAbbrev());
              inventoryVehicle.setOdometerLabelType(transition.getAppraisal().getOdometerLabelType());

              // The new inventory vehicle becomes the app's current vehicle before the screen
              // moves on to inventory.
              getTrueTargetApp().setCurrentVehicle(inventoryVehicle);

              // Both appraisal sync timestamps are reset to 0 once the appraisal has moved to
              // inventory.
              preferences.edit().putLong("appraisals.sync_date", 0L).putLong("appraisals.sync_date_server", 0L).apply();

              initMoveToInventory();
            }
          } else {
            Alerts.showErrorAlert("Could not move Appraisal to Inventory", VehicleDetailActivity.this);
          }
        }

        @Override
        protected void onCancelled() {
          super.onCancelled();
          loading.dismissDialog();
          // A cancelled move returns RESULT_CANCELED to the caller and closes this screen.
          Intent intent = new Intent();
          setResult(RESULT_CANCELED, intent);
          finish();
        }

      }.call(transition);

      Log.i("VehicleDetailActivity", "Moving vehicle to inventory.");
    }
  }

  // reopens the detail screen for the current vehicle and closes this one
  private void switchFromAppraisalToInventoryVDP() {
    Intent intent = new Intent(this, VehicleDetailActivity.class);
    startActivityForResult(intent, 23);
    finish();
  }

  @Override
  public void onCustomBackPressed() {
    if (isBackFromInventory())
      startListActivity(InventoryActivity.class);
    else if (isBackFromAppraisal())
      startListActivity(AppraisalListActivity.class);
    else
      super.onCustomBackPressed();
  }

  private void startListActivity(Class<?> clazz) {
    Intent intent = new Intent(getApplicationContext(), clazz);
    // The start goes through the application context, which needs FLAG_ACTIVITY_NEW_TASK.
    // CLEAR_TOP returns to an existing list instance instead of stacking a new one.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    getApplicationContext().startActivity(intent);
  }

  private boolean isBackFromInventory() {
    // && binds tighter than ||. This is true for an inventory vehicle opened after creating an
    // appraisal, or for an inventory vehicle started for a result by AppraisalListActivity.
    return !isAppraisal && getIntent().getBooleanExtra("from_appraisal_creation", false)
        || (getCallingActivity() != null && !isAppraisal && getCallingActivity().getShortClassName().equals(".AppraisalListActivity"));
  }

  private boolean isBackFromAppraisal() {
    return isAppraisal && getIntent().getBooleanExtra("from_appraisal_creation", false);
  }

  @Override
  public boolean enableHomeIconActionBack() {
    return true;
  }

  private void initViewDocuments() {
    // Documents are offered only for appraisals of Canadian dealers. Network is checked on every
    // click, not when the button is set up.
    if (isAppraisal && ((TrueTargetApplication) getApplicationContext()).isCanadianDealer()) {
      viewDocumentsSection.setVisibility(View.VISIBLE);
      viewDocumentsSection.setOnClickListener(view -> {
        if (!isNetworkConnectedAndNotify()) return;
        getDisclosurePDF();
      });
    } else {
      viewDocumentsSection.setVisibility(View.GONE);
    }
  }

  /**
   * Email Section
   */
  private void initEmailSend() {

    // --Hide Email sending
    if(!((TrueTargetApplication) getApplicationContext()).isCanadianDealer()){
      email_section.setVisibility(View.VISIBLE);
    email_section.setClickable(true);
    email_section.setOnClickListener(view -> {
      if (isNetworkConnectedAndNotify()) sendEmail();
    });
    }else{
      email_section.setVisibility(View.GONE);
    } 
  }

  private void sendEmail() {
    // Read once here so the listener sees the same dealer flag whether it runs now or after the
    // media sync.
    boolean isEnabledPriceDealer = dealerHelper.isBasicInventoryEnabledForDealer(vehicle.getDealerEid());

    loadingDialog = new ProgressDialog(this);
    // The progress dialog cannot be dismissed by the user. Only onChange closes it, just before
    // the chooser opens.
    loadingDialog.setCancelable(false);
    loadingDialog.setCanceledOnTouchOutside(false);
    loadingDialog.setMessage(getString(R.string.build_email));
    loadingDialog.show();

    emailListener = new OnChangeListener() {

      @Override
      public void onChange() {
        OutputVehicle outputVehicle = new OutputVehicle(vehicle);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.email_subject_line_format), vehicle.getTitle()));
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(outputVehicle.toSimpleHtml(VehicleDetailActivity.this,
            userPermissionHelper.userCanAccessAppraisalAdvanced(),isEnabledPriceDealer)));

        // The full HTML is attached only when external storage is available. The body text is
        // always included.
        if (IOUtils.isSdAvailable()) {
          File file = new File(TrueTargetApplication.getExternalStorageDirectory(), "appraisal.html");
          IOUtils.writeToFile(outputVehicle.toHtml(VehicleDetailActivity.this, userPermissionHelper.userCanAccessAppraisalAdvanced(),isEnabledPriceDealer), file);
          intent.putExtra(Intent.EXTRA_STREAM,
              FileProvider.getUriForFile(VehicleDetailActivity.this.context, "com.privebex.android.helper.DSFileProvider", file));
        }
        loadingDialog.dismiss();
        loadingDialog = null;
        startActivity(Intent.createChooser(intent, getString(R.string.send_message)));

      }
    };
 
    // With exactly one media item, media is synced first and the listener is kept so it can run
    // later. Otherwise the email is built at once and the listener is cleared.
    if (vehicle.getMediaList() != null && vehicle.getMediaList().size() == 1) {
      syncMedia(false);

    } else {

      emailListener.onChange();
      emailListener = null;
          
    }
  }

  /**
   * Init Transfer Button
   */
  private void initTransferInventory() {

    transferInventoryButton = ui.getButton(R.id.transferInventoryButton);
    enableTransferInventory();
  }

  private void enableTransferInventory() {
    boolean enbState = true;
    enbState = dealerHelper.hasTransferEnabledOnDealer(dealerHelper.getDealer(vehicle.getDealerEid())) && getUser().canTransferInventory();

    // The button is visible only for inventory vehicles, and only when both the dealer has
    // transfer enabled and the user may transfer.
    if (!isAppraisal && getUser().canTransferInventory() && enbState) {
      transferInventoryButton.setVisibility(View.VISIBLE);
      transferInventoryButton.setClickable(true);
    } else {
      transferInventoryButton.setVisibility(View.GONE);
      transferInventoryButton.setClickable(false);
    }
  }

  public void onTransferButtonClick(View v) {
    if (isNetworkConnectedAndNotify()) {
      // Clicking is disabled before the launch so repeated taps cannot open the transfer screen
      // twice.
      transferInventoryButton.setClickable(false);
      Intent intent = new Intent(this, TransferInventoryActivity.class);
      intent.putExtra(TransferInventoryActivity.INVENTORY_VEHICLE_VALUE, vehicle);
      startActivityForResult(intent, 50);
      overridePendingTransition(R.anim.slide_in_bottom, R.anim.stationary);
    }
  }

  /**
   * Bookout Section
   */

  private void displayBookout(final ArrayList<String> available_books) {
    int interactivity = 0;

    // Only valuations whose booked flag is exactly "1" are counted. For example, 2 booked out of 3
    // sources gives "(2/3)".
    for (String available_book : available_books) {
      Valuation book = vehicle.getValuation(available_book);
      if (book != null && book.getBooked() != null && book.getBooked().equals("1"))
        interactivity++;
    }

    bookout_button.setBackgroundResource(R.drawable.button_bg_selector);
    bookout_button.setTextColor(Utils.getColor(context, R.color.white));
    bookout_button.setText(getString(R.string.bookout_title) + " (" + interactivity + "/" + available_books.size() + ")");


    bookout_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no sources the label reads "(0/0)" and a click does nothing.
        if (!available_books.isEmpty()) {
          Intent intent = new Intent(VehicleDetailActivity.this, BookoutActivity.class);
          intent.putStringArrayListExtra("available_sources", available_books);
          startActivityForResult(intent, 12);
        }
      }
    });
  }


  /*
   * PDF section
   */

  public void getDisclosurePDF() {
    new GetDisclosurePDFTask() {

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        loading.showDialog();
      }

      @Override
      protected void onPostExecute(WebServiceResponse response) {
        super.onPostExecute(response);

        saveAndLaunchPDFActivity(response);

    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      loading.dismissDialog();
    }
  }.call(vehicle);
}


public void getConditionReportPDF(Boolean isFullReport) {
  new GetConditionReportPDFTask() {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      loading.showDialog();
    }

    @Override
    protected void onPostExecute(WebServiceResponse response) {
      super.onPostExecute(response);

      saveAndLaunchPDFActivity(response);

    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      loading.dismissDialog();
    }
  }.call(vehicle.getEid(), isFullReport);
}


/**
 * This task's onPostExecute is the only place that closes the loading dialog opened by the PDF
 * fetch tasks. Their onPostExecute leaves it showing, so it stays up through both the download and
 * the save.
 */
private void saveAndLaunchPDFActivity(WebServiceResponse response) {

  new SavePDFTask() {

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      // Dismissed before branching, so the dialog closes whether or not the PDF could be saved.
      loading.dismissDialog();
      if (result) {


        Intent intent = new Intent(VehicleDetailActivity.this, PDFViewActivity.class);
        intent.putExtra("pdffile", "report.pdf");
        intent.putExtra("title", pdfTitle);
        startActivity(intent);

      } else {

        Alerts.showErrorAlert(getString(R.string.unable_to_view_pdf_file), VehicleDetailActivity.this);
      }
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      loading.dismissDialog();
    }
  }.call(response);
}

	public boolean userCanViewReconEstimate() {
	  return userPermissionHelper.userCanViewReconEstimate();
  }
	
	public void syncReconEstimateSummary() {
    if (isAppraisal && userPermissionHelper.userCanViewReconEstimate()) {
      // The stored sync date is cleared before the fetch starts. The task runs only for appraisals
      // when the user may view recon estimates.
      appraisalVehicle.setEstimateReconSummarySyncDate(null);

      new ReconEstimateSummaryTask() {

      	@Override
      	protected void onPreExecute() {
      		super.onPreExecute();
      		startProgressIndicator(R.id.offer_module);
      	}
      	
      	@Override
      	protected void onPostExecute(EstimateReconSummary estimateReconSummary) {
      		super.onPostExecute(estimateReconSummary);
      		refreshVehicleOffer();
      		// The offer module spinner is stopped on both completion and cancel, so it never stays
      		// running.
      		stopProgressIndicator(R.id.offer_module);
      	}
      	
      	@Override
      	protected void onCancelled() {
      		super.onCancelled();
      		stopProgressIndicator(R.id.offer_module);
      	}
      	
      }.call(appraisalVehicle);
    }
	}

  /*
   * Shows a hint once; dismissing it stores the flag under the given key
   */
  private void showOneTimeAlert(String message, final String preferenceKey) {
    // A hint is shown only while its key is unset. The key is written only when OK is pressed, and
    // a null or empty key is never stored, so that hint keeps reappearing.
    boolean hasShownHint = oneTimeHintPrefs.getBoolean(preferenceKey, false);
    if (!hasShownHint) {
      alertDialog = Alerts.getCustomAlert(context);
      alertDialog.setCancelable(false);
      alertDialog.setCanceledOnTouchOutside(false);
      alertDialog.findViewById(R.id.custom_alert_negative_btn).setVisibility(View.GONE);
      TextView alertTextView = (TextView) alertDialog.findViewById(R.id.alert_text);
      alertTextView.setText(message);
      Button positiveButton = (Button) alertDialog.findViewById(R.id.custom_alert_positive_btn);
      positiveButton.setText(R.string.ok);
      positiveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          alertDialog.dismiss();
          if (preferenceKey != null && !preferenceKey.isEmpty()) {
            oneTimeHintPrefs.edit().putBoolean(preferenceKey, true).apply();
          }
        }
      });
    }
  }

  private void showMissingItemsAlert() {
    String message = getString(R.string.appraisal_central_missing_items_notice) + "\n\n"
        + getString(R.string.appraisal_central_missing_items_instructions);
    showOneTimeAlert(message, "APPRAISAL_CENTRAL_MISSING_ITEMS_ONE_TIME_ALERT_KEY");
  }

  private void showIneligibilityAlert() {
    String message = getString(R.string.appraisal_central_ineligible_notice) + "\n\n"
        + getString(R.string.appraisal_central_ineligible_instructions);
    showOneTimeAlert(message, "APPRAISAL_CENTRAL_INELIGIBLITY_ONE_TIME_ALERT_KEY");
  }

	public void appraisalCentralSendButtonClick(final View view) {
		requestRecommendation(appraisalVehicle,(Button)view);
  }

  private String getCustomCookie(String backendUserEid) {
    SharedPreferences preferences = Prefs.get(context);
    String output = "mfa_token=" + preferences.getString("account.id.token", null);
    String dealerEid = preferences.getString("account.environment", null);
    String Token = WebService.getInstance(context).getSessionCookie().value();
    String temp = "";
    if (dealerEid != null) {
      switch (dealerEid.toLowerCase()) {
        case "cae":
          temp = "admin_session_cae";
          break;
        case "qae":
          temp = "admin_session_qae";
          break;
        case "saws":
          temp = "admin_session_stage";
          break;
        case "":
          temp = "admin_session_production";
          break;
        default:
          temp = "admin_session_engineering";
          break;
      }
    }
    output += ";" + temp + "=dealer_eid&" + backendUserEid + "&backend_user_eid&&" + Token + ";";
    return output;
  }

  public void requestRecommendation(AppraisalVehicle appraisalVehicle, Button sendButton) {
    new RequestAppraisalCentralRecommendationTask() {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        // The send button stays disabled while the request is pending. It is re-enabled on failure
        // or cancel, but stays disabled after success while the status is updated.
        sendButton.setClickable(false);
        sendButton.setText(R.string.sending);
      }

      @Override
      protected void onPostExecute(Boolean wasSuccessful) {
        super.onPostExecute(wasSuccessful);
        if (wasSuccessful) {
          updateAppraisalCentralStatus(appraisalVehicle);
        } else {
          Alerts.showErrorAlert(getString(R.string.unable_to_request_appraisal_alert_message), VehicleDetailActivity.this);
          sendButton.setClickable(true);
          sendButton.setText(R.string.send);
        }
      }

      @Override
      protected void onCancelled() {
        super.onCancelled();
        sendButton.setClickable(true);
        sendButton.setText(R.string.send);
      }
    }.call(appraisalVehicle);
  }
}
