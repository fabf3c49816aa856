/*
 * A base type holding body attachments keyed by string, kept in insertion order.
 */
package app.message.body;

import com.garrobex.common.ui.content.BodyAttachment;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BodyAttachmentHolder {
    public Map<String, BodyAttachment> attachments = new LinkedHashMap();
}
