/*
 * Loads the device's contacts through the PIM API into ContactEntry objects, keeping only those
 * whose name field has more than one part, and answers lookups by position or by contact id. The
 * constructor registers with the VisibilityNotifier, reads the contacts and sorts them by display
 * name. resume marks the data dirty, and every accessor calls refreshIfDirty first, so the contacts
 * are read again on their next use.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

public final class ContactRepository implements Lifecycle
{
    private int noIndex = -1;
    private PIM pim = PIM.getInstance();
    private ContactList contactList;
    private boolean dirty;
    private Vector entries = new Vector();
    private VisibilityNotifier owner;

    /**
     * "Read" in all contacts that have a multi-part name.
     */
    private ContactRepository()
    {
        // Store notifier and subscribe to lifecycle changes.
        VisibilityNotifier notifier = AnimatedCanvas.instance;

        // Unregister first - otherwise we could accumulate listeners over
        // multiple reference assignments.
        if (owner != null)
        {
            owner.removeListener(this);
        }
        if (notifier != null)
        {
            // Registering is what lets resume be called on this repository, and resume is what marks
            // the contacts dirty.
            notifier.addListener(this);
        }

        owner = notifier;

        loadContacts(false);
        sortByName();
    }

    /**
     * Reads the contacts from the device contact list.
     * 
     * @param flag Unused.
     */
    private void loadContacts(boolean flag)
    {
        // Any exception during the scan ends it silently, and the entries added before the failure
        // are kept.
        try
        {
            contactList = (ContactList) pim.openPIMList(PIM.CONTACT_LIST,
                            PIM.READ_ONLY);
            Enumeration items = contactList.items();

            // Loop contacts and skip any that don't have a name.
            Contact contact = null;
            String name = null;
            while (items.hasMoreElements())
            {
                boolean validContact = false;

                contact = (Contact) items.nextElement();

                // Contacts with no name value, or whose name array has one element or fewer, are
                // skipped entirely.
                if (contact.countValues(Contact.NAME) > 0)
                {
                    contactList.stringArraySize(Contact.NAME);
                    String[] buff = contact.getStringArray(Contact.NAME, 0);

                    // index 0 - FAMILY, 1 - GIVEN, 2 - OTHER, 3 - PREFIX,
                    // 4 - SUFFIX
                    if (buff.length > 1)
                    {
                        name = new String();
                        // Parts are joined from the last index down to the first, adding a space
                        // only when the part that comes next is present: {"Smith", "John", null,
                        // null, null} gives "John Smith".
                        for (int i = buff.length - 1; i >= 0; i--)
                        {
                            if (buff[i] != null)
                            {
                                name = name + buff[i];
                                if ((i != 0) && (i > 0) && (buff[i - 1] != null))
                                {
                                    name = name + " ";
                                }
                            }
                        }

                        validContact = true;
                    }
                }

                if (validContact)
                {
                    // Do number lookup here.
                    int index = -1;
                    String[][] numbers = null;
                    String preferredNumber = null;

                    if (contactList.isSupportedField(Contact.TEL))
                    {
                        // Store # of numbers
                        final int COUNT = contact.countValues(Contact.TEL);
                        // getPreferredIndex returns -1 when no number is marked preferred, which
                        // leaves preferredNumber null.
                        index = contact.getPreferredIndex(Contact.TEL);

                        // Remember the favorite one explicitly, for
                        // convenience.
                        if (index != -1)
                        {
                            preferredNumber = contact.getString(Contact.TEL,
                                            contact.getPreferredIndex(Contact.TEL));
                        }

                        // Add to table of all obtained numbers.
                        numbers = new String[COUNT][2];
                        // Column 0 holds the row index as text and column 1 holds the number; a
                        // row whose number cannot be read keeps null in column 1.
                        for (int i = 0; i < COUNT; ++i)
                        {
                            try
                            {
                                numbers[i][0] = "" + i;
                                numbers[i][1] = contact.getString(
                                                Contact.TEL,
                                                i);
                            }
                            catch (IndexOutOfBoundsException e)
                            {
                                // Skip values that cannot be read.
                            }
                        }
                    }

                    // Extract unique Contact Id (UID). Trim extension if
                    // exists.
                    String id = contact.getString(Contact.UID, 0);
                    int extIndex;
                    // noIndex also serves as the not-found result of lastIndexOf; for example, an
                    // id of "12.vcf" becomes "12", while an id with no dot is kept whole.
                    if ((extIndex = id.lastIndexOf('.')) != noIndex)
                    {
                        id = id.substring(0, extIndex);
                    }

                    // Add to contacts list.
                    ContactEntry user = new ContactEntry(
                                    this,
                                    name, // Display name parsed above.
                                    preferredNumber, // Call number.
                                    numbers, // All numbers.
                                    id);

                    entries.addElement(user);
                }
            }
        }
        catch (Exception e)
        {
            // Ignore failures reading the contact list.
        }
        finally
        {
            // Each load opens the list again, so it is closed when read.
            try
            {
                if (contactList != null)
                {
                    contactList.close();
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    public final ContactEntry getEntry(int index)
    {
        refreshIfDirty();

        // -1, and any index at or past the current size, give null.
        if ((noIndex != index) && (index < entries.size()))
        {
            return (ContactEntry) entries.elementAt(index);
        }
        return null;
    }

    /**
     * Search for a remembered identification.
     * 
     * @param id The contact id to isolate.
     * 
     * @return A phone number for the isolated contact.
     */
    public final String findNumber(String id)
    {
        refreshIfDirty();

        int user = noIndex;
        int count = entries.size();
        // The search stops at the first entry whose id exactly equals the given one.
        for (int i = 0; i < count && user == noIndex; ++i)
        {
            ContactEntry entry = (ContactEntry) entries.elementAt(i);
            if (entry.id.compareTo(id) == 0)
            {
                user = i;
            }
        }

        String rv = null;

        // refreshIfDirty runs again before each read of entries, so user is checked against the
        // current size.
        refreshIfDirty();
        count = entries.size();
        if ((noIndex != user) && (user < count))
        {
            rv = ((ContactEntry) entries.elementAt(user)).preferredNumber;
        }

        // Fall back to the first available number.
        if (null == rv)
        {
            String[][] numbers = null;

            refreshIfDirty();
            count = entries.size();
            if ((noIndex != user) && (user < count))
            {
                numbers = ((ContactEntry) entries.elementAt(user)).numbers;
            }

            // Seek the first number.
            // String column 0 is index.

            for (int i = 0; (null == rv) && (null != numbers) && (i < numbers.length); ++i)
            {
                // Rows whose number is null are passed over, because the loop continues while rv
                // is still null. With no preferred number and rows {"0", null}, {"1", "555"}, this
                // returns "555". With no match, or no number at all, the result is null.
                rv = numbers[i][1];
            }
        }

        return rv;
    }

    /**
     * Number of entries in the repository.
     * 
     * @return The number of entries.
     */
    public final int size()
    {
        refreshIfDirty();
        return entries.size();
    }

    /**
     * Reloads the contacts if they were marked dirty.
     */
    private final void refreshIfDirty()
    {
        // Called at the top of every accessor; a resume since the last call reads and sorts the
        // contacts again in place of the old ones.
        if (dirty)
        {
            entries.removeAllElements();
            loadContacts(false);
            sortByName();
            dirty = false;
        }
    }

    /**
     * No work is needed here, because resume has already marked the data dirty and the next accessor
     * reloads it.
     */
    public final void pause()
    {
        // No need to react to visibility event.
    }

    public final void resume()
    {
        dirty = true;
    }

    /**
     * Bubble sort in place by String.compareTo, so the order follows UTF-16 code values and is
     * case-sensitive: "Zoe" sorts before "adam". Pass i carries the largest remaining name to
     * position count - 1 - i.
     */
    private void sortByName()
    {
        final int count = entries.size();
        ContactEntry temp = null;
        for (int i = 0; i < count; i++)
        {
            for (int j = 1; j < count - i; j++)
            {
                ContactEntry entry1 = ((ContactEntry) entries.
                                elementAt(j - 1));
                ContactEntry entry2 = ((ContactEntry) entries.
                                elementAt(j));

                // Swap if first entry is greater than (alphabetically after)
                // second entry.
                if (entry1.name.compareTo(entry2.name) > 0)
                {
                    temp = ((ContactEntry) entries.elementAt(j - 1));
                    entries.setElementAt(entries.elementAt(j), j - 1);
                    entries.setElementAt(temp, j);
                }
            }
        }
    }
}
