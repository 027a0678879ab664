package de.ixmevo.misc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Record stores by number, each holding one record. */
public class Store {
	/** A buffer to write the store's new content into. */
	public ByteArrayOutputStream openStore(byte id) {
		// A new, empty buffer on every call; the store changes only when its bytes are passed to
		// saveStore.
		return new ByteArrayOutputStream();
	}

	public void saveStore(byte[] data, byte id) throws RecordStoreException {
		// true creates the store when it does not exist yet.
		RecordStore rs = RecordStore.openRecordStore("store" + id, true);
		// Each store keeps a single record, id 1: the first save adds it and later saves overwrite
		// it.
		if (rs.getNumRecords() == 0)
			rs.addRecord(data, 0, data.length);
		else
			rs.setRecord(1, data, 0, data.length);
		rs.closeRecordStore();
	}

	public void clearStore(byte id) throws RecordStoreException {
		// RecordStore throws when no such store exists; that reaches the caller.
		RecordStore.deleteRecordStore("store" + id);
	}

	/** The store's content, or null when it has none. */
	public static DataInputStream read(byte id) {
		try {
			// false: a missing store throws rather than being created. That exception, like a
			// store without record 1, ends in null below.
			RecordStore rs = RecordStore.openRecordStore("store" + id, false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return new DataInputStream(new ByteArrayInputStream(data));
		} catch (RecordStoreException e) {
			return null;
		}
	}
}
