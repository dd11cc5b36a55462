/*
 * Plays audio files found under a music directory through a javax.sound Clip, one track at a time
 * and only while the client is in a world. initialize resolves and scans the directory. From then
 * on, tick starts playback when a world session begins and stops it when the session ends. It also
 * applies volume, rescans the folder periodically and advances when a clip finishes. Clips are
 * decoded on one daemon loader thread, and loadGeneration lets a finished load see that a newer
 * request or a cancel superseded it. Every field is read and written under lock, including from
 * the loader thread.
 */
package com.vellevex.pixelbeat.audio;

import com.vellevex.pixelbeat.config.PixelBeatConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.minecraft.class_310;
import net.minecraft.class_3419;

public final class MusicController {
	/**
	 * Matched case-insensitively against the file name; whether a file actually decodes depends on
	 * the installed AudioSystem providers.
	 */
	private static final List<String> SUPPORTED_EXTENSIONS = List.of("mp3", "ogg", "wav", "flac", "aiff", "au");
	private final Object lock = new Object();
	private final Random random = new Random();
	/**
	 * Indexes left in shuffle mode, newest last; previousTrack pops from here.
	 */
	private final Deque<Integer> shuffleHistory = new ArrayDeque<>();
	/**
	 * A single thread with an unbounded queue runs loads one at a time. It is a daemon, so it does
	 * not keep the JVM alive.
	 */
	private final ThreadPoolExecutor clipLoader = new ThreadPoolExecutor(
		1,
		1,
		0L,
		TimeUnit.MILLISECONDS,
		new LinkedBlockingQueue<>(),
		runnable -> {
			Thread thread = new Thread(runnable, "pixelbeat-clip-loader");
			thread.setDaemon(true);
			return thread;
		}
	);
	private List<TrackInfo> tracks = List.of();
	private Path musicDirectory;
	/**
	 * -1 means no track has been chosen yet.
	 */
	private int currentIndex = -1;
	private Clip clip;
	private boolean paused;
	/**
	 * Position saved on pause and on seek; resuming restarts from here.
	 */
	private long pausePositionMicros;
	private Lyrics currentLyrics = Lyrics.EMPTY;
	private long nextRescanAtMillis;
	/**
	 * Incremented by every play request and every cancel; a load only installs its clip if the
	 * number it captured is still current.
	 */
	private int loadGeneration;
	private boolean loadingClip;
	/**
	 * Whether the previous tick saw a world, so tick can react only on entering or leaving.
	 */
	private boolean inWorldSession;
	private int rescanIntervalSeconds = 10;
	private PlayMode playMode = PlayMode.LIST_LOOP;
	private PixelBeatConfig config;
	private Future<?> loadingTask;

	/**
	 * Must run before tick does anything, because tick returns early while musicDirectory is null.
	 */
	public void initialize(class_310 client, PixelBeatConfig config) {
		synchronized (lock) {
			this.config = config;
			this.musicDirectory = resolveMusicDirectory(client, config.musicDirectory);
			this.rescanIntervalSeconds = Math.max(1, config.rescanIntervalSeconds);
			this.playMode = PlayMode.fromString(config.playMode);
			this.shuffleHistory.clear();
			try {
				// A failure here is ignored; the scan that follows then finds no tracks.
				Files.createDirectories(this.musicDirectory);
			} catch (IOException ignored) {
			}

			reloadTracks();
			this.nextRescanAtMillis = System.currentTimeMillis() + this.rescanIntervalSeconds * 1000L;
		}
	}

