/*
 * Shows a vehicle's score verdict as a core text plus a BUY, CAUTION or SELL summary, with
 * matching background and text colors. setVehicle picks the core text. setSummary(boolean, String)
 * maps that text to a summary by case-insensitive match, and setSummary(String) sets the label and
 * both colors. Appraisal vehicles differ from the others in where their core text comes from, and
 * they never get SELL.
 */
package com.privebex.android.widget.values.truescore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.truescore.TrueScore;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class TrueScoreCoreTextView extends LinearLayout {

  private Context context;

  private ViewHolder ui;

  private Vehicle vehicle;

  public TrueScoreCoreTextView(Context context) {
    super(context);
    init(context, null);
  }

  public TrueScoreCoreTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public TrueScoreCoreTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    this.context = context;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.truescore_core_text_view, this, true);
    ui = new ViewHolder(this);
  }

  public void setVehicle(Vehicle vehicle) {
    this.vehicle = vehicle;
    if ((vehicle != null) && (vehicle.getTrueScore() != null)) {
      setVisibility(VISIBLE);
      TrueScore trueScore = vehicle.getTrueScore();
      boolean isAppraisal = (vehicle instanceof AppraisalVehicle);
      String trueScoreRecommendation = trueScore.getTrueScoreRecommendationPrefix();
      String coreText = trueScore.getCoreText();
      // For non-appraisal vehicles, a non-empty recommendation prefix replaces getCoreText and is
      // cut at its first space, e.g. "Sell at auction" becomes "Sell". A null or empty prefix
      // leaves the core text as it is.
      if (!isAppraisal) {
        if ((trueScoreRecommendation != null) && !trueScoreRecommendation.isEmpty()) {
          coreText = trueScoreRecommendation.replaceAll(" .*", "");
        }
      }
      // A null core text hides the view even though a score exists, since there is nothing to
      // classify.
      if (coreText != null) {
        setVisibility(VISIBLE);
        setCoreText(coreText);
        setSummary(isAppraisal, coreText);
      } else {
        setVisibility(GONE);
      }
    } else {
      setVisibility(GONE);
    }
  }

  private void setCoreText(String coreText) {
    ui.getTextView(R.id.core_text).setText(coreText);
  }

  /**
   * Three phrases map to BUY. "sell" and "poor performer" map to CAUTION for appraisals and to
   * SELL otherwise. Any other text, the empty string included, falls through to CAUTION. The
   * background set after each setSummary(String) call is the same one that call already chose.
   */
  private void setSummary(boolean isAppraisal, String coreText) {
    boolean isProfitableDriver = coreText.equalsIgnoreCase("profit driver");
    boolean isConsistentSeller = coreText.equalsIgnoreCase("consistent seller");
    boolean isMarketPerformer = coreText.equalsIgnoreCase("market performer");
    boolean isPoorPerformer = coreText.equalsIgnoreCase("sell") || coreText.equalsIgnoreCase("poor performer");
    if (isProfitableDriver || isConsistentSeller || isMarketPerformer) {
      setSummary("BUY");
      setBackgroundColor(ViewUtils.getColor(context, R.color.truescore_buy_green));
    } else {
      if (isPoorPerformer) {
        if (isAppraisal) {
          setSummary("CAUTION");
          setBackgroundColor(ViewUtils.getColor(context, R.color.truescore_caution_yellow));
        } else {
          // Only the exact word "sell" is blanked, leaving the SELL summary as the only label;
          // "poor performer" keeps its text.
          if (coreText.equalsIgnoreCase("sell")) {
            setCoreText("");
          }
          setSummary("SELL");
          setBackgroundColor(ViewUtils.getColor(context, R.color.truescore_sell_red));
        }
      } else {
        setSummary("CAUTION");
        setBackgroundColor(ViewUtils.getColor(context, R.color.truescore_caution_yellow));
      }
    }
  }

  /**
   * Matching is case-insensitive. A label other than the three known ones sets the text but leaves
   * the colors untouched. The text color goes to both the summary and the core text, so the two
   * always match.
   */
  private void setSummary(String summary) {
    ui.getTextView(R.id.summary_text).setText(summary);
    if (summary.equalsIgnoreCase("buy")) {
      setBackgroundColor(ViewUtils.getColor(context, R.color.truescore_buy_green));
      setSummaryTextColor(ViewUtils.getColor(context, R.color.truescore_buy_text_color));
    } else if (summary.equalsIgnoreCase("caution")) {
      setBackgroundColor(ViewUtils.getColor(context, R.color.truescore_caution_yellow));
      setSummaryTextColor(ViewUtils.getColor(context, R.color.truescore_caution_text_color));
    } else if (summary.equalsIgnoreCase("sell")) {
      setBackgroundColor(ViewUtils.getColor(context, R.color.truescore_sell_red));
      setSummaryTextColor(ViewUtils.getColor(context, R.color.truescore_sell_text_color));
    }
  }

  private void setSummaryTextColor(int color) {
    ui.getTextView(R.id.summary_text).setTextColor(color);
    ui.getTextView(R.id.core_text).setTextColor(color);
  }
  
}
