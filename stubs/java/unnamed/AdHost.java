// Stand-in for the ad SDK's host interface: the MIDlet that the ad view hands control back to.
package unnamed;

public interface AdHost {

	void startMainApp();

	void resumeMainApp();
}
