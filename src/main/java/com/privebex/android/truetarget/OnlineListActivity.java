/*
 * Abstract activity base that finds its ListView once the content view is set, wires the empty
 * view and item clicks, and gives subclasses ListActivity-style adapter access through
 * getListView.
 */
package com.privebex.android.truetarget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * OnlineActivity whose layout holds a ListView under the id getSupportLayoutResourceId returns.
 * Item clicks on that list go to onListItemClick.
 */
public abstract class OnlineListActivity extends OnlineActivity {

    private ListView listView;

    /**
     * The id of the ListView in the subclass layout, e.g. android.R.id.list.
     */
    protected abstract int getSupportLayoutResourceId();

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged runs after setContentView, so this is the first point where the
        // subclass layout's views can be found.
        listView = findViewById(getSupportLayoutResourceId());
        if (listView != null) {
            listView.setEmptyView(findViewById(android.R.id.empty));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onListItemClick((ListView) parent, view, position, id);
                }
            });
        }
    }

    /**
     * Does nothing by default; subclasses override it to react to row clicks.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    public ListView getListView() {
        // A list found only here gets no empty view or click listener, because those are set in
        // onContentChanged alone.
        if (listView == null) {
            listView = findViewById(getSupportLayoutResourceId());
        }
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    public ListAdapter getListAdapter() {
        return getListView().getAdapter();
    }
}
