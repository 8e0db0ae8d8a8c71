/*
 * Each setting is written as the bytes of one DataOutputStream value under its key and read back
 * with a default when no record exists. Resource lines are parsed by slot index after loadRecords,
 * and the last fix lives only in static fields. The int and long readers return -1, not the
 * default, when a record exists but is too short; the boolean reader keeps the default in that
 * case.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Static accessors for settings kept in record stores (RecordStoreUtil) under string keys, each value encoded with
 * DataOutputStream. Also holds lines loaded from a resource, and a last position fix kept only in
 * memory.
 */
public final class UserSettings {

    // Record store keys
    private static String clientIdKey = "clientid";
    private static String hasRegisteredKey = "hasRegistered";
    private static String hasSkippedRegisteredKey = "hasSkippedRegistered";
    private static String skipCountKey = "skipCount";
    private static String ageKey = "age";
    private static String genderKey = "gender";
    private static String stationKey = "station";
    private static String languageKey = "language";
    private static String networkPromptKey = "networkPrompt";
    private static String helpPromptKey = "helpPrompt";
    private static String upgradeCheckKey = "upgradeCheck";
    private static String upgradeLastCheckedAtKey = "upgradeLastCheckedAt";
    private static String bouncyMapKey = "bouncyMap";
    /**
     * 24L makes the whole product long: 86,400,000 ms a day times 90 is 7,776,000,000, which would
     * not fit in an int.
     */
    private static long ninetyDaysMillis = 24L * 60 * 60 * 1000 * 90;
    private static String lastSearchKey = "lastSearch";
    private static String foundStationKey = "foundStation";
    private static String routeOptionKey = "routeOption";

    private UserSettings() {
    }

    public static long getClientId() {
        // The first call stores the current time as the id, and later calls return it; a record
        // too short to read also yields -1 and is replaced.
        long clientId = readLong(clientIdKey, -1);
        if (-1 == clientId) {
            clientId = System.currentTimeMillis();
            writeLong(clientId, clientIdKey);
        }
        return clientId;
    }

    public static boolean hasRegistered() {
        return readBoolean(hasRegisteredKey, false);
    }

    public static void setRegistered(boolean hasRegisteredVal) {
        writeBoolean(true, hasRegisteredKey);
    }

    /**
     * Trace of the skip counter: the first true call finds no record and writes 2, the next two
     * write 1 and 0, and later calls leave 0 in place, so hasNoSkips becomes true after the third
     * skip. A false value only stores the flag.
     */
    public static void setHasSkippedRegistered(boolean value) {
        writeBoolean(value, hasSkippedRegisteredKey);
        if (value) {
            int skipCount = readInt(skipCountKey, -1);
            boolean shouldWrite = true;
            if (-1 == skipCount) {
                skipCount = 2;
            } else if (0 < skipCount) {
                skipCount--;
            } else {
                shouldWrite = false;
            }

            if (shouldWrite) {
                writeInt(skipCount, skipCountKey);
            }
        }
    }

    public static boolean hasNoSkips() {
        // readInt gives -1 when there is no record, so only a stored 0 counts.
        return 0 == readInt(skipCountKey, -1);
    }

