/*
 * Provides one shared, serializable Settings2 default with enabled set to true; both DEFAULT and
 * its field are mutable, so changes reach every reader.
 */
package app.gcs2;

import java.io.Serializable;

/* Holds a single default settings object.
 */
public class SettingsHolder
{
    public static class Settings2 implements Serializable
    {
        public boolean enabled;
        private static final long serialVersionUID = 1L;

        public Settings2()
        {
            this.enabled = true;
        }
    }

    public static Settings2 DEFAULT = new Settings2();

}
