/*
 * Sends a SimpleVehicle to the remote repository to create an inventory record, builds an
 * InventoryVehicle from the web response, saves it locally and returns it inside a
 * SimpleVehicleResponse. call hands the vehicle to execute, and doInBackground reads it back as
 * element 0 of its array. There are three outcomes: null when there is no response or no eid, a
 * response carrying only server messages, or a response carrying the saved vehicle. Both
 * repository fields stay null until their protected getters first look them up, and are then
 * reused for the rest of the task instance.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.helper.SimpleVehicle;
import com.privebex.android.truetarget.SimpleVehicleResponse;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.VehicleCondition;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.web.WebServiceResponse;

import java.util.Date;

public class CreateInventoryTask extends BackgroundAsyncTask<SimpleVehicle, Void, SimpleVehicleResponse> {
  private RemoteVehicleRepository remoteVehicleRepository;
  private LocalVehicleRepository localVehicleRepository;

  public CreateInventoryTask() {
    TAG = "CreateInventoryTask";
  }

  /**
   * Passes exactly one vehicle, so doInBackground's read of index 0 always finds it when started
   * through this method.
   */
  public void call(SimpleVehicle simpleVehicle) {
    execute(simpleVehicle);
  }

  @Override
  protected SimpleVehicleResponse doInBackground(SimpleVehicle... simpleVehicleArray) {
    Log.v(TAG, "doInBackground");

    // Stays null when createInventory returns null, so the caller gets null both for a missing
    // response and for a missing eid below.
    SimpleVehicleResponse response = null;
    SimpleVehicle simpleVehicle = simpleVehicleArray[0];
    WebServiceResponse result = getRemoteVehicleRepository().createInventory(simpleVehicle);

    if (result != null) {
      response = new SimpleVehicleResponse();

      // check for any errors
      if (result.getRestfulMessages() != null && result.getRestfulMessages().size() > 0) {
        // A non-empty message list takes precedence: the messages are returned, no vehicle is
        // built and nothing is saved locally.
        response.setMessages(result.getRestfulMessages());
      } else {
        // vehicle created successfully
        String eid = result.get("eid", String.class, null);

        // The eid is the one required field; without it the method returns null and drops the
        // response object built above.
        if (eid != null) {
          InventoryVehicle vehicle = new InventoryVehicle();
          vehicle.setEid(eid);

          // Each optional field is copied only when its key is present, so absent keys leave the
          // InventoryVehicle's defaults untouched.
          if (result.get("engine_eid") != null) {
            vehicle.setEngineEid(result.get("engine_eid", String.class, null));
          }

          if (result.get("model") != null) {
            vehicle.setModel(result.get("model", String.class, null));
          }

          if (result.get("trim") != null) {
            vehicle.setTrim(result.get("trim", String.class, null));
          }

          if (result.get("other_make_name") != null) {
            // The make is filled from the other_make_name key.
            vehicle.setMake(result.get("other_make_name", String.class, null));
          }

          if (result.get("stock_number") != null) {
            vehicle.setStockNumber(result.get("stock_number", String.class, null));
          }

          if (result.get("date_in_stock") != null) {
            // The typed get converts date_in_stock into a Date here, and mileage and year into
            // Integers below.
            vehicle.setDateInStock(result.get("date_in_stock", Date.class, null));
          }

          if (result.get("dealer_eid") != null) {
            vehicle.setDealerEid(result.get("dealer_eid", String.class, null));
          }

          if (result.get("vin") != null) {
            vehicle.setVin(result.get("vin", String.class, null));
          }

          if (result.get("mileage") != null) {
            vehicle.setMileage(result.get("mileage", Integer.class, null));
          }

          if (result.get("style_eid") != null) {
            vehicle.setStyleEid(result.get("style_eid", String.class, null));
          }

          if (result.get("year") != null) {
            vehicle.setYear(result.get("year", Integer.class, null));
          }

          if (result.get("active") != null) {
            // Status comes from the active key, read through the two-argument get with no default,
            // unlike the other fields.
            vehicle.setStatus(result.get("active", InventoryStatus.class));
          }

          // Now lets set values passed in by the SimpleVehicle info
          // such as 'condition' and 'OdometerLabelType'
          vehicle.setCondition(VehicleCondition.valueOfId(simpleVehicle.getCondition()));

          // These last values come from the caller's SimpleVehicle, not from the server response,
          // so they are set whether or not the response had them.
          vehicle.setOdometerLabelType(simpleVehicle.getOdometerType());

          vehicle.setCountryAbbrev(simpleVehicle.getCountryAbbreviation());

          // now lets save the vehicle
          getLocalVehicleRepository().saveInventory(vehicle);

          // The vehicle is attached only after saveInventory returns, so a returned vehicle has
          // already gone through the local save.
          response.setVehicle(vehicle);
        } else {
          return null;
        }
      }
    }

    return response;
  }

  /**
   * Looks the repository up with the application context on first use and keeps it in the field
   * for later calls on this task.
   */
  protected RemoteVehicleRepository getRemoteVehicleRepository() {
    if (remoteVehicleRepository == null) {
      remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class, TrueTargetApplication.getContext());
    }

    return remoteVehicleRepository;
  }

  protected LocalVehicleRepository getLocalVehicleRepository() {
    if (localVehicleRepository == null) {
      localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class, TrueTargetApplication.getContext());
    }

    return localVehicleRepository;
  }
}
