// Stand-in for Minecraft's Mouse (class_312): the handlers MouseMixin injects into. Whatever reaches
// their bodies is what the game would get; the stand-in prints it.
package net.minecraft;

public class class_312 {
	private double x;
	private double y;

	/** onMouseButton */
	public void method_1601(long window, int button, int action, int mods) {
		System.out.println("game: button " + button + " action " + action);
	}

	/** onCursorPos */
	public void method_1600(long window, double x, double y) {
		this.x = x;
		this.y = y;
		System.out.println("game: cursor " + x + " " + y);
	}

	/** onMouseScroll */
	public void method_1598(long window, double horizontal, double vertical) {
		System.out.println("game: scroll " + vertical);
	}

	/** getX, in window pixels */
	public double method_1603() {
		return x;
	}

	/** getY, in window pixels */
	public double method_1604() {
		return y;
	}
}
