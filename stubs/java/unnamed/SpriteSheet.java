// Stand-in for the sprite renderer that reads the .AF resources. Its .AF files here are plain
// text, one frame a line: "width height". Each frame is drawn as a plain box of that size; a
// frame 240 or more wide is a background, and variant 1 of a button is drawn darker than 0.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class SpriteSheet {

	int[] widths = new int[0];
	int[] heights = new int[0];

	public static byte[] readResource(String name) throws IOException {
		InputStream in = SpriteSheet.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("no resource " + name);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			out.write(b);
		}
		in.close();
		return out.toByteArray();
	}

	public void load(byte[] data, boolean keep) {
		String text = new String(data).trim();
		String[] lines = text.length() == 0 ? new String[0] : text.split("\n");
		widths = new int[lines.length];
		heights = new int[lines.length];
		for (int i = 0; i < lines.length; i++) {
			String[] size = lines[i].trim().split(" ");
			widths[i] = Integer.parseInt(size[0]);
			heights[i] = Integer.parseInt(size[1]);
		}
	}

	public int getFrameWidth(int frame) {
		return frame < widths.length ? widths[frame] : 0;
	}

	public int getFrameHeight(int frame) {
		return frame < heights.length ? heights[frame] : 0;
	}

	int frameCount() {
		return widths.length;
	}

	public void paint(Graphics g, int frame, int variant, int x, int y,
			int flags) {
		int w = getFrameWidth(frame);
		int h = getFrameHeight(frame);
		if (w >= 240) {
			g.setColor(0x202830);
			g.fillRect(x, y, w, h);
			return;
		}
		g.setColor(variant == 1 ? 0x8090b0 : 0xd0d8e8);
		g.fillRect(x, y, w, h);
		g.setColor(0x000000);
		g.drawRect(x, y, w - 1, h - 1);
	}

	public void release() {
	}
}