	public void tick(class_310 client) {
		synchronized (lock) {
			if (musicDirectory == null) {
				return;
			}

			// The client counts as in a world only when both field_1687 and field_1724 are set.
			boolean inWorld = client.field_1687 != null && client.field_1724 != null;
			if (inWorld && !inWorldSession) {
				inWorldSession = true;
				if (!tracks.isEmpty() && clip == null && !loadingClip) {
					// Entering a world resumes the remembered track, or the first one.
					requestPlayIndex(currentIndex < 0 ? 0 : currentIndex);
				}
			} else if (!inWorld && inWorldSession) {
				// Leaving stops playback and clears the pause state but keeps currentIndex, so the
				// next session restarts that track from its beginning.
				inWorldSession = false;
				cancelLoading();
				stopCurrent();
				paused = false;
				pausePositionMicros = 0L;
			}

			updateVolume(client);

			// A periodic rescan picks up added or removed files. The playing file is found at its
			// new index, and the index is clamped because the list may have shrunk.
			if (System.currentTimeMillis() >= nextRescanAtMillis) {
				Path currentTrackPath = currentIndex >= 0 && currentIndex < tracks.size() ? tracks.get(currentIndex).audioPath() : null;
				reloadTracks();
				for (int i = 0; i < tracks.size(); i++) {
					if (tracks.get(i).audioPath().equals(currentTrackPath)) {
						currentIndex = i;
					}
				}
				if (tracks.isEmpty()) {
					cancelLoading();
					stopCurrent();
					currentIndex = -1;
					currentLyrics = Lyrics.EMPTY;
				} else if (inWorldSession && clip == null && !loadingClip) {
					requestPlayIndex(currentIndex < 0 ? 0 : Math.min(currentIndex, tracks.size() - 1));
				}
				nextRescanAtMillis = System.currentTimeMillis() + rescanIntervalSeconds * 1000L;
			}

			// Detects a natural end. paused is checked because pausing also stops the clip.
			if (clip != null && !paused && !clip.isRunning() && clip.getMicrosecondPosition() >= clip.getMicrosecondLength()) {
				playNextTrack(true);
			}
		}
	}

	/**
	 * A manual rescan. Unlike the one in tick, it restarts the current track from the start
	 * whenever the track still exists and the player is in a world.
	 */
	public void reload() {
		synchronized (lock) {
			Path currentTrackPath = currentIndex >= 0 && currentIndex < tracks.size() ? tracks.get(currentIndex).audioPath() : null;
			reloadTracks();

			if (tracks.isEmpty()) {
				cancelLoading();
				stopCurrent();
				currentIndex = -1;
				currentLyrics = Lyrics.EMPTY;
				shuffleHistory.clear();
				return;
			}

			if (currentTrackPath != null) {
				for (int i = 0; i < tracks.size(); i++) {
					if (tracks.get(i).audioPath().equals(currentTrackPath)) {
						currentIndex = i;
						if (inWorldSession) {
							requestPlayIndex(currentIndex);
						}
						return;
					}
				}
			}

			// The old file is gone, so the old index is kept if it is still in range, otherwise 0.
			if (currentIndex < 0 || currentIndex >= tracks.size()) {
				currentIndex = 0;
			}

			if (inWorldSession) {
				requestPlayIndex(currentIndex);
			}
		}
	}

	/**
	 * With no clip this acts as play. Otherwise the position is saved before stop and restored
	 * before start.
	 */
	public void togglePause() {
		synchronized (lock) {
			if (clip == null) {
				if (!tracks.isEmpty() && inWorldSession && !loadingClip) {
					requestPlayIndex(currentIndex < 0 ? 0 : currentIndex);
				}
				return;
			}

			if (paused) {
				clip.setMicrosecondPosition(pausePositionMicros);
				clip.start();
				paused = false;
			} else {
				pausePositionMicros = clip.getMicrosecondPosition();
				clip.stop();
				paused = true;
			}
		}
	}

	public void nextTrack() {
		synchronized (lock) {
			if (tracks.isEmpty()) {
				return;
			}

			playNextTrack(true);
		}
	}

	public void previousTrack() {
		synchronized (lock) {
			if (tracks.isEmpty()) {
				return;
			}

			if (playMode == PlayMode.SHUFFLE && !shuffleHistory.isEmpty()) {
				// Shuffle steps back through its history. The other modes step back one index and
				// wrap, so index 0 goes to the last track.
				requestPlayIndex(shuffleHistory.removeLast());
				return;
			}

			int target = currentIndex <= 0 ? tracks.size() - 1 : currentIndex - 1;
			requestPlayIndex(target);
		}
	}

	public boolean isPaused() {
		synchronized (lock) {
			return paused;
		}
	}

	public boolean hasTracks() {
		synchronized (lock) {
			return !tracks.isEmpty();
		}
	}

	public String getTrackName() {
		synchronized (lock) {
			if (currentIndex < 0 || currentIndex >= tracks.size()) {
				return "";
			}

			return tracks.get(currentIndex).displayName();
		}
	}

	public String getStatusText() {
		synchronized (lock) {
			if (loadingClip) {
				return "Loading";
			}

			// For example "Playing · List".
			return (paused ? "Paused" : "Playing") + " · " + playMode.label();
		}
	}

	public Lyrics getCurrentLyrics() {
		synchronized (lock) {
			return currentLyrics;
		}
	}

	public long getPlaybackMillis() {
		synchronized (lock) {
			if (clip == null) {
				return 0L;
			}

			// While paused, reports the saved position rather than the clip's.
			return paused ? pausePositionMicros / 1000L : clip.getMicrosecondPosition() / 1000L;
		}
	}

