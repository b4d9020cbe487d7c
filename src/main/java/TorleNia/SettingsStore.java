/*
 * Keeps four text settings in one RMS record store, opening and closing it on every call. The
 * constructor pads the store with "null" records until four exist; read and setValue map index 0
 * to 3 onto record ids 1 to 4, and a failing read also gives "null".
 */
package TorleNia;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// The record store: record 0 the Facebook user id, 1 the token, 3 the app's own id
public final class SettingsStore {

	private static final String STORE_NAME = "PhotoManager";
	private static final int RECORDS = 4;

	public SettingsStore() {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			while (rs.getNumRecords() < RECORDS) {
				rs.addRecord("null".getBytes(), 0, 4);
			}
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public static String read(int index) {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			// RMS record ids start at 1, hence index + 1.
			byte[] data = rs.getRecord(index + 1);
			rs.closeRecordStore();
			return data == null ? "" : new String(data);
		} catch (RecordStoreException e) {
			return "null";
		}
	}

	public static void setValue(int index, String value) {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			byte[] data = String.valueOf(value).getBytes();
			rs.setRecord(index + 1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
