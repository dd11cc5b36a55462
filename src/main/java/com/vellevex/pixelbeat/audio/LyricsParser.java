/*
 * Reads an LRC-style lyric file into Lyrics. It tries several charsets in turn and keeps the first
 * decoding that yields at least one timed line. A line may carry several time tags; each tag
 * becomes its own LyricLine with the shared text. The result is sorted by time.
 */
package com.vellevex.pixelbeat.audio;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LyricsParser {
	/**
	 * Two-digit minutes and seconds with an optional fraction of one to three digits; tags of any
	 * other shape are treated as plain text.
	 */
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{2}):(\\d{2})(?:\\.(\\d{1,3}))?]");
	/**
	 * Tried in this order. A decoding error makes readAllLines throw, so that charset yields EMPTY
	 * and the next one is tried.
	 */
	private static final List<Charset> CHARSETS = List.of(
		StandardCharsets.UTF_8,
		StandardCharsets.UTF_16LE,
		StandardCharsets.UTF_16BE,
		Charset.forName("GB18030")
	);

	private LyricsParser() {
	}

	public static Lyrics parse(Path path) {
		// A null path, a missing file or a directory gives EMPTY without any reads.
		if (path == null || !Files.isRegularFile(path)) {
			return Lyrics.EMPTY;
		}

		for (Charset charset : CHARSETS) {
			Lyrics parsed = parseWithCharset(path, charset);
			if (!parsed.lines().isEmpty()) {
				return parsed;
			}
		}

		return Lyrics.EMPTY;
	}

	private static Lyrics parseWithCharset(Path path, Charset charset) {
		List<LyricLine> lines = new ArrayList<>();
		try {
			for (String rawLine : Files.readAllLines(path, charset)) {
				Matcher matcher = TIME_TAG.matcher(rawLine);
				List<Long> stamps = new ArrayList<>();
				int lyricStart = 0;

				while (matcher.find()) {
					stamps.add(parseMillis(matcher.group(1), matcher.group(2), matcher.group(3)));
					// The text starts after the last tag, so "[00:12.50][01:05]Hello" gives
					// "Hello" at both 12500 and 65000 ms.
					lyricStart = matcher.end();
				}

				if (stamps.isEmpty()) {
					continue;
				}

				String text = rawLine.substring(lyricStart).trim();
				// A tag with no text still produces a line, so it ends the previous lyric at that
				// time.
				if (text.isEmpty()) {
					text = " ";
				}

				for (Long stamp : stamps) {
					lines.add(new LyricLine(stamp, text));
				}
			}
		} catch (IOException ignored) {
			return Lyrics.EMPTY;
		}

		// Repeated tags produce stamps out of order, and Lyrics.indexFor depends on sorted lines.
		lines.sort(Comparator.comparingLong(LyricLine::timestampMillis));
		return lines.isEmpty() ? Lyrics.EMPTY : new Lyrics(List.copyOf(lines));
	}

	/**
	 * Scales the fraction by its digit count: "5" and "50" both add 500 ms, "123" adds 123 ms. For
	 * example, [01:02.5] gives 60000 + 2000 + 500 = 62500. The regex caps the fraction at three
	 * digits.
	 */
	private static long parseMillis(String minutes, String seconds, String fraction) {
		long value = Long.parseLong(minutes) * 60_000L + Long.parseLong(seconds) * 1_000L;
		if (fraction == null || fraction.isEmpty()) {
			return value;
		}

		if (fraction.length() == 1) {
			return value + Long.parseLong(fraction) * 100L;
		}

		if (fraction.length() == 2) {
			return value + Long.parseLong(fraction) * 10L;
		}

		return value + Long.parseLong(fraction.substring(0, 3));
	}
}
