package app.sync4;

import app.flagged.batch.FlaggedSyncProperties;

import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.ExtendedProperty;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;

import java.util.Date;

/**
 * A message's follow-up flag (Exchange 2013 and later), read and written through the extended
 * properties that carry it: the flag status (0x1090: 1 complete, 2 flagged, absent for none),
 * the task start and due dates and the flag complete time.
 */
public final class ServerFlag {
    public enum Status { NotFlagged, Complete, Flagged }

    public Status status;
    public Date startDate;
    public Date dueDate;
    public Date completeDate;

    public ServerFlag(Status status) {
        this.status = status;
    }

    /**
     * Reads the flag from the item's loaded extended properties.
     */
    public static ServerFlag read(Item item) throws ServiceLocalException {
        ServerFlag flag = new ServerFlag(Status.NotFlagged);
        for (ExtendedProperty property : item.getExtendedProperties()) {
            ExtendedPropertyDefinition definition = property.getPropertyDefinition();
            Object value = property.getValue();
            if (FlaggedSyncProperties.flagStatusDefinition.equals(definition)) {
                int code = value == null ? 0 : ((Number) value).intValue();
                flag.status = code == 1 ? Status.Complete : code == 2 ? Status.Flagged : Status.NotFlagged;
            } else if (FlaggedSyncProperties.startDateDefinition.equals(definition)) {
                flag.startDate = (Date) value;
            } else if (FlaggedSyncProperties.dueDateDefinition.equals(definition)) {
                flag.dueDate = (Date) value;
            } else if (FlaggedSyncProperties.completeTimeDefinition.equals(definition)) {
                flag.completeDate = (Date) value;
            }
        }
        return flag;
    }

    /**
     * Writes this flag in place of the item's: properties left null are removed.
     */
    public void writeTo(Item item) throws Exception {
        if (status == Status.NotFlagged) {
            item.removeExtendedProperty(FlaggedSyncProperties.flagStatusDefinition);
        } else {
            item.setExtendedProperty(FlaggedSyncProperties.flagStatusDefinition, status == Status.Complete ? 1 : 2);
        }
        set(item, FlaggedSyncProperties.startDateDefinition, startDate);
        set(item, FlaggedSyncProperties.dueDateDefinition, dueDate);
        set(item, FlaggedSyncProperties.completeTimeDefinition, completeDate);
    }

    private static void set(Item item, ExtendedPropertyDefinition definition, Date value) throws Exception {
        if (value == null) {
            item.removeExtendedProperty(definition);
        } else {
            item.setExtendedProperty(definition, value);
        }
    }
}
