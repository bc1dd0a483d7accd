/*
 * Renders one history block in a sectioned RecyclerView: a header row with a title, an age in days
 * and a link icon, followed by one row per label/value pair. The adapter library calls
 * getContentItemsTotal to size the section, then calls the view-holder factories and bind methods
 * for each visible row. Header and items inflate the same two-text layout. The header holder
 * restyles that layout and appends an icon, and both holders hide the extra right-hand text.
 * Tapping the header opens the stored url in an in-app browser screen.
 */
package com.privebex.android.widget.values.truetarget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.InternalBrowserActivity;
import com.privebex.android.truetarget.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

public class TTHistorySection extends Section {
    private Context mContext;
    private String title;
    private int age;
    private String url;
    /**
     * Each pair fills one item row, with first on the left and second on the right; the list must
     * be non-null because its size is the section's item count.
     */
    private List<Pair<String, CharSequence>> list;

    public TTHistorySection(Context context, String title, int age, String url, List<Pair<String, CharSequence>> list) {
        // Header and items share one layout resource, so the visual difference between them comes
        // only from what TTHistoryHeaderViewHolder changes in code.
        super(SectionParameters.builder()
                .itemResourceId(R.layout.ds_static_text_pair_view)
                .headerResourceId(R.layout.ds_static_text_pair_view)
                .build());
        this.mContext = context;
        this.title = title;
        this.age = age;
        this.url = url;
        this.list = list;
    }

    @Override
    public int getContentItemsTotal() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new TTHistoryItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        TTHistoryItemViewHolder itemHolder = (TTHistoryItemViewHolder) holder;

        itemHolder.leftTV.setText(list.get(position).first);
        itemHolder.rightTV.setText(list.get(position).second);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new TTHistoryHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        TTHistoryHeaderViewHolder headerHolder = (TTHistoryHeaderViewHolder) holder;

        headerHolder.leftTV.setText(title);
        // Age is shown as a plain count with a fixed suffix, e.g. age 30 gives "30 Days".
        headerHolder.rightTV.setText(age + " Days");
        // A null or empty url gets the crossed-out icon and no new listeners; any other url makes
        // both the title text and the icon open the browser.
        if (url != null && url.length() != 0) {
            headerHolder.leftTV.setOnClickListener(getOnLinkClickListener());
            headerHolder.linkIV
                    .setImageDrawable(Utils.getDrawable(mContext, R.drawable.ic_link));
            headerHolder.linkIV.setOnClickListener(getOnLinkClickListener());
        } else {
            headerHolder.linkIV
                    .setImageDrawable(Utils.getDrawable(mContext, R.drawable.ic_link_off));
        }
    }

    /**
     * Builds a fresh listener on each call; it reads title and url at tap time, and mContext must
     * be able to start the browser activity.
     */
    private View.OnClickListener getOnLinkClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, InternalBrowserActivity.class);
                intent.putExtra(InternalBrowserActivity.EXTRA_TITLE, title);
                intent.putExtra(InternalBrowserActivity.EXTRA_URL, url);
                mContext.startActivity(intent);
            }
        };
    }

    private class TTHistoryItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView leftTV;
        private final TextView rightTV;
        private final TextView rightExtraTV;

        TTHistoryItemViewHolder(View view) {
            super(view);

            leftTV = view.findViewById(R.id.left_tv);
            rightTV = view.findViewById(R.id.right_tv);
            rightExtraTV = view.findViewById(R.id.right_extra_tv);

            rightExtraTV.setVisibility(View.GONE);
        }
    }

    /**
     * Declared as an inner (non-static) class so it can reach mContext to build the link icon. The
     * icon is created in code, its height is capped by Utils.covertToScreenDpi(mContext, 20) with
     * its aspect kept through adjustViewBounds, and it is added to the end of left_ll beside the
     * title.
     */
    private class TTHistoryHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView leftTV;
        private final TextView rightTV;
        private final TextView rightExtraTV;
        private final ImageView linkIV;

        TTHistoryHeaderViewHolder(View view) {
            super(view);

            leftTV = view.findViewById(R.id.left_tv);
            rightTV = view.findViewById(R.id.right_tv);
            rightExtraTV = view.findViewById(R.id.right_extra_tv);

            leftTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            leftTV.setTypeface(Typeface.DEFAULT_BOLD);

            rightExtraTV.setVisibility(View.GONE);

            linkIV = new ImageView(mContext);
            linkIV.setAdjustViewBounds(true);
            linkIV.setMaxHeight(Utils.covertToScreenDpi(mContext, 20));

            LinearLayout itemLL = view.findViewById(R.id.left_ll);
            itemLL.addView(linkIV);
        }
    }
}
