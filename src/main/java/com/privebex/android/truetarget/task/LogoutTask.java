package com.privebex.android.truetarget.task;

import android.content.Context;
import android.content.pm.ShortcutManager;

import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.ShortcutHelper;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.db.DbMediaRepository;
import com.privebex.android.truetarget.web.WebService;

/**
 * Logs the user out by clearing cookies, preferences, shortcuts, the local
 * vehicle database and local media files. This class performs this work on a
 * background thread.
 */
public class LogoutTask extends BackgroundAsyncTask<Void, Void, Void> {

   /*
    * Constructor
    */
   public LogoutTask() {
      super();
      TAG = LogoutTask.class.getSimpleName();
   }

   /*
    * Method called by caller to start the async task[UI Thread]
    */
   public void call() {
      this.execute();
   }

   /*
    * Perform work on a background thread
    */
   @Override
   protected Void doInBackground(final Void... params) {
      // Cookies and preferences are cleared first, so they stay cleared even if a later step
      // throws.
      WebService.clearCookies();
      Context context = TrueTargetApplication.getContext();
      // apply() writes to disk asynchronously, but the in-memory preferences are empty once it
      // returns.
      new Prefs(context).getPreferences().edit().clear().apply();
      
      DealerHelper dHelper = new DealerHelper(context);
      ShortcutHelper sHelper = new ShortcutHelper(
              (ShortcutManager) context.getSystemService(
                      Context.SHORTCUT_SERVICE),dHelper);
      sHelper.disposeShortcuts();
      VehicleDBConnectionMgr manger = VehicleDBConnectionMgr.getInstance(context);
      manger.getVehicleDB().reset();
      // Only media file deletion is guarded. A failure in shortcut removal or the database reset
      // ends the task before this point.
      try{
    	  DbMediaRepository mediaRepo = new DbMediaRepository(context);
    	  mediaRepo.deleteAllLocalMediaFiles();
      }catch(Exception e){
    	  // failures deleting media files are ignored
      }
      return null;
   }
}
