package com.vellevex.pixelbeat.ui;

/**
 * Turns the theme's colour strings into the 0xAARRGGBB values that class_332 draws with.
 */
public final class ColorHelper {
    private ColorHelper() {
    }

    /**
     * "#AARRGGBB" gives that value and "#RRGGBB" the same colour opaque. Null, other lengths or
     * anything that is not hex give fallback.
     */
    public static int parseColor(String value, int fallback) {
        if (value == null || (value.length() != 7 && value.length() != 9) || value.charAt(0) != '#') {
            return fallback;
        }

        String hex = value.substring(1);
        if (!hex.chars().allMatch(c -> Character.digit(c, 16) >= 0)) {
            return fallback;
        }

        int parsed = Integer.parseUnsignedInt(hex, 16);
        return hex.length() == 6 ? 0xFF000000 | parsed : parsed;
    }
}
