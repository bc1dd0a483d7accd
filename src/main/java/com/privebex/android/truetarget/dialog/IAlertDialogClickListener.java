package com.privebex.android.truetarget.dialog;

import com.privebex.android.widget.values.offerModule.OfferValuesViewNew;

/**
 * Interface to retrieve the action for okay button in a dialog.
 */
public interface IAlertDialogClickListener {

    /**
     * VehicleOfferDialog calls this after dismissing itself, passing the parsed entry.
     */
    void onDialogPositiveClick(final OfferValuesViewNew.VEHICLE_OFFER_TYPE indicator, final int value);
}
