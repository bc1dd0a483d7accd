/*
 * Stores and reads Media rows for Vehicle and AuctionVehicle records through the shared VehicleDB
 * helper, and clears media files from the application data directory. Each database method gets a
 * connection from the connection manager, runs one or more VehicleDB calls, and closes the
 * connection in a finally block, so no connection stays open between calls. Query failures of type
 * IllegalArgumentException are logged and turned into a false, null or empty result instead of
 * being rethrown. Saving a media list first syncs the owning vehicle, then stamps every Media with
 * the vehicle's eid so the collection sync can scope its rows by that eid.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalMediaRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Media Repository Sqlite implementation.
 */
public class DbMediaRepository extends DbRepository implements LocalMediaRepository {
    private static final String TAG = "DbMediaRepository";

    /**
     * Singleton manager for this context; it supplies both the VehicleDB helper and the
     * SQLiteDatabase connection each method uses and later closes.
     */
    private VehicleDBConnectionMgr vehicleDBConnectionMgr = null;

    /**
     * Constructor
     */
    public DbMediaRepository() {
        // Uses the application-wide context, so this constructor is only usable once
        // TrueTargetApplication can supply it.
        super(TrueTargetApplication.getContext());
        this.vehicleDBConnectionMgr = VehicleDBConnectionMgr.getInstance((TrueTargetApplication.getContext()));
    }

    public DbMediaRepository(Context context) {
        super(context);
        this.vehicleDBConnectionMgr = VehicleDBConnectionMgr.getInstance(context);
    }

