package TorleNia;

// Loads the thumbnails of the page just turned to
public final class RefreshThread extends Thread {

	private PhotoManagerCanvas canvas;

	public RefreshThread(PhotoManagerCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		canvas.loadPhotos(canvas.pageItemCount, canvas.pageStart);
	}
}
