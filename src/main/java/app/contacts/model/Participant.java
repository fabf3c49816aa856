/*
 * Models conversation participants as a tree of applications and groups, each with optional
 * children; equality rests on key and, for keyed entries, the enabled flag.
 */
package app.contacts.model;

import java.util.List;

public class Participant {

    public enum ParticipantKind {
        Application, Group
    }

    public final ParticipantKind kind;
    public final Boolean admin;
    public final String key;
    public final List<Participant> children;
    public boolean enabled = false;
    /** A group's name; null for an application. */
    public String name;

    /**
     * Stores id in name and leaves key null and enabled false, so all such participants compare
     * equal.
     */
    public Participant(ParticipantKind kind, String id, Boolean admin, String groupTitle, List<Participant> children) {
        this.kind = kind;
        this.admin = admin;
        this.key = null;
        this.name = id;
        this.children = children;
        this.enabled = false;
    }
    /**
     * Leaves name null; firstPerson becomes enabled, which equals compares.
     */
    public Participant(ParticipantKind kind, String id, Boolean admin, String key, List<Participant> children, boolean firstPerson) {
        this.kind = kind;
        this.admin = admin;
        this.key = key;
        this.children = children;
        this.enabled = firstPerson;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Participant.class != o.getClass()) return false;

        Participant that = (Participant) o;

        return key != null ? key.equals(that.key) && this.enabled == that.enabled : that.key == null;
    }

    @Override
    public int hashCode() {
        // Key alone, consistent with equals; null keys hash to 0.
        return key != null ? key.hashCode() : 0;
    }
}
