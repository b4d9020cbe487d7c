// Stand-in for JSR-135's Manager, which MicroEmulator lacks: the phone's camera. createPlayer
// gives a capture Player for capture:// locators; no other media is played here.
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException,
			MediaException {
		if (locator == null) {
			throw new IllegalArgumentException("null locator");
		}
		if (!locator.startsWith("capture://")) {
			throw new MediaException("Unsupported locator: " + locator);
		}
		return new CapturePlayer();
	}
}
