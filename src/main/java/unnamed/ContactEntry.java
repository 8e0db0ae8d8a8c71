package unnamed;

/**
 * One contact read by ContactRepository: its display name, its preferred number (null when none is
 * marked), all its numbers as rows {index, number}, and its id (the contact's UID without extension).
 */
public final class ContactEntry {
    public String name;
    public String preferredNumber;
    public String[][] numbers;
    public String id;

    public ContactEntry(ContactRepository owner, String name, String preferredNumber, String[][] numbers, String id) {
        this.name = name;
        this.preferredNumber = preferredNumber;
        this.numbers = numbers;
        this.id = id;
    }
}
