/*
 * Tracks whether one displayable item may still be shown and logs each time it is viewed. Its
 * limits are a start and end time, a total view limit, a cap per rolling window and optional daily
 * windows; these travel through write and read. The view counters are stored apart from them, in
 * RecordStorage under dataKey, as a 16-byte header (int viewCount, long windowStart, int
 * windowViews) followed by 10-byte entries, each a long timestamp and a short. setStamp updates
 * the counters and appends an entry, toBytes returns the entries and clears them, and loadState
 * restores the counters from the header.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a stored record with time and view limits and persisted view tracking.
 */
public final class PageRecord implements Item {
    String key;
    private String title;        // display title
    String imageKey;     // storage key for image bytes
    String dataKey;        // storage key for state data
    
    // View tracking fields
    private long startTime = 0;              // Start time (System.currentTimeMillis)
    private long endTime = Long.MAX_VALUE;     // End time (System.currentTimeMillis)
    private int maxViews = Integer.MAX_VALUE;           // Max views per window
    private long windowMillis = 0;            // Rolling window duration in ms
    /**
     * The array must have an even length because isReady reads it in pairs, and both ends of each
     * pair are inclusive.
     */
    private long[] dailyWindows;    // Daily windows as start/end pairs in ms from midnight
    int index = -1;
    /**
     * isExpired compares viewCount against this as a total limit, so the default -1 makes a record
     * built by the no-argument constructor count as expired until read sets a real value.
     */
    private int maxPerWindow = -1;                      // Max total views

    int viewCount = 0;                          // Current view count
    private int windowViews = 0;                         // Views in current window
    /**
     * A window lasts windowMillis from this time, and setStamp moves it forward when a view
     * arrives after the window has run out.
     */
    private long windowStart = 0;                // Start of current window (System.currentTimeMillis)
    
    public PageRecord() {}
    
    public PageRecord(String key, String title, String imageKey, String dataKey, 
                      int index, int maxPerWindow, long startTime, long endTime,
                      int maxViews, long windowMillis, long[] dailyWindows) {
        this.key = key;
        this.title = title;
        this.imageKey = imageKey;
        this.dataKey = dataKey;
        this.index = index;
        this.maxPerWindow = maxPerWindow;
        this.startTime = startTime;
        this.endTime = endTime;
        this.maxViews = maxViews;
        this.windowMillis = windowMillis;
        this.dailyWindows = dailyWindows;
        this.viewCount = 0;
        this.windowStart = 0;
        this.windowViews = 0;
    }
    
    public final String getDescription() { return key; }
    public final String getLabel() { return title; }
    public final void setTitle(String _title) { title = _title; }
    /**
     * The image is decoded from storage on every call, and the result is null when nothing is
     * stored under imageKey.
     */
    public final javax.microedition.lcdui.Image getIcon() {
        javax.microedition.lcdui.Image img = null;
        byte[] data = RecordStoreUtil.readBytes(imageKey);
        if(data != null) {
            img = javax.microedition.lcdui.Image.createImage(data, 0, data.length);
        }
        return img;
    }
    public final int getCount() { return index; }
    
    /**
     * Increments view count and updates window tracking.
     * @param time Current time in milliseconds
     */
    public final void setStamp(long time, short offset) {
        // viewCount counts every recorded view and is never touched by window resets.
        viewCount++;
        
        // Update window tracking
        if (time - windowStart >= windowMillis) {
            // With windowMillis 60000 and windowStart 1000, a view at 61000 gives 60000 >= 60000,
            // so a new window opens at 61000 and its count starts again. With the default
            // windowMillis of 0, every view opens a fresh window.
            windowStart = time;
            windowViews = 0;
        }
        
        windowViews++;
        // The updated counters and the new entry are saved together in one storage write. If that
        // write fails, only the in-memory counters reflect this view.
        appendRecord(new Entry(time, offset));
    }
    
    public final byte[] toBytes(boolean flag2) {
        byte[] data = RecordStoreUtil.readBytes(dataKey);
        byte[] result = null;
        // A record of 16 bytes or fewer holds no entries, so the result is null and nothing is
        // cleared.
        if(data != null && data.length > 16) {
            // Strip first 16 bytes (state data), return rest
            result = new byte[data.length - 16];
            // For 36 stored bytes this copies 20 bytes, which are two 10-byte entries.
            System.arraycopy(data, 16, result, 0, result.length);
            // The record is rewritten as the header alone, so these entries are not returned again
            // by a later call.
            saveState(true); // Save and clear state
        }
        return result;
    }
    
    // ==================== View Management Methods ====================
    
    /**
     * Checks if the total view limit or the end time has been reached.
     * @return true if the page has expired
     */
    public final boolean isExpired() {
        boolean expired = false;
        // Either condition is enough on its own; with maxPerWindow 5, this reports true once five
        // views have been recorded.
        expired |= viewCount >= maxPerWindow;
        // An endTime at or before the current clock also expires the record, which the default
        // Long.MAX_VALUE never does.
        expired |= endTime <= System.currentTimeMillis();
        return expired;
    }
    
