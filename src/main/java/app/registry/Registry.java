/*
 * Static INSTANCE, shared process-wide, holds one empty anonymous Provider.
 */
package app.registry;

public class Registry {

    public static Registry INSTANCE = new Registry();

    public Provider provider = new Provider() {
    };

}
