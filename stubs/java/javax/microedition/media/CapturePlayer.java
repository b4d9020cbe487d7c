// Stand-in for the phone camera's capture Player and its VideoControl: the snapshot is the
// picture file (PNG) that the system property camera.snapshot.file names.
package javax.microedition.media;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.media.control.VideoControl;

final class CapturePlayer implements Player, VideoControl {

	private int state = UNREALIZED;

	/**
	 * Gives the file named by camera.snapshot.file as it is, whatever imageType asks, whereas
	 * JSR-135 encodes the current capture in the format asked for.
	 */
	public byte[] getSnapshot(String imageType) throws MediaException {
		if (state != STARTED) {
			throw new MediaException("camera not started");
		}
		try {
			InputStream in = new FileInputStream(System.getProperty("camera.snapshot.file"));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new MediaException(e.getMessage());
		}
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setDisplayFullScreen(boolean fullScreen) throws MediaException {
	}

	public void setVisible(boolean visible) {
	}

	public void realize() {
		state = REALIZED;
	}

	public void prefetch() {
		state = PREFETCHED;
	}

	public void start() {
		state = STARTED;
	}

	public void stop() {
		state = PREFETCHED;
	}

	public void deallocate() {
	}

	public void close() {
		state = CLOSED;
	}

	public long setMediaTime(long now) {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/capture";
	}

	public void setLoopCount(int count) {
	}

	/**
	 * Listeners are dropped, so no player events reach them, unlike JSR-135's Player.
	 */
	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public Control getControl(String type) {
		return type.endsWith("VideoControl") ? this : null;
	}
}
