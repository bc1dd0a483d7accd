/*
 * Shows a list of style categories handed in through the launching Intent and, on a tap, records
 * the category and drill-down style at the same position before handing off to the inherited
 * detail-entry launcher. onCreate reads the optional VIN and both lists from extras;
 * onListItemClick indexes both lists by one position, so they must line up entry for entry;
 * onActivityResult closes this screen when request code 5 or 8 comes back.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.privebex.android.truetarget.adapter.StyleCategoryListAdapter;
import com.privebex.android.truetarget.domain.DrillDownStyles;
import com.privebex.android.truetarget.domain.RunListVehicle;
import com.privebex.android.truetarget.domain.StyleCategory;

import java.util.List;

public class AddByStyleActivity extends StyleCategoryListActivity
{
	private final static String TAG = "AddByStyleActivity";
	public final static String DRILLDOWN_STYLES = "DRILLDOWN_STYLES";
	public final static String EXTRA_CATEGORIES = "EXTRA_CATEGORIES";
	public final static String EXTRA_VIN = "EXTRA_VIN";

	private List<StyleCategory> categories;
	private List<DrillDownStyles> drillDownStyles;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		Log.v( TAG, "onCreate Start" );

		super.onCreate( savedInstanceState );

		categoryType.setText( getString(R.string.style) );
		// The VIN extra is optional: when it is absent the description row is hidden instead of
		// showing it.
		vin = getIntent().getStringExtra(EXTRA_VIN);
		if ( vin != null )
		{
			styleDescription.setText(vin);
			styleDescription.setVisibility(View.VISIBLE);
		}
		else
		{
			styleDescription.setVisibility(View.GONE);
		}

		// Both lists arrive as Serializable extras under their own keys and are cast unchecked; a
		// missing key leaves the field null.
		categories = (List<StyleCategory>) getIntent().getSerializableExtra(EXTRA_CATEGORIES);
		drillDownStyles = (List<DrillDownStyles>) getIntent().getSerializableExtra(DRILLDOWN_STYLES);

		setListAdapter( new StyleCategoryListAdapter( this, categories ) );

		Log.v( TAG, "onCreate End" );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		// Request codes 5 and 8 close this screen whatever resultCode is; any other code leaves it
		// open.
		if ( requestCode == 5 )
			finish();
		else if (requestCode == 8)
		{
			finish();
		}
	}

	@Override
	protected void onListItemClick( ListView l,	View v, int position, long id )
	{
		Log.v( TAG, "onListItemClick Start" );

		super.onListItemClick( l, v, position, id );

		selectedStyle = categories.get( position );
		// drillDownStyles must have at least as many entries as categories, since the same list
		// position picks from both.
		selectedDrillDownStyle = drillDownStyles.get(position);

		startAppropriateDetailEntryActivity(drillDownStyles);

		Log.v( TAG, "onListItemClick End" );
	}

	@Override
	public void OnFoundRunListVehicleResponse(RunListVehicle vehicle) {
		super.OnFoundRunListVehicleResponse(vehicle);
		// The online progress dialog is dismissed only after the inherited handling of the found
		// vehicle has run.
		dismissOnlineProgressDialog();
	}
}
