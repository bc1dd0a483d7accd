/*
 * Holds the key strings, stored values and fallback defaults for one private shared preferences
 * file, and two ways to open that file. Callers pass a key from here to SharedPreferences getters
 * and editors, with a DEFAULT_ constant as the fallback where one fits; the constants hold no
 * state of their own. The constructor keeps one opened instance, while the static get opens the
 * file on each call, and both take the file name from the pref_file string resource.
 */
package com.privebex.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.privebex.android.truetarget.R;

public class Prefs
{
	// reserved.media.eids is a stringSet of the eids reserved from the server
	public static final String RESERVED_MEDIA_EIDS = "reserved.media.eids";
	
	/**
	 * The value repeats the constant name, as do the two alert keys below, so renaming one of
	 * these constants must leave the string itself untouched.
	 */
	public static final String ONE_TIME_HINT_PREFERENCES = "ONE_TIME_HINT_PREFERENCES";
	public static final String APPRAISAL_CENTRAL_INELIGIBLITY_ONE_TIME_ALERT_KEY = "APPRAISAL_CENTRAL_INELIGIBLITY_ONE_TIME_ALERT_KEY";
	public static final String APPRAISAL_CENTRAL_MISSING_ITEMS_ONE_TIME_ALERT_KEY = "APPRAISAL_CENTRAL_MISSING_ITEMS_ONE_TIME_ALERT_KEY";
    /**
     * The key text is what the file stores: changing a string such as "appraisals.sync_date"
     * leaves earlier saved entries unreachable under the new text, while renaming the Java
     * constant alone has no effect on stored data.
     */
    public static final String APPRAISALS_SYNC_DATE = "appraisals.sync_date";
    public static final String APPRAISALS_SYNC_DATE_SERVER = "appraisals.sync_date_server";
    public static final String APPRAISALS_FORCE_SYNC = "appraisals.force_sync";
    public static final String DISPLAY_APPRAISALS_MINE_ONLY = "appraisals.mine_only";
    
    /**
     * Fallback values, not keys: nothing here is written to the file, and each takes effect only
     * where a getter is called with it.
     */
    public static final boolean DEFAULT_APPRAISALS_FORCE_SYNC = false;
    public static final boolean DEFAULT_APPRAISALS_MINE_ONLY = false;
    
    /**
     * Each key must be written and read with one type; SharedPreferences throws ClassCastException
     * when, for example, getBoolean meets a value stored with putString.
     */
    public final static String LAST_UPDATE_PROMPT = "last_update_prompt";
    public final static String USER_MUST_UPDATE = "user_must_update";

    public final static String AUCTION_VEHICLE_SYNC_DATE = "auction.vehicle.sync_date";
    public final static String AUCTION_VEHICLE_SYNC_DATE_SERVER = "auction.vehicle.sync_date_server";
    public final static String AUCTION_VEHICLE_FORCE_SYNC = "auction.vehicles.force_sync";
    public static final boolean DEFAULT_AUCTION_VEHICLES_FORCE_SYNC = false;
    
    public static final String BUY_SELL_SYNC_DATE = "buysell.sync_date";
    public final static String BUY_SELL_SYNCED_DEALERS = "buysell.synced_dealers";
    
    public static final String SYNC_DEALERS = "sync.dealers";
    /**
     * A null fallback makes getString return null for an absent key, so readers must handle null.
     */
    public static final String DEFAULT_SYNC_DEALERS = null;
    
    public static final String INVENTORY_SYNC_DATE = "inventory.sync_date";
    public static final String INVENTORY_SYNC_DATE_SERVER = "inventory.sync_date_server";
    public static final String INVENTORY_SELECTED_FILTER = "inventory.selected_filter";
    public static final String SYNC_UPDATE_INVENTORY = "sync.inventory.update";
    public static final String SYNC_INVENTORY_LAST_DEALERS = "sync.inventory.last_dealers";
    public static final String SELL_COUNT_SYNC_TIMESTAMP = "sell.count.sync.timestamp";
    
    public static final String NEW_APPRAISALS_DEALER = "appraisals.new_appraisals_dealer";
    
    /**
     * Stored values rather than keys; DEFAULT_SYNC_APPRAISAL_TYPE below holds the same "Trade"
     * text, so string comparisons between them match only while both stay identical.
     */
    public static final String PURCHASE_APPRAISAL_TYPE = "Purchase";
    public static final String TRADE_APPRAISAL_TYPE = "Trade";
    
