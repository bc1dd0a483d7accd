/*
 * Lists the buyer filter options for the exchange and records the user's choice. The five labels
 * go to an ExchangeFilterAdapter in a fixed order. A result for request code 24 that carries
 * SELECTED_LIST_ITEM is stored under exchange.buyer.filters in a per-user settings file, and the
 * list is redrawn. Leaving by back or up always returns RESULT_OK.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.privebex.android.truetarget.adapter.ExchangeFilterAdapter;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.ArrayList;

public class BuyMatchFilterActivity extends OnlineListActivity {
    private SharedPreferences userSettingPrefs;
    private ViewHolder ui;
    private ListView filterList;
    private ArrayList<String> buyerFilters;
    private ExchangeFilterAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_match_filters);

        setSupportActionBar((Toolbar) findViewById(R.id.custom_toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The file name ends with the user's eid, so each user keeps a separate filter choice.
        userSettingPrefs = getSharedPreferences("SettingsActivity" + getUser_2().getEid(), Context.MODE_PRIVATE);

        ui = new ViewHolder(findViewById(android.R.id.content));
        filterList = getListView();
        // The order of these adds is the order of rows in the list.
        buyerFilters = new ArrayList<String>() {{
            add(getString(R.string.distance));
            add(getString(R.string.wish_list_matches));
            add(getString(R.string.offers_pending));
            add(getString(R.string.counter_offers));
            add(getString(R.string.offers_rejected));
        }};
        setTitle(R.string.buy_match_filters);

        adapter = new ExchangeFilterAdapter(BuyMatchFilterActivity.this, buyerFilters);
        filterList.setAdapter(adapter);
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.buy_match_filters, null);
    }

    @Override
    protected int getSupportLayoutResourceId() {
        return android.R.id.list;
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 24) {
            if (resultCode == Activity.RESULT_OK) {
                // Get String data from Intent
                String selectedItem = data.getStringExtra("SELECTED_LIST_ITEM");
                // A result without the extra, or one that is cancelled, leaves the stored filter
                // unchanged and skips the redraw.
                if(selectedItem != null){
                    userSettingPrefs.edit().putString("exchange.buyer.filters", selectedItem).apply();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void handleBackPressed() {
        // This sets RESULT_OK with an empty intent whether or not anything was saved.
        // onSupportNavigateUp routes here too, so up and back give the caller the same result.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
