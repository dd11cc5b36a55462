// Stand-in for Minecraft's DrawContext (class_332): draws one frame of the 427 x 240 scaled screen
// onto a BufferedImage with Java2D, and keeps each text drawn as "x y #AARRGGBB text".
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class class_332 {
	public final BufferedImage image = new BufferedImage(427, 240, BufferedImage.TYPE_INT_ARGB);
	public final List<String> texts = new ArrayList<>();
	private final Graphics2D graphics = image.createGraphics();
	private final Deque<Rectangle> scissors = new ArrayDeque<>();

	public class_332() {
		// The world behind the HUD.
		graphics.setColor(new Color(0x3A5A40));
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
	}

	/** fill */
	public void method_25294(int x1, int y1, int x2, int y2, int color) {
		graphics.setColor(new Color(color, true));
		graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	/** drawText: returns the x where the text ends */
	public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
		texts.add(x + " " + y + " " + String.format("#%08X", color) + " " + text);
		if (shadow) {
			graphics.setColor(new Color((color & 0xFF000000) | (color & 0xFCFCFC) >> 2, true));
			graphics.drawString(text, x + 1, y + 9);
		}
		graphics.setColor(new Color(color, true));
		graphics.drawString(text, x, y + 8);
		return x + textRenderer.method_1727(text);
	}

	/** enableScissor: nested areas draw only where all of them overlap */
	public void method_44379(int x1, int y1, int x2, int y2) {
		Rectangle area = new Rectangle(x1, y1, x2 - x1, y2 - y1);
		scissors.push(scissors.isEmpty() ? area : area.intersection(scissors.peek()));
		graphics.setClip(scissors.peek());
	}

	/** disableScissor: back to the enclosing area */
	public void method_44380() {
		scissors.pop();
		graphics.setClip(scissors.peek());
	}

	/** drawBorder */
	public void method_49601(int x, int y, int width, int height, int color) {
		method_25294(x, y, x + width, y + 1, color);
		method_25294(x, y + height - 1, x + width, y + height, color);
		method_25294(x, y + 1, x + 1, y + height - 1, color);
		method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
	}
}
