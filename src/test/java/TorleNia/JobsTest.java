/*
 * Drives the whole MIDlet end to end: start() launches it headless on a 240×400 screen with
 * StandinServer answering on ports 80 and 443, then each test taps screen coordinates or fires
 * commands and checks AppState, the canvas's fields and what the server recorded. Tests run in
 * name order and build on one another: j02's login leaves the user id and token in the record
 * store for all later tests, and z18 ends the MIDlet, so it sorts last. Helpers share the static
 * display, canvas and browser, and waitFor and settle each allow about ten seconds. Tests that
 * stop the server start it again in finally.
 */
package TorleNia;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import standin.StandinServer;

// The jobs in the order a user meets them, through the MIDlet as MicroEmulator's headless host
// runs it, against the stand-in server.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

	static StandinServer server;
	static MIDlet midlet;
	static PhotoManagerCanvas canvas;
	static DisplayAccess display;
	/**
	 * The last address the MIDlet asked the platform to open, taken from MicroEmulator's message.
	 * The listener writes it and waitForBrowser polls it, hence volatile. Tests blank it before an
	 * action so that an older address cannot satisfy the wait.
	 */
	static volatile String browser = "";

	@BeforeClass
	public static void start() throws Exception {
		server = new StandinServer(new File("stubs/data"));
		startServer();
		Message.addListener((level, title, text, e) -> {
			if (text.contains("following URL: ")) {
				// 15 is the length of "following URL: ", so what remains is the address alone.
				browser = text.substring(text.indexOf("following URL: ") + 15);
			}
		});
		// --appclassloader system loads the MIDlet's classes with the test's own loader, so the
		// AppState statics read here are the MIDlet's and the cast below works. The file system
		// implementation backs the saves that gallery() reads.
		Headless.main(new String[] { "--resizableDevice", "240", "400", "--appclassloader", "system", "--impl",
				"org.microemu.cldc.file.FileSystem", "TorleNia.FbBirthDayAlarm" });
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// Waits up to 500 × 20 ms, about ten seconds, for the MIDlet's first screen, which the
		// cast below takes to be the canvas.
		for (int i = 0; i < 500 && display.getCurrent() == null; i++) {
			Thread.sleep(20);
		}
		canvas = (PhotoManagerCanvas) display.getCurrent();
	}

	static void startServer() throws Exception {
		// HTTP on 80 and HTTPS on 443, the latter with the keys in graph.p12. Finally blocks also
		// call this to bring the server back after a test stops it.
		server.start(80, 443, new File("stubs/server/graph.p12"));
	}

	// taps go through MicroEmulator's event queue, as the window's mouse does; the canvas paints
	// itself every 40 ms, which lays out the places the taps hit
	static void tap(int x, int y) throws Exception {
		settle();
		display.pointerPressed(x, y);
		display.pointerReleased(x, y);
		settle();
	}

	// a moment for the MIDlet's threads, then all that MicroEmulator's event queue holds is done
	static void settle() throws Exception {
		// The sleep lets the MIDlet's own threads run. callSerially then queues a task behind
		// every pending event, so the latch opens only once those are handled, and the assertion
		// fails if that takes over ten seconds.
		Thread.sleep(100);
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		display.getDisplay().callSerially(done::countDown);
		assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
	}

	static void waitFor(String what, BooleanSupplier done) throws Exception {
		// Polls every 20 ms, up to 500 times. The final check reports the screen state, busy flag,
		// status text and current screen, to show where the app stood.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue("waited for " + what + " on screen " + AppState.screenState + " busy " + AppState.busy + ": "
				+ canvas.statusMessage + ", showing " + display.getCurrent(), done.getAsBoolean());
	}

	static void waitForBrowser(String prefix) throws Exception {
		waitFor("browser at " + prefix, () -> browser.startsWith(prefix));
	}

	// what the phone's browser shows at that address
	static String visit(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		String page = new String(in.readAllBytes());
		in.close();
		return page;
	}

	static Command command(Displayable d, String label) throws Exception {
		// MIDP's Displayable offers no public way to list its commands, so its declared
		// getCommands is called by reflection. Labels are trimmed before comparing, so padded
		// labels still match.
		java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		for (Object c : (java.util.Vector<?>) m.invoke(d)) {
			if (((Command) c).getLabel().trim().equals(label)) {
				return (Command) c;
			}
		}
		throw new AssertionError("no command " + label);
	}

	static Object field(String name) {
		try {
			// Reads a private field of the canvas by name, such as the pixel arrays that the
			// effect checks compare.
			java.lang.reflect.Field f = PhotoManagerCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(canvas);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int[] decode(byte[] png) throws Exception {
		java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(png));
		// Pixels come back as ARGB ints row by row, the layout of the canvas's pixel arrays, so
		// the two can be compared with assertArrayEquals.
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	// the newest picture in MicroEmulator's file system whose name starts so, taken out of it
	static byte[] gallery(String prefix) throws Exception {
		File newest = null;
		for (File root : new File(System.getProperty("user.home"), ".microemulator/filesystem").listFiles()) {
			for (File f : root.listFiles()) {
				// Searches every root of the emulated file system; >= lets a later-listed file
				// with the same time win. With no match, newest stays null and the read below
				// throws.
				if (f.getName().startsWith(prefix) && (newest == null || f.lastModified() >= newest.lastModified())) {
					newest = f;
				}
			}
		}
		byte[] bytes = java.nio.file.Files.readAllBytes(newest.toPath());
		// Deleting the file means the next call finds the next save, not this one again.
		newest.delete();
		return bytes;
	}

	static Form form() throws Exception {
		waitFor("a form", () -> display.getCurrent() instanceof Form);
		return (Form) display.getCurrent();
	}

	// a command of the form on screen, and the alert it must bring up (null: none)
	static void press(String label, String alert) throws Exception {
		Form form = form();
		display.commandAction(command(form, label), form);
		// With no alert expected, 150 ms passes and then only the absence of an Alert is checked.
		if (alert == null) {
			Thread.sleep(150);
			assertFalse(display.getCurrent() instanceof Alert);
			return;
		}
		waitFor(alert, () -> display.getCurrent() instanceof Alert
				&& ((Alert) display.getCurrent()).getString().trim().equals(alert));
		// Puts the form back by hand, since the alert's dismissal is not awaited, and waits until
		// the form shows.
		display.setCurrent(form);
		waitFor("the form back", () -> display.getCurrent() == form);
	}

	static void search(String name) throws Exception {
		((TextField) form().get(0)).setString(name);
		press("Search", null);
		// The search runs off the event thread; once busy clears, the friends list is filled.
		waitFor("friends found", () -> !AppState.busy);
	}

	static void toMenu() {
		// Jumps straight to the main menu state rather than tapping back through screens.
		AppState.screenState = 3;
		display.setCurrent(canvas);
	}

	static List albums() throws Exception {
		toMenu();
		// Blanked so that a later waitForBrowser cannot match an address from before this tap.
		browser = "";
		// The menu's album entry. The wait needs as many list rows as the server has albums, and
		// settle lets the cover images finish.
		tap(120, 98);
		waitFor("the album list", () -> display.getCurrent() == AppState.albumList
				&& AppState.albumList.size() == server.albums.size());
		settle();
		return AppState.albumList;
	}

	static void openAlbum(int index) throws Exception {
		List list = albums();
		list.setSelectedIndex(index, true);
		display.commandAction(List.SELECT_COMMAND, list);
	}

	static void openPhoto(int album, int index) throws Exception {
		openAlbum(album);
		// State 28 is the thumbnail grid; once the page's last slot is filled, the whole page has
		// loaded.
		waitFor("thumbnails", () -> AppState.screenState == 28
				&& canvas.thumbnailImages[canvas.pageItemCount - 1] != null);
		canvas.commentCount = null; // what the photo's counts replace
		// Two columns 95 px apart and rows 75 px apart: index 5 gives column 1, row 2, so the tap
		// lands at (135, 260).
		tap(40 + (index % 2) * 95, 110 + (index / 2) * 75);
		waitFor("the photo", () -> AppState.screenState == 23 && !AppState.busy && canvas.commentCount != null
				&& canvas.previewImage != null);
	}

	@Test
	public void j01_startShowsSplashInstructionsThenLogin() throws Exception {
		// Screen 1 is the splash. The test waits for 10, the instructions, and a tap there leads
		// to 9, the login screen.
		assertEquals(1, AppState.screenState);
		waitFor("the instructions", () -> AppState.screenState == 10);
		tap(130, 385);
		assertEquals(9, AppState.screenState);
		assertEquals("Please login to facebook...", canvas.statusMessage);
	}

	@Test
	public void j02_loginStoresIdSignsInAndOpensMenu() throws Exception {
		tap(130, 300);
		// The first login tap stores a 50-character id in record 3 and opens the login page with
		// it.
		assertEquals(50, SettingsStore.read(3).length());
		waitForBrowser("http://photoapp.example/fbmanager/login.php?uid=" + SettingsStore.read(3));

		tap(130, 300); // not signed in there: the id is dropped
		waitFor("login screen again", () -> AppState.screenState == 9 && SettingsStore.read(3).equals("null"));
		assertEquals("Please login to facebook...", canvas.statusMessage);

		browser = "";
		tap(130, 300);
		waitForBrowser("http://photoapp.example/fbmanager/login.php?uid=" + SettingsStore.read(3));
		// Visiting the page with signin=1 signs in on the server. The next tap then fetches the
		// user id into record 0 and the token into record 1.
		assertTrue(visit(browser + "&signin=1").contains("signed in as Sam Taylor"));
		tap(130, 300);
		waitFor("main menu", () -> AppState.screenState == 3);
		assertEquals("100000001", SettingsStore.read(0));
		assertEquals(server.token, SettingsStore.read(1));
	}

	@Test
	public void j03_albumsListNamesAndCoversThenBack() throws Exception {
		List list = albums();
		// Album 0 is the empty one that t04 opens, and it keeps the app icon as its cover; album
		// 1's own cover replaces the icon.
		assertEquals("Empty", list.getString(0));
		assertEquals("Holidays", list.getString(2));
		assertSame(canvas.iconImage, list.getImage(0));
		assertNotSame(canvas.iconImage, list.getImage(1));
		// albumCommand leaves the list for the main menu, state 3.
		display.commandAction(AppState.albumCommand, list);
		assertEquals(3, AppState.screenState);
		waitFor("the menu", () -> display.getCurrent() == canvas);
	}

	@Test
	public void j04_albumThumbnailsPagesScrollAndBack() throws Exception {
		openAlbum(2);
		waitFor("first page", () -> AppState.screenState == 28 && canvas.thumbnailImages[9] != null);
		// A page holds ten thumbnails, slots 0 to 9. Album 2 has twelve photos, so slot 10 stays
		// empty until the next page.
		assertNull(canvas.thumbnailImages[10]);
		assertEquals(80, canvas.thumbnailImages[0].getWidth());
		// Taps at the right edge scroll the grid down 50 px and then back up to 0.
		tap(226, 150);
		assertEquals(50, canvas.scrollY);
		tap(226, 290);
		assertEquals(0, canvas.scrollY);
		tap(230, 60); // next page: the last two
		waitFor("second page", () -> canvas.thumbnailImages[11] != null);
		assertEquals(10, canvas.pageStart);
		assertEquals(2, canvas.pageItemCount);
		tap(20, 60); // previous page
		assertEquals(0, canvas.pageStart);
		tap(20, 60); // back to the album list
		waitFor("the album list", () -> display.getCurrent() == AppState.albumList);
	}

	@Test
	public void j04_albumOfTwentyShowsFullLastPage() throws Exception {
		java.util.List<String> photos = server.albums.get(2).photos;
		// Eight repeated photos make twenty, which is two full pages. The finally block cuts the
		// list back to twelve and leaves the grid.
		photos.addAll(photos.subList(0, 8));
		try {
			openAlbum(2);
			waitFor("first page", () -> AppState.screenState == 28 && canvas.thumbnailImages[9] != null);
			tap(230, 60);
			waitFor("second page", () -> canvas.thumbnailImages[19] != null);
			assertEquals(10, canvas.pageItemCount);
		} finally {
			photos.subList(12, 20).clear();
			tap(20, 60); // previous page, then back to the album list
			tap(20, 60);
		}
	}

	@Test
	public void j05_openPhotoShowsItWithCounts() throws Exception {
		String photo = server.albums.get(1).photos.get(1);
		// One like from another user before opening makes the shown like count 1.
		StandinServer.listOf(server.likes, photo).add("100000002");
		openPhoto(1, 1);
		assertEquals(photo, canvas.photoIds[canvas.selectedPhoto]);
		assertEquals(240, canvas.previewImage.getWidth());
		assertEquals("1", canvas.likeCount);
		assertEquals("0", canvas.commentCount);
	}

	static int channels(int r, int g, int b) {
		// Clamps each channel to 0–255 and packs an opaque ARGB pixel: channels(320, 100, -5)
		// gives 0xFFFF6400.
		return 0xff000000 | Math.min(255, Math.max(0, r)) << 16 | Math.min(255, Math.max(0, g)) << 8
				| Math.min(255, Math.max(0, b));
	}

	// what effect tab t (5: the tint palette's entry k) makes of the pixel at i of the original
	static int effect(int t, int k, int[] o, int i) {
		// m is the channel mean in integer division: 200, 100 and 60 give 120.
		int r = o[i] >> 16 & 255, g = o[i] >> 8 & 255, b = o[i] & 255, m = (r + g + b) / 3;
		int[][] kernel = { { -2, -1, 0 }, { -1, 1, 1 }, { 0, 1, 2 } };
		int[][] tint = { { 128, 64, 64 }, { 128, 0, 0 } };
		switch (t) {
		case 0:
			// Weights of 30, 59 and 11 percent, each product truncated separately: (200, 100, 60)
			// gives 60 + 59 + 6 = 125.
			int grey = r * 30 / 100 + g * 59 / 100 + b * 11 / 100;
			return channels(grey, grey, grey);
		case 1:
			// With m at 120 this gives (240, 160, 30).
			return channels(m + 120, m + 40, m - 90);
		case 2:
			int[] sum = new int[3];
			for (int y = -1; y < 2; y++) {
				for (int x = -1; x < 2; x++) {
					for (int c = 0; c < 3; c++) {
						// A 3×3 sum around i with rows 240 px apart, so i must not lie on the
						// picture's edge. The kernel's weights add up to 1, so a flat area keeps
						// its colour.
						sum[c] += (o[i + y * 240 + x] >> (16 - 8 * c) & 255) * kernel[y + 1][x + 1];
					}
				}
			}
			return channels(sum[0], sum[1], sum[2]);
		case 3:
			return channels(255 - r, 255 - g, 255 - b);
		case 4:
			// Values above 127 are folded down: 200 becomes 55, while 100 stays.
			return channels(r > 127 ? 255 - r : r, g > 127 ? 255 - g : g, b > 127 ? 255 - b : b);
		default:
			// Tint entry k is added to the mean: with m at 120, entry 0 gives (248, 184, 184) and
			// entry 1 gives (248, 120, 120).
			return channels(m + tint[k][0], m + tint[k][1], m + tint[k][2]);
		}
	}

	// each effect tab, the tint palette's down and up buttons, then undo, on the photo the
	// fields hold: the original and the one shown
	static void effectsAndUndo(String original, String shown, int undoY, int i) throws Exception {
		for (int t = 0; t < 6; t++) {
			// Tabs sit 41 px apart from x 18, and tab 5 starts on palette entry 0.
			tap(18 + 41 * t, 70);
			assertEquals("tab " + t, effect(t, 0, (int[]) field(original), i), ((int[]) field(shown))[i]);
		}
		// The palette must finish sliding in before its buttons can be hit.
		waitFor("the palette to slide in", () -> (Integer) field("sliderOffset") == 0);
		// The lower button moves to entry 1, and the upper one, tapped next, goes back to entry 0.
		tap(220, 270);
		assertEquals(effect(5, 1, (int[]) field(original), i), ((int[]) field(shown))[i]);
		tap(220, 140);
		assertEquals(effect(5, 0, (int[]) field(original), i), ((int[]) field(shown))[i]);
		// Undo brings back the whole original, not only the checked pixel.
		tap(200, undoY);
		assertArrayEquals((int[]) field(original), (int[]) field(shown));
	}

	@Test
	public void j06_effectTabsAndTintPaletteChangePhotoUndoRestores() throws Exception {
		openPhoto(1, 0);
		// Pixel (120, 120) of the 240-wide photo, away from the edges that the emboss sum needs.
		effectsAndUndo("pixelsUndo", "editedPixels", 20, 120 * 240 + 120);
	}

	@Test
	public void j07_saveWritesPngOfShownPhotoToGallery() throws Exception {
		openPhoto(1, 1);
		tap(141, 70); // invert
		// (130, 20) saves; the file's name begins PhotoMgr1 and it holds a PNG of exactly the
		// pixels shown.
		tap(130, 20);
		assertEquals(true, field("imageSaved"));
		assertArrayEquals((int[]) field("editedPixels"), decode(gallery("PhotoMgr1")));
		// Dismissing the saved dialog clears the flag.
		tap(110, 230);
		assertEquals(false, field("imageSaved"));
	}

	@Test
	public void j08_uploadPostsPhotoToUserAlbumThenAlbumsAskForUpdate() throws Exception {
		openPhoto(1, 2);
		tap(18, 70); // grey
		// Upload: the server files the picture in a new last album, Mobile Uploads.
		tap(60, 20);
		waitFor("posted", () -> AppState.imagePosted && AppState.screenState == 23);
		StandinServer.Album uploads = server.albums.get(server.albums.size() - 1);
		assertEquals("Mobile Uploads", uploads.name);
		assertArrayEquals((int[]) field("editedPixels"), decode(server.images.get(uploads.photos.get(0))));
		tap(110, 250);
		assertFalse(AppState.imagePosted);

		toMenu();
		browser = "";
		tap(120, 98);
		// The upload marked the albums changed, so opening them now gives screen 20, asking for an
		// update, instead of the list.
		waitFor("please update", () -> AppState.screenState == 20);
		assertTrue(canvas.statusMessage.startsWith("You have made some changes"));
		tap(130, 270);
		waitForBrowser("http://photoapp.example/fbmanager/update_new.php?uid=" + SettingsStore.read(3));
		// Visiting the update page clears albumsChanged. After that the list shows all four
		// albums, the upload album included.
		visit(browser);
		assertFalse(server.albumsChanged);
		assertEquals(4, albums().size());
	}

	@Test
	public void j09_likeIsPostedAndSaysSo() throws Exception {
		openPhoto(2, 3);
		String photo = canvas.photoIds[3];
		// The like button; afterwards the server's likes for the photo hold only the signed-in
		// user's id.
		tap(25, 370);
		waitFor("like posted", () -> AppState.likePosted && AppState.screenState == 23);
		assertEquals(java.util.Arrays.asList("100000001"), server.likes.get(photo));
		waitFor("its message", () -> "Your like posted successfully".equals(canvas.statusMessage));
		// Only the like flag is set; the comment flag stays false.
		assertFalse(AppState.commentPosted);
	}

	@Test
	public void j10_commentIsPostedWithItsWordsBlankRefused() throws Exception {
		openPhoto(2, 4);
		String photo = canvas.photoIds[4];
		tap(85, 370);
		// A blank comment is refused with an alert.
		press("PostComment", "Message Cant be blank");
		((TextField) form().get(0)).setString("What a view");
		press("PostComment", null);
		waitFor("comment posted", () -> AppState.commentPosted && AppState.screenState == 23);
		// The server keeps each comment as [author id, text].
		assertEquals("What a view", server.comments.get(photo).get(0)[1]);
		waitFor("its message", () -> "Your Comment posted successfully".equals(canvas.statusMessage));
		assertFalse(AppState.likePosted);
	}

	@Test
	public void j11_tagFriendAtTappedPlace() throws Exception {
		openPhoto(2, 5);
		String photo = canvas.photoIds[5];
		tap(145, 370);
		// A tap on the photo picks the tag's place before the friend form is used.
		tap(60, 150);
		// The form's checks come in order: no search text, no friend chosen, no match.
		press("Search", "Please Enter any text to search");
		press("Tag", "Please Search & select any friends to tag");
		((TextField) form().get(0)).setString("Nobody");
		press("Search", "No such friend found !");
		search("alex");
		ChoiceGroup friends = (ChoiceGroup) form().get(1);
		// Row 1 of the results for "alex" is Alexis Reed, the friend who is tagged.
		assertEquals("Alexis Reed", friends.getString(1));
		friends.setSelectedIndex(1, true);
		press("Tag", null);
		waitFor("tag posted", () -> server.tags.containsKey(photo) && AppState.screenState == 23);
		// The server records the tag as the friend's id followed by the two values the app derived
		// from the tapped place.
		assertArrayEquals(new String[] { "100000003", "25", "37" }, server.tags.get(photo).get(0));
		waitFor("its message", () -> "You have successfully tagged this pic.".equals(canvas.statusMessage));
	}

	@Test
	public void j12_shareOpensSharePageWithPhotoAndFriend() throws Exception {
		openPhoto(2, 6);
		tap(205, 370);
		search("Zoë Ames");
		browser = "";
		press("Share", null);
		// The share page address carries the photo's URL and the chosen friend's id, joined by a
		// doubled & as the app writes it.
		waitForBrowser("http://photoapp.example/fbmanager/genpic.php?pic_url=" + canvas.photoUrls[6]
				+ "&&fb_id=100000006");
		assertEquals(23, AppState.screenState);
		assertTrue(visit(browser).contains("Shared with Zoë Ames"));
		// The server logged the share with the photo URL first.
		assertEquals(canvas.photoUrls[6], server.shares.get(0)[0]);
	}

	static void takePicture() throws Exception {
		toMenu();
		// The menu's camera entry opens the viewfinder, state 27; a tap there takes the picture,
		// state 25.
		tap(120, 144);
		waitFor("the viewfinder", () -> AppState.screenState == 27);
		tap(120, 200);
		waitFor("the picture", () -> AppState.screenState == 25);
	}

	@Test
	public void j15_cameraPictureEditedAndUploadedThenBack() throws Exception {
		takePicture();
		// The camera picture's checks use its own arrays, undo at y 370 and pixel (120, 90).
		effectsAndUndo("cameraUndoPixels", "cameraEditedPixels", 370, 90 * 240 + 120);
		tap(141, 70); // invert
		tap(70, 370);
		waitFor("posted", () -> AppState.imagePosted && AppState.screenState == 25);
		StandinServer.Album uploads = server.albums.get(server.albums.size() - 1);
		assertArrayEquals(canvas.cameraEditedPixels,
				decode(server.images.get(uploads.photos.get(uploads.photos.size() - 1))));
		tap(110, 250);
		assertFalse(AppState.imagePosted);
		tap(20, 380);
		assertEquals(3, AppState.screenState);
		// Cleared because this upload marked the albums changed. Otherwise later album lists would
		// meet the update screen, as in j08.
		server.albumsChanged = false;
	}

	@Test
	public void t15_cameraSavesSnapshotUneditedAndPixelsEdited() throws Exception {
		takePicture();
		tap(120, 370);
		assertEquals(true, field("imageSaved"));
		// Saving unedited writes the snapshot's bytes unchanged, so the file equals camera.png
		// byte for byte. After an edit, the save is a PNG of the edited pixels.
		assertArrayEquals(java.nio.file.Files.readAllBytes(new File("stubs/data/camera.png").toPath()),
				gallery("PhotoManager"));
		tap(110, 230);
		tap(141, 70); // invert
		tap(120, 370);
		assertArrayEquals(canvas.cameraEditedPixels, decode(gallery("PhotoManager")));
	}

	@Test
	public void t15_cameraFailedUploadShowsNetworkProblem() throws Exception {
		takePicture();
		// With the server stopped, the upload fails, giving screen 20 and the network message;
		// finally starts the server again for the tests after.
		server.stop();
		try {
			tap(70, 370);
			assertEquals(20, AppState.screenState);
			assertEquals("There is Some network Problem.Please try again", canvas.statusMessage);
		} finally {
			startServer();
		}
	}

	@Test
	public void j13_whoLikedListsNamesWithPicturesThenBack() throws Exception {
		String photo = server.albums.get(1).photos.get(0);
		// Two other users' likes; the list shows their names in this order, with their pictures.
		StandinServer.listOf(server.likes, photo).add("100000002");
		StandinServer.listOf(server.likes, photo).add("100000004");
		openPhoto(1, 0);
		tap(90, 333);
		waitFor("who liked it", () -> display.getCurrent() instanceof List
				&& ((List) display.getCurrent()).size() == 2);
		List liked = (List) display.getCurrent();
		assertEquals("Alex Morgan", liked.getString(0));
		assertEquals("Robin Gray", liked.getString(1));
		assertNotNull(liked.getImage(1));
		// Back returns to the photo, state 23.
		display.commandAction(command(liked, "Back"), liked);
		assertEquals(23, AppState.screenState);
		waitFor("the photo", () -> display.getCurrent() == canvas);
	}

	@Test
	public void j14_commentsListNamesMessagesWithPicturesThenBack() throws Exception {
		String photo = server.albums.get(1).photos.get(2);
		StandinServer.listOf(server.comments, photo).add(new String[] { "100000003", "Lovely light" });
		openPhoto(1, 2);
		assertEquals("1", canvas.commentCount);
		tap(150, 333);
		waitFor("its comments", () -> display.getCurrent() instanceof List
				&& ((List) display.getCurrent()).size() == 1);
		List said = (List) display.getCurrent();
		// Each row is the name, five spaces, then the message.
		assertEquals("Alexis Reed     Lovely light", said.getString(0));
		assertNotNull(said.getImage(0));
		display.commandAction(command(said, "Back"), said);
		assertEquals(23, AppState.screenState);
	}

	@Test
	public void j17_updateOpensUpdatePage() throws Exception {
		toMenu();
		browser = "";
		// The menu's update entry opens the update page with the app id.
		tap(120, 282);
		waitForBrowser("http://photoapp.example/fbmanager/update_new.php?uid=" + SettingsStore.read(3));
	}

	@Test
	public void t04_emptyAlbumSaysSoAndGoesBack() throws Exception {
		openAlbum(0);
		// An empty album sets noImages on screen 23, and the tap at (110, 250) goes back to the
		// album list.
		assertTrue(canvas.noImages);
		assertEquals(23, AppState.screenState);
		tap(110, 250);
		waitFor("the album list", () -> display.getCurrent() == AppState.albumList);
	}

	@Test
	public void t04_failedThumbnailSaysTryAgain() throws Exception {
		String photo = server.albums.get(1).photos.get(2);
		// Without one thumbnail's picture on the server, the album shows screen 20 asking to try
		// again; finally puts the picture back.
		byte[] bytes = server.images.remove(photo);
		try {
			openAlbum(1);
			waitFor("try again", () -> AppState.screenState == 20 && "Please Try again".equals(canvas.statusMessage));
		} finally {
			server.images.put(photo, bytes);
		}
	}

	@Test
	public void t09_failedLikeIsNotReportedPosted() throws Exception {
		openPhoto(2, 7);
		AppState.likePosted = false; // as the posted dialog's button leaves it
		server.stop();
		try {
			tap(25, 370);
			waitFor("the error form", () -> display.getCurrent() instanceof Form && !AppState.busy);
			// A failed like must leave the flag false and must not show the success text.
			assertFalse(AppState.likePosted);
			assertFalse("Data Posted Successfully...".equals(canvas.statusMessage));
		} finally {
			startServer();
		}
	}

	@Test
	public void t15_noCameraSaysSoAndStaysOnMenu() throws Exception {
		java.lang.reflect.Field url = PhotoManagerCanvas.class.getDeclaredField("captureUrl");
		url.setAccessible(true);
		Object camera = url.get(canvas);
		url.set(canvas, null); // as on a phone that reports no video capture
		try {
			toMenu();
			tap(120, 144);
			// With no capture URL, the camera entry gives screen 20 instead of the viewfinder, and
			// that screen's button returns to the menu.
			assertEquals(20, AppState.screenState);
			tap(130, 270);
			assertEquals(3, AppState.screenState);
		} finally {
			url.set(canvas, camera);
		}
	}

	@Test
	public void j16_helpAndCreditsEachWithBack() throws Exception {
		toMenu();
		// Help is screen 21 and credits is 22; (20, 385) is back on both.
		tap(120, 190);
		assertEquals(21, AppState.screenState);
		tap(20, 385);
		assertEquals(3, AppState.screenState);
		tap(120, 236);
		assertEquals(22, AppState.screenState);
		tap(20, 385);
		assertEquals(3, AppState.screenState);
	}

	@Test
	public void j19_bottomButtonsLinksAndFeedback() throws Exception {
		toMenu();
		// On the bottom bar, (30, 370) and (160, 370) open web pages, and (95, 370) opens the
		// feedback form.
		tap(30, 370);
		waitForBrowser("http://photoapp.example/fbmanager/facebook_page.php");
		tap(160, 370);
		waitForBrowser("http://photoapp.example/fbmanager/more_apps.php");
		tap(95, 370);
		((TextField) form().get(0)).setString("Jo Bloggs");
		((TextField) form().get(1)).setString("Nice app");
		press("FeedOK", null);
		waitFor("the menu", () -> AppState.screenState == 3 && display.getCurrent() == canvas);
		// The server keeps each feedback as an array whose fields 1 and 2 are the name and the
		// text; field 3 ends with the text checked.
		String[] sent = server.feedback.get(0);
		assertEquals("Jo Bloggs", sent[1]);
		assertEquals("Nice app", sent[2]);
		assertTrue(sent[3].endsWith("Store1001"));
		tap(95, 370);
		press("Back", null);
		waitFor("the menu", () -> display.getCurrent() == canvas);
		assertEquals(3, AppState.screenState);
	}

	@Test
	public void t19_feedbackFormChecks() throws Exception {
		// Each refused press raises its alert, and the server's feedback count stays as it was at
		// the start.
		int sent = server.feedback.size();
		toMenu();
		tap(95, 370);
		TextField name = (TextField) form().get(0);
		press("FeedOK", "PLEASE ENTER YOUR NAME");
		name.setString("Jo");
		press("FeedOK", "PLEASE ENTER ATLEAST 3 CHARACTERS");
		name.setString("Jonathan Bloggsy");
		press("FeedOK", "CHARACTER LIMIT EXCEEDED MAX 7 CHARACTERS ALLOWED");
		name.setString("Jonathan");
		press("FeedOK", "YOU CANT LEAVE FEEDBACK  FIELD EMPTY");
		assertEquals(sent, server.feedback.size());
	}

	@Test
	public void z18_exitHandsOverToEndAdAndEnds() throws Exception {
		toMenu();
		// Pressed directly rather than through tap(), whose closing settle would wait on the event
		// queue of the MIDlet this press ends. Exit hands over to the end ad, which ends the
		// MIDlet, and a null context shows it is gone.
		settle();
		display.pointerPressed(120, 328);
		display.pointerReleased(120, 328);
		waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(midlet) == null);
	}

	@Test
	public void t08_failedUploadPostsNothing() throws Exception {
		openPhoto(1, 1);
		server.stop();
		try {
			tap(60, 20); // the photo unedited
			// Screen 20 with the network message, and the posted flag stays false.
			assertEquals(20, AppState.screenState);
			assertEquals("There is Some network Problem.Please try again", canvas.statusMessage);
			assertFalse(AppState.imagePosted);
		} finally {
			startServer();
		}
	}

	@Test
	public void t02_serverDownShowsNetworkProblem() throws Exception {
		// Back on the login screen with the server down, the login tap gives screen 20 with this
		// message, capitalised differently from the upload one.
		AppState.screenState = 9;
		display.setCurrent(canvas);
		server.stop();
		try {
			tap(130, 300);
			waitFor("network problem", () -> AppState.screenState == 20);
			assertEquals("There is Some Network Problem.Please Try Again", canvas.statusMessage);
		} finally {
			startServer();
		}
	}
}
