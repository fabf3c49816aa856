/*
 * Loads properties for a batch of items and reports Success or a LoadError.
 */
package app.flagged.batch;


import microsoft.exchange.webservices.data.core.service.item.Item;
import java.util.List;

public interface PropertiesLoader {

    public PropertiesResult loadProperties(List<? extends Item> items);
}
