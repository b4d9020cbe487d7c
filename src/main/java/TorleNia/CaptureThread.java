/*
 * Runs when the viewfinder is tapped. It grabs and scales a snapshot, fills the three camera pixel
 * buffers with identical copies, closes the player and switches to the camera edit screen (25).
 */
package TorleNia;

import javax.microedition.lcdui.Image;

// Takes a snapshot from the viewfinder and hands it to the edit screen (25)
public final class CaptureThread extends Thread {

	private PhotoManagerCanvas canvas;

	public CaptureThread(PhotoManagerCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		try {
			byte[] snapshot = canvas.videoControl.getSnapshot(null);
			canvas.cameraImageBytes = snapshot;
			// A null encoding asks for the device's default snapshot format. The raw bytes are
			// kept so an unedited capture can be saved as it is, and the decoded image is scaled
			// to 240 px wide.
			Image photo = PhotoManagerCanvas.scaleImage(
					Image.createImage(snapshot, 0, snapshot.length), 240);
			int w = photo.getWidth();
			int h = photo.getHeight();
			canvas.photoImage = photo;
			AppState.imageWidth = w;
			AppState.imageHeight = h;
			canvas.workingPixels = new int[w * h];
			photo.getRGB(canvas.workingPixels, 0, w, 0, 0, w, h);
			canvas.cameraEditedPixels = new int[w * h];
			canvas.cameraUndoPixels = new int[w * h];
			System.arraycopy(canvas.workingPixels, 0, canvas.cameraEditedPixels, 0, w * h);
			System.arraycopy(canvas.workingPixels, 0, canvas.cameraUndoPixels, 0, w * h);
			canvas.useImageBitmap = true;
			// Closing the player and switching screens come last, so any failure leaves the
			// viewfinder (27) showing and only logs the trace.
			canvas.player.close();
			AppState.screenState = 25;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
