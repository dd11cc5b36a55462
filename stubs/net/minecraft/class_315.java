// Stand-in for Minecraft's GameOptions (class_315): the F1 flag and the sound volume.
package net.minecraft;

public class class_315 {
	/** hudHidden, toggled by F1 */
	public boolean field_1842;
	/** The stand-in's one volume slider, 0 to 1, set by host.Game's volume command. */
	public float soundVolume = 1.0F;

	/** getSoundVolume */
	public float method_1630(class_3419 category) {
		return soundVolume;
	}
}
