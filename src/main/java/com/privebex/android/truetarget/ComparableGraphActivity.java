/*
 * Shows a price-versus-mileage chart that places one subject vehicle among comparable vehicles
 * from a pricing report, over five shaded price bands, with a detail panel for whichever point is
 * selected. The subject is either the app's current vehicle or an auction vehicle passed in the
 * intent. onCreate resolves the subject and report, builds the dataset and renderer, binds the
 * panel views, and then shows the subject's details. The dataset and renderer must keep their
 * series in the same order, because achartengine pairs series and series renderers by position.
 * Selecting a point reaches dataPointSelected, which calls one of three displayDetails overloads;
 * each moves the highlight through highlightVehicle and then fills or hides panel labels for a
 * retail comparable, a wholesale comparable or the subject.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.chart.PricingChart;
import com.privebex.android.truetarget.chart.PricingChartRenderer;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.pricing.ComparableVehicle;
import com.privebex.android.truetarget.domain.pricing.PricingRegion;
import com.privebex.android.truetarget.domain.pricing.PricingReport;
import com.privebex.android.truetarget.domain.pricing.RetailComparableVehicle;
import com.privebex.android.truetarget.domain.pricing.WholesaleComparableVehicle;
import com.squareup.picasso.Picasso;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.DataSetListener;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYRegionSeries;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ComparableGraphActivity extends OnlineActivity implements DataSetListener {
    /**
     * Comparables and price bands for the chosen data source. It is only assigned when the intent
     * carries a pricing_data_source, and every chart and detail method reads it afterwards.
     */
    private PricingReport<ComparableVehicle> pricingReport;
    private Vehicle vehicle;
    private Context mContext;
    private String country;
    GraphicalView graphicalView;

    /**
     * True when the intent carried an auction_object. Prices, mileage deltas and labels then come
     * from auctionVehicle rather than vehicle.
     */
    private boolean isAuctionMode = false;

    private TextView vinLabel, dealershipLabel, priceLabel, mileageLabel, mileageDiffLabel, priceDiffLabel, certified;
    private TextView saleDateLabel, saleTypeLabel, fwdLabel, distanceLabel, colorLabel;
    private ImageView thumbnail;
    private ImageView regionIcon;

    /**
     * One-point series that marks the current selection. createDataset creates it and
     * highlightVehicle rewrites it, so it must exist before any displayDetails call.
     */
    private XYSeries selectedSeries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comparable_graph);
        mContext = this;

        Intent intent = getIntent();
        auctionVehicle = (AuctionVehicle) intent.getSerializableExtra("auction_object");
        // Auction mode depends only on whether the extra is present; the current vehicle is still
        // fetched, but it is ignored when an auction vehicle was passed.
        isAuctionMode = auctionVehicle != null;
        vehicle = getTrueTargetApp().getCurrentVehicle();
        // The screen closes only when there is neither an auction vehicle nor a current vehicle,
        // since every later step needs a subject.
        if (!isAuctionMode && vehicle == null) {
            finish();
            return;
        }
        // Country code handed to the distance and mileage formatters so units follow the dealer's
        // country.
        country = getTrueTargetApp().isCanadianDealer() ? "CAN" : "USA";


        // The same subject can carry several reports, and the data source picks which one is
        // charted.
        PricingDataSource source = (PricingDataSource) intent.getExtras().get("pricing_data_source");
        if (source != null) {
            if (isAuctionMode) {
                pricingReport = auctionVehicle.getPricingReport(source);
            } else {
                pricingReport = vehicle.getPricingReport(source);
            }
        }


        // Graph
        LinearLayout layout = (LinearLayout) ComparableGraphActivity.this.findViewById(R.id.graph_container);
        // Building the dataset also creates selectedSeries and registers this activity as the
        // dataset's listener, so it must come before the first displayDetails call at the end of
        // onCreate.
        XYMultipleSeriesDataset dataset = createDataset();
        XYMultipleSeriesRenderer renderer = createRenderer();

        PricingChart pricingChart = new PricingChart(dataset, renderer);

        graphicalView = new GraphicalView(this, pricingChart);
        layout.addView(graphicalView);

        // Top Panel
        thumbnail = (ImageView) ComparableGraphActivity.this.findViewById(R.id.thumbnail);
        vinLabel = (TextView) ComparableGraphActivity.this.findViewById(R.id.vin_label);
        dealershipLabel = (TextView) ComparableGraphActivity.this.findViewById(R.id.dealership_label);
        regionIcon = (ImageView) ComparableGraphActivity.this.findViewById(R.id.region_icon);
        priceLabel = (TextView) ComparableGraphActivity.this.findViewById(R.id.price_label);
        mileageLabel = (TextView) ComparableGraphActivity.this.findViewById(R.id.mileage_label);

        // Extra data
        mileageDiffLabel = (TextView) ComparableGraphActivity.this.findViewById(R.id.mileage_diff);
        priceDiffLabel = (TextView) ComparableGraphActivity.this.findViewById(R.id.price_diff);
        saleDateLabel = (TextView) ComparableGraphActivity.this.findViewById(R.id.sale_date);
        saleTypeLabel = (TextView) ComparableGraphActivity.this.findViewById(R.id.sale_type);
        fwdLabel = (TextView) findViewById(R.id.fwd);
        distanceLabel = (TextView) findViewById(R.id.distance_label);
        colorLabel = (TextView) findViewById(R.id.color_label);
        certified = (TextView) findViewById(R.id.certified);

        // Runs last because displayDetails writes into every label bound above; the initial
        // selection is the subject vehicle.
        if (isAuctionMode) {
            displayDetails(auctionVehicle);
        } else {
            displayDetails(vehicle);
        }
    }


    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.comparable_graph, null);
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

    @Override
    public void dataPointSelected(XYSeries series, int index) {
        // The comparables series was filled in the same order as getFilteredComparables, so the
        // point index picks the matching vehicle. Titles must stay equal to the ones given in
        // createDataset, and taps on band or highlight series are ignored.
        if (series.getTitle().equals("Comparable")) {
            displayDetails(pricingReport.getFilteredComparables().get(index));
        } else if (series.getTitle().equals("Vehicle")) {
            if (isAuctionMode) {
                displayDetails(auctionVehicle);
            } else {
                displayDetails(vehicle);
            }
        }
    }


    /**
     * Highlights a comparable's own mileage and price, then shows the labels that fit its kind:
     * retail comparables get color, distance, dealership and certified; wholesale comparables get
     * price delta, sale date, sale type and fwd.
     */
    private void displayDetails(ComparableVehicle comparable) {
        highlightVehicle(comparable.getMileage(), comparable.getPrice());

        if (comparable instanceof RetailComparableVehicle) {

            priceDiffLabel.setVisibility(View.GONE);
            saleDateLabel.setVisibility(View.GONE);
            saleTypeLabel.setVisibility(View.GONE);
            fwdLabel.setVisibility(View.GONE);

            RetailComparableVehicle retailComparable = (RetailComparableVehicle) comparable;


            // Only the retail branch shows a photo; for Canadian dealers the thumbnail is hidden
            // instead.
            if (getTrueTargetApp().isCanadianDealer()) {
                //In Canadian mode we currently have no thumbnails
                thumbnail.setVisibility(View.GONE);
            } else {
                // Clears the previous photo first, so another comparable's image does not stay
                // visible while Picasso loads or when this comparable has no URL.
                thumbnail.setImageDrawable(null);
                if (retailComparable.getThumbnailUrl() != null && retailComparable.getThumbnailUrl().length() > 0) {
                    Picasso.with(getApplicationContext())
                            .load(retailComparable.getThumbnailUrl())
                            .error(R.drawable.photo_loading)
                            .into(thumbnail);
                }
            }

            colorLabel.setVisibility(View.VISIBLE);
            colorLabel.setText(getString(R.string.color) + " " + retailComparable.getColor());

            distanceLabel.setVisibility(View.VISIBLE);
            distanceLabel.setText(getString(R.string.distance_colon) + " " + StringFormatHelper.formatDistance(retailComparable.getDistance(), country));

            dealershipLabel.setText(getString(R.string.existing_appraisal_dealer) + " " + retailComparable.getPrimaryDealership().getDealershipName());

            certified.setVisibility(View.VISIBLE);
            // The certified flag is shown as YES or NO after the localized label.
            String isCertified = comparable.isCertified() ? "YES": "NO";
            certified.setText(getString(R.string.certified) + " " + isCertified);

        } else if (comparable instanceof WholesaleComparableVehicle) {

            thumbnail.setVisibility(View.GONE);
            distanceLabel.setVisibility(View.GONE);
            colorLabel.setVisibility(View.GONE);
            certified.setVisibility(View.GONE);
            dealershipLabel.setVisibility(View.GONE);


            WholesaleComparableVehicle wholesaleComparable = (WholesaleComparableVehicle) comparable;

            // Reference for the price delta: the auction price, truncated to int, in auction mode;
            // otherwise the subject's retail price.
            int priceReference = isAuctionMode ? auctionVehicle.getPrice().intValue() : this.vehicle.getRetailPrice();

            priceDiffLabel.setVisibility(View.VISIBLE);
            // The delta is comparable minus reference; for example, 18,500 against a 20,000
            // reference gives -1,500.
            priceDiffLabel.setText(getString(R.string.delta_price) + " " + StringFormatHelper.formatPriceWithNAForZero(comparable.getPrice() - priceReference));

            saleDateLabel.setVisibility(View.VISIBLE);
            saleDateLabel.setText(getString(R.string.date_sold) + " " + StringFormatHelper.formatDate(mContext, wholesaleComparable.getDateSold()));

            saleTypeLabel.setVisibility(View.VISIBLE);
            saleTypeLabel.setText(getString(R.string.sale_type) + " " + wholesaleComparable.getSaleType());

            fwdLabel.setVisibility(View.VISIBLE);
            // Any non-empty fwd value is shown as YES, and null or empty is shown as NO.
            String fwdText =  TextUtils.isEmpty(wholesaleComparable.getFwd())  ? "NO" : "YES";
            fwdLabel.setText(getString(R.string.fwd) + " " + fwdText);

        }

        // Canadian dealers see title and trim instead of VIN. The trim goes on a second line only
        // when it has non-blank text; otherwise the title is followed by a single space.
        if (getTrueTargetApp().isCanadianDealer()) {

            String trim = " ";
            if (comparable.getTrim() != null && comparable.getTrim().trim().length() > 0) {
                trim = "\n" + comparable.getTrim();
            }
            vinLabel.setText(comparable.getTitle() + trim);
        } else {
            vinLabel.setText(comparable.getVin());
        }

        // The icon reflects which band the comparable's mileage and price fall in, using the same
        // report that draws the bands.
        PricingRegion pricingRegion = pricingReport.getPricingRegion(comparable.getMileage(), comparable.getPrice());
        regionIcon.setImageDrawable(Utils.getDrawable(mContext, pricingRegion.icon()));

        priceLabel.setText(StringFormatHelper.formatPriceWithNAForZero(comparable.getPrice()));
        mileageLabel.setText(StringFormatHelper.formatMileage(comparable.getMileage(), country));

        mileageDiffLabel.setVisibility(View.VISIBLE);
        // Mileage delta is comparable minus subject; for example, 45,000 against 40,000 shows
        // 5,000, and a lower-mileage comparable shows a negative value.
        int mileageReference = isAuctionMode ? auctionVehicle.getMileage(): vehicle.getMileage();
        int mileageDiff = comparable.getMileage() - mileageReference;

        mileageDiffLabel.setText (getString(R.string.delta_odometer) + " " + StringFormatHelper.formatMileage(mileageDiff, country));

    }

    /**
     * The subject is highlighted and priced at the target band's price for its mileage, not at its
     * own stored price, and the region icon is always the target icon.
     */
    private void displayDetails(Vehicle vehicle) {
        double targetPrice = pricingReport.getPricingRegionPrice(PricingRegion.TARGET, vehicle.getMileage());
        highlightVehicle(vehicle.getMileage(), targetPrice);

        if (getTrueTargetApp().isCanadianDealer()) {
            thumbnail.setVisibility(View.GONE);

            // A null trim becomes a single space, so the second line is blank rather than the text
            // "null".
            String trim = vehicle.getTrim() != null ? vehicle.getTrim() : " ";
            vinLabel.setText(vehicle.getTitle() + "\n" + trim);

        } else {
            thumbnail.setImageDrawable(null);
            vinLabel.setText(vehicle.getVin());
        }

        // Shared label setup for the two subject overloads; it also hides every comparable-only
        // label.
        setLabelsAndIcons(vehicle.getDealerEid(), targetPrice, vehicle.getMileage());
    }

    /**
     * Same as the Vehicle overload, but the Canadian label shows only the title, with no trim
     * line.
     */
    private void displayDetails(AuctionVehicle auctionVehicle) {

        double targetPrice = pricingReport.getPricingRegionPrice(PricingRegion.TARGET, auctionVehicle.getMileage());
        highlightVehicle(auctionVehicle.getMileage(), targetPrice);


        if (getTrueTargetApp().isCanadianDealer()) {
            thumbnail.setVisibility(View.GONE);
            vinLabel.setText(auctionVehicle.getTitle());
        } else {
            thumbnail.setImageDrawable(null);
            vinLabel.setText(auctionVehicle.getVin());
        }

        setLabelsAndIcons(auctionVehicle.getDealerEid(), targetPrice, auctionVehicle.getMileage());

    }

    private void setLabelsAndIcons(String dealerEid, double targetPrice, int mileage) {


        // When no dealer is found for the id, the label shows a blank name instead of failing.
        Dealer dealer = getDealer(dealerEid);
        String dealerName = dealer != null ? dealer.getName(): " ";


        dealershipLabel.setVisibility(View.VISIBLE);
        dealershipLabel.setText("Dealer: " + dealerName);

        regionIcon.setImageDrawable(Utils.getDrawable(mContext, PricingRegion.TARGET.icon()));

        priceLabel.setText(StringFormatHelper.formatPriceWithNAForZero(targetPrice));
        mileageLabel.setText(StringFormatHelper.formatMileage(mileage, country));

        // Hiding these labels clears any detail left over from a comparable that was selected
        // before.
        mileageDiffLabel.setVisibility(View.GONE);
        distanceLabel.setVisibility(View.GONE);
        colorLabel.setVisibility(View.GONE);
        certified.setVisibility(View.GONE);
        priceDiffLabel.setVisibility(View.GONE);
        saleDateLabel.setVisibility(View.GONE);
        saleTypeLabel.setVisibility(View.GONE);
        fwdLabel.setVisibility(View.GONE);

    }

    /**
     * Moves the highlight by replacing the single point in selectedSeries, then repaints so the
     * chart shows the change at once.
     */
    private void highlightVehicle(double mileage, double price) {
        selectedSeries.clear();
        selectedSeries.add(mileage, price);
        graphicalView.repaint();
    }

    /**
     * Builds series in a fixed order: five price bands from very high to very low, then the
     * highlight, the comparables and the subject. createRenderer must add its renderers in this
     * same order.
     */
    private XYMultipleSeriesDataset createDataset() {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        dataset.addDatasetListener(this);

        double mileageMax = pricingReport.getMaxMileage();
        double regionStdDev = pricingReport.getStandardDeviation();
        // Band widths come from the report's standard deviation; for example, with 2,000 the half
        // width is 1,000 and the double width is 4,000.
        double halfStdDev = regionStdDev / 2;
        double doubleStdDev = regionStdDev * 2;

        XYRegionSeries veryHighSeries = new XYRegionSeries("Very High");
        // Each band is a straight line between mileage 0 and the report's maximum mileage, with
        // its price taken from the report at both ends.
        veryHighSeries.add(0.0, pricingReport.getPricingRegionPrice(PricingRegion.VERY_HIGH, 0.0));
        veryHighSeries.add(mileageMax, pricingReport.getPricingRegionPrice(PricingRegion.VERY_HIGH, mileageMax));
        // Outer bands extend by two deviations on their outer side only: upward for very high
        // here, and downward for very low.
        veryHighSeries.setTopExtent(doubleStdDev);
        dataset.addSeries(veryHighSeries);

        XYRegionSeries highSeries = new XYRegionSeries("High");
        highSeries.add(0.0, pricingReport.getPricingRegionPrice(PricingRegion.HIGH, 0.0));
        highSeries.add(mileageMax, pricingReport.getPricingRegionPrice(PricingRegion.HIGH, mileageMax));
        highSeries.setTopExtent(halfStdDev);
        dataset.addSeries(highSeries);

        XYRegionSeries targetSeries = new XYRegionSeries("Target");
        targetSeries.add(0.0, pricingReport.getPricingRegionPrice(PricingRegion.TARGET, 0.0));
        targetSeries.add(mileageMax, pricingReport.getPricingRegionPrice(PricingRegion.TARGET, mileageMax));
        // Target is the only band that extends on both sides, by half a deviation each way.
        targetSeries.setTopExtent(halfStdDev);
        targetSeries.setBottomExtent(halfStdDev);
        dataset.addSeries(targetSeries);

        XYRegionSeries lowSeries = new XYRegionSeries("Low");
        lowSeries.add(0.0, pricingReport.getPricingRegionPrice(PricingRegion.LOW, 0.0));
        lowSeries.add(mileageMax, pricingReport.getPricingRegionPrice(PricingRegion.LOW, mileageMax));
        lowSeries.setBottomExtent(halfStdDev);
        dataset.addSeries(lowSeries);

        XYRegionSeries veryLowSeries = new XYRegionSeries("Very Low");
        veryLowSeries.add(0.0, pricingReport.getPricingRegionPrice(PricingRegion.VERY_LOW, 0.0));
        veryLowSeries.add(mileageMax, pricingReport.getPricingRegionPrice(PricingRegion.VERY_LOW, mileageMax));
        veryLowSeries.setBottomExtent(doubleStdDev);
        dataset.addSeries(veryLowSeries);

        // Add an empty series first to designate the selected item
        selectedSeries = new XYSeries("Selected Vehicle");
        dataset.addSeries(selectedSeries);

        // Interactive, so taps on these points are reported to dataPointSelected with their index.
        XYSeries comparablesSeries = new XYSeries("Comparable");
        comparablesSeries.setInteractive(true);
        // The loop variable hides the vehicle field only inside this loop; below it, vehicle
        // refers to the field again.
        for (ComparableVehicle vehicle : pricingReport.getFilteredComparables()) {
            comparablesSeries.add(vehicle.getMileage(), vehicle.getPrice());
        }
        dataset.addSeries(comparablesSeries);

        XYSeries vehicleSeries = new XYSeries("Vehicle");
        vehicleSeries.setInteractive(true);
        // Where the subject is plotted: an auction vehicle sits at the target price for its
        // mileage.
        if (isAuctionMode) {
            vehicleSeries.add(auctionVehicle.getMileage(), pricingReport.getPricingRegionPrice(PricingRegion.TARGET, auctionVehicle.getMileage()));
        } else if (vehicle instanceof AppraisalVehicle) {
            AppraisalVehicle appraisal = (AppraisalVehicle) vehicle;
            double mileage = appraisal.getMileage();
            // An appraisal uses its selling price when set and falls back to the target price
            // otherwise.
            if (appraisal.getSellingPrice() != null) {
                vehicleSeries.add(mileage, appraisal.getSellingPrice().intValue());
            } else {
                vehicleSeries.add(mileage, pricingReport.getPricingRegionPrice(PricingRegion.TARGET, mileage));
            }

        } else if (vehicle instanceof InventoryVehicle) {
            // An inventory vehicle uses its selling price. Any other vehicle type leaves this
            // series empty, so no subject point is drawn.
            vehicleSeries.add(vehicle.getMileage(), this.vehicle.getPriceSelling());
        }

        // Added last, so the subject marker is drawn after the comparables and the highlight.
        dataset.addSeries(vehicleSeries);

        return dataset;
    }

    private XYMultipleSeriesRenderer createRenderer () {
        PricingChartRenderer renderer = new PricingChartRenderer();

        double mileageMax = pricingReport.getMaxMileage();
        double veryHighPrice = pricingReport.getPricingRegionPrice(PricingRegion.VERY_HIGH, 0.0);
        double stdDev = pricingReport.getStandardDeviation();
        // The price ceiling covers both the report's highest price and the top of the very-high
        // band at zero mileage. For example, a maximum of 30,000 and a very-high price of 27,000
        // with deviation 2,000 gives max(30,000, 31,000) = 31,000.
        double priceMax = Math.max(pricingReport.getMaxPrice(), veryHighPrice + (stdDev * 2));

        renderer.setXAxisMin(0.0);
        renderer.setXAxisMax(mileageMax);
        // Panning is kept within mileage 0 to max and price 0 to the ceiling, in achartengine's
        // order: x min, x max, y min, y max.
        renderer.setPanLimits(new double[] { 0, mileageMax, 0, priceMax });

        renderer.setShowLegend(false);
        renderer.setPointSize(6f);

        // Alpha 0 makes the margins fully transparent, so the layout background shows around the
        // plot.
        renderer.setMarginsColor(Color.argb(0, 255, 0, 0));
        renderer.setLabelsTextSize(40f);


        renderer.setLabelsColor(Color.BLACK);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setXLabelsAlign(Paint.Align.RIGHT);
        // achartengine reads margins as top, left, bottom, right; the 60 at the bottom leaves room
        // for the x-axis labels.
        renderer.setMargins(new int[] { 0, 30, 60, 0 });

        // Each renderer below matches, by position, the series added in createDataset; inserting
        // or reordering one without the other changes the colors of the wrong series.
        XYSeriesRenderer veryHighSeries = new XYSeriesRenderer();
        veryHighSeries.setLineWidth(0);
        veryHighSeries.setColor(Utils.getColor(mContext, R.color.graph_very_high_line));
        veryHighSeries.setFillColor(Utils.getColor(mContext, R.color.graph_very_high_region));
        renderer.addSeriesRenderer(veryHighSeries);

        XYSeriesRenderer highSeries = new XYSeriesRenderer();
        highSeries.setLineWidth(0);
        highSeries.setColor(Utils.getColor(mContext, R.color.graph_high_line));
        highSeries.setFillColor(Utils.getColor(mContext, R.color.graph_high_region));
        renderer.addSeriesRenderer(highSeries);

        XYSeriesRenderer targetSeries = new XYSeriesRenderer();
        // Only the target band gets a visible line, 2 pixels wide; the other bands have line width
        // 0 and show only their fill color.
        targetSeries.setLineWidth(2f);
        targetSeries.setColor(Utils.getColor(mContext, R.color.graph_target_line));
        targetSeries.setFillColor(Utils.getColor(mContext, R.color.graph_target_region));
        renderer.addSeriesRenderer(targetSeries);

        XYSeriesRenderer lowSeries = new XYSeriesRenderer();
        lowSeries.setLineWidth(0);
        lowSeries.setColor(Utils.getColor(mContext, R.color.graph_low_line));
        lowSeries.setFillColor(Utils.getColor(mContext, R.color.graph_low_region));
        renderer.addSeriesRenderer(lowSeries);

        XYSeriesRenderer veryLowSeries = new XYSeriesRenderer();
        veryLowSeries.setLineWidth(0);
        veryLowSeries.setColor(Utils.getColor(mContext, R.color.graph_very_low_line));
        veryLowSeries.setFillColor(Utils.getColor(mContext, R.color.graph_very_low_region));
        renderer.addSeriesRenderer(veryLowSeries);

        // Draws the highlight as a large gray circle. Its series is added before the comparables
        // and the subject, so the circle sits behind the point it marks.
        XYSeriesRenderer selected = new XYSeriesRenderer();
        selected.setPointStyle(PointStyle.CIRCLE);
        selected.setLineWidth(35f);
        selected.setColor(Utils.getColor(mContext, R.color.border_gray));
        renderer.setPointSize(35f);
        renderer.addSeriesRenderer(selected);

        XYSeriesRenderer comparables = new XYSeriesRenderer();
        comparables.setPointStyle(PointStyle.CIRCLE);
        comparables.setLineWidth(6f);
        comparables.setFillPoints(true);
        comparables.setFillColor(Utils.getColor(mContext, R.color.graph_vehicle_fill));
        comparables.setColor(Utils.getColor(mContext, R.color.graph_comparables_point));
        renderer.setPointSize(12f);
        renderer.addSeriesRenderer(comparables);

        // The subject is drawn as a filled diamond so it stands out from the circular comparable
        // points.
        XYSeriesRenderer vehicle = new XYSeriesRenderer();
        vehicle.setPointStyle(PointStyle.DIAMOND);
        vehicle.setLineWidth(4f);
        vehicle.setFillPoints(true);
        vehicle.setFillColor(Utils.getColor(mContext, R.color.graph_vehicle_fill));
        vehicle.setColor(Utils.getColor(mContext, R.color.graph_my_vehicle_point));
        renderer.setPointSize(15f);
        renderer.addSeriesRenderer(vehicle);

        return renderer;
    }

}
