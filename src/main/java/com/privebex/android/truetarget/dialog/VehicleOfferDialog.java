/*
 * Shows a numeric entry dialog for one offer type, prefilled with the initial value and with its
 * text selected. The soft keyboard is forced open. Save parses the text to an int. For a price
 * rank above the manager's comparables count, Save shows an error and tints the field, and the
 * dialog stays open. Otherwise the dialog is dismissed and the listener receives the offer type
 * and the value. Cancel only dismisses.
 */
package com.privebex.android.truetarget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.manager.OfferValuesManager;
import com.privebex.android.widget.values.offerModule.OfferValuesViewNew;

import java.util.Objects;

/**
 * Dialog is for entering the vehicle offer value for each VEHICLE_OFFER_TYPE.
 */
public class VehicleOfferDialog {

    /**
     * Caps input at six characters, so at most 999999 can be typed.
     */
    private static final int MAX_NUMBER_LEN = 6;

    /**
     * Method to show the Dialog.
     *
     * @param context Context
     * @param dialogTitle Dialog Title
     * @param initialValue Value to populate in the dialog input field
     * @param indicator        Type of offer
     * @param clickListener On Okay button click action listener
     * @param offerValuesManager Source of the price rank comparables count
     * @return Dialog
     */
    public static Dialog show(final Context context, String dialogTitle,
                              String initialValue, final OfferValuesViewNew.VEHICLE_OFFER_TYPE indicator, final IAlertDialogClickListener clickListener,
                              OfferValuesManager offerValuesManager) {

        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.number_entry_dialog);
        dialog.setTitle(dialogTitle);

        TextView titleView = dialog.findViewById(R.id.title);
        final EditText valueEditText = dialog.findViewById(R.id.number_entry_dialog_value);
        Button saveButton = dialog.findViewById(R.id.save);
        Button cancelButton = dialog.findViewById(R.id.cancel);
        final TextView errorText = dialog.findViewById(R.id.error_text);

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(dialogTitle);

        // The filter limits only length; the layout decides which characters the field accepts.
        valueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NUMBER_LEN)});
        // Appending rather than setting the text leaves the cursor after the initial value.
        valueEditText.append(initialValue);
        valueEditText.requestFocus();

        // requireNonNull fails with NullPointerException if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow())
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Selecting all makes the first keystroke replace the prefilled value.
        valueEditText.selectAll();

        cancelButton.setOnClickListener(view -> dialog.dismiss());

        saveButton.setOnClickListener(view -> {
            int value = Utils.convertStringToNonNullInteger(valueEditText.getText().toString());
            // Only PRICE_RANK is range-checked. With 12 comparables, 13 is rejected and 12 is
            // accepted.
            if (indicator == OfferValuesViewNew.VEHICLE_OFFER_TYPE.PRICE_RANK && value > offerValuesManager.getPriceRankComparablesCount()) {
                errorText.setVisibility(View.VISIBLE);
                // The error tint stays on the field after a later valid entry, but that entry
                // dismisses the dialog.
                valueEditText.setBackgroundTintList(ColorStateList.valueOf(context.getColor(R.color.appraisal_price_rank_error)));
                errorText.setText(context.getString(R.string.price_rank_error_message));
            } else {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closed.
                dialog.dismiss();
                clickListener.onDialogPositiveClick(indicator, value);
            }
        });

        dialog.show();
        return dialog;
    }

}
