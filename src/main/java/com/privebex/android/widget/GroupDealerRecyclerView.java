/*
 * Shows a dealer's groups and then the dealers of one group as a plain, sorted list of text rows.
 * loadGroupList stores the current dealer id and calls loadList. While no groups are cached,
 * loadList runs GetDealerGroupsTask; once a non-empty group map is cached, every later loadList
 * call runs GetGroupDealersTask with the id it is given. Groups reach handleGroupSelection, which
 * either jumps straight to the only group or lists them. Dealers reach handleDealerSelection,
 * which drops the current dealer before listing the rest. Taps go out through the two selection
 * listeners, and empty results show alerts.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.OnEventListener;
import com.privebex.android.helper.OnItemEventListener;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.task.GetDealerGroupsTask;
import com.privebex.android.truetarget.task.GetGroupDealersTask;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class GroupDealerRecyclerView extends RecyclerView {
    /**
     * Set through setOnErrorListener and handed only to the no-groups alert; the no-dealers alert
     * gets no listener.
     */
    private OnEventListener<Object> onCloseListener;
    /**
     * Label-to-id map from GetDealerGroupsTask, kept for the view's lifetime; whether it is null
     * or empty decides which task loadList runs.
     */
    private Map<String, String> groupMap = null;
    /**
     * Id of the dealer whose groups are shown; the dealer list compares values against it,
     * ignoring case, to leave that dealer out.
     */
    private String dealerEid;
    private OnItemEventListener<Pair<String, String>> onGroupSelectionListener;
    private OnItemEventListener<Pair<String, String>> onDealerSelectionListener;
    /**
     * Rebuilt each time a group or dealer list is shown, so the view only ever shows the latest
     * list.
     */
    private SimpleRVAdapter simpleRVAdapter;

    public GroupDealerRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public GroupDealerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GroupDealerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Fills a RelativeLayout parent and stacks rows vertically, with dividers drawn in the layout
     * manager's orientation.
     */
    private void init(Context context, AttributeSet attrs) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);

        setBackgroundColor(Color.WHITE);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        addItemDecoration(itemDecoration);
    }

    public void setOnGroupSelectionListener(OnItemEventListener<Pair<String, String>> onGroupSelectionListener) {
        this.onGroupSelectionListener = onGroupSelectionListener;
    }

    public void setOnDealerSelectedListener(OnItemEventListener<Pair<String, String>> onDealerSelectionListener) {
        this.onDealerSelectionListener = onDealerSelectionListener;
    }

    public void setOnErrorListener(OnEventListener<Object> onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * Reuses the cached groups without fetching, so calling it before a load has finished shows
     * the no-groups alert.
     */
    public void showGroupList() {
        if(groupMap == null || groupMap.size() <= 0) {
            handleNoGroups();
        } else {
            handleGroupSelection(groupMap);
        }
    }

    /**
     * With no cached groups this fetches the dealer's groups; with groups already cached, the same
     * id goes to GetGroupDealersTask instead.
     */
    public void loadGroupList(String dealerEid) {
        this.dealerEid = dealerEid;
        loadList(dealerEid);
    }


    private void loadList(String eid) {
        if(groupMap == null || groupMap.size() <= 0) {
            new GetDealerGroupsTask() {
                @Override
                protected void onPostExecute(Map<String, String> groupMap) {
                    super.onPostExecute(groupMap);
                    // The field must be set before handleGroupSelection, because its calls to
                    // loadList take the dealer branch only when this map is non-empty.
                    GroupDealerRecyclerView.this.groupMap = groupMap;
                    // The parameter shadows the field, so this checks the freshly fetched map,
                    // which at this point is the same object.
                    if(groupMap == null || groupMap.size() <= 0) {
                        handleNoGroups();
                    } else {
                        handleGroupSelection(GroupDealerRecyclerView.this.groupMap);
                    }
                }
            }.call(eid);
        } else {
            new GetGroupDealersTask() {
                @Override
                protected void onPostExecute(Map<String, String> dealerMap) {
                    super.onPostExecute(dealerMap);
                    handleDealerSelection(dealerMap);
                }
            }.call(eid);
        }
    }

    private void handleNoGroups() {
        // An empty title is used, and the listener lets the caller react when the alert is closed.
        Alerts.showAlert("",getContext().getString(R.string.no_groups_error),getContext(), onCloseListener);
    }

    private void handleNoDealers() {
        Alerts.showAlert("",getContext().getString(R.string.no_other_dealers_error),getContext());
    }

    private void handleGroupSelection(final Map<String, String> groupMap) {
        // The keys are the row labels; the values are the ids passed on to the dealer fetch.
        String[] keyArray = groupMap.keySet().toArray(new String[groupMap.keySet().size()]);
        // A single group skips the list and the group listener. For example, {"North": "g1"} goes
        // straight to loadList("g1"), which fetches the dealers of g1.
        if(keyArray.length == 1) {
            loadList(groupMap.get(keyArray[0]));
        } else {
            sortItems(keyArray);
            simpleRVAdapter = new SimpleRVAdapter(keyArray, new OnItemEventListener<String>() {
                @Override
                public void onItemClick(View view, int position, String key) {
                    if (onGroupSelectionListener != null) {
                        // The position is always reported as -1; the pair carries the tapped label
                        // and its group id.
                        onGroupSelectionListener.onItemClick(view, -1, new Pair<String, String>(key, groupMap.get(key)));
                    }
                    // Because groupMap is non-empty here, this fetches the dealers of the tapped
                    // group.
                    loadList(groupMap.get(key));
                }

                @Override
                public boolean onItemLongClick(View view, int position, String item) {
                    return false;
                }
            });

            setAdapter(simpleRVAdapter);
        }
    }

    private void handleDealerSelection(final Map<String, String> dealerMap) {
        // Remove the current dealer from the list
        Iterator<Map.Entry<String, String>> docMapIterator = dealerMap.entrySet().iterator();
        // Removes only the first entry matching dealerEid and then stops, so the iterator is not
        // advanced after the map has changed. This edits the map the task delivered.
        while (docMapIterator.hasNext()) {
            Map.Entry<String, String> entry = docMapIterator.next();
            if (entry.getValue().equalsIgnoreCase(dealerEid)) {
                dealerMap.remove(entry.getKey());
                break;
            }
        }

        // A group whose only dealer is the current one ends up empty here and shows the no-dealers
        // alert.
        if (dealerMap.size() == 0) {
            handleNoDealers();
        } else {
            String[] keyArray = dealerMap.keySet().toArray(new String[dealerMap.keySet().size()]);
            sortItems(keyArray);
            simpleRVAdapter = new SimpleRVAdapter(keyArray, new OnItemEventListener<String>() {
                @Override
                public void onItemClick(View view, int position, String key) {
                    if (onDealerSelectionListener != null) {
                        // The adapter always passes -1 as the position, so the listener never
                        // receives a real row index.
                        onDealerSelectionListener.onItemClick(view, position, new Pair<String, String>(key, dealerMap.get(key)));
                    }
                }

                @Override
                public boolean onItemLongClick(View view, int position, String item) {
                    return false;
                }
            });

            setAdapter(simpleRVAdapter);
        }
    }

    /**
     * Sorts the array in place in plain String order, which is case-sensitive. For example, "Zeta"
     * comes before "alpha".
     */
    private void sortItems(String[] items) {
        Arrays.sort(items, new Comparator<String>() {
            @Override
            public int compare(String item1, String item2) {
                return item1.compareTo(item2);
            }
        });
    }

    /**
     * Binds a fixed array of labels to single TextView rows and reports a tap with the row's
     * label.
     */
    class SimpleRVAdapter extends RecyclerView.Adapter<SimpleRVAdapter.SimpleViewHolder> {
        private String[] dataSource;
        private OnItemEventListener<String> onItemEventListener;

        SimpleRVAdapter(String[] dataSource, OnItemEventListener<String> onItemEventListener) {
            this.dataSource = dataSource;
            this.onItemEventListener = onItemEventListener;
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The simple_text_cell layout's root must be a TextView, because it is cast directly.
            TextView textView = (TextView)LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_text_cell, parent, false);
            SimpleViewHolder simpleViewHolder = new SimpleViewHolder(textView);
            return simpleViewHolder;
        }

        @Override
        public void onBindViewHolder(SimpleViewHolder holder, int position) {
            holder.textView.setText(dataSource[position]);
            // The label is captured at bind time, and the click listener is replaced on every
            // bind, so a recycled row reports its current label.
            final String value = dataSource[position];
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemEventListener.onItemClick(v, -1, value);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataSource.length;
        }

        class SimpleViewHolder extends RecyclerView.ViewHolder  {
            public TextView textView;

            SimpleViewHolder(View view) {
                super(view);
                textView = (TextView)view;
            }
        }
    }
}
