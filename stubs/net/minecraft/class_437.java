// Stand-in for Minecraft's Screen (class_437): a plain open screen, as chat would be.
package net.minecraft;

public class class_437 {
}