    /**
     * Stores the two values of the last search as shorts.
     *
     * @param search - the two values to store
     */
    public static void saveSearch(short[] search) {
        // The record is four bytes: two big-endian shorts.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeShort(search[0]);
        } catch (Exception e) {
        }
        try {
            dos.writeShort(search[1]);
        } catch (Exception e) {
        }
        RecordStoreUtil.writeBytes(baos.toByteArray(), lastSearchKey);
    }

    /**
     * Reads the two values of the last search.
     *
     * @return short[] with the two stored values; null if nothing was stored
     */
    public static short[] getSearch() {
        short[] result = new short[2];
        // A record shorter than four bytes leaves the unread entries at 0.
        byte[] val = RecordStoreUtil.readBytes(lastSearchKey);
        if (null == val) {
            return null;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(val);
        DataInputStream dis = new DataInputStream(bais);
        try {
            result[0] = dis.readShort();
            result[1] = dis.readShort();
        } catch (Exception e) {
            // values that could not be read stay 0
        }
        return result;
    }

    public static void setAge(int val) {
        writeInt(val, ageKey);
    }

    public static void setGender(int val) {
        writeInt(val, genderKey);
    }

    public static void setStation(int stationId) {
        writeInt(stationId, stationKey);
    }

    public static int getStation() {
        int defaultStation = -1;
        return readInt(stationKey, defaultStation);
    }

    public static void setLanguage(int val) {
        writeInt(val, UserSettings.languageKey);
    }

    public static int getLanguage() {
        return readInt(languageKey, -1);
    }

    public static void setNetworkPrompt(boolean val) {
        writeBoolean(val, networkPromptKey);
    }

    public static boolean getNetworkPrompt() {
        return readBoolean(networkPromptKey, true);
    }

    public static void setHelpPrompt(boolean val) {
        writeBoolean(val, helpPromptKey);
    }

    public static boolean getHelpPrompt() {
        return readBoolean(helpPromptKey, true);
    }

    public static void setUpgradeCheck(boolean val) {
        writeBoolean(val, upgradeCheckKey);
    }

    public static boolean getUpgradeCheck() {
        return readBoolean(upgradeCheckKey, true);
    }

    /*
    * Even with upgrade checks disabled, a check is due again once ninety days
    * have passed since the last recorded check.
    */
    public static boolean shouldCheckUpgrade() {
        boolean defaultValue = true;
        boolean result = readBoolean(UserSettings.upgradeCheckKey, defaultValue);
        if (true == result) {
            return true;
        }

        // false case, we check if the value hasn't been set
        long now = System.currentTimeMillis();
        long savedTime = readLong(upgradeLastCheckedAtKey, 0);
        // This equality holds only when savedTime is 0, readLong's default for a missing record,
        // so the first disabled check records the time and returns false.
        if (now - savedTime == now) {
            // we just sign that we checked
            writeLong(now, upgradeLastCheckedAtKey);
            return false;
        }

        // we check if we last checked some days ago.
        if (now - savedTime > ninetyDaysMillis) {
            return true;
        }

        // result is false here, so a check saved less than ninety days ago is not due.
        return result;
    }

    private static void writeBoolean(boolean val, String key) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeBoolean(val);
        } catch (Exception e) {
        }
        RecordStoreUtil.writeBytes(baos.toByteArray(), key);
    }

    private static boolean readBoolean(String key, boolean defaultValue) {
        // Missing and unreadable records both give defaultValue.
        boolean result = defaultValue;
        byte[] val = RecordStoreUtil.readBytes(key);

        if (null != val) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(val);
                DataInputStream dis = new DataInputStream(bais);
                result = dis.readBoolean();
            } catch (Exception e) {
            }
        }

        return result;
    }

    private static void writeLong(long val, String key) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(val);
        } catch (Exception e) {
        }
        RecordStoreUtil.writeBytes(baos.toByteArray(), key);
    }

    private static long readLong(String key, long defaultValue) {
        long result = defaultValue;
        byte[] val = RecordStoreUtil.readBytes(key);

        if (null != val) {
            ByteArrayInputStream bais = new ByteArrayInputStream(val);
            DataInputStream dis = new DataInputStream(bais);
            // Once a record exists, -1 replaces the default, so a record too short for a long
            // reads as -1.
            result = -1;
            try {
                result = dis.readLong();
            } catch (Exception e) {
            }
        }
        return result;
    }

    private static void writeInt(int val, String key) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(val);
        } catch (Exception e) {
        }
        RecordStoreUtil.writeBytes(baos.toByteArray(), key);
    }

    private static int readInt(String key, int defaultValue) {
        int result = defaultValue;
        byte[] val = RecordStoreUtil.readBytes(key);

        if (null != val) {
            ByteArrayInputStream bais = new ByteArrayInputStream(val);
            DataInputStream dis = new DataInputStream(bais);
            // As in readLong, an existing record too short for an int reads as -1, not as
            // defaultValue.
            result = -1;
            try {
                result = dis.readInt();
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static void setUpgradeLastCheckedAt(long now) {
        writeLong(now, upgradeLastCheckedAtKey);
    }

    // Line indices into the loaded resource lines
    private static int fallbackValue = 4;
    /**
     * Empty until loadRecords fills it, so slot reads before then throw, and the getters below
     * turn that into a RuntimeException, except getTileCount.
     */
    private static String[] cachedRecords = new String[0];
    public static String dataFilePath = "/s.dat";
    private static int tileCountSlot = 0;
    private static int downloadUrlSlot = 1;
    private static int lineStatusUrlSlot = 2;
    private static int lineDetailUrlSlot = 3;
    private static int helpUrlSlot = 4;
    private static int stationInfoUrlSlot = 7;
    private static int slotEight = 8;
    private static int advertsSlot = 10;
    private static int slotEleven = 11;
    private static int storeIdSlot = 12;
    private static int advertBaseUrlSlot = 13;

    public static boolean loadRecords(String path) {
        cachedRecords = ResourceUtil.readResourceLines(path);
        // Returns true only for a non-null array with at least one line; cachedRecords takes the
        // returned value either way.
        if (null != cachedRecords && 0 < cachedRecords.length) {
            return true;
        }
        return false;
    }

    public static int getTileCount() {
        int valueToRet = 0;
        try {
            valueToRet = Integer.parseInt(readSlot(tileCountSlot));
        } catch (Exception e) {
            // Any failure, from a missing line to a non-numeric value, gives 4.
            valueToRet = fallbackValue;
        }
        return valueToRet;
    }

    public static String getStoreId() {
        String valueToRet = null;
        try {
            valueToRet = readSlot(storeIdSlot);
        } catch (Exception ex) {
            // The cause is dropped, and the RuntimeException carries no message.
            throw new RuntimeException();
        }
        return valueToRet;
    }

    public static String getBaseUrl() {
        String valueToRet = null;
        try {
            valueToRet = readSlot(advertBaseUrlSlot);
        } catch (Exception ex) {
            throw new RuntimeException();
        }
        return valueToRet;
    }

    public static String getDownloadUrl() {
        String valueToRet = null;
        try {
            valueToRet = readSlot(downloadUrlSlot);
        } catch (Exception ex) {
            throw new RuntimeException();
        }
        return valueToRet;
    }

    public static String getLineStatusUrl() {
        String valueToRet = null;
        try {
            valueToRet = readSlot(lineStatusUrlSlot);
        } catch (Exception ex) {
            throw new RuntimeException();
        }
        return valueToRet;
    }

    public static String getSlotEleven() {
        String valueToRet = null;
        try {
            valueToRet = readSlot(slotEleven);
        } catch (Exception ex) {
            throw new RuntimeException();
        }
        return valueToRet;
    }

    public static String getLineDetailUrl() {
        String valueToRet = null;
        try {
            valueToRet = readSlot(lineDetailUrlSlot);
        } catch (Exception ex) {
            throw new RuntimeException();
        }
        return valueToRet;
    }

    public static String getHelpUrl() {
        String valueToRet = null;
        try {
            valueToRet = readSlot(helpUrlSlot);
        } catch (Exception ex) {
            throw new RuntimeException();
        }
        return valueToRet;
    }

    public static String getStationInfoUrl() {
        String valueToRet = null;
        try {
            valueToRet = readSlot(stationInfoUrlSlot);
        } catch (Exception ex) {
            throw new RuntimeException();
        }
        return valueToRet;
    }

    public static boolean getSlotEight() {
        boolean valueToRet = false;
        try {
            String slotVal = readSlot(slotEight);
            // Only the exact, case-sensitive string true gives true; a null value gives false.
            if (null != slotVal) {
                valueToRet = slotVal.equals("true");
            }
        } catch (Exception ex) {
            throw new RuntimeException();
        }

        return valueToRet;
    }

    public static boolean isAdvertsEnabled() {
        boolean valueToRet = false;
        try {
            String slotVal = readSlot(advertsSlot);
            if (null != slotVal) {
                valueToRet = slotVal.equals("true");
            }
        } catch (Exception ex) {
            throw new RuntimeException();
        }

        return valueToRet;
    }

    public static boolean getBouncyMap() {
        return readBoolean(bouncyMapKey, true);
    }

    public static void setBouncyMap(boolean value) {
        writeBoolean(value, bouncyMapKey);
    }

    public static void setFoundStation(int selectedId) {
        writeInt(selectedId, foundStationKey);
    }

    public static int getFoundStation() {
        return readInt(foundStationKey, -1);
    }

    private static String readSlot(int iRecordSlot) {
        // An index past the loaded lines throws ArrayIndexOutOfBoundsException, which the callers
        // convert.
        return ResourceUtil.valueAfterColon(cachedRecords[iRecordSlot]);
    }

    // last route strategy taken selected
    public static void setRouteOption(int routeOp) {
        writeInt(routeOp, routeOptionKey);
    }

    public static int getRouteOption() {
        return readInt(routeOptionKey, 0);
    }

    // Time Zone 
    public static void setTimeZone(int tz) {
        writeInt(tz, "timeZone");
    }

    public static int getTimeZone() {
        // The default is fetched from TransitNetwork on every call, even when a value is stored,
        // because the argument is evaluated before readInt runs.
        return readInt("timeZone", TransitNetwork.getInstance().getDefaultTimeZone());
    }

    // last fix
    private static double lastLatitude = 0;
    private static double lastLongitude = 0;
    /**
     * Long.MIN_VALUE keeps isLastFixFresh false until setLastFix runs; adding 600,000 to it does
     * not overflow.
     */
    private static long lastFixTime = Long.MIN_VALUE;
    private static long lastFixId = 0;
    private static String lastFixName = null;

    public static boolean isLastFixFresh() {
        // A fix taken at time t stays fresh until t plus 600,000 ms; at exactly that moment it
        // counts as stale.
        boolean valueToRet = true;
        // a fix stays fresh for 10 minutes
        if ((lastFixTime + (10 * 60L * 1000L)) <= System.currentTimeMillis()) {
            // not fresh.
            valueToRet = false;
        }
        return valueToRet;
    }

    /**
     * Kept only in memory; nothing here goes to the record store, so the fix is gone after a
     * restart.
     */
    public static void setLastFix(String name, double latitude, double longitude, long time, long id) {
        lastFixName = name;
        lastLatitude = latitude;
        lastLongitude = longitude;
        lastFixTime = time;
        lastFixId = id;
    }

    public static double getLastLatitude() {
        return lastLatitude;
    }

    public static double getLastLongitude() {
        return lastLongitude;
    }

    public static long getLastFixTime() {
        return lastFixTime;
    }

    public static String getLastFixName() {
        return lastFixName;
    }

    public static long getLastFixId() {
        return lastFixId;
    }

    public static byte getAge() {
        int emptyUserValue = -1;
        byte age = (byte) (emptyUserValue + 1);
        // Stored values shift up by one so that 0 means unset: a stored 30 returns 31, and a
        // stored -1 looks the same as no record. The byte cast wraps past 126, so a stored 127
        // returns -128.
        int userAge = readInt(ageKey, emptyUserValue);
        if (-1 != userAge) {
            age = (byte) (userAge + 1); // default is 0
        }
        return age;
    }

    public static byte getGender() {
        byte gender = 0; // default is 0 == not set

        // A stored 77 gives 1 and a stored 70 gives 2; any other value, or no record, gives 0.
        switch (readInt(genderKey, -1)) {
            case 77:
                gender = 1;
                break;
            case 70:
                gender = 2;
                break;
            default:
                break;
        }
        return gender;
    }
}