	public long getTrackLengthMillis() {
		synchronized (lock) {
			return clip == null ? 0L : clip.getMicrosecondLength() / 1000L;
		}
	}

	public Path getMusicDirectory() {
		synchronized (lock) {
			return musicDirectory;
		}
	}

	public void seekToFraction(double fraction) {
		synchronized (lock) {
			if (clip == null) {
				return;
			}

			double clamped = Math.max(0.0D, Math.min(1.0D, fraction));
			// For example, 0.25 of a 200,000,000 µs clip targets 50,000,000 µs. The target is also
			// stored, so a paused clip resumes from it.
			long targetMicros = Math.round(clip.getMicrosecondLength() * clamped);
			clip.setMicrosecondPosition(targetMicros);
			pausePositionMicros = targetMicros;
			// Restarts a clip that was not paused but had stopped, for example at its end.
			if (!paused && !clip.isRunning()) {
				clip.start();
			}
		}
	}

	public boolean isLoading() {
		synchronized (lock) {
			return loadingClip;
		}
	}

	public void seekToMillis(long millis) {
		synchronized (lock) {
			long total = getTrackLengthMillis();
			if (total <= 0L) {
				return;
			}

			// For example, 30000 ms of 120000 gives 0.25. Nesting is fine because Java monitors
			// are reentrant.
			seekToFraction((double) millis / total);
		}
	}

	public PlayMode getPlayMode() {
		synchronized (lock) {
			return playMode;
		}
	}

	/**
	 * Cycles List, Single, Shuffle. The new mode goes into the config object only; nothing here
	 * saves it.
	 */
	public void cyclePlayMode() {
		synchronized (lock) {
			playMode = playMode.next();
			if (playMode != PlayMode.SHUFFLE) {
				shuffleHistory.clear();
			}

			if (config != null) {
				config.playMode = playMode.name();
			}
		}
	}

	/**
	 * Callers hold lock. The walk recurses into subfolders and sorts by lowercased relative path.
	 * Any I/O error during the walk yields an empty list rather than a partial one.
	 */
	private void reloadTracks() {
		if (musicDirectory == null) {
			tracks = List.of();
			return;
		}

		List<TrackInfo> discovered = new ArrayList<>();
		try (Stream<Path> stream = Files.walk(musicDirectory)) {
			stream
				.filter(Files::isRegularFile)
				.filter(path -> isSupported(path.getFileName().toString()))
				.sorted(Comparator.comparing(path -> musicDirectory.relativize(path).toString().toLowerCase()))
				.forEach(path -> discovered.add(new TrackInfo(path, findLyricFile(path), buildDisplayName(path))));
		} catch (IOException | UncheckedIOException ignored) {
			discovered.clear();
		}

		tracks = List.copyOf(discovered);
	}

	private boolean isSupported(String fileName) {
		String lower = fileName.toLowerCase();
		for (String extension : SUPPORTED_EXTENSIONS) {
			if (lower.endsWith("." + extension)) {
				return true;
			}
		}

		return false;
	}

	private Path findLyricFile(Path musicFile) {
		String name = stripExtension(musicFile.getFileName().toString());
		// Looks for a lyric file with the same base name in the same folder, so song.mp3 pairs
		// with song.lrc.
		Path lyric = musicFile.resolveSibling(name + ".lrc");
		return Files.isRegularFile(lyric) ? lyric : null;
	}

	private String buildDisplayName(Path musicFile) {
		return stripExtension(musicFile.getFileName().toString());
	}

	private Path resolveMusicDirectory(class_310 client, String configuredDirectory) {
		Path base = client.field_1697.toPath();
		// A blank setting uses pixelbeat_music under the client folder; a relative setting is
		// resolved against that folder too.
		if (configuredDirectory == null || configuredDirectory.isBlank()) {
			return base.resolve("pixelbeat_music");
		}

		Path path = Path.of(configuredDirectory);
		return path.isAbsolute() ? path : base.resolve(path);
	}

