// Stand-in for the SectionedRecyclerViewAdapter library (io.github.luizgrp.sectionedrecyclerviewadapter), not served by Maven Central.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Shows its sections one after another, in the order added. Each section gets two view types of
 * its own (header, item) and its rows are inflated from that section's layouts.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();
    private final Map<String, Integer> viewTypeBases = new LinkedHashMap<>();
    private int nextViewTypeBase = 0;

    /**
     * Adds the section under a new random tag and returns that tag.
     */
    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        sections.put(tag, section);
        viewTypeBases.put(tag, nextViewTypeBase);
        // Each section gets two view types: the header at the even base and its items at base + 1.
        // The library reserves six per section, adding footer, loading, failed and empty rows.
        nextViewTypeBase += 2;
        return tag;
    }

    public void removeSection(String tag) {
        sections.remove(tag);
        viewTypeBases.remove(tag);
    }

    public void removeAllSections() {
        sections.clear();
        viewTypeBases.clear();
    }

    public Map<String, Section> getCopyOfSectionsMap() {
        return new LinkedHashMap<>(sections);
    }

    public Section getSectionForPosition(int position) {
        return sections.get(tagForPosition(position));
    }

    private String tagForPosition(int position) {
        int start = 0;
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            int end = start + entry.getValue().getSectionItemsTotal();
            if (position < end) {
                return entry.getKey();
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    private int sectionStart(String tag) {
        int start = 0;
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            if (entry.getKey().equals(tag)) {
                break;
            }
            start += entry.getValue().getSectionItemsTotal();
        }
        return start;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        String tag = tagForPosition(position);
        // A row here is only ever a header or an item. In the library a row can also be a footer,
        // or the single loading, failed or empty row that stands in for the items.
        boolean header = sections.get(tag).hasHeader() && position == sectionStart(tag);
        return viewTypeBases.get(tag) + (header ? 0 : 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int base = viewType - viewType % 2;
        for (Map.Entry<String, Integer> entry : viewTypeBases.entrySet()) {
            if (entry.getValue() == base) {
                Section section = sections.get(entry.getKey());
                boolean header = viewType == base;
                int layout = header ? section.getHeaderResourceId() : section.getItemResourceId();
                View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
            }
        }
        throw new IllegalStateException("No section for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String tag = tagForPosition(position);
        Section section = sections.get(tag);
        int local = position - sectionStart(tag);
        if (section.hasHeader()) {
            if (local == 0) {
                section.onBindHeaderViewHolder(holder);
                return;
            }
            local--;
        }
        section.onBindItemViewHolder(holder, local);
    }
}
