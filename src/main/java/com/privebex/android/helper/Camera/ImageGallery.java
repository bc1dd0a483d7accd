/*
 * Contract for saving camera bitmaps and tracking saved photo names against an expected count;
 * BaseImageGallery implements everything except saveBitmap.
 */
package com.privebex.android.helper.Camera;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface ImageGallery {
    void saveBitmap(Bitmap bitmap, boolean saveInUserGallery, boolean savePhotoInVehicleForm, boolean isAuctionMode, String vehicleEid);
    ArrayList<String> getPhotoList();
    void setPhotoList(ArrayList<String> photoList);
    int getPicCount();
    void incrementPicCount();
    void setPicCount(int picCount);
    boolean arePhotosSaved();
    boolean allPhotosExistOnApp();
}
