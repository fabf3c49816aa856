/*
 * A single-column projection that selects only the name column.
 */
package app.provider.column;

public final class NameProjection
{
    public static final String[] NAME_PROJECTION = new String[]{"name"};
}
