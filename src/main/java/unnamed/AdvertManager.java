/*
 * Keeps two advert packs and chooses which advert to show from them. The first is a SaveData of
 * PageRecord items and the second is a DataGroup of SaveSlot entries. The one shared instance
 * restores both packs from storage and keeps each only if it loads and is valid; a missing second
 * pack is built from a bundled resource. getAdvert prefers the least-viewed ready item of the
 * first pack and otherwise cycles through the second. load applies typed records from a stream,
 * parsing each pack payload, storing its images under derived names and saving the result. The
 * write methods frame outgoing data as a type int, a byte 1, a length int and the payload.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.TimeZone;
import java.util.Vector;

public final class AdvertManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AdvertManager instance;
    /**
     * Null unless a pack was restored or received, then saved and found valid; getAdvert checks it
     * before the other pack.
     */
    public SaveData adinfusePack;
    /**
     * Used only when the first pack yields no advert; it is replaced by type-4 records in load, or
     * by the bundled pack when nothing valid was stored.
     */
    public DataGroup teldeRaPack;

    private AdvertManager() {
        SaveData adv = new SaveData();
        // A field is set only when both loading and validation succeed, so a failed restore leaves
        // it null rather than holding a half-read pack.
        if (adv.loadFrom("AdinfuseAdvertPack")) {
            if (adv.isValid()) {
                this.adinfusePack = adv;
            }
        }

        DataGroup group = new DataGroup();
        if (group.load("teldeRaAdvertPack")) {
            if (group.isValid()) {
                this.teldeRaPack = group;
            }
        }

        // The bundled resource is only a fallback; a valid stored pack always takes precedence
        // over it.
        if (this.teldeRaPack == null) {
            fetchTeldeRa();
        }
    }

    public static AdvertManager getInstance() {
        if (instance == null) {
            instance = new AdvertManager();
        }
        return instance;
    }

    /**
     * Returns null when neither pack is present.
     */
    public final Item getAdvert() {
        Item result = null;

        if (this.adinfusePack != null) {
            SaveData adv = this.adinfusePack;
            int minViewCount = Integer.MAX_VALUE;
            PageRecord page = null;
            for (int i = 0; i < adv.items.length; i++) {
                PageRecord item = adv.items[i];
                // The strict less-than keeps the earliest item on ties, so ready view counts 3, 1,
                // 1 select index 1. Items that are not ready are skipped, and if none is ready the
                // second pack is consulted.
                if (item.isReady() && item.viewCount < minViewCount) {
                    minViewCount = item.viewCount;
                    page = item;
                }
            }
            result = page;
        }

        if (result == null && this.teldeRaPack != null) {
            DataGroup group = this.teldeRaPack;
            // The index is advanced before it is read, so it wraps to 0 at the end: with 3 entries
            // and selectedIndex 2 it becomes 3, then 0, and entries[0] is returned.
            group.selectedIndex++;
            group.selectedIndex = 
                    group.selectedIndex >= group.entries.length ? 
                    0 : group.selectedIndex;
            result = group.entries[group.selectedIndex];
        }

        return result;
    }

    /**
     * The leading count is only tested for being positive and is not used as a loop bound. Records
     * are applied in stream order, each being a type int, then for types 1 and 4 a length int and
     * that many payload bytes. The EOFException that ends the loop is swallowed, while other
     * IOExceptions propagate.
     */
    public final void load(DataInput input) throws IOException {
        try {
            int count = input.readInt();
            if (count > 0) {
                // Records are read until the end of the stream is reached
                while (true) {
                    int type = input.readInt();
                    switch (type) {
                        case 1: {
                            // The current pack is serialized to "AdinfuseReturnData", cleared and
                            // dropped before the new payload is parsed, so the old pack is gone
                            // even if the new one fails.
                            if (this.adinfusePack != null) {
                                byte[] oldData = this.adinfusePack.toBytes();
                                this.adinfusePack.clear();
                                this.adinfusePack = null;
                                if (oldData != null) {
                                    RecordStoreUtil.writeBytes(oldData, "AdinfuseReturnData");
                                }
                            }
                            byte[] data = readBytes(input, input.readInt());
                            SaveData adv;
                            if ((adv = parseAdinfusePack(data)) != null) {
                                // saveTo runs first and isValid only after a successful save,
                                // because of short-circuiting; a pack that fails either step is
                                // cleared and never assigned.
                                if (adv.saveTo("AdinfuseAdvertPack") && adv.isValid()) {
                                    this.adinfusePack = adv;
                                } else {
                                    adv.clear();
                                }
                            }
                            break;
                        }
                        case 4: {
                            byte[] data = readBytes(input, input.readInt());
                            DataGroup group;
                            // parseMxPack returns null when the incoming name equals the current
                            // pack's name, so a repeated pack leaves the current one and its files
                            // untouched.
                            if ((group = parseMxPack(data)) != null) {
                                // The old pack's files are deleted only once a different pack has
                                // parsed successfully.
                                if (this.teldeRaPack != null) {
                                    this.teldeRaPack.deleteFiles();
                                    this.teldeRaPack = null;
                                }
                                if (group.save("teldeRaAdvertPack") && group.isValid()) {
                                    this.teldeRaPack = group;
                                } else {
                                    group.deleteFiles();
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        } catch (EOFException e) {
            // end of the data
        }
    }

    /**
     * Writes a type-4 frame whose payload is the code followed by the current pack name, or an
     * empty string when there is none. For example, name "ab" gives 4 + 2 + 2 = 8 payload bytes,
     * because writeUTF adds a two-byte length.
     */
    public void writeMxPack(DataOutput output, int code) throws IOException {
        ByteArrayOutputStream stream = null;
        DataOutputStream out = null;
        try {
            stream = new ByteArrayOutputStream();
            out = new DataOutputStream(stream);
            out.writeInt(code);
            out.writeUTF((this.teldeRaPack != null ? this.teldeRaPack.name : ""));
            out.flush();
            byte[] bytes = stream.toByteArray();
            output.writeInt(4);
            output.writeByte(1);
            output.writeInt(bytes.length);
            output.write(bytes);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes a type-1 request only when there is no first pack or at least one of its items is
     * expired. A pack whose items array is empty or null therefore sends nothing. kind and subKind
     * are sign-extended to ints on the wire.
     */
    public void writeAdinfuseRequest(DataOutput output, String firstText, String secondText, int width, int height, byte kind, byte subKind, int options, String optionalFirst, String optionalSecond, String optionalThird, long timestamp, int timeZoneOffset) throws IOException {
        boolean goFlag = false;
        if (this.adinfusePack == null) {
            goFlag = true;
        } else {
            SaveData p = this.adinfusePack;
            boolean hasExpired = false;
            if (p.items != null && p.items.length > 0) {
                // The loop stops at the first expired item.
                for (int i = 0; i < p.items.length && !hasExpired; i++) {
                    hasExpired |= p.items[i].isExpired();
                }
            }
            goFlag = !hasExpired ? false : true;
        }

        if (goFlag) {
            ByteArrayOutputStream stream = null;
            DataOutputStream out = null;
            try {
                stream = new ByteArrayOutputStream();
                out = new DataOutputStream(stream);

                out.writeUTF(firstText);
                out.writeUTF(secondText);
                out.writeInt(width);
                out.writeInt(height);
                out.writeUTF((this.adinfusePack != null ? this.adinfusePack.name : ""));
                out.writeInt(kind);
                out.writeInt(subKind);
                out.writeInt(options);

                // The optional block is written only when all three strings are present. Their
                // wire order is optionalFirst, optionalThird, optionalSecond, then the timestamp
                // and the offset truncated to a short.
                if (optionalFirst != null && optionalSecond != null && optionalThird != null) {
                    out.writeBoolean(true);
                    out.writeUTF(optionalFirst);
                    out.writeUTF(optionalThird);
                    out.writeUTF(optionalSecond);
                    out.writeLong(timestamp);
                    out.writeShort(timeZoneOffset);
                } else {
                    out.writeBoolean(false);
                }

                out.flush();
                byte[] bytes = stream.toByteArray();
                output.writeInt(1);
                output.writeByte(1);
                output.writeInt(bytes.length);
                output.write(bytes);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Concatenates the entries of both packs into one type-2 frame and writes nothing when no
     * entry qualifies. The length field counts the 4-byte totalCount plus the payload.
     */
    public void writePacks(DataOutput output) throws IOException {
        ByteArrayOutputStream stream = null;
        DataOutputStream out = null;
        int totalCount = 0;
        try {
            stream = new ByteArrayOutputStream();
            out = new DataOutputStream(stream);
            if (this.adinfusePack != null) {
                totalCount += writePack(out, this.adinfusePack);
            }

            if (this.teldeRaPack != null) {
                totalCount += writePack(out, this.teldeRaPack);
            }

            if (totalCount > 0) {
                out.flush();
                byte[] bytes = stream.toByteArray();
                output.writeInt(2);
                output.writeByte(1);
                output.writeInt(4 + bytes.length);
                output.writeInt(totalCount);
                output.write(bytes);
            }

        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes one entry per item whose toBytes(true) gives at least 10 bytes and returns how many
     * were written. Each entry holds the page title, page count, item description, item count, the
     * byte length divided by 10 rounded down (30 bytes gives 3), and then the bytes themselves.
     */
    private static int writePack(DataOutput output, PageSource page) throws IOException {
        int totalCount = 0;
        Item[] items = page.getWidgets();
        for (int i = 0; i < items.length; i++) {
            byte[] itemBytes = items[i].toBytes(true);
            if (itemBytes != null && itemBytes.length >= 10) {
                output.writeUTF(page.getTitle());
                output.writeInt(page.getCount());
                output.writeUTF(items[i].getDescription());
                output.writeInt(items[i].getCount());
                output.writeInt((itemBytes.length / 10));
                output.write(itemBytes);
                totalCount++;
            }
        }
        return totalCount;
    }
    /**
     * Called only while teldeRaPack is null, so the name check in parseMxPack cannot reject the
     * bundled pack.
     */
    private void fetchTeldeRa() {
        byte[] data = ResourceUtil.readResourceBytes("/mxdataadvertpack");
        if (data != null) {
            this.teldeRaPack = parseMxPack(data);
            if (this.teldeRaPack != null) {
                StringBuffer buffer = new StringBuffer(UserSettings.getBaseUrl());
                buffer.append("?id=");
                buffer.append(UserSettings.getClientId());
                buffer.append("&version=");
                buffer.append(AppMidlet.getInstance().getVersion());
                buffer.append("&pid=");
                buffer.append(1);
                buffer.append("&cid=");
                buffer.append(this.teldeRaPack.name);
                buffer.append("&adref=");
                // Each slot's title becomes the shared query string followed by that slot's own
                // description as the adref value.
                SaveSlot[] slots = this.teldeRaPack.entries;
                for (int i = 0; i < slots.length; i++) {
                    slots[i].setTitle(buffer.toString() + slots[i].getDescription());
                }
                this.teldeRaPack.save("teldeRaAdvertPack");
                this.teldeRaPack.isValid();
            }
        }
    }

    /**
     * The payload is a UTF pack name, an int record count, and then for each record: title,
     * description, an optional start time (default 0), an optional end time (default
     * Long.MAX_VALUE), an optional cpm with a duration in seconds, counted timestamps, an optional
     * geo type and count, and length-prefixed image bytes. Returns null for a count of zero or
     * less or on any error.
     */
    private static SaveData parseAdinfusePack(byte[] data) {
        SaveData result = null;
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;
        
        String packName = null;
        PageRecord[] records;
        long startTime;
        long endTime;
        long[] timestamps;

        Vector storedNames = new Vector();

        try {
            bis = new ByteArrayInputStream(data);
            dis = new DataInputStream(bis);
            packName = dis.readUTF();
            int size = dis.readInt();
            if (size > 0) {
                // Each record needs far more than one byte, so a count above the remaining bytes
                // cannot be satisfied and is rejected before the array is allocated.
                if (size > dis.available()) {
                    throw new EOFException();
                }
                records = new PageRecord[size];
                for (int i2 = 0; i2 < size; i2++) {
                    String title = dis.readUTF();
                    String description = dis.readUTF();

                    startTime = (dis.readBoolean() ? dis.readLong() : 0);
                    endTime = (dis.readBoolean() ? dis.readLong() : Long.MAX_VALUE);

                    boolean cpmFlag = false;

                    // Without the flag, cpm is Integer.MAX_VALUE and duration is 0; with it, the
                    // duration is converted to milliseconds, so 30 becomes 30000.
                    int cpm = (cpmFlag = dis.readBoolean()) ? dis.readInt() : Integer.MAX_VALUE;

                    long duration = cpmFlag ? dis.readLong() * 1000L : 0L;

                    int timestampCount;
                    if ((timestampCount = dis.readInt()) > 0) {
                        // Each timestamp takes 8 bytes, which bounds the count by the remaining
                        // bytes divided by 8.
                        if (timestampCount > dis.available() / 8) {
                            throw new EOFException();
                        }
                        timestamps = new long[timestampCount];
                        for (int i = 0; i < timestampCount; i++) {
                            timestamps[i] = dis.readLong();
                        }
                    } else {
                        timestamps = null;
                    }

                    boolean geoFlag = false;
                    int geoType = (geoFlag = dis.readBoolean()) ? dis.readInt() : -1;
                    int geoCount = geoFlag ? dis.readInt() : 0;
                    byte[] imgData = readBytes(dis, dis.readInt());
                    // Names come from the pack name and the record index, so pack "p" stores its
                    // first image as "p_0_img"; only the image store is written here.
                    String imgName = packName + "_" + i2 + "_img";
                    String viewName = packName + "_" + i2 + "_view";

                    RecordStoreUtil.writeBytes(imgData, imgName);
                    storedNames.addElement(imgName);

                    records[i2] = new PageRecord(title, description, imgName, viewName, geoType, geoCount, startTime, endTime, cpm, duration, timestamps);
                }

                result = new SaveData(packName, records);
            }
        } catch (Exception ex) {
            // Any failure, including a truncated payload, deletes every image store written so
            // far, so no partial pack leaves records behind.
            for (int i = 0; i < storedNames.size(); i++) {
                RecordStoreUtil.deleteStores((String) storedNames.elementAt(i));
            }
            ex.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ex) {

                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ex) {

                }
            }
        }
        return result;
    }

    /**
     * Same head and image handling as parseAdinfusePack, with each slot carrying only a title, a
     * description and an image. Returns null when the name matches the current pack or the count
     * is not positive.
     */
    private DataGroup parseMxPack(byte[] data) {
        DataGroup result = null;
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;
        SaveSlot[] slots;
        int size;
        DataGroup group;
        String packName;
        
        Vector storedNames = new Vector();

        try {
            bis = new ByteArrayInputStream(data);
            dis = new DataInputStream(bis);
            packName = dis.readUTF();
            size = dis.readInt();
            if ((this.teldeRaPack == null || !(group = this.teldeRaPack).name.equals(packName)) && size > 0) {
                if (size > dis.available()) {
                    throw new EOFException();
                }
                slots = new SaveSlot[size];
                for (int i2 = 0; i2 < size; i2++) {
                    String title = dis.readUTF();
                    String description = dis.readUTF();
                    byte[] imgData = readBytes(dis, dis.readInt());
                    String imgName = packName + "_" + i2 + "_img";
                    String viewName = packName + "_" + i2 + "_view";
                    RecordStoreUtil.writeBytes(imgData, imgName);
                    storedNames.addElement(imgName);
                    slots[i2] = new SaveSlot(title, description, imgName, viewName);
                }
                result = new DataGroup(packName, slots);
            }
        } catch (Exception ex) {
            for (int i = 0; i < storedNames.size(); i++) {
                RecordStoreUtil.deleteStores((String) storedNames.elementAt(i));
            }
            ex.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ex) {

                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ex) {

                }
            }
       }
        return result;
    }

    /**
     * Reads exactly size bytes in chunks of at most 4096, so a large declared length does not
     * allocate its full size up front. Size 10000 reads 4096, 4096 and 1808, and size 0 returns an
     * empty array. readFully throws EOFException if the input ends early.
     */
    public static byte[] readBytes(DataInput input, int size) throws IOException {
        if (size < 0) {
            throw new IOException("Invalid length: " + size);
        }
        int chunkSize = Math.min(size, 4096);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = size;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            input.readFully(chunk, 0, n);
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    public static short getTimeZoneOffset() {
        // getRawOffset excludes daylight saving, and dividing milliseconds by 60000 gives minutes:
        // UTC+5:30 is 19800000 ms, which becomes 330.
        return (short) (TimeZone.getDefault().getRawOffset() / 60000);
    }
}
