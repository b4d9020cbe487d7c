/*
 * Runs the app as one full-screen canvas state machine keyed on AppState.screenState. paint draws
 * the current screen and records hit rectangles; pointerPressed mostly sets pressed flags for
 * button feedback; pointerReleased performs the action and changes the screen number. run calls
 * repaint every 40 ms, so rectangles are valid only after a screen has been painted once. Photos
 * are edited as int pixel arrays, encoded by ImageEncoder, and then uploaded with
 * MultipartUploader or written to the file system. Other requests go through ServerTask, and
 * commandAction handles the forms.
 */
package TorleNia;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

import unnamed.Animation;
import unnamed.AdViewLauncher;
import unnamed.BitmapFont;
import unnamed.SpriteSheet;

public final class PhotoManagerCanvas extends Canvas implements Runnable,
		CommandListener, ItemStateListener {
	MIDlet midlet;
	private int w = 240;
	private int h = 400;
	/**
	 * The album editor's displayed result. Tab handlers refill it from pixelsUndo before
	 * filtering, and paint draws it once useImageBitmap is false.
	 */
	private int[] editedPixels;
	SettingsStore settings;
	private String platform;
	String userId = "";
	private boolean initialized;
	/**
	 * loadPhotos stores each downloaded thumbnail here and in thumbnailImages, and paint reads
	 * thumbnailImages.
	 */
	Image[] thumbnails;
	private Image likeButton;
	String[] photoIds;
	private Image undoButton;
	private Image upArrow;
	private Image buttonStrip;
	private int itemCount = 7;
	private int listX = 0;
	private int listY = 0;
	private int menuX = 0;
	private int menuY = 0;
	private int itemWidth = 170;
	private int itemHeight = 30;
	/**
	 * Top-left corners of the menu buttons as drawMainMenu last drew them. The pointer handlers
	 * hit-test against these, so they stay zero until the menu has been painted.
	 */
	private int[] menuXs = new int[itemCount];
	private int[] menuYs = new int[itemCount];
	/**
	 * The same for the three bottom option buttons.
	 */
	private int[] optionXs = new int[3];
	private int[] optionYs = new int[3];
	private int spacing = 10;
	private Command birthdayCommand = new Command("This Weeks Birthday",
			Command.BACK, 0);
	private SpriteSheet splashScreen;
	private SpriteSheet menuBackground;
	SpriteSheet buttonSprite;
	private int gap = 15;
	private int[] thumbXs;
	private int[] thumbYs;
	/**
	 * The album editor's unedited pixels, read from previewImage by initPixels. The emboss tab
	 * reads from it, and upload and save point it at editedPixels.
	 */
	private int[] sourcePixels;
	private int[] src;
	/**
	 * Copy of the original that undo, the effect tabs and the tint arrows copy back into
	 * editedPixels.
	 */
	private int[] pixelsUndo;
	/**
	 * The camera capture as taken by CaptureThread. It is drawn while useImageBitmap is true, is
	 * the emboss source, and is uploaded until an effect is applied.
	 */
	int[] workingPixels;
	/**
	 * The camera screen's filtered result, refilled from cameraUndoPixels before each effect.
	 */
	int[] cameraEditedPixels;
	/**
	 * The camera screen's original copy, used by undo and by every effect tab.
	 */
	int[] cameraUndoPixels;
	int[] previewPixels;
	Displayable returnScreen;
	/**
	 * True while an editor should show the untouched picture (previewImage on 23, workingPixels on
	 * 25). Every filter method sets it false, so paint switches to the edited array.
	 */
	boolean useImageBitmap = false;
	Graphics currentGraphics;
	private String storeText;
	private String storeId;
	private String facebookUrl;
	private String moreGamesUrl;
	/**
	 * Scratch indices used by readStoreFile while cutting values out of store.txt.
	 */
	private int parseStart;
	private int parseEnd;
	private String[] instructions = {
			"1. This app requires high speed network connectivity for optimal performance.",
			"2. This app requires to interact with facebook server to fetch user data.",
			"3. For Best output 10 photos per album page is allowed to be browsed.",
			"4. Please be patient while data is being fetched.",
			"5. Some task like photo downloading & uploading may take few seconds /minutes depending upon network speed.",
			"6. If you have added any album or photos or friends recently, please use update app option to update this app" };
	private int skipX;
	private int skipY;
	private int skipW;
	private int skipH;
	private int splashFrame;
	Image iconImage;
	private SpriteSheet menuButtonSprite;
	private BitmapFont font;
	private SpriteSheet aboutUsSprite;
	private SpriteSheet logoSprite;
	private Animation logoAnimation;
	int albumCount;
	/**
	 * Photo URLs by photo index. loadPhotos downloads them, and the share action sends the
	 * selected one.
	 */
	String[] photoUrls;
	private int optionX;
	private int optionY;
	private int actionX;
	private int actionY;
	private int buttonSize;
	private int dialogButtonFrame;
	int updateStatus;
	String uid;
	private int menuSpacing;
	/**
	 * Sprite frames for the bottom buttons. The position decides the action in pointerReleased: 0
	 * opens the store's Facebook link, 1 the feedback form, 2 the more-games link.
	 */
	private boolean[] optionPressed;
	private int[] optionIds;
	/**
	 * Pressed flags for the menu buttons, set on press and consumed on release.
	 */
	private boolean[] menuPressed;
	/**
	 * Sprite frames for the six menu buttons. The list position, not the frame id, decides the
	 * action: 0 albums, 1 camera, 2 about, 3 credits, 4 update page, 5 end ad.
	 */
	private int[] menuIds;
	private int tmpState;
	private int backX;
	private int backY;
	private Form searchForm;
	private TextField nameField;
	private TextField commentField;
	private Command searchCommand;
	private Command backCommand;
	Form tagForm;
	private Form commentForm;
	private Command tagBackCommand;
	private Command tagActionCommand;
	private Command postCommentCommand;
	private Command commentBackCommand;
	private TextField searchField;
	ChoiceGroup friendChoice;
	boolean tagMode;
	String[] friendIds;
	int friendIndex;
	private Command backFromSearchCommand;
	boolean albumOpened;
	int friendOffset;
	String[] albumIds;
	String[] albumNames;
	String[] albumPhotoCounts;
	String[] albumCoverIds;
	String[] albumTypes;
	Image[] albumCovers;
	String commentCount;
	String likeCount;
	private ServerTask listTask;
	private Form feedbackForm;
	private TextField feedbackNameField;
	private TextField feedbackTextField;
	private Command feedbackOkCommand;
	private Command feedbackBackCommand;
	/**
	 * Loading animation in drawDialog: thumbCount boxes placed 15 + thumbGap px apart, with
	 * thumbIndex the box lit this frame.
	 */
	private int thumbCount;
	private int thumbGap;
	private int thumbIndex;
	private String messageText;
	int friendTotal;
	String[] likerNames;
	String[] commenterNames;
	String[] commentMessages;
	private int thumbX;
	private int thumbY;
	private int thumbSize;
	private int thumbSizeH;
	/**
	 * Pressed flags for the album editor's action icons. Index 2 (tag) stays set after release,
	 * which lets a later touch on the photo open the tag form.
	 */
	private boolean[] actionPressed;
	private int maxPhotos;
	private int itemGap;
	private int[] actionXs;
	private int[] actionYs;
	private int tapStartX;
	private int tapStartY;
	private int lastX;
	private int lastY;
	private int dragDelta;
	String[] likerIds;
	String[] commenterIds;
	private int likeX;
	private int likeY;
	private int commentX;
	private int commentY;
	/**
	 * The last touch on the photo while tag mode is on. commandAction sends it as percentages of
	 * the 240x400 screen.
	 */
	private int tagTouchX;
	private int tagTouchY;
	/**
	 * Frames the tag hint has been shown; the hint is drawn only while this is below 40.
	 */
	private int tagMessageFrames;
	private int previewX;
	private int previewY;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Sprite frames for the four editor action icons: like, comment, tag and share, in the order
	 * pointerReleased tests them.
	 */
	private int[] actionIcons;
	private int backIconIndex;
	private int forwardIconIndex;
	private int actionIconIndex;
	private boolean backPressed;
	private boolean infoPressed;
	private int iconX;
	private int iconY;
	private int zoomStep;
	/**
	 * Effect tabs are cut 36 px apart from effectStrip and placed every 41 px (36 + 15/3) at y =
	 * percentY(14) = 56. Both pointer handlers repeat this arithmetic, so change them together.
	 */
	private int tabWidth;
	private int tabHeight;
	private int tabGap;
	private int uploadX;
	private int saveX;
	boolean likePending;
	private int undoX;
	private int undoY;
	private boolean undoPressed;
	private int processingFrames;
	/**
	 * Set when the opened album has no photos. The editor then shows only a notice, whose button
	 * reopens the album list.
	 */
	boolean noImages;
	int imageCount;
	/**
	 * 3x3 weights for applyEdgeFilter, assigned in the constructor. They sum to 1, so a flat area
	 * keeps its colour.
	 */
	private int[][] kernelMatrix;
	private int[][] colorPalette;
	/**
	 * Twenty RGB offsets, one per slider step. applyTint adds the chosen row to each pixel's grey
	 * mean, and drawPalette shows the rows as swatches.
	 */
	private int[][] tintPalette;
	private int paletteX;
	private int paletteY;
	/**
	 * The chosen tint row. The arrow handlers keep it within 0..19.
	 */
	private int sliderIndex;
	private int upButtonX;
	private int upButtonY;
	private int downButtonX;
	private int downButtonY;
	private boolean pressUp;
	private boolean pressDown;
	/**
	 * Extra x offset of the palette. Opening the tint tab sets it to 30, and paint lowers it by 2
	 * per frame, so the palette slides in over 15 frames.
	 */
	private int sliderOffset;
	private int iconW;
	private int iconH;
	private int uploadIconIndex;
	private boolean uploadPressed;
	private int saveIconIndex;
	private boolean savePressed;
	private Image effectStrip;
	private Image effectStripBg;
	/**
	 * Camera screen toolbar frames: upload at index 0 and save at index 1.
	 */
	private int[] toolbarIcons;
	private boolean[] toolPressed;
	/**
	 * x of the first camera toolbar icon. Each next icon sits one frame width plus toolStartX/3
	 * (13) further right.
	 */
	private int toolStartX;
	private boolean hitFlag;
	String statusMessage;
	/**
	 * pendingMode values 40, 42 and 41, which drawDialog treats like 16 when placing buttons.
	 * updateMode also makes the message dialog's action button open the update page.
	 */
	private int pickerMode;
	private int updateMode;
	private int errorMode;
	boolean albumListClosed;
	private int actionW;
	private int actionH;
	/**
	 * Paging of the thumbnail grid, 10 photos per page: pageItemCount is the size of the page
	 * shown and lastPageItems the size of the final page.
	 */
	int pageCount;
	int fullPageCount;
	int lastPageRemainder;
	int pageItemCount;
	int lastPageItems;
	boolean likesShown;
	boolean commentsShown;
	private boolean sliderVisible;
	private boolean processing;
	/**
	 * The album photo opened in the editor. initPixels reads its pixels, and Back drops it.
	 */
	Image previewImage;
	boolean listClosed;
	/**
	 * Decides where the message dialog (20) goes when its buttons are tapped. It also steers
	 * drawDialog's button placement and is checked by the pointer handlers.
	 */
	int pendingMode;
	private boolean skipPressed;
	int pageIndex;
	private Image[] fetchedImages;
	private int rowOffset;
	private int colOffset;
	boolean dirty;
	private int friendScroll;
	private CaptureThread captureThread;
	Image[] thumbnailImages;
	private boolean[] tabPressed;
	/**
	 * Chooses what the tag form's action does: tag at the touched point (tagFromPhoto) or share
	 * through the browser (sharing).
	 */
	private boolean tagFromPhoto;
	private boolean sharing;
	boolean[] pageLoaded;
	private byte[] encodedImage;
	private int[] selectedPixels;
	/**
	 * Set once any effect tab is used on the camera screen. Upload then sends cameraEditedPixels
	 * instead of the raw workingPixels.
	 */
	private boolean fromSavedPhoto;
	int selectedPhoto;
	private boolean[] selectedFriends;
	boolean commenting;
	int searchCount;
	/**
	 * The most recent ServerTask; each new request replaces it.
	 */
	ServerTask httpTask;
	Image photoImage;
	/**
	 * Camera control and player created by the menu's camera action. CaptureThread takes the
	 * snapshot through videoControl and closes the player.
	 */
	VideoControl videoControl;
	Player player;
	/**
	 * Camera locator chosen in the constructor. It stays null when the device reports no video
	 * capture; Manager.createPlayer then throws and the camera item ends on the no-camera message.
	 */
	private String captureUrl;
	private String photoDir;
	private String photoName;
	private byte[] pngBytes;
	/**
	 * Raw snapshot bytes from CaptureThread, or the PNG that saveEditedImage encodes.
	 * saveEditedImage clears it when done.
	 */
	byte[] cameraImageBytes;
	private boolean imageSaved;
	private int previewW;
	private int previewH;
	private int navW;
	private int navH;
	private int scrollDownX;
	private int scrollUpX;
	private int scrollDownY;
	private int scrollUpY;
	/**
	 * Vertical shift of the grid, changed by 50 per arrow tap. paint adds it to draw positions,
	 * and the tap test adds it to the stored thumbYs.
	 */
	int scrollY;
	private int pageBtnX;
	private int pageBtnY;
	private boolean pagePressed;
	/**
	 * Index of the first photo on the page shown, pageIndex*10.
	 */
	int pageStart;
	private int rowHeight;
	/**
	 * Animation counter for the grid's loading labels.
	 */
	private int loadingTicks;
	private int loadingOffset;
	/**
	 * Highest photo index paint has drawn a thumbnail for. The page counts as loaded once this
	 * reaches the page's last index.
	 */
	private int lastLoaded;

	/**
	 * Sets layout values and palettes, loads images, sprite sheets and the font from resources,
	 * reads store.txt and picks a camera locator. Resource failures throw IOException out of the
	 * constructor. initialized is set only at the very end.
	 */
	public PhotoManagerCanvas(MIDlet midlet) throws IOException {
		new Command("", Command.BACK, 0);
		this.optionX = 0;
		this.optionY = 0;
		this.actionX = 0;
		this.actionY = 0;
		this.buttonSize = 55;
		this.dialogButtonFrame = 22;
		int[] toolbarYs = { 0, 2, 4, 6, 8, 10 };
		int[] toolbarValues = { 11, 12, 13, 21, 14 };
		this.menuSpacing = 5;
		this.optionPressed = new boolean[] { false, false, false };
		this.optionIds = new int[] { 1, 5, 6 };
		this.menuPressed = new boolean[] { false, false, false, false, false,
				false };
		this.menuIds = new int[] { 1, 3, 4, 5, 2, 7 };
		this.tmpState = 0;
		this.searchCommand = new Command("Search ", Command.SCREEN, 1);
		this.backCommand = new Command("back ", Command.BACK, 0);
		this.tagForm = new Form("Enter Freinds name");
		this.commentForm = new Form("Type Message");
		this.tagBackCommand = new Command("back ", Command.BACK, 0);
		new ChoiceGroup("tag friend", Choice.MULTIPLE);
		this.postCommentCommand = new Command("PostComment ", Command.OK, 0);
		this.commentBackCommand = new Command("Back ", Command.BACK, 0);
		this.tagMode = false;
		this.backFromSearchCommand = new Command("BackFromSrch", Command.BACK, 0);
		this.albumOpened = false;
		this.friendOffset = 0;
		this.thumbCount = 5;
		this.thumbGap = 12;
		this.thumbIndex = 0;
		this.messageText = "";
		new Form("Select Friends to tag");
		new Command("Back", Command.BACK, 0);
		String[] sampleNames = { "Name1", "Name2", "Name3", "Name4", "Name5",
				"Name6" };
		this.thumbX = 0;
		this.thumbY = 0;
		this.thumbSize = 50;
		this.thumbSizeH = 50;
		this.actionPressed = new boolean[] { false, false, false, false, false,
				false, false, false, false, false };
		this.maxPhotos = 10;
		this.itemGap = 10;
		this.actionXs = new int[this.maxPhotos];
		this.actionYs = new int[this.maxPhotos];
		this.tapStartX = 0;
		this.tapStartY = 0;
		this.lastX = 0;
		this.lastY = 0;
		this.dragDelta = 0;
		String[] actionLabels = { "Like", "tag", "Share", "unlike", "delete",
				"mno", "pqr", "ABC", "def", "ghi", "jkl" };
		this.likeX = 0;
		this.likeY = 0;
		this.commentX = 0;
		this.commentY = 0;
		this.tagTouchX = 120;
		this.tagTouchY = 133;
		this.tagMessageFrames = 0;
		this.previewX = 0;
		this.previewY = 0;
		this.actionIcons = new int[] { 4, 5, 23, 13 };
		boolean[] iconStates = { false, false, false, false };
		new Alert("INFO", " Message Cant be blank ", null, AlertType.INFO);
		this.backIconIndex = 21;
		this.forwardIconIndex = 22;
		this.actionIconIndex = 9;
		this.zoomStep = 0;
		this.tabWidth = 36;
		this.tabHeight = 36;
		this.tabGap = 15;
		this.uploadX = 0;
		this.saveX = 0;
		this.likePending = false;
		this.undoX = 0;
		this.undoY = 0;
		this.noImages = false;
		this.imageCount = 0;
		int[][] weights = {
				{ 460, 476, 494, 516, 542, 579, 678, 579, 542, 516, 494, 476, 460 },
				{ 476, 493, 511, 533, 561, 599, 702, 599, 561, 533, 511, 493, 476 },
				{ 494, 511, 531, 554, 582, 622, 728, 622, 582, 554, 531, 511, 494 },
				{ 516, 533, 554, 578, 608, 649, 760, 649, 608, 578, 554, 533, 516 },
				{ 542, 561, 582, 608, 639, 682, 799, 682, 639, 608, 582, 561, 542 },
				{ 579, 599, 622, 649, 682, 728, 853, 728, 682, 649, 622, 599, 579 },
				{ 678, 702, 728, 760, 799, 853, 1000, 853, 799, 760, 728, 702, 678 },
				{ 579, 599, 622, 649, 682, 728, 853, 728, 682, 649, 622, 599, 579 },
				{ 542, 561, 582, 608, 639, 682, 799, 682, 639, 608, 582, 561, 542 },
				{ 516, 533, 554, 578, 608, 649, 760, 649, 608, 578, 554, 533, 516 },
				{ 494, 511, 531, 554, 582, 622, 728, 622, 582, 554, 531, 511, 494 },
				{ 476, 493, 511, 533, 561, 599, 702, 599, 561, 533, 511, 493, 476 },
				{ 460, 476, 494, 516, 542, 579, 678, 579, 542, 516, 494, 476, 460 } };
		kernelMatrix = new int[][] { { -2, -1, 0 }, { -1, 1, 1 }, { 0, 1, 2 } };
		int[][] eM = { { -2, -1, 0 }, { -1, 1, 1 }, { 0, 1, 1 } };
		colorPalette = new int[][] { { 255, 0, 153 }, { 243, 243, 21 },
				{ 13, 245, 44 }, { 255, 102, 0 }, { 100, 153, 0 }, { 221, 0, 72 },
				{ 180, 49, 244 }, { 255, 153, 0 }, { 0, 255, 255 }, { 0, 128, 255 },
				{ 255, 40, 40 }, { 255, 65, 46 }, { 255, 52, 52 }, { 78, 238, 148 },
				{ 0, 255, 0 }, { 107, 142, 35 }, { 255, 255, 6 }, { 255, 153, 18 },
				{ 238, 197, 145 }, { 255, 127, 0 } };
		tintPalette = new int[][] { { 128, 64, 64 }, { 128, 0, 0 }, { 64, 0, 0 },
				{ 128, 64, 0 }, { 0, 64, 64 }, { 0, 72, 72 }, { 0, 64, 128 },
				{ 0, 0, 128 }, { 157, 51, 0 }, { 113, 0, 56 }, { 128, 0, 128 },
				{ 64, 0, 64 }, { 64, 0, 128 }, { 106, 53, 0 }, { 0, 0, 64 },
				{ 82, 88, 3 }, { 0, 63, 125 }, { 53, 0, 53 }, { 55, 55, 28 },
				{ 0, 98, 0 } };
		this.sliderIndex = 0;
		this.sliderOffset = 20;
		this.iconW = 0;
		this.iconH = 0;
		this.uploadIconIndex = 2;
		this.uploadPressed = false;
		this.saveIconIndex = 7;
		this.savePressed = false;
		this.toolbarIcons = new int[] { this.uploadIconIndex, this.saveIconIndex };
		this.toolPressed = new boolean[] { false, false, false };
		this.toolStartX = 40;
		this.pickerMode = 40;
		this.updateMode = 42;
		this.errorMode = 41;
		this.albumListClosed = false;
		this.actionW = 0;
		this.actionH = 0;
		this.pageItemCount = 0;
		this.lastPageItems = 0;
		this.sliderVisible = false;
		this.processing = false;
		new Command("back", Command.BACK, 0);
		this.pendingMode = 0;
		this.pageIndex = 0;
		new Command("More..", Command.SCREEN, 0);
		this.rowOffset = 0;
		this.colOffset = 0;
		this.dirty = false;
		this.friendScroll = 0;
		boolean[] extraStates = { false, false, false, false, false };
		this.tabPressed = new boolean[] { false, false, false, false, false,
				false };
		this.tagFromPhoto = false;
		this.sharing = false;
		this.fromSavedPhoto = false;
		new Command("Search", Command.OK, 1);
		new ChoiceGroup("Share Photo", Choice.POPUP);
		new Command("back", Command.BACK, 0);
		this.selectedPhoto = 0;
		new Form("Search Friend");
		new Form("Comment");
		this.commenting = false;
		this.searchCount = 0;
		new Command("choice", Command.ITEM, 0);
		String[] options = { "Like", "Comm", "Tag", "Share" };
		this.previewW = 0;
		this.previewH = 0;
		this.scrollUpX = 0;
		this.scrollUpY = 0;
		this.scrollY = 0;
		this.pageBtnX = 0;
		this.pageBtnY = 0;
		this.rowHeight = 0;
		this.loadingTicks = 0;
		this.loadingOffset = 30;
		new Form("Thumb pics");
		this.midlet = midlet;

		// Full screen gives the whole area; percentX and percentY assume a fixed 240x400.
		setFullScreenMode(true);
		this.settings = new SettingsStore();
		SettingsStore.read(3);
		this.platform = System.getProperty("microedition.platform");
		this.iconImage = Image.createImage("/icon.png");
		this.likeButton = Image.createImage("/likebtn.png");
		this.buttonStrip = Image.createImage("/btnstrip.png");
		Image.createImage("/loading.png");
		this.upArrow = Image.createImage("/up-arrow.png");
		this.undoButton = Image.createImage("/undobtn.png");
		if (this.logoSprite == null) {
			this.logoSprite = new SpriteSheet();
			this.logoSprite.load(SpriteSheet.readResource("/logo.AF"), true);
			this.logoAnimation = new Animation(this.logoSprite, 0);
		}
		if (this.splashScreen == null) {
			this.splashScreen = new SpriteSheet();
			this.splashScreen.load(SpriteSheet.readResource("/Splash.AF"), true);
		}
		if (this.menuBackground == null) {
			this.menuBackground = new SpriteSheet();
			this.menuBackground.load(SpriteSheet.readResource("/menubg.AF"), true);
		}
		if (this.buttonSprite == null) {
			this.buttonSprite = new SpriteSheet();
			this.buttonSprite.load(SpriteSheet.readResource("/btn.AF"), true);
		}
		if (this.font == null) {
			this.font = new BitmapFont(SpriteSheet.readResource("/Font.AF"),
					"0123456789!@$%&()/,:.+=-abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ",
					true);
		}
		if (this.menuButtonSprite == null) {
			this.menuButtonSprite = new SpriteSheet();
			this.menuButtonSprite.load(SpriteSheet.readResource("/menubtn.AF"),
					true);
		}
		if (this.aboutUsSprite == null) {
			this.aboutUsSprite = new SpriteSheet();
			this.aboutUsSprite.load(SpriteSheet.readResource("/aboutus.AF"), true);
		}
		// Must run before the menu links or the feedback request use storeId, facebookUrl or
		// moreGamesUrl.
		readStoreFile();
		String driver;
		// supports.video.capture is a standard MMAPI system property. Unless it reads "true",
		// captureUrl stays null.
		boolean supportsMMA = (driver = System
				.getProperty("supports.video.capture")) != null
				&& driver.equals("true");
		if (supportsMMA) {
			if (!supportsSnapshot()) {
				this.captureUrl = "capture://image";
			}
			if (supportsSnapshot()) {
				this.captureUrl = "capture://video";
			}
		}
		this.effectStrip = Image.createImage("/effects_strip.png");
		this.effectStripBg = Image.createImage("/effect_strip_bg.png");
		this.effectStripBg.getWidth();
		this.effectStripBg.getHeight();
		// Set last, because pointerPressed ignores input until now and drawDialog places buttons
		// differently before it.
		initialized = true;
	}

	/**
	 * Hands an ad zone and the "end" placement to AdViewLauncher.
	 */
	private void showEndAd() {
		Hashtable hashtable = new Hashtable();
		hashtable.put("zoneId", "YOUR_ZONE_ID");
		hashtable.put("showAt", "end");
		new AdViewLauncher(midlet, hashtable);
	}

	/**
	 * Drops references to every pixel array and the captured photo so they can be collected before
	 * a new album or camera session allocates its own. previewImage is not touched here.
	 */
	private void releasePixelBuffers() {
		if (this.sourcePixels != null)
			this.sourcePixels = null;
		if (this.editedPixels != null)
			this.editedPixels = null;
		if (this.pixelsUndo != null)
			this.pixelsUndo = null;
		if (this.src != null)
			this.src = null;
		if (this.workingPixels != null)
			this.workingPixels = null;
		if (this.cameraEditedPixels != null)
			this.cameraEditedPixels = null;
		if (this.cameraUndoPixels != null)
			this.cameraUndoPixels = null;
		if (this.previewPixels != null)
			this.previewPixels = null;
		if (this.photoImage != null)
			this.photoImage = null;
		if (this.selectedPixels != null)
			this.selectedPixels = null;
	}

	/**
	 * Loads previewImage's pixels into the album editor arrays. Because src is nulled at the end,
	 * the copy block runs on every call. Each call re-reads the image and resets sourcePixels,
	 * pixelsUndo and editedPixels to the unedited picture, discarding any effect. The arrays are
	 * sized from the image, but the filters index with AppState.imageWidth and imageHeight, so
	 * those must match the image.
	 */
	private void initPixels(Image image) {
		this.useImageBitmap = true;
		if (this.sourcePixels == null)
			this.sourcePixels = new int[image.getWidth() * image.getHeight()];
		if (this.editedPixels == null)
			this.editedPixels = new int[image.getWidth() * image.getHeight()];
		if (this.pixelsUndo == null)
			this.pixelsUndo = new int[image.getWidth() * image.getHeight()];
		if (this.src == null) {
			this.src = new int[image.getHeight() * image.getWidth()];
			image.getRGB(this.src, 0, image.getWidth(), 0, 0, image.getWidth(),
					image.getHeight());
			// sourcePixels takes over src's array; clearing src afterwards leaves sourcePixels as
			// the only reference.
			this.sourcePixels = this.src;
			System.arraycopy(this.sourcePixels, 0, this.pixelsUndo, 0,
					this.sourcePixels.length);
			System.arraycopy(this.sourcePixels, 0, this.editedPixels, 0,
					this.sourcePixels.length);
			this.src = null;
		}
	}

	/**
	 * Reads /store.txt one char per byte and takes each value between a "KEY-" marker and the next
	 * '#'. For example, with the text "STORE-12#", parseStart is 0 + 6 = 6, parseEnd is 8, and
	 * storeId becomes "12". Only the STORE, FACEBOOK and MOREGAMES values are kept in fields.
	 */
	private void readStoreFile() {
		InputStream is = getClass().getResourceAsStream("/store.txt");
		StringBuffer sb = new StringBuffer();
		try {
			int ch;
			while ((ch = is.read()) != -1) {
				sb.append((char) ch);
			}
			this.storeText = sb.toString();
			is.close();
		} catch (Exception ioe) {
		}
		this.parseStart = this.storeText.indexOf("STORE-");
		this.parseStart += "STORE-".length();
		this.parseEnd = this.storeText.indexOf("#", this.parseStart);
		this.storeId = this.storeText.substring(this.parseStart, this.parseEnd);
		this.parseStart = this.storeText.indexOf("FACEBOOK-");
		this.parseStart += "FACEBOOK-".length();
		this.parseEnd = this.storeText.indexOf("#", this.parseStart);
		this.facebookUrl = this.storeText.substring(this.parseStart,
				this.parseEnd);
		this.parseStart = this.storeText.indexOf("LEADER-");
		this.parseStart += "LEADER-".length();
		this.parseEnd = this.storeText.indexOf("#", this.parseStart);
		this.storeText.substring(this.parseStart, this.parseEnd);
		this.parseStart = this.storeText.indexOf("MOREGAMES-");
		this.parseStart += "MOREGAMES-".length();
		this.parseEnd = this.storeText.indexOf("#", this.parseStart);
		this.moreGamesUrl = this.storeText.substring(this.parseStart,
				this.parseEnd);
		this.parseStart = this.storeText.indexOf("SPARKY-");
		this.parseStart += "SPARKY-".length();
		this.parseEnd = this.storeText.indexOf("#", this.parseStart);
		this.storeText.substring(this.parseStart, this.parseEnd);
		this.parseStart = this.storeText.indexOf("GREEDY-");
		this.parseStart += "GREEDY-".length();
		this.parseEnd = this.storeText.indexOf("#", this.parseStart);
		this.storeText.substring(this.parseStart, this.parseEnd);
	}

	/**
	 * Appends hex renderings of random ints, 1 to 8 characters each, until there are at least 50,
	 * then returns exactly the first 50. The result is stored as a new user id.
	 */
	private static String randomHexString(int length) {
		Random random = new Random();
		StringBuffer uuid = new StringBuffer();
		while (uuid.length() < 50) {
			uuid.append(Integer.toHexString(random.nextInt()));
		}
		return (uuid.toString()).substring(0, 50);
	}

	/**
	 * Returns abs(nextInt) % max + 1. For example, max 10000 and a draw of 123456 give 3456 + 1 =
	 * 3457. Only the two save methods call it, to vary file names.
	 */
	private static int randomNumber(int min, int max) {
		Random random = new Random();

		int c = Math.abs(random.nextInt());

		if (c < 0) {
			c = -c;
		}

		return c % (max - 1 + 1) + 1;
	}

	/**
	 * Draws a blue rounded box with a 2 px white rim and the wrapped text, then stores the button
	 * positions in optionX/optionY and actionX/actionY. The touch handlers on screens 9, 20 and 23
	 * hit-test against these. A button is drawn only when ss is non-null; drawBg repaints the menu
	 * background first.
	 */
	public final void drawDialog(Graphics g, String text, int dialogX,
			int dialogY, int dialogW, int dialogH, SpriteSheet ss,
			SpriteSheet sprite2, boolean showThumbnails, boolean drawBg) {
		if (drawBg) {
			this.menuBackground.paint(g, 0, 0, 0, 0, 0);
			this.menuButtonSprite.paint(g, 0, 0, 0, 0, 0);
		}
		g.setColor(255, 255, 255);
		g.fillRoundRect(dialogX - 2, dialogY - 2, dialogW + 4, dialogH + 4, 3,
				3);
		g.setColor(93, 123, 194);
		g.fillRoundRect(dialogX, dialogY, dialogW, dialogH, 3, 3);
		this.font.drawWrapped(g, text, percentX(15), dialogY, percentX(63),
				dialogH, 65);
		// Without a sprite the option button goes at percentX(43) = 103; with one it is reset to
		// percentX(40) = 96 further down.
		if (ss == null) {
			this.optionX = percentX(43);
		} else {
			this.optionX = percentX(53);
		}
		// Once initialized, every branch below puts both buttons half a button height above the
		// dialog's bottom edge. percentY(89) = 356 is used only for the listed pending modes
		// before initialization.
		int btnHalf = this.buttonSprite.getFrameHeight(this.dialogButtonFrame) / 2;
		if (AppState.screenState != 19
				&& (this.pendingMode == 16 || this.pendingMode == this.updateMode
						|| this.pendingMode == this.errorMode || this.pendingMode == this.pickerMode)) {
			if (!this.initialized) {
				this.optionY = percentY(89);
			} else {
				this.optionY = dialogY + dialogH - btnHalf;
			}
		} else {
			this.optionY = dialogY + dialogH - btnHalf;
		}
		this.actionX = percentX(43);
		if (this.pendingMode != 16 && this.pendingMode != this.updateMode
				&& this.pendingMode != this.errorMode
				&& this.pendingMode != this.pickerMode) {
			this.actionY = dialogY + dialogH - btnHalf;
		} else if (!this.initialized) {
			this.actionY = percentY(89);
		} else {
			this.actionY = dialogY + dialogH - btnHalf;
		}
		if (ss != null) {
			this.optionX = percentX(40);
			this.optionY = dialogY + dialogH - btnHalf;
			this.buttonSprite.paint(g, this.dialogButtonFrame / 2, 0,
					this.optionX, this.optionY, 0);
		}
		// Each call lights the next of five boxes at x 52, 79, 106, 133 and 160. After the fifth,
		// one frame shows none lit and the count restarts, so the highlight moves at the repaint
		// rate.
		if (showThumbnails) {
			// animated row of loading boxes
			int x = percentX(22);
			int y1 = percentY(36);
			int[] xa = new int[this.thumbCount];
			for (int i = 0; i < this.thumbCount; i++) {
				setBlueColor(g);
				g.fillRect(x, y1, 15, 15);
				xa[i] = x;
				x += 15 + this.thumbGap;
			}
			if (this.thumbIndex < this.thumbCount) {
				g.setColor(255, 255, 255);
				g.fillRect(xa[this.thumbIndex], y1, 15, 15);
				this.thumbIndex++;
				return;
			}
			this.thumbIndex = 0;
		}
	}

	/**
	 * Opens the update page for the stored user id in the platform browser; a missing handler is
	 * only logged.
	 */
	private void openUpdatePage() {
		this.uid = SettingsStore.read(3);
		try {
			midlet.platformRequest("http://photoapp.example/fbmanager/update_new.php?uid="
					+ this.uid);
		} catch (ConnectionNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Paints the menu and records each button's top-left corner. Menu buttons go down from (36,
	 * 80), each step the frame-1 height plus 10 px. Option buttons go right from (12, 352), each
	 * step the frame-6 width plus 20 px. itemHeight is refreshed from the sprite here, and the
	 * pointer handlers use it as the menu button height.
	 */
	private void drawMainMenu(Graphics g) {
		this.menuBackground.paint(g, 0, 0, 0, 0, 0);
		this.menuX = percentX(15);
		this.menuY = percentY(20);
		this.menuButtonSprite.paint(g, 0, 0, 0, 0, 0);
		this.listX = percentX(5);
		this.listY = percentY(88);
		for (int i = 0; i < this.menuIds.length; i++) {
			this.menuButtonSprite.paint(g, this.menuIds[i],
					this.menuPressed[i] ? 1 : 0, this.menuX, this.menuY, 0);
			this.menuXs[i] = this.menuX;
			this.menuYs[i] = this.menuY;
			this.itemHeight = this.menuButtonSprite.getFrameHeight(1);
			this.menuY += this.itemHeight + this.spacing;
		}
		// Blue strip behind the bottom option buttons.
		setBlueColor(g);
		g.fillRect(percentX(0), percentY(87),
				this.menuButtonSprite.getFrameWidth(0),
				this.menuButtonSprite.getFrameHeight(0) + 20);
		for (int i = 0; i < this.optionIds.length; i++) {
			this.buttonSprite.paint(g, this.optionIds[i],
					this.optionPressed[i] ? 1 : 0, this.listX, this.listY, 0);
			this.optionXs[i] = this.listX;
			this.optionYs[i] = this.listY;
			this.itemWidth = this.buttonSprite.getFrameWidth(6);
			this.listX += this.itemWidth + 2 * this.spacing;
		}
	}

	/**
	 * Builds a fresh form with a search field and a single-choice friend list whose first entry is
	 * "Select All". The action command is labelled Share or Tag according to sharing. Both labels
	 * are stored in tagActionCommand, so commandAction uses the sharing and tagFromPhoto flags to
	 * tell them apart.
	 */
	private void showTagForm() {
		this.tagForm = new Form("Please enter atleast three words");
		this.searchField = new TextField("Find", "", 10, TextField.ANY);
		this.friendChoice = new ChoiceGroup("Select Friend", Choice.EXCLUSIVE);
		this.tagForm.append(this.searchField);
		this.tagForm.append(this.friendChoice);
		this.friendChoice.append("Select All", null);
		this.tagForm.addCommand(this.searchCommand);
		this.tagForm.addCommand(this.tagBackCommand);
		if (this.sharing) {
			this.tagActionCommand = new Command("Share", Command.SCREEN, 0);
		} else {
			this.tagActionCommand = new Command("Tag", Command.SCREEN, 0);
		}
		this.tagForm.addCommand(this.tagActionCommand);
		this.tagForm.setCommandListener(this);
		this.tagForm.setItemStateListener(this);
		Display.getDisplay(this.midlet).setCurrent(this.tagForm);
	}

	private static void setBlueColor(Graphics g) {
		g.setColor(60, 110, 170);
	}

	/**
	 * Nearest-neighbour resize to width size, keeping the aspect ratio; 640x480 at size 240 gives
	 * 240x180. For each target pixel the clip is set to that one pixel, and the whole source is
	 * drawn shifted so that source pixel (dx, dy) lands there. For x = 10, dx = 6400/240 = 26, so
	 * the source is drawn at x offset -16. An immutable copy of the result is returned.
	 */
	public static Image scaleImage(Image src, int size) {
		int sourceWidth = src.getWidth();
		int sourceHeight = src.getHeight();

		int thumbWidth = size;
		int thumbHeight = size * sourceHeight / sourceWidth;

		if (size == -1)
			thumbWidth = thumbHeight * sourceWidth / sourceHeight;

		Image thumb = Image.createImage(thumbWidth, thumbHeight);
		Graphics g = thumb.getGraphics();

		// nearest-neighbour scaling, one pixel at a time
		for (int y = 0; y < thumbHeight; y++) {
			for (int x = 0; x < thumbWidth; x++) {
				g.setClip(x, y, 1, 1);
				int dx = x * sourceWidth / thumbWidth;
				int dy = y * sourceHeight / thumbHeight;
				g.drawImage(src, x - dx, y - dy, Graphics.LEFT | Graphics.TOP);
			}
		}

		return Image.createImage(thumb);
	}

	/**
	 * Sends the percent-encoded comment for the selected photo as a URL to a ServerTask started
	 * with code 3, the same code the like and tag actions use.
	 */
	private void postComment() {
		if (this.commentField.getString() != null) {
			this.messageText = encodeParam(this.commentField.getString());
			String photoId = this.photoIds[this.selectedPhoto];
			String commentUrl = "https://graph.facebook.com/" + photoId
					+ "/Comments?access_token=" + AppState.accessToken
					+ "&&message=" + this.messageText + "";
			this.httpTask = new ServerTask(commentUrl, true, this.midlet, this,
					0);
			this.httpTask.startTask(3);
		}
	}

	/**
	 * Paints the six effect tabs, taking tab i from effectStrip at x = 36*i and drawing it at x =
	 * 41*i, y = 56. It also clears infoPressed and toolPressed[1] every frame.
	 */
	private void drawToolTabs(Graphics g) {
		this.infoPressed = false;
		this.toolPressed[1] = false;
		for (int i = 0; i < 6; i++) {
			g.drawRegion(this.effectStrip, i * this.tabWidth, 0,
					this.tabHeight, this.tabHeight, 0,
					0 + i * (this.tabWidth + this.tabGap / 3), percentY(14), 0);
		}
	}

	/**
	 * Copies src over dst. A null source is a no-op, and dst must be at least as long as src.
	 */
	private static void copyPixels(int[] src, int[] dst) {
		if (src != null) {
			System.arraycopy(src, 0, dst, 0, src.length);
		}
	}

	/**
	 * The same copy as copyPixels; the two undo buttons call this one.
	 */
	private static void restorePixels(int[] src, int[] dst) {
		if (src != null) {
			System.arraycopy(src, 0, dst, 0, src.length);
		}
	}

	/**
	 * Recolours pixels in place, skipping the one-pixel border, which keeps its current values.
	 * Modes 1, 2 and 4 change the channels and fall through to the shared write at the end. Modes
	 * 3 and 5 write their own result and continue. Any other mode leaves the pixel as it is, and
	 * alpha is kept in every mode.
	 */
	private void applyFilter(int mode, int[] pixels) {
		this.useImageBitmap = false;

		for (int i = 1; i < AppState.imageHeight - 1; i++) {
			for (int j = 1; j < AppState.imageWidth - 1; j++) {
				int alpha = pixels[i * AppState.imageWidth + j] >>> 24;
				int red = pixels[i * AppState.imageWidth + j] >> 16 & 0xff;
				int green = pixels[i * AppState.imageWidth + j] >> 8 & 0xff;
				int blue = pixels[i * AppState.imageWidth + j] & 0xff;

				switch (mode) {
				// Weighted grey: r 200, g 100, b 50 gives 60 + 59 + 5 = 124.
				case 1: { // grayscale
					int gray = red * 30 / 100 + green * 59 / 100 + blue * 11
							/ 100 & 0xff;
					green = gray;
					blue = gray;
					red = gray;
					break;
				}
				case 2: // invert
					red = 255 - red;
					green = 255 - green;
					blue = 255 - blue;
					break;
				// Rounds each channel down to a multiple of 45: 200 becomes 180 and 44 becomes 0.
				case 3: { // posterize
					int newRed = red - red % 45;
					int newGreen = green - green % 45;
					int newBlue = blue - blue % 45;
					if (newRed > 255)
						newRed = 255;
					if (newRed < 0)
						newRed = 0;
					if (newGreen > 255)
						newGreen = 255;
					if (newGreen < 0)
						newGreen = 0;
					if (newBlue > 255)
						newBlue = 255;
					if (newBlue < 0)
						newBlue = 0;
					pixels[i * AppState.imageWidth + j] = alpha << 24
							| newRed << 16 | newGreen << 8 | newBlue;
					continue;
				}
				// Channels above 127 are mirrored: 200 becomes 55, while 100 stays 100.
				case 4: // solarize
					if (red > 127)
						red = 255 - red;
					if (green > 127)
						green = 255 - green;
					if (blue > 127)
						blue = 255 - blue;
					break;
				// Takes the grey mean, adds 120 to red and 40 to green (capped at 255), and
				// subtracts 90 from blue (floored at 0). Mean 100 gives (220, 140, 10).
				case 5: { // warm tint
					int mean = (red + green + blue) / 3;
					int newBlue = mean;
					int newGreen = mean;
					int newRed = mean + 120;
					newGreen += 40;
					if (newRed > 255)
						newRed = 255;
					if (newGreen > 255)
						newGreen = 255;
					if (newBlue > 255)
						newBlue = 255;
					if (newRed <= 79)
						newRed = 255;
					if (newGreen <= 39)
						newGreen = 255;
					int shiftedBlue;
					if ((shiftedBlue = newBlue - 90) < 0)
						shiftedBlue = 0;
					if (shiftedBlue > 255)
						shiftedBlue = 255;
					pixels[i * AppState.imageWidth + j] = alpha << 24
							| newRed << 16 | newGreen << 8 | shiftedBlue;
					continue;
				}
				default:
					continue;
				}

				pixels[i * AppState.imageWidth + j] = alpha << 24 | red << 16
						| green << 8 | blue;
			}
		}
	}

	/**
	 * Draws 20 tint swatches of 15x5 px in a column, an up arrow 33 px above, and a down arrow 104
	 * px below the column top. The down arrow is the same image with transform 3, a 180° rotation.
	 * A double white outline marks swatch sliderIndex. With sliderOffset 0, the column sits at
	 * (216, 160).
	 */
	private void drawPalette(Graphics g, int step) {
		this.paletteX = percentX(90) + this.sliderOffset;
		this.paletteY = percentY(40);
		this.upButtonX = this.paletteX - 8;
		this.upButtonY = this.paletteY - 33;
		this.downButtonX = this.upButtonX;
		this.downButtonY = this.paletteY + 100 + 4;
		for (int i = 0; i < 20; i++) {
			g.setColor(this.tintPalette[i][0], this.tintPalette[i][1],
					this.tintPalette[i][2]);
			g.fillRect(this.paletteX, this.paletteY + i * 5, 15, 5);
		}
		if (this.pressUp) {
			g.setColor(75, 75, 75);
		} else {
			g.setColor(0, 0, 0);
		}
		g.drawImage(this.upArrow, this.upButtonX, this.upButtonY, 0);
		if (this.pressDown) {
			g.setColor(75, 75, 75);
		} else {
			g.setColor(0, 0, 0);
		}
		g.drawRegion(this.upArrow, 0, 0, this.upArrow.getWidth(),
				this.upArrow.getHeight(), 3, this.downButtonX,
				this.downButtonY, 0);
		g.setColor(255, 255, 255);
		g.drawRect(this.paletteX, this.paletteY + 5 * this.sliderIndex, 15, 5);
		// surrounding box
		g.drawRect(this.paletteX - 1, this.paletteY - 1 + 5 * this.sliderIndex,
				17, 7);
	}

	/**
	 * Replaces each inner pixel with its grey mean plus tintPalette[index], capped at 255, keeping
	 * alpha and the border. Mean 100 with row 0 (128, 64, 64) gives (228, 164, 164). Callers
	 * refill the array from the undo copy first, so a new tint replaces the old one.
	 */
	private void applyTint(int index, int[] pixels) {
		this.useImageBitmap = false;
		for (int i = 1; i < (AppState.imageHeight - 1); i++) {
			for (int j = 1; j < AppState.imageWidth - 1; j++) {
				int alpha = pixels[i * AppState.imageWidth + j] >>> 24;
				int r = pixels[i * AppState.imageWidth + j] >> 16 & 0xff;
				int g = pixels[i * AppState.imageWidth + j] >> 8 & 0xff;
				int b = pixels[i * AppState.imageWidth + j] & 0xff;
				int m = (r + g + b) / 3;
				int red = m + this.tintPalette[index][0];
				int green = m + this.tintPalette[index][1];
				int blue = m + this.tintPalette[index][2];
				if (red > 255)
					red = 255;
				if (green > 255)
					green = 255;
				if (blue > 255)
					blue = 255;

				pixels[i * AppState.imageWidth + j] = ((alpha & 0xff) << 24)
						| ((red & 0xff) << 16) | ((green & 0xff) << 8)
						| (blue & 0xff);
			}
		}
	}

	// 3x3 convolution with kernelMatrix (emboss)
	private void applyEdgeFilter(int[] pixels, int[] dest) {
		// Reads neighbours only from pixels and writes only to dest, so the two must be separate
		// arrays for every sum to see unfiltered input. dest's border keeps what it held. Each sum
		// is clamped to 0..255, and alpha comes from the centre pixel, so a flat area of 100 stays
		// 100.
		this.useImageBitmap = false;
		int red = 0;
		int green = 0;
		int blue = 0;
		for (int y = 1; y < AppState.imageHeight - 1; y++) {
			for (int x = 1; x < AppState.imageWidth - 1; x++) {
				int alpha = pixels[y * AppState.imageWidth + x] >>> 24;
				for (int ky = -1; ky < 2; ky++) {
					for (int kx = -1; kx < 2; kx++) {
						int pixel = pixels[(y + ky) * AppState.imageWidth
								+ (x + kx)];
						red += (pixel >> 16 & 0xff)
								* this.kernelMatrix[ky + 1][kx + 1];
						green += (pixel >> 8 & 0xff)
								* this.kernelMatrix[ky + 1][kx + 1];
						blue += (pixel & 0xff)
								* this.kernelMatrix[ky + 1][kx + 1];
					}
				}
				if (red < 0)
					red = 0;
				if (green < 0)
					green = 0;
				if (blue < 0)
					blue = 0;
				if (red > 255)
					red = 255;
				if (green > 255)
					green = 255;
				if (blue > 255)
					blue = 255;
				dest[y * AppState.imageWidth + x] = alpha << 24 | red << 16
						| green << 8 | blue;
				// The sums are reset after each write, so the next pixel starts from zero.
				green = 0;
				blue = 0;
				red = 0;
			}
		}
	}

	/**
	 * Keeps g for helpers, then draws the screen for AppState.screenState. Several cases also
	 * record hit rectangles and advance per-frame counters, so painting doubles as the animation
	 * clock.
	 */
	public final void paint(Graphics g) {
		this.currentGraphics = g;
		switch (AppState.screenState) {
		case 1:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 240, 400);
			g.setColor(0, 0, 0);
			// Frames 0-59 show the logo animation and frames 60-100 the splash sheet; the logo
			// sheet is released on entering 60. Frame 101 frees the splash and moves to the
			// instructions (10). At one frame per 40 ms that is about 2.4 s and 1.6 s.
			if (this.splashFrame < 60) {
				this.logoAnimation.draw(g, percentX(2), percentY(45), 0, false);
			} else if (this.splashFrame >= 60 && this.splashFrame <= 100) {
				if (this.splashFrame == 60) {
					this.logoSprite.release();
				}
				this.splashScreen.paint(g, 0, 0, 0, 0, 0);
			} else {
				this.splashFrame = 0;
				this.splashScreen.release();
				this.splashScreen = null;
				AppState.screenState = 10;
			}
			this.splashFrame++;
			return;
		case 3:
			drawMainMenu(g);
			return;
		// Login prompt. When reached from Skip, statusMessage holds AppState.userId's text, and
		// the action button is handled on release.
		case 9:
			drawDialog(g, statusMessage, percentX(12), percentY(30),
					percentX(75), percentY(45), buttonSprite, null, false, true);
			break;
		// Instructions. This records the Skip rectangle at (96, 372), 80x33, which both pointer
		// handlers read.
		case 10:
			this.skipX = percentX(40);
			this.skipY = percentY(93);
			this.skipW = 80;
			this.skipH = 33;
			g.fillRect(0, 0, 240, 400);
			drawDialog(g, "", percentX(3), percentY(2), percentX(95),
					percentY(98), null, null, false, false);
			this.font.drawString(g, "INSTRUCTIONS", percentX(50)
					- this.font.stringWidth("INSTRUCTIONS  ") / 2, percentY(2),
					0);
			g.setColor(255, 255, 255);
			g.fillRect(percentX(50) - this.font.stringWidth("INSTRUCTIONS  ")
					/ 2, percentY(7), this.font.stringWidth("INSTRUCTIONS  "), 2);
			this.font.drawWrapped(g, this.instructions[0], percentX(7),
					percentY(8), percentX(80), percentY(80), 0);
			this.font.drawWrapped(g, this.instructions[1], percentX(7),
					percentY(20), percentX(80), percentY(80), 0);
			this.font.drawWrapped(g, this.instructions[2], percentX(7),
					percentY(35), percentX(80), percentY(80), 0);
			this.font.drawWrapped(g, this.instructions[3], percentX(7),
					percentY(51), percentX(80), percentY(80), 0);
			this.font.drawWrapped(g, this.instructions[4], percentX(7),
					percentY(66), percentX(80), percentY(80), 0);
			this.font.drawWrapped(g, this.instructions[5], percentX(7),
					percentY(80), percentX(80), percentY(80), 0);
			// Skip shows as a 75x28 blue box in a white frame, or as a slightly larger plain box
			// while pressed.
			if (!this.skipPressed) {
				setBlueColor(this.currentGraphics);
				g.fillRect(this.skipX, this.skipY, 75, 28);
				g.setColor(255, 255, 255);
				g.drawRect(this.skipX - 3, this.skipY - 3, 80, 33);
			} else {
				setBlueColor(this.currentGraphics);
				g.fillRect(this.skipX - 3, this.skipY - 3, 78, 33);
			}
			this.font.drawString(g, "SKIP", percentX(50), percentY(96), 0);
			return;
		// Busy screen. The message and moving boxes are drawn only while AppState.busy is set;
		// otherwise nothing is drawn.
		case 12:
			if (AppState.busy) {
				drawDialog(g, statusMessage, percentX(12), percentY(30),
						percentX(75), percentY(35), null, null, true, true);
				return;
			}
			break;
		// Message dialog. Its buttons act according to pendingMode on release.
		case 20:
			drawDialog(g, statusMessage, percentX(10), percentY(30),
					percentX(80), percentY(40), buttonSprite, null, false, true);
			return;
		// About page, with Back at (4, 368). The pressed flag picks the other sprite frame.
		case 21:
			this.menuBackground.paint(g, 0, 0, 0, 0, 0);
			this.aboutUsSprite.paint(g, 0, 0, percentX(0), percentY(0), 0);
			this.backX = percentX(2);
			this.backY = percentY(92);
			this.buttonSprite.paint(g, this.backIconIndex,
					this.backPressed ? 0 : 1, this.backX, this.backY, 0);
			return;
		// Credits page. Each line is centred by subtracting half the width of the string plus a
		// trailing space from the midline.
		case 22:
			this.menuBackground.paint(g, 0, 0, 0, 0, 0);
			this.menuButtonSprite.paint(g, 0, 0, 0, 0, 0);
			setBlueColor(g);
			g.fillRect(0, this.menuButtonSprite.getFrameHeight(0), 240, 400);
			this.font.drawString(g, "CONCEPT BY:",
					120 - this.font.stringWidth("CONCEPT BY: ") / 2,
					percentY(20), 0);
			this.font.drawString(g, "ACME APPS STUDIO", percentX(15),
					percentY(25), 0);
			this.font.drawString(g, "ART & DESIGN BY:", percentX(50)
					- this.font.stringWidth("ART & DESIGN BY: ") / 2,
					percentY(35), 0);
			this.font.drawString(g, "ALEX MORGAN", percentX(50)
					- this.font.stringWidth("ALEX MORGAN ") / 2, percentY(40), 0);
			this.font.drawString(g, "SAM TAYLOR", percentX(50)
					- this.font.stringWidth("SAM TAYLOR ") / 2, percentY(45), 0);
			this.font.drawString(g, "DEVELOPED BY:", percentX(50)
					- this.font.stringWidth("DEVELOPED BY: ") / 2, percentY(55),
					0);
			this.font.drawString(g, "CHRIS LEE", percentX(50)
					- this.font.stringWidth("CHRIS LEE ") / 2, percentY(60), 0);
			this.font.drawString(g, "JORDAN BLAKE", percentX(50)
					- this.font.stringWidth("JORDAN BLAKE ") / 2, percentY(65), 0);
			this.font.drawString(g, "ROBIN GRAY", percentX(50)
					- this.font.stringWidth("ROBIN GRAY ") / 2, percentY(70), 0);
			this.font.drawString(g, "JAMIE REED", percentX(50)
					- this.font.stringWidth("JAMIE REED ") / 2, percentY(75), 0);
			this.backX = percentX(2);
			this.backY = percentY(92);
			this.buttonSprite.paint(g, this.backIconIndex,
					this.backPressed ? 0 : 1, this.backX, this.backY, 0);
			return;
		// Album photo editor. paint copies the shared photo size into fields so the tag touch test
		// can use it.
		case 23:
			this.iconW = this.buttonSprite.getFrameWidth(this.uploadIconIndex);
			this.iconH = this.buttonSprite.getFrameHeight(this.uploadIconIndex);
			this.menuBackground.paint(g, 0, 0, 0, 0, 0);
			this.previewX = percentX(0);
			this.previewY = percentY(20);
			this.imageWidth = AppState.imageWidth;
			this.imageHeight = AppState.imageHeight;
			if (this.noImages) {
				drawDialog(g,
						"There is no image in this album. Go back to try again",
						percentX(10), percentY(25), percentX(80), percentY(40),
						this.buttonSprite, null, false, false);
				break;
			}
			// Shows the untouched previewImage until a filter runs, then the edited array with
			// alpha processing on.
			if (this.useImageBitmap) {
				if (this.previewImage != null)
					g.drawImage(this.previewImage, this.previewX,
							this.previewY, 0);
			} else if (this.editedPixels != null) {
				g.drawRGB(this.editedPixels, 0, AppState.imageWidth,
						this.previewX, this.previewY, AppState.imageWidth,
						AppState.imageHeight, true);
			} else {
				g.drawImage(this.previewImage, this.previewX, this.previewY, 0);
			}
			// Blue bars behind the top and bottom toolbars.
			setBlueColor(g);
			g.fillRect(0, 0, this.menuButtonSprite.getFrameWidth(0),
					this.menuButtonSprite.getFrameHeight(0));
			g.fillRect(0, percentY(100) - this.menuButtonSprite.getFrameHeight(0),
					this.menuButtonSprite.getFrameWidth(0),
					this.menuButtonSprite.getFrameHeight(0));
			// Sets the hit spots: Back at (4, 8), upload at 48, save at 115 and the info icon at
			// 177, all at y 0. Back is drawn at y 12.
			this.iconX = percentX(74);
			this.buttonSprite.paint(g, this.backIconIndex,
					this.backPressed ? 0 : 1, percentX(2), percentY(3), 0);
			this.backX = percentX(2);
			this.backY = percentY(2);
			this.iconY = percentY(0);
			this.uploadX = percentX(20);
			this.saveX = percentX(48);
			this.buttonSprite.paint(g, this.uploadIconIndex,
					this.uploadPressed ? 0 : 1, this.uploadX, this.iconY, 0);
			this.buttonSprite.paint(g, this.saveIconIndex,
					this.savePressed ? 0 : 1, this.saveX, this.iconY, 0);

			// Like and comment are the two 22 px halves of likebtn.png at (72, 324) and (132,
			// 324), with their counts drawn beside them.
			g.setColor(100, 200, 255);
			this.likeX = percentX(30);
			this.likeY = percentY(81);
			this.commentX = percentX(55);
			this.commentY = percentY(81);
			g.drawImage(this.buttonStrip, percentX(20), this.likeY - 4, 0);
			g.drawRegion(this.likeButton, 0, 0, 22, this.likeButton
					.getHeight(), 0, this.likeX, this.likeY, 0);
			g.drawRegion(this.likeButton, 22, 0, 22, this.likeButton
					.getHeight(), 0, this.commentX, this.commentY, 0);

			if (this.likeCount != null) {
				g.drawString("  " + this.likeCount, percentX(37),
						percentY(81), 0);
			}
			if (this.commentCount != null) {
				g.drawString("  " + this.commentCount, percentX(60),
						percentY(81), 0);
			}
			// Undo at (182, 0) is drawn from the left 58 px half while pressed and the right half
			// otherwise.
			this.undoX = percentX(76);
			this.undoY = percentY(0);
			if (this.undoPressed) {
				g.drawRegion(this.undoButton, 0, 0, 58, this.undoButton
						.getHeight(), 0, this.undoX, this.undoY, 0);
			} else {
				g.drawRegion(this.undoButton, 58, 0, 58, this.undoButton
						.getHeight(), 0, this.undoX, this.undoY, 0);
			}
			this.thumbX = percentX(0);
			this.thumbY = percentY(88);

			// Action icons start at (0, 352) and step 60 px (thumbSize + itemGap). actionXs and
			// actionYs keep the spots for hit tests.
			for (int i = 0; i < this.actionIcons.length; i++) {
				this.buttonSprite.paint(g, this.actionIcons[i],
						this.actionPressed[i] ? 0 : 1, this.thumbX,
						this.thumbY, 0);
				this.actionXs[i] = this.thumbX;
				this.actionYs[i] = this.thumbY;
				this.thumbX += this.thumbSize + this.itemGap;
			}
			// The processing notice is cleared by frame count alone, after 15 frames.
			if (this.processing) {
				drawDialog(g, "Processing your image.Please wait for few seconds...",
						percentX(10), percentY(25), percentX(80),
						percentY(40), null, null, false, false);
				this.processingFrames++;
				if (this.processingFrames == 15) {
					this.processingFrames = 0;
					this.processing = false;
				}
			}
			if (this.imageSaved) {
				drawDialog(g, "Image saved to gallery", percentX(10),
						percentY(25), percentX(80), percentY(35), buttonSprite,
						null, false, false);
			}
			// Result dialogs stay until their button is pressed, which clears the flags in
			// pointerPressed. Of like, comment and tag, only the first set one is shown.
			if (AppState.imagePosted) {
				drawDialog(g, "Image Posted To your facebook Album", percentX(10),
						percentY(25), percentX(80), percentY(40),
						buttonSprite, null, false, false);
			}
			if (AppState.likePosted) {
				this.statusMessage = "Your like posted successfully";
				drawDialog(g, statusMessage, percentX(15), percentY(30),
						percentX(70), percentY(40), buttonSprite, null, false,
						false);
			} else if (AppState.commentPosted) {
				this.statusMessage = "Your Comment posted successfully";
				drawDialog(g, statusMessage, percentX(15), percentY(30),
						percentX(70), percentY(40), buttonSprite, null, false,
						false);
			} else if (AppState.tagPosted) {
				this.statusMessage = "You have successfully tagged this pic.";
				drawDialog(g, statusMessage, percentX(15), percentY(30),
						percentX(70), percentY(40), buttonSprite, null, false,
						false);
			}

			// The tag hint shows while tag mode is on and tagMessageFrames is below 40.
			if (this.actionPressed[2]) {
				this.tagMessageFrames++;
				if (this.tagMessageFrames < 40) {
					drawDialog(g,
							"Tag enabled.Please Click anywhere on Photo to tag it  ",
							percentX(10), percentY(30), percentX(75),
							percentY(40), null, null, false, false);
				}
			}
			drawToolTabs(g);
			// The palette slides left 2 px per frame until sliderOffset reaches 0.
			if (this.sliderVisible) {
				if (this.sliderOffset != 0)
					this.sliderOffset -= 2;
				drawPalette(g, 2);
			}
			return;

		// Camera edit screen. It shows the raw capture while useImageBitmap is true, otherwise
		// cameraEditedPixels.
		case 25:
			this.menuBackground.paint(g, 0, 0, 0, 0, 0);
			this.previewX = 0;
			this.previewY = percentY(25);
			if (this.useImageBitmap) {
				if (this.workingPixels != null) {
					g.drawRGB(this.workingPixels, 0, AppState.imageWidth,
							this.previewX, this.previewY, AppState.imageWidth,
							AppState.imageHeight, true);
				} else {
					g.drawImage(this.photoImage, this.previewX, this.previewY, 0);
				}
			} else if (this.cameraEditedPixels != null) {
				g.drawRGB(this.cameraEditedPixels, 0, AppState.imageWidth,
						this.previewX, this.previewY, AppState.imageWidth,
						AppState.imageHeight, true);
			} else {
				g.drawImage(this.photoImage, this.previewX, this.previewY, 0);
			}
			this.menuButtonSprite.paint(g, 0, 0, 0, 0, 0);
			this.iconW = 50;
			this.iconH = 50;
			this.iconX = percentX(50);
			this.iconY = percentY(88);
			setBlueColor(g);
			g.fillRect(0, percentY(87), percentX(100),
					this.menuButtonSprite.getFrameHeight(0) + 5);
			// Upload (i = 0) and save (i = 1) are placed at x = 40 + i*(frame width + 13), y =
			// 352, matching the hit tests in both handlers.
			for (int i = 0; i < this.toolbarIcons.length; i++) {
				this.buttonSprite.paint(g, this.toolbarIcons[i],
						this.toolPressed[i] ? 0 : 1, this.toolStartX + i
								* (this.buttonSprite.getFrameWidth(this.uploadIconIndex) + this.toolStartX / 3),
						percentY(88), 0);
			}
			// Back at (4, 360).
			this.backX = percentX(2);
			this.backY = percentY(90);
			this.buttonSprite.paint(g, this.backIconIndex,
					this.backPressed ? 0 : 1, percentX(2), percentY(90), 0);
			if (this.imageSaved) {
				drawDialog(g, "Image saved to gallery", percentX(10),
						percentY(25), percentX(80), percentY(35), buttonSprite,
						null, false, false);
			}
			if (AppState.imagePosted) {
				drawDialog(g, "Image Posted To your facebook Album", percentX(10),
						percentY(30), percentX(80), percentY(35),
						buttonSprite, null, false, false);
			}
			// Undo at (180, 352).
			this.undoX = percentX(75);
			this.undoY = percentY(88);
			if (this.undoPressed) {
				g.drawRegion(this.undoButton, 0, 0, 58, this.undoButton
						.getHeight(), 0, this.undoX, this.undoY, 0);
			} else {
				g.drawRegion(this.undoButton, 58, 0, 58, this.undoButton
						.getHeight(), 0, this.undoX, this.undoY, 0);
			}

			drawToolTabs(g);
			if (this.sliderVisible) {
				if (this.sliderOffset != 0)
					this.sliderOffset -= 2;
				drawPalette(g, 2);
			}

			if (this.processing) {
				drawDialog(g, "Processing your image.Please wait for few seconds...",
						percentX(10), percentY(25), percentX(80),
						percentY(40), null, null, false, false);
				this.processingFrames++;
				if (this.processingFrames == 15) {
					this.processingFrames = 0;
					this.processing = false;
				}
			}
			return;

		// Viewfinder. The video is drawn by the VideoControl set up in the menu's camera action;
		// the canvas adds only a two-pixel green frame.
		case 27:
			g.setColor(0x00FF00);
			g.drawRect(0, 0, this.w - 1, this.h - 1);
			g.drawRect(1, 1, this.w - 3, this.h - 3);
			return;

		// Thumbnail grid for the current page. thumbXs and thumbYs are reallocated to imageCount
		// entries every frame, indexed by absolute photo index, and y is stored without scrollY.
		case 28: {
			this.menuBackground.paint(g, 0, 0, 0, 0, 0);
			int x = percentX(10);
			int startX = percentX(10);
			int y = percentY(25);
			this.thumbXs = new int[this.imageCount];
			this.thumbYs = new int[this.imageCount];
			for (int i = this.pageStart; i < this.pageItemCount + this.pageStart; i++) {
				if (this.thumbnailImages[i] != null) {
					g.drawImage(this.thumbnailImages[i], x, y + this.scrollY, 0);
					this.previewW = this.thumbnailImages[i].getWidth();
					this.previewH = this.thumbnailImages[i].getHeight();
					this.thumbXs[i] = x;
					this.thumbYs[i] = y;
					this.lastLoaded = i;
					x += this.thumbnailImages[i].getWidth() + this.gap;
					// two thumbnails per row
					if (i % 2 != 0) {
						x = startX;
						if (i > this.pageStart) {
							if (this.thumbnailImages[i - 1] != null
									&& this.thumbnailImages[i - 1].getHeight() >= this.thumbnailImages[i]
											.getHeight()) {
								this.rowHeight = this.thumbnailImages[i - 1].getHeight();
							} else {
								this.rowHeight = this.thumbnailImages[i].getHeight();
							}
							y += this.rowHeight + this.gap;
						}
					}
				} else {
					// A missing thumbnail shows a loading label. The shared counter draws the
					// short label for ticks 1..19; at tick 20 the else branch draws the long label
					// and resets the counter to 0.
					setBlueColor(g);
					this.loadingTicks++;
					if (this.loadingTicks < 20) {
						g.drawString("loading..", x, y + this.scrollY
								+ this.loadingOffset, 0);
					} else if (this.loadingTicks > 20
							&& this.loadingTicks < 40) {
						g.drawString("loading...", x, y + this.scrollY
								+ this.loadingOffset, 0);
					} else {
						g.drawString("loading.....", x, y + this.scrollY
								+ this.loadingOffset, 0);
						this.loadingTicks = 0;
					}
				}
			}
			String text;
			// Navigation appears once the page's last index has been drawn. For example, pageStart
			// 10 with 10 items needs lastLoaded > 18, that is 19.
			if (this.lastLoaded > this.pageItemCount + this.pageStart - 2) {
				this.backX = percentX(2);
				this.backY = percentY(12);
				// The hit size for both Back and the page button is taken from frame 21/2 = 10.
				this.navW = this.buttonSprite.getFrameWidth(this.backIconIndex / 2);
				this.navH = this.buttonSprite.getFrameHeight(this.backIconIndex / 2);
				this.buttonSprite.paint(g, this.backIconIndex,
						this.backPressed ? 0 : 1, this.backX, this.backY, 0);
				this.pageBtnX = percentX(90);
				this.pageBtnY = percentY(12);
				this.buttonSprite.paint(g, this.forwardIconIndex,
						this.pagePressed ? 0 : 1, this.pageBtnX,
						this.pageBtnY, 0);
				text = "Tap any pic to continue..";
			} else {
				text = "Please wait, pics are being loaded...";
			}

			this.menuButtonSprite.paint(g, 0, 0, 0, 0, 0);
			g.setColor(0, 255, 200);
			this.scrollUpX = percentX(90);
			this.scrollUpY = percentY(35);
			this.drawDialog(g, text, percentX(16), percentY(12),
					percentX(70), percentY(11), null, null, false, false);
			// Scroll arrows at (216, 140) for up and (216, 280) for down.
			g.drawImage(this.upArrow, this.scrollUpX, this.scrollUpY, 0);
			this.scrollDownX = percentX(90);
			this.scrollDownY = percentY(70);
			g.drawRegion(this.upArrow, 0, 0, this.upArrow.getWidth(),
					this.upArrow.getHeight(), 3, this.scrollDownX,
					this.scrollDownY, 0);
			return;
		}
		default:
			break;
		}
	}

	/**
	 * Bounds are strict, so a touch on an edge misses and a zero-size region never matches. The
	 * result is also left in hitFlag.
	 */
	private boolean isInside(int touchX, int touchY, int regionX, int regionY,
			int regionW, int regionH) {
		if ((touchX > regionX && touchX < (regionX + regionW)
				&& touchY > regionY && touchY < (regionY + regionH))) {
			this.hitFlag = true;
		} else {
			this.hitFlag = false;
		}
		return this.hitFlag;
	}

	/**
	 * Drops the camera session arrays and selectedPixels so they can be collected.
	 */
	private void releaseTempPixels() {
		if (this.workingPixels != null)
			this.workingPixels = null;
		if (this.selectedPixels != null)
			this.selectedPixels = null;
		if (this.cameraEditedPixels != null)
			this.cameraEditedPixels = null;
	}

	/**
	 * Carries out the action for the current screen. It clears press state set in pointerPressed
	 * and hit-tests against rectangles recorded by the last paint.
	 */
	public final void pointerReleased(int xi, int yi) {
		switch (AppState.screenState) {
		case 3:
			// An option button acts only when the release lands on it, and its pressed flag is
			// cleared only then.
			for (int i = 0; i < this.optionIds.length; i++) {
				if (isInside(xi, yi, this.optionXs[i], this.optionYs[i],
						this.buttonSprite.getFrameWidth(6),
						this.buttonSprite.getFrameHeight(6))) {
					this.optionPressed[i] = false;
					if (i == 0) {
						try {
							this.midlet.platformRequest(this.facebookUrl);
						} catch (ConnectionNotFoundException e1) {
							e1.printStackTrace();
						}
					}
					if (i == 1) {
						this.feedbackForm = new Form("Please Fill The Details");
						this.feedbackNameField = new TextField("Your Name:", "",
								16, TextField.ANY);
						this.feedbackTextField = new TextField("FEEDBACK:", "",
								150, TextField.ANY);
						this.feedbackOkCommand = new Command("FeedOK", Command.OK, 0);
						this.feedbackBackCommand = new Command("Back", Command.BACK, 0);
						this.feedbackForm.append(this.feedbackNameField);
						this.feedbackForm.append(this.feedbackTextField);
						this.feedbackForm.addCommand(this.feedbackOkCommand);
						this.feedbackForm.addCommand(this.feedbackBackCommand);
						this.feedbackForm.setCommandListener(this);
						Display.getDisplay(this.midlet).setCurrent(
								this.feedbackForm);
					}
					if (i == 2) {
						try {
							this.midlet.platformRequest(this.moreGamesUrl);
							return;
						} catch (ConnectionNotFoundException e1) {
							e1.printStackTrace();
							return;
						}
					}
					return;
				}
			}
			// A release on any menu button runs the action of every button whose pressed flag is
			// set. The action is therefore the pressed one even if the finger slid onto a
			// neighbour. A flag left set by a release off the buttons fires on the next release
			// that lands on one.
			for (int i = 0; i < this.menuIds.length; i++) {
				this.actionW = this.menuButtonSprite.getFrameWidth(1);
				this.actionH = this.itemHeight;
				if (isInside(xi, yi, this.menuXs[i], this.menuYs[i],
						this.actionW, this.actionH)) {
					// Albums: frees the pixel arrays, shows the busy screen, then asks the server
					// for albums for the stored id. The task's phase is set before startTask.
					if (this.menuPressed[0]) {
						this.menuPressed[0] = false;
						releasePixelBuffers();
						releaseTempPixels();
						this.infoPressed = false;
						this.sliderVisible = false;
						AppState.busy = true;
						AppState.busy = true;
						this.statusMessage = "Getting your facebook album info...";
						AppState.screenState = 12;
						this.uid = SettingsStore.read(3);
						this.httpTask = new ServerTask(
								"http://photoapp.example/fbmanager/update1.php?uid="
										+ this.uid, true, this.midlet, this, 0);
						this.httpTask.phase = 15;
						this.httpTask.startTask(4);
					}
					// Camera: frees every pixel array before the player takes memory, then shows
					// full-screen direct video. A failure to set the display is ignored. Any other
					// failure, including a null captureUrl, ends on the message dialog with
					// pendingMode 3, whose button returns to the menu.
					if (this.menuPressed[1]) {
						this.menuPressed[1] = false;
						releaseTempPixels();
						releasePixelBuffers();
						try {
							this.player = Manager.createPlayer(this.captureUrl);
							this.player.realize();
							this.videoControl = (VideoControl) this.player
									.getControl("VideoControl");
							this.videoControl.initDisplayMode(
									VideoControl.USE_DIRECT_VIDEO, this);
							try {
								this.videoControl.setDisplayLocation(2, 2);
								this.videoControl.setDisplayFullScreen(true);
							} catch (MediaException me) {
							}
							this.videoControl.setVisible(true);
							this.player.start();
							AppState.screenState = 27;
						} catch (Exception e) {
							this.statusMessage = "Camera is not available on this device";
							this.pendingMode = 3;
							AppState.screenState = 20;
						}
					}
					if (this.menuPressed[2]) {
						this.menuPressed[2] = false;
						AppState.screenState = 21;
						return;
					}
					if (this.menuPressed[3]) {
						this.menuPressed[3] = false;
						AppState.screenState = 22;
						return;
					}
					// Update and exit items: the update page opens in the browser, and the exit
					// item launches the end ad.
					if (this.menuPressed[4]) {
						this.menuPressed[4] = false;
						openUpdatePage();
					}
					if (this.menuPressed[5]) {
						this.menuPressed[5] = false;
						showEndAd();
					}
				}
			}
			break;

		// Login dialog button. If the stored id still contains "null", a 50-character random id is
		// generated and saved. Otherwise the busy screen shows while the server is asked (phase 9)
		// whether this id is logged in.
		case 9:
			if (isInside(xi, yi, this.actionX, this.actionY, this.buttonSize,
					this.buttonSprite.getFrameHeight(11))) {
				if (SettingsStore.read(3).indexOf("null") != -1) {
					// no stored id yet: create one
					SettingsStore.setValue(3, randomHexString(50));
					this.userId = SettingsStore.read(3);
					// The browser login starts unless "Friends" begins at index 1 of the message;
					// in that case only the new id is saved.
					if (this.statusMessage.indexOf("Friends") != 1) {
						SettingsStore.read(3);
						new LoginThread(this).start();
						return;
					}
				} else {
					AppState.busy = true;
					this.statusMessage = "Checking your login status .....";
					AppState.screenState = 12;
					this.userId = SettingsStore.read(3);
					this.httpTask = new ServerTask(
							"http://www.photoapp.example/fbmanager/camera.php?uid="
									+ this.userId, false, this.midlet, this, 0);
					this.httpTask.phase = 9;
					this.httpTask.startTask(4);
				}
				return;
			}
			break;
		// Credits Back returns to the menu. A miss falls through into the Skip test, which uses
		// the rectangle last recorded on the instructions screen.
		case 22:
			if (isInside(xi, yi, this.backX, this.backY, this.buttonSize,
					this.buttonSize)) {
				AppState.screenState = 3;
				return;
			}
			// falls through
		case 10:
			// Skip: with no stored id the login prompt (9) comes next, showing AppState.userId as
			// its text; otherwise the main menu.
			if (isInside(xi, yi, this.skipX, this.skipY, this.skipW,
					this.skipH)) {
				this.skipPressed = false;
				if (SettingsStore.read(3).indexOf("null") != -1) {
					this.statusMessage = AppState.userId;
					AppState.screenState = 9;
					return;
				}
				this.statusMessage = "";
				AppState.screenState = 3;
				return;
			}
			break;
		// The action button follows pendingMode: the update page, the menu, 18 or 9, and any other
		// value does nothing. The option button goes to 16 when pendingMode is 16, otherwise to
		// the menu.
		case 20:
			if (isInside(xi, yi, this.actionX, this.actionY, this.buttonSize,
					this.buttonSprite.getFrameHeight(11))) {
				if (this.pendingMode == this.updateMode) {
					AppState.busy = true;
					this.statusMessage = "Checking update status.Please wait...";
					AppState.screenState = 12;
					openUpdatePage();
					return;
				}
				if (this.pendingMode == 3) {
					AppState.screenState = 3;
					return;
				}
				if (this.pendingMode == 18) {
					AppState.screenState = 18;
					return;
				}
				if (this.pendingMode == 9) {
					AppState.screenState = 9;
					return;
				}
				return;
			}
			if (isInside(xi, yi, this.optionX, this.optionY, this.buttonSize,
					this.buttonSprite.getFrameHeight(11))) {
				if (this.pendingMode == 16) {
					AppState.screenState = 16;
					this.undoPressed = false;
					return;
				}
				AppState.screenState = 3;
				this.undoPressed = false;
				return;
			}
			break;
		case 21:
			if (isInside(xi, yi, this.backX, this.backY, this.buttonSize,
					this.buttonSize)) {
				this.backPressed = false;
				AppState.screenState = 3;
				return;
			}
			break;
		case 23:
			if (!this.noImages) {
				// Back frees the pixel arrays, forgets previewImage and returns to the grid.
				// useImageBitmap is set true so the next photo starts as a plain bitmap.
				if (isInside(xi, yi, this.backX, this.backY, this.thumbSize,
						this.thumbSizeH)) {
					releasePixelBuffers();
					this.useImageBitmap = true;
					this.sliderVisible = false;
					if (this.previewImage != null) {
						this.previewImage = null;
					}
					AppState.screenState = 28;
					return;
				}
				// Undo copies the saved original back over editedPixels.
				if (isInside(xi, yi, this.undoX, this.undoY, this.iconW,
						this.iconH)) {
					this.undoPressed = false;
					restorePixels(this.pixelsUndo, this.editedPixels);
					return;
				}
				// The arrow hit boxes are 45x40, starting 10 px left of and above each arrow. Each
				// step recopies the original and tints it with the new row, and the index stays
				// within 0..19.
				if (this.sliderVisible) {
					if (xi > this.upButtonX - 10 && xi < this.upButtonX + 25 + 10
							&& yi > this.upButtonY - 10
							&& yi < this.upButtonY + 20 + 10
							&& this.sliderIndex > 0) {
						this.sliderIndex--;
						copyPixels(this.pixelsUndo, this.editedPixels);
						applyTint(this.sliderIndex, this.editedPixels);
					}
					if (xi > this.downButtonX - 10
							&& xi < this.downButtonX + 25 + 10
							&& yi > this.downButtonY - 10
							&& yi < this.downButtonY + 20 + 10
							&& this.sliderIndex < 19) {
						this.sliderIndex++;
						copyPixels(this.pixelsUndo, this.editedPixels);
						applyTint(this.sliderIndex, this.editedPixels);
					}
				}
				// Upload calls initPixels when no effect has been applied, which loads the
				// original, then encodes editedPixels as PNG. It posts the image on this event
				// thread with the page id and token from settings 0 and 1. pixelsUndo is dropped
				// first to free memory. MultipartUploader reports success through AppState; a
				// network failure shows the retry message; other exceptions are swallowed and
				// leave the busy screen up.
				if (isInside(xi, yi, this.uploadX, this.iconY, this.iconW,
						this.iconH)) {
					this.uploadPressed = false;
					AppState.busy = true;
					this.statusMessage = "Uploading Photo to your facebook album...";
					AppState.screenState = 12;
					if (this.useImageBitmap) {
						initPixels(this.previewImage);
					}
					this.useImageBitmap = false;
					if (this.editedPixels != null) {
						this.sourcePixels = this.editedPixels;
					}
					if (this.pixelsUndo != null) {
						this.pixelsUndo = null;
					}
					try {
						this.encodedImage = ImageEncoder.encode(
								AppState.imageWidth, AppState.imageHeight,
								this.sourcePixels);
						Hashtable params2 = new Hashtable();
						params2.put("custom_param", "param1");
						params2.put("custom_param2", "param2");
						AppState.pageId = SettingsStore.read(0);
						AppState.accessToken = SettingsStore.read(1);
						String url = "https://graph.facebook.com/"
								+ AppState.pageId + "/photos?access_token="
								+ AppState.accessToken;
						if (this.encodedImage != null) {
							try {
								MultipartUploader up = new MultipartUploader(url,
										params2, "upload_field",
										"original_filename.png", "image/png",
										this.encodedImage, false, this);
								up.send();
							} catch (Exception e) {
								this.statusMessage = "There is Some network Problem.Please try again";
								this.pendingMode = 3;
								AppState.screenState = 20;
							}
						}
					} catch (Exception e) {
					}
				}
				// Save: when no effect has been applied, it sets the shared size from
				// previewImage, loads its pixels and shows the processing notice. Either way,
				// editedPixels is what saveToGallery writes.
				if (isInside(xi, yi, this.saveX, this.iconY, this.iconW,
						this.iconH)) {
					this.savePressed = false;
					if (this.useImageBitmap) {
						this.processing = true;
						AppState.imageWidth = this.previewImage.getWidth();
						AppState.imageHeight = this.previewImage.getHeight();
						initPixels(this.previewImage);
						this.sourcePixels = this.editedPixels;
						saveToGallery(this.sourcePixels);
						this.sliderVisible = false;
						return;
					}
					this.sourcePixels = this.editedPixels;
					saveToGallery(this.sourcePixels);
					this.sliderVisible = false;
					return;
				}
				// Effect tabs: editedPixels is first reset from pixelsUndo, so each effect starts
				// from the original. Tab 0 is grey, 1 warm tint, 2 emboss from sourcePixels, 3
				// invert and 4 solarize. Tab 5 opens the tint palette at row 0 with a 30 px
				// slide-in.
				for (int i = 0; i < 6; i++) {
					if (isInside(xi, yi, 0 + i * (this.tabWidth + this.tabGap / 3),
							percentY(14), this.tabWidth, this.tabHeight)) {
						this.tabPressed[i] = false;
						copyPixels(this.pixelsUndo, this.editedPixels);
						switch (i) {
						case 0:
							this.sliderVisible = false;
							applyFilter(1, this.editedPixels);
							return;
						case 1:
							this.sliderVisible = false;
							applyFilter(5, this.editedPixels);
							return;
						case 2:
							this.sliderVisible = false;
							applyEdgeFilter(this.sourcePixels, this.editedPixels);
							return;
						case 3:
							this.sliderVisible = false;
							this.sliderVisible = false;
							applyFilter(2, this.editedPixels);
							return;
						case 4:
							this.sliderVisible = false;
							applyFilter(4, this.editedPixels);
							return;
						case 5:
							this.tabPressed[5] = false;
							this.sliderVisible = true;
							this.sliderIndex = 0;
							this.sliderOffset = 30;
							applyTint(0, this.editedPixels);
							break;
						default:
							break;
						}
						return;
					}
				}
				// Comment and like taps start a ServerTask with code 10 or 11 only when the count
				// string parses above zero.
				if (isInside(xi, yi, this.commentX, this.commentY,
						this.likeButton.getWidth(), this.likeButton.getHeight())) {
					if (Integer.parseInt(this.commentCount) > 0) {
						AppState.busy = true;
						this.statusMessage = "Reading Comments please wait...";
						AppState.screenState = 12;
						this.listClosed = false;
						this.listTask = new ServerTask(this.midlet, this);
						this.listTask.startTask(10);
					}
					return;
				}
				if (isInside(xi, yi, this.likeX, this.likeY,
						this.likeButton.getWidth(), this.likeButton.getHeight())) {
					if (Integer.parseInt(this.likeCount) > 0) {
						AppState.busy = true;
						this.statusMessage = "Reading Likes please wait...";
						AppState.screenState = 12;
						this.listClosed = false;
						this.listTask = new ServerTask(this.midlet, this);
						this.listTask.startTask(11);
					}
					return;
				}
				if (isInside(xi, yi, 0, 0, 0, 0)) {
					return;
				}
				if (isInside(xi, yi, 0, 0, 0, 0)) {
					return;
				}
				// Like posts at once through a ServerTask with code 3, and comment opens a new
				// form. Tag only returns, leaving actionPressed[2] set so tag mode stays on. Share
				// opens the friend form in share mode.
				for (int i = 0; i < this.actionIcons.length; i++) {
					if (isInside(xi, yi, this.actionXs[i], this.actionYs[i],
							this.thumbSize, this.thumbSize)) {
						if (i == 0) {
							this.actionPressed[0] = false;
							AppState.busy = true;
							this.likePending = true;
							this.commenting = false;
							this.statusMessage = "Posting Like .Please wait...";
							AppState.screenState = 12;
							String photoId = this.photoIds[this.selectedPhoto];
							String likeUrl = "https://graph.facebook.com/"
									+ photoId + "/likes?access_token="
									+ AppState.accessToken;
							this.httpTask = new ServerTask(likeUrl, true,
									this.midlet, this, 0);
							this.httpTask.startTask(3);
							return;
						}
						if (i == 1) {
							this.actionPressed[1] = false;
							this.actionPressed[2] = false;
							this.commentForm = new Form(
									"Please enter atleast three words");
							this.commentField = new TextField(" ", "", 150, TextField.ANY);
							this.commentForm.append(this.commentField);
							this.commentForm.addCommand(this.postCommentCommand);
							this.commentForm.addCommand(this.commentBackCommand);
							this.commentForm.setCommandListener(this);
							Display.getDisplay(this.midlet).setCurrent(
									this.commentForm);
							return;
						}
						if (i == 2) {
							return;
						}
						if (i == 3) {
							this.sharing = true;
							this.tagFromPhoto = false;
							this.actionPressed[3] = false;
							showTagForm();
							return;
						}
					}
				}
				return;
			}
			break;

		// Camera Back frees all pixel arrays, clears the effect flag and returns to the menu.
		case 25:
			if (isInside(xi, yi, this.backX, this.backY, this.iconW, this.iconH)) {
				this.backPressed = false;
				releasePixelBuffers();
				this.fromSavedPhoto = false;
				this.sliderVisible = false;
				AppState.screenState = 3;
				return;
			}
			// Undo copies the camera original back over the edited array.
			if (isInside(xi, yi, this.undoX, this.undoY, this.iconW, this.iconH)) {
				this.undoPressed = false;
				restorePixels(this.cameraUndoPixels, this.cameraEditedPixels);
				return;
			}
			// The same padded arrow boxes as the album editor, working on the camera arrays.
			if (this.sliderVisible) {
				if (xi > this.upButtonX - 10 && xi < this.upButtonX + 25 + 10
						&& yi > this.upButtonY - 10
						&& yi < this.upButtonY + 20 + 10 && this.sliderIndex > 0) {
					copyPixels(this.cameraUndoPixels, this.cameraEditedPixels);
					this.sliderIndex--;
					applyTint(this.sliderIndex, this.cameraEditedPixels);
				}
				if (xi > this.downButtonX - 10 && xi < this.downButtonX + 25 + 10
						&& yi > this.downButtonY - 10
						&& yi < this.downButtonY + 20 + 10
						&& this.sliderIndex < 19) {
					this.sliderIndex++;
					copyPixels(this.cameraUndoPixels, this.cameraEditedPixels);
					applyTint(this.sliderIndex, this.cameraEditedPixels);
				}
			}
			for (int i = 0; i < this.toolbarIcons.length; i++) {
				if (isInside(xi, yi, this.toolStartX + i
						* (this.buttonSprite.getFrameWidth(this.uploadIconIndex) + this.toolStartX / 3),
						percentY(88), this.iconW, this.iconH)) {
					// Upload sends cameraEditedPixels if an effect was applied (fromSavedPhoto),
					// otherwise the raw capture in workingPixels, encoded as PNG. It runs on this
					// event thread, and a network failure shows the retry message.
					if (i == 0) {
						this.toolPressed[0] = false;
						AppState.busy = true;
						this.statusMessage = "Uploading Photo to your facebook album...";
						AppState.screenState = 12;
						this.selectedPixels = new int[AppState.imageWidth
								* AppState.imageHeight];
						this.useImageBitmap = false;
						if (this.fromSavedPhoto) {
							this.selectedPixels = this.cameraEditedPixels;
						} else {
							this.selectedPixels = this.workingPixels;
						}
						try {
							this.encodedImage = ImageEncoder.encode(
									AppState.imageWidth, AppState.imageHeight,
									this.selectedPixels);
							Hashtable params = new Hashtable();
							params.put("custom_param", "param1");
							params.put("custom_param2", "param2");
							AppState.pageId = SettingsStore.read(0);
							AppState.accessToken = SettingsStore.read(1);
							String photoUrl = "https://graph.facebook.com/"
									+ AppState.pageId + "/photos?access_token="
									+ AppState.accessToken;
							if (this.encodedImage == null) {
								return;
							}
							try {
								MultipartUploader up = new MultipartUploader(
										photoUrl, params, "upload_field",
										"original_filename.png", "image/png",
										this.encodedImage, true, this);
								up.send();
								return;
							} catch (Exception e) {
								this.statusMessage = "There is Some network Problem.Please try again";
								this.pendingMode = 3;
								AppState.screenState = 20;
								return;
							}
						} catch (Exception e) {
							return;
						}
					}
					// Save records pendingMode 25. With no effect applied, the snapshot bytes are
					// written as they are; otherwise cameraEditedPixels is encoded to PNG first.
					if (i == 1) {
						this.toolPressed[1] = false;
						this.pendingMode = 25;
						if (this.useImageBitmap) {
							saveEditedImage(null, false);
							this.sliderVisible = false;
							return;
						}
						this.workingPixels = this.cameraEditedPixels;
						saveEditedImage(this.workingPixels, true);
						this.sliderVisible = false;
						return;
					}
				}
			}
			// The same six effects on the camera arrays. Each tab sets fromSavedPhoto and resets
			// cameraEditedPixels from cameraUndoPixels first, and tab 2 reads workingPixels.
			for (int i = 0; i < 6; i++) {
				if (isInside(xi, yi, 0 + i * (this.tabWidth + this.tabGap / 3),
						percentY(14), this.tabWidth, this.tabHeight)) {
					this.tabPressed[i] = false;
					this.fromSavedPhoto = true;
					switch (i) {
					case 0:
						copyPixels(this.cameraUndoPixels, this.cameraEditedPixels);
						this.sliderVisible = false;
						applyFilter(1, this.cameraEditedPixels);
						break;
					case 1:
						copyPixels(this.cameraUndoPixels, this.cameraEditedPixels);
						this.sliderVisible = false;
						applyFilter(5, this.cameraEditedPixels);
						break;
					case 2:
						copyPixels(this.cameraUndoPixels, this.cameraEditedPixels);
						this.sliderVisible = false;
						applyEdgeFilter(this.workingPixels, this.cameraEditedPixels);
						break;
					case 3:
						copyPixels(this.cameraUndoPixels, this.cameraEditedPixels);
						this.sliderVisible = false;
						this.sliderVisible = false;
						applyFilter(2, this.cameraEditedPixels);
						break;
					case 4:
						copyPixels(this.cameraUndoPixels, this.cameraEditedPixels);
						applyFilter(4, this.cameraEditedPixels);
						break;
					case 5:
						this.tabPressed[5] = false;
						copyPixels(this.cameraUndoPixels, this.cameraEditedPixels);
						this.sliderVisible = true;
						this.sliderIndex = 0;
						this.sliderOffset = 30;
						applyTint(0, this.cameraEditedPixels);
						break;
					default:
						break;
					}
				}
			}
			return;
		// Forward: pages below pageCount-2 advance as full pages, the step onto the last page
		// switches to lastPageItems, and nothing happens on the last page. With pageCount 3: page
		// 0 goes to 1 (full), 1 goes to 2 (short), and 2 stays. Each move resets the scroll and
		// starts a RefreshThread.
		case 28:
			if (isInside(xi, yi, this.pageBtnX, this.pageBtnY, this.navW,
					this.navH)) {
				if (this.pageIndex < this.pageCount - 2) {
					this.pageIndex++;
					this.scrollY = 0;
					this.pageStart = this.pageIndex * 10;
					startRefreshThread();
				} else if (this.pageIndex != this.pageCount - 1) {
					// last page may hold fewer items
					this.pageIndex++;
					this.scrollY = 0;
					this.pageItemCount = this.lastPageItems;
					this.pageStart = this.pageIndex * 10;
					startRefreshThread();
				}
				this.pagePressed = false;
				return;
			}
			// On the first page, Back returns to the album list and resets the album flags. On
			// later pages it steps back one full page without starting a refresh.
			if (isInside(xi, yi, this.backX, this.backY, this.navW, this.navH)) {
				if (this.pageStart == 0) {
					this.backPressed = false;
					this.likesShown = false;
					this.noImages = false;
					this.commentsShown = false;
					this.albumOpened = false;
					this.albumListClosed = false;
					this.pageIndex = 0;
					this.pageStart = 0;
					Display.getDisplay(this.midlet).setCurrent(AppState.albumList);
					return;
				}
				if (this.pageIndex > 0) {
					this.pageIndex--;
					this.pageStart = this.pageIndex * 10;
					this.pageItemCount = 10;
				}
				return;
			}
			// The scroll arrows have no limit; scrollY can grow in either direction.
			if (isInside(xi, yi, this.scrollUpX, this.scrollUpY,
					this.upArrow.getWidth(), this.upArrow.getHeight())) {
				this.scrollY += 50;
				return;
			}
			if (isInside(xi, yi, this.scrollDownX, this.scrollDownY,
					this.upArrow.getWidth(), this.upArrow.getHeight())) {
				this.scrollY -= 50;
				return;
			}
			// Thumbnail taps count only once the whole page has loaded, and scrollY is added to
			// the stored y to match where paint drew it. A hit records the photo and the return
			// screen, then launches the mid-placement ad.
			if (this.lastLoaded > this.pageStart + this.pageItemCount - 2) {
				for (int i = this.pageStart; i < this.pageStart + this.pageItemCount; i++) {
					if (isInside(xi, yi, this.thumbXs[i], this.thumbYs[i]
							+ this.scrollY, this.previewW, this.previewH)) {
						this.selectedPhoto = i;
						this.returnScreen = this;
						Hashtable params2 = new Hashtable();
						params2.put("zoneId", "YOUR_ZONE_ID");
						params2.put("showAt", "mid");
						new AdViewLauncher(this.midlet, params2);
						return;
					}
				}
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches one image and returns it scaled to 80 px wide. The buffer is sized from the
	 * response's declared length, so the server must send Content-Length. An OutOfMemoryError
	 * while decoding or scaling is swallowed and null is returned. A new fetchedImages array is
	 * made per call, so it holds only the latest image.
	 */
	private Image downloadImage(String url, int index, boolean flag)
			throws IOException {
		this.fetchedImages = new Image[this.imageCount];
		HttpConnection hc = null;
		DataInputStream dIn = null;
		try {
			hc = (HttpConnection) Connector.open(url);
			byte[] raw = new byte[(int) hc.getLength()];
			dIn = new DataInputStream(hc.openInputStream());
			dIn.readFully(raw);
			try {
				fetchedImages[index] = scaleImage(Image.createImage(raw, 0,
						raw.length), 80);
			} catch (OutOfMemoryError ex) {
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (hc != null)
				hc.close();
			if (dIn != null)
				dIn.close();
		}

		return fetchedImages[index];
	}

	/**
	 * Starts a RefreshThread for this canvas and makes the canvas the current screen again.
	 */
	private void startRefreshThread() {
		new RefreshThread(this).start();
		Display.getDisplay(this.midlet).setCurrent(this);
	}

	/**
	 * Downloads thumbnails for indexes startIndex..startIndex+howMany-1 that have a URL, storing
	 * each in both thumbnail arrays. For the first page, the grid is made current after every
	 * download, so thumbnails appear one by one. A failure switches to the message dialog with
	 * "Please Try again", and the loop goes on with the next index.
	 */
	public final void loadPhotos(int howMany, int startIndex) {
		for (int i = startIndex; i < (howMany + startIndex); i++) {
			if (this.thumbnails.length > 0) {
				try {
					if (this.photoUrls[i] != null) {
						AppState.busy = false;
						if (startIndex == 0) {
							this.thumbnails[i] = downloadImage(
									this.photoUrls[i], i, false);
							this.thumbnailImages[i] = this.thumbnails[i];
							AppState.screenState = 28;
							Display.getDisplay(this.midlet).setCurrent(this);
						} else {
							this.thumbnails[i] = downloadImage(
									this.photoUrls[i], i, false);
							this.thumbnailImages[i] = this.thumbnails[i];
						}
					}
				} catch (Exception e) {
					this.statusMessage = "Please Try again";
					AppState.screenState = 20;
				}
			}
		}
	}

	/**
	 * Ignores presses until construction finishes. It mostly sets the pressed flag of the button
	 * under the finger, so paint can show the pressed frame and pointerReleased can act; a few
	 * screens act at once.
	 */
	public final void pointerPressed(int xi, int yi) {
		if (this.initialized) {
			switch (AppState.screenState) {
			case 3:
				for (int i = 0; i < this.optionIds.length; i++) {
					if (isInside(xi, yi, this.optionXs[i], this.optionYs[i],
							this.buttonSprite.getFrameWidth(6),
							this.buttonSprite.getFrameHeight(6))) {
						// Pressing any option or menu button first empties the shared album list.
						if (AppState.albumList != null) {
							AppState.albumList.deleteAll();
						}
						this.optionPressed[i] = true;
						return;
					}
				}
				for (int i = 0; i < this.menuIds.length; i++) {
					this.actionW = this.menuButtonSprite.getFrameWidth(1);
					this.actionH = this.itemHeight;
					if (isInside(xi, yi, this.menuXs[i], this.menuYs[i],
							this.actionW, this.actionH)) {
						if (AppState.albumList != null) {
							AppState.albumList.deleteAll();
						}
						this.menuPressed[i] = true;
					}
				}
				break;
			case 9:
				if (isInside(xi, yi, this.actionX, this.actionY, this.buttonSize,
						this.buttonSprite.getFrameHeight(11))) {
					return;
				}
				break;
			case 10:
				if (isInside(xi, yi, this.skipX, this.skipY, this.skipW,
						this.skipH)) {
					this.skipPressed = true;
					return;
				}
				break;
			case 12:
				if (isInside(xi, yi, this.backX, this.backY, this.buttonSize,
						this.buttonSize)) {
					return;
				}
				break;
			case 13:
				if (isInside(xi, yi, this.optionX, this.optionY, this.buttonSize,
						this.buttonSprite.getFrameHeight(11))) {
					return;
				}
				break;
			case 14:
				if (isInside(xi, yi, this.optionX, this.optionY, this.buttonSize,
						this.buttonSprite.getFrameHeight(11))) {
					return;
				}
				break;
			case 15:
				if (isInside(xi, yi, this.optionX, this.optionY, this.buttonSize,
						this.buttonSprite.getFrameHeight(11))) {
					return;
				}
				break;
			case 19:
				if (isInside(xi, yi, this.optionX, this.optionY, this.buttonSize,
						this.buttonSprite.getFrameHeight(11))) {
					return;
				}
				break;
			// pendingMode 29 makes the action button go to the menu and open the update page on
			// press. The option button only marks undoPressed.
			case 20:
				if (isInside(xi, yi, this.actionX, this.actionY, this.buttonSize,
						this.buttonSprite.getFrameHeight(11))) {
					if (this.pendingMode == 29) {
						AppState.screenState = 3;
						openUpdatePage();
						return;
					}
					if (AppState.albumList != null) {
						AppState.albumList.deleteAll();
					}
					return;
				}
				if (isInside(xi, yi, this.optionX, this.optionY, this.buttonSize,
						this.buttonSprite.getFrameHeight(11))) {
					this.undoPressed = true;
					return;
				}
				break;
			case 21:
				if (isInside(xi, yi, this.backX, this.backY, this.buttonSize,
						this.buttonSize)) {
					this.backPressed = true;
					return;
				}
				break;
			case 22:
				if (isInside(xi, yi, this.backX, this.backY, this.buttonSize,
						this.buttonSize)) {
					return;
				}
				break;
			case 23:
				if (isInside(xi, yi, this.backX, this.backY, this.thumbSize,
						this.thumbSizeH)) {
					this.backPressed = true;
					return;
				}
				// With an empty album, the notice's button, at the spot drawDialog recorded,
				// reopens the album list.
				if (this.noImages
						&& isInside(xi, yi, this.optionX, this.optionY,
								this.iconW, this.iconH)) {
					this.noImages = false;
					Display.getDisplay(this.midlet).setCurrent(AppState.albumList);
					return;
				}
				if (!this.noImages) {
					if (isInside(xi, yi, this.undoX, this.undoY, this.iconW,
							this.iconH)) {
						this.undoPressed = true;
						return;
					}
					if (this.sliderVisible) {
						if (xi > this.upButtonX - 10
								&& xi < this.upButtonX + 25 + 10
								&& yi > this.upButtonY - 10
								&& yi < this.upButtonY + 20 + 10) {
							this.pressUp = true;
						}
						if (xi > this.downButtonX - 10
								&& xi < this.downButtonX + 25 + 10
								&& yi > this.downButtonY - 10
								&& yi < this.downButtonY + 20 + 10) {
							this.pressDown = true;
						}
					}
					// Tapping a result dialog's button clears every result flag, which closes
					// whichever dialog was up.
					if (isInside(xi, yi, this.optionX, this.optionY, this.iconW,
							this.iconH)) {
						this.imageSaved = false;
						AppState.imagePosted = false;
						AppState.commentPosted = false;
						AppState.likePosted = false;
						AppState.tagPosted = false;
						return;
					}
					// In tag mode, a touch on the photo area, excluding its bottom 50 px, records
					// the point and opens the tag form.
					if (isInside(xi, yi, this.previewX, this.previewY,
							this.imageWidth, this.imageHeight - 50)
							&& this.actionPressed[2]) {
						this.tagTouchX = xi;
						this.tagTouchY = yi;
						this.friendIndex = 0;
						this.sharing = false;
						this.tagFromPhoto = true;
						showTagForm();
						return;
					}
					// Once like, comment and tag have all been posted, the remaining controls
					// ignore presses.
					if (AppState.commentPosted && AppState.likePosted
							&& AppState.tagPosted) {
						break;
					}
					if (isInside(xi, yi, this.uploadX, this.iconY, this.iconW,
							this.iconH)) {
						this.uploadPressed = true;
						return;
					}
					if (isInside(xi, yi, this.saveX, this.iconY, this.iconW,
							this.iconH)) {
						this.savePressed = true;
						return;
					}
					// Pressing an effect tab shows the processing notice and reloads the original
					// through initPixels, so the arrays exist before the release applies the
					// effect.
					for (int i = 0; i < 6; i++) {
						if (isInside(xi, yi, 0 + i
								* (this.tabWidth + this.tabGap / 3),
								percentY(14), this.tabWidth, this.tabHeight)) {
							this.processing = true;
							initPixels(this.previewImage);
							this.tabPressed[i] = true;
						}
					}
					if (isInside(xi, yi, this.iconX, this.iconY,
							this.buttonSprite.getFrameWidth(this.actionIconIndex),
							this.buttonSprite.getFrameHeight(this.actionIconIndex))) {
						this.infoPressed = true;
						return;
					}
					if (isInside(xi, yi, this.commentX, this.commentY,
							this.likeButton.getWidth(),
							this.likeButton.getHeight())) {
						return;
					}
					if (isInside(xi, yi, this.likeX, this.likeY,
							this.likeButton.getWidth(),
							this.likeButton.getHeight())) {
						return;
					}
					if (isInside(xi, yi, 0, 0, 0, 0)) {
						if (this.friendScroll > 0) {
							this.friendScroll--;
						}
						return;
					}
					if (isInside(xi, yi, 0, 0, 0, 0)) {
						if (this.friendScroll < this.maxPhotos - 2) {
							this.friendScroll++;
						}
						return;
					}
					for (int i = 0; i < this.actionIcons.length; i++) {
						if (isInside(xi, yi, this.actionXs[i], this.actionYs[i],
								this.thumbSize, this.thumbSize)) {
							this.actionPressed[i] = true;
						}
					}
					return;
				}
				break;
			case 25:
				for (int i = 0; i < 6; i++) {
					if (isInside(xi, yi, 0 + i * (this.tabWidth + this.tabGap / 3),
							percentY(14), this.tabWidth, this.tabHeight)) {
						this.processing = true;
						this.tabPressed[i] = true;
					}
				}
				if (isInside(xi, yi, this.undoX, this.undoY, this.iconW,
						this.iconH)) {
					this.undoPressed = true;
					return;
				}
				if (isInside(xi, yi, this.backX, this.backY, this.iconW,
						this.iconH)) {
					this.backPressed = true;
					return;
				}
				if (this.sliderVisible) {
					if (xi > this.upButtonX - 10 && xi < this.upButtonX + 25 + 10
							&& yi > this.upButtonY - 10
							&& yi < this.upButtonY + 20 + 10) {
						this.pressUp = true;
					}
					if (xi > this.downButtonX - 10
							&& xi < this.downButtonX + 25 + 10
							&& yi > this.downButtonY - 10
							&& yi < this.downButtonY + 20 + 10) {
						this.pressDown = true;
					}
				}
				for (int i = 0; i < this.toolbarIcons.length; i++) {
					if (isInside(xi, yi, this.toolStartX + i
							* (this.buttonSprite.getFrameWidth(this.uploadIconIndex) + this.toolStartX / 3),
							percentY(88), this.iconW, this.iconH)) {
						this.toolPressed[i] = true;
						return;
					}
				}
				if (isInside(xi, yi, this.optionX, this.optionY, this.iconW,
						this.iconH)) {
					this.imageSaved = false;
					AppState.imagePosted = false;
					return;
				}
				break;
			// Any touch on the viewfinder takes the picture on a new thread, keeping the snapshot
			// call off the event thread.
			case 27:
				this.captureThread = new CaptureThread(this);
				this.captureThread.start();
				return;
			case 28:
				if (isInside(xi, yi, this.scrollUpX, this.scrollUpY,
						this.upArrow.getWidth(), this.upArrow.getHeight())) {
					return;
				}
				if (isInside(xi, yi, this.scrollDownX, this.scrollDownY,
						this.upArrow.getWidth(), this.upArrow.getHeight())) {
					return;
				}
				// Any press outside the scroll arrows resets the per-photo loaded flags.
				this.pageLoaded = new boolean[this.imageCount];
				if (isInside(xi, yi, this.pageBtnX, this.pageBtnY, this.navW,
						this.navH)) {
					this.pagePressed = true;
					return;
				}
				if (isInside(xi, yi, this.backX, this.backY, this.navW,
						this.navH)) {
					this.backPressed = true;
					return;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Maps a percentage to x on a fixed 240 px width, truncating: percentX(43) = 10320/100 = 103.
	 */
	public static int percentX(int percent) {
		return (percent * 240) / 100;
	}

	/**
	 * The same for a fixed 400 px height: percentY(89) = 356.
	 */
	public static int percentY(int percent) {
		return (percent * 400) / 100;
	}

	/**
	 * The repaint loop for whichever thread runs this Runnable. It repaints every 40 ms forever,
	 * and an interrupt is only logged.
	 */
	public final void run() {
		while (true) {
			try {
				Thread.sleep(40L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			repaint();
		}
	}

	/**
	 * Handles the feedback, comment and tag/share form commands, matching each command by object
	 * identity.
	 */
	public final void commandAction(Command command, Displayable displayable) {

		if (command == this.feedbackBackCommand) {
			AppState.screenState = 3;
			Display.getDisplay(this.midlet).setCurrent(this);
			return;
		}

		if (command == this.feedbackOkCommand) {
			Alert alert = new Alert("INFO", " PLEASE ENTER YOUR NAME ", null,
					AlertType.INFO);
			Alert shortWarning = new Alert("INFO",
					" PLEASE ENTER ATLEAST 3 CHARACTERS  ", null, AlertType.INFO);
			Alert topScrWarning = new Alert("INFO",
					" CHARACTER LIMIT EXCEEDED MAX 7 CHARACTERS ALLOWED ", null,
					AlertType.INFO);
			Alert alert3 = new Alert("INFO",
					" YOU CANT LEAVE FEEDBACK  FIELD EMPTY  ", null, AlertType.INFO);
			Alert alert2 = new Alert("INFO",
					" CHARACTER LIMIT EXCEEDED MAX 150  CHARACTERS ALLOWED ", null,
					AlertType.INFO);
			command.getLabel();

			// Feedback checks run in order: a 1-2 character name, a name over 15, an empty name,
			// empty feedback, then feedback over 150. Each failure shows its alert over the form
			// until dismissed and stops there.
			if (this.feedbackNameField.getString().length() < 3
					&& this.feedbackNameField.getString().length() != 0) {
				Display.getDisplay(this.midlet).setCurrent(shortWarning,
						this.feedbackForm);
				shortWarning.setTimeout(Alert.FOREVER);
				return;
			}
			if (this.feedbackNameField.getString().length() > 15) {
				Display.getDisplay(this.midlet).setCurrent(topScrWarning,
						this.feedbackForm);
				topScrWarning.setTimeout(Alert.FOREVER);
				return;
			}
			if (this.feedbackNameField.getString().length() == 0) {
				Display.getDisplay(this.midlet).setCurrent(alert,
						this.feedbackForm);
				alert.setTimeout(Alert.FOREVER); // to keep the alert displayed until a key is pressed
				return;
			}
			if (this.feedbackTextField.getString().length() == 0) {
				Display.getDisplay(this.midlet).setCurrent(alert3,
						this.feedbackForm);
				alert3.setTimeout(Alert.FOREVER); // to keep the alert displayed until a key is pressed
				return;
			}
			if (this.feedbackTextField.getString().length() > 150) {
				Display.getDisplay(this.midlet).setCurrent(alert2,
						this.feedbackForm);
				alert2.setTimeout(Alert.FOREVER); // to keep the alert displayed until a key is pressed
				return;
			}
			// Both fields are percent-encoded, and the device field joins the platform property,
			// "Store" and the store id. The busy screen shows while the task (phase 6) posts, and
			// pendingMode 18 is set for the dialog that follows.
			if (this.feedbackTextField.getString().length() > 0
					&& this.feedbackNameField.getString().length() > 0) {
				this.pendingMode = 18;
				String name = encodeParam(this.feedbackNameField.getString());
				String message = encodeParam(this.feedbackTextField.getString());
				String device = this.platform + "Store" + this.storeId;
				if (device.length() > 0 && message.length() > 0 && name.length() > 0) {
					this.httpTask = new ServerTask(
							"http://www.scoreboard.example/scorecenter2/index.php?gamename=FBPhotomanager&&player="
									+ name + "&&msg=" + message + "&&email=" + device
									+ "&&data=feed", true, this.midlet, this, 0);
					this.httpTask.phase = 6;
					this.httpTask.startTask(2);
				}

				this.statusMessage = "Posting feedback please wait";
				AppState.screenState = 12;
				Display.getDisplay(this.midlet).setCurrent(this);
			}
			return;
		}

		// A caret at 0 counts as an empty field and resets searchCount. Otherwise the friend list
		// is cleared and the search (phase 10) runs for the stored user id and the encoded
		// keyword.
		if (command == this.searchCommand) {
			Alert alert = new Alert("INFO", " Please Enter any text to search ",
					null, AlertType.INFO);
			if (this.searchField.getCaretPosition() <= 0) {
				this.searchCount = 0;
				Display.getDisplay(this.midlet).setCurrent(alert, this.tagForm);
				alert.setTimeout(Alert.FOREVER);
			} else {
				this.friendChoice.deleteAll();
				AppState.busy = true;
				this.statusMessage = "Searching freind...";
				AppState.screenState = 12;
				String searchUrl = "http://photoapp.example/fbmanager/search.php?uid="
						+ this.userId + "&&keyword="
						+ encodeParam(this.searchField.getString()) + "";
				this.httpTask = new ServerTask(searchUrl, true, this.midlet, this, 0);
				this.httpTask.phase = 10;
				this.httpTask.startTask(4);
			}
		}

		// Needs a search to have been run and friends to have been found. friendIds must line up
		// with the ChoiceGroup entries, because the selected flag at index i picks friendIds[i].
		// Tag mode posts one request per selected friend; share opens a generated-picture page in
		// the browser for each.
		if (command == this.tagActionCommand) {
			Alert alert = new Alert("INFO",
					" Please Search & select any friends to tag", null,
					AlertType.INFO);
			if (this.searchCount > 0) {
				if (this.friendTotal > 0) {
					this.tagMode = true;
					this.likePending = false;
					this.commenting = false;
					this.friendIndex = 0;
					this.selectedFriends = new boolean[this.friendChoice.size()];
					this.friendChoice.getSelectedFlags(this.selectedFriends);
					for (int i = 0; i < this.friendChoice.size(); i++) {
						if (this.selectedFriends[i] && this.friendTotal > 0
								&& this.friendIds[i] != null) {
							if (this.tagFromPhoto) {
								Display.getDisplay(this.midlet).setCurrent(this);
								AppState.busy = true;
								this.statusMessage = "Posting Tag Please wait...";
								AppState.screenState = 12;
								String photoId = this.photoIds[this.selectedPhoto];
								// tag position as a percentage of the screen
								String tagUrl = "https://graph.facebook.com/"
										+ photoId + "/tags?to="
										+ this.friendIds[i] + "&&x="
										+ (this.tagTouchX * 100 / 240) + "&&y="
										+ (this.tagTouchY * 100 / 400)
										+ "&&access_token="
										+ AppState.accessToken;
								// A touch at (120, 200) sends x=50 and y=50. Each selected friend
								// starts its own task, and httpTask keeps only the last one.
								this.httpTask = new ServerTask(tagUrl, true,
										this.midlet, this, 0);
								this.httpTask.startTask(3);
							} else {
								String fbId = this.friendIds[i];
								String picUrl = this.photoUrls[this.selectedPhoto];
								String shareUrl = "http://photoapp.example/fbmanager/genpic.php?pic_url="
										+ picUrl + "&&fb_id=" + fbId + "";
								try {
									Display.getDisplay(this.midlet).setCurrent(this);
									AppState.screenState = 23;
									this.midlet.platformRequest(shareUrl);
								} catch (ConnectionNotFoundException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
				}
				return;
			}
			Display.getDisplay(this.midlet).setCurrent(alert, this.tagForm);
			alert.setTimeout(Alert.FOREVER);
		}

		// Both Back commands turn tag mode off and return to the album editor.
		if (command == this.tagBackCommand) {
			this.actionPressed[2] = false;
			Display.getDisplay(this.midlet).setCurrent(this);
			AppState.screenState = 23;
			return;
		}
		if (command == this.commentBackCommand) {
			this.actionPressed[2] = false;
			Display.getDisplay(this.midlet).setCurrent(this);
			AppState.screenState = 23;
			return;
		}

		// A caret at 0 counts as blank and shows an alert over the form. Otherwise the busy screen
		// shows and postComment sends the text.
		if (command == this.postCommentCommand) {
			Alert alert = new Alert("INFO", " Message Cant be blank ", null,
					AlertType.INFO);
			if (this.commentField.getCaretPosition() > 0) {
				AppState.busy = true;
				this.likePending = false;
				this.commenting = true;
				this.tagMode = false;
				this.statusMessage = "Posting Comment .Please wait...";
				AppState.screenState = 12;
				Display.getDisplay(this.midlet).setCurrent(this);
				postComment();
				return;
			}
			this.statusMessage = "You cant leave message blank";
			Display.getDisplay(this.midlet).setCurrent(alert, this.commentForm);
			if (this.commentField.getCaretPosition() <= 0)
				alert.setTimeout(Alert.FOREVER);
			if (command == null) {
				showEndAd();
				return;
			}
			if (command == this.backFromSearchCommand) {
				Display.getDisplay(this.midlet).setCurrent(this);
				this.searchForm = new Form("Please enter atleast three words");
				this.nameField = new TextField("Your Name", "", 20, TextField.ANY);
				this.nameField.getString();
				this.searchForm.append(this.nameField);
				this.searchForm.addCommand(this.searchCommand);
				this.searchForm.addCommand(this.backCommand);
				this.searchForm.setCommandListener(this);
				Display.getDisplay(this.midlet).setCurrent(this.searchForm);
				return;
			}
			if (command == this.birthdayCommand) {
				Display.getDisplay(this.midlet).setCurrent(this);
				AppState.screenState = 3;
				return;
			}
			if (command == this.backCommand) {
				Display.getDisplay(this.midlet).setCurrent(this);
				AppState.screenState = 3;
				return;
			}
		}
	}

	/**
	 * Registered on the tag form, but item changes are ignored; the selection is read when the Tag
	 * or Share command arrives.
	 */
	public final void itemStateChanged(Item item) {
	}

	/**
	 * Replaces every occurrence of pattern by cutting s after each match: replace("a+b+c", "+",
	 * "%2B") gives "a%2Bb%2Bc".
	 */
	private static String replace(String s, String pattern, String replacement) {
		StringBuffer str = new StringBuffer();
		for (int idx = 0; (idx = s.indexOf(pattern)) != -1; s = s.substring(idx
				+ pattern.length()))
			str.append(s.substring(0, idx)).append(replacement);
		str.append(s);
		return str.toString();
	}

	// a query value: its UTF-8 bytes, all but letters, digits and -_.~ percent-encoded
	private static String encodeParam(String s) {
		// Each byte outside the kept set becomes %XX: "a b" gives "a%20b", and é (UTF-8 bytes C3
		// A9) gives "%C3%A9". If UTF-8 is unavailable, the platform default encoding supplies the
		// bytes.
		StringBuffer str = new StringBuffer();
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = s.getBytes();
		}
		for (int i = 0; i < bytes.length; i++) {
			char c = (char) (bytes[i] & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || "-_.~".indexOf(c) != -1) {
				str.append(c);
			} else {
				str.append('%').append("0123456789ABCDEF".charAt(c >> 4))
						.append("0123456789ABCDEF".charAt(c & 15));
			}
		}
		return str.toString();
	}

	/**
	 * True only when the video.snapshot.encodings property names both png and image/bmp; a missing
	 * property gives false.
	 */
	private static boolean supportsSnapshot() {
		String enc = System.getProperty("video.snapshot.encodings");
		if (enc != null) {
			if (enc.indexOf("png") != -1) {
				if (enc.indexOf("image/bmp") != -1) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Encodes the pixels as PNG and writes PhotoMgr1<n>.png to the photo folder property, or to
	 * the first file-system root when that property is missing. The file is written only if the
	 * name is free, and only then is imageSaved set. File errors show the memory message, earlier
	 * failures show the image-problem message, and pngBytes is cleared in every case.
	 */
	private void saveToGallery(int[] pixels) {
		try {
			Enumeration en = FileSystemRegistry.listRoots();
			en.nextElement().toString();
			this.photoDir = System.getProperty("fileconn.dir.photos");
			this.photoName = "PhotoMgr1" + randomNumber(1, 100000);
			this.pngBytes = ImageEncoder.encode(AppState.imageWidth,
					AppState.imageHeight, pixels);
			try {
				if (this.photoDir == null || this.photoDir.equals("null")
						|| this.photoDir.equals("")) {
					en = FileSystemRegistry.listRoots();
					String root = (String) en.nextElement();
					this.photoDir = "file:///" + root;
				}
			} catch (Exception e) {
				this.statusMessage = "There is Memeory error";
				AppState.screenState = 20;
			}
			try {
				FileConnection fileCon = (FileConnection) Connector.open(
						this.photoDir + this.photoName + ".png",
						Connector.READ_WRITE);

				if (!fileCon.exists()) {
					fileCon.create();

					OutputStream os = fileCon.openOutputStream();
					os.write(this.pngBytes);
					os.flush();
					os.close();
					fileCon.close();
					this.imageSaved = true;
				}
			} catch (Exception e) {
				this.statusMessage = "There is Memeory error";
				AppState.screenState = 20;
			}
		} catch (Exception e) {
			this.statusMessage = "There is Some Problem with your image.Please try again";
			AppState.screenState = 20;
			return;
		} finally {
			this.pngBytes = null;
		}
	}

	/**
	 * Writes PhotoManager<n>.png to the same folder choice as saveToGallery. The bytes come from a
	 * fresh PNG of pixels when encode is true, or from cameraImageBytes otherwise. Unlike
	 * saveToGallery, it writes even if the file exists. A SecurityException is dropped silently
	 * and other errors are only logged; neither sets imageSaved. cameraImageBytes is cleared in
	 * every case.
	 */
	private void saveEditedImage(int[] pixels, boolean encode) {
		try {
			Enumeration en = FileSystemRegistry.listRoots();
			en.nextElement().toString();
			this.photoDir = System.getProperty("fileconn.dir.photos");
			this.photoName = "PhotoManager" + randomNumber(1, 10000);

			if (encode)
				this.cameraImageBytes = ImageEncoder.encode(AppState.imageWidth,
						AppState.imageHeight, pixels);

			if (this.photoDir == null || this.photoDir.equals("null")
					|| this.photoDir.equals("")) {
				en = FileSystemRegistry.listRoots();
				String root = (String) en.nextElement();
				this.photoDir = "file:///" + root;
			}

			FileConnection fileCon = (FileConnection) Connector.open(
					this.photoDir + this.photoName + ".png", Connector.READ_WRITE);

			if (!fileCon.exists())
				fileCon.create();

			OutputStream os = fileCon.openOutputStream();
			os.write(this.cameraImageBytes);
			os.flush();
			os.close();
			fileCon.close();

			this.imageSaved = true;
			return;
		} catch (SecurityException security) {
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			this.cameraImageBytes = null;
		}
	}
}
