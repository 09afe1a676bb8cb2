/*
 * Returns the first run of digits in a number, e.g. "+1 (555) 010" gives "1". Input with no digit
 * comes back unchanged.
 */
package com.qualetor.callblocker.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtils {

    private static Pattern digitPattern = Pattern.compile("\\d+");

    public static String extractNumber( String number) {
        final Matcher m = digitPattern.matcher(number);
        if (m.find()) {
           return m.group();
        }
        return number;
    }
}
