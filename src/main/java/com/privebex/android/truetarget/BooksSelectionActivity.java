/*
 * Shows the user's valuation book sources as a drag-and-drop list and saves their order per user.
 * onCreate picks the US or Canadian book set, orders it through ReorderValuationBookSourcesList
 * using this activity's private preferences, and merges it with BookManager options for a
 * BooksSnippetAdapter. Each drop rearranges the adapter's list in place, posts a redraw and writes
 * every row's index back into those preferences. A one-time usage hint is tracked by a flag in a
 * separate Prefs store.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.widget.Toolbar;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.adapter.BooksSnippetAdapter;
import com.privebex.android.truetarget.domain.ReorderValuationBookSourcesList;
import com.privebex.android.truetarget.manager.BookManager;
import com.privebex.android.widget.DraggableListView;

import java.util.List;

public class BooksSelectionActivity extends OnlineActivity implements DraggableListView.DropListener {

    private DraggableListView valuationListView;
    private SharedPreferences preferences;
    private List<String> filteredBooksOptions;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.books_reorder_layout);

        setSupportActionBar((Toolbar) findViewById(R.id.custom_toolbar));
        enableActionBarHomeArrow();
        setActionBarTitle(this.getString(R.string.books_display));

        // The file is named after this class; drop writes the order keys here, and the same store
        // is handed to setBooksListInOrder below.
        preferences = getSharedPreferences(BooksSelectionActivity.class.getSimpleName(), Context.MODE_PRIVATE);

        // Any dealer the application does not flag as Canadian gets the US book set.
        ReorderValuationBookSourcesList.DealerCountry country = !((TrueTargetApplication) getApplication()).isCanadianDealer() ?
                ReorderValuationBookSourcesList.DealerCountry.DEALER_COUNTRY_USA :
                ReorderValuationBookSourcesList.DealerCountry.DEALER_COUNTRY_CANADA;

        // This takes the order store, eid and country before getBooksObjectsInOrder is asked for
        // that country's list.
        ReorderValuationBookSourcesList.setBooksListInOrder(preferences, getUser_2().getEid(), country);
        BookManager manager = new BookManager(this, getUser_2());

        filteredBooksOptions = manager.getCombinedBookOptions(ReorderValuationBookSourcesList.getBooksObjectsInOrder(country));

        valuationListView = (DraggableListView) findViewById(R.id.valuation_list);

        buildBooksListView();
        displayMessage();

    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return  inflater.inflate(R.layout.books_reorder_layout, null);
    }

    private void buildBooksListView() {
        final BooksSnippetAdapter dragListAdapter = new BooksSnippetAdapter(this, filteredBooksOptions, getUser_2().getEid());

        valuationListView.setAdapter(dragListAdapter);
        valuationListView.setDropListener(this);
    }

    /**
     * Handles a drop in the list
     *
     * @param from
     *            from position
     * @param to
     *            drop position
     * @param dragType
     *            which side of the view the drop took place: -1 for top, 1 for bottom
     */
    @Override
    public void drop(final int from, final int to, final int dragType, ListAdapter adapter) {
        final BooksSnippetAdapter dragAdapter = (BooksSnippetAdapter) adapter;

        //Don't move if we drop the item on the same position or on the "Add another book" footer
        if ((from != to) && to != (dragAdapter.getList().size() -1))
        {
            // A top-half drop inserts a copy at to, then removes the original, which the insert
            // shifted to from + 1 when from > to. Example: [A,B,C,D,F] with from 3 and to 1 gives
            // [A,D,B,C,D,F], then remove(4) leaves [A,D,B,C,F].
            if (dragType == -1) {
                dragAdapter.getList().add(to, dragAdapter.getList().get(from));

                if (from < to) {
                    dragAdapter.getList().remove(from);
                } else {
                    dragAdapter.getList().remove(from + 1);
                }

            } else if (dragType == 1) {

                //Workaround for moving item at the end of list
                if (to + 1 >= dragAdapter.getList().size()) {
                    dragAdapter.getList().add(dragAdapter.getList().get(from));
                } else {
                    // A bottom-half drop inserts after to, then removes from. Example: [A,B,C,D,F]
                    // with from 0 and to 2 gives add(3, A) → [A,B,C,A,D,F], then remove(0) →
                    // [B,C,A,D,F].
                    dragAdapter.getList().add(to + 1, dragAdapter.getList().get(from));
                }

                dragAdapter.getList().remove(from);
            }
        } else if(from != to) {

            //If item is dropped on the footer element, add it at the end of list
            dragAdapter.getList().add(dragAdapter.getList().get(from));
            // The append lands after every element, so index from is unchanged and removing it
            // leaves the single copy at the end.
            dragAdapter.getList().remove(from);
        }

        // The redraw is posted to the UI thread, but the list is already changed, so the save loop
        // below reads the new order without waiting for it.
        BooksSelectionActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dragAdapter.notifyDataSetChanged();
                valuationListView.invalidateViews();
                valuationListView.refreshDrawableState();
            }
        });

        // Each key joins the prefix, the item text and the eid, so each user keeps one index per
        // book, and every entry is applied separately.
        for (int i = 0; i < dragAdapter.getCount(); i++) {
            //Save the book order in SharedPreferences
            preferences.edit().putInt("books.order" + dragAdapter.getList().get(i) + getUser_2().getEid(), i).apply();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

    private void displayMessage() {
        Prefs prefs = new Prefs(this);
        SharedPreferences preferences = prefs.getPreferences();

        // The flag defaults to true, so the hint shows until its first display stores false.
        boolean displayMessage = preferences.getBoolean("books.setting.dragdrop.message", true);

        if (displayMessage) {
            String title = "How to Use:Drag and Drop";
            String message = "Press and drag items to reorder the display";
            Alerts.showAlert(title, message, this);

            preferences.edit().putBoolean("books.setting.dragdrop.message", false).apply();
        }
    }
}
