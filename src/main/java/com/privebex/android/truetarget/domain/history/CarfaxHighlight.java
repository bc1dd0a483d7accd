/*
 * One Carfax highlight line. Its flag picks an icon name, from checkmark through alert, and its
 * text is both the shown wording and the string form.
 */
package com.privebex.android.truetarget.domain.history;

import java.io.Serializable;

public class CarfaxHighlight extends HistoryReportItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int DEFAULT = 0;
    public static final int CHECKMARK = 1;
    public static final int FYI = 2;
    public static final int CAUTION = 3;
    public static final int ALERT = 4;

    private int flag;
    private String text;

    @Override
    public String getIcon() {
        switch (flag) {
            case CHECKMARK:
                return "carfax_checkmark_icon";
            case FYI:
                return "carfax_fyi_icon";
            case CAUTION:
                return "carfax_caution_icon";
            case ALERT:
                return "carfax_alert_icon";
            // DEFAULT and any unknown flag both give the default icon.
            default:
                return "carfax_default_icon";
        }
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Returns the bare text, which stays null until setText is called.
        return text;
    }
}
