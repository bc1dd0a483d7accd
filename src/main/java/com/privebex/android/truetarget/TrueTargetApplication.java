/*
 * Holds process-wide state for the app: a static Context and a main-thread Otto event bus set up
 * in onCreate, Dagger components for the style, media and user databases built on first use, and
 * the signed-in user and current vehicle. The static directory helpers and logout(int) read the
 * static context, so they work only after onCreate has run. The user and current vehicle are kept
 * in fields and reloaded when needed from the local repositories or saved preferences. logout
 * clears the user and sends ACTION_LOGOUT as a local broadcast. The test-mock flags and the
 * component setters let tests swap dependencies and skip logout side effects.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.di.DaggerMediaDbComponent;
import com.privebex.android.di.DaggerStyleDbComponent;
import com.privebex.android.di.DaggerUserDbComponent;
import com.privebex.android.di.MediaDbComponent;
import com.privebex.android.di.MediaDbModule;
import com.privebex.android.di.StyleDbComponent;
import com.privebex.android.di.StyleDbModule;
import com.privebex.android.di.UserDbComponent;
import com.privebex.android.di.UserDbModule;
import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.analytics.Analytics;
import com.privebex.android.truetarget.analytics.CustomFirebaseAnalytics;
import com.privebex.android.truetarget.analytics.LocalAnalytics;
import com.privebex.android.truetarget.domain.AppraisalDisclosureObject;
import com.privebex.android.truetarget.domain.AppraisalTransition;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.notification.NotificationChannelHelper;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.repository.db.LocalDealerRepository;
import com.privebex.android.truetarget.repository.db.LocalUserRepository;
import com.privebex.android.truetarget.web.WebService;
import com.google.firebase.FirebaseApp;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TrueTargetApplication extends MultiDexApplication
{
    /**
     * Static and shared across callers; logout sets it and resetLogoutFlag clears it.
     */
    private static boolean isLoggingOut;

    public static final Integer MEDIA_EID_FETCH_AMOUNT            = 50;
    public static final Integer MEDIA_EID_MINIMUM_THRESHOLD       = 15;

    private static final String DATA_DIR = "Android/data/com.privebex.android.truetarget";
    private static final String MADMIN_KEY = "<MADMIN_KEY>";
    /**
     * Assigned in onCreate from getBaseContext and null before that, so getDataDirectory,
     * getExternalStorageDirectory and getContext fail or return null if called earlier.
     */
    private static       Context context;

    public static final  String ACTION_LOGOUT               = "com.privebex.android.truetarget.LOGOUT";
    public static final  String ACTION_FINISH_LOGOUT        = "com.privebex.android.truetarget.FINISH_LOGOUT";


    public static String           NO_INTERNET_NOTIFICATION = "com.privebex.android.truetarget.task";
    private VehicleDBConnectionMgr vehicleDBConnectionMgr   = null;

    private User     user;
    private Vehicle  currentVehicle;
    private Analytics analytics = null;
    private static Bus eventBus;

    /**
     * When true, attachBaseContext skips super and MultiDex, getUser_2 and isCanadianDealer do not
     * log out, and isCanadianDealer returns isTestMockCanadianDealer.
     */
    private boolean isTestMock              = false;
    private boolean isTestMockCanadianDealer = false;

    /**
     * Lives under internal storage, not external, despite the path. For example, files dir
     * /data/user/0/x/files gives
     * /data/user/0/x/files/Android/data/com.privebex.android.truetarget.
     */
    public static File getDataDirectory()
    {
        return new File(context.getFilesDir().getPath(), DATA_DIR);
    }

    /**
     * Returns the first external files directory, or null when the array is empty; per
     * ContextCompat, an entry can also be null when that storage is unavailable.
     */
    public static File getExternalStorageDirectory()
    {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        return dirs.length > 0 ? dirs[0] : null;
    }

    /**
     * Creates the folder on first use. The File is returned even when mkdirs reports failure, so
     * callers may get a path that does not exist.
     */
    public static File getCacheDirectory()
    {
        File file = new File(getDataDirectory(), "cache");
        if (!file.exists())
            file.mkdirs();
        return file;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        // Only outside test mock is the base context attached and MultiDex installed.
        if (!isTestMock())
        {
            super.attachBaseContext(base);
            MultiDex.install(this);
        }
    }

    /**
     * Builds the component on the first call and reuses it afterwards; a component passed to the
     * setter earlier is returned instead of a new one.
     */
    public StyleDbComponent getStyleDbComponent () {
       if (styleDbComponent == null) {
           styleDbComponent = DaggerStyleDbComponent.builder().styleDbModule(new StyleDbModule(this)).build();
       }
       return styleDbComponent;
    }

    /**
     * Later getter calls return this instance; passing null makes the next getter build a fresh
     * one. The same holds for the media and user setters.
     */
    public void setStyleDbComponent (StyleDbComponent component) {
        styleDbComponent = component;
    }

    private StyleDbComponent               styleDbComponent;

    public MediaDbComponent getMediaDbComponent () {
        if (mediaDbComponent == null) {
            mediaDbComponent = DaggerMediaDbComponent.builder().mediaDbModule(new MediaDbModule(this)).build();
        }
        return mediaDbComponent;
    }

    public void setMediaDbComponent (MediaDbComponent component) {
        mediaDbComponent = component;
    }

    private MediaDbComponent               mediaDbComponent;

    public UserDbComponent getUserDbComponent () {
        if (userDbComponent == null) {
            userDbComponent = DaggerUserDbComponent.builder().userDbModule(new UserDbModule(this)).build();
        }
        return userDbComponent;
    }

    public void setUserDbComponent (UserDbComponent component) {
        userDbComponent = component;
    }

    private UserDbComponent                userDbComponent;

    @Override
    public void onCreate()
    {
        super.onCreate();

        FirebaseApp.initializeApp(this);

        context = getBaseContext();

        if(vehicleDBConnectionMgr != null){
            vehicleDBConnectionMgr.closeDataBaseConnectionOnTermination();
        }

        vehicleDBConnectionMgr = VehicleDBConnectionMgr.getInstance(this);

        File file = getDataDirectory();
        if (!file.exists())
            file.mkdirs();

        eventBus = new Bus(ThreadEnforcer.MAIN);

        // An empty .nomedia file tells the Android media scanner not to index files under the data
        // directory; if creation fails, the error is only logged.
        file = new File(getDataDirectory(), ".nomedia");
        if (!file.exists())
        {
            try
            {
                file.createNewFile();
            }
            catch (IOException e)
            {
                Log.e("TrueTargetApplication", "Unable to create .nomedia file" + e);
            }
        }

        // The camera is probed once here and the result cached, because opening the camera on
        // every query would be costly and can fail while another app holds it.
        deviceHasTorch = isTorchModeSupported();

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(NotificationChannelHelper.getPhotoUploadChannel());
        notificationManager.createNotificationChannel(NotificationChannelHelper.getExchangeChannel());

        /*
         * Enable vector drawable support for older API levels. This is supported in Android 5.0+
         * natively.
         */
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Removes every stored inventory vehicle whose sale-date column is set.
     */
    public void deleteSoldVehiclesFromDatabase() {
       getVehicleDBConnectionMgr().getVehicleDB()
                .deleteWhere(getVehicleDBConnectionMgr().getDataBaseConnection(), InventoryVehicle.class, "_date_sold IS NOT NULL");
    }

    private boolean deviceHasTorch;

    /**
     * Returns false when the camera reports no current flash mode or no supported flash modes;
     * otherwise returns whether torch mode is in the list. The finally block releases the camera
     * on every path, including the early returns.
     */
    private boolean isTorchModeSupported()
    {
        Camera camera = null;
        try
        {
            camera = Camera.open();
            Camera.Parameters cameraParam = camera.getParameters();
            if(cameraParam.getFlashMode() ==null)
                return false;
            else{
                List<String> flashModes = cameraParam.getSupportedFlashModes();
                if(flashModes == null || flashModes.isEmpty())
                    return false;
                else{
                    return flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return true; // Assume torch support when the camera can't be queried
        }
        finally
        {
            if (camera != null)
                camera.release();
        }
    }

    public boolean deviceSupportsTorchMode(){
        return deviceHasTorch;
    }

    public static Context getContext()
    {
        return context;
    }


    /**
     * A non-null user has its dealers and user row saved through the repositories; null only
     * clears the cached field and leaves stored rows in place.
     */
    public void setUser(User user)
    {
        this.user = user;
        if(user!=null){
            Repository.getInstance(LocalDealerRepository.class, this).saveDealers(user.getDealers());
            Repository.getInstance(LocalUserRepository.class, this).saveUser(user);
        }
    }

    public User getUser_2()
    {
        //If the user isn't loaded yet it is read from the db together with its dealers
        return getUser_2(false);
    }
    /**
     * The cached user is returned unless it is null or isForced is true. Example: after
     * setUser(u), getUser_2() returns u without a database read, while getUser_2(true) reads it
     * again. When no user is stored, this logs out outside test mock and returns an empty User,
     * but leaves the field null, so the next call queries again.
     */
    public User getUser_2 (boolean isForced)
    {
        if (user == null || isForced)
        {
            user = getUserDbComponent().getLocalUserRepo().getUser();
              if (user == null)
            {
                if (!isTestMock())
                            logout(null);
                return new User();
            }
            //Loads Dealers to avoid NPE
           LocalDealerRepository dealerRepository = Repository.getInstance(LocalDealerRepository.class, this);
            List<Dealer> dealers = dealerRepository.getDealers();
            user.setDealers(dealers);
        }
        return user;
    }

    /**
     * A user counts as present when any dealers are stored, not when a user row exists.
     */
    public boolean hasUser()
    {
        LocalDealerRepository dealerRepository = Repository.getInstance(LocalDealerRepository.class,this);
        return dealerRepository.hasDealers();
    }

    public VehicleDBConnectionMgr getVehicleDBConnectionMgr()
    {
        return vehicleDBConnectionMgr;
    }

    private boolean initialLoginTaskHasRun = false;

    public boolean initialLoginTaskHasRun(){
        return initialLoginTaskHasRun;
    }

    public void setInitialLoginTaskHasRun(boolean hasRun){
        this.initialLoginTaskHasRun = hasRun;
    }

    /**
     * Opens MAdmin website in default web browser
     *
     * @param context Context
     */
    public void openMAdmin(Activity context)
    {


        // The URL is WebService.URL_HOST followed by "/madmin". startActivity throws
        // ActivityNotFoundException when no app can view it.
        String url = String.format("%s/madmin",WebService.URL_HOST);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    /**
     * Logs out with a message taken from a string resource
     *
     * @param resId string resource of the logout reason
     */
    public void logout(int resId)
    {
        // Resolves the string through the static context, so this works only after onCreate.
        logout(context.getString(resId));
    }

    public void logout(String message)
    {
        // The guard drops logout calls made while one is already in progress. The flag is cleared
        // by resetLogoutFlag just below, and LocalBroadcastManager delivers the broadcast later on
        // the main thread, so the guard covers only the span of this method.
        if (!isLoggingOut)
        {
            isLoggingOut = true;

            user = null;

            Intent i = new Intent(ACTION_LOGOUT);
            // message may be null, as when getUser_2 or isCanadianDealer log out; receivers read
            // it from the "account.reason" extra.
            i.putExtra("account.reason", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);

            // This also resets initialLoginTaskHasRun, so showWebResponseLogs returns false after
            // logout.
            resetLogoutFlag();
        }
    }

    public void resetLogoutFlag()
    {
        setInitialLoginTaskHasRun(false);
        isLoggingOut = false;
    }

    public Vehicle getCurrentVehicle()
    {
        // The vehicle is restored from the eid and type saved by setCurrentVehicle. Example: a
        // saved type that equals AppraisalVehicle.TYPE, ignoring case, looks up an appraisal
        // vehicle; an unknown type leaves the field null.
        if (currentVehicle == null)
        {
            SharedPreferences preferences = Prefs.get(this);
            String type = preferences.getString("global.vehicle.type","");
            String eid = preferences.getString("global.vehicle.eid","");

            if (!type.equals("") && !eid.equals(""))
            {
                LocalVehicleRepository vehicleRepository = new DbVehicleRepository(this);
                if(type.equalsIgnoreCase(AppraisalVehicle.TYPE)){
                    currentVehicle = vehicleRepository.getAppraisalVehicleByEid(eid);
                }else if(type.equalsIgnoreCase(InventoryVehicle.TYPE)){
                    currentVehicle = vehicleRepository.getInventoryVehicleByEid(eid);
                }
            }

            if(currentVehicle == null)
            {
                // NEW_TASK is needed because this starts an activity from the Application context;
                // the method still returns null, so callers must handle a null vehicle.
                Intent mainIntent = new Intent(this,MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            }
        }

        return currentVehicle;
    }

    public void setCurrentVehicle(Vehicle currentVehicle)
    {

        this.currentVehicle = currentVehicle;

        // A null vehicle clears only the field; the saved eid and type stay, so a later
        // getCurrentVehicle restores the previous vehicle from preferences.
        if(currentVehicle != null)
        {
            Prefs.get(this).edit().putString("global.vehicle.eid", currentVehicle.getEid()).putString("global.vehicle.type", currentVehicle.getType()).apply();
        }
    }

    private AppraisalTransition transition;

    public void setCurrentTransition(AppraisalTransition transition)
    {
        this.transition = transition;
    }

    public AppraisalTransition getTransition()
    {
        return transition;
    }

    public boolean isInAppraisal()
    {
        return currentVehicle != null && currentVehicle instanceof AppraisalVehicle;
    }

    public boolean isInInventory()
    {
        return currentVehicle != null && currentVehicle instanceof InventoryVehicle;

    }

    public AppraisalVehicle getCurrentAppraisal()
    {

        return isInAppraisal() ? (AppraisalVehicle) currentVehicle : null;
    }

    public InventoryVehicle getCurrentInventory()
    {
        return isInInventory() ? (InventoryVehicle) currentVehicle : null;
    }

    public boolean isCanadianDealer()
    {
        if (isTestMock())
            return isTestMockCanadianDealer();

        DealerHelper dealerHelper = new DealerHelper(this);
        Dealer currentDealer = null;
        boolean defaultResult = false;

        // In master view the result is true only if no dealer has country "USA", ignoring case; an
        // empty dealer list gives true.
        if (dealerHelper.isMasterView())
        {
            defaultResult = true;
            for (Dealer dealer : getUser_2().getDealers())
            {
                if (dealer.getDealerCountry().equalsIgnoreCase("USA"))
                {
                    defaultResult = false;
                    break;
                }
            }
        }
        else
        {
            currentDealer = null;
            // Outside master view the selected dealer decides: country "CAN" gives true. With no
            // stored dealers this logs out outside test mock, and the result is false.
            if (hasUser())
            {
                currentDealer = getUser_2().getCurrentlySelectedDealer();
            }
            else
            {
                if (!isTestMock())
                    logout(null);
            }

            if(currentDealer!=null){
                defaultResult = currentDealer.getDealerCountry().equalsIgnoreCase("CAN");
            } else {
                defaultResult = false;
            }
           }

        return defaultResult;
    }

    public boolean isNetworkConnected()
    {
        // Checks the active network of any type; a missing ConnectivityManager counts as offline.
        ConnectivityManager mgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        if (mgr == null)
        {
            return false;
        }

        NetworkInfo networkInfo = mgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isWifiNetworkConnected()
    {
        // Checks only the Wi-Fi network, regardless of which network is active.
        ConnectivityManager mgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (mgr != null)
        {
            networkInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        return networkInfo != null && networkInfo.isConnected();
    }

    public Analytics getAnalytics()
    {
        // With no analytics set, the production setup is used: Firebase plus local analytics.
        if (analytics == null)
            setAnalyticsToProduction(true);

        return analytics;
    }

    /**
     * Each call replaces the analytics object; the local interface is always added, and the
     * Firebase one only in production.
     */
    public void setAnalyticsToProduction(boolean isProduction)
    {
        Context context = getBaseContext();
        analytics = new Analytics();

        if (isProduction)
            analytics.addInterface(new CustomFirebaseAnalytics(context));

        analytics.addInterface(new LocalAnalytics(context));
    }

    public Bus getEventBus()
    {
        return eventBus;
    }

    public boolean isCanadianVehicle(Vehicle vehicle){
        // The vehicle's own country abbreviation decides when present (e.g. "can" gives true); a
        // null one falls back to the dealer's country.
        if(vehicle.getCountryAbbrev() == null){
            return isCanadianDealer();
        }else{
            return vehicle.getCountryAbbrev().equalsIgnoreCase("CAN");
        }
    }
    private ArrayList<AppraisalDisclosureObject> mvdaDisclosures;

    private List<AppraisalDisclosureObject> page2Disclosures;
    private List<AppraisalDisclosureObject> page2VehicleHistory;

    public void saveMvdaDisclosures(ArrayList<AppraisalDisclosureObject> disclosures){
        mvdaDisclosures = disclosures;
    }

    /**
     * Returns the list stored by saveMvdaDisclosures.
     */
    public ArrayList<AppraisalDisclosureObject> getCanadaDisclosures(){
        return mvdaDisclosures;
    }

    public List<AppraisalDisclosureObject> getPage2Disclosures() {
        return page2Disclosures;
    }

    public void setPage2Disclosures(List<AppraisalDisclosureObject> disclosures) {
        this.page2Disclosures = disclosures;
    }

    public List<AppraisalDisclosureObject> getPage2VehicleHistory() {
        return page2VehicleHistory;
    }

    public void setPage2VehicleHistory(List<AppraisalDisclosureObject> page2VehicleHistory) {
        this.page2VehicleHistory = page2VehicleHistory;
    }


    public boolean isTestMock()
    {
        return isTestMock;
    }

    public void setIsTestMock(boolean isTestMock)
    {
        this.isTestMock = isTestMock;
    }

    public boolean isTestMockCanadianDealer()
    {
        return isTestMockCanadianDealer;
    }

    public void setIsTestMockCanadianDealer( boolean isTestMockCanadianDealer )
    {
        this.isTestMockCanadianDealer = isTestMockCanadianDealer;
    }

    public boolean isDebuggable()
    {
        ApplicationInfo appInfo = getApplicationInfo();

        return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean showWebResponseLogs()
    {
        boolean shouldShow = false;
        //Also need to care about there being enough data, especially when the user logs out
        if (initialLoginTaskHasRun)
        {
            // Both the preferences file and the key end with the user's eid, so each user has a
            // separate setting. Example: eid "42" reads key "show.web_response_log42" from file
            // "SettingsActivity42". The result is also false unless the build is debuggable.
            SharedPreferences pref = TrueTargetApplication.getContext().getSharedPreferences("SettingsActivity" + getUser_2().getEid(), Context.MODE_PRIVATE);
            String key = "show.web_response_log" + getUser_2().getEid();
            shouldShow = isDebuggable() && pref.getBoolean(key, false);
        }
        return shouldShow;
    }

    public Class<?> getLaunchActivity()
    {
        return MainActivity.class;
    }
}
