/*
 * Wraps one root view and hands out its descendants by resource ID, caching each result so
 * findViewById runs at most once for each ID that resolves. Every typed getter goes through
 * getView and only casts the cached result, so all getters share one map and one root. Asking for
 * the same ID through two getters returns the same object. A cast to an incompatible class throws
 * ClassCastException, while an ID that matches nothing yields null from every getter.
 */
package com.privebex.android.truetarget.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.privebex.android.widget.AppraisalListSwipeRefreshView;
import com.privebex.android.widget.AuctionVehicleDetailSwipeRefreshView;
import com.privebex.android.widget.AuctionVehicleListSwipeRefreshView;
import com.privebex.android.widget.BuySell2ListSwipeRefreshView;
import com.privebex.android.widget.BuySellListSwipeRefreshView;
import com.privebex.android.widget.ExchangeListSwipeRefreshView;
import com.privebex.android.widget.ImageViewTarget;
import com.privebex.android.widget.InventoryListSwipeRefreshView;
import com.privebex.android.widget.MyEditView;
import com.privebex.android.widget.MyTextView;
import com.privebex.android.widget.PageIndicatorDots;
import com.privebex.android.widget.PhotoGallerySwipeRefreshView;
import com.privebex.android.widget.RoundedImageView;
import com.privebex.android.widget.VehicleDetailSwipeRefreshView;
import com.privebex.android.widget.VehicleHeaderView;
import com.privebex.android.widget.WishListSwipeRefreshView;
import com.privebex.android.widget.drag.GridDropSpot;
import com.privebex.android.widget.values.ACVTrackerValues.ACVTrackerFooterView;
import com.privebex.android.widget.values.ACVTrackerValues.ACVTrackerTitleView;
import com.privebex.android.widget.values.ACVTrackerValues.ACVTrackerValuesView;
import com.privebex.android.widget.values.ACVTrackerValues.ACVTrackerView;
import com.privebex.android.widget.values.EmptySectionFooterView;
import com.privebex.android.widget.values.Exchange.ExchangeFooterView;
import com.privebex.android.widget.values.Exchange.ExchangeTitleView;
import com.privebex.android.widget.values.Exchange.ExchangeValuesView;
import com.privebex.android.widget.values.Exchange.ExchangeView;
import com.privebex.android.widget.values.MMRValuationView;
import com.privebex.android.widget.values.SectionTitleView;
import com.privebex.android.widget.values.TrueScoreValuationView;
import com.privebex.android.widget.values.merchandisingValues.MerchandisingFooterView;
import com.privebex.android.widget.values.merchandisingValues.MerchandisingTitleView;
import com.privebex.android.widget.values.merchandisingValues.MerchandisingValuesView;
import com.privebex.android.widget.values.merchandisingValues.MerchandisingView;
import com.privebex.android.widget.values.offerModule.OfferTitleView;
import com.privebex.android.widget.values.offerModule.OfferValuesViewNew;
import com.privebex.android.widget.values.offerModule.VehicleOfferView;
import com.privebex.android.widget.values.pricingWidget.PricingWidgetFooterView;
import com.privebex.android.widget.values.pricingWidget.PricingWidgetTitleView;
import com.privebex.android.widget.values.pricingWidget.PricingWidgetValuesView;
import com.privebex.android.widget.values.pricingWidget.PricingWidgetView;
import com.privebex.android.widget.values.pricingreport.PricingReportFooterView;
import com.privebex.android.widget.values.pricingreport.PricingReportTitleView;
import com.privebex.android.widget.values.pricingreport.PricingReportValuesView;
import com.privebex.android.widget.values.pricingreport.PricingReportView;
import com.privebex.android.widget.values.stockingValues.StockingTitleView;
import com.privebex.android.widget.values.stockingValues.StockingValuesView;
import com.privebex.android.widget.values.stockingValues.StockingView;
import com.privebex.android.widget.values.truescore.TrueScoreCoreTextView;
import com.privebex.android.widget.values.truescore.TrueScoreTitleView;
import com.privebex.android.widget.values.truescore.TrueScoreValuesView;
import com.privebex.android.widget.values.truescore.TrueScoreView;
import com.privebex.android.widget.values.truetarget.TrueTargetView;
import com.privebex.android.widget.values.valuation.ValuationFooterView;
import com.privebex.android.widget.values.valuation.ValuationStyleSelect;
import com.privebex.android.widget.values.valuation.ValuationTitleView;
import com.privebex.android.widget.values.valuation.ValuationValuesView;
import com.privebex.android.widget.values.valuation.ValuationView;

import java.util.HashMap;
import java.util.Map;

public class ViewHolder {

