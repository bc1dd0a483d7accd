/*
 * One titled section of plain strings for a sectioned RecyclerView adapter. The section library
 * inflates the text-cell and sub-header layouts given in the constructor, then calls back here for
 * holders and bindings. Each string is shown in its own cell, and a tap sends the string and its
 * position within this section to the listener. The header shows the section title.
 */
package com.privebex.android.truetarget.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privebex.android.helper.OnItemEventListener;
import com.privebex.android.truetarget.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

/**
 * Implementation of Section that supports headers
 */
public class SimpleSection extends Section {
  private List<String> list;
  private String title;
  private OnItemEventListener<String> onItemEventListener;

  public SimpleSection(String title, List<String> list, OnItemEventListener<String> onItemEventListener) {
    // The item layout's root must itself be a TextView, because ItemViewHolder casts the whole
    // item view.
    super(SectionParameters.builder()
        .itemResourceId(R.layout.simple_text_cell)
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
    final String item = list.get(position);
    itemHolder.textView.setText(item);
    itemHolder.textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // There is no null check here, so a listener must be supplied; no view is passed to it.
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
   * Returns the same count as getContentItemsTotal, for callers outside the section library.
   */
  public int getSize() {
    return list.size();
  }

  private class ItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView textView;

    ItemViewHolder(View itemView) {
      super(itemView);
      // Throws ClassCastException if the item layout's root is not a TextView.
      textView = (TextView) itemView;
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
