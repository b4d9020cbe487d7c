package TorleNia;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

	static MIDlet midlet;
	static PhotoManagerCanvas canvas;
	static DisplayAccess display;
	static Graphics g;

	@BeforeClass
	public static void start() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "--impl",
				"org.microemu.cldc.file.FileSystem", "TorleNia.FbBirthDayAlarm" });
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		canvas = (PhotoManagerCanvas) display.getCurrent();
		g = Image.createImage(240, 400).getGraphics();
	}

	static void frame() {
		display.getCurrent();
		canvas.paint(g);
	}

	static void tap(int x, int y) {
		frame();
		canvas.pointerPressed(x, y);
		frame();
		canvas.pointerReleased(x, y);
		frame();
	}

	@Test
	public void j01_start() {
		assertEquals(1, AppState.screenState);
		for (int i = 0; i < 200 && AppState.screenState == 1; i++) {
			frame();
		}
		assertEquals(10, AppState.screenState);
		tap(130, 385);
		assertEquals(9, AppState.screenState);
		assertEquals("Please login to facebook...", canvas.statusMessage);
	}
}
