/*
 * Builds, once at class load, a two-level lookup from a provider key, then a server item class
 * name, to the converter for such items. The task provider key maps tasks and email messages; the
 * note provider key maps only email messages.
 */
package app.sync4;

import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Task;
import java.util.HashMap;

public class MapperRegistry {
    /**
     * Outer key is the provider string; inner key is a fully qualified name as returned by
     * Class.getName.
     */
    public static final HashMap<String, HashMap<String, ContentValuesConverter>> mappersByProvider;

    static {
        mappersByProvider = new HashMap<>(2);
        // add task mappers to the map
        HashMap<String, ContentValuesConverter> taskMap = new HashMap<>(2);
        taskMap.put(Task.class.getName(), new TaskContentValues());
        taskMap.put(EmailMessage.class.getName(), new EmailItemMapper());

        HashMap<String,ContentValuesConverter> noteMap = new HashMap<>(1);
        noteMap.put(EmailMessage.class.getName(), new NoteContentValues());

        // register the mappers per provider
        mappersByProvider.put("com.garrobex.gd.task.provider", taskMap);
        mappersByProvider.put("com.garrobex.gd.note.provider", noteMap);
    }
    /**
     * Returns null when the provider is unknown or the class is not registered. Matching is by
     * exact class name, so a subclass of a registered type finds nothing.
     */
    public static ContentValuesConverter getMapper(String provider, Class projectItemType) {
        HashMap<String, ContentValuesConverter> mappers = mappersByProvider.get(provider);
        if (mappers != null) {
            return mappers.get(projectItemType.getName());
        }
        return null;
    }
}
