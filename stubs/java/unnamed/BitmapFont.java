// Stand-in for the sprite renderer's bitmap font: text in the device font, in white, wrapped to
// the width asked.
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Ignores the font data and characters and draws in the device's default font, always white and
 * anchored top-left.
 */
public class BitmapFont {

	private Font font = Font.getDefaultFont();

	public BitmapFont(byte[] data, String characters, boolean keep) {
	}

	public int stringWidth(String text) {
		return font.stringWidth(text);
	}

	public void drawString(Graphics g, String text, int x, int y, int anchor) {
		g.setColor(0xffffff);
		g.setFont(font);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void drawWrapped(Graphics g, String text, int x, int y, int width,
			int height, int spacing) {
		String line = "";
		String[] words = text.split(" ");
		for (int i = 0; i < words.length && height >= font.getHeight(); i++) {
			String next = line.length() == 0 ? words[i] : line + " " + words[i];
			if (font.stringWidth(next) > width && line.length() > 0) {
				drawString(g, line, x, y, 0);
				y += font.getHeight();
				height -= font.getHeight();
				next = words[i];
			}
			line = next;
		}
		if (height >= font.getHeight()) {
			drawString(g, line, x, y, 0);
		}
	}
}
