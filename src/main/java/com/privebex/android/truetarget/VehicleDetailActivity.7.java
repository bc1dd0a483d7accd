package com.privebex.android.truetarget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.LoadingDialog;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.helper.VehicleHelper;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.SalesPerson;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.VehicleSyncParam;
import com.privebex.android.truetarget.manager.MMRManager;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.repository.db.LocalDealerRepository;
import com.privebex.android.truetarget.task.BackgroundAsyncTask;
import com.privebex.android.truetarget.task.ExportVehicleTask;
import com.privebex.android.truetarget.task.TrimStyleStatusCheckTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.MyTextView;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleDetailActivity extends OnlineActivity {
  private Context context;
  private int numElementsRefreshing = 0;
  private Vehicle vehicle;
  private AppraisalVehicle appraisalVehicle;
  private InventoryVehicle inventoryVehicle;
  private LoadingDialog loading;
  private TableLayout autoInkButton;

  private View moveToInventoryButton;
  private View appraisalTypeSection;
  private View trimStyleLayout;
  private boolean isAppraisal;
  private ViewHolder ui;
  // -1 while the trim style status has not been checked yet
  private int trimStyleConfirmation = -1;
  private VehicleHelper vehicleHelper;
  private MMRManager mmrManager;


  private final Map<BackgroundAsyncTask<?, ?, ?>, Boolean> activeTasks = new HashMap<BackgroundAsyncTask<?, ?, ?>, Boolean>();
  private ProgressDialog loadingDialog;
  AlertDialog alertDialog;
  private UserPermissionHelper userPermissionHelper;


  /**
   * Runs the export and then refreshes only what the changed fields affect; each flag in
   * syncParams picks which follow-up syncs run after a successful save.
   */
  private void saveVehicle(EnumSet<VehicleSyncParam> syncParams) {
    new ExportVehicleTask() {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        beginTask(this, true);
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Re-read the current vehicle from the app before refreshing, so the header, footer and
        // status show the state after the export rather than the instance held before it.
        vehicle = getTrueTargetApp().getCurrentVehicle();
        refreshVehicleHeader();
        refreshFooter();
        refreshVehicleStatus();
        // The task leaves the active set before the follow-up syncs start, so the shared progress
        // dialog can close once no blocking task remains.
        endTask(this);

        // Follow-up syncs run only when the export reported no error; on failure nothing else is
        // synced.
        if (getErrorMsg().isEmpty()) {
          // A mileage or style change affects valuations; a style or options change affects the
          // option list.
          if (syncParams.contains(VehicleSyncParam.MILEAGE) || syncParams.contains(VehicleSyncParam.STYLE)) {
            syncValuations(true);
          }
          if (syncParams.contains(VehicleSyncParam.STYLE) || syncParams.contains(VehicleSyncParam.OPTIONS)) {
            syncOptions(true);
          }
          if (syncParams.contains(VehicleSyncParam.CONTACT)) {
            refreshContact();
          }
          // Mileage also drives the pricing report and the MMR value; a color change drives the
          // MMR value only, and MMR is synced only when the helper allows it.
          if (syncParams.contains(VehicleSyncParam.MILEAGE)) {
            syncPricingReportForSource(PricingDataSource.AUTOTRADER_CARS, true, false);
            if (vehicleHelper.shouldShowMMR()) {
              mmrManager.syncMMR(true);
            }
          }
          if (syncParams.contains(VehicleSyncParam.COLOR)) {
            if (vehicleHelper.shouldShowMMR()) {
              mmrManager.syncMMR(true);
            }
          }
        } else {
          // Only the first error message is shown; the list is cleared so the next save starts
          // with no stale errors.
          Alerts.showErrorAlert((String) getErrorMsg().get(0), VehicleDetailActivity.this);
          getErrorMsg().clear();
        }
      }

      @Override
      protected void onCancelled() {
        super.onCancelled();
        endTask(this);
      }
    }.call(syncParams, vehicle);
  }

  /**
   * Every running task is tracked with whether it blocks the UI. One shared dialog covers all
   * blocking tasks: it is created only when none exists and never while the activity is finishing.
   */
  private void beginTask(BackgroundAsyncTask<?, ?, ?> task, boolean shouldBlockUI) {
    activeTasks.put(task, shouldBlockUI);
    if (shouldBlockUI && loadingDialog == null && !isFinishing()) {
      loadingDialog = new ProgressDialog(this);
      loadingDialog.setCancelable(false);
      loadingDialog.setCanceledOnTouchOutside(false);
      loadingDialog.setMessage("Syncing...");
      loadingDialog.show();
    }
  }

  private void endTask(BackgroundAsyncTask<?, ?, ?> task) {
    activeTasks.remove(task);
    // The dialog closes only when no remaining task blocks the UI; non-blocking tasks never keep
    // it open.
    if (loadingDialog != null && !activeTasks.containsValue(true)) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }
  }

  private void refreshVehicleType() {
    vehicle = getTrueTargetApp().getCurrentVehicle();
    appraisalVehicle = getTrueTargetApp().getCurrentAppraisal();
    inventoryVehicle = getTrueTargetApp().getCurrentInventory();
    isAppraisal = getTrueTargetApp().isInAppraisal();
    // Only hides the controls of the other mode and never sets any to VISIBLE, so the layout's
    // default visibility is assumed for the current mode.
    if (isAppraisal) {
      autoInkButton.setVisibility(View.GONE);
    } else {
      moveToInventoryButton.setVisibility(View.GONE);
      appraisalTypeSection.setVisibility(View.GONE);
    }
    refreshListeners();
  }

  private void refreshListeners() {
    if (isAppraisal) {
      appraisalTypeSection.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          if (!isNetworkConnectedAndNotify()) {
            return;
          } else {
            Intent intent = new Intent(VehicleDetailActivity.this, AppraisalInformationActivity.class);
            intent.putExtra("EXTRA_VEHICLE", appraisalVehicle);
            // Request code 49 identifies this result in the result handler.
            startActivityForResult(intent, 49);
          }

        }
      });
    } else {
      autoInkButton.setOnClickListener(view -> {
        if (!isNetworkConnectedAndNotify()) {
          return;
        }
        Intent intent = new Intent(VehicleDetailActivity.this, VehicleDescriptionActivity.class);
        startActivity(intent);
      });
    }
  }


  private void refreshFooter() {
    TextView createdBy = ui.getTextView(R.id.created_by);
    TextView lastUpdate = ui.getTextView(R.id.lastUpdated);
    TextView appraisalCreatedBy = ui.getTextView(R.id.appraised_by);
    Date date = vehicle.getDateUpdated();
    // Falls back to the creation date when there is no update date; with neither date, the creator
    // and last-updated texts are left unchanged.
    if (date == null) {
      date = vehicle.getDateCreated();
    }
    if (date != null) {
      String formatedDate = StringFormatHelper.formatDateStringWithYear(date);
      if (isAppraisal) {
        lastUpdate.setVisibility(View.GONE);
        appraisalCreatedBy.setVisibility(View.VISIBLE);
        createdBy.setVisibility(View.VISIBLE);

        String emailAddress = appraisalVehicle.getCreatorUsername();
        // The creator nickname is preferred when non-empty. The appraiser nickname is preferred
        // only when it is not blank after trimming. A missing name prints as a single space.
        if (appraisalVehicle.getCreatorNickname() != null && !appraisalVehicle.getCreatorNickname().isEmpty()) {
          emailAddress = appraisalVehicle.getCreatorNickname();
        }
        String appraiserNickname = appraisalVehicle.getAppraiserNickname();
        String appraiser = appraisalVehicle.getAppraiserUsername();
        if (appraiserNickname == null || appraiserNickname.trim().isEmpty()) {
          createdBy.setText(String.format("Creator: %s \nAppraiser: %s \nLast updated: %s", emailAddress == null ? " " : emailAddress, appraiser == null ? " " : appraiser, formatedDate));
        } else {
          createdBy.setText(String.format("Creator: %s \nAppraiser: %s \nLast updated: %s", emailAddress == null ? " " : emailAddress, appraiserNickname, formatedDate));
        }
      } else {//inventory
        createdBy.setVisibility(View.GONE);
        lastUpdate.setVisibility(View.VISIBLE);
        appraisalCreatedBy.setVisibility(View.GONE);
        if (formatedDate != null && !formatedDate.trim().isEmpty()) {
          lastUpdate.setText(String.format(getString(R.string.Last_updated) + ": %s", formatedDate));
        }
      }
    }
    if (isAppraisal) {
      if (appraisalVehicle.getAppraisalType() == null) {
        setLabelAndValue(R.id.appraisalTypeSection, getString(R.string.Appraisal_Type), getString(R.string.unknown));
      } else {
        setLabelAndValue(R.id.appraisalTypeSection, getString(R.string.vehicle_information), appraisalVehicle.getAppraisalType().getLabel());
      }
    }

    refreshAssignedSalesPerson();
  }

  public void refreshAssignedSalesPerson() {
    View section = ui.getView(R.id.salesPersonSection);
    // Shown only in appraisal mode for users with the appraisal workflow and full-list permission;
    // the click listener is rebuilt on every refresh.
    if (isAppraisal && userPermissionHelper.userHasAppraisalWorkflowAndPermissionToAccessFullAppraisalList()) {
      section.setVisibility(View.VISIBLE);
      final LocalDealerRepository dealerRepo = Repository.getInstance(LocalDealerRepository.class, this);
      final SalesPerson salesPerson = dealerRepo.getSalesPerson(appraisalVehicle.getSalespersonEid());
      setLabelAndValue(R.id.salesPersonSection, getString(R.string.Assigned_Salesperson), salesPerson != null ? salesPerson.getName() : getString(R.string.Unassigned_Salesperson));

      section.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (!isNetworkConnectedAndNotify()) {
            return;
          } else {
            String salespersonEid = null;
            List<SalesPerson> salesPeople = dealerRepo.getSalesPeople(appraisalVehicle.getDealerEid());
            // With no salespeople for the dealer, the click does nothing.
            if (salesPeople != null && !salesPeople.isEmpty()) {
              salespersonEid = appraisalVehicle.getSalespersonEid();
              int selectedSalesPerson = -1;
              ArrayList<CharSequence> salesPersonName = new ArrayList<CharSequence>();
              int spi = 0;
              for (SalesPerson salesPerson1 : salesPeople) {
                // A null name still gets a placeholder entry, so list positions stay aligned with
                // indexes into salesPeople.
                if (salesPerson1.getName() != null) {
                  salesPersonName.add(salesPerson1.getName());
                } else {
                  salesPersonName.add(" ");
                }
                // selectedSalesPerson stays -1 when the current salesperson is not in the list, so
                // the dialog opens with nothing checked.
                if (salesPerson1.getEid().equalsIgnoreCase(salespersonEid)) {
                  selectedSalesPerson = spi;
                }
                spi++;
              }
              final int currentSalesPerson = selectedSalesPerson;
              new AlertDialog.Builder(VehicleDetailActivity.this)
                  .setTitle(getString(R.string.Assign_Salesperson))
                  .setSingleChoiceItems(salesPersonName.toArray(new CharSequence[0]), selectedSalesPerson, (dialog, choice) -> {
                    // Picking the already-assigned salesperson only closes the dialog and does not
                    // save.
                    if (choice != currentSalesPerson) {
                      SalesPerson chosenSalesPerson = salesPeople.get(choice);
                      appraisalVehicle.setSalespersonEid(chosenSalesPerson.getEid());
                      saveVehicle(EnumSet.of(VehicleSyncParam.SALESPERSON));
                      refreshAssignedSalesPerson();
                    }
                    dialog.dismiss();
                  }).create().show();
            }
          }
        }
      });
    } else {
      section.setVisibility(View.GONE);
    }
  }

  private void refreshVehicleStatus() {
    View section = ui.getView(R.id.vehicleStatus);
    if (isAppraisal) {
      section.setVisibility(View.GONE);
    } else if (vehicle != null) {
      section.setVisibility(View.VISIBLE);
      String status = vehicle.getStatus() == null ? getString(R.string.unknown) : vehicle.getStatus().getNameId();
      setLabelAndValue(R.id.vehicleStatus, getString(R.string.Vehicle_Status), status);

      section.setOnClickListener(view -> {
        String[] statusOptions = InventoryStatus.nameIds();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, statusOptions);
        // List positions 0, 1 and 2 stand for the status ids 1, 0 and -1
        int SelectedVehicleStatus;
        if (vehicle.getStatus() == null) {
          SelectedVehicleStatus = -1;
        } else {
          if (vehicle.getStatus().getId() == 1) {
            SelectedVehicleStatus = 0;
          } else if (vehicle.getStatus().getId() == 0) {
            SelectedVehicleStatus = 1;
          } else {
            SelectedVehicleStatus = 2;
          }
        }

        new AlertDialog.Builder(this).setTitle(getString(R.string.prompt_select_vehicle_status)).setSingleChoiceItems(adapter, SelectedVehicleStatus, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (which == SelectedVehicleStatus) {
              dialog.dismiss();
            } else {
              // Reverses the position mapping above: position 0 stores id 1, position 1 id 0 and
              // position 2 id -1.
              switch (which) {
                case 0:
                  vehicle.setStatus(InventoryStatus.getValueOfId(1));
                  break;
                case 1:
                  vehicle.setStatus(InventoryStatus.getValueOfId(0));
                  break;
                case 2:
                  vehicle.setStatus(InventoryStatus.getValueOfId(-1));
                  break;

              }
              saveVehicle(EnumSet.of(VehicleSyncParam.STATUS));
              refreshVehicleStatus();
              dialog.dismiss();
            }
          }
        }).create().show();
      });
    }
  }

  private void initWholesaleBillOfSale() {
    Button wholesaleBillOfSaleButton = ui.getButton(R.id.wholesale_bill_of_sale_button);
    String wbosPdfOption = null;

    if ((getUser_2() != null) && (getUser_2().getCurrentlySelectedDealer() != null)) {
      wbosPdfOption = getUser_2().getCurrentlySelectedDealer().getWbosPdfOptionChoice();
    }

    // Offered only for Canadian dealers whose wholesale bill of sale option is set and not "None".
    if (getTrueTargetApp().isCanadianDealer() && (wbosPdfOption != null) && !wbosPdfOption.equals("None")) {
      // An appraisal qualifies only once it has a vehicle eid and the user may access advanced
      // appraisals and modify their values; an inventory vehicle qualifies only when it has a
      // trade eid.
      boolean enableWholesaleBillOfSaleButton =
          (vehicle instanceof AppraisalVehicle && ((AppraisalVehicle) vehicle).getVehicleEid() != null && userPermissionHelper.userCanAccessAppraisalAdvanced() && userPermissionHelper.userCanModifyAppraisalValues()) ||
              (vehicle instanceof InventoryVehicle && ((InventoryVehicle) vehicle).getTradeEid() != null);
      if (enableWholesaleBillOfSaleButton) {
        wholesaleBillOfSaleButton.setVisibility(View.VISIBLE);
        wholesaleBillOfSaleButton.setClickable(true);
        wholesaleBillOfSaleButton.setOnClickListener(view -> {
          Intent intent = new Intent(this, WBOSActivity.class);
          String tradeEid = null;
          // For an appraisal the trade eid is the appraisal's own eid; for inventory it is the
          // stored trade eid.
          if (vehicle instanceof AppraisalVehicle) {
            tradeEid = vehicle.getEid();
          } else {
            tradeEid = ((InventoryVehicle) vehicle).getTradeEid();
          }
          intent.putExtra("EXTRA_TRADE_EID", tradeEid);
          intent.putExtra("EXTRA_DEALER_EID", vehicle.getDealerEid());
          startActivityForResult(intent, 25);
        });
      } else {
        wholesaleBillOfSaleButton.setVisibility(View.GONE);
        wholesaleBillOfSaleButton.setClickable(false);
      }
    } else {
      wholesaleBillOfSaleButton.setVisibility(View.GONE);
      wholesaleBillOfSaleButton.setClickable(false);
    }
  }


  private void initMoveToInventory() {
    boolean buttonShown = true;
    // A Canadian premier dealer's appraisal always shows the button. Otherwise it needs all three
    // permissions, appraisal mode and no element still refreshing.
    if (isAppraisal && isCanadaPremierUser()) {
      moveToInventoryButton.setVisibility(View.VISIBLE);
    } else {
      if (!userPermissionHelper.userCanAccessAppraisalAdvanced() || !userPermissionHelper.userCanModifyAppraisalValues() || !userPermissionHelper.userCanModifyInventory() || !getTrueTargetApp().isInAppraisal() || numElementsRefreshing > 0) {
        moveToInventoryButton.setVisibility(View.GONE);
        buttonShown = false;
      } else {
        moveToInventoryButton.setVisibility(View.VISIBLE);
      }

    }
    if (buttonShown) {
      moveToInventoryButton.setClickable(true);
      moveToInventoryButton.setBackgroundResource(R.drawable.button_bg_selector);
      // An appraisal that already has a vehicle eid has been moved: premier users see the won
      // banner with the button hidden, and others get a button that opens the inventory record.
      if (appraisalVehicle != null && appraisalVehicle.getVehicleEid() != null) {
        if (isCanadaPremierUser()) {
          RelativeLayout bannerSection = ui.getRelativeLayout(R.id.bannerSection);
          MyTextView bannerText = (MyTextView) bannerSection.findViewById(R.id.bannerAlertText);
          bannerText.setText(getString(R.string.vehicle_won_banner));
          bannerSection.setVisibility(View.VISIBLE);
          moveToInventoryButton.setVisibility(View.GONE);
        } else {
          ((Button) moveToInventoryButton).setText(getString(R.string.view_in_inventory));
        }
      } else {
        ((Button) moveToInventoryButton).setText(getString(isCanadaPremierUser() ? R.string.won : R.string.move_to_inventory));
      }
    }

    // The click listener is set whether or not the button is shown
    moveToInventoryButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (!isNetworkConnectedAndNotify()) {
          return;
        } else {
          // trimStyleConfirmation caches the server check: -1 means not yet checked, 0 means the
          // trim style needs confirming, and any other stored value goes straight on to the offer
          // check.
          if (appraisalVehicle.getVehicleEid() == null) {
            if (trimStyleConfirmation == -1) {
              new TrimStyleStatusCheckTask() {
                protected void onPreExecute() {
                  super.onPreExecute();
                  // This check manages loadingDialog directly instead of going through beginTask
                  // and endTask.
                  loadingDialog = new ProgressDialog(context);
                  loadingDialog.setCancelable(false);
                  loadingDialog.setCanceledOnTouchOutside(false);
                  loadingDialog.setMessage(getResources().getString(R.string.loading));
                  loadingDialog.show();
                }

                protected void onPostExecute(Integer result) {
                  trimStyleConfirmation = result;
                  loadingDialog.dismiss();
                  // A result other than 0 or 1 is cached but triggers nothing on this click.
                  if (result == 0) {
                    trimStyleLayout.setVisibility(View.VISIBLE);
                    confirmTrimStyle();
                  } else if (result == 1) {
                    trimStyleLayout.setVisibility(View.GONE);
                    checkOfferAndMoveToInventory();
                  }
                  super.onPostExecute(result);
                }

                @Override
                protected void onCancelled() {
                  super.onCancelled();
                  loadingDialog.dismiss();
                }


              }.call(appraisalVehicle);
            } else if (trimStyleConfirmation == 0) {
              confirmTrimStyle();
            } else {
              checkOfferAndMoveToInventory();
            }
          } else {
            // The inventory record is looked up locally; if it is not on the device, the user is
            // asked to resync rather than being sent to an empty screen.
            DbVehicleRepository repository = new DbVehicleRepository(context);
            InventoryVehicle inventoryVehicle = repository.getInventoryVehicleByEid(appraisalVehicle.getVehicleEid());
            if (inventoryVehicle != null) {
              getTrueTargetApp().setCurrentVehicle(inventoryVehicle);
              switchFromAppraisalToInventoryVDP();
            } else {
              Alerts.showErrorAlert(getString(R.string.please_resync_inventory_and_try_again), context);

            }
          }
        }
      }
    });
  }

  private boolean isCanadaPremierUser() {
    // The dealer lookup runs only for Canadian dealers because && short-circuits.
    return getTrueTargetApp().isCanadianDealer() && dealerHelper.getDealer(appraisalVehicle.getDealerEid()).isPremier();
  }

  /**
   * A non-cancelable alert with a single OK button; dismissing it scrolls to the trim style
   * section so the user can confirm it there.
   */
  private void confirmTrimStyle() {
    alertDialog = Alerts.getCustomAlert(context);
    alertDialog.setCancelable(false);
    alertDialog.setCanceledOnTouchOutside(false);
    ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(getResources().getString(R.string.appraisal_trimstyle_alert));
    alertDialog.findViewById(R.id.custom_alert_negative_btn).setVisibility(View.GONE);
    ((Button) alertDialog.findViewById(R.id.custom_alert_positive_btn)).setText(getResources().getString(R.string.ok));
    alertDialog.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(view -> {
          alertDialog.dismiss();
          ScrollView trimStyleScrollView = (ScrollView) findViewById(R.id.vehicle_detail_scroll_view);
          trimStyleScrollView.smoothScrollTo(0, trimStyleLayout.getTop());
        }
    );
  }

  private void checkOfferAndMoveToInventory() {
    // A bid price of zero or less blocks the move and scrolls to the offer module to prompt for a
    // price.
    if (appraisalVehicle.getBidPrice(this) <= 0) {
      alertDialog = Alerts.getCustomAlert(context);
      alertDialog.setCancelable(false);
      alertDialog.setCanceledOnTouchOutside(false);
      ((TextView) alertDialog.findViewById(R.id.alert_text)).setText(getResources().getString(R.string.appraised_price_alert));
      alertDialog.findViewById(R.id.custom_alert_negative_btn).setVisibility(View.GONE);
      ((Button) alertDialog.findViewById(R.id.custom_alert_positive_btn)).setText(getResources().getString(R.string.ok));
      alertDialog.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(view -> {
            alertDialog.dismiss();
            ScrollView vehicleDescriptionView = (ScrollView) findViewById(R.id.vehicle_detail_scroll_view);
            View offerView = ui.getVehicleOfferView(R.id.offer_module);
            vehicleDescriptionView.smoothScrollTo(0, offerView.getTop());
          }
      );
    } else {
      // With a valid offer, premier users mark the vehicle won; others open the move screen under
      // request code 10.
      if (isCanadaPremierUser()) {
        initVehicleWonTask();
      } else {
        startActivityForResult(new Intent(this, MoveAppraisalActivity.class), 10);
      }
    }
  }
}
