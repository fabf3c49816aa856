/*
 * Common type for rows in the risk list; getType returns one of these constants, which also serve
 * as RecyclerView view types.
 */
package app.bis.security.ui.adapter;

public interface ListEntry {

    public static final int TYPE_RISK_HEADER = 0;
    public static final int TYPE_RISK_ITEM = 1;
    public static final int TYPE_REPORT = 2;
    public static final int TYPE_UPDATE = 3;
    public static final int TYPE_SETTINGS = 4;

    int getType();
}
