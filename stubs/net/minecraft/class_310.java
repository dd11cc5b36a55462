// Stand-in for Minecraft's MinecraftClient (class_310): the members the mod reads, set by host.Game.
package net.minecraft;

import java.io.File;

public class class_310 {
	private static class_310 instance;
	/** runDirectory */
	public final File field_1697;
	/** currentScreen */
	public class_437 field_1755;
	/** player: only ever checked for null */
	public Object field_1724;
	/** world: only ever checked for null */
	public Object field_1687;
	/** options */
	public final class_315 field_1690 = new class_315();
	/** textRenderer */
	public final class_327 field_1772 = new class_327();
	/** mouse */
	public final class_312 field_1729 = new class_312();
	private final class_1041 window = new class_1041();

	public class_310(File runDirectory) {
		this.field_1697 = runDirectory;
		instance = this;
	}

	/** getInstance */
	public static class_310 method_1551() {
		return instance;
	}

	/** getWindow */
	public class_1041 method_22683() {
		return window;
	}
}
