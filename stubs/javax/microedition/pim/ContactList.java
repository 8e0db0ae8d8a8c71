/*
 * Stand-in for JSR-75's javax.microedition.pim.ContactList (no package serves the PIM API): the
 * phone's contact list as PIM.openPIMList gives it.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface ContactList {

    Enumeration items();

    int stringArraySize(int field);

    boolean isSupportedField(int field);

    void close();
}
