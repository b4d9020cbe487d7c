// Stand-in for the ad SDK's launcher: shows no ad and hands control back at once, as the SDK
// does when its ad is closed: showAt start -> startMainApp(), mid -> resumeMainApp(), end -> the
// MIDlet ends.
package unnamed;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class AdViewLauncher {

	public AdViewLauncher(MIDlet midlet, Hashtable params) {
		String showAt = (String) params.get("showAt");
		if ("start".equals(showAt)) {
			((AdHost) midlet).startMainApp();
		} else if ("mid".equals(showAt)) {
			((AdHost) midlet).resumeMainApp();
		} else {
			midlet.notifyDestroyed();
		}
	}
}
