package TorleNia;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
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
	static volatile String browser = "";

	@BeforeClass
	public static void start() throws Exception {
		server = new StandinServer(new File("stubs/data"));
		server.start(80, 443, new File("stubs/server/graph.p12"));
		Message.addListener((level, title, text, e) -> {
			if (text.contains("following URL: ")) {
				browser = text.substring(text.indexOf("following URL: ") + 15);
			}
		});
		Headless.main(new String[] { "--appclassloader", "system", "--impl",
				"org.microemu.cldc.file.FileSystem", "TorleNia.FbBirthDayAlarm" });
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		waitFor("the canvas", () -> display.getCurrent() != null);
		canvas = (PhotoManagerCanvas) display.getCurrent();
	}

	// taps go through MicroEmulator's event queue, as the window's mouse does; the canvas paints
	// itself every 40 ms, which lays out the places the taps hit
	static void tap(int x, int y) throws Exception {
		Thread.sleep(150);
		display.pointerPressed(x, y);
		display.pointerReleased(x, y);
		Thread.sleep(150);
	}

	static void waitFor(String what, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue("waited for " + what, done.getAsBoolean());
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
		java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		for (Object c : (java.util.Vector<?>) m.invoke(d)) {
			if (((Command) c).getLabel().trim().equals(label)) {
				return (Command) c;
			}
		}
		throw new AssertionError("no command " + label);
	}

	static void toMenu() {
		AppState.screenState = 3;
		display.setCurrent(canvas);
	}

	static List albums() throws Exception {
		toMenu();
		browser = "";
		tap(120, 98);
		waitFor("the album list", () -> display.getCurrent() == AppState.albumList
				&& AppState.albumList.size() == server.albums.size());
		return AppState.albumList;
	}

	static void openAlbum(int index) throws Exception {
		List list = albums();
		list.setSelectedIndex(index, true);
		display.commandAction(List.SELECT_COMMAND, list);
	}

	static void openPhoto(int album, int index) throws Exception {
		openAlbum(album);
		waitFor("thumbnails", () -> AppState.screenState == 28 && canvas.thumbnailImages[index] != null);
		tap(40 + (index % 2) * 95, 110 + (index / 2) * 75);
		waitFor("the photo", () -> AppState.screenState == 23 && !AppState.busy && canvas.commentCount != null
				&& canvas.previewImage != null);
	}

	@Test
	public void j01_startShowsSplashInstructionsThenLogin() throws Exception {
		assertEquals(1, AppState.screenState);
		waitFor("the instructions", () -> AppState.screenState == 10);
		tap(130, 385);
		assertEquals(9, AppState.screenState);
		assertEquals("Please login to facebook...", canvas.statusMessage);
	}

	@Test
	public void j02_loginStoresIdSignsInAndOpensMenu() throws Exception {
		tap(130, 300);
		assertEquals(50, SettingsStore.read(3).length());
		waitForBrowser("http://photoapp.example/fbmanager/login.php?uid=" + SettingsStore.read(3));

		tap(130, 300); // not signed in there: the id is dropped
		waitFor("login screen again", () -> AppState.screenState == 9 && SettingsStore.read(3).equals("null"));
		assertEquals("Please login to facebook...", canvas.statusMessage);

		browser = "";
		tap(130, 300);
		waitForBrowser("http://photoapp.example/fbmanager/login.php?uid=" + SettingsStore.read(3));
		assertTrue(visit(browser + "&signin=1").contains("signed in as Sam Taylor"));
		tap(130, 300);
		waitFor("main menu", () -> AppState.screenState == 3);
		assertEquals("100000001", SettingsStore.read(0));
		assertEquals(server.token, SettingsStore.read(1));
	}

	@Test
	public void j03_albumsListNamesAndCoversThenBack() throws Exception {
		List list = albums();
		assertEquals("Empty", list.getString(0));
		assertEquals("Holidays", list.getString(2));
		assertSame(canvas.iconImage, list.getImage(0));
		assertNotSame(canvas.iconImage, list.getImage(1));
		display.commandAction(AppState.albumCommand, list);
		assertEquals(3, AppState.screenState);
		waitFor("the menu", () -> display.getCurrent() == canvas);
	}

	@Test
	public void j04_albumThumbnailsPagesScrollAndBack() throws Exception {
		openAlbum(2);
		waitFor("first page", () -> AppState.screenState == 28 && canvas.thumbnailImages[9] != null);
		assertNull(canvas.thumbnailImages[10]);
		assertEquals(80, canvas.thumbnailImages[0].getWidth());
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
	public void j05_openPhotoShowsItWithCounts() throws Exception {
		String photo = server.albums.get(1).photos.get(1);
		StandinServer.listOf(server.likes, photo).add("100000002");
		openPhoto(1, 1);
		assertEquals(photo, canvas.photoIds[canvas.selectedPhoto]);
		assertEquals(240, canvas.previewImage.getWidth());
		assertEquals("1", canvas.likeCount);
		assertEquals("0", canvas.commentCount);
	}

	@Test
	public void j13_whoLikedListsNamesWithPicturesThenBack() throws Exception {
		String photo = server.albums.get(1).photos.get(0);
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
		assertEquals("Alexis Reed     Lovely light", said.getString(0));
		assertNotNull(said.getImage(0));
		display.commandAction(command(said, "Back"), said);
		assertEquals(23, AppState.screenState);
	}

	@Test
	public void j17_updateOpensUpdatePage() throws Exception {
		toMenu();
		tap(120, 282);
		waitForBrowser("http://photoapp.example/fbmanager/update_new.php?uid=" + SettingsStore.read(3));
	}

	@Test
	public void t03_changedAlbumsAskForUpdateWhoseButtonOpensIt() throws Exception {
		server.albumsChanged = true;
		toMenu();
		browser = "";
		tap(120, 98);
		waitFor("please update", () -> AppState.screenState == 20);
		assertTrue(canvas.statusMessage.startsWith("You have made some changes"));
		tap(130, 270);
		waitForBrowser("http://photoapp.example/fbmanager/update_new.php?uid=");
		visit(browser);
		assertFalse(server.albumsChanged);
		assertEquals(3, AppState.screenState);
	}

	@Test
	public void t04_emptyAlbumSaysSoAndGoesBack() throws Exception {
		openAlbum(0);
		assertTrue(canvas.noImages);
		assertEquals(23, AppState.screenState);
		tap(110, 250);
		waitFor("the album list", () -> display.getCurrent() == AppState.albumList);
	}

	@Test
	public void t02_serverDownShowsNetworkProblem() throws Exception {
		AppState.screenState = 9;
		display.setCurrent(canvas);
		server.stop();
		try {
			tap(130, 300);
			waitFor("network problem", () -> AppState.screenState == 20);
			assertEquals("There is Some Network Problem.Please Try Again", canvas.statusMessage);
		} finally {
			server.start(80, 443, new File("stubs/server/graph.p12"));
		}
	}
}
