/*
 * Decodes a VIN in the background into a list of StyleCategory entries for a postal code. call
 * hands the VIN and postal code to execute. doInBackground asks the remote vehicle repository for
 * drill-down styles and copies each style's eid, name and country into a new StyleCategory. The
 * repository is looked up once through Repository.getInstance and kept in a field for later calls.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.DrillDownStyles;
import com.privebex.android.truetarget.domain.SearchVehicleVinResult;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.web.WebServiceResponse;

import java.util.ArrayList;

/**
 * The Class WebDecodeVinTask.
 */
public class WebDecodeVinTask extends BackgroundAsyncTask<Object,Void,ArrayList<StyleCategory>>
{
	/** The remote vehicle repository. */
	private RemoteVehicleRepository remoteVehicleRepository;
	
	/**
	 * Instantiates a new web decode vin task.
	 */
	public WebDecodeVinTask()
	{
		TAG = "WebDecodeVinTask";
	}

	/**
	 * Call.
	 *
	 * @param vin 		the vin
	 * @param postalCode	the postal code
	 */
	public void call(String vin, String postalCode)
	{
		// Order matters: doInBackground reads the VIN from index 0 and the postal code from index
		// 1, and casts both to String.
		execute(vin, postalCode);
	}
	
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected ArrayList<StyleCategory> doInBackground(Object... params)
	{
		Log.v(TAG, "doInBackground");
		
		String vin = (String) params[0];
		String postalCode = (String) params[1];
		
		WebServiceResponse response = getRemoteVehicleRepository().getPricingDrilldownStyles(vin, postalCode, true, true);
		
		// Starts empty, so a null response or a null result still yields an empty category list
		// rather than null.
		ArrayList<DrillDownStyles> vehicles = new ArrayList<DrillDownStyles>();
		if (response != null)
		{
			SearchVehicleVinResult result = response.get(null, SearchVehicleVinResult.class);
			if (result != null)
			{
				vehicles = new ArrayList<DrillDownStyles>(result.getVins());
			}
		}
		
		ArrayList<StyleCategory> categories = new ArrayList<StyleCategory>();
		
		// Makes one category per decoded style, in the order the result lists them; for example,
		// two styles give two categories.
		for(DrillDownStyles v:vehicles)
		{
			StyleCategory c = new StyleCategory();
				c.setEid(v.getVinStyleEid());
				c.setLabel(v.getStyleName());
				c.setCountry(v.getCountry());
			categories.add(c);
		}
		return categories;
	}

	
	/**
	 * Gets the remote vehicle repository.
	 *
	 * @return the remote vehicle repository
	 */
	protected RemoteVehicleRepository getRemoteVehicleRepository()
	{
		// Looked up on first use with the application context rather than any activity.
		if(remoteVehicleRepository == null)
		{
			remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class, TrueTargetApplication.getContext());
		}
		
		return remoteVehicleRepository;
	}
}
