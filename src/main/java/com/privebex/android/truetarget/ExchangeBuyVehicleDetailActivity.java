/*
 * Shows one exchange listing to a buying dealer and lets the buyer make or counter an offer,
 * accept or decline a counter, or buy now. onCreate reads the listing and its equipment data from
 * the launching Intent and pairs them with the app's current appraisal. It then fills the header,
 * the two offer panels, the condition tables and the report sections. Valuation books and pricing
 * reports start collapsed behind footers, and tapping a footer sets a per-source viewed flag;
 * later sync callbacks check that flag so they redraw only sections the user has opened. Each
 * offer action shows a confirmation, runs a send task, and then returns an offer_modified flag to
 * the caller before finishing.
 */
package com.privebex.android.truetarget;

import DTVinScanner.DTVinScannerUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privebex.android.BookSettingsHelper;
import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.LoadingDialog;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.helper.VehicleHelper;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.ExchangeBuyBids;
import com.privebex.android.truetarget.domain.ExchangeBuyerEquipmentData;
import com.privebex.android.truetarget.domain.ExchangeBuyerVehicle;
import com.privebex.android.truetarget.domain.ExchangeDealerAddress;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.ReorderValuationBookSourcesList;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.domain.carfax.CarfaxAuth;
import com.privebex.android.truetarget.domain.history.AutoCheckHistoryReport;
import com.privebex.android.truetarget.manager.BookManager;
import com.privebex.android.truetarget.manager.MMRManager;
import com.privebex.android.truetarget.manager.TrueScoreManager;
import com.privebex.android.truetarget.manager.VehicleManager;
import com.privebex.android.truetarget.repository.LocalHistoryReportRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.service.ServiceEvent;
import com.privebex.android.truetarget.task.GetConditionReportPDFTask;
import com.privebex.android.truetarget.task.RunAutoCheckTask;
import com.privebex.android.truetarget.task.SavePDFTask;
import com.privebex.android.truetarget.task.SendBuyerAcceptOfferTask;
import com.privebex.android.truetarget.task.SendBuyerBuyNowTask;
import com.privebex.android.truetarget.task.SendBuyerMakeOfferTask;
import com.privebex.android.truetarget.task.SendBuyerRejectOfferTask;
import com.privebex.android.truetarget.task.SyncHistoryReportsTask;
import com.privebex.android.truetarget.task.SyncPricingReportForSourceTask;
import com.privebex.android.truetarget.task.SyncValuationsTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.truetarget.web.WebService;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.privebex.android.widget.CarfaxHeaderView;
import com.privebex.android.widget.ImageViewTarget;
import com.privebex.android.widget.values.Exchange.ExchangeView;
import com.privebex.android.widget.values.valuation.ValuationView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Leans on OnlineActivity for getUser_2, getTrueTargetApp, isNetworkConnectedAndNotify and the
 * Carfax login hooks. It also uses the inherited dealerHelper and isHybridCarfax fields, which are
 * assigned in onCreate here but declared in the parent.
 */
public class ExchangeBuyVehicleDetailActivity extends OnlineActivity {

    public final String TAG = "ExchangeBuyVehicleDetailActivity";
    ExchangeBuyerVehicle exchangeBuyVehicle;
    ExchangeBuyerEquipmentData buyerEquipmentData;
    Context context;
    /**
     * Holds the amount typed in the offer dialog, and after validation it holds that amount
     * rounded up to the bid increment; postMakeOffer sends whatever value is stored here. Because
     * the field is static, every instance of this activity shares it.
     */
    private static String counterAmount;
    /**
     * These ids are copied from the listing's auction in onCreate and are passed unchanged to the
     * send tasks, each task taking its own subset and order.
     */
    private String hostAuctionId;
    private String vehicleEid;
    /**
     * Comes from dealerHelper.getNewAppraisalDealerSetting rather than from the listing, so it
     * identifies the dealer doing the buying.
     */
    private String buyerDealerEid;
    private LoadingDialog loadingDialog;
    private String offerId;
    /**
     * General app preferences; the buy-now and accept-offer flows set sync.inventory.update here
     * once their task completes.
     */
    private SharedPreferences prefs;
    /**
     * Opened with the user's eid in the file name, so each user on the device has a separate
     * settings file; initMarketDaysSupply reads its stocking toggle.
     */
    private SharedPreferences settingsPrefs;
    View headerView;
    /**
     * topValuesView and bottomValuesView are two copies of the offer panel; setVDPInfoAndButtons
     * and setDealerInfo run once on each, so both copies show the same state and both carry
     * working buttons.
     */
    View topValuesView;
    View bottomValuesView;
    private ViewHolder ui;
    /**
     * Built in onCreate with the signed-in user; reorderBooks uses it to filter book sources, and
     * syncPricingReportForSource uses it to check dealer access to each pricing source.
     */
    private BookManager bookManager;

    /**
     * Flag used to indicate that one of the pricing reports has been viewed.
     * This is used to only refresh reports that are visible.
     */

    private boolean nadaViewed = false;
    private boolean kbbViewed = false;
    private boolean galvesViewed = false;
    private boolean auctionNetViewed = false;
    private boolean blackbookViewed = false;
    private boolean canadianBlackbookViewed = false;
    private boolean localRetailViewed = false;
    private boolean ebayViewed = false;
    private boolean mmrViewed = false;
    private boolean mmrNewViewed = false;

