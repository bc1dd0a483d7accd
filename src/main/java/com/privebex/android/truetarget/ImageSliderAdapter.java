/*
 * RecyclerView adapter for the photo viewer pager. It holds the caller's URL list as given, so the
 * item count and each bound page follow that list. Every bind starts a fresh Picasso load into the
 * holder's cached ImageView.
 */
package com.privebex.android.truetarget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pages of the photo viewer: one full-size image per URL, loaded with Picasso.
 */
public class ImageSliderAdapter extends RecyclerView.Adapter<ImageSliderAdapter.ImageViewHolder> {

    private final PhotoViewActivity activity;
    private final List<String> imageUrls;

    public ImageSliderAdapter(PhotoViewActivity activity, List<String> imageUrls) {
        this.activity = activity;
        this.imageUrls = imageUrls;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.image_slider_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // fit() waits for the view to be measured and scales to its bounds, and centerInside keeps
        // the whole photo visible. Using the same drawable for placeholder and error makes a
        // failed load look like one still loading.
        Picasso.with(activity)
                .load(imageUrls.get(position))
                .fit()
                .centerInside()
                .placeholder(R.drawable.photo_loading)
                .error(R.drawable.photo_loading)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        ImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image_slider_image);
        }
    }
}
