/*
 * Books a vehicle's equipment and value. The user's option choices become an equipment selection,
 * which is sent only if it differs from the valuation stored for the vin; the booked value is then
 * sent on every run. If either remote save succeeds, the vehicle is saved locally as an appraisal
 * or inventory record and its valuation is stored. The Boolean result reports whether anything was
 * saved.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookOption;
import com.privebex.android.truetarget.domain.book.dtv.BookOptionAdjustmentDTV;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.repository.LocalBookValuationRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteBookValuationRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookOutDTVTask extends BackgroundAsyncTask<Object, Void, Boolean> {
	private LocalVehicleRepository localVehicleRepository;
	private RemoteBookValuationRepository remoteBookValuationRepository;
    private LocalBookValuationRepository localBookValuationRepository;
	
	public BookOutDTVTask() {
		TAG = "BookOutDTVTask";
	}

	/**
	 * The argument order here matches the indexes 0 to 3 that doInBackground casts back, so the
	 * two must change together.
	 */
	public void call(String vin, Map<String, List<BookOptionAdjustmentDTV>> optionMap, String bookedValue, Vehicle vehicle) {
		execute(vin, optionMap, bookedValue, vehicle);
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		Log.d(TAG, "doInBackground");
		boolean bookedValueSaved = false;

		String vin = (String) params[0];
		Map<String, List<BookOptionAdjustmentDTV>> optionMap = (Map<String, List<BookOptionAdjustmentDTV>>) params[1];
		String bookedValue = (String) params[2];
		Vehicle vehicle = (Vehicle) params[3];
		// This valuation supplies the stored drivetrain, engine, transmission and option keys that
		// the new selection is compared against.
		Valuation valuation = vehicle.getValuation(vin);

		HashMap<String, ArrayList<String>> equipment = new LinkedHashMap<>();// a LinkedHashMap keeps the insertion order
		boolean hasExistingChanges = false;

		ArrayList<String> drivetrain = new ArrayList<>();
		// Only the first selected drivetrain is kept because of the break, so the list holds zero
		// or one key. Engine and transmission follow the same rule.
		if(optionMap != null && optionMap.get("Drivetrain") != null) {
			for(BookOptionAdjustmentDTV option : optionMap.get("Drivetrain")) {
				if(option.isSelected()) {
					drivetrain.add(option.getVehicleBookKey());
					break;
				}
			}
		}
		// An empty list is still stored, so all four keys are always present when the map is
		// passed to saveEquipment.
		equipment.put("drivetrain_key", drivetrain);

		ArrayList<String> engine = new ArrayList<>();
		if(optionMap != null && optionMap.get("Engine") != null) {
			for(BookOptionAdjustmentDTV option : optionMap.get("Engine")) {
				if(option.isSelected()) {
					engine.add(option.getVehicleBookKey());
					break;
				}
			}
		}
		equipment.put("engine_key", engine);

		ArrayList<String> transmission = new ArrayList<>();
		if(optionMap != null && optionMap.get("Transmission") != null) {
			for(BookOptionAdjustmentDTV option : optionMap.get("Transmission")) {
				if(option.isSelected()) {
					transmission.add(option.getVehicleBookKey());
					break;
				}
			}
		}
		equipment.put("transmission_key", transmission);

		// Options may hold several selected keys; each one is kept in list order.
		ArrayList<String> options = new ArrayList<>();
		if(optionMap != null && optionMap.get("Options") != null) {
			for(BookOptionAdjustmentDTV option : optionMap.get("Options")) {
				if(option.isSelected()) {
					options.add(option.getVehicleBookKey());
				}
			}
		}
		equipment.put("options", options);

		//Compare Drivetrain to existing
		if(equipment.get("drivetrain_key") != null
				&& equipment.get("drivetrain_key").size() > 0
				&& !equipment.get("drivetrain_key").get(0).equalsIgnoreCase(valuation.getDrivetrainKey())) {
			// The comparison ignores case, so "FWD" against a stored "fwd" is not a change. A
			// group with nothing selected never flags a change.
			hasExistingChanges = true;
		}

		//Compare Engine to existing
		if(equipment.get("engine_key") != null
				&& equipment.get("engine_key").size() > 0
				&& !equipment.get("engine_key").get(0).equalsIgnoreCase(valuation.getEngineKey())) {
			hasExistingChanges = true;
		}

		//Compare Transmission to existing
		if(equipment.get("transmission_key") != null
				&& equipment.get("transmission_key").size() > 0
				&& !equipment.get("transmission_key").get(0).equalsIgnoreCase(valuation.getTransmissionKey())) {
			hasExistingChanges = true;
		}

		//Compare Selected Options to existing
		Collection<String> existingSelectedOptions = new HashSet<>();
		if (valuation.getOptions() != null) {
			for(BookOption option : valuation.getOptions()) {
				// The selected flag is a string matched to "true" ignoring case; any other value
				// leaves the option out of the stored set.
				if (option.getIsSelected().equalsIgnoreCase("true")) {
					existingSelectedOptions.add(option.getVehicleBookKey());
				}
			}
		}
		// Stored {A,B} against selected [A,B] in any order is unchanged. Selected [A,C] passes the
		// size test but fails containsAll, so it counts as a change.
		if(existingSelectedOptions.size() != equipment.get("options").size()
				|| !existingSelectedOptions.containsAll(equipment.get("options"))) {
			hasExistingChanges = true;
		}

		if(hasExistingChanges) {
			//Book equipment
            Log.v(TAG, "Equipment has changed, saving to the server");
			// The equipment call is skipped entirely when nothing differs. When it is made, only a
			// true return sets the flag.
			if(getRemoteBookValuationRepository().saveEquipment(vin, equipment, vehicle)) {
				bookedValueSaved = true;
			}
		}

		//Book value
        Log.v(TAG, "Booked has changed, saving to the server");
		// This runs whether or not the equipment changed, so the booked value is sent every time.
		// Either save succeeding is enough: with unchanged equipment and saveBooked returning
		// true, the task returns true.
		if(getRemoteBookValuationRepository().saveBooked(vin, bookedValue, vehicle)) {
			bookedValueSaved = true;
		}

		//Update local cache
		if(bookedValueSaved) {
			// Any vehicle that is not an AppraisalVehicle is cast to InventoryVehicle, so callers
			// must pass one of these two types. Any other Vehicle subtype throws
			// ClassCastException here.
			if(vehicle instanceof AppraisalVehicle) {
				getLocalVehicleRepository().saveAppraisal((AppraisalVehicle) vehicle);
			} else {
				getLocalVehicleRepository().saveInventory((InventoryVehicle) vehicle);
			}

            // save the current valuation to local storage
            getLocalBookValuationRepository().saveValuation(vehicle, vin);
		}

		return bookedValueSaved;
	}

	/**
	 * Each of the three repository getters fetches its instance on first use and caches it for
	 * this task.
	 */
	protected LocalVehicleRepository getLocalVehicleRepository() {
		if (localVehicleRepository == null) {
			localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class, TrueTargetApplication.getContext());
		}
		return localVehicleRepository;
	}

	protected RemoteBookValuationRepository getRemoteBookValuationRepository() {
		if (remoteBookValuationRepository == null) {
			remoteBookValuationRepository = Repository.getInstance(RemoteBookValuationRepository.class, TrueTargetApplication.getContext());
		}
		return remoteBookValuationRepository;
	}

    protected LocalBookValuationRepository getLocalBookValuationRepository() {
        if (localBookValuationRepository == null) {
            localBookValuationRepository = Repository.getInstance(LocalBookValuationRepository.class, TrueTargetApplication.getContext());
        }
        return localBookValuationRepository;
    }
}
