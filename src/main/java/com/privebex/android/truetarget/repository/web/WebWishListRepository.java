/*
 * Wish-list repository backed by the remote web service: each method builds a dealer- or
 * style-scoped path with ids passed through encodeEid, marks the request as using the new URL
 * version, and sends it through the inherited webService. JSON responses are mapped into
 * WishListItem or WishListStyleSet objects. When there is no response, the list read falls back to
 * an empty list and the single-object reads return null.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.util.Log;

import com.privebex.android.truetarget.domain.WishListItem;
import com.privebex.android.truetarget.domain.WishListStyleSet;
import com.privebex.android.truetarget.repository.WishListRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

public class WebWishListRepository extends WebRepository
                                    implements WishListRepository
{
	private static final String TAG = WebWishListRepository.class.getSimpleName();
	
	public WebWishListRepository( Context context ) {
		super( context );
	}
	
	@Override
	public ArrayList< WishListItem > getWishList( final String dealerEid ) {
		Log.v( TAG, "getWishList Start" );
				
		WebServiceRequest request =
				new WebServiceRequest( "dealer/" + encodeEid( dealerEid ) + "/wish_list" );
		request.setIsNewUrlVersion( true );
		WebServiceResponse response = webService.get( request, true );
		if ( response != null ) {
			ArrayList< WishListItem > response_wish_list =
					response.get( "wish_list", new TypeReference< ArrayList< WishListItem > >() { }, new ArrayList< WishListItem >() );
			return response_wish_list;
		}
		
		Log.v( TAG, "getWishList End" );
		
		return new ArrayList< WishListItem >();
	}
	
	@Override
	public void deleteWishList( String dealerEid, String wishListEid )
	{
		Log.v( TAG, "deleteWishList Start" );
		
		WebServiceRequest request = 
				new WebServiceRequest( "dealer/" + encodeEid( dealerEid ) + "/wish_list/" + encodeEid( wishListEid ) );
		request.setIsNewUrlVersion( true );
		// The response is ignored, so a failed delete is not reported back to the caller.
		webService.delete( request, true );
		
		Log.v( TAG, "deleteWishList End" );
	}
	
	@Override
	public WishListItem createWishList(
			String dealerEid,
			String vinStyleEid,
			String expires,
			String quantity,
			String notes )
	{
		Log.v( TAG, "createWishList Start" );
		
		WebServiceRequest request = new WebServiceRequest( "dealer/" + encodeEid( dealerEid ) + "/wish_list" );
		request.setIsNewUrlVersion( true );
		// The four values go into the JSON body under snake_case keys, and the POST response is
		// read as the new item.
		request.addJSONParam( "vin_style_eid", vinStyleEid )
				.addJSONParam( "expires", expires )
				.addJSONParam( "quantity", quantity )
				.addJSONParam( "notes", notes );
		WebServiceResponse response = webService.post( request, true );
		Log.v( TAG, "createWishList End" );
		return response != null ? response.get( WishListItem.class ) : null; 
	}
	
	@Override
	public WishListItem updateWishList(
			String dealerEid,
			String wishListEid,
			String expires,
			String quantity,
			String notes )
	{
		Log.v( TAG, "updateWishList Start" );
		
		WebServiceRequest request = new WebServiceRequest( "dealer/" + encodeEid( dealerEid ) + "/wish_list/" + encodeEid( wishListEid ) );
		request.setIsNewUrlVersion( true );
		// Only notes goes into the JSON body of this PUT; the expires and quantity arguments are
		// not added to the request.
		request.addJSONParam( "notes", notes );
		WebServiceResponse response = webService.put( request, true );
		Log.v( TAG, "updateWishList End" );
		return response != null ? response.get( WishListItem.class ) : null;	
	}
	
	@Override
	public WishListStyleSet getVinStyleSet( String vinStyleEid )
	{
		Log.v( TAG, "getVinStyleSet Start" );
		WebServiceRequest request = new WebServiceRequest( "vin_style_set/" + encodeEid( vinStyleEid ) );
		request.setIsNewUrlVersion( true );
		WebServiceResponse response = webService.get( request, true );
		// Yields the "vin_style_set" object, or null if the field is missing. It also returns null
		// when no response arrives.
		if ( response != null )
			return response.get( "vin_style_set", WishListStyleSet.class, null );
		
		Log.v( TAG, "getVinStyleSet End" );
		
		return null;
	}
}
