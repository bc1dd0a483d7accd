/*
 * Turns the user's option choices for an auction vehicle into an equipment selection and compares
 * it with the valuation already stored for the vin. It saves to the server only when something
 * differs. After a successful remote save, the auction valuation is also written locally. The
 * Boolean result tells onPostExecute whether that save happened, so an unchanged selection or a
 * failed save yields false.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookOption;
import com.privebex.android.truetarget.domain.book.dtv.BookOptionAdjustmentDTV;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.repository.LocalBookValuationRepository;
import com.privebex.android.truetarget.repository.RemoteBookValuationRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AuctionVehicleBookOutDTVTask extends BackgroundAsyncTask<Object, Void, Boolean> {
    private RemoteBookValuationRepository remoteBookValuationRepository;
    private LocalBookValuationRepository localBookValuationRepository;

    public AuctionVehicleBookOutDTVTask() {
        TAG = "AuctionVehicleBookOutDTVTask";
    }

    /**
     * optionMap is read only under the keys "Drivetrain", "Engine", "Transmission" and "Options".
     * A missing key, a null list or a null map gives an empty selection for that group.
     */
    public void call(String vin, Map<String, List<BookOptionAdjustmentDTV>> optionMap, AuctionVehicle auctionVehicle) {
        execute(vin, optionMap, auctionVehicle);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Log.d(TAG, "doInBackground");
        boolean bookedValueSaved = false;

        String vin = (String) params[0];
        Map<String, List<BookOptionAdjustmentDTV>> optionMap = (Map<String, List<BookOptionAdjustmentDTV>>) params[1];
        AuctionVehicle auctionVehicle = (AuctionVehicle) params[2];
        // This valuation holds the previously booked keys that every group below is compared
        // against.
        Valuation valuation = auctionVehicle.getValuation(vin);

        // The map is handed unchanged to saveEquipmentByVin, so its four key names and their order
        // are exactly what that call receives.
        HashMap<String, ArrayList<String>> equipment = new LinkedHashMap<>();// a LinkedHashMap keeps the insertion order
        boolean hasExistingChanges = false;

        ArrayList<String> drivetrain = new ArrayList<>();
        // Only the first selected drivetrain is kept because of the break. The list therefore
        // holds zero or one key, even when several options are marked selected; the engine and
        // transmission groups follow the same rule.
        if(optionMap != null && optionMap.get("Drivetrain") != null) {
            for(BookOptionAdjustmentDTV option : optionMap.get("Drivetrain")) {
                if(option.isSelected()) {
                    drivetrain.add(option.getVehicleBookKey());
                    break;
                }
            }
        }
        // An empty list is still stored, so each of the four keys is always present in the map.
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

        // Unlike the three single-choice groups, every selected option is kept, in list order.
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
            // This is reached only when a drivetrain is selected and its key differs from the
            // stored one, ignoring case. For example, "AWD" against a stored "awd" is no change.
            // An empty selection never flags a change, and the same holds for engine and
            // transmission.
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
                // The selected flag is a string compared case-insensitively to "true", so "TRUE"
                // counts and any other value does not.
                if (option.getIsSelected().equalsIgnoreCase("true")) {
                    existingSelectedOptions.add(option.getVehicleBookKey());
                }
            }
        }
        // The option sets differ when their sizes differ or some selected key is missing from the
        // stored set. For example, stored {A,B} against selected [B,A] is unchanged, while
        // selected [A] gives size 1 against 2 and so counts as changed. A selection with a
        // repeated key, such as [A,A] against {A,B}, passes both tests and counts as unchanged.
        if(existingSelectedOptions.size() != equipment.get("options").size()
                || !existingSelectedOptions.containsAll(equipment.get("options"))) {
            hasExistingChanges = true;
        }

        if(hasExistingChanges) {
            //Book equipment
            Log.v(TAG, "Equipment has changed, saving to the server");
            // bookedValueSaved becomes true only if the remote call returns true. A false return
            // leaves it false and skips the local write.
            if(getRemoteBookValuationRepository().saveEquipmentByVin(vin, equipment, auctionVehicle)) {
                bookedValueSaved = true;
            }
        }

        Log.v(TAG, "Booked has changed, saving to the server");

        // save the current auction valuation to local storage
        if( bookedValueSaved ) {
            // This runs only after the server accepted the equipment, so local storage is written
            // only for selections that were saved remotely.
            getLocalBookValuationRepository().saveAuctionValuation(auctionVehicle, vin);
        }

        return bookedValueSaved;
    }

    /**
     * Each repository getter fetches its instance on first use and caches it in its field for this
     * task.
     */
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
