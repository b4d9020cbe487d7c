/*
 * Static state shared by the canvas, CaptureThread and MultipartUploader. It holds the screen
 * number that paint and the touch handlers switch on, the busy flag, the Graph credentials, the
 * photo size the filters index with, and the flags that raise the result dialogs.
 */
package TorleNia;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

// State shared by the canvas, the server tasks and the MIDlet
public final class AppState {

	static int screenState = 1;
	static boolean busy;
	static String userId = "Please login to facebook...";
	static String accessToken;
	static String pageId;
	static String responseText;
	static int imageWidth;
	static int imageHeight;
	static boolean imagePosted;
	static boolean likePosted;
	static boolean commentPosted;
	static boolean tagPosted;
	static String[] friendIds;
	static String[] friendNames;
	static List albumList = new List("Albums", Choice.IMPLICIT);
	static Command albumCommand = new Command("Back", Command.BACK, 1);
}
