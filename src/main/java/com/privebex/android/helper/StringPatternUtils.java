/*
 * Regular-expression checks for VIN fragments, stock numbers, integers and five-digit ZIP codes;
 * each uses matches, so the whole string must fit, not just a prefix.
 */
package com.privebex.android.helper;

import java.util.regex.Pattern;

public class StringPatternUtils {
    /**
     * Accepts one to seventeen allowed characters in either case, with surrounding whitespace, so
     * " 1hgcm " passes.
     */
    public static final Pattern VIN_PARTIAL_PATTERN = Pattern.compile("\\s*[1234567890WERTYUPASDFGHJKLZXCVBNM]{1,17}\\s*", Pattern.CASE_INSENSITIVE);
    /**
     * Uppercase only: "AB-12" passes and "ab-12" fails.
     */
    private static final Pattern STOCK_NUM_PATTERN = Pattern.compile("^[0-9A-Z-]+");
    private static final Pattern INTEGER_NUM_PATTERN = Pattern.compile("^[0-9]+");
    private static final Pattern INTEGER_SIGNED_NUM_PATTERN = Pattern.compile("^[-+]?[0-9]+");

    public static boolean isPartialVinValid(String vin) {
        return VIN_PARTIAL_PATTERN.matcher(vin).matches();
    }

    public static boolean isVinPartial(String vin) {
        return vin.contains("_");
    }

    public static boolean isStockValid(String stock) { return STOCK_NUM_PATTERN.matcher(stock).matches(); }

    public static boolean isIntNumberValid(String number) { return INTEGER_NUM_PATTERN.matcher(number).matches(); }

    public static boolean isIntSignNumberValid(String number) { return INTEGER_SIGNED_NUM_PATTERN.matcher(number).matches(); }

    public static boolean isZipCodeValid(String value) {
        // "02134" passes, while "2134" and "02134-1" fail.
        return value.length() == 5 && isIntNumberValid(value);
    }
}
