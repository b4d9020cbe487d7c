// Stand-in for the servers the MIDlet talks to, doing their work in memory: the app's own
// backend (the fbmanager pages), the Graph API calls the code makes, a plain stand-in for
// Facebook's sign-in page, and the feedback scoreboard. One server answers for every host name;
// the hosts file beside this file points those names at this machine. Its data is a folder:
//   user.txt     "id name" of the Facebook user who signs in
//   friends.txt  "id name", one friend a line
//   albums/NAME  one folder an album, its image files the photos (no image: an empty album)
// Start: java -cp target/classes:CLASSPATH standin.StandinServer DATA_DIR  (ports 80 and 443)
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

/**
 * Serves in-memory imitations of an app backend's fbmanager pages, a few Graph API calls, a
 * one-button sign-in page and a feedback endpoint, over plain HTTP and over HTTPS, from a data
 * folder that the constructor reads once. Every request goes through handle, which parses the
 * query string, answers 403 when a token comes over plain HTTP, and runs route under the server's
 * lock, so only one request at a time changes the shared maps and lists. Many pages answer in
 * "key:value#" text; the Graph paths answer in JSON and need the one token made at startup. A
 * Graph photo upload sets albumsChanged, which update1.php reports until update_new.php clears it.
 */
public class StandinServer {

	public static class Album {
		public String id, name, type;
		public List<String> photos = new ArrayList<String>();
	}

	public final String userId, userName;
	public final String token = "EAAB" + Long.toHexString(new Random().nextLong());
	public final List<String[]> friends = new ArrayList<String[]>();
	public final List<Album> albums = new ArrayList<Album>();
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	public final Set<String> signedIn = new HashSet<String>();
	public boolean albumsChanged;
	public final Map<String, List<String>> likes = new HashMap<String, List<String>>();
	public final Map<String, List<String[]>> comments = new HashMap<String, List<String[]>>();
	public final Map<String, List<String[]>> tags = new HashMap<String, List<String[]>>();
	public final List<String[]> shares = new ArrayList<String[]>();
	public final List<String[]> feedback = new ArrayList<String[]>();
	private final byte[] avatar;
	private int nextId = 2001;
	private HttpServer http;
	private HttpsServer https;

	public StandinServer(File data) throws Exception {
		String[] user = readLines(new File(data, "user.txt")).get(0).split(" ", 2);
		userId = user[0];
		userName = user[1];
		for (String line : readLines(new File(data, "friends.txt"))) {
			friends.add(line.split(" ", 2));
		}
		File[] folders = new File(data, "albums").listFiles();
		Arrays.sort(folders);
		for (File folder : folders) {
			Album album = addAlbum(folder.getName(), "normal");
			File[] files = folder.listFiles();
			Arrays.sort(files);
			for (File file : files) {
				if (file.getName().matches("(?i).*\\.(png|jpe?g|gif)")) {
					addPhoto(album, Files.readAllBytes(file.toPath()));
				}
			}
		}
		// Every /avatar/ID request gets this same blank 50 by 50 PNG, while the real Graph API
		// gives each user their own profile picture.
		BufferedImage blank = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(blank, "png", png);
		avatar = png.toByteArray();
	}

	private Album addAlbum(String name, String type) {
		Album album = new Album();
		album.id = "100" + (albums.size() + 1);
		album.name = name;
		album.type = type;
		albums.add(album);
		return album;
	}

	private String addPhoto(Album album, byte[] bytes) {
		String id = "" + nextId++;
		images.put(id, bytes);
		album.photos.add(id);
		return id;
	}

