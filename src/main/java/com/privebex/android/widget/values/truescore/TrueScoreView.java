/*
 * Hosts the vehicle performance section. The first setVehicle call inflates a ViewStub. When the
 * vehicle has a score, setVehicle forwards it to the core text and values child views, shows the
 * footer and builds the group needs line. The vehicle is kept so refresh can rerun setVehicle, and
 * the progress start and stop calls go to the section title view. Callers must pass a non-null
 * vehicle, since its score is read directly.
 */
package com.privebex.android.widget.values.truescore;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.Refreshable;
import com.privebex.android.truetarget.adapter.ListViewPairAdapter;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrueScoreView extends LinearLayout implements Refreshable {

  private Context context;

  private ViewHolder ui;

  private Vehicle vehicle;

  public TrueScoreView(Context context) {
    super(context);
    init(context, null);
  }

  public TrueScoreView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public TrueScoreView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    this.context = context;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.truescore_view_stub, this, true);
    ui = new ViewHolder(this);
    applyCustomAttributes(attrs);
  }

  /**
   * Reads index 0 of the SectionTitleView styleable into the section title and recycles the
   * TypedArray once it has been read.
   */
  private void applyCustomAttributes(AttributeSet attrs) {
    if (attrs != null) {
      TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SectionTitleView);
      if (ta != null) {
    	  ui.getSectionTitleView(R.id.section_title).setTitle(ta.getString(0));
        ta.recycle();
      }
    }
  }

  
  public void setVehicle(Vehicle vehicle) {
	  this.vehicle = vehicle;
	  // The stub lookup succeeds only before the first inflate, because the stub then replaces
	  // itself; refresh calls reuse the inflated children.
	  if ((ViewStub) findViewById(R.id.true_score_stub) != null) {
		  ViewStub stub = (ViewStub) findViewById(R.id.true_score_stub);
	      stub.inflate();
	    }
	  
	  if (vehicle.getTrueScore() != null) {
	      setVisibility(VISIBLE);
	      setTitle(vehicle);
	      setCoreText(vehicle);
	      setTrueScoreValues(vehicle);
  	      setFooter(vehicle);
	      setGroupNeeds(vehicle);
	    } else {
	      setVisibility(GONE);
	    }
  }
  
  /**
   * Hides the heading instead of filling it, so a scored vehicle shows this section without a
   * title.
   */
  private void setTitle(Vehicle vehicle) {
	    ui.getTrueScoreTitleView(R.id.section_title).setVisibility(GONE);
	  }

  private void setCoreText(Vehicle vehicle) {
    ui.getTrueScoreCoreTextView(R.id.core_text_view).setVehicle(vehicle);
  }

  private void setTrueScoreValues(Vehicle vehicle) {
    ui.getTrueScoreValuesView(R.id.values).setVehicle(vehicle);
  }
  
  /**
   * This is reached only from the scored branch of setVehicle, so in the shown flow the check here
   * always yields VISIBLE.
   */
  private void setFooter(Vehicle vehicle) {
    ui.getEmptySectionFooterView(R.id.section_footer).setVisibility((vehicle.getTrueScore() != null) ? VISIBLE : GONE);
  }
  /**
   * An empty map hides the group needs row. Otherwise the row shows a sentence of three strings
   * joined by spaces, with the middle one colored, and tapping it opens a dialog that lists the
   * map's entries.
   */
  private void setGroupNeeds(final Vehicle vehicle) {
	  final HashMap<String, String> hashMapGroupNeeds = vehicle.getTrueScore().getGroupNeeds(); 
	  if (hashMapGroupNeeds.size() > 0) {
		  ui.getView(R.id.group_needs_ll).setVisibility(VISIBLE);
		  String this_vehicle_is_on_the = context.getString(R.string.this_vehicle_is_on_the);
		  String group_needs_letus = context.getString(R.string.group_needs);
		  String list_letus = context.getString(R.string.list);
		  StringBuilder stringBuilder = new StringBuilder();
		  stringBuilder.append(this_vehicle_is_on_the).append(" ").append(group_needs_letus).append(" ").append(list_letus);
		  SpannableStringBuilder spanStr = new SpannableStringBuilder(stringBuilder.toString());;
		  // The span starts at the first occurrence of the middle string, so if the leading string
		  // contained the same text, the color would land there. SPAN_EXCLUSIVE_INCLUSIVE lets
		  // text inserted at the span's end take on the color.
		  spanStr.setSpan(new ForegroundColorSpan(Color.RED), stringBuilder.indexOf(group_needs_letus), stringBuilder.indexOf(group_needs_letus) + group_needs_letus.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		  ui.getMyTextView(R.id.group_needs_tv).setText(spanStr);
		  // Setting a listener replaces any earlier one, so each setVehicle call binds the click
		  // to the latest map, captured as a final local.
		  ui.getMyTextView(R.id.group_needs_tv).setOnClickListener(new OnClickListener() {
			  
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
                // The pairs are rebuilt on every tap in HashMap iteration order, which is
                // unsorted, so row order in the dialog follows the map's internal layout.
                List<Pair<String, String>> listPair = new ArrayList<Pair<String, String>>();
                for (Map.Entry<String, String> entry: hashMapGroupNeeds.entrySet()) {
                	listPair.add(new Pair<String, String>(entry.getKey(), entry.getValue()));
                }
				alert.setTitle(context.getString(R.string.group_needs)); 
				ListView listView = new ListView(context);
				listView.setSelector(new ColorDrawable(Color.WHITE));
				ListViewPairAdapter listViewPairAdapter = new ListViewPairAdapter(context, listPair);
				listView.setAdapter(listViewPairAdapter);
				// The list fills its wrapper, with 10 units of top margin and 5 units of bottom
				// margin converted through Utils.covertToScreenDpi. The wrapper is a plain
				// LinearLayout used as the dialog's custom view.
				LayoutParams layoutParams = new LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT); 
				layoutParams.setMargins(0, Utils.covertToScreenDpi(context, 10), 0, Utils.covertToScreenDpi(context, 5));
				listView.setLayoutParams(layoutParams);
				LinearLayout layout = new LinearLayout(context);
				layout.addView(listView);
				alert.setView(layout);
		        AlertDialog dialog = alert.create();
		        dialog.show();
			}
		});
	  }
	  else {
		  ui.getView(R.id.group_needs_ll).setVisibility(GONE);
	  }
  }
  
  @Override
  public void sync() {
  }
  
  @Override
  public void refresh() {
	  setVehicle(vehicle);
  }

  @Override
  public void startProgressIndicator() {
    ui.getSectionTitleView(R.id.section_title).startProgressIndicator();
  }

  @Override
  public void stopProgressIndicator() {
    ui.getSectionTitleView(R.id.section_title).stopProgressIndicator();
  }
}
