/*
 * Starts the game through Host on a temporary run directory, after writing that directory's config
 * file and its silent WAV or copied tracks, then sends input commands and reads the drawn frame's
 * text back. Rows are found by GUI position through Host.at: status at y 24, title at 33, lyric at
 * 42, times at 54, button labels at 65, and the open lyric panel from 46, 82. Waits are given in
 * seconds and the game counts them in 20ths, so the timing checks here allow a little slack.
 */
package com.vellevex.pixelbeat;

import static com.vellevex.pixelbeat.Host.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job through the start, stubs/run, as a player would use it. Coordinates are window pixels:
 * twice the HUD's own, which sits at 8, 24 with its buttons on row 64.
 */
class PixelBeatStartTest {
	/**
	 * Clicks are in window pixels and half of each lands in the HUD, so PREVIOUS hits GUI 13, 69
	 * on the button row, and the other buttons step right along it.
	 */
	private static final String PREVIOUS = "click 26 138";
	private static final String PLAY_PAUSE = "click 52 138";
	private static final String NEXT = "click 78 138";
	private static final String RELOAD = "click 116 138";
	private static final String MODE = "click 162 138";
	/**
	 * The lyric row at GUI 20, 45; the tests click it twice to open or to close the lyric panel.
	 */
	private static final String LYRIC_ROW = "click 40 90";

	@TempDir
	Path dir;

	private Path music(String name) {
		return dir.resolve("pixelbeat_music").resolve(name);
	}

	private void writeConfig(String json) throws Exception {
		Files.createDirectories(dir.resolve("config"));
		Files.writeString(dir.resolve("config/pixelbeat.json"), json);
	}

	private JsonObject savedConfig() throws Exception {
		return JsonParser.parseString(Files.readString(dir.resolve("config/pixelbeat.json"))).getAsJsonObject();
	}

	/** The elapsed time drawn, in seconds. The stand-in sound card may report up to a second ahead just after a seek. */
	private static int elapsedSeconds(List<String> frame) {
		// substring(10) drops the nine-character colour and its space, so "#FFBBD0E8 01:05" gives
		// 1 * 60 + 5 = 65.
		String[] time = at(frame, 8, 54).substring(10).split(":");
		return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
	}

	@Test
	void startRunsTheEntrypointWhichMakesConfigAndMusicFolder() throws Exception {
		// No join is sent, so the frame draws nothing; the config is read after close, once the
		// game has quit.
		try (Host host = new Host(dir)) {
			host.send("wait 0.2");
			assertEquals(List.of(), host.frame());
		}
		assertTrue(Files.isDirectory(dir.resolve("pixelbeat_music")));
		assertEquals("pixelbeat_music", savedConfig().get("musicDirectory").getAsString());
	}

	@Test
	void playModeAndDraggedPositionAreSaved() throws Exception {
		Host.wav(music("a.wav"), 5);
		try (Host host = new Host(dir)) {
			// MODE turns LIST_LOOP into SINGLE_LOOP, and the drag is 50, 50 in GUI pixels, which
			// moves the HUD from 8, 24 to 58, 74.
			host.send("join", "wait 1", MODE, "press 200 52", "move 300 152", "release 300 152");
			host.frame();
		}
		JsonObject config = savedConfig();
		assertEquals("SINGLE_LOOP", config.get("playMode").getAsString());
		assertEquals(58, config.getAsJsonObject("hud").get("x").getAsInt());
		assertEquals(74, config.getAsJsonObject("hud").get("y").getAsInt());
	}

	@Test
	void rescanPicksUpAFileAddedWhileRunning() throws Exception {
		writeConfig("{\"rescanIntervalSeconds\": 1}");
		Host.wav(music("b.wav"), 5);
		// Run as a player so that, under root, the locked folder below really cannot be read.
		try (Host host = new Host(dir, true)) {
			host.send("join", "wait 1");
			assertEquals("#FFFFFFFF b", at(host.frame(), 8, 33));
			// The new files leave b playing; NEXT after b then reaches sub/A.wav, so the rescan
			// walks sub-folders and the title drops folder and extension.
			Host.wav(music("sub/A.wav"), 5);
			Host.wav(music("a.wav"), 5);
			host.send("wait 1.5");
			assertEquals("#FFFFFFFF b", at(host.frame(), 8, 33));
			host.send(NEXT, "wait 0.2");
			assertEquals("#FFFFFFFF A", at(host.frame(), 8, 33));

			// A folder that cannot be read makes the walk fail: no tracks, and the game runs on.
			Path locked = Files.createDirectories(music("locked"));
			Files.setPosixFilePermissions(locked, Set.of());
			host.send("wait 1.5");
			assertEquals(List.of(), host.frame());
		}
	}

