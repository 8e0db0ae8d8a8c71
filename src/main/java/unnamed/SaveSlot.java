/*
 * Describes a save slot whose icon and data live in two records, read and written through
 * RecordStoreUtil. The data record is a four-byte int version followed by fixed entries, each an
 * eight-byte long timestamp and a two-byte short kind. setStamp bumps the in-memory version and
 * rewrites the record with one more entry. toBytes hands back the entries and then cuts the record
 * down to its header.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SaveSlot implements Item {
    String title;
    String name;
    String imagePath;
    String dataPath;
    /**
     * In-memory counter written as the header on every rewrite. Only readVersion loads it, so
     * without that call the first setStamp writes 1; with a stored 7 it writes 8.
     */
    private int version;

    public SaveSlot(String name, String title, String imagePath, String dataPath) {
        this.name = name;
        this.title = title;
        this.imagePath = imagePath;
        this.dataPath = dataPath;
    }

    public SaveSlot() {
    }

    public final Image getIcon() {
        byte[] data = RecordStoreUtil.readBytes(this.imagePath);
        Image icon = null;
        if (data != null) {
            // Bytes that do not decode as an image make createImage throw; a missing record gives
            // a null icon.
            icon = Image.createImage(data, 0, data.length);
        }

        return icon;
    }

    public final String getDescription() {
        return this.name;
    }

    public final int getCount() {
        return 0;
    }

    public final String getLabel() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setStamp(long stamp, short suffix) {
        // The version goes up before the append, so the header written with the new entry already
        // holds the raised count.
        ++this.version;
        this.appendEntry(new Entry(stamp, suffix));
    }

    public final byte[] toBytes(boolean returnPayload) {
        byte[] result = null;
        byte[] data = RecordStoreUtil.readBytes(this.dataPath);
        // A record of four bytes or less holds no entries and yields null. With two entries the
        // record is 24 bytes: 20 are returned, and writeVersion(true) leaves only the 4-byte
        // header, so each entry is returned once.
        if (data != null && data.length > 4) {
            byte[] trimmed = new byte[data.length - 4];
            System.arraycopy(data, 4, trimmed, 0, trimmed.length);
            result = trimmed;
            writeVersion(true);
        }

        return result;
    }

    public final boolean isReady() {
        return true;
    }

    boolean readVersion() {
        boolean ok = false;
        byte[] data = RecordStoreUtil.readBytes(this.dataPath);
        if (data != null) {
            ByteArrayInputStream baos = null;
            DataInputStream dis = null;

            try {
                baos = new ByteArrayInputStream(data);
                dis = new DataInputStream(baos);
                // readInt reads the first four bytes big-endian; any failure is printed and
                // reported as false.
                this.version = dis.readInt();
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != dis) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                    }
                }

                if (null != baos) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                    }
                }

            }
        }

        return ok;
    }

    private boolean appendEntry(Entry place) {
        boolean ok = false;
        byte[] data = RecordStoreUtil.readBytes(this.dataPath);
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeInt(this.version);
            // The whole record is rebuilt: a fresh header, the old entries copied from past the
            // old header, then the new 10-byte entry.
            if (data != null && data.length > 4) {
                dos.write(data, 4, data.length - 4);
            }

            dos.writeLong(place.timestamp);
            dos.writeShort(place.kind);
            dos.flush();
            data = baos.toByteArray();
            RecordStoreUtil.writeBytes(data, this.dataPath);
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != dos) {
                try {
                    dos.close();
                } catch (IOException e) {
                }
            }

            if (null != baos) {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }

        }

        return ok;
    }

    boolean writeVersion(boolean reset) {
        boolean ok = false;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        byte[] data = null;

        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeInt(this.version);
            // With reset true the old entries are dropped and the record is not read. With false
            // they are kept and only the header changes.
            if (!reset && (data = RecordStoreUtil.readBytes(this.dataPath)) != null && data.length > 4) {
                dos.write(data, 4, data.length - 4);
            }

            dos.flush();
            data = baos.toByteArray();
            RecordStoreUtil.writeBytes(data, this.dataPath);
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != dos) {
                try {
                    dos.close();
                } catch (IOException e) {
                }
            }

            if (null != baos) {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }

        }

        return ok;
    }
}