    /**
     * Checks if the page is currently ready to be shown.
     * @return true if ready, false otherwise
     */
    public final boolean isReady() {
        long currentTime = System.currentTimeMillis();
        boolean ready = true;
        
        // Check if expired
        ready &= !isExpired();
        
        // Check time window
        ready &= currentTime >= startTime;
        
        // Check rolling window
        boolean windowOk = (currentTime - windowStart > windowMillis) || (windowViews < maxViews);
        // A full window blocks showing only while it is still running. Once more than windowMillis
        // has passed since windowStart, the count no longer matters, even before setStamp has
        // reset windowViews.
        ready &= windowOk;

        // Check daily windows if set
        if (dailyWindows != null && dailyWindows.length >= 2) {
            // Calendar.getInstance uses the default time zone, so the daily windows are measured
            // in local time of day.
            java.util.Calendar cal = java.util.Calendar.getInstance();
            long nowTimeOfDay = cal.getTime().getTime();
            // Clearing the time fields on the same calendar gives today's midnight, and
            // subtracting it leaves the current time of day in milliseconds.
            cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
            cal.set(java.util.Calendar.MINUTE, 0);
            cal.set(java.util.Calendar.SECOND, 0);
            cal.set(java.util.Calendar.MILLISECOND, 0);
            long midnightTimeOfDay = cal.getTime().getTime();
            nowTimeOfDay -= midnightTimeOfDay; // in milliseconds from midnight
            boolean dailyOk = false;
            int i = 0;

            // Pairs are checked in order and the loop stops at the first match; for example,
            // {32400000, 61200000} admits 09:00:00.000 through 17:00:00.000.
            while (i < dailyWindows.length && !dailyOk) {
                dailyOk = nowTimeOfDay >= dailyWindows[i] && nowTimeOfDay <= dailyWindows[i+1];
                i += 2;
            }
            ready &= dailyOk;
        }
        
        return ready;
    }
    
    // ==================== Serialization Methods ====================
    
    public final void write(DataOutput dataOutput) throws IOException {
        // write and read must keep exactly the same field order, because the stream carries no
        // field names or markers.
        dataOutput.writeUTF(key);
        dataOutput.writeUTF(title);
        dataOutput.writeLong(startTime);
        dataOutput.writeLong(endTime);
        dataOutput.writeInt(maxViews);
        dataOutput.writeLong(windowMillis);

        // A length is written before the array so read knows how many longs follow; a null array
        // is written as length 0.
        dataOutput.writeInt(dailyWindows != null ? dailyWindows.length : 0);
        if (dailyWindows != null) {
            for (int i = 0; i < dailyWindows.length; i++) {
                dataOutput.writeLong(dailyWindows[i]);
            }
        }
        
        dataOutput.writeInt(index);
        dataOutput.writeInt(maxPerWindow);
        dataOutput.writeUTF(imageKey);
        dataOutput.writeUTF(dataKey);
    }
    
    public final void read(DataInput input) throws IOException {
        key = input.readUTF();
        title = input.readUTF();
        startTime = input.readLong();
        endTime = input.readLong();
        maxViews = input.readInt();
        windowMillis = input.readLong();

        int dailyWindowsLength = input.readInt();
        // A count of zero leaves dailyWindows as it was, which is null on a fresh instance, and
        // isReady treats null as no daily restriction.
        if (dailyWindowsLength > 0) {
            dailyWindows = new long[dailyWindowsLength];
            for (int i = 0; i < dailyWindowsLength; i++) {
                dailyWindows[i] = input.readLong();
            }
        }
        
        index = input.readInt();
        maxPerWindow = input.readInt();
        imageKey = input.readUTF();
        dataKey = input.readUTF();

    }
    
    /**
     * Reads only the 16-byte counter header and leaves any entries after it in storage. Returns
     * false when nothing is stored under dataKey or the header cannot be read; for example, a
     * record shorter than 16 bytes ends in an EOFException that is caught here.
     */
    boolean loadState() {
        boolean success = false;
        byte[] data = RecordStoreUtil.readBytes(dataKey);
        if(data != null) {
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            try {
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream(bais);
                
                viewCount = dis.readInt();
                windowStart = dis.readLong();
                windowViews = dis.readInt();
                
                success = true;
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if(dis != null) {
                    try { dis.close(); } catch(IOException e) {}
                }
                if(bais != null) {
                    try { bais.close(); } catch(IOException e) {}
                }
            }
        }
        return success;
    }
    /**
     * Rebuilds the whole record rather than appending in place: the header comes from the current
     * in-memory counters, then the old entries are copied, then the new entry is added. A 36-byte
     * record (header plus two entries) becomes 46 bytes. Returns false if building or writing
     * fails.
     */
    private boolean appendRecord(Entry entry) {
        boolean success = false;
        byte[] data = RecordStoreUtil.readBytes(dataKey);
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeInt(viewCount);
            dos.writeLong(windowStart);
            dos.writeInt(windowViews);

            // Starting the copy at byte 16 drops the old header so it is not written twice.
            if(data != null && data.length > 16) {
                dos.write(data, 16, data.length - 16);
            }

            dos.writeLong(entry.timestamp);
            dos.writeShort(entry.kind);
            
            dos.flush();
            byte[] bytes = baos.toByteArray();
            RecordStoreUtil.writeBytes(bytes, dataKey);
            
            success = true;
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(dos != null) {
                try { dos.close(); } catch(IOException e) {}
            }
            if(baos != null) {
                try { baos.close(); } catch(IOException e) {}
            }
        }
        return success;
    }
    /**
     * Writes the current counters as a fresh header. With flag true the stored entries are
     * discarded; with flag false they are read back and kept after the new header.
     */
    boolean saveState(boolean flag) {
        boolean success = false;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        byte[] data = null;
        
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            
            dos.writeInt(viewCount);
            dos.writeLong(windowStart);
            dos.writeInt(windowViews);
            if(!flag) {
                data = RecordStoreUtil.readBytes(dataKey);
                if(data != null && data.length > 16) {
                    dos.write(data, 16, data.length - 16);
                }
            }
            dos.flush();
            data = baos.toByteArray();
            RecordStoreUtil.writeBytes(data, dataKey);
            
            success = true;
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(dos != null) {
                try { dos.close(); } catch(IOException e) {}
            }
            if(baos != null) {
                try { baos.close(); } catch(IOException e) {}
            }
        }
        return success;
    }
}
