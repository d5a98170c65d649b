/*
 * Static helpers that turn numbers into short display strings and parse JSON text. formatAmount
 * abbreviates counts with k, m or b suffixes. formatTime splits a minute count into hours, minutes
 * and seconds, and formatTimestamp does the same, with days, for a millisecond duration. fromJson
 * parses through one shared JsonReader.
 */
package de.belrivex.uriw.util;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ValueFormatter {

    protected static JsonReader reader = new JsonReader();
    /**
     * Keeps one decimal; the decimal separator follows the default locale.
     */
    protected static NumberFormat formatter = new DecimalFormat("#0.0");

    public static String formatAmount(Integer amount) {
        String number = "";
        // Thresholds are strict, so exactly 1000 prints as 1000. A one-digit whole prefix plus
        // suffix has length 2, and only then is one decimal shown: 1500000000 gives 1.5b, 25000000
        // stays 25m, and 1001 gives 1.0k.
        if (amount > 1000000000) {

            number = (amount / 1000000000) + "b";
            if (number.length() == 2) {
                number = formatter.format(amount / 1000000000f) + "b";
            }
        } else if (amount > 1000000) {

            number = (amount / 1000000) + "m";
            if (number.length() == 2) {
                number = formatter.format(amount / 1000000f) + "m";
            }
        } else if (amount > 1000) {

            number = (amount / 1000) + "k";
            if (number.length() == 2) {
                number = formatter.format(amount / 1000f) + "k";
            }
        } else {
            number = amount.toString();
        }
        return number;
    }

    public static String formatTime(Float time) {

        // The integer part is minutes and the fraction becomes seconds, so 125.5 gives "2h 5m 30s
        // " with a trailing space.
        int mins = time.intValue();
        int secs = Float.valueOf((time - mins) * 60).intValue();

        int hours = mins / 60;
        mins = mins % 60;

        String result = "";

        if (hours > 0) result += hours + "h ";

        if (mins > 0) result += mins + "m ";

        if (secs > 0) result += secs + "s ";

        // Zero or negative input ends up here as 0s.
        if ("".equals(result)) result = "0s";

        return result;

    }

    public static String formatTimestamp(long time) {

        // Input is milliseconds, so 90061000 gives "1d 1h 1m 1s ".
        time = time / 1000;

        int mins = (int) (time / 60);
        long secs = (time % 60);

        int hours = mins / 60;
        mins = mins % 60;

        int days = hours / 24;
        hours = hours % 24;

        String result = "";

        if (days > 0) result += days + "d ";
        if (hours > 0) result += hours + "h ";

        if (mins > 0) result += mins + "m ";

        if (secs > 0) result += secs + "s ";

        if ("".equals(result)) result = "0s";

        return result;

    }

    public static JsonValue fromJson(String json) {
        return reader.parse(json);
    }
}
