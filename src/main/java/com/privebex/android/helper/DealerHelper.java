/*
 * Reads the signed-in user's dealers from the local dealer repository and tracks which dealer is
 * selected for new appraisals. The selected eid and its Master View flag live in static fields
 * shared by every instance, loaded lazily from per-user SharedPreferences and written back on each
 * change. A dealer change runs in order: initDealerSelection builds the dealer names and the
 * disabled names, then launches ListSelectionActivity for a result. onActivityResult then passes
 * the chosen name to saveDealerSelection, which maps it back to an eid, adds it to the
 * comma-separated sync list if it is missing, stores it and refreshes the header text. Most other
 * methods resolve a dealer through getDealer and answer feature or permission questions from its
 * fields.
 */
package com.privebex.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privebex.android.truetarget.AddByStyleActivity;
import com.privebex.android.truetarget.AddByVinActivity;
import com.privebex.android.truetarget.AppraisalListActivity;
import com.privebex.android.truetarget.AuctionListActivity;
import com.privebex.android.truetarget.BuySell2Activity;
import com.privebex.android.truetarget.BuySellActivity;
import com.privebex.android.truetarget.BuyerRecommendationsActivity;
import com.privebex.android.truetarget.ExchangeActivity;
import com.privebex.android.truetarget.InventoryActivity;
import com.privebex.android.truetarget.ListSelectionActivity;
import com.privebex.android.truetarget.MainActivity;
import com.privebex.android.truetarget.QuickAddActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.SearchRunListActivity;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.VehicleDetailsEntryActivity;
import com.privebex.android.truetarget.WishListActivity;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.ReorderValuationBookSourcesList;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.repository.db.LocalDealerRepository;
import com.privebex.android.truetarget.web.WebService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DealerHelper {
    private static final String TAG = "DealerHelper";
    /**
     * Request code passed to startActivityForResult in initDealerSelection and checked again in
     * onActivityResult; both sides must use this same value.
     */
    public static final int REQUEST_DEALER_UPDATE = 1001;

    /**
     * Static cache of the selected dealer eid. Null means it has not been read from preferences
     * yet. Once it is filled, only setNewAppraisalDealerSetting changes it.
     */
    private static String s_CurrentDealerSetting;
    /**
     * Recomputed each time s_CurrentDealerSetting is filled or set, by a case-insensitive
     * comparison with s_MasterViewEid.
     */
    private static boolean s_IsMasterView;
    /**
     * Resolved once from a string resource, by the first instance constructed, and then shared by
     * all instances.
     */
    private static String s_MasterViewEid;

    private final TrueTargetApplication app;
    private final Context mContext;
    /**
     * Stays null when no user exists at construction. Every method that reads or writes it
     * therefore needs a user to have been present when this helper was built.
     */
    private SharedPreferences mSettingsPrefs;
    /**
     * Set by the initDealerSelection(Activity, boolean) overload and kept for later calls. It is
     * passed as testPermission to isDealerDisabled, so when true only locked dealers are disabled.
     */
    private boolean isForSlider = false;

    public DealerHelper(Context context) {
        mContext = context;
        app = (TrueTargetApplication) context.getApplicationContext();

        if (app != null && app.getUser_2() != null) {
            // The file name adds the user's eid, so each user on the device keeps a separate
            // settings file.
            mSettingsPrefs = context.getSharedPreferences("SettingsActivity"
                    + app.getUser_2().getEid(), Context.MODE_PRIVATE);
        }

        // Only the first construction resolves the resource; later instances reuse the static
        // value.
        if (s_MasterViewEid == null) {
            s_MasterViewEid = context.getString(R.string.master_view_eid);
        }
    }

    public List<Dealer> getDealers() {
        // A new repository is created on each call, so every caller sees the current stored
        // dealers. With no dealers it returns a fresh empty list instead of querying.
        LocalDealerRepository repo = new LocalDealerRepository(mContext);

        if (repo.hasDealers()) {
            return repo.getDealers();
        } else {
            return new ArrayList<>();
        }
    }

    public List<Dealer> getDealersWithAuctions() {
        // Keeps repository order. A dealer qualifies only if the physical auction feature is on
        // and the dealer is not locked.
        List<Dealer> dealers = getDealers();
        List<Dealer> dealersWithAuctions = new ArrayList<>();
        if (dealers != null && !dealers.isEmpty()) {
            for (Dealer d : dealers) {
                if (d.isPhysicalAuctionFeatureEnabled() && !d.isLocked()) {
                    dealersWithAuctions.add(d);
                }
            }
        }
        return dealersWithAuctions;
    }

    public boolean userBelongsToMultipleDealers() {
        List<Dealer> dealers = getDealers();
        // True as soon as the repository holds at least one dealer.
        return dealers != null && !dealers.isEmpty();
    }

    public boolean isMasterView() {
        return s_IsMasterView;
    }

    public boolean dealerIsBeingSynced(String eid) {
        // The sync setting is a comma-separated eid list. For "a,b" the set is {a, b}, so eid "b"
        // counts as synced and "c" does not. With no dealers the result is false. Whatever the set
        // says, a locked dealer is reported as not synced.
        boolean dealerIsBeingSynced = true;
        List<Dealer> dealerList = getDealers();

        if (dealerList != null && !dealerList.isEmpty()) {
            String settingsSyncDealersKey =
                    "sync.dealers" + app.getUser_2().getEid();
            // Uses the same key that getSyncDealersSetting and setSyncDealersSetting use, falling
            // back to Prefs.DEFAULT_SYNC_DEALERS when nothing is stored.
            String syncDealersSetting =
                    mSettingsPrefs.getString(settingsSyncDealersKey, Prefs.DEFAULT_SYNC_DEALERS);

            if (syncDealersSetting != null) {
                Set<String> syncDealers = new HashSet<>();
                Collections.addAll(syncDealers, syncDealersSetting.split(","));
                dealerIsBeingSynced = syncDealers.contains(eid);
            }
        } else {
            dealerIsBeingSynced = false;
        }

        // getDealer never returns null. An eid missing from the repository yields a blank Dealer,
        // and that lookup may also trigger autoSelectDealer.
        return dealerIsBeingSynced && !getDealer(eid).isLocked();
    }

    // This can be called from whatever context.
    public void autoSelectDealer() {
        // Prefers the user's default dealer when it is in the list and unlocked. For example, if
        // the default is locked it is skipped, and the first unlocked synced dealer is chosen
        // instead.
        String defaultDealerEid = null;

        if (app != null && app.hasUser()) {
            defaultDealerEid = app.getUser_2().getDefaultDealerEid();
        }

        List<Dealer> dealers = getDealers();
        if (defaultDealerEid != null && null != dealers && !dealers.isEmpty()) {
            for (Dealer dealer : dealers) {
                //Skip locked dealers because we want a dealer that will be selected
                if (dealer.isLocked()) {
                    continue;
                }
                String dealerEid = dealer.getEid();

                if (defaultDealerEid.equals(dealerEid)) {
                    setNewAppraisalDealerSetting(dealerEid);
                    return;
                }
            }
        }

        // Reached when there is no user, no default dealer, or the default is missing or locked.
        autoSelectFirstSelectedDealer();
    }

    /**
     * Picks the first unlocked dealer, in repository order, whose eid is in the sync list. If no
     * dealer matches, the current selection is left unchanged.
     */
    public void autoSelectFirstSelectedDealer() {
        List<Dealer> dealers = getDealers();

        if (dealers == null || dealers.isEmpty()) {
            return;
        }

        for (Dealer dealer : dealers) {
            if (dealer.isLocked()) {
                continue;
            }
            String dealerEid = dealer.getEid();

            if (dealerIsBeingSynced(dealerEid)) {
                setNewAppraisalDealerSetting(dealerEid);
                return;
            }
        }
    }

    public Dealer getNewAppraisalDealer() {
        // The cached eid may be "" when nothing was stored, which makes getDealer return a blank
        // Dealer.
        String dealerEid = getNewAppraisalDealerSetting();
        return getDealer(dealerEid);
    }

    /**
     * Looks the eid up in the "_eid" column and never returns null. A stored record with a null
     * eid is logged to Crashlytics in non-debuggable builds and replaced by a blank Dealer;
     * debuggable builds return it as is. An unknown eid equal to the Master View eid yields a
     * synthetic dealer while dealers exist. Any other unknown eid re-runs auto-selection and
     * returns a blank Dealer.
     */
    public Dealer getDealer(String eid) {
        if (eid != null && !eid.isEmpty()) {
            LocalDealerRepository repo = new LocalDealerRepository(mContext);
            Dealer dealer = repo.getDealerByEid(eid, "_eid");
            if (null != dealer) {
                if (dealer.getEid() == null && !app.isDebuggable()) {
                    FirebaseCrashlytics.getInstance().log("Dealer eid is null. Dealer name = " + dealer.getName() +
                            ", Dealer eid = " + dealer.getEid() +
                            ", Environment = " + WebService.URL_HOST);
                    return new Dealer();
                } else {
                    return dealer;
                }
            } else if (mContext != null) {
                // The Master View comparison ignores case, and it applies only when the repository
                // holds at least one dealer.
                if (eid.equalsIgnoreCase(s_MasterViewEid) && repo.hasDealers()) {
                    // Master View
                    dealer = new Dealer();
                    dealer.setName(mContext.getString(R.string.master_view));
                    dealer.setEid(s_MasterViewEid);

                    return dealer;
                }
                // If the dealer has changed or the user is no longer a member of the dealer
                // We need to update the new dealer setting.
                autoSelectDealer();
            }
        }
        // Callers read fields from this blank Dealer without null checks, so null or empty eids
        // also land here.
        return new Dealer();
    }

    public String getDealerEidFromName(String name) {
        // Looks up by the "_name" column and returns the "_eid" column. A null name returns null
        // without touching the repository.
        if (name != null) {
            LocalDealerRepository repo = new LocalDealerRepository(mContext);
            return repo.getDealerEidByName(name, "_name", "_eid");
        }
        return null;
    }

    public String getDealerNameFromEid(String eid) {
        // A stored record with a non-null eid gives its name. Otherwise the Master View eid gives
        // the Master View label, and anything else gives null. Unlike getDealer, this lookup never
        // triggers auto-selection.
        if (eid != null) {
            Dealer dealer = new LocalDealerRepository(mContext).getDealerByEid(eid, "_eid");
            if (null != dealer && dealer.getEid() != null) {
                return dealer.getName();
            } else if (null != mContext && eid.equalsIgnoreCase(mContext.getString(R.string.master_view_eid))) {
                return mContext.getString(R.string.master_view);
            }
        }
        return null;
    }

    public String getNewAppraisalDealerSetting() {
        // Lazy load: preferences are read only while the static cache is null. With no user the
        // key is just "", and a missing entry yields "".
        if (s_CurrentDealerSetting == null) {
            String settingsDealerKey = "";
            if (app != null && app.hasUser()) {
                settingsDealerKey = "appraisals.new_appraisals_dealer" + app.getUser_2().getEid();
            }
            s_CurrentDealerSetting = mSettingsPrefs.getString(settingsDealerKey, "");
            s_IsMasterView = s_CurrentDealerSetting.equalsIgnoreCase(s_MasterViewEid);
        }
        return s_CurrentDealerSetting;
    }

    public void setNewAppraisalDealerSetting(String eid) {
        // A null eid is ignored entirely. The static cache and Master View flag change
        // immediately, while apply() writes the preference asynchronously.
        if (eid != null) {
            s_CurrentDealerSetting = eid;
            s_IsMasterView = eid.equalsIgnoreCase(s_MasterViewEid);

            String settingsDealerKey = "";
            if (app != null && app.hasUser()) {
                settingsDealerKey = "appraisals.new_appraisals_dealer" + app.getUser_2().getEid();
            }

            mSettingsPrefs.edit().putString(settingsDealerKey, eid).apply();
        }
    }

    public String getSyncDealersSetting() {
        // Reads the same per-user "sync.dealers" key that dealerIsBeingSynced reads.
        String settingsDealerKey = null;
        if (app.hasUser()) {
            settingsDealerKey = "sync.dealers" + app.getUser_2().getEid();
        }
        return mSettingsPrefs.getString(settingsDealerKey, Prefs.DEFAULT_SYNC_DEALERS);
    }

    public void setSyncDealersSetting(String eids) {
        // Overwrites the whole list, so callers must pass the complete comma-separated value.
        String settingsDealerKey = null;
        if (app.hasUser()) {
            settingsDealerKey = "sync.dealers" + app.getUser_2().getEid();
        }

        mSettingsPrefs.edit().putString(settingsDealerKey, eids).apply();
    }

    /**
     * A null or empty list returns true. Otherwise it returns false at the first dealer whose eid
     * is in the non-production list.
     */
    public static boolean allAreProductionDealers(List<Dealer> dealers) {
        if (dealers != null) {
            for (Dealer dealer : dealers) {
                if (!isProductionDealer(dealer)) {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean hasAppraisalCentralEnabled() {
        // True if any stored dealer has appraisal central enabled; an empty list gives false.
        List<Dealer> dealers = getDealers();
        if (dealers != null && !dealers.isEmpty()) {
            for (Dealer d : dealers) {
                if (d.isDealerAppraisalCentralEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean showRetailPrice(String dealerEid) {
        // An unknown eid resolves to a blank Dealer, so the result then depends on that object's
        // default one-price flag.
        Dealer d = getDealer(dealerEid);

        return !d.getIsOnePriceRuleEnabled();
    }

    public boolean exchangeBuyListNeedsSync() {
        // Checks the currently selected dealer, which may be a blank or synthetic Dealer.
        Dealer dealer = getNewAppraisalDealer();
        return !dealer.isExchangeBuyListSynced();
    }

    private static boolean isProductionDealer(Dealer dealer) {
        // The list is rebuilt on every call, and contains compares eids exactly, including case.
        List<String> nonProductionDealers = Arrays.asList(
                "CQUj99IZGw0TRHonJ4Lprw",
                "oUffrja295K1RC3fwaAaQA",
                "wuEckRdwUw4RoCiXpA6Cfg",
                "04m25j11WaHrGVl4lBEDaw",
                "QwQJsysUM6s95YwwzU34OQ",
                "fEeuEYjrYHSHMF0TzdhQ+Q",
                "6x2ev20T68e25pdVaAerpA",
                "s2ifQD2KX0yaJ2fzIqpKdg",
                "krz7kesn2VYeQXwjkP4oyg",
                "Z5hC5d9CrGGd7GZuhEsbKQ",
                "F0QCEE2NhJ9iS0KAeTJPeQ",
                "YBYjEGsGABbfzL0Cp1WU8A",
                "IDAyfaRuWTGzb2tvt3UB9A",
                "31L9HnqkylYyR1i2fTJmOg"
        );
        return !nonProductionDealers.contains(dealer.getEid());
    }

    public void initDealerSelection(Activity activity, boolean sliderMenu) {
        // The slider flag stays on this instance and affects every later initDealerSelection call
        // on it.
        this.isForSlider = sliderMenu;
        initDealerSelection(activity, ((TrueTargetApplication) activity.getApplication()).getUser_2());
    }

    /**
     * Returns true when the dealer must appear disabled in the selection list. A locked dealer is
     * always disabled. When testPermission is true nothing else is checked; otherwise the screen
     * type decides. BuySellActivity is also disabled when the user can see the BuySell2 icon, so
     * for a dealer at most one of the two buy/sell screens is enabled.
     */
    public boolean isDealerDisabled(Activity activity, User user, Dealer currentDealer,  boolean testPermission) {
        UserPermissionHelper permissionHelper = new UserPermissionHelper(user, null, currentDealer);
        if(currentDealer.isLocked()) {
            return true;
        }

        if (!testPermission) {
            // Passes the dealer itself, so inventory permission is judged for that dealer rather
            // than for the current selection.
            if (activity instanceof InventoryActivity && !canViewInventoryIcon(activity, currentDealer)) {
                return true;
            } else if (activity instanceof ExchangeActivity && !permissionHelper.userCanViewExchangeIcon()) {
                return true;
            } else if (activity instanceof BuySellActivity && (!permissionHelper.userCanViewBuySellIcon() || permissionHelper.userCanViewBuySell2Icon())) {
                return true;
            } else if (activity instanceof BuySell2Activity && !permissionHelper.userCanViewBuySell2Icon()) {
                return true;
            } else if (activity instanceof BuyerRecommendationsActivity && !permissionHelper.userCanViewBuyerRecommendation(currentDealer)) {
                return true;
            } else if (activity instanceof SearchRunListActivity && !permissionHelper.userCanViewSearchRunList(currentDealer)) {
                return true;
            } else if (activity instanceof WishListActivity && !permissionHelper.userCanViewWishList(currentDealer)) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    public void initDealerSelection(Activity activity, User user) {
        // Dealers with empty names are left out of both lists. Disabled entries are recorded by
        // name, so ListSelectionActivity matches them against the displayed names.
        if (user != null && activity != null && userBelongsToMultipleDealers()) {
            List<Dealer> dealers = getDealers();
            ArrayList<String> disabledItems = new ArrayList<>();
            ArrayList<String> dealerNames = new ArrayList<>();

            for (int i = 0; i < dealers.size(); i++) {
                String dlrName = dealers.get(i).getName();

                if (!TextUtils.isEmpty(dlrName)) {
                    dealerNames.add(dlrName);
                    if(isDealerDisabled(activity, user, dealers.get(i), isForSlider)) {
                        disabledItems.add(dealers.get(i).getName());
                    }
                }
            }

            // Master View is prepended only for more than one dealer, and only from the slider or
            // one of the four listed screens. For example, three dealers opened from MainActivity
            // give ["Master View", A, B, C].
            if ((dealers.size() > 1 && isForSlider)
                    || (dealers.size() > 1 && (activity instanceof MainActivity
                    || activity instanceof InventoryActivity
                    || activity instanceof AppraisalListActivity
                    || activity instanceof AuctionListActivity))) {
                // Master view
                dealerNames.add(0, activity.getString(R.string.master_view));
            }

            Intent intent = new Intent(activity.getApplicationContext(), ListSelectionActivity.class);
            intent.putExtra("EXTRA_ARRAY_VALUES", dealerNames.toArray(new String[0]));
            intent.putExtra("EXTRA_DISABLED_VALUES", disabledItems.toArray(new String[0]));
            intent.putExtra("EXTRA_ENABLE_SLIDER", false);
            String selectedDealerEid = getNewAppraisalDealerSetting();

            // The stored setting falls back to "" rather than null, so this branch runs only if a
            // null value comes back from preferences.
            if (selectedDealerEid == null) {
                autoSelectDealer();
                selectedDealerEid = getNewAppraisalDealer().getEid();
            }

            // Passes the selected dealer's name, not its eid. An eid that resolves to no name
            // sends null.
            intent.putExtra("EXTRA_SELECTED_VALUE",
                    getDealerNameFromEid(selectedDealerEid));
            intent.putExtra("EXTRA_HEADER",
                    mContext.getString(R.string.prompt_select_a_dealer));
            intent.putExtra("title",
                    activity.getString(R.string.dealers));
            
            // The list is empty only when every dealer name is empty. In that case no screen is
            // launched.
            if (!dealerNames.isEmpty()) {
                activity.startActivityForResult(intent, REQUEST_DEALER_UPDATE);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    /**
     * If explicitDealer is null, the permissions of the selected dealer are checked.
     */
    public boolean canViewInventoryIcon(Activity activity, Dealer explicitDealer) {
        // When explicitDealer is null this resolves the current selection, which in Master View is
        // the synthetic Master View dealer.
        User user = ((TrueTargetApplication) activity.getApplication()).getUser_2();
        Dealer selectedDealer = (explicitDealer == null) ? getNewAppraisalDealer() : explicitDealer;
        UserPermissionHelper permissionHelper = new UserPermissionHelper(user, null, selectedDealer);
        final boolean isCanadianDealer = ((TrueTargetApplication) activity.getApplication()).isCanadianDealer();

        // The app-level Canadian flag adds a rule: premier dealers never show inventory, even with
        // the permission.
        if (isCanadianDealer) {
            return permissionHelper.userCanViewInventoryIcon() && !selectedDealer.isPremier();
        } else {
            return permissionHelper.userCanViewInventoryIcon();
        }

    }

    /**
     * Uses the same rule as isDealerDisabled for BuySellActivity: true when some dealer lets the
     * user see buy/sell but not buy/sell2. An empty dealer list gives false.
     */
    public boolean canViewBuySellIconAtLeastOnOneDealer(Activity activity) {
        User user = ((TrueTargetApplication) activity.getApplication()).getUser_2();
        for (Dealer dealer : getDealers()) {
            UserPermissionHelper permissionHelper = new UserPermissionHelper(user, null, dealer);
            if (permissionHelper.userCanViewBuySellIcon() && !permissionHelper.userCanViewBuySell2Icon()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasTransferEnabledOnDealer(Dealer dealer) {
        // Feature keys are matched by exact string, and a null dealer returns false.
        return dealer != null && dealer.hasFeature("transfer");
    }

    public boolean hasAuctionEnabledOnDealer(Dealer dealer) {
        return dealer != null && dealer.hasFeature("privebex_hd");
    }

    public boolean hasFeatureConfigurableAppraisals(String eid) {
        // A null eid returns false without a lookup. Any other unknown eid resolves to a blank
        // Dealer and may re-run auto-selection.
        if (eid == null) {
            return false;
        }
        Dealer dealer = getDealer(eid);
        return dealer.hasFeature("configurable_appraisals");
    }

    public void updateDealerSelection(Activity activity) {
        // Both header views are optional, and each is looked up through its own container. Without
        // dealers, the arrow is made INVISIBLE, so it keeps its layout space.
        if (activity != null) {
            ImageView dealerSelector = activity.findViewById(R.id.dealer_selector_arrow);
            TextView dealerName = null;
            TextView dealerNameSlider = null;
            if (activity.findViewById(R.id.dealerName_header) != null) {
                dealerName = activity.findViewById(R.id.dealerName_header)
                        .findViewById(R.id.dealer_name_display);
            }
            if (activity.findViewById(R.id.dealerName_header_slider) != null) {
                dealerNameSlider = activity.findViewById(R.id.dealerName_header_slider)
                        .findViewById(R.id.dealer_name_display);
            }

            if (userBelongsToMultipleDealers()) {
                if (dealerName != null) {
                    dealerName.setVisibility(View.VISIBLE);
                }
                if (dealerNameSlider != null) {
                    dealerNameSlider.setVisibility(View.VISIBLE);
                }
            } else if (dealerSelector != null) {
                dealerSelector.setVisibility(View.INVISIBLE);
            }

            // An empty stored eid means no selection yet. autoSelectDealer then stores one, and
            // the following getNewAppraisalDealer calls read the updated static cache.
            String newAppraisalDealerEid = getNewAppraisalDealerSetting();
            if (newAppraisalDealerEid == null
                    || newAppraisalDealerEid.isEmpty()
                    || getNewAppraisalDealer() == null) {
                autoSelectDealer();
            }
            if (getNewAppraisalDealer() != null) {
                // getDealerNameFromEid returns null for an eid it cannot resolve, and the header
                // text is then cleared.
                String tempDealerName = getDealerNameFromEid(getNewAppraisalDealer().getEid());
                if (dealerName != null) {
                    Log.d(TAG, "Updating current dealer text");
                    dealerName.setText(tempDealerName);
                }
                if (dealerNameSlider != null) {
                    Log.d(TAG, "Updating current dealer text");
                    dealerNameSlider.setText(tempDealerName);
                }
            }
        }
    }

    /**
     * Call onActivityResult in activity.onActivityResult to save dealer selection when a user changes dealers.
     * Only results for the DealerHelper.REQUEST_DEALER_UPDATE request code are handled.
     *
     * @param activity Activity whose context you want to respond to a result
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The request-code and result checks run before data is read. A non-matching request code
        // or a non-OK result never touches data.
        if (activity != null
                && (requestCode == REQUEST_DEALER_UPDATE
                && Activity.RESULT_OK == resultCode
                && data.getStringExtra("SELECTED_LIST_ITEM") != null)) {
            saveDealerSelection(activity, data.getStringExtra("SELECTED_LIST_ITEM"));
        }
    }

    /**
     * Maps the chosen label back to an eid: the Master View label gives the Master View eid, and
     * any other name is looked up in the repository. A name the repository cannot resolve gives a
     * null eid, which setNewAppraisalDealerSetting ignores. The header text still shows the chosen
     * name.
     */
    public void saveDealerSelection(Activity activity, String dealerName) {
        if (activity != null) {
            String dealerEid;

            if (dealerName.equalsIgnoreCase(activity.getString(R.string.master_view))) {
                dealerEid = s_MasterViewEid;
            } else {
                dealerEid = getDealerEidFromName(dealerName);
            }

            // Master View is never added to the sync list. A real dealer is added only if it is
            // not synced yet, which includes any locked dealer, since dealerIsBeingSynced reports
            // locked dealers as not synced.
            if (null != dealerEid
                    && !dealerEid.equalsIgnoreCase(s_MasterViewEid)
                    && !dealerIsBeingSynced(dealerEid)) {
                String oldSettingsDealers = getSyncDealersSetting();
                // Appends to the stored list: for example "a,b" plus "c" becomes "a,b,c".
                String sync = oldSettingsDealers + "," + dealerEid;

                setSyncDealersSetting(sync);

                // Reset sync timestamps
                Context context = this.mContext;

                // Uses the general Prefs store, not the per-user settings file. All four sync
                // dates are zeroed whenever a dealer joins the sync list.
                Prefs.get(context)
                        .edit()
                        .putLong("appraisals.sync_date", 0)
                        .putLong("appraisals.sync_date_server", 0)
                        .putLong("inventory.sync_date", 0)
                        .putLong("inventory.sync_date_server", 0)
                        .apply();
            }

            // The selection is stored even when the dealer was already synced.
            setNewAppraisalDealerSetting(dealerEid);

            TextView dealerNameTxt = null;
            if (activity.findViewById(R.id.dealerName_header) != null) {
                dealerNameTxt = activity.findViewById(R.id.dealerName_header).findViewById(R.id.dealer_name_display);
                Log.d(TAG, "Setting current dealer text");
                dealerNameTxt.setText(dealerName);
            }
            if (activity.findViewById(R.id.dealerName_header_slider) != null) {
                dealerNameTxt = activity.findViewById(R.id.dealerName_header_slider).findViewById(R.id.dealer_name_display);
                Log.d(TAG, "Setting current dealer text on slider");
                dealerNameTxt.setText(dealerName);
            }
        }
    }

    /**
     * Returns true when the screen may open for the dealer. The inventory check passes null, so it
     * is judged against the current selection. In Master View, the exchange screen, both buy/sell
     * screens and the four add screens are refused regardless of permissions.
     */
    public boolean checkIfDealerHasActivityPermission(Activity activity, User user, Dealer selectedDealer) {
        UserPermissionHelper permissionHelper = new UserPermissionHelper(user, null, selectedDealer);
        if (activity instanceof InventoryActivity && !canViewInventoryIcon(activity, null)) {
            return false;
        } else if (activity instanceof ExchangeActivity && (!permissionHelper.userCanViewExchangeIcon() || isMasterView())) {
            return false;
        } else if (activity instanceof BuySellActivity && (!permissionHelper.userCanViewBuySellIcon() || permissionHelper.userCanViewBuySell2Icon() || isMasterView())) {
            return false;
        } else if (activity instanceof BuySell2Activity && (!permissionHelper.userCanViewBuySell2Icon() || isMasterView())) {
            return false;
        } else if (activity instanceof AddByVinActivity && isMasterView()) {
            return false;
        } else if (activity instanceof QuickAddActivity && isMasterView()) {
            return false;
        } else if (activity instanceof VehicleDetailsEntryActivity && isMasterView()) {
            return false;
        } else if (activity instanceof AddByStyleActivity && isMasterView()) {
            return false;
        } else if (activity instanceof BuyerRecommendationsActivity && !permissionHelper.userCanViewBuyerRecommendation(selectedDealer)) {
            return false;
        } else if (activity instanceof SearchRunListActivity && !permissionHelper.userCanViewSearchRunList(selectedDealer)) {
            return false;
        }

        return true;
    }

    /**
     * With a null argument it returns every eid except Canadian premier ones, joined by commas.
     * Otherwise it removes Canadian premier eids from the given string. For example, "a,b,c" with
     * b premier and Canadian gives "a,c", "a,b" gives "a", and "b" gives "". Matching is by
     * substring, and the country must equal "CAN" exactly.
     */
    public String removeCanadianPremierDealers(String requestedDealerEid) {
        String eid = requestedDealerEid;
        ArrayList<String> selectedDealers;
        if (eid == null) {
            selectedDealers = getSelectedDealerEids();
            eid = TextUtils.join(",", selectedDealers);
        } else {
            for (Dealer dealer : getDealers()) {
                if (null != dealer && null != dealer.getEid()) {
                    if (eid.contains(dealer.getEid())) {//is this dealer part of master view?
                        if (dealer.isPremier() && dealer.getDealerCountry().equals("CAN")) {
                            if (eid.contains(dealer.getEid() + ",")) {
                                eid = eid.replace(dealer.getEid() + ",", "");
                            } else if (eid.contains("," + dealer.getEid())) {
                                eid = eid.replace("," + dealer.getEid(), "");
                            } else {
                                eid = eid.replace(dealer.getEid(), "");
                            }
                        }
                    }
                }
            }
        }
        return eid;
    }

    /**
     * Keeps every non-Canadian dealer and every non-premier Canadian dealer, in repository order.
     * Each dealer needs a non-null country.
     */
    private ArrayList<String> getSelectedDealerEids() {
        ArrayList<String> eids = new ArrayList<>();
        for (Dealer dealer : getDealers()) {
            if (dealer.getDealerCountry().equals("CAN")) {
                if (!dealer.isPremier()) {
                    eids.add(dealer.getEid());
                }
            } else {
                eids.add(dealer.getEid());
            }
        }
        return eids;
    }

    public String getMasterBook(String dealerEid) {
        // An unknown eid resolves to a blank Dealer, so the master book comes from that object.
        Dealer dealer = getDealer(dealerEid);
        return dealer.getMasterBook();
    }

    public boolean isAuctionModeOn() {
        // Reopens the per-user settings file directly instead of using mSettingsPrefs, so a user
        // must exist at call time.
        SharedPreferences settingsPrefs = mContext.getSharedPreferences("SettingsActivity" + app.getUser_2().getEid(), Context.MODE_PRIVATE);
        String mode = "auction.mode" + app.getUser_2().getEid();
        boolean auctionMode;

        // auction mode is off if any dealer has basic inventory (dealers with basic inventory can't access auctions)
        if (!isAnyDealerBasicInventory()) {
            auctionMode = settingsPrefs.getBoolean(mode, false);
        } else {
            auctionMode = false;
        }
        return auctionMode;
    }

    public boolean isCarfaxAutoPurchaseAvailableForDealer(String eid) {
        // A null eid returns false. An unknown eid reads the flag from a blank Dealer.
        if (eid == null) {
            return false;
        }

        Dealer dealer = getDealer(eid);
        return dealer.isAutopurchaseCarfax();
    }

    public boolean isAutoCheckAutoPurchaseAvailableForDealer(String eid) {
        // Same lookup path as the Carfax check: null gives false, and an unknown eid uses a blank
        // Dealer.
        if (eid == null) {
            return false;
        }

        Dealer dealer = getDealer(eid);
        return dealer.isAutoPurchaseAutoCheck();
    }

    public boolean isBasicInventoryEnabledForDealer(String eid) {
        // Judges one dealer. isAnyDealerBasicInventory checks the whole stored list instead.
        if (eid == null) {
            return false;
        }

        Dealer dealer = getDealer(eid);
        return dealer.isBasicInventory();
    }

    public boolean isAnyDealerBasicInventory() {
        // Skips null entries; an empty list gives false.
        for (Dealer dealer : getDealers()) {
            if (dealer != null && dealer.isBasicInventory()) {
                return true;
            }
        }

        return false;
    }

    public boolean isAnyDealerCanadian() {
        for (Dealer dealer : getDealers()) {
            // Compares the country ignoring case, and each non-null dealer must have a non-null
            // country.
            if (dealer != null && dealer.getDealerCountry().equalsIgnoreCase("CAN")) {
                return true;
            }
        }

        return false;
    }

    public boolean isNewCarfaxIntegrationEnabled() {
        // A Master View selection is not a stored dealer record, so the flag is read from the
        // user's default dealer instead. With no default dealer the result is false.
        if (isMasterView()) {
            String dealerEid = app.getUser_2().getDefaultDealerEid();
            if (dealerEid != null) {
                Dealer dealer = getDealer(dealerEid);
                if (dealer != null) {
                    return dealer.isCarfaxNewIntegrationEnabled();
                }
            }
        } else {
            Dealer dealer = getNewAppraisalDealer();
            if (dealer != null) {
                return dealer.isCarfaxNewIntegrationEnabled();
            }
        }
        return false;
    }

    public ReorderValuationBookSourcesList.DealerCountry getDealerCountry() {
        // Decided by the app-level Canadian flag, not by the stored dealers; isAnyDealerCanadian
        // checks those separately.
        return app.isCanadianDealer()
                ? ReorderValuationBookSourcesList.DealerCountry.DEALER_COUNTRY_CANADA
                : ReorderValuationBookSourcesList.DealerCountry.DEALER_COUNTRY_USA;
    }
}