	@Test
	void nextTrackPlaysAtTheEndAndLeavingStops() throws Exception {
		Host.wav(music("a.wav"), 1);
		Host.wav(music("b.wav"), 6);
		try (Host host = new Host(dir)) {
			host.send("join", "wait 4");
			assertEquals("#FFFFFFFF b", at(host.frame(), 8, 33));
			// After leaving and joining again b is shown at 00:00, so leaving stopped it and did
			// not move on to another track.
			host.send("leave", "wait 0.5");
			assertEquals(List.of(), host.frame());
			host.send("join");
			List<String> rejoined = host.frame();
			assertEquals("#FFFFFFFF b", at(rejoined, 8, 33));
			assertEquals("#FFBBD0E8 00:00", at(rejoined, 8, 54));
		}
	}

	@Test
	void singleModeRepeatsTheTrackAtItsEnd() throws Exception {
		// With SINGLE_LOOP the one-second a ends several times within four seconds, yet a stays
		// the title and b never plays.
		writeConfig("{\"playMode\": \"SINGLE_LOOP\"}");
		Host.wav(music("a.wav"), 1);
		Host.wav(music("b.wav"), 6);
		try (Host host = new Host(dir)) {
			host.send("join", "wait 4");
			List<String> frame = host.frame();
			assertEquals("#FFA8D8FF Playing · Single", at(frame, 8, 24));
			assertEquals("#FFFFFFFF a", at(frame, 8, 33));
		}
	}

	@Test
	void hudShowsStatusScrollingTitleTimesAndButtonsInTheThemeColours() throws Exception {
		// #445566 has no alpha and is drawn opaque as #FF445566; the title is too long for its
		// row, so it scrolls and its x goes below zero.
		writeConfig("{\"hud\": {\"theme\": {\"titleTextColor\": \"#FF112233\", \"timeTextColor\": \"#445566\"}}}");
		String title = "a title far too long for its row";
		Host.wav(music(title + ".wav"), 3);
		try (Host host = new Host(dir)) {
			host.send("join", "wait 1.5");
			List<String> frame = host.frame();
			assertEquals("#FFA8D8FF Playing · List", at(frame, 8, 24));
			assertTrue(frame.stream().anyMatch(line -> line.matches("-\\d+ 33 #FF112233 " + title)), frame.toString());
			assertTrue(at(frame, 8, 54).matches("#FF445566 00:0\\d"), frame.toString());
			assertEquals("#FF445566 00:03", at(frame, 116, 54));
			// All five labels share row 65 and the button colour; while playing, the play/pause
			// label is "| |".
			assertEquals(List.of("<", "| |", ">", "R", "L"), frame.stream().filter(line -> line.contains(" 65 #FFF6D86B ")).map(line -> line.split(" ", 4)[3]).toList());

			host.send("hide");
			assertEquals(List.of(), host.frame());
		}
	}

	@Test
	void buttonsSkipPauseReloadAndCycleTheMode() throws Exception {
		Host.wav(music("a.wav"), 8);
		Host.wav(music("b.wav"), 8);
		try (Host host = new Host(dir)) {
			host.send("join", "wait 1", NEXT, "wait 0.5");
			assertEquals("#FFFFFFFF b", at(host.frame(), 8, 33));
			host.send(PREVIOUS, "wait 0.5");
			assertEquals("#FFFFFFFF a", at(host.frame(), 8, 33));

			host.send(PLAY_PAUSE);
			List<String> paused = host.frame();
			// The status row says Paused and the play/pause label turns to > at GUI x 23.
			assertEquals("#FFA8D8FF Paused · List", at(paused, 8, 24));
			assertEquals("#FFF6D86B >", at(paused, 23, 65));
			host.send(PLAY_PAUSE, "wait 3");
			assertNotEquals("#FFBBD0E8 00:00", at(host.frame(), 8, 54));
			host.send(RELOAD, "wait 0.5");
			assertEquals("#FFBBD0E8 00:00", at(host.frame(), 8, 54));

			host.send(MODE);
			assertEquals("#FFA8D8FF Playing · Single", at(host.frame(), 8, 24));
			// The second MODE gives Shuffle; with only a and b listed, the test expects NEXT to
			// reach b and PREVIOUS to return to a.
			host.send(MODE, NEXT, "wait 0.5");
			List<String> shuffled = host.frame();
			assertEquals("#FFA8D8FF Playing · Shuffle", at(shuffled, 8, 24));
			assertEquals("#FFFFFFFF b", at(shuffled, 8, 33));
			host.send(PREVIOUS, "wait 0.5");
			assertEquals("#FFFFFFFF a", at(host.frame(), 8, 33));
			host.send(MODE);
			// A third MODE wraps back to List, whose mode label is L.
			assertEquals("#FFF6D86B L", at(host.frame(), 78, 65));
		}
	}

