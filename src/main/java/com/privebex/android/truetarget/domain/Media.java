/*
 * Represents one vehicle photo. It is either a server copy, described by a map from width keys to
 * URLs, or a local file waiting to be uploaded, and it is persisted in the media table linked to a
 * vehicle. prepForPhotoUpload marks a new local photo before upload. render loads the photo into
 * an ImageView with Picasso, preferring the local file when one is stored and otherwise choosing a
 * remote URL by width. Upload state is one of three integer constants and defaults to uploaded.
 */
package com.privebex.android.truetarget.domain;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

@Table("media")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Media extends RemoteObject implements Serializable {

    private static final String TAG = "Media";
    public static final int COMPRESSION_QUALITY = 90;
    public static final int UPLOAD_WIDTH = 1600;
    // handle upload status
    public static int STATUS_LOCAL = 0;
    public static int STATUS_UPLOADING = 1;
    public static int STATUS_UPLOADED = 2;
    @PrimaryKey
    private Long id;
    @ForeignKey
    private String vehicleEid;
    private boolean isAuctionVehicle = false;
    private int rank = 0;
    @JsonProperty("photos")
    private Map<String, String> photos = Collections.emptyMap();
    private String localUri;
    private int status = STATUS_UPLOADED;
    private Boolean active;
    private boolean isChecked = false;

    /**
     * Gives both timestamps one shared instant, marks the photo active, and records the path and
     * rank. It then sets STATUS_LOCAL so the item counts as not yet uploaded. getLocalFile later
     * parses the path with new File(new URI(...)), so the path has to be an absolute file URI
     * string.
     */
    public void prepForPhotoUpload(String photoPath, int rank) {
        Date date = new Date();
        this.setDateCreated(date);
        this.setDateUpdated(date);
        this.setActive(true);
        // set file uri to local file
        this.setLocalUri(photoPath);
        this.setRank(rank);
        this.setStatus(STATUS_LOCAL);
    }

    public String getPhotoURL() {
        return photos.get("original");
    }

    /**
     * Keys that are not numbers, such as "original", are dropped through the caught
     * NumberFormatException. A null or empty map gives an empty list.
     */
    private List<Integer> getPhotoURLWidths() {
        if (photos == null || photos.isEmpty())
            return new ArrayList<Integer>(0);
        else {
            List<Integer> widthList = new ArrayList<Integer>(photos.size());
            for (String width : photos.keySet()) {
                try {
                    widthList.add(Integer.parseInt(width));
                } catch (NumberFormatException ignore) {
                }
            }
            return widthList;
        }

    }


    /**
     * Walks the widths from largest to smallest. The first step always takes the largest, and each
     * later width replaces it only if it still meets the target. The result is the smallest width
     * that is at least the target, or the largest width if none is. For example, widths 320, 640
     * and 1280 give 640 for a target of 500 and 1280 for a target of 2000. The result is null when
     * there are no numeric keys.
     */
    public String getBestPhotoURLByWidth(int targetWidthInPixels) {
        List<Integer> widthList = getPhotoURLWidths();
        int bestFitWidth = -1;
        if (!widthList.isEmpty()) {
            Collections.sort(widthList);
            for (int i = widthList.size() - 1; i >= 0; i--) {
                int width = widthList.get(i);
                if (bestFitWidth < 0 || width >= targetWidthInPixels) {
                    bestFitWidth = width;
                }
            }
        }
        if (bestFitWidth != -1) {
            return photos.get(String.valueOf(bestFitWidth));
        } else {
            return null;
        }
    }

    /**
     * Because the walk is from largest to smallest, only the first width passes the >= check, so
     * widths 320 and 1280 give the 1280 URL.
     */
    public String getLargestPhotoWidthURL() {
        List<Integer> widthList = getPhotoURLWidths();
        int bestFitWidth = -1;
        if (!widthList.isEmpty()) {
            Collections.sort(widthList);
            for (int i = widthList.size() - 1; i >= 0; i--) {
                int width = widthList.get(i);
                if (width >= bestFitWidth) {
                    bestFitWidth = width;
                }
            }
        }
        if (bestFitWidth != -1) {
            return photos.get(String.valueOf(bestFitWidth));
        } else {
            return null;
        }
    }

    /**
     * Returns null when no local URI is stored. A string that is not a valid URI is logged and
     * also gives null. A URI that parses but is not an absolute file URI makes the File
     * constructor throw IllegalArgumentException, which is not caught here.
     */
    public File getLocalFile() {
        if (localUri == null) {
            return null;
        } else {
            File file = null;
            try {
                file = new File(new URI(localUri));
            } catch (URISyntaxException e) {
                Log.e(TAG, "failed to create file", e);
            }
            return file;
        }
    }


    public void render(ImageView imageView, int widthInPixels) {
        render(imageView, widthInPixels, false);
    }

    /**
     * The remote URL is chosen first but is used only when no local file exists. Both branches
     * cancel any pending load into the view before starting a new one, so an earlier load cannot
     * land on top of the new image. Both branches also skip reading from and writing to Picasso's
     * disk cache.
     */
    public void render(ImageView imageView, int widthInPixels, boolean fitVertical) {
        String url = fitVertical ? getLargestPhotoWidthURL() : getBestPhotoURLByWidth(widthInPixels);

        Context context = imageView.getContext();

        if (getLocalFile() != null) {
            Picasso.with(context).cancelRequest(imageView);
            RequestCreator creator = Picasso.with(context)
                    .load(getLocalFile()).fit()
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .centerInside();
            creator.into(imageView);
        } else {
            Picasso.with(context).cancelRequest(imageView);
            Picasso.with(context)
                    .load(url).fit()
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .centerInside()
                    .into(imageView);
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setVehicleEid(String vehicleEid) {
        this.vehicleEid = vehicleEid;
    }

    public String getVehicleEid() {
        return vehicleEid;
    }

    public boolean isAuctionVehicle() {
        return isAuctionVehicle;
    }

    public void setIsAuctionVehicle(boolean isAuctionVehicle) {
        this.isAuctionVehicle = isAuctionVehicle;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Map<String, String> getPhotos() {
        return photos;
    }

    public void setPhotos(Map<String, String> photos) {
        this.photos = photos;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    private static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
