/*
 * Hosts the buy/sell tabs and keeps them tied to the currently selected dealer through a
 * BuySell2Manager. Tapping the dealer header starts dealer selection. A TextWatcher on the dealer
 * name field, and on a slider header when the layout has one, tells the manager to switch dealer
 * when that text changes. onCreate builds the manager for the current dealer and syncs it once,
 * and list fragments hand their created views to it through the TabsListFragment callbacks.
 */
package com.privebex.android.truetarget;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.ListFragment;

import com.privebex.android.truetarget.manager.BuySell2Manager;

public class BuySell2Activity extends OnlineActivity implements TabsListFragment.Listener {
    private BuySell2Manager buySell2Manager;
    public final String TAG = BuySell2Activity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_sell2);
        setSupportActionBar((Toolbar)findViewById(R.id.custom_toolbar));

        enableActionBarHomeMenu();

        updateDealerSelection();

        View dealerSelectionHeader = findViewById(R.id.dealerName_header);
        dealerSelectionHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDealerSelection();
            }
        });
        ((TextView)dealerSelectionHeader.findViewById(R.id.dealer_name_display)).addTextChangedListener(new MyDealerTextChangedListener());

        // The slider header may be missing from the layout, so it is looked up and null-checked
        // before a watcher is attached.
        if (findViewById(R.id.dealerName_header_slider) != null) {
            ((TextView)findViewById(R.id.dealerName_header_slider).findViewById(R.id.dealer_name_display)).addTextChangedListener(new MyDealerTextChangedListener());
        }

        // The watchers are registered before the manager is assigned, so a text change before this
        // line meets a null manager, and the watcher's catch absorbs that.
        buySell2Manager = new BuySell2Manager(this, getCurrentlySelectedDealer());
        buySell2Manager.syncBuySell(false);
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_buy_sell2, null);
    }

    @Override
    public void onFragmentAttached(TabsListFragment fragment) {

    }

    @Override
    public void onFragmentViewCreated(ListFragment fragment) {
        buySell2Manager.onFragmentViewCreated(fragment);
    }

    public boolean isNetworkConnected() {
        return isNetworkConnectedAndNotify();
    }

    @Override
    public void onFragmentDetached(TabsListFragment fragment) {

    }

    private class MyDealerTextChangedListener implements TextWatcher {
        String dealerBeforeChange;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The old text is captured so that onTextChanged can tell a re-selection of the same
            // dealer from a real change.
            dealerBeforeChange = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            try {
                // Cleared text is ignored, which leaves the manager on its previous dealer.
                if (s == null || s.length() == 0) {
                    return;
                }

                buySell2Manager.changeDealer(getCurrentlySelectedDealer());

                if (s.toString().equals(dealerBeforeChange)) {
                    // the same dealer was selected again, refresh the data
                    buySell2Manager.syncBuySell(false);
                }
            }
            catch(NullPointerException npe)
            {
                // Any NullPointerException in the block above, including one from an unassigned
                // manager, is logged as a warning instead of crashing.
                Log.w(TAG, "Dealer name is null");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
