package com.privebex.android.truetarget.slider;

import com.privebex.android.truetarget.SlidingMenuListItem;

public class SlidingMenuBuilderConcrete extends SlidingMenuBuilderBase{
  
   /**
    * This overrides the event for when the list item is clicked.
    * 
    * TODO: Catch each item here that you may need to add/create extra action to before calling the base.
    */
   @Override
   public void onListItemClick(SlidingMenuListItem item){
      
      // Hook for extra per-item work; case 1 currently adds nothing, and the base call below
      // always runs afterwards.
      switch (item.Id) {
         case 1: break;
         default:
      }
      
      super.onListItemClick(item);
   }
   
}
