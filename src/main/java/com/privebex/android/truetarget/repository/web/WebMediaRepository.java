/*
 * Syncs vehicle media with the web service: it lists, uploads, soft-deletes and reorders media and
 * reserves media ids. List reads tag each Media with its vehicle eid and a zero-based rank in
 * server order, then store the list on the vehicle. Uploads send the local file plus an owner
 * parameter, chosen from the auction flag or from a local database lookup. Server-assigned fields
 * are then copied back onto the same Media object. Several methods report success only as whether
 * a response came back.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.RemoteMediaRepository;
import com.privebex.android.truetarget.repository.db.DbMediaRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebMediaRepository extends WebRepository implements RemoteMediaRepository {

	private final static String TAG = "WebMediaRepository";


	public WebMediaRepository(Context context) {
		super(context);
	}

	@Override
	public boolean getMediaList(Vehicle vehicle) {
		Log.v(TAG, "getMediaList Start");

		// getEidParam picks the parameter name for this vehicle; the value sent is the vehicle
		// eid.
		WebServiceRequest webServiceRequest = new WebServiceRequest(
				"media/index").addParams(getEidParam(vehicle),
				vehicle.getEid());

		WebServiceResponse webServiceResponse = webService.get(webServiceRequest);

		if (webServiceResponse != null) {
			// The fallback is an immutable empty list; if it is returned, the loop does nothing
			// and the vehicle gets that empty list.
			List<Media> defaultValue = Collections.emptyList();
			List<Media> mediaList = webServiceResponse.get("media_index.results",
					new TypeReference<List<Media>>() {}, defaultValue);
			// Ranks follow response order from 0, so three items get ranks 0, 1 and 2.
			int rank = 0;
			for (Media media : mediaList) {
				media.setVehicleEid(vehicle.getEid());
				media.setRank(rank++);
			}
			vehicle.setMediaList(mediaList);
			Log.v(TAG, "getMediaList End");
			return true;
		}
		Log.v(TAG, "getMediaList End");
		return false;
	}

	@Override
	public boolean getMediaList(AuctionVehicle vehicle) {
		Log.v(TAG, "getMediaList Start");

		// Auction vehicles always use the physical_auction_vehicle_eid parameter instead of
		// getEidParam.
		WebServiceRequest webServiceRequest = new WebServiceRequest(
				"media/index").addParams("physical_auction_vehicle_eid",
						vehicle.getEid());

		WebServiceResponse webServiceResponse = webService.get(webServiceRequest);

		if (webServiceResponse != null) {
			List<Media> defaultValue = Collections.emptyList();
			List<Media> mediaList = webServiceResponse.get("media_index.results",
					new TypeReference<List<Media>>() {}, defaultValue);
			int rank = 0;
			for (Media media : mediaList) {
				media.setVehicleEid(vehicle.getEid());
				// Marks each item as auction media, so addMedia and deleteMedia send the auction
				// eid parameter for it.
				media.setIsAuctionVehicle(true);
				media.setRank(rank++);
			}
			vehicle.setMediaList(mediaList);
			Log.v(TAG, "getMediaList End");
			return true;
		}
		Log.v(TAG, "getMediaList End");
		return false;
	}

	@Override
	public boolean addMedia(Media media) {
		Log.v(TAG, "addMedia Start");

		File uploadedFile = media.getLocalFile();

		// Without a local file nothing is sent and the method returns false.
		if (uploadedFile != null) {
			Log.v(TAG, "file size is :" + uploadedFile.length());
			WebServiceRequest webServiceRequest = new WebServiceRequest(
					"media/upload")
					.addFile("media_0",
							uploadedFile);

			if(media.isAuctionVehicle()) {
				webServiceRequest.addParams("physical_auction_vehicle_eid",
						media.getVehicleEid());
			} else {
				// For non-auction media, the owning vehicle is looked up in the local database to
				// choose the eid parameter name. If none is found, the upload goes out with no
				// owner parameter.
				Vehicle vehicle = new DbMediaRepository(context)
						.getMediaVehicle(media);
				if (vehicle != null) {
					webServiceRequest.addParams(
							getEidParam(vehicle),
							media.getVehicleEid());
				}
			}

			WebServiceResponse webServiceResponse = webService
					.post(webServiceRequest);

			if (webServiceResponse != null) {
				List<Media> defaultValue = Collections.emptyList();
				List<Media> mediaList = webServiceResponse.get(
						"media_objects", new TypeReference<List<Media>>() {}, defaultValue);
				// Only the first returned media object is used. Its eid, dates and photos are
				// copied onto the caller's Media, which is how a local item gets its server eid.
				// An empty list or a missing response returns false.
				if (!mediaList.isEmpty()) {
					Media incomingMedia = mediaList.get(0);
					media.setEid(incomingMedia.getEid());
					media.setDateCreated(incomingMedia.getDateCreated());
					media.setDateUpdated(incomingMedia.getDateUpdated());
					media.setPhotos(incomingMedia.getPhotos());
					Log.v(TAG, "addMedia End");
					return true;
				}
			}
		} else {
			Log.w(TAG, "cannot upload media without a local file");
		}

		return false;
	}

	@Override
	public boolean deleteMedia(Media media) {
		// Deleting is a soft delete: media/edit is called through a GET with active set to 0 and
		// _submitted set to 1.
		String active = "0";
		WebServiceRequest webServiceRequest = new WebServiceRequest("media/edit");
		webServiceRequest.addParams("eid", media.getEid(), "active", active, "_submitted", "1");

		if(media.isAuctionVehicle()) {
			webServiceRequest.addParams("physical_auction_vehicle_eid",
					media.getVehicleEid());
		}

		Log.d(TAG, "Delete Media: " + webServiceRequest.getQueryString());
		WebServiceResponse webServiceResponse = webService.get(webServiceRequest);
		return webServiceResponse != null;
	}

	@Override
	public boolean updateMediaOrder(Vehicle vehicle, List<String> mediaOrderEids) {
		Log.v(TAG, "updateMediaOrder Start");

		// Reuses the vehicle edit request with pricing_report off. media_order is the eids joined
		// by commas in list order, so [a, b, c] gives "a,b,c".
		WebServiceRequest webServiceRequest = editVehicle(vehicle);
		webServiceRequest.addParams("_submitted", "1");
		webServiceRequest.addParams("pricing_report", "0");
		String mediaOrderStr = TextUtils.join(",", mediaOrderEids);
		webServiceRequest.addParams("media_order", mediaOrderStr);

		WebServiceResponse webServiceResponse = webService.get(webServiceRequest);
		if (webServiceResponse != null) {
			Log.v(TAG, "updateMediaOrder End");
			return true;
		}

		Log.w(TAG, "cannot update media");
		return false;
	}

	@Override
	public boolean getMediaForVehicles(Set<String> vehicleEids, Map<String, List<String>> mediaByVehicleEid) {
        Log.v(TAG, "getMediaForVehicles Start");
		// Null or empty input returns false before any request is made.
		if (vehicleEids == null || vehicleEids.size() <= 0 || mediaByVehicleEid == null) {
			Log.v(TAG, "getMediaForVehicles End");
			return false;
		}

        WebServiceRequest webServiceRequest =
                new WebServiceRequest("media/get_media");
        webServiceRequest.setIsNewUrlVersion(true);
        // All eids go in one comma-joined parameter, in the set's iteration order.
        webServiceRequest.addParams("eid", TextUtils.join(",", vehicleEids));
        WebServiceResponse webServiceResponse = webService.get(webServiceRequest);

        if (webServiceResponse == null) {
            Log.v(TAG, "getMediaForVehicles End");
            return false;
        }

		// The raw Map is copied into the caller's map with putAll, so existing entries with the
		// same key are overwritten. Its value types are not checked here.
		Map vehicleAndTradeEids = webServiceResponse.get("vehicle_and_trade_eids", Map.class);
		if (vehicleAndTradeEids != null) {
			mediaByVehicleEid.putAll(vehicleAndTradeEids);
		}
        Log.v(TAG, "getMediaForVehicles End");
		return true;
	}

	@Override
	public Set<String> reserveNewMediaIDs(int requestedIDs) {
        Log.v(TAG, "reserveNewMediaIDs Start");
        // Negative counts become 1, but 0 is sent as is.
        if (requestedIDs < 0) {
            requestedIDs = 1;
        }

        WebServiceRequest webServiceRequest =
                new WebServiceRequest("media/reserve");
        webServiceRequest.addParams("count", requestedIDs);

        WebServiceResponse webServiceResponse = webService.get(webServiceRequest);

        // A missing level anywhere along media_objects.media gives an empty set instead of an
        // error.
        if (webServiceResponse == null || webServiceResponse.getContent() == null || webServiceResponse.getContent().get("media_objects") == null ||
                webServiceResponse.getContent().get("media_objects").get("media") == null  ) {
            return new HashSet<>();
        }

        JsonNode jsonArray = webServiceResponse.getContent().get("media_objects").get("media");

        String[] mediaIDs = new String[jsonArray.size()];

        for (int i = 0 ; i < jsonArray.size(); i++) {
            // toString on the eid node returns its JSON form with surrounding double quotes, which
            // the next line removes, so a text node holding abc ends up as abc.
            mediaIDs[i] = jsonArray.get(i).get("eid").toString();
            mediaIDs[i] = mediaIDs[i].replace("\"", "");
        }

        // Duplicate ids collapse in the set, so it can hold fewer ids than the response listed.
        return new HashSet<String>(Arrays.asList(mediaIDs));
	}

}
