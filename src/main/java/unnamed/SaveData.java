/*
 * Holds a titled list of page records and stores it in a named record store. saveTo and loadFrom
 * use the same layout: the title, a count, then each record's own data. Both remember the store
 * name, which clear later uses to delete the store along with each record's data and image stores.
 * toBytes writes a shorter form with only each record's key and index.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveData implements PageSource {
	/**
	 * Title that is written first by saveTo and read back first by loadFrom.
	 */
	String name;

	public PageRecord[] items;

	/**
	 * Store name from the last saveTo or loadFrom call; clear deletes this store, so one of those
	 * calls should come first.
	 */
	private String recordName;

	public SaveData(String title, PageRecord[] items) {
		this.name = title;
		this.items = items; }

	public SaveData() { }

	@Override
	public final String getTitle() {
		return name; }

	@Override
	public final int getCount() {
		return 2; }

	@Override
	public final Item[] getWidgets() {
		return items; }

	/**
	 * Deletes the data and image stores of every record, then this object's own store; the records
	 * stay in memory.
	 */
	public final void clear() {
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				PageRecord entry = items[i];
				
				RecordStoreUtil.deleteStores(entry.dataKey);
				RecordStoreUtil.deleteStores(entry.imageKey); }
		}

		RecordStoreUtil.deleteStores(recordName); }

	/**
	 * Writes the count, then each record's key and index; returns null if writing fails.
	 */
	public final byte[] toBytes() {
		byte[] bytes = null;

		ByteArrayOutputStream out = null;
		DataOutputStream stream = null;

		try {
			out = new ByteArrayOutputStream();
			stream = new DataOutputStream(out);

			stream.writeInt(items.length);

			for (int i = 0; i < items.length; i++) {
				stream.writeUTF(items[i].key);
				stream.writeInt(items[i].index); }

			stream.flush();
			bytes = out.toByteArray(); }
		catch (Exception e) {
			e.printStackTrace(); }
		finally {
			if (stream != null) {
				try {
					stream.close(); }
				catch (IOException e) {
					e.printStackTrace(); }
			}
			if (out != null) {
				try {
					out.close(); }
				catch (IOException e) {
					e.printStackTrace(); }
			}
		}

		return bytes;
	}

	public final boolean saveTo(String name) {
		boolean result = false;

		ByteArrayOutputStream out = null;
		DataOutputStream stream = null;
		int i;

		// The name is kept even when the write below fails.
		recordName = name;

		try {
			out = new ByteArrayOutputStream();
			stream = new DataOutputStream(out);

			stream.writeUTF(this.name);

			stream.writeInt(items.length);

			for (i = 0; i < items.length; i++) {
				items[i].write(stream); }

			stream.flush();
			
			byte[] bytes = out.toByteArray();
			RecordStoreUtil.writeBytes(bytes, recordName);

			result = true; }
		catch (Exception e) {
			e.printStackTrace(); }
		finally {
			if (stream != null) {
				try {
					stream.close(); }
				catch (IOException e) {
					e.printStackTrace(); }
			}
			
			if (out != null) {
				try {
					out.close(); }
				catch (IOException e) {
					e.printStackTrace(); }
			}
		}

		return result;
	}

	public final boolean loadFrom(String name) {
		boolean result = false;
		recordName = name;

		byte[] bytes;
		if ((bytes = RecordStoreUtil.readBytes(recordName)) != null) {
			ByteArrayInputStream in = null;
			DataInputStream stream = null;
			int i;

			try {
				in = new ByteArrayInputStream(bytes);
				stream = new DataInputStream(in);

				this.name = stream.readUTF();
				
				// The array size comes from the stored count; records read before an error stay in
				// the array, and the method returns false.
				items = new PageRecord[stream.readInt()];
				
				for (i = 0; i < items.length; i++) {
					items[i] = new PageRecord();
					items[i].read(stream); }

				result = true; }
			catch (Exception e) {
				e.printStackTrace(); }
			finally {
				if (stream != null) {
					try {
						stream.close(); }
					catch (IOException e) { }
				}
				
				if (in != null) {
					try {
						in.close(); }
					catch (IOException e) { }
				}
			}
		}

		return result;
	}

	/**
	 * Checks records in order: a record that fails loadState is rewritten with saveState(false),
	 * and the first record that fails both ends the loop and gives false. Null items give true.
	 */
	public final boolean isValid() {
		boolean result = true;

		if (items != null) {
			for (int i = 0; i < items.length && result; i++) {
				PageRecord record = items[i];

				result = record.loadState();
				
				if (!result) {
					result = record.saveState(false); }
			}
		}

		return result;
	}
}
