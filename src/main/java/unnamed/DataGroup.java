/*
 * Persists a named group of SaveSlot entries as one record-store blob: a UTF name, an int count,
 * then four UTF strings per slot in the order name, title, imagePath, dataPath. Both load and save
 * remember the key they used in path, and deleteFiles later removes that store along with each
 * slot's data and image stores. As a PageSource the group is a single page titled by name, with
 * the slots as its widgets. isValid checks each slot's version and tries to write a fresh one
 * where reading fails.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataGroup implements PageSource {
    String name;
    public SaveSlot[] entries;
    int selectedIndex = -1;
    /**
     * Record-store key last given to load or save; deleteFiles removes the store under this key.
     */
    private String path;

    public DataGroup(String titleKey, SaveSlot[] slots) {
        name = titleKey;
        entries = slots;
    }

    public DataGroup() {
    }

    public final String getTitle() {
        return name;
    }

    public final int getCount() {
        // The whole group is shown as one page.
        return 1;
    }

    public final Item[] getWidgets() {
        // Returned directly as Item[], so SaveSlot is a subtype of Item and callers see the live
        // array.
        return entries;
    }

    /**
     * Deletes each non-null slot's data and image stores, then the group's own store under the key
     * kept in path.
     */
    public final void deleteFiles() {
        if (entries != null) {
            for (int ind = 0; ind < entries.length; ++ind) {
                final SaveSlot t = entries[ind];
                // A load that failed partway leaves the slots it did not read null.
                if (null != t) {
                    RecordStoreUtil.deleteStores(t.dataPath);
                    RecordStoreUtil.deleteStores(t.imagePath);
                }
            }
        }
        RecordStoreUtil.deleteStores(path);
    }

    /**
     * A null entries array counts as valid; otherwise the loop stops at the first slot whose
     * version can neither be read nor rewritten.
     */
    public final boolean isValid() {
        boolean ok = true;
        if (entries != null) {
            SaveSlot t;
            for (int ind = 0; ind < entries.length && ok; ++ind) {
                // When a slot's version cannot be read, writeVersion(false) is tried, and the
                // group stays valid only if that write succeeds.
                if (!(ok = (t = entries[ind]).readVersion())) {
                    ok = t.writeVersion(false);
                }
            }
        }
        return ok;
    }

    /**
     * Returns false when the store yields no bytes or the stream ends early. path is set before
     * reading, so deleteFiles targets this key even after a failed load.
     */
    public final boolean load(String fileKey) {
        boolean ok = false;
        this.path = fileKey;
        final byte[] data;
        if (null != (data = RecordStoreUtil.readBytes(this.path))) {
            ByteArrayInputStream byteArrayInputStream = null;
            DataInputStream input = null;
            try {
                byteArrayInputStream = new ByteArrayInputStream(data);
                input = new DataInputStream(byteArrayInputStream);
                name = input.readUTF();
                // If reading fails partway, entries keeps the slots read whole so far, the rest
                // null, and load returns false.
                entries = new SaveSlot[input.readInt()];
                for (int ind = 0; ind < entries.length; ++ind) {
                    // Fields are read in the same order save writes them; changing one side
                    // without the other corrupts every slot after it.
                    final SaveSlot t = new SaveSlot();
                    t.name = input.readUTF();
                    t.title = input.readUTF();
                    t.imagePath = input.readUTF();
                    t.dataPath = input.readUTF();
                    entries[ind] = t;
                }
                ok = true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try {
                    if (null != input) {
                        input.close();
                    }
                }
                catch (IOException ex) {}
                try {
                    if (null != byteArrayInputStream) {
                        byteArrayInputStream.close();
                    }
                }
                catch (IOException ex2) {}
            }
        }
        return ok;
    }

    /**
     * Writes the layout load reads. A null entries array or a null string field throws inside the
     * try, so the method returns false instead of failing.
     */
    public final boolean save(String fileKey) {
        boolean ok = false;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream output = null;
        this.path = fileKey;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            output = new DataOutputStream(byteArrayOutputStream);
            output.writeUTF(name);
            output.writeInt(entries.length);
            for (int ind = 0; ind < entries.length; ++ind) {
                final SaveSlot t;
                output.writeUTF((t = entries[ind]).name);
                output.writeUTF(t.title);
                output.writeUTF(t.imagePath);
                output.writeUTF(t.dataPath);
            }
            output.flush();
            // The store is written only after the whole group has been serialised, so a failure
            // partway leaves the stored copy unchanged.
            RecordStoreUtil.writeBytes(byteArrayOutputStream.toByteArray(), this.path);
            ok = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (null != output) {
                    output.close();
                }
            }
            catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                if (null != byteArrayOutputStream) {
                    byteArrayOutputStream.close();
                }
            }
            catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        return ok;
    }
}