    public static final String SETTINGS_INVENTORY_FILTER = "settings.selected_filter";
    /**
     * Values and labels rather than keys; a stored value matches one of these only by exact text,
     * with spaces and case included.
     */
    public static final String INVENTORY_FILTER_NEW = "New";
    public static final String INVENTORY_FILTER_DEMO = "Demo";
    public static final String INVENTORY_FILTER_USED = "Used";
    public static final String INVENTORY_FILTER_CPO = "Certified Pre-Owned";
    public static final String NEW_AND_USED_INVENTORY = "New & Used Inventory";
    public static final String NEW_INVENTORY = "New Inventory";
    public static final String USED_INVENTORY = "Used Inventory";
    
    public static final String STYLEDB_INITD = "styledb.initd";
    
    public final static String TUTORIAL_PROMPT_V_5_7_7 = "tutorial.prompt.5_7_7";
    
    public static final String ZIPCODE_REGION = "zipcode.region";
    /**
     * Another null fallback: getString yields null until some region has been saved.
     */
    public static final String DEFAULT_ZIPCODE_REGION = null;
    
    /**
     * The text begins with "syn." rather than "sync."; stored entries are found only under this
     * exact spelling, as with the auction vehicle limit below.
     */
    public static final String SYNC_APPRAISALS_AGE_LIMIT = "syn.appraisals_age_limit";
    public static final String DEFAULT_SYNC_APPRAISAL_TYPE = "Trade";
    public static final String SYNC_APPRAISAL_TYPE = "sync.appraisal_type";
    /**
     * An int fallback, suited to getInt; 30 comes back for an absent key when passed there.
     */
    public static final int DEFAULT_SYNC_APPRAISALS_AGE_LIMIT = 30;
    public static final String SYNC_APPRAISALS_LAST_DEALERS = "sync.appraisals.last_dealers";
    
    public static final String SYNC_AUCTION_VEHICLE_AGE_LIMIT = "syn.auction_vehicle_age_limit";
    public static final int DEFAULT_SYNC_AUCTION_VEHICLE_AGE_LIMIT = 30;
    
    public static final String AUTOMATICALLY_ADD_TO_INVENTORY = "automatically.add.to.inventory";

    public final static String SYNC_SELECTED_COUNTRY = "sync.selected_country";

    public static final String CAMERA_FLASH_SELECTION = "camera.flash.selection";
    
    public static final String SCANNER_FLASH_MODE = "scanner.flash.mode";
    
    public final static String GLOBAL_VEHICLE_EID = "global.vehicle.eid";
    
    public final static String GLOBAL_VEHICLE_TYPE = "global.vehicle.type";
    
    /**
     * Account and token entries share the file with display settings, so clearing the file through
     * its editor also removes them.
     */
    public final static String ACCOUNT_USERNAME = "account.username";
    
    public final static String ACCOUNT_PASSWORD= "account.password";
    
    public final static String ACCOUNT_AUTH_STATE = "account.authstate";
    
    public final static String ACCOUNT_BASE_URL = "account.base.url";
    
    public final static String ACCOUNT_END_SESSION_ENDPOINT = "account.end.session.endpoint";
    
    public final static String ACCOUNT_ID_TOKEN = "account.id.token";
    
    public final static String ACCOUNT_ENVIRONMENT = "account.environment";
    
    public final static String ACCOUNT_ID_TOKEN_EXPIRE_TIME = "account.id.token.expire.time";
    
    public final static String ACCOUNT_ID_TOKEN_EXPIRE_INTERVAL = "account.id.token.expire.interval";
    
    public final static String ACCOUNT_REFRESH_TOKEN_IN_PROGRESS = "account.refresh.token.in.progress";
    
    public final static String ACCOUNT_LOGOUT_REASON = "account.reason";

    public final static String PRICE_REPORT = "detail.pricereport";

    /**
     * DEFAULT_PRICE_REPORT and EBAY_PRICE_REPORT are plain values, not keys of their own.
     */
    public final static String DEFAULT_PRICE_REPORT = "Retail";
    
    public final static String EBAY_PRICE_REPORT = "eBay";

    public final static String SHOW_VEHICLE_PERFORMANCE = "show.vehicle_performence";
    
    public static final String AT_CARS_EXPANDED = "at_cars.expanded";
    
    public static final String AUCTION_NET_REGION = "auction_net.region";

