/*
 * Reads and writes Contact records in the local vehicle database through the shared connection
 * manager. Each method takes the VehicleDB helper and an SQLiteDatabase connection, runs one
 * lookup or sync, and logs any IllegalArgumentException. The connection is closed in a finally
 * block, so it is released whether the call succeeds or fails. Contacts are read from a web
 * service response under the "contact_object" key and found again by their _eid column.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.truetarget.domain.Contact;
import com.privebex.android.truetarget.web.WebServiceResponse;

public class LocalContactRepository extends DbRepository {
	private static final String TAG = "LocalContactRepository";
	private VehicleDBConnectionMgr vehicleDBConnectionMgr = null;		
	
	public LocalContactRepository(Context context) {
		super(context);
		
		vehicleDBConnectionMgr = VehicleDBConnectionMgr.getInstance(context);
	}
	
	public void saveContact(WebServiceResponse serviceResponse) {

		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();
		
		try {
			// When get returns null the sync is skipped, so nothing is written and no existing row
			// is removed.
			Contact contact = serviceResponse.get("contact_object", Contact.class);
			if (contact != null) {
				vdb.sync(db, contact);
			}
		} catch (IllegalArgumentException e) {			
			Log.e(TAG, "saveContact: " + e);
			
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}		
	}
	
	public Contact getContact(String contactEid) {

		VehicleDB vdb = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase db = vehicleDBConnectionMgr.getDataBaseConnection();		
		
		Contact contact = null;
		
		try {
			// A null contactEid skips the query, and the method returns null without touching the
			// table.
			if (contactEid != null) {
				contact = vdb.findFirst(db, Contact.class, "_eid = ?", contactEid);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "getContact: " + e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}			
		return contact;
	}
	
}
