/*
 * Formats prices, mileage, distances, dates, VINs, phone numbers and labels for display, and
 * parses a few string forms. The price methods share one currency format with no fraction digits
 * and wrap the text in a coloured span, red for negative amounts. The legacy methods return plain
 * strings and are what the template renderers call. All methods are static, and the only shared
 * mutable state is the currency format.
 */
package com.privebex.android.helper;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.privebex.android.truetarget.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringFormatHelper {
	private final static NumberFormat CURRENCY_FORMAT = NumberFormat.getCurrencyInstance();
	static {
		// Amounts print as whole currency units in the default locale, e.g. 1234 as $1,234 under a
		// US locale.
		CURRENCY_FORMAT.setMaximumFractionDigits(0);
	}

	private static final Pattern WORD_INITIAL_PATTERN = Pattern.compile("\\b([a-zA-Z])");

	/**
	 * Truncates rather than rounds: "12.99" gives "12" and ".5" gives ""; null comes back as null.
	 */
	public static String removeTrailingFraction(String value) {
		if (value!=null && value.contains(".")) {
			return value.substring(0, value.indexOf("."));
		}

		return value;
	}

	
	// #### non deprecated

	public static CharSequence formatPriceWithNAForZero(int value) {
		// Zero shows as plain "N/A" without a colour span; negative values turn red through the
		// black-default overload.
		if (value == 0) {
			return new SpannableString("N/A");
		}
		return getSpannableString(CURRENCY_FORMAT.format(value), value < 0);
	}
	
	public static CharSequence formatPriceWithNAForZero(double value) {
		// The cast truncates toward zero, so 0.7 becomes 0 and shows as "N/A".
		return formatPriceWithNAForZero((int)value);
	}
	
	public static CharSequence formatPriceWithNAForZero(String price) {
		int value = 0;
		if (price!=null) {
			price = removeTrailingFraction(price);

			if (!price.equals("") && !price.equalsIgnoreCase("N/A")) {
				// Null, "", any case of "N/A" and values like "0.40" all end as 0 and show "N/A";
				// any other text that is not an integer throws NumberFormatException.
				value = Integer.valueOf(price);
			}
		}

		return formatPriceWithNAForZero(value);
	}

	public static CharSequence formatPrice(int value,  int defaultStyle) {
		boolean fail = value < 0;

		return getSpannableString(CURRENCY_FORMAT.format(value), fail, defaultStyle);
	}

	public static CharSequence formatPrice(int value) {
		 return formatPrice(value, Color.BLACK);
	}
	
	public static CharSequence formatProfit(String profit) {
		int value = 0;
		if (profit!=null) {
			profit = removeTrailingFraction(profit);

			if (!profit.equals("")) {
				value = Integer.valueOf(profit);
			}
		}

		return formatPrice(value);
	}
	
	public static CharSequence formatAdjust(int value) {
		return formatPrice(value);
	}


    private static SpannableString getSpannableString(String val, boolean value, int defaultStyle) {
        int colour = defaultStyle;
        if (value) {
            colour = Color.RED;
        }
        SpannableString string = new SpannableString(val);
        string.setSpan(new ForegroundColorSpan(colour), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

	private static SpannableString getSpannableString(String value, boolean fail) {
		return getSpannableString(value, fail, Color.BLACK);
	}



    // #### deprecated

	@Deprecated
	public static String legacyFormatAdjust(int value) {
		return CURRENCY_FORMAT.format(value);
	}
	
	@Deprecated
	public static String legacyFormatPrice(int value) {
		if (value > 0) {
			return CURRENCY_FORMAT.format(value);
		} else if (value < 0) {
			// Negative amounts are shown in brackets with digits only, so -1500 gives "($1500)"
			// without grouping separators.
			return "($" + formatAlphaNumericString(String.valueOf(value)) + ")";
		} else {
			return "N/A";
		}
	}
	
	@Deprecated
	public static String legacyFormatPrice(double value) {
		return legacyFormatPrice((int)value);
	}


	public static String formatMileageWithoutUnit(int mileage) {
		return String.format("%,d", mileage);
	}

	public static String formatMileage(int mileage) {
		return formatMileage(mileage, "USA");
	}

	public static String formatMileage(int mileage, String dealerCountry) {
		// "CAN" in any case selects kilometres, and other countries get miles, e.g. 12345 gives
		// "12,345 mi"; a null country throws.
		if (dealerCountry.equalsIgnoreCase("CAN")) {
			return String.format("%,d km", mileage);
		} else {
			return String.format("%,d mi", mileage);
		}
	}

	public static String formatDistance(double distance, String dealerCountry) {
		if (dealerCountry.equalsIgnoreCase("CAN")) {
			return String.format("%,.1f km", distance);
		} else {
			// Only exactly 1 is singular: 2.5 gives "2.5 miles", while a Canadian distance of 1
			// gives "1.0 km".
			if (distance == 1)
				return "1 mile";
			return String.format("%,.1f miles", distance);
		}
	}

	public static String formatDateStringWithYear(Date date) {
		if (date != null) {
			DateFormat sdf = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
			return sdf.format(date);
		}
		return null;
	}

	public static Date parseDateString(String dateStr)  {
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		try {
			return formatter.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String formatStandardDate(Date myDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(myDate);
	}

	public static String formatACVDateString(String dateStr) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String formattedDate = null;
		try {
			Date date = df.parse(dateStr);
			// Reads yyyy-MM-dd and writes the short month name, a backtick and a two-digit year;
			// null is returned when parsing fails.
			SimpleDateFormat newFormat = new SimpleDateFormat("MMM `yy");
			formattedDate = newFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return formattedDate;
	}

	public static String formatDate(Context c, Date date) {
		return formatDate(c, date, true);
	}
	
	public static String formatDate(Context c, Date date, boolean allowSpecialFormats) {
        // Null yields an empty string; today and tomorrow get their words only when
        // allowSpecialFormats is true, and every other date uses the resource pattern.
        if (date == null) return "";

		if (allowSpecialFormats) {
			if (DateUtils.isToday(date)) {
				return c.getString(R.string.today);
			}
			else if (DateUtils.isTomorrow(date)) {
				return c.getString(R.string.tomorrow);
			}
		}

		return String.valueOf(android.text.format.DateFormat.format(c.getString(R.string.date_format_readable_double), date));
	}

	public static String formatDecimalString(Object value) {
		NumberFormat numberFormat = DecimalFormat.getInstance();
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(0);
		// Rounds to a whole number half-even with locale grouping, so 2.5 gives "2" and 1234.6
		// gives "1,235" under a US locale.
		return numberFormat.format(value);
	}
	
	public static String formatAlphaNumericString(String originalString) {
		// Keeps digits only, so "-1,500" becomes "1500".
		originalString = originalString.replaceAll("\\D+", "");
		return originalString; 
	}

	public static String capitalize(String text)  {
		StringBuilder sb = new StringBuilder(text.toLowerCase());
		final Matcher matcher = WORD_INITIAL_PATTERN.matcher(sb);
		// Lowercases first, then uppercases each letter at a word boundary, so "NEW YORK-city"
		// becomes "New York-City"; each replacement keeps the length, so the matcher's positions
		// stay valid.
		while (matcher.find())  {
			String str = matcher.group(1).toUpperCase();

			sb = sb.replace(matcher.start(), matcher.end(), str);
		}
		return sb.toString();
	}
	
	public static String md5(String message) {
		String digest = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Bytes come from the platform default charset; an empty string is returned if MD5 is
			// unavailable.
			md.update(message.getBytes());
			byte[] hash = md.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte b : hash) {
				hexString.append(Integer.toHexString(0xFF & b).toUpperCase());
			}
			digest = hexString.toString();
		} catch (NoSuchAlgorithmException nsae) {
			Log.e("MD5", "failed to create md5 hash"+ nsae);
		}
		return digest;
	}

	public static String formatVIN(String vin) {
		// Keeps digits and the listed uppercase letters only, so spaces, punctuation and lowercase
		// letters are removed.
		return vin.replaceAll("[^0-9WERTYUPASDFGHJKLZXCVBNM]*", "");
	}

	public static String formatPhoneNumber(String pattern, String phoneNumber) {
		// Needs at least ten characters, split 3, 3 and 4, and anything after the tenth is
		// ignored; "5551234567" with "(%s) %s-%s" gives "(555) 123-4567".
		String key = phoneNumber.substring(0, 3), key2 = phoneNumber.substring(3, 6), key3 = phoneNumber.substring(6, 10);
		return String.format(pattern, key, key2, key3);
	}

	public static String formatSliderLabel(Context context, float coordinate) {
		return String.format(context.getString(R.string.slider_label), Math.round(coordinate));
	}
}
