/*
 * Lets the user reorder the description snippets of the current inventory vehicle by drag and
 * drop, then saves the combined description HTML to that vehicle. onCreate takes the snippets from
 * the AUTOINK_DESCRIPTION extra and shows them through an adapter on a draggable list. The drop
 * listener moves items within the adapter's list and refreshes it. Save writes the HTML onto the
 * vehicle, runs an export limited to the description field, and finishes with RESULT_OK when it
 * succeeds. A one-time help alert explains the drag gesture.
 */
package com.privebex.android.truetarget;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.adapter.DescriptionSnippetAdapter;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.VehicleSyncParam;
import com.privebex.android.truetarget.domain.autoink.AutoInkDescription;
import com.privebex.android.truetarget.task.ExportVehicleTask;
import com.privebex.android.widget.DraggableListView;

import java.util.EnumSet;

public class VehicleSaveDescriptionActivity extends OnlineActivity {

	private InventoryVehicle vehicle;
	private AutoInkDescription autoInkDescription;
	private DraggableListView descListView;
	private DescriptionSnippetAdapter adapter;
	private Button btSave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_save_description);
		Bundle bundle = getIntent().getExtras(); 
		if (bundle != null) {
			autoInkDescription = (AutoInkDescription)bundle.getSerializable("AUTOINK_DESCRIPTION");
		}
		vehicle = getTrueTargetApp().getCurrentInventory();
		descListView = (DraggableListView)findViewById(R.id.desc_list);
		btSave = (Button)findViewById(R.id.save_desc_button);
		// The snippet list comes from the AUTOINK_DESCRIPTION extra, so the activity must be
		// started with that extra.
		adapter = new DescriptionSnippetAdapter(this, autoInkDescription.getSnippetValueList());
		descListView.setAdapter(adapter);
		initListeners();
		displayMessage();
	}

	@Override
	protected View inflateBinding(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.vehicle_save_description, null);
	}
	
	public void initListeners() {
		btSave.setOnClickListener(new View.OnClickListener() {
			
			// One dialog is made per listener and reused on every save click.
			private ProgressDialog loadingDialog = new ProgressDialog(VehicleSaveDescriptionActivity.this);
			
			@Override
			public void onClick(View v) {
				// With no snippets, only a toast is shown and nothing is exported.
				if (autoInkDescription.getSnippetValueList().size() > 0) {
					String descriptionHTML = autoInkDescription.getFullDescriptionHTML();
					// The description is set on the vehicle before the export starts, so the task
					// sends the new HTML.
					vehicle.setDescription(descriptionHTML);
					// The export is limited to the DESCRIPTION field of this vehicle; cancelling
					// it finishes with RESULT_CANCELED.
					new ExportVehicleTask() {
						
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							loadingDialog.setMessage("Saving vehicle description.");
							loadingDialog.show();
						}
						@Override
						protected void onPostExecute(Boolean saved) {
							super.onPostExecute(saved);
							loadingDialog.dismiss();
							if (saved) {
								VehicleSaveDescriptionActivity.this.setResult(RESULT_OK, new Intent());
								VehicleSaveDescriptionActivity.this.finish();
							} else {
								Alerts.showErrorAlert("Failed save vehicle description.", VehicleSaveDescriptionActivity.this);
							}
						}
						
						@Override
						protected void onCancelled() {
							super.onCancelled();
							loadingDialog.dismiss();
							VehicleSaveDescriptionActivity.this.setResult(RESULT_CANCELED, new Intent());
							VehicleSaveDescriptionActivity.this.finish();
						}
					}.call(EnumSet.of(VehicleSyncParam.DESCRIPTION), vehicle);
				} else {
					Toast toast = Toast.makeText(VehicleSaveDescriptionActivity.this, "No description to save!", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
		
		descListView.setDropListener(new DraggableListView.DropListener() {
			@Override
			public void drop(int from, int to, int requestedCommand, ListAdapter adapter) {

				// Drops onto a row other than the last are inserted before or after the target, as
				// the command says; drops onto the last row take the branch below.
				if(from != to && to != VehicleSaveDescriptionActivity.this.adapter.getList().size() - 1)
				{
					// -1: insert before the target position
					if(requestedCommand == -1)
					{
						VehicleSaveDescriptionActivity.this.adapter.getList().add(to, VehicleSaveDescriptionActivity.this.adapter.getList().get(from));
						
						// The copy is added first, so when from > to the original has moved down
						// one place. For example, from 3 to 1: the add at index 1 pushes the
						// original to index 4, so remove(from+1) is used. For from 1 to 3, the
						// original stays at index 1.
						if(from < to)
							VehicleSaveDescriptionActivity.this.adapter.getList().remove(from);
						else
							VehicleSaveDescriptionActivity.this.adapter.getList().remove(from+1);
					}				
					// 1: insert after the target position
					else if(requestedCommand == 1)
					{
						int listSize = VehicleSaveDescriptionActivity.this.adapter.getList().size();
						
						if(to + 1 >= listSize){
							VehicleSaveDescriptionActivity.this.adapter.getList().add(VehicleSaveDescriptionActivity.this.adapter.getList().get(from));
						}else
						{
							VehicleSaveDescriptionActivity.this.adapter.getList().add(to + 1, VehicleSaveDescriptionActivity.this.adapter.getList().get(from));
						}
						
						VehicleSaveDescriptionActivity.this.adapter.getList().remove(from);
					}

				} else if (from != to) {
					// Dropping onto the last row moves the item to the end. The copy is appended
					// after the original, so remove(from) still removes the original.
					VehicleSaveDescriptionActivity.this.adapter.getList().add(VehicleSaveDescriptionActivity.this.adapter.getList().get(from));
					VehicleSaveDescriptionActivity.this.adapter.getList().remove(from);
				}
				VehicleSaveDescriptionActivity.this.adapter.notifyDataSetChanged();
			}
		});
	}
	
	private void displayMessage() {
		Prefs prefs = new Prefs(this);
		SharedPreferences sp = prefs.getPreferences();	
		// The flag defaults to true and is set to false after the first display, so the help alert
		// appears once per preferences store.
		boolean displayMessage = sp.getBoolean("dragdrop.message", true);
		if (displayMessage) {
			Alerts.showAlert("HOW TO USE: Drag and Drop", "1) Click and hold an item on the list until a miniature version is seen.\n2) Then drag item to desired position and drop.\n3) Your Done!", this);
			sp.edit().putBoolean("dragdrop.message", false).apply();
		}
	}
}
