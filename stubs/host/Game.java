// Stand-in for the Minecraft client's run loop, started by host.Loader: the client (class_310) on the
// run directory, CLIENT_STARTED once, then 20 ticks a second, each firing END_CLIENT_TICK and drawing
// a frame: the HUD callback, then the open screen. Between two ticks it carries out one command read
// from standard input (see README).
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

public final class Game {
	private static final long TICK_NANOS = 50_000_000L;

	private Game() {
	}

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		File runDirectory = new File(args[0]).getAbsoluteFile();
		runDirectory.mkdirs();
		class_310 client = new class_310(runDirectory);
		ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);

		BlockingQueue<String> commands = new LinkedBlockingQueue<>();
		Thread input = new Thread(() -> {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					commands.add(line);
				}
			} catch (IOException ignored) {
			}
			commands.add("quit");
		}, "stdin");
		input.setDaemon(true);
		input.start();

		long waitTicks = 0;
		while (true) {
			long tickStart = System.nanoTime();
			ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
			class_332 frame = new class_332();
			// One frame is drawn per tick here, with a partial tick of 0; the real client draws
			// frames at its own rate between ticks and passes the fraction of a tick reached.
			HudRenderCallback.EVENT.invoker().onHudRender(frame, 0.0F);
			if (client.field_1755 != null) {
				// The cursor in GUI pixels, at scale 2.
				client.field_1755.method_47413(frame, (int) client.field_1729.method_1603() / 2, (int) client.field_1729.method_1604() / 2, 0.0F);
			}

			if (waitTicks > 0) {
				waitTicks--;
			} else {
				String command = commands.poll();
				if (command != null) {
					String[] words = command.trim().split("\\s+");
					if (words[0].equals("quit")) {
						break;
					}
					if (words[0].equals("wait")) {
						waitTicks = Math.round(Double.parseDouble(words[1]) * 20);
					} else {
						run(client, frame, words);
					}
				}
			}
			// A tick that ran late is not made up for: game time stands still while the thread is busy.
			Thread.sleep(Math.max(0L, TICK_NANOS - (System.nanoTime() - tickStart)) / 1_000_000L);
		}
		System.exit(0);
	}

	private static void run(class_310 client, class_332 frame, String[] words) throws IOException {
		class_312 mouse = client.field_1729;
		switch (words[0]) {
			case "join" -> {
				client.field_1687 = new Object();
				client.field_1724 = new Object();
			}
			case "leave" -> {
				client.field_1687 = null;
				client.field_1724 = null;
			}
			case "screen" -> client.field_1755 = new class_437();
			case "close" -> client.field_1755 = null;
			case "click" -> {
				mouse.method_1600(0L, number(words, 1), number(words, 2));
				mouse.method_1601(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
				mouse.method_1601(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
			}
			case "press" -> {
				mouse.method_1600(0L, number(words, 1), number(words, 2));
				mouse.method_1601(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
			}
			case "move" -> mouse.method_1600(0L, number(words, 1), number(words, 2));
			case "release" -> {
				mouse.method_1600(0L, number(words, 1), number(words, 2));
				mouse.method_1601(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
			}
			case "scroll" -> {
				mouse.method_1600(0L, number(words, 1), number(words, 2));
				mouse.method_1598(0L, 0.0D, number(words, 3));
			}
			case "volume" -> client.field_1690.soundVolume = (float) number(words, 1);
			case "hide" -> client.field_1690.field_1842 = !client.field_1690.field_1842;
			case "frame" -> {
				frame.texts.forEach(System.out::println);
				System.out.println();
			}
			case "shot" -> ImageIO.write(frame.image, "png", new File(words[1]));
			default -> System.out.println("unknown command: " + String.join(" ", words));
		}
	}

	private static double number(String[] words, int index) {
		return Double.parseDouble(words[index]);
	}
}
