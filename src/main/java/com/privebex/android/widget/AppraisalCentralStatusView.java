/*
 * Shows a vehicle's central appraisal status in a LinearLayout that inflates its own child layout.
 * Each call to setVehicle or showCentralAppraisalState first hides every status element. A switch
 * on the appraisal's state then turns on only what that state needs: an icon with a label, a
 * colored state bar, an updated note or a send-request button. Whether the whole view shows also
 * depends on that state.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.CentralAppraisal;
import com.privebex.android.truetarget.domain.CentralAppraisalState;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class AppraisalCentralStatusView extends LinearLayout
{
    /////////////////////////////
    // -- private variables -- //
    /////////////////////////////

    private Context   context;
    /**
     * Looks up the inflated children by id; it is created in init after the layout is inflated.
     */
    private ViewHolder ui;


    /////////////////////////////
    // -- public interfaces -- //
    /////////////////////////////

    public AppraisalCentralStatusView( Context context )
    {
        super( context );
        init( context, null );
    }

    public AppraisalCentralStatusView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init( context, attrs );
    }

    public AppraisalCentralStatusView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        init( context, attrs );
    }

    /**
     * Sets the vehicle
     * @param vehicle
     */
    public void setVehicle( AppraisalVehicle vehicle )
    {
        showCentralAppraisalState( vehicle );
    }


    ///////////////////////////////
    // -- private interfaces -- //
    ///////////////////////////////

    private void init( Context context, AttributeSet attrs )
    {

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Passing this with attachToRoot true adds the layout's children directly under this view.
        // This must happen before the ViewHolder is made so its id lookups find them.
        inflater.inflate( R.layout.layout_appraisal_central_status, this, true );
        ui = new ViewHolder( this );
    }

    /**
     * The vehicle must be non-null, since its central appraisal is read without a check; when that
     * appraisal is null the method returns without changing any child or the view's own
     * visibility.
     */
    public void showCentralAppraisalState( AppraisalVehicle vehicle )
    {
        //only continue if the vehicle has a central appraisal
        CentralAppraisal appraisal = vehicle.getCentralAppraisal();
        if( appraisal != null )
        {
            // only show the ac state if there is one to show
            if( appraisal.getCentralAppraisalState() != CentralAppraisalState.NONE )
            {
                // This step only turns the view on; for NONE it is skipped and the default branch
                // below hides the view, so NONE ends GONE while READY ends VISIBLE.
                this.setVisibility( VISIBLE );
            }

            // hide everything to start
            // leave in the ambiguous 'state icon plus text' view, we'll switch those up below
            ui.getView( R.id.ac_state_icon_plus_text ).setVisibility( GONE );
            // Resetting all four elements first matters when the view is shown again for another
            // vehicle: otherwise a button or bar from the earlier state would stay visible beside
            // the new one.
            TextView stateBar = ui.getTextView( R.id.appraisalCentralStateBar );
            stateBar.setVisibility( GONE );
            ui.getView( R.id.appraisalCentralUpdatedText ).setVisibility( GONE );
            ui.getView( R.id.appraisal_central_send_request_button ).setVisibility( GONE );

            CentralAppraisalState sourceAppraisalState = appraisal.getCentralAppraisalState();
            // Every enum value without its own case, NONE included, falls to the default branch.
            switch( sourceAppraisalState )
            {
                // ITEMS_MISSING, INELIGIBLE and READY reuse one icon-plus-label group, differing
                // only in the drawable and string they set.
                case ITEMS_MISSING:
                    ui.getView( R.id.ac_state_icon_plus_text ).setVisibility( VISIBLE );
                    ui.getImageView( R.id.ac_state_icon ).setBackgroundDrawable( getResources().getDrawable( R.drawable.incomplete ) );
                    ui.getTextView( R.id.appraisalCentralState ).setText( R.string.ac_incomplete );
                    break;
                case INELIGIBLE:
                    ui.getView( R.id.ac_state_icon_plus_text ).setVisibility( VISIBLE );
                    ui.getImageView( R.id.ac_state_icon ).setBackgroundDrawable( getResources().getDrawable( R.drawable.ineligible ) );
                    ui.getTextView( R.id.appraisalCentralState ).setText( R.string.ac_ineligible );
                    break;
                case READY:
                    ui.getView( R.id.ac_state_icon_plus_text ).setVisibility( VISIBLE );
                    ui.getImageView( R.id.ac_state_icon ).setBackgroundDrawable( getResources().getDrawable( R.drawable.check_icon_green ) );
                    ui.getTextView( R.id.appraisalCentralState ).setText( R.string.ac_ready );
                    // READY is the only state that also shows the send-request button, re-applying
                    // its selector background each time.
                    ui.getButton( R.id.appraisal_central_send_request_button ).setVisibility( VISIBLE );
                    ui.getButton( R.id.appraisal_central_send_request_button ).setBackgroundDrawable( getResources().getDrawable( R.drawable.button_bg_selector ) );
                    break;
                case PENDING:
                    // PENDING and IN_PROGRESS use the state bar instead, each with its own color
                    // and label, and show the updated note only when the appraisal reports it was
                    // modified.
                    stateBar.setVisibility( View.VISIBLE );
                    stateBar.setBackgroundColor( getResources().getColor( R.color.appraisal_central_pending_state ) );
                    stateBar.setText( R.string.ac_pending );
                    if( appraisal.isModified() )
                    {
                        ui.getView( R.id.appraisalCentralUpdatedText ).setVisibility( View.VISIBLE );
                    }
                    break;
                case IN_PROGRESS:
                    stateBar.setVisibility( View.VISIBLE );
                    stateBar.setBackgroundColor( getResources().getColor( R.color.appraisal_central_in_progress_state ) );
                    stateBar.setText( R.string.ac_in_progress );
                    if( appraisal.isModified() )
                    {
                        ui.getView( R.id.appraisalCentralUpdatedText ).setVisibility( View.VISIBLE );
                    }
                    break;
                case COMPLETE:
                    stateBar.setVisibility( View.VISIBLE );
                    // COMPLETE shows the state bar either way; an expired appraisal gets the
                    // expired color and label in place of the complete ones.
                    if( appraisal.isExpired() )
                    {
                        stateBar.setBackgroundColor( getResources().getColor( R.color.appraisal_central_expired_indicator ) );
                        stateBar.setText( R.string.ac_expired );
                    }
                    else
                    {
                        stateBar.setBackgroundColor( getResources().getColor( R.color.appraisal_central_complete_state ) );
                        stateBar.setText( R.string.ac_complete );
                    }
                    break;
                default:
                    // Hides the whole view, undoing the VISIBLE set above for any state that
                    // reaches this branch.
                    setVisibility( GONE );
                    break;
            }
        }
    }
}