	@Test
	void mp3OggAndFlacTracksPlay() throws Exception {
		Files.createDirectories(dir.resolve("pixelbeat_music"));
		// Each track lasts three seconds; the loop waits 2.5 seconds, checks it is playing, then
		// sends NEXT.
		for (String track : List.of("a.mp3", "b.ogg", "c.flac")) {
			Files.copy(Path.of("src/test/resources/tracks", track), music(track));
		}
		Files.copy(Path.of("src/test/resources/tracks/d.flac"), music("d.flac"));
		try (Host host = new Host(dir)) {
			host.send("join");
			for (String title : List.of("a", "b", "c")) {
				host.send("wait 2.5");
				List<String> frame = host.frame();
				assertEquals("#FFFFFFFF " + title, at(frame, 8, 33));
				assertEquals("#FFBBD0E8 00:03", at(frame, 116, 54));
				assertTrue(elapsedSeconds(frame) >= 1, frame.toString());
				host.send(NEXT);
			}
			// d.flac is 24-bit, which has no conversion to the clip's 16 bits: its load fails, and
			// does not stay Loading.
			host.send("wait 1");
			assertEquals("#FFA8D8FF Playing · List", at(host.frame(), 8, 24));
		}
	}

	@Test
	void clickOnTheProgressBarSeeks() throws Exception {
		Host.wav(music("a.wav"), 8);
		try (Host host = new Host(dir)) {
			// The click lands at GUI 107, 52 on the progress bar of an 8-second track, and any
			// time from 6 to 7 seconds passes.
			host.send("join", "wait 1", "click 214 104", "wait 0.2");
			int elapsed = elapsedSeconds(host.frame());
			assertTrue(elapsed >= 6 && elapsed <= 7, "elapsed " + elapsed);
		}
	}

	@Test
	void lyricLineFollowsPlayback() throws Exception {
		Host.wav(music("a.wav"), 8);
		Files.writeString(music("a.lrc"), "[00:00.00]first\n[00:03.00]second\n");
		try (Host host = new Host(dir)) {
			host.send("join", "wait 1");
			assertEquals("#A0A8B2C2 first", at(host.frame(), 8, 42));
			host.send("wait 4");
			assertEquals("#A0A8B2C2 second", at(host.frame(), 8, 42));
		}
	}

	@Test
	void lyricPanelOpensScrollsSeeksAndCloses() throws Exception {
		Host.wav(music("a.wav"), 20);
		StringBuilder lyrics = new StringBuilder();
		for (int line = 0; line < 12; line++) {
			// Twelve lines, line n due at n + 4 seconds, so none is due before 4 s.
			lyrics.append(String.format("[00:%02d.00]line %d%n", line + 4, line));
		}
		Files.writeString(music("a.lrc"), lyrics);
		try (Host host = new Host(dir)) {
			host.send("join", "wait 1", LYRIC_ROW, LYRIC_ROW);
			List<String> panel = host.frame();
			assertEquals("#FFFFFFFF line 0", at(panel, 46, 82));
			assertEquals("#C8B8C1D0 line 6", at(panel, 46, 142));

			host.send("scroll 100 200 -1");
			assertEquals("#C8B8C1D0 line 1", at(host.frame(), 46, 82));
			host.send("click 100 194", "click 100 194", "wait 0.2");
			int elapsed = elapsedSeconds(host.frame());
			assertTrue(elapsed >= 6 && elapsed <= 7, "elapsed " + elapsed);

			host.send(LYRIC_ROW, LYRIC_ROW);
			assertNull(at(host.frame(), 46, 82));
		}
	}

	@Test
	void draggingTheHudMovesIt() throws Exception {
		Host.wav(music("a.wav"), 5);
		try (Host host = new Host(dir)) {
			host.send("join", "wait 1", "press 200 52", "move 300 152");
			assertEquals("#FFA8D8FF Playing · List", at(host.frame(), 58, 74));
			// After release, moving the cursor leaves the HUD where the drag put it.
			host.send("release 300 152", "move 10 10");
			assertEquals("#FFA8D8FF Playing · List", at(host.frame(), 58, 74));
		}
	}

	@Test
	void hudIsDrawnOnceOverAnOpenScreenAndTakesClicks() throws Exception {
		Host.wav(music("a.wav"), 5);
		Host.wav(music("b.wav"), 5);
		try (Host host = new Host(dir)) {
			host.send("join", "wait 1", "screen", NEXT, "wait 0.5");
			List<String> overScreen = host.frame();
			// Exactly one status row over a screen: the HUD is not drawn twice, and NEXT still
			// reaches it.
			assertEquals(1, overScreen.stream().filter(line -> line.endsWith(" Playing · List")).count(), overScreen.toString());
			assertEquals("#FFFFFFFF b", at(overScreen, 8, 33));
			host.send("close");
			assertEquals(1, host.frame().stream().filter(line -> line.endsWith(" Playing · List")).count());
		}
	}

	@Test
	void clickAwayFromTheHudReachesTheGame() throws Exception {
		Host.wav(music("a.wav"), 5);
		try (Host host = new Host(dir)) {
			host.send("join", "wait 1", NEXT, "click 600 400");
			host.frame();
			// The NEXT click's cursor move and release reach the game but its press stays with the
			// HUD; the click at 600, 400 reaches the game whole. Action 1 is press and 0 release,
			// as in GLFW.
			assertEquals(List.of("game: cursor 78.0 138.0", "game: button 0 action 0", "game: cursor 600.0 400.0", "game: button 0 action 1", "game: button 0 action 0"), host.game);
		}
	}
}
