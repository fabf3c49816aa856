/*
 * Loads the full properties of a list of server items with one call on the EWS connection. It
 * returns Success, or a LoadError holding the ConnectionError mapped from the ServiceException.
 */
package app.flagged.batch;

import microsoft.exchange.webservices.data.core.service.item.Item;
import app.exchange.service.EwsConnection;
import app.exchange.service.ServiceException;
import app.gcs2.AppLog;
import app.notes.list.AppHelpers;


import java.util.List;

public final class ItemPropertiesLoader implements PropertiesLoader {
    public final EwsConnection<?> ewsConnection;

    public ItemPropertiesLoader(EwsConnection<?> ewsConnection) {
        this.ewsConnection = ewsConnection;
    }

    @Override
    public PropertiesResult loadProperties(List<? extends Item> list) {
        try {
            // The wildcard list is cast to List<Item> because loadItems takes that type; the call
            // is not retried here.
            ewsConnection.loadItems((List<Item>) list);
            PropertiesResult.Success success = PropertiesResult.Success.instance;
            return success;
        }
        catch (ServiceException serviceException) {
            AppLog.logVerboseMessage(this, "items-sync", "Can't load properties for server items");
            return new PropertiesResult.LoadError(AppHelpers.toConnectionError(serviceException));
        }
    }
}
