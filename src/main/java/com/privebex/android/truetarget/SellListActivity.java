/*
 * Shows the list of vehicles to sell for one dealer. onCreate reads vinEid, vehiclesToSell and
 * dealerEid from the launching intent and passes them to loadSellList. That method runs a
 * SellListTask behind a loading dialog, and on completion stores the task's sell and sellInv
 * results and calls displayList. displayList builds a MergeAdapter holding a "Sell" header and
 * then either the inventory rows or an empty-state message. Tapping a row, through the list click
 * listener or the viewVehicle callback, opens the detail screen for that vehicle; most other
 * listener callbacks do nothing.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.helper.LoadingDialog;
import com.privebex.android.helper.OnVehicleItemEventListener;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.adapter.VehicleAdapter;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.SellItem;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.task.SellListTask;

import java.util.ArrayList;
import java.util.List;

public class SellListActivity extends OnlineListActivity implements
		OnVehicleItemEventListener {
	public final String TAG = "SellListActivity";

	Context context;
	List<InventoryVehicle> sellInv;
	protected List<SellItem> sell;
	String vinEid;
	String vehiclesToSell;
	String dealerEid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sell_layout);

		context = this.getApplicationContext();
		this.updateDealerSelection();

		((ImageView) this.findViewById(R.id.dealer_selector_arrow))
				.setVisibility(View.INVISIBLE);

		// The launching intent must carry extras: getExtras() returns null when there are none,
		// and these lines would then throw.
		this.vinEid = this.getIntent().getExtras().getString("vinEid");
		this.vehiclesToSell = this.getIntent().getExtras()
				.getString("vehiclesToSell");
		this.dealerEid = this.getIntent().getExtras().getString("dealerEid");

		ListView lv = this.getListView();

		// Starts empty so the field is non-null before the task finishes; onPostExecute replaces
		// it with the task's inventory list.
		sellInv = new ArrayList<InventoryVehicle>(10);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InventoryVehicle selected = (InventoryVehicle) parent
						.getItemAtPosition(position);
				pushDetailView(selected);
			}
		});
		this.loadSellList(this.vinEid, this.dealerEid, this.vehiclesToSell);
	}

	@Override
	protected View inflateBinding(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.sell_layout, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.isNetworkConnectedAndNotify();
	}

	private void loadSellList(String vinEid, String dealerEid,
			String vehiclesToSell) {
		// The connectivity check only notifies; the task is started whether or not a network is
		// available.
		this.isNetworkConnectedAndNotify();
		new SellListTask() {
			LoadingDialog loadingDialog = new LoadingDialog(
					SellListActivity.this);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog.showDialog();
			}

			@Override
			protected void onPostExecute(Void v) {
				super.onPostExecute(v);
				// sellList and sellInvList are fields the task fills before onPostExecute runs;
				// they are copied here so displayList can read them from the activity.
				SellListActivity.this.sell = this.sellList;
				SellListActivity.this.sellInv = this.sellInvList;

				loadingDialog.dismissDialog();
				displayList();
			}

			@Override
			protected void onCancelled() {
				// On cancel only the dialog is dismissed; sell and sellInv keep their earlier
				// values and the list is not rebuilt.
				super.onCancelled();
				loadingDialog.dismissDialog();
			}
		}.call(vinEid, dealerEid, vehiclesToSell);
	}

	private void displayList() {
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		MergeAdapter adapter = new MergeAdapter();
		RelativeLayout sectionHeader = (RelativeLayout) vi.inflate(
				R.layout.section_sub_header, null);
		if (sectionHeader != null) {
			TextView sectionHeaderTitleTextView = (TextView) sectionHeader
					.findViewById(R.id.sectionHeaderImg);
			sectionHeaderTitleTextView.setTextSize(20f);
			sectionHeaderTitleTextView.setPadding(
					ViewUtils.dpToPx(this, 25), 0, 0, 0);
			sectionHeaderTitleTextView.setText("Sell");
		}
		// The header is added in both branches, so the screen always shows at least the title row.
		adapter.addView(sectionHeader);
		// The choice of branch depends on sell, but the rows come from sellInv; for example, a
		// sell list with three entries shows the header plus every sellInv row, and a null or
		// empty sell list shows the header plus the message.
		if (this.sell != null && this.sell.size() > 0) {
			for (int i = 0; i < this.sell.size(); i++) {
				// Each remove(null) call drops at most the first null entry of sell.
				this.sell.remove(null);
			}
			// Passing this as the listener routes row events back to viewVehicle and the other
			// callbacks below.
			VehicleAdapter<InventoryVehicle> sellAdapter = new VehicleAdapter<InventoryVehicle>(
					this, sellInv, false, this);
			adapter.addAdapter(sellAdapter);
		} else {
			LinearLayout noVehicleLayout = (LinearLayout) vi.inflate(R.layout.no_buy_sell_layout, null);
			TextView noVehicleTextView = (TextView) noVehicleLayout.findViewById(R.id.noBuySellTextView);
			noVehicleTextView.setText("There are no vehicles you need to sell");
			adapter.addView(noVehicleLayout);
		}

		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void pushDetailView(InventoryVehicle vehicle) {
		// The vehicle is handed over through the app's current-vehicle slot, because the intent
		// carries no extras.
		this.getTrueTargetApp().setCurrentVehicle(vehicle);
		Intent vehicleDetailsIntent = new Intent(this,
				VehicleDetailActivity.class);
		startActivity(vehicleDetailsIntent);
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	public void deleteSelectedVehicle(Vehicle vehicle) {
	}

	@Override
	public void viewVehicle(Vehicle vehicle) {
		// The cast assumes this callback only receives inventory vehicles; any other Vehicle
		// subtype throws ClassCastException.
		this.pushDetailView((InventoryVehicle) vehicle);
	}

	@Override
	public void viewVehicle(AuctionVehicle vehicle) {
		// noop
	}

	@Override
	public void photoTap(Vehicle vehicle) {
	}

	@Override
	public void onRowChecked(boolean deleteButtonEnabled) {
	}

	@Override
	public void onItemSwipeOpen(Object clickedRowTag) {
	}

	@Override
	public boolean enableHomeIconActionBack() {
		return true;
	}

	@Override
	protected int getSupportLayoutResourceId() {
		return android.R.id.list;
	}

	@Override
	public void onItemSwipeOpen(Adapter clickedAdapter) {
	}

	@Override
	public void deleteSelectedVehicles() {
	}
}
