// A small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
// project. It holds only the members that linechartActivity and MyMarkerView use.
package com.github.mikephil.charting.utils;

import java.util.Locale;

public class Utils {

    /**
     * Formats number with digitCount decimals in the default locale, with thousands separators
     * when separateThousands is set, e.g. (38.27f, 1, false) gives "38.3".
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        String pattern = (separateThousands ? "%,." : "%.") + digitCount + "f";
        return String.format(Locale.getDefault(), pattern, number);
    }
}
