/*
 * Saves a configuration choice for a vehicle's valuation remotely, then updates the local
 * valuation copy to match. Both call overloads pass the choice type, the selected value and the
 * vehicle through one untyped array. doInBackground sends them to the remote method matching the
 * vehicle kind. Only on success does it either update the stored trim or drop the stored
 * valuation. The Boolean result is the remote outcome.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.mmr.MMRConfiguration;
import com.privebex.android.truetarget.domain.mmr.MMRValuation;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

public class SaveMMRConfigurationTask extends
		BackgroundAsyncTask< Object, Void ,Boolean> {
	private LocalVehicleRepository localVehicleRepository;
	private RemoteVehicleRepository remoteVehicleRepository;
	
	public SaveMMRConfigurationTask() {
		super();
		TAG = SaveMMRConfigurationTask.class.getSimpleName();
	}
	
	public void call(String type, String selectedValue, Vehicle vehicle) {
		execute(type, selectedValue, vehicle);
	}
	
	public void call(String type, String selectedValue, AuctionVehicle vehicle) {
		execute(type, selectedValue, vehicle);
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		Log.v(TAG, "doInBackground");

		String type = ( String ) params[ 0 ];
		String selectedValue = ( String ) params[ 1 ];
		// An argument that is a Vehicle takes the vehicle path; anything else is cast to
		// AuctionVehicle. For a non-null argument of either kind, exactly one of the two locals is
		// non-null.
		Vehicle vehicle = ( params[ 2 ] instanceof Vehicle ) ? ( Vehicle ) params[ 2 ] : null;
		AuctionVehicle auctionVehicle = ( vehicle == null ) ? ( AuctionVehicle ) params[ 2 ] : null;
		
		boolean savedISMResponse = ( vehicle != null ) ? getRemoteVehicleRepository().saveMMRConfigurationForVehicle( type, selectedValue, vehicle  ): getRemoteVehicleRepository().saveMMRConfigurationForPhysicalAuctionVehicle( type, selectedValue, auctionVehicle );
		
		if( savedISMResponse ) {
			// type must be non-null here. A trim choice edits the stored valuation in place: the
			// configuration is created if missing, its trim is set, and the valuation is saved
			// again. If no valuation is stored, nothing changes.
			if( type.equals("trim") ) {
				MMRValuation valuation = getLocalVehicleRepository().getMMRValuationForVehicle( ( vehicle != null ) ? vehicle.getEid() : auctionVehicle.getEid() );
				if( valuation != null ) {
					MMRConfiguration config = valuation.getConfiguration();
					if( config == null ) {
						config = new MMRConfiguration();
					}
					config.setTrim( selectedValue ); // Edit the Configuration.
					valuation.setConfiguration( config );
					
					// Save the valuation with its configuration.
					getLocalVehicleRepository().saveMMRValuation( valuation );
				}
			} else {
				// For any other type, the stored valuation for the vehicle's eid is deleted rather
				// than edited. When the remote save fails, the local copy is left as it was.
				getLocalVehicleRepository().deleteMMRValuationForVehicle( ( vehicle != null ) ? vehicle.getEid() : auctionVehicle.getEid() );
			}
		}
		return savedISMResponse;
	}
	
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
