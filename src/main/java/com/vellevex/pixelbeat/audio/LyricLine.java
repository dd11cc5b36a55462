/*
 * One timed lyric: the text that becomes current at timestampMillis.
 */
package com.vellevex.pixelbeat.audio;

public record LyricLine(long timestampMillis, String text) {
}
