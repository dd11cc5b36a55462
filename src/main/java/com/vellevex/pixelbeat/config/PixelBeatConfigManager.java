/*
 * Loads and saves the settings object as pretty-printed UTF-8 JSON at config/pixelbeat.json under
 * the given run directory. load reads the file if it exists, sends the parsed tree through
 * mergeDefaults to repair null, blank or out-of-range values, and then writes the result back, so
 * a successful run leaves a complete, normalised file on disk. The current settings live in one
 * field shared by load, getConfig and save, and until load runs getConfig returns a default
 * instance. IOExceptions in either direction are ignored, and the in-memory settings stay as they
 * were.
 */
package com.vellevex.pixelbeat.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class PixelBeatConfigManager {

    /**
     * Shared by all instances, and pretty printing keeps the written file readable when edited by
     * hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path configPath;
    private PixelBeatConfig config;

    public PixelBeatConfigManager(Path runDirectory) {
        this.configPath = runDirectory.resolve("config").resolve("pixelbeat.json");
        // Until load succeeds, getConfig and save work with these defaults.
        this.config = new PixelBeatConfig();
    }

    public PixelBeatConfig load() {
        try {
            // Creating the config directory first lets the save at the end of load write a file
            // even on the first run.
            Files.createDirectories(this.configPath.getParent());
            if (Files.isRegularFile(this.configPath)) {
                try (Reader reader = Files.newBufferedReader(this.configPath, StandardCharsets.UTF_8)) {
                    PixelBeatConfig loaded = GSON.fromJson(reader, PixelBeatConfig.class);
                    // An empty file parses to null, and then the current settings are kept instead
                    // of being replaced.
                    if (loaded != null) {
                        this.config = mergeDefaults(loaded);
                    }
                }
            }
            // Runs whether or not a file was read, so a missing file is created with defaults and
            // an existing one is rewritten with the repaired values.
            save();
        } catch (IOException ignored) {
        }
        return this.config;
    }

    public PixelBeatConfig getConfig() {
        return this.config;
    }

    /**
     * Overwrites the whole file with the current settings, and a failed write is silently dropped,
     * so callers cannot tell whether it succeeded.
     */
    public void save() {
        try {
            Files.createDirectories(this.configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(this.configPath, StandardCharsets.UTF_8)) {
                GSON.toJson(this.config, writer);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Builds a fresh object instead of editing the parsed one, and takes each field from the file
     * only when it passes its check, or else from a new default instance.
     */
    private PixelBeatConfig mergeDefaults(PixelBeatConfig loaded) {
        PixelBeatConfig defaults = new PixelBeatConfig();
        PixelBeatConfig merged = new PixelBeatConfig();
        // A musicDirectory of "   " is blank, so it becomes "pixelbeat_music".
        merged.musicDirectory = loaded.musicDirectory == null || loaded.musicDirectory.isBlank() ? defaults.musicDirectory : loaded.musicDirectory;
        merged.rescanIntervalSeconds = loaded.rescanIntervalSeconds <= 0 ? defaults.rescanIntervalSeconds : loaded.rescanIntervalSeconds;
        merged.playMode = loaded.playMode == null || loaded.playMode.isBlank() ? defaults.playMode : loaded.playMode;

        // An explicit null hud or theme in the file makes that whole group fall back to its
        // defaults.
        PixelBeatConfig.HudConfig sourceHud = loaded.hud == null ? defaults.hud : loaded.hud;
        PixelBeatConfig.HudConfig targetHud = merged.hud;
        PixelBeatConfig.ThemeConfig sourceTheme = sourceHud.theme == null ? defaults.hud.theme : sourceHud.theme;
        // Position and offset fields are copied without checks, so negative values are kept.
        targetHud.x = sourceHud.x;
        targetHud.y = sourceHud.y;
        // Width must be positive, so 0 or -5 becomes 132.
        targetHud.contentWidth = sourceHud.contentWidth > 0 ? sourceHud.contentWidth : defaults.hud.contentWidth;
        targetHud.titleRowOffsetY = sourceHud.titleRowOffsetY;
        // Falls back to the merged contentWidth, not the default, so it must stay below the contentWidth line.
        // With contentWidth 200 and titleRowWidth 0, the row width becomes 200.
        targetHud.titleRowWidth = sourceHud.titleRowWidth > 0 ? sourceHud.titleRowWidth : targetHud.contentWidth;
        targetHud.lyricRowOffsetY = sourceHud.lyricRowOffsetY;
        targetHud.lyricRowWidth = sourceHud.lyricRowWidth > 0 ? sourceHud.lyricRowWidth : targetHud.contentWidth;
        targetHud.progressRowOffsetY = sourceHud.progressRowOffsetY;
        targetHud.timeRowOffsetY = sourceHud.timeRowOffsetY;
        targetHud.totalTimeOffsetX = sourceHud.totalTimeOffsetX;
        targetHud.buttonRowOffsetX = sourceHud.buttonRowOffsetX;
        targetHud.buttonRowOffsetY = sourceHud.buttonRowOffsetY;
        // With buttonSize 0 and buttonGap 0, size becomes 10 while the gap stays 0, and a gap of
        // -2 becomes 3.
        targetHud.buttonSize = sourceHud.buttonSize > 0 ? sourceHud.buttonSize : defaults.hud.buttonSize;
        targetHud.buttonGap = sourceHud.buttonGap >= 0 ? sourceHud.buttonGap : defaults.hud.buttonGap;
        // Booleans have no invalid value, so they are copied as they are.
        targetHud.showStatusText = sourceHud.showStatusText;
        targetHud.showTimeLabels = sourceHud.showTimeLabels;
        targetHud.showLyrics = sourceHud.showLyrics;
        targetHud.textShadow = sourceHud.textShadow;
        targetHud.draggable = sourceHud.draggable;

        // Zero or negative line counts become 7.
        targetHud.expandedLyricsVisibleLines = sourceHud.expandedLyricsVisibleLines > 0
                ? sourceHud.expandedLyricsVisibleLines
                : defaults.hud.expandedLyricsVisibleLines;

        // Each colour passes through nonBlank on its own, so one bad entry resets only that
        // colour.
        targetHud.theme.hudBackgroundColor = nonBlank(sourceTheme.hudBackgroundColor, defaults.hud.theme.hudBackgroundColor);
        targetHud.theme.brandTextColor = nonBlank(sourceTheme.brandTextColor, defaults.hud.theme.brandTextColor);
        targetHud.theme.statusTextColor = nonBlank(sourceTheme.statusTextColor, defaults.hud.theme.statusTextColor);
        targetHud.theme.titleTextColor = nonBlank(sourceTheme.titleTextColor, defaults.hud.theme.titleTextColor);
        targetHud.theme.lyricBaseColor = nonBlank(sourceTheme.lyricBaseColor, defaults.hud.theme.lyricBaseColor);
        targetHud.theme.lyricHighlightColor = nonBlank(sourceTheme.lyricHighlightColor, defaults.hud.theme.lyricHighlightColor);
        targetHud.theme.progressTrackColor = nonBlank(sourceTheme.progressTrackColor, defaults.hud.theme.progressTrackColor);
        targetHud.theme.progressFillColor = nonBlank(sourceTheme.progressFillColor, defaults.hud.theme.progressFillColor);
        targetHud.theme.timeTextColor = nonBlank(sourceTheme.timeTextColor, defaults.hud.theme.timeTextColor);
        targetHud.theme.buttonTextColor = nonBlank(sourceTheme.buttonTextColor, defaults.hud.theme.buttonTextColor);
        targetHud.theme.expandedPanelBackgroundColor = nonBlank(sourceTheme.expandedPanelBackgroundColor, defaults.hud.theme.expandedPanelBackgroundColor);
        targetHud.theme.expandedPanelBorderColor = nonBlank(sourceTheme.expandedPanelBorderColor, defaults.hud.theme.expandedPanelBorderColor);
        targetHud.theme.expandedTimeColor = nonBlank(sourceTheme.expandedTimeColor, defaults.hud.theme.expandedTimeColor);
        targetHud.theme.expandedCurrentLineColor = nonBlank(sourceTheme.expandedCurrentLineColor, defaults.hud.theme.expandedCurrentLineColor);
        targetHud.theme.expandedNearbyLineColor = nonBlank(sourceTheme.expandedNearbyLineColor, defaults.hud.theme.expandedNearbyLineColor);
        return merged;
    }

    /**
     * Whitespace-only strings count as blank, so "  " returns the fallback.
     */
    private String nonBlank(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value;
    }
}