    public static final String AUCTION_NET_EXPANDED = "auction_net.expanded";
    
    public static final String DEFAULT_AUCTION_NET_REGION = "Texas";
    
    public static final String BOOKS_SELECTED = "books.selected";

    public static final String BOOKS_ORDER = "books.order";

    public static final String EXCHANGE_APPRAISAL_ID = "exchange.appraisal";

    public static final String EXCHANGE_BUYER_DISTANCE = "exchange.buyer.filters";

    /**
     * Alternative fallback texts that differ only in unit; nothing in this class chooses between
     * them.
     */
    public static final String DEFAULT_BUYER_DISTANCE = "All miles";
	public static final String DEFAULT_CANADIAN_BUYER_DISTANCE = "All kilometers";

    public static final String SYNC_BOOKS = "sync.books";
    public static final String DEFAULT_SYNC_BOOKS = "Display/Order";
    
    public static final String AUCTION_NET_FILTER_BY_REGION = "auction_net.filter_by_region";
    /**
     * A true fallback, so an absent entry reads as enabled when this is passed to getBoolean.
     */
    public static final boolean DEFAULT_AUCTION_NET_FILTER_BY_REGION = true;

    public static final String EXCHANGE_NOTIFICATION_READ = "exchange.notification";
    
    public static final String EXCHANGE_WISHLIST_MATCHES_FILTER = "exchange.wishlist.matches";
    public static final String EXCHANGE_OFFERS_PENDING_FILTER = "exchange.offers.pending.filter";
    public static final String EXCHANGE_COUNTER_OFFERS_FILTER = "exchange.counter.offers.filter";
    public static final String EXCHANGE_OFFERS_REJECTED_FILTER = "exchange.offers.rejected.filter";
    
    public static final boolean DEFAULT_BUY_MATCH_FILTER = false;
    public static final String APPRAISAL_CONSUMER_FILTER = "appraisals.consumer";
    public static final String APPRAISAL_TRADE_FILTER = "appraisals.trade";
    public static final String APPRAISAL_PURCHASE_FILTER = "appraisals.purchase";
    public static final String APPRAISAL_PENDING_FILTER = "appraisals.pending";
    public static final String APPRAISAL_APPRAISED_FILTER = "appraisals.appraised";
    
    public static final String IMAGE_DECLARATION = "IMAGE_DECLARATION";
    

    /**
     * Each default page key and last displayed page key is a separate entry, so storing one never
     * updates the other.
     */
    public static final String NADA_DEFAULT_PAGE = "nada.default_page";
    public static final String NADA_LAST_DISPLAYED_PAGE = "nada.last_displayed_page";
    
    public static final String BLACKBOOK_DEFAULT_PAGE = "blackbook.default_page";
    public static final String BLACKBOOK_LAST_DISPLAYED_PAGE = "blackbook.last_displayed_page";
    
    public static final String CANADIAN_BLACKBOOK_DEFAULT_PAGE = "canadian_blackbook.default_page";
    public static final String CANADIAN_BLACKBOOK_LAST_DISPLAYED_PAGE = "canadian_blackbook.last_displayed_page";
    
    public static final String KBB_DEFAULT_PAGE = "kbb.default_page";
    public static final String KBB_LAST_DISPLAYED_PAGE = "kbb.last_displayed_page";
    
    public static final String GALVES_DEFAULT_PAGE = "galves.default_page";
    public static final String GALVES_LAST_DISPLAYED_PAGE = "galves.last_displayed_page";
    
    public static final String AUCTION_MODE = "auction.mode";

    public static final String SHOW_WEB_RESPONSE_LOG = "show.web_response_log";

    public static final String NO_NETWORK_CONNECTION_ALERT_LAST_DISPLAY = "alerts.no_network_connection_alert_last_display";

    public static final String BOOKS_SETTING_DRAG_DROP_MESSAGE_ENABLED = "books.setting.dragdrop.message";
    
	/**
	 * These status keys share the "appraisals." prefix with the filter keys above, but each full
	 * string differs, so "appraisals.pending" and "appraisals.pending_recommendation" remain
	 * separate entries.
	 */
	public static final String APPRAISAL_READY = "appraisals.ready";
	
    public static final String APPRAISAL_PENDING_RECOMMENDATION = "appraisals.pending_recommendation";

	public static final String APPRAISAL_MISSING_INFORMATION = "appraisals.missing_information";

	public static final String APPRAISAL_COMPLETE = "appraisals.complete";

