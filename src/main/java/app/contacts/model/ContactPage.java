/*
 * Holds one page of contact cards and a more-pages flag; cards are added to the page's own list,
 * not the caller's.
 */
package app.contacts.model;

import java.util.ArrayList;
import java.util.List;

public class ContactPage {
    public boolean hasMore = false;

    public final List<ContactCard> contacts = new ArrayList<>();

    public ContactPage(boolean hasMore, String offset, List<ContactCard> contacts) {
        this.hasMore = hasMore;
        this.contacts.addAll(contacts);
    }
}