    /**
     * Root that every search starts from; it is set by the constructor and not reassigned in this
     * class.
     */
    protected View view;
    /**
     * Maps resource ID to the view found for it. Entries are added lazily and never removed, so a
     * view that is detached or replaced after its first lookup is still returned.
     */
    protected Map<Integer, View> lookup;

    /**
     * Performs no lookups; the map starts empty and fills only as getters are called.
     */
    public ViewHolder(View view) {
        this.view = view;
        this.lookup = new HashMap<Integer, View>();
    }

    /**
     * Example: the first getView(id) misses, runs findViewById on the root, stores the result and
     * returns it; a second call with the same id hits the map and skips the search. Because a miss
     * is detected by a null value, an id whose search returned null is searched again on every
     * call.
     */
    public View getView(int resourceId) {
        if (lookup.get(resourceId) == null) {
            lookup.put(resourceId, view.findViewById(resourceId));
        }
        return lookup.get(resourceId);
    }

    /**
     * The cast happens after caching, so an id holding a non-Button throws here on every call
     * while compatible getters can still read the same entry.
     */
    public Button getButton(int resourceId) {
        return (Button) getView(resourceId);
    }

    /**
     * CheckBox is a CompoundButton and so also a Button, so getButton on the same id returns this
     * same object.
     */
    public CheckBox getCheckBox(int resourceId) {
        return (CheckBox) getView(resourceId);
    }

    /**
     * EditText extends TextView, so getTextView on this id yields the same cached instance.
     */
    public EditText getEditText(int resourceId) {
        return (EditText) getView(resourceId);
    }

    /**
     * The return type is MyEditView; no type check precedes the cast, so a view of any other class
     * under this id throws.
     */
    public MyEditView getMyEditText(int resourceId) {
        return (MyEditView) getView(resourceId);
    }

    /**
     * Like the other custom-widget getters, this depends entirely on the layout placing this
     * widget class under the given id.
     */
    public EmptySectionFooterView getEmptySectionFooterView(int resourceId) {
        return (EmptySectionFooterView) getView(resourceId);
    }

    public GridDropSpot getGridDropSpot(int resourceId) {
        return (GridDropSpot) getView(resourceId);
    }

    /**
     * ImageButton extends ImageView, so getImageView on the same id succeeds and returns this
     * object.
     */
    public ImageButton getImageButton(int resourceId) {
        return (ImageButton) getView(resourceId);
    }

    public ImageView getImageView(int resourceId) {
        return (ImageView) getView(resourceId);
    }

    /**
     * Returns the container itself; its children are still reached through their own ids, since
     * findViewById searches the whole tree below the root.
     */
    public LinearLayout getLinearLayout(int resourceId) {
        return (LinearLayout) getView(resourceId);
    }

    public PageIndicatorDots getPageIndicatorDots(int resourceId) {
        return (PageIndicatorDots) getView(resourceId);
    }

    /**
     * The title, values, footer and container getters in this group each resolve their own id
     * separately; the map does not link them.
     */
    public PricingReportFooterView getPricingReportFooterView(int resourceId) {
        return (PricingReportFooterView) getView(resourceId);
    }

    public PricingReportTitleView getPricingReportTitleView(int resourceId) {
        return (PricingReportTitleView) getView(resourceId);
    }

    public PricingReportValuesView getPricingReportValuesView(int resourceId) {
        return (PricingReportValuesView) getView(resourceId);
    }

    public PricingReportView getPricingReportView(int resourceId) {
        return (PricingReportView) getView(resourceId);
    }

    public MMRValuationView getMMRValuationView(int resourceId) {
        return (MMRValuationView) getView(resourceId);
    }

    /**
     * Returns null when the id is absent, since casting null never throws; callers must check
     * before changing the bar.
     */
    public ProgressBar getProgressBar(int resourceId) {
        return (ProgressBar) getView(resourceId);
    }

    /**
     * RadioButton is a CompoundButton, which extends Button, so getButton and getTextView also
     * accept this id.
     */
    public RadioButton getRadioButton(int resourceId) {
        return (RadioButton) getView(resourceId);
    }

    /**
     * ScrollView is a FrameLayout, so getLinearLayout and getRelativeLayout throw on this id.
     */
    public ScrollView getScrollView(int resourceId) {
        return (ScrollView) getView(resourceId);
    }

    public SectionTitleView getSectionTitleView(int resourceId) {
        return (SectionTitleView) getView(resourceId);
    }

    /**
     * Each refresh wrapper has its own getter and type; because all share one map, one holder can
     * serve a layout that contains several of them under different ids.
     */
    public VehicleDetailSwipeRefreshView getVehicleDetailSwipeRefreshView(int resourceId) {
        return (VehicleDetailSwipeRefreshView) getView(resourceId);
    }

