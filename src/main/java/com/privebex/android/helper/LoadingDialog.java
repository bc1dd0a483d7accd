/*
 * Wraps a progress dialog with a fixed "Loading..." message tied to an activity. Show and dismiss
 * both go through display, which does nothing while that activity is finishing and logs errors
 * instead of throwing them.
 */
package com.privebex.android.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public class LoadingDialog
{
    
    private static final String TAG = "LoadingDialog";
    
    private ProgressDialog _loadingDialog; 
    
    public LoadingDialog(Context context){
        this._loadingDialog = new ProgressDialog(context);
        // The cast requires an Activity; any other Context fails here with ClassCastException.
        this._loadingDialog.setOwnerActivity((Activity) context);
        this._loadingDialog.setMessage("Loading...");
    }
    
    public void showDialog(){
        display(true);
    }
    
    public void dismissDialog(){
        display(false);
    }

    private void display(boolean show) {
        try
        {
            if (!_loadingDialog.getOwnerActivity().isFinishing()) {
                if ( show )
                {
                    _loadingDialog.show();
                    // After this, back presses do not close the dialog; dismissDialog does.
                    _loadingDialog.setCancelable(false);
                }
                else
                {
                    _loadingDialog.dismiss();
                }
            }
        }
        catch (IllegalArgumentException ex)
        {
            Log.e( TAG, "IllegalArgumentException: " + ex );
        }
        catch (Exception ex)
        {
            Log.e( TAG, "Exception: " + ex );
        }
    }

}
