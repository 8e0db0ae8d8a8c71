/*
 * Stand-in for JSR-75's javax.microedition.pim.Contact (no package serves the PIM API): one entry of
 * the phone's contact list, read by field id.
 */
package javax.microedition.pim;

public interface Contact {
    int NAME = 106;
    int TEL = 115;
    int UID = 117;

    int countValues(int field);

    String[] getStringArray(int field, int index);

    String getString(int field, int index);

    int getPreferredIndex(int field);
}
