/*
 * One discovered audio file, its sibling .lrc path or null, and its display name.
 */
package com.vellevex.pixelbeat.audio;

import java.nio.file.Path;

public record TrackInfo(Path audioPath, Path lyricPath, String displayName) {
}
