/*
 * Stand-in for JSR-75's javax.microedition.pim.PIM (no package serves the PIM API), the phone's
 * contact store. The stand-in device keeps no contacts: its contact list is empty and
 * supports no field.
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final PIM INSTANCE = new PIM();

    public static PIM getInstance() {
        return INSTANCE;
    }

    public ContactList openPIMList(int type, int mode) {
        return new ContactList() {
            public Enumeration items() {
                return new Vector().elements();
            }

            public int stringArraySize(int field) {
                return 0;
            }

            public boolean isSupportedField(int field) {
                return false;
            }

            public void close() {
            }
        };
    }
}
