// Stand-in for the sprite renderer's animation: steps through its sheet's frames, one a draw.
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Animation {

	private SpriteSheet sheet;
	private int frame;

	public Animation(SpriteSheet sheet, int animation) {
		this.sheet = sheet;
	}

	public void draw(Graphics g, int x, int y, int flags, boolean flip) {
		sheet.paint(g, frame, 0, x, y, flags);
		frame = (frame + 1) % Math.max(1, sheet.frameCount());
	}
}
