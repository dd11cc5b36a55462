/*
 * Runs PixelBeatConfigManager on a temporary run directory whose config/pixelbeat.json the tests
 * write or read. The first load writes the defaults, a load merges the file's values over them,
 * replacing values it rejects, and save writes the live config back for the next manager to load.
 */
package com.vellevex.pixelbeat.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PixelBeatConfigManagerTest {
    @TempDir
    Path runDirectory;

    private PixelBeatConfig loadFrom(String json) throws IOException {
        Path file = runDirectory.resolve("config/pixelbeat.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json, StandardCharsets.UTF_8);
        return new PixelBeatConfigManager(runDirectory).load();
    }

    @Test
    void firstRunWritesTheDefaults() throws IOException {
        PixelBeatConfig config = new PixelBeatConfigManager(runDirectory).load();

        String written = Files.readString(runDirectory.resolve("config/pixelbeat.json"));
        assertTrue(written.contains("\"musicDirectory\": \"pixelbeat_music\""), written);
        assertTrue(written.contains("\"timeTextColor\": \"#BBD0E8\""), written);
        assertEquals("LIST_LOOP", config.playMode);
        assertEquals(10, config.rescanIntervalSeconds);
    }

    @Test
    void mergeReplacesBadValuesAndKeepsGoodOnes() throws IOException {
        PixelBeatConfig config = loadFrom("{\"musicDirectory\": \" \", \"rescanIntervalSeconds\": 0, \"playMode\": \"SHUFFLE\","
                + " \"hud\": {\"x\": -5, \"contentWidth\": 200, \"titleRowWidth\": 0, \"buttonSize\": 0, \"buttonGap\": 0,"
                + " \"expandedLyricsVisibleLines\": -1, \"theme\": {\"titleTextColor\": \"\", \"buttonTextColor\": \"#FF112233\"}}}");

        // A blank folder, a zero interval or button size, a negative line count and an empty
        // colour take defaults, while a negative x and a zero gap are kept; the zero title row
        // width comes out as 200, the contentWidth given.
        assertEquals("pixelbeat_music", config.musicDirectory);
        assertEquals(10, config.rescanIntervalSeconds);
        assertEquals("SHUFFLE", config.playMode);
        assertEquals(-5, config.hud.x);
        assertEquals(200, config.hud.titleRowWidth);
        assertEquals(10, config.hud.buttonSize);
        assertEquals(0, config.hud.buttonGap);
        assertEquals(7, config.hud.expandedLyricsVisibleLines);
        assertEquals("#FFFFFFFF", config.hud.theme.titleTextColor);
        assertEquals("#FF112233", config.hud.theme.buttonTextColor);
    }

    @Test
    void missingHudOrThemeTakesTheDefaultBlock() throws IOException {
        PixelBeatConfig noHud = loadFrom("{\"hud\": null}");
        assertEquals(24, noHud.hud.y);
        assertEquals("#FFA8D8FF", noHud.hud.theme.statusTextColor);

        // A null theme gives the default theme while the hud's own y, 60, is kept.
        PixelBeatConfig noTheme = loadFrom("{\"hud\": {\"y\": 60, \"theme\": null}}");
        assertEquals(60, noTheme.hud.y);
        assertEquals("#FFA8D8FF", noTheme.hud.theme.statusTextColor);
    }

    @Test
    void saveWritesChangesThatTheNextLoadReads() {
        PixelBeatConfigManager manager = new PixelBeatConfigManager(runDirectory);
        PixelBeatConfig config = manager.load();
        config.playMode = "SINGLE_LOOP";
        config.hud.x = 77;
        // save takes no argument: it writes the config this manager's load returned, changed in
        // place.
        manager.save();

        PixelBeatConfig reloaded = new PixelBeatConfigManager(runDirectory).load();
        assertEquals("SINGLE_LOOP", reloaded.playMode);
        assertEquals(77, reloaded.hud.x);
    }
}
