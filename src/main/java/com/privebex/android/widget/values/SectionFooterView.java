/*
 * A white, square-cornered footer bar inflated from the section_footer layout, with left, center
 * and right slots. The left and right slots each have a plain label and a link variant. Each left
 * or right setter shows one variant and hides the other, so the last call on a slot decides what
 * it shows. The center slot also holds an ImageView that subclasses can hide or switch to an ACV
 * image. The setters are protected, so subclasses choose the content.
 */
package com.privebex.android.widget.values;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class SectionFooterView extends LinearLayout {

	private ViewHolder ui;
	/**
	 * Set in init. Subclasses read it and may assign it again.
	 */
	protected Context context;

	public SectionFooterView(Context context) {
		super(context);
		init(context, null);
	}
	
	public SectionFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public SectionFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	/**
	 * Called from each constructor after the LinearLayout super call. The layout's children are
	 * attached directly to this view, and the ViewHolder is built after inflation so its id
	 * lookups find them.
	 */
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.section_footer, this, true);
        ui = new ViewHolder(this);
        
        // Style
        GradientDrawable gradientDrawable = ViewUtils.getSquaredRectangle(context);
        // The rectangle from ViewUtils is filled white and becomes this view's background.
        gradientDrawable.setColor(ViewUtils.getColor(context, R.color.white));
        this.setBackgroundDrawable(gradientDrawable);
	}
	
	protected void setLeftLabel(String text) {
		ui.getView(R.id.section_footer_left).setVisibility(View.VISIBLE);
		ui.getView(R.id.section_footer_left_link).setVisibility(View.GONE);
		ui.getTextView(R.id.section_footer_left).setText(text);
	}
	
	protected void setLeftLabelLink(String text) {
		ui.getView(R.id.section_footer_left).setVisibility(View.GONE);
		ui.getView(R.id.section_footer_left_link).setVisibility(View.VISIBLE);
		ui.getTextView(R.id.section_footer_left_link).setText(text);
	}
	
	/**
	 * Switches the left slot to its link variant and attaches the listener there. The plain label
	 * gets no listener.
	 */
	protected void setLeftLabelOnClickListener(OnClickListener listener) {
		ui.getView(R.id.section_footer_left).setVisibility(View.GONE);
		ui.getView(R.id.section_footer_left_link).setVisibility(View.VISIBLE);
		ui.getTextView(R.id.section_footer_left_link).setOnClickListener(listener);
	}
	
	protected void setCenterLabel(String text) {
		ui.getView(R.id.section_footer_center).setVisibility(View.VISIBLE);
		ui.getView(R.id.section_footer_center_link).setVisibility(View.GONE);
		ui.getTextView(R.id.section_footer_center).setText(text);
	}
	
	/**
	 * Uses a separate view, section_filter_center, as the click target, and hides the center
	 * image.
	 */
	protected void setCenterLabelOnClickListener(OnClickListener listener) {
		ui.getView(R.id.section_footer_center_link).setVisibility(View.GONE);
		ui.getView(R.id.section_filter_center).setVisibility(View.VISIBLE);
		ui.getView(R.id.section_filter_center).setOnClickListener(listener);
	}
	
	protected void setRightLabel(String text) {
		ui.getView(R.id.section_footer_right).setVisibility(View.VISIBLE);
		ui.getView(R.id.section_footer_right_link).setVisibility(View.GONE);
		ui.getTextView(R.id.section_footer_right).setText(text);
	}
	
	protected void setRightLabelLink(String text) {
		ui.getView(R.id.section_footer_right).setVisibility(View.GONE);
		ui.getView(R.id.section_footer_right_link).setVisibility(View.VISIBLE);
		ui.getTextView(R.id.section_footer_right_link).setText(text);
	}
	
	protected void setRightLabelLinkOnClickListener(final View.OnClickListener listener) {
		ui.getView(R.id.section_footer_right).setVisibility(View.GONE);
		ui.getView(R.id.section_footer_right_link).setVisibility(View.VISIBLE);
		ui.getTextView(R.id.section_footer_right_link).setOnClickListener(listener);
	}
	
	/**
	 * Hides the center image and shows the center link text instead. The plain center label's
	 * visibility is left as it was.
	 */
	protected void setCenterLabelLink(String text) {
		ui.getView(R.id.section_footer_center_link).setVisibility(View.GONE);
		ui.getView(R.id.section_footer_center_link_text).setVisibility(View.VISIBLE);
		ui.getTextView(R.id.section_footer_center_link_text).setText(text);
	}
	
	protected void setCenterLabelLinkOnClickListener(OnClickListener listener) {
		ui.getView(R.id.section_footer_center_link).setVisibility(View.GONE);
		ui.getView(R.id.section_footer_center_link_text).setVisibility(View.VISIBLE);
		ui.getTextView(R.id.section_footer_center_link_text).setOnClickListener(listener);
	}
	
	/**
	 * Hide the merchandising and filter icon.
	 */
	protected void hideMerchandisingFilterIcon() {
		((ImageView) ui.getView(R.id.section_footer_center_link)).setVisibility(View.GONE);
	}
	
	/**
	 * When true, swaps in the ACV drawable with 10 dp of horizontal padding converted to pixels.
	 * It does not change visibility, so an image hidden earlier stays hidden. When false, hides
	 * the image.
	 */
	protected void setACVImage(boolean showImage) {
		ImageView img = (ImageView) ui.getView(R.id.section_footer_center_link);
		if(showImage) {
			img.setImageResource(R.drawable.acvsmall);
			int padding = ViewUtils.dpToPx(context, 10);
			img.setPadding(padding, 0, padding, 0);
		} else {
			img.setVisibility(View.GONE);
		}
		
	}
}
