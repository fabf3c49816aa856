package app.flagged.batch;

import app.exchange.service.EwsConnection;
import app.exchange.service.ServiceException;
import app.gcs2.AppLog;
import app.notes.list.AppHelpers;

import j.a.a.a.c.l_2;
import j.a.a.a.c.r.h0.f_2;

import java.util.Collection;
import java.util.List;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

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
    public PropertiesResult loadProperties(List<? extends f_2> items) {

        try {
            // Built anew on every call, so the flag set added below goes into this copy and never
            // into the shared idOnlySet.
            l_2 propertySet = new l_2(j.a.a.a.c.n.d.a.IdOnly,
                    FlaggedSyncProperties.idOnlySet.iterator()
            );

            ExchangeVersion exchangeVersion = this.ewsConnection.session.exchangeVersion;

            // servers older than Exchange 2013 get the flag properties one by one
            if (exchangeVersion.compareTo(ExchangeVersion.Exchange2013) < 0) {
                propertySet.a(FlaggedSyncProperties.fullFlaggedSet);
            } else {
                propertySet.a(FlaggedSyncProperties.flaggedOnlySet);
            }

            // Fills the given items in place. Success carries no data, so callers read the loaded
            // values from the items they passed in.
            this.ewsConnection.loadItemsWithProperties((Collection<f_2>) items, propertySet);

            return PropertiesResult.Success.instance;
        } catch (ServiceException ex) {
            AppLog.logVerboseMessage(this, "items-sync", "Can't load properties for server items");

            ConnectionError error = AppHelpers.toConnectionError(ex);
            return new PropertiesResult.LoadError(error);
        }
    }

    public final EwsConnection<?> ewsConnection;
}
