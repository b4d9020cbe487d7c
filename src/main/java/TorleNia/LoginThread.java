package TorleNia;

import javax.microedition.io.ConnectionNotFoundException;

// Opens the Facebook sign-in page for this app's id in the phone's browser
public final class LoginThread extends Thread {

	private PhotoManagerCanvas canvas;

	public LoginThread(PhotoManagerCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		try {
			canvas.midlet.platformRequest("http://photoapp.example/fbmanager/login.php?uid="
					+ canvas.userId);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}
}