    public AuctionVehicleDetailSwipeRefreshView getAuctionVehicleDetailSwipeRefreshView(int resourceId) {
        return (AuctionVehicleDetailSwipeRefreshView) getView(resourceId);
    }

    public PhotoGallerySwipeRefreshView getPhotoGallerySwipeRefreshView(int resourceId) {
        return (PhotoGallerySwipeRefreshView) getView(resourceId);
    }

    public ValuationFooterView getValuationFooterView(int resourceId) {
        return (ValuationFooterView) getView(resourceId);
    }

    public ValuationTitleView getValuationTitleView(int resourceId) {
        return (ValuationTitleView) getView(resourceId);
    }

    /**
     * Broadest text getter: Button, EditText, CheckedTextView and their subclasses all extend
     * TextView, so it accepts their ids as well.
     */
    public TextView getTextView(int resourceId) {
        return (TextView) getView(resourceId);
    }

    /**
     * CheckedTextView extends TextView but not Button, so getButton on this id throws.
     */
    public CheckedTextView getCheckedTextView(int resourceId) {
        return (CheckedTextView) getView(resourceId);
    }

    public TrueScoreView getTrueScoreView(int resourceId) {
        return (TrueScoreView) getView(resourceId);
    }

    /**
     * The cast and return type are TrueScoreValuationView even though the method name differs.
     */
    public TrueScoreValuationView getTrueScore2View(int resourceId) {
        return (TrueScoreValuationView) getView(resourceId);
    }

    public TrueTargetView getTrueTargetView(int resourceId) {
        return (TrueTargetView) getView(resourceId);
    }

    public StockingView getStockingView(int resourceId) {
        return (StockingView) getView(resourceId);
    }

    public ValuationStyleSelect getValuationStyleSelect(int resourceId) {
        return (ValuationStyleSelect) getView(resourceId);
    }

    public ValuationValuesView getValuationValuesView(int resourceId) {
        return (ValuationValuesView) getView(resourceId);
    }

    public ValuationView getValuationView(int resourceId) {
        return (ValuationView) getView(resourceId);
    }

    /**
     * The map stores the pager as a plain View, so this cast is the only type check.
     */
    public ViewPager getViewPager(int resourceId) {
        return (ViewPager) getView(resourceId);
    }

    /**
     * Used together with getTrueScoreView and getTrueScoreTitleView, each on its own id; the
     * cached entries are independent.
     */
    public TrueScoreValuesView getTrueScoreValuesView(int resourceId) {
        return (TrueScoreValuesView) getView(resourceId);
    }

    public TrueScoreCoreTextView getTrueScoreCoreTextView(int resourceId) {
        return (TrueScoreCoreTextView) getView(resourceId);
    }

    public TrueScoreTitleView getTrueScoreTitleView(int resourceId) {
        return (TrueScoreTitleView) getView(resourceId);
    }

    public PricingWidgetView getPricingWidgetView(int resourceId) {
        return (PricingWidgetView) getView(resourceId);
    }

    public PricingWidgetTitleView getPricingWidgetTitleView(int resourceId) {
        return (PricingWidgetTitleView) getView(resourceId);
    }

    public PricingWidgetValuesView getPricingWidgetValuesView(int resourceId) {
        return (PricingWidgetValuesView) getView(resourceId);
    }

    public PricingWidgetFooterView getPricingWidgetFooterView(int resourceId) {
        return (PricingWidgetFooterView) getView(resourceId);
    }

    /**
     * Casting the same id to a related title or values type succeeds only if the class hierarchy
     * allows it; otherwise the layout must give each part a distinct id.
     */
    public MerchandisingView getMerchandisingView(int resourceId) {
        return (MerchandisingView) getView(resourceId);
    }

    public MerchandisingTitleView getMerchandisingTitleView(int resourceId) {
        return (MerchandisingTitleView) getView(resourceId);
    }

    public MerchandisingValuesView getMerchandisingValuesView(int resourceId) {
        return (MerchandisingValuesView) getView(resourceId);
    }

    public StockingTitleView getStockingTitleView(int resourceId) {
        return (StockingTitleView) getView(resourceId);
    }

    public StockingValuesView getStockingValuesView(int resourceId) {
        return (StockingValuesView) getView(resourceId);
    }

    public MerchandisingFooterView getMerchandisingFooterView(int resourceId) {
        return (MerchandisingFooterView) getView(resourceId);
    }

    public VehicleOfferView getVehicleOfferView(int resourceId) {
        return (VehicleOfferView) getView(resourceId);
    }

