/*
 * Stateless static helpers used across the app: parsing and formatting numbers, currency and
 * odometer text, joining strings while dropping blank parts, chunked logging, JSON and stream
 * conversion, screen density and size, and resource lookups. Most methods stand alone and need no
 * call order. The only shared state is the IMAGE_DECLARATION boolean in the Prefs preferences,
 * written by setImageDeclarationSetting and read by hasAcceptedImageDeclaration, which defaults to
 * false until written.
 */
package com.privebex.android.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Accepts an optional minus, digits and an optional fraction: "1.5" and "-3" pass, while ".5",
     * "1." and "+1" fail. A null argument throws.
     */
    public static boolean isNumeric(String s) {
        return s.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Anything Double.parseDouble accepts counts, so "-1e3" is negative; "-0" parses to negative
     * zero, which is not below 0, so it returns false, as do null and non-numeric text.
     */
    public static boolean isNegativeNumber(String s) {
        if (s == null) {
            return false;
        }
        boolean isNegative = false;
        try {
            double number = Double.parseDouble(s);
            if (number < 0) {
                isNegative = true;
            }
        } catch (NumberFormatException e) {
            //Not a number.
        }
        return isNegative;
    }

    /**
     * Recurses in 4000-character chunks, each logged with the preface. Example: 9000 characters
     * log as 4000, 4000 and 1000.
     */
    public static void LogLongString(String tag, String a, String prefaceString) {
        final int LOG_MAX_SIZE = 4000;
        if (a.length() > LOG_MAX_SIZE) {
            Log.v(tag, prefaceString+ "\n" + a.substring(0, LOG_MAX_SIZE));
            LogLongString(tag, a.substring(LOG_MAX_SIZE), prefaceString); // Exclude printed characters
        } else {
            Log.v(tag, prefaceString+ "\n" + a);
        }
    }

    /**
     * Converting the tree to plain maps and lists first lets ORDER_MAP_ENTRIES_BY_KEYS sort every
     * object's keys, so equal content always serializes to the same string. A null node returns an
     * error text instead of throwing.
     */
    public static String convertNode(JsonNode cfrPayment) throws IOException {

        if (cfrPayment == null)
            return "ERROR: NULL NODE";

        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true);
        Object value = objectMapper.treeToValue(cfrPayment, Object.class);
        String json = objectMapper.writeValueAsString(value);

        return json;
    }

    /**
     * The "\A" delimiter matches only at the start of input, so next() returns the whole stream as
     * one token; an empty stream gives "".
     */
    public static String inputStreamToString(InputStream is) {
        if(is == null) {
            return "ERROR: null InputStream";
        }

        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Returns the display density multiplier rather than a dpi value, for example 2.0 on a 320 dpi
     * screen where 160 dpi is 1.0.
     */
    public static float getScreenDpi(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;

        return scale;
    }

    /**
     * Converts dp units to pixels and truncates: 7 at density 1.5 is 10.5, which becomes 10.
     */
    public static int covertToScreenDpi(Context context, int unitsToConvert) {
        float scale = getScreenDpi(context);

        return (int) (unitsToConvert * scale);
    }


    /**
     * Height in pixels of the default display as reported by getSize, returned as a float.
     */
    public static float getScreenHeight(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.y;
    }

    public static String getEditTextString(TextView editTextView) {
        String value = (editTextView != null && editTextView.getText() != null) ?
                editTextView.getText().toString().trim() : "";

        return value;
    }

    /**
     * Only builds a Uri named media-<random UUID>.jpg under the app data directory; no file is
     * created here.
     */
    public static Uri randomUri() {
        String fileName = String.format("%s-%s.jpg", "media", UUID.randomUUID());
        File file = new File(TrueTargetApplication.getDataDirectory(), fileName);
        return Uri.fromFile(file);
    }

    public static String getCharSequenceString(CharSequence charSequence) {
        String value = (charSequence != null) ?
                charSequence.toString().trim() : "";

        return value;
    }


    /**
     * Only "K", in any case, selects kilometres; any other unit, including null, shows miles.
     */
    public static String getOdometerDisplayString(Context context, String unit) {
        return ((unit != null) && unit.equalsIgnoreCase("K")) ? context.getResources().getString(R.string.km) :
                context.getResources().getString(R.string.odometer_miles);
    }


    public static Drawable getDrawable(Context context, int drawableId) {
        Drawable icon;

        icon = AppCompatResources.getDrawable(context, drawableId);

        return icon;
    }

    public static int getColor(Context context, int colorId) {
        int color;

        color = ContextCompat.getColor(context, colorId);

        return color;
    }

    /**
     * Keeps only digits and dots, cuts to nine characters, then formats. Example: "$1,234.567"
     * becomes "1234.567" and then "$1,234.57". Text with two dots, or a lone dot, fails to parse
     * and gives "".
     */
    public static String formatToDollars(CharSequence sCurrentText) {
        if (sCurrentText == null) {
            return "";
        } else {
            String sNum = sCurrentText.toString().replaceAll("[^\\d.]", "");
            if (sNum.length() == 0) {
                return "";
            } else {
                if (sNum.length() > 9) {
                    sNum = sNum.substring(0, 9);
                }
                Double dAmount;
                try {
                    dAmount = Double.valueOf(sNum);
                } catch (NumberFormatException e) {
                    return "";
                }
                DecimalFormat df = new DecimalFormat("$###,###,###.##");
                return df.format(dAmount);
            }
        }
    }

    /**
     * Strips everything but digits, so "-12.5" becomes 125. More digits than a long holds make
     * parseLong throw.
     */
    public static long formatToNumbers(String sCurrentText, long defaultValue) {
        if (sCurrentText == null || sCurrentText.length() == 0) {
            return defaultValue;
        } else {
            String sNum = sCurrentText.replaceAll("[^0-9]", "");
            if (sNum.length() == 0) {
                return defaultValue;
            } else {
                return Long.parseLong(sNum);
            }
        }
    }

    /**
     * The "0.0" part always shows one decimal, so "3" becomes "3.0".
     */
    public static String formatToFloatRequiredDecimal(String num) {
        return formatToFloat(num, "#,#0.0");
    }

    /**
     * Drops a zero decimal: "3.0" gives "3", and "3.25" rounds to "3.3".
     */
    public static String formatToFloatOptionalDecimal(String num) {
        return formatToFloat(num, "#.#");
    }

    /**
     * Negative values return null. Rounding to one decimal in BigDecimal happens before the float
     * conversion, so decimal halves such as "2.45" round up to 2.5 instead of depending on binary
     * float error. Invalid text throws NumberFormatException.
     */
    public static String formatToFloat(String num, String pattern) {
        // Numbers to format
        BigDecimal numBD = new BigDecimal(num);

        numBD = (numBD.floatValue() < 0.0) ? null : numBD;

        if(numBD == null) {
            return null;
        }

        DecimalFormat df = new DecimalFormat(pattern);
        df.setRoundingMode(RoundingMode.HALF_UP);

        numBD = numBD.setScale(1, RoundingMode.HALF_UP);

        return df.format(numBD.floatValue());
    }

    /**
     * HALF_UP rounds halves away from zero: "2.5" gives "3" and "-2.5" gives "-3".
     */
    public static String formatToInt(String num) {
        // Numbers to format
        float numFloat = Float.parseFloat(num);

        DecimalFormat df = new DecimalFormat("#");
        df.setRoundingMode(RoundingMode.HALF_UP);

        return df.format(numFloat);
    }

    /**
     * Anything under 10 characters fails. The extension form such as 123-456-7890 ext 1234 is
     * checked first; anything else falls back to Android's general phone pattern.
     */
    public static boolean validatePhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.equals("") || phoneNumber.length() < 10) return false;

        Pattern extPattern = Pattern.compile("\\d{3}-\\d{3}-\\d{4}\\s(x|(ext)|(ext )|(x ))\\d{3,5}");

        return (extPattern.matcher(phoneNumber).matches()) ? true :
                android.util.Patterns.PHONE.matcher(phoneNumber).matches();
    }

    public static boolean validateEmailAddress(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Removes only null, "" and a single " " before joining, so ("a", null, " ", "b") gives "a,
     * b". Two spaces would still be kept. The next two methods differ only in the separator.
     */
    public static String getCommaSeparated(String ...values) {
        List<String> list = new ArrayList<String>(Arrays.asList(values));
        list.removeAll(Collections.singleton(null));
        list.removeAll(Collections.singleton(""));
        list.removeAll(Collections.singleton(" "));

        return TextUtils.join(", ", list);
    }

    public static String getNextLineSeparated(String ...values) {
        List<String> list = new ArrayList<String>(Arrays.asList(values));
        list.removeAll(Collections.singleton(null));
        list.removeAll(Collections.singleton(""));
        list.removeAll(Collections.singleton(" "));

        return TextUtils.join("\n", list);
    }

    public static String getSpaceSeparated(String ...values) {
        List<String> list = new ArrayList<String>(Arrays.asList(values));
        list.removeAll(Collections.singleton(null));
        list.removeAll(Collections.singleton(""));
        list.removeAll(Collections.singleton(" "));

        return TextUtils.join(" ", list);
    }

    public static String getResourceString(Context mContext, int resId) {
        return mContext.getResources().getString(resId);
    }

    /**
     * Reads a raw resource, not an asset, into a buffer sized by available() in a single read and
     * decodes it as UTF-8. It returns "" when read reports end of stream and null on IOException.
     */
    public static String loadJSONFromAsset(Context context, int resource) {
        String json = null;
        try {
            InputStream is = context.getResources().openRawResource(resource);

            int size = is.available();
            byte[] buffer = new byte[size];
            int bytesRead = is.read(buffer);
            is.close();

            json = (bytesRead != -1) ? new String(buffer, StandardCharsets.UTF_8) : "";
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Only Integer 1 or the String "1" count as enabled; a Long 1, "true" or null all give false.
     */
    public static boolean isFeatureEnabled(Object valueToCheck) {
        if (valueToCheck != null) {
            if (valueToCheck instanceof Integer)
                return ((Integer) valueToCheck) == 1 ? true : false;
            if (valueToCheck instanceof String)
                return (valueToCheck).equals("1");

        }
        return false;
    }

    /**
     * The top-level domain must be two to four letters, so ".info" passes and ".museum" fails.
     */
    public static boolean isEmailFormat(String email) {
        String emailRegex = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        Pattern pattern = Pattern.compile(emailRegex);
        return pattern.matcher(email).matches();

    }

    /**
     * DONT_KILL_APP keeps the process running while a component such as an activity alias is
     * switched on or off.
     */
    public static void setComponentEnabled (Context context, ComponentName alias, boolean enable) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            packageManager.setComponentEnabledSetting(
                    alias,
                    enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Opens the fixed privacy notice page in whichever app handles VIEW intents for web links.
     */
    public static void launchPrivacyPolicy(Context mContext) {
        String url = "https://privacy.example/mobile-app-privacy-notice/";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));

        mContext.startActivity(i);
    }

    /**
     * Reads the same IMAGE_DECLARATION key that setImageDeclarationSetting writes, defaulting to
     * false when nothing was stored or Prefs gives null.
     */
    public static boolean hasAcceptedImageDeclaration(Context context) {
        SharedPreferences pref = Prefs.get(context);
        if (pref != null) {
            return pref.getBoolean("IMAGE_DECLARATION", false);
        } else {
            return false;
        }
    }

    public static void setImageDeclarationSetting(Context context, boolean set) {
        SharedPreferences pref = Prefs.get(context);
        if (pref != null) {
            // apply() writes asynchronously, but later reads in the same process already see the
            // new value.
            pref.edit().putBoolean("IMAGE_DECLARATION", set).apply();
        }
    }

    /**
     * Math.round rounds halves up: 2.5 gives "3", while -2.5 gives "-2".
     */
    public static String convertFloatToIntegerString(float value) {
        return Integer.toString((int)Math.round(value));
    }

    /**
     * Empty text, negatives and unparsable text all become 0. For example, " 5" fails to parse
     * because of the space and gives 0. A null argument throws.
     */
    public static int convertStringToNonNullInteger(String intString) {
        int i;
        try {
            i = intString.equals("") ? 0 : Integer.parseInt(intString);
            i = i >= 0 ? i : 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            i = 0;
        }
        return i;
    }
}
