package com.dortaro.util;

public class Operations {

    // "CHICKEN tikka" -> "Chicken Tikka"; null or empty text comes back as it is
    public String toCamelCase(String text) {
        if (text == null || text.length() == 0)
            return text;
        StringBuilder sb = new StringBuilder(text.length());
        boolean start = true;
        for (char ch : text.toCharArray()) {
            if (Character.isWhitespace(ch)) {
                start = true;
                sb.append(ch);
            } else if (start) {
                sb.append(Character.toUpperCase(ch));
                start = false;
            } else {
                sb.append(Character.toLowerCase(ch));
            }
        }
        return sb.toString();
    }

    // The text up to the first space, trimmed; null stays null
    public String getFirstWord(String text) {
        if (text == null)
            return null;
        String t = text.trim();
        int i = t.indexOf(' ');
        return i < 0 ? t : t.substring(0, i);
    }
}
