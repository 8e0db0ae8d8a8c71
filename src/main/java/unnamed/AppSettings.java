/*
 * Persists small user settings as one byte record per key through RecordStoreUtil, and serves
 * read-only configuration lines loaded from a resource. Each typed setter serializes its value
 * with DataOutputStream, and each getter decodes it with DataInputStream, falling back to a
 * default when no record exists. The configuration getters work only after loadRecords has filled
 * the shared records array; before that they throw RuntimeException, except getRecordCount, which
 * returns 4. Registration skipping and upgrade checks combine several keys into small counters and
 * timers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class AppSettings {
	private AppSettings() {
	}

	private static String clientIdKey = "clientid";
	private static String hasRegisteredKey = "hasRegistered";
	private static String hasSkippedRegisteredKey = "hasSkippedRegistered";
	private static String skipCountKey = "skipCount";
	private static String ageKey = "age";
	private static String genderKey = "gender";
	private static String stationKey = "station";
	private static String networkPromptKey = "networkPrompt";
	private static String helpPromptKey = "helpPrompt";
	private static String upgradeCheckKey = "upgradeCheck";
	private static String upgradeLastCheckedAtKey = "upgradeLastCheckedAt";
	private static String bouncyMapKey = "bouncyMap";
	/**
	 * Used by shouldCheckUpgrade: a last check 100 days old gives 8,640,000,000 ms, which exceeds
	 * this, so the method returns true.
	 */
	private static long cacheExpiryMillis = 7776000000L; // 90 days
	private static String lastSearchKey = "lastSearch";
	private static String foundStationKey = "foundStation";
	/**
	 * Count that getRecordCount returns when the count line is missing or is not an integer.
	 */
	private static int fallbackValue = 4;
	public static String storeFileName = "/s.dat";
	/**
	 * Lines from the last loadRecords call; empty until then, so the indexed getters throw before
	 * loading.
	 */
	private static String[] records = new String[0];
	private static int countIndex = 0;
	private static int downloadUrlIndex = 1;
	private static int lineStatusUrlIndex = 2;
	private static int lineDetailUrlIndex = 3;
	private static int helpUrlIndex = 4;
	private static int stationInfoUrlIndex = 7;
	private static int eighthFieldIndex = 8;
	private static int ninthFieldIndex = 9;
	private static int eleventhFieldIndex = 11;

	/**
	 * The first call finds no record, stores the current time as the id and returns it; later
	 * calls return that stored time.
	 */
	public static long getClientId() {
		long value = readLong(clientIdKey, -1);
		if (-1 == value) {
			value = System.currentTimeMillis();
			storeLong(value, clientIdKey);
		}
		return value;
	}

	public static boolean isRegistered() {
		return readBoolean(hasRegisteredKey, false);
	}

	public static void markRegistered(boolean value) {
		storeBoolean(true, hasRegisteredKey);
	}

	/**
	 * When value is true, a skip counter starts at 2 on the first skip and counts down to 0, where
	 * it stays: three true calls go -1 → 2 → 1 → 0, after which isSkipExhausted is true. A false
	 * value only updates the flag.
	 */
	public static void setSkippedRegistered(boolean value) {
		storeBoolean(value, hasSkippedRegisteredKey);
		if (value) {
			int count = readInt(skipCountKey, -1);
			boolean storeCount = false;
			if (-1 == count) {
				count = 2;
				storeCount = true;
			} else if (0 < count) {
				count--;
				storeCount = true;
			}
			if (storeCount) {
				storeInt(count, skipCountKey);
			}
		}
	}

	public static boolean isSkippedRegistered() {
		return readBoolean(hasSkippedRegisteredKey, false);
	}

	/**
	 * An unset counter reads as -1, so this stays false until the counter has reached exactly 0.
	 */
	public static boolean isSkipExhausted() {
		int count = readInt(skipCountKey, -1);
		if (0 == count) {
			return true;
		}
		return false;
	}

	/**
	 * Writes two big-endian shorts (4 bytes); an exception from a too-short or null array is
	 * swallowed, leaving fewer bytes in the record.
	 */
	public static void saveLastSearch(short[] values) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(values[0]);
		} catch (Exception ex) {
		}
		try {
			dos.writeShort(values[1]);
		} catch (Exception ex) {
		}
		byte[] bytes = baos.toByteArray();
		RecordStoreUtil.writeBytes(bytes, lastSearchKey);
	}

	/**
	 * Returns null when nothing is stored; a record shorter than 4 bytes leaves the unread entries
	 * at 0.
	 */
	public static short[] loadLastSearch() {
		short[] values = new short[2];
		byte[] bytes = RecordStoreUtil.readBytes(lastSearchKey);
		if (null == bytes) {
			return null;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bais);
		try {
			values[0] = dis.readShort();
			values[1] = dis.readShort();
		} catch (Exception ex) {
		}
		return values;
	}

	public static void setAge(int age) {
		storeInt(age, ageKey);
	}

	public static int getAge() {
		return readInt(ageKey, -1);
	}

	public static void setGender(int gender) {
		storeInt(gender, genderKey);
	}

	public static int getGender() {
		return readInt(genderKey, -1);
	}

	public static void setStation(int station) {
		storeInt(station, stationKey);
	}

	public static int getStation() {
		return readInt(stationKey, TransitData.getDefaultStation());
	}

	public static void setNetworkPrompt(boolean value) {
		storeBoolean(value, networkPromptKey);
	}

	public static boolean isNetworkPrompt() {
		return readBoolean(networkPromptKey, true);
	}

	public static void setHelpPrompt(boolean value) {
		storeBoolean(value, helpPromptKey);
	}

	public static boolean isHelpPrompt() {
		return readBoolean(helpPromptKey, true);
	}

	public static void setUpgradeCheck(boolean value) {
		storeBoolean(value, upgradeCheckKey);
	}

	public static boolean isUpgradeCheck() {
		return readBoolean(upgradeCheckKey, true);
	}

	/**
	 * With the upgradeCheck flag true (also its default), this returns true. Otherwise a stored
	 * time of 0 is replaced by the current time and false is returned; later calls return true
	 * only once more than cacheExpiryMillis has passed since that time.
	 */
	public static boolean shouldCheckUpgrade() {
		boolean result = readBoolean(upgradeCheckKey, true);
		if (result) {
			return true;
		}
		long now = System.currentTimeMillis();
		long lastCheckedAt = readLong(upgradeLastCheckedAtKey, 0);
		// The difference equals now only when lastCheckedAt is 0, which is also the value read
		// when no time is stored.
		if (now - lastCheckedAt == now) {
			storeLong(now, upgradeLastCheckedAtKey);
			return false;
		}
		return (now - lastCheckedAt > cacheExpiryMillis);
	}

	/**
	 * Replaces records with the resource's lines even on failure, so a null or empty result
	 * returns false and leaves the getters throwing.
	 */
	public static boolean loadRecords(String locator) {
		records = ResourceUtil.readResourceLines(locator);
		if (null == records || 0 >= records.length) {
			return false;
		}
		return true;
	}

	/**
	 * Any failure in reading or parsing index 0 keeps fallbackValue, so the result is 4 before
	 * loadRecords or for a non-numeric line.
	 */
	public static int getRecordCount() {
		int count = fallbackValue;
		String countString;
		try {
			countString = getRecord(countIndex);
			count = Integer.parseInt(countString);
		} catch (Exception ex) {
		}
		return count;
	}

	/**
	 * Each URL getter turns any lookup failure, such as an index past the loaded lines, into a
	 * RuntimeException without a message.
	 */
	public static String getDownloadUrl() {
		String result;
		try {
			result = getRecord(downloadUrlIndex);
		} catch (Exception ex) {
			throw new RuntimeException();
		}
		return result;
	}

	public static String getLineStatusUrl() {
		String result;
		try {
			result = getRecord(lineStatusUrlIndex);
		} catch (Exception ex) {
			throw new RuntimeException();
		}
		return result;
	}

	public static String getEleventhField() {
		String result;
		try {
			result = getRecord(eleventhFieldIndex);
		} catch (Exception ex) {
			throw new RuntimeException();
		}
		return result;
	}

	public static String getLineDetailUrl() {
		String result;
		try {
			result = getRecord(lineDetailUrlIndex);
		} catch (Exception ex) {
			throw new RuntimeException();
		}
		return result;
	}

	public static String getHelpUrl() {
		String result;
		try {
			result = getRecord(helpUrlIndex);
		} catch (Exception ex) {
			throw new RuntimeException();
		}
		return result;
	}

	public static String getStationInfoUrl() {
		String result;
		try {
			result = getRecord(stationInfoUrlIndex);
		} catch (Exception ex) {
			throw new RuntimeException();
		}
		return result;
	}

	/**
	 * Only the exact, case-sensitive text true counts; a null value gives false.
	 */
	public static boolean isEighthFieldTrue() {
		boolean result = false;
		String value;
		try {
			value = getRecord(eighthFieldIndex);
			if (null != value) {
				result = value.equals("true");
			}
			return result;
		} catch (Exception ex) {
			throw new RuntimeException();
		}
	}

	/**
	 * Splits the field on commas, trims each entry and adds a leading / where it is missing: " a,
	 * /b " yields {"/a", "/b"}. A null or blank field yields an empty array.
	 */
	public static String[] getNinthFieldList(boolean dummy) {
		String[] result = new String[0];
		String value;
		try {
			value = getRecord(ninthFieldIndex);
			if (null != value) {
				value = value.trim();
				if (0 != value.length()) {
					Tokenizer st = new Tokenizer(value.toCharArray(), ",");
					StringBuffer buffer = new StringBuffer();
					Vector vector = new Vector();
					String directory = null;
					while (st.hasMoreTokens()) {
						directory = st.nextToken().trim();
						if (!directory.startsWith("/")) {
							buffer.setLength(0);
							buffer.append("/");
							buffer.append(directory);
							directory = buffer.toString();
						}
						vector.addElement(directory);
					}
					result = new String[vector.size()];
					vector.copyInto(result);
				}
			}
			return result;
		} catch (Exception ex) {
			throw new RuntimeException();
		}
	}

	public static void setUpgradeLastCheckedAt(long now) {
		storeLong(now, upgradeLastCheckedAtKey);
	}

	public static boolean isBouncyMap() {
		return readBoolean(bouncyMapKey, true);
	}

	public static void setBouncyMap(boolean value) {
		storeBoolean(value, bouncyMapKey);
	}

	public static void setFoundStation(int station) {
		storeInt(station, foundStationKey);
	}

	public static int getFoundStation() {
		return readInt(foundStationKey, -1);
	}

	/**
	 * A boolean takes one byte, an int four and a long eight; each is written big-endian as the
	 * whole record for its key.
	 */
	private static void storeBoolean(boolean value, String key) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeBoolean(value);
		} catch (Exception ex) {
		}
		byte[] bytes = baos.toByteArray();
		RecordStoreUtil.writeBytes(bytes, key);
	}

	/**
	 * A present record that cannot be decoded keeps the default.
	 */
	private static boolean readBoolean(String key, boolean defaultValue) {
		boolean value = defaultValue;
		byte[] bytes;
		if ((bytes = RecordStoreUtil.readBytes(key)) != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				DataInputStream dis = new DataInputStream(bais);
				value = dis.readBoolean();
			} catch (Exception ex) {
			}
		}
		return value;
	}

	private static void storeLong(long value, String key) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeLong(value);
		} catch (Exception ex) {
		}
		byte[] bytes = baos.toByteArray();
		RecordStoreUtil.writeBytes(bytes, key);
	}

	/**
	 * A present record that cannot be decoded as a long yields -1, whatever the default.
	 */
	private static long readLong(String key, long defaultValue) {
		long value = defaultValue;
		byte[] bytes;
		if ((bytes = RecordStoreUtil.readBytes(key)) != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bais);
			value = -1;
			try {
				value = dis.readLong();
			} catch (Exception ex) {
			}
		}
		return value;
	}

	private static void storeInt(int value, String key) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(value);
		} catch (Exception ex) {
		}
		byte[] bytes = baos.toByteArray();
		RecordStoreUtil.writeBytes(bytes, key);
	}

	/**
	 * As in readLong, a present but undecodable record gives -1.
	 */
	private static int readInt(String key, int defaultValue) {
		int value = defaultValue;
		byte[] bytes;
		if ((bytes = RecordStoreUtil.readBytes(key)) != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bais);
			value = -1;
			try {
				value = dis.readInt();
			} catch (Exception ex) {
			}
		}
		return value;
	}

	/**
	 * Fails with an exception when offset is past the loaded lines or records is null; the public
	 * getters catch it.
	 */
	private static String getRecord(int offset) {
		String record = records[offset];
		String value = ResourceUtil.valueAfterColon(record);
		return value;
	}
}
