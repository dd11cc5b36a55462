// Stand-in for Minecraft's Window (class_1041): 854 x 480 pixels at GUI scale 2.
package net.minecraft;

public class class_1041 {
	/** getWidth */
	public int method_4480() {
		return 854;
	}

	/** getHeight */
	public int method_4507() {
		return 480;
	}

	/** getScaledWidth */
	public int method_4486() {
		return 427;
	}

	/** getScaledHeight */
	public int method_4502() {
		return 240;
	}
}
