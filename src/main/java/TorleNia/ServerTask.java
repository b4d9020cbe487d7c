/*
 * Runs the app's network work on background threads and writes the results into the shared
 * PhotoManagerCanvas and the static AppState fields that the UI reads. startTask stores a task
 * code and starts a thread, and run switches on that code. A task may post data, download and
 * scale images, or call one of three request helpers. Each helper fetches a text response, turns
 * error statuses into a status message with pendingMode and screenState, and then parses the body
 * according to a second code. Bodies arrive either as JSON or as 'key:value#' text read with
 * extractValue. The class is also the command listener for the album, like and comment lists, and
 * starts further tasks from there.
 */
package TorleNia;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance can run several tasks in turn, because each startTask call starts a new thread over
 * the same fields. phase, taskType and requestUrl must therefore suit a task before that task
 * starts.
 */
public final class ServerTask implements Runnable, CommandListener {

	/**
	 * Target for tasks 1, 2, 3, 14 and the default branch. Only the five-argument constructor sets
	 * it; with the two-argument constructor it stays null, so only tasks that build their own URL
	 * apply.
	 */
	private String requestUrl;
	private MIDlet midlet;
	private PhotoManagerCanvas state;
	/**
	 * Code passed to requestAndRoute as its taskType by tasks 1, 2 and the default branch. It is
	 * package-visible so callers can set it before startTask, as the code 15 branch does with 2.
	 */
	int phase;
	/**
	 * Branch chosen by run, written by startTask just before the thread starts.
	 */
	private int taskType = 0;
	/**
	 * Result slot for task 14 and the default branch; both constructors leave it at 0.
	 */
	private int index;
	/**
	 * Value of the 'login:' key from the last album-list or login response; a value above zero
	 * means logged in.
	 */
	private int loginStatus;
	/**
	 * Number of entries that parseAlbumPhotos reads and sizes its arrays by. It holds the album
	 * count after parseAlbumList, then the chosen album's photo count after requestAndDispatch
	 * code 6.
	 */
	private int itemCount;
	/**
	 * Shown by task 3 with a failure note when the post cannot be completed.
	 */
	private Form responseForm;
	/**
	 * Cache that loadImage writes to and returns from, so every index passed to loadImage must be
	 * below 200.
	 */
	private Image[] thumbnails = new Image[200];

	/**
	 * Photos per page in the paging done for requestAndDispatch code 6.
	 */
	private int pageSize;
	/**
	 * Size of the last chunk read when a response has no length. The constructors also pass it as
	 * a command priority, when it is still 0.
	 */
	private int bytesRead;
	/**
	 * Attached to both people lists; commandAction matches it by identity to close them.
	 */
	private Command backCommand;
	/**
	 * These three hold one picture response for codes 4 and 5 of requestAndRoute: the root object,
	 * its 'picture' object and that object's 'data' object, which carries the 'url'.
	 */
	private JSONObject jsonRoot;
	private JSONObject pictureObj;
	private JSONObject dataObj;

	/**
	 * requestAndRoute code 4 adds one row per liker here, and code 5 adds one row per commenter to
	 * commentList. Both lists are emptied when Back is pressed.
	 */
	private List likedList;
	private List commentList;

	/**
	 * Builds the people lists and the back command and keeps the MIDlet and canvas. requestUrl
	 * stays null, so this instance suits tasks 10 to 13, which build their own URLs.
	 */
	public ServerTask(MIDlet midlet, PhotoManagerCanvas state) {

		new Form("Album Response IS");
		new Command("Back", Command.BACK, bytesRead);
		this.responseForm = new Form("Response");
		new Form("JsonEcxeption");
		new Form("albumResp");
		new Form("Friends Form");
		new List("NameList", Choice.IMPLICIT);
		new Form("Data Recieved");
		this.pageSize = 10;
		new Command("More..", Command.SCREEN, 0);
		new ChoiceGroup("Pop Up choice", Choice.POPUP);
		new Form("Choice Form");
		this.likedList = new List("Liked by", Choice.IMPLICIT);
		this.commentList = new List("Comments", Choice.IMPLICIT);
		this.backCommand = new Command("Back", Command.BACK, 1);
		new List("Friends List", Choice.IMPLICIT);
		new Form("AlbumImg");
		new Command("back", Command.BACK, 0);
		new List("Album Pics", Choice.IMPLICIT);
		new Form("Preview Image");
		new Command("Back", Command.BACK, 0);
		this.midlet = midlet;
		this.state = state;
	}

	/**
	 * Like the other constructor, but it also keeps requestUrl, which tasks 1, 2, 3, 14 and the
	 * default branch use; index is set to 0.
	 */
	public ServerTask(String requestUrl, boolean b, MIDlet midlet,
			PhotoManagerCanvas state, int index) {
		new Form("Album Response IS");
		new Command("Back", Command.BACK, bytesRead);
		this.responseForm = new Form("Response");
		new Form("JsonEcxeption");
		new Form("albumResp");
		new Form("Friends Form");
		new List("NameList", Choice.IMPLICIT);
		new Form("Data Recieved");
		this.pageSize = 10;
		new Command("More..", Command.SCREEN, 0);
		new ChoiceGroup("Pop Up choice", Choice.POPUP);
		new Form("Choice Form");
		this.likedList = new List("Liked by", Choice.IMPLICIT);
		this.commentList = new List("Comments", Choice.IMPLICIT);
		this.backCommand = new Command("Back", Command.BACK, 1);
		new List("Friends List", Choice.IMPLICIT);
		new Form("AlbumImg");
		new Command("back", Command.BACK, 0);
		new List("Album Pics", Choice.IMPLICIT);
		new Form("Preview Image");
		new Command("Back", Command.BACK, 0);
		this.requestUrl = requestUrl;
		this.midlet = midlet;
		this.state = state;
		this.index = 0;
	}

