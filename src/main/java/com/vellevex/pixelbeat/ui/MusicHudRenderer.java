/*
 * Draws a movable music panel with these parts: a scrolling track title, a lyric row that fills as
 * the line plays, an optional expanded lyric list, a progress bar with time labels and a row of
 * control buttons. It also turns mouse presses, drags and wheel input into MusicController calls.
 * Every position comes from the HudConfig x and y plus per-row offsets, so the same getters place
 * what render draws and what the mouse handlers hit-test. tick advances the title scroll state
 * that render reads, while the three input handlers share the drag, double-click and expanded-list
 * scroll fields. A finished drag and a play-mode change are both followed by the saveConfig
 * callback.
 */
package com.vellevex.pixelbeat.ui;

import com.vellevex.pixelbeat.audio.LyricLine;
import com.vellevex.pixelbeat.audio.Lyrics;
import com.vellevex.pixelbeat.audio.MusicController;
import com.vellevex.pixelbeat.audio.PlayMode;
import com.vellevex.pixelbeat.config.PixelBeatConfig;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

public final class MusicHudRenderer {
    /**
     * Pixels between the title's end and the start of its second copy; it is also added to the
     * title width to make one full scroll loop.
     */
    private static final int TITLE_SCROLL_GAP = 20;
    /**
     * Number of tick calls the title stays still after each scroll loop wraps back to zero.
     */
    private static final int TITLE_SCROLL_PAUSE_TICKS = 30;
    /**
     * Height of the lyric row's drawing region and of its click area, both starting one pixel
     * above the row.
     */
    private static final int LYRIC_HIGHLIGHT_HEIGHT = 10;
    /**
     * The progress hit box starts 2 pixels above the 1-pixel bar, so clicks need not land exactly
     * on it.
     */
    private static final int PROGRESS_HITBOX_HEIGHT = 6;
    /**
     * Largest gap in milliseconds between two presses for them to count as a double press, both on
     * the lyric row and on expanded rows.
     */
    private static final long DOUBLE_CLICK_WINDOW_MS = 250;
    private static final int EXPANDED_PANEL_GAP = 4;
    private static final int EXPANDED_PANEL_PADDING = 4;
    private static final int EXPANDED_ROW_HEIGHT = 10;
    /**
     * Pixels reserved at the left of each expanded row for its mm:ss stamp before the lyric text
     * starts.
     */
    private static final int EXPANDED_TIME_WIDTH = 34;
    private static final int SCROLLBAR_WIDTH = 3;
    /**
     * Width of the play-mode button; the reload button uses a literal 22 in drawButtons,
     * isOverButton and getModeButtonX instead.
     */
    private static final int MODE_BUTTON_WIDTH = 18;

    private final MusicController musicController;
    private final PixelBeatConfig.HudConfig hud;
    /**
     * Run when a drag ends and after the play mode is cycled.
     */
    private final Runnable saveConfig;

    /**
     * Leftward shift of the title in pixels, advanced by tick and read by drawScrollingTitle.
     */
    private float titleScroll;
    /**
     * Countdown of tick calls left before scrolling resumes after a wrap.
     */
    private int titlePauseTicks;
    private boolean dragging;
    /**
     * Offset from hud.x and hud.y to the grabbed point, kept so the panel does not jump to the
     * cursor when a drag starts.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    private boolean expandedLyricsVisible;
    /**
     * Time of the last single press; set back to 0 after a double press so a third quick press
     * starts a new pair.
     */
    private long lastLyricClickAt;
    private long lastExpandedRowClickAt;
    /**
     * Row of the last expanded-row press, or -1 when none is pending, so a double press must hit
     * the same row twice.
     */
    private int lastExpandedRowIndex = -1;
    /**
     * First lyric index shown in the expanded panel; every reader clamps it against the current
     * line count.
     */
    private int expandedLyricsStartIndex;

    public MusicHudRenderer(MusicController musicController, PixelBeatConfig.HudConfig hud, Runnable saveConfig) {
        this.musicController = musicController;
        this.hud = hud;
        this.saveConfig = saveConfig;
    }

