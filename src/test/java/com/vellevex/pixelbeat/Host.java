package com.vellevex.pixelbeat;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The README's start, stubs/run, in a child process: commands go to its standard input, and the
 * lines it prints are read back.
 */
final class Host implements AutoCloseable {
	private final Process process;
	private final Writer commands;
	private final BlockingQueue<String> output = new LinkedBlockingQueue<>();
	/** What reached the game: the lines it printed that are not frame text. */
	final List<String> game = new ArrayList<>();

	Host(Path runDirectory) throws IOException {
		this(runDirectory, false);
	}

	/** As a player, a root test run starts the game without root's right to read any file. */
	Host(Path runDirectory, boolean asPlayer) throws IOException {
		List<String> command = new ArrayList<>(List.of("bash", "stubs/run", runDirectory.toString()));
		if (asPlayer && "root".equals(System.getProperty("user.name"))) {
			command.addAll(0, List.of("setpriv", "--inh-caps=-all", "--bounding-set=-dac_override,-dac_read_search"));
		}
		process = new ProcessBuilder(command)
			.redirectError(ProcessBuilder.Redirect.INHERIT)
			.start();
		commands = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
		Thread reader = new Thread(() -> {
			try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				lines.lines().forEach(output::add);
			} catch (IOException ignored) {
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** Silent 16-bit mono audio of the given length, as a WAV file. */
	static Path wav(Path file, double seconds) throws IOException {
		Files.createDirectories(file.getParent());
		int frames = (int) (seconds * 8000);
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]), format, frames), AudioFileFormat.Type.WAVE, file.toFile());
		return file;
	}

	void send(String... lines) throws IOException {
		for (String line : lines) {
			commands.write(line + "\n");
		}
		commands.flush();
	}

	/** Sends frame and returns the text of the last frame drawn, as "x y #AARRGGBB text" lines. */
	List<String> frame() throws Exception {
		send("frame");
		List<String> frame = new ArrayList<>();
		for (String line = next(); !line.isEmpty(); line = next()) {
			(line.matches("-?\\d+ -?\\d+ #\\p{XDigit}{8} .*") ? frame : game).add(line);
		}
		return frame;
	}

	private String next() throws InterruptedException {
		String line = output.poll(60, TimeUnit.SECONDS);
		if (line == null) {
			throw new IllegalStateException("the host printed nothing for 60 seconds");
		}
		return line;
	}

	/** The line drawn at x y, without its position. */
	static String at(List<String> frame, int x, int y) {
		String prefix = x + " " + y + " ";
		return frame.stream().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length())).findFirst().orElse(null);
	}

	@Override
	public void close() throws Exception {
		send("quit");
		if (!process.waitFor(30, TimeUnit.SECONDS)) {
			process.destroyForcibly();
		}
	}
}
