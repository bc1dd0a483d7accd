/*
 * Loads the recondition estimate for the app's current vehicle, shows its deductions and additions
 * as two swipe lists followed by a notes row, keeps a running total, and posts the edited estimate
 * back. loadEstimateRecon runs a web task whose result fills the item lists, limits, note and
 * total; displayEstimateRecon then builds both adapters and merges them with the notes view. Each
 * adapter reports edits through onValueChanged, which recomputes the total as deductions minus
 * additions. Tapping the notes row opens EditNotesActivity with request code 9, and its result
 * replaces the note. The save button checks descriptions and sends the estimate before finishing
 * with RESULT_OK.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.OnVehicleItemEventListener;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.adapter.EstimateReconListAdapter;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.EstimateReconResult;
import com.privebex.android.truetarget.domain.OnValueChangedListener;
import com.privebex.android.truetarget.domain.ReconditionEstimate;
import com.privebex.android.truetarget.domain.ReconditionEstimateItem;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.task.EstimateReconTask;
import com.privebex.android.truetarget.task.SaveEstimateReconTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.widget.MyCustomButton;
import com.privebex.android.widget.MyTextView;

import java.util.ArrayList;

/**
 * Activity to handle editing recondition estimates.
 */
public class EstimateReconActivity extends OnlineListActivity implements OnValueChangedListener, OnVehicleItemEventListener {
	
	private static final String TAG = EstimateReconActivity.class.getSimpleName();
	
