/*
 * Holds lyric lines sorted by timestamp and finds the line that is current at a playback time.
 */
package com.vellevex.pixelbeat.audio;

import java.util.List;

public final class Lyrics {
	public static final Lyrics EMPTY = new Lyrics(List.of());
	private final List<LyricLine> lines;

	public Lyrics(List<LyricLine> lines) {
		this.lines = lines;
	}

	public List<LyricLine> lines() {
		return lines;
	}

	/**
	 * Returns the last line whose timestamp is at or before the given time, or -1 if there is
	 * none. With lines at 0, 5000 and 9000 ms, 6000 gives 1. The early break depends on the list
	 * being sorted.
	 */
	public int indexFor(long timestampMillis) {
		if (lines.isEmpty()) {
			return -1;
		}

		int candidate = -1;
		for (int i = 0; i < lines.size(); i++) {
			if (timestampMillis < lines.get(i).timestampMillis()) {
				break;
			}

			candidate = i;
		}

		return candidate;
	}
}
