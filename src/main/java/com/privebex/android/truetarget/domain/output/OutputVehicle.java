/*
 * Renders a Vehicle as HTML by filling named templates through TemplateBuilder. toHtml and
 * toSimpleHtml follow the same steps with full or simple templates and renderers. Template names
 * depend on whether the vehicle is an AppraisalVehicle. When details is set, the vehicle's
 * calculations, vendor reports, MMR valuation and one section per valuation source are added.
 * limit drops some of these sections. The photo gallery is always added. Missing reports become
 * empty strings, so templates still receive those keys.
 */
package com.privebex.android.truetarget.domain.output;

import android.content.Context;
import android.util.Log;

import com.privebex.android.helper.TemplateBuilder;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.VendorDataSource;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.domain.book.dtv.output.OutputValuation;
import com.privebex.android.truetarget.domain.mmr.MMRValuation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class OutputVehicle {

    /**
     * Used only to log warnings when a valuation source cannot be rendered.
     */
    private static final String TAG = "VehicleDetailActivity";

    private Vehicle vehicle;

    public OutputVehicle(Vehicle vehicle) {
        // Rejects a null vehicle up front, so the render methods can use it without checks.
        Objects.requireNonNull(vehicle);
        this.vehicle = vehicle;
    }

    private String getSimpleTemplate() {
        // Any vehicle that is not an AppraisalVehicle uses the inventory templates.
        return vehicle instanceof AppraisalVehicle ? "appraisal_msg_simple" : "inventory_msg_simple";
    }

    private String getTemplate() {
        return vehicle instanceof AppraisalVehicle ? "appraisal_msg" : "inventory_msg";
    }

    public String toSimpleHtml(final Context context, boolean details, boolean limit) {
        TemplateBuilder templateBuilder = new TemplateBuilder(context, getSimpleTemplate()).put("vehicle", vehicle);
        if (details) {
            // Calculations are skipped only for an InventoryVehicle rendered with limit;
            // appraisals keep them even when limited.
            if (!(vehicle instanceof InventoryVehicle && limit))
                templateBuilder.put("calculations", getCalculationsHtml(context, vehicle, true, limit));

            // Under limit, the atCars and ebay keys are never set, so the template sees them as
            // absent, not as empty strings.
            if (!limit)
                templateBuilder
                        .put("atCarsReport", getReportSimpleHtml(vehicle.getAtCarsReport(), context, vehicle))
                        .put("ebayReport", getReportSimpleHtml(vehicle.getEbayReport(), context, vehicle));

            templateBuilder
                    .put("auctionNetReport", getReportSimpleHtml(vehicle.getAuctionNetReport(), context, vehicle))
                    .put("manheimValuation", getMMRReportSimpleHtml(vehicle.getMmrValuation(), context))
                    .put("carfaxReport", getReportSimpleHtml(vehicle.getCarfaxReport(), context, vehicle))
                    .put("autoCheckReport", getReportSimpleHtml(vehicle.getAutoCheckReport(), context, vehicle));

            // Each source name becomes its own template key. A NullPointerException anywhere in
            // building or rendering that valuation is caught and logged. That key is then left
            // unset, and the remaining sources still render.
            for (final String source : Valuation.allSources()) {

                try {
                    templateBuilder.put(source, new OutputValuation(vehicle.getValuation(source)).toSimpleHtml(context));
                } catch (NullPointerException e) {
                    Log.w(TAG, String.format("%s valuation is null", source));
                }
            }
        }
        // Added whether or not details is set, and left empty when the vehicle has no media list.
        templateBuilder.put("photoGallery", vehicle.getMediaList() != null ? toSimpleHtmlPhotoGallery(context) : "");
        return templateBuilder.build().toString();
    }

    /**
     * Mirrors toSimpleHtml step by step with the full templates and toHtml renderers, so a change
     * to one path usually needs the same change in the other.
     */
    public String toHtml(final Context context, boolean details, boolean limit) {
        TemplateBuilder templateBuilder = new TemplateBuilder(context, getTemplate()).put("vehicle", vehicle);
        if (details) {
            if (!(vehicle instanceof InventoryVehicle && limit))
                templateBuilder.put("calculations", getCalculationsHtml(context, vehicle, false, limit));

            if (!limit)
                templateBuilder
                        .put("atCarsReport", getReportHtml(vehicle.getAtCarsReport(), context, vehicle))
                        .put("ebayReport", getReportHtml(vehicle.getEbayReport(), context, vehicle));

            templateBuilder
                    .put("auctionNetReport", getReportHtml(vehicle.getAuctionNetReport(), context, vehicle))
                    .put("manheimValuation", getMMRReportHtml(vehicle.getMmrValuation(), context))
                    .put("carfaxReport", getReportHtml(vehicle.getCarfaxReport(), context, vehicle))
                    .put("autoCheckReport", getReportHtml(vehicle.getAutoCheckReport(), context, vehicle));

            for (final String source : Valuation.allSources()) {
                try {
                    templateBuilder.put(source, new OutputValuation(vehicle.getValuation(source)).toHtml(context));
                } catch (NullPointerException e) {
                    Log.w(TAG, String.format("%s valuation is null", source));
                }
            }
        }
        templateBuilder.put("photoGallery", vehicle.getMediaList() != null ? toHtmlPhotoGallery(context) : "");
        return templateBuilder.build().toString();
    }

    public String getReportSimpleHtml(VendorDataSource report, Context context, Vehicle vehicle) {
        // A null report renders as an empty string, so the template gets an empty section and no
        // exception is thrown.
        return report != null ? report.toSimpleHtml(context, vehicle) : "";
    }

    public String getMMRReportSimpleHtml(MMRValuation valuation, Context context) {
        return valuation != null ? valuation.toSimpleHtml(context) : "";
    }

    public String getReportHtml(VendorDataSource report, Context context, Vehicle vehicle) {
        return report != null ? report.toHtml(context, vehicle) : "";
    }

    public String getMMRReportHtml(MMRValuation valuation, Context context) {
        return valuation != null ? valuation.toHtml(context) : "";
    }

    /**
     * The template name is the vehicle kind followed by a suffix chosen by the two flags. For
     * example, a simple limited call for an appraisal gives
     * "appraisal_calculations_simple_basic_inventory_msg". The render methods above never pass
     * limit for an InventoryVehicle.
     */
    public String getCalculationsHtml(final Context context, final Vehicle vehicle, boolean isSimple, boolean isLimit) {
        String type = "";
        if (isLimit && isSimple) {
            type = "_calculations_simple_basic_inventory_msg";
        } else if (isLimit && !isSimple) {
            type = "_calculations_basic_inventory_msg";
        } else if (!isLimit && isSimple) {
            type = "_calculations_simple_msg";
        } else {
            type = "_calculations_msg";
        }

        String calcType = vehicle instanceof AppraisalVehicle ? "appraisal" : "inventory";
        return new TemplateBuilder(context, String.format("%s%s", calcType, type))
                .put("vehicle", vehicle)
                .build()
                .toString();
    }

    private String toHtmlPhotoGallery(final Context context) {
        final List<Map<String, String>> photo_urls = new ArrayList<Map<String, String>>();
        // A photo is kept only if it has a non-empty 200-width URL. The 400-width URL is stored as
        // "big" without being checked.
        for (Media photo : vehicle.getMediaList()) {
            if (photo.getBestPhotoURLByWidth(200) != null && !photo.getBestPhotoURLByWidth(200).equalsIgnoreCase("")) {
                Map<String, String> photo_url = new HashMap<String, String>();
                photo_url.put("small", photo.getBestPhotoURLByWidth(200));
                photo_url.put("big", photo.getBestPhotoURLByWidth(400));
                photo_urls.add(photo_url);
            }
        }

        // Counts only the kept photos. Five media items, two without a 200-width URL, give "3".
        String count = String.valueOf(photo_urls.size());
        return new TemplateBuilder(context, "photo_gallery_msg")
                .put("count", count)
                .put("photo_urls", photo_urls)
                .build()
                .toString();

    }

    /**
     * Shows no images, only one summary row, laid out with the book_valuation_msg_simple template
     * under the title "Photo Gallery".
     */
    private String toSimpleHtmlPhotoGallery(final Context context) {
        List<Media> photos = vehicle.getMediaList();
        int photoSize = 0;
        if (photos != null) {
            photoSize = photos.size();
        }

        final List<Map<String, String>> prices = new ArrayList<Map<String, String>>();
        Map<String, String> price = new HashMap<String, String>();
        // Counts every media item, with or without a usable URL: four items give "4" followed by
        // the localized photos word.
        price.put("type", String.format("%d %s", photoSize, context.getString(R.string.photos)));
        price.put("value", context.getString(R.string.html_photos_message));
        prices.add(price);

        return new TemplateBuilder(context, "book_valuation_msg_simple")
                .put("title", "Photo Gallery")
                .put("prices", prices)
                .build()
                .toString();

    }

}
