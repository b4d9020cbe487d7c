/*
 * Builds a PNG byte array from ARGB pixels: the signature, an 8-bit RGBA IHDR chunk, one IDAT
 * chunk and an empty IEND chunk. encode lays out the rows. zlibStored wraps them in a zlib stream
 * of uncompressed deflate blocks with an Adler-32 trailer. writeChunk frames each chunk with its
 * length and a CRC-32 from crc, whose table is built on first use and then kept in a static field.
 */
package TorleNia;

import java.io.ByteArrayOutputStream;

// PNG encoder for ARGB pixels; CLDC has no zip, so the image data goes in stored deflate blocks
public final class ImageEncoder {

	private static int[] crcTable;

	public static byte[] encode(int width, int height, int[] argb) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 }, 0, 8);

		byte[] header = new byte[13];
		putInt(header, 0, width);
		putInt(header, 4, height);
		header[8] = 8; // bit depth
		header[9] = 6; // RGBA
		writeChunk(png, "IHDR", header);

		// each row: filter type 0, then RGBA bytes
		int rowLength = width * 4 + 1;
		// Each row is one filter byte, left at the array's zero, followed by width*4 RGBA bytes;
		// for example, width 240 gives 961-byte rows.
		byte[] raw = new byte[rowLength * height];
		for (int y = 0; y < height; y++) {
			int p = y * rowLength + 1;
			for (int x = 0; x < width; x++) {
				int pixel = argb[y * width + x];
				raw[p++] = (byte) (pixel >> 16);
				raw[p++] = (byte) (pixel >> 8);
				raw[p++] = (byte) pixel;
				// PNG puts alpha last, so the top ARGB byte goes after blue.
				raw[p++] = (byte) (pixel >>> 24);
			}
		}
		writeChunk(png, "IDAT", zlibStored(raw));
		writeChunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static byte[] zlibStored(byte[] data) {
		// A stored block holds at most 65535 bytes, so the count rounds up: 172980 bytes (240x180)
		// need 3 blocks. Empty data still gets one final empty block. Each block adds 5 header
		// bytes, the stream adds 2 header bytes and 4 Adler bytes.
		int blocks = Math.max(1, (data.length + 65534) / 65535);
		byte[] out = new byte[2 + data.length + blocks * 5 + 4];
		out[0] = 0x78;
		out[1] = 0x01;
		int o = 2;
		int pos = 0;
		for (int b = 0; b < blocks; b++) {
			int len = Math.min(65535, data.length - pos);
			out[o++] = (byte) (b == blocks - 1 ? 1 : 0);
			out[o++] = (byte) len;
			out[o++] = (byte) (len >> 8);
			out[o++] = (byte) ~len;
			out[o++] = (byte) (~len >> 8);
			System.arraycopy(data, pos, out, o, len);
			o += len;
			pos += len;
		}
		// Adler-32 over the uncompressed data, modulo 65521, with the high sum in the top 16 bits.
		int a = 1;
		int s = 0;
		for (int i = 0; i < data.length; i++) {
			a = (a + (data[i] & 0xff)) % 65521;
			s = (s + a) % 65521;
		}
		putInt(out, o, (s << 16) | a);
		return out;
	}

	private static void writeChunk(ByteArrayOutputStream png, String type,
			byte[] data) {
		byte[] chunk = new byte[data.length + 12];
		putInt(chunk, 0, data.length);
		for (int i = 0; i < 4; i++) {
			chunk[4 + i] = (byte) type.charAt(i);
		}
		System.arraycopy(data, 0, chunk, 8, data.length);
		// The CRC covers the type and data bytes but not the length field.
		putInt(chunk, 8 + data.length, crc(chunk, 4, data.length + 4));
		png.write(chunk, 0, chunk.length);
	}

	private static int crc(byte[] buf, int off, int len) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
				}
				crcTable[n] = c;
			}
		}
		int c = 0xffffffff;
		for (int i = off; i < off + len; i++) {
			c = crcTable[(c ^ buf[i]) & 0xff] ^ (c >>> 8);
		}
		return ~c;
	}

	private static void putInt(byte[] buf, int off, int value) {
		buf[off] = (byte) (value >>> 24);
		buf[off + 1] = (byte) (value >>> 16);
		buf[off + 2] = (byte) (value >>> 8);
		buf[off + 3] = (byte) value;
	}
}