	/**
	 * taskType is stored before the thread is created so run sees it. If start throws, the error
	 * is dropped and no task runs.
	 */
	public final void startTask(int taskType) {
		this.taskType = taskType;
		// Creating a Thread
		Thread thread = new Thread(this);
		try {
			// starting the Thread
			thread.start();
		} catch (Exception obj) {
		}
	}

	/**
	 * Runs on the thread started by startTask. A JSONException or IOException from any branch is
	 * printed and ends the task. Other runtime exceptions, such as a NumberFormatException from a
	 * count, end the thread.
	 */
	public final void run() {

		try {

			switch (taskType) {
			// Task 2 fetches the album list through requestAndRoute, using phase as the code. The
			// fallback runs only when the result is null and pendingMode is already 3, which is
			// what requestAndRoute sets for a network failure outside screenState 9; it then
			// replaces that message. At screenState 9 a failure sets pendingMode 9, so the login
			// message stays.
			case 2:
				if ((AppState.responseText = this.requestAndRoute(
						this.requestUrl, this.phase, 0)) != null
						|| state.pendingMode != 3) {
					break;
				}
				state.pendingMode = 3;
				state.statusMessage = "Check network Connection & try again";
				AppState.screenState = 20;

				break;

			case 1:
				// Task 1 is skipped when screenState is already 3. A null result sets pendingMode
				// 9 and a login prompt, and any exception here is printed and ends the task.
				if (AppState.screenState != 3) {
					try {
						if ((AppState.responseText = this.requestAndRoute(
								this.requestUrl, this.phase, 0)) == null) {
							state.pendingMode = 9;

							state.statusMessage = "You have not logged in to facebook. Please login";
							AppState.screenState = 20;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				}
				break;

			case 3:
				// Task 3 posts to requestUrl and sends the same URL text as the body.
				HttpConnection connection = null;
				boolean posted = false;

				OutputStream os = null;
				try {
					connection = (HttpConnection) Connector.open(this.requestUrl);
					connection.setRequestMethod(HttpConnection.POST);
					// the request URL itself is sent as the body
					String s1 = this.requestUrl;
					connection
							.setRequestProperty("Content-Length", " " + s1.length());
					os = connection.openOutputStream();
					byte[] b = s1.getBytes();
					os.write(b);
					os.flush();
					// Reading the response code sends the request and waits for the reply. posted
					// becomes true only after every step above has succeeded.
					connection.getResponseCode();
					posted = true;

				} catch (final Throwable throwable) {
					// Any failure, from opening through the reply, shows responseForm with a retry
					// note.
					responseForm.deleteAll();
					responseForm
							.append("\nNetwork failure in retrieving data from server. Try Again!");
					Display.getDisplay(midlet).setCurrent(responseForm);

				} finally {
					try {
						// The output stream is closed before the connection.
						if (os != null) {
							os.close();
						}

					} catch (final Throwable throwable) {
					}
					try {
						// When opening itself failed, connection is null and this block changes
						// nothing, so busy and screenState keep their values.
						if (connection != null) {
							// The first true flag among commenting, likePending and tagMode
							// decides which posted flag is raised. If the post failed or no flag
							// is set, statusMessage keeps its old text, but the dialog is still
							// drawn and screenState still becomes 23.
							if (posted && state.commenting == true) {
								state.statusMessage = "Data Posted Successfully...";
								AppState.commentPosted = true;
								AppState.likePosted = false;
							} else if (posted && state.likePending == true) {
								state.statusMessage = "Data Posted Successfully...";
								AppState.commentPosted = false;
								AppState.likePosted = true;
							} else {
								if (posted && state.tagMode == true) {
									state.statusMessage = "Data Posted Successfully...";
									AppState.commentPosted = false;
									AppState.likePosted = false;
									AppState.tagPosted = true;
								}
							}

							state.drawDialog(state.currentGraphics,
									state.statusMessage,
									PhotoManagerCanvas.percentX(10),
									PhotoManagerCanvas.percentY(30),
									PhotoManagerCanvas.percentX(70),
									PhotoManagerCanvas.percentY(40),
									state.buttonSprite, null, false, false);
							AppState.busy = false;
							AppState.screenState = 23;
							connection.close();
						}
					} catch (final Throwable throwable) {
					}
				}

				break;

			case 13:
				// Task 13 opens one photo. loadImage with flag true scales the selected photo to
				// 240 by 240 and shows the canvas. requestText then fetches that photo's likes and
				// comments, and parseLikesAndComments fills the arrays that tasks 10 and 11 read.
				state.useImageBitmap = true;
				state.previewImage = loadImage(
						state.photoUrls[state.selectedPhoto], 0, true);
				this.requestText("https://service.example/fbmanager/jsonres.php?photo_id="
						+ state.photoIds[state.selectedPhoto]
						+ "&&type=comments&&type1=likes&&token="
						+ AppState.accessToken, 9, 0);
				break;
			case 12:
				// Task 12 loads up to 200 photos of the album at selectedPhoto, which
				// commandAction sets to the chosen album's list index. requestAndDispatch code 6
				// then pages and parses them.
				this.requestAndDispatch("https://graph.facebook.com/"
						+ state.albumIds[state.selectedPhoto]
						+ "/photos?access_token=" + AppState.accessToken
						+ "&&fields=source&&limit=200&&height=200&&width=240",
						6, state.selectedPhoto);
				break;

			case 14:
				// Task 14 loads requestUrl into the canvas's thumbnail slot at index, passing
				// through slot 10 of the local cache on the 240 by 240 path.
				state.thumbnails[this.index] = loadImage(this.requestUrl, 10,
						true);

				break;
			case 10:

				// Task 10 fetches one picture per commenter with requestAndRoute code 5, which
				// appends a row to commentList. It needs commentCount and commenterIds from an
				// earlier task 13. A JSONException on one entry leaves the loop, so later
				// commenters are not added.
				for (int m = 0; m < Integer.parseInt(state.commentCount); m++) {

					this.requestAndRoute(
							"https://graph.facebook.com/" + state.commenterIds[m]
									+ "?access_token=" + AppState.accessToken
									+ "&&fields=picture",
							5, m);

				}
				break;
			case 11:
				// Task 11 does the same for likers, using code 4, likedList, likeCount and
				// likerIds.
				for (int o = 0; o < Integer.parseInt(state.likeCount); o++) {

					this.requestAndRoute(
							"https://graph.facebook.com/" + state.likerIds[o]
									+ "?access_token=" + AppState.accessToken
									+ "&&fields=picture",
							4, o);

				}
				break;
			default:
				// Any other code runs requestAndRoute on requestUrl with phase as its code, so
				// phase must be set beforehand.
				this.requestAndRoute(this.requestUrl, this.phase, this.index);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads exactly Content-Length bytes, so a response without a length asks for a negative array
	 * size. That error, and any read or decode error, is swallowed by the catch below. The method
	 * then returns whatever the slot already held, possibly null.
	 */
	private Image loadImage(final String url, int index, boolean flag)
			throws IOException {

		HttpConnection con = null;
		DataInputStream dis = null;
		try {
			con = (HttpConnection) Connector.open(url);
			int len = (int) con.getLength();
			byte[] raw = new byte[len];
			dis = new DataInputStream(con.openInputStream());
			dis.readFully(raw);

			// flag false makes a list icon through the canvas's scaleImage with 100. An
			// OutOfMemoryError there is dropped, and the slot keeps its old image.
			if (flag == false) {
				try {
					thumbnails[index] = PhotoManagerCanvas.scaleImage(
							Image.createImage(raw, 0, raw.length), 100);

				} catch (OutOfMemoryError e) {
				}
			} else {
				// flag true makes a 240 by 240 preview with the local scaleImage, clears busy,
				// sets screenState 23 and puts the canvas on screen.
				Image preview = Image.createImage(raw, 0, raw.length);

				AppState.imageWidth = 240;
				AppState.imageHeight = 240;
				thumbnails[index] = scaleImage(preview,
						AppState.imageWidth, AppState.imageHeight);
				AppState.busy = false;
				AppState.screenState = 23;
				Display.getDisplay(midlet).setCurrent(state);
			}

		} catch (Exception e) {
		} finally {
			// The connection closes before the stream; an IOException from either close reaches
			// the caller.
			if (con != null) {
				con.close();
			}
			if (dis != null) {
				dis.close();
			}
		}

		return thumbnails[index];

	}

	private void parseAlbumPhotos(final String response) throws JSONException {
		JSONObject jsonobject;
		JSONArray jsonarray;

		jsonobject = new JSONObject(response);
		jsonarray = jsonobject.getJSONArray("data");

		// Arrays are sized by itemCount, the photo count that code 6 took from the album list, not
		// by the length of 'data'. This also resizes commenterNames to itemCount.
		state.thumbnails = new Image[itemCount];
		state.thumbnailImages = new Image[itemCount];
		state.photoUrls = new String[itemCount];
		state.commenterNames = new String[itemCount];
		state.photoIds = new String[itemCount];
		Form form = new Form("Album Photos");

		// If 'data' has fewer entries than itemCount, getJSONObject throws JSONException at the
		// first missing index. An entry lacking 'source' or 'id' leaves null in that slot.
		for (int i = 0; i < itemCount; i++) {
			if (jsonarray.getJSONObject(i).has("source")) {
				state.photoUrls[i] = jsonarray.getJSONObject(i).getString("source");

			}

			if (jsonarray.getJSONObject(i).has("id")) {
				state.photoIds[i] = jsonarray.getJSONObject(i).getString("id");

			}

		}
		// The canvas then loads the first page: pageItemCount photos from index 0, which is 10 for
		// an album of 23.
		state.loadPhotos(state.pageItemCount, 0);

	}

	/**
	 * Reads the 'key:value#' text from the likes and comments request. Per-item keys put the item
	 * number before the colon, as in 'like_name0:' or 'comment_msg2:'. The colon keeps 'like_id1:'
	 * from matching inside 'like_id11:'.
	 */
	private void parseLikesAndComments(final String s) {
		// likeCount changes only when the response carries a like count, so without one the
		// earlier count and arrays stay.
		if (s.indexOf("like_length") != -1) {
			state.likeCount = extractValue(s, "like_length:");
		}

		// A count of '0' leaves the liker arrays as they were.
		if (!state.likeCount.equals("0")) {

			int i = Integer.parseInt(state.likeCount);
			state.likerNames = new String[i];
			state.likerIds = new String[i];
			for (int j = 0; j < i; j++) {
				state.likerNames[j] = extractValue(s, "like_name" + j + ":");
				state.likerIds[j] = extractValue(s, "like_id" + j + ":");

			}

		}
		// The comment count is read without a presence test. The comment arrays are rebuilt on
		// every call, and are empty for a count of 0.
		state.commentCount = extractValue(s, "comment_length:");

		int l = Integer.parseInt(state.commentCount);
		state.commentMessages = new String[l];
		state.commenterIds = new String[l];
		state.commenterNames = new String[l];

		if (l > 0) {
			for (int k = 0; k < l; k++) {
				state.commentMessages[k] = extractValue(s, "comment_msg" + k
						+ ":");
				state.commenterIds[k] = extractValue(s, "comment_id" + k + ":");
				state.commenterNames[k] = extractValue(s, "comment_name" + k + ":");
			}

		}
		AppState.busy = false;
		AppState.screenState = 23;
	}

	/**
	 * Parses the album list text. A login value above zero and a positive 'length:' fill the album
	 * arrays and start one cover fetch per album. Zero albums show the canvas at screenState 19. A
	 * login of 0 or less clears settings slot 3, sets pendingMode 9 and shows a login prompt.
	 */
	private void parseAlbumList(final String s) throws JSONException {

		this.loginStatus = Integer.parseInt(extractValue(s, "login:"));
		if (this.loginStatus > 0) {
			state.albumCount = Integer.parseInt(extractValue(s, "length:"));
			itemCount = state.albumCount;
			if (state.albumCount > 0) {
				// The presence test looks for the bare text 'id', which also occurs in keys like
				// 'album_id0', so it passes whenever albums are present. extractValue then takes
				// the first 'id:' key. The user id goes to settings slot 0 and the token to slot
				// 1.
				if (s.indexOf("id") != -1) {
					AppState.userId = extractValue(s, "id:");
					SettingsStore.setValue(0, AppState.userId);
				}
				if (s.indexOf("name") != -1) {
					String s1 = extractValue(s, "name:");
				}
				if (s.indexOf("token") != -1) {
					AppState.accessToken = extractValue(s, "token:");
					SettingsStore.setValue(1, AppState.accessToken);
				}

				state.albumIds = new String[state.albumCount];
				state.albumNames = new String[state.albumCount];
				state.albumPhotoCounts = new String[state.albumCount];
				state.albumCoverIds = new String[state.albumCount];
				state.albumTypes = new String[state.albumCount];
				state.albumCovers = new Image[state.albumCount];

				// commandAction maps the list's selected index straight onto these arrays, so
				// entries must be appended once per album in index order. The cover fetches run
				// one after another on this thread, which keeps that order.
				for (int i = 0; i < state.albumCount; i++) {
					state.albumIds[i] = extractValue(s, "album_id" + i + ":");

					state.albumNames[i] = extractValue(s, "album_name" + i
							+ ":");
					state.albumPhotoCounts[i] = extractValue(s, "album_image_count"
							+ i + ":");
					state.albumCoverIds[i] = extractValue(s, "album_cover_id" + i
							+ ":");

					state.albumTypes[i] = extractValue(s, "album_type" + i
							+ ":");

					// A cover id containing 'zero' gets the canvas icon and is appended here.
					// Other albums are appended by requestAndDispatch code 4 once their picture
					// loads.
					if (state.albumCoverIds[i].indexOf("zero") != -1) {
						state.albumCovers[i] = state.iconImage;

						AppState.albumList.append(state.albumNames[i],
								state.albumCovers[i]);
						Display.getDisplay(midlet).setCurrent(
								AppState.albumList);
					} else {
						this.requestAndDispatch("https://graph.facebook.com/"
								+ state.albumCoverIds[i] + "?access_token="
								+ AppState.accessToken + "&&fields=picture",
								4, i);
					}

				}

			} else {
				AppState.busy = false;
				AppState.screenState = 19;
				Display.getDisplay(midlet).setCurrent(state);
			}
		} else {
			SettingsStore.setValue(3, "null");
			state.pendingMode = 9;

			state.statusMessage = "Please login to facebook & try again";
			AppState.screenState = 20;

		}
	}

	/**
	 * Fetches the likes and comments text for task 13 and passes a 200 body to
	 * parseLikesAndComments. It returns null after setting a status on failure, the body on 200,
	 * and an empty string for other statuses.
	 */
	private String requestText(final String url, int taskType, int index) {
		String responseStr = "";
		HttpConnection connectionFb = null;
		try {
			try {
				// The third argument asks for timeout exceptions, which arrive here as
				// IOException. At screenState 9 an open failure clears settings slot 3 and shows a
				// login prompt; otherwise it shows a network message. Both cases set screenState
				// 20 and return null.
				connectionFb = (HttpConnection) Connector
						.open(url, Connector.READ_WRITE, true);
			} catch (IOException e) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook & try again";
					state.pendingMode = 9;
					AppState.screenState = 20;
					return null;
				} else {
					state.statusMessage = "There is some network problem.Please try again";
					state.pendingMode = 3;
					AppState.screenState = 20;
					return null;
				}

			}
		} catch (SecurityException e) {

			// Thrown when network permission is refused, and handled the same way as an open
			// failure.
			if (AppState.screenState == 9) {
				SettingsStore.setValue(3, "null");
				state.statusMessage = "Please login to facebook and try again";
				state.pendingMode = 9;
				AppState.screenState = 20;
			} else {
				state.statusMessage = "There is some network problem.Please try again";
				state.pendingMode = 3;
				AppState.screenState = 20;
			}
			return null;
		}
		try {
			// Each listed error status gets the same handling as an open failure.
			if (connectionFb.getResponseCode() == HttpConnection.HTTP_CLIENT_TIMEOUT) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook and try again";
					state.pendingMode = 9;
					AppState.screenState = 20;

				} else {

					state.statusMessage = "There is some network problem.Please try again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_GATEWAY_TIMEOUT) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook and try again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is some network problem.Please try again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_NOT_FOUND) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook and try again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is Some Network Problem.Please Try Again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_UNAVAILABLE) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook and try again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is some network problem.Please try again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_INTERNAL_ERROR) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook and try again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is some network problem.Please try again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;

			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_REQ_TOO_LONG) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook and try again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is some network problem.Please try again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_UNSUPPORTED_TYPE) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook and try again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is some network problem.Please try again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_BAD_REQUEST) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook and try again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is some network problem.Please try again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_OK) {

				// getLength is -1 when the server sends no length. The body is then read in
				// 1500-byte chunks until end of stream; otherwise exactly that many bytes are
				// read.
				int i = (int) connectionFb.getLength();
				InputStream inpStrFb = connectionFb.openInputStream();
				if (i == -1) {
					byte[] raw = new byte[1500];
					ByteArrayOutputStream bos = new ByteArrayOutputStream();

					int num;

					while ((num = inpStrFb.read(raw)) != -1) {

						bos.write(raw, 0, num);

						bytesRead = num;
					}
					// The body is decoded as UTF-8 and also published in AppState.responseText.
					responseStr = new String(bos.toByteArray(), "UTF-8");
					AppState.responseText = responseStr;
					bos.close();

				} else {

					DataInputStream in = new DataInputStream(inpStrFb);
					byte[] raw = new byte[i];
					in.readFully(raw);
					responseStr = new String(raw, "UTF-8");
					AppState.responseText = responseStr;

				}

				// If closing the stream fails, the body is dropped and null is returned, and slot
				// 3 is cleared when screenState is 9.
				try {
					if (inpStrFb != null) {
						inpStrFb.close();
					}
				} catch (Throwable t) {
					if (AppState.screenState == 9) {
						SettingsStore.setValue(3, "null");

					}
					return null;
				}
				if (connectionFb != null) {
					parseLikesAndComments(responseStr);

				}

				connectionFb.close();
			} else {
				// Any other status, such as a redirect, sets no message and returns the empty
				// string; slot 3 is cleared only at screenState 9.
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");

				}

			}
		} catch (IOException e) {

			// An IOException during reading is handled like an open failure.
			if (AppState.screenState == 9) {
				SettingsStore.setValue(3, "null");
				state.statusMessage = "Please Login To Facebook And Try Again";
				state.pendingMode = 9;
				AppState.screenState = 20;
			} else {
				state.statusMessage = "There is Some Network Problem.Please Try Again";
				state.pendingMode = 3;
				AppState.screenState = 20;
			}
			return null;

		} finally {
			// Closes the connection again, which the 200 path has already done; errors from this
			// close are ignored.
			try {
				connectionFb.close();
			} catch (IOException e) {
			}
		}

		return responseStr;

	}

	/**
	 * Uses the same request handling as requestText, then dispatches a 200 body by taskType. Code
	 * 9 parses likes and comments, code 6 pages and parses an album's photos, and code 4 adds one
	 * album with its cover to the album list.
	 */
	private String requestAndDispatch(final String url, int taskType,
			int albumIndex) throws JSONException {
		String responseStr = "";
		HttpConnection connectionFb = null;
		try {
			try {
				connectionFb = (HttpConnection) Connector
						.open(url, Connector.READ_WRITE, true);
			} catch (IOException e) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook & try again";
					state.pendingMode = 9;
					AppState.screenState = 20;
					return null;
				} else {
					state.statusMessage = "There is some network problem.Please try again";
					state.pendingMode = 3;
					AppState.screenState = 20;
					return null;
				}

			}
		} catch (SecurityException e) {
			if (AppState.screenState == 9) {
				SettingsStore.setValue(3, "null");
				state.statusMessage = "Please login to facebook and try again";
				state.pendingMode = 9;
				AppState.screenState = 20;
			} else {
				state.statusMessage = "There is some network problem.Please try again";
				state.pendingMode = 3;
				AppState.screenState = 20;
			}
			return null;
		}
		try {
			if (connectionFb.getResponseCode() == HttpConnection.HTTP_CLIENT_TIMEOUT) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook and try again";
					state.pendingMode = 9;
					AppState.screenState = 20;

				} else {
					state.statusMessage = "There is some network problem.Please try again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_GATEWAY_TIMEOUT) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook and try again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is some network problem.Please try again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_NOT_FOUND) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook and try again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is Some Network Problem.Please Try Again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_UNAVAILABLE) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook and try again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is some network problem.Please try again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_INTERNAL_ERROR) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook and try again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is some network problem.Please try again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;

			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_REQ_TOO_LONG) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook and try again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is some network problem.Please try again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_UNSUPPORTED_TYPE) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook and try again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is some network problem.Please try again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_BAD_REQUEST) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please login to facebook and try again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is some network problem.Please try again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_OK) {

				int i = (int) connectionFb.getLength();
				InputStream inpStrFb = connectionFb.openInputStream();
				if (i == -1) {
					byte[] raw = new byte[1500];
					ByteArrayOutputStream bos = new ByteArrayOutputStream();

					int num;

					while ((num = inpStrFb.read(raw)) != -1) {

						bos.write(raw, 0, num);

						bytesRead = num;
					}
					responseStr = new String(bos.toByteArray(), "UTF-8");
					AppState.responseText = responseStr;
					bos.close();

				} else {

					DataInputStream in = new DataInputStream(inpStrFb);
					byte[] raw = new byte[i];
					in.readFully(raw);
					responseStr = new String(raw, "UTF-8");
					AppState.responseText = responseStr;

				}

				try {
					if (inpStrFb != null) {
						inpStrFb.close();
					}
				} catch (Throwable t) {
					if (AppState.screenState == 9) {
						SettingsStore.setValue(3, "null");

					}
					return null;
				}
				if (connectionFb != null) {
					if (taskType == 9) {
						parseLikesAndComments(responseStr);
					}
					if (taskType == 6) {
						// The photo count comes from what the album list reported for the selected
						// row, not from the length of the response's data array.
						itemCount = Integer.parseInt(state.albumPhotoCounts[AppState.albumList
								.getSelectedIndex()]);
						state.imageCount = itemCount;


						// split the album into pages of pageSize photos
						if (itemCount < pageSize) {
							// With 7 photos there is one page of 7, and fullPageCount and
							// lastPageItems keep their old values. With 23 photos, fullPageCount
							// is 2 and the remainder 3 gives 3 pages of 10, 10 and 3. With 20
							// photos the remainder is 0, giving 2 pages with lastPageItems 10.
							state.pageCount = 1;
							state.pageItemCount = itemCount;

						} else {
							state.fullPageCount = itemCount / pageSize;
							state.lastPageRemainder = itemCount % pageSize;
							if (state.lastPageRemainder == 0) {
								state.pageCount = state.fullPageCount;
								state.pageItemCount = pageSize;
								state.lastPageItems = pageSize;

							} else {
								state.pageCount = 1 + state.fullPageCount;
								state.pageItemCount = pageSize;
								state.lastPageItems = state.lastPageRemainder;
							}
						}
						parseAlbumPhotos(responseStr);

					} else if (taskType == 4) {
						// Skipped once the user has left the album list, which sets
						// albumListClosed.
						if (!state.albumListClosed) {
							AppState.albumList
									.setFitPolicy(Choice.TEXT_WRAP_ON);

							JSONObject albumJson = new JSONObject(responseStr);
							// Breaking out of this labelled block skips adding the command and
							// showing the list.
							albumCover: {
								if (albumJson.has("picture")) {

									if (state.albumCovers.length > 0) {
										try {
											// The cover goes through loadImage's flag false path
											// into cache slot albumIndex and is appended with the
											// album name. loadImage swallows its own errors, so a
											// failed load appends the name with whatever that slot
											// held.
											state.albumCovers[albumIndex] = loadImage(
													albumJson.getString("picture"),
													albumIndex, false);
											AppState.albumList.append(
													state.albumNames[albumIndex],
													state.albumCovers[albumIndex]);
										} catch (NegativeArraySizeException e) {

											state.statusMessage = "Please try again";
											AppState.screenState = 20;
										}

									} else {
										state.statusMessage = "There is some Network Problem Please Try again";
										AppState.screenState = 20;
										break albumCover;
									}

								} else {
									// No 'picture' key, so the album gets the canvas icon.
									state.albumCovers[albumIndex] = state.iconImage;

									AppState.albumList.append(
											state.albumNames[albumIndex],
											state.albumCovers[albumIndex]);
								}

								AppState.albumList
										.addCommand(AppState.albumCommand);
								AppState.albumList.setCommandListener(this);
								// The list is brought forward only while no album is open, so
								// covers that arrive late do not pull the user away from a photo
								// view.
								if (!state.albumOpened) {
									Display.getDisplay(midlet).setCurrent(
											AppState.albumList);
								}
							}
						}

					}

				}

				connectionFb.close();
			} else {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");

				}

			}
		} catch (IOException e) {

			if (AppState.screenState == 9) {
				SettingsStore.setValue(3, "null");
				state.statusMessage = "Please Login To Facebook And Try Again";
				state.pendingMode = 9;
				AppState.screenState = 20;
			} else {
				state.statusMessage = "There is Some Network Problem.Please Try Again";
				state.pendingMode = 3;
				AppState.screenState = 20;
			}
			return null;

		} finally {
			try {
				connectionFb.close();
			} catch (IOException e) {
			}
		}

		return responseStr;

	}

	/**
	 * Parses the friend search text. Both counts are read and the arrays sized before the login
	 * test, so even a logged-out response needs a numeric 'length:'. Each friend is copied to
	 * AppState and the canvas, and its name is appended to friendChoice. friendIndex is not reset
	 * here, so it counts across calls.
	 */
	private void parseFriends(String response) {
		int i = Integer.parseInt(extractValue(response, "login:"));
		int k = Integer.parseInt(extractValue(response, "length:"));
		AppState.friendIds = new String[k];
		AppState.friendNames = new String[k];
		state.friendTotal = k;
		state.searchCount = k;
		state.friendIds = new String[k];

		if (i > 0) {
			if (k > 0) {
				for (int j = 0; j < k; j++) {
					AppState.friendIds[j] = extractValue(response,
							"frd_id" + j + ":");

					AppState.friendNames[j] = extractValue(response,
							"frd_name" + j + ":");
					state.friendIds[j] = AppState.friendIds[j];
					state.friendIndex++;
					state.friendChoice.append(AppState.friendNames[j], null);

				}

			} else {
				// With no matches, an INFO alert stays up until dismissed, after which the display
				// returns to tagForm.
				Alert alert = new Alert("INFO",
						" No such friend found ! ", null,
						AlertType.INFO);
				Display.getDisplay(midlet).setCurrent(alert,
						state.tagForm);
				alert.setTimeout(Alert.FOREVER);

			}
			AppState.busy = false;

		} else {
			// When logged out, settings slot 3 is cleared and screenState becomes 9; busy is left
			// as it was.
			state.statusMessage = "Please login to facebook...";
			SettingsStore.setValue(3, "null");
			AppState.screenState = 9;
		}

	}

	/**
	 * Uses the same request handling as requestText, then acts on a 200 body by taskType. The
	 * tests are separate ifs, but a code matches at most one of them.
	 */
	private String requestAndRoute(final String url, int taskType, int index)
			throws JSONException {
		String responseStr = "";
		HttpConnection connectionFb = null;

		try {
			try {
				connectionFb = (HttpConnection) Connector
						.open(url, Connector.READ_WRITE, true);
			} catch (IOException e) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please Login To Facebook And Try Again";
					state.pendingMode = 9;
					AppState.screenState = 20;
					return null;
				} else {
					state.statusMessage = "There is Some Network Problem.Please Try Again";
					state.pendingMode = 3;
					AppState.screenState = 20;
					return null;
				}

			}
		} catch (SecurityException e) {
			if (AppState.screenState == 9) {
				SettingsStore.setValue(3, "null");
				state.statusMessage = "Please Login To Facebook And Try Again";
				state.pendingMode = 9;
				AppState.screenState = 20;
			} else {
				state.statusMessage = "There is Some Network Problem.Please Try Again";
				state.pendingMode = 3;
				AppState.screenState = 20;
			}
			return null;
		}
		try {
			if (connectionFb.getResponseCode() == HttpConnection.HTTP_CLIENT_TIMEOUT) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please Login To Facebook And Try Again";
					state.pendingMode = 9;
					AppState.screenState = 20;

				} else {
					state.statusMessage = "There is Some Network Problem.Please Try Again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_GATEWAY_TIMEOUT) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please Login To Facebook And Try Again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is Some Network Problem.Please Try Again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_NOT_FOUND) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please Login To Facebook And Try Again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is Some Network Problem.Please Try Again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_UNAVAILABLE) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please Login To Facebook And Try Again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is Some Network Problem.Please Try Again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_INTERNAL_ERROR) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please Login To Facebook And Try Again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is Some Network Problem.Please Try Again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;

			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_REQ_TOO_LONG) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please Login To Facebook And Try Again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is Some Network Problem.Please Try Again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_UNSUPPORTED_TYPE) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please Login To Facebook And Try Again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is Some Network Problem.Please Try Again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_BAD_REQUEST) {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");
					state.statusMessage = "Please Login To Facebook And Try Again";
					state.pendingMode = 9;
					AppState.screenState = 20;
				} else {
					state.statusMessage = "There is Some Network Problem.Please Try Again";
					state.pendingMode = 3;
					AppState.screenState = 20;
				}
				return null;
			} else if (connectionFb.getResponseCode() == HttpConnection.HTTP_OK) {

				int i = (int) connectionFb.getLength();
				InputStream inpStrFb = connectionFb.openInputStream();
				if (i == -1) {
					byte[] raw = new byte[1500];
					ByteArrayOutputStream bos = new ByteArrayOutputStream();

					int num;

					while ((num = inpStrFb.read(raw)) != -1) {

						bos.write(raw, 0, num);

						bytesRead = num;
					}
					responseStr = new String(bos.toByteArray(), "UTF-8");
					AppState.responseText = responseStr;
					bos.close();

				} else {

					DataInputStream in = new DataInputStream(inpStrFb);
					byte[] raw = new byte[i];
					in.readFully(raw);
					responseStr = new String(raw, "UTF-8");
					AppState.responseText = responseStr;

				}

				try {
					if (inpStrFb != null) {
						inpStrFb.close();
					}
				} catch (Throwable t) {
					if (AppState.screenState == 9) {
						SettingsStore.setValue(3, "null");

					}
					return null;
				}
				if (connectionFb != null) {
					if (taskType == 10) {
						parseFriends(responseStr);

					}

					// Code 9 is the login check. A positive 'login:' stores the user id and token
					// in AppState and in settings slots 0 and 1, then moves to screenState 3.
					// Otherwise slot 3 is cleared and screenState becomes 9.
					if (taskType == 9) {

						this.loginStatus = Integer.parseInt(extractValue(
								responseStr, "login:"));
						if (this.loginStatus > 0) {
							AppState.userId = extractValue(responseStr,
									"fb_user_id:");
							AppState.accessToken = extractValue(responseStr,
									"fb_user_token:");

							SettingsStore
									.setValue(0, AppState.userId);
							SettingsStore.setValue(1, AppState.accessToken);
							AppState.busy = false;
							AppState.screenState = 3;

						} else {
							state.statusMessage = "Please login to facebook...";
							SettingsStore.setValue(3, "null");
							AppState.screenState = 9;
						}
					}
					if (taskType == 8) {

						// Code 8 reads 'update:'. A value of 0 shows a no-update message. Any
						// other value opens a service URL built with state.uid through
						// platformRequest, and shows a network message if the platform cannot
						// handle the request.
						state.updateStatus = Integer.parseInt(extractValue(
								responseStr, "update:"));

						if (state.updateStatus == 0) {

							state.statusMessage = "You Have not added any new freinds Recenlty. Update is Not required";
							state.pendingMode = 3;
							AppState.busy = false;
							AppState.screenState = 20;
						} else {

							AppState.busy = false;
							AppState.screenState = 3;

							try {

								midlet.platformRequest("http://service.example/birthday/update_new.php?uid="
										+ state.uid);
							} catch (ConnectionNotFoundException ex) {

								state.statusMessage = "Network Connection Error. Please try again";
								state.pendingMode = 3;
								AppState.screenState = 20;

							}

						}

					}

					// Codes 6 and 1 only switch to the canvas at screenState 3; code 1 also clears
					// busy.
					if (taskType == 6) {
						AppState.screenState = 3;
						Display.getDisplay(midlet).setCurrent(state);

					}
					if (taskType == 1) {
						AppState.screenState = 3;
						AppState.busy = false;
						Display.getDisplay(midlet).setCurrent(state);
					}
					if (taskType == 2) {
						parseAlbumList(responseStr);

					}
					if (taskType == 4) {
						// Code 4 adds one liker row; the picture URL is at picture.data.url. A
						// response without 'picture' or 'data' throws JSONException to the caller.
						// listClosed is tested again after the image download, so a Back pressed
						// in the meantime keeps the list off screen.
						state.likesShown = true;
						state.commentsShown = false;

						jsonRoot = new JSONObject(responseStr);
						pictureObj = jsonRoot.getJSONObject("picture");
						dataObj = pictureObj.getJSONObject("data");
						if (!state.listClosed) {

							if (dataObj.has("url")) {

								likedList.append(state.likerNames[index],

										this.loadImage(
												dataObj.getString("url"), index,
												false));

							}
							likedList.addCommand(backCommand);
							likedList.setCommandListener(this);
							AppState.busy = false;
							if (!state.listClosed) {
								Display.getDisplay(midlet).setCurrent(
										likedList);
							}
						}

					}
					if (taskType == 5) {
						// Code 5 adds one commenter row, labelled with the name, five spaces and
						// the message. The row is appended even after Back, but the list is shown
						// only while listClosed is false.
						state.likesShown = false;
						state.commentsShown = true;
						commentList
								.setFitPolicy(Choice.TEXT_WRAP_ON);

						jsonRoot = new JSONObject(responseStr);
						pictureObj = jsonRoot.getJSONObject("picture");
						dataObj = pictureObj.getJSONObject("data");
						if (dataObj.has("url")) {

							commentList.append(

							state.commenterNames[index] + "     "
									+ state.commentMessages[index],

							this.loadImage(dataObj.getString("url"), index,
									false));

						}

						commentList.addCommand(backCommand);
						commentList.setCommandListener(this);
						AppState.busy = false;
						if (!state.listClosed) {
							Display.getDisplay(midlet).setCurrent(
									commentList);
						}

					}
					if (taskType == 15) {
						// Code 15 checks for album changes. An 'update:' value of 1 asks the user
						// to update, with pendingMode 29. Otherwise it rereads uid from settings
						// slot 3 and starts a fresh task 2 on a new instance to reload the album
						// list.
						if (Integer.parseInt(extractValue(responseStr,
								"update:")) == 1) {
							AppState.busy = false;
							state.statusMessage = "You have made some changes with your album .Please update using update option";
							state.pendingMode = 29;
							AppState.screenState = 20;
						} else {
							state.uid = SettingsStore.read(3);
							state.albumListClosed = false;
							state.albumOpened = false;
							try {
								state.httpTask = new ServerTask(
										"http://www.service.example/fbmanager/response.php?uid="
												+ state.uid, true,
										state.midlet, state, 0);
								// phase must be set before startTask, because task 2 passes phase
								// to requestAndRoute as its code.
								state.httpTask.phase = 2;
								state.httpTask.startTask(2);
							} catch (Exception e) {
								AppState.screenState = 20;
							}
						}
					}

				}

				connectionFb.close();
			} else {
				if (AppState.screenState == 9) {
					SettingsStore.setValue(3, "null");

				}

			}
		} catch (IOException e) {

			if (AppState.screenState == 9) {
				SettingsStore.setValue(3, "null");
				state.statusMessage = "Please Login To Facebook And Try Again";
				state.pendingMode = 9;
				AppState.screenState = 20;
			} else {
				state.statusMessage = "There is Some Network Problem.Please Try Again";
				state.pendingMode = 3;
				AppState.screenState = 20;
			}
			return null;

		} finally {
			try {
				connectionFb.close();
			} catch (IOException e) {
			}
		}

		return responseStr;

	}

	/**
	 * Nearest-neighbour resize. A width or height of -1 is derived from the other to keep the
	 * aspect ratio. The loop makes newWidth*newHeight draw calls, 57,600 for 240 by 240, and the
	 * method returns an immutable copy.
	 */
	private static Image scaleImage(Image src, int w, int h) {
		int sw = src.getWidth();
		int sh = src.getHeight();
		int newWidth = w;
		int newHeight = h;
		if (newHeight == -1)
			newHeight = newWidth * sh / sw;
		if (newWidth == -1)
			newWidth = newHeight * sw / sh;

		Image img = Image.createImage(newWidth, newHeight);
		Graphics g = img.getGraphics();
		for (int y = 0; y < newHeight; y++) {
			for (int x = 0; x < newWidth; x++) {
				g.setClip(x, y, 1, 1);
				// For each destination pixel, the whole source is drawn clipped to that pixel and
				// shifted so that source column x*sw/newWidth lands at x. For a 480-wide source at
				// width 240, x = 10 maps to column 20, so dx = -10.
				int dx = x - (x * sw / newWidth);
				int dy = y - (y * sh / newHeight);
				g.drawImage(src, dx, dy, Graphics.LEFT | Graphics.TOP);
			}
		}
		return Image.createImage(img);
	}

	// returns the text between the tag and the next '#'
	private static String extractValue(String text, String tag) {

		// Example: in 'login:1#length:3#' the tag 'length:' starts at 8, its value at 15, and the
		// next '#' is at 16, giving '3'. When the tag is absent, indexOf gives -1 and the scan
		// starts at tag.length() - 1, so unrelated text comes back. With no later '#', substring
		// throws StringIndexOutOfBoundsException.
		int index = text.indexOf(tag);
		int i = text.indexOf("#", tag.length() + index);
		return text.substring(tag.length() + index, i);
	}

	/**
	 * Handles commands from the album list, likedList and commentList. Back closes a people list.
	 * The album command leaves the album list. Any other command on the album list opens the
	 * selected album, provided no people list is showing.
	 */
	public final void commandAction(Command c, Displayable s) {
		new Alert("INFO",
				"Album is Blank.Please upload Some Image & try again ", null,
				AlertType.INFO);
		// DISMISS_COMMAND returns to the album list.
		if (c == Alert.DISMISS_COMMAND) {
			Display.getDisplay(midlet).setCurrent(AppState.albumList);
		}
		// Back sets listClosed so pending code 4 and 5 rows stop bringing their lists forward. It
		// then empties both lists and returns to the canvas at screenState 23.
		if (c == backCommand) {
			state.likesShown = false;
			state.noImages = false;
			state.commentsShown = false;
			state.listClosed = true;
			likedList.deleteAll();
			commentList.deleteAll();
			AppState.busy = false;
			Display.getDisplay(midlet).setCurrent(state);
			AppState.screenState = 23;

			return;
		}
		// A null command resets the view flags, marks the album closed and returns to the album
		// list.
		if (c == null) {
			state.likesShown = false;
			state.noImages = false;
			state.commentsShown = false;
			state.albumOpened = false;
			AppState.busy = false;
			Display.getDisplay(midlet).setCurrent(AppState.albumList);
		} else {
			// Leaving the album list sets albumListClosed, which stops requestAndDispatch code 4
			// from appending more covers. The list is emptied so a reload starts again from row 0.
			if (c == AppState.albumCommand) {
				state.noImages = false;
				state.albumListClosed = true;
				state.albumOpened = false;
				AppState.busy = false;
				AppState.albumList.deleteAll();

				state.scrollY = 0;
				Display.getDisplay(midlet).setCurrent(state);
				AppState.screenState = 3;

			}
			else {
				// Opening an album is ignored while a likes or comments list is showing.
				if (!state.likesShown && !state.commentsShown) {
					if ((AppState.albumList.isSelected(AppState.albumList
							.getSelectedIndex()))) {
						state.scrollY = 0;
						state.albumOpened = true;
						state.likesShown = false;
						state.commentsShown = false;
						state.dirty = false;

						// The selected row becomes selectedPhoto, which task 12 uses as the album
						// index; this relies on the list rows matching album order.
						state.selectedPhoto = AppState.albumList
								.getSelectedIndex();

						// An album whose cover id contains 'zero' opens straight to the canvas
						// with noImages set. Any other album sets busy and starts task 12 on this
						// instance, which builds its own URL.
						if (state.albumCoverIds[state.selectedPhoto]
								.indexOf("zero") != -1) {
							state.noImages = true;
							AppState.screenState = 23;
							Display.getDisplay(midlet).setCurrent(state);

						} else {
							state.noImages = false;
							AppState.busy = true;
							state.statusMessage = "Getting album data...";
							Display.getDisplay(midlet).setCurrent(state);
							AppState.screenState = 12;
							this.startTask(12);
						}

						return;
					}
					// Reached when the selected index does not report as selected; only the title
					// changes.
					AppState.albumList.setTitle("Album has no image to display..");
				}
			}
		}
	}
}
