/*
 * Shows the signed-in user's settings as a list of Option rows, grouped by SettingsAdapter
 * sections inside one MergeAdapter that onResume rebuilds each time. A row click calls that
 * Option's execute, which toggles a value, opens a dialog, or starts a picker activity with
 * request code 27, 28 or 29; onActivityResult then writes the returned label back. Most values
 * live in a per-user SharedPreferences file, and most keys also carry the user's eid. Sync
 * bookkeeping such as last-sync dates lives in the shared Prefs preferences instead. Changing a
 * sync-relevant setting zeroes those dates and calls checkAndSyncStatus so the next sync starts
 * from scratch.
 */
package com.privebex.android.truetarget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.DeviceInfoHelper;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.adapter.SettingsAdapter;
import com.privebex.android.truetarget.domain.Option;
import com.privebex.android.truetarget.domain.Region;
import com.privebex.android.truetarget.domain.ReorderValuationBookSourcesList;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.domain.carfax.CarfaxAuth;
import com.privebex.android.truetarget.manager.AuthorizationManagerCarfax;
import com.privebex.android.truetarget.task.ZipValidationTask;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsActivity extends OnlineListActivity {

  /**
   * Values stored in the appraisal age-limit pref: 0 means today, 1 yesterday and -1 older than 30
   * days. Any other number is a day count shown with the "last x days" format.
   */
  public static final int AgeLimitToday = 0;
  public static final int AgeLimitYesterday = 1;
  public static final int AgeLimitOlderThan30Days = -1;
  public static final String TAG = "SettingsActivity";
  /**
   * Set to this activity in onCreate; the inner option classes and the alert dialogs use it as
   * their Context.
   */
  private Context context;
  /**
   * Holds the unlocked dealers loaded by Dealer.execute. onActivityResult code 29 reads it back to
   * turn the picked names into eids.
   */
  private List<com.privebex.android.truetarget.domain.Dealer> dealerList;
  /**
   * Holds the alert shown last. Each handler replaces it, so the button listeners dismiss
   * whichever alert was created most recently.
   */
  private AlertDialog dialog;
  protected UserPermissionHelper userPermissionHelper;
  /**
   * Per-user settings file named "SettingsActivity" plus the user's eid. Reset to default clears
   * the whole file.
   */
  private SharedPreferences settingPrefs;
  /**
   * Shared preferences from the Prefs helper; the sync timestamps and the force-sync flag are
   * written here.
   */
  private SharedPreferences prefs;
  private TrueTargetApplication app;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings);
    context = this;
    Toolbar myToolbar = (Toolbar) findViewById(R.id.custom_toolbar);
    setSupportActionBar(myToolbar);
    enableActionBarHomeMenu();
    // Giving each user their own file keeps one user's settings apart from another's on the same
    // device.
    String prefKey = "SettingsActivity" + getUser_2().getEid();
    settingPrefs = getSharedPreferences(prefKey, Context.MODE_PRIVATE);
    prefs = new Prefs(this).getPreferences();
    this.app = (TrueTargetApplication) getApplication();
    // dealerHelper is inherited from the base class and must already be set up by super.onCreate,
    // since it is used here.
    userPermissionHelper = new UserPermissionHelper(((TrueTargetApplication) getApplication()).getUser_2(), null, dealerHelper.getNewAppraisalDealer());
  }

  @Override
  protected View inflateBinding(LayoutInflater inflater) {
    return inflater.inflate(R.layout.settings, null);
  }

  @Override
  protected void postCarfaxLogin(CarfaxAuth carfaxAuth) {
    // Refreshing makes CarfaxV2Option.getValue run again, so the row label switches from log-in to
    // sign-out text.
    super.postCarfaxLogin(carfaxAuth);
    refreshList();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The list is rebuilt on each resume, so rows that depend on permissions, dealers or the
    // debuggable flag appear or vanish after returning from other screens. VehicleDetailActivity
    // is re-enabled here because CarfaxV2Option.execute disables it before starting login.
    setListAdapter(buildMainList());
    ComponentName componentName = new ComponentName(context, VehicleDetailActivity.class);
    Utils.setComponentEnabled(context, componentName, true);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    int age_limit;
    String age_limit_key = "";
    // Request codes come from AppraisalsAge (27), RegionOption (28) and Dealer (29); pickers
    // return display labels, not stored values.
    switch (requestCode) {
      case 27:
        if (resultCode == RESULT_OK && data.getStringExtra("SELECTED_LIST_ITEM") != null) {
          // The label is mapped back to the stored int, for example the today string gives 0 and a
          // "last x days" label gives its digits. The appraisal sync is then reset so the new
          // window applies.
          age_limit = getAgeDaysNumber(this, data.getStringExtra("SELECTED_LIST_ITEM"));
          // This is the same key AppraisalsAge reads, so its row label shows the new choice after
          // refreshList.
          age_limit_key = "syn.appraisals_age_limit" + getUser_2().getEid();
          settingPrefs.edit().putInt(age_limit_key, age_limit).apply();
          resetAppraisalsSync(prefs);
          refreshList();
        }
        break;
      case 28:
        if (resultCode == RESULT_OK && data.getStringExtra("SELECTED_LIST_ITEM") != null) {
          // The region label itself is stored, not an index; RegionOption.getValue returns it
          // unchanged.
          String auctionNetRegionKey = "auction_net.region" + getUser_2().getEid();
          String auctionNetRegionValue = data.getStringExtra("SELECTED_LIST_ITEM");
          settingPrefs.edit().putString(auctionNetRegionKey, auctionNetRegionValue).apply();
          refreshList();
        }
        break;
      case 29:
        if (resultCode == RESULT_OK && data.getStringArrayListExtra(getString(R.string.selected_dealers)) != null) {

          String syncDealersKey = "sync.dealers" + getUser_2().getEid();
          ArrayList<String> selectedDealers = data.getStringArrayListExtra(getString(R.string.selected_dealers));
          ArrayList<String> selectedDealersName = new ArrayList<String>();
          // The picker returns dealer names, but the pref stores eids, so each name is matched
          // back through dealerList. dealerList is filled by Dealer.execute before the picker
          // opens, or again here if the activity was recreated, and locked dealers are skipped.
          // Two dealers with the same name both match.
          if (dealerList == null) {
            dealerList = getDealers();
          }
          for (com.privebex.android.truetarget.domain.Dealer d : dealerList) {
            if (selectedDealers.contains(d.getName()) && !d.isLocked()) {
              selectedDealersName.add(d.getEid());
            }
          }
          // Eids are joined with commas, so picking dealers with eids a and b stores "a,b".
          // Picking none stores an empty string, which differs from a null saved value, so it is
          // still written.
          String dealerEids = TextUtils.join(",", selectedDealersName);
          String savedDealerEids = settingPrefs.getString(syncDealersKey, null);
          // Only a real change zeroes both the appraisal and the inventory sync dates. Unlike
          // resetAppraisalsSync, this sets no force flag and does not call checkAndSyncStatus.
          if (!dealerEids.equals(savedDealerEids)) {
            settingPrefs.edit().putString(syncDealersKey, dealerEids).apply();
            prefs.edit()
                .putLong("appraisals.sync_date", 0L)
                .putLong("appraisals.sync_date_server", 0L)
                    // Reset inventory sync as well when sync dealers change
                .putLong("inventory.sync_date", 0L)
                .putLong("inventory.sync_date_server", 0L)
                .apply();
          }
          // An empty setting means no dealer is chosen for new appraisals and is left as it is.
          // The master view eid is also kept. Any other chosen dealer that is no longer synced is
          // replaced by the first selected dealer.
          String savedNewAppraisalDealer = dealerHelper.getNewAppraisalDealerSetting();
          if (!savedNewAppraisalDealer.isEmpty()) {
            if (!savedNewAppraisalDealer.equals(getString(R.string.master_view_eid)) && !selectedDealersName.contains(savedNewAppraisalDealer)) {
              new DealerHelper(this).autoSelectFirstSelectedDealer();
            }
          }
          refreshList();
        }
        break;
    }
  }

  /**
   * Only tells the adapter its data changed so rows redraw; the sections themselves are rebuilt
   * only in onResume. The cast relies on the adapter set by buildMainList.
   */
  private void refreshList() {
    ((MergeAdapter) getListAdapter()).notifyDataSetChanged();
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    ((Option<?>) l.getAdapter().getItem(position)).execute();
  }

  /**
   * Adds sections in display order, with blank header views between groups and the footer last.
   * Several sections appear only when dealer permissions, device features or the debuggable flag
   * allow them.
   */
  private ListAdapter buildMainList() {
    MergeAdapter adapter = new MergeAdapter();
    User u = getUser_2();
    // With no signed-in user the list stays empty.
    if (u == null)
      return adapter;

    adapter.addView(buildBlankHeaderView());

    Option<?>[] accountOptions = {
        new Option<Void>(Void.class, getResources().getString(R.string.sign_out) + u.getUsername()) {
          @Override
          public void execute() {
            // The alert cannot be cancelled, so the user must answer yes or no.
            dialog = Alerts.getCustomAlert(context);
            dialog.setCancelable(false);
            ((TextView) dialog.findViewById(R.id.alert_text)).setText(getString(R.string.logout));
            ((Button) dialog.findViewById(R.id.custom_alert_positive_btn)).setText(getString(R.string.yes));
            dialog.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                dialog.dismiss();
                // The progress bar is shown before logout and dismissed right after app.logout
                // returns.
                showLogoutProgressBar();
                app.logout(null);
                dismissLogoutProgressBar();
              }
            });
            ((Button) dialog.findViewById(R.id.custom_alert_negative_btn)).setText(getString(R.string.no));
            dialog.findViewById(R.id.custom_alert_negative_btn).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                dialog.dismiss();
              }
            });
          }

        }

    };
    adapter.addAdapter(new SettingsAdapter(this, accountOptions));
    adapter.addView(buildBlankHeaderView());
    // This key backs the save-to-device checkbox below, which defaults to false.
    String syncPhotoOnlyOnWifiPref = "save.images_to_device" + getUser_2().getEid();
    String syncDealersKey = "sync.dealers" + getUser_2().getEid();

    final Option<?>[] syncOptions = {
        new Option<Boolean>(Boolean.class, getString(R.string.upload_on_wifi)) {

          // Photo upload toggle stored per user; getValue returns true when it has never been set.
          String syncPhotoPref = "sync.photos_web" + getUser_2().getEid();
          @Override
          public Boolean getValue() {
            return settingPrefs.getBoolean(syncPhotoPref, true);
          }

          @Override
          public void setValue(Boolean value) {
            settingPrefs.edit().putBoolean(syncPhotoPref, value).apply();
            // Starting the upload service right after the write lets the new photo-upload rule
            // take effect at once.
            startUploadServiceIfRequired();
          }
        },
        new CheckBoxOption(getResources().getString(R.string.save_to_device),
            syncPhotoOnlyOnWifiPref, false),
        new Dealer(getResources().getString(R.string.dealer_sync),
            syncDealersKey,
            Prefs.DEFAULT_SYNC_DEALERS)
    };
    adapter.addAdapter(new SettingsAdapter(this, syncOptions));

    final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    // The vibrate-on-photo checkbox is offered only on devices that report a vibrator.
    if (vibrator != null && vibrator.hasVibrator()) {
      String vibrateOnCameraPref = "vibrate.when.take.photo" + getUser_2().getEid();

      final Option<?>[] photoOptions = {
          new CheckBoxOption(getResources().getString(R.string.vibrate_on_take_photo),
              vibrateOnCameraPref, true)
      };
      adapter.addAdapter(new SettingsAdapter(this, photoOptions));
    }
    if (dealerHelper.canViewInventoryIcon(this, null)) {
      // FilterOptionSetting.setValue compares against these exact texts, so any change here must
      // also change it.
      String[] itemFilter = {"New Inventory", "Used Inventory", "New & Used Inventory"};
      String key = "settings.selected_filter" + getUser_2().getEid();
      final Option<?>[] filterOptions = {
          new FilterOptionSetting(getString(R.string.inventory), itemFilter, key, "New & Used Inventory")
      };
      adapter.addAdapter(new SettingsAdapter(this, filterOptions));
    }

    //Basic Inventory users are not authorized for this feature
    if (!dealerHelper.isAnyDealerBasicInventory()) {
      adapter.addView(buildBlankHeaderView());

      String syncAppraisalsPref = "sync.appraisals" + getUser_2().getEid();
      String syncAppraisalsAgePref = "syn.appraisals_age_limit" + getUser_2().getEid();
      // Choice order becomes picker order, and 30 is used when no age limit is stored.
      final Option<?>[] dataOptions = {
          new CheckBoxOption(getString(R.string.appraisals), syncAppraisalsPref, true),
          new AppraisalsAge(getString(R.string.age_limit), new int[]{AgeLimitToday, AgeLimitYesterday, 3, 10, 30, AgeLimitOlderThan30Days}, // ends with AgeLimitOlderThan30Days
              syncAppraisalsAgePref, 30)
      };
      adapter.addAdapter(new SettingsAdapter(this, dataOptions));
    }

    // Unlike the other keys, this one has no eid suffix and is written to the shared prefs by
    // Books.setValue.
    String booksPrefs = "sync.books";
    final Option<?>[] bookOptions = {
        new Books(getString(R.string.books), booksPrefs)
    };
    adapter.addAdapter(new SettingsAdapter(this, bookOptions));

    if (!dealerHelper.isAnyDealerBasicInventory()) {
      String showVehiclePerformence = "show.vehicle_performence" + getUser_2().getEid();
      final Option<?>[] vehiclePerformenceOptions = {
          new CheckBoxOption(getResources().getString(R.string.vehicle_performance),
              showVehiclePerformence, true)
      };
      adapter.addAdapter(new SettingsAdapter(this, vehiclePerformenceOptions));
    }

    adapter.addView(buildBlankHeaderView());
    // Inventory Group appears below this point

    if ((!dealerHelper.isAnyDealerBasicInventory()) &&
        dealerHelper.canViewInventoryIcon(this, null)) {

      String autoAddToInventory = "automatically.add.to.inventory" + getUser_2().getEid();
      final Option<?>[] inventoryOption = {
          new CheckBoxOption(getResources().getString(R.string.add_auction_to_inventory),
              autoAddToInventory, false)
      };
      adapter.addAdapter(new SettingsAdapter(this, inventoryOption));


      // Favorite auctions appear only for users with physical auction access when at least one
      // dealer has auctions.
      if(app.getUser_2().canAccessPhysicalAuction()&&dealerHelper.getDealersWithAuctions().size() > 0) {
        final Option<?>[] favAuct = {new FavoriteAuctions(getString(R.string.manage_favorite_auctions))};
        adapter.addAdapter(new SettingsAdapter(this, favAuct));
      }
      adapter.addView(buildBlankHeaderView());
    }

    // Region options are added for every user who reaches this point, with no permission check.
    adapter.addAdapter(new SettingsAdapter(this, getRegionOptions()));


    adapter.addView(buildBlankHeaderView());

    final String contactNumber = getString(R.string.support_contact_number);
    final SettingsActivity context = this;
    final Option<?>[] supportOptions = {
        new Option<Void>(Void.class, StringFormatHelper.formatPhoneNumber("%s.%s.%s", contactNumber)) {
          @Override
          public void execute() {
            dialog = Alerts.getCustomAlert((Context) context);
            ((TextView) dialog.findViewById(R.id.alert_text)).setText(StringFormatHelper.formatPhoneNumber("(%s) %s-%s", contactNumber));
            ((TextView) dialog.findViewById(R.id.alert_text)).setGravity(Gravity.CENTER);
            ((Button) dialog.findViewById(R.id.custom_alert_positive_btn)).setText(getString(R.string.call));
            dialog.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                dialog.dismiss();
                // ACTION_DIAL only fills in the dialer, so the user still has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + contactNumber));
                startActivity(intent);
                dialog.dismiss();
                refreshList();
              }
            });

            ((Button) dialog.findViewById(R.id.custom_alert_negative_btn)).setText(getString(R.string.cancel));
            dialog.findViewById(R.id.custom_alert_negative_btn).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                dialog.dismiss();
              }
            });
          }

        },
        new Option<Void>(Void.class, getString(R.string.email_support)) {

          @Override
          public void execute() {
            // Passes a support address and the app name string to the inherited sendEmail.
            sendEmail("help@vendor.example", getString(R.string.inventory_plus_mobile));
          }

        },
        new Option<Void>(Void.class, getString(R.string.privacy_notice)) {
          @Override
          public void execute() {
            Utils.launchPrivacyPolicy((Context) context);
          }
        }

    };
    adapter.addAdapter(new SettingsAdapter(this, supportOptions));

    // The web-response log toggle appears only in debuggable builds.
    if (app.isDebuggable()) {
      adapter.addView(buildBlankHeaderView());
      String webSettingPref = "show.web_response_log" + getUser_2().getEid();
      final Option<?>[] appOptions = {
          new CheckBoxOption(getResources().getString(R.string.web_response_log),
              webSettingPref, false)
      };
      adapter.addAdapter(new SettingsAdapter(this, appOptions));
    }

    adapter.addView(buildFooterView());

    return adapter;
  }

  /**
   * Builds the AuctionNet region picker, whose default is "Texas", and then the zip or postal code
   * entry. The login option is inserted between them only when the new integration flag is on. The
   * zip label reads Postal Code for Canadian dealers.
   */
  private Option<?>[] getRegionOptions() {
    String auctionNetRegionKey = "auction_net.region" + getUser_2().getEid();
    String zipcodeKey = "zipcode.region" + getUser_2().getEid();
    String zipLabel = getString(app.isCanadianDealer() ? R.string.Postal_Code : R.string.Zip_Code);

    List<Option<?>> aa = new ArrayList<>();
    aa.add(new RegionOption(getString(R.string.auction_net), Region.auctionNetRegionLabels(),auctionNetRegionKey, "Texas"));

    if (dealerHelper.isNewCarfaxIntegrationEnabled())
      aa.add(new CarfaxV2Option(getResources().getString(R.string.carfax)));

    aa.add( new ZipCode(zipLabel, zipcodeKey, Prefs.DEFAULT_ZIPCODE_REGION));

    return aa.toArray(new Option<?>[aa.size()]);
  }

  /**
   * Inflates a section spacer whose title is a single space, used only to separate groups.
   */
  private View buildBlankHeaderView() {
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.section_header_settings, null);
    if (layout != null) {
      TextView tvTitle = (TextView) layout.findViewById(R.id.sectionHeaderImg);
      tvTitle.setText(" ");
    }
    return layout;
  }

  private View buildFooterView() {
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.settings_footer, null);
    if (layout != null) {
      ((TextView) layout.findViewById(R.id.settings_footer_text)).setText(getCopyrightText(app));
      layout.findViewById(R.id.reset_default).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog = Alerts.getCustomAlert(context);
          ((TextView) dialog.findViewById(R.id.alert_text)).setText(getString(R.string.reset_to_default));
          ((Button) dialog.findViewById(R.id.custom_alert_positive_btn)).setText(getString(R.string.yes));
          dialog.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
              ReorderValuationBookSourcesList.setBooksToDefaultSetting(getSharedPreferences("BooksSelectionActivity", MODE_PRIVATE), getUser_2().getEid());
              settingPrefs.edit().clear().apply();
              refreshList();
              // The sliding menu is updated too, since it may depend on settings that were just
              // cleared.
              updateSlidingMenu();
            }
          });

          ((Button) dialog.findViewById(R.id.custom_alert_negative_btn)).setText(getString(R.string.no));
          dialog.findViewById(R.id.custom_alert_negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });
        }
      });

    }
    return layout;
  }

  @Override
  protected void postCarfaxLogout() {
    refreshList();
  }

  /**
   * Edits the per-user zip or postal code. Input goes through a local format check and then a
   * server lookup, and it is stored only once the lookup returns matches. Clearing the field
   * restores the default.
   */
  private class ZipCode extends Option<String> {
    private String pref;
    private String defvalue;

    public ZipCode(String title, String pref, String defvalue) {
      super(String.class, title);
      this.pref = pref;
      this.defvalue = defvalue;
    }

    @Override
    public void execute() {
      int dialogLayout;
      int editTextId;
      int maxLength;

      // Canadian dealers get a six-character text field; others get a five-character numeric
      // field, matching the lengths isGoodPostalCodeFormat requires.
      if (app.isCanadianDealer()) {
        dialogLayout = R.layout.postal_code_entry_dialog;
        editTextId = R.id.text_entry_dialog_value;
        maxLength = 6;
      } else {
        dialogLayout = R.layout.number_entry_dialog;
        editTextId = R.id.number_entry_dialog_value;
        maxLength = 5;
      }


      final Dialog zipcodeOptionsDialog = new Dialog(SettingsActivity.this);

      zipcodeOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      zipcodeOptionsDialog.setContentView(dialogLayout);

      final EditText etZipCode = (EditText) zipcodeOptionsDialog.findViewById(editTextId);
      Button buttonChange = (Button) zipcodeOptionsDialog.findViewById(R.id.save);
      Button buttonCancel = (Button) zipcodeOptionsDialog.findViewById(R.id.cancel);

      etZipCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
      buttonChange.setText(getResources().getString(R.string.change));

      etZipCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // Because && binds tighter than ||, this fires on an Enter key event or on the IME Done
          // action. When offline, the alert is shown and the dialog stays open.
          if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
              actionId == EditorInfo.IME_ACTION_DONE) {
            if (!isNetworkConnectedAndNotify()) {
              return true;
            }
            setValue(Utils.getEditTextString(etZipCode));
            zipcodeOptionsDialog.dismiss();
            // setValue validates asynchronously, so this refresh still shows the old value.
            // onPostExecute refreshes again after saving.
            refreshList();
            return true;
          }
          return false;
        }
      });

      buttonChange.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The button path goes straight to setValue without the network check the keyboard path
          // makes.
          setValue(Utils.getEditTextString(etZipCode));
          zipcodeOptionsDialog.dismiss();
          refreshList();
        }
      });
      buttonCancel.setText(getResources().getString(R.string.cancel));
      buttonCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          zipcodeOptionsDialog.dismiss();
        }
      });
      etZipCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus)
            zipcodeOptionsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
      });
      String s = getValue();
      // The default label is not a real code, so the field starts empty; other stored US values
      // are reformatted before being prefilled.
      if ((s != null) && s.equals(getString(R.string.default_))) {
        s = "";
      } else {
        if (!app.isCanadianDealer())
          s = StringFormatHelper.formatAlphaNumericString(s);
      }
      etZipCode.append(s);
      zipcodeOptionsDialog.show();
    }

    @Override
    public String getValue() {
      String value = settingPrefs.getString(pref, defvalue);
      // A null result means the pref is unset and the default is null. The row then reads default_
      // when the user has dealers, or unavailable when there are none.
      if (value == null) {
        if (hasDealers()) {
          value = getString(R.string.default_);
        } else {
          value = getString(R.string.unavailable);
        }
      }
      return value;
    }

    @Override
    public void setValue(String val) {
      // Blank input restores the default only when the user has dealers; otherwise nothing is
      // written. Non-blank input is checked in trimmed, upper-cased form before the server lookup.
      if (val != null && val.trim().length() >= 1) {
        if (!isGoodPostalCodeFormat(val.trim().toUpperCase())) {
          showInvalidZipAlert(val);
        } else
        {
          validateZip(val);
        }
      } else if (hasDealers()) {
        settingPrefs.edit().putString(pref, defvalue).apply();
      }
    }

    private boolean isGoodPostalCodeFormat(String s) {
      // US codes must be exactly five digits, so "12345" passes and "1234" fails. Canadian codes
      // must be six letters or digits, so "A1B2C3" passes but "A1B 2C3" fails because of the
      // space.
      String zipPattern = "(^([0-9]){5,5}$)";
      if (app.isCanadianDealer()) {
        zipPattern = "(^([a-zA-Z0-9]){6,6}$)";
      }
      Pattern p = Pattern.compile(zipPattern);
      Matcher m = p.matcher(s);
      if (m.matches()) {
        return true;
      }
      return false;
    }

    private void validateZip(final String zipCode) {
      // A progress dialog shows while the lookup runs. The code is saved only when the response
      // holds a non-empty "matches" list; a null response or no matches shows the invalid-code
      // alert.
      ZipValidationTask task = new ZipValidationTask() {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
          super.onPreExecute();
          progressDialog = new ProgressDialog(SettingsActivity.this);
          progressDialog.setMessage(getString(R.string.loading));
          progressDialog.show();
        }

        @Override
        protected void onPostExecute(JsonNode jsonNode) {
          ObjectMapper mapper = new ObjectMapper();
          try {
            List zip_codes = null;
            if (jsonNode != null) {
              if (jsonNode.has("matches")) {
                // The "matches" value is parsed as a JSON array into an ArrayList, and its size
                // alone decides validity.
                zip_codes = mapper.readValue(jsonNode.findValue("matches").toString(), ArrayList.class);
              }
              if (zip_codes != null && zip_codes.size() > 0) {
                settingPrefs.edit().putString(pref, zipCode).apply();
                refreshList();
              } else {
                showInvalidZipAlert(zipCode);
              }
            } else {
              showInvalidZipAlert(zipCode);
            }
            progressDialog.dismiss();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }

        @Override
        protected void onCancelled() {
          super.onCancelled();
          // Dismisses the progress dialog when the task is cancelled, so it does not stay on
          // screen.
          progressDialog.dismiss();
        }
      };
      task.call(zipCode);
    }
  }

  /**
   * Shows a one-button alert naming the rejected text and either "postal code" or "zip code"; the
   * negative button is hidden.
   */
  private void showInvalidZipAlert(String zipCode) {
    dialog = Alerts.getCustomAlert(context);
    Object[] zipCodeText;

    if (app.isCanadianDealer()) {
      zipCodeText = new Object[] {zipCode, getString(R.string.postal_code)};
    } else {
      zipCodeText = new Object[] {zipCode, getString(R.string.zip_code)};
    }

    String message = String.format(getString(R.string.x_is_not_a_valid_zip_code_format), zipCodeText);
    ((TextView) dialog.findViewById(R.id.alert_text)).setText(message);
    ((Button) dialog.findViewById(R.id.custom_alert_positive_btn)).setText(getString(R.string.ok));
    ((Button) dialog.findViewById(R.id.custom_alert_positive_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    ((Button) dialog.findViewById(R.id.custom_alert_negative_btn)).setVisibility(View.GONE);
  }

  /**
   * Lets the user choose how far back appraisals sync. Each int in dayChoice becomes a label, for
   * example 10 becomes the "last x days" text with 10. The label list goes to
   * ListSelectionActivity under request code 27, and onActivityResult stores the pick.
   */
  private class AppraisalsAge extends Option<String> {
    private int[] dayChoice;
    private String pref;
    private int defvalue;

    AppraisalsAge(String title, int[] dayChoice, String pref, int defvalue) {
      super(String.class, title);
      this.dayChoice = dayChoice;
      this.pref = pref;
      this.defvalue = defvalue;
    }


    @Override
    public void execute() {

      int value = settingPrefs.getInt(pref, defvalue);
      String[] values = new String[dayChoice.length];

      for (int i = 0; i < dayChoice.length; i++) {
        values[i] = getAgeDaysTitle(SettingsActivity.this, dayChoice[i]);
      }

      Intent intent = new Intent(SettingsActivity.this, ListSelectionActivity.class);
      intent.putExtra("EXTRA_ARRAY_VALUES", values);
      // The current value is passed as its label so the picker can mark it as selected.
      intent.putExtra("EXTRA_SELECTED_VALUE", getAgeDaysTitle(SettingsActivity.this, value));
      intent.putExtra("EXTRA_HEADER", getString(R.string.appraisals_age_limit));
      startActivityForResult(intent, 27);
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public String getValue() {
      int val = settingPrefs.getInt(pref, defvalue);
      return getAgeDaysTitle(SettingsActivity.this, val);
    }

    @Override
    public void setValue(String value) {
      // Does the same write and reset as onActivityResult code 27, but without refreshing the
      // list.
      int val = getAgeDaysNumber(SettingsActivity.this, value);
      settingPrefs.edit().putInt(pref, val).apply();
      resetAppraisalsSync(prefs);
    }
  }

  /**
   * Zeroes both appraisal sync timestamps and sets the force-sync flag, then asks the inherited
   * checkAndSyncStatus to act on the new state.
   */
  protected void resetAppraisalsSync(SharedPreferences prefs) {
    prefs.edit()
        .putLong("appraisals.sync_date", 0L)
        .putLong("appraisals.sync_date_server", 0L)
        .putBoolean("appraisals.force_sync", true)
        .apply();
    checkAndSyncStatus();
  }

  /**
   * Same as the appraisal reset but for inventory, and no force flag is set.
   */
  protected void resetInventorySync(SharedPreferences prefs) {
    prefs.edit()
        .putLong("inventory.sync_date", 0L)
        .putLong("inventory.sync_date_server", 0L)
        .apply();
    checkAndSyncStatus();
  }

  public static String getCopyrightText(Context context) {
    DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper(context);
    String copyright = context.getString(R.string.copyright);
    copyright = copyright.replace("YEAR", android.text.format.DateFormat.format("yyyy", new Date()));
    return String.format("v%s.%s \n" + copyright, deviceInfoHelper.getAppVersionName(), deviceInfoHelper.getAppVersionCode());
  }

  /**
   * Turns a stored age value into its label: 0, 1 and -1 get fixed strings, and any other number
   * fills the "last x days" format.
   */
  public static String getAgeDaysTitle(Context context, int value) {
    if (value == AgeLimitToday) {
      return context.getString(R.string.today);
    } else if (value == AgeLimitYesterday) {
      return context.getString(R.string.yesterday);
    } else if (value == AgeLimitOlderThan30Days) {
      return context.getString(R.string.older_than_30_days);
    } else {
      return String.format(context.getString(R.string.last_x_days_format), String.valueOf(value));
    }
  }

  /**
   * Reverses getAgeDaysTitle by exact string match against the three fixed labels; any other label
   * keeps only its digits. A label that matches none of the three and holds no digit makes
   * parseInt throw NumberFormatException.
   */
  public static int getAgeDaysNumber(Context context, String labelValue) {
    if (labelValue.equals(context.getString(R.string.today))) {
      return AgeLimitToday;
    } else if (labelValue.equals(context.getString(R.string.yesterday))) {
      return AgeLimitYesterday;
    } else if (labelValue.equals(context.getString(R.string.older_than_30_days))) {
      return AgeLimitOlderThan30Days;
    } else {
      labelValue = labelValue.replaceAll("[\\D]", "");
      return Integer.parseInt(labelValue);
    }
  }

  /**
   * Opens the picker for which dealers to sync. Only unlocked dealers are offered, and at least
   * two are needed. The picker gets dealer names to show and the currently synced eids to
   * preselect, and the result comes back under request code 29. getValue is empty, so the row
   * shows no value.
   */
  private class Dealer extends Option<String> {
    private String pref;
    private String defvalue;

    public Dealer(String title, String pref, String defvalue) {
      super(String.class, title);
      this.pref = pref;
      this.defvalue = defvalue;
    }

    @Override
    public void execute() {
      dealerList = getDealers();
      // Walking backwards lets locked dealers be removed by index without skipping the element
      // that shifts into the removed slot.
      for (int i = dealerList.size() - 1; i >= 0; i--) {
        com.privebex.android.truetarget.domain.Dealer d = dealerList.get(i);
        if (d.isLocked()) {
          dealerList.remove(i);
        }
      }
      if (dealerList != null && !dealerList.isEmpty()) {
        // With one usable dealer there is nothing to choose, so only a toast is shown.
        if (dealerList.size() == 1) {
          Toast.makeText(SettingsActivity.this, R.string.only_one_dealership_available_in_account, Toast.LENGTH_SHORT).show();
          return;
        }

        String[] dealerNameList = new String[dealerList.size()];

        int i = 0;
        for (com.privebex.android.truetarget.domain.Dealer dealer : dealerList) {
          if (!dealer.isLocked()) {
            dealerNameList[i] = dealer.getName();
            i++;
          }
        }

        Set<String> listForDealersFromService = getCurrentlySyncingDealerEids();

        ArrayList<String> tempList = new ArrayList<>();
        // A missing pref, or one that splits to nothing such as an empty string, preselects every
        // unlocked dealer. The shown lists hold names, while the preselection holds eids.
        if (listForDealersFromService != null && !listForDealersFromService.isEmpty()) {
          tempList.addAll(listForDealersFromService);
        } else {
          for (com.privebex.android.truetarget.domain.Dealer d : dealerList) {
            tempList.add(d.getEid());
          }
        }

        Intent intent = new Intent(SettingsActivity.this, DealerListActivity.class);
        intent.putExtra("listValues", dealerNameList);
        intent.putExtra("selectedValues", tempList);
        intent.putExtra("header", getString(R.string.sync_dealers));
        startActivityForResult(intent, 29);
      } else {
        Alerts.showAlert(getString(R.string.no_dealers), getString(R.string.no_dealers_please_contact_support), SettingsActivity.this);
      }

    }

    @Override
    public String getValue() {
      return "";
    }

    @Override
    public void setValue(String val) {
      settingPrefs.edit().putString(pref, val).apply();
    }

    /**
     * Splits the stored comma list into a set, so "a,b" gives {a, b}, and duplicates collapse into
     * one.
     */
    private Set<String> getCurrentlySyncingDealerEids() {

      //log the list of currently syncing dealers
      String dealersPrefValue = settingPrefs.getString(pref, defvalue);
      Log.d(TAG, "Currently syncing eids from pref :" + dealersPrefValue);

      if (dealersPrefValue != null) {
        Set<String> listForDealersFromService = new HashSet<>();
        Collections.addAll(listForDealersFromService, TextUtils.split(dealersPrefValue, ","));
        return listForDealersFromService;
      } else {
        // syncs all dealers
        return null;
      }
    }
  }

  /**
   * Checkbox bound to a boolean per-user pref. Writing the appraisal sync key resets appraisal
   * sync, and writing either inventory sync key resets inventory sync.
   */
  private class CheckBoxOption extends Option<Boolean> {
    private String pref;
    private boolean defaultValue;

    public CheckBoxOption(String title, String pref, boolean defaultValue) {
      super(Boolean.class, title);
      this.pref = pref;
      this.defaultValue = defaultValue;
    }

    @Override
    public Boolean getValue() {
      return settingPrefs.getBoolean(pref, defaultValue);
    }

    @Override
    public void setValue(Boolean value) {
      settingPrefs.edit().putBoolean(pref, value).apply();

      String syncAvailability = "sync.appraisals" + getUser_2().getEid();
      String syncInventoryNew = "sync.new_inventory" + getUser_2().getEid();
      String syncInventoryUsed = "sync.used_inventory" + getUser_2().getEid();

      if (pref.equals(syncAvailability)) {
        resetAppraisalsSync(prefs);
      } else if (pref.equals(syncInventoryNew) || pref.equals(syncInventoryUsed)) {
        resetInventorySync(prefs);
      }
    }
  }

  /**
   * Login or sign-out row: its label and action depend on whether getCarfaxAuthData returns data.
   * setValue does nothing, since the state comes from the auth data.
   */
  private class CarfaxV2Option extends Option<String> {
    private final AuthorizationManagerCarfax authorizationManagerCarfax;

    public CarfaxV2Option(String title) {
      super(String.class, title);
      authorizationManagerCarfax = new AuthorizationManagerCarfax(context);
    }

    @Override
    public void execute() {
      // Before login starts, VehicleDetailActivity is disabled; onResume enables it again. Nothing
      // happens when the network check fails.
      if (getCarfaxAuthData() == null) {
        if (isNetworkConnectedAndNotify()) {
          ComponentName componentName = new ComponentName(context, VehicleDetailActivity.class);
          Utils.setComponentEnabled(context, componentName, false);
          authorizationManagerCarfax.startCarfaxLogin();
        }
      } else {
        showCarfaxSignOutAlert();
      }
    }

    @Override
    public String getValue() {
      if (getCarfaxAuthData() == null) {
        return getResources().getString(R.string.carfax_log_in);
      } else {
        return getResources().getString(R.string.carfax_sign_out);
      }
    }

    @Override
    public void setValue(String val) {

    }
  }

  /**
   * Single-choice inventory filter. The chosen label is stored, and two per-user booleans are set
   * to say whether new and used inventory sync.
   */
  private class FilterOptionSetting extends Option<String> {
    private String[] condition;
    private String newAndUsedInventoryPref;
    private String newInventoryPref;
    private String usedInventoryPref;
    private String pref;
    private String defValue;

    public FilterOptionSetting(final String label, final String[] condition, final String pref, final String defValue) {
      super(String.class, label);
      this.condition = condition;
      this.defValue = defValue;
      this.pref = pref;
      newInventoryPref = "sync.new_inventory" + getUser_2().getEid();
      usedInventoryPref = "sync.used_inventory" + getUser_2().getEid();
      newAndUsedInventoryPref = "New & Used Inventory" + getUser_2().getEid();
    }

    @Override
    public void execute() {
      String value = getValue();
      int i = 0;
      // Preselects the stored label's index, for example "Used Inventory" gives 1; a label not in
      // the list falls back to 0.
      for (int index = 0; index < condition.length; index++) {
        String temp = condition[index];
        if (temp.equals(value)) {
          i = index;
          break;
        }
      }

      final int finalI = i;
      new AlertDialog.Builder(SettingsActivity.this)
          .setTitle(getLabel())
          .setSingleChoiceItems(condition, i,
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                  // Tapping the item that is already selected only closes the dialog, so no sync
                  // reset happens.
                  if (finalI != item) {
                    String val = condition[item];
                    setValue(val);
                    refreshList();
                  }
                  dialog.dismiss();
                }
              }).create().show();
    }

    @Override
    public String getValue() {
      return settingPrefs.getString(pref, defValue);
    }

    @Override
    public void setValue(String val) {
      settingPrefs.edit().putString(pref, val).apply();

      // "New Inventory" turns new on and used off, "Used Inventory" does the reverse, and "New &
      // Used Inventory" turns both on. Any other text changes neither flag, but inventory sync is
      // still reset.
      if (val.equals("New Inventory")) {
        settingPrefs.edit().putBoolean(newInventoryPref, true).apply();
        settingPrefs.edit().putBoolean(usedInventoryPref, false).apply();

      } else if (val.equals("Used Inventory")) {
        settingPrefs.edit().putBoolean(newInventoryPref, false).apply();
        settingPrefs.edit().putBoolean(usedInventoryPref, true).apply();
      } else if (val.equals("New & Used Inventory")) {
        settingPrefs.edit().putBoolean(newInventoryPref, true).apply();
        settingPrefs.edit().putBoolean(usedInventoryPref, true).apply();
      }

      resetInventorySync(prefs);
    }
  }

  /**
   * Region picker for one label. It stores the chosen region label under a per-user key.
   */
  private class RegionOption extends Option<String> {
    private String pref;
    private String defValue;
    private String[] regions;
    private String label;

    public RegionOption(final String label, final String[] regions, final String pref, final String defValue) {
      super(String.class, label);
      this.regions = regions;
      this.pref = pref;
      this.defValue = defValue;
      this.label = label;
    }

    @Override
    public void execute() {
      Intent intent = new Intent(SettingsActivity.this, ListSelectionActivity.class);
      intent.putExtra("EXTRA_ARRAY_VALUES", regions);
      intent.putExtra("EXTRA_SELECTED_VALUE", getValue());
      // The picker starts only for the AuctionNet label, matched case-insensitively. For any other
      // label, only the transition below runs.
      if (label.equalsIgnoreCase(getString(R.string.auction_net))) {
        intent.putExtra("EXTRA_HEADER", getString(R.string.region_auction_net));
        startActivityForResult(intent, 28);
      }

      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public String getValue() {
      return settingPrefs.getString(pref, defValue);
    }

    @Override
    public void setValue(String val) {
      settingPrefs.edit().putString(pref, val).apply();
    }
  }

  @Override
  protected void handleBackPressed() {
    // Basic-inventory users simply close this screen; others are taken to the main activity.
    if (getDealerHelper().isAnyDealerBasicInventory()) {
      finish();
    } else {
      startMainActivity();
    }
  }

  /**
   * Opens BooksSelectionActivity, which keeps its own prefs. The row always shows the fixed
   * "Display/Order" text, and setValue writes to the shared, non-per-user key.
   */
  private class Books extends Option<String> {
    private String pref;

    public Books(String title, String pref) {
      super(String.class, title);
      this.pref = pref;
    }

    @Override
    public void execute() {
      Intent intent = new Intent(SettingsActivity.this, BooksSelectionActivity.class);
      startActivity(intent);
    }

    @Override
    public String getValue() {
      return "Display/Order";
    }

    @Override
    public void setValue(String val) {
      prefs.edit().putString(pref, val).apply();
    }
  }

  /**
   * Opens the favorite-auctions screen; this row has no value of its own.
   */
  private class FavoriteAuctions extends Option<Void> {

    public FavoriteAuctions(String title) {
      super(Void.class, title);
    }

    @Override
    public void execute() {
      Intent intent = new Intent(SettingsActivity.this, ManageFavoriteAuctionsListActivity.class);
      startActivity(intent);
    }
  }

  @Override
  protected int getSupportLayoutResourceId() {
    return android.R.id.list;
  }
}
