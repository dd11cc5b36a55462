// Stand-in for Minecraft's Screen (class_437): a plain open screen, as chat would be.
package net.minecraft;

public class class_437 {
	/** renderWithTooltip: the game calls it for the open screen every frame; this one draws nothing. */
	public void method_47413(class_332 context, int mouseX, int mouseY, float delta) {
	}
}
