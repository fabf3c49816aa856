package app.flagged.batch;

import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.service.item.Item;
import app.exchange.service.EwsConnection;
import app.exchange.service.ServiceException;
import app.gcs2.AppLog;
import app.notes.list.AppHelpers;


import java.util.Collection;
import java.util.List;

import exchange.version.state.ServerVersions;

/**
 * An implementation of {@link PropertiesLoader} that loads properties for items
 * from the server.
 *
 */
public final class ItemPropertyLoader implements PropertiesLoader {
    public ItemPropertyLoader(EwsConnection<?> ewsConnection) {
        this.ewsConnection = ewsConnection;
    }

    @Override
    public PropertiesResult loadProperties(List<? extends Item> items) {

        try {
            // Built anew on every call, so the flag set added below goes into this copy and never
            // into the shared idOnlySet.
            PropertySet propertySet = new PropertySet(BasePropertySet.IdOnly,
                    FlaggedSyncProperties.idOnlySet.iterator()
            );

            // servers older than Exchange 2013 (by the version the server reports) get the flag
            // properties one by one
            try {
                if (!ServerVersions.isExchange2013OrLater(this.ewsConnection.sessionHolder.service)) {
                    propertySet.addRange(FlaggedSyncProperties.fullFlaggedSet);
                } else {
                    propertySet.addRange(FlaggedSyncProperties.flaggedOnlySet);
                }
            } catch (Exception e) {
                // addRange declares Exception only for a read-only set; this one is new.
                throw new IllegalStateException(e);
            }

            // Fills the given items in place. Success carries no data, so callers read the loaded
            // values from the items they passed in.
            this.ewsConnection.loadItemsWithProperties((Collection<Item>) items, propertySet);

            return PropertiesResult.Success.instance;
        } catch (ServiceException ex) {
            AppLog.logVerboseMessage(this, "items-sync", "Can't load properties for server items");

            ConnectionError error = AppHelpers.toConnectionError(ex);
            return new PropertiesResult.LoadError(error);
        }
    }

    public final EwsConnection<?> ewsConnection;
}
