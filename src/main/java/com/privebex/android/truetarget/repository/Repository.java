/*
 * Maps repository interface types to the concrete classes behind them and builds instances on
 * request. A static table, filled once when the class initializes, pairs each supported type with
 * a database-backed class, a web-backed class, or itself for the concrete Local classes.
 * getInstance looks up the requested type and then reflectively calls that class's public
 * constructor taking a single Context, so every mapped class needs one. Each call creates a new
 * object; nothing here is cached or pooled.
 */
package com.privebex.android.truetarget.repository;

import android.content.Context;

import com.privebex.android.truetarget.repository.db.DbACVTrackerRepository;
import com.privebex.android.truetarget.repository.db.DbAppraisalCentralRepository;
import com.privebex.android.truetarget.repository.db.DbBookConfigurationRepository;
import com.privebex.android.truetarget.repository.db.DbBuySellRepository;
import com.privebex.android.truetarget.repository.db.DbCarfaxRepository;
import com.privebex.android.truetarget.repository.db.DbExchangeRepository;
import com.privebex.android.truetarget.repository.db.DbHistoryReportRepository;
import com.privebex.android.truetarget.repository.db.DbIIMRepository;
import com.privebex.android.truetarget.repository.db.DbLocationRepository;
import com.privebex.android.truetarget.repository.db.DbMediaRepository;
import com.privebex.android.truetarget.repository.db.DbOptionsRepository;
import com.privebex.android.truetarget.repository.db.DbOriginalDataSourceRepository;
import com.privebex.android.truetarget.repository.db.DbPricingReportRepository;
import com.privebex.android.truetarget.repository.db.DbStyleRepository;
import com.privebex.android.truetarget.repository.db.DbVehicleGenericColorRepository;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.repository.db.LocalContactRepository;
import com.privebex.android.truetarget.repository.db.LocalDealerRepository;
import com.privebex.android.truetarget.repository.db.LocalUserRepository;
import com.privebex.android.truetarget.repository.db.LocalValuationRepository;
import com.privebex.android.truetarget.repository.web.RemoteValuationRepository;
import com.privebex.android.truetarget.repository.web.WebACVTrackerRepository;
import com.privebex.android.truetarget.repository.web.WebAppraisalCentralRepository;
import com.privebex.android.truetarget.repository.web.WebAutoInkRepository;
import com.privebex.android.truetarget.repository.web.WebBookConfigurationRepository;
import com.privebex.android.truetarget.repository.web.WebBuySellRepository;
import com.privebex.android.truetarget.repository.web.WebCarfaxRepository;
import com.privebex.android.truetarget.repository.web.WebExchangeRepository;
import com.privebex.android.truetarget.repository.web.WebHistoryReportRepository;
import com.privebex.android.truetarget.repository.web.WebIIMRepository;
import com.privebex.android.truetarget.repository.web.WebLocationRepository;
import com.privebex.android.truetarget.repository.web.WebMediaRepository;
import com.privebex.android.truetarget.repository.web.WebOptionsRepository;
import com.privebex.android.truetarget.repository.web.WebOriginalDataSourceRepository;
import com.privebex.android.truetarget.repository.web.WebPricingReportRepository;
import com.privebex.android.truetarget.repository.web.WebStyleRepository;
import com.privebex.android.truetarget.repository.web.WebUserRepository;
import com.privebex.android.truetarget.repository.web.WebVehicleGenericColorRepository;
import com.privebex.android.truetarget.repository.web.WebVehicleRepository;
import com.privebex.android.truetarget.repository.web.WebZipValidationRepository;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class Repository {

    /**
     * Keyed by the exact Class passed to getInstance. Lookup uses Class equality, so it misses a
     * sub- or super-interface of a registered key, and an implementation class not registered as
     * its own key. The field is private and written only in the static block, so after class
     * initialization it is only read.
     */
    private static Map<Class<?>, Class<?>> implementations = new HashMap<Class<?>, Class<?>>();

    static {
        //Local implementations
        implementations.put(LocalContactRepository.class, LocalContactRepository.class);
        // Concrete Local classes are registered as their own keys. For example,
        // getInstance(LocalDealerRepository.class, context) builds a LocalDealerRepository
        // directly.
        implementations.put(LocalDealerRepository.class, LocalDealerRepository.class);
        implementations.put(LocalUserRepository.class, LocalUserRepository.class);
        // Book valuation uses LocalValuationRepository rather than a Db-prefixed class as its
        // local implementation.
        implementations.put(LocalBookValuationRepository.class, LocalValuationRepository.class);
        implementations.put(LocalHistoryReportRepository.class, DbHistoryReportRepository.class);
        implementations.put(LocalACVTrackerRepository.class, DbACVTrackerRepository.class);
        implementations.put(LocalMediaRepository.class, DbMediaRepository.class);
        implementations.put(LocalOptionsRepository.class, DbOptionsRepository.class);
        implementations.put(LocalPricingReportRepository.class, DbPricingReportRepository.class);
        implementations.put(LocalVehicleRepository.class, DbVehicleRepository.class);
        // The base StyleRepository key, not a Local subtype, maps to the database class, while
        // RemoteStyleRepository maps to the web class. Requesting StyleRepository.class therefore
        // yields the local implementation.
        implementations.put(StyleRepository.class, DbStyleRepository.class);
        implementations.put(LocalBuySellRepository.class, DbBuySellRepository.class);
        implementations.put(LocalAppraisalCentralRepository.class, DbAppraisalCentralRepository.class);
        implementations.put(LocalExchangeRepository.class, DbExchangeRepository.class);
        implementations.put(LocalVehicleGenericColorRepository.class, DbVehicleGenericColorRepository.class);
        implementations.put(LocalOriginalDataSourceRepository.class, DbOriginalDataSourceRepository.class);
        implementations.put(LocalBookConfigurationRepository.class, DbBookConfigurationRepository.class);

        //Remote implementations
        implementations.put(RemoteBookValuationRepository.class, RemoteValuationRepository.class);
        implementations.put(RemoteHistoryReportRepository.class, WebHistoryReportRepository.class);
        implementations.put(RemoteACVTrackerRepository.class, WebACVTrackerRepository.class);
        implementations.put(RemoteMediaRepository.class, WebMediaRepository.class);
        implementations.put(RemoteOptionsRepository.class, WebOptionsRepository.class);
        implementations.put(RemotePricingReportRepository.class, WebPricingReportRepository.class);
        implementations.put(RemoteVehicleRepository.class, WebVehicleRepository.class);
        // UserRepository is registered under its base interface and resolves to the web class. The
        // only local user entry is the concrete LocalUserRepository key.
        implementations.put(UserRepository.class, WebUserRepository.class);
        // AutoInk and zip validation have only web entries and no local key, so they always
        // resolve to their web classes.
        implementations.put(RemoteAutoInkRepository.class, WebAutoInkRepository.class);
        implementations.put(RemoteBuySellRepository.class, WebBuySellRepository.class);
        implementations.put(RemoteStyleRepository.class, WebStyleRepository.class);
        implementations.put(RemoteAppraisalCentralRepository.class, WebAppraisalCentralRepository.class);
        implementations.put(RemoteExchangeRepository.class, WebExchangeRepository.class);
        implementations.put(RemoteVehicleGenericColorRepository.class, WebVehicleGenericColorRepository.class);
        implementations.put(RemoteZipValidationRepository.class, WebZipValidationRepository.class);
        implementations.put(RemoteOriginalDataSourceRepository.class, WebOriginalDataSourceRepository.class);
        implementations.put(RemoteBookConfigurationRepository.class, WebBookConfigurationRepository.class);
        implementations.put(RemoteLocationRepository.class, WebLocationRepository.class);
        // Location, IIM and Carfax register remote and local keys side by side, each pointing to
        // its own class.
        implementations.put(LocalLocationRepository.class, DbLocationRepository.class);
        implementations.put(RemoteIIMRepository.class, WebIIMRepository.class);
        implementations.put(LocalIIMRepository.class, DbIIMRepository.class);
        implementations.put(RemoteCarfaxRepository.class, WebCarfaxRepository.class);
        implementations.put(LocalCarfaxRepository.class, DbCarfaxRepository.class);
    }

    /**
     * Builds a new repository for classType. A type with no entry throws IllegalArgumentException.
     * For example, RemoteMediaRepository.class yields a WebMediaRepository, while
     * MediaRepository.class throws because only its subinterfaces are registered. A null classType
     * gets past the lookup, since HashMap allows a null key and returns null, and then fails with
     * NullPointerException at getName. The cast to T is unchecked, so a type mismatch would
     * surface as ClassCastException at the caller's assignment, outside this try block.
     */
    public static <T> T getInstance(Class<T> classType, Context context) {

        Class<?> assignedRepoClass = implementations.get(classType);
        if (assignedRepoClass == null) {
            throw new IllegalArgumentException("Unsupported type[" + classType.getName() + "]");
        }

        try {

            // getConstructor finds only a public constructor whose single parameter type is
            // exactly Context. Without one it throws NoSuchMethodException, which the catch below
            // converts.
            Constructor<?> ctor = assignedRepoClass.getConstructor(Context.class);
            // An exception thrown by the constructor itself arrives wrapped in
            // InvocationTargetException and is also caught below.
            return (T) ctor.newInstance(context);

        } catch (Exception e) {
            // Every Exception from constructor lookup or instantiation becomes a RuntimeException.
            // The message appends the exception's toString directly after the text, and the
            // original exception is passed only as text, not as the cause.
            throw new RuntimeException("Unable to instantiate repository" + e);
        }

    }

}
