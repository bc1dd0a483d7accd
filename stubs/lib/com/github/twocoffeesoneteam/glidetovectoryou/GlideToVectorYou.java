// Stand-in for GlideToVectorYou (com.github.twocoffeesoneteam.glidetovectoryou), an SVG image loader not served by any registry.
package com.github.twocoffeesoneteam.glidetovectoryou;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Draws no SVG: load shows the loading placeholder in the target view, so the error one is never needed.
 */
public class GlideToVectorYou {

    private int placeHolderLoading;

    private GlideToVectorYou() {
    }

    public static GlideToVectorYou init() {
        return new GlideToVectorYou();
    }

    public GlideToVectorYou with(Context context) {
        return this;
    }

    public GlideToVectorYou setPlaceHolder(int placeHolderLoading, int placeHolderOnError) {
        this.placeHolderLoading = placeHolderLoading;
        return this;
    }

    public void load(Uri uri, ImageView imageView) {
        imageView.setImageResource(placeHolderLoading);
    }
}
