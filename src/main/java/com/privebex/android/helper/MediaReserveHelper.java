/*
 * Hands out server-reserved media ids from a pool held in memory by one process-wide instance and
 * stored in shared preferences. getMediaEids may refill the pool through the web repository before
 * and after taking ids, and any call that changes the pool commits it, so a restart resumes from
 * the stored set.
 */
package com.privebex.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.web.WebMediaRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MediaReserveHelper
{
   private static MediaReserveHelper mediaReserveHelper;

   private Set<String> eidSet;
   private Context mContext;
   private SharedPreferences prefs;
   
   public static MediaReserveHelper getInstance(Context context)
   {
      // The first caller's context is kept for the life of the instance; contexts passed later are
      // ignored.
      if(mediaReserveHelper == null)
         mediaReserveHelper = new MediaReserveHelper(context);
      
      return mediaReserveHelper;
   }

   private MediaReserveHelper(Context context)
   {
      this.mContext = context;
      this.prefs = Prefs.get(context);
      
      // Copied, so removals below act on this set and not on the set object the preferences
      // returned.
      eidSet = new HashSet<String>(prefs.getStringSet(Prefs.RESERVED_MEDIA_EIDS, new HashSet<String>()));
   }

   public ArrayList<String> getMediaEids(int numberNeeded)
   {
      ArrayList<String> reservedEids = new ArrayList<String>();
      
      if(numberNeeded <= 0)
         return reservedEids;

      // Only one refill; if it brings too few ids, the loop stops early and the list is shorter
      // than asked.
      if(eidSet.size() < numberNeeded)
         fetchMoreMediaEids();
      
      // Takes whichever id the set iterates first and inserts it at the front, so the result ends
      // up in reverse order of taking. Removals are stored below, with the refill or on their
      // own.
      while(numberNeeded > 0 && eidSet.size() != 0)
      {
         numberNeeded -= 1;
         reservedEids.add(0, new ArrayList<String>(eidSet).get(0));
         eidSet.remove(reservedEids.get(0));
      }

      // The refill commits the set itself, so only the else branch needs to store the removals.
      if(eidSet.size() < TrueTargetApplication.MEDIA_EID_MINIMUM_THRESHOLD)
         fetchMoreMediaEids();
      else
         prefs.edit().putStringSet(Prefs.RESERVED_MEDIA_EIDS, eidSet).commit();
      
      return reservedEids;
   }
   
   private void fetchMoreMediaEids()
   {
      WebMediaRepository webMediaRepository = new WebMediaRepository(mContext);
      Set<String> newEids = webMediaRepository.reserveNewMediaIDs(TrueTargetApplication.MEDIA_EID_FETCH_AMOUNT);
      
      eidSet.addAll(newEids);
      
      prefs.edit().putStringSet(Prefs.RESERVED_MEDIA_EIDS, eidSet).commit();
   }
}
