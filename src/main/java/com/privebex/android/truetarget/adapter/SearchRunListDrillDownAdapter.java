/*
 * One titled section for a sectioned RecyclerView adapter, listing drill-down entries under a
 * sub-header. Each item shows its main value plus a count of its drill-downs. The section library
 * inflates the two layouts named in the constructor, then calls back here for holders and
 * bindings. The header shows the title, and an item click sends the item and its position within
 * this section to the listener.
 */
package com.privebex.android.truetarget.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privebex.android.helper.OnItemEventListener;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.RunListDrillDown;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

/**
 * Implementation of Section that supports headers
 */
public class SearchRunListDrillDownAdapter extends Section {
  private List<RunListDrillDown> list;
  private String title;
  private OnItemEventListener<RunListDrillDown> onItemEventListener;

  public SearchRunListDrillDownAdapter(String title, List<RunListDrillDown> list,
                                       OnItemEventListener<RunListDrillDown> onItemEventListener) {
    // Item cells use the text-detail layout and the header uses the sub-header layout; the holders
    // below look up view ids from these layouts.
    super(SectionParameters.builder()
            .itemResourceId(R.layout.simple_text_detail_cell)
            .headerResourceId(R.layout.section_sub_header)
            .build());
    this.title = title;
    this.list = list;
    this.onItemEventListener = onItemEventListener;
  }

  @Override
  public int getContentItemsTotal() {
    return list.size();
  }

  @Override
  public RecyclerView.ViewHolder getItemViewHolder(View view) {
    return new ItemViewHolder(view);
  }

  @Override
  public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
    ItemViewHolder itemHolder = (ItemViewHolder) holder;


    // position indexes this section's own list, not the whole RecyclerView.
    final RunListDrillDown item = list.get(position);
    itemHolder.textView.setText(item.getValue());
    // The sub line counts the drill-downs and names them with the first one's param, adding "s"
    // when there is more than one. Two entries whose first param is "Make" read "2 Makes", and one
    // reads "1 Make". getDrillDown() must not be null.
    if (item.getDrillDown().size() > 0) {
      itemHolder.subView.setVisibility(View.VISIBLE);
      String param = item.getDrillDown().get(0).getParam();
      if (item.getDrillDown().size() > 1) {
        param += "s";
      }
      itemHolder.subView.setText(item.getDrillDown().size() + " " + param);
    } else {
      // GONE rather than INVISIBLE so single-line cells collapse. It is set explicitly because a
      // recycled holder may still show a previous count.
      itemHolder.subView.setVisibility(View.GONE);
    }

    itemHolder.view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Called without a null check, so the section needs a non-null listener; no view is
        // passed.
        onItemEventListener.onItemClick(null, position, item);
      }
    });
  }

  @Override
  public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
    return new HeaderViewHolder(view);
  }

  @Override
  public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

    headerHolder.textView.setText(title);
  }

  /**
   * Returns the same value as getContentItemsTotal, for callers outside the section library.
   */
  public int getSize() {
    return list.size();
  }

  private class ItemViewHolder extends RecyclerView.ViewHolder {
    private final View view;
    private final TextView textView, subView;

    ItemViewHolder(View itemView) {
      super(itemView);
      // Clicks are attached to this inner layout found by id, not to the holder's root view.
      view = itemView.findViewById(R.id.simple_text_detail_cell_layout);
      textView = itemView.findViewById(R.id.main_text);
      subView = itemView.findViewById(R.id.sub_text);
    }
  }

  private class HeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView textView;

    HeaderViewHolder(View headerView) {
      super(headerView);
      textView = headerView.findViewById(R.id.sectionHeaderImg);
    }
  }
}