	public void start(int httpPort, int httpsPort, File keyStore) throws Exception {
		http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(keyStore), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this::handle);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	private void handle(HttpExchange ex) {
		try {
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> q = new HashMap<String, String>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			// an access token is taken over https only
			Object[] reply = { 403, "text/plain", "access token over plain http" };
			if (ex instanceof HttpsExchange || !q.containsKey("token") && !q.containsKey("access_token")) {
				synchronized (this) {
					reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), q,
							ex.getRequestHeaders().getFirst("Content-Type"), body);
				}
			}
			byte[] bytes = reply[2] instanceof byte[] ? (byte[]) reply[2] : reply[2].toString().getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", (String) reply[1]);
			ex.sendResponseHeaders((Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private Object[] route(String method, String path, Map<String, String> q, String type, byte[] body)
			throws Exception {
		String uid = q.get("uid");
		boolean in = signedIn.contains(uid);
		if (path.startsWith("/photos/") && images.containsKey(path.substring(8))) {
			return new Object[] { 200, "image/png", images.get(path.substring(8)) };
		}
		if (path.startsWith("/avatar/")) {
			return new Object[] { 200, "image/png", avatar };
		}
		if (path.equals("/scorecenter2/index.php")) {
			feedback.add(new String[] { q.get("gamename"), q.get("player"), q.get("msg"), q.get("email"), q.get("data") });
			return text("feedback saved");
		}
		if (path.startsWith("/fbmanager/")) {
			String page = path.substring(11);
			if (page.equals("login.php")) {
				if ("1".equals(q.get("signin"))) {
					signedIn.add(uid);
					// One button signs in the fixed user from user.txt with no password, unlike
					// Facebook's sign-in, which asks for credentials.
					return html("You are signed in as " + userName + ". Go back to the app.");
				}
				return html("<form action=\"login.php\"><input type=\"hidden\" name=\"uid\" value=\"" + uid
						+ "\"><button name=\"signin\" value=\"1\">Sign in as " + userName + "</button></form>");
			}
			if (page.equals("camera.php")) {
				return text(in ? "login:1#fb_user_id:" + userId + "#fb_user_token:" + token + "#" : "login:0#");
			}
			if (page.equals("response.php")) {
				if (!in) {
					return text("login:0#");
				}
				StringBuilder s = new StringBuilder("login:1#length:" + albums.size() + "#id:" + userId
						+ "#name:" + userName + "#token:" + token + "#");
				for (int i = 0; i < albums.size(); i++) {
					Album a = albums.get(i);
					s.append("album_id" + i + ":" + a.id + "#album_name" + i + ":" + a.name + "#album_image_count" + i
							+ ":" + a.photos.size() + "#album_cover_id" + i + ":"
							+ (a.photos.isEmpty() ? "zero" : a.photos.get(0)) + "#album_type" + i + ":" + a.type + "#");
				}
				return text(s);
			}
			if (page.equals("update1.php")) {
				return text("update:" + (albumsChanged ? 1 : 0) + "#");
			}
			if (page.equals("update_new.php")) {
				albumsChanged = false;
				return html("Your albums are up to date.");
			}
			if (page.equals("search.php")) {
				StringBuilder s = new StringBuilder();
				int k = 0;
				for (String[] f : friends) {
					if (in && f[1].toLowerCase().contains(q.get("keyword").toLowerCase())) {
						s.append("frd_id" + k + ":" + f[0] + "#frd_name" + k + ":" + f[1] + "#");
						k++;
					}
				}
				return text("login:" + (in ? 1 : 0) + "#length:" + k + "#" + s);
			}
			if (page.equals("jsonres.php")) {
				if (!token.equals(q.get("token"))) {
					return new Object[] { 400, "text/plain", "bad token" };
				}
				List<String> liked = listOf(likes, q.get("photo_id"));
				List<String[]> said = listOf(comments, q.get("photo_id"));
				StringBuilder s = new StringBuilder("like_length:" + liked.size() + "#");
				for (int j = 0; j < liked.size(); j++) {
					s.append("like_name" + j + ":" + nameOf(liked.get(j)) + "#like_id" + j + ":" + liked.get(j) + "#");
				}
				s.append("comment_length:" + said.size() + "#");
				for (int k = 0; k < said.size(); k++) {
					s.append("comment_msg" + k + ":" + said.get(k)[1] + "#comment_id" + k + ":" + said.get(k)[0]
							+ "#comment_name" + k + ":" + nameOf(said.get(k)[0]) + "#");
				}
				return text(s);
			}
			if (page.equals("genpic.php")) {
				shares.add(new String[] { q.get("pic_url"), q.get("fb_id") });
				return html("Shared with " + nameOf(q.get("fb_id")) + ": <img src=\"" + q.get("pic_url") + "\">");
			}
			return new Object[] { 404, "text/plain", "no such page" };
		}
		// the Graph API: /ID, /ID/photos, /ID/likes, /ID/comments, /ID/tags
		if (!token.equals(q.get("access_token"))) {
			// The error body here carries only a message, while the real Graph API also sends
			// fields such as type and code.
			return new Object[] { 400, "application/json", "{\"error\":{\"message\":\"Invalid OAuth access token.\"}}" };
		}
		String[] parts = path.substring(1).split("/");
		String id = parts[0];
		String edge = parts.length > 1 ? parts[1].toLowerCase() : "";
		if (edge.equals("") && images.containsKey(id)) {
			// A photo here has only id and picture, fewer fields than a real Graph API photo
			// object.
			return json(new JSONObject().put("id", id).put("picture", "http://photoapp.example/photos/" + id));
		}
		if (edge.equals("") && nameOf(id) != null) {
			return json(new JSONObject().put("id", id).put("picture",
					new JSONObject().put("data", new JSONObject().put("url", "http://photoapp.example/avatar/" + id))));
		}
		if (edge.equals("photos") && method.equals("GET")) {
			for (Album a : albums) {
				if (a.id.equals(id)) {
					JSONArray data = new JSONArray();
					for (String p : a.photos) {
						data.put(new JSONObject().put("source", "http://photoapp.example/photos/" + p).put("id", p));
					}
					return json(new JSONObject().put("data", data));
				}
			}
		}
		if (edge.equals("photos") && method.equals("POST") && id.equals(userId)) {
			byte[] photo = filePart(type, body);
			if (photo == null) {
				return new Object[] { 400, "application/json", "{\"error\":{\"message\":\"No file\"}}" };
			}
			Album uploads = null;
			for (Album a : albums) {
				if (a.type.equals("mobile")) {
					uploads = a;
				}
			}
			String photoId = addPhoto(uploads != null ? uploads : addAlbum("Mobile Uploads", "mobile"), photo);
			albumsChanged = true;
			return json(new JSONObject().put("id", photoId));
		}
		if (method.equals("POST") && images.containsKey(id)) {
			if (edge.equals("likes")) {
				listOf(likes, id).add(userId);
				return json(true);
			}
			if (edge.equals("comments") && q.containsKey("message")) {
				listOf(comments, id).add(new String[] { userId, q.get("message") });
				return json(new JSONObject().put("id", id + "_" + comments.get(id).size()));
			}
			if (edge.equals("tags") && nameOf(q.get("to")) != null) {
				listOf(tags, id).add(new String[] { q.get("to"), q.get("x"), q.get("y") });
				return json(true);
			}
		}
		return new Object[] { 404, "application/json", "{\"error\":{\"message\":\"Unsupported request\"}}" };
	}

	public String nameOf(String id) {
		if (userId.equals(id)) {
			return userName;
		}
		for (String[] f : friends) {
			if (f[0].equals(id)) {
				return f[1];
			}
		}
		return null;
	}

	public static <T> List<T> listOf(Map<String, List<T>> map, String key) {
		if (!map.containsKey(key)) {
			map.put(key, new ArrayList<T>());
		}
		return map.get(key);
	}

	// the bytes of the multipart/form-data part that carries a file
	private static byte[] filePart(String type, byte[] body) throws Exception {
		if (type == null || !type.contains("boundary=")) {
			return null;
		}
		String latin = new String(body, "ISO-8859-1");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		int file = latin.indexOf("filename=");
		if (file < 0) {
			return null;
		}
		int start = latin.indexOf("\r\n\r\n", file) + 4;
		int end = latin.indexOf("\r\n" + boundary, start);
		return Arrays.copyOfRange(body, start, end);
	}

	private static Object[] text(Object s) {
		return new Object[] { 200, "text/plain", s };
	}

	private static Object[] html(String s) {
		return new Object[] { 200, "text/html", "<html><body>" + s + "</body></html>" };
	}

	private static Object[] json(Object o) {
		return new Object[] { 200, "application/json", o };
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static List<String> readLines(File file) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(file.toPath())) {
			if (line.trim().length() > 0) {
				lines.add(line.trim());
			}
		}
		return lines;
	}

	public static void main(String[] args) throws Exception {
		File data = new File(args.length > 0 ? args[0] : "stubs/data");
		StandinServer server = new StandinServer(data);
		server.start(80, 443, new File("stubs/server/graph.p12"));
		System.out.println("Stand-in server for " + server.userName + " on ports 80 and 443, data " + data);
	}
}