	private String stripExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// Requiring dot > 0 keeps names like ".hidden" whole, while "a.b.mp3" becomes "a.b".
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	/**
	 * Out-of-range indexes are ignored. Lyrics are parsed on the calling thread, and only the clip
	 * is loaded in the background.
	 */
	private void requestPlayIndex(int index) {
		if (index < 0 || index >= tracks.size()) {
			return;
		}

		cancelLoading();
		stopCurrent();

		currentIndex = index;
		paused = false;
		pausePositionMicros = 0L;
		currentLyrics = LyricsParser.parse(tracks.get(index).lyricPath());
		loadingClip = true;
		// Captured so the task can tell whether it is still the latest request.
		int generation = ++loadGeneration;

		TrackInfo track = tracks.get(index);
		loadingTask = clipLoader.submit(() -> {
			Clip loadedClip = null;
			try {
				loadedClip = openClip(track.audioPath());
				synchronized (lock) {
					// Discard the clip if another load was requested or the session ended meanwhile
					if (generation != loadGeneration || !inWorldSession) {
						if (loadedClip != null) {
							loadedClip.close();
						}
						return;
					}

					clip = loadedClip;
					loadingClip = false;
					if (clip != null) {
						clip.start();
					}
				}
			} catch (IOException | UnsupportedAudioFileException | LineUnavailableException | RuntimeException ignored) {
				if (loadedClip != null) {
					loadedClip.close();
				}
				synchronized (lock) {
					if (generation == loadGeneration) {
						clip = null;
						loadingClip = false;
					}
				}
			}
		});
	}

	/**
	 * Converts to 16-bit signed little-endian PCM at the source's sample rate and channel count, 2
	 * bytes per channel per frame. Clip.open then holds the whole decoded track in memory.
	 */
	private Clip openClip(Path path) throws IOException, UnsupportedAudioFileException, LineUnavailableException {
		try (AudioInputStream source = AudioSystem.getAudioInputStream(path.toFile())) {
			AudioFormat baseFormat = source.getFormat();
			AudioFormat targetFormat = new AudioFormat(
				AudioFormat.Encoding.PCM_SIGNED,
				baseFormat.getSampleRate(),
				16,
				baseFormat.getChannels(),
				baseFormat.getChannels() * 2,
				baseFormat.getSampleRate(),
				false
			);

			try (AudioInputStream decoded = AudioSystem.getAudioInputStream(targetFormat, source)) {
				Clip newClip = AudioSystem.getClip();
				newClip.open(decoded);
				return newClip;
			}
		}
	}

	private void stopCurrent() {
		if (clip != null) {
			clip.stop();
			clip.close();
			clip = null;
		}
	}

	private void cancelLoading() {
		// Bumping the generation makes any running task discard its result. cancel(true)
		// interrupts the task, and clearing the queue drops loads not yet started.
		loadGeneration++;
		loadingClip = false;
		if (loadingTask != null) {
			loadingTask.cancel(true);
			loadingTask = null;
		}
		clipLoader.getQueue().clear();
	}

	private void playNextTrack(boolean rememberCurrent) {
		int next = nextIndex();
		if (next < 0) {
			return;
		}

		if (rememberCurrent && playMode == PlayMode.SHUFFLE && currentIndex >= 0 && currentIndex < tracks.size()) {
			// Skips pushing an index that is already last in the history, so replays do not stack
			// duplicates.
			if (shuffleHistory.isEmpty() || shuffleHistory.peekLast() != currentIndex) {
				shuffleHistory.addLast(currentIndex);
			}
		}

		requestPlayIndex(next);
	}

	private int nextIndex() {
		if (tracks.isEmpty()) {
			return -1;
		}

		if (playMode == PlayMode.SINGLE_LOOP) {
			// Single mode repeats the current track.
			return currentIndex < 0 ? 0 : currentIndex;
		}

		if (playMode == PlayMode.SHUFFLE) {
			// With one track the loop below could never pick a different index, so this returns 0
			// directly.
			if (tracks.size() == 1) {
				return 0;
			}

			int candidate;
			do {
				candidate = random.nextInt(tracks.size());
			} while (candidate == currentIndex);
			return candidate;
		}

		// List mode wraps, so with 4 tracks index 3 goes to 0.
		return currentIndex < 0 ? 0 : (currentIndex + 1) % tracks.size();
	}

	private void updateVolume(class_310 client) {
		if (clip == null || !clip.isOpen()) {
			return;
		}

		if (!clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
			return;
		}

		float volume = client.field_1690.method_1630(class_3419.field_15247);
		FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
		// Near-zero volume maps to the minimum gain, because log10(0) would be negative infinity.
		if (volume <= 0.0001F) {
			gain.setValue(gain.getMinimum());
			return;
		}

		// Converts linear volume to decibels, so 0.5 gives about -6.02 dB, clamped to the
		// control's range.
		float dB = (float) (20.0D * Math.log10(volume));
		gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), dB)));
	}
}