    public OfferTitleView getOfferTitleView(int resourceId) {
        return (OfferTitleView) getView(resourceId);
    }

    /**
     * Casts to OfferValuesViewNew, which is the type this method returns despite its name.
     */
    public OfferValuesViewNew getOfferValuesView(int resourceId) {
        return (OfferValuesViewNew) getView(resourceId);
    }

    /**
     * Reads the tracker container from the shared cache; its title, values and footer getters
     * below follow the same one-id-per-part pattern.
     */
    public ACVTrackerView getACVTrackerView(int resourceId) {
        return (ACVTrackerView) getView(resourceId);
    }

    public ACVTrackerTitleView getACVTrackerTitleView(int resourceId) {
        return (ACVTrackerTitleView) getView(resourceId);
    }

    public ACVTrackerValuesView getACVTrackerValuesView(int resourceId) {
        return (ACVTrackerValuesView) getView(resourceId);
    }

    public ACVTrackerFooterView getACVTrackerFooterView(int resourceId) {
        return (ACVTrackerFooterView) getView(resourceId);
    }

    /**
     * The container, title, values and footer here are distinct classes, so each needs its own id
     * in the layout.
     */
    public ExchangeView getExchangeView(int resourceId) {
        return (ExchangeView) getView(resourceId);
    }

    public ExchangeTitleView getExchangeTitleView(int resourceId) {
        return (ExchangeTitleView) getView(resourceId);
    }

    public ExchangeValuesView getExchangeValuesView(int resourceId) {
        return (ExchangeValuesView) getView(resourceId);
    }

    public ExchangeFooterView getExchangeFooterView(int resourceId) {
        return (ExchangeFooterView) getView(resourceId);
    }

    /**
     * A header looked up once stays cached for the holder's lifetime, even if the header is later
     * swapped out of the tree.
     */
    public VehicleHeaderView getVehicleHeaderView(int resourceId) {
        return (VehicleHeaderView) getView(resourceId);
    }

    /**
     * List refresh wrappers: each getter casts to its screen-specific class, so passing the id of
     * another screen's wrapper throws.
     */
    public AppraisalListSwipeRefreshView getAppraisalListSwipeRefreshView(int resourceId) {
        return (AppraisalListSwipeRefreshView) getView(resourceId);
    }

    public AuctionVehicleListSwipeRefreshView getAuctionVehicleListSwipeRefreshView(int resourceId) {
        return (AuctionVehicleListSwipeRefreshView) getView(resourceId);
    }

    public WishListSwipeRefreshView getWishListSwipeRefreshView(int resourceId) {
        return (WishListSwipeRefreshView) getView(resourceId);
    }

    public InventoryListSwipeRefreshView getInventoryListSwipeRefreshView(int resourceId) {
        return (InventoryListSwipeRefreshView) getView(resourceId);
    }

    public BuySellListSwipeRefreshView getBuySellListSwipeRefreshView(int resourceId) {
        return (BuySellListSwipeRefreshView) getView(resourceId);
    }

    public BuySell2ListSwipeRefreshView getBuySell2ListSwipeRefreshView(int resourceId) {
        return (BuySell2ListSwipeRefreshView) getView(resourceId);
    }

    public ExchangeListSwipeRefreshView getExchangeListSwipeRefreshView(int resourceId) {
        return (ExchangeListSwipeRefreshView) getView(resourceId);
    }

    /**
     * The cast decides compatibility; an id that holds a different text class fails here unless
     * that class is a MyTextView.
     */
    public MyTextView getMyTextView(int resourceId) {
        return (MyTextView) getView(resourceId);
    }

    /**
     * Like LinearLayout, this is a ViewGroup; fetching it does not cache any of its children.
     */
    public RelativeLayout getRelativeLayout(int resourceId) {
        return (RelativeLayout) getView(resourceId);
    }

    /**
     * Returns the cached ImageViewTarget; repeated calls give the same instance, so state set on
     * it persists between calls.
     */
    public ImageViewTarget getImageViewTarget(int resourceId) {
        return (ImageViewTarget) getView(resourceId);
    }

    /**
     * Switch extends CompoundButton and so Button, so getButton also accepts this id but without
     * the switch methods.
     */
    public Switch getSwitch(int resourceId) {
        return (Switch) getView(resourceId);
    }

    /**
     * Only the ListView itself is cached; views inside rows added later are found only if searched
     * after they are attached, and an earlier miss is searched again.
     */
    public ListView getListView(int resourceId) { return (ListView) getView(resourceId); }

    /**
     * Adding a widget type only needs another one-line cast over getView, which already handles
     * the caching.
     */
    public RoundedImageView getRoundedImageView(int resourceId) {return (RoundedImageView) getView(resourceId); }
}
