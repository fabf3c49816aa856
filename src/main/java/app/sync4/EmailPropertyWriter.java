package app.sync4;

/**
 * Implemented by TaskPropertiesWriter through extended properties and by EmailFlagWriter through
 * the message flag.
 */
public interface EmailPropertyWriter {
    void applyTo(j.a.a.a.c.r.h0.e_2 emailMessage, TaskItem localTask);
}
