/*
 * Holds the mod's settings as plain public fields with their default values, nested as settings,
 * then hud, then theme, so Gson can write and read them as one JSON tree. PixelBeatConfigManager
 * creates fresh instances of these classes as its source of defaults when it repairs a loaded
 * file.
 */
package com.vellevex.pixelbeat.config;

public final class PixelBeatConfig {

    public String musicDirectory = "pixelbeat_music";
    /**
     * mergeDefaults replaces zero or negative values with 10, so a file holding 0 loads as 10.
     */
    public int rescanIntervalSeconds = 10;
    /**
     * Stored as free text, and only null or blank values are replaced by "LIST_LOOP" when loading.
     */
    public String playMode = "LIST_LOOP";
    public final HudConfig hud = new HudConfig();

    public static final class HudConfig {
        public int x = 8;
        public int y = 24;
        /**
         * A loaded title or lyric row width of zero or less falls back to this value, not to its
         * own default.
         */
        public int contentWidth = 132;
        public int titleRowOffsetY = 9;
        public int titleRowWidth = 132;
        public int lyricRowOffsetY = 18;
        public int lyricRowWidth = 132;
        public int progressRowOffsetY = 28;
        public int timeRowOffsetY = 30;
        public int totalTimeOffsetX = 108;
        public int buttonRowOffsetX = 0;
        public int buttonRowOffsetY = 40;
        public int buttonSize = 10;
        /**
         * Zero is kept when loading and only negative values fall back to 3, unlike buttonSize,
         * which must be positive.
         */
        public int buttonGap = 3;
        public boolean showStatusText = true;
        public boolean showTimeLabels = true;
        public boolean showLyrics = true;
        public boolean textShadow = true;
        public boolean draggable = true;
        public int expandedLyricsVisibleLines = 7;
        public final ThemeConfig theme = new ThemeConfig();
    }

    public static final class ThemeConfig {
        /**
         * Colours are kept as strings, and a null or blank entry in a loaded file is replaced by
         * the string shown here.
         */
        public String hudBackgroundColor = "#00000000";
        public String brandTextColor = "#FFF6D86B";
        public String statusTextColor = "#FFA8D8FF";
        public String titleTextColor = "#FFFFFFFF";
        public String lyricBaseColor = "#A0A8B2C2";
        public String lyricHighlightColor = "#FFF4F7FB";
        public String progressTrackColor = "#90A8D8FF";
        public String progressFillColor = "#FFF6D86B";
        public String timeTextColor = "#BBD0E8";
        public String buttonTextColor = "#FFF6D86B";
        public String expandedPanelBackgroundColor = "#78141820";
        public String expandedPanelBorderColor = "#80A8D8FF";
        public String expandedTimeColor = "#FFA8D8FF";
        public String expandedCurrentLineColor = "#FFFFFFFF";
        public String expandedNearbyLineColor = "#C8B8C1D0";
    }
}
