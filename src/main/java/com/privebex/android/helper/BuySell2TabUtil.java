/*
 * Enum of three tab choices, each pairing a string resource with a numeric id; labels are read
 * from the given Context's resources.
 */
package com.privebex.android.helper;

import android.content.Context;

import com.privebex.android.truetarget.R;

public enum BuySell2TabUtil {
    ALL(R.string.all, 0),
    BUY(R.string.buy, 1),
    SELL(R.string.sell, 2);

    private int resId;
    private int id;

    BuySell2TabUtil(int resId, int id) {
        this.resId = resId;
        this.id = id;
    }

    public String getName(Context context) {
        return context.getResources().getString(this.resId);
    }

    /**
     * Linear search by id: 2 yields the SELL label, while an unknown id such as 5 falls back to
     * the ALL label.
     */
    public static String nameForId(int id, Context context) {
        String name = context.getResources().getString(ALL.resId);
        for (BuySell2TabUtil val : BuySell2TabUtil.values()) {
            if (val.id == id) {
                name = context.getResources().getString(val.resId);
                break;
            }
        }
        return name;
    }

    /**
     * The setters change the shared enum constant, so every user of that constant sees the new
     * value.
     */
    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
