/*
 * Keeps the app's User record in the local vehicle database. Each method opens a connection
 * through the singleton connection manager, runs one query or sync, logs IllegalArgumentException
 * and closes the connection in finally. getUser treats the first stored row as the current user,
 * and saveUser with null removes every User row.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.truetarget.domain.User;

import java.util.List;

public class LocalUserRepository extends DbRepository {
	private static final String TAG = "LocalUserRepository";
	private VehicleDBConnectionMgr vehicleDBConnectionMgr = null;		
	
	public LocalUserRepository(Context context) {
		super(context);
		
		vehicleDBConnectionMgr = VehicleDBConnectionMgr.getInstance(context);
	}

	public User getUser() {
		
		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();
		User user = null;

		try {
			// A null selection reads every User row and only the first is kept; a null or empty
			// result leaves user null.
			List<User> users = vdb.find(db, User.class, null);
			if (users != null && !users.isEmpty()) {
				user = users.get(0);
			}

		} catch (IllegalArgumentException e) {
			Log.e(TAG, "getUser: " + e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}

		return user;
	}

	public User getUserByUsername(String username) {

		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();

		try {
			// Returning inside try still runs the finally block, so the connection is closed
			// before the caller gets the user. The trailing null is reached only after an
			// exception.
			return vdb.findFirst(db, User.class, "_username = ?", username);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "getUserByUsername: " + e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}
		return null;
	}
	
	public void saveUser(User user) {
		
		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();
		
		try {
			// Null clears the table rather than being ignored, which is how the stored user is
			// removed.
			if (user != null) {
				vdb.sync(db, user);	
			} else {
				vdb.deleteAllRows(db, User.class);
			}
			
		} catch (IllegalArgumentException e) {			
			Log.e(TAG, "saveUser: " + e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}
	}
	
}
