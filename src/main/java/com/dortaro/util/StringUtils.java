package com.dortaro.util;

public class StringUtils {

    // A typed price: digits with an optional decimal part ("12", "12.5", "12.", ".5"); no sign
    public static String pattern() {
        return "[0-9]+(\\.[0-9]*)?|\\.[0-9]+";
    }
}
