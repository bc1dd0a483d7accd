/*
 * Turns the server messages from an add-inventory call into one localized error text, putting the
 * VIN or stock number and the vehicle description into the matching resource string.
 */
package com.privebex.android.helper;

import android.content.Context;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.RestfulMessage;

import java.util.List;

public class RestfulMessageFactory {
    public static int DUPLICATE_VIN_ERROR = 1;
    public static int DUPLICATE_STOCK_ERROR = 2;

    public static String getAddInventoryErrorMessage(List<RestfulMessage> messages, Context context, String vin, String stock, String vehicleDesc) {
        // Messages are checked in list order and the first known reason code wins; an empty list
        // or no match falls through to the generic text.
        for(RestfulMessage restfulMessage : messages) {
            if (restfulMessage.getReasonCode() == DUPLICATE_VIN_ERROR) {
                return String.format(context.getString(R.string.vehicle_exists_with_same_vin), vin, vehicleDesc);
            }
            if (restfulMessage.getReasonCode() == DUPLICATE_STOCK_ERROR) {
                return String.format(context.getString(R.string.vehicle_exists_with_same_stock), stock, vehicleDesc);
            }
        }
        return context.getString(R.string.unable_to_create_inventory);
    }
}
