/*
 * Builds the whole multipart/form-data body in memory in the constructor and sends it in one
 * write. The body has one text part per params entry, in Hashtable enumeration order, followed by
 * one file part. On HTTP 200, send reads and drops the response, then sets shared state to show
 * the posted dialog on the editor screen the upload came from. Any other code throws IOException
 * and leaves that state untouched.
 */
package TorleNia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// Posts the params and one file as multipart/form-data and reads the answer
public final class MultipartUploader {

	private static final String BOUNDARY = "----PhotoManagerBoundary7d91c2";

	private String url;
	private byte[] body;
	private boolean fromCamera;

	public MultipartUploader(String url, Hashtable params, String fieldName,
			String fileName, String mimeType, byte[] fileBytes,
			boolean fromCamera, PhotoManagerCanvas canvas) {
		this.url = url;
		this.fromCamera = fromCamera;
		StringBuffer head = new StringBuffer();
		for (Enumeration keys = params.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			// Each parameter becomes its own part; values are written with their toString text.
			head.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
					+ key + "\"\r\n\r\n" + params.get(key) + "\r\n");
		}
		head.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
				+ fieldName + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: " + mimeType + "\r\n\r\n");
		byte[] start = head.toString().getBytes();
		// The closing delimiter is the boundary followed by two dashes.
		byte[] end = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(start, 0, start.length);
		bos.write(fileBytes, 0, fileBytes.length);
		bos.write(end, 0, end.length);
		this.body = bos.toByteArray();
	}

	public void send() throws IOException {
		HttpConnection hc = (HttpConnection) Connector.open(url,
				Connector.READ_WRITE);
		try {
			hc.setRequestMethod(HttpConnection.POST);
			hc.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);
			// The body is already complete, so its exact length can be declared before writing.
			hc.setRequestProperty("Content-Length", "" + body.length);
			OutputStream os = hc.openOutputStream();
			os.write(body);
			os.close();
			if (hc.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException("Upload failed: " + hc.getResponseCode());
			}
			InputStream is = hc.openInputStream();
			while (is.read() != -1) {
			}
			is.close();
		} finally {
			hc.close();
		}
		// Reached only when nothing above threw; fromCamera picks the camera editor (25) over the
		// album photo editor (23).
		AppState.imagePosted = true;
		AppState.busy = false;
		AppState.screenState = fromCamera ? 25 : 23;
	}
}