    @Override
    public boolean getMediaList(Vehicle vehicle) {
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();

        try {
            // Loads every Media row whose _vehicle_eid equals the vehicle's eid, ordered by _rank,
            // and replaces the vehicle's media list; returns false only when the query throws
            // IllegalArgumentException, leaving the list unchanged.
            vehicle.setMediaList(vehicleDB.find(db, Media.class, "_vehicle_eid = ?", new String[] {vehicle.getEid()}, null, null, "_rank", null));
            return true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getMediaList: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        return false;
    }

    @Override
    public boolean getMediaList(AuctionVehicle vehicle) {
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();

        try {
            // Same query as the Vehicle overload; the two differ only in the parameter type whose
            // list is filled.
            vehicle.setMediaList(vehicleDB.find(db, Media.class, "_vehicle_eid = ?", new String[] {vehicle.getEid()}, null, null, "_rank", null));
            return true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getMediaList: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        return false;
    }

    public List<Media> getLocalMediaToUpload() {
        Log.v(TAG, "getLocalMediaToUpload Start");
        List<Media> mediaList = new ArrayList<Media>();

        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();

        // When no connection is available the method skips both the query and the close call and
        // returns the empty list.
        if (db != null) {
            try {
                // Selects rows with _status 0 across all vehicles, with no ordering.
                mediaList = vehicleDB.find(db, Media.class, "_status = 0");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "getLocalMediaToUpload: " + e);
            } finally {
                vehicleDBConnectionMgr.closeDataBaseConnection();
            }
        }
        Log.v(TAG, "getLocalMediaToUpload End " + mediaList.size());
        return mediaList;
    }

    public List<Media> getLocalMediaToUploadForVehicle(String vehicleId) {
        Log.v(TAG, "getLocalMediaToUpload Start");
        List<Media> mediaList = new ArrayList<Media>();

        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();

        try {
            // A null vehicleId skips the query and yields an empty list, but the connection is
            // still closed in finally.
            if (vehicleId != null) {
                mediaList = vehicleDB.find(db, Media.class, "_status = 0 AND _vehicle_eid = ?", vehicleId);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getLocalMediaToUploadForVehicle: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        Log.v(TAG, "getLocalMediaToUpload End " + mediaList.size());
        return mediaList;
    }

    public Vehicle getMediaVehicle(Media media) {
        Log.v(TAG, "getMediaVehicle Start");
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();

        Vehicle vehicle = null;
        try {
            // Looks up the Vehicle whose _eid matches the media's vehicle eid; null when nothing
            // matches or the query throws.
            vehicle = vehicleDB.get(db, Vehicle.class, "_eid = ?", media.getVehicleEid());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getMediaVehicle: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        Log.v(TAG, "getMediaVehicle End");
        return vehicle;
    }
    
    public AuctionVehicle getMediaAuctionVehicle(Media media) {
        Log.v(TAG, "getMediaAuctionVehicle Start");
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();

        AuctionVehicle vehicle = null;
        try {
            vehicle = vehicleDB.get(db, AuctionVehicle.class, "_eid = ?", media.getVehicleEid());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getMediaAuctionVehicle: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        Log.v(TAG, "getMediaAuctionVehicle End");
        return vehicle;
    }
    
    @Override
    public void saveMediaList(Vehicle vehicle) {
        // Delegates with updateSync true, so a successful call stamps the media sync date with the
        // current time.
        saveMediaList(vehicle, true);
    }

    @Override
    public void saveMediaList(Vehicle vehicle, boolean updateSync) {

        // Null vehicle, null list or empty list does nothing at all: no connection is opened and
        // the media sync date is left as it was.
        if((vehicle != null) && (vehicle.getMediaList() != null) && (vehicle.getMediaList().size() > 0)) {
            VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
            SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();

            try {
                // The vehicle row is synced before its media so the media rows refer to a stored
                // vehicle eid.
                vehicleDB.sync(db, vehicle);
                // Each Media must carry the vehicle's eid before the collection sync, since the
                // sync's where clause selects rows by _vehicle_eid.
                for(Media m : vehicle.getMediaList()){
                    m.setVehicleEid(vehicle.getEid());
                }
                // Scoped to rows of this vehicle that have a non-null _eid, unlike the auction
                // overload, which scopes by _vehicle_eid alone.
                vehicleDB.syncCollection(db, Media.class, vehicle.getMediaList(), "_eid IS NOT NULL AND _vehicle_eid = ?", vehicle.getEid());
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "saveMediaList: " + e);
            } finally {
                vehicleDBConnectionMgr.closeDataBaseConnection();
            }
            // Runs after the connection is closed; with updateSync false the sync date is cleared
            // to null rather than left unchanged.
            vehicle.setMediaSyncDate(updateSync ? new Date() : null);
        }
    }
    
    @Override
    public void saveMediaList(AuctionVehicle vehicle) {
        if((vehicle != null) && (vehicle.getMediaList() != null) && (vehicle.getMediaList().size() > 0)) {
            VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
            SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();

            try {
                vehicleDB.sync(db, vehicle);
                for(Media m : vehicle.getMediaList()){
                    m.setVehicleEid(vehicle.getEid());
                    // Marks every media item as belonging to an auction vehicle before the
                    // collection sync stores it.
                    m.setIsAuctionVehicle(true);
                }
                vehicleDB.syncCollection(db, Media.class, vehicle.getMediaList(), "_vehicle_eid = ?", vehicle.getEid());
                
                // Re-reads the stored media into a fresh AuctionVehicle holding only the eid; that
                // object is not returned, and the nested getMediaList opens and closes its own
                // connection.
                AuctionVehicle saved = new AuctionVehicle();
                saved.setEid(vehicle.getEid());
                this.getMediaList(saved);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "saveMediaList: " + e);
            } finally {
                vehicleDBConnectionMgr.closeDataBaseConnection();
            }
        }
    }

    @Override
    public boolean addMedia(Media media) {
        Log.v(TAG, "addMedia Start");

        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();

        boolean result = false;
        try {
            // Returns true only when save completes without IllegalArgumentException.
            vehicleDB.save(db, media);
            result = true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "addMedia: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }

        Log.v(TAG, "addMedia End");
        return result;
    }

    @Override
    public boolean deleteMedia(Media media) {
        Log.v(TAG, "deleteMedia Start");

        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();

        try {
            Log.v(TAG, "deleteMedia End");
            // Returns whatever VehicleDB.delete reports; the finally block still closes the
            // connection after the return value is computed.
            return vehicleDB.delete(db, media);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "deleteMedia: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        return false;
    }

    @Override
    public boolean updateMedia(Media media) {
        Log.v(TAG, "updateMedia Start");

        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();

        try {
            return vehicleDB.update(db, media);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "updateMedia: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        return false;
    }

    @Override
    public void deleteAllLocalMediaFiles() {
        // The two entries are resolved against the application data directory, giving two
        // directories to empty.
        List<String> cachePathes = Arrays.asList("", "cache");

        for (String cachePath : cachePathes) {
            File mediaDir = new File(TrueTargetApplication.getDataDirectory(), cachePath);
            // listFiles returns null when the path is not a readable directory, so that case is
            // skipped.
            if (mediaDir.exists() && mediaDir.listFiles() != null) {
                // Only direct children are removed; subdirectories are not recursed into,
                // File.delete fails on a non-empty directory, and every delete result is ignored.
                for (File mediaFile : mediaDir.listFiles()) {
                    if(mediaFile.exists()) {
                        mediaFile.delete();
                    }
                }
            }
        }
    }
}
