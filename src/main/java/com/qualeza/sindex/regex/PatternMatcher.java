/*
 * Tests whether text matches a regular expression in full, with a shortcut for the pattern of a
 * "1" followed by ten digits.
 */
package com.qualeza.sindex.regex;

import java.util.regex.Pattern;

public class PatternMatcher {
    public static boolean matches(CharSequence charSequence) {
        // "13800000000" (11 digits, starting with 1) matches; "1380000000" (10 digits) and
        // "23800000000" do not.
        return matchesPattern("1\\d{10}", charSequence);
    }

    public static boolean matchesPattern(String regex, CharSequence charSequence) {
        // Null or empty input returns false before any regex runs, and Pattern.matches needs the
        // whole sequence to match, not just a part of it.
        return charSequence != null && charSequence.length() > 0 && Pattern.matches(regex, charSequence);
    }
}
