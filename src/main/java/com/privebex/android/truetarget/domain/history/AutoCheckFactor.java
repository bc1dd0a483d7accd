/*
 * One AutoCheck report line: an integer type picks an icon name, and the text holds the wording.
 */
package com.privebex.android.truetarget.domain.history;

public class AutoCheckFactor extends HistoryReportItem {
    public static final int NEUTRAL = 0;
    /**
     * POSITIVE is 2 and NEGATIVE is 1, so the three types are 0, 1 and 2. getIcon compares them as
     * single values, not as combined bits.
     */
    public static final int POSITIVE = 1 << 1;
    public static final int NEGATIVE = 1;
    private int type;
    private String text;

    public AutoCheckFactor() {
        type = NEUTRAL;
        text = "";
    }

    public AutoCheckFactor(int type, String text) {
        this.type = type;
        this.text = text;
    }

    @Override
    public String getIcon() {
        switch (type) {
            case NEUTRAL:
                return "auto_check_neutral_icon";
            case POSITIVE:
                return "auto_check_positive_icon";
            case NEGATIVE:
                return "auto_check_negative_icon";
            // Any unknown type shows the neutral icon.
            default:
                return "auto_check_neutral_icon";
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