    /**
     * Moves the title by 0.6 pixel per call only when it is wider than the title row minus a
     * 4-pixel margin, and resets it otherwise so a short title stays at the left. Example: a
     * 150-pixel title gives a loop of 170, reached after about 284 calls; the offset then returns
     * to 0 and 30 still calls follow.
     */
    public void tick(class_310 client) {
        if (client.field_1724 == null) {
            return;
        }

        String title = musicController.getTrackName();
        int titleWidth = client.field_1772.method_1727(title);
        if (titleWidth > getTitleRowWidth() - 4) {
            // The pause only begins right after a wrap, so the title waits at offset 0 while it
            // counts down.
            if (titlePauseTicks > 0) {
                titlePauseTicks--;
                return;
            }
            titleScroll += 0.6F;
            float loopWidth = titleWidth + TITLE_SCROLL_GAP;
            if (titleScroll >= loopWidth) {
                titleScroll = 0.0F;
                titlePauseTicks = TITLE_SCROLL_PAUSE_TICKS;
            }
        } else {
            titleScroll = 0.0F;
            titlePauseTicks = 0;
        }
    }

    /**
     * Draws back to front: background, status text, title, lyric row and, only while lyrics are
     * shown, the expanded list, then progress and buttons. Nothing is drawn when there are no
     * tracks.
     */
    public void render(class_332 context, float tickDelta) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1690.field_1842 || !musicController.hasTracks()) {
            return;
        }

        class_327 textRenderer = client.field_1772;
        boolean shadow = hud.textShadow;
        int hudBackground = color(hud.theme.hudBackgroundColor, 0);
        // The background is drawn only when the parsed color's top (alpha) byte is nonzero, and
        // the fallback 0 has none. The rectangle extends the interactive bounds by 2 pixels on
        // each side.
        if ((hudBackground >>> 24) != 0) {
            context.method_25294(hud.x - 2, hud.y - 2, hud.x + getInteractiveWidth() + 2, hud.y + getInteractiveHeight() + 2, hudBackground);
        }

        if (hud.showStatusText) {
            context.method_51433(textRenderer, musicController.getStatusText(), hud.x, hud.y, color(hud.theme.statusTextColor, 0xFFA8D8FF), shadow);
        }

        drawScrollingTitle(context, textRenderer, musicController.getTrackName(), shadow);

        if (hud.showLyrics) {
            drawLyrics(context, textRenderer, shadow);
            if (expandedLyricsVisible) {
                drawExpandedLyrics(context, textRenderer, shadow);
            }
        }

        drawProgress(context, textRenderer, shadow);
        drawButtons(context, shadow);
    }

    /**
     * Only left-button events are handled, and the result tells whether the event was consumed.
     * Presses are tested in a fixed order (expanded rows, four buttons, mode button, progress bar,
     * lyric row, then a drag anywhere in the bounds), so where areas overlap the earliest test
     * wins.
     */
    public boolean handleMouseButton(double mouseX, double mouseY, int button, int action) {
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return false;
        }

        if (action == GLFW.GLFW_PRESS) {
            if (expandedLyricsVisible) {
                int lyricIndex = getExpandedLyricIndex(mouseX, mouseY);
                if (lyricIndex >= 0) {
                    long now = System.currentTimeMillis();
                    // A second press on the same row within the window seeks to that line and
                    // recenters the list; clearing the time and row keeps a third press from
                    // counting as another double press.
                    if (lastExpandedRowIndex == lyricIndex && now - lastExpandedRowClickAt <= DOUBLE_CLICK_WINDOW_MS) {
                        musicController.seekToMillis(musicController.getCurrentLyrics().lines().get(lyricIndex).timestampMillis());
                        centerExpandedLyricsAround(lyricIndex);
                        lastExpandedRowClickAt = 0;
                        lastExpandedRowIndex = -1;
                    } else {
                        lastExpandedRowClickAt = now;
                        lastExpandedRowIndex = lyricIndex;
                    }
                    return true;
                }
            }

            if (isOverButton(mouseX, mouseY, 0)) {
                musicController.previousTrack();
                return true;
            }
            if (isOverButton(mouseX, mouseY, 1)) {
                musicController.togglePause();
                return true;
            }
            if (isOverButton(mouseX, mouseY, 2)) {
                musicController.nextTrack();
                return true;
            }
            if (isOverButton(mouseX, mouseY, 3)) {
                musicController.reload();
                return true;
            }
            if (isOverModeButton(mouseX, mouseY)) {
                musicController.cyclePlayMode();
                // Saved right away because the mode change does not pass through the drag-release
                // path.
                saveConfig.run();
                return true;
            }

            // Example: a progress width of 100 and a click at hud.x + 25 give a fraction of 0.25;
            // because contains includes the right edge, the fraction can reach 1.0.
            if (contains(mouseX, mouseY, hud.x, getProgressRowY() - 2, getProgressWidth(), PROGRESS_HITBOX_HEIGHT)) {
                double fraction = (mouseX - hud.x) / getProgressWidth();
                musicController.seekToFraction(fraction);
                return true;
            }

            // A double press on the lyric row toggles the expanded panel. Opening it scrolls to
            // the playing line, and closing it resets the start index to 0.
            if (hud.showLyrics && contains(mouseX, mouseY, hud.x, getLyricRowY() - 1, getLyricRowWidth(), LYRIC_HIGHLIGHT_HEIGHT)) {
                long now = System.currentTimeMillis();
                if (now - lastLyricClickAt <= DOUBLE_CLICK_WINDOW_MS) {
                    expandedLyricsVisible = !expandedLyricsVisible;
                    if (!expandedLyricsVisible) {
                        expandedLyricsStartIndex = 0;
                    } else {
                        syncExpandedLyricsToPlayback();
                    }
                    lastLyricClickAt = 0;
                } else {
                    lastLyricClickAt = now;
                }
                return true;
            }

            // Only a press that nothing above claimed starts a drag, and only when hud.draggable
            // is set.
            if (hud.draggable && contains(mouseX, mouseY, hud.x, hud.y, getInteractiveWidth(), getInteractiveHeight())) {
                dragging = true;
                dragOffsetX = (int) Math.round(mouseX) - hud.x;
                dragOffsetY = (int) Math.round(mouseY) - hud.y;
                return true;
            }
        } else if (action == GLFW.GLFW_RELEASE && dragging) {
            dragging = false;
            saveConfig.run();
            return true;
        }

        return false;
    }

    /**
     * Repositions the panel while a drag is active, clamping x and y at 0 on the left and top.
     */
    public boolean handleMouseMove(double mouseX, double mouseY) {
        if (!dragging) {
            return false;
        }

        hud.x = Math.max(0, (int) Math.round(mouseX) - dragOffsetX);
        hud.y = Math.max(0, (int) Math.round(mouseY) - dragOffsetY);
        return true;
    }

    /**
     * Moves the expanded list one line per wheel event whatever the amount's size, with positive
     * amounts moving toward earlier lines. The event is consumed only when the cursor is over the
     * panel.
     */
    public boolean handleScroll(double mouseX, double mouseY, double verticalAmount) {
        if (!expandedLyricsVisible || verticalAmount == 0.0) {
            return false;
        }

        int panelX = hud.x;
        int panelY = getButtonRowY() + hud.buttonSize + EXPANDED_PANEL_GAP;
        int panelWidth = Math.max(getInteractiveWidth(), getLyricRowWidth());
        int panelHeight = getExpandedPanelHeight();
        if (!contains(mouseX, mouseY, panelX, panelY, panelWidth, panelHeight)) {
            return false;
        }

        Lyrics lyrics = musicController.getCurrentLyrics();
        // Largest start that still fills the window. Example: 20 lines and 5 visible rows give 15,
        // and fewer lines than rows give 0.
        int maxOffset = Math.max(0, lyrics.lines().size() - Math.max(3, hud.expandedLyricsVisibleLines));
        int delta = verticalAmount > 0.0 ? -1 : 1;
        expandedLyricsStartIndex = Math.max(0, Math.min(maxOffset, expandedLyricsStartIndex + delta));
        return true;
    }

    /**
     * Draws the title inside an 11-pixel-tall region of the title row, shifted left by
     * titleScroll. When it overflows, a second copy follows TITLE_SCROLL_GAP pixels behind, so at
     * the loop width the second copy stands exactly where the first began and the reset to 0 shows
     * no jump.
     */
    private void drawScrollingTitle(class_332 context, class_327 textRenderer, String title, boolean shadow) {
        int clipX = hud.x;
        int clipY = getTitleRowY();
        int clipWidth = getTitleRowWidth();
        int color = color(hud.theme.titleTextColor, 0xFFFFFFFF);
        context.method_44379(clipX, clipY, clipX + clipWidth, clipY + 11);
        int titleWidth = textRenderer.method_1727(title);
        int x = clipX - Math.round(titleScroll);
        context.method_51433(textRenderer, title, x, clipY, color, shadow);
        // Same overflow test as tick, so the second copy appears exactly when scrolling is active.
        if (titleWidth > clipWidth - 4) {
            context.method_51433(textRenderer, title, x + titleWidth + TITLE_SCROLL_GAP, clipY, color, shadow);
        }
        context.method_44380();
    }

    /**
     * Draws a 1-pixel track across the progress width, then a fill in proportion to playback.
     * Example: width 100 and 90 s of a 240 s track give a fill of round(37.5) = 38 pixels.
     */
    private void drawProgress(class_332 context, class_327 textRenderer, boolean shadow) {
        int x = hud.x;
        int y = getProgressRowY();
        int width = getProgressWidth();
        context.method_25294(x, y, x + width, y + 1, color(hud.theme.progressTrackColor, 0x90A8D8FF));

        long total = musicController.getTrackLengthMillis();
        // Playback is capped at the track length so neither the fill nor the elapsed label passes
        // the end; a total of 0 draws no fill.
        long current = Math.min(total, musicController.getPlaybackMillis());
        if (total > 0L) {
            int fill = (int) Math.round(width * (current / (double) total));
            context.method_25294(x, y, x + fill, y + 1, color(hud.theme.progressFillColor, 0xFFF6D86B));
        }

        if (hud.showTimeLabels) {
            int timeColor = color(hud.theme.timeTextColor, 0xBBD0E8);
            context.method_51433(textRenderer, formatTime(current), hud.x, getTimeRowY(), timeColor, shadow);
            context.method_51433(textRenderer, formatTime(total), getTotalTimeX(), getTimeRowY(), timeColor, shadow);
        }
    }

    /**
     * Shows the line for the current playback time, or the first line before any timestamp is
     * reached. The same text is drawn twice at the same spot: once in the base color across the
     * row, then in the highlight color limited to a width that grows with the line's progress.
     */
    private void drawLyrics(class_332 context, class_327 textRenderer, boolean shadow) {
        Lyrics lyrics = musicController.getCurrentLyrics();
        List<LyricLine> lines = lyrics.lines();
        if (lines.isEmpty()) {
            return;
        }

        long now = musicController.getPlaybackMillis();
        int currentIndex = lyrics.indexFor(now);
        // A negative index from indexFor means playback is before the first line.
        String current = currentIndex >= 0 ? lines.get(currentIndex).text() : lines.get(0).text();

        int baseX = hud.x;
        int baseY = getLyricRowY();
        int width = getLyricRowWidth();
        int textWidth = textRenderer.method_1727(current);
        int scrollOffset = lyricScrollOffset(textWidth, width, lines, currentIndex, now);
        int baseColor = color(hud.theme.lyricBaseColor, 0xA0A8B2C2);
        int highlightColor = color(hud.theme.lyricHighlightColor, 0xFFF4F7FB);

        // The region opened here spans the whole row and is closed last, after the inner highlight
        // region is closed.
        context.method_44379(baseX, baseY - 1, baseX + width, baseY + LYRIC_HIGHLIGHT_HEIGHT);
        context.method_51433(textRenderer, current, baseX - scrollOffset, baseY, baseColor, shadow);

        // The highlight width grows with line progress while the text scrolls left by the same
        // progress. Example: text 300, row 200, progress 0.5 gives a scroll offset of 50 and a
        // highlight of round(200 * 0.5) = 100 pixels from the row's left edge, where text pixel 150 is.
        int highlightWidth = Math.round(Math.min(textWidth, width) * lyricProgress(lines, currentIndex, now));
        if (highlightWidth > 0) {
            context.method_44379(baseX, baseY - 1, baseX + highlightWidth, baseY + LYRIC_HIGHLIGHT_HEIGHT);
            context.method_51433(textRenderer, current, baseX - scrollOffset, baseY, highlightColor, shadow);
            context.method_44380();
        }
        context.method_44380();
    }

    /**
     * Lists a window of at least three lines, starting at the clamped expandedLyricsStartIndex.
     * Each row has a timestamp column and text trimmed to fit beside it, and the playing line uses
     * the current color.
     */
    private void drawExpandedLyrics(class_332 context, class_327 textRenderer, boolean shadow) {
        Lyrics lyrics = musicController.getCurrentLyrics();
        List<LyricLine> lines = lyrics.lines();
        if (lines.isEmpty()) {
            return;
        }

        int visibleLines = Math.max(3, hud.expandedLyricsVisibleLines);
        int currentIndex = Math.max(0, lyrics.indexFor(musicController.getPlaybackMillis()));
        // The stored start is clamped on every read, so a list shorter than the one it was set for
        // still fills the panel.
        int start = Math.max(0, Math.min(expandedLyricsStartIndex, Math.max(0, lines.size() - visibleLines)));
        int end = Math.min(lines.size(), start + visibleLines);

        int panelX = hud.x;
        int panelY = getButtonRowY() + hud.buttonSize + EXPANDED_PANEL_GAP;
        int panelWidth = Math.max(getInteractiveWidth(), getLyricRowWidth());
        int panelHeight = getExpandedPanelHeight();
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, color(hud.theme.expandedPanelBackgroundColor, 0xC8141820));
        context.method_49601(panelX, panelY, panelWidth, panelHeight, color(hud.theme.expandedPanelBorderColor, 0x80A8D8FF));

        int rowY = panelY + EXPANDED_PANEL_PADDING;
        int timeColor = color(hud.theme.expandedTimeColor, 0xFFA8D8FF);
        int currentColor = color(hud.theme.expandedCurrentLineColor, 0xFFFFFFFF);
        int nearbyColor = color(hud.theme.expandedNearbyLineColor, 0xC8B8C1D0);

        for (int i = start; i < end; i++) {
            LyricLine line = lines.get(i);
            int lineColor = i == currentIndex ? currentColor : nearbyColor;
            context.method_51433(textRenderer, formatTime(line.timestampMillis()), panelX + EXPANDED_PANEL_PADDING, rowY, timeColor, shadow);
            // Text budget is the panel width minus three paddings, the time column and the
            // scrollbar. Example: a 200-pixel panel leaves 200 - 12 - 34 - 3 = 151 pixels.
            context.method_51433(textRenderer, trim(textRenderer, line.text(), panelWidth - EXPANDED_PANEL_PADDING * 3 - EXPANDED_TIME_WIDTH - SCROLLBAR_WIDTH), panelX + EXPANDED_PANEL_PADDING + EXPANDED_TIME_WIDTH, rowY, lineColor, shadow);
            rowY += EXPANDED_ROW_HEIGHT;
        }
        drawExpandedScrollbar(context, panelX, panelY, panelWidth, panelHeight, lines.size(), visibleLines, start);
    }

    /**
     * Shifts an overflowing line left by the same progress fraction, so at 1.0 its right end meets
     * the row's right edge; lines that fit never move.
     */
    private int lyricScrollOffset(int textWidth, int maxWidth, List<LyricLine> lines, int currentIndex, long playbackMillis) {
        if (textWidth <= maxWidth) {
            return 0;
        }

        int overflow = textWidth - maxWidth;
        return Math.round(overflow * lyricProgress(lines, currentIndex, playbackMillis));
    }

    /**
     * Returns how far playback is through the current line, from its timestamp to the next one,
     * clamped to 0..1. Before the first line it measures from time 0, and the last line always
     * counts as complete.
     */
    private float lyricProgress(List<LyricLine> lines, int currentIndex, long playbackMillis) {
        if (currentIndex < 0) {
            // With one line, the end becomes playback plus one second. Example: a single line at
            // 4000 ms and playback at 2000 give an end of 3000 and progress of about 0.67.
            long end = lines.size() > 1 ? lines.get(1).timestampMillis() : Math.max(1L, playbackMillis + 1000L);
            return Math.min(1.0F, Math.max(0.0F, playbackMillis / (float) Math.max(1L, end)));
        }
        if (currentIndex + 1 >= lines.size()) {
            return 1.0F;
        }

        long start = lines.get(currentIndex).timestampMillis();
        long end = lines.get(currentIndex + 1).timestampMillis();
        // A span of at least 1 avoids dividing by zero when two lines share a timestamp. Example:
        // lines at 10000 and 14000 with playback at 11000 give 0.25.
        long span = Math.max(1L, end - start);
        return Math.min(1.0F, Math.max(0.0F, (playbackMillis - start) / (float) span));
    }

    /**
     * Only labels are drawn, with no button backgrounds. Previous, play/pause (">" while paused),
     * next, reload and mode sit on one row; the widths must match isOverButton and
     * isOverModeButton for clicks to land on the drawn labels.
     */
    private void drawButtons(class_332 context, boolean shadow) {
        int buttonColor = color(hud.theme.buttonTextColor, 0xFFF6D86B);
        drawTextButton(context, getButtonX(0), getButtonRowY(), hud.buttonSize, hud.buttonSize, "<", buttonColor, shadow);
        drawTextButton(context, getButtonX(1), getButtonRowY(), hud.buttonSize, hud.buttonSize, musicController.isPaused() ? ">" : "| |", buttonColor, shadow);
        drawTextButton(context, getButtonX(2), getButtonRowY(), hud.buttonSize, hud.buttonSize, ">", buttonColor, shadow);
        drawTextButton(context, getButtonX(3), getButtonRowY(), 22, hud.buttonSize, "R", buttonColor, shadow);
        drawTextButton(context, getModeButtonX(), getButtonRowY(), MODE_BUTTON_WIDTH, hud.buttonSize, shortMode(musicController.getPlayMode()), buttonColor, shadow);
    }

    /**
     * The label is centered across the width with integer division and placed 1 pixel below y.
     */
    private void drawTextButton(class_332 context, int x, int y, int width, int height, String label, int color, boolean shadow) {
        class_327 textRenderer = class_310.method_1551().field_1772;
        int textX = x + (width - textRenderer.method_1727(label)) / 2;
        context.method_51433(textRenderer, label, textX, y + 1, color, shadow);
    }

    private boolean isOverButton(double mouseX, double mouseY, int index) {
        // Index 3 is the reload button, 22 pixels wide as drawn.
        int width = index == 3 ? 22 : hud.buttonSize;
        return contains(mouseX, mouseY, getButtonX(index), getButtonRowY(), width, hud.buttonSize);
    }

    private boolean isOverModeButton(double mouseX, double mouseY) {
        return contains(mouseX, mouseY, getModeButtonX(), getButtonRowY(), MODE_BUTTON_WIDTH, hud.buttonSize);
    }

    /**
     * Maps a cursor position to a lyric index, using the same window and panel layout as
     * drawExpandedLyrics. It returns -1 outside the panel, in the top padding or below the last
     * shown row. Example: panel top 100, mouse y 127 and start 5 give localY 23, row 2 and index
     * 7.
     */
    private int getExpandedLyricIndex(double mouseX, double mouseY) {
        if (!expandedLyricsVisible) {
            return -1;
        }

        Lyrics lyrics = musicController.getCurrentLyrics();
        List<LyricLine> lines = lyrics.lines();
        if (lines.isEmpty()) {
            return -1;
        }

        int visibleLines = Math.max(3, hud.expandedLyricsVisibleLines);
        int start = Math.max(0, Math.min(expandedLyricsStartIndex, Math.max(0, lines.size() - visibleLines)));
        int end = Math.min(lines.size(), start + visibleLines);
        int panelX = hud.x;
        int panelY = getButtonRowY() + hud.buttonSize + EXPANDED_PANEL_GAP;
        int panelWidth = Math.max(getInteractiveWidth(), getLyricRowWidth());
        int panelHeight = getExpandedPanelHeight();
        if (!contains(mouseX, mouseY, panelX, panelY, panelWidth, panelHeight)) {
            return -1;
        }

        int localY = (int) Math.floor(mouseY) - panelY - EXPANDED_PANEL_PADDING;
        if (localY < 0) {
            return -1;
        }
        int row = localY / EXPANDED_ROW_HEIGHT;
        int index = start + row;
        return index >= start && index < end ? index : -1;
    }

    private int getButtonX(int index) {
        // Buttons 0 to 3 are spaced by buttonSize plus gap. Example: x 10, offset 0, size 12 and
        // gap 2 give 10, 24, 38 and 52, and the mode button sits at 52 + 22 + 2 = 76.
        return hud.x + hud.buttonRowOffsetX + (hud.buttonSize + hud.buttonGap) * index;
    }

    private int getModeButtonX() {
        return getButtonX(3) + 22 + hud.buttonGap;
    }

    private int getButtonRowY() {
        return hud.y + hud.buttonRowOffsetY;
    }

    private int getTitleRowY() {
        return hud.y + hud.titleRowOffsetY;
    }

    private int getTitleRowWidth() {
        return Math.max(1, hud.titleRowWidth);
    }

    private int getLyricRowY() {
        return hud.y + hud.lyricRowOffsetY;
    }

    private int getLyricRowWidth() {
        return Math.max(1, hud.lyricRowWidth);
    }

    private int getProgressRowY() {
        return hud.y + hud.progressRowOffsetY;
    }

    private int getProgressWidth() {
        return Math.max(1, hud.contentWidth);
    }

    private int getTimeRowY() {
        return hud.y + hud.timeRowOffsetY;
    }

    private int getTotalTimeX() {
        return hud.x + hud.totalTimeOffsetX;
    }

    private int getInteractiveWidth() {
        // Widest of the title, lyric and progress rows and the button row up to the mode button's
        // right edge, measured from hud.x.
        return Math.max(Math.max(Math.max(getTitleRowWidth(), getLyricRowWidth()), getProgressWidth()), getModeButtonX() + MODE_BUTTON_WIDTH - hud.x);
    }

    private int getInteractiveHeight() {
        // Tallest of the button row, the time row taken as 9 pixels tall and, while open, the
        // expanded panel; the drag area and the background both grow when the panel opens.
        return Math.max(Math.max(getButtonRowY() + hud.buttonSize - hud.y, getTimeRowY() + 9 - hud.y), getExpandedPanelBottomY() - hud.y);
    }

    private int getExpandedPanelBottomY() {
        // A closed panel adds no height.
        if (!expandedLyricsVisible) {
            return hud.y;
        }
        return getButtonRowY() + hud.buttonSize + EXPANDED_PANEL_GAP + getExpandedPanelHeight();
    }

    private int getExpandedPanelHeight() {
        // Example: 5 visible lines give 4 * 2 + 5 * 10 = 58 pixels; configured counts below 3 are
        // raised to 3.
        return EXPANDED_PANEL_PADDING * 2 + Math.max(3, hud.expandedLyricsVisibleLines) * EXPANDED_ROW_HEIGHT;
    }

    private void syncExpandedLyricsToPlayback() {
        Lyrics lyrics = musicController.getCurrentLyrics();
        if (lyrics.lines().isEmpty()) {
            expandedLyricsStartIndex = 0;
            return;
        }
        centerExpandedLyricsAround(Math.max(0, lyrics.indexFor(musicController.getPlaybackMillis())));
    }

    /**
     * Puts the line in the middle of the window, clamped to a valid start. Example: 5 rows and 20
     * lines give start 8 for index 10, 0 for index 1 and 15 for index 19.
     */
    private void centerExpandedLyricsAround(int lyricIndex) {
        Lyrics lyrics = musicController.getCurrentLyrics();
        int visibleLines = Math.max(3, hud.expandedLyricsVisibleLines);
        int maxStart = Math.max(0, lyrics.lines().size() - visibleLines);
        expandedLyricsStartIndex = Math.max(0, Math.min(maxStart, lyricIndex - visibleLines / 2));
    }

    /**
     * Bounds include both edges, so two areas that meet share a border line, and the order of
     * tests in handleMouseButton decides which one gets it.
     */
    private boolean contains(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /**
     * Text that already fits is returned as is; otherwise method_27523 gets the budget minus the
     * ellipsis width, at least 1, and "..." is appended.
     */
    private String trim(class_327 textRenderer, String value, int maxWidth) {
        if (textRenderer.method_1727(value) <= maxWidth) {
            return value;
        }
        return textRenderer.method_27523(value, Math.max(1, maxWidth - textRenderer.method_1727("..."))) + "...";
    }

    /**
     * Drawn only when there are more lines than rows. Thumb height follows the visible share with
     * a 6-pixel minimum, and its offset maps starts 0..maxStart onto the free track. Example: a
     * 50-pixel track, 20 lines and 5 rows give a 13-pixel thumb and 37 pixels of travel, so start
     * 15 places it at the bottom.
     */
    private void drawExpandedScrollbar(class_332 context, int panelX, int panelY, int panelWidth, int panelHeight, int totalLines, int visibleLines, int startIndex) {
        if (totalLines <= visibleLines) {
            return;
        }

        int trackX = panelX + panelWidth - EXPANDED_PANEL_PADDING - SCROLLBAR_WIDTH;
        int trackY = panelY + EXPANDED_PANEL_PADDING;
        int trackHeight = panelHeight - EXPANDED_PANEL_PADDING * 2;
        // The track reuses the border color with each bit of its alpha byte ANDed with 0x66.
        int trackColor = color(hud.theme.expandedPanelBorderColor, 0x80A8D8FF) & 0x66FFFFFF;
        int thumbColor = color(hud.theme.expandedPanelBorderColor, 0x80A8D8FF);

        context.method_25294(trackX, trackY, trackX + SCROLLBAR_WIDTH, trackY + trackHeight, trackColor);

        int thumbHeight = Math.max(6, Math.round(trackHeight * ((float) visibleLines / totalLines)));
        // Always at least 1 here, because the early return leaves only totals larger than the row
        // count.
        int maxStart = totalLines - visibleLines;
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        int thumbY = trackY + Math.round(((float) startIndex / maxStart) * thumbTravel);
        context.method_25294(trackX, thumbY, trackX + SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
    }

    /**
     * Whole seconds only, and minutes keep counting past 59. Example: 125999 ms gives 02:05 and
     * 3725000 ms gives 62:05.
     */
    private String formatTime(long millis) {
        long totalSeconds = millis / 1000L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * One-character label for the mode button, drawn in MODE_BUTTON_WIDTH.
     */
    private String shortMode(PlayMode mode) {
        return switch (mode) {
            case LIST_LOOP -> "L";
            case SINGLE_LOOP -> "1";
            case SHUFFLE -> "R";
        };
    }

    /**
     * Delegates to ColorHelper.parseColor with each call site's own fallback color.
     */
    private int color(String value, int fallback) {
        return ColorHelper.parseColor(value, fallback);
    }
}
