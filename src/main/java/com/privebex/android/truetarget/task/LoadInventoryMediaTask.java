package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.repository.LocalMediaRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.List;

/**
 * Loads the media list for each given inventory vehicle on a background thread. Nothing is handed
 * back to the caller; the task only makes the repository calls.
 */
public class LoadInventoryMediaTask extends BackgroundAsyncTask<InventoryVehicle, Void, Void> {
   /*
    * Repository used to retrieve data
    */
   private LocalMediaRepository localMediaRepository;

   /*
    * Constructor
    */
   public LoadInventoryMediaTask() {
      super();
      TAG = LoadInventoryMediaTask.class.getSimpleName();
   }

   /*
    * Method called by caller to start the async task[UI Thread]
    */
   @SuppressWarnings("unchecked")
   public void call(final List<InventoryVehicle> inventory) {
      this.execute(inventory.toArray(new InventoryVehicle[0]));
   }

   /*
    * Perform work on a background thread
    */
   @Override
   protected Void doInBackground(final InventoryVehicle... params) {
      Log.v(TAG, "doInBackground");

      // An empty list makes no repository calls. Vehicles are handled one at a time, in list
      // order.
      for (final InventoryVehicle iv : params) {
         getLocalMediaRepository().getMediaList(iv);
      }

      return null;
   }

   /*
    * Returns the repository used to retrieve media data
    */
   protected LocalMediaRepository getLocalMediaRepository() {
      if (localMediaRepository == null) {
         localMediaRepository = Repository.getInstance(LocalMediaRepository.class,
               TrueTargetApplication.getContext());
      }

      return localMediaRepository;
   }
}
