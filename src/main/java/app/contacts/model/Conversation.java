/*
 * Holds a conversation's id, participants, date and title in final fields, keeping the passed list
 * and Date as given.
 */
package app.contacts.model;

import java.util.Date;
import java.util.List;

public class Conversation {
    public final String id;
    public final List<Participant> participants;
    public final Date date;
    public final String title;

    public Conversation(String id, List<Participant> participants, Date date, String title) {
        this.id = id;
        this.participants = participants;
        this.date = date;
        this.title = title;
    }
}
