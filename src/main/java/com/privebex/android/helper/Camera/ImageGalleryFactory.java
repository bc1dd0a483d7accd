/*
 * Hands callers an ImageGallery, always the MediaStore-based ImageGalleryUtility.
 */
package com.privebex.android.helper.Camera;

import android.content.Context;

public class ImageGalleryFactory {

    public ImageGallery getImageGallery(Context context){
        return new ImageGalleryUtility(context);
    }
}