    /**
     * The app's current appraisal, not the listing, backs valuations, pricing reports, history
     * reports, media and the permission checks; syncValuations reloads it from the app around each
     * run.
     */
    AppraisalVehicle appraisalVehicle;
    private VehicleHelper vehicleHelper;
    /**
     * One field is reused for every confirmation alert, so each YES or NO handler dismisses
     * whatever alert the field holds at the time of the tap.
     */
    private AlertDialog counterAlert;
    /**
     * Each footer is a tap target that loads its section on demand; its click listener hides the
     * footer after starting the load, so a section is opened once per footer.
     */
    private RelativeLayout ebayFooter;
    private RelativeLayout localRetailFooter;
    private RelativeLayout auctionNetFooter;
    private RelativeLayout nadaFooter;
    private RelativeLayout galvesFooter;
    private RelativeLayout blackbookFooter;
    private RelativeLayout canadianBlackbookFooter;
    private RelativeLayout trueScoreFooter;
    private RelativeLayout stockingInfoFooter;
    private RelativeLayout kbbFooter;
    private RelativeLayout mmrFooter;
    private BookSettingsHelper bookSettingsHelper;
    private UserPermissionHelper userPermissionHelper;
    private MMRManager mmrManager;
    private TrueScoreManager trueScoreManager;
    /**
     * Assigned only when syncAutoCheckIfRequired starts a run; isAutoCheckTaskRunning reads it to
     * tell the other-reports screen that a run is in progress.
     */
    private RunAutoCheckTask runAutoCheckTask;
    /**
     * Set by initConditionReport from the report type and handed to the PDF viewer as its title.
     */
    private String pdfTitle;
    private String auctionHost;
    /**
     * Holds the footer id of the book placed most recently, so setBooksOrderAndVisibility can
     * anchor the next book below it; 0 means there is no anchor yet.
     */
    private int prvResFooterId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_buy_vdp);

        context = this;
        prefs = new Prefs(this).getPreferences();
        // The file name ends with the user eid, so these settings are per user; getUser_2 is
        // dereferenced here before the null check a few lines down.
        settingsPrefs = getSharedPreferences("SettingsActivity" + getUser_2().getEid(), Context.MODE_PRIVATE);
        bookManager = new BookManager(this, getUser_2());

        // isHybridCarfax is set only when a user is present; it later selects one of the header
        // modes in initCarfax.
        if (getUser_2() != null) {
            isHybridCarfax = WebService.isHybridCarfax(getUser_2().getCurrentlySelectedDealer());
        }

        // Either extra may be absent; the null check further down stops setup before any listing
        // field is read.
        exchangeBuyVehicle = ((ExchangeBuyerVehicle) getIntent().getSerializableExtra("offerVehicle"));
        buyerEquipmentData = ((ExchangeBuyerEquipmentData) getIntent().getSerializableExtra("offerVehicleDetails"));
        // Most helpers built below take this appraisal, so it must be fetched before them.
        appraisalVehicle = getTrueTargetApp().getCurrentAppraisal();
        headerView = findViewById(R.id.vehicle_header_view);
        topValuesView = findViewById(R.id.pageTopDetailCell);
        bottomValuesView = findViewById(R.id.pageBottomDetailCell);
        loadingDialog = new LoadingDialog(this);
        vehicleHelper = new VehicleHelper(this, appraisalVehicle);
        dealerHelper = new DealerHelper(this);
        // Permissions are judged for the user against this appraisal and the dealer returned by
        // getNewAppraisalDealer; every show or hide decision for books and reports goes through
        // this object.
        userPermissionHelper = new UserPermissionHelper(getUser_2(), appraisalVehicle, dealerHelper.getNewAppraisalDealer());
        bookSettingsHelper = new BookSettingsHelper(context);
        mmrManager = new MMRManager(context, appraisalVehicle);
        trueScoreManager = new TrueScoreManager(context, appraisalVehicle, dealerHelper.getNewAppraisalDealer());

        ui = new ViewHolder(findViewById(android.R.id.content));
        kbbFooter = ui.getRelativeLayout(R.id.valuation_kbb_footer);
        blackbookFooter = ui.getRelativeLayout(R.id.valuation_blackbook_footer);
        canadianBlackbookFooter = ui.getRelativeLayout(R.id.valuation_canadian_blackbook_footer);
        trueScoreFooter = ui.getRelativeLayout(R.id.trueScoreFooter);
        stockingInfoFooter = ui.getRelativeLayout(R.id.stockingInfoFooter);
        galvesFooter = ui.getRelativeLayout(R.id.valuation_galves_footer);
        nadaFooter = ui.getRelativeLayout(R.id.valuation_nada_footer);
        auctionNetFooter = ui.getRelativeLayout(R.id.pricing_report_auction_net_footer);
        localRetailFooter = ui.getRelativeLayout(R.id.pricing_report_autotrader_cars_footer);
        mmrFooter = ui.getRelativeLayout(R.id.pricing_report_mmr_footer);
        ebayFooter = ui.getRelativeLayout(R.id.pricing_report_ebay_footer);

        // Every section starts collapsed, so no viewed flag is true until its footer is tapped.
        kbbViewed = false;
        nadaViewed = false;
        blackbookViewed = false;
        galvesViewed = false;
        canadianBlackbookViewed = false;
        auctionNetViewed = false;
        localRetailViewed = false;
        ebayViewed = false;
        mmrViewed = false;

        // A single drawable instance is set as the background of ten footers; mmrFooter is not in
        // this list and keeps the background from its layout.
        GradientDrawable rectColorDrawable = ViewUtils.getSquaredRectangle(context);
        rectColorDrawable.setColor(ViewUtils.getColor(context, R.color.white));
        kbbFooter.setBackground(rectColorDrawable);
        blackbookFooter.setBackground(rectColorDrawable);
        canadianBlackbookFooter.setBackground(rectColorDrawable);
        trueScoreFooter.setBackground(rectColorDrawable);
        stockingInfoFooter.setBackground(rectColorDrawable);
        galvesFooter.setBackground(rectColorDrawable);
        nadaFooter.setBackground(rectColorDrawable);
        auctionNetFooter.setBackground(rectColorDrawable);
        localRetailFooter.setBackground(rectColorDrawable);
        ebayFooter.setBackground(rectColorDrawable);


        // Runs before the null check, so the true score and stocking sections are arranged even
        // when listing data is missing.
        initMarketDaysSupply();

        //For safety purpose if API data comes NULL
        if (exchangeBuyVehicle == null || buyerEquipmentData == null) {
            // An early return leaves the offer panels, reports and footer listeners unset, so the
            // screen shows only what the layout and the steps above provide.
            return;
        }
        // This step requires getAuction and getOffer_data to return non-null objects, because the
        // offer id is read from them directly.
        offerId = exchangeBuyVehicle.getAuction().getOffer_data().getOffer_id();
        hostAuctionId = exchangeBuyVehicle.getAuction().getHost_auction_id();
        vehicleEid = exchangeBuyVehicle.getAuction().getVehicle_eid();
        buyerDealerEid = dealerHelper.getNewAppraisalDealerSetting();
        auctionHost = exchangeBuyVehicle.getAuction().getAuction_host();

        // Order matters: MMR visibility and book order are applied before setVehicle starts the
        // syncs and wires the footers, so later redraws act on views that are already positioned.
        initMMR();
        reorderBooks();
        setVehicle();
        initHistoryReports();
        initConditionReport();
    }

    @Override
    protected View inflateBinding(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.exchange_buy_vdp, null);
    }

    /**
     * Shows or hides the MMR report and its footer together, based only on
     * vehicleHelper.shouldShowMMR.
     */
    private void initMMR() {
        if (vehicleHelper.shouldShowMMR()) {
            findViewById(R.id.pricing_report_mmr).setVisibility(View.VISIBLE);
            findViewById(R.id.pricing_report_mmr_footer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.pricing_report_mmr).setVisibility(View.GONE);
            findViewById(R.id.pricing_report_mmr_footer).setVisibility(View.GONE);
        }
    }
    
    /**
     * Chooses which performance section is on screen. If the user can view true score and the
     * toggle is on, stocking info and its footer are hidden and the true score views stay as laid
     * out. Otherwise, if stocking info is allowed and the toggle is on, the true score views and
     * footer are hidden and stocking info is shown. Otherwise everything is hidden.
     */
    private void initMarketDaysSupply() {
        String showStockingInfoKey = "show.vehicle_performence" + getUser_2().getEid();
        // An unset toggle reads as true, so a user who never changed the setting sees whichever
        // section their permissions allow.
        boolean showPrefInfo = settingsPrefs.getBoolean(showStockingInfoKey, true);
        if (userPermissionHelper.userCanViewTrueScore() && showPrefInfo) {
            ui.getStockingView(R.id.stockingInformation).setVisibility(View.GONE);
            stockingInfoFooter.setVisibility(View.GONE);
        } else {
            if (userPermissionHelper.userCanViewStockingInfo() && showPrefInfo) {
                ui.getTrueScoreView(R.id.truescore).setVisibility(View.GONE);
                ui.getTrueScore2View(R.id.true_score_2).setVisibility(View.GONE);
                trueScoreFooter.setVisibility(View.GONE);
                ui.getStockingView(R.id.stockingInformation).setVisibility(View.VISIBLE);
            } else {
                ui.getTrueScoreView(R.id.truescore).setVisibility(View.GONE);
                ui.getTrueScore2View(R.id.true_score_2).setVisibility(View.GONE);
                trueScoreFooter.setVisibility(View.GONE);
                ui.getStockingView(R.id.stockingInformation).setVisibility(View.GONE);
                stockingInfoFooter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lays out the book and pricing sections in the order saved for this user and dealer country,
     * hiding those the user has not selected.
     */
    private void reorderBooks(){
        SharedPreferences prefs = getSharedPreferences("BooksSelectionActivity", Context.MODE_PRIVATE);
        // setBooksListInOrder is given the stored selection before getBooksObjectsInOrder is read
        // on the next line, so these two calls must stay in this order.
        ReorderValuationBookSourcesList.setBooksListInOrder(prefs, getUser_2().getEid(), dealerHelper.getDealerCountry());

        List<ReorderValuationBookSourcesList> bookSources = ReorderValuationBookSourcesList
                .getBooksObjectsInOrder(dealerHelper.getDealerCountry());
        // The list is filtered by bookManager against the dealer of the appraisal, so only sources
        // that dealer may use are positioned here.
        List<ReorderValuationBookSourcesList> filteredBooks = bookManager.getFilteredBookOptionsForDealer(bookSources,
                dealerHelper.getDealer(appraisalVehicle.getDealerEid()));

        // Each call places a view below the previous source's footer, so list order becomes screen
        // order from top to bottom.
        for (ReorderValuationBookSourcesList bookSource : filteredBooks) {
            setBooksOrderAndVisibility(bookSource.getName(), bookSource.isSelected());
        }

        // Reset so that any later pass starts again with no anchor.
        prvResFooterId = 0;
    }

    /**
     * The name must equal a view id in this layout, and the same name plus "_footer" must be its
     * footer's id; for example, if name were "valuation_kbb", the calls below would resolve
     * valuation_kbb and valuation_kbb_footer. getIdentifier returns 0 for a name it does not know.
     */
    private void setBooksOrderAndVisibility(String name, boolean selected) {
        // New params are created on each call, so each view gets its own BELOW rule; only the book
        // view is moved, and the footer keeps its own layout params.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first source gets no BELOW rule and stays at the top of its container.
        if (prvResFooterId != 0) {
            params.addRule(RelativeLayout.BELOW, prvResFooterId);
        }
        int bookViewId = getResources().getIdentifier(name, "id", getPackageName());
        int bookFooterId = getResources().getIdentifier(name + "_footer", "id", getPackageName());
        findViewById(bookViewId).setLayoutParams(params);

        if (!selected) {
            findViewById(bookViewId).setVisibility(View.GONE);
            findViewById(bookFooterId).setVisibility(View.GONE);
        } else {
            findViewById(bookViewId).setVisibility(View.VISIBLE);
            findViewById(bookFooterId).setVisibility(View.VISIBLE);
        }
        // The footer, not the book view, becomes the anchor, so each section sits under the
        // previous section's footer.
        prvResFooterId = bookFooterId;
    }

    /**
     * Helper method to hide/show the condition report.
     */
    private void initConditionReport() {
        final View conditionReport = ui.getView(R.id.conditionReport);

        // A report whose type is "CR" gets the condition report title and label; any other type,
        // or no report at all, gets the seller disclosure strings.
        if (exchangeBuyVehicle.getAuction().getCondition_report() != null && "CR".equals(exchangeBuyVehicle.getAuction().getCondition_report().getType())) {
            pdfTitle = getResources().getString(R.string.condition_report_title);
            ((TextView) conditionReport.findViewById(R.id.value)).setText(getResources().getString(R.string.get_condition_report));
        } else {
            pdfTitle = getResources().getString(R.string.seller_disclosure_title);
            ((TextView) conditionReport.findViewById(R.id.value)).setText(getResources().getString(R.string.get_seller_disclosure));
        }

        // A tap downloads the PDF only when isNetworkConnectedAndNotify returns true.
        conditionReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnectedAndNotify()){
                    getConditionReportPDF();
                }
            }
        });
    }

    /**
     * Starts the background syncs first and then fills the screen from the listing.
     * syncWithoutUI(true) preloads the selected books without redrawing, syncPricingReports(false)
     * keeps the stored sync dates, and syncHistoryReports may go on to start an auto-check run.
     */
    public void setVehicle() {
        syncWithoutUI(true);
        syncPricingReports(false);
        syncHistoryReports();
        // onCreate calls this only after its own null check; this guard covers any other caller.
        if (exchangeBuyVehicle != null) {
            setThumbnail();
            setMakeModelYear();
            setVehicleHeaderStyle();
            setOdometer();
            setVin();
            // Both panel copies get identical content and their own listeners, so the method runs
            // once for each copy.
            setVDPInfoAndButtons(topValuesView);
            setVDPInfoAndButtons(bottomValuesView);
            setDealerInfo(topValuesView);
            setDealerInfo(bottomValuesView);
            displayLoadBooksFooter();
            displayConditionsTable();
        }
    }

    /**
     * Wires every collapsed section's footer. Each handler acts only when online: it marks the
     * section viewed, draws what is cached, starts a sync and hides the footer. The flag must be
     * set before the sync starts, because the sync callbacks decide which sections to spin and
     * redraw from these flags.
     */
    private void displayLoadBooksFooter(){
        kbbFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnectedAndNotify()){
                    kbbViewed = true;
                    // displayDtv runs first, so cached values appear at once; syncValuations
                    // redraws the section when it finishes.
                    displayDtv("kbb");
                    syncValuations(false, "kbb");
                    kbbFooter.setVisibility(View.GONE);
                }
            }
        });

        blackbookFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkConnectedAndNotify()) {
                    blackbookViewed = true;
                    displayDtv("blackbook");
                    syncValuations(false, "blackbook");
                    blackbookFooter.setVisibility(View.GONE);
                }
            }
        });

        canadianBlackbookFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnectedAndNotify()){
                    canadianBlackbookViewed = true;
                    displayDtv("canadian_blackbook");
                    syncValuations(false, "canadian_blackbook");
                    canadianBlackbookFooter.setVisibility(View.GONE);
                }

            }
        });

        // No viewed flag here; the section is drawn once, either from the appraisal or through
        // trueScoreManager.
        trueScoreFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnectedAndNotify()){
                    displayVehiclePerformance();
                    trueScoreFooter.setVisibility(View.GONE);
                }
            }
        });

        stockingInfoFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnectedAndNotify()){
                    // Stocking info is drawn from the appraisal; its spinner is driven by the
                    // AUTOTRADER_CARS pricing sync rather than by this handler.
                    stockingInfoFooter.setVisibility(View.GONE);
                    displayStockingInfo();
                }
            }
        });

        nadaFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnectedAndNotify()){
                    nadaViewed = true;
                    displayDtv("nada");
                    syncValuations(false, "nada");
                    nadaFooter.setVisibility(View.GONE);
                }
            }
        });

        galvesFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnectedAndNotify()){
                    galvesViewed = true;
                    displayDtv("galves");
                    syncValuations(false, "galves");
                    galvesFooter.setVisibility(View.GONE);
                }
            }
        });

        localRetailFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnectedAndNotify()){
                    localRetailViewed = true;
                    // Local retail, auction net and the ebay report share one path:
                    // syncPricingReports refreshes all three sources, and each callback redraws
                    // only the sources whose viewed flag is set.
                    displayAutoTraderAndCars();
                    syncPricingReports(false);
                    localRetailFooter.setVisibility(View.GONE);
                }
            }
        });

        auctionNetFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnectedAndNotify()){
                    auctionNetViewed = true;
                    displayAuctionNet();
                    syncPricingReports(false);
                    auctionNetFooter.setVisibility(View.GONE);
                }
            }
        });

        mmrFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnectedAndNotify()){
                    mmrViewed = true;
                    // This section is handed to mmrManager instead of the pricing-report sync used
                    // by the other report footers.
                    mmrManager.syncMMROptions(false);
                    mmrFooter.setVisibility(View.GONE);
                }
            }
        });

        ebayFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnectedAndNotify()){
                    ebayViewed = true;
                    displayEbay();
                    syncPricingReports(false);
                    ebayFooter.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Forwards one MMR option, such as the trim chosen in the request-57 result, to mmrManager.
     */
    public void saveMMRConfiguration(String type, String value) {
        mmrManager.saveMMRConfiguration(type, value);
    }

    /**
     * Fills three ExchangeView tables from the same listing and equipment data; the third argument
     * names which table to build.
     */
    private void displayConditionsTable() {
        ((ExchangeView) findViewById(R.id.condition)).setView(buyerEquipmentData, exchangeBuyVehicle, "condition", false);
        ((ExchangeView) findViewById(R.id.description)).setView(buyerEquipmentData, exchangeBuyVehicle, "description", false);
        ((ExchangeView) findViewById(R.id.optional_equipment)).setView(buyerEquipmentData, exchangeBuyVehicle, "optional Equipment", false);
    }

    /**
     * Fills one panel's seller block with location, buyer fee, distance, view count, dealership
     * name and group badge. The parameter shadows the field of the same name, and the bottom panel
     * is passed through it as well.
     */
    private void setDealerInfo(final View topValuesView) {
        TextView exchDealerName = (TextView) topValuesView.findViewById(R.id.dealerName);
        TextView address = (TextView) topValuesView.findViewById(R.id.address);
        TextView distance = (TextView) topValuesView.findViewById(R.id.distance);
        TextView viewCount = (TextView) topValuesView.findViewById(R.id.viewCount);
        TextView dealerGroupName = (TextView) topValuesView.findViewById(R.id.dealerGroupName);
        ImageViewTarget dealerGroupIcon = (ImageViewTarget) topValuesView.findViewById(R.id.dealerGroupIcon);

        //Location
        if (buyerEquipmentData != null && buyerEquipmentData.getDealer_address() != null &&
                (buyerEquipmentData.getDealer_address().getCity() != null || buyerEquipmentData.getDealer_address().getState() != null)) {
            address.setText(checkLocation(buyerEquipmentData.getDealer_address()));
        } else {
            address.setVisibility(View.GONE);
        }

        //Buyer Fee
        TextView buyerFee = (TextView) topValuesView.findViewById(R.id.buyerFee);
        ImageViewTarget buyerFeeIcon = (ImageViewTarget) topValuesView.findViewById(R.id.buyerFeeIcon);
        // A fee of 0 hides the fee text and its icon; for example, a fee of 250 shows the
        // formatted 250 followed by " Buyer Fee".
        if (exchangeBuyVehicle.getTrade_fee() == 0) {
            buyerFee.setVisibility(View.GONE);
            buyerFeeIcon.setVisibility(View.GONE);
        } else {
            buyerFee.setVisibility(View.VISIBLE);
            buyerFeeIcon.setVisibility(View.VISIBLE);
            buyerFee.setText(StringFormatHelper.formatPriceWithNAForZero(exchangeBuyVehicle.getTrade_fee()) + " Buyer Fee");
        }

        //Distance
        if ("mi".equalsIgnoreCase(exchangeBuyVehicle.getOdometer_type_label())) {
            if (exchangeBuyVehicle.getDealer().getDistance() != null) {
                distance.setText(String.format("Distance: %s mi", StringFormatHelper.formatMileageWithoutUnit((int) Double.parseDouble(exchangeBuyVehicle.getDealer().getDistance().getMiles()))));
            } else {
                distance.setText(getString(R.string.distance_unknown));
            }
        } else if ("km".equalsIgnoreCase(exchangeBuyVehicle.getOdometer_type_label())) {
            if (exchangeBuyVehicle.getDealer().getDistance() != null) {
                distance.setText(String.format("Distance: %s km", StringFormatHelper.formatMileageWithoutUnit((int) Double.parseDouble(exchangeBuyVehicle.getDealer().getDistance().getKilometers()))));
            } else {
                distance.setText(getString(R.string.distance_unknown));
            }
        }

        // Number of Views
        viewCount.setText(exchangeBuyVehicle.getAuction().getNumber_views() != 0 ? String.format("%d Views", exchangeBuyVehicle.getAuction().getNumber_views()) : "0 Views");

        //Dealership Name
        exchDealerName.setText(exchangeBuyVehicle.getDealership_name());


        // For the group badge, a null type hides the icon, "group" and "social" pick their own
        // images, and any other value gets the open trade image; the group name is set even when
        // it is null.
        if (buyerEquipmentData != null) {
            // Group Display Type
            if (buyerEquipmentData.getGroup_display_type() == null) {
                dealerGroupIcon.setVisibility(View.GONE);
            } else {
                if (buyerEquipmentData.getGroup_display_type().equals("group")) {
                    dealerGroupIcon.setImageDrawable(Utils.getDrawable(context, R.drawable.exchange_grouptrade));
                } else if (buyerEquipmentData.getGroup_display_type().equals("social")) {
                    dealerGroupIcon.setImageDrawable(Utils.getDrawable(context, R.drawable.exchange_socialtrade));
                } else {
                    dealerGroupIcon.setImageDrawable(Utils.getDrawable(context, R.drawable.exchange_opentrade));
                }
            }

            // Group Display Name
            String groupName = buyerEquipmentData.getGroup_name();
            dealerGroupName.setText(groupName);
        }

    }

    /**
     * Builds a "City, ST" string. The city comes from the argument but the state comes from
     * buyerEquipmentData's address; they match because setDealerInfo passes that same address.
     * City and state give "City, ST", a city alone gives the city, a state alone gives its
     * abbreviation, and neither gives "Unknown".
     */
    private String checkLocation(ExchangeDealerAddress address) {
        if (address == null) return "Unknown";

        if (address.getCity() != null && !address.getCity().equals("")) {
            if (buyerEquipmentData.getDealer_address().getState() != null && !buyerEquipmentData.getDealer_address().getState().equals("")) {
                return address.getCity() + ", " + buyerEquipmentData.getDealer_address().getState().getAbbrev();
            }
            return address.getCity();
        } else {
            if (buyerEquipmentData.getDealer_address().getState() != null && !buyerEquipmentData.getDealer_address().getState().equals("")) {
                return buyerEquipmentData.getDealer_address().getState().getAbbrev();
            }
        }
        return "Unknown";
    }

    /**
     * Decides the panel's offer state from the listing, checking in priority order: live event, a
     * counter offer awaiting the buyer, the buyer's pending offer, a standard auction with a start
     * price, and a buy-now-only listing. The first matching branch wins. All listeners are
     * attached afterwards whatever the state; a hidden button cannot be tapped.
     */
    private void setVDPInfoAndButtons(final View topValuesView) {
        TextView exchStartingPriceTitle = (TextView) topValuesView.findViewById(R.id.startingPrice);
        TextView exchStartingPriceValue = (TextView) topValuesView.findViewById(R.id.startingPriceValue);
        TextView exchStartingPriceHidden = (TextView) topValuesView.findViewById(R.id.hiddenStartingPrice);
        TextView exchStartingPriceHiddenValue = (TextView) topValuesView.findViewById(R.id.hiddenStartingPriceValue);
        TextView yourOfferPriceHidden = (TextView) topValuesView.findViewById(R.id.hiddenYourPrice);
        TextView yourOfferPriceHiddenValue = (TextView) topValuesView.findViewById(R.id.hiddenYourPriceValue);
        TextView createdOn = (TextView) topValuesView.findViewById(R.id.creation_date);
        TextView endsAt = (TextView) topValuesView.findViewById(R.id.expiration_date);
        LinearLayout priceLayoutHidden = (LinearLayout) topValuesView.findViewById(R.id.hidden_starting_price_layout);
        LinearLayout yourOfferLayoutHidden = (LinearLayout) topValuesView.findViewById(R.id.hidden_your_price_layout);
        LinearLayout maxOffersText = (LinearLayout) topValuesView.findViewById(R.id.maxOffersBanner);
        LinearLayout nowInLiveEvent = (LinearLayout) topValuesView.findViewById(R.id.liveEventBanner);


        Button makeOfferButton = (Button) topValuesView.findViewById(R.id.makeOfferButton);
        Button acceptButton = (Button) topValuesView.findViewById(R.id.accept_button);
        Button declineButton = (Button) topValuesView.findViewById(R.id.decline_button);
        Button counterButton = (Button) topValuesView.findViewById(R.id.counter_button);
        Button buyNowButton = (Button) topValuesView.findViewById(R.id.buyNowButton);
        TextView buyNowText = (TextView) topValuesView.findViewById(R.id.buyNowText);
        // The CPO badge is looked up on the activity rather than on the panel, so both panel calls
        // update the same view.
        TextView cpoText = (TextView) findViewById(R.id.cpo_image);
        // BuyNow Button
        if (exchangeBuyVehicle.getAuction().getBuy_now() == 0) {
            buyNowText.setVisibility(View.GONE);
            buyNowButton.setVisibility(View.GONE);
        } else {
            buyNowText.setText("Buy Now Price " + StringFormatHelper.formatPriceWithNAForZero(exchangeBuyVehicle.getAuction().getBuy_now()));
        }

        // Switches on the condition string; a value other than the three listed leaves the badge
        // as laid out.
        switch (exchangeBuyVehicle.getCondition()){
            case "Certified Preowned" : cpoText.setText("CPO");
                break;
            case "Preowned" : cpoText.setVisibility(View.GONE);
                break;
            case "Used - CPO Eligible" : cpoText.setText("CPOE");
                break;
        }

        // Any in_live_event value other than null or "0" hides every action, both dates and the
        // offer-limit banner, and shows the live-event banner instead.
        if (buyerEquipmentData.getIn_live_event() != null && !buyerEquipmentData.getIn_live_event().equals("0")) {
            // IN LIVE EVENT
            nowInLiveEvent.setVisibility(View.VISIBLE);

            makeOfferButton.setVisibility(View.GONE);
            acceptButton.setVisibility(View.GONE);
            declineButton.setVisibility(View.GONE);
            counterButton.setVisibility(View.GONE);
            buyNowButton.setVisibility(View.GONE);
            buyNowText.setVisibility(View.GONE);
            createdOn.setVisibility(View.GONE);
            endsAt.setVisibility(View.GONE);
            maxOffersText.setVisibility(View.GONE);
        } else if (exchangeBuyVehicle.getAuction().getOffer_data() != null && exchangeBuyVehicle.getAuction().getOffer_data().getCounter_offer() != null
                && exchangeBuyVehicle.getAuction().getOffer_data().getOffer() == null && exchangeBuyVehicle.getAuction().getRejected_bid() == null) {
            //COUNTER OFFER
            priceLayoutHidden.setVisibility(View.VISIBLE);
            yourOfferLayoutHidden.setVisibility(View.VISIBLE);
            exchStartingPriceHidden.setText("Starting Price");
            exchStartingPriceHiddenValue.setText(StringFormatHelper.formatPrice(exchangeBuyVehicle.getAuction().getStart_now()));
            if(exchangeBuyVehicle.getAuction().getCountered_bid() != null && exchangeBuyVehicle.getAuction().getCountered_bid().getCounterStatus().equals("ONHOLD")){
                yourOfferPriceHidden.setText("Your Offer");
                yourOfferPriceHiddenValue.setText(StringFormatHelper.formatPriceWithNAForZero(exchangeBuyVehicle.getAuction().getCountered_bid().getBidPrice()));
            }
            exchStartingPriceTitle.setText("Counter Offer");
            exchStartingPriceValue.setText(StringFormatHelper.formatPriceWithNAForZero(exchangeBuyVehicle.getAuction().getOffer_data().getCounter_offer().getPrice()));

            // At the offer limit the counter button gives way to the banner; decline and accept
            // stay available either way.
            if (checkMaximumOffersLimitReached()) {
                counterButton.setVisibility(View.GONE);
                maxOffersText.setVisibility(View.VISIBLE);
            } else {
                counterButton.setVisibility(View.VISIBLE);
                maxOffersText.setVisibility(View.GONE);
            }

            declineButton.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.VISIBLE);
            makeOfferButton.setVisibility(View.GONE);

            createdOn.setVisibility(View.GONE);
            endsAt.setVisibility(View.GONE);
        } else if (exchangeBuyVehicle.getAuction().getOffer_data() != null && exchangeBuyVehicle.getAuction().getOffer_data().getOffer() != null
                && exchangeBuyVehicle.getAuction().getOffer_data().getOffer().getPrice() != null) {
            //PENDING OFFERS
            priceLayoutHidden.setVisibility(View.VISIBLE);
            exchStartingPriceHidden.setText("Starting Price");
            exchStartingPriceHiddenValue.setText(StringFormatHelper.formatPrice(exchangeBuyVehicle.getAuction().getStart_now()));

            exchStartingPriceTitle.setText("Pending Offer");
            exchStartingPriceValue.setText(StringFormatHelper.formatPriceWithNAForZero(exchangeBuyVehicle.getAuction().getOffer_data().getOffer().getPrice()));

            if (exchangeBuyVehicle.getAuction().getOffer_data().getUpdated() != null && exchangeBuyVehicle.getAuction().getOffer_data().getExpires() != null) {
                createdOn.setText("Date: " + exchangeBuyVehicle.getAuction().getOffer_data().getUpdated());
                endsAt.setText("Expires: " + exchangeBuyVehicle.getAuction().getOffer_data().getExpires());
            } else {
                createdOn.setVisibility(View.GONE);
                endsAt.setVisibility(View.GONE);
            }
            if (checkMaximumOffersLimitReached()) {
                makeOfferButton.setVisibility(View.GONE);
                maxOffersText.setVisibility(View.VISIBLE);
            } else {
                makeOfferButton.setVisibility(View.VISIBLE);
                maxOffersText.setVisibility(View.GONE);
            }
        } else if (exchangeBuyVehicle.getAuction().getStart_now() != 0) {
            //STANDARD AUCTION
            priceLayoutHidden.setVisibility(View.GONE);
            exchStartingPriceTitle.setText("Starting Price");
            exchStartingPriceValue.setText(StringFormatHelper.formatPrice(exchangeBuyVehicle.getAuction().getStart_now()));
            createdOn.setVisibility(View.GONE);
            endsAt.setVisibility(View.GONE);
            if (checkMaximumOffersLimitReached()) {
                makeOfferButton.setVisibility(View.GONE);
                maxOffersText.setVisibility(View.VISIBLE);
            } else {
                makeOfferButton.setVisibility(View.VISIBLE);
                maxOffersText.setVisibility(View.GONE);
            }
        } else if (exchangeBuyVehicle.getAuction().getBuy_now() != 0) {
            //BUY NOW PRICE
            exchStartingPriceTitle.setText("Buy Now Price");
            exchStartingPriceValue.setText("" + StringFormatHelper.formatPrice(exchangeBuyVehicle.getAuction().getBuy_now()));
            makeOfferButton.setVisibility(View.GONE);
            buyNowText.setVisibility(View.GONE);
            createdOn.setVisibility(View.GONE);
            endsAt.setVisibility(View.GONE);
        }

        // Both buttons share one dialog builder; the label changes only the header and the
        // confirmation wording, and both send through postMakeOffer.
        makeOfferButton.setOnClickListener(getMakeCounterOnclick("Make an offer"));

        counterButton.setOnClickListener(getMakeCounterOnclick("Counter"));

        // Decline reads the counter offer price when tapped; the button is made visible only in
        // the counter-offer branch, where that price exists.
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnectedAndNotify()){
                    counterAlert = Alerts.getCustomAlert(context);
                    counterAlert.setCancelable(false);
                    ((TextView) counterAlert.findViewById(R.id.alert_text)).setText("Decline the counter offer in the amount of " +
                            StringFormatHelper.formatPriceWithNAForZero(exchangeBuyVehicle.getAuction().getOffer_data().getCounter_offer().getPrice()) + "?");
                    ((Button) counterAlert.findViewById(R.id.custom_alert_positive_btn)).setText("YES");
                    counterAlert.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // postRejectOffer finishes the activity when its task completes; the
                            // alert is dismissed right after the task is started.
                            postRejectOffer();
                            counterAlert.dismiss();
                        }
                    });
                    counterAlert.findViewById(R.id.custom_alert_negative_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            counterAlert.dismiss();

                        }
                    });
                }
            }
        });

        // Accept uses the same counter price and alert pattern as decline, but confirmation goes
        // to postAcceptOffer.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnectedAndNotify()){
                    counterAlert = Alerts.getCustomAlert(context);
                    counterAlert.setCancelable(false);
                    ((TextView) counterAlert.findViewById(R.id.alert_text)).setText("Accept the counter offer in the amount of " +
                            StringFormatHelper.formatPriceWithNAForZero(exchangeBuyVehicle.getAuction().getOffer_data().getCounter_offer().getPrice()) + "?");
                    ((Button) counterAlert.findViewById(R.id.custom_alert_positive_btn)).setText("YES");
                    counterAlert.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            postAcceptOffer();
                            counterAlert.dismiss();
                        }
                    });
                    counterAlert.findViewById(R.id.custom_alert_negative_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            counterAlert.dismiss();

                        }
                    });
                }

            }
        });

        // Buy now asks the buyer to confirm the buy_now price before postBuyNow sends it.
        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnectedAndNotify()){
                    counterAlert = Alerts.getCustomAlert(context);
                    counterAlert.setCancelable(false);
                    ((TextView) counterAlert.findViewById(R.id.alert_text)).setText("Buy this vehicle now for " + StringFormatHelper.formatPriceWithNAForZero(exchangeBuyVehicle.getAuction().getBuy_now()) + "?");
                    ((Button) counterAlert.findViewById(R.id.custom_alert_positive_btn)).setText("YES");
                    counterAlert.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            postBuyNow();
                            counterAlert.dismiss();
                        }
                    });
                    counterAlert.findViewById(R.id.custom_alert_negative_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            counterAlert.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Counts the auction's bids whose buyer user eid equals the signed-in user's eid and returns
     * true once the count reaches 3. For example, bids by other, me, me, other, me return true at
     * the fifth entry. A null bids list returns false.
     */
    private boolean checkMaximumOffersLimitReached() {
        if (exchangeBuyVehicle.getAuction().getBids() != null) {
            int manyOffers = 0;
            // The loop returns at the third match, so the rest of the list is not scanned.
            for (int i = 0; i < exchangeBuyVehicle.getAuction().getBids().size(); i++)
                if (((ExchangeBuyBids) exchangeBuyVehicle.getAuction().getBids().get(i)).getBuyer_user_eid().equals(getUser_2().getEid())) {
                    manyOffers++;
                    if (manyOffers >= 3) {
                        return true;
                    }
                }
        }
        return false;
    }

    /**
     * Renders the first media item and a count, for example "1 Photo" or "4 Photos"; with no media
     * it shows the inactive camera icon and "0 Photos".
     */
    private void setThumbnail() {
        final ImageViewTarget vehicleThumbnailView = (ImageViewTarget) headerView.findViewById(R.id.vehicle_thumbnail);
        TextView photoCountText = (TextView) findViewById(R.id.photoCountText);
        //Photo URL
        if (exchangeBuyVehicle.getMedia() != null && exchangeBuyVehicle.getMedia().size() > 0) {
            Media media = (Media) exchangeBuyVehicle.getMedia().get(0);
            media.render(vehicleThumbnailView, 95);
            photoCountText.setVisibility(View.VISIBLE);
            photoCountText.setText(exchangeBuyVehicle.getMedia().size() == 1 ? "1 Photo" : exchangeBuyVehicle.getMedia().size() + " Photos");
            vehicleThumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ExchangeBuyVehicleDetailActivity.this, PhotoViewActivity.class);
                    // The listing's media list is set on the appraisal before launch, so the photo
                    // viewer reads the appraisal's list.
                    appraisalVehicle.setMediaList(exchangeBuyVehicle.getMedia());
                    //ID is set to 0 as we want to show only 1st photo on click of it. And not any other photo.
                    intent.putExtra("photo_num", 0);
                    intent.putExtra("PHOTOS", (Serializable) appraisalVehicle.getMediaList());
                    // Passing false for this extra asks the photo screen not to show its gallery
                    // options.
                    intent.putExtra("show options on gallery", false);
                    startActivity(intent);
                }
            });
        } else {
            vehicleThumbnailView.setImageResource(R.drawable.camera_header_icon_inactive);
            photoCountText.setVisibility(View.VISIBLE);
            photoCountText.setText("0 Photos");
        }

    }

    /**
     * Displays the vehicle title in the vehicle header.
     */
    private void setMakeModelYear() {
        TextView vehicleYearMakeModel = (TextView) headerView.findViewById(R.id.vehicleYearMakeModel);
        vehicleYearMakeModel.setText(exchangeBuyVehicle.getTitle());

    }

    /**
     * Hides the style line for null, empty or "n/a" in any letter case.
     */
    private void setVehicleHeaderStyle() {
        TextView vehicleStyle = (TextView) headerView.findViewById(R.id.vehicleHeaderStyle);
        String styleDescription = exchangeBuyVehicle.getStyle();

        if (styleDescription == null || styleDescription.isEmpty() || styleDescription.equalsIgnoreCase("n/a")) {
            vehicleStyle.setVisibility(View.GONE);
        } else {
            vehicleStyle.setVisibility(View.VISIBLE);
            vehicleStyle.setText(styleDescription);
        }
    }

    /**
     * The unit suffix follows odometer_type_label; any other label leaves the text as laid out.
     */
    private void setOdometer() {
        TextView vehicleHeaderOdometerOrStockNumber = (TextView) headerView.findViewById(R.id.vehicleHeaderOdometerOrStockNumber);

        //Odometer reading
        if ("mi".equalsIgnoreCase(exchangeBuyVehicle.getOdometer_type_label())) {
            vehicleHeaderOdometerOrStockNumber.setText(String.format("%s mi", StringFormatHelper.formatMileageWithoutUnit(exchangeBuyVehicle.getMileage())));
        } else if ("km".equalsIgnoreCase(exchangeBuyVehicle.getOdometer_type_label())) {
            vehicleHeaderOdometerOrStockNumber.setText(String.format("%s km", StringFormatHelper.formatMileageWithoutUnit(exchangeBuyVehicle.getMileage())));
        }
    }

    /**
     * Sets the VIN in the vehicle header.
     */
    private void setVin() {
        TextView vehicleHeaderVin = (TextView) headerView.findViewById(R.id.vehicleHeaderVin);
        vehicleHeaderVin.setText(String.format("VIN %s", exchangeBuyVehicle.getVin()));
    }

    /**
     * Requests this appraisal's history reports from the local repository first, and then sets up
     * the Carfax, recall and other-reports rows.
     */
    private void initHistoryReports() {
        Repository.getInstance(LocalHistoryReportRepository.class, this).getHistoryReports(appraisalVehicle);
        initCarfax();
        initRecallLookup();
        initOtherHistoryReports();
    }

    /**
     * Users allowed to run reports get one of three header modes: the new integration, the hybrid
     * mode (the same call with the last flag true), or legacy, which marks the header as opened
     * from the exchange. In legacy mode, when the dealer has auto purchase and the appraisal has
     * no report yet, a click is triggered on the header container. Users without permission get no
     * header.
     */
    private void initCarfax() {
        CarfaxHeaderView carfaxHeader = (CarfaxHeaderView) findViewById(R.id.carfaxHeader);
        if (carfaxHeader != null) {
            if (userPermissionHelper.userCanRunCarfax()) {
                if (isCarfaxNewIntegrationEnabled()) {
                    carfaxHeader.setNewCarfax(getCarfaxAuthData(), appraisalVehicle.getDealerEid(), getUser_2().getEid(), appraisalVehicle.getVin(), false);
                } else if (isHybridCarfax) {
                    carfaxHeader.setNewCarfax(getCarfaxAuthData(), appraisalVehicle.getDealerEid(), getUser_2().getEid(), appraisalVehicle.getVin(), true);
                } else {
                    carfaxHeader.setLegacyCarfax(DTVinScannerUtils.hasFullVin(appraisalVehicle.getVin()), appraisalVehicle.getCarfaxReport());
                    carfaxHeader.setIsFromExchange(true);
                    if (dealerHelper.isCarfaxAutoPurchaseAvailableForDealer(appraisalVehicle.getDealerEid()) && appraisalVehicle.getCarfaxReport() == null) {
                        carfaxHeader.findViewById(R.id.carfax_header_container).callOnClick();
                    }
                }
            } else {
                carfaxHeader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The header is rebuilt after both login and logout, so it matches the new auth state.
     */
    @Override
    protected void postCarfaxLogin(CarfaxAuth carfaxAuth) {
        super.postCarfaxLogin(carfaxAuth);
        initCarfax();
    }

    @Override
    protected void postCarfaxLogout() {
        initCarfax();
    }

    /**
     * The recall row shows only for VINs that pass isVinStandardsMet. The listener is attached
     * either way, but a hidden row cannot be tapped, and the tap goes to the VehicleManager
     * created below.
     */
    private void initRecallLookup() {
        View lookupRecallSection = ui.getView(R.id.lookupRecallSection);
        ImageView lookupRecallListDivider = ui.getImageView(R.id.lookup_recall_list_divider);

        if (DTVinScannerUtils.isVinStandardsMet(appraisalVehicle.getVin())) {
            lookupRecallListDivider.setVisibility(View.VISIBLE);
            lookupRecallSection.setVisibility(View.VISIBLE);
        } else {
            lookupRecallListDivider.setVisibility(View.GONE);
            lookupRecallSection.setVisibility(View.GONE);
        }

        final VehicleManager vehicleManager = new VehicleManager(this);
        lookupRecallSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnectedAndNotify()){
                    vehicleManager.getVehicleRecall();
                }
            }
        });
    }

    /**
     * With permission, the row opens OtherHistoryReportsActivity with the cached report, which may
     * be null, plus at most one flag. autocheck_syc_running is sent when there is no report and a
     * run is active; autocheck_syc_error is sent when there is no report and a response message
     * was stored. A VIN that fails hasFullVin shows an alert instead.
     */
    private void initOtherHistoryReports() {
        View otherHistoryReportsSection = findViewById(R.id.otherHistoryReportsSection);
        View historyReportListDivider = findViewById(R.id.history_report_list_divider);

        if (userPermissionHelper.userCanRunAutoCheck()) {
            otherHistoryReportsSection.setVisibility(View.VISIBLE);
            // The divider may not exist in this layout, so it is null-checked in both branches.
            if (historyReportListDivider != null) {
                historyReportListDivider.setVisibility(View.VISIBLE);
            }
            otherHistoryReportsSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DTVinScannerUtils.hasFullVin(appraisalVehicle.getVin())) {
                        AutoCheckHistoryReport autoCheckHistoryReport = appraisalVehicle.getAutoCheckReport();
                        Intent intent = new Intent(ExchangeBuyVehicleDetailActivity.this, OtherHistoryReportsActivity.class);
                        if (autoCheckHistoryReport == null && isAutoCheckTaskRunning()) {
                            intent.putExtra("autocheck_syc_running", true);
                        } else if (appraisalVehicle.getAutoCheckResponseMessage() != null && autoCheckHistoryReport == null) {
                            intent.putExtra("autocheck_syc_error", true);
                        }
                        intent.putExtra("autocheck_report", autoCheckHistoryReport);
                        startActivity(intent);
                    } else {
                        Alerts.showAlert("Invalid VIN", "Must have a valid VIN to view other history reports", ExchangeBuyVehicleDetailActivity.this);
                    }
                }
            });
        } else {
            otherHistoryReportsSection.setVisibility(View.GONE);
            if (historyReportListDivider != null) {
                historyReportListDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True from the moment syncAutoCheckIfRequired creates a task until that task reports
     * isShutdown; false if no run was started.
     */
    private boolean isAutoCheckTaskRunning() {
        return runAutoCheckTask != null && !runAutoCheckTask.isShutdown();
    }

    /**
     * Up finishes without calling setResult, unlike the offer flows, which report offer_modified.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns RESULT_OK with offer_modified taken from the listing; every send task in this class
     * sets that flag just before calling here.
     */
    private void sendStatusAndFinish() {
        boolean updated = exchangeBuyVehicle.isBuyerVehicleOfferModified();
        Intent intent = new Intent();
        intent.putExtra("offer_modified", updated);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Displays Selected Book Options in its View
     */
    private void displayDtv(String book) {
        // Maps a book key to its view and permission; a key outside the five listed leaves the
        // view null, and nothing changes.
        ValuationView view = null;
        boolean canViewBook = false;

        // Get the Book View and User permission
        if (book.equalsIgnoreCase("blackbook")) {
            view = (ValuationView) findViewById(R.id.valuation_blackbook);
            canViewBook = userPermissionHelper.userCanViewBlackbook();
        } else if (book.equalsIgnoreCase("galves")) {
            view = (ValuationView) findViewById(R.id.valuation_galves);
            canViewBook = userPermissionHelper.userCanViewGalves();
        } else if (book.equalsIgnoreCase("kbb")) {
            view = (ValuationView) findViewById(R.id.valuation_kbb);
            canViewBook = userPermissionHelper.userCanViewKbb();
        } else if (book.equalsIgnoreCase("nada")) {
            view = (ValuationView) findViewById(R.id.valuation_nada);
            canViewBook = userPermissionHelper.userCanViewNada();
        } else if (book.equalsIgnoreCase("canadian_blackbook")) {
            view = (ValuationView) findViewById(R.id.valuation_canadian_blackbook);
            canViewBook = userPermissionHelper.userCanViewCanadianBlackbook();
        }

        // Nothing happens when the appraisal has no valuation for the book. Otherwise permission
        // decides first, then the books-settings selection decides visibility, and the view is
        // filled with the valuation even when the selection hides it.
        if (!(view == null || appraisalVehicle.getValuation(book) == null)) {
            if (canViewBook) {
                boolean isSelected = bookSettingsHelper.isSelectedInBooksSettings(book);
                if (isSelected) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                view.setValuation(appraisalVehicle, book, true);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With true score permission, shows either the classic view, filled from the appraisal's score
     * when one exists, or the second view, whose data is loaded through
     * trueScoreManager.syncTrueScore. Without permission only the classic view is hidden.
     */
    private void displayVehiclePerformance() {
        if (userPermissionHelper.userCanViewTrueScore()) {
            if (!shouldShowTrueScore2()) {
                ui.getTrueScore2View(R.id.true_score_2).setVisibility(View.GONE);
                ui.getTrueScoreView(R.id.truescore).setVisibility(View.VISIBLE);
                if (appraisalVehicle.getTrueScore() != null) {
                    ui.getTrueScoreView(R.id.truescore).setVehicle(appraisalVehicle);
                }
            } else {
                ui.getTrueScore2View(R.id.true_score_2).setVisibility(View.VISIBLE);
                ui.getTrueScoreView(R.id.truescore).setVisibility(View.GONE);
                trueScoreManager.syncTrueScore(false);
            }
        } else {
            ui.getTrueScoreView(R.id.truescore).setVisibility(View.GONE);
        }
    }

    /**
     * The second view needs all three: vehicleHelper's true score check, a dealer that is not
     * Canadian, and configurable appraisals for the appraisal's dealer.
     */
    private boolean shouldShowTrueScore2() {
        return vehicleHelper.shouldShowTrueScore() && !getTrueTargetApp().isCanadianDealer()
                && dealerHelper.hasFeatureConfigurableAppraisals(appraisalVehicle.getDealerEid());
    }

    /**
     * Fills stocking info from the appraisal when permitted and hides it otherwise; the stocking
     * spinner belongs to the AUTOTRADER_CARS pricing sync.
     */
    private void displayStockingInfo() {
        if (userPermissionHelper.userCanViewStockingInfo()) {
            ui.getStockingView(R.id.stockingInformation).setVehicle(appraisalVehicle);
        } else {
            findViewById(R.id.stockingInformation).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are matched by request code only. Code 11 resyncs the two retail pricing
        // sources; codes 12 and 14 redraw opened books and resync valuations whatever the result
        // code; code 57 stores a chosen trim on RESULT_OK.
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK) {
                    // Passing true clears each source's stored sync date before its task runs; any
                    // other result keeps the stored dates.
                    syncPricingReportForSource(PricingDataSource.AUTOTRADER_CARS, true);
                    syncPricingReportForSource(PricingDataSource.EBAY, true);
                } else {
                    syncPricingReportForSource(PricingDataSource.AUTOTRADER_CARS, false);
                    syncPricingReportForSource(PricingDataSource.EBAY, false);
                }
                break;
            case 14:
            case 12:
                if (kbbViewed) {
                    displayDtv("kbb");
                }
                if (blackbookViewed) {
                    displayDtv("blackbook");
                }
                if (canadianBlackbookViewed) {
                    displayDtv("canadian_blackbook");
                }
                if (galvesViewed) {
                    displayDtv("galves");
                }
                if (nadaViewed) {
                    displayDtv("nada");
                }
                // With a null book, the spinners and redraws in syncValuations follow only the
                // viewed flags.
                syncValuations(false, null);
                break;
            case 57:
                if (resultCode == RESULT_OK) {
                    String selectedTrim = data.getStringExtra("selectedTrim");
                    data.getStringExtra("selectedModel");
                    // Only the trim is passed on; mmrManager stores it under the "trim" type.
                    saveMMRConfiguration("trim", selectedTrim);
                }
                break;
        }
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }


    /**
     * Builds a listener that opens a full-screen amount dialog with the keyboard forced open. On
     * done, search or enter, the amount is checked against checkHighestBid: an empty or lower
     * amount closes the dialog and shows an error naming the minimum. A valid amount is rounded up
     * to the bid increment, and a YES/NO alert confirms it before postMakeOffer sends it. Counter
     * offers use the same send task as new offers.
     */
    private View.OnClickListener getMakeCounterOnclick(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnectedAndNotify()){
                    // The full-screen theme plus the semi-transparent window background let the
                    // page behind show through the dialog.
                    final Dialog strCounterOffer = new Dialog(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
                    strCounterOffer.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    strCounterOffer.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.semi_transparent)));
                    strCounterOffer.setContentView(R.layout.counter_offer_layout);
                    // The soft keyboard is shown as soon as the dialog opens, so the amount can be
                    // typed right away.
                    strCounterOffer.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    strCounterOffer.show();
                    TextView counterHeader = (TextView) strCounterOffer.findViewById(R.id.offerInputHeader);
                    final EditText counterText = (EditText) strCounterOffer.findViewById(R.id.editText);

                    if (name.equalsIgnoreCase("Counter")) {
                        counterHeader.setText("MAKE COUNTER OFFER");
                    } else {
                        counterHeader.setText("MAKE OFFER");
                    }

                    counterText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Because && binds tighter than ||, the key-event checks apply only to
                            // the enter-key case; done and search pass on their action id alone.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                                    actionId == EditorInfo.IME_ACTION_DONE ||
                                    event.getAction() == KeyEvent.ACTION_DOWN &&
                                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                                counterAmount = counterText.getText().toString();
                                // Empty input is rejected before parsing. An amount equal to the
                                // minimum passes, so a minimum of 5000 accepts 5000 and rejects
                                // 4999.
                                if (counterAmount.equals("") || Integer.parseInt(counterAmount) < checkHighestBid()) {
                                    strCounterOffer.dismiss();

                                    // The error wording says "start price" when the highest bid
                                    // formats as N/A and "previous bid" otherwise; either way the
                                    // minimum comes from checkHighestBid.
                                    String csErrorText = StringFormatHelper.formatPriceWithNAForZero(exchangeBuyVehicle.getAuction().getOffer_data().getHighest_bid()).toString().equals("N/A") ? getString(R.string.exchange_offer_error_start) :
                                            getString(R.string.exchange_offer_error_previous);
                                    Alerts.showAlert(getString(R.string.exchange_offer_error_title),
                                            csErrorText + " "
                                                    + StringFormatHelper.formatPriceWithNAForZero(checkHighestBid()) +
                                                    ".", context);

                                } else {
                                    // The alert is created and its buttons are wired before the
                                    // amount is rounded and its text set; the text is filled after
                                    // the rounding, so it shows the same value that postMakeOffer
                                    // will send.
                                    counterAlert = Alerts.getCustomAlert(context);
                                    counterAlert.setCancelable(false);
                                    ((Button) counterAlert.findViewById(R.id.custom_alert_positive_btn)).setText("YES");
                                    counterAlert.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            postMakeOffer();
                                            counterAlert.dismiss();
                                        }
                                    });
                                    counterAlert.findViewById(R.id.custom_alert_negative_btn).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            counterAlert.dismiss();
                                        }
                                    });

                                    // Rounded up before sending; for example, 5050 with an
                                    // increment of 100 becomes 5100, and that string replaces
                                    // counterAmount.
                                    counterAmount = raiseToNearestIncrement(Integer.parseInt(counterAmount));
                                    strCounterOffer.dismiss();
                                    ((TextView) counterAlert.findViewById(R.id.alert_text)).setText(name + " in the amount of " + StringFormatHelper.formatPriceWithNAForZero(counterAmount) + "?");
                                }
                                // Returning true marks the editor action as handled; other actions
                                // return false and are left to the default handling.
                                return true;
                            }
                            return false;
                        }
                    });
                }

            }
        };
    }

    /**
     * Rounds up to the next multiple of the auction's bid increment; an increment of 0 counts as
     * 1, so any amount is kept. For example, with 250, the value 1000 stays 1000, and 1001 becomes
     * (1001/250 + 1) * 250 = (4 + 1) * 250 = 1250.
     */
    private String raiseToNearestIncrement(int amount) {
        int val;
        if (exchangeBuyVehicle.getAuction().getBid_increment_value() == 0)
            val = 1;
        else val = exchangeBuyVehicle.getAuction().getBid_increment_value();
        if (amount % val == 0)
            return Integer.toString(amount);
        else {
            // Integer division truncates, so adding one whole increment before multiplying always
            // lands on the next multiple up.
            amount = (amount / val + 1) * val;
            return Integer.toString(amount);
        }
    }

    /**
     * Returns the minimum acceptable offer. That is start_now when highest_bid formats as N/A, and
     * highest_bid parsed as an int otherwise; for example, a highest_bid of "7200" gives 7200.
     */
    private int checkHighestBid() {
        return StringFormatHelper.formatPriceWithNAForZero(exchangeBuyVehicle.getAuction().getOffer_data().getHighest_bid()).toString().equals("N/A") ? exchangeBuyVehicle.getAuction().getStart_now() :
                Integer.parseInt(exchangeBuyVehicle.getAuction().getOffer_data().getHighest_bid());
    }


    /**
     * Shows the loading dialog, sends buy now for this dealer and auction, then flags an inventory
     * sync, marks the offer modified and finishes. onPostExecute runs all of these steps whatever
     * success holds.
     */
    private void postBuyNow() {
        new SendBuyerBuyNowTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.showDialog();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // sync.inventory.update is set only by buy now and accept; make offer and reject
                // leave it untouched.
                prefs.edit().putBoolean("sync.inventory.update", true).apply();
                loadingDialog.dismissDialog();
                exchangeBuyVehicle.setBuyerVehicleOfferModified(true);
                sendStatusAndFinish();
            }
        }.call(buyerDealerEid, hostAuctionId, auctionHost);
    }

    /**
     * Sends counterAmount, which by now holds the rounded value; note that host comes before the
     * auction id here, unlike in postBuyNow.
     */
    private void postMakeOffer() {
        new SendBuyerMakeOfferTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.showDialog();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                loadingDialog.dismissDialog();
                exchangeBuyVehicle.setBuyerVehicleOfferModified(true);
                sendStatusAndFinish();
            }
        }.call(buyerDealerEid, auctionHost, hostAuctionId, counterAmount);
    }

    /**
     * Reject and accept send the same four ids in the same order: offer, host auction, vehicle,
     * buyer dealer.
     */
    private void postRejectOffer() {
        new SendBuyerRejectOfferTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.showDialog();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                loadingDialog.dismissDialog();
                exchangeBuyVehicle.setBuyerVehicleOfferModified(true);
                sendStatusAndFinish();
            }
        }.call(offerId, hostAuctionId, vehicleEid, buyerDealerEid);
    }

    /**
     * Like postBuyNow, acceptance flags an inventory sync before finishing, and it does so even
     * when the task reports failure.
     */
    private void postAcceptOffer() {
        new SendBuyerAcceptOfferTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.showDialog();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                prefs.edit().putBoolean("sync.inventory.update", true).apply();
                loadingDialog.dismissDialog();
                exchangeBuyVehicle.setBuyerVehicleOfferModified(true);
                sendStatusAndFinish();
            }
        }.call(offerId, hostAuctionId, vehicleEid, buyerDealerEid);


    }
    /**
     * Valuations
     */

    /**
     * Responsible for making a request to the local database of the app or to the network.
     *
     * @param clearSyncDate indicates if request to the server should be done.
     */
    private void syncValuations(boolean clearSyncDate, final String book) {
        // Every call in this class passes false, so the stored valuation sync date is kept.
        if (clearSyncDate) {
            appraisalVehicle.setBookValuationSyncDate(null);
        }

        // Gathers the book sources the user may view, without the books-settings filter, and runs
        // one task for all of them only when at least one exists. book names a section just
        // opened, or is null for a refresh of viewed books.
        Vehicle currentVehicle = getTrueTargetApp().getCurrentVehicle();
        List<String> sources = new ArrayList<>();
        // Valuation.allSources supplies the candidates, and each kept source needs its matching
        // permission.
        for (String source : Valuation.allSources()) {
            if ((source.equalsIgnoreCase("blackbook") && userPermissionHelper.userCanViewBlackbook())
                    || (source.equalsIgnoreCase("canadian_blackbook") && userPermissionHelper.userCanViewCanadianBlackbook())
                    || (source.equalsIgnoreCase("galves") && userPermissionHelper.userCanViewGalves())
                    || (source.equalsIgnoreCase("kbb") && userPermissionHelper.userCanViewKbb())
                    || (source.equalsIgnoreCase("nada") && userPermissionHelper.userCanViewNada())) {
                sources.add(source);
            }
        }
        if (sources.size() > 0) {
            new SyncValuationsTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The field is reloaded from the app before and after the task, so the
                    // spinners and redraws work on the app's current appraisal.
                    appraisalVehicle = getTrueTargetApp().getCurrentAppraisal();
                    // A spinner starts for every viewed book and for the requested book, even when
                    // the requested book is not viewed.
                    if (blackbookViewed) {
                        startProgressIndicator(R.id.valuation_blackbook);
                    } else {
                        if (book != null && book.equals("blackbook")) {
                            startProgressIndicator(R.id.valuation_blackbook);
                        }
                    }

                    if (canadianBlackbookViewed) {
                        startProgressIndicator(R.id.valuation_canadian_blackbook);
                    } else {
                        if (book != null && book.equals("canadian_blackbook")) {
                            startProgressIndicator(R.id.valuation_canadian_blackbook);
                        }
                    }

                    if (galvesViewed) {
                        startProgressIndicator(R.id.valuation_galves);
                    } else {
                        if (book != null && book.equals("galves")) {
                            startProgressIndicator(R.id.valuation_galves);
                        }
                    }

                    if (kbbViewed) {
                        startProgressIndicator(R.id.valuation_kbb);
                    } else {
                        if (book != null && book.equals("kbb")) {
                            startProgressIndicator(R.id.valuation_kbb);
                        }
                    }
                    if (nadaViewed) {
                        startProgressIndicator(R.id.valuation_nada);
                    } else {
                        if (book != null && book.equals("nada")) {
                            startProgressIndicator(R.id.valuation_nada);
                        }
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // All five spinners are stopped, including ones that never started, so none
                    // can be left running.
                    stopProgressIndicator(R.id.valuation_blackbook);
                    stopProgressIndicator(R.id.valuation_galves);
                    stopProgressIndicator(R.id.valuation_kbb);
                    stopProgressIndicator(R.id.valuation_nada);
                    stopProgressIndicator(R.id.valuation_canadian_blackbook);
                    appraisalVehicle = getTrueTargetApp().getCurrentAppraisal();
                    // Viewed books are always redrawn; the requested book is redrawn only when it
                    // is also selected in books settings.
                    if (blackbookViewed) {
                        displayDtv("blackbook");
                    } else {
                        if (book != null && book.equals("blackbook") && bookSettingsHelper.isSelectedInBooksSettings("blackbook")) {
                            displayDtv("blackbook");
                        }
                    }
                    if (galvesViewed) {
                        displayDtv("galves");
                    } else {
                        if (book != null && book.equals("galves") && bookSettingsHelper.isSelectedInBooksSettings("galves")) {
                            displayDtv("galves");
                        }
                    }
                    if (kbbViewed) {
                        displayDtv("kbb");
                    } else {
                        if (book != null && book.equals("kbb") && bookSettingsHelper.isSelectedInBooksSettings("kbb")) {
                            displayDtv("kbb");
                        }
                    }
                    if (nadaViewed) {
                        displayDtv("nada");
                    } else {
                        if (book != null && book.equals("nada") && bookSettingsHelper.isSelectedInBooksSettings("nada")) {
                            displayDtv("nada");
                        }
                    }
                    if (canadianBlackbookViewed) {
                        displayDtv("canadian_blackbook");
                    } else {
                        if (book != null && book.equals("canadian_blackbook") && bookSettingsHelper.isSelectedInBooksSettings("canadian_blackbook")) {
                            displayDtv("canadian_blackbook");
                        }

                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    stopProgressIndicator(R.id.valuation_blackbook);
                    stopProgressIndicator(R.id.valuation_galves);
                    stopProgressIndicator(R.id.valuation_kbb);
                    stopProgressIndicator(R.id.valuation_nada);
                    stopProgressIndicator(R.id.valuation_canadian_blackbook);

                }
            }.call(currentVehicle, sources);
        }
    }

    /**
     * Preloads valuations for books that are both permitted and selected in settings. With noUI
     * true, as setVehicle passes, nothing is drawn. With false it redraws viewed books and then
     * starts syncValuations for a full permitted refresh. Unlike syncValuations, it starts its
     * task even when the source list is empty.
     */
    private void syncWithoutUI(final boolean noUI) {
        Vehicle currentVehicle = getTrueTargetApp().getCurrentVehicle();
        List<String> sources = new ArrayList<>();
        for (String source : Valuation.allSources()) {
            if ((source.equalsIgnoreCase("blackbook") && userPermissionHelper.userCanViewBlackbook() && bookSettingsHelper.isSelectedInBooksSettings("blackbook"))
                    || (source.equalsIgnoreCase("canadian_blackbook") && userPermissionHelper.userCanViewCanadianBlackbook() && bookSettingsHelper.isSelectedInBooksSettings("canadian_blackbook"))
                    || (source.equalsIgnoreCase("galves") && userPermissionHelper.userCanViewGalves() && bookSettingsHelper.isSelectedInBooksSettings("galves"))
                    || (source.equalsIgnoreCase("kbb") && userPermissionHelper.userCanViewKbb() && bookSettingsHelper.isSelectedInBooksSettings("kbb"))
                    || (source.equalsIgnoreCase("nada") && userPermissionHelper.userCanViewNada() && bookSettingsHelper.isSelectedInBooksSettings("nada"))) {
                sources.add(source);

            }
        }

        new SyncValuationsTask() {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (!noUI) {
                    if (kbbViewed) {
                        displayDtv("kbb");
                    }
                    if (blackbookViewed) {
                        displayDtv("blackbook");
                    }
                    if (canadianBlackbookViewed) {
                        displayDtv("canadian_blackbook");
                    }
                    if (galvesViewed) {
                        displayDtv("galves");
                    }
                    if (nadaViewed) {
                        displayDtv("nada");
                    }
                    syncValuations(false, null);
                }
            }
        }.call(currentVehicle, sources);
    }

    /**
     * Pricing Reports
     */

    /**
     * Invokes synchronization for all available pricing data sources.
     */
    private void syncPricingReports(boolean clearSyncDate) {
        // The three sources run in a fixed order, and each call checks dealer access on its own.
        syncPricingReportForSource(PricingDataSource.AUTOTRADER_CARS, clearSyncDate);
        syncPricingReportForSource(PricingDataSource.EBAY, clearSyncDate);
        syncPricingReportForSource(PricingDataSource.AUCTION_NET, clearSyncDate);
    }

    /**
     * Synchronizes the pricing report for the given source if the dealer has access to it.
     */
    private void syncPricingReportForSource(final PricingDataSource source, boolean clearSyncDate) {
        // A dealer without access to the source gets no task and no spinner.
        if (!bookManager.dealerCanViewPricingDataSource(dealerHelper.getDealer(appraisalVehicle.getDealerEid()), source)) {
            return;
        }
        if (clearSyncDate) {
            // The sync date is cleared only when asked, and the same flag is passed to the task.
            appraisalVehicle.setSyncDateForReportType(source, null);
        }
        new SyncPricingReportForSourceTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Spinners start only for opened sections, except that AUTOTRADER_CARS always
                // spins stocking info; stopProgressForPricingReportSource stops both.
                switch (source) {

                    case AUCTION_NET:
                        if (auctionNetViewed) {
                            startProgressIndicator(R.id.pricing_report_auction_net);
                        }
                        break;
                    case AUTOTRADER_CARS:
                        if (localRetailViewed){
                            startProgressIndicator(R.id.pricing_report_autotrader_cars);
                        }
                        startProgressIndicator(R.id.stockingInformation);
                        break;
                    case EBAY:
                        if (ebayViewed) {
                            startProgressIndicator(R.id.pricing_report_ebay);
                        }
                        break;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The spinner stops before any redraw; a false result, or a section that was never
                // opened, leaves the previous content.
                stopProgressForPricingReportSource(source);
                switch (source) {
                    case AUCTION_NET:
                        if (result && auctionNetViewed) {
                            displayAuctionNet();
                        }
                        break;
                    case AUTOTRADER_CARS:
                        if (result && localRetailViewed) {
                            displayAutoTraderAndCars();
                        }
                        break;
                    case EBAY:
                        if (result && ebayViewed) {
                            displayEbay();
                        }
                        break;
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopProgressForPricingReportSource(source);
            }
        }.call(clearSyncDate, source, appraisalVehicle);
    }

    /**
     * Stops every spinner a source may have started, whether or not it actually did, so the start
     * and stop lists must stay matched.
     */
    private void stopProgressForPricingReportSource(final PricingDataSource source) {
        switch (source) {
            case AUCTION_NET:
                stopProgressIndicator(R.id.pricing_report_auction_net);
                break;
            case AUTOTRADER_CARS:
                stopProgressIndicator(R.id.pricing_report_autotrader_cars);
                stopProgressIndicator(R.id.stockingInformation);
                break;
            case EBAY:
                stopProgressIndicator(R.id.pricing_report_ebay);
                break;
        }
    }

    /**
     * AutoCheck
     */

    /**
     * Responsible for making the call to the webservice retrieving the autoCheckHistoryReports
     */
    private void syncHistoryReports() {
        new SyncHistoryReportsTask() {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The auto-check decision waits for the history sync, so getAutoCheckReport is
                // checked after the synced data arrives.
                syncAutoCheckIfRequired();
            }
        }.call(appraisalVehicle);
    }

    /**
     * Responsible for making a request to the auto check report webservice when is necessary.
     */
    public void syncAutoCheckIfRequired() {
        // The task is kept in runAutoCheckTask so isAutoCheckTaskRunning can report it. Completion
        // posts autocheck_syc_complete on the application's event bus.
        if (shouldSyncAutoCheck()) {
            runAutoCheckTask = new RunAutoCheckTask() {
                @Override
                protected void onPostExecute(List<AutoCheckHistoryReport> result) {
                    super.onPostExecute(result);
                    ((TrueTargetApplication) getApplication()).getEventBus().post(new ServiceEvent("autocheck_syc_complete"));
                }
            };
            runAutoCheckTask.call(appraisalVehicle);
        }
    }

    /**
     * All three must hold: the user may run it, the dealer has auto purchase, and the appraisal
     * has no report yet.
     */
    private boolean shouldSyncAutoCheck() {
        boolean userCanRunAutoCheck = userPermissionHelper.userCanRunAutoCheck();
        boolean autoCheckAutoPurchaseAvailable = dealerHelper.isAutoCheckAutoPurchaseAvailableForDealer(appraisalVehicle.getDealerEid());
        boolean autoCheckReportNotPerformed = appraisalVehicle.getAutoCheckReport() == null;
        return userCanRunAutoCheck && autoCheckAutoPurchaseAvailable && autoCheckReportNotPerformed;
    }

    /**
     * Pricing Reports
     */

    /**
     * Displays AutoTrader and Cars in its View
     */
    private void displayAutoTraderAndCars() {
        // Only the books-settings selection is checked here, with no permission check, and
        // visibility is not changed.
        boolean isSelected = bookSettingsHelper.isSelectedInBooksSettings("autotrader");
        if (isSelected) {
            ui.getPricingReportView(R.id.pricing_report_autotrader_cars).
                    setPricingReport(appraisalVehicle, PricingDataSource.AUTOTRADER_CARS);
        }
    }

    /**
     * Displays AuctionNet in its View
     */
    private void displayAuctionNet() {
        // The view is shown and filled only with both permission and selection; otherwise it is
        // hidden.
        boolean isSelected = bookSettingsHelper.isSelectedInBooksSettings("auction_net");
        if (userPermissionHelper.userCanViewAuctionNet() && isSelected) {
            ui.getPricingReportView(R.id.pricing_report_auction_net).setVisibility(View.VISIBLE);
            ui.getPricingReportView(R.id.pricing_report_auction_net).setPricingReport(appraisalVehicle, PricingDataSource.AUCTION_NET);
        } else {
            ui.getPricingReportView(R.id.pricing_report_auction_net).setVisibility(View.GONE);
        }
    }

    /**
     * Displays eBay in its View
     */
    private void displayEbay() {
        // The view is filled when permitted and selected, and visibility is set only in the hide
        // branch.
        boolean isSelected = bookSettingsHelper.isSelectedInBooksSettings("ebay");
        if (userPermissionHelper.userCanViewEbay() && isSelected) {
            ui.getPricingReportView(R.id.pricing_report_ebay).setPricingReport(appraisalVehicle, PricingDataSource.EBAY);
        } else {
            ui.getPricingReportView(R.id.pricing_report_ebay).setVisibility(View.GONE);
        }
    }

    /**
     * Helper method to start the progress indicator for a valuation or pricing report by view id.
     */
    private void startProgressIndicator(int viewId) {
        // Views that do not implement Refreshable are skipped, so any id can be passed without
        // effect.
        View view = ui.getView(viewId);
        if (view instanceof Refreshable) {
            ((Refreshable) view).startProgressIndicator();
        }
    }

    /**
     * Helper method to stop the progress indicator for a valuation or pricing report by view id.
     */
    private void stopProgressIndicator(int viewId) {
        // Same lookup as startProgressIndicator; stopping a view that is not Refreshable does
        // nothing.
        View view = ui.getView(viewId);
        if (view instanceof Refreshable) {
            ((Refreshable) view).stopProgressIndicator();
        }
    }

    /**
     * CONDITION REPORT
     */

    public void getConditionReportPDF() {
        // The loading dialog opens here and is closed by saveAndLaunchPDFActivity, either after
        // saving or on cancel, so the two steps run as a pair.
        loadingDialog.showDialog();
        new GetConditionReportPDFTask() {
            @Override
            protected void onPostExecute(WebServiceResponse result) {
                super.onPostExecute(result);
                saveAndLaunchPDFActivity(result);
            }
        }.call(vehicleEid, false);
    }

    /**
     * Saves the fetched response through SavePDFTask, then opens PDFViewActivity on report.pdf
     * with the pdfTitle chosen in initConditionReport; a failed save shows an error alert instead.
     */
    private void saveAndLaunchPDFActivity(WebServiceResponse saveHistoryReportResponse) {

        new SavePDFTask() {
            @Override
            protected void onPostExecute(Boolean fileSaved) {
                super.onPostExecute(fileSaved);
                loadingDialog.dismissDialog();
                if (fileSaved) {
                    Intent pdfIntent = new Intent(ExchangeBuyVehicleDetailActivity.this, PDFViewActivity.class);
                    pdfIntent.putExtra("pdffile", "report.pdf");
                    pdfIntent.putExtra("title", pdfTitle);
                    startActivity(pdfIntent);
                } else {
                    Alerts.showErrorAlert(getString(R.string.unable_to_view_pdf_file), ExchangeBuyVehicleDetailActivity.this);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Cancel also closes the loading dialog, so it cannot stay on screen after an
                // interrupted save.
                loadingDialog.dismissDialog();
            }
        }.call(saveHistoryReportResponse);
    }


}
