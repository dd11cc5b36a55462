/*
 * Writes an .lrc file in a chosen charset and checks what LyricsParser.parse makes of it: the
 * timed lines, their text, and the line found for a time.
 */
package com.vellevex.pixelbeat.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LyricsParserTest {
	@TempDir
	Path dir;

	private Lyrics parse(String text, Charset charset) throws IOException {
		Path file = dir.resolve("song.lrc");
		Files.write(file, text.getBytes(charset));
		return LyricsParser.parse(file);
	}

	@Test
	void readsFractionsSharedTagsAndBlankTexts() throws IOException {
		// [ti:Song] has no time and is dropped, shared tags give chorus twice, and output is
		// sorted by time; .5 reads as 500 ms and .125 as 125 ms; text is trimmed, and empty text
		// becomes one space.
		Lyrics lyrics = parse("[ti:Song]\n[00:03.125][01:00]chorus\n[00:01.5]one\n[00:02.25] two \n[00:04.00]\n", StandardCharsets.UTF_8);

		assertEquals(List.of(
			new LyricLine(1_500, "one"),
			new LyricLine(2_250, "two"),
			new LyricLine(3_125, "chorus"),
			new LyricLine(4_000, " "),
			new LyricLine(60_000, "chorus")
		), lyrics.lines());
	}

	@Test
	void readsUtf16AndGb18030() throws IOException {
		String text = "[00:01.00]\u4f60\u597d\n";
		assertEquals("\u4f60\u597d", parse(text, StandardCharsets.UTF_16).lines().get(0).text());
		assertEquals("\u4f60\u597d", parse(text, Charset.forName("GB18030")).lines().get(0).text());
	}

	@Test
	void findsTheLineForATime() throws IOException {
		Lyrics lyrics = parse("[00:01.00]one\n[00:05.00]two\n", StandardCharsets.UTF_8);

		// indexFor gives the last line due at or before the time, and -1 before the first.
		assertEquals(-1, lyrics.indexFor(999));
		assertEquals(0, lyrics.indexFor(1_000));
		assertEquals(0, lyrics.indexFor(4_999));
		assertEquals(1, lyrics.indexFor(60_000));
		assertSame(Lyrics.EMPTY, LyricsParser.parse(dir.resolve("missing.lrc")));
		assertEquals(-1, Lyrics.EMPTY.indexFor(0));
	}
}
