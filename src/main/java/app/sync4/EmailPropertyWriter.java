/*
 * Applies a local TaskItem's state onto an Exchange EmailMessage.
 */
package app.sync4;

import microsoft.exchange.webservices.data.core.service.item.EmailMessage;

public interface EmailPropertyWriter {
    void applyTo(EmailMessage emailMessage, TaskItem localTask);
}
