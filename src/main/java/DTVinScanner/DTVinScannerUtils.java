/*
 * Checks vehicle identification numbers taken from scanned text. hasFullVin tests the 17-character
 * shape against VIN_PATTERN. isVinStandardsMet runs that test first, then recomputes the weighted
 * check digit from TRANSLITERATION and WEIGHTS and compares it with the ninth character.
 */
package DTVinScanner;

import java.util.regex.Pattern;

/**
 * VIN checks. A VIN is 17 characters of digits and capital letters other than I, O and Q.
 */
public class DTVinScannerUtils {

    /**
     * One VIN; use find() to take a VIN out of longer scanned text.
     */
    public static final Pattern VIN_PATTERN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");

    private static final String TRANSLITERATION = "0123456789.ABCDEFGH..JKLMN.P.R..STUVWXYZ";
    private static final int[] WEIGHTS = { 8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2 };

    /**
     * True when vin is a whole VIN (17 valid characters), not a partial one.
     */
    public static boolean hasFullVin(String vin) {
        return VIN_PATTERN.matcher(vin).matches();
    }

    /**
     * True when vin is a full VIN whose ninth character is the check digit of the North American
     * standard: each character's value (digits as themselves, letters A-H 1-8, J-R 1-9 without O
     * and Q, S-Z 2-9) times its position weight, summed, modulo 11, with 10 written as X.
     */
    public static boolean isVinStandardsMet(String vin) {
        if (!hasFullVin(vin)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The shape check above guarantees indexOf never returns -1, and the index modulo 10
            // gives the value: 'A' sits at index 11 and 'S' at 32, giving 1 and 2. The ninth
            // weight is 0, so the check character adds nothing to the sum.
            sum += (TRANSLITERATION.indexOf(vin.charAt(i)) % 10) * WEIGHTS[i];
        }
        int check = sum % 11;
        // E.g. a sum of 351 gives 351 % 11 = 10, so the ninth character must be 'X'.
        return vin.charAt(8) == (check == 10 ? 'X' : (char) ('0' + check));
    }
}
