/*
 * Builds the tables of valuation figures that subclasses show as ViewPager pages. Row builders
 * inflate one-, two-, three- or four-column layouts, and all pass through one striping counter, so
 * data rows after a header alternate between plain and shaded. Table builders start from an empty
 * white table and return null when the maps they check are null or empty. Breakdown tables first
 * translate column names into BookPageValueDTV map keys. The pager methods wrap getPage and
 * substitute an empty table for a null page, and the last shown page index is kept in shared
 * preferences.
 */
package com.privebex.android.truetarget.valuesprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.book.dtv.BookPageValueDTV;
import com.privebex.android.truetarget.domain.pricing.PricingRegion;
import com.privebex.android.truetarget.valuesprovider.valuation.ValuesProvider;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Base pager adapter that builds the value tables shown on each page.
 */
public abstract class BaseValuesProvider extends PagerAdapter implements ValuesProvider
{
	protected Context context;
	/**
	 * Striping counter shared by every row builder: a header resets it to zero and each data row
	 * increments it, so it counts the data rows built since the last header or reset.
	 */
	private int rowCount = 0;
	private LayoutInflater inflater;
	private SharedPreferences prefs;
	
	protected BaseValuesProvider(final Context context){
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs = Prefs.get(context);
	}
	
	/**
	 * The header flag picks the header or the plain layout and also decides whether this row
	 * resets or advances the striping counter.
	 */
	protected View getTwoColumnRow(boolean header, String firstValue, CharSequence secondValue){
		int resource = (header)?R.layout.values_two_columns_header:R.layout.values_two_columns;
		
		// Inflating with no parent drops the layout's own root layout params, so full-width,
		// wrap-content params are set explicitly on the next lines.
		LinearLayout ll = (LinearLayout) inflater.inflate(resource, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(params);
		
		ViewHolder viewHolder = new ViewHolder(ll);
		viewHolder.getTextView(R.id.first).setText(firstValue);
		viewHolder.getTextView(R.id.second).setText(secondValue);
		
		applyDifferentBackgroundIfNecessary(header, ll);
		
		return ll;
	}
	
	/**
	 * Always counts as a data row for striping, so it can be shaded like any other body row.
	 */
	protected View getOneColumnRow(String value){
		LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.values_one_column, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(params);
		ViewHolder viewHolder = new ViewHolder(ll);
		viewHolder.getTextView(R.id.first).setText(value);
		applyDifferentBackgroundIfNecessary(false, ll);
		return ll;
	}
	
	protected View getThreeColumnRow(boolean header, String firstValue, CharSequence secondValue, CharSequence thirdValue){
		int resource = (header)?R.layout.values_three_columns_header:R.layout.values_three_columns;
		
		LinearLayout ll = (LinearLayout)inflater.inflate(resource, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(params);
		ViewHolder viewHolder = new ViewHolder(ll);
		viewHolder.getTextView(R.id.first).setText(firstValue);
		viewHolder.getTextView(R.id.second).setText(secondValue);
		viewHolder.getTextView(R.id.third).setText(thirdValue);
		applyDifferentBackgroundIfNecessary(header, ll);
		return ll;
	}
	
	protected View getFourColumnRow(boolean header, String firstValue, String secondValue, String thirdValue, String fourthValue){
		int resource = (header)?R.layout.values_four_columns_header:R.layout.values_four_columns;
		
		LinearLayout ll = (LinearLayout)inflater.inflate(resource, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(params);
		ViewHolder viewHolder = new ViewHolder(ll);
		viewHolder.getTextView(R.id.first).setText(firstValue);
		viewHolder.getTextView(R.id.second).setText(secondValue);
		viewHolder.getTextView(R.id.third).setText(thirdValue);
		viewHolder.getTextView(R.id.fourth).setText(fourthValue);
		applyDifferentBackgroundIfNecessary(header, ll);
		return ll;
	}
	
	private void resetRowCount(){
		rowCount = 0;
	}
	
	/**
	 * Rows must be built in display order, because the shade depends on creation order: after a
	 * header, data rows counted 0, 1, 2 and 3 leave 0 and 2 plain and shade 1 and 3, i.e. the
	 * second and fourth rows.
	 */
	private void applyDifferentBackgroundIfNecessary(boolean header, View view){
		
		if(header){
			resetRowCount();
		}else{
			if((rowCount % 2)==1){
				// The colour goes on the view with id inside, so every non-header row layout needs
				// that view.
				view.findViewById(R.id.inside).setBackgroundColor(ViewUtils.getColor(context, R.color.valuation_values_row_color));
			}
			rowCount++;
		}
		
	}
	
	/**
	 * Base container for every table: vertical, white background, 12dp bottom padding; the pricing
	 * region table replaces this padding afterwards.
	 */
	protected LinearLayout createEmptyTable() {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(0, 0, 0, ViewUtils.dpToPx(context, 12));
        GradientDrawable gradient = new GradientDrawable();
        gradient.setColor(ViewUtils.getColor(context, R.color.white));
        ll.setBackgroundDrawable(gradient);

		return ll;
	}
	
	/**
	 * Maps a display column name to the key used in BookPageValueDTV maps, ignoring case:
	 * "Finance" becomes "FinanceAdvance", "cpo" becomes "CertifiedPreOwned", and any other name,
	 * such as "Retail", is returned unchanged.
	 */
	private String columnNameSubstitution(String columnName)
	{
		String changedColumnName = columnName;
		if (columnName.toLowerCase().equalsIgnoreCase("finance"))
		{
			changedColumnName = "FinanceAdvance";
		}
		else if (columnName.toLowerCase().equalsIgnoreCase("cpo"))
		{
			changedColumnName = "CertifiedPreOwned";			
		}
		return changedColumnName;
	}
	
	/**
	 * Lists the five pricing regions from very high to very low; each row shows the region's
	 * localized label and the value stored under that same label. Returns null when the map is
	 * null or empty.
	 */
	protected LinearLayout createPricingRegionTable(Map<String,CharSequence> values, PricingRegion selected){
		
		if(values != null && values.size() > 0){
			LinearLayout ll = createEmptyTable();
			// This table has no header row, so the counter is cleared here and striping starts
			// from the first region.
			resetRowCount();
		    
			int padding = ViewUtils.dpToPx(context, 12);
			ll.setPadding(0, padding, 0, padding);

			for(PricingRegion region: getPricingRegions()){
				
				// The map must be keyed by the localized labels, because the lookup uses
				// region.label(context).
				View view = getTwoColumnRow(false, region.label(context), values.get(region.label(context)));
				
				// The selected region's row is placed beside a 12dp-wide column holding the level
				// indicator image and gets 12dp of right padding; other rows are added directly.
				if(region.equals(selected)){
					LinearLayout llParent = new LinearLayout(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 12), LinearLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					llParent.setLayoutParams(params);
					
					ImageView imageView = new ImageView(context);
					imageView.setImageDrawable(ViewUtils.getDrawable(context,R.drawable.book_level_indicator));
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					imageView.setLayoutParams(params);
					llParent.addView(imageView);
					view.setPadding(0, 0, ViewUtils.dpToPx(context, 12), 0);
					
					LinearLayout innnerLL = new LinearLayout(context);
					innnerLL.addView(llParent);
					innnerLL.addView(view);
					
					ll.addView(innnerLL);
				}else{
					ll.addView(view);
				}
			}
			
			return ll;
		}
		
		return null;
	}
	
	/**
	 * A header row with an empty first cell and the column name, then one row for each of Clean,
	 * Avg and Rough, each value passed through formatPriceWithNAForZero. Returns null on a null or
	 * empty map.
	 */
	protected LinearLayout createConditionTable(String column, Map<String, String> values){
		
		if(values != null && values.size() > 0){
			LinearLayout ll = createEmptyTable();
			
			ll.addView(getTwoColumnRow(true, "", column));
			
			for(String condition: getConditions()){
				ll.addView(getTwoColumnRow(false, condition, getConditionValue(values, condition)));
			}
			
			return ll;
		}
		
		return null;
	}
	
	/**
	 * Same shape as the condition table, but over the four KBB trade conditions Excellent, Very
	 * Good, Good and Fair.
	 */
	protected LinearLayout createKbbTradeConditionTable(String column, Map<String, String> values){
		
		if(values != null && values.size() > 0){
			LinearLayout ll = createEmptyTable();
			
			ll.addView(getTwoColumnRow(true, "", column));
			
			for(String condition: getKbbTradeConditions()){
				ll.addView(getTwoColumnRow(false, condition, getConditionValue(values, condition)));
			}
			
			return ll;
		}
		
		return null;
	}
	
	/**
	 * Side-by-side variant, built only when both maps hold data and null otherwise; each condition
	 * row shows the first map's value, then the second's.
	 */
	protected LinearLayout createConditionTable(String firstColumn, Map<String, String> firstValues, String secondColumn, Map<String, String> secondValues){
		
		if(firstValues != null && firstValues.size() > 0 && secondValues != null && secondValues.size() > 0){
			LinearLayout ll = createEmptyTable();
			
			ll.addView(getThreeColumnRow(true, "", firstColumn, secondColumn));
			
			for(String condition: getConditions()){
				ll.addView(getThreeColumnRow(false, condition, getConditionValue(firstValues, condition), getConditionValue(secondValues, condition)));
			}
			
			return ll;
		}
		
		return null;
	}
	
	/**
	 * Builds rows from indexed keys: for index i it reads "Odometer"+i, "Date"+i and "Value"+i, so
	 * two dates use Odometer0, Date0, Value0 and then Odometer1, Date1, Value1.
	 */
	protected LinearLayout createACVConditionTable(String odometerName, Map<String,String> odometerValues,
			String dateName,Map<String,String> dateValues,
			String valueName, Map<String, CharSequence> values){
			//values.size() > 0 ensures condition table is only shown when there is data.
		if (odometerValues != null && odometerValues.size() > 0 && dateValues != null && dateValues.size() > 0){
			LinearLayout ll = createEmptyTable();
			
			ll.addView(getThreeColumnRow(true, odometerName, dateName, valueName));
			
			// The row count comes from the date map's size alone.
			for (int index = 0; index < dateValues.size(); index++)
			{
				String odometerValue = odometerValues.get("Odometer" + index);
				String dateValue = dateValues.get("Date" + index);
				CharSequence value = values.get("Value" + index);
				ll.addView(getThreeColumnRow(false, odometerValue , dateValue, value) );
			}
			
			return ll;
		}
		
		return null;
	}	
	/**
	 * A header with the condition name, then Base, Options, Odometer and Total rows read from the
	 * entry under the substituted name, so a column called Finance reads the FinanceAdvance entry.
	 */
	protected LinearLayout createBreakdownTable(String condition, Map<String, BookPageValueDTV> values){
		if(values != null && values.size() > 0){
			LinearLayout ll = createEmptyTable();
			
			ll.addView(getTwoColumnRow(true, "", condition));
			
			String changedCondition = this.columnNameSubstitution(condition);
			
			ll.addView(getTwoColumnRow(false, "Base", getBaseValue(values, changedCondition)));
			ll.addView(getTwoColumnRow(false, "Options", getOptionAdjustment(values, changedCondition)));
			ll.addView(getTwoColumnRow(false, "Odometer", getOdometerAdjustment(values, changedCondition)));
			ll.addView(getTwoColumnRow(false, "Total", getTotalValue(values, changedCondition)));
			
			return ll;
		}
		
		return null;
	}
	
	/**
	 * Both maps must be non-empty, and each side's name is substituted and looked up separately.
	 */
	protected LinearLayout createBreakdownTable(String firstCondition, Map<String, BookPageValueDTV> firstValues, String secondCondition, Map<String, BookPageValueDTV> secondValues){
		if(firstValues != null && firstValues.size() > 0 && secondValues != null && secondValues.size() > 0){
			LinearLayout ll = createEmptyTable();
			
			ll.addView(getThreeColumnRow(true, "", firstCondition, secondCondition));
			
			String firstChangedCondition = this.columnNameSubstitution(firstCondition);
			String secondChangedCondition = this.columnNameSubstitution(secondCondition);
			ll.addView(getThreeColumnRow(false, "Base", getBaseValue(firstValues, firstChangedCondition), getBaseValue(secondValues, secondChangedCondition)));
			ll.addView(getThreeColumnRow(false, "Options", getOptionAdjustment(firstValues, firstChangedCondition), getOptionAdjustment(secondValues, secondChangedCondition)));
			ll.addView(getThreeColumnRow(false, "Odometer", getOdometerAdjustment(firstValues, firstChangedCondition), getOdometerAdjustment(secondValues, secondChangedCondition)));
			ll.addView(getThreeColumnRow(false, "Total", getTotalValue(firstValues, firstChangedCondition), getTotalValue(secondValues, secondChangedCondition)));
			
			return ll;
		}
		
		return null;
	}
	
	/**
	 * Looks the condition up by its exact name, so the map keys must match the condition lists
	 * spelled exactly as they are.
	 */
	private CharSequence getConditionValue(Map<String, String> values, String condition){
		return StringFormatHelper.formatPriceWithNAForZero(values.get(condition));
	}
	
	/**
	 * Returns the formatted base value when the entry and its base value exist and the condition
	 * is non-null, and "N/A" when the map, the entry or its base value is missing.
	 */
	private CharSequence getBaseValue(Map<String, BookPageValueDTV> values, String condition){
		
		
		if ((values != null) && (values.get(condition) != null) && 
				(condition != null) && (values.get(condition).getBaseValue() != null))
		{
			return StringFormatHelper.formatPriceWithNAForZero(values.get(condition).getBaseValue());
		}
		else if ((values != null) && (values.get(condition) != null) && 
				(values.get(condition).getBaseValue() != null))
		{
			return null;
		}
		else
			return "N/A";
	}
	
	/**
	 * Returns "N/A" when the map has no entry for the condition; otherwise the entry's option
	 * adjustment goes through formatProfit.
	 */
	private CharSequence getOptionAdjustment(Map<String, BookPageValueDTV> values, String condition){
		if ( values.get(condition) != null)
		{
			return StringFormatHelper.formatProfit(values.get(condition).getOptionAdjustment());
		}
		else if ((values.get(condition) != null) && (values.get(condition).getOptionAdjustment() != null))
		{
			return null;
		}
		else
			return "N/A";
	}
	
	/**
	 * Applies the option adjustment's rule to the odometer adjustment.
	 */
	private CharSequence getOdometerAdjustment(Map<String, BookPageValueDTV> values, String condition){
		if ( values.get(condition) != null)
		{
			return StringFormatHelper.formatProfit(values.get(condition).getOdometerAdjustment());
		}
		else if ((values.get(condition) != null) && (values.get(condition).getOdometerAdjustment() != null))
		{
			return null;		
		}
		else
			return "N/A";
	}
	
	/**
	 * Returns "N/A" for a missing entry; otherwise the entry's total value is formatted as a
	 * price.
	 */
	private CharSequence getTotalValue(Map<String, BookPageValueDTV> values, String condition){
		
		if ( values.get(condition) != null)
		{	
			return StringFormatHelper.formatPriceWithNAForZero(values.get(condition).getTotalValue());
		}
		else if ((values.get(condition) != null) && (values.get(condition).getOdometerAdjustment() != null))
		{
			return null;		
		}
		else
			return "N/A";
	}
	
	/**
	 * Returns the last shown page index stored under the caller's key, or 0 (the first page) when
	 * nothing is saved.
	 */
	protected int getLastDisplayedValuesPagePreference(String key) {
		return prefs.getInt(key, 0);
	}
	
	protected void setLastDisplayedValuesPagePreference(String key, int index) {
		prefs.edit().putInt(key, index).apply();
	}
	
	protected List<String> getConditions(){
		return Arrays.asList("Clean","Avg","Rough");
	}
	
	protected List<String> getMmrConditions(){
		return Arrays.asList("Above","Average","Below");
	}
	
	protected List<String> getKbbTradeConditions(){
		return Arrays.asList("Excellent","Very Good","Good","Fair");
	}
	
	protected List<PricingRegion> getPricingRegions(){
		return Arrays.asList(PricingRegion.VERY_HIGH,PricingRegion.HIGH,PricingRegion.TARGET,PricingRegion.LOW,PricingRegion.VERY_LOW);
	}
	
    @Override
    public boolean isViewFromObject(View view, Object o) {
        // This works because instantiateItem returns the page view itself as the key object.
        return view.equals(o);
    }
     
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // A null page is swapped for an empty table, so the pager always has a view to add and
        // later remove.
        View view = getPage(position);
        
        if(view == null){
        	view = createEmptyTable();
        }
        
        if(view != null){
        	collection.addView(view, 0);
        }
        
        return view;
    }
 
    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Removes the same view that instantiateItem returned for this position.
        collection.removeView((View) view);
    }
 
}
