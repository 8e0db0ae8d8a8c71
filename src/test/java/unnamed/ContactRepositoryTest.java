/*
 * Checks ContactRepository against a PIM whose contact list always holds two people, Zoe Brown and
 * Ann Lee. The PIM is injected into the private pim field. Each resume reloads from a fresh
 * enumeration, replaces earlier entries rather than adding to them, sorts them and closes the
 * list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

import org.junit.Test;

/** The stand-in phone has no contacts, so the repository is given a phone with two. */
public class ContactRepositoryTest {

	/**
	 * Counts close calls on the list; the test expects one per resume.
	 */
	private int closes;

	/**
	 * Every field gives the same name array (family first, then given) and the string given +
	 * ".vcf".
	 */
	private static Contact contact(final String family, final String given) {
		return new Contact() {
			public int countValues(int field) {
				return 1;
			}

			public String[] getStringArray(int field, int index) {
				return new String[] {family, given, null, null, null};
			}

			public String getString(int field, int index) {
				return given + ".vcf";
			}

			public int getPreferredIndex(int field) {
				return -1;
			}
		};
	}

	/**
	 * items returns a new enumeration each call, so both resumes read both contacts.
	 */
	private final ContactList list = new ContactList() {
		public Enumeration items() {
			Vector contacts = new Vector();
			contacts.addElement(contact("Brown", "Zoe"));
			contacts.addElement(contact("Lee", "Ann"));
			return contacts.elements();
		}

		public int stringArraySize(int field) {
			return 5;
		}

		public boolean isSupportedField(int field) {
			return false;
		}

		public void close() {
			closes++;
		}
	};

	@Test
	public void eachReloadAfterStopReplacesTheContactsSortedAndClosesTheList() throws Exception {
		// The constructor is private, so it and the pim field are reached by reflection.
		Constructor create = ContactRepository.class.getDeclaredConstructor();
		create.setAccessible(true);
		ContactRepository contacts = (ContactRepository) create.newInstance();
		Field pim = ContactRepository.class.getDeclaredField("pim");
		pim.setAccessible(true);
		pim.set(contacts, new PIM() {
			public ContactList openPIMList(int type, int mode) {
				return list;
			}
		});
		contacts.resume();
		assertEquals(2, contacts.size());
		// A second resume still gives 2 entries, so a reload replaces the list rather than
		// appending to it.
		contacts.resume();
		assertEquals(2, contacts.size());
		// "Ann Lee" comes before "Zoe Brown" although Lee sorts after Brown, so entries are
		// ordered by the given-first name.
		assertEquals("Ann Lee", contacts.getEntry(0).name);
		assertEquals(2, closes);
	}
}
