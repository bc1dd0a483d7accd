package com.privebex.android.truetarget.task.carfax;

import android.util.Log;

import com.privebex.android.helper.DateUtils;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.carfax.CarfaxReport;
import com.privebex.android.truetarget.repository.LocalCarfaxRepository;
import com.privebex.android.truetarget.repository.RemoteCarfaxRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.task.BackgroundAsyncTask;

/**
 * The Class GetCarfaxTask.
 */
public class GetCarfaxTask extends BackgroundAsyncTask<Object,Void,CarfaxReport>
{
	/** The remote carfax repository. */
	private RemoteCarfaxRepository remoteCarfaxRepository;
	
	/** The local carfax repository. */
	private LocalCarfaxRepository localCarfaxRepository;
	
	
	/**
	 * Instantiates a new get carfax task.
	 */
	public GetCarfaxTask()
	{
		TAG = "GetCarfaxTask";
	}
	
	/**
	 * Call.
	 *
	 * @param token 		the token
	 * @param refreshToken 	the refresh token
	 * @param dealerUrl 	the dealer url
	 * @param vin 			the vin
	 * @param purchase 		whether to purchase the report
	 * @param forceRefresh 	whether to bypass the local cache
	 */
	public void call(String token, String refreshToken, String dealerUrl, String vin, boolean purchase, boolean forceRefresh)
	{
		// This order must match the index reads in doInBackground. The two flags are boxed to
		// Boolean here and unboxed there.
		execute(token, refreshToken, dealerUrl, vin, purchase, forceRefresh);
	}
	
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected CarfaxReport doInBackground(Object... params)
	{
		Log.v(TAG, "doInBackground");
		
		String token = (String)params[0];
		String refreshToken = (String)params[1];
		String dealerUrl = (String)params[2];
		String vin = (String)params[3];
		boolean purchase = (Boolean)params[4];
		boolean forceRefresh = (Boolean)params[5];
		// The local copy is checked first, so an unexpired cached report is returned without a web
		// call.
		CarfaxReport carfaxReport = getLocalCarfaxRepository().fetchCarfax(vin);
		
		// A cached report with no expiry time counts as not expired.
		boolean expired = false;
		
		if (carfaxReport != null && carfaxReport.getExpiresAt()!= null && carfaxReport.getExpiresAt()!=null) 
		{
			expired = DateUtils.isExpired(carfaxReport.getExpiresAt().getUnixMillis());
		}
		
		//CARFAX NOT FOUND IN LOCAL CACHE OR EXPIRED
		if(carfaxReport == null 
				|| expired 
				|| forceRefresh)
		{	
			//FETCH NEW CARFAX FROM WEB SERVICE
			if(purchase)
			{					
				// Purchase wins over a plain fetch: when purchase is true the report is bought,
				// even if forceRefresh is also set.
				carfaxReport = getRemoteCarfaxRepository().purchaseCarfax(token, refreshToken, dealerUrl, vin);
			}
			else
			{				
				// forceRefresh is also passed on to the remote fetch.
				carfaxReport = getRemoteCarfaxRepository().fetchCarfax(token, refreshToken, dealerUrl, vin, forceRefresh);
			}
			
			//CARFAX FETCHED... SAVE NEW CARFAX TO LOCAL CACHE
			if(carfaxReport != null)
			{	
				// Only a non-null report replaces the cached one. A failed fetch leaves the cache
				// as it was.
				getLocalCarfaxRepository().saveCarfaxReport(carfaxReport);
			}	
		}
		// Returns null when the cache missed, expired or was bypassed and the web call also
		// returned null, even if an expired local copy existed.
		return carfaxReport;
	}
	

	/**
	 * Gets the local carfax repository.
	 *
	 * @return the local carfax repository
	 */
	protected LocalCarfaxRepository getLocalCarfaxRepository()
	{
		if(localCarfaxRepository == null)
		{
			localCarfaxRepository = Repository.getInstance(LocalCarfaxRepository.class, TrueTargetApplication.getContext());
		}
		
		return localCarfaxRepository;
	}
	
	/**
	 * Gets the remote carfax repository.
	 *
	 * @return the remote carfax repository
	 */
	protected RemoteCarfaxRepository getRemoteCarfaxRepository()
	{
		if(remoteCarfaxRepository == null)
		{
			remoteCarfaxRepository = Repository.getInstance(RemoteCarfaxRepository.class, TrueTargetApplication.getContext());
		}
		
		return remoteCarfaxRepository;
	}
}