	public static final String APPRAISAL_IN_PROGRESS = "appraisals.in_progress";

	public static final String APPRAISAL_INELIGIBLE = "appraisals.ineligible";
    
	public static final String SAVE_IMAGES_TO_DEVICE = "save.images_to_device";
    
	public static final String REVIEW_DATA = "REVIEW_DATA";

	public static final String KBB_EXPANDED = "kbb.expanded";

	public static final String GALVES_EXPANDED = "galves.expanded";

	public static final String BLACKBOOK_EXPANDED = "black_book.expanded";

	public static final String NADA_EXPANDED = "nada.expanded";

	public static final String EBAY_EXPANDED = "ebay.expanded";

	public static final String GENERIC_COLORS_SYNC_TIMESTAMP = "generic.colors.sync.timestamp";

	public static final String ORIGINAL_DATA_SOURCE_SYNC_TIMESTAMP = "original.data.source.sync.timestamp";

	public static final String CLEARED_SOLD_VEHICLE = "cleared_sold_vehicle";

	public static final String DOWNLOAD_VEHICLE_PHOTOS = "download.vehicle.photos";
	public static final String SYNC_PHOTOS_ON_WIFI = "sync.photos_web";

	public static final String SYNC_NEW_INVENTORY = "sync.new_inventory";
	public static final String SYNC_USED_INVENTORY = "sync.used_inventory";

	public static final String VIBRATE_WHEN_TAKE_PHOTO = "vibrate.when.take.photo";

	public static final String GALLERY_MESSAGE_ENABLED = "gallery.message";
    
	public static final String DRAG_DROP_MESSAGE_ENABLED = "dragdrop.message";

    public static final String CARFAX_STATE = "CARFAX_STATE";

    public static final String COMPARABLE_SORT_FILTER = "comparable.sort.filter";

    public static final String CARFAX_EXPANDED = "carfax.expanded";

	public static final String CARFAX_AUTH = "CARFAX_AUTH";
    public static final String CARFAX_AUTH_HYBRID = "CARFAX_AUTH_HYBRID";
	public static final String CARFAX_INV_USER = "CARFAX_INV_USER";
    
	/**
	 * A boxed Boolean, unlike the primitive defaults around it; passing it to getBoolean unboxes
	 * it, so it acts the same as false.
	 */
	public static final Boolean DEFAULT_TUTORIAL_VIEWED = false;
    public static final String COUNTER = "COUNTER";

	/**
	 * True fallbacks: absent entries read as enabled when these are passed to getBoolean.
	 */
	public static final boolean DEFAULT_SYNC_USED_INVENTORY = true;
	public static final boolean DEFAULT_SYNC_NEW_INVENTORY = true;

	public static final String SYNC_AUCTION_VEHICLES = "auction.vehicles";
	public static final boolean DEFAULT_SYNC_AUCTION_VEHICLES = true;
	public static final String SYNC_APPRAISALS = "sync.appraisals";
	public static final boolean DEFAULT_SYNC_APPRAISALS = true;

	public static final boolean DEFAULT_GALLERY_MESSAGE_ENABLED = true;
	public static final boolean DEFAULT_DRAG_DROP_MESSAGE_ENABLED = true;

	public static final boolean DEFAULT_SYNC_WIFI_ONLY = true;

	/**
	 * One shared false fallback, not tied to any single key here.
	 */
	public static final boolean DEFAULT_EXPANDED = false;

	public final static boolean DEFAULT_DISPLAY_ADVERTISED_AND_RETAIL_PRICES = false;

	public static final boolean DEFAULT_APPRAISAL_FILTERS = false;

	/**
	 * Opened once in the constructor and returned unchanged by getPreferences.
	 */
	private SharedPreferences preferences;

	public Prefs(Context context)
    {
    	// The file name comes from the pref_file string resource; MODE_PRIVATE confines the file
    	// to this app.
    	this.preferences = context.getSharedPreferences(context.getString(R.string.pref_file), Context.MODE_PRIVATE);
	}

	public SharedPreferences getPreferences()
	{
		return this.preferences;
	}

	/**
	 * Opens the same file and mode as the constructor without keeping an instance; Android returns
	 * one cached SharedPreferences object per file name within a process, so edits made through
	 * either path are seen by both.
	 */
	public static SharedPreferences get(Context context)
	{
		return context.getSharedPreferences(context.getString(R.string.pref_file), Context.MODE_PRIVATE);
	}
}
