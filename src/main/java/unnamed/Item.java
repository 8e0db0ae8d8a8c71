/*
 * Contract for entries that give an icon, label, description and count, and that can be retitled,
 * stamped, turned into bytes and asked whether they are ready.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface Item {
    public Image getIcon();
    
    public String getLabel();

    public void setTitle(String title);

    public String getDescription();

    public int getCount();

    public byte[] toBytes(boolean withHeader);

    public void setStamp(long stamp, short val);

    public boolean isReady();
}
