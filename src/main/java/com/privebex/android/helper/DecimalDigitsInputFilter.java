/*
 * Input filter that rebuilds the text an edit would produce and keeps the edit only if all of that
 * text matches the pattern.
 */
package com.privebex.android.helper;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Rejects an edit that would leave more than the given number of digits after the decimal point,
 * e.g. with 2, "12.34" is accepted and "12.345" is not.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final Pattern pattern;

    public DecimalDigitsInputFilter(int digitsAfterDecimal) {
        // With 2 this is [0-9]*(\.[0-9]{0,2})?, and matches() needs the whole text to fit, so
        // empty text and a bare "." pass while signs never do.
        pattern = Pattern.compile("[0-9]*(\\.[0-9]{0," + digitsAfterDecimal + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {
        // The text before dStart, then the inserted slice, then the text after dEnd; e.g. typing
        // "5" at the end of "12.34" yields "12.345".
        String result = dest.subSequence(0, dStart).toString() + source.subSequence(start, end)
                + dest.subSequence(dEnd, dest.length());
        // Null keeps the edit; an empty string drops it.
        return pattern.matcher(result).matches() ? null : "";
    }
}
