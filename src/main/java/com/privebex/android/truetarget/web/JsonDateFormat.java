/*
 * Formats dates with a date-time pattern and parses either date-time or date-only text, trying the
 * longer pattern first.
 */
package com.privebex.android.truetarget.web;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JsonDateFormat extends DateFormat {
    private static final long serialVersionUID = 1L;

    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        // Output always includes the time, even for values that were parsed from date-only text.
        return DATE_TIME_FORMAT.format(date, toAppendTo, fieldPosition);
    }

    @Override
    public Date parse(String string, ParsePosition position) {
        Date date = null;
        if (string == null)
            return null;
        // A scratch position keeps a failed date-time attempt from changing the caller's position,
        // so the date-only parse starts from the same index. On success, the advanced index is
        // copied back.
        ParsePosition tmpPos = new ParsePosition(position.getIndex());
        date = DATE_TIME_FORMAT.parse(string, tmpPos);
        if (date == null) {
            date = DATE_FORMAT.parse(string, position);
        } else {
            position.setIndex(tmpPos.getIndex());
        }
        return date;
    }

    @Override
    public Object clone() {
        // Each instance has its own formats (a SimpleDateFormat can't parse on two threads at once),
        // so a new instance serves as a clone.
        return new JsonDateFormat();
    }
}
