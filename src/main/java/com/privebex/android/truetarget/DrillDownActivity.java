/*
 * Walks the user through a book's drill-down categories one level at a time, collecting one chosen
 * value per level, and then saves the resulting style. The DRILL_DOWN_LIST bundle supplies the
 * categories and the book source. Keys already selected seed requestParam, and level marks the
 * category on screen. Picking a value advances a level, or near the end syncs the style with
 * SyncVehicleStyleTask, or with SyncVehicleStyleVinTask when called from
 * AuctionVehicleDetailActivity. prepareDrilldown then reloads the categories and either finishes
 * with the source as result or shows the next level. Back steps up a level and drops the last
 * choice.
 */
package com.privebex.android.truetarget;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.privebex.android.truetarget.adapter.DrillDownListAdapter;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookDrillDown;
import com.privebex.android.truetarget.domain.book.dtv.BookDrillDownValue;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.task.SyncVehicleStyleTask;
import com.privebex.android.truetarget.task.SyncVehicleStyleVinTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DrillDownActivity extends OnlineListActivity {
    /**
     * Index into bookDrilldown of the category on screen.
     */
    private int level;
    private TextView categoryType, styleDescription;
    private List<BookDrillDown> bookDrilldown;
    /**
     * Book source; used to look up the valuation after a sync and returned as the result extra.
     */
    private String source;
    /**
     * Chosen values in level order; its contents are sent to the sync task.
     */
    private LinkedList<BookDrillDownValue> requestParam;
    /**
     * Set only on the auction path, from the auction_object extra.
     */
    private AuctionVehicle auctionVehicle;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.style_list);
        Toolbar ourToolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(ourToolbar);
        enableActionBarHomeArrow();

        categoryType = (TextView) findViewById(R.id.category_type);
        styleDescription = (TextView) findViewById(R.id.style_description);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("DRILL_DOWN_LIST");
            if (bundle != null) {
                bookDrilldown = (List<BookDrillDown>) bundle.getSerializable("LIST");
                source = bundle.getString("source");
                requestParam = new LinkedList<BookDrillDownValue>();
                // Seeds the choices: for each category with a non-empty selected key, every value
                // whose book key matches it is added, in category order.
                for (BookDrillDown singleDrillDown : bookDrilldown) {
                    if (singleDrillDown.getSelectedKey() != null && singleDrillDown.getSelectedKey().length() != 0) {
                        for (BookDrillDownValue bkDrillDownVal : singleDrillDown.getBookValues()) {
                            if (bkDrillDownVal.getVehicleBookKey().equals(singleDrillDown.getSelectedKey())) {
                                requestParam.add(bkDrillDownVal);
                            }
                        }
                    }
                }
                // getCallingActivity is non-null only when this screen was started for a result,
                // so it must be launched that way.
                if (getCallingActivity().getShortClassName().equals(".AuctionVehicleDetailActivity")) {
                    // From the auction screen, a final style category holding a single value is
                    // not shown. With 4 categories ending in such a style, level starts at 2
                    // instead of 3.
                    if (bookDrilldown.get(bookDrilldown.size() - 1).getKeyType().equals("style") && bookDrilldown.get(bookDrilldown.size() - 1).getBookValues().size() == 1) {
                        level = bookDrilldown.size() - 2;
                    } else {
                        level = bookDrilldown.size() - 1;
                    }
                } else {
                    level = bookDrilldown.size() - 1;
                }
                // An empty category list gives level -1, and nothing is shown.
                if (level >= 0) {
                    pushCategory(level);
                }
            }
        }
    }

    @Override
    protected View inflateBinding(@NonNull LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.style_list, null);
    }

    private void refreshView(boolean forward, int lvl) {
        // Out-of-range levels and missing categories leave the current view untouched.
        if (bookDrilldown == null || bookDrilldown.isEmpty() || lvl < 0 || lvl >= bookDrilldown.size()) {
            return;
        }

        categoryType.setText(bookDrilldown.get(lvl).getDescription());
        StringBuilder sbParamDetails = new StringBuilder();
        // The header joins the chosen names with trailing spaces, e.g. "2020 Sedan ".
        for (BookDrillDownValue reqPara : requestParam) {
            sbParamDetails.append(reqPara.getName()).append(" ");
        }
        styleDescription.setText(sbParamDetails.toString());
        DrillDownListAdapter adapter = new DrillDownListAdapter(this, bookDrilldown.get(lvl).getBookValues());
        setListAdapter(adapter);

        // Slides left when stepping back and right when moving forward.
        if (!forward) {
            getListView().setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
        } else {
            getListView().setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right));
        }
    }

    private void pushCategory(int toLevel) {
        level = toLevel;
        refreshView(true, level);
    }

    /**
     * At level 0 the result is set to cancelled and false is returned, so the caller finishes the
     * screen. Otherwise the newest choice is dropped and the previous level is shown.
     */
    private boolean popCategory() {
        if (level == 0) {
            setResult(RESULT_CANCELED);
            return false;
        }
        if (!(requestParam.isEmpty())) {
            requestParam.removeLast();
        }
        level--;
        refreshView(false, level);
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (bookDrilldown == null || bookDrilldown.isEmpty()) {
            return;
        }
        // When a choice is already held for this level, the last one is dropped so the click
        // replaces it. For example, at level 1 with two choices held, the second is removed and
        // the new value takes its place.
        if (requestParam.size() > level && requestParam.size() > 0) {
            requestParam.removeLast();
        }

        //remove all model and serries keys before adding new ones
        for (Iterator<BookDrillDownValue> iterator = requestParam.iterator(); iterator.hasNext(); ) {
            // The iterator's remove is used because removing during a for-each loop would throw
            // ConcurrentModificationException.
            BookDrillDownValue reqPara = iterator.next();
            if (reqPara.getType().equals("model_key") || reqPara.getType().equals("series_key")) {
                iterator.remove();
            }
        }

        requestParam.add(bookDrilldown.get(level).getBookValues().get(position));
        // Saving starts at the second-to-last level. With 4 categories, clicks on levels 0 and 1
        // advance, while a click on level 2 or 3 syncs the style.
        if (level < (bookDrilldown.size() - 2)) {
            pushCategory(level + 1);
        } else {
            if (getCallingActivity().getShortClassName().equals(".AuctionVehicleDetailActivity")) {
                // The choices are copied into an ArrayList for the task.
                ArrayList<BookDrillDownValue> requestParamList = new ArrayList<>(requestParam);
                saveAuctionVehicleStyle(requestParamList, source);
            } else {
                ArrayList<BookDrillDownValue> requestParamList = new ArrayList<>(requestParam);
                saveStyle(requestParamList, source);
            }

        }
    }

    private void saveStyle(ArrayList<BookDrillDownValue> requestParamList, String source) {
        final Vehicle vehicle = getTrueTargetApp().getCurrentVehicle();
        new SyncVehicleStyleTask() {
            final ProgressDialog progressDialog = new ProgressDialog(DrillDownActivity.this);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.setMessage("Loading...");
                // The dialog cannot be dismissed by the user, so the screen stays blocked until
                // the sync ends or is cancelled.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                // The valuation is read from the app's current vehicle after the sync, under the
                // same source.
                Valuation valuation = getTrueTargetApp().getCurrentVehicle().getValuation(source);
                prepareDrilldown(valuation, result);

            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                progressDialog.dismiss();
            }
        }.call(requestParamList, vehicle, source);

    }

    private void saveAuctionVehicleStyle(ArrayList<BookDrillDownValue> requestParamList, String source) {

        // The valuation is later read from this same instance, the one passed to the task.
        auctionVehicle = (AuctionVehicle) getIntent().getSerializableExtra("auction_object");
        new SyncVehicleStyleVinTask() {
            final ProgressDialog progressDialog = new ProgressDialog(DrillDownActivity.this);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                Valuation valuation = auctionVehicle.getValuation(source);
                prepareDrilldown(valuation, result);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                progressDialog.dismiss();
            }
        }.call(requestParamList, auctionVehicle, source);

    }

    /**
     * If the sync succeeded and a valuation exists, its drill-down replaces the categories;
     * otherwise the old list is kept. With a non-empty list, the screen either finishes or moves
     * on one level.
     */
    public void prepareDrilldown(Valuation valuation, Boolean result) {
        if (result && valuation != null) {
            bookDrilldown = valuation.getDrilldown();
        }
        if (bookDrilldown != null && !bookDrilldown.isEmpty()) {
            // Finishes when the shown level is the last one, or when the last category is a style
            // with one value. For example, with 4 categories at level 2 and a single-value style
            // at index 3, it returns RESULT_OK with the source.
            if (level == (bookDrilldown.size() - 1) || (bookDrilldown.get((bookDrilldown.size() - 1)).getKeyType().equals("style") && bookDrilldown.get((bookDrilldown.size() - 1)).getBookValues().size() == 1)) {
                Intent intent = new Intent();
                intent.putExtra("source", source);
                setResult(RESULT_OK, intent);
                finish();
            } else if (level < bookDrilldown.size() - 1) {
                pushCategory(level + 1);
            }
        }
    }

    @Override
    protected void handleBackPressed() {
        // When a level was popped the screen stays open with an OK result; at level 0 popCategory
        // has already set the result to cancelled, and the screen finishes.
        if (popCategory()) {
            setResult(RESULT_OK);
        } else {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like back, stepping one level at a time.
        handleBackPressed();
        return true;
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

    @Override
    protected int getSupportLayoutResourceId() {
        return android.R.id.list;
    }

}