	/**
	 * Holds this activity so that the lambdas and anonymous tasks can build dialogs and intents
	 * with it.
	 */
	private Context context;
	private ArrayList<ReconditionEstimateItem> deductionsValues;
	private ArrayList<ReconditionEstimateItem> additionsValues;
	private EstimateReconListAdapter deductionsAdapter;
	private EstimateReconListAdapter additionsAdapter;
	private MergeAdapter listAdapter;
    private ViewHolder ui;
    private ProgressDialog loadingDialog;
    /**
     * Per-list limits parsed from the loaded estimate and passed to each adapter.
     */
    private int maxAdditions;
    private int maxDeductions;
    private String note;
    private MyTextView reconValue;
    private MyTextView noteTextView;
    /**
     * Whole-number total shown in reconValue: the deductions sum minus the additions sum,
     * recomputed on load and on every value change.
     */
    private int total;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.estimate_recon);
        context = this;
        ui = new ViewHolder(this.findViewById(android.R.id.content));
        ((LinearLayout) findViewById(R.id.rootView)).getViewTreeObserver().addOnGlobalLayoutListener(getRootLayoutListener());

        MyCustomButton save = (MyCustomButton) ui.getButton(R.id.save_button);
        save.setOnClickListener(view -> {
			// The adapters exist only after the load task succeeds, so a tap before then does
			// nothing.
			if (deductionsAdapter == null || additionsAdapter == null) {
				return;
			}
			// Dismiss any swiped items before saving
			deductionsAdapter.closeAllItems();
			additionsAdapter.closeAllItems();
			
			// Open swipe rows are closed first. With no network, an alert is shown and nothing is
			// saved.
			if(!isNetworkConnectedAndNotify()) {
				Alerts.showNoNetworkConnectionAlert(context, true);
			} else {
				saveEstimateRecon();
			}
		});
        
        reconValue = ui.getMyTextView(R.id.total_recon_value);
		
        additionsValues = new ArrayList<>();
        deductionsValues = new ArrayList<>();
        
    	loadEstimateRecon();
	}

	@Override
	protected View inflateBinding(LayoutInflater inflater) {
		return inflater.inflate(R.layout.estimate_recon, null);
	}

	private ViewTreeObserver.OnGlobalLayoutListener getRootLayoutListener() {
		// Runs on each layout pass. Once the adapters exist it marks them initialized; adapters
		// created later are marked on the next pass.
		return () -> {
			if (deductionsAdapter != null) {
				deductionsAdapter.isInitialized = true;
			}

			if (additionsAdapter != null) {
				additionsAdapter.isInitialized = true;
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Force an update for the swipe lists
		if (additionsAdapter != null) {
			// Refreshes both lists whenever this screen comes back to the foreground, for example
			// after the notes editor closes.
			additionsAdapter.notifyDataSetChanged();
		}
		if (deductionsAdapter != null) {
			deductionsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 9 is the request code used when the notes row launches EditNotesActivity. A cancelled
		// result leaves the note unchanged, and a missing extra becomes an empty note.
		case 9:
			if (resultCode == Activity.RESULT_OK){
				hideSoftKeyboard();
				String extraNotes = data.getStringExtra(EditNotesActivity.EXTRA_NOTES);
				setNote(extraNotes == null ? "" : extraNotes);
				noteTextView.setText(getNote());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * Loads the {@link EstimateReconResult} via a web service call
	 */
	public void loadEstimateRecon(){
		new EstimateReconTask() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
	    		loadingDialog = new ProgressDialog(context);
	    		loadingDialog.setMessage(getResources().getString(R.string.loading));
	    		loadingDialog.show();
			}

	    	@Override
	    	protected void onPostExecute(EstimateReconResult result) {
	    		super.onPostExecute(result);
	    		// A null result leaves the lists unbuilt, but the dialog is still dismissed below.
	    		if(result != null){
					ReconditionEstimate estimate = result.getReconditionEstimate();
					// The limits arrive as strings, and Integer.parseInt needs them to be plain
					// integers.
					maxAdditions = Integer.parseInt(estimate.getMaxAdditions());
					maxDeductions = Integer.parseInt(estimate.getMaxDeductions());
	    			deductionsValues = estimate.getDeductions();
	    			additionsValues = estimate.getAdditions();
					// Blank items are dropped before the total is computed and the lists are
					// shown, so the adapters start with only filled rows.
					removeBlankItems(deductionsValues);
					removeBlankItems(additionsValues);
					setNote(estimate.getNote());
					// Example: deductions of 500 and 250 with one addition of 100 give a total of
					// 650.
					total = sumEstimateValues(deductionsValues) - sumEstimateValues(additionsValues);
					updateReconTotalField();
					displayEstimateRecon();
	    		}
	    		
				if (loadingDialog != null){
					loadingDialog.dismiss();
				}
	    	}
			
		}.call(getTrueTargetApp().getCurrentVehicle());
	}
	
	private void displayEstimateRecon(){
		// Each adapter gets this activity twice, as context and as the vehicle event listener,
		// plus the starting total. The merged list shows deductions first, then additions, then
		// the notes view.
		deductionsAdapter = new EstimateReconListAdapter(this, deductionsValues, R.layout.estimate_recon_list_layout, getString(R.string.recon_type_deduction), maxDeductions, total, this);
		additionsAdapter = new EstimateReconListAdapter(this, additionsValues, R.layout.estimate_recon_list_layout, getString(R.string.recon_type_addition), maxAdditions, total, this);
		listAdapter = new MergeAdapter();
		listAdapter.addAdapter(deductionsAdapter);
		listAdapter.addAdapter(additionsAdapter);
		deductionsAdapter.setValueChangedListener(this);
		additionsAdapter.setValueChangedListener(this);
		View notesView = getNotesLayout();
		listAdapter.addView(notesView);

		setListAdapter(listAdapter);
	}
	
	private View getNotesLayout() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout notesLayout = (LinearLayout) inflater.inflate(R.layout.notes_layout, null);
		
		MyTextView noteLabel = (MyTextView) notesLayout.findViewById(R.id.notes_label);
		noteLabel.setText(getString(R.string.recon_title_note));

		// Kept in a field so onActivityResult can show the edited note.
		noteTextView = (MyTextView) notesLayout.findViewById(R.id.notes_text);
		noteTextView.setHint(getString(R.string.recon_note_hint));
		noteTextView.setText(getNote());
		
		noteTextView.setOnClickListener(view -> {
			// Dismiss any swiped items before editing text
			deductionsAdapter.closeAllItems();
			additionsAdapter.closeAllItems();
			
			Intent intent = new Intent(context, EditNotesActivity.class);
			intent.putExtra(EditNotesActivity.EXTRA_NOTES, getNote());
			// The limit flag caps the note at 255 characters in the editor.
			intent.putExtra(EditNotesActivity.EXTRA_LIMIT, true);
			((EstimateReconActivity) context).startActivityForResult(intent, 9);
		});
		
		return notesLayout;
	}
	
	/**
	 * Returns the non-null values of the given adapter.
	 * 
	 * @return non null ArrayList of ReconditionEstimateItems
	 */
	private ArrayList<ReconditionEstimateItem> getAdapterValues(EstimateReconListAdapter adapter) {

		ArrayList<ReconditionEstimateItem> values = new ArrayList<>();

		// Null rows are skipped so that validation and summing can call methods on every item.
		for (ReconditionEstimateItem value : adapter.getValues()) {
			if (value != null) {
				values.add(value);
			}
		}
		
		return values;
	}
	
	/**
	 * Saves the current {@link ReconditionEstimate} via a web service call
	 */
	private void saveEstimateRecon(){
		ReconditionEstimate estimate = new ReconditionEstimate();
		WebServiceRequest request = new WebServiceRequest("recondition/estimate.json");
		ArrayList<ReconditionEstimateItem> deductions = getAdapterValues(deductionsAdapter);
		ArrayList<ReconditionEstimateItem> additions = getAdapterValues(additionsAdapter);
		boolean error = false;
		String descriptionMissing = getString(R.string.recon_description_missing);
		
		// If any of the additions or deductions have values but no description, set error flag
		if (hasMissingDescription(deductions) || hasMissingDescription(additions)) {
			error = true;
		}
		
		estimate.setAdditions(additions);
		estimate.setDeductions(deductions);
		estimate.setTradeEid(getTrueTargetApp().getCurrentVehicle().getEid());
		// A null note is sent as an empty string.
		String note = getNote() != null ? getNote() : "" ;
		if(note!= null) {
			// The replacement text is a backslash, a backslash and n, which the regex replacement
			// turns into a literal backslash followed by n. Each newline is therefore sent as
			// those two characters.
			note = note.replaceAll("\n", "\\\\n");
			estimate.setNote(note);
		}
		// The JSON is built even when the check fails, but it is only sent when every item that
		// has a value also has a description.
		request.addJson(estimate.toJson());
		if(!error){
			new SaveEstimateReconTask() {

				@Override
	            protected void onPreExecute() {
	                super.onPreExecute();
	                loadingDialog = new ProgressDialog(context);
	                loadingDialog.setMessage(getResources().getString(R.string.bookout_saving));
	                loadingDialog.show();
	            }

				@Override
				protected void onPostExecute(EstimateReconResult result) {
					super.onPostExecute(result);
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					// The activity returns RESULT_OK with no extras whatever the task returned,
					// then closes.
					Intent returnData = new Intent();
					setResult(Activity.RESULT_OK, returnData);
					finish();
				}

			}.call(request);
		} else {
			Toast.makeText(this, descriptionMissing, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Iterate through provided values and return if an item with no description but has a value
	 * @param values
	 * @return True if an item has value but no description. False otherwise
	 */
	private boolean hasMissingDescription(ArrayList<ReconditionEstimateItem> values) {
		for (ReconditionEstimateItem value : values) {
			// Example: a key of two spaces with value 40 is flagged; the same key with a value of
			// 0 or a blank value is not.
			if (isEmptyKey(value.getKey()) && !isEmptyValue(value.getValue())) {
				return true;
			} 
		}
		return false;
	}

	private boolean isEmptyKey(String key) {
		// The key is trimmed first, so a key made only of whitespace counts as empty.
		return key.trim().isEmpty();
	}

	private boolean isEmptyValue(String value) {
		if (value == null) {
			return false;
		}

		// Null counts as not empty. A blank value is empty; otherwise, a value that does not
		// contain the not_a_number resource text is parsed, and 0 or 0.0 counts as empty.
		return value.trim().isEmpty() || !value.contains(getString(R.string.not_a_number)) && Double.parseDouble(value) == 0.0;
	}

	/**
	 * Removes any blank items from the list
	 * @param values list to cull
	 */
	public void removeBlankItems(ArrayList<ReconditionEstimateItem> values) {
		if (values == null || values.isEmpty()) {
			return;
		}
		
		// Walks backward so that removing index i does not shift the items still to be visited.
		for (int i = values.size() - 1; i >= 0; i--) {
			ReconditionEstimateItem item = values.get(i);

			// An item is dropped when it is null, has a blank key, or has a blank or zero value.
			if (item == null || isEmptyKey(item.getKey()) || isEmptyValue(item.getValue())) {
				values.remove(i);
			}
		}
	}
	
	/**
	 * Returns the sum of the ReconditionEstimateItem values.
	 * 
	 * @param values ArrayList of values to sum
	 * @return the sum
	 */
	public int sumEstimateValues (ArrayList<ReconditionEstimateItem> values) {

		if(values == null || values.isEmpty()){
			return 0;
		}

		int total = 0;
		for (ReconditionEstimateItem item : values) {
			if (item.getValue() != null) {
				try {
					if (!isEmptyValue(item.getValue())) {
						double number = Double.parseDouble(item.getValue());
						// The cast truncates toward zero, so 19.99 adds 19 and -2.5 adds -2.
						// Values that fail to parse are logged and skipped.
						total += (int) number;
					}
				} catch(NumberFormatException ex) {
					// not a valid double, skip value
					Log.d(TAG, "Invalid double value");
				}
			}
		}

		return total;
	}
	
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public ViewHolder getUi() {
		return ui;
	}
	
	public void updateReconTotalField() {
		reconValue.setText(StringFormatHelper.formatPrice(total));
	}
	
	/**
	 * Called when the value of any field has changed. Recalculates the
	 * total value of the additions and deductions.
	 */
	@Override
	public void onValueChanged() {
		// Totals come from the adapters' current values rather than the lists loaded at start, so
		// edits made in the rows are counted.
		ArrayList<ReconditionEstimateItem> deductions = getAdapterValues(deductionsAdapter);
		ArrayList<ReconditionEstimateItem> additions = getAdapterValues(additionsAdapter);
		total = sumEstimateValues(deductions) - sumEstimateValues(additions);
		updateReconTotalField();
	}

	/**
	 * When an item of one list is swiped open, all open items of the other list are closed.
	 */
	@Override
	public void onItemSwipeOpen(Adapter adapter) {
		// Any adapter other than the additions adapter is treated as the deductions list.
		if (adapter.equals(additionsAdapter)) {
			deductionsAdapter.closeAllItems();
		} else {
			additionsAdapter.closeAllItems();
    	}
	}

	/**
	 * The following are stubs inherited from OnVehicleItemEventListener that 
	 * are needed to satisfy this Activity's functionality which uses List Adapters
	 * and rows that normally respond to vehicle events.
	 */
	@Override
	public void viewVehicle(Vehicle value) {}
	@Override
	public void photoTap(Vehicle value) {}
	@Override
	public void viewVehicle(AuctionVehicle value) {}
	@Override
	public void deleteSelectedVehicle(Vehicle value) {}
	@Override
	public void deleteSelectedVehicles() {}
	@Override
	public void onRowChecked(boolean calledFromSuper) {}
	@Override
	public void onItemSwipeOpen(Object receivedValue) {}

	@Override
	public boolean enableHomeIconActionBack() {
		return true;
	}

	@Override
	protected int getSupportLayoutResourceId() {
		return android.R.id.list;
	}
}
